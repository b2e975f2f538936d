/*
 * Album page payload whose rows list starts empty, not null, until it is replaced.
 */
package com.ds.dsll.module.http.bean.request;

import java.util.ArrayList;
import java.util.List;

public class Photo {

    public int total;
    public List<Row> rows = new ArrayList<>();
    public int code;
}
