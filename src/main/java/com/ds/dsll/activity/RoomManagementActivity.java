/*
 * Shows the current user's entries fetched from the server, and lets the user open one or add a
 * new one. onCreate makes the status bar transparent, then initView binds views and loads token
 * and userId from preferences, then initData attaches the adapter to roomList. Tapping an item
 * wraps its map in a MapBean and opens RoomParticularsActivity. onResume calls getRoomList each
 * time the screen becomes visible, so the list is refetched after returning from the add or
 * details screens. A successful response replaces roomList and passes it to the adapter with
 * setData.
 */
package com.ds.dsll.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.ds.dsll.R;
import com.ds.dsll.adapter.RoomManagementAdapter;
import com.ds.dsll.bean.MapBean;
import com.ds.dsll.okhttputil.CallBackUtil;
import com.ds.dsll.okhttputil.OkhttpUtil;
import com.ds.dsll.utis.HttpUrl;
import com.ds.dsll.utis.LogUtil;
import com.ds.dsll.utis.SharePerenceUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;

public class RoomManagementActivity extends AppCompatActivity implements View.OnClickListener {

    public TextView tv_scene_back;
    public RecyclerView rv_room_data;
    public ImageView img_cysb_add;
    public SharePerenceUtils sharePerenceUtils;
    /**
     * The item click handler indexes this field, so it has to stay the list the adapter shows.
     * getRoomList reassigns it and then hands the new list to the adapter.
     */
    public List<Map<String, Object>> roomList = new ArrayList<>();
    public RoomManagementAdapter roomManagementAdapter;
    public String userId = "",token = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_room_management);

        //状态栏占位高度
        getStatusBarHeight();
        //状态栏透明
        fullScreen(this);
        // initView binds rv_room_data and loads the credentials, so it must run before initData
        // uses the view and before onResume triggers getRoomList.
        initView();
        initData();
    }

    private void initData() {
        //展示数据
        roomManagementAdapter = new RoomManagementAdapter(this,roomList);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        rv_room_data.setLayoutManager(linearLayoutManager);
        rv_room_data.setAdapter(roomManagementAdapter);

        roomManagementAdapter.setOnItemClickListener(new RoomManagementAdapter.onItemClickListener() {
            @Override
            public void itemClick(int position) {
                // The adapter position indexes roomList directly. MapBean wraps the map because
                // Bundle.putSerializable needs a Serializable value.
                Map<String, Object> map = roomList.get(position);
                MapBean mapBean = new MapBean();
                mapBean.setMap(map);
                Intent toRoomsDetails = new Intent(RoomManagementActivity.this, RoomParticularsActivity.class);
                Bundle bundle = new Bundle();
                // The key "roomMap" must match the one RoomParticularsActivity.initIntent reads.
                bundle.putSerializable("roomMap", mapBean);
                toRoomsDetails.putExtras(bundle);
                startActivity(toRoomsDetails);
            }
        });
    }

    private void initView() {
        tv_scene_back = findViewById(R.id.tv_scene_back);
        rv_room_data = findViewById(R.id.rv_room_data);
        img_cysb_add = findViewById(R.id.img_cysb_add);

        tv_scene_back.setOnClickListener(this);
        img_cysb_add.setOnClickListener(this);

        sharePerenceUtils = new SharePerenceUtils(this);
        token = (String) sharePerenceUtils.getUserPreferences().get("token");
        userId = (String) sharePerenceUtils.getUserPreferences().get("userId");
    }

    /**
     * 获取列表数据
     */
    public void getRoomList(){
        try {
            Map<String, String> map = new HashMap<>();
            // Only uid goes in the form body; the token travels as a header.
            map.put("uid", userId);
            Map<String, String> headMap = new HashMap<>();
            headMap.put("token", token);
            OkhttpUtil.okHttpPost(HttpUrl.GETROOMLISTNODEVICE, map,headMap, new CallBackUtil.CallBackString() {
                @Override
                public void onFailure(Call call, Exception e) {
                    LogUtil.e("======onFailure======" + e.getMessage());
                }

                @Override
                public void onResponse(String response) {
                    try {
                        Map<String, Object> hashMap = JSON.parseObject(response, Map.class);
                        // code 0 means success. A non-JSON body, or a missing or non-Integer code,
                        // throws into the catch, which shows the parse-failure toast.
                        if ((Integer) hashMap.get("code") == 0) {
                            // Clears the old list and then points the field at the response's data
                            // array, which fastjson parses as a List of Map objects.
                            roomList.clear();
                            roomList = (List<Map<String, Object>>) hashMap.get("data");
                            roomManagementAdapter.setData(roomList);
                        } else {
                            Toast.makeText(RoomManagementActivity.this, (String) hashMap.get("msg"), Toast.LENGTH_SHORT).show();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        Toast.makeText(RoomManagementActivity.this, "解析失败", Toast.LENGTH_SHORT).show();
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //获取状态栏高度
    public int getStatusBarHeight() {
        int result = 0;
        // The platform dimen is looked up by name. getIdentifier returns 0 when it is not found,
        // so the method then returns 0.
        int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }

    /**
     * 状态栏透明（android 4.4以上）
     */
    @SuppressLint("NewApi")
    private void fullScreen(Activity activity) {

        // Translucency needs API 19 or higher. API 21 and above take the first branch because
        // setStatusBarColor exists only from then on.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {

                Window window = activity.getWindow();
                //布局延伸到状态栏下
                window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
                // FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS must be set for setStatusBarColor to apply.
                // The later setSystemUiVisibility call replaces the flags rather than adding to
                // them, so the final flags are LAYOUT_FULLSCREEN and LIGHT_STATUS_BAR, without
                // LAYOUT_STABLE.
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                // needs to be called AFTER you set the flags
                window.setStatusBarColor(Color.TRANSPARENT);
                //状态栏文字深色
                activity.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);

            } else {
                //透明状态栏
                Window window = activity.getWindow();
                WindowManager.LayoutParams attributes = window.getAttributes();
                int flagTranslucentStatus = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
                // On API 19 and 20 the translucent-status bit is ORed into the current window
                // attributes, keeping the other flags, and then written back.
                attributes.flags |= flagTranslucentStatus;
                window.setAttributes(attributes);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on the first start and on every return, which is how entries added or deleted on
        // other screens show up here.
        getRoomList();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_scene_back:
                finish();
                break;
            case R.id.img_cysb_add:
                // No result is requested; the list refresh depends entirely on onResume.
                Intent intent = new Intent(this, RoomAddActivity.class);
                startActivity(intent);
                break;
        }
    }
}
