/*
 * Holds the app's custom permission names as string constants, each the package name plus a
 * permission suffix, so code can name them without repeating the literals.
 */
package com.ds.dsll;

public final class Manifest {
  public static final class permission {
    public static final String JOPERATE_MESSAGE = "com.ds.dsll.permission.JOPERATE_MESSAGE";

    public static final String JPUSH_MESSAGE = "com.ds.dsll.permission.JPUSH_MESSAGE";

    public static final String MIPUSH_RECEIVE = "com.ds.dsll.permission.MIPUSH_RECEIVE";

    public static final String PROCESS_PUSH_MSG = "com.ds.dsll.permission.PROCESS_PUSH_MSG";

    public static final String PUSH_PROVIDER = "com.ds.dsll.permission.PUSH_PROVIDER";

    public static final String PUSH_WRITE_PROVIDER = "com.ds.dsll.permission.PUSH_WRITE_PROVIDER";
  }
}
