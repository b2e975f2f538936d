/*
 * Base activity for screens that control a Bluetooth lock. It reads the device identity from the
 * launching intent, registers with the DsBleManager singleton, connects with a 30-second watchdog,
 * and builds and sends protocol commands. Each command helper takes a fresh command code, derives
 * a vector from that code, the host and device random codes and the MAC, wraps them with the bind
 * key in a Cmd subclass, and passes it to sendCmd. initData must run before connectBle or any
 * command helper, because it creates the client and caches the adapter. Manager callbacks are
 * registered only between onResume and onStop, while event listening lasts from initData until
 * onDestroy.
 */
package com.ds.dsll.product.a8.ui.base;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import androidx.annotation.Nullable;

import com.ds.dsll.R;
import com.ds.dsll.module.base.dialog.ProgressDialog;
import com.ds.dsll.module.base.dialog.TextDialog;
import com.ds.dsll.module.base.ui.BaseDrawerActivity;
import com.ds.dsll.module.base.util.LogUtil;
import com.ds.dsll.module.task.TaskResult;
import com.ds.dsll.module.task.TimerTask;
import com.ds.dsll.old.utis.DataUtils;
import com.ds.dsll.product.a8.ble.BleClient;
import com.ds.dsll.product.a8.ble.DsBleManager;
import com.ds.dsll.product.a8.protocal.cmd.AddUserCmd;
import com.ds.dsll.product.a8.protocal.cmd.Cmd;
import com.ds.dsll.product.a8.protocal.cmd.Cmd96;
import com.ds.dsll.product.a8.protocal.cmd.CmdType;
import com.ds.dsll.product.a8.protocal.cmd.CreatePwdCmd;
import com.ds.dsll.product.a8.protocal.cmd.DeleteKeyCmd;
import com.ds.dsll.product.a8.protocal.cmd.DeleteUserCmd;
import com.ds.dsll.product.a8.protocal.cmd.LockControlCmd;
import com.ds.dsll.product.a8.protocal.cmd.ModifyKeyCmd;
import com.ds.dsll.product.a8.protocal.cmd.ModifyUserCmd;
import com.ds.dsll.product.a8.protocal.cmd.PwdCmd;
import com.ds.dsll.product.a8.protocal.cmd.ReadParamCmd;
import com.ds.dsll.product.a8.protocal.cmd.ReadPwdCmd;
import com.ds.dsll.product.a8.protocal.cmd.ReadStatusCmd;
import com.ds.dsll.product.a8.protocal.cmd.ReadUserCmd;
import com.ds.dsll.product.a8.protocal.cmd.RefreshTimeCmd;
import com.ds.dsll.product.a8.protocal.cmd.SetParamCmd;
import com.ds.dsll.product.a8.protocal.cmd.SimpleCmd93;
import com.ds.dsll.product.a8.protocal.cmd.UserCmd;
import com.ds.dsll.product.a8.protocal.cmd.WifiUpdateCmd;
import com.ds.dsll.product.a8.protocal.cmd.WriteDataCmd;

/**
 * 处理蓝牙连接，指令发送等
 */
public abstract class BaseCmdActivity extends BaseDrawerActivity implements DsBleManager.IDsBleManagerCb, DsBleManager.IDsEvent {


    /**
     * Timeouts in milliseconds (20 s and 40 s); nothing in this class reads them.
     */
    public static final int PROGRESS_TIMEOUT_TIME = 20 * 1000;
    public static final int REMOTE_TIMEOUT_TIME = 40 * 1000;

    /**
     * Filled by initData from intent extras and null when an extra is absent; bleMac is also the
     * client address and an input to every vector.
     */
    public String bleMac;
    public String bleBindKey;
    public String productNo;
    public String p2pId;
    public String deviceId;
    /**
     * Cached from the manager in initData; when it is null, isBleConnected stays false and
     * connectBle goes to the system enable prompt.
     */
    public BluetoothAdapter bluetoothAdapter;
    public ProgressDialog progressDialog;
    /**
     * Request code that onActivityResult matches to retry connecting after the user answers the
     * enable prompt.
     */
    public final int REQUEST_ENABLE_BT = 998;
    /**
     * Set on every sendCmd call, even when the send is refused because Bluetooth is not connected.
     */
    public Cmd currentSendCmd;
    /**
     * Connection watchdog started by connectBle; it is cancelled and cleared on the Connected
     * event or in onDestroy.
     */
    public TimerTask timerTask;

    @Override
    public void initData() {
        super.initData();
        bleMac = getIntent().getStringExtra("device_mac");
        bleBindKey = getIntent().getStringExtra("bleBindKey");
        productNo = getIntent().getStringExtra("productNo");
        p2pId = getIntent().getStringExtra("p2pId");
        deviceId = getIntent().getStringExtra("deviceId");
        // Creates the client for this MAC before caching the adapter and subscribing to events;
        // connectBle recreates it only after the manager reports it destroyed.
        DsBleManager.getInstance().createClient(this, bleMac);
        bluetoothAdapter = DsBleManager.getInstance().getAdapter();
        DsBleManager.getInstance().addEvent(this);
    }

    public void connectBle() {
        // Connecting is reported before the adapter check, so it fires even when the enable prompt
        // is shown instead of connecting.
        handleEvent(DsBleManager.Event.Connecting, null);
        if (bluetoothAdapter != null && bluetoothAdapter.isEnabled()) {
            Toast.makeText(this, "正在连接蓝牙...", Toast.LENGTH_SHORT).show();
            // A failed attempt ends in destroyClient, so a retry needs a new client for the same
            // MAC before connectClient.
            if (DsBleManager.getInstance().hasDestroyed()) {
                DsBleManager.getInstance().createClient(this, bleMac);
            }
            DsBleManager.getInstance().connectClient();
            // If the link is still down after 30 s, this shows a toast, reports ConnectFailed with
            // "1" and destroys the client; a Connected event cancels it earlier.
            timerTask = new TimerTask(30*1000, new TaskResult() {
                @Override
                public void taskComplete(Object result) {
                    if(!isBleConnected()){
                        Toast.makeText(BaseCmdActivity.this, "蓝牙连接未成功", Toast.LENGTH_SHORT).show();
                        handleEvent(DsBleManager.Event.ConnectFailed,"1");
                        DsBleManager.getInstance().destroyClient();
                    }
                }

                @Override
                public void taskFailed(int errorCode, String errorMsg) {

                }
            });
            timerTask.action();
        } else {
            // Bluetooth is off: onActivityResult calls connectBle again only on RESULT_OK.
            startActivityForResult(new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE), REQUEST_ENABLE_BT);
        }
    }

    /**
     * Returns "" while the host random code is empty, and callers still build and send their
     * command with that empty vector.
     */
    public String getVector(int cmdIndex) {
        //验证主机随机码
        if (TextUtils.isEmpty(getMainCode())) return "";
        // The vector depends on the command code, so callers pass the same value they put into the
        // command.
        String vector = DataUtils.getVector_A8_X1(cmdIndex, getMainCode(), getDeviceCode(), bleMac);
        LogUtil.d("pcm", "getVector:" + vector + ", cmdcode:" + cmdIndex);
        return vector;
    }

    /**
     * Every call advances the manager's counter, so each helper calls it once and reuses that
     * value for the vector and the command.
     */
    public int getCmdCode() {
        return DsBleManager.getInstance().nextCmdCode();
    }

    public String getDeviceCode() {
        return DsBleManager.getInstance().getDeviceRandomCode();
    }

    public String getMainCode() {
        return DsBleManager.getInstance().getMainRandomCode();
    }

    /**
     * True only when the adapter exists, is enabled and the manager reports a live link.
     */
    public boolean isBleConnected() {
        return bluetoothAdapter != null && bluetoothAdapter.isEnabled() && DsBleManager.getInstance().isBleConnected();
    }

    /**
     * Returns false and shows a toast when not connected. True means only that the send was
     * scheduled on mHandler 100 ms later, not that it was delivered.
     */
    public boolean sendCmd(Cmd cmd) {
        currentSendCmd = cmd;
        if(!isBleConnected()){
            Toast.makeText(this, "蓝牙未连接，请在设备首页连接蓝牙后重试", Toast.LENGTH_SHORT).show();
            return false;
        }
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Runs on the handler after the delay, so the connection is not checked again at
                // this point.
                DsBleManager.getInstance().sendMsg(cmd);
            }
        }, 100);
        return true;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_ENABLE_BT) {
            if (resultCode == RESULT_OK) {
                connectBle();
            } else {
                LogUtil.d("pcm", "onActivityResult:not open");
                // The user declined. NotOpen is recorded on the manager and there is no retry.
                DsBleManager.getInstance().setBleErrorState(BleClient.State.NotOpen);
            }
        }
    }

    @Override
    public void handleEvent(DsBleManager.Event event, String msg) {
        // The base class reacts only to Connected, stopping the watchdog. Subclasses that override
        // should call super, or the watchdog keeps running until its own connection check.
        if(event == DsBleManager.Event.Connected){
            if (timerTask!=null){
                timerTask.cancel();
                timerTask = null;
            }
        }

    }


    @Override
    public void onResume() {
        super.onResume();
        LogUtil.d("pcm", "BaseCmdActivity onResume");
        // Paired with removal in onStop, so manager callbacks reach this activity only while it is
        // visible.
        DsBleManager.getInstance().addManagerCb(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        LogUtil.d("pcm", "BaseCmdActivity onStop");
        DsBleManager.getInstance().removeManagerCb(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removes the event listener added in initData and stops any pending watchdog, so it
        // cannot fire after the activity is gone.
        DsBleManager.getInstance().removeEvent(this);
        if (timerTask!=null){
            timerTask.cancel();
            timerTask = null;
        }
    }

    public void showLowPowerTips() {
        TextDialog textDialog = new TextDialog();
        textDialog.setTitle(R.string.comm_tips);
        textDialog.setDesc(R.string.tips_for_low_power_when_add_face);
        textDialog.setBottomAction(new int[]{R.string.comm_sure});
        textDialog.show(mFragmentManager,"tipsLowPower");
    }

    /**
     * If a dialog with this tag already exists, it is returned as is, and autoDismissTime and the
     * non-cancelable setting apply only to a newly shown one. This keeps repeated calls from
     * stacking dialogs.
     */
    public ProgressDialog showLoadingDialog(String tag, long autoDismissTime) {
        ProgressDialog progressDialog = (ProgressDialog) getSupportFragmentManager().findFragmentByTag(tag);
        if (progressDialog == null) {
            progressDialog = new ProgressDialog();
            progressDialog.setCancelable(false);
            progressDialog.setAutoDismissDuration(autoDismissTime);
            progressDialog.show(getSupportFragmentManager(), tag);
        }
        return  progressDialog;
    }

    /**
     * Does nothing when no fragment carries this tag.
     */
    public void dismissLoadingDialog(String tag) {
        ProgressDialog progressDialog = (ProgressDialog) getSupportFragmentManager().findFragmentByTag(tag);
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }

    public void hideSoftKeyboard() {
        View view = getCurrentFocus();
        // With nothing focused there is no window token whose keyboard could be hidden.
        if (view == null) return;
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    //开关锁
    public boolean controlLock(int cmd) {
        // cmd is passed unchanged to LockControlCmd as the lock operation value.
        int cmdCode = getCmdCode();
        //秘钥
        String vector = getVector(cmdCode);
        LockControlCmd lockControlCmd = new LockControlCmd(bleBindKey, cmdCode, vector, cmd);
        return sendCmd(lockControlCmd);
    }

    //创建密钥
    public boolean createPwd(PwdCmd.Key key) {
        int cmdCode = getCmdCode();
        //秘钥
        String vector = getVector(cmdCode);
        CreatePwdCmd createPwdCmd = new CreatePwdCmd(key, bleBindKey, vector, cmdCode);
        return sendCmd(createPwdCmd);
    }

    //修改密钥
    public boolean modifyKeyTag(String keyId, String type, String value, String oldTag) {
        int cmdCode = getCmdCode();
        String vector = getVector(cmdCode);
        // The type string is mapped to a key type by PwdCmd.fromKeyStr. The key carries the new
        // value, with the old tag and keyId identifying it.
        PwdCmd.Key key = new PwdCmd.Key(PwdCmd.fromKeyStr(type), value);
        key.tag = oldTag;
        key.keyId = keyId;
        // "02" is the operation code for this tag change, while modifyTimesAndPwd sends "05".
        ModifyKeyCmd modifyKeyCmd = new ModifyKeyCmd(key, "02", bleBindKey, vector, cmdCode);
        return sendCmd(modifyKeyCmd);
    }

    //修改密钥次数
    public boolean modifyTimesAndPwd(String keyId,String value,String pwd,int times) {
        int cmdCode = getCmdCode();
        String vector = getVector(cmdCode);
        // Always a numeric-password key. It carries pwd and a times count in addition to the
        // value.
        PwdCmd.Key key = new PwdCmd.Key(PwdCmd.KeyType.NumPwd, value);
        key.pwd = pwd;
        key.times = times;
        key.keyId = keyId;
        ModifyKeyCmd modifyKeyCmd = new ModifyKeyCmd(key, "05", bleBindKey, vector, cmdCode);
        return sendCmd(modifyKeyCmd);
    }

    //删除密钥
    public boolean deleteKey(String tag, String keyId, String type) {
        int cmdCode = getCmdCode();
        String vector = getVector(cmdCode);
        // Here tag becomes the key's value field, unlike modifyKeyTag, which stores the tag in
        // key.tag.
        PwdCmd.Key key = new PwdCmd.Key(PwdCmd.fromKeyStr(type), tag);
        key.keyId = keyId;
        DeleteKeyCmd deleteKeyCmd = new DeleteKeyCmd(key, bleBindKey, vector, cmdCode);
        return sendCmd(deleteKeyCmd);
    }

    //读取用户信息
    public boolean readUser(int index) {
        int cmdCode = getCmdCode();
        //秘钥
        String vector = getVector(cmdCode);
        ReadUserCmd readUserCmd = new ReadUserCmd(bleBindKey, cmdCode, vector, index);
        return sendCmd(readUserCmd);
    }

    //添加用户信息
    public boolean createUser(UserCmd.User user) {
        int cmdCode = getCmdCode();
        //秘钥
        String vector = getVector(cmdCode);
        AddUserCmd addUserCmd = new AddUserCmd(user, bleBindKey, cmdCode, vector);
        return sendCmd(addUserCmd);
    }

    //修改用户信息
    public boolean modifyUser(UserCmd.User user, String userId) {
        int cmdCode = getCmdCode();
        String vector = getVector(cmdCode);
        ModifyUserCmd modifyUserCmd = new ModifyUserCmd(user, userId, bleBindKey, cmdCode, vector);
        return sendCmd(modifyUserCmd);
    }

    //删除用户信息
    public boolean deleteUser(String userId) {
        int cmdCode = getCmdCode();
        //秘钥
        String vector = getVector(cmdCode);
        DeleteUserCmd deleteUserCmd = new DeleteUserCmd(userId, bleBindKey, cmdCode, vector);
        return sendCmd(deleteUserCmd);
    }

    //温馨提示指令
    public boolean sendSimpleInfo(CmdType cmdType, String paramValue) {
        int cmdCode = getCmdCode();
        //秘钥
        String vector = getVector(cmdCode);
        // cmdType chooses the prompt, and paramValue is passed through unchanged.
        SimpleCmd93 simpleCmd93 = new SimpleCmd93(bleBindKey, cmdCode, vector, cmdType,paramValue);
        return sendCmd(simpleCmd93);
    }

    public boolean updateWifi(String wifiVal) {
        int cmdCode = getCmdCode();
        //秘钥
        String vector = getVector(cmdCode);
        WifiUpdateCmd wifiUpdateCmd = new WifiUpdateCmd(bleBindKey, cmdCode, vector, wifiVal);
        return sendCmd(wifiUpdateCmd);
    }

    //设置参数指令
    public boolean setParam(int paramId, String paramName, int paramValue) {
        int cmdCode = getCmdCode();
        String vector = getVector(cmdCode);
        SetParamCmd setParamCmd = new SetParamCmd(bleBindKey, cmdCode, vector, paramId, paramName, paramValue);
        return sendCmd(setParamCmd);
    }

    //读取参数指令
    public boolean readParam(int paramId) {
        int cmdCode = getCmdCode();
        String vector = getVector(cmdCode);
        // ReadParamCmd takes the vector before cmdCode, unlike most constructors here, so the
        // argument order must follow each command class.
        ReadParamCmd readParamCmd = new ReadParamCmd(bleBindKey, vector, cmdCode, paramId);
        return sendCmd(readParamCmd);
    }

    //读取密钥
    public boolean readPwd(int pwdType, String pwdId) {
        // Logs the requested key type and id before building the command.
        LogUtil.d("pcm", "获取密钥, pid =" + pwdType + ", uid = " + pwdId);
        int cmdCode = getCmdCode();
        //秘钥
        String vector = getVector(cmdCode);
        ReadPwdCmd readPwdCmd = new ReadPwdCmd(bleBindKey, cmdCode, vector, pwdType, pwdId);
        return sendCmd(readPwdCmd);
    }

    public boolean readStatus() {
        int cmdCode = getCmdCode();
        //秘钥
        String vector = getVector(cmdCode);
        ReadStatusCmd readStatusCmd = new ReadStatusCmd(bleBindKey, cmdCode, vector);
        return sendCmd(readStatusCmd);
    }

    public boolean refreshTime() {
        int cmdCode = getCmdCode();
        //秘钥
        String vector = getVector(cmdCode);
        RefreshTimeCmd refreshTimeCmd = new RefreshTimeCmd(bleBindKey, cmdCode, vector);
        return sendCmd(refreshTimeCmd);
    }

    public boolean writeData(int nodeId, String dataKey, String dataValue) {
        int cmdCode = getCmdCode();
        //秘钥
        String vector = getVector(cmdCode);
        // The constructor takes only dataKey. The node and value are attached through setData
        // before sending.
        WriteDataCmd writeDataCmd = new WriteDataCmd(bleBindKey, vector, cmdCode, dataKey);
        writeDataCmd.setData(nodeId, dataValue);
        return sendCmd(writeDataCmd);
    }

    public boolean restartCmd() {
        // Cmd96 is built from the command code and the Restart type alone, without the bind key or
        // a vector.
        return sendCmd(new Cmd96(getCmdCode(), CmdType.Restart));
    }

}
