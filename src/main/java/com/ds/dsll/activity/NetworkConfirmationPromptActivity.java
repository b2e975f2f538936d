/*
 * Shows a consent screen that must be accepted before network setup starts. The next button opens
 * NasApDistributionNetworkActivity only when the consent checkbox is ticked; otherwise a toast
 * asks the user to tick it first. onCreate inflates the layout and registers the activity with
 * CacheActivityUtils. It then runs initView to wire the views and listeners, and only after that
 * calls the full-screen helper. Each tap on the checkbox builds a new TextInputHelperChange on
 * tv_next, with its two drawable arguments swapped according to the current checked state.
 */
package com.ds.dsll.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.ds.dsll.R;
import com.ds.dsll.activity.s8.NasApDistributionNetworkActivity;
import com.ds.dsll.utis.CacheActivityUtils;
import com.ds.dsll.utis.ToastUtil;
import com.ds.dsll.utis.Utils;
import com.ds.dsll.view.TextInputHelperChange;

public class NetworkConfirmationPromptActivity extends AppCompatActivity implements View.OnClickListener{

    public ImageView bar_back;
    public TextView bar_title;
    public TextView tv_next;
    public CheckBox chekbox_consent;
    public LinearLayout ll_device_layout;

    private void initView() {
        // Sizes the spacer view to the status bar height so the content sits below it. The
        // existing LayoutParams object is edited in place, and the change takes effect at the
        // first layout pass because nothing has been drawn yet during onCreate.
        View statusBarView = findViewById(R.id.statusBarView);
        int statusBarHeight = Utils.getStatusBarHeight(this);
        ViewGroup.LayoutParams layoutParams = statusBarView.getLayoutParams();
        layoutParams.height = statusBarHeight;
        bar_back = findViewById(R.id.bar_back);
        bar_title = findViewById(R.id.bar_title);
        tv_next = findViewById(R.id.tv_next);
        chekbox_consent = findViewById(R.id.chekbox_consent);
        ll_device_layout = findViewById(R.id.ll_device_layout);
        bar_title.setText("配网管理");

        bar_back.setOnClickListener(this);
        bar_title.setOnClickListener(this);
        ll_device_layout.setOnClickListener(this);
        tv_next.setOnClickListener(this);
        chekbox_consent.setOnClickListener(this);

        // The checked state coming from the layout decides which of the two drawables is passed
        // first. The same branch is repeated in onClick so that the button follows later toggles.
        if (chekbox_consent.isChecked()){
            TextInputHelperChange textInputHelperChange = new TextInputHelperChange(tv_next, false, R.drawable.login_btn_bg_f8_selector, R.drawable.login_btn_bg_lan_bfe7_selector, 0xffbfbfbf, 0xffffffff);
            textInputHelperChange.addViews(chekbox_consent);
        }else {
            TextInputHelperChange textInputHelperChange = new TextInputHelperChange(tv_next, false, R.drawable.login_btn_bg_lan_bfe7_selector, R.drawable.login_btn_bg_f8_selector, 0xffbfbfbf, 0xffffffff);
            textInputHelperChange.addViews(chekbox_consent);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            // The back icon and the title both close the screen.
            case R.id.bar_back:
            case R.id.bar_title:
                finish();
                break;
            case R.id.chekbox_consent:
                if (chekbox_consent.isChecked()){
                    TextInputHelperChange textInputHelperChange = new TextInputHelperChange(tv_next, false, R.drawable.login_btn_bg_f8_selector, R.drawable.login_btn_bg_lan_bfe7_selector, 0xffbfbfbf, 0xffffffff);
                    textInputHelperChange.addViews(chekbox_consent);
                }else {
                    TextInputHelperChange textInputHelperChange = new TextInputHelperChange(tv_next, false, R.drawable.login_btn_bg_lan_bfe7_selector, R.drawable.login_btn_bg_f8_selector, 0xffbfbfbf, 0xffffffff);
                    textInputHelperChange.addViews(chekbox_consent);
                }
                break;
            case R.id.tv_next:
                // The checkbox state at the moment of the tap decides whether the next screen
                // opens, not the helper's styling.
                if(chekbox_consent.isChecked()){
                    Intent mIntent = new Intent(this, NasApDistributionNetworkActivity.class);
                    startActivity(mIntent);
                }else {
                    ToastUtil.getInstance(this, "请先勾选后再试").show();
                }
                break;
        }
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_network_confirmation_prompt);
        CacheActivityUtils.addActivity(this);
        initView();
        Utils.fullScreen(this, true);
    }

}
