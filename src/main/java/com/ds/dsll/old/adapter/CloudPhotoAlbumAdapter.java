/*
 * Shows cloud capture records for the device whose productNo is given, replacing the whole set
 * through setData. The preview uses imageUrl, or vUrl when imageUrl is empty. Records with
 * viewFlag "1" are locked: they show blurred, a tap offers a membership page in an action sheet,
 * and a long press does nothing. Other records open a preview screen on tap with the video URL,
 * name, remark and formatted time. A long press on them asks for confirmation, then downloads the
 * mp4 on a worker thread and reports the result in a toast.
 */
package com.ds.dsll.old.adapter;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.ds.dsll.R;
import com.ds.dsll.module.data.UserData;
import com.ds.dsll.module.device.preview.A8EventPreviewActivity;
import com.ds.dsll.module.glide.BlurTransformation;
import com.ds.dsll.old.activity.JavaScriptActivity;
import com.ds.dsll.old.bean.CloundPhotoBean;
import com.ds.dsll.old.utis.FileUtils;
import com.ds.dsll.old.utis.HttpUrl;
import com.ds.dsll.old.view.ActionSheet;
import com.hb.dialog.myDialog.MyAlertDialog;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class CloudPhotoAlbumAdapter extends RecyclerView.Adapter<CloudPhotoAlbumAdapter.VHolder> {
    public final Activity context;
    /**
     * The adapter owns this list; setData copies rows into it, so later changes to the caller's
     * list do not reach it.
     */
    public List<CloundPhotoBean.DataBean.RowsBean> dataList = new ArrayList<>();
    public String productNo;

    public CloudPhotoAlbumAdapter(Activity context, String productNo) {
        this.context = context;
        this.productNo = productNo;
    }

    @Override
    public int getItemCount() {
        return dataList.size();
    }

    /**
     * A null or empty argument leaves the grid empty, and notifyDataSetChanged redraws every item.
     */
    public void setData(List<CloundPhotoBean.DataBean.RowsBean> rowsBeanList) {
        dataList.clear();
        if (null != rowsBeanList && rowsBeanList.size() > 0)
            dataList.addAll(rowsBeanList);
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(@NonNull final VHolder holder, final int position) {
        final CloundPhotoBean.DataBean.RowsBean rowsBean = dataList.get(position);
        final String imageUrl;
        // A null or empty image URL falls back to the video URL for the thumbnail.
        if (rowsBean.getImageUrl() != null && !rowsBean.getImageUrl().equals(""))
            imageUrl = rowsBean.getImageUrl();
        else
            imageUrl = rowsBean.getVUrl();
        // With the constant first, a null viewFlag is simply not "1", so the record is treated as
        // unlocked.
        if ("1".equals(rowsBean.getViewFlag())) {
            Glide.with(context).load(imageUrl).apply(RequestOptions.bitmapTransform(new
                    BlurTransformation(context, 25, 1))).into(holder.img_xiangce);
        } else {
            Glide.with(context).load(imageUrl).into(holder.img_xiangce);
        }

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if ("1".equals(rowsBean.getViewFlag())) {
                    ActionSheet.showSheet(context, "开通云管家服务后，可查看30天以内的抓拍记录视频", "去开通", 0xffff9223, new ActionSheet.OnActionSheetSelected() {
                        @Override
                        public void onClick(int whichButton) {
                            // Only button code 200 opens the membership page; any other code does
                            // nothing here.
                            switch (whichButton) {
                                case 200:
                                    Intent intent = new Intent(context, JavaScriptActivity.class);
                                    // The page URL carries the current user's id and token from
                                    // UserData as query parameters.
                                    intent.putExtra("url", HttpUrl.H5BASEURL + "/wap/mobile/member/freeMemberPage?userId=" + UserData.INSTANCE.getUserId() + "&token=" + UserData.INSTANCE.getToken());
                                    context.startActivity(intent);
                                    break;
                            }

                        }
                    });
                } else {
                    String remark = rowsBean.getRemark() == null ? "" : rowsBean.getRemark();
                    String videoName = rowsBean.getVideoName();
                    // Formats with the device's default time zone.
                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                    // videoName must be a whole number of seconds; a non-numeric name makes
                    // parseInt throw. Multiplying by 1000L widens to long before multiplying, so
                    // large second counts do not overflow int. For example "10" becomes 10000 ms.
                    String videoTime = sdf.format(new Date(Integer.parseInt(videoName) * 1000L));
                    Intent intent = new Intent(context, A8EventPreviewActivity.class);
                    intent.putExtra("productNo", productNo);
                    intent.putExtra("videoUrl", rowsBean.getVUrl());
                    intent.putExtra("videoName", videoName);
                    intent.putExtra("eventType", remark);
                    intent.putExtra("videoTime", videoTime);
                    context.startActivity(intent);
                }

            }
        });

        holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // Locked records ignore the long press but still return true, which consumes it.
                if (!"1".equals(rowsBean.getViewFlag())) {
                    downloadMP4(rowsBean);
                }

                return true;
            }
        });

    }

    @NonNull
    @Override
    public VHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        // Passing the parent with attachToRoot false applies the parent's layout params and leaves
        // attaching the view to RecyclerView.
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_xiangce, viewGroup, false);
        return new VHolder(view);
    }


    /**
     * Asks for confirmation first; only the positive button starts the download, and the cancel
     * handler does nothing itself.
     */
    private void downloadMP4(final CloundPhotoBean.DataBean.RowsBean rowsBean) {
        new MyAlertDialog(context).builder().setTitle("确认下载").setMsg("确认下载" + rowsBean
                .getVideoName() + ".mp4吗？").setPositiveButton("确认", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // The download runs on a worker thread because network I/O on the main
                            // thread throws. The file is saved as videoName plus ".mp4" under the
                            // app's external Videos folder. The result toast is shown when the
                            // download ends.
                            FileUtils.downPhotos(rowsBean.getVUrl(), context.getExternalFilesDir(null).getAbsolutePath() + "/Videos/", rowsBean.getVideoName(), ".mp4");
                            // Toasts are created on the UI thread through runOnUiThread, because
                            // making one on this worker thread, which has no Looper, throws.
                            context.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Toast.makeText(context, "视频已保存至" + context.getExternalFilesDir(null).getAbsolutePath() +
                                            "/Videos/文件夹下", Toast
                                            .LENGTH_SHORT).show();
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
            }
        }).setNegativeButton("取消", new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        }).show();


    }

    /**
     * Holds the thumbnail view and the time text view of the item_xiangce layout.
     */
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
