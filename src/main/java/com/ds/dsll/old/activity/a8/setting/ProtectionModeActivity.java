/*
 * Shows and changes a lock's arming mode with a single Switch. initView reads the token, p2pId,
 * deviceId and power extra, then getDeviceOtherInfo fetches the lock info and sets the switch from
 * "arming": "1" turns it on, and "2" or a missing value turns it off. Tapping the switch sends the
 * new value as JSON {arming, p2pId} through ReportParam.updateLockSetting. When power is 20 or
 * less, the first tap is undone and a low-battery tip is shown. index records that tap, so later
 * taps go through.
 */
package com.ds.dsll.old.activity.a8.setting;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.ds.dsll.R;
import com.ds.dsll.module.base.ui.BaseActivity;
import com.ds.dsll.module.data.UserData;
import com.ds.dsll.old.activity.a8.ReportParam;
import com.ds.dsll.old.okhttputil.CallBackUtil;
import com.ds.dsll.old.okhttputil.OkhttpUtil;
import com.ds.dsll.old.utis.HttpUrl;
import com.ds.dsll.old.utis.LogUtil;
import com.ds.dsll.old.view.ActionSheet;

import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;

public class ProtectionModeActivity extends BaseActivity {

    public ImageView bar_back;
    public TextView bar_title;
    public Switch switch_protection_mode;
    public Intent intent;
    /**
     * Holds the last arming value sent, either "1" or "2".
     */
    public String yjbf = "";
    public String token = "";
    public String p2pId = "";
    public String deviceId = "";
    public String arming = "";
    /**
     * Defaults to 0 when the intent has no "power" extra, which falls into the low-power branch of
     * onClick.
     */
    public int power = 0;
    /**
     * Counts the low-power tips shown. Only the difference between 0 and non-zero matters.
     */
    public int index = 0;

    @Override
    public int getLayoutId() {
        return R.layout.activity_protection_mode;
    }

    @Override
    public void initView() {
        bar_back = (ImageView) findViewById(R.id.left_image_view);
        bar_title = (TextView) findViewById(R.id.center_text_view);
        bar_title.setText("布防模式");
        switch_protection_mode = (Switch) findViewById(R.id.switch_protection_mode);
        switch_protection_mode.setOnClickListener(this);
        bar_back.setOnClickListener(this);
        bar_title.setOnClickListener(this);
        token = UserData.INSTANCE.getToken();
        intent = getIntent();
        p2pId = intent.getStringExtra("p2pId");
        deviceId = intent.getStringExtra("deviceId");
        power = intent.getIntExtra("power", 0);
        setResult(110);
        // The fetch starts here because this screen does its setup in initView.
        getDeviceOtherInfo();
    }

    public void getDeviceOtherInfo() {
        try {
            Map<String, String> dataP = new HashMap<>();
            dataP.put("deviceId", deviceId);
            Map<String, String> headerP = new HashMap<>();
            headerP.put("token", token);
            OkhttpUtil.okHttpPost(HttpUrl.GETDOORLOCKINFO, dataP, headerP, new CallBackUtil.CallBackString() {
                @Override
                public void onFailure(Call call, Exception e) {

                    LogUtil.e("======onFailure======" + e.getMessage());
                    Toast.makeText(ProtectionModeActivity.this, "获取数据失败", Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onResponse(String response) {
                    Map mapObj = JSON.parseObject(response, Map.class);
                    if (!mapObj.containsKey("status")) {
                        try {
                            // The reply is checked as in the other screens: a "status" key means
                            // failure, and a missing or non-Integer "code" ends in the
                            // parse-failure toast.
                            int status = (int) mapObj.get("code");
                            if (status == 0) {
                                Map doorData = (Map) mapObj.get("data");
                                // A missing "arming" counts as "2", which unchecks the switch. Any
                                // value other than "1" or "2" leaves the switch as it was.
                                arming = doorData.get("arming") == null ? "2" : doorData.get("arming").toString();
                                if (arming.equals("1")) {
                                    switch_protection_mode.setChecked(true);
                                } else if (arming.equals("2")) {
                                    switch_protection_mode.setChecked(false);
                                }

                            } else {
                                Toast.makeText(ProtectionModeActivity.this, (String) mapObj.get("msg"), Toast.LENGTH_SHORT).show();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            Toast.makeText(ProtectionModeActivity.this, "解析失败", Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Toast.makeText(ProtectionModeActivity.this, "获取数据失败", Toast.LENGTH_SHORT).show();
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
            case R.id.left_image_view:
                finish();
                break;
            case R.id.switch_protection_mode:
                // The Switch has already toggled itself when this listener runs. Take power 15:
                // the first tap calls setChecked with the opposite state to restore the previous
                // value, shows the tip, and sets index to 1. The second tap then sends the new
                // state. With power 80, every tap sends at once.
                if (power <= 20) {
                    if (index == 0) {
                        switch_protection_mode.setChecked(!switch_protection_mode.isChecked());
                        ActionSheet.TipsDialog(ProtectionModeActivity.this, "门锁处于低电量状态中，该功能有可能设置失败，为确保设置成功，请及时给门锁充电", "确定");
                        index++;
                    } else {
                        // Uses the same encoding as the server reply: unchecked maps to "2" and
                        // checked maps to "1".
                        if (switch_protection_mode.isChecked() == false) {
                            yjbf = "2";
                        } else {
                            yjbf = "1";
                        }
                        JSONObject object = new JSONObject();
                        object.put("arming", yjbf);
                        object.put("p2pId", p2pId);
                        updateLockSetting(object);
                    }
                } else {
                    if (switch_protection_mode.isChecked() == false) {
                        yjbf = "2";
                    } else {
                        yjbf = "1";
                    }
                    JSONObject object = new JSONObject();
                    object.put("arming", yjbf);
                    object.put("p2pId", p2pId);
                    updateLockSetting(object);
                }
                break;
        }
    }

    /**
     * Either outcome only shows a toast. The switch keeps the state the user chose.
     */
    private void updateLockSetting(JSONObject data) {
        ReportParam.updateLockSetting(data, new ReportParam.Callback() {
            @Override
            public void onFailure(String msg) {
                Toast.makeText(ProtectionModeActivity.this, msg, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess() {
                Toast.makeText(ProtectionModeActivity.this, "设置成功", Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The result code 110 is set again at teardown, matching the call in initView.
        setResult(110);
    }
}
