/*
 * Shows the confirmation screen after an A8-family lock has been added, holding the device
 * identifiers received in the intent. Back and dismiss close the screen. The Wi-Fi action forwards
 * every identifier to A8BindingNetworkActivity and closes. The detail action posts the device id
 * with the token header, checks that the response data has productNo, deviceStatus, name and id,
 * and passes them to gotoDetail. gotoDetail picks the detail screen from productNo, and an unknown
 * productNo leaves this screen open.
 */
package com.ds.dsll.activity.a8;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.ds.dsll.R;
import com.ds.dsll.activity.l8.L8DoorLockDetailActivity;
import com.ds.dsll.okhttputil.CallBackUtil;
import com.ds.dsll.okhttputil.OkhttpUtil;
import com.ds.dsll.utis.HttpUrl;
import com.ds.dsll.utis.SharePerenceUtils;

import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;

public class A8AddSuccessActivity extends AppCompatActivity implements View.OnClickListener {

    public static final String KEY_DEVICE_ID = "deviceId";
    public static final String KEY_MAC = "mac";
    public static final String KEY_BLE_KEY = "bleBindKey";
    public static final String KEY_P2P_ID = "p2pId";


    /**
     * These start empty, but initData overwrites them with the intent extras, which are null when
     * an extra is absent.
     */
    public String deviceId = "";
    public String mac = "";
    public String bleBindKey = "";
    public String p2pId = "";
    public String deviceDetaiMapper = "";

    @Override
    public void onCreate( @Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_add_a8_success);

        initData();


        findViewById(R.id.tv_set_wifi).setOnClickListener(this);
        findViewById(R.id.tv_dissmiss).setOnClickListener(this);
        findViewById(R.id.tv_go_detail).setOnClickListener(this);

        TextView barTitle = findViewById(R.id.bar_title);
        barTitle.setTextSize(18);
        findViewById(R.id.bar_back).setOnClickListener(this);
        barTitle.setText("添加设备");
    }

    private void initData() {
        Intent intent = getIntent();
        if (intent != null) {
            deviceId = intent.getStringExtra(KEY_DEVICE_ID);
            mac = intent.getStringExtra(KEY_MAC);
            bleBindKey = intent.getStringExtra(KEY_BLE_KEY);
            p2pId = intent.getStringExtra(KEY_P2P_ID);
            deviceDetaiMapper = intent.getStringExtra("deviceDetaiMapper");
        }
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Back and dismiss fall through to the same finish.
            case R.id.bar_back:
            case R.id.tv_dissmiss:
                finish();
                break;

            case R.id.tv_go_detail:
                getDeviceInfoById();
                break;

            case R.id.tv_set_wifi:  // 设置wifi
                // Passes on every identifier this screen received under the same keys, then closes
                // so back does not return here.
                Intent intent = new Intent(this, A8BindingNetworkActivity.class);
                intent.putExtra(KEY_DEVICE_ID, deviceId);
                intent.putExtra(KEY_MAC, mac);
                intent.putExtra(KEY_BLE_KEY, bleBindKey);
                intent.putExtra(KEY_P2P_ID, p2pId);
                intent.putExtra("deviceDetaiMapper", deviceDetaiMapper);
                startActivity(intent);
                finish();

                break;
        }
    }


    private void getDeviceInfoById() {

        SharePerenceUtils sp = new SharePerenceUtils(this);
        // The token read from preferences goes in the request header, and the device id goes in
        // the form field "deviceid".
        String token = (String) sp.getUserPreferences().get("token");

        Map<String, String> paramsMap = new HashMap<>();
        paramsMap.put("deviceid", deviceId);

        Map<String, String> headerMap = new HashMap<>();
        headerMap.put("token", token);

        OkhttpUtil.okHttpPost(HttpUrl.GET_DEVICE_INFO_BY_ID, paramsMap, headerMap, new CallBackUtil.CallBackString() {

            @Override
            public void onFailure(Call call, Exception e) {
                Toast.makeText(A8AddSuccessActivity.this, "获取详情失败", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onResponse(String response) {
                // The response must hold a "data" object. Missing data or any of the four required
                // fields gives the same failure toast as a network error.
                Map<String, Object> map = JSON.parseObject(response, Map.class);
                JSONObject jb_data = (JSONObject) map.get("data");
                if (jb_data == null || jb_data.get("productNo") == null || jb_data.get("deviceStatus") == null
                        || jb_data.get("name") == null || jb_data.get("id") == null) {
                    Toast.makeText(A8AddSuccessActivity.this, "获取详情失败", Toast.LENGTH_SHORT).show();
                    return;
                }

                String productNo = jb_data.get("productNo").toString();
                // serviceAddress is optional and becomes "" when absent.
                String serviceAddress = jb_data.get("serviceAddress") == null ? "" : jb_data.get("serviceAddress").toString();
                String deviceStatus = jb_data.get("deviceStatus").toString();
                String devName = jb_data.get("name").toString();
                String deviceRelationId = jb_data.get("id").toString();

                gotoDetail(serviceAddress, deviceStatus, devName, deviceRelationId, productNo);
            }
        });

    }


    /**
     * Chooses the detail screen by productNo. The Bluetooth-plus-Wi-Fi models get serviceAddress
     * split on ":" and p2pId as DevId. The Bluetooth-only models get the lower-cased mac as DevId.
     */
    private void gotoDetail(String serviceAddress, String deviceStatus, String devName, String deviceRelationId, String productNo) {

        Intent intent;
        if (productNo.equals("doorlock_a8") || productNo.equals("doorlock_l8pro")
                || productNo.equals("doorlock_a8progd") || productNo.equals("doorlock_l8progd")) { // 蓝牙+wifi门锁详情
            intent = new Intent(this, A8DoorLockDetailActivity.class);
            String ipAddr = serviceAddress;
            // For example, "host:9000" gives IpPort "host" and IpDuan "9000". An empty address
            // yields one element, so neither extra is added.
            String[] split = ipAddr.split(":");
            if (split != null) {
                if (split.length > 1) {
                    intent.putExtra("IpPort", split[0]);
                    intent.putExtra("IpDuan", split[1]);
                }
            }
            intent.putExtra("deviceDetaiMapper", deviceDetaiMapper);
            intent.putExtra("DevId", p2pId);
        } else if (productNo.equals("doorlock_a8_s") || productNo.equals("doorlock_l8") || productNo.equals("doorlock_a8f")
                || productNo.equals("doorlock_l8f") || productNo.equals("doorlock_a8gd") || productNo.equals("doorlock_l8gd")
                || productNo.equals("doorlock_a8fgd") || productNo.equals("doorlock_l8fgd")) { // 蓝牙
            intent = new Intent(this, L8DoorLockDetailActivity.class);
            intent.putExtra("DevId", mac.toLowerCase());
            intent.putExtra("deviceDetaiMapper", deviceDetaiMapper);
        } else {
            intent = null;
        }

        // unknown product type: no detail screen to open
        if (intent == null) {
            return;
        }

        // Extras shared by both detail screens; mac is lower-cased here too, matching the DevId
        // sent to L8DoorLockDetailActivity.
        intent.putExtra("deviceId", deviceId);
        intent.putExtra("bleBindKey", bleBindKey);
        intent.putExtra("deviceRelationId", deviceRelationId);
        intent.putExtra("mac", mac.toLowerCase());
        intent.putExtra("deviceStatus", deviceStatus);
        intent.putExtra("name", devName);
        startActivity(intent);
        finish();

    }

}
