package com.ds.dsll.testing;

import com.ds.dsll.module.data.UserData;
import com.ds.dsll.module.http.bean.response.LoginUserBean;
import com.ds.dsll.stub.server.CloudData;
import com.ds.dsll.stub.server.CloudServer;

import java.io.IOException;

/**
 * The start most tests share: the cloud server's stand-in emptied, and a user of it signed in the way the app keeps
 * one after a code login (UserData from the login answer, the user's own home chosen).
 */
public final class SignedIn {
    private SignedIn() {
    }

    public static CloudData.User as(String mobile) throws IOException {
        CloudServer cloud = CloudServer.shared();
        cloud.reset();
        CloudData.User user = cloud.data.addUser(mobile);
        CloudData.Home home = cloud.data.homesOf(user).get(0);
        LoginUserBean.DataBean login = new LoginUserBean.DataBean();
        login.token = user.token;
        login.user = new LoginUserBean.DataBean.UserBean();
        login.user.userId = user.userId;
        login.user.userName = user.userName;
        login.user.mobile = user.mobile;
        login.user.nickName = user.nickName;
        login.user.pic = user.pic;
        UserData.INSTANCE.setFromLogin(login);
        UserData.INSTANCE.setCodeLogin(mobile);
        UserData.INSTANCE.setFamily(home.name, String.valueOf(home.homeId), "1");
        return user;
    }
}
