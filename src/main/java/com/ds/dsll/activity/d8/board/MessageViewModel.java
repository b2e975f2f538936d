/*
 * Process-wide holder of the message board list and its paging state, shared by the list and edit
 * screens. The user's id, nickname and derived selfId are read from preferences when the singleton
 * is first built. Each request type uses its own slot of a four-slot DisposeArray: 0 for add, 1
 * for edit, 2 for delete and 3 for load. Results reach the screens by updating messageList and
 * then sending EventBus event 100. Add, edit and delete also tell the device over MQTT, using info
 * types 1, 2 and 3 respectively.
 */
package com.ds.dsll.activity.d8.board;

import android.annotation.SuppressLint;
import android.text.TextUtils;
import android.widget.Toast;

import com.ds.dsll.MyApplication;
import com.ds.dsll.activity.MainActivity;
import com.ds.dsll.activity.d8.board.data.BoardMessage;
import com.ds.dsll.bean.AddBoardMsgBean;
import com.ds.dsll.bean.EditBoardMsgBean;
import com.ds.dsll.bean.GetBoardMsgResponseBean;
import com.ds.dsll.bean.Response;
import com.ds.dsll.mqtt.MqttManager;
import com.ds.dsll.rtc.conncetion.CallSession;
import com.ds.dsll.rtc.conncetion.D8Message;
import com.ds.dsll.module.http.DisposeArray;
import com.ds.dsll.rtc.http.HttpContext;
import com.ds.dsll.module.http.RespObserver;
import com.ds.dsll.module.base.route.EventBus;
import com.ds.dsll.module.base.route.EventInfo;
import com.ds.dsll.rtc.util.LogUtil;
import com.ds.dsll.utis.SharePerenceUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class MessageViewModel {
    public static MessageViewModel instance;
    /**
     * Pages are appended here and the list is cleared only by a refreshing load; getData hands out
     * this same object, so screens see changes in place.
     */
    public List<BoardMessage> messageList = new ArrayList<>();
    /**
     * page is the next 1-based page to request; hasMore turns false after a page with fewer than
     * pageSize rows.
     */
    public int page = 1;
    public int pageSize = 20;
    public boolean hasMore = true;
    public DisposeArray disposeArray = new DisposeArray(4);
    public String userId = "";
    public String nickName;
    public SharePerenceUtils sharePerenceUtils;
    public String token;
    public String selfId;

    /**
     * Token, userId and nickName are read once here. Because the instance is kept for the process,
     * later preference changes are not seen here. Requests read the current token instead.
     */
    public MessageViewModel() {
        sharePerenceUtils = new SharePerenceUtils(MyApplication.getAppContext());
        token = (String) sharePerenceUtils.getUserPreferences().get("token");
        userId = (String) sharePerenceUtils.getUserPreferences().get("userId");
        nickName = (String) sharePerenceUtils.getUserPreferences().get("nickName");
        // Used as the sender id in every device notification.
        selfId = CallSession.getP2pId(userId);
    }

    /**
     * Created lazily on first use, with a double check under the class lock so concurrent first
     * calls build only one instance.
     */
    public static MessageViewModel getInstance() {
        if (instance == null) {
            synchronized (MessageViewModel.class) {
                if (instance == null) {
                    instance = new MessageViewModel();
                }
            }
        }
        return instance;
    }

    public void addData(String title, String identify, String msg, String voiceUrl, String duration,String p2pId) {
        AddBoardMsgBean addBoardMsgBean = new AddBoardMsgBean();
        addBoardMsgBean.msg = msg;
        addBoardMsgBean.identity = identify;
        addBoardMsgBean.voiceTime = duration;
        // A non-empty voice URL makes this a voice message (type 1); otherwise it is text (type
        // 0), matching how the list screen picks an editor.
        if (!TextUtils.isEmpty(voiceUrl)) addBoardMsgBean.type = 1;
        else addBoardMsgBean.type = 0;
        addBoardMsgBean.userId = userId;
        addBoardMsgBean.url = voiceUrl;
        addBoardMsgBean.title = title;
        disposeArray.set(0, HttpContext.apply(HttpContext.getApi().addBoardMsg(addBoardMsgBean, (String) sharePerenceUtils.getUserPreferences().get("token")))
                .subscribeWith(new RespObserver<Response>() {
                    public void onCompleted(int code, Response response) {
                        // Success means a non-null data field; then the device is notified and the
                        // list reloads from page 1. Failure is silent.
                        if (response != null && response.data != null) {
                            disposeArray.dispose(0);
                            BoardMessage boardMessage = new BoardMessage();
                            boardMessage.setType(addBoardMsgBean.type);
                            boardMessage.setTime(System.currentTimeMillis());
                            boardMessage.setTitle(addBoardMsgBean.title);
                            boardMessage.setVoiceUrl(voiceUrl);
                            boardMessage.setMsg(addBoardMsgBean.msg);
                            boardMessage.setDurationDesc(duration);
                            // response.data is parsed with Long.parseLong, so it must be the new
                            // id as a decimal string.
                            boardMessage.setMsgId(Long.parseLong((String) response.data));
                            boardMessage.setDeviceId(identify);
                            boardMessage.setUserId(userId);
                            boardMessage.setNickName(nickName);
                            notifyDevice(p2pId,1);
                            loadData(true, identify);
                        }
                    }
                }));
    }

    public void editData(int position, BoardMessage message, String voiceTime, String p2pId) {
        EditBoardMsgBean editBoardMsgBean = new EditBoardMsgBean();
        editBoardMsgBean.id = message.getMsgId();
        editBoardMsgBean.msg = message.getMsg();
        editBoardMsgBean.title = message.getTitle();
        editBoardMsgBean.url = message.getVoiceUrl();
        editBoardMsgBean.voiceTime = voiceTime;
        disposeArray.set(1, HttpContext.apply(HttpContext.getApi().editBoardMsg(editBoardMsgBean, (String) sharePerenceUtils.getUserPreferences().get("token")))
                .subscribeWith(new RespObserver<Response>() {
                    public void onCompleted(int code, Response response) {
                        disposeArray.dispose(1);
                        // Failure only when both the transport code and the body code are
                        // non-zero, or the body is missing; for example, code 0 counts as success
                        // even with a null response.
                        if (code != 0 && (response == null || response.code != 0)) {
                            Toast.makeText(MyApplication.getAppContext(), "修改失败", Toast.LENGTH_SHORT).show();
                        } else {
                            notifyDevice(p2pId,2);
                            LogUtil.d("pcm", "edit board msg ok");
                            Toast.makeText(MyApplication.getAppContext(), "修改成功", Toast.LENGTH_SHORT).show();
                            // position must still index the same entry in messageList; if the list
                            // has since shrunk below it, the entry is not replaced.
                            if (position < messageList.size()) messageList.set(position, message);
                            EventBus.send(new EventInfo(100));
                        }
                    }
                }));
    }

    /**
     * Publishes {"type": type} inside a D8Message to the topic "camera/d8/<callId>/cmd". If
     * MainActivity has no MQTT manager, nothing is sent.
     */
    private void notifyDevice(String callId, int type){
        String topic = "camera/d8/"+ callId +"/cmd";
        D8Message d8Message = new D8Message(20,selfId,2);
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("type",type);
        }catch (JSONException e){
            e.printStackTrace();
        }
        d8Message.setInfo(jsonObject.toString());
        MqttManager mqttManager = MainActivity.mqttManager;
        if(mqttManager != null)mqttManager.sendMqttMsg(topic,d8Message.toString());
    }

    public List<BoardMessage> getData() {
        return messageList;
    }

    public boolean getHasMore() {
        return hasMore;
    }

    /**
     * A refresh resets paging and empties the list before the request. A non-refresh call after
     * the last page makes no request and sends no event.
     */
    public void loadData(boolean refresh, String identify) {
        if (refresh) {
            page = 1;
            hasMore = true;
            messageList.clear();
        }
        LogUtil.d("pcm", "loadData, page:" + page);
        if (hasMore) {
            getBoardMsg(identify);
        }
    }

    /**
     * Returns messageList straight away, before the response arrives; the rows are appended to
     * that same list later.
     */
    private List<BoardMessage> getBoardMsg(String identify) {
        disposeArray.set(3, HttpContext.apply(HttpContext.getApi().getBoardMsg(identify, page, pageSize, (String) sharePerenceUtils.getUserPreferences().get("token")))
                .subscribeWith(new RespObserver<GetBoardMsgResponseBean>() {
                    public void onCompleted(int code, GetBoardMsgResponseBean bean) {
                          if (bean != null && bean.data != null && bean.data.rows != null && bean.data.rows.size() > 0) {
                            List<GetBoardMsgResponseBean.DataBean.RowsBean> rows = bean.data.rows;
                            for (int i = 0; i < rows.size(); i++) {
                                GetBoardMsgResponseBean.DataBean.RowsBean row = rows.get(i);
                                BoardMessage boardMessage = new BoardMessage();
                                boardMessage.setMsgId(row.id);
                                boardMessage.setMsg(row.msg);
                                boardMessage.setTitle(row.title);
                                boardMessage.setTime(row.messageTime);
                                boardMessage.setType(row.type);
                                boardMessage.setUserId(row.userId);
                                boardMessage.setNickName(row.nickname);
                                boardMessage.setAvatar(row.avatar);
                                boardMessage.setVoiceUrl(row.url);
                                boardMessage.setDeviceId(row.identity);
                                boardMessage.setDurationDesc(row.voiceTime);
                                messageList.add(boardMessage);
                            }
                            // With pageSize 20, a full page of 20 rows moves page to 2, while 7
                            // rows set hasMore to false and leave page alone; an empty or missing
                            // rows list changes neither.
                            if (rows.size() < pageSize) hasMore = false;
                            else page++;
                        }
                        // Sent whatever the response was, so the list screen always re-reads the
                        // list and the load-more flag.
                        EventBus.send(new EventInfo(100));
                    }
                }));
        return messageList;
    }

    @SuppressLint("AutoDispose")
    public void delete(String ids,String callId,String p2pId) {
        disposeArray.set(2, HttpContext.apply(HttpContext.getApi().deleteBoardMsg(ids, (String) sharePerenceUtils.getUserPreferences().get("token")))
                .subscribeWith(new RespObserver<Response>() {
                    public void onCompleted(int code, Response response) {
                       loadData(true, callId);
                       notifyDevice(p2pId,3);
                    }
                }));
    }
}
