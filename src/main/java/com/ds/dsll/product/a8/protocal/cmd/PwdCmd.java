/*
 * Shared base for key commands. The constructor turns a Key into fixed-width hex fields once:
 * password, use count and GBK tag. Subclasses splice those fields into their bodies and reuse them
 * in parseResponse. It also maps key types to and from the lock's two-digit codes.
 */
package com.ds.dsll.product.a8.protocal.cmd;

import android.text.TextUtils;

import com.ds.dsll.module.base.util.LogUtil;
import com.ds.dsll.old.utis.BytesHexStrTranslate;
import com.ds.dsll.old.utis.DataConvertUtils;

public abstract class PwdCmd extends Cmd93 {

    public enum KeyType {
        NumPwd, Card, Face, Finger, Cancel
    }

    /**
     * 管理钥匙实体
     */
    public static class Key {
        public KeyType keyType;
        public String lockUserId;
        /**
         * Defaults: use count 0xff, a placeholder tag and password type 0.
         */
        public int times = 0xff;
        public String tag = "未命名";
        public int passwordType = 0;
        public String keyId;
        public String pwd;

        public Key(KeyType keyType, String lockUserId) {
            this.keyType = keyType;
            this.lockUserId = lockUserId;
        }

    }

    public Key pwdKey;
    public KeyType keyType;
    /**
     * Padded to 30 hex chars by addZeroForNum; it is 30 zeros when the key is not a numeric
     * password or has no password.
     */
    public String pwd_16;
    public String timesStr;
    public String tagGbk;

    public PwdCmd(Key key, CmdType createPwd, String bindKey, String vectorCode, int cmdCode) {
        super(bindKey, cmdCode, vectorCode, createPwd);
        this.pwdKey = key;
        keyType = key.keyType;
        if (keyType == KeyType.NumPwd && !TextUtils.isEmpty(key.pwd)) {
            // getBytes() with no argument uses the platform default charset.
            pwd_16 = DataConvertUtils.bytesToHexString(key.pwd.getBytes());
            pwd_16 = BytesHexStrTranslate.addZeroForNum(pwd_16, 15 * 2);
        } else {
            pwd_16 = "000000000000000000000000000000";
        }
        // Only the low byte is kept; for example, times 300 (0x12C) is sent as byte 0x2C, and the
        // default 0xff as FF.
        timesStr = genTimesStr(key.times);
        // An empty or null tag sends 9 zero bytes.
        if (!TextUtils.isEmpty(key.tag)) {
            tagGbk = getTagStr();
        } else {
            tagGbk = "000000000000000000";
        }
    }

    @SuppressWarnings("all")
    public static KeyType fromKeyStr(String keyType) {
        if ("01".equals(keyType)) {
            return KeyType.NumPwd;
        } else if ("02".equals(keyType)) {
            return KeyType.Finger;
        } else if ("03".equals(keyType)) {
            return KeyType.Card;
        } else if ("04".equals(keyType)) {
            return KeyType.Face;
        } else {
            return KeyType.NumPwd;
        }
    }

    public String toKeyTypeStr() {
        switch (pwdKey.keyType) {
            case Card:
                return "03";
            case Face:
                return "04";
            case Finger:
                return "02";
            case NumPwd:
                return "01";
            default:
                return "00";
        }
    }

    private String genTimesStr(int times) {
        byte[] timebyte = new byte[4];//使用次数
        timebyte[0] = (byte) ((times >> 24) & 0xff);
        timebyte[1] = (byte) ((times >> 16) & 0xff);
        timebyte[2] = (byte) ((times >> 8) & 0xff);
        timebyte[3] = (byte) (times & 0xff);
        String timeStr = DataConvertUtils.bytesToHexString(timebyte);
        if (!TextUtils.isEmpty(timeStr)) {
            // Keeps the last two hex characters of the four bytes, which is the low byte.
            return timeStr.substring(6);
        }
        return "";
    }

    private String getTagStr() {
        StringBuilder tagCode_o = new StringBuilder("000000000000000000");
        String gbk_bq = "000000000000000000";
        try {
            gbk_bq = DataConvertUtils.bytesToHexString(pwdKey.tag.getBytes("GBK"));
            // A tag of up to 8 GBK bytes overwrites the front of the 18-char zero buffer; for
            // example, 3 bytes give 6 hex chars followed by 12 zeros. Longer tags are dropped, so
            // all zeros are sent.
            if (gbk_bq.length() <= 16) {
                tagCode_o.replace(0, gbk_bq.length(), gbk_bq);
            }
            gbk_bq = tagCode_o.toString();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        LogUtil.i("pcm", "processCmd==gbk_bq== " + gbk_bq);
        return gbk_bq;
    }

}
