/*
 * Shows lock users as cards with a role tag and colours, counts of each key kind, and, for
 * temporary users, their date and time window and weekday cycle. setData replaces the adapter's
 * own copy of the list and redraws everything, and onBindViewHolder hands each row to
 * ViewHolder.updateView. A tap on a card reports the LockUser at that adapter position to the
 * OnItemClick callback. The face count is hidden when LockType.hasFaceKey rejects the device
 * mapper string.
 */
package com.ds.dsll.old.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.ds.dsll.R;
import com.ds.dsll.old.bean.LockUser;
import com.ds.dsll.old.utis.DataConvertUtils;
import com.ds.dsll.old.utis.DateUtil;
import com.ds.dsll.old.view.UserItemView;
import com.ds.dsll.product.lock.core.LockType;

import java.util.ArrayList;
import java.util.List;

public class A8UserManagementAdapter extends RecyclerView.Adapter<A8UserManagementAdapter.ViewHolder> {
    public final OnItemClick itemCallBack;
    /**
     * Owned by the adapter: setData copies elements in, so later changes to the caller's list do
     * not show until setData runs again.
     */
    public final List<LockUser> lockUserList = new ArrayList<>();
    /**
     * Passed to LockType.hasFaceKey in updateView to decide whether the face count is shown.
     */
    public final String deviceDetaiMapper;
    public final Context context;

    public A8UserManagementAdapter(Context mContext, String deviceDetaiMapper, OnItemClick cb) {
        this.itemCallBack = cb;
        this.deviceDetaiMapper = deviceDetaiMapper;
        context = mContext;
    }

    @Override
    public int getItemCount() {
        return lockUserList.size();
    }

    public void setData(List<LockUser> list) {
        lockUserList.clear();
        lockUserList.addAll(list);
        // The whole list is redrawn, because no per-item change is reported.
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        holder.updateView(lockUserList.get(position));

    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_a8_lock_user, parent, false);
        return new ViewHolder(view);
    }

    public interface OnItemClick {
        void onClick(LockUser user);
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        public final ImageView avatarIv;
        public final TextView userNameTv;
        public final UserItemView numberItem;
        public final UserItemView fingerItem;
        public final UserItemView cardItem;
        public final UserItemView faceItem;
        public final UserItemView uv_zhan;
        public final LinearLayout cardFinger;
        public final LinearLayout durationLayout;
        public final TextView tv_time_hm;
        public final TextView tv_time_ymd;
        public final TextView tv_cycle;
        public final TextView typeTag;
        public final LinearLayout ll_background;

        @SuppressLint("ClickableViewAccessibility")
        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            avatarIv = itemView.findViewById(R.id.avatar);
            userNameTv = itemView.findViewById(R.id.user_name);
            fingerItem = itemView.findViewById(R.id.finger);
            cardItem = itemView.findViewById(R.id.card);
            faceItem = itemView.findViewById(R.id.face_id);
            numberItem = itemView.findViewById(R.id.number_pwd);
            uv_zhan = itemView.findViewById(R.id.uv_zhan);

            durationLayout = itemView.findViewById(R.id.durationLayout);
            tv_time_ymd = itemView.findViewById(R.id.tv_time_ymd);
            tv_time_hm = itemView.findViewById(R.id.tv_time_hm);
            tv_cycle = itemView.findViewById(R.id.tv_cycle);
            typeTag = itemView.findViewById(R.id.type_tag);
            cardFinger = itemView.findViewById(R.id.ll_finger_card);
            ll_background = itemView.findViewById(R.id.ll_background);


            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    int position = getAdapterPosition();
                    if (itemCallBack != null && position != RecyclerView.NO_POSITION) {
                        // The position is read at click time, so it follows the list after
                        // setData; a tap while the data is changing (-1) is ignored.
                        itemCallBack.onClick(lockUserList.get(position));
                    }
                }
            });
        }

        /**
         * Math.toIntExact throws ArithmeticException when the second count does not fit in an int.
         */
        private String getTimeStrFromStamp(long stamp) {
            // 毫秒时间戳转为秒，按小端字节序输出十六进制
            int seconds = Math.toIntExact(stamp / 1000L);
            byte[] pwbuf = DataConvertUtils.intToBytesLittle(seconds);
            return DataConvertUtils.bytesToHexString(pwbuf);
        }

        /**
         * Every role uses the same avatar; only the tag text and colours differ. A role other than
         * "00" to "03" leaves the views as they were last bound.
         */
        private void setAvatarAndTag(String role) {
            if (role.equals("00")) {
                avatarIv.setImageResource(R.mipmap.avatar_30);
                typeTag.setText(R.string.tag_super);
                typeTag.setBackgroundResource(R.drawable.new_bc_btn_yello_6);
                ll_background.setBackgroundResource(R.drawable.new_bc_btn_blue_14);
            } else if (role.equals("01")) {//01管理员
                avatarIv.setImageResource(R.mipmap.avatar_30);
                typeTag.setText(R.string.tag_admin);
                typeTag.setBackgroundResource(R.drawable.new_bc_btn_blue_6);
                ll_background.setBackgroundResource(R.drawable.new_bc_btn_blue_14);
            } else if (role.equals("02")) {//02普通用户
                avatarIv.setImageResource(R.mipmap.avatar_30);
                typeTag.setText(R.string.tag_common);
                typeTag.setBackgroundResource(R.drawable.new_bc_btn_green_6);
                ll_background.setBackgroundResource(R.drawable.new_bc_btn_yello_14);

            } else if (role.equals("03")) {//03临时用户
                avatarIv.setImageResource(R.mipmap.avatar_30);
                typeTag.setText(R.string.tag_temp);
                typeTag.setBackgroundResource(R.drawable.new_bc_btn_orange_6);
                ll_background.setBackgroundResource(R.drawable.new_bc_btn_orange_14);
            }
        }

        @SuppressLint("SetTextI18n")

        private void setForTemp(LockUser user) {
            cardFinger.setVisibility(View.GONE);
            durationLayout.setVisibility(View.VISIBLE);

            try {
                String startDateStr;
                String endDateStr;
                // The date strings use the 年月日时分秒 pattern, so substring(0, 11) keeps the year,
                // month and day with their marks (4+1+2+1+2+1 characters). The intervals keep
                // their first five characters. Any parse or substring failure is caught and
                // printed, which leaves the two time views unchanged.
                startDateStr = DateUtil.timestampToTimeForService(DateUtil.dateToStamps(user.startTime), "yyyy年MM月dd日HH时mm分ss秒");
                endDateStr = DateUtil.timestampToTimeForService(DateUtil.dateToStamps(user.endTime), "yyyy年MM月dd日HH时mm分ss秒");
                tv_time_hm.setText(user.startInterval.substring(0, 5) + " - " + user.endInterval.substring(0, 5));
                tv_time_ymd.setText(startDateStr.substring(0, 11) + " - " + endDateStr.substring(0, 11));
            } catch (Exception e) {
                e.printStackTrace();
            }
            StringBuffer buf = new StringBuffer();
            tv_cycle.setText("");
            // A cycle of "00" leaves tv_cycle empty.
            if (!user.lockUserCycle.equals("00")) {

                // The hex cycle is turned into binary, its leading bit is dropped, and the rest is
                // reversed so that index 0 is the lowest bit (Sunday) and index 6 is Saturday. A
                // '0' bit adds that day. For example "81" gives 129, then "10000001", then
                // "0000001", then "1000000", so Sunday is skipped and the text reads 周一、二、三、四、五、六.
                // charAt reads indices 0 to 6, so the value needs exactly eight binary digits
                // (0x80 to 0xFF).
                String binStr = Integer.toBinaryString(Integer.parseInt(user.lockUserCycle, 16));
                String sbCycl = binStr.substring(1);

                String reversStr = TextUtils.getReverse(sbCycl, 0, sbCycl.length()).toString();

                if (reversStr.charAt(0) == '0')
                    buf.append("日、");
                if (reversStr.charAt(1) == '0')
                    buf.append("一、");
                if (reversStr.charAt(2) == '0')
                    buf.append("二、");
                if (reversStr.charAt(3) == '0')
                    buf.append("三、");
                if (reversStr.charAt(4) == '0')
                    buf.append("四、");
                if (reversStr.charAt(5) == '0')
                    buf.append("五、");
                if (reversStr.charAt(6) == '0')
                    buf.append("六、");

                if (buf.length() > 0) {
                    String realString = buf.toString();
                    // Drops the trailing 、 added after the last day.
                    realString = realString.substring(0, buf.toString().length() - 1);
                    tv_cycle.setText("周" + realString);
                }
            }
        }

        private void setKey(LockUser user) {
            fingerItem.setCount("" + user.countFingerprint);
            cardItem.setCount("" + user.countCard);
            numberItem.setCount("" + user.countPwd);
            faceItem.setCount("" + user.countFace);
        }

        @SuppressLint("SetTextI18n")

        public void updateView(LockUser user) {
            // Only hidden here, never set back to visible.
            if (!LockType.hasFaceKey(deviceDetaiMapper)) {
                faceItem.setVisibility(View.GONE);
                uv_zhan.setVisibility(View.GONE);
            }
            setAvatarAndTag(user.lockUserLevel);
            setKey(user);
            // A level-"00" user named "admin" in any letter case is shown as 门锁管理员 instead of the
            // stored name.
            if (user.lockUserLevel.equals("00") && "admin".equalsIgnoreCase(user.lockUserName)) {
                userNameTv.setText("门锁管理员");
            } else {
                userNameTv.setText(user.lockUserName);
            }
            // Only temporary users ("03") show the time window. Every other level restores the key
            // counts and hides the window, because the row view may have been bound to a temporary
            // user before.
            if (user.lockUserLevel.equals("03")) {
                setForTemp(user);
            } else {
                cardFinger.setVisibility(View.VISIBLE);
                durationLayout.setVisibility(View.GONE);
            }

        }


    }
}
