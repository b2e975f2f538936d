/*
 * Response whose data is a list of folders. Each folder carries its name, id, count, device, cover
 * URL and audit fields, and is Serializable, so the whole list can be passed on as one object.
 */
package com.ds.dsll.product.d8.bean;

import com.ds.dsll.module.http.bean.response.BaseResponse;

import java.io.Serializable;
import java.util.List;

public class PhotoFolderBean extends BaseResponse implements Serializable {

    public List<Folder> data;

    public static class Folder implements Serializable {

        public Object updateTime;
        public String folderName;
        public Object updateBy;
        public Object remark;
        public Params params;
        public Object createBy;
        public String createTime;
        public Object deptId;
        public Object searchValue;
        public int folderId;
        public int total;
        public String deviceId;
        public String picUrl;

        /**
         * Not set anywhere in this class, so it starts false for each folder.
         */
        public boolean isSelected;

        /**
         * Empty class, so it keeps no content from params.
         */
        public static class Params implements Serializable {
        }
    }
}
