/*
 * Builds the Wi-Fi settings payload: length byte, code 10, sub type 0C, switch and connect flags,
 * then a 32-byte SSID field and a 64-byte password field in hex.
 */
package com.ds.dsll.product.a8.protocal.cmd;

public class SetWifiCmd extends Cmd93 {
    public String ssid = "0000000000000000000000000000000000000000000000000000000000000000";
    public String pwd = "00000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000";
    public String switchFlag = "00";
    public String connectFlag = "00";

    public void setFlag(String switchFlag, String connectFlag){
        this.switchFlag = switchFlag;
        this.connectFlag = connectFlag;
    }

    public void setPwd(String pwd) {
        this.pwd = pwd;
    }

    public void setSsid(String ssid) {
        this.ssid = ssid;
    }

    public SetWifiCmd(String p2pId, int cmdId, String bleBindKey, CmdType cmdType) {
        super(p2pId, cmdId, bleBindKey, cmdType);
    }

    @Override
    public String getDataString() {
        // Decimal 100 formats as 64: four bytes of codes and flags plus 32 and 64 bytes of fields.
        // The setters must keep the hex widths at 64 and 128 characters, or the length byte stops
        // matching.
        String len = "100";
        return String.format("%02X", Integer.parseInt(len))+"100C" + switchFlag + connectFlag + ssid + pwd;
    }
}
