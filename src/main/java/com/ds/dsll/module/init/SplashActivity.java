/*
 * Startup screen that runs consent steps and then restores a saved session. initData reads the
 * stored credentials, login type and two flags. setDataToView shows the privacy dialog unless it
 * was accepted before, then nextToSetJpush shows the push data-collection dialog unless choices
 * were saved, and the paths that continue reach next. next configures JPush collection from the
 * stored choices, registers with WeChat and, after 1.5 s, logs in with the saved credentials or
 * opens GuideActivity.
 */
package com.ds.dsll.module.init;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.TextUtils;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.data.JPushCollectControl;

import com.ds.dsll.R;
import com.ds.dsll.app.AppContext;
import com.ds.dsll.app.home.activity.HomeActivity;
import com.ds.dsll.module.base.dialog.BaseDialogFragment;
import com.ds.dsll.module.base.dialog.JpushCollectionSettingDialog;
import com.ds.dsll.module.base.dialog.PolicyDialog;
import com.ds.dsll.module.base.dialog.TextDialog;
import com.ds.dsll.module.base.ui.BaseActivity;
import com.ds.dsll.module.base.util.LogUtil;
import com.ds.dsll.module.data.MmkvHelper;
import com.ds.dsll.module.data.UserData;
import com.ds.dsll.module.http.bean.response.LoginUserBean;
import com.ds.dsll.module.task.LoginTask;
import com.ds.dsll.module.task.TaskResult;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

public class SplashActivity extends BaseActivity {

    public String userName;
    public String password;
    public String mobile;
    public String token;
    public boolean isPrivacyShow;

    @Override
    public int getLayoutId() {
        return R.layout.activity_splash;
    }

    @Override
    public void initData() {
        super.initData();
        // parse runs first so the getters below return the stored values.
        UserData.INSTANCE.parse();
        userName = UserData.INSTANCE.getUserName();
        password = UserData.INSTANCE.getPassword();
        mobile = UserData.INSTANCE.getMobile();
        token = UserData.INSTANCE.getToken();
        loginType = UserData.INSTANCE.getLoginType();
        // Both flags default to false, so a fresh install shows both dialogs.
        isPrivacyShow = MmkvHelper.getInstance().getBoolean("isPrivacyShow", false);
        isSetJpushCollection = MmkvHelper.getInstance().getBoolean("setJpush_collection",false);
    }

    @Override
    public void setDataToView() {
        super.initView();
        if (!isPrivacyShow){
            PolicyDialog dialog = new PolicyDialog();
            dialog.setBottomAction(new int[]{R.string.tip_disagree, R.string.tip_agree});
            dialog.setItemClick(new BaseDialogFragment.ItemClick() {
                @Override
                public void onLeft() {
                    finish();
                }

                @Override
                public void onRight() {
                    // The flag is saved only on agree, so a refusal closes the screen and the
                    // dialog returns on the next launch.
                    MmkvHelper.getInstance().putBoolean("isPrivacyShow", true);
                    nextToSetJpush();
                }
            });
            dialog.show(mFragmentManager, "policy");
        }else {
            nextToSetJpush();
        }
    }
    public int loginType;
    public boolean isSetJpushCollection;
    /**
     * On success this goes home. On failure it opens login with NEW_TASK and CLEAR_TASK, which
     * clear the task so Back cannot return to the splash.
     */
    private void login(String userName, String pwd) {
        LoginTask loginTask = new LoginTask(loginType, new TaskResult<LoginUserBean.DataBean>() {
            @Override
            public void taskComplete(LoginUserBean.DataBean result) {
                startActivity(new Intent(SplashActivity.this, HomeActivity.class));
                finish();
            }

            @Override
            public void taskFailed(int errorCode, String errorMsg) {
                Intent intent = new Intent(SplashActivity.this, LoginActivity.class)
                        .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
                finish();
            }
        }, userName, pwd);
        loginTask.action();
    }


    private void next(){
        JPushInterface.setDebugMode(false);
        JPushInterface.init(AppContext.getApplicationContext());
        JPushCollectControl.Builder collectControl = new JPushCollectControl.Builder();
        // Both choices default to false, so after "decide later" every collection switch below is
        // false. Phone state controls mac and imei, and network state controls imsi, ssid and
        // bssid.
        boolean isSetPhoneState = MmkvHelper.getInstance().getBoolean("setJpush_collection_phone_state", false);
        boolean isSetNetworkState = MmkvHelper.getInstance().getBoolean("setJpush_collection_network_state", false);
        LogUtil.d("JPUSH","isSetPhoneState:" + isSetPhoneState + ", isSetNetworkState:" + isSetNetworkState);
        collectControl.mac(isSetPhoneState)
                .imei(isSetPhoneState)
                .imsi(isSetNetworkState)
                .ssid(isSetNetworkState)
                .bssid(isSetNetworkState);
        JPushInterface.setCollectControl(this, collectControl.build());

        regToWx();
        // The 1500 ms delay runs on the base class handler and keeps the splash visible before
        // navigating.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                LogUtil.d("pcm","loginType:" + loginType);
                // 1: account and password, 2: mobile and token
                if (loginType == 1) {
                    // In mode 2 the token is passed in the password slot. Mode 1 or 2 with an
                    // empty field, or any other type, falls through to GuideActivity.
                    if (!TextUtils.isEmpty(userName) && !TextUtils.isEmpty(password)) {
                        login(userName, password);
                        return;
                    }
                } else if (loginType == 2) {
                    if (!TextUtils.isEmpty(mobile) && !TextUtils.isEmpty(token)) {
                        login(mobile, token);
                        return;
                    }
                }

                Intent intent = new Intent(SplashActivity.this, GuideActivity.class);
                startActivity(intent);
                finish();

            }
        }, 1500);
    }

    private void nextToSetJpush(){
        // onLeft goes on without saving anything, so this dialog reappears on the next launch.
        if (!isSetJpushCollection){
            JpushCollectionSettingDialog dialog = new JpushCollectionSettingDialog();
            dialog.setBottomAction(new int[]{R.string.next_decide,R.string.comm_ok});
            dialog.setItemClick(new BaseDialogFragment.ItemClick() {
                @Override
                public void onLeft() {
                    next();
                }

                @Override
                public void onRight() {
                    boolean isSetPhoneState = dialog.getPhoneState();
                    boolean isSetNetworkState = dialog.getNetworkState();
                    // If both are granted they are saved at once. Otherwise a confirm dialog lets
                    // the user reopen this choice or keep it. For example, phone true and network
                    // false saves true/false, which enables mac and imei only.
                    if (isSetPhoneState && isSetNetworkState){
                        setJpushResult(true, true);
                    }else{
                        TextDialog textDialog = new TextDialog();
                        textDialog.setTitle(R.string.comm_tips);
                        textDialog.setDesc(R.string.tips_for_select_jpush_result);
                        textDialog.setBottomAction(new int[]{R.string.retry_select,R.string.comm_sure});
                        textDialog.setItemClick(new BaseDialogFragment.ItemClick() {
                            @Override
                            public void onLeft() {
                                nextToSetJpush();
                            }

                            @Override
                            public void onRight() {
                                setJpushResult(isSetPhoneState, isSetNetworkState);
                            }
                        });
                        textDialog.show(mFragmentManager,"setJpushTips");
                    }
                }
            });
            dialog.show(mFragmentManager,"setJpush");
        }else{
            next();
        }
    }

    /**
     * Registers the app id with WeChat now and again each time the refresh broadcast arrives.
     */
    private void regToWx() {
        final IWXAPI api = WXAPIFactory.createWXAPI(this, "WX_APP_ID_PLACEHOLDER", true);
        api.registerApp("WX_APP_ID_PLACEHOLDER");
        registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                api.registerApp("WX_APP_ID_PLACEHOLDER");
            }
        }, new IntentFilter("com.tencent.mm.plugin.openapi.Intent.ACTION_REFRESH_WXAPP"));
    }

    /**
     * The two choices are written before next runs because next reads them from storage, and the
     * first flag stops the dialog from showing on later launches.
     */
    private void setJpushResult(boolean isSetPhoneState, boolean isSetNetworkState){
        MmkvHelper.getInstance().putBoolean("setJpush_collection",true);
        MmkvHelper.getInstance().putBoolean("setJpush_collection_phone_state", isSetPhoneState);
        MmkvHelper.getInstance().putBoolean("setJpush_collection_network_state", isSetNetworkState);
        next();
    }
}
