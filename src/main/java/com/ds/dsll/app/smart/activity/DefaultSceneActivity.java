/*
 * Shows a detail page for one of four preset scenes, chosen by the "type" string extra, and offers
 * a button that opens the scene setup screen. initData reads the extra into type, initView binds
 * the views and listeners, and setDataToView fills the icon, title and four description lines from
 * type, so it needs both earlier steps done first. Tapping the open button passes the same type on
 * to SceneOpenActivity and closes this page.
 */
package com.ds.dsll.app.smart.activity;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ds.dsll.R;
import com.ds.dsll.module.base.ui.BaseActivity;

public class DefaultSceneActivity extends BaseActivity {

    /**
     * Extra key used both to read the scene type here and to pass it on to SceneOpenActivity, so
     * both screens share one key.
     */
    public static final String KEY_TYPE="type";
    /**
     * Scene code "1" to "4" taken from the launching intent; it is null if the extra is absent.
     */
    public String type;

    public ImageView ivBack;
    public ImageView ivState;
    public TextView tvName;
    public TextView tvDescribe;
    public TextView tvDescribe1;
    public TextView tvDescribe2;
    public TextView tvDescribe3;
    public TextView tvDescribe4;
    public TextView tvOpen;
    @Override
    public void handleClick(int id) {
        super.handleClick(id);
        if (id == R.id.tv_open){
            // Passes type on under the same key, plus into_type "0"; finish() removes this page,
            // so going back from the setup screen skips it.
            startActivity(new Intent(this,SceneOpenActivity.class).putExtra(KEY_TYPE,type).putExtra("into_type","0"));
            finish();
        }
    }

    @Override
    public void initData() {
        super.initData();
        type = getIntent().getStringExtra(KEY_TYPE);
    }

    @Override
    public void initView() {
        super.initView();
        // The back arrow closes the page directly instead of going through handleClick.
        findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        ivState =findViewById(R.id.iv_state);
        tvName =findViewById(R.id.tv_name);
        tvDescribe =findViewById(R.id.tv_describe);
        tvDescribe1 =findViewById(R.id.tv_describe1);
        tvDescribe2 =findViewById(R.id.tv_describe2);
        tvDescribe3 =findViewById(R.id.tv_describe3);
        tvDescribe4 =findViewById(R.id.tv_describe4);
        tvOpen =findViewById(R.id.tv_open);
        tvOpen.setOnClickListener(this);
    }

    @Override
    public void setDataToView() {
        super.setDataToView();
        // Switching on a String needs type to be non-null, otherwise a NullPointerException is
        // thrown. Any code outside "1" to "4" matches no case and leaves the views as the layout
        // set them. For example, type "3" loads the third big icon and the sleep texts.
        switch (type){
            case "1":
                ivState.setImageResource(R.mipmap.ico_changjing_01_big);
                tvName.setText("离家");
                tvDescribe.setText("关灯、开安防、关电器");
                tvDescribe1.setText("关闭设备，省心省电");
                tvDescribe2.setText("便捷关闭灯光、空调等设备");
                tvDescribe3.setText("智能安防，放心离家");
                tvDescribe4.setText("开启摄像机，实时监控家中情况");

                break;
            case "2":
                ivState.setImageResource(R.mipmap.ico_changjing_02_big);
                tvName.setText("回家");
                tvDescribe.setText("开灯、关安防、开电器");
                tvDescribe1.setText("一键开灯");
                tvDescribe2.setText("回家开灯，小鼎亲切关怀");
                tvDescribe3.setText("隐私保护");
                tvDescribe4.setText("自动关闭摄像头");

                break;
            case "3":
                ivState.setImageResource(R.mipmap.ico_changjing_03_big);
                tvName.setText("睡眠");
                tvDescribe.setText("关灯、关电器、放心入睡");
                tvDescribe1.setText("便捷关灯");
                tvDescribe2.setText("一键关闭全屋灯光");
                tvDescribe3.setText("睡得放心");
                tvDescribe4.setText("危险电器断电");

                break;
            case "4":
                ivState.setImageResource(R.mipmap.ico_changjing_04_big);
                tvName.setText("起床");
                tvDescribe.setText("开灯、开安防、迎接新的一天");
                tvDescribe1.setText("一键开灯");
                tvDescribe2.setText("开启充满活力的全新一天");
                tvDescribe3.setText("隐私保护");
                tvDescribe4.setText("起床关闭摄像头，保护你的隐私");

                break;
        }



    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_default_scene;
    }
}
