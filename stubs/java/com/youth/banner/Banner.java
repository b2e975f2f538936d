// Stand-in for the Banner library (youth5201314; 1.x not served, 2.x half written alongside so both APIs the app
// uses compile): a FrameLayout around a ViewPager2 that shows the adapter's pages and turns to the next page
// every loop time while attached (and, with a lifecycle owner, while started). 1.x: setImages + setImageLoader +
// start() build an image adapter.
package com.youth.banner;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleOwner;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.youth.banner.adapter.BannerAdapter;
import com.youth.banner.holder.BannerImageHolder;
import com.youth.banner.indicator.CircleIndicator;
import com.youth.banner.listener.OnBannerListener;
import com.youth.banner.loader.ImageLoader;

import java.util.List;

public class Banner extends FrameLayout {
    private final ViewPager2 viewPager;
    private BannerAdapter adapter;
    private CircleIndicator indicator;
    private OnBannerListener listener;
    private long loopTime = 3000;
    private boolean started = true;

    private int bannerStyle = BannerConfig.CIRCLE_INDICATOR;
    private ImageLoader imageLoader;
    private List<?> images;

    private final Runnable loopTask = new Runnable() {
        @Override
        public void run() {
            int count = adapter == null ? 0 : adapter.getItemCount();
            if (count > 1) {
                // After the last page this animates back across every page to the first; the
                // library's banner loops by default, with extra pages at both ends, so the loop
                // runs on to the first page in the same direction.
                viewPager.setCurrentItem((viewPager.getCurrentItem() + 1) % count, true);
            }
            scheduleLoop();
        }
    };

    public Banner(Context context) {
        this(context, null);
    }

    public Banner(Context context, AttributeSet attrs) {
        super(context, attrs);
        viewPager = new ViewPager2(context);
        addView(viewPager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        viewPager.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageSelected(int position) {
                updateIndicator();
            }
        });
    }

    public Banner setAdapter(BannerAdapter adapter) {
        this.adapter = adapter;
        adapter.setOnBannerListener(listener);
        viewPager.setAdapter(adapter);
        adapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                updateIndicator();
            }
        });
        updateIndicator();
        scheduleLoop();
        return this;
    }

    public Banner setDatas(List datas) {
        if (adapter != null) {
            adapter.setDatas(datas);
            viewPager.setCurrentItem(0, false);
        }
        return this;
    }

    public Banner setIndicator(CircleIndicator indicator) {
        return setIndicator(indicator, true);
    }

    /** With attachToBanner the indicator is shown at the banner's bottom; otherwise it stays where the layout has it. */
    public Banner setIndicator(CircleIndicator indicator, boolean attachToBanner) {
        if (this.indicator != null && this.indicator.getParent() == this) {
            removeView(this.indicator);
        }
        this.indicator = indicator;
        if (attachToBanner) {
            LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
                    Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
            lp.bottomMargin = (int) (10 * getResources().getDisplayMetrics().density);
            if (indicator.getParent() instanceof ViewGroup) {
                ((ViewGroup) indicator.getParent()).removeView(indicator);
            }
            addView(indicator, lp);
        }
        updateIndicator();
        return this;
    }

    public Banner setLoopTime(long loopTime) {
        this.loopTime = loopTime;
        scheduleLoop();
        return this;
    }

    public Banner setOnBannerListener(OnBannerListener listener) {
        this.listener = listener;
        if (adapter != null) {
            adapter.setOnBannerListener(listener);
        }
        return this;
    }

    /** Loops only while the owner is started, and stops for good when it is destroyed. */
    public Banner addBannerLifecycleObserver(LifecycleOwner owner) {
        owner.getLifecycle().addObserver(new LifecycleEventObserver() {
            @Override
            public void onStateChanged(@NonNull LifecycleOwner source, @NonNull Lifecycle.Event event) {
                if (event == Lifecycle.Event.ON_START) {
                    started = true;
                    scheduleLoop();
                } else if (event == Lifecycle.Event.ON_STOP || event == Lifecycle.Event.ON_DESTROY) {
                    started = false;
                    removeCallbacks(loopTask);
                }
            }
        });
        return this;
    }

    // 1.x API

    public Banner setBannerStyle(int bannerStyle) {
        this.bannerStyle = bannerStyle;
        return this;
    }

    public Banner setImageLoader(ImageLoader imageLoader) {
        this.imageLoader = imageLoader;
        return this;
    }

    public Banner setImages(List<?> images) {
        this.images = images;
        return this;
    }

    public Banner start() {
        final ImageLoader loader = imageLoader;
        setAdapter(new BannerAdapter<Object, BannerImageHolder>((List<Object>) images) {
            @Override
            public BannerImageHolder onCreateHolder(ViewGroup parent, int viewType) {
                ImageView imageView = new ImageView(parent.getContext());
                imageView.setLayoutParams(new ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                return new BannerImageHolder(imageView);
            }

            @Override
            public void onBindView(BannerImageHolder holder, Object data, int position, int size) {
                if (loader != null) {
                    loader.displayImage(holder.imageView.getContext(), data, holder.imageView);
                }
            }
        });
        if (bannerStyle != BannerConfig.NOT_INDICATOR && indicator == null) {
            setIndicator(new CircleIndicator(getContext()));
        }
        return this;
    }

    private void updateIndicator() {
        if (indicator != null) {
            indicator.onPageChanged(adapter == null ? 0 : adapter.getItemCount(), viewPager.getCurrentItem());
        }
    }

    private void scheduleLoop() {
        removeCallbacks(loopTask);
        if (started && isAttachedToWindow() && adapter != null && adapter.getItemCount() > 1) {
            postDelayed(loopTask, loopTime);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        scheduleLoop();
    }

    @Override
    protected void onDetachedFromWindow() {
        removeCallbacks(loopTask);
        super.onDetachedFromWindow();
    }
}
