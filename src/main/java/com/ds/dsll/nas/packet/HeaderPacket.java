/*
 * Builds or wraps header-only packets of exactly HEADER_SIZE bytes; outbound ones set version,
 * type and data length, and the rest of the header stays zero as in any new array.
 */
package com.ds.dsll.nas.packet;

public class HeaderPacket extends Packet {

    public HeaderPacket(int type, int dataLen) {
        super(HEADER_SIZE);
        putByte(VERSION_OFFSET, VERSION);
        putByte(TYPE_OFFSET, (byte) type);
        putUint16(DATA_LEN_OFFSET, dataLen);
        mPacketSize = HEADER_SIZE;
    }

    public HeaderPacket(byte[] buffer, int packetSize) {
        super(buffer, packetSize);
    }

    public int getType() {
        return getByte(TYPE_OFFSET);
    }

    public byte getVersion() {
        return getByte(VERSION_OFFSET);
    }

}
