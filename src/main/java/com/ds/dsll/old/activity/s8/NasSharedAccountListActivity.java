/*
 * Lists the users a device is shared with, leaving out admins, and lets the user open a member's
 * detail screen or the add-member screen. The list is fetched from the server on every resume, so
 * changes made on screens opened from here show up on return. initData stores the token and the
 * deviceId extra, which both the query and the intents started from here send on. The single
 * disposable field is shared by the query and onDestroy, and each new query cancels the one before
 * it.
 */
package com.ds.dsll.old.activity.s8;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ds.dsll.R;
import com.ds.dsll.module.base.ui.BaseActivity;
import com.ds.dsll.module.data.UserData;
import com.ds.dsll.module.http.HttpContext;
import com.ds.dsll.module.http.RespObserver;
import com.ds.dsll.module.http.bean.response.S8ShareUserBean;
import com.ds.dsll.old.adapter.NasShareAccountListAdapter;
import com.ds.dsll.old.utis.TextDrawableUtil;
import com.ds.dsll.product.d8.ui.user.D8AddFamilyMemberActivity;

import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.List;

//共享设备
public class NasSharedAccountListActivity extends BaseActivity {

    public ImageView bar_back;

    public TextView bar_title;

    public TextView txt_right;

    public RecyclerView rv_family_list;

    public TextView emptyTv;
    public NasShareAccountListAdapter nasShareAccountListAdapter;
    public Intent intent;
    /**
     * Holds the one pending share-user query, replaced by each query and disposed in onDestroy.
     */
    public Disposable disposable;
    /**
     * Empty until initData copies the logged-in user's token into it; sent with every share-user
     * query.
     */
    public String token = "";
    /**
     * Replaced in initData by the deviceId extra, which is null when the launching intent has
     * none.
     */
    public String deviceId = "";

    @Override
    public void initData() {
        super.initData();
        token = UserData.INSTANCE.getToken();
        intent = getIntent();
        deviceId = intent.getStringExtra("deviceId");
    }

    @Override
    public void initView() {
        bar_back = (ImageView) findViewById(R.id.left_image_view);
        bar_title = (TextView) findViewById(R.id.center_text_view);
        txt_right = (TextView) findViewById(R.id.txt_right);
        rv_family_list = (RecyclerView) findViewById(R.id.rv_family_list);
        // ARGB colour with full alpha, used for the add-member text.
        txt_right.setTextColor(0xff0090ff);
        bar_title.setText("共享设备");
        txt_right.setVisibility(View.VISIBLE);
        txt_right.setText("添加成员");
        TextDrawableUtil.setLeftDrawalbes(this, 20, R.mipmap.ico_add, txt_right);
        bar_title.setOnClickListener(this);
        bar_back.setOnClickListener(this);
        txt_right.setOnClickListener(this);
        emptyTv = (TextView) findViewById(R.id.empty_tv);
        LinearLayoutManager linearLayout = new LinearLayoutManager(this);
        linearLayout.setOrientation(RecyclerView.VERTICAL);
        rv_family_list.setLayoutManager(linearLayout);
        // Only non-admin rows open the member screen; a tap on an admin row does nothing. The two
        // ids are joined to an empty string, so they travel as String extras rather than ints.
        nasShareAccountListAdapter = new NasShareAccountListAdapter(this, new NasShareAccountListAdapter.OnMyItemClickListener() {
            @Override
            public void myItemDelClick(int pos, int shareUserId, int shareid, boolean isAdmin, String nickName, String mobile, String type, String pic) {
                if (!isAdmin) {
                    Intent intent = new Intent(NasSharedAccountListActivity.this, NasMembersActivity.class);
                    intent.putExtra("share_userid", "" + shareUserId);
                    intent.putExtra("shareid", "" + shareid);
                    intent.putExtra("isAdmin", isAdmin);
                    intent.putExtra("nickName", nickName);
                    intent.putExtra("mobile", mobile);
                    intent.putExtra("type", type);
                    intent.putExtra("deviceId", deviceId);
                    intent.putExtra("pic", pic);
                    startActivity(intent);
                }
            }
        });
        rv_family_list.setAdapter(nasShareAccountListAdapter);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.left_image_view:
                finish();
                break;
            case R.id.txt_right:
                // Opens the add-member screen for this device with type "S8"; the list refreshes
                // on return because onResume queries again.
                startActivity(new Intent(this, D8AddFamilyMemberActivity.class)
                        .putExtra("deviceId", deviceId).putExtra("type", "S8"));
                break;
        }

    }

    @Override
    public void onResume() {
        super.onResume();
        // Querying on each resume picks up members added or removed on the screens opened from
        // here.
        queryShareUserByDeviceId();
    }

    /**
     * Each call disposes and replaces the subscription held in disposable. The callback disposes
     * that field once a response arrives, so at most one reply is handled per subscription.
     */
    private void queryShareUserByDeviceId() {
        if (disposable != null) {
            disposable.dispose();
        }
        disposable = HttpContext.apply(HttpContext.getApi().getS8ShareUser(deviceId, token))
                .subscribeWith(new RespObserver<S8ShareUserBean>() {
                    @Override
                    public void onCompleted(int requestTag, S8ShareUserBean s8ShareUserBean) {
                        disposable.dispose();
                        // Only a reply with code 0 is used.
                        if (s8ShareUserBean.code == 0) {
                            List<S8ShareUserBean.DataBean> data = s8ShareUserBean.data;
                            // A null list, or a code other than 0, leaves the list and
                            // the empty text exactly as they were.
                            if (data != null) {
                                List<S8ShareUserBean.DataBean> dataBeans = new ArrayList<>();
                                for (S8ShareUserBean.DataBean item: s8ShareUserBean.data) {
                                    // Admins are filtered out, so three entries with one admin
                                    // show two rows, and a device whose only shared users are
                                    // admins shows the empty text.
                                    if (!item.isAdmin){
                                        dataBeans.add(item);
                                    }
                                }
                                if (dataBeans.size() > 0){
                                    nasShareAccountListAdapter.setData(dataBeans);
                                    emptyTv.setVisibility(View.GONE);
                                    rv_family_list.setVisibility(View.VISIBLE);
                                }else {
                                    emptyTv.setVisibility(View.VISIBLE);
                                    rv_family_list.setVisibility(View.GONE);
                                }
                            }
                        }
                    }
                });
    }

    @Override
    public void onDestroy() {
        // Cancels a query still in flight so its reply is not applied to the views of a destroyed
        // screen.
        if (disposable != null) {
            disposable.dispose();
        }
        super.onDestroy();
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_nas_shared_account_list;
    }
}
