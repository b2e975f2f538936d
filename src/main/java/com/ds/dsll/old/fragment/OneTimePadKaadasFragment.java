/*
 * Shows a lock's temporary passwords in a swipe list, creates new ones for a picked time and lets
 * the user send one to a phone number through the server. Tapping the add row opens the time
 * picker. onDateSet stores the picked time, getPwdList fetches the key list and keeps the value of
 * key "0000", getDeviceInfo fetches the key, vector and mcuuid, and initDecode decrypts the key
 * value and derives the password with OTP. Every step shares pwdList, which is saved as JSON in
 * preferences under "kaadasSp" plus the device id and read back by onCreateView on the next start.
 */
package com.ds.dsll.old.fragment;

import android.annotation.SuppressLint;
import android.graphics.drawable.Drawable;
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
import androidx.recyclerview.widget.LinearLayoutManager;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.ds.dsll.R;
import com.ds.dsll.module.data.UserData;
import com.ds.dsll.old.BaseBluetoothKaadasFragment;
import com.ds.dsll.old.adapter.OneTimePadAdapter;
import com.ds.dsll.old.bean.OneTimePadListBean;
import com.ds.dsll.old.okhttputil.CallBackUtil;
import com.ds.dsll.old.okhttputil.OkhttpUtil;
import com.ds.dsll.old.utis.AESUtils;
import com.ds.dsll.old.utis.CommonUtils;
import com.ds.dsll.old.utis.DataConvertUtils;
import com.ds.dsll.old.utis.DateUtil;
import com.ds.dsll.old.utis.HttpUrl;
import com.ds.dsll.old.utis.LogUtil;
import com.ds.dsll.old.utis.OTP;
import com.ds.dsll.old.utis.SharePerenceUtils;
import com.ds.dsll.old.utis.SpacesItemDecoration;
import com.ds.dsll.old.view.ActionSheet;
import com.ds.dsll.old.view.MyDragDelListView;
import com.ds.dsll.old.view.pickerview.TimePickerDialog;
import com.ds.dsll.old.view.pickerview.data.Type;
import com.ds.dsll.old.view.pickerview.listener.OnDateSetListener;
import com.ds.dsll.old.view.pickerview.utils.Utils;
import com.ds.dsll.old.view.pickerview.wheel.WheelView;
import com.google.gson.Gson;
import com.yanzhenjie.recyclerview.swipe.SwipeMenu;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuBridge;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuCreator;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuItem;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuItemClickListener;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuRecyclerView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;

//临时密码界面
public class OneTimePadKaadasFragment extends BaseBluetoothKaadasFragment implements View.OnClickListener, OnDateSetListener {
    public View view;
    public SwipeMenuRecyclerView lv_yjcy;
    public LinearLayout ll_yjcy_add;
    public TextView tv_yjcy_add;
    public MyDragDelListView mListView;
    /**
     * Value of key "0000" taken from the key-list reply. initDecode decrypts it, so getPwdList
     * must set it before getDeviceInfo's reply is handled.
     */
    public String keyValue;
    public String token= "";
    public TimePickerDialog mDialogAll;
    public String deviceId;
    /**
     * 0 shows the add text with its icon and lets initDecode create and save passwords. 1 hides
     * the add text.
     */
    public int type=0;
    public OneTimePadAdapter oneTimePadAdapter;
    /**
     * Replaced by the raw data array of the key-list reply. Each element is read as a map holding
     * keyId and keyValue.
     */
    public List<Map<String, Object>> dataList = new ArrayList<>();
    public SharePerenceUtils sharePerenceUtils;
    /**
     * Hex strings and id from the device-info reply. The first two become the key and vector for
     * decrypting keyValue, and mcuuid is passed to OTP.
     */
    public String bleBindKey;
    public String bleNbVector;
    public String mcuuid;
    /**
     * Rows on screen. Each adapter is built on this same list, and each change is written back as
     * JSON, so the cache matches what is shown.
     */
    public final List<OneTimePadListBean> pwdList= new ArrayList<>();
    public final List<OneTimePadListBean> pwdListPast = new ArrayList<>();
    public final Map<String, String> dateMap = new HashMap<>();
    public final Map<String, String> dateMap2 = new HashMap<>();
    /**
     * Lock name put in front of the share message, but only by the listener installed after a
     * swipe delete.
     */
    public String name;

    /**
     * The system uses this constructor when it recreates the fragment; onCreate then refills the
     * fields from the arguments.
     */
    public OneTimePadKaadasFragment() {
    }

    /**
     * Copies type and device id into the arguments bundle as well, so they survive recreation,
     * when only the no-argument constructor runs.
     */
    public OneTimePadKaadasFragment(int type, String deviceId) {
        this.type=type;
        this.deviceId=deviceId;
        Bundle args = new Bundle();
        args.putInt("type", type);
        args.putString("deviceId", deviceId);
        setArguments(args);
    }

    /**
     * Same as the two-argument form, plus the lock name used in the share text.
     */
    public OneTimePadKaadasFragment(int type, String deviceId,String name) {
        this.type=type;
        this.deviceId=deviceId;
        this.name=name;
        Bundle args = new Bundle();
        args.putInt("type", type);
        args.putString("deviceId", deviceId);
        args.putString("name", name);
        setArguments(args);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments override what a constructor set. name stays null after the two-argument
        // constructor, because getString finds no entry for it.
        if (getArguments() != null) {
            type = getArguments().getInt("type");
            deviceId = getArguments().getString("deviceId");
            name = getArguments().getString("name");
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The shared layout holds both a swipe recycler view and a drag list; this screen shows
        // only the recycler view.
        view = inflater.inflate(R.layout.fragment_permanent_members, container, false);
        lv_yjcy = view.findViewById(R.id.lv_yjcy);
        tv_yjcy_add = view.findViewById(R.id.tv_yjcy_add);
        ll_yjcy_add = view.findViewById(R.id.ll_yjcy_add);
        mListView = view.findViewById(R.id.listView);
        ll_yjcy_add.setOnClickListener(this);
        lv_yjcy.setVisibility(View.VISIBLE);
        mListView.setVisibility(View.GONE);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
        lv_yjcy.setLayoutManager(linearLayoutManager);
        sharePerenceUtils = new SharePerenceUtils(getActivity());
        token = UserData.INSTANCE.getToken();
        // linkManSp is null or empty when nothing has been cached for this device yet, and the
        // cache replay below is then skipped.
        HashMap<String, String> mapSp =  sharePerenceUtils.getUserPreferences(deviceId);
        String linkManSp = mapSp.get("kaadasSp"+deviceId);
        if (type == 0) {
            tv_yjcy_add.setVisibility(View.VISIBLE);
            tv_yjcy_add.setText("生成密码");
            Drawable drawable = getResources().getDrawable(R.mipmap.ico_product_ywk_product_password_add);
            //一定必须设置Bounds，否则不会出现想要的效果
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            tv_yjcy_add.setCompoundDrawablePadding(3);
            tv_yjcy_add.setCompoundDrawables(drawable, null, null,null);
        } else if (type == 1) {
            tv_yjcy_add.setVisibility(View.GONE);
        }
        lv_yjcy.addItemDecoration(new SpacesItemDecoration(25));
        //创建删除按钮
        SwipeMenuCreator mSwipeMenuCreator = new SwipeMenuCreator() {
            @SuppressLint("ResourceAsColor")
            @Override
            public void onCreateMenu(SwipeMenu leftMenu, SwipeMenu rightMenu, int i) {
                SwipeMenuItem calenderItem = new SwipeMenuItem(getActivity()) // 各种文字和图标属性设置
                        .setImage(R.mipmap.ico_product_ywk_product_user_del)
                        .setTextColor(R.color.black)
                        .setBackground(R.drawable.device_finsh_white_corners)
                        .setHeight(ViewGroup.LayoutParams.MATCH_PARENT)
                        .setWidth(250);
                rightMenu.addMenuItem(calenderItem);// 把创建的菜单添加到mSwipeMenuCreator中
            }
        };
        //设置删除按钮的监听
        lv_yjcy.setSwipeMenuItemClickListener(new SwipeMenuItemClickListener() {
            @Override
            public void onItemClick(SwipeMenuBridge swipeMenuBridge) {
                swipeMenuBridge.closeMenu();
                int direction = swipeMenuBridge.getDirection();
                int adapterPosition = swipeMenuBridge.getAdapterPosition();
                int position = swipeMenuBridge.getPosition();
                if (pwdList != null) {
                    // Removes the swiped row and saves the shorter list. Only unexpired entries
                    // were loaded, so this save also drops expired ones from the cache. A new
                    // adapter redraws the list, and the share listener has to be set again on it.
                    pwdList.remove(adapterPosition);
                    Gson gson = new Gson();
                    String json = gson.toJson(pwdList);
                    sharePerenceUtils.putUserPreferences("kaadasSp"+deviceId,json);
                    oneTimePadAdapter=new OneTimePadAdapter(getActivity(),pwdList);
                    oneTimePadAdapter.setOnCityClickListener(new OneTimePadAdapter.OnCityClickListener() {
                        @Override
                        public void onCityClick(View view, final int position) {
                            ActionSheet.showEditSheet(getActivity(), "输入手机号码", "继续", "", new ActionSheet.OnActionSheetEditSelected() {
                                @Override
                                public void onLiner(View v, int code, String data) {
                                    if (code == 200) {
                                        CommonUtils.hideSoftInput(getActivity(), v);
                                        // finalData keeps the phone number from the first sheet,
                                        // because the second sheet's callback has its own data
                                        // parameter that hides it.
                                        String finalData = data;
                                        // The second sheet is prefilled with the message text.
                                        // Only its confirm code 200 sends, using the password and
                                        // window of the tapped row and the number from the first
                                        // sheet.
                                        ActionSheet.showEditSheet(getActivity(), "分享给：" + data, "发送", OneTimePadKaadasFragment.this.name+"的临时密码为:" + pwdList.get(position).getPwd() + ",有效期限：" + pwdList.get(position).getTime() + "请注意保密，本消息来自鼎山智能", new ActionSheet.OnActionSheetEditSelected() {
                                            @Override
                                            public void onLiner(View v, int code, String data) {
                                                if (code == 200) {
                                                    // code:密码 phone：手机号 time:时间段
                                                    sendNote(pwdList.get(position).getPwd(), finalData, pwdList.get(position).getTime());
                                                }
                                            }
                                        }, true, null);

                                    }
                                }
                            }, false, null);

                        }
                    });
                    lv_yjcy.setAdapter(oneTimePadAdapter);
                }
            }
        });
        lv_yjcy.setSwipeMenuCreator(mSwipeMenuCreator);
        //缓存读取
        if (linkManSp!=null&&!linkManSp.equals("")){
            JSONArray array = JSON.parseArray(linkManSp);
            for (int i = 0; i < array.size(); i++) {
                JSONObject jsonObject = JSON.parseObject(array.get(i).toString());
                String pwd = jsonObject.get("pwd").toString();
                String time = jsonObject.get("time").toString();
                String endtime = jsonObject.get("endtime").toString();
                String starttime = jsonObject.get("starttime").toString();
                OneTimePadListBean oneTimePadListBean = new OneTimePadListBean();
                oneTimePadListBean.setPwd(pwd);
                oneTimePadListBean.setTime(time);
                oneTimePadListBean.setEndtime(endtime);
                oneTimePadListBean.setStarttime(starttime);
                // diffTime stays 0 if the end time cannot be parsed, so such an entry is still
                // kept.
                long diffTime= 0;
                try {
                    long dateEnd = DateUtil.dateToStamp(endtime);
                    diffTime = System.currentTimeMillis()-dateEnd;
                } catch (Exception e) {
                    e.printStackTrace();
                }
                //未过期的才加载
                if (diffTime<=0){
                    pwdList.add(oneTimePadListBean);
                    // The adapter and its share listener are rebuilt for each kept entry. The last
                    // one wraps the full list, so the result matches building the adapter once.
                    oneTimePadAdapter = new OneTimePadAdapter(getActivity(),pwdList);
                    oneTimePadAdapter.setOnCityClickListener(new OneTimePadAdapter.OnCityClickListener() {
                        @Override
                        public void onCityClick(View view, final int position) {
                            ActionSheet.showEditSheet(getActivity(), "输入手机号码", "继续", "", new ActionSheet.OnActionSheetEditSelected() {
                                @Override
                                public void onLiner(View v, int code, String data) {
                                    if (code == 200) {
                                        CommonUtils.hideSoftInput(getActivity(), v);
                                        String finalData = data;
                                        ActionSheet.showEditSheet(getActivity(), "分享给：" + data, "发送", "临时密码为:" + pwdList.get(position).getPwd() + ",有效期限：" + pwdList.get(position).getTime() + "请注意保密，本消息来自鼎山智能", new ActionSheet.OnActionSheetEditSelected() {
                                            @Override
                                            public void onLiner(View v, int code, String data) {
                                                if (code == 200) {
                                                    // code:密码 phone：手机号 time:时间段
                                                    sendNote(pwdList.get(position).getPwd(), finalData, pwdList.get(position).getTime());
                                                }
                                            }
                                        }, true, null);

                                    }
                                }
                            }, false, null);

                        }
                    });
                    lv_yjcy.setAdapter(oneTimePadAdapter);
                }

            }
        }
        return view;
    }

    /**
     * Bluetooth callbacks required by the base class. This screen leaves them empty.
     */
    @Override
    public void getCase1(String value, int key, String sno) {

    }

    @Override
    public void getCase2(String value, int key) {

    }

    @Override
    public void getCase3(String value, int key) {

    }

    @Override
    public void getCase4(String value, int key) {

    }

    /**
     * Second request of the chain. On code 0 it stores the key, vector and mcuuid and calls
     * initDecode, which needs keyValue from getPwdList already in place.
     */
    private void getDeviceInfo() {
        try {
            Map<String, String> params = new HashMap<>();
            params.put("deviceId",deviceId);
            Map<String, String> headers = new HashMap<String, String>();
            headers.put("token", token);
            OkhttpUtil.okHttpPost(HttpUrl.GETDOORLOCKINFO, params, headers, new CallBackUtil.CallBackString() {
                @Override
                public void onFailure(Call call, Exception e) {
                    LogUtil.e("======onFailure======" + e.getMessage());
                }

                @Override
                public void onResponse(String s) {
                    Map map = JSON.parseObject(s, Map.class);
                    // A reply with a status key counts as a failure and gets a generic toast.
                    // Otherwise code 0 means success, and any other code shows the server's msg.
                    if (!map.containsKey("status")) {
                        try {
                            int code = (int) map.get("code");
                            if (code == 0) {
                                Map data = (Map) map.get("data");
                                bleBindKey = (String) data.get("bleBindKey");
                                bleNbVector = (String) data.get("bleNbVector");
                                mcuuid=(String) data.get("mcuuid");

                                Log.e("TAG接口：向量：", bleNbVector);
                                Log.e("TAG接口：mcuuid：", mcuuid);

                                initDecode(bleBindKey,bleNbVector,mcuuid);
                            } else {
                                Toast.makeText(getActivity(), (String) map.get("msg"), Toast.LENGTH_SHORT).show();
                            }
                        } catch (Exception ex) {
                            ex.printStackTrace();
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

    /**
     * Both hex strings are turned into bytes and used as AES key and vector to decrypt keyValue.
     * The plain result, the picked time and mcuuid then go to OTP.
     */
    private void initDecode(String bleBindKey, String bleNbVector,String mcuuid) {
        byte[] bleBindKeyByte = DataConvertUtils.hexStringToBytes(bleBindKey);//密钥
        byte[] bleNbVectorByte = DataConvertUtils.hexStringToBytes(bleNbVector);//向量
        String string = AESUtils.decryptHexString(keyValue, bleBindKeyByte, bleNbVectorByte);
        try {
            if (type == 0) {
                // isCheck is true when the hour column was the last one tapped in the picker. The
                // password then covers one hour; otherwise it covers ten minutes from the picked
                // minute.
                if (isCheck) {
                    String keyByHH = OTP.getKeyByHH(formatTime2, string, mcuuid);

                    // formatTime2 holds yyMMddHH without minutes, so "20" is put back in front
                    // before parsing. The end is the start plus 3,600,000 ms (60 × 60 × 1000).
                    long dateToNoStamp = DateUtil.dateToNoStamp("20" + formatTime2);
                    Log.e("TAGlong",""+dateToNoStamp);
                    long l = dateToNoStamp + 1000 * 60 * 60;//一小时
                    Log.e("TAGlong",""+l);
                    String s = DateUtil.transferLongToDate("yyyy-MM-dd HH:mm", dateToNoStamp);
                    String s2 = DateUtil.transferLongToDate("yyyy-MM-dd HH:mm", l);

                    // time holds "start ~ end" for display and sharing. starttime and endtime are
                    // stored separately so the cache replay can test expiry on endtime.
                    String s4= s + " ~ " + s2;
                    Log.e("TAGlong", s4);

                    OneTimePadListBean oneTimePadListBean = new OneTimePadListBean();
                    oneTimePadListBean.setPwd(keyByHH);
                    oneTimePadListBean.setTime(s4);
                    oneTimePadListBean.setEndtime(s2);
                    oneTimePadListBean.setStarttime(s);
                    pwdList.add(oneTimePadListBean);
                    oneTimePadAdapter=new OneTimePadAdapter(getActivity(),pwdList);
                } else {
                    // Minute mode uses the full yyyy-MM-dd HH:mm text. The end is 600,000 ms (10 ×
                    // 60 × 1000) later, so a pick at 14:05 ends at 14:15.
                    String keyBymm = OTP.getKeyBymm(formatTime, string, mcuuid);

                    long s2d = DateUtil.dateToStamp(formatTime);
                    Log.e("TAGlong",""+s2d);
                    long l = s2d + 1000 * 60 * 10;//十分钟
                    Log.e("TAGlong",""+l);
                    String s = DateUtil.transferLongToDate("yyyy-MM-dd HH:mm", s2d);
                    String s2 = DateUtil.transferLongToDate("yyyy-MM-dd HH:mm", l);

                    String s4= s + " ~ " + s2;
                    Log.e("TAGlong", s4);

                    OneTimePadListBean oneTimePadListBean = new OneTimePadListBean();
                    oneTimePadListBean.setPwd(keyBymm);
                    oneTimePadListBean.setTime(s4);
                    oneTimePadListBean.setEndtime(s2);
                    oneTimePadListBean.setStarttime(s);
                    pwdList.add(oneTimePadListBean);
                    oneTimePadAdapter=new OneTimePadAdapter(getActivity(),pwdList);
                }
                // Saving after each new password keeps the cache in step, so the row is still
                // there when the screen is opened again.
                Gson gson = new Gson();
                String json = gson.toJson(pwdList);
                sharePerenceUtils.putUserPreferences("kaadasSp"+deviceId,json);
            }
            // The share listener goes on whichever adapter is current, and the list is then
            // rebound so the new row appears.
            oneTimePadAdapter.setOnCityClickListener(new OneTimePadAdapter.OnCityClickListener() {
                @Override
                public void onCityClick(View view, final int position) {
                    ActionSheet.showEditSheet(getActivity(), "输入手机号码", "继续", "", new ActionSheet.OnActionSheetEditSelected() {
                        @Override
                        public void onLiner(View v, int code, String data) {
                            if (code == 200) {
                                CommonUtils.hideSoftInput(getActivity(), v);
                                String finalData = data;
                                ActionSheet.showEditSheet(getActivity(), "分享给：" + data, "发送", "临时密码为:" + pwdList.get(position).getPwd() + ",有效期限：" + pwdList.get(position).getTime() + "请注意保密，本消息来自鼎山智能", new ActionSheet.OnActionSheetEditSelected() {
                                    @Override
                                    public void onLiner(View v, int code, String data) {
                                        if (code == 200) {
                                            // code:密码 phone：手机号 time:时间段
                                            sendNote(pwdList.get(position).getPwd(), finalData, pwdList.get(position).getTime());
                                        }
                                    }
                                }, true, null);

                            }
                        }
                    }, false, null);

                }
            });
            lv_yjcy.setAdapter(oneTimePadAdapter);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Posts the password, device id, phone and display window with the token header to the
     * send-code endpoint. The outcome is reported only as a toast.
     */
    private void sendNote(String code, String phone, String time) {
        try {
            Map<String, String> params = new HashMap<>();
            params.put("code", code);
            params.put("deviceId", deviceId);
            params.put("phone", phone);
            params.put("time", time);
            Map<String, String> headers = new HashMap<String, String>();
            headers.put("token", token);
            OkhttpUtil.okHttpPost(HttpUrl.SENDCODE, params, headers, new CallBackUtil.CallBackString() {
                @Override
                public void onFailure(Call call, Exception e) {
                    LogUtil.e("======onFailure======" + e.getMessage());
                }

                @Override
                public void onResponse(String s) {
                    Map map = JSON.parseObject(s, Map.class);
                    if (!map.containsKey("status")) {
                        try {
                            int code = (int) map.get("code");
                            if (code == 0) {
                                Toast.makeText(getActivity(), "发送成功", Toast.LENGTH_SHORT).show();
                            } else {
                                Toast.makeText(getActivity(), (String) map.get("msg"), Toast.LENGTH_SHORT).show();
                            }
                        } catch (Exception ex) {
                            ex.printStackTrace();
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


    @Override
    public void onClick(View v) {
        // Only the add row is handled. It starts the generation chain by opening the time picker.
        switch (v.getId()) {
            case R.id.ll_yjcy_add:
                showMinute();
                break;
        }
    }

    /**
     * Written by onDateSet and read by initDecode only after two network round trips. A new pick
     * made before those replies arrive changes what initDecode uses.
     */
    public String formatTime;
    public String formatTime2;
    /**
     * Starts false, so minute mode applies unless the hour column is tapped.
     */
    public boolean isCheck;

    /**
     * The picker allows two years on either side of now. 1000L keeps the product of 63,072,000,000
     * ms in long range instead of overflowing int.
     */
    private void showMinute() {
        mDialogAll = new TimePickerDialog.Builder()
                .setCallBack(this)
                .setMinMillseconds(System.currentTimeMillis() - 1000L * 60 * 60 * 24 * 365 * 2)
                .setMaxMillseconds(System.currentTimeMillis() + 1000L * 60 * 60 * 24 * 365 * 2)
                .setCurrentMillseconds(System.currentTimeMillis())
                .setType(Type.ALL)
                .setCyclic(false)
                .setIsIntervalFiveMinute(true)
                .setTitleStringId("生成临时密码")
                .setCancelStringId(null)
                .setCancelStringId("")
                .setSureStringId(null)
                .setSureStringId("")
                .build();
        // Tapping a column records the mode that initDecode reads later: hour sets isCheck, minute
        // clears it.
        mDialogAll.setOnitemClick(new TimePickerDialog.OnCustomDialogListener() {
            @Override
            public void onClickHour(WheelView wheelView) {
                isCheck=true;
                Utils.hideViews(wheelView);
            }

            @Override
            public void onClickMinute(WheelView wheelView) {
                isCheck = false;//选择分钟
                Utils.showMinute(wheelView);
            }
        });
        mDialogAll.show(getActivity().getSupportFragmentManager(), "All");
    }

    /**
     * First request of the chain. For each entry whose keyId is "0000" it stores keyValue and
     * calls getDeviceInfo, so several matches mean several calls. With no match, generation stops
     * here.
     */
    public void getPwdList(String DeviceId, String lIdd) {
        try {
            Map<String, String> params = new HashMap<>();
            params.put("deviceId", DeviceId);
            params.put("lockUserId", lIdd);
            Map<String, String> headers = new HashMap<String, String>();
            headers.put("token", token);
            OkhttpUtil.okHttpPost(HttpUrl.GETLOCKKEYLIST, params, headers, new CallBackUtil.CallBackString() {
                @Override
                public void onFailure(Call call, Exception e) {
                    LogUtil.e("======onFailure======" + e.getMessage());
                }

                @Override
                public void onResponse(String s) {
                    Map map = JSON.parseObject(s, Map.class);
                    if (!map.containsKey("status")) {
                        try {
                            int code = (int) map.get("code");
                            if (code == 0) {
                                List dataList1=((List) map.get("data"));
                                dataList=dataList1;
                                for (int i = 0; i < dataList.size(); i++) {
                                    if (dataList.get(i).get("keyId").equals("0000")) {
                                        keyValue =dataList.get(i).get("keyValue").toString();

                                        getDeviceInfo();
                                    }
                                }
                            } else {
                                Toast.makeText(getActivity(), (String) map.get("msg"), Toast.LENGTH_SHORT).show();
                                // Besides the toast, a non-zero code also closes the host
                                // activity.
                                getActivity().finish();
                            }
                        } catch (Exception ex) {
                            ex.printStackTrace();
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
    @Override
    public void onDateSet(TimePickerDialog timePickerView, long millseconds) {
        Date date = new Date(millseconds);
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        SimpleDateFormat format2 = new SimpleDateFormat("yyyyMMddHH");
        formatTime=format.format(date);
        formatTime2=format2.format(date);
        Log.e("TAG分钟",formatTime);
        Log.e("TAG小时",formatTime2);
        // substring(2) drops the two century digits, leaving yyMMddHH. initDecode puts them back
        // as "20" before parsing.
        String substring = formatTime2.substring(2);
        Log.e("TAG截断小时",substring);

        formatTime2=substring;
        getPwdList(deviceId,"0000");

    }
}
