/*
 * Builds a write-data payload for one record. The parts are a length byte, the caller's data type
 * code, the index as little-endian hex, a two-byte record length with the low byte first, and the
 * record padded to 96 bytes.
 */
package com.ds.dsll.product.a8.protocal.cmd;

import com.ds.dsll.old.utis.BytesHexStrTranslate;
import com.ds.dsll.old.utis.DataConvertUtils;

//通用的写a8数据指令
public class WriteDataCmd extends Cmd93 {
    public final String dataType;
    public int index;
    public String data;

    /**
     * Must run before getDataString, which reads data and would fail on null.
     */
    public void setData(int index, String data) {
        this.index = index;
        this.data = data;
    }

    public WriteDataCmd(String p2pId, String bleBindKey, int id, String dataType) {
        super(p2pId, id, bleBindKey, CmdType.WriteData);
        this.dataType = dataType;
    }

    @Override
    public String getDataString() {
        String indexStr = DataConvertUtils.bytesToHexString(DataConvertUtils.intToBytesLittle(index));
        String data = this.data;//每条数据固定长度96字节 一条数据192长度，即便不足192  也要给192长度的
        if (data.length() != 192) {
            data = BytesHexStrTranslate.addZeroForNum(this.data, 192);
        }

        int dataLen = data.length() / 2;
        // A 96-byte record gives 0x0060, which is byte-swapped to 6000.
        final String nameLen = String.format("%04X", (dataLen & 0xff) << 8 | (dataLen & 0xff00) >> 8);
        // The 7 counts the bytes between the length byte and the record, so a 96-byte record gives
        // 103, which formats as 67.
        String lenStr = String.format("%02X", 7+dataLen);
        return lenStr + dataType + indexStr + nameLen + data;
    }
}
