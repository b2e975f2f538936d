/*
 * Shows the after-sale menu and opens web pages for the product manual and the FAQ. onCreate
 * stores the activity in getActivity before initView runs, because initView needs it to read the
 * saved login token. onClick then appends that token to the page address handed to
 * JavaScriptActivity under the "url" extra.
 */
package com.ds.dsll.activity.h01;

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

public class AfterSaleActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Set to this in onCreate. It is used as the Context for the preferences helper and for every
     * intent this screen builds.
     */
    public AfterSaleActivity getActivity;
    public ImageView img_msset_back;
    public TextView tv_room_title;
    public TextView img_room_more;
    public LinearLayout rl_customer_phone, rl_product_manual, rl_faq, rl_user_feedback;
    public SharePerenceUtils sharePerenceUtils;
    public TextView tv_yj;
    public String token = "";
    public Intent intent;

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
        // The token is read once here, so a later change to the stored token is not seen until the
        // screen is created again.
        token = sharePerenceUtils.getUserPreferences().get("token");
        rl_product_manual.setOnClickListener(this);
        img_msset_back.setOnClickListener(this);
        tv_room_title.setOnClickListener(this);
        rl_faq.setOnClickListener(this);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_after_sale);
        // Must come before initView, which passes getActivity to SharePerenceUtils.
        getActivity = this;
        initView();
    }

    @Override
    public void onClick(View v) {
        // The back icon and the title both close the screen. The two page rows build the same kind
        // of intent and differ only in the path, description or problem, each with id=1 and the
        // token appended.
        switch (v.getId()) {
            case R.id.img_msset_back:
            case R.id.tv_room_title:
                finish();
                break;
            case R.id.rl_product_manual:
                intent = new Intent(getActivity, JavaScriptActivity.class);
                intent.putExtra("url", HttpUrl.H5BASEURL + "/wap/mobile/doorlock/description?id=1&token=" + token);
                startActivity(intent);
                break;
            case R.id.rl_faq:
                intent = new Intent(getActivity, JavaScriptActivity.class);
                intent.putExtra("url", HttpUrl.H5BASEURL + "/wap/mobile/doorlock/problem?id=1&token=" + token);
                startActivity(intent);
                break;
        }
    }
}
