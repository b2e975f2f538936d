/*
 * Shows an after-sale help screen for a door lock. On creation it inflates the layout, binds its
 * views and reads the stored user token once. Taps on the back icon or the title close the screen.
 * Taps on the FAQ or product-manual rows open JavaScriptActivity with a URL built from the H5
 * base, a page path and that token.
 */
package com.ds.dsll.activity.a8;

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

public class A8AfterSaleActivity extends AppCompatActivity implements View.OnClickListener {

    public ImageView img_msset_back;
    public TextView tv_room_title, img_room_more, tv_yj;
    public LinearLayout rl_customer_phone, rl_product_manual, rl_faq, rl_user_feedback;
    public A8AfterSaleActivity getActivity;
    public Intent intent;
    public SharePerenceUtils sharePerenceUtils;
    public String token = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_after_sale);
        // Keeps this instance as the Context passed to the preferences helper and to each Intent.
        getActivity = A8AfterSaleActivity.this;
        initView();
    }

    private void initView() {
        img_msset_back = findViewById(R.id.img_msset_back);
        tv_room_title = findViewById(R.id.tv_room_title);
        img_room_more = findViewById(R.id.img_room_more);
        tv_yj = findViewById(R.id.tv_yj);
        rl_customer_phone = findViewById(R.id.rl_customer_phone);
        rl_product_manual = findViewById(R.id.rl_product_manual);
        rl_faq = findViewById(R.id.rl_faq);
        rl_user_feedback = findViewById(R.id.rl_user_feedback);
        sharePerenceUtils = new SharePerenceUtils(getActivity);
        // Read only once at creation, so every later tap reuses this value even if the stored
        // token changes while the screen is open.
        token = sharePerenceUtils.getUserPreferences().get("token");
        // Only these four views get this listener, so only their ids can reach onClick.
        rl_product_manual.setOnClickListener(this);
        img_msset_back.setOnClickListener(this);
        tv_room_title.setOnClickListener(this);
        rl_faq.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Back icon and title fall through to the same finish call.
            case R.id.img_msset_back:
            case R.id.tv_room_title:
                finish();
                break;
            case R.id.rl_faq:
                intent = new Intent(getActivity, JavaScriptActivity.class);
                // The FAQ and manual entries differ only in path, problem versus description; both
                // send id=3 and the token as query parameters under the extra key url.
                intent.putExtra("url", HttpUrl.H5BASEURL + "/wap/mobile/doorlock/problem?id=3&token=" + token);
                startActivity(intent);
                break;
            case R.id.rl_product_manual:
                intent = new Intent(getActivity, JavaScriptActivity.class);
                intent.putExtra("url", HttpUrl.H5BASEURL + "/wap/mobile/doorlock/description?id=3&token=" + token);
                startActivity(intent);
                break;
        }
    }
}
