/*
 * Holds a response made of an int code, a String msg and a list of Data entries, each describing
 * one item through public fields. Every field is public and also has a getter and setter, so code
 * can read or write a value through either route and see the same result. Values are stored
 * exactly as given, with no checks or conversion.
 */
package com.ds.dsll.app.smart.bean;

import java.util.List;

public class SelectDeviceDetailsBean {

    /**
     * Because it is a primitive int, this reads 0 when nothing has set it. It cannot be null.
     */
    public int code;
    public String msg;
    /**
     * Null until set. getData returns this same list reference, so callers that iterate over it
     * must handle null themselves.
     */
    public List<Data> data;

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public List<Data> getData() {
        return data;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public void setData(List<Data> data) {
        this.data = data;
    }

    /**
     * One entry of data. The fields typed Object have no fixed shape here, so a reader must check
     * the runtime type before casting any of them.
     */
    public static class Data {

        /**
         * id and productId are separate ints, and each defaults to 0 when unset, so 0 cannot be
         * told apart from a missing value.
         */
        public int id;
        public int productId;
        public String type;
        public String productNo;
        public String name;
        public String status;
        /**
         * Declared as Object, so commandParms holds whatever value is assigned, with no typing.
         */
        public Object commandParms;
        public Object searchValue;
        public String createBy;
        public Object createTime;
        public String updateBy;
        public Object updateTime;
        public Object remark;
        public Object deptId;
        public String commandType;
        public Object productList;
        /**
         * Null until set. getParams does not create a Params instance on demand.
         */
        public Params params;

        public int getId() {
            return id;
        }

        public int getProductId() {
            return productId;
        }

        public String getType() {
            return type;
        }

        public String getProductNo() {
            return productNo;
        }

        public String getName() {
            return name;
        }

        public String getStatus() {
            return status;
        }

        public Object getCommandParms() {
            return commandParms;
        }

        public Object getSearchValue() {
            return searchValue;
        }

        public String getCreateBy() {
            return createBy;
        }

        public Object getCreateTime() {
            return createTime;
        }

        public String getUpdateBy() {
            return updateBy;
        }

        public Object getUpdateTime() {
            return updateTime;
        }

        public Object getRemark() {
            return remark;
        }

        public Object getDeptId() {
            return deptId;
        }

        public String getCommandType() {
            return commandType;
        }

        public Object getProductList() {
            return productList;
        }

        public Params getParams() {
            return params;
        }

        public void setId(int id) {
            this.id = id;
        }

        public void setProductId(int productId) {
            this.productId = productId;
        }

        public void setType(String type) {
            this.type = type;
        }

        public void setProductNo(String productNo) {
            this.productNo = productNo;
        }

        public void setName(String name) {
            this.name = name;
        }

        public void setStatus(String status) {
            this.status = status;
        }

        public void setCommandParms(Object commandParms) {
            this.commandParms = commandParms;
        }

        public void setSearchValue(Object searchValue) {
            this.searchValue = searchValue;
        }

        public void setCreateBy(String createBy) {
            this.createBy = createBy;
        }

        public void setCreateTime(Object createTime) {
            this.createTime = createTime;
        }

        public void setUpdateBy(String updateBy) {
            this.updateBy = updateBy;
        }

        public void setUpdateTime(Object updateTime) {
            this.updateTime = updateTime;
        }

        public void setRemark(Object remark) {
            this.remark = remark;
        }

        public void setDeptId(Object deptId) {
            this.deptId = deptId;
        }

        public void setCommandType(String commandType) {
            this.commandType = commandType;
        }

        public void setProductList(Object productList) {
            this.productList = productList;
        }

        public void setParams(Params params) {
            this.params = params;
        }

        /**
         * Params declares no members, so an instance of it carries no values.
         */
        public static class Params {
        }
    }
}
