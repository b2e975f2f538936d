/*
 * Shows one entry passed from the list screen and lets the user rename it or delete it through
 * server calls. initView binds views and loads the token. initIntent then unpacks the MapBean
 * stored under "roomMap" into the map field and shows its name. The rename row opens a text dialog
 * whose non-empty result goes to editRoom with the entry's id. The delete button calls removeRoom
 * right away, with no confirmation. editRoom posts JSON and, on success, updates the title in
 * place and broadcasts "com.update". removeRoom posts a form and, on success, finishes so the list
 * screen refetches in onResume.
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
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.ds.dsll.R;
import com.ds.dsll.bean.MapBean;
import com.ds.dsll.okhttputil.CallBackUtil;
import com.ds.dsll.okhttputil.OkhttpUtil;
import com.ds.dsll.utis.HttpUrl;
import com.ds.dsll.utis.LogUtil;
import com.ds.dsll.utis.MyProgressDialog;
import com.ds.dsll.utis.SharePerenceUtils;
import com.ds.dsll.utis.basedialog.CustomShowDialog;

import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;

public class RoomParticularsActivity extends AppCompatActivity implements View.OnClickListener {

    public TextView tv_scene_back, room_name;
    public Button btn_room_delete;
    public RelativeLayout rl_room_update;
    public SharePerenceUtils sharePerenceUtils;
    public String token = "";
    /**
     * Entry data received from the list screen. onClick calls toString on its "id" value, so an
     * entry without an id throws when renaming or deleting.
     */
    public Map<String, Object> map;
    public MyProgressDialog myProgressDialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_room_particulars);

        //状态栏占位高度
        getStatusBarHeight();
        //状态栏透明
        fullScreen(this);
        initView();
        // Must run after initView, because it writes into room_name.
        initIntent();
    }

    private void initIntent() {
        Intent intent = getIntent();
        Bundle extras = intent.getExtras();
        // The key and the MapBean type must match what RoomManagementActivity puts into the
        // Bundle. Starting this screen with no extras makes extras null here.
        MapBean mapBean = (MapBean) extras.get("roomMap");
        map = mapBean.getMap();

        // The cast requires "name" to be a String, or null.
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

        sharePerenceUtils = new SharePerenceUtils(this);
        // The same token is sent as a header by both removeRoom and editRoom.
        token = (String) sharePerenceUtils.getUserPreferences().get("token");
    }

    /**
     * 删除房间
     */
    public void removeRoom(String id){
        myProgressDialog=new MyProgressDialog(this, R.style.dialog_progress);
        // Unlike the add screen, this dialog can be cancelled. Cancelling hides the dialog, but
        // the request still runs and its callback still acts on the result.
        myProgressDialog.setCancelable(true);
        myProgressDialog.show();
        try {
            Map<String,Object> map = new HashMap<>();
            // The body carries only the id, sent as a form field.
            map.put("id", id);
            System.out.println("=========map==" + map);
            Map<String,String> headMap = new HashMap<>();
            headMap.put("token",token);
            OkhttpUtil.okHttpPost(HttpUrl.DELETEROOM, map, headMap, new CallBackUtil.CallBackString() {
                @Override
                public void onFailure(Call call, Exception e) {
                    myProgressDialog.dismiss();
                    LogUtil.e("======onFailure======" + e.getMessage());
                    Toast.makeText(RoomParticularsActivity.this, "网络连接失败", Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onResponse(String response) {
                    myProgressDialog.dismiss();
                    System.out.println("======response===" + response);
                    Map<String, Object> hashMap = JSON.parseObject(response, Map.class);
                    try {
                        // code 0 means success. Any other code shows the server's msg and keeps
                        // the screen open.
                        if ((Integer) hashMap.get("code") == 0) {
                            Toast.makeText(RoomParticularsActivity.this, "删除成功", Toast.LENGTH_SHORT).show();
                            // Finishing returns to RoomManagementActivity, whose onResume
                            // refetches the list without the deleted entry.
                            finish();
                        } else {
                            Toast.makeText(RoomParticularsActivity.this, (String) hashMap.get("msg"), Toast.LENGTH_SHORT).show();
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
     * 编辑房间
     */
    private void editRoom(String id,String name){
        try {
            // The body is built as a JSON string and sent with okHttpPostJson, not as a form map
            // like removeRoom.
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("id",id);
            jsonObject.put("name",name);

            Map<String, String> headMap = new HashMap<>();
            headMap.put("token",token);
            OkhttpUtil.okHttpPostJson(HttpUrl.EDITROOM, jsonObject.toString(), headMap, new CallBackUtil.CallBackString() {
                @Override
                public void onFailure(Call call, Exception e) {
                    // No progress dialog is used for this call, and a failure only logs.
                    LogUtil.e("======onFailure======" + e.getMessage());
                }

                @Override
                public void onResponse(String response) {
                    Map<String, Object> hashMap = JSON.parseObject(response, Map.class);
                    try {
                        if ((Integer) hashMap.get("code") == 0) {
                            Toast.makeText(RoomParticularsActivity.this, "修改成功", Toast.LENGTH_SHORT).show();
                            // Only the title view is updated from the submitted name. The map
                            // field still holds the old "name" value.
                            room_name.setText(name);
                            Intent intent = new Intent();
                            intent.setAction("com.update");
                            // The "event" extra set to "deviceToRooms" sets this broadcast apart
                            // from the one the add screen sends, which has no extras.
                            intent.putExtra("event","deviceToRooms");
                            sendBroadcast(intent);
                        } else {
                            Toast.makeText(RoomParticularsActivity.this, (String) hashMap.get("msg"), Toast.LENGTH_SHORT).show();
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

    //获取状态栏高度
    public int getStatusBarHeight() {
        int result = 0;
        // The status bar height is looked up by its platform resource name. A result of 0 means
        // the resource was not found.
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

        // Same two-level check as in the list screen. API 21 and above set a transparent status
        // bar color with dark status text, while API 19 and 20 only add the translucent flag.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {

                Window window = activity.getWindow();
                //布局延伸到状态栏下
                window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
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
                attributes.flags |= flagTranslucentStatus;
                window.setAttributes(attributes);
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_scene_back:
                finish();
                break;
            case R.id.rl_room_update:
                // The callback receives the entered text. isEmpty does not trim, so unlike the add
                // screen a whitespace-only name passes this check.
                CustomShowDialog.CustomDialog(RoomParticularsActivity.this, "修改房间名称", "", 7, new CustomShowDialog.OnSelected() {
                    @SuppressLint("ShowToast")
                    @Override
                    public void onClick(String Selected) {
                        if (!Selected.isEmpty()) {
                            // toString accepts the id whether fastjson parsed it as a number or as
                            // a string.
                            editRoom(map.get("id").toString(),Selected);
                        } else {
                            Toast.makeText(RoomParticularsActivity.this, "房间名称不能为空", Toast.LENGTH_SHORT).show();
                        }
                    }
                });
                break;
            case R.id.btn_room_delete:
                // Deletion is sent immediately on tap, with no confirmation dialog.
                removeRoom(map.get("id").toString());
                break;
        }
    }
}
