/*
 * Receives BluetoothGatt events for a BLE link, but no handler here acts on them. The connection,
 * characteristic read, write and change, and service discovery overrides only pass their arguments
 * to the BluetoothGattCallback defaults, and the two descriptor overrides have empty bodies. Any
 * real handling of an event must come from a subclass that overrides the matching method.
 */
package com.ds.dsll.product.a8.ble;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;

/**
 * 参 考 类 对 象：BluetoothGattCallback
 */
public class DsBleGattCallBack extends BluetoothGattCallback {


    public static final String TAG = "pcm";

    //连接状态改变
    @Override
    public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
        super.onConnectionStateChange(gatt, status, newState);
    }

    //读取特征
    @Override
    public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
        super.onCharacteristicRead(gatt, characteristic, status);
    }

    //写特征
    @Override
    public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
        super.onCharacteristicWrite(gatt, characteristic, status);
    }

    //服务发现
    @Override
    public void onServicesDiscovered(final BluetoothGatt gatt, final int status) {
        // The parameters are declared final, yet the method only forwards them, and the discovered
        // services are not inspected here.
        super.onServicesDiscovered(gatt, status);

    }

    //有特征更改
    @Override
    public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
        super.onCharacteristicChanged(gatt, characteristic);
    }

    //描述读取
    @Override
    public void onDescriptorRead(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {

    }

    //描述写入
    @Override
    public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {

    }
}
