/*
 * Shows the devices of one room (scene) named by the "roomId" and "roomName" extras, fetched by a
 * POST that carries the stored user id and token. Room id "0" is a special list of devices with no
 * scene: a linear list whose rows open ChooseRoomActivity. Any other id gives a 3-column grid
 * whose rows open a detail screen chosen by the row's productNo. The list reloads on
 * pull-to-refresh and on any "com.update" broadcast. In edit mode the adapter reports checked rows
 * through onChecked into editList, and the move button sends their ids on as one comma list. The
 * add menu starts a guided add or a QR scan, and the scan first needs camera permission.
 */
package com.ds.dsll.activity;

import com.ds.dsll.old.activity.CameraDetailsActivity;
import android.Manifest;
import android.animation.ValueAnimator;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.ds.dsll.R;
import com.ds.dsll.activity.a8.A8DoorLockDetailActivity;
import com.ds.dsll.old.activity.d8.D8DeviceDetailActivity;
import com.ds.dsll.old.activity.h01.DoorLockAddDetailActivity;
import com.ds.dsll.old.activity.h05.DoorLockAddDetailActivity2;
import com.ds.dsll.activity.l8.L8DoorLockDetailActivity;
import com.ds.dsll.old.activity.s8.NASDeviceHomePageActivity;
import com.ds.dsll.adapter.RoomDeviceAdapter;
import com.ds.dsll.old.okhttputil.CallBackUtil;
import com.ds.dsll.old.okhttputil.OkhttpUtil;
import com.ds.dsll.old.utis.CacheActivityUtils;
import com.ds.dsll.old.utis.HttpUrl;
import com.ds.dsll.old.utis.LogUtil;
import com.ds.dsll.old.utis.SharePerenceUtils;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import com.ds.dsll.module.bind.CaptureActivity;
import com.ds.dsll.old.activity.ChooseRoomActivity;
import com.ds.dsll.old.activity.GuidanceActivity;
import com.ds.dsll.old.activity.JavaScriptActivity;
import com.ds.dsll.old.activity.TanGeCameraDetailsActivity;

/**
 * Serves as the click listener for its own header views, the pull-to-refresh listener, and the
 * adapter's Callback, which supplies onChecked for edit-mode checkboxes and onClick(Map) for row
 * taps.
 */
public class RoomActivity extends AppCompatActivity implements View.OnClickListener, OnRefreshListener, RoomDeviceAdapter.Callback {
    public ImageView img_room_back, img_sb_add;
    public TextView tv_room_title, editBtn, tv_edit_xzfj, empty_tips;
    public RelativeLayout rv_innerrelativelayout; // 选择设备移动到的场景
    /**
     * Holds the rows from the latest successful response, each a map with keys such as "id",
     * "deviceId", "productNo" and "name". onResponse swaps in a new list object, so a clear() only
     * reaches whatever list is held at that moment.
     */
    public List<Map<String, Object>> deviceList = new ArrayList<Map<String, Object>>();
    /**
     * Holds the rows checked in edit mode, in the order they were checked. The field is final, so
     * it is only ever emptied or changed in place, never reassigned.
     */
    public final List<Map<String, Object>> editList = new ArrayList<Map<String, Object>>();
    /**
     * token and userId come from the user preferences; roomId and roomName come from the launching
     * intent. A roomId of "0" switches the whole screen into the unassigned-devices mode.
     */
    public String token = "", roomId = "", roomName = "", userId = "";
    public SharePerenceUtils sharePerenceUtils;
    public RoomDeviceAdapter deviceAdapter;
    public RecyclerView deviceListView;
    public SmartRefreshLayout refreshLayout;
    public MyReceiver myReceiver;
    public LinearLayout ll_main_other;
    /**
     * Keeps the pending door-lock intent so that onRequestPermissionsResult can still start it
     * once the location request with code 1001 is granted.
     */
    public Intent h01Intent;
    /**
     * Changed only by setEdit, which keeps the button text, the add icon, the move bar and the
     * adapter in step with this flag.
     */
    public boolean isEdit = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The no-title feature is requested before setContentView because window features must be
        // set before any content is added; initView then runs before initData, since initData
        // writes to the views it looks up.
        super.onCreate(savedInstanceState);
        //用于去掉标题栏
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_room);
        initView();
        initData();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Undoes the registerReceiver call in initData, so the receiver lives exactly as long as
        // the activity.
        unregisterReceiver(myReceiver);
    }

    private void initData() {
        myReceiver = new MyReceiver();
        IntentFilter intentFilter = new IntentFilter();
        // Every broadcast with this action, from any sender, triggers a full reload of this room's
        // devices.
        intentFilter.addAction("com.update");
        registerReceiver(myReceiver, intentFilter);
        sharePerenceUtils = new SharePerenceUtils(this);
        token = sharePerenceUtils.getUserPreferences().get("token");
        userId = sharePerenceUtils.getUserPreferences().get("userId");
        roomId = getIntent().getStringExtra("roomId");
        roomName = getIntent().getStringExtra("roomName");
        // For the unassigned room the edit button and the room container are hidden. The list is
        // vertical, and the adapter is built with the extra argument 1, whereas other rooms get a
        // 3-column grid.
        if ("0".equals(roomId)) {
            editBtn.setVisibility(View.GONE);
            tv_room_title.setText("未分配场景设备");
            deviceListView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
            deviceAdapter = new RoomDeviceAdapter(this, this, 1);
            deviceListView.setAdapter(deviceAdapter);
            findViewById(R.id.container_room).setVisibility(View.GONE);
        } else {
            deviceListView.setLayoutManager(new GridLayoutManager(this, 3));
            deviceAdapter = new RoomDeviceAdapter(this, this);
            deviceListView.setAdapter(deviceAdapter);
            tv_room_title.setText(roomName);
        }
        // The fetch comes last because its response handler calls deviceAdapter.addData, so the
        // adapter must already be set.
        getCommonDeviceList(roomId);
    }

    private void initView() {
        img_room_back = findViewById(R.id.img_room_back);
        empty_tips = findViewById(R.id.empty_tips);
        tv_room_title = findViewById(R.id.tv_room_title);
        editBtn = findViewById(R.id.edit_btn);
        rv_innerrelativelayout = findViewById(R.id.rv_innerrelativelayout);
        deviceListView = findViewById(R.id.device_list);
        // Both the back arrow and the title are wired to finish(), and the empty-state panel
        // ll_main_other opens the same add menu as the plus icon.
        deviceListView.setHasFixedSize(true);
        deviceListView.setNestedScrollingEnabled(false);
        img_sb_add = findViewById(R.id.img_sb_add);
        tv_edit_xzfj = findViewById(R.id.tv_edit_xzfj);
        ll_main_other = findViewById(R.id.ll_main_other);
        refreshLayout = findViewById(R.id.refreshLayout);
        img_room_back.setOnClickListener(this);
        tv_room_title.setOnClickListener(this);
        img_sb_add.setOnClickListener(this);
        ll_main_other.setOnClickListener(this);
        tv_edit_xzfj.setOnClickListener(this);
        refreshLayout.setOnRefreshListener(this);
        editBtn.setOnClickListener(this);
    }

    /**
     * Drops both the loaded rows and any checked rows, hides the move bar and fetches the room
     * again. Ids gathered before the broadcast therefore cannot leak into a later move.
     */
    public class MyReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (deviceList.size() > 0) {
                deviceList.clear();
            }
            if (editList.size() > 0) {
                editList.clear();
            }
            rv_innerrelativelayout.setVisibility(View.GONE);
            getCommonDeviceList(roomId);
        }
    }

    /**
     * Posts the room id and user id as the body, with the token as a header. The request is
     * asynchronous: this method returns at once and all results are handled in the callback.
     */
    public void getCommonDeviceList(String roomId) {
        try {
            Map<String, Object> deviceRelationMapper = new HashMap<String, Object>();
            deviceRelationMapper.put("roomId", roomId);
            deviceRelationMapper.put("userId", userId);
            System.out.println("=========map==" + deviceRelationMapper);
            //请求头集合
            Map<String, String> httpHeaders = new HashMap<>();
            httpHeaders.put("token", token);

            OkhttpUtil.okHttpPost(HttpUrl.GETDEVICELIST, deviceRelationMapper, httpHeaders, new CallBackUtil.CallBackString() {
                @Override
                public void onFailure(Call call, Exception e) {
                    // A network failure is only logged; the list and the empty-state panel stay as
                    // they were.
                    LogUtil.e("======onFailure======" + e.getMessage());
                }

                @Override
                public void onResponse(String response) {
                    System.out.println("======response===" + response);
                    // Parsing happens before the inner try, which starts at the "code" lookup; a
                    // missing or non-integer "code" ends in the "parse failed" toast.
                    Map responseMap = JSON.parseObject(response, Map.class);
                    try {
                        int code = (int) responseMap.get("code");
                        // Code 0 means success and "data" is the device list. Any other code shows
                        // the server's "msg" text and leaves the adapter unchanged.
                        if (code == 0) {
                            deviceList = (List<Map<String, Object>>) responseMap.get("data");
                            // An empty list shows the panel with the "no devices waiting for a
                            // scene" text. That panel is itself clickable and opens the add menu.
                            // Both branches pass the list to addData.
                            if (deviceList.size() == 0) {
                                ll_main_other.setVisibility(View.VISIBLE);
                                empty_tips.setText("无待分配场景的设备");
                                deviceAdapter.addData(deviceList);
                            } else {
                                ll_main_other.setVisibility(View.GONE);
                                deviceAdapter.addData(deviceList);
                            }
                        } else {
                            Toast.makeText(RoomActivity.this, (String) responseMap.get("msg"), Toast.LENGTH_SHORT).show();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        Toast.makeText(RoomActivity.this, "解析失败", Toast.LENGTH_SHORT).show();
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onChecked(Map<String, Object> bean, boolean isChecked) {
        if (isChecked) {
            editList.add(bean);
        } else {
            editList.remove(bean);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.img_room_back:
            case R.id.tv_room_title:
                finish();
                break;
            // The plus icon and the empty-state panel share one handler, and the popup is anchored
            // under the plus icon in both cases.
            case R.id.img_sb_add:
            case R.id.ll_main_other:
                show(img_sb_add);
                break;
            case R.id.tv_edit_xzfj:
                // setEdit runs first and flips isEdit, so pressing the move button also leaves
                // edit mode whether or not anything was checked.
                setEdit();
                StringBuffer sb = new StringBuffer();
                // Each checked row's "id" gets a trailing comma, and the substring then drops the
                // last one. For ids 12 and 35 the buffer is "12,35," and the extra is "12,35".
                // With nothing checked the buffer is empty and a "please select devices" toast
                // shows instead.
                for (int i = 0; i < editList.size(); i++) {
                    sb.append(editList.get(i).get("id").toString() + ",");
                }
                if (sb.length() > 0) {
                    Intent intent = new Intent(RoomActivity.this, ChooseRoomActivity.class);
                    intent.putExtra("choose", sb.substring(0, sb.length() - 1));
                    intent.putExtra("signType", "chooseRoomForEdit");
                    startActivity(intent);
                } else {
                    Toast.makeText(this, "请选择设备", Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.edit_btn:
                // Edit mode can only be entered when the room has loaded rows; otherwise a toast
                // says the scene has no devices. Leaving edit mode goes through this same check.
                if (deviceList.size() > 0) {
                    setEdit();
                } else {
                    Toast.makeText(this, "该场景下没有设备...", Toast.LENGTH_SHORT).show();
                }
                break;
        }
    }

    /**
     * Toggles edit mode. INVISIBLE keeps the add icon's space in the layout while the move bar
     * appears, and the adapter is told last so its checkboxes match the flag.
     */
    private void setEdit() {
        isEdit = !isEdit;
        if (isEdit) {
            img_sb_add.setVisibility(View.INVISIBLE);
            rv_innerrelativelayout.setVisibility(View.VISIBLE);
            editBtn.setText("退出编辑");
        } else {
            editBtn.setText("编辑");
            img_sb_add.setVisibility(View.VISIBLE);
            rv_innerrelativelayout.setVisibility(View.GONE);
        }
        deviceAdapter.edit(isEdit);
    }

    public void show(View v) {
        //创建view。
        View menu = View.inflate(this, R.layout.menu_layout, null);
        //注意:动态创建布局的时候不要直接从actity获取，直接获取会无中生有，获取到的高宽都是0，所以使用View.inflate(Context context, int resource, ViewGroup root)
        //动态获取要显示到的布局，如果传空的root就找不到的对齐方式和center。
        PopupWindow popupWindow = new PopupWindow(menu);
        // Wrap-content sizing lets the inflated menu decide the popup's size.
        popupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        //设置弹出窗口可聚焦
        popupWindow.setFocusable(true);
        //点击悬浮窗外部可关闭
        popupWindow.setOutsideTouchable(true);
        //设置合格的背景，令背景透明，不设置无法dismiss
        popupWindow.setBackgroundDrawable(new BitmapDrawable());

        //由于popupwindow比起dialog，太透了，所以需要变暗一点,可以取0.8或0.7，不宜过深。1为不透明.
        setBackgroundAlpha(1.0f, 0.75f, 240);

        //在这个view的正下方显示，纵向偏移14.
        popupWindow.showAsDropDown(v, 0, 14, Gravity.BOTTOM);//v是展示的控件

        //popupWindow取消后将背景颜色恢复
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

            @Override
            public void onDismiss() {
                setBackgroundAlpha(0.75f, 1.0f, 300);//恢复背景颜色
            }
        });
        TextView tv_add_device = menu.findViewById(R.id.tv_add_device);
        TextView tv_add_device_sao = menu.findViewById(R.id.tv_add_device_sao);
        //点击事件，各种回调方法。
        tv_add_device.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The guided add gets the same room extras and "choseFromRoom" sign type as the
                // scan path in toCaptureActivity, so both add routes know the target room.
                Intent intent = new Intent(RoomActivity.this, GuidanceActivity.class);
                intent.putExtra("roomName", roomName);
                intent.putExtra("roomId", roomId);
                intent.putExtra("signType", "choseFromRoom");
                startActivity(intent);
                // Dismissing the popup also fires the dismiss listener, which restores the window
                // alpha.
                popupWindow.dismiss();
            }
        });
        tv_add_device_sao.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The scan may first raise a camera permission prompt; the menu is dismissed
                // either way.
                ScanAddDevice();
                popupWindow.dismiss();
            }
        });
    }


    @Override
    public void onRefresh(@NonNull RefreshLayout refreshlayout) {
        // Clears the old rows and starts a new fetch, then reports the refresh as finished at once
        // with success. The indicator stops before the network response arrives.
        if (deviceList.size() > 0) {
            deviceList.clear();
        }
        getCommonDeviceList(roomId);
        refreshlayout.finishRefresh(true);
    }

    //我们可以设置一个退出前的背景和退出后的背景和动画时间。
    private void setBackgroundAlpha(float start, float end, int time) {
        // The same attributes object is changed on every frame, and setAttributes is needed each
        // time for the new alpha to reach the window. The duration is in milliseconds.
        final WindowManager.LayoutParams lp = getWindow().getAttributes();
        //通过ValueAnimator来生成一系列值的动画。
        ValueAnimator valueAnimator = ValueAnimator.ofFloat(start, end).setDuration(time);
        //给ValueAnimator添加监听，在值变化时进行相关操作
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // With the default accelerate-decelerate interpolator the value at half the
                // duration is exactly halfway: for 1.0 to 0.75 over 240 ms, at 120 ms alpha is
                // 0.875.
                lp.alpha = (float) animation.getAnimatedValue();
                getWindow().setAttributes(lp);
            }
        });
        valueAnimator.start();
    }

    //扫一扫添加设备
    private void ScanAddDevice() {
        // Opens the scanner at once when camera permission is held. Otherwise it requests the
        // permission with code 1006, and the scanner then opens only from
        // onRequestPermissionsResult.
        int hasCameraPermission = ContextCompat.checkSelfPermission(RoomActivity.this, Manifest.permission.CAMERA);
        if (hasCameraPermission == PackageManager.PERMISSION_GRANTED) {
            toCaptureActivity();
        } else {
            ActivityCompat.requestPermissions(RoomActivity.this, new String[]{Manifest.permission.CAMERA}, 1006);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // 请求被中断时结果为空
        if (grantResults.length == 0) {
            return;
        }
        // Code 1001 comes from the door-lock branch in click and 1006 from ScanAddDevice. Only the
        // first result is checked because each request asks for a single permission. A denial in
        // either case does nothing.
        if (requestCode == 1001 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            // The null check covers a result arriving when no door-lock intent has been stored on
            // this instance.
            if (h01Intent != null) startActivity(h01Intent);
        } else if (requestCode == 1006 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            toCaptureActivity();
        }
    }

    private void toCaptureActivity() {
        // Registers this activity with CacheActivityUtils before the scanner opens, then passes
        // the room extras and the "choseFromRoom" sign type.
        CacheActivityUtils.addActivity(this);
        Intent intent = new Intent(this, CaptureActivity.class);
        intent.putExtra("roomName", roomName);
        intent.putExtra("roomId", roomId);
        intent.putExtra("signType", "choseFromRoom");
        startActivity(intent);
    }

    @Override
    public void onClick(Map<String, Object> data) {
        // In the unassigned room a tap assigns the device: the row's "id" goes out as "glid" with
        // the "chooseRoom" sign type. In a real room the tap opens the device instead.
        if ("0".equals(roomId)) {
            Intent intent = new Intent(this, ChooseRoomActivity.class);
            intent.putExtra("signType", "chooseRoom");
            intent.putExtra("glid", data.get("id").toString());
            startActivity(intent);
        } else {
            click(data);
        }
    }

    private void click(Map<String, Object> bean) {
        // "deviceId", "id", "productNo", "name" and "productId" are read with toString before any
        // branch runs, so a row missing any of them throws here. Only "pic" is optional and
        // defaults to "".
        String id = bean.get("deviceId").toString();
        String glid = bean.get("id").toString();
        String productNo = bean.get("productNo").toString();
        String pic = "";
        if (bean.get("pic") != null) {
            pic = bean.get("pic").toString();
        }
        String name = bean.get("name").toString();
        String productId = bean.get("productId").toString();
        Intent intent;
        // The door sensor, smoke alarm and door guard branches build the same web detail URL from
        // product id, device id, user id, relation id and token, and open it in
        // JavaScriptActivity.
        if ("doorsensor_sd01".equals(productNo)) {
            intent = new Intent(this, JavaScriptActivity.class);
            intent.putExtra("url", HttpUrl.H5BASEURL + "/wap/mobile/device/detail?productid=" + productId + "&id=" + id + "&userId=" + userId + "&deviceRelationId=" + glid + "&token=" + token);
            startActivity(intent);
        } else if ("smokealarm_cy1".equals(productNo)) {
            intent = new Intent(this, JavaScriptActivity.class);
            intent.putExtra("url", HttpUrl.H5BASEURL + "/wap/mobile/device/detail?productid=" + productId + "&id=" + id + "&userId=" + userId + "&deviceRelationId=" + glid + "&token=" + token);
            startActivity(intent);
        } else if ("doorguard_gb01".equals(productNo) || "doorguard_gb02".equals(productNo)) {
            intent = new Intent(this, JavaScriptActivity.class);
            intent.putExtra("url", HttpUrl.H5BASEURL + "/wap/mobile/device/detail?productid=" + productId + "&id=" + id + "&userId=" + userId + "&deviceRelationId=" + glid + "&token=" + token);
            startActivity(intent);
        } else if ("doorlock_lh01".equals(productNo)) {
            // "data" is itself a JSON string, parsed again with fastjson to get "bleBindKey". A
            // missing "data", "bleBindKey" or "mac" throws before any intent is started.
            JSONObject jsonObject = JSON.parseObject(bean.get("data").toString());
            String bleBindKey = jsonObject.get("bleBindKey").toString();
            String pics = pic;
            String names = name;
            h01Intent = new Intent(this, DoorLockAddDetailActivity.class);
            h01Intent.putExtra("deviceId", id);
            h01Intent.putExtra("bleBindKey", bleBindKey);
            h01Intent.putExtra("deviceRelationId", glid);
            h01Intent.putExtra("mac", bean.get("mac").toString());
            // String.valueOf turns a missing status into the text "null" rather than throwing.
            h01Intent.putExtra("deviceStatus", String.valueOf(bean.get("deviceStatus")));
            h01Intent.putExtra("pic", pics);
            h01Intent.putExtra("name", names);

            // This lock needs fine location before its screen opens. Without it the intent stays
            // in h01Intent and is started later from onRequestPermissionsResult under code 1001.
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 1001);
            } else {
                startActivity(h01Intent);
            }
        } else if ("xiaoYiCamera".equals(productNo)) {
            String pics = pic;
            String names = name;
            // The uuid is optional and becomes "" when absent. Concatenating with "" turns a
            // missing status into "null".
            String uuid = bean.get("uuid") != null ? bean.get("uuid").toString() : "";
            Intent intent1 = new Intent(this, CameraDetailsActivity.class);
            intent1.putExtra("pic", pics);
            intent1.putExtra("deviceRelationId", glid);
            String deviceStatus = bean.get("deviceStatus") + "";
            intent1.putExtra("deviceStatus", deviceStatus);
            intent1.putExtra("name", names);
            intent1.putExtra("uuid", uuid);
            startActivity(intent1);
        } else if ("camera_g30".equals(productNo)) {
            String pics = pic;
            String names = name;
            String uuid = bean.get("uuid") != null ? bean.get("uuid").toString() : "";
            Intent intent1 = new Intent(this, TanGeCameraDetailsActivity.class);
            intent1.putExtra("pic", pics);
            intent1.putExtra("deviceRelationId", glid);
            String deviceStatus = bean.get("deviceStatus") + "";
            intent1.putExtra("deviceStatus", deviceStatus);
            intent1.putExtra("name", names);
            intent1.putExtra("uuid", uuid);
            startActivity(intent1);
        } else if ("camera_b40".equals(productNo)) {
            String pics = pic;
            String names = name;
            String uuid = bean.get("uuid") != null ? bean.get("uuid").toString() : "";
            Intent intent1 = new Intent(this, TanGeCameraDetailsActivity.class);
            intent1.putExtra("pic", pics);
            intent1.putExtra("deviceRelationId", glid);
            String deviceStatus = bean.get("deviceStatus") + "";
            intent1.putExtra("deviceStatus", deviceStatus);
            intent1.putExtra("name", names);
            intent1.putExtra("uuid", uuid);
            startActivity(intent1);
        } else if ("doorlock_lh05".equals(productNo)) {
            String pics = pic;
            String names = name;
            String uuid = bean.get("uuid") != null ? bean.get("uuid").toString() : "";
            // Unlike the camera branches, this lock screen also receives "deviceId".
            Intent intent1 = new Intent(this, DoorLockAddDetailActivity2.class);
            intent1.putExtra("pic", pics);
            intent1.putExtra("deviceId", id);
            intent1.putExtra("uuid", uuid);
            intent1.putExtra("deviceRelationId", glid);
            String deviceStatus = bean.get("deviceStatus") + "";
            intent1.putExtra("deviceStatus", deviceStatus);
            intent1.putExtra("name", names);
            startActivity(intent1);
        } else if ("doorlock_a8".equals(productNo) || "doorlock_l8pro".equals(productNo) || "doorlock_a8progd".equals(productNo)||"doorlock_l8progd".equals(productNo)) {
            String pics = pic;
            String names = name;
            String p2pId = bean.get("p2pid").toString();
            String serviceAddress = bean.get("serviceAddress").toString();
            JSONObject jsonObject = JSON.parseObject(bean.get("data").toString());
            String bleBindKey = jsonObject.get("bleBindKey").toString();
            // The address is split on ':', sending part 0 as "IpPort" and part 1 as "IpDuan". For
            // "a:b" these are "a" and "b"; an address without a colon has no part 1 and throws.
            String[] split = serviceAddress.split(":");
            Intent intent1 = new Intent(this, A8DoorLockDetailActivity.class);
            intent1.putExtra("IpPort", split[0]);
            intent1.putExtra("IpDuan", split[1]);
            intent1.putExtra("DevId", p2pId);
            intent1.putExtra("deviceId", id);
            intent1.putExtra("bleBindKey", bleBindKey);
            intent1.putExtra("deviceRelationId", glid);
            intent1.putExtra("deviceDetaiMapper", productNo);
            intent1.putExtra("mac", bean.get("mac").toString());
            String deviceStatus = String.valueOf(bean.get("deviceStatus"));
            intent1.putExtra("deviceStatus", deviceStatus);
            intent1.putExtra("pic", pics);
            intent1.putExtra("name", names);
            startActivity(intent1);
        } else if ("doorlock_a8_s".equals(productNo) || "doorlock_l8".equals(productNo) || "doorlock_a8f".equals(productNo)
                || "doorlock_l8f".equals(productNo)) {
            String pics = pic;
            String names = name;
            String p2pId = bean.get("p2pid") != null ? bean.get("p2pid").toString() : "";
            // A missing address falls back to a fixed string with a single colon, so the split
            // below always yields two parts in that case.
            String serviceAddress = bean.get("serviceAddress") != null ? bean.get("serviceAddress").toString() : "203.0.113.10:3478";
            JSONObject jsonObject = JSON.parseObject(bean.get("data").toString());
            String bleBindKey = jsonObject.get("bleBindKey").toString();
            String[] split = serviceAddress.split(":");
            Intent intent1 = new Intent(this, L8DoorLockDetailActivity.class);
            intent1.putExtra("IpPort", split[0]);
            intent1.putExtra("IpDuan", split[1]);
            // In this group "DevId" is the lower-cased mac (e.g. "AB12" becomes "ab12") instead of
            // the p2p id, and the detail screen is L8DoorLockDetailActivity.
            intent1.putExtra("DevId", bean.get("mac").toString().toLowerCase());
            intent1.putExtra("deviceId", id);
            intent1.putExtra("bleBindKey", bleBindKey);
            intent1.putExtra("deviceRelationId", glid);
            intent1.putExtra("deviceDetaiMapper", productNo);
            intent1.putExtra("mac", bean.get("mac").toString());
            String deviceStatus = String.valueOf(bean.get("deviceStatus"));
            intent1.putExtra("deviceStatus", deviceStatus);
            intent1.putExtra("pic", pics);
            intent1.putExtra("name", names);
            startActivity(intent1);
        } else if ("doorlock_l8gd".equals(productNo) || "doorlock_a8gd".equals(productNo)
                || "doorlock_l8fgd".equals(productNo) || "doorlock_a8fgd".equals(productNo)) {
            // Same extras and fallbacks as the group above. Status is built by concatenation here,
            // which still gives "null" when the status is missing.
            String pic1 = pic;
            String names = name;
            String p2pId = bean.get("p2pid") != null ? bean.get("p2pid").toString() : "";
            String serviceAddress = bean.get("serviceAddress") != null ? bean.get("serviceAddress").toString() : "203.0.113.10:3478";
            JSONObject jsonObject = JSON.parseObject(bean.get("data").toString());
            String bleBindKey = jsonObject.get("bleBindKey").toString();
            String[] split = serviceAddress.split(":");
            Intent intent1 = new Intent(this, L8DoorLockDetailActivity.class);
            intent1.putExtra("IpPort", split[0]);
            intent1.putExtra("IpDuan", split[1]);
            intent1.putExtra("DevId", bean.get("mac").toString().toLowerCase());
            intent1.putExtra("deviceId", id);
            intent1.putExtra("bleBindKey", bleBindKey);
            intent1.putExtra("deviceRelationId", glid);
            intent1.putExtra("deviceDetaiMapper", productNo);
            intent1.putExtra("mac", bean.get("mac").toString());
            String deviceStatus = bean.get("deviceStatus") + "";
            intent1.putExtra("deviceStatus", deviceStatus);
            intent1.putExtra("pic", pic1);
            intent1.putExtra("name", names);
            startActivity(intent1);
        } else if ("camera_d8".equals(productNo)) {
            // The p2p id defaults to "", and wifi, fourG and status default to "0", but "identify"
            // is required and throws if absent.
            String wifi, fourG, p2pId;
            p2pId = bean.get("p2pid") == null ? "" : bean.get("p2pid").toString();
            wifi = bean.get("wifi") == null ? "0" : bean.get("wifi").toString();
            fourG = bean.get("fourG") == null ? "0" : bean.get("fourG").toString();
            String deviceStatus = bean.get("deviceStatus") != null ? bean.get("deviceStatus").toString() : "0";
            String identify = bean.get("identify").toString();
            Intent intent1 = new Intent(this, D8DeviceDetailActivity.class);
            intent1.putExtra("deviceRelationId", glid);
            intent1.putExtra("identify", identify);
            intent1.putExtra("deviceId", id);
            intent1.putExtra("wifi", wifi);
            intent1.putExtra("fourG", fourG);
            intent1.putExtra("deviceStatus", deviceStatus);
            intent1.putExtra("p2pId", p2pId);
            intent1.putExtra("name", name);
            startActivity(intent1);
        } else if (productNo.contains("nas_s8")) {
            String wifi, fourG, p2pId;
            p2pId = bean.get("p2pid") == null ? "" : bean.get("p2pid").toString();
            wifi = bean.get("wifi") == null ? "0" : bean.get("wifi").toString();
            fourG = bean.get("fourG") == null ? "0" : bean.get("fourG").toString();
            String deviceStatus = bean.get("deviceStatus") == null ? "0" : bean.get("deviceStatus").toString();
            String identify = bean.get("identify").toString();
            Intent intent1 = new Intent(this, NASDeviceHomePageActivity.class);
            intent1.putExtra("deviceId", id);
            intent1.putExtra("deviceRelationId", glid);
            intent1.putExtra("productNo", productNo);
            intent1.putExtra("name", name);
            intent1.putExtra("identify", identify);
            intent1.putExtra("p2pId", p2pId);
            intent1.putExtra("wifi", wifi);
            intent1.putExtra("fourG", fourG);
            intent1.putExtra("deviceStatus", deviceStatus);
            startActivity(intent1);
        }
    }
}
