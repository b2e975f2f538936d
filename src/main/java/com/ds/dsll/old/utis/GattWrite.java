package com.ds.dsll.old.utis;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;

/**
 * Writes a characteristic value for the Bluetooth screens. writeCharacteristic returns false when
 * the write could not be started, for example while the previous one is still pending, so a
 * refused write is retried every 20 ms while the link is up, for at most about one second.
 */
public final class GattWrite {
    /** Whether the screen's link to the device is still up. */
    public interface Link {
        boolean isUp();
    }

    private GattWrite() {
    }

    /** Returns whether the write was accepted. */
    public static boolean write(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, Link link) {
        boolean written = gatt.writeCharacteristic(characteristic);
        for (int retry = 0; !written && link.isUp() && retry < 50; retry++) {
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                break;
            }
            written = gatt.writeCharacteristic(characteristic);
        }
        return written;
    }
}
