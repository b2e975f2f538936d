/*
 * Shows the user's NAS teams from a list of maps. Each team is labelled as created or joined
 * according to its "createBy" value. A tap sends the team's createBy, teamId, teamCode and
 * teamName as strings to the OnMyItemClickListener passed to the constructor. setData replaces the
 * rows with a copy of the given list and redraws them.
 */
package com.ds.dsll.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.ds.dsll.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class NasTeamListAdapter extends RecyclerView.Adapter<NasTeamListAdapter.VHolder> {
    public Context context;
    public List<Map<String, Object>> list = new ArrayList<>();        //Nas组列表

    /**
     * Returns the adapter's own list, not a copy.
     */
    public List<Map<String, Object>> getData() {
        return list;
    }

    public NasTeamListAdapter(Context context,OnMyItemClickListener listener) {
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
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_team_list_layout, parent, false);
        VHolder vHolder = new VHolder(view);
        return vHolder;
    }

    @SuppressLint("RecyclerView")
    @Override
    public void onBindViewHolder(@NonNull VHolder holder, final int position) {
        holder.tv_team_name.setText(list.get(position).get("teamName").toString());
        // createBy is compared through toString, so either a Boolean true or the string "true"
        // marks a team as created by the user ("我创建的"). Any other value shows "我加入的", and a null
        // value throws.
        if(list.get(position).get("createBy").toString().equals("true")){
            holder.tv_my_create.setText("我创建的");
        }else{
            holder.tv_my_create.setText("我加入的");
        }
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The values are read from the list when the tap happens, not when the row was
                // bound. The row at that position must then hold non-null "createBy", "teamId",
                // "teamCode" and "teamName".
                listener.myItemClick(position,list.get(position).get("createBy").toString(),list.get(position).get("teamId").toString(),list.get(position).get("teamCode").toString(),list.get(position).get("teamName").toString());
            }
        });
    }

    /**
     * Copies the maps rather than keeping the caller's list. A null argument throws.
     */
    public void setData(List<Map<String, Object>> list) {
        this.list.clear();
        this.list.addAll(list);
        notifyDataSetChanged();
    }

    public class VHolder extends RecyclerView.ViewHolder {
        public TextView tv_team_name, tv_my_create;
        public ImageView img_team;

        public VHolder(@NonNull View itemView) {
            super(itemView);
            tv_team_name = itemView.findViewById(R.id.tv_team_name);
            tv_my_create = itemView.findViewById(R.id.tv_my_create);
            img_team = itemView.findViewById(R.id.img_team);
        }
    }

    public void setOnMyItemClickListener(OnMyItemClickListener listener) {
        this.listener = listener;
    }

    public OnMyItemClickListener listener;

    public interface OnMyItemClickListener {
        void myItemClick(int position,String createBy,String teamId,String teamCode,String teamName);
    }
}
