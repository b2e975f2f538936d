/*
 * Binds password key records to RecyclerView rows, choosing icon, label and label colour from each
 * record's passwordType, and forwards taps on the name to a listener set through setOnitemClick.
 * The caller's list is held directly, so removeDataAt and any outside change act on the same list
 * the rows are read from. The OnitemClick declared here also types the listener of
 * UserKaadasCardManageAdapter.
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
import com.ds.dsll.utis.LogUtil;

import java.util.List;
import java.util.Map;

public class UserA8PwdManageAdapter extends RecyclerView.Adapter<UserA8PwdManageAdapter.ViewHolder>  {

    public final Context context;
    public final List<Map<String,Object>> mAppList;
    public OnitemClick onitemClick;
    public final int type;


    public UserA8PwdManageAdapter(Context context, List<Map<String,Object>> list,int type) {
        this.context = context;
        this.mAppList = list;
        this.type = type;
    }


    @Override
    public int getItemCount() {
        return mAppList.size();
    }


    public  void removeDataAt(int position) {
        // Removal is by index, and rows after it move up one. notifyItemRemoved reports exactly
        // that single removal to the RecyclerView.
        mAppList.remove(position);
        notifyItemRemoved(position);
    }

    public void setOnitemClick(OnitemClick onitemClick) {
        this.onitemClick = onitemClick;
    }




    @Override
    public void onBindViewHolder(@NonNull final ViewHolder holder, int position) {
        try {
            // Set first so the password icon stays in place when passwordType is null and neither
            // branch below changes it.
            holder.pwd_type_iv_icon.setBackgroundResource(R.mipmap.ico_lock_set_list_password);
            // Only null falls back to keyId; an empty keyName is shown as empty text.
            if (mAppList.get(position).get("keyName") != null) {
                holder.pwd_type_tv_user_item.setText(mAppList.get(position).get("keyName").toString());
            } else {
                holder.pwd_type_tv_user_item.setText(mAppList.get(position).get("keyId").toString());
            }
            if(mAppList.get(position).get("passwordType") != null){
                // passwordType is an Object, so only a String "1" matches here; an Integer 1 or
                // "01" goes to the normal branch.
                if(mAppList.get(position).get("passwordType").equals("1")){
                    holder.tv_pwd_type.setText("胁迫密码");
                    holder.pwd_type_iv_icon.setBackgroundResource(R.mipmap.ico_lock_set_list_password_coerce);
                    holder.tv_pwd_type.setTextColor(0xffff5458);
                }else {
                    holder.tv_pwd_type.setText("普通密码");
                    holder.pwd_type_iv_icon.setBackgroundResource(R.mipmap.ico_lock_set_list_password);
                    holder.tv_pwd_type.setTextColor(0xff02acd0);
                }
            }else {
                // The text colour is not set on this path, so the label keeps whatever colour this
                // holder was last given.
                holder.tv_pwd_type.setText("");
            }

            // A new listener is set on every bind, replacing the one from the row this recycled
            // holder showed before.
            holder.pwd_type_tv_user_item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The listener is called without a null check, so setOnitemClick must be
                    // called before any row is tapped. The position passed is read from the
                    // holder at tap time.
                    int pos = holder.getAdapterPosition();
                    // NO_POSITION comes back when the row has been removed, or when the data
                    // changed wholesale and has not been laid out again; such a tap is dropped.
                    if (pos != RecyclerView.NO_POSITION) {
                        onitemClick.itemclick(v,pos);
                    }
                }
            });

            LogUtil.e("view_height:"+holder.itemView.getHeight());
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
    }
}
