/*
 * A plain serializable record for one board message, such as text or a voice clip, with its
 * sender's identity and a checked flag. Every field is public and also has a matching getter and
 * setter, so both access paths read and write the same state. None of them validates, converts or
 * copies what it is given.
 */
package com.ds.dsll.activity.d8.board.data;

import java.io.Serializable;

public class BoardMessage implements Serializable {
    
    /**
     * Fixed so that serialized instances stay readable across builds while the field layout stays
     * compatible; changing the number makes earlier serialized forms fail to deserialize with
     * InvalidClassException.
     */
    public static final long serialVersionUID = 536871008L;
    
    /**
     * Boxed Long so it can be null when no id has been assigned, unlike the primitive msgId, which
     * defaults to 0.
     */
    public Long id;
    
    public String userId;
    
    public long time;
    
    public String title;
    
    public String msg;
    
    public int type;
    
    public long msgId;
    
    public String voiceUrl;
    
    public String nickName;
    
    public String avatar;
    
    public String deviceId;
    
    /**
     * Display text kept beside the numeric duration below; the two are set independently and
     * nothing here keeps them consistent.
     */
    public String durationDesc;
    
    public long duration;
    
    /**
     * Accessed through isCheck() and setCheck(), not a getIsCheck/setIsCheck pair.
     */
    public boolean isCheck;
    
    
    /**
     * Assigns each argument to its field exactly as passed, including nulls; the argument order
     * matches the field declaration order.
     */
    public BoardMessage(Long id, String userId, long time, String title, String msg, int type, long msgId, String voiceUrl,
        String nickName, String avatar, String deviceId, String durationDesc, long duration, boolean isCheck) {
        this.id = id;
        this.userId = userId;
        this.time = time;
        this.title = title;
        this.msg = msg;
        this.type = type;
        this.msgId = msgId;
        this.voiceUrl = voiceUrl;
        this.nickName = nickName;
        this.avatar = avatar;
        this.deviceId = deviceId;
        this.durationDesc = durationDesc;
        this.duration = duration;
        this.isCheck = isCheck;
    }
    
    /**
     * Leaves every reference null, every number 0 and isCheck false until the setters or public
     * fields are used.
     */
    public BoardMessage() {
    }
    
    public String getAvatar() {
        return this.avatar;
    }
    
    public String getDeviceId() {
        return this.deviceId;
    }
    
    public long getDuration() {
        return this.duration;
    }
    
    public String getDurationDesc() {
        return this.durationDesc;
    }
    
    public Long getId() {
        return this.id;
    }
    
    public String getMsg() {
        return this.msg;
    }
    
    public long getMsgId() {
        return this.msgId;
    }
    
    
    public String getNickName() {
        return this.nickName;
    }
    
    public long getTime() {
        return this.time;
    }
    
    public String getTitle() {
        return this.title;
    }
    
    public int getType() {
        return this.type;
    }
    
    public String getUserId() {
        return this.userId;
    }
    
    public String getVoiceUrl() {
        return this.voiceUrl;
    }
    
    public boolean isCheck() {
        return this.isCheck;
    }
    
    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }
    
    public void setCheck(boolean isCheck) {
        this.isCheck = isCheck;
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
