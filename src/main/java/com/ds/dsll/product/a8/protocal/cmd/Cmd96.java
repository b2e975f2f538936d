/*
 * Builds the plain 0x96 frame sent on restart. It carries enable value 03 after the byte-swapped
 * command id, with a sum check and an FA prefix.
 */
package com.ds.dsll.product.a8.protocal.cmd;

import com.ds.dsll.module.base.util.LogUtil;
import com.ds.dsll.old.utis.CRC16;
import com.ds.dsll.old.utis.DataConvertUtils;

public class Cmd96 extends Cmd {

    /**
     * 此命令用于主控模块主动给出使能状态，
     *
     * @param cmdCode 命令ID
     * @param cmdType 命令类型
     */
    public Cmd96(int cmdCode, CmdType cmdType) {
        super(cmdCode, cmdType);
    }

    @Override
    public String getCmd() {
        String dataString;
        // Only Restart is handled; any other type returns null.
        if (this.cmdType == CmdType.Restart) {
            // Counts the bytes after the length byte: command byte 1 + command id 2 + data 1 = 4.
            int cmdContentLen = 4;
            String cmdLen = String.format("%02X", cmdContentLen);
            String cmdCode = getLittleCmdCodeStr();
            //重启时发送03的使能
            dataString = cmdLen + "96" + cmdCode + "03";  // /*|LEN|CMD|cmdCode|*/
            int len = dataString.length() / 2;  //需求类容包括长度类容的长度
            String sum_CHeCK = CRC16.SumCheckLRC(DataConvertUtils.hexStringToBytes(dataString), len);
            dataString = "FA" + sum_CHeCK + dataString;
            LogUtil.d("pcm", "send 96cmd:" + dataString + ",cmd_code:" + cmdId);
            return dataString;
        }
        return null;
    }
}
