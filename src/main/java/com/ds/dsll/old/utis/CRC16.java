package com.ds.dsll.old.utis;

/**
 * Check values of the lock frames, as upper-case hex: the two-byte sum of "FA" frames and the
 * two-byte CRC-16 of "F5" frames.
 */
public class CRC16 {

    /** Byte sum of the first len bytes as two bytes, high first, e.g. {0x03, 0x2B, 0x00, 0x01} gives "002F". */
    public static String SumCheckLRC(byte[] data, int len) {
        int sum = 0;
        for (int i = 0; i < len && i < data.length; i++) {
            sum += data[i] & 0xFF;
        }
        return String.format("%04X", sum & 0xFFFF);
    }

    /**
     * CRC-16 (polynomial 0xA001 reflected, start 0xFFFF) of the first len bytes, low byte first
     * like the other fields of the frame. No source names the H01's check: this one is a guess.
     */
    public static String ComputeCrc(byte[] data, int len) {
        int crc = 0xFFFF;
        for (int i = 0; i < len && i < data.length; i++) {
            crc ^= data[i] & 0xFF;
            for (int j = 0; j < 8; j++) {
                if ((crc & 1) != 0) {
                    crc = (crc >> 1) ^ 0xA001;
                } else {
                    crc >>= 1;
                }
            }
        }
        return String.format("%02X%02X", crc & 0xFF, (crc >> 8) & 0xFF);
    }
}
