/*
 * Shows the photos of one device folder in a three-column grid and lets the user manage them:
 * server folders are fetched page by page, while folder -1 lists the .mp4 files under the app's
 * external files directory. The top-right menu renames or deletes the folder, enters edit mode, or
 * starts an upload from the resource selector or the camera. In edit mode the adapter reports
 * selection counts through notify, which enables the delete, copy and move actions. Camera (900),
 * picker (901), copy target (800) and move target (801) results come back through
 * onActivityResult. Each request is kept in its own slot of disposeArray, and pageNum decides
 * whether a loaded page replaces or extends the list.
 */
package com.ds.dsll.product.d8.ui.album;

import android.Manifest;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ds.dsll.R;
import com.ds.dsll.module.base.dialog.BaseDialogFragment;
import com.ds.dsll.module.base.dialog.InputDialog;
import com.ds.dsll.module.base.dialog.TextDialog;
import com.ds.dsll.module.base.route.EventBus;
import com.ds.dsll.module.base.route.EventInfo;
import com.ds.dsll.module.base.ui.BaseActivity;
import com.ds.dsll.module.base.util.FileUtil;
import com.ds.dsll.module.data.UserData;
import com.ds.dsll.module.http.DisposeArray;
import com.ds.dsll.module.http.HttpContext;
import com.ds.dsll.module.http.RespObserver;
import com.ds.dsll.module.http.bean.response.Response;
import com.ds.dsll.module.task.TaskResult;
import com.ds.dsll.module.task.UploadFileTask;
import com.ds.dsll.old.view.dialog.AlbumBottomDialog;
import com.ds.dsll.old.view.menu.AlbumMenu;
import com.ds.dsll.product.d8.bean.CopyOrMoveBean;
import com.ds.dsll.product.d8.bean.PhotoListBean;
import com.ds.dsll.product.d8.ui.album.adapter.AlbumDetailAdapter;
import com.ds.dsll.product.nas.selector.ResourceSelectorActivity;
import com.luck.picture.lib.entity.LocalMedia;
import com.luck.picture.lib.manager.SelectedManager;
import com.luck.picture.lib.utils.MediaStoreUtils;
import com.luck.picture.lib.utils.PictureFileUtils;
import com.luck.picture.lib.utils.SdkVersionUtils;
import com.permissionx.guolindev.PermissionX;
import com.permissionx.guolindev.callback.RequestCallback;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.footer.ClassicsFooter;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import io.reactivex.Observable;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Implements the refresh and load-more listeners for the SmartRefreshLayout and the adapter's
 * selection callback, so paging and edit-mode state are driven from this one class.
 */
public class AlbumDetailActivity extends BaseActivity implements OnRefreshListener, OnLoadMoreListener, AlbumDetailAdapter.NotifySelectStatus {
    /**
     * Intent extra keys read in initData; a caller that omits the folder id gets folder 0.
     */
    public static final String KEY_DEVICE_ID = "deviceId";
    public static final String KEY_FOLDER_ID = "folderId";
    public static final String KEY_NAME = "name";
    public RecyclerView rvList;

    public AlbumDetailAdapter adapter;
    public ImageView rightIv;
    public ImageView backIv;
    public TextView titleTv;
    public ClassicsFooter classicFooter;
    public SmartRefreshLayout refreshLayout;
    public String deviceId;
    /**
     * 0 is the all-photos folder: initData gives it a fixed title, and it cannot be renamed,
     * deleted, copied from or moved from.
     */
    public int folderId;//相册的分类：-1:本地相册
    /**
     * Six request slots: 0 folder query, 1 rename, 2 folder removal, 3 upload registration, 4 copy
     * or move, 5 photo deletion; each callback disposes its own slot when it completes.
     */
    public final DisposeArray disposeArray = new DisposeArray(6);
    public TextView rightTv;
    public LinearLayout llBottom;
    public TextView tvDelete;
    public TextView tvCopy;
    public TextView tvMove;
    /**
     * Camera output location set by createCameraOutImageUri: a content Uri string on Android Q and
     * above, an absolute file path below; cleared after the 900 result is handled.
     */
    public String cameraPath;
    public String name;// 目录名称
    public TextView emptyTv;

    /**
     * 1-based page index shared by queryData and loadData; refresh, delete and upload reset it to
     * 1, and load-more increments it before querying.
     */
    public int pageNum = 1;//当前页
    /**
     * Also the threshold in loadData: a page with fewer rows than this is taken as the last one.
     */
    public final int pageSize = 20;//每页记录数


    @Override
    public int getLayoutId() {
        return R.layout.activity_album_detail;
    }

    @Override
    public void initData() {
        super.initData();
        deviceId = getIntent().getStringExtra(KEY_DEVICE_ID);
        folderId = getIntent().getIntExtra(KEY_FOLDER_ID, 0);
        name = getIntent().getStringExtra(KEY_NAME);
        // Any name passed in the intent is replaced for folder 0, so the all-photos title is
        // fixed.
        if (folderId == 0) {
            name = "所有照片";
        }
    }

    @Override
    public void initView() {
        super.initView();
        backIv = findViewById(R.id.left_image_view);
        backIv.setOnClickListener(this);
        titleTv = findViewById(R.id.center_text_view);
        titleTv.setText(name);
        rightTv = findViewById(R.id.txt_right);
        rightTv.setOnClickListener(this);
        rightIv = findViewById(R.id.right_image_view);
        rightIv.setOnClickListener(this);
        rightIv.setImageResource(R.mipmap.ico_xiangce_more);
        rightIv.setVisibility(View.VISIBLE);
        rvList = findViewById(R.id.rv_list);
        refreshLayout = findViewById(R.id.refreshLayout);
        classicFooter = findViewById(R.id.classic_footer);
        refreshLayout.setOnRefreshListener(this);
        refreshLayout.setOnLoadMoreListener(this);
        llBottom = findViewById(R.id.ll_bottom);
        tvDelete = findViewById(R.id.tv_delete);
        tvDelete.setOnClickListener(this);
        tvCopy = findViewById(R.id.tv_copy);
        tvCopy.setOnClickListener(this);
        tvMove = findViewById(R.id.tv_move);
        tvMove.setOnClickListener(this);
        emptyTv = findViewById(R.id.empty_tv);
    }

    @Override
    public void setDataToView() {
        super.setDataToView();
        // Three columns, scrolling vertically.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(this, 3);
        gridLayoutManager.setOrientation(RecyclerView.VERTICAL);
        rvList.setLayoutManager(gridLayoutManager);
        // The second argument registers this activity as the adapter's NotifySelectStatus, so
        // every selection change reaches notify.
        adapter = new AlbumDetailAdapter(this, this);
        rvList.setAdapter(adapter);
        // The local album is read from disk once here; every other folder starts with a server
        // query for page pageNum, which is 1 at this point.
        if (folderId == -1) {
            getLocalAlbum();
        } else {
            queryData(folderId);
        }
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(RecyclerView.VERTICAL);
    }

    @Override
    public void handleClick(int id) {
        switch (id) {
            case R.id.left_image_view:
                // In edit mode the back button only leaves edit mode and restores the browsing
                // header; the activity finishes only when not editing.
                if (adapter.isEdit) {
                    rightIv.setVisibility(View.VISIBLE);
                    rightTv.setVisibility(View.GONE);
                    backIv.setImageResource(R.mipmap.ds_left);
                    adapter.setEdit(false);
                    adapter.setAllSelect(false);
                    titleTv.setText(name);
                    llBottom.setVisibility(View.GONE);
                } else {
                    finish();
                }
                break;
            case R.id.right_image_view:
                // The third argument tells the menu whether this is the local album.
                AlbumMenu albumMenu = new AlbumMenu(AlbumDetailActivity.this, rightIv, folderId == -1);
                albumMenu.setClickItem(new AlbumMenu.ClickItem() {
                    @Override
                    public void changeName() {
                        if (folderId == 0) {
                            Toast.makeText(AlbumDetailActivity.this, "所有照片相框不能修改名称", Toast.LENGTH_SHORT).show();
                        } else {
                            // The text confirmed in the dialog is sent to updatePicFolder as the
                            // new folder name.
                            showInputDialogWithDesc(true, R.string.alterElectronicAlbum);
                        }
                    }

                    @Override
                    public void deleteAlbum() {
                        if (folderId == 0) {
                            Toast.makeText(AlbumDetailActivity.this, "所有照片相框不能删除", Toast.LENGTH_SHORT).show();
                        } else {
                            TextDialog textDialog = new TextDialog();
                            textDialog.setTitle(R.string.delete_album);
                            textDialog.setBottomAction(new int[]{R.string.comm_cancel, R.string.comm_delete});
                            textDialog.setRightColor(getResources().getColor(R.color.red_call_log));
                            textDialog.setItemClick(new BaseDialogFragment.ItemClick() {
                                @Override
                                public void onLeft() {

                                }

                                @Override
                                public void onRight() {
                                    // On success removePicFolder closes this screen, since the
                                    // folder no longer exists.
                                    removePicFolder(String.valueOf(folderId));
                                }
                            });
                            textDialog.show(getSupportFragmentManager(), "delete_album");
                        }
                    }

                    @Override
                    public void photoManagement() {
                        adapter.setEdit(true);
                        rightIv.setVisibility(View.GONE);
                        rightTv.setVisibility(View.VISIBLE);
                        rightTv.setText("全选");
                        // Tag 1 means the next tap on the right text selects all; notify switches
                        // the tag and text to 2 once every item is selected.
                        rightTv.setTag(1);
                        backIv.setImageResource(R.mipmap.ds_cancel);
                        llBottom.setVisibility(View.VISIBLE);
                        // The local album offers only delete; its files are not server photos, so
                        // copy and move are hidden.
                        if (folderId == -1) {
                            tvCopy.setVisibility(View.GONE);
                            tvMove.setVisibility(View.GONE);
                        }
                    }

                    @Override
                    public void uploading() {
                        AlbumBottomDialog albumBottomDialog = new AlbumBottomDialog();
                        albumBottomDialog.show(getSupportFragmentManager(), "AlbumBottomDialog");
                        albumBottomDialog.setItemClick(new AlbumBottomDialog.itemClick() {
                            @Override
                            public void mapDepot() {
                                // Both storage permissions must be granted before the selector
                                // opens; its result comes back with request code 900's sibling,
                                // 901.
                                PermissionX.init(AlbumDetailActivity.this).permissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE
                                        ).request(new RequestCallback() {
                                            @Override
                                            public void onResult(boolean allGranted, @NonNull List<String> grantedList, @NonNull List<String> deniedList) {
                                                if (allGranted) {
                                                    pickImageFromAlbum();
                                                } else {
                                                    Toast.makeText(AlbumDetailActivity.this, "没有权限", Toast.LENGTH_SHORT).show();
                                                }
                                            }
                                        });

                            }

                            @Override
                            public void photograph() {
                                PermissionX.init(AlbumDetailActivity.this).permissions(Manifest.permission.CAMERA,
                                        Manifest.permission.WRITE_EXTERNAL_STORAGE,
                                        Manifest.permission.READ_EXTERNAL_STORAGE
                                ).request(new RequestCallback() {
                                    @Override
                                    public void onResult(boolean allGranted, @NonNull List<String> grantedList, @NonNull List<String> deniedList) {
                                        if (allGranted) {
                                            // Nothing is launched when no activity can handle the
                                            // capture intent or when no output Uri could be
                                            // created; the user gets no message in those cases.
                                            Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                                            if (takePictureIntent.resolveActivity(getPackageManager()) != null) {
                                                // 创建用于保存照片的Uri
                                                Uri photoFile = createCameraOutImageUri();
                                                // 如果创建成功，则启动相机
                                                if (photoFile != null) {
                                                    // The camera writes the image straight to the Uri
                                                    // that createCameraOutImageUri also recorded in
                                                    // cameraPath, which the 900 branch of
                                                    // onActivityResult reads.
                                                    takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoFile);
                                                    startActivityForResult(takePictureIntent, 900);
                                                }
                                            }
                                        } else {
                                            Toast.makeText(AlbumDetailActivity.this, "没有权限", Toast.LENGTH_SHORT).show();
                                        }
                                    }
                                });

                            }
                        });
                    }
                });
                break;
            case R.id.txt_right:
                // The tag is always set in photoManagement before the right text becomes visible,
                // so the cast has a value to unbox.
                int tag = (int) rightTv.getTag();
                if (tag == 1) {
                    adapter.setAllSelect(true);
                } else if (tag == 2) {
                    adapter.setAllSelect(false);
                }
                break;

            case R.id.tv_delete:
                // The selected state serves as the enabled flag: notify sets it only while at
                // least one item is selected.
                if (!tvDelete.isSelected()) {
                    return;
                }
                TextDialog textDialog = new TextDialog();
                textDialog.setTitle(R.string.delete_album);
                textDialog.setBottomAction(new int[]{R.string.comm_cancel, R.string.comm_delete});
                textDialog.setRightColor(getResources().getColor(R.color.red_call_log));
                textDialog.setItemClick(new BaseDialogFragment.ItemClick() {
                    @Override
                    public void onLeft() {

                    }

                    @Override
                    public void onRight() {
                        deletePicture();
                    }
                });
                textDialog.show(getSupportFragmentManager(), "delete_album_picture");
                break;
            case R.id.tv_copy:
                if (!tvCopy.isSelected()) {
                    return;
                }
                // Copy and move are refused for folder 0 even when items are selected.
                if (folderId == 0) {
                    Toast.makeText(this, "所有照片相框不能复制", Toast.LENGTH_SHORT).show();
                    return;
                }
                // The chosen target folder comes back as the "folderId" extra; request code 800
                // marks a copy, 801 below marks a move.
                Intent copyIntent = new Intent(this, ElectronicAlbumActivity.class);
                copyIntent.putExtra("device_id", deviceId);
                copyIntent.putExtra("moveOrCopy", "copy");
                startActivityForResult(copyIntent, 800);
                break;
            case R.id.tv_move:
                if (!tvMove.isSelected()) {
                    return;
                }
                if (folderId == 0) {
                    Toast.makeText(this, "所有照片相框不能移动", Toast.LENGTH_SHORT).show();
                    return;
                }
                Intent moveIntent = new Intent(this, ElectronicAlbumActivity.class);
                moveIntent.putExtra("device_id", deviceId);
                moveIntent.putExtra("moveOrCopy", "move");
                startActivityForResult(moveIntent, 801);
                break;
        }
    }

    /**
     * Deletes the adapter's selected items: local files are removed from disk, server photos are
     * deleted by id. Either way the header leaves edit mode and page 1 is reloaded.
     */
    private void deletePicture() {
        List<PhotoListBean.Photo> selectedData = adapter.getSelectedData();
        if (folderId == -1) {
            for (int i = 0; i < selectedData.size(); i++) {
                // The result of delete is ignored, so a file that cannot be removed just reappears
                // when the list is read again.
                File filePath = new File(selectedData.get(i).fileUrl);
                if (filePath.exists()) {
                    //noinspection ResultOfMethodCallIgnored
                    filePath.delete();
                }
            }
            deleteFinish();
            pageNum = 1;
            getLocalAlbum();
        } else {
            // Builds a comma-separated id list and drops the trailing comma, e.g. ids 7 and 9 give
            // "7,9," and then "7,9".
            StringBuilder ids = new StringBuilder();
            for (int i = 0; i < selectedData.size(); i++) {
                ids.append(selectedData.get(i).id).append(",");
            }
            String idStr = ids.substring(0, ids.length() - 1);
            disposeArray.set(5, HttpContext.apply(HttpContext.getApi().deletePhotoByIds(idStr, UserData.INSTANCE.getToken())).subscribeWith(new RespObserver<Response>() {
                @Override
                public void onCompleted(int code, Response s) {
                    disposeArray.dispose(5);
                    // Only code 0 leaves edit mode and reloads; any other code keeps the current
                    // selection on screen.
                    if (s.code == 0) {
                        deleteFinish();
                        pageNum = 1;
                        queryData(folderId);
                    }
                }
            }));
        }
    }

    /**
     * Returns the header and bottom bar to browsing state, clears the adapter's edit mode and
     * selection, and sends event 160, the same event other successful changes send.
     */
    private void deleteFinish() {
        // 通知相册列表刷新
        EventBus.send(new EventInfo(160));
        rightIv.setVisibility(View.VISIBLE);
        rightTv.setVisibility(View.GONE);
        backIv.setImageResource(R.mipmap.ds_left);
        titleTv.setText(name);
        llBottom.setVisibility(View.GONE);
        adapter.setEdit(false);
        adapter.setAllSelect(false);
    }

    /**
     * Lists the files directly inside the app's external Videos/D8 directory, without entering
     * subdirectories, and keeps those whose trimmed, lower-cased name ends in .mp4. For example,
     * "Clip.MP4" matches, and its fileUrl is the directory path plus the name as found.
     */
    private void getLocalAlbum() {
        List<PhotoListBean.Photo> list = new ArrayList<>();
        String path = getExternalFilesDir(null).getAbsolutePath() + "/Videos/D8/";
        File imgFileDir = new File(path);
        File[] files = imgFileDir.listFiles();
        if (files != null && files.length > 0) {
            for (File file : files) {
                if (file.isDirectory()) {
                    continue;
                }
                String filePath = file.getName();
                String filePathEnd = filePath.trim().toLowerCase();
                if (filePathEnd.endsWith(".mp4")) {
                    PhotoListBean.Photo photo = new PhotoListBean.Photo();
                    photo.fileUrl = path + filePath;
                    list.add(photo);
                }
            }
        } else {
            // A missing or empty directory shows the empty text; loadData still runs with the
            // empty list, which clears the grid and marks no more data because 0 is below
            // pageSize.
            emptyTv.setVisibility(View.VISIBLE);
        }
        loadData(list);
    }

    /**
     * Opens the rename dialog; confirming passes the entered text and the current folder id, as a
     * string, to updatePicFolder.
     */
    private void showInputDialogWithDesc(boolean hasDesc, int titleId) {
        InputDialog inputDialog = new InputDialog();
        inputDialog.setTitle(titleId);
        inputDialog.setBottomAction(new int[]{R.string.comm_cancel, R.string.comm_sure});
        inputDialog.setItemClick(new BaseDialogFragment.ItemClick() {
            @Override
            public void onLeft() {

            }

            @Override
            public void onRight() {
                String content = inputDialog.getContent();
                updatePicFolder(String.valueOf(folderId), content);
            }
        });
        inputDialog.show(mFragmentManager, "tag3");
    }

    /**
     * 编辑相框名称 -> 更改名称
     *
     * @param folderId   相框分类id  -1:本地相册
     * @param folderName 相框名称
     */
    private void updatePicFolder(String folderId, String folderName) {
        // Uses slot 1. On code 0 the new name is also stored in name, so later header resets show
        // it instead of the old title.
        disposeArray.set(1, HttpContext.apply(HttpContext.getApi().updatePicFolder(folderId, folderName, UserData.INSTANCE.getToken())).subscribeWith(new RespObserver<Response>() {
            @Override
            public void onCompleted(int code, Response response) {
                disposeArray.dispose(1);
                if (response.code == 0) {
                    name = folderName;
                    titleTv.setText(folderName);
                    EventBus.send(new EventInfo(160));
                }
            }
        }));

    }

    /**
     * Uses slot 2. On code 0 it sends event 160 and closes the activity; on any other code the
     * screen stays open with no message.
     */
    private void removePicFolder(String folderId) {
        disposeArray.set(2, HttpContext.apply(HttpContext.getApi().removePicFolder(folderId, UserData.INSTANCE.getToken())).subscribeWith(new RespObserver<Response>() {
            @Override
            public void onCompleted(int code, Response response) {
                disposeArray.dispose(2);
                if (response.code == 0) {
                    EventBus.send(new EventInfo(160));
                    AlbumDetailActivity.this.finish();
                }
            }
        }));
    }

    /**
     * Creates the camera target named photo_ plus the current time in milliseconds plus .jpg. On
     * Android Q and above it inserts a MediaStore image entry and can return null; below Q it
     * creates a file through PictureFileUtils and returns a Uri for it.
     */
    private Uri createCameraOutImageUri() {
        // 定义文件名
        String timeStamp = "photo_" + System.currentTimeMillis() + ".jpg";

        Uri outUri = null;
        // The branch decides what cameraPath holds, and therefore how the 900 branch of
        // onActivityResult must resolve it back to a file.
        if (SdkVersionUtils.isQ()) {
            String mineType = "image/jpeg";
            outUri = MediaStoreUtils.createImageUri(this, timeStamp, mineType);
            cameraPath = outUri != null ? outUri.toString() : "";
        } else {
            File imageFile = PictureFileUtils.createCameraFile(this, 1, timeStamp, "image/jpeg", "");
            cameraPath = imageFile.getAbsolutePath();
            outUri = PictureFileUtils.parUri(this, imageFile);
        }

        return outUri;
    }

    /**
     * Uploads one file with UploadFileTask type 1; only a completed upload goes on to register the
     * file in this folder, a failure just shows a toast.
     */
    private void uploadFileTask(File file) {
        new UploadFileTask(1, file, new TaskResult<String>() {
            @Override
            public void taskComplete(String url) {
                Log.d("AlbumDetail", "o:" + url);
                // url is the address returned by the upload task. It is registered with the server
                // as type "1" in the current folder.
                uploadHomePic(file.getName(), url, "1");
            }

            @Override
            public void taskFailed(int i, String s) {
                Toast.makeText(AlbumDetailActivity.this, "上传失败", Toast.LENGTH_SHORT).show();
            }
        }).action();
    }

    /**
     * 相框上传图片接口
     *
     * @param fileName 文件名称
     * @param fileUrl  文件地址
     */
    private void uploadHomePic(String fileName, String fileUrl, String type) {
        // Registers an uploaded file with the device and the current folderId in slot 3; a
        // successful registration sends event 160 and reloads from page 1, so the new photo shows.
        Log.d("AlbumDetail", "fileName:" + fileName);
        Log.d("AlbumDetail", "fileUrl:" + fileUrl);
        // Several picked files each reach this call, and every one of them stores its request in
        // the same slot 3.
        disposeArray.set(3, HttpContext.apply(HttpContext.getApi().uploadHomePic2(deviceId, fileName, fileUrl, type, folderId, UserData.INSTANCE.getToken())).subscribeWith(new RespObserver<Response>() {
            @Override
            public void onCompleted(int code, Response response) {
                disposeArray.dispose(3);
                if (response.code == 0) {
                    EventBus.send(new EventInfo(160));
                    pageNum = 1;
                    queryData(folderId);
                }
            }
        }));
    }

    /**
     * 查询相框内的图片接口
     */
    private void queryData(int folderId) {
        Observable<PhotoListBean> observable;
        if (folderId == 0) {
            observable = HttpContext.getApi().getPicByFolder0(deviceId, pageNum, pageSize, "0", UserData.INSTANCE.getToken());
        } else {
            observable = HttpContext.getApi().getPicByFolder(deviceId, folderId, pageNum, pageSize, UserData.INSTANCE.getToken());
        }
        disposeArray.set(0, HttpContext.apply(observable).subscribeWith(new RespObserver<PhotoListBean>() {
            @Override
            public void onCompleted(int code, PhotoListBean o) {
                disposeArray.dispose(0);
                // A response without data changes nothing on screen.
                if (o == null || o.data == null) {
                    return;
                }
                List<PhotoListBean.Photo> rows = o.data.rows;
                // An empty first page clears the grid, shows the empty text and stops load-more.
                // An empty later page still goes to loadData, which appends nothing and also stops
                // load-more.
                if (pageNum == 1 && (rows == null || rows.size() <= 0)) {
                    adapter.setData(new ArrayList<>());
                    emptyTv.setVisibility(View.VISIBLE);
                    classicFooter.setNoMoreData(true);
                } else {
                    emptyTv.setVisibility(View.GONE);
                    loadData(o.data.rows);
                }
            }
        }));
    }

    /**
     * Replaces the adapter's list on page 1 and appends on later pages. A short page ends paging:
     * with pageSize 20, 20 rows keep load-more active while 13 rows mark no more data.
     */
    private void loadData(List<PhotoListBean.Photo> rows) {
        if (pageNum > 1) {
            adapter.addData(rows);
        } else {
            adapter.setData(rows);
        }
        if (rows.size() < pageSize) {
            classicFooter.setNoMoreData(true);
        }
    }

    /**
     * Resets to page 1 and re-queries only server folders; the local album is not re-read here.
     * The refresh indicator is closed at once rather than after the response arrives.
     */
    @Override
    public void onRefresh(@NonNull RefreshLayout refreshLayout) {
        pageNum = 1;
        if (folderId != -1) {
            queryData(folderId);
        }
        refreshLayout.finishRefresh(true);
    }


    /**
     * pageNum is raised before queryData, which reads the field, so the next page is requested;
     * the footer is closed without waiting for the response.
     */
    @Override
    public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
        pageNum++;
        if (folderId != -1) {
            queryData(folderId);
        }
        refreshLayout.finishLoadMore();
    }


    /**
     * Copies or moves the selected photos to targetFolderId: type is "cp" or "move", and every
     * list item with isSelected set is sent with its folder, id, file name, device and type.
     */
    private void cpMvPhoto(String type, int targetFolderId) {
        CopyOrMoveBean copyOrMoveBean = new CopyOrMoveBean();
        copyOrMoveBean.setBusiType(type);
        copyOrMoveBean.setTargetFolderId(targetFolderId);
        List<CopyOrMoveBean.D8HomePicList> d8HomePicLists = new ArrayList<>();
        List<PhotoListBean.Photo> rows = adapter.getList();
        for (int i = 0; i < rows.size(); i++) {
            if (rows.get(i).isSelected) {
                CopyOrMoveBean.D8HomePicList d8HomePicList = new CopyOrMoveBean.D8HomePicList();
                d8HomePicList.setFolderId(rows.get(i).folderId);
                d8HomePicList.setId(rows.get(i).id);
                d8HomePicList.setFileName(rows.get(i).fileName);
                d8HomePicList.setDeviceId(rows.get(i).deviceId);
                d8HomePicList.setType(rows.get(i).type);
                d8HomePicLists.add(d8HomePicList);
            }
        }
        copyOrMoveBean.setD8HomePicList(d8HomePicLists);
        // Uses slot 4. On code 0 it sends event 160 and closes the activity, so the source folder
        // is not reloaded here.
        disposeArray.set(4, HttpContext.apply(HttpContext.getApi().cpMvPhoto(copyOrMoveBean, UserData.INSTANCE.getToken())).subscribeWith(new RespObserver<Response>() {
            @Override
            public void onCompleted(int code, Response response) {
                disposeArray.dispose(4);
                if (response.code == 0) {
                    EventBus.send(new EventInfo(160));
                    finish();
                }
            }
        }));
    }


    /**
     * Dispatches on request code: 900 camera capture, 901 resource selector, 800 copy target, 801
     * move target.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 900) {
            // Only a completed capture is handled. The saved Uri or path is resolved to a real file
            // path, and upload happens only if that file exists.
            if (resultCode != RESULT_OK) {
                // A cancelled capture on Android Q and above has already created a MediaStore
                // entry, so that content Uri is deleted; a plain file path is only cleared.
                if (!TextUtils.isEmpty(cameraPath) && cameraPath.startsWith("content://")) {
                    getContentResolver().delete(Uri.parse(cameraPath), null, null);
                }
                cameraPath = "";
                return;
            }
            // Resolves cameraPath, which may be a content Uri, to a real file path before checking
            // that the file exists.
            LocalMedia media = LocalMedia.generateLocalMedia(this, cameraPath);
            cameraPath = media.getRealPath();
            File file = new File(cameraPath);
            if (file.exists()) {
                uploadFileTask(file);
            }
            cameraPath = "";
        } else if (requestCode == 901) {
            // The selector's result is read from SelectedManager rather than from the returned
            // intent.
            ArrayList<LocalMedia> list = SelectedManager.getSelectedResult();
            Log.d("AlbumDetail", "上传数量 list:" + (list.size()));

            if (list.size() > 0) {
                for (LocalMedia localMedia : list) {
                    String path = localMedia.getAvailablePath();
                    // An item whose available path is empty or a content Uri has its original
                    // path resolved to a file path first.
                    if (TextUtils.isEmpty(path) || path.startsWith("content://")) {
                        // The original path is parsed as a Uri and turned into a file path through
                        // FileUtil.
                        path = FileUtil.getRealPathFromUri(this, Uri.parse(localMedia.getPath()));
                    }
                    File file = new File(path);
                    Log.d("AlbumDetail", "path:" + path);
                    uploadFileTask(file);
                }
            }
        } else if (requestCode == 800) {
            if (data != null) {
                // The target folder comes from the "folderId" extra and falls back to 0 when the
                // extra is absent.
                int folderId = data.getIntExtra("folderId", 0);
                cpMvPhoto("cp", folderId);
            }
        } else if (requestCode == 801) {
            if (data != null) {
                int folderId = data.getIntExtra("folderId", 0);
                cpMvPhoto("move", folderId);
            }
        }


    }

    /**
     * Called by the adapter with the selected and total counts; ignored outside edit mode. When
     * every item is selected the right text switches to deselect-all with tag 2, e.g. 20 of 20,
     * while 19 of 20 keeps select-all with tag 1. A count of 0 disables delete, copy and move
     * through their selected state, and any other count enables them.
     */
    @Override
    public void notify(int selected, int total) {
        if (adapter.isEdit) {
            if (selected == total) {
                rightTv.setTag(2);
                rightTv.setText("全不选");
            } else {
                rightTv.setTag(1);
                rightTv.setText("全选");
            }
            titleTv.setText("已选择" + selected + "项");
            if (selected == 0) {
                tvDelete.setSelected(false);
                tvCopy.setSelected(false);
                tvMove.setSelected(false);
                tvDelete.setTextColor(getResources().getColor(R.color.no_photo_name));
                tvCopy.setTextColor(getResources().getColor(R.color.no_photo_name));
                tvMove.setTextColor(getResources().getColor(R.color.no_photo_name));
            } else {
                tvDelete.setSelected(true);
                tvCopy.setSelected(true);
                tvMove.setSelected(true);
                tvDelete.setTextColor(getResources().getColor(R.color.room_manager_red));
                tvCopy.setTextColor(getResources().getColor(R.color.photo_name));
                tvMove.setTextColor(getResources().getColor(R.color.photo_name));
            }
        }
    }

    /**
     * Opens the resource selector with key_type 1 and at most 9 items; the choice comes back under
     * request code 901.
     */
    public void pickImageFromAlbum() {
        Intent intent = new Intent(this, ResourceSelectorActivity.class);
        intent.putExtra("key_type", 1);
        intent.putExtra("max_sel_num", 9);
        startActivityForResult(intent, 901);
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases, through disposeArray, the request subscriptions still held in its slots when
        // the screen is destroyed.
        if (disposeArray != null) {
            disposeArray.dispose();
        }
    }
}
