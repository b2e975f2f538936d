/*
 * Shows a non-cancelable update prompt with a code line, a content text and two buttons. The
 * caller must set the code, the content and the itemClick callback before the dialog's view is
 * built, because initView copies them into the views only once, from onViewCreated. Each button
 * calls its callback method first and then dismisses the dialog.
 */
package com.ds.dsll.product.c8.dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.ds.dsll.R;

public class C8UpdateHintDialog extends DialogFragment {
    public View rootView;
    public String code;
    public String content;
    public TextView tvCode;
    public TextView tvContent;
    public TextView tvNextTime;
    public TextView tvUpdate;
    public itemClick itemClick;
    /**
     * Uses getView(), so it only works after onCreateView has returned the inflated root. Calling
     * setCode or setContent after this point does not change the visible text.
     */
    private void initView() {
        tvCode = getView().findViewById(R.id.tv_code);
        tvContent = getView().findViewById(R.id.tv_content);
        tvNextTime = getView().findViewById(R.id.tv_next_time);
        tvUpdate = getView().findViewById(R.id.tv_update);
        tvCode.setText(code);
        tvContent.setText(content);
        tvNextTime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The callback must be set before the user can tap. It runs before dismiss(), so
                // it can still use the dialog's state.
                itemClick.nextTime();
                C8UpdateHintDialog.this.dismiss();
            }
        });
        tvUpdate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                itemClick.update();
                C8UpdateHintDialog.this.dismiss();
            }
        });
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The custom theme has to be set in onCreate, before the framework builds the Dialog from
        // the style.
        setStyle(STYLE_NORMAL, R.style.Theme_UpdateDialog);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // A window feature must be requested before the dialog's content is attached, so the title
        // bar is removed here and not in onViewCreated.
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        rootView = inflater.inflate(R.layout.dialog_c8_update_hint, container, false);
        return rootView;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Turning off cancel means back presses and outside taps are ignored, so the two buttons
        // are the only way to close the dialog.
        setCancelable(false);
        initView();
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setContent(String content){
        this.content = content;
    }

    public void setItemClick(C8UpdateHintDialog.itemClick itemClick) {
        this.itemClick = itemClick;
    }

    public interface itemClick{
        void nextTime();
        void update();
    }
}
