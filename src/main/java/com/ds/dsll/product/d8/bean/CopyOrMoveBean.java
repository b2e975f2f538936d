/*
 * Request body that names an operation type, a target folder id and the photos to act on. It has
 * setters only, so it is filled before it is sent. Each D8HomePicList entry identifies one photo
 * by its id, device, file name, current folder and type.
 */
package com.ds.dsll.product.d8.bean;

import java.util.List;

/**
 * Body of cpMvPhoto: copy or move the listed photos into the target folder.
 */
public class CopyOrMoveBean {

    public String busiType;
    /**
     * This is a primitive int, so it stays 0 unless it is set.
     */
    public int targetFolderId;
    public List<D8HomePicList> d8HomePicList;

    public void setBusiType(String busiType) {
        this.busiType = busiType;
    }

    public void setTargetFolderId(int targetFolderId) {
        this.targetFolderId = targetFolderId;
    }

    public void setD8HomePicList(List<D8HomePicList> d8HomePicList) {
        this.d8HomePicList = d8HomePicList;
    }

    /**
     * One entry per photo. Both int fields default to 0 when they are not set.
     */
    public static class D8HomePicList {
        public int id;
        public String deviceId;
        public String fileName;
        public int folderId;
        public String type;

        public void setId(int id) {
            this.id = id;
        }

        public void setDeviceId(String deviceId) {
            this.deviceId = deviceId;
        }

        public void setFileName(String fileName) {
            this.fileName = fileName;
        }

        public void setFolderId(int folderId) {
            this.folderId = folderId;
        }

        public void setType(String type) {
            this.type = type;
        }
    }
}
