/*
 * Reads the lock's extras in initData, builds the MQTT event topic from the product series and
 * p2pId and subscribes to it, then creates both fragments in setDataToView; onDestroy
 * unsubscribes. Door opening and volume changes go out over Bluetooth only when linked. Each one
 * shows a spinner under its own tag, and handleResponse closes that spinner and decodes the reply.
 * A confirmed volume is reported to the server, and the device fragment then reloads its info.
 * Bluetooth events are passed on as the current link state to the device fragment.
 */
package com.ds.dsll.product.a8.ui.home;

import android.text.TextUtils;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.ds.dsll.app.AppContext;
import com.ds.dsll.module.base.route.EventBus;
import com.ds.dsll.module.base.route.EventInfo;
import com.ds.dsll.old.activity.a8.ReportParam;
import com.ds.dsll.product.a8.ble.DsBleManager;
import com.ds.dsll.product.a8.protocal.cmd.Cmd;
import com.ds.dsll.product.a8.protocal.cmd.LockControlCmd;
import com.ds.dsll.product.a8.protocal.cmd.SetParamCmd;
import com.ds.dsll.product.a8.ui.base.BaseCmdActivity;
import com.ds.dsll.product.lock.core.LockType;

/**
 * Lock home: a drawer screen hosting A8DeviceFragment and A8SettingFragment. It holds the lock's
 * extras and state for both fragments, keeps the Bluetooth link and subscribes to the lock's MQTT
 * event topic (subscribeTopic) while open.
 */
public class A8DeviceActivity extends BaseCmdActivity {
    /**
     * Dialog tags: each command's spinner is shown and dismissed under its own tag, so one reply
     * closes only its own spinner.
     */
    public static final String TAG_LOADING = "A8DeviceActivity";
    public static final String TAG_OPEN_DOOR = "openDoor";
    public static final String TAG_VOLUME = "volume";

    public String ip, port;
    public String deviceRelationId, deviceStatus, pic, name, homeFlag, ssid, sharerUserId;
    public String systemVersion, dapVersion, viceVersion, wifiFwVersion;
    public String subscribeTopic = "";
    public int power;
    /**
     * Holds the volume last requested by setVolume, not one the lock has confirmed; handleResponse
     * reports this value.
     */
    public int volume;
    public boolean wifiEnable, enable4G, isSimAvailable;

    public A8DeviceFragment deviceFragment;
    public A8SettingFragment settingFragment;

    @Override
    public void initData() {
        super.initData();
        ip = getIntent().getStringExtra("ip");
        port = getIntent().getStringExtra("port");
        deviceRelationId = getIntent().getStringExtra("deviceRelationId");
        deviceStatus = getIntent().getStringExtra("deviceStatus");
        power = getIntent().getIntExtra("power", 0);
        pic = getIntent().getStringExtra("pic");
        name = getIntent().getStringExtra("name");
        homeFlag = getIntent().getStringExtra("home_flag");
        // The L8 check comes first, then H8, and anything else counts as a8; an H8 lock gives
        // "doorlock/h8/" + p2pId + "/event".
        String series = LockType.isL8Series(productNo) ? "l8" : LockType.isH8Series(productNo) ? "h8" : "a8";
        subscribeTopic = "doorlock/" + series + "/" + p2pId + "/event";
        // With no MQTT client nothing is subscribed, but subscribeTopic is still set for
        // onDestroy.
        if (AppContext.getMqtt() != null) {
            AppContext.getMqtt().subscribe(subscribeTopic, 0);
        }
    }

    @Override
    public void setDataToView() {
        deviceFragment = new A8DeviceFragment();
        settingFragment = new A8SettingFragment();
        loadFragment(deviceFragment, settingFragment);
    }

    @Override
    public void onDestroy() {
        // The empty check covers a topic that initData never set, since the field starts as "".
        if (AppContext.getMqtt() != null && !TextUtils.isEmpty(subscribeTopic)) {
            AppContext.getMqtt().unsubscribe(subscribeTopic);
        }
        super.onDestroy();
    }

    public void setSharerUserId(String sharerUserId) {
        this.sharerUserId = sharerUserId;
    }

    public void showLoading() {
        showLoadingDialog(TAG_LOADING, PROGRESS_TIMEOUT_TIME);
    }

    public void dismissLoading() {
        dismissLoadingDialog(TAG_LOADING);
    }

    /**
     * Opens the door over Bluetooth; without a link it starts connecting and asks the user to come
     * closer.
     */
    public void openTheDoor(boolean fromEvent) {
        if (isBleConnected()) {
            // controlLock returns whether the command was sent, and the spinner is shown only
            // then, so a failed send leaves no spinner waiting for its timeout.
            if (controlLock(LockControlCmd.OPEN)) {
                showLoadingDialog(TAG_OPEN_DOOR, PROGRESS_TIMEOUT_TIME);
            }
        } else {
            connectBle();
            // When the call comes from an event, the connection starts without a toast.
            if (!fromEvent) {
                Toast.makeText(this, "请靠近门锁，蓝牙连接成功后再开锁", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Sets the lock's voice volume (0 mutes) over Bluetooth; the reply reports it to the server.
     */
    public void setVolume(int volume) {
        if (!isBleConnected()) {
            connectBle();
            Toast.makeText(this, "操作失败，请蓝牙连接设备后再试", Toast.LENGTH_SHORT).show();
            return;
        }
        // Stored before sending, so the reply handler reports this same value.
        this.volume = volume;
        // The volume is sent as two upper-case hex digits: 5 gives "05", 12 gives "0C".
        if (setParam(SetParamCmd.SET_ALARM_VOLUME, String.format("%02X", volume), 1)) {
            showLoadingDialog(TAG_VOLUME, PROGRESS_TIMEOUT_TIME);
        }
    }

    /**
     * Asks the lock home to fetch the WiFi and 4G parameters again (event 108).
     */
    public void getWifiOr4G() {
        EventBus.send(new EventInfo(108));
    }

    public void updateLockSetting(JSONObject postData) {
        updateLockSetting(postData, null);
    }

    /** Reports settings to the server; then, once the server has them, runs afterSuccess (when given). */
    private void updateLockSetting(JSONObject postData, Runnable afterSuccess) {
        // Both outcomes close the loading dialog, but afterSuccess runs only once the server
        // accepts the data.
        ReportParam.updateLockSetting(postData, new ReportParam.Callback() {
            @Override
            public void onSuccess() {
                dismissLoading();
                if (afterSuccess != null) {
                    afterSuccess.run();
                }
            }

            @Override
            public void onFailure(String result) {
                dismissLoading();
            }
        });
    }

    @Override
    public void handleResponse(Cmd cmd, String data) {
        if (cmd instanceof LockControlCmd) {
            dismissLoadingDialog(TAG_OPEN_DOOR);
            String result = ((LockControlCmd) cmd).getResponse(data);
            // The decoded reply carries its status at characters 10-11; "00" means done.
            boolean ok = result != null && result.startsWith("00", 10);
            Toast.makeText(this, ok ? "开锁成功" : "开锁失败", Toast.LENGTH_SHORT).show();
        } else if (cmd instanceof SetParamCmd && ((SetParamCmd) cmd).setType == SetParamCmd.SET_ALARM_VOLUME) {
            dismissLoadingDialog(TAG_VOLUME);
            String result = ((SetParamCmd) cmd).getResponse(data);
            if (result != null && result.startsWith("00", 10)) {
                JSONObject jsonObject = new JSONObject();
                // The same volume is sent under both keys, as a string.
                jsonObject.put("volume", "" + volume);
                jsonObject.put("voicePromptVolume", "" + volume);
                jsonObject.put("p2pId", p2pId);
                showLoading();
                // The lock home then shows the volume the server now keeps.
                updateLockSetting(jsonObject, () -> deviceFragment.getDoorLockOtherInfo(false));
            } else {
                Toast.makeText(this, "设置失败", Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    public void handleEvent(DsBleManager.Event event, String msg) {
        // The base class handles the event first. The fragment then gets the state read from
        // DsBleManager, not the event itself; deviceFragment is null until setDataToView runs.
        super.handleEvent(event, msg);
        if (deviceFragment != null) {
            deviceFragment.setBleState(DsBleManager.getInstance().getBleState());
        }
    }
}
