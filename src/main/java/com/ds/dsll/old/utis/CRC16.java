package com.ds.dsll.old.utis;

/**
 * Check values of the lock frames, as upper-case hex: the one-byte LRC of "FA" frames and the
 * two-byte CRC-16 of "F5" frames.
 */
public class CRC16 {

    /** Two's complement of the byte sum of the first len bytes, e.g. {0x07, 0x91} gives "68". */
    public static String SumCheckLRC(byte[] data, int len) {
        int sum = 0;
        for (int i = 0; i < len && i < data.length; i++) {
            sum += data[i];
        }
        return String.format("%02X", (-sum) & 0xFF);
    }

    /**
     * CRC-16 (polynomial 0xA001 reflected, start 0xFFFF) of the first len bytes, low byte first
     * like the other fields of the frame.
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
