/*
 * Builds the delete-key request: a leading byte, command byte 23, then the user id, the
 * toKeyTypeStr code and the key id.
 */
package com.ds.dsll.product.a8.protocal.cmd;

/**
 * 删除钥匙
 */
public class DeleteKeyCmd extends PwdCmd {

    public DeleteKeyCmd(Key key, String bindKey, String vectorCode, int cmdCode) {
        super(key, CmdType.DeletePwd, bindKey, vectorCode, cmdCode);
    }

    @Override
    public String getDataString() {
        return String.format("%02X", 0x06) + "23"
                + pwdKey.lockUserId + toKeyTypeStr() + pwdKey.keyId;
    }


}
