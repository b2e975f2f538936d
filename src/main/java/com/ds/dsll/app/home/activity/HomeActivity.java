/*
 * Main screen whose five bottom radio buttons swap the fragment shown in fl_home. Each click plays
 * a short scale animation, hides all six tab fragments and refreshes the unread dot before showing
 * the chosen one. initData loads userId and token and subscribes to app events. initView builds
 * the fragments and starts the unread and gateway queries, whose results drive the notice dot and
 * pick which smart fragment is shown. Update checks run once GuideConfig reports the guide as
 * done, either at startup or when showGuideView ends.
 */
package com.ds.dsll.app.home.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.alibaba.fastjson.JSON;
import com.binioter.guideview.GuideBuilder;
import com.ds.dsll.R;
import com.ds.dsll.app.home.fragment.HomePageFragment;
import com.ds.dsll.app.home.fragment.HomeSmartFragment;
import com.ds.dsll.app.home.view.AppRadioButton;
import com.ds.dsll.app.my.MyFragment;
import com.ds.dsll.app.my.family.ShareHomeDialog;
import com.ds.dsll.app.smart.fragment.SmartNotDeviceFragment;
import com.ds.dsll.module.base.dialog.UpdateVersionDialog;
import com.ds.dsll.module.base.route.EventInfo;
import com.ds.dsll.module.base.route.EventObserver;
import com.ds.dsll.module.base.ui.BaseActivity;
import com.ds.dsll.module.base.util.LogUtil;
import com.ds.dsll.module.base.util.RomUtil;
import com.ds.dsll.module.data.GuideConfig;
import com.ds.dsll.module.data.MmkvHelper;
import com.ds.dsll.module.data.UserData;
import com.ds.dsll.module.http.DisposeArray;
import com.ds.dsll.module.http.HttpContext;
import com.ds.dsll.module.http.RespObserver;
import com.ds.dsll.module.http.bean.response.AppVersion;
import com.ds.dsll.module.http.bean.response.HomeShareBean;
import com.ds.dsll.module.http.bean.response.Response;
import com.ds.dsll.module.http.bean.response.ShareDevice;
import com.ds.dsll.module.task.GetSharedDeviceTask;
import com.ds.dsll.module.task.TaskResult;
import com.ds.dsll.module.task.UpdateTask;
import com.ds.dsll.old.bean.RedDotBean;
import com.ds.dsll.old.fragment.letter.JavaScriptFragment;
import com.ds.dsll.old.manager.UpdateHelper;
import com.ds.dsll.old.okhttputil.CallBackUtil;
import com.ds.dsll.old.okhttputil.OkhttpUtil;
import com.ds.dsll.old.utis.GuideUtils;
import com.ds.dsll.old.utis.HttpUrl;
import com.ds.dsll.old.utis.ToastUtil;

import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;

public class HomeActivity extends BaseActivity {
    /**
     * Slots hold 0 the event observer, 1 the unread count, 2 the home share lookup and 3 the
     * gateway query.
     */
    public final DisposeArray disposeArray = new DisposeArray(4);
    public FrameLayout flHome;
    public RadioGroup rgHome;
    public RadioButton rbHomepage;
    public RadioButton rbSteward;
    public AppRadioButton rbInform;
    public RadioButton rbMine;
    public RadioButton rbSmart;
    public HomePageFragment homePageFragment;
    public MyFragment myFragment;
    public HomeSmartFragment homeSmartFragment;
    public JavaScriptFragment faceFragment;
    public JavaScriptFragment noticeFragment;
    public SmartNotDeviceFragment smartNotDeviceFragment;
    public ImageView img_guide2;
    public ImageView img_guide3;
    public String token;
    public String userId;
    public String url2;
    public String url;
    /**
     * True once the gateway query returns true; until then the smart tab shows
     * smartNotDeviceFragment.
     */
    public boolean isShow;


    /**
     * Checks for updates only when the guide has already been completed; otherwise showGuideView
     * runs the check after its last step.
     */
    private void getPermission(){
        if (GuideConfig.getInit()) {
            LogUtil.d("pcm","getPermission checkUpdate");
            checkUpdate();
        }
    }
    /**
     * Set by checkUpdate when an update url arrives, and passed to MyFragment if that fragment
     * exists then.
     */
    public boolean isShowRedVersionDot=false;
    private void checkUpdate() {
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                UpdateTask updateTask = new UpdateTask(new TaskResult<AppVersion.VersionInfo>() {
                    @Override
                    public void taskComplete(AppVersion.VersionInfo info) {
                        // A non-empty url means an update exists. Whether the dialog appears
                        // depends on the ROM check, but the version dot is set either way, and
                        // failures are ignored.
                        if (!TextUtils.isEmpty(info.url)) {
                            if(!RomUtil.isHuawei()){
                                show(info);
                            }
                            isShowRedVersionDot = true;
                            if (myFragment != null) {
                                myFragment.showVersionRedDot(isShowRedVersionDot);
                            }
                        }
                    }
                    @Override
                    public void taskFailed(int status, String cause) {
                    }
                });
                updateTask.action();
            }
        }, 3000);
    }
    /**
     * Fetches the customer service phone with the current token and stores it when code is 0; a
     * null msg is stored as an empty string.
     */
    private void getDinstechPhone(){
        try {
            Map<String,String> param=new HashMap<>();
            param.put("token",token);
            OkhttpUtil.okHttpGet(HttpUrl.SELECTCALLPHONE, param, new CallBackUtil.CallBackString() {
                @Override
                public void onFailure(Call call, Exception e) {
                }

                @Override
                public void onResponse(String response) {
                    Map phoneMap = JSON.parseObject(response,Map.class);
                    try {
                        // code must be an Integer for this cast. A missing or differently typed
                        // value throws, and the catch below only logs it, leaving the stored
                        // number untouched.
                        if((int)phoneMap.get("code")==0){
                            String phonNum="";
                            if (phoneMap.get("msg")==null){
                                phonNum="";
                            }else{
                                phonNum=(String) phoneMap.get("msg");
                            }
                            //储存客服电话
                            MmkvHelper.getInstance().encode("dinstech_phone",phonNum);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Runs the shared-device task with this activity's fragment manager; a completed result is
     * only logged here.
     */
    private void getShareDevice() {
        GetSharedDeviceTask t = new GetSharedDeviceTask(getSupportFragmentManager(), new TaskResult<ShareDevice.Data>() {

            @Override
            public void taskComplete(ShareDevice.Data result) {
                LogUtil.d("pcm","receive share rq");
            }

            @Override
            public void taskFailed(int status, String cause) {
            }
        });
        t.action();
    }
    /**
     * Only the first pending family share is offered, as a dialog with disagree and agree buttons;
     * an empty or missing list shows nothing.
     */
    private void getShareHome() {
        disposeArray.set(2, HttpContext.apply(HttpContext.getApi().homeShare(userId,token))
                .subscribeWith(new RespObserver<HomeShareBean>() {
                    @Override
                    public void onCompleted(int what, HomeShareBean obj) {
                        if(obj!=null&&obj.data!=null&&obj.data.size()>0){
                            ShareHomeDialog dialog = new ShareHomeDialog();
                            Bundle args = new Bundle();
                            args.putSerializable("data", obj.data.get(0));
                            dialog.setArguments(args);
                            dialog.setBottomAction(new int[]{
                                    R.string.comm_disagree, R.string.comm_agree
                            });
                            dialog.show(getSupportFragmentManager(), "shareHome");
                        }
                    }
                }));
    }
    /**
     * Queries the gateway for the current family. A code 0 reply sets isShow from data, which must
     * then be a non-null Boolean to unbox.
     */
    private void getSmartDevices(){
        disposeArray.set(3, HttpContext.apply(HttpContext.getApi().queryGateway(UserData.INSTANCE.getFamilyId(),userId,token))
                .subscribeWith(new RespObserver<Response>() {
                    @Override
                    public void onCompleted(int what, Response obj) {
                        disposeArray.dispose(3);
                        if(obj.code==0){
                            isShow=(Boolean)obj.data;
                        }
                    }
                }));
    }
    private void startAnimation(View view){
        AnimationSet animationSet = new AnimationSet(true);
        // Grows the view from half to full size around its centre over 200 ms.
        ScaleAnimation scaleAnimation = new ScaleAnimation(0.5f, 1.0f, 0.5f, 1.0f,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        scaleAnimation.setDuration(200);
        animationSet.addAnimation(scaleAnimation);
        view.startAnimation(animationSet);
    }
    /**
     * Hides every tab fragment so that showFragment leaves only the chosen one visible. It also
     * refreshes the unread dot, so each tab tap costs one request.
     */
    private void hideAll(){
        isShowRed();
        hideFragment(homePageFragment, 1);
        hideFragment(faceFragment, 1);
        hideFragment(noticeFragment, 1);
        hideFragment(myFragment, 1);
        hideFragment(homeSmartFragment,1);
        hideFragment(smartNotDeviceFragment,1);
    }

    /**
     * Shows the small dot on the notice tab when the unread count is above zero; a null reply or a
     * non-zero code hides it.
     */
    private void isShowRed(){
        disposeArray.set(1, HttpContext.apply(HttpContext.getApi().getUnReadMsg(userId,token))
                .subscribeWith(new RespObserver<RedDotBean>() {
                    @Override
                    public void onCompleted(int what, RedDotBean obj) {
                        disposeArray.dispose(1);
                        if (obj != null && obj.code == 0) {
                            rbInform.setShowSmallDot(obj.data > 0);
                        } else {
                            rbInform.setShowSmallDot(false);
                        }
                    }
                }));
    }
    @Override
    public int getLayoutId() {
        return R.layout.activity_home;
    }

    @Override
    public void initView() {
        super.initView();
        flHome = findViewById(R.id.fl_home);
        rgHome = findViewById(R.id.rg_home);
        rbHomepage = findViewById(R.id.rb_homepage);
        rbSteward = findViewById(R.id.rb_steward);
        rbInform = findViewById(R.id.rb_inform);
        rbMine = findViewById(R.id.rb_mine);
        rbSmart=findViewById(R.id.rb_smart);
        img_guide2 = findViewById(R.id.img_guide2);
        img_guide3 = findViewById(R.id.img_guide3);
        rbHomepage.setOnClickListener(this);
        rbSteward.setOnClickListener(this);
        rbInform.setOnClickListener(this);
        rbMine.setOnClickListener(this);
        rbSmart.setOnClickListener(this);


        // Fragments are created once here and reused for every tab switch, and the home tab starts
        // checked and shown.
        rbHomepage.setChecked(true);
        homePageFragment=new HomePageFragment();
        myFragment=new MyFragment();
        homeSmartFragment=new HomeSmartFragment();
        smartNotDeviceFragment=new SmartNotDeviceFragment();
        // Both web tabs embed token and userId in their URL, taking whatever values those fields
        // hold when initView runs.
        url=HttpUrl.H5BASEURL+"/wap/service/index?token="+token+"&userId="+userId;
        url2=HttpUrl.H5BASEURL+"/wap/notice/index?token="+token+"&userId="+userId;
        faceFragment=JavaScriptFragment.getInstance(url,"1");
        noticeFragment=JavaScriptFragment.getInstance(url2,"2");
        showFragment(R.id.fl_home,homePageFragment,1,"homePageFragment");
        // Share prompts are fetched two seconds later when the guide has been completed or the
        // user has no devices yet.
        if (GuideConfig.getInit()||UserData.INSTANCE.deviceSize<1){
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    getShareDevice();
                    getShareHome();
                }
            },2000);
        }
        isShowRed();
        getSmartDevices();
    }

    @Override
    public void initData() {
        super.initData();
        getPermission();
        // userId and token are filled before getDinstechPhone below, which sends the token.
        userId=UserData.INSTANCE.getUserId();
        token=UserData.INSTANCE.getToken();
        // The observer lives in slot 0 and is disposed with the rest in onDestroy.
        disposeArray.set(0, new EventObserver(true) {
            @Override
            public void onEvent(EventInfo event) {
                switch (event.what) {
                    // exit app
                    case 700:
                        finish();
                        break;
                    // unread message count changed
                    case 603:
                        isShowRed();
                        break;
                }
            }
        });
        getDinstechPhone();
    }

    /**
     * Each tab repeats the same steps: animate the button, hide everything, then show one fragment
     * under its own tag.
     */
    @Override
    public void handleClick(int i) {
        super.handleClick(i);
        switch (i) {
            case R.id.rb_homepage:
                startAnimation(rbHomepage);
                hideAll();
                showFragment(R.id.fl_home,homePageFragment,1,"homePageFragment");
                break;
            case R.id.rb_steward:
                startAnimation(rbSteward);
                hideAll();
                showFragment(R.id.fl_home,faceFragment,1,"faceFragment");
                break;
            case R.id.rb_inform:
                startAnimation(rbInform);
                hideAll();
                showFragment(R.id.fl_home,noticeFragment,1,"noticeFragment");
                break;
            case R.id.rb_mine:
                startAnimation(rbMine);
                hideAll();
                showFragment(R.id.fl_home,myFragment,1,"myFragment");
                break;
            case R.id.rb_smart:
                startAnimation(rbSmart);
                hideAll();
                // isShow comes from the gateway query; while that reply is pending or if it
                // failed, the no-device fragment is shown.
                if (isShow){
                    showFragment(R.id.fl_home,homeSmartFragment,1,"homeSmartFragment");
                }else{
                    showFragment(R.id.fl_home,smartNotDeviceFragment,1,"smartNotDeviceFragment");
                }
                break;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Disposes every slot, so no subscription still in flight calls back into the destroyed
        // activity.
        disposeArray.dispose();
    }

    @Override
    public void onBackPressed() {
        // A visible web tab with a WebView takes the back press itself; otherwise the activity
        // handles it as usual.
        if(faceFragment!=null&&!faceFragment.isHidden()){
            if (faceFragment.mWebView != null) {
                faceFragment.onBackPressed();
                return;
            }
        }
        if(noticeFragment!=null&&!noticeFragment.isHidden()){
            if (noticeFragment.mWebView != null) {
                noticeFragment.onBackPressed();
                return;
            }
        }
        if(homePageFragment!=null&&!homePageFragment.isHidden()){
        }
        super.onBackPressed();
    }

    /**
     * Shows the update dialog with the version and release notes. Choosing upgrade starts
     * downloading the package for that versionCode and url and shows a toast, while cancel does
     * nothing.
     */
    public void show(AppVersion.VersionInfo info){
        UpdateVersionDialog dialog = new UpdateVersionDialog();
        dialog.setVersionInfo(info.version, info.remark);
        dialog.setAction("", "马上升级");
        dialog.setCallback(new UpdateVersionDialog.UpdateCallback() {
            @Override
            public void update() {
                new UpdateHelper(HomeActivity.this, info.versionCode,
                        info.url).downloadNewVersion();
                ToastUtil.show(HomeActivity.this, "升级包开始下载，下载完成后进行升级....");
            }
            @Override
            public void cancel() {
            }
        });
        dialog.show(getSupportFragmentManager(), "update");
    }

    /**
     * Shows two guide overlays in a row, anchored first on img_guide2 and then on img_guide3; the
     * second appears only when the first is dismissed.
     */
    public void showGuideView(){
        GuideUtils.showGuideView(this, R.layout.layout_home_guide_3, img_guide2,
                2, 32, new GuideBuilder.OnVisibilityChangedListener() {
                    @Override
                    public void onShown() {

                    }

                    @Override
                    public void onDismiss() {
                        GuideUtils.showGuideView(HomeActivity.this, R.layout.layout_home_guide_4,
                                img_guide3, 2, 32, new GuideBuilder.OnVisibilityChangedListener() {
                                    @Override
                                    public void onShown() {

                                    }

                                    @Override
                                    public void onDismiss() {
                                        // Dismissing the last step marks the guide as done, which
                                        // lets later launches run checkUpdate from getPermission.
                                        // It then fetches shared devices and checks for updates
                                        // immediately.
                                        GuideConfig.setInit();
                                        LogUtil.d("pcm","onDismiss checkUpdate");
                                        getShareDevice();
                                        checkUpdate();
                                    }
                                });
                    }
                });
    }
}
