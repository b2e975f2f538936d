/*
 * Shows storage volumes one per row, with the volume's path, its total size and its used size,
 * both formatted by FileUtil. setData keeps the caller's list itself rather than a copy, so later
 * changes to that list show after the next notify. A tap reports only the row position to the
 * listener.
 */
package com.ds.dsll.old.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.ds.dsll.R;
import com.ds.dsll.module.base.util.FileUtil;
import com.ds.dsll.old.bean.StorageBean;

import java.util.List;

public class NasStorageAdapter extends RecyclerView.Adapter<NasStorageAdapter.ViewHolder> {
    public final Context context;
    /**
     * Held by reference from setData.
     */
    public List<StorageBean.Volume> list;

    public NasStorageAdapter(Context context) {
        this.context = context;
    }


    @Override
    public int getItemCount() {
        // list stays null until setData is called
        return list == null ? 0 : list.size();
    }

    public void setData(List<StorageBean.Volume> list) {
        this.list = list;
        notifyDataSetChanged();
    }

    public OnMyItemClickListener listener;
    public void setOnMyItemClickListener(OnMyItemClickListener listener) {
        this.listener = listener;
    }

    @SuppressLint("NotifyDataSetChanged")
    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, @SuppressLint("RecyclerView") int position) {

        holder.tv_storage_name.setText(list.get(position).getPath());
        // The prefix is fixed text, and FileUtil turns the byte total into a readable size.
        holder.tv_storage_capacity_num.setText("总容量："+FileUtil.getFormatFileSizes(list.get(position).getTotal()));
        // Used space is total minus free: with a total of 1000 and 250 free, 750 is formatted.
        holder.tv_storage_capacity.setText("已用容量："+FileUtil.getFormatFileSizes(list.get(position).getTotal()-list.get(position).getFree()));

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the index captured at bind time is passed; the listener looks up the volume
                // itself.
                listener.myItemClick(position);
            }
        });
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflated against parent without attaching, so RecyclerView can attach the row itself.
        @SuppressLint("InflateParams") View inflate = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_adapter_storage, parent, false);
        return new ViewHolder(inflate);
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        public final TextView tv_storage_name;
        public final TextView tv_storage_capacity_num;
        public final TextView tv_storage_capacity;

        public ViewHolder(@NonNull View item) {
            super(item);
            tv_storage_name = item.findViewById(R.id.tv_storage_name);
            tv_storage_capacity_num = item.findViewById(R.id.tv_storage_capacity_num);
            tv_storage_capacity = item.findViewById(R.id.tv_storage_capacity);
        }
    }

    public interface OnMyItemClickListener{
        void myItemClick(int position);
    }
}
