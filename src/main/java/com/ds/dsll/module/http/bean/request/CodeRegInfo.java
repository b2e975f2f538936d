/*
 * Immutable request body of four final Strings, all set once in the constructor.
 */
package com.ds.dsll.module.http.bean.request;

public class CodeRegInfo {
    public final String mobile;
    public final String code;
    public final String phoneVersion;
    public final String appVersion;

    /**
     * The parameter version is stored in phoneVersion, and all four are Strings, so swapped
     * arguments still compile.
     */
    public CodeRegInfo(String mobile, String code, String version, String appVersion) {
        this.mobile = mobile;
        this.code = code;
        this.phoneVersion = version;
        this.appVersion = appVersion;
    }
}
