/*
 * Holds a device MAC address together with a connect flag that is read and set through a getter
 * and setter.
 */
package com.ds.dsll.product.a8.ble;

public class BleArgs {

    public BleArgs(String mac) {
        this.mac = mac;

    }


    public String mac;

    public boolean connectTag;

    public boolean getConnectTag() {
        return connectTag;
    }

    public void setConnectTag(boolean connectTag) {
        this.connectTag = connectTag;
    }
}
