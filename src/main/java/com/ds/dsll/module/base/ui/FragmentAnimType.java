/*
 * Integer codes passed as animType to FragmentUtil to choose whether a transaction animates.
 */
package com.ds.dsll.module.base.ui;

public class FragmentAnimType {

    public static final int ANIM_IN_FROM_RIGHT = 0;
    public static final int ANIM_IN_NULL = 1;
    public static final int ANIM_OUT_TO_RIGHT = 2;
    public static final int ANIM_OUT_NULL = 3;

    public FragmentAnimType() {
    }
}
