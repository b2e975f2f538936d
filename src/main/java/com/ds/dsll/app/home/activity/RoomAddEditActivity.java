/*
 * Lets the user create a room with a name and an icon or, when started with mode 1, pick a new
 * icon for an existing room. Two four-column grids of six icons share one roomImageId. Picks in
 * the first grid give 0–5 and picks in the second give 6–11, the same order as
 * RoomIcons.drawableIcons. In create mode a pick in one grid refreshes the other grid with -1, and
 * the confirm button posts the room and broadcasts event 601. In mode 1 a tap on an icon sends the
 * change at once, broadcasts 602 and returns the chosen id as "iconId".
 */
package com.ds.dsll.app.home.activity;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ds.dsll.R;
import com.ds.dsll.app.home.adapter.AddHomeAdapter;
import com.ds.dsll.app.home.bean.AddHomeBean;
import com.ds.dsll.module.base.route.EventBus;
import com.ds.dsll.module.base.route.EventInfo;
import com.ds.dsll.module.base.ui.BaseActivity;
import com.ds.dsll.module.data.UserData;
import com.ds.dsll.module.http.DisposeArray;
import com.ds.dsll.module.http.HttpContext;
import com.ds.dsll.module.http.RespObserver;
import com.ds.dsll.module.http.bean.response.Response;
import com.ds.dsll.module.task.EditRoomTask;
import com.ds.dsll.module.task.TaskResult;

import java.util.ArrayList;
import java.util.List;

public class RoomAddEditActivity extends BaseActivity {
    /**
     * Extra key for the family the new room goes into; RoomManagerActivity passes its familyId
     * under the same literal "family_id".
     */
    public static final String KEY_FAMILY_ID = "family_id";
    public TextView tvConfirm, customTv, centerTv;
    public RecyclerView rvFamily, rvWork;
    public AddHomeAdapter familyAdapter, workAdapter;
    public EditText etRoomName;
    /**
     * -1 means no icon is picked yet, and addRoom refuses to submit while it stays -1; otherwise
     * it holds 0–5 from the first grid or 6–11 from the second.
     */
    public int roomImageId = -1;
    public int familyId;
    public String roomId;
    public String roomName;
    /**
     * 1 means change only the icon of an existing room; any other value, including the default 0
     * when the extra is absent, means create a room.
     */
    public int mode;
    public final List<AddHomeBean> familyList = new ArrayList<>(), workList = new ArrayList<>();
    /**
     * Slot 0 holds the add-room request so it can be released once a reply with a message arrives,
     * or in onDestroy.
     */
    public final DisposeArray disposeArray = new DisposeArray(1);

    @Override
    public int getLayoutId() {
        return R.layout.activity_add_home;
    }

    @Override
    public void initData() {
        super.initData();
        mode = getIntent().getIntExtra("mode", 0);
        // roomId and roomName are read only by changeIcon, so only mode 1 needs them.
        roomId = getIntent().getStringExtra("roomId");
        roomName = getIntent().getStringExtra("roomName");
        // The stored family id is read only when no family id is given.
        familyId = getIntent().hasExtra(KEY_FAMILY_ID) ? getIntent().getIntExtra(KEY_FAMILY_ID, 0) : Integer.parseInt(UserData.INSTANCE.getFamilyId());
    }

    @Override
    public void initView() {
        super.initView();
        centerTv = findViewById(R.id.center_text_view);
        customTv = findViewById(R.id.tv_custom);
        findViewById(R.id.left_image_view).setOnClickListener(this);
        rvFamily = findViewById(R.id.rv_family);
        rvWork = findViewById(R.id.rv_work);
        tvConfirm = findViewById(R.id.tv_confirm);
        tvConfirm.setOnClickListener(this);
        etRoomName = findViewById(R.id.et_room_name);
    }

    @Override
    public void setDataToView() {
        super.setDataToView();
        // Mode 1 hides the name field, the custom label and the confirm button, because a tap on
        // an icon submits the change by itself.
        if (mode == 1){
            centerTv.setText("选择图标");
            tvConfirm.setVisibility(View.GONE);
            etRoomName.setVisibility(View.GONE);
            customTv.setVisibility(View.GONE);
        }else {
            centerTv.setText(R.string.create_room);
            tvConfirm.setVisibility(View.VISIBLE);
            etRoomName.setVisibility(View.VISIBLE);
            customTv.setVisibility(View.VISIBLE);
        }
        // Four columns over six icons give two rows per grid.
        GridLayoutManager familyLayoutManager = new GridLayoutManager(this, 4);
        //设置为竖向布局
        familyLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        //设置适配和加载样式
        familyAdapter = new AddHomeAdapter();
        rvFamily.setLayoutManager(familyLayoutManager);
        rvFamily.setAdapter(familyAdapter);
        familyAdapter.setClickBack(new AddHomeAdapter.ClickBack() {
            @Override
            public void itemBack(int pos) {
                // Positions from the first grid are stored unchanged; for example, tapping the
                // third icon gives 2 (bedroom in RoomIcons).
                roomImageId = pos;
                if (mode == 1){
                    changeIcon();
                }else {
                    // The other grid is refreshed with -1, a position no item has, while
                    // roomImageId now points into this grid.
                    workAdapter.refreshList(-1);
                }
            }
        });
        GridLayoutManager workLayoutManager = new GridLayoutManager(this, 4);
        //设置为竖向布局
        workLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        //设置适配和加载样式
        workAdapter = new AddHomeAdapter();
        rvWork.setLayoutManager(workLayoutManager);
        rvWork.setAdapter(workAdapter);
        workAdapter.setClickBack(new AddHomeAdapter.ClickBack() {
            @Override
            public void itemBack(int pos) {
                // The offset of 6 places work icons after the six home icons; for example, the
                // third work icon (pos 2) gives 8, the reception entry in RoomIcons.drawableIcons.
                roomImageId =  pos + 6;
                if (mode == 1){
                    changeIcon();
                }else {
                    familyAdapter.refreshList(-1);
                }
            }
        });
        // Fills both grids only after both adapters exist, since setData hands the lists to them.
        setData();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (disposeArray != null){
            // Releases the add request if it is still held, so its callback does not act on a
            // destroyed screen.
            disposeArray.dispose();
        }
    }

    @Override
    public void handleClick(int viewId) {
        super.handleClick(viewId);
        switch (viewId){
            case R.id.left_image_view: {
                finish();
                break;
            }
            case R.id.tv_confirm: {
                // The text is sent as typed; addRoom does the validation.
                addRoom(etRoomName.getText().toString());
                break;
            }
        }
    }

    private void addRoom(String name){
        // Only an empty name is refused; a name made only of spaces is sent.
        if (name.equals("") || name.length() == 0){
            Toast.makeText(this, "房间名称不能为空", Toast.LENGTH_SHORT).show();
            return;
        }
        if (roomImageId == -1){
            Toast.makeText(this, "请选择一个房间图标", Toast.LENGTH_SHORT).show();
            return;
        }
        // Sends the name, user id, icon id and family id as strings with the token, and keeps the
        // subscription in slot 0 so onDestroy can release it.
        disposeArray.set(0, HttpContext.apply(HttpContext.getApi().addRoom(name, UserData.INSTANCE.getUserId(), String.valueOf(roomImageId), String.valueOf(familyId), UserData.INSTANCE.getToken()))
                .subscribeWith(new RespObserver<Response>() {
                    @Override
                    public void onCompleted(int code, Response response) {
                        // A reply without msg is ignored and the screen stays open; on code 0, msg
                        // holds the new room's id.
                        if (response != null && response.msg != null){
                            disposeArray.dispose(0);
                            if (response.code == 0){
                                String id = response.msg;
                                // Event 601 carries the icon id, the new room id and the name to
                                // observers.
                                EventBus.send(new EventInfo(601, roomImageId, id, name));
                                Toast.makeText(RoomAddEditActivity.this, "添加成功", Toast.LENGTH_SHORT).show();
                                // RoomManagerActivity reloads its list for this request code
                                // whatever the result code is.
                                setResult(RESULT_OK);
                                finish();
                            }
                        }
                    }
                }));
    }

    private void changeIcon(){
        // Sends the room's existing name with the new icon id; each tap in mode 1 starts its own
        // task.
        new EditRoomTask(roomId, roomName, String.valueOf(roomImageId), new TaskResult<Object>() {
            @Override
            public void taskComplete(Object obj) {
                EventBus.send(new EventInfo(602));
                // The caller receives the chosen id under "iconId", and event 602 makes
                // RoomManagerActivity reload its rooms.
                setResult(RESULT_OK, new Intent().putExtra("iconId", roomImageId));
                finish();
                Toast.makeText(RoomAddEditActivity.this, "修改成功", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void taskFailed(int errorCode, String errorMsg) {
                // On failure the screen stays open, so another icon can be picked.
                Toast.makeText(RoomAddEditActivity.this, "修改失败", Toast.LENGTH_SHORT).show();
            }
        }).action();
    }

    private void setData(){
        familyList.clear();
        workList.clear();
        //家里
        familyList.add(new AddHomeBean(R.drawable.all_seleted_view));
        familyList.add(new AddHomeBean(R.drawable.study_seleted_view));
        familyList.add(new AddHomeBean(R.drawable.bedroom_seleted_view));
        familyList.add(new AddHomeBean(R.drawable.guest_seleted_view));
        familyList.add(new AddHomeBean(R.drawable.shower_seleted_view));
        familyList.add(new AddHomeBean(R.drawable.canteen_seleted_view));
        familyAdapter.setData(familyList);
        //工作
        workList.add(new AddHomeBean(R.drawable.conference_seleted_view));
        workList.add(new AddHomeBean(R.drawable.tea_seleted_view));
        workList.add(new AddHomeBean(R.drawable.reception_seleted_view));
        workList.add(new AddHomeBean(R.drawable.kitchen_seleted_view));
        workList.add(new AddHomeBean(R.drawable.work_seleted_view));
        workList.add(new AddHomeBean(R.drawable.record_seleted_view));
        workAdapter.setData(workList);
    }
}
