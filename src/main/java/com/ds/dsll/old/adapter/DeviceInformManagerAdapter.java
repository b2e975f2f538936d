/*
 * Shows one row per device with its name, thumbnail and an on/off switch, backed by a list of
 * UserDevicePushSwitchBean.DataBean. Taps on the name and toggles of the switch go to two separate
 * listener methods with the row position. Binding detaches the switch callback before restoring
 * its state, so only user toggles reach myClick.
 */
package com.ds.dsll.old.adapter;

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
import com.ds.dsll.old.bean.UserDevicePushSwitchBean;

import java.util.List;

public class DeviceInformManagerAdapter extends RecyclerView.Adapter<DeviceInformManagerAdapter.VHolder> {

    public final Context mContext;
    /**
     * Kept as the reference passed to the constructor, not copied. The caller changes it and must
     * notify the adapter itself.
     */
    public final List<UserDevicePushSwitchBean.DataBean> data;
    public OnMyItemClickListener listener;


    public DeviceInformManagerAdapter(Context context, List<UserDevicePushSwitchBean.DataBean> data) {
        this.mContext = context;
        this.data = data;
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    public void setOnMyItemClickListener(OnMyItemClickListener listener ) {
        this.listener = listener;
    }

    @Override
    public void onBindViewHolder(@NonNull VHolder holder, int i) {
        holder.tv_switch_name.setText(data.get(i).getDeviceName());
        Glide.with(mContext)
                .load(data.get(i).getThumb())
                .into(holder.img_head);
        // Without this, setChecked on a recycled holder would fire the previous row's listener and
        // report a toggle that never happened. The new listener is attached only after the state
        // is set.
        holder.tv_switch_check.setOnCheckedChangeListener(null);
        // Checked only when status equals "1". A null status throws here.
        holder.tv_switch_check.setChecked(data.get(i).getStatus().equals("1"));
        holder.tv_switch_name.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.myItemClick(i);
            }
        });
        holder.tv_switch_check.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                // listener must be set before the first tap or toggle, because both callbacks call
                // it without a check.
                listener.myClick(i,b);
            }
        });
    }

    @NonNull
    @Override
    public VHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        // The view is inflated against the parent, without attaching, so the root layout params in
        // the item XML are applied.
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_switch_checked, viewGroup, false);
        return new VHolder(view);
    }

    public class VHolder extends RecyclerView.ViewHolder{

        public TextView tv_switch_name;
        public Switch tv_switch_check;
        public ImageView img_head;

        public VHolder(@NonNull View itemView) {
            super(itemView);
            tv_switch_name = itemView.findViewById(R.id.tv_switch_name);
            tv_switch_check = itemView.findViewById(R.id.tv_switch_check);
            img_head = itemView.findViewById(R.id.img_head);
        }
    }

    public interface OnMyItemClickListener{
        void myItemClick(int i);
        void myClick(int i,boolean check);
    }
}
