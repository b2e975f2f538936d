/*
 * Shows a lock's users as swipeable list rows and opens an editing screen for a tapped user.
 * getView fills each row from a map in mAppList: the name passed through Utils.GbkTostring, a
 * start–end period built from hex time fields, weekdays decoded from a hex cycle mask, and
 * per-type key counts from the row's kayList. Taps on the name or cycle text call
 * initIntentActivity, which passes the row's fields plus the adapter's mac and bleBindKey to
 * UpdateLockUserKaadasActivity. The delete and alter buttons go to the OnitemClick given through
 * setOnitemClick, which must be set before those buttons are tapped.
 */
package com.ds.dsll.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ds.dsll.R;
import com.ds.dsll.old.activity.UpdateLockUserKaadasActivity;
import com.ds.dsll.old.utis.DataConvertUtils;
import com.ds.dsll.old.utis.DateUtil;
import com.ds.dsll.old.utis.LogUtil;
import com.ds.dsll.old.utis.Utils;
import com.ds.dsll.old.view.DragDelItem;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class UserManageAppAdapter extends BaseAdapter {
    /**
     * Row data, kept by reference. Each map is read for deviceId, lockUserName, lockUserId,
     * startTime, endTime, lockUserCycle and kayList, and a row that lacks one of these is only
     * partly shown.
     */
    public final List<Map<String, Object>> mAppList;
    public final Context context;
    /**
     * Holder of the row bound most recently. getView reassigns it on every call, so it only ever
     * points at one row.
     */
    public ViewHolder holder = null;
    /**
     * Selects the mode. With 0 the row shows key counts instead of the time range, and the editor
     * gets the user id and name. With 2 the editor also gets the time and cycle fields. Any other
     * value shows the time range and sends only mac, bleBindKey and isAdd.
     */
    public final int type;
    public final String mac;
    public final String bleBindKey;
    /**
     * Replaced by each newly inflated menu, so it refers to the last one created.
     */
    public View menuView = null;
    /**
     * Overwritten with the kayList of each row as it is bound, so after a pass it holds the last
     * bound row's list.
     */
    public List<Map<String, Object>> dataList = new ArrayList<>();

    public UserManageAppAdapter(Context context, List<Map<String, Object>> mAppList, int type, String mac, String bleBindKey) {
        this.context = context;
        this.mAppList = mAppList;
        this.type = type;
        this.mac = mac;
        this.bleBindKey = bleBindKey;
    }
    /**
     * Builds the editor intent for a row position. deviceId is read before the try, so a missing
     * deviceId throws out of the click. A failure inside the try only drops the remaining extras,
     * and the activity still starts. isAdd is "update" for every type.
     */
    private void initIntentActivity(int position) {
        Intent intent = new Intent(context, UpdateLockUserKaadasActivity.class);
        intent.putExtra("deviceId", mAppList.get(position).get("deviceId").toString());
        try {
            if (type == 0) {
                intent.putExtra("type", 0);
                intent.putExtra("lockUserId", mAppList.get(position).get("lockUserId").toString());
                intent.putExtra("lockUserName", mAppList.get(position).get("lockUserName").toString());
                intent.putExtra("bleBindKey", bleBindKey);
                intent.putExtra("mac", mac);
            } else if (type == 2) {
                intent.putExtra("type", 2);
                intent.putExtra("lockUserId", mAppList.get(position).get("lockUserId").toString());
                intent.putExtra("lockUserName", mAppList.get(position).get("lockUserName").toString());
                intent.putExtra("startTime", mAppList.get(position).get("startTime").toString());
                intent.putExtra("endTime", mAppList.get(position).get("endTime").toString());
                intent.putExtra("lockUserCycle", mAppList.get(position).get("lockUserCycle").toString());
            }
            // Set again for every type, so modes other than 0 and 2 still carry the lock's mac and
            // bleBindKey.
            intent.putExtra("mac", mac);
            intent.putExtra("bleBindKey", bleBindKey);
            intent.putExtra("isAdd", "update");
        } catch (Exception e) {
            e.printStackTrace();
        }
        context.startActivity(intent);
    }

    @Override
    public int getCount() {
        return mAppList.size();
    }

    @Override
    public Object getItem(int position) {
        return mAppList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids are not stable across data changes.
        return position;
    }

    public class ViewHolder {
        public final TextView tv_list_pwd;
        public final TextView tv_list_card;
        public final TextView tv_list_zw;
        public final TextView tv_list_xpzw;
        public final LinearLayout rl_layout;
        public final ImageView iv_icon;
        public final TextView tv_name;
        public final TextView tv_time;
        public final LinearLayout ll_list_type;
        public final TextView tv_zq;
        public final TextView tv_del;
        public final TextView tv_dalter;
        public final LinearLayout relativeLayout;

        /**
         * Finds the row widgets in the view passed from getView and tags the view with this
         * holder, so recycled views skip the lookups. rl_layout and relativeLayout hold the same
         * view.
         */
        public ViewHolder(View view) {
            tv_list_pwd = view.findViewById(R.id.tv_list_pwd);
            tv_list_card = view.findViewById(R.id.tv_list_card);
            tv_list_zw = view.findViewById(R.id.tv_list_zw);
            tv_list_xpzw = view.findViewById(R.id.tv_list_xpzw);
            rl_layout = view.findViewById(R.id.rl_layout);
            iv_icon = view.findViewById(R.id.iv_icon);
            tv_name = view.findViewById(R.id.tv_name);
            tv_time = view.findViewById(R.id.tv_time);
            tv_zq = view.findViewById(R.id.tv_zq);
            tv_dalter = view.findViewById(R.id.tv_dalter);
            tv_del = view.findViewById(R.id.tv_del);
            relativeLayout = view.findViewById(R.id.rl_layout);
            ll_list_type = view.findViewById(R.id.ll_list_type);
            // The content layout gets a minimum width equal to the display width, read from the
            // window manager each time a holder is created.
            WindowManager wm = (WindowManager) context.getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
            int width = wm.getDefaultDisplay().getWidth();
            relativeLayout.setMinimumWidth(width);
            view.setTag(this);
        }
    }

    /**
     * 获取item样式 View
     */
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        View view;
        // A new row is built only when nothing can be recycled. The ViewHolder constructor tags
        // it, and the else branch reads that tag back.
        if (convertView == null) {
            View contentView = View.inflate(parent.getContext(), R.layout.swipecontent, null);
            menuView = View.inflate(parent.getContext(), R.layout.swipemenu, null);

            //滑动View
            view = new DragDelItem(contentView, menuView);

            holder = new ViewHolder(view);
        } else {
            view = convertView;
            holder = (ViewHolder) view.getTag();
        }
        // 显示的内容
        holder.tv_name.setText("");
        // Every field and listener is reset first. A recycled row whose binding fails below then
        // shows blanks and keeps no click handlers from the row it showed last.
        holder.tv_time.setText("");
        holder.tv_zq.setVisibility(View.GONE);
        holder.tv_list_pwd.setText("");
        holder.tv_list_card.setText("");
        holder.tv_list_zw.setText("");
        holder.tv_list_xpzw.setText("");
        holder.tv_zq.setOnClickListener(null);
        holder.tv_name.setOnClickListener(null);
        holder.tv_del.setOnClickListener(null);
        holder.tv_dalter.setOnClickListener(null);
        try {
            // Everything below runs in one try. A missing key or bad value stops binding part way,
            // so the rest of this row stays as cleared above.
            String lockUserName = Utils.GbkTostring(mAppList.get(position).get("lockUserName").toString());
            LogUtil.e("cqcqtypelockUserName:" + lockUserName);
            byte[] bytes_startTime = DataConvertUtils.hexStringToBytes(mAppList.get(position).get("startTime").toString());
            byte[] bytes_endTime = DataConvertUtils.hexStringToBytes(mAppList.get(position).get("endTime").toString());
            // 锁内时间以 2007-01-01 为起点，换算为 Unix 时间戳
            int startTime = DataConvertUtils.bytesToIntLittle(bytes_startTime, 0) + 1167580800;
            int endTime = DataConvertUtils.bytesToIntLittle(bytes_endTime, 0) + 1167580800;
            String stringStartTime = DateUtil.timestampToTimeForService(startTime);
            String stringEndTime = DateUtil.timestampToTimeForService(endTime);
            // "00" means no repeat and hides the cycle text. Any other value is parsed as hex and
            // turned into binary; the leading 1 is dropped and the rest reversed, so index 0 is
            // the lowest bit. A day is listed when its character is '0' (0x30), that is, when its
            // bit is clear. Example: "FE" is 254, binary 11111110, trimmed to 1111110, reversed to
            // 0111111, so only Sunday (周日) is listed.
            if (!mAppList.get(position).get("lockUserCycle").toString().equals("00")) {
                int cycle = Integer.parseInt(mAppList.get(position).get("lockUserCycle").toString(), 16);
                String binary = Integer.toBinaryString(cycle);
                String str_byte = TextUtils.getReverse(binary.substring(1), 0, binary.substring(1).length()).toString();
                StringBuffer weekdays = new StringBuffer();
                LogUtil.e("cqcqtypelockUserCycle:" + mAppList.get(position).get("lockUserCycle").toString()
                );
                LogUtil.e("cqcqtypeten:" + cycle);
                LogUtil.e("cqcqtypetwo:" + binary);
                LogUtil.e("cqcqtypestr_byte:" + str_byte);

                // The seven checks need at least eight binary digits, which means a value of 128
                // or more. A smaller value such as "0F" leaves fewer characters, so charAt throws
                // and the catch ends binding with the name, time and counts still blank.
                if (str_byte.charAt(0) == 0x30) {
                    weekdays = weekdays.append("周日 ");
                }
                if (str_byte.charAt(1) == 0x30) {
                    weekdays = weekdays.append("周一 ");
                }
                if (str_byte.charAt(2) == 0x30) {
                    weekdays = weekdays.append("周二 ");
                }
                if (str_byte.charAt(3) == 0x30) {
                    weekdays = weekdays.append("周三 ");
                }
                if (str_byte.charAt(4) == 0x30) {
                    weekdays = weekdays.append("周四 ");
                }
                if (str_byte.charAt(5) == 0x30) {
                    weekdays = weekdays.append("周五 ");
                }
                if (str_byte.charAt(6) == 0x30) {
                    weekdays = weekdays.append("周六 ");
                }
                holder.tv_zq.setText("周期:" + weekdays);
                holder.tv_zq.setVisibility(View.VISIBLE);
            } else {
                holder.tv_zq.setVisibility(View.GONE);
            }
            LogUtil.e("cqcqtype:" + type);
            // Type 0 rows show the key-count strip and hide the period; other types show the
            // period and hide the strip.
            if (type != 0) {
                holder.tv_time.setText("时段:" + stringStartTime + "    -    " + stringEndTime);
                holder.ll_list_type.setVisibility(View.GONE);
            } else {
                holder.ll_list_type.setVisibility(View.VISIBLE);
                holder.tv_time.setVisibility(View.GONE);
            }
            holder.tv_name.setText(lockUserName);

            holder.iv_icon.setVisibility(View.GONE);
            // kayList holds the row's keys. A row without it throws on size() below, so that row
            // loses its counts and click handlers.
            dataList = (List<Map<String, Object>>) mAppList.get(position).get("kayList");
            int num_one = 0, num_two = 0, num_three = 0, num_xpzw = 0;
            // Keys are tallied by keyType. "01" counts as password and "03" as card. "02" counts
            // as fingerprint when passwordType is "0" and as duress fingerprint when it is "1".
            // Other values are skipped.
            for (int i = 0; i < dataList.size(); i++) {
                if (dataList.get(i).get("keyType").toString().equals("01")) {
                    num_one++;
                } else if (dataList.get(i).get("keyType").toString().equals("02") &&
                        dataList.get(i).get("passwordType").toString().equals("0")) {
                    num_two++;
                } else if (dataList.get(i).get("keyType").toString().equals("02") &&
                        dataList.get(i).get("passwordType").toString().equals("1")) {
                    num_xpzw++;
                } else if (dataList.get(i).get("keyType").toString().equals("03")) {
                    num_three++;
                }
            }
            holder.tv_list_pwd.setText("密码" + num_one);
            holder.tv_list_card.setText("感应卡" + num_three);
            holder.tv_list_zw.setText("指纹" + num_two);
            holder.tv_list_xpzw.setText("胁迫指纹" + num_xpzw);

            // Listeners are attached last, so only rows that bound fully respond to taps. Name and
            // cycle open the editor; delete and alter go to onitemClick, which is not
            // null-checked.
            holder.tv_zq.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    initIntentActivity(position);
                }
            });
            holder.tv_name.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    initIntentActivity(position);
                }
            });
            holder.tv_del.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onitemClick.itemdelclick(v, position);
                }
            });
            holder.tv_dalter.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onitemClick.itemdalterclick(v, position);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
        return view;
    }

    /**
     * Receiver for the delete and alter buttons of every row, assigned through setOnitemClick.
     */
    public OnitemClick onitemClick;

    public void setOnitemClick(OnitemClick onitemClick) {
        this.onitemClick = onitemClick;
    }

    /**
     * Implemented by the hosting screen. Both callbacks get the tapped view and the row's position
     * in mAppList.
     */
    public interface OnitemClick {
        void itemdelclick(View view, int position);

        void itemdalterclick(View view, int position);
    }
}
