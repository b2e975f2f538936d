/*
 * Loads the signed-in user's messages from the server one page at a time and shows them in a list
 * with pull-to-refresh and load-more. initView reads the token and userId from preferences and
 * wires up the gestures. initData then posts the current pageNum, and each successful page is
 * appended to mapList, which the adapter displays. Refresh empties mapList and restarts at page 1.
 * Load-more advances pageNum and saves the scroll position so the list can be put back there when
 * the new page arrives.
 */
package com.ds.dsll.activity;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.alibaba.fastjson.JSON;
import com.ds.dsll.R;
import com.ds.dsll.adapter.MyMyessageAdapter;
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
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;

public class MyMyessageActivity extends AppCompatActivity {
    public ListView lv_msjl;
    public String token="";
    public String userId="";
    public SharePerenceUtils sharePerenceUtils;
    public MyMyessageAdapter myessageAdapter;
    public ImageView bar_back;
    public TextView bar_title;
    /**
     * Holds every page received since the last refresh; because it is final, the same list backs
     * each adapter built in onResponse.
     */
    public final List<Map<String, Object>> mapList = new ArrayList<>();
    public SmartRefreshLayout refreshLayout;
    public int currentPosition = 0;

    /**
     * One-based page index; with the pageSize of 10 sent in initData, page 3 asks for the third
     * block of ten messages.
     */
    public int pageNum=1;

    /**
     * Posts userId, pageNum and a fixed pageSize, with the token sent as a header; the callback
     * updates the list, not this method.
     */
    private void initData() {
        Map<String,String> map=new HashMap<>();
        map.put("userId",userId);
        map.put("pageNum",pageNum+"");
        map.put("pageSize","10");
        System.out.println("=========map=="+map);
        try {
            Map<String,String> headers=new HashMap<>();
            headers.put("token",token);
            OkhttpUtil.okHttpPost(HttpUrl.MYMESSAGE, map,headers, new CallBackUtil.CallBackString() {
                @Override
                public void onFailure(Call call, Exception e) {
                    LogUtil.e("======onFailure======" + e.getMessage());
                }

                @Override
                public void onResponse(String response) {
                    System.out.println("======response=555=="+response);
                    Map<String, Object> map = JSON.parseObject(response, Map.class);
                    // A response that has a status key counts as a failed request; only bodies
                    // without it are read for code, msg and data.
                    if (!map.containsKey("status")) {
                        try {
                            // A missing or non-integer code throws here and ends in the
                            // parse-failure toast in the catch below.
                            int code = (int)map.get("code");
                            if (code == 0) {
                                // Appends rather than replaces, so pages build up; a missing data
                                // field makes addAll throw and lands in the same catch.
                                mapList.addAll((Collection<? extends  Map<String, Object>>) map.get("data"));
                                myessageAdapter=new MyMyessageAdapter(mapList,MyMyessageActivity.this);
                                // A newly set adapter starts at the top, so the saved position is
                                // applied again on the next line.
                                lv_msjl.setAdapter(myessageAdapter);
                                lv_msjl.setSelection(currentPosition);
                            }else{
                                Toast.makeText(MyMyessageActivity.this, (String) map.get("msg"), Toast.LENGTH_SHORT).show();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            Toast.makeText(MyMyessageActivity.this, "解析失败", Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Toast.makeText(MyMyessageActivity.this, "获取数据失败", Toast.LENGTH_SHORT).show();
                    }
                }
            });
        }catch (Exception e){
            Log.e("msgError",e.getMessage());
            e.printStackTrace();
        }
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_my_myessage);
        // initView must run first because it loads token and userId and finds lv_msjl, all of
        // which initData and its callback use.
        initView();
        initData();
    }

    private void initView() {
        lv_msjl=findViewById(R.id.lv_msjl);
        bar_back=findViewById(R.id.bar_back);
        bar_title=findViewById(R.id.bar_title);
        refreshLayout=findViewById(R.id.refreshLayout);
        bar_title.setText("我的消息");
        sharePerenceUtils = new SharePerenceUtils(this);
        token = sharePerenceUtils.getUserPreferences().get("token");
        userId = sharePerenceUtils.getUserPreferences().get("userId");
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout layout) {
                // Clearing the list and resetting pageNum and currentPosition makes the next
                // response rebuild the list from page 1 at the top.
                mapList.clear();
                pageNum = 1;
                currentPosition=0;
                initData();
                // The indicator is closed as soon as initData returns, whatever the request later
                // returns.
                refreshLayout.finishRefresh(true);
            }
        });
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
                pageNum++;
                // Saved before the request so the rebuilt list can jump back to where the user was
                // reading.
                currentPosition=lv_msjl.getFirstVisiblePosition();
                initData();
                refreshLayout.finishLoadMore(true);
            }
        });
        bar_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
