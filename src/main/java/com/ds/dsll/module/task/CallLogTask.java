/*
 * Fetches one page of call-log entries for a device from the HTTP API and reports the outcome to
 * the task's TaskResult. action() subscribes a RespObserver whose onCompleted first disposes the
 * request, then calls taskComplete when the page has rows and taskFailed in every other case.
 */
package com.ds.dsll.module.task;

import com.ds.dsll.module.data.UserData;
import com.ds.dsll.module.http.HttpContext;
import com.ds.dsll.module.http.RespObserver;
import com.ds.dsll.product.t8.bean.CallLogListBean;

public class CallLogTask extends Task<CallLogListBean> {

    public final String deviceId;
    public final String phone;
    public final String contactsId;
    public final String pageNum;
    public final String pageSize;

    public CallLogTask(String deviceId, String phone, String contactsId, String pageNum, String pageSize, TaskResult<CallLogListBean> result) {
        super(result);
        this.deviceId = deviceId;
        this.phone = phone;
        this.contactsId = contactsId;
        this.pageNum = pageNum;
        this.pageSize = pageSize;
    }

    @Override
    public void action() {
        // Sends deviceId, pageNum, pageSize and contactsId plus an empty string and the current
        // user token; the Disposable is stored so onCompleted can release it.
        disposable = HttpContext.apply(HttpContext.getApi().getCallLogList(deviceId, pageNum, pageSize, contactsId, "", UserData.INSTANCE.getToken()))
                .subscribeWith(new RespObserver<CallLogListBean>() {
                    @Override
                    public void onCompleted(int code, CallLogListBean status) {
                        // The response has already arrived, so disposing first only drops the
                        // subscription; the result callbacks below still run.
                        disposable.dispose();
                        // A null response is reported through taskFailed with the response code.
                        if (status != null) {
                            // An empty page counts as failure: taskFailed receives the response's
                            // total as its code, so a page with no rows and total 0 reports code 0
                            // with the server message.
                            if (status.getRows().size() != 0) {
                                if (result != null) {
                                    result.taskComplete(status);
                                }
                            } else {
                                if (result != null) {
                                    result.taskFailed(status.getTotal(), status.getMsg());
                                }
                            }
                        } else if (result != null) {
                            result.taskFailed(code, "");
                        }
                    }
                });
    }
}
