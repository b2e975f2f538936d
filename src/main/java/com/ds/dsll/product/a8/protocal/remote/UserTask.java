package com.ds.dsll.product.a8.protocal.remote;

import com.ds.dsll.module.base.util.LogUtil;

/**
 * Sends one encrypted user or key command (add/modify/delete user, create/modify key) to the lock
 * over MQTT. The lock's reply with the same sub command code is handed to the callback as the raw
 * hex response (code 0), for the command object to parse; the task then finishes.
 */
public class UserTask extends RemoteTask {

    public UserTask(String p2pId, String productNo, Result callback) {
        // The lock home already subscribes to the event topic, so this task doesn't.
        super(p2pId, productNo, callback, false);
    }

    @Override
    public void parseResponse(String response) {
        LogUtil.d(TAG, "UserTask response:" + response);
        if (cmd != null && response.startsWith("FA") && response.length() >= 14) {
            String subCmdCode = response.substring(10, 14);
            if (subCmdCode.equals(cmd.getLittleCmdCodeStr())) {
                finish();
                if (callback != null) {
                    callback.result(0, response);
                }
            }
        }
    }
}
