/*
 * Runs firmware updates for one lock's modules. It fetches the lock's current module versions from
 * the server, asks UpdateRequest which modules have newer versions, and after the user confirms,
 * updates them one at a time through nextUpdate. The Dap module, and Wi-Fi on products where
 * LockType.apiLive is true, go through MqttUpdate with progress callbacks. Board updates run as a
 * Bluetooth chain: send the update info, write acknowledged packets with a resend timer, activate,
 * restart the lock, reconnect, read the version back and, for the main board, set the heartbeat
 * and read firmware info. Each outcome goes to updateRequest.setUpdateResult, and a failure jumps
 * currentUpdateIndex to the end so the summary appears.
 */
package com.ds.dsll.product.a8.ui.update;

import android.content.Intent;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.bumptech.glide.Glide;
import com.ds.dsll.R;
import com.ds.dsll.app.AppContext;
import com.ds.dsll.app.my.FeedbackActivity;
import com.ds.dsll.module.base.dialog.BaseDialogFragment;
import com.ds.dsll.module.base.dialog.TextDialog;
import com.ds.dsll.module.base.route.EventBus;
import com.ds.dsll.module.base.route.EventInfo;
import com.ds.dsll.module.base.route.EventObserver;
import com.ds.dsll.module.base.tool.CountTimerUtil;
import com.ds.dsll.module.base.util.LogUtil;
import com.ds.dsll.module.data.UserData;
import com.ds.dsll.module.http.DisposeArray;
import com.ds.dsll.module.http.HttpContext;
import com.ds.dsll.module.http.RespObserver;
import com.ds.dsll.module.http.bean.response.LockStatusBean;
import com.ds.dsll.old.activity.a8.ReportParam;
import com.ds.dsll.old.okhttputil.CallBackUtil;
import com.ds.dsll.old.okhttputil.OkhttpUtil;
import com.ds.dsll.old.utis.DataConvertUtils;
import com.ds.dsll.old.utis.HttpUrl;
import com.ds.dsll.old.utis.Utils;
import com.ds.dsll.product.a8.ble.DsBleManager;
import com.ds.dsll.product.a8.protocal.cmd.Cmd;
import com.ds.dsll.product.a8.protocal.cmd.CmdType;
import com.ds.dsll.product.a8.protocal.cmd.ReadParamCmd;
import com.ds.dsll.product.a8.protocal.cmd.SetParamCmd;
import com.ds.dsll.product.a8.protocal.cmd.SimpleCmd93;
import com.ds.dsll.product.a8.protocal.cmd.WifiUpdateCmd;
import com.ds.dsll.product.a8.protocal.cmd.WriteDataCmd;
import com.ds.dsll.product.a8.ui.base.BaseCmdActivity;
import com.ds.dsll.product.a8.ui.dialog.BottomTipsDialog;
import com.ds.dsll.product.a8.ui.setting.VersionType;
import com.ds.dsll.product.lock.core.LockType;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import okhttp3.Call;

/**
 * Each step after a lock command continues in a separate callback (handleResponse, handleEvent,
 * timers or dialogs), so progress through an update is carried in the fields below rather than in
 * local variables.
 */
public class OneKeyUpdateActivity extends BaseCmdActivity {
    public static final String TAG = "BaseUpdate";

    public TextView deviceNameTv, versionLogTv, updateBtnTv, noContentTv;
    /**
     * Exists only during a board packet transfer: startTimer creates it, and stopTimer cancels it
     * and sets it to null. The resend posted to the main thread checks for null, so a resend
     * queued just before stopTimer is dropped.
     */
    public Timer checkPacketTimer;

    /**
     * The module being updated now. nextUpdate calls end() on it and clears it before starting the
     * next one. Most handlers read its type and updateInfo, so it must be set whenever a lock
     * response for an update can arrive.
     */
    public BaseUpdate updateMethod;

    /**
     * Built once per run by showProgressDialog and set back to null by dismissProgressDialog, so a
     * later run gets a new dialog with a new cancel callback.
     */
    public UpdateBottomDialog progressDialog;

    /**
     * Time of the last packet sent after a transfer start or an acknowledgement. The resend timer
     * compares the clock against it with a 3000 ms threshold.
     */
    public long timeSendTimeMillis;


    /**
     * The current* values come from the server status in getDeviceInfo and are handed to
     * UpdateRequest. viceVersion, bleVersion and npcVersion are read back from the lock by
     * handleReadVersion after a board restart.
     */
    public String viceVersion, bleVersion, npcVersion, currentMainVersion, currentSubVersion, currentDapVersion;
    public String thumbUrl, deviceName, wifiFwVersion;
    public CountTimerUtil timerUtil;

    public String token;

    public ImageView iconView;

    /**
     * Packets for a board transfer, taken from BluetoothUpdate.getPacketArray once the lock
     * accepts the update info; index points at the next one to send.
     */
    public List<String> arrayList;

    /**
     * Modules that have a newer version, keyed by type. The UpdateRequest callback fills it,
     * nextUpdate reads it, and getVersion clears it before every check.
     */
    public final Map<VersionType, UpdateInfo> updateMap = new HashMap<>();

    public UpdateRequest updateRequest; //更新接口请求对象
    /**
     * -1 means no module has started, because nextUpdate increments before use. Values 0 to 3
     * index VersionType.values(), and 4 or more ends the run, which is why failures set it to 4.
     */
    public int currentUpdateIndex = -1;//当前更新的类型对应的index
    /**
     * Ordinal of the VersionType the screen was opened for, ALL by default. It picks the title and
     * is passed to UpdateRequest to limit which modules are checked.
     */
    public int updateType = VersionType.ALL.ordinal();
    public LinearLayout updateContentLayout;

    /**
     * True from a successful board activation until the next board or Bluetooth Wi-Fi update
     * starts. While true, a Disconnected event is ignored, ConnectFailed ends the run, and
     * Connected starts the version readback.
     */
    public boolean isLockRestart = false;

    /**
     * Slot 0 holds the lock-state event observer and slot 1 the status request; onDestroy disposes
     * both.
     */
    public DisposeArray disposeArray = new DisposeArray(2);

    @Override
    public int getLayoutId() {
        return R.layout.activity_one_key_update;
    }

    @Override
    public void initData() {
        super.initData();
        // The token authorizes both the lock status request and the header of the version upload
        // in updateDeviceOtherInfo.
        token = UserData.INSTANCE.getToken();
        Intent intent = getIntent();
        thumbUrl = intent.getStringExtra("key_thumb_url");
        deviceName = intent.getStringExtra("key_device_name");
        updateType = getIntent().getIntExtra("key_update_type", VersionType.ALL.ordinal());
        // The update check itself starts only when the status response arrives, after the current
        // versions it needs are stored.
        getDeviceInfo();

        // Event 103 carries a JSON command string. Only a LockState message whose data, parsed a
        // second time as JSON, names this deviceId sets hasReceiveMqttMsg. handleReadFirmwareInfo
        // and waitForUpdateWifi use that flag to tell whether the lock is back online before a
        // Bluetooth Wi-Fi update.
        disposeArray.set(0, new EventObserver(true) {
            @Override
            public void onEvent(EventInfo event) {
                if (event.what == 103) {
                    LogUtil.d(TAG, "RECEIVE_APP_CMD_EVENT:" + event.arg2);
                    JSONObject jsonObject = JSON.parseObject((String) event.arg2);
                    if (jsonObject.containsKey("method")) {
                        String method = jsonObject.getString("method");
                        String data = jsonObject.getString("data");
                        if ("LockState".equals(method)) {
                            // A LockState message without data is ignored rather than parsed.
                            if (data == null)
                                return;
                            JSONObject dataObject = JSON.parseObject(data);
                            if (dataObject.containsKey("deviceId")) {
                                String id = dataObject.getString("deviceId");
                                if (deviceId.equals(id)) {
                                    hasReceiveMqttMsg = true;
                                    LogUtil.d(TAG, "RECEIVE_APP_CMD_EVENT, hasReceiveMqttMsg true");
                                }
                            }
                        }
                    }
                }
            }
        });
    }

    @Override
    public void initView() {
        super.initView();

        iconView = (ImageView) findViewById(R.id.icon);
        deviceNameTv = (TextView) findViewById(R.id.device_name);
        versionLogTv = (TextView) findViewById(R.id.new_version_log);
        // Lets a long update log scroll inside its own view.
        versionLogTv.setMovementMethod(ScrollingMovementMethod.getInstance());
        updateBtnTv = (TextView) findViewById(R.id.tv_version_update);
        updateContentLayout = (LinearLayout) findViewById(R.id.update_content_layout);
        noContentTv = (TextView) findViewById(R.id.no_content);
        updateBtnTv.setOnClickListener(this);
        // Tag meanings: 0 runs a check; 1 is set while a check is pending and after the results
        // are shown; 2 means updates are available. handleClick branches on this value.
        updateBtnTv.setTag(0);

        TextView centerText = (TextView) findViewById(R.id.center_text_view);
        // Any updateType outside these five leaves the title text from the layout unchanged.
        if (updateType == VersionType.ALL.ordinal()) {
            centerText.setText("一键升级");
        } else if (updateType == VersionType.MainBoard.ordinal()) {
            centerText.setText("主板升级");
        } else if (updateType == VersionType.SubBoard.ordinal()) {
            centerText.setText("副板升级");
        } else if (updateType == VersionType.Dap.ordinal()) {
            centerText.setText("猫眼板升级");
        } else if (updateType == VersionType.WifiFw.ordinal()) {
            centerText.setText("WIFI升级");
        }
        findViewById(R.id.left_image_view).setOnClickListener(this);
    }

    @Override
    public void setDataToView() {
        super.setDataToView();
        deviceNameTv.setText(deviceName);
        Glide.with(this).load(thumbUrl).into(iconView);
    }

    @Override
    public void handleClick(int id) {
        super.handleClick(id);
        if (id == R.id.tv_version_update) {
            // With tag 1 a tap calls delayFinish(500) instead of starting another check, including
            // while a check is still pending.
            int tag = (int) updateBtnTv.getTag();
            if (tag == 0) {
                getVersion();
            } else if (tag == 2) {
                oneKeyUpdate();
            } else if (tag == 1) {
                delayFinish(500);
            }
        }
    }

    ///////////////////////////蓝牙事件///////////////////////////
    @Override
    public void handleEvent(DsBleManager.Event event, String result) {
        // A disconnect only matters during a Bluetooth update that is not waiting for the
        // activation restart. The resend timer is stopped, the failure recorded, and the remaining
        // modules skipped.
        if (event == DsBleManager.Event.Disconnected) {// 断开连接
            if (updateMethod instanceof BluetoothUpdate && !isLockRestart) {
                stopTimer();
                updateRequest.setUpdateResult(updateMethod.type, "蓝牙断开，升级中断");
                // For a Bluetooth Wi-Fi update the recorded message is replaced with one asking
                // for a later sync, because the result can no longer be read back over Bluetooth.
                if (updateMethod.type == VersionType.WifiFw && (LockType.commandLive(productNo) ||
                        LockType.isSingleCommunicate(productNo))) {
                    updateRequest.setUpdateResult(VersionType.WifiFw, "蓝牙断开，请稍后同步门锁获取WIFI升级结果");
                    Toast.makeText(this, "蓝牙断开，无法获取升级结果", Toast.LENGTH_SHORT).show();
                }
                stopUpdateWhenFailed();
            }
        } else if (event == DsBleManager.Event.ConnectFailed) {
            // Only a failed reconnect after the activation restart ends the run here. Board types
            // record a message first; other types just stop.
            if (updateMethod instanceof BluetoothUpdate && isLockRestart) {
                if (updateMethod.type == VersionType.MainBoard || updateMethod.type == VersionType.SubBoard) {
                    updateRequest.setUpdateResult(updateMethod.type, "重启后蓝牙连接未成功，请稍后同步门锁");
                }
                stopUpdateWhenFailed();
            }
        } else if (event == DsBleManager.Event.Connected) {
            // Outside a restart, Connected is not handled here and the base handler is not called.
            // During a restart the base handler runs first. A result of "00" is treated as a reset
            // lock and ends the run; otherwise the version readback begins the check chain
            // handleReadVersion → updateNextGetVersionOk.
            if (isLockRestart) {
                super.handleEvent(event, result);
                if ("00".equals(result)) {
                    Toast.makeText(this, "门锁已经重置，请重新添加", Toast.LENGTH_SHORT).show();
                    if (updateMethod instanceof BluetoothUpdate) {
                        updateRequest.setUpdateResult(updateMethod.type, "门锁已经重置，请重新添加");
                        stopUpdateWhenFailed();
                    }
                } else {
                    readParam(ReadParamCmd.VERSION);
                }
            }
        }
    }

    ///////////////////////////指令返回事件///////////////////////////
    @Override
    public void handleResponse(Cmd cmd, String result) {
        // Dispatches on command class and subtype. Every handler below decodes the response text
        // and treats "00" at offset 10 as the lock's success status.
        if (cmd instanceof SimpleCmd93) {
            SimpleCmd93 cmd93 = (SimpleCmd93) cmd;
            CmdType cmdType = cmd93.cmdType;
            if (cmdType == CmdType.SendUpdateInfo) {//发送ota升级信息
                handleSendUpdateInfo(cmd93, result);
            } else if (cmdType == CmdType.ActivateMainBoard || cmdType == CmdType.ActivateSubBoard) {//激活主板固件
                handleActivateBoard(cmd93, result);
            } else if (cmdType == CmdType.CancelUpdate) {//取消ota升级
                handleCancelUpdate(cmd93, result);
            }
        } else if (cmd instanceof WriteDataCmd) {
            handleWriteData((WriteDataCmd) cmd, result);
        } else if (cmd instanceof WifiUpdateCmd) {
            handleUpdateWifi((WifiUpdateCmd) cmd, result);
        } else if (cmd instanceof ReadParamCmd) {
            ReadParamCmd readCmd = (ReadParamCmd) cmd;
            int identify = readCmd.identify;
            // Reading VERSION verifies a board update. FIRMWARE_INFO follows the main board
            // heartbeat, and WIFI_VERSION verifies a Bluetooth Wi-Fi update.
            if (identify == ReadParamCmd.VERSION) {
                handleReadVersion(readCmd, result);
            } else if (identify == ReadParamCmd.FIRMWARE_INFO) {
                handleReadFirmwareInfo(readCmd, result);
            } else if (identify == ReadParamCmd.WIFI_VERSION) {
                handleReadWifiVersion(readCmd, result);
            }
        } else if (cmd instanceof SetParamCmd) {
            SetParamCmd setCmd = (SetParamCmd) cmd;
            int setType = setCmd.setType;
            if (setType == SetParamCmd.SET_HEARTBEAT) {
                handleSetHeartBeat(setCmd, result);
            }
        }
    }

    /**
     * hasCancel is set when the user confirms cancelling a board transfer, so acknowledgements
     * still arriving are dropped; doUpdate clears it. index is the next packet to send. It is
     * reset to 0 when a transfer starts, when a cancel is acknowledged and when a write fails.
     */
    public boolean hasCancel = false;
    public int index = 0;


    /////////////////////////内部业务逻辑///////////////////////////
    private void oneKeyUpdate() {
        EventBus.send(new EventInfo(710, 0));
        BottomTipsDialog tipsDialog = new BottomTipsDialog(
                new BottomTipsDialog.OnAction() {
                    @Override
                    public void onGo() {
                        // The screen stays on for the whole run; only onDestroy clears the flag.
                        keepScreenOn(true);
                        showProgressDialog();
                        //手动触发升级
                        mHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                currentUpdateIndex = -1;
                                nextUpdate();
                            }
                        }, 1000);
                    }
                });
        tipsDialog.show(getSupportFragmentManager(), "tips");
    }

    /**
     * 显示dialog进行一键升级
     */
    private void showProgressDialog() {
        // Repeat calls do nothing while a dialog exists, so the cancel callback is registered only
        // once per dialog.
        if (progressDialog == null) {
            progressDialog = new UpdateBottomDialog();
            // The dialog's cancel only acts for board updates; doUpdate also hides the cancel
            // control for Dap and Wi-Fi.
            progressDialog.setCallback(() -> {
                if (updateMethod.type == VersionType.MainBoard || updateMethod.type == VersionType.SubBoard) {
                    cancelUpdate();
                }
            });
            LogUtil.d(TAG, "show oneKeyUpdate ProgressDialog");
            progressDialog.show(getSupportFragmentManager(), "oneKeyUpdate");
        }
    }

    /**
     * 获取当前需要升级的版本
     */
    private void getVersion() {
        // A re-check starts from an empty map and index -1, so results from an earlier check or
        // run do not carry over.
        updateMap.clear();
        currentUpdateIndex = -1;
        if (updateRequest == null) {
            // The request is set up only on the first call; its current versions are refreshed on
            // every check.
            updateRequest = new UpdateRequest(this.deviceId, productNo, updateType, (data, showMsg) -> {
                // A non-empty result shows the log and sets tag 2 so the next tap starts the
                // update. An empty result shows the no-content view and sets tag 0 so the next tap
                // checks again.
                if (data.size() > 0) {//有更新
                    updateContentLayout.setVisibility(View.VISIBLE);
                    noContentTv.setVisibility(View.GONE);
                    versionLogTv.setText(showMsg);
                    updateBtnTv.setText("立即升级");
                    updateBtnTv.setTag(2);
                    updateMap.putAll(data);
                } else {
                    updateContentLayout.setVisibility(View.GONE);
                    noContentTv.setVisibility(View.VISIBLE);
                    updateBtnTv.setText("检测升级");
                    updateBtnTv.setTag(0);
                }
            });
        }
        // The versions sent are whatever the fields hold at this moment, so a manual check before
        // the status response arrives uses unset values.
        updateRequest.setCurrentVersion(VersionType.WifiFw, wifiFwVersion);
        updateRequest.setCurrentVersion(VersionType.MainBoard, currentMainVersion);
        updateRequest.setCurrentVersion(VersionType.Dap, currentDapVersion);
        updateRequest.setCurrentVersion(VersionType.SubBoard, currentSubVersion);

        updateRequest.getVersion();
        updateBtnTv.setText("检测升级中....");
        // Tag 1 is set right after the request is sent; the callback replaces it with 0 or 2.
        updateBtnTv.setTag(1);
    }

    /**
     * 获取门锁当前各模块的版本
     */
    private void getDeviceInfo() {
        // On code 0 the request slot is disposed and the check starts. Missing data or a non-zero
        // code leaves the screen waiting for a manual check.
        disposeArray.set(1, HttpContext.apply(HttpContext.getApi().getLockStatus(deviceId, token))
                .subscribeWith(new RespObserver<LockStatusBean>() {
                    @Override
                    public void onCompleted(int id, LockStatusBean data) {
                        if (data == null || data.data == null) {
                            return;
                        }
                        if (data.code == 0) {
                            disposeArray.dispose(1);

                            currentMainVersion = data.data.systemVersion;
                            currentSubVersion = data.data.viceVersion;
                            currentDapVersion = data.data.resourceVersion;
                            wifiFwVersion = data.data.wifiFWVersion;
                            getVersion();
                        }
                    }
                }));
    }

    /**
     * 按类型执行对应模块的升级
     */
    private void doUpdate(VersionType type, UpdateInfo info) {
        // Each case either leads later to nextUpdate or stopUpdateWhenFailed, or closes the screen
        // when Bluetooth is not connected.
        switch (type) {
            case Dap:
                // Dap cannot be cancelled from the progress dialog.
                progressDialog.setCancelVisible(false);
                updateMethod = new MqttUpdate(productNo, p2pId, deviceId, type, info);
                progressDialog.setProgress(0, "开始猫眼板升级...");
                updateMethod.setProgressUiCallback(new BaseUpdate.IProgress() {
                    @Override
                    public void onResult(int code, String result) {
                        LogUtil.d(TAG, "dap升级完成：" + result);
                        progressDialog.cancelCountTimer();

                        // Only code -1 counts as failure; any other code is recorded as success.
                        // Setting the index to 4 makes the following nextUpdate end the run.
                        if (code == -1) {
                            currentUpdateIndex = 4;
                            LogUtil.d(TAG, "dap升级失败：" + currentUpdateIndex);
                            updateRequest.setUpdateResult(VersionType.Dap, result);
                        } else {
                            updateRequest.setUpdateResult(VersionType.Dap, "");
                        }
                        nextUpdate();
                    }

                    @Override
                    public void onWait(int length, String tip) {
                        // The countdown length comes from MqttUpdate. On timeout the failure is
                        // recorded and the run ends.
                        progressDialog.setCountTimer(length, "猫眼板固件升级中...", new UpdateBottomDialog.TimerCallback() {
                            @Override
                            public void onTimeout() {
                                updateRequest.setUpdateResult(VersionType.Dap, "升级超时");
                                stopUpdateWhenFailed();
                                LogUtil.d(TAG, "dap升级超时：" + currentUpdateIndex);
                            }
                        });
                    }
                });
                updateMethod.start();
                break;
            case WifiFw:
                progressDialog.setCancelVisible(false);
                // The Wi-Fi path depends on the product: apiLive uses MqttUpdate, while
                // commandLive or single-communicate products send the update command over
                // Bluetooth.
                if (LockType.apiLive(productNo)) {
                    progressDialog.setProgress(0, "开始WIFI固件升级...");
                    updateMethod = new MqttUpdate(productNo, p2pId, deviceId, type, info);
                    updateMethod.setProgressUiCallback(new BaseUpdate.IProgress() {
                        @Override
                        public void onResult(int code, String result) {
                            LogUtil.d(TAG, "WIFI固件升级完成：" + result);
                            progressDialog.cancelCountTimer();

                            // Unlike Dap, any non-zero code counts as failure here.
                            if (code != 0) {
                                currentUpdateIndex = 4;
                                updateRequest.setUpdateResult(VersionType.WifiFw, result);
                            } else {
                                updateRequest.setUpdateResult(VersionType.WifiFw, "");
                            }
                            nextUpdate();
                        }

                        @Override
                        public void onWait(int length, String tip) {
                            progressDialog.setCountTimer(length, "WIFI固件升级中...", new UpdateBottomDialog.TimerCallback() {
                                @Override
                                public void onTimeout() {
                                    LogUtil.d(TAG, "WIFI固件升级超时");
                                    updateRequest.setUpdateResult(VersionType.WifiFw, "升级超时");
                                    stopUpdateWhenFailed();
                                }
                            });
                        }
                    });
                    updateMethod.start();
                } else if (LockType.commandLive(productNo) || LockType.isSingleCommunicate(productNo)) {
                    // Without a Bluetooth connection the dialog closes and the screen finishes
                    // without recording a result.
                    if (!isBleConnected()) {
                        dismissProgressDialog();
                        Toast.makeText(this, "蓝牙未连接,请在设备首页连接后重试!", Toast.LENGTH_SHORT).show();
                        delayFinish(500);
                        return;
                    }
                    isLockRestart = false;
                    // start() is not called on this path. The object carries the type and
                    // updateInfo for reporting, and the lock receives the download URL through
                    // updateWifi.
                    updateMethod = new BluetoothUpdate(deviceId, info, VersionType.WifiFw, null);
                    // The converted URL is used only for the length check; a null or empty result,
                    // or one longer than 128 characters, fails this module and ends the run.
                    String url = DataConvertUtils.StringToASCII(info.newVersionUrl);
                    if (url == null || url.length() == 0 || url.length() > 128) {//长度判断
                        updateRequest.setUpdateResult(updateMethod.type, "WIFI模组安装包路径错误");
                        stopUpdateWhenFailed();
                        return;
                    }
                    //超时时间，秒
                    int timeoutLength = TextUtils.isEmpty(updateMethod.updateInfo.timeoutLength)
                            ? 130 : Integer.parseInt(updateMethod.updateInfo.timeoutLength);
                    // The timeout is read in seconds and falls back to 130 when blank, zero or
                    // negative. For example, "90" gives a 90000 ms countdown and "0" gives 130000
                    // ms.
                    if (timeoutLength <= 0) {
                        timeoutLength = 130;
                    }
                    //超时则按升级失败处理
                    progressDialog.setCountTimer(timeoutLength * 1000L, "WIFI固件升级中...", new UpdateBottomDialog.TimerCallback() {
                        @Override
                        public void onTimeout() {
                            LogUtil.d(TAG, "WIFI固件升级超时");
                            updateRequest.setUpdateResult(VersionType.WifiFw, "升级超时");
                            stopUpdateWhenFailed();
                        }
                    });
                    // The lock's answer arrives in handleUpdateWifi; the server is told the update
                    // is running after the command is sent.
                    updateWifi(updateMethod.updateInfo.newVersionUrl);
                    updateMethod.reportUpdating();
                }
                break;
            case MainBoard:
            case SubBoard:
                // Both flags are reset so a cancel or restart left over from an earlier board
                // update does not affect this one.
                hasCancel = false;
                isLockRestart = false;
                progressDialog.setCancelVisible(true);
                if (!isBleConnected()) {
                    dismissProgressDialog();
                    Toast.makeText(this, "请靠近设备并在设备首页完成蓝牙连接后重试!", Toast.LENGTH_SHORT).show();
                    delayFinish(500);
                    return;
                }
                progressDialog.setProgress(0, "固件升级中");
                // The callback runs after start() has prepared the data. On success index is reset
                // and the update info is sent, and the answer arrives in handleSendUpdateInfo. On
                // failure the run ends.
                updateMethod = new BluetoothUpdate(deviceId, info, type, success -> {
                    if (success) {
                        index = 0;
                        if (updateMethod instanceof BluetoothUpdate) {
                            String cmdStr = ((BluetoothUpdate) updateMethod).getInfoStr();
                            sendSimpleInfo(CmdType.SendUpdateInfo, cmdStr);
                        }
                    } else {
                        updateRequest.setUpdateResult(type, "下载数据出错");
                        stopUpdateWhenFailed();
                    }
                });
                updateMethod.start();
                break;
        }
    }

    public String mainBoardVersion, faceVersion, firmware;

    //取消更新
    private void handleCancelUpdate(SimpleCmd93 cmd, String result) {
        String response = cmd.getResponse(result);
        LogUtil.d(TAG, "取消升级" + response);
        // A failed cancel answer is only logged.
        if (response.startsWith("00", 10)) {
            index = 0;
            Toast.makeText(this, "取消升级成功", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 设置心跳后读取固件信息，准备下一步升级
     */
    private void handleSetHeartBeat(SetParamCmd cmd, String result) {
        String response = cmd.getResponse(result);
        LogUtil.d(TAG, "设置心跳应答应答解密==" + response);

        // The heartbeat result is only logged; firmware info is read next either way.
        if (response.startsWith("00", 10)) {//设置成功
            LogUtil.d(TAG, "==设置==成功");
        }

        readParam(ReadParamCmd.FIRMWARE_INFO);
    }

    private void handleReadWifiVersion(ReadParamCmd cmd, String result) {
        String response = cmd.getResponse(result);
        LogUtil.d(TAG, "获取Version结果：" + response);
        // The version text starts at offset 14 and is decoded after zero characters are removed.
        // If decoding fails or gives nothing, no Wi-Fi result is recorded but the run still moves
        // on.
        if (response.startsWith("00", 10)) {
            String versionStr = response.substring(14);
            String newVersion = null;
            try {
                newVersion = DataConvertUtils.asciiToString(Utils.StringToByte(Utils.StringRemove0(versionStr)));
            } catch (Exception ignore) {
            }
            LogUtil.d(TAG, "升级之后wifi版本号为：" + newVersion);
            if (!TextUtils.isEmpty(newVersion)) {
                // The match is exact here, unlike the board check, which ignores spaces and case.
                if (newVersion.equals(updateMethod.updateInfo.newVersion)) {
                    updateMethod.reportSuccess();
                    updateMethod.reportWifiFwVersion(newVersion);
                    Toast.makeText(this, "Wifi固件升级成功", Toast.LENGTH_SHORT).show();
                    updateRequest.setUpdateResult(VersionType.WifiFw, "");
                } else {
                    Toast.makeText(this, "Wifi固件升级失败", Toast.LENGTH_SHORT).show();
                    updateRequest.setUpdateResult(VersionType.WifiFw, "升级失败");
                    // A mismatch sets the index to 4, so the nextUpdate below ends the run.
                    currentUpdateIndex = 4;
                    updateMethod.reportFailed();
                }
            }
            nextUpdate();
        } else {
            updateMethod.reportFailed();
            updateRequest.setUpdateResult(VersionType.WifiFw, "升级失败");
            stopUpdateWhenFailed();
        }
    }

    //是否已收到门锁联网后的状态消息
    public boolean hasReceiveMqttMsg = false;

    /**
     * 等待门锁上线，上线后执行下一个升级项
     */
    private void waitForUpdateWifi() {
        // Built with arguments 50000 and 10000. Each tick checks hasReceiveMqttMsg and moves on as
        // soon as it is set. onFinish moves on without the message, so the Wi-Fi update is still
        // attempted rather than recorded as failed.
        timerUtil = new CountTimerUtil(50000, 10000) {
            @Override
            public void onFinish() {
                nextUpdate();
            }

            @Override
            public void onTick(long millisUntilFinished) {
                LogUtil.d(TAG, "等待门锁联网：" + hasReceiveMqttMsg);
                if (hasReceiveMqttMsg) {
                    nextUpdate();
                    timerUtil.cancel();
                }
            }
        };

        timerUtil.start();
    }

    private void handleReadFirmwareInfo(ReadParamCmd cmd, String result) {
        String response = cmd.getResponse(result);
        LogUtil.d(TAG, "==固件信息==解密==" + response);
        if (response.startsWith("00", 10)) {
            // The length field sits at offset 6-8. When it is 40 or more, firmware is the text
            // from 14 to 72 and the batch number runs from 72 to 88 + (length - 40) * 2. For
            // example, length 40 gives 72-88 and 42 gives 72-92.
            int length = Utils.get10Str(response.substring(6, 8));
            JSONObject jsonObject = new JSONObject();
            String firm = "";
            if (length >= 40) {
                firm = response.substring(14, 72);
                String pch = response.substring(72, 88 + (length - 40) * 2);
                LogUtil.d(TAG, "====固件信息==批次号==" + pch);
                jsonObject.put("batchNumber", pch);
                jsonObject.put("p2pId", p2pId);
            } else if (response.startsWith("20", 6)) {
                firm = response.substring(14);
            }
            LogUtil.d(TAG, "==固件信息返回解密：" + firm);
            // The setting report is sent even when jsonObject is empty because the response was
            // short.
            ReportParam.updateLockSetting(jsonObject, null);
            if (!TextUtils.isEmpty(firm)) {
                try {
                    String firm2 = DataConvertUtils.asciiToString(Utils.StringToByte(Utils.StringRemove0(firm)));
                    firmware = firm2;
                    LogUtil.d(TAG, "固件信息：" + firmware);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        // The upload happens after each main board verification and uses whatever version fields
        // are set by then.
        updateDeviceOtherInfo();

        // When a Bluetooth Wi-Fi update is still queued and no LockState message has arrived, the
        // run waits for the lock to come online after the main board restart before moving on.
        if (updateMap.containsKey(VersionType.WifiFw) &&
                (LockType.commandLive(productNo) || LockType.isSingleCommunicate(productNo)) && !hasReceiveMqttMsg) {
            progressDialog.setProgressTv("等待门锁联网...");
            waitForUpdateWifi();
            progressDialog.setCancelVisible(false);
        } else {
            LogUtil.d(TAG, "hasReceiveMqttMsg true, next update");
            nextUpdate();
        }
    }

    private void handleReadVersion(ReadParamCmd cmd, String result) {
        String response = cmd.getResponse(result);
        LogUtil.d(TAG, "获取固件信息结果==" + response);
        if (response.startsWith("00", 10)) {
            // Each version field is 32 hex characters (16 bytes) from offset 14; the field at 6-8
            // decides whether a vice field follows.
            String staff = response.substring(6, 8);
            String main = response.substring(14, 46);
            String face = response.substring(46, 78);
            String ble = response.substring(78, 110);
            String npc = response.substring(110, 142);
            try {
                mainBoardVersion = DataConvertUtils.asciiToString(Utils.StringToByte(Utils.StringRemove0(main)));
                bleVersion = DataConvertUtils.asciiToString(Utils.StringToByte(Utils.StringRemove0(ble)));
                npcVersion = DataConvertUtils.asciiToString(Utils.StringToByte(Utils.StringRemove0(npc)));
                // Example: "010203040506070809" becomes "1.2.3_4.5.6_7.8.9_"; the trailing
                // separator is dropped and "V" added, giving "V1.2.3_4.5.6_7.8.9".
                String faceVersionStr = face.substring(0, 18);
                int times = 0;
                StringBuffer stringBuffer = new StringBuffer();
                // The first 18 hex chars hold 9 two-char groups, each read as hex, so "12" gives
                // 18 and "1A" gives 26.
                for (int k = 1; k < faceVersionStr.length() / 2 + 1; k++) {
                    int tenStr = Integer.parseInt(faceVersionStr.substring(times, times = times + 2), 16);
                    if (k % 3 == 0) {
                        stringBuffer.append(tenStr + "_");
                    } else {
                        stringBuffer.append(tenStr + ".");
                    }
                }
                LogUtil.d(TAG, "==x9人脸版本号22==V" + stringBuffer.toString().substring(0, stringBuffer.length() - 1));
                faceVersion = "V" + stringBuffer.toString().substring(0, stringBuffer.length() - 1);
            } catch (Exception e) {
                e.printStackTrace();
            }
            //副板
            if (staff.equals("53")) {
                String vice = response.substring(142, 174);
                try {
                    viceVersion = DataConvertUtils.asciiToString(Utils.StringToByte(Utils.StringRemove0(vice)));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            LogUtil.d(TAG, "==x9解密版本号==" + mainBoardVersion);
            LogUtil.d(TAG, "==x9人脸版本号==" + faceVersion);
            LogUtil.d(TAG, "==x9蓝牙版本号==" + bleVersion);
            LogUtil.d(TAG, "==x9NPC版本号==" + npcVersion);
            LogUtil.d(TAG, "==x9VICE版本号==" + viceVersion);
            updateNextGetVersionOk();
        } else {
            updateMethod.reportFailed();
            updateRequest.setUpdateResult(updateMethod.type, "升级失败");
            stopUpdateWhenFailed();
        }
    }

    private void updateNextGetVersionOk() {
        // The main board compares against mainBoardVersion and the sub board against viceVersion.
        // Spaces are removed and case ignored, so "V1.2 A" matches "v1.2a".
        String oldVersion = mainBoardVersion;
        if (updateMethod.type == VersionType.SubBoard) {
            oldVersion = viceVersion;
        }
        LogUtil.d(TAG, "当前版本：" + oldVersion);
        String newVersion = updateMethod.updateInfo.newVersion;
        LogUtil.d(TAG, "最新版本" + newVersion);

        if (oldVersion.replace(" ", "").equalsIgnoreCase(newVersion.replace(" ", ""))) {//升级成功
            LogUtil.d(TAG, "版本相同：report success");
            updateMethod.reportSuccess();
            updateRequest.setUpdateResult(updateMethod.type, "");
            // A verified main board continues through heartbeat, then firmware info, then
            // nextUpdate. A sub board reports its version and moves on directly.
            if (updateMethod.type == VersionType.MainBoard) {
                setHeartBeat();
            } else {
                updateMethod.reportSubFwVersion(oldVersion);
                nextUpdate();
            }
        } else {//升级失败
            LogUtil.d(TAG, "版本不同：report failed");
            updateRequest.setUpdateResult(updateMethod.type, "升级失败");
            updateMethod.reportFailed();
            stopUpdateWhenFailed();
        }
    }

    private void setHeartBeat() {
        String data;
        // The heartbeat value depends on the product and is passed as given with argument 4; its
        // answer arrives in handleSetHeartBeat.
        if (productNo.equals("doorlock_a8")) {
            data = "80700000";
        } else if (LockType.hasRTC(productNo)) {
            data = "40380000";
        } else {
            data = "100E0000";
        }
        LogUtil.d(TAG, "===设置心跳:" + data);
        setParam(SetParamCmd.SET_HEARTBEAT, data, 4);
    }

    /**
     * Safe to call repeatedly: the null check makes later calls do nothing.
     */
    private void stopTimer() {
        if (null != checkPacketTimer) {
            checkPacketTimer.cancel();
            checkPacketTimer = null;
        }
    }

    /**
     * 处理激活主板或副板命令的返回
     */
    private void handleActivateBoard(SimpleCmd93 cmd, String result) {
        String response = cmd.getResponse(result);
        LogUtil.d(TAG, "激活命令返回：" + response);
        if (response.startsWith("00", 10)) {//激活成功，等待连接蓝牙
            LogUtil.d(TAG, "激活命令成功，等待重启");
            // The flag is set before restartLock so that handleEvent ignores the disconnect caused
            // by the restart.
            isLockRestart = true;
            DsBleManager.getInstance().restartLock();
            //定时器到时后再触发蓝牙连接
            String timeoutLength = updateMethod.updateInfo.timeoutLength;
            // The wait is in seconds from updateInfo.timeoutLength, 175 when blank. For example,
            // "120" waits 120000 ms before connectBle, and the Connected event then starts
            // verification.
            long waitTime = !TextUtils.isEmpty(timeoutLength) ? Integer.parseInt(timeoutLength) : 175;
            waitTime *= 1000;
            progressDialog.setCountTimer(waitTime, "数据传输完成，等待重启", new UpdateBottomDialog.TimerCallback() {
                @Override
                public void onTimeout() {
                    connectBle();
                }
            });
        } else {//激活失败，报告failed
            updateMethod.reportFailed();
            updateRequest.setUpdateResult(updateMethod.type, "升级失败");
            stopUpdateWhenFailed();
        }
    }

    private void handleWriteData(WriteDataCmd cmd, String result) {
        if (hasCancel) {//取消升级，则不需要处理了
            return;
        }

        // Progress uses index before the increment, so it reflects packets acknowledged before
        // this one. With 200 packets the first ack shows 0% and the last shows 99.5%.
        double progress = 100.0 * index / arrayList.size();
        if (progressDialog != null) {
            progressDialog.setProgress(progress, "固件升级中");
        }
        index++;

        String response = cmd.getResponse(result);

        if (response.startsWith("00", 10)) {
            if (index < arrayList.size()) {
                timeSendTimeMillis = System.currentTimeMillis();
                sendUpdatePacket();
            } else {//激活主板固件或者激活副板固件
                stopTimer();
                if (updateMethod.type == VersionType.MainBoard) {
                    String cmdStr = String.format("%02X", 2) + "1900";
                    LogUtil.d(TAG, "0x19激活主板固件：" + cmdStr);
                    sendSimpleInfo(CmdType.ActivateMainBoard, cmdStr);
                } else if (updateMethod.type == VersionType.SubBoard) {
                    String cmdStr = String.format("%02X", 2) + "3300";
                    LogUtil.d(TAG, "0x33激活副板板固件：" + cmdStr);
                    sendSimpleInfo(CmdType.ActivateSubBoard, cmdStr);
                }
            }
        } else {
            updateMethod.reportFailed();
            // The failure text includes the response from offset 10 onward.
            updateRequest.setUpdateResult(updateMethod.type, "升级失败：" + response.substring(10));
            stopUpdateWhenFailed();
            stopTimer();
            index = 0;
        }
    }


    private void handleUpdateWifi(WifiUpdateCmd cmd, String result) {
        String response = cmd.getResponse(result);
        LogUtil.d(TAG, "升级Wifi固件返回结果：" + response);
        if (response.startsWith("00", 10)) {
            //获取wifi版本号
            progressDialog.cancelCountTimer();
            readParam(ReadParamCmd.WIFI_VERSION);
        } else {//升级失败
            // The four-digit error code at offset 10 is matched.
            String errCode = response.substring(10, Math.min(14, response.length()));
            updateMethod.reportFailed();
            if ("3002".equals(errCode)) {
                Toast.makeText(this, "门锁WIFI网络未连接，请连接网络后再试", Toast.LENGTH_SHORT).show();
                updateRequest.setUpdateResult(updateMethod.type, "门锁WIFI未连接");
            } else if ("3001".equals(errCode)) {
                Toast.makeText(this, "门锁WIFI开关未打开，请配置好门锁WIFI后再试", Toast.LENGTH_SHORT).show();
                updateRequest.setUpdateResult(updateMethod.type, "门锁WIFI开关未打开");
            } else {
                Toast.makeText(this, "升级失败，请检查蓝牙连接和门锁网络配置后再试", Toast.LENGTH_SHORT).show();
                updateRequest.setUpdateResult(updateMethod.type, "升级失败，请检查蓝牙连接和门锁网络配置后再试，错误码:" + errCode);
            }
            stopUpdateWhenFailed();
        }
    }

    private void sendUpdatePacket() {
        // The index guard returns silently once every packet has been sent, for example when a
        // resend tick arrives after the last ack.
        int idx = index;
        if (idx >= arrayList.size()) {
            return;
        }
        String data = arrayList.get(idx);
        // The sub board packets use command "32" and the main board "18"; the packet index goes
        // with each write.
        String cmdStr = updateMethod.type == VersionType.SubBoard ? "32" : "18";
        writeData(idx, cmdStr, data);
    }

    //处理发送升级信息到门锁的返回
    private void handleSendUpdateInfo(SimpleCmd93 cmd, String result) {
        String response = cmd.getResponse(result);
        LogUtil.d(TAG, "发送固件信息结果：" + response);
        if (response.startsWith("00", 10)) {//可以进行数据传输了
            if (updateMethod instanceof BluetoothUpdate) {
                // The timestamp is set before the timer starts, so its first check, which runs at
                // once, sees a fresh time and does not resend.
                timeSendTimeMillis = System.currentTimeMillis();
                startTimer();
                arrayList = ((BluetoothUpdate) updateMethod).getPacketArray();
                sendUpdatePacket();
                updateMethod.reportUpdating();
            }
        } else {
            updateMethod.reportFailed();
            updateRequest.setUpdateResult(updateMethod.type, "升级失败:" + response.substring(10));
            stopUpdateWhenFailed();
        }
    }

    /**
     * The first check runs immediately and then every 5000 ms on the Timer thread, so the resend
     * is posted to mHandler. A resend does not refresh timeSendTimeMillis, so a lost packet is
     * resent on every tick until its ack arrives.
     */
    private void startTimer() {
        checkPacketTimer = new Timer();
        checkPacketTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                long nowTime = System.currentTimeMillis();
                // timeSendTimeMillis is set when a transfer starts and after each acknowledgement.
                // While it is 0 the timer never resends.
                if (0 == timeSendTimeMillis)
                    return;

                if (nowTime - timeSendTimeMillis >= 3000) {//检查到有问题包，则需要重新发送
                    LogUtil.d(TAG, "==========111检查到问题包====当前时间==" + nowTime + "===包时间==" + timeSendTimeMillis);
                    mHandler.post(() -> {
                        if (checkPacketTimer != null) {
                            sendUpdatePacket();
                        }
                    });
                } else {
                    LogUtil.d(TAG, "==========没有检查到问题包===========");
                }
            }
        }, 0, 5000);
    }

    /**
     * 停止更新，开始升级下一个项目
     */
    private void stopUpdateWhenFailed() {
        // Setting 4 makes the increment in nextUpdate reach 5 and end the run. Later modules are
        // not attempted, and results already recorded are kept.
        currentUpdateIndex = 4;
        nextUpdate();
    }

    /**
     * 升级下一个模块
     */
    private void nextUpdate() {
        // The index is incremented first; the recursion skips types missing from the map, at most
        // four levels deep.
        currentUpdateIndex++;

        // The previous module's BaseUpdate is ended before the next one starts or the summary
        // appears.
        if (updateMethod != null) {
            updateMethod.end();
            updateMethod = null;
        }

        if (currentUpdateIndex < 4) {
            // Only the first four VersionType constants are tried, in declaration order.
            VersionType type = VersionType.values()[currentUpdateIndex];
            if (updateMap.containsKey(type)) {
                LogUtil.d(TAG, "get update of :" + currentUpdateIndex);
                doUpdate(type, updateMap.get(type));
            } else {
                nextUpdate();
            }
        } else {
            LogUtil.d(TAG, "升级完成");
            // The run also ends here when none of the four types is in the map.
            showUpdateResult();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        stopTimer();
        if (updateMethod != null) {
            updateMethod.end();
        }
        keepScreenOn(false);

        if (disposeArray != null) {
            disposeArray.dispose();
        }
        if (null != timerUtil) {
            timerUtil.cancel();
        }

    }

    /**
     * The countdown is cancelled along with the dialog; clearing the field lets showProgressDialog
     * build a new one.
     */
    private void dismissProgressDialog() {
        if (progressDialog != null) {
            progressDialog.cancelCountTimer();
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    /**
     * Confirming resets the button to a re-check and, for board updates, sends the cancel command,
     * then closes the progress dialog. Nothing here calls nextUpdate, so later modules are not
     * run.
     */
    private void cancelUpdate() {
        TextDialog textDialog = new TextDialog();
        textDialog.setTitle(R.string.tips_cancel_update);
        textDialog.setBottomAction(new int[]{R.string.comm_cancel, R.string.comm_sure});
        textDialog.setItemClick(new BaseDialogFragment.ItemClick() {
            @Override
            public void onLeft() {

            }

            @Override
            public void onRight() {
                updateBtnTv.setTag(0);
                updateBtnTv.setText("重新检测升级");
                versionLogTv.setText("升级已取消，如需继续升级，请重新检测升级！");
                if (updateMethod != null) {
                    updateMethod.end();
                    if (updateMethod.type == VersionType.MainBoard || updateMethod.type == VersionType.SubBoard) {
                        currentUpdateIndex = -1;
                        cancelMainOrSubUpdate();
                    }
                }
                dismissProgressDialog();
            }
        });
        // The dialog is shown on the fragment manager of AppContext's current activity.
        textDialog.show(AppContext.getCurrentActivity().getSupportFragmentManager(), "cancelUpdate");
    }

    private void cancelMainOrSubUpdate() {
        stopTimer();
        // hasCancel is set before the command is sent, so acks that arrive late are ignored. The
        // data is "02" + code + "01", giving "021901" for the main board or "023301" for the sub
        // board.
        hasCancel = true;
        String cmdStr = updateMethod.type == VersionType.SubBoard ? "33" : "19";
        String dataStr = String.format("%02X", 2) + cmdStr + "01";
        sendSimpleInfo(CmdType.CancelUpdate, dataStr);
    }

    //更新结果显示
    private void showUpdateResult() {
        // Posted through mHandler, so the dialog and view changes run on the handler's looper
        // whichever thread called nextUpdate.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                dismissProgressDialog();
                versionLogTv.setText(updateRequest.getResult());
                if (updateRequest.isHasFailed()) {
                    showFailedResult();
                } else {
                    Toast.makeText(OneKeyUpdateActivity.this, "升级成功！", Toast.LENGTH_SHORT).show();
                }

                // Tag 1 makes the next tap finish the screen.
                updateBtnTv.setTag(1);
                updateBtnTv.setText("完成");

            }
        });
    }

    private void showFailedResult() {
        TextDialog textDialog = new TextDialog();
        textDialog.setTitle(R.string.update_result);
        textDialog.setDesc(R.string.update_result_desc);
        textDialog.setBottomAction(new int[]{R.string.comm_cancel, R.string.commit_feedback});
        textDialog.setItemClick(new BaseDialogFragment.ItemClick() {
            @Override
            public void onLeft() {

            }

            @Override
            public void onRight() {
                Intent intent = new Intent(OneKeyUpdateActivity.this, FeedbackActivity.class);
                // The full result text is passed to the feedback screen under "logs".
                intent.putExtra("logs", updateRequest.getResult());
                startActivity(intent);
            }
        });
        textDialog.show(mFragmentManager, "updateFailed");
    }

    private void keepScreenOn(boolean on) {
        Window window = getWindow();
        if (on) {
            window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        } else {
            window.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
    }

    public void updateDeviceOtherInfo() {
        // 利用OkhttpUtil请求自己的网络接口
        try {
            Map<String, String> headers = new HashMap<>();
            headers.put("token", token);
            // All versions travel in the query string of a POST with no body, and the token goes
            // in a header. Both callbacks are empty, so the update flow never waits on or reacts
            // to this upload.
            String url = HttpUrl.ADDDOORLOCKINFO + "?deviceId=" +
                    deviceId + "&systemVersion=" + mainBoardVersion +
                    "&firmware=" + firmware + "&faceVersion=" +
                    faceVersion + "&bluetoothVersion=" + bleVersion +
                    "&nfcVersion=" + npcVersion + "&viceVersion=" + viceVersion;
            LogUtil.d(TAG, "updateDeviceOtherInfo:" + url);
            OkhttpUtil.okHttpPost(url, null, headers, new CallBackUtil.CallBackString() {
                @Override
                public void onFailure(Call call, Exception e) {

                }

                @Override
                public void onResponse(String response) {
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
