/*
 * Binds cloud capture records to a list, one row per record, showing a cover image, the record's
 * remark and a capture time formatted from its videoName. Records whose viewFlag is "1" get a
 * placeholder and then a blurred cover built on a worker thread. Tapping such a row opens an
 * action sheet that can lead to a web page. Other records load their cover through Glide, and
 * tapping opens the video player with the record's date, time, remark and URLs. setData replaces
 * the whole list and redraws.
 */
package com.ds.dsll.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.ds.dsll.R;
import com.ds.dsll.activity.JavaScriptActivity;
import com.ds.dsll.activity.PlayVideoActivity;
import com.ds.dsll.bean.CloundPhotoBean;
import com.ds.dsll.utis.BitMapUtil;
import com.ds.dsll.utis.HttpUrl;
import com.ds.dsll.utis.SharePerenceUtils;
import com.ds.dsll.view.ActionSheet;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class PhotoAlbumAdapter extends RecyclerView.Adapter<PhotoAlbumAdapter.VHolder> {

    public com.ds.dsll.adapter.PhotoAlbumAdapter.OnMyItemClickListener listener;
    /**
     * Backs every position; setData replaces its contents in place, so it stays the same list
     * instance that bind reads by position.
     */
    public final List<CloundPhotoBean.DataBean.RowsBean> rows = new ArrayList<>();
    /**
     * Needs an Activity, not a plain Context, because bind posts the blurred bitmap with
     * runOnUiThread and starts activities from clicks.
     */
    public final Activity context;

    public PhotoAlbumAdapter(Activity context){
        this.context = context;

    }

    @Override
    public int getItemCount() {
        return rows.size();
    }

    /**
     * Copies the given elements into rows and redraws every row; the caller's list itself is not
     * kept, so later changes to it are not seen until setData is called again.
     */
    public void setData(List<CloundPhotoBean.DataBean.RowsBean> list){
        rows.clear();
        rows.addAll(list);
        notifyDataSetChanged();
    }

    public void setOnMyItemClickListener(OnMyItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void onBindViewHolder(@NonNull PhotoAlbumAdapter.VHolder holder, int position) {
        holder.bind(position);
    }

    @NonNull
    @Override
    public PhotoAlbumAdapter.VHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflated against the parent for layout params but not attached, because RecyclerView
        // attaches the row itself.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_jilu_layout,parent,false);
        return new VHolder(view);
    }

    public interface OnMyItemClickListener {
        public void myItemClick(int postion);

    }

    public class VHolder extends RecyclerView.ViewHolder{
        public ImageView img_xiangce;
        public TextView tv_time_ymd;
        public TextView tv_time_hourmin;
        public TextView tv_top;
        public TextView tv_bottom;

        public VHolder(@NonNull View itemView) {
            super(itemView);
            img_xiangce = itemView.findViewById(R.id.img_xiangce);
            tv_time_ymd = itemView.findViewById(R.id.tv_time_ymd);
            tv_time_hourmin = itemView.findViewById(R.id.tv_time_hourmin);
            tv_top = itemView.findViewById(R.id.tv_top);
            tv_bottom = itemView.findViewById(R.id.tv_bottom);
        }

        public void bind(int position){
            CloundPhotoBean.DataBean.RowsBean rowsBean = rows.get(position);
            String load_url;
            // Cover source is the image URL when it is non-null and non-empty, otherwise the video
            // URL; e.g. imageUrl "" with vUrl "v" loads "v".
            if (rowsBean.getImageUrl() == null || rowsBean.getImageUrl().equals("")){
                 load_url = rowsBean.getVUrl();
            }else{
                load_url = rowsBean.getImageUrl();
            }
            String remark_type = "";
            if (rowsBean.getRemark()==null || rowsBean.getRemark().equals("")){

            }

           // The remark is shown as is, and a null remark leaves the date label empty.
           remark_type = rowsBean.getRemark();

            RequestOptions options = new RequestOptions();
            options.placeholder(R.drawable.ic_launcher_background);
            RequestOptions.circleCropTransform();
            // Only the Glide branch uses these options: the placeholder shows until the image
            // arrives, then corners are rounded with radius 5.
            options.transforms(new RoundedCorners(5));

            // Tags the view with its current record, using the view's own id as key; rebinding a
            // recycled holder overwrites the tag, which the UI-thread check below relies on.
            img_xiangce.setTag(R.id.img_xiangce, rowsBean);
            if(rowsBean.getViewFlag().equals("1")){
                // Cancels any pending Glide load on this recycled view so it cannot later
                // overwrite the placeholder or the blurred bitmap.
                Glide.with(context).clear(img_xiangce);
                img_xiangce.setImageResource(R.drawable.ic_launcher_background);
                // Load and blur the cover off the UI thread
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // Runs on the worker thread: fetches the bitmap from load_url, then blurs
                        // it using the Activity as context.
                        final Bitmap bitmap = BitMapUtil.getBitmap(load_url);

                        final Bitmap finalBitmap = BitMapUtil.rsBlur(context, bitmap);

                        context.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Identity check: the bitmap is applied only if the view still
                                // holds this same record; if the holder was rebound while the
                                // thread ran, the result is dropped.
                                if (img_xiangce.getTag(R.id.img_xiangce) == rowsBean) {
                                    img_xiangce.setImageBitmap(finalBitmap);
                                }
                            }
                        });
                    }
                }).start();
            }else{
                // For records not flagged "1" the cover loads straight into the view through Glide
                // with the rounded-corner options.
                Glide.with(context)
                        .load(load_url)
                        .apply(options)
                        .into(img_xiangce);
            }

            tv_time_ymd.setText(remark_type);

            String videoName = rowsBean.getVideoName();
            @SuppressLint("SimpleDateFormat") SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            // videoName must parse as an int count of seconds, or NumberFormatException leaves
            // bind; the product is taken in long, so "60" becomes 60000 ms. The device's default
            // time zone is used.
            String strTimestamp = format.format(new Date(Integer.parseInt(videoName) * 1000L));

            tv_time_hourmin.setText(strTimestamp);
            // Splitting on the single space gives split[0] as "yyyy-MM-dd" and split[1] as
            // "HH:mm:ss"; the click handler reads both.
            String[] split = strTimestamp.split(" ");
            // The top view is hidden on the first row and the bottom view on the last, so a
            // one-row list hides both; both branches set visibility, so a recycled holder keeps no
            // stale state.
            if(position==0){
                tv_top.setVisibility(View.INVISIBLE);
            }else{
                tv_top.setVisibility(View.VISIBLE);
            }
            if(rows.size()-1==position){
                tv_bottom.setVisibility(View.INVISIBLE);
            }else{
                tv_bottom.setVisibility(View.VISIBLE);
            }
            // A new listener is set on each bind, so it captures the current record and its split
            // time.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(rowsBean.getViewFlag().equals("1")){
                        ActionSheet.showSheet(context, "开通云管家服务后，可查看30天以内的抓拍记录视频", "去开通", 0xFFFF9223, new ActionSheet.OnActionSheetSelected() {
                            @Override
                            public void onClick(int whichButton) {
                                // Only a button value of 200 opens the web page; any other value
                                // does nothing here.
                                if(whichButton == 200){
                                    Intent intent1=new Intent(context, JavaScriptActivity.class);
                                    // The page URL carries the userId and token read from user
                                    // preferences as query parameters.
                                    intent1.putExtra("url",HttpUrl.H5BASEURL+"/wap/mobile/member/freeMemberPage?userId="+new SharePerenceUtils(context).getUserPreferences().get("userId")+"&token="+new SharePerenceUtils(context).getUserPreferences().get("token"));
                                    context.startActivity(intent1);
                                }
                            }
                        });
                    }else{
                        Intent intent = new Intent(context, PlayVideoActivity.class);
                        // Extras for the player: the date and time parts of the formatted
                        // timestamp, the remark, the video URL, the raw videoName and an empty
                        // type.
                        intent.putExtra("ymd",split[0]);
                        intent.putExtra("hm",split[1]);
                        intent.putExtra("remark_type",rowsBean.getRemark());
                        intent.putExtra("url",rowsBean.getVUrl());
                        intent.putExtra("videoName",rowsBean.getVideoName());
                        intent.putExtra("type","");

                        context.startActivity(intent);
                    }
                }
            });
        }
    }

}
