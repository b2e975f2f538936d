/*
 * Shows and changes a lock's 4G and Wi-Fi settings. The current switch states are fetched from the
 * server on create, on every resume and after the Wi-Fi screen returns. The Wi-Fi row opens
 * ConnectWifiActivity, and tapping the 4G switch starts a Bluetooth command under the key
 * "set4GOpen". resultA8Case1 then calls switchExecutiveCommand, which builds the encrypted packet
 * through createX93. resultA8Case4 decrypts the reply with orderDecode and, on success, saves the
 * new switch4g value to the server. The fields feixingmoshi and type carry the requested state
 * across these callbacks.
 */
package com.ds.dsll.old.activity.a8.setting;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.ds.dsll.R;
import com.ds.dsll.module.base.dialog.TextDialog;
import com.ds.dsll.module.data.UserData;
import com.ds.dsll.old.activity.a8.ConnectWifiActivity;
import com.ds.dsll.old.okhttputil.CallBackUtil;
import com.ds.dsll.old.okhttputil.OkhttpUtil;
import com.ds.dsll.old.utis.CRC16;
import com.ds.dsll.old.utis.DataConvertUtils;
import com.ds.dsll.old.utis.DataUtils;
import com.ds.dsll.old.utis.HttpUrl;
import com.ds.dsll.old.utis.LogUtil;
import com.ds.dsll.old.utis.Utils;
import com.ds.dsll.product.a8.ui.base.BaseBluetoothActivity;
import com.ds.dsll.product.lock.core.LockType;

import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;

import org.jetbrains.annotations.NotNull;

public class NetworkSettingActivity extends BaseBluetoothActivity {
    public ImageView bar_back;
    public TextView bar_title;
    public Switch switch_4g;
    public LinearLayout ll_wifi_layout;
    public LinearLayout ll_4g_layout;
    public TextView tv_wifi_hint;
    public Intent intent;
    public String token = "";
    public String deviceId = "";
    public String mac = "";
    public String bleBindKey = "";
    public String p2pId = "";
    public String deviceDetaiMapper = "";

    /**
     * Holds "01" when the user asked to turn 4G on and "00" for off. Set in onClick, it is read
     * both when building the command and when mapping the success reply to switch4g.
     */
    public String feixingmoshi = "";

    /**
     * Only "4G_open" makes switchExecutiveCommand build a packet; any other value sends nothing.
     */
    public String type = "";
    public String switch4g="";
    public String switchWifi="";
    public String ssid="";
    public boolean wifiEnable;
    /**
     * Defaults to true when the extra is absent. When false, the 4G switch is forced off and
     * tapping it only shows the SIM dialog.
     */
    public boolean isSimAvailable=true;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        bar_back = findViewById(R.id.left_image_view);
        bar_title = findViewById(R.id.center_text_view);
        switch_4g = findViewById(R.id.switch_4g);
        ll_wifi_layout = findViewById(R.id.ll_wifi_layout);
        tv_wifi_hint = findViewById(R.id.tv_wifi_hint);
        ll_4g_layout = findViewById(R.id.ll_4g_layout);

        bar_title.setText("网络设置");
        bar_back.setOnClickListener(this);
        bar_title.setOnClickListener(this);
        switch_4g.setOnClickListener(this);
        ll_wifi_layout.setOnClickListener(this);
        token = UserData.INSTANCE.getToken();

        intent = getIntent();
        deviceId = intent.getStringExtra("deviceId");
        mac = intent.getStringExtra("mac");
        bleBindKey = intent.getStringExtra("bleBindKey");
        p2pId = intent.getStringExtra("p2pId");
        deviceDetaiMapper = intent.getStringExtra("deviceDetaiMapper");
        ssid=intent.getStringExtra("ssid");
        // Missing extras leave wifiEnable false and the string fields null; these values are only
        // forwarded to ConnectWifiActivity or used in requests.
        wifiEnable = intent.getBooleanExtra("wifiEnable",false);
        isSimAvailable= intent.getBooleanExtra("isSimAvailable",true);


        if(!LockType.has4G(deviceDetaiMapper)){
            ll_4g_layout.setVisibility(View.GONE);
        }

        // This fetch also runs again in onResume, so the displayed state is refreshed each time
        // the screen comes back to the front.
        getDeviceOtherInfo();
    }

    public void getDeviceOtherInfo() {
        try {
            Map<String, String> params = new HashMap<>();
            params.put("deviceId", deviceId);

            Map<String, String> headers = new HashMap<>();
            headers.put("token", token);

            // Posts the deviceId with the user token in a "token" header. The callback updates the
            // switch and Wi-Fi hint from the returned data map.
            OkhttpUtil.okHttpPost(HttpUrl.GETDOORLOCKINFO, params, headers, new CallBackUtil.CallBackString() {
                @Override
                public void onFailure(Call call, Exception e) {
                    dismissLoading();
                    LogUtil.e("======onFailure======" + e.getMessage());
                }

                @Override
                public void onResponse(String response) {
                    dismissLoading();
                    Map map = JSON.parseObject(response, Map.class);

                    // A reply containing a "status" key is treated as a failed request; only
                    // replies without it are read for "code" and "data".
                    if (!map.containsKey("status")) {
                        try {
                            // A missing or non-integer "code" throws here, and the catch below
                            // shows the parse-failure toast instead of crashing.
                            if ((Integer) map.get("code") == 0) {
                                Map result = (Map) map.get("data");
                                // A null switch4g counts as "0". A value other than "1" or "0"
                                // leaves the switch where it was, unless the SIM is unavailable,
                                // in which case the switch is always unchecked.
                                switch4g = result.get("switch4g")==null ? "0" : result.get("switch4g").toString();
                                 if (isSimAvailable) {
                                     if (switch4g.equals("1")) {
                                         switch_4g.setChecked(true);
                                     } else if (switch4g.equals("0")) {
                                         switch_4g.setChecked(false);
                                     }
                                 }else {
                                     switch_4g.setChecked(false);
                                 }

                                switchWifi = result.get("switchWifi")==null ? "0" : result.get("switchWifi").toString();
                                LogUtil.e("switchWifi:"+switchWifi);
                                // Only the exact value "0" shows the closed text; any other value,
                                // such as "1", shows opened.
                                if(switchWifi.equals("0")){
                                    tv_wifi_hint.setText("已关闭");
                                }else{
                                    tv_wifi_hint.setText("已开启");
                                }
                            } else {
                                Toast.makeText(NetworkSettingActivity.this, (String) map.get("msg"), Toast.LENGTH_SHORT).show();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            Toast.makeText(NetworkSettingActivity.this, "解析失败", Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Toast.makeText(NetworkSettingActivity.this, "获取数据失败", Toast.LENGTH_SHORT).show();
                    }
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 222 is the request code used when starting ConnectWifiActivity, so returning from that
        // screen reloads the settings.
        if (requestCode == 222) {
            getDeviceOtherInfo();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        getDeviceOtherInfo();

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.left_image_view:
                finish();
                break;
            case R.id.switch_4g:
                if (isSimAvailable){
                    // CompoundButton toggles its checked state before the click listener runs, so
                    // isChecked already reports the new state. Tapping an unchecked switch gives
                    // true here and feixingmoshi becomes "01".
                    if (!switch_4g.isChecked()) {
                       feixingmoshi = "00";
                   } else {
                       feixingmoshi = "01";
                   }

                   type = "4G_open";


                   // Only when BLE_status is 2 is a loading dialog shown under "set4GOpen" with a
                   // 30 000 ms timeout. resultA8Case4 dismisses the dialog by that same key.
                   if (BaseBluetoothActivity.BLE_status == 2) {
                       showLoadingDialog("set4GOpen", 30 * 1000L);
                   } else {
                       /* 蓝牙未连接时，先把开关恢复到点击前的状态 */
                       switch_4g.setChecked(!switch_4g.isChecked());
                   }

                   setData(NetworkSettingActivity.this, mac, "set4GOpen", 4);
               }else {
                    TextDialog textDialog = new TextDialog();
                    textDialog.setTitle(R.string.sim_exist_tips);
                    textDialog.setBottomAction(new int[]{R.string.comm_ok});
                    textDialog.show(getSupportFragmentManager(),"sim");
                    // The switch is reset to off because the click had already toggled it.
                    switch_4g.setChecked(false);
                }
                break;
            case R.id.ll_wifi_layout:
                Intent intent =  new Intent(NetworkSettingActivity.this, ConnectWifiActivity.class)
                        .putExtra("deviceId", deviceId)
                        .putExtra("mac", mac)
                        .putExtra("bleBindKey", bleBindKey)
                        .putExtra("p2pId", p2pId)
                        .putExtra("deviceDetaiMapper", deviceDetaiMapper)
                        .putExtra("ssid", ssid)
                        .putExtra("wifiEnable", wifiEnable);
                // Request code 222 is matched in onActivityResult to trigger a refresh.
                startActivityForResult(intent,222);
                break;
            default:
                break;
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_network_setting;
    }

    @Override
    public void resultA8Case1(String result, int cmdCode) {
        // A reply of exactly 8 characters reuses the sbsjm already stored; any other length takes
        // sbsjm from the reply before continuing.
        if (result.length() != 8) {
            /* 取返回数据的最后10位：前8位为设备随机码，最后两位为"00"表示门锁已重置 */
            LogUtil.d("==91==result==1" + result);
            String str = result.substring(result.length() - 10);
            String sbsjm1 = str.substring(8);
            if (!sbsjm1.equals("00")) {
                sbsjm = str.substring(0, 8);
                setShebeisjm(sbsjm);
                switchExecutiveCommand(cmdCode);
            } else {
                dismissLoading();
                Toast.makeText(this, "门锁已经重置，请重新添加", Toast.LENGTH_SHORT).show();
            }

        } else if (result.length() == 8) {
            /* 沿用当前的设备随机码继续执行指令 */
            setShebeisjm(sbsjm);
            switchExecutiveCommand(cmdCode);
        }
    }

    /**
     * Advances cmdCode by one and stores it with setCmdCode before building the packet. The same
     * incremented value feeds the vector in createX93, so the command and its stored counter stay
     * in step.
     */
    private void switchExecutiveCommand(int cmdCode) {
        LogUtil.d("==91==0x91设备随机码1111=" + BaseBluetoothActivity.sbsjm);
        String user_x93;
        String zhi;
        cmdCode += 1;
        setCmdCode(cmdCode);
        if (type.equals("4G_open")) {
            zhi = "100B" + feixingmoshi;
            // The prefix formats 3 as "03". For a turn-on request the plain command is therefore
            // "03100B01", and for turn-off it is "03100B00".
            String cmd = String.format("%02X", 3) + zhi;
            user_x93 = createX93(cmdCode, cmd);
            LogUtil.d("=====user_x93====" + user_x93);
            setSpellPackage(user_x93, "set4GOpen", 4);
        }
    }

    @Override
    public void resultA8Case4(String result, int cmdCode) {
        // The four string arguments are only log prefixes; they do not affect the decryption.
        String str = orderDecode(result,cmdCode,"==4G回调===","==4GsubCase4==","==4GCase4==xl==","==4G" +
                "X9解密==");
        dismissLoadingDialog("set4GOpen");
        // The status code is the two characters at offset 10 of the decrypted reply. Codes other
        // than 00, 05, 04 and 02 close the loading dialog and undo the toggle.
        if (str.startsWith("00", 10)) {/*4G设置成功*/
            LogUtil.d("==4G成功==");
            // The value sent to the server follows the requested state, not the switch widget:
            // "01" becomes "1", and anything else stays "0".
            String  switch4g ="0";
            if (feixingmoshi.equals("00")){
                switch4g = "0";
            }else if (feixingmoshi.equals("01")){
                switch4g = "1";
            }
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("switch4g",switch4g);
            jsonObject.put("p2pId",p2pId);
            // The new switch4g value is saved together with p2pId so that the next
            // getDeviceOtherInfo shows the state the lock accepted.
            updateLockSetting(jsonObject);

            dismissLoading();
        } else if (str.startsWith("05", 10)) {//请求超时
            dismissLoading();
            Toast.makeText(this,"请求超时",Toast.LENGTH_SHORT).show();
            // The timeout case reverts the toggle, whereas codes 04 and 02 force the switch off
            // whatever its state.
            switch_4g.setChecked(!switch_4g.isChecked());
        }else if (str.startsWith("04", 10)) {//WIFI和4G不能同时打开
            dismissLoading();
            switch_4g.setChecked(false);
            Toast.makeText(this,"WIFI和4G不能同时打开",Toast.LENGTH_SHORT).show();
        }else if (str.startsWith("02", 10)){//门锁sim卡不存在，手机端提示
            dismissLoading();
            TextDialog textDialog = new TextDialog();
            textDialog.setTitle(R.string.sim_exist_tips);
            textDialog.setBottomAction(new int[]{R.string.comm_ok});
            textDialog.show(getSupportFragmentManager(),"sim");
            switch_4g.setChecked(false);
        } else {
            switch_4g.setChecked(!switch_4g.isChecked());
        }
    }

    @NotNull
    private String orderDecode(String result, int cmdCode, String s, String s2, String s3, String s4) {
        LogUtil.d(s+result);
        String cipher = result.substring(14);
        LogUtil.d(s2+cipher);
        String vector = DataUtils.getVector_A8_X1(cmdCode, BaseBluetoothActivity.zsjm, BaseBluetoothActivity.sbsjm, mac);
        LogUtil.d(s3+vector);
        String decrypted = DataUtils.getData_X9_From(Utils.StringToByte(bleBindKey), cipher, vector);
        LogUtil.d(s4+decrypted);
        return decrypted;
    }


    private String createX93(int cmdCode, String cmd) {
        String user_x93;
        LogUtil.d("===setNB==str1==" + cmd);
        String shuju = cmd;
        String shuju_crc = "FA";
        // Counts bytes, not hex characters: "03100B01" has 8 characters, so lenth is 4 and the
        // checksum covers those 4 bytes.
        int lenth = cmd.length() / 2;
        String crc_data = CRC16.SumCheckLRC(DataConvertUtils.hexStringToBytes(cmd), lenth);
        String vector = DataUtils.getVector_A8_X1(cmdCode, BaseBluetoothActivity.zsjm, BaseBluetoothActivity.sbsjm, mac);
        LogUtil.d("======ks_xl==111==" + vector);
        // The plaintext handed to encryption is "FA" followed by the checksum and then the
        // command, so for "03100B01" it reads "FA", the checksum, then "03100B01". It is encrypted
        // with bleBindKey and the vector built from the current cmdCode, zsjm, sbsjm and mac.
        user_x93 = DataUtils.getData_A8_X93(Utils.StringToByte(bleBindKey), vector, cmdCode, shuju_crc + crc_data + shuju);
        return user_x93;
    }
}
