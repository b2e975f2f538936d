/*
 * Holds a banner-list response: the BaseResponse fields plus a list of DataBean entries. Each
 * entry carries image, link, status and type strings along with creator and update fields. Only
 * getters and setters are present, with no logic.
 */
package com.ds.dsll.product.c8.ui.bean;

import com.ds.dsll.module.http.bean.response.BaseResponse;

import java.util.List;

public class C8BannerBean extends BaseResponse {
    /**
     * May be null when the response carries no list, so callers should check it before iterating.
     */
    public List<DataBean> data;

    public List<DataBean> getData() {
        return data;
    }

    public void setData(List<DataBean> data) {
        this.data = data;
    }

    public static class DataBean {

        /**
         * params is an instance of the empty ParamsBean and holds no values.
         */
        public ParamsBean params;
        public String id;
        public String connect;
        public String createBy;
        public String createTime;
        public String updateBy;
        /**
         * updateTime, deptId and searchValue are typed as Object, so they hold whatever value is
         * set without a fixed type. Unlike createTime, updateTime is not a String.
         */
        public Object updateTime;
        public String remark;
        public Object deptId;
        public Object searchValue;
        /**
         * imgurl, url and link are three separate string fields, each with its own accessor pair.
         */
        public String imgurl;
        /**
         * bannerStatus and bannerType are kept as strings, not numbers or enums, so comparisons
         * must be made against strings.
         */
        public String bannerStatus;
        public String url;
        public String bannerType;
        public String link;

        public ParamsBean getParams() {
            return params;
        }

        public void setParams(ParamsBean params) {
            this.params = params;
        }

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getConnect() {
            return connect;
        }

        public void setConnect(String connect) {
            this.connect = connect;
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

        public Object getUpdateTime() {
            return updateTime;
        }

        public void setUpdateTime(Object updateTime) {
            this.updateTime = updateTime;
        }

        public String getRemark() {
            return remark;
        }

        public void setRemark(String remark) {
            this.remark = remark;
        }

        public Object getDeptId() {
            return deptId;
        }

        public void setDeptId(Object deptId) {
            this.deptId = deptId;
        }

        public Object getSearchValue() {
            return searchValue;
        }

        public void setSearchValue(Object searchValue) {
            this.searchValue = searchValue;
        }

        public String getImgurl() {
            return imgurl;
        }

        public void setImgurl(String imgurl) {
            this.imgurl = imgurl;
        }

        public String getBannerStatus() {
            return bannerStatus;
        }

        public void setBannerStatus(String bannerStatus) {
            this.bannerStatus = bannerStatus;
        }

        public String getUrl() {
            return url;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        public String getBannerType() {
            return bannerType;
        }

        public void setBannerType(String bannerType) {
            this.bannerType = bannerType;
        }

        public String getLink() {
            return link;
        }

        public void setLink(String link) {
            this.link = link;
        }

        /**
         * Has no fields, so nothing is stored under params.
         */
        public static class ParamsBean {
        }
    }
}
