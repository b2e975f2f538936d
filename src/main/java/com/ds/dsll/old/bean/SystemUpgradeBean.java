/*
 * Holds a NAS upgrade report: a code and a list of Data entries, each with its type, content,
 * current and new version, status and url. Every Data field is a string, and the getters and
 * setters pass values through unchanged. Nothing here compares versions or reads the type or
 * status codes.
 */
package com.ds.dsll.old.bean;

import java.util.List;

/**
 * Upgrade report of a NAS device: one entry per part (type "2" app, "3" firmware).
 */
public class SystemUpgradeBean {
    private int code;
    private List<Data> data;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public List<Data> getData() {
        return data;
    }

    public void setData(List<Data> data) {
        this.data = data;
    }

    public static class Data {
        /**
         * Type codes are strings, so they must be compared as strings, such as "2".equals(type),
         * not as numbers.
         */
        private String type;
        private String content;
        /**
         * currentVersioncode is the installed version and versionCode the offered one. Both are
         * strings, and nothing here compares them.
         */
        private String currentVersioncode;
        private String versionCode;
        /**
         * status and statusType are strings whose values are not defined here.
         */
        private String status;
        private String statusType;
        /**
         * url is a plain string with no check here.
         */
        private String url;

        public String getUrl() {
            return url;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        public String getType() {
            return type;
        }

        public void setType(String type) {
            this.type = type;
        }

        public String getContent() {
            return content;
        }

        public void setContent(String content) {
            this.content = content;
        }

        public String getCurrentVersioncode() {
            return currentVersioncode;
        }

        public void setCurrentVersioncode(String currentVersioncode) {
            this.currentVersioncode = currentVersioncode;
        }

        public String getVersionCode() {
            return versionCode;
        }

        public void setVersionCode(String versionCode) {
            this.versionCode = versionCode;
        }

        public String getStatus() {
            return status;
        }

        public void setStatus(String status) {
            this.status = status;
        }

        public String getStatusType() {
            return statusType;
        }

        public void setStatusType(String statusType) {
            this.statusType = statusType;
        }
    }
}
