/*
 * Shows the rooms of one home as a selectable list and either reports the chosen room or moves
 * devices into it. initData reads the launch extras. initView wires the click handlers.
 * setDataToView builds the adapter and loads rooms through RoomTask into the shared list, which
 * the adapter's selected index points into. On confirm, intoType 0 only posts event 607 with the
 * selected room's id and name and finishes. Any other intoType runs MoveOutRoomTask for the
 * selected room and finishes once it succeeds. The back arrow and the system back key post event
 * 607 with 0 and "".
 */
package com.ds.dsll.app.home.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.text.TextUtils;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ds.dsll.R;
import com.ds.dsll.app.home.adapter.SelectRoomAdapter;
import com.ds.dsll.module.base.route.EventBus;
import com.ds.dsll.module.base.route.EventInfo;
import com.ds.dsll.module.base.ui.BaseActivity;
import com.ds.dsll.module.data.UserData;
import com.ds.dsll.module.http.DisposeArray;
import com.ds.dsll.module.http.bean.response.Room;
import com.ds.dsll.module.task.MoveOutRoomTask;
import com.ds.dsll.module.task.RoomTask;
import com.ds.dsll.module.task.TaskResult;

import java.util.ArrayList;
import java.util.List;

public class SelectRoomActivity extends BaseActivity {
    public static final String KEY_INTO_TYPE= "intoType";
    public final List<Room.Data> list = new ArrayList<>();
    public RecyclerView rvSelectRoom;    public TextView tvAddRoom;    public final DisposeArray disposeArray = new DisposeArray(1);
    /**
     * Device id string from the "ids" extra; it is passed unchanged to MoveOutRoomTask as the
     * thing to move.
     */
    public String ids = "";
    public int intoType;    public int homeId;
    public String roomName;
    public  SelectRoomAdapter selectRoomAdapter;

    @Override
    public int getLayoutId() {
        return R.layout.activity_select_room;
    }

    @Override
    public void initData() {
        super.initData();
        Intent intent = getIntent();
        ids = intent.getStringExtra("ids");
        // A missing extra gives 1, so the confirm button takes the move-devices path unless the
        // caller passes 0.
        intoType= intent.getIntExtra(KEY_INTO_TYPE, 1);
        // The stored family id is read only when no "homeId" is given.
        homeId = intent.hasExtra("homeId") ? intent.getIntExtra("homeId", 0) : Integer.parseInt(UserData.INSTANCE.getFamilyId());
        roomName  = intent.getStringExtra("roomName");
    }

    @Override
    public void initView() {
        super.initView();
        ((TextView) findViewById(R.id.center_text_view)).setText(R.string.home_select_room);
        findViewById(R.id.left_image_view).setOnClickListener(this);

        rvSelectRoom = findViewById(R.id.rv_select_room);
      //确定
        tvConfirm = findViewById(R.id.tv_confirm);
        tvConfirm.setOnClickListener(this);
        tvAddRoom = findViewById(R.id.tv_add_room);
        tvAddRoom.setOnClickListener(this);
    }
    public TextView tvConfirm;
    public final int REQUEST_SELECT_ROOM = 100001;
    /**
     * On success it posts event 600 with the target room id, then event 607 for the selected row,
     * then closes. On failure it only shows a toast, so the user can confirm again.
     */
    private void moveDeviceRoom(String id, String roomId) {
        final MoveOutRoomTask moveOutRoomTask = new MoveOutRoomTask(id, roomId, String.valueOf(homeId), new TaskResult() {
            @Override
            public void taskComplete(Object response) {
                EventBus.send(new EventInfo(600, roomId));
                Toast.makeText(SelectRoomActivity.this, "移动成功", Toast.LENGTH_SHORT).show();
                setFinishResult();
                finish();
            }

            @Override
            public void taskFailed(int var, String message) {
                Toast.makeText(SelectRoomActivity.this, "移动失败", Toast.LENGTH_SHORT).show();
            }
        });
        moveOutRoomTask.action();
    }
    @Override
    @SuppressLint("ResourceAsColor")
    public void setDataToView() {
        super.setDataToView();
        final LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
         // The adapter is attached before getRoom runs, so the callback's setData always has an
         // adapter to fill.
         selectRoomAdapter = new SelectRoomAdapter();
        rvSelectRoom.setLayoutManager(linearLayoutManager);
        rvSelectRoom.setAdapter(selectRoomAdapter);
        getRoom();
    }

    /**
     * Reads the adapter's selected index into list; for example, index 2 posts 607 with list[2]'s
     * id and name, and a negative index (nothing selected) posts 0 and "".
     */
    private void  setFinishResult(){
        int selectLocation = selectRoomAdapter.getSelectLocation();
        if(selectLocation>=0){
            int roomId   = list.get(selectLocation).getId();
            String name   = list.get(selectRoomAdapter.getSelectLocation()).getName();
            EventBus.send(new EventInfo(607, roomId,name));
        }else{
            EventBus.send(new EventInfo(607, 0,""));
        }
    }
    @Override
    public void handleClick(int id) {
        super.handleClick(id);
        if (id == R.id.left_image_view) {
            EventBus.send(new EventInfo(607, 0,""));
            finish();
        } else if (id == R.id.tv_confirm) {   //确定
            // Only intoType 0 skips the server call; every other value requires a selection before
            // moving.
            if(intoType == 0){
                setFinishResult();
                finish();
            }else{
                if(selectRoomAdapter.getSelectLocation()>=0){
                    int roomId   = list.get(selectRoomAdapter.getSelectLocation()).getId();
                    moveDeviceRoom(ids, String.valueOf(roomId));
                }else{
                    Toast.makeText(this, "请选择房间", Toast.LENGTH_SHORT).show();
                }

            }

        } else if (id == R.id.tv_add_room) {
            // The request code is checked in onActivityResult to reload the room list after a room
            // may have been added.
            startActivityForResult(new Intent(this, RoomAddEditActivity.class).putExtra("family_id", homeId), REQUEST_SELECT_ROOM);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Reloads for any resultCode, including a cancelled add, since only the request code is
        // checked.
        if (requestCode == REQUEST_SELECT_ROOM) {
            getRoom();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (disposeArray != null) {
            disposeArray.dispose();
        }
    }

    /**
     * Loads the home's rooms, keeps those with a positive id, and preselects by name. The result
     * replaces the list contents in place, because setFinishResult and the confirm handler index
     * into this same list.
     */
    private void getRoom() {
        //获取房间
        final RoomTask roomTask = new RoomTask(String.valueOf(homeId), new TaskResult<Room>() {
            @Override
            public void taskComplete(Room response) {
                list.clear();
                final java.util.List<Room.Data> rooms = response.getData();
                if(rooms != null && rooms.size()>0){
                    for (Room.Data data : rooms) {
                        // Rooms with id 0 or below are dropped, so they can never be chosen or
                        // moved into.
                        if(data.getId()>0){
                            list.add(data);
                        }
                    }
                }
                if(!TextUtils.isEmpty(roomName)){
                    for (int i=0;i<list.size();i++){
                        // Every room whose name equals roomName is marked, so duplicate names are
                        // all preselected; the match is exact and case-sensitive.
                        if(list.get(i).getName().equals(roomName)){
                            list.get(i).setSelect(true);
                        }
                    }
                }
                selectRoomAdapter.setData(list);
            }

            @Override
            public void taskFailed(int var, String message) {

            }
        });
        roomTask.action();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Posted after the default back handling, matching what the back arrow sends.
        EventBus.send(new EventInfo(607, 0,""));
    }
}
