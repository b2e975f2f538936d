/*
 * Binds password key records to RecyclerView rows from pwd_type_item, picking the plain or coerce
 * icon from passwordType and hiding pwd_type_img_xc. Taps on the name go to this file's own
 * OnitemClick. The caller's list is held directly, so removeDataAt and binding share it. A tap
 * reports the row's current position, which stays right after removals.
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

public class UserKaadasPwdManageAdapter extends RecyclerView.Adapter<UserKaadasPwdManageAdapter.ViewHolder>  {

    public final Context context;
    public final List<Map<String,Object>> mAppList;
    public OnitemClick onitemClick;
    public final int type;


    public UserKaadasPwdManageAdapter(Context context, List<Map<String,Object>> list, int type) {
        this.context = context;
        this.mAppList = list;
        this.type = type;
    }


    @Override
    public int getItemCount() {
        return mAppList.size();
    }


    /**
     * List.remove(int) drops by index, so later rows move up one. For example, removing 0 from [a,
     * b] leaves b at 0, and a tap on b then reports 0.
     */
    public  void removeDataAt(int position) {
        mAppList.remove(position);
        notifyItemRemoved(position);
    }

    public void setOnitemClick(OnitemClick onitemClick) {
        this.onitemClick = onitemClick;
    }




    @Override
    public void onBindViewHolder(@NonNull final ViewHolder holder, int position) {
        try {
            // The default icon is set first, so a null passwordType keeps it.
            holder.pwd_type_iv_icon.setBackgroundResource(R.mipmap.ico_lock_set_list_password);
            if (mAppList.get(position).get("keyName") != null) {
                holder.pwd_type_tv_user_item.setText(mAppList.get(position).get("keyName").toString());
            } else {
                holder.pwd_type_tv_user_item.setText(mAppList.get(position).get("keyId").toString());
            }
            // When passwordType is null neither branch runs, so pwd_type_img_xc keeps the
            // visibility it had for the row this holder last showed.
            if(mAppList.get(position).get("passwordType") != null){
                // Only a String "1" matches, since the value is an Object; any other non-null
                // value takes the plain password icon.
                if(mAppList.get(position).get("passwordType").equals("1")){
                    holder.pwd_type_img_xc.setVisibility(View.GONE);
                    holder.pwd_type_iv_icon.setBackgroundResource(R.mipmap.ico_lock_set_list_password_coerce);
                }else {
                    holder.pwd_type_img_xc.setVisibility(View.GONE);
                    holder.pwd_type_iv_icon.setBackgroundResource(R.mipmap.ico_lock_set_list_password);
                }
            }

            // Replaced on every bind, so a recycled holder does not keep the listener of its
            // earlier row.
            holder.pwd_type_tv_user_item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The listener is called without a null check, so setOnitemClick must be
                    // called before any row is tapped. The position passed is the row's current
                    // adapter position.
                    int currentPosition = holder.getAdapterPosition();
                    // NO_POSITION is returned while the row is being removed, and such a tap is
                    // ignored.
                    if (currentPosition == RecyclerView.NO_POSITION) {
                        return;
                    }
                    onitemClick.itemclick(v,currentPosition);
                }
            });

            // For a freshly inflated row that has not yet been laid out, getHeight gives 0 here.
            LogUtil.e("view_height:"+holder.itemView.getHeight());
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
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
    }
}
