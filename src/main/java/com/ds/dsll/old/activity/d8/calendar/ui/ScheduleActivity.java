/*
 * Shows a month calendar of care reminders for one device, with the selected day's entries listed
 * below and lunar-date details for a chosen day. Selecting a day, changing month or resuming
 * starts a background thread that asks CalendarManager for the selected month's range. The results
 * come back separately as an event carrying JSON. That JSON is parsed and used to mark days on the
 * calendar and to fill the day list, which the adapter reads and its item callbacks index by
 * position. The seltct fields hold the selected date that every query and the event handler read.
 * The lunar text comes from an HTTP request tracked in a one-slot DisposeArray. Both the event
 * subscription and that request are disposed in onDestroy.
 */
package com.ds.dsll.old.activity.d8.calendar.ui;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ds.dsll.R;
import com.ds.dsll.module.base.route.EventInfo;
import com.ds.dsll.module.base.route.EventObserver;
import com.ds.dsll.module.base.ui.BaseActivity;
import com.ds.dsll.module.data.UserData;
import com.ds.dsll.module.http.DisposeArray;
import com.ds.dsll.module.http.HttpContext;
import com.ds.dsll.module.http.RespObserver;
import com.ds.dsll.old.activity.d8.calendar.adapter.DateRemindAdapter;
import com.ds.dsll.old.bean.CalendarBean;
import com.ds.dsll.old.utis.DateDialog;
import com.ds.dsll.old.utis.DateUtils;
import com.ds.dsll.product.d8.ui.calendar.CalendarPreviewActivity;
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

/**
 * The activity is its own listener for clicks, year changes and day selection. Monthly changes and
 * dialog picks use anonymous listeners set in setDataToView.
 */
public class ScheduleActivity extends BaseActivity implements View.OnClickListener,
        CalendarView.OnYearChangeListener, CalendarView.OnCalendarSelectListener {

    /**
     * Taken from the launching intent. It is passed to every CalendarManager query and delete, and
     * on to the preview activity.
     */
    public String p2pId;
    public String deviceId;
    public String userId;

    public ImageView bar_back;
    public TextView bar_title;

    public CalendarView mCalendarView;
    public TextView tv_date_year, tv_date_month;
    public RecyclerView rv_date_remind;
    public ImageView iv_date_remind_add;
    public TextView tv_remind_title;

    public LinearLayout ll_date_month, ll_date_year;
    public TextView lunarDateDesc;
    public TextView lunarYearDesc;
    public TextView yiContent;
    public TextView jiContent;

    /**
     * Slot 0 holds the in-flight lunar request. Each getRemind call replaces it, and it is
     * disposed on completion and again in onDestroy.
     */
    public final DisposeArray disposeArray = new DisposeArray(1);
    /**
     * The selected date. setDataToView seeds it with today and onCalendarSelect updates it.
     * Background threads in getCalendarInstances read it, and so does the event handler when
     * filtering results.
     */
    public int seltctYear;
    public int seltctMonth;
    public int seltctDay;
    public int seltctWeek;
    /**
     * Scheme marks keyed by each mark's toString. It is cleared and rebuilt for every result, so
     * days from earlier months do not linger.
     */
    public final Map<String, Calendar> map = new HashMap<>();
    public DateRemindAdapter dateRemindAdapter;
    public final DateDialog dialog = new DateDialog(0, 0);
    /**
     * Entries for the selected day. Adapter click positions index straight into it, so it must
     * hold what the adapter was last given.
     */
    public final List<CalendarInstancesBean> list = new ArrayList<>();
    /**
     * Created with the activity, so it posts to the main thread whichever thread runs query.
     */
    public final Handler handler = new Handler();

    public Disposable disposable;
    public String token = "";

    @Override
    public int getLayoutId() {
        return R.layout.activity_schedule;
    }

    @Override
    public void initView() {
        super.initView();

        // This subscription lives until onDestroy disposes it. Results from 70 are not tied to a
        // date in the event: marks and the day list are built from the current seltct fields.
        disposable = new EventObserver(true) {
            @Override
            public void onEvent(EventInfo info) {
                if(info.what == 70){
                    Log.d("wzd","info.arg2.toString():"+info.arg2.toString());
                    Gson gson = new Gson();
                    List<CalendarInstancesBean> calendarInstances = gson.fromJson(info.arg2.toString(),new TypeToken<List<CalendarInstancesBean>>(){}.getType());
                    queryCalendarEvent(calendarInstances,map,seltctYear,seltctMonth);
                    query(calendarInstances,seltctYear,seltctMonth,seltctDay);
                }else if(info.what == 72){
                    Log.d("wzd", "info.arg2:" + info.arg2);
                    // Any value other than "-2" shows the first toast. The list itself is
                    // refreshed by the fetch that OnItemDeleteClick starts, not here.
                    if(!info.arg2.equals("-2")){
                        Toast.makeText(ScheduleActivity.this, "删除成功", Toast.LENGTH_SHORT).show();
                    }else{
                        Toast.makeText(ScheduleActivity.this, "删除失败", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        };

        // getStringExtra returns null for a missing extra, and that null is passed on as is.
        Intent intent = getIntent();
        p2pId = intent.getStringExtra("p2pId");
        deviceId = intent.getStringExtra("deviceId");
        userId = UserData.INSTANCE.getUserId();

        bar_back = (ImageView) findViewById(R.id.left_image_view);
        bar_title = (TextView) findViewById(R.id.center_text_view);

        mCalendarView = (CalendarView) findViewById(R.id.calendarView);
        tv_date_year = (TextView) findViewById(R.id.tv_date_year);
        tv_date_month = (TextView) findViewById(R.id.tv_date_month);
        rv_date_remind = (RecyclerView) findViewById(R.id.rv_date_remind);
        iv_date_remind_add = (ImageView) findViewById(R.id.iv_date_remind_add);

        lunarDateDesc = findViewById(R.id.lunar_date);
        lunarYearDesc = findViewById(R.id.lunar_year);
        yiContent = findViewById(R.id.yi_content);
        jiContent = findViewById(R.id.ji_content);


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

    @Override
    public void setDataToView() {
        super.setDataToView();

        mCalendarView.setOnYearChangeListener(this);
        mCalendarView.setOnCalendarSelectListener(this);

        // Seeds the selection with today so the first month fetch and day filter have a date.
        seltctYear = mCalendarView.getCurYear();
        seltctMonth = mCalendarView.getCurMonth();
        seltctDay = mCalendarView.getCurDay();

        tv_date_year.setText(mCalendarView.getCurYear() + "年");
        tv_date_month.setText(mCalendarView.getCurMonth() + "月");

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(RecyclerView.VERTICAL);
        rv_date_remind.setLayoutManager(linearLayoutManager);

        dateRemindAdapter = new DateRemindAdapter(this);
        rv_date_remind.setAdapter(dateRemindAdapter);

        dateRemindAdapter.setOnClick(new DateRemindAdapter.onClick() {
            @Override
            public void onItemClick(int position) {
                startActivity(new Intent(ScheduleActivity.this, CalendarPreviewActivity.class)
                        .putExtra("title", list.get(position).getTitle())
                        .putExtra("time", list.get(position).getTimeNew())
                        .putExtra("circulation", list.get(position).getRuleNew())
                        .putExtra("event_id", list.get(position).getCalendarId())
                        .putExtra("p2p_id", p2pId)
                        .putStringArrayListExtra("image_list", (ArrayList<String>) list.get(position).getImageIds()));
            }

            @Override
            public void OnItemDeleteClick(int position) {
                // The id is read before the delete. A month fetch then runs on a worker thread, so
                // the marks and list refresh when its result event arrives.
                long calendarId = list.get(position).getCalendarId();
                CalendarManager.getInstance().deleteCalendar(userId, p2pId, calendarId);
                new Thread() {
                    @Override
                    public void run() {
                        super.run();
                        getCalendarInstances();
                    }
                }.start();
            }
        });

        // The year and month arguments are not used. The fetch covers the month held in seltctYear
        // and seltctMonth.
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

        // A pick updates the header and scrolls to day 1 of that month. The time and loop
        // callbacks do nothing on this screen.
        dialog.setOnClick(new DateDialog.OnClick() {
            @Override
            public void onDateClick(int year, int month) {
                tv_date_year.setText(year + "年");
                tv_date_month.setText(month + "月");
                mCalendarView.scrollToCalendar(year, month, 1);
            }

            @Override
            public void onTimeClick(String startTime, String endTime) {

            }

            @Override
            public void onLoopClick(String startTime, String endTime) {

            }
        });
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // The new reminder screen receives the currently selected date plus the device and
            // user ids.
            case R.id.iv_date_remind_add:
                // 新增事件
                startActivity(new Intent(this, AddRemindActivity.class)
                        .putExtra("seltctYear", seltctYear)
                        .putExtra("seltctMonth", seltctMonth)
                        .putExtra("seltctDay", seltctDay)
                        .putExtra("p2pId", p2pId)
                        .putExtra("userId", userId)
                        .putExtra("deviceId", deviceId));

                break;
            case R.id.left_image_view:
                finish();
                break;
            // The month and year headers both open the same dialog under one tag.
            case R.id.ll_date_month:
                dialog.show(getSupportFragmentManager(), "dateSelect");
                break;
            case R.id.ll_date_year:
                dialog.show(getSupportFragmentManager(), "dateSelect");
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Each resume refetches the selected month. The lunar info, however, is for today's date
        // rather than the selected day.
        new Thread() {
            @Override
            public void run() {
                super.run();
                getCalendarInstances();
            }
        }.start();
        getRemind(DateUtils.getYMdFormat(System.currentTimeMillis()));
    }

    private void getCalendarInstances() {
        // The strings are not zero-padded. For month 3, with getMonthOfDay returning 31, the range
        // is "<year>-3-01" to "<year>-3-31".
        String dateString = seltctYear + "-" + seltctMonth + "-01";
        int monthOfDay = Util.getMonthOfDay(seltctYear, seltctMonth);
        String endTime = seltctYear + "-" + seltctMonth + "-" + monthOfDay;
        CalendarManager.getInstance().selectAssignTimeCalendar(userId, p2pId, dateString, endTime);
    }

    @SuppressLint("AutoDispose")
    private void getRemind(String date) {
        // The token is re-read on each call so the request uses the current login.
        token = UserData.INSTANCE.getToken();
        // Assigning slot 0 replaces any earlier request held there.
        disposeArray.set(0, HttpContext.apply(HttpContext.getApi().getCalendarByData(date,token))
                .subscribeWith(new RespObserver<CalendarBean>() {
                    @Override
                    public void onCompleted(int code, CalendarBean bean) {
                        // The slot is released as soon as a response arrives.
                        disposeArray.dispose(0);
                        // If bean or its data is null, the lunar fields keep their previous text.
                        if (bean!= null&&bean.data!=null){
                            lunarDateDesc.setText(bean.data.getLunarDateDesc());
                            lunarYearDesc.setText(bean.data.getLunarYearDesc());
                            yiContent.setText(bean.data.getYiFormat());
                            jiContent.setText(bean.data.getJiFormat());
                        }

                    }
                }));
    }

    @Override
    public void onCalendarOutOfRange(Calendar calendar) {

    }

    @Override
    public void onCalendarSelect(Calendar calendar, boolean isClick) {
        tv_date_year.setText(calendar.getYear() + "年");
        tv_date_month.setText(calendar.getMonth() + "月");
        // The date is unpadded, for example "<year>-3-7", and is passed as is to getRemind.
        String date = calendar.getYear() + "-" + calendar.getMonth() + "-" + calendar.getDay();

        seltctYear = calendar.getYear();
        seltctMonth = calendar.getMonth();
        seltctDay = calendar.getDay();
        seltctWeek = calendar.getWeek();

        // Refetches the month for the new selection. Its result event then filters the list down
        // to the chosen day.
        new Thread() {
            @Override
            public void run() {
                super.run();
                getCalendarInstances();
            }
        }.start();
        getRemind(date);
    }

    @Override
    public void onYearChange(int year) {

    }

    /**
     * The day of month comes from each instance's start time. Marks are placed on the year and
     * month passed in, not on the instance's own month. Several entries on one day give the same
     * key, so that day gets one mark.
     */
    private void queryCalendarEvent(List<CalendarInstancesBean> data, Map<String, Calendar> map, int year, int month) {
        map.clear();
        for (int i = 0; i < data.size(); i++) {
            int day = Integer.parseInt(DateUtils.getddNullFormat(data.get(i).getStartTime()));
            map.put(getSchemeCalendar(year, month, day, 0xff40db25, "假").toString(),
                    getSchemeCalendar(year, month, day, 0xff40db25, "假"));
        }
        // 更新界面
        mCalendarView.setSchemeDate(map);
    }

    private void query(List<CalendarInstancesBean> data, int year, int month, int day) {
        this.list.clear();
        // The window covers the whole day, with both ends inclusive. For day 7, an instance
        // starting anywhere from 00:00:00 to 23:59:59 on day 7 is kept, and all others are
        // dropped.
        String datepick_start = year + "-" + month + "-" + day + " " + "00:00:00";
        String datepick_end = year + "-" + month + "-" + day + " " + "23:59:59";
        long start = DateUtils.getSDFYEARFormat(datepick_start);
        long end = DateUtils.getSDFYEARFormat(datepick_end);
        for (int i = 0; i < data.size(); i++) {
            long s = data.get(i).getStartTime();
            if (s >= start && s <= end) {
                this.list.add(data.get(i));
            }
        }
        // The title count and adapter data update on the main thread. The adapter receives the
        // same list object this method fills.
        handler.post(new Runnable() {
            @Override
            public void run() {
                tv_remind_title.setText("关怀提醒(" + list.size() + ")");
                dateRemindAdapter.setData(list);
            }
        });
    }

    /**
     * Builds a day carrying a colored scheme label. queryCalendarEvent calls it twice with the
     * same arguments, once for the key and once for the value.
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

    @Override
    public void onPointerCaptureChanged(boolean hasCapture) {

    }

    /**
     * Disposes the event subscription and any pending lunar request, so neither touches views
     * after the activity is destroyed.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (disposable != null) {
            disposable.dispose();
        }
        disposeArray.dispose(0);
    }
}
