/*
 * Binds card key records to RecyclerView rows built from pwd_type_item, showing a card icon and
 * the key's name or keyId, with the pwd_type_img_xc image always hidden. The caller's list is held
 * directly, so removeDataAt and outside changes act on the rows' source. Rows get no click
 * handling in this class.
 */
package com.ds.dsll.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.ds.dsll.R;

import java.util.List;
import java.util.Map;

public class UserKaadasCardManageAdapter extends RecyclerView.Adapter<UserKaadasCardManageAdapter.ViewHolder>  {

    public final Context context;
    public final List<Map<String,Object>> mAppList;
    /**
     * With no import for it, this names the OnitemClick of the same-package
     * UserA8PwdManageAdapter, which has one method, and not this file's interface.
     */
    public UserA8PwdManageAdapter.OnitemClick onitemClick;
    public final int type;


    public UserKaadasCardManageAdapter(Context context, List<Map<String,Object>> list, int type) {
        this.context = context;
        this.mAppList = list;
        this.type = type;
    }


    @Override
    public int getItemCount() {
        return mAppList.size();
    }


    /**
     * Removal is by index: rows after it shift up one and notifyItemRemoved reports the change. An
     * out-of-range index throws IndexOutOfBoundsException.
     */
    public  void removeDataAt(int position) {
        mAppList.remove(position);
        notifyItemRemoved(position);
    }

    public void setOnitemClick(UserA8PwdManageAdapter.OnitemClick onitemClick) {
        this.onitemClick = onitemClick;
    }




    @Override
    public void onBindViewHolder(@NonNull final ViewHolder holder, int position) {
        try {
            // Only null falls back to keyId. If both are null, toString throws and the catch skips
            // the icon and visibility lines below.
            if (mAppList.get(position).get("keyName") != null) {
                holder.pwd_type_tv_user_item.setText(mAppList.get(position).get("keyName").toString());
            } else {
                holder.pwd_type_tv_user_item.setText(mAppList.get(position).get("keyId").toString());
            }

            holder.pwd_type_iv_icon.setBackgroundResource(R.mipmap.ico_lock_set_list_card);
            // Hidden on every bind, so a recycled row never shows it.
            holder.pwd_type_img_xc.setVisibility(View.GONE);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflated with the parent so its layout params apply, but not attached to it; the
        // RecyclerView attaches the row itself.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.pwd_type_item, parent, false);
        return new ViewHolder(view);
    }


    public class ViewHolder extends RecyclerView.ViewHolder {

        public LinearLayout pwd_type_ll_layout;
        public ImageView pwd_type_iv_icon;
        public ImageView pwd_type_img_xc;
        public TextView pwd_type_tv_user_item;
        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            pwd_type_ll_layout = itemView.findViewById(R.id.pwd_type_ll_layout);
            pwd_type_iv_icon = itemView.findViewById(R.id.pwd_type_iv_icon);
            pwd_type_img_xc = itemView.findViewById(R.id.pwd_type_img_xc);
            pwd_type_tv_user_item = itemView.findViewById(R.id.pwd_type_tv_user_item);
        }
    }


    public interface OnitemClick {
        void itemclick(View view, int position);
        void itemdelclick(View view, int position);
    }
}
