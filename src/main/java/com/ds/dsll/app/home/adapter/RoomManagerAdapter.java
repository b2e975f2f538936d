/*
 * Lists rooms with a name and a device count, and setShow switches the list into a delete mode. In
 * delete mode each row shows a delete icon in place of the count and arrow. Delete taps report the
 * row position and row taps report the room itself, each only when a ClickBack has been set.
 */
package com.ds.dsll.app.home.adapter;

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
import com.ds.dsll.module.http.bean.response.Room;

import java.util.ArrayList;
import java.util.List;

public class RoomManagerAdapter extends RecyclerView.Adapter<RoomManagerAdapter.ViewHolder> {

    public final Context context;
    /**
     * Refilled by setData from the caller's list, so later changes to the caller's list are not
     * seen here.
     */
    public final List<Room.Data> list = new ArrayList<>();
    public ClickBack clickBack;
    /**
     * False shows counts and arrows; true shows delete icons.
     */
    public boolean isShow = false;

    public RoomManagerAdapter(Context context) {
        this.context = context;
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    public interface ClickBack {
        void delete(int position);

        void click(Room.Data data);
    }

    public void setClickBack(ClickBack clickBack) {
        this.clickBack = clickBack;
    }

    public void setData(List<Room.Data> list) {
        this.list.clear();
        this.list.addAll(list);
        notifyDataSetChanged();
    }

    /**
     * Rebinds every row so each one switches between count view and delete view.
     */
    public void setShow(boolean show) {
        isShow = show;
        notifyDataSetChanged();
    }


    @SuppressLint("RecyclerView")
    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        holder.tvName.setText(list.get(position).getName());
        // The count is shown as a number followed by a fixed Chinese suffix.
        holder.tvDeviceNumber.setText(list.get(position).getDeviceNumber() + "个设备");
        if (isShow) {
            holder.ivDeleteRoom.setVisibility(View.VISIBLE);
            holder.tvDeviceNumber.setVisibility(View.GONE);
            holder.ivRight.setVisibility(View.GONE);
        } else {
            holder.ivDeleteRoom.setVisibility(View.GONE);
            holder.tvDeviceNumber.setVisibility(View.VISIBLE);
            holder.ivRight.setVisibility(View.VISIBLE);
        }
        // Reports the position this row had when it was bound, so the caller finds the room to
        // delete by that index.
        holder.ivDeleteRoom.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (clickBack != null) {
                    clickBack.delete(position);
                }
            }
        });
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (clickBack != null) {
                    // Looks the room up at tap time by the bind-time position and passes the
                    // Room.Data itself.
                    clickBack.click(list.get(position));
                }
            }
        });

    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_room_manager, parent, false);
        return new ViewHolder(view);
    }

    /**
     * Looks up the row's four views once when the holder is created.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        public TextView tvName;
        public TextView tvDeviceNumber;
        public ImageView ivRight;
        public ImageView ivDeleteRoom;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            tvName = itemView.findViewById(R.id.tv_name);
            tvDeviceNumber = itemView.findViewById(R.id.tv_device_number);
            ivRight = itemView.findViewById(R.id.iv_right);
            ivDeleteRoom = itemView.findViewById(R.id.iv_delete_room);
        }

    }
}
