/*
 * Shows a month calendar with markers on days that have scheduled reminders, lists the selected
 * day's reminders, and shows almanac text for the chosen date. Selecting a date, swiping months,
 * resuming, or deleting an item starts a background thread that asks CalendarManager for the
 * selected month's instances. The code-70 event handler parses an instance list from JSON,
 * rebuilds the day markers, and filters the day list. The seltct fields hold the selected date
 * shared by these paths, and almanac text comes from a separate HTTP request keyed by a date
 * string.
 */
package com.ds.dsll.activity.d8.calendar.ui;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ds.dsll.R;
import com.ds.dsll.activity.d8.calendar.adapter.DateRemindAdapter;
import com.ds.dsll.bean.CalendarBean;
import com.ds.dsll.rtc.conncetion.CallSession;
import com.ds.dsll.module.http.DisposeArray;
import com.ds.dsll.rtc.http.HttpContext;
import com.ds.dsll.module.http.RespObserver;
import com.ds.dsll.module.base.route.EventInfo;
import com.ds.dsll.module.base.route.EventObserver;
import com.ds.dsll.utis.DateDialog;
import com.ds.dsll.utis.DateUtils;
import com.ds.dsll.utis.SharePerenceUtils;
import com.ds.dsll.utis.Utils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.haibin.calendarview.Calendar;
import com.haibin.calendarview.CalendarView;
import com.kyle.calendarprovider.Util;
import com.kyle.calendarprovider.bean.CalendarInstancesBean;

import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ScheduleActivity extends AppCompatActivity implements View.OnClickListener, CalendarView.OnYearChangeListener,
        CalendarView.OnCalendarSelectListener {


    /**
     * Has one slot; index 0 holds the in-flight almanac request from getRemind.
     */
    public DisposeArray disposeArray = new DisposeArray(1);
    public CalendarView mCalendarView;
    public ImageView bar_back;
    public TextView bar_title;
    public TextView lunarDateDesc;
    public TextView lunarYearDesc;
    public TextView yiContent;
    public TextView jiContent;
    public TextView tvDate;
    public TextView tv_date_year;
    public TextView tv_date_month;
    public TextView tv_remind_title;
    public ImageView iv_date_remind_add;
    public RecyclerView rv_date_remind;
    /**
     * Reused scheme map handed to the calendar view; it is cleared and refilled on every instance
     * refresh.
     */
    public Map<String, Calendar> map = new HashMap<>();
    public DateDialog dialog = new DateDialog(0, 0);
    /**
     * Reminders for the selected day only; the adapter shows this list, so adapter positions index
     * into it directly.
     */
    public List<CalendarInstancesBean> list = new ArrayList<>();
    public DateRemindAdapter dateRemindAdapter;
    /**
     * Selected date, set to today in setDataToView and to each picked day in onCalendarSelect; it
     * bounds the month query and is passed to the add screen.
     */
    public int seltctYear;
    public int seltctMonth;
    public int seltctDay;
    public int seltctWeek;
    public LinearLayout ll_date_month;
    public LinearLayout ll_date_year;
    /**
     * Created during construction on the main thread, so posted runnables run there.
     */
    public Handler handler = new Handler();
    public SharePerenceUtils sharePerenceUtils;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_schedule);
        // Must exist before initView, which reads userId from it.
        sharePerenceUtils = new SharePerenceUtils(this);
        Utils.fullScreen(this, true);
        // initView runs first because setDataToView attaches listeners to the views it looks up.
        initView();
        setDataToView();
    }

    /**
     * Wires the calendar, list and dialog listeners and seeds the selected date with today.
     */
    private void setDataToView() {
        mCalendarView.setOnYearChangeListener(this);
        //设置日期点击事件
        mCalendarView.setOnCalendarSelectListener(this);
        //获取当前的年月日
        seltctYear = mCalendarView.getCurYear();
        seltctMonth = mCalendarView.getCurMonth();
        seltctDay = mCalendarView.getCurDay();
        tv_date_year.setText(mCalendarView.getCurYear() + "年");
        tv_date_month.setText(mCalendarView.getCurMonth() + "月");
        //设置LinearLayout布局管理器
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(RecyclerView.VERTICAL);
        rv_date_remind.setLayoutManager(layoutManager);
        //初始化适配器
        dateRemindAdapter = new DateRemindAdapter(ScheduleActivity.this);
        rv_date_remind.setAdapter(dateRemindAdapter);
        //设置删除日程监听
        dateRemindAdapter.setOnClick(new DateRemindAdapter.onClick() {
            @Override
            public void OnItemDeleteClick(int position) {
                long calendarId = list.get(position).getCalendarId();
                CalendarManager.getInstance().deleteCalendar(userId, p2pId, calendarId);
                // The month is fetched again after the delete call so the markers and list can
                // refresh; getCalendarInstances reads the seltct fields on this background thread.
                new Thread() {
                    @Override
                    public void run() {
                        super.run();
                        getCalendarInstances();
                    }
                }.start();

            }
        });
        //设置月份滑动监听
        mCalendarView.setOnMonthChangeListener(new CalendarView.OnMonthChangeListener() {
            @Override
            public void onMonthChange(int year, int month) {
                new Thread() {
                    @Override
                    public void run() {
                        super.run();
                        getCalendarInstances();
                    }
                }.start();
            }
        });
        //月份弹窗选择监听
        dialog.setOnClick(new DateDialog.OnClick() {
            @Override
            public void onLoopClick(String date, String time) {

            }

            @Override
            public void onTimeClick(String date, String time) {

            }

            @Override
            public void onDateClick(int year, int month) {
                tv_date_year.setText(year + "年");
                tv_date_month.setText(month + "月");
                mCalendarView.scrollToCalendar(year, month, 1);
            }
        });
    }

    public String p2pId;
    public String userId;
    public String token = "";
    public View statusBar;

    /**
     * Subscribes to events and binds the views; p2pId comes from the launching intent and userId
     * from stored preferences.
     */
    private void initView() {
        disposable = new EventObserver(true) {
            @Override
            public void onEvent(EventInfo info) {
                // Event 70 carries a JSON array of instances that is used to rebuild both the
                // markers and the day list for the current selection.
                if (info.what == 70) {
                    Log.d("wzd", "info.arg2.toString():" + info.arg2.toString());
                    Gson gson = new Gson();
                    List<CalendarInstancesBean> addEventResultBeans = gson.fromJson(info.arg2.toString(), new TypeToken<List<CalendarInstancesBean>>() {
                    }.getType());
                    queryCalendarEvent(addEventResultBeans, map, seltctYear, seltctMonth);
                    query(addEventResultBeans, seltctYear, seltctMonth, seltctDay);
                } else if (info.what == 72) {
                    Log.d("wzd", "info.arg2:" + info.arg2);
                    // A payload equal to "-2" shows the failure toast; any other value shows the
                    // success toast.
                    if (info.arg2.equals("-2")) {
                        Toast.makeText(ScheduleActivity.this, "删除失败", Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(ScheduleActivity.this, "删除成功", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        };
        statusBar = (View) findViewById(R.id.statusBarView);
        // Sizes the placeholder view to the status bar height, since the screen is set full screen
        // in onCreate.
        statusBar.getLayoutParams().height = Utils.getStatusBarHeight(this);

        p2pId = getIntent().getStringExtra("p2pId");
        userId = (String) sharePerenceUtils.getUserPreferences().get("userId");

        bar_back = (ImageView) findViewById(R.id.bar_back);
        bar_title = (TextView) findViewById(R.id.bar_title);


        mCalendarView = (CalendarView) findViewById(R.id.calendarView);
        tv_date_year = (TextView) findViewById(R.id.tv_date_year);
        tv_date_month = (TextView) findViewById(R.id.tv_date_month);
        rv_date_remind = (RecyclerView) findViewById(R.id.rv_date_remind);
        iv_date_remind_add = (ImageView) findViewById(R.id.iv_date_remind_add);

        lunarDateDesc = (TextView) findViewById(R.id.lunar_date);
        lunarYearDesc = (TextView) findViewById(R.id.lunar_year);
        yiContent = (TextView) findViewById(R.id.yi_content);
        jiContent = (TextView) findViewById(R.id.ji_content);
        tvDate = (TextView) findViewById(R.id.tv_date);
        tv_remind_title = (TextView) findViewById(R.id.tv_remind_title);

        ll_date_month = (LinearLayout) findViewById(R.id.ll_date_month);
        ll_date_year = (LinearLayout) findViewById(R.id.ll_date_year);

        bar_back.setOnClickListener(this);
        bar_title.setOnClickListener(this);
        ll_date_year.setOnClickListener(this);
        ll_date_month.setOnClickListener(this);
        iv_date_remind_add.setOnClickListener(this);

        bar_title.setText("关怀提醒");

    }

    /**
     * 查询对应日期的日程
     *
     * @param data  日程列表
     * @param year  年
     * @param month 月
     * @param day   日
     */
    private void query(List<CalendarInstancesBean> data, int year, int month, int day) {
        list.clear();
        String date1 = year + "-" + month + "-" + day + " 00:00:00";
        String date2 = year + "-" + month + "-" + day + " 23:59:59";
        long daystartTime = DateUtils.getSDFYEARFormat(date1);
        long dayendTime = DateUtils.getSDFYEARFormat(date2);

        for (int i = 0; i < data.size(); i++) {
            long startTime = data.get(i).getStartTime();
            if (startTime >= daystartTime && startTime <= dayendTime) {
                list.add(data.get(i));
            }
        }
        // Filtering may run off the UI thread, so the title count and the adapter refresh are
        // posted to handler.
        handler.post(new Runnable() {
            @Override
            public void run() {
                tv_remind_title.setText("关怀提醒(" + list.size() + ")");
                dateRemindAdapter.setData(list);
            }
        });


    }


    public Disposable disposable;

    /**
     * Each instance's start time supplies only the day number; year and month come from the
     * parameters, which are the current selection.
     */
    private void queryCalendarEvent(List<CalendarInstancesBean> data, Map<String, Calendar> map, int year, int month) {
        map.clear();
        for (int i = 0; i < data.size(); i++) {
            String dayNullFormat = DateUtils.getddNullFormat(data.get(i).getStartTime());
            // The formatted day must be a plain integer string, or parseInt throws.
            int day = Integer.parseInt(dayNullFormat);
            // The key is the scheme calendar's own toString, so several instances on the same day
            // build calendars with equal fields and share one marker.
            map.put(getSchemeCalendar(year, month, day, 0xFF40db25, "假").toString(),
                    getSchemeCalendar(year, month, day, 0xFF40db25, "假"));
        }
        // Replaces the view's markers with this map.
        mCalendarView.setSchemeDate(map);
    }

    /**
     * 日历事件封装
     *
     * @param year  年
     * @param month 月
     * @param day   日
     * @param color 事件标记的颜色
     * @param text  事件标记的内容
     * @return 标记后的日历
     */
    private Calendar getSchemeCalendar(int year, int month, int day, int color, String text) {
        Calendar calendar = new Calendar();
        calendar.setYear(year);
        calendar.setMonth(month);
        calendar.setDay(day);
        calendar.setSchemeColor(color);
        calendar.setScheme(text);
        return calendar;
    }

    @SuppressLint("AutoDispose")
    private void getRemind(String date) {
        // The token is read again from preferences on each call instead of being cached.
        token = (String) sharePerenceUtils.getUserPreferences().get("token");
        // The subscription goes into slot 0 so onDestroy can dispose it, and onCompleted disposes
        // the slot itself once a response arrives.
        disposeArray.set(0, HttpContext.apply(HttpContext.getApi().getCalendarByData(date, token)).subscribeWith(new RespObserver<CalendarBean>() {
            @Override
            public void onCompleted(int code, CalendarBean response) {
                disposeArray.dispose(0);
                // A null response or null data leaves the previous almanac text in place.
                if (response != null && response.data != null) {
                    lunarDateDesc.setText(response.data.getLunarDateDesc());
                    lunarYearDesc.setText(response.data.getLunarYearDesc());
                    yiContent.setText(response.data.getYiFormat());
                    jiContent.setText(response.data.getJiFormat());
                }
            }

        }));
    }

    /**
     * Builds a whole-month range from the selected year and month. The start day is padded to
     * "01", and the end is Util.getMonthOfDay without padding; for month 4 with an end day of 30,
     * the range is "Y-4-01" to "Y-4-30".
     */
    private void getCalendarInstances() {
        String s = seltctYear + "-" + seltctMonth + "-01";
        int monthOfDay = Util.getMonthOfDay(seltctYear, seltctMonth);
        String s1 = seltctYear + "-" + seltctMonth + "-" + monthOfDay;
        Log.d("wzd", "p2pId12312312:" + p2pId);
        Log.d("wzd", "userId13123:" + CallSession.getP2pId(userId));
        CalendarManager.getInstance().selectAssignTimeCalendar(userId, p2pId, s, s1);
    }

    @Override
    public void onCalendarOutOfRange(Calendar calendar) {

    }

    @Override
    public void onCalendarSelect(Calendar calendar, boolean isClick) {
        tv_date_year.setText(calendar.getYear() + "年");
        tv_date_month.setText(calendar.getMonth() + "月");
        tvDate.setText(calendar.getMonth() + "月" + calendar.getDay() + "日");
        // Unpadded date string, e.g. "Y-3-5", used as the almanac query key.
        String now = calendar.getYear() + "-" + calendar.getMonth() + "-" + calendar.getDay();
        seltctYear = calendar.getYear();
        seltctMonth = calendar.getMonth();
        seltctDay = calendar.getDay();
        seltctWeek = calendar.getWeek();

        new Thread() {
            @Override
            public void run() {
                super.run();
                getCalendarInstances();
            }
        }.start();
        getRemind(now);

    }


    @Override
    public void onYearChange(int year) {

    }

    @Override
    public void onPointerCaptureChanged(boolean hasCapture) {

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.bar_back:
            case R.id.bar_title:
                finish();
                break;
            case R.id.ll_date_year:
            case R.id.ll_date_month:
                dialog.show(getSupportFragmentManager(), "dateSelect");
                break;
            case R.id.iv_date_remind_add:
                // Passes the selected date and both ids so the add screen can create a reminder
                // for that day.
                startActivity(new Intent(this, AddRemindActivity.class).putExtra("seltctYear", seltctYear).putExtra("seltctMonth", seltctMonth)
                        .putExtra("seltctDay", seltctDay).putExtra("p2pId", p2pId).putExtra("userId", userId));

                break;
            default:
                break;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Null when initView has not run.
        if (disposable != null) {
            disposable.dispose();
        }
        disposeArray.dispose(0);
    }

    /**
     * Reloads the selected month so reminders added on another screen are picked up, and fetches
     * almanac text for today's date, not for the selected day.
     */
    @Override
    public void onResume() {
        super.onResume();
        new Thread() {
            @Override
            public void run() {
                super.run();
                getCalendarInstances();
            }
        }.start();
        String yMdFormat = DateUtils.getYMdFormat(System.currentTimeMillis());
        getRemind(yMdFormat);
    }
}
