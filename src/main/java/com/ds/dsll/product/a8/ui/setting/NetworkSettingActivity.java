/*
 * Lets the user see the lock's Wi-Fi state and turn its 4G link on or off. getDeviceOtherInfo
 * posts the device id to the server and sets the 4G switch and the Wi-Fi hint from the reply. It
 * runs from setDataToView and again on every onResume, so the screen refreshes on return from
 * ConnectWifiActivity. A 4G toggle is sent to the lock over Bluetooth through setParam, and
 * handleResponse reads the lock's SetParamCmd reply to keep the switch or roll it back, reporting
 * a successful change to the server through ReportParam. isSimAvailable, read from the intent,
 * overrides both the server value and user taps by forcing the switch off.
 */
package com.ds.dsll.product.a8.ui.setting;

import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.ds.dsll.R;
import com.ds.dsll.module.base.dialog.TextDialog;
import com.ds.dsll.module.data.UserData;
import com.ds.dsll.old.activity.a8.ReportParam;
import com.ds.dsll.old.okhttputil.CallBackUtil;
import com.ds.dsll.old.okhttputil.OkhttpUtil;
import com.ds.dsll.old.utis.HttpUrl;
import com.ds.dsll.old.utis.LogUtil;
import com.ds.dsll.product.a8.protocal.cmd.Cmd;
import com.ds.dsll.product.a8.protocal.cmd.SetParamCmd;
import com.ds.dsll.product.a8.ui.base.BaseCmdActivity;
import com.ds.dsll.product.lock.core.LockType;

import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;

public class NetworkSettingActivity extends BaseCmdActivity {
    public String token = "";

    /**
     * The last values read from the server; each becomes "0" when the reply leaves the field out.
     */
    public String switch4g = "", switchWifi = "";
    public Switch switch_4g;
    public LinearLayout ll_wifi_layout, ll_4g_layout;
    public TextView tv_wifi_hint;
    /**
     * ssid and wifiEnable come from the intent and are only passed on to ConnectWifiActivity.
     */
    public String ssid = "";
    public static final String SET_TAG = "set4GSwitch";
    public boolean wifiEnable; //wifi是否有连接
    /**
     * Stays true when the intent has no "isSimAvailable" extra.
     */
    public boolean isSimAvailable = true;

    public void getDeviceOtherInfo() {
        try {
            Map<String, String> params = new HashMap<String, String>();
            params.put("deviceId", deviceId);
            Map<String, String> headers = new HashMap<String, String>();
            headers.put("token", token);
            OkhttpUtil.okHttpPost(HttpUrl.GETDOORLOCKINFO, params, headers, new CallBackUtil.CallBackString() {
                // Network failures are ignored, so the switch and hint keep their current state.
                @Override
                public void onFailure(Call call, Exception e) {
                }
                @Override
                public void onResponse(String response) {
                    Map<String, Object> responseMap = JSON.parseObject(response, Map.class);
                    // A reply that carries a "status" key is dropped without any message; only
                    // replies without that key are read.
                    if (!responseMap.containsKey("status")) {
                        try {
                            // The cast throws if code is missing or is not an Integer. The catch
                            // below swallows that, and also a missing data map.
                            if ((int) responseMap.get("code") == 0) {
                                Map<String, Object> infoMap = (Map<String, Object>) responseMap.get("data");
                                switch4g = infoMap.get("switch4g") != null ? infoMap.get("switch4g").toString() : "0";
                                // With no SIM the switch is forced off whatever the server says.
                                // With a SIM, values other than "1" and "0" leave the switch
                                // unchanged.
                                if (isSimAvailable) {
                                    if (switch4g.equals("1")) {
                                        switch_4g.setChecked(true);
                                    } else if (switch4g.equals("0")) {
                                        switch_4g.setChecked(false);
                                    }
                                } else {
                                    switch_4g.setChecked(false);
                                }

                                switchWifi = infoMap.get("switchWifi") != null ? infoMap.get("switchWifi").toString() : "0";
                                LogUtil.e("switchWifi:" + switchWifi);
                                // Only "0" counts as off; any other value, such as "1" or "2",
                                // shows the on text.
                                if (switchWifi.equals("0")) {
                                    tv_wifi_hint.setText("已关闭");
                                } else {
                                    tv_wifi_hint.setText("已开启");
                                }

                            } else {
                                Toast.makeText(NetworkSettingActivity.this, (String) responseMap.get("msg"), Toast.LENGTH_SHORT).show();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_network_setting;
    }

    @Override
    public void initData() {
        super.initData();
        token= UserData.INSTANCE.getToken();
        Intent intent = getIntent();
        ssid = intent.getStringExtra("ssid");
        wifiEnable = intent.getBooleanExtra("wifiEnable", false);
        isSimAvailable = intent.getBooleanExtra("isSimAvailable", true);
    }

    @Override
    public void initView() {
        super.initView();
        findViewById(R.id.left_image_view).setOnClickListener(this);
        //设置标题
        ((TextView) findViewById(R.id.center_text_view)).setText("网络设置");
        switch_4g = (Switch) findViewById(R.id.switch_4g);
        ll_wifi_layout = (LinearLayout) findViewById(R.id.ll_wifi_layout);
        tv_wifi_hint = (TextView) findViewById(R.id.tv_wifi_hint);
        ll_4g_layout = (LinearLayout) findViewById(R.id.ll_4g_layout);

        switch_4g.setOnClickListener(this);
        ll_wifi_layout.setOnClickListener(this);
    }


    @Override
    public void setDataToView() {
        super.setDataToView();
        // The 4G row is only ever hidden here, never shown, so otherwise its visibility comes from
        // the layout.
        if (!LockType.has4G(productNo)) {
            ll_4g_layout.setVisibility(View.GONE);
        }
        getDeviceOtherInfo();
    }

    @Override
    public void onResume() {
        super.onResume();
        getDeviceOtherInfo();
    }


    @Override
    public void handleClick(int id) {
        super.handleClick(id);
        if (id == R.id.ll_wifi_layout) {
            Intent intent2 = new Intent(this, ConnectWifiActivity.class);
            intent2.putExtra("deviceId", deviceId);
            intent2.putExtra("device_mac", bleMac);
            intent2.putExtra("bleBindKey", bleBindKey);
            intent2.putExtra("p2pId", p2pId);
            intent2.putExtra("productNo", productNo);
            intent2.putExtra("ssid", ssid);
            intent2.putExtra("wifiEnable", wifiEnable); //wifi是否有连接
            startActivity(intent2);
        } else if (id == R.id.switch_4g) {
            // A Switch flips its own checked state before its click listener runs, so isChecked
            // here is the state the user just asked for.
            if (isSimAvailable) {
                if (isBleConnected()) {
                    showLoadingDialog(SET_TAG, 20000L);
                    // Sends "01" to turn 4G on or "00" to turn it off. The loading dialog is
                    // tagged SET_TAG, the tag handleResponse dismisses, and waits up to 20000 ms
                    // for the lock's reply.
                    setParam(SetParamCmd.SET_4G, switch_4g.isChecked() ? "01" : "00", 1);
                } else {
                    // Without a Bluetooth link nothing is sent, so the tap is undone by flipping
                    // the switch back.
                    switch_4g.setChecked(!switch_4g.isChecked());
                }
            } else {
                TextDialog textDialog = new TextDialog();
                textDialog.setTitle(R.string.sim_exist_tips);
                textDialog.setBottomAction(new int[]{R.string.comm_ok});
                textDialog.show(getSupportFragmentManager(), "sim");
                // Undoes the user's tap after showing the SIM tip, keeping the switch off.
                switch_4g.setChecked(false);
            }
        }
    }

    //实现这个方法，如果是SetParamCmd消息格式，对返回结果进行解析
    @Override
    public void handleResponse(Cmd cmd, String data) {
        if (cmd instanceof SetParamCmd) {
            SetParamCmd cmdBean = (SetParamCmd) cmd;
            String result = cmdBean.getResponse(data);
            dismissLoadingDialog("set4GOpen");
            // The status code is read at index 10 of the reply string. "00" keeps the new state
            // and reports it to the server, "05" and any unknown code flip the switch back, and
            // "04" and "02" force it off. For example, a reply whose characters 10–11 are "04"
            // leaves 4G off and shows the Wi-Fi/4G conflict message.
            if (result.startsWith("00", 10)) {
                LogUtil.d("设置==4G成功==，上报后台");
                JSONObject jsonObjectReport = new JSONObject();
                // The report uses the same "1"/"0" encoding that getDeviceOtherInfo reads back
                // from the server.
                jsonObjectReport.put("switch4g", switch_4g.isChecked() ? "1" : "0");
                jsonObjectReport.put("p2pId", p2pId);
                ReportParam.updateLockSetting(jsonObjectReport, new ReportParam.Callback() {
                    @Override
                    public void onSuccess() {
                        // The dialog closes whether or not the report succeeds, and in both cases
                        // the switch keeps the state the lock accepted.
                        dismissLoadingDialog(SET_TAG);
                    }

                    @Override
                    public void onFailure(String msg) {
                        dismissLoadingDialog(SET_TAG);
                    }
                });

            } else if (result.startsWith("05", 10)) {
                dismissLoadingDialog(SET_TAG);
                Toast.makeText(NetworkSettingActivity.this, "请求超时", Toast.LENGTH_SHORT).show();
                switch_4g.setChecked(!switch_4g.isChecked());
            } else if (result.startsWith("04", 10)) {
                dismissLoadingDialog(SET_TAG);
                switch_4g.setChecked(false);
                Toast.makeText(NetworkSettingActivity.this, "WIFI和4G不能同时打开", Toast.LENGTH_SHORT).show();
            } else if (result.startsWith("02", 10)) {
                dismissLoadingDialog(SET_TAG);
                TextDialog textDialog = new TextDialog();
                textDialog.setTitle(R.string.sim_exist_tips);
                textDialog.setBottomAction(new int[]{R.string.comm_ok});
                textDialog.show(getSupportFragmentManager(), "sim");
                switch_4g.setChecked(false);
            } else {
                dismissLoadingDialog(SET_TAG);
                switch_4g.setChecked(!switch_4g.isChecked());
            }
        }
    }


}
