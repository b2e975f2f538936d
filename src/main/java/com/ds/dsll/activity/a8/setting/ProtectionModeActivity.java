/*
 * Shows and changes a door lock's arming state with one switch. On creation it reads the login
 * token from user preferences and the p2pId, deviceId and battery power from the launching intent,
 * then posts the deviceId to fetch lock info. The switch is set from the returned "arming" field.
 * A tap on the switch posts a JSON body with the new arming value and the p2pId. When power is 20
 * or below, the first tap is undone and a low-battery tip is shown, and only later taps send the
 * update. All outcomes are reported with Toasts only.
 */
package com.ds.dsll.activity.a8.setting;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.ds.dsll.R;
import com.ds.dsll.okhttputil.CallBackUtil;
import com.ds.dsll.okhttputil.OkhttpUtil;
import com.ds.dsll.utis.HttpUrl;
import com.ds.dsll.utis.LogUtil;
import com.ds.dsll.utis.SharePerenceUtils;
import com.ds.dsll.view.ActionSheet;

import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;

public class ProtectionModeActivity extends AppCompatActivity implements View.OnClickListener {

    public ImageView bar_back;
    public TextView bar_title;

    /**
     * Holds the arming value of the latest update: "1" when the switch ends up checked, "2" when
     * it ends up unchecked.
     */
    public String yjbf="";
    public Switch switch_protection_mode;
    public SharePerenceUtils sharePerenceUtils;
    public String token = "";
    public String p2pId = "";
    public String deviceId = "";
    public Intent intent;
    /**
     * Server arming value, "2" when the response omits it. Any value other than "1" or "2" leaves
     * the switch as it was.
     */
    public String arming = "";
    /**
     * Read from the "power" extra, defaulting to 0, so a missing extra takes the low-battery path
     * below.
     */
    public int power = 0;
    /**
     * Counts low-battery taps. It is 0 only until the first tip has been shown, so the tip appears
     * once per screen instance.
     */
    public int index = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_protection_mode);

        initView();
        // Set on creation so the caller receives result code 110 whichever way the screen is left,
        // including the system back key.
        setResult(110);
    }

    private void initView() {
        bar_back = findViewById(R.id.bar_back);
        bar_title = findViewById(R.id.bar_title);
        bar_title.setText("布防模式");
        switch_protection_mode = findViewById(R.id.switch_protection_mode);
        switch_protection_mode.setOnClickListener(this);
        bar_back.setOnClickListener(this);
        bar_title.setOnClickListener(this);
        sharePerenceUtils = new SharePerenceUtils(this);
        // Sent as the "token" header on both requests of this screen.
        token = (String) sharePerenceUtils.getUserPreferences().get("token");
        intent = getIntent();
        p2pId = intent.getStringExtra("p2pId");
        deviceId = intent.getStringExtra("deviceId");
        power = intent.getIntExtra("power", 0);
        // Runs after the switch is bound, because the async callback writes to it.
        getDeviceOtherInfo();
    }


    /**
     * 获取设备其它信息
     */
    public void getDeviceOtherInfo() {
        try {
            Map<String, String> params = new HashMap<>();
            params.put("deviceId", deviceId);
            Map<String, String> headerMap = new HashMap<>();
            headerMap.put("token", token);
            // Form-posts deviceId with the token header. A network failure is only logged, and the
            // switch keeps its layout default.
            OkhttpUtil.okHttpPost(HttpUrl.GETDOORLOCKINFO, params, headerMap, new CallBackUtil.CallBackString() {
                @Override
                public void onFailure(Call call, Exception e) {
                    LogUtil.e("======onFailure======" + e.getMessage());
                }

                @Override
                public void onResponse(String response) {
                    System.out.println("======response==333=" + response);
                    Map<String, Object> map = JSON.parseObject(response, Map.class);
                    // A body that carries a "status" key is handled as a failure, without reading
                    // code or data.
                    if (!map.containsKey("status")) {
                        try {
                            // Unboxing the cast throws when "code" is missing or not an Integer.
                            // That lands in the catch below, which shows the parse-failure Toast.
                            if ((int) map.get("code") == 0) {
                                Map<String, Object> data = (Map<String, Object>) map.get("data");
                                // Example: data {"arming":1} gives "1" and checks the switch; data
                                // without "arming" gives "2" and unchecks it.
                                arming = data.get("arming") == null ? "2" : data.get("arming").toString();
                                if (arming.equals("1")) {
                                    switch_protection_mode.setChecked(true);
                                } else if (arming.equals("2")) {
                                    switch_protection_mode.setChecked(false);
                                }
                            } else {
                                Toast.makeText(ProtectionModeActivity.this, (String) map.get("msg"), Toast.LENGTH_SHORT).show();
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
    public void onDestroy() {
        super.onDestroy();
        setResult(110);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bar_back:
            case R.id.bar_title:
                finish();
                break;
            case R.id.switch_protection_mode:
                // A Switch flips its own checked state before this listener runs, so isChecked()
                // here is already the state the user asked for.
                if (power <= 20) {
                    if (index == 0) {
                        // Flips the switch back so the first low-battery tap changes nothing.
                        // Example: power 15, switch off. The tap turns it on, this line turns it
                        // off, the tip shows and index becomes 1. The next tap turns it on and
                        // sends arming "1".
                        switch_protection_mode.setChecked(!switch_protection_mode.isChecked());
                        ActionSheet.TipsDialog(this, "门锁处于低电量状态中，该功能有可能设置失败，为确保设置成功，请及时给门锁充电", "确定");
                        index++;
                    } else {
                        if (!switch_protection_mode.isChecked()) {
                            yjbf = "2";
                        } else {
                            yjbf = "1";
                        }
                        JSONObject json = new JSONObject();
                        json.put("arming", yjbf);
                        json.put("p2pId", p2pId);
                        updateDeviceVolume(json);
                    }
                } else {
                    // Above 20 power every tap sends at once, using the same state-to-value
                    // mapping as the branch above.
                    if (!switch_protection_mode.isChecked()) {
                        yjbf = "2";
                    } else {
                        yjbf = "1";
                    }
                    JSONObject json = new JSONObject();
                    json.put("arming", yjbf);
                    json.put("p2pId", p2pId);
                    updateDeviceVolume(json);
                }
                break;
            default:
                // Only the three views registered in initView reach this switch, so any other id
                // is rejected.
                throw new IllegalStateException("Unexpected value: " + v.getId());
        }
    }

    /**
     * Posts the JSON body to HttpUrl.ADDA8DOORLOCKINFO with the token header. The switch keeps its
     * new state whatever the reply, and only a Toast tells the user the outcome.
     */
    public void updateDeviceVolume(JSONObject json) {
        try {
            Map<String, String> headerMap = new HashMap<>();
            headerMap.put("token", token);
            System.out.println("=======map=====" + json.toString());
            OkhttpUtil.okHttpPostJson(HttpUrl.ADDA8DOORLOCKINFO, json.toString(), headerMap, new CallBackUtil.CallBackString() {
                @Override
                public void onFailure(Call call, Exception e) {
                    LogUtil.e("======onFailure======" + e.getMessage());
                }

                @Override
                public void onResponse(String response) {
                    System.out.println("======response77788===" + response);
                    Map<String, Object> map = JSON.parseObject(response, Map.class);
                    // Uses the same "status" and code handling as the fetch above, but success
                    // only shows a Toast.
                    if (!map.containsKey("status")) {
                        try {
                            if ((int) map.get("code") == 0) {
                                Toast.makeText(ProtectionModeActivity.this, "设置成功", Toast.LENGTH_SHORT).show();
                            } else {
                                Toast.makeText(ProtectionModeActivity.this, (String) map.get("msg"), Toast.LENGTH_SHORT).show();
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
}
