/*
 * Shows a staff list screen with no title bar, made of a back icon, an add-staff row and a
 * pull-to-refresh container that wraps a RecyclerView. onCreate inflates the layout, and initView
 * binds the views and registers this activity as both the click listener and the refresh listener.
 * A refresh gesture is ended at once as successful, and nothing is loaded.
 */
package com.ds.dsll.activity;

import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.ds.dsll.R;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

public class PersonnelManagementListActivity extends AppCompatActivity implements View.OnClickListener, OnRefreshListener {

    public ImageView img_mj_staff_back;
    public RecyclerView rv_staff_refresh_recycle;
    public SmartRefreshLayout refreshLayout;
    public LinearLayout ll_add_staff;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //隐藏顶部导航栏
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_personnel_management_list);
        initView();
    }

    private void initView() {
        img_mj_staff_back = findViewById(R.id.img_mj_staff_back);// 返回
        rv_staff_refresh_recycle = findViewById(R.id.rv_staff_refresh_recycle);// 列表
        refreshLayout = findViewById(R.id.refreshLayout);// 下拉刷新
        ll_add_staff = findViewById(R.id.ll_add_staff);// 添加人员

        img_mj_staff_back.setOnClickListener(this);
        ll_add_staff.setOnClickListener(this);
        refreshLayout.setOnRefreshListener(this);
    }

    @Override
    public void onClick(View v) {
        // Only the back icon has a case here, and it closes this screen to return to the previous
        // activity on the back stack.
        switch (v.getId()){
            case R.id.img_mj_staff_back:
                finish();
                break;

        }
    }

    @Override
    public void onRefresh(@NonNull RefreshLayout refreshLayout) {
        // Passing true stops the refresh spinner and reports success, but the list itself is not
        // reloaded.
        refreshLayout.finishRefresh(true);
    }
}
