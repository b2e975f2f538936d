/*
 * Header-only packets are either built from a type and length, with the packet size fixed at
 * HEADER_SIZE, or wrapped around received bytes to read the version and type.
 */
package com.ds.dsll.product.nas.packet;

public class HeaderPacket extends Packet {

    public HeaderPacket(byte[] buf, int len) {
        super(buf, len);
    }

    public int getType() {
        return getByte(TYPE_OFFSET);
    }

    public HeaderPacket(int type, int len) {
        super(HEADER_SIZE);
        super.putByte(VERSION_OFFSET, VERSION);
        super.putByte(TYPE_OFFSET, (byte) type);
        super.putUint16(DATA_LEN_OFFSET, len);
        mPacketSize = HEADER_SIZE;
    }

    public byte getVersion() {
        return getByte(VERSION_OFFSET);
    }
}
