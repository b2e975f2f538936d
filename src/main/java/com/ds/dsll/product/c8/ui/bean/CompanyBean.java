/*
 * Response body with a nested Data object that holds a tenant id and a tenant name. Everything
 * else in the response comes from BaseResponse.
 */
package com.ds.dsll.product.c8.ui.bean;

import com.ds.dsll.module.http.bean.response.BaseResponse;

/**
 * Reply of getCompany: the company (tenant) the user's phone number belongs to.
 */
public class CompanyBean extends BaseResponse {

    public Data data;

    public Data getData() {
        return data;
    }

    public void setData(Data data) {
        this.data = data;
    }

    /**
     * The accessors only pass fields through. Until a value is set, each field stays null.
     */
    public static class Data {
        public String tenantId;
        public String tenantName;

        public String getTenantId() {
            return tenantId;
        }

        public String getTenantName() {
            return tenantName;
        }

        public void setTenantId(String tenantId) {
            this.tenantId = tenantId;
        }

        public void setTenantName(String tenantName) {
            this.tenantName = tenantName;
        }
    }
}
