/*
 * Sends Wi-Fi credentials to a device over UDP. The user picks an SSID in WifiDetailActivity
 * (returned under "key_ssid") and types a password. On connect, a background thread broadcasts
 * "wifiinfo:<ssid>:<password>" ten times, three seconds apart, while this activity opens
 * NasNetWorkResponseActivity and finishes. The thread reads selectSsid and the password field at
 * every send, so it keeps using this activity's fields after the activity has finished.
 */
package com.ds.dsll.old.activity.s8;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.ds.dsll.R;
import com.ds.dsll.module.base.util.LogUtil;
import com.ds.dsll.old.activity.WifiDetailActivity;
import com.ds.dsll.old.utis.Utils;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.nio.charset.StandardCharsets;

public class NasWifiSettingActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Pairs the startActivityForResult call in onClick with the check in onActivityResult.
     */
    public static final int CODE_SELECT_NETWORK = 1031;

    public ImageView bar_back;
    public TextView bar_title,select_network,tv_connect;

    public EditText input_password;

    public RelativeLayout rl_select_wifi;

    /**
     * Stays null until a network is picked; if connect is tapped first, String.format writes it as
     * "null".
     */
    public String selectSsid;

    public Thread sendWifiInfoThread;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_nas_wifi);

        Utils.fullScreen(this, true);
        initView();

        initData();
    }

    private void initData() {

    }

    private void initView(){
        View statusBarView = findViewById(R.id.statusBarView);
        ViewGroup.LayoutParams layoutParams = statusBarView.getLayoutParams();
        layoutParams.height = Utils.getStatusBarHeight(this);
        bar_back = findViewById(R.id.bar_back);
        bar_title = findViewById(R.id.bar_title);
        input_password = findViewById(R.id.input_password);
        rl_select_wifi = findViewById(R.id.rl_select_wifi);
        select_network = findViewById(R.id.select_network);
        tv_connect = findViewById(R.id.tv_connect);

        bar_title.setText("网络设置");

        tv_connect.setOnClickListener(this);
        bar_back.setOnClickListener(this);
        bar_title.setOnClickListener(this);
        rl_select_wifi.setOnClickListener(this);
    }

    /**
     * Each call opens a new socket, sends one datagram and closes the socket in finally even if
     * the send fails. Errors are only logged and never reach the caller. The target host comes
     * from system property "dsll.broadcast" and defaults to the limited broadcast address
     * 255.255.255.255.
     */
    private void sendWifiInfo(String ssid, String password) {
        DatagramSocket ds = null;
        try {
            ds = new DatagramSocket();
            // Example: ssid "Home" and password "abc" give "wifiinfo:Home:abc"; a colon inside
            // either value is not escaped.
            String data = String.format("wifiinfo:%s:%s", ssid, password);
            LogUtil.d("pcm", "send WifiInfo:" + data);
            byte[] bytes = data.getBytes(StandardCharsets.UTF_8);
            InetAddress ad = InetAddress.getByName(System.getProperty("dsll.broadcast", "255.255.255.255"));
            DatagramPacket dp = new DatagramPacket(bytes, bytes.length, ad, 3587);
            ds.send(dp);
        } catch (SocketException | UnknownHostException se) {
            LogUtil.d("pcm", "send SocketException:" + se.getMessage());
            se.printStackTrace();
        } catch (IOException ie) {
            LogUtil.d("pcm", "send IOException:" + ie.getMessage());
            ie.printStackTrace();
        } finally {
            if (ds != null) {
                ds.close();
            }
        }
    }

    @Override
    public void onClick(View v) {
        Intent intent;
        int i = v.getId();
        if (i == R.id.bar_back||i==R.id.bar_title) {
            finish();
        } else if (i == R.id.rl_select_wifi) {
            intent = new Intent(this,WifiDetailActivity.class);
            startActivityForResult(intent, CODE_SELECT_NETWORK);
        } else if (i == R.id.tv_connect) {
            sendWifiInfoThread = new Thread(CheckDataRun);
            sendWifiInfoThread.start();
            startActivity(new Intent(this, NasNetWorkResponseActivity.class));
            finish();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled results are ignored. An empty SSID is still stored in selectSsid but leaves
        // the label unchanged.
        if (requestCode == CODE_SELECT_NETWORK && resultCode == RESULT_OK) {
            selectSsid = data.getStringExtra("key_ssid");
            if (!TextUtils.isEmpty(selectSsid)) {
                select_network.setText(selectSsid);
            }
        }
    }

    /**
     * 每3s发送一次wifi数据，检查热点是否收到
     */
    public final Runnable CheckDataRun = new Runnable() {
        @Override
        public void run() {
            // The sleep comes before each send, so the first packet goes out after 3 s and the
            // tenth about 30 s after start. An interrupt during a sleep ends the loop early.
            for (int i = 0; i < 10; i++) {
                try {
                    Thread.sleep(3000);
                    sendWifiInfo(selectSsid, input_password.getText().toString().trim());
                } catch (InterruptedException e) {
                    e.printStackTrace();
                    return;
                }
            }
        }
    };

}
