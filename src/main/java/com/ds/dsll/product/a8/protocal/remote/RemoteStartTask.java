/*
 * Sends a restart command over the remote channel and reports the result. For product doorlock_a8
 * the callback gets success right after sending. Otherwise it waits for an FA reply whose sub code
 * matches the command, where a reply ending in 03 means success.
 */
package com.ds.dsll.product.a8.protocal.remote;

import com.ds.dsll.module.base.util.LogUtil;
import com.ds.dsll.product.a8.protocal.cmd.Cmd96;

public class RemoteStartTask extends RemoteTask {
    public Cmd96 startCmd;

    public RemoteStartTask(String p2pId, String productNo, Result callback) {
        // No subscription is requested; replies arrive through the observer that RemoteTask
        // registers.
        super(p2pId, productNo, callback,false);
    }

    public void action(Cmd96 cmd) {
        startCmd = cmd;
        sendMsg(cmd.getCmd(), true);
        if("doorlock_a8".equals(productNo)){
            callback.result(0,null);
        }
    }

    @Override
    public void parseResponse(String response) {
        LogUtil.d("pcm", "RemoteStartTask response:" + response);
        if (response.startsWith("FA")) {
            String event = response.substring(10, 14);
            if (event.equals(startCmd.getLittleCmdCodeStr())) {
                if (response.endsWith("03")) {
                    callback.result(0,null);
                } else {
                    callback.result(-1,"重启失败");
                }
            }
        }
    }
}
