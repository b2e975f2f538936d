/*
 * Lets the user view and change a door lock's Wi-Fi from the phone. It reads the lock's Wi-Fi
 * state with a read command, turns the lock's Wi-Fi on or off, and sends an SSID and password
 * chosen from the phone's own scan list. The pull-to-refresh, the switch and a tap on a list row
 * each set status and send a command. Replies come back through handleResponse to handleSetWifi or
 * handleReadWifi. Those poll with getWifi, counting reads in findCount, until the lock reports a
 * result, then pass it to the server through reportWifiInfo. The scan list lives in nlist, which
 * the adapter shares and refreshWifiList rebuilds whenever the phone delivers scan results.
 */
package com.ds.dsll.product.a8.ui.setting;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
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
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.ds.dsll.R;
import com.ds.dsll.module.base.dialog.BaseDialogFragment;
import com.ds.dsll.module.base.dialog.InputDialog;
import com.ds.dsll.module.data.UserData;
import com.ds.dsll.old.activity.a8.ReportParam;
import com.ds.dsll.old.okhttputil.CallBackUtil;
import com.ds.dsll.old.okhttputil.OkhttpUtil;
import com.ds.dsll.old.utis.BytesHexStrTranslate;
import com.ds.dsll.old.utis.DataConvertUtils;
import com.ds.dsll.old.utis.HttpUrl;
import com.ds.dsll.old.utis.LogUtil;
import com.ds.dsll.old.utis.Utils;
import com.ds.dsll.old.view.MyListView;
import com.ds.dsll.product.a8.protocal.cmd.Cmd;
import com.ds.dsll.product.a8.protocal.cmd.ReadParamCmd;
import com.ds.dsll.product.a8.protocal.cmd.SetParamCmd;
import com.ds.dsll.product.a8.ui.base.BaseCmdActivity;
import com.ds.dsll.product.lock.core.LockType;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;

/**
 * 门锁Wifi网络连接设置Activity
 */
public class ConnectWifiActivity extends BaseCmdActivity implements OnRefreshListener {
    public ImageView img_msset_back;
    public TextView tv_room_title;
    public ImageView img_wifi;
    public LinearLayout rl_doorlock_wifi;
    public Switch switch_wifi_open;
    public TextView tv_lock_wifi_name;
    public MyListView listView;
    /**
     * Built in initView over nlist itself, so rebuilding nlist in place and calling
     * notifyDataSetChanged is enough to update the rows.
     */
    public MyAdapter adapter;
    /**
     * Key given to showLoadingDialog and dismissLoadingDialog: "setWifi", "switchWifi" or
     * "refresh", depending on which action is running.
     */
    public String type = "";
    /**
     * Filled only by refreshWifiList, which clears it and refills the same object instead of
     * replacing it, so the adapter keeps seeing it.
     */
    public List<ScanResult> nlist;
    public WifiManager wifiManager;
    /**
     * Taken from the launching intent; after the server fetch it decides whether the
     * connected-network row stays visible.
     */
    public boolean wifiEnable;
    public SmartRefreshLayout refreshLayout;
    public BroadcastReceiver wifiScanReceiver;
    public String open = "";
    /**
     * Holds hex text padded to 64 hex digits once a row's dialog is confirmed; gbk_pwd below first
     * receives the raw typed password and is then turned into hex padded to 128 digits.
     */
    public String gbk_ssid = "";
    public String gbk_pwd = "";
    public String token = "";
    /**
     * "1" or "0" after reportWifiInfo, the server's value after getDeviceOtherInfo, or "3" when
     * the server returned none; "3" makes switchWifi refuse to act.
     */
    public String switchWifi; //wifi开关状态
    /**
     * Records which action is waiting for a lock reply; handleReadWifi uses it to decide between
     * accepting one read and polling.
     */
    public Status status = Status.UNDEFINED;
    /**
     * Incremented by getWifi each time a read is scheduled and reset to 0 when a new wait starts,
     * so it limits the polling in handleReadWifi.
     */
    public int findCount = 0;
    public String ssid = "";

    /**
     * For product "doorlock_a8" every frequency is accepted; for other products 5 GHz is refused,
     * so 5180 gives false and 2437 gives true.
     */
    private boolean isSupport(int frequency) {
        if ("doorlock_a8".equals(productNo)) {
            return true;
        } else {
            return !isWIfi5G(frequency);
        }
    }

    /**
     * Frequency is in MHz and both bounds are exclusive: 5745 is inside, 4900 and 5900 are not.
     */
    private boolean isWIfi5G(int frequency) {
        return frequency > 4900 && frequency < 5900;
    }


    /**
     * The decoded reply is a hex string read at fixed offsets: two digits at index 10 give the
     * result code, then one byte each for the switch and connection states, four bytes of signal
     * value, and 31 bytes (62 digits) of zero-padded SSID.
     */
    private void handleReadWifi(ReadParamCmd cmd, String data) {
        String data_x9_jzsj = cmd.getResponse(data);
        LogUtil.e("==获取WIFI信息解密数据：" + data_x9_jzsj);
        // Any result code other than "00" only closes the loading dialog; the switch and the views
        // stay as they are.
        if (data_x9_jzsj.startsWith("00", 10)) {
            LogUtil.d("==获取WIFI信息==成功==");
            String wifi = data_x9_jzsj.substring(14, 16);
            String wifi_connect = data_x9_jzsj.substring(16, 18);
            String rssi = data_x9_jzsj.substring(18, 26);
            String ssid = data_x9_jzsj.substring(26, 88);
            String GbkTostring = null;
            try {
                // Decoding matches the encoding used when the SSID was sent: RTC locks go through
                // the GBK helper, others from hex bytes to UTF-8. If decoding throws, GbkTostring
                // stays null and is still passed on.
                if (LockType.hasRTC(productNo)) {
                    GbkTostring = Utils.GbkTostring(Utils.StringRemove0(ssid));
                } else {
                    byte[] bytes = BytesHexStrTranslate.toBytes(
                            Utils.StringRemove0(ssid));
                    GbkTostring = new String(bytes, StandardCharsets.UTF_8);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // The 8 hex digits are converted through intToBytesLittle and back to an int.
            // wifiConnected only reacts to values 0 to 3.
            byte[] data_rssi = DataConvertUtils.intToBytesLittle((int) Long.parseLong(rssi, 16));
            int wifi_db = (int) Long.parseLong(DataConvertUtils.bytesToHexString(data_rssi), 16);
            LogUtil.e("Wifi switch status:" + wifi + ", wifi connect status:" + wifi_connect + "wifi db:" + wifi_db);
            // The switch follows the lock's reported state whatever status is, so it can move even
            // while polling continues.
            switch_wifi_open.setChecked(!wifi.equals("00"));
            // A refresh or a switch-off waits for exactly one read: whatever comes back is final,
            // and findCount is reset for the next wait.
            if (status == Status.SWITCH_CLOSE || status == Status.REFRESH) {
                status = Status.FINISH;
                findCount = 0;
                if (wifi_connect.equals("01")) {
                    wifiConnected(GbkTostring, wifi_db);
                    reportWifiInfo("1");
                } else {
                    reportWifiInfo("0");
                    listView.setVisibility(wifi.equals("00") ? View.GONE : View.VISIBLE);
                    rl_doorlock_wifi.setVisibility(View.GONE);
                }
            } else {
                if (wifi_connect.equals("01")) {
                    wifiConnected(GbkTostring, wifi_db);
                    reportWifiInfo("1");
                    status = Status.FINISH;
                    findCount = 0;
                } else {
                    if (findCount < 10) {
                        getWifi(1000);
                    } else {
                        Toast.makeText(this, "操作超时", Toast.LENGTH_SHORT).show();
                        // The loading dialog for this path is closed by reportWifiInfo's
                        // callbacks, not here.
                        reportWifiInfo("0");
                        listView.setVisibility(wifi.equals("00") ? View.GONE : View.VISIBLE);
                        rl_doorlock_wifi.setVisibility(View.GONE);
                    }
                }
            }
        } else {
            dismissLoadingDialog(type);
        }
    }


    /**
     * The result code sits at index 10 of the decoded reply. "00" starts a fresh wait by zeroing
     * findCount and reading again after one second. "05" still polls when the switch was being
     * turned on, but ends the wait otherwise. "04", "30" and any other code end the wait with a
     * message.
     */
    private void handleSetWifi(SetParamCmd cmd, String data) {
        LogUtil.w("wifi设置命令回调==" + data);
        String data_x9_jzsj = cmd.getResponse(data);
        LogUtil.e("wifi 开关命令回调==data_x9_jzsj==" + data_x9_jzsj);
        if (data_x9_jzsj.startsWith("00", 10)) {// 成功
            LogUtil.d("wifi 开关命令回调==成功==");
            findCount = 0;
            getWifi(1000);
        } else if (data_x9_jzsj.startsWith("05", 10)) {//连接超时
            if (status == Status.SWITCH_OPEN) {
                getWifi(1000);
            } else {
                LogUtil.d("==指定连接WIFI连接超时");
                Toast.makeText(ConnectWifiActivity.this, "连接超时", Toast.LENGTH_SHORT).show();
                dismissLoadingDialog(type);
            }
        } else if (data_x9_jzsj.startsWith("04", 10)) {//只能打开一个网络
            dismissLoadingDialog(type);
            if (status == Status.SWITCH_OPEN || status == Status.SWITCH_CLOSE) {
                // The Switch has already changed position by the time the click is handled, so
                // flipping it back restores what was shown before the refused command.
                switch_wifi_open.setChecked(!switch_wifi_open.isChecked());
            }
            Toast.makeText(ConnectWifiActivity.this, "WIFI和4G不能同时打开", Toast.LENGTH_SHORT).show();
        } else if (data_x9_jzsj.startsWith("30", 10)) {//切换网络失败
            LogUtil.d("==指定连接WIFI，切换网络失败");
            Toast.makeText(ConnectWifiActivity.this, "切换网络失败", Toast.LENGTH_SHORT).show();
            dismissLoadingDialog(type);
        } else {
            if (status == Status.SWITCH_OPEN || status == Status.SWITCH_CLOSE) {
                switch_wifi_open.setChecked(!switch_wifi_open.isChecked());
            }
            dismissLoadingDialog(type);
            LogUtil.d("==指定连接WIFI，连接命令执行失败");
            Toast.makeText(ConnectWifiActivity.this, "连接命令执行失败", Toast.LENGTH_SHORT).show();
        }
    }


    /**
     * Builds one row per ScanResult and, on a tap, checks the SSID, asks for a password in an
     * InputDialog, and sends the SET_WIFI command. Until setList is called, its list is the
     * activity's nlist.
     */
    public class MyAdapter extends BaseAdapter {

        public LayoutInflater inflater;
        public List<ScanResult> list;

        public MyAdapter(Context context, List<ScanResult> data) {
            inflater = LayoutInflater.from(context);
            this.list = data;
        }

        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // A new row is inflated on every call and convertView is not reused, so each row gets
            // fresh views and a fresh click listener.
            convertView = inflater.inflate(R.layout.item_wifi_list, null);
            final ScanResult wifi = list.get(position);
            ImageView img_wifi_level = (ImageView) convertView.findViewById(R.id.img_wifi_level);
            TextView tv_lock_wifi_name = (TextView) convertView.findViewById(R.id.tv_lock_wifi_name);
            // A null or all-space SSID is shown under a placeholder name instead of an empty
            // label.
            if (wifi.SSID == null || wifi.SSID.trim().equals("")) {
                tv_lock_wifi_name.setText("未知网络");
            } else {
                tv_lock_wifi_name.setText(wifi.SSID);
            }
            // level is a negative dBm value, so the checks use its size: -95 takes the first
            // branch, -80 the second and -60 the last.
            if (Math.abs(wifi.level) >= 90) {
                img_wifi_level.setImageDrawable(getResources().getDrawable(R.mipmap.icon_wifi));
            } else if (Math.abs(wifi.level) > 70) {
                img_wifi_level.setImageDrawable(getResources().getDrawable(R.mipmap.icon_wifi));
            } else {
                img_wifi_level.setImageDrawable(getResources().getDrawable(R.mipmap.icon_wifi));
            }
            convertView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    final ScanResult sc = list.get(position);
                    // Rules for SSID characters: non-RTC locks refuse any double quote; RTC locks
                    // other than "doorlock_a8" refuse a double quote or a backslash; "doorlock_a8"
                    // accepts any SSID here.
                    if (!LockType.hasRTC(productNo)) {
                        if (sc.SSID.contains("\"")) {
                            Toast.makeText(ConnectWifiActivity.this, R.string.tips_for_invalid_ssid, Toast.LENGTH_SHORT).show();
                            return;
                        }
                    } else {
                        if (!productNo.equals("doorlock_a8")) {
                            if (sc.SSID.contains("\"") || sc.SSID.contains("\\")) {
                                Toast.makeText(ConnectWifiActivity.this, R.string.tips_for_invalid_ssid_2, Toast.LENGTH_SHORT).show();
                                return;
                            }
                        }
                    }
                    final InputDialog dialog = new InputDialog();
                    dialog.setTitleStr(sc.SSID);
                    dialog.setItemClick(new BaseDialogFragment.ItemClick() {
                        @Override
                        public void onLeft() {
                        }

                        @Override
                        public void onRight() {
                            gbk_pwd = dialog.getInputStr();
                            try {
                                // The templates hold 64 and 128 hex digits, that is 32 and 64
                                // bytes.
                                String init_ssid = "0000000000000000000000000000000000000000000000000000000000000000";
                                String init_pwd = "00000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000";
                                StringBuilder s_ssid = new StringBuilder(init_ssid);
                                StringBuilder s_pwd = new StringBuilder(init_pwd);
                                if (LockType.hasRTC(productNo)) {
                                    // getBytes("GBK") declares UnsupportedEncodingException, which
                                    // the catch below absorbs.
                                    gbk_ssid = DataConvertUtils.bytesToHexString(sc.SSID.getBytes("GBK"));
                                    gbk_pwd = DataConvertUtils.bytesToHexString(gbk_pwd.getBytes("GBK"));
                                } else {
                                    gbk_ssid = sc.SSID;
                                    gbk_ssid = DataConvertUtils.bytesToHexString(gbk_ssid.getBytes(StandardCharsets.UTF_8));
                                    gbk_pwd = DataConvertUtils.bytesToHexString(gbk_pwd.getBytes(StandardCharsets.UTF_8));

                                }
                                // Field widths are fixed. An SSID of up to 31 bytes (62 hex) or a
                                // password of up to 63 bytes (126 hex) overwrites the start of the
                                // zero template, so at least one zero byte always follows. A longer
                                // SSID or password is refused with a message.
                                if (gbk_ssid.length() <= 62) {
                                    s_ssid.replace(0, gbk_ssid.length(), gbk_ssid);
                                } else {
                                    Toast.makeText(ConnectWifiActivity.this, "WIFI名称过长", Toast.LENGTH_SHORT).show();
                                    return;
                                }
                                if (gbk_pwd.length() <= 126) {
                                    s_pwd.replace(0, gbk_pwd.length(), gbk_pwd);
                                } else {
                                    Toast.makeText(ConnectWifiActivity.this, "WIFI密码过长", Toast.LENGTH_SHORT).show();
                                    return;
                                }
                                gbk_ssid = s_ssid.toString();
                                gbk_pwd = s_pwd.toString();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            // type and status are set before the command goes out, so its reply is
                            // handled as SET_WIFI and the dialog key matches.
                            type = "setWifi";
                            status = Status.SET_WIFI;
                            // 2 + 2 + 64 + 128 = 196 hex digits, which is 98 bytes, the same
                            // figure passed to setParam.
                            String data_ = "01" + "01" + gbk_ssid + gbk_pwd;
                            // The loading dialog, with a 100-second timeout, opens only when
                            // setParam reports that the command was sent.
                            if (setParam(SetParamCmd.SET_WIFI, data_, 98)) {
                                showLoadingDialog(type, 100 * 1000L);
                            }
                        }
                    });

                    dialog.show(getSupportFragmentManager(), "wifi");
                }
            });
            return convertView;
        }

        /**
         * Swaps the backing list; after this call the adapter no longer shares nlist, so
         * refreshWifiList changes would not reach it.
         */
        public void setList(List<ScanResult> list) {
            this.list = list;
            notifyDataSetChanged();
        }
    }


    /**
     * Shows the connected-network row with the given name and turns the switch on. Signal values 0
     * to 3 choose the icon; any other value leaves the current image unchanged.
     */
    private void wifiConnected(String ssid, int db) {
        listView.setVisibility(View.VISIBLE);
        rl_doorlock_wifi.setVisibility(View.VISIBLE);
        tv_lock_wifi_name.setText(ssid);
        switch_wifi_open.setChecked(true);
        if (db == 0) {//0格
            img_wifi.setBackgroundResource(R.mipmap.icon_wifi);
        } else if (db == 1) {//1格
            img_wifi.setBackgroundResource(R.mipmap.icon_wifi);
        } else if (db == 2) {//2格
            img_wifi.setBackgroundResource(R.mipmap.icon_wifi);
        } else if (db == 3) {//3格
            img_wifi.setBackgroundResource(R.mipmap.icon_wifi);
        }
    }

    /**
     * findCount goes up when the read is scheduled, not when its reply arrives. The read runs on
     * mHandler after the delay, and its reply returns through handleResponse to handleReadWifi.
     */
    private void getWifi(int delay) {
        findCount++;
        LogUtil.e("getwifi, 1:" + status);
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                readParam(ReadParamCmd.WIFI_INFO);
            }
        }, delay);

    }

    /**
     * 判断此wifi是否存在于数组之中
     */
    private int getItemPosition(List<ScanResult> list, ScanResult wifi) {
        // Linear search by exact SSID, returning the first matching index or -1, which makes each
        // rebuild in refreshWifiList quadratic in the number of results.
        for (int i = 0; i < list.size(); i++) {
            if (wifi.SSID.equals(list.get(i).SSID)) {
                return i;
            }
        }
        return -1;
    }


    /**
     * Initial value UNDEFINED. onRefresh sets REFRESH, switchWifi sets SWITCH_OPEN or
     * SWITCH_CLOSE, a confirmed row dialog sets SET_WIFI, and handleReadWifi sets FINISH when a
     * wait ends.
     */
    public enum Status {
        UNDEFINED,
        REFRESH,
        SWITCH_OPEN,
        SWITCH_CLOSE,
        SET_WIFI,
        FINISH
    }

    /**
     * Rebuilds nlist so that each SSID appears once, keeping the stronger signal at the position
     * where the name first appeared. For example, an entry at -80 is replaced by a later one at
     * -70. Null or empty scan results leave the list empty, and all blank SSIDs merge into one
     * row.
     */
    private void refreshWifiList() {
        LogUtil.d("refreshWifiList");
        List<ScanResult> scanResults = wifiManager.getScanResults();
        nlist.clear();
        if (scanResults != null && scanResults.size() > 0) {
            for (int i = 0; i < scanResults.size(); i++) {
                ScanResult scanResult = scanResults.get(i);
                int position = getItemPosition(nlist, scanResult);
                if (position != -1) {
                    ScanResult result = nlist.get(position);
                    if (result.level < scanResult.level) {
                        nlist.remove(position);
                        nlist.add(position, scanResult);//信号更强的wifi替换相同名的wifi
                    }
                } else {
                    nlist.add(scanResult);
                }
            }


        }
        adapter.notifyDataSetChanged();
    }

    @Override
    public void handleResponse(Cmd cmd, String data) {
        // Only the Wi-Fi commands are handled: setType 12 and identify 5. Any other value falls
        // through and is ignored.
        if (cmd instanceof SetParamCmd) {
            SetParamCmd setParamCmd = (SetParamCmd) cmd;
            switch (setParamCmd.setType) {
                case 12:
                    handleSetWifi(setParamCmd, data);
                    break;
            }
        } else if (cmd instanceof ReadParamCmd) {
            ReadParamCmd readParamCmd = (ReadParamCmd) cmd;
            switch (readParamCmd.identify) {
                case 5:
                    handleReadWifi(readParamCmd, data);
                    break;
            }
        }
    }

    @Override
    public void handleClick(int clickId) {
        super.handleClick(clickId);
        switch (clickId) {
            // Only the switch is handled here; other clicks go only to the base class.
            case R.id.switch_wifi_open:
                switchWifi();
                break;
        }
    }

    /**
     * Stores the value in switchWifi before posting it, so later switch taps see "0" or "1"
     * instead of "3". Both callbacks close the loading dialog, which ends the wait after a read.
     */
    private void reportWifiInfo(String enable) {
        switchWifi = enable;
        JSONObject paramMap = new JSONObject();
        paramMap.put("switchWifi", enable);
        paramMap.put("p2pId", p2pId);
        ReportParam.updateLockSetting(paramMap, new ReportParam.Callback() {
            @Override
            public void onFailure(String msg) {
                dismissLoadingDialog(type);
                Toast.makeText(ConnectWifiActivity.this, "更新WIFI状态失败", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess() {
                dismissLoadingDialog(type);
            }
        });
    }

    /**
     * Refuses the toggle when no BLE link exists or when the server returned no Wi-Fi setting, and
     * flips the Switch back in both cases. Otherwise it sends the Switch's new position as a
     * SET_WIFI command with the rest of the payload zero-filled.
     */
    private void switchWifi() {
        //1.判断蓝牙是否连接
        if (!isBleConnected()) {
            Toast.makeText(this, "蓝牙未连接,请在设备首页连接后重试！", Toast.LENGTH_SHORT).show();
            switch_wifi_open.setChecked(!switch_wifi_open.isChecked());
            return;
        }
        //2.判断wifi参数是否存在
        if ("3".equals(switchWifi)) {
            LogUtil.e("没有配置过WIFI，无法操作WIFI开关");
            Toast.makeText(this, "无法操作，请先配置WIFI！", Toast.LENGTH_SHORT).show();
            switch_wifi_open.setChecked(!switch_wifi_open.isChecked());
            return;
        }
        type = "switchWifi";
        // isChecked already shows the new position, so unchecked means the user is turning Wi-Fi
        // off and sends "00".
        if (!switch_wifi_open.isChecked()) {
            open = "00";
            status = Status.SWITCH_CLOSE;
        } else {
            open = "01";
            status = Status.SWITCH_OPEN;
        }
        String data = open + "00000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000";
        if (setParam(SetParamCmd.SET_WIFI, data, 98)) {
            showLoadingDialog(type, 100 * 1000L);
        }
    }

    @Override
    public void initData() {
        super.initData();
        // The result code is set at start-up, so the caller receives 222 however the screen is
        // closed.
        setResult(222);
        token = UserData.INSTANCE.getToken();
        ssid = getIntent().getStringExtra("ssid");
        wifiEnable = getIntent().getBooleanExtra("wifiEnable", false);
        wifiManager = (WifiManager) getSystemService(Context.WIFI_SERVICE);
        // The phone's own Wi-Fi is turned on so that startScan can produce the list.
        openWifi();
    }

    @Override
    public void initView() {
        super.initView();
        img_msset_back = findViewById(R.id.left_image_view);
        tv_room_title = findViewById(R.id.center_text_view);
        img_wifi = findViewById(R.id.img_wifi);
        refreshLayout = findViewById(R.id.refreshLayout);
        rl_doorlock_wifi = findViewById(R.id.rl_doorlock_wifi);
        switch_wifi_open = findViewById(R.id.switch_wifi_open);
        tv_lock_wifi_name = findViewById(R.id.tv_lock_wifi_name);
        refreshLayout.setEnableOverScrollDrag(true);
        refreshLayout.setEnableNestedScroll(true);
        refreshLayout.setDisableContentWhenRefresh(true);
        refreshLayout.setOnRefreshListener(this);
        tv_room_title.setText("网络设置");
        img_msset_back.setOnClickListener(this);
        tv_room_title.setOnClickListener(this);
        switch_wifi_open.setOnClickListener(this);
        listView = findViewById(R.id.listView);
        // nlist must exist before the adapter is made, because the adapter keeps this same list.
        nlist = new ArrayList<>();
        adapter = new MyAdapter(ConnectWifiActivity.this, nlist);
        listView.setAdapter(adapter);
        // Runs last, so listView and the adapter exist before any scan broadcast can reach
        // refreshWifiList.
        checkLocation();
    }

    private void checkLocation() {
        // Scan results need fine location on Android. Request code 1001 is matched in
        // onRequestPermissionsResult. If the permission is denied, no receiver is registered and
        // the list stays empty.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION)
                != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                    1001);
        } else {
            listenWifiChange();
        }
    }

    private void listenWifiChange() {
        // Each SCAN_RESULTS_AVAILABLE broadcast rebuilds the list; scans are started in
        // setDataToView and onRefresh.
        wifiScanReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                refreshWifiList();
            }
        };
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION);
        registerReceiver(wifiScanReceiver, intentFilter);

    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // The receiver exists only if location permission was granted, hence the null check before
        // unregistering.
        if (wifiScanReceiver != null) {
            unregisterReceiver(wifiScanReceiver);
        }
    }

    @Override
    public void setDataToView() {
        super.setDataToView();
        // Server state and the phone scan are requested together; the lock itself is not read
        // until a refresh or a command reply.
        getDeviceOtherInfo();
        wifiManager.startScan();
    }

    /*
     * 获取设备WIFI相关其他信息
     */
    private void getDeviceOtherInfo() {
        // Posts deviceId with the user token as a header. A reply carrying a "status" key counts
        // as a failure; otherwise "code" 0 means data is present, and any other code shows the
        // server's "msg".
        try {
            Map<String, String> paramValue = new HashMap<>();
            paramValue.put("deviceId", deviceId);
            Map<String, String> headValue = new HashMap<>();
            headValue.put("token", token);
            OkhttpUtil.okHttpPost(HttpUrl.GETDOORLOCKINFO, paramValue, headValue, new CallBackUtil.CallBackString() {
                @Override
                public void onFailure(Call call, final Exception e) {
                    LogUtil.e("获取Device Info失败，无法查询WIFI状态" + e.getMessage());
                }

                @Override
                public void onResponse(String response) {
                    Map json = JSON.parseObject(response, Map.class);
                    if (!(json.containsKey("status"))) {
                        try {
                            // A "code" that is not an integer throws on the cast and ends in the
                            // parse-failure message.
                            if ((int) json.get("code") == 0) {
                                Map data = (Map) json.get("data");
                                // A missing switchWifi becomes "3", which later makes switchWifi
                                // refuse to act.
                                switchWifi = data.get("switchWifi") == null ? "3" : data.get("switchWifi").toString();
                                LogUtil.e("从后台获取的WIFI开关状态:" + switchWifi);
                                if (switchWifi.equals("0")) {//wifi关闭
                                    switch_wifi_open.setChecked(false);
                                    rl_doorlock_wifi.setVisibility(View.GONE);
                                    listView.setVisibility(View.GONE);
                                } else {//wifi打开
                                    // When Wi-Fi is on, the connected row appears only if a
                                    // network name has already been shown.
                                    if (tv_lock_wifi_name.getText().toString().equals("")) {
                                        rl_doorlock_wifi.setVisibility(View.GONE);
                                    } else {
                                        rl_doorlock_wifi.setVisibility(View.VISIBLE);
                                    }
                                    switch_wifi_open.setChecked(true);
                                    listView.setVisibility(View.VISIBLE);
                                }
                                // The intent's wifiEnable flag has the last word on the connected
                                // row: when true and the intent carried an ssid, the row shows
                                // that name; when false, the row is hidden.
                                if (wifiEnable) {//wifi开关打开
                                    if (!TextUtils.isEmpty(ssid)) {
                                        tv_lock_wifi_name.setText(ssid);
                                        rl_doorlock_wifi.setVisibility(View.VISIBLE);
                                    }
                                } else {
                                    rl_doorlock_wifi.setVisibility(View.GONE);
                                }
                            } else {
                                Toast.makeText(ConnectWifiActivity.this, ((String) json.get("msg")), Toast.LENGTH_SHORT).show();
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
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the first result is checked, because only one permission is requested under code
        // 1001.
        if (requestCode == 1001 && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            listenWifiChange();
        }
    }

    private void openWifi() {
        if (!wifiManager.isWifiEnabled()) {
            wifiManager.setWifiEnabled(true);
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_a8_connect_wifi;
    }

    @Override
    public void onRefresh(@NonNull RefreshLayout refreshLayout) {
        refreshLayout.finishRefresh(true);
        type = "refresh";
        showLoadingDialog(type, 10000L);
        wifiManager.startScan();
        status = Status.REFRESH;
        getWifi(500);
    }
}
