/*
 * Builds the request that adds a numeric password, card, finger or face key to a lock user, or
 * cancels one, from hex fields prepared by PwdCmd. parseResponse decrypts the reply through
 * Cmd93.getResponse and fills an AddLockKeyBody. On success it also AES-encrypts a numeric
 * password so that its ciphertext goes into keyValue.
 */
package com.ds.dsll.product.a8.protocal.cmd;

import com.ds.dsll.module.base.util.LogUtil;
import com.ds.dsll.module.http.bean.request.AddLockKeyBody;
import com.ds.dsll.old.utis.AESUtils;
import com.ds.dsll.old.utis.DataConvertUtils;
import com.ds.dsll.old.utis.Utils;

public class CreatePwdCmd extends PwdCmd {

    /**
     * 添加密码
     *
     * @param key        密码信息
     * @param bindKey    绑定密钥
     * @param vectorCode 加密向量
     * @param cmdCode    命令ID
     */
    public CreatePwdCmd(PwdCmd.Key key, String bindKey, String vectorCode, int cmdCode) {
        super(key, CmdType.CreatePwd, bindKey, vectorCode, cmdCode);
    }

    @Override
    public String getDataString() {
        KeyType keyType = pwdKey.keyType;
        // A numeric password sends, in order: user id, 00, the one-byte use count, the 9-byte tag,
        // the padded password, then 00.
        if (keyType == KeyType.NumPwd) {
            return String.format("%02X", 0x1E) + "21" + pwdKey.lockUserId + "00" + timesStr + tagGbk
                    + pwd_16 + "00";

        } else if (keyType == KeyType.Card) {
            // Card, finger and face differ only in their type byte (04, 03, 05), followed by FF
            // and the tag. These bytes are not the codes that toKeyTypeStr returns.
            return String.format("%02X", 0x0E) + "21" + pwdKey.lockUserId + "04FF" + tagGbk;
        } else if (keyType == KeyType.Finger) {
            return String.format("%02X", 0x0E) + "21" + pwdKey.lockUserId + "03FF" + tagGbk;
        } else if (keyType == KeyType.Face) {
            return String.format("%02X", 0x0E) + "21" + pwdKey.lockUserId + "05FF" + tagGbk;
        } else if (keyType == KeyType.Cancel) {
            return String.format("%02X", 0x0E) + "21" + pwdKey.lockUserId
                    + "FFFF000000000000000000";
        }
        // Unmatched key types give an empty body.
        return "";
    }

    public AddLockKeyBody parseResponse(String hex) {
        String X9_data = getResponse(hex);
        LogUtil.d("pcm", "response data desEncrypt:" + X9_data);
        AddLockKeyBody info = new AddLockKeyBody();
        // The status byte is at hex chars 10-11 of the decrypted data. On 00, the lock's new key
        // id is everything from char 12 onward.
        if (X9_data.startsWith("00", 10)) {
            info.times = pwdKey.times;
            info.keyName = pwdKey.tag;
            info.lockUserId = pwdKey.lockUserId;
            info.keyType = toKeyTypeStr();
            info.passwordType = pwdKey.passwordType;
            info.keyId = X9_data.substring(12);
            //上传密码的AES密文
            if (keyType == KeyType.NumPwd) {
                byte[] content = new byte[]{0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00};
                byte[] pwdBytes = DataConvertUtils.hexStringToBytes(pwd_16);
                // Copies as many leading bytes of the padded password as the password has
                // characters into a zeroed 10-byte buffer. For example, "123456" fills bytes 0-5
                // and leaves 4 zeros.
                System.arraycopy(pwdBytes, 0, content, 0, pwdKey.pwd.length());
                byte[] encrypt = AESUtils.encryptByte(content
                        , Utils.StringToByte(bleBindKey)
                        , DataConvertUtils.hexStringToBytes("000102030405060708090A0B0C0D0E0F")
                );
                info.keyValue = DataConvertUtils.bytesToHexString(encrypt);
            }
        } else if (X9_data.startsWith("02", 10)) {
            info.times = 0;
            info.keyName = "用户不存在";
        } else if (X9_data.startsWith("03", 10)) {
            info.times = 0;
            info.keyName = "密钥已配满";
        } else if (X9_data.startsWith("04", 10)) {
            info.times = 0;
            info.keyName = "密钥已存在";
        } else if (X9_data.startsWith("06", 10)) {
            info.times = 0;
            info.keyName = "电量低,添加失败";
        } else {
            info.times = 0;
            info.keyName = "操作超时";
        }
        return info;
    }
}
