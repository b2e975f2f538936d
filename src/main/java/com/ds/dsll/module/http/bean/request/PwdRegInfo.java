/*
 * Immutable request body with a login name, a password and two version Strings, all final and set
 * once in the constructor.
 */
package com.ds.dsll.module.http.bean.request;

public class PwdRegInfo {

    public final String loginname;
    public final String password;
    public final String phoneVersion;
    public final String appVersion;

    /**
     * The parameter version is stored in phoneVersion; all four are Strings, so argument order is
     * not checked.
     */
    public PwdRegInfo(String loginname, String password,String version, String appVersion) {
        this.loginname = loginname;
        this.password = password;
        this.phoneVersion = version;
        this.appVersion = appVersion;
    }
}
