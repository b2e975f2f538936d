/*
 * Builds the smart page: a ViewPager of two pages linked to a TabLayout, plus an add button that
 * opens a menu for creating either kind of item. initView finds the views through getView(), so it
 * needs the fragment's view to exist, and setDataToView then fills the tabs through setTab, which
 * relies on the views set in initView. The selected tab shows a bold custom TextView, while an
 * unselected tab drops its custom view.
 */
package com.ds.dsll.app.home.fragment;

import android.content.Intent;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.ds.dsll.R;
import com.ds.dsll.app.home.adapter.HomeSmartAdapter;
import com.ds.dsll.app.smart.activity.CreateSmartActivity;
import com.ds.dsll.app.smart.fragment.AutomationFragment;
import com.ds.dsll.app.smart.fragment.SceneFragment;
import com.ds.dsll.module.base.ui.BaseFragment;
import com.ds.dsll.old.view.menu.SmartMenu;
import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;
import java.util.List;

public class HomeSmartFragment extends BaseFragment {
    public ImageView ivAdd;

    public ImageView ivMenu;

    public TabLayout tabSmart;

    public ViewPager vpSmart;

    /**
     * Tab titles and pages are appended in matching order by setTab, so index 0 pairs "场景" with
     * SceneFragment and index 1 pairs "自动化" with AutomationFragment.
     */
    public final List<String> tabList = new ArrayList<>();

    public final List<Fragment> listFragment = new ArrayList<>();

    public HomeSmartAdapter homeSmartAdapter;
    @Override
    public int getLayoutId() {
        return R.layout.fragment_home_smart;
    }

    @Override
    public void initData() {
        super.initData();
    }

    @Override
    public void initView() {
        super.initView();
        tabSmart = getView().findViewById(R.id.tab_smart);
        vpSmart = getView().findViewById(R.id.vp_smart);
        ivAdd = getView().findViewById(R.id.iv_add);
        ivMenu = getView().findViewById(R.id.iv_menu);

        // Both views send their clicks to this fragment as listener, and they reach handleClick.
        ivAdd.setOnClickListener(this);
        ivMenu.setOnClickListener(this);
    }

    @Override
    public void setDataToView() {
        super.setDataToView();
        setTab();
    }

    @Override
    public void handleClick(int viewId) {
        // Only iv_add is handled here; a click on iv_menu goes no further than the base class
        // handler.
        super.handleClick(viewId);
        if (viewId == R.id.iv_add) {
            SmartMenu smartMenu = new SmartMenu(getActivity(), ivAdd);
            smartMenu.setClickItem(new SmartMenu.ClickItem() {
                @Override
                public void addScene() {
                    // addScene passes type "0" and addAutomation passes type "1" to
                    // CreateSmartActivity, both with into_type "0".
                    startActivity(new Intent(getActivity(), CreateSmartActivity.class).putExtra("type","0").putExtra("into_type","0"));
                }

                @Override
                public void addAutomation() {
                    startActivity(new Intent(getActivity(), CreateSmartActivity.class).putExtra("type","1").putExtra("into_type","0"));
                }
            });
        }
    }


    /**
     * 顶部TAB
     */
    private void setTab() {
        tabList.add("场景");
        tabList.add("自动化");
        listFragment.add(new SceneFragment());
        listFragment.add(new AutomationFragment());
        homeSmartAdapter = new HomeSmartAdapter(getChildFragmentManager(), listFragment, tabList);
        vpSmart.setAdapter(homeSmartAdapter);

        //将ViewPager和TabLayout之间相互关联
        tabSmart.setupWithViewPager(vpSmart);

        //ViewPager进行滚动时，更新TabLayout中的内容
        vpSmart.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabSmart));

        //自定义选择后的样式
        TabLayout.Tab tab1 = tabSmart.getTabAt(0);
        TextView tabText = new TextView(getActivity());
        // applyDimension with COMPLEX_UNIT_PX returns 22 unchanged, so the text size is 22sp on
        // any screen.
        tabText.setTextSize(TypedValue.COMPLEX_UNIT_SP, TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_PX, 22,
                getResources().getDisplayMetrics()));
        tabText.setTextColor(getActivity().getResources().getColor(R.color.HomeSmartColor));
        tabText.setTypeface(Typeface.DEFAULT_BOLD);
        tabText.setText(tab1.getText());
        // Tab 0 is styled here because the listener added below fires only on later selection
        // changes.
        tab1.setCustomView(tabText);
        //添加Tab选中和未选中监听事件
        tabSmart.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Each selection builds a new TextView styled like tab 0; onTabUnselected clears
                // it so the tab falls back to the TabLayout's own text.
                TextView textView = new TextView(getActivity());
                textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_PX, 22,
                        getResources().getDisplayMetrics()));
                textView.setTextColor(getActivity().getResources().getColor(R.color.HomeSmartColor));
                textView.setTypeface(Typeface.DEFAULT_BOLD);
                textView.setText(tab.getText());
                tab.setCustomView(textView);
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                tab.setCustomView(null);
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
    }
}
