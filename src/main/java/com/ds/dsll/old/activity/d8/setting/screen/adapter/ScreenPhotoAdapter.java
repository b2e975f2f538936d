/*
 * Backs a RecyclerView of photo rows. Each cell loads the row's fileUrl with Glide and has a
 * toggle that writes its state straight into the shared data list, so getData later returns just
 * the rows the user ticked. setData replaces the list and addData appends to it, each followed by
 * the matching change notification.
 */
package com.ds.dsll.old.activity.d8.setting.screen.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.ds.dsll.R;
import com.ds.dsll.module.http.bean.request.Row;

import java.util.ArrayList;
import java.util.List;

public class ScreenPhotoAdapter extends RecyclerView.Adapter<ScreenPhotoAdapter.ScreenPhotoViewHolder> {

    public final Context context;
    public final List<Row> data = new ArrayList<>();

    public ScreenPhotoAdapter(Context context) {
        this.context = context;
    }

    @NonNull
    @Override
    public ScreenPhotoViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_screen_photo, parent, false);
        return new ScreenPhotoViewHolder(itemView);
    }

    @Override
    public int getItemViewType(int position) {
        // Returning the position makes every item its own view type, so the recycled pool only
        // hands a holder back for the index it was created for.
        return position;
    }

    @Override
    public void onBindViewHolder(@NonNull ScreenPhotoViewHolder holder, int position) {
        holder.setData(holder.getAbsoluteAdapterPosition());
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    public void setData(List<Row> data) {
        this.data.clear();
        notifyDataSetChanged();
        // After the clear and full refresh, the new rows are announced as inserted from index 0;
        // for example, 5 rows give notifyItemRangeInserted(0, 5).
        addData(data, 0, data.size());
    }

    /**
     * The whole list is always appended at the end. positionStart and itemCount only shape the
     * notification, so they must describe where the appended rows landed.
     */
    public void addData(List<Row> data, int positionStart, int itemCount) {
        this.data.addAll(data);
        notifyItemRangeInserted(positionStart,itemCount);
    }

    /**
     * Builds a new list of the rows whose isSelect is true, in list order; it is empty when
     * nothing is ticked.
     */
    public List<Row> getData() {
        List<Row> selectData = new ArrayList<>();
        for (int i = 0; i < data.size(); i++) {
            if (data.get(i).isSelect) {
                selectData.add(data.get(i));
            }
        }
        return selectData;
    }

    public class ScreenPhotoViewHolder extends RecyclerView.ViewHolder {
        public ScreenPhotoViewHolder(@NonNull View itemView) {
            super(itemView);
            ivPhoto = itemView.findViewById(R.id.iv_photo);
            ivSelect = itemView.findViewById(R.id.iv_select);
        }

        public ImageView ivPhoto;
        public ImageView ivSelect;

        public void setData(final int position) {
            Row photo = data.get(position);
            ivSelect.setSelected(photo.isSelect);
            ivSelect.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Flips the toggle and stores the new state on the row at the bound position,
                    // which is what getData reads.
                    ivSelect.setSelected(!ivSelect.isSelected());
                    data.get(position).isSelect = ivSelect.isSelected();
                }
            });
            Glide.with(itemView.getContext()).load(photo.fileUrl).into(ivPhoto);
        }
    }
}
