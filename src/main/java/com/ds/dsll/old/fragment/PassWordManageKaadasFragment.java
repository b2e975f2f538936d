/*
 * Lists one kind of lock key for one lock user (passwords, fingerprints or cards for type 0, 1 or
 * 2) as loaded from the server, with a swipe menu to edit or delete and a button to add. Edits,
 * password adds and duress fingerprint adds open other activities; card adds, normal fingerprint
 * adds and deletes call setData with a msg_type string. getCase1 turns those msg_type strings into
 * an encrypted lock command, and getCase2 to getCase4 decode lock replies and, on success, post to
 * the server or reload. Every reload goes through getPwdList, and pos, keyId and keyType carry the
 * chosen row between steps.
 */
package com.ds.dsll.old.fragment;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.ds.dsll.R;
import com.ds.dsll.app.MyApplication;
import com.ds.dsll.module.data.UserData;
import com.ds.dsll.old.BaseBluetoothKaadasFragment;
import com.ds.dsll.old.activity.AddUserLockPassWordKaadasActivity;
import com.ds.dsll.old.activity.UserLockChangeContactPersonActivity;
import com.ds.dsll.old.adapter.PasswordManageAdapter;
import com.ds.dsll.old.okhttputil.CallBackUtil;
import com.ds.dsll.old.okhttputil.OkhttpUtil;
import com.ds.dsll.old.utis.CRC16;
import com.ds.dsll.old.utis.DataConvertUtils;
import com.ds.dsll.old.utis.DataUtils;
import com.ds.dsll.old.utis.HttpUrl;
import com.ds.dsll.old.utis.LogUtil;
import com.ds.dsll.old.utis.SharePerenceUtils;
import com.ds.dsll.old.utis.Utils;
import com.ds.dsll.old.view.DialogHelper;
import com.ds.dsll.old.view.DragDelListView;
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

public class PassWordManageKaadasFragment extends BaseBluetoothKaadasFragment implements View.OnClickListener {
    /**
     * Root inflated in onCreateView; initView looks up every child through it, so it must be set
     * before initView runs.
     */
    public View view;
    public SwipeMenuRecyclerView lv_yjcy;
    public TextView tv_yjcy_add;
    public DragDelListView mListView;
    /**
     * Read from UserData in initView and sent under the key token with every server request; it is
     * empty until then.
     */
    public String token = "";
    /**
     * These identify the lock and its user. onCreate restores them from the arguments, and
     * lockUserId is also written into each lock command.
     */
    public String deviceId = "";
    public String lockUserId = "";
    /**
     * Turned into bytes by Utils.StringToByte both to encrypt commands in getCase1 and to decrypt
     * replies in getCase2 to getCase4.
     */
    public String bleBindKey = "";
    public String mac = "";
    public int type = 0; //0:密码   1:指纹   2:刷卡

    public MyApplication myApplication;
    public MyReceiver myReceiver;
    /**
     * Set in getCase1's delete branch from the row at pos and read again in getCase2 to tell the
     * server which key was removed. It keeps its last value until the next delete.
     */
    public String keyId = "";

    public final String TAG = "PassWordManageFragmentTAG";
    public final int fingerprintCode=0;

    /**
     * Paired with keyId: both are filled together in getCase1 and sent together in getCase2.
     */
    public String keyType = "";
    /**
     * Unfiltered data array from the last successful getPwdList; initFiltrate copies its matching
     * entries into one of the three lists below.
     */
    public List<Map<String, Object>> dataList = new ArrayList<>();
    public PasswordManageAdapter passwordManageAdapter;
    /**
     * initFiltrate fills only the list that matches type; the other two stay empty after each
     * load.
     */
    public final List<Map<String, Object>> pwdList = new ArrayList<>();
    public final List<Map<String, Object>> zwList = new ArrayList<>();
    public final List<Map<String, Object>> cardList = new ArrayList<>();
    /**
     * Adapter position of the row whose swipe menu was tapped last. It indexes the current list in
     * intentPutExtra and in getCase1's delete branch, so it must still match that list when the
     * delete command is built.
     */
    public int pos = 0;
    /**
     * Bottom sheet for choosing the normal or duress mode; a new one is built on each tap of the
     * add button, except for cards.
     */
    public Dialog mCameraDialog;
    public LinearLayout ll_check_pwd, ll_check_xcpwd;
    /**
     * Each tap on one of these buttons or its row checks that button and unchecks the other;
     * rb_jcpwd_check checked means the duress option.
     */
    public RadioButton rb_jcpwd_check, rb_pwd_check;
    public SharePerenceUtils sharePerenceUtils;

    @Override
    @Nullable
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        view = inflater.inflate(R.layout.fragment_permanent_members, container, false);
        mDialogHelper = new DialogHelper();
        // initView must run before initListener, because it looks up tv_yjcy_add and lv_yjcy,
        // which initListener attaches handlers to. It also starts the first list load.
        initView();
        initListener();
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The receiver is registered on each initView and unregistered here. Setting it to null
        // stops a second teardown from unregistering it again, which Android rejects with an
        // exception.
        if (myReceiver != null) {
            getActivity().unregisterReceiver(myReceiver);
            myReceiver = null;
        }
    }

    /**
     * This changes only the in-memory type. initView has already set the button text from type,
     * and onCreate overwrites type from the arguments, so a call made before onCreate is lost when
     * arguments exist.
     */
    public void setType(int type) {
        Log.e("TAGtype::::", type + "");
        this.type = type;
    }

    /**
     * The values are kept in fields and also in the arguments Bundle, because Android recreates
     * fragments through the no-argument constructor and keeps only the arguments, which onCreate
     * reads back.
     */
    public PassWordManageKaadasFragment(int type, String deviceId, String lockUserId, String mac, String bleBindKey) {

        this.type = type;
        this.deviceId = deviceId;
        this.lockUserId = lockUserId;

        this.mac = mac;
        this.bleBindKey = bleBindKey;
        Bundle args = new Bundle();
        args.putInt("type", type);
        args.putString("deviceId", deviceId);
        args.putString("lockUserId", lockUserId);
        args.putString("mac", mac);
        args.putString("bleBindKey", bleBindKey);
        setArguments(args);

    }
    /**
     * With this constructor and no arguments every id stays "" and type is 0, so the password list
     * is shown.
     */
    public PassWordManageKaadasFragment() {

    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getString returns null for a missing key, so arguments without deviceId leave deviceId
        // null rather than the "" default.
        if (getArguments() != null) {
            type = getArguments().getInt("type");
            deviceId = getArguments().getString("deviceId");
            lockUserId = getArguments().getString("lockUserId");
            mac = getArguments().getString("mac");
            bleBindKey = getArguments().getString("bleBindKey");
        }
    }

    private void initListener() {


        tv_yjcy_add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The button text, set from type in initView, selects the add path, so the
                // comparisons here must match those strings exactly.
                String trim = tv_yjcy_add.getText().toString().trim();

                // Cards get no mode choice. The lock command starts at once through setData with
                // msg_type add_user_lock_card.
                if(trim.equals("添加卡")){
                    setData(getActivity(), mac, "add_user_lock_card",4);

                }else{
                mCameraDialog = new Dialog(getActivity(), R.style.BottomDialog);
                LinearLayout root = (LinearLayout) LayoutInflater.from(getActivity()).inflate(
                        R.layout.layout_pwd_radio, null);
                rb_jcpwd_check = root.findViewById(R.id.rb_jcpwd_check);
                rb_pwd_check = root.findViewById(R.id.rb_pwd_check);
                ll_check_pwd = root.findViewById(R.id.ll_check_pwd);
                ll_check_xcpwd = root.findViewById(R.id.ll_check_xcpwd);
                TextView btnCancel = root.findViewById(R.id.btn_cancel);

                // The radio button and its surrounding row select the same option.
                rb_pwd_check.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        rb_jcpwd_check.setChecked(false);
                        rb_pwd_check.setChecked(true);
                    }
                });
                ll_check_pwd.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        rb_jcpwd_check.setChecked(false);
                        rb_pwd_check.setChecked(true);
                    }
                });
                rb_jcpwd_check.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        rb_jcpwd_check.setChecked(true);
                        rb_pwd_check.setChecked(false);
                    }
                });
                ll_check_xcpwd.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        rb_jcpwd_check.setChecked(true);
                        rb_pwd_check.setChecked(false);
                    }
                });

                btnCancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Confirm handler. With the duress option unchecked, a password opens the
                        // add activity with isCoerce false and a fingerprint goes to the lock
                        // through setData. With it checked, both open the add activity.
                        if (!rb_jcpwd_check.isChecked()) {
                           if(trim.equals("添加密码")){
                            //添加普通密码
                            Intent intent = new Intent(getActivity(), AddUserLockPassWordKaadasActivity.class);
                            intent.putExtra("isCoerce", "false");
                            intent.putExtra("mac", mac);
                            intent.putExtra("deviceId", deviceId);
                            intent.putExtra("lockUserId", lockUserId);
                            intent.putExtra("bleBindKey", bleBindKey);

                            startActivity(intent);}
                            else if(trim.equals("添加指纹")){

                               // A normal fingerprint is enrolled through the lock, starting with
                               // setData and msg_type add_user_lock_fingerprint, not through the
                               // add activity.
                               setData(getActivity(), mac, "add_user_lock_fingerprint",3);
                            }
                        } else {
                            if(trim.equals("添加密码")){
                            //添加胁迫密码
                            Intent intent = new Intent(getActivity(), AddUserLockPassWordKaadasActivity.class);
                            intent.putExtra("isCoerce", "true");
                            intent.putExtra("mac", mac);
                            intent.putExtra("deviceId", deviceId);
                            intent.putExtra("lockUserId", lockUserId);
                            intent.putExtra("bleBindKey", bleBindKey);

                            startActivity(intent);
                        }
                            else if(trim.equals("添加指纹")){
                                Intent intent = new Intent(getActivity(), AddUserLockPassWordKaadasActivity.class);
                                // The add activity receives isCoerce true2 for a duress
                                // fingerprint, against true for a duress password.
                                intent.putExtra("isCoerce", "true2");
                                intent.putExtra("mac", mac);
                                intent.putExtra("deviceId", deviceId);
                                intent.putExtra("lockUserId", lockUserId);
                                intent.putExtra("bleBindKey", bleBindKey);

                                startActivity(intent);
                            }}
                        // The dialog is dismissed after any choice, even when the text matches
                        // neither string and nothing starts.
                        mCameraDialog.dismiss();
                    }
                });

                mCameraDialog.setContentView(root);
                Window dialogWindow = mCameraDialog.getWindow();
                dialogWindow.setGravity(Gravity.BOTTOM);
                WindowManager.LayoutParams lp = dialogWindow.getAttributes();
                lp.x = 0;
                lp.y = 0;
                lp.width = getResources().getDisplayMetrics().widthPixels;
                // measure(0, 0) passes unspecified specs, so the root reports its natural height,
                // which becomes the dialog height; the width is the full screen width and the
                // sheet sits at the bottom.
                root.measure(0, 0);
                lp.height = root.getMeasuredHeight();
                lp.alpha = 9f;
                dialogWindow.setAttributes(lp);
                mCameraDialog.show();}

            }
        });


        // The order of the two right-side items gives menuPosition in the click listener: 0 for
        // edit (修改) and 1 for delete (删除).
        lv_yjcy.setSwipeMenuCreator(new SwipeMenuCreator() {

            @Override
            public void onCreateMenu(SwipeMenu swipeLeftMenu, SwipeMenu swipeRightMenu, int viewType) {
                SwipeMenuItem addItem = new SwipeMenuItem(getActivity())
                        .setText("修改")
                        .setBackground(R.color.result_point_color)
                        .setHeight(ViewGroup.LayoutParams.MATCH_PARENT)
                        .setWidth(200);
                swipeRightMenu.addMenuItem(addItem);
                SwipeMenuItem deleteItem = new SwipeMenuItem(getActivity())
                        .setText("删除")
                        .setBackground(R.color.laser_color)
                        .setHeight(ViewGroup.LayoutParams.MATCH_PARENT)
                        .setWidth(200);
                swipeRightMenu.addMenuItem(deleteItem);
            }
        });
        lv_yjcy.setSwipeMenuItemClickListener(new SwipeMenuItemClickListener() {
            @Override
            public void onItemClick(SwipeMenuBridge menuBridge) {
                menuBridge.closeMenu();
                int direction = menuBridge.getDirection();
                int adapterPosition = menuBridge.getAdapterPosition();
                int menuPosition = menuBridge.getPosition();
                // pos must be saved before either branch, because intentPutExtra reads it now and
                // the delete path reads it later in getCase1.
                pos = adapterPosition;
                if (menuPosition == 0) {
                    Intent intent = new Intent(getActivity(), UserLockChangeContactPersonActivity.class);
                    int size1 = pwdList.size();
                    intent.putExtra("deviceId", deviceId);

                    // Picks the list that matches type. For any other type only deviceId is sent.
                    if (type == 0) intentPutExtra(intent, pwdList);
                    else if (type == 1) intentPutExtra(intent, zwList);
                    else if (type == 2) intentPutExtra(intent, cardList);
                    startActivity(intent);

                } else if (menuPosition == 1) {

                     // This progress dialog is closed in getCase2 when the lock reports failure,
                     // or in delLockPwdList's callbacks.
                     mDialogHelper.showProgress(getActivity(),"正在删除中...");
                    // The deletion goes to the lock first. The server record is removed only after
                    // the lock reply passes the check in getCase2.
                    setData(getActivity(), mac, "del_user_lock_psw",2);
                }
            }
        });
    }

    /**
     * Copies the row at pos into string extras, sending id twice, as keyRelationId and as id. The
     * parameter is the list chosen by type. Every key except keyName must be present, because
     * toString on a missing value throws; keyName is skipped when it is absent.
     */
    private void intentPutExtra(Intent intent, List<Map<String, Object>> pwdList) {
        intent.putExtra("keyRelationId", pwdList.get(pos).get("id").toString());
        intent.putExtra("passwordType", pwdList.get(pos).get("passwordType").toString());
        intent.putExtra("keyId", pwdList.get(pos).get("keyId").toString());
        intent.putExtra("lockUserId", pwdList.get(pos).get("lockUserId").toString());
        intent.putExtra("keyType", pwdList.get(pos).get("keyType").toString());
        intent.putExtra("id", pwdList.get(pos).get("id").toString());
        if (pwdList.get(pos).get("keyName") != null) {
            intent.putExtra("keyName", pwdList.get(pos).get("keyName").toString());
        }
    }

    private void initView() {
        lv_yjcy = view.findViewById(R.id.lv_yjcy);
        tv_yjcy_add = view.findViewById(R.id.tv_yjcy_add);
        mListView = view.findViewById(R.id.listView);
        myApplication = (MyApplication)getActivity().getApplication();
        myReceiver = new MyReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.update");
        // Every broadcast with action com.update reaches MyReceiver until onDestroyView
        // unregisters it.
        getActivity().registerReceiver(myReceiver, filter);

        lv_yjcy.setVisibility(View.VISIBLE);
        // Only the RecyclerView is used; the layout's DragDelListView is hidden.
        mListView.setVisibility(View.GONE);

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
        lv_yjcy.setLayoutManager(linearLayoutManager);
        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(getActivity(), LinearLayout.VERTICAL);
        lv_yjcy.addItemDecoration(dividerItemDecoration);
        // This text is read back later to choose the add path and, in getCase1, the list a delete
        // draws from, so these strings must stay in step with those comparisons.
        if (type == 0) tv_yjcy_add.setText("添加密码");
        else if (type == 1) tv_yjcy_add.setText("添加指纹");
        else if (type == 2) tv_yjcy_add.setText("添加卡");
        sharePerenceUtils = new SharePerenceUtils(getActivity());
        // token must be read before getPwdList, which puts it into the request.
        token = UserData.INSTANCE.getToken();

        getPwdList(deviceId, lockUserId);


    }


    /**
     * Posts deviceId and lockUserId with the token. On a reply with code 0 it refilters the data
     * array and sets a new adapter over the list for the current type.
     */
    public void getPwdList(String deviceId, String lockUserId) {

        try {
            Map<String, String> map1 = new HashMap<>();
            map1.put("deviceId", deviceId);
            map1.put("lockUserId", lockUserId);
            Map<String, String> map = new HashMap<>();
            map.put("token", token);
            OkhttpUtil.okHttpPost(HttpUrl.GETLOCKKEYLIST, map1, map, new CallBackUtil.CallBackString() {
                @Override
                public void onFailure(Call call, Exception e) {
                    LogUtil.e("======onFailure======" + e.getMessage());
                }

                @Override
                public void onResponse(String response) {

                    Map map = JSON.parseObject(response, Map.class);

                    // A reply that contains a status key counts as a failure, and code is not
                    // read.
                    if (!map.containsKey("status")) {
                        try {
                            // code must parse as an Integer. If it is missing, the unboxing throws
                            // and the catch below swallows it, so nothing is shown.
                            if ((Integer) map.get("code") == 0) {
                                dataList = (List<Map<String, Object>>) map.get("data");
                                initFiltrate(dataList);
                                // A new adapter is built on each load. For a type outside 0 to 2
                                // the adapter from the previous load is set again.
                                if (type == 0) {
                                    passwordManageAdapter = new PasswordManageAdapter(getActivity(), pwdList, type);
                                } else if (type == 1) {
                                    passwordManageAdapter = new PasswordManageAdapter(getActivity(), zwList, type);
                                } else if (type == 2) {
                                    passwordManageAdapter = new PasswordManageAdapter(getActivity(), cardList, type);
                                }
                                lv_yjcy.setAdapter(passwordManageAdapter);

                                passwordManageAdapter.notifyDataSetChanged();
                            } else {
                                Toast.makeText(getActivity(), (String) map.get("msg"), Toast.LENGTH_SHORT).show();
                                // A nonzero code shows the server's msg and then closes the
                                // hosting activity.
                                getActivity().finish();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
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


    /*添加鉴权密码*/
    private void addLockPwdList(JSONObject json) {
        // Posts the card record built in getCase4 as a JSON body. dismissProgress runs in both
        // callbacks and on an exception thrown while sending.
        try {
            Map<String, String> map = new HashMap<>();
            map.put("token", token);
            OkhttpUtil.okHttpPostJson(HttpUrl.ADDLOCKUSERPASSWORD, json.toString(), map, new CallBackUtil.CallBackString() {
                @Override
                public void onFailure(Call call, Exception e) {
                    dismissProgress();
                    LogUtil.e("======onFailure======" + e.getMessage());
                }

                @Override
                public void onResponse(String response) {
                    dismissProgress();
                    Map map = JSON.parseObject(response, Map.class);
                    if (!map.containsKey("status")) {
                        try {
                            if ((Integer) map.get("code") == 0) {
                                Toast.makeText(getActivity(), "添加成功", Toast.LENGTH_SHORT).show();
                                // After setSendType gets the card-added text, only dataList and
                                // cardList are cleared before the reload; initFiltrate clears the
                                // rest when the reply arrives.
                                setSendType("卡添加成功");
                                passwordManageAdapter.notifyDataSetChanged();
                                dataList.clear();
                                cardList.clear();
                                getPwdList(deviceId, lockUserId);
                            } else {
                                Toast.makeText(getActivity(), (String) map.get("msg"), Toast.LENGTH_SHORT).show();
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
            dismissProgress();
            Log.e("msgError", e.getMessage());
            e.printStackTrace();
        }
    }

    /*删除鉴权密码*/
    private void delLockPwdList(Map<String, String> map1) {
        // Called from getCase2 after the lock reply passes its check. map1 carries deviceId,
        // lockUserId, keyId and keyType for the key chosen in getCase1.
        try {

            Map<String, String> map = new HashMap<>();
            map.put("token", token);
            OkhttpUtil.okHttpPost(HttpUrl.DELLOCKUSERPASSWORD, map1, map, new CallBackUtil.CallBackString() {
                @Override
                public void onFailure(Call call, Exception e) {
                     mDialogHelper.dismissProgress();
                    LogUtil.e("======onFailure======" + e.getMessage());
                }

                @Override
                public void onResponse(String response) {
                     mDialogHelper.dismissProgress();
                    Map map = JSON.parseObject(response, Map.class);
                    if (!map.containsKey("status")) {
                        try {
                            if ((Integer) map.get("code") == 0) {
                                Toast.makeText(getActivity(), "删除成功", Toast.LENGTH_SHORT).show();
                                // All lists are cleared before the reload, and getPwdList sets a
                                // fresh adapter when its reply comes.
                                dataList.clear();
                                cardList.clear();
                                zwList.clear();
                                pwdList.clear();
                                getPwdList(deviceId, lockUserId);


                            } else {
                                Toast.makeText(getActivity(), (String) map.get("msg"), Toast.LENGTH_SHORT).show();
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
     * Keeps only entries whose keyType matches type: 01 for passwords, 02 for fingerprints, 03 for
     * cards, in server order. An entry without keyType throws inside the loop, and the catch ends
     * the pass with only the entries before it.
     */
    private void initFiltrate(List<Map<String, Object>> dataList) {
        try {
            // All three lists are cleared even though only one is refilled, so no rows are left
            // over from an earlier type.
            pwdList.clear();
            zwList.clear();
            cardList.clear();
            for (int i = 0; i < dataList.size(); i++) {
                if (type == 0) {
                    if (dataList.get(i).get("keyType").equals("01")) {
                        pwdList.add(dataList.get(i));
                        Log.e("QAQ", "密码：" + dataList.get(i).get("keyId") + "-------" + pwdList.size());
                    }
                } else if (type == 1) {
                    if (dataList.get(i).get("keyType").equals("02")) {
                        zwList.add(dataList.get(i));
                        Log.e("QAQ", "指纹：" + dataList.get(i).get("keyId") + "-------" + zwList.size());
                    }
                } else if (type == 2) {
                    if (dataList.get(i).get("keyType").equals("03")) {
                        cardList.add(dataList.get(i));
                        Log.e("QAQ", "刷卡：" + dataList.get(i).get("keyId") + "-------" + cardList.size());
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {

        }
    }

    /**
     * Builds the lock command for msg_type, encrypts it and hands the frame to setSpellPackage.
     */
    @Override
    public void getCase1(String msg, int JSQ, String msg_type) {


        Log.e("PassWordManageFragmentTAG", msg);
        // A null msg, or one of 8 characters or fewer, sends nothing and leaves the counter
        // unchanged.
        if (msg != null && msg.length()>8) {
            if(!msg.equals(msg_type)){
                // When msg is not just an echo of msg_type, its last 8 characters become sbsjm;
                // for example, msg "0102030405060708AABBCCDD" gives "AABBCCDD".
                sbsjm = msg.substring(msg.length() - 8);
                setShebeisjm(sbsjm);
            }


            // Only the local copy is advanced. setCmdCode stores it, and the vector and frame
            // below both use this incremented value.
            JSQ = JSQ + 1;
            setCmdCode(JSQ);

            Log.e("PassWordManageFragmentTAGmsg_type:", msg_type);
            String cmd = "";
            // The msg_type strings compared here must match the ones passed to setData in
            // initListener. If none matches, cmd stays empty and a frame with an empty payload is
            // still built and sent.
            if (msg_type.equals("del_user_lock_psw")) {
                // The add button text, not type, picks the source list. With an empty list, keyId
                // and keyType keep their last values.
                String s = tv_yjcy_add.getText().toString().trim();

                if (s.equals("添加密码")) {
                    if (pwdList.size() != 0) {
                        keyId = pwdList.get(pos).get("keyId").toString();
                        keyType = pwdList.get(pos).get("keyType").toString();
                    }
                } else if (s.equals("添加指纹")) {
                    if (zwList.size() != 0) {
                        keyId = zwList.get(pos).get("keyId").toString();
                        keyType = zwList.get(pos).get("keyType").toString();
                    }
                } else if (s.equals("添加卡")) {
                    if (cardList.size() != 0) {
                        keyId = cardList.get(pos).get("keyId").toString();
                        keyType = cardList.get(pos).get("keyType").toString();
                    }
                }

                Log.e("PassWordManageFragmentTAGkeyId:", keyId);
                Log.e("PassWordManageFragmentTAGkeyType:", keyType);

                Log.e("PassWordManageFragmentTAGlockUserId:", lockUserId);
                // %02X of 15 gives "0F". With lockUserId "01", keyType "01" and keyId "0003", cmd
                // is "0F1CFFFF01" + "0000000000" + "01FFFF0003".
                cmd = String.format("%02X", 15) + "1CFFFF" + lockUserId + "0000000000" + keyType + "FFFF" + keyId;

            } else if (msg_type.equals("add_user_lock_fingerprint")) {
                // %02X of 5 gives "05", so lockUserId "01" gives "0527010104". The card branch
                // differs only in its last two characters, 08.
                cmd = String.format("%02X", 5) + "2701" + lockUserId + "04";

            } else if (msg_type.equals("add_user_lock_card")) {
                cmd = String.format("%02X", 5) + "2701" + lockUserId + "08";
            }

            Log.e("PassWordManageFragmentTAG", "=====接收返回值===str1===" + cmd);
            // Byte count of the hex command at two characters per byte, for example 5 for
            // "0527010104". It is passed to the checksum together with the bytes.
            int length = cmd.length() / 2;

            String vector = DataUtils.getVector_X1(JSQ, zsjm, sbsjm, mac);
            Log.e(TAG, "=========ks_xl==111==" + vector);
            // The sent frame is "F5", then the checksum of cmd, then cmd. It is built with the
            // bind key and the vector from JSQ, zsjm, sbsjm and mac. The reply must be decoded
            // with the same inputs (see getCase2 to getCase4).
            String data_X9_fr = DataUtils.getData_X91(Utils.StringToByte(bleBindKey), vector, JSQ, "F5" + CRC16.SumCheckLRC(DataConvertUtils.hexStringToBytes(cmd), length) + cmd);
            Log.e(TAG, "========user_x91=====" + data_X9_fr);
            setSpellPackage(data_X9_fr, msg_type);
        }


    }

    /**
     * Decodes a lock reply and, on success, finishes a delete on the server.
     */
    @Override
    public void getCase2(String RealData, int JSQ2) {
        Log.e("TAG=result=02====QQQ", RealData);
        // The first 16 characters are dropped, and the rest is decrypted with the bind key and a
        // vector built from JSQ2, zsjm, sbsjm and mac.
        String cipher = RealData.substring(16);
        Log.e("TAG=result=substring2", cipher);
        String vector = DataUtils.getVector_X1(JSQ2, zsjm, sbsjm, mac);
        String data_x9_jzsj = DataUtils.getData_X9_From(Utils.StringToByte(bleBindKey), cipher, vector);
        Log.e("TAGQQQQQQdata_x9_jzsj", data_x9_jzsj);

        // Success means "00" at characters 8 and 9 of the decrypted text. Only then is the server
        // told to delete the key saved by getCase1.
        if(data_x9_jzsj.startsWith("00", 8)){
            Log.e(TAG + "---8-10", data_x9_jzsj.substring(8, 10));
            Map<String, String> map = new HashMap<>();
            map.put("deviceId", deviceId);
            map.put("lockUserId", lockUserId);
            map.put("keyId", keyId);
            map.put("keyType", keyType);
            delLockPwdList(map);


        }else {
            // On any other result the deletion stops here, and the progress dialog shown for it is
            // closed.
            mDialogHelper.dismissProgress();
        }

    }

    /**
     * Decodes a lock reply and, on success, reloads the list from the server.
     */
    @Override
    public void getCase3(String RealData, int JSQ3) {
        Log.e("==TAG=result=333=QQQ", RealData);
        String cipher = RealData.substring(16);
        Log.e("TAG=result=substring3", cipher);
        String vector = DataUtils.getVector_X1(JSQ3, zsjm, sbsjm, mac);
        String data_x9_jzsj = DataUtils.getData_X9_From(Utils.StringToByte(bleBindKey), cipher, vector);
        Log.e("TAGQQQQQQdata_x9_jzsj", data_x9_jzsj);
        // On "00" at characters 8 and 9 only dataList and pwdList are cleared here; initFiltrate
        // clears the others when the reload's reply arrives.
        if (data_x9_jzsj.startsWith("00", 8)) {
            passwordManageAdapter.notifyDataSetChanged();
            dataList.clear();
            pwdList.clear();
            getPwdList(deviceId, lockUserId);
        }

    }

    /**
     * Decodes a lock reply that carries a new card's key number and registers that card with the
     * server.
     */
    @Override
    public void getCase4(String RealData, int JSQ_sign) {
        LogUtil.e("sj==getCase4===" + RealData);

        String ks_value = DataUtils.getVector_X1(JSQ_sign, zsjm, sbsjm, mac);
        // A reply of 16 characters or fewer has nothing after the prefix, so the GATT connection
        // is dropped and nothing is posted.
        if (RealData.length() <= 16) {
            bluetoothGatt.disconnect();
            return;
        } else if (RealData.length() > 84) {
            String cipher = RealData.substring(16);
            String zsj = DataUtils.getData_X9_From(Utils.StringToByte(bleBindKey), cipher, ks_value);
            LogUtil.e("sj==getCase4==zsj==" + zsj);
            if (zsj.length() > 80) {
                JSONObject json = new JSONObject();
                json.put("deviceId", deviceId);
                json.put("lockUserId", lockUserId);
                // keyId is characters 76 to 79 of the decrypted text, so a 96-character text with
                // "0007" there posts keyId "0007" with keyType 03 and passwordType 0.
                json.put("keyId", zsj.substring(76, 80));
                json.put("keyType", "03");
                json.put("passwordType", "0");
                //信息发给后台
                addLockPwdList(json);
                return;
            }
        }
    }

    /**
     * Reloads the list when a com.update broadcast arrives and the application's update flag reads
     * 添加成功. The flag is read but never changed here, so each later broadcast reloads again while
     * it keeps that value.
     */
    public class MyReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String updateUserSuccess = myApplication.getUpdateUserSuccess();
            if (updateUserSuccess != null && !"".equals(updateUserSuccess) && "添加成功".equals(updateUserSuccess)) {
                dataList.clear();
                cardList.clear();
                zwList.clear();
                pwdList.clear();
                getPwdList(deviceId, lockUserId);
            }
        }
    }
}
