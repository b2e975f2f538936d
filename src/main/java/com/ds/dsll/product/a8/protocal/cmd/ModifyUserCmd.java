/*
 * Builds the modify-user request: the lock user id, the inherited name, then a type-specific
 * block. Type 3 adds the time window, and types 1 and 2 send zeros. Framing and encryption come
 * from Cmd93.
 */
package com.ds.dsll.product.a8.protocal.cmd;

public class ModifyUserCmd extends UserCmd {

    public String lockUserId;

    /**
     * 更新用户信息
     *
     * @param user       用户信息
     * @param lockUserId 锁用户id
     * @param bindKey    绑定密钥
     * @param cmdCode    命令id
     * @param vectorCode 加密向量
     */
    public ModifyUserCmd(User user, String lockUserId, String bindKey, int cmdCode, String vectorCode) {
        super(user, bindKey, cmdCode, vectorCode, CmdType.ModifyUser);
        this.lockUserId = lockUserId;
    }

    @Override
    public String getDataString() {

        // The branches mirror AddUserCmd, except that the command byte is 26 and the lock user id
        // comes before the name.
        if (user.userType == 1) {
            return String.format("%02X", 0x24) + "26"
                    + lockUserId + userNameGbk + "010000000000000000000000000000000000000000000000";

        } else if (user.userType == 3) {
            return String.format("%02X", 0x24) + "26"
                    + lockUserId + userNameGbk + "030000" + zq + endTimeStr + startTimeStr + startMinute + startHour + endMinute + endHour + "0000000000000000";
        } else if (user.userType == 2) {
            return String.format("%02X", 0x24) + "26"
                    + lockUserId + userNameGbk + "020000000000000000000000000000000000000000000000";
        }

        // Unknown user types give an empty body.
        return "";
    }

}
