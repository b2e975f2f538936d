/*
 * Lists lock users, each with a role avatar and tag, a display name and counts of fingerprints,
 * cards, passwords and faces. Temporary users, level "03", show their validity period and a
 * temporary password count instead of the two count rows. For the models "doorlock_a8_s" and
 * "doorlock_l8" the face entry is hidden. setData replaces the whole list, and a tapped row passes
 * its LockUser to the click callback.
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
import com.ds.dsll.bean.LockUser;
import com.ds.dsll.view.UserItemView;

import java.util.ArrayList;
import java.util.List;

public class A8UserManagementAdapter extends RecyclerView.Adapter<A8UserManagementAdapter.ViewHolder> {
    /**
     * The adapter keeps its own copy. Changes to the caller's list show only after another setData
     * call.
     */
    public final List<LockUser> lockUserList = new ArrayList<>();
    public final OnItemClick itemCallBack;
    public final Context context;
    /**
     * Compared with equals on every bind, so it must not be null.
     */
    public String deviceDetaiMapper;

    public A8UserManagementAdapter(Context context,String deviceDetaiMapper, OnItemClick itemCallBack) {
        this.itemCallBack = itemCallBack;
        this.deviceDetaiMapper=deviceDetaiMapper;
        this.context = context;
    }

    @Override
    public int getItemCount() {
        return lockUserList.size();
    }

    /**
     * Clears the old rows, copies the new ones in and redraws everything; a null list fails in
     * addAll.
     */
    public void setData(List<LockUser> list) {
        lockUserList.clear();
        lockUserList.addAll(list);
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        LockUser lockUser=lockUserList.get(position);
        holder.updateView(lockUser);
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_a8_lock_user, parent, false);
        return new ViewHolder(view);
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        public final ImageView avatarIv;
        public final TextView userNameTv;
        public final UserItemView fingerItem;
        public final UserItemView cardItem;
        public final UserItemView faceItem;
        public final UserItemView numberItem;
        public final UserItemView tempItem,uv_zhan;
        public final TextView typeTag;
        public final TextView durationTv;
        public final LinearLayout cardFinger;
        public final LinearLayout faceNumber;
        public final LinearLayout durationLayout;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            avatarIv = itemView.findViewById(R.id.avatar);
            userNameTv = itemView.findViewById(R.id.user_name);
            fingerItem = itemView.findViewById(R.id.finger);
            cardItem = itemView.findViewById(R.id.card);
            faceItem = itemView.findViewById(R.id.face_id);
            numberItem = itemView.findViewById(R.id.number_pwd);
            tempItem = itemView.findViewById(R.id.temp_pwd);
            uv_zhan = itemView.findViewById(R.id.uv_zhan);
            typeTag = itemView.findViewById(R.id.type_tag);
            durationTv = itemView.findViewById(R.id.duration_valid);
            cardFinger = itemView.findViewById(R.id.ll_finger_card);
            faceNumber = itemView.findViewById(R.id.ll_face_number);
            durationLayout = itemView.findViewById(R.id.duration_layout);

            itemView.setOnClickListener(v -> {
                if(null!=itemCallBack){
                    // The position is read when the tap happens rather than at bind time, so it
                    // matches the row currently on screen after items move.
                    itemCallBack.onClick(lockUserList.get(getAdapterPosition()));
                }
            });

        }

        public void updateView(LockUser lockUser) {
            // These views are never made visible again, which is consistent because the model
            // string is fixed for the adapter's lifetime, so every recycled row gets the same
            // treatment.
            if (deviceDetaiMapper.equals("doorlock_a8_s")||deviceDetaiMapper.equals("doorlock_l8")){
                faceItem.setVisibility(View.GONE);
                uv_zhan.setVisibility(View.INVISIBLE);
            }
            setAvatarAndTag(lockUser.lockUserLevel);
            setKey(lockUser);
            if(lockUser.lockUserLevel.equals("00") && "admin".equalsIgnoreCase(lockUser.lockUserName)){//门锁默认管理员admin 修改为 门锁管理员
                userNameTv.setText("门锁管理员");
            }else {
                userNameTv.setText(lockUser.lockUserName);
            }

            // Non-temporary rows restore the count rows and hide the period, because a recycled
            // holder may last have shown a temporary user.
            if (lockUser.lockUserLevel.equals("03")) {
                setForTemp(lockUser);
            } else {
                cardFinger.setVisibility(View.VISIBLE);
                faceNumber.setVisibility(View.VISIBLE);
                durationLayout.setVisibility(View.GONE);
            }
        }

        private void setAvatarAndTag(String keyType) {
            // Levels "00" and "01" share the admin background colour. For a level outside "00" to
            // "03" no branch matches and the avatar and tag are left as they were.
            if (keyType.equals("00")) {
                avatarIv.setImageResource(R.mipmap.ico_a8_user_super_admin);
                typeTag.setText(R.string.tag_super);
                typeTag.setBackgroundColor(context.getColor(R.color.bg_admin));
            } else if(keyType.equals("01")) {
                avatarIv.setImageResource(R.mipmap.ico_a8_user_admin);
                typeTag.setText(R.string.tag_admin);
                typeTag.setBackgroundColor(context.getColor(R.color.bg_admin));
            } else if(keyType.equals("02")){
                avatarIv.setImageResource(R.mipmap.ico_a8_user_user);
                typeTag.setText(R.string.tag_common);
                typeTag.setBackgroundColor(context.getColor(R.color.bg_comm));
            } else if(keyType.equals("03")){
                avatarIv.setImageResource(R.mipmap.ico_a8_user_casual_user);
                typeTag.setText(R.string.tag_temp);
                typeTag.setBackgroundColor(context.getColor(R.color.bg_temp));
            }
        }

        private void setForTemp(LockUser lockUser) {
            durationLayout.setVisibility(View.VISIBLE);
            cardFinger.setVisibility(View.GONE);
            faceNumber.setVisibility(View.GONE);
            // The period is the start and end times joined by " 至 ". The temporary password count
            // reuses countPwd, the same value shown in the number item.
            durationTv.setText(lockUser.startTime + " 至 " + lockUser.endTime);
            tempItem.setCount(lockUser.countPwd+"");
        }

        private void setKey(LockUser lockUser) {
            // Counts are turned into strings by concatenation. The face count is set even when the
            // face item is hidden.
            fingerItem.setCount(lockUser.countFingerprint+"");
            cardItem.setCount(lockUser.countCard+"");
            numberItem.setCount(lockUser.countPwd+"");
            faceItem.setCount(lockUser.countFace+"");
        }
    }

    public interface OnItemClick {
        void onClick(LockUser lockUser);
    }
}
