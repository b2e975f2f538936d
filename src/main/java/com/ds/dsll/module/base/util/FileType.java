/*
 * Integer codes for file categories. UNKNOWN is 0, content kinds take 1 to 7, and ALL, TRASH,
 * SHARED and USB take 10 to 13.
 */
package com.ds.dsll.module.base.util;

public final class FileType {

    public static final int UNKNOWN = 0;

    public static final int IMAGE = 1;
    public static final int AUDIO = 2;
    public static final int VIDEO = 3;
    public static final int APK = 4;
    public static final int ZIP = 5;
    public static final int DOCUMENT = 6;
    public static final int FOLDER = 7;

    public static final int ALL = 10;
    public static final int TRASH = 11;
    public static final int SHARED = 12;
    public static final int USB = 13;

    public static final int TEAM = 66;

    /**
     * 0X43 is 67, so TEAM through FAMILY2 hold the consecutive values 66 to 69; new codes must
     * avoid them.
     */
    public static final int DANG = 0X43;
    public static final int FAMILY = 68;
    public static final int FAMILY2 = 69;
}
