/*
 * Static factories for a MagicIndicator tab strip. One builds the line drawn under the selected
 * title and the other builds a title view, and both share the selected blue so the line and the
 * active text match. Each call returns a new view.
 */
package com.ds.dsll.product.ipc.video;

import android.content.Context;
import android.graphics.Color;

import com.ds.dsll.module.base.util.DisplayUtil;

import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators.LinePagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.SimplePagerTitleView;

/**
 * Builds the category tabs of the review lists: a short rounded line under the selected title.
 */
public class IndicatorUtils {
    private static final int SELECTED_COLOR = Color.parseColor("#1E7BF6");
    private static final int NORMAL_COLOR = Color.parseColor("#666666");

    public static IPagerIndicator getCategoryLine(Context context) {
        LinePagerIndicator indicator = new LinePagerIndicator(context);
        indicator.setMode(LinePagerIndicator.MODE_EXACTLY);
        // MODE_EXACTLY makes the line use the fixed 20dp width set below instead of the title's
        // width. Sizes are given in dp and converted to pixels for the current screen.
        indicator.setLineHeight(DisplayUtil.dip2px(context, 3));
        indicator.setLineWidth(DisplayUtil.dip2px(context, 20));
        indicator.setRoundRadius(DisplayUtil.dip2px(context, 2));
        // A single colour is given, so the line keeps it for every tab.
        indicator.setColors(SELECTED_COLOR);
        return indicator;
    }

    public static SimplePagerTitleView getCategoryTitle(Context context, String title) {
        SimplePagerTitleView titleView = new SimplePagerTitleView(context);
        titleView.setText(title);
        // The title switches between these two colours as it gains or loses selection.
        titleView.setNormalColor(NORMAL_COLOR);
        titleView.setSelectedColor(SELECTED_COLOR);
        return titleView;
    }
}
