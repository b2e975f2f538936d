/*
 * Gates a main view on a set of text fields. The helper itself is the TextWatcher registered on
 * each added field, and every edit re-scans the whole set. removeViews detaches the helper from
 * all fields and empties the set, without changing the view's current state.
 */
package com.ds.dsll.old.view;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * Enables mMainView only while every added field holds text. With isAlpha the disabled view is
 * also shown half transparent.
 */
public class TextInputHelper implements TextWatcher {
    public final TextView mMainView;
    public final boolean isAlpha;
    public final List<TextView> mViewSet = new ArrayList<>();

    public TextInputHelper(TextView mainView, boolean isAlpha) {
        if (mainView == null)
            throw new IllegalArgumentException("The view is empty");
        this.mMainView = mainView;
        this.isAlpha = isAlpha;
    }

    public void addViews(TextView... views) {
        if (views == null)
            return;
        for (TextView textView : views) {
            textView.addTextChangedListener(this);
            mViewSet.add(textView);
        }
        // Recomputes the state at once, so an empty field that is added disables mMainView before
        // any typing; the Editable argument is never read, so null is passed.
        afterTextChanged(null);
    }

    public void removeViews() {
        for (TextView textView : mViewSet) {
            textView.removeTextChangedListener(this);
        }
        mViewSet.clear();
    }

    public void setEnabled(boolean isEnable) {
        mMainView.setEnabled(isEnable);
        if (isAlpha)
            mMainView.setAlpha(isEnable ? 1f : 0.5f);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        for (TextView textView : mViewSet) {
            // The first empty field ends the scan; if addViews received an empty array, nothing is
            // scanned and the view is enabled.
            if (textView.getText().toString().isEmpty()) {
                setEnabled(false);
                return;
            }
        }
        setEnabled(true);
    }
}
