/*
 * Shows a list of push rules, each a map with configName, configContent and userSmsStatus, as a
 * title, a message and an on/off switch. setData copies the given rules into the adapter's own
 * list. setSwitch flips one mode flag for the whole list and rebinds every row. In enabled mode
 * each switch shows its userSmsStatus and reports taps through myItemClick. In disabled mode every
 * switch shows off, and any toggle is undone and reported through mySwitchChanged instead.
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

public class NewDoorPushRulesAdapter extends RecyclerView.Adapter<NewDoorPushRulesAdapter.ViewHolder> {
    public final Context context;
    /**
     * Owned by the adapter: setData clears it and copies the caller's entries in, so later edits
     * to the caller's list are not seen here.
     */
    public final List<Map<String, Object>> ruleList = new ArrayList<>();
    public OnMyItemClickListener listener;
    /**
     * Mode flag read on each bind and in each switch callback; true shows saved states, false
     * forces every switch off.
     */
    public boolean type = true;

    public NewDoorPushRulesAdapter(Context context, OnMyItemClickListener listener) {
        this.context = context;
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return ruleList.size();
    }

    /**
     * Replaces the whole list and redraws every row, so passing an empty list clears the display.
     */
    public void setData(List<Map<String, Object>> list) {
        ruleList.clear();
        ruleList.addAll(list);
        notifyDataSetChanged();
    }

    public void setOnMyItemClickListener(OnMyItemClickListener listener) {
        this.listener = listener;
    }

    public void setSwitch(boolean type) {
        this.type = type;
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(@NonNull final ViewHolder holder, final @SuppressLint("RecyclerView") int position) {
        String config_name = "";
        // A missing configName becomes an empty string rather than the text "null".
        if (ruleList.get(position).get("configName") == null) {
            config_name = "";
        } else {
            config_name = ruleList.get(position).get("configName").toString();
        }
        String config_name2 = ruleList.get(position).get("configName") == null ? "" : ruleList.get(position).get("configName").toString();
        // One exact name gets a space inserted, and then any title longer than five characters is
        // broken after its fifth. For example, the spaced name is nine characters, so its first
        // five, including the space, go on one line and the last four on the next; a
        // three-character name is shown unchanged.
        String config_name3 = config_name.equals("布防模式开锁告警") ? "布防模式 开锁告警" : config_name;
        if (config_name3.length() > 5) config_name3 = config_name3.substring(0, 5) + "\n" + config_name3.substring(5);
        else config_name3 = config_name2;
        holder.tv_item2.setText(config_name3);
        holder.tv_msg.setText(ruleList.get(position).get("configContent") == null ? "" : ruleList.get(position).get("configContent").toString());
        String userSmsStatus = ruleList.get(position).get("userSmsStatus") == null ? "" : ruleList.get(position).get("userSmsStatus").toString();
        // The old listener is detached first, so that setting the checked state of a recycled row
        // does not fire a callback bound to its previous item.
        holder.switch_tssz_ddlgj.setOnCheckedChangeListener(null);
        if (type) {
            // Only the exact string "1" counts as on; null, empty or any other value shows off.
            holder.switch_tssz_ddlgj.setChecked(userSmsStatus.equals("1") ? true : false);
        } else {
            holder.switch_tssz_ddlgj.setChecked(false);
        }

        holder.switch_tssz_ddlgj.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Disabled mode: the user's toggle is reverted, and the listener is told through
                // mySwitchChanged instead of receiving a position.
                if (!type) {
                    holder.switch_tssz_ddlgj.setChecked(!isChecked);
                    listener.mySwitchChanged();
                } else {
                    // Enabled mode: a click listener is installed that passes this row's bind-time
                    // position and the switch's checked state to myItemClick.
                    holder.switch_tssz_ddlgj.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            listener.myItemClick(position, holder.switch_tssz_ddlgj.isChecked());
                        }
                    });
                }
            }
        });
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_new_door_push_rules_layout, parent, false);
        return new ViewHolder(view);
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        public Switch switch_tssz_ddlgj;
        public TextView tv_msg;
        public TextView tv_item2;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);

            switch_tssz_ddlgj = itemView.findViewById(R.id.switch_tssz_ddlgj);
            tv_item2 = itemView.findViewById(R.id.tv_item2);
            tv_msg = itemView.findViewById(R.id.tv_msg);
        }
    }

    /**
     * Callbacks to the screen: myItemClick carries a position and the new state, and
     * mySwitchChanged signals a toggle attempted while switches are disabled.
     */
    public interface OnMyItemClickListener {
        public void myItemClick(int position, boolean isCheched);

        public void mySwitchChanged();
    }
}
