/*
 * Holds the alarm list answer in three nested levels: the envelope with code and msg, a DataBean
 * page with total and rows, and one RowsBean per alarm entry. Each getter and setter stores or
 * returns its field unchanged, with no checks. Any field that is never set stays null, or 0 for
 * the ints.
 */
package com.ds.dsll.old.bean;

import java.util.List;

/**
 * Answer of the lock alarm list request.
 */
public class AlarmBean {
    private int code;
    private String msg;
    private DataBean data;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public DataBean getData() {
        return data;
    }

    public void setData(DataBean data) {
        this.data = data;
    }

    public static class DataBean {
        /**
         * total is a count of its own, and nothing here ties it to rows.size(), so it may exceed
         * the entries on one page.
         */
        private int total;
        private List<RowsBean> rows;

        public int getTotal() {
            return total;
        }

        public void setTotal(int total) {
            this.total = total;
        }

        /**
         * Returns null when no rows were set, so callers must check before iterating.
         */
        public List<RowsBean> getRows() {
            return rows;
        }

        public void setRows(List<RowsBean> rows) {
            this.rows = rows;
        }

        public static class RowsBean {
            /** 0: no badge, 1: notice, 2: alarm, 3: severe. */
            private int alarmType;
            /**
             * The time, key type, lock status and user are kept as raw strings; nothing here
             * parses or checks them.
             */
            private String createTime;
            private String keyType;
            private String lockStatus;
            private String lockUser;

            public int getAlarmType() {
                return alarmType;
            }

            public void setAlarmType(int alarmType) {
                this.alarmType = alarmType;
            }

            public String getCreateTime() {
                return createTime;
            }

            public void setCreateTime(String createTime) {
                this.createTime = createTime;
            }

            public String getKeyType() {
                return keyType;
            }

            public void setKeyType(String keyType) {
                this.keyType = keyType;
            }

            public String getLockStatus() {
                return lockStatus;
            }

            public void setLockStatus(String lockStatus) {
                this.lockStatus = lockStatus;
            }

            public String getLockUser() {
                return lockUser;
            }

            public void setLockUser(String lockUser) {
                this.lockUser = lockUser;
            }
        }
    }
}
