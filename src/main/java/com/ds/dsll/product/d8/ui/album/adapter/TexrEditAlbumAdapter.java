/*
 * Adapter that shows the fileUrl image of each AlbumBean with a delete mark on every item. setData
 * copies the given list and redraws. The adapter never removes entries itself, so after itemClick
 * the caller has to change its own list and call setData again before the item disappears.
 */
package com.ds.dsll.product.d8.ui.album.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.ds.dsll.R;
import com.ds.dsll.product.d8.bean.AlbumBean;

import java.util.ArrayList;
import java.util.List;

/**
 * Images picked for a message or reminder being edited. Tapping an item's delete mark hands its
 * position to the onClick listener, which removes it from the caller's list.
 */
public class TexrEditAlbumAdapter extends RecyclerView.Adapter<TexrEditAlbumAdapter.ViewHolder> {
    public final Context context;
    /**
     * This is a private copy that setData fills. The caller's list is not shared with it.
     */
    public final List<AlbumBean> list = new ArrayList<>();
    /**
     * The listener is optional, and taps on a delete mark are ignored while it is null.
     */
    public onClick onClick;

    public TexrEditAlbumAdapter(Context context) {
        this.context = context;
    }

    public void setData(List<AlbumBean> data) {
        list.clear();
        list.addAll(data);
        notifyDataSetChanged();
    }

    public void setOnClick(onClick onClick) {
        this.onClick = onClick;
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_text_edit_album, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        AlbumBean bean = list.get(position);
        Glide.with(holder.ivImage)
                .load(bean.fileUrl)
                .placeholder(R.mipmap.icon_photo_empty)
                .error(R.mipmap.icon_photo_empty)
                .transform(new CenterCrop())
                .into(holder.ivImage);
        // A fresh listener is set on every bind, which replaces the one left over from the item
        // this holder showed before.
        holder.ivDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is read when the tap happens rather than captured at bind time,
                // because later inserts or removals shift it. NO_POSITION, for example during a
                // pending full data change, is skipped.
                int pos = holder.getAdapterPosition();
                if (onClick != null && pos != RecyclerView.NO_POSITION) {
                    onClick.itemClick(pos);
                }
            }
        });
    }

    /**
     * Receives the adapter position of the item whose delete mark was tapped.
     */
    public interface onClick {
        void itemClick(int position);
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        public final ImageView ivImage;
        public final ImageView ivDelete;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            ivImage = itemView.findViewById(R.id.iv_image);
            ivDelete = itemView.findViewById(R.id.iv_delete);
        }
    }
}
