/*
 * Lists users, each with a switch that shows whether they hold the one permission named by key. A
 * row counts as holding it when its value under key reads "0". Administrator rows hide the switch
 * and the name and show only the phone number with an admin badge. Ordinary rows show both.
 * Tapping a switch reports the row position and the switch's new state to the listener.
 */
package com.ds.dsll.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Switch;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.ds.dsll.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class D8PermissionAdapter extends RecyclerView.Adapter<D8PermissionAdapter.VHolder> {
    public Context context;
    public List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
    public OnMyItemClickListener listener;
    /**
     * The permission the switches show: a row holds it when its value under this key is "0".
     */
    public String key;

    /**
     * The key chooses which permission column this adapter reflects, and it stays fixed for the
     * adapter's lifetime.
     */
    public D8PermissionAdapter(Context context, String key, OnMyItemClickListener listener) {
        this.context = context;
        this.key = key;
        this.listener = listener;
    }

    public List<Map<String, Object>> getData() {
        return list;
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    /**
     * Replaces the owned rows with a copy of the given list and rebinds every row.
     */
    public void setData(List<Map<String, Object>> list) {
        this.list.clear();
        this.list.addAll(list);
        notifyDataSetChanged();
    }

    public void setOnMyItemClickListener(OnMyItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void onBindViewHolder(@NonNull VHolder holder, int position) {

        // Missing values become empty strings. The name is read from "nickname" in lower case.
        String mobile = list.get(position).get("mobile")==null?"":list.get(position).get("mobile").toString();
        String nickname = list.get(position).get("nickname")==null?"":list.get(position).get("nickname").toString();
        String pic = list.get(position).get("pic")==null?"":list.get(position).get("pic").toString();

        // A row with no isAdmin value is treated as an ordinary user.
        Boolean isAdmin = list.get(position).get("isAdmin")==null?false: (Boolean) list.get(position).get("isAdmin");
        int    res;


        if (isAdmin) {

            holder.switch_permission.setVisibility(View.GONE);
            holder.tv_name.setVisibility(View.GONE);

            holder.tv_phone.setText(mobile);
            holder.tv_user_type.setText("管理员");
            holder.tv_user_type.setBackgroundResource(R.drawable.login_btn_bg_lan_3dp_selector);
            res=R.mipmap.ico_touxiang_guanli;

        } else {
            // Visibility is restored explicitly, because this holder may have been recycled from
            // an administrator row that hid these views.
            holder.switch_permission.setVisibility(View.VISIBLE);
            holder.tv_name.setVisibility(View.VISIBLE);

            holder.tv_name.setText(nickname);
            holder.tv_phone.setText(mobile);
            holder.tv_user_type.setText("普通用户");
            holder.tv_user_type.setBackgroundResource(R.drawable.btn_bg_lv_3dp_selector);
            res=R.mipmap.ico_touxiang_yonghu;


        }

        Glide.with(context).load(pic).placeholder(res).into(holder.img_head);
        // String.valueOf turns a missing value into "null", which leaves the switch off. A string
        // "0" and an integer 0 both give "0" and turn it on, while 1 turns it off.
        holder.switch_permission.setChecked("0".equals(String.valueOf(list.get(position).get(key))));

        // A click listener is used instead of a checked-change listener, so the setChecked call
        // above reports nothing. A Switch toggles before its click listener runs, so isChecked is
        // already the new state.
        holder.switch_permission.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.myItemClick(position,holder.switch_permission.isChecked());
            }
        });

    }

    @NonNull
    @Override
    public VHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View inflate = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_user_permission_layout, parent, false);
        return new VHolder(inflate);
    }

    public class VHolder extends RecyclerView.ViewHolder {
        public ImageView img_head;
        public TextView  tv_name, tv_user_type,tv_phone;
        public  Switch switch_permission;
        public VHolder(@NonNull View itemView) {
            super(itemView);
            switch_permission=itemView.findViewById(R.id.switch_permission);
            tv_user_type=itemView.findViewById(R.id.tv_user_type);
            img_head=itemView.findViewById(R.id.img_head);
            tv_name=itemView.findViewById(R.id.tv_name);
            tv_phone=itemView.findViewById(R.id.tv_phone);

        }
    }

    public interface OnMyItemClickListener {
        void myItemClick(int position, boolean isChecked);

    }
}
