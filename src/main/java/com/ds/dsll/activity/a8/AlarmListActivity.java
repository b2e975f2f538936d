/*
 * Shows a device's alarm reports as a paged list with pull-to-refresh and load-more. onCreate
 * reads the token from user preferences and the deviceId from the launching intent, then fetches
 * page 1. onRefresh resets pageNum to 1 and clears alarmList before refetching, and onLoadMore
 * advances pageNum before refetching. Each response appends its rows to the shared alarmList and
 * builds a new adapter over the whole list, so the screen shows every page fetched since the last
 * refresh.
 */
package com.ds.dsll.activity.a8;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.ds.dsll.R;
import com.ds.dsll.old.adapter.AlarmListAdapter;
import com.ds.dsll.old.bean.AlarmBean;
import com.ds.dsll.old.okhttputil.CallBackUtil;
import com.ds.dsll.old.okhttputil.OkhttpUtil;
import com.ds.dsll.old.utis.HttpUrl;
import com.ds.dsll.old.utis.LogUtil;
import com.ds.dsll.old.utis.SharePerenceUtils;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;

public class AlarmListActivity extends AppCompatActivity implements View.OnClickListener, OnRefreshListener, OnLoadMoreListener {

    public SharePerenceUtils sharePerenceUtils;
    public String token = "";
    public String deviceId = "";
    public RecyclerView rv_alarm_list;
    /**
     * Rows from every page fetched so far. Only onRefresh clears it, and each new adapter is given
     * this same list.
     */
    public final List<AlarmBean.DataBean.RowsBean> alarmList = new ArrayList<>();
    public AlarmBean.DataBean alarmBean;
    /**
     * The 1-based page number the next fetch asks for.
     */
    public int pageNum = 1;
    /**
     * The server's total row count from the latest response. It stays 0 until the first response
     * arrives, so onLoadMore returns early before then.
     */
    public int total = 0;
    public TextView tv_img_null;
    public Activity getActivity;
    public TextView bar_title;
    public ImageView bar_back;
    public SmartRefreshLayout refreshLayout;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_alarm_list);
        getActivity = AlarmListActivity.this;
        rv_alarm_list = findViewById(R.id.rv_alarm_list);
        tv_img_null = findViewById(R.id.tv_img_null);
        bar_title = findViewById(R.id.bar_title);
        bar_back = findViewById(R.id.bar_back);
        refreshLayout = findViewById(R.id.refreshLayout);
        bar_title.setOnClickListener(this);
        bar_back.setOnClickListener(this);

        bar_title.setText("告警通知");
        sharePerenceUtils = new SharePerenceUtils(getActivity);
        // This token goes into the header of every alarm fetch.
        token = sharePerenceUtils.getUserPreferences().get("token");
        deviceId = getIntent().getStringExtra("deviceId");


        //允许越界拖动
        refreshLayout.setEnableOverScrollDrag(true);
        //启用嵌套滚动
        refreshLayout.setEnableNestedScroll(true);
        //刷新时禁止操作列表内容
        refreshLayout.setDisableContentWhenRefresh(true);

        // 刷新等事件
        refreshLayout.setOnRefreshListener(AlarmListActivity.this);
        refreshLayout.setOnLoadMoreListener(AlarmListActivity.this);

        getAlarmList();
    }

    /**
     * Posts a JSON body with the current pageNum and a fixed page size of 10. That 10 must match
     * the 10 in onLoadMore's end-of-data check, or paging will stop too early or too late. Every
     * value is sent as a string.
     */
    private void getAlarmList() {
        try {

            JSONObject object =new JSONObject();
            object.put("deviceId",deviceId);
            object.put("pageNum",pageNum+"");
            object.put("pageSize","10");
            object.put("alarmType","255");
            object.put("lockUserId","");
            object.put("queryTime","");

            Map<String, String> headerMap = new HashMap<>();
            headerMap.put("token", token);
            System.out.println("====json=====" + object.toString());
            System.out.println("====headerMap=====" + headerMap.keySet());
            OkhttpUtil.okHttpPostJson(HttpUrl.GETLOCKA8REPORT, object.toString(), headerMap, new CallBackUtil.CallBackString() {
                @Override
                public void onFailure(Call call, Exception e) {

                    LogUtil.e("网络请求失败_设备列表");
                    LogUtil.e("======onFailure======" + e.getMessage());
                }

                @Override
                public void onResponse(String response) {

                    try {
                        // If the body has no "data" object or its rows are null, an exception is
                        // thrown and caught below, which shows the parse-failure toast. The list
                        // keeps what it had before.
                        JSONObject map = JSON.parseObject(response);
                        String dataJson = map.getJSONObject("data").toJSONString();
                        System.out.println("====headerMap==string===" + dataJson);

                        AlarmBean.DataBean alarmBean = JSON.parseObject(dataJson, AlarmBean.DataBean.class);
                        // Overwritten on every response and read later by onLoadMore.
                        total = alarmBean.getTotal();
                        alarmList.addAll(alarmBean.getRows()) ;

                        // The list can only be empty here if nothing has been fetched since the
                        // last refresh, because earlier rows are never removed except in
                        // onRefresh.
                        if (alarmList.size() > 0) {
                            tv_img_null.setVisibility(View.GONE);
                            rv_alarm_list.setVisibility(View.VISIBLE);
                            rv_alarm_list.setHasFixedSize(true);
                            rv_alarm_list.setNestedScrollingEnabled(false);
                            // The layout manager and adapter are both replaced on every response,
                            // including load-more pages.
                            rv_alarm_list.setLayoutManager(new GridLayoutManager(getActivity, 1)); //设置为单列的纵向网格布局
                            AlarmListAdapter adapter = new AlarmListAdapter(getActivity, alarmList);
                            rv_alarm_list.setAdapter(adapter);

                        } else {
                            tv_img_null.setVisibility(View.VISIBLE);
                            rv_alarm_list.setVisibility(View.GONE);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();

                        Toast.makeText(getActivity, "解析失败", Toast.LENGTH_SHORT).show();
                    }

                }
            });


        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onRefresh(@NonNull RefreshLayout refreshlayout) {

        // The spinner closes at once, not when the request finishes. The list is cleared before
        // the new first page arrives.
        refreshlayout.finishRefresh(true);
        pageNum = 1;
        alarmList.clear();
        getAlarmList();
    }

    @Override
    public void onLoadMore(@NonNull RefreshLayout refreshlayout) {

        refreshlayout.finishLoadMore(true);

        // Stops once the pages already requested cover total. With total 25, pageNum 2 gives 20 <
        // 25, so page 3 is fetched. At pageNum 3, 30 >= 25 returns without a request.
        if (pageNum*10 >=total)return;

        pageNum++;
        getAlarmList();
    }

    @Override
    public void onClick(View v) {

        // The back icon and the title both close the screen.
        switch (v.getId()) {
            case R.id.bar_back:
            case R.id.bar_title:
                finish();
                break;
        }
    }
}
