package com.ds.dsll.old.utis;

import java.util.UUID;

/**
 * GATT ids of the H01 locks: one service holding the write and the notify characteristic, and
 * the notify characteristic's configuration descriptor. No source names the H01's ids: these were
 * chosen like the other locks' ids (a guess), and only the lock stand-in of the tests agrees with them.
 */
public class ClientUtils {
    public static UUID UUID_SERVER = UUID.fromString("0000FFE0-0000-1000-8000-00805F9B34FB");
    public static UUID UUID_CHAR_WRITE = UUID.fromString("0000FFE9-0000-1000-8000-00805F9B34FB");
    public static UUID UUID_CHAR_READ = UUID.fromString("0000FFE4-0000-1000-8000-00805F9B34FB");
    public static UUID UUID_CNFIG = UUID.fromString("00002902-0000-1000-8000-00805F9B34FB");
}
