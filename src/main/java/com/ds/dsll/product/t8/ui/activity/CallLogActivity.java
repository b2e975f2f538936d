/*
 * Shows a device's call records in a paged list with pull to refresh and load more. onCreate first
 * reads the device id from the intent, then builds the views and requests page 1 of 20 records
 * through CallLogTask. A refresh resets pageNum to 1 and a load more raises it. Each result either
 * replaces or extends linkmanList, and the whole list is then handed to the adapter again.
 */
package com.ds.dsll.product.t8.ui.activity;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ds.dsll.R;
import com.ds.dsll.module.data.UserData;
import com.ds.dsll.module.http.DisposeArray;
import com.ds.dsll.module.task.CallLogTask;
import com.ds.dsll.module.task.TaskResult;
import com.ds.dsll.product.t8.adapter.AllCallRecordsAdapter;
import com.ds.dsll.product.t8.bean.CallLogBean;
import com.ds.dsll.product.t8.bean.CallLogListBean;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import java.util.ArrayList;

/** 通话记录界面*/
public class CallLogActivity extends AppCompatActivity
    implements View.OnClickListener, OnRefreshListener, OnLoadMoreListener {
  public ImageView bar_back;
  public TextView bar_title;
  public SmartRefreshLayout refreshLayout;
  public RecyclerView rv_layout;
  /**
   * Holds every loaded page in order; after each result it is passed whole to the adapter.
   */
  public final ArrayList<CallLogBean> linkmanList = new ArrayList<>();
  public final DisposeArray disposeArray = new DisposeArray(2);
  public String token = "";
  public String deviceId = "";
  /**
   * The page last requested, starting at 1.
   */
  public int pageNum = 1;
  public final int pageSize = 20;
  public AllCallRecordsAdapter allCallRecordsAdapter;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_call_log);
    // initData has to run first, because initView starts the first request, which needs deviceId.
    initData();
    initView();
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    if (disposeArray != null) disposeArray.dispose();
  }

  private void initData() {
    token = UserData.INSTANCE.getToken();
    // Null if the starter left out the extra; it is then passed to CallLogTask as null.
    deviceId = getIntent().getStringExtra("deviceId");
    Log.d("devlog", "deviceId:" + deviceId);
  }

  private void initView() {
    bar_back = findViewById(R.id.left_image_view);
    bar_title = findViewById(R.id.center_text_view);
    rv_layout = findViewById(R.id.rv_layout);
    bar_back.setOnClickListener(this);
    bar_title.setOnClickListener(this);
    bar_title.setText("通话记录");
    refreshLayout = findViewById(R.id.refreshLayout);
    refreshLayout.setOnRefreshListener(this);
    refreshLayout.setOnLoadMoreListener(this);
    LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
    linearLayoutManager.setOrientation(RecyclerView.VERTICAL);
    rv_layout.setLayoutManager(linearLayoutManager);
    allCallRecordsAdapter = new AllCallRecordsAdapter(this);
    rv_layout.setAdapter(allCallRecordsAdapter);
    allCallRecordsAdapter.setOnMyItemClickListener(
        new AllCallRecordsAdapter.OnMyItemClickListener() {
          @Override
          public void ItemClick(int position) {}
        });

    // Loads page 1 as soon as the views exist.
    getCallLogs(pageNum + "", pageSize + "");
  }

  @Override
  public void onClick(View v) {
    if (v.getId() == R.id.left_image_view) {
      finish();
    }
  }

  /** 获取通话记录*/
  private void getCallLogs(String pageNum, String pageSize) {
    // A result for page 1 replaces the list; later pages are appended to it. Failures are ignored.
    new CallLogTask(deviceId, "", "", pageNum, pageSize, new TaskResult<CallLogListBean>() {
          @Override
          public void taskComplete(CallLogListBean result) {
            // pageNum here is the String parameter, not the field, so the check uses the page this
            // request asked for; for example, a refresh sends "1" and the old rows are dropped
            // before the new ones are added.
            if ("1".equals(pageNum)) linkmanList.clear();
            linkmanList.addAll(result.getRows());
            allCallRecordsAdapter.setData(linkmanList);
          }

          @Override
          public void taskFailed(int err, String msg) {}
        })
        .action();
  }

  @Override
  public void onRefresh(@NonNull RefreshLayout refreshLayout) {
    // The refresh indicator is closed at once, before the new page arrives.
    refreshLayout.finishRefresh(true);
    pageNum = 1;
    getCallLogs(pageNum + "", pageSize + "");
  }

  @Override
  public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
    refreshLayout.finishLoadMore();
    // Raised before the request; taskFailed does nothing, so the field is not lowered again if the
    // page fails.
    pageNum++;
    getCallLogs(pageNum + "", pageSize + "");
  }
}
