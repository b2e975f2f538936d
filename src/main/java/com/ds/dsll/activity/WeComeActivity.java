/*
 * Shows three bundled images in a carousel with no indicator under a transparent status bar.
 * Tapping the login text replaces this screen with LoginsActivity. initView sets up the banner
 * before fullScreen adjusts the window.
 */
package com.ds.dsll.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.ds.dsll.R;
import com.ds.dsll.utis.GlideImageLoader;
import com.youth.banner.Banner;
import com.youth.banner.BannerConfig;
import com.youth.banner.listener.OnBannerListener;

import java.util.ArrayList;
import java.util.List;

public class WeComeActivity extends AppCompatActivity {

    public TextView tv_goto_login;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_we_come);

        initView();
        fullScreen(this);

    }

    //开启全屏
    private void fullScreen(Activity activity) {
        // Below KitKat the window is left unchanged. KitKat gets a translucent status bar, and
        // Lollipop onward gets a fully transparent one.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                View decorView = activity.getWindow().getDecorView();
                // Lets content lay out under the status bar while keeping the insets stable when
                // the system bars change.
                int option = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
                decorView.setSystemUiVisibility(option);
                // setStatusBarColor only takes effect when the window draws the system bar
                // backgrounds, so this flag is added first.
                activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                activity.getWindow().setStatusBarColor(Color.TRANSPARENT);

            } else {
                WindowManager.LayoutParams winParams = activity.getWindow().getAttributes();
                int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
                // ORs the flag in so the existing window flags are kept.
                winParams.flags |= bits;
                activity.getWindow().setAttributes(winParams);
            }
        }
    }

    private void initView() {
        banner = findViewById(R.id.banner);
        tv_goto_login = findViewById(R.id.tv_goto_login);
        //本地的Drawable
        List<Integer> imgList = new ArrayList<>();
        // Local drawable resource ids, which GlideImageLoader loads in place of URLs.
        imgList.add(R.mipmap.img_welcome_1);
        imgList.add(R.mipmap.img_welcome_2);
        imgList.add(R.mipmap.img_welcome_3);

        //      不显示指示器
        banner.setBannerStyle(BannerConfig.NOT_INDICATOR);
        //      设置Banner加载图片库
        banner.setImageLoader(new GlideImageLoader());
        //设置调用者传递过来的数据源
        banner.setImages(imgList);
        //banner设置方法全部调用完毕时最后调用
        banner.start();

        //设置监听
        banner.setOnBannerListener(new OnBannerListener() {
            // Taps on banner pages are ignored.
            @Override
            public void OnBannerClick(int position) {

            }
        });

        tv_goto_login.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(WeComeActivity.this, LoginsActivity.class);
                startActivity(intent);
                // Finishing removes this screen from the back stack, so Back from the login screen
                // does not return here.
                finish();
            }
        });

    }

    public Banner banner;
}
