/*
 * Lists devices, each with a name, a thumbnail and a switch that is on when the device's status is
 * "1". Tapping the name reports the row position. Flipping the switch reports the position and the
 * new state through a second callback. The caller's list is kept as given, so changes to it must
 * be followed by the usual adapter notifications.
 */
package com.ds.dsll.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.Switch;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.ds.dsll.R;
import com.ds.dsll.bean.UserDevicePushSwitchBean;

import java.util.List;

public class DeviceInformManagerAdapter extends RecyclerView.Adapter<DeviceInformManagerAdapter.VHolder> {
    public final Context mContext;

    /**
     * This is the caller's list, held by reference and never copied.
     */
    public final List<UserDevicePushSwitchBean.DataBean> data;

    public OnMyItemClickListener listener;

    public DeviceInformManagerAdapter(Context context, List<UserDevicePushSwitchBean.DataBean> list) {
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

        // Detach the recycled row's listener so setChecked does not report a change for the old position
        holder.tv_switch_check.setOnCheckedChangeListener(null);
        // The status must be non-null, because equals is called on it. Only "1" turns the switch
        // on.
        holder.tv_switch_check.setChecked(data.get(position).getStatus().equals("1"));


        // A listener must be set through setOnMyItemClickListener before any tap, because it is
        // called without a null check.
        holder.tv_switch_name.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.myItemClick(position);
            }
        });

        // This listener is attached after setChecked, so it fires only for later changes, such as
        // the user toggling the switch.
        holder.tv_switch_check.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                listener.myClick(position, isChecked);
            }
        });
    }

    @NonNull
    @Override
    public VHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflating against the parent, without attaching, applies the root layout parameters
        // from the XML.
        View inflate = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_switch_checked, parent, false);
        return new VHolder(inflate);
    }

    /**
     * Both callbacks must be implemented: myItemClick answers taps on the name, and myClick
     * answers switch changes.
     */
    public interface OnMyItemClickListener {

        void myItemClick(int position);

        void myClick(int position, boolean isChecked);
    }


    public class VHolder extends RecyclerView.ViewHolder {

        public Switch tv_switch_check;
        public TextView tv_switch_name;
        public ImageView img_head;

        public VHolder(@NonNull View itemView) {
            super(itemView);
            tv_switch_name = itemView.findViewById(R.id.tv_switch_name);
            tv_switch_check = itemView.findViewById(R.id.tv_switch_check);
            img_head = itemView.findViewById(R.id.img_head);

        }
    }

}
