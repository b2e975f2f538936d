/*
 * Describes a recommended scene; image is an int, not a String path.
 */
package com.ds.dsll.module.http.bean.request;

public class RecommendSceneBean {
    public String type;
    public String name;
    public String describe;
    public int image;
}
