/*
 * Renders one row per user for a single permission and separates administrators from ordinary
 * users. setData fills the adapter's own list of row maps. onBindViewHolder picks the texts, the
 * placeholder avatar and the switch state from each map. The switch click hands the row's current
 * adapter position and the switch's checked state to the listener.
 */
package com.ds.dsll.old.adapter;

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

/**
 * Lists the users holding permissions on a device; a tap on an ordinary user's switch goes to the
 * listener with the switch's new state.
 */
public class D8PermissionAdapter extends RecyclerView.Adapter<D8PermissionAdapter.VHolder> {

    public final Context context;
    public OnMyItemClickListener listener;
    /**
     * Owned by the adapter. getData returns this same list, and setData clears it before copying
     * in the new rows.
     */
    public final List<Map<String,Object>> list = new ArrayList<>();
    /**
     * The permission the switches show: a row holds it when its value under this key is "0".
     */
    public final String key;

    public D8PermissionAdapter(Context context, String key, OnMyItemClickListener listener) {
        this.context = context;
        this.key = key;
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

    @Override
    public void onBindViewHolder(@NonNull VHolder holder, int i) {
        // Missing mobile, nickname and pic all become empty strings, so a sparse row still binds.
        String phone = list.get(i).get("mobile") == null?"":list.get(i).get("mobile").toString();
        String nickname = list.get(i).get("nickname") == null?"":list.get(i).get("nickname").toString();
        String pic = list.get(i).get("pic") == null?"":list.get(i).get("pic").toString();
        int defaultImg;
        // A row counts as admin only when isAdmin is present and true. Admin rows hide the
        // nickname, so only the phone and role show.
        if (list.get(i).get("isAdmin") != null && (boolean) list.get(i).get("isAdmin")){
            holder.tv_name.setVisibility(View.GONE);
            holder.tv_phone.setText(phone);
            holder.tv_user_type.setText("管理员");
            defaultImg = R.mipmap.ico_touxiang_guanli ;
        }else {
            holder.tv_name.setVisibility(View.VISIBLE);
            holder.tv_name.setText(nickname);
            holder.tv_phone.setText(phone);
            holder.tv_user_type.setText("普通用户");
            defaultImg = R.mipmap.avatar_60 ;
        }
        // The role's default avatar is the placeholder while pic loads.
        Glide.with(context)
                .load(pic)
                .placeholder(defaultImg)
                .into(holder.img_head);
        // The switch copies the nickname's visibility. It is therefore hidden for admins and shown
        // for ordinary users, tying switch display to the branch above.
        holder.switch_permission.setVisibility(holder.tv_name.getVisibility());
        // String.valueOf turns a missing value into "null" and a numeric 0 into "0". So both the
        // string "0" and the number 0 check the switch, and absence leaves it unchecked.
        holder.switch_permission.setChecked("0".equals(String.valueOf(list.get(i).get(key))));
        // A click listener, not a checked-change listener, is used, so setChecked during binding
        // never reaches the callback. CompoundButton toggles before onClick runs, so isChecked is
        // the state after the tap. The position is re-read from the holder at tap time.
        holder.switch_permission.setOnClickListener(v -> listener.myItemClick(holder.getAbsoluteAdapterPosition(), holder.switch_permission.isChecked()));
    }

    @NonNull
    @Override
    public VHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_user_permission_layout, viewGroup, false);
        return new VHolder(view);
    }
    public class VHolder extends RecyclerView.ViewHolder{

        public TextView tv_user_type;
        public ImageView img_head;
        public TextView tv_name;
        public TextView tv_phone;
        public Switch switch_permission;
        public VHolder(@NonNull View itemView) {
            super(itemView);
            tv_user_type = itemView.findViewById(R.id.tv_user_type);
            img_head = itemView.findViewById(R.id.img_head);
            tv_name = itemView.findViewById(R.id.tv_name);
            tv_phone = itemView.findViewById(R.id.tv_phone);
            switch_permission = itemView.findViewById(R.id.switch_permission);
        }
    }

    public interface OnMyItemClickListener{
        /**
         * Receives the switch's checked state after the tap, not a value from the row map.
         */
        void myItemClick(int position,boolean isAdmin);
    }

}
