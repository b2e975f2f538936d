/*
 * Builds and parses file-segment packets. Each is a 20-byte header followed by the payload in a
 * 52000-byte buffer; the header holds type FILE_SEG, data length, handle, sequence number and
 * packet count, and the getters read these fields back.
 */
package com.ds.dsll.nas.packet;

public class DataPacket extends Packet {

    public static final int MTU = 52000;

    public  byte[] data;

    public DataPacket(int dataLen, int handle, int seqNo, int packetCount) {
        super(MTU);
        putByte(VERSION_OFFSET, VERSION);
        putByte(TYPE_OFFSET, (byte) Packet.FILE_SEG);
        putUint16(DATA_LEN_OFFSET, dataLen);
        putUint32(HANDLE_OFFSET, handle);
        putUint32(SEQ_OFFSET, seqNo);
        putUint32(TOTAL_PACKET_OFFSET, packetCount);
    }

    /**
     * Copies size bytes in after the header and sets the packet size, so 1000 bytes gives 1020;
     * the data length already in the header is left as written by the constructor.
     */
    public void addData(byte[] data, int size) {
        for (int i = 0; i < size; i++) {
            this.mBuffer[HEADER_SIZE + i] = data[i];
        }
        mPacketSize = HEADER_SIZE + size;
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


    public DataPacket(byte[] buffer, int packetSize) {
        super(buffer, packetSize);

        // Only this constructor fills data, and it needs packetSize of at least HEADER_SIZE, or
        // the array size goes negative.
        data = new byte[packetSize - HEADER_SIZE];
        for (int i = 0; i < data.length; i++) {
            data[i] = mBuffer[HEADER_SIZE + i];
        }
    }

}
