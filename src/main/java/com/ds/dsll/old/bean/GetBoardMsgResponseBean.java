/*
 * Public fields only: code and msg form the envelope, DataBean holds total and one page of rows,
 * and each RowsBean is one entry with its author's nickname and avatar.
 */
package com.ds.dsll.old.bean;

import java.util.List;

/**
 * Answer of HttpService.getBoardMsg: one page of message-board entries.
 */
public class GetBoardMsgResponseBean {
    public int code;
    public String msg;
    public DataBean data;

    public static class DataBean {
        public int total;
        public List<RowsBean> rows;

        public static class RowsBean {
            public String avatar;
            /**
             * A long, the same type EditBoardMsgBean.id takes.
             */
            public long id;
            public String identity;
            /**
             * messageTime is a long number, not a formatted string.
             */
            public long messageTime;
            public String msg;
            public String nickname;
            public String oriUrl;
            public String title;
            public int type;
            public String url;
            public String userId;
            public String voiceTime;
        }
    }
}
