/*
 * Lists a team's members from maps, showing each member's nickName and mobile entries. Every row
 * shows the img_right image only when createBy is the string "true". createBy is fixed at
 * construction and applies to all rows alike. setData copies the maps into the adapter's own list,
 * and a tap reports only the position to the listener.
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

public class NasTeamUserListAdapter extends RecyclerView.Adapter<NasTeamUserListAdapter.VHolder>{

    public final Context context;
    public final List<Map<String, Object>> list = new ArrayList<>();
    public OnMyItemClickListener listener;
    /**
     * Compared with equals("true"), so it must not be null. "true" shows img_right, and any other
     * value hides it with GONE, which also frees its space.
     */
    public String  createBy="";

    public NasTeamUserListAdapter(Context context,String createBy,OnMyItemClickListener listener) {
        this.context = context;
        this.createBy = createBy;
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
        // nickName and mobile must be present and non-null, since both are read through
        // toString().
        holder.tv_user_name.setText(list.get(position).get("nickName").toString());
        holder.tv_user_phone.setText(list.get(position).get("mobile").toString());
        if (createBy.equals("true")){
            holder.img_right.setVisibility(View.VISIBLE);
        }else {
            holder.img_right.setVisibility(View.GONE);
        }
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the bind-time index is passed; the listener finds the member itself, for
                // example through getData().
                listener.myItemClick(position);
            }
        });
    }

    @NonNull
    @Override
    public VHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflated against parent without attaching, so RecyclerView can attach the row itself.
        @SuppressLint("InflateParams") View inflate = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_team_user_list_layout, parent, false);
        return new VHolder(inflate);
    }

    public class VHolder extends RecyclerView.ViewHolder {
        public TextView tv_team_qx,tv_team_sf,tv_user_phone,tv_user_name;
        public ImageView img_right;

        public VHolder(@NonNull View itemView) {
            super(itemView);
            tv_team_qx = itemView.findViewById(R.id.tv_team_qx);
            tv_team_sf = itemView.findViewById(R.id.tv_team_sf);
            tv_user_phone = itemView.findViewById(R.id.tv_user_phone);
            tv_user_name = itemView.findViewById(R.id.tv_user_name);
            img_right = itemView.findViewById(R.id.img_right);
        }
    }

    public interface OnMyItemClickListener{
        void myItemClick(int position);
    }
}
