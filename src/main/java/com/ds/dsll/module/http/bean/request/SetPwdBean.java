/*
 * Request body pairing a mobile number with a password.
 */
package com.ds.dsll.module.http.bean.request;

public class SetPwdBean {

    public String mobile;
    public String password;
}
