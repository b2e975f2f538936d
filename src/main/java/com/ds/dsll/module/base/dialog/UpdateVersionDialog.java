/*
 * A non-cancelable update prompt. Setters store the version, changelog, title, tip prefix, button
 * labels and callback before showing, and onViewCreated reads them to fill the layout and choose
 * what is visible. The cancel icon and the first action dismiss and then call cancel. The second
 * action calls update and then dismisses. showAllowingStateLoss adds the dialog through a
 * state-loss-tolerant commit after setting DialogFragment's private shown flags by reflection.
 */
package com.ds.dsll.module.base.dialog;

import android.os.Bundle;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.ds.dsll.R;

import java.lang.reflect.Field;

public class UpdateVersionDialog extends DialogFragment implements View.OnClickListener {

    public TextView versionLog;
    public TextView versionName;
    public ImageView cancelIv;

    public String version;
    public String content;
    public String title;
    public String tipPrefix;

    public TextView action1Tv;
    public TextView action2Tv;
    public String action1;
    public String action2;

    /**
     * True by default, which shows the cancel icon. A non-empty action1 hides the icon regardless
     * of this flag.
     */
    public boolean isIgnore = true;

    public 
    void setVersionInfo(
    String version, String content) {
        this.version = version;
        this.content = content;
    }

    public 
    void setTitle(
    String title) {
        this.title = title;
    }

    public 
    void setTipPrefix(
    String tipPrefix) {
        this.tipPrefix = tipPrefix;
    }

    public 
    void setAction(
    String action1, String action2) {
        this.action1 = action1;
        this.action2 = action2;
    }

    public UpdateCallback callback;

    public 
    void setCallback(
    UpdateCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onCreate(
    Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NORMAL, R.style.Theme_UpdateDialog);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
    @Nullable Bundle savedInstanceState) {

        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);

        return inflater.inflate(R.layout.update_dialog_layout, container, false);
    }

    @Override
    public void onViewCreated(@NonNull
    View view, @Nullable
    Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        versionName = getView().findViewById(R.id.version_code);
        versionLog = getView().findViewById(R.id.new_version_log);

        if (!TextUtils.isEmpty(version)) {
            if (!TextUtils.isEmpty(tipPrefix)) {
                // tipPrefix is used as a format string with the version as its only argument. For
                // example, "v%s" with "2.1" gives "v2.1".
                versionName.setText(String.format(tipPrefix, version));
            } else {
                // "%1s" sets a minimum width of 1, not a position, so a non-empty version prints
                // unchanged.
                versionName.setText(String.format("可更新到版本号： %1s", version));
            }
        } else {
            // INVISIBLE rather than GONE keeps the space the view takes in the layout.
            versionName.setVisibility(View.INVISIBLE);
        }

        TextView titleView = getView().findViewById(R.id.title_1);
        if (!TextUtils.isEmpty(title)) {
            titleView.setText(title);
        }

        if (!TextUtils.isEmpty(content)) {
            versionLog.setText(content);
        } else {
            // Empty content falls back to fixed default text, and the view with id version_log is
            // hidden.
            versionLog.setText("门锁有新版本啦，为了提升您的体验，请点击去升级更新到最新版本");
            getView().findViewById(R.id.version_log).setVisibility(View.INVISIBLE);
        }

        cancelIv = getView().findViewById(R.id.cancel);
        cancelIv.setOnClickListener(this);

        // Back presses and outside touches cannot close the dialog, so it closes only through the
        // click handlers below.
        setCancelable(false);

        // Lets a long changelog scroll inside its TextView.
        versionLog.setMovementMethod(ScrollingMovementMethod.getInstance());

        action1Tv = getView().findViewById(R.id.action);
        action2Tv = getView().findViewById(R.id.action_1);

        action1Tv.setOnClickListener(this);
        action2Tv.setOnClickListener(this);

        if (isIgnore) {
            cancelIv.setVisibility(View.VISIBLE);
        } else {
            cancelIv.setVisibility(View.GONE);
        }

        // This check runs after the isIgnore check on purpose: a first action takes over the
        // cancel path, so the icon is hidden even when isIgnore is true.
        if (!TextUtils.isEmpty(action1)) {
            action1Tv.setText(action1);
            action1Tv.setVisibility(View.VISIBLE);
            cancelIv.setVisibility(View.GONE);
        } else {
            action1Tv.setVisibility(View.GONE);
        }

        if (!TextUtils.isEmpty(action2)) {
            action2Tv.setText(action2);
            action2Tv.setVisibility(View.VISIBLE);
        } else {
            action2Tv.setVisibility(View.GONE);
        }

    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // The cancel icon and the first action share one path, which dismisses before calling
            // cancel.
            case R.id.cancel:
            case R.id.action:
                dismiss();
                if (callback != null) {
                    callback.cancel();
                }
                break;
            // Here update runs before dismiss, which is the reverse of the cancel order.
            case R.id.action_1:
                if (callback != null) {
                    callback.update();
                }
                dismiss();
                break;
        }
    }

    public interface UpdateCallback {
        void cancel();

        void update();
    }

    public 
    void setIgnore(
    boolean isIngore) {
        this.isIgnore = isIngore;
    }

    public 
    void showAllowingStateLoss(FragmentManager manager, String tag) {
        try {
            // Setting mDismissed to false and mShownByMe to true stands in for the flags that show
            // would set, since show is bypassed here. If a field lookup fails, the error is only
            // printed and the dialog is added anyway.
            Field dismissed = DialogFragment.class.getDeclaredField("mDismissed");
            dismissed.setAccessible(true);
            dismissed.set(this, false);
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
        try {
            Field shown = DialogFragment.class.getDeclaredField("mShownByMe");
            shown.setAccessible(true);
            shown.set(this, true);
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
        // commitAllowingStateLoss does not throw once the host's state is saved, but the add can
        // then be lost on restore.
        FragmentTransaction ft = manager.beginTransaction();
        ft.add(this, tag);
        ft.commitAllowingStateLoss();
    }

}
