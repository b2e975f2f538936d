/*
 * Screen for creating a periodic temporary password on an A8 lock: the user names it, picks a date
 * range, a daily time window and weekdays, then submits. initData seeds defaults from the current
 * clock. initView wires each field to a picker with a code (1 start date, 2 end date, 3 start
 * time, 4 end time) that refreshTime uses to store the choice, and setDataToView draws the first
 * values. generatePwd validates input, builds an AddUserCmd, generates the password and hands both
 * to a GenPeriodPwdTask. The result is posted through mHandler to open TempPwdDetailActivity or
 * show the error, and dismissLoadingDialog releases dialog and task together.
 */
package com.ds.dsll.product.a8.ui.home;

import android.app.AlertDialog;
import android.content.Intent;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.DialogFragment;

import com.bigkoo.pickerview.builder.TimePickerBuilder;
import com.bigkoo.pickerview.view.TimePickerView;
import com.ds.dsll.R;
import com.ds.dsll.module.base.dialog.ProgressDialog;
import com.ds.dsll.module.base.ui.BaseActivity;
import com.ds.dsll.module.base.util.LogUtil;
import com.ds.dsll.old.utis.DateUtil;
import com.ds.dsll.old.utis.ToastUtil;
import com.ds.dsll.old.utis.Utils;
import com.ds.dsll.product.a8.protocal.cmd.AddUserCmd;
import com.ds.dsll.product.a8.protocal.cmd.UserCmd;
import com.ds.dsll.product.a8.protocal.remote.GenPeriodPwdTask;
import com.ds.dsll.product.a8.protocal.remote.RemoteTask;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Random;

public class EditTempPwdActivity extends BaseActivity {
    public TimePickerView pvTime;
    public TimePickerView pvDate;
    public TextView tvDateStart;
    public TextView tvDateEnd;
    public TextView tvTimeStart;
    public TextView tvTimeEnd;
    public TextView tvPeriodicity;
    public EditText etDesc;

    public String bleKey;
    public String p2pId;
    public String productNo;
    public boolean fromDetail;
    public String deviceId;
    public String deviceName;

    /**
     * Daily window as HH:mm strings; generatePwd and showTimeDialog split them on the colon, so
     * they must keep that form.
     */
    public String startTime, endTime;
    /**
     * Date range as epoch milliseconds; by default startDate is today's midnight and endDate one
     * second before the next midnight.
     */
    public long startDate, endDate;

    /**
     * Task for the request in flight; dismissLoadingDialog finishes and clears it.
     */
    public GenPeriodPwdTask task;

    /**
     * Generated in generatePwd before the request is sent, and read by the success callback for
     * the detail screen.
     */
    public String pwd;

    /**
     * Index 0 is Sunday through index 6 Saturday, matching multiChoiceItems; all days start
     * ticked.
     */
    public final boolean[] periodicities = {true, true, true, true, true, true, true};
    public final String[] multiChoiceItems = new String[]{"每周日", "每周一", "每周二", "每周三", "每周四", "每周五", "每周六"};

    private void generatePwd() {
        String name = etDesc.getText().toString();
        if (TextUtils.isEmpty(name)) {
            Toast.makeText(EditTempPwdActivity.this, "请输入标签名称", Toast.LENGTH_SHORT).show();
            return;
        }

        // Equal dates are accepted, which gives a one-day range.
        if (startDate > endDate) {
            Toast.makeText(EditTempPwdActivity.this, "结束日期必须大于等于开始日期", Toast.LENGTH_SHORT).show();
            return;
        }
        // Both times are set on the same calendar for today, so only the time of day is compared:
        // 09:30 to 09:00 is rejected, 09:00 to 09:00 is accepted.
        Calendar calendar = Calendar.getInstance();
        String[] startTimes = startTime.split(":");
        String[] endTimes = endTime.split(":");
        calendar.set(Calendar.HOUR_OF_DAY, Integer.parseInt(startTimes[0]));
        calendar.set(Calendar.MINUTE, Integer.parseInt(startTimes[1]));
        long start = calendar.getTimeInMillis();
        calendar.set(Calendar.HOUR_OF_DAY, Integer.parseInt(endTimes[0]));
        calendar.set(Calendar.MINUTE, Integer.parseInt(endTimes[1]));
        if (start > calendar.getTimeInMillis()) {
            Toast.makeText(EditTempPwdActivity.this, "有效时段结束时间必须大于等于开始时间", Toast.LENGTH_SHORT).show();
            return;
        }

        // A ticked weekday is encoded as 0 and an unticked one as 1; with every day ticked the
        // array is seven 0s.
        String[] periodArray = new String[]{"1", "1", "1", "1", "1", "1", "1"};

        for (int i = 0; i < periodicities.length; i++) {
            periodArray[i] = periodicities[i] ? "0" : "1";
        }

        // The callback reads pwd, which is assigned below before task.action is called, and the
        // name captured above.
        task = new GenPeriodPwdTask(p2pId, productNo, deviceId, fromDetail, new RemoteTask.Result() {
            @Override
            public void result(int result, String errmsg) {
                if (result == 0) {
                    // Both outcomes are posted through mHandler and both call
                    // dismissLoadingDialog, which also finishes and clears the task.
                    mHandler.post(() -> {
                        dismissLoadingDialog();
                        Intent intent = new Intent(EditTempPwdActivity.this, TempPwdDetailActivity.class);
                        intent.putExtra("deviceId", deviceId);
                        intent.putExtra("deviceName", deviceName);
                        intent.putExtra("name", name);
                        intent.putExtra("startDate", startDate);
                        intent.putExtra("endDate", endDate);
                        intent.putExtra("startTime", startTime);
                        intent.putExtra("endTime", endTime);
                        intent.putExtra("endTime", endTime);
                        intent.putExtra("pwd", pwd);
                        // The weekday label is passed as shown on screen, for example 每天 or a
                        // comma list.
                        intent.putExtra("periodicity", tvPeriodicity.getText().toString());
                        intent.putExtra("createTime", System.currentTimeMillis());
                        startActivity(intent);
                        finish();
                    });
                } else {
                    mHandler.post(() -> {
                        ToastUtil.show(EditTempPwdActivity.this, errmsg);
                        dismissLoadingDialog();
                    });
                }
            }
        });

        // Random user number in 1..65000: nextInt(65000) yields 0..64999 and one is added.
        int user = new Random().nextInt(65000) + 1;
        // Type 3 user named with the label text; the range and window are stored as separate hour
        // and minute strings.
        UserCmd.User userUp = new UserCmd.User(3, name);
        userUp.periodArray = periodArray;
        userUp.startDate = startDate;
        userUp.endDate = endDate;
        userUp.startHour = startTimes[0];
        userUp.startMinute = startTimes[1];
        userUp.endHour = endTimes[0];
        userUp.endMinute = endTimes[1];
        AddUserCmd addUserCmd = new AddUserCmd(userUp, bleKey, user, null);

        // The password is generated here and passed to the task together with the command and the
        // value 200.
        pwd = Utils.getPwdCode();
        LogUtil.d("pcm", "gen pwd");
        task.action(addUserCmd, 200, pwd);

        // Shown after the request starts; showLoadingDialog adds no second dialog if one tagged
        // EditPwd already exists.
        showLoadingDialog();
    }

    private void showDateDialog(int start) {
        // The builder callback fires only when tv_ok calls returnData; close_btn dismisses without
        // changing anything.
        pvDate = new TimePickerBuilder(this, (date, v) -> {
            Log.d("EditTempPwdActivity", "showDateDialog " + date.getTime());
            refreshTime(start, date);
        }).setTextColorCenter(getColor(R.color.HomeSelectTextColor))
                .setLineSpacingMultiplier(2f)
                .setDecorView(getWindow().getDecorView().findViewById(android.R.id.content))
                .setLayoutRes(R.layout.dialog_bottom_date_choose, v -> {
                    View btn = v.findViewById(R.id.close_btn);
                    btn.setOnClickListener(v1 -> pvDate.dismiss());
                    TextView title = v.findViewById(R.id.tv_title);
                    title.setText("选择日期");
                    TextView tv_ok = v.findViewById(R.id.tv_ok);
                    tv_ok.setOnClickListener(v2 -> {
                        pvDate.returnData();
                        pvDate.dismiss();
                    });
                }).build();

        Calendar calendar = Calendar.getInstance();
        // Code 1 presets the picker with startDate; any other code uses endDate.
        calendar.setTime(new Date((start == 1) ? startDate : endDate));
        pvDate.setDate(calendar);
        pvDate.show();
    }

    /**
     * 弹出星期多选框，确定后刷新重复日期的显示
     */
    private void showPeriodicityDialog() {
        boolean[] checked = periodicities.clone();
        new AlertDialog.Builder(this)
                .setMultiChoiceItems(multiChoiceItems, checked, (dialog, which, isChecked) -> {
                    // Ticks go into a copy; 确定 copies them into periodicities and refreshes the
                    // label, 取消 discards them.
                    checked[which] = isChecked;
                })
                .setTitle("选择重复日期")
                .setPositiveButton("确定", (dialog, which) -> {
                    System.arraycopy(checked, 0, periodicities, 0, periodicities.length);
                    refreshPeriodicity();
                })
                .setNegativeButton("取消", null)
                .show();

    }

    private void showTimeDialog(int start) {
        pvTime = new TimePickerBuilder(this, (date, v) -> {
            Log.d("EditTempPwdActivity", "showTimeDialog " + date.getTime());
            refreshTime(start, date);
        }).setTextColorCenter(getColor(R.color.HomeSelectTextColor))
                .setLineSpacingMultiplier(2f)
                .setDecorView(getWindow().getDecorView().findViewById(android.R.id.content))
                .setLayoutRes(R.layout.dialog_bottom_date_choose, v -> {
                    View btn = v.findViewById(R.id.close_btn);
                    btn.setOnClickListener(v1 -> pvTime.dismiss());
                    TextView title = v.findViewById(R.id.tv_title);
                    title.setText("选择时间");
                    TextView tv_ok = v.findViewById(R.id.tv_ok);
                    tv_ok.setOnClickListener(v2 -> {
                        pvTime.returnData();
                        pvTime.dismiss();
                    });
                })
                .setType(new boolean[]{false, false, false, true, true, false})
                .build();
        Calendar calendar = Calendar.getInstance();
        // Code 3 presets the start time; any other code uses the end time.
        String time = (start == 3) ? startTime : endTime;
        String[] times = time.split(":");
        calendar.set(Calendar.HOUR_OF_DAY, Integer.parseInt(times[0]));
        calendar.set(Calendar.MINUTE, Integer.parseInt(times[1]));
        pvTime.setDate(calendar);
        pvTime.show();
    }

    private void refreshPeriodicity() {
        List<String> list = new ArrayList<>();
        boolean isAll = true;
        // For example, Monday and Friday ticked gives 每周一,每周五; nothing ticked gives an empty
        // label.
        for (int i = 0; i < periodicities.length; i++) {
            boolean periodicity = periodicities[i];
            isAll = isAll && periodicity;
            if (periodicity) {
                list.add(multiChoiceItems[i]);
            }
        }
        // All seven ticked shows 每天 instead of the list.
        if (isAll) {
            tvPeriodicity.setText("每天");
        } else {
            tvPeriodicity.setText(String.join(",", list));
        }
    }

    private void refreshTime(int start, Date date) {
        // Code 0, used by setDataToView with a null date, matches no case, so the date is never
        // read and the four labels are just redrawn.
        switch (start) {
            case 1:
                startDate = date.getTime();
                break;
            case 2:
                endDate = date.getTime();
                break;
            case 3:
                startTime = DateUtil.transferLongToDate("HH:mm", date.getTime());
                break;
            case 4:
                endTime = DateUtil.transferLongToDate("HH:mm", date.getTime());
                break;
            default:
                break;
        }
        tvDateStart.setText(DateUtil.transferLongToDate("yyyy年MM月dd日", startDate));
        tvDateEnd.setText(DateUtil.transferLongToDate("yyyy年MM月dd日", endDate));
        tvTimeStart.setText(startTime);
        tvTimeEnd.setText(endTime);
    }

    @Override
    public void initData() {
        super.initData();
        Intent intent = getIntent();
        bleKey = intent.getStringExtra("bleBindKey");
        p2pId = intent.getStringExtra("p2pId");
        productNo = intent.getStringExtra("productNo");
        fromDetail = intent.getBooleanExtra("key_from", false);
        deviceId = intent.getStringExtra("deviceId");
        deviceName = intent.getStringExtra("name");

        Calendar calendar = Calendar.getInstance();
        startTime = DateUtil.transferLongToDate("HH:mm", calendar.getTimeInMillis());
        int hour = calendar.get(Calendar.HOUR_OF_DAY);
        // After 23:00, adding an hour would cross midnight, so the end is pinned to 23:59; for
        // example at 14:20 the window is 14:20 to 15:20, and at 23:10 it is 23:10 to 23:59.
        if (hour > 22) {
            endTime = "23:59";
        } else {
            calendar.add(Calendar.HOUR_OF_DAY, 1);
            endTime = DateUtil.transferLongToDate("HH:mm", calendar.getTimeInMillis());
        }

        // The hour was added only when hour ≤ 22, so the day is unchanged; this set moves to
        // today's midnight but leaves the millisecond field as it was.
        calendar.set(calendar.get(Calendar.YEAR),
                calendar.get(Calendar.MONTH),
                calendar.get(Calendar.DAY_OF_MONTH),
                0, 0, 0);
        startDate = calendar.getTimeInMillis();
        calendar.add(Calendar.DAY_OF_MONTH, 1);
        // One second before the next midnight, that is 23:59:59 of today.
        endDate = calendar.getTimeInMillis() - 1000;
    }

    @Override
    public void initView() {
        super.initView();

        findViewById(R.id.left_image_view).setOnClickListener(v -> finish());
        ((TextView) findViewById(R.id.center_text_view)).setText("生成周期密码");

        tvDateStart = findViewById(R.id.tv_date_start);
        tvDateStart.setOnClickListener(v -> showDateDialog(1));
        tvDateEnd = findViewById(R.id.tv_date_end);
        tvDateEnd.setOnClickListener(v -> showDateDialog(2));
        tvTimeStart = findViewById(R.id.tv_time_start);
        tvTimeStart.setOnClickListener(v -> showTimeDialog(3));
        tvTimeEnd = findViewById(R.id.tv_time_end);
        tvTimeEnd.setOnClickListener(v -> showTimeDialog(4));
        tvPeriodicity = findViewById(R.id.tv_periodicity);
        tvPeriodicity.setOnClickListener(v -> showPeriodicityDialog());
        etDesc = findViewById(R.id.et_desc);
        etDesc.setFilters(new InputFilter[]{filter});
        // All validation happens on submit in generatePwd; nothing is checked as the fields
        // change.
        findViewById(R.id.tv_ok).setOnClickListener(v -> generatePwd());
    }

    @Override
    public void setDataToView() {
        super.setDataToView();
        refreshTime(0, null);
        refreshPeriodicity();
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_a8_temp_pwd_edit;
    }

    private void showLoadingDialog() {
        // Looked up by tag so that repeated submits reuse a dialog that is already showing.
        DialogFragment loadingDialog = (ProgressDialog) getSupportFragmentManager().findFragmentByTag("EditPwd");
        if (loadingDialog == null) {
            loadingDialog = new ProgressDialog();
            loadingDialog.setCancelable(false);
            ((ProgressDialog) loadingDialog).setAutoDismissDuration(10000L);
            loadingDialog.show(getSupportFragmentManager(), "EditPwd");
        }
    }

    private void dismissLoadingDialog() {
        ProgressDialog loadingDialog = (ProgressDialog) getSupportFragmentManager().findFragmentByTag("EditPwd");
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
        // Finishing and nulling the task here releases it on both the success path and the error
        // path.
        if (task != null) {
            task.finish();
            task = null;
        }
    }

    /**
     * Weight limit for etDesc: 8 ASCII characters or 4 others.
     */
    public final int maxLen = 8;
    // 限制标签长度：ASCII 字符计 1，其余字符计 2
    public final InputFilter filter = new InputFilter() {
        @Override
        public CharSequence filter(CharSequence source, int start, int end,
                                   Spanned dest, int dstart, int dend) {

            // The first pass sums the weight of the text that stays, skipping the span
            // dstart..dend being replaced.
            int dindex = 0;
            int count = 0;

            while (count <= maxLen && dindex < dest.length()) {
                char c = dest.charAt(dindex++);
                // dindex has already been advanced, so this tests whether char index dindex-1 lies
                // in [dstart, dend).
                if (dindex > dstart && dindex <= dend) {
                    continue;
                }
                if (c < 128) {
                    count = count + 1;
                } else {
                    count = count + 2;
                }
            }

            // The kept text alone is over the limit; the first loop stopped right after the
            // character at dindex-1 that crossed it.
            if (count > maxLen) {
                return dest.subSequence(0, dindex - 1);
            }

            // The second pass adds characters of the input until the limit is passed.
            int sindex = 0;
            while (count <= maxLen && sindex < source.length()) {
                char c = source.charAt(sindex++);
                if (c < 128) {
                    count = count + 1;
                } else {
                    count = count + 2;
                }
            }

            // Drops the character that crossed the limit; for example with abcdef (weight 6) in
            // the field, typing 中文 gives 中 a total of 8, which is kept, and 文 a total of 10, so
            // only 中 is returned.
            if (count > maxLen) {
                sindex--;
            }

            return source.subSequence(0, sindex);
        }
    };
}
