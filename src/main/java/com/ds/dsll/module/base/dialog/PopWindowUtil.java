/*
 * Shows a two-row drop-down menu below an anchor view, set up through the nested Builder with an
 * Activity, two string ids, two drawable ids and a PopWinEvent. Each showPopupWindow call inflates
 * a fresh menu and PopupWindow and calls Utils.setBackgroundAlpha on show and on dismiss. It hides
 * the first row when the family permission is "3". A row tap is reported as index 0 or 1, and then
 * the popup is dismissed.
 */
package com.ds.dsll.module.base.dialog;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.annotation.DrawableRes;
import androidx.annotation.StringRes;

import com.ds.dsll.R;
import com.ds.dsll.module.data.UserData;
import com.ds.dsll.old.utis.Utils;

public class PopWindowUtil {
    public final Builder builder;

    public PopWindowUtil(Builder builder) {
        this.builder = builder;
    }

    public void showPopupWindow(View parent) {
        View view = View.inflate(builder.context, R.layout.menu_layout, null);
        PopupWindow popupWindow = new PopupWindow(view);
        popupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setFocusable(true);
        // Focusable and outside-touchable together with the background drawable set next, so a
        // touch outside the popup closes it and fires the dismiss listener below.
        popupWindow.setOutsideTouchable(true);
// window背景
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
// 弹出菜单时背景颜色
        Utils.setBackgroundAlpha(builder.context, 1f, (float) 0.75, 240);
        /* 设置弹出的位置 */
        popupWindow.showAsDropDown(parent, 0, 14, Gravity.BOTTOM);// 后面参数为偏移数
        // 退出时背景颜色
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                // Passes the opposite range to the show call: 0.75 to 1 over 300 here, against 1
                // to 0.75 over 240 on show.
                Utils.setBackgroundAlpha(builder.context, (float) 0.75, 1f, 300);
            }
        });
        // 获取控件
        TextView tv_0 = view.findViewById(R.id.tv_0);
        TextView tv_1 = view.findViewById(R.id.tv_1);
        LinearLayout layout_0 = view.findViewById(R.id.layout_0);
        // 家庭权限为"3"时隐藏第一项
        if (UserData.INSTANCE.getFamilyPermission().equals("3")) {
            // Only the first row is hidden; the second row stays for every permission value, so
            // with permission "3" the event can receive only 1.
            layout_0.setVisibility(View.GONE);
        }else {
            layout_0.setVisibility(View.VISIBLE);
        }
        // setText and setImageResource need valid resource ids, so all four Builder ids must be
        // set before showing.
        tv_0.setText(builder.tv0Res);
        tv_1.setText(builder.tv1Res);
        ImageView iv_0 = view.findViewById(R.id.iv_0);
        ImageView iv_1 = view.findViewById(R.id.iv_1);
        iv_0.setImageResource(builder.iv0Res);
        iv_1.setImageResource(builder.iv1Res);
        // 添加点击事件
        layout_0.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // builder.event must be set before a row is tapped; the popup closes after the
                // callback returns.
                builder.event.onClick(0);
                popupWindow.dismiss();
            }
        });
        View layout_1 = view.findViewById(R.id.layout_1);
        layout_1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                builder.event.onClick(1);
                popupWindow.dismiss();
            }
        });

    }

    /**
     * Receives 0 for the first row and 1 for the second.
     */
    public interface PopWinEvent {
        void onClick(int click);
    }


    /**
     * Each setter returns the same Builder so calls can chain. build passes this instance itself,
     * so later changes to the Builder still show in the PopWindowUtil.
     */
    public static class Builder {
        public Activity context;
        public PopWinEvent event;
        @StringRes
        public int tv0Res;
        @StringRes
        public int tv1Res;
        @DrawableRes
        public int iv0Res;
        @DrawableRes
        public int iv1Res;

        public Builder setEvent(PopWinEvent event) {
            this.event = event;
            return this;
        }

        public Builder setContext(Activity context) {
            this.context = context;
            return this;
        }

        /**
         * Takes the string ids for row 0, then row 1.
         */
        public Builder setTvRes(int tv0, int tv1) {
            this.tv0Res = tv0;
            this.tv1Res = tv1;
            return this;
        }

        public Builder setIvRes(int ivo, int iv1) {
            this.iv0Res = ivo;
            this.iv1Res = iv1;
            return this;
        }

        public PopWindowUtil build() {
            return new PopWindowUtil(this);
        }
    }
}
