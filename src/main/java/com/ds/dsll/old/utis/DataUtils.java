/*
 * Builds AES keys and initialisation vectors as hex text from a command code, timestamp, random
 * value, password and MAC string, encrypts payloads through AESUtils, and wraps the ciphertext
 * into hex command frames. Key and vector builders such as getA8Screte, getScrete, getVector_X1
 * and getVector_A8_X1 return hex text, and toBytes turns that text into raw bytes for AESUtils.
 * Frames that start with "F5" carry a CRC16.ComputeCrc value over a byte-swapped length field plus
 * the body. Frames that start with "FA" carry a CRC16.SumCheckLRC value over a body with no
 * separate length field. Every command code is written low byte first.
 */
package com.ds.dsll.old.utis;

import java.nio.charset.StandardCharsets;

/**
 * @Description 加密和解密数据
 */
public class DataUtils {

    /**
     * 获取 a8加密
     * @param cmdCode   命令码
     * @param curr  时间戳
     * @param psw   密码
     * @param randId    随机数本地生成
     * @return  命令码 + 密码十六进制 + 时间戳 + 随机数
     */
    public static String getA8Screte(int cmdCode,String curr,String psw,String randId){
        //低字节在前 高字节在后
        int swapped=((cmdCode & 0xff) << 8) | ((cmdCode & 0xff00) >> 8);
        // The swap keeps only the low 16 bits, so 0x1234 becomes 0x3412 and prints as "3412"; %04X
        // pads small results, so 0x0012 gives "1200".
        String strCmdcode=String.format("%04X", swapped);
        String mima= BytesHexStrTranslate.bytesToHexFun(psw.getBytes(StandardCharsets.UTF_8));
        // Order is command code, password hex, timestamp, random value; curr and randId must
        // already be hex text, because getBindScreteKey passes the result through toBytes.
        return strCmdcode+mima+curr+randId;
    }

    /**
     * 绑定的 a8秘钥计算
     * @param cmdCode   命令码
     * @param mima  密码
     * @param curr  时间戳
     * @param randId    随机数
     * @param macStr    mac地址
     * @return  加密后的秘钥，出错时为空数组
     */
    public static byte[] getBindScreteKey(int cmdCode,String mima,String curr,String randId,String macStr){
        // Starts empty so that any exception below, such as a NumberFormatException from toBytes
        // on non-hex input, yields a zero-length key instead of propagating.
        byte[] key = new byte[]{};
        try {
            String a8Screte=getA8Screte(cmdCode,curr,mima,randId);
            // The vector order differs from the key: command code, MAC without colons, timestamp,
            // random value.
            String Vector_A8_X1=getVector_A8_X1(cmdCode,curr,randId,macStr);
            //进行AES加密
            byte[] content= "binding key req".getBytes(StandardCharsets.UTF_8);
            // The fixed request text is the plaintext, so the returned key is its ciphertext under
            // the derived key and vector.
            key=AESUtils.encryptByte(content, toBytes(a8Screte),toBytes(Vector_A8_X1));
        }catch (Exception e){
            e.printStackTrace();
        }
        return key;
    }

    /**
     * X1秘钥计算
     * AES 秘钥：命令码 + 时间戳 + 密码
     * AES 向量：命令码 + 时间戳 + 随机数 + mac字符串
     * @param cmdCode   命令码
     * @param psw   密码
     * @param curr  时间戳
     * @param randId    随机数本地生成
     * @param macStr    mac地址 固定输入12位
     * @return  加密后的秘钥
     */
    public static byte[] getData_X1(int cmdCode,String psw,String curr,String randId,String macStr){
        // Unlike getA8Screte, the timestamp comes before the password hex here, and the password
        // goes through bytesToHexFun3; with no try block, a parse failure in toBytes reaches the
        // caller.
        String a8Screte=getScrete(cmdCode,curr,psw);
        // curr fills getVector_X1's second slot and randId its third, giving command code,
        // timestamp, random value and colon-stripped MAC.
        String Vector_A8_X1=getVector_X1(cmdCode,curr,randId,macStr);
        //进行AES加密
        byte[] content= "www.vendor.example".getBytes(StandardCharsets.UTF_8);
        return AESUtils.encryptByte(content, toBytes(a8Screte),toBytes(Vector_A8_X1));
    }

    /**
     * 对秘钥进行加密返回完整命令
     * @param encryKey  秘钥
     * @param cmdCode   命令码（复制a0命令码）
     * @param plainText 预加密文本十六进制返回命令码去了复制出来的命令码
     * @param dictinct  标识 0x12命令码
     * @return  获取加密后的完整命令码
     */
    public static String getData_X2(byte[] encryKey, int cmdCode,String plainText,String dictinct){
        byte[] encry;
        // Only the exact string "0x12" selects UTF-8 bytes of plainText; any other value, null
        // included, goes through encryptString.
        if("0x12".equals(dictinct)){
            byte[] content=plainText.getBytes(StandardCharsets.UTF_8);
            encry=AESUtils.encryptByte(content, encryKey ,toBytes("00000000000000000000000000000000"));
        }else{
            //获取密码直接使用十六进制字符串，不是ascii码的
            encry=AESUtils.encryptString(plainText,encryKey,toBytes("00000000000000000000000000000000"));
        }

        //加密后的密码需要16进制
        cmdCode=((cmdCode & 0xff) << 8) | ((cmdCode & 0xff00) >> 8);
        String cmdStr = String.format("%04X", cmdCode);
        String content="12"+cmdStr+BytesHexStrTranslate.bytesToHexFun1(encry);
        // len counts body bytes: with a 16-byte ciphertext the body is 2+4+32 = 38 hex characters,
        // so len is 19, stored swapped as "1300".
        int len=content.length()/2;
        int swappedLen=((len & 0xff00)>>8) |((len & 0xff) << 8);
        String lenStr = String.format("%04X", swappedLen);
        String content1=lenStr+content;
        // The checksum covers len+2 bytes, the two length bytes plus the body, so 21 bytes in the
        // example above.
        String sum=CRC16.ComputeCrc(DataConvertUtils.hexStringToBytes(content1),len+2);
        return "F5"+sum+content1;
    }


    /**
     * 对秘钥进行加密返回完整命令
     * @param encryKey  秘钥
     * @param cmdCode   命令码（复制a0命令码）
     * @param plainText 预加密文本十六进制返回命令码去了复制出来的命令码
     * @param dictinct  标识 0x92命令码
     * @return  获取加密后的完整命令码，出错时为null
     */
    public static String getData_A8_X2(byte[] encryKey, int cmdCode,String plainText,String dictinct){
        String resStr=null;
        try {
            byte[] encry;
            // Only "0x92" selects UTF-8 bytes of plainText, the same split as in getData_X2.
            if("0x92".equals(dictinct)){
                byte[] content=plainText.getBytes(StandardCharsets.UTF_8);
                encry=AESUtils.encryptByte(content, encryKey ,toBytes("00000000000000000000000000000000"));
            }else{
                //获取密码直接使用十六进制字符串，不是ascii码的
                encry=AESUtils.encryptString(plainText,encryKey,toBytes("00000000000000000000000000000000"));
            }
            //加密后的密码需要16进制
            cmdCode=((cmdCode & 0xff) << 8) | ((cmdCode & 0xff00) >> 8);
            String cmdStr = String.format("%04X", cmdCode);
            LogUtil.w("0x92命令 cmdCode:"+cmdStr);
            // The body begins with a constant 0x13 byte, then type 0x92, the swapped command code
            // and the ciphertext hex; no length field is prepended here.
            String content=String.format("%02X", 0x13)+"92"+cmdStr+BytesHexStrTranslate.bytesToHexFun1(encry);
            LogUtil.w("0x92命令内容："+content);
            int inttLEn=(content.length()/2);
            LogUtil.w("0x92命令长度："+inttLEn);
            // The LRC covers every body byte, which is everything after the checksum in the frame.
            String sum=CRC16.SumCheckLRC(DataConvertUtils.hexStringToBytes(content),inttLEn);
            resStr="FA"+sum+content;
            LogUtil.w("0x92命令加密后报文："+resStr);
        }catch (Exception e){
            e.printStackTrace();
        }
        return resStr;
    }

    /**
     * 对秘钥进行加密返回完整命令
     * @param encryKey  秘钥
     * @param Vector_A8_X2  AES向量
     * @param cmdCode   命令码（复制a0命令码）
     * @param plainText 预加密文本
     * @return  获取加密后的完整命令码，出错时为null
     */
    public static String getData_X91(byte[] encryKey,String Vector_A8_X2, int cmdCode,String plainText){
        String resstr = null;
        try {
            //获取密码直接使用十六进制字符串，不是ascii码的
            byte[] encry= AESUtils.encryptByte(DataConvertUtils.hexStringToBytes(plainText),encryKey,toBytes(Vector_A8_X2));
            cmdCode=((cmdCode & 0xff) << 8) | ((cmdCode & 0xff00) >> 8);
            // Framing follows getData_X2 with type byte 0x91: swapped body length, ComputeCrc over
            // len+2 bytes, and an F5 prefix.
            String content="91"+String.format("%04X", cmdCode)+BytesHexStrTranslate.bytesToHexFun1(encry);
            int len=content.length()/2;
            int swappedLen=((len & 0xff00)>>8) |((len & 0xff) << 8);
            String lenStr = String.format("%04X", swappedLen);
            content=lenStr+content;
            String sum=CRC16.ComputeCrc(DataConvertUtils.hexStringToBytes(content),len+2);
            resstr="F5"+sum+content;
        }catch (Exception e){
           e.printStackTrace();
           resstr=null;
        }
        return resstr;
    }

    /**
     * X2加密后 的秘钥进行错误解密
     * @param encryKey  解密秘钥
     * @param plainText 需要解密的十六进制文本
     * @return  对包称的内容进行解密
     */
    public static String getData_X2_From(byte[] encryKey,String plainText){
        String vector="00000000000000000000000000000000";
        // Uses the same fixed vector as the encryption in getData_X2 and getData_A8_X2.
        return AESUtils.decryptHexString(plainText,encryKey,toBytes(vector));
    }

    /**
     * A8加密后 X1的秘钥进行错误解密
     * @param encryKey  解密秘钥
     * @param plainText 需要解密的十六进制文本
     * @return  对包称的内容进行解密
     */
    public static String getData_X9_From(byte[] encryKey,String plainText,String Vector_A8_X2){
        //解密的时候使用数据进行解密
        byte[] content= AESUtils.decryptByte(DataConvertUtils.hexStringToBytes(plainText),encryKey,toBytes(Vector_A8_X2));
        // A null decryption result becomes "", so callers never receive null from this method.
        if(null==content || "null".equals(content)){
            return "";
        }
        return BytesHexStrTranslate.bytesToHexFun1(content);
    }

    /**
     * 对明文进行加密并封装成0x93完整命令
     * @param encryKey  加密秘钥
     * @param Vector_A8_Y1  AES向量
     * @param cmdCode   命令码
     * @param plainText 需要加密的十六进制文本
     * @return  完整命令，加密结果为空时为""，出错时为null
     */
    public static String getData_A8_X93(byte[] encryKey, String Vector_A8_Y1, int cmdCode,String plainText){
        String resStr=null;
        try {
            LogUtil.d("=0x93=X2=明文="+plainText);
            byte[] encry= AESUtils.encryptByte(DataConvertUtils.hexStringToBytes(plainText),encryKey,toBytes(Vector_A8_Y1));
            // A null ciphertext yields "", which differs from the null returned when an exception
            // is caught.
            if(null==encry){
                return "";
            }
            //加密后的密码需要16进制
            cmdCode=((cmdCode & 0xff00) >> 8) | ((cmdCode & 0xff) << 8);
            String cmdStr = String.format("%04X", cmdCode);
            LogUtil.d("93封装cmdcode:"+cmdStr);
            String strCipher= BytesHexStrTranslate.bytesToHexFun1(encry);
            int inttLEn=strCipher.length()/2;
            LogUtil.d("93封装长度："+inttLEn);
            // The first byte counts the bytes after it, which are the ciphertext plus 3 for type
            // 0x93 and the two command-code bytes; a 16-byte ciphertext gives 19, printed "13".
            String content=String.format("%02X", inttLEn+3)+"93"+cmdStr+strCipher;
            LogUtil.d("封装93命令字符串内容"+content);
            String sum=CRC16.SumCheckLRC(DataConvertUtils.hexStringToBytes(content),content.length()/2);
            resStr="FA"+sum+content;
            LogUtil.d("封装93完整命令"+resStr);
        }catch (Exception e){
            e.printStackTrace();
        }
        return resStr;
    }

    /**
     * Parses two hex characters per byte, so "0AFF" gives {10, -1}; null or blank input gives an
     * empty array, an odd trailing character is ignored, and non-hex pairs throw
     * NumberFormatException.
     */
    public static byte[] toBytes(String value) {
        if (value == null || value.trim().equals("")) {
            return new byte[0];
        }
        byte[] bytes = new byte[value.length() / 2];
        for (int i = 0; i < value.length() / 2; i++) {
            String subStr = value.substring(i * 2, i * 2 + 2);
            bytes[i] = (byte) Integer.parseInt(subStr, 16);
        }
        return bytes;
    }

    //命令码 + 时间戳 + 密码的十六进制表示
    public static String getScrete(int cmdCode,String base,String psw){
        //低字节在前 高字节在后
        cmdCode=((cmdCode & 0xff) << 8) | ((cmdCode & 0xff00) >> 8);
        String strCmdcode = String.format("%04X", cmdCode);

        String mima= BytesHexStrTranslate.bytesToHexFun3(psw.getBytes(StandardCharsets.UTF_8));
        // The timestamp text is inserted as given, so it must already be hex for toBytes to parse
        // the key.
        return strCmdcode+base+mima;
    }

    //命令码 + 时间戳 + 随机数 + mac地址的十六进制表示
    public static String getVector_X1(int cmdCode,String psw,String base,String macStr){
        //低字节在前 高字节在后
        cmdCode=((cmdCode & 0xff) << 8) | ((cmdCode & 0xff00) >> 8);
        String strCmdcode = String.format("%04X", cmdCode);

        // Removing colons turns a MAC like "AA:BB:CC:DD:EE:FF" into twelve hex characters.
        String macStr2=macStr.replace(":","");
        return strCmdcode+psw+base+macStr2;
    }

    //命令码（A8） + mac地址的十六进制表示 + 时间戳 + 随机数
    public static String getVector_A8_X1(int cmdCode,String psw,String base,String macStr){
        //低字节在前 高字节在后
        cmdCode=((cmdCode & 0xff) << 8) | ((cmdCode & 0xff00) >> 8);
        String strCmdcode = String.format("%04X", cmdCode);

        String macStr2=macStr.replace(":","");
        // When called from getBindScreteKey, psw receives the timestamp and base receives the
        // random value.
        return strCmdcode+macStr2+psw+base;
    }
}
