/*
 * name and phone are final and set in the constructor. id has no constructor argument, so it stays
 * null until setId is called.
 */
package com.ds.dsll.old.bean;

/**
 * One entry of the phone's contacts.
 */
public class ContactBean {
    private String id;
    private final String name;
    private final String phone;

    public ContactBean(String name, String phone) {
        this.name = name;
        this.phone = phone;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public String getPhone() {
        return phone;
    }
}
