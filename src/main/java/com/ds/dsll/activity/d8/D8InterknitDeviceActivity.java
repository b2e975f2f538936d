/*
 * Shows the devices interconnected with one device and lets the user add another, view or create
 * an invite code, or open one entry's detail screen. initView sets deviceId from the Intent and
 * the token from preferences, and every request uses both. onResume refetches the list each time,
 * so changes made in the add or detail screens show on return. Tapping an entry unpacks its ids
 * and the view flag from its permissionJson and passes them to the detail screen.
 */
package com.ds.dsll.activity.d8;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.ds.dsll.R;
import com.ds.dsll.adapter.D8InterknitDeviceAdapter;
import com.ds.dsll.okhttputil.CallBackUtil;
import com.ds.dsll.okhttputil.OkhttpUtil;
import com.ds.dsll.utis.DiaglogUtils;
import com.ds.dsll.utis.HttpUrl;
import com.ds.dsll.utis.LogUtil;
import com.ds.dsll.utis.SharePerenceUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;

/**
 * 设备互联
 */
public class D8InterknitDeviceActivity extends AppCompatActivity implements View.OnClickListener {
    public ImageView bar_back;
    public TextView bar_title, tv_add_device, tv_check_invite_code, tv_create_invite_code;
    public RecyclerView rv_device_list;
    public SharePerenceUtils sharePerenceUtils;
    public Intent intent;
    public String token = "";
    public String deviceId = "";
    public D8InterknitDeviceAdapter d8InterknitDeviceAdapter;
    public List<Map<String, Object>> dataList = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_d8_interknit_device);
        initView();
    }

    @Override
    public void onResume() {
        super.onResume();
        getDeviceList();
    }

    /**
     * Fetches the interconnected list for deviceId. Only a reply whose code equals Integer 0
     * replaces dataList, so a failure, a missing code or any other code keeps the current list.
     * Network failures are only logged.
     */
    private void getDeviceList() {
        Map<String, String> getMap = new HashMap<>();
        getMap.put("deviceId", deviceId);
        Map<String, String> mapHeader = new HashMap<>();
        mapHeader.put("token", token);
        OkhttpUtil.okHttpGet(HttpUrl.GETD8DEVICELIST, getMap, mapHeader, new CallBackUtil.CallBackString() {
            @Override
            public void onFailure(Call call, Exception e) {
                LogUtil.e("设备列表失败");
            }

            @Override
            public void onResponse(String response) {
                LogUtil.e("设备列表成功==" + response);
                Map<String, Object> dataMap = JSON.parseObject(response, Map.class);
                // Comparing through Integer.valueOf(0).equals avoids unboxing, so a missing code
                // simply counts as not zero.
                if (Integer.valueOf(0).equals(dataMap.get("code"))) {
                    dataList = (List<Map<String, Object>>) dataMap.get("data");
                    d8InterknitDeviceAdapter.setData(dataList);
                }
            }
        });
    }

    private void initView() {
        bar_back = findViewById(R.id.bar_back);
        bar_title = findViewById(R.id.bar_title);
        tv_add_device = findViewById(R.id.tv_add_device);
        tv_check_invite_code = findViewById(R.id.tv_check_invite_code);
        tv_create_invite_code = findViewById(R.id.tv_create_invite_code);
        rv_device_list = findViewById(R.id.rv_device_list);
        sharePerenceUtils = new SharePerenceUtils(this);
        token = (String) sharePerenceUtils.getUserPreferences().get("token");
        intent = getIntent();
        deviceId = intent.getStringExtra("deviceId");
        bar_title.setText("设备互联");
        bar_back.setOnClickListener(this);
        bar_title.setOnClickListener(this);
        tv_add_device.setOnClickListener(this);
        tv_check_invite_code.setOnClickListener(this);
        tv_create_invite_code.setOnClickListener(this);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        rv_device_list.setLayoutManager(layoutManager);
        // The callback passes the tapped position and the displayed name; the entry is looked up
        // again in the adapter's current data at that position.
        d8InterknitDeviceAdapter = new D8InterknitDeviceAdapter(this, new D8InterknitDeviceAdapter.OnMyItemClickListener() {
            @Override
            public void myItemClick(int position, String name) {
                List<Map<String, Object>> list = d8InterknitDeviceAdapter.getData();
                // id is the record of this pairing and becomes deviceDeviceId in the detail
                // screen. inviteDeviceid, spelled with a lower-case d in the server data, is the
                // other device.
                String deviceDeviceId = list.get(position).get("id").toString();
                String inviteDeviceId = list.get(position).get("inviteDeviceid").toString();
                // permissionJson arrives as a JSON string inside the entry, so it is parsed a
                // second time to read its view flag. For example, a view of "0" gives a checked
                // switch in the detail screen.
                Map<String, Object> jsonMap = JSON.parseObject((String) list.get(position).get("permissionJson"), Map.class);
                String view = (String) jsonMap.get("view");
                startActivity(new Intent(D8InterknitDeviceActivity.this, D8DeviceDetailsActivity.class)
                        .putExtra("inviteDeviceId", inviteDeviceId)
                        .putExtra("deviceId", deviceId)
                        .putExtra("deviceDeviceId", deviceDeviceId)
                        .putExtra("deviceName", name)
                        .putExtra("view", view));
            }
        });
        rv_device_list.setAdapter(d8InterknitDeviceAdapter);
    }

    /**
     * Shared by the view and create buttons, which differ only in url. Both send deviceId with the
     * token header. On code 0, the returned data string is shown as the invite code in a dialog
     * that explains its use. Other codes and failures show nothing to the user.
     */
    private void viewOrCreateCode(String url) {
        Map<String, String> getMap = new HashMap<>();
        getMap.put("deviceId", deviceId);
        Map<String, String> mapHeader = new HashMap<>();
        mapHeader.put("token", token);
        OkhttpUtil.okHttpGet(url, getMap, mapHeader, new CallBackUtil.CallBackString() {
            @Override
            public void onFailure(Call call, Exception e) {
                LogUtil.e("邀请码失败");
            }

            @Override
            public void onResponse(String response) {
                LogUtil.e("邀请码成功==" + response);
                Map<String, Object> dataMap = JSON.parseObject(response, Map.class);
                if (Integer.valueOf(0).equals(dataMap.get("code"))) {
                    String code = (String) dataMap.get("data");
                    DiaglogUtils.ShowInvitationCode(D8InterknitDeviceActivity.this, code, "该邀请码用于对方用户添加本设备至设备互联列表，以获取设备与设备之间的视频通话权限");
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
            case R.id.tv_add_device:
                startActivity(new Intent(this, D8AddDeviceActivity.class).putExtra("deviceId", deviceId));
                break;
            case R.id.tv_check_invite_code:
                viewOrCreateCode(HttpUrl.VIEWCODE);
                break;
            case R.id.tv_create_invite_code:
                viewOrCreateCode(HttpUrl.GENERATECODE);
                break;
        }
    }
}
