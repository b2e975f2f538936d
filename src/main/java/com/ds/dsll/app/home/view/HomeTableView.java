/*
 * A TabLayout whose tabs show a room name and a room icon. setTabList copies the given rooms and
 * fragments into its own lists, then fills each tab with a custom view inflated from
 * home_item_state_tab. The name comes from the room at the same index, and the icon from
 * getIconRes on that room's icon id. It expects tabs to exist already, one for each room, because
 * it only decorates tabs that are there.
 */
package com.ds.dsll.app.home.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.ds.dsll.R;
import com.ds.dsll.module.http.bean.response.Room;
import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;
import java.util.List;

public class HomeTableView extends TabLayout {

    public final List<Room.Data> tabList = new ArrayList<>();
    public final List<Fragment> listFragment = new ArrayList<>();

    public HomeTableView(@NonNull Context context) {
        super(context);
    }

    public HomeTableView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public HomeTableView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Maps a numeric icon id to a selectable drawable. An empty or null id, or any number outside
     * 1 to 11, gets the "all" drawable. For example, "3" gives guest_seleted_view and "12" falls
     * through to all_seleted_view. A non-numeric id makes Integer.parseInt throw
     * NumberFormatException.
     */
    public static int getIconRes(String iconId) {
        if (TextUtils.isEmpty(iconId)) {
            return R.drawable.all_seleted_view;
        }

        int iconInt = Integer.parseInt(iconId);
        switch (iconInt) {
            case 1:
                return R.drawable.study_seleted_view;
            case 2:
                return R.drawable.bedroom_seleted_view;
            case 3:
                return R.drawable.guest_seleted_view;
            case 4:
                return R.drawable.shower_seleted_view;
            case 5:
                return R.drawable.canteen_seleted_view;
            case 6:
                return R.drawable.conference_seleted_view;
            case 7:
                return R.drawable.tea_seleted_view;
            case 8:
                return R.drawable.reception_seleted_view;
            case 9:
                return R.drawable.kitchen_seleted_view;
            case 10:
                return R.drawable.work_seleted_view;
            case 11:
                return R.drawable.record_seleted_view;
        }
        return R.drawable.all_seleted_view;
    }

    private View getTabView(int position) {
        LayoutInflater inflater = LayoutInflater.from(getContext());
        // Inflating with a null root means the layout parameters of the layout's root are not
        // applied to the view.
        View view = inflater.inflate(R.layout.home_item_state_tab, null);
        TextView mTextView = view.findViewById(R.id.tv_tab_name);
        ImageView mImageView = view.findViewById(R.id.iv_tab_image);
        mTextView.setText(tabList.get(position).getName());
        setTabImage(mImageView, position);
        return view;
    }

    private void setTabImage(ImageView imageView,int position) {
        imageView.setImageResource(getIconRes(tabList.get(position).getIconId()));
    }

    private void setupTabIcons() {
        for (int i = 0; i < tabList.size(); i++) {
            View tabView = getTabView(i);
            // getTabAt returns null when no tab exists at i, so the tab count must be at least
            // tabList.size() before this runs.
            getTabAt(i).setCustomView(tabView);
        }
    }

    /**
     * The lists are cleared and refilled rather than replaced, because the fields are final and
     * hold their own copies.
     */
    public void setTabList(List<Room.Data> tabList, List<Fragment> listFragment) {
        this.tabList.clear();
        this.listFragment.clear();
        this.tabList.addAll(tabList);
        this.listFragment.addAll(listFragment);
        setupTabIcons();
    }
}
