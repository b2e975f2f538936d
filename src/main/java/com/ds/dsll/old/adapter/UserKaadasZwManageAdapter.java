/*
 * Binds a caller-owned list of maps, one per fingerprint key, into rows that show an icon and a
 * label. Tapping the label opens UserLockChangeContactPersonActivity with that key's fields. Each
 * bind sets the icon from passwordType and the label from keyName or keyId, then attaches a
 * handler that reads the map again at tap time. removeDataAt edits the same list in place and
 * tells RecyclerView, so the row animates out.
 */
package com.ds.dsll.old.adapter;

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

public class UserKaadasZwManageAdapter extends RecyclerView.Adapter<UserKaadasZwManageAdapter.ViewHolder> {
    public final int type;
    /**
     * Held by reference, not copied: any change the caller makes to this list must be followed by
     * a notify call, and removeDataAt removes from this same list.
     */
    public final List<Map<String, Object>> mAppList;
    public UserA8PwdManageAdapter.OnitemClick onitemClick;
    public final Context context;

    public UserKaadasZwManageAdapter(Context context, List<Map<String, Object>> list, int type) {
        this.context = context;
        this.mAppList = list;
        this.type = type;
    }

    @Override
    public int getItemCount() {
        return mAppList.size();
    }

    /**
     * position must be within 0..size-1 or List.remove throws; notifyItemRemoved is called after
     * the removal so RecyclerView shifts every later row up by one.
     */
    public void removeDataAt(int position) {
        mAppList.remove(position);
        notifyItemRemoved(position);//删除动画
    }

    public void setOnitemClick(UserA8PwdManageAdapter.OnitemClick onitemClick) {
        this.onitemClick = onitemClick;
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        try {

                // The plain fingerprint icon is set first as the default, so a map without
                // passwordType still replaces whatever icon a recycled view carried.
                holder.pwd_type_iv_icon.setBackgroundResource(R.mipmap.ico_lock_set_list_fingerprint);

            // The label falls back to keyId when keyName is absent: keyName null and keyId 12
            // shows "12". If both are absent, toString throws and the catch below leaves the row
            // only partly bound.
            if (mAppList.get(position).get("keyName") != null) {
                holder.pwd_type_tv_user_item.setText(mAppList.get(position).get("keyName").toString());
            } else {
                holder.pwd_type_tv_user_item.setText(mAppList.get(position).get("keyId").toString());
            }

            if (mAppList.get(position).get("passwordType") != null) {
                // The value is compared by equals with the String "1", so only a String "1"
                // selects the coerce icon; any other value, including a number 1, takes the plain
                // branch.
                if (mAppList.get(position).get("passwordType").equals("1")) {
                    // Both branches hide pwd_type_img_xc; only the icon differs between them.
                    holder.pwd_type_img_xc.setVisibility(View.GONE);
                    holder.pwd_type_iv_icon.setBackgroundResource(R.mipmap.ico_lock_set_list_fingerprint_coerce);
                } else {
                    holder.pwd_type_img_xc.setVisibility(View.GONE);
                    holder.pwd_type_iv_icon.setBackgroundResource(R.mipmap.ico_lock_set_list_fingerprint);
                }
            }

                // Runs at tap time, outside the try above. Every key read here except keyName and
                // passwordType must be in the map; a missing passwordType is sent empty.
                holder.pwd_type_tv_user_item.setOnClickListener(view -> {
                    // Read at tap time, so a tap reads the row the holder shows now.
                    int pos = holder.getAdapterPosition();
                    if (pos == RecyclerView.NO_POSITION) {
                        return;
                    }
                    Intent intent = new Intent(context, UserLockChangeContactPersonActivity.class);
                    intent.putExtra("deviceId", mAppList.get(pos).get("deviceId").toString());
                    // id is sent under two extras, keyRelationId and id, both carrying the same
                    // string.
                    intent.putExtra("keyRelationId", mAppList.get(pos).get("id").toString());
                    Object passwordType = mAppList.get(pos).get("passwordType");
                    intent.putExtra("passwordType", passwordType != null ? passwordType.toString() : "");
                    intent.putExtra("keyId", mAppList.get(pos).get("keyId").toString());
                    intent.putExtra("lockUserId", mAppList.get(pos).get("lockUserId").toString());
                    intent.putExtra("keyType", mAppList.get(pos).get("keyType").toString());
                    intent.putExtra("id", mAppList.get(pos).get("id").toString());
                    // keyName is put only when present, so the activity then gets no keyName extra
                    // at all rather than an empty one.
                    if (mAppList.get(pos).get("keyName") != null) {
                        intent.putExtra("keyName", mAppList.get(pos).get("keyName").toString());
                    }
                    context.startActivity(intent);

                });

        } catch (Exception e) {
            // Any exception while binding is only logged: views set before it keep their new
            // values, and the click handler is not attached for this bind.
            e.printStackTrace();
        }
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the view itself; passing the parent
        // still gives the inflated root its layout parameters.
        View inflate = LayoutInflater.from(parent.getContext()).inflate(R.layout.pwd_type_item, parent, false);
        return new ViewHolder(inflate);
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        public TextView pwd_type_tv_user_item;
        public ImageView pwd_type_iv_icon, pwd_type_img_xc;
        public LinearLayout pwd_type_ll_layout;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            pwd_type_ll_layout = itemView.findViewById(R.id.pwd_type_ll_layout);
            pwd_type_iv_icon = itemView.findViewById(R.id.pwd_type_iv_icon);
            pwd_type_img_xc = itemView.findViewById(R.id.pwd_type_img_xc);
            pwd_type_tv_user_item = itemView.findViewById(R.id.pwd_type_tv_user_item);
        }
    }

    public interface OnitemClick {
        void itemclick(View v, int position);

        void itemdelclick(View v, int position);
    }
}
