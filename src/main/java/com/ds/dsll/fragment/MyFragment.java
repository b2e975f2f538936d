package com.ds.dsll.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.alibaba.fastjson.JSON;
import com.bumptech.glide.Glide;
import com.ds.dsll.R;
import com.ds.dsll.activity.ButlerServiceActivity;
import com.ds.dsll.old.activity.CancellationActivity;
import com.ds.dsll.activity.CouponsActivity;
import com.ds.dsll.activity.DeviceInformManagerActivity;
import com.ds.dsll.activity.DevicePushManagerActivity;
import com.ds.dsll.activity.JavaScriptActivity;
import com.ds.dsll.activity.LoginsActivity;
import com.ds.dsll.activity.MainActivity;
import com.ds.dsll.activity.NetworkSelectConnectedDeviceActivity;
import com.ds.dsll.activity.SecretAgreementActivity;
import com.ds.dsll.activity.UserEditActivity;
import com.ds.dsll.activity.VersionActivity;
import com.ds.dsll.activity.account.EditPwdActivity;
import com.ds.dsll.okhttputil.CallBackUtil;
import com.ds.dsll.okhttputil.OkhttpUtil;
import com.ds.dsll.utis.AppVersion;
import com.ds.dsll.utis.HttpUrl;
import com.ds.dsll.utis.LogUtil;
import com.ds.dsll.utis.SharePerenceUtils;
import com.ds.dsll.view.ActionSheet;
import com.ds.dsll.view.CircleImageview;

import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;

public class MyFragment extends Fragment implements View.OnClickListener {
    public View view;
    public SharePerenceUtils sharePerenceUtils;
    public String userId = "";
    public String token = "";
    public String username = "";
    public String mobile = "";
    public String pic = "";
    public String nickname = "";
    public CircleImageview img_my_head;
    public RelativeLayout rl_zhuxiao;
    public TextView tv_not_read_num;
    public TextView tv_tip;
    public TextView img_my_message;
    public TextView tv_loginout;
    public Intent intent;
    public TextView tv_banben;
    public RelativeLayout rl_my_tzgl;
    public RelativeLayout rl_my_tssz;
    public RelativeLayout rl_my_yszc;
    public RelativeLayout rl_network_manage;
    public Switch switch_push_message;
    public Switch switch_push_app;
    public RelativeLayout rv_banben;
    public MainActivity mainActivity;
    public Map<String,Object> dataMap = new HashMap<>();

    public TextView tv_coupons;
    public TextView tv_order_form;
    public TextView tv_butler_service;
    public TextView tv_my_name;

    public String appPushStatus = "2";
    public String smsPushStatus = "2";
    public ImageView img_gjfw;

    public LinearLayout ll_zngjfw;
    public View statusBarView;
    public RelativeLayout rl_service;
    public TextView tv_jtcy_num;
    public TextView tv_sbgl_num;
    public TextView tv_byyd_num;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.ds_fragment_my,container,false);
        getStatusBarHeight();
        fullScreen(getActivity());
        rl_zhuxiao = (RelativeLayout)view.findViewById(R.id.rl_zhuxiao);
        tv_not_read_num = (TextView) view.findViewById(R.id.tv_not_read_num);
        tv_tip = (TextView) view.findViewById(R.id.tv_tip);
        tv_my_name = (TextView) view.findViewById(R.id.tv_my_name);
        img_my_message = (TextView) view.findViewById(R.id.img_my_message);
        tv_loginout = (TextView) view.findViewById(R.id.tv_loginout);
        tv_banben = (TextView) view.findViewById(R.id.tv_banben);
        rl_my_tzgl = (RelativeLayout) view.findViewById(R.id.rl_my_tzgl);
        rl_my_tssz = (RelativeLayout) view.findViewById(R.id.rl_my_tssz);
        rl_my_yszc = (RelativeLayout) view.findViewById(R.id.rl_my_yszc);
        rl_network_manage = (RelativeLayout) view.findViewById(R.id.rl_network_manage);
        switch_push_message = (Switch) view.findViewById(R.id.switch_push_message);
        switch_push_app = (Switch) view.findViewById(R.id.switch_push_app);
        rv_banben = (RelativeLayout) view.findViewById(R.id.rv_banben);
        tv_coupons = (TextView)view.findViewById(R.id.tv_coupons);
        tv_order_form = (TextView)view.findViewById(R.id.tv_order_form);
        tv_butler_service = (TextView)view.findViewById(R.id.tv_butler_service);
        img_gjfw = (ImageView) view.findViewById(R.id.img_gjfw);
        ll_zngjfw = (LinearLayout)view.findViewById(R.id.ll_zngjfw);
        img_my_head = (CircleImageview) view.findViewById(R.id.img_my_head);
        rl_service = (RelativeLayout)view.findViewById(R.id.rl_service);
        mainActivity = (MainActivity)getActivity();
        view.findViewById(R.id.rl_change_pwd).setOnClickListener(this);
        sharePerenceUtils = new SharePerenceUtils(getActivity());
        userId = (String)sharePerenceUtils.getUserPreferences().get("userId");
        token = (String)sharePerenceUtils.getUserPreferences().get("token");
        username = (String)sharePerenceUtils.getUserPreferences().get("userName");
        mobile = (String)sharePerenceUtils.getUserPreferences().get("mobile");
        String mobile2 = mobile.substring(0,3)+"****"+mobile.substring(7);
        tv_my_name.setText(mobile2);
        if(getActivity() != null){
            if (HttpUrl.BASEURL.equals("http://203.0.113.10:8086")){
                tv_banben.setText("Test V"+ AppVersion.getAppVersionName(getActivity()));
            }else {
                tv_banben.setText("V"+ AppVersion.getAppVersionName(getActivity()));
            }
        }else{
            tv_banben.setText("");
        }
        switch_push_app.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (b){
                    updatePushRule("appPushStatus","1");
                }else{
                    updatePushRule("appPushStatus","2");
                }
            }
        });
        switch_push_message.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (b){
                    updatePushRule("smsPushStatus","1");
                }else{
                    updatePushRule("smsPushStatus","2");
                }
            }
        });

        img_my_head.setOnClickListener(this);
        rv_banben.setOnClickListener(this);
        rl_zhuxiao.setOnClickListener(this);
        tv_loginout.setOnClickListener(this);
        rl_my_tzgl.setOnClickListener(this);
        rl_my_tssz.setOnClickListener(this);
        img_my_message.setOnClickListener(this);
        rl_my_yszc.setOnClickListener(this);
        rl_network_manage.setOnClickListener(this);

        tv_coupons.setOnClickListener(this);
        tv_order_form.setOnClickListener(this);
        tv_butler_service.setOnClickListener(this);
        img_gjfw.setOnClickListener(this);
        rl_service.setOnClickListener(this);

        tv_coupons = (TextView)view.findViewById(R.id.tv_coupons);
        tv_order_form = (TextView)view.findViewById(R.id.tv_order_form);
        tv_butler_service = (TextView)view.findViewById(R.id.tv_butler_service);
        return view;
    }

    private void fullScreen(Activity activity) {
        if (Build.VERSION.SDK_INT >= 19) {
            if (Build.VERSION.SDK_INT >= 21) {
                //当前是5.0版本or以上
                Window window = activity.getWindow();
                View decorView = window.getDecorView();

                int option = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
                decorView.setSystemUiVisibility(option);
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                //设置状态栏背景色
                window.setStatusBarColor(Color.TRANSPARENT);
                //浅色状态栏图标
                activity.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
            } else {
                //4.4版本以上
                Window window = activity.getWindow();
                WindowManager.LayoutParams localLayoutParams = window.getAttributes();
                localLayoutParams.flags = (WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS | localLayoutParams.flags);
                window.setAttributes(localLayoutParams);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        getUserInfo();
        queryUnreadMessage();
        getPushRules();
        //获取我的管家服务图片
        getMemberPic();
        getMemberStatus();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.img_my_head:
                startActivity(new Intent(getActivity(),UserEditActivity.class));
                break;
            case R.id.rl_change_pwd:
                startActivity(new Intent(getActivity(), EditPwdActivity.class));
                break;
            case R.id.rv_banben:
                startActivity(new Intent(getActivity(), VersionActivity.class));
                break;
            case R.id.rl_zhuxiao:
                startActivity(new Intent(getActivity(), CancellationActivity.class));
                break;
            case R.id.tv_loginout:
                ActionSheet.showSheet(getActivity(), "将退出当前账户登录状态", "退出登录",0,new ActionSheet.OnActionSheetSelected(){

                    @Override
                    public void onClick(int whichButton) {
                        switch (whichButton) {
                            case 200:
                                sharePerenceUtils.deleteUserPreferences();
                                Intent intent = new Intent(getActivity(), LoginsActivity.class);
                                startActivity(intent);
                                getActivity().finish();
                                break;
                        }
                    }
                });
                break;
            case R.id.rl_my_tzgl:
                startActivity(new Intent(getActivity(), DeviceInformManagerActivity.class));
                break;
            case R.id.rl_my_tssz:
                startActivity(new Intent(getActivity(), DevicePushManagerActivity.class));
                break;
            case R.id.img_my_message:
                String url = HttpUrl.H5BASEURL+"/wap/mobile/news/list?userId="+userId+"&token="+token;
                Intent intent = new Intent(getActivity(), JavaScriptActivity.class);
                intent.putExtra("url",url);
                startActivity(intent);
                break;
            case R.id.rl_my_yszc:
                startActivity(new Intent(getActivity(), SecretAgreementActivity.class));
                break;
            case R.id.rl_network_manage:
                startActivity(new Intent(getActivity(), NetworkSelectConnectedDeviceActivity.class));
                break;
            case R.id.tv_coupons:
                startActivity(new Intent(getActivity(),CouponsActivity.class));
                break;
            case R.id.tv_order_form:
                String url2 = HttpUrl.H5BASEURL+"/wap/mobile/home/orderList?userId="+userId+"&token="+token;
                Intent intent2 = new Intent(getActivity(), JavaScriptActivity.class);
                intent2.putExtra("url",url2);
                startActivity(intent2);
                break;
            case R.id.tv_butler_service:
                startActivity(new Intent(getActivity(),ButlerServiceActivity.class));
                break;
            case R.id.img_gjfw:
                String url3 = HttpUrl.H5BASEURL+"/wap/mobile/member/freeMemberPage?userId="+userId+"&token="+token;
                Intent intent3 = new Intent(getActivity(), JavaScriptActivity.class);
                intent3.putExtra("url",url3);
                startActivity(intent3);
                break;
            case R.id.rl_service:
                String url4 = HttpUrl.H5BASEURL+"/wap/mobile/home/applyService?mobile="+mobile+"&token="+token;
                Intent intent4 = new Intent(getActivity(), JavaScriptActivity.class);
                intent4.putExtra("url",url4);
                startActivity(intent4);
                break;
        }
    }

    private void queryUnreadMessage() {
        try{
            Map map = new HashMap<String,String>();
            map.put("userId",userId);
            Map headerMap = new HashMap<String,String>();
            headerMap.put("token",token);
            OkhttpUtil.okHttpPost(HttpUrl.QUERYUNREADMSG, map, headerMap, new CallBackUtil.CallBackString() {
                @Override
                public void onFailure(Call call, Exception e) {
                    LogUtil.e("网络请求失败_极光保存registrationID");
                    LogUtil.e("======onFailure======"+e.getMessage());
                }

                @Override
                public void onResponse(String response) {
                    System.out.println("======response==223333="+response);
                    Map dataMap = JSON.parseObject(response, Map.class);
                    try{
                        int code = (int) dataMap.get("code");
                        if(code==0){
                            int num = (int) dataMap.get("data");
                            if(num == 0){
                                tv_not_read_num.setVisibility(View.GONE);
                                ((MainActivity) getActivity()).setDot(false);
                            }else if (num > 0 && num <= 99 ){
                                tv_not_read_num.setVisibility(View.VISIBLE);
                                tv_not_read_num.setText(""+num);
                                ((MainActivity) getActivity()).setDot(true);
                            }else if (num > 99){
                                tv_not_read_num.setVisibility(View.VISIBLE);
                                tv_not_read_num.setText("99+");
                                ((MainActivity) getActivity()).setDot(true);
                            }
                        }
                    }catch (Exception e){
                        e.printStackTrace();
                    }

                }
            });
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    public void getUserInfo(){
        try{
            Map map = new HashMap<String,String>();
            map.put("userId",userId);
            Map headerMap = new HashMap<String,String>();
            headerMap.put("token",token);
            OkhttpUtil.okHttpPost(HttpUrl.GETUSER, map, headerMap, new CallBackUtil.CallBackString() {
                @Override
                public void onFailure(Call call, Exception e) {
                    LogUtil.e("======onFailure======"+e.getMessage());
                }

                @Override
                public void onResponse(String response) {
                    System.out.println("===response=3333213=="+response);
                    Map dataMap = JSON.parseObject(response, Map.class);
                    try{
                        int code = (int) dataMap.get("code");
                        if(code==0){
                            Map detail = (Map) dataMap.get("data");
                            if(detail.get("pic")!=null){
                                pic = detail.get("pic").toString();
                                System.out.println("======pic==我的头像=="+pic);
                                Glide.with(getActivity()).load(pic).into(img_my_head);
                            }
                            nickname = detail.get("nickName").toString();
                            sharePerenceUtils.putUserPreferences("nickName",nickname);
                        }else{
                            Toast.makeText(getActivity(), (String) dataMap.get("msg"), Toast.LENGTH_SHORT).show();
                        }
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }
            });
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    public int getStatusBarHeight() {
        int result = 0;
        int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }

    public void getPushRules(){
        try{
            Map map = new HashMap<String,String>();
            map.put("userId",userId);
            Map headerMap = new HashMap<String,String>();
            headerMap.put("token",token);
            OkhttpUtil.okHttpPost(HttpUrl.GETPUSHSET, map, headerMap, new CallBackUtil.CallBackString() {
                @Override
                public void onFailure(Call call, Exception e) {
                    LogUtil.e("网络请求失败_获取推送规则");
                    LogUtil.e("======onFailure======"+e.getMessage());
                }

                @Override
                public void onResponse(String response) {
                    System.out.println("======response==="+response);
                    Map dataMap = JSON.parseObject(response, Map.class);
                    if(dataMap.containsKey("status")){
                        Toast.makeText(getActivity(), "获取数据失败", Toast.LENGTH_SHORT).show();
                    }else{
                        try{
                            int code = (int) dataMap.get("code");
                            if(code==0){
                                MyFragment.this.dataMap = (Map) dataMap.get("data");
                                appPushStatus = (String)MyFragment.this.dataMap.get("appPushStatus");
                                switch_push_app.setChecked("1".equals(appPushStatus));
                                smsPushStatus = (String)MyFragment.this.dataMap.get("smsPushStatus");
                                switch_push_message.setChecked("1".equals(smsPushStatus));
                            }else{
                                Toast.makeText(getActivity(), (String) dataMap.get("msg"), Toast.LENGTH_SHORT).show();
                            }
                        }catch (Exception e){
                            e.printStackTrace();
                            Toast.makeText(getActivity(), "解析失败", Toast.LENGTH_SHORT).show();
                        }
                    }
                }
            });
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    public void updatePushRule(String key,String value){
        try{
            Map map = new HashMap<String,String>();
            map.put(key,value);
            map.put("userId",userId);
            System.out.println("=======map====="+map);
            Map headerMap = new HashMap<String,String>();
            headerMap.put("token",token);
            OkhttpUtil.okHttpPost(HttpUrl.UPDATEPUSHSET, map, headerMap, new CallBackUtil.CallBackString() {
                @Override
                public void onFailure(Call call, Exception e) {
                    LogUtil.e("网络请求失败_修改推送规则");
                    LogUtil.e("======onFailure======"+e.getMessage());
                }

                @Override
                public void onResponse(String response) {
                    System.out.println("======response==="+response);
                    Map dataMap = JSON.parseObject(response, Map.class);
                    if(dataMap.containsKey("status")){
                        Toast.makeText(getActivity(), "获取数据失败", Toast.LENGTH_SHORT).show();
                    }else{
                        try{
                            int code = (int) dataMap.get("code");
                            if(code!=0){
                                Toast.makeText(getActivity(), (String) dataMap.get("msg"), Toast.LENGTH_SHORT).show();
                            }
                        }catch (Exception e){
                            e.printStackTrace();
                            Toast.makeText(getActivity(), "解析失败", Toast.LENGTH_SHORT).show();
                        }
                    }
                }
            });

        }catch (Exception e){
            e.printStackTrace();
        }
    }

    //获取我的管家服务图片
    private void getMemberPic() {

        Map headerMap = new HashMap<String,String>();
        headerMap.put("token",token);
        OkhttpUtil.okHttpGet(HttpUrl.GET_MEMBER_PIC, headerMap, new CallBackUtil.CallBackString() {
            @Override
            public void onFailure(Call call, Exception e) {
                LogUtil.e("获取图片失败get");

            }

            @Override
            public void onResponse(String response) {
                LogUtil.e("获取图片成功get=="+response);
                Map mapReceive = JSON.parseObject(response,Map.class);
                int code = (Integer) mapReceive.get("code");
                if(code == 0){
                    if (getActivity() == null) {
                        return;
                    }
                    String dataPic = (String)mapReceive.get("msg");
                    Glide.with(getActivity())
                            .load(dataPic)
                            .placeholder(R.mipmap.img_vip)
                            .into(img_gjfw);
                }

            }
        });

    }


    //获取我的管家服务状态
    private void getMemberStatus() {
        Map<String, String> userId2 = new HashMap<>();
        userId2.put("userId", userId);

        Map headerMap = new HashMap<String, String>();
        headerMap.put("token", token);
        OkhttpUtil.okHttpGet(HttpUrl.GET_MEMBER_STATUS, userId2, headerMap, new CallBackUtil.CallBackString() {
            @Override
            public void onFailure(Call call, Exception e) {
                LogUtil.e("获取失败get");
            }

            @Override
            public void onResponse(String response) {
                LogUtil.e("获取成功get==" + response);

                Map mapReceive = JSON.parseObject(response, Map.class);
                int code = (Integer) mapReceive.get("code");
                if (code == 0) {
                    Map dataMap = (Map) mapReceive.get("data");
                    boolean isMember = (boolean) dataMap.get("isMember");
                    if (isMember) {
                        tv_tip.setText("您已开通云管家服务");
                    } else {
                        tv_tip.setText("未开通云管家服务");
                    }
                }
            }
        });
    }



}
