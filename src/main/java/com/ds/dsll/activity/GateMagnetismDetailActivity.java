/*
 * Shows one door sensor: its online state from the launching intent, then the door state, battery
 * level, signal and an event history fetched from the server by device id. initData binds the
 * views, reads the intent extras and the saved token, starts the request and wires the buttons.
 * The request callback fills the labels and builds the history rows for RunAdapter.
 * Pull-to-refresh clears the rows and runs initData again. Two static fields expose the live
 * instance so the settings screen can close this page after the device is removed.
 */
package com.ds.dsll.activity;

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
import com.alibaba.fastjson.JSONObject;
import com.ds.dsll.R;
import com.ds.dsll.adapter.RunAdapter;
import com.ds.dsll.okhttputil.CallBackUtil;
import com.ds.dsll.okhttputil.OkhttpUtil;
import com.ds.dsll.utis.HttpUrl;
import com.ds.dsll.utis.SharePerenceUtils;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;

public class GateMagnetismDetailActivity extends AppCompatActivity implements OnRefreshListener {
    public ImageView img_mcxq_back, img_mcxq_more,img_menci;
    public TextView tv_mcxq_title, tv_mcxq_mczt, tv_mcxq_dlzt, tv_state,tv_xinhao;
    public ListView list_mczt;
    public SmartRefreshLayout refreshLayout;

    public SharePerenceUtils sharePerenceUtils;
    public Intent intent;
    public String deviceId = "", deviceRelationId = "", token = "", pic = "", name = "";

    public final List<Map<String, Object>> mapList = new ArrayList<>();
    /**
     * Rows shown in list_mczt, each holding "date" and "type" keys. Responses append to it, so it
     * is emptied only through onRefresh.
     */
    public final List<Map<String, Object>> mapList2 = new ArrayList<>();
    public final List<Map<String, Object>> mapList1 = new ArrayList<>();
    public RunAdapter runAdapter;

    /**
     * Both static fields point at the current instance. onDestroy clears each one only while it
     * still points at the instance being destroyed, so a newer instance's reference survives.
     */
    public static GateMagnetismDetailActivity mActivity;
    public static GateMagnetismDetailActivity gateMagnetismDetailActivity;
    public final Map<String, Object> newMap = new HashMap<>();
    /**
     * Scratch value written by getValue and by the history loop; it holds the most recently parsed
     * event value.
     */
    public String value;
    public Map<String, Object> map1;

    /**
     * Returns null before initData first runs and after this instance is destroyed.
     */
    public static GateMagnetismDetailActivity getInstance() {
        return mActivity;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_gate_magnetism_detail);
        // Set before initData so GateMagnetismSetActivity can finish this page after a successful
        // removal.
        gateMagnetismDetailActivity = this;
        initData();

    }

    private void initData() {
        img_mcxq_back = (ImageView) findViewById(R.id.img_mcxq_back);
        tv_xinhao = (TextView) findViewById(R.id.tv_xinhao);
        tv_mcxq_title = (TextView) findViewById(R.id.tv_mcxq_title);
        img_mcxq_more = (ImageView) findViewById(R.id.img_mcxq_more);
        tv_mcxq_mczt = (TextView) findViewById(R.id.tv_mcxq_mczt);
        tv_mcxq_dlzt = (TextView) findViewById(R.id.tv_mcxq_dlzt);
        list_mczt = (ListView) findViewById(R.id.list_mczt);
        img_menci = (ImageView) findViewById(R.id.img_menci);
        tv_state = (TextView) findViewById(R.id.tv_state);
        refreshLayout = (SmartRefreshLayout) findViewById(R.id.refreshLayout);

        // 本类对象
        mActivity = this;
        // getIntent is read again here because the more-button handler replaces the intent field,
        // and onRefresh calls initData a second time.
        intent = getIntent();
        deviceId = intent.getStringExtra("deviceId");
        deviceRelationId = intent.getStringExtra("deviceRelationId");
        pic = intent.getStringExtra("pic");
        name = intent.getStringExtra("name");
        tv_mcxq_title.setText(name);

        // "0" shows offline in red and "1" shows online in green. Any other value, including a
        // missing extra, leaves the label as the layout defines it.
        if ("0".equals(intent.getStringExtra("deviceStatus"))) {
            tv_state.setText("离线");
            tv_state.setTextColor(getResources().getColor(R.color.red));
        } else if ("1".equals(intent.getStringExtra("deviceStatus"))) {
            tv_state.setText("在线");
            tv_state.setTextColor(getResources().getColor(R.color.green));
        }

        sharePerenceUtils = new SharePerenceUtils(this);
        // The token is sent as a request header, not in the body.
        token = (String) sharePerenceUtils.getUserPreferences().get("token");

        // The request is asynchronous, so the buttons below are wired before any labels are
        // filled.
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
                // Passes tag "1" so the settings screen finishes this detail page after removal.
                // No signType is sent, so that screen shows its default door-sensor title.
                intent = new Intent(GateMagnetismDetailActivity.this, GateMagnetismSetActivity.class);
                intent.putExtra("deviceId", deviceId);
                intent.putExtra("deviceRelationId", deviceRelationId);
                intent.putExtra("tag", "1");
                startActivity(intent);
            }
        });


        // This activity is the refresh listener, so onRefresh below runs on each pull.
        refreshLayout.setOnRefreshListener(this);

    }

    /**
     * 根据设备id获取门磁信息
     */
    public void getMenciInfoByDeviceId() {
        try {
            Map<String, Object> map = new HashMap<String, Object>();
            map.put("deviceId", deviceId);
            System.out.println("=========map==" + map);

            Map<String, Object> headerMap = new HashMap<>();
            headerMap.put("token", token);
            System.out.println("======headerMap====" + headerMap.keySet());

            System.out.println("======GETMENCIINFOBYDEVICEID====" + HttpUrl.GETMENCIINFOBYDEVICEID);
            OkhttpUtil.okHttpPost(HttpUrl.GETMENCIINFOBYDEVICEID, map, headerMap, new CallBackUtil.CallBackString() {
                @Override
                public void onFailure(Call call, Exception e) {

                }

                @Override
                public void onResponse(String response) {
                    System.out.println("======response===" + response);
                    try {
                        Map map = JSON.parseObject(response, Map.class);
                        // A code of 0 means success; any other code shows the server's msg in a
                        // toast. Any exception in parsing, such as a missing field, lands in the
                        // catch and shows the parse-failure toast.
                        if ((Integer) map.get("code") == 0) {
                            List dataList = (List) map.get("data");

                            // An empty data array returns early and leaves the labels and history
                            // as they were.
                            if (dataList.size() == 0) {
                                return;
                            }

                            System.out.println("========dataList=====" + dataList);

                            if (dataList.size() == 0) {
                                tv_mcxq_dlzt.setText("电量异常");
                                tv_mcxq_dlzt.setTextColor(getResources().getColor(R.color.red));
                                tv_mcxq_mczt.setText("关门");
                                tv_mcxq_mczt.setTextColor(getResources().getColor(R.color.black));
                            } else {
                                // Only the first entry in data drives the current labels. Type "1"
                                // shows open in red; any other type shows closed in black.
                                if ("1".equals(((Map) dataList.get(0)).get("type").toString())) {
                                    tv_mcxq_mczt.setText("开门");
                                    tv_mcxq_mczt.setTextColor(getResources().getColor(R.color.red));
                                } else {
                                    tv_mcxq_mczt.setText("关门");
                                    tv_mcxq_mczt.setTextColor(getResources().getColor(R.color.black));
                                }

                                String dianlian = ((Map) dataList.get(0)).get("power").toString();
                                String signal = ((Map) dataList.get(0)).get("csq").toString();
                                tv_xinhao.setText(signal);
                                // The power code is matched exactly against eleven strings in 10%
                                // steps; for example "1001" shows "90%". An unmatched code leaves
                                // the battery label unchanged.
                                if ("1010".equals(dianlian)) {
                                    tv_mcxq_dlzt.setText("100%");
                                } else if ("1001".equals(dianlian)) {
                                    tv_mcxq_dlzt.setText("90%");
                                } else if ("1000".equals(dianlian)) {
                                    tv_mcxq_dlzt.setText("80%");
                                } else if ("0111".equals(dianlian)) {
                                    tv_mcxq_dlzt.setText("70%");
                                } else if ("0110".equals(dianlian)) {
                                    tv_mcxq_dlzt.setText("60%");
                                } else if ("0101".equals(dianlian)) {
                                    tv_mcxq_dlzt.setText("50%");
                                } else if ("0100".equals(dianlian)) {
                                    tv_mcxq_dlzt.setText("40%");
                                } else if ("0011".equals(dianlian)) {
                                    tv_mcxq_dlzt.setText("30%");
                                } else if ("0010".equals(dianlian)) {
                                    tv_mcxq_dlzt.setText("20%");
                                } else if ("0001".equals(dianlian)) {
                                    tv_mcxq_dlzt.setText("10%");
                                } else if ("0000".equals(dianlian)) {
                                    tv_mcxq_dlzt.setText("0%");
                                }

                                // Seeds lastValue with the value of entry 0, so the first entry is
                                // never filtered out.
                                getValue(response, 0);
                                String lastValue = value;
                                // Adjacent entries with equal values are collapsed. For values A,
                                // A, B, B, A, entries 0, 2 and 4 become rows.
                                for (int i = 0; i < dataList.size(); i++) {
                                    // data is parsed again for each entry. The entry's content is
                                    // a JSON string whose msg field is itself a JSON string that
                                    // holds value.
                                    JSONObject alarmData = JSON.parseArray(JSON.parseObject(response).get("data").
                                            toString()).getJSONObject(i);
                                    JSONObject alarmContent = JSON.parseObject(JSON.parseObject(alarmData.get("content")
                                            .toString()).get("msg").toString());
                                    value = alarmContent.get("value").toString();
                                    map1 = new HashMap<String, Object>();
                                    // Entries without a time are neither added nor compared, so
                                    // lastValue is not updated by them.
                                    if (alarmData.containsKey("time")) {
                                        if (i > 0) {
                                            getValue(response, i);
                                            String newValue = value;
                                            if (lastValue.equals(newValue)) { // 过滤相邻两条value值相同的历史记录
                                                continue;
                                            }
                                            lastValue = newValue;
                                        }

                                        String date = alarmData.get("time").toString();
                                        String type = alarmData.get("type").toString();
                                        map1.put("date", date);
                                        map1.put("type", type);
                                        mapList2.add(map1);
                                    }
                                }

                                System.out.println("=======list====1111=" + mapList2);
                                // A new adapter is built over mapList2 on every successful
                                // response.
                                runAdapter = new RunAdapter(mapList2, GateMagnetismDetailActivity.this);
                                list_mczt.setAdapter(runAdapter);

                            }
                        } else {
                            Toast.makeText(GateMagnetismDetailActivity.this, (String) map.get("msg"), Toast.LENGTH_SHORT).show();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        Log.e("error",e.getMessage());
                        Toast.makeText(GateMagnetismDetailActivity.this, "解析失败", Toast.LENGTH_SHORT).show();
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads data[index].content.msg.value through the same nested parsing as the loop and stores
     * it in the value field instead of returning it. A missing key throws, and the exception
     * reaches the caller's catch.
     */
    private void getValue(String response, int index) {
        JSONObject alarmData = JSON.parseArray(JSON.parseObject(response).get("data").toString()).
                getJSONObject(index);
        JSONObject alarmContent = JSON.parseObject(JSON.parseObject(alarmData.get("content")
                .toString()).get("msg").toString());
        value = alarmContent.get("value").toString();
    }

    @Override
    public void onRefresh(@NonNull RefreshLayout refreshlayout) {
        // Clears the rows and notifies any existing adapter, so the list empties before the new
        // request is sent.
        mapList1.clear();
        mapList2.clear();
        if (runAdapter != null) {
            runAdapter.notifyDataSetChanged();
        }
        initData();
        // The indicator is stopped at once; the list refills later, when the new response arrives.
        refreshlayout.finishRefresh(true);
    }

    @Override
    protected void onDestroy() {
        // Only clears references that still point at this instance.
        if (mActivity == this) {
            mActivity = null;
        }
        if (gateMagnetismDetailActivity == this) {
            gateMagnetismDetailActivity = null;
        }
        super.onDestroy();
    }
}
