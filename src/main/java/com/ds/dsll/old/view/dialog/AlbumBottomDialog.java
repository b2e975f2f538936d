/*
 * Shows a full-width sheet pinned to the bottom of the screen, 230 dp high, with two choices and a
 * close icon. The theme is set in onCreate, the title bar is dropped before the layout is
 * inflated, and the window is sized in onStart, once the dialog window is in use. Views and click
 * handlers are bound in onViewCreated. Each choice passes to the optional itemClick callback and
 * then dismisses the sheet.
 */
package com.ds.dsll.old.view.dialog;

import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.ds.dsll.R;
import com.ds.dsll.module.base.util.DisplayUtil;

/**
 * Bottom sheet with two actions. setItemClick must be called for an item tap to reach the host;
 * an item tap with no itemClick set only closes the sheet.
 */
public  class AlbumBottomDialog extends DialogFragment {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The style has to be set here, before the dialog is built, for the bottom-sheet theme to
        // take effect.
        setStyle(STYLE_NORMAL, R.style.Theme_BottomDialog);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        // No-title must be requested before the dialog's content is set, so it is done here, ahead
        // of inflation.
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        return inflater.inflate(R.layout.dialog_album_bottom, container, false);
    }


    @Override
    public void onStart() {
        super.onStart();

        Window window = getDialog().getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.gravity = Gravity.BOTTOM;
        lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
        // The fixed 230 dp is converted to pixels for the current screen density, so the sheet
        // keeps the same physical height across densities.
        lp.height = DisplayUtil.dip2px(getContext(), 230);
        window.setAttributes(lp);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        initView();

        // Back presses and outside taps no longer close the sheet; only the close icon or one of
        // the two choices does.
        setCancelable(false);
    }

    public ImageView ivClose;
    public TextView tvPhotograph,tvMapDepot;
    private void initView() {
        ivClose = getView().findViewById(R.id.iv_close);
        tvPhotograph = getView().findViewById(R.id.tv_photograph);
        tvMapDepot = getView().findViewById(R.id.tv_map_depot);
        ivClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
        tvPhotograph.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The callback runs before dismiss, so the host handles the choice while the sheet
                // is still attached.
                if (itemClick != null) {
                    itemClick.photograph();
                }
                dismiss();
            }
        });
        tvMapDepot.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (itemClick != null) {
                    itemClick.mapDepot();
                }
                dismiss();
            }
        });
    }

    public itemClick itemClick;

    public interface  itemClick{
        void photograph();
        void mapDepot();
    }

    public void setItemClick(AlbumBottomDialog.itemClick itemClick) {
        this.itemClick = itemClick;
    }
}
