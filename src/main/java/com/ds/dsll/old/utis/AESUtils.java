package com.ds.dsll.old.utis;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES/CBC/PKCS5Padding with a raw key and iv; a key shorter than 16 bytes (a lock key made from a
 * 6-9 digit password) is filled up with zero bytes. Byte results are null when the key, iv or data
 * don't fit; hex results are upper case and "" on failure.
 */
public class AESUtils {

    private static final String TRANSFORMATION = "AES/CBC/PKCS5Padding";

    private static byte[] run(int mode, byte[] data, byte[] key, byte[] iv) {
        try {
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            byte[] fullKey = key.length < 16 ? Arrays.copyOf(key, 16) : key;
            cipher.init(mode, new SecretKeySpec(fullKey, "AES"), new IvParameterSpec(iv));
            return cipher.doFinal(data);
        } catch (Exception e) {
            LogUtil.e("AES " + (mode == Cipher.ENCRYPT_MODE ? "encrypt" : "decrypt") + " failed: " + e);
            return null;
        }
    }

    public static byte[] encryptByte(byte[] data, byte[] key, byte[] iv) {
        return run(Cipher.ENCRYPT_MODE, data, key, iv);
    }

    /** Encrypts the UTF-8 bytes of a text. */
    public static byte[] encryptByte(String data, byte[] key, byte[] iv) {
        return run(Cipher.ENCRYPT_MODE, data.getBytes(StandardCharsets.UTF_8), key, iv);
    }

    public static byte[] decryptByte(byte[] data, byte[] key, byte[] iv) {
        return run(Cipher.DECRYPT_MODE, data, key, iv);
    }

    /** Encrypts the bytes a hex string stands for. */
    public static byte[] encryptString(String hexData, byte[] key, byte[] iv) {
        return run(Cipher.ENCRYPT_MODE, DataConvertUtils.hexStringToBytes(hexData), key, iv);
    }

    /** Encrypts the bytes a hex string stands for and returns the cipher text as hex. */
    public static String encryptHexString(String hexData, byte[] key, byte[] iv) {
        byte[] result = encryptString(hexData, key, iv);
        return result == null ? "" : BytesHexStrTranslate.bytesToHexFun1(result);
    }

    /** Decrypts a hex cipher text and returns the plain bytes as hex. */
    public static String decryptHexString(String hexData, byte[] key, byte[] iv) {
        byte[] result = run(Cipher.DECRYPT_MODE, DataConvertUtils.hexStringToBytes(hexData), key, iv);
        return result == null ? "" : BytesHexStrTranslate.bytesToHexFun1(result);
    }
}
