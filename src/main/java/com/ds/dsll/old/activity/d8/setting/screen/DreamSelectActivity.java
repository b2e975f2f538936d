/*
 * Shows the device's home album photos in a two-column grid with pull-to-refresh and paged
 * load-more, then sends the adapter's whole list to the device over MQTT as the lock-screen
 * photos. onCreate binds views and reads the token and ids in initView, and initData then attaches
 * the adapter and fetches page 1. Refresh resets page to 1 and load-more increments it before
 * getPhoto runs again; the response either replaces or extends the adapter's data depending on
 * page. Slot 0 of disposeArray holds the request subscription.
 */
package com.ds.dsll.old.activity.d8.setting.screen;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ds.dsll.R;
import com.ds.dsll.app.AppContext;
import com.ds.dsll.module.data.UserData;
import com.ds.dsll.module.http.DisposeArray;
import com.ds.dsll.module.http.HttpContext;
import com.ds.dsll.module.http.RespObserver;
import com.ds.dsll.module.http.bean.request.Row;
import com.ds.dsll.module.http.bean.response.HomeAlbum;
import com.ds.dsll.old.activity.d8.setting.screen.adapter.ScreenPhotoAdapter;
import com.ds.dsll.product.d8.conncetion.CallSession;
import com.ds.dsll.product.d8.conncetion.D8Message;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.footer.ClassicsFooter;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class DreamSelectActivity extends AppCompatActivity implements View.OnClickListener, OnRefreshListener, OnLoadMoreListener {
    /**
     * 底部
     */
    public ClassicsFooter cfBottom;


    /**
     * 底部提交
     */
    public TextView commitBtn;

    /**
     * 组件
     */
    public SmartRefreshLayout refreshLayout;
    public RecyclerView photoList;
    public ScreenPhotoAdapter screenPhotoAdapter;
    public final List<Row> data = new ArrayList<>();
    public TextView bar_title;
    public ImageView bar_back;

    public String token;
    public String userId;
    public String deviceId;
    public String p2pId;

    /**
     * One slot, for the photo request; it is released when a response completes and in onDestroy.
     */
    public final DisposeArray disposeArray = new DisposeArray(1);

    /**
     * 分页
     */
    public int page = 1;
    /**
     * Rows asked for per request; a reply with fewer rows marks the last page.
     */
    public final int pageSize = 10;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_dream_photo);
        initView();
        initData();
    }


    /**
     * 获取首页图片
     */
    @SuppressLint("AutoDispose")
    private void getPhoto() {
        // The request carries the current page and pageSize; its subscription goes into slot 0 so
        // onDestroy can dispose it.
        disposeArray.set(0, HttpContext.apply(HttpContext.getApi().getHomePic(deviceId, page, pageSize, token)).subscribeWith(new RespObserver<HomeAlbum>() {
            @Override
            public void onCompleted(int code, HomeAlbum resp) {
                // A null response or null data changes nothing in the list.
                disposeArray.dispose(0);
                if (resp != null && resp.data != null) {
                    if (page == 1) { //首次加载
                        // Page 1 turns load-more back on, because an earlier last page may have
                        // switched it off.
                        refreshLayout.setEnableLoadMore(true);
                        screenPhotoAdapter.setData(resp.data.rows);
                    } else {   //追加数据
                        // Fewer rows than pageSize marks the last page: its rows are added,
                        // load-more is turned off and a toast is shown.
                        if (pageSize > resp.data.rows.size()) { //不足分页数，禁止上拉加载
                            if (!resp.data.rows.isEmpty()) {
                                // The start offset is (page-1)*pageSize: for example, page 3
                                // returning 4 rows gives addData(rows, 20, 4).
                                screenPhotoAdapter.addData(resp.data.rows, pageSize * page - pageSize, resp.data.rows.size());
                            }
                            refreshLayout.setEnableLoadMore(false);
                            Toast.makeText(DreamSelectActivity.this, "已经加载完成", Toast.LENGTH_SHORT).show();
                            return;
                        }
                        // A full page appends pageSize rows: page 2 gives addData(rows, 10, 10).
                        screenPhotoAdapter.addData(resp.data.rows, pageSize * page - pageSize, pageSize);
                    }
                }
            }
        }));
    }

    /**
     * view 操作
     */
    private void initData() {
        GridLayoutManager layoutManager = new GridLayoutManager(this, 2);
        photoList.setLayoutManager(layoutManager);
        photoList.setItemAnimator(null);
        screenPhotoAdapter = new ScreenPhotoAdapter(this);
        photoList.setAdapter(screenPhotoAdapter);
        // initView must have run first, because the request uses deviceId and token and the
        // callback uses refreshLayout.
        getPhoto();
    }

    private void initView() {

        token = UserData.INSTANCE.getToken();
        userId = UserData.INSTANCE.getUserId();
        // Both extras are put by ScreenSettingActivity when it opens this screen.
        deviceId = getIntent().getStringExtra("deviceId");
        p2pId = getIntent().getStringExtra("p2pId");

        bar_back = findViewById(R.id.left_image_view);
        bar_title = findViewById(R.id.center_text_view);
        bar_title.setText("选择照片");

        bar_back.setOnClickListener(this);
        bar_title.setOnClickListener(this);

        photoList = findViewById(R.id.photo_list);
        commitBtn = findViewById(R.id.commit_btn);
        commitBtn.setOnClickListener(this);

        refreshLayout = findViewById(R.id.refreshLayout);
        cfBottom = findViewById(R.id.cf_bottom);
        refreshLayout.setDisableContentWhenRefresh(true);
        refreshLayout.setOnRefreshListener(this);
        refreshLayout.setOnLoadMoreListener(this);
    }



    /**
     * 发送mqtt消息
     *
     * @param msg
     */
    private void sendMsg(String msg, String p2pId){
        // For example, p2pId "abc" gives "camera/d8/abc/cmd"; when there is no MQTT client the
        // message is dropped without notice.
        String topic = "camera/d8/" + p2pId + "/cmd";
        if (AppContext.getMqtt() != null) {
            AppContext.getMqtt().sendMqttMsg(topic, msg);
        }
    }


    /**
     * 设置选择的锁屏照片的列表
     * @param count
     * @param pics
     */
    private void setScreenLockImage(int count,List<Row> pics){
        // Two photos give {"count":2,"index_0":url0,"index_1":url1}; on a JSONException the partly
        // built object is still sent.
        JSONObject object = new JSONObject();
        try {
            object.put("count",count);
            for (int i = 0; i < pics.size(); i++) {
                object.put("index_"+i,pics.get(i).fileUrl);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String id = CallSession.getP2pId(userId);
        // Command 32 is addressed with the id that CallSession derives from userId; the JSON goes
        // in as info.
        D8Message msg = new D8Message(32, id,2);
        msg.setInfo(object.toString());
        sendMsg(msg.toString(), p2pId);
    }



    /**
     * 提交图片
     */
    private void commit() {
        List<Row> pics = screenPhotoAdapter.getData();
        // At least two photos are required; with fewer, a toast is shown and the screen stays
        // open.
        if (pics.size() > 1) {
            setScreenLockImage(pics.size(),pics);
            // Closes right after publishing, without waiting for any reply from the device.
            finish();
        } else {
            Toast.makeText(this, R.string.select_img_min, Toast.LENGTH_SHORT).show();

        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.commit_btn:
                commit();
                break;
            case R.id.left_image_view:
            case R.id.center_text_view:
                finish();
                break;
            default:
                break;
        }
    }

    @Override
    public void onRefresh(@NonNull RefreshLayout refreshLayout) {
        // The refresh indicator is closed at once, before the request returns.
        refreshLayout.finishRefresh(true);
        // Reset before the request, because the callback replaces the data only when page is 1.
        page = 1;
        getPhoto();
    }

    @Override
    public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
        refreshLayout.finishLoadMore(true);
        // Incremented before the request, so the request and the append offset both use the new
        // page.
        page++;
        getPhoto();
    }

    @Override
    protected void onDestroy() {
        disposeArray.dispose(0);
        super.onDestroy();
    }
}
