/*
 * Binds fingerprint key records to RecyclerView rows, with icon, label and colour chosen from
 * passwordType. A tap on a row's name opens UserLockChangeContactPersonActivity for that record.
 * The tap reads the record from the same caller-owned list that removeDataAt changes, using the
 * row's position at tap time.
 */
package com.ds.dsll.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.ds.dsll.R;
import com.ds.dsll.old.activity.UserLockChangeContactPersonActivity;

import java.util.List;
import java.util.Map;
import com.ds.dsll.old.adapter.UserA8PwdManageAdapter;

public class UserA8ZwManageAdapter extends RecyclerView.Adapter<UserA8ZwManageAdapter.ViewHolder>  {

    public final Context context;
    public final List<Map<String,Object>> mAppList;
    /**
     * Typed by the OnitemClick of the imported com.ds.dsll.old.adapter.UserA8PwdManageAdapter, not
     * by the interface declared at the bottom of this file.
     */
    public UserA8PwdManageAdapter.OnitemClick onitemClick;
    public final int type;


    public UserA8ZwManageAdapter(Context context, List<Map<String,Object>> list,int type) {
        this.context = context;
        this.mAppList = list;
        this.type = type;
    }


    @Override
    public int getItemCount() {
        return mAppList.size();
    }


    /**
     * Removal is by index, so each later record moves up one. A tap handler bound earlier still
     * finds its record, because it reads the position only when tapped.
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
            // Set before the checks so that a null passwordType still leaves the fingerprint icon.
            holder.pwd_type_iv_icon.setBackgroundResource(R.mipmap.ico_lock_set_list_fingerprint);
            // Only null falls back to keyId, and an empty keyName is shown as is. If keyId is
            // missing as well, toString throws into the catch below.
            if (mAppList.get(position).get("keyName") != null) {
                holder.pwd_type_tv_user_item.setText(mAppList.get(position).get("keyName").toString());
            } else {
                holder.pwd_type_tv_user_item.setText(mAppList.get(position).get("keyId").toString());
            }
            if(mAppList.get(position).get("passwordType") != null){
                // Only a String "1" is equal here, since passwordType is an Object; any other
                // non-null value, including Integer 1, is treated as normal.
                if(mAppList.get(position).get("passwordType").equals("1")){
                    holder.tv_pwd_type.setText("胁迫指纹");
                    holder.pwd_type_iv_icon.setBackgroundResource(R.mipmap.ico_lock_set_list_fingerprint_coerce);
                    holder.tv_pwd_type.setTextColor(0xffff5458);
                }else {
                    holder.tv_pwd_type.setText("普通指纹");
                    holder.pwd_type_iv_icon.setBackgroundResource(R.mipmap.ico_lock_set_list_fingerprint);
                    holder.tv_pwd_type.setTextColor(0xff02acd0);
                }

            } else {
                // No colour is set on this path, so the label keeps the colour from the row last
                // bound to this holder.
                holder.tv_pwd_type.setText("");
            }

            holder.pwd_type_tv_user_item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // This runs on tap, after binding has returned, so the surrounding try does
                    // not cover it. A missing deviceId, id, keyId, lockUserId or
                    // keyType throws at that point.
                    int position = holder.getAdapterPosition();
                    // NO_POSITION means the row is no longer in the adapter, for example during
                    // its removal, so nothing is opened.
                    if (position == RecyclerView.NO_POSITION) {
                        return;
                    }
                    Intent intent = new Intent(context, UserLockChangeContactPersonActivity.class);
                    // Each value is put into the Intent as a String through toString, whatever
                    // type the map holds.
                    intent.putExtra("deviceId",mAppList.get(position).get("deviceId").toString());
                    intent.putExtra("keyRelationId",mAppList.get(position).get("id").toString());
                    // UserLockChangeContactPersonActivity needs passwordType, so a missing one is
                    // sent empty.
                    Object passwordType = mAppList.get(position).get("passwordType");
                    intent.putExtra("passwordType", passwordType != null ? passwordType.toString() : "");
                    intent.putExtra("keyId",mAppList.get(position).get("keyId").toString());
                    intent.putExtra("lockUserId",mAppList.get(position).get("lockUserId").toString());
                    intent.putExtra("keyType",mAppList.get(position).get("keyType").toString());
                    // The record's id is sent twice, once as keyRelationId above and once as id
                    // here.
                    intent.putExtra("id",mAppList.get(position).get("id").toString());
                    // keyName is added only when present, so for an unnamed key the started
                    // activity sees no keyName extra at all, rather than an empty one.
                    if (mAppList.get(position).get("keyName") != null) {
                        intent.putExtra("keyName", mAppList.get(position).get("keyName").toString());
                    }
                    // The Intent has no FLAG_ACTIVITY_NEW_TASK, so the context given to the
                    // constructor needs to be an Activity for this start to work.
                    context.startActivity(intent);
                }
            });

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
