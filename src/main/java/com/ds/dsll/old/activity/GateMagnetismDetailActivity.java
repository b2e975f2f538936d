/*
 * Shows the live state and event history of one device, given its ids, name, picture and online
 * status as Intent extras. initData binds the views, reads the extras and sets the online label,
 * then getMenciInfoByDeviceId posts the device id with the user token. The response fills the
 * door-state label, signal text and battery percentage from the first data entry, and builds the
 * history rows in mapList2 for a RunAdapter. Pull-to-refresh clears the lists and runs initData
 * again, which refetches. The static fields mActivity and gateMagnetismDetailActivity hold the
 * live instance so GateMagnetismSetActivity can finish this page after an unbind; onDestroy clears
 * them.
 */
package com.ds.dsll.old.activity;

import android.content.Intent;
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
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.ds.dsll.R;
import com.ds.dsll.module.data.UserData;
import com.ds.dsll.old.adapter.RunAdapter;
import com.ds.dsll.old.okhttputil.CallBackUtil;
import com.ds.dsll.old.okhttputil.OkhttpUtil;
import com.ds.dsll.old.utis.HttpUrl;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;

public class GateMagnetismDetailActivity extends AppCompatActivity implements OnRefreshListener {

    /**
     * Set to this instance on every initData call and returned by getInstance; it is null before
     * the first call and after onDestroy.
     */
    public static GateMagnetismDetailActivity mActivity;

    public static GateMagnetismDetailActivity getInstance() {
        return mActivity;
    }

    public Intent intent;
    public String deviceId = "";
    public String deviceRelationId = "";
    public String token = "";
    public String pic = "";
    public String name = "";
    public String value;
    public ImageView img_mcxq_back, img_mcxq_more,img_menci;
    public TextView tv_mcxq_title, tv_mcxq_mczt, tv_mcxq_dlzt,tv_state,tv_xinhao;
    public ListView list_mczt;
    public SmartRefreshLayout refreshLayout;
    public final List<Map<String, Object>> mapList = new ArrayList<>();
    /**
     * Rows handed to RunAdapter, each a map with "date" and "type" keys; it is cleared on refresh
     * before the next response refills it.
     */
    public final List<Map<String, Object>> mapList2 = new ArrayList<>();
    public final List<Map<String, Object>> mapList1 = new ArrayList<>();
    public final Map<String, Object> newMap = new HashMap<>();
    /**
     * Assigned in onCreate; GateMagnetismSetActivity finishes the activity held here when it was
     * opened with tag "1".
     */
    public static GateMagnetismDetailActivity gateMagnetismDetailActivity;
    public Map<String, Object> map1;
    public RunAdapter runAdapter;

    /**
     * Reparses the whole response on each call and walks data[flag].content.msg.value, where
     * content and msg are themselves JSON text that is parsed again. The result goes into the
     * value field rather than being returned. An out-of-range flag or a missing key throws, and
     * the exception reaches the catch in onResponse.
     */
    private void getValue(String response, int flag) {
        JSONArray jsondata1 = JSON.parseArray(JSON.parseObject(response).get("data").toString());
        JSONObject allData = jsondata1.getJSONObject(flag);
        JSONObject jsonContent = JSON.parseObject(allData.get("content").toString());
        JSONObject jsonMsg = JSON.parseObject(jsonContent.get("msg").toString());
        value = jsonMsg.get("value").toString();
    }


    /**
     * Runs from onCreate and again from every onRefresh, so each call rebinds views, replaces the
     * click listeners and starts a new request.
     */
    private void initData() {
        img_mcxq_back = findViewById(R.id.img_mcxq_back);
        tv_xinhao=findViewById(R.id.tv_xinhao);
        tv_mcxq_title = findViewById(R.id.tv_mcxq_title);
        img_mcxq_more = findViewById(R.id.img_mcxq_more);
        tv_mcxq_mczt = findViewById(R.id.tv_mcxq_mczt);
        tv_mcxq_dlzt = findViewById(R.id.tv_mcxq_dlzt);
        list_mczt = findViewById(R.id.list_mczt);
        img_menci=findViewById(R.id.img_menci);
        tv_state=findViewById(R.id.tv_state);
        refreshLayout = findViewById(R.id.refreshLayout);
        mActivity = this;
        intent=getIntent();
        deviceId=intent.getStringExtra("deviceId");
        deviceRelationId=intent.getStringExtra("deviceRelationId");
        pic=intent.getStringExtra("pic");
        name=intent.getStringExtra("name");
        tv_mcxq_title.setText(name);
        // "0" gives the red offline label and "1" the green online label; any other value, or a
        // missing extra, leaves tv_state as the layout set it.
        if ("0".equals(intent.getStringExtra("deviceStatus"))) {
            tv_state.setText("离线");
            tv_state.setTextColor(getResources().getColor(R.color.red));
        } else if ("1".equals(intent.getStringExtra("deviceStatus"))) {
            tv_state.setText("在线");
            tv_state.setTextColor(getResources().getColor(R.color.green));
        }
        // The token is read again on each call, so a refresh sends whatever token UserData holds
        // at that moment.
        token = UserData.INSTANCE.getToken();
        getMenciInfoByDeviceId();

        img_mcxq_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        img_mcxq_more.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This reuses the intent field for the outgoing Intent. Tag "1" tells the settings
                // page to finish this activity through gateMagnetismDetailActivity after a
                // successful unbind.
                intent=new Intent(GateMagnetismDetailActivity.this, GateMagnetismSetActivity.class);
                intent.putExtra("deviceId",deviceId);
                intent.putExtra("deviceRelationId",deviceRelationId);
                intent.putExtra("tag","1");
                startActivity(intent);
            }
        });

        refreshLayout.setOnRefreshListener(this);
    }

    /**
     * Posts deviceId as a form field with the token header. onFailure is empty, so a network error
     * leaves every label and the list as they were.
     */
    public void getMenciInfoByDeviceId() {
        try {

            Map<String, String> params = new HashMap<>();
            params.put("deviceId", deviceId);
            Map<String, String> header = new HashMap<>();
            header.put("token", token);
            OkhttpUtil.okHttpPost(HttpUrl.GETMENCIINFOBYDEVICEID, params, header, new CallBackUtil.CallBackString() {
                @Override
                public void onFailure(Call call, Exception e) {

                }

                @Override
                public void onResponse(String response) {
                    try {
                        // The unboxing cast needs "code" to be present and integral; if it is
                        // missing, the NullPointerException is caught below and the parse-failure
                        // toast is shown.
                        Map<String, Object> mapTypes = JSON.parseObject(response, Map.class);
                        if ((int) mapTypes.get("code") == 0) {

                            // This local list is the response's "data" array, not the mapList
                            // field. Each entry is read by key as a map.
                            List<Map<String, String>> mapList = (List) mapTypes.get("data");
                            // An empty data array changes nothing on screen.
                            if (mapList.size() == 0) {

                            } else {
                                if (mapList.size() == 0) {
                                    tv_mcxq_dlzt.setText("电量异常");
                                    tv_mcxq_dlzt.setTextColor(getResources().getColor(R.color.red));
                                    tv_mcxq_mczt.setText("关门");
                                    tv_mcxq_mczt.setTextColor(getResources().getColor(R.color.black));
                                } else {
                                    // Only entry 0 sets the current state. type "1" shows the open
                                    // label in red, and any other type shows the closed label in
                                    // black.
                                    String type=mapList.get(0).get("type").toString();
                                    if ("1".equals(type)){
                                        tv_mcxq_mczt.setText("开门");
                                        tv_mcxq_mczt.setTextColor(getResources().getColor(R.color.red));
                                    }else {
                                        tv_mcxq_mczt.setText("关门");
                                        tv_mcxq_mczt.setTextColor(getResources().getColor(R.color.black));
                                    }
                                    // The four-character power codes "0000" through "1010" map to
                                    // "0%" through "100%" in 10% steps; for example, "0111" gives
                                    // "70%". Any other code leaves the previous battery text in
                                    // place.
                                    String power = mapList.get(0).get("power").toString();
                                    // The csq value is shown exactly as received.
                                    String csq = mapList.get(0).get("csq").toString();
                                    tv_xinhao.setText(csq);
                                    if ("1010".equals(power)) {
                                        tv_mcxq_dlzt.setText("100%");
                                    } else if ("1001".equals(power)) {
                                        tv_mcxq_dlzt.setText("90%");
                                    } else if ("1000".equals(power)) {
                                        tv_mcxq_dlzt.setText("80%");
                                    }else if ("0111".equals(power)) {
                                        tv_mcxq_dlzt.setText("70%");
                                    }else if ("0110".equals(power)) {
                                        tv_mcxq_dlzt.setText("60%");
                                    }else if ("0101".equals(power)) {
                                        tv_mcxq_dlzt.setText("50%");
                                    }else if ("0100".equals(power)) {
                                        tv_mcxq_dlzt.setText("40%");
                                    }else if ("0011".equals(power)) {
                                        tv_mcxq_dlzt.setText("30%");
                                    }else if ("0010".equals(power)) {
                                        tv_mcxq_dlzt.setText("20%");
                                    }else if ("0001".equals(power)) {
                                        tv_mcxq_dlzt.setText("10%");
                                    }else if ("0000".equals(power)) {
                                        tv_mcxq_dlzt.setText("0%");
                                    }

                                    getValue(response, 0);
                                    // preValue starts as entry 0's value, so entry 0 is kept whenever it
                                    // has a time. Later entries are compared with the last value
                                    // that was kept.
                                    String preValue = value;
                                    // Only keep entries whose value differs from the previous one
                                    for (int i = 0; i < mapList.size(); i++) {
                                        // The response is parsed again for every entry. For i > 0,
                                        // getValue then reads this same entry, so value is loaded
                                        // twice for that index.
                                        JSONArray jsondata1 = JSON.parseArray(JSON.parseObject(response).get("data").toString());
                                        JSONObject allData = jsondata1.getJSONObject(i);
                                        JSONObject jsonContent = JSON.parseObject(allData.get("content").toString());
                                        JSONObject jsonMsg = JSON.parseObject(jsonContent.get("msg").toString());
                                        value = jsonMsg.get("value").toString();

                                        // A fresh map per entry keeps rows from sharing one map.
                                        map1 = new HashMap<>();
                                        // Entries without a "time" key are never listed and do not
                                        // change preValue. Example: values A, A, B, A, each with a time,
                                        // keep entries 0, 2 and 3.
                                        if (allData.containsKey("time")) {
                                            if (i > 0) {
                                                getValue(response, i);
                                                String currentValue = value;
                                                if (preValue.equals(currentValue)) {
                                                    continue;
                                                } else {
                                                    preValue = currentValue;
                                                }
                                            }
                                            // Rows keep the raw "time" string as "date" and the
                                            // entry's own "type", which is what RunAdapter
                                            // receives.
                                            String time = allData.get("time").toString();
                                            String itemType = allData.get("type").toString();
                                            map1.put("date", time);
                                            map1.put("type", itemType);
                                            mapList2.add(map1);
                                        }
                                    }
                                    // A new adapter over mapList2 is set on each successful
                                    // response. Because onRefresh clears mapList2 before the
                                    // refetch, rows do not pile up across refreshes.
                                    runAdapter = new RunAdapter(mapList2, GateMagnetismDetailActivity.this);
                                    list_mczt.setAdapter(runAdapter);

                                }
                            }

                        } else {
                            // For a non-zero code, the server's "msg" text is shown as the toast.
                            Toast.makeText(GateMagnetismDetailActivity.this, (String) mapTypes.get("msg"), Toast.LENGTH_SHORT).show();
                        }
                    } catch (Exception e) {
                        // Any exception while reading the response ends here, including a missing
                        // key or a bad data index. Labels set before the failure stay as they are.
                        e.printStackTrace();
                        Log.e("error", e.getMessage());
                        Toast.makeText(GateMagnetismDetailActivity.this, "解析失败", Toast.LENGTH_SHORT).show();
                    }
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature has to run before setContentView; otherwise Android throws when the
        // feature is requested.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_gate_magnetism_detail);
        // This must be set before initData so the settings page can find this instance as soon as
        // it can be opened.
        gateMagnetismDetailActivity = this;
        initData();

    }


    @Override
    public void onRefresh(@NonNull RefreshLayout refreshLayout) {
        // The lists are emptied before initData refetches, so the rebuilt history starts from
        // zero. notifyDataSetChanged makes the ListView drop the old rows now.
        mapList1.clear();
        mapList2.clear();
        if (runAdapter != null) {
            runAdapter.notifyDataSetChanged();
        }
        initData();
        // The spinner is stopped right away, not when the response arrives, so the list may refill
        // after the refresh indicator is gone.
        refreshLayout.finishRefresh(true);//刷新
    }

    @Override
    protected void onDestroy() {
        // The identity check stops an older instance that is destroyed late from clearing a
        // reference that now points at a newer instance.
        if (mActivity == this) {
            mActivity = null;
        }
        if (gateMagnetismDetailActivity == this) {
            gateMagnetismDetailActivity = null;
        }
        super.onDestroy();
    }
}
