/*
 * Lists push-rule entries as rows, each with the rule's "configName" as a label and a switch that
 * is checked when "userAppStatus" is "1". A tap on a switch is passed to the registered
 * OnMyItemClickListener with the row position and the switch's new state. The adapter only reads
 * the list, so the caller owns updates and notifications.
 */
package com.ds.dsll.old.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Switch;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.ds.dsll.R;

import java.util.List;
import java.util.Map;

/**
 * 门锁的推送规则
 */
public class A8DoorPushRulesAdapter extends RecyclerView.Adapter<A8DoorPushRulesAdapter.ViewHolder> {
    /**
     * Each map must hold non-null "configName" and "userAppStatus" values, since onBindViewHolder
     * calls toString on both.
     */
    public final List<Map<String, Object>> ruleList;
    public final Context context;
    public OnMyItemClickListener listener;

    public interface OnMyItemClickListener {
        void myItemClick(int position, boolean isChecked);
    }

    @Override
    public int getItemCount() {
        return ruleList.size();
    }

    public A8DoorPushRulesAdapter(Context mc, List<Map<String, Object>> list) {
        this.context = mc;
        this.ruleList = list;
    }

    public void setOnMyItemClickListener(OnMyItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, @SuppressLint("RecyclerView") int position) {

        holder.tv_type_name.setText(ruleList.get(position).get("configName").toString());
        String switchValue = ruleList.get(position).get("userAppStatus").toString();
        holder.sw_switch.setChecked(switchValue.equals("1"));

        // The position is the one captured when the row was bound. isChecked is read after the
        // click has toggled the switch. A listener must be set before any tap, because it is
        // called without a null check.
        holder.sw_switch.setOnClickListener(v -> {
            listener.myItemClick(position, holder.sw_switch.isChecked());
        });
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

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            sw_switch = itemView.findViewById(R.id.sw_switch);
            tv_type_name = itemView.findViewById(R.id.tv_type_name);

        }
    }
}
