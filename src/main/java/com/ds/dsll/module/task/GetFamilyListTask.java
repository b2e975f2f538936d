/*
 * Fetches the current user's family list and passes the list from the response to the TaskResult.
 * onCompleted disposes the request, reports the data list for code 0, and otherwise reports the
 * server's code and message.
 */
package com.ds.dsll.module.task;

import com.ds.dsll.module.data.UserData;
import com.ds.dsll.module.http.HttpContext;
import com.ds.dsll.module.http.RespObserver;
import com.ds.dsll.module.http.bean.response.GetFamilyListBean;

import java.util.List;

public class GetFamilyListTask extends Task {

    /**
     * The listener expects the data list, matching what onCompleted passes on.
     */
    public GetFamilyListTask(TaskResult<List<GetFamilyListBean.Data>> result) {
        super(result);
    }

    @Override
    public void action() {
        disposable = HttpContext.apply(HttpContext.getApi().getFamilyList(UserData.INSTANCE.getUserId(), UserData.INSTANCE.getToken()))
                .subscribeWith(new RespObserver<GetFamilyListBean>() {
                    @Override
                    public void onCompleted(int code, GetFamilyListBean response) {
                        disposable.dispose();
                        if (response != null) {
                            if (response.code == 0) {
                                // Only the data list is passed on, not the wrapping response.
                                result.taskComplete(response.getData());
                            } else {
                                result.taskFailed(response.code, response.msg);
                            }
                        } else {
                            // A null response is reported with the transport code and a null
                            // message.
                            result.taskFailed(code, null);
                        }
                    }
                });
    }
}
