/*
 * When a child is added, hookButtons walks it recursively and attaches childListener to each
 * RadioButton found. Checking a button calls check(), which unchecks the previous id, checks the
 * new one and notifies the listener. mProtectFromCheckedChange is raised while the group sets
 * states itself, so those setChecked calls do not come back through childListener. Buttons are
 * hooked only when their container is added to the group, so buttons added to a nested layout
 * later are not reached.
 */
package com.ds.dsll.old.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;

/**
 * A radio group whose RadioButtons may sit at any depth inside nested layouts, so the choices can
 * be laid out in several rows. Checking one button unchecks the others and reports its id.
 */
public class MyRadioGroup extends LinearLayout {

    public interface OnCheckedChangeListener {
        void onCheckedChanged(MyRadioGroup group, int checkedId);
    }

    /**
     * NO_ID means no button is checked.
     */
    public int mCheckedId = View.NO_ID;
    public OnCheckedChangeListener mOnCheckedChangeListener;
    public boolean mProtectFromCheckedChange = false;

    public final CompoundButton.OnCheckedChangeListener childListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            // Uncheck events are ignored; a button becomes unchecked only when another one is
            // checked through check().
            if (mProtectFromCheckedChange || !isChecked) {
                return;
            }
            check(buttonView.getId());
        }
    };

    public MyRadioGroup(Context context) {
        super(context);
    }

    public MyRadioGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        super.addView(child, index, params);
        hookButtons(child);
    }

    private void hookButtons(View view) {
        if (view instanceof RadioButton) {
            RadioButton button = (RadioButton) view;
            if (button.getId() == View.NO_ID) {
                // Each button needs a unique id, because check() and setCheckedStateForView find
                // buttons by id.
                button.setId(View.generateViewId());
            }
            button.setOnCheckedChangeListener(childListener);
            // A button that is already checked when hooked becomes the selection and the previous
            // one is unchecked. The listener is not called in this case.
            if (button.isChecked()) {
                mProtectFromCheckedChange = true;
                if (mCheckedId != View.NO_ID) {
                    setCheckedStateForView(mCheckedId, false);
                }
                mProtectFromCheckedChange = false;
                mCheckedId = button.getId();
            }
        } else if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                hookButtons(group.getChildAt(i));
            }
        }
    }

    public void check(int id) {
        // Checking the current id again does nothing. check(View.NO_ID) clears the selection and
        // still notifies the listener.
        if (id != View.NO_ID && id == mCheckedId) {
            return;
        }
        mProtectFromCheckedChange = true;
        if (mCheckedId != View.NO_ID) {
            setCheckedStateForView(mCheckedId, false);
        }
        if (id != View.NO_ID) {
            setCheckedStateForView(id, true);
        }
        mProtectFromCheckedChange = false;
        mCheckedId = id;
        if (mOnCheckedChangeListener != null) {
            // The listener runs after all states and mCheckedId are settled, so it sees the final
            // selection.
            mOnCheckedChangeListener.onCheckedChanged(this, mCheckedId);
        }
    }

    private void setCheckedStateForView(int viewId, boolean checked) {
        // findViewById searches the whole subtree, which reaches buttons inside nested layouts.
        View checkedView = findViewById(viewId);
        if (checkedView instanceof RadioButton) {
            ((RadioButton) checkedView).setChecked(checked);
        }
    }

    public int getCheckedRadioButtonId() {
        return mCheckedId;
    }

    public void setOnCheckedChangeListener(OnCheckedChangeListener listener) {
        mOnCheckedChangeListener = listener;
    }
}
