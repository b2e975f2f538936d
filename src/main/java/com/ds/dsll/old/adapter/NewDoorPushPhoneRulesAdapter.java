/*
 * Lists door push rules from maps. Each row shows a configName label, a configContent message and
 * a switch for the user's phone status. The type field, set through setSwitch, works as a master
 * switch. While it is true, each row switch mirrors userPhoneStatus and a checked change attaches
 * a click listener that reports the position and the switch state through myItemClick. While it is
 * false, every row switch shows off, and any change is flipped back and reported through
 * mySwitchChanged.
 */
package com.ds.dsll.old.adapter;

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

public class NewDoorPushPhoneRulesAdapter extends RecyclerView.Adapter<NewDoorPushPhoneRulesAdapter.ViewHolder> {
    public final Context context;
    public OnMyItemClickListener listener;
    public final List<Map<String, Object>> ruleList = new ArrayList<>();
    /**
     * Starts true; setSwitch changes it and rebinds every row so the switches take up the new
     * mode.
     */
    public boolean type = true;

    public NewDoorPushPhoneRulesAdapter(Context context, OnMyItemClickListener listener) {
        this.context = context;
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return ruleList.size();
    }

    @SuppressLint("NotifyDataSetChanged")
    public void setData(List<Map<String, Object>> list) {
        ruleList.clear();
        ruleList.addAll(list);
        notifyDataSetChanged();
    }

    public void setOnMyItemClickListener(OnMyItemClickListener listener) {
        this.listener = listener;
    }

    @SuppressLint("NotifyDataSetChanged")
    public void setSwitch(boolean check){
        type = check;
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, @SuppressLint("RecyclerView") int position) {
        // A missing or null entry becomes an empty string, so a rule with no userPhoneStatus shows
        // its switch off even when type is true.
        String name = ruleList.get(position).get("configName") == null ? "" : ruleList.get(position).get("configName").toString();
        String configContent = ruleList.get(position).get("configContent") == null ? "" : ruleList.get(position).get("configContent").toString();
        String userPhoneStatus = ruleList.get(position).get("userPhoneStatus") == null ? "" : ruleList.get(position).get("userPhoneStatus").toString();
        // One fixed name gets a space before the line-splitting step below.
        if (name.equals("布防模式开锁告警")){
            name = "布防模式 开锁告警";
        }
        // Names longer than five characters break after the fifth: a seven-character name becomes
        // five characters, a line break, then two.
        if(name.length() > 5){
            name = name.substring(0, 5) + "\n" + name.substring(5);
        }
        holder.tv_item2.setText(name);
        holder.tv_msg.setText(configContent);
        // The old listener is cleared first, so the setChecked calls below do not fire a handler
        // left over from the row this holder showed before.
        holder.switch_tssz_ddlgj.setOnCheckedChangeListener(null);
        if (type){
            holder.switch_tssz_ddlgj.setChecked(userPhoneStatus.equals("1"));
        }else {
            holder.switch_tssz_ddlgj.setChecked(false);
        }
        holder.switch_tssz_ddlgj.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (!type){
                    // While type is false, the change is undone at once so the switch keeps
                    // showing off, and the listener hears mySwitchChanged instead.
                    holder.switch_tssz_ddlgj.setChecked(!isChecked);
                    listener.mySwitchChanged();
                }else {
                    // While type is true, a checked change only attaches this click listener,
                    // which reads the switch state at click time and reports it with the bind-time
                    // position.
                    holder.switch_tssz_ddlgj.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            listener.myItemClick(position,holder.switch_tssz_ddlgj.isChecked());
                        }
                    });
                }
            }
        });
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflated against parent without attaching, so RecyclerView can attach the row itself.
        @SuppressLint("InflateParams") View inflate = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_new_door_push_rules_layout, parent, false);
        return new ViewHolder(inflate);
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        public Switch switch_tssz_ddlgj;
        public TextView tv_item2,tv_msg;
        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            switch_tssz_ddlgj = itemView.findViewById(R.id.switch_tssz_ddlgj);
            tv_item2 = itemView.findViewById(R.id.tv_item2);
            tv_msg = itemView.findViewById(R.id.tv_msg);

        }
    }

    public interface OnMyItemClickListener {
        void myItemClick(int position, boolean isCheck);
        void mySwitchChanged();
    }
}
