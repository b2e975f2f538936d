/*
 * Lets the user page through the device's album photos in a four-column grid, then pushes the
 * photo list to the device over MQTT. initView reads the token and user id from preferences and
 * the device and p2p ids from the intent. initData attaches the adapter and loads page one, so it
 * must run after initView. getPhoto fetches one page; pull-to-refresh resets the page to 1 and
 * load-more advances it. The commit button turns the adapter's list into a JSON payload and
 * publishes it.
 */
package com.ds.dsll.activity.d8.setting.screen;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ds.dsll.R;
import com.ds.dsll.activity.MainActivity;
import com.ds.dsll.activity.d8.setting.screen.adapter.ScreenPhotoAdapter;
import com.ds.dsll.rtc.conncetion.CallSession;
import com.ds.dsll.rtc.conncetion.D8Message;
import com.ds.dsll.module.http.DisposeArray;
import com.ds.dsll.rtc.http.HttpContext;
import com.ds.dsll.module.http.RespObserver;
import com.ds.dsll.rtc.http.bean.HomeAlbum;
import com.ds.dsll.rtc.http.bean.Row;
import com.ds.dsll.utis.SharePerenceUtils;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class DreamSelectActivity extends AppCompatActivity implements View.OnClickListener, OnRefreshListener, OnLoadMoreListener {
    public ImageView bar_back;
    public TextView bar_title;
    public String token;
    public ScreenPhotoAdapter screenPhotoAdapter;
    public List<Row> data = new ArrayList<>();
    /**
     * Holds one slot, index 0, for the photo request in flight, so it can be disposed when the
     * response arrives or when the activity is destroyed.
     */
    public DisposeArray disposeArray=new DisposeArray(1);
    public String userId;
    public String deviceId;
    public RecyclerView photoList;
    public String p2pId;
    /**
     * One-based page number sent to getHomePic. It is shared by refresh, load-more and the
     * response handler.
     */
    public int page=1;
    public final int pageSize=10;
    public SmartRefreshLayout refreshLayout;
    public TextView commitBtn;

    @SuppressLint("AutoDispose")
    private void getPhoto() {
        // The subscription is stored in slot 0 before any response can arrive, so onCompleted and
        // onDestroy can release it.
        disposeArray.set(0, HttpContext
                .apply(HttpContext.getApi().getHomePic(deviceId,page,pageSize, token))
                .subscribeWith(new RespObserver<HomeAlbum>() {
                    @Override
                    public void onCompleted(int code, HomeAlbum bean) {
                        disposeArray.dispose(0);
                        if (bean!=null && bean.data!=null){
                            // The page is read when the response arrives. Page 1 replaces the
                            // grid, so a refresh drops earlier pages; later pages append. A null
                            // bean or null data leaves the adapter unchanged.
                            if (page==1){
                                screenPhotoAdapter.setData(bean.data.rows);
                            }else {
                                screenPhotoAdapter.addData(bean.data.rows);
                            }
                        }
                    }
                }));
    }

    private void initData() {
        GridLayoutManager gridLayoutManager = new GridLayoutManager(this,4);
        photoList.setLayoutManager(gridLayoutManager);
        screenPhotoAdapter = new ScreenPhotoAdapter(this);
        photoList.setAdapter(screenPhotoAdapter);
        getPhoto();
    }

    private void initView() {
        SharePerenceUtils sharePerenceUtils = new SharePerenceUtils(this);
        // The token and userId are needed later by getPhoto and setScreenLockImage.
        token = (String) sharePerenceUtils.getUserPreferences().get("token");
        userId = (String) sharePerenceUtils.getUserPreferences().get("userId");
        deviceId = getIntent().getStringExtra("deviceId");
        p2pId = getIntent().getStringExtra("p2pId");

        bar_back = findViewById(R.id.bar_back);
        bar_title = findViewById(R.id.bar_title);
        bar_title.setText("选择照片");
        bar_back.setOnClickListener(this);
        bar_title.setOnClickListener(this);
        photoList = findViewById(R.id.photo_list);
        commitBtn = findViewById(R.id.commit_btn);
        commitBtn.setOnClickListener(this);
        refreshLayout = findViewById(R.id.refreshLayout);
        refreshLayout.setEnableOverScrollDrag(true);
        refreshLayout.setEnableNestedScroll(true);
        // Content is disabled while refreshing, and this activity handles both refresh and
        // load-more callbacks.
        refreshLayout.setDisableContentWhenRefresh(true);
        refreshLayout.setOnRefreshListener(this);
        refreshLayout.setOnLoadMoreListener(this);

    }
    private void sendMsg(final String info, final String p2pId) {
        Log.d("wzd", "DreamSelectActivity  msg:" + info);
        // The topic is camera/d8/<p2pId>/cmd. When MainActivity.mqttManager is null, nothing is
        // sent and no error is reported.
        String mqtt_topic = "camera/d8/" + p2pId + "/cmd";
        if(MainActivity.mqttManager!=null) {
            MainActivity.mqttManager.sendMqttMsg(mqtt_topic, info);
        }
    }
    private void setScreenLockImage(int count, List<Row> list){
        // Builds e.g. {"count": 2, "index_0": url0, "index_1": url1}. A JSONException is only
        // printed, and the message is still sent with whatever was put so far.
        JSONObject json = new JSONObject();
        try {
            json.put("count", count);
            for (int i = 0; i < list.size(); i++) {
                String url = list.get(i).fileUrl;
                json.put("index_"+i, url);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The sender id comes from CallSession.getP2pId(userId); the message is built with 32 and
        // 2 and carries the JSON string as info.
        String uuid = CallSession.getP2pId(userId);
        D8Message obj = new D8Message(32,uuid, 2);
        obj.setInfo(json.toString());
        sendMsg(obj.toString(), p2pId);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.bar_back:
            case R.id.bar_title:
                finish();
                break;

            case R.id.commit_btn:
                // Takes whatever the adapter's getData returns. One entry or none shows a toast
                // and keeps the screen open; two or more are sent and the activity closes.
                List<Row> selectList = screenPhotoAdapter.getData();
                Log.d("wzd", "selected:" + selectList.size());
                if (selectList.size() <= 1) {
                    Toast.makeText(this,R.string.select_img_min, Toast.LENGTH_SHORT).show();
                } else {
                    setScreenLockImage(selectList.size(),selectList);
                    finish();
                }

                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_dream_photo);
        initView();
        initData();
    }

    @Override
    protected void onDestroy() {
        // Disposes any request still held in slot 0 before the activity is torn down.
        disposeArray.dispose(0);
        super.onDestroy();
    }


    @Override
    public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
        // The load-more indicator is finished at once, before the request completes; the page is
        // advanced first so getPhoto asks for the next one.
        refreshLayout.finishLoadMore(true);
        page++;
        getPhoto();
    }

    @Override
    public void onRefresh(@NonNull RefreshLayout refreshLayout) {
        // Resetting the page to 1 makes the response replace the adapter data rather than append
        // to it.
        refreshLayout.finishRefresh(true);
        page=1;
        getPhoto();
    }
}
