/*
 * Describes one contact entry with names, identifiers, status values and three phone-number
 * strings, and implements Parcelable so it can be passed between Android components. Instances
 * come from the empty constructor plus setters, from the all-fields constructor, or from CREATOR,
 * which calls the Parcel constructor. writeToParcel and the Parcel constructor handle all sixteen
 * fields in one shared order, and that order, not the declaration order, is what the two must
 * agree on.
 */
package com.ds.dsll.product.t8.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class Contact implements Parcelable {
    /**
     * Boxed Long, so an id can be null; it is parceled with writeValue, which stores a type tag
     * with the value, rather than with writeLong.
     */
    public Long id;
    public String name;
    public String indexName;//索引用
    public int enterpriseFlag;
    public long modifyTime;
    public int type;
    public int status;
    public String userName;
    public String deviceId;
    public String p2pId;
    public String belong; //该节点属于哪个 企业组织架构
    public String position;
    /**
     * The three number strings start as empty strings rather than null, so on a contact made with
     * the empty constructor their getters return empty text until set; the other two constructors
     * overwrite them with whatever they receive, null included.
     */
    public String mobileNumbers ="";
    public String fixNumbers ="";
    public String inlineNumbers ="";

    /**
     * Primitive long declared apart from the other identifiers; it is the last value written and
     * read in the Parcel sequence.
     */
    public long userId;

    /**
     * No-argument constructor: id and the other strings start null, numeric fields start at 0, and
     * the number strings keep their empty defaults.
     */
    public Contact() {
    }

    public String getMobileNumbers() {

        return mobileNumbers;
    }

    public long getModifyTime() {
        return modifyTime;
    }

    public int getEnterpriseFlag() {
        return enterpriseFlag;
    }

    public String getBelong() {
        return belong;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public String getFixNumbers() {
        return fixNumbers;
    }

    public Long getId() {
        return id;
    }

    public String getIndexName() {
        return indexName;
    }

    public String getInlineNumbers() {
        return inlineNumbers;
    }

    public String getName() {
        return name;
    }

    public String getP2pId() {
        return p2pId;
    }

    public String getPosition() {
        return position;
    }

    public int getStatus() {
        return status;
    }

    public int getType() {
        return type;
    }

    public String getUserName() {
        return userName;
    }

    public void setBelong(String belong) {
        this.belong = belong;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public void setEnterpriseFlag(int enterpriseFlag) {
        this.enterpriseFlag = enterpriseFlag;
    }

    public void setFixNumbers(String fixNumbers) {
        this.fixNumbers = fixNumbers;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public void setIndexName(String indexName) {
        this.indexName = indexName;
    }

    public void setInlineNumbers(String inlineNumbers) {
        this.inlineNumbers = inlineNumbers;
    }

    public void setMobileNumbers(String mobileNumbers) {
        this.mobileNumbers = mobileNumbers;
    }

    public void setModifyTime(long modifyTime) {
        this.modifyTime = modifyTime;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setP2pId(String p2pId) {
        this.p2pId = p2pId;
    }

    public void setPosition(String position) {
        this.position = position;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public long getUserId() {
        return userId;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }

    /**
     * Assigns each of the sixteen fields straight from its argument with no checks, so null number
     * strings replace the empty defaults; userId is the ninth parameter, between userName and
     * deviceId, not last as in the declarations, so callers must mind the positions of the long
     * arguments.
     */
    public Contact(Long id, String name, String indexName, int enterpriseFlag, long modifyTime, int type, int status, String userName, long userId, String deviceId, String p2pId, String belong, String position, String mobileNumbers, String fixNumbers, String inlineNumbers) {
        this.id = id;
        this.name = name;
        this.indexName = indexName;
        this.enterpriseFlag = enterpriseFlag;
        this.modifyTime = modifyTime;
        this.type = type;
        this.status = status;
        this.userName = userName;
        this.userId = userId;
        this.deviceId =deviceId;
        this.p2pId = p2pId;
        this.belong = belong;
        this.position = position;
        this.mobileNumbers = mobileNumbers;
        this.fixNumbers = fixNumbers;
        this.inlineNumbers = inlineNumbers;
    }

    @Override
    public int describeContents() {
        // Returns 0: none of the written values is a file descriptor.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This sequence is the layout read back by Contact(Parcel): the boxed id first, then
        // strings and numbers in turn, with userId last; flags is unused, and a field added here
        // needs its read at the same position there.
        dest.writeValue(this.id);
        dest.writeString(this.name);
        dest.writeString(this.indexName);
        dest.writeInt(this.enterpriseFlag);
        dest.writeLong(this.modifyTime);
        dest.writeInt(this.type);
        dest.writeInt(this.status);
        dest.writeString(this.userName);
        dest.writeString(this.deviceId);
        dest.writeString(this.p2pId);
        dest.writeString(this.belong);
        dest.writeString(this.position);
        dest.writeString(this.mobileNumbers);
        dest.writeString(this.fixNumbers);
        dest.writeString(this.inlineNumbers);
        dest.writeLong(this.userId);
    }

    public Contact(Parcel in) {
        // id is read back as a boxed value, so a contact parceled with a null id keeps it null.
        this.id = (Long) in.readValue(Long.class.getClassLoader());
        this.name = in.readString();
        this.indexName = in.readString();
        this.enterpriseFlag = in.readInt();
        this.modifyTime = in.readLong();
        this.type = in.readInt();
        this.status = in.readInt();
        this.userName = in.readString();
        this.deviceId = in.readString();
        this.p2pId = in.readString();
        this.belong = in.readString();
        this.position = in.readString();
        this.mobileNumbers = in.readString();
        this.fixNumbers = in.readString();
        this.inlineNumbers = in.readString();
        this.userId = in.readLong();
    }

    public static final Creator<Contact> CREATOR = new Creator<Contact>() {
        // createFromParcel hands the Parcel to Contact(Parcel); newArray returns an array of the
        // given size with all slots null.
        public Contact createFromParcel(Parcel source) {
            return new Contact(source);
        }

        public Contact[] newArray(int size) {
            return new Contact[size];
        }
    };
}
