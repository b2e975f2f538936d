/*
 * Shows the lock users of one device in fixed numbered slots and in an open-ended swipe list, and
 * opens an edit screen for a slot or deletes a list entry by swiping. The type argument picks what
 * is visible: slots 1–3, slots 4–10, slots 11–15, or, for type 4, only the add button and the
 * swipe list. onCreateView calls initView to bind views and read the token, then initData to start
 * the user request, then initItem to wire the swipe menu. The response handler sorts each returned
 * entry by its lockUserId into a slot label or into gdList, which backs the list. Deleting an
 * entry or pulling to refresh empties the lists and repeats the request.
 */
package com.ds.dsll.old.fragment.letter;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.alibaba.fastjson.JSON;
import com.ds.dsll.R;
import com.ds.dsll.module.data.UserData;
import com.ds.dsll.old.activity.h05.AddJxUserActivity;
import com.ds.dsll.old.adapter.MoreUserListAdapter;
import com.ds.dsll.old.okhttputil.CallBackUtil;
import com.ds.dsll.old.okhttputil.OkhttpUtil;
import com.ds.dsll.old.utis.HttpUrl;
import com.ds.dsll.old.utis.LogUtil;
import com.ds.dsll.old.utis.SpacesItemDecoration;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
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
 * Acts as the click listener for the slot labels and the add button, and as the pull-to-refresh
 * listener; initView registers both.
 */
public class AdministratorFragment extends Fragment implements View.OnClickListener, OnRefreshListener {

    /**
     * Each numbered group is a slot: tv_viewN, the tv_beizhuN label that receives the lockUserName
     * of the entry whose id is N written with three digits, and the ll_viewN row whose visibility
     * initView sets from type. Slots 1 to 3 are shown together only for type 1.
     */
    public View rootView;
    public TextView tv_view1;
    public TextView tv_beizhu1;
    public LinearLayout ll_view1;
    public TextView tv_view2;
    public TextView tv_beizhu2;
    public LinearLayout ll_view2;
    public TextView tv_view3;
    public TextView tv_beizhu3;
    public LinearLayout ll_view3;

    /**
     * Slots 4 to 10 are shown together only when type is 2; their labels are filled from ids "004"
     * to "010".
     */
    public TextView tv_view4;
    public TextView tv_beizhu4;
    public LinearLayout ll_view4;
    public TextView tv_view5;
    public TextView tv_beizhu5;
    public LinearLayout ll_view5;
    public TextView tv_view6;
    public TextView tv_beizhu6;
    public LinearLayout ll_view6;
    public TextView tv_view7;
    public TextView tv_beizhu7;
    public LinearLayout ll_view7;
    public TextView tv_view8;
    public TextView tv_beizhu8;
    public LinearLayout ll_view8;
    public TextView tv_view9;
    public TextView tv_beizhu9;
    public LinearLayout ll_view9;
    public TextView tv_view10;
    public TextView tv_beizhu10;
    public LinearLayout ll_view10;

    /**
     * Slots 11 to 15 are shown together only when type is 3; their labels are filled from ids
     * "011" to "015".
     */
    public TextView tv_view11;
    public TextView tv_beizhu11;
    public LinearLayout ll_view11;
    public TextView tv_view12;
    public TextView tv_beizhu12;
    public LinearLayout ll_view12;
    public TextView tv_view13;
    public TextView tv_beizhu13;
    public LinearLayout ll_view13;
    public TextView tv_view14;
    public TextView tv_beizhu14;
    public LinearLayout ll_view14;
    public TextView tv_view15;
    public TextView tv_beizhu15;
    public LinearLayout ll_view15;

    /**
     * lv_yjcy is the swipe list backed by gdList, and tv_yjcy_add opens the edit screen with an
     * empty id. ll_yjcy_add holds the add button and ll_layout_main holds the slot rows; the two
     * swap visibility for type 4.
     */
    public SwipeMenuRecyclerView lv_yjcy;
    public TextView tv_yjcy_add;
    public LinearLayout ll_yjcy_add;
    public LinearLayout ll_layout_main;
    public SmartRefreshLayout refreshLayout;

    /**
     * Sent as the token header by both requests; it is filled from UserData in initView, so a
     * request made before initView would carry the empty string.
     */
    public String token = "";
    /**
     * Sent as the deviceId parameter and passed to each AddJxUserActivity launch; set by the
     * two-argument constructor or restored in onCreate.
     */
    public String deviceId = "";
    /**
     * Replaced by the server's data list on each successful load and cleared before a reload.
     */
    public List<Map<String, Object>> dataList = new ArrayList<Map<String, Object>>();
    /**
     * Set when a list entry whose kayList is present and non-empty is tapped; it then refers to
     * that entry's key list.
     */
    public List<Map<String, Object>> keyList = new ArrayList<Map<String, Object>>();

    /**
     * Holds the entries whose lockUserId is not one of "001" to "015". Both taps and swipe
     * deletion index it by adapter position, so its order must match the rows the list shows.
     */
    public final List<Map<String, Object>> gdList = new ArrayList<Map<String, Object>>();//更多
    /**
     * Selects the visible section in initView: 1, 2, 3 or 4. Any other value, including 0 when no
     * arguments were set, leaves visibilities as the layout defines them.
     */
    public int type;

    /**
     * The framework uses this constructor when it recreates the fragment; type and deviceId then
     * come back from the arguments in onCreate.
     */
    public AdministratorFragment() {
    }

    /**
     * When no arguments were set, type stays 0 and deviceId stays the empty string, so initView
     * picks no section and requests go out without a device.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            type = getArguments().getInt("type");
            deviceId = getArguments().getString("deviceId");
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // initView must run first: it binds the fields, reads the token that initData sends, and
        // sets the labels and list that the response handler and initItem use.
        View view = inflater.inflate(R.layout.administrator_fragment, container, false);
        initView(view);
        initData();
        initItem();
        return view;
    }

    /**
     * Copies both values into the arguments Bundle as well as into the fields, so onCreate can
     * restore them after recreation.
     */
    public AdministratorFragment(int type, String deviceId) {
        this.type = type;
        this.deviceId = deviceId;
        Bundle args = new Bundle();
        args.putInt("type", type);
        args.putString("deviceId", deviceId);
        setArguments(args);
    }

    //删除用户
    private void delUserList(Map<String, String> param) {
        // Posts the deviceId and lockUserId built by the swipe handler to the delete endpoint with
        // the token header. On code 0 it empties both lists, notifies the list and reloads through
        // initData; a non-zero code shows the server's msg, and a response with a status key shows
        // a failure toast.
        try {
            Map<String, String> headers = new HashMap<>();
            headers.put("token", token);
            // The outcome arrives through the callback below, not as a return value.
            OkhttpUtil.okHttpPost(HttpUrl.DELGETLOCKUSER, param, headers,
                    new CallBackUtil.CallBackString() {
                        @Override
                        public void onFailure(Call call, Exception e) {
                            // A network failure is only logged, and the list stays as it was.
                            LogUtil.e("======onFailure======" + e.getMessage());
                        }

                        @Override
                        public void onResponse(String response) {
                            // The callback can arrive after the fragment has left its activity;
                            // returning here keeps getActivity() non-null for the toasts below.
                            if (getActivity() == null) {
                                return;
                            }
                            // A body that has a status key is treated as an error, whatever its
                            // other fields hold.
                            Map objectMap = JSON.parseObject(response, Map.class);
                            if (objectMap.containsKey("status")) {
                                Toast.makeText(getActivity(), "获取数据失败", Toast.LENGTH_SHORT).show();
                            } else {
                                try {
                                    // If code is missing or is not an integer, the cast throws and
                                    // the catch below shows a parse-failure toast.
                                    if ((int) objectMap.get("code") == 0) {
                                        Toast.makeText(getActivity(), "删除成功", Toast.LENGTH_SHORT).show();
                                        // Both lists are emptied before the reload, so gdList
                                        // neither keeps the deleted entry nor repeats the entries
                                        // that initData appends again.
                                        dataList.clear();
                                        gdList.clear();
                                        lv_yjcy.getAdapter().notifyDataSetChanged();
                                        initData();
                                    } else {
                                        Toast.makeText(getActivity(), (String) objectMap.get("msg"), Toast.LENGTH_SHORT).show();
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    Toast.makeText(getActivity(), "解析失败", Toast.LENGTH_SHORT).show();
                                }
                            }
                        }
                    });
        } catch (Exception e) {
            // Exceptions thrown while building or starting the request are only logged.
            Log.e("msgError", e.getMessage());
            e.printStackTrace();
        }
    }

    private void queryContactPerson(String mobile) {
    }

    //获取所有用户
    private void initData() {
        // Loads the users of deviceId and hands the data list to initFiltrate. A non-zero code
        // shows the server's msg and finishes the host activity; a status key shows a failure
        // toast; a network failure is only logged.
        try {
            Map<String, String> param = new HashMap<String, String>();
            param.put("deviceId", deviceId);
            Map<String, String> headers = new HashMap<String, String>();
            headers.put("token", token);
            OkhttpUtil.okHttpPost(HttpUrl.GETLOCKUSERPWDTYPELIST, param, headers, new CallBackUtil.CallBackString() {
                @Override
                public void onFailure(Call call, Exception e) {
                    LogUtil.e("======onFailure======" + e.getMessage());
                }


                @Override
                public void onResponse(String response) {
                    if (getActivity() == null) {
                        return;
                    }
                    Map objectMap = JSON.parseObject(response, Map.class);
                    if (objectMap.containsKey("status")) {
                        Toast.makeText(getActivity(), "获取数据失败", Toast.LENGTH_SHORT).show();
                    } else {
                        try {
                            // A missing or non-integer code, or any exception thrown inside
                            // initFiltrate, lands in the catch below and is only printed, so
                            // entries after the failing one are not placed.
                            if ((int) objectMap.get("code") == 0) {
                                // The field now refers to the parsed list itself, so the list that
                                // onRefresh cleared is no longer used.
                                dataList = (List<Map<String, Object>>) objectMap.get("data");
                                initFiltrate(dataList);
                            } else {
                                Toast.makeText(getActivity(), (String) objectMap.get("msg"), Toast.LENGTH_SHORT).show();
                                // Unlike a rejected delete, a rejected load closes the whole
                                // screen.
                                getActivity().finish();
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

    //筛选用户类型
    private void initFiltrate(List<Map<String, Object>> dataList2) {
        // Sorts each entry by its lockUserId string. Ids "001" to "015" write lockUserName into
        // the matching label; any other id, such as "016", or a value that is not that exact
        // string, is appended to gdList. Each entry needs a lockUserId, and slot entries also need
        // a lockUserName, or the call throws. Example: an entry with id "007" and name "Door" sets
        // tv_beizhu7 to "Door" and adds nothing to gdList.
        for (int i = 0; i < dataList2.size(); i++) {
            if (dataList2.get(i).get("lockUserId").equals("001") ||
                    dataList2.get(i).get("lockUserId").equals("002") ||
                    dataList2.get(i).get("lockUserId").equals("003")) {

                if (dataList2.get(i).get("lockUserId").equals("001")) {
                    tv_beizhu1.setText(dataList2.get(i).get("lockUserName").toString());
                } else if (dataList2.get(i).get("lockUserId").equals("002")) {
                    tv_beizhu2.setText(dataList2.get(i).get("lockUserName").toString());
                } else if (dataList2.get(i).get("lockUserId").equals("003")) {
                    tv_beizhu3.setText(dataList2.get(i).get("lockUserName").toString());
                }
            } else if (dataList2.get(i).get("lockUserId").equals("004") ||
                    dataList2.get(i).get("lockUserId").equals("005") ||
                    dataList2.get(i).get("lockUserId").equals("006") ||
                    dataList2.get(i).get("lockUserId").equals("007") ||
                    dataList2.get(i).get("lockUserId").equals("008") ||
                    dataList2.get(i).get("lockUserId").equals("009") ||
                    dataList2.get(i).get("lockUserId").equals("010")) {

                if (dataList2.get(i).get("lockUserId").equals("004")) {
                    tv_beizhu4.setText(dataList2.get(i).get("lockUserName").toString());
                } else if (dataList2.get(i).get("lockUserId").equals("005")) {
                    tv_beizhu5.setText(dataList2.get(i).get("lockUserName").toString());
                } else if (dataList2.get(i).get("lockUserId").equals("006")) {
                    tv_beizhu6.setText(dataList2.get(i).get("lockUserName").toString());
                } else if (dataList2.get(i).get("lockUserId").equals("007")) {
                    tv_beizhu7.setText(dataList2.get(i).get("lockUserName").toString());
                } else if (dataList2.get(i).get("lockUserId").equals("008")) {
                    tv_beizhu8.setText(dataList2.get(i).get("lockUserName").toString());
                } else if (dataList2.get(i).get("lockUserId").equals("009")) {
                    tv_beizhu9.setText(dataList2.get(i).get("lockUserName").toString());
                } else if (dataList2.get(i).get("lockUserId").equals("010")) {
                    tv_beizhu10.setText(dataList2.get(i).get("lockUserName").toString());
                }
            } else {
                // Entries reaching this branch matched neither earlier group; only ids "011" to
                // "015" still go to labels.
                if (dataList2.get(i).get("lockUserId").equals("011") ||
                        dataList2.get(i).get("lockUserId").equals("012") ||
                        dataList2.get(i).get("lockUserId").equals("013") ||
                        dataList2.get(i).get("lockUserId").equals("014") ||
                        dataList2.get(i).get("lockUserId").equals("015")) {

                    if (dataList2.get(i).get("lockUserId").equals("011")) {
                        tv_beizhu11.setText(dataList2.get(i).get("lockUserName").toString());
                    } else if (dataList2.get(i).get("lockUserId").equals("012")) {
                        tv_beizhu12.setText(dataList2.get(i).get("lockUserName").toString());
                    } else if (dataList2.get(i).get("lockUserId").equals("013")) {
                        tv_beizhu13.setText(dataList2.get(i).get("lockUserName").toString());
                    } else if (dataList2.get(i).get("lockUserId").equals("014")) {
                        tv_beizhu14.setText(dataList2.get(i).get("lockUserName").toString());
                    } else if (dataList2.get(i).get("lockUserId").equals("015")) {
                        tv_beizhu15.setText(dataList2.get(i).get("lockUserName").toString());
                    }
                } else {
                    // A new adapter is built and set each time an entry is added, so after the
                    // loop the list uses the adapter made for the last such entry, which wraps the
                    // shared gdList holding all of them.
                    gdList.add(dataList2.get(i));

                    MoreUserListAdapter adapter = new MoreUserListAdapter(getActivity(), gdList);
                    lv_yjcy.setAdapter(adapter);
                    adapter.setOnMyItemClickListener(new MoreUserListAdapter.OnMyItemClickListener() {
                        @Override
                        public void myItemClick(int position) {
                            // Tapping a list row opens the edit screen with the id and name read
                            // from gdList at the tapped position.
                            Intent intent = new Intent(getActivity(), AddJxUserActivity.class);
                            intent.putExtra("deviceId", deviceId);
                            intent.putExtra("lockUserId", gdList.get(position).get("lockUserId").toString());
                            intent.putExtra("lockUserName", gdList.get(position).get("lockUserName").toString());

                            // kayList is optional; this check keeps the cast and get(0) from
                            // running on a missing or empty list.
                            if (gdList.get(position).get("kayList") != null && !((List<?>) gdList.get(position).get("kayList")).isEmpty()) {
                                keyList = (List<Map<String, Object>>) gdList.get(position).get("kayList");
                                keyList.get(0).get("keyName").toString();
                            }
                            startActivity(intent);
                        }
                    });
                }
            }
        }
    }

    /**
     * Adds a SpacesItemDecoration of 25 between rows, gives each row one right-side delete button,
     * and sends a delete request when that button is pressed. onCreateView calls it after initView
     * has bound lv_yjcy.
     */
    private void initItem() {
        ///////////////////////////滑动删除监听//////////////////////////////////
        lv_yjcy.addItemDecoration(new SpacesItemDecoration(25));
        lv_yjcy.setSwipeMenuCreator(new SwipeMenuCreator() {
            @SuppressLint("ResourceAsColor")
            @Override
            public void onCreateMenu(SwipeMenu leftMenu, SwipeMenu rightMenu, int viewType) {
                // 创建右边侧滑菜单。
                SwipeMenuItem deleteItem = new SwipeMenuItem(getActivity()) // 启用删除菜单
                        .setImage(R.mipmap.ico_product_ywk_product_user_del) // 设置删除按钮的图标
                        .setTextColor(R.color.black)

                        .setBackground(R.drawable.device_finsh_white_corners)
                        .setHeight(ViewGroup.LayoutParams.MATCH_PARENT)
                        .setWidth(250); // 设置宽度
                // The button is 250 wide and fills the row height; only the right menu gets an
                // item, and leftMenu stays empty.
                rightMenu.addMenuItem(deleteItem); // 添加一个删除按钮。
            }
        });
        // 当Item菜单点击的时候。
        lv_yjcy.setSwipeMenuItemClickListener(new SwipeMenuItemClickListener() {
            @Override
            public void onItemClick(SwipeMenuBridge swipeMenuBridge) {
                swipeMenuBridge.closeMenu(); // 关闭菜单，无论是左侧还是右侧菜单。
                swipeMenuBridge.getDirection(); // 左侧还是右侧菜单。
                // The adapter position indexes gdList directly, so this works only while the row
                // order equals the gdList order.
                int adapterPosition = swipeMenuBridge.getAdapterPosition(); // RecyclerView的Item的Position。
                swipeMenuBridge.getPosition(); // 菜单在RecyclerView的Item中的Position。
                Map<String, String> hashMap = new HashMap<String, String>();
                hashMap.put("deviceId", deviceId);
                // Only deviceId and lockUserId are sent; lockUserName is not part of the delete
                // request.
                hashMap.put("lockUserId", gdList.get(adapterPosition).get("lockUserId").toString());

                delUserList(hashMap);
            }
        });
    }

    /**
     * Binds the view fields, reads the token, registers this fragment as the click and refresh
     * listener, and shows the section that type selects.
     */
    private void initView(View view) {
        ll_yjcy_add = view.findViewById(R.id.ll_yjcy_add);
        tv_yjcy_add = view.findViewById(R.id.tv_yjcy_add);
        ll_layout_main = view.findViewById(R.id.ll_layout_main);
        refreshLayout = view.findViewById(R.id.refreshLayout);
        refreshLayout.setOnRefreshListener(this);

        tv_view1 = view.findViewById(R.id.tv_view1);
        tv_beizhu1 = view.findViewById(R.id.tv_beizhu1);
        ll_view1 = view.findViewById(R.id.ll_view1);
        tv_view2 = view.findViewById(R.id.tv_view2);
        tv_beizhu2 = view.findViewById(R.id.tv_beizhu2);
        ll_view2 = view.findViewById(R.id.ll_view2);
        tv_view3 = view.findViewById(R.id.tv_view3);
        tv_beizhu3 = view.findViewById(R.id.tv_beizhu3);
        ll_view3 = view.findViewById(R.id.ll_view3);

        tv_view4 = view.findViewById(R.id.tv_view4);
        tv_beizhu4 = view.findViewById(R.id.tv_beizhu4);
        ll_view4 = view.findViewById(R.id.ll_view4);
        tv_view5 = view.findViewById(R.id.tv_view5);
        tv_beizhu5 = view.findViewById(R.id.tv_beizhu5);
        ll_view5 = view.findViewById(R.id.ll_view5);
        tv_view6 = view.findViewById(R.id.tv_view6);
        tv_beizhu6 = view.findViewById(R.id.tv_beizhu6);
        ll_view6 = view.findViewById(R.id.ll_view6);
        tv_view7 = view.findViewById(R.id.tv_view7);
        tv_beizhu7 = view.findViewById(R.id.tv_beizhu7);
        ll_view7 = view.findViewById(R.id.ll_view7);
        tv_view8 = view.findViewById(R.id.tv_view8);
        tv_beizhu8 = view.findViewById(R.id.tv_beizhu8);
        ll_view8 = view.findViewById(R.id.ll_view8);
        tv_view9 = view.findViewById(R.id.tv_view9);
        tv_beizhu9 = view.findViewById(R.id.tv_beizhu9);
        ll_view9 = view.findViewById(R.id.ll_view9);
        tv_view10 = view.findViewById(R.id.tv_view10);
        tv_beizhu10 = view.findViewById(R.id.tv_beizhu10);
        ll_view10 = view.findViewById(R.id.ll_view10);

        tv_view11 = view.findViewById(R.id.tv_view11);
        tv_beizhu11 = view.findViewById(R.id.tv_beizhu11);
        ll_view11 = view.findViewById(R.id.ll_view11);
        tv_view12 = view.findViewById(R.id.tv_view12);
        tv_beizhu12 = view.findViewById(R.id.tv_beizhu12);
        ll_view12 = view.findViewById(R.id.ll_view12);
        tv_view13 = view.findViewById(R.id.tv_view13);
        tv_beizhu13 = view.findViewById(R.id.tv_beizhu13);
        ll_view13 = view.findViewById(R.id.ll_view13);
        tv_view14 = view.findViewById(R.id.tv_view14);
        tv_beizhu14 = view.findViewById(R.id.tv_beizhu14);
        ll_view14 = view.findViewById(R.id.ll_view14);
        tv_view15 = view.findViewById(R.id.tv_view15);
        tv_beizhu15 = view.findViewById(R.id.tv_beizhu15);
        ll_view15 = view.findViewById(R.id.ll_view15);

        lv_yjcy = view.findViewById(R.id.lv_yjcy);

        // The vertical layout manager is set here, before initFiltrate attaches any adapter.
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
        lv_yjcy.setLayoutManager(linearLayoutManager);


        // The token is read when the view is created, and that value is used for both requests
        // made from this view.
        token = UserData.INSTANCE.getToken();
        // All fifteen labels and the add button share onClick, which tells them apart by view id.
        tv_beizhu1.setOnClickListener(this);
        tv_beizhu2.setOnClickListener(this);
        tv_beizhu3.setOnClickListener(this);
        tv_beizhu4.setOnClickListener(this);
        tv_beizhu5.setOnClickListener(this);
        tv_beizhu6.setOnClickListener(this);
        tv_beizhu7.setOnClickListener(this);
        tv_beizhu8.setOnClickListener(this);
        tv_beizhu9.setOnClickListener(this);
        tv_beizhu10.setOnClickListener(this);
        tv_beizhu11.setOnClickListener(this);
        tv_beizhu12.setOnClickListener(this);
        tv_beizhu13.setOnClickListener(this);
        tv_beizhu14.setOnClickListener(this);
        tv_beizhu15.setOnClickListener(this);
        tv_yjcy_add.setOnClickListener(this);

        // Types 1 to 3 each show one block of slot rows and hide the others, and each also hides
        // the add row and the list: type 1 shows rows 1–3, type 2 rows 4–10, type 3 rows 11–15.
        if (type == 1) {
            ll_layout_main.setVisibility(View.VISIBLE);
            ll_yjcy_add.setVisibility(View.GONE);
            lv_yjcy.setVisibility(View.GONE);

            ll_view1.setVisibility(View.VISIBLE);
            ll_view2.setVisibility(View.VISIBLE);
            ll_view3.setVisibility(View.VISIBLE);
            ll_view4.setVisibility(View.GONE);
            ll_view5.setVisibility(View.GONE);
            ll_view6.setVisibility(View.GONE);
            ll_view7.setVisibility(View.GONE);
            ll_view8.setVisibility(View.GONE);
            ll_view9.setVisibility(View.GONE);
            ll_view10.setVisibility(View.GONE);
            ll_view11.setVisibility(View.GONE);
            ll_view12.setVisibility(View.GONE);
            ll_view13.setVisibility(View.GONE);
            ll_view14.setVisibility(View.GONE);
            ll_view15.setVisibility(View.GONE);
        } else if (type == 2) {
            ll_layout_main.setVisibility(View.VISIBLE);
            ll_yjcy_add.setVisibility(View.GONE);
            lv_yjcy.setVisibility(View.GONE);
            ll_view1.setVisibility(View.GONE);
            ll_view2.setVisibility(View.GONE);
            ll_view3.setVisibility(View.GONE);
            ll_view4.setVisibility(View.VISIBLE);
            ll_view5.setVisibility(View.VISIBLE);
            ll_view6.setVisibility(View.VISIBLE);
            ll_view7.setVisibility(View.VISIBLE);
            ll_view8.setVisibility(View.VISIBLE);
            ll_view9.setVisibility(View.VISIBLE);
            ll_view10.setVisibility(View.VISIBLE);
            ll_view11.setVisibility(View.GONE);
            ll_view12.setVisibility(View.GONE);
            ll_view13.setVisibility(View.GONE);
            ll_view14.setVisibility(View.GONE);
            ll_view15.setVisibility(View.GONE);
        } else if (type == 3) {
            ll_layout_main.setVisibility(View.VISIBLE);
            ll_yjcy_add.setVisibility(View.GONE);
            lv_yjcy.setVisibility(View.GONE);
            ll_view1.setVisibility(View.GONE);
            ll_view2.setVisibility(View.GONE);
            ll_view3.setVisibility(View.GONE);
            ll_view4.setVisibility(View.GONE);
            ll_view5.setVisibility(View.GONE);
            ll_view6.setVisibility(View.GONE);
            ll_view7.setVisibility(View.GONE);
            ll_view8.setVisibility(View.GONE);
            ll_view9.setVisibility(View.GONE);
            ll_view10.setVisibility(View.GONE);
            ll_view11.setVisibility(View.VISIBLE);
            ll_view12.setVisibility(View.VISIBLE);
            ll_view13.setVisibility(View.VISIBLE);
            ll_view14.setVisibility(View.VISIBLE);
            ll_view15.setVisibility(View.VISIBLE);
        } else if (type == 4) {
            // Type 4 hides the whole slot block and shows only the add row and the list; the slot
            // rows keep their layout visibility, since their parent is hidden.
            ll_layout_main.setVisibility(View.GONE);
            ll_yjcy_add.setVisibility(View.VISIBLE);
            lv_yjcy.setVisibility(View.VISIBLE);


        }
    }

    @Override
    public void onClick(View v) {
        // Each click opens AddJxUserActivity with deviceId; the switch adds the slot's fixed id
        // and the label's trimmed text as lockUserName. Example: tapping tv_beizhu4 sends "004"
        // together with whatever initFiltrate wrote into that label, or the label's layout text if
        // no entry with id "004" came back.
        Intent intent = new Intent(getActivity(), AddJxUserActivity.class);
        intent.putExtra("deviceId", deviceId);
        switch (v.getId()) {
            case R.id.tv_beizhu1:
                intent.putExtra("lockUserId", "001");
                intent.putExtra("lockUserName", tv_beizhu1.getText().toString().trim());
                break;
            case R.id.tv_beizhu2:
                intent.putExtra("lockUserId", "002");
                intent.putExtra("lockUserName", tv_beizhu2.getText().toString().trim());
                break;
            case R.id.tv_beizhu3:
                intent.putExtra("lockUserId", "003");
                intent.putExtra("lockUserName", tv_beizhu3.getText().toString().trim());
                break;
            case R.id.tv_beizhu4:
                intent.putExtra("lockUserId", "004");
                intent.putExtra("lockUserName", tv_beizhu4.getText().toString().trim());
                break;
            case R.id.tv_beizhu5:
                intent.putExtra("lockUserId", "005");
                intent.putExtra("lockUserName", tv_beizhu5.getText().toString().trim());
                break;
            case R.id.tv_beizhu6:
                intent.putExtra("lockUserId", "006");
                intent.putExtra("lockUserName", tv_beizhu6.getText().toString().trim());
                break;
            case R.id.tv_beizhu7:
                intent.putExtra("lockUserId", "007");
                intent.putExtra("lockUserName", tv_beizhu7.getText().toString().trim());
                break;
            case R.id.tv_beizhu8:
                intent.putExtra("lockUserId", "008");
                intent.putExtra("lockUserName", tv_beizhu8.getText().toString().trim());
                break;
            case R.id.tv_beizhu9:
                intent.putExtra("lockUserId", "009");
                intent.putExtra("lockUserName", tv_beizhu9.getText().toString().trim());
                break;
            case R.id.tv_beizhu10:
                intent.putExtra("lockUserId", "010");
                intent.putExtra("lockUserName", tv_beizhu10.getText().toString().trim());
                break;
            case R.id.tv_beizhu11:
                intent.putExtra("lockUserId", "011");
                intent.putExtra("lockUserName", tv_beizhu11.getText().toString().trim());
                break;
            case R.id.tv_beizhu12:
                intent.putExtra("lockUserId", "012");
                intent.putExtra("lockUserName", tv_beizhu12.getText().toString().trim());
                break;
            case R.id.tv_beizhu13:
                intent.putExtra("lockUserId", "013");
                intent.putExtra("lockUserName", tv_beizhu13.getText().toString().trim());
                break;
            case R.id.tv_beizhu14:
                intent.putExtra("lockUserId", "014");
                intent.putExtra("lockUserName", tv_beizhu14.getText().toString().trim());
                break;
            case R.id.tv_beizhu15:
                intent.putExtra("lockUserId", "015");
                intent.putExtra("lockUserName", tv_beizhu15.getText().toString().trim());
                break;
            case R.id.tv_yjcy_add:
                // The add button sends an empty id and an empty name.
                intent.putExtra("lockUserId", "");
                intent.putExtra("lockUserName", "");
                break;
        }
        // Only the sixteen views registered in initView reach this method, and each matching case
        // sets both extras before the launch.
        startActivity(intent);
    }

    @Override
    public void onRefresh(@NonNull RefreshLayout refreshLayout) {
        // Empties both lists and notifies the list only if initFiltrate has already set an
        // adapter, then reloads. The labels are not cleared, so a slot whose entry is gone from
        // the server keeps its old name.
        dataList.clear();
        gdList.clear();
        if (lv_yjcy.getAdapter() != null) {
            lv_yjcy.getAdapter().notifyDataSetChanged();
        }
        initData();
        // The refresh indicator is marked finished right away. initData only starts the request,
        // so the labels and the emptied list are filled later, when the response arrives.
        refreshLayout.finishRefresh(true);
    }
}
