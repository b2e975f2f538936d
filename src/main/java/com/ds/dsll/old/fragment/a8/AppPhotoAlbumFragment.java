/*
 * Shows the app's locally saved videos and images for one product in a two-column grid, newest
 * first. getInstance stores productNo in the arguments; onViewCreated reads it back and calls
 * initView, which binds the views and runs initData. initData picks a video folder and an image
 * folder from productNo, turns each plain file into a Picture with a bitmap, sorts them, and posts
 * the list to handler. The handler builds the adapter and wires tap-to-preview and
 * long-press-to-delete. Pull-to-refresh repeats the scan, and onPause stops any playing video.
 */
package com.ds.dsll.old.fragment.a8;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ds.dsll.R;
import com.ds.dsll.module.base.util.FileUtil;
import com.ds.dsll.module.device.common.PathManager;
import com.ds.dsll.module.device.preview.PreviewImageActivity;
import com.ds.dsll.module.device.preview.PreviewVideoActivity;
import com.ds.dsll.old.adapter.AppPhotoAlbumAdapter;
import com.ds.dsll.old.bean.Picture;
import com.ds.dsll.old.utis.CleanUtils;
import com.ds.dsll.old.utis.StringUtils;
import com.ds.dsll.old.view.ActionSheet;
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

public class AppPhotoAlbumFragment extends Fragment {
    public View view;
    public SmartRefreshLayout refreshLayout;
    public RecyclerView rv_xiangce_layout;
    public JCVideoPlayerStandard playerstandard;
    public ImageView bar_back2;
    public RelativeLayout ll_video_play;
    /**
     * Replaced by the list each scan posts; the handler's click callbacks index into whatever list
     * this field holds when they run.
     */
    public List<Picture> listPictures;
    public TextView tvPicNull;
    public ImageView img_datu;
    /**
     * Stays empty when the fragment has no arguments, and an empty value keeps the default
     * folders.
     */
    public String productNo="";

    /**
     * Passing productNo through the arguments lets it survive the system recreating the fragment,
     * since onViewCreated reads it back from there.
     */
    public static AppPhotoAlbumFragment getInstance(String productNo) {
        AppPhotoAlbumFragment albumFragment=new AppPhotoAlbumFragment();
        Bundle bundle=new Bundle();
        bundle.putString("productNo",productNo);
        albumFragment.setArguments(bundle);
        return albumFragment;
    }



    /**
     * Takes the platform's micro-kind frame of the video and scales it to width by height;
     * OPTIONS_RECYCLE_INPUT recycles the intermediate bitmap, so only the returned one may be
     * used.
     */
    private Bitmap getVideoThumbnail(String filePath, int width, int height, int kind) {
        Bitmap bitmap = null;
        bitmap = ThumbnailUtils.createVideoThumbnail(filePath, kind);
        bitmap = ThumbnailUtils.extractThumbnail(bitmap, width, height, ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
        return bitmap;
    }


    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_cloud_album_layout, container, false);
        return view;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Releasing all JCVideoPlayer instances stops playback when the fragment leaves the
        // foreground; the back button below calls this method for the same effect.
        JCVideoPlayer.releaseAllVideos();
    }
    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (getArguments()!=null){
            productNo=getArguments().getString("productNo");
        }
        initView();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

    }

    /**
     * Picks the viewer by FileUtil's type code: 1 opens PreviewImageActivity with its actions
     * hidden, 3 opens PreviewVideoActivity, and any other code does nothing. productNo goes to
     * both viewers.
     */
    private void gotoPreview( String path) {
        int fileType = FileUtil.getFileTypeByPath(path);
        if (fileType == 1) {
            Intent intent = new Intent(getActivity(), PreviewImageActivity.class);
            intent.putExtra("fileUrl", path);
            intent.putExtra("hide_action", true);
            intent.putExtra("productNo",productNo);
            getActivity().startActivity(intent);
        }else
        if (fileType == 3) {
            Intent intent = new Intent(getActivity(), PreviewVideoActivity.class);
            intent.putExtra("fileUrl", path);
            intent.putExtra("productNo",productNo);
            getActivity().startActivity(intent);
        }
    }

    @SuppressLint("HandlerLeak")
    public final Handler handler=new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Only what 0, sent by initData, is handled; each such message rebuilds the adapter
            // and the two-column layout manager over the posted list.
            if (msg.what==0){
                listPictures = (List<Picture>) msg.obj;
                // The empty hint is set on every scan, so a refresh that finds files hides it
                // again.
                if (listPictures.size()==0){
                    tvPicNull.setVisibility(View.VISIBLE);
                }else {
                    tvPicNull.setVisibility(View.GONE);
                }

                AppPhotoAlbumAdapter appPhotoAlbumAdapter = new AppPhotoAlbumAdapter(getActivity(), listPictures);
                rv_xiangce_layout.setHasFixedSize(true);
                rv_xiangce_layout.setNestedScrollingEnabled(false);
                rv_xiangce_layout.setLayoutManager(new GridLayoutManager(getActivity(),2));
                rv_xiangce_layout.setAdapter(appPhotoAlbumAdapter);
                appPhotoAlbumAdapter.setOnMyItemClickListener(new AppPhotoAlbumAdapter.OnMyItemClickListener() {
                    @Override
                    public void myItemLongClick(int pos) {
                        ActionSheet.showSheet(getActivity(), "已删除的数据无法恢复", "确认删除", -1485982, new ActionSheet.OnActionSheetSelected() {
                            @Override
                            public void onClick(int whichButton) {
                                // Only button code 200 deletes: the file is removed from storage
                                // first, then the row is taken out of the list and the grid
                                // redrawn. Any other code leaves everything as it was.
                                if (whichButton==200){
                                    CleanUtils.deleteSingleFile(getActivity(),listPictures.get(pos).getPath());
                                    listPictures.remove(pos);
                                    appPhotoAlbumAdapter.notifyDataSetChanged();
                                }
                            }
                        });
                    }

                    @Override
                    public void myItemClick(int pos) {
                        gotoPreview(listPictures.get(pos).getPath());
                    }
                });

            }
        }
    };

    private void initData() {
        // Default folders are Videos under the app's external files directory for videos and
        // PathManager's A8 path for images.
        String yearPath = getActivity().getExternalFilesDir(null).getAbsolutePath() + "/Videos/";
        String a8path = PathManager.getA8ImagePath(getActivity());
        // Example: a productNo starting with "doorlock_l8pro" switches both folders to the L8
        // ones. A productNo of exactly "D8" keeps the defaults but appends a "D8/" subfolder, so
        // videos come from .../Videos/D8/.
        if (productNo.startsWith("doorlock_l8pro")) {
            a8path=PathManager.getL8ImagePath(getActivity());
            yearPath=PathManager.getL8VideoPath(getActivity());
        }
        if (productNo.equals("D8")){
            yearPath=yearPath+productNo+"/";
            a8path=a8path+productNo+"/";
        }
        listPictures = new ArrayList<>();
        // listFiles returns null for a missing or unreadable folder, which the loop condition
        // turns into zero passes; subdirectories are skipped, not walked.
        if (!TextUtils.isEmpty(yearPath)) {
            File file = new File(yearPath);
            File[] files = file.listFiles();
            for (int i = 0; files != null && i < files.length; i++) {
                if (!files[i].isDirectory()) {
                    String fileName=files[i].getName();
                    // unfinished recordings are discarded
                    if (fileName.endsWith("_temp")){
                        files[i].delete();
                    }else {
                        Picture picture = new Picture();
                        picture.setBitmap(getVideoThumbnail(files[i].getPath(), 200, 200, MediaStore.Video.Thumbnails.MICRO_KIND));
                        picture.setPath(files[i].getPath());
                        picture.setName(files[i].getName());
                        picture.setLastModified(files[i].lastModified());
                        listPictures.add(picture);
                    }

                }
            }
        }
        if (!TextUtils.isEmpty(a8path)) {
            File file = new File(a8path);
            File[] files = file.listFiles();
            for (int i = 0; files != null && i < files.length; i++) {
                if (!files[i].isDirectory()) {
                    Picture picture = new Picture();
                    // Images are decoded at full size, unlike videos, which get a 200 by 200 micro
                    // thumbnail.
                    picture.setBitmap(BitmapFactory.decodeFile(files[i].getPath()));
                    picture.setPath(files[i].getPath());
                    picture.setName(files[i].getName());
                    picture.setLastModified(files[i].lastModified());
                    listPictures.add(picture);
                }
            }
        }
        // The list is posted even when no files are found, so the handler also sees an empty list
        // from here.
        // The same list instance goes to the handler, which assigns it back to listPictures.
        Collections.sort(listPictures, new FileComparator());
        Message msg = new Message();
        msg.what = 0;
        msg.obj = listPictures;
        handler.sendMessage(msg);
        // Names made only of digits are read as epoch milliseconds and stored as a yyyy-MM-dd
        // label in the default time zone. A name too long for a long, such as twenty digits,
        // passes the digit check but throws in parseLong and gets no label. This loop edits the
        // same Picture objects already posted. The handler therefore sees these labels when it
        // runs after this method returns, as it does when its looper is the calling thread.
        if (listPictures.size() > 0) {

            for (int i = 0; i < listPictures.size(); i++) {
                Picture picture = listPictures.get(i);
                if (StringUtils.isNumeric(listPictures.get(i).getName())) {
                    String to_yyyyMMdd_time;
                    try {
                        to_yyyyMMdd_time = new SimpleDateFormat("yyyy-MM-dd").format(Long.parseLong(listPictures.get(i).getName()));
                    } catch (NumberFormatException e) {
                        continue;
                    }
                    picture.setSj_time(to_yyyyMMdd_time);
                }
            }

        }
    }

    // newest files first
    public class FileComparator implements Comparator<Picture> {
        @Override
        public int compare(Picture f1, Picture f2) {
            // Example: lastModified 2000 against 1000 returns -1, so the 2000 file sorts first.
            return Long.compare(f2.getLastModified(), f1.getLastModified());
        }
    }

    private void initView() {
        tvPicNull=view.findViewById(R.id.tv_pic_null);
        refreshLayout=view.findViewById(R.id.refreshLayout);
        bar_back2 =view.findViewById(R.id.bar_back2);
        playerstandard=view.findViewById(R.id.playerstandard);
        rv_xiangce_layout =   view.findViewById(R.id.rv_xiangce_layout);
        ll_video_play =   view.findViewById(R.id.ll_video_play);
        img_datu =   view.findViewById(R.id.img_datu);
        // The first scan runs here, during onViewCreated, before any listener below exists.
        initData();




        img_datu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                img_datu.setVisibility(View.GONE);
            }
        });


        bar_back2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stops playback through onPause and swaps the player container back for the grid.
                if (playerstandard!=null){
                    onPause();
                    rv_xiangce_layout.setVisibility(View.VISIBLE);
                    ll_video_play.setVisibility(View.GONE);
                }
            }
        });

        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                // Clearing empties the list the current adapter still holds; initData then builds
                // a new list, and the handler replaces the adapter. finishRefresh is called at
                // once because the scan itself completes before initData returns.
                listPictures.clear();
                initData();
                refreshLayout.finishRefresh(true);
            }
        });
    }




}
