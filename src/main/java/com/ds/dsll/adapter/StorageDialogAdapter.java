/*
 * Lists storage volumes in a RecyclerView, showing each volume's path, its free space formatted by
 * FileUtil, and a checkbox ticked only for the volume whose path matches the selected id. setData
 * replaces the adapter's own list contents and the selected id together, then redraws every row.
 * Taps on a row are passed to the registered listener by position.
 */
package com.ds.dsll.adapter;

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
import com.ds.dsll.bean.StorageBean;
import com.ds.dsll.rtc.util.FileUtil;

import java.util.ArrayList;
import java.util.List;

public class StorageDialogAdapter extends RecyclerView.Adapter<StorageDialogAdapter.ViewHolder> {
    public Context context;
    /**
     * The adapter owns this list; setData copies entries into it, so later changes to the caller's
     * list do not show here until setData is called again.
     */
    public List<StorageBean.Volume> list = new ArrayList<>();
    public OnMyItemClickListener listener;
    public String pan_id;

    public StorageDialogAdapter(Context context) {
        this.context = context;
    }

    @Override
    public int getItemCount() {
        return list.size();
    }
    /**
     * The list is cleared before adding, so repeated calls do not duplicate entries;
     * notifyDataSetChanged rebinds every row, which also moves the tick when pan_id changes.
     */
    public void setData(List<StorageBean.Volume> list,String pan_id){
        this.pan_id = pan_id;
        this.list.clear();
        this.list.addAll(list);
        notifyDataSetChanged();
    }

    public void setOnMyItemClickListener(OnMyItemClickListener listener){
        this.listener = listener;
    }


    @Override
    public void onBindViewHolder(@NonNull StorageDialogAdapter.ViewHolder holder, @SuppressLint("RecyclerView") int position) {
        holder.tv_storage.setText(list.get(position).getPath());
        holder.tv_free_space.setText("剩余空间："+ FileUtil.getFormatFileSizes(list.get(position).getFree()));
        // The checkbox is set in both branches so a recycled holder never keeps a tick from
        // another volume; with a null pan_id no box is ticked.
        if(holder.tv_storage.getText().equals(pan_id)){
            holder.chekbox_consent.setChecked(true);
        } else {
            holder.chekbox_consent.setChecked(false);
        }

        // The listener receives the position captured when this row was bound, and a listener must
        // be registered through setOnMyItemClickListener before any row is tapped.
        holder.itemView.setOnClickListener(new View.OnClickListener() { //item 的点击事件
            @Override
            public void onClick(View v) {
                listener.myItemClick(position);
            }
        });
    }

    @NonNull
    @Override
    public StorageDialogAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_storage_layout,parent,false);
        return new ViewHolder(itemView);
    }


    public class ViewHolder extends RecyclerView.ViewHolder{

        public TextView tv_storage;
        public TextView tv_free_space;
        public CheckBox chekbox_consent;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);

            tv_storage = itemView.findViewById(R.id.tv_storage);
            tv_free_space = itemView.findViewById(R.id.tv_free_space);
            chekbox_consent = itemView.findViewById(R.id.chekbox_consent);

        }
    }

    public interface OnMyItemClickListener{

        void myItemClick(int position);

    }
}
