/*
 * Runs the phone side of a session with one NAS device: commands go out as JSON over MQTT to the
 * topic nas/s8/<remoteId>/cmd, and the device's replies become EventBus events for the screens.
 * Each request method builds an S8Message with an action code and JSON info and publishes it;
 * handleResponse reads the reply under the same action code and posts a matching event. File
 * transfers use a peer-to-peer data channel. When no channel exists, dispatchSend and
 * dispatchDownload create one and swap SDP and ICE data through handleP2pSignal; otherwise they
 * pull the next queued item from transferManager. An upload takes a round trip (sendFileInfo, then
 * handleUploadFileResponse starts a FileSender, then handleEvent records the result and dispatches
 * the next), while a download starts its FileReceiver at once and its callback dispatches the
 * next. Progress is stored in TransferHistoryDao rows, whose ids also key the transfer queues.
 */
package com.ds.dsll.product.nas.session;

import android.graphics.Bitmap;
import android.os.Handler;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.ds.dsll.app.AppContext;
import com.ds.dsll.module.base.route.EventBus;
import com.ds.dsll.module.base.route.EventInfo;
import com.ds.dsll.module.base.util.LogUtil;
import com.ds.dsll.module.mqtt.MqttManager;
import com.ds.dsll.old.activity.s8.NASDeviceHomePageActivity;
import com.ds.dsll.old.bean.AlbumBean;
import com.ds.dsll.old.bean.StorageBean;
import com.ds.dsll.old.manager.StorageManager;
import com.ds.dsll.old.utis.GenerateLogDataUtils;
import com.ds.dsll.old.utis.ImageUtil;
import com.ds.dsll.product.nas.control.NotifyInfo;
import com.ds.dsll.product.nas.control.S8Message;
import com.ds.dsll.product.nas.data.TransferHistory;
import com.ds.dsll.product.nas.data.TransferHistoryDao;
import com.ds.dsll.product.nas.file.NasFile;
import com.ds.dsll.product.nas.file.PathUtil;
import com.ds.dsll.product.nas.task.FileReceiver;
import com.ds.dsll.product.nas.task.FileSender;
import com.ds.dsll.product.nas.task.TransferFileInfo;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Signalling messages (SDP and ICE) are built with 4 as the last S8Message argument, and command
 * messages with 1; the device tells them apart by that field, so keep it as it is when adding a
 * request.
 */
public class ClientSession extends Session {
    /**
     * Replaced with a new StorageManager on each storage reply (action 1007) unless storageType is
     * 2; it is null until the first such reply.
     */
    public StorageManager storageManager;
    /**
     * Set by getStorage before the request goes out, so the 1007 reply is read with the type of
     * the most recent call. Two overlapping calls with different types both get read with the
     * second type.
     */
    public int storageType;
    /**
     * True from the moment sendFileInfo asks the device for an upload slot until
     * handleUploadFileResponse gets the 1012 reply. While it is true, dispatchSend will not start
     * a second upload request.
     */
    public boolean hasDispatched = false;
    /**
     * Field initializers run after the superclass constructor returns, so this reads the remoteId
     * that Session's constructor has already stored. Every outgoing message in this class,
     * signalling or command, goes to this one topic.
     */
    public final String publicTopic = "nas/s8/" + remoteId + "/cmd";

    public ClientSession(MqttManager manager, String remoteId, String sign) {
        super(manager, remoteId, sign, 0);
    }

    /**
     * Handles transfer events pushed by the device. On 3001 the history row for the given
     * destination path gets status 2 and an event with sub-code 1 is sent; on 3002 it gets status
     * 3 and sub-code 3. Both clear senderTask. Whatever the action, the method ends by resetting
     * the running send id and calling dispatchSend, so any event here can start the next queued
     * upload.
     */
    @Override
    public void handleEvent(S8Message s8Message) {
        int action = s8Message.action;
        if (action == 3001) {
            try {
                // A malformed info string or a missing "path" or "offset" key throws
                // JSONException. The catch only prints it, and the code after the try still resets
                // the send id and dispatches the next upload.
                JSONObject jsonObject = new JSONObject(s8Message.info);
                String path = jsonObject.getString("path");
                long offset = jsonObject.getLong("offset");
                // The row is looked up by the device-side destination path, not by history id, so
                // two uploads that share a dstPath would update the same row.
                TransferHistoryDao.updateTransferHistory(path, offset, 2);
                NotifyInfo notifyInfo = new NotifyInfo();
                notifyInfo.transfered = offset;
                notifyInfo.dstPath = path;
                notifyInfo.direct = 0;

                // NotifyInfo carries the byte count reached and direct 0 (upload); the listener of
                // event 55 tells completion (sub-code 1) from the 3002 case (sub-code 3).
                EventBus.send(new EventInfo(55, 1, notifyInfo));

                /**上传日志 S**/
                String Filetype = path.substring(path.lastIndexOf(".") + 1).toLowerCase(Locale.getDefault());
                // The device id kept by the home-page activity, or an empty string when that
                // activity has not set one; it is passed as-is to the log call.
                String IsEncrpty = "";
                if (NASDeviceHomePageActivity.str_deviceId == null)
                    IsEncrpty = "";
                else
                    IsEncrpty = NASDeviceHomePageActivity.str_deviceId;
                // Image extensions log with category 1, the video extensions listed below with 3,
                // and anything else with -1; the comparison is exact, so "tif" or "webm" land in
                // -1.
                if (Filetype.equals("png") || Filetype.equals("jpg") || Filetype.equals("bmp")
                        || Filetype.equals("gif") || Filetype.equals("jpeg") || Filetype.equals("heic")) {
                    GenerateLogDataUtils.GenerateLog(AppContext.getApplicationContext(), "addSend", 1, IsEncrpty, NASDeviceHomePageActivity.int_Admin);
                } else if (Filetype.equals("asf") || Filetype.equals("wmv") || Filetype.equals("rm") || Filetype.equals("rmvb") ||
                        Filetype.equals("mpg") || Filetype.equals("mkv") || Filetype.equals("avi") || Filetype.equals("mp4") ||
                        Filetype.equals("m4v") || Filetype.equals("flv") || Filetype.equals("mov")) {
                    GenerateLogDataUtils.GenerateLog(AppContext.getApplicationContext(), "addSend", 3, IsEncrpty, NASDeviceHomePageActivity.int_Admin);
                } else {
                    GenerateLogDataUtils.GenerateLog(AppContext.getApplicationContext(), "addSend", -1, IsEncrpty, NASDeviceHomePageActivity.int_Admin);
                }
                /**上传日志 E**/
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // The upload's sender task is dropped without close() here; the 3002 branch below does
            // the same before posting its event.
            if (senderTask != null) {
                senderTask = null;
            }
        } else if (action == 3002) {
            try {
                JSONObject jsonObject = new JSONObject(s8Message.info);
                String path = jsonObject.getString("path");
                long offset = jsonObject.getLong("offset");
                TransferHistoryDao.updateTransferHistory(path, offset, 3);
                NotifyInfo notifyInfo = new NotifyInfo();
                notifyInfo.transfered = offset;
                notifyInfo.dstPath = path;
                notifyInfo.direct = 0;
                if (senderTask != null) {
                    senderTask = null;
                }
                EventBus.send(new EventInfo(55, 3, notifyInfo));

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // Runs after every event action, not only 3001 and 3002, so the send slot is freed even
        // for actions this method does not parse.
        transferManager.resetSendId();
        // Chains straight into the next upload, so a queue of files is sent one after another
        // without any call from the UI.
        dispatchSend();
    }

    /**
     * Starts the next queued upload when the data channel is ready and nothing else is in flight.
     * If the channel does not exist yet, this method only begins the SDP exchange and marks the
     * send as waiting.
     */
    @Override
    public void dispatchSend() {
        LogUtil.d("TransferManager", "client session dispatchSend");

        // With no data channel, the method builds a new one, publishes its SDP offer, sets
        // sendTaskWaitingFlag to 1 and returns without sending. It does not retry by itself.
        if (dataP2PTask == null) {
            LogUtil.d("TransferManager", "dispatchSend, recreate dataP2pTask");
            createDataChannel();
            sendSdp();
            sendTaskWaitingFlag = 1;
            return;
        }

        // All five guards must hold: ICE connected (iceStatus 1), no FileSender alive, no upload
        // request awaiting its 1012 reply, at least one waiting item, and no running send id. If
        // any guard fails, the call does nothing.
        if (iceStatus == 1 && senderTask == null && !hasDispatched
                && !transferManager.waitingSendEmpty() && transferManager.getRunningSendId() == 0) {
            TransferFileInfo info = transferManager.dispatchSend();
            // A null item makes the method call itself. The recursion re-checks every guard, so it
            // ends once the waiting queue is empty or a running id has been set.
            if (info == null) {
                dispatchSend();
            } else {
                LogUtil.d("TransferManager", "sendFileInfo");
                sendFileInfo(info);
                // Set only after the request is published; handleUploadFileResponse clears it
                // again whatever the reply says.
                hasDispatched = true;
            }
        }
    }

    /**
     * Reads the device's replies to the command methods below. The superclass handler runs first,
     * then each action is turned into an EventBus event whose number the screens listen for. Most
     * branches parse info as JSON and only print a JSONException, so a malformed reply sends no
     * event.
     */
    @Override
    public void handleResponse(S8Message s8Message) {
        super.handleResponse(s8Message);
        int action = s8Message.action;
        switch (action) {
            case 1012:
                handleUploadFileResponse(s8Message);
                break;
            case 1005:
                EventBus.send(new EventInfo(50, 1005));
                break;
            case 1011:
                try {
                    JSONObject jsonObject = new JSONObject(s8Message.info);
                    if (jsonObject.optInt("code") == 0) {
                        EventBus.send(new EventInfo(39, jsonObject.optInt("type")));
                    } else {
                        EventBus.send(new EventInfo(58));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            case 1006:
                try {
                    JSONObject jsonObject = new JSONObject(s8Message.info);
                    EventBus.send(new EventInfo(49, jsonObject));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            case 1007:
                try {
                    JSONObject jsonObject = new JSONObject(s8Message.info);
                    // For storage type 2 the event is sent and the break leaves the whole switch,
                    // so storageManager keeps its previous value. Type 0 sends its event and then
                    // rebuilds the manager; any other type rebuilds it without sending an event.
                    if (storageType == 2) {
                        EventBus.send(new EventInfo(62, 2, jsonObject));
                        break;
                    } else if (storageType == 0) {
                        EventBus.send(new EventInfo(62, 0, jsonObject));
                    }
                    storageManager = new StorageManager();
                    // The same reply is parsed a second time with fastjson into StorageBean; only
                    // its volume list is handed to the new StorageManager.
                    StorageBean storageBean = JSON.parseObject(jsonObject.toString(), StorageBean.class);
                    storageManager.setStorageResult(storageBean.getVolume());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            case 1008:
                try {
                    JSONObject jsonObject = new JSONObject(s8Message.info);
                    // The "type" echoed by the device goes out as the event's int argument, so a
                    // listener can tell which listing request the array belongs to.
                    int pathFlag = jsonObject.getInt("type");
                    JSONArray jsonArray = jsonObject.getJSONArray("array");
                    EventBus.send(new EventInfo(48, pathFlag, jsonArray));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            case 1009:
                try {
                    JSONObject jsonObject = new JSONObject(s8Message.info);
                    if (jsonObject.optInt("code") == 0) {
                        EventBus.send(new EventInfo(42, jsonObject));
                    } else {
                        EventBus.send(new EventInfo(60, jsonObject.optInt("code")));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            case 1017:
                try {
                    JSONObject jsonObject = new JSONObject(s8Message.info);
                    EventBus.send(new EventInfo(41, jsonObject.optInt("code"), jsonObject));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            case 1040:
                try {
                    JSONObject jsonObject = new JSONObject(s8Message.info);
                    EventBus.send(new EventInfo(43, jsonObject));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            case 1030:
                try {
                    JSONObject jsonObject = new JSONObject(s8Message.info);
                    EventBus.send(new EventInfo(47, jsonObject));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            case 1035:
                try {
                    JSONObject jsonObject = new JSONObject(s8Message.info);
                    EventBus.send(new EventInfo(38, jsonObject));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            case 1033:
                try {
                    JSONObject jsonObject = new JSONObject(s8Message.info);
                    EventBus.send(new EventInfo(44, jsonObject));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            case 1031:
                try {
                    // The array alone is forwarded; a reply with no "array" key throws and sends
                    // no event.
                    JSONArray jsonArray = new JSONObject(s8Message.info).getJSONArray("array");
                    EventBus.send(new EventInfo(46, jsonArray));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            case 1014:
                try {
                    JSONObject jsonObject = new JSONObject(s8Message.info);
                    String md5 = jsonObject.getString("md5");
                    String encodeData = jsonObject.getString("data");
                    // The thumbnail arrives as base64 image data and is keyed by the file's md5.
                    Bitmap bitmap = ImageUtil.base64ToBitmap(encodeData);
                    String thumbFolder = PathUtil.getThumbPath() + File.separator;
                    String thumbFile = thumbFolder + md5 + ".png";
                    // The file name is built from the md5 text in the reply. Both paths are made
                    // canonical and the bitmap is written only if the result still lies under the
                    // thumbnail folder; an md5 such as "../x" resolves outside and the write is
                    // skipped.
                    if (isInsideFolder(new File(thumbFolder), new File(thumbFile))) {
                        ImageUtil.saveBitmapToFile(bitmap, thumbFile);
                    }
                    // Sent even when the file was not written, so the screen still gets the bitmap
                    // in memory.
                    EventBus.send(new EventInfo(52, md5, bitmap));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            case 1032:
                try {
                    JSONArray jsonArray = new JSONObject(s8Message.info).getJSONArray("array");
                    EventBus.send(new EventInfo(45, jsonArray));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;

            case 1060:
            // Both firmware-upgrade replies (from upgradeFirmwareSystem and upgradeDAPSystem)
            // share event 66 with argument 0.
            case 1061:
                try {
                    JSONObject jsonObject = new JSONObject(s8Message.info);
                    EventBus.send(new EventInfo(66, 0, jsonObject));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            case 1018:
                try {
                    JSONArray jsonArray = new JSONObject(s8Message.info).getJSONArray("array");
                    EventBus.send(new EventInfo(40, jsonArray));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;

            case 1065:
                try {
                    JSONObject jsonObject = new JSONObject(s8Message.info);
                    EventBus.send(new EventInfo(63, jsonObject));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            case 1066:
                try {
                    JSONObject jsonObject = new JSONObject(s8Message.info);
                    int pathFlag = jsonObject.getInt("id");
                    JSONArray jsonArray = jsonObject.getJSONArray("array");
                    EventBus.send(new EventInfo(64, pathFlag, jsonArray));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;

            case 1067:
                try {
                    JSONObject jsonObject = new JSONObject(s8Message.info);
                    // The no-argument Handler binds to the looper of the thread that runs this
                    // method, and the event goes out 500 ms after the delete-folder reply. On a
                    // thread without a looper, this constructor throws.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            EventBus.send(new EventInfo(51, jsonObject));
                        }
                    }, 500);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;

            case 1301:
            case 1302:
                try {
                    // A pause or delete confirmation restarts the queue in the direction named by
                    // "direct": 1 runs the download dispatcher, anything else runs the upload
                    // dispatcher.
                    if (new JSONObject(s8Message.info).optInt("direct") == 1) {
                        dispatchDownload();
                    } else {
                        dispatchSend();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
        }
    }

    /**
     * Completes the SDP and ICE exchange started by sendSdp. Both branches use dataP2PTask, so
     * they rely on the channel having been created before the device's signal arrives.
     */
    @Override
    public void handleP2pSignal(S8Message s8Message) {
        super.handleP2pSignal(s8Message);
        int msgId = s8Message.action;
        String content;
        switch (msgId) {
            case 3:
                content = s8Message.info;
                // Action 3 carries the device's SDP answer; it must be applied before the local
                // ICE candidates are sent.
                dataP2PTask.setSdpInfo(content);
                // Runs on the executor and polls for the local candidates, so it returns at once
                // and the request for the device's candidates below goes out without waiting for
                // them.
                sendIceInfo();
                // Asks the device to send its own candidates, which come back as action 5.
                sendGetIce();
                break;
            case 5:
                // Each action 5 message adds one candidate from the device.
                dataP2PTask.setIce(s8Message.info);
                break;
        }
    }


    /**
     * Publishes the local SDP offer (action 2). Both callers run it right after createDataChannel,
     * which is what makes dataP2PTask non-null here.
     */
    private void sendSdp() {
        if (manager == null) {
            return;
        }
        S8Message s8Message = new S8Message(2, selfId, "111", 4);
        s8Message.setInfo(dataP2PTask.getSdpInfo());
        manager.sendMqttMsg(publicTopic, s8Message.toString());
    }


    /**
     * Sends action 4, asking the device for its ICE candidates; it carries no info body.
     */
    private void sendGetIce() {
        if (manager == null) {
            return;
        }
        S8Message s8Message = new S8Message(4, selfId, "111", 4);
        manager.sendMqttMsg(publicTopic, s8Message.toString());
    }

    /**
     * Gathers the local ICE candidates on the executor and publishes each one as its own action 5
     * message. getIceInfo returns a status number, then "@", then a JSON array of candidates.
     * Status 3 means the candidates are ready; status 0 makes the loop wait one second and poll
     * again; any other status stops at once.
     */
    public void sendIceInfo() {
        executor.execute(() -> {
            boolean fetchIceFlag = false;
            int fetchTime = 0;
            String[] pkgsinfo = null;
            JSONArray jsonArray = null;
            // The retry cap is checked before the sleep. With status 0 throughout, polls run with
            // fetchTime 0 to 11, which is 12 polls and 11 one-second sleeps, before the loop gives
            // up.
            while (true) {

                // A string whose first part is not a number makes Integer.parseInt throw
                // NumberFormatException inside the executor task, which ends that task.
                pkgsinfo = dataP2PTask.getIceInfo().split("@");//无@：错误信息，有@：分割得到hosts
                if ((Integer.parseInt(pkgsinfo[0]) == 3))//hosts获取成功
                {
                    fetchIceFlag = true;
                    break;
                }
                // Reached only when the status was not 3; once fetchTime passes 10 the loop stops
                // with fetchIceFlag still false.
                if (fetchTime > 10) {
                    //错误的获取hosts次数大于10，退出不获取hosts
                    break;
                }
                // Status 0 is the only one that is retried; any status other than 0 or 3 falls
                // through to the break below and fails at once.
                if ((Integer.parseInt(pkgsinfo[0]) == 0))//未知错误
                {
                    try {
                        Thread.sleep(1000);
                    } catch (Exception e) {

                    }
                    fetchTime++;
                    continue;
                }
                break;
            }
            // Without the ready status, no candidate is sent and the connection setup stops here.
            if (!fetchIceFlag) {
                LogUtil.d("pcm", "get ice info failed");
                return;
            }
            try {
                // pkgsinfo[1] exists only when the string contained "@"; a ready status without it
                // would throw ArrayIndexOutOfBoundsException, which this catch does not handle.
                jsonArray = new JSONArray(pkgsinfo[1]);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            if (jsonArray == null) {
                LogUtil.d("pcm", "Candis Array == null ");
                return;
            }
            // One MQTT message per candidate, in array order; an empty array sends nothing.
            for (int i = 0; i < jsonArray.length(); i++) {
                String ice = null;
                try {
                    ice = jsonArray.getString(i);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                S8Message s8Message = new S8Message(5, selfId, "111", 4);
                s8Message.setInfo(ice);
                if (manager != null) {
                    manager.sendMqttMsg(publicTopic, s8Message.toString());
                }
            }
        });
    }


    /**
     * Publishes action 1005 with no body; the device's 1005 reply is passed on as event 50.
     */
    public void open() {
        S8Message s8Message = new S8Message(1005, selfId, "111", 1);
        if (manager != null) {
            manager.sendMqttMsg(publicTopic, s8Message.toString());
        }
    }

    /**
     * Publishes action 1003 with no body; no reply for it is handled in this class.
     */
    public void unbind() {
        S8Message s8Message = new S8Message(1003, selfId, "111", 1);
        if (manager != null) {
            manager.sendMqttMsg(publicTopic, s8Message.toString());
        }
    }

    /**
     * Asks for storage information; the reply comes back as action 1007 in handleResponse.
     */
    public void getStorage(int type) {
        if (manager == null) {
            return;
        }
        // Stored before the manager check would matter to the reply, since handleResponse reads it
        // to choose the event and whether to rebuild storageManager.
        storageType = type;
        S8Message s8Message = new S8Message(1007, selfId, "111", 1);
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("type", type);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        s8Message.setInfo(jsonObject.toString());
        manager.sendMqttMsg(publicTopic, s8Message.toString());
    }

    /**
     * The caller supplies the whole info string; the thumbnail reply (1014) is saved under the
     * thumbnail folder and posted as event 52.
     */
    public void getThumb(String info) {
        if (manager == null) {
            return;
        }
        S8Message s8Message = new S8Message(1014, selfId, "111", 1);
        s8Message.setInfo(info);
        manager.sendMqttMsg(publicTopic, s8Message.toString());
    }

    /**
     * Requests one page of the file listing; the reply is action 1008, which handleResponse passes
     * on as event 48 with the echoed type and the array.
     */
    public void getFileList(int type, int page, int pageSize, String path, int admin, String area_sign) {
        if (manager == null) {
            return;
        }
        S8Message s8Message = new S8Message(1008, selfId, "111", 1);
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("type", type);
            jsonObject.put("page", page);
            jsonObject.put("page_size", pageSize);
            jsonObject.put("admin", admin);
            // "path" is left out for a null or empty path, while volume_path is always written,
            // even when it is null.
            if (!TextUtils.isEmpty(path)) {
                jsonObject.put("path", path);
            }
            jsonObject.put("volume_path", area_sign);

        } catch (JSONException e) {
            e.printStackTrace();
            LogUtil.e("pcm", "Exception22:" + e.getMessage());
        }

        s8Message.setInfo(jsonObject.toString());
        manager.sendMqttMsg(publicTopic, s8Message.toString());
    }

    /**
     * Queues a download of a NAS file into the local download folder and returns that local path
     * at once, before any data is moved. This method does not call dispatchDownload itself.
     */
    public String downloadFile(NasFile file) {
        TransferFileInfo fileInfo = new TransferFileInfo();
        fileInfo.offset = 0;
        fileInfo.path = file.getPath();
        fileInfo.name = file.getName();
        fileInfo.md5 = file.getMd5();
        fileInfo.total = file.getSize();
        // getDstPath receives the per-device download folder and the file name; the same
        // destination is stored in both the transfer info and the history row, which is how later
        // status updates find the row.
        fileInfo.dstPath = getDstPath(PathUtil.getDownloadPath(remoteId), fileInfo.name);
        TransferHistory history = new TransferHistory();
        history.transfered = 0;
        history.srcPath = file.getPath();
        history.dstPath = fileInfo.dstPath;
        history.md5 = file.getMd5();
        history.name = file.getName();
        // Direct 1 marks a download and status 0 a new entry, starting from 0 bytes.
        history.direct = 1;
        history.uid = remoteId;
        history.total = file.getSize();
        history.type = file.getType();
        history.createTime = System.currentTimeMillis();
        history.status = 0;
        // The row id returned by the insert becomes the key for the receive queue, and pause,
        // resume and delete use it later.
        fileInfo.historyId = TransferHistoryDao.insert(history);
        addReceiveQueue(fileInfo.historyId, fileInfo);
        return fileInfo.dstPath;
    }

    /**
     * Requests one page of a public folder by numeric id; the 1066 reply is posted as event 64
     * with the echoed id and the array.
     */
    public void getFilesByPubId(int pageIndex, int pageSize, String area_sign, long folderId) {
        if (manager == null) {
            return;
        }

        S8Message s8Message = new S8Message(1066, selfId, "111", 1);
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("page", pageIndex);
            jsonObject.put("page_size", pageSize);
            jsonObject.put("volume_path", area_sign);
            jsonObject.put("id", folderId);

        } catch (JSONException e) {
            e.printStackTrace();
            LogUtil.e("pcm", "Exception22:" + e.getMessage());
        }
        s8Message.setInfo(jsonObject.toString());
        manager.sendMqttMsg(publicTopic, s8Message.toString());
    }

    /**
     * Sends the folder name, parent id and volume; the 1065 reply is posted unchanged as event 63.
     */
    public void createPubFolder(String folder_name, long parent_id, String area_sign) {
        if (manager == null) {
            return;
        }
        S8Message s8Message = new S8Message(1065, selfId, "111", 1);
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("name", folder_name);
            jsonObject.put("parent", parent_id);
            jsonObject.put("volume_path", area_sign);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        s8Message.setInfo(jsonObject.toString());
        manager.sendMqttMsg(publicTopic, s8Message.toString());
    }

    /**
     * Deletes public-folder entries in one request; the 1067 reply is posted as event 51 after a
     * 500 ms delay.
     */
    public void deletePubFolder(List<NasFile> list, String area_sign) {
        if (manager == null) {
            return;
        }
        S8Message s8Message = new S8Message(1067, selfId, "111", 1);
        JSONArray jsonArray = new JSONArray();
        JSONObject jsonObject = new JSONObject();
        for (int i = 0; i < list.size(); i++) {
            JSONObject jsonObject1 = new JSONObject();
            try {
                jsonObject1.put("id", list.get(i).getFolderId());
                jsonObject1.put("volume_path", area_sign);
                jsonObject1.put("path", list.get(i).getPath());
                // Entries of NasFile type 7 go out with type 2 and all others with type 1,
                // together with the folder id and path of each entry.
                if (list.get(i).getType() == 7) {
                    jsonObject1.put("type", 2);
                } else {
                    jsonObject1.put("type", 1);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            jsonArray.put(jsonObject1);
        }
        try {
            jsonObject.put("data", jsonArray);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        s8Message.setInfo(jsonObject.toString());
        manager.sendMqttMsg(publicTopic, s8Message.toString());
    }

    /**
     * Sends the selected paths and names under action 1062 with the caller's batch number, device
     * id, validity and token; no reply for 1062 is handled here.
     */
    public void shareFiles(List<NasFile> list, String batch_number, String deviceId, String validity, String token) {
        if (manager == null) {
            return;
        }
        S8Message s8Message = new S8Message(1062, selfId, "111", 1);
        JSONArray jsonArray = new JSONArray();
        JSONObject jsonObject = new JSONObject();
        for (int i = 0; i < list.size(); i++) {
            JSONObject jsonObject1 = new JSONObject();
            try {
                jsonObject1.put("path", list.get(i).getPath());
                jsonObject1.put("name", list.get(i).getName());
            } catch (JSONException e) {
                e.printStackTrace();
            }
            jsonArray.put(jsonObject1);
        }
        try {
            jsonObject.put("data", jsonArray);
            jsonObject.put("batch_number", batch_number);
            jsonObject.put("device_id", deviceId);
            jsonObject.put("validity", validity);
            jsonObject.put("token", token);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        s8Message.setInfo(jsonObject.toString());
        manager.sendMqttMsg(publicTopic, s8Message.toString());
    }

    /**
     * Removes files from the trash by path with the given type. Event 51 is posted 500 ms after
     * sending, without waiting for any reply.
     */
    public void deleteFilesInTrash(List<NasFile> list, int type) {
        if (manager == null) {
            return;
        }
        S8Message s8Message = new S8Message(1016, selfId, "111", 1);
        JSONArray jsonArray = new JSONArray();
        JSONObject jsonObject = new JSONObject();
        for (int i = 0; i < list.size(); i++) {
            JSONObject jsonObject1 = new JSONObject();
            try {
                jsonObject1.put("path", list.get(i).getPath());
            } catch (JSONException e) {
                e.printStackTrace();
            }
            jsonArray.put(jsonObject1);
        }
        try {
            jsonObject.put("data", jsonArray);
            jsonObject.put("type", type);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        s8Message.setInfo(jsonObject.toString());
        manager.sendMqttMsg(publicTopic, s8Message.toString());
        // Uses the looper of the calling thread, as in the 1067 branch of handleResponse.
        new android.os.Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                EventBus.send(new EventInfo(51));
            }
        }, 500);

    }

    /**
     * Sends the selected paths under action 1015 to restore them; no reply for this action is
     * handled here.
     */
    public void recoveryFile(List<NasFile> list) {
        if (manager == null) {
            return;
        }
        S8Message s8Message = new S8Message(1015, selfId, "111", 1);
        JSONArray jsonArray = new JSONArray();
        JSONObject jsonObject = new JSONObject();
        for (int i = 0; i < list.size(); i++) {
            JSONObject jsonObject1 = new JSONObject();
            try {
                jsonObject1.put("path", list.get(i).getPath());
            } catch (JSONException e) {
                e.printStackTrace();
            }
            jsonArray.put(jsonObject1);
        }
        try {
            jsonObject.put("data", jsonArray);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        s8Message.setInfo(jsonObject.toString());
        manager.sendMqttMsg(publicTopic, s8Message.toString());
    }

    /**
     * Sends every field of each NasFile plus a folder path; the 1018 reply is posted as event 40
     * with its "array".
     */
    public void getAllFileInFolder(List<NasFile> list, String path) {
        if (manager == null) {
            return;
        }
        S8Message s8Message = new S8Message(1018, selfId, "111", 1);
        JSONArray jsonArray = new JSONArray();
        JSONObject jsonObject = new JSONObject();
        for (int i = 0; i < list.size(); i++) {
            JSONObject jsonObject1 = new JSONObject();
            try {
                jsonObject1.put("path", list.get(i).getPath());
                jsonObject1.put("name", list.get(i).getName());
                jsonObject1.put("size", list.get(i).getSize());
                jsonObject1.put("md5", list.get(i).getMd5());
                jsonObject1.put("type", list.get(i).getType());
                jsonObject1.put("modify_time", list.get(i).getModifyTime());
                jsonObject1.put("delete_time", list.get(i).getDeleteTime());
                jsonObject1.put("remaining_time", list.get(i).getRemainingTime());
                jsonObject1.put("uid", list.get(i).getUid());
            } catch (JSONException e) {
                e.printStackTrace();
            }
            jsonArray.put(jsonObject1);
        }
        try {
            jsonObject.put("array", jsonArray);
            jsonObject.put("path", path);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        s8Message.setInfo(jsonObject.toString());
        manager.sendMqttMsg(publicTopic, s8Message.toString());
    }

    /**
     * Publishes action 1006 with no body; the reply JSON is posted unchanged as event 49.
     */
    public void getDeviceInfo() {
        if (manager == null) {
            return;
        }
        S8Message s8Message = new S8Message(1006, selfId, "111", 1);
        manager.sendMqttMsg(publicTopic, s8Message.toString());
    }

    /**
     * old_name is sent as the file's path and new_naem as its new name; the 1017 reply goes out as
     * event 41 with its code and the whole reply.
     */
    public void renameFile(String old_name, String new_naem) {
        if (manager == null) {
            return;
        }
        S8Message s8Message = new S8Message(1017, selfId, "111", 1);
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("path", old_name);
            jsonObject.put("name", new_naem);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        s8Message.setInfo(jsonObject.toString());
        manager.sendMqttMsg(publicTopic, s8Message.toString());
    }

    /**
     * Deletes the listed paths with the caller's admin value. list is final because the delayed
     * runnable below reads its size.
     */
    public void delete(final List<NasFile> list, int admin) {
        if (manager == null) {
            return;
        }
        S8Message s8Message = new S8Message(1010, selfId, "111", 1);
        JSONObject jsonObject = new JSONObject();
        JSONArray jsonArray = new JSONArray();
        for (int i = 0; i < list.size(); i++) {
            JSONObject jsonObject1 = new JSONObject();
            try {
                jsonObject1.put("path", list.get(i).getPath());
            } catch (JSONException e) {
                e.printStackTrace();
            }
            jsonArray.put(jsonObject1);
        }
        try {
            jsonObject.put("data", jsonArray);
            jsonObject.put("admin", admin);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        s8Message.setInfo(jsonObject.toString());
        manager.sendMqttMsg(publicTopic, s8Message.toString());
        // Posts event 51 with the number of files 500 ms after sending; the device's reply is not
        // awaited.
        new android.os.Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                EventBus.send(new EventInfo(51, list.size()));
            }
        }, 500);
    }

    /**
     * Moves the listed files to "to" on volume "sign". The 1011 reply gives event 39 with the
     * reply's type when its code is 0, and event 58 otherwise.
     */
    public void moveFile(List<NasFile> list, String to, int pathFlag, int sourcePathFlag, String sign) {
        if (manager == null) {
            return;
        }
        S8Message s8Message = new S8Message(1011, selfId, "111", 1);
        JSONObject jsonObject = new JSONObject();
        JSONArray jsonArray = new JSONArray();
        for (int i = 0; i < list.size(); i++) {
            JSONObject jsonObject1 = new JSONObject();
            try {
                jsonObject1.put("path", list.get(i).getPath());
                jsonObject1.put("name", list.get(i).getName());
            } catch (JSONException e) {
                e.printStackTrace();
            }
            jsonArray.put(jsonObject1);
        }
        try {
            jsonObject.put("volume_path", sign);
            jsonObject.put("data", jsonArray);
            jsonObject.put("to", to);
            // pathFlag goes out as "type" and sourcePathFlag as "space".
            jsonObject.put("type", pathFlag);
            jsonObject.put("space", sourcePathFlag);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        s8Message.setInfo(jsonObject.toString());
        manager.sendMqttMsg(publicTopic, s8Message.toString());
    }

    /**
     * Sends the listed paths and names with the volume; the 1040 reply is posted as event 43.
     */
    public void moveToShare(List<NasFile> list, String str_sign) {
        if (manager == null) {
            return;
        }
        S8Message s8Message = new S8Message(1040, selfId, "111", 1);
        JSONObject jsonObject = new JSONObject();
        JSONArray jsonArray = new JSONArray();
        for (int i = 0; i < list.size(); i++) {
            JSONObject jsonObject1 = new JSONObject();
            try {
                jsonObject1.put("path", list.get(i).getPath());
                jsonObject1.put("name", list.get(i).getName());
            } catch (JSONException e) {
                e.printStackTrace();
            }
            jsonArray.put(jsonObject1);
        }
        try {
            jsonObject.put("data", jsonArray);
            jsonObject.put("volume_path", str_sign);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        s8Message.setInfo(jsonObject.toString());
        manager.sendMqttMsg(publicTopic, s8Message.toString());
    }

    /**
     * Unlike most requests here, the message is built before the manager is checked; with no
     * manager it is built and then dropped. The 1031 reply's "array" goes out as event 46.
     */
    public void getAlbumsList(int pathFlag, int mode, String str_sign) {
        S8Message s8Message = new S8Message(1031, selfId, "111", 1);
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("type", pathFlag);
            jsonObject.put("space", mode);
            jsonObject.put("volume_path", str_sign);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        s8Message.setInfo(jsonObject.toString());
        if (manager != null) {
            manager.sendMqttMsg(publicTopic, s8Message.toString());
        }

    }

    /**
     * Creates an album by name with the given type, space and volume; the 1030 reply is posted as
     * event 47.
     */
    public void createAlbums(String albumName, int pathFlag, int mode, String str_sign) {
        S8Message s8Message = new S8Message(1030, selfId, "111", 1);
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("name", albumName);
            jsonObject.put("type", pathFlag);
            jsonObject.put("space", mode);
            jsonObject.put("volume_path", str_sign);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        s8Message.setInfo(jsonObject.toString());
        if (manager != null) {
            manager.sendMqttMsg(publicTopic, s8Message.toString());
        }
    }

    /**
     * The album is named by its id and given the new name; the 1035 reply is posted as event 38.
     */
    public void renameAlbums(int albumId, String strNewAlbumName, int pathFlag, int mode) {
        S8Message s8Message = new S8Message(1035, selfId, "111", 1);
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("name", strNewAlbumName);
            jsonObject.put("albumId", albumId);
            jsonObject.put("type", pathFlag);
            jsonObject.put("space", mode);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        s8Message.setInfo(jsonObject.toString());
        if (manager != null) {
            manager.sendMqttMsg(publicTopic, s8Message.toString());
        }
    }

    /**
     * Sends only the album id under action 1034; no reply for it is handled here.
     */
    public void deleteAlbum(int id) {
        if (manager == null) {
            return;
        }
        S8Message s8Message = new S8Message(1034, selfId, "111", 1);
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("albumId", id);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        s8Message.setInfo(jsonObject.toString());
        manager.sendMqttMsg(publicTopic, s8Message.toString());
    }

    /**
     * The array gets one entry per element of list, and every entry carries the same path
     * argument; only the size of list is used. The 1033 reply is posted as event 44.
     */
    public void moveToAlbum(int album_id, List<AlbumBean> list, String path) {
        S8Message s8Message = new S8Message(1033, selfId, "111", 1);
        JSONObject jsonObject = new JSONObject();
        JSONArray jsonArray = new JSONArray();
        for (int i = 0; i < list.size(); i++) {
            JSONObject jsonObject1 = new JSONObject();
            try {
                jsonObject1.put("path", path);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            jsonArray.put(jsonObject1);
        }
        try {
            jsonObject.put("data", jsonArray);
            jsonObject.put("albumId", album_id);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        s8Message.setInfo(jsonObject.toString());
        if (manager != null) {
            manager.sendMqttMsg(publicTopic, s8Message.toString());
        }
    }

    /**
     * Requests one page of an album's files; the 1032 reply's "array" goes out as event 45.
     */
    public void getFilesByAlbumId(int album_id, int page, int page_size) {
        S8Message s8Message = new S8Message(1032, selfId, "111", 1);
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("id", album_id);
            jsonObject.put("page", page);
            jsonObject.put("page_size", page_size);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        s8Message.setInfo(jsonObject.toString());
        if (manager != null) {
            manager.sendMqttMsg(publicTopic, s8Message.toString());
        }
    }

    /**
     * Publishes action 1060 with no body; its reply shares event 66 with action 1061.
     */
    public void upgradeFirmwareSystem() {
        if (manager == null) {
            return;
        }
        S8Message s8Message = new S8Message(1060, selfId, "111", 1);
        manager.sendMqttMsg(publicTopic, s8Message.toString());
    }

    /**
     * Sends the caller's URL as "url" under action 1061.
     */
    public void upgradeDAPSystem(String versionUrl) {
        if (manager == null) {
            return;
        }
        S8Message s8Message = new S8Message(1061, selfId, "111", 1);
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("url", versionUrl);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        s8Message.setInfo(jsonObject.toString());
        manager.sendMqttMsg(publicTopic, s8Message.toString());
    }

    /**
     * Records a new upload in history and queues it; the actual request is sent later by
     * dispatchSend.
     */
    public void addSend(TransferFileInfo info) {
        TransferHistory history = new TransferHistory();
        history.name = info.name;
        history.direct = 0;
        // Left empty until the device names a destination; handleUploadFileResponse then writes it
        // through addDstPathForHistory, and pause uses a non-empty dstPath to know the device has
        // a task to stop.
        history.dstPath = "";
        history.total = info.total;
        history.srcPath = info.path;
        history.createTime = System.currentTimeMillis();
        history.uid = remoteId;
        history.type = info.type;
        history.md5 = info.md5;
        history.status = 0;
        history.volume_path = info.volume_path;
        history.nHandle = info.pathFlag;
        // The pathFlag of the transfer info is stored in the row's nHandle column, and resumeSend
        // reads it back from there.
        info.historyId = TransferHistoryDao.insert(history);
        LogUtil.d("TransferManager", "1. session add send");
        // The history id is the queue key, so removeSend and pause can find this entry later.
        addSendQueue(info.historyId, info);
    }

    /**
     * Asks the device to accept an upload (action 1012) with the file's JSON description; the
     * answer is handled by handleUploadFileResponse.
     */
    @Override
    public void sendFileInfo(TransferFileInfo fileInfo) {
        if (manager == null) {
            return;
        }
        S8Message s8Message = new S8Message(1012, selfId, "111", 1);
        s8Message.setInfo(fileInfo.toJson().toString());
        manager.sendMqttMsg(publicTopic, s8Message.toString());
    }

    /**
     * Handles the device's answer to sendFileInfo. A busy code or an empty destination ends in
     * event 58. A named destination is saved to the history row and starts a FileSender over the
     * current data channel.
     */
    private void handleUploadFileResponse(S8Message msg) {
        // Cleared first, so that any reply, even a failed one, lets dispatchSend ask again later.
        hasDispatched = false;
        String info = msg.info;
        if (info != null) {
            try {
                JSONObject jsonObject = new JSONObject(info);
                int code = jsonObject.optInt("code");
                // Code 103 ends here with event 58; no sender is started, and the running send id
                // is left as it was.
                if (code == 103) {
                    LogUtil.d("TransferManager", "handleUploadFileResponse busy");
                    EventBus.send(new EventInfo(58));
                    return;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // Reached also when the JSON check above failed to parse; TransferFileInfo then parses
            // the same raw text itself.
            TransferFileInfo fileInfo = new TransferFileInfo(msg.info);
            // An empty destination path means the device did not accept the file, which is
            // reported as event 58.
            if (!TextUtils.isEmpty(fileInfo.dstPath)) {
                if (fileInfo.historyId != 0) {
                    // A historyId of 0 is taken as "no row", so the destination is not stored and
                    // event 56 is not sent, but the sender still starts.
                    TransferHistoryDao.addDstPathForHistory(fileInfo.historyId, fileInfo.dstPath);
                    EventBus.send(new EventInfo(56, 0));
                }
                LogUtil.d("TransferManager", "handleUploadFileResponseL new task start");
                // The sender writes through the current dataP2PTask; the device reports its end as
                // event 3001 or 3002, and handleEvent then clears senderTask.
                senderTask = new FileSender(fileInfo, dataP2PTask);
                senderTask.start();
            } else {
                // hasDispatched is already false here, but no dispatch is started from this
                // branch.
                EventBus.send(new EventInfo(58));
            }
        }
    }

    /**
     * Puts a stored upload back in the send queue under its existing history id, keeping the
     * device-side destination so the transfer can continue.
     */
    public void resumeSend(TransferHistory transferInfo) {

        TransferFileInfo fileInfo = new TransferFileInfo();
        fileInfo.dstPath = transferInfo.dstPath;
        fileInfo.md5 = transferInfo.md5;
        fileInfo.name = transferInfo.name;
        fileInfo.total = transferInfo.total;
        // The saved byte count becomes the starting offset. For example, a 10,000,000-byte file
        // paused at 4,000,000 resumes from offset 4,000,000 instead of 0.
        fileInfo.offset = transferInfo.transfered;
        fileInfo.type = transferInfo.type;
        fileInfo.path = transferInfo.srcPath;
        fileInfo.historyId = transferInfo.id;
        fileInfo.volume_path = transferInfo.volume_path;
        fileInfo.pathFlag = transferInfo.nHandle;

        addSendQueue(transferInfo.id, fileInfo);
    }

    /**
     * Tells the device to stop the transfer (action is the caller's pause or delete code, with the
     * direction and destination path), then closes the local task for that direction.
     */
    private void stopRunningTask(int action, int direct, String dstPath) {
        S8Message message = new S8Message(action, selfId, "111", 1);
        JSONObject info = new JSONObject();
        try {
            info.put("direct", direct);
            info.put("dstPath", dstPath);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        message.setInfo(info.toString());
        if (manager != null) {
            manager.sendMqttMsg(publicTopic, message.toString());
        }

        // Direct 0 closes only the upload task and direct 1 only the download task; any other
        // value closes neither.
        if (direct == 0) {
            if (senderTask != null) {
                senderTask.close();
                senderTask = null;
            }
        }

        if (direct == 1) {
            if (receiverTask != null) {
                receiverTask.close();
                receiverTask = null;
            }
        }
    }

    /**
     * Stops or removes one transfer. Action 1302 first deletes its history row; for both actions
     * the entry leaves its queue and, if it was running, the device and local task are told to
     * stop.
     */
    public void pause(int action, int direct, TransferHistory history) {
        // deleteTransfer does nothing when manager is null, so in that case the row stays in
        // history although the queue entry is still removed below.
        if (action == 1302) {
            deleteTransfer(history, direct);
        }

        // For uploads the running send id is reset whatever entry is being paused, which lets
        // dispatchSend start another upload after this call.
        if (direct == 0) {
            transferManager.resetSendId();
            transferManager.removeSend(history.id);
            // An empty dstPath means the device has not yet answered the upload request, so there
            // is no device task to stop.
            if (!TextUtils.isEmpty(history.dstPath)) {
                stopRunningTask(action, direct, history.dstPath);
            }
        } else {
            // Read before removeReceive, so that the check still sees whether this entry was the
            // running download.
            boolean isRunning = transferManager.getRunningReceiveId() == history.id;
            transferManager.removeReceive(history.id);
            if (isRunning) {
                transferManager.resetReceiveId();
                stopRunningTask(action, direct, history.dstPath);
            }
        }
    }

    /**
     * Puts a stored download back in the receive queue, keeping its local destination and saved
     * byte count so the receiver can continue from that offset.
     */
    public void resumeDownload(TransferHistory history) {
        TransferFileInfo fileInfo = new TransferFileInfo();
        fileInfo.offset = history.transfered;
        fileInfo.path = history.srcPath;
        fileInfo.name = history.name;
        fileInfo.md5 = history.md5;
        fileInfo.total = history.total;
        fileInfo.dstPath = history.dstPath;
        fileInfo.historyId = history.id;
        addReceiveQueue(history.id, fileInfo);
    }

    /**
     * Deletes the history row, removes the entry from the queue for its direction, and posts event
     * 57 or 56 with the direction.
     */
    public void deleteTransfer(TransferHistory info, int direct) {
        if (manager == null) {
            return;
        }
        // The row is deleted before the queue entry is removed, and only when manager is non-null.
        TransferHistoryDao.deleteTransferHistory(info);
        if (direct == 0) {
            transferManager.removeSend(info.id);

        } else {
            transferManager.removeReceive(info.id);

        }
        // Status 2 and 3 are the values handleEvent writes on 3001 and 3002, so rows the device
        // has already reported on get event 57; all other statuses get 56.
        if (info.status == 2 || info.status == 3) {
            EventBus.send(new EventInfo(57, direct));
        } else {
            EventBus.send(new EventInfo(56, direct));
        }
    }

    /**
     * Reads the status straight from transferManager using the history id as the key.
     */
    public int getTransferStatus(long id) {
        return transferManager.getStatus(id);
    }

    /**
     * Starts the next queued download. Unlike uploads, there is no round trip: the 1013 request is
     * published and the FileReceiver starts at once.
     */
    @Override
    public void dispatchDownload() {
        if (dataP2PTask == null) {
            LogUtil.d("pcm", "dispatchDownload, recreate dataP2pTask");
            createDataChannel();
            sendSdp();
            receiveTaskWaitingFlag = 1;
            return;
        }
        // The same guards as dispatchSend except hasDispatched, which only applies to uploads: ICE
        // connected, no receiver alive, a waiting item, and no running receive id.
        if (iceStatus == 1 && receiverTask == null && !transferManager.waitingReceiveEmpty()
                && transferManager.getRunningReceiveId() == 0) {
            TransferFileInfo info = transferManager.dispatchReceive();
            if (info != null) {
                // Action 1013 tells the device which file to send and from which offset, using the
                // item's JSON.
                S8Message message = new S8Message(1013, this.selfId, "111", 1);
                message.setInfo(info.toJson().toString());
                if (this.manager != null) {
                    this.manager.sendMqttMsg(this.publicTopic, message.toString());
                }
                // The receiver reports through callback, which closes it and dispatches the next
                // download.
                this.receiverTask = new FileReceiver(info, this.callback);
                this.receiverTask.start();
                // Status -1 is written against the local destination path of the download that has
                // just started.
                TransferHistoryDao.updateTransferHistory(info.dstPath, info.offset, -1);
            } else {
                // A null item makes the method call itself, and the guards are checked again each
                // time until the queue is empty or a download is running.
                this.dispatchDownload();
            }
        }
    }

    /**
     * Shared by every FileReceiver this session starts; both paths close the receiver, write its
     * progress to history, free the receive slot and dispatch the next download.
     */
    public final FileReceiver.Callback callback = new FileReceiver.Callback() {

        @Override
        public void onFinish(TransferFileInfo fileInfo) {
            if (receiverTask != null) {
                receiverTask.close();
                receiverTask = null;
            }

            // Action 1300 with no body tells the device the download has finished.
            S8Message message = new S8Message(1300, selfId, "111", 1);
            if (manager != null) {
                manager.sendMqttMsg(publicTopic, message.toString());//添加消息回调
            }

            // The row is marked with status 2 and the file's full size as its byte count.
            TransferHistoryDao.updateTransferHistory(fileInfo.dstPath, fileInfo.total, 2);
            transferManager.resetReceiveId();
            dispatchDownload();
        }

        @Override
        public void onSuspend(TransferFileInfo fileInfo, long offset) {
            LogUtil.d("pcm", "receiver onSuspend");
            if (receiverTask != null) {
                receiverTask.close();
                receiverTask = null;
            }

            // Status 0 with the offset reached, so resumeDownload can later continue from this
            // byte count.
            TransferHistoryDao.updateTransferHistory(fileInfo.dstPath, offset, 0);
            transferManager.resetReceiveId();

            // The queue keeps moving after a suspend; the suspended item starts again only if
            // resumeDownload puts it back.
            dispatchDownload();
        }
    };

    /**
     * Sends the given string as "volumeId" under action 1057; no reply for it is handled here.
     */
    public void formatVolume(String data) {
        if (manager == null) {
            return;
        }
        S8Message s8Message = new S8Message(1057, selfId, "111", 1);
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("volumeId", data);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        s8Message.setInfo(jsonObject.toString());
        manager.sendMqttMsg(publicTopic, s8Message.toString());
    }

    /**
     * Creates a folder; the 1009 reply gives event 42 with the reply when its code is 0, and
     * otherwise event 60 with the code.
     */
    public void createFolder(String folder_name, int mode, String str_path, String str_sign) {
        if (manager == null) {
            return;
        }
        S8Message s8Message = new S8Message(1009, selfId, "111", 1);
        JSONObject jsonObject = new JSONObject();
        try {
            // The "path" key is left out for a null or empty path; name, space and volume_path are
            // always written.
            if (!TextUtils.isEmpty(str_path)) {
                jsonObject.put("path", str_path);
            }
            jsonObject.put("name", folder_name);
            jsonObject.put("space", mode);
            jsonObject.put("volume_path", str_sign);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        s8Message.setInfo(jsonObject.toString());
        manager.sendMqttMsg(publicTopic, s8Message.toString());
    }

    /**
     * Tells the device with action 1099 that the session is ending, then runs the base class
     * teardown.
     */
    @Override
    public void close() {
        S8Message message = new S8Message(1099, selfId, "111", 1);
        if (manager != null) {
            manager.sendMqttMsg(publicTopic, message.toString());
        }
        super.close();
    }

    /**
     * Returns true only when the file's canonical path starts with the folder's canonical path
     * followed by a separator. For folder /data/thumb, /data/thumb/ab.png passes and
     * /data/thumbs/ab.png does not. Any IOException gives false.
     */
    private static boolean isInsideFolder(File folder, File file) {
        try {
            String base = folder.getCanonicalPath();
            // The added separator stops a neighbouring folder whose name merely begins with the
            // same text from counting as inside.
            if (!base.endsWith(File.separator)) {
                base = base + File.separator;
            }
            return file.getCanonicalPath().startsWith(base);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * 根据p2pConnectId，产生对应remoteId
     */
    public static String getP2pId(String p2pId) {
        // The number is shifted by 100000000 as an int and then multiplied by 10 as a long. For
        // "42": 42 + 100000000 = 100000042, times 10 gives 1000000420, so the result is
        // "ur1000000420". Non-numeric input throws NumberFormatException, and values above
        // 2047483647 wrap negative before the multiply.
        int n = Integer.parseInt(p2pId) + 100000000;
        return "ur" + n * 10L;
    }

}
