/*
 * Serializable user profile record in which Object fields keep whatever value the deserializer
 * produces, while the rest are Strings or ints.
 */
package com.ds.dsll.module.http.bean.request;

import java.io.Serializable;

public class UserBean implements Serializable{

    public int userId;
    public String nickName;
    public String userName;
    public String registrationID;
    public String email;
    public String birthday;
    public String mobile;
    public String pic;
    public String password;
    public Object searchValue;
    public Object remark;
    public String lastIp;
    public Object deptId;
    public String createBy;
    public String updateBy;
    public String pwdUpdateDate;
    public String createTime;
    public String updateTime;
    /**
     * loginErrorCount and isLocked are ints, but status, delFlag and isSetPwd are Strings, so
     * compare those as text.
     */
    public int loginErrorCount;
    public Object userSource;
    public int isLocked;
    public String delFlag;
    public String status;
    public Object lesseeId;
    public String lastLoginError;
    public String lastLogin;
    public Object serverNum;
    /**
     * isNewUser is an Object here, while LoginUserBean's nested user class declares it as a
     * String.
     */
    public Object isNewUser;
    public Object deviceNum;
    public String isSetPwd;
    public String regTime;
}
