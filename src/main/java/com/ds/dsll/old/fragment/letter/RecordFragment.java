/*
 * Shows the device's key and password records in a swipeable list and lets the user delete one.
 * onCreateView binds the list and reads the token, then initData posts the device id and token to
 * the key-list endpoint. Its callback replaces dataList, builds a fresh MandateRecordAdapter over
 * it and wires row taps to RecordDetailActivity. initItem puts a delete button in each row's right
 * swipe menu; its click sends the row's keyId and keyType to delLockPwdList, which on success
 * clears the list and calls initData again. dataList is the state shared by the adapter, the tap
 * handler and the delete handler.
 */
package com.ds.dsll.old.fragment.letter;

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
import com.ds.dsll.module.data.UserData;
import com.ds.dsll.old.activity.h05.RecordDetailActivity;
import com.ds.dsll.old.adapter.MandateRecordAdapter;
import com.ds.dsll.old.okhttputil.CallBackUtil;
import com.ds.dsll.old.okhttputil.OkhttpUtil;
import com.ds.dsll.old.utis.HttpUrl;
import com.ds.dsll.old.utis.LogUtil;
import com.ds.dsll.old.utis.SpacesItemDecoration;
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

public class RecordFragment extends Fragment implements View.OnClickListener{

    /**
     * List view set in initView and used by every later step, so initView must run first.
     */
    public SwipeMenuRecyclerView lv_yjcy;
    /**
     * Session token copied from UserData in initView and sent as the "token" header on both
     * requests.
     */
    public String token = "";
    public String deviceId = "";
    public MandateRecordAdapter mandateRecordAdapter;
    /**
     * Rows from the last successful fetch, each a map of server fields. It is replaced wholesale
     * on each fetch, so the handlers index into whatever list is current when they run.
     */
    public List<Map<String, Object>> dataList = new ArrayList<>();
    public RecordFragment() {}
    /**
     * Also stores the id in the arguments bundle, because a recreated fragment is built with the
     * no-arg constructor and onCreate restores deviceId from there.
     */
    public RecordFragment(String deviceId){
        this.deviceId = deviceId;
        Bundle args = new Bundle();
        args.putString("deviceId", deviceId);
        setArguments(args);
    }
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // With no arguments, for example when the no-arg constructor is used directly, deviceId
        // keeps its initial empty string.
        if (getArguments() != null) {
            deviceId = getArguments().getString("deviceId");
        }
    }
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.record_fragment, container, false);
        // initView comes first because initData reads token, and both initData and initItem use
        // lv_yjcy. initData only starts an asynchronous request, so initItem's setup runs before
        // any rows arrive.
        initView(view);
        initData();
        initItem();
        return view;
    }

    private void initView(View v) {
        lv_yjcy = v.findViewById(R.id.lv_yjcy);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        lv_yjcy.setLayoutManager(layoutManager);
        token = UserData.INSTANCE.getToken();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){

        }
    }

    private void initData() {
        try {
            Map<String, String> param = new HashMap<String, String>();//创建map集合
            param.put("deviceId", deviceId);
            param.put("lockUserId", "000");
            param.put("passwordType", "2");
            Map<String, String> headerMap = new HashMap<>();
            headerMap.put("token", token);
            // The request is asynchronous, so the outer try only catches errors while building and
            // sending it, not errors inside the callbacks.
            OkhttpUtil.okHttpPost(HttpUrl.GETLOCKKEYLIST, param, headerMap, new CallBackUtil.CallBackString() {
                @Override
                public void onFailure(Call call, Exception e) {
                    // A network failure is only logged, and the list stays as it was.
                    LogUtil.e("======onFailure======" + e.getMessage()); //打印错误信息

                }
                @Override
                public void onResponse(String response) {
                    // The fragment may be detached by the time the reply arrives, and without an
                    // activity there is nothing to toast into or launch from.
                    if (getActivity() == null) {
                        return;
                    }
                    Map map = JSON.parseObject(response, Map.class);
                    if (!map.containsKey("status")) { //如果包含 status字段则不成功
                        try {
                            // A missing or non-integer code throws here and lands in the catch
                            // below, which shows the parse-failure toast.
                            int code = (int) map.get("code"); //接口返回状态
                            if (code == 0) {//判断成功
                                // Replacing dataList rather than mutating it, and creating a new
                                // adapter, means each fetch fully rebuilds the list.
                                dataList = (List<Map<String, Object>>) map.get("data");
                                mandateRecordAdapter = new MandateRecordAdapter(getActivity(), dataList);
                                lv_yjcy.setAdapter(mandateRecordAdapter);
                                mandateRecordAdapter.setOnMyItemClickListener(new MandateRecordAdapter.OnMyItemClickListener() {
                                    /**
                                     * recyclerviewItem点击
                                     */
                                    @Override
                                    public void myItemClick(int position) {
                                        Intent intent = new Intent(getActivity(), RecordDetailActivity.class);
                                        // Each extra falls back to "" when its field is null, so
                                        // RecordDetailActivity receives six strings; for example,
                                        // a row without "endTime" sends endTime="".
                                        intent.putExtra("createTime", dataList.get(position).get("createTime") == null ? "" : dataList.get(position).get("createTime").toString());
                                        intent.putExtra("authorNum", dataList.get(position).get("authorNum") == null ? "" : dataList.get(position).get("authorNum").toString());
                                        intent.putExtra("startTime", dataList.get(position).get("startTime") == null ? "" : dataList.get(position).get("startTime").toString());
                                        intent.putExtra("endTime", dataList.get(position).get("endTime") == null ? "" : dataList.get(position).get("endTime").toString());
                                        intent.putExtra("times", dataList.get(position).get("times") == null ? "" : dataList.get(position).get("times").toString());
                                        intent.putExtra("status", dataList.get(position).get("status") == null ? "" : dataList.get(position).get("status").toString());
                                        startActivity(intent);
                                    }
                                });
                            } else {
                                Toast.makeText(getActivity(), (String) map.get("msg"), Toast.LENGTH_SHORT).show();
                                // A non-zero code shows the server's msg and then closes the host
                                // activity.
                                getActivity().finish();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            Toast.makeText(getActivity(), "解析失败", Toast.LENGTH_SHORT).show();
                        }

                    } else { //判断失败
                        Toast.makeText(getActivity(), "获取数据失败", Toast.LENGTH_SHORT).show();
                    }
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void initItem() {
        // SpacesItemDecoration(25) is added once here, so later initData runs do not stack more
        // spacing.
        lv_yjcy.addItemDecoration(new SpacesItemDecoration(25));
        // Each row gets exactly one menu item, added to its right side, so that item sits at menu
        // position 0.
        lv_yjcy.setSwipeMenuCreator(new SwipeMenuCreator() {
            @SuppressLint("ResourceAsColor")
            @Override
            public void onCreateMenu(SwipeMenu swipeLeftMenu, SwipeMenu swipeRightMenu, int viewType) {
                // 把右侧菜单添加个删除。
                SwipeMenuItem deleteItem = new SwipeMenuItem(getActivity())
                        .setImage(R.mipmap.ico_product_ywk_product_user_del)
                        .setTextColor(R.color.black)
                        .setBackground(R.drawable.device_finsh_white_corners)
                        .setHeight(ViewGroup.LayoutParams.MATCH_PARENT)
                        .setWidth(250);
                swipeRightMenu.addMenuItem(deleteItem);// 添加一个按钮到右侧。
            }
        });

        lv_yjcy.setSwipeMenuItemClickListener(new SwipeMenuItemClickListener() {
            @Override
            public void onItemClick(SwipeMenuBridge menuBridge) {
                // Closing the menu first keeps the row from staying open while the request runs.
                menuBridge.closeMenu();
                int direction = menuBridge.getDirection(); // 左侧还是右侧菜单。
                int adapterPosition = menuBridge.getAdapterPosition(); // RecyclerView的Item的position。
                int menuPosition = menuBridge.getPosition(); // 删除功能：position=0
                Map<String, String> param = new HashMap<String, String>();//创建map集合
                param.put("deviceId", deviceId);
                param.put("lockUserId","000");
                // The row to delete is identified by keyId and keyType read from dataList at the
                // swiped adapter position; deviceId and lockUserId match the values initData sent.
                param.put("keyId", dataList.get(adapterPosition).get("keyId").toString());
                param.put("keyType",dataList.get(adapterPosition).get("keyType").toString());
                delLockPwdList(param);
            }
        });
    }

    /**
     * 删除设备授权密码
     */
    private void delLockPwdList(Map<String, String> param) {
        // Posts the delete parameters with the token header; the list is refreshed only on
        // success.
        try {
            Map<String, String> headerMap = new HashMap<>();
            headerMap.put("token", token);
            OkhttpUtil.okHttpPost(HttpUrl.DELLOCKUSERPASSWORD, param, headerMap, new CallBackUtil.CallBackString() {
                @Override
                public void onFailure(Call call, Exception e) {
                    LogUtil.e("======onFailure======" + e.getMessage()); //打印错误信息

                }

                @Override
                public void onResponse(String response) {
                    if (getActivity() == null) {
                        return;
                    }
                    Map map = JSON.parseObject(response, Map.class);
                    if (!map.containsKey("status")) { //如果包含 status字段则不成功
                        try {
                            int code = (int) map.get("code"); //接口返回状态
                            if (code == 0) {//判断成功
                                Toast.makeText(getActivity(), "删除成功", Toast.LENGTH_SHORT).show();
                                // Clearing and notifying blanks the list at once.
                                // mandateRecordAdapter is set by now, because rows to swipe only
                                // appear after initData installed it. initData then refetches and
                                // installs a new adapter.
                                dataList.clear();
                                mandateRecordAdapter.notifyDataSetChanged();
                                initData();
                            } else {
                                // On a non-zero code the list is left unchanged, unlike initData,
                                // which finishes the activity.
                                Toast.makeText(getActivity(), (String) map.get("msg"), Toast.LENGTH_SHORT).show();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            Toast.makeText(getActivity(), "解析失败", Toast.LENGTH_SHORT).show();
                        }
                    } else { //判断失败
                        Toast.makeText(getActivity(), "获取数据失败", Toast.LENGTH_SHORT).show();
                    }
                }
            });
        } catch (Exception e) {
            Log.e("msgError", e.getMessage());
            e.printStackTrace();
        }
    }
}
