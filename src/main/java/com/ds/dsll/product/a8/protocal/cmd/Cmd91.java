/*
 * Builds the unencrypted 0x91 frame that sends the main controller's random code. The frame holds
 * a length byte, the command byte, the byte-swapped command id and the code, with a sum check and
 * an FA prefix in front.
 */
package com.ds.dsll.product.a8.protocal.cmd;

import com.ds.dsll.old.utis.CRC16;
import com.ds.dsll.old.utis.DataConvertUtils;
import com.ds.dsll.old.utis.LogUtil;

public class Cmd91 extends Cmd {
    public String mainRandomCode;

    /**
     * 此命令用于主控模块和控制板模块间建立识别关系
     *
     * @param cmdCode         命令id
     * @param cmdType         命令type
     * @param mainRandomCode  数据：主控随机码
     */
    public Cmd91(int cmdCode, CmdType cmdType, String mainRandomCode) {
        super(cmdCode, cmdType);
        this.mainRandomCode = mainRandomCode;
    }

    @Override
    public String getCmd() {
        String dataString;
        // Only SyncRandomCode produces a frame; any other type returns null, so callers must check
        // the result.
        if (this.cmdType == CmdType.SyncRandomCode) {
            String cmdLen = String.format("%02X", 0x07);
            String cmdCode = getLittleCmdCodeStr();
            dataString = cmdLen + "91" + cmdCode + this.mainRandomCode;
            int len = dataString.length() / 2;  //需求类容包括长度类容的长度
            String sum_CHeCK = CRC16.SumCheckLRC(DataConvertUtils.hexStringToBytes(dataString), len);
            // The check is computed over the body before FA and the check are put in front, so
            // neither of them is covered by it.
            dataString = "FA" + sum_CHeCK + dataString;
            LogUtil.d("send 91cmd:" + dataString + ",cmd_code:" + cmdId);
            return dataString;
        }
        return null;
    }
}
