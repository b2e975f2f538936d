/*
 * Shows the current user's measurement results. initView sets up the title bar and a vertical list
 * backed by MeasureResultAdapter. setDataToView requests the list with the user id and token from
 * UserData; a non-empty reply fills the adapter and shows the list, while an empty or missing list
 * shows the empty text instead. The request's Disposable is kept so both the reply handler and
 * onDestroy can release it. The right-hand title text opens the same WX customer-service chat as
 * MeasureActivity.
 */
package com.ds.dsll.app.my.measure;

import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ds.dsll.R;
import com.ds.dsll.module.base.ui.BaseActivity;
import com.ds.dsll.module.data.UserData;
import com.ds.dsll.module.http.HttpContext;
import com.ds.dsll.module.http.RespObserver;
import com.ds.dsll.module.http.bean.response.MeasureResultList;
import com.tencent.mm.opensdk.modelbiz.WXOpenCustomerServiceChat;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import io.reactivex.disposables.Disposable;

public class MeasureResultListActivity extends BaseActivity {

    public RecyclerView recyclerView;

    public MeasureResultAdapter adapter;

    public TextView emptyTv;

    /**
     * Subscription of the single result-list request.
     */
    public Disposable disposable;

    @Override
    public void handleClick(int mViewID) {
        super.handleClick(mViewID);
        if (mViewID == R.id.left_image_view) {
            finish();
        } else if (mViewID == R.id.txt_right) {
            openCustomerService();
        }
    }

    // 打开 企业微信客服界面
    private void openCustomerService() {
        // APP_ID 替换为你的应用从官方网站申请到的合法appId
        IWXAPI api = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID");
        // Without the app installed, a toast is shown and no request is sent.
        if (!api.isWXAppInstalled()) {
            Toast.makeText(this, "未安装微信", Toast.LENGTH_SHORT).show();
            return;
        }
        // The chat request is sent only when the reported API level is at or above this threshold;
        // otherwise nothing happens.
        int wxSdkVersion = api.getWXAppSupportAPI();
        // 当前微信版本需支持打开客服会话
        if (wxSdkVersion >= 0x2800073A) {
            WXOpenCustomerServiceChat.Req req = new WXOpenCustomerServiceChat.Req();
            req.corpId = "YOUR_CORP_ID"; // 企业ID
            req.url = "https://work.weixin.qq.com/kfid/YOUR_KF_ID";  // 客服URL
            api.sendReq(req);
        }
    }

    @Override
    public void initView() {
        super.initView();

        findViewById(R.id.left_image_view).setOnClickListener(this);
        TextView titleTv = findViewById(R.id.center_text_view);
        titleTv.setText(R.string.measure_result);
        TextView rightTv = findViewById(R.id.txt_right);
        rightTv.setText(R.string.contact_help);
        rightTv.setVisibility(View.VISIBLE);
        rightTv.setTextColor(0xFF0090FF);
        rightTv.setOnClickListener(this);

        recyclerView = findViewById(R.id.list);
        emptyTv = findViewById(R.id.empty_tv);
        LinearLayoutManager manager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(manager);

        adapter = new MeasureResultAdapter(this);
        recyclerView.setAdapter(adapter);
    }

    @Override
    public void setDataToView() {
        super.setDataToView();
        // HttpContext.apply wraps the API call, and subscribeWith returns the observer, which is
        // stored as the request's Disposable.
        disposable = HttpContext.apply(HttpContext.getApi().getMeasureResultList(UserData.INSTANCE.getUserId(), UserData.INSTANCE.getToken()))
                .subscribeWith(new RespObserver<MeasureResultList>() {
                    @Override
                    public void onCompleted(int code, MeasureResultList data) {
                        // Only one reply is expected, so the subscription is released as soon as
                        // it arrives.
                        disposable.dispose();
                        // A null or empty list shows the empty text and hides the list.
                        if (data.data != null && data.data.size() > 0) {
                            adapter.setData(data.data);
                            emptyTv.setVisibility(View.GONE);
                            recyclerView.setVisibility(View.VISIBLE);
                        } else {
                            emptyTv.setVisibility(View.VISIBLE);
                            recyclerView.setVisibility(View.GONE);
                        }
                    }
                });
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_measure_result_list;
    }

    @Override
    public void onDestroy() {
        // The null check covers an activity destroyed before setDataToView ran.
        if (disposable != null) {
            disposable.dispose();
        }
        super.onDestroy();
    }
}
