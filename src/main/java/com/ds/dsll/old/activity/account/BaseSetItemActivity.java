/*
 * Provides a reusable single-field form screen built from one layout: a tips label, one
 * byte-limited input, an error label and a commit button. Subclasses set the texts and limits
 * through the public setters, which the shown subclasses call after super.onCreate, and they
 * implement commit, which the base calls when the commit button is clicked. Each text change hides
 * the error label and enables the commit button only when the trimmed input is non-empty;
 * subclasses show errors again through setErrTv. The back button runs the overridable back hook
 * before finishing.
 */
package com.ds.dsll.old.activity.account;

import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.ds.dsll.R;
import com.ds.dsll.module.base.ui.BaseActivity;
import com.ds.dsll.module.base.util.DisplayUtil;
import com.ds.dsll.old.view.MaxByteLengthEditText;

public abstract class BaseSetItemActivity extends BaseActivity implements View.OnClickListener {

    public TextView tipsTv;

    public MaxByteLengthEditText inputEt;
    public TextView errTv;
    public TextView commitTv;

    @Override
    public int getLayoutId() {
        return R.layout.activity_set_item;
    }

    @Override
    public void initView() {
        super.initView();
        findViewById(R.id.left_image_view).setOnClickListener(this);
        tipsTv = findViewById(R.id.tv_tips);
        inputEt = findViewById(R.id.input_item);
        errTv = findViewById(R.id.tv_err_msg);
        // Emptiness is judged on the trimmed text from getInputEt, so input made only of spaces
        // keeps the commit button disabled.
        inputEt.addTextChangedListener(new
                                            TextWatcher() {
                                                @Override
                                                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                                                }

                                                @Override
                                                public void onTextChanged(CharSequence s, int start, int before, int count) {

                                                }

                                                @Override
                                                public void afterTextChanged(Editable s) {
                                                    // Any edit clears an error shown earlier, so a
                                                    // message stays visible only until the user changes
                                                    // the input.
                                                    errTv.setVisibility(View.INVISIBLE);
                                                    if (!TextUtils.isEmpty(getInputEt())) {
                                                        commitTv.setEnabled(true);
                                                        commitTv.setBackgroundResource(R.drawable.new_bc_btn_blue_22);
                                                    } else {
                                                        commitTv.setEnabled(false);
                                                        commitTv.setBackgroundResource(R.drawable.new_bc_unselect_blue_22);
                                                    }
                                                }
                                            });
        commitTv = findViewById(R.id.commit);
        // Starts disabled because the field starts empty; the watcher enables it once text
        // appears, including text set through setInputEtDefaultValue, since setText fires the
        // watcher.
        commitTv.setEnabled(false);
        commitTv.setOnClickListener(this);

        // Touching outside the input hides the soft keyboard
        getWindow().getDecorView().setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    DisplayUtil.hideSoftKeyboard(inputEt);
                }
                // Returning true consumes the touch on the decor view.
                return true;
            }
        });
    }

    public void setTipsTv(String text) {
        tipsTv.setText(text);
    }

    /**
     * Trimmed, so leading or trailing spaces never reach commit or the emptiness check.
     */
    public String getInputEt() {
        return inputEt.getText().toString().trim();
    }

    // inputType 1 switches the field to phone number input
    public void setInputEt(int len, String hintText, int inputType) {
        // len is passed to setMaxByteLength, so it is a byte limit; any inputType other than 1
        // leaves the field's current input type unchanged.
        inputEt.setMaxByteLength(len);
        inputEt.setHint(hintText);
        if (inputType == 1) {
            inputEt.setInputType(InputType.TYPE_CLASS_PHONE);
        }
    }

    public void setInputEtDefaultValue(String content) {
        inputEt.setText(content);
    }


    public void setErrTv(String errMsg) {
        // An empty or null message keeps whatever text the label already has and only makes it
        // visible; VerCodeSetActivity passes "" for that reason.
        if (!TextUtils.isEmpty(errMsg)) {
            errTv.setText(errMsg);
        }
        errTv.setVisibility(View.VISIBLE);
    }

    public void setCommitTv(String text) {
        commitTv.setText(text);
    }

    @Override
    public void handleClick(int id) {
        super.handleClick(id);
        // back() runs before finish() so a subclass can start another screen first; the default
        // back does nothing.
        if (id == R.id.left_image_view) {
            back();
            finish();
        } else if (id == R.id.commit) {
            commit();
        }
    }

    /**
     * Reached only from the commit button; implementations validate getInputEt and report problems
     * with setErrTv or toasts.
     */
    public abstract void commit();

    public void back() { };

}
