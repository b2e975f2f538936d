/*
 * Shows device types as rows of a name and an icon, and reports the tapped DeviceTypeBean with its
 * view to a listener. The list is passed in at construction and kept by reference, and a null list
 * counts as empty.
 */
package com.ds.dsll.old.adapter;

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

public class DeviceTypeAdapter extends  RecyclerView.Adapter<DeviceTypeAdapter.VHolder>{

    public OnMyItemClickListener listener;
    public final List<DeviceTypeBean> list;
    public final Context mContext;


    public DeviceTypeAdapter(List<DeviceTypeBean> list , Context mContext) {
        this.list = list;
        this.mContext = mContext;
    }

    @Override
    public int getItemCount() {
        // A null list yields zero rows, so onBindViewHolder never reads it.
        return list == null ? 0 : list.size();
    }

    public void setOnMyItemClickListener(OnMyItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void onBindViewHolder(VHolder viewHolder, int i) {
        // Declared final so the click handler below can capture this row's bean.
        final DeviceTypeBean bean = list.get(i);
        viewHolder.textView.setText(bean.getName());
        // Only positive resource ids are applied. Otherwise the image is cleared, so a recycled
        // holder shows no other type's icon.
        if (bean.getResId() > 0) {
            viewHolder.imageView.setImageResource(bean.getResId());
        } else {
            viewHolder.imageView.setImageDrawable(null);
        }
        // The handler is wired only when a listener is set at bind time; rows bound earlier get it
        // on their next bind. It captures the bean itself, so a tap reports the item bound to this
        // view, not a position lookup.
        if (listener != null){
            viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.myClick(v,bean);
                }
            });
        }

    }

    @Override
    public VHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_a8_layout_home, null);
        return new VHolder(view);
    }

    public interface OnMyItemClickListener {
        void myClick(View v,DeviceTypeBean bean);
    }

    public class VHolder extends RecyclerView.ViewHolder {

        public LinearLayout ll_layout;
        public TextView textView;
        public ImageView imageView;

        public VHolder(View itemView) {
            super(itemView);
            ll_layout = itemView.findViewById(R.id.ll_layout);
            textView = (TextView) itemView.findViewById(R.id.item_home_tv);
            imageView =(ImageView) itemView.findViewById(R.id.item_home_iv);
        }

    }
}
