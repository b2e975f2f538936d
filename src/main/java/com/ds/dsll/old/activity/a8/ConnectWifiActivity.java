/*
 * Lets the user view and change a door lock's Wi-Fi over Bluetooth and mirrors the result to the
 * server. The phone's own Wi-Fi scan fills the list. Tapping a network asks for a password,
 * encodes the SSID and password as zero-padded hex, and sends a connect command (code 18). The
 * switch sends an on/off command (code 17), and getWifi polls the lock's state (code 16). Each
 * send sets the shared field type before setData. resultA8Case1 then calls switchExecutiveCommand,
 * which builds the packet that type selects. Replies reach resultA8Case16/17/18, which decrypt
 * them and act on the shared field status; findCount limits how long polling goes on.
 */
package com.ds.dsll.old.activity.a8;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.ds.dsll.R;
import com.ds.dsll.module.base.dialog.BaseDialogFragment;
import com.ds.dsll.module.base.dialog.InputDialog;
import com.ds.dsll.module.data.UserData;
import com.ds.dsll.old.okhttputil.CallBackUtil;
import com.ds.dsll.old.okhttputil.OkhttpUtil;
import com.ds.dsll.old.utis.BytesHexStrTranslate;
import com.ds.dsll.old.utis.CRC16;
import com.ds.dsll.old.utis.DataConvertUtils;
import com.ds.dsll.old.utis.DataUtils;
import com.ds.dsll.old.utis.HttpUrl;
import com.ds.dsll.old.utis.LogUtil;
import com.ds.dsll.old.utis.Utils;
import com.ds.dsll.old.view.MyListView;
import com.ds.dsll.product.a8.ui.base.BaseBluetoothActivity;
import com.ds.dsll.product.lock.core.LockType;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import java.io.UnsupportedEncodingException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;

public class ConnectWifiActivity extends BaseBluetoothActivity implements OnRefreshListener {
    public ImageView img_msset_back;
    public TextView tv_room_title;

    /**
     * Chosen before each setData call ("getWifi", "setWifiOpen" or "setMyWifi") and read later by
     * switchExecutiveCommand to decide which packet to build, so it must be set first.
     */
    public String type = "";
    /**
     * "00" turns the lock's Wi-Fi off and "01" turns it on; switchExecutiveCommand places it right
     * after "100C" in the on/off packet.
     */
    public String open = "";
    /**
     * After the password dialog these hold the SSID and password as hex text padded with zeros to
     * a fixed width, ready to be joined into the connect packet.
     */
    public String gbk_ssid = "";
    public String gbk_pwd = "";
    public String myopen = "";

    public WifiManager wifiManager;
    public BroadcastReceiver wifiScanReceiver;
    public MyAdapter adapter;
    /**
     * The same list object is handed to MyAdapter, so refreshWifiList changes it in place and only
     * needs notifyDataSetChanged.
     */
    public List<ScanResult> nlist;

    public SmartRefreshLayout refreshLayout;

    public LinearLayout rl_doorlock_wifi;
    public Switch switch_wifi_open;
    public TextView tv_lock_wifi_name;
    public String token = "";
    public String deviceId = "";
    public String mac = "";
    public String bleBindKey = "";
    public String p2pId = "";
    public String deviceDetaiMapper = "";
    public Intent intent;
    public boolean wifiEnable;//标识WIFI是否连接成功

    public MyListView listView;
    public ImageView img_wifi;
    public String ssid = "";
    public String switchWifi;//wifi开关状态，0-关；1-开；3-未配置过WIFI

    /**
     * Decides how resultA8Case16 treats each Wi-Fi state reply, using one of the STATUS_ constants
     * below; STATUS_UNDEFINED makes a successful reply do nothing.
     */
    public int status = 0;
    public static final int STATUS_UNDEFINED = 0;
    public static final int STATUS_REFRESH = 1;
    public static final int STATUS_SET_WIFI = 2;
    public static final int STATUS_CLOSE_WIFI = 3;
    public static final int STATUS_SET_WIFI_FINISH = 4;

    /**
     * Counts the polls scheduled by getWifi. It is reset when a switch command is sent, when a
     * refresh starts and when a connect command succeeds.
     */
    public int findCount = 0;

    @Override
    public int getLayoutId() {
        return R.layout.activity_a8_connect_wifi;
    }

    @Override
    public void initData() {
        super.initData();
        bluetooClose();
        setResult(222);

        token = UserData.INSTANCE.getToken();
        intent = getIntent();
        deviceId = intent.getStringExtra("deviceId");
        mac = intent.getStringExtra("mac");
        bleBindKey = intent.getStringExtra("bleBindKey");
        p2pId = intent.getStringExtra("p2pId");
        deviceDetaiMapper = intent.getStringExtra("deviceDetaiMapper");

        // SSID and connected flag supplied by the caller; getDeviceOtherInfo uses them to decide
        // whether the connected-network row is shown before the lock is queried.
        ssid = intent.getStringExtra("ssid");
        wifiEnable = intent.getBooleanExtra("wifiEnable", false);

        // The phone's Wi-Fi is turned on so the scan started in setDataToView can return nearby
        // networks.
        wifiManager = (WifiManager) getSystemService(Context.WIFI_SERVICE);
        openWifi();
    }


    @Override
    public void initView() {
        img_msset_back = findViewById(R.id.left_image_view);
        tv_room_title = findViewById(R.id.center_text_view);
        img_wifi = findViewById(R.id.img_wifi);
        refreshLayout = findViewById(R.id.refreshLayout);
        rl_doorlock_wifi = findViewById(R.id.rl_doorlock_wifi);
        switch_wifi_open = findViewById(R.id.switch_wifi_open);
        tv_lock_wifi_name = findViewById(R.id.tv_lock_wifi_name);

        refreshLayout.setEnableOverScrollDrag(true);//是否启用越界拖动
        refreshLayout.setEnableNestedScroll(true);//是否启用嵌套滚动
        refreshLayout.setDisableContentWhenRefresh(true);//是否在刷新的时候禁止列表的操作
        refreshLayout.setOnRefreshListener(this);//刷新监听


        tv_room_title.setText("网络设置");

        img_msset_back.setOnClickListener(this);
        tv_room_title.setOnClickListener(this);
        switch_wifi_open.setOnClickListener(this);

        listView = findViewById(R.id.listView);
        nlist = new ArrayList<>();
        adapter = new MyAdapter(ConnectWifiActivity.this, nlist);
        listView.setAdapter(adapter);
        // The broadcast receiver is registered here and unregistered in onDestroy; it is what
        // turns scan results into list rows.
        listenWifiChange();


    }

    @Override
    public void setDataToView() {
        super.setDataToView();
        // Two jobs run side by side: the server query sets the switch from the stored Wi-Fi state,
        // and the phone scan fills the network list once its results are broadcast.
        getDeviceOtherInfo();
        wifiManager.startScan();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.left_image_view:
                finish();
                break;
            case R.id.switch_wifi_open:
                // The Switch has already flipped by the time this listener runs, so each refusal
                // below flips it back to undo the tap. Any BLE_status other than 2 counts as not
                // connected, as the message says.
                if (BLE_status != 2) {
                    Toast.makeText(this, "蓝牙未连接,请在设备首页连接后重试！", Toast.LENGTH_SHORT).show();
                    switch_wifi_open.setChecked(!switch_wifi_open.isChecked());
                    return;
                }

                // switchWifi stays null until the server reply in getDeviceOtherInfo arrives, and
                // "3" means the lock has never had Wi-Fi set up; in both cases the switch is
                // refused.
                if (switchWifi == null || switchWifi.equals("3")) {
                    LogUtil.e("没有配置过WIFI，无法操作WIFI开关");
                    Toast.makeText(this, "无法操作，请先配置WIFI！", Toast.LENGTH_SHORT).show();
                    switch_wifi_open.setChecked(!switch_wifi_open.isChecked());
                    return;
                }
                type = "setWifiOpen";
                findCount = 0;
                // isChecked already shows the new position: unchecked means the user is turning
                // Wi-Fi off, so polling in STATUS_CLOSE_WIFI will later wait for the lock to
                // report it is disconnected.
                if (!switch_wifi_open.isChecked()) {
                    open = "00";
                    status = STATUS_CLOSE_WIFI;
                    rl_doorlock_wifi.setVisibility(View.GONE);
                    listView.setVisibility(View.GONE);
                } else {
                    open = "01";
                    status = STATUS_UNDEFINED;
                    listView.setVisibility(View.VISIBLE);
                }

                if (BLE_status == 2) {
                    showLoading();
                }

                // Counter is reset above so each switch action gets its own 10-poll budget in
                // getWifi.
                setData(this, mac, "setWifiOpen", 17);
                break;

        }
    }

    @Override
    public void resultA8Case1(String x91, int cmdCode) {
        // A reply longer than 8 characters ends with 10 hex characters: 8 of device random value
        // and a 2-character status. For example, an ending of "1A2B3C4D01" stores "1A2B3C4D" as
        // sbsjm and carries on, while a status of "00" means the lock was reset and the pending
        // command is dropped.
        if (x91.length() != 8) {
            String sbxsjm = x91.substring(x91.length() - 10);
            if (!sbxsjm.substring(8).equals("00")) {
                BaseBluetoothActivity.sbsjm = sbxsjm.substring(0, 8);
                setShebeisjm(sbsjm);
                switchExecutiveCommand(cmdCode);
            } else {
                dismissLoading();
                Toast.makeText(this, "门锁已经重置，请重新添加", Toast.LENGTH_SHORT).show();
            }

        } else if (x91.length() == 8) {
            // With an 8-character reply the random value kept from earlier is reused before the
            // pending command is sent.
            setShebeisjm(sbsjm);
            switchExecutiveCommand(cmdCode);
        }
    }

    //获取WIFI信息
    @Override
    public void resultA8Case16(String x92, int cmdCode) {
        // The first 14 characters are left out of decryption; the rest is decrypted with the bind
        // key and a vector built from the command code, both random values and the MAC.
        String x9_jzsj = x92.substring(14);
        String vector = DataUtils.getVector_A8_X1(cmdCode, zsjm, sbsjm, mac);
        String data_x9_jzsj = DataUtils.getData_X9_From(Utils.StringToByte(bleBindKey), x9_jzsj, vector);
        LogUtil.e("==获取WIFI信息解密数据：" + data_x9_jzsj);
        // Characters 10–11 of the decrypted text are the result code; "00" means the fields below
        // are valid.
        if (data_x9_jzsj.startsWith("00", 10)) {//--返回成功，判断所处状态
            LogUtil.d("==获取WIFI信息==成功==");
            String wifi_open = data_x9_jzsj.substring(14, 16);//wifi打开状态,00：wifi关闭，01：wifi打开
            String wifi_connect = data_x9_jzsj.substring(16, 18);//wifi连接状态，00：未连接，01：已连接
            String wifi_signal = data_x9_jzsj.substring(18, 26);//wifi信号dbm
            // Characters 26–88 hold 31 bytes of name in hex, padded with zeros. RTC locks send GBK
            // and other locks send UTF-8, the same split used when the name is encoded for
            // sending.
            String wifi_name_bytes = data_x9_jzsj.substring(26, 88);//wifi名称
            // This local hides the ssid field; if decoding throws, it stays null and that null is
            // what wifiConnected gets.
            String ssid = null;
		try {
			if (LockType.hasRTC(deviceDetaiMapper)) {
				ssid = Utils.GbkTostring(Utils.StringRemove0(wifi_name_bytes));
			} else {
				byte[] wifiNames = BytesHexStrTranslate.toBytes(Utils.StringRemove0(wifi_name_bytes));
				ssid = new String(wifiNames, StandardCharsets.UTF_8);
			}
		}catch (Exception e){
			e.printStackTrace();
		}
            LogUtil.e("==获取WIFI开关状态====" + wifi_open);
            LogUtil.e("==获取WIFI连接状态====" + wifi_connect);
            LogUtil.d("==获取WIFI信号dbm====" + wifi_signal);

            // The 8 hex signal characters are parsed as an int, put back into bytes by
            // intToBytesLittle and parsed again, so the result depends on the byte order that
            // helper writes; if it writes the low byte first, "03000000" becomes 3.
            String wifi_singal = DataConvertUtils.bytesToHexString(DataConvertUtils.intToBytesLittle(Integer.parseInt(wifi_signal, 16)));
            int wifiSingal_int = Integer.parseInt(wifi_singal, 16);
            // The same reply means different things depending on what the screen is waiting for;
            // an undefined status does nothing.
            switch (status) {
                case STATUS_REFRESH:
                    dismissLoadingDialog("refresh");
                    switch_wifi_open.setChecked(!wifi_open.equals("00"));
                    if (wifi_connect.equals("01")) {
                        wifiConnected(ssid, wifiSingal_int);
                        reportWifiInfo("1");
                    } else {
                        reportWifiInfo("0");
                    }
                    listView.setVisibility(wifi_open.equals("00") ? View.GONE : View.VISIBLE);
                    break;
                // Waiting for a connect to finish: each not-yet-connected reply schedules another
                // poll, and the 10th getWifi call moves status to STATUS_SET_WIFI_FINISH so the
                // next reply ends the wait.
                case STATUS_SET_WIFI:
                    if (wifi_connect.equals("01")) {
                        LogUtil.d("status:STATUS_SET_WIFI_FINISH");
                        dismissLoading();
                        wifiConnected(ssid, wifiSingal_int);
                        reportWifiInfo("1");
                        status = STATUS_SET_WIFI_FINISH;
                    } else {
                        getWifi();
                    }

                    break;
                // Last poll of a wait: the loading view is always closed here, and a lock that is
                // still not connected is reported as a timeout.
                case STATUS_SET_WIFI_FINISH:
                    dismissLoading();
                    if (wifi_connect.equals("01")) {
                        wifiConnected(ssid, wifiSingal_int);
                        reportWifiInfo("1");
                    } else {
	                    Toast.makeText(this, "操作超时", Toast.LENGTH_SHORT).show();
                    }
                    break;
                // Waiting for switch-off: polling goes on until the lock reports "00" (not
                // connected), again limited by findCount.
                case STATUS_CLOSE_WIFI:
                    if (wifi_connect.equals("00")) {
                        dismissLoading();
                        rl_doorlock_wifi.setVisibility(View.GONE);
                        status = STATUS_SET_WIFI_FINISH;
                        reportWifiInfo("0");
                    } else {
                        getWifi();
                    }
                    break;
            }

        } else if (status == STATUS_REFRESH || status == STATUS_SET_WIFI_FINISH) {
			// A failed read during a refresh or on the last poll ends the wait with a timeout
			// message and shows the scan list again.
			dismissLoading();
			dismissLoadingDialog("refresh");
			Toast.makeText(this, "操作超时", Toast.LENGTH_SHORT).show();
			rl_doorlock_wifi.setVisibility(View.GONE);
			listView.setVisibility(View.VISIBLE);
        } else if (status == STATUS_SET_WIFI || status == STATUS_CLOSE_WIFI) {
            // A failed read while waiting for a connect or a switch-off is retried, and the retry
            // still counts toward the 10-poll limit.
            getWifi();
        }
    }

    //wifi 开启结果
    @Override
    public void resultA8Case17(String x93, int cmdCode) {
        LogUtil.w("wifi 开关命令回调==" + x93);
        String x9_jzsj = x93.substring(14);
        String vector = DataUtils.getVector_A8_X1(cmdCode, zsjm, sbsjm, mac);
        String data_x9_jzsj = DataUtils.getData_X9_From(Utils.StringToByte(bleBindKey), x9_jzsj, vector);
        LogUtil.e("wifi 开关命令回调==data_x9_jzsj==" + data_x9_jzsj);
        // The result code sits at characters 10–11 of the decrypted reply, as in the Wi-Fi state
        // reply.
        if (data_x9_jzsj.startsWith("00", 10)) {//--操作成功
            LogUtil.d("wifi 开关命令回调==成功==");
            // Switching off is confirmed by polling until the lock reports it is disconnected;
            // switching on is treated as done at once, then a single state read 3 s later updates
            // the row and switch.
            if (status == STATUS_CLOSE_WIFI) {
                getWifi();
            } else {
                dismissLoading();
                listView.setVisibility(View.VISIBLE);
                Toast.makeText(this, "操作成功", Toast.LENGTH_SHORT).show();
                reportWifiInfo("1");
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        status = STATUS_REFRESH;//获取一次WiFi状态
                        getWifi();
                    }
                }, 3000);
            }
        } else if (data_x9_jzsj.startsWith("05", 10)) {
            // Code "05" does not undo the switch; it only schedules one state read 3 s later to
            // find out what the lock actually did.
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    status = STATUS_REFRESH;//获取一次WiFi状态
                    getWifi();
                }
            }, 3000);
        } else if (data_x9_jzsj.startsWith("04", 10)) {//--4G和WiFi不能同时开启
            // Code "04" means 4G is on, so Wi-Fi cannot be switched on; the switch is flipped
            // back.
            dismissLoading();
            switch_wifi_open.setChecked(!switch_wifi_open.isChecked());
            Toast.makeText(this, "WIFI和4G不能同时打开", Toast.LENGTH_SHORT).show();
        } else {//--操作失败
            dismissLoading();
            switch_wifi_open.setChecked(!switch_wifi_open.isChecked());
            Toast.makeText(this, "wifi开关命令执行失败", Toast.LENGTH_SHORT).show();
        }

    }

    //连接wifi的结果
    @Override
    public void resultA8Case18(String x94, int cmdCode) {
        LogUtil.d("resultA8Case18:" + x94);
        String x9_jzsj = x94.substring(14);
        String vector = DataUtils.getVector_A8_X1(cmdCode, zsjm, sbsjm, mac);
        String data_x9_jzsj = DataUtils.getData_X9_From(Utils.StringToByte(bleBindKey), x9_jzsj, vector);
        LogUtil.e("连接指定WIFI解密结果" + data_x9_jzsj);
        // After "00" the lock has only accepted the command; the actual connection is confirmed by
        // polling with a fresh count of 10.
        if (data_x9_jzsj.startsWith("00", 10)) {//（00,操作成功）
            LogUtil.d("==指定连接WIFI==成功==");
            status = STATUS_SET_WIFI;
            findCount = 0;
            getWifi();
        } else if (data_x9_jzsj.startsWith("05", 10)) {
            LogUtil.d("==指定连接WIFI连接超时");
            Toast.makeText(this, "连接超时", Toast.LENGTH_SHORT).show();
            dismissLoading();

        } else if (data_x9_jzsj.startsWith("30", 10)) {
            LogUtil.d("==指定连接WIFI，切换网络失败");
            Toast.makeText(this, "切换网络失败", Toast.LENGTH_SHORT).show();
            dismissLoading();
        } else {//--操作失败
            dismissLoading();
            LogUtil.d("==指定连接WIFI，连接命令执行失败");
            Toast.makeText(this, "连接命令执行失败", Toast.LENGTH_SHORT).show();
        }
    }


    //获取设备的其他信息，用于查询WIFI模块状态
    private void getDeviceOtherInfo() {
        try {
            Map<String, String> params = new HashMap<>();
            params.put("deviceId", deviceId);
            Map<String, String> headerMap = new HashMap<>();
            headerMap.put("token", token);

            OkhttpUtil.okHttpPost(HttpUrl.GETDOORLOCKINFO, params, headerMap, new CallBackUtil.CallBackString() {
                @Override
                public void onFailure(Call call, Exception e) {
                    dismissLoading();
                    LogUtil.e("获取Device Info失败，无法查询WIFI状态" + e.getMessage());
                }

                @Override
                public void onResponse(String response) {
                    dismissLoading();
                    // A reply that holds a "status" key is treated as an error reply; only replies
                    // without one are checked for code 0.
                    Map map = JSON.parseObject(response, Map.class);
                    if (!map.containsKey("status")) {
                        try {
                            // If "code" is missing or not an Integer, the cast throws and the
                            // catch below shows the parse-failure message.
                            if ((int) map.get("code") == 0) {
                                Map mapdata = (Map) map.get("data");
                                // A missing switchWifi is stored as "3" (never set up), which
                                // makes onClick refuse the switch.
                                switchWifi = mapdata.get("switchWifi") == null ? "3" : mapdata.get("switchWifi").toString();
                                LogUtil.e("从后台获取的WIFI开关状态:" + switchWifi);
                                if (switchWifi.equals("0")) {
                                    switch_wifi_open.setChecked(false);
                                    rl_doorlock_wifi.setVisibility(View.GONE);
                                    listView.setVisibility(View.GONE);
                                } else {
                                    // When Wi-Fi is not off, the connected-network row is shown
                                    // only if a name is already on screen.
                                    if (tv_lock_wifi_name.getText().toString().equals("")) {
                                        rl_doorlock_wifi.setVisibility(View.GONE);
                                    } else {
                                        rl_doorlock_wifi.setVisibility(View.VISIBLE);
                                    }
                                    switch_wifi_open.setChecked(true);
                                    listView.setVisibility(View.VISIBLE);
                                }

                                // The connected flag passed in with the intent has the last word
                                // on the row: it shows the row with the passed SSID if that is
                                // non-empty, and hides it otherwise.
                                if (wifiEnable) {//如果WIFI状态是开启的，且连接到WIFI
                                    if (!TextUtils.isEmpty(ssid)) {
                                        tv_lock_wifi_name.setText(ssid);
                                        rl_doorlock_wifi.setVisibility(View.VISIBLE);
                                    }
                                } else {//如果WIFI状态是开启的，但是没有连接到WIFI;关闭状态
                                    rl_doorlock_wifi.setVisibility(View.GONE);
                                }

                            } else {
                                Toast.makeText(ConnectWifiActivity.this, (String) map.get("msg"), Toast.LENGTH_SHORT).show();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            Toast.makeText(ConnectWifiActivity.this, "解析失败", Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Toast.makeText(ConnectWifiActivity.this, "获取数据失败", Toast.LENGTH_SHORT).show();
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
        // The receiver is null only if initView never ran.
        if (wifiScanReceiver != null) {
            unregisterReceiver(wifiScanReceiver);
        }
        setResult(222);
    }

    @Override
    public void onRefresh(@NonNull RefreshLayout refreshLayout) {
        // The pull animation is ended at once; the keyed loading dialog, closed after 10 s if no
        // reply closes it, shows the real wait.
        refreshLayout.finishRefresh(true);//传入false表示刷新失败
        showLoadingDialog("refresh", 10000L);
        wifiManager.startScan();
        // A new phone scan refreshes the list through the receiver, while the lock is read again
        // with a fresh poll count.
        status = STATUS_REFRESH;
        findCount = 0;
        getWifi();
    }

    private void listenWifiChange() {
        wifiScanReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context arg0, Intent arg1) {
                refreshWifiList();
            }
        };

        // 注册一个监听，用于监听wifi的搜索结果
        IntentFilter filter = new IntentFilter();
        filter.addAction(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION);
        registerReceiver(wifiScanReceiver, filter);
    }

    private void refreshWifiList() {
        LogUtil.d("refreshWifiList");
        List<ScanResult> scanResults = wifiManager.getScanResults();
        // Rebuilt from nothing on each scan broadcast: networks with the same SSID collapse into
        // one entry holding the strongest signal, kept where that name first appeared. For
        // example, A(-70), B(-60), A(-50) gives [A(-50), B(-60)], since levels in dBm closer to
        // zero are stronger.
        nlist.clear();
        // 循环扫描到的数据，同名网络只保留信号最强的一个
        if (scanResults != null && scanResults.size() > 0) {
            for (int i = 0; i < scanResults.size(); i++) {
                ScanResult result = scanResults.get(i);
                int index = getItemPosition(nlist, result);
                if (index != -1) {
                    // The stronger result is put back at the same index so the list order does not
                    // change.
                    if (nlist.get(index).level < result.level) {
                        nlist.remove(index);
                        nlist.add(index, result);
                    }
                } else {
                    nlist.add(result);
                }


            }

        }

        adapter.notifyDataSetChanged();
    }


    private void openWifi() {
        // Only asks for Wi-Fi to be turned on if it is off.
        if (!wifiManager.isWifiEnabled()) {
            wifiManager.setWifiEnabled(true);
        }
    }

    private boolean isWIfi5G(int freq) {
        // Both bounds are exclusive: 5180 MHz counts as 5 GHz and 2437 MHz does not.
        return freq > 4900 && freq < 5900;
    }

    /**
     * Rows for the scanned networks; each row opens a password dialog and starts the connect
     * command.
     */
    public class MyAdapter extends BaseAdapter {
        public LayoutInflater inflater;
        public List<ScanResult> list;

        public MyAdapter(Context context, List<ScanResult> list) {
            this.inflater = LayoutInflater.from(context);
            this.list = list;
        }

        /**
         * Replaces the list that backs the rows; after this, changes to nlist no longer show up in
         * the view.
         */
        public void setList(List<ScanResult> list) {
            this.list = list;
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public Object getItem(int arg0) {
            // Returns the position rather than the ScanResult; rows read the list directly.
            return arg0;
        }

        @Override
        public long getItemId(int arg0) {
            return arg0;
        }

        @Override
        public View getView(final int position, View arg1, ViewGroup arg2) {
            // A new row is inflated on every call and arg1 is not reused, so each row always gets
            // fresh views and a fresh listener.
            View ins = inflater.inflate(R.layout.item_wifi_list, null);
            final ScanResult scanResult = list.get(position);
            ImageView img_tu = ins.findViewById(R.id.img_tu);
            ImageView img_wifi_level = ins.findViewById(R.id.img_wifi_level);
            TextView tv_wifi_name = ins.findViewById(R.id.tv_lock_wifi_name);
            if (scanResult.SSID.trim().equals("")) {
                tv_wifi_name.setText("未知网络");
            } else {
                if (scanResult.SSID != null) {
                    tv_wifi_name.setText(scanResult.SSID);
                } else {
                    tv_wifi_name.setText("未知网络");
                }
            }

            if (Math.abs(scanResult.level) >= 90) {
                img_wifi_level.setImageDrawable(getResources().getDrawable(R.mipmap.icon_wifi));
            } else if (Math.abs(scanResult.level) > 70) {
                img_wifi_level.setImageDrawable(getResources().getDrawable(R.mipmap.icon_wifi));
            } else {
                img_wifi_level.setImageDrawable(getResources().getDrawable(R.mipmap.icon_wifi));
            }

            ins.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // SSID rules depend on the lock: locks without RTC reject a double quote, RTC
                    // locks other than doorlock_a8 also reject a backslash, and doorlock_a8
                    // accepts any SSID.
                    final ScanResult scanResult1 = list.get(position);

                    if (!LockType.hasRTC(deviceDetaiMapper)) {//不带RTC模块的锁要检查wifiname的有效性
                        if (scanResult1.SSID.contains("\"")) {//双引号是无效字符
                            Toast.makeText(ConnectWifiActivity.this, R.string.tips_for_invalid_ssid, Toast.LENGTH_SHORT).show();
                            return;
                        }
                    } else {//带RTC模块的锁要检查wifiname的有效性
                        if (!deviceDetaiMapper.equals("doorlock_a8")) {
                            if (scanResult1.SSID.contains("\"") || scanResult1.SSID.contains("\\")) {//双引号和反斜杠是无效字符
                                Toast.makeText(ConnectWifiActivity.this, R.string.tips_for_invalid_ssid_2, Toast.LENGTH_SHORT).show();
                                return;
                            }
                        }
                    }

                    final InputDialog inputDialog = new InputDialog();
                    inputDialog.setTitleStr(scanResult1.SSID);

                    inputDialog.setItemClick(new BaseDialogFragment.ItemClick() {
                        @Override
                        public void onRight() {
                            // The plain password is read first, then replaced in place by its hex
                            // encoding below.
                            gbk_pwd = inputDialog.getInputStr();
                            try {
                            	// Each template is made only of zeros; replace later overwrites
                            	// just the leading characters, so the encoded value is padded with
                            	// zeros on the right and the length stays the template's.
                            	StringBuilder gbk_ssid_sb = new StringBuilder("0000000000000000000000000000000000000000000000000000000000000000");//wifi账号，不足补0
                            	StringBuilder gbk_pwd_sb = new StringBuilder("00000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000");//wifi密码，不足补0
                            	try {
                            		// Same encoding choice as the name decoding in resultA8Case16:
                            		// GBK for RTC locks, UTF-8 for others, so one byte becomes two
                            		// hex characters.
                            		if (LockType.hasRTC(deviceDetaiMapper)) {//带RTC模块的锁，GBK编码
                            			gbk_ssid = DataConvertUtils.bytesToHexString(scanResult1.SSID.getBytes("GBK"));//wifi账号16进制串
							            gbk_pwd = DataConvertUtils.bytesToHexString(gbk_pwd.getBytes("GBK"));//wifi密码16进制串
						            } else {//其他锁，UTF-8编码
                            			gbk_ssid = scanResult1.SSID;
							            gbk_ssid = DataConvertUtils.bytesToHexString(gbk_ssid.getBytes(StandardCharsets.UTF_8));//wifi账号16进制串
							            gbk_pwd = DataConvertUtils.bytesToHexString(gbk_pwd.getBytes(StandardCharsets.UTF_8));//wifi密码16进制串
						            }
					            } catch (UnsupportedEncodingException e) {
                            		e.printStackTrace();
					            }

	                            // SSID "ab" gives "6162" followed by 60 zeros. Hex longer than 62
	                            // characters (126 for the password) is refused with a message.
	                            if (gbk_ssid.length() > 62) {
		                            Toast.makeText(ConnectWifiActivity.this, "WIFI名称过长", Toast.LENGTH_SHORT).show();
		                            return;
	                            }
	                            // The length check above keeps the replaced range inside the
	                            // template, so the result is never longer than the template.
	                            gbk_ssid_sb.replace(0, gbk_ssid.length(), gbk_ssid);
	                            if (gbk_pwd.length() > 126) {
		                            Toast.makeText(ConnectWifiActivity.this, "WIFI密码过长", Toast.LENGTH_SHORT).show();
		                            return;
	                            }
	                            gbk_pwd_sb.replace(0, gbk_pwd.length(), gbk_pwd);

	                            gbk_ssid = gbk_ssid_sb.toString();//wifi账号16进制串
	                            gbk_pwd = gbk_pwd_sb.toString();//wifi密码16进制串
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                            // type must be set before setData, because switchExecutiveCommand
                            // reads it to build the connect packet from gbk_ssid and gbk_pwd.
                            type = "setMyWifi";
                            myopen = "01";
                            showLoading();
                            setData(ConnectWifiActivity.this, mac, "setMyWifi", 18);
                        }

                        @Override
                        public void onLeft() {

                        }
                    });
                    inputDialog.show(getSupportFragmentManager(), "wifi");
                }
            });
            return ins;
        }


    }

    private int getItemPosition(List<ScanResult> list, ScanResult result) {
        for (int i = 0; i < list.size(); i++) {
            if (result.SSID.equals(list.get(i).SSID)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * 发送数据
     */
    private void getNBData(int commandCode, int dataType, String sj, int cmdcode) {
        // The command code is moved on by one and stored before the vector is built, so the vector
        // and the packet both use the new code.
        commandCode += 1;
        setCmdCode(commandCode);
        String p = "02";
        // Payload is "02", "11" and the data type as two hex digits; dataType 5 gives "021105".
        String data = p + "11" + String.format("%02X", (dataType));//5  获取wifi状态
        // Length in bytes: two hex characters per byte, so "021105" gives 3.
        int longSj = data.length() / 2;
        String vector = DataUtils.getVector_A8_X1(commandCode, BaseBluetoothActivity.zsjm, BaseBluetoothActivity.sbsjm, mac);
        // Frame is "FA", then an LRC checksum over the payload bytes, then the payload; it is then
        // encrypted with the bind key and vector.
        String X93 = "FA" + CRC16.SumCheckLRC(DataConvertUtils.hexStringToBytes(data), longSj) + data;
        String str = DataUtils.getData_A8_X93(Utils.StringToByte(bleBindKey), vector, commandCode, X93);
        setSpellPackage(str, sj, cmdcode);
    }

    /**
     * Same framing and encryption as getNBData, but the caller supplies the whole payload and has
     * already moved on the command code.
     */
    private String createX93(int commandCode, String data) {
        int longSj = data.length() / 2;
        String vector = DataUtils.getVector_A8_X1(commandCode, BaseBluetoothActivity.zsjm, BaseBluetoothActivity.sbsjm, mac);
        String X93 = "FA" + CRC16.SumCheckLRC(DataConvertUtils.hexStringToBytes(data), longSj) + data;
        return DataUtils.getData_A8_X93(Utils.StringToByte(bleBindKey), vector, commandCode, X93);
    }

    /**
     * 延迟3秒查询一次WIFI状态，查询10次后视为结束
     */
    private void getWifi() {
        // Each call sends one state read 3 s later through mHandler; replies return to
        // resultA8Case16, which may call this again.
        LogUtil.e("getwifi, 1:" + status);
        type = "getWifi";
        mHandler.postDelayed(new Runnable() {
            public void run() {
                setData(ConnectWifiActivity.this, mac, "getWifi", 16);
            }
        }, 3000);

        // The count rises when the read is scheduled, not when it is answered. Starting from 0,
        // calls 1–9 keep the status and the 10th sets STATUS_SET_WIFI_FINISH, so the reply to that
        // 10th read is handled as the final one.
        findCount++;
        if (findCount >= 10) {
            status = STATUS_SET_WIFI_FINISH;
        }

        LogUtil.d("getwifi, 2:" + status);

    }
	
	/** 上送wifi信息
	 * @param netWorkFlag : "1"联网 "0":未联网 */
	private void reportWifiInfo(String netWorkFlag) {
		// The local value changes before the server answers, so the next switch tap is judged on
		// it even if the upload fails.
		this.switchWifi = netWorkFlag;
		JSONObject jsonObject = new JSONObject();
		jsonObject.put("switchWifi", netWorkFlag);
		jsonObject.put("p2pId", p2pId);
		ReportParam.updateLockSetting(jsonObject, new ReportParam.Callback() {
			@Override
			public void onFailure(String msg) {
				dismissLoading();
				LogUtil.e("======reportWifiInfo failed======"+msg);
				Toast.makeText(ConnectWifiActivity.this, "更新WIFI状态失败", Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onSuccess() {
				dismissLoading();
			}
		});
	}
	
	/** 判断该设备能否连接该频段的WIFI，doorlock_a8支持连接5G的wifi，其他型号连接2.4G的 */
	private boolean isSupport(int frequency) {
		// doorlock_a8 accepts any band; other models refuse 5 GHz, so 5180 gives false and 2437
		// gives true.
		if ("doorlock_a8".equals(deviceDetaiMapper)) {
			return true;
		}
		return !isWIfi5G(frequency);
	}

    private void switchExecutiveCommand(int cmdCode) {
        // Runs once the device random value is known, and builds the packet for the command that
        // type names.
        if (type.equals("getWifi")) {
            getNBData(cmdCode, 5, "getWifi", 16);
        } else if (type.equals("setWifiOpen")) {
            cmdCode += 1;
            setCmdCode(cmdCode);
            // String.format("%02X", 100) gives "64", which comes first in the payload; the on/off
            // byte follows "100C", then zero padding.
            String data = "100C" + open + "00000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000";
            String str = createX93(cmdCode, String.format("%02X", (100)) + data);
            setSpellPackage(str, "setWifiOpen", 17);
        } else if (type.equals("setMyWifi")) {
            cmdCode += 1;
            setCmdCode(cmdCode);
            // Connect payload: "64", "100C01", myopen, then the padded SSID hex and the padded
            // password hex, in that order.
            String cmd = String.format("%02X", (100)) + "100C01" + myopen + gbk_ssid + gbk_pwd;
            LogUtil.d("=====wifi=ssid====" + gbk_ssid);
            String user_x93 = createX93(cmdCode, cmd);
            LogUtil.d("=====user_x93====" + user_x93);
            setSpellPackage(user_x93, "setMyWifi", 18);
        }
    }

    private void wifiConnected(String SSID, int signal) {
        listView.setVisibility(View.VISIBLE);
        rl_doorlock_wifi.setVisibility(View.VISIBLE);
        tv_lock_wifi_name.setText(SSID);
        switch_wifi_open.setChecked(true);
        // Only levels 0–3 set the icon; any other value leaves the current background as it is.
        if (signal == 0) {
            img_wifi.setBackgroundResource(R.mipmap.icon_wifi);
        } else if (signal == 1) {
            img_wifi.setBackgroundResource(R.mipmap.icon_wifi);
        } else if (signal == 2) {
            img_wifi.setBackgroundResource(R.mipmap.icon_wifi);
        } else if (signal == 3) {
            img_wifi.setBackgroundResource(R.mipmap.icon_wifi);
        }
    }

}
