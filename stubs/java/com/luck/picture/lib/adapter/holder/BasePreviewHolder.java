// Stand-in for PictureSelector early v3 (LuckSiege; that API is not served by any registry): one preview page: the image
// (a video shows its frame and a play button that opens it in a player app). A tap calls onBackPressed, a long
// press onLongPressDownload.
package com.luck.picture.lib.adapter.holder;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.config.PictureSelectionConfig;
import com.luck.picture.lib.entity.LocalMedia;

import java.io.File;

public class BasePreviewHolder extends RecyclerView.ViewHolder {
    public final ImageView imageView;
    public final TextView playButton;

    public interface OnPreviewEventListener {
        void onBackPressed();

        void onPreviewVideoTitle(String videoName);

        void onLongPressDownload(LocalMedia media);
    }

    private BasePreviewHolder(@NonNull FrameLayout root, ImageView imageView, TextView playButton) {
        super(root);
        this.imageView = imageView;
        this.playButton = playButton;
    }

    public static BasePreviewHolder create(ViewGroup parent) {
        FrameLayout root = new FrameLayout(parent.getContext());
        root.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        ImageView imageView = new ImageView(parent.getContext());
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        root.addView(imageView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT));
        TextView play = new TextView(parent.getContext());
        play.setText("\u25B6");
        play.setTextSize(48);
        play.setTextColor(Color.WHITE);
        root.addView(play, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        return new BasePreviewHolder(root, imageView, play);
    }

    public void bind(final LocalMedia media, final OnPreviewEventListener listener) {
        if (PictureSelectionConfig.imageEngine != null) {
            PictureSelectionConfig.imageEngine.loadImage(itemView.getContext(), media.getAvailablePath(), imageView);
        }
        boolean video = PictureMimeType.isHasVideo(media.getMimeType());
        playButton.setVisibility(video ? android.view.View.VISIBLE : android.view.View.GONE);
        if (video) {
            if (listener != null) {
                listener.onPreviewVideoTitle(media.getFileName());
            }
            playButton.setOnClickListener(v -> {
                String path = media.getAvailablePath();
                Uri uri = PictureMimeType.isContent(path) ? Uri.parse(path) : Uri.fromFile(new File(path));
                Intent intent = new Intent(Intent.ACTION_VIEW).setDataAndType(uri, "video/*")
                        .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                try {
                    v.getContext().startActivity(intent);
                } catch (ActivityNotFoundException ignored) {
                    // No player app.
                }
            });
        }
        itemView.setOnClickListener(v -> {
            if (listener != null) {
                listener.onBackPressed();
            }
        });
        itemView.setOnLongClickListener(v -> {
            if (listener != null) {
                listener.onLongPressDownload(media);
            }
            return true;
        });
    }
}
