/*
 * Renders lock users, one map per row, with the user's name, either a key-count strip or a
 * validity period, and an optional weekday cycle. Tapping a row opens UpdateLockUserKaadasActivity
 * for that user. The type given at construction picks the layout branch in onBindViewHolder and
 * decides which map fields initIntentActivity copies into the intent. mac and bleBindKey are
 * passed through unchanged to that activity. Each bind decodes the hex start and end times and the
 * hex cycle, counts the user's keys by kind, then attaches the click handler.
 */
package com.ds.dsll.old.adapter;

import android.content.Context;
import android.content.Intent;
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
import com.ds.dsll.old.activity.UpdateLockUserKaadasActivity;
import com.ds.dsll.old.utis.DataConvertUtils;
import com.ds.dsll.old.utis.DateUtil;
import com.ds.dsll.old.utis.LogUtil;
import com.ds.dsll.old.utis.Utils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class UserManageApp2Adapter extends RecyclerView.Adapter<UserManageApp2Adapter.ViewHolder> {
    public final int type;
    /**
     * Overwritten on every bind with the current row's key list, so it holds only the list of the
     * row bound last.
     */
    public List<Map<String, Object>> dataList=new ArrayList<>();
    /**
     * Held by reference; the caller must notify the adapter after changing it.
     */
    public final List<Map<String, Object>> mAppList;
    public OnCityClickListener onCityClickListener;
    public final Context context;
    public final String mac,bleBindKey;


    public UserManageApp2Adapter(Context context, List<Map<String, Object>> list, int type, String mac, String bleBindKey) {
        this.context = context;
        this.type = type;
        this.mAppList = list;
        this.mac = mac;
        this.bleBindKey = bleBindKey;
    }

    @Override
    public int getItemCount() {
        return mAppList.size();
    }

    public void setOnCityClickListener(OnCityClickListener onCityClickListener) {
        this.onCityClickListener = onCityClickListener;
    }


    /**
     * deviceId is read before the try, so a missing deviceId throws out of the click handler. A
     * failure inside the try is only logged, and the activity still starts with the extras put so
     * far. Type 0 sends the user id, name and map id; type 2 adds startTime, endTime and
     * lockUserCycle as stored, still hex. Any other type sends only deviceId, mac, bleBindKey and
     * isAdd.
     */
    private void initIntentActivity(int adapterPosition){
        Intent intent = new Intent(context, UpdateLockUserKaadasActivity.class);
        intent.putExtra("deviceId", mAppList.get(adapterPosition ).get("deviceId").toString());
        try {
            if (type == 0) {
                intent.putExtra("type",0);
                intent.putExtra("lockUserId", mAppList.get(adapterPosition).get("lockUserId").toString());
                intent.putExtra("lockUserName", mAppList.get(adapterPosition).get("lockUserName").toString());
                intent.putExtra("id", mAppList.get(adapterPosition).get("id").toString());
                intent.putExtra("bleBindKey", bleBindKey);
                intent.putExtra("mac", mac);
            } else if (type == 2) {
                intent.putExtra("type",2);
                intent.putExtra("lockUserId", mAppList.get(adapterPosition).get("lockUserId").toString());
                intent.putExtra("lockUserName", mAppList.get(adapterPosition).get("lockUserName").toString());
                intent.putExtra("startTime", mAppList.get(adapterPosition).get("startTime").toString());
                intent.putExtra("endTime", mAppList.get(adapterPosition).get("endTime").toString());
                intent.putExtra("lockUserCycle", mAppList.get(adapterPosition).get("lockUserCycle").toString());
                intent.putExtra("id", mAppList.get(adapterPosition).get("id").toString());
            }
            intent.putExtra("mac", mac);
            intent.putExtra("bleBindKey", bleBindKey);
            intent.putExtra("isAdd","update");

        }catch (Exception e){
            e.printStackTrace();
        }


        context.startActivity(intent);
    }



    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        // A recycled row is cleared first, so a bind that stops part way shows none of the
        // previous user's name, counts or click handler.
        holder.tv_name.setText("");
        holder.tv_time.setText("");
        holder.tv_zq.setVisibility(View.GONE);
        holder.tv_list_pwd.setText("");
        holder.tv_list_card.setText("");
        holder.tv_list_zw.setText("");
        holder.tv_list_xpzw.setText("");
        holder.itemView.setOnClickListener(null);
        try {


            // The name is passed through Utils.GbkTostring before display; a missing lockUserName
            // throws here, leaving the row as cleared above.
            String lockUserName = Utils.GbkTostring(mAppList.get(position).get("lockUserName").toString());
            LogUtil.e("cqcqtypelockUserName:" + lockUserName);

            // Each hex string is turned into bytes and read as an int from offset 0 by
            // DataConvertUtils.bytesToIntLittle, then the fixed offset 1167580800 is added before
            // DateUtil formats it. Both times are decoded for every type, so a missing startTime
            // or endTime stops the bind even for type 0, which never shows them.
            byte[] starttime_arr_byte = DataConvertUtils.hexStringToBytes(mAppList.get(position).get("startTime").toString());
            byte[] endtime_arr_byte = DataConvertUtils.hexStringToBytes(mAppList.get(position).get("endTime").toString());
            int stattimes = DataConvertUtils.bytesToIntLittle(starttime_arr_byte, 0) + 1167580800;
            int endtimes = DataConvertUtils.bytesToIntLittle(endtime_arr_byte, 0) + 1167580800;

            String starttime = DateUtil.timestampToTimeForService(stattimes);
            String endtime = DateUtil.timestampToTimeForService(endtimes);
            // "00" hides the cycle line. Any other value is parsed as hex, written in binary,
            // stripped of its leading 1 and reversed, so index 0 holds the lowest bit.
            if (!mAppList.get(position).get("lockUserCycle").toString().equals("00")) {
                int ten = Integer.parseInt(mAppList.get(position).get("lockUserCycle").toString(), 16);
                String two = Integer.toBinaryString(ten);
                String str_two = TextUtils.getReverse(two.substring(1), 0, two.substring(1).length()).toString();
                StringBuffer stringBuffer = new StringBuffer();
                LogUtil.e("cqcqtypelockUserCycle:" + mAppList.get(position).get("lockUserCycle").toString());
                LogUtil.e("cqcqtypeten:" + ten);
                LogUtil.e("cqcqtypetwo:" + two);
                LogUtil.e("cqcqtypestr_byte:" + str_two);
                // A '0' at index i adds that day, from 周日 at 0 to 周六 at 6. Example: "81" is 129,
                // binary 10000001, then 0000001 without the leading bit, reversed 1000000, so
                // every day except 周日 is listed; "FF" lists none. A value below 0x80 leaves fewer
                // than seven digits, and charAt throws into the catch.
                if (str_two.charAt(0) == '0') {
                    stringBuffer.append("周日 ");
                }
                if (str_two.charAt(1) == '0') {
                    stringBuffer.append("周一 ");
                }
                if (str_two.charAt(2) == '0') {
                    stringBuffer.append("周二 ");
                }
                if (str_two.charAt(3) == '0') {
                    stringBuffer.append("周三 ");
                }
                if (str_two.charAt(4) == '0') {
                    stringBuffer.append("周四 ");
                }
                if (str_two.charAt(5) == '0') {
                    stringBuffer.append("周五 ");
                }
                if (str_two.charAt(6) == '0') {
                    stringBuffer.append("周六 ");
                }
                holder.tv_zq.setText("周期:" + stringBuffer);
                holder.tv_zq.setVisibility(View.VISIBLE);
            } else {
                holder.tv_zq.setVisibility(View.GONE);
            }
            LogUtil.e("cqcqtype:" + type);
            // type 0 shows the key-count strip and hides the period; any other type shows the
            // decoded start and end and hides the strip.
            if (type == 0) {
                holder.ll_list_type.setVisibility(View.VISIBLE);
                holder.tv_time.setVisibility(View.GONE);
            } else {
                holder.tv_time.setText("时段:" + starttime + "    -    " + endtime);
                holder.ll_list_type.setVisibility(View.GONE);
            }
            holder.tv_name.setText(lockUserName);
            holder.iv_icon.setVisibility(View.GONE);

            // The user's keys sit under "kayList" as a list of maps; a missing list makes size()
            // throw into the catch.
            dataList = (List<Map<String, Object>>) mAppList.get(position).get("kayList");

            int card = 0;
            int pwd = 0;
            int zw = 0;
            int xzw = 0;
            // Each key lands in at most one bucket: "01" counts as password, "02" with
            // passwordType "0" or "1" as fingerprint or coerced fingerprint, and "03" as card.
            // Other keyTypes such as "04", and "02" keys with any other passwordType, are not
            // counted. passwordType is read only for "02" keys.
            for (int i = 0; i < dataList.size(); i++) {
                if (dataList.get(i).get("keyType").toString().equals("01")) {
                    pwd = pwd +1;
                }else if (dataList.get(i).get("keyType").toString().equals("02")&&dataList.get(i).get("passwordType").toString().equals("0")){
                    zw=zw+1;
                }
                else if(dataList.get(i).get("keyType").toString().equals("02")&&dataList.get(i).get("passwordType").toString().equals("1")){
                    xzw=xzw+1;
                }
                else if (dataList.get(i).get("keyType").toString().equals("03")) {
                    card = card + 1;
                }
            }

            // Example: keys 01, 01, 02/0 and 03 give 密码2, 感应卡1, 指纹1 and 胁迫指纹0.
            holder.tv_list_pwd.setText("密码" + pwd);
            holder.tv_list_card.setText("感应卡" + card);
            holder.tv_list_zw.setText("指纹" + zw);
            holder.tv_list_xpzw.setText("胁迫指纹" + xzw);

            holder.itemView.setOnClickListener(v -> {
                initIntentActivity(position);
            });

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // The same layout serves every type; the visibility calls in onBindViewHolder choose what
        // shows.
        View inflate = LayoutInflater.from(parent.getContext()).inflate(R.layout.swipecontent, parent, false);


        return new ViewHolder(inflate);
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        public LinearLayout rl_layout, ll_list_type, relativeLayout;
        public ImageView iv_icon;
        public TextView tv_name, tv_time, tv_zq, tv_list_pwd, tv_list_card, tv_list_zw, tv_list_xpzw;


        public ViewHolder(@NonNull View itemView) {
            super(itemView);

            tv_list_pwd = itemView.findViewById(R.id.tv_list_pwd);
            tv_list_card = itemView.findViewById(R.id.tv_list_card);
            tv_list_zw = itemView.findViewById(R.id.tv_list_zw);
            tv_list_xpzw = itemView.findViewById(R.id.tv_list_xpzw);
            rl_layout = itemView.findViewById(R.id.rl_layout);
            iv_icon = itemView.findViewById(R.id.iv_icon);
            tv_name = itemView.findViewById(R.id.tv_name);
            tv_time = itemView.findViewById(R.id.tv_time);
            tv_zq = itemView.findViewById(R.id.tv_zq);
            // Looked up with the same id as rl_layout, so both fields refer to one view.
            relativeLayout=itemView.findViewById(R.id.rl_layout);
            ll_list_type = itemView.findViewById(R.id.ll_list_type);

        }
    }

    public interface OnCityClickListener {
        void onCityClick(View view, int position);
    }
}
