/*
 * Shows one interconnected device's name and video-call permission switch, and lets the user
 * rename it, change that permission or remove it. initView reads the device ids, the name and the
 * "view" flag from the launching Intent, and the login token from preferences. The requests below
 * then reuse those fields. Permission changes and removal go straight through OkhttpUtil with the
 * token as a header and close the screen when the reply code is 0. Renaming goes through the
 * shared HttpRequestManager, and its reply arrives in onGetData.
 */
package com.ds.dsll.activity.d8;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.alibaba.fastjson.JSON;
import com.ds.dsll.R;
import com.ds.dsll.manager.HttpRequestManager;
import com.ds.dsll.okhttputil.CallBackUtil;
import com.ds.dsll.okhttputil.OkhttpUtil;
import com.ds.dsll.utis.HttpUrl;
import com.ds.dsll.utis.LogUtil;
import com.ds.dsll.utis.SharePerenceUtils;
import com.ds.dsll.utis.ToastUtil;
import com.ds.dsll.utis.basedialog.CustomShowDialog;

import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;

/**
 * 设备详情
 */
public class D8DeviceDetailsActivity extends AppCompatActivity implements View.OnClickListener, HttpRequestManager.Callback {
    public ImageView bar_back, img_username_edit;
    public TextView bar_title, tv_del_device, tv_name;
    public Switch switch_p2p_video_permission;
    public SharePerenceUtils sharePerenceUtils;
    public Intent intent;
    public String token = "";
    public String deviceName = "";
    /**
     * Record id of this pairing entry, taken from the list item's "id" in the device list screen;
     * only the permission update sends it.
     */
    public String deviceDeviceId = "";
    /**
     * Id of the other device in the pairing; it is sent together with deviceId on delete and
     * rename.
     */
    public String inviteDeviceId = "";
    public String deviceId = "";
    /**
     * Permission flag from the entry's permissionJson; "0" shows the switch on and any other value
     * shows it off.
     */
    public String view = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_d8_device_details);
        initView();
    }

    /**
     * Removes the pairing of deviceId and inviteDeviceId on the server. A reply with code 0 shows
     * a toast and closes the screen, so the list screen refetches in its onResume. Any other code
     * shows the server's msg. A network failure is only logged.
     */
    private void delDevice() {
        Map<String, String> getMap = new HashMap<>();
        getMap.put("deviceId", deviceId);
        getMap.put("inviteDeviceId", inviteDeviceId);
        Map<String, String> mapHeader = new HashMap<>();
        mapHeader.put("token", token);
        OkhttpUtil.okHttpGet(HttpUrl.REMOVED8DEVICE, getMap, mapHeader, new CallBackUtil.CallBackString() {
            @Override
            public void onFailure(Call call, Exception e) {
                LogUtil.e("删除设备失败");
            }

            @Override
            public void onResponse(String response) {
                LogUtil.e("删除设备成功==" + response);
                Map<String, Object> dataMap = JSON.parseObject(response, Map.class);
                if ((int) dataMap.get("code") == 0) {
                    Toast.makeText(D8DeviceDetailsActivity.this, "删除成功", Toast.LENGTH_SHORT).show();
                    finish();
                } else {
                    Toast.makeText(D8DeviceDetailsActivity.this, dataMap.get("msg").toString(), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * Sends the new remark with both device ids through the shared HttpRequestManager. This
     * activity registers itself as the callback, so the result comes back through onGetData,
     * matched by request URL.
     */
    private void editDevice(String txt) {
        Map<String, String> getMap = new HashMap<>();
        getMap.put("deviceId", deviceId);
        getMap.put("inviteDeviceId", inviteDeviceId);
        getMap.put("remark", txt);
        HttpRequestManager instance = HttpRequestManager.getInstance(this);
        instance.addCallback(this);
        instance.HttpGetRequest(this, getMap, HttpUrl.UPDATEDEVICEDEVICENAME);
    }

    private void initView() {
        bar_back = findViewById(R.id.bar_back);
        bar_title = findViewById(R.id.bar_title);
        tv_del_device = findViewById(R.id.tv_del_device);
        switch_p2p_video_permission = findViewById(R.id.switch_p2p_video_permission);
        tv_name = findViewById(R.id.tv_name);
        img_username_edit = findViewById(R.id.img_username_edit);
        sharePerenceUtils = new SharePerenceUtils(this);
        token = (String) sharePerenceUtils.getUserPreferences().get("token");
        intent = getIntent();
        deviceDeviceId = intent.getStringExtra("deviceDeviceId");
        deviceName = intent.getStringExtra("deviceName");
        view = intent.getStringExtra("view");
        deviceId = intent.getStringExtra("deviceId");
        inviteDeviceId = intent.getStringExtra("inviteDeviceId");
        // The string "0" means the permission is granted and maps to a checked switch; for
        // example, "1" leaves the switch unchecked.
        if (view.equals("0")) {
            switch_p2p_video_permission.setChecked(true);
        } else {
            switch_p2p_video_permission.setChecked(false);
        }
        tv_name.setText(deviceName);
        bar_title.setText("设备详情");
        bar_back.setOnClickListener(this);
        bar_title.setOnClickListener(this);
        tv_del_device.setOnClickListener(this);
        switch_p2p_video_permission.setOnClickListener(this);
        img_username_edit.setOnClickListener(this);
    }

    /**
     * Writes the "view" key of this pairing's permissions. Value "0" grants it and "1" revokes it,
     * matching how initView reads the flag.
     */
    private void updateDevicePermission(String value) {
        Map<String, String> getMap = new HashMap<>();
        getMap.put("deviceDeviceId", deviceDeviceId);
        getMap.put("key", "view");
        getMap.put("value", value);
        Map<String, String> mapHeader = new HashMap<>();
        mapHeader.put("token", token);
        OkhttpUtil.okHttpGet(HttpUrl.UPDATEDEVICEPERMISSION, getMap, mapHeader, new CallBackUtil.CallBackString() {
            @Override
            public void onFailure(Call call, Exception e) {
                LogUtil.e("设备列表失败");
                // The switch has already toggled when the click fires, so a failure puts it back.
                // A request for "0" came from turning it on, so it becomes unchecked again; a
                // request for "1" re-checks it.
                switch_p2p_video_permission.setChecked(!"0".equals(value));
                Toast.makeText(D8DeviceDetailsActivity.this, "修改失败", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onResponse(String response) {
                LogUtil.e("设备列表成功==" + response);
                Map<String, Object> dataMap = JSON.parseObject(response, Map.class);
                if ((int) dataMap.get("code") == 0) {
                    Toast.makeText(D8DeviceDetailsActivity.this, "修改成功", Toast.LENGTH_SHORT).show();
                    // Closing on success returns the user to the list, which refetches in onResume
                    // and so picks up the changed permissionJson.
                    finish();
                } else {
                    Toast.makeText(D8DeviceDetailsActivity.this, dataMap.get("msg").toString(), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.bar_back:
            case R.id.bar_title:
                finish();
                break;
            case R.id.switch_p2p_video_permission:
                // isChecked here is the state after the user's tap, so turning the switch on sends
                // "0" and turning it off sends "1".
                if (switch_p2p_video_permission.isChecked()) {
                    updateDevicePermission("0");
                } else {
                    updateDevicePermission("1");
                }
                break;
            case R.id.tv_del_device:
                delDevice();
                break;
            case R.id.img_username_edit:
                CustomShowDialog.CustomDialog(this, "修改设备名称", deviceName, 0, new CustomShowDialog.OnSelected() {
                    @Override
                    public void onClick(String txt) {
                        // An empty name is refused and the label is reset to the last accepted
                        // name. A non-empty name updates the label and deviceName before the
                        // request is sent, so the dialog reopens with the new name whatever the
                        // request's outcome.
                        if (!txt.isEmpty()) {
                            tv_name.setText(txt);
                            deviceName = txt;
                            editDevice(txt);
                        } else {
                            tv_name.setText(deviceName);
                            Toast.makeText(D8DeviceDetailsActivity.this, "设备名称不能为空", Toast.LENGTH_SHORT).show();
                        }
                    }
                });
        }
    }

    @Override
    public void onGetData(String url, Map<String, Object> data, String apicode) {
        // Only the rename reply is acted on; replies for any other URL are ignored here.
        if (url.equals(HttpUrl.UPDATEDEVICEDEVICENAME)) {
            LogUtil.e("=====UPDATEDEVICEDEVICENAME=====" + data);
            ToastUtil.getInstance(this, "修改成功").show();
        }
    }
}
