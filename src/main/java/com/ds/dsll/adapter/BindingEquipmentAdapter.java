/*
 * Lists devices, each row showing a device name, a count taken from the "smsSetNumber" entry, and
 * a thumbnail. A tapped row's map is reported to a listener. The adapter owns its list: setData
 * replaces the contents and redraws every row, so callers hand in data instead of sharing a list
 * with the adapter. The listener comes from the constructor and can be replaced later through the
 * setter.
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

public class BindingEquipmentAdapter extends RecyclerView.Adapter<BindingEquipmentAdapter.VHolder> {
    public final Context mContext;
    public final List<Map<String, Object>> data = new ArrayList<>();

    public BindingEquipmentAdapter(Context context, OnMyItemClickListener onMyItemClickListener) {
        mContext = context;
        this.listener = onMyItemClickListener;
    }

    @Override
    public int getItemCount() {
        return data.size();
    }


    /**
     * The list is cleared before adding, so repeated calls replace rather than append, and an
     * empty set empties the view. notifyDataSetChanged redraws all rows because no finer change is
     * tracked.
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
        // Each map needs non-null "deviceName" and "smsSetNumber" values because toString is
        // called on them. "thumb" must be a String or null for the cast to succeed.
        holder.tv_device_name.setText(map.get("deviceName").toString());
        holder.tv_kaiqi_num.setText("已开启" + map.get("smsSetNumber").toString() + "项");
        Glide.with(mContext).load((String) map.get("thumb")).into(holder.img_head);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    // The map is looked up at click time rather than bind time, so after setData
                    // the row at that index reports the new entry.
                    listener.myItemClick(data.get(position));
                }
            }
        });
    }

    @NonNull
    @Override
    public VHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View inflate = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_binding_equipment_layout, null);
        return new BindingEquipmentAdapter.VHolder(inflate);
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
