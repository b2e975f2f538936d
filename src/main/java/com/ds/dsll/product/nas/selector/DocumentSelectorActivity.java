/*
 * Lets the user browse the device's external storage and pick files, keeping the picks in
 * FileSelectedManager. initData sets the starting and root folder and clears earlier picks, and
 * initView binds the list and path views. setDataToView attaches the adapter, wires the row
 * callbacks and requests storage permission; the first listing loads only when permission is
 * granted. Each navigation sets currentFolder, updates the shown path and reloads the listing on
 * an IO thread.
 */
package com.ds.dsll.product.nas.selector;

import android.Manifest;
import android.os.Environment;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ds.dsll.R;
import com.ds.dsll.module.base.util.FileUtil;
import com.ds.dsll.module.base.util.LogUtil;
import com.ds.dsll.module.data.MmkvHelper;
import com.ds.dsll.old.utis.ToastUtil;
import com.luck.picture.lib.thread.PictureThreadUtils;
import com.permissionx.guolindev.PermissionX;

import java.io.File;
import java.util.List;

public class DocumentSelectorActivity extends BaseSelectActivity {

    public RecyclerView recyclerView;
    public DocumentListAdapter adapter;
    public String currentFolder;
    public String rootFolder;

    public TextView folderPathTv;
    public TextView selectNumTv;

    @Override
    public int getLayoutId() {
        return R.layout.activity_document_activity;
    }


    /**
     * Shows the shared pick count. When the count reaches zero, it resets the select-all label and
     * flag so the next tap selects rather than clears.
     */
    private void setSelectNumTv() {
        selectNumTv.setText(String.format("已选中%1d", FileSelectedManager.getSelectCount()));
        if (FileSelectedManager.getSelectCount() == 0) {
            selectAllTv.setText(R.string.select_all);
            isSelectAll = false;
        }
    }


    @Override
    public void handleClick(int id) {
        super.handleClick(id);
        // Moving up stops at rootFolder; otherwise currentFolder becomes its parent, and nothing
        // changes if the folder no longer exists.
        if (id == R.id.pre_current) {
            if (currentFolder.equals(rootFolder)) {
                ToastUtil.show(this, "已经是最上一级了");
                return;
            }


            File file = new File(currentFolder);
            if (file.exists()) {
                currentFolder = file.getParent();
                // The shown path swaps the root prefix for a storage label; with root
                // /storage/emulated/0, the path /storage/emulated/0/Download shows as that label
                // followed by /Download.
                folderPathTv.setText(currentFolder.replace(rootFolder, "内部存储"));
                loadData();
            }
        }
    }


    @Override
    public void initData() {
        super.initData();
        adapter = new DocumentListAdapter();

        currentFolder = Environment.getExternalStorageDirectory().getAbsolutePath();
        LogUtil.d("pcm", "currentFolder:" + currentFolder);
        rootFolder = currentFolder;

        // Picks from an earlier visit are dropped so the count starts at zero.
        FileSelectedManager.clearSelectResult();


    }

    @Override
    public void initView() {
        super.initView();

        selectNumTv = findViewById(R.id.select_num);
        recyclerView = findViewById(R.id.recycler);

        folderPathTv = findViewById(R.id.folder_path);
        findViewById(R.id.pre_current).setOnClickListener(this);

        LinearLayoutManager layoutManager = new LinearLayoutManager(this, RecyclerView.VERTICAL, false);

        recyclerView.setLayoutManager(layoutManager);

    }


    public void loadData() {
        final String folder = currentFolder;
        PictureThreadUtils.executeByIo(new PictureThreadUtils.SimpleTask<List<LocalFile>>() {
            @Override
            public List<LocalFile> doInBackground() throws Throwable {
                // The folder is captured when the load starts, and a listing for a folder that is
                // no longer current is discarded.
                return FileUtil.getSortLocalFileListSortByTime(new File(folder), false);
            }

            @Override
            public void onSuccess(List<LocalFile> result) {
                if (!folder.equals(currentFolder)) {
                    return;
                }
                adapter.setData(result);

                // A null or empty listing shows the empty tip and hides the complete button.
                if (null != result && result.size() > 0) {

                    hideDataNull();
                } else {
                    showDataNull();
                }

            }
        });
    }


    /**
     * Every toggle first clears all picks, so toggling off leaves none. Toggling on then adds each
     * file, but no directory, in the current listing; for example, a folder with 3 files and 2
     * subfolders gives a count of 3.
     */
    @Override
    public void selectAll() {
        super.selectAll();
        FileSelectedManager.clearSelectResult();
        adapter.notifyDataSetChanged();
        List<LocalFile> allList = adapter.getData();
        if (isSelectAll && allList.size() > 0) {
            for (LocalFile f : allList) {
                if (!f.isDir) {
                    FileSelectedManager.addSelectResult(f);
                }
            }
        }
        setSelectNumTv();
    }


    @Override
    public void setDataToView() {
        super.setDataToView();
        recyclerView.setAdapter(adapter);
        adapter.setClick(new DocumentListAdapter.OnItemClick() {
            @Override
            public void onClick(LocalFile localFile) {
                // A directory tap opens that directory, and the shown path and listing refresh for
                // it.
                currentFolder = localFile.path;
                folderPathTv.setText(currentFolder.replace(rootFolder, "内部存储"));
                loadData();

            }

            @Override
            public void onSelect(boolean select, LocalFile localFile) {
                // Keeps the shared pick list in step with the mark the adapter just flipped.
                if (select) {
                    FileSelectedManager.addSelectResult(localFile);
                } else {
                    FileSelectedManager.getSelectedResult().remove(localFile);
                }
                setSelectNumTv();
            }
        });



        // The listing loads only after storage permission is granted. A refusal shows a toast and
        // closes the screen, and a permanent refusal offers a dialog that leads to the app
        // settings.
        PermissionX.init(this)
                .permissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                .onForwardToSettings((scope, deniedList) -> {
                    scope.showForwardToSettingsDialog(deniedList, "您需要去应用程序设置当中手动开启权限", "确定", "取消");
                })
                .request((allGranted, grantedList, deniedList) -> {
                    if (allGranted) {
                        // Clears the stored refusal flag under home_reject_permission before
                        // loading.
                        MmkvHelper.getInstance().putBoolean("home_reject_permission", false);
                        loadData();

                    } else {
                        Toast.makeText(this, "选择文件需要存储权限", Toast.LENGTH_SHORT).show();
                        finish();
                    }
                });
    }
}
