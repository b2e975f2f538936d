/*
 * Holds one call-log record as public, mutable fields with matching getters and setters, and
 * implements Parcelable so it can be passed between Android components. writeToParcel writes the
 * fields in a fixed sequence, and the Parcel constructor, reached through CREATOR, reads them back
 * in that same sequence, so the two must change together. The untyped params field appears in
 * toString but is not parceled, so a copy rebuilt from a Parcel has params null.
 */
package com.ds.dsll.product.t8.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class CallLogBean implements Parcelable {

    public String deviceId;
    public String callStartTime;
    public String callStatus;
    public String callType;
    /**
     * contactsId, deptId and id are primitive ints, so a bean made with the empty constructor
     * starts them at 0 rather than null, and they are parceled with writeInt.
     */
    public int contactsId;
    public String createBy;
    public String createTime;
    public int deptId;
    public String deviceType;
    public String duration;
    public int id;
    public String name;
    /**
     * Typed Object, so it holds any assigned value as is; toString prints it through its own
     * string form, and null prints as null.
     */
    public Object params;
    public String phone;
    public String remark;
    public String searchValue;
    public String updateBy;
    public String updateTime;

    /**
     * Empty constructor for filling a bean through setters or direct field access; every reference
     * field starts null.
     */
    public CallLogBean(){
    };

    public String getCallStartTime() {
        return callStartTime;
    }

    public String getCallStatus() {
        return callStatus;
    }

    public String getCallType() {
        return callType;
    }

    public int getContactsId() {
        return contactsId;
    }

    public String getCreateBy() {
        return createBy;
    }

    public String getCreateTime() {
        return createTime;
    }

    public int getDeptId() {
        return deptId;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public String getDeviceType() {
        return deviceType;
    }

    public String getDuration() {
        return duration;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public Object getParams() {
        return params;
    }

    public String getPhone() {
        return phone;
    }

    public String getRemark() {
        return remark;
    }

    public String getSearchValue() {
        return searchValue;
    }

    public String getUpdateBy() {
        return updateBy;
    }

    public String getUpdateTime() {
        return updateTime;
    }

    public void setCallStartTime(String callStartTime) {
        this.callStartTime = callStartTime;
    }

    public void setCallStatus(String callStatus) {
        this.callStatus = callStatus;
    }

    public void setCallType(String callType) {
        this.callType = callType;
    }

    public void setContactsId(int contactsId) {
        this.contactsId = contactsId;
    }

    public void setCreateBy(String createBy) {
        this.createBy = createBy;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public void setDeptId(int deptId) {
        this.deptId = deptId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public void setDeviceType(String deviceType) {
        this.deviceType = deviceType;
    }

    public void setDuration(String duration) {
        this.duration = duration;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setParams(Object params) {
        this.params = params;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public void setSearchValue(String searchValue) {
        this.searchValue = searchValue;
    }

    public void setUpdateBy(String updateBy) {
        this.updateBy = updateBy;
    }

    public void setUpdateTime(String updateTime) {
        this.updateTime = updateTime;
    }

    @Override
    public String toString() {
        return "CallLogBean{" +
                "deviceId='" + deviceId + '\'' +
                ", callStartTime='" + callStartTime + '\'' +
                ", callStatus='" + callStatus + '\'' +
                ", callType='" + callType + '\'' +
                ", contactsId=" + contactsId +
                ", createBy='" + createBy + '\'' +
                ", createTime='" + createTime + '\'' +
                ", deptId=" + deptId +
                ", deviceType='" + deviceType + '\'' +
                ", duration='" + duration + '\'' +
                ", id=" + id +
                ", name='" + name + '\'' +
                ", params=" + params +
                ", phone='" + phone + '\'' +
                ", remark='" + remark + '\'' +
                ", searchValue='" + searchValue + '\'' +
                ", updateBy='" + updateBy + '\'' +
                ", updateTime='" + updateTime + '\'' +
                '}';
    }

    @Override
    public int describeContents() {
        // Returns 0 because none of the written values is a file descriptor, so no content flag is
        // set.
        return 0;
    }

    // 将对象写入到parcel对象
    @Override
    public void writeToParcel(Parcel parcel, int i) {
        // Seventeen values are written, fourteen strings and three ints, and the flags argument i
        // is ignored; a Parcel stores no field names, so adding a field here without the matching
        // read at the same position in the Parcel constructor shifts every later read.
        parcel.writeString(deviceId);
        parcel.writeString(callStartTime);
        parcel.writeString(callStatus);
        parcel.writeString(callType);
        parcel.writeInt(contactsId);
        parcel.writeString(createBy);
        parcel.writeString(createTime);
        parcel.writeInt(deptId);
        parcel.writeString(deviceType);
        parcel.writeString(duration);
        parcel.writeInt(id);
        parcel.writeString(name);
        parcel.writeString(phone);
        parcel.writeString(remark);
        parcel.writeString(searchValue);
        parcel.writeString(updateBy);
        parcel.writeString(updateTime);
    }

    // 定义一个公开的静态字段Creator（Parcelable工厂的实例）
    public  static final Parcelable.Creator<CallLogBean> CREATOR =new Creator<CallLogBean>() {
        // createFromParcel delegates to the Parcel constructor; newArray only allocates a
        // CallLogBean array of length i whose slots are all null.
        @Override
        public CallLogBean createFromParcel(Parcel parcel) {
            return new CallLogBean(parcel);
        }

        @Override
        public CallLogBean[] newArray(int i) {
            return new CallLogBean[i];
        }
    };
    // 构造函数——接受一个Parcel对象，从字段读取各个值
    public CallLogBean(Parcel in) {
        // Reads must match writeToParcel in both type and position, e.g. the fifth value is
        // contactsId read with readInt; reading a string where an int was written misreads this
        // field and every one after it.
        deviceId= in.readString();
        callStartTime= in.readString();
        callStatus= in.readString();
        callType= in.readString();
        contactsId= in.readInt();
        createBy= in.readString();
        createTime= in.readString();
        deptId= in.readInt();
        deviceType= in.readString();
        duration= in.readString();
        id= in.readInt();
        name= in.readString();
        phone= in.readString();
        remark= in.readString();
        searchValue= in.readString();
        updateBy= in.readString();
        updateTime= in.readString();
    }
}
