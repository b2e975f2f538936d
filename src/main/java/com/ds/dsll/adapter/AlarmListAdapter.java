/*
 * Binds alarm records to a vertical timeline. Each row shows a severity badge chosen by alarm
 * type, the date and time taken from the creation time, a status text and the lock user when there
 * is one. The connector line above the first row and the one below the last row are hidden, so the
 * timeline starts and ends cleanly.
 */
package com.ds.dsll.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.ds.dsll.R;
import com.ds.dsll.bean.AlarmBean;

import java.util.List;

/**
 * 报警记录列表适配器
 */
public class AlarmListAdapter extends RecyclerView.Adapter<AlarmListAdapter.VHolder> {

    public final Context context;
    /**
     * Held by reference, so the caller must notify the adapter after changing the list.
     */
    public final List<AlarmBean.DataBean.RowsBean> alarmList;

    public AlarmListAdapter(Context context, List<AlarmBean.DataBean.RowsBean> alarmList) {
        this.context = context;
        this.alarmList = alarmList;
    }

    @Override
    public int getItemCount() {
        return alarmList.size();
    }

    @Override
    public void onBindViewHolder(@NonNull VHolder holder, int position) {
        AlarmBean.DataBean.RowsBean accessRecords = alarmList.get(position);

        String time = accessRecords.getCreateTime();
        String ble_type = accessRecords.getLockStatus();
        // Type 1 shows "注意", 2 "告警" and 3 "严重", each on its own background, and 0 hides the badge;
        // any other value leaves the badge untouched.
        int u_id = accessRecords.getAlarmType();
        final String ble_keyType = accessRecords.getKeyType();
        // A null user becomes "", which later hides the user label.
        final String ble_user = accessRecords.getLockUser() == null ? "" : accessRecords.getLockUser();

        //报警记录
        if (u_id == 1) {
            holder.tv_degree_emergency.setVisibility(View.VISIBLE);
            holder.tv_degree_emergency.setText("注意");
            holder.tv_degree_emergency.setBackgroundResource(R.drawable.btn_bg_f2ab14_3dp_selector);
        } else if (u_id == 2) {
            holder.tv_degree_emergency.setVisibility(View.VISIBLE);
            holder.tv_degree_emergency.setText("告警");
            holder.tv_degree_emergency.setBackgroundResource(R.drawable.btn_bg_f8550e_3dp_selector);
        } else if (u_id == 3) {
            holder.tv_degree_emergency.setVisibility(View.VISIBLE);
            holder.tv_degree_emergency.setText("严重");
            holder.tv_degree_emergency.setBackgroundResource(R.drawable.btn_bg_d11616_3dp_selector);
        } else if (u_id == 0) {
            holder.tv_degree_emergency.setVisibility(View.INVISIBLE);
        }

        // createTime must contain a space: the part before it goes to the date label and the part
        // after it to the time label. A value without a space has no split[1] and throws.
        String[] split = time.split(" ");
        holder.tv_time_ymd.setText(split[0]);//年月日
        holder.tv_time_hourmin.setText(split[1]);//时分秒

        // For an open-door record, key type "255" shows "布防时开锁" and any other key type shows an
        // empty text. Every other status is shown as given, and the status must not be null.
        if (ble_type.equals("开门记录")) {
            if (ble_keyType.equals("255")) {
                holder.tv_ble_type.setText("布防时开锁");
            } else {
                holder.tv_ble_type.setText("");
            }
        } else {
            holder.tv_ble_type.setText(ble_type);
        }
        if (ble_user.equals("")) {
            holder.tv_ble_user.setVisibility(View.INVISIBLE);
        } else {
            holder.tv_ble_user.setVisibility(View.VISIBLE);
            holder.tv_ble_user.setText(ble_user);
        }

        //当顶部第一条数据时上面竖线隐藏
        if (position == 0) {
            holder.tv_top.setVisibility(View.INVISIBLE);
        } else {
            holder.tv_top.setVisibility(View.VISIBLE);
        }

        //当列表最后一条数据时下面竖线隐藏
        if (alarmList.size() - 1 == position) {
            holder.tv_bottom.setVisibility(View.INVISIBLE);
        } else {
            holder.tv_bottom.setVisibility(View.VISIBLE);
        }

    }

    @NonNull
    @Override
    public VHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflating without a parent means the item root's layout_ attributes are not applied.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_alarm_jilu_layout, null);
        return new VHolder(view);
    }

    public class VHolder extends RecyclerView.ViewHolder {
        public TextView tv_degree_emergency;
        public TextView tv_ble_type;
        public TextView tv_ble_user;
        public TextView tv_time_ymd;
        public TextView tv_time_hourmin;
        public TextView tv_top;
        public TextView tv_bottom;

        public VHolder(@NonNull View itemView) {
            super(itemView);

            tv_degree_emergency = itemView.findViewById(R.id.tv_degree_emergency);

            tv_ble_type = itemView.findViewById(R.id.tv_ble_type);
            tv_ble_user = itemView.findViewById(R.id.tv_ble_user);

            tv_time_ymd = itemView.findViewById(R.id.tv_time_ymd);
            tv_time_hourmin = itemView.findViewById(R.id.tv_time_hourmin);
            tv_bottom = itemView.findViewById(R.id.tv_bottom);
            tv_top = itemView.findViewById(R.id.tv_top);
        }
    }

}
