package com.ds.dsll.product.d8.ui.grow.bean;

import com.ds.dsll.module.http.bean.response.BaseResponse;

import java.util.List;

/**
 * Reply of selectTaskDuration: per time slot the on-time rate (zsl, a fraction). x and y are where
 * the chart drew the slot.
 */
public class SelectTaskDurationBean extends BaseResponse {

    public List<Data> data;

    public List<Data> getData() {
        return data;
    }

    public void setData(List<Data> data) {
        this.data = data;
    }

    public static class Data {

        public String time;
        public double zsl;
        public float x;
        public float y;

        public String getTime() {
            return time;
        }

        public double getZsl() {
            return zsl;
        }

        public float getX() {
            return x;
        }

        public void setX(float x) {
            this.x = x;
        }

        public float getY() {
            return y;
        }

        public void setY(float y) {
            this.y = y;
        }
    }
}
