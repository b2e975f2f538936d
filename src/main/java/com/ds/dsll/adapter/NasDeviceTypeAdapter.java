/*
 * Shows device types as cells with a name and an icon, built over a list handed in at
 * construction. Binding reads the bean at the position and sets its icon only for a positive
 * resource id. It then attaches a click handler that hands the view and the bean to the listener.
 */
package com.ds.dsll.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ds.dsll.R;
import com.ds.dsll.bean.DeviceTypeBean;

import java.util.List;

public class NasDeviceTypeAdapter extends RecyclerView.Adapter<NasDeviceTypeAdapter.VHolder> {

    public final List<DeviceTypeBean> list;
    public final Context mContext;
    public OnMyItemClickListener listener;

    /**
     * The list is kept by reference and may be null, in which case getItemCount reports zero.
     */
    public NasDeviceTypeAdapter(List<DeviceTypeBean> list, Context mContext) {
        this.list = list;
        this.mContext = mContext;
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
        holder.textView.setText(bean.getName());
        // A resource id of 0 or less is skipped, so the image view keeps its previous drawable,
        // which on a recycled cell is another type's icon.
        if (bean.getResId() > 0) {
            holder.imageView.setImageResource(bean.getResId());
        }
        // The click handler is attached only when a listener is set at bind time, so a listener
        // set later affects only cells bound after that.
        if (listener != null) {
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.myClick(v, bean);
                }
            });
        }
    }


    @Override
    public VHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_s8_layout_home, null);
        VHolder holder = new VHolder(v);
        return holder;
    }

    public class VHolder extends RecyclerView.ViewHolder {
        public TextView textView;
        public ImageView imageView;
        public LinearLayout ll_layout;

        public VHolder(View itemView) {
            super(itemView);
            ll_layout = itemView.findViewById(R.id.ll_layout);
            textView = itemView.findViewById(R.id.item_home_tv);
            imageView = itemView.findViewById(R.id.item_home_iv);
        }
    }

    //Rv_Item点击事件回调
    public interface OnMyItemClickListener {
        /**
         * RecycleView被点击事件回调
         *
         * @param view          点击的item
         * @param deviceTypeBean 数据
         */
        void myClick(View view, DeviceTypeBean deviceTypeBean);
    }
}
