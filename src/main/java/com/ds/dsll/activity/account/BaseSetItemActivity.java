/*
 * Abstract base for one-field edit screens. It inflates a shared layout with a tips text, a
 * byte-limited input and a commit button, and lays content under a transparent status bar. The
 * commit button is enabled only while the trimmed input is non-empty. Subclasses configure the
 * screen through the setters and implement commit(). They may override back(), which runs just
 * before the screen finishes.
 */
package com.ds.dsll.activity.account;

import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.ds.dsll.R;
import com.ds.dsll.view.MaxByteLengthEditText;

public abstract class BaseSetItemActivity extends AppCompatActivity implements View.OnClickListener {

    public TextView tipsTv;
    public MaxByteLengthEditText inputEt;
    public TextView commitTv;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature must come before setContentView, or the window rejects it.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_set_item);
        fullScreen();
        findViewById(R.id.iv_back).setOnClickListener(this);
        tipsTv = findViewById(R.id.tv_tips);
        inputEt = findViewById(R.id.input_item);
        inputEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // getInputEt() trims, so input of only spaces counts as empty and disables commit.
                if (!TextUtils.isEmpty(getInputEt())) {
                    commitTv.setEnabled(true);
                    commitTv.setBackgroundResource(R.drawable.login_btn_bg_lan_3dp_selector);
                } else {
                    commitTv.setEnabled(false);
                    commitTv.setBackgroundResource(R.drawable.login_btn_bg_hui7d_selector);
                }
            }
        });
        commitTv = findViewById(R.id.commit);
        commitTv.setEnabled(false);
        commitTv.setOnClickListener(this);
    }

    private void fullScreen() {
        // API level 21 and up lays the content under the status bar and paints that bar
        // transparent. Levels 19 and 20 set the translucent-status flag instead. Below 19 nothing
        // changes.
        if (Build.VERSION.SDK_INT >= 19) {
            if (Build.VERSION.SDK_INT >= 21) {
                View decorView = getWindow().getDecorView();
                int option = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
                decorView.setSystemUiVisibility(option);
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                getWindow().setStatusBarColor(Color.TRANSPARENT);
            } else {
                Window window = getWindow();
                WindowManager.LayoutParams localLayoutParams = window.getAttributes();
                localLayoutParams.flags |= WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
                window.setAttributes(localLayoutParams);
            }
        }
    }

    public void setTipsTv(String value) {
        tipsTv.setText(value);
    }

    public String getInputEt() {
        return inputEt.getText().toString().trim();
    }

    /**
     * length is a byte limit passed to MaxByteLengthEditText. inputType 1 switches to the phone
     * keypad, and any other value keeps the layout's input type.
     */
    public void setInputEt(int length, String hint, int inputType) {
        inputEt.setMaxByteLength(length);
        inputEt.setHint(hint);
        if (inputType == 1) {
            inputEt.setInputType(InputType.TYPE_CLASS_PHONE);
        }
    }

    public void setInputEtDefaultValue(String value) {
        inputEt.setText(value);
    }

    public void setCommitTv(String value) {
        commitTv.setText(value);
    }

    @Override
    public void onClick(View v) {
        // Only iv_back and commit have this listener, so every click that is not iv_back goes to
        // commit().
        switch (v.getId()) {
            case R.id.iv_back:
                // The subclass hook runs before finish(), while the activity is still alive.
                back();
                finish();
                break;
            default:
                commit();
                break;
        }
    }

    public abstract void commit();

    public void back() {
    }
}
