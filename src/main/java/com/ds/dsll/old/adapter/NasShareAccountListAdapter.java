/*
 * Lists the users a share is granted to, with each user's nickname, mobile number, avatar and a
 * fixed status label. setData copies the given beans into the adapter's own list, and getData
 * returns that list. On each bind, fastjson parses the item's permissionJson to get a canUse
 * value. A tap passes that value, along with the user id, share id, name, phone and picture, to
 * myItemDelClick.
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

import com.alibaba.fastjson.JSON;
import com.bumptech.glide.Glide;
import com.ds.dsll.R;
import com.ds.dsll.module.http.bean.response.S8ShareUserBean;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class NasShareAccountListAdapter extends RecyclerView.Adapter<NasShareAccountListAdapter.VHolder>{

    public final Context context;
    /**
     * setData copies references into this list, so adding to or removing from the caller's list
     * later does not change the rows.
     */
    public final List<S8ShareUserBean.DataBean> list = new ArrayList<>();
    public OnMyItemClickListener listener;

    public NasShareAccountListAdapter(Context context,OnMyItemClickListener listener) {
        this.context = context;
        this.listener = listener;
    }

    public List<S8ShareUserBean.DataBean> getData() {
        return list;
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    public void setData(List<S8ShareUserBean.DataBean> list) {
        this.list.clear();
        this.list.addAll(list);
        notifyDataSetChanged();
    }

    public void setOnMyItemClickListener(OnMyItemClickListener listener) {
        this.listener = listener;
    }

    @SuppressLint("NotifyDataSetChanged")
    @Override
    public void onBindViewHolder(@NonNull VHolder holder, @SuppressLint("RecyclerView") int position) {
        S8ShareUserBean.DataBean item = list.get(position);
        holder.tv_name.setText(item.user.nickName);
        holder.tv_phone.setText(item.user.mobile);
        int share_userid = item.user.userId;
        int finalShareId = item.shareId;
        // Glide shows avatar_60 while the picture loads and again if loading fails.
        Glide.with(context).load(item.user.pic).placeholder(R.mipmap.avatar_60).error(R.mipmap.avatar_60).into(holder.img_head);
        // The JSON is parsed on every bind. canUse stays empty unless the key is present with a
        // non-null value, and that value is cast to String.
        Map<?, ?> map = JSON.parseObject(item.permissionJson, Map.class);
        String canUse="";
        if (map.containsKey("canUse") && map.get("canUse")!= null){
            canUse = (String) map.get("canUse");
        }
        // The label and both views are set on every bind, so every row shows the same text and the
        // img_goto image whatever the item holds.
        holder.tv_status.setText("普通用户");
        holder.tv_status.setVisibility(View.VISIBLE);
        holder.img_goto.setVisibility(View.VISIBLE);
        // Copied into a final local so the anonymous click handler can capture it.
        String finalCanUse = canUse;
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The flag argument is always false here, and position is the index captured when
                // the holder was bound.
                listener.myItemDelClick(position, share_userid, finalShareId,false, item.user.nickName ,item.user.mobile,finalCanUse,item.user.pic);
            }
        });
    }

    @NonNull
    @Override
    public VHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        @SuppressLint("InflateParams") View inflate = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_share_account_list_layout, parent, false);
        return new VHolder(inflate);
    }

    public class VHolder extends RecyclerView.ViewHolder {
        public ImageView img_head, img_goto;
        public TextView tv_name, tv_phone,tv_status;
        public VHolder(@NonNull View itemView) {
            super(itemView);
            img_head = itemView.findViewById(R.id.img_head);
            img_goto = itemView.findViewById(R.id.img_goto);
            tv_name = itemView.findViewById(R.id.tv_name);
            tv_phone = itemView.findViewById(R.id.tv_phone);
            tv_status = itemView.findViewById(R.id.tv_status);
        }
    }

    public interface OnMyItemClickListener{
        void myItemDelClick(int position, int userId, int sharedId, boolean flag, String name, String phone, String canUse,String pic);

    }
}
