/*
 * Lists storage volumes held by the current client session and acts on the tapped one according to
 * the T_type extra. "USB" asks for confirmation and then moves the passed files to that volume's
 * path, "HDD" opens the formatting screen with the volume's figures, and any other type hands the
 * files and the volume path to the move/copy target picker. initData reads the extras, finds the
 * views and picks the volume list. initView relies on that, because it uses rv_storage and
 * storage1List. The files to act on arrive as a parcelable ListBean under "list" and are passed
 * along the same way.
 */
package com.ds.dsll.old.activity.s8;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ds.dsll.R;
import com.ds.dsll.module.base.ui.BaseActivity;
import com.ds.dsll.old.adapter.NasStorageAdapter;
import com.ds.dsll.old.bean.ListBean;
import com.ds.dsll.old.bean.StorageBean;
import com.ds.dsll.old.utis.DiaglogUtils;
import com.ds.dsll.product.d8.conncetion.SessionManager;
import com.ds.dsll.product.nas.file.NasFile;

import java.util.ArrayList;
import java.util.List;

//选择移入的硬盘列表
public class NasStorageActivity extends BaseActivity implements View.OnClickListener {

    public ImageView bar_back;

    public TextView bar_title;

    public RecyclerView rv_storage;
    public NasStorageAdapter nasStorageAdapter;
    /**
     * Starts empty so initView can call size() even when no session list was assigned.
     */
    public List<StorageBean.Volume> storage1List = new ArrayList<>();

    /**
     * Replaced in initData by the file_type extra, or 0 when the extra is absent.
     */
    public int fileType = 10;
    public String T_type = "";
    public String isMain = "";
    public String deviceId = "";
    public String p2pId = "";
    public List<NasFile> nasFileList;
    public String deviceRelationId = "";
    public String volume_path = "";

    /**
     * Builds an intent for cls carrying the device, relation and p2p ids that the NAS screens are
     * opened with.
     */
    private Intent getSetIntent(Class<?> cls){
        Intent intent = new Intent(this, cls);
        intent.putExtra("deviceId", deviceId);
        intent.putExtra("deviceRelationId", deviceRelationId);
        intent.putExtra("p2pId", p2pId);
        return intent;
    }



    /**
     * Wraps nasFileList in a ListBean so the whole list travels as one parcelable. Volume type 2
     * maps to file_type 13 and type 1 to 10; any other type sends no file_type extra. Finishing
     * afterwards means going back from the picker skips this chooser.
     */
    private void startActivityToSelectMRL(String T_type,String volume_path,int volumeType){
        Intent mIntent = getSetIntent(NasSelectMoveReplicationListActivity.class);
        ListBean listBean = new ListBean();
        listBean.setList(nasFileList);
        Bundle bundle = new Bundle();
        bundle.putParcelable("list", listBean);
        mIntent.putExtras(bundle);
        mIntent.putExtra("T_type",T_type);
        mIntent.putExtra("deviceId",deviceId);
        mIntent.putExtra("volume_path",volume_path);
        mIntent.putExtra("isMain",isMain);
        if (volumeType == 2){
            mIntent.putExtra("file_type",13);
        }
        if (volumeType == 1){
            mIntent.putExtra("file_type",10);
        }
        startActivity(mIntent);
        finish();
    }

    @Override
    public void initData() {
        bar_back = (ImageView) findViewById(R.id.left_image_view);
        bar_title = (TextView) findViewById(R.id.center_text_view);
        rv_storage = (RecyclerView) findViewById(R.id.rv_storage);
        bar_back.setOnClickListener(this);
        bar_title.setOnClickListener(this);

        deviceRelationId = getIntent().getStringExtra("deviceRelationId");
        p2pId = getIntent().getStringExtra("p2pId");
        fileType = getIntent().getIntExtra("file_type",0);
        T_type = getIntent().getStringExtra("T_type");
        deviceId = getIntent().getStringExtra("deviceId");
        isMain = getIntent().getStringExtra("isMain");

        ListBean listBeanN =  (ListBean) getIntent().getParcelableExtra("list");
        // When the list extra is missing, nasFileList stays null.
        if (listBeanN != null){
         nasFileList =  listBeanN.getList();
        }
        // The T_type extra is required here, because equals is called on it directly.
        if (T_type.equals("HDD")){
            bar_title.setText("硬盘信息");
        }else {
            bar_title.setText("选择盘符");
        }

        // Without a session or a storage manager the title is still set, but storage1List stays
        // empty and the screen shows no volumes.
        if (SessionManager.getInstance().clientSession == null||SessionManager.getInstance().clientSession.storageManager == null) {
            return;
        }

        // "Copy" may target any volume, while "Move", "USB" and "HDD" use storage1List; any other
        // type keeps the empty list. The field then points at the session's own list object.
        if (T_type.equals("Copy")){
            if (SessionManager.getInstance().clientSession.storageManager.storageAllList!=null) {
                storage1List = SessionManager.getInstance().clientSession.storageManager.storageAllList;
            }
        }else if (T_type.equals("Move")||T_type.equals("USB")||T_type.equals("HDD")){
            if (SessionManager.getInstance().clientSession.storageManager.storage1List!=null) {
                storage1List = SessionManager.getInstance().clientSession.storageManager.storage1List;
            }
        }

    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_nas_storage;
    }

    @Override
    public void initView() {
        nasStorageAdapter = new NasStorageAdapter(this);
        LinearLayoutManager linearLayout = new LinearLayoutManager(this);
        linearLayout.setOrientation(RecyclerView.VERTICAL);
        rv_storage.setLayoutManager(linearLayout);
        rv_storage.setAdapter(nasStorageAdapter);
        // Both branches hand the adapter a list, and an empty one gets a fresh empty list.
        if (storage1List.size()>0){
            nasStorageAdapter.setData(storage1List);
        }else if (storage1List.size()<=0){
            nasStorageAdapter.setData(new ArrayList<>());
        }
        nasStorageAdapter.setOnMyItemClickListener(new NasStorageAdapter.OnMyItemClickListener() {
            @Override
            public void myItemClick(int pos) {

                if (T_type.equals("USB")){
                    //使用Dialog的方式
                    DiaglogUtils.showSheet(NasStorageActivity.this, "移入共享空间", "移入共享空间后，已授权账号将可对文件进行操作", "确定移入",0xff0090ff, new DiaglogUtils.OnReceiverSelected() {
                        @Override
                        public void onClick(int code) {
                            // Only code 200 from the sheet moves the files; any other code leaves
                            // them and keeps this screen open.
                            if (code == 200){
                                SessionManager.getInstance().clientSession.moveToShare(nasFileList,storage1List.get(pos).getPath());
                                finish();
                            }
                        }
                    });
                }else if (T_type.equals("HDD")){
                    // Passes the tapped volume's free space, path, total and id to the formatting
                    // screen, and this chooser stays open underneath.
                    startActivity(new Intent(NasStorageActivity.this, NasFormattingActivity.class).putExtra("deviceId", deviceId).putExtra("free",storage1List.get(pos).getFree()).putExtra("path",storage1List.get(pos).getPath()).putExtra("total",storage1List.get(pos).getTotal()).putExtra("volumeId",storage1List.get(pos).getId()));
                }else {
                    //使用Activity的方式
                    startActivityToSelectMRL(T_type,storage1List.get(pos).getPath(),storage1List.get(pos).getType());
                }
            }
        });
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.left_image_view:
                finish();
                break;
        }

    }
}
