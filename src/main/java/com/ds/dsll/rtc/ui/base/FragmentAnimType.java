package com.ds.dsll.rtc.ui.base;

/**
 * Values for the animType argument of the BaseActivity fragment helpers.
 */
public class FragmentAnimType {

    /**进入动画 右侧滑入*/
    public static final int ANIM_IN_FROM_RIGHT = 0X000;

    /**进入动画 无*/
    public static final int ANIM_IN_NULL = 0X001;

    /**退出动画 右侧滑出*/
    public static final int ANIM_OUT_TO_RIGHT = 0X002;

    /**退出动画 无*/
    public static final int ANIM_OUT_NULL = 0X003;

}
