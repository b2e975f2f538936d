/*
 * Resets a user's password by sending code, mobile and password to the server. It sends no token.
 * On code 0 the whole Response goes to result; otherwise the code and message are reported.
 */
package com.ds.dsll.module.task;

import com.ds.dsll.module.http.HttpContext;
import com.ds.dsll.module.http.RespObserver;
import com.ds.dsll.module.http.bean.response.Response;

/**
 * @description 重置用户密码
 */
public class SetPwdTask extends Task {
    public final String code;
    public final String mobile;
    public final String password;

    /**
     * s must hold at least three elements in the order code, mobile, password.
     */
    public SetPwdTask(TaskResult result, String... s) {
        super(result);
        code = s[0];
        mobile = s[1];
        password = s[2];
    }

    @Override
    public void action() {
        disposable = HttpContext.apply(HttpContext.getApi().resetPwd(code, mobile, password))
                .subscribeWith(new RespObserver<Response>() {

                    @Override
                    public void onCompleted(int code, Response value) {
                        // Inside this callback, code is the observer's parameter and hides the
                        // field of the same name.
                        disposable.dispose();
                        if (value != null) {
                            if (value.code == 0) {
                                // result is called without a null check, so this task needs a
                                // non-null result.
                                result.taskComplete(value);
                            } else {
                                result.taskFailed(value.code, value.msg);
                            }
                        } else {
                            result.taskFailed(code, "");
                        }
                    }
                });
    }
}
