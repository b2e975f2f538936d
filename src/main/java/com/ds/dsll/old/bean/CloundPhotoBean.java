/*
 * Holds the cloud video answer: an envelope with code and msg, a DataBean with total, time and
 * rows, and one RowsBean per video with its image and video urls. The getters and setters pass
 * values through unchanged. DataBean's equals and hashCode look only at time, so total and rows
 * never affect equality.
 */
package com.ds.dsll.old.bean;

import java.util.List;
import java.util.Objects;

/**
 * Answer of the cloud video list request. DataBean is also used as one day's group in the album,
 * keyed by its time (yyyy-MM-dd), so two groups of the same day are equal.
 */
public class CloundPhotoBean {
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
        private int total;
        /**
         * Used as the equality key. Changing it while the group sits in a HashSet or HashMap
         * changes its hash, and the collection can then no longer find the group.
         */
        private String time;
        private List<RowsBean> rows;

        public int getTotal() {
            return total;
        }

        public void setTotal(int total) {
            this.total = total;
        }

        public String getTime() {
            return time;
        }

        public void setTime(String time) {
            this.time = time;
        }

        public List<RowsBean> getRows() {
            return rows;
        }

        public void setRows(List<RowsBean> rows) {
            this.rows = rows;
        }

        /**
         * Two groups with the same time string are equal even when their rows differ, so a HashSet
         * keeps only the first one added. Two groups that both have a null time are also equal.
         * The instanceof check returns false for null and for other types.
         */
        @Override
        public boolean equals(Object o) {
            if (this == o) {
                return true;
            }
            if (!(o instanceof DataBean)) {
                return false;
            }
            return Objects.equals(time, ((DataBean) o).time);
        }

        /**
         * Must stay in step with equals: it hashes time alone, and a null time hashes to 0.
         */
        @Override
        public int hashCode() {
            return Objects.hashCode(time);
        }

        public static class RowsBean {
            private String createTime;
            private String imageUrl;
            private String remark;
            /**
             * The field vUrl is reached through getVUrl and setVUrl.
             */
            private String vUrl;
            private String videoName;
            /**
             * viewFlag is kept as a string; nothing here gives its values.
             */
            private String viewFlag;

            public String getCreateTime() {
                return createTime;
            }

            public void setCreateTime(String createTime) {
                this.createTime = createTime;
            }

            public String getImageUrl() {
                return imageUrl;
            }

            public void setImageUrl(String imageUrl) {
                this.imageUrl = imageUrl;
            }

            public String getRemark() {
                return remark;
            }

            public void setRemark(String remark) {
                this.remark = remark;
            }

            public String getVUrl() {
                return vUrl;
            }

            public void setVUrl(String vUrl) {
                this.vUrl = vUrl;
            }

            public String getVideoName() {
                return videoName;
            }

            public void setVideoName(String videoName) {
                this.videoName = videoName;
            }

            public String getViewFlag() {
                return viewFlag;
            }

            public void setViewFlag(String viewFlag) {
                this.viewFlag = viewFlag;
            }
        }
    }
}
