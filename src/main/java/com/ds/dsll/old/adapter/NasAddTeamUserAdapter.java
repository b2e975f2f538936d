/*
 * Shows a list of user maps as rows with a name, a mobile number and a check box, and keeps the
 * picked maps in a second list. setData replaces the shown rows, and onBindViewHolder ticks a row
 * when its map is already in user. A tap flips the tick, adds the map to user or removes it, then
 * hands the listener the position and the whole user list. setData does not clear user, so after a
 * reload a row is ticked only if its new map equals one already picked.
 */
package com.ds.dsll.old.adapter;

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

    /**
     * Rows currently shown. setData refills this same list in place, so getData returns the live
     * list the adapter binds from.
     */
    public final List<Map<String, Object>> list = new ArrayList<>();
    public final Context context;
    /**
     * Picked rows, matched against list entries with equals. Only row taps change it, and setData
     * leaves it as it is.
     */
    public final List<Map<String, Object>> user = new ArrayList<>();

    public OnMyItemClickListener listener;

    public List<Map<String, Object>> getData() {
        return this.list;
    }

    public NasAddTeamUserAdapter(Context context, OnMyItemClickListener listener) {
        this.context = context;
        this.listener = listener;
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

    @SuppressLint("RecyclerView")
    @Override
    public void onBindViewHolder(@NonNull VHolder holder, final int i) {

        // A missing "nickName" or "mobile" value makes toString throw a NullPointerException, so
        // every row map needs both keys.
        holder.tv_user_name.setText(list.get(i).get("nickName").toString());
        holder.tv_user_phone.setText(list.get(i).get("mobile").toString());
        // The tick is taken from user on every bind, not from the recycled view, so a reused
        // holder shows this row's state.
        holder.check_file.setChecked(user.contains(list.get(i)));

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The check box's current state decides whether this is a pick or an unpick, and
                // user is then updated to match so the two stay in step.
                if (holder.check_file.isChecked()) {
                    holder.check_file.setChecked(false);
                    user.remove(list.get(i));
                } else {
                    holder.check_file.setChecked(true);
                    user.add(list.get(i));
                }
                // The listener receives the same user list the adapter keeps, so any change it
                // makes is seen by later binds.
                listener.myItemClick(i, user);
            }
        });

    }

    @NonNull
    @Override
    public VHolder onCreateViewHolder(@NonNull final ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_add_team_user_layout, parent, false);
        return new VHolder(view);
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

    public interface OnMyItemClickListener {
        void myItemClick(int position, List<Map<String, Object>> data);
    }
}
