package com.ds.dsll.old.bean;

/**
 * Answer of the C8 passage-count request.
 */
public class UserPassageNumberBean {
    public int code;
    public String msg;
}
