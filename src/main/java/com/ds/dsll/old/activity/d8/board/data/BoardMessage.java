/*
 * Holds one board message as a plain Serializable value, so it can be passed between screens as an
 * Intent extra. Its fields are public and also reachable through getters and setters, and it holds
 * no logic. The voice screen reads its message id, voice URL and duration text.
 */
package com.ds.dsll.old.activity.d8.board.data;

import java.io.Serializable;

public class BoardMessage implements Serializable {
    /**
     * A fixed serialVersionUID keeps serialized instances readable across builds while the fields
     * stay compatible.
     */
    public static final long serialVersionUID = 536871008L;

    /**
     * A boxed Long that may be null, unlike msgId, a primitive that defaults to 0.
     */
    public Long id;
    /**
     * deleteRecord passes this value, as a String, to MessageViewModel to pick the message to
     * remove.
     */
    public long msgId; //数据库消息自带ID
    public String userId;//帐号ID
    public String deviceId;//设备ID
    public String nickName;
    public String avatar;
    public long time;
    public String title;
    public String msg;
    public int type;
    /**
     * playRecord plays this URL only when no local recording path is set.
     */
    public String voiceUrl;
    public String oriUrl;
    /**
     * Shown as the timer text in edit mode; a value of "00:00" blocks the delete button.
     */
    public String durationDesc;//时长描述
    public long duration;//时长值
    public boolean isCheck;//是否选中，用与多选

    /**
     * Leaves every field at its default: references null, numbers 0, isCheck false.
     */
    public BoardMessage() {
    }

    /**
     * The parameters are not in field order; msgId comes seventh, after type, so callers must
     * follow this signature and not the declaration order.
     */
    public BoardMessage(Long id, String userId, long time, String title, String msg, int type, long msgId, String voiceUrl, String oriUrl, String nickName, String avatar, String deviceId, String durationDesc, long duration, boolean isCheck) {
        this.id = id;
        this.userId = userId;
        this.time = time;
        this.title = title;
        this.msg = msg;
        this.type = type;
        this.msgId = msgId;
        this.voiceUrl = voiceUrl;
        this.oriUrl = oriUrl;
        this.nickName = nickName;
        this.avatar = avatar;
        this.deviceId = deviceId;
        this.durationDesc = durationDesc;
        this.duration = duration;
        this.isCheck = isCheck;
    }

    public String getAvatar() {
        return avatar;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public long getDuration() {
        return duration;
    }

    public String getDurationDesc() {
        return durationDesc;
    }

    public Long getId() {
        return id;
    }

    public String getMsg() {
        return msg;
    }

    public long getMsgId() {
        return msgId;
    }

    public String getNickName() {
        return nickName;
    }

    public String getOriUrl() {
        return oriUrl;
    }

    public long getTime() {
        return time;
    }

    public String getTitle() {
        return title;
    }

    public int getType() {
        return type;
    }

    public String getUserId() {
        return userId;
    }

    public String getVoiceUrl() {
        return voiceUrl;
    }

    /**
     * The accessors drop the "is" prefix from the field name: isCheck() reads it and setCheck()
     * writes it.
     */
    public boolean isCheck() {
        return isCheck;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public void setCheck(boolean check) {
        isCheck = check;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public void setDurationDesc(String durationDesc) {
        this.durationDesc = durationDesc;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public void setMsgId(long msgId) {
        this.msgId = msgId;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public void setOriUrl(String oriUrl) {
        this.oriUrl = oriUrl;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setVoiceUrl(String voiceUrl) {
        this.voiceUrl = voiceUrl;
    }
}
