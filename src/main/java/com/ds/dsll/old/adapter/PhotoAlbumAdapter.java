/*
 * Shows cloud capture records as a list, with a thumbnail, a remark, and a date and time on each
 * row. setData copies the given rows into the adapter's own list and redraws it, and each VHolder
 * binds itself from that list by position. Rows whose viewFlag is "1" get a locally blurred
 * preview, fetched on a background thread. Tapping such a row shows a sheet offering a web page
 * opened with the user's id and token. Other rows load their image through Glide and, when tapped,
 * open a video player with the record's date, time, remark, URL and name.
 */
package com.ds.dsll.old.adapter;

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
import com.ds.dsll.module.data.UserData;
import com.ds.dsll.old.activity.JavaScriptActivity;
import com.ds.dsll.old.activity.PlayVideoActivity;
import com.ds.dsll.old.bean.CloundPhotoBean;
import com.ds.dsll.old.utis.BitMapUtil;
import com.ds.dsll.old.utis.HttpUrl;
import com.ds.dsll.old.view.ActionSheet;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class PhotoAlbumAdapter extends RecyclerView.Adapter<PhotoAlbumAdapter.VHolder> {
    public final Activity context;
    /**
     * Adapter-owned copy: setData clears and refills it, so later changes to the caller's list are
     * not seen here.
     */
    public final List<CloundPhotoBean.DataBean.RowsBean> rows = new ArrayList<>();
    public OnMyItemClickListener listener;



    public PhotoAlbumAdapter(Activity context) {
        this.context = context;
    }

    @Override
    public int getItemCount() {
        return rows.size();
    }

    public void setData(List<CloundPhotoBean.DataBean.RowsBean> rows){
        this.rows.clear();
        this.rows.addAll(rows);
        notifyDataSetChanged();
    }

    public void setOnMyItemClickListener(OnMyItemClickListener listener){
        this.listener = listener;
    }

    @Override
    public void onBindViewHolder(@NonNull VHolder holder, final int position) {
        holder.bind(position);
    }

    @NonNull
    @Override
    public VHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_jilu_layout, parent, false);
        return new VHolder(view);
    }

    public class VHolder extends RecyclerView.ViewHolder {
        public ImageView img_xiangce;
        public TextView tv_time_ymd;
        public TextView tv_time_hourmin;
        public TextView tv_bottom;
        public TextView tv_top;

        public VHolder(@NonNull View itemView) {
            super(itemView);

            img_xiangce = itemView.findViewById(R.id.img_xiangce);
            tv_time_ymd = itemView.findViewById(R.id.tv_time_ymd);
            tv_time_hourmin = itemView.findViewById(R.id.tv_time_hourmin);
            tv_top = itemView.findViewById(R.id.tv_top);
            tv_bottom = itemView.findViewById(R.id.tv_bottom);
        }

        public void bind(final int position) {
            final CloundPhotoBean.DataBean.RowsBean rowsBean = rows.get(position);
            // The still image is preferred; a missing or empty imageUrl falls back to the video
            // URL as the thumbnail source.
            String load_url = "";
            if(rowsBean.getImageUrl()!=null && !rowsBean.getImageUrl().equals("")){
                load_url = rowsBean.getImageUrl();
            }else{
                load_url = rowsBean.getVUrl();
            }
            String remark = rowsBean.getRemark();
            // Adds a placeholder while loading and corners rounded by 5 pixels; these options
            // apply only on the Glide path.
            RequestOptions options = new RequestOptions();
            options.placeholder(R.drawable.ic_launcher_background);
            RequestOptions.circleCropTransform();
            options.transforms(new RoundedCorners(5));
            // The row item is tagged on the view, so the background load can check that the view
            // still shows the same item when it finishes.
            img_xiangce.setTag(R.id.img_xiangce, rowsBean);
            if (rowsBean.getViewFlag().equals("1")) {
                // Glide's pending request for this view is cancelled so it cannot overwrite the
                // blurred image, and the placeholder shows in the meantime.
                Glide.with(context).clear(img_xiangce);
                img_xiangce.setImageResource(R.drawable.ic_launcher_background);
                final String finalLoad_url = load_url;
                // Download and blur are blocking work, so they run off the main thread, and the
                // result is applied back on the UI thread.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        Bitmap b = BitMapUtil.getBitmap(finalLoad_url);
                        Bitmap finalBitmap = BitMapUtil.rsBlur(context, b);
                        context.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Compares by reference with the captured row: if the view was
                                // recycled for another row while loading, the stale bitmap is
                                // dropped.
                                if (img_xiangce.getTag(R.id.img_xiangce) == rowsBean) {
                                    img_xiangce.setImageBitmap(finalBitmap);
                                }
                            }
                        });
                    }
                }).start();

            } else {
                Glide.with(context).load(load_url).apply(options).into(img_xiangce);
            }
            tv_time_ymd.setText(remark);
            String videoName = rowsBean.getVideoName();
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            // videoName is taken as seconds since the epoch and multiplied by 1000 to get
            // milliseconds, so 1600000000 becomes 1600000000000. It must be a decimal that fits an
            // int, or parseInt throws. The result is formatted in the device's default time zone.
            String date = sdf.format(new Date(Integer.parseInt(videoName) * 1000L));
            tv_time_hourmin.setText(date);
            // Splitting on the single space gives the day part at index 0 and the time part at
            // index 1, and both are passed to the player.
            final String[] split = date.split(" ");
            // The top line is hidden on the first row and the bottom line on the last, so a
            // single-row list hides both.
            tv_top.setVisibility(position == 0 ? View.INVISIBLE : View.VISIBLE);
            tv_bottom.setVisibility(rows.size() - 1 == position ? View.INVISIBLE : View.VISIBLE);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (rowsBean.getViewFlag().equals("1")) {//弹窗
                        ActionSheet.showSheet(context, "开通云管家服务后，可查看30天以内的抓拍记录视频", "去开通", -28125, new ActionSheet.OnActionSheetSelected() {
                            @Override
                            public void onClick(int whichButton) {
                                // Only button code 200 opens the page; any other choice does
                                // nothing here.
                                if (whichButton == 200) {
                                    Intent intent = new Intent(context, JavaScriptActivity.class);
                                    intent.putExtra("url", HttpUrl.H5BASEURL + "/wap/mobile/member/freeMemberPage?userId=" + UserData.INSTANCE.getUserId() + "&token=" + UserData.INSTANCE.getToken());
                                    context.startActivity(intent);
                                }
                            }
                        });

                    } else {//跳转视频
                        // The player always gets the video URL, even when the thumbnail came from
                        // imageUrl.
                        Intent intent = new Intent(context, PlayVideoActivity.class);
                        intent.putExtra("ymd", split[0]);
                        intent.putExtra("hm", split[1]);
                        intent.putExtra("remark_type", rowsBean.getRemark());
                        intent.putExtra("url", rowsBean.getVUrl());
                        intent.putExtra("videoName", rowsBean.getVideoName());
                        intent.putExtra("type", "");
                        context.startActivity(intent);
                    }
                }
            });
        }
    }

    public interface OnMyItemClickListener{
        void myItemClick(int position);
    }
}
