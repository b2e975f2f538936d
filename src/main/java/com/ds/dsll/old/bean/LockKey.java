package com.ds.dsll.old.bean;

import com.ds.dsll.old.utis.DataConvertUtils;
import com.ds.dsll.old.utis.DataUtils;
import com.ds.dsll.old.utis.Utils;

import java.io.Serializable;

/**
 * One key of a lock user: a password, fingerprint, card or face (keyType "01" to "04").
 */
public class LockKey implements Serializable {
    public int id;
    public String keyId;
    public String keyName;
    public String keyType;
    /** The key's value as the lock stores it, encrypted with the Bluetooth bind key. */
    public String keyValue;
    public int passwordType;
    public int times;

    /**
     * Decrypts a stored key value with the Bluetooth bind key and returns the plain password,
     * or null if it can't be decoded.
     */
    public static String decodeKey(String keyValue, String bleBindKey) {
        try {
            String hex = DataUtils.getData_X9_From(Utils.StringToByte(bleBindKey), keyValue,
                    "000102030405060708090A0B0C0D0E0F");
            return DataConvertUtils.asciiToString(Utils.StringToByte(Utils.StringRemove0(hex)));
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
