/*
 * Holds a packet as a byte array with a fixed 20-byte header, plus big-endian helpers that read
 * and write 8-, 16-, 32- and 64-bit fields at given offsets. Version sits at byte 0, type at 1 and
 * data length at 2–3, followed by handle, sequence number, total packet count and a reserved word
 * of four bytes each. Subclasses either allocate a fresh zeroed buffer and write fields into it,
 * or wrap a received array.
 */
package com.ds.dsll.nas.packet;

public abstract class Packet {

    public static final int TYPE_OFFSET = 1;
    public static final int VERSION_OFFSET = 0;
    public static final int DATA_LEN_OFFSET = 2;
    public static final int HEADER_SIZE = 20;

    public static final byte VERSION = (byte) 1;

    public static final int SYNC = 1;
    public static final int SYNC_ACK = 2;
    public static final int FILE_SEG = 5;


    public static final int HANDLE_OFFSET = 4;
    public static final int SEQ_OFFSET = 8;
    public static final int TOTAL_PACKET_OFFSET = 12;
    public static final int REV_OFFSET = 16;

    public  byte[] mBuffer;
    public int mBufferSize;
    public int mPacketSize;

    public void dump() {
    }


    public Packet(int bufferSize) {
        mBuffer = new byte[bufferSize];
        mBufferSize = bufferSize;
        mPacketSize = 0;
    }

    /**
     * Wraps the given array itself, so writes through this packet show in the caller's array; the
     * whole packetSize counts as content.
     */
    public Packet(byte[] buffer, int packetSize) {
        mBuffer = buffer;
        mBufferSize = packetSize;
        mPacketSize = mBufferSize;
    }


    /**
     * Grows only when size exceeds the current size, to size plus the old size (old 20 and size 30
     * give 50), and copies the old bytes to the front.
     */
    public void allocate(int size) {
        if (size > mBufferSize) {
            int newSize = (size + mBufferSize);
            byte[] oldBuffer = mBuffer;
            mBuffer = new byte[newSize];
            for (int i = 0; i < oldBuffer.length; i++)
                mBuffer[i] = oldBuffer[i];
            mBufferSize = newSize;
        }
    }


    public byte getByte(int offset) {
        return mBuffer[offset];
    }
    public int getU32(byte[] b) {
        return ((toUnsignedInt(b[0])) << 24) | ((toUnsignedInt(b[1])) << 16) | ((toUnsignedInt(b[2])) << 8) | ((toUnsignedInt(b[3])));
    }

    private int toUnsignedInt(byte b) {
        return (b) & 0xFF;
    }

    public int getUInt16(int offset) {
        return ((toUnsignedInt(mBuffer[offset])) << 8) | toUnsignedInt(mBuffer[offset + 1]);
    }

    /**
     * Big-endian read: bytes 00 00 01 02 give 258, and a first byte of 0x80 or more yields a
     * negative int.
     */
    public int getUint32(int offset) {
        return ((toUnsignedInt(mBuffer[offset])) << 24) | ((toUnsignedInt(mBuffer[offset + 1])) << 16) | ((toUnsignedInt(mBuffer[offset + 2])) << 8) | toUnsignedInt(mBuffer[offset + 3]);
    }

    public void putByte(int offset, byte v) {
        mBuffer[offset] = v;
    }

    /**
     * Keeps only the low 16 bits, so 70000 is stored as 0x11 0x70 and reads back as 4464.
     */
    public void putUint16(int offset, int v) {
        mBuffer[offset] = (byte) ((v >> 8) & 0xff);
        mBuffer[offset + 1] = (byte) (v & 0xff);
    }

    public void putUint32(int offset, int v) {
        mBuffer[offset++] = (byte) ((v >> 24) & 0xff);

        mBuffer[offset++] = (byte) ((v >> 16) & 0xff);

        mBuffer[offset++] = (byte) ((v >> 8) & 0xff);

        mBuffer[offset++] = (byte) (v & 0xff);
    }

    public void putUint64(int offset, long v) {
        mBuffer[offset++] = (byte) ((v >> 56) & 0xff);
        mBuffer[offset++] = (byte) ((v >> 48) & 0xff);
        mBuffer[offset++] = (byte) ((v >> 40) & 0xff);
        mBuffer[offset++] = (byte) ((v >> 32) & 0xff);
        mBuffer[offset++] = (byte) ((v >> 24) & 0xff);
        mBuffer[offset++] = (byte) ((v >> 16) & 0xff);
        mBuffer[offset++] = (byte) ((v >> 8) & 0xff);
        mBuffer[offset] = (byte) (v & 0xff);
    }


}
