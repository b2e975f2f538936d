/*
 * Tip dialog built directly on DialogFragment, using the base dialog theme, no title bar and a
 * custom window animation. It cannot be cancelled. Its confirm button dismisses the dialog and
 * then calls GuideConfig.setA8Tips.
 */
package com.ds.dsll.product.a8.ui.dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.ds.dsll.R;
import com.ds.dsll.module.data.GuideConfig;

public class PhyKeyTipsDialog extends DialogFragment {

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The style must be set in onCreate, before the dialog is created, or the theme won't
        // apply.
        setStyle(STYLE_NORMAL,R.style.Theme_BaseDialog);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // requestWindowFeature must run before the dialog's content is set, which happens after
        // onCreateView returns.
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        View view=inflater.inflate(R.layout.layout_phy_key_dialog,container,false);
        getDialog().getWindow().setWindowAnimations(R.style.BaseDialogAni);
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        view.findViewById(R.id.sure_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                GuideConfig.setA8Tips();
            }
        });
        // Turns off back-press cancel, so the confirm button, and with it the GuideConfig call, is
        // the user's only way to close the tip.
        setCancelable(false);
    }
}
