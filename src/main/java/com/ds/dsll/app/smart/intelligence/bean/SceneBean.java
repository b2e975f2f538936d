/*
 * Scene id and name; SceneAction shows the name in its description.
 */
package com.ds.dsll.app.smart.intelligence.bean;

public class SceneBean {

    public int id;
    public String name;

    public SceneBean(int id, String name) {
        this.id = id;
        this.name = name;
    }
}
