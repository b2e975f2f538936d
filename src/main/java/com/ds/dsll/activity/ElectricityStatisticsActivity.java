/*
 * Electricity-statistics screen that removes the title bar and inflates a layout whose views are
 * held as fields. These are text views, progress bars and an MPAndroidChart LineChart.
 */
package com.ds.dsll.activity;

import android.os.Bundle;
import android.view.Window;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.ds.dsll.R;
import com.github.mikephil.charting.charts.LineChart;

public class ElectricityStatisticsActivity extends AppCompatActivity {
    public ImageView img_dltj_back;
    public TextView tv_dltj_mjtj;
    public TextView tv_dltj_sxttj;
    public TextView tv_dltj_mstj;
    public TextView tv_dltj_ygtj;
    public TextView tv_dltj_zwtj;
    public TextView tv_dltj_tjs;
    public TextView tv_dltj_tjst;
    public TextView tv_mjtj_num;
    public ProgressBar progress_mjdl;
    public TextView tv_sxttj_num;
    public ProgressBar progress_sxtdl;
    public TextView tv_mstj_num;
    public ProgressBar progress_msdl;
    public TextView tv_ygtj_num;
    public ProgressBar progress_ygdl;
    public TextView tv_zwtj_num;
    public ProgressBar progress_bgzws;
    public LineChart line_chart;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //去除标题栏
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_electricity_statistics);
        initData();
    }

    private void initData() {
    }
}
