/*
 * Computes the standard CRC-32 of a whole byte array as an unsigned value in a long.
 */
package com.ds.dsll.old.utis;

import java.util.zip.CRC32;

/**
 * CRC-32 of a byte array.
 */
public class Crc32 {

    public static long crcCheck(byte[] data) {
        CRC32 crc32 = new CRC32();
        crc32.update(data, 0, data.length);
        // The result ranges from 0 to 0xFFFFFFFF; an empty array gives 0.
        return crc32.getValue();
    }
}
