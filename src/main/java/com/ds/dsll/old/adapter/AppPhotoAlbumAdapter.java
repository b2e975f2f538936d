/*
 * Shows local pictures and videos in a grid. The extension of each item's name decides how the row
 * is drawn: 3gp and mp4 count as video and get a play icon, a blurred thumbnail and a duration
 * text. Listed image extensions load the bitmap directly. Video duration is read from the file's
 * metadata on the calling thread while binding. Taps and long presses pass the bound position to
 * the listener given to setOnMyItemClickListener, which is called without a null check, so it has
 * to be set before the user can tap.
 */
package com.ds.dsll.old.adapter;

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
import com.ds.dsll.old.bean.Picture;
import com.ds.dsll.old.utis.Utils;

import java.util.List;
import java.util.Locale;

import jp.wasabeef.glide.transformations.BlurTransformation;

public class AppPhotoAlbumAdapter extends RecyclerView.Adapter<AppPhotoAlbumAdapter.VHolder> {

    public final Activity context;
    final public List<Picture> listPictures;
    public AppPhotoAlbumAdapter(Activity context, final List<Picture> listPictures) {
        this.context = context;
        this.listPictures= listPictures;

    }

    @Override
    public int getItemCount() {
        return listPictures.size();
    }

    /**
     * Returns whole seconds, cut down by integer division: metadata of 5999 ms gives 5. Any
     * failure returns 0, for example an unreadable path, or a missing duration that makes parseInt
     * throw. The retriever is released in finally on both paths.
     */
    public int getLocalVideoDuration(String filePath) {
        int duration = 0;
        MediaMetadataRetriever mmr = new MediaMetadataRetriever();
        try {
            mmr.setDataSource(filePath);
            duration = Integer.parseInt(mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));//时长(毫秒)
            duration=duration/1000;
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
    /**
     * Set from outside; the click handlers below call it directly.
     */
    public OnMyItemClickListener listener;

    public void setOnMyItemClickListener(OnMyItemClickListener listener) {
        this.listener = listener;
    }
    public interface OnMyItemClickListener {
        //短按
        void myItemClick(int position);
        //长按
        void myItemLongClick(int position);
    }
    @Override
    public void onBindViewHolder(@NonNull final VHolder holder,@SuppressLint("RecyclerView") final int position) {

        String myvideoName = listPictures.get(position).getName();
        //存储扩展名
        String extension = myvideoName.substring(myvideoName.lastIndexOf(".") + 1);
        extension=extension.toLowerCase(Locale.getDefault());
        // A name that matches neither branch leaves the image, play icon and time text as the
        // recycled holder last had them.
        if (extension.equals("3gp")||extension.equals("mp4")){
            holder.img_bofang.setVisibility(View.VISIBLE);
            int localVideoDuration = getLocalVideoDuration(listPictures.get(position).getPath());
            // A zero duration, including a failed read, hides the time text. The text is still set
            // on the next line.
            if (localVideoDuration==0){
                holder.tv_xiangce_time.setVisibility(View.GONE);
            }else {
                holder.tv_xiangce_time.setVisibility(View.VISIBLE);
            }
            holder.tv_xiangce_time.setText(Utils.getTime(localVideoDuration));

            // Video thumbnails are blurred with the Glide transformations BlurTransformation,
            // using radius 3 and sampling 1.
            Glide.with(context).load(listPictures.get(position).getBitmap())
                    .apply(RequestOptions.bitmapTransform(new BlurTransformation(3,1)))
                    .into(holder.img_xiangce);
        }else if (extension.equals("jpg")||extension.equals("JPG")||extension.equals("gif")||extension.equals("GIF")||extension.equals("png")||extension.equals("PNG")||extension.equals("jpeg")||extension.equals("bmp")){
            holder.img_bofang.setVisibility(View.GONE);
            holder.tv_xiangce_time.setText("");
            Glide.with(context).load(listPictures.get(position).getBitmap()).into(holder.img_xiangce);
        }




        // Listeners are attached again on every bind and capture this bind's position, so a
        // recycled holder reports its current item.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.myItemClick(position);
            }
        });

        holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                listener.myItemLongClick(position);
                // Returning true consumes the long press, so the short-click listener does not
                // also fire.
                return true;
            }
        });
    }

    @NonNull
    @Override
    public VHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_xiangce_time, null);
        return new VHolder(view);
    }

    public class  VHolder extends RecyclerView.ViewHolder{

        public ImageView img_xiangce,img_bofang;

        public TextView tv_xiangce_time,tv_time;

        public VHolder(@NonNull View itemView) {
            super(itemView);
            img_xiangce=itemView.findViewById(R.id.img_xiangce);
            img_bofang=itemView.findViewById(R.id.img_bofang);
            tv_xiangce_time=itemView.findViewById(R.id.tv_xiangce_time);
            tv_time=itemView.findViewById(R.id.tv_time);
        }
    }
}
