/*
 * Lists a task's media paths, which may be local files or remote URLs, as rounded thumbnails. Each
 * path's kind is worked out from its file extension, after the query part of a remote URL is cut
 * off. A tap opens an image or video preview, or passes an audio path to the listener. The delete
 * button shows when canEdit is set and removes the tapped path. Callers can also read per-kind
 * counts and the path list itself.
 */
package com.ds.dsll.product.d8.ui.grow;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.MultiTransformation;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.ds.dsll.R;
import com.ds.dsll.module.base.util.FileUtil;
import com.ds.dsll.module.device.preview.PreviewImageActivity;
import com.ds.dsll.module.device.preview.PreviewVideoActivity;

import java.util.ArrayList;
import java.util.List;

public class TaskMediaAdapter extends RecyclerView.Adapter<TaskMediaAdapter.ViewHolder> {
    /**
     * getList and getData return this list itself, so callers see and can change the adapter's
     * backing data.
     */
    public final List<String> list = new ArrayList<>();
    public final Context context;
    /**
     * These codes are returned by getItemViewType, but onCreateViewHolder ignores viewType and
     * inflates the same layout for every kind.
     */
    public static int TYPE_VIDEO = 1;
    public static int TYPE_PICTURE = 2;
    public static int TYPE_AUDIO = 3;
    public boolean canEdit = true;
    public OnItemClickListener mItemClickListener;

    public void setOnItemClickListener(OnItemClickListener mItemClickListener) {
        this.mItemClickListener = mItemClickListener;
    }

    public TaskMediaAdapter(Context context, boolean canEdit) {
        this.canEdit = canEdit;
        this.context = context;
    }

    @NonNull
    @Override
    public TaskMediaAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.sel_media_item, parent, false);
        return new ViewHolder(view);
    }

    public void setData(List<String> data) {
        list.clear();
        list.addAll(data);
        notifyDataSetChanged();
    }

    /**
     * Announces only the appended range. With 3 items and 2 new paths, index is 3 and rows 3 to 4
     * are inserted.
     */
    public void insert(List<String> data) {
        int index = list.size();
        list.addAll(data);
        notifyItemRangeInserted(index, data.size());
    }

    /**
     * Unlike the list overload, this rebinds every row.
     */
    public void insert(String img) {
        list.add(img);
        notifyDataSetChanged();
    }

    public void delete(int position) {
        try {
            // -1 is what getAbsoluteAdapterPosition returns while a row is being removed. That
            // case and any index past the end are ignored.
            if (position == -1 || list.size() <= position) {
                return;
            }
            list.remove(position);
            notifyItemRemoved(position);
            // Rebinds the rows after the removed one so their views match their new places.
            notifyItemRangeChanged(position, list.size());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public List<String> getList() {
        return list;
    }

    @Override
    public int getItemViewType(int position) {
        String path = list.get(position);
        return getType(path);
    }

    private int getType(String path) {
        // Only paths starting with http are trimmed. A remote path ending in a.mp4 followed by a
        // query is checked as a.mp4, so its query does not hide the extension.
        if (path.startsWith("http")) {
            // strip the query part of remote urls before checking the extension
            int index = path.indexOf("?");
            if (index >= 0) {
                path = path.substring(0, index);
            }
        }
        // Video is tested before audio, and any path that is neither, including unknown
        // extensions, counts as a picture.
        if (FileUtil.isCommonVideo(path)) {
            return TYPE_VIDEO;
        } else if (FileUtil.isCommonAudio(path)) {
            return TYPE_AUDIO;
        } else {
            return TYPE_PICTURE;
        }
    }

    /**
     * Counts by re-running getType on every path on each call; an empty list gives 0.
     */
    public int getImageCount() {
        int count = 0;
        if (list.size() > 0) {
            for (String path : list) {
                if (TYPE_PICTURE == getType(path)) {
                    count++;
                }
            }
        }
        return count;
    }

    public int getVideoCount() {
        int count = 0;
        if (list.size() > 0) {
            for (String path : list) {
                if (TYPE_VIDEO == getType(path)) {
                    count++;
                }
            }
        }
        return count;
    }

    public int getAudioCount() {
        int count = 0;
        if (list.size() > 0) {
            for (String path : list) {
                if (TYPE_AUDIO == getType(path)) {
                    count++;
                }
            }
        }
        return count;
    }

    @Override
    public void onBindViewHolder(@NonNull TaskMediaAdapter.ViewHolder holder, int position) {

        holder.thumb.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reads the position at tap time rather than the bound position, so taps stay
                // correct after inserts and removals without a rebind.
                int pos = holder.getAbsoluteAdapterPosition();
                if (pos == RecyclerView.NO_POSITION) {
                    return;
                }
                String path = list.get(pos);
                int type = getType(path);
                if (type == TYPE_VIDEO) {
                    gotoPreview(path, 0);
                } else if (type == TYPE_PICTURE) {
                    gotoPreview(path, 1);
                } else if (type == TYPE_AUDIO) {
                    // Audio is played by the caller; with no listener set, tapping an audio item
                    // does nothing.
                    if (mItemClickListener != null) {
                        mItemClickListener.onVoice(list.get(pos));
                    }
                }
            }
        });
        holder.delIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int pos = holder.getAbsoluteAdapterPosition();
                delete(pos);
            }
        });
        if (canEdit) {
            holder.delIv.setVisibility(View.VISIBLE);
        } else {
            holder.delIv.setVisibility(View.GONE);
        }

        if (getItemViewType(position) == TYPE_VIDEO) {
            holder.playBtn.setVisibility(View.VISIBLE);
            holder.playBtn.setImageResource(R.mipmap.ico_play);
        } else if (getItemViewType(position) == TYPE_AUDIO) {
            holder.playBtn.setVisibility(View.VISIBLE);
            holder.playBtn.setImageResource(R.mipmap.ico_yinpin);
            // Audio items also get a green background behind the thumbnail.
            holder.thumb.setBackgroundColor(0xff4ac64b);
        } else {
            holder.playBtn.setVisibility(View.GONE);
        }
        RequestOptions options = new RequestOptions().transform(new MultiTransformation(new CenterCrop(), new RoundedCorners(10)));
        String path = list.get(position);
        // Every kind, including audio, goes through Glide with the same center crop and rounded
        // corners.
        Glide.with(holder.itemView.getContext()).load(path)
                .diskCacheStrategy(DiskCacheStrategy.ALL).apply(options).into(holder.thumb);
    }

    /**
     * isImage 1 opens the image preview; any other value opens the video preview. Both screens
     * receive the path and the D8 product number.
     */
    private void gotoPreview(String path, int isImage) {
        Intent intent;
        if (isImage == 1) {
            intent = new Intent(context, PreviewImageActivity.class);
            intent.putExtra("fileUrl", path);
            // Image previews also get hide_action.
            intent.putExtra("productNo", "D8");
            intent.putExtra("hide_action", true);
        } else {
            intent = new Intent(context, PreviewVideoActivity.class);
            intent.putExtra("fileUrl", path);
            intent.putExtra("productNo", "D8");
        }
        context.startActivity(intent);
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        public ImageView thumb, delIv, playBtn;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            thumb = itemView.findViewById(R.id.thumb);
            delIv = itemView.findViewById(R.id.delete_btn);
            playBtn = itemView.findViewById(R.id.play_btn);
        }
    }

    /**
     * Only taps on audio items reach this listener.
     */
    public interface OnItemClickListener {

        // play an audio item
        void onVoice(String url);
    }

    public List<String> getData() {
        return list;
    }
}
