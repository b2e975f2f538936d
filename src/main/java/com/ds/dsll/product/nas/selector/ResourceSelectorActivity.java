/*
 * Shows the device's local images or videos in a three-column grid and lets the user pick several
 * of them, keeping the picks in the picture library's shared SelectedManager state. initData sets
 * up the shared PictureSelectionConfig and the media loader from the intent, and initView builds
 * the grid and the album drop-down. setDataToView clears the shared state, asks for storage
 * permission and then loads every album; the current or first album fills the grid. Picking
 * another album from the drop-down reloads the grid and drops the selection. The adapter's select
 * callback toggles items through confirmSelect, while its item-click callback opens
 * ImagePreviewActivity, whose return refreshes the grid.
 */
package com.ds.dsll.product.nas.selector;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import com.ds.dsll.R;
import com.ds.dsll.module.base.util.DisplayUtil;
import com.ds.dsll.module.data.MmkvHelper;
import com.ds.dsll.old.view.GridSpacingItemDecoration;
import com.luck.picture.lib.adapter.PictureImageGridAdapter;
import com.luck.picture.lib.config.PictureSelectionConfig;
import com.luck.picture.lib.config.SelectMimeType;
import com.luck.picture.lib.dialog.AlbumListPopWindow;
import com.luck.picture.lib.entity.LocalMedia;
import com.luck.picture.lib.entity.LocalMediaFolder;
import com.luck.picture.lib.interfaces.OnAlbumItemClickListener;
import com.luck.picture.lib.interfaces.OnQueryAllAlbumListener;
import com.luck.picture.lib.loader.LocalMediaLoader;
import com.luck.picture.lib.manager.SelectedManager;
import com.luck.picture.lib.utils.ActivityCompatHelper;
import com.luck.picture.lib.widget.RecyclerPreloadView;
import com.permissionx.guolindev.PermissionX;
import com.permissionx.guolindev.callback.ForwardToSettingsCallback;
import com.permissionx.guolindev.callback.RequestCallback;

import java.util.ArrayList;
import java.util.List;

public class ResourceSelectorActivity extends BaseSelectActivity {
    /**
     * Intent extra holding the selection cap; when it is absent the cap is Integer.MAX_VALUE, so
     * select-all and the mask never limit in practice.
     */
    public static final String KEY_MAX_SELECT_NUM = "max_sel_num";
    public TextView folderName;
    public TextView selectBtn;
    public RecyclerPreloadView mRecycler;
    public PictureImageGridAdapter mAdapter;
    public AlbumListPopWindow albumListPopWindow;

    @Override
    public int getLayoutId() {
        return R.layout.fragment_resource_selector;
    }

    @Override
    public void initData() {
        super.initData();
        // key_type 1 picks images; any other value, including a missing extra (default 0), picks
        // videos.
        int type = getIntent().getIntExtra("key_type", 0);
        // The config is the library-wide singleton, so these settings reach the loader and adapter
        // that are built from it later.
        config = PictureSelectionConfig.getInstance();
        GlideEngine mImageEngine = GlideEngine.createGlideEngine();

        if (type == 1) {
            config.chooseMode = SelectMimeType.ofImage();
        } else {
            config.chooseMode = SelectMimeType.ofVideo();
        }
        // multiple selection mode
        config.selectionMode = 2;
        // The image engine is a static field on the config class rather than on this config
        // instance.
        PictureSelectionConfig.imageEngine = mImageEngine;
        if (null != getIntent()) {
            int maxSize = getIntent().getIntExtra(KEY_MAX_SELECT_NUM, Integer.MAX_VALUE);
            config.maxSelectNum = maxSize;
            // With the mask on, confirmSelect refreshes the whole grid when the cap is reached or
            // left, so the adapter can redraw every cell for the new state.
            config.isMaxSelectEnabledMask = true;
        } else {
            config.maxSelectNum = Integer.MAX_VALUE;
        }
        config.isPreviewZoomEffect = false;
        initLoader();
    }

    @Override
    public void initView() {
        super.initView();
        folderName = (TextView) findViewById(R.id.res_album_name);
        folderName.setOnClickListener(this);
        selectBtn = (TextView) findViewById(R.id.select_all);
        selectBtn.setOnClickListener(this);
        initRecycler();
        initAlbumListPopWindow();
    }

    /**
     * 初始化预览附件及目录窗口
     */
    private void initAlbumListPopWindow() {
        albumListPopWindow = AlbumListPopWindow.buildPopWindow(this);
        addAlbumPopWindowAction();
    }

    private void initLoader() {
        mLoader = new LocalMediaLoader();
        mLoader.initConfig(this, config);
    }

    private void initRecycler() {
        mRecycler = (RecyclerPreloadView) findViewById(R.id.recycler);
        // Three columns with 5dp gaps; the decoration and the layout manager both use 3 and must
        // be changed together.
        mRecycler.addItemDecoration(new GridSpacingItemDecoration(3, DisplayUtil.dip2px(this, 5.0F), false));
        mRecycler.setLayoutManager(new GridLayoutManager(this, 3));
        RecyclerView.ItemAnimator itemAnimator = mRecycler.getItemAnimator();
        // Change animations are switched off and then the animator is removed altogether, so the
        // full refreshes after selections redraw cells without animation.
        if (itemAnimator != null) {
            ((SimpleItemAnimator) itemAnimator).setSupportsChangeAnimations(false);
            mRecycler.setItemAnimator(null);
        }
        mRecycler.setHasFixedSize(true);
        mAdapter = new PictureImageGridAdapter(this, config);
        // The grid shows no camera cell, so openCameraClick below has nothing to do.
        mAdapter.setDisplayCamera(false);
        mRecycler.setAdapter(mAdapter);
        addRecyclerAction();
    }

    private void addRecyclerAction() {
        mAdapter.setOnItemClickListener(new PictureImageGridAdapter.OnItemClickListener() {
            @Override
            public void openCameraClick() {
            }

            @Override
            public int onSelected(View view, int position, LocalMedia result) {
                // view.isSelected() is the cell's state before this tap, so true means a deselect;
                // the 0 or 1 from confirmSelect is handed back to the adapter.
                int selectType = confirmSelect(result, view.isSelected());
                // Once the last item is deselected, the select-all label and flag are reset to
                // match the empty selection.
                if (SelectedManager.getSelectCount() == 0) {
                    selectAllTv.setText(R.string.select_all);
                    isSelectAll = false;
                }
                return selectType;
            }

            @Override
            public void onItemClick(View view, int postion, LocalMedia result) {
                onStartPreview(postion);
            }

            @Override
            public void onItemLongClick(View v, int position) {
            }
        });
    }

    /**
     * preview image and video
     *
     * @param position position of the item to show first
     */
    private void onStartPreview(int position) {

        List<LocalMedia> result = mAdapter.getData();

        // The preview gets a copy of the whole current album, not only the selected items, so
        // position indexes the same list as the grid.
        SelectedManager.addSelectedPreviewResult(new ArrayList<>(result));

        Intent intent = new Intent(this, ImagePreviewActivity.class);
        intent.putExtra("key_cur_pos", position);
        // Request code 1007 is matched in onActivityResult, which refreshes the grid once the
        // preview returns.
        startActivityForResult(intent, 1007);
    }

    /**
     * Toggles one item in the shared selected list and returns 1 for a removal or 0 for an
     * addition. An added item is numbered with the new list size, so numbers run 1, 2, 3 in tap
     * order. With the mask on, the grid is refreshed when an addition hits the cap exactly (cap 3:
     * the third add makes size 3) and after a removal that leaves the list below the cap (size 3
     * to 2).
     */
    public int confirmSelect(LocalMedia result, boolean isChecked) {
        List<LocalMedia> selectedResult = SelectedManager.getSelectedResult();
        int count = 0;
        if (isChecked) {
            // Removal goes by LocalMedia equality; if the item is not in the list nothing changes,
            // but 1 is still returned.
            selectedResult.remove(result);
            count = 1;
            if (config.isMaxSelectEnabledMask && config.maxSelectNum>selectedResult.size()) {
                mAdapter.notifyDataSetChanged();
            }
        } else {
            selectedResult.add(result);
            result.setNum(selectedResult.size());
            count = 0;
           if (config.isMaxSelectEnabledMask && config.maxSelectNum == selectedResult.size()) {
                mAdapter.notifyDataSetChanged();
            }
        }
        return count;
    }

    @Override
    public void handleClick(int viewId) {
        super.handleClick(viewId);
        if(viewId == R.id.res_album_name){
            albumListPopWindow.showAsDropDown(folderName);
        }else if(viewId == R.id.back_btn){
            // The drop-down is dismissed before finishing so it is not left showing over a
            // finishing activity.
            if(albumListPopWindow.isShowing()){
                albumListPopWindow.dismiss();
            }
            finish();
        }
    }

    @Override
    public void setDataToView() {
        super.setDataToView();
        // Selection and data from any earlier picker session are cleared, and the current folder
        // is reset to null so handleAllAlbumData starts on the first album.
        SelectedManager.clearSelectResult();
        SelectedManager.clearPreviewData();
        SelectedManager.clearAlbumDataSource();
        SelectedManager.clearDataSource();
        SelectedManager.setCurrentLocalMediaFolder(null);

        PermissionX.init(this)
                .permissions("android.permission.WRITE_EXTERNAL_STORAGE")
                .onForwardToSettings((ForwardToSettingsCallback) (scope, deniedList) -> scope.showForwardToSettingsDialog(deniedList, "您需要去应用程序设置当中手动开启权限", "确定", "取消"))
                .request(new RequestCallback() {
                    @Override
                    public void onResult(boolean allGranted, @NonNull List<String> grantedList, @NonNull List<String> deniedList) {
                        if (allGranted) {
                            // A grant stores false under home_reject_permission.
                            MmkvHelper.getInstance().putBoolean("home_reject_permission", false);
                            // Albums load asynchronously, so the callback can arrive after the
                            // activity is gone; handleAllAlbumData checks for that first.
                            mLoader.loadAllAlbum(new OnQueryAllAlbumListener<LocalMediaFolder>() {
                                @Override
                                public void onComplete(List<LocalMediaFolder> result) {
                                    ResourceSelectorActivity.this.handleAllAlbumData(result);
                                }
                            });
                        } else {
                            Toast.makeText(ResourceSelectorActivity.this, "选择文件需要存储权限", Toast.LENGTH_SHORT).show();
                            // Without the permission the picker closes.
                            finish();
                        }
                    }
                });
    }

    private void handleAllAlbumData(List<LocalMediaFolder> result){
        if (ActivityCompatHelper.isDestroy(this)) {
            return;
        }
        // The current folder is set here before the drop-down receives any data, and the
        // drop-down's item listener relies on that when it reads the current folder's bucket id.
        if (result.size() > 0) {
            LocalMediaFolder localMediaFolder;
            if (null != SelectedManager.getCurrentLocalMediaFolder()) {
                localMediaFolder = SelectedManager.getCurrentLocalMediaFolder();
            } else {
                localMediaFolder = result.get(0);
                SelectedManager.setCurrentLocalMediaFolder(localMediaFolder);
            }
            folderName.setText(localMediaFolder.getFolderName());
            albumListPopWindow.bindAlbumData(result);
            setAdapterData(localMediaFolder.getData());
        } else {
            showDataNull();
        }
    }

    /**
     * Every data change starts from an empty selection, so switching albums discards whatever was
     * picked.
     */
    private void setAdapterData(ArrayList<LocalMedia> data) {
        SelectedManager.clearSelectResult();
        SelectedManager.clearPreviewData();
        SelectedManager.clearAlbumDataSource();
        SelectedManager.clearDataSource();
        mAdapter.setDataAndDataSetChanged(data);

        if (mAdapter.isDataEmpty()) {
            showDataNull();
        } else {
            hideDataNull();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1007) {
            mAdapter.notifyDataSetChanged();
        }
    }

    private void addAlbumPopWindowAction(){
        albumListPopWindow.setOnIBridgeAlbumWidget(new OnAlbumItemClickListener() {
            @Override
            public void onItemClick(int position, LocalMediaFolder folder) {
                mAdapter.setDisplayCamera(false);
                folderName.setText(folder.getFolderName());
                // 更新模型
                long bucketId = SelectedManager.getCurrentLocalMediaFolder().getBucketId();
                // Choosing the album already shown keeps the grid and its selection; only a
                // different bucket id reloads the grid and scrolls it to the top.
                if (folder.getBucketId() != bucketId) {
                    setAdapterData(folder.getData());
                    mRecycler.smoothScrollToPosition(0);
                }
                SelectedManager.setCurrentLocalMediaFolder(folder);
                albumListPopWindow.dismiss();
            }
        });
     }
    /**
     * The base call runs first and isSelectAll is read after it. The selection is always cleared,
     * then refilled only when select-all is on, with the first min(album size, maxSelectNum) items
     * in grid order, numbered from 1; for example, 10 items with a cap of 4 select items 0 to 3,
     * numbered 1 to 4. When select-all is off, the list stays empty.
     */
    @Override
    public void selectAll() {
        super.selectAll();
        SelectedManager.clearSelectResult();
        if (isSelectAll) {
            List<LocalMedia> all = mAdapter.getData();
            List<LocalMedia> selectedResult = SelectedManager.getSelectedResult();
            for (int i = 0; i < all.size() && i < config.maxSelectNum; i++) {
                LocalMedia media = all.get(i);
                selectedResult.add(media);
                media.setNum(selectedResult.size());
            }
        }
        mAdapter.notifyDataSetChanged();//刷新数据
    }

}
