/*
 * A static showcase screen listing seven products in a horizontally scrolling RecyclerView.
 * initView pairs each image resource with its label by index into maps keyed "image" and "text"
 * for InstanceSpaceAdapter. fullScreen then lets the layout draw under a transparent or
 * translucent status bar.
 */
package com.ds.dsll.activity;

import android.app.Activity;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ds.dsll.R;
import com.ds.dsll.old.adapter.InstanceSpaceAdapter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class InstanceSpaceActivity extends AppCompatActivity implements View.OnClickListener {

    public RecyclerView rv_space_list;
    public LinearLayout ll_back;
    public ImageView img_back;
    public TextView tv_title;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_instance_space);
        initView();
        fullScreen(this);
    }


    private void initView() {
        ll_back = (LinearLayout) findViewById(R.id.ll_back);
        rv_space_list = (RecyclerView) findViewById(R.id.rv_space_list);
        ll_back.setOnClickListener(this);
        // The two lists are paired by position, so the images must stay in the same order as the
        // labels. The loop runs over textList's size, so imagList needs at least that many
        // entries.
        List<Integer> imagList=new ArrayList<>(Arrays.asList(R.mipmap.img_product_maoyan,R.mipmap.img_product_yiwokai,R.mipmap.img_product_maoyan2,R.mipmap.img_product_menci,
                R.mipmap.img_product_yangan,R.mipmap.img_product_menjin,R.mipmap.img_product_qiangji));
        List<String> textList=new ArrayList<>(Arrays.asList("智能猫眼锁","一握门锁","智能门锁","门磁SD01","烟雾探测器","智能门禁","网络摄像机"));
        List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
        for(int i = 0; i < textList.size(); i++){
            Map<String, Object> map = new HashMap<String, Object>();
            map.put("image", imagList.get(i));
            map.put("text", textList.get(i));
            list.add(map);
        }
        LinearLayoutManager layoutManager=new LinearLayoutManager(this);
        //设置RecyclerView的显示方式为水平显示
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        //设置布局管理器
        rv_space_list.setLayoutManager(layoutManager);
        //设置adapter
        InstanceSpaceAdapter instanceSpaceAdapter=new InstanceSpaceAdapter(this,list);
        rv_space_list.setAdapter(instanceSpaceAdapter);



    }

    /**
     * Android 状态栏沉浸式
     */
    private void fullScreen(Activity activity) {
        // API 21 and above get layout-fullscreen flags with a transparent status bar colour. API
        // 19 and 20 get the translucent-status window flag. Older versions are left unchanged.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                View decorView = activity.getWindow().getDecorView();
                // These flags let content extend under the status bar while keeping the layout
                // stable when system bars change.
                int option = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
                decorView.setSystemUiVisibility(option);
                activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                activity.getWindow().setStatusBarColor(Color.TRANSPARENT);
            } else {
                Window window = activity.getWindow();
                WindowManager.LayoutParams attributes = window.getAttributes();
                int flagTranslucentStatus = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
                attributes.flags |= flagTranslucentStatus;
                window.setAttributes(attributes);
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Only the back container is handled; any other id does nothing.
        switch (v.getId()) {
            case R.id.ll_back:
                finish();
                break;
            default:
                break;
        }

    }
}
