/*
 * Lets the user pick a room from a server list and, depending on the signType extra, either links
 * one or more devices to that room or goes on to choose a device type for it. initData reads
 * signType, glid and choose from the intent, then getRoomList fills mapList and the grid adapter;
 * pull-to-refresh reloads the same list. Room links go through deviceToRooms, which sends one
 * request per device id and closes the screen once every reply of the current batch has come back.
 * A broadcast with action com.update is sent for each device linked without error.
 */
package com.ds.dsll.old.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.alibaba.fastjson.JSON;
import com.ds.dsll.R;
import com.ds.dsll.module.data.UserData;
import com.ds.dsll.old.adapter.RoomChooseAdapter;
import com.ds.dsll.old.okhttputil.CallBackUtil;
import com.ds.dsll.old.okhttputil.OkhttpUtil;
import com.ds.dsll.old.utis.HttpUrl;
import com.ds.dsll.old.utis.LogUtil;
import com.ds.dsll.old.view.dialog.MyProgressDialog;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;

public class ChooseRoomActivity extends AppCompatActivity implements OnRefreshListener {
    public MyProgressDialog myProgressDialog;
    /**
     * glid is a single device id used by chooseRoom, and choose is a comma-separated list of
     * device ids used by chooseRoomForEdit; signType selects between these two paths and the
     * default path.
     */
    public String token = "",signType="",userId="",glid="",choose="";
    public ImageView img_xzfj_back;
    public TextView bar_title;
    public SmartRefreshLayout refreshLayout;
    public GridView grid_room_choose;
    public RoomChooseAdapter roomChooseAdapter;
    /**
     * Room rows, each a map read by its id and name keys; each successful list reply replaces it,
     * and a refresh clears it.
     */
    public List<Map<String, Object>> mapList = new ArrayList<>();
    public Intent intent;
    /**
     * Counts the finished requests of a deviceToRooms batch, success or failure. It is reset at
     * the start of each batch, and the activity finishes when the latest batch completes.
     */
    public int resultCount = 0;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //取消标题
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_choose_room);
        initData();
    }
    //初始化资源
    private void initData() {
        img_xzfj_back = findViewById(R.id.bar_back);
        bar_title = findViewById(R.id.bar_title);
        grid_room_choose = findViewById(R.id.grid_room_choose);
        refreshLayout = findViewById(R.id.refreshLayout);
        //设置标题
        bar_title.setText("选择场景");
        refreshLayout.setEnableOverScrollDrag(true);
        refreshLayout.setEnableNestedScroll(true);
        refreshLayout.setDisableContentWhenRefresh(true);//刷新时禁止操作内容
        refreshLayout.setOnRefreshListener(this);
        token = UserData.INSTANCE.getToken();
        userId = UserData.INSTANCE.getUserId();
        intent = getIntent();
        signType = intent.getStringExtra("signType");//获取上个界面传过来的信息
        glid = intent.getStringExtra("glid");//获取上个界面传过来的信息
        choose = intent.getStringExtra("choose");//获取上个界面传过来的信息
        getRoomList();//列表数据
        // The back icon and the title text both close this screen.
        img_xzfj_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        bar_title.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        grid_room_choose.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // For chooseRoom the single glid becomes a one-element batch; for
                // chooseRoomForEdit choose is split on commas, so "a,b,c" gives a batch of three
                // ids, all linked to the tapped room.
                if ("chooseRoom".equals(signType)){
                    String roomId = mapList.get(position).get("id").toString();//获取列表对应项的id
                    String[] idss = {glid};
                    deviceToRooms(idss, roomId);
                }else if ("chooseRoomForEdit".equals(signType)){
                    String roomId = mapList.get(position).get("id").toString();//获取列表对应项的id
                    String[] idss = choose.split(",");
                    deviceToRooms(idss, roomId);
                }else{
                    //跳转到选择设备类型界面
                    intent = new Intent(ChooseRoomActivity.this, ChooseDeviceSortActivity.class);
                    //跳转同时传递参数roomId
                    intent.putExtra("roomId", mapList.get(position).get("id").toString());
                    //跳转同时传递参数roomName
                    intent.putExtra("roomName", mapList.get(position).get("name").toString());
                    // Any other signType, including null, opens the device type screen with only
                    // roomId and roomName, and signType is not passed on, so that screen reads
                    // null for it.
                    startActivity(intent);
                }
            }
        });
    }
    //设备关联房间
    public void deviceToRooms(String[] ids, String roomId) {
        // The new dialog and a zeroed resultCount start the batch, and both are set before any
        // request is sent.
        myProgressDialog = new MyProgressDialog(this, R.style.dialog_progress);
        myProgressDialog.setCancelable(true);
        myProgressDialog.show();
        resultCount = 0;
        // Each batch has its own dialog, so a reply of an earlier batch is not counted.
        final MyProgressDialog batchDialog = myProgressDialog;
        // This is a one-element array so that the anonymous callbacks can set it; any error reply
        // in the batch sets it and suppresses the final success toast.
        final boolean[] linkFailed = {false};
        for (int i = 0; i < ids.length; i++) {
            try {
                HashMap<String, String> params = new HashMap<>();
                // Every id in the batch is linked to the same roomId with its own request.
                params.put("id", ids[i]);
                params.put("roomId", roomId);
                HashMap<String, String> headerMap = new HashMap<>();
                headerMap.put("token", token);
                OkhttpUtil.okHttpPost(HttpUrl.DEVICETOROOM, params, headerMap, new CallBackUtil.CallBackString() {
                    @Override
                    public void onFailure(Call call, Exception e) {
                        if (batchDialog == myProgressDialog) resultCount++;
                        LogUtil.e("======onFailure======" + e.getMessage());
                        // A failed request still counts toward the batch total, so with three ids
                        // and one network failure the screen still closes after the third result;
                        // this path shows no success toast.
                        if (batchDialog == myProgressDialog && resultCount == ids.length) {
                            myProgressDialog.dismiss();
                            finish();
                        }
                    }

                    @Override
                    public void onResponse(String response) {
                        if (batchDialog == myProgressDialog) resultCount++;
                        try {
                            Map<String, Object> resultMap = JSON.parseObject(response, Map.class);
                            int code = (int) resultMap.get("code");
                            // Code 0 means this id was linked, and one broadcast with event
                            // deviceToRooms is sent per linked id, so a batch of three successes
                            // sends three.
                            if (code == 0) {
                                Intent intent1 = new Intent();
                                intent1.setAction("com.update");
                                intent1.putExtra("event", "deviceToRooms");
                                sendBroadcast(intent1);
                            } else {
                                linkFailed[0] = true;
                                Toast.makeText(ChooseRoomActivity.this, (String) resultMap.get("msg"), Toast.LENGTH_SHORT).show();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            linkFailed[0] = true;
                            Toast.makeText(ChooseRoomActivity.this, "解析失败", Toast.LENGTH_SHORT).show();
                        }
                        if (batchDialog == myProgressDialog && resultCount == ids.length) {
                            // This toast shows once all requests have returned, and only if no
                            // response reported an error.
                            if (!linkFailed[0]) {
                                Toast.makeText(ChooseRoomActivity.this, "关联成功", Toast.LENGTH_SHORT).show();
                            }
                            // Closing here returns the user to the previous screen, whether or not
                            // some ids failed.
                            myProgressDialog.dismiss();
                            finish();
                        }
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
    //获取房间列表信息
    public void getRoomList() {
        // Loads the rooms for the current user id without a progress dialog; failures are only
        // logged.
        try {
            HashMap<String, String> params = new HashMap<>();
            params.put("uid", userId);
            HashMap<String, String> headerMap = new HashMap<>();
            headerMap.put("token", token);
            OkhttpUtil.okHttpPost(HttpUrl.GETROOMLISTNODEVICE, params, headerMap, new CallBackUtil.CallBackString() {
                @Override
                public void onFailure(Call call, Exception e) {
                    LogUtil.e("======onFailure======" + e.getMessage());
                }

                @Override
                public void onResponse(String response) {
                    Map<String, Object> resultMap = JSON.parseObject(response, Map.class);
                    try {
                        int code = (int) resultMap.get("code");
                        if (code == 0) {
                            // The server's data array becomes mapList and a new adapter is built
                            // over it, so item positions in the click handler match the grid.
                            mapList = (List<Map<String, Object>>) resultMap.get("data");
                            roomChooseAdapter = new RoomChooseAdapter(mapList, ChooseRoomActivity.this);//使用自定义适配器
                            grid_room_choose.setAdapter(roomChooseAdapter);
                        } else {
                            String message = (String) resultMap.get("msg");
                            Toast.makeText(ChooseRoomActivity.this, message, Toast.LENGTH_SHORT).show();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onRefresh(@NonNull RefreshLayout refreshlayout) {
        // Clears the list held by the field and notifies the existing adapter, if there is one,
        // before a fresh list is requested.
        mapList.clear();
        if (roomChooseAdapter != null) {
            roomChooseAdapter.notifyDataSetChanged();
        }
        getRoomList();
        // The refresh indicator stops at once rather than when the new list arrives, so the grid
        // may stay empty for a moment after it stops.
        refreshlayout.finishRefresh(true);
    }
}
