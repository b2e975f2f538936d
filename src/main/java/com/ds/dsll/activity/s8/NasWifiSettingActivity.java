/*
 * Collects a Wi-Fi network name, picked through WifiDetailActivity, and a password typed by the
 * user. It then repeatedly broadcasts them over UDP on the local network. Tapping connect starts a
 * background thread that sends the pair ten times, three seconds apart, then opens
 * NasNetWorkResponseActivity and finishes this screen. The thread reads selectSsid and the
 * password field directly, so both must be set before connect is tapped.
 */
package com.ds.dsll.activity.s8;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.ds.dsll.R;
import com.ds.dsll.activity.WifiDetailActivity;
import com.ds.dsll.rtc.util.LogUtil;
import com.ds.dsll.utis.Utils;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.nio.charset.StandardCharsets;

public class NasWifiSettingActivity extends AppCompatActivity implements View.OnClickListener {
    public TextView tv_connect;
    public EditText input_password;
    public ImageView bar_back;
    public TextView bar_title;
    public RelativeLayout rl_select_wifi;
    /**
     * Request code passed to startActivityForResult and matched in onActivityResult.
     */
    public static final int CODE_SELECT_NETWORK = 0x00407;
    /**
     * Stays null until a network is returned from the picker.
     */
    public String selectSsid;
    public Thread sendWifiInfoThread;
    public TextView select_network;

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_nas_wifi);
        Utils.fullScreen(this, true);
        initView();
        initData();
    }

    private void initData() {

    }

    private void initView() {
        findViewById(R.id.statusBarView).getLayoutParams().height = Utils.getStatusBarHeight(this);
        bar_back = (ImageView) findViewById(R.id.bar_back);
        bar_title = (TextView) findViewById(R.id.bar_title);
        input_password = (EditText) findViewById(R.id.input_password);
        rl_select_wifi = (RelativeLayout) findViewById(R.id.rl_select_wifi);
        select_network = (TextView) findViewById(R.id.select_network);
        tv_connect = (TextView) findViewById(R.id.tv_connect);
        bar_title.setText("网络设置");
        tv_connect.setOnClickListener(this);
        bar_back.setOnClickListener(this);
        bar_title.setOnClickListener(this);
        rl_select_wifi.setOnClickListener(this);
    }

    /**
     * Sleeps before each send, so the first packet goes out after 3 s and the tenth after about 30
     * s. An interrupt ends the loop early; send errors are logged inside sendWifiInfo and do not
     * stop it.
     */
    public final Runnable CheckDataRun = new Runnable() {
        @Override
        public void run() {
            int repeatCount = 0;
            while (repeatCount < 10){
                try {
                    Thread.sleep(3000);
                    // The password is read from the field on each pass, on this background thread.
                    sendWifiInfo(selectSsid, input_password.getText().toString().trim());
                    repeatCount ++;
                } catch ( InterruptedException e) {
                    e.printStackTrace();
                    return;
                }
            }
        }
    };

    private void sendWifiInfo(String ssid, String password) {
        try (DatagramSocket datagramSocket = new DatagramSocket()) {
            final String msgString = String.format("wifiinfo:%1$s:%2$s", ssid, password);
            LogUtil.d("pcm", "send WifiInfo:" + ssid);
            byte[] sendData = msgString.getBytes(StandardCharsets.UTF_8);
            InetAddress broadcastAddress = InetAddress.getByName("255.255.255.255");
            DatagramPacket sendPacket = new DatagramPacket(sendData, sendData.length, broadcastAddress, 3587);
            datagramSocket.send(sendPacket);
        } catch (SocketException | UnknownHostException e) {
            LogUtil.d("pcm", "send SocketException:" + e.getMessage());
            e.printStackTrace();
        } catch (IOException e) {
            LogUtil.d("pcm", "send IOException:" + e.getMessage());
            e.printStackTrace();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == CODE_SELECT_NETWORK && resultCode == RESULT_OK) {
            // selectSsid is overwritten with whatever came back, but the label changes only for a
            // non-empty name.
            selectSsid = data.getStringExtra("key_ssid");
            if(!TextUtils.isEmpty(selectSsid)){
                select_network.setText(selectSsid);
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
            case R.id.tv_connect:
                // Each tap starts a new thread running the same send loop.
                sendWifiInfoThread = new Thread(CheckDataRun);
                sendWifiInfoThread.start();
                startActivity(new Intent(this, NasNetWorkResponseActivity.class));
                // The screen closes right away while the thread keeps sending in the background.
                finish();
                break;
            case R.id.rl_select_wifi:
                startActivityForResult(
                        new Intent(NasWifiSettingActivity.this, WifiDetailActivity.class),
                        CODE_SELECT_NETWORK);
                break;
        }
    }
}
