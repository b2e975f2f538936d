/*
 * Reports the user's answer to a scanned login request back to the server. The token and code
 * arrive as intent extras and are read in initData. The login button sends status "0", cancel
 * sends "1", and both go out with the user's mobile number through saasScanStatus. The screen
 * closes only when the server answers with code 0, after showing the server's message; any other
 * reply leaves it open.
 */
package com.ds.dsll.product.c8.ui;

import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.ds.dsll.R;
import com.ds.dsll.module.base.ui.BaseActivity;
import com.ds.dsll.module.data.UserData;
import com.ds.dsll.module.http.DisposeArray;
import com.ds.dsll.module.http.HttpContext;
import com.ds.dsll.module.http.RespObserver;
import com.ds.dsll.module.http.bean.response.Response;

public class C8LonginActivity extends BaseActivity {
    /**
     * Intent extra keys that initData reads into token and code.
     */
    public static  final String KEY_TOKEN = "token";
    public static  final String KEY_CODE = "code";
    /**
     * One slot, holding the single scan-status request.
     */
    public final DisposeArray disposeArray = new DisposeArray(1);
    public ImageView bar_back;
    public TextView bar_title;
    public TextView tvLogin;
    public String token;
    public String code;
    public TextView tvCancel;

    @Override
    public int getLayoutId() {
        return R.layout.activity_c8_longin;
    }

    @Override
    public void initView() {
        super.initView();
        bar_back = findViewById(R.id.left_image_view);
        bar_title = findViewById(R.id.center_text_view);
        bar_title.setText(R.string.scan_login);
        bar_back.setOnClickListener(this);
        tvLogin = findViewById(R.id.tv_login);
        tvLogin.setOnClickListener(this);
        tvCancel = findViewById(R.id.tv_cancel);
        tvCancel.setOnClickListener(this);
    }

    @Override
    public void handleClick(int id) {
        super.handleClick(id);
        switch (id){
            case R.id.tv_login:
                // Status "0" confirms the login and "1" rejects it; both are sent with the same
                // code and token.
                state("0");
                break;
            case R.id.tv_cancel:
                state("1");
                break;
            case R.id.left_image_view:
                finish();
                break;
        }
    }

    @Override
    public void setDataToView() {
        super.setDataToView();
    }

    @Override
    public void initData() {
        super.initData();
        token = getIntent().getStringExtra(KEY_TOKEN);
        code = getIntent().getStringExtra(KEY_CODE);
    }

    private void state(String status){
        // Each tap sends a new request and stores it in slot 0.
        disposeArray.set(0, HttpContext.apply(
                HttpContext.getApi().saasScanStatus(UserData.INSTANCE.getMobile(),status,code,token)
        ).subscribeWith(new RespObserver<Response>() {
            @Override
            public void onCompleted(int id, Response response) {
                // Slot 0 is released when the reply arrives; on a null reply or a non-zero code
                // the screen stays open and nothing is shown.
                disposeArray.dispose(0);
                if(response != null && response.code == 0){
                    Toast.makeText(C8LonginActivity.this,response.msg,Toast.LENGTH_SHORT).show();
                    finish();
                }
            }
        }));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases any request still pending when the screen is destroyed.
        if(disposeArray != null){
            disposeArray.dispose();
        }
    }
}
