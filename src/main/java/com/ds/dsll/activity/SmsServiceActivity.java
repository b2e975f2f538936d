/*
 * Shows the user's SMS reminder package status and lets them start a free trial or open the
 * payment screen. onCreate reads token and userId from SharePerenceUtils, and every request sends
 * them. onResume and pull-to-refresh call getData, whose callback sets the type field and switches
 * the labels, colours, badge and trial-button visibility to match. The trial buttons call
 * queryFreePackage, whose dialog confirm calls payfree with that response's package id, and a
 * successful payfree closes the screen. Each response is parsed into a map: a top-level "status"
 * key counts as failure, "code" 0 as success, and any other code shows the server's "msg".
 */
package com.ds.dsll.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.ds.dsll.R;
import com.ds.dsll.old.activity.a8.setting.PayActivity;
import com.ds.dsll.old.adapter.InstanceSpaceAdapter;
import com.ds.dsll.old.okhttputil.CallBackUtil;
import com.ds.dsll.old.okhttputil.OkhttpUtil;
import com.ds.dsll.old.utis.DiaglogUtils;
import com.ds.dsll.old.utis.HttpUrl;
import com.ds.dsll.old.utis.LogUtil;
import com.ds.dsll.old.utis.SharePerenceUtils;
import com.ds.dsll.old.utis.TextDrawableUtil;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;

public class SmsServiceActivity extends AppCompatActivity implements View.OnClickListener, OnRefreshListener {
    public ImageView bar_back;
    public TextView bar_title;

    public TextView tv_taocan_title;
    public TextView tv_time;
    public TextView tv_goto_open;
    public RecyclerView rv_space_list;
    public TextView tv_goto_shopping;
    public SmartRefreshLayout refreshLayout;
    public TextView tv_goto_free_trial;
    public TextView tv_free_trial;

    /**
     * Status from the last getData response. "-1" is the starting value and is also used when the
     * server sends no status, and it selects the not-opened layout; "1" and "0" select the other
     * two badges.
     */
    public String type = "-1";
    public SharePerenceUtils sharePerenceUtils;
    /**
     * Both are filled once in onCreate from stored user preferences and then sent with every
     * request this screen makes.
     */
    public String token = "";
    public String userId = "";

    /**
     * Runs after onCreate and again whenever the screen comes back to the front, so the status is
     * reloaded after returning from the payment screen that onClick opens.
     */
    @Override
    public void onResume() {
        super.onResume();
        getData();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sms_service);
        // initView must run before initListener and setOnRefreshListener, because both use the
        // view fields it assigns.
        initView();
        initListener();
        sharePerenceUtils = new SharePerenceUtils(this);
        token = sharePerenceUtils.getUserPreferences().get("token");
        userId = sharePerenceUtils.getUserPreferences().get("userId");
        refreshLayout.setOnRefreshListener(this);

        //初始化数据
        List<Integer> image = new ArrayList<>(Arrays.asList(R.mipmap.img_product_yiwokai, R.mipmap.img_product_maoyan
                , R.mipmap.img_product_yangan, R.mipmap.img_product_menci
        ));
        // Paired with the image list by index. The loop below runs over text.size(), so both lists
        // need the same length; each currently has four entries.
        List<String> text = new ArrayList<>(Arrays.asList("智能一握开锁", "智能猫眼锁", "烟雾感应器", "智能门磁"));
        List<Map<String, Object>> spaceList = new ArrayList<>();
        for (int i = 0; i < text.size(); i++) {
            // Each row is a map with "image" (a drawable resource id) and "text" keys, which is
            // the shape handed to InstanceSpaceAdapter.
            Map<String, Object> addrInfo = new HashMap<>();
            addrInfo.put("image", image.get(i));
            addrInfo.put("text", text.get(i));
            spaceList.add(addrInfo);
        }
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        // Lays the product cards out in one horizontally scrolling row.
        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        rv_space_list.setLayoutManager(linearLayoutManager);
        InstanceSpaceAdapter circleAdapter = new InstanceSpaceAdapter(this, spaceList);
        rv_space_list.setAdapter(circleAdapter);
    }

    private void initView() {
        bar_back = findViewById(R.id.bar_back);
        bar_title = findViewById(R.id.bar_title);
        tv_taocan_title = findViewById(R.id.tv_taocan_title);
        tv_time = findViewById(R.id.tv_time);
        tv_goto_open = findViewById(R.id.tv_goto_open);
        rv_space_list = findViewById(R.id.rv_space_list);
        tv_goto_shopping = findViewById(R.id.tv_goto_shopping);
        refreshLayout = findViewById(R.id.refreshLayout);
        tv_goto_free_trial = findViewById(R.id.tv_goto_free_trial);
        tv_free_trial = findViewById(R.id.tv_free_trial);
        bar_title.setText("短信提醒服务");

    }

    private void initListener() {
        tv_goto_free_trial.setOnClickListener(this);
        tv_free_trial.setOnClickListener(this);
        bar_back.setOnClickListener(this);
        bar_title.setOnClickListener(this);
        tv_goto_open.setOnClickListener(this);
        tv_goto_shopping.setOnClickListener(this);
    }

    /**
     * Posts userId with the token header to the query endpoint. The response is handled only
     * inside the callback, which fills tv_time and the badge and button states from the returned
     * status.
     */
    private void getData() {
        try {
            Map<String, String> map = new HashMap<>();
            map.put("userId", userId);
            System.out.println("=======map=====" + map);
            Map<String, String> headerMap = new HashMap<>();
            headerMap.put("token", token);
            // Logs only the header key set, so the token value is not printed.
            System.out.println("=======headerMap=====" + headerMap.keySet());
            OkhttpUtil.okHttpPost(HttpUrl.QUERYBYUSERID, map, headerMap, new CallBackUtil.CallBackString() {
                @Override
                public void onFailure(Call call, Exception e) {
                    LogUtil.e("======onFailure======" + e.getMessage());
                }

                @Override
                public void onResponse(String response) {
                    System.out.println("======response==233445=" + response);
                    Map<String, Object> map = JSON.parseObject(response, Map.class);
                    // A top-level "status" key is treated as a failed request and shown as a
                    // generic failure toast.
                    if (!map.containsKey("status")) {
                        try {
                            // A missing or non-integer "code" throws here, and the catch below
                            // shows the parse-failure toast instead.
                            int code = (int) map.get("code");
                            if (code == 0) {
                                Map<String, Object> dataMap = (Map<String, Object>) map.get("data");

                                String time = "";
                                // A missing smsTime becomes an empty string, so the later
                                // concatenation never produces the text "null".
                                if (dataMap.get("smsTime") == null) {
                                    time = "";
                                } else {
                                    time = (String) dataMap.get("smsTime");
                                }
                                if (dataMap.get("status") == null) {
                                    type = "-1";
                                } else {
                                    type = (String) dataMap.get("status");
                                }
                                // Not opened: the date is replaced by "-". For example, with no
                                // status in the response, type is "-1" and tv_time shows the
                                // prefix followed by "-". Both action labels are set and both
                                // trial views are shown.
                                if (type.equals("-1")) {
                                    time = "-";
                                    tv_goto_open.setText("去开通");
                                    tv_goto_shopping.setText("去开通");
                                    tv_goto_shopping.setBackgroundResource(R.color.color_ff9223);
                                    TextDrawableUtil.setRightDrawalbes(SmsServiceActivity.this, 10, R.mipmap.img_weikaitong, tv_taocan_title);
                                    tv_goto_free_trial.setVisibility(View.VISIBLE);
                                    tv_free_trial.setVisibility(View.VISIBLE);
                                } else {
                                    // "1" and "0" differ only in the badge drawable; both hide the
                                    // trial views. Any other status value changes none of these
                                    // views, and only the date text below is updated.
                                    if (type.equals("1")) {
                                        tv_goto_shopping.setBackgroundResource(R.color.color_ff4524);
                                        TextDrawableUtil.setRightDrawalbes(SmsServiceActivity.this, 10, R.mipmap.img_yishengxiao, tv_taocan_title);
                                        tv_goto_free_trial.setVisibility(View.GONE);
                                        tv_free_trial.setVisibility(View.GONE);
                                    } else if (type.equals("0")) {
                                        tv_goto_shopping.setBackgroundResource(R.color.color_ff4524);
                                        TextDrawableUtil.setRightDrawalbes(SmsServiceActivity.this, 10, R.mipmap.img_yiguoqi, tv_taocan_title);
                                        tv_goto_free_trial.setVisibility(View.GONE);
                                        tv_free_trial.setVisibility(View.GONE);
                                    }
                                }
                                // The prefix is added in every branch, so smsTime "X" shows as
                                // prefix + "X".
                                time = "有效日期至：" + time;
                                tv_time.setText(time);
                            } else {
                                // A non-zero code shows the server's own "msg" text.
                                Toast.makeText(SmsServiceActivity.this, (String) map.get("msg"), Toast.LENGTH_SHORT).show();

                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            Toast.makeText(SmsServiceActivity.this, "解析失败", Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Toast.makeText(SmsServiceActivity.this, "获取数据失败", Toast.LENGTH_SHORT).show();
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Runs after the request call returns, whether or not it threw, so the package title is
        // set independently of the response.
        tv_taocan_title.setText("短信提醒套餐");
    }

    /**
     * Filled from the free-package response and passed to the confirmation dialog.
     */
    public String packageName;
    public String packageCycle;
    public String validDate;

    /**
     * Sends an empty body with only the token header. The package details come back from the
     * server and feed the trial dialog.
     */
    private void queryFreePackage() {
        try {
            Map<String, String> map = new HashMap<>();
            System.out.println("=======map=====" + map);
            Map<String, String> headerMap = new HashMap<>();
            headerMap.put("token", token);
            System.out.println("=======headerMap=====" + headerMap.keySet());
            OkhttpUtil.okHttpPost(HttpUrl.QUERYFREEPACKAGE, map, headerMap, new CallBackUtil.CallBackString() {
                @Override
                public void onFailure(Call call, Exception e) {
                    LogUtil.e("======onFailure======" + e.getMessage());
                }

                @Override
                public void onResponse(String response) {
                    System.out.println("======response==3542523=" + response);
                    Map<String, Object> map = JSON.parseObject(response, Map.class);
                    if (!map.containsKey("status")) {
                        int code = (int) map.get("code");
                        if (code == 0) {
                            Map<String, Object> dataMap = (Map<String, Object>) map.get("data");
                            packageName = (String) dataMap.get("packageName");
                            packageCycle = (String) dataMap.get("packageCycle");
                            validDate = (String) dataMap.get("validDate");

                            // Opens the dialog only on success. The listener keeps dataMap, so
                            // confirming passes that same response's "id" to payfree.
                            DiaglogUtils.SmsTipsServiceDialog(SmsServiceActivity.this, packageName, packageCycle, validDate, new DiaglogUtils.OnConnectSlected() {
                                @Override
                                public void onClick() {
                                    payfree((String) dataMap.get("id"));
                                }
                            });

                        } else {
                            Toast.makeText(SmsServiceActivity.this, (String) map.get("msg"), Toast.LENGTH_SHORT).show();

                        }
                    } else {
                        Toast.makeText(SmsServiceActivity.this, "获取数据失败", Toast.LENGTH_SHORT).show();
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Requests the free package for this user as prodId. The payType value is fixed at "2" for
     * every call made from here.
     */
    private void payfree(String id) {
        try {
            Map<String, String> map = new HashMap<>();
            map.put("userId", userId);
            map.put("prodId", id);
            map.put("payType", "2");
            System.out.println("=======map=====" + map);
            Map<String, String> headerMap = new HashMap<>();
            headerMap.put("token", token);
            System.out.println("=======headerMap=====" + headerMap.keySet());
            OkhttpUtil.okHttpPost(HttpUrl.PAYFREE, map, headerMap, new CallBackUtil.CallBackString() {
                @Override
                public void onFailure(Call call, Exception e) {
                    LogUtil.e("======onFailure======" + e.getMessage());
                }

                @Override
                public void onResponse(String response) {
                    System.out.println("======response==1351556=" + response);
                    Map<String, Object> map = JSON.parseObject(response, Map.class);
                    if (!map.containsKey("status")) {
                        try {
                            int code = (int) map.get("code");
                            if (code == 0) {

                                Toast.makeText(SmsServiceActivity.this, "开通成功", Toast.LENGTH_SHORT).show();
                                // On success this screen closes instead of reloading its status.
                                finish();

                            } else {
                                Toast.makeText(SmsServiceActivity.this, (String) map.get("msg"), Toast.LENGTH_SHORT).show();

                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            Toast.makeText(SmsServiceActivity.this, "解析失败", Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Toast.makeText(SmsServiceActivity.this, "获取数据失败", Toast.LENGTH_SHORT).show();
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Both trial views start the same free-package flow, the back arrow and the title both close
     * the screen, and both "open" views go to PayActivity.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_free_trial:
            case R.id.tv_goto_free_trial:
                queryFreePackage();
                break;
            case R.id.bar_back:
            case R.id.bar_title:
                finish();
                break;
            case R.id.tv_goto_open:
            case R.id.tv_goto_shopping:
                startActivity(new Intent(SmsServiceActivity.this, PayActivity.class));
                break;
        }
    }

    /**
     * finishRefresh is called as soon as getData returns, not from the response callback, so the
     * spinner ends independently of when the new data arrives.
     */
    @Override
    public void onRefresh(@NonNull RefreshLayout refreshLayout) {
        getData();
        refreshLayout.finishRefresh(true);
    }
}
