/*
 * Holds one paged response of records: a message of any type, a numeric code, a total and a list
 * of Rows. RecordBean itself is a plain holder and does not implement Parcelable; only its nested
 * Rows type does. Rows parcels just a subset of its fields, so a row rebuilt from a Parcel keeps
 * only those and has the rest null.
 */
package com.ds.dsll.product.t8.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class RecordBean {

    /**
     * Typed Object, so any value assigned is kept as is; code reading it must check its type
     * before treating it as text.
     */
    public Object msg;
    public int code;
    /**
     * Stored as given and independent of the size of rows.
     */
    public int total;
    public List<Rows> rows;

    public int getCode() {
        return code;
    }

    public Object getMsg() {
        return msg;
    }

    public List<Rows> getRows() {
        return rows;
    }

    public int getTotal() {
        return total;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public void setMsg(Object msg) {
        this.msg = msg;
    }

    public void setRows(List<Rows> rows) {
        this.rows = rows;
    }

    public void setTotal(int total) {
        this.total = total;
    }

    /**
     * Rows declares only the Parcel constructor, so Java supplies no no-argument one and new
     * Rows() does not compile; direct construction needs a Parcel.
     */
    public static class Rows implements Parcelable{
        /**
         * params : {}
         */

        public String createBy;
        public String createTime;
        /**
         * The nine Object-typed fields (deptId, endTime, remark, searchValue, startTime, status,
         * type, updateTime, userId) hold any assigned value and are never parceled, so they are
         * null on every Rows built from a Parcel.
         */
        public Object deptId;
        public String deviceId;
        public String duration;
        public Object endTime;
        public String fileUrl;
        public int id;
        public String name;
        /**
         * Typed as the empty nested Params class, so it carries no data of its own, and it is not
         * parceled either.
         */
        public Params params;
        public Object remark;
        public Object searchValue;
        public Object startTime;
        public Object status;
        public Object type;
        public String updateBy;
        public Object updateTime;
        public Object userId;
        /**
         * Boolean with setter setSelect and getter isSelect; it defaults to false and, unlike the
         * Object fields, is carried through parceling as one byte.
         */
        public boolean isSelect;

        public String getCreateBy() {
            return createBy;
        }

        public String getCreateTime() {
            return createTime;
        }

        public Object getDeptId() {
            return deptId;
        }

        public String getDeviceId() {
            return deviceId;
        }

        public String getDuration() {
            return duration;
        }

        public Object getEndTime() {
            return endTime;
        }

        public String getFileUrl() {
            return fileUrl;
        }

        public int getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        public Params getParams() {
            return params;
        }

        public Object getRemark() {
            return remark;
        }

        public Object getSearchValue() {
            return searchValue;
        }

        public Object getStartTime() {
            return startTime;
        }

        public Object getStatus() {
            return status;
        }

        public Object getType() {
            return type;
        }

        public String getUpdateBy() {
            return updateBy;
        }

        public Object getUpdateTime() {
            return updateTime;
        }

        public Object getUserId() {
            return userId;
        }

        public boolean isSelect() {
            return isSelect;
        }

        public void setCreateBy(String createBy) {
            this.createBy = createBy;
        }

        public void setCreateTime(String createTime) {
            this.createTime = createTime;
        }

        public void setDeptId(Object deptId) {
            this.deptId = deptId;
        }

        public void setDeviceId(String deviceId) {
            this.deviceId = deviceId;
        }

        public void setDuration(String duration) {
            this.duration = duration;
        }

        public void setEndTime(Object endTime) {
            this.endTime = endTime;
        }

        public void setFileUrl(String fileUrl) {
            this.fileUrl = fileUrl;
        }

        public void setId(int id) {
            this.id = id;
        }

        public void setName(String name) {
            this.name = name;
        }

        public void setParams(Params params) {
            this.params = params;
        }

        public void setRemark(Object remark) {
            this.remark = remark;
        }

        public void setSearchValue(Object searchValue) {
            this.searchValue = searchValue;
        }

        public void setSelect(boolean select) {
            isSelect = select;
        }

        public void setStartTime(Object startTime) {
            this.startTime = startTime;
        }

        public void setStatus(Object status) {
            this.status = status;
        }

        public void setType(Object type) {
            this.type = type;
        }

        public void setUpdateBy(String updateBy) {
            this.updateBy = updateBy;
        }

        public void setUpdateTime(Object updateTime) {
            this.updateTime = updateTime;
        }

        public void setUserId(Object userId) {
            this.userId = userId;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // Writes nine values: seven strings, the int id, and isSelect as a byte (1 for true, 0
            // for false); flags is unused. The order differs from the declarations, with updateBy
            // third, so the Parcel constructor must follow this list, not the field list.
            dest.writeString(this.createBy);
            dest.writeString(this.createTime);
            dest.writeString(this.updateBy);
            dest.writeInt(this.id);
            dest.writeString(this.name);
            dest.writeString(this.duration);
            dest.writeString(this.fileUrl);
            dest.writeString(this.deviceId);
            dest.writeByte(this.isSelect ? (byte) 1 : (byte) 0);
        }

        public Rows(Parcel in) {
            this.createBy = in.readString();
            this.createTime = in.readString();
            this.updateBy = in.readString();
            this.id = in.readInt();
            this.name = in.readString();
            this.duration = in.readString();
            this.fileUrl = in.readString();
            this.deviceId = in.readString();
            // Any nonzero byte reads back as true, so the 1 or 0 written by writeToParcel
            // round-trips exactly.
            this.isSelect = in.readByte() != 0;
        }

        public static final Parcelable.Creator<Rows> CREATOR = new Parcelable.Creator<Rows>() {
            // createFromParcel delegates to Rows(Parcel); newArray returns an array of the given
            // size with all slots null.
            public Rows createFromParcel(Parcel source) {
                return new Rows(source);
            }

            public Rows[] newArray(int size) {
                return new Rows[size];
            }
        };

        /**
         * Has no members, so a Params instance holds nothing; in this class it serves only as the
         * type of the params field.
         */
        public static class Params {
        }
    }


}
