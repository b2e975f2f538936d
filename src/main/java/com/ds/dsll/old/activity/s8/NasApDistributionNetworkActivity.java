/*
 * Sends Wi-Fi credentials to a NAS device over UDP. The user picks the target network through
 * WifiDetailActivity, which returns an SSID. The user then joins the device's access point in the
 * system Wi-Fi settings, and the phone's current SSID is read back as the AP name. When the
 * consent box is ticked, a background thread broadcasts "wifiinfo:<ssid>:<password>" to port 3587
 * fifteen times. Sending starts either when the user returns from settings or when the connect
 * button passes its checks; the connect path also opens NasNetWorkResponseActivity.
 */
package com.ds.dsll.old.activity.s8;

import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.ds.dsll.R;
import com.ds.dsll.module.base.ui.BaseActivity;
import com.ds.dsll.module.base.util.LogUtil;
import com.ds.dsll.module.data.UserData;
import com.ds.dsll.old.activity.WifiDetailActivity;
import com.ds.dsll.old.utis.CacheActivityUtils;
import com.ds.dsll.old.utis.ToastUtil;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.nio.charset.StandardCharsets;

public class NasApDistributionNetworkActivity extends BaseActivity {
    public ImageView bar_back;
    public TextView bar_title;

    public LinearLayout rl_select_wifi;
    public TextView select_network;
    /**
     * Bound to the same view as select_network, so writing one changes what the other reads.
     */
    public TextView selectNetwork;
    public TextView select_ap;
    public EditText input_password;
    public TextView tv_connect;
    public CheckBox chekbox_consent;

    public String token = "";
    public String userId = "";
    public String deviceId = "";
    public Intent intent;

    /**
     * SSID returned by the network picker; the sender thread broadcasts this value, not the label
     * text.
     */
    public String selectSsid;

    /**
     * Each send start creates a new thread and overwrites this reference, so returning from
     * settings and tapping connect can leave two senders running.
     */
    public Thread sendWifiInfoThread;

    public static final int CODE_SELECT_NETWORK = 1031;
    public static final int CODE_SELECT_HOTSPOT = 1032;

    @Override
    public int getLayoutId() {
        return R.layout.activity_nas_wifi_setting;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        CacheActivityUtils.addActivity(this);
    }

    @Override
    public void initData() {
        token = UserData.INSTANCE.getToken();
        userId = UserData.INSTANCE.getUserId();
        intent = getIntent();
        deviceId = intent.getStringExtra("deviceId");
    }

    @Override
    public void initView() {
        bar_back = (ImageView) findViewById(R.id.bar_back);
        bar_title = (TextView) findViewById(R.id.bar_title);
        rl_select_wifi = (LinearLayout) findViewById(R.id.rl_select_wifi);
        selectNetwork = (TextView) findViewById(R.id.select_network);
        input_password = (EditText) findViewById(R.id.input_password);
        tv_connect = (TextView) findViewById(R.id.tv_connect);
        select_ap = (TextView) findViewById(R.id.select_ap);
        select_network = (TextView) findViewById(R.id.select_network);
        chekbox_consent = (CheckBox) findViewById(R.id.checkbox_consent);

        bar_title.setText("网络设置");

        bar_back.setOnClickListener(this);
        bar_title.setOnClickListener(this);
        tv_connect.setOnClickListener(this);
        select_ap.setOnClickListener(this);
        rl_select_wifi.setOnClickListener(this);
    }


    @Override
    public  void onActivityResult(int requestCode, int resultCode, @Nullable Intent data){
        super.onActivityResult(requestCode, resultCode, data);

        // A blank SSID from the picker still overwrites selectSsid but leaves the label unchanged.
        if (requestCode == CODE_SELECT_NETWORK && resultCode == RESULT_OK) {
            selectSsid = data.getStringExtra("key_ssid");
            if (!TextUtils.isEmpty(selectSsid)) {
                selectNetwork.setText(selectSsid);
            }
        }

        // The system settings screen gives no result, so any result code is accepted and the
        // phone's current connection is read instead.
        if (requestCode == 1561) {
            WifiManager wifiManager = (WifiManager) getSystemService(Context.WIFI_SERVICE);
            WifiInfo wiFiInfo = wifiManager.getConnectionInfo();
            // The SSID comes back wrapped in double quotes and these are stripped, so a quoted
            // MyAp becomes MyAp. An empty result clears the AP label.
            String currentNetSsid = wiFiInfo.getSSID().replace("\"", "").replace("\"", "") == null ? "" : wiFiInfo.getSSID().replace("\"", "").replace("\"", "");
            if (currentNetSsid.trim().equals("") || currentNetSsid == null) {
                select_ap.setText("");
            } else {
                select_ap.setText(currentNetSsid);
            }

            // If consent is already ticked, returning from settings starts the broadcast straight
            // away.
            if(chekbox_consent.isChecked()){
                sendWifiInfoThread = new Thread(CheckDataRun);
                sendWifiInfoThread.start();
            }
        }
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bar_back:
            case R.id.bar_title:
                finish();
                break;
            case R.id.rl_select_wifi:
                Intent intent = new Intent(this, WifiDetailActivity.class);
                startActivityForResult(intent, CODE_SELECT_NETWORK);
                break;
            case R.id.tv_connect:
                // Checks run in order: a target network is chosen, the AP label is set, and
                // consent is ticked. The first check that fails shows its toast and nothing is
                // sent.
                if (TextUtils.isEmpty(select_network.getText().toString().trim())) {
                    ToastUtil.makeText(this, "请选择要连接的网络").show();
                } else {
                    if (TextUtils.isEmpty(select_ap.getText().toString())) {
                        ToastUtil.makeText(this, "请选择设备的AP热点").show();
                    } else {
                        if (chekbox_consent.isChecked()) {
                            sendWifiInfoThread = new Thread(CheckDataRun);
                            sendWifiInfoThread.start();
                            Intent responseIntent = new Intent(this, NasNetWorkResponseActivity.class);
                            startActivity(responseIntent);
                        } else {
                            ToastUtil.makeText(this, "请先勾选后再试").show();
                        }
                    }
                }

                break;
            case R.id.select_ap:
                Intent wifiIntent = new Intent(android.provider.Settings.ACTION_WIFI_SETTINGS);
                startActivityForResult(wifiIntent, 1561);
                break;
        }
    }

    /**
     * Sleeps 20 ms before each attempt and reads the password field fresh every time. An interrupt
     * during the sleep is caught like any other exception, so it does not end the loop.
     */
    public final Runnable CheckDataRun = new Runnable() {
        public void run() {
            // Count only completed sends; a failed attempt is retried
            int i = 0;
            while (i < 15) {
                try {
                    Thread.sleep(20);
                    sendWifiInfo(selectSsid, input_password.getText().toString().trim());
                    i++;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    };

    /**
     * Opens a new socket for each packet, and try-with-resources closes it. For example, ssid Home
     * and password abc are sent as the UTF-8 bytes of wifiinfo:Home:abc.
     */
    private void sendWifiInfo(String ssid, String passwd) {
        try (DatagramSocket datagramSocket = new DatagramSocket()) {
            String dataStr = String.format("wifiinfo:%1$s:%2$s", ssid, passwd);
            LogUtil.d("pcm", "send WifiInfo:" + ssid);
            byte[] data = dataStr.getBytes(StandardCharsets.UTF_8);
            // The destination comes from the dsll.broadcast system property and falls back to the
            // limited broadcast address 255.255.255.255.
            InetAddress broadcast = InetAddress.getByName(System.getProperty("dsll.broadcast", "255.255.255.255"));

            DatagramPacket dataPacket = new DatagramPacket(data, data.length, broadcast, 3587);
            datagramSocket.send(dataPacket);
        } catch (SocketException e) {
            LogUtil.d("pcm", "send SocketException:" + e.getMessage());
            e.printStackTrace();
            // Every failure is logged and rethrown unchecked, so CheckDataRun sees it and does not
            // count that attempt.
            throw new IllegalStateException(e);
        } catch (UnknownHostException e) {
            LogUtil.d("pcm", "send SocketException:" + e.getMessage());
            e.printStackTrace();
            throw new IllegalStateException(e);
        } catch (IOException e) {
            LogUtil.d("pcm", "send IOException:" + e.getMessage());
            e.printStackTrace();
            throw new IllegalStateException(e);
        }
    }
}
