/*
 * Shows one group's name and lets the user rename or delete it. onCreate lays out the screen and
 * applies the transparent status bar. Then initView binds the views and reads the token, and
 * initIntent unpacks the roomMap extra into the map field. That field's name fills the label, and
 * its id feeds both requests. Renaming goes through a text dialog into editRoom, which posts JSON.
 * Deleting goes through removeRoom, which posts the id as a form field. Both treat a zero code as
 * success and otherwise show the server's msg.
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
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.ds.dsll.R;
import com.ds.dsll.module.data.UserData;
import com.ds.dsll.old.bean.MapBean;
import com.ds.dsll.old.okhttputil.CallBackUtil;
import com.ds.dsll.old.okhttputil.OkhttpUtil;
import com.ds.dsll.old.utis.HttpUrl;
import com.ds.dsll.old.utis.LogUtil;
import com.ds.dsll.old.view.dialog.CustomShowDialog;
import com.ds.dsll.old.view.dialog.MyProgressDialog;

import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;

public class RoomParticularsActivity extends AppCompatActivity implements View.OnClickListener {

    private TextView tv_scene_back;
    private TextView room_name;                //房间名字
    private String token = "";
    private RelativeLayout rl_room_update;
    /**
     * Holds the group passed in by the launching screen. initIntent sets it, and onClick reads its
     * id entry, so that entry must be present before any click.
     */
    private Map<String, Object> map;
    private Button btn_room_delete;
    private MyProgressDialog myProgressDialog;


    /**
     * 修改房间
     *
     * @param roomId   房间id
     * @param roomName 修改后的房间名字
     */
    private void editRoom(final String roomId, final String roomName) {
        try {
            // The body is JSON with id and name, unlike the form fields in removeRoom; the token
            // again goes in a header.
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("id", roomId);
            jsonObject.put("name", roomName);

            Map<String, String> headMap = new HashMap<>();
            headMap.put("token", token);
            OkhttpUtil.okHttpPostJson(HttpUrl.EDITROOM, jsonObject.toString(), headMap, new CallBackUtil.CallBackString() {
                @Override
                public void onFailure(Call call, Exception e) {
                    // A rename failure only logs, and the label keeps the old name.
                    LogUtil.e("======onFailure======" + e.getMessage());
                }

                @Override
                public void onResponse(String response) {
                    Map<String, Object> responseMap = JSON.parseObject(response, Map.class);
                    try {
                        int code = (int) responseMap.get("code");
                        if (code == 0) {
                            Toast.makeText(RoomParticularsActivity.this, "修改成功", Toast.LENGTH_SHORT).show();
                            // The label takes the requested name, not a value from the response;
                            // the response is read only for code and msg.
                            room_name.setText(roomName);
                            Intent intent = new Intent();
                            intent.setAction("com.update");
                            // Along with the action, this broadcast carries event=deviceToRooms.
                            intent.putExtra("event", "deviceToRooms");
                            sendBroadcast(intent);
                        } else {
                            Toast.makeText(RoomParticularsActivity.this, (String) responseMap.get("msg"), Toast.LENGTH_SHORT).show();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        Toast.makeText(RoomParticularsActivity.this, "网络连接失败", Toast.LENGTH_SHORT).show();
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same status bar setup as RoomManagementActivity: from Lollipop up the window draws a
     * transparent status bar, on KitKat only the translucent-status flag is set, and older
     * versions are left unchanged.
     */
    private void fullScreen(Activity activity) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                Window window = activity.getWindow();
                window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                // The next setSystemUiVisibility call replaces these flags, leaving light status
                // bar plus layout fullscreen.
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
     * Returns 0 when the platform has no status_bar_height dimension, because getIdentifier then
     * yields 0.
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
        setContentView(R.layout.activity_room_particulars);
        //设置侵入式状态栏
        int statusBarHeight = getStatusBarHeight();
        //通过设置全屏，设置状态栏透明
        fullScreen(this);

        // initView comes first because initIntent writes into room_name.
        initView();
        initIntent();
    }

    private void initIntent() {
        // Expects the extras to hold a MapBean under roomMap, which is how RoomManagementActivity
        // opens this screen.
        Bundle bundle = getIntent().getExtras();
        MapBean mapBean = (MapBean) bundle.get("roomMap");
        map = mapBean.getMap();

        // The name entry is cast to String, so it must be a string or null.
        room_name.setText((String) map.get("name"));
    }

    private void initView() {
        room_name = findViewById(R.id.room_name);
        btn_room_delete = findViewById(R.id.btn_room_delete);
        tv_scene_back = findViewById(R.id.tv_scene_back);
        rl_room_update = findViewById(R.id.rl_room_update);
        tv_scene_back.setOnClickListener(this);
        rl_room_update.setOnClickListener(this);
        btn_room_delete.setOnClickListener(this);

        token = UserData.INSTANCE.getToken();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_scene_back:
                finish();
                break;
            case R.id.rl_room_update:
                //修改房间名称
                CustomShowDialog.CustomDialog(RoomParticularsActivity.this, "修改房间名称", "", 7, new CustomShowDialog.OnSelected() {
                    @Override
                    public void onClick(String text) {
                        // An empty result is refused with a toast instead of being sent.
                        if (!text.isEmpty()) {
                            // The id entry may not be a String, so toString turns a number such as
                            // 5 into "5" for the request.
                            editRoom(map.get("id").toString(), text);
                        } else {
                            Toast.makeText(RoomParticularsActivity.this, "房间名称不能为空", Toast.LENGTH_SHORT).show();
                        }
                    }
                });
                break;
            case R.id.btn_room_delete:
                //删除房间
                removeRoom(map.get("id").toString());
                break;
        }
    }

    public void removeRoom(String roomId) {
        myProgressDialog = new MyProgressDialog(RoomParticularsActivity.this, R.style.dialog_progress);
        myProgressDialog.setCancelable(true);
        myProgressDialog.show();
        try {
            // This local map shadows the field of the same name; the group data in the field is
            // untouched.
            Map<String, String> map = new HashMap<>();
            map.put("id", roomId);
            Map<String, String> headMap = new HashMap<>();
            headMap.put("token", token);
            OkhttpUtil.okHttpPost(HttpUrl.DELETEROOM, map, headMap, new CallBackUtil.CallBackString() {
                @Override
                public void onFailure(Call call, Exception e) {
                    myProgressDialog.dismiss();
                    LogUtil.e("======onFailure======" + e.getMessage());
                    // Unlike in editRoom, a transport failure here also shows a toast.
                    Toast.makeText(RoomParticularsActivity.this, "网络连接失败", Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onResponse(String response) {
                    myProgressDialog.dismiss();
                    Map<String, Object> responseMap = JSON.parseObject(response, Map.class);
                    try {
                        int code = (int) responseMap.get("code");
                        if (code == 0) {
                            Toast.makeText(RoomParticularsActivity.this, "删除成功", Toast.LENGTH_SHORT).show();
                            // Finishing returns to the screen below; when that screen is
                            // RoomManagementActivity, its onResume reloads the list without the
                            // deleted group.
                            RoomParticularsActivity.this.finish();
                        } else {
                            Toast.makeText(RoomParticularsActivity.this, (String) responseMap.get("msg"), Toast.LENGTH_SHORT).show();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        Toast.makeText(RoomParticularsActivity.this, "网络连接失败", Toast.LENGTH_SHORT).show();
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
