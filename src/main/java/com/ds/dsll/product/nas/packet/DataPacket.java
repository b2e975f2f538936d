/*
 * Builds and parses file-segment packets: a 20-byte Packet header followed by payload. The sending
 * constructor fills the header in a 52000-byte buffer and addData copies the payload after it. The
 * receiving constructor wraps a received buffer and copies the bytes past the header into data.
 */
package com.ds.dsll.product.nas.packet;

public class DataPacket extends Packet {
    public static final int MTU = 52000;
    public byte[] data;

    public DataPacket(int dataLen, int handle, int seq, int totalPacket) {
        super(MTU);
        super.putByte(VERSION_OFFSET, VERSION);
        super.putByte(TYPE_OFFSET, (byte) FILE_SEG);
        super.putUint16(DATA_LEN_OFFSET, dataLen);
        super.putUint32(HANDLE_OFFSET, handle);

        super.putUint32(SEQ_OFFSET, seq);
        super.putUint32(TOTAL_PACKET_OFFSET, totalPacket);
    }

    /**
     * The payload must fit in MTU minus HEADER_SIZE, which is 51980 bytes, or arraycopy throws.
     */
    public void addData(byte[] data, int size) {
        if (size >= 0) {
            System.arraycopy(data, 0, mBuffer, HEADER_SIZE, size);
        }

        mPacketSize = size + HEADER_SIZE;
    }

    public int getHandle() {
        return getUint32(HANDLE_OFFSET);
    }

    public int getPacketCount() {
        return getUint32(TOTAL_PACKET_OFFSET);
    }

    public int getSeqNo() {
        return getUint32(SEQ_OFFSET);
    }

    public int getType() {
        return getByte(TYPE_OFFSET);
    }

    /**
     * len must be at least HEADER_SIZE; otherwise the payload array size is negative and the
     * allocation throws.
     */
    public DataPacket(byte[] buf, int len) {
        super(buf, len);
        data = new byte[len - HEADER_SIZE];
        System.arraycopy(mBuffer, HEADER_SIZE, data, 0, data.length);
    }
}
