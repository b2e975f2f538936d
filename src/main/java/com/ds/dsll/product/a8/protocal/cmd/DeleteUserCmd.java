/*
 * Builds the delete-user request: a leading byte, command byte 22 and the lock user id as given.
 * Framing and encryption come from Cmd93.
 */
package com.ds.dsll.product.a8.protocal.cmd;

public class DeleteUserCmd extends Cmd93 {

    public String lockUserId;

    /**
     * 删除用户
     *
     * @param bindKey    绑定密钥
     * @param lockUserId 锁用户ID
     */
    public DeleteUserCmd(String lockUserId, String bindKey, int cmdCode, String vectorCode) {
        super(bindKey, cmdCode, vectorCode, CmdType.DeleteUser);
        this.lockUserId = lockUserId;
    }

    @Override
    public String getDataString() {
        return String.format("%02X", 0x03) + "22" + lockUserId;
    }

}
