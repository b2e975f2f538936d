// Stand-in for com.bigkoo.pickerview.view.BasePickerView (Android-PickerView): shows the picker
// content at the bottom of the decor view (or in a dialog), built from the caller's custom layout
// when it can be inflated, with a row of wheels in code.
package com.bigkoo.pickerview.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bigkoo.pickerview.configure.PickerOptions;
import com.contrarywind.view.WheelView;

import java.util.ArrayList;
import java.util.List;

public abstract class BasePickerView {

    protected final PickerOptions mPickerOptions;
    protected final Context context;
    /** The picker's own content: custom layout or default bar, holding the wheels. */
    protected final LinearLayout contentContainer;
    private final FrameLayout rootView;
    private Dialog dialog;
    private boolean showing;

    protected BasePickerView(PickerOptions options) {
        this.mPickerOptions = options;
        this.context = options.context;
        contentContainer = new LinearLayout(context);
        contentContainer.setOrientation(LinearLayout.VERTICAL);
        contentContainer.setBackgroundColor(Color.WHITE);
        contentContainer.setClickable(true);
        rootView = new FrameLayout(context);
        rootView.setBackgroundColor(0x60000000);
        rootView.setOnClickListener(v -> dismiss());
    }

    /**
     * Fills the content with the caller's layout (or a default title bar) and returns count wheels:
     * the WheelViews the layout declares, in order, or new ones in a row added below it.
     */
    protected List<WheelView> initWheels(int count) {
        View custom = null;
        if (mPickerOptions.layoutRes != 0) {
            // A layout that fails to inflate is dropped without an error, and the default bar is
            // used in its place; the library inflates the custom layout with no such fallback.
            try {
                custom = LayoutInflater.from(context).inflate(mPickerOptions.layoutRes, contentContainer, false);
            } catch (RuntimeException e) {
                custom = null;
            }
        }
        List<WheelView> wheels = new ArrayList<>();
        if (custom != null) {
            contentContainer.addView(custom);
            collectWheels(custom, wheels);
        } else {
            contentContainer.addView(defaultBar());
        }
        // If the layout holds fewer WheelViews than count, its own wheels are ignored and new ones
        // are built in code, whereas the library looks its wheel containers up by id in the
        // layout.
        if (wheels.size() < count) {
            wheels.clear();
            LinearLayout row = new LinearLayout(context);
            row.setOrientation(LinearLayout.HORIZONTAL);
            row.setGravity(Gravity.CENTER);
            for (int i = 0; i < count; i++) {
                WheelView wheel = new WheelView(context);
                row.addView(wheel, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
                wheels.add(wheel);
            }
            if (custom instanceof ViewGroup) {
                ((ViewGroup) custom).addView(row);
            } else {
                contentContainer.addView(row);
            }
        }
        for (WheelView wheel : wheels) {
            if (mPickerOptions.textColorCenter != 0) {
                wheel.setTextColorCenter(mPickerOptions.textColorCenter);
            }
            if (mPickerOptions.dividerColor != 0) {
                wheel.setDividerColor(mPickerOptions.dividerColor);
            }
            wheel.setDividerType(mPickerOptions.dividerType);
            // Text size is set only on API 29 and up; the library applies it on every API level.
            if (mPickerOptions.textSizeContent > 0 && Build.VERSION.SDK_INT >= 29) {
                wheel.setTextSize(mPickerOptions.textSizeContent * context.getResources().getDisplayMetrics().scaledDensity);
            }
        }
        if (custom != null && mPickerOptions.customListener != null) {
            mPickerOptions.customListener.customLayout(custom);
        }
        return wheels.subList(0, count);
    }

    private static void collectWheels(View view, List<WheelView> out) {
        if (view instanceof WheelView) {
            out.add((WheelView) view);
        } else if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collectWheels(group.getChildAt(i), out);
            }
        }
    }

    private View defaultBar() {
        LinearLayout bar = new LinearLayout(context);
        bar.setOrientation(LinearLayout.HORIZONTAL);
        TextView cancel = new TextView(context);
        cancel.setText("取消");
        cancel.setPadding(40, 30, 40, 30);
        cancel.setOnClickListener(v -> dismiss());
        View space = new View(context);
        TextView submit = new TextView(context);
        submit.setText("确定");
        submit.setPadding(40, 30, 40, 30);
        submit.setOnClickListener(v -> {
            returnData();
            dismiss();
        });
        bar.addView(cancel);
        bar.addView(space, new LinearLayout.LayoutParams(0, 1, 1));
        bar.addView(submit);
        return bar;
    }

    /** Hands the current wheel selection to the builder's listener. */
    public abstract void returnData();

    public void show() {
        if (showing) {
            return;
        }
        showing = true;
        if (mPickerOptions.isDialog) {
            if (dialog == null) {
                dialog = new Dialog(context);
                dialog.setContentView(contentContainer);
                dialog.setOnDismissListener(d -> showing = false);
            }
            dialog.show();
            return;
        }
        ViewGroup decor = mPickerOptions.decorView;
        if (decor == null && context instanceof Activity) {
            decor = ((Activity) context).getWindow().getDecorView().findViewById(android.R.id.content);
        }
        if (decor == null) {
            showing = false;
            return;
        }
        if (contentContainer.getParent() == null) {
            rootView.addView(contentContainer, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
        }
        // The picker appears, and in dismiss leaves, at once, without the slide animations the
        // library plays.
        decor.addView(rootView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public void dismiss() {
        if (!showing) {
            return;
        }
        showing = false;
        if (dialog != null) {
            dialog.dismiss();
        } else if (rootView.getParent() instanceof ViewGroup) {
            ((ViewGroup) rootView.getParent()).removeView(rootView);
        }
    }

    public boolean isShowing() {
        return showing;
    }
}
