/*
 * Request body for adding a lock key, with key fields, an int use count and password type, and a
 * list of linked contacts.
 */
package com.ds.dsll.module.http.bean.request;

import java.util.ArrayList;

public class AddLockKeyBody {

    public String deviceId;
    public String keyType;
    public String keyName;
    public String keyValue;
    public String keyId;
    public String lockUserId;
    public int times;
    public int passwordType;
    public ArrayList<LinkContact> linkman;

    /**
     * Starts linkman as an empty list, so callers and the ModifyLockKey subclass can add contacts
     * without a null check.
     */
    public AddLockKeyBody() {
        linkman =new ArrayList<LinkContact>();
    }

    public static class LinkContact{
        public String name;
        public String contact;
    }
}
