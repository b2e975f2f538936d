/*
 * Lists rooms by the "name" entry of each map, and reports a tap on a row to a listener as that
 * row's position. setData swaps in the caller's list itself rather than a copy, then redraws every
 * row. The listener is set through setOnItemClickListener and must be set before any row is
 * tapped, because the click handler calls it directly.
 */
package com.ds.dsll.old.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.ds.dsll.R;

import java.util.List;
import java.util.Map;

public class RoomManagementAdapter extends RecyclerView.Adapter<RoomManagementAdapter.VHolder> {
    /**
     * Shared with the caller; getItemCount and bind read it directly.
     */
    public List<Map<String, Object>> sceneList;
    public final Context context;
    public onItemClickListener onItemClickListener;
    public RoomManagementAdapter(Context context, List<Map<String, Object>> sceneList) {
        this.context = context;
        this.sceneList = sceneList;
    }

    @Override
    public int getItemCount() {
        return sceneList.size();
    }

    public void setData(List<Map<String, Object>> sceneList){
        this.sceneList = sceneList;
        notifyDataSetChanged();
    }

    public void setOnItemClickListener(onItemClickListener onItemClickListener) {

        this.onItemClickListener=onItemClickListener;
    }
    @Override
    public void onBindViewHolder(@NonNull VHolder holder, @SuppressLint("RecyclerView") final int position) {
        // The name must be a String or null; any other type throws ClassCastException.
        holder.roomName.setText((String) sceneList.get(position).get("name"));
        // The position is captured at bind time, so a row that moves later without being rebound
        // still reports its old position.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onItemClickListener.itemClick(position);
            }
        });

    }

    @NonNull
    @Override
    public VHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_room_management, parent, false);
        return new VHolder(view);
    }

    public class VHolder extends RecyclerView.ViewHolder {

        public final TextView roomName;

        public VHolder(@NonNull View itemView) {
            super(itemView);

            roomName = itemView.findViewById(R.id.room_name);
        }
    }
    /**
     * Callback for row taps; receives the adapter position.
     */
    public interface onItemClickListener {
        public void itemClick(int position);

    }
}
