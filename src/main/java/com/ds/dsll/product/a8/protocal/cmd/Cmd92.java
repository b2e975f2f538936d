/*
 * Builds the 0x92 bind request. The fixed text BIND_REQUEST is AES-encrypted under the caller's
 * bind key, and the ciphertext hex becomes the data of a frame. That frame has a leading byte,
 * command byte 92 and the byte-swapped command id, followed by a sum check and an FA prefix.
 */
package com.ds.dsll.product.a8.protocal.cmd;

import com.ds.dsll.old.utis.AESUtils;
import com.ds.dsll.old.utis.BytesHexStrTranslate;
import com.ds.dsll.old.utis.CRC16;
import com.ds.dsll.old.utis.DataConvertUtils;
import com.ds.dsll.old.utis.LogUtil;

import java.nio.charset.StandardCharsets;

public class Cmd92 extends Cmd {
    public static final String BIND_REQUEST = "binding request";
    public byte[] bleBindKey;

    /**
     * 此命令用于主控模块和A8建立绑定关系.
     * 该命令使用全零固定向量，使用AES加密算法对内容进行加密
     *
     * @param bleBindKey 绑定密钥
     * @param cmdCode    命令ID
     * @param cmdType    命令类型
     */
    public Cmd92(byte[] bleBindKey, int cmdCode, CmdType cmdType) {
        super(cmdCode, cmdType);
        this.bleBindKey = bleBindKey;
    }

    @Override
    public String getCmd() {
        String cmdBuilder;
        String sendContent;
        try {
            byte[] content = AESUtils.encryptByte(BIND_REQUEST.getBytes(StandardCharsets.UTF_8)
                    , bleBindKey, toBytes("00000000000000000000000000000000"));
            // Same swap as getLittleCmdCodeStr; for example, cmdId 0x0102 gives "0201".
            String cmdCode = String.format("%04X", (cmdId & 0xff00) >> 8 | (cmdId & 0xff) << 8);
            cmdBuilder = String.format("%02X", 0x13) + "92" + cmdCode + BytesHexStrTranslate.bytesToHexFun1(content);
            LogUtil.w("0x92命令内容：" + cmdBuilder);

            int length = cmdBuilder.length() / 2;
            String checkStr = CRC16.SumCheckLRC(DataConvertUtils.hexStringToBytes(cmdBuilder), length);
            sendContent = "FA" + checkStr + cmdBuilder;
            LogUtil.w("0x92命令加密后报文：" + sendContent);
            return sendContent;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
}
