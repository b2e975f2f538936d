/*
 * Carries one contact record with identifiers, text fields, numeric type flags, a duration and a
 * phone number, and implements Parcelable so it can be passed between Android components.
 * writeToParcel writes all eleven fields and the Parcel constructor, reached through CREATOR,
 * reads them back in the same order. Every numeric field is a primitive, so none of them can be
 * null and each starts at 0 on the empty constructor.
 */
package com.ds.dsll.product.t8.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 联系人bean
 */
public class LinkmanBean implements Parcelable {

    public long id;
    public long contactId;
    public String msg;
    public String type;
    public String userName;
    public String name;
    public int inType;
    public int inFlag;
    /**
     * Duration is a primitive long here and is parceled with writeLong, so the Parcel constructor
     * must read it with readLong.
     */
    public long duration;
    public int callType;
    public String phoneNumber;

    public LinkmanBean() {
    }

    public int getCallType() {
        return callType;
    }

    public long getContactId() {
        return contactId;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public long getDuration() {
        return duration;
    }

    public long getId() {
        return id;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        // Sequence is two longs, four strings, two ints, a long, an int and a string; the Parcel
        // constructor must read exactly these types in this order, and the flags argument i is
        // ignored.
        parcel.writeLong(id);
        parcel.writeLong(contactId);
        parcel.writeString(msg);
        parcel.writeString(type);
        parcel.writeString(userName);
        parcel.writeString(name);
        parcel.writeInt(inType);
        parcel.writeInt(inFlag);
        parcel.writeLong(duration);
        parcel.writeInt(callType);
        parcel.writeString(phoneNumber);
    }

    public static final Creator<LinkmanBean> CREATOR = new Creator<LinkmanBean>() {
        public LinkmanBean createFromParcel(Parcel source) {
            return new LinkmanBean(source);
        }

        public LinkmanBean[] newArray(int size) {
            return new LinkmanBean[size];
        }
    };

    public LinkmanBean(Parcel in) {
        // Reads follow writeToParcel field for field; a mismatch in type or position would misread
        // this field and every later one.
        id = in.readLong();
        contactId = in.readLong();
        msg = in.readString();
        type = in.readString();
        userName = in.readString();
        name = in.readString();
        inType = in.readInt();
        inFlag = in.readInt();
        duration = in.readLong();
        callType = in.readInt();
        phoneNumber = in.readString();
    }

    public int getInFlag() {
        return inFlag;
    }

    public int getInType() {
        return inType;
    }

    public String getMsg() {
        return msg;
    }

    public String getName() {
        return name;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public String getType() {
        return type;
    }

    public String getUserName() {
        return userName;
    }

    public void setCallType(int callType) {
        this.callType = callType;
    }

    public void setContactId(long contactId) {
        this.contactId = contactId;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setInFlag(int inFlag) {
        this.inFlag = inFlag;
    }

    public void setInType(int inType) {
        this.inType = inType;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

}
