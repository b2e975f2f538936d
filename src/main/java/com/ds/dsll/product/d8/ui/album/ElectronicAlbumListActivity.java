/*
 * Shows one device album's photos in a three-column grid. When the album id is -1, it instead
 * lists the .mp4 files found in this app's external Videos/D8 folder. initData reads the launch
 * extras, initView binds the views, and setDataToView wires both adapters, starts the first page
 * load and requests the album list. Paging, refresh and every write request share the folderId and
 * pageNum fields, and each ends by calling getDirs or getLocalAlbum again, or by closing the
 * screen. Management mode lets the user delete, copy or move selected photos, while edit mode
 * (KEY_EDIT) turns the grid into a capped picker whose photos are handed back to the caller.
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
import android.widget.RelativeLayout;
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
import com.ds.dsll.product.d8.bean.AlbumBean;
import com.ds.dsll.product.d8.bean.CopyOrMoveBean;
import com.ds.dsll.product.d8.bean.PhotoFolderBean;
import com.ds.dsll.product.d8.bean.PhotoListBean;
import com.ds.dsll.product.d8.ui.album.adapter.DirItemAdapter;
import com.ds.dsll.product.d8.ui.album.adapter.ElectronicAlbumListAdapter;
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
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 电子相册列表
 */
public class ElectronicAlbumListActivity extends BaseActivity implements OnRefreshListener, OnLoadMoreListener {

    /**
     * Seven slots, one per request kind: 0 photo page, 1 rename, 2 delete album, 3 folder list, 4
     * copy or move, 5 delete photos, 6 unused. Each observer disposes its own slot when it
     * completes, and onDestroy disposes them all. Upload registrations are kept in
     * uploadDisposables instead, one entry per file.
     */
    public final DisposeArray disposeArray = new DisposeArray(7);
    /**
     * Holds one registration request per uploaded file; each observer removes its own entry when
     * it completes, and removing an entry from a CompositeDisposable also disposes it.
     */
    private final CompositeDisposable uploadDisposables = new CompositeDisposable();
    public static final String KEY_DEVICE_ID = "deviceId";
    public static final String KEY_FOLDER_ID = "folderId";
    public static final String KEY_EDIT = "isEdit";
    public static final String KEY_NAME = "name";
    public static final String KEY_PAGESIZE = "pageSize";
    public static final int MAX_SIZE = 9;
    /**
     * Static, so every instance shares one cap, and it holds whatever the most recently
     * initialised instance computed in initData.
     */
    public static int canSelectPhotoSize = MAX_SIZE;
    public ImageView bar_back;
    public TextView bar_title;
    public RecyclerView rvList;
    /**
     * Backing list for the rl_dir drop-down; dirItemAdapter receives this same list, and it is
     * only replaced when the server returns at least one album.
     */
    public final List<PhotoFolderBean.Folder> folderList = new ArrayList<>();
    /**
     * Rebuilt by setAllSelect from the adapter's isSelected flags; filled only in edit mode, where
     * its size is compared with canSelectPhotoSize before another photo may be selected.
     */
    public final List<Integer> selectedPhotoIds = new ArrayList<>();
    public ImageView right_image_view;
    public ImageView ivPullDown;
    public TextView txt_right;
    public SmartRefreshLayout refreshLayout;
    /**
     * 1-based page index sent by getDirs; addData replaces the grid on page 1 and appends on later
     * pages, so every full reload must set this back to 1 first.
     */
    public int pageNum = 1;
    public final int pageSize = 20;
    public ClassicsFooter classicFooter;
    public LinearLayout llBottom;
    public TextView tvDelete;
    public TextView tvCopy;
    public TextView tvMove;
    public RecyclerView rvDir;
    public RelativeLayout rlDir;
    public String deviceId;
    /**
     * -1 selects the local folder scan, 0 the all-photos request, and any other value a single
     * device album.
     */
    public int folderId;  //相册id
    public String name;           //相册名称
    public ElectronicAlbumListAdapter electronicAlbumListAdapter;
    public DirItemAdapter dirItemAdapter;
    /**
     * In edit mode the grid starts in selection mode, the album menu is hidden and the back arrow
     * always closes the screen.
     */
    public boolean isEdit;   //是否是编辑模式
    public TextView tvSave;
    public TextView emptyTv;

    @Override
    public void setDataToView() {
        super.setDataToView();

        GridLayoutManager gridLayoutManager = new GridLayoutManager(this, 3);
        gridLayoutManager.setOrientation(RecyclerView.VERTICAL);
        rvList.setLayoutManager(gridLayoutManager);
        electronicAlbumListAdapter = new ElectronicAlbumListAdapter(this);
        electronicAlbumListAdapter.setEdit(isEdit);
        rvList.setAdapter(electronicAlbumListAdapter);
        electronicAlbumListAdapter.setOnClick(new ElectronicAlbumListAdapter.onClick() {
            @Override
            public void itemClick(int position) {
                // In selection mode a tap toggles the photo's flag and recomputes the selection;
                // otherwise it opens the preview, passing the photo's fileUrl and the current
                // folderId.
                List<PhotoListBean.Photo> d8s = electronicAlbumListAdapter.getList();
                PhotoListBean.Photo byMacDeviceDTO = d8s.get(position);
                if (electronicAlbumListAdapter.isShow) {
                    // The cap only blocks adding, so an already selected photo can always be
                    // deselected. Example: launched with KEY_PAGESIZE 3, the cap is 9 - 3 = 6, and
                    // a seventh tap on an unselected photo only shows the toast.
                    if (isEdit && selectedPhotoIds.size() >= canSelectPhotoSize && !byMacDeviceDTO.isSelected) {
                        Toast.makeText(ElectronicAlbumListActivity.this, "只能选择" + MAX_SIZE + "张图片", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    byMacDeviceDTO.isSelected = !byMacDeviceDTO.isSelected;
                    setAllSelect();
                    electronicAlbumListAdapter.setTextData(selectedPhotoIds);
                } else {
                    Intent intent = new Intent(ElectronicAlbumListActivity.this, PicturePreviewActivity.class);
                    intent.putExtra("key_image_path", byMacDeviceDTO.fileUrl);
                    intent.putExtra("key_image_type", folderId);
                    startActivity(intent);
                }
            }
        });

        // The local folder is scanned in one pass; any other id loads page pageNum, which is still
        // 1 here, from the server.
        if (folderId == -1) {
            //本地相册 相册id == -1的时候去扫描本地文件
            getLocalAlbum();
        } else {
            getDirs(folderId);
        }

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        rvDir.setLayoutManager(linearLayoutManager);
        dirItemAdapter = new DirItemAdapter();
        rvDir.setAdapter(dirItemAdapter);
        dirItemAdapter.setItemClick(new DirItemAdapter.itemClick() {
            @Override
            public void click(int position) {

                // Choosing the album already shown only shows a toast, so no duplicate reload is
                // made.
                if (folderId == folderList.get(position).folderId) {
                    Toast.makeText(ElectronicAlbumListActivity.this, "已经在此相册了", Toast.LENGTH_SHORT).show();
                    return;
                }
                //切换后重新设置folderId
                bar_title.setText(folderList.get(position).folderName);

                folderId = folderList.get(position).folderId;
                dirItemAdapter.setFolderId(folderId);
                // Switching albums restarts paging: page 1 replaces the grid, and the previous
                // album's no-more-data flag is cleared so that load-more works again.
                pageNum = 1;
                classicFooter.setNoMoreData(false);
                getDirs(folderId);

            }
        });

        // The album list is requested once, independently of which album's photos are being
        // loaded.
        getPhotoDirs();
    }


    @Override
    public int getLayoutId() {
        return R.layout.activity_electronic_album_list;
    }


    @Override
    public void initData() {
        super.initData();
        deviceId = getIntent().getStringExtra(KEY_DEVICE_ID);
        // A missing folder id defaults to 0, the all-photos view, whose title is fixed just below.
        folderId = getIntent().getIntExtra(KEY_FOLDER_ID, 0);
        name = getIntent().getStringExtra(KEY_NAME);

        if (folderId == 0) {
            name = "所有照片";
        }

        isEdit = getIntent().getBooleanExtra(KEY_EDIT, false);

        // The caller passes how many photos it already holds, and this picker may add the rest of
        // MAX_SIZE. Example: 4 passed leaves 5; nothing passed leaves 9.
        canSelectPhotoSize = MAX_SIZE - getIntent().getIntExtra(KEY_PAGESIZE, 0);

    }

    @Override
    public void initView() {
        super.initView();

        bar_back = findViewById(R.id.left_image_view);
        bar_back.setOnClickListener(this);

        bar_title = findViewById(R.id.center_text_view);
        bar_title.setText(name);

        txt_right = findViewById(R.id.txt_right);
        txt_right.setOnClickListener(this);

        right_image_view = findViewById(R.id.right_image_view);
        right_image_view.setOnClickListener(this);
        right_image_view.setImageResource(R.mipmap.ico_xiangce_more);
        // Hiding the menu icon in edit mode makes rename, album delete, management and upload
        // unreachable there.
        right_image_view.setVisibility(isEdit ? View.GONE : View.VISIBLE);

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

        rvDir = findViewById(R.id.rv_dir);
        ivPullDown = findViewById(R.id.iv_pull_down);
        ivPullDown.setOnClickListener(this);
        rlDir = findViewById(R.id.rl_dir);
        rlDir.setOnClickListener(this);

        //只有编辑才显示向下的箭头
        ivPullDown.setVisibility(isEdit ? View.VISIBLE : View.GONE);

        tvSave = findViewById(R.id.tv_save);
        tvSave.setOnClickListener(this);
        tvSave.setVisibility(isEdit ? View.VISIBLE : View.GONE);
        emptyTv = findViewById(R.id.empty_tv);

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // cameraPath was recorded by createCameraOutImageUri before the capture started. It is
        // either a content URI string (Android Q and later) or a file path, and LocalMedia
        // resolves it to a real path before upload.
        if (requestCode == 900 && resultCode == RESULT_OK) {  //拍照
            LocalMedia localMedia = LocalMedia.generateLocalMedia(this, cameraPath);
            String realPath = localMedia.getRealPath();
            File file = new File(realPath);
            // If no file exists at that path, no upload starts; cameraPath is cleared either way
            // so that a later result cannot reuse it.
            if (file.exists()) {
                uploadFileTask(file);
            }

            cameraPath = "";
        } else if (requestCode == 901) {  //从相册选择
            ArrayList<LocalMedia> list = SelectedManager.getSelectedResult();
            Log.d("AlbumList", "上传数量 list:" + list.size());
            if (list.size() > 0) {
                for (LocalMedia localMedia : list) {
                    String availablePath = localMedia.getAvailablePath();
                    //路径为空或 content:// 的媒体先转换为真实路径
                    if (TextUtils.isEmpty(availablePath) || availablePath.startsWith("content://")) {
                        availablePath = FileUtil.getRealPathFromUri(this, Uri.parse(localMedia.getPath()));
                    }
                    File file = new File(availablePath);
                    Log.d("AlbumList", "path:" + availablePath);
                    uploadFileTask(file);
                }
            }

        } else if (requestCode == 800) {  //复制
            // Copy and move both receive the chosen target album as the "folderId" extra; without
            // a result intent nothing is sent, and a missing extra would send target 0.
            if (data != null) {
                cpMvPhoto("cp", data.getIntExtra("folderId", 0));
            }
        } else if (requestCode == 801) {  //移动
            if (data != null) {
                cpMvPhoto("move", data.getIntExtra("folderId", 0));
            }
        }
    }


    @Override
    public void handleClick(int viewId) {

        switch (viewId) {

            // Back closes the screen in edit mode. In management mode it returns to normal
            // browsing, clearing every selection and restoring the title; otherwise it closes the
            // screen.
            case R.id.left_image_view:
                if (isEdit) {
                    finish();
                    return;
                }
                if (electronicAlbumListAdapter.isShow) {
                    right_image_view.setVisibility(View.VISIBLE);
                    txt_right.setVisibility(View.GONE);
                    bar_back.setImageResource(R.mipmap.ds_left);
                    electronicAlbumListAdapter.setShow(false);
                    electronicAlbumListAdapter.setAllSelect(false);
                    llBottom.setVisibility(View.GONE);
                    bar_title.setText(name);
                } else {
                    finish();
                }
                break;
            case R.id.right_image_view:
                // The last argument tells AlbumMenu whether the current view is the local folder.
                new AlbumMenu(this, right_image_view, folderId == -1).setClickItem(new AlbumMenu.ClickItem() {
                    @Override
                    public void changeName() {

                        // Folder 0 is the all-photos view rather than a real album, so renaming
                        // and deleting it are refused locally before any request is made.
                        if (folderId == 0) {
                            Toast.makeText(ElectronicAlbumListActivity.this, "所有照片相框不能修改名称", Toast.LENGTH_SHORT).show();
                            return;
                        }


                        showInputDialogWithDesc(true, R.string.alterElectronicAlbum);
                    }

                    @Override
                    public void deleteAlbum() {
                        if (folderId == 0) {
                            Toast.makeText(ElectronicAlbumListActivity.this, "所有照片相框不能删除", Toast.LENGTH_SHORT).show();
                            return;
                        }

                        TextDialog dialog = new TextDialog();
                        dialog.setTitle(R.string.delete_album);
                        dialog.setBottomAction(new int[]{R.string.comm_cancel, R.string.comm_delete});
                        dialog.setRightColor(getResources().getColor(R.color.red_call_log));
                        dialog.setItemClick(new BaseDialogFragment.ItemClick() {
                            @Override
                            public void onLeft() {

                            }

                            @Override
                            public void onRight() {
                                //删除流程
                                removePicFolder(folderId + "");
                            }
                        });
                        dialog.show(getSupportFragmentManager(), "delete_album");

                    }

                    @Override
                    public void photoManagement() {
                        // Enters management mode: the grid shows selection state, the right text
                        // becomes a select-all toggle and the back icon becomes a cancel icon. The
                        // local folder offers delete only.
                        electronicAlbumListAdapter.setShow(true);
                        right_image_view.setVisibility(View.GONE);
                        txt_right.setVisibility(View.VISIBLE);
                        txt_right.setText("全选");
                        bar_back.setImageResource(R.mipmap.ds_cancel);
                        llBottom.setVisibility(View.VISIBLE);

                        if (folderId == -1) {  //本地相册 只能删除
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
                                // A gallery upload needs both storage permissions; if either is
                                // refused, only a toast is shown.
                                PermissionX.init(ElectronicAlbumListActivity.this).permissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE).request(new RequestCallback() {
                                    @Override
                                    public void onResult(boolean allGranted, @NonNull List<String> grantedList, @NonNull List<String> deniedList) {
                                        if (allGranted) {
                                            pickImageFromAlbum();
                                        } else {
                                            Toast.makeText(ElectronicAlbumListActivity.this, "没有权限", Toast.LENGTH_SHORT).show();
                                        }
                                    }
                                });
                            }

                            @Override
                            public void photograph() {
                                PermissionX.init(ElectronicAlbumListActivity.this).permissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE).request(new RequestCallback() {
                                    @Override
                                    public void onResult(boolean allGranted, @NonNull List<String> grantedList, @NonNull List<String> deniedList) {

                                        if (allGranted) {
                                            Intent takePhotoIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                                            // The capture starts only when some app can handle the
                                            // intent and an output URI was created; otherwise the
                                            // tap does nothing.
                                            if (takePhotoIntent.resolveActivity(getPackageManager()) != null) {

                                                Uri imageUri = createCameraOutImageUri();
                                                if (imageUri != null) {
                                                    takePhotoIntent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
                                                    startActivityForResult(takePhotoIntent, 900);
                                                }

                                            }

                                        } else {
                                            Toast.makeText(ElectronicAlbumListActivity.this, "没有权限", Toast.LENGTH_SHORT).show();
                                        }

                                    }
                                });
                            }

                        });
                    }
                });
                break;
            case R.id.txt_right:
                // The current label decides the direction: "全选" selects every loaded photo and any
                // other label clears all. setAllSelect then recomputes the counters and flips the
                // label.
                if ("全选".equals(txt_right.getText().toString())) {
                    electronicAlbumListAdapter.setAllSelect(true);
                    setAllSelect();
                } else {
                    electronicAlbumListAdapter.setAllSelect(false);
                    setAllSelect();
                }
                break;
            case R.id.tv_delete:  //删除图片
                // The delete runs only when the dialog's right button is pressed; the left button
                // just dismisses it.
                TextDialog dialog = new TextDialog();
                dialog.setTitle(R.string.delete_album);
                dialog.setBottomAction(new int[]{R.string.comm_cancel, R.string.comm_delete});
                dialog.setRightColor(getResources().getColor(R.color.red_call_log));
                dialog.setItemClick(new BaseDialogFragment.ItemClick() {
                    @Override
                    public void onLeft() {

                    }

                    @Override
                    public void onRight() {
                        deletePicture();
                    }
                });
                dialog.show(getSupportFragmentManager(), "delete_album_picture");

                break;

            case R.id.tv_copy:
                // ElectronicAlbumActivity lets the user choose the target album, and the choice
                // comes back through onActivityResult with request code 800 for copy or 801 for
                // move.
                if (folderId == 0) {
                    Toast.makeText(ElectronicAlbumListActivity.this, "所有照片相框不能复制", Toast.LENGTH_SHORT).show();
                    return;
                }

                Intent intent2 = new Intent(this, ElectronicAlbumActivity.class);
                intent2.putExtra("device_id", deviceId);
                intent2.putExtra("moveOrCopy", "copy");
                startActivityForResult(intent2, 800);
                break;
            case R.id.tv_move:

                if (folderId == 0) {
                    Toast.makeText(ElectronicAlbumListActivity.this, "所有照片相框不能移动", Toast.LENGTH_SHORT).show();
                    return;
                }
                Intent intent = new Intent(this, ElectronicAlbumActivity.class);
                intent.putExtra("device_id", deviceId);
                intent.putExtra("moveOrCopy", "move");
                startActivityForResult(intent, 801);
                break;

            // rl_dir is the album drop-down layer: the arrow opens it, and a tap on the layer
            // itself closes it.
            case R.id.iv_pull_down:
                rlDir.setVisibility(View.VISIBLE);
                break;
            case R.id.rl_dir:
                rlDir.setVisibility(View.GONE);
                break;

            case R.id.tv_save:
                // Builds the returned list from the adapter's getData list, copying fileName into
                // both fileName and shortUrl. The caller receives result code RESULT_CANCELED,
                // with the list in the "AlbumBean" extra.
                List<PhotoListBean.Photo> photoList = electronicAlbumListAdapter.getData();
                ArrayList<AlbumBean> albumList = new ArrayList<>();
                for (int i = 0; i < photoList.size(); i++) {
                    AlbumBean album = new AlbumBean();
                    album.fileName = photoList.get(i).fileName;
                    album.fileUrl = photoList.get(i).fileUrl;
                    album.shortUrl = photoList.get(i).fileName;
                    albumList.add(album);
                }

                Intent intent3 = new Intent();
                intent3.putParcelableArrayListExtra("AlbumBean", albumList);
                setResult(RESULT_CANCELED, intent3);
                finish();

                break;
        }
    }

    /**
     * 创建拍照输出图片的Uri，并记录拍照图片地址
     */
    private Uri createCameraOutImageUri() {
        String ext =  ".jpg";
        String mimeType =  "image/jpeg";

        // The file name is "photo_" followed by the current time in milliseconds, then ".jpg".
        String timeStamp = "photo_" + System.currentTimeMillis();
        String imageFileName = timeStamp + ext;
        Uri imageUri;

        // On Android Q and later the image gets a MediaStore entry, and cameraPath keeps its URI
        // string; if that entry fails, null is returned and the capture is skipped. Earlier
        // versions create a file first and expose it through a URI.
        if (SdkVersionUtils.isQ()) {
            imageUri = MediaStoreUtils.createImageUri(this, imageFileName, mimeType);
            cameraPath = imageUri != null ? imageUri.toString() : "";
        } else {
            File cameraFile = PictureFileUtils.createCameraFile(this, 1, imageFileName, mimeType, "");
            cameraPath = cameraFile.getAbsolutePath();
            imageUri = PictureFileUtils.parUri(this, cameraFile);
        }
        return imageUri;
    }

    /***
     * 拍照成功之后，图片地址
     */
    public String cameraPath;

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (disposeArray != null) {
            // Cancels pending requests so that no callback touches views after the screen is gone.
            disposeArray.dispose();
        }
        // A file transfer that finishes later still calls uploadHomePic, but adding to a disposed
        // CompositeDisposable disposes the new request at once.
        uploadDisposables.dispose();
    }

    @Override
    public void onLoadMore(@NonNull RefreshLayout refreshLayout) {

        // The local folder is always scanned whole, so load-more there does nothing except stop
        // the spinner.
        if (folderId != -1) {  //本地相册一次扫描全部，没有分页
            pageNum++;
            getDirs(folderId);
        }

        // The spinner stops immediately rather than when the page arrives; the end-of-list state
        // is set later by getDirs or addData.
        refreshLayout.finishLoadMore();
    }

    @Override
    public void onRefresh(@NonNull RefreshLayout refreshLayout) {

        // Pull-to-refresh always restarts at page 1, so the reload replaces the grid instead of
        // appending.
        pageNum = 1;
        if (folderId == -1) {
            getLocalAlbum();
        } else {
            getDirs(folderId);
        }

        refreshLayout.finishRefresh(true);
    }


    private void setAllSelect() {

        // The id list is cleared and rebuilt from the adapter's isSelected flags on every call, so
        // it mirrors the loaded photos.
        selectedPhotoIds.clear();

        List<PhotoListBean.Photo> list = electronicAlbumListAdapter.getList();

        int selectedSize = 0;
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i).isSelected) {
                if (isEdit) {
                    selectedPhotoIds.add(list.get(i).id);
                }
                selectedSize++;
            } else if (isEdit && selectedPhotoIds.contains(list.get(i).id)) {
                selectedPhotoIds.remove(Integer.valueOf(list.get(i).id));
            }
        }

        // Only management mode puts a count in the title, for example "已选择3项"; edit mode keeps the
        // album name.
        if (!isEdit) {
            bar_title.setText("已选择" + selectedSize + "项");
        }

        // With nothing selected, delete, copy and move are greyed out; any selection enables them
        // with their active colours.
        if (selectedSize == 0) {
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

        // The label becomes "全不选" when every loaded photo is selected, so the next tap clears them
        // all; an empty grid also counts, because 0 equals 0.
        if (list.size() == selectedSize) {
            txt_right.setText("全不选");
        } else {
            txt_right.setText("全选");
        }
    }

    private void addData(List<PhotoListBean.Photo> d8s) {
        // Page 1 replaces the grid and later pages append, which is why callers reset pageNum
        // before a full reload.
        if (pageNum > 1) {
            electronicAlbumListAdapter.addData(d8s);
        } else {
            electronicAlbumListAdapter.setData(d8s);
        }

        // In edit mode every new data set re-enables selection display.
        if (isEdit) {
            electronicAlbumListAdapter.setShow(true);
        }

        // A short page marks the end of the list. With 45 photos, the pages bring 20, 20 and 5,
        // and the third sets no-more-data. This method never clears the flag; only switching
        // albums does.
        if (d8s.size() < pageSize) {  //根据获取到的数据，显示没有更多的数据
            classicFooter.setNoMoreData(true);
        }
    }

    //删除相册
    private void removePicFolder(String folderId) {

        // The album id is sent as a string built from the field.
        Observable<Response> responseObservable = HttpContext.getApi().removePicFolder(folderId, UserData.INSTANCE.getToken());

        disposeArray.set(2, HttpContext.apply(responseObservable).subscribeWith(new RespObserver<Response>() {
            @Override
            public void onCompleted(int code, Response response) {
                disposeArray.dispose(2);

                // On success (code 0) event 160 is broadcast and the screen closes, since the
                // album no longer exists; other codes leave the screen as it is.
                if (response.code == 0) {
                    EventBus.send(new EventInfo(160));
                    finish();
                }

            }
        }));

    }

    //修改相册名字弹窗
    private void showInputDialogWithDesc(boolean password, int title) {
        InputDialog inputDialog = new InputDialog();
        inputDialog.setTitle(title);

        inputDialog.setBottomAction(new int[]{R.string.comm_cancel, R.string.comm_sure});
        inputDialog.setItemClick(new BaseDialogFragment.ItemClick() {
            @Override
            public void onLeft() {

            }

            @Override
            public void onRight() {
                // The typed name is sent as entered; no empty or duplicate check is made here.
                String content = inputDialog.getContent();
                //修改名字流程
                updatePicFolder(folderId + "", content);
            }
        });
        inputDialog.show(mFragmentManager, "tag3");
    }


    //修改相册名称
    private void updatePicFolder(String folderId, String folderName) {

        // The folderId parameter shadows the field, which is why the reload below names the
        // activity's field explicitly.
        Observable<Response> responseObservable = HttpContext.getApi().updatePicFolder(folderId, folderName, UserData.INSTANCE.getToken());

        disposeArray.set(1, HttpContext.apply(responseObservable).subscribeWith(new RespObserver<Response>() {
            @Override
            public void onCompleted(int code, Response response) {
                disposeArray.dispose(1);

                if (response.code == 0) {
                    // Only the title shows the new name; the name field keeps the launch value.
                    bar_title.setText(folderName);

                    EventBus.send(new EventInfo(160));
                    getDirs(ElectronicAlbumListActivity.this.folderId);
                }

            }
        }));

    }

    //从本地相册中选择图片
    public void pickImageFromAlbum() {

        // The selector is opened with type 1 and a limit of MAX_SIZE items; its choice is read
        // back under request code 901 through SelectedManager.
        Intent intent = new Intent(this, ResourceSelectorActivity.class);
        intent.putExtra("key_type", 1);
        intent.putExtra("max_sel_num", MAX_SIZE);
        startActivityForResult(intent, 901);
    }


    private void uploadFileTask(File file) {  //把本地的文件上传到服务器
        // UploadFileTask with type 1 transfers the file and reports its URL. Only then is the file
        // registered with the album under its on-disk name; a failure shows a toast and nothing is
        // registered.
        UploadFileTask task = new UploadFileTask(1, file, new TaskResult<String>() {
            @Override
            public void taskComplete(String url) {

                Log.d("AlbumList", "o:" + url);
                uploadHomePic(file.getName(), url, "1");
            }

            @Override
            public void taskFailed(int statusCode, String error) {
                Toast.makeText(ElectronicAlbumListActivity.this, "上传失败", Toast.LENGTH_SHORT).show();
            }
        });
        task.action();
    }

    //把图片上传上去
    private void uploadHomePic(String name, String url, String type) {

        Log.d("AlbumList", "fileName:" + name);
        Log.d("AlbumList", "fileUrl:" + url);
        // Registers the uploaded file with the current device album, passing its name, URL, type
        // "1" and folderId.
        Observable<Response> responseObservable = HttpContext.getApi().uploadHomePic2(deviceId, name, url, type, folderId, UserData.INSTANCE.getToken());

        // Every upload gets its own entry in uploadDisposables, including each file started by the picker loop.
        uploadDisposables.add(HttpContext.apply(responseObservable).subscribeWith(new RespObserver<Response>() {
            @Override
            public void onCompleted(int code, Response response) {
                // The observer removes, and so disposes, its own entry once the reply arrives.
                uploadDisposables.remove(this);
                if (response.code == 0) {
                    EventBus.send(new EventInfo(160));
                    // Each successful registration reloads page 1, so picking five files triggers
                    // five reloads.
                    pageNum = 1;
                    getDirs(folderId);
                }
            }
        }));
    }


    //获取设备上相册内的照片
    private void getDirs(int folderId) {

        Observable<PhotoListBean> observable;
        // Folder 0 uses a separate request that takes "0" as a string; any other id goes to the
        // per-album request with the same paging values.
        if (folderId == 0) {
            observable = HttpContext.getApi().getPicByFolder0(deviceId, pageNum, pageSize, 0 + "", UserData.INSTANCE.getToken());
        } else {
            observable = HttpContext.getApi().getPicByFolder(deviceId, folderId, pageNum, pageSize, UserData.INSTANCE.getToken());
        }

        disposeArray.set(0, ((Disposable) HttpContext.apply(observable).subscribeWith(new RespObserver<PhotoListBean>() {
            @Override
            public void onCompleted(int code, PhotoListBean photoListBean) {
                disposeArray.dispose(0);

                // A null body or null data leaves the grid untouched.
                if (photoListBean != null && photoListBean.data != null) {
                    List<PhotoListBean.Photo> rows = photoListBean.data.rows;
                    // An empty first page shows the empty text and stops load-more. An empty later
                    // page reaches addData, whose size check also ends paging.
                    if (pageNum == 1 && (rows == null || rows.size() <= 0)) {
                        //第一页没有数据显示没有照片内容
                        emptyTv.setVisibility(View.VISIBLE);
                        classicFooter.setNoMoreData(true);
                    } else {
                        emptyTv.setVisibility(View.GONE);
                        addData(photoListBean.data.rows);
                    }

                }
            }
        })));

    }


    //获取设备上相簿文件
    private void getPhotoDirs() {

        Observable<PhotoFolderBean> observable = HttpContext.getApi().getPicFolders(deviceId, UserData.INSTANCE.getToken());

        disposeArray.set(3, ((Disposable) HttpContext.apply(observable).subscribeWith(new RespObserver<PhotoFolderBean>() {
            @Override
            public void onCompleted(int code, PhotoFolderBean photoFolderBean) {
                disposeArray.dispose(3);

                // An empty or null reply keeps the previous album list instead of clearing it.
                if (photoFolderBean != null && photoFolderBean.data != null && photoFolderBean.data.size() > 0) {
                    folderList.clear();
                    folderList.addAll(photoFolderBean.data);
                    dirItemAdapter.setData(folderList);
                }
            }
        })));

    }

    //复制 或 移动到另一个相册
    private void cpMvPhoto(String busiType, int targetFolderId) {

        CopyOrMoveBean copyOrMoveBean = new CopyOrMoveBean();
        // busiType is "cp" for copy or "move" for move, as passed from onActivityResult.
        copyOrMoveBean.setBusiType(busiType);
        copyOrMoveBean.setTargetFolderId(targetFolderId);

        List<CopyOrMoveBean.D8HomePicList> d8HomePicLists = new ArrayList<>();
        List<PhotoListBean.Photo> d8s = electronicAlbumListAdapter.getList();
        // Each selected photo in the loaded grid is sent with its own source folder, id, file
        // name, device id and type.
        for (int i = 0; i < d8s.size(); i++) {
            if (d8s.get(i).isSelected) {

                CopyOrMoveBean.D8HomePicList d8HomePicList;
                d8HomePicList = new CopyOrMoveBean.D8HomePicList();
                d8HomePicList.setFolderId(d8s.get(i).folderId);
                d8HomePicList.setId(d8s.get(i).id);
                d8HomePicList.setFileName(d8s.get(i).fileName);
                d8HomePicList.setDeviceId(d8s.get(i).deviceId);
                d8HomePicList.setType(d8s.get(i).type);

                d8HomePicLists.add(d8HomePicList);
            }
        }

        copyOrMoveBean.setD8HomePicList(d8HomePicLists);

        Observable<Response> observable = HttpContext.getApi().cpMvPhoto(copyOrMoveBean, UserData.INSTANCE.getToken());

        disposeArray.set(4, HttpContext.apply(observable).subscribeWith(new RespObserver<Response>() {
            @Override
            public void onCompleted(int code, Response response) {
                disposeArray.dispose(4);

                // On success event 160 is broadcast and the screen closes; other codes leave it
                // open.
                if (response.code == 0) {
                    EventBus.send(new EventInfo(160));
                    finish();
                }
            }
        }));

    }


    /**
     * 删除图片
     */
    private void deletePicture() {

        List<PhotoListBean.Photo> d8s = electronicAlbumListAdapter.getList();

        // Selected local files are deleted straight from disk, without checking the delete
        // results. The screen then leaves management mode and rescans the folder.
        if (folderId == -1) {  //folderId == -1 的时候是本地相册，需要删除本地文件

            File file;
            for (int i = 0; i < d8s.size(); i++) {

                if (d8s.get(i).isSelected) {
                    file = new File(d8s.get(i).fileUrl);
                    if (file.exists()) {
                        file.delete();
                    }
                }
            }

            deleteFinish();
            getLocalAlbum();
            return;
        }


        String photoIds = "";
        for (int i = 0; i < d8s.size(); i++) {
            if (d8s.get(i).isSelected) {
                // Ids are joined with a trailing comma that is trimmed before sending; selecting
                // ids 3 and 7 builds "3,7," and sends "3,7".
                photoIds += d8s.get(i).id + ",";
            }
        }

        //没有选中的图片
        if (photoIds.isEmpty()) {
            return;
        }

        Observable<Response> observable = HttpContext.getApi().deletePhotoByIds(photoIds.substring(0, photoIds.length() - 1), UserData.INSTANCE.getToken());

        disposeArray.set(5, HttpContext.apply(observable).subscribeWith(new RespObserver<Response>() {
            @Override
            public void onCompleted(int code, Response response) {
                disposeArray.dispose(5);

                // On success the screen leaves management mode and reloads page 1 so that deleted
                // photos disappear from the grid.
                if (response.code == 0) {
                    deleteFinish();
                    pageNum = 1;
                    getDirs(folderId);
                }

            }
        }));

    }

    //删除成功后回归原样
    private void deleteFinish() {
        // Restores browsing after a delete: event 160 is broadcast, the title bar returns to
        // normal, the bottom bar is hidden, and selection display is turned off and cleared.
        EventBus.send(new EventInfo(160));
        right_image_view.setVisibility(View.VISIBLE);
        txt_right.setVisibility(View.GONE);
        bar_back.setImageResource(R.mipmap.ds_left);
        bar_title.setText(name);
        llBottom.setVisibility(View.GONE);
        electronicAlbumListAdapter.setShow(false);
        electronicAlbumListAdapter.setAllSelect(false);
    }


    /**
     * 扫描本地视频，显示到列表上
     * */
    private void getLocalAlbum() {

        List<PhotoListBean.Photo> d8s = new ArrayList<>();

        // Reads from the app-specific external files directory; listFiles returns null when the
        // folder does not exist, and that case is treated like an empty folder.
        String path = getExternalFilesDir(null).getAbsolutePath();
        String filePath = path + "/Videos/D8/";  //存放路径
        File fileA = new File(filePath);
        File[] list = fileA.listFiles();
        if (list != null && list.length > 0) {

            for (int i = 0; i < list.length; i++) {
                if (list[i].isDirectory()) {
                    continue;
                }
                String str = list[i].getName();
                // Only file names ending in .mp4 (trimmed, any case) are listed; each entry
                // carries only fileUrl, with no id.
                if (str.trim().toLowerCase().endsWith(".mp4")) { //只显示.mp4文件
                    PhotoListBean.Photo dd = new PhotoListBean.Photo();
                    dd.fileUrl = filePath + str;
                    d8s.add(dd);
                }
            }

            // The scan goes through addData like a server page, so fewer than 20 files also marks
            // the end of the list.
            addData(d8s);

        } else {
            // An empty or missing folder clears the grid and shows the empty text.
            addData(d8s);
            emptyTv.setVisibility(View.VISIBLE);
        }

    }

}
