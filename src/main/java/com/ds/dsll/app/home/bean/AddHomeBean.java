/*
 * Holds an image resource id and whether that item is selected.
 */
package com.ds.dsll.app.home.bean;

public class AddHomeBean {
    public AddHomeBean(int image) {
        this.image = image;
    }

    public boolean isSelect;
    public int image;
}
