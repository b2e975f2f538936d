/*
 * Shows a door lock's identifiers and reloads them from the server. initView binds the views,
 * reads the saved token plus the deviceId and uuid extras, sets up pull-to-refresh and fires the
 * first request; each later pull calls the same getDeviceOtherInfo. The request posts deviceId
 * with the token in a header, and its callback fills the IMEI and IMSI fields from the response
 * while the SID field shows the uuid extra. Each callback path ends the refresh indicator, passing
 * true only when the code is 0 and the fields are filled without an exception.
 */
package com.ds.dsll.activity.h05;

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
import com.ds.dsll.okhttputil.CallBackUtil;
import com.ds.dsll.okhttputil.OkhttpUtil;
import com.ds.dsll.utis.HttpUrl;
import com.ds.dsll.utis.LogUtil;
import com.ds.dsll.utis.SharePerenceUtils;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;

public class JXDoorLockSettingActivity extends AppCompatActivity implements OnRefreshListener, View.OnClickListener {
    public ImageView img_mscs_back;
    public TextView tv_mscs_title, tv_mscs_sid, tv_mscs_imei, tv_mscs_imsi;
    public SmartRefreshLayout refreshLayout;
    /**
     * Holds this activity as the Context for preferences and toasts; it is assigned in onCreate
     * before initView runs.
     */
    public Activity getActivity;
    public SharePerenceUtils sharePerenceUtils;
    public String token = "";
    public String deviceId = "";
    public String uuid = "";
    public Intent intent;
    /**
     * Holds the "data" object of the last code-0 response and is replaced on each one.
     */
    public Map<String,Object> dataMap = new HashMap<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_jxdoor_lock_setting);
        getActivity = this;
        initView();

    }

    @Override
    public void onRefresh(@NonNull RefreshLayout refreshLayout) {
        // The indicator is stopped by the request callbacks once the outcome is known.
        getDeviceOtherInfo();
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
        refreshLayout.setEnableOverScrollDrag(true);//是否启用越界拖动
        refreshLayout.setEnableNestedScroll(true);//是否启用嵌套滚动
        // Blocks touches on the content while a refresh runs, so the fields are not handled
        // mid-update.
        refreshLayout.setDisableContentWhenRefresh(true);//是否在刷新的时候禁止列表的操作
        refreshLayout.setOnRefreshListener(this);//刷新监听
        sharePerenceUtils = new SharePerenceUtils(getActivity);
        token = (String) sharePerenceUtils.getUserPreferences().get("token");
        // token, deviceId and uuid are all read before getDeviceOtherInfo is called at the end,
        // since the request and its callback use these fields.
        intent = getIntent();
        deviceId = intent.getStringExtra("deviceId");
        uuid = intent.getStringExtra("uuid");
        getDeviceOtherInfo();
    }

    public void getDeviceOtherInfo() {
        try {
            Map<String, String> paramsMpa = new HashMap<>();
            paramsMpa.put("deviceId", deviceId);
            Map<String, String> headerMap = new HashMap<>();
            headerMap.put("token", token);
            System.out.println("=======headerMap=====" + headerMap);
            // The reply arrives later through the callback, so this try only covers building and
            // sending the request; exceptions thrown inside the callbacks do not reach the outer
            // catch.
            OkhttpUtil.okHttpPost(HttpUrl.GETDOORLOCKINFO, paramsMpa, headerMap, new CallBackUtil.CallBackString() {
                @Override
                public void onFailure(Call call, Exception e) {
                    LogUtil.e("======onFailure======" + e.getMessage());
                    // Passing false ends the refresh indicator as failed; a network error only
                    // reaches the log, with no toast for the user.
                    refreshLayout.finishRefresh(false);
                }

                @Override
                public void onResponse(String response) {
                    System.out.println("======response==333=" + response);
                    Map<String, Object> map = JSON.parseObject(response, Map.class);
                    // A response that carries a "status" key is treated as an error body and goes
                    // to the "获取数据失败" toast branch; only responses without it are checked for
                    // "code".
                    if (!map.containsKey("status")) {
                        try {
                            // The cast needs "code" to be an Integer; a missing code (null
                            // unboxing) or another type throws and lands in the catch below, which
                            // shows "解析失败". A null "data" fails the same way at the IMEI line.
                            int code = (int) map.get("code");
                            if (code == 0) {
                                dataMap=(Map<String, Object>) map.get("data");
                                // The SID comes from the uuid extra, not from the response; null
                                // values in any of the three fields show as empty text.
                                tv_mscs_sid.setText(uuid==null?"":uuid);
                                tv_mscs_imei.setText(dataMap.get("imei")==null?"":dataMap.get("imei").toString());
                                tv_mscs_imsi.setText(dataMap.get("imsi")==null?"":dataMap.get("imsi").toString());
                                refreshLayout.finishRefresh(true);
                            } else {
                                refreshLayout.finishRefresh(false);
                                // A non-zero code shows the server's "msg" text as-is.
                                Toast.makeText(getActivity, (String) map.get("msg"), Toast.LENGTH_SHORT).show();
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

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.img_mscs_back:
            case R.id.tv_mscs_title:
                finish();
                break;
        }
    }
}
