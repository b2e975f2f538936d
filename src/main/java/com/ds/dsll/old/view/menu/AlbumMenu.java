/*
 * Builds and immediately shows a popup menu anchored below a given view, dimming the activity
 * background while it is open and restoring it when it closes. Each of the four rows forwards its
 * tap to the ClickItem listener and then dismisses the popup, which also triggers the background
 * restore. When deleteAlbum is true, only the photo-management row stays visible.
 */
package com.ds.dsll.old.view.menu;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.ds.dsll.R;
import com.ds.dsll.old.utis.Utils;

/**
 * @description Album Top Menu
 */

public class AlbumMenu {
    /**
     * Set after construction with setClickItem; the row handlers read it only when a row is
     * tapped, so it must be assigned before any tap.
     */
    public ClickItem clickItem;

    public AlbumMenu(Activity activity, View view, boolean deleteAlbum) {
        View contentView = View.inflate(activity, R.layout.album_menu_layout, null);
        PopupWindow popupWindow = new PopupWindow(contentView);
        popupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        // Focusable and outside-touchable, with a non-null background drawable, so a tap outside
        // or the back key closes the popup.
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        // Called with 1f, 0.75f, 240 here and with the reversed 0.75f, 1f, 300 on dismiss, so
        // every way of closing runs the mirror call.
        Utils.setBackgroundAlpha(activity, 1f, 0.75f, 240);
        // Shown below the anchor with a 14 px vertical offset before the row listeners are wired;
        // taps can only arrive after the constructor returns.
        popupWindow.showAsDropDown(view, 0, 14, Gravity.BOTTOM);
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                Utils.setBackgroundAlpha(activity, 0.75f, 1f, 300);
            }
        });

        LinearLayout uploading = contentView.findViewById(R.id.layout_1);
        LinearLayout changName = contentView.findViewById(R.id.layout_2);
        LinearLayout photoManagement = contentView.findViewById(R.id.layout_3);
        LinearLayout delete = contentView.findViewById(R.id.layout_4);

        // Hides layout_2, layout_1 and layout_4, leaving only layout_3, the photo-management row.
        if (deleteAlbum) {
            changName.setVisibility(View.GONE);
            uploading.setVisibility(View.GONE);
            delete.setVisibility(View.GONE);
        }

        uploading.setOnClickListener(view1 -> {
            clickItem.uploading();
            popupWindow.dismiss();
        });

        changName.setOnClickListener(view1 -> {
            clickItem.changeName();
            popupWindow.dismiss();
        });

        photoManagement.setOnClickListener(view1 -> {
            clickItem.photoManagement();
            popupWindow.dismiss();
        });

        delete.setOnClickListener(view1 -> {
            clickItem.deleteAlbum();
            popupWindow.dismiss();
        });

    }

    public void setClickItem(ClickItem clickItem) {
        this.clickItem = clickItem;
    }

    public interface ClickItem {
        void uploading();

        void changeName();

        void photoManagement();

        void deleteAlbum();
    }
}
