/*
 * Lists DeviceRelation entries as rows of product name, short model tag, address and picture, and
 * hands the tapped entry to a listener. setData replaces the adapter's own list and redraws.
 * onBindViewHolder forwards each entry to VHolder.update, which maps the product number to a tag
 * and chooses which address field to show. The click handler is attached once per holder in its
 * constructor and looks the entry up by adapter position at tap time.
 */
package com.ds.dsll.old.adapter;

import android.content.Context;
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
import com.ds.dsll.module.device.common.ProductType;
import com.ds.dsll.module.http.bean.response.DeviceRelation;
import com.ds.dsll.product.lock.core.LockType;

import java.util.ArrayList;
import java.util.List;

public class DeviceRadarAdapter extends RecyclerView.Adapter<DeviceRadarAdapter.VHolder> {

    public final Context mContext;
    /**
     * Owned by the adapter. getDataList returns this same list, and setData clears it before
     * copying, so passing that same list back empties it.
     */
    public final List<DeviceRelation> dataList = new ArrayList<>();
    public OnMyItemClickListener listener;

    public List<DeviceRelation> getDataList() {
        return dataList;
    }

    public DeviceRadarAdapter(Context context, OnMyItemClickListener listener) {
        this.listener = listener;
        this.mContext = context;
    }

    @Override
    public int getItemCount() {
        return dataList.size();
    }

    public void setData(List<DeviceRelation> data) {
        this.dataList.clear();
        this.dataList.addAll(data);
        notifyDataSetChanged();
    }

    public void setOnMyItemClickListener(OnMyItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void onBindViewHolder(@NonNull VHolder holder, int position) {
        holder.update(dataList.get(position));
    }

    @Override
    public VHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_ble_product_layout, null);
        return new VHolder(view);
    }

    public interface OnMyItemClickListener {
        void myClick(DeviceRelation relation);
    }

    public class VHolder extends RecyclerView.ViewHolder {

        public final TextView tv_device_name;
        public final TextView tv_device_mac;
        public final TextView tv_device_type;
        public final ImageView tv_device_img;

        public VHolder(View itemView) {
            super(itemView);
            tv_device_name = itemView.findViewById(R.id.tv_device_name);
            tv_device_mac = itemView.findViewById(R.id.tv_device_mac);
            tv_device_type = itemView.findViewById(R.id.tv_device_type);
            tv_device_img = itemView.findViewById(R.id.tv_device_img);
            // A handler is attached only if a listener exists when the holder is built, so holders
            // created before setOnMyItemClickListener never respond to taps. Holders that have a
            // handler read the listener field at tap time and follow later changes.
            if (listener != null){
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The position is resolved at tap time so it stays correct after inserts
                        // and removals. NO_POSITION, such as during a pending removal, drops the
                        // tap.
                        int position = getAdapterPosition();
                        if (position == RecyclerView.NO_POSITION) {
                            return;
                        }
                        DeviceRelation relation = dataList.get(position);
                        listener.myClick(relation);
                    }
                });
            }

        }

        public void update(DeviceRelation relation) {
            DeviceRelation.DataBean data = relation.data;
            // An entry without data leaves the holder's views as they were last bound; on a
            // recycled holder, that is another device's text and image.
            if (data == null){
                return;
            }
            // Once isDsLock returns false, the equals and startsWith checks below need a non-null
            // productNo.
            String productNo = data.productNo;
            // Lock products are checked first. S8 models show "identify" instead of the MAC.
            // Unknown product numbers leave the type and address text empty.
            if(ProductType.isDsLock(productNo)){
                tv_device_type.setText(LockType.getTagFromProductNo(productNo));
                tv_device_mac.setText(data.mac);
            }else if(productNo.equals("nas_s8_01") || productNo.equals("nas_s8_02")|| productNo.equals("nas_s8_03")){
                tv_device_type.setText("S8");
                tv_device_mac.setText(data.identify);
            }else if(productNo.equals("doorlock_lh01")){
                tv_device_type.setText("H1");
                tv_device_mac.setText(data.mac);
            }else if(productNo.startsWith("switch_k8")){
                tv_device_type.setText("K8");
                tv_device_mac.setText(data.mac);
            }else if(productNo.startsWith("socket")){
                tv_device_type.setText("Z8");
                tv_device_mac.setText(data.mac);
            }else {
                tv_device_type.setText("");
                tv_device_mac.setText("");
            }
            // salesName wins only when non-empty. For example, salesName "" and productName "X"
            // shows "X".
            if (!TextUtils.isEmpty(data.salesName)){
                tv_device_name.setText(data.salesName);
            }else {
                tv_device_name.setText(data.productName);
            }
            Glide.with(mContext).load(data.pic).into(tv_device_img);
        }
    }

}
