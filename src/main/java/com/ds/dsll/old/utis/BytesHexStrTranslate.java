package com.ds.dsll.old.utis;

/**
 * Bytes to upper-case hex text (two digits a byte) and back, as the lock protocol writes them.
 */
public class BytesHexStrTranslate {

    private static final char[] HEX = "0123456789ABCDEF".toCharArray();

    public static String bytesToHexFun(byte[] bytes) {
        if (bytes == null) {
            return "";
        }
        char[] out = new char[bytes.length * 2];
        for (int i = 0; i < bytes.length; i++) {
            out[i * 2] = HEX[(bytes[i] >> 4) & 0x0F];
            out[i * 2 + 1] = HEX[bytes[i] & 0x0F];
        }
        return new String(out);
    }

    public static String bytesToHexFun1(byte[] bytes) {
        return bytesToHexFun(bytes);
    }

    public static String bytesToHexFun3(byte[] bytes) {
        if (bytes == null) {
            return "";
        }
        StringBuilder builder = new StringBuilder(bytes.length * 2);
        for (byte b : bytes) {
            builder.append(String.format("%02X", b & 0xFF));
        }
        return builder.toString();
    }

    /** Hex text to bytes; "0AFF" gives {0x0A, (byte) 0xFF}. */
    public static byte[] toBytes(String hex) {
        if (hex == null || hex.trim().isEmpty()) {
            return new byte[0];
        }
        byte[] bytes = new byte[hex.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) Integer.parseInt(hex.substring(i * 2, i * 2 + 2), 16);
        }
        return bytes;
    }

    /** Pads a hex text with "0" on the right up to strLength characters ("12", 6 gives "120000"). */
    public static String addZeroForNum(String str, int strLength) {
        StringBuilder builder = new StringBuilder(str == null ? "" : str);
        while (builder.length() < strLength) {
            builder.append('0');
        }
        return builder.toString();
    }
}
