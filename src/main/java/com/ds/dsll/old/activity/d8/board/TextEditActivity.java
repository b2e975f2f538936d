/*
 * Screen for writing a new message board entry or editing an existing one, with up to nine
 * attached images. A BoardMessage passed in the intent switches it to edit mode and fills in the
 * title, body and attachments; without one it creates a new entry. Images picked from the album or
 * taken with the camera are uploaded one at a time. The short URL returned by each upload is kept
 * in list next to the local path. Save and delete hand the work to the shared MessageViewModel and
 * close the screen at once, so their results show up later through the view model's reload and
 * device notification.
 */
package com.ds.dsll.old.activity.d8.board;

import android.Manifest;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ds.dsll.R;
import com.ds.dsll.module.base.ui.BaseActivity;
import com.ds.dsll.module.base.util.DisplayUtil;
import com.ds.dsll.module.base.util.FileUtil;
import com.ds.dsll.module.base.util.LogUtil;
import com.ds.dsll.module.http.DisposeArray;
import com.ds.dsll.module.task.TaskResult;
import com.ds.dsll.module.task.UploadFileTask;
import com.ds.dsll.old.activity.d8.board.data.BoardMessage;
import com.ds.dsll.old.view.dialog.AlbumBottomDialog;
import com.ds.dsll.product.d8.bean.AlbumBean;
import com.ds.dsll.product.d8.ui.album.adapter.TexrEditAlbumAdapter;
import com.ds.dsll.product.nas.selector.ResourceSelectorActivity;
import com.luck.picture.lib.entity.LocalMedia;
import com.luck.picture.lib.manager.SelectedManager;
import com.luck.picture.lib.utils.PictureFileUtils;
import com.permissionx.guolindev.PermissionX;
import com.permissionx.guolindev.callback.RequestCallback;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class TextEditActivity extends BaseActivity implements View.OnClickListener {

    /**
     * The entry being edited, read from EXTRA_KEY_DATA. Non-null means edit mode, and save changes
     * this object in place before sending it.
     */
    public BoardMessage boardMessage;
    public int position;
    public boolean isEdit = false;
    /**
     * Board identifier from the intent. Save and delete pass this value, not deviceId, to the view
     * model as the board to reload.
     */
    public String identify = "";
    public static final String EXTRA_KEY_DATA = "key_data";
    public static final String EXTRA_KEY_POSITION = "key_position";
    public EditText titleEt;
    public EditText msgEt;
    public TextView delete_btn;
    public TextView save_btn;
    public String p2pId;
    public RecyclerView selVideoList;
    public View divider;
    public TexrEditAlbumAdapter texrEditAlbumAdapter;
    public final DisposeArray disposeArray = new DisposeArray(2);
    /**
     * True when the title was the last field changed and false when the body was. It decides which
     * field's keyboard a background touch hides.
     */
    public boolean editTitle;
    /**
     * Path the camera should write to. It is set just before the capture request and cleared once
     * result 909 is handled.
     */
    public String cameraPath;
    public String deviceId;
    /**
     * Current attachments: fileUrl is the local path or display URL, and shortUrl is the value
     * sent to the server. The add-media handler caps the count at nine.
     */
    public final List<AlbumBean> list = new ArrayList<>();

    @Override
    public int getLayoutId() {
        return R.layout.activity_text_edit;
    }

    @Override
    public void initView() {
        super.initView();
        // Missing extras leave these null. A null boardMessage means create mode, and position
        // defaults to 0.
        identify = getIntent().getStringExtra("identify");
        p2pId = getIntent().getStringExtra("p2pId");
        deviceId = getIntent().getStringExtra("deviceId");
        boardMessage = (BoardMessage) getIntent().getSerializableExtra(EXTRA_KEY_DATA);
        position = getIntent().getIntExtra(EXTRA_KEY_POSITION, 0);
        if (boardMessage != null) {
            isEdit = true;
        }
        findViewById(R.id.left_image_view).setOnClickListener(this);
        TextView centerTv = findViewById(R.id.center_text_view);
        centerTv.setOnClickListener(this);
        centerTv.setText("亲情留言");

        titleEt = findViewById(R.id.edit_title);
        titleEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                editTitle = true;
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        msgEt = findViewById(R.id.edit_body);
        msgEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                editTitle = false;
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // A touch on the window background hides the soft keyboard of the field last typed in.
        // Returning true consumes the event.
        getWindow().getDecorView().setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                LogUtil.d("pcm", "onTouch");
                if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                    if (editTitle) {
                        DisplayUtil.hideSoftKeyboard(titleEt);
                    } else {
                        DisplayUtil.hideSoftKeyboard(msgEt);
                    }
                }
                return true;
            }
        });

        delete_btn = findViewById(R.id.delete_btn);
        save_btn = findViewById(R.id.save_btn);
        delete_btn.setOnClickListener(this);
        save_btn.setOnClickListener(this);
        findViewById(R.id.add_media_layout).setOnClickListener(this);
        selVideoList = findViewById(R.id.sel_video_list);
        divider = findViewById(R.id.divider);
    }

    @Override
    public void setDataToView() {
        super.setDataToView();
        // Delete is shown only in edit mode, which keeps handleClick's delete branch from running
        // with a null boardMessage.
        if (boardMessage != null) {
            titleEt.setText(boardMessage.getTitle());
            msgEt.setText(boardMessage.getMsg());
            delete_btn.setVisibility(View.VISIBLE);
            save_btn.setVisibility(View.VISIBLE);
        } else {
            delete_btn.setVisibility(View.GONE);
            save_btn.setVisibility(View.VISIBLE);
        }

        // Shows four attachment thumbnails per row.
        LinearLayoutManager layoutManager = new GridLayoutManager(this, 4);
        layoutManager.setOrientation(RecyclerView.VERTICAL);
        selVideoList.setLayoutManager(layoutManager);
        texrEditAlbumAdapter = new TexrEditAlbumAdapter(this);
        selVideoList.setAdapter(texrEditAlbumAdapter);
        // Tapping an item removes the attachment at that position and refreshes the grid with the
        // shortened list.
        texrEditAlbumAdapter.setOnClick(new TexrEditAlbumAdapter.onClick() {
            @Override
            public void itemClick(int position) {
                list.remove(position);
                texrEditAlbumAdapter.setData(list);
            }
        });

        // Existing attachments are stored as two comma lists read in parallel: entry i of the
        // voice URL field pairs with entry i of oriUrl. For example, "u1,u2" with "s1,s2" gives
        // two items: u1 shown with short URL s1, and u2 with s2.
        if (boardMessage != null && !TextUtils.isEmpty(boardMessage.getVoiceUrl())) {

            String[] urls = boardMessage.getVoiceUrl().split(",");
            String[] oriUrl = boardMessage.getOriUrl().split(",");
            for (int i = 0; i < urls.length; i++) {
                AlbumBean albumBean = new AlbumBean();
                albumBean.fileUrl=urls[i];
                albumBean.shortUrl=oriUrl[i];
                list.add(albumBean);
            }
            texrEditAlbumAdapter.setData(list);
            if (list.size() > 0) {
                selVideoList.setVisibility(View.VISIBLE);
                divider.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void handleClick(int id) {
        super.handleClick(id);
        switch (id) {
            case R.id.left_image_view:
                finish();
                break;
            case R.id.save_btn:
                // An empty title is replaced by the start of the body (see getTitle), so a new
                // entry needs only one of the two fields filled.
                String msg = msgEt.getText().toString().trim();
                String title = getTitle(titleEt.getText().toString().trim(), msg);

                // Edit mode saves without the emptiness check and sends an empty voice time. The
                // activity finishes without waiting for the server.
                if (isEdit) {
                    boardMessage.setMsg(msg);
                    boardMessage.setTitle(title);
                    MessageViewModel.getInstance().editData(boardMessage, "", p2pId,list,identify);
                    finish();
                } else {
                    if (TextUtils.isEmpty(title) && TextUtils.isEmpty(msg)) {
                        Toast.makeText(this, "没有输入任何留言", Toast.LENGTH_SHORT).show();
                    } else {
                        // The empty voice URL makes the view model send this as an image message
                        // (type 0) built from the attachments' short URLs.
                        MessageViewModel.getInstance().addData(title, identify, msg, list, "", "", p2pId);
                        finish();
                    }
                }
                break;
            case R.id.delete_btn:
                // msgId is turned into its decimal string for the request.
                MessageViewModel.getInstance().delete(boardMessage.getMsgId() + "", identify, p2pId);
                finish();
                break;
            case R.id.add_media_layout: {
                // Nine attachments is the limit. The album picker below is also told how many
                // slots remain.
                if (list.size() >= 9) {
                    Toast.makeText(this, "只能选择9张图片", Toast.LENGTH_SHORT).show();
                    return;
                }

                AlbumBottomDialog albumBottomDialog = new AlbumBottomDialog();
                albumBottomDialog.show(getSupportFragmentManager(), "TextEditActivity");
                albumBottomDialog.setItemClick(new AlbumBottomDialog.itemClick() {
                    @Override
                    public void mapDepot() {
                        // Album picking needs both storage permissions. If any is refused, only a
                        // toast is shown.
                        PermissionX.init(TextEditActivity.this).permissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE).request(new RequestCallback() {
                            @Override
                            public void onResult(boolean allGranted, @NonNull List<String> grantedList, @NonNull List<String> deniedList) {
                                if (allGranted) {
                                    pickImageFromAlbum();
                                } else {
                                    Toast.makeText(TextEditActivity.this, "没有权限", Toast.LENGTH_SHORT).show();
                                }
                            }
                        });
                    }

                    @Override
                    public void photograph() {
                        PermissionX.init(TextEditActivity.this).permissions(Manifest.permission.CAMERA).request(new RequestCallback() {
                            @Override
                            public void onResult(boolean allGranted, @NonNull List<String> grantedList, @NonNull List<String> deniedList) {
                                if (allGranted) {
                                    // Capture starts only when some app can handle the intent and
                                    // an output file was created. The photo is then read back
                                    // under request code 909.
                                    Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                                    if (takePictureIntent.resolveActivity(getPackageManager()) != null) {
                                        Uri imageUri = createCameraOutImageUri();
                                        if (imageUri != null) {
                                            takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
                                            startActivityForResult(takePictureIntent, 909);
                                        }
                                    }
                                } else {
                                    Toast.makeText(TextEditActivity.this, "没有权限", Toast.LENGTH_SHORT).show();
                                }
                            }
                        });
                    }
                });
                break;
            }
            default:
                break;
        }
    }

    /**
     * Uses the first ten characters of the body when the title is empty. For example, body "Happy
     * birthday mom" gives "Happy birt", a six-character body is used whole, and an empty title
     * with an empty body gives "".
     */
    private String getTitle(String title, String body) {
        if (TextUtils.isEmpty(title)) {
            if (TextUtils.isEmpty(body)) {
                return "";
            }
            return body.length() > 10 ? body.substring(0, 10) : body;
        }
        return title;
    }

    /**
     * Opens the resource selector with key_type 1 and allows at most 9 minus the current count.
     * With 6 attached, only 3 more can be chosen. The choice comes back as request 910.
     */
    public void pickImageFromAlbum() {
        Intent intent = new Intent(this, ResourceSelectorActivity.class);
        intent.putExtra("key_type", 1);
        intent.putExtra("max_sel_num", 9 - list.size());
        startActivityForResult(intent, 910);
    }

    /**
     * Creates a jpg named with the current time for the camera output and stores its path in
     * cameraPath for onActivityResult. The returned Uri is what the capture intent writes to.
     */
    private Uri createCameraOutImageUri() {
        File cameraFile = PictureFileUtils.createCameraFile(this, 2, "photo_" + System.currentTimeMillis() + ".jpg", ".mp4", "");
        cameraPath = cameraFile.getAbsolutePath();
        return PictureFileUtils.parUri(this, cameraFile);
    }

    /**
     * On success, appends an attachment whose fileUrl is the local path and whose shortUrl is the
     * string the upload returned, then shows the grid. On failure, only a toast is shown and
     * nothing is added.
     */
    private void uploadFileTask(File file) {
        new UploadFileTask(1,  file,new TaskResult<String>() {
            @Override
            public void taskComplete(String o) {
                Log.d("wzd", "o:" + o);
                AlbumBean s =new AlbumBean();
                s.fileName = file.getName();
                s.fileUrl=file.getAbsolutePath();
                s.shortUrl=o;
                list.add(s);
                texrEditAlbumAdapter.setData(list);

                if (list.size() > 0) {
                    selVideoList.setVisibility(View.VISIBLE);
                    divider.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void taskFailed(int errorCode, String message) {
                Toast.makeText(TextEditActivity.this, "图片上传失败", Toast.LENGTH_SHORT).show();
            }
        }).action();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Neither branch reads the returned Intent: 910 takes the picker's shared selection result
        // and 909 takes cameraPath.
        if (requestCode == 910) {
            ArrayList<LocalMedia> selectMedias = SelectedManager.getSelectedResult();
            if (selectMedias.size() > 0) {
                for (LocalMedia media : selectMedias) {
                    String originPath = media.getAvailablePath();
                    final String path;
                    if (!TextUtils.isEmpty(originPath) && !originPath.startsWith("content://")) {
                        path = originPath;
                    } else {
                        path = FileUtil.getRealPathFromUri(this, Uri.parse(media.getPath()));
                    }

                    File file = new File(path);
                    Log.d("wzd", "path:" + path);
                    // Each selected file is uploaded separately and joins list when its own upload
                    // completes.
                    uploadFileTask(file);
                }

            }
        } else if (requestCode == 909) {
            final LocalMedia localMedia = LocalMedia.generateLocalMedia(this, cameraPath);
            String path = localMedia.getRealPath();
            File file = new File(path);
            // Only a file that exists at the camera path is uploaded.
            if (file.exists()) {
                uploadFileTask(file);
            }
            // Cleared so that a later result does not reuse this capture's path.
            cameraPath = "";
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (disposeArray != null) {
            disposeArray.dispose();
        }
    }
}
