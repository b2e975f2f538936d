/*
 * Base class for confirmation dialogs: a fixed frame holds a container for subclass body content
 * and a row of left and right buttons. Callers configure the dialog before showing it, using
 * setBottomAction for the number of buttons and their texts, setRightColor and setItemClick. These
 * fields are only read in onViewCreated, so setting them later has no effect on the buttons.
 * onViewCreated runs initView, which finds the views, wires each button to its ItemClick callback
 * followed by dismiss, and inflates the body. It then applies the button settings.
 * showAllowingStateLoss is an alternative to show that can still add the dialog after the host's
 * state has been saved.
 */
package com.ds.dsll.module.base.dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import androidx.annotation.StyleRes;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.ds.dsll.R;

import java.lang.reflect.Field;

public abstract class BaseDialogFragment extends DialogFragment {
    public View rootView;

    public FrameLayout customView;
    public TextView leftBtn;
    public TextView rightBtn;
    public LinearLayout btnLayout;
    /**
     * A color value, not a resource id; 0 keeps the layout's own color.
     */
    public int rightColor;
    /**
     * String resource ids for the button texts, filled by setBottomAction.
     */
    public @StringRes
    int leftRes;
    public @StringRes
    int rightRes;
    /**
     * -1 means setBottomAction never received a non-empty array, so the buttons stay as inflated.
     */
    public int btnNum = -1;

    public void initView() {
        rootView = getView();
        customView = rootView.findViewById(R.id.custom_view_container);
        leftBtn = rootView.findViewById(R.id.left_btn);
        rightBtn = rootView.findViewById(R.id.right_btn);
        btnLayout = rootView.findViewById(R.id.btn_layout);

        // Each button calls the listener first and then dismisses, so the dialog still closes when
        // no ItemClick is set.
        leftBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (itemClick != null) {
                    itemClick.onLeft();
                }
                dismiss();
            }
        });
        rightBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (itemClick != null) {
                    itemClick.onRight();
                }
                dismiss();
            }
        });
        // Only a positive id is inflated into customView. The body is inflated without a parent,
        // so its root's layout_ attributes are dropped and addView gives it the container's
        // default params.
        if (getBodyLayoutId() > 0) {
            View child = LayoutInflater.from(getContext()).inflate(getBodyLayoutId(), null, false);
            customView.addView(child);
        }
    }

    public abstract int getBodyLayoutId();

    @StyleRes
    public int getStyle() {
        return R.style.Theme_BaseDialog;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NORMAL,getStyle());
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The title must be removed before the dialog's content is set, so this is done before
        // returning the view.
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        View view = inflater.inflate(getLayoutId(), container, false);
        getDialog().getWindow().setWindowAnimations(R.style.BaseDialogAni);
        return view;
    }

    /**
     * An override replaces the whole frame, but initView still looks up custom_view_container,
     * left_btn, right_btn and btn_layout, so a replacement layout needs those ids.
     */
    public int getLayoutId() {
        return R.layout.fragment_base_dialog;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initView();
        setCancelable(false);
        // For example, setBottomAction({cancel, delete}) gives btnNum 2, and both texts are
        // applied here.
        if (btnNum != -1) {
            setActionView();
        }
        // Applied after setActionView, so it colors the right button whatever its text.
        if (rightColor != 0) {
            rightBtn.setTextColor(rightColor);
        }
    }

    //设置底部按钮样式
    private void setActionView() {
        // Counts above two behave like two, since setBottomAction stores only the first two ids.
        if (btnNum == 0) {
            btnLayout.setVisibility(View.GONE);
        } else if (btnNum == 1) {
            leftBtn.setVisibility(View.GONE);
            rightBtn.setText(rightRes);
        } else {
            leftBtn.setText(leftRes);
            rightBtn.setText(rightRes);
        }
    }

    /**
     * 底部按钮
     *
     * @param actions 1个按钮就是右边的确定 2个按钮就是左边的取消 右边的确定
     */
    public void setBottomAction(int[] actions) {
        // A null or empty array leaves earlier settings unchanged. For example,
        // {R.string.comm_share} gives btnNum 1, sets rightRes to share and leaves leftRes
        // untouched.
        if (actions != null && actions.length > 0) {
            btnNum = actions.length;
            if (actions.length == 1) {
                rightRes = actions[0];
            } else {
                leftRes = actions[0];
                rightRes = actions[1];
            }
        }
    }

    /**
     * May stay null; the buttons then only dismiss.
     */
    public ItemClick itemClick;

    public void setItemClick(ItemClick itemClick) {
        this.itemClick = itemClick;
    }

    public void setRightColor(int rightColor) {
        this.rightColor = rightColor;
    }

    public interface ItemClick {
        void onLeft();

        void onRight();
    }

    /**
     * Sets DialogFragment's private mDismissed to false and mShownByMe to true, the same state
     * show() sets, then commits with commitAllowingStateLoss, so it does not throw after
     * onSaveInstanceState. If a field lookup fails, the stack trace is printed and the commit
     * still goes ahead.
     */
    public void showAllowingStateLoss(FragmentManager fragmentManager, String tag) {
        //反射fragment中的mDismissed和mShownByMe,修改状态
        try {
            Field dismissed = DialogFragment.class.getDeclaredField("mDismissed");
            dismissed.setAccessible(true);
            dismissed.set(this, false);
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
        try {
            Field shownByMe = DialogFragment.class.getDeclaredField("mShownByMe");
            shownByMe.setAccessible(true);
            shownByMe.set(this, true);
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
        // 使用fragmentTransaction提供的方法 有个保存实例的方法是commitAllowingStateLoss()
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        // Added without a container id, because the dialog window hosts the view.
        transaction.add(this, tag);
        transaction.commitAllowingStateLoss();
    }
}
