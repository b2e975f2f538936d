/*
 * Lets the user switch a door lock's Wi-Fi on or off and join it to a network picked from the
 * phone's own scan list. The lock is reached over Bluetooth, and confirmed states are posted to a
 * server. Each action sets `type` and calls setData with a channel number: 16 to query, 17 to
 * switch, 18 to set a network. resultA8Case1 checks the device random number and then lets
 * switchExecutiveCommand build the encrypted frame for the current type. Replies come back in
 * resultA8Case16, 17 and 18. The shared `status` field tells the query handler whether a reply
 * belongs to a refresh, a set poll or a close poll, or whether polling has finished; `findCount`
 * caps the polling.
 */
package com.ds.dsll.activity.a8;

import android.content.Context;
import android.content.Intent;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.text.InputFilter;
import android.text.InputType;
import android.util.Log;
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
import com.ds.dsll.BaseBluetoothA8Activity;
import com.ds.dsll.R;
import com.ds.dsll.old.okhttputil.CallBackUtil;
import com.ds.dsll.old.okhttputil.OkhttpUtil;
import com.ds.dsll.old.utis.BytesHexStrTranslate;
import com.ds.dsll.old.utis.CRC16;
import com.ds.dsll.old.utis.DataConvertUtils;
import com.ds.dsll.old.utis.DataUtils;
import com.ds.dsll.old.utis.HttpUrl;
import com.ds.dsll.old.utis.LogUtil;
import com.ds.dsll.old.view.dialog.MyProgressDialog;
import com.ds.dsll.old.utis.SharePerenceUtils;
import com.ds.dsll.old.utis.Utils;
import com.ds.dsll.old.view.MyListView;
import com.hb.dialog.myDialog.MyAlertInputDialog;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;

/**
 * Handles one lock command sequence at a time through shared fields. `type` picks the frame to
 * build, `status` picks how a query reply is read, and `gbk_ssid`/`gbk_pwd` carry the padded
 * network fields from the password dialog to the frame builder.
 */
public class A8ConnectWifiActivity extends BaseBluetoothA8Activity implements View.OnClickListener, OnRefreshListener {
    public ImageView img_msset_back;
    public static final int STATUS_UNDEFINED = 0;//未定义
    public static final int STATUS_REFRESH = 1;//下拉刷新
    public static final int STATUS_SET_WIFI = 2;//设置WiFi
    public static final int STATUS_CLOSE_WIFI = 3;//关闭WiFi
    public static final int STATUS_SET_WIFI_FINISH = 4;//通过多次getWiFi.确定设置WiFi是否成功
    public TextView tv_room_title;
    public SmartRefreshLayout refreshLayout;//下拉刷新的布局
    public LinearLayout rl_doorlock_wifi;
    public Switch switch_wifi_open;
    public TextView tv_lock_wifi_name;
    public WifiManager wifiManager;
    public Intent intent;
    public SharePerenceUtils sharePerenceUtils;
    /**
     * Read from saved user preferences in initView and sent as the "token" header on both server
     * calls.
     */
    public String token = "";
    public String deviceId ="";
    public String mac = "";
    public String bleBindKey = "";
    public String p2pId = "";
    /**
     * Model key from the intent; it selects GBK or UTF-8 both when encoding the SSID and password
     * and when decoding the name the lock reports.
     */
    public String deviceDetaiMapper="";
    public MyListView listView;
    /**
     * `list` is the raw scan result; `nlist` keeps one entry per SSID and is what the adapter
     * shows.
     */
    public List<ScanResult> list,nlist;
    /**
     * One of "getWifi", "setWifiOpen" or "setMyWifi"; switchExecutiveCommand switches on it to
     * choose which frame to build.
     */
    public String type = "";
    /**
     * "00" or "01", copied into the switch frame built for "setWifiOpen".
     */
    public String open = "";
    /**
     * Despite the names, both hold hex text, and for some models the encoding is UTF-8. After the
     * dialog they are padded with '0' to 64 and 32 characters (32 and 16 bytes).
     */
    public String gbk_ssid = "";
    public String gbk_pwd = "";
    /**
     * Set to "01" in the dialog just before a "setMyWifi" command, which places it after the fixed
     * "01".
     */
    public String myopen = "";
    /**
     * Decides what resultA8Case16 does with a query reply; it is set by onClick, onRefresh,
     * resultA8Case18 and the delayed runnable in resultA8Case17.
     */
    public int status = STATUS_UNDEFINED;
    public ImageView img_wifi;
    /**
     * Every getWifi call increments this counter. Reaching exactly 10 forces
     * STATUS_SET_WIFI_FINISH, which ends the polling in resultA8Case16. It is reset when a set or
     * close sequence starts.
     */
    public int findCount = 0;//多次查询次数
    /**
     * Switch state stored on the server; "0" when the response has no such key.
     */
    public String switchWifi;
    /**
     * Posts the delayed polls; onDestroy clears it.
     */
    private final Handler refreshHandler = new Handler();

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_a8_connect_wifi);
        // The result code is set once, whatever the outcome.
        setResult(222);
        // initView must run first because it reads deviceId and token, which getDeviceOtherInfo
        // sends. It also finds the views that the response handler changes.
        initView();
        getDeviceOtherInfo();
        // init assigns listView, which the server response handler and every reply handler also
        // show or hide.
        init();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops pending 3000 ms and 7000 ms polls so they do not call getWifi after the screen is
        // gone.
        refreshHandler.removeCallbacksAndMessages(null);
    }

    private void init() {
        // Fills the list only from the phone's most recent scan results. No new scan is requested
        // here, so the list is empty or stale if none has run.
        wifiManager = (WifiManager) getSystemService(Context.WIFI_SERVICE);
        openWifi();
        list = wifiManager.getScanResults();
        listView = findViewById(R.id.listView);
        if (list != null) {
            //进行wifi去重
            if (list != null) {
                // Keeps the strongest entry per SSID in first-seen order. For example, A(-80),
                // B(-60), A(-50) gives [A(-50), B(-60)]: the second A replaces the first at index
                // 0 because -50 is the higher level.
                nlist = new ArrayList<>();
                for (int i = 0; i < list.size(); i++) {
                    int position = getItemPosition(nlist, list.get(i));
                    if (position != -1) {// 新扫描的结果已经加入到新列表中了
                        // 原来的信号弱，就替代信号弱到列表项，
                        if (nlist.get(position).level < list.get(i).level) {
                            nlist.remove(position);
                            nlist.add(position, list.get(i));
                        }
                        continue;
                    }else {
                        nlist.add(list.get(i));
                    }
                }
            }


            MyAdapter adapter = new MyAdapter(this, nlist);
            listView.setAdapter(adapter);
        }
    }

    /**
     * Linear search by exact SSID match. It returns the first matching index or -1, so every entry
     * with an empty SSID collapses into one row.
     */
    private int getItemPosition(List<ScanResult> list, ScanResult object) {
        for (int i = 0; i < list.size(); i++) {
            if (object.SSID.equals(list.get(i).SSID)) {
                return i;
            }
        }
        return -1;
    }

    private void initView() {
        img_msset_back = findViewById(R.id.img_msset_back);
        tv_room_title = findViewById(R.id.tv_room_title);
        img_wifi = findViewById(R.id.img_wifi);
        refreshLayout=findViewById(R.id.refreshLayout);
        rl_doorlock_wifi = findViewById(R.id.rl_doorlock_wifi);
        switch_wifi_open = findViewById(R.id.switch_wifi_open);
        tv_lock_wifi_name = findViewById(R.id.tv_lock_wifi_name);
        // 开启、关闭过界弹回
        refreshLayout.setEnableOverScrollDrag(true);
        // 开启、关闭嵌套滚动
        refreshLayout.setEnableNestedScroll(true);
        // 刷新时禁止操作内容
        refreshLayout.setDisableContentWhenRefresh(true);
        // Pulling down calls onRefresh, which queries the lock.
        refreshLayout.setOnRefreshListener(this);

        sharePerenceUtils = new SharePerenceUtils(this);
        token = sharePerenceUtils.getUserPreferences().get("token");
        intent = getIntent();
        // Identifiers for this lock, passed on by the opening screen. mac and bleBindKey feed
        // every frame, and deviceId and p2pId go to the server.
        deviceId = intent.getStringExtra("deviceId");
        mac = intent.getStringExtra("mac");
        bleBindKey = intent.getStringExtra("bleBindKey");
        p2pId = intent.getStringExtra("p2pId");
        deviceDetaiMapper=intent.getStringExtra("deviceDetaiMapper");
        Log.e("cqcqcq",deviceDetaiMapper+"");
        // The back icon and the title both close the screen.
        img_msset_back.setOnClickListener(this);
        tv_room_title.setOnClickListener(this);
        switch_wifi_open.setOnClickListener(this);
    }

    private void openWifi() {
        if (!wifiManager.isWifiEnabled()) {
            wifiManager.setWifiEnabled(true);
        }
    }

    /**
     * A frame body is "FA", then the LRC of cmd's bytes, then cmd. cmd is hex, so its byte
     * count is length/2; for example "021105" gives 3.
     */
    private String createX93(int cmdX, String cmd) {
        LogUtil.d("===set==str1==" + cmd);
        int cmd_crc_count = cmd.length() / 2;
        // The vector is derived from cmdX, zsjm, sbsjm and mac, so sbsjm must already hold the
        // device random number stored in resultA8Case1. The reply handlers rebuild the same vector
        // from their own cmdX to decrypt.
        String ks_xl = DataUtils.getVector_A8_X1(cmdX, zsjm, sbsjm, mac);
        LogUtil.d("======ks_xl==111==" + ks_xl);
        // bleBindKey is turned into the key bytes, and the body carries its LRC so the lock can
        // check it.
        return DataUtils.getData_A8_X93(Utils.StringToByte(bleBindKey),
                ks_xl, cmdX, "FA" + CRC16.SumCheckLRC(DataConvertUtils.hexStringToBytes(cmd),
                        cmd_crc_count) + cmd);
    }

    /**
     * cmdX is incremented before both setCmdCode and the vector, so both use the new command code.
     * mod is written as two hex digits, so 5 gives "05" and cmd "021105".
     */
    private void getNBData(int cmdX, int mod, String str_TAG, int x9Cmd) {
        cmdX = cmdX + 1;
        this.setCmdCode(cmdX);
        String cmd = "0211" + String.format("%02X", mod);
        LogUtil.w(str_TAG + "======str1==" + cmd);
        int cmd_crc_count = cmd.length() / 2;
        // Same frame assembly as createX93, done inline for the status query.
        String ks_xl = DataUtils.getVector_A8_X1(cmdX, zsjm, sbsjm, mac);
        LogUtil.w(str_TAG + "======ks_xl==111==" + ks_xl);
        String user_x93 = DataUtils.getData_A8_X93(Utils.StringToByte(bleBindKey),
                ks_xl, cmdX, "FA" + CRC16.SumCheckLRC(DataConvertUtils.hexStringToBytes(cmd),
                        cmd_crc_count) + cmd);
        LogUtil.w(str_TAG + "=====user_x93====" + user_x93);
        // x9Cmd is passed to setSpellPackage; getWifi passes 16, the same number it gives setData.
        setSpellPackage(user_x93, str_TAG, x9Cmd);
    }

    @Override
    public void onClick(final View v) {
        switch (v.getId()) {
            case R.id.img_msset_back:
                finish();
                break;
            case R.id.tv_room_title:
                finish();
                break;
            // Flipping the switch sends command 17 at once with the new state; the UI change of
            // the list is applied before the lock confirms.
            case R.id.switch_wifi_open: {
                type = "setWifiOpen";
                // Unchecking sends "00" and polls until the lock reports disconnected. Checking
                // sends "01" and clears status so the reply is handled as an open.
                if (!switch_wifi_open.isChecked()) {
                    status = STATUS_CLOSE_WIFI;
                    findCount = 0;
                    open = "00";
                    listView.setVisibility(View.GONE);
                } else {
                    status = STATUS_UNDEFINED;
                    open = "01";
                    listView.setVisibility(View.VISIBLE);
                }
                // Each action creates a new dialog in the shared field, and whichever reply or
                // server callback ends the sequence dismisses it.
                myProgressDialog = new MyProgressDialog(this, R.style.dialog_progress);
                myProgressDialog.setCancelable(true);
                myProgressDialog.show();
                setData(this, mac, type, 17);
            }
            break;
        }
    }


    /**
     * 查询门锁wifi状态
     */
    private void getWifi() {
        // Also called from the delayed runnables and from resultA8Case16 itself, which together
        // form the polling loop.
        type = "getWifi";
        setData(this, mac, type, 16);
        // Worked case for a set: resultA8Case18 resets the count and queries (count 1). Each "not
        // connected" reply waits 3000 ms and queries again, so the 10th query comes about 27 s
        // later and switches status to finished. Its reply then ends the loop.
        findCount++;// 最大循环次数
        if (findCount == 10) {
            status = STATUS_SET_WIFI_FINISH;// 强制停止，并显示当前
        }
    }

    /**
     * FA结果9端处理
     *
     * @param rsp
     * @param cmdX
     */
    @Override
    public void resultA8Case1(String rsp, int cmdX) {
        // An 8-character reply carries no new random number, so the one already held is kept.
        if (rsp.length() != 8) { //当rsp!=8时，进行校验随机码
            LogUtil.d("==91==result==1" + rsp);
            // The last 10 hex characters hold the 8-character device random number followed by a
            // 2-character flag. For example, "...1A2B3C4D01" gives sbsjm "1A2B3C4D" and flag "01",
            // while a flag of "00" stops the sequence.
            String str = rsp.substring(rsp.length() - 10); //截取 校验需要截取的字符串
            System.out.println("====随机码==临时==" + str);
            String sjm_yz = str.substring(8);
            if (!sjm_yz.equals("00")) {
                sbsjm = str.substring(0, 8);
                this.setShebeisjm(sbsjm);// 保存设备随机数
                // The command for the pending action is built only after sbsjm is updated, because
                // the vector depends on it.
                switchExecutiveCommand(cmdX);
            } else { //当rsp!=8时，并且校验失败时，不再进行重新连接，重新走重新添加流程
                Toast.makeText(this, "门锁已经重置，请重新添加", Toast.LENGTH_SHORT).show();
                dismissdialog(myProgressDialog);
            }
        } else if (rsp.length() == 8) { // 当rsp==8时，不需要再进行校验随机码
            setShebeisjm(sbsjm);// 保存设备随机数
            switchExecutiveCommand(cmdX);
        }
    }

    /**
     * 按当前type发送对应命令
     *
     * @param cmdX
     */
    private void switchExecutiveCommand(int cmdX) {
        // An unknown type sends nothing.
        switch (type) {
            case "getWifi":
                getNBData(cmdX, 5, "getWifi", 16);
                break;
            case "setWifiOpen": {
                // cmdX is incremented before setCmdCode and createX93, so the stored code and the
                // vector agree.
                cmdX++;
                this.setCmdCode(cmdX);
                // String.format("%02X", 52) gives "34". The frame is "34100C", then the on/off
                // byte, then zero padding in place of the SSID and password fields.
                String cmd = String.format("%02X", 52) + "100C" + open + "00000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000";
                String user_x93 = this.createX93(cmdX, cmd);
                LogUtil.d("=====user_x93====" + user_x93);
                setSpellPackage(user_x93, "setWifiOpen", 17);
                break;
            }
            case "setMyWifi": {
                cmdX++;
                this.setCmdCode(cmdX);
                // 6 + 2 + 2 + 64 + 32 = 106 hex characters (53 bytes): the header, "01", myopen,
                // the padded SSID and the padded password.
                String cmd = String.format("%02X", 52) + "100C" + "01" + myopen + gbk_ssid + gbk_pwd;
                String user_x93 = this.createX93(cmdX, cmd);
                LogUtil.d("=====user_x93====" + user_x93);
                setSpellPackage(user_x93, "setMyWifi", 18);
                break;
            }
        }
    }

    /**
     * 接收数据处理
     *
     * @param rsp
     * @param cmdX
     */
    @Override
    public void resultA8Case16(String rsp, int cmdX) {
        // 截取真实 的Data 数据
        LogUtil.w("==获取WIFI信息==result===" + rsp);
        // The first 14 hex characters (7 bytes) are skipped, and the rest is decrypted with the
        // key and the vector for this reply's cmdX.
        String subCase5 = rsp.substring(14);
        LogUtil.w("==获取WIFI信息==subCase5==" + subCase5);
        String ks_wifidata = DataUtils.getVector_A8_X1(cmdX, zsjm, sbsjm, mac);
        LogUtil.w("==获取WIFI信息==xl==" + ks_wifidata);

        String x9 = DataUtils.getData_X9_From(Utils.StringToByte(bleBindKey),
                subCase5, ks_wifidata);
        LogUtil.w("==获取WIFI信息==X9==" + x9);

        // The two characters at offset 10 of the decrypted data must be "00" for the fields to be
        // read; anything else goes to the error branch.
        if (x9.startsWith("00", 10)) {
            LogUtil.d("==获取WIFI信息==成功==");

            // Fixed layout: switch state at 14–16, connected flag at 16–18, a 4-byte signal value
            // at 18–26, and a 31-byte name at 26–88.
            String switch_wifi = x9.substring(14, 16);
            String Iswificonected = x9.substring(16, 18);
            String wifidBmstr = x9.substring(18, 26);
            String wifivaluestr = x9.substring(26, 88);
            String wifi_name = null;
            try {
                // Models outside both groups leave wifi_name null, and a decoding exception is
                // only printed.
                if (deviceDetaiMapper.equals("doorlock_a8")||deviceDetaiMapper.equals("doorlock_l8pro")){
                    wifi_name = Utils.GbkTostring(Utils.StringRemove0(wifivaluestr));
                }else if (deviceDetaiMapper.equals("doorlock_a8_s")||deviceDetaiMapper.equals("doorlock_l8")||deviceDetaiMapper.equals("doorlock_a8f")||deviceDetaiMapper.equals("doorlock_l8f")){
                    byte[] bytes = BytesHexStrTranslate.toBytes(Utils.StringRemove0(wifivaluestr));
                    wifi_name = new String(bytes, "utf-8");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            LogUtil.d("==获取WIFI开关状态====" + switch_wifi);
            LogUtil.d("==获取WIFI连接状态====" + Iswificonected);
            LogUtil.d("==获取WIFI信号dbm====" + wifidBmstr);
            // The 4 signal bytes are parsed, passed through intToBytesLittle and read back as hex.
            // If that helper writes the low byte first, "03000000" becomes "00000003", which is 3.
            wifidBmstr = DataConvertUtils.bytesToHexString(DataConvertUtils.intToBytesLittle(Integer.parseInt(wifidBmstr, 16)));
            int wifidBm = Integer.parseInt(wifidBmstr, 16);
            switch (status) {
                // A reply that arrives while no sequence is active, for example after switching
                // on, is ignored.
                case STATUS_UNDEFINED:

                    break;
                case STATUS_REFRESH: {
                    //下拉刷新时刷新wifi状态
                    myProgressDialog.dismiss();
                    // Any switch value other than "00" checks the switch.
                    switch_wifi_open.setChecked(!switch_wifi.equals("00") ? true : false);
                    if (Iswificonected.equals("01")) {
                        //已连接
                        wifiConnected(wifi_name, wifidBm);
                        listView.setVisibility(View.VISIBLE);
                    } else {
                        listView.setVisibility(View.GONE);
                    }
                    break;
                }
                case STATUS_SET_WIFI: {
                    //点击设置wifi时轮询检查是否设置成功
                    if (Iswificonected.equals("01")) {
                        myProgressDialog.dismiss();
                        wifiConnected(wifi_name, wifidBm);
                        // The server learns "1" only once the lock reports it is connected.
                        reportWifiInfo("1");
                        status = STATUS_SET_WIFI_FINISH;
                    } else {
                        // The next query goes 3000 ms later, giving the lock time to join the network.
                        refreshHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                getWifi();
                            }
                        }, 3000);
                    }
                    break;
                }
                // Reached when the 10th query set the status, or when a reply arrives after a
                // sequence already finished. It shows the connection or a timeout toast.
                case STATUS_SET_WIFI_FINISH: {
                    myProgressDialog.dismiss();
                    if (Iswificonected.equals("01")) {
                        wifiConnected(wifi_name, wifidBm);
                        reportWifiInfo("1");
                        break;
                    } else {
                        Toast.makeText(A8ConnectWifiActivity.this, "操作超时", Toast.LENGTH_SHORT).show();
                        break;
                    }
                }
                // Unlike the set poll, the close poll queries again immediately, with no delay,
                // until the flag reads "00" or the count reaches 10.
                case STATUS_CLOSE_WIFI: {
                    //点击关闭wifi时 轮询查询是否关闭成功
                    if (Iswificonected.equals("00")) {
                        myProgressDialog.dismiss();
                        listView.setVisibility(View.GONE);
                        // The connected-network row is hidden, and the server is told "0".
                        rl_doorlock_wifi.setVisibility(View.GONE);
                        status = STATUS_SET_WIFI_FINISH;
                        reportWifiInfo("0");
                    } else {
                        getWifi();
                    }
                    break;
                }

                default:
                    break;
            }
        } else {  //X9 错误情况
            // The decrypted status was not "00".
            switch (status) {
                case STATUS_UNDEFINED:
                    break;
                case STATUS_REFRESH:
                // A refresh or a finished sequence gives up: it hides the connection row and shows
                // the list.
                case STATUS_SET_WIFI_FINISH: {
                    //获取wifi状态超时时隐藏当前wifi状态，显示wifi列表
                    myProgressDialog.dismiss();
                    Toast.makeText(A8ConnectWifiActivity.this, "操作超时", Toast.LENGTH_SHORT).show();
                    rl_doorlock_wifi.setVisibility(View.GONE);
                    listView.setVisibility(View.VISIBLE);
                }
                break;
                case STATUS_SET_WIFI:
                // A set or close poll simply queries again; getWifi's counter still ends the loop
                // at 10.
                case STATUS_CLOSE_WIFI: {
                    //获取wifi状态超时不做处理循环重试
                    getWifi();
                    break;
                }

                default:
                    break;
            }
        }
    }

    /**
     * wifi开关命令结果
     *
     * @param rsp
     * @param cmdX
     */
    @Override
    public void resultA8Case17(String rsp, int cmdX) {
        // The reply goes to the base class's case 3 handler before it is decoded here.
        super.resultA8Case3(rsp, cmdX);
        // 指令 命令
        LogUtil.w("wifi 开关命令回调" + rsp);
        String subCase5 = rsp.substring(14);
        LogUtil.w("wifi 开关命令回调==subCase5==" + subCase5);
        String ks = DataUtils.getVector_A8_X1(cmdX, zsjm, sbsjm, mac);
        String x9 = DataUtils.getData_X9_From(Utils.StringToByte(bleBindKey),
                subCase5, ks);
        if (x9.startsWith("00", 10)) {
            LogUtil.d("wifi 开关命令回调==成功==");
            //命令回调成功
            if (status == STATUS_CLOSE_WIFI) {
                //关闭,需要重新查询确认一下wifi状态
                getWifi();
                return;
            }
            //打开则延时后刷新wifi状态
            myProgressDialog.dismiss();
            listView.setVisibility(View.VISIBLE);
            Toast.makeText(this, "打开WIFI开关成功", Toast.LENGTH_SHORT).show();
            //把开关值上报网络
            reportWifiInfo("1");
            // status stays STATUS_UNDEFINED for 7000 ms, so stray query replies are ignored. Then
            // it becomes STATUS_REFRESH, so the query reply updates the switch and the connection
            // row.
            refreshHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    //获取wifi状态,判断是否有wifi连接
                    status = STATUS_REFRESH;
                    getWifi();
                }
            }, 7000);
        } else {
            myProgressDialog.dismiss();
            Toast.makeText(this, "连接命令执行失败", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 指定wifi
     *
     * @param rsp
     * @param cmdX
     */
    @Override
    public void resultA8Case18(String rsp, int cmdX) {
        LogUtil.w("==指定连接WIFI==result===" + rsp);
        String subCase5 = rsp.substring(14);
        LogUtil.w("==指定连接WIFI==subCase5==" + subCase5);
        String ks = DataUtils.getVector_A8_X1(cmdX, zsjm, sbsjm, mac);
        LogUtil.w("==指定连接WIFI==xl==" + ks);
        String x9 = DataUtils.getData_X9_From(Utils.StringToByte(bleBindKey),
                subCase5, ks);
        LogUtil.w("==指定连接WIFI==X9==" + x9);
        if (x9.startsWith("00", 10)) {
            LogUtil.d("==指定连接WIFI==成功==");
            //连接命令执行成功,获取wifi状态,看看wifi是否连接上了
            status = STATUS_SET_WIFI;
            findCount = 0;
            getWifi();
        } else {
            myProgressDialog.dismiss();
            Toast.makeText(this, "连接命令执行失败", Toast.LENGTH_SHORT).show();
        }
    }

    //连接WiFi成功刷新样式
    private void wifiConnected(String wifi_name, int wifidBm) {
        listView.setVisibility(View.VISIBLE);
        rl_doorlock_wifi.setVisibility(View.VISIBLE);
        tv_lock_wifi_name.setText(wifi_name);
        switch_wifi_open.setChecked(true);
        // Values 0 and 1 both show wifi3, 2 shows wifi2 and 3 shows wifi1; any other value leaves
        // the icon as it was.
        if (wifidBm==0){
            img_wifi.setBackgroundResource(R.mipmap.ico_product_a8_wifi3);
        }else if (wifidBm==1){
            img_wifi.setBackgroundResource(R.mipmap.ico_product_a8_wifi3);
        }else if (wifidBm==2){
            img_wifi.setBackgroundResource(R.mipmap.ico_product_a8_wifi2);
        }else if (wifidBm==3){
            img_wifi.setBackgroundResource(R.mipmap.ico_product_a8_wifi1);
        }
    }

    //上报设备是否连接wifi
    private void reportWifiInfo(String st) {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("switchWifi", st);
        jsonObject.put("p2pId", p2pId);
        updateDeviceVolume(jsonObject);
    }

    //更新设备wifi
    private void updateDeviceVolume(JSONObject jsonObject) {
        try {
            Map<String, String> headerMap = new HashMap<String, String>();
            headerMap.put("token", token);
            System.out.println("=======map=====" + jsonObject);
            System.out.println("=======headerMap=====" + headerMap);
            OkhttpUtil.okHttpPostJson(HttpUrl.ADDA8DOORLOCKINFO, jsonObject.toString(), headerMap, new CallBackUtil.CallBackString() {
                @Override
                public void onFailure(Call call, Exception e) {
                    myProgressDialog.dismiss();
                    LogUtil.e("======onFailure======" + e.getMessage());
                }

                @Override
                public void onResponse(String response) {
                    myProgressDialog.dismiss();
                    System.out.println("======respons666888===" + response);
                    Map map = JSON.parseObject(response, Map.class);
                    // A body with a "status" key counts as a failure. Otherwise "code" must be 0,
                    // and anything else shows a failure toast.
                    if (!map.containsKey("status")) {
                        try {
                            // The int cast throws if "code" is absent or not an Integer; the catch
                            // then shows a parse-failure toast.
                            int code = (int) map.get("code");
                            if (code != 0) {
                                Toast.makeText(A8ConnectWifiActivity.this, "更新WIFI状态失败", Toast.LENGTH_SHORT).show();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            Toast.makeText(A8ConnectWifiActivity.this, "解析失败", Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Toast.makeText(A8ConnectWifiActivity.this, "获取数据失败", Toast.LENGTH_SHORT).show();
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Fetches the stored switch state with deviceId as a form field. The dialog may not exist yet
     * at start-up, hence the null checks.
     */
    public void getDeviceOtherInfo() {
        try {
            Map<String, String> paramsMap = new HashMap<String, String>();
            paramsMap.put("deviceId", deviceId);

            Map<String, String> headerMap = new HashMap<String, String>();
            headerMap.put("token", token);
            System.out.println("=======headerMap=====" + headerMap);
            OkhttpUtil.okHttpPost(HttpUrl.GETDOORLOCKINFO, paramsMap, headerMap, new CallBackUtil.CallBackString() {
                @Override
                public void onFailure(Call call, Exception e) {
                    if (myProgressDialog != null) {
                        myProgressDialog.dismiss();
                    }
                    LogUtil.e("======onFailure======" + e.getMessage());
                }

                @Override
                public void onResponse(String response) {
                    if (myProgressDialog != null) {
                        myProgressDialog.dismiss();
                    }
                    System.out.println("======response==333=" + response);
                    Map map = JSON.parseObject(response, Map.class);
                    if (!map.containsKey("status")) {
                        try {
                            int code = (int) map.get("code");
                            if (code == 0) {//正常返回
                                Map map1 = (Map) map.get("data");
                                // A missing switchWifi is treated as "0", which unchecks the
                                // switch and hides both the row and the list.
                                switchWifi= map1.get("switchWifi") == null ? "0" : map1.get("switchWifi").toString();
                                LogUtil.e("switchWifi:" + switchWifi);
                                if (switchWifi.equals("0")) {
                                    switch_wifi_open.setChecked(false);
                                    rl_doorlock_wifi.setVisibility(View.GONE);
                                    listView.setVisibility(View.GONE);
                                } else {
                                    // The connected-network row is shown only if a query reply has
                                    // already filled in a name.
                                    if (tv_lock_wifi_name.getText().toString().equals("")){
                                       rl_doorlock_wifi.setVisibility(View.GONE);
                                    }else{
                                       rl_doorlock_wifi.setVisibility(View.VISIBLE);
                                    }
                                    switch_wifi_open.setChecked(true);
                                    listView.setVisibility(View.VISIBLE);
                                }

                            } else {
                                Toast.makeText(A8ConnectWifiActivity.this, (String) map.get("msg"), Toast.LENGTH_SHORT).show();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            Toast.makeText(A8ConnectWifiActivity.this, "解析失败", Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Toast.makeText(A8ConnectWifiActivity.this, "获取数据失败", Toast.LENGTH_SHORT).show();
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onRefresh(@NonNull  RefreshLayout refreshLayout) {
        // 刷新的处理
        refreshLayout.finishRefresh(true);
        myProgressDialog = new MyProgressDialog(this, R.style.dialog_progress);
        myProgressDialog.setCancelable(true);
        myProgressDialog.show();
        // status must be set before getWifi so the reply is handled as a refresh.
        status = STATUS_REFRESH;
        getWifi();
    }

    /**
     * wifi适配器
     */
    public class MyAdapter extends BaseAdapter {
        public LayoutInflater inflater;
        public List<ScanResult> list;

        public MyAdapter(Context context, List<ScanResult> list) {
            this.inflater = LayoutInflater.from(context);
            this.list = list;
        }

        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public Object getItem(int position) {
            // getItem returns the position, not the ScanResult, so callers index `list` directly.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            convertView = inflater.inflate(R.layout.item_wifi_list, null);
            final ScanResult data = list.get(position);
            ImageView img_tu = (ImageView) convertView.findViewById(R.id.img_tu);
            ImageView img_wifi_level = (ImageView) convertView.findViewById(R.id.img_wifi_level);
            TextView tv_lock_wifi_name = (TextView) convertView.findViewById(R.id.tv_lock_wifi_name);
            // A blank SSID shows "未知网络".
            if (!data.SSID.trim().equals("")) {
                if (data.SSID != null) {
                    tv_lock_wifi_name.setText(data.SSID);
                } else {
                    tv_lock_wifi_name.setText("未知网络");
                }
            } else {
                tv_lock_wifi_name.setText("未知网络");
            }

            // level is a negative dBm value, so its absolute size grows as the signal weakens: 90
            // or more shows wifi3, 71–89 shows wifi2 and 70 or less shows wifi1. For example, -75
            // gives 75, which shows wifi2.
            if (Math.abs(data.level) >= 90) {
                img_wifi_level.setImageDrawable(getResources().getDrawable(R.mipmap.ico_product_a8_wifi3));
            } else if (Math.abs(data.level) > 70) {
                img_wifi_level.setImageDrawable(getResources().getDrawable(R.mipmap.ico_product_a8_wifi2));
            } else {
                img_wifi_level.setImageDrawable(getResources().getDrawable(R.mipmap.ico_product_a8_wifi1));
            }

            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    final ScanResult scanResult = list.get(position);
                    final MyAlertInputDialog myAlertInputDialog = new MyAlertInputDialog(A8ConnectWifiActivity.this)
                            .builder()
                            .setTitle("请输入WIFI密码")
                            .setEditText("");
                    myAlertInputDialog.getContentEditText().setMaxLines(1);
                    myAlertInputDialog.getContentEditText().setInputType(InputType.TYPE_CLASS_TEXT);
                    // 15 characters fit the 15-byte password limit only if each encodes to one
                    // byte. Non-ASCII characters and URL-escaped ones like "@" becoming "%40" can
                    // exceed it, and such a password is rejected with a message.
                    myAlertInputDialog.getContentEditText().setFilters(new InputFilter[]{new InputFilter.LengthFilter(15)});
                    myAlertInputDialog.getPositiveButton().setBackgroundResource(R.drawable.login_btn_bg_lan_3dp_selector);
                    myAlertInputDialog.setPositiveButton("确认", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // gbk_pwd first holds the typed text and is then replaced by its hex
                            // encoding.
                            gbk_pwd = myAlertInputDialog.getResult();
                            try {
                                // Zero templates of 64 and 32 characters. replace() overwrites
                                // from the start, so the hex is left-aligned and padded on the
                                // right; UTF-8 "ab" gives "6162" followed by 60 zeros.
                                StringBuilder sb_ssid_str = new StringBuilder("0000000000000000000000000000000000000000000000000000000000000000");
                                StringBuilder sb_pwd_str = new StringBuilder("00000000000000000000000000000000");
                                try {
                                    //doorlock_a8、doorlock_l8pro需要GBK转码，其余型号用UTF-8（密码先urlencode）
                                    if (deviceDetaiMapper.equals("doorlock_a8")||deviceDetaiMapper.equals("doorlock_l8pro")) {
                                        gbk_ssid = DataConvertUtils.bytesToHexString(scanResult.SSID.getBytes("GBK"));
                                        gbk_pwd = DataConvertUtils.bytesToHexString(gbk_pwd.getBytes("GBK"));
                                    }else if (deviceDetaiMapper.equals("doorlock_a8_s")||deviceDetaiMapper.equals("doorlock_l8")||deviceDetaiMapper.equals("doorlock_a8f")||deviceDetaiMapper.equals("doorlock_l8f")){
                                        gbk_ssid = DataConvertUtils.bytesToHexString(scanResult.SSID.getBytes(StandardCharsets.UTF_8));
                                        gbk_pwd = DataConvertUtils.bytesToHexString(URLEncoder.encode(gbk_pwd,"UTF-8").getBytes(StandardCharsets.UTF_8));
                                        gbk_ssid = gbk_ssid.replaceAll("%", "");
                                    }
                                } catch (UnsupportedEncodingException e) {
                                    e.printStackTrace();
                                }
                                LogUtil.i("processCmd==wifi: gbk_ssid3 = " + gbk_ssid);
                                LogUtil.i("processCmd==wifi: gbk_pwd3 length = " + gbk_pwd.length());

                                // An SSID longer than 62 hex characters (31 bytes) or a password
                                // longer than 30 hex characters (15 bytes) is rejected with a
                                // message.
                                if (gbk_ssid.length() <= 62) {
                                    sb_ssid_str.replace(0, gbk_ssid.length(), gbk_ssid);
                                } else {
                                    Toast.makeText(A8ConnectWifiActivity.this, "WIFI名称过长", Toast.LENGTH_SHORT).show();
                                    // Returning before dismiss leaves the dialog open so the user
                                    // can try again.
                                    return;
                                }
                                if (gbk_pwd.length() <= 30) {
                                    sb_pwd_str.replace(0, gbk_pwd.length(), gbk_pwd);
                                } else {
                                    Toast.makeText(A8ConnectWifiActivity.this, "WIFI密码过长", Toast.LENGTH_SHORT).show();
                                    return;
                                }
                                LogUtil.i("processCmd==wifi: sb_ssid_str4 = " + sb_ssid_str.toString());
                                LogUtil.i("processCmd==wifi: sb_pwd_str4 length = " + sb_pwd_str.length());
                                // The padded values are what switchExecutiveCommand appends to the
                                // "setMyWifi" frame.
                                gbk_ssid = sb_ssid_str.toString();
                                gbk_pwd = sb_pwd_str.toString();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            // type and myopen must be set before setData, because the frame is
                            // built from them when resultA8Case1 runs.
                            type = "setMyWifi";
                            myopen = "01";
                            myProgressDialog = new MyProgressDialog(A8ConnectWifiActivity.this, R.style.dialog_progress);
                            myProgressDialog.setCancelable(true);
                            myProgressDialog.show();
                            setData(A8ConnectWifiActivity.this, mac, type, 18);
                            myAlertInputDialog.dismiss();
                        }
                    }).setNegativeButton("取消", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            myAlertInputDialog.dismiss();
                        }
                    });
                    myAlertInputDialog.show();
                }
            });
            return convertView;
        }
    }
}
