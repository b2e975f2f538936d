/*
 * Builds the modify-key request for an existing key id, and reads the lock's reply into a
 * ModifyLockKey. The mask decides whether only the tag changes or the use count and password
 * change too. The field hex comes from PwdCmd, and on success a numeric password is encrypted the
 * same way as in CreatePwdCmd.
 */
package com.ds.dsll.product.a8.protocal.cmd;

import com.ds.dsll.module.base.util.LogUtil;
import com.ds.dsll.module.http.bean.request.ModifyLockKey;
import com.ds.dsll.old.utis.AESUtils;
import com.ds.dsll.old.utis.DataConvertUtils;
import com.ds.dsll.old.utis.Utils;

/**
 * 修改密码信息
 */
public class ModifyKeyCmd extends PwdCmd {
    public static final String MASK_EDIT_TAG = "02";
    public static final String MASK_EDIT_TIME_AND_PWD = "05";
    /**
     * Must equal one of the MASK constants; it is also sent as the body's last byte.
     */
    public String mask;

    public ModifyKeyCmd(Key key, String mask, String bindKey, String vectorCode, int cmdCode) {
        super(key, CmdType.ModifyPwd, bindKey, vectorCode, cmdCode);
        this.mask = mask;
    }

    @Override
    public String getDataString() {
        // A tag edit sends FF in the use-count position in place of timesStr.
        if (MASK_EDIT_TAG.equals(mask)) {
            return String.format("%02X", 0x1F) + "27"
                    + pwdKey.keyId + toKeyTypeStr() + "FF" + tagGbk + pwd_16 + "00" + MASK_EDIT_TAG;

        } else if (MASK_EDIT_TIME_AND_PWD.equals(mask)) {
            return String.format("%02X", 0x1F) + "27"
                    + pwdKey.keyId + toKeyTypeStr() + timesStr + tagGbk + pwd_16 + "00" + MASK_EDIT_TIME_AND_PWD;
        }
        // Any other mask gives an empty body.
        return "";
    }

    public ModifyLockKey parseResponse(String hex) {
        String X9_data = getResponse(hex);
        LogUtil.d("pcm", "response data desEncrypt:" + X9_data);
        ModifyLockKey info = new ModifyLockKey();
        if (X9_data.startsWith("00", 10)) {
            info.times = pwdKey.times;
            info.keyName = pwdKey.tag;
            info.lockUserId = pwdKey.lockUserId;
            info.keyType = toKeyTypeStr();
            info.passwordType = pwdKey.passwordType;
            // The key id comes from the request, not from the reply.
            info.keyId = pwdKey.keyId;
            if (keyType == KeyType.NumPwd) {
                byte[] content = new byte[]{0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00};
                byte[] pwdBytes = DataConvertUtils.hexStringToBytes(pwd_16);
                System.arraycopy(pwdBytes, 0, content, 0, pwdKey.pwd.length());
                byte[] encrypt = AESUtils.encryptByte(content
                        , Utils.StringToByte(bleBindKey)
                        , DataConvertUtils.hexStringToBytes("000102030405060708090A0B0C0D0E0F")
                );
                info.keyValue = DataConvertUtils.bytesToHexString(encrypt);
            }

        } else if (X9_data.startsWith("02", 10)) {
            info.times = 0;
            info.keyName = "密钥不存在";
        } else if (X9_data.startsWith("30", 10)) {
            info.times = 0;
            info.keyName = "操作失败";
        }
        return info;
    }

}
