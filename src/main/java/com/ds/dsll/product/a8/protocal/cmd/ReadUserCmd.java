/*
 * Builds the read-user payload: length byte 03, code 24, then the uid in two bytes with the low
 * byte first, so uid 0x0102 becomes 0201.
 */
package com.ds.dsll.product.a8.protocal.cmd;

public class ReadUserCmd extends Cmd93{
    public int uid;

    public ReadUserCmd(String p2pid, int id, String bleBindKey, int uid) {
        super(p2pid, id, bleBindKey, CmdType.ReadUser);
        this.uid = uid;
    }

    @Override
    public String getDataString() {
        String len = "03";
        String uidStr = String.format("%04X", (0x00ff & uid) << 8 | (0xff00 & uid ) >> 8);
        return String.format("%02X", Integer.parseInt(len))+"24"+uidStr;
    }
}
