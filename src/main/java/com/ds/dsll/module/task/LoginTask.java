/*
 * Logs a user in by password, by a token-based login request, or through verityCode with a
 * verification code. Each request's reply goes through parse, which either reports a failure or
 * stores the login in UserData. On success, parse starts InitTask and then the getFamilyList →
 * getDevices chain. result.taskComplete receives the login's DataBean only at the end of the
 * device step, whether that step succeeds or fails. A failure in the family list step is passed to
 * result.taskFailed instead.
 */
package com.ds.dsll.module.task;

import android.os.Build;
import android.text.TextUtils;

import com.ds.dsll.module.data.UserData;
import com.ds.dsll.module.http.HttpContext;
import com.ds.dsll.module.http.RespObserver;
import com.ds.dsll.module.http.bean.request.CodeRegInfo;
import com.ds.dsll.module.http.bean.request.PwdRegInfo;
import com.ds.dsll.module.http.bean.response.GetFamilyListBean;
import com.ds.dsll.module.http.bean.response.LoginUserBean;
import com.ds.dsll.module.http.bean.response.RoomDevices;

import java.util.List;

/**
 * @description 用户登录
 */
public class LoginTask extends Task {

    /**
     * action dispatches on these two values; any other loginType makes action send no request at
     * all.
     */
    public final static int TYPE_PWD = 1;
    public final static int TYPE_CODE = 2;

    /**
     * Also decides in parse how the credentials are stored: TYPE_PWD stores args1 and args2
     * through setUserLogin, and any other type stores only args1 through setCodeLogin.
     */
    public final int loginType;
    public String args1, args2;

    public LoginTask(int type, TaskResult<LoginUserBean.DataBean> result) {
        super(result);
        loginType = type;
    }

    /**
     * ss must hold at least two elements, or this throws ArrayIndexOutOfBoundsException; any
     * further elements are ignored.
     */
    public LoginTask(int type, TaskResult<LoginUserBean.DataBean> result, String... ss) {
        this(type, result);
        args1 = ss[0];
        args2 = ss[1];
    }


    @Override
    public void action() {
        switch (loginType) {
            case TYPE_PWD:
                userLogin();
                break;
            case TYPE_CODE:
                codeLogin();
                break;
        }
    }

    /**
     * Sends mobile and code straight from its parameters. It also sets args1 = mobile, so parse
     * can pass it to setCodeLogin when loginType is not TYPE_PWD.
     */
    public void verityCode(String mobile, String code) {
        args1 = mobile;
        disposable = HttpContext.apply(HttpContext.getApi().verCodeLogin(new CodeRegInfo(mobile, code, getPhoneInfo(), "2.1.8")))
                .subscribeWith(new RespObserver<LoginUserBean>() {
                    @Override
                    public void onCompleted(int code, LoginUserBean value) {
                        disposable.dispose();
                        parse(value);
                    }
                });
    }

    private void userLogin() {
        disposable = HttpContext.apply(HttpContext.getApi().appLogin(new PwdRegInfo(args1, args2, getPhoneInfo(), "2.1.8")))
                .subscribeWith(new RespObserver<LoginUserBean>() {

                    @Override
                    public void onCompleted(int code, LoginUserBean value) {
                        disposable.dispose();
                        parse(value);
                    }
                });
    }

    /**
     * In "%1s" the digit is a minimum width, not an argument index. Values are not padded unless
     * empty, so ("Google", "Pixel 7", "14") gives "Google,Pixel 7,Android14".
     */
    private String getPhoneInfo() {
        return String.format("%1s,%2s,Android%3s",
                Build.MANUFACTURER,
                Build.MODEL,
                Build.VERSION.RELEASE);
    }

    private void codeLogin() {
        // args1 goes first and args2 last, with the phone info and "2.1.8" in between, the same
        // version string used by the other two login requests.
        disposable = HttpContext.apply(HttpContext.getApi().tokenLogin(args1, getPhoneInfo(), "2.1.8", args2))
                .subscribeWith(new RespObserver<LoginUserBean>() {
                    @Override
                    public void onCompleted(int code, LoginUserBean value) {
                        disposable.dispose();
                        parse(value);
                    }
                });
    }

    // 获取用户所有的家，和默认家的设备列表
    private void getFamilyList(final LoginUserBean value) {
        new GetFamilyListTask(new TaskResult<List<GetFamilyListBean.Data>>() {

            @Override
            public void taskComplete(List<GetFamilyListBean.Data> result) {
                String familyId = UserData.INSTANCE.getFamilyId();

                String familyName = UserData.INSTANCE.getFamilyName();
                String familyPermission = UserData.INSTANCE.getFamilyPermission();

                //判断是否owner ，获取家庭信息
                if (TextUtils.isEmpty(familyId) || TextUtils.isEmpty(familyName) || TextUtils.isEmpty(familyPermission)) {
                    for (int i = 0; i < result.size(); i++) {
                        if ("1".equals(result.get(i).getHomeMemberType())) {
                            UserData.INSTANCE.setFamily(
                                    result.get(i).getName(),
                                    String.valueOf(result.get(i).getHomeId()),
                                    result.get(i).getPermissions()
                            );
                        }
                    }
                }
                // Runs even when no family was set, using whatever family id UserData holds at
                // this point.
                getDevices(value);

            }

            @Override
            public void taskFailed(int code, String msg) {
                // Login data has already been stored by parse, yet the caller is told the login
                // failed.
                if (LoginTask.this.result != null) LoginTask.this.result.taskFailed(code, msg);
            }
        }).action();
    }

    private void getDevices(LoginUserBean value) {
        new DeviceListTask("", "", "", UserData.INSTANCE.getFamilyId(), new TaskResult<RoomDevices>() {
            @Override
            public void taskComplete(RoomDevices result) {
                if (result != null && result.getData() != null) {
                    // Only a reply with data updates deviceSize; otherwise the earlier count
                    // stays.
                    UserData.INSTANCE.deviceSize = result.getData().size();
                }
                if (LoginTask.this.result != null) {
                    LoginTask.this.result.taskComplete(value.data);
                }

            }

            @Override
            public void taskFailed(int code, String msg) {
                if (LoginTask.this.result != null) {
                    // A failed device query still completes the login with the stored login data.
                    LoginTask.this.result.taskComplete(value.data);
                }

            }
        }).action();
    }

    private void parse(LoginUserBean value) {
        if (value == null) {
            // A null reply maps to code 500 with a fixed message.
            if (result != null) result.taskFailed(500, "登录异常");
            return;
        }
        if (value.data != null) {
            UserData.INSTANCE.setFromLogin(value.data);

            if (loginType == TYPE_PWD) UserData.INSTANCE.setUserLogin(args1, args2);
            else UserData.INSTANCE.setCodeLogin(args1);

            // Runs with no callback, so its outcome never reaches this task's result.
            new InitTask(null).action();
            getFamilyList(value);
        } else if (result != null) result.taskFailed(value.code, value.msg);
    }
}
