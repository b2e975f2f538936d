/*
 * Shows up to MAX_LENGTH picked photos as a grid of thumbnails, followed by one "add" tile while
 * fewer than MAX_LENGTH are held. The adapter position equal to list.size() is always the add
 * tile, and getItemViewType, getItemCount and the insert and delete notifications all depend on
 * that rule. Clicks leave through OnItemClickListener: the add tile calls selectPhoto, a thumbnail
 * calls onItemClick with its LocalMedia, and the delete icon removes that photo in place.
 */
package com.ds.dsll.app.my.measure;

import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.ds.dsll.R;
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.entity.LocalMedia;

import java.util.ArrayList;
import java.util.List;

public class AddPhotoAdapter extends RecyclerView.Adapter<AddPhotoAdapter.ViewHolder> {

    /**
     * Backing list of picked photos; getList returns this same instance, so a caller that changes
     * it must also notify the adapter.
     */
    public final List<LocalMedia> list = new ArrayList<>();

    public static int TYPE_ADD = 1;
    public static int TYPE_PICTURE = 2;
    public static final int MAX_LENGTH = 3;

    public OnItemClickListener mItemClickListener;

    /**
     * True for the slot just past the last photo; when the list is full getItemCount does not
     * count that slot, so it is never bound.
     */
    private boolean isShowAddItem(int position) {
        int size = list.size();
        return position == size;
    }

    public void delete(int position) {
        try {
            // NO_POSITION and out-of-range positions are ignored; any exception thrown while
            // notifying is printed and swallowed.
            if (position != RecyclerView.NO_POSITION && list.size() > position) {
                list.remove(position);
                notifyItemRemoved(position);
                // The add tile comes back once the list drops below MAX_LENGTH.
                if (list.size() == MAX_LENGTH - 1) {
                    notifyItemInserted(list.size());
                }
                // Rebinds every item from the removed slot onward so the shifted thumbnails and
                // the add tile match their new positions.
                notifyItemRangeChanged(position, list.size());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public int getItemCount() {
        // Example: 2 photos give 3 items (two thumbnails plus the add tile); 3 photos give 3 items
        // and no add tile.
        return list.size() < MAX_LENGTH ? list.size() + 1 : list.size();
    }

    @Override
    public int getItemViewType(int position) {
        if (isShowAddItem(position)) {
            return TYPE_ADD;
        } else {
            return TYPE_PICTURE;
        }
    }

    public List<LocalMedia> getList() {
        return list;
    }

    /**
     * The parameter shadows the field, so list.size() in the insert notice is the batch size.
     * Example: 1 photo held plus a batch of 2 announces items 1 and 2 as inserted; the size then
     * reaches 3, so the add tile now at position 3 is announced as removed.
     */
    public void insert(List<LocalMedia> list) {
        int start = this.list.size();
        this.list.addAll(list);
        notifyItemRangeInserted(start, list.size());
        // The add tile, pushed one past the new photos, is dropped once MAX_LENGTH is reached.
        if (this.list.size() >= MAX_LENGTH) {
            notifyItemRemoved(this.list.size());
        }
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.mItemClickListener = listener;
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        // The add tile binds no image; it only forwards its click to selectPhoto.
        if (getItemViewType(position) == TYPE_ADD) {
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mItemClickListener != null) {
                        mItemClickListener.selectPhoto();
                    }
                }
            });
        } else {
            holder.thumb.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The position is read when the click happens, not captured at bind time, so
                    // it stays correct after earlier items are removed.
                    int position = holder.getAbsoluteAdapterPosition();
                    if (position != RecyclerView.NO_POSITION && mItemClickListener != null) {
                        mItemClickListener.onItemClick(list.get(position));
                    }
                }
            });
            holder.delIv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int position = holder.getAbsoluteAdapterPosition();
                    delete(position);
                }
            });

            RequestOptions requestOptions = new RequestOptions();
            // Rounds the thumbnail corners with a 10-pixel radius.
            requestOptions = RequestOptions.bitmapTransform(new RoundedCorners(10));

            LocalMedia media = list.get(position);
            String url = media.getAvailablePath();
            // A content-scheme path is parsed into a Uri only when the item is neither cropped nor
            // compressed; in every other case the path string goes to Glide as is.
            Glide.with(holder.itemView.getContext()).load(PictureMimeType.isContent(url) && !media.isCut() && !media.isCompressed() ? Uri.parse(url) : url)
                    .apply(requestOptions)
                    .centerCrop()
                    .diskCacheStrategy(DiskCacheStrategy.ALL).into(holder.thumb);
        }
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view;
        // The layout is picked by view type; only the picture layout is looked up for a delete
        // button.
        if (viewType == TYPE_ADD) {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.add_img_item,
                    parent, false);
            return new ViewHolder(view, true);
        } else {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.sel_photo_item,
                    parent, false);
            return new ViewHolder(view, false);
        }
    }

    public void insert(LocalMedia data) {
        list.add(data);
        notifyDataSetChanged();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {

        public ImageView thumb;

        public ImageView delIv;

        public ViewHolder(@NonNull View itemView, boolean isAddBtn) {
            super(itemView);
            thumb = itemView.findViewById(R.id.thumb);

            // delIv stays null for the add tile, so only picture holders may touch it.
            if (!isAddBtn) {
                delIv = itemView.findViewById(R.id.delete_btn);
            }
        }
    }

    /**
     * Implemented by the hosting screen to show a tapped photo and to open photo selection.
     */
    public interface OnItemClickListener {
        void onItemClick(LocalMedia media);

        void selectPhoto();
    }
}
