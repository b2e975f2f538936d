/*
 * Lists users as rows of nickname and mobile with a check box, and keeps a running selection in
 * the user list. setData replaces the shown rows. Binding ticks a row when its map is already in
 * the selection. Tapping a row flips the box, adds or removes that map, then passes the position
 * and the whole selection to the listener. setData never touches the selection, so maps chosen
 * before a reload stay in it.
 */
package com.ds.dsll.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.ds.dsll.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class NasAddTeamUserAdapter extends RecyclerView.Adapter<NasAddTeamUserAdapter.VHolder> {
    public List<Map<String, Object>> list = new ArrayList<>();
    /**
     * Holds the chosen rows as the same maps found in list; contains and remove match by map
     * equality, so a row whose map equals a chosen one shows as ticked.
     */
    public List<Map<String, Object>> user = new ArrayList<>();
    public Context context;
    public OnMyItemClickListener listener;

    public NasAddTeamUserAdapter(Context context, OnMyItemClickListener listener) {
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

    @NonNull
    @Override
    public NasAddTeamUserAdapter.VHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_add_team_user_layout, parent, false);
        VHolder nasHistoryH = new VHolder(view);
        return nasHistoryH;
    }

    public class VHolder extends RecyclerView.ViewHolder {
        public TextView tv_user_phone;
        public TextView tv_user_name;
        public CheckBox check_file;

        public VHolder(@NonNull View itemView) {
            super(itemView);
            tv_user_phone = itemView.findViewById(R.id.tv_user_phone);
            tv_user_name = itemView.findViewById(R.id.tv_user_name);
            check_file = itemView.findViewById(R.id.check_file);
        }
    }

    /**
     * Copies the given rows into the existing list rather than keeping the caller's list, so
     * getData keeps returning the same list object.
     */
    public void setData(List<Map<String, Object>> data) {
        list.clear();
        list.addAll(data);
        notifyDataSetChanged();
    }


    public void setOnMyItemClickListener(OnMyItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void onBindViewHolder(@NonNull NasAddTeamUserAdapter.VHolder holder, @SuppressLint("RecyclerView") int position) {
        // Both keys must hold non-null values, since toString is called on what get returns.
        holder.tv_user_name.setText(list.get(position).get("nickName").toString());
        holder.tv_user_phone.setText(list.get(position).get("mobile").toString());
        holder.check_file.setChecked(user.contains(list.get(position)));
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The box's current state decides whether this tap selects or deselects the row,
                // and the listener then receives the whole updated selection rather than just this
                // row.
                if (holder.check_file.isChecked()) {
                    holder.check_file.setChecked(false);
                    user.remove(list.get(position));
                }else {
                    holder.check_file.setChecked(true);
                    user.add(list.get(position));

                }
                listener.myItemClick(position, user);
            }
        });

    }

    public interface OnMyItemClickListener {
        /**
         * RecycleView被点击事件回调
         *
         * @param position 点击位置
         */
        void myItemClick(int position, List<Map<String, Object>> offerAdviceViewBean);
    }
}
