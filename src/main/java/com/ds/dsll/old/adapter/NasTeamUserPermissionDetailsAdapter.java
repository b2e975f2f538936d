/*
 * Lists permission entries as rows, each with a description label and a switch, built from maps
 * with describe, rightsId and rVal entries. The switch starts on when rVal is "0" and off when it
 * is "1"; any other value leaves the reused view as it was. A tap on the switch gives the listener
 * the position, the switch's new state and the row's rightsId, so applying the change is up to the
 * listener.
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

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class NasTeamUserPermissionDetailsAdapter extends RecyclerView.Adapter<NasTeamUserPermissionDetailsAdapter.VHolder>{

    public final Context context;
    /**
     * Owned by the adapter; setData clears it and copies the caller's maps in.
     */
    public final List<Map<String, Object>> list = new ArrayList<>();
    public OnMyItemClickListener listener;

    public NasTeamUserPermissionDetailsAdapter(Context context,OnMyItemClickListener listener) {
        this.context = context;
        this.listener = listener;
    }

    public List<Map<String, Object>> getData() {
        return list;
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    public void setData(List<Map<String, Object>> list) {
        this.list.clear();
        this.list.addAll(list);
        notifyDataSetChanged();
    }

    public void setOnMyItemClickListener(OnMyItemClickListener listener) {
        this.listener = listener;
    }

    @SuppressLint("NotifyDataSetChanged")
    @Override
    public void onBindViewHolder(@NonNull VHolder holder, @SuppressLint("RecyclerView") int position) {
        holder.tv_switch_name.setText(list.get(position).get("describe").toString());
        // Read at bind time and captured, so a tap sends the id of the row most recently bound to
        // this holder.
        String rightsId = list.get(position).get("rightsId").toString();

        // The equals check works on Object, so only a String "0" or "1" matches; an Integer 0
        // matches neither branch.
        if (list.get(position).get("rVal").equals("0")){
            holder.tv_switch_check.setChecked(true);
        }else if (list.get(position).get("rVal").equals("1")){
            holder.tv_switch_check.setChecked(false);
        }
        // A tap toggles the switch before its click listener runs, so isChecked() gives the new
        // state: tapping a switch that is on (rVal "0") sends false.
        holder.tv_switch_check.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.myItemClick(position,holder.tv_switch_check.isChecked(),rightsId);
            }
        });
    }

    @NonNull
    @Override
    public VHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflated against parent without attaching, so the row gets the parent's layout params.
        @SuppressLint("InflateParams") View inflate = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_team_user_permission_details_layout, parent, false);
        return new VHolder(inflate);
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

    public interface OnMyItemClickListener{
        void myItemClick(int position,boolean isCheck,String rightsId);
    }
}
