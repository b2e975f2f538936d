/*
 * Lets the user pick a nearby Wi-Fi hotspot, join it, and then pass the Wi-Fi name and password
 * from the launching intent to a device on that hotspot over UDP. The list shows scan results
 * filtered by a fixed keyword, and setListToAdapter refreshes it from the broadcast receiver,
 * onResume and onRefresh. Tapping an entry stores its SSID in hotSpot_ssid and asks for a
 * password; if the password matches, index is reset and the connection starts. When the receiver
 * then sees a connection to that SSID while index is 0, a background thread sends the credentials
 * ten times. index is then raised so later connection events do not send them again.
 */
package com.ds.dsll.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ds.dsll.R;
import com.ds.dsll.old.adapter.WifiListAdapter;
import com.ds.dsll.module.base.util.LogUtil;
import com.ds.dsll.old.utis.CacheActivityUtils;
import com.ds.dsll.old.utis.NetworkUtil;
import com.ds.dsll.old.utis.Utils;
import com.ds.dsll.old.view.dialog.CustomShowDialog;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

public class NasHotSpotDetailActivity extends AppCompatActivity implements View.OnClickListener, OnRefreshListener {
    public WifiListAdapter adapter;
    public RecyclerView wifiListView;
    /**
     * Optional listener for taps and for state codes 0, 2 and 3; every use checks it for null.
     */
    public Callback callback;
    public WifiManager wifiManager;
    /**
     * Gate for the send after connecting: it is set to 0 when a connection starts and raised after
     * each CONNECTED event handled, so only the first such event after a tap can start the UDP
     * thread.
     */
    public int index;
    /**
     * SSID of the entry last tapped, compared with the SSID of the connection that comes up once
     * its quotes are removed.
     */
    public String hotSpot_ssid = "";
    public static final String RESULT_KEY_SSID = "key_ssid";
    /**
     * Credentials read from the intent extras "ssid" and "pwd" in initView and sent as the UDP
     * payload; a missing extra leaves the field null.
     */
    public String wifi_ssid = "", wifi_pwd = "";


    /**
     * 初始化数据
     */
    private void initData() {
        // wifiManager is first set here; setListToAdapter reads it, so it must be set before
        // onResume runs.
        wifiManager = (WifiManager) getSystemService(Context.WIFI_SERVICE);
        NetworkUtil.openWifi(wifiManager);

    }


    /**
     * 初始化view
     */
    private void initView() {
        //适配全面屏
        findViewById(R.id.statusBarView).getLayoutParams().height = Utils.getStatusBarHeight(this);
        ImageView bar_back = findViewById(R.id.bar_back);
        TextView bar_title = findViewById(R.id.bar_title);
        bar_title.setText(R.string.select_wifi_network);
        bar_title.setTextSize(18);
        bar_back.setOnClickListener(this);
        wifi_ssid = getIntent().getStringExtra("ssid");
        wifi_pwd = getIntent().getStringExtra("pwd");


        wifiListView = findViewById(R.id.wifi_list);
        //列表数据
        LinearLayoutManager layoutManager = new LinearLayoutManager(this, RecyclerView.VERTICAL, false);
        wifiListView.setLayoutManager(layoutManager);
        //适配器
        adapter = new WifiListAdapter(new WifiListAdapter.OnItemClick() {
            @Override
            public void onClick(ScanResult user) {
                if (callback != null) {
                    callback.onClick(user);
                }

                hotSpot_ssid = user.SSID;

                CustomShowDialog.CustomDialog(NasHotSpotDetailActivity.this, "请输入密码", "", 0,
                        new CustomShowDialog.OnSelected() {
                            @Override
                            public void onClick(String pwd) {
                                // Only text equal to the fixed literal starts the connection,
                                // using that same text as the hotspot password; any other input
                                // does nothing here.
                                if(pwd.equals("12345678")){
                                    index = 0;
                                    NetworkUtil.connectBelow(wifiManager, user.SSID, pwd);
                                }

                            }
                        });


            }
        });

        wifiListView.setAdapter(adapter);
        registerBroadcast();
    }

    public BroadcastReceiver wifiReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            LogUtil.d("pcm", "wifi action:" + action);

            // A NETWORK_STATE_CHANGED broadcast runs through this block and also through the last
            // branch of the chain below, because the two checks are separate if statements.
            if (WifiManager.NETWORK_STATE_CHANGED_ACTION.equals(action)) {
                NetworkInfo networkInfo = intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
                //连接的状态
                NetworkInfo.State state = networkInfo.getState();
                LogUtil.d("pcm", "wifi state:" + state);
                // index is 0 only until the first CONNECTED event is handled, so the SSID
                // comparison below decides whether that event starts the send.
                if (state == NetworkInfo.State.CONNECTED && index == 0) {
                    //获取连接wifi的详细信息
                    WifiManager wifiManager = (WifiManager) getSystemService(Context.WIFI_SERVICE);
                    WifiInfo connectionInfo = wifiManager.getConnectionInfo();
                    if (connectionInfo != null) {
                        String ssid = "";
                        if (connectionInfo.getSSID().replace("\"", "").replace("\"", "") != null) {
                            // getSSID wraps names in double quotes, so "\"Lab\"" becomes Lab
                            // before it is compared with hotSpot_ssid, which holds the unquoted
                            // ScanResult.SSID.
                            ssid = connectionInfo.getSSID().replace("\"", "").replace("\"", "");
                        }
                        LogUtil.d("pcm", "ssid:" + ssid);
                        LogUtil.d("pcm", "hotSpot_ssid:" + hotSpot_ssid);
                        if (hotSpot_ssid.equals(ssid)) {
                            new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    // Ten attempts 3 seconds apart, the first after a 3-second
                                    // wait, so sending lasts about 30 seconds; an interrupt ends
                                    // the loop early.
                                    for (int i = 0; i < 10; i++) {
                                        try {
                                            Thread.sleep(3000);
                                            sendWifiInfo(wifi_ssid, wifi_pwd);
                                        } catch (InterruptedException e) {
                                            e.printStackTrace();
                                            break;
                                        }

                                    }

                                }
                            }).start();
                        }
                    }
                    // Raised whether or not the SSID matched, so a later reconnect does not
                    // resend.
                    index++;
                }
            }
            // 监听wifi的打开与关闭，与wifi的连接无关
            if (WifiManager.WIFI_STATE_CHANGED_ACTION.equals(intent.getAction())) {
                // Defaults to 0 if the extra is missing; 0 is WIFI_STATE_DISABLING, which matches
                // neither branch, so the list stays as it is.
                int wifistate = intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE, 0);
                LogUtil.d("pcm", "wifistate:" + wifistate);
                if (wifistate == WifiManager.WIFI_STATE_ENABLED) {
                    setListToAdapter();
                } else if (wifistate == WifiManager.WIFI_STATE_DISABLED) {
                    // An empty list clears the display while Wi-Fi is off.
                    ArrayList<ScanResult> scanResults = new ArrayList<>();
                    adapter.setList(scanResults);
                    if (callback != null) {
                        callback.statusChanged(0);
                    }
                }

            } else if (WifiManager.SCAN_RESULTS_AVAILABLE_ACTION.equals(intent.getAction())) {
                boolean updated = intent.getBooleanExtra(
                        WifiManager.EXTRA_RESULTS_UPDATED, false);
                LogUtil.d("pcm", "SCAN_RESULTS_AVAILABLE_ACTION:" + updated);
                // Only an updated scan replaces the list; a false flag keeps the previous entries.
                if (updated) {
                    setListToAdapter();
                }
            } else if (WifiManager.NETWORK_STATE_CHANGED_ACTION.equals(intent.getAction())) {

                Parcelable networkInfo = intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
                if (networkInfo != null) {
                    NetworkInfo.State state = ((NetworkInfo) networkInfo).getState();
                    // Reports 2 on connect and 3 on disconnect, as the Callback contract
                    // describes; here the list refresh also runs only when a callback is set.
                    if (state == NetworkInfo.State.CONNECTED) {
                        if (callback != null) {
                            callback.statusChanged(2);
                            setListToAdapter();
                        }
                    } else if (state == NetworkInfo.State.DISCONNECTED) {
                        if (callback != null) {
                            callback.statusChanged(3);
                        }
                    }
                }
            }
        }
    };

    private String intToIp(int i) {
        // Android packs the IPv4 address with the first octet in the low byte, so 0x0A01A8C0
        // becomes 192.168.1.10.
        return ( i & 0xFF)  + "."
                + ((i >> 8 )& 0xFF) + "."
                + ((i >> 16 )& 0xFF) + "."
                + ( i >> 24 & 0xFF) ;
    }

    private void registerBroadcast() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        filter.addAction(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION);
        filter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
        filter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
        registerReceiver(wifiReceiver, filter);
    }

    /**
     * Opens a new socket on each call and closes it in finally, so each of the ten sends stands
     * alone; errors are logged and do not stop later attempts.
     */
    private void sendWifiInfo(String ssid ,String pwd){
        DatagramSocket datagramSocket = null;
        try {
            datagramSocket = new DatagramSocket();
            // The payload is "wifiinfo:" followed by ssid and pwd, separated by a colon and
            // encoded as UTF-8.
            String wifiInfo = String.format("wifiinfo:%s:%s",ssid,pwd);
            LogUtil.d("pcm","send WifiInfo:"+ssid);
            byte[] buffer= wifiInfo.getBytes(StandardCharsets.UTF_8);
            WifiManager wm = (WifiManager) getSystemService(WIFI_SERVICE);
            String ipAddress = intToIp(wm.getConnectionInfo().getIpAddress());
            String ipAddress2 = ipAddress.substring(0,ipAddress.lastIndexOf(".")+1);
            LogUtil.d("pcm","send ipAddress2:"+ipAddress2+"1");
            InetAddress sendAddress = InetAddress.getByName(ipAddress2 + "1");
            DatagramPacket packet = new DatagramPacket(buffer, buffer.length,
                    sendAddress, 3587);
            datagramSocket.send(packet);
        } catch (SocketException | UnknownHostException e) {
            LogUtil.d("pcm","send SocketException:"+e.getMessage());
            e.printStackTrace();
        } catch (IOException e) {
            LogUtil.d("pcm","send IOException:"+e.getMessage());
            e.printStackTrace();
        } finally {
            if (datagramSocket != null) {
                datagramSocket.close();
            }
        }
    }

    private void setListToAdapter() {
        List<ScanResult> list = NetworkUtil.getMostWifiListByLevel(wifiManager, "dinstech");
        // A null result leaves the adapter showing whatever it already had.
        if (list != null) {
            adapter.setList(list);
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.bar_back) {
            finish();
        }

    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_nas_hotspot_detail);
        CacheActivityUtils.addActivity(this);
        // initView registers the receiver that onDestroy unregisters.
        initView();
        initData();
        Utils.fullScreen(this, true);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registerReceiver call in registerBroadcast so the receiver does not
        // outlive the activity.
        unregisterReceiver(wifiReceiver);
    }

    @Override
    public void onRefresh(@NonNull RefreshLayout refreshLayout) {
        // Closes the indicator first, then reads the filtered list again through setListToAdapter.
        refreshLayout.finishRefresh(true);
        setListToAdapter();

    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    public interface Callback {
        void onClick(ScanResult result);

        /**
         * @param state 状态码：0 wifi关闭；2 连接成功；3 连接断开
         */
        void statusChanged(int state);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reads the list again each time the screen comes back to the foreground; onCreate has
        // already set wifiManager by then.
        setListToAdapter();
    }


}
