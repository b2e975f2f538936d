/*
 * A text dialog whose title and description come from string resources. The int setters only store
 * IDs, which initView applies when the view is built. The String overloads write straight into
 * views that already exist.
 */
package com.ds.dsll.module.base.dialog;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.StringRes;

import com.ds.dsll.R;

public class TextDialog extends BaseDialogFragment {

    public TextView textView;
    public TextView tipsTv;
    public @StringRes
    int titleId;
    public @StringRes
    int descId;

    public boolean hasTips;

    public 
    void setTitle(@StringRes int id) {
        titleId = id;
    }

    public 
    void setDesc(@StringRes int id) {
        descId = id;
        hasTips = true;
    }


    /**
     * If this is called before initView, textView is still null and the call is silently ignored.
     */
    public 
    void setTitle(
    String title) {
        if (textView != null) {
            textView.setText(title);
            textView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Unlike setTitle(String), this does not check for null, so it may only be called after
     * initView has set tipsTv.
     */
    public 
    void setDesc(
    String title) {
        tipsTv.setText(title);
        tipsTv.setVisibility(View.VISIBLE);
    }

    @Override
    public int getBodyLayoutId() {
        return R.layout.layout_dialog_text;
    }

    @Override
    public void initView() {
        super.initView();
        textView = rootView.findViewById(R.id.title);
        // A titleId of 0 means no resource was set, so the title is removed from the layout.
        if (titleId != 0) {
            textView.setText(titleId);
        } else {
            textView.setVisibility(View.GONE);
        }

        tipsTv = rootView.findViewById(R.id.desc);
        // Unless setDesc(int) was called, the description keeps the visibility it has in the
        // layout.
        if (hasTips) {
            tipsTv.setVisibility(View.VISIBLE);
            tipsTv.setText(descId);
        }


    }
}
