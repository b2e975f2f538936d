/*
 * Application object that initializes the process in onCreate and serves as the P2pClient
 * callback. Incoming P2P text is parsed as JSON and routed into Handler messages, first by its Url
 * field and, for SetComm payloads, by method. UiMessagehandler_ hands every message to each
 * registered IUIMessage listener. Video frames go straight to the IVideoListener registered for
 * their stream id, looked up under mVideoLock_, and device broadcasts fill localDevMaps_ under
 * objlock_. setP2pCallback is what registers this object with P2pClient.client.
 */
package com.ds.dsll.app;

import android.annotation.SuppressLint;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;
import androidx.multidex.MultiDexApplication;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.ds.dsll.minisdk.DevInfoModel;
import com.ds.dsll.minisdk.DevStreamInfo;
import com.ds.dsll.minisdk.service.IUIMessage;
import com.ds.dsll.minisdk.service.IVideoListener;
import com.ds.dsll.minisdk.service.UIEvent;
import com.ds.dsll.module.base.route.EventBus;
import com.ds.dsll.module.base.route.EventInfo;
import com.ds.dsll.module.base.util.LogUtil;
import com.ds.dsll.old.utis.LogService;
import com.ds.dsll.product.d8.conncetion.P2pClient;
import com.ixretro.sdk.base.MiniSdkBase;
import com.tencent.mmkv.MMKV;
import com.yc.kernel.factory.PlayerFactory;
import com.yc.kernel.utils.PlayerFactoryUtils;
import com.yc.video.config.VideoPlayerConfig;
import com.yc.video.player.VideoViewManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

 public class MyApplication extends MultiDexApplication implements P2pClient.Callback {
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

    /**
     * Besides storing the value, this posts event 600 on EventBus; the other setters here only
     * store.
     */
    public void setAddDeviceSuccess(String addDeviceSuccess) {
        this.addDeviceSuccess = addDeviceSuccess;
        EventBus.send(new EventInfo(600));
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

    public static boolean isBleEntering;

    public String getAddRoomSuccess() {
        return addRoomSuccess;
    }

    public void setAddAdminSuccess(String addAdminSuccess) {
        this.addAdminSuccess = addAdminSuccess;
    }

    /**
     * Returns the instance that onCreate stores in AppContext, so it is null if read before
     * onCreate has run.
     */
    public static android.content.Context getAppContext() {
        return AppContext.getApplicationContext();
    }

    // The P2P client glue of version A's application: the rtc screen of the older lock screens
    // (minisdk.WebP2pRtcActivity) registers its listeners here.
    public static String tag = "AppData";
    /**
     * Object id handed over by the P2P client through setObjectId.
     */
    public long mnObjId_ = 0L;
    /**
     * onBroadData keys the local map by device id. SetDevAVStatus looks up both maps by its
     * username argument, and every access goes through objlock_.
     */
    public Map<String, DevInfoModel> localDevMaps_ = new HashMap<>();
    public Map<String, DevInfoModel> remoteDevMaps_ = new HashMap<>();
    /**
     * Both locks are fair, so waiting threads acquire them in arrival order.
     */
    public Lock objlock_ = new ReentrantLock(true);
    public Lock mVideoLock_ = new ReentrantLock(true);
    /**
     * Maps a stream id to the single listener that receives its frames; guarded by mVideoLock_.
     */
    final public HashMap<String, IVideoListener> mVideoListenerMap = new HashMap<>();

    public static MyApplication GetAppData() {
        return AppContext.getApplicationContext();
    }
    /**
     * Listeners that receive every UI message, compared by reference on add and remove.
     */
    public final List<IUIMessage> m_IUIMessageList = new ArrayList<>();

    /**
     * Registration goes by reference; registering the same object twice returns 0 and leaves the
     * list unchanged.
     */
    public int AddIUiMessLis(IUIMessage iUIMessage) {
        for (int i = 0; i < m_IUIMessageList.size(); i++) {
            if (m_IUIMessageList.get(i) == iUIMessage) {
                return 0;
            }
        }
        m_IUIMessageList.add(iUIMessage);
        Log.i("wlb", "m_IUIMessageList.size() ---> " + m_IUIMessageList.size());
        return 1;
    }

    /**
     * Returns 1 whether or not the listener was registered, so the result cannot tell a removal
     * from a no-op.
     */
    public int DelIUiMessLis(IUIMessage iUIMessage) {
        for (int i = 0; i < m_IUIMessageList.size(); i++) {
            if (m_IUIMessageList.get(i) == iUIMessage) {
                m_IUIMessageList.remove(iUIMessage);
                return 1;
            }
        }
        return 1;
    }


    /**
     * An existing key is kept and its listener is not replaced; the method returns 0 in that case.
     */
    public int AddVideoLis(String key, IVideoListener lis) {
        // The containsKey check and the put happen under one lock, so two callers racing for the
        // same key cannot both register.
        mVideoLock_.lock();
        int ret = 0;
        if (!mVideoListenerMap.containsKey(key)) {
            mVideoListenerMap.put(key, lis);
            ret = 1;
        }
        mVideoLock_.unlock();
        return ret;
    }

    /**
     * Removal goes by key only; lis is not compared.
     */
    public int RemoveVideoLis(String key, IVideoListener lis) {
        mVideoLock_.lock();
        int ret = 0;
        if (mVideoListenerMap.containsKey(key)) {
            mVideoListenerMap.remove(key);
            ret = 1;
        }
        mVideoLock_.unlock();
        return ret;
    }

    /**
     * Handles a GetLookDevStream reply by wrapping its DevId and the StreamInfo text, passed on as
     * received, in a DevStreamInfo and posting it as message 1.
     */
    public void GetLookDevStream(JSONObject jnode) {
        String strDevId = jnode.getString("DevId");
        String strStreamInfo = jnode.getString("StreamInfo");
        try {
            JSONObject infoNode = JSON.parseObject(strStreamInfo);
        } catch (Exception ex) {
        }
        DevStreamInfo info = new DevStreamInfo();
        Message msg = new Message();
        msg.what = 1;
        info.mstrDevId = strDevId;
        info.mstrDevStremInfo = strStreamInfo;
        msg.obj = info;
        UiMessagehandler_.sendMessage(msg);
    }
    /**
     * bRemote > 0 selects the remote map, otherwise the local one; an unknown username changes
     * nothing, and 0 is returned either way.
     */
    public int SetDevAVStatus(String username, int bRemote, int bvideo, int bp2p) {
        DevInfoModel dev = null;
        objlock_.lock();
        if (bRemote > 0) {
            if (remoteDevMaps_.containsKey(username) == true) {
                dev = remoteDevMaps_.get(username);
            }
        } else {
            if (localDevMaps_.containsKey(username) == true) {
                dev = localDevMaps_.get(username);
            }
        }
        // Both updates happen while objlock_ is held, so they do not interleave with onBroadData
        // writing localDevMaps_.
        if (dev != null) {
            dev.SetP2p(bp2p);
            dev.SetAVStatus(bvideo);
        }
        objlock_.unlock();
        return 0;
    }


    /**
     * message
     */
    @SuppressLint("HandlerLeak")
    public Handler UiMessagehandler_ = new Handler() {
        // A Handler built with the no-argument constructor uses the Looper of the thread that
        // creates it. This field is initialized while the application object is constructed on the
        // main thread, so messages sent from P2P callback threads are handled there.
        @RequiresApi(api = Build.VERSION_CODES.N)
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // forEach needs API 24; m_IUIMessageList has no lock and is iterated on this handler's
            // thread.
            m_IUIMessageList.forEach(iUIMessage -> iUIMessage.OnUIMessage(msg));
        }
    };

    /**
     * Forwards the offer's data object as UIEvent.GetDevSdp. fastjson's getIntValue yields 0 for a
     * missing status, so such an offer is dropped as well.
     */
    public void OnGetRtcSdpOffer(JSONObject jnode) {
        int status = jnode.getIntValue("status");
        String username = jnode.getString("DevId");
        // Offers with any status other than 200 are dropped without a UI message.
        if (status == 200) {
            Message msg = new Message();
            msg.what = UIEvent.GetDevSdp;
            msg.obj = jnode.getJSONObject("data");
            UiMessagehandler_.sendMessage(msg);
        }
    }

    /**
     * Candidates are posted as the data node's cands array. A reply without data posts nothing,
     * and one without cands posts a null obj.
     */
    public void OnGetCandis(JSONObject jnode) {
        int status = jnode.getIntValue("status");
        String username = jnode.getString("DevId");
        Message msg = new Message();
        msg.what = UIEvent.GetDevCandis;
        JSONObject dataNode = jnode.getJSONObject("data");
        if (dataNode == null) {
            return;
        }
        msg.obj = dataNode.getJSONArray("cands");
        UiMessagehandler_.sendMessage(msg);
    }

    /**
     * This handler and the next two post the whole node unchanged as obj, differing only in the
     * message code.
     */
    public void OnVideoChnloadAudio(JSONObject jnode) {
        Message msg = new Message();
        msg.what = UIEvent.ReqVideoChnloadAudio;
        msg.obj = jnode;
        UiMessagehandler_.sendMessage(msg);
    }

    public void OnReqRtcAuidoPlay(JSONObject jnode) {
        Message msg = new Message();
        msg.what = UIEvent.ReqVideoChnDevTalk;
        msg.obj = jnode;
        UiMessagehandler_.sendMessage(msg);
    }

    public void OnGetSDDirInfo(JSONObject jnode) {
        Message msg = new Message();
        msg.what = 310;
        msg.obj = jnode;
        UiMessagehandler_.sendMessage(msg);
    }

    /**
     * Dispatches a SetComm payload by its method string, which must be present because equals is
     * called on it. Unknown methods are only logged, and GetSDDirInfo is logged before being
     * forwarded.
     */
    public void SetComm(JSONObject node) {
        String strmethod = node.getString("method");
        if (strmethod.equals("GetRtcSdpOffer") == true) {
            OnGetRtcSdpOffer(node);
        } else if (strmethod.equals("GetCandis") == true) {
            OnGetCandis(node);
        } else if (strmethod.equals("VideoChnloadAudio") == true) {
            OnVideoChnloadAudio(node);
        } else if (strmethod.equals("ReqRtcAuidoPlay") == true) {
            OnReqRtcAuidoPlay(node);
        } else if (strmethod.equals("GetSDDirInfo") == true) {
            Log.d(tag, node.toJSONString());
            OnGetSDDirInfo(node);
        } else {
            Log.d(tag, node.toJSONString());
        }

    }

    public void OnUserMsgNotify(JSONObject node) {

    }

    public void OnUserDevStatusNotify(JSONObject node) {

    }

    /**
     * Registers this object as P2pClient.client's callback, which is what makes onData, onFrame
     * and the other overrides below receive events.
     */
    public void setP2pCallback() {
        P2pClient.client.setCallback(this);
    }

    @Override
    public void onData(long conid, String data) {

        JSONObject jnode = null;
        try {
            jnode = JSON.parseObject(data);
        } catch (Exception ex) {
        }
        // Text that is not a JSON object is logged and ignored.
        if (jnode == null) {
            Log.d("IClient", "OnData-JsonErr: " + data);
            return;
        }

        // RId and Url must be present, because the Integer unboxes into an int and Url is compared
        // with equals. Example: {"RId":1,"Url":"SetComm","method":"GetCandis","data":{...}}
        // reaches OnGetCandis through SetComm.
        int nid = jnode.getInteger("RId");
        String url = jnode.getString("Url");
        if (url.equals("GetLookDevStream") == true) {
            GetLookDevStream(jnode);
        } else if (url.equals("SetComm") == true) {
            SetComm(jnode);
        } else if (url.equals("OnUserMsgNotify") == true) {
            OnUserMsgNotify(jnode);
        } else if (url.equals("OnUserDevStatusNotify") == true) {
            OnUserDevStatusNotify(jnode);
        } else {
            Log.d("IClient", " OnData: " + data);
        }

    }

    @Override
    public void onBinaryData(String sid, byte[] data, int size) {

    }

    @Override
    public void onBroadData(String type, String data) {
        DevInfoModel info = new DevInfoModel(data, 1);
        // Ids of five characters or fewer are not stored, but the UI still gets message 0.
        if (info.GetDevId() != null && info.GetDevId().length() > 5) {
            objlock_.lock();
            DevInfoModel dev = null;
            // The first broadcast for an id is kept; later ones do not replace it.
            if (localDevMaps_.containsKey(info.GetDevId()) == false) {
                localDevMaps_.put(info.GetDevId(), info);
            } else {
                dev = localDevMaps_.get(info.GetDevId());
            }
            objlock_.unlock();
        }
        // Message 0 carries no payload and is sent for every broadcast, whether it was stored or
        // not.
        Message msg = new Message();
        msg.what = 0;
        UiMessagehandler_.sendMessage(msg);
    }

    @Override
    public void onConnect(long id, String serverSession) {
        Log.d("IClient", "OnConneced: " + serverSession + "--conid: " + id);
    }

    @Override
    public void onConnectFail(String s) {
        Log.d("IClient", "OnConnectFail: " + s);
    }

    @Override
    public void onDiscon(long id, String serverSession) {
    }

    @Override
    public void onFrame(String sid, int chmap, int nwidth, int nheight, final byte[] y_buf, int ylen, byte[] u_buf, int ulen, byte[] v_buf, int vlen) {

        // Frames for a stream id with no registered listener are dropped.
        IVideoListener listener = null;
        mVideoLock_.lock();
        if (mVideoListenerMap.containsKey(sid)) {
            listener = mVideoListenerMap.get(sid);
        }
        // The listener is called after unlocking, so OnFrame does not hold mVideoLock_.
        mVideoLock_.unlock();

        if (listener != null) {
            listener.OnFrame(sid, chmap, nwidth, nheight, y_buf, ylen, u_buf, ulen, v_buf, vlen);
        }
    }

    @Override
    public void setObjectId(long nobjid) {
        mnObjId_ = nobjid;
    }

    @Override
    public void onIncoming(long id, String s) {

    }

    @Override
    public void onReqTimeOut(int nid, String strurl, String strerr) {

    }

    @Override
    public void onRtpSsrcEvent(String devId, int src, long rtpssrc, int play, int type) {

    }

    private void initVideoCache() {
    }

     public MiniSdkBase mJnisdk_ = null;


     /**
      * Builds a GetSDDirInfo request for index 0 with an empty path and opens a connection. It
      * then waits, looks up that connection's id and sends the request on it over the channel id
      * given.
      */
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
             // Blocks the calling thread for ten seconds so the connection can come up before its
             // id is looked up; an interrupt is rethrown as an unchecked exception.
             Thread.sleep(10000);
         } catch (InterruptedException e) {
             throw new RuntimeException(e);
         }

         // The connection is found by host and port joined with a vertical bar, matching the pair
         // passed to Jni_ConnectTurnOrDev above.
         long  connid=  mJnisdk_.Jni_IsConnectTurnOrDev("203.0.113.10|5000");
         LogUtil.d("testForDirInfo","connid:"+connid);
         mJnisdk_.Jni_Dev_SetCommInfo(connid,"ch2000000020",strReq);

     }


    /**
     * Order matters. The context and status are set first so that AppContext callers see them, and
     * MMKV is initialized before any stored value is read. The native client is then created
     * around P2pClient.client.
     */
    @Override
    public void onCreate() {
        super.onCreate();
        LogUtil.d("pcm","MyApplication onCreate");
        AppContext.setApplicationContext(this);
        AppContext.appStatus = AppContext.STATUS_NORMAL;
        MMKV.initialize(this);
        initVideoPlayer();
         // mJnisdk_ stays null until this line, so testForDirInfo and any other user of it depend
         // on onCreate having run.
         mJnisdk_=new MiniSdkBase();
        mJnisdk_.Jni_CreateClient(P2pClient.client,1);
        // Replaces the default handler without keeping the previous one. An uncaught exception on
        // any thread prints its stack trace and ends the process, so no other handler sees it.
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


        // The normal channel is registered at startup so that later notifications posted to
        // NORMAL_CHANNEL_ID have a channel.
        AppNotification appNotification=new AppNotification(this);
        appNotification.createNotificationChannel();

        LogService.INSTANCE.start();
    }
    /**
     * Installs the global video player config with logging on and the player kernel that
     * PlayerFactoryUtils returns for type 4.
     */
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
