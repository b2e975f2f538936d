/*
 * Lists the rooms of one family, opens a room's device list on tap, adds rooms through
 * RoomAddEditActivity and deletes empty rooms in an edit mode. getRoom replaces the list on the
 * first display, whenever the add screen returns and whenever event 600 or 602 arrives. Deleting
 * removes the row locally and then sends 600, which also reloads the list from the server.
 * disposeArray holds the delete request in slot 0 and the two event observers in slots 1 and 2,
 * and onDestroy releases all of them.
 */
package com.ds.dsll.app.home.activity;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ds.dsll.R;
import com.ds.dsll.app.home.adapter.RoomManagerAdapter;
import com.ds.dsll.module.base.dialog.BaseDialogFragment;
import com.ds.dsll.module.base.dialog.TextDialog;
import com.ds.dsll.module.base.route.EventBus;
import com.ds.dsll.module.base.route.EventInfo;
import com.ds.dsll.module.base.route.EventObserver;
import com.ds.dsll.module.base.ui.BaseActivity;
import com.ds.dsll.module.data.UserData;
import com.ds.dsll.module.http.DisposeArray;
import com.ds.dsll.module.http.HttpContext;
import com.ds.dsll.module.http.RespObserver;
import com.ds.dsll.module.http.bean.response.Response;
import com.ds.dsll.module.http.bean.response.Room;
import com.ds.dsll.module.task.RoomTask;
import com.ds.dsll.module.task.TaskResult;
import com.ds.dsll.old.activity.AllDeviceActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * 编辑房间页面
 */
public class RoomManagerActivity extends BaseActivity {
    public TextView tvAddRoom, tvRight;
    public RecyclerView rvRoomManager;
    public RoomManagerAdapter roomManagerAdapter;
    /**
     * Backing list for the adapter; deleteRoom indexes it by the position the adapter reports.
     */
    public final List<Room.Data> list = new ArrayList<>();
    /**
     * Slot 0 is the delete request, slot 1 the observer for 602 and slot 2 the observer for 600.
     */
    public final DisposeArray disposeArray = new DisposeArray(3);
    /**
     * Any result for this request code reloads the rooms, including a cancelled add.
     */
    public final int REQUEST_SELECT_ROOM = 100002;
    public int familyId;
    /**
     * While true, row taps open nothing and the add button is hidden.
     */
    public boolean isEdit = false;

    @Override
    public int getLayoutId() {
        return R.layout.activity_room_manager;
    }

    @Override
    public void initData() {
        super.initData();
        // Uses the "home_id" extra when present; otherwise the stored family id is parsed, and a
        // non-numeric stored value throws NumberFormatException.
        familyId = getIntent().hasExtra("home_id") ? getIntent().getIntExtra("home_id", 0) : Integer.parseInt(UserData.INSTANCE.getFamilyId());
    }

    @Override
    public void initView() {
        super.initView();
        TextView centerTitle = findViewById(R.id.center_text_view);
        centerTitle.setText(R.string.room_manager);
        findViewById(R.id.left_image_view).setOnClickListener(this);
        tvRight = findViewById(R.id.txt_right);
        tvRight.setOnClickListener(this);
        tvRight.setText(R.string.room_edit);
        tvRight.setVisibility(View.VISIBLE);
        tvRight.setTextColor(getResources().getColor(R.color.HomeSelectTextColor));
        rvRoomManager = findViewById(R.id.rv_room_manager);
        tvAddRoom = findViewById(R.id.tv_add_room);
        tvAddRoom.setOnClickListener(this);
        //监听修改房间的通知
        disposeArray.set(1, new EventObserver(true) {
            @Override
            public void onEvent(EventInfo info) {
                // RoomAddEditActivity sends 602 after changing a room's icon.
                if (info.what == 602){
                    getRoom();
                }
            }
        });

        disposeArray.set(2, new EventObserver(true) {
            @Override
            public void onEvent(EventInfo info) {
                // This class sends 600 after a delete, so each of its own deletes also leads to a
                // reload.
                if (info.what == 600){
                    getRoom();
                }
            }
        });
    }

    @Override
    public void setDataToView() {
        super.setDataToView();
        LinearLayoutManager rvRoomLayoutManager = new LinearLayoutManager(this);
        //设置为竖向布局
        rvRoomLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        rvRoomManager.setLayoutManager(rvRoomLayoutManager);
        //设置适配和加载样式
        roomManagerAdapter = new RoomManagerAdapter(this);
        rvRoomManager.setAdapter(roomManagerAdapter);
        roomManagerAdapter.setClickBack(new RoomManagerAdapter.ClickBack() {
            @Override
            public void click(Room.Data data) {
                // Row taps are ignored while edit mode is on.
                if (isEdit){
                    return;
                }
                Intent intent = new Intent(RoomManagerActivity.this, AllDeviceActivity.class);
                intent.putExtra("tvName", data.getName());
                // The room id is sent as a string, while the icon id is passed as returned by the
                // server.
                intent.putExtra("roomId", String.valueOf(data.getId()));
                intent.putExtra("iconId", data.getIconId());
                startActivity(intent);
            }

            @Override
            public void delete(int position) {
                deleteRoom(position);
            }
        });
        // First load of the rooms once the adapter is attached.
        getRoom();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Reloads without checking resultCode.
        if (requestCode == REQUEST_SELECT_ROOM){
            getRoom();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (disposeArray != null){
            disposeArray.dispose();
        }
    }

    private void getRoom(){
        // The list is replaced when a request returns, so overlapping calls do not add up. On
        // failure the list keeps the rooms shown.
        new RoomTask("" + familyId, new TaskResult<Room>() {
            @Override
            public void taskComplete(Room room) {
                list.clear();
                // If getData() returns null, ArrayList.addAll throws NullPointerException.
                list.addAll(room.getData());
                roomManagerAdapter.setData(list);
            }

            @Override
            public void taskFailed(int errorCode, String errorMsg) {
            }
        }).action();
    }

    @Override
    public void handleClick(int viewId) {
        super.handleClick(viewId);
        switch (viewId){
            case R.id.left_image_view: {
                finish();
                break;
            }
            case R.id.tv_add_room: {
                // Passes familyId under the key RoomAddEditActivity reads as KEY_FAMILY_ID; no
                // "mode" extra is sent, so that screen opens in create mode.
                startActivityForResult(new Intent(RoomManagerActivity.this, RoomAddEditActivity.class).putExtra("family_id", familyId), REQUEST_SELECT_ROOM);
                break;
            }
            case R.id.txt_right: {
                // Each tap flips edit mode; the button text and colour, the add button and the
                // adapter's setShow flag all follow the new value.
                isEdit = !isEdit;
                if (isEdit){
                    tvRight.setText("完成");
                    tvRight.setTextColor(getColor(R.color.room_manager_red));
                    tvAddRoom.setVisibility(View.GONE);
                    roomManagerAdapter.setShow(true);
                }else {
                    tvRight.setText("编辑");
                    tvRight.setTextColor(getColor(R.color.HomeSelectTextColor));
                    tvAddRoom.setVisibility(View.VISIBLE);
                    roomManagerAdapter.setShow(false);
                }
                break;
            }
        }
    }

    private void deleteRoom(int position){
        // Rooms that still have devices are refused before any dialog is shown.
        Room.Data data = list.get(position);
        if (data.getDeviceNumber() > 0){
            Toast.makeText(this, "该房间有关联设备，请移出后再操作", Toast.LENGTH_SHORT).show();
            return;
        }
        TextDialog dialog = new TextDialog();
        dialog.setTitle(R.string.delete_room_tip);
        // The left button (cancel) does nothing; the right button (confirm) sends the delete.
        dialog.setBottomAction(new int[]{R.string.comm_cancel, R.string.comm_sure});
        dialog.setItemClick(new BaseDialogFragment.ItemClick() {
            @Override
            public void onLeft() {

            }

            @Override
            public void onRight() {
                // The id and position are captured when the dialog is built, not when it is
                // confirmed.
                String roomId = "" + data.getId();
                disposeArray.set(0, HttpContext.apply(HttpContext.getApi().deleteRoom(roomId, UserData.INSTANCE.getToken()))
                        .subscribeWith(new RespObserver<Response>() {
                            @Override
                            public void onCompleted(int code, Response response) {
                                // As in RoomAddEditActivity, a reply without msg is ignored and
                                // slot 0 stays held.
                                if (response != null && response.msg != null){
                                    disposeArray.dispose(0);
                                    if (response.code == 0){
                                        // The row is removed locally at once; the 600 event then
                                        // makes getRoom replace the list with the server's copy.
                                        list.remove(position);
                                        roomManagerAdapter.setData(list);
                                        EventBus.send(new EventInfo(600, "deleteRoom"));
                                        Toast.makeText(RoomManagerActivity.this, "删除成功", Toast.LENGTH_SHORT).show();
                                    }
                                }
                            }
                        }));
            }
        });
        dialog.show(getSupportFragmentManager(), "deleteroom");
    }
}
