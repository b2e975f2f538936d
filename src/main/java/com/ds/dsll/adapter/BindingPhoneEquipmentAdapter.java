/*
 * Shows the same kind of device rows as the SMS variant, with the same row layout, but takes the
 * count from each map's "phoneSetNumber" entry. setData copies the given maps into the adapter's
 * own list, clearing it first, and then triggers a full redraw. A tap hands the map currently at
 * that position to the listener from the constructor or setOnMyItemClickListener. While that
 * listener is null, taps are ignored.
 */
package com.ds.dsll.adapter;

import android.annotation.SuppressLint;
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

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class BindingPhoneEquipmentAdapter extends RecyclerView.Adapter<BindingPhoneEquipmentAdapter.VHolder> {
    public final Context mContext;
    public final List<Map<String, Object>> data = new ArrayList<>();

    public BindingPhoneEquipmentAdapter(Context context, OnMyItemClickListener onMyItemClickListener) {
        mContext = context;
        this.listener = onMyItemClickListener;
    }

    @Override
    public int getItemCount() {
        return data.size();
    }


    /**
     * This replaces rather than appends: two calls of three maps each leave three rows, not six.
     */
    public void setData(List<Map<String, Object>> set) {
        data.clear();
        data.addAll(set);
        notifyDataSetChanged();
    }

    public OnMyItemClickListener listener;

    public void setOnMyItemClickListener(OnMyItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void onBindViewHolder(@NonNull VHolder holder, @SuppressLint("RecyclerView") int position) {
        Map<String, Object> map = data.get(position);
        // "deviceName" and "phoneSetNumber" must be present and non-null, since toString is called
        // on both. "thumb" is cast to String.
        holder.tv_device_name.setText(map.get("deviceName").toString());
        holder.tv_kaiqi_num.setText("已开启" + map.get("phoneSetNumber").toString() + "项");
        Glide.with(mContext).load((String) map.get("thumb")).into(holder.img_head);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    // The entry is fetched when the tap happens, so it reflects the latest setData
                    // even if the row has not been redrawn.
                    listener.myItemClick(data.get(position));
                }
            }
        });
    }

    @NonNull
    @Override
    public VHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View inflate = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_binding_equipment_layout, null);
        return new BindingPhoneEquipmentAdapter.VHolder(inflate);
    }

    public class VHolder extends RecyclerView.ViewHolder {
        public TextView tv_device_name, tv_kaiqi_num;
        public ImageView img_head;

        public VHolder(@NonNull View itemView) {
            super(itemView);
            tv_device_name = itemView.findViewById(R.id.tv_device_name);
            tv_kaiqi_num = itemView.findViewById(R.id.tv_kaiqi_num);
            img_head = itemView.findViewById(R.id.img_head);
        }
    }

    public interface OnMyItemClickListener {
        void myItemClick(Map<String, Object> map);
    }
}
