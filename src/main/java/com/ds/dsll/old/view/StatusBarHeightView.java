/*
 * A LinearLayout that reserves the status bar's height, which it looks up from the platform dimen
 * status_bar_height at construction. The type attribute chooses how it does this: 0 makes the view
 * itself exactly that tall by overriding measurement, while 1 keeps normal measuring and adds the
 * height as top padding so content sits below the status bar.
 */
package com.ds.dsll.old.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;

import com.ds.dsll.R;

public class StatusBarHeightView extends LinearLayout{
    public StatusBarHeightView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(attrs);
    }


    public StatusBarHeightView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(attrs);
    }


    public StatusBarHeightView(Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr);
        init(attrs);
    }
    public int statusBarHeight;//状态栏的高度
    public int type;//状态栏高度设置的类型

    private void init(@Nullable AttributeSet attrs) {
        //获取status_bar_height资源的ID
        int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        // Before KitKat the height is forced to 0, so both modes reserve nothing; on newer
        // versions it stays 0 only when the resource is not found.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            if (resourceId > 0) {
                statusBarHeight = getResources().getDimensionPixelSize(resourceId);
            }
        }else {
            statusBarHeight=0;
        }

        // Without attributes, type keeps its default 0, the fixed-height mode.
        if (attrs != null) {
            TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.StatusBarHeightView);
            type = a.getInt(0,0);
            a.recycle();
        }

        if (type==1){
            //设置paddingtop
            setPadding(getPaddingLeft(),statusBarHeight,getPaddingRight(),getPaddingBottom());
        }

    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (type==0){
            //设置大小
            setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(),widthMeasureSpec),statusBarHeight);
        }else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }
}
