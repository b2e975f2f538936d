/*
 * Response listing D8 tasks; each entry can turn its duration in minutes into a Chinese time-limit
 * label.
 */
package com.ds.dsll.module.http.bean.response;

import java.io.Serializable;
import java.util.List;

public class D8TaskListBean extends BaseResponse implements Serializable{

    public List<DataBean> data;
    public static class DataBean implements Serializable{
        public String createTime;
        public int id;
        public String username;
        public int status;
        /**
         * Starts at -1 rather than 0, so an entry that was never given a score holds -1.
         */
        public int score = -1;
        public int duration;//限时：单位分钟

        /**
         * Splits duration into whole hours and leftover minutes, and appends each only when it is
         * positive: 135 gives 限时：2时15分, 60 gives 限时：1时, and 0 or any negative value gives just
         * 限时：.
         */
        public String getFormatLimitTime() {

            int hour = duration/60;
            int min = duration%60;
            String res = "限时：";
            if (hour > 0) {
                res += hour+"时";
            }
            if (min > 0) {
                res += min +"分";
            }
            return res;
        }

        public String content;
        public String title;
        public String deviceId;
        public String taskTime;
        public String contentmedia;
        /**
         * resultmedia is an Object while contentmedia is a String; the two media lists are
         * separate fields.
         */
        public Object resultmedia;
        public String startTime;
        public String finishTime;
        public List<String> contentmediaList;
        public List<String> resultmediaList;
    }
}
