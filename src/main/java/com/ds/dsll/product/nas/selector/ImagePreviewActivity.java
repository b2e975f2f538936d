/*
 * Pages through the media in the picture library's SelectedManager preview list and lets the user
 * mark or unmark each item. initData reads the start position from the intent and loads the list,
 * and setDataToView builds the pager. The page callback keeps the select mark matched to the page
 * in view. Marking adds to or removes from SelectedManager's selected list, and back and complete
 * both finish with RESULT_OK.
 */
package com.ds.dsll.product.nas.selector;

import android.widget.ImageView;
import android.widget.Toast;

import androidx.viewpager2.widget.MarginPageTransformer;
import androidx.viewpager2.widget.ViewPager2;

import com.ds.dsll.R;
import com.ds.dsll.module.base.ui.BaseActivity;
import com.ds.dsll.module.base.util.DisplayUtil;
import com.luck.picture.lib.adapter.PicturePreviewAdapter;
import com.luck.picture.lib.adapter.holder.BasePreviewHolder;
import com.luck.picture.lib.config.PictureSelectionConfig;
import com.luck.picture.lib.entity.LocalMedia;
import com.luck.picture.lib.manager.SelectedManager;

import java.util.ArrayList;

public class ImagePreviewActivity extends BaseActivity {
    public ViewPager2 viewPager;
    public int screenWidth;
    public int screenHeight;
    public int curPosition;
    public PicturePreviewAdapter viewPageAdapter;
    public ImageView ivSelect;

    /**
     * Intent extra for the starting page; it defaults to 0 when absent.
     */
    public static final String KEY_CUR_POSITION = "key_cur_pos";

    public ArrayList<LocalMedia> mData = new ArrayList<>();


    private void initViewPagerData(ArrayList<LocalMedia> data) {
        viewPageAdapter = new PicturePreviewAdapter();
        viewPageAdapter.setData(data);
        viewPageAdapter.setOnPreviewEventListener(new BasePreviewHolder.OnPreviewEventListener() {
            @Override
            public void onBackPressed() {

            }

            @Override
            public void onPreviewVideoTitle(String videoName) {

            }

            @Override
            public void onLongPressDownload(LocalMedia media) {

            }
        });

        viewPager.setOrientation(ViewPager2.ORIENTATION_HORIZONTAL);
        viewPager.setAdapter(viewPageAdapter);
        // With no items, or a start position past the end, the method stops here, so no page
        // callback, margin or start page is set.
        if (data.size() == 0 || curPosition >= data.size()) {
            return;
        }
        LocalMedia media = data.get(curPosition);

        ivSelect.setSelected(isSelected(media));
        viewPager.registerOnPageChangeCallback(pageChangeCallback);

        viewPager.setPageTransformer(new MarginPageTransformer(DisplayUtil.dip2px(this, 3.0F)));

        // Opens at the requested page without animating through the pages before it.
        viewPager.setCurrentItem(curPosition, false);

        viewPageAdapter.notifyDataSetChanged();
    }

    public final ViewPager2.OnPageChangeCallback pageChangeCallback = new ViewPager2.OnPageChangeCallback() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            if (mData.size() > position) {
                // While dragging, the mark follows whichever page covers more of the screen. With
                // a width of 1080, an offset of 600 px is at least 540, so the next page's state
                // is shown; an offset of 300 px keeps the current page's state.
                LocalMedia localMedia = mData.get(positionOffsetPixels >= screenWidth / 2 ? position + 1 : position);
                ivSelect.setSelected(isSelected(localMedia));
            }
        }

        @Override
        public void onPageSelected(int position) {
            // curPosition is the page the select toggle acts on.
            curPosition = position;

            if (mData.size() > position) {
                LocalMedia localMedia = mData.get(position);
                ivSelect.setSelected(isSelected(localMedia));
            }
        }
    };

    @Override
    public void handleClick(int id) {
        super.handleClick(id);
        // Both buttons return RESULT_OK with no data, since changes are already applied to
        // SelectedManager.
        if (id == R.id.back_btn || id == R.id.complete_btn) {
            setResult(RESULT_OK);
            finish();
        } else if (id == R.id.iv_select) {
            // Once maxSelectNum are picked, a further pick is refused as in the grid.
            PictureSelectionConfig config = PictureSelectionConfig.getInstance();
            if (!ivSelect.isSelected() && SelectedManager.getSelectCount() >= config.maxSelectNum) {
                Toast.makeText(this, "你最多可以选择" + config.maxSelectNum + "个文件", Toast.LENGTH_SHORT).show();
                return;
            }
            // The mark is flipped first, and its new state decides whether the current page's
            // media is added to or removed from the shared selection.
            ivSelect.setSelected(!ivSelect.isSelected());
            if (ivSelect.isSelected()) {
                SelectedManager.addSelectResult(mData.get(curPosition));
            } else {
                SelectedManager.getSelectedResult().remove(mData.get(curPosition));
            }
        }
    }

    /**
     * The mark is decided by membership in the library's selected list.
     */
    public boolean isSelected(LocalMedia media) {
        return SelectedManager.getSelectedResult().contains(media);
    }


    @Override
    public int getLayoutId() {
        return R.layout.activity_preview_image;
    }

    @Override
    public void initData() {
        super.initData();
        screenHeight = DisplayUtil.getScreenHeight(this);
        screenWidth = DisplayUtil.getScreenWidth(this);
        curPosition = getIntent().getIntExtra(KEY_CUR_POSITION, 0);
        // Replaces the empty initial list; the pager and the page callback both read this list.
        mData = SelectedManager.getSelectedPreviewResult();
    }

    @Override
    public void initView() {
        super.initView();
        viewPager = findViewById(R.id.view_pager);
        ivSelect = findViewById(R.id.iv_select);
        ivSelect.setOnClickListener(this);
        findViewById(R.id.back_btn).setOnClickListener(this);
        findViewById(R.id.complete_btn).setOnClickListener(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The adapter is created only in setDataToView, so it can be null if the screen closes
        // earlier.
        if (viewPageAdapter != null) {
            viewPageAdapter.destroy();
        }
    }

    @Override
    public void setDataToView() {
        super.setDataToView();
        initViewPagerData(mData);
    }
}
