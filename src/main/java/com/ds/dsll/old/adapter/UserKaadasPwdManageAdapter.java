/*
 * Binds key maps to rows of the pwd_type_item layout, the same layout the card list uses. Each row
 * shows keyName or keyId and a normal or coerce password icon picked by passwordType. Clicking the
 * name text calls OnitemClick with the row's current adapter position. removeDataAt edits the
 * caller's list in place and notifies the removed row.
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

public class UserKaadasPwdManageAdapter extends RecyclerView.Adapter< UserKaadasPwdManageAdapter.ViewHolder> {

    public final List<Map<String, Object>> mAppList;
    public final int type;
    public final Context context;
    public OnitemClick onitemClick;


    public UserKaadasPwdManageAdapter(Context context, List<Map<String, Object>> appList, int t) {

        this.context = context;
        this.mAppList = appList;
        this.type = t;
    }

    @Override
    public int getItemCount() {
        return mAppList.size();
    }


    /**
     * Later positions drop by one after removal, which is why the click handler asks the holder
     * for its position rather than using the bound one.
     */
    public void removeDataAt(int i){
        mAppList.remove(i);
        notifyItemRemoved(i);
    }

    public void setOnitemClick(OnitemClick o) {
        onitemClick = o;
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, final int position) {
        try {
            // The default password icon is set first, so a reused row keeps no coerce icon when
            // passwordType is missing.
            holder.pwd_type_iv_icon.setBackgroundResource(R.mipmap.ico_lock_set_list_password);
            // If neither keyName nor keyId exists, toString throws. The catch below prints it, and
            // the rest of the row, including the click listener, is left unset or from its
            // previous binding.
            if (mAppList.get(position).get("keyName") != null) {
                    holder.pwd_type_tv_user_item.setText(mAppList.get(position).get("keyName").toString());

            } else {
                holder.pwd_type_tv_user_item.setText(mAppList.get(position).get("keyId").toString());
            }

            // Only a String "1" selects the coerce icon. Both branches hide pwd_type_img_xc, while
            // an absent passwordType leaves its visibility unchanged.
            if (mAppList.get(position).get("passwordType")!=null){
                if (mAppList.get(position).get("passwordType").equals("1")){
                    holder.pwd_type_img_xc.setVisibility(View.GONE);
                    holder.pwd_type_iv_icon.setBackgroundResource(R.mipmap.ico_lock_set_list_password_coerce);

                }else{
                    holder.pwd_type_img_xc.setVisibility(View.GONE);
                    holder.pwd_type_iv_icon.setBackgroundResource(R.mipmap.ico_lock_set_list_password);
                }
            }

            // The position is the row's current adapter position. onitemClick must be set before
            // the first click.
            holder.pwd_type_tv_user_item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int currentPosition = holder.getAdapterPosition();
                    if (currentPosition == RecyclerView.NO_POSITION) {
                        return;
                    }
                    onitemClick.itemclick(v,currentPosition);
                }
            });
            // Passes the row height to LogUtil.e on each bind; before the first layout pass it
            // reads 0.
            LogUtil.e("view_height:" + holder.itemView.getHeight());

        } catch (Exception e) {
            e.printStackTrace();
        }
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

    @NonNull
    @Override
    public UserKaadasPwdManageAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.pwd_type_item, parent, false);
        return new UserKaadasPwdManageAdapter.ViewHolder(view);
    }

    /**
     * Callback for a name click, receiving the clicked view and the current adapter position.
     */
    public interface OnitemClick {
        public void itemclick(View view, int position);
    }
}
