/*
 * Shows LockKey entries as rows with the key's name, an icon and a type label, and hands the
 * tapped LockKey to the callback given at construction. setKeyList replaces the whole list and
 * redraws every row. Each bind passes the key at that position to the holder, which picks the
 * icon, text and text color from keyType and passwordType.
 */
package com.ds.dsll.old.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.ds.dsll.R;
import com.ds.dsll.old.bean.LockKey;

import java.util.ArrayList;
import java.util.List;

/**
 * @desc 密钥列表适配器
 */
public class UserKeyListAdapter extends RecyclerView.Adapter<UserKeyListAdapter.ViewHolder> {
    public final OnItemClick itemCallBack;
    /**
     * Owned by the adapter and changed only through setKeyList, so row positions stay in step with
     * what RecyclerView was last told.
     */
    public final List<LockKey> keyList = new ArrayList<>();

    public UserKeyListAdapter(OnItemClick onItemClick){
        itemCallBack = onItemClick;
    }


    @Override
    public int getItemCount() {
        return keyList.size();
    }

    /**
     * Copies the elements of list into keyList, so later changes to the caller's list are not
     * shown until the next call. notifyDataSetChanged rebinds every row because no finer change is
     * known.
     */
    public void setKeyList(List<LockKey> list){
        keyList.clear();
        keyList.addAll(list);
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        holder.updateView(keyList.get(position));
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View inflate = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_key_list, parent, false);
        return new ViewHolder(inflate);
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        public final TextView keyTag;
        public final ImageView keyTypeIcon;
        public final TextView keyTypeTv;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            keyTypeIcon = itemView.findViewById(R.id.key_type_icon);
            keyTag = itemView.findViewById(R.id.key_tag);
            keyTypeTv = itemView.findViewById(R.id.key_type_tv);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int position = getAdapterPosition();
                    // A null callback is allowed; taps then do nothing.
                    if(itemCallBack != null && position != RecyclerView.NO_POSITION){
                        // getAdapterPosition gives the row's current index, so a tap reports the
                        // key shown there now, not the one at bind time; -1 while the data is
                        // changing is ignored.
                        itemCallBack.onClick(keyList.get(position));
                    }
                }
            });
        }

        /**
         * keyType must not be null, since equals is called on it. It is matched against "01" to
         * "04", and passwordType 1 picks the coerce variant only for "01" and "02".
         */
        public void updateView(LockKey lockKey){
            keyTag.setText(lockKey.keyName);
            if(lockKey.keyType.equals("01")){
                //密码
                if(lockKey.passwordType == 1){
                    keyTypeTv.setTextColor(0xffFF5458);
                    keyTypeTv.setText(R.string.forced_key_pwd);
                    keyTypeIcon.setImageResource(R.mipmap.ico_lock_set_list_password_coerce);
                }else {
                    keyTypeTv.setTextColor(0xff0090ff);
                    keyTypeTv.setText(R.string.comm_key_pwd);
                    keyTypeIcon.setImageResource(R.mipmap.ico_lock_set_list_password);
                }
            }else if(lockKey.keyType.equals("02")){
                //指纹
                if(lockKey.passwordType == 1){
                    keyTypeTv.setTextColor(0xffFF5458);
                    keyTypeTv.setText(R.string.forced_key_finger);
                    keyTypeIcon.setImageResource(R.mipmap.ico_lock_set_list_fingerprint_coerce);
                }else {
                    keyTypeTv.setTextColor(0xff0090ff);
                    keyTypeTv.setText(R.string.comm_key_finger);
                    keyTypeIcon.setImageResource(R.mipmap.ico_lock_set_list_fingerprint);
                }
            }else if(lockKey.keyType.equals("03")){
                //感应卡
                keyTypeIcon.setImageResource(R.mipmap.ico_lock_set_list_card);
                // Card and face keys ignore passwordType and share the comm_key_pwd text and color
                // 0xff0090ff; only the icon differs between "03" and "04".
                keyTypeTv.setTextColor(0xff0090ff);
                keyTypeTv.setText(R.string.comm_key_pwd);
            }else if(lockKey.keyType.equals("04")){
                //人脸
                keyTypeIcon.setImageResource(R.mipmap.ico_lock_set_list_faceld);
                keyTypeTv.setTextColor(0xff0090ff);
                keyTypeTv.setText(R.string.comm_key_pwd);
            }
        }
    }

    /**
     * Receives the LockKey object held in keyList itself, not a copy.
     */
    public interface OnItemClick{
        void onClick(LockKey lockKey);
    }
}
