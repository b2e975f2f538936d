/*
 * Shows the tasks of one calendar day for a device and lets the user add, open, delete or switch
 * to edit mode on them. Each resume and each calendar selection runs loadData, which rebuilds
 * selectDate from the calendar's selected day and fetches that day's tasks into TaskAdapter.
 * loadStatus fetches status for all tasks and hands it to the shared TaskViewModel. The adapter's
 * callback sends each task either to a delete confirmation or to the edit or detail screen. Three
 * request slots in disposeArray hold the list, status and delete calls.
 */
package com.ds.dsll.product.d8.ui.grow;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bigkoo.pickerview.builder.TimePickerBuilder;
import com.bigkoo.pickerview.view.TimePickerView;
import com.ds.dsll.R;
import com.ds.dsll.module.base.dialog.BaseDialogFragment;
import com.ds.dsll.module.base.dialog.TextDialog;
import com.ds.dsll.module.base.ui.BaseActivity;
import com.ds.dsll.module.data.UserData;
import com.ds.dsll.module.http.DisposeArray;
import com.ds.dsll.module.http.HttpContext;
import com.ds.dsll.module.http.RespObserver;
import com.ds.dsll.module.http.bean.response.D8TaskListBean;
import com.ds.dsll.module.http.bean.response.D8TaskStatus;
import com.ds.dsll.module.http.bean.response.Response;
import com.ds.dsll.old.utis.DateUtils;
import com.haibin.calendarview.Calendar;
import com.haibin.calendarview.CalendarView;

import java.text.SimpleDateFormat;
import java.util.Date;

public class TaskListActivity extends BaseActivity implements CalendarView.OnCalendarSelectListener {

    /**
     * Sets the header to the current month before any day is loaded; loadData then writes the same
     * year-month pattern by hand for the selected day.
     */
    public final static SimpleDateFormat SDF = new SimpleDateFormat("yyyy年MM月");
    /**
     * Slot 0 holds the day's task list, slot 1 the status request and slot 2 a delete. Each
     * observer disposes its own slot when done, and onDestroy disposes all three.
     */
    public final DisposeArray disposeArray = new DisposeArray(3);
    public CalendarView calendarView;
    public RecyclerView taskRv;
    public TaskAdapter taskAdapter;
    public TextView emptyTv;
    public TextView returnTodayTv;
    public ImageView addBtn;
    public TextView dateSelTv;
    public TimePickerView pvDate;
    public ImageView right_image_view, right_sub_image_view;
    public String deviceId;
    public String token;
    public String p2pId;
    /**
     * A zero-padded date string in year-month-day order with dashes. It is sent in the day query
     * and passed to TaskItemActivity as SelDate.
     */
    public String selectDate;

    @Override
    public int getLayoutId() {
        return R.layout.activity_grow_task_list;
    }

    @Override
    public void initData() {
        super.initData();
        // deviceId and p2pId come from the launching intent, while the token comes from the
        // logged-in user data.
        deviceId = getIntent().getStringExtra("deviceId");
        token = UserData.INSTANCE.getToken();
        p2pId = getIntent().getStringExtra("p2pId");
    }

    @Override
    public void initView() {
        super.initView();
        addBtn = findViewById(R.id.add_btn);
        addBtn.setOnClickListener(this);
        findViewById(R.id.left_image_view).setOnClickListener(this);


        calendarView = findViewById(R.id.calendarView);
        calendarView.setOnCalendarSelectListener(this);


        right_sub_image_view = findViewById(R.id.right_sub_image_view);
        right_sub_image_view.setOnClickListener(this);
        right_sub_image_view.setImageResource(R.mipmap.ico_tongji);
        right_sub_image_view.setVisibility(View.VISIBLE);

        right_image_view = findViewById(R.id.right_image_view);
        right_image_view.setOnClickListener(this);
        right_image_view.setImageResource(R.mipmap.ico_pingfen);
        right_image_view.setVisibility(View.VISIBLE);
        // Tag 1 means normal mode and tag 2 means edit mode; handleClick flips between them and
        // tells the adapter.
        right_image_view.setTag(1);
        taskRv = findViewById(R.id.task_list);
        LinearLayoutManager manager = new LinearLayoutManager(this, RecyclerView.VERTICAL, false);
        taskRv.setLayoutManager(manager);
        emptyTv = findViewById(R.id.empty_tv);
        returnTodayTv = findViewById(R.id.empty_action);
        returnTodayTv.setOnClickListener(this);
        taskAdapter = new TaskAdapter(new TaskAdapter.Callback() {
            @Override
            public void delete(D8TaskListBean.DataBean data, int position) {
                // A status 2 task gets only a one-button notice and is never deleted from here.
                // Any other status asks for confirmation, and only the right button calls
                // deleteTask.
                if (data.status == 2) {
                    TextDialog dialog = new TextDialog();
                    dialog.setTitle(R.string.delete_running_task);
                    dialog.setBottomAction(new int[]{R.string.comm_sure});
                    dialog.show(mFragmentManager, "deleteWarn");
                } else {
                    TextDialog dialog = new TextDialog();
                    dialog.setTitle(R.string.comm_warn);
                    dialog.setDesc(R.string.warn_delete);
                    dialog.setBottomAction(new int[]{R.string.comm_cancel, R.string.comm_delete});
                    dialog.setItemClick(new BaseDialogFragment.ItemClick() {
                        @Override
                        public void onRight() {
                            deleteTask(data.id, position);
                        }

                        @Override
                        public void onLeft() {
                        }
                    });
                    dialog.show(mFragmentManager, "deleteWarn");
                }
            }

            @Override
            public void toEdit(D8TaskListBean.DataBean bean) {
                // Only a status 1 task whose taskTime is not before today opens the editor, which
                // also gets deviceId. Every other task opens the detail screen with just the bean.
                if (bean.status == 1 && !DateUtils.isBeforeToday(bean.taskTime)) {
                    Intent intent = new Intent(TaskListActivity.this, TaskItemActivity.class);
                    intent.putExtra("data", bean);
                    intent.putExtra("deviceId", deviceId);
                    startActivity(intent);
                } else {
                    Intent intent = new Intent(TaskListActivity.this, TaskDetailActivity.class);
                    intent.putExtra("data", bean);
                    startActivity(intent);
                }
            }
        });
        taskRv.setAdapter(taskAdapter);
        dateSelTv = findViewById(R.id.date_sel);
        dateSelTv.setText(SDF.format(new Date()));
        dateSelTv.setOnClickListener(this);
    }

    private void deleteTask(int id, int position) {
        // The id is sent as a string. On completion the row at the position passed to the callback
        // is removed locally, with no reload of the day.
        disposeArray.set(2, HttpContext.apply(HttpContext.getApi().deleteTak(id + "", token)).subscribeWith(new RespObserver<Response>() {
            @Override
            public void onCompleted(int code, Response bean) {
                disposeArray.dispose(2);
                taskAdapter.delete(position);
            }
        }));
    }

    private void loadData() {
        Calendar calendar = calendarView.getSelectedCalendar();
        // Month and day below 10 get a leading zero, so year Y, month 5, day 7 gives Y-05-07. This
        // repeats onCalendarSelect's work, because onResume also calls this method directly.
        selectDate = calendar.getYear() + "-"
                + (calendar.getMonth() < 10 ? "0" + calendar.getMonth() : calendar.getMonth())
                + "-" + (calendar.getDay() < 10 ? "0" + calendar.getDay() : calendar.getDay());
        String showDate = calendar.getYear() + "年"
                + (calendar.getMonth() < 10 ? "0" + calendar.getMonth() : calendar.getMonth()) + "月";
        dateSelTv.setText(showDate);
        // Each call replaces whatever request was held in slot 0.
        disposeArray.set(0, HttpContext.apply(HttpContext.getApi().getD8TaskByTime(selectDate, deviceId, token)).subscribeWith(new RespObserver<D8TaskListBean>() {

            @Override
            public void onCompleted(int code, D8TaskListBean bean) {
                disposeArray.dispose(0);
                // A null bean, null data or an empty list all show the empty text. The
                // return-to-today action appears only when the selected day is not today, since
                // from today it would change nothing.
                if (bean != null && bean.data != null && bean.data.size() > 0) {
                    taskRv.setVisibility(View.VISIBLE);
                    emptyTv.setVisibility(View.GONE);
                    taskAdapter.setData(bean.data);
                    returnTodayTv.setVisibility(View.GONE);
                } else {
                    taskRv.setVisibility(View.GONE);
                    emptyTv.setVisibility(View.VISIBLE);
                    if (calendar.isCurrentDay()) {
                        returnTodayTv.setVisibility(View.GONE);
                    } else {
                        returnTodayTv.setVisibility(View.VISIBLE);
                    }
                }
            }
        }));
    }

    private void loadStatus() {
        // bean.data goes straight to the shared TaskViewModel, whose parseStatus treats a null or
        // empty list as no statuses.
        disposeArray.set(1, HttpContext.apply(HttpContext.getApi().getAllTask(deviceId, token)).subscribeWith(new RespObserver<D8TaskStatus>() {
            @Override
            public void onCompleted(int code, D8TaskStatus bean) {
                disposeArray.dispose(1);
                TaskViewModel.Instance.parseStatus(bean.data);
            }
        }));

    }


    @Override
    public void onCalendarSelect(Calendar calendar, boolean isClick) {
        selectDate = calendar.getYear() + "-"
                + (calendar.getMonth() < 10 ? "0" + calendar.getMonth() : calendar.getMonth())
                + "-" + (calendar.getDay() < 10 ? "0" + calendar.getDay() : calendar.getDay());
        // Hides the add button for past days, so tasks can be added only for today or later.
        if (DateUtils.isBeforeToday(selectDate)) {
            addBtn.setVisibility(View.GONE);
        } else {
            addBtn.setVisibility(View.VISIBLE);
        }
        loadData();
    }

    @Override
    public void onCalendarOutOfRange(Calendar calendar) {
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume so that tasks added or edited in other screens show up on return.
        loadData();
        loadStatus();
    }

    @Override
    public void onDestroy() {
        disposeArray.dispose(0);
        disposeArray.dispose(1);
        disposeArray.dispose(2);
        super.onDestroy();
    }

    private void showDateDialog() {
        // The picker's callback only moves the calendar to the chosen day.
        pvDate = new TimePickerBuilder(this, (date, v) -> {// jump the calendar to the picked date
            calendarView.scrollToCalendar(DateUtils.getYear(date), DateUtils.getMonth(date), DateUtils.getDay(date));
        }).setTextColorCenter(getColor(R.color.HomeSelectTextColor)).setLineSpacingMultiplier(2.0f).setDecorView((ViewGroup) (getWindow().getDecorView().findViewById(android.R.id.content))).setLayoutRes(R.layout.dialog_bottom_date_choose, v -> {
            View close_btn = v.findViewById(R.id.close_btn);
            close_btn.setOnClickListener(view -> {
                pvDate.dismiss();
            });
            TextView title = v.findViewById(R.id.tv_title);
            title.setText("选择日期");

            TextView ok_btn = v.findViewById(R.id.tv_ok);
            ok_btn.setOnClickListener(view -> {
                // returnData passes the wheel's current date to the callback above before the
                // dialog closes; the close button dismisses without it.
                pvDate.returnData();
                pvDate.dismiss();
            });
        }).build();
        // The picker always opens on today, not on the day currently selected in the calendar.
        java.util.Calendar instance = java.util.Calendar.getInstance();
        instance.setTime(new Date());
        pvDate.setDate(instance);
        pvDate.show();
    }

    @Override
    public void handleClick(int id) {
        super.handleClick(id);
        if (id == R.id.add_btn) {
            startActivity(new Intent(this, TaskItemActivity.class).putExtra("deviceId", deviceId).putExtra("SelDate", selectDate).putExtra("p2pId", p2pId));
        } else if (id == R.id.left_image_view) {
            finish();
        } else if (id == R.id.date_sel) {
            showDateDialog();
        } else if (id == R.id.empty_action) {
            // Brings the calendar back to today from the empty-day action.
            calendarView.scrollToCurrent();
        } else if (id == R.id.right_image_view) {
            if ((int) right_image_view.getTag() == 1) {
                right_image_view.setTag(2);
                taskAdapter.setEditMode(true);
            } else {
                right_image_view.setTag(1);
                taskAdapter.setEditMode(false);
            }
        } else if (id == R.id.right_sub_image_view) {
            // The growth screen receives the id under the key device_id, not deviceId as the other
            // screens here do.
            startActivity(new Intent(this, GrowthActivity.class).putExtra("device_id", deviceId));
        }
    }
}
