/*
 * Screen for creating a new grow task or viewing and editing an existing one, with the mode chosen
 * by whether a serialized task arrives in the intent under "data". initData reads the intent
 * extras and token. initView wires the title and content editors, member list, media strip and
 * duration toggle, and for an existing task fills them from the bean; setDataToView then loads the
 * selectable users. On commit, each media entry is either mapped back to its stored server URL or
 * uploaded, and the resulting URLs collect in urlList; once there is one URL per entry, addTask
 * sends an insert or update request. Slots 0, 1 and 2 of disposeArray hold the user-load, save and
 * delete requests.
 */
package com.ds.dsll.product.d8.ui.grow;

import android.net.Uri;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ds.dsll.R;
import com.ds.dsll.app.AppContext;
import com.ds.dsll.module.base.dialog.BaseDialogFragment;
import com.ds.dsll.module.base.dialog.ProgressDialog;
import com.ds.dsll.module.base.dialog.TextDialog;
import com.ds.dsll.module.base.ui.BaseActivity;
import com.ds.dsll.module.base.util.FileUtil;
import com.ds.dsll.module.data.UserData;
import com.ds.dsll.module.http.DisposeArray;
import com.ds.dsll.module.http.HttpContext;
import com.ds.dsll.module.http.RespObserver;
import com.ds.dsll.module.http.bean.request.AddD8TaskBean;
import com.ds.dsll.module.http.bean.request.EditD8TaskBean;
import com.ds.dsll.module.http.bean.response.D8TaskListBean;
import com.ds.dsll.module.http.bean.response.D8UsersBean;
import com.ds.dsll.module.http.bean.response.Response;
import com.ds.dsll.module.task.TaskResult;
import com.ds.dsll.module.task.UploadFileTask;
import com.ds.dsll.old.activity.d8.board.VoiceEditViewModel;
import com.ds.dsll.old.utis.ToastUtil;
import com.ds.dsll.old.view.MaxByteLengthEditText;
import com.ds.dsll.product.d8.conncetion.CallSession;
import com.ds.dsll.product.d8.conncetion.D8Message;
import com.ds.dsll.product.d8.ui.grow.view.AddMediaDialog;
import com.ds.dsll.product.d8.ui.grow.view.SelectTimeDialog;
import com.luck.picture.lib.entity.LocalMedia;
import com.luck.picture.lib.manager.SelectedManager;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

//任务详情
public class TaskItemActivity extends BaseActivity {
    /**
     * Task date: the "SelDate" extra for a new task, or the bean's createTime when editing; it is
     * sent as taskTime only on insert.
     */
    public String selDate;
    public ImageView durationIv;
    public TextView durationTv;
    public LinearLayout memberLayout;
    public RecyclerView selUserRv;
    public MaxByteLengthEditText titleEt;
    public TextView titleCountTv;
    public MaxByteLengthEditText contentEt;
    public RecyclerView mediaRv;
    public TextView contentCountTv;
    public TaskMediaAdapter addMediaAdapter;
    public TextView commitTv;
    public TextView deleteBtn;
    public View dividerView;
    public String deviceId;
    public D8TaskListBean.DataBean dataBean;
    /**
     * Duration requirement in minutes, where 0 means none; it is set from the time dialog,
     * restored from dataBean.duration, and reset to 0 when cleared.
     */
    public int durationMinute;
    public String token;
    public ProgressDialog progressDialog;
    /**
     * Rebuilt on every commit; the commit loop and the upload callbacks append to it, and its size
     * reaching the media count is the signal that triggers addTask.
     */
    public List<String> urlList = Collections.synchronizedList(new ArrayList<>());
    /**
     * Maps each media entry shown for an existing task to its stored URL from contentmedia, so
     * commit can reuse that URL instead of uploading again.
     */
    public final Map<String, String> urlMap = new HashMap<>();
    public SelectUserAdapter userAdapter;
    /**
     * Slot 0 holds the user list request, slot 1 the insert or update, and slot 2 the delete; each
     * callback disposes its own slot.
     */
    public final DisposeArray disposeArray = new DisposeArray(3);
    /**
     * Device id used only to build the MQTT topic after a task is created.
     */
    public String p2pId;

    @Override
    public void initData() {
        super.initData();
        deviceId = getIntent().getStringExtra("deviceId");
        // A null bean means create mode; initView and addTask both branch on this.
        dataBean = (D8TaskListBean.DataBean) getIntent().getSerializableExtra("data");
        token = UserData.INSTANCE.getToken();
        p2pId = getIntent().getStringExtra("p2pId");
    }

    @Override
    public void initView() {
        super.initView();

        findViewById(R.id.left_image_view).setOnClickListener(this);
        TextView titleTv = findViewById(R.id.center_text_view);
        RelativeLayout statusLayout = findViewById(R.id.status_layout);

        titleEt = findViewById(R.id.title_input);
        // The limit is set through setMaxByteLength, while the counter below shows String length
        // in characters.
        titleEt.setMaxByteLength(38);
        titleCountTv = findViewById(R.id.title_count);
        contentCountTv = findViewById(R.id.content_count);

        commitTv = findViewById(R.id.commit_btn);
        commitTv.setOnClickListener(this);
        // Starts disabled and is enabled only by the title watcher once the title is non-empty.
        commitTv.setEnabled(false);

        selUserRv = findViewById(R.id.user_list);
        LinearLayoutManager linearLayoutManager1 = new LinearLayoutManager(this, RecyclerView.HORIZONTAL, false);
        selUserRv.setLayoutManager(linearLayoutManager1);
        userAdapter = new SelectUserAdapter();
        selUserRv.setAdapter(userAdapter);

        titleEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Untrimmed length, so a title of only spaces still enables commit; for example,
                // five characters show "5/38".
                int length = titleEt.getText().toString().length();
                titleCountTv.setText(String.format("%s/38", length));
                commitTv.setEnabled(length > 0);
            }
        });
        contentEt = findViewById(R.id.content_input);
        contentEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Counter only; content may be empty and never affects whether commit is enabled.
                contentCountTv.setText(String.format("%s/500", contentEt.getText().toString().length()));
            }
        });
        contentEt.setMaxByteLength(500);
        findViewById(R.id.add_media_layout).setOnClickListener(this);
        durationIv = findViewById(R.id.duration_iv);
        durationTv = findViewById(R.id.duration_tv);
        durationIv.setOnClickListener(this);
        // Tag 1 means no duration is set and a tap opens the picker; tag 2 means a duration is set
        // and a tap clears it. handleClick switches on this tag.
        durationIv.setTag(1);
        memberLayout = findViewById(R.id.member_layout);

        mediaRv = findViewById(R.id.sel_video_list);
        mediaRv.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        addMediaAdapter = new TaskMediaAdapter(this, true);
        addMediaAdapter.setOnItemClickListener(new TaskMediaAdapter.OnItemClickListener() {
            @Override
            public void onVoice(String path) {
                // A new player is created for each tap and kept in the field, so onDestroy can
                // stop only the latest one.
                voiceEditViewModel = new VoiceEditViewModel(TaskItemActivity.this);
                voiceEditViewModel.startPlay(path);
            }
        });
        mediaRv.setAdapter(addMediaAdapter);

        deleteBtn = findViewById(R.id.delete_btn);
        dividerView = findViewById(R.id.divider);

        // Create mode hides the status area and has no delete button; edit mode fills every field
        // from the bean.
        if (dataBean == null) {
            titleTv.setText("新建");
            statusLayout.setVisibility(View.GONE);
            selDate = getIntent().getStringExtra("SelDate");
        } else {
            titleTv.setText("详情");
            titleEt.setText(dataBean.title);
            titleCountTv.setText(String.format("%s/38", dataBean.title.length()));
            contentEt.setText(dataBean.content);
            contentCountTv.setText(String.format("%s/500", dataBean.content.length()));
            statusLayout.setVisibility(View.VISIBLE);
            // For an existing task, the creation time stands in as the selected date.
            selDate = dataBean.createTime;
            // Only a positive stored duration switches the toggle to its set state (tag 2) and
            // shows the bean's formatted time.
            if (dataBean.duration > 0) {
                durationIv.setImageResource(R.mipmap.icon_delete);
                durationTv.setText(dataBean.getFormatLimitTime());
                durationMinute = dataBean.duration;
                durationIv.setTag(2);
            }
            if (!TextUtils.isEmpty(dataBean.username)) {
                userAdapter.setSelUserName(dataBean.username);
            }
            // Pairs list entry i with the i-th comma-separated piece of contentmedia, relying on
            // both being in the same order.
            if (dataBean.contentmediaList != null && dataBean.contentmediaList.size() > 0) {
                addMediaAdapter.insert(dataBean.contentmediaList);
                loadMedia();
                String[] urls = dataBean.contentmedia.split(",");
                if (urls != null && urls.length > 0) {
                    for (int i = 0; i < dataBean.contentmediaList.size(); i++) {
                        urlMap.put(dataBean.contentmediaList.get(i), urls[i]);
                    }
                }
            }
            // Delete is offered only for an existing task.
            deleteBtn.setVisibility(View.VISIBLE);
            deleteBtn.setOnClickListener(this);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops any voice clip still playing when the screen closes.
        if (voiceEditViewModel != null) {
            voiceEditViewModel.stopPlay();
        }
    }

    @Override
    public void setDataToView() {
        super.setDataToView();

        // Runs after initView, so userAdapter and memberLayout already exist when the response
        // arrives.
        loadUser();
    }

    /**
     * Shows the media strip and its divider only while the adapter holds at least one entry; call
     * it after every insert.
     */
    private void loadMedia() {
        if (addMediaAdapter.getData().size() > 0) {
            mediaRv.setVisibility(View.VISIBLE);
            dividerView.setVisibility(View.VISIBLE);
        } else {
            mediaRv.setVisibility(View.GONE);
            dividerView.setVisibility(View.GONE);
        }
    }

    private void loadUser() {
        // Fetches the device's users; a null or empty list hides the member section, otherwise the
        // adapter gets the list and keeps any name preselected in initView.
        disposeArray.set(0, HttpContext.apply(HttpContext.getApi().getD8UserByStatus(deviceId, token)).subscribeWith(new RespObserver<D8UsersBean>() {

            @Override
            public void onCompleted(int id, D8UsersBean res) {
                disposeArray.dispose(0);
                if (res != null && res.data != null && res.data.size() > 0) {
                    userAdapter.setData(res.data);
                    memberLayout.setVisibility(View.VISIBLE);
                } else {
                    memberLayout.setVisibility(View.GONE);
                }
            }

        }));
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_grow_task_item;
    }

    @Override
    public void handleClick(int id) {
        if (id == R.id.left_image_view) {
            // Back asks for confirmation; only the right button finishes, and nothing is saved.
            TextDialog warnDialog = new TextDialog();
            warnDialog.setTitle(R.string.tips_exit);
            warnDialog.setBottomAction(new int[]{R.string.comm_cancel, R.string.comm_sure});
            warnDialog.setItemClick(new BaseDialogFragment.ItemClick() {
                @Override
                public void onRight() {
                    finish();
                }

                @Override
                public void onLeft() {

                }
            });
            warnDialog.show(getSupportFragmentManager(), "warnLeave");
        } else if (id == R.id.commit_btn) {
            // Commit is disabled right after starting so repeated taps cannot start a second save;
            // failure paths enable it again.
            commit();
            commitTv.setEnabled(false);
        } else if (id == R.id.add_media_layout) {
            AddMediaDialog addMediaDialog = new AddMediaDialog();
            // Passes the current image, video and audio counts so the dialog can account for what
            // is already attached.
            addMediaDialog.setSize(addMediaAdapter.getImageCount(), addMediaAdapter.getVideoCount(), addMediaAdapter.getAudioCount());
            addMediaDialog.setCallback(new AddMediaDialog.Callback() {
                @Override
                public void onVideo(LocalMedia localMedia) {
                    String path = localMedia.getRealPath();
                    File file = new File(path);
                    if (file.exists()) {
                        long videoSize = FileUtil.getFileSize(file);
                        // Videos of 50,000,000 bytes or more are refused with a toast; a path that
                        // does not exist is ignored without a message.
                        if (videoSize < 50000000L) {
                            addMediaAdapter.insert(localMedia.getRealPath());
                            loadMedia();
                        } else {
                            ToastUtil.makeText(TaskItemActivity.this, "文件太大，请重新录制").show();
                        }
                    }
                }

                @Override
                public void onPhoto(LocalMedia localMedia) {
                    String path = localMedia.getRealPath();
                    File file = new File(path);
                    if (file.exists()) {
                        addMediaAdapter.insert(path);
                        loadMedia();
                    }
                }

                @Override
                public void onRecordAudio(String path) {
                    // Recorded audio paths are added without a file existence check.
                    addMediaAdapter.insert(path);
                    loadMedia();
                }

                @Override
                public void selectPhotoResult() {
                    ArrayList<LocalMedia> resultList = SelectedManager.getSelectedResult();
                    if (resultList.size() > 0) {
                        List<String> pathList = new ArrayList<>();
                        for (LocalMedia localMedia : resultList) {
                            String url = localMedia.getAvailablePath();
                            // content:// URIs are resolved to a real file path
                            if (TextUtils.isEmpty(url) || url.startsWith("content://")) {
                                url = FileUtil.getRealPathFromUri(TaskItemActivity.this, Uri.parse(localMedia.getPath()));
                            }
                            pathList.add(url);
                        }
                        addMediaAdapter.insert(pathList);
                        loadMedia();
                    }
                }
            });
            addMediaDialog.show(getSupportFragmentManager(), "addMedia");
        } else if (id == R.id.duration_iv) {
            // The tag selects between picking a duration and clearing the current one.
            if ((int) durationIv.getTag() == 1) {
                SelectTimeDialog selectTimeDialog = new SelectTimeDialog();
                selectTimeDialog.setBottomAction(new int[]{R.string.comm_cancel, R.string.comm_add});
                selectTimeDialog.setItemClick(new BaseDialogFragment.ItemClick() {
                    @Override
                    public void onRight() {
                        int hour = selectTimeDialog.getIndexH();
                        // The minute wheel steps by five; for example, hour index 2 and minute
                        // index 3 give 2*60+15 = 135 minutes, shown as "2小时15分".
                        int minute = selectTimeDialog.getIndexM() * 5;
                        durationMinute = hour * 60 + minute;
                        // A zero choice leaves the toggle at tag 1 and the label unchanged, while
                        // durationMinute is stored as 0.
                        if (durationMinute > 0) {
                            durationIv.setImageResource(R.mipmap.icon_delete);
                            durationTv.setText(String.format("%s小时%s分", hour, minute));
                            durationIv.setTag(2);
                        }
                    }

                    @Override
                    public void onLeft() {
                    }
                });
                selectTimeDialog.show(getSupportFragmentManager(), "selectTime");
            } else {
                // Clearing restores the add icon and prompt, and zeroes the duration so the save
                // sends 0.
                durationIv.setImageResource(R.mipmap.btn_add_grey);
                durationTv.setText("添加时长要求");
                durationIv.setTag(1);
                durationMinute = 0;
            }

        } else if (id == R.id.delete_btn) {
            TextDialog warnDialog = new TextDialog();
            warnDialog.setTitle(R.string.comm_warn);
            warnDialog.setDesc(R.string.warn_delete);
            warnDialog.setBottomAction(new int[]{R.string.comm_cancel, R.string.comm_delete});
            warnDialog.setItemClick(new BaseDialogFragment.ItemClick() {
                @Override
                public void onRight() {
                    // Only reachable in edit mode, where dataBean is set.
                    delete(dataBean.id);
                }

                @Override
                public void onLeft() {
                }
            });
            warnDialog.show(mFragmentManager, "deleteWarn");
        }
    }

    /**
     * Shows a progress dialog, then resolves every media entry to a URL. Entries starting with
     * "http" that are in urlMap are reused directly, and existing local files are uploaded.
     * Whichever addition brings urlList up to the entry count calls addTask.
     */
    public void commit() {
        progressDialog = new ProgressDialog();
        progressDialog.show(mFragmentManager, "uploadMedia");

        List<String> data = addMediaAdapter.getList();
        urlList.clear();
        if (data != null && data.size() > 0) {
            for (int i = 0; i < data.size(); i++) {
                String sourcePath = data.get(i);
                if (sourcePath.startsWith("http") && urlMap.containsKey(sourcePath)) {
                    urlList.add(urlMap.get(sourcePath));
                    // Checked inside the loop because every entry may already be remote; for
                    // example, with two stored URLs and one new file, the loop leaves 2 of 3, and
                    // the upload callback's addition makes 3 and saves.
                    if (urlList.size() >= data.size()) {
                        addTask();
                    }
                } else {
                    File sourceFile = new File(sourcePath);
                    if (sourceFile.exists()) {
                        new UploadFileTask(1, sourceFile, new TaskResult<String>() {
                            @Override
                            public void taskFailed(int code, String msg) {
                                // On upload failure the progress dialog closes; the right button
                                // re-enables commit for a retry, and the left button leaves the
                                // screen.
                                TextDialog warnDialog = new TextDialog();
                                warnDialog.setTitle(R.string.add_media_warn);
                                warnDialog.setBottomAction(new int[]{R.string.comm_cancel, R.string.comm_sure});
                                warnDialog.setItemClick(new BaseDialogFragment.ItemClick() {
                                    @Override
                                    public void onRight() {
                                        commitTv.setEnabled(true);
                                    }

                                    @Override
                                    public void onLeft() {
                                        finish();
                                    }
                                });
                                warnDialog.show(getSupportFragmentManager(), "uploadFailed");
                                progressDialog.dismiss();
                            }

                            @Override
                            public void taskComplete(String mediaUrl) {
                                // Each finished upload adds its URL and saves once the count
                                // matches.
                                urlList.add(mediaUrl);
                                if (urlList.size() >= data.size()) {
                                    addTask();
                                }
                            }
                        }).action();
                    }
                }
            }
        } else {
            // With no media the task is saved right away with an empty media string.
            addTask();
        }
    }

    private void addTask() {
        // Title and content are trimmed here, though the enable check uses the untrimmed title.
        String title = titleEt.getText().toString().trim();
        String content = contentEt.getText().toString().trim();

        // Joins the URLs with commas and no trailing comma; for example, [a, b] becomes "a,b", and
        // an empty list gives "".
        StringBuilder sb = new StringBuilder();
        if (urlList.size() > 0) {
            for (int i = 0; i < urlList.size(); i++) {
                sb.append(urlList.get(i));
                if (i < urlList.size() - 1) {
                    sb.append(",");
                }
            }
        }
        // Insert sends deviceId and taskTime; update sends the task id instead and leaves the date
        // unchanged.
        if (dataBean == null) {
            AddD8TaskBean bean = new AddD8TaskBean();
            bean.title = title;
            bean.content = content;
            bean.username = userAdapter.getSelUserName();
            bean.deviceId = deviceId;
            bean.duration = durationMinute;
            bean.taskTime = selDate;
            bean.contentmedia = sb.toString();

            disposeArray.set(1, HttpContext.apply(HttpContext.getApi().insertD8Task(bean, token)).subscribeWith(new RespObserver<Response>() {
                @Override
                public void onCompleted(int id, Response res) {
                    disposeArray.dispose(1);
                    progressDialog.dismiss();

                    // Code 0 means success: a toast, a device notification, then the screen
                    // closes; any other code only re-enables commit.
                    if (res.code == 0) {
                        ToastUtil.makeText(TaskItemActivity.this, "创建成功！").show();
                        notifyDevice(p2pId);
                        finish();
                    } else {
                        commitTv.setEnabled(true);
                    }
                }
            }));
        } else {
            EditD8TaskBean bean = new EditD8TaskBean();
            bean.content = content;
            bean.title = title;
            bean.id = dataBean.id;
            bean.duration = durationMinute;
            bean.username = userAdapter.getSelUserName();
            bean.contentmedia = sb.toString();

            disposeArray.set(1, HttpContext.apply(HttpContext.getApi().updateD8Task(bean, token)).subscribeWith(new RespObserver<Response>() {

                @Override
                public void onCompleted(int id, Response res) {
                    disposeArray.dispose(1);
                    progressDialog.dismiss();
                    // A failed update shows a toast and allows another commit, with the entered
                    // data still on screen.
                    if (res.code == 0) {
                        finish();
                    } else {
                        ToastUtil.makeText(TaskItemActivity.this, "修改失败").show();
                        commitTv.setEnabled(true);
                    }
                }
            }));
        }
    }

    private void notifyDevice(String p2pId) {
        // Publishes to the device's command topic a D8Message carrying the current user's P2P id;
        // nothing is sent when there is no MQTT client.
        String topic = "camera/d8/" + p2pId + "/cmd";
        D8Message d8Message = new D8Message(21, CallSession.getP2pId(UserData.INSTANCE.getUserId()), 2);
        if (AppContext.getMqtt() != null) {
            AppContext.getMqtt().sendMqttMsg(topic, d8Message.toString());
        }
    }

    private void delete(int id) {
        // The id is sent as a string, and the screen finishes on completion whatever code comes
        // back.
        disposeArray.set(2, HttpContext.apply(HttpContext.getApi().deleteTak(id + "", token)).subscribeWith(new RespObserver<Response>() {
            @Override
            public void onCompleted(int id, Response res) {
                disposeArray.dispose(2);
                finish();
            }
        }));
    }

    /**
     * Player for the most recently tapped voice clip; it is null until a clip is played.
     */
    public VoiceEditViewModel voiceEditViewModel;
}
