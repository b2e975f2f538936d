/*
 * Shows growth statistics for one user of a device, whose id arrives as an intent extra. Once the
 * view is ready, it fetches the device's users and makes the first one current. For that user it
 * loads a summary record and three charts: completion-rate trend curves, task counts and task
 * durations. Each chart has its own year/month/week/day selector, and picking a period restyles
 * that selector's four buttons and refetches only that chart. Every request holds its own slot in
 * a shared DisposeArray, which is released when its response arrives and disposed in bulk when the
 * activity is destroyed.
 */
package com.ds.dsll.product.d8.ui.grow;

import android.graphics.Color;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bigkoo.pickerview.builder.OptionsPickerBuilder;
import com.bigkoo.pickerview.view.OptionsPickerView;
import com.contrarywind.view.WheelView;
import com.ds.dsll.R;
import com.ds.dsll.module.base.ui.BaseActivity;
import com.ds.dsll.module.data.UserData;
import com.ds.dsll.module.http.DisposeArray;
import com.ds.dsll.module.http.HttpContext;
import com.ds.dsll.module.http.RespObserver;
import com.ds.dsll.module.http.bean.response.D8UsersBean;
import com.ds.dsll.old.utis.DateUtils;
import com.ds.dsll.product.d8.bean.SelectTaskRateBean;
import com.ds.dsll.product.d8.ui.grow.bean.PointDataBean;
import com.ds.dsll.product.d8.ui.grow.bean.SelectTaskAppCountBean;
import com.ds.dsll.product.d8.ui.grow.bean.SelectTaskDurationBean;
import com.ds.dsll.product.d8.ui.grow.bean.SelectTaskRecordBean;
import com.ds.dsll.product.d8.ui.grow.view.DoubleColumnarView;
import com.ds.dsll.product.d8.ui.grow.view.GrowthCurveView;
import com.ds.dsll.product.d8.ui.grow.view.SingleColumnarView;

import java.util.ArrayList;
import java.util.List;

public class GrowthActivity extends BaseActivity {

    /**
     * Intent extra key that callers must use to pass the device id, which initData reads.
     */
    public static final String KEY_DEVICE_ID = "device_id";
    public String deviceId;

    public TextView tvTitle;
    public ImageView left_image_view;
    public TextView tv_user;
    public LinearLayout llFormat;
    public LinearLayout llNumber;
    public LinearLayout llNumberType;
    public LinearLayout llPunctuality;
    public LinearLayout llTrend;

    public GrowthCurveView rcvTrend;
    public TextView tvFormatYear;
    public TextView tvFormatMonth;
    public TextView tvFormatWeek;
    public TextView tvFormatDay;
    public TextView tvSky;
    public TextView tvAccomplishRate;
    public TextView tvAccomplishNumber;
    public TextView tvTime;
    public TextView tvNumberYear;
    public TextView tvNumberMonth;
    public TextView tvNumberWeek;
    public TextView tvNumberDay;
    public DoubleColumnarView dcvPlan;
    public TextView tvPunctualityYear;
    public TextView tvPunctualityMonth;
    public TextView tvPunctualityWeek;
    public TextView tvPunctualityDay;
    public SingleColumnarView dcvPunctuality;
    public TextView tvFormat;
    public TextView tvNumberNo;
    public TextView tvPunctualityNo;

    /**
     * Users of the device, filled in loadUser. The picker lists their names in this same order, so
     * a wheel index maps straight back to an entry here.
     */
    public final List<D8UsersBean.DataBean> users = new ArrayList<>();
    /**
     * Stays null until loadUser gets a non-empty list, and the three chart loaders return without
     * requesting while it is null.
     */
    public D8UsersBean.DataBean currentUser;
    /**
     * These are the three series fed to rcvTrend: pointDataBeanList from zrwl, mTimeLimitList from
     * xsrwl and mCommonList from ptrwl, each value times 100. All three are rebuilt together on
     * each rate response, so they keep the same length and the same time labels.
     */
    public final List<PointDataBean> pointDataBeanList = new ArrayList<>();
    public final List<PointDataBean> mTimeLimitList = new ArrayList<>();
    public final List<PointDataBean> mCommonList = new ArrayList<>();
    /**
     * Rebuilt each time the picker opens. Its button lambdas read this field, which build()
     * assigns before any button can be tapped.
     */
    public OptionsPickerView changeUserDialog;

    /**
     * Backs dcvPlan, and punctualityList below backs dcvPunctuality; each is replaced wholesale on
     * a successful response.
     */
    public final List<SelectTaskAppCountBean.Data> columnarList = new ArrayList<>();
    public final List<SelectTaskDurationBean.Data> punctualityList = new ArrayList<>();

    /**
     * Five request slots: 0 for the user list, 1 for the summary record, 2 for the rate trend, 3
     * for task counts and 4 for task durations.
     */
    public final DisposeArray disposeArray = new DisposeArray(5);

    @Override
    public int getLayoutId() {
        return R.layout.activity_growth;
    }

    @Override
    public void initData() {
        super.initData();
        // May be null if the extra is missing; it is passed unchanged into every request.
        deviceId = getIntent().getStringExtra(KEY_DEVICE_ID);
    }

    @Override
    public void initView() {
        super.initView();

        tvTitle = findViewById(R.id.center_text_view);
        tvTitle.setText("成长分析");
        left_image_view = findViewById(R.id.left_image_view);
        // The activity itself is the click listener here and for the twelve period buttons below,
        // and handleClick dispatches on the view id.
        left_image_view.setOnClickListener(this);
        tv_user = findViewById(R.id.tv_user);
        // Opening the picker before loadUser has filled users only shows a toast.
        tv_user.setOnClickListener(view -> showChangeUserDialog());

        rcvTrend = findViewById(R.id.rcv_trend);
        tvFormatYear = findViewById(R.id.tv_format_year);
        tvFormatMonth = findViewById(R.id.tv_format_month);
        tvFormatWeek = findViewById(R.id.tv_format_week);
        tvFormatDay = findViewById(R.id.tv_format_day);
        tvFormatYear.setOnClickListener(this);
        tvFormatMonth.setOnClickListener(this);
        tvFormatWeek.setOnClickListener(this);
        tvFormatDay.setOnClickListener(this);

        tvSky = findViewById(R.id.tv_sky);
        tvAccomplishRate = findViewById(R.id.tv_accomplish_rate);
        tvAccomplishNumber = findViewById(R.id.tv_accomplish_number);
        tvTime = findViewById(R.id.tv_time);
        // Shows today's date, taken once when the view is built.
        tvTime.setText(DateUtils.getYMDtextFormat(System.currentTimeMillis()));

        tvNumberYear = findViewById(R.id.tv_number_year);
        tvNumberMonth = findViewById(R.id.tv_number_month);
        tvNumberWeek = findViewById(R.id.tv_number_week);
        tvNumberDay = findViewById(R.id.tv_number_day);
        tvNumberYear.setOnClickListener(this);
        tvNumberMonth.setOnClickListener(this);
        tvNumberWeek.setOnClickListener(this);
        tvNumberDay.setOnClickListener(this);
        dcvPlan = findViewById(R.id.dcv_plan);

        tvPunctualityYear = findViewById(R.id.tv_punctuality_year);
        tvPunctualityMonth = findViewById(R.id.tv_punctuality_month);
        tvPunctualityWeek = findViewById(R.id.tv_punctuality_week);
        tvPunctualityDay = findViewById(R.id.tv_punctuality_day);
        dcvPunctuality= findViewById(R.id.dcv_punctuality);
        tvPunctualityYear.setOnClickListener(this);
        tvPunctualityMonth.setOnClickListener(this);
        tvPunctualityWeek.setOnClickListener(this);
        tvPunctualityDay.setOnClickListener(this);

        llTrend = findViewById(R.id.ll_trend);
        llFormat = findViewById(R.id.ll_format);
        tvFormat = findViewById(R.id.tv_format);
        llNumberType = findViewById(R.id.ll_number_type);
        llNumber = findViewById(R.id.ll_number);
        tvNumberNo = findViewById(R.id.tv_number_no);
        llPunctuality = findViewById(R.id.ll_punctuality);
        tvPunctualityNo = findViewById(R.id.tv_punctuality_no);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if(disposeArray != null) {
            // Disposing all slots keeps pending responses from reaching callbacks that write into
            // views of a destroyed activity.
            disposeArray.dispose();
        }
    }

    @Override
    public void setDataToView() {
        super.setDataToView();

        // Loading starts here, after initView, because every response callback writes into views
        // that initView looked up.
        loadUser();
    }

    private void loadUser(){
        // Fetches the device's users with the stored token. The callback owns slot 0 and releases
        // it before handling the data.
        disposeArray.set(0, HttpContext.apply(HttpContext.getApi().getD8UserByStatus(deviceId, UserData.INSTANCE.getToken()))
                .subscribeWith(new RespObserver<D8UsersBean>() {
            @Override
            public void onCompleted(int code, D8UsersBean response) {
                disposeArray.dispose(0);
                if(response != null){
                    // A null response or empty list leaves users and currentUser unchanged, so no
                    // charts load and the user picker only shows a toast.
                    if(response.data != null && response.data.size() > 0) {
                        users.clear();
                        users.addAll(response.data);
                        // The first user in the response becomes the current user.
                        refreshUser(response.data.get(0));

                        setSelectFormat(1);
                        setSelectNumber(1);
                        setPunctualityFormat(1);
                    }
                }
            }
        }));
    }

    private void refreshUser(D8UsersBean.DataBean user){
        // currentUser must be set before the selector calls below, since the three loaders read
        // its id and return while it is null.
        currentUser = user;
        tv_user.setText(currentUser.username);

        // The summary fields do not depend on a period, so they are fetched once per user switch.
        getUserData();

        // Every user switch resets all three charts to the year period (type 1), and each call
        // also sends that chart's request.
        setSelectFormat(1);
        setSelectNumber(1);
        setPunctualityFormat(1);
    }

    private void getUserData(){
        disposeArray.set(1, HttpContext.apply(HttpContext.getApi().selectTaskRecord(deviceId, String.valueOf(currentUser.id), UserData.INSTANCE.getToken()))
                .subscribeWith(new RespObserver<SelectTaskRecordBean>() {
                    @Override
                    public void onCompleted(int code, SelectTaskRecordBean response) {
                        disposeArray.dispose(1);
                        if(response != null){
                            if(response.getData() != null) {
                                // pbts and jhwcs are shown as raw numbers through string
                                // concatenation.
                                tvSky.setText(""+response.getData().getPbts());
                                // jhwcl is a fraction, scaled by 100 and shown with one decimal;
                                // for example, 0.856 gives "85.6" and the label reads "85.6%".
                                // String.format uses the default locale, so the decimal separator
                                // follows it.
                                String rate = String.format("%.1f", (response.getData().getJhwcl()*100.0));
                                tvAccomplishRate.setText(rate+"%");
                                tvAccomplishNumber.setText(""+response.getData().getJhwcs());
                            }
                        }
                    }
                }));
    }

    // 百分比
    private void getTaskRate(String type){
        if (currentUser == null) {
            return;
        }
        disposeArray.set(2, HttpContext.apply(HttpContext.getApi().selectTaskRate(deviceId, String.valueOf(currentUser.id), type, UserData.INSTANCE.getToken()))
                .subscribeWith(new RespObserver<SelectTaskRateBean>() {
                    @Override
                    public void onCompleted(int code, SelectTaskRateBean response) {
                        disposeArray.dispose(2);
                        // A null response or a non-zero code leaves the previous curve and its
                        // visibility unchanged.
                        if(response != null && response.code == 0){
                            List<SelectTaskRateBean.Data> dataList = response.getData();

                            pointDataBeanList.clear();
                            mTimeLimitList.clear();
                            mCommonList.clear();
                            for(int i = 0; i < dataList.size(); ++i){
                                // Each rate is a fraction turned into a percent float, so 0.25
                                // becomes 25.0.
                                float zrwl = (float) (dataList.get(i).getZrwl()*100.0);
                                float xsrwl = (float) (dataList.get(i).getXsrwl()*100.0);
                                float ptrwl = (float) (dataList.get(i).getPtrwl()*100.0);

                                PointDataBean pdb = new PointDataBean(dataList.get(i).getTime(), zrwl);
                                pointDataBeanList.add(pdb);
                                PointDataBean pdb1 = new PointDataBean(dataList.get(i).getTime(), xsrwl);
                                mTimeLimitList.add(pdb1);
                                PointDataBean pdb2 = new PointDataBean(dataList.get(i).getTime(), ptrwl);
                                mCommonList.add(pdb2);
                            }

                            // The curve view receives all three series even when they are empty,
                            // and visibility is decided afterwards.
                            rcvTrend.setYValues(pointDataBeanList, mTimeLimitList, mCommonList);

                            // With points, the trend legend, period selector and curve are shown;
                            // with none, they are hidden and the tvFormat placeholder is shown
                            // instead.
                            if(dataList.size() > 0){
                                llTrend.setVisibility(View.VISIBLE);
                                llFormat.setVisibility(View.VISIBLE);
                                rcvTrend.setVisibility(View.VISIBLE);
                                tvFormat.setVisibility(View.GONE);
                            } else {
                                llTrend.setVisibility(View.GONE);
                                llFormat.setVisibility(View.GONE);
                                rcvTrend.setVisibility(View.GONE);
                                tvFormat.setVisibility(View.VISIBLE);
                            }
                        }
                    }
                }));
    }

    // 任务数
    private void getTaskAppCount(String type){
        if (currentUser == null) {
            return;
        }
        disposeArray.set(3, HttpContext.apply(HttpContext.getApi().selectTaskAppCount(deviceId, String.valueOf(currentUser.id), type, UserData.INSTANCE.getToken()))
                .subscribeWith(new RespObserver<SelectTaskAppCountBean>() {
                    @Override
                    public void onCompleted(int code, SelectTaskAppCountBean response) {
                        disposeArray.dispose(3);
                        if(response != null){
                            if(response.code == 0) {
                                columnarList.clear();
                                // The response entries are copied into columnarList, which dcvPlan
                                // reads.
                                columnarList.addAll(response.getData());

                                dcvPlan.updateThisData(columnarList);

                                // Empty data hides the type legend, the selector and the chart,
                                // and shows tvNumberNo instead.
                                if(columnarList.size() > 0){
                                    llNumberType.setVisibility(View.VISIBLE);
                                    llNumber.setVisibility(View.VISIBLE);
                                    dcvPlan.setVisibility(View.VISIBLE);
                                    tvNumberNo.setVisibility(View.GONE);
                                } else {
                                    llNumberType.setVisibility(View.GONE);
                                    llNumber.setVisibility(View.GONE);
                                    dcvPlan.setVisibility(View.GONE);
                                    tvNumberNo.setVisibility(View.VISIBLE);
                                }
                            }
                        }
                    }
                }));
    }

    // 任务时长
    private void getTaskDuration(String type){
        if (currentUser == null) {
            return;
        }
        disposeArray.set(4, HttpContext.apply(HttpContext.getApi().selectTaskDuration(deviceId, String.valueOf(currentUser.id), type, UserData.INSTANCE.getToken()))
                .subscribeWith(new RespObserver<SelectTaskDurationBean>() {
                    @Override
                    public void onCompleted(int code, SelectTaskDurationBean response) {
                        disposeArray.dispose(4);
                        if(response != null){
                            if(response.code == 0) {
                                punctualityList.clear();
                                // The entries are copied into punctualityList, which
                                // dcvPunctuality reads.
                                punctualityList.addAll(response.getData());

                                dcvPunctuality.updateThisData(punctualityList);

                                // Empty data hides the selector and the chart, and shows
                                // tvPunctualityNo instead.
                                if(punctualityList.size() > 0){
                                    llPunctuality.setVisibility(View.VISIBLE);
                                    dcvPunctuality.setVisibility(View.VISIBLE);
                                    tvPunctualityNo.setVisibility(View.GONE);
                                } else {
                                    llPunctuality.setVisibility(View.GONE);
                                    dcvPunctuality.setVisibility(View.GONE);
                                    tvPunctualityNo.setVisibility(View.VISIBLE);
                                }
                            }
                        }
                    }
                }));
    }

    // 1-按年 2-按月 3-按周 4-按日
    private void setSelectFormat(int type){
        // All four buttons are first restyled as unselected, so exactly one ends up highlighted.
        // Any type other than 1, 2 or 3 highlights the day button.
        tvFormatYear.setTextColor(getResources().getColor(R.color.summary_choose_user_center));
        tvFormatYear.setBackgroundResource(R.drawable.bc_growth_grow_up);
        tvFormatMonth.setTextColor(getResources().getColor(R.color.summary_choose_user_center));
        tvFormatMonth.setBackgroundResource(R.drawable.bc_growth_grow_up);
        tvFormatWeek.setTextColor(getResources().getColor(R.color.summary_choose_user_center));
        tvFormatWeek.setBackgroundResource(R.drawable.bc_growth_grow_up);
        tvFormatDay.setTextColor(getResources().getColor(R.color.summary_choose_user_center));
        tvFormatDay.setBackgroundResource(R.drawable.bc_growth_grow_up);

        if(type == 1){
            tvFormatYear.setTextColor(Color.WHITE);
            tvFormatYear.setBackgroundResource(R.drawable.bc_growth_grow_up_select);
        } else if(type == 2){
            tvFormatMonth.setTextColor(Color.WHITE);
            tvFormatMonth.setBackgroundResource(R.drawable.bc_growth_grow_up_select);
        } else if(type == 3){
            tvFormatWeek.setTextColor(Color.WHITE);
            tvFormatWeek.setBackgroundResource(R.drawable.bc_growth_grow_up_select);
        } else {
            tvFormatDay.setTextColor(Color.WHITE);
            tvFormatDay.setBackgroundResource(R.drawable.bc_growth_grow_up_select);
        }

        // The type is sent as a string, so 3 becomes "3" for the week view. No request is made
        // while no user is current.
        getTaskRate(String.valueOf(type));
    }

    // 1-按年 2-按月 3-按周 4-按日
    private void setSelectNumber(int type){
        // This is the same four-button pattern as setSelectFormat, applied to the task-count
        // selector; only the chart in slot 3 is refetched.
        tvNumberYear.setTextColor(getResources().getColor(R.color.summary_choose_user_center));
        tvNumberYear.setBackgroundResource(R.drawable.bc_growth_grow_up);
        tvNumberMonth.setTextColor(getResources().getColor(R.color.summary_choose_user_center));
        tvNumberMonth.setBackgroundResource(R.drawable.bc_growth_grow_up);
        tvNumberWeek.setTextColor(getResources().getColor(R.color.summary_choose_user_center));
        tvNumberWeek.setBackgroundResource(R.drawable.bc_growth_grow_up);
        tvNumberDay.setTextColor(getResources().getColor(R.color.summary_choose_user_center));
        tvNumberDay.setBackgroundResource(R.drawable.bc_growth_grow_up);

        if(type == 1){
            tvNumberYear.setTextColor(Color.WHITE);
            tvNumberYear.setBackgroundResource(R.drawable.bc_growth_grow_up_select);
        } else if(type == 2){
            tvNumberMonth.setTextColor(Color.WHITE);
            tvNumberMonth.setBackgroundResource(R.drawable.bc_growth_grow_up_select);
        } else if(type == 3){
            tvNumberWeek.setTextColor(Color.WHITE);
            tvNumberWeek.setBackgroundResource(R.drawable.bc_growth_grow_up_select);
        } else {
            tvNumberDay.setTextColor(Color.WHITE);
            tvNumberDay.setBackgroundResource(R.drawable.bc_growth_grow_up_select);
        }

        getTaskAppCount(String.valueOf(type));
    }

    // 1-按年 2-按月 3-按周 4-按日
    private void setPunctualityFormat(int type){
        // This is the same four-button pattern, applied to the duration selector; only the chart
        // in slot 4 is refetched.
        tvPunctualityYear.setTextColor(getResources().getColor(R.color.summary_choose_user_center));
        tvPunctualityYear.setBackgroundResource(R.drawable.bc_growth_grow_up);
        tvPunctualityMonth.setTextColor(getResources().getColor(R.color.summary_choose_user_center));
        tvPunctualityMonth.setBackgroundResource(R.drawable.bc_growth_grow_up);
        tvPunctualityWeek.setTextColor(getResources().getColor(R.color.summary_choose_user_center));
        tvPunctualityWeek.setBackgroundResource(R.drawable.bc_growth_grow_up);
        tvPunctualityDay.setTextColor(getResources().getColor(R.color.summary_choose_user_center));
        tvPunctualityDay.setBackgroundResource(R.drawable.bc_growth_grow_up);

        if(type == 1){
            tvPunctualityYear.setTextColor(Color.WHITE);
            tvPunctualityYear.setBackgroundResource(R.drawable.bc_growth_grow_up_select);
        } else if(type == 2){
            tvPunctualityMonth.setTextColor(Color.WHITE);
            tvPunctualityMonth.setBackgroundResource(R.drawable.bc_growth_grow_up_select);
        } else if(type == 3){
            tvPunctualityWeek.setTextColor(Color.WHITE);
            tvPunctualityWeek.setBackgroundResource(R.drawable.bc_growth_grow_up_select);
        } else {
            tvPunctualityDay.setTextColor(Color.WHITE);
            tvPunctualityDay.setBackgroundResource(R.drawable.bc_growth_grow_up_select);
        }

        getTaskDuration(String.valueOf(type));
    }

    private void showChangeUserDialog() {
        // users is filled only by loadUser, so an empty list means no non-empty user list has
        // arrived yet.
        if (users == null || users.size() == 0) {
            Toast.makeText(this, "暂无数据", Toast.LENGTH_SHORT).show();
            return;
        }
        // names follows the order of users, so the selected wheel index options1 indexes users
        // directly.
        List<String> names = new ArrayList<>();
        for(int i = 0; i < users.size(); ++i){
            names.add(users.get(i).username);
        }

        changeUserDialog = new OptionsPickerBuilder(this, (options1, options2, options3, v) -> {
            // Picking a user reloads the summary and all three charts, even when the same user is
            // picked again.
            refreshUser(users.get(options1));
        }).isDialog(true)
                .setDividerType(WheelView.DividerType.FILL)
                .setTextColorCenter(getColor(R.color.summary_choose_user_center))
                .setTextColorOut(getColor(R.color.summary_choose_user_out_center))
                .setDividerColor(getColor(R.color.white))
                .setContentTextSize(16)
                .setLayoutRes(R.layout.dialog_summary_choose_user, view -> {
                    // The left button closes the dialog without changing the user.
                    view.findViewById(R.id.left_btn).setOnClickListener(v -> changeUserDialog.dismiss());
                    TextView rightBtn = view.findViewById(R.id.right_btn);
                    rightBtn.setOnClickListener(v -> {
                        // returnData hands the current wheel position to the select listener given
                        // to the builder, which switches the user; then the dialog closes.
                        changeUserDialog.returnData();
                        changeUserDialog.dismiss();
                    });
                })
                .build();
        // The picker shows a single wheel of names, so only options1 is used by the listener.
        changeUserDialog.setPicker(names);
        changeUserDialog.show();
    }

    @Override
    public void handleClick(int viewId) {
        // The base class handles the click first, and then the view id decides the action here.
        super.handleClick(viewId);

        switch (viewId){
            case R.id.left_image_view:
                finish();
                break;
            // Each period button maps to a code from 1 to 4: year, month, week and day.
            case R.id.tv_format_year:
                setSelectFormat(1);
                break;
            case R.id.tv_format_month:
                setSelectFormat(2);
                break;
            case R.id.tv_format_week:
                setSelectFormat(3);
                break;
            case R.id.tv_format_day:
                setSelectFormat(4);
                break;
            case R.id.tv_number_year:
                setSelectNumber(1);
                break;
            case R.id.tv_number_month:
                setSelectNumber(2);
                break;
            case R.id.tv_number_week:
                setSelectNumber(3);
                break;
            case R.id.tv_number_day:
                setSelectNumber(4);
                break;
            case R.id.tv_punctuality_year:
                setPunctualityFormat(1);
                break;
            case R.id.tv_punctuality_month:
                setPunctualityFormat(2);
                break;
            case R.id.tv_punctuality_week:
                setPunctualityFormat(3);
                break;
            case R.id.tv_punctuality_day:
                setPunctualityFormat(4);
                break;
        }
    }

}
