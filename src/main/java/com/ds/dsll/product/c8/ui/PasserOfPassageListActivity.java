/*
 * Lists the passage records of one device: person passage records when the type extra is "0",
 * stranger records when it is "1". initView sets the title from the type and wires a single-column
 * list with pull-to-refresh. setDataToView and onRefresh both call getData, which queries the
 * server with the device id, the type and the user token. getData then fills the adapter or shows
 * the empty-state view. The pending request is kept in slot 0 of disposeArray, which onDestroy
 * disposes.
 */
package com.ds.dsll.product.c8.ui;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ds.dsll.R;
import com.ds.dsll.module.base.ui.BaseActivity;
import com.ds.dsll.module.data.UserData;
import com.ds.dsll.module.http.DisposeArray;
import com.ds.dsll.module.http.HttpContext;
import com.ds.dsll.module.http.RespObserver;
import com.ds.dsll.old.bean.UserPassageListBean;
import com.ds.dsll.product.c8.adapter.PasserOfPassageAdapter;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import java.util.List;

/**
 * 人员通行记录  陌生人记录
 */
public class PasserOfPassageListActivity extends BaseActivity implements OnRefreshListener {
    public Activity getActivity;
    public RecyclerView rv_layout;
    public PasserOfPassageAdapter passerOfPassageAdapter;
    public SmartRefreshLayout refreshLayout;
    public ImageView left_image_view;
    public TextView center_text_view;
    public TextView tv_pic_null;
    public String deviceid = "";
    public String type = "";  //  0 人员通行记录   1 陌生人记录
    /**
     * Has one slot. Index 0 holds the current list request.
     */
    public final DisposeArray disposeArray = new DisposeArray(1);

    @Override
    public int getLayoutId() {
        return R.layout.activity_passer_of_passage_list;
    }

    @Override
    public void handleClick(int id) {
        if (id == R.id.left_image_view) {
            finish();
        }
    }

    @Override
    public void initData() {
        getActivity = this;
        deviceid = getIntent().getStringExtra("deviceid");
        type = getIntent().getStringExtra("type");
    }

    @Override
    public void initView() {
        left_image_view = (ImageView) findViewById(R.id.left_image_view);
        center_text_view = (TextView) findViewById(R.id.center_text_view);
        rv_layout = (RecyclerView) findViewById(R.id.rv_layout);
        refreshLayout = (SmartRefreshLayout) findViewById(R.id.refreshLayout);
        tv_pic_null = (TextView) findViewById(R.id.tv_pic_null);
        left_image_view.setOnClickListener(this);
        // type must be non-null here. Any value other than "0" or "1" leaves the title unchanged.
        if (type.equals("0")) {
            center_text_view.setText("人员通行记录");
        } else if (type.equals("1")) {
            center_text_view.setText("陌生人记录");
        }
        rv_layout.setHasFixedSize(true);
        rv_layout.setNestedScrollingEnabled(false);
        // A span count of 1 lays the records out in a single column.
        rv_layout.setLayoutManager(new GridLayoutManager(getActivity, 1));
        refreshLayout.setEnableOverScrollDrag(true);
        refreshLayout.setEnableNestedScroll(true);
        // Touching the content is disabled while a refresh is running.
        refreshLayout.setDisableContentWhenRefresh(true);
        refreshLayout.setOnRefreshListener(this);
        passerOfPassageAdapter = new PasserOfPassageAdapter(getActivity);
        rv_layout.setAdapter(passerOfPassageAdapter);
    }

    @Override
    public void setDataToView() {
        getData();
    }

    private void getData() {
        disposeArray.set(0, HttpContext.apply(HttpContext.getApi().queryUserPassageList(deviceid, type, UserData.INSTANCE.getToken())).subscribeWith(new RespObserver<UserPassageListBean>() {
            @Override
            public void onCompleted(int code, UserPassageListBean userPassageListBean) {
                // The request has finished, so its slot is released before the result is handled.
                disposeArray.dispose(0);
                // A null body or a null list leaves both views as they were. An empty list hides
                // the list and shows tv_pic_null.
                if (null != userPassageListBean) {
                    List<UserPassageListBean.DataBean> dataList = userPassageListBean.data;
                    if (null != dataList) {

                        if (dataList.size() > 0) {
                            rv_layout.setVisibility(View.VISIBLE);
                            tv_pic_null.setVisibility(View.GONE);
                            passerOfPassageAdapter.setData(userPassageListBean.data);
                        } else {
                            tv_pic_null.setVisibility(View.VISIBLE);
                            rv_layout.setVisibility(View.GONE);
                        }
                    }

                }
            }


        }));
    }

    @Override
    public void onRefresh(@NonNull RefreshLayout refreshLayout) {
        getData();
        // The refresh indicator is finished right away, without waiting for getData's response to
        // arrive.
        refreshLayout.finishRefresh(true);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (null != disposeArray) {
            disposeArray.dispose();
        }

    }
}
