// Stand-in for PictureSelector early v3 (LuckSiege; that API is not served by any registry): the media grid. Each cell
// shows the thumbnail and a check mark with the pick order; a video also shows its length. Tapping the check
// mark asks the listener to select or deselect (refused with a toast once maxSelectNum are picked), tapping
// the cell opens it; an optional first cell opens the camera.
package com.luck.picture.lib.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.config.PictureSelectionConfig;
import com.luck.picture.lib.entity.LocalMedia;
import com.luck.picture.lib.manager.SelectedManager;

import java.util.ArrayList;
import java.util.Locale;

/**
 * Lays out a media grid whose adapter positions shift by one when the camera cell is shown:
 * position 0 is then the camera, and the media index is the adapter position minus one. Each cell
 * is a square frame built in code. Binding loads the thumbnail through the static image engine
 * when one is set and numbers the check mark by the media's index in the shared selected list. If
 * the mask option is on, unselected images are dimmed once the selection count reaches
 * maxSelectNum. A check-mark tap on an unselected item at that limit shows a toast and stops.
 * Otherwise the listener decides, and the whole grid is then redrawn to refresh every order
 * number. Videos show their length as minutes and seconds, so 125000 ms gives 02:05.
 */
public class PictureImageGridAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static final int TYPE_CAMERA = 1;
    private static final int TYPE_MEDIA = 2;

    private final Context context;
    private final PictureSelectionConfig config;
    private boolean displayCamera;
    private ArrayList<LocalMedia> data = new ArrayList<>();
    private OnItemClickListener listener;

    public interface OnItemClickListener {
        void openCameraClick();

        /** view is the check mark, still in its old selected state; returns 0 when picked, 1 when unpicked. */
        int onSelected(View view, int position, LocalMedia media);

        void onItemClick(View view, int position, LocalMedia media);

        void onItemLongClick(View view, int position);
    }

    public PictureImageGridAdapter(Context context, PictureSelectionConfig config) {
        this.context = context;
        this.config = config;
    }

    public void setDisplayCamera(boolean displayCamera) {
        this.displayCamera = displayCamera;
    }

    public ArrayList<LocalMedia> getData() {
        return data;
    }

    public void setDataAndDataSetChanged(ArrayList<LocalMedia> data) {
        this.data = data == null ? new ArrayList<>() : data;
        notifyDataSetChanged();
    }

    public boolean isDataEmpty() {
        return data.isEmpty();
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    public int getItemViewType(int position) {
        return displayCamera && position == 0 ? TYPE_CAMERA : TYPE_MEDIA;
    }

    @Override
    public int getItemCount() {
        return data.size() + (displayCamera ? 1 : 0);
    }

    private static class CameraHolder extends RecyclerView.ViewHolder {
        CameraHolder(View view) {
            super(view);
        }
    }

    private static class MediaHolder extends RecyclerView.ViewHolder {
        final ImageView image;
        final TextView check;
        final TextView duration;

        MediaHolder(View view, ImageView image, TextView check, TextView duration) {
            super(view);
            this.image = image;
            this.check = check;
            this.duration = duration;
        }
    }

    /** A square cell: as high as it is wide. */
    private static class SquareFrame extends FrameLayout {
        SquareFrame(Context context) {
            super(context);
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            super.onMeasure(widthMeasureSpec, widthMeasureSpec);
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        Context ctx = parent.getContext();
        float density = ctx.getResources().getDisplayMetrics().density;
        SquareFrame cell = new SquareFrame(ctx);
        cell.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        if (viewType == TYPE_CAMERA) {
            TextView camera = new TextView(ctx);
            camera.setText("拍摄");
            camera.setGravity(Gravity.CENTER);
            camera.setBackgroundColor(Color.DKGRAY);
            camera.setTextColor(Color.WHITE);
            cell.addView(camera, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                    FrameLayout.LayoutParams.MATCH_PARENT));
            return new CameraHolder(cell);
        }
        ImageView image = new ImageView(ctx);
        image.setScaleType(ImageView.ScaleType.CENTER_CROP);
        cell.addView(image, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT));
        TextView check = new TextView(ctx);
        int size = (int) (24 * density);
        int margin = (int) (4 * density);
        check.setGravity(Gravity.CENTER);
        check.setTextColor(Color.WHITE);
        check.setTextSize(12);
        FrameLayout.LayoutParams checkLp = new FrameLayout.LayoutParams(size, size, Gravity.TOP | Gravity.END);
        checkLp.setMargins(margin, margin, margin, margin);
        cell.addView(check, checkLp);
        TextView duration = new TextView(ctx);
        duration.setTextColor(Color.WHITE);
        duration.setTextSize(11);
        duration.setPadding(margin, margin, margin, margin);
        cell.addView(duration, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.START));
        return new MediaHolder(cell, image, check, duration);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int adapterPosition) {
        if (holder instanceof CameraHolder) {
            holder.itemView.setOnClickListener(v -> {
                if (listener != null) {
                    listener.openCameraClick();
                }
            });
            return;
        }
        final MediaHolder h = (MediaHolder) holder;
        final int position = adapterPosition - (displayCamera ? 1 : 0);
        final LocalMedia media = data.get(position);
        if (PictureSelectionConfig.imageEngine != null) {
            PictureSelectionConfig.imageEngine.loadGridImage(context, media.getAvailablePath(), h.image);
        }
        int order = SelectedManager.getSelectedResult().indexOf(media);
        boolean selected = order >= 0;
        h.check.setSelected(selected);
        h.check.setText(selected ? String.valueOf(order + 1) : "");
        GradientDrawable mark = new GradientDrawable();
        mark.setShape(GradientDrawable.OVAL);
        mark.setColor(selected ? 0xFF3D8BF2 : 0x66000000);
        mark.setStroke(2, Color.WHITE);
        h.check.setBackground(mark);
        boolean full = SelectedManager.getSelectCount() >= config.maxSelectNum;
        h.image.setAlpha(config.isMaxSelectEnabledMask && full && !selected ? 0.5f : 1f);
        if (PictureMimeType.isHasVideo(media.getMimeType())) {
            long seconds = media.getDuration() / 1000;
            h.duration.setText(String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60));
            h.duration.setVisibility(View.VISIBLE);
        } else {
            h.duration.setVisibility(View.GONE);
        }
        h.check.setOnClickListener(v -> {
            if (listener == null) {
                return;
            }
            if (!v.isSelected() && SelectedManager.getSelectCount() >= config.maxSelectNum) {
                Toast.makeText(context, "你最多可以选择" + config.maxSelectNum + "个文件", Toast.LENGTH_SHORT).show();
                return;
            }
            listener.onSelected(v, position, media);
            notifyDataSetChanged();
        });
        h.itemView.setOnClickListener(v -> {
            if (listener != null) {
                listener.onItemClick(v, position, media);
            }
        });
        h.itemView.setOnLongClickListener(v -> {
            if (listener != null) {
                listener.onItemLongClick(v, position);
            }
            return true;
        });
    }
}
