/*
 * Shows photo rows in a RecyclerView, each with a tick image the user can toggle. Rows live in one
 * shared list. The view holder reads that list to bind the picture and the tick state, and writes
 * each toggle back into the row's isSelect flag. getData later filters the list on that flag.
 */
package com.ds.dsll.activity.d8.setting.screen.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.ds.dsll.R;
import com.ds.dsll.rtc.http.bean.Row;

import java.util.ArrayList;
import java.util.List;

public class ScreenPhotoAdapter extends RecyclerView.Adapter<ScreenPhotoAdapter.ScreenPhotoViewHolder> {
    public Context context;
    /**
     * Backing list shared with the view holders. setData and addData change it and then refresh
     * every item.
     */
    public List<Row> data = new ArrayList<>();

    public ScreenPhotoAdapter(Context context) {
        this.context = context;
    }

    public void addData(List<Row> list) {
        data.addAll(list);
        notifyDataSetChanged();
    }

    /**
     * Returns a new list holding only the rows whose isSelect is true, in display order. If
     * nothing is ticked, the list is empty.
     */
    public List<Row> getData() {
        List<Row> result = new ArrayList<>();
        for (int i = 0; i < data.size(); i++) {
            if (data.get(i).isSelect) {
                result.add(data.get(i));
            }
        }
        return result;
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    /**
     * Clears and refills the existing list instead of swapping in a new object, so the holders
     * that read data keep seeing the current rows.
     */
    public void setData(List<Row> list) {
        data.clear();
        addData(list);
    }

    @Override
    public void onBindViewHolder(@NonNull ScreenPhotoViewHolder holder, int position) {
        holder.setData(position);
    }

    @NonNull
    @Override
    public ScreenPhotoAdapter.ScreenPhotoViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_screen_photo, parent, false);
        return new ScreenPhotoViewHolder(view);
    }

    public class ScreenPhotoViewHolder extends RecyclerView.ViewHolder {
        public ImageView ivPhoto;
        public ImageView ivSelect;

        public ScreenPhotoViewHolder(@NonNull View itemView) {
            super(itemView);
            ivPhoto = itemView.findViewById(R.id.iv_photo);
            ivSelect = itemView.findViewById(R.id.iv_select);
        }

        /**
         * Sets the tick from the row, then installs a fresh listener on each bind. The listener
         * flips the view's selected state and copies it into the row at the bound position, so the
         * row stays the source of truth when the view is recycled.
         */
        public void setData(int position) {
            Row item = data.get(position);
            ivSelect.setSelected(item.isSelect);
            ivSelect.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ivSelect.setSelected(!ivSelect.isSelected());
                    data.get(position).isSelect = ivSelect.isSelected();
                }
            });
            Glide.with(itemView.getContext()).load(item.fileUrl).into(ivPhoto);
        }
    }
}
