/*
 * Shows the first page of a device's cloud video records and the user's membership notice. On each
 * onResume, the fragment reads the device id from its arguments, attaches a fresh adapter and
 * starts a two-request chain. A file token is fetched first, and the record list is queried with
 * it only if that succeeds. Membership status is fetched alongside and sets the tip text. The
 * refresh button reruns the chain, and the check-all button opens the full album screen once
 * storage write permission is granted, either at once or through the permission callback.
 */
package com.ds.dsll.minisdk;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.ds.dsll.R;
import com.ds.dsll.old.activity.a8.A8PhotoAlbumManagementActivity;
import com.ds.dsll.old.adapter.PhotoAlbumAdapter;
import com.ds.dsll.old.bean.CloundPhotoBean;
import com.ds.dsll.old.okhttputil.CallBackUtil;
import com.ds.dsll.old.okhttputil.OkhttpUtil;
import com.ds.dsll.old.utis.HttpUrl;
import com.ds.dsll.old.utis.LogUtil;
import com.ds.dsll.old.utis.SharePerenceUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;

public class VideoRecordFragment extends Fragment implements View.OnClickListener {
    public RecyclerView recordRecycleView;
    public TextView emptyTv;
    public TextView checkAllRecordTv;

    public PhotoAlbumAdapter adapter;
    /**
     * Device id taken from the arguments. It is sent with the list query and passed to the album
     * screen, so initData must set it before either one runs.
     */
    public String m_strDevId;

    /**
     * Argument key that whoever creates this fragment must fill with the device id, because
     * initData reads it with no fallback.
     */
    public final static String EXTRA_KEY_DEV_ID = "extra_key_dev_id";

    public TextView tv_vip_tip;

    /**
     * Runs on every resume, so each return to the screen replaces the adapter, dropping earlier
     * rows, and repeats the whole network load.
     */
    private void initData(){
        m_strDevId = getArguments().getString(EXTRA_KEY_DEV_ID);
        adapter = new PhotoAlbumAdapter(getActivity());
        recordRecycleView.setAdapter(adapter);
        loadRecord();
    }

    /**
     * 获取token  token 是访问云端视频记录所需要的参数
     */
    private void loadRecord() {
        try {
            // First step of the chain. A failure here is only logged, so the list views keep
            // whatever state they had.
            OkhttpUtil.okHttpPost(HttpUrl.FILETOKEN, new CallBackUtil.CallBackString() {
                @Override
                public void onFailure(Call call, Exception e) {
                    Log.e("==onFailure错误信息==", e.getMessage());
                }

                @Override
                public void onResponse(String response) {
                    Map map = JSON.parseObject(response, Map.class);
                    // A reply that carries a status key is ignored. Otherwise code must be 0, and
                    // the string form of data becomes the token. If code is not an Integer, the
                    // cast throws, the exception is caught below, and no query is sent.
                    if (!map.containsKey("status")) {
                        try {
                            int code = (int) map.get("code");
                            if (code == 0) {
                                String token = map.get("data").toString();
                                queryVideoList(token);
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
     *  查询云端视频记录列表
     */
    private void queryVideoList(String token) {
        try {
            JSONObject json = new JSONObject();
            json.put("createTime", "");
            json.put("eventType", "");
            json.put("deviceId", m_strDevId);
            // Only the first page of at most 10 rows is requested. Note that pageSize is sent as a
            // string while pageNum is sent as a number.
            json.put("pageNum", 1);
            json.put("pageSize", "10");
            json.put("token", token);
            json.put("userId", new SharePerenceUtils(getActivity()).getUserPreferences().get("userId"));
            OkhttpUtil.okHttpPostJson(HttpUrl.QUERYVIDEOLIST, json.toString(), new CallBackUtil.CallBackString() {
                @Override
                public void onFailure(Call call, Exception e) {
                    Log.e("======onFailure======", e.getMessage());
                }

                @Override
                public void onResponse(String responsee) {
                    Log.e("str_response:json==", responsee);
                    CloundPhotoBean records = JSON.parseObject(responsee, CloundPhotoBean.class);
                    // A reply missing data or rows returns early and leaves the views as they
                    // were, for example still showing the cleared list after a refresh.
                    if (records == null || records.getData() == null || records.getData().getRows() == null) {
                        return;
                    }
                    // In both branches the check-all button stays visible, so the full album can
                    // be opened even when this page has no rows.
                    if (records.getData().getRows().size() != 0) {
                        emptyTv.setVisibility(View.GONE);
                        recordRecycleView.setVisibility(View.VISIBLE);
                        checkAllRecordTv.setVisibility(View.VISIBLE);
                        adapter.setData(records.getData().getRows());
                    } else {
                        recordRecycleView.setVisibility(View.GONE);
                        checkAllRecordTv.setVisibility(View.VISIBLE);
                        emptyTv.setVisibility(View.VISIBLE);
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_video_record,container,false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        emptyTv = (TextView)view.findViewById(R.id.tv_empty);
        tv_vip_tip = (TextView)view.findViewById(R.id.tv_vip_tip);
        checkAllRecordTv = (TextView)view.findViewById(R.id.check_all_record_tv);
        recordRecycleView = (RecyclerView)view.findViewById(R.id.record_list);
        // A single-column grid with nested scrolling turned off, so the list scrolls with its
        // parent rather than on its own.
        recordRecycleView.setHasFixedSize(true);
        recordRecycleView.setNestedScrollingEnabled(false);
        recordRecycleView.setLayoutManager(new GridLayoutManager(getActivity(),1));

        view.findViewById(R.id.tv_refresh).setOnClickListener(this);
        checkAllRecordTv.setOnClickListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        initData();
        getMemberStatus();
    }

    /**
     * The userId goes in the parameters map and the stored login token goes in the header map. The
     * tip text changes only when code is an Integer equal to 0 (any other value is treated as -1),
     * data is a map and isMember is present. Otherwise the laid-out text is left unchanged.
     */
    private void getMemberStatus() {
        Map userIdmap = new HashMap();
        userIdmap.put("userId", new SharePerenceUtils(getActivity()).getUserPreferences().get("userId"));
        Map headmap = new HashMap();
        headmap.put("token", new SharePerenceUtils(getActivity()).getUserPreferences().get("token"));
        OkhttpUtil.okHttpGet(HttpUrl.GET_MEMBER_STATUS, userIdmap,headmap, new CallBackUtil.CallBackString() {
            @Override
            public void onFailure(Call call, Exception e) {
                LogUtil.e("获取失败get");
            }

            @Override
            public void onResponse(String response) {
                LogUtil.e("获取成功get==" + response);
                Map map = JSON.parseObject(response, Map.class);
                int code = map.get("code") instanceof Integer ? (int) map.get("code") : -1;
                if (code == 0 && map.get("data") instanceof Map) {
                    Map subMap = (Map) map.get("data");
                    Boolean isMember = (Boolean) subMap.get("isMember");
                    if (isMember == null) {
                        return;
                    }
                    if (isMember) {
                        tv_vip_tip.setText("你已开通智能云管家服务,\n可查看30天内抓拍视频记录");
                    } else {
                        tv_vip_tip.setText("普通用户仅可查看24小时内的抓拍视频记录");
                    }
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.check_all_record_tv:
                // Request code 1001 links this request to onRequestPermissionsResult, which opens
                // the album once the permission is granted.
                if(ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                    gotoAllRecords();
                } else {
                    requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},1001);
                }
                break;
            case R.id.tv_refresh:
                // Clears the rows at once so stale records disappear while the token and list
                // requests run again.
                adapter.setData(new ArrayList<>());
                checkAllRecordTv.setVisibility(View.VISIBLE);
                loadRecord();
                break;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if(requestCode == 1001) {
            // Only the first result is checked because a single permission was requested. A denial
            // does nothing, and the user must tap again.
            if(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                gotoAllRecords();
            }
        }
    }

    /**
     *跳转到查看所有的记录界面
     */
    private void gotoAllRecords() {
        // Uses m_strDevId as set by the most recent initData. The type extra is always A8 here.
        Intent intent = new Intent(getActivity(), A8PhotoAlbumManagementActivity.class);
        intent.putExtra("deviceId", m_strDevId);
        intent.putExtra("type","A8");
        startActivity(intent);
    }
}
