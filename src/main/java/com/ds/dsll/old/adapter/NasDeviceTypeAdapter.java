/*
 * Shows a caller's list of DeviceTypeBean entries as ActionView tiles, each with a name and an
 * optional image. A tap is reported with the tapped view and the bean bound to that row. The list
 * is stored by reference, so the caller can change it and then notify the adapter to redraw.
 */
package com.ds.dsll.old.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.ds.dsll.R;
import com.ds.dsll.module.base.view.ActionView;
import com.ds.dsll.old.bean.DeviceTypeBean;

import java.util.List;

public class NasDeviceTypeAdapter extends RecyclerView.Adapter<NasDeviceTypeAdapter.VHolder> {

    public final List<DeviceTypeBean> list;
    public final Context mContext;
    public OnMyItemClickListener listener;

    public NasDeviceTypeAdapter(List<DeviceTypeBean> data, Context context) {
        // Stored as given and may be null. getItemCount then reports zero, so no row is ever
        // bound.
        this.list = data;
        this.mContext = context;
    }

    @Override
    public int getItemCount() {
        return list == null ? 0 : list.size();
    }

    public void setOnMyItemClickListener(OnMyItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void onBindViewHolder(VHolder holder, int position) {
        final DeviceTypeBean bean = list.get(position);

        holder.actionView.setText(bean.getName());

        // A resource id of zero or less means no image, and the ActionView's image is left
        // untouched.
        if (bean.getResId() > 0) {
            holder.actionView.setImageView(bean.getResId());
        }
        // The tap handler is attached only if a listener is set at bind time. A listener set later
        // takes effect only for rows bound after that.
        if (listener != null) {
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // bean is final and captured here, so the tap reports the entry this row was
                    // bound with.
                    listener.myClick(v, bean);
                }
            });
        }

    }


    @Override
    public VHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_s8_layout_home, null);
        return new VHolder(view);
    }

    public class VHolder extends RecyclerView.ViewHolder {
        public final ActionView actionView;


        public VHolder(View itemView) {
            super(itemView);
            actionView = itemView.findViewById(R.id.action);
        }
    }

    public interface OnMyItemClickListener {
        void myClick(View view, DeviceTypeBean obj);
    }
}
