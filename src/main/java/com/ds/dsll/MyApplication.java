/*
 * Holds the app-wide state for a peer-to-peer device client and turns native SDK callbacks into UI
 * messages. onCreate creates the MiniSdkBase client with P2pClient.client and publishes the
 * instance for GetAppData. P2pClient callbacks then do four things: update the local and remote
 * device maps, run tasks queued per server session when it connects or fails, pass video frames to
 * per-stream listeners, and turn JSON commands into numbered Messages on UiMessagehandler_. That
 * handler passes each Message to every registered IUIMessage. Three fair ReentrantLocks guard the
 * shared state: objlock_ the device maps and reconnect set, mConnLock_ the task map, and
 * mVideoLock_ the video listeners.
 */
package com.ds.dsll;

import android.annotation.SuppressLint;
import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import androidx.annotation.RequiresApi;
import androidx.multidex.MultiDexApplication;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.ds.dsll.minisdk.DevInfoModel;
import com.ds.dsll.minisdk.DevStreamInfo;
import com.ds.dsll.minisdk.service.IUIMessage;
import com.ds.dsll.minisdk.service.IUITask;
import com.ds.dsll.minisdk.service.IVideoListener;
import com.ds.dsll.rtc.conncetion.P2pClient;
import com.ds.dsll.utis.LogService;
import com.ixretro.sdk.base.IBigTranOver;
import com.ixretro.sdk.base.MiniSdkBase;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.Set;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class MyApplication extends MultiDexApplication implements P2pClient.Callback, IBigTranOver {

    public static String tag = "AppData";

    /**
     * Assigned as the last step of onCreate, so GetAppData returns null until onCreate has
     * finished.
     */
    public static MyApplication G_appData;
    public static Context context;
    /**
     * Created in onCreate; device connects, reconnects, the volume setting and PCM pulls for
     * playback all go through it.
     */
    public MiniSdkBase mJnisdk_ = null;

    /**
     * Written only by the setObjectId callback.
     */
    public long mnObjId_ = 0L;

    /**
     * Global share object
     */
    public Map<String, DevInfoModel> localDevMaps_;
    /**
     * SetRemoateDevs replaces this map as a whole instead of editing it, so readers take objlock_
     * to see one consistent map.
     */
    public Map<String, DevInfoModel> remoteDevMaps_;

    /**
     * Fair lock guarding localDevMaps_, remoteDevMaps_ and mDevCtlSerSet.
     */
    public Lock objlock_ = new ReentrantLock(true);
    /**
     * Guards mConnInfoTaskMap_ and the queues inside it.
     */
    public Lock mConnLock_ = new ReentrantLock(true);
    /**
     * Guards mVideoListenerMap.
     */
    public Lock mVideoLock_ = new ReentrantLock(true);
    /**
     * At most one listener per stream id; onFrame looks it up by the sid it receives.
     */
    final public HashMap<String, IVideoListener> mVideoListenerMap = new HashMap<>();

    /**
     * FIFO of tasks waiting on one server session. OnHandle drains the queue and calls each task
     * once with the given status, so no task runs twice.
     */
    public class ConnTaskInfo {
        public Queue<IUITask> queue = new LinkedList<IUITask>();

        public void AddTask(IUITask task) {
            queue.offer(task);
        }

        public void OnHandle(int status) {
            IUITask task;
            while (queue.size() > 0) {
                task = queue.poll();
                task.OnTask(status, null);
            }
        }
    }

    /**
     * Keyed by the same server-session string that onConnect and onConnectFail receive.
     */
    public final HashMap<String, ConnTaskInfo> mConnInfoTaskMap_ = new HashMap<>();
    /**
     * Holds device addresses as "host|port" strings; onDiscon reconnects only sessions found here.
     */
    public final HashSet<String> mDevCtlSerSet = new HashSet<>();

    public AudioTrack audioTrack;

    public String getUpdateUserSuccess() {
        return updateUserSuccess;
    }

    public void setUpdateUserSuccess(String updateUserSuccess) {
        this.updateUserSuccess = updateUserSuccess;
    }

    public static boolean isBleEntering;

    public String updateUserSuccess;

    public String getAddRoomSuccess() {
        return addRoomSuccess;
    }

    public void setAddRoomSuccess(String addRoomSuccess) {
        this.addRoomSuccess = addRoomSuccess;
    }

    public String addRoomSuccess;

    public String getAddAdminSuccess() {
        return addAdminSuccess;
    }

    public void setAddAdminSuccess(String addAdminSuccess) {
        this.addAdminSuccess = addAdminSuccess;
    }

    public String addAdminSuccess;

    public String getDeviceToRoom() {
        return deviceToRoom;
    }

    public void setDeviceToRoom(String deviceToRoom) {
        this.deviceToRoom = deviceToRoom;
    }

    public String deviceToRoom;

    public String getAdd_uuid() {
        return add_uuid;
    }

    public String add_uuid;//添加对别人的分享的UUID

    public String getDel_uuid() {
        return del_uuid;
    }

    public String del_uuid;//删除页面的对别人的分享的uuid

    public void setAddDeviceSuccess(String addDeviceSuccess) {
        this.addDeviceSuccess = addDeviceSuccess;
    }
    public String getAddDeviceSuccess() {
        return addDeviceSuccess;
    }

    public String addDeviceSuccess;

    public String name;

    public String getName() {
        return name;
    }

    public static Context getAppContext() {
        return context;
    }

    public static MyApplication GetAppData() {
        return G_appData;
    }

    /**
     * Creates the queue for serid on first use. A task runs on the next onConnect (status 1) or
     * onConnectFail (status 0) for that key. After a connect the entry stays, so a task added
     * later waits for the next callback for that key.
     */
    public void AddConnedTask(String serid, IUITask task) {
        mConnLock_.lock();
        if (mConnInfoTaskMap_.containsKey(serid) == true) {
            ConnTaskInfo taskInfo = mConnInfoTaskMap_.get(serid);
            taskInfo.AddTask(task);
        } else {
            ConnTaskInfo taskInfo = new ConnTaskInfo();
            taskInfo.AddTask(task);
            mConnInfoTaskMap_.put(serid, taskInfo);
        }

        mConnLock_.unlock();
    }

    /**
     * Registered UI listeners, compared by object identity.
     */
    public final List<IUIMessage> m_IUIMessageList = new ArrayList<>();

    /**
     * Returns 0 when the same object is already registered, otherwise appends it and returns 1.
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
     * Removes by identity and returns 1 whether or not the listener was present.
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
     * The first listener for a key wins: returns 1 when added, or 0 when the key is taken, keeping
     * the old listener.
     */
    public int AddVideoLis(String key, IVideoListener lis) {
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
     * Removes by key alone; lis is not compared with the stored listener.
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
     * device map
     */

    public void GetLocalDevMaps_(List<DevInfoModel> devList) {
        // The caller's list is emptied first, so on return it holds only this snapshot.
        devList.clear();

        objlock_.lock();
        Set<String> keys = localDevMaps_.keySet();
        for (String key : keys) {
            DevInfoModel devinfo = localDevMaps_.get(key);
            // Cloning under the lock gives the caller copies it can change without touching the
            // shared map; a null clone is skipped.
            DevInfoModel dev = (DevInfoModel) devinfo.clone();
            if (dev != null) {
                devList.add(dev);
            }

        }
        objlock_.unlock();
    }

    public void GetRemoteDevMaps_(List<DevInfoModel> devList) {
        devList.clear();
        objlock_.lock();
        Set<String> keys = remoteDevMaps_.keySet();
        for (String key : keys) {
            DevInfoModel devinfo = remoteDevMaps_.get(key);
            DevInfoModel dev = (DevInfoModel) devinfo.clone();
            if (dev != null) {
                devList.add(dev);
            }

        }
        Log.i("wlb", "devList.size() ---> " + devList.size());
        objlock_.unlock();
    }

    /**
     * Posts what=1 with a DevStreamInfo holding the raw DevId and StreamInfo strings.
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
     * bRemote > 0 selects the remote map, anything else the local one. An unknown id changes
     * nothing, and the method returns 0 in every case.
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
        // Handler() binds to the Looper of the thread that builds the application. handleMessage
        // gives each Message to every listener in registration order, and forEach needs API level
        // 24.
        @RequiresApi(api = Build.VERSION_CODES.N)
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            m_IUIMessageList.forEach(iUIMessage -> iUIMessage.OnUIMessage(msg));
        }
    };

    /**
     * Only status 200 forwards the "data" object, as what=300; any other status posts nothing.
     */
    public void OnGetRtcSdpOffer(JSONObject jnode) {
        int status = jnode.getIntValue("status");
        String username = jnode.getString("DevId");
        if (status == 200) {
            Message msg = new Message();
            msg.what = 300;
            msg.obj = jnode.getJSONObject("data");
            UiMessagehandler_.sendMessage(msg);
        }
    }

    /**
     * Posts the "cands" array as what=301; when "data" is absent nothing is posted.
     */
    public void OnGetCandis(JSONObject jnode) {
        int status = jnode.getIntValue("status");
        String username = jnode.getString("DevId");
        Message msg = new Message();
        msg.what = 301;
        JSONObject dataNode = jnode.getJSONObject("data");
        if (dataNode == null) {
            return;
        }
        msg.obj = dataNode.getJSONArray("cands");
        UiMessagehandler_.sendMessage(msg);
    }

    /**
     * Passes the whole node on as what=302.
     */
    public void OnVideoChnloadAudio(JSONObject jnode) {
        Message msg = new Message();
        msg.what = 302;
        msg.obj = jnode;
        UiMessagehandler_.sendMessage(msg);
    }

    /**
     * Passes the whole node on as what=303.
     */
    public void OnReqRtcAuidoPlay(JSONObject jnode) {
        Message msg = new Message();
        msg.what = 303;
        msg.obj = jnode;
        UiMessagehandler_.sendMessage(msg);
    }

    /**
     * Passes the whole node on as what=310.
     */
    public void OnGetSDDirInfo(JSONObject jnode) {
        Message msg = new Message();
        msg.what = 310;
        msg.obj = jnode;
        UiMessagehandler_.sendMessage(msg);
    }

    /**
     * Routes SetComm requests by their "method" field; unknown methods are only logged.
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
     * Registers this instance as the callback of P2pClient.client.
     */
    public void setP2pCallback() {
        P2pClient.client.setCallback(this);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Set first so getAppContext works for everything started after it.
        context = getApplicationContext();
        LogService.getInstance(this).start();
        mJnisdk_ = new MiniSdkBase();//p2p
        // Both maps exist before Jni_CreateClient runs, since broadcast and device-list callbacks
        // write into them.
        localDevMaps_ = new HashMap<>();//local dev maps
        remoteDevMaps_ = new HashMap<>();//remote dev maps
        mJnisdk_.Jni_CreateClient(P2pClient.client, 1);
        mJnisdk_.Jni_SetAudioVol(200);
        // Published only after the SDK client is set up.
        G_appData = this;
    }


    /**
     * Also returns false when creating or checking the File throws.
     */
    public boolean fileIsExists(String strFile) {
        try {
            File f = new File(strFile);
            if (!f.exists()) {
                return false;
            }
        } catch (Exception e) {
            return false;
        }
        return true;
    }

    /**
     * When external storage is mounted, returns the absolute external storage path, then the app
     * name, then path_, with a separator after each part, creating the folders if needed. For
     * example, "snap" becomes "<external>/<app_name>/snap/". When storage is not mounted, path_
     * comes back unchanged. A failed mkdirs is only logged, and the path is still returned.
     */
    public String GetBasePath(String path_) {
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            try {
                path_ = Environment.getExternalStorageDirectory().getAbsolutePath()
                        + File.separator
                        + getString(R.string.app_name) + File.separator + path_ + File.separator;

                File out = new File(path_);
                if (!out.exists()) {
                    Log.d(tag, "mkdirs:" + path_);
                    if (!out.mkdirs()) {
                        Log.d(tag, "mkdirs err:" + path_);
                    }
                } else {
                    Log.d(tag, "exit:" + path_);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return path_;
    }


    /**
     * Builds the same app folder plus type, without a trailing separator, then the file inside it.
     * Returns null when storage is not mounted or an exception comes before out is assigned.
     * createNewFile leaves an existing file in place.
     */
    public File openSnapFile(String type, String fileName) {

        File out = null;
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            try {
                String path = Environment.getExternalStorageDirectory().getAbsolutePath()
                        + File.separator
                        + getString(R.string.app_name) + File.separator + type;

                File path2 = new File(path);
                if (!path2.exists()) {
                    Log.d(tag, "mkdirs:" + path);
                    if (!path2.mkdirs()) {
                        Log.d(tag, "mkdirs err:" + path);
                    }
                } else {
                    Log.d(tag, "exit:" + path);
                }
                out = new File(path2, fileName);
                out.createNewFile();
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return out;
    }


    @Override
    public void OnBigFileOver(long objId, final long recvSize, final String strFile, final String strTranSid, final String strFromId) {

    }

    @Override
    public void SetBigObjectId(long objId) {
    }


    /**
     * PCM播放
     */
    public Runnable playPCMRecordRun = new Runnable() {
        // Sets the AudioTrack buffer size to 1920 bytes, exactly one chunk of the loop below.
        int m_nLen = 1920;//播放长度1920

        @Override
        public void run() {
            //音乐流、立体声、16位
            audioTrack = new AudioTrack(AudioManager.STREAM_MUSIC, 48000,
                    AudioFormat.CHANNEL_OUT_STEREO, AudioFormat.ENCODING_PCM_16BIT,
                    m_nLen, AudioTrack.MODE_STREAM);
            try {
                //48000、stereo、16位，每次480帧
                int nlen = 480 * 2 * 2;
                byte[] buffer = new byte[nlen];
                //播放流
                while (true) {

                    // The result is treated as a frame count: multiplying it by 4 (2 channels × 2
                    // bytes) gives the byte length to write, so 480 becomes 1920.
                    int nread = mJnisdk_.Jni_Get_NeedMorePlayData(480, 2 * 2, 2, 48000, buffer);
                    nread *= 2 * 2;
                    // play() is called before every write; the loop ends only when an exception is
                    // thrown.
                    audioTrack.play();
                    audioTrack.write(buffer, 0, nread);
                }

            } catch (Exception e) {
                Log.e("PCM", "playPCMRecord: e : " + e);
            } finally {
                // Releases the track however the loop ends.
                audioTrack.release();
            }
        }
    };


    /**
     * Client callback
     */
    @Override
    public void onData(long conid, String data) {

        // Malformed JSON leaves jnode null, and the message is only logged.
        JSONObject jnode = null;
        try {
            jnode = JSON.parseObject(data);
        } catch (Exception ex) {
        }
        if (jnode == null) {
            Log.d("IClient", "OnData-JsonErr: " + data);
            return;
        }

        // Routes by the "Url" field; unknown urls are only logged.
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
        // Parses the broadcast with DevInfoModel(data, 1). Only ids longer than 5 characters are
        // stored, and an id already in the map keeps its first entry. The what=0 message is posted
        // even when nothing was stored.
        DevInfoModel info = new DevInfoModel(data, 1);
        if (info.GetDevId() != null && info.GetDevId().length() > 5) {
            objlock_.lock();
            DevInfoModel dev = null;
            if (localDevMaps_.containsKey(info.GetDevId()) == false) {
                localDevMaps_.put(info.GetDevId(), info);
            } else {
                dev = localDevMaps_.get(info.GetDevId());
            }
            objlock_.unlock();
        }
        Message msg = new Message();
        msg.what = 0;
        UiMessagehandler_.sendMessage(msg);
    }

    @Override
    public void onConnect(long id, String serverSession) {
        // Runs the session's queued tasks with status 1. The entry stays in the map with an empty
        // queue.
        Log.d("IClient", "OnConneced: " + serverSession + "--conid: " + id);
        mConnLock_.lock();
        if (mConnInfoTaskMap_.containsKey(serverSession) == true) {
            ConnTaskInfo connTaskInfo = mConnInfoTaskMap_.get(serverSession);
            connTaskInfo.OnHandle(1);
        }
        mConnLock_.unlock();
    }


    @Override
    public void onConnectFail(String s) {
        // Runs the queued tasks with status 0, then drops the entry so the next AddConnedTask
        // starts a new queue.
        Log.d("IClient", "OnConnectFail: " + s);
        mConnLock_.lock();
        if (mConnInfoTaskMap_.containsKey(s) == true) {
            ConnTaskInfo connTaskInfo = mConnInfoTaskMap_.get(s);
            connTaskInfo.OnHandle(0);
            mConnInfoTaskMap_.remove(s);
        }
        mConnLock_.unlock();
    }

    @Override
    public void onDiscon(long id, String serverSession) {
        // Checks under the lock but reconnects after releasing it. A session "abc|5000" splits
        // into host "abc" and port 5000.
        objlock_.lock();
        boolean benable = mDevCtlSerSet.contains(serverSession);
        objlock_.unlock();
        if (benable == true) {
            String[] strSubs = serverSession.split("\\|");
            int nport = Integer.parseInt(strSubs[1]);
            mJnisdk_.Jni_ConnectTurnOrDev(strSubs[0], nport);

        }
    }


    @Override
    public void onFrame(String sid, int chmap, int nwidth, int nheight, final byte[] y_buf, int ylen, byte[] u_buf, int ulen, byte[] v_buf, int vlen) {

        // Looks the listener up under the lock and calls it after releasing the lock, so a slow
        // OnFrame does not block AddVideoLis or RemoveVideoLis.
        IVideoListener listener = null;
        mVideoLock_.lock();
        if (mVideoListenerMap.containsKey(sid)) {
            listener = mVideoListenerMap.get(sid);
        }
        mVideoLock_.unlock();

        if (listener != null) {
            listener.OnFrame(sid, chmap, nwidth, nheight, y_buf, ylen, u_buf, ulen, v_buf, vlen);
        }
    }

    /**
     * Rebuilds the remote map from devList while holding objlock_, then posts what=200 after
     * releasing the lock.
     */
    public void SetRemoateDevs(List<DevInfoModel> devList) {
        objlock_.lock();
        Map<String, DevInfoModel> localMaps = new HashMap<>();
        for (DevInfoModel devinfo : devList
        ) {
            if (remoteDevMaps_.containsKey(devinfo.GetDevId()) == true) {
                DevInfoModel dev = remoteDevMaps_.get(devinfo.GetDevId());
                // Keeps the AV and P2P status already known for a device across list refreshes.
                devinfo.SetAVStatus(dev.GetAVStatus());
                devinfo.SetP2p(dev.GetP2p());
            }
            localMaps.put(devinfo.GetDevId(), devinfo);
            // Each device with an ip/port is added to the reconnect set and connected on every
            // call, even when its address was already in the set.
            String strdevipport = devinfo.GetDevIpPort();
            if (strdevipport != null) {
                if (mDevCtlSerSet.contains(strdevipport) == false) {
                    mDevCtlSerSet.add(strdevipport);
                }
                String[] pSub = strdevipport.split("\\|");
                int nport = Integer.parseInt(pSub[1]);
                mJnisdk_.Jni_ConnectTurnOrDev(pSub[0], nport);

            }
        }
        // Devices missing from devList drop out; when an id appears twice, the later entry wins.
        remoteDevMaps_ = localMaps;
        objlock_.unlock();
        Message msg = new Message();
        msg.what = 200;
        UiMessagehandler_.sendMessage(msg);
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
}
