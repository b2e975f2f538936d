/*
 * Shows devices to pick from, each row with a picture loaded by Glide and a name. setData copies
 * the given devices into roomDevicesList and redraws every row. Tapping a row passes its current
 * adapter position to itemClick, and the caller uses that position to look up the device in
 * roomDevicesList.
 */
package com.ds.dsll.app.smart.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.ds.dsll.R;
import com.ds.dsll.app.smart.bean.SelectDeviceBean;

import java.util.ArrayList;
import java.util.List;

public class SelectDeviceAdapter extends RecyclerView.Adapter<SelectDeviceAdapter.ViewHolder> {

    public final Context context;
    /**
     * Holds the adapter's own copy of the devices; positions sent to itemClick index into this
     * list.
     */
    public final List<SelectDeviceBean.Data> roomDevicesList = new ArrayList<>();

    public SelectDeviceAdapter(Context context) {
        this.context = context;
    }

    @SuppressLint("NotifyDataSetChanged")
    public void setData(List<SelectDeviceBean.Data> data) {
        roomDevicesList.clear();
        roomDevicesList.addAll(data);
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return roomDevicesList.size();
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_select_device, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        // Glide loads getPic into the row image asynchronously and replaces any request a recycled
        // view still had pending. No placeholder or fallback image is set here.
        Glide.with(context)
                .load(roomDevicesList.get(position).getPic())
                .into(holder.iv_select_img);
        holder.tv_select_name.setText(roomDevicesList.get(position).getName());
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is read at tap time, not when bound; itemClick must be set before
                // the first tap.
                itemClick.itemClick(holder.getAbsoluteAdapterPosition());
            }
        });
    }

    public ItemClick itemClick;

    public void setItemClick(ItemClick itemClick) {
        this.itemClick = itemClick;
    }

    public interface ItemClick {
        void itemClick(int vpr);
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        public ImageView iv_select_img;
        public TextView tv_select_name;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            iv_select_img = itemView.findViewById(R.id.iv_select_img);
            tv_select_name = itemView.findViewById(R.id.tv_select_name);
        }
    }
}
