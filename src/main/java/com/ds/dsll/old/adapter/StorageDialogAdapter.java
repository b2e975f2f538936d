/*
 * Shows storage volumes in a RecyclerView, one row per volume with its path, formatted free space
 * and a checkbox. setData replaces the rows and records pan_id, and each bind checks the row whose
 * path text equals that id. A row click reports its position to the listener set through
 * setOnMyItemClickListener.
 */
package com.ds.dsll.old.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.ds.dsll.R;
import com.ds.dsll.module.base.util.FileUtil;
import com.ds.dsll.old.bean.StorageBean;

import java.util.ArrayList;
import java.util.List;

public class StorageDialogAdapter extends RecyclerView.Adapter<StorageDialogAdapter.ViewHolder> {
    public final Context context;
    /**
     * The adapter's own list. setData copies into it, so later edits to the caller's list are not
     * shown.
     */
    public final List<StorageBean.Volume> list = new ArrayList<>();
    public String pan_id;
    public OnMyItemClickListener listener;

    public StorageDialogAdapter(Context context) {
        this.context = context;
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    /**
     * pan_id is stored before notifyDataSetChanged so every rebind compares against the new id. A
     * null list argument throws NullPointerException at addAll after the old rows are already
     * cleared.
     */
    public void setData(List<StorageBean.Volume> list,String pan_id) {
        this.pan_id=pan_id;
        this.list.clear();
        this.list.addAll(list);
        notifyDataSetChanged();
    }

    public void setOnMyItemClickListener(OnMyItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, @SuppressLint("RecyclerView") final int position) {
        holder.tv_storage.setText(list.get(position).getPath());
        holder.tv_free_space.setText("剩余空间：" + FileUtil.getFormatFileSizes(list.get(position).getFree()));

        // Both branches set the checkbox because holders are reused. With a null pan_id, no row is
        // checked.
        if (holder.tv_storage.getText().equals(pan_id)){
            holder.chekbox_consent.setChecked(true);
        } else {
            holder.chekbox_consent.setChecked(false);
        }

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // position is captured at bind time. setData rebinds every row, which keeps it
                // current after a data swap. The listener must be set before the first click.
                listener.myItemClick(position);
            }
        });
    }

    @Override
    @NonNull
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_storage_layout, parent, false);
        return new ViewHolder(view);
    }

    public interface OnMyItemClickListener {
        void myItemClick(int position);
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        public CheckBox chekbox_consent;
        public TextView tv_storage;
        public TextView tv_free_space;

        public ViewHolder(@NonNull View view) {
            super(view);
            tv_storage = view.findViewById(R.id.tv_storage);
            tv_free_space = view.findViewById(R.id.tv_free_space);
            chekbox_consent = view.findViewById(R.id.checkbox_consent);
        }
    }
}
