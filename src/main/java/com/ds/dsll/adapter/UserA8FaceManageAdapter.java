/*
 * Binds a list of key records, each a map, to RecyclerView rows that show a face icon, a fixed
 * type label and the key's name. The adapter keeps the caller's list itself rather than a copy. So
 * getItemCount, onBindViewHolder and removeDataAt all read and change that same list, and the
 * caller must call a notify method after changing it elsewhere.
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
import com.ds.dsll.old.adapter.UserA8PwdManageAdapter;

public class UserA8FaceManageAdapter extends RecyclerView.Adapter<UserA8FaceManageAdapter.ViewHolder>  {

    public final Context context;
    public final List<Map<String,Object>> mAppList;
    /**
     * Typed by the OnitemClick of the imported com.ds.dsll.old.adapter.UserA8PwdManageAdapter, not
     * by the interface declared at the bottom of this file.
     */
    public UserA8PwdManageAdapter.OnitemClick onitemClick;
    public final int type;


    public UserA8FaceManageAdapter(Context context, List<Map<String,Object>> list,int type) {
        this.context = context;
        this.mAppList = list;
        this.type = type;
    }


    @Override
    public int getItemCount() {
        return mAppList.size();
    }


    /**
     * Takes an int, so List.remove(int) drops the entry at that index and each later row moves up
     * one. For example, removing 1 from three rows makes the old row 2 become row 1, and
     * notifyItemRemoved tells the RecyclerView the same. An index outside the list throws
     * IndexOutOfBoundsException.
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
            // A null or empty keyName falls back to keyId. If keyId is also absent, toString
            // throws and the catch below skips the rest of this row's binding.
            if (mAppList.get(position).get("keyName") == null || mAppList.get(position).get("keyName").equals("")) {
                holder.pwd_type_tv_user_item.setText(mAppList.get(position).get("keyId").toString());
            } else {
                holder.pwd_type_tv_user_item.setText(mAppList.get(position).get("keyName").toString());
            }

            // Icon and label are the same for every face row, and the label colour is set on each
            // bind, so a recycled row cannot keep a colour from another adapter path.
            holder.pwd_type_iv_icon.setBackgroundResource(R.mipmap.ico_lock_set_list_faceld);
            holder.tv_pwd_type.setText("普通密码");
            holder.tv_pwd_type.setTextColor(0xff02acd0);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.pwd_type_a8_item, parent, false);
        return new ViewHolder(view);
    }


    public class ViewHolder extends RecyclerView.ViewHolder {

        public LinearLayout pwd_type_ll_layout;
        public ImageView pwd_type_iv_icon;
        public TextView tv_pwd_type;
        public TextView pwd_type_tv_user_item;
        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            pwd_type_ll_layout = itemView.findViewById(R.id.pwd_type_ll_layout);
            pwd_type_iv_icon = itemView.findViewById(R.id.pwd_type_iv_icon);
            tv_pwd_type = itemView.findViewById(R.id.tv_pwd_type);
            pwd_type_tv_user_item = itemView.findViewById(R.id.pwd_type_tv_user_item);
        }
    }


    public interface OnitemClick {
        void itemclick(View view, int position);
        void itemdelclick(View view, int position);
    }
}
