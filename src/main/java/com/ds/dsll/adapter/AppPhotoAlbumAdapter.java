/*
 * Shows local pictures and videos in a RecyclerView grid. For each item it chooses by file
 * extension whether to draw a blurred thumbnail with a play marker and a duration, or a plain
 * image. onBindViewHolder reads each Picture's name, path and bitmap from the list given to the
 * constructor, which is kept by reference, and calls getLocalVideoDuration for videos. Taps and
 * long presses are passed on as positions to the listener from setOnMyItemClickListener, so that
 * listener has to be set before an item can be touched.
 */
package com.ds.dsll.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.media.MediaMetadataRetriever;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.ds.dsll.R;
import com.ds.dsll.bean.Picture;
import com.ds.dsll.utis.Utils;

import java.util.List;
import java.util.Locale;

import jp.wasabeef.glide.transformations.BlurTransformation;

public class AppPhotoAlbumAdapter extends RecyclerView.Adapter<AppPhotoAlbumAdapter.VHolder> {
    public final Activity context;
    public final List<Picture> listPictures;

    public AppPhotoAlbumAdapter(Activity context, List<Picture> listPictures) {
        this.context = context;
        this.listPictures = listPictures;
    }

    @Override
    public int getItemCount() {
        return listPictures.size();
    }

    /**
     * Returns a video's length in whole seconds, or 0 when the source can't be opened or has no
     * duration entry, since any exception is caught, including the parse failure on a missing
     * value. Milliseconds are divided by 1000 and truncated, so 65432 ms gives 65. The retriever
     * is released in finally on both paths, and a failure there is only logged.
     */
    public int getLocalVideoDuration(String url) {
        int duration = 0;
        MediaMetadataRetriever mmr = new MediaMetadataRetriever();
        try {
            //根据视频地址去设置视频路径
            mmr.setDataSource(url);
            duration = Integer.parseInt(mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
            duration = duration / 1000;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                mmr.release();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return duration;
    }


    public OnMyItemClickListener listener;

    public void setOnMyItemClickListener(OnMyItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void onBindViewHolder(@NonNull VHolder holder, @SuppressLint("RecyclerView") int position) {
        String name = listPictures.get(position).getName();
        // aa holds the lowercased text after the last dot, so "Clip.MP4" gives "mp4". A name with
        // no dot gives lastIndexOf -1, so the whole name is used.
        String aa = name.substring(name.lastIndexOf(".") + 1).toLowerCase(Locale.getDefault());
        if (aa.equals("3gp") || aa.equals("mp4")) {
            holder.img_bofang.setVisibility(View.VISIBLE);
            // The duration is read synchronously on every bind of a video row, so scrolling back
            // to the row reads the file again.
            int videoDuration = getLocalVideoDuration(listPictures.get(position).getPath());
            // A zero duration also stands for a failed read, and in that case the label is hidden
            // rather than showing a zero time.
            if (videoDuration == 0) {
                holder.tv_xiangce_time.setVisibility(View.GONE);
            } else {
                holder.tv_xiangce_time.setVisibility(View.VISIBLE);
            }
            holder.tv_xiangce_time.setText(Utils.getTime(videoDuration));
            // Videos are drawn from the Picture's bitmap, with Glide applying a blur of radius 3
            // and sampling 1.
            Glide.with(context).load(listPictures.get(position).getBitmap()).apply(RequestOptions.bitmapTransform(new BlurTransformation(3, 1))).into(holder.img_xiangce);
        } else if (aa.equals("jpg") || aa.equals("JPG") || aa.equals("gif") || aa.equals("GIF") || aa.equals("png")
                || aa.equals("PNG") || aa.equals("jpeg") || aa.equals("bmp")) {
            holder.img_bofang.setVisibility(View.GONE);
            // The text is cleared because a recycled holder may still carry a video row's
            // duration.
            holder.tv_xiangce_time.setText("");
            Glide.with(context).load(listPictures.get(position).getBitmap()).into(holder.img_xiangce);

        }
        // Both listeners capture the position from this bind, which the SuppressLint annotation
        // permits. They report that index even if the list changes without a rebind.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.myItemClick(position);
            }
        });
        holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                listener.myItemLongClick(position);
                return true;
            }
        });
    }

    @NonNull
    @Override
    public VHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View inflate = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_xiangce_time, null);
        return new AppPhotoAlbumAdapter.VHolder(inflate);
    }

    public interface OnMyItemClickListener {
        void myItemClick(int item);

        void myItemLongClick(int item);
    }

    public class VHolder extends RecyclerView.ViewHolder {
        public ImageView img_xiangce, img_bofang;
        public TextView tv_xiangce_time, tv_time;

        public VHolder(@NonNull View itemView) {
            super(itemView);
            img_xiangce = itemView.findViewById(R.id.img_xiangce);
            img_bofang = itemView.findViewById(R.id.img_bofang);
            tv_xiangce_time = itemView.findViewById(R.id.tv_xiangce_time);
            tv_time = itemView.findViewById(R.id.tv_time);
        }
    }
}
