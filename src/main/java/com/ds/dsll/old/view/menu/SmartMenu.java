/*
 * Shows a popup menu under an anchor view with two rows, one for adding a scene and one for adding
 * an automation. Each tap is forwarded to a ClickItem listener before the popup is dismissed. The
 * activity background is dimmed through Utils.setBackgroundAlpha on show and brought back by the
 * dismiss listener.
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
 * @description Menu
 */

public class SmartMenu {
    /**
     * Set after construction with setClickItem; it is read only when a row is tapped, so it must
     * be assigned before then.
     */
    public ClickItem clickItem;

    public SmartMenu(Activity activity, View view) {
        View contentView = View.inflate(activity, R.layout.smart_menu_layout, null);
        PopupWindow popupWindow = new PopupWindow(contentView);
        popupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        // Called with 1f, 0.75f, 240 here and mirrored by 0.75f, 1f, 300 in the dismiss listener.
        Utils.setBackgroundAlpha(activity, 1f, 0.75f, 240);
        // Anchored below the view with a 14 px vertical offset; focusable and outside-touchable,
        // so tapping outside closes it.
        popupWindow.showAsDropDown(view, 0, 14, Gravity.BOTTOM);
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                Utils.setBackgroundAlpha(activity, 0.75f, 1f, 300);
            }
        });

        LinearLayout addScene = contentView.findViewById(R.id.layout_0);
        LinearLayout addAutomation = contentView.findViewById(R.id.layout_1);

        // The listener runs before dismiss, so the callback fires while the popup is still open;
        // the dismiss then restores the background.
        addScene.setOnClickListener(view1 -> {
            clickItem.addScene();
            popupWindow.dismiss();
        });

        addAutomation.setOnClickListener(view1 -> {
            clickItem.addAutomation();
            popupWindow.dismiss();
        });

    }

    public void setClickItem(ClickItem clickItem) {
        this.clickItem = clickItem;
    }

    public interface ClickItem {
        void addScene();

        void addAutomation();
    }
}
