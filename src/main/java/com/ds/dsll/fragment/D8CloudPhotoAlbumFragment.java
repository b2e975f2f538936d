/*
 * Shows one device's home cloud album as a two-column grid, loaded page by page through
 * HttpContext with the deviceId and token, and lets the user open, select, download, delete and
 * upload items. Pull-to-refresh resets page to 1, which replaces the list, and load-more
 * increments page, which appends. A long press puts the adapter into selection mode, and taps then
 * feed mySelectRowData. Download and delete both read that shared selection, and delete sends one
 * request per id and reloads once the selection is empty. Upload picks a file, sends it on a
 * background thread, registers the returned relative path and reloads. onViewCreated must run
 * first, reading the type argument and then calling initData, initView and setDataToView in that
 * order.
 */
package com.ds.dsll.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.android.arouter.utils.TextUtils;
import com.alibaba.fastjson.JSON;
import com.ds.dsll.R;
import com.ds.dsll.activity.PlayVideoActivity;
import com.ds.dsll.activity.a8.A8PhotoAlbumManagementActivity;
import com.ds.dsll.activity.d8.D8AlbumDetailsActivity;
import com.ds.dsll.bean.Response;
import com.ds.dsll.okhttputil.CallBackUtil;
import com.ds.dsll.okhttputil.OkhttpUtil;
import com.ds.dsll.module.http.DisposeArray;
import com.ds.dsll.rtc.http.HttpContext;
import com.ds.dsll.module.http.RespObserver;
import com.ds.dsll.rtc.http.bean.HomeAlbum;
import com.ds.dsll.rtc.http.bean.Row;
import com.ds.dsll.rtc.ui.call.PhotoAdapter;
import com.ds.dsll.rtc.util.FileUtil;
import com.ds.dsll.rtc.util.LogUtil;
import com.ds.dsll.utis.FileUtils;
import com.ds.dsll.utis.HttpUrl;
import com.ds.dsll.utis.SharePerenceUtils;
import com.ds.dsll.utis.UploadUtil;
import com.ds.dsll.view.ActionSheet;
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
 * The fragment is itself the click handler for the bar and action buttons and the refresh and
 * load-more listener for the SmartRefreshLayout.
 */
public class D8CloudPhotoAlbumFragment extends Fragment implements View.OnClickListener, OnRefreshListener, OnLoadMoreListener {

    /**
     * Set by casting getActivity() in onViewCreated, so the host must be an
     * A8PhotoAlbumManagementActivity or the cast throws; used for the title bar, the selection
     * count, hideTitle and checkNotAll.
     */
    public A8PhotoAlbumManagementActivity activity;
    public View view;

    public TextView action0Tv;
    public TextView action1Tv;
    public TextView action2Tv;

    public RecyclerView photoList;

    public SmartRefreshLayout refreshLayout;

    public String token;
    public String deviceId;

    public PhotoAdapter photoAdapter;
    public String selecte_type;
    /**
     * Two slots: slot 0 holds the album-list request and slot 1 the upload-registration request,
     * and each callback disposes its own slot when it completes.
     */
    public DisposeArray disposeArray = new DisposeArray(2);

    public String videoPath;
    public String imagePath;
    /**
     * Filled from the "type" argument; "D8" adds a D8 subfolder to local paths. The empty default
     * lets the equals calls work when the fragment has no arguments.
     */
    public String type = "";//是否是D8

    /**
     * One-based page; 1 makes loadData replace the adapter data, and any higher value makes it
     * append.
     */
    public int page = 1;
    public final int pageSize = 10;
    public boolean hasMore = true;

    /**
     * Set by a long press; while true, taps update the selection instead of opening the item.
     */
    public boolean isLongClick;
    /**
     * Replaced by the adapter's list on each tap in selection mode; download and delete iterate
     * it, and removeSelected shrinks it as delete replies arrive.
     */
    public List<Row> mySelectRowData = new ArrayList<>();
    /**
     * Selection size at the last tap in selection mode, read through getNumber.
     */
    public int number = 0;

    /**
     * Static, so it is shared by every instance, and names stay distinct even when several
     * downloads start in the same millisecond.
     */
    private static final AtomicInteger DOWNLOAD_SEQ = new AtomicInteger();

    /**
     * 下载
     *
     * @param finalFileUrl
     * @param basePath
     * @param fileType
     */
    private void downloadFile(String finalFileUrl, String basePath, String fileType) {
        // Target folder: for "D8" the type and a slash are appended, so a basePath ending in
        // "/Videos/" becomes ".../Videos/D8/"; otherwise basePath is used unchanged.
        String finalUrl;
        if (type.equals("D8")) {
            finalUrl = basePath + type + "/";
        } else {
            finalUrl = basePath;

        }
        // Writing to disk happens off the main thread. Each file gets a "dss_" name plus the
        // current millis and a sequence number, and an IOException is shown as a toast.
        final String fileName = "dss_" + System.currentTimeMillis() + "_" + DOWNLOAD_SEQ.getAndIncrement();
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    FileUtils.downPhotos(finalFileUrl, finalUrl, fileName, fileType);
                } catch (IOException e) {
                    e.printStackTrace();
                    // getActivity() returns null once the fragment is detached, and in that case
                    // the failure toast is skipped.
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
        }).start();
    }

    /**
     * Fragment 创建
     *
     * @param type
     * @return
     */
    public static D8CloudPhotoAlbumFragment getInstance(String type) {
        // Factory that stores type in the arguments bundle, which the framework keeps across
        // fragment recreation; onViewCreated reads it back.
        D8CloudPhotoAlbumFragment fragment = new D8CloudPhotoAlbumFragment();
        Bundle bundle = new Bundle();
        bundle.putString("type", type);
        fragment.setArguments(bundle);
        return fragment;
    }

    private void initData() {
        // Token comes from the user preferences map under "token", and deviceId from the host
        // activity's intent. Both go into every request, so this must run before loadData.
        SharePerenceUtils sharePerenceUtils = new SharePerenceUtils(getActivity());
        token = (String) sharePerenceUtils.getUserPreferences().get("token");
        deviceId = getActivity().getIntent().getStringExtra("deviceId");
        photoAdapter = new PhotoAdapter(getActivity(), new PhotoAdapter.OnMyItemClickListener() {
            @Override
            public void myItemClick(int position, List<Row> data) {

                // Normal mode: type 2 opens the video player and type 1 opens the photo details
                // screen; any other type does nothing. Both use request code 2002, so returning
                // reloads page 1 in onActivityResult.
                if (!isLongClick) {
                    if (photoAdapter.getData().get(position).type == 2) {
                        Intent intent = new Intent(getActivity(), PlayVideoActivity.class);
                        intent.putExtra("ymd", "");
                        intent.putExtra("hm", "");
                        intent.putExtra("remark_type", "");
                        intent.putExtra("url", photoAdapter.getData().get(position).fileUrl);
                        intent.putExtra("videoName", "");
                        intent.putExtra("type", "D8");
                        intent.putExtra("fileId", String.valueOf(photoAdapter.getData().get(position).id));
                        startActivityForResult(intent, 2002);
                    } else if (photoAdapter.getData().get(position).type == 1) {
                        startActivityForResult(new Intent(getActivity(), D8AlbumDetailsActivity.class)
                                .putExtra("type", type)
                                .putExtra("fileUrl", photoAdapter.getData().get(position).fileUrl)
                                .putExtra("fileId", String.valueOf(photoAdapter.getData().get(position).id)), 2002);
                    }
                } else {
                    // In selection mode the adapter passes its current selected rows. That list
                    // becomes the shared selection, and its size goes to the title bar.
                    mySelectRowData = data;
                    number = data.size();
                    activity.setTitleCheckNumber(data.size());
                    LogUtil.e("==cq==选中==", data.size() + "个");

                }
            }

            @Override
            public void myItemLongClick(int position) {
                // A long press sets the adapter's flage, shows the download and delete actions,
                // hides the upload action and shows the host's title bar.
                photoAdapter.flage = true;
                isLongClick = true;
                action0Tv.setVisibility(View.VISIBLE);
                action1Tv.setVisibility(View.VISIBLE);
                action2Tv.setVisibility(View.GONE);
                activity.showTitleBar();

            }
        });
    }

    private void initView() {
        TextView barTitle = view.findViewById(R.id.bar_title);
        barTitle.setText("家庭云相册");
        barTitle.setOnClickListener(this);
        view.findViewById(R.id.bar_back).setOnClickListener(this);
        action0Tv = view.findViewById(R.id.action_0);
        action1Tv = view.findViewById(R.id.action_1);
        action2Tv = view.findViewById(R.id.action_2);
        // All three actions go to onClick: action_0 downloads, action_1 deletes and action_2
        // uploads.
        action0Tv.setOnClickListener(this);
        action1Tv.setOnClickListener(this);
        action2Tv.setOnClickListener(this);
        photoList = view.findViewById(R.id.photo_list);
        photoList.setHasFixedSize(true);
        photoList.setNestedScrollingEnabled(false);
        // Two columns, matching the grid the adapter fills.
        photoList.setLayoutManager(new GridLayoutManager(getActivity(), 2));
        refreshLayout = view.findViewById(R.id.refreshLayout);

        refreshLayout.setEnableOverScrollDrag(true);        //是否启用越界拖动（仿苹果效果）
        refreshLayout.setEnableNestedScroll(true);        //是否启用嵌套滚动
        // Blocks taps on the list while a refresh is running, so a selection cannot change while
        // the data is being replaced.
        refreshLayout.setDisableContentWhenRefresh(true);    //是否在刷新的时候禁止列表的操作
        refreshLayout.setOnRefreshListener(this);
        refreshLayout.setOnLoadMoreListener(this);

        // For "D8" both local folders get a D8 subfolder, matching the folder downloadFile builds
        // for the same type.
        if (type.equals("D8")) {
            videoPath = getActivity().getExternalFilesDir(null).getAbsolutePath() + "/Videos/D8/";
            imagePath = getActivity().getExternalFilesDir(null).getAbsolutePath() + "/image/D8/";
        } else {

            videoPath = getActivity().getExternalFilesDir(null).getAbsolutePath() + "/Videos/";
            imagePath = getActivity().getExternalFilesDir(null).getAbsolutePath() + "/image/";
        }

    }

    // 获取列表数据
    @SuppressLint("AutoDispose")
    private void loadData() {
        LogUtil.d("pcm", "page:" + page);
        // Requests pageSize (10) rows of the current page and stores the subscription in slot 0,
        // replacing the previous one. For example, after two load-mores page is 3, rows 21 to 30
        // are requested and appended. A null reply or null data leaves the list unchanged.
        disposeArray.set(0, HttpContext.apply(
                HttpContext.getApi().getHomePic(deviceId, page, pageSize, token)
        ).subscribeWith(new RespObserver<HomeAlbum>() {
            @Override
            public void onCompleted(int code, HomeAlbum homeAlbum) {
                disposeArray.dispose(0);
                if (homeAlbum != null && homeAlbum.data != null) {
                    if (page == 1) {
                        photoAdapter.setData(homeAlbum.data.rows);
                    } else {
                        photoAdapter.addData(homeAlbum.data.rows);
                    }
                }
            }
        }));
    }

    // 删除文件
    private void removeHomePic(String id) {
        // Delete is a GET with fileId as a query parameter and the token as a header; a network
        // failure goes through the same path as an error code.
        HashMap map = new HashMap();

        map.put("fileId", id);
        LogUtil.e("cq", "===删除的文件====map=====" + map);
        Map<String, String> headerParams = new HashMap<>();
        headerParams.put("token", token);
        OkhttpUtil.okHttpGet(HttpUrl.REMOVEHOMEPIC, map, headerParams, new CallBackUtil.CallBackString() {
            @Override
            public void onFailure(Call call, Exception e) {
                LogUtil.e("cq", "===删除家庭相册失败=====");
                onDeleteFailed(id);

            }

            @Override
            public void onResponse(String response) {//返回值
                LogUtil.e("cq", "===删除家庭相册成功=====" + response);
                Map map2 = com.alibaba.fastjson.JSON.parseObject(response, Map.class);
                // The reply's "code" must be a JSON integer for this cast, and 0 means success. A
                // failed request shows a toast and drops its entry from the selection.
                int msg = (int) map2.get("code");
                if (msg == 0) {

                    List<Row> data = mySelectRowData;
                    // Deletes run one request per selected id. A reply drops the selected entry
                    // with its id, wherever it sits, so the selection shrinks one entry per reply.
                    removeSelected(id);
                    LogUtil.e("cq", "===删除==data长度=====" + data.size());

                    // data and mySelectRowData are the same list, so the reload and toast happen
                    // once, when the last selected item has been removed. For example, with 3
                    // selected the third reply triggers them.
                    if (data.size()==0) {
                        mySelectRowData.clear();
                        activity.hideTitle();
                        page = 1;
                        loadData();
                        Toast.makeText(getActivity(), "删除成功", Toast.LENGTH_SHORT).show();
                    }

                } else {
                    onDeleteFailed(id);
                }
            }
        });


    }

    // 从选中列表中移除指定 id 的项
    private void removeSelected(String id) {
        // Compares the string form of each row's id with id and removes only the first match. If
        // nothing matches, the list is left unchanged, so a repeated reply for the same id cannot
        // remove another row.
        for (int i = 0; i < mySelectRowData.size(); i++) {
            if (String.valueOf(mySelectRowData.get(i).id).equals(id)) {
                mySelectRowData.remove(i);
                return;
            }
        }
    }

    // 删除失败：提示并移除该项，全部处理完后刷新
    private void onDeleteFailed(String id) {
        // A failure still removes its id, so a batch with some failures still ends in one reload
        // once every id has answered, just without the success toast.
        Toast.makeText(getActivity(), "删除失败", Toast.LENGTH_SHORT).show();
        removeSelected(id);
        if (mySelectRowData.size() == 0) {
            activity.hideTitle();
            page = 1;
            loadData();
        }
    }

    /**
     * 家庭相册--单选和全选
     *
     * @param all 全选
     */
    public void dataCheckAll(String all) {
        // "all" marks every loaded row as checked; any other value unchecks each row and clears
        // the adapter's selectRowData. With no loaded rows the loop body never runs, so
        // selectRowData is not cleared either. all must not be null.
        for (int i = 0; i < photoAdapter.getData().size(); i++) {
            if (all.equals("all")) {
                photoAdapter.getData().get(i).isCheck = true;
            } else {
                photoAdapter.getData().get(i).isCheck = false;
                photoAdapter.selectRowData.clear();
            }
        }
    }

    /**
     * 设置数据至列表
     */
    private void setDataToView() {
        // The adapter is attached before the first request, so the first setData appears in the
        // grid.
        photoList.setAdapter(photoAdapter);
        loadData();
    }

    private void upload() {

        // Created once and captured by the sheet callback, which sets its MIME type before
        // launching the picker.
        Intent intent = new Intent(Intent.ACTION_PICK);

        ActionSheet.showCheckSheet(getActivity(), "选择相册", "选择视频", new ActionSheet.OnActionSheetCheckSelected() {
            @Override
            public void onCheckClick(int checkResId) {
                // Id 100 picks images and sets selecte_type "1"; id 200 sets "2". The second
                // setType replaces the first, so the picker is offered any MIME type. Any other id
                // leaves the intent without a type.
                switch (checkResId) {
                    case 100:
                        selecte_type = "1";
                        intent.setType("image/*");
                        break;
                    case 200:
                        selecte_type = "2";
                        intent.setType("video/*");
                        intent.setType("*/*");
                        break;
                    default:
                        break;
                }

                // Starts the picker only if some installed app can handle the intent; otherwise
                // the choice has no effect.
                if (intent.resolveActivity(getActivity().getPackageManager()) != null) {
                    startActivityForResult(intent, 2001);
                }
            }
        }, null);

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only RESULT_OK is handled: 2001 is a picker result to upload, and 2002 is a return from
        // the player or details screen.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == 2001) {
                Uri uri = data.getData();
                LogUtil.d("pcm", "select image uri:" + uri);
                // The picked Uri must map to a readable file path. An empty path shows a no-access
                // toast, and a path whose file is missing stops silently.
                String path = FileUtil.getRealPathFromUri(getActivity(), uri);
                if (TextUtils.isEmpty(path)) {
                    Toast.makeText(getActivity(), "该路径无权访问", Toast.LENGTH_SHORT).show();
                    return;
                }
                LogUtil.d("pcm", "select image path:" + path);

                final File file = new File(path);
                if (!file.exists()) return;

                // Network work runs off the main thread in two steps. First the file is uploaded
                // and the JSON reply's "data" gives a relative path. Then that path is registered
                // for deviceId with selecte_type and the file name.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            LogUtil.d("pcm", "upload file");
                            String jsonStr = UploadUtil.getInstance().upload(HttpUrl.UPLOAD_FILE, file, token);
                            Map map = JSON.parseObject(jsonStr, Map.class);
                            // A reply without "code" makes this unboxing throw a
                            // NullPointerException, which the RuntimeException catch turns into
                            // the failure toast.
                            int code = (int) map.get("code");
                            if (code == 0) {
                                String relativePath = (String) map.get("data");
                                LogUtil.d("pcm", "upload file success:" + relativePath);

                                // Stored in slot 1 so it can be disposed separately from the list
                                // request in slot 0.
                                disposeArray.set(1, HttpContext.apply(
                                        HttpContext.getApi().uploadFileUrl(deviceId, relativePath, selecte_type, file.getName(), token)
                                ).subscribeWith(new RespObserver<Response>() {
                                    @Override
                                    public void onCompleted(int code, Response response) {
                                        disposeArray.dispose(1);
                                        // Resets to the first page so the reload replaces the
                                        // whole list and shows the new item.
                                        page = 1;
                                        Toast.makeText(getActivity(), "上传成功！", Toast.LENGTH_SHORT).show();
                                        loadData();
                                    }
                                }));
                            } else {
                                // The server's "msg" is shown after the failure text; if it is
                                // missing, it is printed as null.
                                final Object failMsg = map.get("msg");
                                final Activity act = getActivity();
                                if (act == null) {
                                    return;
                                }
                                // Toast must be shown on the main thread
                                act.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        Toast.makeText(act, "上传失败:" + failMsg, Toast.LENGTH_SHORT).show();
                                    }
                                });
                            }
                        } catch (IOException | RuntimeException e) {
                            e.printStackTrace();
                            LogUtil.d("pcm", "IOException:" + e.getMessage());
                            final Activity act = getActivity();
                            if (act != null) {
                                act.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        Toast.makeText(act, "上传失败", Toast.LENGTH_SHORT).show();
                                    }
                                });
                            }
                        }
                    }
                }).start();

            } else if (requestCode == 2002) {
                page = 1;
                loadData();
            }
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Kept in the view field, which initView uses for its lookups.
        view = inflater.inflate(R.layout.activity_d8_album, container, false);
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // type must be set before initData and initView, since both use it. initData creates
        // photoAdapter before setDataToView attaches it, and initView assigns the action views
        // that the long-press handler changes.
        if (getArguments() != null) {
            type = getArguments().getString("type");
        }
        activity = (A8PhotoAlbumManagementActivity) getActivity();
        initData();
        initView();
        setDataToView();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.action_1:
                // Runs only with a non-empty selection. After confirmation, one removeHomePic
                // request goes out per selected id, and the replies shrink the selection until it
                // is empty.
                if (mySelectRowData.size() != 0) {

                    new MyAlertDialog(getActivity()).builder().setTitle("确认删除").setMsg("确认删除该内容")
                            .setPositiveButton("确认", new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    for (int i = 0; i < mySelectRowData.size(); i++) {
                                        removeHomePic(String.valueOf(mySelectRowData.get(i).id));
                                    }
                                }
                            }).setNegativeButton("取消", new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                }
                            }).show();
                }
                break;
            case R.id.action_0:
                if (mySelectRowData.size() != 0) {

                    new MyAlertDialog(getActivity()).builder().setTitle("确认下载").setMsg("确认下载内容")
                            .setPositiveButton("确认", new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            // Type 2 is saved under Videos as ".mp4" and type 1
                                            // under image as ".png"; other types are skipped. Each
                                            // file downloads on its own thread, so the toast
                                            // appears before any file has finished.
                                            for (int i = 0; i < mySelectRowData.size(); i++) {
                                                String fileUrl = mySelectRowData.get(i).fileUrl;
                                                if (mySelectRowData.get(i).type == 2) {
                                                    String path = getActivity().getExternalFilesDir(null).getAbsolutePath() + "/Videos/";
                                                    downloadFile(fileUrl, path, ".mp4");
                                                } else if (mySelectRowData.get(i).type == 1) {
                                                    String path = getActivity().getExternalFilesDir(null).getAbsolutePath() + "/image/";
                                                    downloadFile(fileUrl, path, ".png");
                                                }
                                            }
                                            activity.hideTitle();

                                            Toast.makeText(getActivity(), "图片已保存至本地相册", Toast.LENGTH_SHORT).show();
                                        }
                                    }
                            ).setNegativeButton("取消", new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                }

                            }).show();
                }
                break;
            case R.id.action_2:
                // Opens the image/video choice sheet, and the rest of the upload continues in
                // onActivityResult.
                upload();
                break;
        }
    }

    @Override
    public void onRefresh(@NonNull RefreshLayout refreshLayout) {
        // Stops the refresh animation at once instead of waiting for the request, clears the
        // host's select-all state and reloads from page 1.
        refreshLayout.finishRefresh(true);
        activity.checkNotAll();
        page = 1;
        loadData();
    }

    @Override
    public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
        // page always goes up by one, so from page 2 the next request asks for page 3, appended
        // after the current rows.
        refreshLayout.finishLoadMore(true);
        page++;
        loadData();
    }


    /**
     * 是否可以选中
     */
    public void setSelectState() {
        // Sets the adapter's flage and redraws every item so the selection state shows.
        photoAdapter.flage = true;
        photoAdapter.notifyDataSetChanged();

    }

    public int getNumber() {
        return number;
    }

    /**
     * 是否可以选中
     */
    public void setCancelState() {
        // Clears flage, redraws the list and restores the buttons to upload only, reversing what a
        // long press shows.
        photoAdapter.flage = false;
        photoAdapter.notifyDataSetChanged();
        action0Tv.setVisibility(View.GONE);
        action1Tv.setVisibility(View.GONE);
        action2Tv.setVisibility(View.VISIBLE);

    }

    /**
     * Rows currently held by the adapter, covering every page loaded since the last reset to page
     * 1.
     */
    public List<Row> getAllData() {

        return photoAdapter.getData()  ;
    }
}
