/*
 * Shows a list of DeviceTypeBean items, each with a name and an optional icon resource. Tapping a
 * row passes the tapped view and its bean to the listener. The list is used as given, and a null
 * list shows no rows.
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

public class DeviceTypeAdapter extends RecyclerView.Adapter<DeviceTypeAdapter.VHolder> {

    public final List<DeviceTypeBean> list;
    public final Context mContext;
    public OnMyItemClickListener listener;

    public DeviceTypeAdapter(List<DeviceTypeBean> list, Context context) {
        this.list = list;
        this.mContext = context;
    }

    @Override
    public int getItemCount() {
        // A null list yields zero rows, so binding never runs against it.
        return list == null ? 0 : list.size();
    }

    public void setOnMyItemClickListener(OnMyItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void onBindViewHolder(VHolder holder, int position) {
        DeviceTypeBean bean = list.get(position);
        holder.textView.setText(bean.getName());
        // A resId of zero or less means no icon, and the image view is cleared.
        if (bean.getResId() > 0) {
            holder.imageView.setImageResource(bean.getResId());
        } else {
            holder.imageView.setImageDrawable(null);
        }
        // The listener is checked at bind time. If it is set afterwards, rows that were already
        // bound only become clickable once they are bound again.
        if (listener != null) {
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The bean is captured when the row is bound, so the callback receives the
                    // item that was shown at that time.
                    listener.myClick(v, bean);
                }
            });
        }
    }

    @Override
    public VHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // A null parent means the root layout parameters from the XML are not applied.
        View inflate = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_a8_layout_home, null);
        return new VHolder(inflate);
    }

    public interface OnMyItemClickListener {
        void myClick(View view, DeviceTypeBean bean);
    }

    public class VHolder extends RecyclerView.ViewHolder {
        public LinearLayout ll_layout;
        public TextView textView;
        public ImageView imageView;

        public VHolder(View itemView) {
            super(itemView);
            ll_layout = (LinearLayout) itemView.findViewById(R.id.ll_layout);
            textView = (TextView) itemView.findViewById(R.id.item_home_tv);
            imageView = (ImageView) itemView.findViewById(R.id.item_home_iv);
        }

    }
}
