/*
 * Shared shell for selection screens: initView binds the back, complete and select-all controls
 * and the empty-list tip, and handleClick routes their clicks. Complete returns RESULT_OK, while
 * back finishes without setting a result. selectAll only flips the flag and its label; subclasses
 * override it to change what is actually selected.
 */
package com.ds.dsll.product.nas.selector;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.ds.dsll.R;
import com.ds.dsll.module.base.ui.BaseActivity;
import com.luck.picture.lib.config.PictureSelectionConfig;
import com.luck.picture.lib.loader.IBridgeMediaLoader;

public abstract class BaseSelectActivity extends BaseActivity {


    public PictureSelectionConfig config;

    public TextView selectAllTv;
    public TextView completeTv;
    public boolean isSelectAll = false;
    public TextView emptyTv;

    public IBridgeMediaLoader mLoader;


    @Override
    public void handleClick(int id) {
        super.handleClick(id);
        if (id == R.id.back_btn) {
            finish();
        } else if (id == R.id.complete_btn) {
            setResult(Activity.RESULT_OK);
            finish();
        } else if (id == R.id.select_all) {
            selectAll();
        }

    }


    /**
     * Called when the list has items. The complete button is shown only while the empty tip is
     * hidden, and showDataNull reverses both.
     */
    public void hideDataNull() {
        emptyTv.setVisibility(View.GONE);
        completeTv.setVisibility(View.VISIBLE);
    }

    public void showDataNull() {
        emptyTv.setVisibility(View.VISIBLE);
        completeTv.setVisibility(View.GONE);
    }


    @Override
    public void initView() {
        super.initView();

        selectAllTv = findViewById(R.id.select_all);
        selectAllTv.setOnClickListener(this);
        completeTv = findViewById(R.id.complete_btn);
        completeTv.setOnClickListener(this);

        findViewById(R.id.back_btn).setOnClickListener(this);

        emptyTv = findViewById(R.id.empty_tips);

        // Select-all starts hidden, so a subclass has to make it visible to use it.
        selectAllTv.setVisibility(View.GONE);
    }


    public void selectAll() {
        isSelectAll = !isSelectAll;
        if (isSelectAll) {
            selectAllTv.setText(R.string.unselect_all);
        } else {
            selectAllTv.setText(R.string.select_all);
        }
    }

}
