/*
 * Lists devices as rows showing a display name and a permission count, and reports taps to a
 * listener with the row position and that name. setData replaces the adapter's own list of row
 * maps and redraws. onBindViewHolder derives both texts from each map.
 */
package com.ds.dsll.old.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.ds.dsll.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class D8InterknitDeviceAdapter extends RecyclerView.Adapter<D8InterknitDeviceAdapter.VHolder> {

    public final Context context;
    public OnMyItemClickListener listener;
    /**
     * Owned by the adapter. getData returns this same list, and setData clears it before copying,
     * so passing that same list back empties it.
     */
    public final List<Map<String,Object>> list = new ArrayList<>();

    public D8InterknitDeviceAdapter(Context context, OnMyItemClickListener listener) {
        this.context = context;
        this.listener = listener;
    }

    public List<Map<String,Object>> getData() {
        return list;
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    public void setData(List<Map<String,Object>> data ) {
        list.clear();
        list.addAll(data);
        notifyDataSetChanged();
    }

    public void setOnMyItemClickListener(OnMyItemClickListener listener ) {
        this.listener = listener;
    }

    @SuppressLint("RecyclerView")
    @Override
    public void onBindViewHolder(@NonNull VHolder holder, int i) {
        // The name prefers remark, then deviceName, then an empty string. For example, remark null
        // and deviceName "Gate" shows "Gate", while any non-null remark wins.
        String deviceName = list.get(i).get("remark") == null?list.get(i).get("deviceName") == null?"":list.get(i).get("deviceName").toString():list.get(i).get("remark").toString();
        // A missing count becomes an empty string rather than zero. A count of 3 renders as
        // 权限数：3个, and a missing one leaves the number blank between prefix and suffix.
        String permissionCount = list.get(i).get("permissionCount") == null?"":list.get(i).get("permissionCount").toString();
        holder.tv_device_name.setText(deviceName);
        holder.tv_number_permission.setText("权限数："+permissionCount+"个");
        // The handler captures the position and name computed at bind time. listener is called
        // without a null check, so it must be set before any row is tapped.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.myItemClick(i,deviceName);
            }
        });
    }

    @NonNull
    @Override
    public VHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_interknit_device_layout, viewGroup, false);
        return new VHolder(view);
    }
    public class VHolder extends RecyclerView.ViewHolder{

        public ImageView img_head;
        public TextView tv_device_name;
        public TextView tv_type;
        public TextView tv_number_permission;
        public VHolder(@NonNull View itemView) {
            super(itemView);
            img_head = itemView.findViewById(R.id.img_head);
            tv_device_name = itemView.findViewById(R.id.tv_device_name);
            tv_type = itemView.findViewById(R.id.tv_type);
            tv_number_permission = itemView.findViewById(R.id.tv_number_permission);
        }
    }

    public interface OnMyItemClickListener{
        void myItemClick(int position,String deviceName);
    }

}
