/*
 * Shows cloud capture records as a grid and plays a chosen one in a player area owned by the
 * hosting screen. The views of that area are passed to the constructor and driven directly from
 * the item click. Each RowsBean's viewFlag decides how it behaves. "1" marks a locked record: it
 * is drawn as a blurred bitmap made on a background thread and opens a prompt sheet when tapped.
 * Any other value loads the thumbnail with Glide, plays on tap, and offers a download on long
 * press. Downloads go through downloadMP4, which confirms in a dialog, saves on a worker thread
 * and reports back on the UI thread.
 */
package com.ds.dsll.adapter;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.ds.dsll.R;
import com.ds.dsll.activity.JavaScriptActivity;
import com.ds.dsll.bean.CloundPhotoBean;
import com.ds.dsll.utis.BitMapUtil;
import com.ds.dsll.utis.FileUtils;
import com.ds.dsll.utis.HttpUrl;
import com.ds.dsll.utis.SharePerenceUtils;
import com.ds.dsll.view.ActionSheet;
import com.hb.dialog.myDialog.MyAlertDialog;

import fm.jiecao.jcvideoplayer_lib.JCVideoPlayerStandard;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class CloudPhotoAlbumAdapter extends RecyclerView.Adapter<CloudPhotoAlbumAdapter.VHolder> {
    public final Activity context;
    public List<CloundPhotoBean.DataBean.RowsBean> rows;
    public final RecyclerView rl_cloud_layout;
    public final RelativeLayout ll_video_play;
    public final JCVideoPlayerStandard playerstandard;
    public final TextView tv_download;
    public final TextView tv_shooting_time;
    public final TextView tv_shooting_type;
    public String type;

    public CloudPhotoAlbumAdapter(Activity context, List<CloundPhotoBean.DataBean.RowsBean> rows, RecyclerView rl_cloud_layout, RelativeLayout ll_video_play, JCVideoPlayerStandard playerStandard, TextView tv_download, TextView tv_shooting_time, TextView tv_shooting_type) {
        this.context = context;
        this.rows = rows;
        this.rl_cloud_layout = rl_cloud_layout;
        this.ll_video_play = ll_video_play;
        this.playerstandard = playerStandard;
        this.tv_download = tv_download;
        this.tv_shooting_time = tv_shooting_time;
        this.tv_shooting_type = tv_shooting_type;
    }

    @Override
    public int getItemCount() {
        return rows.size();
    }


    public OnMyItemClickListener listener;

    public void setOnMyItemClickListener(OnMyItemClickListener listener) {
        this.listener = listener;
    }

    /**
     * Asks for confirmation first, then fetches the record's vUrl into the app's external files
     * directory under Videos/, naming the file after the video name with an .mp4 suffix.
     * Cancelling does nothing. Toasts are posted back with runOnUiThread because the worker thread
     * cannot show them itself.
     */
    private void downloadMP4(CloundPhotoBean.DataBean.RowsBean rowsBean) {

        new MyAlertDialog(context).builder()
                .setTitle("确认下载")
                .setMsg("确认下载" + rowsBean.getVideoName() + ".mp4吗？")
                .setPositiveButton("确认", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    FileUtils.downPhotos(rowsBean.getVUrl(), context.getExternalFilesDir(null).getAbsolutePath() + "/Videos/", rowsBean.getVideoName(), ".mp4");
                                    context.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            Toast.makeText(context, "视频已保存至" + context.getExternalFilesDir(null).getAbsolutePath() + "/Videos/文件夹下", Toast.LENGTH_SHORT).show();
                                        }
                                    });
                                } catch (IOException e) {
                                    e.printStackTrace();
                                    context.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            Toast.makeText(context, "视频下载失败", Toast.LENGTH_SHORT).show();
                                        }
                                    });
                                }
                            }
                        }).start();
                        // The result toast is shown when the download ends.
                    }
                })
                .setNegativeButton("取消", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                    }
                }).show();
    }

    @Override
    public void onBindViewHolder(@NonNull VHolder holder, int position) {
        CloundPhotoBean.DataBean.RowsBean rowsBean = rows.get(position);
        String imageUrl;
        // Records without an image URL use the video URL as the thumbnail source. An empty string
        // counts as missing, the same as null.
        if (rowsBean.getImageUrl() == null || rowsBean.getImageUrl().equals("")) {
            imageUrl = rowsBean.getVUrl();
        } else {
            imageUrl = rowsBean.getImageUrl();
        }
        // The row is tagged on the image view before any load starts. If the holder is rebound to
        // another row, locked or not, before a blur finishes, the reference check below fails and
        // the late bitmap is dropped.
        holder.img_xiangce.setTag(R.id.img_xiangce, rowsBean);
        // viewFlag must be non-null, because equals is called on it here and again in both click
        // handlers.
        if (rowsBean.getViewFlag().equals("1")) {
            String load_url = imageUrl;
            // Each bind of a locked row starts a new thread that fetches and blurs the image. Only
            // the finished bitmap is passed to the UI thread.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    Bitmap bitmap = BitMapUtil.getBitmap(load_url);
                    Bitmap finalBitmap = BitMapUtil.rsBlur(context, bitmap);
                    context.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // This compares by identity against the bean captured at bind time,
                            // not by equality of its contents.
                            if (holder.img_xiangce.getTag(R.id.img_xiangce) == rowsBean) {
                                holder.img_xiangce.setImageBitmap(finalBitmap);
                            }
                        }
                    });
                }
            }).start();
        } else {
            Glide.with(context).load(imageUrl).into(holder.img_xiangce);
        }

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (rowsBean.getViewFlag().equals("1")) {
                    // A locked row opens a sheet instead of playing. A selection reported as 200
                    // opens JavaScriptActivity with a page URL built from H5BASEURL plus the
                    // userId and token read from the user preferences. The return then leaves the
                    // player untouched.
                    ActionSheet.showSheet(context, "开通云管家服务后，可查看30天以内的抓拍记录视频", "去开通", 0xFFFF9223, new ActionSheet.OnActionSheetSelected() {
                        @Override
                        public void onClick(int which) {
                            if (which == 200) {
                                Intent intent = new Intent(context, JavaScriptActivity.class);
                                intent.putExtra("url", HttpUrl.H5BASEURL + "/wap/mobile/member/freeMemberPage?userId=" + new SharePerenceUtils(context).getUserPreferences().get("userId") + "&token=" + new SharePerenceUtils(context).getUserPreferences().get("token"));
                                context.startActivity(intent);
                            }
                        }
                    });
                    return;
                }
                String createTime;
                if (rowsBean.getCreateTime() == null || rowsBean.getCreateTime().equals("")) {
                    createTime = "";
                } else {
                    createTime = rowsBean.getCreateTime();
                }
                String remark;
                // A missing remark becomes an empty string, so the type label shows only its
                // prefix.
                if (rowsBean.getRemark() == null) {
                    remark = "";
                } else {
                    remark = rowsBean.getRemark();
                }
                String createTime1 = rowsBean.getCreateTime();
                String videoName1 = rowsBean.getVideoName();
                // The time is formatted in the device's default time zone. videoName must parse as
                // an int, or parseInt throws. Multiplying by 1000L makes the product a long, so
                // 1,700,000,000 seconds becomes 1,700,000,000,000 ms instead of overflowing int.
                SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                // the video name is the capture time in epoch seconds
                String time = simpleDateFormat.format(new Date(Integer.parseInt(videoName1) * 1000L));
                tv_shooting_type.setText("抓拍类型：" + remark);
                tv_shooting_time.setText("抓拍时间：" + time);
                String path = rowsBean.getVUrl();
                // The grid is hidden and the host's player area shown, and nothing in this adapter
                // makes the grid visible again.
                rl_cloud_layout.setVisibility(View.GONE);
                ll_video_play.setVisibility(View.VISIBLE);
                // setUp is given mode 0 and an empty title, and startVideo then begins playback at
                // once.
                playerstandard.setUp(path, 0, "");
                playerstandard.startVideo();
                // The shared download button is re-bound on each play, so it always downloads the
                // record that was played last.
                tv_download.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        downloadMP4(rowsBean);
                    }
                });
                Log.e("path", path);
            }
        });

        holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {

                // A long press downloads only unlocked records, but returns true in both cases, so
                // the event is consumed either way.
                if (!rowsBean.getViewFlag().equals("1")) {
                    downloadMP4(rowsBean);
                }

                return true;
            }
        });
    }

    @NonNull
    @Override
    public VHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View inflate = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_xiangce, null);
        return new CloudPhotoAlbumAdapter.VHolder(inflate);
    }

    public interface OnMyItemClickListener {
        void myItemClick(int item);

        void myItemLongClick(int item);
    }

    public class VHolder extends RecyclerView.ViewHolder {
        public ImageView img_xiangce;
        public TextView tv_xiangce_time;

        public VHolder(@NonNull View itemView) {
            super(itemView);
            img_xiangce = itemView.findViewById(R.id.img_xiangce);
            tv_xiangce_time = itemView.findViewById(R.id.tv_xiangce_time);
        }
    }
}
