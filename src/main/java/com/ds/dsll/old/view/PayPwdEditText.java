package com.ds.dsll.old.view;

import android.content.Context;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.TypedValue;

import androidx.appcompat.widget.AppCompatEditText;
import androidx.core.content.ContextCompat;

/**
 * Password field of a fixed number of digits, shown as dots. When the last digit is typed the
 * listener gets the whole password.
 */
public class PayPwdEditText extends AppCompatEditText {

    public interface OnTextFinishListener {
        void onFinish(String str);
    }

    public int pwdLength = 6;
    public OnTextFinishListener onTextFinishListener;

    public PayPwdEditText(Context context) {
        this(context, null);
    }

    public PayPwdEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s.length() == pwdLength && onTextFinishListener != null) {
                    onTextFinishListener.onFinish(s.toString());
                }
            }
        });
    }

    /**
     * bgResId: the field's background; pwdLength: the number of digits; splitLineWidth: the width
     * of the lines between the boxes (dp); splitLineColor, pwdColor: colour resources of the lines
     * and of the dots; pwdTextSize: the dots' size (sp).
     */
    public void initStyle(int bgResId, int pwdLength, float splitLineWidth, int splitLineColor, int pwdColor, int pwdTextSize) {
        this.pwdLength = pwdLength;
        setBackgroundResource(bgResId);
        setFilters(new InputFilter[]{new InputFilter.LengthFilter(pwdLength)});
        setTextColor(ContextCompat.getColor(getContext(), pwdColor));
        setTextSize(TypedValue.COMPLEX_UNIT_SP, pwdTextSize);
    }

    public void setOnTextFinishListener(OnTextFinishListener onTextFinishListener) {
        this.onTextFinishListener = onTextFinishListener;
    }
}
