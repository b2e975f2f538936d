/*
 * Builds a six-digit offline lock password on the phone, with no network call. The user picks
 * single-use or unlimited in a bottom dialog. The password is a CRC32 over the BLE key, a
 * 10-minute time slot, a mode/count byte pair and the lock MAC. Per-lock state is kept in MMKV
 * under keys suffixed with p2pId: the last slot, the last type, the last password and the
 * single-use index. A single-use password can be issued at most ten times per slot, while an
 * unlimited password is reused within its slot. On success it sends event 106, shows
 * BottomKeyDialog and completes the task with the password.
 */
package com.ds.dsll.product.a8.tool;

import android.os.Bundle;
import android.text.TextUtils;

import androidx.fragment.app.FragmentManager;

import com.ds.dsll.module.base.route.EventBus;
import com.ds.dsll.module.base.route.EventInfo;
import com.ds.dsll.module.base.util.LogUtil;
import com.ds.dsll.module.data.MmkvHelper;
import com.ds.dsll.module.task.Task;
import com.ds.dsll.module.task.TaskResult;
import com.ds.dsll.old.utis.Crc32;
import com.ds.dsll.old.utis.DataConvertUtils;
import com.ds.dsll.old.utis.Utils;
import com.ds.dsll.product.a8.ui.dialog.BottomKeyDialog;
import com.ds.dsll.product.a8.ui.dialog.BottomTempPwdChooseDialog;

public class GenOfflinePwdTask extends Task<String> {

    public final FragmentManager fragmentManager;
    public final String bleKey;
    public final String name;
    public final String mac;
    public final String deviceId;
    public final String p2pId;
    public final String productNo;
    /**
     * Each key gets p2pId appended, so every lock keeps its own slot, type, password and index.
     */
    public final static String LATEST_TIME_KEY = "latest_time_key_";
    public final static String LATEST_OFFLINE_PWD = "latest_offline_pwd_";
    public final static String LATEST_OFFLINE_PWD_TYPE = "latest_offline_pwd_type_";
    public final static String ONCE_LOCK_INDEX_KEY = "once_lock_index_key_";
    /**
     * These are snapshots taken at construction. Writes made later by this task do not update
     * them, and both read 0 when nothing has been stored yet.
     */
    public final int lastKey;
    public final int lastPwdType;

    /**
     * TYPE_NO_LIMIT is encoded as mode 0 with count 0. TYPE_ONCE is encoded as mode 1 with the
     * single-use index as the count.
     */
    public final static int TYPE_NO_LIMIT = 1;
    public final static int TYPE_ONCE = 2;

    public GenOfflinePwdTask(FragmentManager fragmentManager,
                             String bleKey,
                             String mac,
                             String p2pId,
                             String deviceId,
                             String name,
                             String productNo,
                             TaskResult<String> result) {
        super(result);
        this.fragmentManager = fragmentManager;
        this.bleKey = bleKey;
        this.mac = mac;
        this.p2pId = p2pId;
        this.deviceId = deviceId;
        this.name = name;
        this.productNo = productNo;
        lastKey = MmkvHelper.getInstance().getInt(LATEST_TIME_KEY + p2pId, 0);
        lastPwdType = MmkvHelper.getInstance().getInt(LATEST_OFFLINE_PWD_TYPE + p2pId, 0);
    }

    @Override
    public void action() {
        // Seconds are floored to a multiple of 600. For example, 1,700,000,123 s becomes
        // 1,699,999,800. The slot is fixed when the dialog opens, not when the user taps.
        int timeSlot = (int) (System.currentTimeMillis() / 1000) / (600) * 600;
        BottomTempPwdChooseDialog tempPwdChooseDialog = new BottomTempPwdChooseDialog();
        tempPwdChooseDialog.setAction(new BottomTempPwdChooseDialog.Action() {

            @Override
            public void cancel() {
                // A cancel fails the task with code -1.
                result.taskFailed(-1, "操作取消");
            }

            @Override
            public void oncePwd() {

                // Within the stored slot, the next single-use password takes the stored index plus
                // one.
                if (timeSlot == lastKey) {
                    int mLocalIndex = MmkvHelper.getInstance().getInt(ONCE_LOCK_INDEX_KEY + p2pId, 0) + 1;
                    // A stored index of 9 gives 10, which fails here. Indices therefore run from 0
                    // to 9, which is ten single-use passwords per slot.
                    if (mLocalIndex > 9) {
                        result.taskFailed(-1, "次数已用完，请稍后再试");
                    } else {
                        String randomValue = genPwd(TYPE_ONCE, mLocalIndex, timeSlot);
                        LogUtil.d("pcm", "时间内：" + timeSlot + ",第" + mLocalIndex + "密码：" + randomValue);
                        MmkvHelper.getInstance().putInt(ONCE_LOCK_INDEX_KEY + p2pId, mLocalIndex);
                        MmkvHelper.getInstance().putInt(LATEST_OFFLINE_PWD_TYPE + p2pId, TYPE_ONCE);
                        MmkvHelper.getInstance().putInt(LATEST_TIME_KEY + p2pId, timeSlot);
                        MmkvHelper.getInstance().putString(LATEST_OFFLINE_PWD + p2pId, randomValue);
                        createSuccess(randomValue + "", TYPE_ONCE);
                    }
                } else {
                    // A new slot restarts the index at 0 and stores it, so the next request in
                    // this slot gets 1.
                    String randomValue = genPwd(TYPE_ONCE, 0, timeSlot);
                    LogUtil.d("pcm", "时间内：" + timeSlot + ",第" + 0 + "密码：" + randomValue);
                    MmkvHelper.getInstance().putInt(ONCE_LOCK_INDEX_KEY + p2pId, 0);
                    MmkvHelper.getInstance().putInt(LATEST_OFFLINE_PWD_TYPE + p2pId, TYPE_ONCE);
                    MmkvHelper.getInstance().putInt(LATEST_TIME_KEY + p2pId, timeSlot);
                    MmkvHelper.getInstance().putString(LATEST_OFFLINE_PWD + p2pId, randomValue);
                    createSuccess(randomValue + "", TYPE_ONCE);
                }
            }

            @Override
            public void periodicityPwd() {
                String mLocalKey = MmkvHelper.getInstance().getString(LATEST_OFFLINE_PWD + p2pId, "");
                // The stored password is reused only when it was made in this same slot, was of
                // the unlimited type and is not empty. Otherwise a new one is generated.
                if (timeSlot == lastKey &&
                        lastPwdType == TYPE_NO_LIMIT &&
                        !TextUtils.isEmpty(mLocalKey)) {
                    LogUtil.d("pcm", "还使用之前的无限制密码：" + mLocalKey);
                } else {
                    mLocalKey = genPwd(TYPE_NO_LIMIT, 0, timeSlot);
                    LogUtil.d("pcm", "新生成该无限制密码：" + mLocalKey);
                    MmkvHelper.getInstance().putString(LATEST_OFFLINE_PWD + p2pId, mLocalKey);
                    MmkvHelper.getInstance().putInt(LATEST_OFFLINE_PWD_TYPE + p2pId, TYPE_NO_LIMIT);
                    MmkvHelper.getInstance().putInt(LATEST_TIME_KEY + p2pId, timeSlot);
                    // A new slot stores -1 so that a later single-use request in this slot
                    // computes -1 + 1 = 0, the first index. Within the same slot the index is
                    // kept, so the single-use count carries on.
                    if (timeSlot != lastKey) {
                        MmkvHelper.getInstance().putInt(ONCE_LOCK_INDEX_KEY + p2pId, -1);
                    }
                }
                createSuccess(mLocalKey, TYPE_NO_LIMIT);
            }
        });
        tempPwdChooseDialog.show(fragmentManager, "tempPwd");
    }

    public String genPwd(int type, int onceIndex, int timeKey) {
        // bleKey must decode to at least 16 bytes, or the copy below throws.
        byte[] key = Utils.StringToByte(bleKey);

        byte[] data = new byte[29];//key: 16 byte + time: 4 byte Little-Endian + mode/count: 3 byte + mac: 6 byte

        System.arraycopy(key, 0, data, 0, 16);

        byte[] time = DataConvertUtils.intToBytesLittle(timeKey);
        System.arraycopy(time, 0, data, 16, 4);

        data[20] = 0;
        if (type == TYPE_NO_LIMIT) {
            //不限定次数
            data[21] = 0;
            data[22] = 0;
        } else {
            //单次使用
            data[21] = 1; //model
            data[22] = (byte) onceIndex; //count
        }

        // After its colons are removed, the MAC must decode to at least 6 bytes for the copy into
        // bytes 23 to 28.
        byte[] mac = DataConvertUtils.hexStringToBytes(this.mac.replace(":", ""));
        System.arraycopy(mac, 0, data, 23, 6);

        // The CRC is reduced to six decimal digits and zero-padded. For example, 3,456,789,012
        // gives "789012" and 12,345 gives "012345".
        long digest = Crc32.crcCheck(data);
        long end = digest % 1000000;
        return String.format("%06d", end);
    }

    /**
     * key_type lets the dialog know which mode was made. The task completes only after the dialog
     * is shown.
     */
    private void createSuccess(String pwd, int type) {
        //刷新密码结束文本
        EventBus.send(new EventInfo(106));
        BottomKeyDialog dialog = new BottomKeyDialog();
        Bundle bundle = new Bundle();
        bundle.putString("key_pwd", pwd);
        bundle.putString("deviceId", deviceId);
        bundle.putString("name", name);
        bundle.putInt("key_type", type);
        bundle.putString("productNo", productNo);
        dialog.setArguments(bundle);
        dialog.show(fragmentManager, "createPwd");
        result.taskComplete(pwd);
    }
}
