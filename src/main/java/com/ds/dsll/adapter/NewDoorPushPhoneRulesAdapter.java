/*
 * Shows phone push rules for a door device. Each row comes from a map with a name "configName", a
 * description "configContent" and an on/off "userPhoneStatus". The type flag, set through
 * setSwitch, decides how the switches behave. While type is true, a switch shows whether
 * userPhoneStatus is "1", and a user click reports the row position and new state through
 * myItemClick. While type is false, a user toggle is reported through mySwitchChanged.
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

public class NewDoorPushPhoneRulesAdapter extends RecyclerView.Adapter<NewDoorPushPhoneRulesAdapter.ViewHolder> {
    public Context context;
    public List<Map<String, Object>> ruleList = new ArrayList<>();
    public boolean type = true;

    public NewDoorPushPhoneRulesAdapter(Context context, OnMyItemClickListener listener) {
        this.context = context;
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return ruleList.size();

    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_new_door_push_rules_layout, parent, false);
        ViewHolder vHolder = new ViewHolder(view);
        return vHolder;
    }


    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, @SuppressLint("RecyclerView") final int position) {
        String str = ruleList.get(position).get("configName")==null?"":ruleList.get(position).get("configName").toString();
        String str1 = ruleList.get(position).get("configName")==null?"":ruleList.get(position).get("configName").toString();
        // This name gets a space and then goes through the five-character wrap below. "布防模式 开锁告警"
        // splits into "布防模式 " (five characters including the space) and "开锁告警" on the next line.
        if(str.equals("布防模式开锁告警"))str="布防模式 开锁告警";
        // Names longer than five characters wrap after the fifth one
        String end = "";
        if(str.length()>5)
            end = str.substring(5);
        String start = "";
        if(str.length()>5)
            start = str.substring(0,5);
        if(!end.equals("")&&end!=null){
            end = "\n"+end;
        }
        str = start+end;
        // A name of five characters or fewer leaves start and end empty, so str becomes "". In
        // that case the untouched copy str1 is shown, so a four-character name appears unchanged.
        holder.tv_item2.setText(str.equals("")?str1:str);
        holder.tv_msg.setText(ruleList.get(position).get("configContent")==null?"":ruleList.get(position).get("configContent").toString());
        String shebei = "";
        if(ruleList.get(position).get("userPhoneStatus")!=null){
            shebei = ruleList.get(position).get("userPhoneStatus").toString();
        }
        // Removes the previous listener first, so that setChecked on a recycled row does not fire
        // the handler left from an earlier binding.
        holder.switch_tssz_ddlgj.setOnCheckedChangeListener(null);
        if (type) {
            if (shebei.equals("1")) {
                holder.switch_tssz_ddlgj.setChecked(true);
            } else {
                holder.switch_tssz_ddlgj.setChecked(false);
            }
        } else {
            holder.switch_tssz_ddlgj.setChecked(false);
        }
        holder.switch_tssz_ddlgj.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // With type false, the change is undone inside this callback and the host is told.
                // With type true, the only effect is to install a click listener, and that
                // listener is what sends the bound position and the checked state to myItemClick.
                if (!type) {
                    holder.switch_tssz_ddlgj.setChecked(!isChecked);
                    listener.mySwitchChanged();
                } else {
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

    /**
     * Copies the given maps into the adapter's own ruleList and redraws all rows.
     */
    public void setData(List<Map<String, Object>> list) {
        ruleList.clear();
        ruleList.addAll(list);
        notifyDataSetChanged();

    }

    // When false, all switches show unchecked and user toggles are reverted
    public void setSwitch(boolean type) {
        this.type = type;
        notifyDataSetChanged();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        public Switch switch_tssz_ddlgj;
        public TextView tv_item2;
        public TextView tv_msg;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            switch_tssz_ddlgj = itemView.findViewById(R.id.switch_tssz_ddlgj);
            tv_item2 = itemView.findViewById(R.id.tv_item2);
            tv_msg = itemView.findViewById(R.id.tv_msg);

        }
    }

    public void setOnMyItemClickListener(OnMyItemClickListener listener) {
        this.listener = listener;
    }

    public OnMyItemClickListener listener;

    public interface OnMyItemClickListener {
        void mySwitchChanged();
        void myItemClick(int position, boolean b);
    }
}
