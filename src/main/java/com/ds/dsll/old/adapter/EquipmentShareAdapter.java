/*
 * Shows a list of UserBean entries in a RecyclerView, each with an avatar, an optional nickname, a
 * mobile number and an optional arrow. The adapter owns its list and fills it only through
 * setData. Each bound row forwards a click on the whole item to the OnMyItemClickListener, passing
 * that row's UserBean. IsShow decides for every row whether the arrow is visible.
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

import com.alibaba.android.arouter.utils.TextUtils;
import com.bumptech.glide.Glide;
import com.ds.dsll.R;
import com.ds.dsll.module.http.bean.request.UserBean;
import com.ds.dsll.old.view.CircleImageview;

import java.util.ArrayList;
import java.util.List;

public class EquipmentShareAdapter extends RecyclerView.Adapter<EquipmentShareAdapter.VHolder> {
    public final Context context;
    public boolean IsShow;
    public OnMyItemClickListener listener;
    /**
     * setData copies entries into this list, so later changes to the caller's list do not reach
     * the rows until setData is called again.
     */
    public final List<UserBean> list = new ArrayList<>();
    public EquipmentShareAdapter(Context mContext, boolean b, OnMyItemClickListener listener2) {
        context = mContext;
        IsShow = b;
        listener = listener2;

    }

    @Override
    public int getItemCount() {
        return list.size();
    }
    /**
     * The list is cleared before adding so the rows match data exactly, and notifyDataSetChanged
     * then redraws every row. Passing null throws from addAll after the old rows have already been
     * cleared.
     */
    public void setData(List<UserBean> data) {
        list.clear();
        list.addAll(data);
        notifyDataSetChanged();
    }

    public interface OnMyItemClickListener {
        void myClick(UserBean bean);
    }

    public void setOnMyItemClickListener(OnMyItemClickListener listener2) {
        listener = listener2;
    }

    @Override
    public void onBindViewHolder(@NonNull EquipmentShareAdapter.VHolder holder, @SuppressLint("RecyclerView") int position) {
        UserBean bean = list.get(position);
        // INVISIBLE keeps the arrow's space, so the row layout stays the same whether or not the
        // arrow shows. A change to IsShow takes effect on the next bind.
        if (IsShow) {
            holder.img_right.setVisibility(View.VISIBLE);
        } else {
            holder.img_right.setVisibility(View.INVISIBLE);
        }
        // An empty nickname hides the name line with GONE, so it takes no space in the row.
        if (TextUtils.isEmpty(bean.nickName)) {
            holder.tv_name.setVisibility(View.GONE);
        } else {
            holder.tv_name.setVisibility(View.VISIBLE);
            holder.tv_name.setText(bean.nickName);
        }
        holder.tv_phone.setText(bean.mobile);
        // Glide shows the default user icon while the image loads and also when bean.pic fails to
        // load.
        Glide.with(context).load(bean.pic).placeholder(R.mipmap.ic_dss_user).error(R.mipmap.ic_dss_user).into(holder.img_tu);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Looks up the bean at click time using the position captured at bind. It passes
                // that bean to whichever listener was last given, through the constructor or
                // through setOnMyItemClickListener.
                listener.myClick(list.get(position));
            }
        });
    }

    @NonNull
    @Override
    public EquipmentShareAdapter.VHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.share_user_item, parent, false);
        return new VHolder(view);
    }

    public class VHolder extends RecyclerView.ViewHolder {
        public TextView tv_name, tv_phone;
        public CircleImageview img_tu;
        public ImageView img_right;

        public VHolder(@NonNull View itemView) {
            super(itemView);
            tv_name = (TextView) itemView.findViewById(R.id.tv_name);
            tv_phone = (TextView) itemView.findViewById(R.id.tv_phone);
            img_tu = (CircleImageview) itemView.findViewById(R.id.img_tu);
            img_right = (ImageView) itemView.findViewById(R.id.img_right);
        }
    }
}
