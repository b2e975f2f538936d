/*
 * Helpers that switch an EditText between editable and read-only, and that show or hide the soft
 * keyboard through InputMethodManager.
 */
package com.ds.dsll.old.utis;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

public class EditTextAbleUtils {

    /**
     * editText 是否可编辑  isAble  false 不可编辑  true 可编辑
     */
    public static void editTextAble(EditText editText, boolean isAble) {
        // Focusable, focusable-in-touch-mode and clickable are changed together, so a read-only
        // field can't take focus by touch or key and the keyboard can't open for it.
        if (!isAble) {
            editText.setFocusable(false);
            editText.setFocusableInTouchMode(false);
            editText.setClickable(false);
        } else {
            editText.setFocusable(true);
            editText.setFocusableInTouchMode(true);
            editText.setClickable(true);

        }
    }

    /*
     * 隐藏软键盘
     */
    public static void hideSoftKeyboard(Activity activity) {
        if (activity != null) {
            View view = activity.getCurrentFocus();
            // With no focused view there is no window token to hide the keyboard from, so nothing
            // is done.
            if (view == null) {
                return;
            }
            InputMethodManager inputManager = (InputMethodManager) activity
                    .getSystemService(Context.INPUT_METHOD_SERVICE);
            inputManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }


    /*
     * 自动弹出软键盘
     */
    public static void showSoftInputFromWindow(EditText editText, Activity activity) {
        editText.setFocusable(true);
        editText.setFocusableInTouchMode(true);
        editText.requestFocus();
        // Asks the window to keep the keyboard visible, then moves the cursor past the last
        // character before requesting the keyboard for this field.
        activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        //光标显示到末尾
        editText.setSelection(editText.getText().toString().length());
        InputMethodManager inputManager = (InputMethodManager) editText.getContext()
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        inputManager.showSoftInput(editText, 0);
    }
}
