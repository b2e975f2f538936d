/*
 * Builds the time-sync payload: the fixed prefix 0716 followed by six bytes read from the current
 * time string.
 */
package com.ds.dsll.product.a8.protocal.cmd;

import com.ds.dsll.old.utis.DataConvertUtils;
import com.ds.dsll.old.utis.MyDate;

public class RefreshTimeCmd extends Cmd93 {
    public RefreshTimeCmd(String p2pId, int id, String bleBindKey) {
        super(p2pId, id, bleBindKey, CmdType.RefreshTime);
    }

    @Override
    public String getDataString() {
        String time = MyDate.getCurrentTime();
        byte[] timeBytes = new byte[6];

        // Skips the first two characters and turns each following pair of decimal digits into one
        // byte, so the string needs at least 14 characters or substring throws; digits 24 become
        // byte 0x18. The 07 in the prefix is the byte count after it: code 16 plus these six
        // bytes.
        timeBytes[0] = (byte) Integer.valueOf(time.substring(2, 4)).intValue();
        timeBytes[1] = (byte) Integer.valueOf(time.substring(4, 6)).intValue();
        timeBytes[2] = (byte) Integer.valueOf(time.substring(6, 8)).intValue();
        timeBytes[3] = (byte) Integer.valueOf(time.substring(8, 10)).intValue();
        timeBytes[4] = (byte) Integer.valueOf(time.substring(10, 12)).intValue();
        timeBytes[5] = (byte) Integer.valueOf(time.substring(12, 14)).intValue();
        return "0716" + DataConvertUtils.bytesToHexString(timeBytes);
    }
}
