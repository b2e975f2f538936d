/*
 * Keeps a button's enabled state in step with a set of text fields. One shared watcher re-checks
 * every field after any edit, and a first check sets the state before anything is typed.
 */
package com.ds.dsll.old.view;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.widget.EditText;
import android.widget.TextView;

/**
 * Enables a commit button only while every watched field holds text.
 */
public class SomeMonitorEditText {
    public TextView button;
    public EditText[] editTexts;

    /**
     * Each call adds a new watcher to every field passed, and the button and fields read by update
     * become those of the latest call.
     */
    public void SetMonitorEditText(TextView button, EditText... editTexts) {
        this.button = button;
        this.editTexts = editTexts;
        TextWatcher watcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                update();
            }
        };
        for (EditText editText : editTexts) {
            editText.addTextChangedListener(watcher);
        }
        update();
    }

    private void update() {
        boolean allFilled = true;
        for (EditText editText : editTexts) {
            // TextUtils.isEmpty counts whitespace as text, so a field holding only a space counts
            // as filled.
            if (TextUtils.isEmpty(editText.getText())) {
                allFilled = false;
                break;
            }
        }
        button.setEnabled(allFilled);
    }
}
