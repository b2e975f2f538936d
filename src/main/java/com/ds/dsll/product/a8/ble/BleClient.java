/*
 * Drives one GATT connection to the device at a fixed MAC and turns platform callbacks into a
 * small State machine plus framed data for an IBleClientCb. connect opens the link. A second after
 * the platform reports it connected, service discovery runs, and only finding the write or read
 * characteristic moves the state to Connected; finding the read one also switches its
 * notifications on. Outgoing hex strings go through sendMsg to the write characteristic, while
 * notification chunks gather in receiveFrameCache until a whole frame is in, which is then handed
 * up with its command code.
 */
package com.ds.dsll.product.a8.ble;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.os.Handler;

import com.ds.dsll.module.base.util.LogUtil;
import com.ds.dsll.old.utis.DataConvertUtils;

import java.util.UUID;

public class BleClient {

    public static final String TAG = "DsBleManager";
    public final String bleMac;
    public final BluetoothAdapter bluetoothAdapter;
    public BluetoothGatt bluetoothGatt;
    public final Context context;
    public IBleClientCb callback;
    /**
     * sendMsg checks this before any write; close sets it back to Init directly, so that reset
     * never reaches the callback.
     */
    public State bleState = State.Init;
    public Handler handler;
    /**
     * Set once discovery finds a usable characteristic. A STATE_DISCONNECTED report becomes a
     * state change only while this is true, and it is cleared right after, so one drop is reported
     * once.
     */
    public boolean isGotoServiceDiscovered = false;
    /**
     * Byte count of the frame being gathered, with two hex characters counting as one byte; zero
     * means no frame is in progress, which is what makes the next chunk need the FA start.
     */
    public int receiveDataLen = 0;
    public StringBuilder receiveFrameCache = new StringBuilder();


    public BleClient(String bleMac, Context context, IBleClientCb callback) {
        this.bleMac = bleMac;
        this.context = context;
        BluetoothManager bluetoothManager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
        this.bluetoothAdapter = bluetoothManager.getAdapter();
        this.callback = callback;
        // Tasks posted here run on the main thread, not on the thread that delivers GATT
        // callbacks.
        this.handler = new Handler(context.getMainLooper());
    }

    public void close() {
        if (bluetoothGatt != null) {
            //主动断开
            bluetoothGatt.disconnect();
            // The field is nulled so that sendMsg and the delayed reconnect task treat the client
            // as gone.
            bluetoothGatt.close();
            bluetoothGatt = null;
            bleState = State.Init;
        }
    }

    public void connect() {
        if (bluetoothAdapter.isEnabled()) {
            LogUtil.d(TAG, "connect to:" + bleMac);
            // The MAC is upper-cased because getRemoteDevice accepts only upper-case hex
            // addresses.
            BluetoothDevice device = bluetoothAdapter.getRemoteDevice(bleMac.toUpperCase());
            bluetoothGatt = device.connectGatt(context, false, bluetoothGattCallback);
            bluetoothGatt.connect();
        }
    }

    public State getBleState() {
        return bleState;
    }

    public BluetoothAdapter getBluetoothAdapter() {
        return bluetoothAdapter;
    }




    @SuppressLint("MissingPermission")
    public void sendMsg(String str) {
        if (bluetoothGatt != null && bleState == State.Connected) {
            try {
                // Each write first pauses 40 ms on the calling thread, which spaces back-to-back
                // writes apart.
                Thread.sleep(40);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            BluetoothGattService service = bluetoothGatt.getService(UUID_WRITE_SERVICE);
            if (service == null) {
                LogUtil.d(TAG, "BluetoothGattService is null");
                return;
            }
            BluetoothGattCharacteristic characteristic = service.getCharacteristic(UUID_CHAR_WRITE);

            boolean enableNotification = bluetoothGatt.setCharacteristicNotification(characteristic, true);
            // The hex string is turned into bytes and written as is; no framing is added here, so
            // any framing must already be in str.
            boolean setValue = characteristic.setValue(DataConvertUtils.hexStringToBytes(str));
            bluetoothGatt.writeCharacteristic(characteristic);

            LogUtil.d(TAG, "sendData 发送数据成功" + str);
        } else {
            LogUtil.d(TAG, "bluetoothGatt为空或者蓝牙为未连接的状态");
        }

    }

    public void setBleState(State bleState) {
        LogUtil.d(TAG, "setBleState, current state" + this.bleState + ",new State:" + bleState);
        // Repeats are dropped, so Connected, which both branches of onServicesDiscovered may set,
        // reaches stateChanged only once.
        if (this.bleState == bleState) {
            return;
        }
        this.bleState = bleState;


        if (callback != null) {
            callback.stateChanged(bleState);
        }
    }

    public final BluetoothGattCallback bluetoothGattCallback = new BleGattCallBack() {
        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            super.onConnectionStateChange(gatt, status, newState);
            LogUtil.d(TAG, "onConnectionStateChange:" + newState + ",status: " + status);
            // A live link is not yet Connected; the state moves only once discovery finds a
            // characteristic.
            if (BluetoothProfile.STATE_CONNECTED == newState) {
                // 连接成功
                LogUtil.d(TAG, "onConnectionStateChange 连接成功");

                // 延迟 1s 再发现服务
                handler.postDelayed(new Runnable() {
                    @SuppressLint("MissingPermission")
                    @Override
                    public void run() {
                        boolean started = gatt.discoverServices();
                        LogUtil.d(TAG, "gatt.discoverServices():" + started);
                    }
                }, 1000);

            } else if (BluetoothProfile.STATE_CONNECTING == newState) {
                LogUtil.d(TAG, "onConnectionStateChange 连接中......");
                setBleState(State.Connecting);
            } else if (BluetoothProfile.STATE_DISCONNECTING == newState) {
                LogUtil.d(TAG, "onConnectionStateChange 连接断开中......");
            } else if (BluetoothProfile.STATE_DISCONNECTED == newState) {
                // A drop is reported only after a successful discovery, so a failed first connect
                // stays silent here; when it is reported, an adapter that is off maps to NotOpen
                // and anything else to Disconnected.
                if (isGotoServiceDiscovered) {
                    if (!bluetoothAdapter.isEnabled()) {
                        LogUtil.d("pcm", "onConnectionStateChange: not open");
                        setBleState(State.NotOpen);
                    } else {
                        setBleState(State.Disconnected);
                    }
                    isGotoServiceDiscovered = false;
                }
            }
        }


        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            super.onServicesDiscovered(gatt, status);
            BluetoothGattService writeService = bluetoothGatt.getService(UUID_WRITE_SERVICE);
            BluetoothGattService readService = bluetoothGatt.getService(UUID_READ_SERVICE);
            if (writeService != null) {
                // 获取写入数据的特征值
                BluetoothGattCharacteristic characteristicWrite = writeService.getCharacteristic(UUID_CHAR_WRITE);
                if (characteristicWrite != null) {
                    LogUtil.d(TAG, ">>>已找到写入数据的特征值, 发现特征值成功");
                    isGotoServiceDiscovered = true;
                    if (bleState != State.Connected) {
                        setBleState(State.Connected);
                    }
                }
            }


            if (readService != null) {
                // 获取读取数据的特征值
                BluetoothGattCharacteristic characteristicRead = readService.getCharacteristic(UUID_CHAR_READ);
                if (characteristicRead != null) {
                    LogUtil.d(TAG, ">>>已找到读取数据的特征值!发现特征值成功");
                    isGotoServiceDiscovered = true;
                    if (bleState != State.Connected) {
                        setBleState(State.Connected);
                    }
                    byte[] values = characteristicRead.getValue();
                    // Notifications are switched on locally and on the device by writing
                    // ENABLE_NOTIFICATION_VALUE to the standard 0x2902 client configuration
                    // descriptor, after which chunks arrive in onCharacteristicChanged.
                    boolean enableNotification = gatt.setCharacteristicNotification(characteristicRead, true);
                    // 给特征值设置通知的开启标识
                    final UUID uuid_CNFIG = UUID_CNFIG;
                    // 获取此特征值的描述、设置是否开启其特征值的通知
                    BluetoothGattDescriptor descriptor = characteristicRead.getDescriptor(uuid_CNFIG);

                    descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
                    boolean wasWriteSuccess = gatt.writeDescriptor(descriptor);
                } else {
                    LogUtil.d(TAG, ">>>该UUID" + "无读取数据的特征值!");
                }
            }

            // If neither characteristic turned up, the link is dropped and reopened on the same
            // GATT object a second later, which leads back through onConnectionStateChange and a
            // fresh discovery.
            if(!isGotoServiceDiscovered){
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        LogUtil.d(TAG, "未发现服务，重新连接一次");
                        if(bluetoothGatt!=null){
                            LogUtil.d(TAG, "bluetoothGatt != null, disconnect");
                            bluetoothGatt.disconnect();
                            isGotoServiceDiscovered = false;
                            bluetoothGatt.connect();

                        }

                    }
                },1000);
            }

        }


        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
            super.onCharacteristicChanged(gatt, characteristic);


            final String hexStr = DataConvertUtils.bytesToHexString(characteristic.getValue());
            LogUtil.d(TAG, "onCharacteristicChanged:" + hexStr);
            //如果收到的数据并不完整，那么需要继续读取直到完整了之后再解析。
            if (receiveDataLen == 0 && !hexStr.startsWith("FA")) {
                LogUtil.d(TAG, "receive error data, receiveDataLen = " + receiveDataLen);
                return;
            }

            receiveDataLen += hexStr.length() / 2;
            receiveFrameCache.append(hexStr);

            // 数据不完整，读取下一段数据
            if (receiveDataLen < 7) {
                LogUtil.d(TAG, "数据长度不够，需要继续数据读取完整之后再解析。");
                return;
            }

            // 从缓存中获取数据
            int len = 0;
            int cmd_code = 0;
            // If the cache does not start with FA, len and cmd_code stay 0, so the frame goes up
            // with code 0 as soon as seven bytes are in.
            if (hexStr.startsWith("FA") || receiveFrameCache.substring(0, 2).equals("FA")) {
                byte[] data = DataConvertUtils.hexStringToBytes(receiveFrameCache.toString());
                // Byte 3 is the length field, and the frame is whole once len + 4 bytes are in;
                // for example, 0x05 here needs 9 bytes.
                len = 0xFF & data[3];

                int codeLow = 0xFF & data[5];
                int codeHigh = 0xFF & data[6];
                // The code is little-endian: 0x01 at byte 5 and 0x02 at byte 6 give 0x0201, which
                // is 513.
                cmd_code = codeHigh << 8 | codeLow;
            }

            // 数据完整，提交给上层处理
            if (receiveDataLen >= len + 4) {
                callback.receivedData(cmd_code, receiveFrameCache.toString());
                receiveDataLen = 0;
                receiveFrameCache.delete(0, receiveFrameCache.length());
            }
        }

    };


    /**
     * These are 16-bit identifiers in the Bluetooth base UUID form; sendMsg uses the write pair,
     * and onServicesDiscovered uses the read pair and the configuration descriptor.
     */
    public static final UUID UUID_WRITE_SERVICE = UUID.fromString("0000FFE5-0000-1000-8000-00805F9B34FB");
    public static final UUID UUID_CHAR_WRITE = UUID.fromString("0000FFE9-0000-1000-8000-00805F9B34FB");
    public static final UUID UUID_READ_SERVICE = UUID.fromString("0000FFE0-0000-1000-8000-00805F9B34FB");
    public static final UUID UUID_CHAR_READ = UUID.fromString("0000FFE4-0000-1000-8000-00805F9B34FB");
    public static final UUID UUID_CNFIG = UUID.fromString("00002902-0000-1000-8000-00805F9B34FB");

    public interface IBleClientCb {
        void stateChanged(State state);

        /**
         * cmd_code is the little-endian code from bytes 5 and 6, and data is the whole frame as
         * hex.
         */
        void receivedData(int cmd_code, String data);
    }

    /**
     * Failed is never set inside this class; it only arrives through setBleState from outside.
     */
    public enum State {
        Init,
        Connecting,
        Connected,
        Disconnected,
        NotOpen,
        Failed
    }

}
