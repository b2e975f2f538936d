/*
 * Adapter that shows DeviceTypeBean items as s8_home_item_layout rows, each with a name and an
 * optional icon, and reports taps through OnMyItemClickListener.
 */
package com.ds.dsll.product.nas.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ds.dsll.R;
import com.ds.dsll.old.bean.DeviceTypeBean;

import java.util.List;

public class S8DeviceTypeAdapter extends RecyclerView.Adapter<S8DeviceTypeAdapter.VHolder> {

    /**
     * Kept by reference, so changes the caller makes to this list appear only once the adapter is
     * notified.
     */
    public final List<DeviceTypeBean> list;
    public final Context mContext;

    public S8DeviceTypeAdapter(List<DeviceTypeBean> list, Context mContext) {
        this.list = list;
        this.mContext = mContext;
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so onBindViewHolder is never called against it.
        return list == null ? 0 : list.size();
    }

    /**
     * Receives the tapped row view together with the bean that was bound to that row.
     */
    public interface OnMyItemClickListener {
        void myClick(View view, DeviceTypeBean bean);
    }

    public OnMyItemClickListener listener;

    public void setOnMyItemClickListener(OnMyItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void onBindViewHolder(VHolder holder, int position) {
        final DeviceTypeBean bean = list.get(position);

        holder.textView.setText(bean.getName());
        // Resource ids of 0 or below clear the image view.
        if (bean.getResId() > 0) {
            holder.imageView.setImageResource(bean.getResId());
        } else {
            holder.imageView.setImageDrawable(null);
        }
        // The click handler is attached at bind time, so a listener set later reaches only rows
        // bound afterwards; the final bean lets the handler keep this position's item.
        if (null != listener) {
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    listener.myClick(view, bean);
                }
            });
        }
    }

    @Override
    public VHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.s8_home_item_layout, null);

        return new VHolder(view);
    }

    /**
     * Looks up the row's views once per holder, so binding does not repeat findViewById.
     */
    public class VHolder extends RecyclerView.ViewHolder {

        public ImageView imageView;
        public TextView textView;
        public LinearLayout ll_layout;
        public VHolder(View itemView) {
            super(itemView);
            ll_layout = itemView.findViewById(R.id.ll_layout);
            textView = itemView.findViewById(R.id.item_home_tv);
            imageView = itemView.findViewById(R.id.item_home_iv);
        }
    }

}
