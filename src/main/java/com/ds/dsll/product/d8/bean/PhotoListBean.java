/*
 * Response whose data holds a total and a list of Photo rows. Each Photo keeps its URL, name,
 * type, folder, device and times. All the classes are Serializable, so the list can be passed on
 * as one object.
 */
package com.ds.dsll.product.d8.bean;

import com.ds.dsll.module.http.bean.response.BaseResponse;

import java.io.Serializable;
import java.util.List;

public class PhotoListBean extends BaseResponse implements Serializable {

    public Data data;

    public static class Data implements Serializable {

        /**
         * Kept apart from rows, so it need not match the size of rows.
         */
        public int total;
        public List<Photo> rows;

    }

    public static class Photo implements Serializable {

        public String fileUrl;
        public Object createBy;
        public String createTime;
        public Object updateBy;
        public Object updateTime;
        public Object remark;
        public Params params;
        public int folderId;
        public Object searchValue;
        public String fileName;
        public String type;
        /**
         * Kept as a long, while createTime is a string.
         */
        public long uploadTime;
        public int id;
        public String deviceId;
        /**
         * Not set anywhere in this class, so each Photo starts with false.
         */
        public boolean isSelected;

        public static class Params implements Serializable {
        }

    }

}
