/*
 * Dialog with a title, an optional description and one text field. Callers set the title,
 * description, hint and initial text through the setters before the view is built. initView then
 * applies them once, and getContent or getInputStr read the field afterwards. A touch on the
 * dialog window's decor view hides the keyboard.
 */
package com.ds.dsll.module.base.dialog;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.ds.dsll.R;
import com.ds.dsll.module.base.util.DisplayUtil;

public class InputDialog extends BaseDialogFragment {
    /**
     * String resource id; zero or below means no resource title, since initView applies only
     * positive ids.
     */
    public int title;
    public String titleStr;
    public int desc;
    public EditText inputEv;
    public TextView titleTv;
    public TextView descTv;

    public boolean hasDesc = false;

    public String hintStr = "";
    public String textStr = "";

    public String getContent() {
        // Returns the trimmed text, so " 1234 " becomes "1234"; getInputStr returns the same text
        // untrimmed. Both need initView to have run, since inputEv is null until then.
        return inputEv.getText().toString().trim();
    }

    public String getInputStr() {
        return inputEv.getText().toString();
    }

    public void setDesc(int desc) {
        this.desc = desc;
        // hasDesc records that desc was set, so descTv is shown only after this setter has been
        // called.
        this.hasDesc = true;
    }

    public void setTitle(int title) {
        this.title = title;
    }

    public void setHitStr(String hintStr) {
        this.hintStr = hintStr;
    }

    public void setTextStr(String textStr) {
        this.textStr = textStr;
    }

    public void setTitleStr(String titleStr) {
        this.titleStr = titleStr;
    }

    @Override
    public int getBodyLayoutId() {
        return R.layout.layout_dialog_input;
    }

    @Override
    public void initView() {
        super.initView();
        inputEv = rootView.findViewById(R.id.input_pwd);
        titleTv = rootView.findViewById(R.id.title);
        descTv = rootView.findViewById(R.id.desc);
        if (title > 0) {
            titleTv.setText(title);
        }
        // This is applied after the resource title, so a non-empty titleStr wins when both are
        // set.
        if (!TextUtils.isEmpty(titleStr)) {
            titleTv.setText(titleStr);
        }
        if (hasDesc) {
            descTv.setVisibility(View.VISIBLE);
            descTv.setText(desc);
        }
        if (!TextUtils.isEmpty(hintStr)){
            inputEv.setHint(hintStr);
        }
        if (!TextUtils.isEmpty(textStr)){
            inputEv.setText(textStr);
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        getDialog().getWindow().getDecorView().setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    // 隐藏键盘
                    DisplayUtil.hideSoftKeyboard(inputEv);
                }
                // Returning true consumes every touch on the decor view, not only ACTION_DOWN.
                return true;
            }
        });
    }
}
