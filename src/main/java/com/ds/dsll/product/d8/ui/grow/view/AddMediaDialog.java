/*
 * Bottom-sheet dialog that lets the user take a photo, record a video, pick images through
 * ResourceSelectorActivity or record audio, then passes the result to a Callback and dismisses
 * itself. Counts given to setSize gate each action before any permission or activity is requested.
 * Photo and video capture first build an output URI, remember its location in cameraPath or
 * videoPath, and launch the camera with request code 910 or 909. onActivityResult reads that
 * remembered location back, so creating the URI and receiving the result must happen in the same
 * dialog instance. Audio goes through a nested RecordAudioDialog instead of an activity result.
 */
package com.ds.dsll.product.d8.ui.grow.view;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.ds.dsll.R;
import com.ds.dsll.module.base.dialog.BaseBottomDialog;
import com.ds.dsll.module.base.util.LogUtil;
import com.ds.dsll.old.utis.ToastUtil;
import com.ds.dsll.product.nas.selector.ResourceSelectorActivity;
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.entity.LocalMedia;
import com.luck.picture.lib.utils.MediaStoreUtils;
import com.luck.picture.lib.utils.PictureFileUtils;
import com.luck.picture.lib.utils.SdkVersionUtils;
import com.permissionx.guolindev.PermissionX;
import com.permissionx.guolindev.callback.RequestCallback;

import java.io.File;
import java.util.List;

public class AddMediaDialog extends BaseBottomDialog {


    /**
     * Location of the pending photo, set by createCameraOutImageUri: a content URI string on
     * Android Q and later, an absolute file path before that; cleared after a successful result.
     */
    public String cameraPath = "";
    /**
     * Same role for the pending video, filled by createVideoOutVideoUri and cleared after a
     * successful 909 result.
     */
    public String videoPath = "";

    /**
     * May be null; every delivery point checks it, and the dialog still dismisses when it is
     * missing.
     */
    public Callback callback;
    /**
     * Counts already attached by the caller; all default to zero, so without setSize no limit is
     * ever hit.
     */
    public int imageSize;
    public int videoSize;
    public int audioSize;

    @Override
    public int getLayoutId() {
        return R.layout.layout_add_media_dialog;
    }


    @Override
    public void initView() {
        super.initView();
        rootView.findViewById(R.id.close_btn).setOnClickListener(this);
        rootView.findViewById(R.id.camera_action).setOnClickListener(this);
        rootView.findViewById(R.id.video_action).setOnClickListener(this);
        rootView.findViewById(R.id.sel_action).setOnClickListener(this);
        rootView.findViewById(R.id.audio_action).setOnClickListener(this);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed results do nothing: the dialog stays open and the remembered path is
        // kept until the next capture overwrites it.
        if (resultCode == Activity.RESULT_OK) {
            // 188 is the code used to start ResourceSelectorActivity; its returned Intent is not
            // read here, and the callback is only told that a selection finished.
            if (requestCode == 188) {
                if (callback != null) {
                    callback.selectPhotoResult();
                }
                dismiss();
            } else if (requestCode == 909) {
                // on take video back
                String path = getOutputPath(data);
                // Prefers a location the camera app reports in the result and falls back to the
                // URI this dialog created; with no data Intent getOutputPath returns null and
                // videoPath is used.
                path = TextUtils.isEmpty(path) ? videoPath : path;
                LogUtil.d("AddMediaDialog", "cameraPath:" + path);
                LocalMedia media = LocalMedia.generateLocalMedia(getContext(), path);
                if (callback != null) {
                    callback.onVideo(media);
                }
                // Cleared so a later result cannot reuse this video's location.
                videoPath = "";
                dismiss();
            } else if (requestCode == 910) {
                // Photo capture relies only on cameraPath, because the output location was fixed
                // through EXTRA_OUTPUT before launch.
                LocalMedia media = LocalMedia.generateLocalMedia(getContext(), cameraPath);
                if (callback != null) {
                    callback.onPhoto(media);
                }
                cameraPath = "";
                dismiss();
            }
        }
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.close_btn:
                dismiss();
                break;
            case R.id.camera_action:
                // At most nine images in total: with imageSize 9 or more a toast is shown instead
                // of opening the camera.
                if (imageSize >= 9) {
                    ToastUtil.makeText(getContext(), "只能上传9张图片").show();
                } else {
                    toPhoto();
                }
                break;
            case R.id.video_action:
                // Only one video, and below only one audio clip, is allowed, so any existing one
                // blocks a new recording.
                if (videoSize > 0) {
                    ToastUtil.makeText(getContext(), "只能上传1个视频").show();
                } else {
                    toRecordVideo();
                }
                break;
            case R.id.sel_action:
                if (imageSize >= 9) {
                    ToastUtil.makeText(getContext(), "只能上传9张图片").show();
                } else {
                    Intent intent = new Intent(getContext(), ResourceSelectorActivity.class);
                    intent.putExtra("key_type", 1);
                    // Limits the selector to the remaining slots; for example imageSize 4 gives
                    // max_sel_num 5.
                    intent.putExtra("max_sel_num", 9 - imageSize);
                    startActivityForResult(intent, 188);
                }

                break;
            case R.id.audio_action:
                if (audioSize > 0) {
                    ToastUtil.makeText(getContext(), "只能上传1个音频").show();
                } else {
                    PermissionX.init(this)
                            .permissions(Manifest.permission.RECORD_AUDIO)
                            .request(new RequestCallback() {
                                @Override
                                public void onResult(boolean allGranted, @NonNull List<String> grantedList, @NonNull List<String> deniedList) {
                                    // A denied microphone permission ends the action silently and
                                    // leaves the dialog open.
                                    if (!allGranted) {
                                        return;
                                    }
                                    RecordAudioDialog dialog = new RecordAudioDialog();
                                    dialog.show(getChildFragmentManager(), "recordAudio");
                                    // The recording is relayed as a path only; its duration is
                                    // logged but not passed to the callback.
                                    dialog.setCallback(new RecordAudioDialog.RecordCallback() {
                                        @Override
                                        public void onFinish(String voicePath, long duration) {
                                            LogUtil.d("pcm", "voicePath:"+voicePath+", duration:"+duration);
                                            if (callback != null) {
                                                callback.onRecordAudio(voicePath);
                                            }
                                            dismiss();
                                        }
                                    });
                                }
                            });

                }

                break;
        }
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    /**
     * Read on each click, so calling this before the user taps keeps the limits current.
     */
    public void setSize(int imageSize, int videoSize, int audioSize) {
        this.imageSize = imageSize;
        this.videoSize = videoSize;
        this.audioSize = audioSize;
    }


    /**
     * 拍照
     */
    private void toPhoto() {
        PermissionX.init(this)
                .permissions(Manifest.permission.CAMERA)
                .request(new RequestCallback() {
                    @Override
                    public void onResult(boolean allGranted, @NonNull List<String> grantedList, @NonNull List<String> deniedList) {
                        if (allGranted) {
                            Intent captureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                            // If no app handles the capture intent, or the output URI cannot be
                            // created, nothing is launched and no message is shown.
                            if (captureIntent.resolveActivity(getActivity().getPackageManager()) != null) {
                                Uri imageUri = createCameraOutImageUri();
                                if (imageUri != null) {
                                    captureIntent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
                                    startActivityForResult(captureIntent, 910);
                                }
                            }
                        }
                    }
                });

    }

    /**
     * 录像
     */
    private void toRecordVideo() {
        PermissionX.init(this)
                .permissions(Manifest.permission.CAMERA)
                .request(new RequestCallback() {
                    @Override
                    public void onResult(boolean allGranted, @NonNull List<String> grantedList, @NonNull List<String> deniedList) {
                        if (allGranted) {
                            Intent videoCapture = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
                            if (videoCapture.resolveActivity(getActivity().getPackageManager()) != null) {
                                // Creating the URI also stores videoPath, which onActivityResult
                                // falls back to when the camera returns no location.
                                Uri videoCaptureUri = createVideoOutVideoUri();
                                if (videoCaptureUri != null) {
                                    videoCapture.putExtra(MediaStore.EXTRA_OUTPUT, videoCaptureUri);
                                    startActivityForResult(videoCapture, 909);
                                }

                            }
                        }
                    }
                });
    }

    /**
     * Builds a timestamped .mp4 target: on Android Q and later a MediaStore video URI whose string
     * form goes into videoPath, otherwise a camera file whose absolute path goes into videoPath
     * and whose URI comes from PictureFileUtils.parUri. Returns null when MediaStore creation
     * fails, leaving videoPath empty.
     */
    public Uri createVideoOutVideoUri() {
        String mimeType = "video/mp4";
        String suffix = ".mp4";
        String fileName = "video_" + System.currentTimeMillis() + suffix;

        Uri result = null;
        if (SdkVersionUtils.isQ()) {
            result = MediaStoreUtils.createVideoUri(getContext(), fileName, mimeType);
            videoPath = result != null ? result.toString() : "";
        } else {
            File cameraFile = PictureFileUtils.createCameraFile(getContext(), 2, fileName, mimeType, "");
            videoPath = cameraFile.getAbsolutePath();
            result = PictureFileUtils.parUri(getContext(), cameraFile);
        }
        return result;
    }

    /**
     * Same steps as createVideoOutVideoUri for a timestamped .jpg, storing the location in
     * cameraPath instead.
     */
    private Uri createCameraOutImageUri() {
        String mimeType = "image/jpeg";
        String suffix = ".jpg";
        String fileName = "photo_" + System.currentTimeMillis() + suffix;

        Uri result = null;
        if (SdkVersionUtils.isQ()) {
            result = MediaStoreUtils.createImageUri(getContext(), fileName, mimeType);
            cameraPath = result != null ? result.toString() : "";
        } else {
            File cameraFile = PictureFileUtils.createCameraFile(getContext(), 1, fileName, mimeType, "");
            cameraPath = cameraFile.getAbsolutePath();
            result = PictureFileUtils.parUri(getContext(), cameraFile);
        }
        return result;
    }


    private void dispatchHandleCamera(Intent intent) {
        LogUtil.d("AddMediaDialog", "dispatchHandleCamera:");

    }


    /**
     * Receives the four outcomes; each one is called before the dialog dismisses itself.
     */
    public interface Callback {
        void selectPhotoResult();

        void onPhoto(LocalMedia localMedia);

        void onVideo(LocalMedia localMedia);

        void onRecordAudio(String voicePath);
    }

    /**
     * Extracts a location from a capture result, trying EXTRA_OUTPUT first and then the Intent's
     * data URI. A content URI is kept as its full string, while any other scheme is reduced to its
     * path, so a file URI becomes a plain filesystem path. Returns null for a null Intent or when
     * neither URI is present.
     */
    public String getOutputPath(Intent data) {
        if (data == null) {
            return null;
        }
        Uri outputUri = data.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        if (outputUri == null) {
            outputUri = data.getData();
        }
        if (outputUri == null) {
            return null;
        }
        return PictureMimeType.isContent(outputUri.toString()) ? outputUri.toString() :  outputUri.getPath();
    }
}
