package com.ds.dsll.app;

import androidx.annotation.NonNull;
import androidx.multidex.MultiDexApplication;

import com.alibaba.fastjson.JSONObject;
import com.ds.dsll.module.base.util.LogUtil;
import com.ds.dsll.old.utis.LogService;
import com.ds.dsll.product.d8.conncetion.P2pClient;
import com.ixretro.sdk.base.MiniSdkBase;
import com.tencent.mmkv.MMKV;
import com.yc.kernel.factory.PlayerFactory;
import com.yc.kernel.utils.PlayerFactoryUtils;
import com.yc.video.config.VideoPlayerConfig;
import com.yc.video.player.VideoViewManager;

 public class MyApplication extends MultiDexApplication {
    public String add_uuid;
    public String del_uuid;
    public String name;
    public String addAdminSuccess;
    public String addDeviceSuccess;
    public String addRoomSuccess;
    public String updateUserSuccess;

    public String getAdd_uuid() {
        return add_uuid;
    }
    public String getDel_uuid() {
        return del_uuid;
    }

    public String getName() {
        return name;
    }

    public void setAddDeviceSuccess(String addDeviceSuccess) {
        this.addDeviceSuccess = addDeviceSuccess;
    }

    public void setAddRoomSuccess(String addRoomSuccess) {
        this.addRoomSuccess = addRoomSuccess;
    }
    public void setUpdateUserSuccess(String updateUserSuccess) {
        this.updateUserSuccess = updateUserSuccess;
    }
    public String getUpdateUserSuccess() {
        return updateUserSuccess;
    }

    private void initVideoCache() {
    }

     public MiniSdkBase mJnisdk_ = null;


     private void  testForDirInfo()
     {
         JSONObject jsonObj = new JSONObject();
         jsonObj.put("method", "GetSDDirInfo");
         JSONObject jsonData = new JSONObject();
         jsonData.put("index",0);
         jsonData.put("path", "");
         jsonObj.put("data",jsonData);
         String strReq= jsonObj.toString();

         mJnisdk_.Jni_ConnectTurnOrDev("203.0.113.10", 5000);

         try {
             Thread.sleep(10000);
         } catch (InterruptedException e) {
             throw new RuntimeException(e);
         }

         long  connid=  mJnisdk_.Jni_IsConnectTurnOrDev("203.0.113.10|5000");
         LogUtil.d("testForDirInfo","connid:"+connid);
         mJnisdk_.Jni_Dev_SetCommInfo(connid,"ch2000000020",strReq);

     }


    @Override
    public void onCreate() {
        super.onCreate();
        LogUtil.d("pcm","MyApplication onCreate");
        AppContext.setApplicationContext(this);
        AppContext.appStatus = AppContext.STATUS_NORMAL;
        MMKV.initialize(this);
        initVideoPlayer();
         mJnisdk_=new MiniSdkBase();
        mJnisdk_.Jni_CreateClient(P2pClient.client,1);
        Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            @Override
            public void uncaughtException(@NonNull Thread thread, @NonNull Throwable e) {
                // 处理异常
                // e是异常对象
                LogUtil.d("pcm","setDefaultUncaughtExceptionHandler");
                e.printStackTrace();
                android.os.Process.killProcess(android.os.Process.myPid());
                System.exit(1);
            }
        });


        AppNotification appNotification=new AppNotification(this);
        appNotification.createNotificationChannel();

        LogService.INSTANCE.start();
    }
    private void initVideoPlayer() {
        PlayerFactory playerFactory;
        //切换内核
        playerFactory = PlayerFactoryUtils.getPlayer(4);
        VideoViewManager.setConfig(VideoPlayerConfig.newBuilder()
                .setContext(this)
                //设置日志是否打开
                .setLogEnabled(true)
                //设置播放核心
                .setPlayerFactory(playerFactory)
                .build());
        initVideoCache();
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        LogUtil.d("pcm","onLowMemory");
    }

}
