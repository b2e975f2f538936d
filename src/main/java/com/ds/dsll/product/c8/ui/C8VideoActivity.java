/*
 * Shows live video from a remote unit and lets the user talk back and open a door. initData reads
 * the intent extras, builds a C8CallSession, registers it with SessionManager and subscribes to
 * events. setDataToView then makes this activity the session's P2pTask callback and starts
 * monitoring, and decoded frames come back through onFrame onto videoSurface. The session must
 * exist before setDataToView runs. onDestroy hangs up and stops PCM playback unless another device
 * took the call, then clears the shared session and disposes the event subscription.
 */
package com.ds.dsll.product.c8.ui;

import android.Manifest;
import android.os.Vibrator;
import android.widget.Toast;

import androidx.annotation.NonNull;

import com.ds.dsll.R;
import com.ds.dsll.module.base.dialog.BaseDialogFragment;
import com.ds.dsll.module.base.dialog.TextDialog;
import com.ds.dsll.module.base.route.EventInfo;
import com.ds.dsll.module.base.route.EventObserver;
import com.ds.dsll.module.base.ui.BaseActivity;
import com.ds.dsll.module.base.view.ActionView;
import com.ds.dsll.module.data.UserData;
import com.ds.dsll.module.task.TaskResult;
import com.ds.dsll.old.minisdk.video.VideoSurface;
import com.ds.dsll.product.c8.C8CallSession;
import com.ds.dsll.product.c8.task.C8OpenDoorTask;
import com.ds.dsll.product.d8.audio.PcmPlayManager;
import com.ds.dsll.product.d8.conncetion.P2pTask;
import com.ds.dsll.product.d8.conncetion.SessionManager;
import com.permissionx.guolindev.PermissionX;
import com.permissionx.guolindev.callback.RequestCallback;

import io.reactivex.disposables.Disposable;

import java.util.List;

public class C8VideoActivity extends BaseActivity implements P2pTask.Callback {

    public String sn;

    /**
     * The tag holds TAG_CLOSE or TAG_OPEN and is the only record of the voice state. handleClick
     * casts it to int, so initView must set it before any click arrives.
     */
    public ActionView  voiceActionBtn;
    public static final int TAG_CLOSE = 1;
    public static final int TAG_OPEN = 2;
    public VideoSurface videoSurface;
    public String remoteId; //门口机名
    public String userId; // 当前登录用户
    public Disposable disposable;
    public C8CallSession session;

    /**
     * True when the intent extra key_from is 1. In that case the voice button starts in the closed
     * state.
     */
    public boolean onCall = false;
    /**
     * Set once another device has answered. onDestroy then leaves the call and PCM playback alone.
     */
    public boolean isBusy = false;
    public final boolean isTest=false;


    @Override
    public int getLayoutId() {
        return R.layout.activity_c8_video;
    }

    @Override
    public void handleClick(int id) {
        super.handleClick(id);
        if (id == R.id.back_btn) {
            finish();
        } else if(id==R.id.open_door){
            openDoor();
        } else if(id==R.id.voice_btn) {
            // When voice is off, RECORD_AUDIO is requested first. The button and the session
            // switch on only if every permission is granted, so a denial leaves the closed state
            // as it was.
            if((int)voiceActionBtn.getTag()==TAG_CLOSE) {
                PermissionX.init(this)
                        .permissions(Manifest.permission.RECORD_AUDIO)
                        .request(new RequestCallback() {
                            @Override
                            public void onResult(boolean allGranted, @NonNull List<String> grantedList, @NonNull List<String> deniedList) {
                                if (allGranted) {
                                    voiceActionBtn.setTag(TAG_OPEN);
                                    voiceActionBtn.setImageView(R.mipmap.ico_duijiang_yuyin_on);
                                    voiceActionBtn.setText("关闭语音");
                                    openVoice();
                                }
                            }
                        });
            }else{
                voiceActionBtn.setTag(TAG_CLOSE);
                voiceActionBtn.setImageView(R.mipmap.ico_duijiang_yuyin_off);
                voiceActionBtn.setText("打开语音");
                closeVoice();
            }
        }
    }

    @Override
    public void iceStatusChange(int status) {
    }

    private void openVoice() {
        session.openVoice();
    }

    private void closeVoice() {
        session.closeVoice();
    }

    private void openDoor() {
        // A confirmation dialog guards the door command. Only the right button sends the task, and
        // the left button does nothing.
        TextDialog textDialog = new TextDialog();
        textDialog.setBottomAction(new int[]{R.string.comm_cancel, R.string.comm_sure});
        textDialog.setTitle(R.string.tele_open_door);
        textDialog.setItemClick(new BaseDialogFragment.ItemClick() {
            @Override
            public void onRight() {
                // The task is addressed by the device sn. On success it shows a toast and vibrates
                // for one second; on failure it only shows a toast.
                C8OpenDoorTask task=new C8OpenDoorTask(sn, new TaskResult() {
                    @Override
                    public void taskComplete(Object t) {
                        Toast.makeText(C8VideoActivity.this, "开启门禁成功", Toast.LENGTH_SHORT).show();
                        vibrator();
                    }

                    @Override
                    public void taskFailed(int errCode, String errMsg) {
                        Toast.makeText(C8VideoActivity.this, "开启门禁失败", Toast.LENGTH_SHORT).show();
                    }
                },true);
                task.action();
            }
            @Override
            public void onLeft() {
            }
        });
        textDialog.show(mFragmentManager, "teleOpenDoor");
    }

    @Override
    public void initData() {
        super.initData();
        sn = getIntent().getStringExtra("deviceSn");
        // If the extra is missing it defaults to 0, so onCall becomes false.
        onCall = getIntent().getIntExtra("key_from", 0) == 1 ? true : false;
        remoteId = getIntent().getStringExtra("p2pId");
        userId = UserData.INSTANCE.getUserId();
        session = new C8CallSession(this, userId, remoteId, 0, onCall);
        // The session is registered globally here and set back to null in onDestroy.
        SessionManager.getInstance().setC8Session(session);
        disposable = new EventObserver(true) {
            @Override
            public void onEvent(EventInfo info) {
                // another device has already answered the call
                if (info.what == 5) {
                    // Marking busy first makes onDestroy skip the hang-up when delayFinish closes
                    // the screen 800 ms later.
                    isBusy = true;
                    Toast.makeText(C8VideoActivity.this, "已有其他设备进行接听", Toast.LENGTH_SHORT).show();
                    delayFinish(800L);
                }
            }
        };
    }

    @Override
    public void initView() {
        super.initView();
        findViewById(R.id.back_btn).setOnClickListener(this);
        findViewById(R.id.open_door).setOnClickListener(this);

        voiceActionBtn = findViewById(R.id.voice_btn);
        voiceActionBtn.setOnClickListener(this);
        // If onCall is false, the button starts as open. If onCall is true, it starts closed and
        // the user must enable voice themselves.
        if (!onCall) {
            voiceActionBtn.setTag(TAG_OPEN);
            voiceActionBtn.setImageView(R.mipmap.ico_duijiang_yuyin_on);
            voiceActionBtn.setText("关闭语音");
        }else{
            voiceActionBtn.setTag(TAG_CLOSE);
            voiceActionBtn.setImageView(R.mipmap.ico_duijiang_yuyin_off);
            voiceActionBtn.setText("打开语音");

        }
        videoSurface = findViewById(R.id.remote_video);
    }

    @Override
    public void setDataToView() {
        super.setDataToView();
        // The callback is attached before callForMonitor so that frames arriving right after the
        // call starts reach onFrame.
        session.setP2pTaskCallBack(this);
        session.callForMonitor();
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        if(!isBusy) {
            session.hangUpForMonitor();
            PcmPlayManager.getInstance().stopPlay();
        }
        SessionManager.getInstance().setC8Session(null);
        disposable.dispose();
    }

    @Override
    public void onFrame(byte[] rgb, int width, int height) {
        // Frames that arrive while there is no surface are dropped.
        if (videoSurface == null) return;
        videoSurface.update(rgb, width, height);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void vibrator() {
        Vibrator vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
        vibrator.vibrate(1000L);
    }
}
