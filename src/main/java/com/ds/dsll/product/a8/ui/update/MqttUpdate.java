/*
 * Runs one firmware upgrade of a lock over MQTT and turns the lock's replies into a result. The
 * constructor picks the command topic from the product series and subscribes to app events right
 * away. start wakes the lock through ApiWakeUp, publishes a JSON command with the download url and
 * md5, and starts a two-minute wait on the progress UI. Replies arrive as event 101. An
 * acknowledgement with code 0 arms isUpdate, and a later VersionReport is then compared with the
 * expected version to decide success or failure. end disposes the subscription.
 */
package com.ds.dsll.product.a8.ui.update;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.ds.dsll.app.AppContext;
import com.ds.dsll.module.base.route.EventInfo;
import com.ds.dsll.module.base.route.EventObserver;
import com.ds.dsll.module.base.util.LogUtil;
import com.ds.dsll.product.a8.tool.ApiWakeUp;
import com.ds.dsll.product.a8.ui.setting.VersionType;
import com.ds.dsll.product.lock.core.LockType;

import io.reactivex.disposables.Disposable;

public class MqttUpdate extends BaseUpdate {
    public final String p2pId ;
    public final String productNo;
    public Disposable disposable;
    public String pubTopic;
    /**
     * Set only after the lock acknowledges the command with code 0. Until then any VersionReport
     * is ignored, so a report sent before the upgrade cannot be taken as its result.
     */
    public boolean isUpdate = false;

    public MqttUpdate(String productNo, String p2pId, String deviceName, VersionType type, UpdateInfo updateInfo) {
        super(deviceName, updateInfo, type);
        this.p2pId = p2pId;
        this.productNo = productNo;
        // Only these three series get a topic; for any other product pubTopic stays null.
        if(LockType.isA8Series(productNo)){
            pubTopic = "doorlock/a8/"+p2pId+"/cmd";
        }
        else if(LockType.isL8Series(productNo)){
            pubTopic = "doorlock/l8/"+p2pId+"/cmd";
        }
        else if(LockType.isH8Series(productNo)){
            pubTopic = "doorlock/h8/"+p2pId+"/cmd";
        }
        // The subscription opens at construction, before start publishes anything, and lasts until
        // end disposes it.
        listenResult();
    }

    private String paramCmd(){
        JSONObject object = new JSONObject();
        object.put("url",updateInfo.newVersionUrl);
        object.put("md5",updateInfo.newVersionMd5);
        // Only Dap and WifiFw set a method; any other type sends just url and md5.
        if(type == VersionType.Dap)
            object.put("method","update");
        else if(type == VersionType.WifiFw)
            object.put("method","updateWifi");

        return object.toJSONString();
    }

    private void listenResult(){
        disposable = new EventObserver(true) {
            @Override
            public void onEvent(EventInfo event) {
                // 101: incoming MQTT message
                if(event.what== 101){
                    // arg3 carries the raw message text. A string without "method" is not a lock
                    // reply and is skipped.
                    String msgId = (String) event.arg3;
                    if(!msgId.contains("method"))
                        return;

                    // Default failure text. It is kept for a version mismatch and for any reply
                    // code other than -1 and -2.
                    String msgSendErr = "升级失败";
                    if(msgId.contains("VersionReport")){
                        if(!isUpdate)
                            return;

                        VersionReport v = JSON.parseObject(msgId,VersionReport.class);
                        String newVersionName = updateInfo.newVersion;
                        String reportVersionName = "";

                        if(type == VersionType.WifiFw){
                            reportVersionName = v.data.event.wifiFWVersion;

                            // Normalises the prefix before comparing. Expected "Hi01-V1.2.0"
                            // against reported "1.2.0" becomes "1.2.0" against "1.2.0". When both
                            // carry "Hi01-V", the next branch strips it from both.
                            if(newVersionName.startsWith("H") && !reportVersionName.startsWith("H")){
                                newVersionName = newVersionName.replace("Hi01-V","");
                                LogUtil.d("pcm","newVersionName remove Hi:"+newVersionName);
                            }
                            if(newVersionName.startsWith("Hi01-V") && reportVersionName.startsWith("Hi01-V")){
                                newVersionName = newVersionName.replace("Hi01-V","");
                                reportVersionName = reportVersionName.replace("Hi01-V","");
                                LogUtil.d("pcm","newVersionName remove Hi:"+newVersionName);
                                LogUtil.d("pcm","newReportVersion remove Hi:"+reportVersionName);
                            }
                        }
                        else if(type == VersionType.Dap){
                            reportVersionName = v.data.event.appVersion;
                        }

                        LogUtil.d("pcm","newVersionName:"+newVersionName);
                        LogUtil.d("pcm","reportVersionName:"+reportVersionName);
                        // An exact string match after normalising means success, and any other
                        // value means failure. Either way the method returns and ignores the rest
                        // of the message.
                        if(newVersionName.equals(reportVersionName)){
                            if(progressUiCallback != null)
                                progressUiCallback.onResult(0,"升级成功");
                            reportSuccess();
                        }
                        else{
                            if(progressUiCallback != null)
                                progressUiCallback.onResult(-1,msgSendErr);
                            reportFailed();
                        }
                        return;
                    }

                    // An acknowledgement of the update command. contains("update") also matches
                    // "updateWifi", so replies to both methods reach here.
                    if((msgId.contains("updateWifi")||msgId.contains("update")) && msgId.contains("code")) {
                        JSONObject object = JSON.parseObject(msgId);
                        int code = object.getIntValue("code");
                        // Code 0 means the lock has the file and is flashing it. There is no
                        // result yet; the code only arms isUpdate and waits for the VersionReport.
                        if(code == 0){
                            LogUtil.d("pcm","mqtt update：已下载完毕，正在升级");
                            isUpdate = true;
                            return;
                        }

                        if(code == -1){
                            msgSendErr = "门锁下载升级文件失败，请检查门锁网络";
                        }
                        else if(code == -2){
                            msgSendErr = "文件数据校验失败";
                        }
                        if (progressUiCallback != null)
                            progressUiCallback.onResult(-1, msgSendErr);
                        reportFailed();
                    }
                }
            }
        };
    }

    @Override
    public void start() {
        // Publishing happens only after ApiWakeUp reports success. A failed wake ends the upgrade
        // as failed without sending anything.
        new ApiWakeUp(p2pId, productNo, isSuccess -> {
            if(isSuccess){
                LogUtil.d("pcm","mqtt升级，唤醒成功");
                // With no MQTT client nothing is sent, and neither a wait nor a result is
                // reported.
                if(AppContext.getMqtt() != null) {
                    AppContext.getMqtt().sendMqttMsg(pubTopic, paramCmd());
                    if(progressUiCallback != null)
                        progressUiCallback.onWait(120000,"正在升级中...");
                    reportUpdating();
                }
            }
            else{
                if(progressUiCallback != null) {
                    progressUiCallback.onResult(-1, "唤醒失败,请检查门锁网络");
                }
                reportFailed();
            }
        }).action();
    }

    @Override
    public void end() {
        // Disposing after super.end stops further MQTT events from reaching this instance.
        super.end();
        if(disposable != null)
            disposable.dispose();
    }
}
