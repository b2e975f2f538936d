/*
 * Builds the lock-control request (open, hold open, cancel hold open) as one action byte after
 * command byte 2B, framed and encrypted by Cmd93.
 */
package com.ds.dsll.product.a8.protocal.cmd;

public class LockControlCmd extends Cmd93 {
    public static final int OPEN = 0x01;
    public static final int COMMON_OPEN = 0x02;
    public static final int CANCEL_COMMON_OPEN = 0x03;
    /**
     * Holds one of the constants above and is written as a single byte.
     */
    public int type;

    /**
     * 锁控制（开锁，常开，取消常开）
     *
     * @param bindKey    绑定密钥
     * @param cmdCode    命令ID
     * @param vectorCode 向量
     * @param type       开锁类型
     */
    public LockControlCmd(String bindKey, int cmdCode, String vectorCode, int type) {
        super(bindKey, cmdCode, vectorCode, CmdType.LockControl);
        this.type = type;
    }

    @Override
    public String getDataString() {
        // For example, COMMON_OPEN gives "022B02".
        return String.format("%02X", 0x02) + "2B"
                + String.format("%02X", type);
    }

}
