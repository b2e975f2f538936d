/*
 * Photo page: total, code and rows, which start empty.
 */
package com.ds.dsll.rtc.http.bean;

import java.util.ArrayList;
import java.util.List;

public class Photo {

    public int total;
    public int code;
     public List<Row> rows = new ArrayList<>();
}
