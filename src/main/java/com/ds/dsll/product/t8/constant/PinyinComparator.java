/*
 * Orders contacts by index name: "★" comes before every other name, "#" after every other, and all
 * remaining names compare as plain strings.
 */
package com.ds.dsll.product.t8.constant;

import com.ds.dsll.product.t8.bean.Contact;

import java.util.Comparator;

public class PinyinComparator implements Comparator<Contact> {
    @Override
    public int compare(Contact o1, Contact o2) {
        if (o1.indexName.equals(o2.indexName)) {
            return 0;
        } else if (o1.indexName.equals("★") || o2.indexName.equals("#")) {
            return -1;
        } else if (o1.indexName.equals("#") || o2.indexName.equals("★")) {
            return 1;
        } else {
            return o1.indexName.compareTo(o2.indexName);
        }
    }
}
