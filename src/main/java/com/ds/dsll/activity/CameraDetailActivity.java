/*
 * Camera detail screen with two alternating panels: a main panel of camera controls and a "more"
 * panel of settings entries. initData binds every control and registers the activity as the one
 * click listener. onClick switches on the view id: the more button hides the main panel and shows
 * the more panel, the more panel's close button swaps them back, and both back buttons finish the
 * activity. Because the two panels are toggled together, exactly one of them is visible after
 * either switch.
 */
package com.ds.dsll.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.ds.dsll.R;

/**
 * Description：摄像头详情
 */
public class CameraDetailActivity extends AppCompatActivity implements View.OnClickListener {
    /**
     * Views of the main panel, which is shown while ll_camera_main is visible.
     */
    public ImageView img_camera_back ;
    public TextView tv_camera_title ;
    public ImageView img_camera_more ;
    public ImageView img_camera_close ;
    public ImageView img_camera_voice ;
    public ImageView img_camera_reset ;
    public ImageView img_camera_screen ;
    public ImageView img_camera_yy ;
    public ImageView img_camera_zp ;
    public ImageView img_camera_lx ;
    public ImageView img_camera_sf ;

    public RelativeLayout rl_camera_kg ;
    public TextView tv_kg_content ;
    public RelativeLayout rl_camera_hk ;
    public RelativeLayout rl_camera_ytxfw ;
    public RelativeLayout rl_camera_yk ;//远控

    /**
     * The two panel containers whose visibility onClick flips together; the fields after them
     * belong to the more panel.
     */
    public LinearLayout ll_camera_main ;
    public LinearLayout ll_camera_more ;
    public ImageView img_more_back ;
    public TextView tv_more_title ;
    public ImageView img_more_close ;
    public TextView tv_more_sxtsz ;
    public TextView tv_more_ycc ;
    public TextView tv_more_ccgl ;
    public TextView tv_more_txtc ;
    public TextView tv_more_sybz ;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A window feature has to be requested before setContentView adds content, which is why
        // this call comes first.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_camera_detail);
        // Called after setContentView because every findViewById in initData needs the inflated
        // layout.
        initData() ;
    }

    /**
     * The annotation only silences the named lint checks for this method and has no effect at run
     * time.
     */
    @SuppressLint({"AutoDispose", "CheckResult"})
    private void initData(){
        img_camera_back = findViewById(R.id.img_camera_back) ;
        tv_camera_title = findViewById(R.id.tv_camera_title) ;
        img_camera_more = findViewById(R.id.img_camera_more) ;
        img_camera_close = findViewById(R.id.img_camera_close) ;
        img_camera_voice = findViewById(R.id.img_camera_voice) ;
        img_camera_reset = findViewById(R.id.img_camera_reset) ;
        img_camera_screen = findViewById(R.id.img_camera_screen) ;
        img_camera_yy = findViewById(R.id.img_camera_yy) ;
        img_camera_zp = findViewById(R.id.img_camera_zp) ;
        img_camera_lx = findViewById(R.id.img_camera_lx) ;
        img_camera_sf = findViewById(R.id.img_camera_sf) ;
        rl_camera_kg = findViewById(R.id.rl_camera_kg) ;
        tv_kg_content = findViewById(R.id.tv_kg_content) ;
        rl_camera_hk = findViewById(R.id.rl_camera_hk) ;
        rl_camera_ytxfw = findViewById(R.id.rl_camera_ytxfw) ;
        rl_camera_yk = findViewById(R.id.rl_camera_yk) ;

        ll_camera_main = findViewById(R.id.ll_camera_main) ;
        ll_camera_more = findViewById(R.id.ll_camera_more) ;
        img_more_back = findViewById(R.id.img_more_back) ;
        tv_more_title = findViewById(R.id.tv_more_title) ;
        img_more_close = findViewById(R.id.img_more_close) ;
        tv_more_sxtsz = findViewById(R.id.tv_more_sxtsz) ;
        tv_more_ycc = findViewById(R.id.tv_more_ycc) ;
        tv_more_ccgl = findViewById(R.id.tv_more_ccgl) ;
        tv_more_txtc = findViewById(R.id.tv_more_txtc) ;
        tv_more_sybz = findViewById(R.id.tv_more_sybz) ;

        // Every bound control on both panels shares this activity as its listener, so each click
        // is routed through the single switch in onClick.
        img_camera_back.setOnClickListener(this); img_camera_more.setOnClickListener(this); img_camera_close.setOnClickListener(this); img_camera_voice.setOnClickListener(this); img_camera_reset.setOnClickListener(this);
        img_camera_screen.setOnClickListener(this); img_camera_yy.setOnClickListener(this); img_camera_zp.setOnClickListener(this); img_camera_lx.setOnClickListener(this); img_camera_sf.setOnClickListener(this);
        rl_camera_kg.setOnClickListener(this); rl_camera_hk.setOnClickListener(this); rl_camera_ytxfw.setOnClickListener(this); rl_camera_yk.setOnClickListener(this);

        img_more_back.setOnClickListener(this); img_more_close.setOnClickListener(this); tv_more_sxtsz.setOnClickListener(this); tv_more_ycc.setOnClickListener(this);
        tv_more_ccgl.setOnClickListener(this); tv_more_txtc.setOnClickListener(this); tv_more_sybz.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // The R.id values work as case labels because they are compile-time constants in this
        // module's R class.
        switch (v.getId()) {
            case R.id.img_camera_back://返回
                finish();
                break;
            case R.id.img_camera_more://更多
                // Hiding the main panel with GONE frees its space, so the more panel takes the
                // main panel's place.
                ll_camera_main.setVisibility(View.GONE);
                ll_camera_more.setVisibility(View.VISIBLE);
                break;
            case R.id.img_camera_close://关闭
                break;
            case R.id.img_camera_voice:
                break;
            case R.id.img_camera_reset:
                break;
            case R.id.img_camera_screen:
                break;
            case R.id.img_camera_yy:
                break;
            case R.id.img_camera_zp://抓拍
                break;
            case R.id.img_camera_lx://录像
                break;
            case R.id.img_camera_sf:
                break;
            case R.id.rl_camera_kg:

                break;
            case R.id.rl_camera_hk:
                break;
            case R.id.rl_camera_ytxfw:

                break;
            case R.id.rl_camera_yk://远控
                break;

            // The back button on the more panel closes the whole activity rather than returning to
            // the main panel; returning to the main panel is handled by img_more_close.
            case R.id.img_more_back:
                finish();
                break;

            case R.id.img_more_close:
                // Restores the state set up at creation, with the main panel shown and the more
                // panel gone.
                ll_camera_main.setVisibility(View.VISIBLE);
                ll_camera_more.setVisibility(View.GONE);
                break;

            case R.id.tv_more_sxtsz:
                break;

            case R.id.tv_more_ycc:
                break;

            case R.id.tv_more_ccgl:
                break;

            case R.id.tv_more_txtc:
                break;

            case R.id.tv_more_sybz:
                break;

        }
    }
}
