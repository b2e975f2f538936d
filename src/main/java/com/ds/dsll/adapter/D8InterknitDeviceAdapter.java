/*
 * Lists the devices given to setData, one map per row. Each row shows its remark when one is
 * present and its deviceName otherwise, together with its permission count. Tapping a row passes
 * the listener the bound position and the title shown on that row. The listener comes from the
 * constructor or from setOnMyItemClickListener, and it must be non-null before any row is tapped.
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

import com.ds.dsll.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class D8InterknitDeviceAdapter extends RecyclerView.Adapter<D8InterknitDeviceAdapter.VHolder> {
    public Context context;
    /**
     * The adapter owns this list. setData clears and refills it, so getData returns the live
     * instance.
     */
    public List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
    public OnMyItemClickListener listener;

    public D8InterknitDeviceAdapter(Context context, OnMyItemClickListener listener) {
        this.context = context;
        this.listener = listener;
    }

    public List<Map<String, Object>> getData() {
        return list;
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    public void setData(List<Map<String, Object>> list) {
        this.list.clear();
        this.list.addAll(list);
        notifyDataSetChanged();
    }

    public void setOnMyItemClickListener(OnMyItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void onBindViewHolder(@NonNull VHolder holder, @SuppressLint("RecyclerView") int position) {

        // A non-null remark overrides deviceName; for example, {remark: "Front door", deviceName:
        // "L8"} shows "Front door" and passes it on click. A missing deviceName or permissionCount
        // shows as empty text.
        if(list.get(position).get("remark")==null){
            String deviceName= list.get(position).get("deviceName")==null?"": list.get(position).get("deviceName").toString();
            String permissionCount = list.get(position).get("permissionCount")==null?"":list.get(position).get("permissionCount").toString();
            holder.tv_device_name.setText(deviceName);
            holder.tv_number_permission.setText("权限数："+permissionCount+"个");

            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The position is captured when the row is bound, not read when it is tapped.
                    listener.myItemClick(position,deviceName);
                }
            });
        }else{
            // This branch is taken only for a non-null remark, so its toString is called directly.
            String remark= list.get(position).get("remark").toString();
            String permissionCount = list.get(position).get("permissionCount")==null?"":list.get(position).get("permissionCount").toString();
            holder.tv_device_name.setText(remark);
            holder.tv_number_permission.setText("权限数："+permissionCount+"个");

            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.myItemClick(position,remark);
                }
            });
        }

    }

    @NonNull
    @Override
    public VHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View inflate = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_interknit_device_layout, parent, false);
        return new VHolder(inflate);
    }

    public class VHolder extends RecyclerView.ViewHolder {
        public ImageView img_head;
        public TextView tv_device_name,tv_number_permission,tv_type;
        public VHolder(@NonNull View itemView) {
            super(itemView);
            img_head=itemView.findViewById(R.id.img_head);
            tv_device_name=itemView.findViewById(R.id.tv_device_name);
            tv_number_permission=itemView.findViewById(R.id.tv_number_permission);
            tv_type=itemView.findViewById(R.id.tv_type);
        }
    }

    public interface OnMyItemClickListener {
        /**
         * The remark argument receives whatever title the row shows, which is either the remark or
         * the deviceName.
         */
        void myItemClick(int position, String remark);

    }
}
