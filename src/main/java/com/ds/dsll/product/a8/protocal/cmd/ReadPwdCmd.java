package com.ds.dsll.product.a8.protocal.cmd;

public class ReadPwdCmd extends Cmd93 {

    public int pwdId;
    public String userId;

    /**
     * 查询密码信息
     *
     * @param bindKey    绑定密钥
     * @param cmdCode    命令ID
     * @param vectorCode 加密向量
     * @param pwdId      密码ID
     * @param lockUserId 密钥用户id
     */
    public ReadPwdCmd(String bindKey, int cmdCode, String vectorCode, int pwdId, String lockUserId) {
        super(bindKey, cmdCode, vectorCode, CmdType.ReadPwd);
        this.pwdId = pwdId;
        this.userId = lockUserId;
    }

    @Override
    public String getDataString() {
        String idStr = String.format("%04X", (0xff & pwdId) << (8) | ((0xff00 & pwdId) >> 8));
        return String.format("%02X", 0x05) + "25" + idStr + userId;
    }

}
