/*
 * Lets the user compose a schedule entry for a day passed in by the launching intent: a title
 * typed or taken from four preset labels, a time of day, a repeat choice and up to nine uploaded
 * images. Images come from an album selector or the camera; each file is uploaded and, once the
 * upload returns a short URL, added to the grid under the form. On submit the entry goes out
 * through CalendarManager, and the activity waits for an event with what 71, finishing only when
 * its arg2 reads as "0". setDataToView relies on views that initView looks up.
 */
package com.ds.dsll.old.activity.d8.calendar.ui;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ds.dsll.R;
import com.ds.dsll.module.base.route.EventInfo;
import com.ds.dsll.module.base.route.EventObserver;
import com.ds.dsll.module.base.ui.BaseActivity;
import com.ds.dsll.module.base.util.FileUtil;
import com.ds.dsll.module.data.UserData;
import com.ds.dsll.module.task.TaskResult;
import com.ds.dsll.module.task.UploadFileTask;
import com.ds.dsll.old.utis.DateDialog;
import com.ds.dsll.old.view.dialog.AlbumBottomDialog;
import com.ds.dsll.product.d8.bean.AlbumBean;
import com.ds.dsll.product.d8.ui.album.adapter.TexrEditAlbumAdapter;
import com.ds.dsll.product.nas.selector.ResourceSelectorActivity;
import com.kyle.calendarprovider.Util;
import com.luck.picture.lib.entity.LocalMedia;
import com.luck.picture.lib.manager.SelectedManager;
import com.luck.picture.lib.utils.PictureFileUtils;
import com.permissionx.guolindev.PermissionX;
import com.permissionx.guolindev.callback.RequestCallback;

import io.reactivex.disposables.Disposable;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.StringJoiner;

/**
 * <pre>
 *     desc   : 日程表
 * </pre>
 */
public class AddRemindActivity extends BaseActivity implements View.OnClickListener {

    public ImageView bar_back;
    public TextView bar_title;
    public EditText et_add_remind_title;
    public TextView tv_title_1, tv_title_2, tv_title_3, tv_title_4;
    public TextView rl_add_remind_time, rl_add_remind_loop;
    public Button bt_add_remind;
    public DateDialog dialog;
    public TextView tv_add_remind_time, tv_add_remind_loop;
    /**
     * Year, month and day of the entry come from intent extras and default to 0 when absent;
     * submit joins them without padding into the date string.
     */
    public int seltctYear;

    public int seltctMonth;
    public int seltctDay;
    /**
     * Repeat picker; its choice sets both the loop text shown and the contents value.
     */
    public DateDialog dialogLoop;
    public String p2pId;
    public String deviceId;
    public String userId;
    public Disposable disposable;
    /**
     * Value chosen in the repeat dialog; it stays empty if no repeat is picked and is sent as the
     * entry's value.
     */
    public String contents = "";
    public RecyclerView selVideoList;
    /**
     * Uploaded images in the order their uploads completed; it is passed to the grid adapter
     * through setData and held to nine by the add-media handler.
     */
    public final List<AlbumBean> list = new ArrayList<>();
    public TexrEditAlbumAdapter texrEditAlbumAdapter;
    public View divider;
    /**
     * Absolute path of the file the camera is told to write; set just before the capture starts,
     * then read and cleared when result 909 arrives.
     */
    public String cameraPath;

    @Override
    public int getLayoutId() {
        return R.layout.activity_add_remind;
    }

    @Override
    public void initView() {
        super.initView();
        // Calendar access is requested only when write access is missing, and read access is asked
        // for with it.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_CALENDAR) != PackageManager.PERMISSION_GRANTED) {
            // 请求读写日程权限
            ActivityCompat.requestPermissions(this, new String[]{
                    Manifest.permission.WRITE_CALENDAR,
                    Manifest.permission.READ_CALENDAR
            }, 1);
        }
        // Listens for app events until onDestroy disposes the subscription. Only what 71 is
        // handled: arg2 is turned into text, "0" closes the form, and any other value leaves it
        // open for another try.
        disposable = new EventObserver(true) {
            @Override
            public void onEvent(EventInfo event) {
                if (event.what == 71) {
                    String state = String.valueOf(event.arg2);
                    Log.d("wzd", "state:" + state);
                    if (state.equals("0")) {
                        Toast.makeText(AddRemindActivity.this, "插入成功", Toast.LENGTH_SHORT).show();
                        AddRemindActivity.this.finish();
                    } else {
                        Toast.makeText(AddRemindActivity.this, "插入失败", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        };

        Intent intent = getIntent();
        seltctYear = intent.getIntExtra("seltctYear", 0);
        seltctMonth = intent.getIntExtra("seltctMonth", 0);
        seltctDay = intent.getIntExtra("seltctDay", 0);
        // p2pId, not deviceId, is what submit later passes as the device, so it ends up in the
        // MQTT topic.
        p2pId = intent.getStringExtra("p2pId");
        deviceId = intent.getStringExtra("deviceId");
        userId = UserData.INSTANCE.getUserId();

        bar_back = findViewById(R.id.left_image_view);
        bar_title = findViewById(R.id.center_text_view);
        bar_title.setText("添加日程");
        et_add_remind_title = findViewById(R.id.et_add_remind_title);
        tv_title_1 = findViewById(R.id.tv_title_1);
        tv_title_2 = findViewById(R.id.tv_title_2);
        tv_title_3 = findViewById(R.id.tv_title_3);
        tv_title_4 = findViewById(R.id.tv_title_4);
        // rl_add_remind_time and tv_add_remind_time look up the same view id, as do the two loop
        // fields, so each pair is a single view.
        rl_add_remind_time = findViewById(R.id.tv_add_remind_time);
        rl_add_remind_loop = findViewById(R.id.tv_add_remind_loop);
        bt_add_remind = findViewById(R.id.bt_add_remind);
        tv_add_remind_time = findViewById(R.id.tv_add_remind_time);
        tv_add_remind_loop = findViewById(R.id.tv_add_remind_loop);
        selVideoList = findViewById(R.id.sel_video_list);
        divider = findViewById(R.id.divider);
        tv_title_1.setOnClickListener(this);
        tv_title_2.setOnClickListener(this);
        tv_title_3.setOnClickListener(this);
        tv_title_4.setOnClickListener(this);
        rl_add_remind_time.setOnClickListener(this);
        rl_add_remind_loop.setOnClickListener(this);
        bt_add_remind.setOnClickListener(this);
        bar_back.setOnClickListener(this);
        bar_title.setOnClickListener(this);
        findViewById(R.id.add_media_layout).setOnClickListener(this);

        // Prefills the time field with the current hour and minute, so submit has an HH:mm value
        // even if the time dialog is never opened.
        long systemTime = System.currentTimeMillis();
        Date date = new Date(systemTime);
        SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
        String time = sdf.format(date);
        tv_add_remind_time.setText(time);

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 910 is the album selector result; the picked items are read from SelectedManager's
        // shared selection, not from the returned intent.
        if (requestCode == 910) {
            ArrayList<LocalMedia> stringArrayListExtra = SelectedManager.getSelectedResult();
            if (stringArrayListExtra.size() > 0) {
                for (LocalMedia filePath : stringArrayListExtra) {
                    String realPath = filePath.getAvailablePath();
                    // content uris and empty paths are resolved to a file path; a file path is
                    // uploaded as it is
                    if (TextUtils.isEmpty(realPath) || realPath.startsWith("content://")) {
                        realPath = FileUtil.getRealPathFromUri(this, Uri.parse(filePath.getPath()));
                    }

                    File file = new File(realPath);
                    Log.d("wzd", "path:" + realPath);
                    uploadFileTask(file);
                }
            }

        } else if (requestCode == 909) {
            // 909 is the camera result; the path saved before launching the capture is resolved,
            // and the file is uploaded only if it exists.
            String realPath = LocalMedia.generateLocalMedia(this, cameraPath).getRealPath();
            File file = new File(realPath);
            if (file.exists()) {
                uploadFileTask(file);
            }
            // Cleared so a later result cannot reuse an old capture path.
            cameraPath = "";
        }

    }

    /**
     * Uploads one file; nothing is added to the list until the task reports success, so a failed
     * upload only shows a toast and leaves the grid as it was.
     */
    private void uploadFileTask(File file) {
        new UploadFileTask(1, file, new TaskResult<String>() {
            @Override
            public void taskComplete(String shortUrl) {
                Log.d("wzd", "o:" + shortUrl);
                AlbumBean albumBean = new AlbumBean();
                albumBean.fileName = file.getName();
                // fileUrl keeps the local path for display, while shortUrl is what submit sends.
                albumBean.fileUrl = file.getAbsolutePath();
                albumBean.shortUrl = shortUrl;
                list.add(albumBean);
                texrEditAlbumAdapter.setData(list);
                // The grid and its divider stay hidden until the first image arrives.
                if (list.size() > 0) {
                    selVideoList.setVisibility(View.VISIBLE);
                    divider.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void taskFailed(int errorCode, String msg) {
                Log.d("wzd", "upload failed:" + errorCode + " " + msg);
                Toast.makeText(AddRemindActivity.this, "上传失败", Toast.LENGTH_SHORT).show();
            }
        }).action();
    }

    @Override
    public void setDataToView() {
        super.setDataToView();
        // Time picker; its choice replaces the time text as hour:min, which submit reads back.
        dialog = new DateDialog(1, 0);
        dialog.setOnClick(new DateDialog.OnClick() {
            @Override
            public void onLoopClick(String loopTime, String loop) {

            }

            @Override
            public void onTimeClick(String hour, String min) {
                tv_add_remind_time.setText(hour + ":" + min);
            }

            @Override
            public void onDateClick(int year, int month) {

            }
        });

        dialogLoop = new DateDialog(2, 1);
        dialogLoop.setOnClick(new DateDialog.OnClick() {
            @Override
            public void onLoopClick(String loopTime, String loop) {
                contents = loop;
                tv_add_remind_loop.setText(loopTime);
            }

            @Override
            public void onTimeClick(String hour, String min) {

            }

            @Override
            public void onDateClick(int year, int month) {

            }
        });


        // Four-column vertical grid for the uploaded images.
        LinearLayoutManager manager2 = new GridLayoutManager(this, 4);
        manager2.setOrientation(RecyclerView.VERTICAL);
        selVideoList.setLayoutManager(manager2);
        texrEditAlbumAdapter = new TexrEditAlbumAdapter(this);
        selVideoList.setAdapter(texrEditAlbumAdapter);
        // Tapping an image removes it from the list and refreshes the grid, which frees one of the
        // nine slots.
        texrEditAlbumAdapter.setOnClick(new TexrEditAlbumAdapter.onClick() {
            @Override
            public void itemClick(int position) {
                list.remove(position);
                texrEditAlbumAdapter.setData(list);
            }
        });
    }

    @Override
    public void handleClick(int id) {
        super.handleClick(id);
        String loop = "";
        switch (id) {
            case R.id.left_image_view:
                finish();
                break;
            case R.id.tv_title_1:
                et_add_remind_title.setText(tv_title_1.getText());
                break;
            case R.id.tv_title_2:
                et_add_remind_title.setText(tv_title_2.getText());
                break;
            case R.id.tv_title_3:
                et_add_remind_title.setText(tv_title_3.getText());
                break;
            case R.id.tv_title_4:
                et_add_remind_title.setText(tv_title_4.getText());
                break;
            case R.id.tv_add_remind_time:
                dialog.show(getSupportFragmentManager(), "addRemindTime");
                break;
            case R.id.tv_add_remind_loop:
                dialogLoop.show(getSupportFragmentManager(), "addRemindLoop");
                break;
            case R.id.bt_add_remind:
                String title = et_add_remind_title.getText().toString();
                // getText().toString() yields a string, so the check rejects an empty title; a
                // title of only spaces passes.
                if (title == null || title.equals("")) {
                    Toast.makeText(AddRemindActivity.this, "标题不能为空", Toast.LENGTH_SHORT).show();
                    return;
                } else {
                    title = et_add_remind_title.getText().toString();
                    String time = tv_add_remind_time.getText().toString();//HH:mm
                    loop = tv_add_remind_loop.getText().toString();
                    // Parts are not zero-padded: month 3 and day 5 end the string as "-3-5".
                    String date = seltctYear + "-" + seltctMonth + "-" + seltctDay;
                    Util.getRule(loop, contents);
                    // The repeat text shown in the loop field is turned into the rule string sent
                    // with the entry.
                    String rule = Util.getRule(loop);
                    // Short URLs of the uploaded images joined by commas, so three uploads give
                    // "u1,u2,u3"; with no images the joiner yields an empty string.
                    StringJoiner stringJoiner = new StringJoiner(",");
                    for (int i = 0; i < list.size(); i++) {
                        stringJoiner.add(list.get(i).shortUrl + "");
                    }
                    // Sends and returns at once; the activity closes only when the result event
                    // reaches the observer set up in initView.
                    CalendarManager.getInstance().addCalendar(userId, p2pId, title, date, time, rule, contents, stringJoiner.toString());
                }

                break;
            case R.id.add_media_layout:
                // Caps images at nine; the selector opened below is also limited to the free
                // slots.
                if (list.size() >= 9) {
                    Toast.makeText(AddRemindActivity.this, "只能选择9张图片", Toast.LENGTH_SHORT).show();
                    return;
                }
                AlbumBottomDialog albumBottomDialog = new AlbumBottomDialog();
                albumBottomDialog.show(getSupportFragmentManager(), "TextEditActivity");
                albumBottomDialog.setItemClick(new AlbumBottomDialog.itemClick() {
                    @Override
                    public void mapDepot() {
                        // Album access needs storage permission; the selector opens only if every
                        // requested permission is granted.
                        PermissionX.init(AddRemindActivity.this).permissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE)
                                .request(new RequestCallback() {
                                    @Override
                                    public void onResult(boolean allGranted, @NonNull List<String> grantedList, @NonNull List<String> deniedList) {
                                        if (allGranted) {
                                            pickImageFromAlbum();
                                        } else {
                                            Toast.makeText(AddRemindActivity.this, "没有权限", Toast.LENGTH_SHORT).show();
                                        }
                                    }
                                });


                    }

                    @Override
                    public void photograph() {
                        PermissionX.init(AddRemindActivity.this).permissions(Manifest.permission.CAMERA)
                                .request(new RequestCallback() {
                                    @Override
                                    public void onResult(boolean allGranted, @NonNull List<String> grantedList, @NonNull List<String> deniedList) {
                                        if (allGranted) {
                                            // The capture starts only if some app can handle it
                                            // and an output uri was made; otherwise the tap does
                                            // nothing.
                                            Intent captureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                                            if (captureIntent.resolveActivity(getPackageManager()) != null) {
                                                Uri cameraOut = createCameraOutImageUri();
                                                if (cameraOut != null) {
                                                    captureIntent.putExtra(MediaStore.EXTRA_OUTPUT, cameraOut);
                                                    startActivityForResult(captureIntent, 909);

                                                }
                                            }
                                        } else {
                                            Toast.makeText(AddRemindActivity.this, "没有权限", Toast.LENGTH_SHORT).show();
                                        }
                                    }
                                });


                    }
                });

                break;
        }
    }

    private Uri createCameraOutImageUri() {
        // Creates a timestamped jpg file for the camera and records its path in cameraPath before
        // the uri is handed out.
        File cameraFile = PictureFileUtils.createCameraFile(this, 2, "photo_" + System.currentTimeMillis() + ".jpg", ".mp4", "");
        cameraPath = cameraFile.getAbsolutePath();
        return PictureFileUtils.parUri(this, cameraFile);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops event delivery so a late result cannot show a toast on or finish a destroyed
        // activity.
        disposable.dispose();
    }

    public void pickImageFromAlbum() {

        Intent intent = new Intent(this, ResourceSelectorActivity.class);

        intent.putExtra("key_type", 1);
        // Limits the pick to the free slots: with 4 images already uploaded, the selector allows
        // 5.
        intent.putExtra("max_sel_num", 9 - list.size());
        this.startActivityForResult(intent, 910);
    }

}
