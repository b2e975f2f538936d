package com.ds.dsll.old.utis;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.widget.TextView;

/**
 * Each setter loads a drawable resource and puts it on one side of the TextView. The other three
 * sides are cleared. Padding is the gap in pixels between the text and the image.
 */
public class TextDrawableUtil {

    public static void setBottomDrawalbes(Context context, int Padding, int idRes, TextView textView) {
        //获取显示图片的大小
        Drawable img = context.getResources().getDrawable(idRes);
        //setBounds(int left, int top, int right, int bottom)设置边界
        img.setBounds(0, 0, img.getMinimumWidth(), img.getMinimumHeight());
        //调用TextView的setCompoundDrawables(Drawable left, Drawable top, Drawable right, Drawable bottom) 设置图片  null表示不显示图片
        textView.setCompoundDrawablePadding(Padding);
        textView.setCompoundDrawables(null, null, null, img);
    }

    public static void setLeftDrawalbes(Context context, int Padding, int idRes, TextView textView) {
        //获取显示图片的大小
        Drawable img = context.getResources().getDrawable(idRes);
        //setBounds(int left, int top, int right, int bottom)设置边界
        img.setBounds(0, 0, img.getMinimumWidth(), img.getMinimumHeight());
        //调用TextView的setCompoundDrawables(Drawable left, Drawable top, Drawable right, Drawable bottom) 设置图片  null表示不显示图片
        textView.setCompoundDrawablePadding(Padding);
        textView.setCompoundDrawables(img, null, null, null);
    }


    public static void setRightDrawalbes(Context context, int Padding, int idRes, TextView textView) {
        //获取显示图片的大小
        Drawable img = context.getResources().getDrawable(idRes);
        //setBounds(int left, int top, int right, int bottom)设置边界
        img.setBounds(0, 0, img.getMinimumWidth(), img.getMinimumHeight());
        //调用TextView的setCompoundDrawables(Drawable left, Drawable top, Drawable right, Drawable bottom) 设置图片  null表示不显示图片
        textView.setCompoundDrawablePadding(Padding);
        textView.setCompoundDrawables(null, null, img, null);
    }


    public static void setTopDrawalbes(Context context, int Padding, int idRes, TextView textView) {
        //获取显示图片的大小
        Drawable img = context.getResources().getDrawable(idRes);
        //setBounds(int left, int top, int right, int bottom)设置边界
        img.setBounds(0, 0, img.getMinimumWidth(), img.getMinimumHeight());
        //调用TextView的setCompoundDrawables(Drawable left, Drawable top, Drawable right, Drawable bottom) 设置图片  null表示不显示图片
        textView.setCompoundDrawablePadding(Padding);
        textView.setCompoundDrawables(null, img, null, null);
    }
}
