/*
 * Lists Wi-Fi scan results as rows with a name and a signal icon, passing the tapped ScanResult to
 * the callback given at construction. setList copies the caller's results into the adapter's own
 * list and redraws all rows. Each bind maps the result's SSID and level onto the two views.
 */
package com.ds.dsll.old.adapter;

import android.net.wifi.ScanResult;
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

/**
 * @desc wiFi 列表适配器
 */
public class WifiListAdapter extends RecyclerView.Adapter<WifiListAdapter.ViewHolder> {

    /**
     * Changed only by setList; the positions reported on tap index into this list.
     */
    public final List<ScanResult> list = new ArrayList<>();
    public final OnItemClick itemCallBack;

    public WifiListAdapter(OnItemClick itemCallBack) {
        this.itemCallBack = itemCallBack;
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    /**
     * Copies element references into list, so later changes to data are not shown until the next
     * call; every row is rebound.
     */
    public void setList(List<ScanResult> data) {
        list.clear();
        list.addAll(data);
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        holder.updateView(list.get(position));
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View inflate = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_wifi_list, parent, false);
        return new ViewHolder(inflate);
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        public final ImageView wifiLevelIv;
        public final TextView wifiNameTv;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            wifiLevelIv = itemView.findViewById(R.id.img_wifi_level);
            wifiNameTv = itemView.findViewById(R.id.tv_lock_wifi_name);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The callback passed to the constructor must not be null; it is called here
                    // without a check. A tap while the data is changing (position -1) is ignored.
                    int position = getAdapterPosition();
                    if (position == RecyclerView.NO_POSITION) {
                        return;
                    }
                    itemCallBack.onClick(list.get(position));
                }
            });
        }

        public void updateView(ScanResult scanResult) {
            // A null SSID, or one that is blank after trim, shows the fixed placeholder 未知网络
            // instead.
            if (scanResult.SSID == null || scanResult.SSID.trim().equals("")) {
                wifiNameTv.setText("未知网络");
            } else {
                wifiNameTv.setText(scanResult.SSID);
            }
            // Buckets use the absolute level: 90 or more picks wifi3, 71 to 89 picks wifi2, and 70
            // or less picks wifi1. Example: level -75 gives 75, so wifi2; -90 gives wifi3.
            if (Math.abs(scanResult.level) >= 90) {
                wifiLevelIv.setImageResource(R.mipmap.ico_product_a8_wifi3);
            } else if (Math.abs(scanResult.level) > 70) {
                wifiLevelIv.setImageResource(R.mipmap.ico_product_a8_wifi2);
            } else {
                wifiLevelIv.setImageResource(R.mipmap.ico_product_a8_wifi1);
            }
        }
    }

    /**
     * Receives the ScanResult object held in list, not a copy.
     */
    public interface OnItemClick {
        void onClick(ScanResult result);
    }

}
