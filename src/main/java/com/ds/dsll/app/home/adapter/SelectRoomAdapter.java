/*
 * Shows rooms with an icon, a name and a device count, and lets the user pick one room at a time.
 * The selection is kept in two places: the isSelect flag on each Room.Data, which drives the
 * selected state of ivSelect, and selectLocation, which callers read through getSelectLocation. A
 * tap calls select, which updates both and redraws every row.
 */
package com.ds.dsll.app.home.adapter;

import android.annotation.SuppressLint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.ds.dsll.R;
import com.ds.dsll.app.home.activity.RoomIcons;
import com.ds.dsll.module.http.bean.response.Room;

import java.util.ArrayList;
import java.util.List;

public class SelectRoomAdapter extends RecyclerView.Adapter<SelectRoomAdapter.ViewHolder> {

    public final List<Room.Data> list = new ArrayList<>();
    /**
     * -1 means no room has been tapped yet; otherwise this is an index into list.
     */
    public int selectLocation = -1;

    @Override
    public int getItemCount() {
        return list.size();
    }

    public int getSelectLocation() {
        return selectLocation;
    }

    public void setData(List<Room.Data> list){
        this.list.clear();
        this.list.addAll(list);
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, @SuppressLint("RecyclerView") int position) {
        Room.Data data = list.get(position);
        holder.tvRoomName.setText(data.getName());
        holder.tvDeviceNumber.setText(data.getDeviceNumber()+"个设备");
        // The selected state comes from the data rather than the holder, so a recycled holder
        // still shows the right state.
        holder.ivSelect.setSelected(data.isSelect());
        holder.ivRoom.setImageResource(RoomIcons.getIcon(data.getIconId()));

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Using the position from bind time works here because every change this adapter
                // makes calls notifyDataSetChanged, which rebinds each row with its new position.
                select(position);
            }
        });
    }

    private void select(int index){
        selectLocation = index;
        // This clears every other flag so only one room stays selected; tapping index 2 of 4
        // leaves the flags false, false, true, false.
        for (int i = 0; i < list.size(); i++) {
            list.get(i).setSelect(index == i);
        }
        notifyDataSetChanged();
    }


    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_select_room, parent, false);
        return new ViewHolder(view);
    }



    public class ViewHolder extends RecyclerView.ViewHolder {
        public ImageView ivRoom;
        public ImageView ivSelect;
        public TextView tvRoomName;
        public TextView tvDeviceNumber;
        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            ivRoom = itemView.findViewById(R.id.iv_room);
            ivSelect = itemView.findViewById(R.id.iv_select);
            tvRoomName = itemView.findViewById(R.id.tv_room_name);
            tvDeviceNumber = itemView.findViewById(R.id.tv_device_number);

        }
    }
}
