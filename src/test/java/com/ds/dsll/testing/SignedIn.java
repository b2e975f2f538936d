package com.ds.dsll.testing;

import com.ds.dsll.module.data.UserData;
import com.ds.dsll.module.http.bean.response.LoginUserBean;
import com.ds.dsll.old.utis.ClickUtils;
import com.ds.dsll.stub.server.CloudData;
import com.ds.dsll.stub.server.CloudServer;

import org.robolectric.shadows.ShadowSystemClock;

import java.io.IOException;
import java.lang.reflect.Field;
import java.time.Duration;

/**
 * The start most tests share: the cloud server's stand-in emptied, and a user of it signed in the way the app keeps
 * one after a code login (UserData from the login answer, the user's own home chosen).
 */
public final class SignedIn {
    private SignedIn() {
    }

    /**
     * A phone's clock has run long since boot, and the app's double-tap guard (old.utis.ClickUtils) compares against
     * it; its last tap is static, so an earlier test's would swallow this test's first tap.
     */
    public static void freshTaps() {
        try {
            Field last = ClickUtils.class.getDeclaredField("lastClickTime");
            last.setAccessible(true);
            last.setLong(null, 0L);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        ShadowSystemClock.advanceBy(Duration.ofMinutes(10));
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
        freshTaps();
        return user;
    }
}
