/*
 * Single-choice adapter for a list of images: setData replaces the items, and tapping a row makes
 * it the only selected item, redraws every row, then reports the tapped position to the registered
 * ClickBack.
 */
package com.ds.dsll.app.home.adapter;

import android.annotation.SuppressLint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.ds.dsll.R;
import com.ds.dsll.app.home.bean.AddHomeBean;

import java.util.ArrayList;
import java.util.List;

public class AddHomeAdapter extends RecyclerView.Adapter<AddHomeAdapter.ViewHolder> {
    public final List<AddHomeBean> list = new ArrayList<>();
    public ClickBack clickBack;

    /**
     * Sets isSelect true only where the index equals position; for example, position 1 of 3 items
     * gives false, true, false. A position outside the list clears every flag.
     */
    public void refreshList(int position) {
        for (int i = 0; i < list.size(); i++) {
            list.get(i).isSelect = position == i;
        }
        notifyDataSetChanged();
    }

    public interface ClickBack {
        void itemBack(int position);
    }

    public void setClickBack(ClickBack clickBack) {
        this.clickBack = clickBack;
    }

    public void setData(List<AddHomeBean> data) {
        list.clear();
        list.addAll(data);
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_add_home, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, @SuppressLint("RecyclerView") final int position) {
        holder.ivPicture.setImageResource(list.get(position).image);
        holder.ivPicture.setSelected(list.get(position).isSelect);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                refreshList(position);
                // Runs after the flags are updated, so the callback sees the new selection;
                // clickBack must be set before the first tap.
                clickBack.itemBack(position);
            }
        });
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        public ImageView ivPicture;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            ivPicture = itemView.findViewById(R.id.iv_picture);
        }
    }
}
