/*
 * Shows a paged list of unlock records for one smart-lock device, whose id comes from the
 * launching intent. Setup reads the login token from user preferences and requests page 1.
 * Pull-to-refresh clears the collected rows and starts again at page 1. Load-more asks for the
 * next page and remembers the first visible row. Each successful reply appends its rows to
 * mapList, puts a new adapter over the whole list and scrolls back to the remembered row. pageNum
 * and mapList are shared between the UI handlers and the network callback.
 */
package com.ds.dsll.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.alibaba.fastjson.JSON;
import com.ds.dsll.R;
import com.ds.dsll.adapter.DoorLockJournalAdapter;
import com.ds.dsll.old.bean.BeautyListBean;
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
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;

public class DoorLockJournalActivity extends AppCompatActivity implements OnRefreshListener, OnLoadMoreListener {
    public Intent intent;
    public SharePerenceUtils sharePerenceUtils;
    public ImageView img_msjl_back;
    public SmartRefreshLayout refreshLayout_msjl;
    public ListView lv_msjl;
    public DoorLockJournalAdapter doorLockJournalAdapter;

    /**
     * Filled from the intent extra in initData; getStringExtra gives null when the extra is
     * absent, and that null is then sent as the deviceId parameter.
     */
    public String deviceId = "";
    public String token = "";

    public List<String> wordsList = new ArrayList<>();
    /**
     * Holds the rows of every page loaded so far; only onRefresh empties it, so each load-more
     * reply grows it.
     */
    public final List<Map<String, Object>> mapList = new ArrayList<Map<String, Object>>();
    /**
     * One-based page number sent with each request: onLoadMore raises it, onRefresh resets it to
     * 1, and a failed request beyond page 1 rolls it back.
     */
    public int pageNum = 1;
    /**
     * Row index restored after the adapter is rebuilt; it is 0 after a refresh and the first
     * visible row before a load-more.
     */
    public int currentPosition = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_door_lock_journal);

        //初始化
        initData();
    }

    private void initData() {
        img_msjl_back = findViewById(R.id.img_msjl_back);
        refreshLayout_msjl = findViewById(R.id.refreshLayout_msjl);
        lv_msjl = findViewById(R.id.lv_msjl);
        intent = getIntent();
        deviceId = intent.getStringExtra("deviceId");

        sharePerenceUtils = new SharePerenceUtils(this);
        Map userPreferences = sharePerenceUtils.getUserPreferences();
        token = (String) userPreferences.get("token");
        // Must run after deviceId and token are set, because the request reads both fields when it
        // is built.
        getDoorLockInfoByDeviceId();
        img_msjl_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        //设置下拉刷新
        refreshLayout_msjl.setOnRefreshListener(this);
        //设置加载更多
        refreshLayout_msjl.setOnLoadMoreListener(this);
    }

    //根据智能锁deviceId分页获取开锁记录
    public void getDoorLockInfoByDeviceId() {
        try {
            Map<String, String> map = new HashMap<>();
            map.put("deviceId", deviceId);
            map.put("pageNum", pageNum + "");
            // The page size is fixed at 10 and sent with pageNum as form parameters.
            map.put("pageSize", "10");
            System.out.println("======map==" + map);

            Map<String, String> headerMap = new HashMap<>();
            headerMap.put("token", token);

            System.out.println("===GETDOORLOCKJOURNAL====" + HttpUrl.GETDOORLOCKJOURNAL);
            // Keeps the page number this request was sent for, so the failure callback can tell
            // whether pageNum has moved on since then.
            final int requestedPage = pageNum;
            OkhttpUtil.okHttpPost(HttpUrl.GETDOORLOCKJOURNALLIST, map, headerMap, new CallBackUtil.CallBackString() {
                @Override
                public void onFailure(Call call, Exception e) {
                    LogUtil.e("======onFailure======" + e.getMessage());
                    // Rolls back only a page that is still current. For example, load-more raises
                    // pageNum to 3 and the request fails, so pageNum returns to 2 and the next
                    // load-more asks for 3 again. If a refresh has reset pageNum to 1 in the
                    // meantime, 1 differs from 3 and nothing changes.
                    if (requestedPage > 1 && pageNum == requestedPage) {
                        pageNum = requestedPage - 1;
                    }
                }

                @Override
                public void onResponse(String response) {
                    System.out.println("===response321321312===" + response);
                    Map<String, Object> responseMap = JSON.parseObject(response, Map.class);
                    try {
                        // A missing or non-integer code throws here, and the catch below shows the
                        // parse-failure toast.
                        int code = (int) responseMap.get("code");
                        if (code == 0) {
                            // Appends this page's data array to the collected rows; a missing data
                            // entry throws and goes to the catch.
                            mapList.addAll((Collection<? extends Map<String, Object>>) responseMap.get("data"));
                            String desc = "";
                            // Walks every collected row, not just the new page. It takes the part
                            // of createTime before the first whitespace and starts a new group
                            // each time that part differs from the previous row's. A row without
                            // createTime throws.
                            for (int i = 0; i < mapList.size(); i++) {
                                String createTime = (String) mapList.get(i).get("createTime");
                                String time[] = createTime.split("\\s+");
                                wordsList = Arrays.asList(time);
                                String tv_message_timeStr = time[0];
                                if (!tv_message_timeStr.equals(desc)) {
                                    desc = tv_message_timeStr;
                                    BeautyListBean beautyListBean = new BeautyListBean();
                                    beautyListBean.setDesc(desc);
                                    System.out.println("===beautyListBean===" + beautyListBean);
                                }
                            }
                            // The adapter is rebuilt over the whole list, so the ListView resets
                            // to the top; the setSelection call below restores the position.
                            doorLockJournalAdapter = new DoorLockJournalAdapter(mapList, DoorLockJournalActivity.this);
                            lv_msjl.setAdapter(doorLockJournalAdapter);
                            //设置显示位置
                            lv_msjl.setSelection(currentPosition);
                        } else {
                            String msg = (String) responseMap.get("msg");
                            Toast.makeText(DoorLockJournalActivity.this, msg, Toast.LENGTH_SHORT).show();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        Toast.makeText(DoorLockJournalActivity.this, "解析失败", Toast.LENGTH_SHORT).show();
                    }
                }
            });
        } catch (Exception e) {
            // Only covers building and sending the request; errors in the callbacks are handled
            // inside them.
            e.printStackTrace();
        }
    }

    @Override
    public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
        //加载更多数据
        pageNum = pageNum + 1;
        //获取当前显示
        currentPosition = lv_msjl.getFirstVisiblePosition();
        // pageNum is already raised, so this request asks for the next page.
        getDoorLockInfoByDeviceId();
        // Closes the footer animation after a 1000 ms delay, whether or not the response has
        // arrived by then.
        refreshLayout_msjl.finishLoadMore(1000);
    }

    @Override
    public void onRefresh(@NonNull RefreshLayout refreshLayout) {
        //加载最新数据
        mapList.clear();
        pageNum = 1;
        currentPosition = 0;
        getDoorLockInfoByDeviceId();
        refreshLayout_msjl.finishRefresh(1000);
    }

}
