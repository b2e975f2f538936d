/*
 * Shows the user's rooms in a grid fetched from a room-list endpoint, and switches to a second
 * grid where tapping a room deletes it on the server. initData binds the views, reads token and
 * userId from preferences, registers a receiver for the "com.update" action and starts the first
 * fetch. getRoomList replaces sceneList and editList from the response and rebuilds both adapters.
 * manageType ("01" browse, "02" manage) records which grid is visible, and onClick, onRefresh and
 * the labels follow it. Leaving through the back key, or the back text in browse mode, stores a
 * marker in the application object and broadcasts "com.update" before MainActivity shows its home
 * fragment; the receiver refetches when that marker is set.
 */
package com.ds.dsll.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.alibaba.fastjson.JSON;
import com.ds.dsll.app.MyApplication;
import com.ds.dsll.R;
import com.ds.dsll.activity.MainActivity;
import com.ds.dsll.adapter.SceneChooseAdapter;
import com.ds.dsll.adapter.SceneEditAdapter;
import com.ds.dsll.old.okhttputil.CallBackUtil;
import com.ds.dsll.old.okhttputil.OkhttpUtil;
import com.ds.dsll.old.utis.HttpUrl;
import com.ds.dsll.old.utis.LogUtil;
import com.ds.dsll.old.view.dialog.MyProgressDialog;
import com.ds.dsll.old.utis.SharePerenceUtils;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;

public class IntelligenceFragment extends Fragment implements View.OnClickListener, OnRefreshListener {

    public MainActivity mainActivity;
    public View view,statusBarView;
    public TextView tv_scene_back,tv_scene_manage;
    public MyApplication myApplication;
    public GridView grid_scene,grid_scene_edit;
    public SmartRefreshLayout refreshLayout;
    public MyReceiver myReceiver;
    public SceneChooseAdapter sceneChooseAdapter;
    public SceneEditAdapter sceneEditAdapter;
    public String manageType="01";//01管理 02完成
    public List<Map<String,Object>> sceneList=new ArrayList<>();//场景列表
    public List<Map<String,Object>> editList=new ArrayList<>();//编辑列表
    public SharePerenceUtils sharePerenceUtils;
    public Intent intent;
    public MyProgressDialog myProgressDialog;//加载
    public LinearLayout ll_main_other;
    /**
     * Filled from preferences in initData before the first fetch; getRoomList and removeRoom send
     * it as the "token" header.
     */
    public String token="";
    /**
     * Extra from the host activity's intent; only "gateChoose" makes a tap in grid_scene return a
     * room to the caller.
     */
    public String type="";
    /**
     * Passed to setResult as the result code, not used as a request code.
     */
    public  final int REQUEST_ROOM =11002;//房间列表
    public String userId="";



    /**
     * On Lollipop and later, content is laid out under a transparent status bar; on KitKat only
     * the translucent-status flag is added; older versions are left unchanged. statusBarView is
     * sized to the status bar height so content is not drawn under it.
     */
    private void fullScreen(Activity activity) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                Window window = activity.getWindow();
                View decorView = window.getDecorView();
                int option = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
                decorView.setSystemUiVisibility(option);
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                window.setStatusBarColor(Color.TRANSPARENT);
            } else {
                Window window = activity.getWindow();
                WindowManager.LayoutParams attributes = window.getAttributes();
                int flagTranslucentStatus = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
                attributes.flags |= flagTranslucentStatus;
                window.setAttributes(attributes);
            }
        }
    }

    /**
     * Must run after the layout is inflated into view, because every lookup here goes through that
     * field. token and userId are read before getRoomList, because the request needs both.
     */
    private void initData() {
        tv_scene_back=(TextView) view.findViewById(R.id.tv_scene_back);
        tv_scene_manage=(TextView) view.findViewById(R.id.tv_scene_manage);
        grid_scene=(GridView) view.findViewById(R.id.grid_scene);
        ll_main_other=(LinearLayout) view.findViewById(R.id.ll_main_other);
        grid_scene.setVisibility(View.VISIBLE);
        grid_scene_edit=(GridView) view.findViewById(R.id.grid_scene_edit);
        grid_scene_edit.setVisibility(View.GONE);
        refreshLayout=(SmartRefreshLayout) view.findViewById(R.id.refreshLayout);
        refreshLayout.setEnableOverScrollDrag(true);//启用越过滚动
        refreshLayout.setEnableNestedScroll(true);
        refreshLayout.setDisableContentWhenRefresh(true);//这个属性是在刷新的时候禁止列表的操作
        refreshLayout.setOnRefreshListener(this);
        sharePerenceUtils=new SharePerenceUtils(getActivity());
        token= sharePerenceUtils.getUserPreferences().get("token");
        userId=sharePerenceUtils.getUserPreferences().get("userId");
        intent=getActivity().getIntent();
        type=intent.getStringExtra("type");
        myApplication=(MyApplication)getActivity().getApplication();
        //注册广播
        myReceiver=new MyReceiver();
        IntentFilter intentFilter=new IntentFilter();
        intentFilter.addAction("com.update");
        // The receiver is registered on the host activity, so onDestroyView must unregister it
        // there; otherwise each new view would add another receiver.
        getActivity().registerReceiver(myReceiver,intentFilter);
        getRoomList();
        tv_scene_back.setOnClickListener(this);
        tv_scene_manage.setOnClickListener(this);
        //删除分组
        grid_scene_edit.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Each edit item must carry an "id"; a successful delete refetches the list, which
                // rebuilds both grids.
                removeRoom(editList.get(position).get("id").toString());
            }
        });
        //场景选择分组
        grid_scene.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // In any other mode a tap in the browse grid does nothing. In this mode the room's
                // id and name go back to the activity's caller, and the fragment then switches to
                // home.
                if ("gateChoose".equals(type)) {
                    intent=new Intent();
                    intent.putExtra("roomId",sceneList.get(position).get("id").toString());
                    intent.putExtra("roomName",sceneList.get(position).get("name").toString());
                    getActivity().setResult(REQUEST_ROOM,intent);
                    ((MainActivity)getActivity()).gotoHomeFragment();
                }

            }
        });




    }

    //获取房间列表
    public void getRoomList(){
        try {
            // The room list is requested per user: the body holds only uid.
            Map<String, Object> map = new HashMap<String, Object>();
            map.put("uid",userId);
            System.out.println("======map==" + map);
            Map<String,String> headMap=new HashMap<>();
            headMap.put("token",token);
            OkhttpUtil.okHttpPost(HttpUrl.GETROOMLISTNODEVICE, map, headMap, new CallBackUtil.CallBackString() {
                @Override
                public void onFailure(Call call, Exception e) {
                    LogUtil.e("网络请求失败_房间列表");
                    LogUtil.e("======onFailure======"+e.getMessage());
                }

                @Override
                public void onResponse(String response) {
                    System.out.println("===response===" + response);
                    try {
                        Map<String, Object> responseMap = JSON.parseObject(response, Map.class);
                        // A missing or non-integer "code" throws inside this try and is only
                        // printed, so the UI stays unchanged.
                        if ((int) responseMap.get("code") == 0) {

                            // If "data" is absent, the previous lists are kept and the adapters
                            // are rebuilt over them.
                            if (responseMap.containsKey("data")){
                                // Both fields are set to the same parsed list object, so the
                                // "type" markers added below also appear in editList.
                                sceneList= (List<Map<String, Object>>) responseMap.get("data");
                                editList= (List<Map<String, Object>>) responseMap.get("data");
                            }
                            // ll_main_other is the view shown when there are no rooms.
                            if (sceneList.size()==0){
                                ll_main_other.setVisibility(View.VISIBLE);
                            }else {
                                ll_main_other.setVisibility(View.GONE);
                            }
                            // The first room is tagged "01" and every later one "02"; for three
                            // rooms the tags are 01, 02, 02.
                            for (int i=0;i<sceneList.size();i++){
                                if (i==0){
                                    sceneList.get(i).put("type","01");
                                }else {
                                    sceneList.get(i).put("type","02");
                                }
                            }
                            //场景列表
                            sceneChooseAdapter=new SceneChooseAdapter(sceneList,getActivity());
                            grid_scene.setAdapter(sceneChooseAdapter);
                            //编辑列表
                            sceneEditAdapter=new SceneEditAdapter(editList,getActivity());
                            grid_scene_edit.setAdapter(sceneEditAdapter);

                        } else {
                            // For any non-zero code, the server's msg is shown as is.
                            Toast.makeText(getActivity(), (String) responseMap.get("msg"), Toast.LENGTH_SHORT).show();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    /**
     * Looks up the platform's status_bar_height dimension by name and returns 0 if it is not
     * found, which collapses statusBarView.
     */
    public int getStatusBarHeight() {
        int result = 0;
        int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){

            case R.id.tv_scene_back://返回
                // In browse mode the back text leaves the fragment. The marker has to be set
                // before the broadcast because the receiver checks it, and this fragment's own
                // receiver hears the broadcast too while it is registered. In manage mode the back
                // text only returns to the browse grid.
                if ("01".equals(manageType)){
                    myApplication.setAddRoomSuccess("新增分组成功");
                    Intent intent1=new Intent();
                    intent1.setAction("com.update");
                    getActivity().sendBroadcast(intent1);
                    ((MainActivity)getActivity()).gotoHomeFragment();
                }else {
                    manageType="01";
                    grid_scene.setVisibility(View.VISIBLE);
                    grid_scene_edit.setVisibility(View.GONE);
                    tv_scene_back.setText("选择场景");
                    tv_scene_manage.setText("管理");

                }
                break;
            case R.id.tv_scene_manage://管理分组或完成
                // Toggles between the two modes, swapping which grid is visible and the two
                // labels.
                if ("01".equals(manageType)){
                    manageType="02";
                        grid_scene.setVisibility(View.GONE);
                        grid_scene_edit.setVisibility(View.VISIBLE);
                        tv_scene_back.setText("场景管理");
                        tv_scene_manage.setText("完成");
                        // The empty-list placeholder is hidden while editing.
                        ll_main_other.setVisibility(View.GONE);
                }else {
                    manageType="01";
                    grid_scene.setVisibility(View.VISIBLE);
                    grid_scene_edit.setVisibility(View.GONE);
                    tv_scene_back.setText("选择场景");
                    tv_scene_manage.setText("管理");
                    // When returning to browse mode, the placeholder is shown again if there are
                    // no rooms or the first room's name is empty. The first room must have a
                    // non-null "name".
                    if (sceneList.size()==0){
                        ll_main_other.setVisibility(View.VISIBLE);
                    }else {
                        if (sceneList.get(0).get("name").equals("")){
                            ll_main_other.setVisibility(View.VISIBLE);
                        }
                    }

                }
                break;


        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                             @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        // Inflation has to come first, because initData and the status-bar sizing both read from
        // view.
        view = inflater.inflate(R.layout.activity_scene_choose,container,false);
        statusBarView=view.findViewById(R.id.statusBarView);
        // Sized before fullScreen makes the status bar transparent, so the spacer takes the bar's
        // place.
        statusBarView.getLayoutParams().height=getStatusBarHeight();
        mainActivity=(MainActivity)getActivity();
        getStatusBarHeight();
        fullScreen(getActivity());
        initData();
        return view;
    }

    @Override
    public void onRefresh(@NonNull RefreshLayout refreshLayout) {
        // A refresh always ends in browse mode, whatever manageType was before.
        manageType="01";
        grid_scene.setVisibility(View.VISIBLE);
        grid_scene_edit.setVisibility(View.GONE);
        tv_scene_back.setText("选择场景");
        tv_scene_manage.setText("管理");
        // After a fetch both fields usually point to the same list, so this one clear empties both
        // grids' data before the refetch.
        sceneList.clear();
        editList.clear();
        getRoomList();
        // Marked finished right away, without waiting for the network response.
        refreshLayout.finishRefresh(true);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The root view takes focus so the key listener below receives the back key.
        getView().setFocusableInTouchMode(true);
        getView().requestFocus();
        getView().setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View view, int i, KeyEvent keyEvent) {
                // Reacts only on key release, so one press runs once. It performs the same exit as
                // the back text in browse mode, in either mode, and returns true to consume the
                // key.
                if (keyEvent.getAction() == KeyEvent.ACTION_UP && i == KeyEvent.KEYCODE_BACK){
                    myApplication.setAddRoomSuccess("新增分组成功");
                    Intent intent1=new Intent();
                    intent1.setAction("com.update");
                    getActivity().sendBroadcast(intent1);
                    ((MainActivity)getActivity()).gotoHomeFragment();
                    return true;
                }
                return false;
            }
        });
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The null check, together with clearing the field afterwards, means the receiver is
        // unregistered at most once per registration.
        if (myReceiver != null) {
            getActivity().unregisterReceiver(myReceiver);
            myReceiver = null;
        }
    }
    //删除房间

    public void removeRoom(String roomId){
        // The dialog is cancelable and is dismissed in both callbacks. On success the list is
        // fetched again instead of removing the item locally.
        myProgressDialog = new MyProgressDialog(getActivity(), R.style.dialog_progress);
        myProgressDialog.setCancelable(true);
        myProgressDialog.show();
        try {
            Map<String, Object> map = new HashMap<String, Object>();
            map.put("id",roomId);
            System.out.println("======map==" + map);
            Map<String,String> headMap=new HashMap<>();
            headMap.put("token",token);
            OkhttpUtil.okHttpPost(HttpUrl.DELETEROOM, map, headMap, new CallBackUtil.CallBackString() {
                @Override
                public void onFailure(Call call, Exception e) {
                    myProgressDialog.dismiss();
                    LogUtil.e("======onFailure======"+e.getMessage());
                }

                @Override
                public void onResponse(String response) {
                    myProgressDialog.dismiss();
                    System.out.println("===response===" + response);
                    try {
                       Map<String, Object> responseMap = JSON.parseObject(response, Map.class);
                       if ((int) responseMap.get("code") == 0) {
                           Toast.makeText(getActivity(), "删除成功", Toast.LENGTH_SHORT).show();
                           getRoomList();
                        } else {
                            Toast.makeText(getActivity(), (String) responseMap.get("msg"), Toast.LENGTH_SHORT).show();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        // A response that fails to parse or has a non-integer code ends here and
                        // is reported as a connection failure.
                        Toast.makeText(getActivity(), "网络连接失败", Toast.LENGTH_SHORT).show();
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }



    }

    /**
     * Reacts to any "com.update" broadcast, but refetches only when the application-level marker
     * equals the exact exit string. Nothing here clears the marker, so later broadcasts keep
     * refetching.
     */
    public class MyReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String addRoomSuccess=myApplication.getAddRoomSuccess();
            if (addRoomSuccess!=null&&!"".equals(addRoomSuccess)) {
                if ("新增分组成功".equals(addRoomSuccess)) {
                    getRoomList();
                }
            }

        }
    }


}
