/*
 * Builds a themed dialog whose middle area is supplied by the caller, either as a layout resource
 * or as a ready view, with optional left and right text buttons below it. Builder collects the
 * settings, build passes them to the dialog, and onCreate reads them back to fill the shared frame
 * layout. A button gets its text and click handler only when its label was set. A tapped button
 * first dismisses the dialog and then calls the caller's listener.
 */
package com.ds.dsll.old.view.dialog;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.StringRes;

import com.ds.dsll.R;

/**
 * 中间内容可自定义
 *
 */

public class BaseWrapperDialog extends BaseDialog {
    public final Builder mBuilder;
    public RelativeLayout mMiddleLayout;
    public View mMiddleView;
    public TextView mLeftButton;

    public TextView mRightButton;

    public BaseWrapperDialog(Builder builder) {
        super(builder);
        mBuilder = builder;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_base_wrapper);
        mMiddleLayout = findViewById(R.id.layout_middle);
        // A layout id takes precedence: when both an id and a view are set, the view given to
        // setMiddleView is ignored.
        if (mBuilder.mMiddleLayoutId != 0) {
            mMiddleView = LayoutInflater.from(getContext()).inflate(mBuilder.mMiddleLayoutId, null, false);
        } else {
            mMiddleView = mBuilder.mMiddleView;
        }


        // The middle content fills the width, takes its own height, and is centred horizontally in
        // the container.
        RelativeLayout.LayoutParams lps = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        lps.addRule(RelativeLayout.CENTER_HORIZONTAL);
        mMiddleLayout.addView(mMiddleView, lps);

        mLeftButton = findViewById(R.id.button_left);
        mRightButton = findViewById(R.id.button_right);


        // A button with no label keeps the layout's default text and gets no click handler from
        // this class.
        if (!TextUtils.isEmpty(mBuilder.mLeftButtonText)) {
            mLeftButton.setText(mBuilder.mLeftButtonText);
            setButtonClickListener(mLeftButton, mBuilder.mLeftClickListener);
        }
        if (!TextUtils.isEmpty(mBuilder.mRightButtonText)) {
            mRightButton.setText(mBuilder.mRightButtonText);
            setButtonClickListener(mRightButton, mBuilder.mRightClickListener);
        }

    }

    private void setButtonClickListener(TextView button, final View.OnClickListener l) {
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is dismissed before the listener runs; with a null listener the tap
                // only closes the dialog.
                dismiss();
                if (l != null) {
                    l.onClick(v);
                }
            }
        });
    }

    public static class Builder extends BaseDialog.Builder {

        public View mMiddleView;
        public int mMiddleLayoutId;

        public String mTitle;

        public String mLeftButtonText;

        public String mRightButtonText;

        public View.OnClickListener mLeftClickListener;
        public View.OnClickListener mRightClickListener;


        public Builder(Activity context) {
            super(context);
        }

        public Builder setMiddleLayoutId(int middleLayoutId) {
            mMiddleLayoutId = middleLayoutId;
            return this;
        }

        public Builder setMiddleView(View middleView) {
            mMiddleView = middleView;
            return this;
        }


        public Builder setLeftButton(@StringRes int leftButtonText, View.OnClickListener leftClickListener) {
            // An id of 0 leaves the label unset, so the button gets no handler even when a
            // listener is passed. The string is resolved now through the Activity, which must
            // still be alive at this point.
            if (leftButtonText != 0) {
                mLeftButtonText = getContext().getString(leftButtonText);
            }
            mLeftClickListener = leftClickListener;
            return this;
        }

        public Builder setRightButton(@StringRes int rightButtonText, View.OnClickListener rightClickListener) {
            if (rightButtonText != 0) {
                mRightButtonText = getContext().getString(rightButtonText);
            }
            mRightClickListener = rightClickListener;
            return this;
        }


        public BaseWrapperDialog build() {
            return new BaseWrapperDialog(this);
        }

        /**
         * Any exception or error thrown while showing, such as when the Activity window is already
         * gone, is printed and swallowed. The dialog is returned either way, so it may not be on
         * screen.
         */
        public BaseWrapperDialog show() {
            final BaseWrapperDialog dialog = build();
            try {
                dialog.show();
            } catch (Exception | Error e) {
                e.printStackTrace();
            }
            return dialog;
        }
    }
}
