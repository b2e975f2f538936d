/*
 * Runs a two-step remote flow: it adds a temporary user to the lock, then creates a numeric
 * password for that user, and reports both to the server. action sends the add-user command with a
 * wake-up. parseResponse matches each reply by its sub command code. On success it records the
 * user over HTTP and sends a CreatePwdCmd with the next command id. The password reply is uploaded
 * as a key, and the callback gets the final result. finish unsubscribes and cancels whichever HTTP
 * upload is still pending.
 */
package com.ds.dsll.product.a8.protocal.remote;

import com.ds.dsll.module.base.util.LogUtil;
import com.ds.dsll.module.data.UserData;
import com.ds.dsll.module.http.DisposeArray;
import com.ds.dsll.module.http.HttpContext;
import com.ds.dsll.module.http.RespObserver;
import com.ds.dsll.module.http.bean.request.AddLockKeyBody;
import com.ds.dsll.module.http.bean.response.Response;
import com.ds.dsll.product.a8.protocal.cmd.AddUserCmd;
import com.ds.dsll.product.a8.protocal.cmd.Cmd93;
import com.ds.dsll.product.a8.protocal.cmd.CreatePwdCmd;
import com.ds.dsll.product.a8.protocal.cmd.PwdCmd;

public class GenPeriodPwdTask extends RemoteTask {
    /**
     * Server-side device id attached to both the user upload and the key upload.
     */
    public final String deviceId;
    public AddUserCmd userCmd;
    public CreatePwdCmd pwdCmd;
    public String pwd;
    public int times;
    /**
     * Slot 0 holds the user upload and slot 1 the key upload, so finish can cancel either one.
     */
    public final DisposeArray disposableArray = new DisposeArray(2);//用户添加，密码添加；

    /**
     * The task subscribes to the event topic itself only when the device is not bound.
     */
    public GenPeriodPwdTask(String p2pId, String productNo, String deviceId, boolean isBind, Result callback) {
        super(p2pId, productNo, callback,!isBind);
        this.deviceId = deviceId;
    }

    /**
     * times and pwd are kept until the add-user reply arrives, when they go into the password key.
     */
    public void action(AddUserCmd cmd, int times, String pwd) {
        this.userCmd = cmd;
        this.times = times;
        this.pwd = pwd;
        sendMsg(cmd.getCmd(), true);
    }

    @Override
    public void finish() {
        super.finish();
        disposableArray.dispose();
    }

    @Override
    public void parseResponse(String response) {
        LogUtil.d(TAG, "parseResponse:" + response);
        // Only replies starting with FA are handled. Characters 10 to 14 hold the sub command
        // code, which is compared with each command's own code.
        if (response.startsWith("FA")) {
            String subCmdCode = response.substring(10, 14);
            if (subCmdCode.equals(userCmd.getLittleCmdCodeStr())) {//添加用户返回
                Cmd93.Response res = userCmd.parseResponse(response);
                if (res.code == 0) {//返回成功；
                    LogUtil.d(TAG, "parseResponse, lockUserId:" + res.msg);
                    // The user upload runs asynchronously and its result is not awaited before the
                    // password command is sent.
                    addUser(res.msg);
                    PwdCmd.Key key = new PwdCmd.Key(PwdCmd.KeyType.NumPwd, res.msg);
                    key.times = times;
                    key.pwd = pwd;
                    // push is false, so no second wake-up and one-second pause come before this
                    // command.
                    pwdCmd = new CreatePwdCmd(key, userCmd.bleBindKey, null, userCmd.cmdId + 1);
                    sendMsg(pwdCmd.getCmd(), false);
                } else {//出错
                    if (callback != null) {
                        callback.result(-1, res.msg);
                    }

                }

            } else if(pwdCmd != null && subCmdCode.equals(pwdCmd.getLittleCmdCodeStr())){//创建密码返回
                AddLockKeyBody keyBody = pwdCmd.parseResponse(response);
                // A parsed key with times 0 counts as failure, and its keyName carries the error
                // text.
                if (keyBody.times == 0) {//失败
                    if (callback != null) {
                        callback.result(-1, keyBody.keyName);
                    }
                } else {
                    keyBody.deviceId = deviceId;
                    addKey(keyBody);
                }
            }
        }
    }

    /**
     * After releasing slot 1, the callback gets 0 when the server returns code 0 and -1 otherwise.
     */
    private void addKey(AddLockKeyBody body) {
        disposableArray.set(1, HttpContext.apply(HttpContext.getApi().addLockKey(body, UserData.INSTANCE.getToken()))
                .subscribeWith(new RespObserver<Response>() {
                    @Override
                    public void onCompleted(int code, Response res) {
                        disposableArray.dispose(1);
                        if (res != null && res.code == 0) {
                            callback.result(0, "成功");
                        } else {
                            callback.result(-1, "上传密钥失败，同步锁可以查看");
                        }
                    }
                }));
    }

    /**
     * Uploads the lock user id with temporary type 03 and the report fields from the add-user
     * command. The response only releases slot 0.
     */
    private void addUser(String lockUserId) {

        String nickName_s = userCmd.userNameGbk;//NickNameStr
        disposableArray.set(0, HttpContext.apply(HttpContext.getApi().addLockUser(
                deviceId, lockUserId, "03",//1:admin,2:common,3:temp
                userCmd.reportStartHm, userCmd.reportEndHm,
                userCmd.reportStartDate, userCmd.reportEndDate,
                userCmd.zq, nickName_s, UserData.INSTANCE.getToken()))
                .subscribeWith(new RespObserver<Response>() {
                    @Override
                    public void onCompleted(int code, Response response) {
                        disposableArray.dispose(0);
                    }
                }));
    }
}
