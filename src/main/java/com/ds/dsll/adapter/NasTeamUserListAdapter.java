/*
 * Lists the members of a team, showing each member's "nickName" and "mobile". A tap reports only
 * the row position to an OnMyItemClickListener. The createBy string given at construction applies
 * to every row: if it equals "true", each row shows the right-hand arrow image; otherwise the
 * arrow is removed from the layout.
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

public class NasTeamUserListAdapter extends RecyclerView.Adapter<NasTeamUserListAdapter.VHolder> {
    public Context context;
    public List<Map<String, Object>> list = new ArrayList<>();
    /**
     * The constructor replaces this default, so the value passed there must be non-null, because
     * onBindViewHolder calls createBy.equals.
     */
    public String createBy="";

    public List<Map<String, Object>> getData() {
        return list;
    }

    public NasTeamUserListAdapter(Context context, String createB,OnMyItemClickListener listener) {
        this.context = context;
        this.createBy = createB;
        this.listener=listener;
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    @NonNull
    @Override
    public VHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_team_user_list_layout, parent, false);
        VHolder vHolder = new VHolder(view);
        return vHolder;
    }

    @SuppressLint("RecyclerView")
    @Override
    public void onBindViewHolder(@NonNull VHolder holder, final int position) {
        // Each row map must hold non-null "nickName" and "mobile" values. toString lets a value of
        // any type be displayed.
        holder.tv_user_name.setText(list.get(position).get("nickName").toString());
        holder.tv_user_phone.setText(list.get(position).get("mobile").toString());
        if(createBy.equals("true")){
            holder.img_right.setVisibility(View.VISIBLE);
        }else{
            holder.img_right.setVisibility(View.GONE);
        }
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the position is reported, so the receiver must map it back to a row, for
                // instance through getData, which returns the adapter's own list.
                listener.myItemClick(position);
            }
        });
    }

    /**
     * Copies the given maps into the adapter's list, so later changes to the caller's list are not
     * shown. A null argument throws.
     */
    public void setData(List<Map<String, Object>> list) {
        this.list.clear();
        this.list.addAll(list);
        notifyDataSetChanged();
    }

    public class VHolder extends RecyclerView.ViewHolder {
        public TextView tv_team_qx,tv_team_sf, tv_user_phone, tv_user_name;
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

    public void setOnMyItemClickListener(OnMyItemClickListener listener) {
        this.listener = listener;
    }

    public OnMyItemClickListener listener;

    public interface OnMyItemClickListener {
        void myItemClick(int position);
    }
}
