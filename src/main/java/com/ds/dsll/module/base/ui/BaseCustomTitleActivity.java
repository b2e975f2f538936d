/*
 * Base activity with a title bar. Its initView shows getCenterTvString() in center_text_view and
 * makes left_image_view close the screen. The layout must contain both views, or initView fails on
 * a null view.
 */
package com.ds.dsll.module.base.ui;

import android.widget.TextView;

import com.ds.dsll.R;

/**
 * 带标题栏的基类：标题取自 getCenterTvString()，左侧返回键关闭界面。
 */
public abstract class BaseCustomTitleActivity extends BaseActivity {

    /**
     * 标题文字
     */
    public abstract String getCenterTvString();

    @Override
    public void initView() {
        super.initView();
        TextView centerTv = findViewById(R.id.center_text_view);
        centerTv.setText(getCenterTvString());
        // The activity is the listener. BaseActivity.onClick passes the id to handleClick, which
        // calls finish for left_image_view.
        findViewById(R.id.left_image_view).setOnClickListener(this);
    }
}
