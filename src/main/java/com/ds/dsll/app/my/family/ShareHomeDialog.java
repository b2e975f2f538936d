/*
 * Shown to a user who has been invited into a home, using a HomeShareBean.ShareData passed in the
 * arguments under "data". It shows the inviter's avatar and name. The left action answers through
 * homeShareConfirm with status "2" and the right action with "1". One shared observer handles
 * every reply. Only a code-0 reply to a "1" answer posts events 600 and 608 and shows a
 * ShareConfirmDialog on the current activity.
 */
package com.ds.dsll.app.my.family;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.ds.dsll.R;
import com.ds.dsll.app.AppContext;
import com.ds.dsll.module.base.dialog.BaseDialogFragment;
import com.ds.dsll.module.base.dialog.ShareConfirmDialog;
import com.ds.dsll.module.base.route.EventBus;
import com.ds.dsll.module.base.route.EventInfo;
import com.ds.dsll.module.base.util.DisplayUtil;
import com.ds.dsll.module.data.UserData;
import com.ds.dsll.module.http.HttpContext;
import com.ds.dsll.module.http.RespObserver;
import com.ds.dsll.module.http.bean.response.HomeShareBean;
import com.ds.dsll.module.http.bean.response.Response;
import com.ds.dsll.old.view.CircleImageview;

import io.reactivex.disposables.Disposable;

/**
 * 邀请加入家庭
 */
public class ShareHomeDialog extends BaseDialogFragment {

    public HomeShareBean.ShareData data;
    public CircleImageview avatarIv;
    public TextView inviterNameTv;
    public TextView productNameTv;
    public Disposable disposable;
    /**
     * Status of the last answer sent; the observer reads it to tell whether a reply belongs to a
     * "1" answer.
     */
    public String status;

    /**
     * A single observer instance is reused for every commit call.
     */
    public final RespObserver<Response> observer = new RespObserver<Response>() {
        @Override
        public void onCompleted(int code, Response data) {
            disposable.dispose();
            if (data != null && data.code == 0 && "1".equals(status)) {
                EventBus.send(new EventInfo(600));
                ShareConfirmDialog dialog = new ShareConfirmDialog();
                dialog.setBottomAction(new int[]{R.string.comm_sure});
                Bundle bundle = new Bundle();
                bundle.putString("key_from", "shareHome");
                dialog.setArguments(bundle);
                // Shown through the fragment manager of whichever activity AppContext reports as
                // current, not through this dialog's host.
                dialog.show(AppContext.getCurrentActivity().getSupportFragmentManager(), "commit");
                EventBus.send(new EventInfo(608));
            }
        }
    };

    @Override
    public int getBodyLayoutId() {
        return R.layout.layout_share_device;
    }

    @Override
    public void initView() {
        super.initView();
        TextView tipsTv = (TextView) rootView.findViewById(R.id.tips);
        tipsTv.setText("邀请你加入家庭");
        avatarIv = (CircleImageview) rootView.findViewById(R.id.avatar);
        inviterNameTv = (TextView) rootView.findViewById(R.id.inviter_name);
        productNameTv = (TextView) rootView.findViewById(R.id.product_name);
        // The arguments must hold a ShareData under "data"; later calls to commit also read homeId
        // from it.
        data = (HomeShareBean.ShareData) getArguments().getSerializable("data");
        RequestOptions requestOptions = new RequestOptions();
        // Rounds the avatar corners with a 12dp radius converted to pixels for this device.
        RequestOptions options = requestOptions.bitmapTransform(new RoundedCorners(DisplayUtil.dip2px(getContext(), 12)));
        Glide.with(getContext()).load(data.shareUserPic).placeholder(R.mipmap.avatar_80).apply(options).into(avatarIv);
        inviterNameTv.setText(data.shareUserName);
        // INVISIBLE rather than GONE, so the hidden product name still takes up its space in the
        // shared layout.
        productNameTv.setVisibility(View.INVISIBLE);

        rootView.findViewById(R.id.close_btn).setOnClickListener(view -> dismiss());
        setItemClick(new ItemClick() {
            @Override
            public void onLeft() {
                status = "2";
                commit(status);
            }

            @Override
            public void onRight() {
                status = "1";
                commit(status);
            }
        });
    }

    private void commit(String status) {
        // Each call replaces disposable with the new subscription, which the shared observer
        // disposes when the reply arrives.
        disposable = HttpContext.apply(HttpContext.getApi().homeShareConfirm(data.homeId, status, UserData.INSTANCE.getUserId(), UserData.INSTANCE.getToken())).subscribeWith(observer);
    }

}
