/*
 * Shows card entries in a RecyclerView, one row per map, labelled by "keyName" or, when that is
 * absent, by "keyId", with a fixed card icon and type label. removeDataAt drops one entry from the
 * caller's list and animates only that row. Errors while binding a row are caught and printed, so
 * a bad entry leaves that row partly filled instead of stopping the list.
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

public class UserA8CardManageAdapter
        extends RecyclerView.Adapter<UserA8CardManageAdapter.ViewHolder> {
    public final List<Map<String, Object>> mAppList;
    public final Context context;
    public final int type;
    public UserA8PwdManageAdapter.OnitemClick onitemClick;

    public UserA8CardManageAdapter(Context context, List<Map<String, Object>> mAppList, int type) {
        this.context = context;
        this.mAppList = mAppList;
        this.type = type;
    }

    @Override
    public int getItemCount() {
        return mAppList.size();
    }

    // 删除指定位置数据
    public void removeDataAt(int position) {
        // Removing from the shared list first and then notifying that single position keeps the
        // adapter's count in step with the list; an out-of-range position throws
        // IndexOutOfBoundsException before any notification is sent.
        mAppList.remove(position);
        notifyItemRemoved(position);
    }

    public void setOnitemClick(UserA8PwdManageAdapter.OnitemClick onitemClick) {
        this.onitemClick = onitemClick;
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder viewHolder, final int i) {
        try {
            // keyName is used when present, otherwise keyId; if both are null, toString throws,
            // the catch prints the stack trace, and the icon and type label for this row are not
            // set on this bind.
            if (mAppList.get(i).get("keyName") != null) {
                viewHolder.pwd_type_tv_user_item.setText(mAppList.get(i).get("keyName").toString());
            } else {
                viewHolder.pwd_type_tv_user_item.setText(mAppList.get(i).get("keyId").toString());
            }
            viewHolder.pwd_type_iv_icon.setBackgroundResource(R.mipmap.ico_lock_set_list_card);
            viewHolder.tv_pwd_type.setText("普通密码");
            // The literal is a full-alpha ARGB colour value, not a resource id, so it is applied
            // as given.
            viewHolder.tv_pwd_type.setTextColor(0xff02acd0);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        // Passing the parent with attachToRoot false lets the row's layout params come from the
        // RecyclerView while leaving the row unattached until the RecyclerView adds it.
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.pwd_type_a8_item, viewGroup, false);
        return new ViewHolder(view);
    }

    public interface OnitemClick {
        void itemclick(View view, int position);

        void itemdelclick(View view, int position);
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
}
