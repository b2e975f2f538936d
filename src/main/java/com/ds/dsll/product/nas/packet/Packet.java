/*
 * Base for fixed-layout packets: a byte buffer with a 20-byte header and big-endian put and get
 * helpers for 8-, 16-, 32- and 64-bit values. The header holds version, type and a 16-bit data
 * length, then 32-bit handle, sequence, total-count and reserved fields. mBufferSize is the
 * capacity and mPacketSize is the number of bytes in use. Subclasses write header fields by offset
 * and set mPacketSize after adding payload.
 */
package com.ds.dsll.product.nas.packet;

public abstract class Packet {

    public static final int SYNC = 1;
    public static final int SYNC_ACK = 2;
    public static final int FILE_SEG = 5;

    public byte[] mBuffer;
    public int mBufferSize;
    public int mPacketSize;

    public static final byte VERSION = 0x01;
    public static final int HEADER_SIZE = 20;
    // header
    public static final int VERSION_OFFSET = 0;
    public static final int TYPE_OFFSET = 1;
    public static final int DATA_LEN_OFFSET = 2;
    public static final int HANDLE_OFFSET = 4;
    public static final int SEQ_OFFSET = 8;
    public static final int TOTAL_PACKET_OFFSET = 12;
    public static final int REV_OFFSET = 16;

    public Packet(int bufSize) {
        mBuffer = new byte[bufSize];
        mBufferSize = bufSize;
        mPacketSize = 0;

    }

    /**
     * Wraps the caller's array without copying, so later writes through this packet change that
     * array; the whole length counts as the packet.
     */
    public Packet(byte[] buf, int len) {
        mBuffer = buf;
        mBufferSize = len;

        mPacketSize = len;
    }

    /**
     * Grows only when size exceeds the current capacity, and then to capacity plus size, keeping
     * the old bytes; for example, a capacity of 20 and a size of 100 give 120.
     */
    public void allocate(int size) {
        if (size > mBufferSize) {
            int newSize = mBufferSize + size;
            byte[] oldBuf = mBuffer;
            mBuffer = new byte[newSize];
            System.arraycopy(oldBuf, 0, mBuffer, 0, oldBuf.length);
            mBufferSize = newSize;
        }
    }

    public void putByte(int offset, byte data) {
        mBuffer[offset] = data;
    }

    public byte getByte(int offset) {
        return mBuffer[offset];
    }

    /**
     * Writes the high byte first, so 0x1234 becomes 0x12 then 0x34.
     */
    public void putUint16(int offset, int data) {

        mBuffer[offset] = (byte) ((data >> 8) & 0xFF);
        mBuffer[offset + 1] = (byte) (data & 0xFF);
    }

    public int getUInt16(int offset) {
        return (toUnsignedInt(mBuffer[offset]) << 8) | toUnsignedInt(mBuffer[offset + 1]);
    }

    public void putUint32(int offset, int data) {
        mBuffer[offset++] = (byte) ((data >> 24) & 0xFF);
        mBuffer[offset++] = (byte) ((data >> 16) & 0xFF);
        mBuffer[offset++] = (byte) ((data >> 8) & 0xFF);
        mBuffer[offset++] = (byte) ((data) & 0xFF);

    }

    /**
     * Reads four bytes big-endian into an int, so values at or above 2^31 come out negative; the
     * bytes 00 00 01 2C give 300.
     */
    public int getUint32(int offset) {
        return (toUnsignedInt(mBuffer[offset]) << 24) | (toUnsignedInt(mBuffer[offset + 1]) << 16) | (toUnsignedInt(mBuffer[offset + 2]) << 8) | toUnsignedInt(mBuffer[offset + 3])
                & 0xFF;
    }

    public int getU32(byte[] d) {
        return (toUnsignedInt(d[0]) << 24) | (toUnsignedInt(d[1]) << 16) | (toUnsignedInt(d[2]) << 8) | (toUnsignedInt(d[3]) & 0xFF);
    }


    public void putUint64(int offset, long data) {
        mBuffer[offset++] = (byte) ((data >> 56) & 0xFF);
        mBuffer[offset++] = (byte) ((data >> 48) & 0xFF);

        mBuffer[offset++] = (byte) ((data >> 40) & 0xFF);
        mBuffer[offset++] = (byte) ((data >> 32) & 0xFF);

        mBuffer[offset++] = (byte) ((data >> 24) & 0xFF);
        mBuffer[offset++] = (byte) ((data >> 16) & 0xFF);

        mBuffer[offset++] = (byte) ((data >> 8) & 0xFF);
        mBuffer[offset++] = (byte) ((data) & 0xFF);

    }


    private int toUnsignedInt(byte x) {
        return x & 0xFF;
    }

    public void dump() {

    }

}
