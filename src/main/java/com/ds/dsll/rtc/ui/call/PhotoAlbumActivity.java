/*
 * Lists a device's album in a two-column grid, loading it page by page from getHomePic with the
 * token from user preferences and the deviceId extra. Pull-to-refresh resets page to 1 and
 * replaces the adapter rows, while load-more advances page and appends. Tapping an entry opens the
 * video player or the image detail screen under request 2002, and an OK result reloads the first
 * page. The upload action picks a file under request 2001 and sends it to the upload URL on a
 * worker thread. It then registers the returned URL for the device and reloads.
 */
package com.ds.dsll.rtc.ui.call;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.Uri;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.android.arouter.utils.TextUtils;
import com.alibaba.fastjson.JSON;
import com.ds.dsll.R;
import com.ds.dsll.old.activity.PlayVideoActivity;
import com.ds.dsll.activity.d8.D8AlbumDetailsActivity;
import com.ds.dsll.module.http.bean.response.Response;
import com.ds.dsll.module.http.DisposeArray;
import com.ds.dsll.module.http.HttpContext;
import com.ds.dsll.module.http.RespObserver;
import com.ds.dsll.module.http.bean.response.HomeAlbum;
import com.ds.dsll.module.http.bean.request.Row;
import com.ds.dsll.module.base.ui.BaseActivity;
import com.ds.dsll.module.base.util.FileUtil;
import com.ds.dsll.module.base.util.LogUtil;
import com.ds.dsll.old.utis.HttpUrl;
import com.ds.dsll.old.utis.SharePerenceUtils;
import com.ds.dsll.old.utis.UploadUtil;
import com.ds.dsll.old.view.ActionSheet;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.Map;
import com.ds.dsll.product.d8.ui.call.PhotoAdapter;

public class PhotoAlbumActivity extends BaseActivity implements OnRefreshListener, OnLoadMoreListener {
    /**
     * Two slots: 0 for the page request, 1 for registering an uploaded file.
     */
    public DisposeArray disposeArray = new DisposeArray(2);
    public TextView action1Tv;
    public TextView action2Tv;

    public RecyclerView photoList;
    public PhotoAdapter  photoAdapter;

    /**
     * One-based page number sent with each list request. onRefresh, a 2002 result and a finished
     * upload reset it to 1, and onLoadMore increments it. After two load-mores it is 3, and the
     * next request sends page 3 with pageSize 10.
     */
    public int page = 1;
    public final int pageSize = 10;
    public boolean hasMore = true;
    public SmartRefreshLayout refreshLayout;
    public String token;
    public String deviceId;
    /**
     * Set when the user picks a media kind, "1" for images and "2" for videos, and sent with
     * uploadFileUrl. It stays null if no choice was made.
     */
    public String selecte_type ;

    @Override
    public int getLayoutId() {
        return R.layout.activity_d8_album;
    }


    @Override
    public void initData() {
        super.initData();
        SharePerenceUtils sharePerenceUtils = new SharePerenceUtils(this);
        Map map         = sharePerenceUtils.getUserPreferences();
        token=(String) map.get("token");
        deviceId = getIntent().getStringExtra("deviceId");
        photoAdapter = new PhotoAdapter(this, new PhotoAdapter.OnMyItemClickListener() {
            @Override
            public void myItemClick(int position, List<Row> dataIds) {
                // Type 2 opens the player and type 1 opens the detail screen, both with the file
                // URL and id as extras and request 2002. Any other type does nothing.
                if (photoAdapter.getData().get(position).type == 2) {
                    startActivityForResult(new Intent(PhotoAlbumActivity.this, PlayVideoActivity.class)
                            .putExtra("ymd","")
                            .putExtra("hm","")
                            .putExtra("remark_type","")
                            .putExtra("url", photoAdapter.getData().get(position).fileUrl)
                            .putExtra("videoName", "")
                            .putExtra("type","D8")
                            .putExtra("fileId",String.valueOf(photoAdapter.getData().get(position).id))
                            , 2002);
                }else if(photoAdapter.getData().get(position).type== 1 ){
                    startActivityForResult(new Intent(PhotoAlbumActivity.this,D8AlbumDetailsActivity.class)
                            .putExtra("type","D8")
                            .putExtra("fileUrl", photoAdapter.getData().get(position).fileUrl)
                            .putExtra("fileId",String.valueOf(photoAdapter.getData().get(position).id)),
                            2002);
                }
            }
            @Override
            public void myItemLongClick(int position) {
            }
        });
    }

    @Override
    public void initView() {
        super.initView();
        TextView textView = findViewById(R.id.bar_title);
        textView.setText("家庭云相册");
        textView.setOnClickListener(this);
        findViewById(R.id.bar_back).setOnClickListener(this);

        action1Tv = findViewById(R.id.action_1);
        action2Tv = findViewById(R.id.action_2);

        action1Tv.setOnClickListener(this);

        action2Tv.setOnClickListener(this);

        photoList = findViewById(R.id.photo_list);
        photoList.setHasFixedSize(true);
        photoList.setNestedScrollingEnabled(false);

        photoList.setLayoutManager(new GridLayoutManager(this, 2));

        refreshLayout = findViewById(R.id.refreshLayout);
        refreshLayout.setEnableOverScrollDrag(true);
        refreshLayout.setEnableNestedScroll(true);
        // Content interaction is blocked while a refresh is shown.
        refreshLayout.setDisableContentWhenRefresh(true);

        refreshLayout.setOnRefreshListener(this);
        refreshLayout.setOnLoadMoreListener(this);

    }

    @Override
    public void setDataToView() {
        super.setDataToView();

        // The adapter is attached before the first loadData so the page-1 result has a view to
        // fill.
        photoList.setAdapter(photoAdapter);

        loadData();
    }

    @Override
    public void handleClick(int id) {
        super.handleClick(id);
        // action_2 starts the upload flow, and bar_back and bar_title both close the screen.
        if(id == R.id.action_2){
          upload();
        }else if(id == R.id.bar_back || R.id.bar_title == id){
            finish();
        }
    }

    private void upload(){
        // The pick intent is created once and gets its MIME type from the sheet choice. The picker
        // is launched only if some app can resolve the intent; otherwise the choice is dropped.
        Intent intent = new Intent(Intent.ACTION_PICK);


        ActionSheet.showCheckSheet(this, "选择相册", "选择视频", new ActionSheet.OnActionSheetCheckSelected() {
            @Override
            public void onCheckClick(int which) {
                switch (which) {
                    case ActionSheet.BTN1:
                        selecte_type="1";
                        intent.setType("image/*");
                        break;
                    case ActionSheet.BTN2:
                        selecte_type="2";
                        intent.setType("video/*");
                        intent.setType("*/*");
                        break;
                    default:
                        break;
                }
                if(intent.resolveActivity(getPackageManager()) == null){
                    return;
                }
                startActivityForResult(intent, 2001);
            }
        }, null);
    }

    @SuppressLint("AutoDispose")
    private void loadData(){
        LogUtil.d("pcm", "page:" + page);

        disposeArray.set(0, HttpContext.apply(HttpContext.getApi().getHomePic(deviceId, page, pageSize,token)).subscribeWith(new RespObserver<HomeAlbum>() {
            @Override
            public void onCompleted(int errorCode, HomeAlbum app) {
                disposeArray.dispose(0);

                if(app != null && app.data != null){
                    if(page == 1){
                        photoAdapter.setData(app.data.rows);
                    }else{
                        photoAdapter.addData(app.data.rows);
                    }
                }
            }
        }));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed results are ignored for both request codes.
        if(resultCode != RESULT_OK){
            return;
        }

        if(requestCode == 2001){
            Uri uri = data.getData();
            LogUtil.d("pcm", "select image uri:" + uri);

            // The picked content URI must map to a file path because the uploader takes a File. An
            // empty path shows a toast, and a path whose file is missing returns silently.
            String picPath = FileUtil.getRealPathFromUri(this, uri);
            if(TextUtils.isEmpty(picPath)){
                Toast.makeText(this, "该路径无权访问", Toast.LENGTH_SHORT).show();
                return;
            }
            LogUtil.d("pcm", "select image path:" + picPath);

            final File file = new File(picPath);
            if(!file.exists()){
                return;
            }

            // UploadUtil returns its response synchronously, so the upload runs on a new thread,
            // and the registration request is subscribed from that thread.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        String fileName = file.getName();
                        LogUtil.d("pcm", "upload file");
                        String result = UploadUtil.getInstance().upload(HttpUrl.UPLOAD_FILE, file, token);
                        // The upload reply is JSON with code, data and msg fields, where code 0
                        // means success and data holds the stored file URL. A missing or
                        // non-integer code makes the int cast throw, and the RuntimeException
                        // catch turns that into the generic failure toast.
                        final Map<String, Object> uploadResult = JSON.parseObject(result, Map.class);
                        int code = (int) uploadResult.get("code");
                        if(code == 0){
                            String fileUrl = (String) uploadResult.get("data");
                            LogUtil.d("pcm", "upload file success:" + fileUrl);
                            // Registers the uploaded URL, media kind and original file name for
                            // the device. On completion, whatever errorCode is, the list restarts
                            // from page 1.
                            disposeArray.set(1, HttpContext.apply(HttpContext.getApi().uploadFileUrl(deviceId, fileUrl,selecte_type, fileName, token)).subscribeWith(new RespObserver<Response>() {
                                @Override
                                public void onCompleted(int errorCode, Response object) {
                                    disposeArray.dispose(1);
                                    page = 1;
                                    Toast.makeText(PhotoAlbumActivity.this, "上传成功！", Toast.LENGTH_SHORT).show();
                                    loadData();
                                }
                            }));
                        }else{
                            // Toasts must be shown from the main thread
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Toast.makeText(PhotoAlbumActivity.this, "上传失败:"+uploadResult.get("msg"), Toast.LENGTH_SHORT).show();
                                }
                            });
                        }
                    } catch (IOException | RuntimeException e) {
                        e.printStackTrace();
                        LogUtil.d("pcm", "IOException:" + e.getMessage());
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(PhotoAlbumActivity.this, "上传失败", Toast.LENGTH_SHORT).show();
                            }
                        });
                    }
                }
            }).start();
        }
        else if (requestCode == 2002) {
            // Returning OK from the player or detail screen reloads from page 1 so the list
            // reflects any change made there.
            page = 1;
            loadData();
        }

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases both slots so no list or registration request keeps running after the screen is
        // gone.
        if(disposeArray != null) {
            disposeArray.dispose();
        }
    }

    @Override
    public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
        // The load-more indicator is closed at once rather than when data arrives, and page is
        // advanced before loadData reads it.
        refreshLayout.finishLoadMore(true);
        page++;
        loadData();
    }

    @Override
    public void onRefresh(@NonNull RefreshLayout refreshLayout) {
        // Same pattern as load-more: the indicator closes at once and page is reset to 1, so
        // loadData replaces the rows instead of appending.
        refreshLayout.finishRefresh(true);
        page = 1;
        loadData();
    }
}
