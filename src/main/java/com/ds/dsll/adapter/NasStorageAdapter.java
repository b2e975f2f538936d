/*
 * Lists storage volumes (StorageBean.Volume). Each row shows the volume's path, its total size and
 * its used size, which is total minus free, both formatted by FileUtil.getFormatFileSizes. A tap
 * on a row reports that row's position to an OnMyItemClickListener. setData must run before the
 * RecyclerView calls getItemCount, because the list field starts null.
 */
package com.ds.dsll.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.ds.dsll.R;
import com.ds.dsll.bean.StorageBean;
import com.ds.dsll.rtc.util.FileUtil;

import java.util.List;

public class NasStorageAdapter extends RecyclerView.Adapter<NasStorageAdapter.ViewHolder> {
    public Context context;
    /**
     * setData stores the caller's list here directly, so the adapter and the caller share one
     * list.
     */
    public List<StorageBean.Volume> list;

    public NasStorageAdapter(Context context) {
        this.context = context;
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_adapter_storage, parent, false);
        ViewHolder viewHolder = new ViewHolder(view);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, @SuppressLint("RecyclerView") final int position) {
        holder.tv_storage_name.setText(list.get(position).getPath());
        holder.tv_storage_capacity_num.setText("总容量：" + FileUtil.getFormatFileSizes(list.get(position).getTotal()));
        // Used space is derived: a volume with total 1000 and free 400 shows the formatted size of
        // 600.
        holder.tv_storage_capacity.setText("已用容量：" + FileUtil.getFormatFileSizes(list.get(position).getTotal() - list.get(position).getFree()));
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes the position the row was bound at. The listener must be set through
                // setOnMyItemClickListener before any tap.
                listener.myItemClick(position);
            }
        });
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        public TextView tv_storage_name, tv_storage_capacity_num, tv_storage_capacity;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            tv_storage_name = itemView.findViewById(R.id.tv_storage_name);
            tv_storage_capacity_num = itemView.findViewById(R.id.tv_storage_capacity_num);
            tv_storage_capacity = itemView.findViewById(R.id.tv_storage_capacity);

        }
    }

    public void setData(List<StorageBean.Volume> list) {
        this.list = list;
        notifyDataSetChanged();
    }

    public void setOnMyItemClickListener(OnMyItemClickListener listener) {
        this.listener = listener;
    }

    public OnMyItemClickListener listener;

    public interface OnMyItemClickListener {
        void myItemClick(int position);
    }
}
