/*
 * Keeps one process-wide BleClient and adds a session handshake and reply routing on top of it.
 * createClient builds the client and listens for the adapter turning off. Once the client reports
 * Connected, syncRandom sends a freshly generated code, and the device's reply stores
 * deviceRandomCode; only then does isBleConnected let sendMsg through. Each reply is matched to
 * currentSendCmd by command code and passed on the main thread, either as a Connected event to
 * IDsEvent listeners or as a response to IDsBleManagerCb listeners. Any disconnect or adapter-off
 * report tears the client down, so connecting again needs createClient first.
 */
package com.ds.dsll.product.a8.ble;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.text.TextUtils;

import com.ds.dsll.module.base.util.LogUtil;
import com.ds.dsll.old.utis.Utils;
import com.ds.dsll.product.a8.protocal.cmd.Cmd;
import com.ds.dsll.product.a8.protocal.cmd.Cmd91;
import com.ds.dsll.product.a8.protocal.cmd.CmdType;

import java.util.ArrayList;
import java.util.List;

public class DsBleManager implements BleClient.IBleClientCb {
    public static final String TAG = "DsBleManager";
    public static DsBleManager dsBleManager;
    public String mainRandomCode;
    public String deviceRandomCode;
    public BleClient mClient;
    public Context mContext;
    public String bleMac;
    /**
     * Shared command counter; nextCmdCode and syncRandom both raise it, and destroyClient sets it
     * back to 0.
     */
    public int cmd_code = 0;
    public List<IDsBleManagerCb> dsBleManagerCb = new ArrayList<>();
    public List<IDsEvent> dsEvents = new ArrayList<>();
    public Handler handler;
    /**
     * The last command sent; replies whose code differs from its cmdId are dropped, so only the
     * most recent command can receive its answer.
     */
    public Cmd currentSendCmd;

    public static DsBleManager getInstance() {
        if (dsBleManager == null) {
            synchronized (DsBleManager.class) {
                if (dsBleManager == null) {
                    dsBleManager = new DsBleManager();
                }
            }
        }
        return dsBleManager;
    }

    public void createClient(Context context, String mac) {
        // A second call while a client exists is ignored, even with a different mac; destroyClient
        // must run first.
        if (mClient == null) {
            bleMac = mac;
            mContext = context;
            mClient = new BleClient(bleMac, context, this);
            handler = new Handler(mContext.getMainLooper());

            // Registered here and unregistered in destroyClient, so each create and destroy pair
            // keeps the receiver registered once.
            mContext.registerReceiver(receiver, new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED));
        }
    }


    /**
     * Synchronized, so concurrent callers each get a distinct code; after a reset, the first code
     * handed out is 1.
     */
    public synchronized int nextCmdCode() {
        cmd_code++;
        return cmd_code;
    }


    public void destroyClient() {
        if (mClient != null) {
            LogUtil.d(TAG, "destroyClient");
            mClient.close();
            bleMac = "";
            mClient = null;
            mainRandomCode = "";
            deviceRandomCode = "";
            cmd_code = 0;

            mContext.unregisterReceiver(receiver);
        }
    }

    public boolean hasDestroyed() {
        return mClient == null;
    }

    public BluetoothAdapter getAdapter() {
        // Relies on mContext, which only createClient sets.
        BluetoothManager bluetoothManager = (BluetoothManager) mContext.getSystemService(Context.BLUETOOTH_SERVICE);
        return bluetoothManager.getAdapter();
    }

    public BleClient.State getBleState() {
        if (mClient == null) {
            return BleClient.State.Disconnected;
        } else {
            return mClient.getBleState();
        }
    }


    public void connectClient() {
        if (mClient != null) {
            mClient.connect();
        }
    }

    public void addManagerCb(IDsBleManagerCb callback) {
        if (!dsBleManagerCb.contains(callback)) {
            dsBleManagerCb.add(callback);
        }
    }

    public void removeManagerCb(IDsBleManagerCb callback) {
        if (dsBleManagerCb.contains(callback)) {
            dsBleManagerCb.remove(callback);
        }
    }

    public void addEvent(IDsEvent event) {
        if (!dsEvents.contains(event)) {
            dsEvents.add(event);
        }
    }

    public void removeEvent(IDsEvent event) {
        if (dsEvents.contains(event)) {
            dsEvents.remove(event);
        }
    }

    public String getDeviceRandomCode() {
        return deviceRandomCode;
    }

    public String getMainRandomCode() {
        return mainRandomCode;
    }

    public boolean isBleConnected() {
        // Needs both a Connected link and a finished handshake, which means a non-empty
        // deviceRandomCode.
        return mClient != null && (mClient.getBleState() == BleClient.State.Connected && !TextUtils.isEmpty(deviceRandomCode));
    }

    public void sendMsg(Cmd cmd) {
        if (!isBleConnected()) {
            return;
        }
        // Recorded before the write so that receivedData can match the reply.
        currentSendCmd = cmd;
        mClient.sendMsg(cmd.getCmd());
    }

    /**
     * 同步随机码
     */
    private void syncRandom() {
        LogUtil.d("pcm", "syncRandom");
        mainRandomCode = Utils.genRandomNum();
        // Raises the counter directly rather than through nextCmdCode, and records the command so
        // its reply is matched to it.
        cmd_code++;
        Cmd91 cmd91 = new Cmd91(cmd_code, CmdType.SyncRandomCode, mainRandomCode);
        currentSendCmd = cmd91;
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (mClient != null) {
                    // Sent through mClient directly, since sendMsg refuses while deviceRandomCode
                    // is still empty; the one-second delay runs on the main looper.
                    mClient.sendMsg(cmd91.getCmd());
                }
            }
        }, 1000);


    }

    @Override
    public void stateChanged(BleClient.State state) {
        LogUtil.d(TAG, "stateChanged:" + state);

        if (state == BleClient.State.Connected) {
            // The handshake runs only when no device code is stored yet.
            if (TextUtils.isEmpty(deviceRandomCode)) {
                syncRandom();
            }
        } else {
            // Any other state ends the session, so isBleConnected turns false at once.
            deviceRandomCode = "";

            Event event = Event.NIL;
            if (state == BleClient.State.Disconnected) {
                event = Event.Disconnected;
                // After this teardown, the next connection needs createClient again, and the
                // adapter receiver is unregistered.
                destroyClient();
            } else if (state == BleClient.State.NotOpen) {
                event = Event.BleNotOpen;
                destroyClient();

            } else if (state == BleClient.State.Connecting) {
                event = Event.Connecting;
            } else if (state == BleClient.State.Failed) {
                event = Event.ConnectFailed;
            }

            // Init maps to NIL, so nothing is posted for it.
            if (event != Event.NIL) {
                Event finalEvent = event;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (dsEvents.size() > 0) {
                            for (IDsEvent dsEvent : dsEvents) {
                                dsEvent.handleEvent(finalEvent, null);
                            }
                        }
                    }
                });
            }


        }
    }

    @Override
    public void receivedData(int cmd_code, String data) {
        // A reply counts only if its code equals the cmdId of the last command sent.
        if (cmd_code != currentSendCmd.cmdId) {
            LogUtil.d("pcm", "send data's cmd_code = " + this.cmd_code + ",but receive data’s cmd_code = " + cmd_code);
            return;
        }

        if (currentSendCmd.cmdType == CmdType.SyncRandomCode) {
            // 22 hex characters is the shortest accepted reply: 14 for the header plus 8 for the
            // device code.
            if (data == null || data.length() < 22) {
                LogUtil.d("pcm", "receive data too short: " + data);
                return;
            }
            // For a 22-character reply, the payload is 8 characters, all of which become
            // deviceRandomCode, and state is empty.
            String payload = data.substring(14);
            String state = payload.substring(8);
            deviceRandomCode = payload.substring(0, 8);
            LogUtil.d("pcm", "deviceRandomCode:" + deviceRandomCode + ", state:" + state);

            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (dsEvents.size() > 0) {
                        for (IDsEvent dsEvent : dsEvents) {
                            dsEvent.handleEvent(Event.Connected, state);
                        }
                    }
                }
            });

        } else {

            // Captured before posting, so the listeners get the command this reply belongs to even
            // if another is sent first.
            final Cmd repliedCmd = currentSendCmd;
            handler.post(new Runnable() {

                @Override
                public void run() {
                    if (dsBleManagerCb.size() > 0) {
                        for (IDsBleManagerCb cb : dsBleManagerCb) {
                            cb.handleResponse(repliedCmd, data);
                        }
                    }
                }
            });

        }
    }

    /**
     * Unlike stateChanged, this calls the listeners at once on the calling thread instead of
     * posting them.
     */
    public void restartLock() {
        destroyClient();
        if (dsEvents.size() > 0) {
            for (IDsEvent dsEvent : dsEvents) {
                dsEvent.handleEvent(Event.RestartLock, null);
            }
        }
    }

    /**
     * Goes through BleClient.setBleState, so a repeated state is ignored and a new one comes back
     * through stateChanged.
     */
    public void setBleErrorState(BleClient.State state) {
        if (mClient != null) {
            mClient.setBleState(state);
        }
    }

    public interface IDsBleManagerCb {
        void handleResponse(Cmd cmd, String data);
    }

    public interface IDsEvent {
        void handleEvent(Event event, String data);
    }

    public enum Event {
        NIL,
        Connected,
        Disconnected,
        BleNotOpen,
        Connecting,
        RestartLock,

        BleON,

        ConnectFailed,
    }


    public BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            LogUtil.d(TAG, "bluetooth BroadcastReceiver, action:" + action);

            if (action != null) {
                if (action.equals(BluetoothAdapter.ACTION_STATE_CHANGED)) {
                    // Only STATE_OFF is acted on; it becomes NotOpen and, through stateChanged,
                    // destroys the client and unregisters this receiver.
                    int blueState = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, 0);
                    LogUtil.d(TAG, "blueState:" + blueState);
                    if (blueState == BluetoothAdapter.STATE_OFF) {  //蓝牙关闭OFF
                        LogUtil.d("pcm", "BroadcastReceiver:not open");
                        setBleErrorState(BleClient.State.NotOpen);
                    }
                }
            }
        }
    };


}
