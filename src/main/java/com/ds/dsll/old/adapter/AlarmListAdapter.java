/*
 * Shows a list of alarm records as timeline items. Each row gets a severity badge chosen from the
 * alarm type, its creation date and time in two separate fields, a status or key-type text, and
 * the lock user when there is one. The adapter keeps the caller's list by reference, so the item
 * count and the first/last timeline checks follow that list's current size. After the caller
 * changes the list, a RecyclerView notify call is needed for the screen to match.
 */
package com.ds.dsll.old.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.ds.dsll.R;
import com.ds.dsll.old.bean.AlarmBean;

import java.util.List;

public class AlarmListAdapter extends RecyclerView.Adapter<AlarmListAdapter.VHolder> {


    public final Context context;

    /**
     * Stored as passed in, not copied: the list the caller keeps is the one this adapter reads.
     */
    final public List<AlarmBean.DataBean.RowsBean> alarmList;

    public AlarmListAdapter(Context context, final List<AlarmBean.DataBean.RowsBean> alarmList) {
        this.context = context;
        this.alarmList= alarmList;
    }

    @Override
    public int getItemCount() {
        return alarmList.size();
    }

    @Override
    public void onBindViewHolder(@NonNull VHolder holder, final int position) {
        AlarmBean.DataBean.RowsBean rowsBean = alarmList.get(position);
        String Time = rowsBean.getCreateTime();
        String lockStatus = rowsBean.getLockStatus();
        String keyType = rowsBean.getKeyType();
        int AlarmType = rowsBean.getAlarmType();
        // A null user becomes an empty string, so the equality check further down can hide the
        // user field without a null check.
        String lockUser = rowsBean.getLockUser()==null?"":rowsBean.getLockUser();
        // Types 1, 2 and 3 each get their own label and background, rising in severity. Type 0
        // hides the badge but keeps its space. Any other value leaves the badge as the recycled
        // holder last had it.
        if(AlarmType==1){
            holder.tv_degree_emergency.setVisibility(View.VISIBLE);
            holder.tv_degree_emergency.setText("注意");
            holder.tv_degree_emergency.setBackgroundResource(R.drawable.btn_bg_f2ab14_3dp_selector);
        }else  if(AlarmType==2){
            holder.tv_degree_emergency.setVisibility(View.VISIBLE);
            holder.tv_degree_emergency.setText("告警");
            holder.tv_degree_emergency.setBackgroundResource(R.drawable.btn_bg_f8550e_3dp_selector);
        }else  if(AlarmType==3){
            holder.tv_degree_emergency.setVisibility(View.VISIBLE);
            holder.tv_degree_emergency.setText("严重");
            holder.tv_degree_emergency.setBackgroundResource(R.drawable.btn_bg_d11616_3dp_selector);
        }else if(AlarmType==0){
            holder.tv_degree_emergency.setVisibility(View.INVISIBLE);
        }

        // createTime must contain a space between date and time. A value shaped like "yyyy-MM-dd
        // HH:mm:ss" puts the date part in split[0] and the time part in split[1]. Without a space
        // there is no split[1] and this line throws.
        String[] split=Time.split(" ");
        holder.tv_time_ymd.setText(split[0]);
        holder.tv_time_hourmin.setText(split[1]);


        // Door-open records show a type text only when keyType is "255". Any other key type
        // clears the text the recycled row had.
        if(lockStatus.equals("开门记录")){
            if(keyType.equals("255")){
                holder.tv_ble_type.setText("布防时开锁");

            }else {
                holder.tv_ble_type.setText("");
            }
        }else {
            // Rows that are not door-open records show their status text itself as the type text.
            holder.tv_ble_type.setText(lockStatus);

        }

        // INVISIBLE rather than GONE keeps the user field's space, so the row layout stays aligned
        // whether or not a user is shown.
        if(lockUser.equals("")){
            holder.tv_ble_user.setVisibility(View.INVISIBLE);
        }else {
            holder.tv_ble_user.setVisibility(View.VISIBLE);
            holder.tv_ble_user.setText(lockUser);
        }

        // Only the first item hides the upper timeline segment
        if(position == 0){
            holder.tv_top.setVisibility(View.INVISIBLE);
        }else {
            holder.tv_top.setVisibility(View.VISIBLE);
        }

        // Only the last item hides the lower timeline segment
        if(alarmList.size()-1==position){
            // With a single item, position 0 is both first and last, so both timeline segments are
            // hidden.
            holder.tv_bottom.setVisibility(View.INVISIBLE);
        }else {
            holder.tv_bottom.setVisibility(View.VISIBLE);
        }



    }

    @NonNull
    @Override
    public VHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_alarm_jilu_layout, null);
        return new VHolder(view);
    }


    /**
     * Looks up the seven text views once per inflated item, so each bind only sets values and does
     * not search the view tree.
     */
    public class VHolder extends RecyclerView.ViewHolder {
        public TextView tv_degree_emergency, tv_ble_type, tv_ble_user, tv_time_ymd,tv_time_hourmin,tv_bottom,tv_top;


        public VHolder(@NonNull View itemView) {
            super(itemView);
            tv_degree_emergency = itemView.findViewById(R.id.tv_degree_emergency);
            tv_ble_type = itemView.findViewById(R.id.tv_ble_type);
            tv_ble_user = itemView.findViewById(R.id.tv_ble_user);
            tv_time_ymd= itemView.findViewById(R.id.tv_time_ymd);
            tv_time_hourmin = itemView.findViewById(R.id.tv_time_hourmin);
            tv_bottom = itemView.findViewById(R.id.tv_bottom);
            tv_top = itemView.findViewById(R.id.tv_top);
        }
    }

}
