/*
 * Shows one device linked to a D8 device and lets the user rename it, toggle its video viewing
 * permission or remove it. Everything it needs comes from intent extras read in initView, plus the
 * login token from UserData. handleClick routes clicks by view id to one of three requests.
 * Permission changes and removal go straight through OkhttpUtil with the token as a header and
 * handle their own replies. Renaming goes through HttpRequestManager, which reports back through
 * onGetData.
 */
package com.ds.dsll.old.activity.d8;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.ds.dsll.R;
import com.ds.dsll.module.base.ui.BaseActivity;
import com.ds.dsll.module.data.UserData;
import com.ds.dsll.old.manager.HttpRequestManager;
import com.ds.dsll.old.okhttputil.CallBackUtil;
import com.ds.dsll.old.okhttputil.OkhttpUtil;
import com.ds.dsll.old.utis.HttpUrl;
import com.ds.dsll.old.utis.LogUtil;
import com.ds.dsll.old.utis.ToastUtil;
import com.ds.dsll.old.view.dialog.CustomShowDialog;

import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;

public class D8DeviceDetailsActivity extends BaseActivity implements View.OnClickListener, HttpRequestManager.Callback {
    public ImageView bar_back;
    public TextView bar_title;
    public TextView tv_del_device;
    public Switch switch_p2p_video_permission;
    public TextView tv_name;
    public ImageView img_username_edit;
    public String token = "";
    public Intent intent;
    public String deviceName = "";
    /**
     * deviceDeviceId identifies the link record and is used only by the permission request.
     * deviceId and inviteDeviceId together identify the pair for rename and removal. All three
     * come from the launching intent.
     */
    public String deviceDeviceId = "";
    public String inviteDeviceId = "";
    public String deviceId = "";
    /**
     * Current view flag passed in by the caller; "0" is shown as a checked switch and "1" as
     * unchecked.
     */
    public String view = "";


    @Override
    public int getLayoutId() {
        return R.layout.activity_d8_device_details;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initView runs, because its findViewById calls would
        // otherwise find no views.
        setContentView(getLayoutId());
        initView();
    }

    @Override
    public void handleClick(int btn) {
        super.handleClick(btn);
        switch (btn) {
            case R.id.left_image_view:
                finish();
                break;
            case R.id.tv_del_device:
                delDevice();
                break;
            case R.id.switch_p2p_video_permission:
                // The switch has already toggled when the click arrives, so checked sends "0" and
                // unchecked sends "1". This matches the mapping initView uses to read the extra.
                if (switch_p2p_video_permission.isChecked()) {
                    updateDevicePermission("0");
                } else {
                    updateDevicePermission("1");
                }
                break;
            case R.id.img_username_edit:
                CustomShowDialog.CustomDialog(this, "修改设备名称", deviceName, 0, new CustomShowDialog.OnSelected() {
                    @Override
                    public void onClick(String str) {
                        // Empty input is refused: the label goes back to the last saved name and
                        // nothing is sent. A non-empty name is shown and stored before the server
                        // confirms it.
                        if (!str.isEmpty()) {
                            tv_name.setText(str);
                            deviceName = str;
                            editDevice(str);
                        } else {
                            tv_name.setText(deviceName);
                            Toast.makeText(D8DeviceDetailsActivity.this, "设备名称不能为空", Toast.LENGTH_SHORT).show();
                        }
                    }

                });
                break;
        }
    }

    @Override
    public void initView() {
        super.initView();
        bar_back = findViewById(R.id.left_image_view);
        bar_title = findViewById(R.id.center_text_view);
        tv_del_device = findViewById(R.id.tv_del_device);
        switch_p2p_video_permission = findViewById(R.id.switch_p2p_video_permission);
        tv_name = findViewById(R.id.tv_name);
        img_username_edit = findViewById(R.id.img_username_edit);

        bar_title.setText("设备详情");

        token = UserData.INSTANCE.getToken();

        intent = getIntent();
        deviceDeviceId = intent.getStringExtra("deviceDeviceId");
        deviceName = intent.getStringExtra("deviceName");
        view = intent.getStringExtra("view");
        deviceId = intent.getStringExtra("deviceId");
        inviteDeviceId = intent.getStringExtra("inviteDeviceId");

        // setChecked does not fire the click listener, so showing the initial state sends no
        // request.
        switch_p2p_video_permission.setChecked(view.equals("0"));

        tv_name.setText(deviceName);

        bar_title.setText("设备详情");

        bar_back.setOnClickListener(this);
        bar_title.setOnClickListener(this);
        tv_del_device.setOnClickListener(this);
        switch_p2p_video_permission.setOnClickListener(this);
        img_username_edit.setOnClickListener(this);
    }

    @Override
    public void onGetData(String url, Map<String, Object> objectMap, String classType) {
        // Results arrive keyed by URL, so only the rename URL is acted on here.
        if (url.equals(HttpUrl.UPDATEDEVICEDEVICENAME)) {
            LogUtil.e("=====UPDATEDEVICEDEVICENAME=====" + objectMap);
            ToastUtil.makeText(this, "修改成功").show();
        }
    }

    /**
     * 删除设备
     */
    private void delDevice() {
        Map<String, String> params = new HashMap<>();
        params.put("deviceId", deviceId);
        params.put("inviteDeviceId", inviteDeviceId);

        Map<String, String> headParams = new HashMap<>();
        headParams.put("token", token);


        OkhttpUtil.okHttpGet(HttpUrl.REMOVED8DEVICE, params, headParams, new CallBackUtil.CallBackString() {


            @Override
            public void onFailure(Call call, Exception e) {
                LogUtil.e("删除设备失败");
            }

            @Override
            public void onResponse(String response) {
                LogUtil.e("删除设备成功==" + response);
                Map<String, Object> RespoBean = JSON.parseObject(response, Map.class);


                // A code of 0 means the link was removed. Closing the screen returns to
                // D8InterknitDeviceActivity, whose onResume reloads the list. Any other code shows
                // the server's msg and keeps the screen open.
                if ((Integer) RespoBean.get("code") == 0) {

                    Toast.makeText(D8DeviceDetailsActivity.this, "删除成功", Toast.LENGTH_SHORT).show();
                    finish();

                } else {
                    Toast.makeText(D8DeviceDetailsActivity.this, RespoBean.get("msg").toString(), Toast.LENGTH_SHORT).show();
                }

            }
        });

    }

    private void editDevice(String deviceName) {

        Map<String, String> params = new HashMap<>();
        params.put("deviceId", deviceId);
        params.put("inviteDeviceId", inviteDeviceId);
        params.put("remark", deviceName);
        HttpRequestManager instance = HttpRequestManager.getInstance(this);
        instance.addCallback(this);
        // Registers this activity so the reply reaches onGetData; the label was already changed by
        // the dialog handler.
        instance.HttpGetRequest(this, params, HttpUrl.UPDATEDEVICEDEVICENAME);

    }

    private void updateDevicePermission(String value) {
        Map<String, String> params = new HashMap<>();
        params.put("deviceDeviceId", deviceDeviceId);
        params.put("key", "view");
        params.put("value", value);

        Map<String, String> headParams = new HashMap<>();
        headParams.put("token", token);


        OkhttpUtil.okHttpGet(HttpUrl.UPDATEDEVICEPERMISSION, params, headParams, new CallBackUtil.CallBackString() {


            @Override
            public void onFailure(Call call, Exception e) {
                LogUtil.e("设备列表失败");
                // Restores the switch to its state before the click. For example, value "0" means
                // the switch was just turned on, so !"0".equals("0") is false and the switch goes
                // back to unchecked; value "1" puts it back to checked.
                switch_p2p_video_permission.setChecked(!"0".equals(value));
                Toast.makeText(D8DeviceDetailsActivity.this, "修改失败", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onResponse(String response) {
                LogUtil.e("设备列表成功==" + response);
                Map<String, Object> RespoBean = JSON.parseObject(response, Map.class);


                // On code 0 the screen closes. On any other code only the server message is shown,
                // and the switch stays in its new position.
                if ((Integer) RespoBean.get("code") == 0) {
                    Toast.makeText(D8DeviceDetailsActivity.this, "修改成功", Toast.LENGTH_SHORT).show();
                    finish();
                } else {
                    Toast.makeText(D8DeviceDetailsActivity.this, RespoBean.get("msg").toString(), Toast.LENGTH_SHORT).show();
                }


            }
        });
    }
}
