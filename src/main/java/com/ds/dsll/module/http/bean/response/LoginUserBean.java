/*
 * Login response in which data holds the token, an int pwdUpdate and the logged-in user's profile.
 */
package com.ds.dsll.module.http.bean.response;

import java.io.Serializable;

public class LoginUserBean extends BaseResponse implements Serializable{

    public DataBean data;

    public static class DataBean implements Serializable {

        public UserBean user;
        public String token;
        /**
         * pwdUpdate is an int and stays 0 if it is not set.
         */
        public int pwdUpdate;

        /**
         * Profile parallel to request.UserBean, but here isNewUser is a String and isSetPwd is an
         * Object, the reverse of that class, so copying between them needs conversion.
         */
        public static class UserBean  implements Serializable{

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
            public int loginErrorCount;
            public Object userSource;
            public int isLocked;
            public String delFlag;
            public String status;
            public String isNewUser;
            public Object lesseeId;
            public String lastLoginError;
            public String lastLogin;
            public Object serverNum;
            public Object isSetPwd;
            public String regTime;

            public Object deviceNum;


        }
    }
}
