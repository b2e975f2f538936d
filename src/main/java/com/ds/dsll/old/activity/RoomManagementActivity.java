/*
 * Lists the user's groups in a vertical RecyclerView and opens the add and detail screens.
 * onCreate sets the layout and makes the status bar transparent. Then initView binds views and
 * reads credentials, and after it initData builds the adapter over roomList. Loading happens in
 * onResume through getRoomList, so the list is fetched on first show and again on return from
 * RoomAddActivity or RoomParticularsActivity. A successful response replaces roomList and hands
 * that same list to the adapter, so item positions match the list that itemClick reads.
 */
package com.ds.dsll.old.activity;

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
import com.ds.dsll.module.data.UserData;
import com.ds.dsll.old.adapter.RoomManagementAdapter;
import com.ds.dsll.old.bean.MapBean;
import com.ds.dsll.old.okhttputil.CallBackUtil;
import com.ds.dsll.old.okhttputil.OkhttpUtil;
import com.ds.dsll.old.utis.HttpUrl;
import com.ds.dsll.old.utis.LogUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;

public class RoomManagementActivity extends AppCompatActivity implements View.OnClickListener {

    private TextView tv_scene_back;
    private RecyclerView rv_room_data;
    /**
     * The adapter and itemClick share this list; getRoomList swaps in a new list object and passes
     * it to the adapter so both keep pointing at the same data.
     */
    private List<Map<String, Object>> roomList = new ArrayList<>();
    private String userId = "";
    private String token = "";

    private RoomManagementAdapter roomManagementAdapter;
    private ImageView img_cysb_add;

    /**
     * From Lollipop up, the window draws a transparent status bar background and lays content
     * under it. On KitKat only the translucent-status flag is added. Older versions are left
     * unchanged.
     */
    private void fullScreen(Activity activity) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                Window window = activity.getWindow();
                window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                // setSystemUiVisibility replaces the flags rather than adding to them. After the
                // next call the view keeps the light status bar and layout fullscreen flags,
                // without layout stable.
                window.setStatusBarColor(Color.TRANSPARENT);
                // 状态栏字体为深色
                activity.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
            } else {
                Window window = activity.getWindow();
                WindowManager.LayoutParams attributes = window.getAttributes();
                final int flagTranslucentStatus = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
                attributes.flags |= flagTranslucentStatus;
                window.setAttributes(attributes);
            }
        }
    }

    /**
     * Looks up the platform dimension status_bar_height; getIdentifier returns 0 when it is
     * absent, and then the method returns 0.
     */
    public int getStatusBarHeight() {
        int result = 0;
        int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_room_management);
        //设置侵入式状态栏
        int statusBarHeight = getStatusBarHeight();
        //通过设置全屏，设置状态栏透明
        fullScreen(this);

        // initView must run first, because initData needs rv_room_data bound before setting its
        // layout manager and adapter.
        initView();
        initData();
    }

    private void initData() {

        // The adapter starts over the empty list; rows appear only after the request from onResume
        // succeeds.
        roomManagementAdapter = new RoomManagementAdapter(this, roomList);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        //设置为垂直布局，这也是默认的
        linearLayoutManager.setOrientation(RecyclerView.VERTICAL);
        //设置Adapter
        rv_room_data.setLayoutManager(linearLayoutManager);
        rv_room_data.setAdapter(roomManagementAdapter);
        //进入房间详情
        roomManagementAdapter.setOnItemClickListener(new RoomManagementAdapter.onItemClickListener() {
            @Override
            public void itemClick(int position) {
                Map<String,Object> roomMap = roomList.get(position);
                // The raw map is wrapped in MapBean so it can go through the Bundle as a
                // Serializable under roomMap, the key that RoomParticularsActivity reads.
                MapBean mapBean = new MapBean();
                mapBean.setMap(roomMap);

                Intent intent = new Intent(RoomManagementActivity.this, RoomParticularsActivity.class);
                Bundle bundle = new Bundle();
                bundle.putSerializable("roomMap",mapBean);
                intent.putExtras(bundle);
                startActivity(intent);
            }
        });

    }

    private void initView() {
        tv_scene_back = findViewById(R.id.tv_scene_back);
        rv_room_data = findViewById(R.id.rv_room_data);
        img_cysb_add = findViewById(R.id.img_cysb_add);
        tv_scene_back.setOnClickListener(this);
        img_cysb_add.setOnClickListener(this);

        // Credentials are read once here; getRoomList runs later, from onResume, and depends on
        // them.
        token = UserData.INSTANCE.getToken();
        userId = UserData.INSTANCE.getUserId();
    }

    public void getRoomList() {
        try {
            Map<String, String> map = new HashMap<>();
            map.put("uid", userId);
            Map<String, String> headMap = new HashMap<>();
            headMap.put("token", token);
            OkhttpUtil.okHttpPost(HttpUrl.GETROOMLISTNODEVICE, map, headMap, new CallBackUtil.CallBackString() {
                @Override
                public void onFailure(Call call, Exception e) {
                    // A failure only logs, and whatever list is already on screen stays.
                    LogUtil.e("======onFailure======" + e.getMessage());
                }

                @Override
                public void onResponse(String response) {
                    try {
                        Map<String, Object> responseMap = JSON.parseObject(response, Map.class);
                        // The cast unboxes, so code must be an Integer; otherwise the catch shows
                        // a parse failure toast.
                        int code = (int) responseMap.get("code");
                        if (code == 0) {
                            roomList.clear();
                            roomList = (List<Map<String, Object>>) responseMap.get("data");
                            roomManagementAdapter.setData(roomList);
                        } else {
                            Toast.makeText(RoomManagementActivity.this, (String) responseMap.get("msg"), Toast.LENGTH_SHORT).show();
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

    @Override
    public void onResume() {
        super.onResume();
        // Fetching here rather than in onCreate refreshes the list after a child screen adds,
        // renames or deletes a group.
        getRoomList();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_scene_back:
                finish();
                break;
            case R.id.img_cysb_add:
                startActivity(new Intent(this, RoomAddActivity.class));
                break;
        }
    }
}
