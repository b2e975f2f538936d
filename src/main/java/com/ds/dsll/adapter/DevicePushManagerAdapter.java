/*
 * Lists devices by name and thumbnail from a list of beans owned by the caller. Tapping a device
 * name passes the row position to the listener set through setOnMyItemClickListener, which must be
 * set before any tap.
 */
package com.ds.dsll.adapter;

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
import com.ds.dsll.old.bean.UserDevicePushSwitchBean;

import java.util.List;

public class DevicePushManagerAdapter extends RecyclerView.Adapter<DevicePushManagerAdapter.VHolder> {
    public final Context mContext;

    /**
     * The caller's list, used by reference, so the caller must notify the adapter after changing
     * it.
     */
    public final List<UserDevicePushSwitchBean.DataBean> data;

    public OnMyItemClickListener listener;

    public DevicePushManagerAdapter(Context context, List<UserDevicePushSwitchBean.DataBean> list) {
        this.mContext = context;
        this.data = list;
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    public void setOnMyItemClickListener(OnMyItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void onBindViewHolder(@NonNull VHolder holder, int position) {
        holder.tv_switch_name.setText(data.get(position).getDeviceName());
        Glide.with(mContext).load(data.get(position).getThumb()).into(holder.img_head);

        holder.tv_switch_name.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is captured when the row is bound.
                listener.myItemClick(position);
            }
        });



    }

    @NonNull
    @Override
    public VHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflating with a null parent drops the root layout parameters declared in the XML, so
        // the RecyclerView gives the row its default parameters.
        View inflate = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_layout_checked, null);
        return new VHolder(inflate);
    }

    public interface OnMyItemClickListener {

        void myItemClick(int position);

        void myClick(int position, boolean isChecked);
    }


    public class VHolder extends RecyclerView.ViewHolder {

        public TextView tv_switch_name;
        public ImageView img_head;

        public VHolder(@NonNull View itemView) {
            super(itemView);
            tv_switch_name = itemView.findViewById(R.id.tv_switch_name);
            img_head = itemView.findViewById(R.id.img_head);

        }
    }

}
