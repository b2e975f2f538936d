/*
 * Shows the key records of one device in a swipeable list and lets the user delete a record by
 * swiping it. onCreateView wires the list and reads the saved token, posts the list request, then
 * installs the swipe menu. Each successful list response replaces dataList and builds a new
 * adapter whose row click opens a detail screen. A swipe delete posts the row's keyId and keyType,
 * and on success empties the list and asks the server for it again. Both requests send the token
 * in a second map beside the form fields.
 */
package com.ds.dsll.fragment.letter;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.alibaba.fastjson.JSON;
import com.ds.dsll.R;
import com.ds.dsll.activity.h05.RecordDetailActivity;
import com.ds.dsll.old.adapter.MandateRecordAdapter;
import com.ds.dsll.okhttputil.CallBackUtil;
import com.ds.dsll.okhttputil.OkhttpUtil;
import com.ds.dsll.utis.HttpUrl;
import com.ds.dsll.utis.LogUtil;
import com.ds.dsll.utis.SharePerenceUtils;
import com.ds.dsll.utis.SpacesItemDecoration;
import com.yanzhenjie.recyclerview.swipe.SwipeMenu;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuBridge;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuCreator;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuItem;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuItemClickListener;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuRecyclerView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;

/**
 * Lists the key records of one device. Every request body sends deviceId, which stays the empty
 * string when the no-argument constructor is used without arguments.
 */
public class RecordFragment extends Fragment implements View.OnClickListener {

    /**
     * Found in initView; both the list response and initItem need it to be set already.
     */
    public SwipeMenuRecyclerView lv_yjcy;
    public SharePerenceUtils sharePerenceUtils;
    /**
     * Filled from the user preferences in initView and sent with every request; it stays the empty
     * string until then.
     */
    public String token = "";
    public String deviceId = "";
    public MandateRecordAdapter mandateRecordAdapter;
    /**
     * Rows currently shown. A successful list response swaps in the server's list, so row clicks
     * and swipe deletes index whatever list the latest response held.
     */
    public List<Map<String, Object>> dataList = new ArrayList<>();

    @Override
    @Nullable
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // initView must run first, because initData reads token while building its request and
        // initItem configures lv_yjcy.
        View view = inflater.inflate(R.layout.record_fragment, container, false);
        initView(view);
        initData();
        initItem();
        return view;
    }

    /**
     * Stores the device id that goes into both the list request and the delete request, and keeps
     * it in the arguments for a re-created fragment.
     */
    public RecordFragment(String deviceId) {
        this.deviceId = deviceId;
        Bundle args = new Bundle();
        args.putString("deviceId", deviceId);
        setArguments(args);
    }

    /**
     * Leaves deviceId as the empty string unless the arguments hold one.
     */
    public RecordFragment() {

    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments take priority over the field; if they lack a "deviceId" entry,
        // Bundle.getString yields null here, not the empty string.
        if (getArguments() != null) {
            deviceId = getArguments().getString("deviceId");
        }
    }

    /**
     * Posts the delete request built by the swipe listener. On success it empties the list at
     * once, so the rows vanish before the reload, then calls initData to fetch and show the fresh
     * list.
     */
    private void delLockPwdList(Map<String, String> map) {
        try {
            Map<String, String> mapIntent = new HashMap<>();
            mapIntent.put("token", token);
            OkhttpUtil.okHttpPost(HttpUrl.DELLOCKUSERPASSWORD, map, mapIntent, new CallBackUtil.CallBackString() {
                @Override
                public void onFailure(Call call, Exception e) {
                    LogUtil.e("======onFailure======" + e.getMessage());
                }

                @Override
                public void onResponse(String response) {
                    // The reply can arrive after the fragment has left its activity; with no
                    // activity there is no context for Toasts or the adapter, so the reply is
                    // dropped.
                    if (getActivity() == null) {
                        return;
                    }
                    System.out.println("======response=555==" + response);
                    Map<String, Object> maps = JSON.parseObject(response, Map.class);
                    // Any body holding a "status" key counts as a failure; only bodies without it
                    // are checked for "code".
                    if (!maps.containsKey("status")) {
                        try {
                            // A missing or non-integer "code" makes this cast throw, which the
                            // catch below reports as a parse failure.
                            if ((int) maps.get("code") == 0) {
                                Toast.makeText(getActivity(), "删除成功", Toast.LENGTH_SHORT).show();
                                // notifyDataSetChanged is still needed after the clear, because
                                // the current adapter holds this same list and would otherwise
                                // keep drawing stale rows.
                                dataList.clear();
                                mandateRecordAdapter.notifyDataSetChanged();
                                initData();
                            } else {
                                Toast.makeText(getActivity(), (String) maps.get("msg"), Toast.LENGTH_SHORT).show();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            Toast.makeText(getActivity(), "解析失败", Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Toast.makeText(getActivity(), "获取数据失败", Toast.LENGTH_SHORT).show();
                    }
                }
            });
        } catch (Exception e) {
            Log.e("msgError", e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * Requests the key list for deviceId with the fixed lockUserId "000" and passwordType "2".
     */
    private void initData() {
        try {
            Map<String, String> map = new HashMap<>();
            map.put("deviceId", deviceId);
            map.put("lockUserId", "000");
            map.put("passwordType", "2");
            System.out.println("======response=111==map====" + map);
            Map<String, String> mapIntent = new HashMap<>();
            mapIntent.put("token", token);
            OkhttpUtil.okHttpPost(HttpUrl.GETLOCKKEYLIST, map, mapIntent, new CallBackUtil.CallBackString() {
                @Override
                public void onFailure(Call call, Exception e) {
                    LogUtil.e("======onFailure======" + e.getMessage());
                }

                @Override
                public void onResponse(String response) {
                    if (getActivity() == null) {
                        return;
                    }
                    System.out.println("======response=112233==" + response);
                    Map<String, Object> maps = JSON.parseObject(response, Map.class);
                    if (!maps.containsKey("status")) {
                        try {
                            if ((int) maps.get("code") == 0) {
                                // The field now refers to the server's list, and a fresh adapter
                                // is built on every success, so the click listener is attached
                                // again each time.
                                dataList = (List<Map<String, Object>>) maps.get("data");
                                mandateRecordAdapter = new MandateRecordAdapter(getActivity(), dataList);
                                lv_yjcy.setAdapter(mandateRecordAdapter);
                                mandateRecordAdapter.setOnMyItemClickListener(new MandateRecordAdapter.OnMyItemClickListener() {
                                    @Override
                                    public void myItemClick(int position) {
                                        Intent intentClick = new Intent(getActivity(), RecordDetailActivity.class);
                                        // Each extra is the field's string form, or "" when the
                                        // field is null, so the detail screen always receives a
                                        // string; for example, a null endTime is sent as "".
                                        intentClick.putExtra("createTime", dataList.get(position).get("createTime") == null ? "" : dataList.get(position).get("createTime").toString());
                                        intentClick.putExtra("authorNum", dataList.get(position).get("authorNum") == null ? "" : dataList.get(position).get("authorNum").toString());
                                        intentClick.putExtra("startTime", dataList.get(position).get("startTime") == null ? "" : dataList.get(position).get("startTime").toString());
                                        intentClick.putExtra("endTime", dataList.get(position).get("endTime") == null ? "" : dataList.get(position).get("endTime").toString());
                                        intentClick.putExtra("times", dataList.get(position).get("times") == null ? "" : dataList.get(position).get("times").toString());
                                        intentClick.putExtra("status", dataList.get(position).get("status") == null ? "" : dataList.get(position).get("status").toString());
                                        startActivity(intentClick);
                                    }
                                });
                            } else {
                                Toast.makeText(getActivity(), (String) maps.get("msg"), Toast.LENGTH_SHORT).show();
                                // A non-zero code closes the whole host activity after the
                                // message, not only this fragment.
                                getActivity().finish();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            Toast.makeText(getActivity(), "解析失败", Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Toast.makeText(getActivity(), "获取数据失败", Toast.LENGTH_SHORT).show();
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void initItem() {
        lv_yjcy.addItemDecoration(new SpacesItemDecoration(25));
        // Gives every row one right-side menu item, an image 250 wide at full row height.
        lv_yjcy.setSwipeMenuCreator(new SwipeMenuCreator() {
            @Override
            @SuppressLint("ResourceAsColor")
            public void onCreateMenu(SwipeMenu leftMenu, SwipeMenu rightMenu, int position) {
                SwipeMenuItem addItem = new SwipeMenuItem(getActivity())
                        .setImage(R.mipmap.ico_product_ywk_product_user_del)
                        .setTextColor(R.color.black)
                        .setBackground(R.drawable.device_finsh_white_corners)
                        .setHeight(ViewGroup.LayoutParams.MATCH_PARENT)
                        .setWidth(250);
                rightMenu.addMenuItem(addItem); // 在Item右侧添加一个菜单。
            }
        });
        // Tapping the menu item closes it and builds the delete request from the row at the
        // adapter position of the swiped item.
        lv_yjcy.setSwipeMenuItemClickListener(new SwipeMenuItemClickListener() {
            @Override
            public void onItemClick(SwipeMenuBridge menuBridge) {
                menuBridge.closeMenu();
                menuBridge.getDirection(); // 左侧还是右侧菜单。
                int adapterPosition = menuBridge.getAdapterPosition(); // RecyclerView的Item的position。
                menuBridge.getPosition(); // 菜单在RecyclerView的Item中的Position。
                Map<String, String> map = new HashMap<>();
                map.put("deviceId", deviceId);
                map.put("lockUserId", "000");
                // keyId and keyType come from the same row map that the list response filled,
                // turned into strings for the form body.
                map.put("keyId", dataList.get(adapterPosition).get("keyId").toString());
                map.put("keyType", dataList.get(adapterPosition).get("keyType").toString());
                System.out.println("=========map==" + map);
                delLockPwdList(map);
            }
        });
    }

    private void initView(View view) {
        lv_yjcy = (SwipeMenuRecyclerView) view.findViewById(R.id.lv_yjcy);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        lv_yjcy.setLayoutManager(layoutManager); // 布局管理器。
        // The token is read once here; a token saved later is not picked up until the view is
        // created again.
        sharePerenceUtils = new SharePerenceUtils(getActivity());
        Map<String, Object> map = sharePerenceUtils.getUserPreferences();
        token = (String) map.get("token");
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {

        }
    }

}
