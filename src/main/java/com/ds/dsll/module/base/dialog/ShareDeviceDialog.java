/*
 * Shows a device-share invitation with the inviter's avatar, nickname and device name, read from a
 * serialized ShareDevice.Data argument. The left button rejects with "2" and the right button
 * accepts with "1". commit picks one of three confirm endpoints by data.type and subscribes the
 * shared observer. On a successful accept, the observer raises the local device count, sends event
 * 600 and opens a ShareConfirmDialog.
 */
package com.ds.dsll.module.base.dialog;

import android.os.Bundle;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.ds.dsll.R;
import com.ds.dsll.app.AppContext;
import com.ds.dsll.module.base.route.EventBus;
import com.ds.dsll.module.base.route.EventInfo;
import com.ds.dsll.module.base.util.DisplayUtil;
import com.ds.dsll.module.data.UserData;
import com.ds.dsll.module.http.HttpContext;
import com.ds.dsll.module.http.RespObserver;
import com.ds.dsll.module.http.bean.response.Response;
import com.ds.dsll.module.http.bean.response.ShareDevice;
import com.ds.dsll.old.view.CircleImageview;

import io.reactivex.disposables.Disposable;

public class ShareDeviceDialog extends BaseDialogFragment {

    public CircleImageview avatarIv;
    public TextView inviterNameTv;
    public TextView productNameTv;
    public ShareDevice.Data data;
    public Disposable disposable;
    public String status;

    /**
     * A single observer serves both choices and reads status to tell accept from reject. It acts
     * only when the response code is 0 and status is "1", so a reject produces no visible result
     * here.
     */
    public final RespObserver<Response> observer = new RespObserver<Response>() {
        @Override
        public void onCompleted(int respCode, Response response) {
            disposable.dispose();
            if (response.code == 0) {
                if ("1".equals(status)) {
                    UserData.INSTANCE.deviceSize++;
                    EventBus.send(new EventInfo(600));
                    // The confirm dialog goes on the current activity's fragment manager with one
                    // bottom button. No key_from is passed, so it shows the product name.
                    ShareConfirmDialog dialog = new ShareConfirmDialog();
                    dialog.setBottomAction(new int[]{R.string.comm_sure});
                    Bundle bundle = new Bundle();
                    bundle.putString("product_name", data.deviceName);
                    dialog.setArguments(bundle);
                    dialog.show(AppContext
                    .getCurrentActivity().getSupportFragmentManager(), "commit");
                }
            }
        }
    };

    @Override
    public int getBodyLayoutId() {
        return R.layout.layout_share_device;
    }


    private void commit(String v) {
        // Types "1", "2" and "3" each map to their own confirm endpoint. Any other type sends no
        // request and leaves disposable unchanged.
        if ("1".equals(data.type)) {
            disposable = HttpContext.apply(HttpContext.getApi().confirmShare(data.id, v, UserData.INSTANCE.getToken())).subscribeWith(observer);
        }else  if ("2".equals(data.type)) {
            disposable = HttpContext.apply(HttpContext.getApi().confirmD8Share(data.id, v, UserData.INSTANCE.getToken())).subscribeWith(observer);
        }else  if ("3".equals(data.type)) {
            disposable = HttpContext.apply(HttpContext.getApi().confirmS8Share(data.id, v, UserData.INSTANCE.getToken())).subscribeWith(observer);
        }
    }

    @Override
    public void initView() {
        super.initView();
        avatarIv = rootView.findViewById(R.id.avatar);
        inviterNameTv = rootView.findViewById(R.id.inviter_name);
        productNameTv = rootView.findViewById(R.id.product_name);

        Bundle data = getArguments();
        // The local Bundle named data hides the field, which is why this.data is used. The "data"
        // argument must hold a ShareDevice.Data.
        this.data = (ShareDevice.Data) data.getSerializable("data");

        // The 12dp corner radius is converted to pixels for the current screen density.
        RequestOptions options = RequestOptions.bitmapTransform(new RoundedCorners(DisplayUtil.dip2px(getContext(), 12)));

        Glide.with(getContext()).load(this.data.pic).placeholder(R.mipmap.avatar_80).apply(options).into(avatarIv);
        inviterNameTv.setText(this.data.nickname);
        productNameTv.setText(this.data.deviceName);
        // Closing sends no request, so the invitation is neither accepted nor rejected.
        rootView.findViewById(R.id.close_btn).setOnClickListener(v -> dismiss());
        setItemClick(new ItemClick() {
            @Override
            public 
            void onLeft() {
                // status is set before commit so that the observer sees the choice that triggered
                // the request.
                status = "2";
                commit("2");
            }

            @Override
            public 
            void onRight() {
                status = "1";
                commit("1");
            }
        });
    }
}
