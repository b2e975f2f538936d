/*
 * Builds and reads AES-encrypted command frames as hex strings. Keys and IVs are hex text
 * assembled from the command code with its two bytes swapped, serials, IDs and MAC addresses, then
 * turned into bytes by toBytes. Outgoing frames wrap the ciphertext with a type byte, the swapped
 * command code and a length, then prefix either "FA" plus a CRC16.SumCheckLRC result or "F5" plus
 * a CRC16.ComputeCrc result. The *_From methods decrypt the replies with the matching key and
 * vector.
 */
package com.ds.dsll.utis;

import com.ds.dsll.old.utis.DataConvertUtils;

import java.nio.charset.StandardCharsets;

public class DataUtils {

    public static String getA8Screte(int cmd_code,String A8_sn,String ID_X1,  String vector_A8) {
        // Swaps the two low bytes of cmd_code and prints them as four hex digits, so 0x1234
        // becomes "3412".
        String pre = String.format("%04X", (cmd_code & 0x00ff) << 8 | (cmd_code & 0xff00) >> 8);
        String raw = pre + BytesHexStrTranslate.bytesToHexFun(ID_X1.getBytes(StandardCharsets.UTF_8)) + A8_sn+vector_A8;
        return raw;
    }

    /**
     * With the arguments as passed, the key hex is the swapped code, then the hex of A8_sn's UTF-8
     * bytes, then ID_X1, then vector_A8. The IV hex is the swapped code, then the colon-free mac,
     * then ID_X1, then vector_A8. Any failure is rethrown as IllegalStateException.
     */
    public static byte[] getData_A8_X1(int cmd_code,String A8_sn,String ID_X1,  String vector_A8, String mac) {
        byte[] bytes2 = new byte[]{};
        try {
            String screte = getA8Screte(cmd_code, ID_X1, A8_sn, vector_A8);

            String xl = getVector_A8_X1(cmd_code, ID_X1, vector_A8, mac);
            System.out.println("=========xl==111==" + xl);

            bytes2 = AESUtils.encryptByte("binding key req".getBytes(StandardCharsets.UTF_8), toBytes(screte),toBytes(xl));
            System.out.println("=bytes1=" + BytesHexStrTranslate.bytesToHexFun1(bytes2));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        return bytes2;
    }

    public static String getData_A8_X2(byte[] screte, int cmd_code, String s, String op) {
        String x2_zsb_crc = null;
        try {
            byte[] bytes2;
            // For "0x92" the UTF-8 bytes of s are encrypted; otherwise AESUtils.encryptString
            // handles s.
            if("0x92".equals(op)){
                LogUtil.w("=0x92=X2----" + "00000000000000000000000000000000");
                LogUtil.w("=0x92=X2=明文=" + s.getBytes(StandardCharsets.UTF_8));
                bytes2 = AESUtils.encryptByte(s.getBytes(StandardCharsets.UTF_8), screte, toBytes("00000000000000000000000000000000"));
            }else{
                bytes2 = AESUtils.encryptString(s, screte, toBytes("00000000000000000000000000000000"));
            }

            String hahha = String.format("%04X", (cmd_code & 0x00ff) << 8 | (cmd_code & 0xff00) >> 8);
            LogUtil.w("92crc======" +hahha);
            // The length byte is fixed at 0x13, followed by type 92, the swapped code and the
            // ciphertext. The checksum covers every byte of str1.
            String str1 = String.format("%02X",0x13)+"92"+hahha+BytesHexStrTranslate.bytesToHexFun1(bytes2);
            LogUtil.w("92crc===str1==="+str1);
            int lng = str1.length() / 2;
            String ll = CRC16.SumCheckLRC(DataConvertUtils.hexStringToBytes(str1),lng);
            x2_zsb_crc = "FA"+ll+str1;


            LogUtil.w("=0x92=X2=x2_zsb_crc=" + x2_zsb_crc);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return x2_zsb_crc;
    }

    /**
     * Decodes s from hex and encrypts it with vector_A8 as the IV. Returns null if any step
     * throws.
     */
    public static String getData_A8_X93(byte[] screte, String vector_A8, int cmd_code, String s) {
        String x2_zsb_crc = null;
        try {
            LogUtil.d("=0x93=X2----" + vector_A8);


            LogUtil.d("=0x93=X2=明文=" + s);
            byte[] bytes2 = AESUtils.encryptByte(DataConvertUtils.hexStringToBytes(s), screte, toBytes(vector_A8));
            LogUtil.d("=0x93=X2=bytes2=" + BytesHexStrTranslate.bytesToHexFun1(bytes2));
            String hahha = String.format("%04X", (cmd_code & 0xff00) >> 8 | (cmd_code & 0x00ff) << 8);
            LogUtil.d("93crc======" +hahha);

            int bb = BytesHexStrTranslate.bytesToHexFun1(bytes2).length()/2;
            LogUtil.d("93crc====leng=="+bb);
            // The length byte counts the ciphertext plus 3 bytes for the type and code, so 16
            // bytes of ciphertext give "13".
            String str1 = String.format("%02X",bb+3)+"93"+hahha+BytesHexStrTranslate.bytesToHexFun1(bytes2);
            LogUtil.d("93crc===str1==="+str1);
            int lng = str1.length() / 2;
            String ll = CRC16.SumCheckLRC(DataConvertUtils.hexStringToBytes(str1),lng);
            x2_zsb_crc = "FA"+ll+str1;


            LogUtil.d("=0x93=X2=x2_zsb_crc=" + x2_zsb_crc);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return x2_zsb_crc;
    }

    /**
     * The key hex is the swapped code, then tag_id, then the bytesToHexFun3 form of ID_X1. The IV
     * comes from getVector_X1. A fixed ASCII plaintext is encrypted.
     */
    public static byte[] getData_X1(int cmd_code,String ID_X1, String tag_id, String opera, String mac) {
        String screte = getScrete(cmd_code, tag_id, ID_X1);

        String xl = getVector_X1(cmd_code, tag_id, opera, mac);
        System.out.println("=========xl==111==" + xl);
        byte[] bytes2 = AESUtils.encryptByte("www.vendor.example".getBytes(StandardCharsets.UTF_8), toBytes(screte),toBytes(xl));
        return bytes2;
    }

    public static String getData_X2(byte[] screte, int cmd_code, String s, String op) {
        byte[] bytes2;
        if("0x12".equals(op)){
            System.out.println("=0x12=X2----" + "00000000000000000000000000000000");
            System.out.println("=0x12=X2=明文=" + s.getBytes(StandardCharsets.UTF_8));
            bytes2 = AESUtils.encryptByte(s.getBytes(StandardCharsets.UTF_8), screte, toBytes("00000000000000000000000000000000"));
        }else{
            bytes2 = AESUtils.encryptString(s, screte, toBytes("00000000000000000000000000000000"));
        }

        System.out.println("===bytes2："+BytesHexStrTranslate.bytesToHexFun1(bytes2));
        // The frame body is type 12, the swapped command code and the ciphertext.
        String str1 = "12"+String.format("%04X", (cmd_code & 0xff) << 8 | (cmd_code & 0xff00) >> 8)+BytesHexStrTranslate.bytesToHexFun1(bytes2);
        int lng = str1.length() / 2;
        // Prefixes a 2-byte little-endian body length, so a 19-byte body gives "1300". The CRC
        // spans lng + 2 bytes, which is all of str2.
        String str2 = String.format("%04X", (lng & 0x00ff) << 8 | (lng & 0xff00) >> 8)+str1;
        String x2_zsb_crc = "F5"+CRC16.ComputeCrc(DataConvertUtils.hexStringToBytes(str2),lng+2)+str2;
        System.out.println("=0x12=X2=x2_zsb_crc=" + x2_zsb_crc);
        return x2_zsb_crc;
    }

    public static String getData_X2_From(byte[] screte, String data) {
        // Decrypts the hex reply with the same fixed vector that getData_X2 encrypts with.
        String bytes2 = AESUtils.decryptHexString(data, screte, toBytes("00000000000000000000000000000000"));
        System.out.println("=======bytes2===" + bytes2);
        return bytes2;
    }

    /**
     * Has the same layout as getData_X2, with type 91. The data is hex-decoded first and vector_X1
     * is the IV. Returns null on any exception.
     */
    public static String getData_X91(byte[] screte, String vector_X1, int cmd_code, String data) {
        String x2_zsb_crc = null;
        try {
            System.out.println("========xl==5555===" + vector_X1);
            System.out.println("========cmd_code==5555===" + cmd_code);
            System.out.println("========mw==5555===" + data);
            byte[] bytes2 = AESUtils.encryptByte(DataConvertUtils.hexStringToBytes(data), screte, toBytes(vector_X1));
            System.out.println("===bytes2："+BytesHexStrTranslate.bytesToHexFun1(bytes2));
            String str1 = "91"+String.format("%04X", (cmd_code & 0xff) << 8 | (cmd_code & 0xff00) >> 8)+BytesHexStrTranslate.bytesToHexFun1(bytes2);
            int lng = str1.length() / 2;
            String str2 = String.format("%04X", (lng & 0x00ff) << 8 | (lng & 0xff00) >> 8)+str1;
            x2_zsb_crc = "F5"+CRC16.ComputeCrc(DataConvertUtils.hexStringToBytes(str2),lng+2)+str2;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return x2_zsb_crc;
    }

    public static String getData_X9_From(byte[] screte, String substring, String vector_X1) {
        byte[] bytes2 = AESUtils.decryptByte(DataConvertUtils.hexStringToBytes(substring), screte, toBytes(vector_X1));
        // A null decryption result returns "" instead of hex.
        if (bytes2 == null || "null".equals(bytes2)) {
            return "";
        } else {
            return BytesHexStrTranslate.bytesToHexFun1(bytes2);
        }
    }

    public static String getScrete(int cmd_code,String A8_sn, String ID_X1) {
        String pre = String.format("%04X", (cmd_code & 0x00ff) << 8 | (cmd_code & 0xff00) >> 8);
        String raw = pre + A8_sn + BytesHexStrTranslate.bytesToHexFun3(ID_X1.getBytes(StandardCharsets.UTF_8));
        return raw;
    }

    public static String getVector_A8_X1(int cmd_code,String A8_sn, String ID_X1, String mac) {
        String pre = String.format("%04X", (cmd_code & 0x00ff) << 8 | (cmd_code & 0xff00) >> 8);
        // Colons are stripped so the MAC contributes bare hex digits to the IV.
        String raw = pre + mac.replace(":", "")+A8_sn+ ID_X1;
        return raw;
    }

    public static String getVector_X1(int cmd_code,String tag_id, String opera, String mac) {
        String pre = String.format("%04X", (cmd_code & 0x00ff) << 8 | (cmd_code & 0xff00) >> 8);
        String raw = pre + tag_id + opera + mac.replace(":", "");
        return raw;
    }

    /**
     * 16进制字符串转换成字节数组
     *
     * @param strIn inputHexStr
     * @return byte[]
     */
    public static byte[] toBytes(String strIn) {
        // Null or blank input returns an empty array. An odd trailing digit is ignored, and
        // non-hex pairs throw NumberFormatException. For example, "0AFF" gives {0x0A, -1}.
        if (strIn == null || strIn.trim().equals("")) {
            return new byte[0];
        }

        byte[] bytes = new byte[strIn.length() / 2];
        for (int i = 0; i < strIn.length() / 2; i++) {
            String subStr = strIn.substring(i * 2, i * 2 + 2);
            bytes[i] = (byte) Integer.parseInt(subStr, 16);
        }

        return bytes;
    }
}
