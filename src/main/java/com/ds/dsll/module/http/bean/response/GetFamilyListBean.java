/*
 * Response listing homes, where each entry holds a home id, a name, an address, a member role,
 * location and audit fields, with bean-style accessors. Every getter and setter here only reads or
 * writes its public field, so direct field access and accessor calls see the same state.
 * getHomeTag derives a display label from permissions alone.
 */
package com.ds.dsll.module.http.bean.response;

import java.util.List;

public class GetFamilyListBean extends BaseResponse{

    public List<Data> data;

    /**
     * Returns the stored list itself, so changes made through it change this response.
     */
    public List<Data> getData() {
        return data;
    }

    public void setData(List<Data> data) {
        this.data = data;
    }

    public static class Data {
        public String address;

        public int homeId;    //  家庭ID
        public String name;
        public int userId;
        public String permissions;   //    家庭成员类型 ，1：家庭拥有者 2：管理员
        /**
         * homeMemberType and homeMemberStatus are separate from permissions, and only permissions
         * affects getHomeTag.
         */
        public String homeMemberType;

        public String homeMemberStatus;
        /**
         * The audit and location fields are Object and hold whatever the deserializer produces;
         * latitude and longitude are not typed as numbers.
         */
        public Object searchValue;
        public Object createBy;
        public Object createTime;
        public Object updateBy;
        public Object updateTime;
        public Object remark;
        public Object deptId;
        public Object latitude;
        public Object longitude;
        /**
         * params has the empty Params type, so it carries no values even when it is present.
         */
        public Params params;


        public String getAddress() {
            return address;
        }

        public void setAddress(String address) {
            this.address = address;
        }

        public String getPermissions() {
            return permissions;
        }

        public void setPermissions(String permissions) {
            this.permissions = permissions;
        }

        public Object getSearchValue() {
            return searchValue;
        }

        public void setSearchValue(Object searchValue) {
            this.searchValue = searchValue;
        }

        public Object getCreateBy() {
            return createBy;
        }

        public void setCreateBy(Object createBy) {
            this.createBy = createBy;
        }

        public Object getUpdateBy() {
            return updateBy;
        }

        public void setUpdateBy(Object updateBy) {
            this.updateBy = updateBy;
        }

        public Object getCreateTime() {
            return createTime;
        }

        public void setCreateTime(Object createTime) {
            this.createTime = createTime;
        }

        public Object getUpdateTime() {
            return updateTime;
        }

        public void setUpdateTime(Object updateTime) {
            this.updateTime = updateTime;
        }

        public Object getRemark() {
            return remark;
        }

        public void setRemark(Object remark) {
            this.remark = remark;
        }

        public Object getDeptId() {
            return deptId;
        }

        public void setDeptId(Object deptId) {
            this.deptId = deptId;
        }

        public Params getParams() {
            return params;
        }

        public void setParams(Params params) {
            this.params = params;
        }

        /**
         * homeId and userId are ints, so their getters return 0, not null, when the fields are
         * unset.
         */
        public int getHomeId() {
            return homeId;
        }

        public void setHomeId(int homeId) {
            this.homeId = homeId;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public Object getLongitude() {
            return longitude;
        }

        public void setLongitude(Object longitude) {
            this.longitude = longitude;
        }

        public Object getLatitude() {
            return latitude;
        }

        public void setLatitude(Object latitude) {
            this.latitude = latitude;
        }

        public int getUserId() {
            return userId;
        }

        public void setUserId(int userId) {
            this.userId = userId;
        }


        /**
         * Same mapping as FamilyMemberBean.Member except that "1" gives 家庭拥有者; equals is called on
         * the literal, so a null permissions gives 普通成员.
         */
        public String getHomeTag(){
            if ("1".equals(permissions)) {
                return "家庭拥有者";
            } else if ("2".equals(permissions)) {
                return "管理员";
            } else {
                return "普通成员";
            }
        }

        public String getHomeMemberType() {
            return homeMemberType;
        }

        public void setHomeMemberType(String homeMemberType) {
            this.homeMemberType = homeMemberType;
        }

        public String getHomeMemberStatus() {
            return homeMemberStatus;
        }

        public void setHomeMemberStatus(String homeMemberStatus) {
            this.homeMemberStatus = homeMemberStatus;
        }

        /**
         * Declares no members and serves as the type of params.
         */
        public static class Params {
        }
    }
}
