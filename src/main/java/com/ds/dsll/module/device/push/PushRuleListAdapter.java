/*
 * Binds push rules to rows. Each row carries either an on/off switch or, for a door-lock rule, an
 * arrow that opens a further screen. setData replaces the whole list and redraws it. Every user
 * action goes up through PushItemClick: a switch reports its new state and the rule id, and a
 * door-lock row reports the fixed id 1.
 */
package com.ds.dsll.module.device.push;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Switch;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.ds.dsll.R;
import com.ds.dsll.module.http.bean.response.PushRule;

import java.util.ArrayList;
import java.util.List;

public class PushRuleListAdapter extends RecyclerView.Adapter<PushRuleListAdapter.ViewHolder> {
    public List<PushRule.DataBean> rules = new ArrayList<>();
    public PushItemClick pushItemClick;

    public PushRuleListAdapter(PushItemClick pushItemClick) {
        this.pushItemClick = pushItemClick;
    }

    public int getItemCount() {
        return rules.size();
    }

    /**
     * The boolean form reports a switch toggle; the int form reports a row click.
     */
    public interface PushItemClick {
        void onClick(boolean on, long ruleId);
        void onClick(int id);
    }

    /**
     * Copies the entries, so later changes to the caller's list do not reach the rows until
     * setData is called again.
     */
    public void setData(List<PushRule.DataBean> list) {
        rules.clear();
        rules.addAll(list);
        notifyDataSetChanged();
    }

    /**
     * The int here is the position in rules.
     */
    public void onBindViewHolder(@NonNull PushRuleListAdapter.ViewHolder holder, int id) {
        holder.bind(rules.get(id));
    }

    @NonNull
    public PushRuleListAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int id) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View view = inflater.inflate(R.layout.item_a8_door_push_rules_layout, parent, false);
        return new PushRuleListAdapter.ViewHolder(view);
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        public final TextView ruleName;
        public final Switch ruleSwitch;
        public final ImageView ruleIv;
        public ViewHolder(@NonNull View v) {
            super(v);
            ruleName = v.findViewById(R.id.tv_type_name);
            ruleSwitch = v.findViewById(R.id.sw_switch);
            ruleIv = v.findViewById(R.id.right_iv);
        }

        public void bind(PushRule.DataBean rule) {
            ruleName.setText(rule.configName);
            // The arrow row needs both conditions. For example, configType "1" on a device whose
            // type lacks "doorlock" still gets a switch.
            if (rule.configType.equals("1") && rule.deviceType.contains("doorlock")) {
                ruleSwitch.setVisibility(View.GONE);
                ruleIv.setVisibility(View.VISIBLE);
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (pushItemClick != null) {
                            pushItemClick.onClick(1);
                        }
                    }
                });
            } else {
                ruleSwitch.setVisibility(View.VISIBLE);
                ruleIv.setVisibility(View.GONE);
                // Rows are recycled, so the row click listener and the visibilities set for a
                // door-lock row must be reset here. Otherwise a switch row could still open the
                // door-lock screen.
                itemView.setOnClickListener(null);
                // The switch is checked only when userAppStatus is "1". setChecked does not fire
                // the click listener, so binding sends no update.
                ruleSwitch.setChecked(rule.userAppStatus.equals("1"));
                ruleSwitch.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (pushItemClick != null) {
                            // A Switch toggles before its click listener runs, so isChecked is
                            // already the state the user just chose.
                            pushItemClick.onClick(ruleSwitch.isChecked(), rule.id);
                        }
                    }
                });
            }
        }
    }
}
