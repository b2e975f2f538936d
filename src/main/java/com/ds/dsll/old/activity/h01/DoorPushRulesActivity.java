/*
 * Shows and edits the push-notification rules of one device. On creation it binds the views, reads
 * the session token and user id and the device extras from the launching intent, hides or shows
 * rows by deviceDetaiMapper, and then asks the server for the rule list. Each returned rule's
 * configType, the strings "1" to "9", picks which status field, id field and switch it fills, and
 * the whole list is cached in ruleList. Each later switch click, threshold pick or seek-bar
 * release sets the matching status to "1" or "2" and posts that rule's id through updatePushRule,
 * which also sends the shared numbers value as the threshold. A failed update reloads the rules,
 * so the switches fall back to the server's state.
 */
package com.ds.dsll.old.activity.h01;

import android.annotation.SuppressLint;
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
import com.ds.dsll.module.data.UserData;
import com.ds.dsll.old.okhttputil.CallBackUtil;
import com.ds.dsll.old.okhttputil.OkhttpUtil;
import com.ds.dsll.old.utis.HttpUrl;
import com.ds.dsll.old.utis.LogUtil;
import com.ds.dsll.old.utis.Utils;
import com.ds.dsll.old.view.dialog.MyProgressDialog;
import com.ds.dsll.old.view.pickerview.TimePickerViewDialog;
import com.ds.dsll.old.view.pickerview.data.Type;
import com.ds.dsll.old.view.pickerview.listener.OnDateSetListener2;
import com.ds.dsll.old.view.pickerview.wheel.WheelView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;

/**
 * The activity is its own SeekBar listener: dragging the bar updates numbers and the labels while
 * it moves, and posts the ddlgj rule only when the drag ends.
 */
public class DoorPushRulesActivity extends AppCompatActivity implements SeekBar.OnSeekBarChangeListener {
    public PopupWindow mPopupWindow;
    /**
     * Holds the last non-empty threshold string read from the server; the popup click handler
     * declares its own local threshold, so a pick there leaves this field as it was.
     */
    public String threshold = "";

    public ImageView img_push_rule_tp;
    public TextView tv_push_rule_name;
    public SeekBar mSeekBarIndicated;
    public Switch switch_tssz_kmjl;
    public TextView tv_gjsjd_kssj;
    public TextView tv_gjsjd_jssj;
    public Switch switch_tssz_ddlgj;
    public TextView tv_ddlbj_yz;
    public Switch switch_tssz_ckgj;
    public Switch switch_tssz_scgj;
    public Switch switch_tssz_ml;
    public Switch switch_tssz_qsgj;
    public Switch switch_douliu;
    public Switch switch_xuyan;
    public Switch switch_bufang;
    public RelativeLayout rl_tsgz_kmjl,rl_jilu,rl_qsgj,rl_menling,rl_scgj,rl_ckgj;
    public RelativeLayout rl_douliu,rl_xuyan,rl_bufang;
    public View view_kmjl, view_ddlgj;
    public TextView img_bgt;
    /**
     * Screen metrics and the per-step pixel width used to place the img_bgt bubble over the seek
     * bar; set in initView and read in onProgressChanged.
     */
    public DisplayMetrics displaysMetrics;
    public double width;
    public double fDensity;
    public TextView tv_fazhi;
    public TextView tv_item1,tv_item2;

    public TextView tv_tssz_commit;
    public TimePickerViewDialog mDialogAll;

    public ImageView img_tssz_back;
    public TextView tv_title_sb_name;
    public Intent intent;
    public String formatTime2;
    public String token = "";
    public String userId = "";
    public String deviceId = "";
    public String deviceName = "";
    public String thumb = "";
    public String deviceDetaiMapper = "";
    /**
     * Each status string is "1" when its switch is on and "2" when off, as the click handlers set
     * them; all start empty until getPushRules fills them from userAppStatus.
     */
    public String kmjl = "";//开门记录
    public String ddlgj = "";//电量告警
    public String ckgj = "";
    public String scgj = "";
    public String ml = "";//门铃
    public String qsgj = "";
    public String douliu = "";//门锁逗留提醒
    public String xuyan = "";
    public String bufang = "";//布撤防提醒

    /**
     * Time window of the configType "1" rule as the server returned it, copied into the two time
     * labels.
     */
    public String kmjl_start = "";
    public String kmjl_end = "";
    /**
     * Server id of the rule with each configType, used to find that rule again in ruleList; an id
     * stays 0 when the response holds no rule of that type.
     */
    public int kmjl_id = 0;
    public int ddlgj_id = 0;
    public int ckgj_id = 0;
    public int scgj_id = 0;
    public int ml_id = 0;
    public int qsgj_id = 0;
    public int douliu_id = 0;
    public int xuyan_id = 0;
    public int bufang_id = 0;

    public int hourOfDay;//小时
    public int minute;//分钟
    /**
     * Starts empty and is replaced as a whole by the response data. Handlers find rules in it by
     * id, so until a load succeeds a toggle changes only the local status field and posts nothing.
     * Edits made to its maps (status, threshold, times) stay local.
     */
    public List<Map<String, Object>> ruleList = new ArrayList<>();
    public MyProgressDialog myProgressDialog;//加载框
    /**
     * Threshold percentage shared by the seek bar, the popup list and getPushRules; updatePushRule
     * sends it with every rule, not only with ddlgj.
     */
    public int numbers = 0;

    /**
     * 构建一个弹出菜单：listView
     */
    private View getPopupWindowContentView() {
        // The list items must be numeric text, because the click handler below turns them into
        // numbers with Integer.parseInt, which throws on anything else.
        View view = LayoutInflater.from(this).inflate(R.layout.pop_threshold, null);
        ListView lisView = view.findViewById(R.id.list_pop);
        lisView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // This updates the label, numbers and the cached rule entry, and posts the rule.
                String threshold = parent.getItemAtPosition(position).toString();
                // Example: picking "30" sets numbers to 30 and the label to "30%"; the seek bar
                // itself is not moved here.
                numbers = Integer.parseInt(threshold);
                tv_ddlbj_yz.setText(threshold + "%");
                for (int i = 0; i < ruleList.size(); i++) {
                    Map<String, Object> map = ruleList.get(i);

                    // Only the ddlgj rule matches; its cached map gets the current status and the
                    // picked threshold, and the post carries numbers, already set to the pick
                    // above.
                    if (ddlgj_id == (int) map.get("id")) {
                        map.put("status", ddlgj);
                        map.put("threshold", threshold);
                        updatePushRule(ddlgj, map.get("id").toString());
                    }
                }
                if (mPopupWindow != null) {
                    mPopupWindow.dismiss();
                }
            }
        });
        return view;
    }

    /**
     * Binds every view, reads the inputs, sets up rows by device type, starts the rule load and
     * attaches all listeners; it must run after setContentView, since each findViewById resolves
     * against that layout.
     */
    @SuppressLint("WrongViewCast")
    private void initData() {
        img_tssz_back = findViewById(R.id.bar_back);
        tv_title_sb_name = findViewById(R.id.bar_title);
        tv_tssz_commit = findViewById(R.id.txt_right);
        mSeekBarIndicated = findViewById(R.id.mSeekBarIndicated);
        switch_tssz_kmjl = findViewById(R.id.switch_tssz_kmjl);
        tv_gjsjd_kssj = findViewById(R.id.tv_gjsjd_kssj);
        tv_gjsjd_jssj = findViewById(R.id.tv_gjsjd_jssj);
        switch_tssz_ddlgj = findViewById(R.id.switch_tssz_ddlgj);
        tv_ddlbj_yz = findViewById(R.id.tv_ddlbj_yz);
        switch_tssz_ckgj = findViewById(R.id.switch_tssz_ckgj);
        switch_tssz_scgj = findViewById(R.id.switch_tssz_scgj);
        switch_tssz_ml = findViewById(R.id.switch_tssz_ml);
        switch_tssz_qsgj = findViewById(R.id.switch_tssz_qsgj);
        rl_tsgz_kmjl = findViewById(R.id.rl_tsgz_kmjl);
        view_kmjl = findViewById(R.id.view_kmjl);
        view_ddlgj = findViewById(R.id.view_ddlgj);
        img_bgt = findViewById(R.id.img_bgt);
        tv_fazhi = findViewById(R.id.tv_fazhi);

        img_push_rule_tp = findViewById(R.id.img_push_rule_tp);
        tv_push_rule_name = findViewById(R.id.tv_push_rule_name);

        rl_jilu = findViewById(R.id.rl_jilu);
        rl_qsgj = findViewById(R.id.rl_qsgj);
        rl_menling = findViewById(R.id.rl_menling);
        rl_scgj = findViewById(R.id.rl_scgj);
        rl_ckgj = findViewById(R.id.rl_ckgj);

        tv_item1 = findViewById(R.id.tv_item1);
        tv_item2 = findViewById(R.id.tv_item2);

        switch_bufang = findViewById(R.id.switch_bufang);
        switch_xuyan = findViewById(R.id.switch_xuyan);
        switch_douliu = findViewById(R.id.switch_douliu);
        rl_douliu = findViewById(R.id.rl_douliu);
        rl_xuyan = findViewById(R.id.rl_xuyan);
        rl_bufang = findViewById(R.id.rl_bufang);

        tv_tssz_commit.setVisibility(View.VISIBLE);//txt_right
        tv_tssz_commit.setText("确定");
        tv_title_sb_name.setText("配置");

        //拿出保存的变量
        token = UserData.INSTANCE.getToken();
        userId = UserData.INSTANCE.getUserId();
        //拿出传递过来的参数
        intent = getIntent();
        // Any of these extras may be absent and so null; the name and thumbnail checks below fall
        // back to the default title and the layout image.
        deviceId = intent.getStringExtra("deviceId");
        deviceDetaiMapper = intent.getStringExtra("deviceDetaiMapper");
        deviceName = intent.getStringExtra("deviceName");
        thumb = intent.getStringExtra("thumb");

        // Runs after the seek bar and bubble are bound; numbers is still 0 here, so the bubble
        // starts at the left with "0%".
        initView();
        // The kmjl time-window row is hidden for every device type and nothing in this class shows
        // it again.
        rl_tsgz_kmjl.setVisibility(View.GONE);
        if (deviceName == null || deviceName.equals("")) {
            tv_push_rule_name.setText("推送规则");
        } else {
            tv_push_rule_name.setText(deviceName);
        }
        if (thumb != null && !thumb.equals("")) {
            Glide.with(this).load(thumb).into(img_push_rule_tp);
        }
        // These three rows start hidden, and only the doorlock_a8 branch below shows them.
        rl_douliu.setVisibility(View.GONE);
        rl_xuyan.setVisibility(View.GONE);
        rl_bufang.setVisibility(View.GONE);
        //按设备类型显示推送项
        if (deviceDetaiMapper != null && !deviceDetaiMapper.equals("")) {
            // lh01 and lh05 show the same four rows; doorlock_a8 also shows the three extra rows
            // and hides rl_jilu; any other non-empty type hides the four rows, while a missing or
            // empty type leaves them as the layout has them.
            if (deviceDetaiMapper.equals("doorlock_lh01")) {
                rl_qsgj.setVisibility(View.VISIBLE);
                rl_menling.setVisibility(View.VISIBLE);
                rl_scgj.setVisibility(View.VISIBLE);
                rl_ckgj.setVisibility(View.VISIBLE);
            }else if (deviceDetaiMapper.equals("doorlock_lh05")) {
                rl_qsgj.setVisibility(View.VISIBLE);
                rl_menling.setVisibility(View.VISIBLE);
                rl_scgj.setVisibility(View.VISIBLE);
                rl_ckgj.setVisibility(View.VISIBLE);
            }else if (deviceDetaiMapper.equals("doorlock_a8")) {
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

            // Relabels tv_item1 and, for the camera types, tv_item2; types not listed keep the
            // layout's text.
            if (deviceDetaiMapper.equals("doorlock_lh01") || deviceDetaiMapper.equals("doorlock_lh05")) {
                tv_item1.setText("开门记录");
            }else if (deviceDetaiMapper.equals("smokealarm_cy1")) {
                tv_item1.setText("烟雾报警");
            }else if (deviceDetaiMapper.equals("doorsensor_sd01")) {
                tv_item1.setText("开门记录");
            }else if (deviceDetaiMapper.equals("camera_g30") || deviceDetaiMapper.equals("camera_b40")) {
                tv_item1.setText("声音侦测");
                tv_item2.setText("移动侦测");
            }else if (deviceDetaiMapper.equals("xiaoYiCamera")) {
                tv_item1.setText("声音侦测");
                tv_item2.setText("移动侦测");
            }
        }
        // Calendar.HOUR is the 12-hour field, so hourOfDay gets a value from 0 to 11.
        Calendar calendar = Calendar.getInstance();
        hourOfDay = calendar.get(Calendar.HOUR);
        minute = calendar.get(Calendar.MINUTE);
        // The request is asynchronous, so until its reply arrives the switches show the layout's
        // defaults.
        getPushRules();
        img_tssz_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        tv_title_sb_name.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // The right-hand button shown earlier is hidden again, so nothing waits for a confirm tap:
        // each control posts its own rule as soon as it changes.
        tv_tssz_commit.setVisibility(View.GONE);
        tv_gjsjd_kssj.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The first argument is the key the chosen time is stored under in the cached kmjl
                // rule.
                showTime("startTime", "开始时间", tv_gjsjd_kssj);
            }
        });
        tv_gjsjd_jssj.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showTime("endTime", "结束时间", tv_gjsjd_jssj);
            }
        });

        tv_ddlbj_yz.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The label that opens the list is visible only while ddlgj is on for a type other
                // than the cameras and doorlock_a8.
                testPopupWindowType();
            }
        });

        // Click listeners are used instead of checked-change listeners, so the setChecked calls
        // made in getPushRules do not post updates back to the server; each handler reads the
        // switch, sets its status and posts the rule whose id matches.
        switch_tssz_kmjl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (switch_tssz_kmjl.isChecked()) {
                    kmjl = "1";//生效
                    // The camera types never show view_kmjl, even with the rule on.
                    if ("camera_g30".equals(deviceDetaiMapper) || "camera_b40".equals(deviceDetaiMapper)||"xiaoYiCamera".equals(deviceDetaiMapper)) {
                        view_kmjl.setVisibility(View.GONE);
                    }else {
                        view_kmjl.setVisibility(View.VISIBLE);
                    }
                } else {
                    kmjl = "2";//失效
                    view_kmjl.setVisibility(View.GONE);
                }
                for (int i = 0; i < ruleList.size(); i++) {
                    Map<String, Object> map = ruleList.get(i);
                    if (kmjl_id == (int) map.get("id")) {
                        updatePushRule(kmjl, map.get("id").toString());
                    }
                }
            }
        });

        switch_tssz_ddlgj.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Four visibility cases: the camera types hide all threshold views, doorlock_a8
                // shows only view_ddlgj, other types show the bar and both labels, and off hides
                // all four; getPushRules applies the same cases, so a reload and a click agree.
                if (switch_tssz_ddlgj.isChecked()) {
                    ddlgj = "1";//生效
                    if (deviceDetaiMapper.equals("camera_g30") || deviceDetaiMapper.equals("camera_b40")||deviceDetaiMapper.equals("xiaoYiCamera")) {
                        view_ddlgj.setVisibility(View.GONE);
                        tv_fazhi.setVisibility(View.GONE);
                        mSeekBarIndicated.setVisibility(View.GONE);
                        tv_ddlbj_yz.setVisibility(View.GONE);
                    }else if (deviceDetaiMapper.equals("doorlock_a8")){
                        view_ddlgj.setVisibility(View.VISIBLE);
                        tv_fazhi.setVisibility(View.GONE);
                        mSeekBarIndicated.setVisibility(View.GONE);
                        tv_ddlbj_yz.setVisibility(View.GONE);
                    }else {
                        view_ddlgj.setVisibility(View.VISIBLE);
                        tv_fazhi.setVisibility(View.VISIBLE);
                        mSeekBarIndicated.setVisibility(View.VISIBLE);
                        tv_ddlbj_yz.setVisibility(View.VISIBLE);
                    }
                } else {
                    ddlgj = "2";//失效
                    view_ddlgj.setVisibility(View.GONE);
                    tv_fazhi.setVisibility(View.GONE);
                    mSeekBarIndicated.setVisibility(View.GONE);
                    tv_ddlbj_yz.setVisibility(View.GONE);
                    // numbers is kept while off, so turning the rule back on posts the same
                    // threshold again.
                    LogUtil.e("cqdsad:" +numbers);
                }
                for (int i = 0; i < ruleList.size(); i++) {
                    Map<String, Object> map = ruleList.get(i);

                    if (ddlgj_id == (int) map.get("id")) {
                        updatePushRule(ddlgj, map.get("id").toString());
                    }
                }
            }
        });

        // This handler and the six after it only set their status and post the matching rule; they
        // change no other views.
        switch_tssz_ckgj.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (switch_tssz_ckgj.isChecked()) {
                    ckgj = "1";//生效
                } else {
                    ckgj = "2";//失效
                }

                for (int i = 0; i < ruleList.size(); i++) {
                    Map<String, Object> map = ruleList.get(i);
                    if (ckgj_id == (int) map.get("id")) {
                        updatePushRule(ckgj, map.get("id").toString());
                    }
                }
            }
        });

        switch_tssz_scgj.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (switch_tssz_scgj.isChecked()) {
                    scgj = "1";//生效
                } else {
                    scgj = "2";//失效
                }

                for (int i = 0; i < ruleList.size(); i++) {
                    Map<String, Object> map = ruleList.get(i);
                    if (scgj_id == (int) map.get("id")) {
                        updatePushRule(scgj, map.get("id").toString());
                    }
                }
            }
        });

        switch_tssz_ml.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (switch_tssz_ml.isChecked()) {
                    ml = "1";//生效
                } else {
                    ml = "2";//失效
                }

                for (int i = 0; i < ruleList.size(); i++) {
                    Map<String, Object> map = ruleList.get(i);
                    if (ml_id == (int) map.get("id")) {
                        updatePushRule(ml, map.get("id").toString());
                    }
                }
            }
        });

        switch_tssz_qsgj.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (switch_tssz_qsgj.isChecked()) {
                    qsgj = "1";//生效
                } else {
                    qsgj = "2";//失效
                }

                for (int i = 0; i < ruleList.size(); i++) {
                    Map<String, Object> map = ruleList.get(i);
                    if (qsgj_id == (int) map.get("id")) {
                        updatePushRule(qsgj, map.get("id").toString());
                    }
                }
            }
        });

        //布撤防提醒
        switch_bufang.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (switch_bufang.isChecked()) {
                    bufang = "1";//生效
                } else {
                    bufang = "2";//失效
                }

                // Finds the bufang rule by the id saved during the load and posts its new status.
                for (int i = 0; i < ruleList.size(); i++) {
                    Map<String, Object> map = ruleList.get(i);
                    if (bufang_id == (int) map.get("id")) {
                        updatePushRule(bufang, map.get("id").toString());
                    }
                }
            }
        });

        switch_xuyan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (switch_xuyan.isChecked()) {
                    xuyan = "1";//生效
                } else {
                    xuyan = "2";//失效
                }

                for (int i = 0; i < ruleList.size(); i++) {
                    Map<String, Object> map = ruleList.get(i);
                    if (xuyan_id == (int) map.get("id")) {
                        updatePushRule(xuyan, map.get("id").toString());
                    }
                }
            }
        });
        //门锁逗留提醒
        switch_douliu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (switch_douliu.isChecked()) {
                    douliu = "1";//生效
                } else {
                    douliu = "2";//失效
                }

                for (int i = 0; i < ruleList.size(); i++) {
                    Map<String, Object> map = ruleList.get(i);
                    if (douliu_id == (int) map.get("id")) {
                        updatePushRule(douliu, map.get("id").toString());
                    }
                }
            }
        });
    }


    /**
     * fDensity is the pixel width of one progress step: screen width minus a 50 dp margin, divided
     * by 147. For example, on a 1080 px screen where dip2px returns 150, fDensity is 930 / 147 ≈
     * 6.33, so progress 20 would put the bubble 126 px from the left.
     */
    private void initView() {// 获取手机的分辨率
        displaysMetrics = this.getResources().getDisplayMetrics();
        width = displaysMetrics.widthPixels;
        fDensity = (width - Utils.dip2px(this, 50)) / 147;
        mSeekBarIndicated.setProgress(numbers);
        mSeekBarIndicated.setOnSeekBarChangeListener(this);
        RelativeLayout.LayoutParams layoutparams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutparams.leftMargin = (int) (numbers * fDensity);
        img_bgt.setLayoutParams(layoutparams);
        img_bgt.setText(numbers + "%");
    }

    @SuppressLint("NewApi")
    private void showTime(final String TimeStr, String s1, final TextView tv) {
        mDialogAll = new TimePickerViewDialog.Builder()
                .setCallBack2(new OnDateSetListener2() {
                    @Override
                    public void onDateSet2(TimePickerViewDialog dialog, Calendar calendar) {
                        long timeInMillis = calendar.getTimeInMillis();
                        Date date = new Date(timeInMillis);
                        // "HH" is the 24-hour field, so a pick of 9:05 pm shows as "21:05"; the
                        // formatter uses the default time zone, the same one Calendar used.
                        SimpleDateFormat format = new SimpleDateFormat("HH:mm");
                        formatTime2 = format.format(date);
                        tv.setText(formatTime2 + "");

                        for (int i = 0; i < ruleList.size(); i++) {
                            Map<String, Object> map = ruleList.get(i);
                            if (kmjl_id == (int) map.get("id")) {
                                map.put(TimeStr, formatTime2);
                            }
                        }
                    }
                })
                .setType(Type.HOURS_MINS)
                .setCyclic(false)
                .setYearText("")   //年设置
                .setMonthText("")   //月设置
                .setDayText("") //日设置
                .setWheelItemTextSize(17)
                .setTitleStringId(s1)
                .setCancelStringId("取消")
                .setSureStringId("确定")
                .build();
        // Hour and minute wheel taps are passed to the picker helpers, which act on the wheel they
        // get.
        mDialogAll.setOnitemClick(new TimePickerViewDialog.OnCustomDialogListener() {
            @Override
            public void onClickHour(WheelView hour_wv) {
                com.ds.dsll.old.view.pickerview.utils.Utils.hideViews(hour_wv);
            }

            @Override
            public void onClickMinute(WheelView minute_wv) {
                com.ds.dsll.old.view.pickerview.utils.Utils.showMinute(minute_wv);
            }
        });
        // Each call builds a new dialog and overwrites mDialogAll; the tag names it in the support
        // fragment manager.
        mDialogAll.show(getSupportFragmentManager(), "HOURS_MINS");
    }

    //显示自定义布局样式的弹出菜单
    private void testPopupWindowType() {
        // A new content view and popup are built on every tap; the popup is focusable, so it takes
        // key events and the back key closes it.
        View contentView = getPopupWindowContentView();
        mPopupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        //设置PopupWindow的背景颜色
        mPopupWindow.setBackgroundDrawable(new ColorDrawable());
        mPopupWindow.showAsDropDown(tv_ddlbj_yz);
    }
    //获取推送规则
    public void getPushRules() {
        try {
            Map<String, String> map = new HashMap<>();
            map.put("deviceId", deviceId);
            map.put("userId", userId);

            Map<String, String> headers = new HashMap<>();
            headers.put("token", token);
            OkhttpUtil.okHttpPost(HttpUrl.GETPUSHRULES, map, headers, new CallBackUtil.CallBackString() {
                @Override
                public void onFailure(Call call, Exception e) {
                    // On a failed request the error is logged and shown; the switches keep their
                    // layout defaults and ruleList stays empty.
                    LogUtil.e("======onFailure======" + e.getMessage());
                    Toast.makeText(DoorPushRulesActivity.this, "获取数据失败", Toast.LENGTH_SHORT).show();
                }

                public void onResponse(String response) {
                    // A body with a "status" key counts as failure; otherwise code 0 means success
                    // and any other code shows the server's msg. A cast or number error inside the
                    // try shows the parse-failure toast, and rules handled before the error keep
                    // their changes.
                    Map<String, Object> jsonObj = JSON.parseObject(response, Map.class);
                    if (!jsonObj.containsKey("status")) {
                        try {
                            int code = (int) jsonObj.get("code");
                            if (code == 0) {
                                // ids are cast to int, so they must arrive as JSON integers, which
                                // fastjson yields as Integer.
                                ruleList = (List) jsonObj.get("data");
                                for (int i = 0; i < ruleList.size(); i++) {
                                    Map<String, Object> map = ruleList.get(i);
                                    // configType is compared as a string, so a rule whose
                                    // configType is a JSON number matches no branch.
                                    if ("1".equals(map.get("configType"))) {//开门记录
                                        kmjl = (String) map.get("userAppStatus");
                                        kmjl_id = (int) map.get("id");
                                        kmjl_start = (String) map.get("startTime");
                                        kmjl_end = (String) map.get("endTime");

                                        tv_gjsjd_kssj.setText(kmjl_start);
                                        tv_gjsjd_jssj.setText(kmjl_end);

                                        if ("1".equals(kmjl)) {//开门记录
                                            switch_tssz_kmjl.setChecked(true);
                                            if (deviceDetaiMapper.equals("camera_g30") || deviceDetaiMapper.equals("camera_b40")||deviceDetaiMapper.equals("xiaoYiCamera")) {
                                                view_kmjl.setVisibility(View.GONE);
                                            }else {
                                                view_kmjl.setVisibility(View.VISIBLE);
                                            }
                                        } else {
                                            switch_tssz_kmjl.setChecked(false);
                                            view_kmjl.setVisibility(View.GONE);
                                        }

                                    } else if ("2".equals(map.get("configType"))) {//电量告警
                                        ddlgj = (String) map.get("userAppStatus");
                                        ddlgj_id = (int) map.get("id");
                                        // An empty or missing threshold leaves numbers and the bar
                                        // as they were. Example: "20" sets numbers to 20 and the
                                        // label to "20"; if the bar was not already at 20,
                                        // setProgress reports the change to onProgressChanged,
                                        // which rewrites the label as "20%".
                                        if (TextUtils.isEmpty((String) map.get("threshold"))){
                                        }else {
                                            numbers = Integer.parseInt((String) map.get("threshold"));
                                            tv_ddlbj_yz.setText(map.get("threshold") + "");
                                            mSeekBarIndicated.setProgress(Integer.parseInt((String) map.get("threshold")));
                                            threshold = (String) map.get("threshold");
                                        }
                                        // Same four visibility cases as the ddlgj click handler.
                                        if ("1".equals(ddlgj)) {//电量告警
                                            switch_tssz_ddlgj.setChecked(true);
                                            if (deviceDetaiMapper.equals("camera_g30") || deviceDetaiMapper.equals("camera_b40")||deviceDetaiMapper.equals("xiaoYiCamera")) {
                                                view_ddlgj.setVisibility(View.GONE);
                                                tv_fazhi.setVisibility(View.GONE);
                                                mSeekBarIndicated.setVisibility(View.GONE);
                                                tv_ddlbj_yz.setVisibility(View.GONE);
                                            }else if (deviceDetaiMapper.equals("doorlock_a8")){
                                                view_ddlgj.setVisibility(View.VISIBLE);
                                                tv_fazhi.setVisibility(View.GONE);
                                                mSeekBarIndicated.setVisibility(View.GONE);
                                                tv_ddlbj_yz.setVisibility(View.GONE);
                                            }else {
                                                view_ddlgj.setVisibility(View.VISIBLE);
                                                tv_fazhi.setVisibility(View.VISIBLE);
                                                mSeekBarIndicated.setVisibility(View.VISIBLE);
                                                tv_ddlbj_yz.setVisibility(View.VISIBLE);
                                            }
                                        } else {
                                            switch_tssz_ddlgj.setChecked(false);
                                            view_ddlgj.setVisibility(View.GONE);
                                            tv_fazhi.setVisibility(View.GONE);
                                            mSeekBarIndicated.setVisibility(View.GONE);
                                            tv_ddlbj_yz.setVisibility(View.GONE);
                                        }

                                    } else if ("3".equals(map.get("configType"))) {
                                        // configTypes "3" to "9" only set their status, id and the
                                        // checked state of one switch each.
                                        ckgj = (String) map.get("userAppStatus");
                                        ckgj_id = (int) map.get("id");
                                        if ("1".equals(ckgj)) {
                                            switch_tssz_ckgj.setChecked(true);
                                        } else {
                                            switch_tssz_ckgj.setChecked(false);
                                        }

                                    } else if ("4".equals(map.get("configType"))) {
                                        scgj = (String) map.get("userAppStatus");
                                        scgj_id = (int) map.get("id");
                                        if ("1".equals(scgj)) {
                                            switch_tssz_scgj.setChecked(true);
                                        } else {
                                            switch_tssz_scgj.setChecked(false);
                                        }
                                    } else if ("5".equals(map.get("configType"))) {//门铃
                                        ml = (String) map.get("userAppStatus");
                                        ml_id = (int) map.get("id");
                                        if ("1".equals(ml)) {//门铃
                                            switch_tssz_ml.setChecked(true);
                                        } else {
                                            switch_tssz_ml.setChecked(false);
                                        }
                                    } else if ("6".equals(map.get("configType"))) {
                                        qsgj = (String) map.get("userAppStatus");
                                        qsgj_id = (int) map.get("id");
                                        if ("1".equals(qsgj)) {
                                            switch_tssz_qsgj.setChecked(true);
                                        } else {
                                            switch_tssz_qsgj.setChecked(false);
                                        }
                                    } else if ("7".equals(map.get("configType"))) {//门锁逗留提醒
                                        douliu = (String) map.get("userAppStatus");
                                        douliu_id = (int) map.get("id");
                                        if ("1".equals(douliu)) {
                                            switch_douliu.setChecked(true);
                                        } else {
                                            switch_douliu.setChecked(false);
                                        }
                                    } else if ("8".equals(map.get("configType"))) {
                                        xuyan = (String) map.get("userAppStatus");
                                        xuyan_id = (int) map.get("id");
                                        if ("1".equals(xuyan)) {
                                            switch_xuyan.setChecked(true);
                                        } else {
                                            switch_xuyan.setChecked(false);
                                        }
                                    } else if ("9".equals(map.get("configType"))) {//布撤防
                                        bufang = (String) map.get("userAppStatus");
                                        bufang_id = (int) map.get("id");
                                        if ("1".equals(bufang)) {
                                            switch_bufang.setChecked(true);
                                        } else {
                                            switch_bufang.setChecked(false);
                                        }
                                    }
                                }
                            } else {
                                // The server's msg is shown as is; ruleList and the switches are
                                // left unchanged.
                                String msg = (String) jsonObj.get("msg");
                                Toast.makeText(DoorPushRulesActivity.this, msg, Toast.LENGTH_SHORT).show();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            Toast.makeText(DoorPushRulesActivity.this, "解析失败", Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        // Reached when the body has a "status" key; nothing is updated.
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
        super.onCreate(savedInstanceState);
        // The layout must be set before initData, which binds views from it.
        setContentView(R.layout.activity_door_push_rules);
        initData();
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {//SeekBar当前progress
        // Runs for user drags and for setProgress calls made in code. It moves the bubble and
        // updates both labels but posts nothing. Example: with fDensity 6.33 and progress 20, the
        // left margin is (int) 126.6 + 55 = 181 px.
        numbers = progress;
        RelativeLayout.LayoutParams layoutparams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutparams.leftMargin = (int) (progress * fDensity)+55;
        img_bgt.setLayoutParams(layoutparams);
        img_bgt.setText(numbers+"");
        tv_ddlbj_yz.setText(numbers + "%");
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {//SeekBar开始移动
        // The bubble label is shown only while a drag is in progress.
        img_bgt.setVisibility(View.VISIBLE);
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {//SeekBar停止移动
        // Posts the ddlgj rule once the drag ends, with the final numbers; ddlgj is sent as it
        // stands, so a release while the rule is off posts "2" with the new threshold.
        img_bgt.setVisibility(View.GONE);
          for (int i = 0; i < ruleList.size(); i++) {
                    Map<String, Object> map = ruleList.get(i);

                    if (ddlgj_id == (int) map.get("id")) {
                        updatePushRule(ddlgj, map.get("id").toString());
                    }
                }
    }

    //更新推送规则
    public void updatePushRule(String status, String id) {
        //初始化进度条
        myProgressDialog = new MyProgressDialog(this, R.style.dialog_progress);
        // A new progress dialog is made for each call and dismissed in either callback; it is
        // cancelable, so the user can close it before the reply.
        myProgressDialog.setCancelable(true);
        myProgressDialog.show();
        try {
            // threshold is always numbers as text, for example "30", whatever rule id is being
            // updated.
            Map<String, String> map = new HashMap<>();
            map.put("appStatus", status);
            map.put("id", id);
            map.put("threshold", numbers+"");

            Map<String, String> headers = new HashMap<>();
            headers.put("token", token);

            OkhttpUtil.okHttpPost(HttpUrl.UPDTAPUSH, map, headers, new CallBackUtil.CallBackString() {
                public void onFailure(Call call, Exception e) {//请求失败的处理
                    // After a failure the rules are reloaded from the server, so the switch that
                    // was just flipped goes back to its stored state.
                    myProgressDialog.dismiss();
                    LogUtil.e("======onFailure======" + e.getMessage());
                    Toast.makeText(DoorPushRulesActivity.this, "保存失败", Toast.LENGTH_SHORT).show();
                    getPushRules();
                }

                @Override
                public void onResponse(String response) {
                    myProgressDialog.dismiss();
                    Map<String, Object> jsonObj = JSON.parseObject(response, Map.class);
                    if (!jsonObj.containsKey("status")) {
                        try {
                            int code = (int) jsonObj.get("code");
                            // On success only a toast is shown; the local status fields already
                            // hold the new value.
                            if (code == 0) {
                                Toast.makeText(DoorPushRulesActivity.this, "保存成功", Toast.LENGTH_SHORT).show();
                            } else {
                                String msg = (String) jsonObj.get("msg");
                                Toast.makeText(DoorPushRulesActivity.this, msg, Toast.LENGTH_SHORT).show();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            Toast.makeText(DoorPushRulesActivity.this, "解析失败", Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Toast.makeText(DoorPushRulesActivity.this, "获取数据失败", Toast.LENGTH_SHORT).show();
                    }
                }
            });//end OkhttpUtil
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
