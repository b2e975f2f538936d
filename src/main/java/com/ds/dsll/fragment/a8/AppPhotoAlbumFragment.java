/*
 * Builds a local album of videos and images saved under the app's external files directory and
 * shows them newest first in a two-column grid. The "type" argument chooses the folders: "D8" adds
 * a per-type subfolder, and any other value uses the base Videos/ and image/ folders. initData
 * scans both folders into Picture objects and sorts them. It then hands the list to the handler,
 * which attaches the adapter and its click and long-click actions. A tap opens videos in an
 * external app or shows an image enlarged; a long press can delete the file; pull-to-refresh
 * rescans both folders.
 */
package com.ds.dsll.fragment.a8;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.ds.dsll.R;
import com.ds.dsll.adapter.AppPhotoAlbumAdapter;
import com.ds.dsll.bean.Picture;
import com.ds.dsll.utis.CleanUtils;
import com.ds.dsll.utis.IntentOpenFileUtils;
import com.ds.dsll.utis.LogUtil;
import com.ds.dsll.utis.StringUtils;
import com.ds.dsll.view.ActionSheet;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import fm.jiecao.jcvideoplayer_lib.JCVideoPlayer;
import fm.jiecao.jcvideoplayer_lib.JCVideoPlayerStandard;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

public class AppPhotoAlbumFragment extends Fragment {
    public View view;
    public JCVideoPlayerStandard playerstandard;
    public RecyclerView rv_xiangce_layout;
    public ImageView bar_back2;
    public RelativeLayout ll_video_play;
    public ImageView img_datu;
    public File tu_file;
    /**
     * Shared by initData, the handler and the item listeners; the handler replaces it with the
     * list it receives, and deletes and refreshes change it in place.
     */
    public List<Picture> removeList2;

    public List<Picture> listPictures;
    public SmartRefreshLayout refreshLayout;
    public String type = "A8";

    /**
     * The type travels in the arguments Bundle so onViewCreated can read it back; without
     * arguments the default "A8" stays.
     */
    public static AppPhotoAlbumFragment getInstance(String type) {
        AppPhotoAlbumFragment fragment = new AppPhotoAlbumFragment();
        Bundle bundle = new Bundle();
        bundle.putString("type", type);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_cloud_album_layout, container, false);
        return view;
    }

    /**
     * Stops any JCVideoPlayer playback when the fragment leaves the foreground; the back button
     * also calls this directly.
     */
    @Override
    public void onPause() {
        super.onPause();
        JCVideoPlayer.releaseAllVideos();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (getArguments() != null) {
            type = getArguments().getString("type");
        }
        initView();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
    }

    /**
     * 获取系统缩略图
     */
    private Bitmap getVideoThumbnail(String filePath, int width, int height, int kind) {
        Bitmap bitmap = ThumbnailUtils.createVideoThumbnail(filePath, kind);
        bitmap = ThumbnailUtils.extractThumbnail(bitmap, width, height, ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
        return bitmap;
    }

    private void initData() {
        String url1Path = getActivity().getExternalFilesDir(null).getAbsolutePath() + "/Videos/";
        String urlPath2 = getActivity().getExternalFilesDir(null).getAbsolutePath() + "/image/";
        // For example, with type "D8" the folders become .../Videos/D8/ and .../image/D8/; other
        // types read .../Videos/ and .../image/ directly.
        if (type.equals("D8")) {
            url1Path = url1Path + type + "/";
            urlPath2 = urlPath2 + type + "/";
            LogUtil.e("==D8=url1=" + url1Path);
            LogUtil.e("==D8=url2=" + urlPath2);
        }
        File url1 = new File(url1Path);
        tu_file = new File(urlPath2);

        // The folders are created when missing, so listFiles() below has an existing directory to
        // read.
        if (!url1.exists()) {
            url1.mkdirs();
        }

        if (!tu_file.exists()) {
            tu_file.mkdirs();
        }
        File[] url1Lists = url1.listFiles();// 视频文件
        File[] tulists = tu_file.listFiles();// 图片文件
        listPictures = new ArrayList<>();
        //去除文件夹 只获取文件
        for (int i = 0; i < url1Lists.length; i++) {
            if (!url1Lists[i].isDirectory()) {
                Picture picture = new Picture();
                picture.setBitmap(getVideoThumbnail(url1Lists[i].getPath(), 200, 200, MediaStore.Images.Thumbnails.MICRO_KIND));
                picture.setPath(url1Lists[i].getPath());
                picture.setName(url1Lists[i].getName());
                picture.setLastModified(url1Lists[i].lastModified());

                listPictures.add(picture);
            }
        }
        for (int i = 0; i < tulists.length; i++) {
            if (!tulists[i].isDirectory()) {
                Picture picture = new Picture();
                picture.setBitmap(BitmapFactory.decodeFile(tulists[i].getPath()));
                picture.setPath(tulists[i].getPath());
                picture.setName(tulists[i].getName());
                picture.setLastModified(tulists[i].lastModified());
                listPictures.add(picture);
            }
        }
        //取出list内日期 比较 然后进行排序
        Collections.sort(listPictures, new FileComparator());
        Message msg = new Message();
        msg.what = 0;
        msg.obj = listPictures;
        // The handler is bound to the creating thread's looper, so the message is handled only
        // after initData returns. The date labels set in the loop below are therefore already on
        // the same Picture objects when the adapter reads them.
        handler.sendMessage(msg);

        for (int i = 0; i < listPictures.size(); i++) {
            Picture picture = listPictures.get(i);
            String time = listPictures.get(i).getName();
            // A name made only of digits is read as epoch milliseconds and formatted as
            // year-month-day. A name that is numeric but too large for a long is skipped.
            if (StringUtils.isNumeric(time)) {
                SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
                String format2;
                try {
                    format2 = format.format(Long.parseLong(time));
                } catch (NumberFormatException e) {
                    continue;
                }
                LogUtil.e("==for==format==" + format2);
                picture.setSj_time(format2);
                LogUtil.e("==for==picture==" + picture);
            }
        }
    }

    /**
     * Comparing o2 to o1 gives descending order; for example, times 2000 and 1000 sort as 2000
     * first.
     */
    public class FileComparator implements Comparator<Picture> {

        @Override
        public int compare(Picture o1, Picture o2) {
            return Long.compare(o2.getLastModified(), o1.getLastModified());
        }
    }

    @SuppressLint("HandlerLeak")
    public final Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // Message 0 carries the sorted list. Each delivery builds a fresh adapter on a
                // two-column grid, so a refresh replaces the old adapter entirely.
                case 0:
                    listPictures = (List<Picture>) msg.obj;
                    AppPhotoAlbumAdapter adapter = new AppPhotoAlbumAdapter(getActivity(), listPictures);
                    rv_xiangce_layout.setHasFixedSize(true);
                    rv_xiangce_layout.setNestedScrollingEnabled(false);
                    rv_xiangce_layout.setLayoutManager(new GridLayoutManager(getActivity(), 2));
                    rv_xiangce_layout.setAdapter(adapter);
                    adapter.setOnMyItemClickListener(new AppPhotoAlbumAdapter.OnMyItemClickListener() {
                        @Override
                        public void myItemClick(int pos) {
                            String name = listPictures.get(pos).getName();
                            // The text after the last dot is lowercased before matching. A name
                            // with no dot yields the whole name, which matches neither branch.
                            String suffix = name.substring(name.lastIndexOf(".") + 1).toLowerCase(Locale.getDefault());
                            // Videos open through an Intent from IntentOpenFileUtils, and the grid
                            // is left visible with the in-page player area hidden.
                            if (suffix.equals("3gp") || suffix.equals("mp4")) {
                                File file = new File(listPictures.get(pos).getPath());
                                Intent intent = IntentOpenFileUtils.getTypeOpenFile(getActivity(), file);
                                rv_xiangce_layout.setVisibility(View.VISIBLE);
                                ll_video_play.setVisibility(View.GONE);
                                startActivity(intent);
                            } else if (suffix.equals("jpg") || suffix.equals("JPG") || suffix.equals("gif") || suffix.equals("GIF") || suffix.equals("png") || suffix.equals("PNG") || suffix.equals("jpeg") || suffix.equals("bmp")) {
                                // Images reuse the bitmap already decoded during the scan and show
                                // it in the full-size overlay.
                                Glide.with(getActivity()).load(listPictures.get(pos).getBitmap()).into(img_datu);
                                img_datu.setVisibility(View.VISIBLE);
                            }

                            Log.e("path", listPictures.get(pos).getPath());
                        }

                        @Override
                        public void myItemLongClick(int pos) {
                            ActionSheet.showSheet(getActivity(), "已删除的数据无法恢复", "确认删除", -1485982, new ActionSheet.OnActionSheetSelected() {
                                @Override
                                public void onClick(int whichButton) {
                                    switch (whichButton) {
                                        // Only button 200 deletes. The file is removed from
                                        // storage first, then from the list at the same position,
                                        // and the adapter is refreshed.
                                        case 200:
                                            CleanUtils.deleteSingleFile(getActivity(), listPictures.get(pos).getPath());
                                            listPictures.remove(pos);
                                            adapter.notifyDataSetChanged();
                                            break;
                                    }
                                }
                            });

                        }
                    });
                    break;
            }
        }
    };

    private void initView() {
        refreshLayout = view.findViewById(R.id.refreshLayout);
        bar_back2 = view.findViewById(R.id.bar_back2);
        playerstandard = view.findViewById(R.id.playerstandard);
        rv_xiangce_layout = view.findViewById(R.id.rv_xiangce_layout);

        ll_video_play = view.findViewById(R.id.ll_video_play);
        img_datu = view.findViewById(R.id.img_datu);

        // initData needs the views found above, because the handler it posts to writes into
        // rv_xiangce_layout.
        initData();

        img_datu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the enlarged image hides it again and returns to the grid.
                img_datu.setVisibility(View.GONE);
            }
        });

        bar_back2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Releases any playing video through onPause, then shows the grid and hides the
                // player area.
                if (playerstandard != null) {
                    onPause();
                    rv_xiangce_layout.setVisibility(View.VISIBLE);
                    ll_video_play.setVisibility(View.GONE);
                }
            }
        });

        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout layout) {
                // Clears the shared list, then rescans both folders; initData builds a new list
                // and posts it, so the grid is rebuilt from disk.
                listPictures.clear();
                initData();
                layout.finishRefresh(true);
            }
        });
    }

}
