/*
 * Binds a list of push-rule maps to rows, each showing the rule's name and an on/off switch.
 * Tapping a switch reports the row position and the switch's new state to the registered listener.
 * The adapter never writes to ruleList, so persisting the change is up to the listener.
 */
package com.ds.dsll.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.ds.dsll.R;

import java.util.List;
import java.util.Map;

public class A8DoorPushRulesAdapter extends RecyclerView.Adapter<A8DoorPushRulesAdapter.ViewHolder> {
    public final Context context;
    /**
     * Every map must hold non-null "configName" and "userAppStatus" values, because binding calls
     * toString on both.
     */
    public final List<Map<String, Object>> ruleList;

    public A8DoorPushRulesAdapter(Context context, List<Map<String, Object>> ruleList) {
        this.context = context;
        this.ruleList = ruleList;
    }

    @Override
    public int getItemCount() {
        return ruleList.size();
    }

    /**
     * Must be set before any switch is tapped, since the click handler calls it without a null
     * check.
     */
    public OnMyItemClickListener listener;

    public void setOnMyItemClickListener(OnMyItemClickListener listener) {
        this.listener = listener;
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, @SuppressLint("RecyclerView") final int position) {
        holder.tv_type_name.setText(ruleList.get(position).get("configName").toString());

        String userAppStatus = ruleList.get(position).get("userAppStatus").toString();// 1开 0关
        // Only the exact string "1" turns the switch on; any other value shows it off.
        holder.sw_switch.setChecked(userAppStatus.equals("1"));
        // CompoundButton toggles itself before running the click listener, so isChecked is already
        // the state the user chose. The position is the one captured at bind time.
        holder.sw_switch.setOnClickListener(v -> listener.myItemClick(position, holder.sw_switch.isChecked()));
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_a8_door_push_rules_layout, parent, false);
        return new ViewHolder(view);
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        public Switch sw_switch;
        public TextView tv_type_name;
        public RelativeLayout rl_scgj;


        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            sw_switch = itemView.findViewById(R.id.sw_switch);
            tv_type_name = itemView.findViewById(R.id.tv_type_name);
            rl_scgj = itemView.findViewById(R.id.rl_scgj);
        }
    }

    public interface OnMyItemClickListener {
        void myItemClick(int int_position, boolean isChecked);

    }
}
