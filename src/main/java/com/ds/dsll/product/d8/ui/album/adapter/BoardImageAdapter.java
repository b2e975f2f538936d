/*
 * RecyclerView adapter that loads each image address in its list into an ImageView with Glide.
 * setData replaces the whole list and redraws every row, and each bound item is center-cropped
 * with the same placeholder and error image. The protected constructor lets subclasses reuse this
 * binding with another item layout.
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

import java.util.ArrayList;
import java.util.List;

/**
 * Horizontal row of the images of one message-board entry, one image address per entry.
 */
public class BoardImageAdapter extends RecyclerView.Adapter<BoardImageAdapter.ViewHolder> {
    public final Context context;
    /**
     * The adapter owns this list. setData copies entries into it, so later changes to the caller's
     * list do not show up here.
     */
    public final List<String> list = new ArrayList<>();
    private final int itemLayout;

    public BoardImageAdapter(Context context) {
        this(context, R.layout.item_board_image);
    }

    /** The same images in another item layout (one holding an ImageView iv_image). */
    protected BoardImageAdapter(Context context, int itemLayout) {
        this.context = context;
        this.itemLayout = itemLayout;
    }

    public void setData(List<String> data) {
        // data must not be null, because addAll throws NullPointerException for a null collection.
        list.clear();
        list.addAll(data);
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(itemLayout, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        // Glide ties the request to the view's lifecycle, and into() cancels any earlier load
        // still aimed at a recycled view, so a reused row does not show the previous image.
        Glide.with(holder.ivImage)
                .load(list.get(position))
                .placeholder(R.mipmap.icon_photo_empty)
                .error(R.mipmap.icon_photo_empty)
                .transform(new CenterCrop())
                .into(holder.ivImage);
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        public final ImageView ivImage;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            ivImage = itemView.findViewById(R.id.iv_image);
        }
    }
}
