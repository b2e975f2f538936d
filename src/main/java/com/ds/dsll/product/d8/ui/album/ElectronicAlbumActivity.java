/*
 * Shows a device's photo albums in a three-column grid and lets the user browse, create, rename
 * and delete them, or pick a target album when opened for a copy or move. initData reads the
 * intent extras and registers an event listener, initView builds the title bar for the mode, and
 * setDataToView wires up the adapter and loads the folders. getDirs rebuilds the shared list from
 * the server, moves the folder with id 0 to the front and appends a local video entry. Each
 * successful create, rename or delete, and each event 160, ends by calling getDirs again.
 * handleClick switches edit mode on and off through view visibility, and setAllSelect keeps the
 * title and bottom buttons in step with the selection count.
 */
package com.ds.dsll.product.d8.ui.album;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ds.dsll.R;
import com.ds.dsll.module.base.dialog.BaseDialogFragment;
import com.ds.dsll.module.base.dialog.InputDialog;
import com.ds.dsll.module.base.dialog.TextDialog;
import com.ds.dsll.module.base.route.EventInfo;
import com.ds.dsll.module.base.route.EventObserver;
import com.ds.dsll.module.base.ui.BaseActivity;
import com.ds.dsll.module.data.UserData;
import com.ds.dsll.module.http.DisposeArray;
import com.ds.dsll.module.http.HttpContext;
import com.ds.dsll.module.http.RespObserver;
import com.ds.dsll.module.http.bean.response.Response;
import com.ds.dsll.product.d8.bean.PhotoFolderBean;
import com.ds.dsll.product.d8.ui.album.adapter.ElectronicAlbumAdapter;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ElectronicAlbumActivity  extends BaseActivity {

    /**
     * Same key string that initData reads with a literal.
     */
    public static final String KEY_DEVICE_ID = "device_id";
    /**
     * 不同的类型
     */
    public static final String KEY_MOVE_OR_COPY = "moveOrCopy";
    public RecyclerView rvList;
    public String deviceId;

    public ElectronicAlbumAdapter electronicAlbumAdapter;
    public ImageView right_image_view,right_sub_image_view,bar_back;
    public TextView txt_right,bar_title,tvDelete,tvRen;
    public LinearLayout llPicture,llBottom;

    /**
     * 请求集合
     */
    public final DisposeArray disposeArray = new DisposeArray(5);
    /**
     * Folders in display order; their isSelected flags are flipped here in edit mode and counted
     * by setAllSelect.
     */
    public final List<PhotoFolderBean.Folder> list = new ArrayList<>();
    /**
     * "copy" or "move" turns the screen into a folder picker; any other value, including null,
     * gives the normal album screen.
     */
    public String isMoveOrCopy;

    @Override
    public void handleClick(int id) {
        switch (id){
            case R.id.left_image_view:
                // In edit mode the back button leaves edit mode and clears the selection instead
                // of closing; this restores the same views that removePicFolder resets after a
                // delete.
                if (electronicAlbumAdapter.isShow){
                    electronicAlbumAdapter.setShow(false);
                    right_sub_image_view.setVisibility(View.VISIBLE);
                    right_image_view.setVisibility(View.VISIBLE);
                    txt_right.setVisibility(View.GONE);
                    bar_back.setImageResource(R.mipmap.ds_left);
                    electronicAlbumAdapter.setAllSelect(false);
                    bar_title.setText(R.string.ElectronicAlbumName);
                    llBottom.setVisibility(View.GONE);
                }else {
                    finish();
                }
                break;
            case R.id.right_image_view:
                // Enters edit mode and starts both bottom actions greyed out, because nothing is
                // selected yet.
                electronicAlbumAdapter.setShow(true);
                right_sub_image_view.setVisibility(View.GONE);
                right_image_view.setVisibility(View.GONE);
                txt_right.setVisibility(View.VISIBLE);
                txt_right.setText("全选");
                bar_back.setImageResource(R.mipmap.ds_cancel);
                llBottom.setVisibility(View.VISIBLE);
                tvDelete.setSelected(false);
                tvRen.setSelected(false);
                tvDelete.setTextColor(getResources().getColor(R.color.no_photo_name));
                tvRen.setTextColor(getResources().getColor(R.color.no_photo_name));

                break;
            case R.id.right_sub_image_view:
                //弹窗
                showInputDialogWithDesc(false, R.string.newElectronicAlbum);
                break;
            case R.id.tv_ren:
                // tvRen is selected by setAllSelect only when exactly one album is chosen, so
                // renaming always targets a single album.
                if (tvRen.isSelected()){
                   showInputDialogWithDesc(true, R.string.alterElectronicAlbum);
                }else {
                    Toast.makeText(this, "请选择一个相册", Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.tv_delete:
                // tvDelete is selected for one or more chosen albums, so delete accepts several at
                // once through the adapter's selected record.
                if (tvDelete.isSelected()){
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
                            //调用删除方法
                            removePicFolder(electronicAlbumAdapter.getSelectRecord());
                        }
                    });
                    dialog.show(getSupportFragmentManager(), "delete_album");
                }else {
                    Toast.makeText(this, "请选择一个相册", Toast.LENGTH_SHORT).show();
                }

                break;
            case R.id.txt_right:
                // The button's own label holds the state. "取消" appears only in copy/move mode and
                // closes the picker; otherwise the label toggles between select-all and
                // select-none, and setAllSelect then recounts.
                String label = txt_right.getText().toString();
                if ("取消".equals(label)){
                    finish();
                }else {
                    if ("全选".equals(label)){
                        electronicAlbumAdapter.setAllSelect(true);
                        txt_right.setText("全不选");
                        setAllSelect();
                    }else {
                        electronicAlbumAdapter.setAllSelect(false);
                        txt_right.setText("全选");
                        setAllSelect();
                    }
                }
                break;
        }
    }

    /**
     * Counts the selected entries in list and derives the title text, the enabled state and colour
     * of the two bottom actions, and the select-all label from that count: 0 disables both, 1
     * enables both, and 2 or more enables only delete.
     */
    private void setAllSelect(){
        int choose_num = 0;
        for (int i=0;i<list.size();i++){
            if (list.get(i).isSelected){
                choose_num++;
            }
        }
        bar_title.setText("已选择"+choose_num+"项");
        if (choose_num==1){
            tvDelete.setSelected(true);
            tvRen.setSelected(true);
            tvDelete.setTextColor(getResources().getColor(R.color.room_manager_red));
            tvRen.setTextColor(getResources().getColor(R.color.photo_name));
        }else
            if (choose_num == 0){
                tvDelete.setSelected(false);
                tvRen.setSelected(false);
                tvDelete.setTextColor(getResources().getColor(R.color.no_photo_name));
                tvRen.setTextColor(getResources().getColor(R.color.no_photo_name));
            }else {
                tvDelete.setSelected(true);
                tvRen.setSelected(false);
                tvDelete.setTextColor(getResources().getColor(R.color.room_manager_red));
                tvRen.setTextColor(getResources().getColor(R.color.no_photo_name));
            }

        //全选
        if (list.size()-2 == choose_num){
            txt_right.setText("全不选");
        }else {
            txt_right.setText("全选");
        }
    }

    /**
     * One dialog serves two purposes: hasDesc true renames the selected album to the typed text,
     * and false creates a new album with that name.
     */
    private void showInputDialogWithDesc(boolean hasDesc, int title) {
        InputDialog dialog = new InputDialog();
        dialog.setTitle(title);
        dialog.setBottomAction(new int[]{R.string.comm_cancel, R.string.comm_sure});
        dialog.setItemClick(new BaseDialogFragment.ItemClick() {
            @Override
            public void onLeft() {

            }

            @Override
            public void onRight() {
                String content = dialog.getContent();
                if (hasDesc){
                    updatePicFolder(electronicAlbumAdapter.getSelectRecord(),content);
                }else {
                    insertPicFolder(content);
                }
            }
        });
        dialog.show(mFragmentManager, "tag3");
    }

    @Override
    public void initData() {
        super.initData();
        deviceId=getIntent().getStringExtra("device_id");
        //移动或复制模式
        isMoveOrCopy=getIntent().getStringExtra("moveOrCopy");

        // Slot 0 holds the event listener. Slots 1 to 4 hold the insert, remove, update and list
        // requests, and each request disposes its own slot when it completes.
        disposeArray.set(0, new EventObserver(true) {
            @Override
            public void onEvent(EventInfo info) {
                //收到相册事件 更新数据
                if (info.what== 160){
                    getDirs();
                }
            }
        });
    }

    @Override
    public void initView() {
        super.initView();
        bar_back = findViewById(R.id.left_image_view);
        bar_back.setOnClickListener(this);
        bar_title = findViewById(R.id.center_text_view);
        // Uses isMoveOrCopy, so it depends on initData having already read the extras.
        if ("copy".equals(isMoveOrCopy)){
            bar_title.setText(R.string.copyAlbum);
        }else {
            if ("move".equals(isMoveOrCopy)){
                bar_title.setText(R.string.moveAlbum);
            }else {
                bar_title.setText(R.string.ElectronicAlbumName);
            }
        }

        right_sub_image_view = findViewById(R.id.right_sub_image_view);
        right_sub_image_view.setOnClickListener(this);
        right_sub_image_view.setImageResource(R.mipmap.ico_xiangce_add);
        right_image_view = findViewById(R.id.right_image_view);
        right_image_view.setOnClickListener(this);
        right_image_view.setImageResource(R.mipmap.ico_xiangce_edit);

        txt_right = findViewById(R.id.txt_right);
        txt_right.setOnClickListener(this);
        // Picker mode hides the back arrow and the add/edit icons and shows only "取消", which
        // handleClick treats as close.
        if ("copy".equals(isMoveOrCopy)||"move".equals(isMoveOrCopy)){
            bar_back.setVisibility(View.GONE);
            txt_right.setVisibility(View.VISIBLE);
            txt_right.setText("取消");
        }else {
            right_sub_image_view.setVisibility(View.VISIBLE);
            right_image_view.setVisibility(View.VISIBLE);
        }

        rvList = findViewById(R.id.rv_list);
        llBottom = findViewById(R.id.ll_bottom);
        tvDelete = findViewById(R.id.tv_delete);
        tvDelete.setOnClickListener(this);
        tvRen = findViewById(R.id.tv_ren);
        tvRen.setOnClickListener(this);
        llPicture = findViewById(R.id.ll_picture);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Disposing releases the event listener and any request that is still running, so their
        // callbacks cannot touch views after the activity is gone.
        if (disposeArray != null) {
            disposeArray.dispose();
        }
    }

    @Override
    public void setDataToView() {
        super.setDataToView();
        //列数设置为3
        LinearLayoutManager manager = new GridLayoutManager(this, 3);
        manager.setOrientation(RecyclerView.VERTICAL);
        rvList.setLayoutManager(manager);

        electronicAlbumAdapter = new ElectronicAlbumAdapter(this,isMoveOrCopy);
        rvList.setAdapter(electronicAlbumAdapter);
        electronicAlbumAdapter.setOnClick(new ElectronicAlbumAdapter.onClick() {
            @Override
            public void itemClick(int position) {
                // In picker mode a tap returns the tapped folder's id in the result intent and
                // closes, with no edit-mode handling.
                if ("copy".equals(isMoveOrCopy)||"move".equals(isMoveOrCopy)){
                    Intent intent = new Intent();
                    intent.putExtra("folderId",list.get(position).folderId);
                    setResult(RESULT_CANCELED, intent);
                    finish();
                }else {
                    if (electronicAlbumAdapter.isShow){
                        // Folder 0 and the local entry (-1) cannot be selected, which keeps them
                        // out of delete, rename and the select-all count.
                        if (list.get(position).folderId==0 || list.get(position).folderId==-1){
                            Toast.makeText(ElectronicAlbumActivity.this, "所有相册和本地相册不可选中", Toast.LENGTH_SHORT).show();
                            return;
                        }
                        list.get(position).isSelected = !list.get(position).isSelected;
                        setAllSelect();
                        electronicAlbumAdapter.setData(list);
                    }else {
                        startActivity(new Intent(ElectronicAlbumActivity.this,AlbumDetailActivity.class)
                                .putExtra("name", list.get(position).folderName)
                                .putExtra("deviceId",deviceId).putExtra("folderId",list.get(position).folderId)
                                .putExtra("isEdit",false));
                    }
                }
            }
        });
        getDirs();
    }

    /**
     * Runs on first display, after each successful change and on event 160, and always writes its
     * request into slot 4.
     */
    private void getDirs() {
        // Cleared only on a successful response, so the list keeps its items if the request fails
        // or returns a non-zero code.
        //获取全部记录
        disposeArray.set(4,HttpContext.apply(HttpContext.getApi().getPicFolders(deviceId, UserData.INSTANCE.getToken())).subscribeWith(new RespObserver<PhotoFolderBean>() {

            @Override
            public void onCompleted(int what, PhotoFolderBean states) {
                disposeArray.dispose(4);
                if (states!=null&&states.data!=null){
                    if (states.code==0){
                        list.clear();
                        list.addAll(states.data);
                        //排序
                        for (int i=0;i<list.size();i++){
                            if (list.get(i).folderId==0){
                                PhotoFolderBean.Folder folderId = list.remove(i);
                                list.add(0,folderId);
                            }
                        }
                        //增加本地相册
                        PhotoFolderBean.Folder folder = new PhotoFolderBean.Folder();
                        folder.folderId=-1;
                        folder.folderName="录制视频";
                        folder.deviceId="-1";
                        folder.total=getLocalAlbum();
                        list.add(folder);

                        electronicAlbumAdapter.setData(list);

                        if (list.size()<=0){
                            llPicture.setVisibility(View.VISIBLE);
                        }else {
                            llPicture.setVisibility(View.GONE);
                        }
                    }
                }
            }
        }));
    }

    /**
     * 获取本地录制视频数量
     */
    private int getLocalAlbum(){
        // Counts the files in Videos/D8 under the app's external files directory; listFiles
        // returns null when that directory does not exist, and the check below then gives 0.
        File[] files = new File(getExternalFilesDir(null).getAbsolutePath() + "/Videos/D8/").listFiles();
        if (files!=null&&files.length>0){
            return files.length;
        }
        return 0;
    }

    private void insertPicFolder(String folderName) {
        // Rejects a name that is already shown, including the local entry's name, before any
        // request is sent.
        for (int i=0;i<list.size();i++){
            if (folderName.equals(list.get(i).folderName)){
                Toast.makeText(ElectronicAlbumActivity.this, "相框名称已存在", Toast.LENGTH_SHORT).show();
                return;
            }
        }
        disposeArray.set(1,HttpContext.apply(HttpContext.getApi().insertPicFolder(deviceId,folderName, UserData.INSTANCE.getToken())).subscribeWith(new RespObserver<Response>() {

            @Override
            public void onCompleted(int what, Response states) {
                disposeArray.dispose(1);
                if (states.code==0){
                    getDirs();
                }
            }
        }));
    }

    /**
     * delPath is whatever getSelectRecord returns for the selection, so one call can cover several
     * albums.
     */
    private void removePicFolder(String delPath) {
        disposeArray.set(2,HttpContext.apply(HttpContext.getApi().removePicFolder(delPath, UserData.INSTANCE.getToken())).subscribeWith(new RespObserver<Response>() {

            @Override
            public void onCompleted(int what, Response states) {
                disposeArray.dispose(2);
                if (states.code==0){
                    // On success, leaves edit mode the same way the back button does and then
                    // reloads the list.
                    electronicAlbumAdapter.setShow(false);
                    right_sub_image_view.setVisibility(View.VISIBLE);
                    right_image_view.setVisibility(View.VISIBLE);
                    txt_right.setVisibility(View.GONE);
                    bar_back.setImageResource(R.mipmap.ds_left);
                    electronicAlbumAdapter.setAllSelect(false);
                    bar_title.setText(R.string.ElectronicAlbumName);

                    llBottom.setVisibility(View.GONE);
                    getDirs();
                }
            }
        }));
    }

    /**
     * folderIds also comes from getSelectRecord, which the rename button allows only when exactly
     * one album is selected.
     */
    private void updatePicFolder(String folderIds,String folderName) {
        disposeArray.set(3,HttpContext.apply(HttpContext.getApi()
                .updatePicFolder(folderIds,folderName, UserData.INSTANCE.getToken())).subscribeWith(new RespObserver<Response>() {

            @Override
            public void onCompleted(int what, Response states) {
                disposeArray.dispose(3);
                if (states.code==0){
                    getDirs();
                }
            }
        }));
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_electronic_album;
    }
}
