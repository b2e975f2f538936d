/*
 * Switches a list screen between its RecyclerView and an empty-state panel, both taken from the
 * activity_list layout. initView binds the views and makes the activity itself the click listener
 * for the empty-state action and the left image view. setEmpty and setList use those fields, so
 * they must only run after initView.
 */
package com.ds.dsll.module.base.ui;

import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ds.dsll.R;

public class BaseListActivity extends BaseActivity {

    public RecyclerView recyclerView;

    public LinearLayout emptyLayout;
    public TextView emptyTips;
    public TextView emptyAction;

    @Override
    public int getLayoutId() {
        return R.layout.activity_list;
    }

    @Override
    public void initView() {
        super.initView();
        recyclerView = findViewById(R.id.list);
        emptyLayout = findViewById(R.id.empty_layout);
        emptyTips = findViewById(R.id.empty_tips);
        emptyAction = findViewById(R.id.empty_action);

        emptyAction.setOnClickListener(this);
        findViewById(R.id.left_image_view).setOnClickListener(this);
    }

    /**
     * A null or empty tips or action string hides that TextView, so no blank line or blank button
     * is shown.
     */
    public void setEmpty(String tips, String action) {
        recyclerView.setVisibility(View.GONE);
        emptyLayout.setVisibility(View.VISIBLE);
        if (TextUtils.isEmpty(tips)) {
            emptyTips.setVisibility(View.GONE);
        } else {
            emptyTips.setText(tips);
            emptyTips.setVisibility(View.VISIBLE);
        }
        if (TextUtils.isEmpty(action)) {
            emptyAction.setVisibility(View.GONE);
        } else {
            emptyAction.setText(action);
            emptyAction.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Reverse of setEmpty; the tip and action texts keep whatever setEmpty last put in them.
     */
    public void setList() {
        recyclerView.setVisibility(View.VISIBLE);
        emptyLayout.setVisibility(View.GONE);
    }
}
