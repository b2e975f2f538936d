/*
 * Request body holding a username and an int id, both passed to the constructor.
 */
package com.ds.dsll.module.http.bean.request;

public class UpdateD8User {
    public String username;
    public int id;

    public UpdateD8User(String username, int id) {
        this.username = username;
        this.id = id;
    }
}
