/*
 * Shows the butler membership service page for the signed-in user. onCreate binds the views and
 * reads userId and token from the user preferences, and every onResume asks the server for member
 * status. The response callback fills the package title, sets the open button's label, background
 * and the title's status icon, and shows either an empty-state layout or a one-column list of
 * rights. The open button's label also serves as state: onClick reads it back to decide whether to
 * open the membership web page.
 */
package com.ds.dsll.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.ds.dsll.R;
import com.ds.dsll.adapter.ButlerServiceAdapter;
import com.ds.dsll.old.okhttputil.CallBackUtil;
import com.ds.dsll.old.okhttputil.OkhttpUtil;
import com.ds.dsll.old.utis.HttpUrl;
import com.ds.dsll.old.utis.LogUtil;
import com.ds.dsll.old.utis.SharePerenceUtils;
import com.ds.dsll.old.utis.TextDrawableUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import com.ds.dsll.old.activity.JavaScriptActivity;

/**
 * Description：管家服务
 */
public class ButlerServiceActivity extends AppCompatActivity implements View.OnClickListener{

    public ImageView bar_back;
    public TextView bar_title;
    public RelativeLayout rl_layout;
    public TextView tv_taocan_title;
    public LinearLayout ll_layout;
    public LinearLayout ll_sms_server;
    public RecyclerView recycler_view;

    public SharePerenceUtils sharePerenceUtils;
    /**
     * Empty until onCreate reads the preferences; from then on, each status request and the web
     * page URL in onClick use these values.
     */
    public String token = "";
    public String userId = "";

    public TextView tv_goto_open;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_butler_service);
        bar_back = (ImageView) findViewById(R.id.bar_back);
        bar_title = (TextView) findViewById(R.id.bar_title);
        rl_layout = (RelativeLayout) findViewById(R.id.rl_layout);
        tv_taocan_title = (TextView) findViewById(R.id.tv_taocan_title);
        ll_layout = (LinearLayout) findViewById(R.id.ll_layout);
        tv_goto_open = (TextView) findViewById(R.id.tv_goto_open);
        recycler_view = (RecyclerView) findViewById(R.id.recycler_view);

        bar_title.setText("管家服务");
        bar_back.setOnClickListener(this);
        bar_title.setOnClickListener(this);
        tv_goto_open.setOnClickListener(this);

        sharePerenceUtils = new SharePerenceUtils(this) ;
        // Read in onCreate so the values are in place before the first onResume triggers
        // getMemberStatus.
        userId =  sharePerenceUtils.getUserPreferences().get("userId");
        token =  sharePerenceUtils.getUserPreferences().get("token");
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, including returns from the activities this screen starts, so the
        // page is rebuilt from the latest server response each time.
        getMemberStatus();
    }

    private void getMemberStatus() {
        Map<String ,String> params = new HashMap<>();
        // userId goes as a request parameter and token as a request header.
        params.put("userId" , userId);
        Map<String ,String> headers = new HashMap<>();
        headers.put("token" , token) ;
        String url = HttpUrl.GET_MEMBER_STATUS ;
        OkhttpUtil.okHttpGet(url, params, headers ,new CallBackUtil.CallBackString() {
            @Override
            public void onFailure(Call call, Exception e) {
                LogUtil.e("获取失败get");
            }

            @Override
            public void onResponse(String response) {
                LogUtil.e("获取成功get=="+response);
                // The whole body is parsed into an untyped map, so the casts below assume code is
                // an integer, isMember is a boolean and rightsList is a JSON array; a missing code
                // or isMember value makes the unboxing cast throw.
                Map<String ,Object> responseMap = JSON.parseObject(response ,Map.class);
                int code = (int) responseMap.get("code");
                // Any non-zero code leaves the views as they were, and no message is shown.
                if(code == 0){
                    Map<String ,Object> dataMap = (Map<String ,Object>) responseMap.get("data");
                    tv_taocan_title.setText(dataMap.get("serveName").toString());
                    boolean isMember = (boolean) dataMap.get("isMember");
                    // For a member the label and grey background are set, but the button is then
                    // made INVISIBLE, so it keeps its space in the layout and cannot be tapped.
                    if(isMember){
                        tv_goto_open.setText("已开通");
                        tv_goto_open.setBackgroundResource(R.drawable.btn_bg_hui12dp_selector);
                        tv_goto_open.setVisibility(View.INVISIBLE);
                        //加载右侧图片
                        TextDrawableUtil.setRightDrawalbes(ButlerServiceActivity.this ,10 ,R.mipmap.ico_zhuangt_kaitong,tv_taocan_title);
                    }else{
                        // This exact text is what onClick compares against before it opens the
                        // membership page.
                        tv_goto_open.setText("去开通");
                        tv_goto_open.setBackgroundResource(R.drawable.btn_bg_yellow12dp_selector);
                        //加载右侧图片
                        TextDrawableUtil.setRightDrawalbes(ButlerServiceActivity.this ,10 ,R.mipmap.ico_zhuangt_weikaitong,tv_taocan_title);
                    }
                    List<Map<String ,Object>> rightsList = (List<Map<String, Object>>) dataMap.get("rightsList");
                    // An empty list shows rl_layout as the empty state and hides the list
                    // container; otherwise the two are swapped.
                    if(rightsList.size() == 0){
                        rl_layout.setVisibility(View.VISIBLE);
                        ll_layout.setVisibility(View.GONE);
                    }else{
                        rl_layout.setVisibility(View.GONE);
                        ll_layout.setVisibility(View.VISIBLE);
                        // A new adapter is built on every successful response, so each resume
                        // replaces the previous list and its click listener.
                        ButlerServiceAdapter butlerServiceAdapter = new ButlerServiceAdapter(ButlerServiceActivity.this , rightsList ,isMember) ;
                        recycler_view.setHasFixedSize(true);
                        recycler_view.setNestedScrollingEnabled(false);
                        // A span count of 1 lays the rights out as a single column.
                        recycler_view.setLayoutManager(new GridLayoutManager(ButlerServiceActivity.this , 1));
                        recycler_view.setAdapter(butlerServiceAdapter);
                        butlerServiceAdapter.setOnMyItemClickListener(new ButlerServiceAdapter.OnMyItemClickListener(){
                            @Override
                            public void setSettingItemClick(int position) {
                                // Only positions 0 and 2 start an activity: tapping the first item
                                // opens the SMS binding list and tapping the third opens the phone
                                // binding list; position 1 and any later position do nothing.
                                if (position == 0) {
                                    startActivity(new Intent(ButlerServiceActivity.this, SmsBindingEquipmentListActivity.class));
                                } else if (position == 2) {
                                    startActivity(new Intent(ButlerServiceActivity.this, PhoneBindingEquipmentListActivity.class));
                                }
                            }
                        });
                    }
                }
            }
        });
    }
    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.bar_back:
            case R.id.bar_title:
                finish();
                break;
            case R.id.tv_goto_open:
                // The decision rests on the label set by the last response. After a non-member
                // response it is "去开通", so the web page opens; after a member response the text
                // differs and the button is invisible.
                if(tv_goto_open.getText().toString().equals("去开通")){
                    Intent intent = new Intent(ButlerServiceActivity.this, JavaScriptActivity.class);
                    // The page URL is the H5 base URL plus a fixed path, with userId and token
                    // appended as query parameters.
                    intent.putExtra("url", HttpUrl.H5BASEURL + "/wap/mobile/member/freeMemberPage?userId="+userId+"&token="+token);
                    startActivity(intent);
                }
                break;
        }
    }
}
