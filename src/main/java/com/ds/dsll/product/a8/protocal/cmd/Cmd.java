/*
 * Base for every lock command: it holds the command id and type, and subclasses build the outgoing
 * hex frame in getCmd. It also provides hex-to-byte parsing and the byte-swapped command id that
 * subclasses put in their frames.
 */
package com.ds.dsll.product.a8.protocal.cmd;

public abstract class Cmd {
    public int cmdId;
    public CmdType cmdType;

    /**
     * @param cmdCode 当前指令ID
     * @param cmdType 当前指令类型
     */
    public Cmd(int cmdCode, CmdType cmdType) {
        this.cmdId = cmdCode;
        this.cmdType = cmdType;
    }

    public abstract String getCmd();

    /**
     * 16进制字符串转成byte数组
     */
    public static byte[] toBytes(String hexString) {
        // Null or blank input gives an empty array. An odd-length string drops its last character,
        // and a non-hex character throws NumberFormatException.
        if (hexString == null || hexString.trim().equals("")) {
            return new byte[0];
        }

        byte[] bytes = new byte[hexString.length() / 2];
        byte high, low;
        for (int i = 0; i < hexString.length() / 2; i++) {
            high = (byte) Integer.parseInt(hexString.substring(i * 2, i * 2 + 1), 16);
            low = (byte) Integer.parseInt(hexString.substring(i * 2 + 1, i * 2 + 2), 16);
            bytes[i] = (byte) (high << 4 | low);
        }
        return bytes;
    }

    /**
     * 组装小端的表头
     */
    public String getLittleCmdCodeStr() {
        // Swaps the low two bytes of cmdId and drops any higher bits; for example, 0x1234 becomes
        // "3412".
        return String.format("%04X", ((0xff & cmdId) << 8) | ((0xff00 & cmdId) >> 8));
    }

}
