/*
 * Shows a device's cloud album as a paged list of clips grouped under date headers, with filters
 * for event type and date and an embedded video player. Each load first posts for a file token,
 * then posts a list query carrying that token, the filters, the device id, the page number and a
 * page size of 10. Rows from each page are appended to videoList, and one date bean per row goes
 * into list_data, which is de-duplicated into the header list. A new adapter is built and attached
 * after every response. Filter and paging state lives in fields shared by the listeners, the
 * network callbacks and onResume.
 */
package com.ds.dsll.fragment.a8;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.ds.dsll.R;
import com.ds.dsll.adapter.CloudPhotoAlbumListAdapter;
import com.ds.dsll.bean.CloundPhotoBean;
import com.ds.dsll.okhttputil.CallBackUtil;
import com.ds.dsll.okhttputil.OkhttpUtil;
import com.ds.dsll.utis.DiaglogUtils;
import com.ds.dsll.utis.HttpUrl;
import com.ds.dsll.utis.LogUtil;
import com.ds.dsll.utis.SharePerenceUtils;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import fm.jiecao.jcvideoplayer_lib.JCVideoPlayer;
import fm.jiecao.jcvideoplayer_lib.JCVideoPlayerStandard;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import okhttp3.Call;

public class CloudPhotoAlbumFragment extends Fragment  implements View.OnClickListener
{

    public  View view;
    public SmartRefreshLayout refreshLayout;
    public  RecyclerView rl_cloud_layout;
    public final String token = "";
    /**
     * One-based page index sent as pageNum; reset to 1 whenever the list is rebuilt from scratch.
     */
    public int pageNum = 1;
    /**
     * Total row count reported by the last list response; load-more compares it against pageNum *
     * 10.
     */
    public int total;
    public String deviceId = "";
    /**
     * Accumulated rows across all loaded pages, passed to the adapter as the clip data.
     */
    public final List<CloundPhotoBean.DataBean.RowsBean> videoList = new ArrayList<CloundPhotoBean.DataBean.RowsBean>();
    /**
     * One bean per loaded row, holding only that row's date, in the same order as videoList; may
     * hold repeats.
     */
    public final List<CloundPhotoBean.DataBean> list_data = new ArrayList<CloundPhotoBean.DataBean>();
    public String mTypeName = "";
    public String mTime = "";
    /**
     * Set to "LoadMore" just before a paged filtered query, so that its response appends rows
     * instead of replacing them.
     */
    public String Refresh_or_More = "";
    public  CloundPhotoBean cloundPhotoBean;
    public List<CloundPhotoBean.DataBean> removeList = null;
    public RelativeLayout ll_video_play;
    public JCVideoPlayerStandard playerstandard;
    public ImageView bar_back2;
    public String Filetoken;
    public TextView tv_shooting_time,tv_shooting_type,tv_download;
    public ImageView img_datu;
    public LinearLayout ll_place_tab,ll_time;
    public CheckBox cb_type,cb_time;
    public SharePerenceUtils sharePerenceUtils;

    public CloudPhotoAlbumFragment()
    {
    }

    public  CloudPhotoAlbumFragment(String  deviceId)
    {
        // The id is also put in the arguments bundle so that onCreate can restore it when the
        // system recreates the fragment through the no-arg constructor.
        this.deviceId = deviceId;
        Bundle args = new Bundle();
        args.putString("deviceId", deviceId);
        setArguments(args);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            deviceId = getArguments().getString("deviceId");
        }
    }


    private void initView(View view)
    {
        // The refresh and load-more listeners set here read cb_type and cb_time, which
        // onCreateView assigns after this method returns; those fields are only read when a
        // listener fires.
        refreshLayout = view.findViewById(R.id.refreshLayout);
        rl_cloud_layout = view.findViewById(R.id.rl_cloud_layout);
        img_datu = view.findViewById(R.id.img_datu);
        ll_video_play = view.findViewById(R.id.ll_video_play);
        bar_back2 = view.findViewById(R.id.bar_back2);
        playerstandard = view.findViewById(R.id.playerstandard);

        img_datu.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                img_datu.setVisibility(View.GONE);
            }
        });
        bar_back2.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // Calling onPause releases every JCVideoPlayer video, which stops playback before
                // the list is shown again and the player container is hidden.
                if (playerstandard!= null){
                    onPause();
                    rl_cloud_layout.setVisibility(View.VISIBLE);
                    ll_video_play.setVisibility(View.GONE);

                }
            }
        });

        //刷新
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                cb_type.setChecked(false);
                cb_time.setChecked(false);

                cb_time.setTextColor(0xFF666666);
                cb_type.setTextColor(0xFF666666);

                cb_time.setText("时间");
                cb_type.setText("类型");
                // A pull-to-refresh drops both filters and the token, so initData fetches a new
                // token and reloads page 1 without filters.
                mTypeName = "";
                mTime = "";
                Filetoken = "";
                // removeList is only set once the first list response has arrived
                if (removeList != null) {
                    removeList.clear();
                }
                videoList.clear();
                list_data.clear();
                pageNum = 1;
                initData();
                // The refresh is marked finished at once; the reload itself completes later in its
                // network callback.
                refreshlayout.finishRefresh(true);

            }
        });

        //加载更多
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(@NonNull final RefreshLayout refreshlayout) {
                // Paging stops once the loaded pages cover the total. With total 25: page 1 gives
                // 10 < 25, so page 2 loads; 20 < 25, so page 3 loads; then 30 < 25 fails and
                // nothing more is requested.
                if ((pageNum * 10) < total) {
                    pageNum ++;
                    // Without a token, initData fetches one and then runs the unflagged list
                    // query, whose getData appends to the existing lists. With a token, the
                    // filtered query runs and the flag keeps its response appending.
                    if (TextUtils.isEmpty(Filetoken)) {
                        initData();
                    } else {
                        Refresh_or_More = "LoadMore";
                        queryVideoListTime(Filetoken, mTime, mTypeName);
                    }
                }
                refreshlayout.finishLoadMore(true);
            }
        });
    }

    private void initData() {
        // Every unfiltered load starts with a fresh token request and never reuses Filetoken.
        aliyunToken();
    }

    private void aliyunToken() {
        try {
            OkhttpUtil.okHttpPost(HttpUrl.FILETOKEN, new CallBackUtil.CallBackString() {
                @Override
                public void onFailure(final Call call, final Exception e) {
                    Log.e("==onFailure错误信息==", e.getMessage());
                }

                @Override
                public void onResponse(final String response) {
                    Log.e("======aliyun=token==response===", response);
                    Map map = JSON.parseObject(response, Map.class);
                    // The token counts as valid only when the reply has no "status" key and its
                    // "code" is the Integer 0. A missing or non-Integer code throws, and the catch
                    // below swallows it, so no list query is made.
                    if (!map.containsKey("status")) {
                        try {
                            if (((Integer) map.get("code")).intValue() == 0) {
                                // The token is kept in Filetoken so that later filter changes and
                                // load-more can query directly without asking for it again.
                                Filetoken = map.get("data").toString();
                                Log.e("==token====", Filetoken);
                                queryVideoList(Filetoken);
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

    /**
     * Same token request as aliyunToken, but on success it runs the filtered query, passing on the
     * time and type it was given.
     */
    private void aliyunTokenTime(final String time, final String type) {
        try {
            OkhttpUtil.okHttpPost(HttpUrl.FILETOKEN, new CallBackUtil.CallBackString() {
                @Override
                public void onFailure(final Call call, final Exception e) {
                    Log.e("==onFailure错误信息==", e.getMessage());
                }

                @Override
                public void onResponse(final String response) {
                    Log.e("======aliyun=token==response===", response);
                    Map map = JSON.parseObject(response, Map.class);
                    if (!map.containsKey("status")) {
                        try {
                            if (((Integer) map.get("code")).intValue() == 0) {
                                Filetoken = map.get("data").toString();
                                Log.e("==token====", Filetoken);
                                queryVideoListTime(Filetoken, time, type);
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

    /**
     * 查询云相册列表
     */

    private void queryVideoList(String Filetoken) {
        try {
            JSONObject jsonObject = new JSONObject();
            // The filters come from mTime and mTypeName; empty strings are sent when no filter is
            // chosen.
            jsonObject.put("createTime", mTime);
            jsonObject.put("eventType", mTypeName);
            jsonObject.put("deviceId", deviceId);
            jsonObject.put("pageNum", pageNum + "");
            jsonObject.put("pageSize", "10");
            jsonObject.put("token", Filetoken);
            jsonObject.put("userId", new SharePerenceUtils(getActivity()).getUserPreferences().get("userId"));
            Log.e("str_response:", jsonObject.toJSONString());

            OkhttpUtil.okHttpPostJson(HttpUrl.QUERYVIDEOLIST, (jsonObject).toString(), new CallBackUtil.CallBackString() {
                @Override
                public void onFailure(final Call call, final Exception e) {
                    LogUtil.e("======onFailure======" + e.getMessage());
                }

                @Override
                public void onResponse(final String response) {
                    Log.e("str_response:json==", response);
                    // The parsed response replaces the cloundPhotoBean field, and getData reads it
                    // from there.
                    cloundPhotoBean = JSON.parseObject(response, CloundPhotoBean.class);
                    getData();

                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * The request body is built from the mTime and mTypeName fields, not from the time and type
     * parameters. Those parameters only reach getDataTime, where they are logged.
     */
    private void queryVideoListTime(String Filetoken, final String time, final String type) {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("createTime", mTime);
            jsonObject.put("eventType", mTypeName);
            jsonObject.put("deviceId", deviceId);
            jsonObject.put("pageNum", pageNum + "");
            jsonObject.put("pageSize", "10");
            jsonObject.put("token", Filetoken);
            jsonObject.put("userId", new SharePerenceUtils(getActivity()).getUserPreferences().get("userId"));
            Log.e("str_response:", jsonObject.toJSONString());

            OkhttpUtil.okHttpPostJson(HttpUrl.QUERYVIDEOLIST, (jsonObject).toString(), new CallBackUtil.CallBackString() {
                @Override
                public void onFailure(final Call call, final Exception e) {
                    LogUtil.e("======onFailure======" + e.getMessage());
                }

                @Override
                public void onResponse(final String response) {
                    Log.e("str_response:json==", response);
                    // A load-more response consumes the flag and keeps the current lists, so its
                    // rows are appended. Any other response, such as one from a filter change,
                    // clears both lists first and shows only the new result.
                    if (Refresh_or_More.equals("LoadMore")) {
                        Refresh_or_More = "";
                    } else {
                        videoList.clear();
                        list_data.clear();
                    }
                    CloundPhotoBean  cloundPhotoBean1 = JSON.parseObject(response, CloundPhotoBean.class);
                    getDataTime(cloundPhotoBean1,time,type);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }

    }




    //解析出相应的对象数据值
    private void getData() {
        // getData appends to the lists without clearing them; callers that want a fresh list clear
        // videoList and list_data beforehand.
        total = cloundPhotoBean.getData().getTotal();

        videoList.addAll(cloundPhotoBean.getData().getRows());
        for (int i = 0; i < cloundPhotoBean.getData().getRows().size(); i++) {
            CloundPhotoBean.DataBean bean = new CloundPhotoBean.DataBean();
            // Each row's date header is the first ten characters of its createTime. A createTime
            // shorter than ten characters makes substring throw StringIndexOutOfBoundsException.
            bean.setTime(cloundPhotoBean.getData().getRows().get(i).getCreateTime().substring(0, 10));
            list_data.add(bean);
        }
        // The de-duplicated list is kept in the removeList field, so a later refresh can clear it.
        removeList = CloudPhotoAlbumFragment.getRemoveList(list_data);
        //创建recycleview的适配器
        CloudPhotoAlbumListAdapter mAdapter = new CloudPhotoAlbumListAdapter(getActivity(), removeList, videoList,
                rl_cloud_layout,ll_video_play,playerstandard,tv_download,tv_shooting_time,tv_shooting_type);
        //设置固定大小
        rl_cloud_layout.setHasFixedSize(true);
        // Every response builds a new adapter and layout manager over the full accumulated lists,
        // so the whole list is rebound each time rather than only the new page.
        rl_cloud_layout.setNestedScrollingEnabled(false);
        //创建布局管理
        GridLayoutManager gridLayoutManager = new GridLayoutManager(getActivity(), 1);
        rl_cloud_layout.setLayoutManager(gridLayoutManager);
        //设置Adapter
        rl_cloud_layout.setAdapter(mAdapter);

    }


    //解析出相应的对象数据值
    private void getDataTime(CloundPhotoBean cloundPhotoBean1, String time, String type) {
        Log.e("str_response:time==", time);
        Log.e("str_response:type==", type);
        total = cloundPhotoBean1.getData().getTotal();

        // A checkbox whose label is still the default text has no active filter, so it is
        // unchecked and turned grey again after the dialog set it highlighted.
        if (cb_time.getText().equals("时间")) {
            cb_time.setChecked(false);
            cb_time.setTextColor(0xFF666666);
        }
        if (cb_type.getText().equals("类型")) {
            cb_type.setChecked(false);
            cb_type.setTextColor(0xFF666666);
        }
        videoList.addAll(cloundPhotoBean1.getData().getRows());
        for (int i = 0; i < cloundPhotoBean1.getData().getRows().size(); i++) {
            CloundPhotoBean.DataBean bean = new CloundPhotoBean.DataBean();
            bean.setTime(cloundPhotoBean1.getData().getRows().get(i).getCreateTime().substring(0, 10));
            list_data.add(bean);
        }
        // This local de-duplicated list shadows the removeList field, so the field keeps whatever
        // getData last stored.
        List<CloundPhotoBean.DataBean> removeList = CloudPhotoAlbumFragment.getRemoveList(list_data);
        //创建recycleview的适配器
        CloudPhotoAlbumListAdapter mAdapter = new CloudPhotoAlbumListAdapter(getActivity(), removeList, videoList,
                rl_cloud_layout,ll_video_play,playerstandard,tv_download,tv_shooting_time,tv_shooting_type);
        //设置固定大小
        rl_cloud_layout.setHasFixedSize(true);
        rl_cloud_layout.setNestedScrollingEnabled(false);
        //创建布局管理
        GridLayoutManager gridLayoutManager = new GridLayoutManager(getActivity(), 1);
        rl_cloud_layout.setLayoutManager(gridLayoutManager);
        //设置Adapter
        rl_cloud_layout.setAdapter(mAdapter);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_place_tab://类型
            case R.id.cb_type:
                // The type tab is highlighted while the dialog is open; getDataTime greys it again
                // only if its label is still the default.
                cb_type.setChecked(true);
                cb_type.setTextColor(0xFF00BFE7);
                DiaglogUtils.showAlbumTypeDiaglog(getActivity(), mTypeName, new DiaglogUtils.OnAlbumSlected() {
                    @Override
                    public void onClick(int position, String name) {
                        // The "全部事件" choice clears the type filter, but its text still replaces
                        // the checkbox label.
                        if (name.equals("全部事件")) {
                            mTypeName = "";
                        } else {
                            mTypeName = name;
                        }
                        cb_type.setText(name);
                        // Only videoList is cleared here; the filtered query's response clears
                        // list_data as well, because the LoadMore flag is not set on this path.
                        videoList.clear();
                        pageNum = 1;
                        // An empty Filetoken means no token has arrived since the last reset, so
                        // one is requested before querying.
                        if (TextUtils.isEmpty(Filetoken)) {
                            aliyunTokenTime(mTime, name);
                        } else {
                            queryVideoListTime(Filetoken, mTime, name);
                        }

                    }
                }, null);
                break;
            case R.id.ll_time://时间
            case R.id.cb_time:
                cb_time.setChecked(true);
                cb_time.setTextColor(0xFF00BFE7);
                DiaglogUtils.showAlbumCalendarDiaglog(getActivity(), "", new DiaglogUtils.OnAlbumSlected() {
                    @Override
                    public void onClick(int position, String name) {
                        // The date chosen in the dialog becomes both the createTime filter and the
                        // checkbox label; the type filter is kept.
                        mTime = name;
                        cb_time.setText(name);
                        pageNum = 1;
                        videoList.clear();
                        if (TextUtils.isEmpty(Filetoken)) {
                            aliyunTokenTime(name, mTypeName);
                        } else {
                            queryVideoListTime(Filetoken, name, mTypeName);
                        }
                    }
                }, null);

                break;
        }
    }



    /**
     * Removes duplicates while keeping the order of first appearance, using a HashSet to track
     * seen beans, so equality is decided by DataBean's equals and hashCode. For example, [A, B, A,
     * C] gives [A, B, C]. An empty input gives an empty list, and the input list is not changed.
     */
    public static List<CloundPhotoBean.DataBean> getRemoveList(List<CloundPhotoBean.DataBean> list) {
        Set<CloundPhotoBean.DataBean> set = new HashSet<CloundPhotoBean.DataBean>();
        List<CloundPhotoBean.DataBean> newList = new ArrayList<CloundPhotoBean.DataBean>();
        for (Iterator<CloundPhotoBean.DataBean> iter = list.iterator(); iter.hasNext(); ) {
            CloundPhotoBean.DataBean element = iter.next();
            if (set.add(element))
                newList.add(element);
        }
        return newList;
    }

    @Override
    @Nullable
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
    {
        // The view is inflated against the container without being attached to it, because the
        // fragment manager adds the returned view itself.
        view = inflater.inflate(R.layout.cloud_layout,container,false);
        initView(view);

        tv_shooting_time =  view.findViewById(R.id.tv_shooting_time);
        tv_shooting_type =  view.findViewById(R.id.tv_shooting_type);
        tv_download =  view.findViewById(R.id.tv_download);
        ll_place_tab =  view.findViewById(R.id.ll_place_tab);
        ll_time =  view.findViewById(R.id.ll_time);

        cb_type =  view.findViewById(R.id.cb_type);
        cb_time =  view.findViewById(R.id.cb_time);
        // Both the checkbox and its surrounding layout route to onClick, where each pair shares a
        // case, so a tap on either one opens the same dialog.
        cb_time.setOnClickListener(this);
        ll_time.setOnClickListener(this);
        cb_type.setOnClickListener(this);
        ll_place_tab.setOnClickListener(this);
        return  view;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stops and releases any JCVideoPlayer video when the fragment leaves the foreground; the
        // back button also calls this method for the same purpose.
        JCVideoPlayer.releaseAllVideos();
    }

    @Override
    public void onResume()
    {
        super.onResume();
        // Every resume, including the first display after onCreateView, resets both filters, the
        // token, the lists and the page, then reloads page 1 through a new token request.
        // Returning to the fragment therefore always shows the unfiltered list.
        cb_type.setChecked(false);
        cb_time.setChecked(false);

        cb_time.setTextColor(0xFF666666);
        cb_type.setTextColor(0xFF666666);

        cb_time.setText("时间");
        cb_type.setText("类型");
        mTypeName = "";
        mTime = "";
        Filetoken = "";
        videoList.clear();
        list_data.clear();
        pageNum = 1;

        initData();
    }
}
