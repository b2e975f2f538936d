/*
 * A settings list of door push rules, one row per rule map, each showing the rule name, its
 * content text and an on/off switch. The host fills rows with setData and flips the global switch
 * mode with setSwitch, and both calls rebind every row. In enabled mode a row's switch follows its
 * userSmsStatus value, and a tap is reported through myItemClick. In disabled mode every switch is
 * drawn off, and any toggle is undone and reported through mySwitchChanged.
 */
package com.ds.dsll.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.Switch;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.ds.dsll.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class NewDoorPushRulesAdapter extends RecyclerView.Adapter<NewDoorPushRulesAdapter.ViewHolder>{
    /**
     * Owned by the adapter and only refilled through setData, so later changes to the caller's
     * list do not reach it.
     */
    public List<Map<String, Object>> ruleList = new ArrayList<>();
    public Context context;
    public NewDoorPushRulesAdapter.OnMyItemClickListener listener;
    /**
     * Global switch mode for all rows; true lets switches follow userSmsStatus, false forces them
     * off and rejects toggles.
     */
    public boolean type=true;

    public NewDoorPushRulesAdapter(Context context, NewDoorPushRulesAdapter.OnMyItemClickListener listener) {
        this.context = context;
        this.listener = listener;
    }




    @NonNull
    @Override
    public NewDoorPushRulesAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_new_door_push_rules_layout, parent, false);
        ViewHolder viewHolder = new ViewHolder(view);
        return viewHolder;
    }

    @Override
    public int getItemCount() {
        return ruleList.size();
    }


    /**
     * Copies the given rows rather than keeping the caller's list, then redraws everything; an
     * empty list clears the screen.
     */
    public void setData(List<Map<String, Object>> list) {
        ruleList.clear();
        ruleList.addAll(list);
        notifyDataSetChanged();
    }

    public void setOnMyItemClickListener(NewDoorPushRulesAdapter.OnMyItemClickListener listener) {
        this.listener = listener;
    }

    /**
     * Changing the mode redraws every row, because each row reads type while binding.
     */
    public void setSwitch(boolean type){
        this.type=type;
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(@NonNull NewDoorPushRulesAdapter.ViewHolder holder, @SuppressLint("RecyclerView") int position) {
        //规则类型
        String configName = ruleList.get(position).get("configName")==null?"":ruleList.get(position).get("configName").toString();
        // Keeps the unaltered name, which hideT shows for names of five characters or fewer.
        String tc=ruleList.get(position).get("configName")==null?"":ruleList.get(position).get("configName").toString();
        // This one rule name gets a space after its fourth character, which changes its length
        // from 8 to 9 before hideT splits it.
        if (configName.equals("布防模式开锁告警")){
            configName="布防模式 开锁告警";
        }
        hideT(holder,configName,tc);        //规则内容
        holder.tv_msg.setText(ruleList.get(position).get("configContent")==null?"":ruleList.get(position).get("configContent").toString());
        //开关状态
        String status=ruleList.get(position).get("userSmsStatus")==null?"":ruleList.get(position).get("userSmsStatus").toString();
        // Detaching the old listener first stops the setChecked calls below, made on a recycled
        // row, from firing the previous row's callback.
        holder.switch_tssz_ddlgj.setOnCheckedChangeListener(null);
        if (type){
            // Only the string "1" turns the switch on; a missing status becomes "" and shows off.
            if (status.equals("1")){
                holder.switch_tssz_ddlgj.setChecked(true);
            }else {
                holder.switch_tssz_ddlgj.setChecked(false);
            }
        }else {
            holder.switch_tssz_ddlgj.setChecked(false);
        }
        //点击监听
        holder.switch_tssz_ddlgj.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                // In enabled mode the first toggle only installs a click handler, which then
                // reports the row position and the switch's current checked state on each later
                // click.
                if (type){
                    holder.switch_tssz_ddlgj.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            listener.myItemClick(position,holder.switch_tssz_ddlgj.isChecked());
                        }
                    });
                }else{
                    // Flipping the switch back triggers this listener again with the opposite
                    // value, so the disabled path runs twice per user toggle and calls
                    // mySwitchChanged both times.
                    holder.switch_tssz_ddlgj.setChecked(!isChecked);
                    listener.mySwitchChanged();
                }
            }
        });
    }
    //类型名称超过5个字时换行显示
    private void hideT(ViewHolder holder, String configName, String tc){
        if (configName.length() > 5) {
            configName = configName.substring(0, 5) + "\n" + configName.substring(5);
            holder.tv_item2.setText(configName);
        } else {
            holder.tv_item2.setText(tc);
        }
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        public Switch switch_tssz_ddlgj;
        public TextView tv_item2,tv_msg;
        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            switch_tssz_ddlgj=itemView.findViewById(R.id.switch_tssz_ddlgj);
            tv_item2=itemView.findViewById(R.id.tv_item2);
            tv_msg=itemView.findViewById(R.id.tv_msg);
        }
    }

    /**
     * myItemClick carries the row index and the switch state; mySwitchChanged tells the host that
     * a toggle was rejected in disabled mode.
     */
    public interface OnMyItemClickListener {
        void myItemClick(int position, boolean isOpen);
        void mySwitchChanged();
    }



}
