/*
 * Response listing home shares; each Serializable entry holds the sharer's id, name and picture,
 * the home's name and int id, and myUserId.
 */
package com.ds.dsll.module.http.bean.response;

import java.io.Serializable;
import java.util.List;

public class HomeShareBean extends BaseResponse{
    public List<ShareData> data;

    public static class ShareData implements Serializable {
        public String myUserId;
        public int homeId;
        public String shareUserPic;
        public String shareUserName;
        public String shareUserId;
        public String homeName;
    }
}
