/*
 * Response carrying a list of C8 status entries; an entry's id is a String, while tenantId is an
 * int.
 */
package com.ds.dsll.module.http.bean.response;

import java.util.List;

public class C8StatusListBean extends BaseResponse{
    public List<C8StatusBean> data;

    public static class C8StatusBean {
        public String id;
        public String workStatusName;
        public String url;
        public int tenantId;
        public String createTime;
    }
}
