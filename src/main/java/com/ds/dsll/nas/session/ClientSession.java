/*
 * Sends control commands for a remote NAS device as S8Message JSON over MQTT and turns the
 * device's replies into EventBus events. Nearly every command method builds a JSON payload,
 * attaches it as info and publishes it on publicTopic; handleResponse then matches the reply by
 * its action code. File transfers use the inherited transferManager queues. addSend, resumeSend,
 * downloadFile and resumeDownload record or reuse a TransferHistory row and enqueue the task.
 * dispatchSend and dispatchDownload start the next task only when the P2P data channel is
 * connected and no other task in that direction is running. Upload replies, device events and the
 * receiver callback clear the running slot and dispatch again, so each queue drains one task at a
 * time.
 */
package com.ds.dsll.nas.session;

import android.graphics.Bitmap;
import android.os.Handler;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.ds.dsll.MyApplication;
import com.ds.dsll.activity.s8.NASDeviceHomePageActivity;
import com.ds.dsll.bean.AlbumBean;
import com.ds.dsll.bean.StorageBean;
import com.ds.dsll.manager.StorageManager;
import com.ds.dsll.mqtt.MqttManager;
import com.ds.dsll.nas.control.NotifyInfo;
import com.ds.dsll.nas.control.S8Message;
import com.ds.dsll.nas.data.TransferHistory;
import com.ds.dsll.nas.data.TransferHistoryDao;
import com.ds.dsll.nas.file.NasFile;
import com.ds.dsll.nas.file.PathUtil;
import com.ds.dsll.nas.task.FileReceiver;
import com.ds.dsll.nas.task.FileSender;
import com.ds.dsll.nas.task.TransferFileInfo;
import com.ds.dsll.module.base.route.EventBus;
import com.ds.dsll.module.base.route.EventInfo;
import com.ds.dsll.rtc.util.LogUtil;
import com.ds.dsll.utis.GenerateLogDataUtils;
import com.ds.dsll.utis.ImageUtil;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 控制指令的处理
 */
public class ClientSession extends Session {

    /**
     * Stays null until the first 1007 reply for a storage type other than 2, and is replaced with
     * a new instance on each such reply.
     */
    public StorageManager storageManager;
    /**
     * Built once in the constructor as "nas/s8/<remoteId>/cmd". Every outgoing message from this
     * class goes on this one topic, including P2P signalling.
     */
    public String publicTopic;
    /**
     * true,表示已经发送了一个任务，等待确认
     */
    public boolean hasDispatched = false;

    /**
     * Records the type of the last getStorage request, because the 1007 reply is routed by this
     * value rather than by anything in the reply. A second getStorage call sent before the first
     * reply arrives changes how that first reply is handled.
     */
    public int storageType;
    /**
     * Shared by every FileReceiver started in dispatchDownload. Both outcomes close and drop
     * receiverTask, write the result to the history row, free the running receive id and try the
     * next queued download, so the queue keeps moving after success or suspension.
     */
    public FileReceiver.Callback callback = new FileReceiver.Callback() {
        @Override
        public void onFinish(TransferFileInfo info) {
            if (receiverTask != null) {
                receiverTask.close();
                receiverTask = null;
            }
            // On completion the device is told with action 1300. The history row for dstPath is
            // then marked status 2, with the transferred count set to the full total.
            S8Message message = new S8Message(1300,
                    selfId, "111", 1);
            manager.sendMqttMsg(publicTopic, message.toString());
            TransferHistoryDao.updateTransferHistory(info.dstPath,
                    info.total, 2);
            // This must run before dispatchDownload, because dispatchDownload starts nothing while
            // getRunningReceiveId is non-zero.
            transferManager.resetReceiveId();
            dispatchDownload();
        }

        @Override
        public void onSuspend(TransferFileInfo info, long transfered) {
            LogUtil.d("pcm", "receiver onSuspend");
            if (receiverTask != null) {
                receiverTask.close();
                receiverTask = null;
            }

            // Saves the bytes received so far with status 0. resumeDownload later reads this count
            // back as its offset, so the download continues from where it stopped.
            TransferHistoryDao.updateTransferHistory(info.dstPath,
                    transfered, 0);
            transferManager.resetReceiveId();
            dispatchDownload();
        }

    };

    /**
     * Passes 0 as the last Session argument. The topic is derived from this.remoteId, so it can
     * only be built after super() has run.
     */
    public ClientSession(MqttManager manager, String selfId, String remoteId) {
        super(manager, selfId, remoteId, 0);
        publicTopic = "nas/s8/" + this.remoteId + "/cmd";
    }

    /**
     * Sends the request only. The 1006 reply reaches handleResponse, which posts event 49 carrying
     * the parsed JSON object.
     */
    public void getDeviceInfo() {
        S8Message message = new S8Message(1006,
                selfId, "111", 1);

        manager.sendMqttMsg(publicTopic, message.toString());

    }


    /**
     * The 1099 message is published before super.close() runs.
     */
    @Override
    public void close() {
        // 1099
        S8Message message = new S8Message(1099,
                selfId, "111", 1);

        manager.sendMqttMsg(publicTopic, message.toString());

        super.close();
    }

    /**
     * Sends no payload. The 1005 reply is posted as event 50 with 1005 as its value.
     */
    public void open() {
        // 1005
        S8Message message = new S8Message(1005,
                selfId, "111", 1);

        manager.sendMqttMsg(publicTopic, message.toString());
    }

    /**
     * Sends 1003 with no payload. handleResponse in this class has no case for 1003, so any reply
     * is left to super.handleResponse.
     */
    public void unbind() {
        S8Message message = new S8Message(1003,
                selfId, "111", 1);

        manager.sendMqttMsg(publicTopic, message.toString());
    }

    /**
     * The type is stored before sending so the reply can be routed. A reply to type 2 only posts
     * event 62. A reply to type 0 posts event 62 and also rebuilds storageManager. Any other type
     * only rebuilds storageManager.
     */
    public void getStorage(int type){
        storageType = type;
        S8Message message = new S8Message(1007,
                selfId, "111", 1);
        JSONObject object = new JSONObject();
        try {
            object.put("type", type);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        message.setInfo(object.toString());
        manager.sendMqttMsg(publicTopic, message.toString());
    }

    /*
    重命名文件或者文件夹
     */
    public void renameFile(String path, String name) {
        // 1017,重命名文件或者文件夹
        S8Message message = new S8Message(1017,
                selfId, "111", 1);
        // The payload is {"path", "name"}. The 1017 reply is posted as event 41 with the reply's
        // code (0 if absent) and the whole object.
        JSONObject object = new JSONObject();
        try {
            object.put("path", path);
            object.put("name", name);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        message.setInfo(object.toString());

        manager.sendMqttMsg(publicTopic, message.toString());
    }

    /*
    创建文件夹
     */
    public void createFolder(String name, int type, String path, String volumePath) {
        // 1009,创建文件夹
        S8Message message = new S8Message(1009,
                selfId, "111", 1);
        JSONObject object = new JSONObject();
        try {
            // The path key is left out when path is null or empty. For example, createFolder("a",
            // 1, "", v) sends {"name":"a","space":1,"volume_path":v}. The 1009 reply posts event
            // 42 on code 0 and event 60 with the code otherwise.
            if (!TextUtils.isEmpty(path)) {
                object.put("path", path);
            }
            object.put("name", name);
            // The type parameter is sent under the key "space", not "type".
            object.put("space", type);
            object.put("volume_path", volumePath);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        message.setInfo(object.toString());
        manager.sendMqttMsg(publicTopic, message.toString());
    }

    /*
    创建公共文件夹
     */
    public void createPubFolder(String name, long parent, String volumePath) {
        // 1065
        S8Message message = new S8Message(1065,
                selfId, "111", 1);
        // The parent folder id is sent as a long. The 1065 reply is posted as event 63 with the
        // parsed object.
        JSONObject object = new JSONObject();
        try {
            object.put("name", name);
            object.put("parent", parent);
            object.put("volume_path", volumePath);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        message.setInfo(object.toString());
        manager.sendMqttMsg(publicTopic, message.toString());
    }

    /*
    删除公共文件夹
     */
    public void deletePubFolder(List<NasFile> files, String volumePath) {
        // 1067
        S8Message message = new S8Message(1067,
                selfId, "111", 1);
        // Builds one entry per file under "data", each carrying the folder id, volume path, path
        // and a mapped type.
        JSONObject object = new JSONObject();
        JSONArray array = new JSONArray();
        for (int i = 0; i < files.size(); i++) {
            JSONObject object1 = new JSONObject();
            try {
                object1.put("id", files.get(i).getFolderId());
                object1.put("volume_path", volumePath);
                object1.put("path", files.get(i).getPath());
                // A NasFile type of 7 is sent as type 2, and every other type as 1. For example, a
                // file with type 7 sends "type":2, and one with type 3 sends "type":1.
                if (files.get(i).getType() == 7) {
                    object1.put("type", 2);
                } else {
                    object1.put("type", 1);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // The entry is appended even when a put above threw, so it may be missing the fields
            // that follow the failed one.
            array.put(object1);
        }
        try {
            object.put("data", array);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The 1067 reply is parsed, and event 51 carrying the object is posted 500 ms later
        // through a Handler.
        message.setInfo(object.toString());
        manager.sendMqttMsg(publicTopic, message.toString());
    }

    /*
    获取文件列表
     */
    public void getFileList(int type, int page, int pageSize, String path,int admin,
                            String volumePath) {
        // 1008，获取文件列表
        S8Message message = new S8Message(1008,
                selfId, "111", 1);
        // Paging is passed through as given. The 1008 reply posts event 48 with the reply's own
        // "type" and "array", so listeners can tell which listing a page belongs to.
        JSONObject object = new JSONObject();
        try {
            object.put("type", type);
            object.put("page", page);
            object.put("page_size", pageSize);
            object.put("admin",admin);
            // As in createFolder, an empty or null path is left out rather than sent as an empty
            // string.
            if (!TextUtils.isEmpty(path)) {
                object.put("path", path);
            }
            object.put("volume_path", volumePath);

        } catch (JSONException e) {
            e.printStackTrace();
            // Unlike most builders here, a put failure is also written to the log under the "pcm"
            // tag.
            LogUtil.e("pcm", "Exception22:" + e.getMessage());
        }
        message.setInfo(object.toString());
        manager.sendMqttMsg(publicTopic, message.toString());
    }

    /*
    移动文件
     */
    public void moveFile(List<NasFile> files, String to, int type, int space, String volumePath) {
        // 1011,移动文件
        S8Message message = new S8Message(1011,
                selfId, "111", 1);
        JSONObject object = new JSONObject();

        // Each moved file contributes only its path and name. The destination, type and space sit
        // at the top level. The 1011 reply posts event 39 with the reply's type on code 0, and
        // event 58 otherwise.
        JSONArray array = new JSONArray();
        for (int i = 0; i < files.size(); i++) {
            JSONObject object1 = new JSONObject();
            try {
                object1.put("path", files.get(i).getPath());
                object1.put("name", files.get(i).getName());
            } catch (JSONException e) {
                e.printStackTrace();
            }
            array.put(object1);
        }
        try {
            object.put("volume_path", volumePath);
            object.put("data", array);
            object.put("to", to);
            object.put("type", type);
            object.put("space", space);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        message.setInfo(object.toString());
        manager.sendMqttMsg(publicTopic, message.toString());
    }

    /*
    移动到共享
     */
    public void moveToShare(List<NasFile> files, String volumePath) {
        // 1040
        S8Message message = new S8Message(1040,
                selfId, "111", 1);
        // Same per-file path and name list as moveFile, without a destination. The 1040 reply is
        // posted as event 43.
        JSONObject object = new JSONObject();
        JSONArray array = new JSONArray();
        for (int i = 0; i < files.size(); i++) {
            JSONObject object1 = new JSONObject();
            try {
                object1.put("path", files.get(i).getPath());
                object1.put("name", files.get(i).getName());
            } catch (JSONException e) {
                e.printStackTrace();
            }
            array.put(object1);
        }
        try {
            object.put("data", array);
            object.put("volume_path", volumePath);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        message.setInfo(object.toString());
        manager.sendMqttMsg(publicTopic, message.toString());
    }

    /*
    按公共文件夹id获取文件列表
     */
    public void getFilesByPubId(int page, int pageSize, String volumePath, long id) {
        // 1066
        S8Message message = new S8Message(1066,
                selfId, "111", 1);
        // The 1066 reply posts event 64 with the id echoed by the device and its "array", not with
        // the id argument sent here.
        JSONObject object = new JSONObject();
        try {
            object.put("page", page);
            object.put("page_size", pageSize);
            object.put("volume_path", volumePath);
            object.put("id", id);

        } catch (JSONException e) {
            e.printStackTrace();
            LogUtil.e("pcm", "Exception22:" + e.getMessage());
        }
        message.setInfo(object.toString());
        manager.sendMqttMsg(publicTopic, message.toString());
    }

    /*
    创建相册
     */
    public void createAlbums(String name, int type, int space, String volumePath) {
        // 1030
        S8Message message = new S8Message(1030,
                selfId, "111", 1);
        // The 1030 reply is posted as event 47 with the parsed object.
        JSONObject object = new JSONObject();
        try {
            object.put("name", name);
            object.put("type", type);
            object.put("space", space);
            object.put("volume_path", volumePath);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        message.setInfo(object.toString());
        manager.sendMqttMsg(publicTopic, message.toString());
    }

    /*
    获取相册列表
     */
    public void getAlbumsList(int type, int space, String volumePath) {
        // 1031
        S8Message message = new S8Message(1031,
                selfId, "111", 1);
        // The 1031 reply posts event 46 with only the reply's "array".
        JSONObject object = new JSONObject();
        try {
            object.put("type", type);
            object.put("space", space);
            object.put("volume_path", volumePath);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        message.setInfo(object.toString());
        manager.sendMqttMsg(publicTopic, message.toString());
    }

    /*
    按相册id获取文件
     */
    public void getFilesByAlbumId(int id, int page, int pageSize) {
        // 1032
        S8Message message = new S8Message(1032,
                selfId, "111", 1);
        // No volume path is sent, only the album id and paging. The 1032 reply posts event 45 with
        // the reply's "array".
        JSONObject object = new JSONObject();
        try {
            object.put("id", id);
            object.put("page", page);
            object.put("page_size", pageSize);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        message.setInfo(object.toString());
        manager.sendMqttMsg(publicTopic, message.toString());
    }

    /*
    移动到相册
     */
    public void moveToAlbum(int albumId, List<AlbumBean> albums, String path) {
        // 1033
        S8Message message = new S8Message(1033,
                selfId, "111", 1);
        JSONObject object = new JSONObject();
        JSONArray array = new JSONArray();
        // The loop runs albums.size() times, and every entry carries the same path argument. For
        // example, three albums give a "data" array of three identical {"path": path} objects.
        for (int i = 0; i < albums.size(); i++) {
            JSONObject object1 = new JSONObject();
            try {
                object1.put("path", path);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            array.put(object1);
        }
        try {
            object.put("data", array);
            object.put("albumId", albumId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The 1033 reply is posted as event 44 with the parsed object.
        message.setInfo(object.toString());
        manager.sendMqttMsg(publicTopic, message.toString());
    }

    /*
    删除相册
     */
    public void deleteAlbum(int albumId) {
        // 1034
        S8Message message = new S8Message(1034,
                selfId, "111", 1);
        // Only the album id is sent. handleResponse has no case for 1034.
        JSONObject object = new JSONObject();
        try {
            object.put("albumId", albumId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        message.setInfo(object.toString());
        manager.sendMqttMsg(publicTopic, message.toString());
    }

    /*
    重命名相册
     */
    public void renameAlbums(int albumId, String name, int type, int space) {
        // 1035
        S8Message message = new S8Message(1035,
                selfId, "111", 1);
        // The 1035 reply is posted as event 38 with the parsed object.
        JSONObject object = new JSONObject();
        try {
            object.put("name", name);
            object.put("albumId", albumId);
            object.put("type", type);
            object.put("space", space);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        message.setInfo(object.toString());
        manager.sendMqttMsg(publicTopic, message.toString());
    }

    /*
    获取缩略图
     */
    public void getThumb(String path) {
        // 1014,获取缩略图
        S8Message message = new S8Message(1014,
                selfId, "111", 1);
        // Info is the raw path string, not a JSON object. The 1014 reply carries "md5" and base64
        // "data" and is handled in handleResponse.
        message.setInfo(path);

        manager.sendMqttMsg(publicTopic, message.toString());
    }

    /*
        删除文件
     */
    public void delete(List<NasFile> files, int admin) {
        // 1010, 删除文件
        S8Message message = new S8Message(1010,
                selfId, "111", 1);
        // Each file contributes only its path, and the admin flag goes at the top level.
        JSONObject object = new JSONObject();
        JSONArray array = new JSONArray();
        for (int i = 0; i < files.size(); i++) {
            JSONObject object1 = new JSONObject();
            try {
                object1.put("path", files.get(i).getPath());
            } catch (JSONException e) {
                e.printStackTrace();
            }
            array.put(object1);
        }
        try {
            object.put("data", array);
            object.put("admin",admin);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        message.setInfo(object.toString());
        manager.sendMqttMsg(publicTopic, message.toString());

        // new Handler() binds to the calling thread's Looper, so this method must be called on a
        // thread that has one, such as the main thread. Event 51 with the file count is posted 500
        // ms later, whether or not the device has replied.
        new Handler().postDelayed(
                new Runnable() {
                    @Override
                    public void run() {
                        EventBus.send(new EventInfo(
                                51, files.size()));
                    }
                },
                500L);
    }

    /*
    恢复文件，传回msg的file列表
     */
    public void recoveryFile(List<NasFile> files) {
        // 1015,恢复文件
        S8Message message = new S8Message(1015,
                selfId, "111", 1);
        // Sends only the paths. handleResponse has no case for 1015.
        JSONObject object = new JSONObject();
        JSONArray array = new JSONArray();
        for (int i = 0; i < files.size(); i++) {
            JSONObject object1 = new JSONObject();
            try {
                object1.put("path", files.get(i).getPath());
            } catch (JSONException e) {
                e.printStackTrace();
            }
            array.put(object1);
        }
        try {
            object.put("data", array);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        message.setInfo(object.toString());
        manager.sendMqttMsg(publicTopic, message.toString());
    }

    /*
    获取回收站中所有的目录文件夹和树形结构('/')
     */
    public void getAllFileInFolder(List<NasFile> files, String path) {
        // 1018,获取回收站中所有的目录文件夹和树形结构('/')
        S8Message message = new S8Message(1018,
                selfId, "111", 1);
        // Each entry copies the full file metadata, and the list goes under the key "array"
        // instead of "data". The 1018 reply posts event 40 with the reply's "array".
        JSONObject object = new JSONObject();
        JSONArray array = new JSONArray();
        for (int i = 0; i < files.size(); i++) {
            JSONObject object1 = new JSONObject();
            try {
                object1.put("path", files.get(i).getPath());
                object1.put("name", files.get(i).getName());
                object1.put("size", files.get(i).getSize());
                object1.put("md5", files.get(i).getMd5());
                object1.put("type", files.get(i).getType());
                object1.put("modify_time", files.get(i).getModifyTime());
                object1.put("delete_time", files.get(i).getDeleteTime());
                object1.put("remaining_time", files.get(i).getRemainingTime());
                object1.put("uid", files.get(i).getUid());
            } catch (JSONException e) {
                e.printStackTrace();
            }
            array.put(object1);
        }
        try {
            object.put("array", array);
            object.put("path", path);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        message.setInfo(object.toString());
        manager.sendMqttMsg(publicTopic, message.toString());
    }

    /*
    删除回收站的文件
     */
    public void deleteFilesInTrash(List<NasFile> list, int type) {
        //1016,删除回收站的文件
        S8Message message = new S8Message(1016,
                selfId, "111", 1);
        // The paths are sent under "data" together with the type argument.
        JSONObject object = new JSONObject();
        JSONArray array = new JSONArray();
        for (int i = 0; i < list.size(); i++) {
            JSONObject object1 = new JSONObject();
            try {
                object1.put("path", list.get(i).getPath());
            } catch (JSONException e) {
                e.printStackTrace();
            }
            array.put(object1);
        }
        try {
            object.put("data", array);
            object.put("type", type);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        message.setInfo(object.toString());
        manager.sendMqttMsg(publicTopic, message.toString());

        // Same delayed pattern as delete, but event 51 is posted without a count.
        new Handler().postDelayed(
                new Runnable() {
                    @Override
                    public void run() {
                        EventBus.send(new EventInfo(
                                51));
                    }
                },
                500L);
    }

    /*
    将多个文件分享
     */
    public void shareFiles(List<NasFile> files,String batchNumber,String deviceId,String validity,String token) {
        //  1062,将多个文件分享
        S8Message message = new S8Message(1062,
                selfId, "111", 1);
        // Each file contributes its path and name, and the share parameters are passed through as
        // strings. handleResponse has no case for 1062.
        JSONObject object = new JSONObject();
        JSONArray array = new JSONArray();
        for (int i = 0; i < files.size(); i++) {
            JSONObject object1 = new JSONObject();
            try {
                object1.put("path", files.get(i).getPath());
                object1.put("name", files.get(i).getName());
            } catch (JSONException e) {
                e.printStackTrace();
            }
            array.put(object1);
        }
        try {
            object.put("data", array);
            object.put("batch_number", batchNumber);
            object.put("device_id", deviceId);
            object.put("validity", validity);
            object.put("token", token);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        message.setInfo(object.toString());
        manager.sendMqttMsg(publicTopic, message.toString());

    }

    /*
    更新系统，用来发送升级固件的指令
     */
    public void upgradeFirmwareSystem() {
        //1060，升级固件
        S8Message message = new S8Message(1060,
                selfId, "111", 1);

        // Sends no payload. Replies to 1060 and 1061 both post event 66 with 0 and the parsed
        // object.
        manager.sendMqttMsg(publicTopic, message.toString());
    }

    /*
     DAP升级
     */
    public void upgradeDAPSystem(String download_url) {
        //1061，升级DAP
        S8Message message = new S8Message(1061,
                selfId, "111", 1);
        // The URL goes under the key "url" exactly as passed.
        JSONObject object = new JSONObject();

        try {
            object.put("url", download_url);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        message.setInfo(object.toString());

        manager.sendMqttMsg(publicTopic, message.toString());
    }

    /*
    格式化
     */
    public void formatVolume(String volumeId) {
        //1057,格式化
        S8Message message = new S8Message(1057,
                selfId, "111", 1);
        // The key is camelCase "volumeId", unlike the snake_case "volume_path" used by the other
        // commands. handleResponse has no case for 1057.
        JSONObject object = new JSONObject();
        try {
            object.put("volumeId", volumeId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        message.setInfo(object.toString());

        manager.sendMqttMsg(publicTopic, message.toString());
    }

    /**
     * Creates a send-direction history row (direct 0, status 0) and queues the task under the row
     * id that insert returns.
     */
    public void addSend(TransferFileInfo translateTransferFileInfo) {
        TransferHistory info = new TransferHistory();
        info.name = translateTransferFileInfo.name;
        info.direct = 0;
        // dstPath starts empty, and handleUploadFileResponse fills it in through
        // addDstPathForHistory once the device names a destination.
        info.dstPath = "";
        info.total = translateTransferFileInfo.total;
        info.srcPath = translateTransferFileInfo.path;
        info.createTime = System.currentTimeMillis();
        info.uid = remoteId;
        info.type = translateTransferFileInfo.type;
        info.md5 = translateTransferFileInfo.md5;
        info.status = 0;
        info.volume_path = translateTransferFileInfo.volume_path;
        // pathFlag is stored as nHandle so that resumeSend can restore it.
        info.nHandle = translateTransferFileInfo.pathFlag;

        // The insert has to happen before addSendQueue, because the id it returns is both the
        // history key and the queue key.
        translateTransferFileInfo.historyId = TransferHistoryDao.insert(info);
        LogUtil.d("TransferManager", "1. session add send");

        addSendQueue(translateTransferFileInfo.historyId, translateTransferFileInfo);
    }

    /**
     * Rebuilds a task from a stored row and reuses its id, so no new row is inserted. The offset
     * comes from the saved transfered count, so the upload continues from there.
     */
    public void resumeSend(TransferHistory history) {
        TransferFileInfo info = new TransferFileInfo();
        info.dstPath = history.dstPath;
        info.md5 = history.md5;
        info.name = history.name;
        info.total = history.total;
        info.offset = history.transfered;
        info.type = history.type;
        info.path = history.srcPath;
        info.historyId = history.id;
        info.volume_path = history.volume_path;
        info.pathFlag = history.nHandle;

        addSendQueue(info.historyId, info);
    }

    /**
     * Announces the upload with action 1012 and the task's JSON. The device's answer goes to
     * handleUploadFileResponse, which starts the FileSender.
     */
    @Override
    public void sendFileInfo(TransferFileInfo taskInfo) {
        // 1012 发送文件
        S8Message message = new S8Message(1012,
                selfId, "111", 1);
        message.setInfo(taskInfo.toJson().toString());

        manager.sendMqttMsg(publicTopic, message.toString());
    }

    /**
     * Deletes the row, then drops the queued task by id: direct 0 removes it from the send queue,
     * and any other value from the receive queue. Event 57 is posted for rows with status 2 or 3,
     * and event 56 for others, both carrying direct.
     */
    public void deleteTransfer(TransferHistory info, int direct) {
        TransferHistoryDao.deleteTransferHistory(info);
        if (direct == 0) {
            transferManager.removeSend(info.id);
        } else {
            transferManager.removeReceive(info.id);
        }
        if (info.status == 2 || info.status == 3) {
            EventBus.send(new EventInfo(57, direct));
        } else {
            EventBus.send(new EventInfo(56, direct));
        }
    }

    /**
     * Downloads always start at offset 0 into a path from getDstPath, which is given the download
     * directory for remoteId and the file name. The method returns that local path so the caller
     * knows where the file will land.
     */
    public String downloadFile(NasFile remote) {
        TransferFileInfo remoteTransferFileInfo = new TransferFileInfo();
        remoteTransferFileInfo.offset = 0;
        remoteTransferFileInfo.path = remote.getPath();
        remoteTransferFileInfo.name = remote.getName();
        remoteTransferFileInfo.md5 = remote.getMd5();
        remoteTransferFileInfo.total = remote.getSize();
        remoteTransferFileInfo.dstPath = getDstPath(PathUtil.getDownloadPath(remoteId),
                remoteTransferFileInfo.name);

        TransferHistory info = new TransferHistory();
        info.transfered = 0;
        info.srcPath = remote.getPath();
        info.dstPath = remoteTransferFileInfo.dstPath;
        info.md5 = remote.getMd5();
        info.name = remote.getName();
        info.direct = 1;
        info.uid = remoteId;
        info.total = remote.getSize();
        info.type = remote.getType();
        info.createTime = System.currentTimeMillis();
        info.status = 0;
        // The row is written with direct 1 and status 0 before queueing, and its id becomes the
        // queue key.
        remoteTransferFileInfo.historyId = TransferHistoryDao.insert(info);

        addReceiveQueue(remoteTransferFileInfo.historyId, remoteTransferFileInfo);
        return remoteTransferFileInfo.dstPath;
    }

    /**
     * Reuses the existing row id and continues from its saved transfered count. No new history row
     * is written.
     */
    public void resumeDownload(TransferHistory info) {
        TransferFileInfo taskInfo = new TransferFileInfo();
        taskInfo.offset = info.transfered;
        taskInfo.path = info.srcPath;
        taskInfo.name = info.name;
        taskInfo.md5 = info.md5;
        taskInfo.total = info.total;
        taskInfo.dstPath = info.dstPath;

        taskInfo.historyId = info.id;

        addReceiveQueue(taskInfo.historyId, taskInfo);
    }

    /**
     * Delegates to transferManager using the history id.
     */
    public int getTransferStatus(long id) {
        return transferManager.getStatus(id);
    }

    /**
     * Code 1302 also deletes the history row and its queue entry through deleteTransfer, before
     * the stop logic below runs.
     */
    public void pause(int code, int direct, TransferHistory info) {
        if (code == 1302) {
            deleteTransfer(info, direct);
        }

        // For sends, the running send id is cleared and the queue entry removed unconditionally.
        // The device is only told to stop when dstPath is set, and dstPath stays empty until the
        // device has answered with a destination.
        if (direct == 0) {
            transferManager.resetSendId();
            transferManager.removeSend(info.id);
            if (!TextUtils.isEmpty(info.dstPath)) {
                stopRunningTask(code, direct, info.dstPath);
            }

        } else {
            // The running check has to be read before removeReceive. Only the download that is
            // actually in progress gets its running id reset and a stop message sent.
            boolean isRunning = transferManager.getRunningReceiveId() == info.id;
            transferManager.removeReceive(info.id);
            if (isRunning) {
                transferManager.resetReceiveId();
                stopRunningTask(code, direct, info.dstPath);
            }
        }
    }

    /**
     * Reuses the caller's code as the action, with direct and dstPath as payload, and then closes
     * the local task for that direction. The device's 1301 or 1302 reply is handled in
     * handleResponse, which dispatches the next task in that direction.
     */
    private void stopRunningTask(int code, int direct, String path) {
        S8Message message = new S8Message(code,
                selfId, "111", 1);
        JSONObject object = new JSONObject();
        try {
            object.put("direct", direct);
            object.put("dstPath", path);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        message.setInfo(object.toString());

        manager.sendMqttMsg(publicTopic, message.toString());

        if (direct == 0 && senderTask != null) {
            senderTask.close();
            senderTask = null;
        }

        if (direct == 1 && receiverTask != null) {
            receiverTask.close();
            receiverTask = null;
        }
    }

    /**
     * Code 3001 marks the upload at path as status 2 with the reported offset and posts event 55
     * with 1. Code 3002 marks status 3 and posts event 55 with 3.
     */
    @Override
    public void handleEvent(S8Message message) {
        int code = message.action;
        if (code == 3001) {
            String path = null;
            long offset = 0;
            try {
                JSONObject object = new JSONObject(message.info);
                path = object.getString("path");
                offset = object.getLong("offset");
                TransferHistoryDao.updateTransferHistory(path,
                        offset, 2);
                NotifyInfo info1 = new NotifyInfo();
                info1.transfered = offset;
                info1.dstPath = path;
                info1.direct = 0;

                EventBus.send(new EventInfo(55, 1,
                        info1));

                // 按文件类型上报埋点
                String newFormat = path.substring(path.lastIndexOf(".") + 1).toLowerCase(Locale.getDefault());
                String uid = "";
                // The static device id falls back to an empty string for the log call when it is
                // null.
                if (NASDeviceHomePageActivity.str_deviceId == null) {
                    uid = "";
                } else {
                    uid = NASDeviceHomePageActivity.str_deviceId;
                }
                // The extension is the lowercased text after the last dot. For example,
                // "/x/IMG.JPG" gives "jpg" and logs category 1, "clip.MKV" gives "mkv" and logs 3,
                // and a name with no dot yields the whole lowercased path and logs -1.
                if (newFormat.equals("png") || newFormat.equals("jpg") || newFormat.equals("bmp") ||
                        newFormat.equals("gif") || newFormat.equals("jpeg") || newFormat.equals("heic")) {
                    GenerateLogDataUtils.GenerateLog(MyApplication.getAppContext(), "addSend", 1, uid, NASDeviceHomePageActivity.int_Admin);
                } else if (newFormat.equals("asf") || newFormat.equals("wmv") || newFormat.equals("rm") || newFormat.equals("rmvb") ||
                        newFormat.equals("mpg") || newFormat.equals("mkv") || newFormat.equals("avi") || newFormat.equals("mp4") ||
                        newFormat.equals("m4v") || newFormat.equals("flv") || newFormat.equals("mov")) {
                    GenerateLogDataUtils.GenerateLog(MyApplication.getAppContext(), "addSend", 3, uid, NASDeviceHomePageActivity.int_Admin);
                } else {
                    GenerateLogDataUtils.GenerateLog(MyApplication.getAppContext(), "addSend", -1, uid, NASDeviceHomePageActivity.int_Admin);
                }

            } catch (JSONException ex) {
                ex.printStackTrace();
            }

            // Dropping senderTask lets the senderTask == null check in dispatchSend pass for the
            // next task.
            if (senderTask != null) {
                senderTask = null;
            }


        }

        if (code == 3002) {
            long offset = 0;
            String dstPath = null;
            try {
                JSONObject object = new JSONObject(message.info);
                dstPath = object.getString("path");
                offset = object.getLong("offset");
                TransferHistoryDao.updateTransferHistory(dstPath,
                        offset, 3);

                NotifyInfo info1 = new NotifyInfo();
                info1.transfered = offset;
                info1.dstPath = dstPath;
                info1.direct = 0;

                if (senderTask != null) {
                    senderTask = null;
                }

                EventBus.send(new EventInfo(55,
                        3, info1));

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // These two calls run for every event code reaching this method, not only 3001 and 3002.
        transferManager.resetSendId();
        dispatchSend();
    }

    /**
     * With no data channel, it creates one, sends the local SDP, sets sendTaskWaitingFlag to 1 and
     * returns without dispatching. Otherwise all of these must hold: ICE status 1, no running
     * sender, hasDispatched false, a non-empty queue and a running send id of 0.
     */
    @Override
    public void dispatchSend() {
        LogUtil.d("TransferManager", "client session dispatchSend");

        // 数据通道不存在时先重建
        if (dataP2PTask == null) {
            LogUtil.d("TransferManager", "dispatchSend, recreate dataP2pTask");
            createDataChannel();
            sendSdp();
            sendTaskWaitingFlag = 1;
            return;
        }

        if (iceStatus == 1 && senderTask == null && !hasDispatched &&
                !transferManager.waitingSendEmpty() && transferManager.getRunningSendId() == 0) {
            // A null task makes the method call itself again, rechecking every guard. The
            // recursion stops once the queue reports empty or another guard fails.
            TransferFileInfo taskInfo = transferManager.dispatchSend();
            if (taskInfo != null) {
                LogUtil.d("TransferManager", "sendFileInfo");
                sendFileInfo(taskInfo);
                // Blocks further dispatch until handleUploadFileResponse clears the flag after the
                // device answers the 1012 announcement.
                hasDispatched = true;
            } else {
                dispatchSend();
            }
        }
    }

    /**
     * Mirrors dispatchSend, but has no hasDispatched guard. The receiver is started right after
     * the 1013 request is sent, and the history row is marked status -1 at the current offset.
     */
    @Override
    public void dispatchDownload() {
        // 数据通道不存在时先重建
        if (dataP2PTask == null) {
            LogUtil.d("pcm", "dispatchDownload, recreate dataP2pTask");
            createDataChannel();
            sendSdp();
            receiveTaskWaitingFlag = 1;
            return;
        }
        if (iceStatus == 1 && receiverTask == null && !transferManager.waitingReceiveEmpty()
                && transferManager.getRunningReceiveId() == 0) {
            TransferFileInfo taskInfo = transferManager.dispatchReceive();
            if (taskInfo != null) {
                S8Message message = new S8Message(1013,
                        selfId, "111", 1);
                message.setInfo(taskInfo.toJson().toString());
                manager.sendMqttMsg(publicTopic, message.toString());

                // Every receiver shares the same callback, which drains the queue when the
                // receiver finishes or suspends.
                receiverTask = new FileReceiver(taskInfo, callback);
                receiverTask.start();

                TransferHistoryDao.updateTransferHistory(taskInfo.dstPath,
                        taskInfo.offset, -1);
            } else {
                dispatchDownload();
            }
        }
    }

    /**
     * super.handleResponse runs first, then replies are routed by action. When a reply's info is
     * not valid JSON, the stack trace is printed and no event is posted.
     */
    @Override
    public void handleResponse(S8Message message) {
        super.handleResponse(message);

        int code = message.action;
        switch (code) {
            case 1005:
                EventBus.send(new EventInfo(50, 1005));
                break;
            case 1006:
                try {
                    JSONObject object = new JSONObject(message.info);
                    EventBus.send(new EventInfo(49, object));

                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            case 1007:
                try {
                    JSONObject object = new JSONObject(message.info);
                    // A type-2 reply returns early, so storageManager is left unchanged.
                    if (storageType == 2) {
                        EventBus.send(new EventInfo(62,2,object));
                        return;
                    }
                    if (storageType == 0) {
                        EventBus.send(new EventInfo(62, 0, object));
                    }
                    // The same object is parsed again with fastjson into a StorageBean, and its
                    // volumes are handed to a new StorageManager.
                    storageManager = new StorageManager();
                    StorageBean storageBean = JSON.parseObject(object.toString(), StorageBean.class);
                    storageManager.setStorageResult(storageBean.getVolume());

                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            case 1008:
                try {
                    JSONObject object = new JSONObject(message.info);
                    int type = object.getInt("type");
                    JSONArray array = object.getJSONArray("array");
                    EventBus.send(new EventInfo(48, type, array));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            case 1009:
                try {
                    JSONObject object = new JSONObject(message.info);
                    // optInt returns 0 when "code" is missing, so a reply with no code counts as
                    // success.
                    if (object.optInt("code") == 0) {
                        EventBus.send(new EventInfo(42, object));
                    } else {
                        EventBus.send(new EventInfo(60, object.optInt("code")));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            case 1011:
                try {
                    JSONObject object = new JSONObject(message.info);
                    if (object.optInt("code") == 0) {
                        // A missing "type" is reported as 0 through optInt.
                        EventBus.send(new EventInfo(39, object.optInt("type")));
                    } else {
                        EventBus.send(new EventInfo(58));
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            case 1012:
                handleUploadFileResponse(message);
                break;
            case 1014:
                try {
                    JSONObject object = new JSONObject(message.info);
                    String md5 = object.getString("md5");

                    Bitmap bitmap = ImageUtil.base64ToBitmap(object.getString("data"));
                    String thumbDir = PathUtil.getThumbPath();
                    String thumbFile = thumbDir + File.separator + md5 + ".png";
                    // The thumbnail is saved only if its canonical path lies under the thumb
                    // directory. For example, md5 "abc" saves thumbDir/abc.png, while an md5
                    // containing "../" that resolves outside is not written. Event 52 is posted in
                    // both cases.
                    if (isInsideFolder(thumbDir, thumbFile)) {
                        ImageUtil.saveBitmapToFile(bitmap, thumbFile);
                    }

                    EventBus.send(new EventInfo(52, md5, bitmap));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            case 1017:
                try {
                    JSONObject object = new JSONObject(message.info);
                    EventBus.send(new EventInfo(41, object.optInt("code"), object));
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                break;
            case 1018:
                try {
                    JSONObject object = new JSONObject(message.info);
                    JSONArray array = object.getJSONArray("array");
                    EventBus.send(new EventInfo(40, array));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            case 1030:
                try {
                    JSONObject object = new JSONObject(message.info);
                    EventBus.send(new EventInfo(47, object));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            case 1031:
                try {
                    JSONObject object = new JSONObject(message.info);
                    JSONArray array = object.getJSONArray("array");
                    EventBus.send(new EventInfo(46, array));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            case 1032:
                try {
                    JSONObject object = new JSONObject(message.info);
                    JSONArray array = object.getJSONArray("array");
                    EventBus.send(new EventInfo(45, array));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            case 1033:
                try {
                    JSONObject object = new JSONObject(message.info);
                    EventBus.send(new EventInfo(44, object));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            case 1035:
                try {
                    JSONObject object = new JSONObject(message.info);
                    EventBus.send(new EventInfo(38, object));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            case 1040:
                try {
                    JSONObject object = new JSONObject(message.info);
                    EventBus.send(new EventInfo(43, object));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            // Firmware and DAP upgrade replies are posted identically.
            case 1060:
            case 1061:
                try {
                    JSONObject object = new JSONObject(message.info);
                    EventBus.send(new EventInfo(66, 0, object));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            case 1065:
                try {
                    JSONObject object = new JSONObject(message.info);
                    EventBus.send(new EventInfo(63, object));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            case 1066:
                try {
                    JSONObject object = new JSONObject(message.info);
                    int id = object.getInt("id");
                    JSONArray array = object.getJSONArray("array");
                    EventBus.send(new EventInfo(64, id, array));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            case 1067:
                try {
                    JSONObject object = new JSONObject(message.info);
                    // The parsed object is captured by the Runnable and posted as event 51 after
                    // 500 ms.
                    new Handler().postDelayed(new Runnable() {
                                                  @Override
                                                  public void run() {
                                                      EventBus.send(new EventInfo(
                                                              51, object));
                                                  }
                                              },
                            500L);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                break;
            case 1301:
            case 1302:
                try {
                    JSONObject object = new JSONObject(message.info);
                    // optInt defaults to 0, so a reply without "direct" dispatches the send queue.
                    int direct = object.optInt("direct");
                    if (direct == 1) {//接收文件
                        dispatchDownload();
                    } else {
                        dispatchSend();
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            default:
                break;
        }
    }

    /**
     * Canonical paths resolve "." and ".." segments before the prefix test. The separator is
     * appended so that "/thumbs" does not match "/thumbs2/a.png". An IOException counts as
     * outside.
     */
    private static boolean isInsideFolder(String base, String path) {
        try {
            String basePath = new File(base).getCanonicalPath();
            String filePath = new File(path).getCanonicalPath();
            String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
            return filePath.startsWith(prefix);
        } catch (IOException e) {
            return false;
        }
    }

    private void handleUploadFileResponse(S8Message message) {
        // hasDispatched is cleared first, so every outcome below lets dispatchSend pick a new
        // task. Neither early return calls dispatchSend itself.
        hasDispatched = false;
        if (message.info != null) {
            try {
                JSONObject object1 = new JSONObject(message.info);
                // Code 103 posts event 58 and starts no sender. If this JSON parse fails,
                // processing falls through to the task parse below.
                if (object1.optInt("code") == 103) {
                    LogUtil.d("TransferManager", "handleUploadFileResponse busy");
                    EventBus.send(new EventInfo(58));
                    return;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

            TransferFileInfo remoteTransferFileInfo = new TransferFileInfo(message.info);
            // A reply without a destination path posts event 58 and starts nothing.
            if (TextUtils.isEmpty(remoteTransferFileInfo.dstPath)) {
                EventBus.send(new EventInfo(58));
                return;
            }

            // A historyId of 0 skips storing the destination, but the sender is still started.
            if (remoteTransferFileInfo.historyId != 0) {
                TransferHistoryDao.addDstPathForHistory(remoteTransferFileInfo.historyId,
                        remoteTransferFileInfo.dstPath);
                EventBus.send(new EventInfo(56, 0));
            }

            LogUtil.d("TransferManager", "handleUploadFileResponseL new task start");

            // The sender streams over the current dataP2PTask, so the channel must exist at this
            // point.
            senderTask = new FileSender(remoteTransferFileInfo, dataP2PTask);
            senderTask.start();
        }
    }

    /**
     * Code 3 carries the remote SDP, after which local ICE gathering and the action-4 request are
     * sent. Code 5 carries a single remote candidate.
     */
    @Override
    public void handleP2pSignal(S8Message message) {
        super.handleP2pSignal(message);

        int code = message.action;
        if (code == 3) {
            String answerSdp = message.info;
            dataP2PTask.setSdpInfo(answerSdp);
            sendIceInfo();
            sendGetIce();
        } else if (code == 5) {
            dataP2PTask.setIce(message.info);
        }
    }

    // 轮询获取本端的ice信息，再逐条发送给远程设备
    public void sendIceInfo() {
        // Runs on the executor because it sleeps between polls. getIceInfo returns
        // "<code>@<payload>". Code 0 retries while loopCount is at most 10, which allows 11
        // one-second waits, and the 12th zero result gives up. Code 3 takes the payload, and any
        // other code stops with no ICE info.
        executor.execute(() -> {
            String ice = null;
            int loopCount = 0;
            //获取ice
            while (true) {
                String data = dataP2PTask.getIceInfo();
                int resultCode = Integer.parseInt(data.split("@")[0]);
                if (resultCode == 0) {
                    if (loopCount <= 10) {
                        try {
                            Thread.sleep(1000);
                        } catch (Exception e) {
                        }
                        loopCount++;
                        continue;
                    }
                    break;
                } else if (resultCode == 3) {
                    ice = data.split("@")[1];
                    break;
                }
                break;
            }

            if (ice == null) {
                LogUtil.d("pcm", "get ice info failed");
                return;
            }

            JSONArray Candis = null;
            try {
                // The payload is parsed as a JSON array of candidate strings. A parse failure
                // leaves Candis null and nothing is sent.
                Candis = new JSONArray(ice);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            if (Candis == null) {
                LogUtil.d("pcm", "Candis Array == null ");
                return;
            }
            for (int i = 0; i < Candis.length(); i++) {
                String cand = null;
                try {
                    cand = Candis.getString(i);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Each candidate is published as its own action-5 message. Signalling messages
                // pass 4 as the last S8Message argument, where commands pass 1.
                S8Message messageICE = new S8Message(5,
                        selfId, "111", 4);
                messageICE.setInfo(cand);
                manager.sendMqttMsg(publicTopic, messageICE.toString());
            }
        });
    }

    /**
     * Publishes the local SDP as action 2. It is called right after createDataChannel and reads
     * the SDP from the new dataP2PTask.
     */
    private void sendSdp() {
        S8Message message = new S8Message(2,
                selfId, "111", 4);
        String sn = dataP2PTask.getSdpInfo();
        message.setInfo(sn);

        manager.sendMqttMsg(publicTopic, message.toString());
    }

    /**
     * Action 4 is sent with no payload, immediately after local ICE gathering starts in
     * handleP2pSignal.
     */
    private void sendGetIce() {
        S8Message message = new S8Message(4, selfId, "111",
                4);
        manager.sendMqttMsg(publicTopic, message.toString());
    }

}
