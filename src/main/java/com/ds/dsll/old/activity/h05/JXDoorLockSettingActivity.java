/*
 * Shows a door lock's identifying details and reloads them on pull-to-refresh. onCreate inflates
 * the layout and hands off to initView, which binds the views, reads the session token and the
 * deviceId and uuid extras, then starts the first request. getDeviceOtherInfo posts the deviceId
 * with the token as a header. Its callback fills the IMEI and IMSI rows from the reply's data map
 * and the SID row from the uuid extra. Every outcome of the callback closes the refresh indicator,
 * passing true only on success.
 */
package com.ds.dsll.old.activity.h05;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.alibaba.fastjson.JSON;
import com.ds.dsll.R;
import com.ds.dsll.module.data.UserData;
import com.ds.dsll.old.okhttputil.CallBackUtil;
import com.ds.dsll.old.okhttputil.OkhttpUtil;
import com.ds.dsll.old.utis.HttpUrl;
import com.ds.dsll.old.utis.LogUtil;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;

public class JXDoorLockSettingActivity extends AppCompatActivity implements OnRefreshListener, View.OnClickListener {
    public ImageView img_mscs_back;
    public TextView tv_mscs_title;
    public TextView tv_mscs_sid;
    public TextView tv_mscs_imei;
    public TextView tv_mscs_imsi;

    public String token="";
    public String deviceId = "";
    public String uuid = "";
    /**
     * Context for the toasts shown from the request callback; set to this activity in onCreate.
     */
    public Activity getActivity;
    public Intent intent;
    /**
     * Holds the data object of the last successful reply and is replaced as a whole on each
     * success.
     */
    public Map<String, Object> dataMap = new HashMap<>();
    public SmartRefreshLayout refreshLayout;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_jxdoor_lock_setting);
        getActivity = this;
        initView();
    }

    private void initView() {
        img_mscs_back = (ImageView) findViewById(R.id.img_mscs_back);
        tv_mscs_title = (TextView) findViewById(R.id.tv_mscs_title);

        tv_mscs_sid = (TextView) findViewById(R.id.tv_mscs_sid);
        tv_mscs_imei = (TextView) findViewById(R.id.tv_mscs_imei);
        tv_mscs_imsi = (TextView) findViewById(R.id.tv_mscs_imsi);

        refreshLayout = (SmartRefreshLayout) findViewById(R.id.refreshLayout);


        img_mscs_back.setOnClickListener(this);
        tv_mscs_title.setOnClickListener(this);

        refreshLayout.setEnableOverScrollDrag(true);
        refreshLayout.setEnableNestedScroll(true);
        // Blocks touches on the content while a refresh runs, so the rows cannot be used
        // mid-reload.
        refreshLayout.setDisableContentWhenRefresh(true);
        refreshLayout.setOnRefreshListener(this);

        // The token and both extras must be read before getDeviceOtherInfo runs, because it sends
        // them; a missing extra leaves its field null.
        token = UserData.INSTANCE.getToken();
        intent = getIntent();
        deviceId = intent.getStringExtra("deviceId");
        uuid = intent.getStringExtra("uuid");

        getDeviceOtherInfo();
    }

    @Override
    public void onRefresh(@NonNull RefreshLayout refreshlayout) {
        // The refresh indicator closes when the request above answers.
        getDeviceOtherInfo();
    }

    public void getDeviceOtherInfo(){
        try {
            Map<String, String> params = new HashMap<>();
            params.put("deviceId", deviceId);

            Map<String, String> headmap = new HashMap<>();
            headmap.put("token", token);
            OkhttpUtil.okHttpPost(HttpUrl.GETDOORLOCKINFO, params,headmap, new CallBackUtil.CallBackString() {
                @Override
                public void onFailure(Call call, Exception e) {
                    LogUtil.e("======onFailure======"+e.getMessage());
                    refreshLayout.finishRefresh(false);
                }

                @Override
                public void onResponse(String response) {
                    // A reply with a status key is treated as a failure and its code is not
                    // checked. Otherwise code 0 means success: a reply like
                    // {code:0,data:{imei:...,imsi:...}} fills the rows, while {code:5,msg:...}
                    // shows msg in a toast.
                    Map map = JSON.parseObject(response, Map.class);
                    if (!map.containsKey("status")) {
                        try {
                            // If code is missing or is not an Integer, the cast or unboxing
                            // throws, and the catch below reports a parse failure instead of
                            // ending the app.
                            if (((Integer) map.get("code")) == 0) {
                                dataMap = (Map<String, Object>) map.get("data");
                                // The SID row comes from the uuid extra, not from the reply; an
                                // absent imei or imsi value shows as empty text.
                                tv_mscs_sid.setText(uuid==null?"":uuid);
                                tv_mscs_imei.setText(dataMap.get("imei")==null?"":dataMap.get("imei").toString());
                                tv_mscs_imsi.setText(dataMap.get("imsi")==null?"":dataMap.get("imsi").toString());
                                refreshLayout.finishRefresh(true);
                            } else {
                                refreshLayout.finishRefresh(false);
                                String msg = (String) map.get("msg");
                                Toast.makeText(getActivity, msg, Toast.LENGTH_SHORT).show();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            refreshLayout.finishRefresh(false);
                            Toast.makeText(getActivity, "解析失败", Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        refreshLayout.finishRefresh(false);
                        Toast.makeText(getActivity, "获取数据失败", Toast.LENGTH_SHORT).show();
                    }

                }
            });
        }catch (Exception e){
            e.printStackTrace();
        }

    }

    @Override
    public void onClick(View v) {
        // Only the back icon and the title register this listener, and either one closes the
        // screen.
        switch (v.getId()){
            case R.id.img_mscs_back:
            case R.id.tv_mscs_title:
                finish();
        }
    }
}
