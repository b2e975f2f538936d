/*
 * Bottom-sheet dialog offering two ways to get photos, the system camera or an in-app resource
 * selector, and it reports the results to a Callback. For the camera, it asks for the camera
 * permission, creates an output file whose path is kept in cameraPath and launches the capture. On
 * success it builds a LocalMedia from the returned or remembered path. For the selector, it
 * launches ResourceSelectorActivity with a selection limit and only signals completion, passing no
 * data.
 */
package com.ds.dsll.app.my.measure.dialog;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.ds.dsll.R;
import com.ds.dsll.module.base.dialog.BaseBottomDialog;
import com.ds.dsll.module.base.util.LogUtil;
import com.ds.dsll.product.nas.selector.ResourceSelectorActivity;
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.entity.LocalMedia;
import com.luck.picture.lib.utils.PictureFileUtils;
import com.permissionx.guolindev.PermissionX;
import com.permissionx.guolindev.callback.ForwardToSettingsCallback;
import com.permissionx.guolindev.callback.RequestCallback;
import com.permissionx.guolindev.request.ForwardScope;

import java.io.File;
import java.util.List;

public class SelectPicDialog extends BaseBottomDialog {
    public Callback callback;
    public String cameraPath = "";
    /**
     * A positive drawable id is shown in descIv; the default 0 leaves the layout's own image, and
     * the value only takes effect if set before initView runs.
     */
    public int descImgId;
    public ImageView descIv;
    //最大选择数
    public int maxSelNum = 3;

    private Uri createCameraOutImageUri() {
        // The millisecond timestamp keeps successive captures from reusing a file name.
        String fileName = "measure_photo_" + System.currentTimeMillis() + ".jpg";
        File outFile = PictureFileUtils.createCameraFile(getContext(), 1, fileName, ".jpeg", "");
        Uri parUri = PictureFileUtils.parUri(getContext(), outFile);
        // Remembered because the camera's result intent may carry no output location;
        // dispatchHandleCamera falls back to this path.
        cameraPath = outFile.getAbsolutePath();
        return parUri;
    }

    private void dispatchHandleCamera(Intent data) {
        LogUtil.d("measure", "dispatchHandleCamera:");
        String outputPath = getOutputPath(data);
        // For example a null result intent makes getOutputPath return null, so the path saved
        // before launch is used.
        if (TextUtils.isEmpty(outputPath)){
            outputPath = cameraPath;
        }
        LogUtil.d("measure", "cameraPath:" + outputPath);
        LocalMedia localMedia = LocalMedia.create();
        localMedia.setPath(outputPath);
        // Without a callback the capture is only logged and then forgotten.
        if (callback != null)
            callback.onCameraResult(localMedia);
        // Cleared so a later result cannot pick up the path of an earlier capture.
        cameraPath = "";
    }

    private void requestPermission() {
        PermissionX.init(this)
                .permissions(Manifest.permission.CAMERA)
                .onForwardToSettings(new ForwardToSettingsCallback() {
                    @Override
                    public void onForwardToSettings(@NonNull ForwardScope scope, @NonNull List<String> deniedList) {
                        // Runs when the permission was denied in a way that needs the system
                        // settings, offering to open them.
                        scope.showForwardToSettingsDialog(deniedList, "您需要去应用程序设置当中手动开启权限", "确定", "取消");
                    }
                })
                .request(new RequestCallback() {
                    @Override
                    public void onResult(boolean allGranted, @NonNull List<String> grantedList, @NonNull List<String> deniedList) {
                        if (allGranted) {
                            Intent takeIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                            // The capture starts only if some installed activity handles image
                            // capture; otherwise granting permission has no visible effect.
                            if (takeIntent.resolveActivity(getActivity().getPackageManager()) != null) {
                                // 设置拍照后图片保存路径
                                Uri imageUri = createCameraOutImageUri();
                                if (imageUri != null) {
                                    takeIntent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
                                    // 909 ties this launch to the camera branch of
                                    // onActivityResult.
                                    startActivityForResult(takeIntent, 909);
                                }
                            }
                        } else {
                            Toast.makeText(getContext(), "需要相机权限", Toast.LENGTH_SHORT).show();
                        }
                    }
                });
    }

    /**
     * Prefers the EXTRA_OUTPUT extra, then the intent's data URI, and returns null when the intent
     * or both sources are missing.
     */
    public String getOutputPath(Intent data) {
        if (data == null) {
            return null;
        }
        Uri output = data.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        if (output == null){
            output = data.getData();
        }
        if (output == null) {
            return null;
        }
        String outputPath = null;
        // Content URIs are kept whole as strings because they have no file path; other URIs are
        // reduced to their path part.
        if (PictureMimeType.isContent(output.toString())) {
            outputPath = output.toString();
        } else {
            outputPath = output.getPath();
        }
        return outputPath;
    }

    @Override
    public int getLayoutId() {
        return R.layout.layout_select_pic;
    }

    @Override
    public void initView() {
        super.initView();
        rootView.findViewById(R.id.close_btn).setOnClickListener(this);
        rootView.findViewById(R.id.camera_action).setOnClickListener(this);
        rootView.findViewById(R.id.sel_action).setOnClickListener(this);
        descIv = rootView.findViewById(R.id.iv_desc);
        if (descImgId > 0)
            descIv.setImageResource(descImgId);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled results are ignored and the dialog stays open.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == 188) {
                // The callback must be set for this branch, and it receives no data about what was
                // selected.
                callback.selectPhotoResult();
                dismiss();
            } else if (requestCode == 909) {
                dispatchHandleCamera(data);
                dismiss();
            }
        }
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.close_btn) {
            dismiss();
        } else if (view.getId() == R.id.sel_action) {
            Intent intent = new Intent(getContext(), ResourceSelectorActivity.class);
            intent.putExtra("key_type", 1);
            intent.putExtra("max_sel_num", maxSelNum);
            // 188 routes the selector's result to the first branch of onActivityResult.
            startActivityForResult(intent, 188);
        } else if (view.getId() == R.id.camera_action) {
            // The camera opens only after the permission result arrives asynchronously in
            // requestPermission's callback.
            requestPermission();
        }
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    public void setDescImgId(int resId) {
        descImgId = resId;
    }

    public void setMaxSelNum(int maxSelNum) {
        this.maxSelNum = maxSelNum;
    }

    public interface Callback {
        void onCameraResult(LocalMedia localMedia);

        void selectPhotoResult();
    }
}
