/*
 * Plain holder for a function entry: an int images value, a display name and an isShow flag, with
 * getters and setters.
 */
package com.ds.dsll.product.c8.ui.bean;

public class C8FunctionBean {
    public int images;
    public boolean isShow;

    public boolean isShow() {
        return isShow;
    }

    public void setShow(boolean show) {
        isShow = show;
    }

    public int getImages() {
        return images;
    }

    public void setImages(int images) {
        this.images = images;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String name;

}
