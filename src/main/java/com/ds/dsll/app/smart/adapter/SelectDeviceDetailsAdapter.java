/*
 * Adapter that shows one row per action of a device, using each action's name. setData replaces
 * the whole list and redraws it. A row click reports the row's position to the ItemClick set by
 * setItemClick. Clicks are ignored while none is set.
 */
package com.ds.dsll.app.smart.adapter;

import android.annotation.SuppressLint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.ds.dsll.R;
import com.ds.dsll.app.smart.bean.SelectDeviceDetailsBean;

import java.util.ArrayList;
import java.util.List;

/**
 * Action list of one device (for example "开启" / "关闭"). Each row shows the action name.
 */
public class SelectDeviceDetailsAdapter extends RecyclerView.Adapter<SelectDeviceDetailsAdapter.ViewHolder> {

    /**
     * setData copies the given items into this list, so later changes to the caller's list do not
     * show here. The argument must not be null, because addAll throws on null.
     */
    public final List<SelectDeviceDetailsBean.Data> list = new ArrayList<>();

    @SuppressLint("NotifyDataSetChanged")
    public void setData(List<SelectDeviceDetailsBean.Data> data) {
        list.clear();
        list.addAll(data);
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_select_device_details, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        holder.tv_action_name.setText(list.get(position).getName());
        // The position is read when the click happens, not when the row is bound, so it is correct
        // after rows shift. It can be RecyclerView.NO_POSITION while the row is being removed.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (itemClick != null) {
                    itemClick.itemClick(holder.getAbsoluteAdapterPosition());
                }
            }
        });
    }

    /**
     * Null means clicks do nothing.
     */
    public ItemClick itemClick;

    public void setItemClick(ItemClick itemClick) {
        this.itemClick = itemClick;
    }

    public interface ItemClick {
        void itemClick(int position);
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        public TextView tv_action_name;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            tv_action_name = itemView.findViewById(R.id.tv_action_name);
        }
    }
}
