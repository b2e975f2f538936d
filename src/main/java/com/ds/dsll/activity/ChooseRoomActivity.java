/*
 * Shows the user's rooms in a grid loaded from the server, and a tap either links devices to that
 * room or opens the device-sort screen for it, depending on the signType extra. initData binds the
 * views, reads token and userId from preferences and the extras, then calls getRoomList, whose
 * response replaces mapList and installs a new adapter. In "chooseRoom" mode a tap sends the
 * single glid, and in "chooseRoomForEdit" mode it sends each comma-separated id in choose, both
 * through deviceToRooms. deviceToRooms posts one request per id and counts callbacks in
 * resultCount until all have arrived, then closes the dialog and the screen. Pull-to-refresh
 * empties the grid and fetches the list again.
 */
package com.ds.dsll.activity;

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
import com.ds.dsll.adapter.RoomChooseAdapter;
import com.ds.dsll.okhttputil.CallBackUtil;
import com.ds.dsll.okhttputil.OkhttpUtil;
import com.ds.dsll.utis.HttpUrl;
import com.ds.dsll.utis.LogUtil;
import com.ds.dsll.utis.MyProgressDialog;
import com.ds.dsll.utis.SharePerenceUtils;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;

public class ChooseRoomActivity extends AppCompatActivity implements OnRefreshListener {

    public ImageView img_xzfj_back;
    public TextView bar_title;
    public GridView grid_room_choose;
    public Intent intent;
    public SharePerenceUtils sharePerenceUtils;
    public String token = "";
    public String userId = "";
    /**
     * Holds the rows from the last successful room-list response, and item clicks index into it by
     * grid position.
     */
    public List<Map<String, Object>> mapList = new ArrayList<Map<String, Object>>();
    public RoomChooseAdapter roomChooseAdapter;
    /**
     * Read from the launching intent; each is null when its extra is absent.
     */
    public String signType = "", glid = "", choose = "";
    public SmartRefreshLayout refreshLayout;
    public MyProgressDialog myProgressDialog;
    /**
     * Number of callbacks received for the current deviceToRooms batch, compared with ids.length
     * to detect the end of the batch.
     */
    public int resultCount = 0;

    private void initData() {
        img_xzfj_back = findViewById(R.id.bar_back);
        bar_title = findViewById(R.id.bar_title);
        grid_room_choose = findViewById(R.id.grid_room_choose);
        refreshLayout = (SmartRefreshLayout) findViewById(R.id.refreshLayout);
        bar_title.setText("选择场景");

        refreshLayout.setEnableOverScrollDrag(true);//是否启用越界拖动（仿苹果效果）
        refreshLayout.setEnableNestedScroll(true);//是否启用嵌套滚动
        refreshLayout.setDisableContentWhenRefresh(true);//是否在刷新的时候禁止列表的操作
        refreshLayout.setOnRefreshListener(this);//刷新监听。

        sharePerenceUtils = new SharePerenceUtils(this);
        token = (String) sharePerenceUtils.getUserPreferences().get("token");
        userId = (String) sharePerenceUtils.getUserPreferences().get("userId");
        intent = getIntent();
        signType = intent.getStringExtra("signType");
        glid = intent.getStringExtra("glid");
        choose = intent.getStringExtra("choose");
        getRoomList();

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
                if ("chooseRoom".equals(signType)) {
                    // toString turns whatever type the JSON id was parsed as into the string sent
                    // as roomId.
                    String roomId = mapList.get(position).get("id").toString();
                    String[] ids = {glid};
                    deviceToRooms(ids, roomId);
                } else if ("chooseRoomForEdit".equals(signType)) {
                    String roomId = mapList.get(position).get("id").toString();
                    // For example, choose "a,b" gives two ids and so two requests to the same
                    // room.
                    String[] ids = choose.split(",");
                    deviceToRooms(ids, roomId);
                } else {
                    // Any other signType, including null, opens the device-sort screen for the
                    // tapped room instead of linking.
                    intent = new Intent(ChooseRoomActivity.this, ChooseDeviceSortActivity.class);
                    intent.putExtra("roomId", mapList.get(position).get("id").toString());
                    intent.putExtra("roomName", mapList.get(position).get("name").toString());
                    startActivity(intent);
                }
            }
        });
    }

    /**
     * Sends one POST per id, all with the same roomId and token header, and relies on the shared
     * counter to finish the screen once the last callback has arrived.
     */
    public void deviceToRooms(String ids[], String roomId) {
        myProgressDialog = new MyProgressDialog(this, R.style.dialog_progress);
        myProgressDialog.setCancelable(true);
        myProgressDialog.show();
        // Reset so callbacks are counted from zero for this batch; with an empty ids array no
        // request is sent and this method never dismisses the dialog.
        resultCount = 0;
        // Each batch has its own dialog, so a callback of an earlier batch is not counted.
        final MyProgressDialog batchDialog = myProgressDialog;
        // A one-element array so the anonymous callbacks can set the flag that the final response
        // checks.
        final boolean[] linkFailed = {false};
        for (int i = 0; i < ids.length; i++) {
            try {
                Map<String, String> map = new HashMap<>();
                map.put("id", ids[i]);
                map.put("roomId", roomId);
                Map<String, String> headerMap = new HashMap<>();
                headerMap.put("token", token);
                OkhttpUtil.okHttpPost(HttpUrl.DEVICETOROOM, map, headerMap, new CallBackUtil.CallBackString() {
                    @Override
                    public void onFailure(Call call, Exception e) {
                        if (batchDialog == myProgressDialog) resultCount++;
                        LogUtil.e("======onFailure======" + e.getMessage());
                        // With three ids, only the third counted callback meets resultCount == 3
                        // and closes the dialog and the screen.
                        if (batchDialog == myProgressDialog && resultCount == ids.length) {
                            myProgressDialog.dismiss();
                            finish();
                        }
                    }

                    @Override
                    public void onResponse(String response) {
                        if (batchDialog == myProgressDialog) resultCount++;
                        System.out.println("======response===" + response);
                        try {
                            Map<String, Object> responseMap = JSON.parseObject(response, Map.class);
                            if ((int) responseMap.get("code") == 0) {
                                Intent intent = new Intent();
                                // One "com.update" broadcast is sent for each id the server
                                // accepts, not one for the whole batch.
                                intent.setAction("com.update");
                                intent.putExtra("event", "deviceToRooms");
                                sendBroadcast(intent);
                            } else {
                                linkFailed[0] = true;
                                Toast.makeText(ChooseRoomActivity.this, (String) responseMap.get("msg"), Toast.LENGTH_SHORT).show();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            linkFailed[0] = true;
                            Toast.makeText(ChooseRoomActivity.this, "解析失败", Toast.LENGTH_SHORT).show();
                        }
                        // The "关联成功" toast appears only when the last callback to arrive is a
                        // response and no response reported an error. If the last one is a
                        // failure, the screen finishes without it.
                        if (batchDialog == myProgressDialog && resultCount == ids.length) {
                            if (!linkFailed[0]) {
                                Toast.makeText(ChooseRoomActivity.this, "关联成功", Toast.LENGTH_SHORT).show();
                            }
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

    /**
     * 获取房间列表
     */
    public void getRoomList() {
        try {
            Map<String, String> map = new HashMap<>();
            map.put("uid", userId);
            System.out.println("=========map==" + map);
            Map<String, String> headerMap = new HashMap<>();
            headerMap.put("token", token);
            OkhttpUtil.okHttpPost(HttpUrl.GETROOMLISTNODEVICE, map, headerMap, new CallBackUtil.CallBackString() {
                @Override
                public void onFailure(Call call, Exception e) {
                    LogUtil.e("======onFailure======" + e.getMessage());
                }

                @Override
                public void onResponse(String response) {
                    System.out.println("======response===" + response);
                    Map<String, Object> responseMap = JSON.parseObject(response, Map.class);
                    try {
                        if ((int) responseMap.get("code") == 0) {
                            // The server's list replaces the field rather than filling it, so the
                            // list cleared in onRefresh is dropped and later clicks use this one.
                            mapList = (List<Map<String, Object>>) responseMap.get("data");
                            System.out.println("=======mapList======" + mapList);
                            // A new adapter is built on every load because mapList now refers to a
                            // different list object.
                            roomChooseAdapter = new RoomChooseAdapter(mapList, ChooseRoomActivity.this);
                            grid_room_choose.setAdapter(roomChooseAdapter);
                        } else {
                            Toast.makeText(ChooseRoomActivity.this, (String) responseMap.get("msg"), Toast.LENGTH_SHORT).show();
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
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature has to run before setContentView, since Android rejects window
        // features once content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_choose_room);

        // Runs after setContentView so the findViewById calls in initData can find the layout's
        // views.
        initData();
    }

    @Override
    public void onRefresh(@NonNull RefreshLayout refreshLayout) {
        // Clearing and notifying empties the grid at once, while the reload below fills it when
        // its response arrives.
        mapList.clear();
        if (roomChooseAdapter != null) {
            roomChooseAdapter.notifyDataSetChanged();
        }
        getRoomList();
        // The indicator is closed as soon as the request is sent, not when the new list comes
        // back.
        refreshLayout.finishRefresh(true);
    }
}
