/*
 * Plain data holder filled from JSON: a reply header of code, msg and total around a list of Rows
 * contact records. No field is checked or converted here.
 */
package com.ds.dsll.product.t8.bean;

import java.util.List;

/**
 * Reply of getContacts: the phone's address book, one Rows entry per contact. type and status come
 * as text and are parsed by the reader.
 */
public class ContactBean {

    /**
     * Status code of the reply. total is kept as received and is not computed from rows.
     */
    public int code;
    public String msg;
    public int total;
    public List<Rows> rows;

    public int getCode() {
        return code;
    }

    public List<Rows> getRows() {
        return rows;
    }

    /**
     * A single contact. id is a boxed Long, so it stays null when the reply leaves it out. phone
     * and tel are held separately.
     */
    public static class Rows {
        public Long id;
        public String name;
        public String position;
        public String company;
        public String deviceId;
        public String type;
        public String status;
        public String phone;
        public String tel;

        public Long getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        public String getPosition() {
            return position;
        }

        public String getCompany() {
            return company;
        }

        public String getDeviceId() {
            return deviceId;
        }

        public String getType() {
            return type;
        }

        public String getStatus() {
            return status;
        }

        public String getPhone() {
            return phone;
        }

        public String getTel() {
            return tel;
        }
    }
}
