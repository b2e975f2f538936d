/*
 * Shows a device's cloud-stored event videos grouped by day, loading them ten at a time. onResume,
 * and pull-to-refresh, clear the filters and lists and call aliyunToken. On success, aliyunToken
 * saves the token and calls queryVideoListTime. That method posts the query, and its response
 * either replaces or extends the loaded rows before getDataTime rebuilds the list. Load-more, and
 * the time and type dialogs in onClick, change pageNum, mTime or mTypeName and query again with
 * the saved token. All of this shares the lists, the page counter and the Refresh_or_More flag.
 */
package com.ds.dsll.old.fragment.a8;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.ds.dsll.R;
import com.ds.dsll.module.base.ui.BaseFragment;
import com.ds.dsll.module.base.util.LogUtil;
import com.ds.dsll.module.data.UserData;
import com.ds.dsll.old.adapter.CloudPhotoAlbumListAdapter;
import com.ds.dsll.old.bean.CloundPhotoBean;
import com.ds.dsll.old.okhttputil.CallBackUtil;
import com.ds.dsll.old.okhttputil.OkhttpUtil;
import com.ds.dsll.old.utis.DiaglogUtils;
import com.ds.dsll.old.utis.HttpUrl;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import okhttp3.Call;

public class CloudPhotoAlbumFragment extends BaseFragment {
    public SmartRefreshLayout refreshLayout;
    public String deviceId = "";
    public RecyclerView rl_cloud_layout;
    /**
     * One-based page sent as pageNum; reset to 1 whenever filters or the list are reset.
     */
    public int pageNum = 1;
    /**
     * Total row count reported by the server, used by load-more to decide whether another page
     * exists.
     */
    public int total;
    /**
     * Every row loaded so far, across all pages, in arrival order.
     */
    public final List<CloundPhotoBean.DataBean.RowsBean> videoList = new ArrayList<>();
    /**
     * One entry per loaded row holding only that row's day; getDataTime deduplicates it into the
     * day list.
     */
    public final List<CloundPhotoBean.DataBean> list_data = new ArrayList<>();
    public TextView tv_pic_null;
    public String productNo;
    public LinearLayout ll_place_tab;
    public LinearLayout ll_time;
    public CheckBox cb_type;
    public CheckBox cb_time;
    public String mTypeName = "";
    public String mTime = "";
    /**
     * Empty until aliyunToken succeeds, and cleared again on refresh and resume.
     */
    public String Filetoken;
    /**
     * Set to "LoadMore" so that only the next response appends instead of replacing; that response
     * resets it.
     */
    public String Refresh_or_More = "";

    private void aliyunToken() {
        try {
            OkhttpUtil.okHttpPost(HttpUrl.FILETOKEN, new CallBackUtil.CallBackString() {
                @Override
                public void onFailure(Call call, Exception e) {
                    LogUtil.d("pcm", "==onFailure错误信息==" + e.getMessage()); // 错误提示
                }

                @Override
                public void onResponse(String response) {
                    Map map = JSON.parseObject(response, Map.class);
                    // A reply carrying a status key is ignored; only replies with a code field are
                    // read.
                    if (!map.containsKey("status")) {
                        try {
                            // The cast needs code to be an integer; any other type, or a missing
                            // code, throws and lands in the catch below.
                            int status = (int) map.get("code");
                            if (status == 0) {
                                Filetoken = map.get("data").toString();
                                queryVideoListTime(Filetoken, "", "");
                            }
                        } catch (Exception e) {
                            e.printStackTrace();

                        }
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void queryVideoListTime(String token, String createTime, String enventType) {
        try {
            JSONObject object = new JSONObject();
            // The filters come from the mTime and mTypeName fields, not from the createTime and
            // enventType arguments, so callers must set the fields before calling.
            object.put("createTime", mTime);
            object.put("eventType", mTypeName);
            object.put("deviceId", deviceId);
            object.put("pageNum", pageNum + "");
            // Must stay in step with the 10 used by the load-more check.
            object.put("pageSize", "10");
            object.put("token", token);
            object.put("userId", UserData.INSTANCE.getUserId());
            OkhttpUtil.okHttpPostJson(HttpUrl.QUERYVIDEOLIST, object.toString(), new CallBackUtil.CallBackString() {
                @Override
                public void onFailure(Call call, Exception e) {

                }

                @Override
                public void onResponse(String response) {
                    // Only a load-more response keeps earlier rows; any other response, including
                    // one after a filter change, clears both lists first.
                    if (Refresh_or_More.equals("LoadMore")) {
                        Refresh_or_More = "";
                    } else {
                        videoList.clear();
                        list_data.clear();
                    }
                    CloundPhotoBean cloundPhotoBean = JSON.parseObject(response, CloundPhotoBean.class);
                    getDataTime(cloundPhotoBean);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void getDataTime(CloundPhotoBean cloundPhotoBean) {
        // Each call recomputes total, then appends this page's rows to videoList.
        total = cloundPhotoBean.getData().getTotal();
        videoList.addAll(cloundPhotoBean.getData().getRows());
        for (int i = 0; i < cloundPhotoBean.getData().getRows().size(); i++) {
            CloundPhotoBean.DataBean dataBean = new CloundPhotoBean.DataBean();
            // Keeps the first ten characters of createTime as the day key; a createTime shorter
            // than ten characters throws StringIndexOutOfBoundsException.
            dataBean.setTime(cloundPhotoBean.getData().getRows().get(i).getCreateTime().substring(0, 10));
            list_data.add(dataBean);
        }
        // Local day list, distinct per day in first-seen order; an empty result shows the
        // no-pictures text.
        List<CloundPhotoBean.DataBean> removeList = getRemoveList(list_data);
        if (removeList.size() == 0) {
            tv_pic_null.setVisibility(View.VISIBLE);
        } else {
            tv_pic_null.setVisibility(View.GONE);
        }
        // A new adapter gets the distinct days plus all loaded rows and replaces the previous
        // adapter on every response.
        CloudPhotoAlbumListAdapter listAdapter = new CloudPhotoAlbumListAdapter(getActivity(), removeList, videoList, productNo);
        rl_cloud_layout.setHasFixedSize(true);
        rl_cloud_layout.setNestedScrollingEnabled(false);
        // A grid with one span lays the days out as a single column.
        rl_cloud_layout.setLayoutManager(new GridLayoutManager(getActivity(), 1));
        rl_cloud_layout.setAdapter(listAdapter);
    }

    /**
     * deviceId and productNo travel in the arguments bundle so initView can read them back.
     */
    public static CloudPhotoAlbumFragment getInstance(String deviceId, String productNo) {
        CloudPhotoAlbumFragment cloudPhotoAlbumFragment = new CloudPhotoAlbumFragment();
        Bundle bundle = new Bundle();
        bundle.putString("productNo", productNo);
        bundle.putString("deviceId", deviceId);
        cloudPhotoAlbumFragment.setArguments(bundle);
        return cloudPhotoAlbumFragment;
    }

    /**
     * Drops repeats while keeping the first occurrence and its order; what counts as a repeat
     * depends on how DataBean defines equals and hashCode.
     */
    public static List<CloundPhotoBean.DataBean> getRemoveList(List<CloundPhotoBean.DataBean> list1) {
        Set<CloundPhotoBean.DataBean> setList = new HashSet<>();
        List<CloundPhotoBean.DataBean> newList = new ArrayList<>(); // 新的ArrayList
        for (CloundPhotoBean.DataBean element : list1) { // 遍历给定集合的元素
            if (setList.add(element)) { // 如果 HashSet 对象中没有该元素则将元素添加到 HashSet，如果该元素已存在则不添加，最后如果该元素不在新的新的 ArrayList 中则添加该元素
                newList.add(element);
            }
        }
        return newList;
    }

    @Override
    public int getLayoutId() {
        return R.layout.cloud_layout;
    }

    @Override
    public void initView() {
        super.initView();
        // Without arguments deviceId stays empty and productNo stays null.
        if (getArguments() != null) {
            productNo = getArguments().getString("productNo");
            deviceId = getArguments().getString("deviceId");
        }
        refreshLayout = rootView.findViewById(R.id.refreshLayout);
        rl_cloud_layout = rootView.findViewById(R.id.rl_cloud_layout);
        tv_pic_null = rootView.findViewById(R.id.tv_pic_null);
        ll_place_tab = rootView.findViewById(R.id.ll_place_tab);
        ll_time = rootView.findViewById(R.id.ll_time);
        cb_type = rootView.findViewById(R.id.cb_type);
        cb_time = rootView.findViewById(R.id.cb_time);
        cb_time.setOnClickListener(this);
        ll_time.setOnClickListener(this);
        cb_type.setOnClickListener(this);
        ll_place_tab.setOnClickListener(this);
        // 刷新
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                cb_type.setChecked(false);
                cb_time.setChecked(false);
                cb_time.setTextColor(0xFF666666);
                cb_type.setTextColor(0xFF666666);
                cb_time.setText("时间");
                cb_type.setText("类型");
                mTypeName = "";
                mTime = "";
                // Clearing the token before aliyunToken means load-more calls initData until a new
                // token arrives.
                Filetoken = "";
                if (removeList != null) {
                    removeList.clear();
                }
                if (videoList != null) {
                    videoList.clear();
                }
                if (list_data != null) {
                    list_data.clear();
                }
                pageNum = 1;
                aliyunToken();
                // The spinner is closed at once, not when the new data arrives.
                refreshLayout.finishRefresh(true);
            }
        });
        // 加载更多
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
                // Asks for a further page only while the rows already covered are fewer than
                // total, e.g. total 25: page 1 gives 10<25 so page 2, page 2 gives 20<25 so page
                // 3, page 3 gives 30, which stops.
                if ((pageNum * 10) < total) {
                    pageNum++;
                    // Without a token it calls initData instead of querying.
                    if (TextUtils.isEmpty(Filetoken)) {
                        initData();
                    } else {
                        Refresh_or_More = "LoadMore";
                        queryVideoListTime(Filetoken, mTime, mTypeName);
                    }
                }
                refreshLayout.finishLoadMore(true);

            }
        });

    }

    public List<CloundPhotoBean.DataBean> removeList = null;

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ll_time:
            case R.id.cb_time:
                DiaglogUtils.showAlbumCalendarDiaglog(getActivity(), "", new DiaglogUtils.OnAlbumSlected() {
                    @Override
                    public void onClick(int position, String value) {
                        mTime = value;
                        cb_time.setText(value);
                        pageNum = 1;
                        videoList.clear();
                        // With no token yet nothing is sent here, but the pending token request
                        // reads mTime later, so the new date still applies.
                        if (!TextUtils.isEmpty(Filetoken)) {
                            queryVideoListTime(Filetoken, value, mTypeName);
                        }
                    }
                }, null);
                break;
            case R.id.ll_place_tab:
            case R.id.cb_type:
                DiaglogUtils.showAlbumTypeDiaglog(getActivity(), mTypeName, new DiaglogUtils.OnAlbumSlected() {
                    @Override
                    public void onClick(int position, String value) {
                        // The all-events choice is stored as an empty type, so no single event
                        // type is requested.
                        if (value.equals("全部事件")) {
                            mTypeName = "";
                        } else {
                            mTypeName = value;
                        }
                        cb_type.setText(value);
                        videoList.clear();
                        pageNum = 1;
                        if (!TextUtils.isEmpty(Filetoken)) {
                            queryVideoListTime(Filetoken, mTime, value);
                        }
                    }
                }, null);
                break;

        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Every resume drops filters and loaded rows and fetches a fresh token before querying
        // page 1.
        cb_time.setText("全部时间");
        cb_type.setText("全部事件");
        mTypeName = "";
        mTime = "";
        Filetoken = "";
        videoList.clear();
        list_data.clear();
        pageNum = 1;
        aliyunToken();

    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Binds the views and listeners here, because onResume, which runs after this, uses
        // cb_time and cb_type.
        initView();
    }
}
