/*
 * Shows a device's family cloud album as a two-column grid fetched page by page, and lets the user
 * view, download, delete and upload photos and videos. onViewCreated reads the type argument,
 * builds the adapter, wires the views and loads page 1. Pull-to-refresh resets page to 1 and
 * load-more increments it, both through loadData, which replaces the adapter data on page 1 and
 * appends on later pages. A long press switches to selection mode, after which taps fill
 * mySelectRowData for the download and delete buttons to walk. Upload, preview and playback come
 * back through onActivityResult, which reloads page 1 on success.
 */
package com.ds.dsll.old.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.ds.dsll.R;
import com.ds.dsll.module.base.util.DisplayUtil;
import com.ds.dsll.module.base.util.FileUtil;
import com.ds.dsll.module.base.util.LogUtil;
import com.ds.dsll.module.data.UserData;
import com.ds.dsll.module.device.preview.PreviewImageActivity;
import com.ds.dsll.module.http.DisposeArray;
import com.ds.dsll.module.http.HttpContext;
import com.ds.dsll.module.http.RespObserver;
import com.ds.dsll.module.http.bean.request.Row;
import com.ds.dsll.module.http.bean.response.HomeAlbum;
import com.ds.dsll.module.http.bean.response.Response;
import com.ds.dsll.module.task.TaskResult;
import com.ds.dsll.module.task.UploadFileTask;
import com.ds.dsll.old.activity.PlayVideoActivity;
import com.ds.dsll.old.activity.a8.A8PhotoAlbumManagementActivity;
import com.ds.dsll.old.okhttputil.CallBackUtil;
import com.ds.dsll.old.okhttputil.OkhttpUtil;
import com.ds.dsll.old.utis.FileUtils;
import com.ds.dsll.old.utis.HttpUrl;
import com.ds.dsll.old.view.ActionSheet;
import com.ds.dsll.old.view.GridSpacingItemDecoration;
import com.ds.dsll.product.d8.ui.call.PhotoAdapter;
import com.hb.dialog.myDialog.MyAlertDialog;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import okhttp3.Call;

/**
 * 家庭相册界面
 */
public class D8CloudPhotoAlbumFragment extends Fragment implements View.OnClickListener, OnRefreshListener, OnLoadMoreListener {
    /**
     * Cast from getActivity() in onViewCreated, so hosting this fragment in any other activity
     * type throws ClassCastException there; the fragment calls it to show or hide the selection
     * title bar and to report the selected count.
     */
    public A8PhotoAlbumManagementActivity activity;//父Activity
    /**
     * Read from the host activity's intent extra "deviceId", not from the fragment arguments; it
     * is sent with every album request.
     */
    public String deviceId;//设备Id
    public String token;//用户token
    public View view;
    public RecyclerView photoList;//list
    public SmartRefreshLayout refreshLayout;//refreshLayout
    public PhotoAdapter photoAdapter;//适配器
    /**
     * Slot 0 holds the page request from loadData and slot 1 the upload-record request; each
     * callback disposes its own slot when it completes.
     */
    public final DisposeArray disposeArray = new DisposeArray(2);
    /**
     * Page number sent to getHomePic, starting at 1; it is set back to 1 before every full reload
     * and raised only by onLoadMore.
     */
    public int page = 1;//分页页码
    public final int pageSize = 10;//分页每页显示个数
    /**
     * Final and true, so onLoadMore moves to the next page on every pull, whatever the last page
     * returned.
     */
    public final boolean hasMore = true;
    public TextView action0Tv, action1Tv;
    public ImageView action2Iv;
    /**
     * type comes from the "type" argument and decides whether the "D8" storage subfolder is used;
     * selecte_type is "1" for images or "2" for videos, set in the upload sheet and sent with the
     * upload record.
     */
    public String type = "",selecte_type;
    /**
     * Set by a long press; while it is true, item taps update the selection instead of opening a
     * preview.
     */
    public boolean isLongClick;
    public String videoPath;//保存视频的路径
    public String imagePath;//保存图片的路径
    public TextView tvPciNull;
    /*自己业务需要的变量*/
    public List<Row> mySelectRowData = new ArrayList<>();//用来装需要删除或者下载的数据
    public int number = 0;//用来记录总选中的数据

    /**
     * Static, so it is shared across all instances and keeps download file names distinct even
     * when several downloads start in the same millisecond.
     */
    private static final AtomicInteger DOWNLOAD_SEQ = new AtomicInteger();

    /**
     * Stores type in the arguments bundle, where onViewCreated reads it back; fragment arguments
     * survive re-creation of the fragment, while a field set directly would be lost.
     */
    public static D8CloudPhotoAlbumFragment getInstance(String type) {
        D8CloudPhotoAlbumFragment d8CloudPhotoAlbumFragment = new D8CloudPhotoAlbumFragment();
        Bundle bundle = new Bundle();
        bundle.putString("type", type);
        d8CloudPhotoAlbumFragment.setArguments(bundle);
        return d8CloudPhotoAlbumFragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Kept in a field because initView looks up the child views from it rather than from the
        // onViewCreated parameter.
        view = inflater.inflate(R.layout.activity_d8_album, container, false);
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // type has to be set before initView, which branches on it to build the storage paths.
        if (this.getArguments() != null) {
            this.type = this.getArguments().getString("type");
        }
        activity = (A8PhotoAlbumManagementActivity) getActivity();
        // The order matters: initData creates the adapter, initView finds photoList, and
        // setDataToView needs both to attach the adapter and load page 1.
        initData();
        initView();
        setDataToView();
    }

    private void initData() {
        token = UserData.INSTANCE.getToken();
        deviceId = getActivity().getIntent().getStringExtra("deviceId");
        // The adapter reports taps and long presses back through this listener, and isLongClick
        // decides which branch a tap takes.
        photoAdapter = new PhotoAdapter(getActivity(), new PhotoAdapter.OnMyItemClickListener() {
            @Override
            public void myItemClick(int myPosition, List<Row> selectRowData) {
                if (isLongClick){
                    // Holds the passed list itself rather than a copy, so the delete flow's
                    // removals act on that same list object; number and the parent's title count
                    // follow its size at the time of the tap.
                    mySelectRowData = selectRowData;
                    number = selectRowData.size();
                    activity.setTitleCheckNumber(selectRowData.size());
                    LogUtil.e("==cq==选中==",selectRowData.size()+"个");
                }else {
                    // Row type 2 opens the video player and type 1 the image preview, and a tap on
                    // any other type does nothing. Both start with request code 2002, so a
                    // RESULT_OK return reloads page 1.
                    if (photoAdapter.getData().get(myPosition).type == 2) {//视频
                        Intent intent = new Intent(getActivity(), PlayVideoActivity.class);
                        intent.putExtra("ymd", "");
                        intent.putExtra("hm", "");
                        intent.putExtra("remark_type", "");
                        intent.putExtra("url", photoAdapter.getData().get(myPosition).fileUrl);//视频/覆盖图地址
                        intent.putExtra("videoName", "");
                        intent.putExtra("type", "D8");
                        intent.putExtra("fileId", String.valueOf(photoAdapter.getData().get(myPosition).id));
                        startActivityForResult(intent, 2002);
                    } else if (photoAdapter.getData().get(myPosition).type == 1) {// 图片
                        Intent intent = new Intent(getActivity(), PreviewImageActivity.class);
                        intent.putExtra("type", type);
                        intent.putExtra("productNo", "D8");
                        intent.putExtra("fileUrl", photoAdapter.getData().get(myPosition).fileUrl);//图片地址
                        intent.putExtra("fileId", String.valueOf(photoAdapter.getData().get(myPosition).id));
                        startActivityForResult(intent, 2002);
                    }
                }
            }

            @Override
            public void myItemLongClick(int myPosition) {
                // The position is not used here. The long press switches the adapter and this
                // fragment into selection mode and swaps the upload icon for the download and
                // delete actions.
                photoAdapter.flag = true;
                isLongClick = true;
                action0Tv.setVisibility(View.VISIBLE);
                action1Tv.setVisibility(View.VISIBLE);
                action2Iv.setVisibility(View.GONE);
                //长按后显示删除、分享Title
                activity.showTitleBar();
            }
        });
    }


    private void initView() {
        tvPciNull = (TextView) view.findViewById(R.id.tv_pic_null);
        TextView barTitle = (TextView) view.findViewById(R.id.bar_title);//标题
        barTitle.setText("家庭云相册");//标题
        barTitle.setOnClickListener(this);//标题
        //返回
        view.findViewById(R.id.bar_back).setOnClickListener(this);
        action0Tv = (TextView) view.findViewById(R.id.action_0);
        action1Tv = (TextView) view.findViewById(R.id.action_1);
        action2Iv = (ImageView) view.findViewById(R.id.action_2);
        action0Tv.setOnClickListener(this);
        action1Tv.setOnClickListener(this);
        action2Iv.setOnClickListener(this);

        photoList = (RecyclerView) view.findViewById(R.id.photo_list);
        photoList.setHasFixedSize(true);
        photoList.setNestedScrollingEnabled(false);
        // Two-column grid with 15dp spacing, converted to pixels by DisplayUtil.
        photoList.addItemDecoration(new GridSpacingItemDecoration(2, DisplayUtil.dip2px(getActivity(), 15), false));
        photoList.setLayoutManager(new GridLayoutManager(getActivity(), 2));

        refreshLayout = view.findViewById(R.id.refreshLayout);
        refreshLayout.setEnableOverScrollDrag(true);
        refreshLayout.setEnableNestedScroll(true);
        refreshLayout.setDisableContentWhenRefresh(true);
        refreshLayout.setOnRefreshListener(this);
        refreshLayout.setOnLoadMoreListener(this);

        //沙盒路径
        if (type.equals("D8")) {
            // For type "D8" the files go in a D8 subfolder of the app's external files directory,
            // for example <external files>/Videos/D8/; for other types they go straight into
            // /Videos/ and /image/.
            videoPath = getActivity().getExternalFilesDir(null).getAbsolutePath() + "/Videos/D8/";
            imagePath = getActivity().getExternalFilesDir(null).getAbsolutePath() + "/image/D8/";
        } else {
            videoPath = getActivity().getExternalFilesDir(null).getAbsolutePath() + "/Videos/";
            imagePath = getActivity().getExternalFilesDir(null).getAbsolutePath() + "/image/";
        }

    }

    private void setDataToView() {
        photoList.setAdapter(photoAdapter);
        //第一次进入界面首先去加载数据
        loadData();
    }

    @SuppressLint("AutoDispose")
    private void loadData() {
        LogUtil.d("pcm", "page:" + page);
        // page and pageSize are sent as they stand, 10 rows per request, along with deviceId and
        // the user token.
        disposeArray.set(0, HttpContext.apply(HttpContext.getApi().getHomePic(deviceId, page, pageSize, token))
                .subscribeWith(new RespObserver<HomeAlbum>() {
                    @Override
                    public void onCompleted(int i, HomeAlbum homeAlbum) {
                        disposeArray.dispose(0);
                        if (null != homeAlbum && null != homeAlbum.data) {
                            // Page 1 replaces the adapter data and later pages are appended; a
                            // null response or null data leaves the list unchanged.
                            if (page == 1) {
                                photoAdapter.setData(homeAlbum.data.rows);
                            } else {
                                photoAdapter.addData(homeAlbum.data.rows);
                            }
                        }
                        // The empty hint is decided only for the first page. For example, page 2
                        // returning zero rows leaves the hint hidden, while page 1 with null or
                        // empty rows shows it.
                        if (page <= 1) {
                            if (null != homeAlbum && null != homeAlbum.data && null != homeAlbum.data.rows
                                    && homeAlbum.data.rows.size() > 0) {
                                tvPciNull.setVisibility(View.GONE);
                            } else {
                                tvPciNull.setVisibility(View.VISIBLE);
                            }
                        }
                    }
                }));
    }

    @Override
    public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
        // The load-more indicator is closed at once, before the next page arrives through
        // loadData.
        refreshLayout.finishLoadMore(true);
        if (hasMore) {
            page++;
            loadData();
        }
    }

    @Override
    public void onRefresh(@NonNull RefreshLayout refreshLayout) {
        // Closed at once as well; the fresh data arrives later through loadData, after the parent
        // is told through checkNotAll.
        refreshLayout.finishRefresh(true);
        activity.checkNotAll();
        //请求第一页
        page = 1;
        loadData();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.action_0://下载
                // With an empty selection the button does nothing and no dialog is shown.
                if (mySelectRowData.size() != 0) {
                    new MyAlertDialog(getActivity()).builder().setTitle("确认下载").setMsg("确认下载内容").setPositiveButton("确认", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            for (int i = 0; i < mySelectRowData.size(); i++) {
                                String imageOrVideoPath = mySelectRowData.get(i).fileUrl;
                                if (mySelectRowData.get(i).type == 2) {//视频
                                    // Base folder without the D8 part, because downloadFile
                                    // appends type plus "/" for D8. With type "D8" a video lands
                                    // in <external files>/Videos/D8/ and an image in /image/D8/.
                                    String videoPath = getActivity().getExternalFilesDir(null).getAbsolutePath() + "/Videos/";
                                    // Videos are saved with .mp4 and images with .png; rows of any
                                    // other type are skipped.
                                    downloadFile(imageOrVideoPath, videoPath, ".mp4");
                                } else if (mySelectRowData.get(i).type == 1) {// 图片
                                    String imagePath = getActivity().getExternalFilesDir(null).getAbsolutePath() + "/image/";
                                    downloadFile(imageOrVideoPath, imagePath, ".png");
                                }
                            }
                            // The title is hidden and the toast shown as soon as the download
                            // threads have been started, without waiting for them to finish.
                            activity.hideTitle();
                            Toast.makeText(getActivity(), "图片已保存至本地相册", Toast.LENGTH_SHORT).show();
                        }
                    }).setNegativeButton("取消", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                        }
                    }).show();
                }
                break;
            case R.id.action_1://删除
                if (mySelectRowData.size() != 0) {
                    new MyAlertDialog(getActivity()).builder().setTitle("确认删除").setMsg("确认删除该内容").setPositiveButton("确认", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            //根据id删除
                            for (int i = 0; i < mySelectRowData.size(); i++) {
                                // One request per selected id, all sent at once; the replies count
                                // down the list in removeHomePic and onDeleteFailed.
                                String fileId = String.valueOf(mySelectRowData.get(i).id);
                                removeHomePic(fileId);
                            }
                        }
                    }).setNegativeButton("取消", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                        }
                    }).show();
                }
                break;
            case R.id.action_2://上传
                //弹框选择
                upload();
                break;
        }
    }

    //上传
    private void upload() {
        // One intent serves both choices, and its MIME type is set in the callback before it is
        // started.
        Intent mIntent = new Intent(Intent.ACTION_PICK);
        ActionSheet.showCheckSheet(getActivity(), "选择相册", "选择视频",
                new ActionSheet.OnActionSheetCheckSelected() {
                    @Override
                    public void onCheckClick(int index) {
                        switch (index) {
                            case 100://上传图片
                                // selecte_type remembers which kind was picked, so the upload
                                // record sent after onActivityResult carries it.
                                selecte_type = "1";
                                mIntent.setType("image/*");//选择图片
                                break;
                            case 200://上传视频
                                selecte_type = "2";
                                mIntent.setType("video/*");//选择视频
                                mIntent.setType("*/*");//无类型限制
                                break;
                        }
                        // The picker starts only when some activity can handle the intent; if none
                        // can, the choice does nothing.
                        if (mIntent.resolveActivity(getActivity().getPackageManager()) != null) {
                            startActivityForResult(mIntent, 2001);
                        }
                    }
                }, null);
    }

    //删除上传的家庭相册
    private void removeHomePic(String fileId) {
        // The id is sent as a GET query parameter, with the token in a header.
        Map<String, String> paramsMap_1 = new HashMap<>();
        paramsMap_1.put("fileId", fileId);
        LogUtil.e("cq", "===删除的文件====map=====" + paramsMap_1);

        Map<String, String> headerMap = new HashMap<>();
        headerMap.put("token", token);

        OkhttpUtil.okHttpGet(HttpUrl.REMOVEHOMEPIC, paramsMap_1, headerMap, new CallBackUtil.CallBackString() {
            @Override
            public void onFailure(Call call, Exception e) {
                LogUtil.e("cq", "===删除家庭相册失败=====");
                onDeleteFailed();
            }

            @Override
            public void onResponse(String response) {
                LogUtil.e("cq", "===删除家庭相册成功=====" + response);
                // The reply is parsed as JSON; a code of 0 counts as success, and any other code
                // goes to the failure path.
                Map<String, Object> param = JSON.parseObject(response, Map.class);
                int code = (int) param.get("code");
                if (code == 0) {//请求成功
                    // The first entry is removed whatever id this response is for, so the list
                    // only works as a counter. For example, 3 selected need 3 replies before the
                    // reload; a failure counts too.
                    mySelectRowData.remove(0);
                    LogUtil.e("cq", "===删除==data长度=====" + mySelectRowData.size());
                    if (mySelectRowData.size() == 0) {
                        mySelectRowData.clear();//清空保存的id
                        activity.hideTitle();
                        // Reloading page 1 only after the last reply means the grid is refreshed
                        // once for the whole batch.
                        page = 1;
                        loadData();
                        Toast.makeText(getActivity(), "删除成功", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    onDeleteFailed();
                }
            }
        });
    }

    // 删除失败：提示并计数，全部处理完后刷新
    private void onDeleteFailed() {
        Toast.makeText(getActivity(), "删除失败", Toast.LENGTH_SHORT).show();
        // When the last reply to arrive is a failure, the batch ends here: the list reloads, but
        // the success toast is not shown.
        mySelectRowData.remove(0);
        if (mySelectRowData.size() == 0) {
            activity.hideTitle();
            page = 1;
            loadData();
        }
    }

    //批量 全选 或 全不选
    public void dataCheckAll(String boo) {
        // Only flips isCheck on the adapter's rows: with "all" every row is marked, and any other
        // string unmarks each row and clears the adapter's selection. On an empty list the loop
        // body never runs, so the selection is not cleared either.
        for (int i = 0; i < photoAdapter.getData().size(); i++) {
            if (boo.equals("all")) {//全选
                photoAdapter.getData().get(i).isCheck = true;
            } else {//全不选
                photoAdapter.getData().get(i).isCheck = false;
                photoAdapter.selectRowData.clear();//清空所选数据
            }
        }
    }

    //得到所有数据
    public List<Row> getAllData() {
        return photoAdapter.getData();
    }

    /**
     * number changes only in the selection-mode tap callback, so after a delete it keeps the last
     * count until the next tap.
     */
    public int getNumber() {//记录选中的记录条数
        return number;
    }

    //取消状态-长按
    public void setCancelState() {
        // Clears the adapter's selection flag and redraws, then brings back the upload icon in
        // place of download and delete.
        photoAdapter.flag = false;
        photoAdapter.notifyDataSetChanged();
        action0Tv.setVisibility(View.GONE);
        action1Tv.setVisibility(View.GONE);
        action2Iv.setVisibility(View.VISIBLE);
    }

    //选择状态-长按
    public void setSelectState() {
        // Puts the adapter back in selection mode and redraws; the action views are not changed
        // here.
        photoAdapter.flag = true;
        photoAdapter.notifyDataSetChanged();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only successful results are handled; cancelling a picker, or returning from a preview
        // with any other code, leaves the list as it is.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == 2001) {
                Uri uri = data.getData();
                LogUtil.d("pcm", "select image uri:" + uri);
                // The picked content Uri is turned into a file path; an empty path means it cannot
                // be read as a file, and the upload stops with a toast.
                String imagePath = FileUtil.getRealPathFromUri(getActivity(), uri);
                if (TextUtils.isEmpty(imagePath)) {
                    Toast.makeText(getActivity(), "该路径无权访问", Toast.LENGTH_SHORT).show();
                    return;
                }
                LogUtil.d("pcm", "select image path:" + imagePath);
                File mFile = new File(imagePath);
                // A path to a missing file ends the flow without any message.
                if (mFile.exists()) {
                    final File file = mFile;
                    // Two steps: UploadFileTask uploads the file and hands back a string, then
                    // uploadFileUrl records that string for deviceId together with selecte_type
                    // and the file's name. Page 1 reloads only after the second step completes.
                    new UploadFileTask(1, mFile, new TaskResult<String>() {
                        @Override
                        public void taskComplete(String s) {
                            disposeArray.set(1, HttpContext.apply(HttpContext.getApi().uploadFileUrl(deviceId, s, selecte_type, file.getName(), token))
                                    .subscribeWith(new RespObserver<Response>() {
                                        @Override
                                        public void onCompleted(int code, Response response) {
                                            disposeArray.dispose(1);
                                            page = 1;
                                            Toast.makeText(getActivity(), "上传成功！", Toast.LENGTH_SHORT).show();
                                            loadData();
                                        }
                                    }));
                        }

                        @Override
                        public void taskFailed(int errorCode, String reason) {
                            // A failed file upload shows a toast and skips the record step, so the
                            // list is not reloaded.
                            Toast.makeText(getActivity(), "上传失败", Toast.LENGTH_SHORT).show();
                        }
                    }).action();
                }
            } else if (requestCode == 2002) {//播放视频 或 查看大图  刷新数据
                page = 1;
                loadData();
            }
        }
    }


    //下载文件   type =  “D7”/“D8” 产品型号
    private void downloadFile(String finalFileUrl, String filePath, String fileType) {
        // For type "D8", filePath gets "D8/" appended, so .../image/ becomes .../image/D8/; other
        // types use filePath as given.
        String finalFilePath;
        if (type.equals("D8")) {
            finalFilePath = filePath + type + "/";
        } else {
            finalFilePath = filePath;
        }
        // Runs on a separate thread so the download stays off the main thread. An IOException is
        // shown as a toast.
        final String fileName = "dss_" + System.currentTimeMillis() + "_" + DOWNLOAD_SEQ.getAndIncrement();
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // The file name is "dss_" plus the current time in milliseconds and a sequence
                    // number, with the extension chosen by row type.
                    FileUtils.downPhotos(finalFileUrl, finalFilePath, fileName, fileType);
                } catch (IOException e) {
                    e.printStackTrace();
                    // getActivity() returns null if the fragment was detached while the download
                    // ran; in that case the failure is only printed, with no toast.
                    final Activity act = getActivity();
                    if (act != null) {
                        act.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(act, "下载失败", Toast.LENGTH_SHORT).show();
                            }
                        });
                    }
                }
            }
        });
        thread.start();
    }

}
