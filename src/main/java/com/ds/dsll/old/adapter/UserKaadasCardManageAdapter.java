/*
 * Binds a list of key maps to rows of the pwd_type_item layout. Each row shows keyName, or keyId
 * when keyName is missing, next to the card icon, with the pwd_type_img_xc image hidden. The list
 * is held by reference, and removeDataAt removes from it in place and then notifies the removed
 * position. Binding registers no click handlers.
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

import java.util.List;
import java.util.Map;

public class UserKaadasCardManageAdapter extends RecyclerView.Adapter< UserKaadasCardManageAdapter.ViewHolder> {
    public final List<Map<String, Object>> mAppList;
    public final int type;
    public final Context context;
    /**
     * Typed as UserA8PwdManageAdapter's one-method callback, not the two-method OnitemClick
     * declared in this class.
     */
    public UserA8PwdManageAdapter.OnitemClick onitemClick;


    public UserKaadasCardManageAdapter(Context context, List<Map<String, Object>> appList, int t) {
        this.context = context;
        this.mAppList = appList;
        this.type = t;
    }

    @Override
    public int getItemCount() {
        return mAppList.size();
    }


    /**
     * Positions after i drop by one. An index outside the list throws IndexOutOfBoundsException
     * before notifying.
     */
    public void removeDataAt(int i){
        mAppList.remove(i);
        notifyItemRemoved(i);
    }

    public void setOnitemClick(UserA8PwdManageAdapter.OnitemClick o) {
        onitemClick = o;
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, final int position) {
        // An exception, for example when both keyName and keyId are missing, is printed and ends
        // the bind early. For a reused row, the icon and pwd_type_img_xc are then left as they
        // were.
        try {
            if (mAppList.get(position).get("keyName") != null) {
                    holder.pwd_type_tv_user_item.setText(mAppList.get(position).get("keyName").toString());

            } else {
                holder.pwd_type_tv_user_item.setText(mAppList.get(position).get("keyId").toString());
            }
            holder.pwd_type_iv_icon.setBackgroundResource(R.mipmap.ico_lock_set_list_card);

            holder.pwd_type_img_xc.setVisibility(View.GONE);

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
    public UserKaadasCardManageAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.pwd_type_item, parent, false);
        return new UserKaadasCardManageAdapter.ViewHolder(view);
    }

    /**
     * Declares both a name-click and a delete-click callback, each given the view and the row
     * position.
     */
    public interface OnitemClick {
        public void itemclick(View view, int position);

        public void itemdelclick(View view, int position);
    }
}
