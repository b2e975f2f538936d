/*
 * Lists teams from maps of string keys to values, showing each team's name and one of two fixed
 * labels chosen by the createBy entry. setData copies the given maps into the adapter's own list,
 * and getData returns that list. A tap passes the position and the createBy, teamId, teamCode and
 * teamName entries, each turned into a string, to the listener.
 */
package com.ds.dsll.old.adapter;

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

public class NasTeamListAdapter extends RecyclerView.Adapter<NasTeamListAdapter.VHolder>{

    public final Context context;
    /**
     * Owned by the adapter; setData clears it and copies the caller's maps in.
     */
    public final List<Map<String, Object>> list = new ArrayList<>();
    public OnMyItemClickListener listener;

    public NasTeamListAdapter(Context context,OnMyItemClickListener listener) {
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
        // Each map needs non-null teamName, createBy, teamId and teamCode entries, because each
        // one is read through toString().
        holder.tv_team_name.setText(list.get(position).get("teamName").toString());
        // createBy is compared as text, so a Boolean true and the string "true" both give the
        // first label; any other value gives the second.
        if (list.get(position).get("createBy").toString().equals("true")){
            holder.tv_my_create.setText("我创建的");
        }else {
            holder.tv_my_create.setText("我加入的");
        }

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The entries are read at tap time, using the index captured when the holder was
                // bound.
                listener.myItemClick(position,list.get(position).get("createBy").toString(),list.get(position).get("teamId").toString(),list.get(position).get("teamCode").toString(),list.get(position).get("teamName").toString());
            }
        });
    }

    @NonNull
    @Override
    public VHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflated against parent without attaching, so the row gets the parent's layout params.
        @SuppressLint("InflateParams") View inflate = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_team_list_layout, parent, false);
        return new VHolder(inflate);
    }

    public class VHolder extends RecyclerView.ViewHolder {
        public TextView tv_team_name,tv_my_create;
        public ImageView img_team;

        public VHolder(@NonNull View itemView) {
            super(itemView);
            tv_team_name = itemView.findViewById(R.id.tv_team_name);
            tv_my_create = itemView.findViewById(R.id.tv_my_create);
            img_team = itemView.findViewById(R.id.img_team);
        }
    }

    public interface OnMyItemClickListener{
        void myItemClick(int position,String createBy,String teamId,String teamCode,String teamName);
    }
}
