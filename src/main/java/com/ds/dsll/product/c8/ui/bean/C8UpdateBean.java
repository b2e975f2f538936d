/*
 * Holds an update-record response: the BaseResponse fields plus a single DataBean rather than a
 * list. The entry carries a name, type fields, a version string, a numeric sort value, content
 * text, a url and an md5val string, along with creator and update fields. Only getters and setters
 * are present, with no logic, so any comparison of versions or check of md5val happens in the
 * callers.
 */
package com.ds.dsll.product.c8.ui.bean;

import com.ds.dsll.module.http.bean.response.BaseResponse;

public class C8UpdateBean extends BaseResponse {

    /**
     * Null when the response carries no data object.
     */
    public DataBean data;

    public DataBean getData() {
        return data;
    }

    public void setData(DataBean data) {
        this.data = data;
    }

    public static class DataBean {

        /**
         * searchValue, remark, deptId, productInfo and productname are typed as Object, so they
         * hold whatever value is set without a fixed type.
         */
        public Object searchValue;
        public String createBy;
        public String createTime;
        public String updateBy;
        public String updateTime;
        public Object remark;
        public Object deptId;
        /**
         * params is an instance of the empty ParamsBean and holds no values.
         */
        public ParamsBean params;
        public Object productInfo;
        public Object productname;
        /**
         * id, versionSort and productid are primitive ints, so they read as 0 when never set,
         * never as null.
         */
        public int id;
        public String name;
        public String type;
        /**
         * type and type1 are two separate string fields, each with its own accessor pair.
         */
        public String type1;
        /**
         * versioncode is a String while versionSort is an int, so ordering by versionSort needs no
         * parsing but versioncode would.
         */
        public String versioncode;
        public String content;
        public int versionSort;
        public String upgradeOften;
        public String lesseeId;
        public String status;
        public String url;
        /**
         * md5val is kept as a plain string and is not checked anywhere in this class.
         */
        public String md5val;
        public int productid;

        public Object getSearchValue() {
            return searchValue;
        }

        public void setSearchValue(Object searchValue) {
            this.searchValue = searchValue;
        }

        public String getCreateBy() {
            return createBy;
        }

        public void setCreateBy(String createBy) {
            this.createBy = createBy;
        }

        public String getCreateTime() {
            return createTime;
        }

        public void setCreateTime(String createTime) {
            this.createTime = createTime;
        }

        public String getUpdateBy() {
            return updateBy;
        }

        public void setUpdateBy(String updateBy) {
            this.updateBy = updateBy;
        }

        public String getUpdateTime() {
            return updateTime;
        }

        public void setUpdateTime(String updateTime) {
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

        public ParamsBean getParams() {
            return params;
        }

        public void setParams(ParamsBean params) {
            this.params = params;
        }

        public Object getProductInfo() {
            return productInfo;
        }

        public void setProductInfo(Object productInfo) {
            this.productInfo = productInfo;
        }

        public Object getProductname() {
            return productname;
        }

        public void setProductname(Object productname) {
            this.productname = productname;
        }

        public int getId() {
            return id;
        }

        public void setId(int id) {
            this.id = id;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getType() {
            return type;
        }

        public void setType(String type) {
            this.type = type;
        }

        public String getType1() {
            return type1;
        }

        public void setType1(String type1) {
            this.type1 = type1;
        }

        public String getVersioncode() {
            return versioncode;
        }

        public void setVersioncode(String versioncode) {
            this.versioncode = versioncode;
        }

        public String getContent() {
            return content;
        }

        public void setContent(String content) {
            this.content = content;
        }

        public int getVersionSort() {
            return versionSort;
        }

        public void setVersionSort(int versionSort) {
            this.versionSort = versionSort;
        }

        public String getUpgradeOften() {
            return upgradeOften;
        }

        public void setUpgradeOften(String upgradeOften) {
            this.upgradeOften = upgradeOften;
        }

        public String getLesseeId() {
            return lesseeId;
        }

        public void setLesseeId(String lesseeId) {
            this.lesseeId = lesseeId;
        }

        public String getStatus() {
            return status;
        }

        public void setStatus(String status) {
            this.status = status;
        }

        public String getUrl() {
            return url;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        public String getMd5val() {
            return md5val;
        }

        public void setMd5val(String md5val) {
            this.md5val = md5val;
        }

        public int getProductid() {
            return productid;
        }

        public void setProductid(int productid) {
            this.productid = productid;
        }

        /**
         * Has no fields, so nothing is stored under params.
         */
        public static class ParamsBean {
        }
    }
}
