/*
 * Lists pass rules in a vertical pull-to-refresh list and offers an entry for adding a rule. The
 * adapter is created from getData, which returns a new empty list. onRefresh only ends the refresh
 * animation, without loading data. Tapping the add row opens AddPassRulesActivity with the type
 * extra set to add.
 */
package com.ds.dsll.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ds.dsll.R;
import com.ds.dsll.adapter.PassRulesListAdapter;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import java.util.ArrayList;

public class PassRulesListActivity extends AppCompatActivity implements OnRefreshListener, View.OnClickListener {
    public RecyclerView refresh_recycle;
    public SmartRefreshLayout refreshLayout;

    public PassRulesListAdapter mAdapter;
    public RecyclerView.LayoutManager mLayoutManager;
    public ImageView img_mj_rule_back;
    public LinearLayout ll_add_rule;

    /**
     * Returns a fresh, empty list; the clear call has nothing to remove.
     */
    private ArrayList<String> getData() {
        ArrayList<String> list = new ArrayList<>();
        list.clear();
        return list;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Has to come before setContentView, because window features cannot be requested once the
        // content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_pass_rules_list);
        initView();

    }

    private void initView() {
        img_mj_rule_back = (ImageView) findViewById(R.id.img_mj_rule_back);
        refresh_recycle = (RecyclerView) findViewById(R.id.refresh_recycle);
        refreshLayout = (SmartRefreshLayout) findViewById(R.id.refreshLayout);
        ll_add_rule = (LinearLayout) findViewById(R.id.ll_add_rule);

        img_mj_rule_back.setOnClickListener(this);
        ll_add_rule.setOnClickListener(this);

        // The activity itself handles pull-to-refresh.
        refreshLayout.setOnRefreshListener(this);

        mAdapter = new PassRulesListAdapter(getData());
        //为recyleview添加布局管理器
        //LinearLayoutManager是线性布局的意思;第一个参数：上下文;二个参数：方向;第三个参数：最后一个参数第一个item是否显示在底部，
        // 默认就是false。显示在顶部。true的话，就显示在底部了。
        mLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);

        refresh_recycle.setLayoutManager(mLayoutManager);
        refresh_recycle.setAdapter(mAdapter);
    }

    /**
     * finishRefresh(true) marks the refresh as successful. No data is reloaded, so the list
     * contents stay the same.
     */
    @Override
    public void onRefresh(@NonNull RefreshLayout refreshLayout) {
        //在这里可以执行数据请求，加上这个后，刷新头的正在刷新就会停止，不然刷新头的正在刷新还会一直显示，感觉界面就卡住一样
        refreshLayout.finishRefresh(true);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.img_mj_rule_back:
                finish();
                break;
            case R.id.ll_add_rule:
                // Passes type "add" to AddPassRulesActivity.
                Intent intent = new Intent(PassRulesListActivity.this, AddPassRulesActivity.class);
                intent.putExtra("type", "add");
                startActivity(intent);
                break;
        }
    }
}
