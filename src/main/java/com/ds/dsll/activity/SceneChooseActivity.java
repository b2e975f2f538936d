/*
 * Shows the current user's rooms in a grid fetched from the server, and has a manage mode in which
 * tapping a room deletes it. When opened with type "gateChoose", tapping a room returns its id and
 * name to the caller. initData reads the token and userId from preferences, registers a receiver
 * for "com.update" and calls getRoomList, whose response replaces both lists and rebuilds both
 * adapters. A successful removeRoom calls getRoomList again. Leaving sets a flag on the
 * application and then broadcasts "com.update"; receivers check that flag before reloading.
 */
package com.ds.dsll.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.alibaba.fastjson.JSON;
import com.ds.dsll.app.MyApplication;
import com.ds.dsll.R;
import com.ds.dsll.adapter.SceneChooseAdapter;
import com.ds.dsll.adapter.SceneEditAdapter;
import com.ds.dsll.old.okhttputil.CallBackUtil;
import com.ds.dsll.old.okhttputil.OkhttpUtil;
import com.ds.dsll.old.utis.HttpUrl;
import com.ds.dsll.old.utis.LogUtil;
import com.ds.dsll.old.view.dialog.MyProgressDialog;
import com.ds.dsll.old.utis.SharePerenceUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;

public class SceneChooseActivity extends AppCompatActivity implements View.OnClickListener {

    public GridView grid_scene, grid_scene_edit;
    public SceneChooseAdapter sceneChooseAdapter;
    public SceneEditAdapter sceneEditAdapter;
    public TextView tv_scene_back,tv_scene_manage;
    /**
     * "01" means the browse grid is shown and "02" means the delete grid is shown; onClick
     * switches between them, and each switch also swaps the two grids' visibility and the two
     * labels.
     */
    public String manageType = "01";
    /**
     * After a successful load, sceneList and editList are both assigned the same parsed "data"
     * list, so a change to one appears in the other.
     */
    public List<Map<String, Object>> sceneList = new ArrayList<>();//房间列表数据
    public List<Map<String, Object>> editList = new ArrayList<>();//房间列表数据
    public MyProgressDialog myProgressDialog;
    public SharePerenceUtils sharePerenceUtils;
    public String token = "";
    public Intent intent;
    public String type = "";
    public String title_name = "";   //页面标题
    public String userId = "";
    public MyReceiver myReceiver;
    public MyApplication myApplication;
    /**
     * Used as the result code in setResult, not as a request code, so the caller has to compare
     * resultCode against 11002.
     */
    public final int REQUEST_ROOM = 11002;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_scene_choose);
        initData();
    }

    private void initData() {
        tv_scene_back = findViewById(R.id.tv_scene_back);
        tv_scene_manage = findViewById(R.id.tv_scene_manage);
        grid_scene = findViewById(R.id.grid_scene);
        // Starts in browse mode, which matches the initial manageType "01".
        grid_scene.setVisibility(View.VISIBLE);
        grid_scene_edit = findViewById(R.id.grid_scene_edit);
        grid_scene_edit.setVisibility(View.GONE);
        sharePerenceUtils = new SharePerenceUtils(this);
        token = sharePerenceUtils.getUserPreferences().get("token");
        userId = sharePerenceUtils.getUserPreferences().get("userId");
        intent = getIntent();
        type = intent.getStringExtra("type");
        title_name = intent.getStringExtra("title_name");
        // Any title other than the two known ones falls back to "选择房间".
        if (title_name.equals("房间管理")){
            tv_scene_back.setText("房间管理");
        }else if (title_name.equals("选择房间")){
            tv_scene_back.setText("选择房间");
        }else {
            tv_scene_back.setText("选择房间");
        }
        myApplication = (MyApplication) getApplication();
        myReceiver = new MyReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.update");
        // Registered before the first load so that updates from other screens can trigger reloads;
        // onDestroy unregisters it.
        registerReceiver(myReceiver, intentFilter);
        getRoomList();
        tv_scene_back.setOnClickListener(this);
        tv_scene_manage.setOnClickListener(this);
        grid_scene_edit.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position indexes editList because editList backs the adapter of
                // grid_scene_edit.
                removeRoom(editList.get(position).get("id").toString());
            }
        });
        grid_scene.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
                // Outside "gateChoose" mode, taps on the browse grid do nothing.
                if ("gateChoose".equals(type)){
                    intent = new Intent();
                    intent.putExtra("roomId",sceneList.get(position).get("id").toString());
                    intent.putExtra("roomName",sceneList.get(position).get("name").toString());
                    setResult(REQUEST_ROOM,intent);
                    finish();
                }
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        unregisterReceiver(myReceiver);
    }

    /**
     * 获取房间数据
     */
    public void getRoomList() {
        try {
            Map<String, Object> dataRequest = new HashMap<>();
            dataRequest.put("uid", userId);
            System.out.println("=========map==" + dataRequest);
            Map<String, String> headMap = new HashMap<String, String>();//头文件
            headMap.put("token", token);
            // Posts the uid in the body and the token in a "token" header; results arrive only
            // through the callback.
            OkhttpUtil.okHttpPost(HttpUrl.GETROOMLISTNODEVICE, dataRequest, headMap, new CallBackUtil.CallBackString() {
                @Override
                public void onFailure(Call call, Exception e) {
                    LogUtil.e("======onFailure======"+e.getMessage());
                }

                @Override
                public void onResponse(String response) {
                    System.out.println("======response===" + response);
                    Map<String, Object> map = JSON.parseObject(response, Map.class);
                    try {
                        // A code of 0 means success. A missing or non-integer code throws inside
                        // the try, which shows the "解析失败" toast.
                        if ((int) map.get("code") == 0) {
                            // If there is no "data" key, the previous lists are kept and the
                            // adapters are rebuilt from them.
                            if (map.containsKey("data")) {
                                sceneList = (List<Map<String, Object>>) map.get("data");
                                editList = (List<Map<String, Object>>) map.get("data");
                            }
                            // The first room is tagged "01" and every later one "02"; for example,
                            // three rooms become 01, 02, 02. Because both fields point to the same
                            // list, editList receives the tags too.
                            for (int i = 0; i < sceneList.size(); i++) {
                                if (i == 0) {
                                    sceneList.get(i).put("type", "01");
                                } else {
                                    sceneList.get(i).put("type", "02");
                                }
                            }

                            // New adapters are created on every load instead of refreshing the
                            // existing ones, so the grids always reflect the current list objects.
                            sceneChooseAdapter = new SceneChooseAdapter(sceneList, SceneChooseActivity.this);
                            grid_scene.setAdapter(sceneChooseAdapter);

                            sceneEditAdapter = new SceneEditAdapter(editList,SceneChooseActivity.this);
                            grid_scene_edit.setAdapter(sceneEditAdapter);
                        } else {
                            Toast.makeText(SceneChooseActivity.this, (String) map.get("msg"), Toast.LENGTH_SHORT).show();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        Toast.makeText(SceneChooseActivity.this, "解析失败", Toast.LENGTH_SHORT).show();
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Sets the flag that MyReceiver checks before sending the broadcast, so receivers that see
        // it will reload their room lists.
        myApplication.setAddRoomSuccess("新增分组成功");

        Intent intent = new Intent();
        intent.setAction("com.update");

        sendBroadcast(intent);
        finish();

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.tv_scene_back:
                // In browse mode, back leaves the screen with the same flag and broadcast as
                // onBackPressed. In manage mode it only returns to browse mode and restores the
                // original title.
                if ("01".equals(manageType)){
                    myApplication.setAddRoomSuccess("新增分组成功");
                    Intent intent = new Intent();
                    intent.setAction("com.update");
                    sendBroadcast(intent);
                    finish();
                }else {
                    manageType = "01";
                    grid_scene.setVisibility(View.VISIBLE);
                    grid_scene_edit.setVisibility(View.GONE);
                    tv_scene_back.setText(title_name);
                    tv_scene_manage.setText("管理");
                }
                break;
            case R.id.tv_scene_manage:
                // The manage button toggles modes and shows "完成" while deleting is active.
                if ("01".equals(manageType)){
                    manageType = "02";
                    grid_scene.setVisibility(View.GONE);
                    grid_scene_edit.setVisibility(View.VISIBLE);
                    tv_scene_back.setText("房间管理");
                    tv_scene_manage.setText("完成");
                }else {
                    manageType = "01";
                    grid_scene.setVisibility(View.VISIBLE);
                    grid_scene_edit.setVisibility(View.GONE);
                    tv_scene_back.setText(title_name);
                    tv_scene_manage.setText("管理");
                }
                break;
        }
    }
    /**
     * 删除房间
     */
    public void removeRoom(String id) {
        // The dialog can be cancelled by the user and is dismissed in both the failure and the
        // response callbacks.
        myProgressDialog = new MyProgressDialog(this, R.style.dialog_progress);
        myProgressDialog.setCancelable(true);
        myProgressDialog.show();
        try {
            Map<String, Object> dataRequest = new HashMap<>();
            dataRequest.put("id", id);
            System.out.println("=========map==" + dataRequest);
            Map<String, String> headMap = new HashMap<String, String>();//头文件
            headMap.put("token", token);
            OkhttpUtil.okHttpPost(HttpUrl.DELETEROOM, dataRequest, headMap, new CallBackUtil.CallBackString() {
                @Override
                public void onFailure(Call call, Exception e) {
                    myProgressDialog.dismiss();
                    LogUtil.e("======onFailure======"+e.getMessage());
                }

                @Override
                public void onResponse(String response) {
                    myProgressDialog.dismiss();
                    System.out.println("======response===" + response);
                    Map<String, Object> map = JSON.parseObject(response, Map.class);
                    try {
                        if ((int) map.get("code") == 0) {
                            Toast.makeText(SceneChooseActivity.this,"删除成功",Toast.LENGTH_SHORT).show();
                            // Reloads from the server rather than removing the item locally, so
                            // both grids match the server's list.
                            getRoomList();
                        }else{
                            Toast.makeText(SceneChooseActivity.this,(String) map.get("msg"),Toast.LENGTH_SHORT).show();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        // Any exception while reading the response, including a missing code, is
                        // reported as a network failure.
                        Toast.makeText(SceneChooseActivity.this,"网络连接失败",Toast.LENGTH_SHORT).show();
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reloads the room list only when the application flag equals "新增分组成功". This class never
     * clears the flag, so every later "com.update" broadcast reloads again.
     */
    public class MyReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String string = myApplication.getAddRoomSuccess();
            if (string != null && !"".equals(string) && "新增分组成功".equals(string)) {
                getRoomList();
            }
        }

    }
}
