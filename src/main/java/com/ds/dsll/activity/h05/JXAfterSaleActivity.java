/*
 * Shows the after-sale service menu and opens web help pages from it. initView binds the layout's
 * views, reads the saved login token once, and registers this activity as click listener. onClick
 * then either closes the screen or starts JavaScriptActivity with a "url" extra that points at an
 * H5 page carrying that token.
 */
package com.ds.dsll.activity.h05;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.ds.dsll.R;
import com.ds.dsll.old.activity.JavaScriptActivity;
import com.ds.dsll.old.utis.HttpUrl;
import com.ds.dsll.old.utis.SharePerenceUtils;

//售后服务
public class JXAfterSaleActivity extends AppCompatActivity implements View.OnClickListener {
    public ImageView img_msset_back;
    public TextView tv_room_title, img_room_more, tv_yj;
    public JXAfterSaleActivity getActivity;
    public LinearLayout rl_customer_phone, rl_product_manual, rl_faq, rl_user_feedback;
    public Intent intent;
    public SharePerenceUtils sharePerenceUtils;
    public String token = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_after_sale);
        // Must be set before initView, which passes it as the Context for SharePerenceUtils and
        // later for each Intent; set any later, they would receive null.
        getActivity = this;
        initView();
    }

    private void initView() {
        img_msset_back = (ImageView) findViewById(R.id.img_msset_back);
        tv_room_title = (TextView) findViewById(R.id.tv_room_title);
        img_room_more = (TextView) findViewById(R.id.img_room_more);
        tv_yj = (TextView) findViewById(R.id.tv_yj);
        rl_customer_phone = (LinearLayout) findViewById(R.id.rl_customer_phone);
        rl_product_manual = (LinearLayout) findViewById(R.id.rl_product_manual);
        rl_faq = (LinearLayout) findViewById(R.id.rl_faq);
        rl_user_feedback = (LinearLayout) findViewById(R.id.rl_user_feedback);
        sharePerenceUtils = new SharePerenceUtils(getActivity);
        // Read only once here, so a token saved after this screen opened is not seen; a missing
        // key gives null, which string concatenation turns into the text "null" in both URLs.
        token = sharePerenceUtils.getUserPreferences().get("token");
        rl_product_manual.setOnClickListener(this);
        tv_room_title.setOnClickListener(this);
        img_msset_back.setOnClickListener(this);
        rl_faq.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // The back icon and the title share one branch, so tapping either one closes the
            // screen.
            case R.id.img_msset_back:
            case R.id.tv_room_title:
                finish();
                break;
            case R.id.rl_product_manual://产品说明
                intent = new Intent(getActivity, JavaScriptActivity.class);
                // Both help pages use id=2 and append the token as a query parameter; the whole
                // address travels in the "url" extra.
                intent.putExtra("url", HttpUrl.H5BASEURL + "/wap/mobile/doorlock/description?id=2&token=" + token);
                startActivity(intent);
                break;
            case R.id.rl_faq://常见问题
                intent = new Intent(getActivity, JavaScriptActivity.class);
                intent.putExtra("url", HttpUrl.H5BASEURL + "/wap/mobile/doorlock/problem?id=2&token=" + token);
                startActivity(intent);
                break;
        }
    }
}
