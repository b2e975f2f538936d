/*
 * Shows DeviceRelation entries as product rows, each with a name, a picture, a short model label
 * mapped from productNo, and an address text. setData replaces every entry at once. The click
 * handler is attached once per holder, when the holder is created, and only if a listener exists
 * at that moment. When tapped, it finds the entry at the row's current adapter position and passes
 * it to whatever listener is set then.
 */
package com.ds.dsll.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.ds.dsll.R;
import com.ds.dsll.rtc.http.bean.DeviceRelation;

import java.util.ArrayList;
import java.util.List;

public class DeviceRadarAdapter extends RecyclerView.Adapter<DeviceRadarAdapter.VHolder> {

    /**
     * The adapter owns this list and setData replaces its contents. Click handling reads the list
     * at tap time.
     */
    public final List<DeviceRelation> dataList = new ArrayList<>();
    public final Context mContext;
    public OnMyItemClickListener listener;

    public DeviceRadarAdapter(Context mContext,OnMyItemClickListener listener) {
        this.listener = listener;
        this.mContext = mContext;
    }

    @Override
    public int getItemCount() {
        return dataList.size();
    }

    @Override
    public VHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // A null parent here means the XML root layout parameters are not applied to the row.
        View inflate = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_ble_product_layout, null);
        return new VHolder(inflate);
    }

    public void setData(List<DeviceRelation> list) {
        this.dataList.clear();
        this.dataList.addAll(list);
        notifyDataSetChanged();
    }

    public void setOnMyItemClickListener(OnMyItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void onBindViewHolder(@NonNull VHolder holder, int position) {
        holder.update(dataList.get(position));
    }

    public interface OnMyItemClickListener {
        void myClick(DeviceRelation location);
    }

    public class VHolder extends RecyclerView.ViewHolder {

        public final TextView tv_device_name;
        public final TextView tv_device_mac;
        public final TextView tv_device_type;
        public final ImageView tv_device_img;

        public VHolder(View itemView) {
            super(itemView);
            tv_device_name = (TextView) itemView.findViewById(R.id.tv_device_name);
            tv_device_mac = (TextView) itemView.findViewById(R.id.tv_device_mac);
            tv_device_type = (TextView) itemView.findViewById(R.id.tv_device_type);
            tv_device_img = (ImageView) itemView.findViewById(R.id.tv_device_img);

            // The listener is checked once, when the holder is built. A listener set later reaches
            // only holders created after that, or holders that already had a handler attached.
            if (listener != null) {
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The position is read when the row is tapped, so the lookup follows later
                        // changes to the list. NO_POSITION, which is returned for example after
                        // the row's item was removed, makes the tap a no-op.
                        int position = getAdapterPosition();
                        if (position == RecyclerView.NO_POSITION) {
                            return;
                        }
                        DeviceRelation find = dataList.get(position);
                        listener.myClick(find);
                    }
                });
            }
        }

        public void update(DeviceRelation deviceRelation) {
            // The data must be non-null, because its fields are read directly.
            DeviceRelation.DataBean data = deviceRelation.data;
            // productNo must be non-null because equals is called on it. An unmatched value leaves
            // the type and address labels empty.
            String productNo = data.productNo;
            // Each known product maps to a fixed label; for example, "doorlock_a8" shows "A8Pro",
            // while "doorlock_a8_s" shows "A8".
            if (productNo.equals("doorlock_a8_s")) {
                tv_device_type.setText("A8");
                tv_device_mac.setText(data.mac);
            } else if (productNo.equals("doorlock_a8")) {
                tv_device_type.setText("A8Pro");
                tv_device_mac.setText(data.mac);
            } else if (productNo.equals("doorlock_a8f")) {
                tv_device_type.setText("A8F");
                tv_device_mac.setText(data.mac);
            } else if (productNo.equals("doorlock_l8pro")) {
                tv_device_type.setText("L8Pro");
                tv_device_mac.setText(data.mac);
            } else if (productNo.equals("doorlock_l8")) {
                tv_device_type.setText("L8");
                tv_device_mac.setText(data.mac);
            } else if (productNo.equals("doorlock_l8f")) {
                tv_device_type.setText("L8F");
                tv_device_mac.setText(data.mac);
            } else if (productNo.equals("nas_s8_01")) {
                tv_device_type.setText("S8");
                tv_device_mac.setText(data.identify);
            } else if (productNo.equals("doorlock_lh01")) {
                tv_device_type.setText("H1");
                tv_device_mac.setText(data.mac);
            } else {
                tv_device_type.setText("");
                tv_device_mac.setText("");
            }
            // The name and picture are set for every row, whether or not productNo matched.
            tv_device_name.setText(data.productName);
            Glide.with(mContext).load(data.pic).into(tv_device_img);

        }


    }
}
