/*
 * Lists room names taken from a list of maps and reports the position of a tapped row to an
 * onItemClickListener. setData swaps in the caller's list reference and redraws all rows.
 */
package com.ds.dsll.adapter;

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
    public Context context;
    /**
     * Holds the caller's list itself, so later changes to it show after the next redraw.
     */
    public List<Map<String,Object>> sceneList;

    public onItemClickListener onItemClickListener;

    public RoomManagementAdapter(Context context,List<Map<String,Object>> sceneList){
        this.context = context;
        this.sceneList = sceneList;

    }

    @Override
    public int getItemCount() {
        return sceneList.size();
    }

    /**
     * Replaces the reference rather than copying, then rebinds every row so the captured click
     * positions match the new list.
     */
    public void setData(List<Map<String,Object>> sceneList){
        this.sceneList = sceneList;
        notifyDataSetChanged();
    }

    public void setOnItemClickListener(onItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    @Override
    public void onBindViewHolder(@NonNull VHolder holder,@SuppressLint("RecyclerView") int position) {
        Map<String,Object> map = sceneList.get(position);
        holder.roomName.setText((String)map.get("name"));

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A listener must be set before the first tap, since it is called here without a
                // null check.
                onItemClickListener.itemClick(position);
            }
        });
    }

    @NonNull
    @Override
    public VHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_room_management,parent,false);
        return new VHolder(view);
    }

    public class VHolder extends RecyclerView.ViewHolder{
        public TextView roomName;

        public VHolder(@NonNull View itemView) {
            super(itemView);
            roomName = itemView.findViewById(R.id.room_name);
        }
    }

    /**
     * Receives the bound row position, which indexes sceneList.
     */
    public interface onItemClickListener{
        void itemClick(int position);
    }

}
