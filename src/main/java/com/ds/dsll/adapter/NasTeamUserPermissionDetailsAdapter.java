/*
 * Shows one switch per permission right of a team member. Each row map gives the label "describe",
 * the "rightsId" and the current value "rVal". A tap on a switch reports three things to the
 * OnMyItemClickListener from the constructor or setOnMyItemClickListener: the row position, the
 * switch's checked state after the tap, and the rightsId.
 */
package com.ds.dsll.adapter;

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

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class NasTeamUserPermissionDetailsAdapter extends RecyclerView.Adapter<NasTeamUserPermissionDetailsAdapter.VHolder> {
    public Context context;
    public List<Map<String, Object>> list = new ArrayList<>();

    public List<Map<String, Object>> getData() {
        return list;
    }

    public NasTeamUserPermissionDetailsAdapter(Context context, OnMyItemClickListener listener) {
        this.context = context;
        this.listener=listener;
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    @NonNull
    @Override
    public VHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_team_user_permission_details_layout, parent, false);
        VHolder vHolder = new VHolder(view);
        return vHolder;
    }

    @SuppressLint("RecyclerView")
    @Override
    public void onBindViewHolder(@NonNull VHolder holder, final int position) {
        holder.tv_switch_name.setText(list.get(position).get("describe").toString());
        String rightsId = list.get(position).get("rightsId").toString();
        // Only the String "0" (switch on) and the String "1" (switch off) change the switch here.
        // Because the check uses equals against a string, an Integer 0 matches neither value.
        if(list.get(position).get("rVal").equals("0")) {
            holder.tv_switch_check.setChecked(true);
        }else if(list.get(position).get("rVal").equals("1")) {
            holder.tv_switch_check.setChecked(false);
        }
        // A click listener is used, not a checked-change listener, so the setChecked calls made
        // while binding never reach the callback. The value passed is the state after the user's
        // toggle; for example, it is true when a switch that showed "1" is turned on.
        holder.tv_switch_check.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.myItemClick(position,holder.tv_switch_check.isChecked(),rightsId);
            }
        });
    }

    /**
     * Copies the maps into the adapter's own list and redraws every row.
     */
    public void setData(List<Map<String, Object>> list) {
        this.list.clear();
        this.list.addAll(list);
        notifyDataSetChanged();
    }

    public class VHolder extends RecyclerView.ViewHolder {
        public TextView tv_switch_name;
        public Switch tv_switch_check;

        public VHolder(@NonNull View itemView) {
            super(itemView);
            tv_switch_name = itemView.findViewById(R.id.tv_switch_name);
            tv_switch_check = itemView.findViewById(R.id.tv_switch_check);
        }
    }

    public void setOnMyItemClickListener(OnMyItemClickListener listener) {
        this.listener = listener;
    }

    public OnMyItemClickListener listener;

    public interface OnMyItemClickListener {
        void myItemClick(int position,boolean b,String rightsId);
    }
}
