/*
 * Binds a list of photos into tiles loaded with Glide, with an edit mode in which tapping a tile
 * toggles its checkbox instead of opening it. Selection lives on each Photo's isSelected flag.
 * selCount is a running total changed only by tile taps and setAllSelect, and each change is
 * reported through NotifySelectStatus as the count and the list size. Outside edit mode a tap
 * opens PicturePreviewActivity with the photo's fileUrl.
 */
package com.ds.dsll.product.d8.ui.album.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.ds.dsll.R;
import com.ds.dsll.product.d8.bean.PhotoListBean;
import com.ds.dsll.product.d8.ui.album.PicturePreviewActivity;

import java.util.ArrayList;
import java.util.List;

public class AlbumDetailAdapter extends RecyclerView.Adapter<AlbumDetailAdapter.ViewHolder> {
    public final List<PhotoListBean.Photo> list = new ArrayList<>();
    public boolean isEdit;
    public final Context context;
    public int selCount = 0;
    public NotifySelectStatus notifySelectStatus;

    public interface NotifySelectStatus {
        void notify(int selCount, int all);
    }

    public AlbumDetailAdapter(Context context, NotifySelectStatus notifySelectStatus) {
        this.context = context;
        this.notifySelectStatus = notifySelectStatus;
    }

    /**
     * Rebinds every row so checkboxes appear or disappear with the mode.
     */
    public void setEdit(boolean edit) {
        isEdit = edit;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_album_detail, parent, false);
        return new ViewHolder(view);
    }

    public void setData(List<PhotoListBean.Photo> list) {
        this.list.clear();
        this.list.addAll(list);
        notifyDataSetChanged();
    }

    /**
     * Appends after the current items without clearing them.
     */
    public void addData(List<PhotoListBean.Photo> list) {
        this.list.addAll(list);
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        PhotoListBean.Photo photo = list.get(position);
        Glide.with(holder.siv_photo)
                .load(photo.fileUrl)
                .placeholder(R.mipmap.icon_photo_empty)
                .error(R.mipmap.icon_photo_empty)
                .transform(new CenterCrop())
                .into(holder.siv_photo);

        if (isEdit) {
            holder.tv_status.setVisibility(View.VISIBLE);
            // Holders are recycled, so the checkbox is reset from the model on every bind rather
            // than kept from the previous row.
            holder.tv_status.setChecked(photo.isSelected);
        } else {
            holder.tv_status.setVisibility(View.GONE);
        }

        // The listener captures this bind's photo and holder and is replaced each time the holder
        // is rebound.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isEdit) {
                    // Flips the box, copies its state to the model and moves the count one step:
                    // with 3 of 10 selected, selecting another reports (4, 10).
                    holder.tv_status.setChecked(!holder.tv_status.isChecked());
                    photo.isSelected = holder.tv_status.isChecked();
                    if (photo.isSelected) {
                        selCount++;
                    } else {
                        selCount--;
                    }
                    notifySelectStatus.notify(selCount, list.size());
                } else {
                    Intent intent = new Intent(context, PicturePreviewActivity.class);
                    intent.putExtra(PicturePreviewActivity.KEY_IMAGE_PATH, photo.fileUrl);
                    context.startActivity(intent);
                }
            }
        });
    }

    /**
     * Returns the adapter's own backing list, so changes made by callers affect what is shown once
     * the adapter is notified.
     */
    public List<PhotoListBean.Photo> getList() {
        return list;
    }

    /**
     * Collects selected photos into a new list in display order; the list is empty when nothing is
     * selected.
     */
    public List<PhotoListBean.Photo> getSelectedData() {
        List<PhotoListBean.Photo> selList = new ArrayList<>();
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i).isSelected) {
                selList.add(list.get(i));
            }
        }
        return selList;
    }

    public void setAllSelect(boolean selectAll) {
        for (int i = 0; i < list.size(); i++) {
            list.get(i).isSelected = selectAll;
        }
        // The count is set outright rather than adjusted, so it matches the flags just written:
        // selecting all of 10 items gives 10, clearing gives 0.
        this.selCount = selectAll ? list.size() : 0;
        notifyDataSetChanged();
        notifySelectStatus.notify(selCount, list.size());
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        public ImageView siv_photo;
        public CheckBox tv_status;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            siv_photo = itemView.findViewById(R.id.siv_photo);
            tv_status = itemView.findViewById(R.id.tv_status);
        }
    }
}
