/*
 * Waiting screen shown after an upgrade starts. On creation it stores identify from the intent and
 * starts a 50-second CountTimerUtil. When the timer finishes, deviceUpgrade queries upgrade status
 * for identify and refreshes SystemUpgradeManager. If neither firmware nor app reports status "1",
 * it closes the cached upgrade screens and itself. Otherwise it sets the timer's length back to
 * 50000 ms. Back is ignored, so only the button or a completed check leaves the screen, and
 * onDestroy cancels the timer.
 */
package com.ds.dsll.old.activity.s8.system;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.alibaba.fastjson.JSON;
import com.ds.dsll.R;
import com.ds.dsll.module.base.tool.CountTimerUtil;
import com.ds.dsll.module.data.UserData;
import com.ds.dsll.old.bean.SystemUpgradeBean;
import com.ds.dsll.old.manager.SystemUpgradeManager;
import com.ds.dsll.old.okhttputil.CallBackUtil;
import com.ds.dsll.old.okhttputil.OkhttpUtil;
import com.ds.dsll.old.utis.CacheActivityUtils;
import com.ds.dsll.old.utis.HttpUrl;
import com.ds.dsll.old.utis.LogUtil;
import com.ds.dsll.old.utis.Utils;
import com.google.gson.Gson;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;

public class NasSystemSucceedActivity extends AppCompatActivity implements View.OnClickListener {
    public CountTimerUtil saveModeTime;
    public TextView  tv_back_home_app;

    public String identify = "";
    public final int int_type = 2;
    public final String deviceId = "";
    public int type;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_nas_system_succeed);

        Utils.fullScreen(this, true);
        initView();
        intentSetting();
    }

    private void initView(){
        View statusBarView = findViewById(R.id.statusBarView);
        ViewGroup.LayoutParams layoutParams = statusBarView.getLayoutParams();
        layoutParams.height = Utils.getStatusBarHeight(this);
        tv_back_home_app = findViewById(R.id.tv_back_home_app);

        tv_back_home_app.setOnClickListener(this);
    }

    private void intentSetting(){
        identify = getIntent().getStringExtra("identify");
        if (saveModeTime == null) {
            // Runs for 50000 ms and ticks every 1000 ms; each tick logs the whole seconds left,
            // e.g. 49999 ms logs 49.
            saveModeTime = new CountTimerUtil(50000, 1000) {
                @Override
                public void onTick(long millisUntilFinished) {
                    LogUtil.e("S8还剩" + millisUntilFinished / 1000 + "秒");
                }
                @Override
                public void onFinish() {
                    deviceUpgrade();
                }
            };
        }
        if (saveModeTime!=null){
            saveModeTime.start();
        }
    }
    /**
     * Sends one GET with identify as "key" and the user token as a header; every outcome is
     * handled inside the callback.
     */
    private void deviceUpgrade() {
        Map<String, String> params = new HashMap<>();
        params.put("key", identify);
        Map<String,String> headMaps = new HashMap<>();
        headMaps.put("token", UserData.INSTANCE.getToken());
        OkhttpUtil.okHttpGet(HttpUrl.QUERYUPGRADE, params,headMaps, new CallBackUtil.CallBackString() {


            @Override
            public void onFailure(Call call, Exception e) {
                // A network failure clears the cached upgrade data and schedules no retry, so the
                // screen stays until the user taps the button.
                SystemUpgradeManager.getsInstance().clear();
                Log.d("wzd", "e:" + e.getMessage());
            }
            @Override
            public void onResponse(String response) {
                Log.d("wzd", "response:" + response);
                Map<String,Object> data = JSON.parseObject(response, Map.class);
                int code = (int) data.get("code");
                List<Map<String, Object>> dateList = (List<Map<String, Object>>) data.get("data");
                if (code == 0) {
                    if (dateList != null && dateList.size() > 0) {
                        SystemUpgradeBean systemUpgradeBean = new Gson().fromJson(response, SystemUpgradeBean.class);
                        List<SystemUpgradeBean.Data> systemUpgradeData = systemUpgradeBean.getData();
                        SystemUpgradeManager.getsInstance().setSystemUpgradeResult(systemUpgradeData);
                        SystemUpgradeManager.getsInstance().setCode(systemUpgradeBean.getCode());
                        SystemUpgradeBean.Data firmwareData = SystemUpgradeManager.getsInstance().getFirmwareData();
                        SystemUpgradeBean.Data appData = SystemUpgradeManager.getsInstance().getAppData();
                        if (firmwareData != null) {
                            // Copies status into statusType so later readers of the manager see
                            // it; a value of "1" counts as still upgrading below.
                            firmwareData.setStatusType(firmwareData.getStatus());
                        }
                        if (appData != null) {
                            appData.setStatusType(appData.getStatus());
                        }
                        boolean firmwareUpgrading = firmwareData != null && "1".equals(firmwareData.getStatusType());
                        boolean appUpgrading = appData != null && "1".equals(appData.getStatusType());
                        // Example: firmware "1" and app "0" make firmwareUpgrading true, so the
                        // screen keeps waiting; only when neither is "1" does it close.
                        if (!firmwareUpgrading && !appUpgrading) {
                            if (saveModeTime != null) {
                                saveModeTime.cancel();
                                saveModeTime = null;
                            }
                            // Closes screens registered earlier in the flow, such as
                            // NasSystemSettingsActivity through joinActivity, before finishing
                            // this one.
                            CacheActivityUtils.finishA8Activity();
                            finish();
                            return;
                        }
                        if (saveModeTime != null) {
                            // Sets the countdown length back to 50000 ms; whether this restarts
                            // the count depends on CountTimerUtil.
                            saveModeTime.setMillisInFuture(50000);
                        }
                    } else {
                        // A success code with no data entries is treated as finished.
                        if (saveModeTime != null) {
                            saveModeTime.cancel();
                            saveModeTime = null;
                        }
                        CacheActivityUtils.finishA8Activity();
                        finish();
                    }
                }else {
                    // Any non-zero code reissues the request at once, with no delay and no limit.
                    deviceUpgrade();
                }
            }

        });
    }

    /**
     * Empty on purpose, so the system back action does nothing on this screen.
     */
    @Override
    public void onBackPressed() {

    }

    @Override
    public void onClick(View v) {
        int i = v.getId();
        if (i == R.id.tv_back_home_app) {
            CacheActivityUtils.finishA8Activity();
            finish();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancelling here keeps onFinish from firing a request after the activity is destroyed.
        if (saveModeTime!=null){
            saveModeTime.cancel();
            saveModeTime = null;
        }
    }
}
