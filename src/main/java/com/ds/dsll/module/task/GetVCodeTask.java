/*
 * Asks the server to send a verification code to a mobile number and reports code 0 as success,
 * any other code or a null response as failure. The request sends only the number and no user
 * token.
 */
package com.ds.dsll.module.task;

import com.ds.dsll.module.http.HttpContext;
import com.ds.dsll.module.http.RespObserver;
import com.ds.dsll.module.http.bean.request.GetVCodeBean;
import com.ds.dsll.module.http.bean.response.Response;

public class GetVCodeTask extends Task {

    public final String mobile;

    public GetVCodeTask(String mobile, TaskResult result) {
        super(result);
        this.mobile = mobile;
    }

    @Override
    public void action() {
        // The number is wrapped in a GetVCodeBean request body.
        disposable = HttpContext.apply(HttpContext.getApi().getVCode(new GetVCodeBean(mobile))).subscribeWith(new RespObserver<Response>() {
            @Override
            public void onCompleted(int code, Response response) {
                disposable.dispose();
                // A null response is reported through taskFailed with the response code.
                if (response != null) {
                    // The whole Response goes to taskComplete, since success carries no data
                    // beyond the code.
                    if (response.code == 0) {
                        if (result != null) {
                            result.taskComplete(response);
                        }
                    } else {
                        if (result != null) {
                            result.taskFailed(response.code, response.msg);
                        }
                    }
                } else if (result != null) {
                    result.taskFailed(code, "");
                }
            }
        });
    }
}
