package com.ds.dsll.product.a8.ui.home;

import android.graphics.Color;

import com.ds.dsll.R;

/**
 * Door states the lock reports, as the lock home shows them. The lock sends a state word over MQTT
 * (close, open, ltopen, ajar; H8 semi-automatic locks also has_close) and the server keeps its number
 * in lockStatus2, which is the enum's ordinal. Each array is indexed by that ordinal.
 */
public class LockStatus {

    /** A8/L8: the bolt throws by itself when the door closes. */
    public enum AutoLockStatus {
        Locked("close"), Unlocked("open"), NotClosed("ltopen"), Ajar("ajar"), Unknown("");

        final String state;

        AutoLockStatus(String state) {
            this.state = state;
        }
    }

    /** H8: closing the door does not throw the bolt; has_close is closed but not locked. */
    public enum SemiAutoLockStatus {
        Locked("close"), Unlocked("open"), Closed("has_close"), NotClosed("ltopen"), Ajar("ajar"), Unknown("");

        final String state;

        SemiAutoLockStatus(String state) {
            this.state = state;
        }
    }

    public static final String[] autoStatusDescription = {"已上锁", "已开锁", "门未关", "门虚掩"};
    public static final int[] autoStatusColor = {Color.parseColor("#1E7BF6"), Color.parseColor("#FF4D4F"),
            Color.parseColor("#FF4D4F"), Color.parseColor("#FA8C16")};
    public static final int[] autoStatusImage = {R.mipmap.ico_a8_mainicon_lock, R.mipmap.ico_a8_mainicon_unlock,
            R.mipmap.ico_a8_mainicon_door_open, R.mipmap.ico_a8_mainicon_door_open};

    public static final String[] semiAutoStatusDescription = {"已上锁", "已开锁", "已关门", "门未关", "门虚掩"};
    public static final int[] semiAutoStatusColor = {Color.parseColor("#1E7BF6"), Color.parseColor("#FF4D4F"),
            Color.parseColor("#1E7BF6"), Color.parseColor("#FF4D4F"), Color.parseColor("#FA8C16")};
    public static final int[] semiAutoStatusImage = {R.mipmap.ico_a8_mainicon_lock, R.mipmap.ico_a8_mainicon_unlock,
            R.mipmap.ico_a8_mainicon_door_close, R.mipmap.ico_a8_mainicon_door_open,
            R.mipmap.ico_a8_mainicon_door_open};

    public static AutoLockStatus getAutoLockStatusByNum(String num) {
        int n = parse(num);
        return n >= 0 && n < AutoLockStatus.Unknown.ordinal() ? AutoLockStatus.values()[n] : AutoLockStatus.Unknown;
    }

    public static SemiAutoLockStatus getSemiAutoLockStatusByNum(String num) {
        int n = parse(num);
        return n >= 0 && n < SemiAutoLockStatus.Unknown.ordinal()
                ? SemiAutoLockStatus.values()[n] : SemiAutoLockStatus.Unknown;
    }

    public static AutoLockStatus getAutoLockStatusByStateString(String state) {
        for (AutoLockStatus status : AutoLockStatus.values()) {
            if (status != AutoLockStatus.Unknown && status.state.equals(state)) {
                return status;
            }
        }
        return AutoLockStatus.Unknown;
    }

    public static SemiAutoLockStatus getSemiAutoLockStatusByState(String state) {
        for (SemiAutoLockStatus status : SemiAutoLockStatus.values()) {
            if (status != SemiAutoLockStatus.Unknown && status.state.equals(state)) {
                return status;
            }
        }
        return SemiAutoLockStatus.Unknown;
    }

    private static int parse(String num) {
        try {
            return Integer.parseInt(num);
        } catch (NumberFormatException e) {
            return -1;
        }
    }
}
