package com.ds.dsll.product.d8.ui.grow.bean;

/**
 * One point of the growth curve: a time label and its value, plus where the chart drew it.
 */
public class PointDataBean {

    public String time;
    public float value;
    public float x;
    public float y;

    public PointDataBean() {
    }

    public PointDataBean(String time, float value) {
        this.time = time;
        this.value = value;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public float getValue() {
        return value;
    }

    public void setValue(float value) {
        this.value = value;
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
