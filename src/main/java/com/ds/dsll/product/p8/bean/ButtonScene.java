/*
 * Response bean holding a list of scenes on top of the BaseResponse fields; each entry describes
 * one scene with a numeric id.
 */
package com.ds.dsll.product.p8.bean;

import com.ds.dsll.module.http.bean.response.BaseResponse;

import java.io.Serializable;
import java.util.List;

public class ButtonScene extends BaseResponse implements Serializable {

    public List<DataBean> data;

    public static class DataBean implements Serializable {

        public String alias;


        public int sceneId;


        public String status;


        public String type;


        public String iconId;


        /**
         * Typed as Object, so any JSON value is accepted here.
         */
        public Object sort;


    }

}
