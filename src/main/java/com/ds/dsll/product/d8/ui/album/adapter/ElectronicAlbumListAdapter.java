/*
 * Shows album photos as a grid of thumbnails that can be selected for a limited-size pick. The
 * caller fills `list` through setData or addData, switches modes with setEdit and setShow, and
 * passes the currently chosen ids through setTextData. onBindViewHolder combines each photo's own
 * isSelected flag with its position in selectedPhotoIds to draw a numbered badge in edit mode. It
 * also greys out photos once the pick limit is reached. Taps are only forwarded as positions to
 * the onClick callback, so the owner decides how selection changes.
 */
package com.ds.dsll.product.d8.ui.album.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.ds.dsll.R;
import com.ds.dsll.product.d8.bean.PhotoListBean;
import com.ds.dsll.product.d8.ui.album.ElectronicAlbumListActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * @Description: 电子相册 文件夹 adpter
 */
public class ElectronicAlbumListAdapter extends RecyclerView.Adapter<ElectronicAlbumListAdapter.ViewHolder> {
    /**
     * Read during binding only; setEdit does not refresh, so a change shows on the next notify
     * from another setter.
     */
    public boolean isEdit; //是否为可编辑状态


    public interface onClick {
        void itemClick(int position);
    }

    /**
     * Must be set through setOnClick before any item is tapped, because the click listener calls
     * it without a null check.
     */
    public ElectronicAlbumListAdapter.onClick onClick;
    public final List<PhotoListBean.Photo> list = new ArrayList<>();
    /**
     * Ids in the order they were chosen; a photo's index here, plus one, is the number drawn on
     * its badge.
     */
    public final List<Integer> selectedPhotoIds = new ArrayList<>();
    /**
     * Controls whether the status badge is visible at all, separate from edit mode.
     */
    public boolean isShow;

    public void setShow(boolean show) {
        isShow = show;
        notifyDataSetChanged();
    }

    public final Context context;

    public ElectronicAlbumListAdapter(Context context) {
        this.context = context;
    }


    public void setOnClick(ElectronicAlbumListAdapter.onClick onClick) {
        this.onClick = onClick;
    }

    /**
     * Replaces the whole backing list, unlike addData, which appends a further page to it.
     */
    public void setData(List<PhotoListBean.Photo> dataList) {
        list.clear();
        list.addAll(dataList);
        notifyDataSetChanged();
    }

    public void addData(List<PhotoListBean.Photo> dataList) {
        list.addAll(dataList);
        notifyDataSetChanged();
    }

    /**
     * Builds a new list holding only the selected photos; getList instead returns the live backing
     * list.
     */
    public List<PhotoListBean.Photo> getData() {
        List<PhotoListBean.Photo> photoList = new ArrayList<>();
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i).isSelected) {
                photoList.add(list.get(i));
            }
        }
        return photoList;
    }

    /**
     * Callers need at least one selected photo: with none the record is empty and substring(0, -1)
     * throws. With selected folders 4 and 7 it builds "4,7," and then trims the last comma.
     */
    public String getSelectRecord() {
        String record = "";
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i).isSelected) {
                record += list.get(i).folderId + ",";
            }
        }
        return record.substring(0, record.length() - 1);
    }


    public void setEdit(boolean edit) {
        isEdit = edit;
    }

    public void setAllSelect(boolean isSelect) {
        for (int i = 0; i < list.size(); i++) {
            list.get(i).isSelected = isSelect;
        }
        notifyDataSetChanged();
    }

    public List<PhotoListBean.Photo> getList() {
        return list;
    }


    public void setTextData(List<Integer> convertPhotoIds) {
        selectedPhotoIds.clear();
        selectedPhotoIds.addAll(convertPhotoIds);
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(
                R.layout.adapter_ablum_list, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        // -1 when this photo's id is not among the chosen ids.
        int index = selectedPhotoIds.indexOf(list.get(position).id);
        if (isEdit) {
            // With canSelectPhotoSize 9 and nine ids chosen, every photo not already chosen gets
            // the grey overlay to show it cannot be added.
            if (selectedPhotoIds.size() >= ElectronicAlbumListActivity.canSelectPhotoSize && index == -1) {
                holder.siv_photo.setForeground(context.getDrawable(R.drawable.bc_item_grey_6dp));
            } else {
                holder.siv_photo.setForeground(null);
            }
            // A selected photo whose id is third in selectedPhotoIds shows "3".
            holder.tv_status.setText(list.get(position).isSelected ? index + 1 + "" : "");
            holder.tv_status.setBackgroundResource(list.get(position).isSelected ?
                    R.drawable.bc_item_blue_photo_selected : R.mipmap.icon_photo_unselected);
        } else {
            holder.siv_photo.setForeground(null);
            holder.tv_status.setText("");
            holder.tv_status.setBackgroundResource(list.get(position).isSelected ?
                    R.mipmap.icon_photo_selected : R.mipmap.icon_photo_unselected);
        }
        Glide.with(holder.siv_photo).load(list.get(position).fileUrl).
                placeholder(R.mipmap.icon_photo_empty).error(R.mipmap.icon_photo_empty).transform(new CenterCrop()).into(holder.siv_photo);

        if (isShow) {
            holder.tv_status.setVisibility(View.VISIBLE);
        } else {
            holder.tv_status.setVisibility(View.GONE);
        }
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reads the position at click time rather than capturing `position`, so the index
                // stays correct after items move without a rebind.
                onClick.itemClick(holder.getAbsoluteAdapterPosition());
            }
        });
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        public ImageView siv_photo;
        public TextView tv_status;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            siv_photo = itemView.findViewById(R.id.siv_photo);
            tv_status = itemView.findViewById(R.id.tv_status);
        }
    }
}
