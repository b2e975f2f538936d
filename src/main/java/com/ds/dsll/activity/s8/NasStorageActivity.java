/*
 * Lets the user pick a storage volume on the device and act on it according to the "T_type" extra.
 * initView reads the extras and takes its volume list from the session's storage manager: the full
 * list for "Copy", storage1List for "Move", "USB" and "HDD". initData shows those volumes. A tap
 * under "USB" confirms and then moves the passed files into shared space on that volume. Under
 * "HDD" it opens the formatting screen with the volume's figures, and any other type goes to the
 * move/copy target list. Files arrive as a parcelable ListBean and are passed on in a new one.
 */
package com.ds.dsll.activity.s8;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ds.dsll.R;
import com.ds.dsll.adapter.NasStorageAdapter;
import com.ds.dsll.bean.ListBean;
import com.ds.dsll.bean.StorageBean;
import com.ds.dsll.nas.file.NasFile;
import com.ds.dsll.rtc.conncetion.SessionManager;
import com.ds.dsll.utis.DiaglogUtils;
import com.ds.dsll.utis.Utils;

import java.util.ArrayList;
import java.util.List;

public class NasStorageActivity extends AppCompatActivity implements View.OnClickListener {
    public ImageView bar_back;
    public TextView bar_title;
    public RecyclerView rv_storage;
    public NasStorageAdapter nasStorageAdapter;
    public List<StorageBean.Volume> storage1List = new ArrayList<>();
    /**
     * Overwritten in initView from the "file_type" extra with default 0, so the 10 here is
     * replaced by 0 when the extra is absent.
     */
    public int fileType = 10;
    public String T_type = "";
    /**
     * Stays null when the intent has no "list" extra; it is still forwarded in that case.
     */
    public List<NasFile> nasFileList;
    public String isMain = "";
    public String deviceId = "";
    public String p2pId = "";
    public String deviceRelationId = "";
    public String volume_path = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_nas_storage);
        initView();
        initData();
        Utils.fullScreen(this, true);
    }

    private void initView() {
       findViewById(R.id.statusBarView).getLayoutParams().height =  Utils.getStatusBarHeight(this);

        bar_back = findViewById(R.id.bar_back);
        bar_title = findViewById(R.id.bar_title);
        rv_storage = findViewById(R.id.rv_storage);

        bar_back.setOnClickListener(this);
        bar_title.setOnClickListener(this);

        deviceRelationId = getIntent().getStringExtra("deviceRelationId");
        p2pId = getIntent().getStringExtra("p2pId");

        fileType = getIntent().getIntExtra("file_type", 0);
        T_type = getIntent().getStringExtra("T_type");

        deviceId = getIntent().getStringExtra("deviceId");
        isMain = getIntent().getStringExtra("isMain");

        ListBean nasFileListBean = getIntent().getParcelableExtra("list");
        if (nasFileListBean != null) {
            nasFileList = nasFileListBean.getList();
        }


        if (T_type.equals("HDD")) {
            bar_title.setText("硬盘信息");
        } else {
            bar_title.setText("选择盘符");
        }

        // The session and its storage manager must both be non-null. If either is null, or T_type
        // matches no branch, storage1List stays an empty list and no volumes are shown.
        if (SessionManager.getInstance().clientSession != null)
            if (SessionManager.getInstance().clientSession.storageManager != null) {
                // Plain assignment, so this screen works on the session's own list object.
                if (T_type.equals("Copy")) {
                    if (SessionManager.getInstance().clientSession.storageManager.storageAllList != null) {
                        storage1List = SessionManager.getInstance().clientSession.storageManager.storageAllList;
                    }
                } else if (T_type.equals("Move") || T_type.equals("USB") || T_type.equals("HDD")) {
                    if (SessionManager.getInstance().clientSession.storageManager.storage1List != null) {
                        storage1List = SessionManager.getInstance().clientSession.storageManager.storage1List;
                    }
                }
            }
    }

    private void initData() {
        nasStorageAdapter = new NasStorageAdapter(this);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(RecyclerView.VERTICAL);
        rv_storage.setLayoutManager(linearLayoutManager);
        rv_storage.setAdapter(nasStorageAdapter);

        // Both branches end in setData; the empty case gives the adapter a new empty list.
        if (storage1List.size() > 0) {
            nasStorageAdapter.setData(storage1List);
        } else if (storage1List.size() <= 0) {
            List<StorageBean.Volume> volumeList = new ArrayList<>();
            nasStorageAdapter.setData(volumeList);
        }
        nasStorageAdapter.setOnMyItemClickListener(new NasStorageAdapter.OnMyItemClickListener() {
            @Override
            public void myItemClick(int pos) {
                // pos indexes storage1List, the same list handed to the adapter.
                if (T_type.equals("USB")) {
                    DiaglogUtils.showSheet(NasStorageActivity.this, "移入共享空间", "移入共享空间后，已授权账号将可对文件进行操作", "确定移入", 0xFF02ACD0,
                            new DiaglogUtils.OnReceiverSelected() {
                                @Override
                                public void onClick(int witch) {
                                    // The move runs only when the dialog callback reports 200; the
                                    // screen then closes.
                                    if (witch == 200) {
                                        SessionManager.getInstance().clientSession.moveToShare(nasFileList, storage1List.get(pos).getPath());
                                        finish();
                                    }
                                }
                            });

                } else if (T_type.equals("HDD")) {
                    // Passes the tapped volume's free, total, path and id so the formatting screen
                    // can show them.
                    startActivity(new Intent(NasStorageActivity.this, NasFormattingActivity.class).putExtra("deviceId", deviceId)
                            .putExtra("free", storage1List.get(pos).getFree()).putExtra("path", storage1List.get(pos).getPath())
                            .putExtra("total", storage1List.get(pos).getTotal()).putExtra("volumeId", storage1List.get(pos).getId()));
                } else {
                    // Passes the current T_type with the volume's path and numeric type; the
                    // numeric type decides file_type in startActivityToSelectMRL.
                    startActivityToSelectMRL(NasStorageActivity.this.T_type, storage1List.get(pos).getPath(), storage1List.get(pos).getType());
                }
            }
        });
    }

    /**
     * Builds on getSetIntent and rewraps nasFileList in a new ListBean under "list", keeping the
     * same key this screen reads.
     */
    private void startActivityToSelectMRL(String Type, String path, int type) {
        Intent intent = getSetIntent(NasSelectMoveReplicationListActivity.class);
        ListBean nasFileListBean = new ListBean();
        nasFileListBean.setList(nasFileList);
        Bundle bundle = new Bundle();
        bundle.putParcelable("list", nasFileListBean);

        intent.putExtras(bundle);
        intent.putExtra("T_type", Type);
        intent.putExtra("deviceId", deviceId);
        intent.putExtra("volume_path", path);
        intent.putExtra("isMain", isMain);
        // Volume type 2 maps to file_type 13 and type 1 to 10. Any other type adds no file_type
        // extra, so the receiver falls back to its own default.
        if (type == 2) {
            intent.putExtra("file_type", 13);
        }
        if (type == 1) {
            intent.putExtra("file_type", 10);
        }
        startActivity(intent);
        // Closing this picker means back from the target list skips it.
        finish();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bar_back:
            case R.id.bar_title:
                NasStorageActivity.this.finish();
                break;
            default:
        }
    }

    /**
     * Adds the device id, relation id and p2p id that the next screens need.
     */
    private Intent getSetIntent(Class cls) {
        Intent intent = new Intent(this, cls);
        intent.putExtra("deviceId", deviceId);
        intent.putExtra("deviceRelationId", deviceRelationId);
        intent.putExtra("p2pId", p2pId);
        return intent;
    }
}
