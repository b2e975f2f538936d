/*
 * Switches an EditText between accepting and refusing input, and shows or hides the soft keyboard
 * through InputMethodManager. Each method stands alone and shares no state.
 */
package com.ds.dsll.utis;

import android.app.Activity;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

/**
 * 编辑框是否可输入
 */

public class EditTextAbleUtils {
    /**
     * 开启/关闭 输入
     */
    public static void editTextAble(EditText editText , boolean status){
        // All three flags are cleared together so a touch can neither focus nor click the field;
        // enabling sets all three back.
        if (!status){
            editText.setFocusable(false);
            editText.setFocusableInTouchMode(false);
            editText.setClickable(false);
        }else {
            editText.setFocusable(true);
            editText.setFocusableInTouchMode(true);
            editText.setClickable(true);
        }


    }
    /**
     * 隐藏软键盘
     */
    public static void hideSoftKeyboard(Activity activity) {
        // Returns without effect when the activity is null or no view has focus, since hiding
        // needs the focused view's window token.
        if (activity == null) {
            return;
        }
        View view = activity.getCurrentFocus();
        if (view == null) {
            return;
        }
        InputMethodManager anInputMethodManager = (InputMethodManager) activity
                .getSystemService(Activity.INPUT_METHOD_SERVICE);
        anInputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }
    /**
     * 打开键盘
     */
    public static void showSoftInputFromWindow(EditText editText,Activity activity) {
        // The field is made focusable and given focus before the keyboard is requested, because
        // showSoftInput acts on the view that holds focus.
        editText.setFocusable(true);
        editText.setFocusableInTouchMode(true);
        editText.requestFocus();
        activity.getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        editText.setSelection(editText.getText().toString().length());//将光标移至文字末尾
        InputMethodManager imm = (InputMethodManager) editText.getContext()
                .getSystemService(Activity.INPUT_METHOD_SERVICE);
        imm.showSoftInput(editText, 0);
    }
}
