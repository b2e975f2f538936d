/*
 * Example fragment with a title bar whose right image opens the host activity's drawer.
 */
package com.ds.dsll.module.base.ui.example;

import android.widget.ImageView;
import android.widget.TextView;

import com.ds.dsll.R;
import com.ds.dsll.module.base.ui.BaseFragment;

public class FirstFragment extends BaseFragment {

    public ExampleDrawerActivity activity;

    public TextView centerTv;
    public ImageView leftIv;
    public ImageView rightIv;

    @Override
    public int getLayoutId() {
        return R.layout.example_layout;
    }

    @Override
    public void initView() {
        super.initView();

        // The cast assumes the host is an ExampleDrawerActivity; any other host makes it throw
        // ClassCastException.
        activity = (ExampleDrawerActivity)getActivity();

        centerTv = rootView.findViewById(R.id.center_text_view);
        leftIv = rootView.findViewById(R.id.left_image_view);
        rightIv = rootView.findViewById(R.id.right_image_view);

        leftIv.setOnClickListener(this);
        rightIv.setOnClickListener(this);
    }

    @Override
    public void handleClick(int viewId) {
        super.handleClick(viewId);

        // Only the right image opens the drawer; left image clicks are left to the base
        // handleClick.
        if (viewId == R.id.right_image_view) {
            activity.openDrawer();
        }
    }
}
