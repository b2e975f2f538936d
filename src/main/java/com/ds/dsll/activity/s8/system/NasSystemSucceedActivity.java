/*
 * Shown after an upgrade has started: it waits 50 seconds, then asks the server for the upgrade
 * status using the identify key. When firmware or app status is "1", it resets the timer's
 * duration to 50000 ms. When neither is "1", or no data comes back, it cancels the timer and
 * closes every cached A8 screen and itself. A non-zero response code makes it ask again at once.
 * The back key is ignored, the button closes the cached A8 screens, and onDestroy cancels the
 * timer.
 */
package com.ds.dsll.activity.s8.system;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.alibaba.fastjson.JSON;
import com.ds.dsll.R;
import com.ds.dsll.bean.SystemUpgradeBean;
import com.ds.dsll.manager.SystemUpgradeManager;
import com.ds.dsll.okhttputil.CallBackUtil;
import com.ds.dsll.okhttputil.OkhttpUtil;
import com.ds.dsll.utis.CacheActivityUtils;
import com.ds.dsll.utis.CountTimerUtil;
import com.ds.dsll.utis.HttpUrl;
import com.ds.dsll.utis.LogUtil;
import com.ds.dsll.utis.SharePerenceUtils;
import com.ds.dsll.utis.Utils;
import com.google.gson.Gson;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;

/**
 * A8系统升级完成UI
 */
public class NasSystemSucceedActivity extends AppCompatActivity implements View.OnClickListener {
    public TextView tv_back_home_app;
    public int type, int_type = 2;
    public String deviceId = "";
    /**
     * Null before creation and after any cancel; every cancel site nulls it so later null checks
     * skip it.
     */
    public CountTimerUtil saveModeTime;
    public String identify = "";

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_nas_system_succeed);
        Utils.fullScreen(this, true);
        initView();
        intentSetting();
    }

    private void initView() {
        findViewById(R.id.statusBarView).getLayoutParams().height = Utils.getStatusBarHeight(this);
        tv_back_home_app = (TextView) findViewById(R.id.tv_back_home_app);
        tv_back_home_app.setOnClickListener(this);
    }

    private void intentSetting() {
        Intent intent = getIntent();
        identify = intent.getStringExtra("identify");
        // The null check keeps a second timer from being created if this runs again.
        if (saveModeTime == null) {
            // 50 000 ms in total with 1 000 ms ticks, so onTick logs 49, 48 and so on down, and
            // onFinish fires the status query.
            saveModeTime = new CountTimerUtil(50 * 1000,1000) {
                @Override
                public void onTick(final long millisUntilFinished) {
                    LogUtil.e("S8还剩" + millisUntilFinished / 1000 + "秒");
                }
                @Override
                public void onFinish() {
                    deviceUpgrade();
                }
            };
        }
        if (saveModeTime != null) {
            saveModeTime.start();
        }
    }

    /**
     * get请求 确认APP或固件是否更新
     */
    private void deviceUpgrade() {
        // GET request with "key" set to identify and the stored token as a header; the token is
        // read from preferences on each call.
        Map<String, String> map = new HashMap<>();
        map.put("key", identify);
        Map<String, String> headerMap = new HashMap<>();
        SharePerenceUtils sharePerenceUtils = new SharePerenceUtils(this);
        Map<String, Object> userPreferences = sharePerenceUtils.getUserPreferences();
        String token = (String) userPreferences.get("token");
        headerMap.put("token", token);
        String url = HttpUrl.QUERYUPGRADE;
        OkhttpUtil.okHttpGet(url, map, headerMap, new CallBackUtil.CallBackString() {
            @Override
            public void onFailure(Call call, Exception e) {
                // The cached upgrade data is cleared; no further request is made from this path.
                SystemUpgradeManager.getsInstance().clear();
                Log.d("wzd", "e:" + e.getMessage());
            }

            @Override
            public void onResponse(String response) {
                Log.d("wzd", "response:" + response.toString());
                Map map = JSON.parseObject(response, Map.class);
                // The loosely typed map is used only to read the code and test whether "data" is
                // non-empty; the full reply is parsed again with Gson below.
                int code = (int) map.get("code");
                List<SystemUpgradeBean.Data> list = (List<SystemUpgradeBean.Data>) map.get("data");
                if (code == 0) {
                    if (list != null && list.size() > 0) {
                        Gson gson = new Gson();
                        SystemUpgradeBean systemUpgradeBean = gson.fromJson(response, SystemUpgradeBean.class);
                        List<SystemUpgradeBean.Data> datas = systemUpgradeBean.getData();
                        // The parsed list is stored in the manager first, then the firmware and
                        // app entries are read back from it.
                        SystemUpgradeManager.getsInstance().setSystemUpgradeResult(datas);
                        SystemUpgradeManager.getsInstance().setCode(systemUpgradeBean.getCode());
                        SystemUpgradeBean.Data firmwareData = SystemUpgradeManager.getsInstance().getFirmwareData();
                        SystemUpgradeBean.Data appData = SystemUpgradeManager.getsInstance().getAppData();
                        if (firmwareData != null) {
                            // statusType is copied from status so the check below reads a value
                            // set from this reply.
                            firmwareData.setStatusType(firmwareData.getStatus());
                        }
                        if (appData != null) {
                            appData.setStatusType(appData.getStatus());
                        }
                        if ((firmwareData != null && "1".equals(firmwareData.getStatusType())) ||
                                (appData != null && "1".equals(appData.getStatusType()))) {
                            if (saveModeTime != null) {
                                // Only the duration is reset here; no start call is made on the
                                // timer in this method.
                                saveModeTime.setMillisInFuture(50000);
                            }
                        } else {
                            if (saveModeTime != null) {
                                saveModeTime.cancel();
                                saveModeTime = null;
                            }
                            // Closing the cached A8 screens and this one ends the upgrade flow
                            // once neither status is "1".
                            CacheActivityUtils.finishA8Activity();
                            finish();
                        }
                    } else {
                        if (saveModeTime != null) {
                            saveModeTime.cancel();
                            saveModeTime = null;
                        }
                        CacheActivityUtils.finishA8Activity();
                        finish();
                    }
                } else {
                    // Any non-zero code repeats the same request immediately, with no delay or
                    // retry limit in this method.
                    deviceUpgrade();
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_back_home_app:
                CacheActivityUtils.finishA8Activity();
                finish();
                break;
        }
    }

    @Override
    public void onBackPressed() {

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancelling here stops onFinish from sending a request after the screen is gone.
        if (saveModeTime != null) {
            saveModeTime.cancel();
            saveModeTime = null;
        }
    }
}
