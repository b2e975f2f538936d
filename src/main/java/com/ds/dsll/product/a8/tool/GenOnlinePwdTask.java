/*
 * Asks the server to issue a temporary lock password and shows it to the user. The constructor
 * draws a random code and fills GenCodeInfo right away. The code goes in as encoded hex, with a
 * validity window from one minute before construction to ten minutes after it, both times given as
 * little-endian hex of Unix seconds. action first wakes the lock through ApiWakeUp when
 * LockType.apiLive holds for the product, and otherwise posts straight away. On server code 0 the
 * code and the time are saved in MMKV, event 106 is sent, BottomKeyDialog is shown and the task
 * completes with the code.
 */
package com.ds.dsll.product.a8.tool;

import android.os.Bundle;

import androidx.fragment.app.FragmentManager;

import com.ds.dsll.module.base.route.EventBus;
import com.ds.dsll.module.base.route.EventInfo;
import com.ds.dsll.module.data.MmkvHelper;
import com.ds.dsll.module.data.UserData;
import com.ds.dsll.module.http.HttpContext;
import com.ds.dsll.module.http.RespObserver;
import com.ds.dsll.module.http.bean.request.GenCodeInfo;
import com.ds.dsll.module.http.bean.response.Response;
import com.ds.dsll.module.task.Task;
import com.ds.dsll.module.task.TaskResult;
import com.ds.dsll.old.utis.DataConvertUtils;
import com.ds.dsll.old.utis.Utils;
import com.ds.dsll.product.a8.ui.dialog.BottomKeyDialog;
import com.ds.dsll.product.lock.core.LockType;

import java.text.SimpleDateFormat;
import java.util.Date;

public class GenOnlinePwdTask extends Task<String> {

    /**
     * Filled entirely in the constructor, and keyNumber is always "01".
     */
    public final GenCodeInfo info = new GenCodeInfo();

    /**
     * The plain code shown to the user and stored locally, while info.key carries its encoded
     * form.
     */
    public String pwdCode;

    public final FragmentManager fragmentManager;

    public final String deviceId;

    public final String name;

    public final String p2pId;

    public final String productNo;

    public GenOnlinePwdTask(FragmentManager fragmentManager,
                            String deviceId,
                            String p2pId,
                            String name,
                            String productNo,
                            TaskResult<String> result) {

        super(result);
        info.p2pId = p2pId;
        this.p2pId = p2pId;
        this.productNo = productNo;
        info.keyNumber = "01";
        this.fragmentManager = fragmentManager;
        this.deviceId = deviceId;
        this.name = name;
        // The validity window is counted from construction, not from when action() runs.
        createPwd();
    }

    private void createPwd() {
        pwdCode = Utils.getPwdCode();
        byte[] bytes = DataConvertUtils.stringToASCIIByte(pwdCode);
        String keyCode = DataConvertUtils.bytesToHexString(bytes);
        // The code's bytes are written as hex and followed by twenty '0' characters.
        info.key = keyCode + "00000000000000000000";
        long startT = System.currentTimeMillis();
        // At 1,700,000,000,000 ms the start is 1,699,999,940,000 and the end is 1,700,000,600,000,
        // which is 11 minutes after the start.
        startT -= 1000 * 60;
        long endT = startT + 1000 * 60 * 11;

        info.startTime = getCustomTimeStr(startT);
        info.endTime = getCustomTimeStr(endT);

        Date date = new Date(endT);
        SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
    }

    private String getCustomTimeStr(long time) {
        // Math.toIntExact throws ArithmeticException once the seconds exceed Integer.MAX_VALUE.
        return DataConvertUtils.bytesToHexString(DataConvertUtils.intToBytesLittle(Math.toIntExact(time / 1000)));
    }

    @Override
    public void action() {
        // These products must be woken through the server before the key is posted, with p2pId
        // used as the device identity.
        if (LockType.apiLive(productNo)){
            new ApiWakeUp(p2pId,productNo,new ApiWakeUp.Callback() {
                @Override
                public void onWakeUp(boolean wakeUp) {
                    if (wakeUp) {
                        createFromServer();
                    }else{
                        // A failed wake-up fails the task with code -1 and never contacts
                        // createTempKey.
                        result.taskFailed(-1,"门锁唤醒失败!");
                    }

                }
            }).action();
        }else{
            createFromServer();
        }
    }

    private void createFromServer() {
        disposable = HttpContext.apply(HttpContext.getApi().createTempKey(info, UserData.INSTANCE.getToken()))
                .subscribeWith(new RespObserver<Response>() {
                    @Override
                    public void onCompleted(int type, Response o) {
                        // Released before the result is handled. A null response ends here without
                        // calling the result.
                        disposable.dispose();
                        if (o != null) {
                            if (o.code == 0) {
                                MmkvHelper.getInstance().encode("lock_temp_code_" + info.p2pId, pwdCode);
                                // Stores the time the server accepted the code, not the window
                                // start sent in info.
                                MmkvHelper.getInstance().encode("lock_temp_start_time_" + info.p2pId, System.currentTimeMillis());
                                EventBus.send(new EventInfo(106));
                                BottomKeyDialog dialog = new BottomKeyDialog();
                                Bundle bundle = new Bundle();
                                bundle.putString("key_pwd", pwdCode);
                                bundle.putString("deviceId", deviceId);
                                bundle.putString("name", name);
                                bundle.putString("productNo", productNo);
                                dialog.setArguments(bundle);
                                dialog.show(fragmentManager, "createPwd");
                                result.taskComplete(pwdCode);
                            } else {
                                // The server's own code is passed to the caller.
                                result.taskFailed(o.code, "下发临时密码失败");
                            }
                        }
                    }
                });
    }
}
