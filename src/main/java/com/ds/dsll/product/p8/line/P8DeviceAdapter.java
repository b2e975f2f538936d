/*
 * Grid adapter for device entries. setData replaces the whole list, and onBindViewHolder fills
 * each row with name, room, status and picture. A tap opens DevicesDetailsActivity with that row's
 * Data object, and the type given at construction decides whether the status label is shown.
 */
package com.ds.dsll.product.p8.line;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.ds.dsll.R;
import com.ds.dsll.module.http.bean.response.RoomDevices;
import com.ds.dsll.old.activity.DevicesDetailsActivity;

import java.util.ArrayList;
import java.util.List;

public class P8DeviceAdapter extends RecyclerView.Adapter<P8DeviceAdapter.ViewHolder> {
    /**
     * Either TYPE_LINE or TYPE_SUB; it is final, so an adapter never switches modes.
     */
    public final int type;

    public static final int TYPE_LINE = 1;
    public static final int TYPE_SUB = 2;
    /**
     * Owned by the adapter; setData copies entries into it rather than keeping the caller's list.
     */
    public final List<RoomDevices.Data> data = new ArrayList<>();
    public final Context context;

    public P8DeviceAdapter(int type, Context context) {
        this.type = type;
        this.context = context;
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    public void setData(List<RoomDevices.Data> data) {
        // Clearing first makes this a full replacement: an empty list empties the grid, and a null
        // list throws in addAll.
        this.data.clear();
        this.data.addAll(data);
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        RoomDevices.Data d = data.get(position);
        holder.bindData(d);
        // A new listener is created on each bind and captures this position's item, so a recycled
        // view opens the item it currently shows.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, DevicesDetailsActivity.class);
                // Putting d as an extra requires RoomDevices.Data to be Serializable or
                // Parcelable.
                intent.putExtra("data", d);
                context.startActivity(intent);
            }
        });
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_p8_device, parent, false);
        return new ViewHolder(view);
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        public final TextView tvName;
        public final TextView tvRoom;
        public final ImageView ivImage;
        public final TextView statusTv;
        public final View ivLine;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            tvName = itemView.findViewById(R.id.tv_name);
            tvRoom = itemView.findViewById(R.id.tv_room);
            ivImage = itemView.findViewById(R.id.iv_image);
            statusTv = itemView.findViewById(R.id.status);
            ivLine = itemView.findViewById(R.id.iv_line);
        }

        public void bindData(RoomDevices.Data d) {
            tvName.setText(d.getName());
            // A null or empty room name shows the unassigned label instead.
            if (TextUtils.isEmpty(d.roomName)) {
                tvRoom.setText("未分配");
            } else {
                tvRoom.setText(d.roomName);
            }
            String status = d.getDeviceStatus();
            // Only TYPE_LINE hides the label; because type is fixed per adapter, recycled views
            // never need it made visible again.
            if (type == TYPE_LINE) {
                statusTv.setVisibility(View.GONE);
            }

            // The text is set even when the label is hidden. Status "0" shows offline in
            // 0x4D232B3B, where alpha 0x4D is about 30% opaque; anything else, including null,
            // shows online in opaque 0xFF0090FF.
            if ("0".equals(status)) {
                statusTv.setTextColor(0x4D232B3B);
                statusTv.setText("离线");
            } else {
                statusTv.setTextColor(0xFF0090FF);
                statusTv.setText("在线");
            }
            Glide.with(context).load(d.getPic()).into(ivImage);
        }
    }
}
