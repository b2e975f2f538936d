/*
 * Lists Wi-Fi scan results with a name and a signal icon, and reports the tapped result to the
 * OnItemClick given in the constructor. setList copies the results into the adapter's list and
 * refreshes all rows. Binding passes each ScanResult to ViewHolder.updateView.
 */
package com.ds.dsll.adapter;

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

public class WifiListAdapter extends RecyclerView.Adapter<WifiListAdapter.ViewHolder> {

    /**
     * Adapter-owned copy; setList clears and refills it rather than keeping the caller's list.
     */
    public final List<ScanResult> list = new ArrayList<>();
    public final OnItemClick itemCallBack;


    public WifiListAdapter(OnItemClick itemCallBack){
        this.itemCallBack = itemCallBack;
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    /**
     * 设置列表数据
     * @param list
     */
    public void setList(List<ScanResult> list){
        this.list.clear();
        this.list.addAll(list);
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        holder.updateView(list.get(position));
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflated against the parent without attaching, so RecyclerView adds the view itself and
        // the item's root keeps its layout_ attributes.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_wifi_list,parent,false);
        return new ViewHolder(view);
    }

    public class ViewHolder extends RecyclerView.ViewHolder{

        public final ImageView wifiLevelIv;
        public final TextView wifiNameTv;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            wifiLevelIv = itemView.findViewById(R.id.img_wifi_level);
            wifiNameTv = itemView.findViewById(R.id.tv_lock_wifi_name);

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // getAdapterPosition can be -1 while the data is changing, so the click is
                    // ignored then.
                    int position = getAdapterPosition();
                    if (position == RecyclerView.NO_POSITION) {
                        return;
                    }
                    itemCallBack.onClick(list.get(position));
                }
            });
        }

        public void updateView(ScanResult scanResult){

            // A null or blank SSID shows the unknown-network label (未知网络).
            if (scanResult.SSID == null || scanResult.SSID.trim().equals("")) {
                wifiNameTv.setText("未知网络");
            } else {
                wifiNameTv.setText(scanResult.SSID);
            }

            // The level is read as an absolute value, where a larger value means a weaker signal.
            // For example, -95 gives wifi3, -80 gives wifi2, and -70 or anything closer to 0 gives
            // wifi1.
            if (Math.abs(scanResult.level) >= 90) {
                wifiLevelIv.setImageResource(R.mipmap.ico_product_a8_wifi3);
            } else if (Math.abs(scanResult.level) > 70) {
                wifiLevelIv.setImageResource(R.mipmap.ico_product_a8_wifi2);
            } else {
                wifiLevelIv.setImageResource(R.mipmap.ico_product_a8_wifi1);
            }
        }


    }

    public interface OnItemClick{
        void onClick(ScanResult result);
    }

}
