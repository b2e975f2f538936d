/*
 * Loads a device's rule entries from the server for the signed-in user and shows each one as a
 * switch. Two of the entries also get extra controls: a time window and a percentage threshold.
 * Each change is posted back one entry at a time. onCreate sets the layout and calls initData,
 * which binds views, reads the token and user id from preferences and the device fields from the
 * Intent, sets row visibility by device type, then starts getPushRules and attaches listeners.
 * getPushRules fills ruleList and the per-type status and id fields, and every listener later
 * finds its entry in ruleList by the stored id and calls updatePushRule. The shared int numbers
 * carries the threshold between the seek bar, the drop-down list and each request.
 */
package com.ds.dsll.activity.h01;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.alibaba.fastjson.JSON;
import com.bumptech.glide.Glide;
import com.ds.dsll.R;
import com.ds.dsll.okhttputil.CallBackUtil;
import com.ds.dsll.okhttputil.OkhttpUtil;
import com.ds.dsll.utis.HttpUrl;
import com.ds.dsll.utis.LogUtil;
import com.ds.dsll.utis.MyProgressDialog;
import com.ds.dsll.utis.SharePerenceUtils;
import com.ds.dsll.utis.Utils;
import com.ds.dsll.view.pickerview.TimePickerViewDialog;
import com.ds.dsll.view.pickerview.data.Type;
import com.ds.dsll.view.pickerview.listener.OnDateSetListener2;
import com.ds.dsll.view.pickerview.wheel.WheelView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;

/**
 * The activity is its own seek bar listener, so drag events drive the threshold bubble, the
 * threshold label and the save on release.
 */
public class DoorPushRulesActivity extends AppCompatActivity implements SeekBar.OnSeekBarChangeListener {
    public ImageView img_tssz_back, img_push_rule_tp;
    public TextView tv_title_sb_name, tv_tssz_commit, tv_gjsjd_kssj, tv_gjsjd_jssj, tv_ddlbj_yz, img_bgt, tv_push_rule_name, tv_fazhi, tv_item1, tv_item2;
    public SeekBar mSeekBarIndicated;
    public Switch switch_tssz_kmjl, switch_tssz_ddlgj, switch_tssz_ckgj,
            switch_tssz_scgj, switch_tssz_ml, switch_tssz_qsgj, switch_douliu, switch_xuyan, switch_bufang;
    public RelativeLayout rl_tsgz_kmjl, rl_qsgj, rl_menling, rl_scgj, rl_ckgj, rl_jilu, rl_douliu, rl_xuyan, rl_bufang;
    /**
     * token and userId come from preferences and the rest from Intent extras; getStringExtra
     * yields null for any extra the caller did not put in.
     */
    public String token = "", deviceId = "", deviceName = "", thumb = "", deviceDetaiMapper = "", userId = "";
    /**
     * Per-rule status as last loaded or toggled, "1" for on and "2" for off; in declaration order
     * these hold configType 1 to 9.
     */
    public String kmjl = "", ddlgj = "", ckgj = "", scgj = "", ml = "", qsgj = "", douliu = "", xuyan = "", bufang = "";
    /**
     * kmjl_start and kmjl_end hold the window read for configType 1; threshold keeps the last
     * non-empty threshold text read for configType 2.
     */
    public String kmjl_start = "", kmjl_end = "", threshold = "";
    /**
     * Server ids of the rule entries, left at 0 until getPushRules meets the matching configType;
     * every listener uses them to find its entry in ruleList.
     */
    public int kmjl_id = 0, ddlgj_id = 0, ckgj_id = 0, scgj_id = 0, ml_id = 0, qsgj_id = 0, douliu_id = 0, xuyan_id = 0, bufang_id = 0;
    public SharePerenceUtils sharePerenceUtils;
    public Intent intent;
    public int hourOfDay;
    public int minute;
    public String formatTime2;
    /**
     * view_kmjl is shown only while configType 1 is on and the device is not one of the three
     * camera types; view_ddlgj follows configType 2 the same way.
     */
    public View view_kmjl, view_ddlgj;
    public TimePickerViewDialog mDialogAll;
    /**
     * Starts empty, so switch taps before the first successful load match nothing and post
     * nothing; getPushRules replaces it with the server's data list, whose maps carry id,
     * configType, userAppStatus and, for some types, startTime, endTime and threshold.
     */
    public List<Map<String, Object>> ruleList = new ArrayList<>();
    //获取屏幕中的像素值
    public DisplayMetrics displaysMetrics;
    /**
     * Screen width in pixels, used only to size fDensity in initView.
     */
    public double width;
    //seekbar的当前进度
    public int numbers = 0;
    //图片每移动以1%的距离
    public double fDensity;
    /**
     * A new dialog is stored here on each updatePushRule call, and the callbacks dismiss whichever
     * dialog the field holds when they run.
     */
    public MyProgressDialog myProgressDialog;
    /**
     * Kept in a field so the list's item click can close the drop-down that testPopupWindowType
     * opened.
     */
    public PopupWindow mPopupWindow;

    /**
     * Inflates the threshold list layout and wires its item clicks; testPopupWindowType calls it
     * for each new drop-down, so the listener is attached afresh every time.
     */
    private View getPopupWindowContentView() {
        // 一个自定义的布局，作为显示的内容
        View contentView = LayoutInflater.from(this).inflate(R.layout.pop_threshold, null);
        ListView lv_pop = (ListView) contentView.findViewById(R.id.list_pop);
        lv_pop.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // The tapped item's text becomes the threshold of the ddlgj entry in ruleList and
                // the value of numbers, and the ddlgj rule is posted with it.
                String yiZhua = adapterView.getItemAtPosition(position).toString();
                // The item text must be a plain integer such as "30"; Integer.parseInt throws on
                // anything else, including a trailing "%". numbers is set before the loop because
                // updatePushRule sends numbers as the threshold.
                numbers = Integer.parseInt(yiZhua);
                tv_ddlbj_yz.setText(yiZhua + "%");
                // Finds the configType 2 entry by ddlgj_id, stores the current status and new
                // threshold in it, then posts; picking "30" while ddlgj is "1" sends appStatus "1"
                // with threshold "30".
                for (int i = 0; i < ruleList.size(); i++) {
                    Map<String, Object> map = ruleList.get(i);
                    if (ddlgj_id == (int) map.get("id")) {
                        map.put("status", ddlgj);
                        map.put("threshold", yiZhua);
                        updatePushRule(ddlgj, map.get("id").toString());
                    }
                }
                // Closes the drop-down once the choice has been applied and posted.
                if (mPopupWindow != null) {
                    mPopupWindow.dismiss();
                }
            }
        });
        return contentView;
    }


    /**
     * Binds every view, reads credentials and Intent extras, positions the threshold bubble, sets
     * row visibility and labels by device type, requests the rules and attaches listeners. Views
     * must be bound before initView, which reads mSeekBarIndicated and img_bgt.
     */
    private void initData() {

        img_tssz_back = (ImageView) findViewById(R.id.bar_back);
        tv_title_sb_name = (TextView) findViewById(R.id.bar_title);
        tv_tssz_commit = (TextView) findViewById(R.id.txt_right);
        mSeekBarIndicated = (SeekBar) findViewById(R.id.mSeekBarIndicated);
        switch_tssz_kmjl = (Switch) findViewById(R.id.switch_tssz_kmjl);
        tv_gjsjd_kssj = (TextView) findViewById(R.id.tv_gjsjd_kssj);
        tv_gjsjd_jssj = (TextView) findViewById(R.id.tv_gjsjd_jssj);
        switch_tssz_ddlgj = (Switch) findViewById(R.id.switch_tssz_ddlgj);
        tv_ddlbj_yz = (TextView) findViewById(R.id.tv_ddlbj_yz);
        switch_tssz_ckgj = (Switch) findViewById(R.id.switch_tssz_ckgj);
        switch_tssz_scgj = (Switch) findViewById(R.id.switch_tssz_scgj);
        switch_tssz_ml = (Switch) findViewById(R.id.switch_tssz_ml);
        switch_tssz_qsgj = (Switch) findViewById(R.id.switch_tssz_qsgj);
        rl_tsgz_kmjl = (RelativeLayout) findViewById(R.id.rl_tsgz_kmjl);
        view_kmjl = (View) findViewById(R.id.view_kmjl);
        view_ddlgj = (View) findViewById(R.id.view_ddlgj);
        img_bgt = (TextView) findViewById(R.id.img_bgt);
        tv_fazhi = (TextView) findViewById(R.id.tv_fazhi);
        img_push_rule_tp = (ImageView) findViewById(R.id.img_push_rule_tp);
        tv_push_rule_name = (TextView) findViewById(R.id.tv_push_rule_name);
        rl_jilu = (RelativeLayout) findViewById(R.id.rl_jilu);
        rl_qsgj = (RelativeLayout) findViewById(R.id.rl_qsgj);
        rl_menling = (RelativeLayout) findViewById(R.id.rl_menling);
        rl_scgj = (RelativeLayout) findViewById(R.id.rl_scgj);
        rl_ckgj = (RelativeLayout) findViewById(R.id.rl_ckgj);
        tv_item1 = (TextView) findViewById(R.id.tv_item1);
        tv_item2 = (TextView) findViewById(R.id.tv_item2);
        switch_bufang = (Switch) findViewById(R.id.switch_bufang);
        switch_xuyan = (Switch) findViewById(R.id.switch_xuyan);
        switch_douliu = (Switch) findViewById(R.id.switch_douliu);
        rl_douliu = (RelativeLayout) findViewById(R.id.rl_douliu);
        rl_xuyan = (RelativeLayout) findViewById(R.id.rl_xuyan);
        rl_bufang = (RelativeLayout) findViewById(R.id.rl_bufang);
        tv_tssz_commit.setVisibility(View.VISIBLE);
        tv_tssz_commit.setText("确定");
        tv_title_sb_name.setText("配置");
        sharePerenceUtils = new SharePerenceUtils(this);
        // token goes into the header of every request and userId into the rule query.
        token = (String) sharePerenceUtils.getUserPreferences().get("token");
        userId = (String) sharePerenceUtils.getUserPreferences().get("userId");
        intent = getIntent();
        deviceId = intent.getStringExtra("deviceId");
        deviceDetaiMapper = intent.getStringExtra("deviceDetaiMapper");
        deviceName = intent.getStringExtra("deviceName");
        thumb = intent.getStringExtra("thumb");
        //初始化图片位置
        initView();
        // The row holding configType 1 is hidden for every device, and no other line in this class
        // changes it.
        rl_tsgz_kmjl.setVisibility(View.GONE);
        // Falls back to a fixed title when the Intent carries no device name or an empty one.
        if (deviceName == null || deviceName.equals("")) {
            tv_push_rule_name.setText("推送规则");
        } else {
            tv_push_rule_name.setText(deviceName);
        }
        // The device image loads only when a non-empty URL came in; otherwise img_push_rule_tp
        // keeps what the layout gives it.
        if (thumb != null && !thumb.equals("")) {
            Glide.with(this).load(thumb).into(img_push_rule_tp);
        }

        // The rows for configTypes 7 to 9 start hidden and only the doorlock_a8 branch below
        // reveals them.
        rl_douliu.setVisibility(View.GONE);
        rl_xuyan.setVisibility(View.GONE);
        rl_bufang.setVisibility(View.GONE);
        // With a null or empty type, the rows for configTypes 3 to 6 keep the visibility set by
        // the layout, and no labels change.
        if (deviceDetaiMapper != null && !deviceDetaiMapper.equals("")) {
            if (deviceDetaiMapper.equals("doorlock_lh01")) {
                rl_qsgj.setVisibility(View.VISIBLE);
                rl_menling.setVisibility(View.VISIBLE);
                rl_scgj.setVisibility(View.VISIBLE);
                rl_ckgj.setVisibility(View.VISIBLE);

            } else if (deviceDetaiMapper.equals("doorlock_lh05")) {
                rl_qsgj.setVisibility(View.VISIBLE);
                rl_menling.setVisibility(View.VISIBLE);
                rl_scgj.setVisibility(View.VISIBLE);
                rl_ckgj.setVisibility(View.VISIBLE);

            } else if (deviceDetaiMapper.equals("doorlock_a8")) {
                rl_jilu.setVisibility(View.GONE);
                rl_qsgj.setVisibility(View.VISIBLE);
                rl_menling.setVisibility(View.VISIBLE);
                rl_scgj.setVisibility(View.VISIBLE);
                rl_ckgj.setVisibility(View.VISIBLE);
                rl_douliu.setVisibility(View.VISIBLE);
                rl_xuyan.setVisibility(View.VISIBLE);
                rl_bufang.setVisibility(View.VISIBLE);
            } else {
                rl_qsgj.setVisibility(View.GONE);
                rl_menling.setVisibility(View.GONE);
                rl_scgj.setVisibility(View.GONE);
                rl_ckgj.setVisibility(View.GONE);
            }


            // Only relabels tv_item1 and tv_item2; a type missing from this chain keeps the
            // layout's text, and the camera types are the only ones that change tv_item2.
            if (deviceDetaiMapper.equals("doorlock_lh01") || deviceDetaiMapper.equals("doorlock_lh05")) {
                tv_item1.setText("开门记录");
            } else if (deviceDetaiMapper.equals("smokealarm_cy1")) {
                tv_item1.setText("烟雾报警");
            } else if (deviceDetaiMapper.equals("doorsensor_sd01")) {
                tv_item1.setText("开门记录");
            } else if (deviceDetaiMapper.equals("camera_g30") || deviceDetaiMapper.equals("camera_b40")) {
                tv_item1.setText("声音侦测");
                tv_item2.setText("移动侦测");
            } else if (deviceDetaiMapper.equals("xiaoYiCamera")) {
                tv_item1.setText("声音侦测");
                tv_item2.setText("移动侦测");
            }
        }


        // The rule request starts before the listeners below are attached. Switches set from its
        // response use setChecked, which does not fire these click listeners, so loading never
        // posts anything back.
        Calendar mCalendar = Calendar.getInstance(); //得到日历
        // Calendar.HOUR is the 12-hour field, so at 15:40 hourOfDay becomes 3 and minute 40.
        hourOfDay = mCalendar.get(Calendar.HOUR);//小时
        minute = mCalendar.get(Calendar.MINUTE);//分
        //查询推送规则
        getPushRules();
        //返回
        img_tssz_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        // Tapping the title closes the screen, the same as the back arrow.
        tv_title_sb_name.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // The right-hand text button shown above ends up hidden, so each change is saved on its
        // own as it happens.
        tv_tssz_commit.setVisibility(View.GONE);
        // Both time fields open the hour-minute picker; the first argument is the key ("startTime"
        // or "endTime") written into the configType 1 entry.
        tv_gjsjd_kssj.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showTime("startTime", "开始时间", tv_gjsjd_kssj);

            }
        });
        tv_gjsjd_jssj.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showTime("endTime", "结束时间", tv_gjsjd_jssj);
            }
        });

        // Tapping the threshold label opens the list of preset values directly under it.
        tv_ddlbj_yz.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                testPopupWindowType();


            }
        });

        //开门记录开关切换
        switch_tssz_kmjl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The switch has already toggled when its click listener runs, so isChecked gives
                // the new state: "1" right after turning it on, "2" right after turning it off.
                if (switch_tssz_kmjl.isChecked()) {
                    kmjl = "1";
                    // Putting the constant first keeps this check from throwing when
                    // deviceDetaiMapper is null; the three camera types never show the time
                    // window.
                    if ("camera_g30".equals(deviceDetaiMapper) || "camera_b40".equals(deviceDetaiMapper)
                            || "xiaoYiCamera".equals(deviceDetaiMapper)) {
                        //其中一个设备，隐藏设置时间
                        view_kmjl.setVisibility(View.GONE);
                    } else {
                        view_kmjl.setVisibility(View.VISIBLE);
                    }
                } else {
                    kmjl = "2";
                    view_kmjl.setVisibility(View.GONE);
                }
                // Posts only for the entry whose id equals kmjl_id. If no configType 1 entry was
                // loaded, kmjl_id stays 0 and a request goes out only when some entry has id 0.
                // The int cast needs every entry's id to be an Integer, and a null id throws.
                for (int i = 0; i < ruleList.size(); i++) {
                    Map<String, Object> map = ruleList.get(i);
                    if (kmjl_id == (int) map.get("id")) {
                        //如果ID相同进行异常数据的上传
                        updatePushRule(kmjl, map.get("id").toString());
                    }
                }
            }
        });

        //到达门槛开关切换
        switch_tssz_ddlgj.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //如果不是摄像机选择显示到达阀值设备，反之隐藏
                if (switch_tssz_ddlgj.isChecked()) {
                    ddlgj = "1";
                    // When the switch is on there are three cases. Cameras hide the whole
                    // threshold area. doorlock_a8 shows view_ddlgj but hides the label, seek bar
                    // and value. Every other type shows all four views.
                    if (deviceDetaiMapper.equals("camera_g30") || deviceDetaiMapper.equals("camera_b40")
                            || deviceDetaiMapper.equals("xiaoYiCamera")) {
                        //其中一个设备，隐藏到达阀值
                        view_ddlgj.setVisibility(View.GONE);
                        tv_fazhi.setVisibility(View.GONE);
                        mSeekBarIndicated.setVisibility(View.GONE);
                        tv_ddlbj_yz.setVisibility(View.GONE);
                    } else {
                        if (deviceDetaiMapper.equals("doorlock_a8")) {
                            //删除到达阀值,将视图改成不可见
                            view_ddlgj.setVisibility(View.VISIBLE);
                            tv_fazhi.setVisibility(View.GONE);
                            mSeekBarIndicated.setVisibility(View.GONE);
                            tv_ddlbj_yz.setVisibility(View.GONE);
                        } else {
                            view_ddlgj.setVisibility(View.VISIBLE);
                            tv_fazhi.setVisibility(View.VISIBLE);
                            mSeekBarIndicated.setVisibility(View.VISIBLE);
                            tv_ddlbj_yz.setVisibility(View.VISIBLE);
                        }
                    }
                } else {
                    // Turning it off hides all four views; numbers keeps its value and is still
                    // sent alongside the "2" status.
                    ddlgj = "2";
                    view_ddlgj.setVisibility(View.GONE);
                    tv_fazhi.setVisibility(View.GONE);
                    mSeekBarIndicated.setVisibility(View.GONE);
                    tv_ddlbj_yz.setVisibility(View.GONE);
                    LogUtil.e("cqdsad:" + numbers);
                }
                // Sends the status with the current numbers as threshold; switching off while
                // numbers is 40 posts appStatus "2" and threshold "40".
                for (int i = 0; i < ruleList.size(); i++) {
                    Map<String, Object> map = ruleList.get(i);
                    if (ddlgj_id == (int) map.get("id")) {
                        //如果ID相同进行异常数据的上传
                        updatePushRule(ddlgj, map.get("id").toString());
                    }
                }
            }
        });
        //触发报警开关切换
        switch_tssz_ckgj.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The same pattern as every other switch: the new state becomes "1" or "2", then
                // the entry with id ckgj_id (configType 3) is posted, with numbers included as
                // threshold like in every update.
                if (switch_tssz_ckgj.isChecked()) {
                    ckgj = "1";

                } else {
                    ckgj = "2";
                }
                for (int i = 0; i < ruleList.size(); i++) {
                    Map<String, Object> map = ruleList.get(i);
                    if (ckgj_id == (int) map.get("id")) {
                        //如果ID相同进行异常数据的上传
                        updatePushRule(ckgj, map.get("id").toString());
                    }
                }
            }
        });

        //超时报警开关切换
        switch_tssz_scgj.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // configType 4: status follows the toggled switch, then the entry with id scgj_id
                // is posted.
                if (switch_tssz_scgj.isChecked()) {
                    scgj = "1";
                } else {
                    scgj = "2";
                }
                for (int i = 0; i < ruleList.size(); i++) {
                    Map<String, Object> map = ruleList.get(i);
                    if (scgj_id == (int) map.get("id")) {
                        //如果ID相同进行异常数据的上传
                        updatePushRule(scgj, map.get("id").toString());
                    }
                }
            }
        });
        //门铃开关切换
        switch_tssz_ml.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // configType 5: status follows the toggled switch, then the entry with id ml_id is
                // posted.
                if (switch_tssz_ml.isChecked()) {
                    ml = "1";
                } else {
                    ml = "2";
                }
                for (int i = 0; i < ruleList.size(); i++) {
                    Map<String, Object> map = ruleList.get(i);
                    if (ml_id == (int) map.get("id")) {
                        //如果ID相同进行异常数据的上传
                        updatePushRule(ml, map.get("id").toString());
                    }
                }
            }
        });

        //欠锁报警开关切换
        switch_tssz_qsgj.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // configType 6: status follows the toggled switch, then the entry with id qsgj_id
                // is posted.
                if (switch_tssz_qsgj.isChecked()) {
                    qsgj = "1";
                } else {
                    qsgj = "2";
                }
                for (int i = 0; i < ruleList.size(); i++) {
                    Map<String, Object> map = ruleList.get(i);
                    if (qsgj_id == (int) map.get("id")) {
                        //如果ID相同进行异常数据的上传
                        updatePushRule(qsgj, map.get("id").toString());
                    }
                }
            }
        });

        //布防开关切换
        switch_bufang.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // configType 9, whose row is visible only for doorlock_a8; the entry with id
                // bufang_id is posted.
                if (switch_bufang.isChecked()) {
                    bufang = "1";
                } else {
                    bufang = "2";
                }
                for (int i = 0; i < ruleList.size(); i++) {
                    Map<String, Object> map = ruleList.get(i);
                    if (bufang_id == (int) map.get("id")) {
                        //如果ID相同进行异常数据的上传
                        updatePushRule(bufang, map.get("id").toString());
                    }
                }
            }
        });

        //胁迫开关切换
        switch_xuyan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // configType 8, whose row is visible only for doorlock_a8; the entry with id
                // xuyan_id is posted.
                if (switch_xuyan.isChecked()) {
                    xuyan = "1";
                } else {
                    xuyan = "2";
                }
                for (int i = 0; i < ruleList.size(); i++) {
                    Map<String, Object> map = ruleList.get(i);
                    if (xuyan_id == (int) map.get("id")) {
                        //如果ID相同进行异常数据的上传
                        updatePushRule(xuyan, map.get("id").toString());
                    }
                }
            }
        });
        //逗留开关切换
        switch_douliu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // configType 7, whose row is visible only for doorlock_a8; the entry with id
                // douliu_id is posted.
                if (switch_douliu.isChecked()) {
                    douliu = "1";
                } else {
                    douliu = "2";
                }
                for (int i = 0; i < ruleList.size(); i++) {
                    Map<String, Object> map = ruleList.get(i);
                    if (douliu_id == (int) map.get("id")) {
                        //如果ID相同进行异常数据的上传
                        updatePushRule(douliu, map.get("id").toString());
                    }
                }
            }
        });

    }


    /**
     * Places the threshold bubble img_bgt and hooks the seek bar. fDensity turns one progress step
     * into pixels across the screen width minus 50 dp. At this point numbers is still 0, so the
     * bar starts at its left end until a threshold is loaded.
     */
    private void initView() {
        displaysMetrics = this.getResources().getDisplayMetrics();
        // Example: a 1080-px screen with 50 dp coming to 150 px gives (1080 - 150) / 147 ≈ 6.33 px
        // per step, so progress 30 sits about 189 px in.
        width = displaysMetrics.widthPixels;
        // seekbar左右留的边距为50dp,根据分辨率进行适配
        fDensity = (width - Utils.dip2px(this, 50)) / 147;
        //设置seekbar的默认进度
        mSeekBarIndicated.setProgress(numbers);
        //监听seekbar的进度
        mSeekBarIndicated.setOnSeekBarChangeListener(this);

        // The listener is registered before any threshold is loaded, so a later setProgress from
        // getPushRules also runs onProgressChanged whenever the value actually changes.
        RelativeLayout.LayoutParams layoutParams2 = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // This first placement has no extra 55-px offset, unlike onProgressChanged, so at 0 the
        // bubble sits at the left edge.
        layoutParams2.leftMargin = (int) (numbers * fDensity);
        img_bgt.setLayoutParams(layoutParams2);


        // The starting text carries a "%", while onProgressChanged writes the bare number.
        img_bgt.setText(numbers + "%");
    }


    /**
     * Opens an hour-minute picker titled s1. On confirm it writes the chosen time as "HH:mm" into
     * tv and into the configType 1 entry under the key TimeStr. Only the text view and that local
     * entry change here.
     */
    private void showTime(final String TimeStr, String s1, final TextView tv) {
        mDialogAll = new TimePickerViewDialog.Builder()
                .setCallBack2(new OnDateSetListener2() {
                    @Override
                    public void onDateSet2(TimePickerViewDialog timePickView, Calendar calendar) {
                        long timeInMillis = calendar.getTimeInMillis();
                        Date date = new Date(timeInMillis);
                        // "HH" is the 24-hour field in the device's default time zone, so 3:05 pm
                        // becomes "15:05".
                        SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
                        formatTime2 = sdf.format(date);
                        tv.setText(formatTime2 + "");
                        for (int i = 0; i < ruleList.size(); i++) {
                            Map<String, Object> map = ruleList.get(i);
                            // Matches by kmjl_id, so before a configType 1 entry has loaded only
                            // the text view changes.
                            if (kmjl_id == (int) map.get("id")) {
                                map.put(TimeStr, formatTime2);
                            }
                        }
                    }
                })
                .setType(Type.HOURS_MINS)
                .setCyclic(false)
                .setYearText("")
                .setMonthText("")
                .setDayText("")
                .setWheelItemTextSize(17)
                .setTitleStringId(s1)
                .setCancelStringId("取消")
                .setSureStringId("确定")
                .build();


        mDialogAll.setOnitemClick(new TimePickerViewDialog.OnCustomDialogListener() {

            @Override
            public void onClickHour(WheelView view) {
                com.ds.dsll.view.pickerview.utils.Utils.hideViews(view);
            }

            @Override
            public void onClickMinute(WheelView view) {
                com.ds.dsll.view.pickerview.utils.Utils.showMinute(view);
            }
        });

        // Shown through the support fragment manager under the tag "HOURS_MINS".
        mDialogAll.show(getSupportFragmentManager(), "HOURS_MINS");
    }

    /**
     * Builds a new drop-down on each call and anchors it below tv_ddlbj_yz. The focusable flag
     * together with a background drawable lets a tap outside close it.
     */
    private void testPopupWindowType() {
        View contentView = getPopupWindowContentView();
        // 创建PopupWindow对象，指定宽度和高度
        mPopupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        // 设置背景颜色
        ColorDrawable colorDrawable = new ColorDrawable();
        mPopupWindow.setBackgroundDrawable(colorDrawable);
        // 以下拉的方式显示，并且可以设置显示的位置
        mPopupWindow.showAsDropDown(tv_ddlbj_yz);
    }


    /**
     * 获取推送规则
     */
    public void getPushRules() {
        // Posts deviceId and userId with the token header. The response handler rebuilds ruleList
        // and every per-type field from the server. updatePushRule also calls this after a failed
        // save, so the switches return to the server's state.
        try {
            Map<String, String> headerMap = new HashMap<>();
            Map<String, Object> map = new HashMap<>();
            map.put("deviceId", deviceId);
            map.put("userId", userId);
            System.out.println("=======map=====" + map);
            headerMap.put("token", token);
            OkhttpUtil.okHttpPost(HttpUrl.GETPUSHRULES, map, headerMap, new CallBackUtil.CallBackString() {
                @Override
                public void onFailure(Call call, Exception e) {
                    // A transport failure leaves ruleList, the fields and the switches as they
                    // were.
                    LogUtil.e("======onFailure======" + e.getMessage());
                    Toast.makeText(DoorPushRulesActivity.this, "获取数据失败", Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onResponse(String response) {
                    System.out.println("======response===" + response);
                    Map<String, Object> obj = JSON.parseObject(response, Map.class);
                    // Any reply that carries a "status" key is treated as a failure; only replies
                    // without it are read as code, msg and data.
                    if (!obj.containsKey("status")) {
                        try {
                            // The int cast needs code to be an Integer; a missing code throws and
                            // is reported by the catch below as a parse failure.
                            int code = (int) obj.get("code");
                            if (code == 0) {
                                // Entries whose configType is not one of "1" to "9" stay in the
                                // list but update no field; if two entries share a type, the later
                                // one wins.
                                ruleList = (List<Map<String, Object>>) obj.get("data");
                                for (int i = 0; i < ruleList.size(); i++) {
                                    Map<String, Object> map = ruleList.get(i);
                                    // 按configType分发各项规则
                                    if ("1".equals(map.get("configType"))) {
                                        // configType is compared as a string, so a numeric 1 in
                                        // the JSON matches none of these branches.
                                        kmjl = (String) map.get("userAppStatus");
                                        kmjl_id = (int) map.get("id");
                                        kmjl_start = (String) map.get("startTime");
                                        kmjl_end = (String) map.get("endTime");
                                        tv_gjsjd_kssj.setText(kmjl_start);
                                        tv_gjsjd_jssj.setText(kmjl_end);
                                        // Uses the same camera rule as the switch listener, so
                                        // loading and tapping leave the time window in the same
                                        // state.
                                        if ("1".equals(kmjl)) {
                                            switch_tssz_kmjl.setChecked(true);
                                            if (deviceDetaiMapper.equals("camera_g30") || deviceDetaiMapper.equals("camera_b40")
                                                    || deviceDetaiMapper.equals("xiaoYiCamera")) {
                                                //其中一个设备，隐藏设置时间
                                                view_kmjl.setVisibility(View.GONE);
                                            } else {
                                                view_kmjl.setVisibility(View.VISIBLE);
                                            }
                                        } else {
                                            switch_tssz_kmjl.setChecked(false);
                                            view_kmjl.setVisibility(View.GONE);
                                        }
                                    } else if ("2".equals(map.get("configType"))) {
                                        ddlgj = (String) map.get("userAppStatus");
                                        ddlgj_id = (int) map.get("id");
                                        // A non-empty threshold such as "40" sets numbers to 40,
                                        // labels it "40", moves the bar and keeps the text in
                                        // threshold. setProgress then runs onProgressChanged
                                        // whenever the bar moves, which rewrites the label as
                                        // "40%". Non-numeric text makes parseInt throw and ends
                                        // the whole loop in the catch.
                                        if (!TextUtils.isEmpty((String) map.get("threshold"))) {
                                            numbers = Integer.parseInt((String) map.get("threshold"));
                                            tv_ddlbj_yz.setText((String) map.get("threshold"));
                                            mSeekBarIndicated.setProgress(Integer.parseInt((String) map.get("threshold")));
                                            threshold = (String) map.get("threshold");
                                        }
                                        // Uses the same three visibility cases as the configType 2
                                        // switch listener.
                                        if ("1".equals(ddlgj)) {
                                            switch_tssz_ddlgj.setChecked(true);
                                            if (deviceDetaiMapper.equals("camera_g30") || deviceDetaiMapper.equals("camera_b40")
                                                    || deviceDetaiMapper.equals("xiaoYiCamera")) {
                                                //其中一个设备，隐藏到达阀值
                                                view_ddlgj.setVisibility(View.GONE);
                                                tv_fazhi.setVisibility(View.GONE);
                                                mSeekBarIndicated.setVisibility(View.GONE);
                                                tv_ddlbj_yz.setVisibility(View.GONE);
                                            } else {
                                                if (deviceDetaiMapper.equals("doorlock_a8")) {
                                                    //删除到达阀值,将视图改成不可见
                                                    view_ddlgj.setVisibility(View.VISIBLE);
                                                    tv_fazhi.setVisibility(View.GONE);
                                                    mSeekBarIndicated.setVisibility(View.GONE);
                                                    tv_ddlbj_yz.setVisibility(View.GONE);
                                                } else {
                                                    view_ddlgj.setVisibility(View.VISIBLE);
                                                    tv_fazhi.setVisibility(View.VISIBLE);
                                                    mSeekBarIndicated.setVisibility(View.VISIBLE);
                                                    tv_ddlbj_yz.setVisibility(View.VISIBLE);
                                                }
                                            }
                                        } else {
                                            switch_tssz_ddlgj.setChecked(false);
                                            view_ddlgj.setVisibility(View.GONE);
                                            tv_fazhi.setVisibility(View.GONE);
                                            mSeekBarIndicated.setVisibility(View.GONE);
                                            tv_ddlbj_yz.setVisibility(View.GONE);
                                        }
                                    } else if ("3".equals(map.get("configType"))) {
                                        // Types 3 to 9 only set their status, id and switch; the
                                        // ternary turns "1" into true and anything else, null
                                        // included, into false.
                                        ckgj = (String) map.get("userAppStatus");
                                        ckgj_id = (int) map.get("id");
                                        switch_tssz_ckgj.setChecked("1".equals(ckgj) ? true : false);
                                    } else if ("4".equals(map.get("configType"))) {
                                        scgj = (String) map.get("userAppStatus");
                                        scgj_id = (int) map.get("id");
                                        switch_tssz_scgj.setChecked("1".equals(scgj) ? true : false);
                                    } else if ("5".equals(map.get("configType"))) {
                                        ml = (String) map.get("userAppStatus");
                                        ml_id = (int) map.get("id");
                                        switch_tssz_ml.setChecked("1".equals(ml) ? true : false);
                                    } else if ("6".equals(map.get("configType"))) {
                                        qsgj = (String) map.get("userAppStatus");
                                        qsgj_id = (int) map.get("id");
                                        switch_tssz_qsgj.setChecked("1".equals(qsgj) ? true : false);
                                    } else if ("7".equals(map.get("configType"))) {
                                        douliu = (String) map.get("userAppStatus");
                                        douliu_id = (int) map.get("id");
                                        switch_douliu.setChecked("1".equals(douliu) ? true : false);
                                    } else if ("8".equals(map.get("configType"))) {
                                        xuyan = (String) map.get("userAppStatus");
                                        xuyan_id = (int) map.get("id");
                                        switch_xuyan.setChecked("1".equals(xuyan) ? true : false);
                                    } else if ("9".equals(map.get("configType"))) {
                                        bufang = (String) map.get("userAppStatus");
                                        bufang_id = (int) map.get("id");
                                        switch_bufang.setChecked("1".equals(bufang) ? true : false);
                                    }
                                }
                            } else {
                                // A non-zero code shows the server's msg text and leaves the
                                // earlier values in place.
                                Toast.makeText(DoorPushRulesActivity.this, (String) obj.get("msg"), Toast.LENGTH_SHORT).show();
                            }
                        } catch (Exception e) {
                            // Entries handled before the failing one stay applied, since each is
                            // written to the fields and views as the loop goes.
                            e.printStackTrace();
                            Toast.makeText(DoorPushRulesActivity.this, "解析失败", Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Toast.makeText(DoorPushRulesActivity.this, "获取数据失败", Toast.LENGTH_SHORT).show();
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The layout must be set before initData, whose findViewById calls read from it.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_door_push_rules);
        //初始化数据
        initData();
    }


    /**
     * Runs for user drags and for programmatic setProgress alike, since fromUser is not checked.
     * It moves the bubble and relabels both texts, and nothing is sent until the touch ends.
     */
    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        //重新设置值
        numbers = progress;
        //设置图片随着seekbar移动
        RelativeLayout.LayoutParams layoutParams2 = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // With fDensity ≈ 6.33 and progress 30, the margin is 189 + 55 = 244 px.
        layoutParams2.leftMargin = (int) (numbers * fDensity) + 55;
        img_bgt.setLayoutParams(layoutParams2);
        img_bgt.setText(numbers + "");
        tv_ddlbj_yz.setText(numbers + "%");
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        // The bubble is visible only while a finger is on the bar.
        img_bgt.setVisibility(View.VISIBLE);
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        // Releasing the bar hides the bubble and saves configType 2 with its current status and
        // the new numbers: status "1" and a release at 55 post threshold "55". Programmatic
        // setProgress never reaches here, so loading does not post.
        img_bgt.setVisibility(View.GONE);
        for (int i = 0; i < ruleList.size(); i++) {
            Map<String, Object> map = ruleList.get(i);
            if (ddlgj_id == (int) map.get("id")) {
                //如果ID相同进行异常数据的上传
                updatePushRule(ddlgj, map.get("id").toString());
            }
        }
    }

    /**
     * 更新推送规则
     *
     * @param push_jilu  记录接收方式
     * @param data_guize 规则id
     */
    public void updatePushRule(String push_jilu, String data_guize) {
        // Shows a cancelable progress dialog, then posts appStatus, the rule id as text and
        // numbers as threshold for every rule type. Turning configType 5 off for id 12 while
        // numbers is 30 sends appStatus "2", id "12", threshold "30".
        myProgressDialog = new MyProgressDialog(DoorPushRulesActivity.this, R.style.dialog_progress);
        myProgressDialog.setCancelable(true);
        myProgressDialog.show();
        try {


            Map<String, Object> map = new HashMap<>();
            map.put("appStatus", push_jilu);
            map.put("id", data_guize);
            map.put("threshold", numbers + "");
            Map<String, String> headerMap = new HashMap<>();
            headerMap.put("token", token);
            System.out.println("=======333Map=====" + map);
            OkhttpUtil.okHttpPost(HttpUrl.UPDTAPUSH, map, headerMap, new CallBackUtil.CallBackString() {

                @Override
                public void onFailure(Call call, Exception e) {
                    // On failure the dialog closes and the rules are fetched again, so the
                    // switches go back to what the server holds.
                    myProgressDialog.dismiss();
                    LogUtil.e("======onFailure======" + e.getMessage());
                    Toast.makeText(DoorPushRulesActivity.this, "保存失败", Toast.LENGTH_SHORT).show();
                    getPushRules();
                }

                @Override
                public void onResponse(String response) {
                    myProgressDialog.dismiss();
                    System.out.println("======response===" + response);
                    Map<String, Object> obj = JSON.parseObject(response, Map.class);
                    // Reads the reply by the same rules as getPushRules: a "status" key means
                    // failure; otherwise code 0 means saved and any other code shows msg.
                    if (!obj.containsKey("status")) {
                        try {
                            int code = (int) obj.get("code");
                            if (code == 0) {
                                Toast.makeText(DoorPushRulesActivity.this, "保存成功", Toast.LENGTH_SHORT).show();
                            } else {
                                Toast.makeText(DoorPushRulesActivity.this, (String) obj.get("msg"), Toast.LENGTH_SHORT).show();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            Toast.makeText(DoorPushRulesActivity.this, "解析失败", Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Toast.makeText(DoorPushRulesActivity.this, "获取数据失败", Toast.LENGTH_SHORT).show();
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
