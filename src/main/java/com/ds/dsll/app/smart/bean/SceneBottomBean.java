/*
 * A mutable holder of a name, an Integer img and an isShow flag that starts false.
 */
package com.ds.dsll.app.smart.bean;

public class SceneBottomBean {

    public String name;
    public Integer img;
    public boolean isShow = false;
}
