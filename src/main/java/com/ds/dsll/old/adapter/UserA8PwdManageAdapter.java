/*
 * Binds a list of key maps to RecyclerView rows of the pwd_type_a8_item layout. Each row shows the
 * entry's keyName, or keyId when keyName is missing, plus an icon and a password-type label chosen
 * from passwordType. Clicking the name text calls the OnitemClick callback with the row's current
 * position. The list is the caller's own object, which removeDataAt edits in place before
 * notifying the RecyclerView.
 */
package com.ds.dsll.old.adapter;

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
import com.ds.dsll.old.utis.LogUtil;

import java.util.List;
import java.util.Map;

public class UserA8PwdManageAdapter extends RecyclerView.Adapter< UserA8PwdManageAdapter.ViewHolder> {

    public final List<Map<String, Object>> mAppList;
    public final int type;
    public final Context context;
    public OnitemClick onitemClick;


    public UserA8PwdManageAdapter(Context context, List<Map<String, Object>> appList, int t) {

        this.context = context;
        this.mAppList = appList;
        this.type = t;
    }

    @Override
    public int getItemCount() {
        return mAppList.size();
    }


    /**
     * Removes the entry from the shared list and notifies only that row. Positions after i drop by
     * one, which is why the click handler reads the position at click time. An index outside the
     * list throws before any notification.
     */
    public void removeDataAt(int i){
        mAppList.remove(i);
        notifyItemRemoved(i);
    }

    public void setOnitemClick(OnitemClick o) {
        onitemClick = o;
    }

    @Override
    public void onBindViewHolder(@NonNull final ViewHolder holder, final int position) {
        // Any exception, such as an entry with neither keyName nor keyId, is printed and the rest
        // of the bind is skipped. A reused row may then keep values from its previous entry.
        try {
            // The icon is reset first so a reused row that showed the coerce icon does not keep it
            // when passwordType is absent.
            holder.pwd_type_iv_icon.setBackgroundResource(R.mipmap.ico_lock_set_list_password);
            if (mAppList.get(position).get("keyName") != null) {
                    holder.pwd_type_tv_user_item.setText(mAppList.get(position).get("keyName").toString());

            } else {
                holder.pwd_type_tv_user_item.setText(mAppList.get(position).get("keyId").toString());
            }

            // passwordType "1" marks a duress password (胁迫密码) with the coerce icon and red text.
            // Any other non-null value is a normal password (普通密码) in blue. When absent,
            // tv_pwd_type is cleared.
            if (mAppList.get(position).get("passwordType")!=null){
                // equals compares with the String "1", so an Integer 1 is shown as 普通密码.
                if (mAppList.get(position).get("passwordType").equals("1")){
                    holder.tv_pwd_type.setText("胁迫密码");
                    holder.pwd_type_iv_icon.setBackgroundResource(R.mipmap.ico_lock_set_list_password_coerce);
                    holder.tv_pwd_type.setTextColor(0xFFFF5458);


                }else{
                    holder.tv_pwd_type.setText("普通密码");
                    holder.pwd_type_iv_icon.setBackgroundResource(R.mipmap.ico_lock_set_list_password);
                    holder.tv_pwd_type.setTextColor(0xFF0090FF);
                }
            }else {
                holder.tv_pwd_type.setText("");
            }

            // The position is read from the holder at click time. onitemClick must be set before
            // the first click.
            holder.pwd_type_tv_user_item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int pos = holder.getAdapterPosition();
                    if (pos != RecyclerView.NO_POSITION) {
                        onitemClick.itemclick(v,pos);
                    }
                }
            });
            // Passes the item height to LogUtil.e on every bind. A view not yet laid out reports
            // 0.
            LogUtil.e("view_height:" + holder.itemView.getHeight());

        } catch (Exception e) {
            e.printStackTrace();
        }
    }



    public class ViewHolder extends RecyclerView.ViewHolder {

        public LinearLayout pwd_type_ll_layout;
        public ImageView pwd_type_iv_icon;
        public TextView pwd_type_tv_user_item;
        public TextView tv_pwd_type;


        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            pwd_type_ll_layout = itemView.findViewById(R.id.pwd_type_ll_layout);
            pwd_type_iv_icon = itemView.findViewById(R.id.pwd_type_iv_icon);
            tv_pwd_type=itemView.findViewById(R.id.tv_pwd_type);
            pwd_type_tv_user_item = itemView.findViewById(R.id.pwd_type_tv_user_item);

        }
    }

    @NonNull
    @Override
    public UserA8PwdManageAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.pwd_type_a8_item, parent, false);
        return new UserA8PwdManageAdapter.ViewHolder(view);
    }

    /**
     * Callback for a name click, given the clicked view and the row's adapter position.
     * UserKaadasCardManageAdapter also stores a listener of this type.
     */
    public interface OnitemClick {
        public void itemclick(View view, int position);
    }
}
