package com.ds.dsll.app.smart.bean;

import java.io.Serializable;
import java.util.List;

/**
 * Scene (type 1) or automation (type 2) list of one home. conditions and actions hold JSON array
 * text.
 */
public class SceneOrAutomationBean {

    public int code;
    public String msg;
    public List<Data> data;

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public List<Data> getData() {
        return data;
    }

    public static class Data implements Serializable {
        public int id;
        public int homeId;
        public String alias;
        public String iconId;
        public String type;
        public String defaultScene;
        public String conditions;
        public String actions;
    }
}
