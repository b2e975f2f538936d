/*
 * Shows a swipeable welcome banner whose pages each pair an image resource with a text resource,
 * plus a start button that opens the login screen and closes this one. initView looks up the views
 * and calls useBanner, which fills two parallel lists and hands the image list to ImageAdapter.
 * The adapter's bind step reads the text at the same position, so both lists must keep the same
 * length and order.
 */
package com.ds.dsll.module.init;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.ds.dsll.R;
import com.ds.dsll.module.base.ui.BaseActivity;
import com.youth.banner.Banner;
import com.youth.banner.adapter.BannerAdapter;
import com.youth.banner.indicator.CircleIndicator;

import java.util.ArrayList;
import java.util.List;

public class GuideActivity extends BaseActivity {

    public Banner banner;
    public TextView startBtn;
    public CircleIndicator indicator;
    /**
     * Declared as a raw List but passed to ImageAdapter(List<Integer>), so only Integer drawable
     * ids should be added.
     */
    public final List images = new ArrayList<Integer>();
    /**
     * Read by onBindView with the banner position, so entry i must belong to images entry i.
     */
    public final List<Integer> texts = new ArrayList();

    @Override
    public int getLayoutId() {
        return R.layout.activity_guide;
    }

    @Override
    public void handleClick(int id) {
        super.handleClick(id);
        switch (id) {
            case R.id.start_btn:
                startActivity(new Intent(this, LoginActivity.class));
                // Finishing here keeps Back on the login screen from returning to the guide.
                finish();
                break;
        }
    }

    @Override
    public void initView() {
        banner = (Banner) findViewById(R.id.banner);
        startBtn = (TextView) findViewById(R.id.start_btn);
        startBtn.setOnClickListener(this);
        indicator = (CircleIndicator) findViewById(R.id.indicator);
        useBanner();
    }

    /**
     * Appends to the lists instead of replacing them, so a second call would give six entries in
     * each list.
     */
    public void useBanner() {
        images.add(R.mipmap.img_welcome_1);
        images.add(R.mipmap.img_welcome_2);
        images.add(R.mipmap.img_welcome_3);

        texts.add(R.string.welcome_1);
        texts.add(R.string.welcome_2);
        texts.add(R.string.welcome_3);
        // The lifecycle observer lets the banner follow this activity's lifecycle, and the false
        // flag uses the indicator already in this layout instead of having the banner attach one.
        banner.setAdapter(new ImageAdapter(images))
                .addBannerLifecycleObserver(this)
                .setIndicator(indicator ,false);
    }

    public class ImageAdapter extends BannerAdapter<Integer, ImageAdapter.BannerViewHolder> {
        public ImageAdapter(List<Integer> mDatas) {
            super(mDatas);
        }

        @Override
        public BannerViewHolder onCreateHolder(ViewGroup parent, int viewType) {
            // attachToRoot is false because the banner's RecyclerView attaches the returned view
            // itself.
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.guide_item, parent, false);
            return new BannerViewHolder(view);
        }

        @Override
        public void onBindView(BannerViewHolder holder, Integer data, int position, int size) {
            holder.imageView.setImageResource(data);
            // position is the data index, for example 0 to 2 for three images, so a shorter texts
            // list would throw IndexOutOfBoundsException here.
            holder.textView.setText(texts.get(position));
        }

        public class BannerViewHolder extends RecyclerView.ViewHolder {
            public ImageView imageView;
            public TextView textView;

            public BannerViewHolder(@NonNull View view) {
                super(view);
                imageView = view.findViewById(R.id.img);
                textView = view.findViewById(R.id.desc);
            }
        }
    }
}
