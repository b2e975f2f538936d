/*
 * Base class for dialogs that sit at the bottom of the screen at full width. A subclass supplies
 * the content layout through getLayoutId and handles clicks, since View.OnClickListener is
 * declared but onClick is left to the subclass. onCreate applies the theme from the overridable
 * getStyle. onCreateView drops the title bar, sets the slide animation and inflates the layout.
 * onViewCreated stores the root view and makes the dialog non-cancelable, and onStart pins the
 * window to the bottom edge.
 */
package com.ds.dsll.module.base.dialog;

import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.ds.dsll.R;

public abstract class BaseBottomDialog extends DialogFragment implements View.OnClickListener {

    /**
     * Set in initView from getView, so it stays null until onViewCreated runs.
     */
    public View rootView;

    public void initView() {
        rootView = getView();
    }

    /**
     * Read in onCreate, before any view exists, so an override takes effect for the whole dialog.
     */
    public int getStyle() {
        return R.style.Theme_BottomDialog;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NORMAL,getStyle());
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The title must be removed before the dialog's content is set, so this is done before the
        // inflated view is returned.
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        getDialog().getWindow().setWindowAnimations(R.style.BottomDialogAni);
        // attachToRoot is false because DialogFragment attaches the returned view itself.
        return inflater.inflate(getLayoutId(), container, false);
    }

    public abstract int getLayoutId();

    @Override
    public void onStart() {
        super.onStart();
        // Window attributes are set in onStart, after the dialog has been shown. For example,
        // gravity BOTTOM with MATCH_PARENT width gives a full-width sheet at the screen bottom
        // that is only as tall as its content.
        Window dialogWindow = getDialog().getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        //设置窗口的停靠位置
        lp.gravity = Gravity.BOTTOM;
        //设置窗口的宽高
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        dialogWindow.setAttributes(lp);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initView();
        // Back presses and outside touches no longer close the dialog, so a subclass has to call
        // dismiss itself.
        setCancelable(false);
    }

}
