/*
 * Shows a room's devices in a RecyclerView using one of two row layouts, chosen by the type given
 * at construction. Type 0 rows show an icon, a name, an online/offline label and a checkbox that
 * appears only in edit mode. Any other type uses a layout with an icon, a name and one extra
 * tappable view. Both kinds choose the icon from productNo and deviceStatus. Taps and checkbox
 * changes reach the Callback with the row's map, addData replaces the list, and edit toggles edit
 * mode and rebinds every row.
 */
package com.ds.dsll.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.ds.dsll.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class RoomDeviceAdapter extends RecyclerView.Adapter<RoomDeviceAdapter.ViewHolder> {

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        // updateView is virtual, so type-0 holders also set the status label and checkbox.
        holder.updateView(mList.get(position));
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }

    /**
     * Both methods receive the row's own map from mList, not a copy.
     */
    public interface Callback {
        void onClick(Map<String, Object> map);

        void onChecked(Map<String, Object> map, boolean checked);
    }

    /**
     * Replaced in place by addData, so holders read the current contents by adapter position.
     */
    public final List<Map<String, Object>> mList = new ArrayList<>();
    public final Callback callback;
    public final Context context;

    public RoomDeviceAdapter(Context context,Callback callback) {
        this.callback = callback;
        this.context=context;
    }

    /**
     * While true, whole-row taps are not reported and type-0 rows show their checkbox; change it
     * through edit so rows are rebound.
     */
    public boolean isEdit = false;

    public void addData(List<Map<String, Object>> list) {
        mList.clear();
        mList.addAll(list);
        notifyDataSetChanged();
    }

    public void edit(boolean isEdit) {
        this.isEdit = isEdit;
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        // The layout comes from the type field, not viewType, so every row of one adapter uses the
        // same holder class: 0 gives RoomViewHolder, any other value gives NoRoomViewHolder.
        if (type==0){
            android.view.View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_room_device, parent, false);
            return new RoomViewHolder(view);
        }else {
            android.view.View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_no_rom_device, parent, false);
            return new NoRoomViewHolder(view);
        }

    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        public ImageView deviceIcon;
        public TextView nameTv;

        public ViewHolder(@NonNull android.view.View itemView) {
            super(itemView);
            // Registered for both subclasses; each subclass must assign deviceIcon and nameTv in
            // its constructor before updateView can run.
            itemView.setOnClickListener(new android.view.View.OnClickListener() {
                @Override
                public void onClick(android.view.View v) {
                    int position = getAdapterPosition();
                    // Taps are ignored in edit mode and when the holder has no adapter position,
                    // as during removal.
                    if (callback != null && !isEdit && position != RecyclerView.NO_POSITION) {
                        callback.onClick(mList.get(position));
                    }
                }
            });
        }

        /**
         * deviceStatus "1" selects the online icon; any other value, including null, selects the
         * offline icon.
         */
        private void isDeviceType(String deviceStatus, int normalIcon, int offlineIcon) {
            if ("1".equals(deviceStatus)) { //在线
                Glide.with(context).load(normalIcon).into(deviceIcon);
            } else {  //离线
                Glide.with(context).load(offlineIcon).into(deviceIcon);
            }
        }

        public void updateView(Map<String, Object> map) {
            nameTv.setText((String) map.get("name"));
            String deviceStatus = (String) map.get("deviceStatus");
            // Exact product numbers are tested first, then any productNo containing "doorlock_"
            // gets the lock icons, e.g. "doorlock_x9"; a productNo that matches none loads no
            // icon.
            String productNo = (String) map.get("productNo");
            if ("doorsensor_sd01".equals(productNo)) { // 门磁
                isDeviceType(deviceStatus, R.mipmap.ico_product_doorsensor_normal, R.mipmap.ico_product_camera_offlines);
            } else if ("smokealarm_cy1".equals(productNo)) { // 烟雾传感器
                isDeviceType(deviceStatus, R.mipmap.ico_product_smokealarm_normal, R.mipmap.ico_product_smokealarm_offline);
            } else if ("doorguard_gb01".equals(productNo) || "doorguard_gb02".equals(productNo)) { // 门禁
                isDeviceType(deviceStatus, R.mipmap.ico_product_accesscontrol_normal, R.mipmap.ico_product_accesscontrol_offline);
            } else if ("doorlock_lh01".equals(productNo)) {
                isDeviceType(deviceStatus, R.mipmap.ico_product_lock_normal, R.mipmap.ico_product_lock_offline);
            } else if ("doorlock_lh05".equals(productNo)) {
                isDeviceType(deviceStatus, R.mipmap.ico_product_lock_normal, R.mipmap.ico_product_lock_offline);
            } else if (productNo.contains("doorlock_")) {  //代表锁
                isDeviceType(deviceStatus, R.mipmap.ico_product_lock_normal, R.mipmap.ico_product_lock_offline);
            } else if ("xiaoYiCamera".equals(productNo)) {
                isDeviceType(deviceStatus, R.mipmap.ico_product_camera_normal, R.mipmap.ico_product_camera_offline);
            } else if ("camera_g30".equals(productNo) || "camera_b40".equals(productNo)) {
                isDeviceType(deviceStatus, R.mipmap.ico_product_camera_normal, R.mipmap.ico_product_camera_offline);
            }
        }
    }

    /**
     * Layout selector read by onCreateViewHolder; 0 unless the three-argument constructor sets it.
     */
    public int type=0;
    /**
     * Delegates to the two-argument constructor, then sets the layout type.
     */
    public RoomDeviceAdapter(Context context,Callback callback, int type) {
       this(context, callback);
        this.type=type;
    }

    public class RoomViewHolder extends ViewHolder {

        public final  CheckBox checkBox;
        public final TextView statusTv;

        public RoomViewHolder(@NonNull android.view.View itemView) {
            super(itemView);
            deviceIcon = itemView.findViewById(R.id.device_icon);
            checkBox = itemView.findViewById(R.id.check_status);
            nameTv = itemView.findViewById(R.id.device_name);
            statusTv = itemView.findViewById(R.id.device_status);
            // Reports each change of the checked state together with the row's map, provided the
            // holder still has a position.
            checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    int position = getAdapterPosition();
                    if (callback != null && position != RecyclerView.NO_POSITION) {
                        callback.onChecked(mList.get(position), checkBox.isChecked());
                    }
                }
            });
        }

        @Override
        public void updateView(Map<String, Object> map) {
            super.updateView(map);
            String deviceStatus;
            // A missing status becomes "" so the label logic below treats it as empty; a
            // non-String value makes the cast throw.
            if (map.get("deviceStatus") == null) {
                deviceStatus = "";
            } else {
                deviceStatus = (String) map.get("deviceStatus");
            }
            // Cleared on every bind; if a reused row was checked, this change fires the listener
            // above and reports false for the new row's map.
            checkBox.setChecked(false);
            // Empty status shows no text, "0" shows the offline label, and any other value shows
            // the online label.
            if (TextUtils.isEmpty(deviceStatus)) {
                statusTv.setText("");
            } else if ("0".equals(deviceStatus)) {
                statusTv.setText("离线");
            } else {
                statusTv.setText("在线");
            }
            // INVISIBLE rather than GONE, so the checkbox keeps its space and rows keep the same
            // layout in both modes.
            if (isEdit) {
                checkBox.setVisibility(View.VISIBLE);
            } else {
                checkBox.setVisibility(View.INVISIBLE);
            }

        }
    }

    public class NoRoomViewHolder extends ViewHolder {

       public NoRoomViewHolder(@NonNull android.view.View itemView) {
            super(itemView);
            deviceIcon = itemView.findViewById(R.id.img_sb);
            nameTv = itemView.findViewById(R.id.tv_sb_sbmc);
           // In this layout one child view also reports taps, without checking isEdit, while the
           // whole-row listener from the base class still applies.
           itemView.findViewById(R.id.tv_sb_changjing).setOnClickListener(new android.view.View.OnClickListener() {
               @Override
               public void onClick(android.view.View v) {
                   int position = getAdapterPosition();
                   if (callback != null && position != RecyclerView.NO_POSITION) {
                       callback.onClick(mList.get(position));
                   }
               }
           });
        }

    }

}
