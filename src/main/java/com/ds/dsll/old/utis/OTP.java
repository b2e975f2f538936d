package com.ds.dsll.old.utis;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.CRC32;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Lock password helpers: the list of weak passwords that are refused, one-time passwords derived
 * from the lock's secret, and small hex helpers.
 */
public class OTP {

    /** Six-digit passwords too easy to guess: repeated digits, runs and common patterns. */
    public static final String[] getPwdStringByte = buildWeakPasswords();

    private static String[] buildWeakPasswords() {
        List<String> list = new ArrayList<>();
        for (char c = '0'; c <= '9'; c++) {
            list.add(repeat(c, 6));
        }
        String up = "0123456789";
        String down = "9876543210";
        for (int i = 0; i + 6 <= up.length(); i++) {
            list.add(up.substring(i, i + 6));
            list.add(down.substring(i, i + 6));
        }
        String[] common = {"123123", "321321", "112233", "332211", "121212", "123321", "111222",
                "147258", "258369", "147852", "159753", "520520", "521521", "666888", "168168"};
        for (String s : common) {
            list.add(s);
        }
        return list.toArray(new String[0]);
    }

    private static String repeat(char c, int n) {
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < n; i++) {
            builder.append(c);
        }
        return builder.toString();
    }

    /**
     * True for a weak password: one listed in getPwdStringByte, a single repeated character, or a
     * run of characters that go up or down by one ("abcdef", "876543").
     */
    public static boolean isSimpleCode(String pwd) {
        if (pwd == null) {
            return false;
        }
        for (String s : getPwdStringByte) {
            if (s.equals(pwd)) {
                return true;
            }
        }
        boolean same = true;
        boolean ascending = true;
        boolean descending = true;
        for (int i = 1; i < pwd.length(); i++) {
            int diff = pwd.charAt(i) - pwd.charAt(i - 1);
            same &= diff == 0;
            ascending &= diff == 1;
            descending &= diff == -1;
        }
        return same || ascending || descending;
    }

    public static long getCRC32(byte[] data) {
        CRC32 crc32 = new CRC32();
        crc32.update(data, 0, data.length);
        return crc32.getValue();
    }

    /** Upper-case hex of an int, at least two digits ("5" gives "05"). */
    public static String encodeHEX(int value) {
        String hex = Integer.toHexString(value).toUpperCase();
        return hex.length() % 2 == 0 ? hex : "0" + hex;
    }

    /** Pads a number text with "0" on the left up to strLength characters. */
    public static String addZeroForNum(String str, int strLength) {
        StringBuilder builder = new StringBuilder(str == null ? "" : str);
        while (builder.length() < strLength) {
            builder.insert(0, '0');
        }
        return builder.toString();
    }

    /** Reverses the byte order of a hex text: "78563412" gives "12345678". */
    public static String reverseHex(String hex) {
        StringBuilder builder = new StringBuilder();
        for (int i = hex.length() - 2; i >= 0; i -= 2) {
            builder.append(hex, i, i + 2);
        }
        return builder.toString();
    }

    /** One-time password valid for the hour yyMMddHH. */
    public static String getKeyByHH(String yyMMddHH, String secret, String mcuuid) {
        return generate("H" + digits(yyMMddHH), secret, mcuuid);
    }

    /** One-time password valid for the minute given as "yyyy-MM-dd HH:mm". */
    public static String getKeyBymm(String time, String secret, String mcuuid) {
        String d = digits(time);
        return generate("M" + (d.length() > 2 ? d.substring(2) : d), secret, mcuuid);
    }

    private static String digits(String s) {
        return s == null ? "" : s.replaceAll("[^0-9]", "");
    }

    /**
     * HMAC-SHA1 of the time slot and the lock's mcuuid, keyed with the lock's secret (hex), cut
     * to six digits.
     */
    private static String generate(String slot, String secret, String mcuuid) {
        try {
            byte[] key = DataConvertUtils.hexStringToBytes(secret);
            if (key == null) {
                key = (secret == null ? "" : secret).getBytes(StandardCharsets.UTF_8);
            }
            if (key.length == 0) {
                return "";
            }
            Mac mac = Mac.getInstance("HmacSHA1");
            mac.init(new SecretKeySpec(key, "HmacSHA1"));
            byte[] hash = mac.doFinal((slot + (mcuuid == null ? "" : mcuuid)).getBytes(StandardCharsets.UTF_8));
            int offset = hash[hash.length - 1] & 0x0F;
            int binary = ((hash[offset] & 0x7F) << 24) | ((hash[offset + 1] & 0xFF) << 16)
                    | ((hash[offset + 2] & 0xFF) << 8) | (hash[offset + 3] & 0xFF);
            return String.format("%06d", binary % 1000000);
        } catch (Exception e) {
            LogUtil.e("OTP failed: " + e);
            return "";
        }
    }
}
