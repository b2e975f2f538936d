/*
 * Base for the encrypted commands: subclasses supply only the plain hex body. getCmd adds the sum
 * check and FA prefix, then passes the frame, bind key, vector and command id to DataUtils for the
 * final message. getResponse reverses that step on a reply, so the key and vector must match the
 * ones used when sending.
 */
package com.ds.dsll.product.a8.protocal.cmd;

import android.text.TextUtils;

import com.ds.dsll.old.utis.CRC16;
import com.ds.dsll.old.utis.DataConvertUtils;
import com.ds.dsll.old.utis.DataUtils;
import com.ds.dsll.old.utis.Utils;

public abstract class Cmd93 extends Cmd {
    public static final String DEFAULT_VECTOR = "000102030405060708090a0b0c0d0e0f";

    /**
     * Hex string, converted to bytes with Utils.StringToByte both when sending and when reading a
     * reply.
     */
    public String bleBindKey;
    public String vector = DEFAULT_VECTOR;

    /**
     * 此命令接口为蓝牙发送数据前使用密钥和向量加密
     *
     * @param bleBindKey 蓝牙绑定密钥
     * @param cmdCode    命令ID
     * @param cmdType    命令类型
     * @param vector     向量,为空的选用默认
     */
    public Cmd93(String bleBindKey, int cmdCode, String vector, CmdType cmdType) {
        super(cmdCode, cmdType);
        this.bleBindKey = bleBindKey;
        if (!TextUtils.isEmpty(vector)) {
            this.vector = vector;
        }
    }

    public abstract String getDataString();

    @Override
    public String getCmd() {
        // The sum check covers only the body. An empty body from a subclass's unmatched case still
        // yields a frame made of FA and a check.
        String body = getDataString();//命令内容
        int len = body.length() / 2;   //需求类容包括长度类容的长度
        String sum_CHeCK = CRC16.SumCheckLRC(DataConvertUtils.hexStringToBytes(body), len);
        String frame = "FA" + sum_CHeCK + body;
        return DataUtils.getData_A8_X93(Utils.StringToByte(bleBindKey), vector, cmdId, frame);//命令组装加密后的报文
    }

    public String getResponse(String hex) {
        // Keeps bytes from offset 7 up to offset 4 + L, where L is the byte at hex chars 6-7; for
        // example, L = 0x0A gives substring(14, 28). A reply shorter than that throws
        // StringIndexOutOfBoundsException.
        String hexDataStr = hex.substring(14, (4 + Integer.parseInt(hex.substring(6, 8), 16)) * 2);
        byte[] data_lp = Utils.StringToByte(bleBindKey);
        return DataUtils.getData_X9_From(data_lp, hexDataStr, vector);
    }

    /**
     * Result holder that subclasses fill in their parseResponse.
     */
    public static class Response {
        public int code;
        public String msg;
    }
}
