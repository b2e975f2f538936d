/*
 * Keeps the signed-in user's session data in an enum singleton, each value held both in a field
 * and in the default MMKV store. Most setters write both. Getters return the field and fall back
 * to the stored value when the field is empty (or when loginType is 0), so values survive a
 * process restart without calling parse. parse eagerly reloads only the login-related subset.
 * clear blanks the user, family and C8 entries, closes the MQTT connection if there is one, and
 * then posts event 700. DeviceManager takes the token and user id from getToken and getUserId.
 */
package com.ds.dsll.module.data;

import android.text.TextUtils;

import com.ds.dsll.app.AppContext;
import com.ds.dsll.module.base.route.EventBus;
import com.ds.dsll.module.base.route.EventInfo;
import com.ds.dsll.module.http.bean.response.LoginUserBean;

import java.util.List;

/**
 * 功能：用户数据存储。
 */

public enum UserData {
    /**
     * As an enum constant, this is the only instance the JVM allows.
     */
    INSTANCE;

    public final static String KEY_USER_ID = "user_id";

    public final static String KEY_USER_NAME = "user_name";

    public final static String KEY_PWD = "user_pwd";

    public final static String KEY_MOBILE = "user_mobile";

    public final static String KEY_TOKEN = "user_token";

    public final static String KEY_LOGIN_TYPE = "login_type";

    public final static String KEY_NICK_NAME = "nickName";

    public final static String KEY_AVATAR_URL = "avatar_url";

    public final static String KEY_FAMILY_NAME = "family_name";

    public final static String KEY_FAMILY_ID = "family_id";

    public final static String KEY_FAMILY_PERMISSION = "family_permission";

    //C8陌生人通行数量权限
    public static final String KEY_C8_PERSON_PASS_AMOUNT = "person_pass_amount";
    //C8陌生人录像权限
    public static final String KEY_C8_STRANGER_RECORD = "stranger_record";
    //C8远程开门权限
    public static final String KEY_C8_REMOTE_OPEN_DOOR = "remote_open_door";
    //C8手机端呼叫权限
    public static final String KEY_C8_OPEN_TALKBACK = "open_talkback";
    //C8工作状态权限
    public static final String KEY_C8_WORK_STATUS = "work_status";
    //C8 设置权限
    public static final String KEY_C8_SETTING = "settings";



    /**
     * An empty string marks a field as not yet loaded; the matching getter then reads the stored
     * value instead.
     */
    public String userId = "";

    public String userName = "";

    public String mobile = "";

    public String token = "";

    /**
     * 0 means unset and makes getLoginType read the store; setUserLogin sets 1 and setCodeLogin
     * sets 2.
     */
    public int loginType = 0;

    public String nickName = "";

    public String avatarUrl = "";

    public String password = "";

    public int deviceSize = 0;

    public String familyName  = "";
    public String familyId  = "";
    public String familyPermission  = "";

    /**
     * Set only by setFromLogin and never persisted, so it is false after a restart until the next
     * login.
     */
    public boolean isNewUser;

    /**
     * Each holds its own key string when that permission has been granted and is empty otherwise.
     */
    public String c8PersonPassAmount  = "";
    public String c8StrangerRecord  = "";
    public String c8RemoteOpenDoor  = "";
    public String c8OpenTalkback  = "";
    public String c8WorkStatus  = "";
    public String c8Settings  = "";


    UserData() {
    }

    /**
     * decodeInt returns 0 for a missing login type. Nick name, avatar, family and C8 fields are
     * not loaded here; their getters fetch them on demand.
     */
    public void parse() {
        userId = MmkvHelper.getInstance().decodeString(KEY_USER_ID,"");
        userName = MmkvHelper.getInstance().decodeString(KEY_USER_NAME,"");
        password = MmkvHelper.getInstance().decodeString(KEY_PWD,"");
        mobile = MmkvHelper.getInstance().decodeString(KEY_MOBILE,"");
        loginType = MmkvHelper.getInstance().decodeInt(KEY_LOGIN_TYPE);
        token = MmkvHelper.getInstance().decodeString(KEY_TOKEN,"");
    }

    /**
     * loginType, password and isNewUser are left as they are; everything else is set to "" both in
     * memory and in the store.
     */
    public void clear() {
        userId = "";
        MmkvHelper.getInstance().encode(KEY_USER_ID, "");
        userName = "";
        MmkvHelper.getInstance().encode(KEY_USER_NAME, "");
        token = "";
        MmkvHelper.getInstance().encode(KEY_TOKEN, "");
        mobile = "";
        MmkvHelper.getInstance().encode(KEY_MOBILE, "");
        nickName = "";
        MmkvHelper.getInstance().encode(KEY_NICK_NAME, "");
        avatarUrl = "";
        MmkvHelper.getInstance().encode(KEY_AVATAR_URL, "");
        familyName = "";
        MmkvHelper.getInstance().encode(KEY_FAMILY_NAME, "");
        familyId = "";
        MmkvHelper.getInstance().encode(KEY_FAMILY_ID, "");
        familyPermission = "";
        MmkvHelper.getInstance().encode(KEY_C8_PERSON_PASS_AMOUNT, "");
        c8PersonPassAmount = "";
        MmkvHelper.getInstance().encode(KEY_C8_STRANGER_RECORD, "");
        c8StrangerRecord = "";
        MmkvHelper.getInstance().encode(KEY_C8_REMOTE_OPEN_DOOR, "");
        c8RemoteOpenDoor = "";
        MmkvHelper.getInstance().encode(KEY_C8_OPEN_TALKBACK, "");
        c8OpenTalkback = "";
        MmkvHelper.getInstance().encode(KEY_C8_WORK_STATUS, "");
        c8WorkStatus = "";
        MmkvHelper.getInstance().encode(KEY_C8_SETTING, "");
        c8Settings = "";
        MmkvHelper.getInstance().encode(KEY_FAMILY_PERMISSION, "");
        if (AppContext.getMqtt() != null) {
            AppContext.getMqtt().close();
        }
        // 通知已退出登录
        EventBus.send(new EventInfo(700));

    }

    /**
     * 账号密码登陆。
     */
    public void setUserLogin(String userName, String pwd) {
        // The password is stored as given, next to the user name, under KEY_PWD.
        loginType = 1;
        this.userName = userName;
        MmkvHelper.getInstance().encode(KEY_USER_NAME, this.userName);
        MmkvHelper.getInstance().encode(KEY_PWD, pwd);
        this.password = pwd;
        MmkvHelper.getInstance().encode(KEY_LOGIN_TYPE, 1);
    }

    public void resetPwd(String pwd) {
        MmkvHelper.getInstance().encode(KEY_PWD, pwd);
        this.password = pwd;
    }

    /**
     * 验证码登陆。
     */
    public void setCodeLogin(String mobilePhone) {
        // Only the stored mobile is updated, not the mobile field, so getMobile returns the new
        // number only while the field is empty.
        loginType = 2;
        MmkvHelper.getInstance().encode(KEY_MOBILE, mobilePhone);
        MmkvHelper.getInstance().encode(KEY_LOGIN_TYPE, 2);
    }

    /**
     * Memory only; after a restart getUserName returns the last stored name.
     */
    public void setUserName(String userName) {
        this.userName = userName;
    }

    /**
     * For example, with userName "" and a stored "bob" it returns "bob"; if both are empty it
     * returns "".
     */
    public String getUserName() {
        return TextUtils.isEmpty(userName) ? MmkvHelper.getInstance().getString(KEY_USER_NAME, "") : userName;
    }


    public String getPassword() {
        return TextUtils.isEmpty(password) ? MmkvHelper.getInstance().getString(KEY_PWD, "") : password;
    }

    /**
     * Unlike setNickName and setAvatarUrl, nothing is persisted here, so a restart brings back the
     * stored values.
     */
    public void changeUserData(String nickName, String avatarUrl) {
        this.nickName = nickName;
        this.avatarUrl = avatarUrl;
    }

    /**
     * 接收登陆数据。
     */
    public void setFromLogin(LoginUserBean.DataBean dataBean) {
        // With a null user nothing changes, including the token, so the previous session values
        // remain.
        if (dataBean.user != null) {
            userId = dataBean.user.userId + "";
            MmkvHelper.getInstance().encode(KEY_USER_ID, userId);
            userName = dataBean.user.userName;
            MmkvHelper.getInstance().encode(KEY_USER_NAME, userName);
            token = dataBean.token;
            MmkvHelper.getInstance().encode(KEY_TOKEN, token);
            mobile = dataBean.user.mobile;
            MmkvHelper.getInstance().encode(KEY_MOBILE, mobile);
            nickName = dataBean.user.nickName;
            MmkvHelper.getInstance().encode(KEY_NICK_NAME, nickName);
            avatarUrl = dataBean.user.pic;
            MmkvHelper.getInstance().encode(KEY_AVATAR_URL, avatarUrl);
            String newUser = dataBean.user.isNewUser;
            // True only for the exact string "1"; null, "0" or any other value gives false.
            isNewUser = null != newUser && newUser.equals("1");
        }
    }

    public boolean isNewUser() {
        return isNewUser;
    }

    public String getUserId() {
        return TextUtils.isEmpty(userId) ? MmkvHelper.getInstance().getString(KEY_USER_ID, "") : userId;
    }

    public String getToken() {
        return TextUtils.isEmpty(token) ? MmkvHelper.getInstance().getString(KEY_TOKEN, "") : token;
    }

    /**
     * Falls back to the stored int, which is 0 if none was ever written.
     */
    public int getLoginType() {
        return loginType == 0 ? MmkvHelper.getInstance().getInt(KEY_LOGIN_TYPE, 0) : loginType;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
        MmkvHelper.getInstance().encode(KEY_NICK_NAME, this.nickName);
    }

    public void setAvatarUrl(String avatarUrl) {
        this.avatarUrl = avatarUrl;
        MmkvHelper.getInstance().encode(KEY_AVATAR_URL, this.avatarUrl);
    }

    /**
     * Writes all three values at once; the single-value setters below each update one of them.
     */
    public void setFamily(String familyName, String familyId, String familyPermission){
        this.familyName = familyName;
        this.familyId = familyId;
        this.familyPermission = familyPermission;
        MmkvHelper.getInstance().encode(KEY_FAMILY_NAME, this.familyName);
        MmkvHelper.getInstance().encode(KEY_FAMILY_ID, this.familyId);
        MmkvHelper.getInstance().encode(KEY_FAMILY_PERMISSION, this.familyPermission);
    }

    public void setFamilyName(String familyName) {
        this.familyName = familyName;
        MmkvHelper.getInstance().encode(KEY_FAMILY_NAME, this.familyName);
    }

    public void setFamilyId(String familyId) {
        this.familyId = familyId;
        MmkvHelper.getInstance().encode(KEY_FAMILY_ID, this.familyId);
    }

    public void setFamilyPermission(String permission) {
        this.familyPermission = permission;
        MmkvHelper.getInstance().encode(KEY_FAMILY_PERMISSION, this.familyPermission);
    }

    /**
     * Each list entry that equals one of the six C8 keys stores that key as its own value. For
     * example, ["settings", "x"] sets c8Settings to "settings" and ignores "x". Permissions
     * missing from the list keep their earlier value; clearC8Permission resets all six.
     */
    public void setC8Permission(List<String> list){
        for (int i=0;i<list.size();i++){
            if (list.get(i).equals(KEY_C8_PERSON_PASS_AMOUNT)){
                this.c8PersonPassAmount = KEY_C8_PERSON_PASS_AMOUNT;
                MmkvHelper.getInstance().encode(KEY_C8_PERSON_PASS_AMOUNT, this.c8PersonPassAmount);
            }
            if (list.get(i).equals(KEY_C8_STRANGER_RECORD)){
                this.c8StrangerRecord = KEY_C8_STRANGER_RECORD;
                MmkvHelper.getInstance().encode(KEY_C8_STRANGER_RECORD, this.c8StrangerRecord);
            }
            if (list.get(i).equals(KEY_C8_REMOTE_OPEN_DOOR)){
                this.c8RemoteOpenDoor = KEY_C8_REMOTE_OPEN_DOOR;
                MmkvHelper.getInstance().encode(KEY_C8_REMOTE_OPEN_DOOR, this.c8RemoteOpenDoor);
            }
            if (list.get(i).equals(KEY_C8_OPEN_TALKBACK)){
                this.c8OpenTalkback = KEY_C8_OPEN_TALKBACK;
                MmkvHelper.getInstance().encode(KEY_C8_OPEN_TALKBACK, this.c8OpenTalkback);
            }
            if (list.get(i).equals(KEY_C8_WORK_STATUS)){
                this.c8WorkStatus = KEY_C8_WORK_STATUS;
                MmkvHelper.getInstance().encode(KEY_C8_WORK_STATUS, this.c8WorkStatus);
            }
            if (list.get(i).equals(KEY_C8_SETTING)){
                this.c8Settings = KEY_C8_SETTING;
                MmkvHelper.getInstance().encode(KEY_C8_SETTING, this.c8Settings);
            }
        }
    }

    public String getNickName() {
        return TextUtils.isEmpty(nickName) ? MmkvHelper.getInstance().getString(KEY_NICK_NAME, "") : nickName;
    }

    public String getMobile() {
        return TextUtils.isEmpty(mobile) ? MmkvHelper.getInstance().getString(KEY_MOBILE, "") : mobile;
    }

    public String getAvatarUrl() {
        return TextUtils.isEmpty(avatarUrl) ? MmkvHelper.getInstance().getString(KEY_AVATAR_URL, "") : avatarUrl;
    }

    public String getFamilyName() {
        return TextUtils.isEmpty(familyName) ? MmkvHelper.getInstance().getString(KEY_FAMILY_NAME, "") : familyName;
    }

    public String getFamilyId() {
        return TextUtils.isEmpty(familyId) ? MmkvHelper.getInstance().getString(KEY_FAMILY_ID, "") : familyId;
    }

    public String getFamilyPermission() {
        return TextUtils.isEmpty(familyPermission) ? MmkvHelper.getInstance().getString(KEY_FAMILY_PERMISSION, "") : familyPermission;
    }

    /**
     * A non-empty result (the key string itself) means the permission was granted by
     * setC8Permission.
     */
    public String getC8PersonPassAmount() {
        return TextUtils.isEmpty(c8PersonPassAmount) ? MmkvHelper.getInstance().getString(KEY_C8_PERSON_PASS_AMOUNT, "") : c8PersonPassAmount;
    }

    public String getC8StrangerRecord() {
        return TextUtils.isEmpty(c8StrangerRecord) ? MmkvHelper.getInstance().getString(KEY_C8_STRANGER_RECORD, "") : c8StrangerRecord;
    }

    public String getC8RemoteOpenDoor() {
        return TextUtils.isEmpty(c8RemoteOpenDoor) ? MmkvHelper.getInstance().getString(KEY_C8_REMOTE_OPEN_DOOR, "") : c8RemoteOpenDoor;
    }

    public String getC8OpenTalkback() {
        return TextUtils.isEmpty(c8OpenTalkback) ? MmkvHelper.getInstance().getString(KEY_C8_OPEN_TALKBACK, "") : c8OpenTalkback;
    }

    public String getC8WorkStatus() {
        return TextUtils.isEmpty(c8WorkStatus) ? MmkvHelper.getInstance().getString(KEY_C8_WORK_STATUS, "") : c8WorkStatus;
    }

    public String getC8Settings() {
        return TextUtils.isEmpty(c8Settings) ? MmkvHelper.getInstance().getString(KEY_C8_SETTING, "") : c8Settings;
    }

    /**
     * Resets only the six C8 permissions; user, family and login data are untouched.
     */
    public void clearC8Permission() {
        MmkvHelper.getInstance().encode(KEY_C8_PERSON_PASS_AMOUNT, "");
        this.c8PersonPassAmount = "";
        MmkvHelper.getInstance().encode(KEY_C8_STRANGER_RECORD, "");
        this.c8StrangerRecord = "";
        MmkvHelper.getInstance().encode(KEY_C8_REMOTE_OPEN_DOOR, "");
        this.c8RemoteOpenDoor = "";
        MmkvHelper.getInstance().encode(KEY_C8_OPEN_TALKBACK, "");
        this.c8OpenTalkback = "";
        MmkvHelper.getInstance().encode(KEY_C8_WORK_STATUS, "");
        this.c8WorkStatus = "";
        MmkvHelper.getInstance().encode(KEY_C8_SETTING, "");
        this.c8Settings = "";
    }
}
