/*
 * Holds the message board list for one device and makes the board's server calls: paged loading,
 * adding, editing and deleting messages. Callers get the shared instance through getInstance and
 * read messageList and hasMore, which the load callback updates when each response arrives. A
 * successful add or edit, and any completed delete, reloads the list from page one and publishes a
 * small JSON command over MQTT to the device's cmd topic. Loaded pages are not returned to the
 * caller; they are announced with an event of id 100 on the event bus, so views should redraw from
 * getData when that event arrives.
 */
package com.ds.dsll.old.activity.d8.board;

import android.annotation.SuppressLint;
import android.text.TextUtils;
import android.widget.Toast;

import com.ds.dsll.app.AppContext;
import com.ds.dsll.module.base.route.EventBus;
import com.ds.dsll.module.base.route.EventInfo;
import com.ds.dsll.module.base.util.LogUtil;
import com.ds.dsll.module.data.UserData;
import com.ds.dsll.module.http.DisposeArray;
import com.ds.dsll.module.http.HttpContext;
import com.ds.dsll.module.http.RespObserver;
import com.ds.dsll.module.http.bean.response.Response;
import com.ds.dsll.old.activity.d8.board.data.BoardMessage;
import com.ds.dsll.old.bean.AddBoardMsgBean;
import com.ds.dsll.old.bean.EditBoardMsgBean;
import com.ds.dsll.old.bean.GetBoardMsgResponseBean;
import com.ds.dsll.product.d8.bean.AlbumBean;
import com.ds.dsll.product.d8.conncetion.CallSession;
import com.ds.dsll.product.d8.conncetion.D8Message;

import java.util.ArrayList;
import java.util.List;
import java.util.StringJoiner;

import org.json.JSONException;
import org.json.JSONObject;

public class MessageViewModel {

    /**
     * Created lazily by getInstance, so the list, paging state and user values below persist
     * across every screen that uses it.
     */
    public static MessageViewModel instance;

    /**
     * Accumulates rows across pages and is the same list object that getData hands out. A refresh
     * clears it and the response callback appends to it.
     */
    public final List<BoardMessage> messageList = new ArrayList<>();

    /**
     * Next page to request, starting at 1. It advances only after a full page of pageSize rows
     * arrives.
     */
    public int page = 1;

    public final int pageSize = 20;

    /**
     * Cleared when a page returns fewer than pageSize rows. While it is false, a non-refresh
     * loadData sends no request.
     */
    public boolean hasMore = true;

    /**
     * Holds one subscription per kind of request: slot 0 for add, 1 for edit, 2 for delete and 3
     * for page load.
     */
    public final DisposeArray disposeArray = new DisposeArray(4);

    public String userId = "";

    public final String token;

    public final String nickName;

    /**
     * P2P id derived from the user id at construction, sent as the sender of every device
     * notification.
     */
    public final String selfId;

    /**
     * Token, user id and nick name are read once here. Because the instance is reused, values that
     * change later in UserData are not picked up here. Requests read the current token instead.
     */
    public MessageViewModel() {
        token = UserData.INSTANCE.getToken();
        userId = UserData.INSTANCE.getUserId();
        nickName = UserData.INSTANCE.getNickName();
        selfId = CallSession.getP2pId(userId);
    }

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

    public List<BoardMessage> getData() {
        return messageList;
    }

    public boolean getHasMore() {
        return hasMore;
    }

    /**
     * With isRefresh true, page and hasMore are reset and the list is emptied before page 1 is
     * requested. Otherwise the next page is requested only while hasMore is true; when it is false
     * nothing is sent and no event 100 follows. identify is passed to the server request as the
     * board identifier.
     */
    public void loadData(boolean isRefresh,String identify) {
        if (isRefresh) {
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
     * Fills messageList asynchronously. The returned list is the shared one as it stands when the
     * request is made, so it does not yet hold the new page.
     */
    private List<BoardMessage> getBoardMsg(String identify) {
        disposeArray.set(3, HttpContext.apply(HttpContext.getApi().getBoardMsg(identify, page, pageSize, UserData.INSTANCE.getToken())).subscribeWith(new RespObserver<GetBoardMsgResponseBean>() {
            @Override
            public void onCompleted(int requestCode, GetBoardMsgResponseBean bean) {
                // A null or empty rows list changes neither page nor hasMore, so a later
                // non-refresh call asks for the same page again.
                if (bean != null && bean.data != null && bean.data.rows != null && bean.data.rows.size() > 0) {
                    List<GetBoardMsgResponseBean.DataBean.RowsBean> rows = bean.data.rows;
                    for (int i = 0; i < rows.size(); i++) {
                        GetBoardMsgResponseBean.DataBean.RowsBean rowsBean = rows.get(i);
                        BoardMessage boardMessage = new BoardMessage();
                        boardMessage.setMsgId(rowsBean.id);
                        boardMessage.setMsg(rowsBean.msg);
                        boardMessage.setTitle(rowsBean.title);
                        boardMessage.setTime(rowsBean.messageTime);
                        boardMessage.setType(rowsBean.type);
                        boardMessage.setUserId(rowsBean.userId);
                        boardMessage.setNickName(rowsBean.nickname);
                        boardMessage.setAvatar(rowsBean.avatar);
                        boardMessage.setVoiceUrl(rowsBean.url);
                        boardMessage.setOriUrl(rowsBean.oriUrl);
                        boardMessage.setDeviceId(rowsBean.identity);
                        boardMessage.setDurationDesc(rowsBean.voiceTime);
                        messageList.add(boardMessage);
                    }

                    // With pageSize 20, a response of 20 rows moves page from 1 to 2. A response
                    // of 7 rows marks the end and leaves page where it was.
                    if (rows.size() < pageSize) {
                        hasMore = false;
                    } else {
                        page++;
                    }
                }

                // Sent after every completed response, including responses with no rows.
                EventBus.send(new EventInfo(100));
            }

        }));
        return messageList;
    }

    /**
     * A non-empty voiceUrl makes this a type 1 request carrying that URL. Otherwise it is type 0,
     * carrying the images' short URLs joined by commas. On success the device is notified with
     * type 1 and deviceId's board is reloaded from page 1.
     */
    public void addData(String title, String deviceId, String msgString, List<AlbumBean> imageFileList, String voiceUrl, String voiceTime, String p2pId) {
        final AddBoardMsgBean addBoardMsgBean = new AddBoardMsgBean();
        addBoardMsgBean.msg = msgString;
        addBoardMsgBean.identity = deviceId;
        addBoardMsgBean.voiceTime = voiceTime;
        if (!TextUtils.isEmpty(voiceUrl)) {
            addBoardMsgBean.type = 1;
            addBoardMsgBean.url = voiceUrl;
        } else {
            addBoardMsgBean.type = 0;
            // Two images with short URLs a and b give "a,b", and an empty list gives an empty
            // string. imageFileList must not be null on this branch.
            StringJoiner stringJoiner = new StringJoiner(",");
            for (int i = 0; i < imageFileList.size(); i++) {
                stringJoiner.add(imageFileList.get(i).shortUrl);
            }
            addBoardMsgBean.url = stringJoiner.toString();
        }
        addBoardMsgBean.userId = this.userId;
        addBoardMsgBean.title = title;
        disposeArray.set(0, HttpContext.apply(HttpContext.getApi().addBoardMsg(addBoardMsgBean, UserData.INSTANCE.getToken())).subscribeWith(new RespObserver<Response>() {
            @Override
            public void onCompleted(int requestCode, Response response) {
                // Success requires non-null data, which is parsed as the new message id. Any other
                // response does nothing.
                if (response != null && response.data != null) {
                    disposeArray.dispose(0);

                    BoardMessage boardMessage = new BoardMessage();
                    boardMessage.setType(addBoardMsgBean.type);
                    boardMessage.setTime(System.currentTimeMillis());
                    boardMessage.setTitle(addBoardMsgBean.title);
                    boardMessage.setVoiceUrl(voiceUrl);
                    boardMessage.setOriUrl(addBoardMsgBean.url);
                    boardMessage.setMsg(addBoardMsgBean.msg);
                    boardMessage.setDurationDesc(voiceTime);
                    boardMessage.setMsgId(Long.parseLong((String) response.data));
                    boardMessage.setDeviceId(deviceId);
                    boardMessage.setUserId(userId);
                    boardMessage.setNickName(nickName);
                    notifyDevice(p2pId,1);
                    loadData(true,deviceId);
                }

            }
        }));
    }

    /**
     * Once the call completes, the board for deviceId is reloaded from page 1 and the device is
     * notified with type 3. The content of the response is not examined.
     */
    @SuppressLint("AutoDispose")
    public void delete(String id, String deviceId, String p2pId) {
        disposeArray.set(2, HttpContext.apply(HttpContext.getApi().deleteBoardMsg(id, UserData.INSTANCE.getToken())).subscribeWith(new RespObserver<Response>() {
            @Override
            public void onCompleted(int requestCode, Response response) {
                loadData(true,deviceId);
                notifyDevice(p2pId,3);
            }
        }));
    }

    /**
     * Sends the message's current id, text and title, plus the attachments' short URLs joined by
     * commas as addData does. Success means a zero requestCode or a zero response code. It
     * notifies the device with type 2, shows a toast and reloads deviceId's board; any other
     * result only shows a failure toast.
     */
    public void editData(BoardMessage boardMessage, String voiceTime, String p2pId,List<AlbumBean> imageFileList,String deviceId) {
        final EditBoardMsgBean editBoardMsgBean = new EditBoardMsgBean();
        editBoardMsgBean.id = boardMessage.getMsgId();
        editBoardMsgBean.msg = boardMessage.getMsg();
        editBoardMsgBean.title = boardMessage.getTitle();

        StringJoiner stringJoiner = new StringJoiner(",");
        for (int i = 0; i < imageFileList.size(); i++) {
            stringJoiner.add(imageFileList.get(i).shortUrl);
        }
        editBoardMsgBean.url = stringJoiner.toString();
        editBoardMsgBean.voiceTime = voiceTime;
        disposeArray.set(1, HttpContext.apply(HttpContext.getApi().editBoardMsg(editBoardMsgBean, UserData.INSTANCE.getToken())).subscribeWith(new RespObserver<Response>() {
            @Override
            public void onCompleted(int requestCode, Response response) {
                // Slot 1 is released before the result is examined, so it never keeps a finished
                // subscription.
                disposeArray.dispose(1);
                if (requestCode == 0 || (response != null && response.code == 0)) {
                    notifyDevice(p2pId,2);
                    LogUtil.d("pcm", "edit board msg ok");
                    Toast.makeText(AppContext.getApplicationContext(), "修改成功", Toast.LENGTH_SHORT).show();
                    loadData(true,deviceId);
                }else {
                    Toast.makeText(AppContext.getApplicationContext(), "修改失败", Toast.LENGTH_SHORT).show();
                }
            }
        }));
    }

    /**
     * Publishes to camera/d8/<p2pId>/cmd a D8Message from selfId whose info is {"type": n}.
     * Callers pass 1 after an add, 2 after an edit and 3 after a delete. When no MQTT client is
     * available, the notification is dropped without error.
     */
    private void notifyDevice(String p2pId,int type) {
        String topic = "camera/d8/" + p2pId + "/cmd";
        D8Message d8Message = new D8Message(0x14,selfId,0x02);
        JSONObject jsonObject = new JSONObject();
        try {
            // If put failed here, the info sent would be the empty object "{}".
            jsonObject.put("type", type);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        d8Message.setInfo(jsonObject.toString());
        if (AppContext.getMqtt()!=null){
            AppContext.getMqtt().sendMqttMsg(topic,d8Message.toString());

        }
    }


}
