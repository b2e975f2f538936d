/*
 * Shows one row per account a device is shared with, built from a list of maps. Each map gives a
 * nested "user" map for name and phone, an "isAdmin" flag and an optional "permissionJson" string
 * that fastjson parses. setData replaces the rows and redraws them. onBindViewHolder fills a row
 * and sets a click handler that sends the row's user id, share id, admin flag, name, phone and
 * "canUse" value to the OnMyItemClickListener from the constructor or setOnMyItemClickListener.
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

import com.alibaba.fastjson.JSON;
import com.ds.dsll.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class NasShareAccountListAdapter extends RecyclerView.Adapter<NasShareAccountListAdapter.VHolder> {
    public Context context;
    /**
     * The adapter owns these rows, and setData copies into them. getData hands out this same list,
     * so changes made through it need a notify call before they are drawn.
     */
    public List<Map<String, Object>> list = new ArrayList<>();
    public String deviceId;

    public List<Map<String, Object>> getData() {
        return list;
    }

    public NasShareAccountListAdapter(Context context, String deviceId, OnMyItemClickListener listener) {
        this.context = context;
        this.deviceId = deviceId;
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    @NonNull
    @Override
    public VHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_share_account_list_layout, parent, false);
        VHolder vHolder = new VHolder(view);
        return vHolder;
    }

    @SuppressLint("RecyclerView")
    @Override
    public void onBindViewHolder(@NonNull VHolder holder, final int position) {
        // Each row map must hold a non-null Boolean "isAdmin" and an Integer "permissionCount". It
        // must also hold a "user" map with "nickName", "mobile" and an Integer "userId". A missing
        // or differently typed value throws when the row is bound.
        boolean isAdmin = (Boolean) list.get(position).get("isAdmin");
        int permissionCount = (int) list.get(position).get("permissionCount");
        Map user = (Map) (list.get(position).get("user"));
        holder.tv_name.setText(user.get("nickName").toString());
        holder.tv_phone.setText(user.get("mobile").toString());
        int shareUserId = (int) user.get("userId");
        // shareId keeps 0 and canUse keeps "" when the row has no "shareId" or "permissionJson"
        // entry. For example, a row whose shareId is null still binds and reports 0.
        String canUse = "";
        int shareId = 0;
        if (list != null && list.size() > 0) {
            if (list.get(position).containsKey("shareId") && list.get(position).get("shareId") != null) {
                shareId = (int) list.get(position).get("shareId");
            }
            if (list.get(position).containsKey("permissionJson")) {
                // permissionJson must be a String holding a JSON object. Only its "canUse" entry,
                // read as a String, reaches the click callback.
                Map permission = JSON.parseObject((String) list.get(position).get("permissionJson"), Map.class);
                String view = permission.get("view") != null ? (String) permission.get("view") : "";
                String help = permission.get("help") != null ? (String) permission.get("help") : "";
                String pic = permission.get("pic") != null ? (String) permission.get("pic") : "";
                if (permission.containsKey("canUse")) {
                    canUse = permission.get("canUse") == null ? "" : (String) permission.get("canUse");
                }
            }
        }
        // Admin rows show the label "管理员" and hide the arrow. Other rows clear the label and hide
        // it with INVISIBLE, which keeps its space, and show the arrow.
        if (isAdmin) {
            holder.tv_status.setText("管理员");
            holder.tv_status.setBackgroundResource(R.drawable.item_share_status_ok_background);
            holder.tv_status.setVisibility(View.VISIBLE);
            holder.img_goto.setVisibility(View.GONE);
        } else {
            holder.tv_status.setText("");
            holder.tv_status.setVisibility(View.INVISIBLE);
            holder.img_goto.setVisibility(View.VISIBLE);
        }
        int finalShareId = shareId;
        String finalCanUse = canUse;
        holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.myItemDelClick(position, shareUserId, finalShareId, isAdmin, user.get("nickName").toString(), user.get("mobile").toString(), finalCanUse);
                }
        });
    }

    /**
     * Copies the given maps into the adapter's own list, so later changes to the caller's list are
     * not seen. A null argument throws.
     */
    public void setData(List<Map<String, Object>> list) {
        this.list.clear();
        this.list.addAll(list);
        notifyDataSetChanged();
    }

    public class VHolder extends RecyclerView.ViewHolder {
        public TextView tv_name, tv_phone, tv_status;
        public ImageView img_head,img_goto;

        public VHolder(@NonNull View itemView) {
            super(itemView);
            img_head = itemView.findViewById(R.id.img_head);
            img_goto = itemView.findViewById(R.id.img_goto);
            tv_name = itemView.findViewById(R.id.tv_name);
            tv_phone = itemView.findViewById(R.id.tv_phone);
            tv_status = itemView.findViewById(R.id.tv_status);
        }
    }

    public void setOnMyItemClickListener(OnMyItemClickListener listener) {
        this.listener = listener;
    }

    public OnMyItemClickListener listener;

    public interface OnMyItemClickListener {
        void myItemDelClick(int position, int userId, int shareId, boolean isAdmin, String name, String phone, String canUse);
    }
}
