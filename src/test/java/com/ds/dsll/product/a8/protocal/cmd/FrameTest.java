package com.ds.dsll.product.a8.protocal.cmd;

import com.ds.dsll.old.utis.CRC16;
import com.ds.dsll.old.utis.DataConvertUtils;
import com.ds.dsll.old.utis.DataUtils;
import com.ds.dsll.product.a8.ui.home.LockStatus;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The lock frames the jobs rest on: the sum, the frame layout the receiver reads, the 0x93 encryption. */
@RunWith(RobolectricTestRunner.class)
public class FrameTest {
    private static final String KEY = "00112233445566778899AABBCCDDEEFF";

    @Test
    public void sumIsTwoBytesOfTheByteSum() {
        // A lock's reply to opening the door, as the older screens compare it: FA, sum 002F, 03 2B 00 01.
        assertEquals("002F", CRC16.SumCheckLRC(DataConvertUtils.hexStringToBytes("032B0001"), 4));
        assertEquals("01FE", CRC16.SumCheckLRC(DataConvertUtils.hexStringToBytes("FFFF"), 2));
    }

    @Test
    public void syncFrameHasTheLengthTheReceiverReads() {
        String frame = new Cmd91(0x0102, CmdType.SyncRandomCode, "A1B2C3D4").getCmd();
        byte[] b = DataConvertUtils.hexStringToBytes(frame);
        // Receiver: length at byte 3, frame complete at length + 4, command code at bytes 5-6 little end first.
        assertEquals(b.length, (b[3] & 0xFF) + 4);
        assertEquals(0x91, b[4] & 0xFF);
        assertEquals(0x0102, (b[6] & 0xFF) << 8 | (b[5] & 0xFF));
        assertEquals(CRC16.SumCheckLRC(DataConvertUtils.hexStringToBytes(frame.substring(6)), b.length - 3), frame.substring(2, 6));
    }

    @Test
    public void encryptedCommandDecryptsToItsPlainFrame() {
        String vector = DataUtils.getVector_A8_X1(7, "A1B2C3D4", "5A6B7C8D", "A1:B2:C3:D4:E5:F6");
        LockControlCmd cmd = new LockControlCmd(KEY, 7, vector, LockControlCmd.OPEN);
        String frame = cmd.getCmd();
        byte[] b = DataConvertUtils.hexStringToBytes(frame);
        assertEquals(b.length, (b[3] & 0xFF) + 4);
        assertEquals(0x93, b[4] & 0xFF);
        // The lock's reply is read the same way: decrypting the frame gives FA, sum, 02 2B 01.
        assertEquals("FA002E022B01", cmd.getResponse(frame));
        assertTrue(vector.length() == 32);
    }

    @Test
    public void lockStatesMapToTheHomeTexts() {
        assertEquals("门未关", LockStatus.autoStatusDescription[LockStatus.getAutoLockStatusByStateString("ltopen").ordinal()]);
        assertEquals("已关门", LockStatus.semiAutoStatusDescription[LockStatus.getSemiAutoLockStatusByState("has_close").ordinal()]);
        assertEquals(LockStatus.AutoLockStatus.Unknown, LockStatus.getAutoLockStatusByStateString("lockedopen"));
        assertEquals(LockStatus.AutoLockStatus.Unknown, LockStatus.getAutoLockStatusByNum(null));
    }
}
