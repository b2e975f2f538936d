/*
 * Conversion helpers for a hex-string based device protocol, moving values between hex text, byte
 * arrays, BCD digit strings, Base64, little- and big-endian integers and GBK text. Every method is
 * static and stateless, so calls may come in any order. Several methods chain into each other:
 * hexStringToBytes uses charToByte, HextoBcd uses DecimaltoBcd, and getNumber uses reverseHex and
 * then binaryToDecimal.
 */
package com.ds.dsll.old.utis;

import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

public class DataConvertUtils {

    /**
     * Turns each decimal digit into its 4-bit binary form, left-padded with zeros, so "93" gives
     * "10010011". An empty string gives "", and any non-digit character throws
     * NumberFormatException.
     */
    public static String DecimaltoBcd(String str) {
        String ret = "";
        for (int i = 0; i < str.length(); i++) {
            int tmp = Integer.parseInt(String.valueOf(str.charAt(i)));
            String binary = Integer.toBinaryString(tmp);
            int size = 4 - binary.length();
            for (int a = 0; a < size; a++)
                binary = "0" + binary;
            ret += binary;
        }
        return ret;
    }

    /**
     * Parses the hex value and BCD-encodes its decimal digits, so "1F" becomes 31 and then
     * "00110001".
     */
    public static String HextoBcd(String str) {
        return DecimaltoBcd(String.valueOf(Integer.parseInt(str, 16)));
    }

    /**
     * Appends each char code in hex without padding, so "A1" gives "4131". Chars below 0x10
     * contribute a single digit.
     */
    public static String StringToASCII(String value) {
        StringBuffer sbu = new StringBuffer();
        char[] chars = value.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            sbu.append(Integer.toHexString(chars[i]));
        }
        return sbu.toString();
    }

    public static String asciiToString(byte value[]) {
        StringBuilder sbu = new StringBuilder();
        // The byte-to-char cast sign-extends, so bytes 0x80 and above become chars U+FF80 to
        // U+FFFF rather than Latin-1.
        for (byte b : value) {
            sbu.append((char) b);
        }
        return sbu.toString();
    }

    /**
     * Reads the decimal digits of n as bits, so 1011 gives 1 + 2 + 0 + 8 = 11. Digits other than 0
     * and 1 are still weighted by their power of two.
     */
    public static int binaryToDecimal(int n) {
        int num = n;
        int i = 0, result = 0;
        while (num != 0) {
            result += (num % 10) * Math.pow(2, i);
            num = num / 10;
            i++;
        }
        return result;
    }

    public static String bytesToHexString(byte[] src) {
        StringBuilder stringBuilder = new StringBuilder();
        for (byte b : src) {
            // Masking widens the byte without sign extension, so (byte) 0xFF formats as "ff" and
            // not "ffffffff".
            int intByte = 0xFF & b;
            String value = Integer.toHexString(intByte);
            if (value.length() == 1) {
                value = "0" + value;
            }
            stringBuilder.append(value.toUpperCase());
        }
        return stringBuilder.toString();
    }

    /**
     * Reads four bytes starting at offset, most significant first; offset + 3 must be inside the
     * array.
     */
    public static int bytesToIntBig(byte[] bytes, int offset) {
        return (0xFF & bytes[0 + offset]) << 24 | (0xFF & bytes[1 + offset]) << 16 | (0xFF & bytes[2 + offset])
                << 8 | (0xFF & bytes[3 + offset]);
    }

    public static int bytesToIntLittle(byte[] bytes, int offset) {
        return (0xFF & bytes[offset]) | (0xFF & bytes[offset + 1]) << 8 | (0xFF & bytes[offset + 2]) << 16
                | (0xFF & bytes[offset + 3]) << 24;
    }

    /**
     * Always reads bytes 0 to 3. The top byte is masked with 0xFFL, so the result stays unsigned:
     * four 0xFF bytes give 4294967295.
     */
    public static long bytesToLongLittle(byte[] bytes) {
        return (0xFF & bytes[0]) | (0xFF & bytes[1]) << 8 | (0xFF & bytes[2]) << 16
                | (0xFFL & bytes[3]) << 24;
    }

    public static byte charToByte(char c) {
        // Only uppercase hex digits are found. Any other character returns indexOf's -1 cast to
        // byte.
        String bb = "0123456789ABCDEF";
        return (byte) bb.indexOf(c);
    }

    /**
     * Converts an uppercase hex string to int by weighting each digit by a power of 16, so "1A"
     * gives 16 + 10 = 26. A lowercase digit is absent from the map, and unboxing the null lookup
     * throws NullPointerException.
     */
    public static int covert(String n) {
        int result = 0;
        String[] arr = {"A", "B", "C", "D", "E", "F"};
        Map<String, Integer> map = new HashMap<>();
        for (int i = 0; i <= 9; i++) {
            map.put(i + "", i);
        }
        for (int i = 10; i < arr.length + 10; i++) {
            map.put(arr[i - 10], i);
        }
        String[] arr2 = new String[n.length()];
        for (int i = 0; i < arr2.length; i++) {
            arr2[i] = n.substring(i, i + 1);
        }

        for (int i = 0; i < arr2.length; i++) {
            result += map.get(arr2[i]) * Math.pow(16, arr2.length - 1 - i);
        }
        return result;
    }

    public static String getBase64(String str) {
        String result = "";
        // A null input yields "". NO_WRAP keeps the Base64 output on one line.
        if (str != null) {
            result = new String(Base64.encode(str.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP), StandardCharsets.UTF_8);
        }
        return result;
    }

    public static String getFromBase64(String str) {
        String result = "";
        if (str != null) {
            result = new String(Base64.decode(str, Base64.NO_WRAP), StandardCharsets.UTF_8);
        }
        return result;
    }

    public static byte getLRC(byte[] bytes) {
        byte LRC = 0;
        for (int i = 0; i < bytes.length; i++) {
            // Byte addition wraps, so the running sum stays modulo 256.
            LRC += bytes[i];
        }
        // Negates the sum in two's complement (invert, then add one), so the sum plus the LRC is 0
        // mod 256. For {0x01, 0x02}: the sum is 3, ~3 is 0xFC, and adding one gives 0xFD.
        LRC = (byte) ((~LRC) & 0xFF);
        LRC += 0x01;
        return LRC;
    }

    public static int getNumber(String data) {
        // Reverses the byte order of the hex string, parses the result as a decimal number, and
        // reads its digits as binary.
        int numb = Integer.parseInt(reverseHex(data));
        return binaryToDecimal(numb);
    }

    public static byte[] hexStringToBytes(String hexString) {
        // Null, empty or odd-length input returns null rather than a partial array.
        if (hexString == null || hexString.equals("")) {
            return null;
        }
        if (hexString.length() % 2 != 0) {
            return null;
        }
        hexString = hexString.toUpperCase();
        int length = hexString.length() / 2;
        char[] hexChars = hexString.toCharArray();
        byte[] d = new byte[length];
        for (int i = 0; i < length; i++) {
            int pos = i * 2;
            // The high nibble comes from the even position and the low nibble from the next one,
            // so "0AFF" gives {0x0A, (byte) 0xFF}.
            d[i] = (byte) (charToByte(hexChars[pos]) << 4 | charToByte(hexChars[pos + 1]));
        }
        return d;
    }

    //16进制转十进制
    public static int hexTranslateToDecimal(String value) {
        // Horner evaluation, so "FF" gives 15 * 16 + 15 = 255. Digit letters must be uppercase,
        // and more than eight digits overflow int.
        int decimal = 0;
        for(int i = 0; i < value.length(); i++) {
            char tempChar = value.charAt(i);
            int tampInt = hexCharToDecimal(tempChar);
            decimal = decimal * 16 + tampInt;
        }
        return decimal;
    }

    public static int hexCharToDecimal(char ch) {
        if(ch >= 'A' && ch <= 'F')
            return ch - 'A' + 10;
        return ch - '0';
    }

    public static byte[] intToBytesBig(int value) {
        byte[] src = new byte[4];
        src[0] = (byte) ((value >> 24) & 0xFF);
        src[1] = (byte) ((value >> 16) & 0xFF);
        src[2] = (byte) ((value >> 8) & 0xFF);
        src[3] = (byte) (value & 0xFF);
        return src;
    }

    public static byte[] intToBytesLittle(int value) {
        byte[] src = new byte[4];
        // Same bytes as intToBytesBig in reverse order, least significant first.
        src[3] = (byte) ((value >> 24) & 0xFF);
        src[2] = (byte) ((value >> 16) & 0xFF);
        src[1] = (byte) ((value >> 8) & 0xFF);
        src[0] = (byte) (value & 0xFF);
        return src;
    }

    /**
     * Turns each pair of hex digits into one char, so "4142" gives "AB". An odd length throws
     * StringIndexOutOfBoundsException on the final pair.
     */
    public static String intToASCII(String value) {
        StringBuilder sbu = new StringBuilder();
        for (int i = 0; i < value.length(); ) {
            sbu.append((char) Integer.parseInt(value.substring(i, i + 2), 16));
            i = i + 2;
        }
        return sbu.toString();
    }


    /**
     * Console demonstration that parses sample values and prints the CRC16 sum-check of an 8-byte
     * frame.
     */
    public static void main(String[] args) throws UnsupportedEncodingException {
        System.out.println("08:::" + Integer.parseInt("08"));
        System.out.println("11:::" + Integer.parseInt("0B"));
        System.out.println("===08:::" + Integer.parseInt("08"));
        System.out.println("===11:::" + Integer.parseInt("0B"));

        String dd = "06 1E FF FF FF FF FF 00";
        String da = dd.replace(" ", "");
        String ddd = CRC16.SumCheckLRC(hexStringToBytes(da), 8);
        System.out.println("===========" + ddd);
        int kd = binaryToDecimal(Integer.parseInt("0B"));
        System.out.println("========number====" + kd);

    }

    public static short parseHex4(String s)  {
        // Exactly four hex digits are accepted.
        if (s.length()!=4){
            throw new NumberFormatException("Wrong length: "
                    + s.length() + ", must be " + 4);
        }
        int i = Integer.parseInt(s, 16);
        // The short cast reinterprets the 16-bit value as signed, so "FFFF" gives -1 and "7FFF"
        // gives 32767.
        return (short) (i >>> 15 > 0 ? -(~i + 1) : i);
    }

    /**
     * Reads the whole file in 1024-byte chunks into memory. On a missing file or read error, it
     * prints the stack trace and returns null.
     */
    public static byte[] readFileByPath(String path){
        FileInputStream bis = null;
        ByteArrayOutputStream baos = null;
        try {
            bis = new FileInputStream(path);
            baos = new ByteArrayOutputStream();

            byte[] buf = new byte[1024];
            int len = 0;
            while ((len = bis.read(buf)) != -1) {
                baos.write(buf, 0, len);
            }
            bis.close();
            baos.close();
            return baos.toByteArray();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Reverses the order of two-character pairs in place. For "11223344", pass 0 gives "44223311"
     * and pass 2 gives "44332211"; the loop stops at i = len / 2.
     */
    public static String reverseHex(String data) {
        char[] array = data.toCharArray();
        int len = array.length;
        for (int i = 0; i < len / 2; i = i + 2) {
            char temp = array[i];
            char temp2 = array[i + 1];
            array[i] = array[len - 2 - i];
            array[i + 1] = array[len - 1 - i];
            array[len - 2 - i] = temp;
            array[len - 1 - i] = temp2;
        }
        return new String(array);
    }

    /**
     * Produces the same unpadded hex as StringToASCII, using string concatenation.
     */
    public static String strTo16(String s) {
        String str = "";
        for (int i = 0; i < s.length(); i++) {
            int ch = s.charAt(i);
            String s4 = Integer.toHexString(ch);
            str = str + s4;
        }
        return str;
    }

    public static byte[] stringToASCIIByte(String s) {
        // Null or empty input returns null. Each char keeps only its low 8 bits.
        if (s == null || s.length() == 0) {
            return null;
        }
        char[] chars = s.toCharArray();
        byte[] bytes = new byte[chars.length];
        for (int i = 0; i < chars.length; i++) {
            bytes[i] = (byte) chars[i];
        }
        return bytes;
    }

    public static String stringToGbk(String string) throws Exception {
        // Half the length is used, so an odd trailing hex digit is dropped.
        byte[] bs = new byte[string.length() / 2];
        for (int i = 0; i < bs.length; i++) {//Two HEX to a byte
            bs[i] = (byte) ((Byte.parseByte(string.substring(i * 2, i * 2 + 1), 16) << 4) | Byte
                    .parseByte(string.substring(i * 2 + 1, i * 2 + 2), 16));
        }
        // Throws UnsupportedEncodingException if the platform lacks the GBK charset.
        return new String(bs, "GBK");
    }

}
