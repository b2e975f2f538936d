/*
 * Shows one of two crop views, picked by the "type" extra, and loads the image from the intent's
 * data Uri into it. When the user confirms, it clips the bitmap from that same view, saves it as a
 * JPEG file and returns the file's Uri as a RESULT_OK result. The "type" field is set in initData
 * and read by both onResume and generateUriAndReturn, so the view that is shown is the view that
 * gets clipped. If clipping, file creation or writing fails, the activity logs the error and stays
 * open without setting a result.
 */
package com.ds.dsll.old.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ds.dsll.R;
import com.ds.dsll.module.base.ui.BaseActivity;
import com.ds.dsll.old.view.ClipViewLayout;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 图片裁剪界面
 */
public class ClipImageActivity extends BaseActivity {
    /**
     * Two crop views share the screen, and only the one chosen by type is made visible.
     */
    public ClipViewLayout clipViewLayout1, clipViewLayout2;
    public ImageView back;
    public TextView tv_ok;
    /**
     * A value of 1 selects clipViewLayout1, and any other value selects clipViewLayout2.
     */
    public int type;

    @Override
    public int getLayoutId() {
        return R.layout.activity_clip_image;
    }

    @Override
    public void initData() {
        super.initData();
        // When the extra is absent, the value falls back to 1.
        type = getIntent().getIntExtra("type", 1);
    }

    @Override
    public void initView() {
        super.initView();
        clipViewLayout1 = (ClipViewLayout) findViewById(R.id.clipViewLayout1);
        clipViewLayout2 = (ClipViewLayout) findViewById(R.id.clipViewLayout2);
        back = findViewById(R.id.iv_back);
        tv_ok = findViewById(R.id.tv_ok);
        back.setOnClickListener(this);
        tv_ok.setOnClickListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // This runs on every resume, so the image source is set again each time the activity
        // returns to the foreground.
        if (type == 1) {
            clipViewLayout1.setVisibility(View.VISIBLE);
            clipViewLayout2.setVisibility(View.GONE);

            clipViewLayout1.setImageSrc(getIntent().getData());
        } else {
            clipViewLayout2.setVisibility(View.VISIBLE);
            clipViewLayout1.setVisibility(View.GONE);

            clipViewLayout2.setImageSrc(getIntent().getData());
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.tv_ok) {
            generateUriAndReturn();
        } else if (id == R.id.iv_back) {
            finish();
        }
    }

    /**
     * The name is the prefix plus a yyyyMMdd_HHmmss timestamp and "_". createTempFile then adds a
     * generated unique part and ".jpg", so two saves in the same second do not collide.
     */
    private File createImageFile(String namePrefix) throws IOException {
        String imageFileName = namePrefix + new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date()) + "_";
        File albumsDir = getExternalFilesDir(Environment.DIRECTORY_PICTURES); //应用专属存储目录
        // A prefix containing "CROP" on Android 11 or later uses the shared Pictures directory.
        // Any other case uses the app-specific Pictures directory.
        if (namePrefix.contains("CROP") && Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            // 裁剪结果放到公共图片目录
            albumsDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        }
        return File.createTempFile(imageFileName, ".jpg", albumsDir);
    }

    /**
     * 创建并返回Uri
     */
    private void generateUriAndReturn() {
        Bitmap zoomedCropBitmap;
        // This clips from the same view that onResume made visible.
        if (type == 1) {
            zoomedCropBitmap = clipViewLayout1.clip();
        } else {
            zoomedCropBitmap = clipViewLayout2.clip();
        }

        // When the crop gives no bitmap, nothing is written and no result is set.
        if (zoomedCropBitmap == null) {
            Log.e("android", "zoomedCropBitmap == null");
            return;
        }
        try {
            // An IOException from creating the file skips to the outer catch, so the activity
            // stays open.
            File file = createImageFile("JPEG_CROP_");
            Uri imgUri = Uri.fromFile(file);
            if (null != imgUri) {
                // 保存图片到文件
                OutputStream outputStream = null;
                try {
                    outputStream = getContentResolver().openOutputStream(imgUri);
                    // JPEG at quality 90. If opening or writing the stream fails, no result is
                    // returned and the activity stays open.
                    if (outputStream == null
                            || !zoomedCropBitmap.compress(Bitmap.CompressFormat.JPEG, 90, outputStream)) {
                        throw new IOException("Cannot write file: " + imgUri);
                    }
                } catch (IOException ex) {
                    Log.e("android", "Cannot open file: " + imgUri, ex);
                    return;
                } finally {
                    // The stream is closed in finally, so it is released on both the success path
                    // and the failure path.
                    if (outputStream != null) {
                        try {
                            outputStream.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
                /*返回Intent*/
                Intent intent = new Intent();
                intent.setData(imgUri);

                ClipImageActivity.this.setResult(RESULT_OK, intent);
                ClipImageActivity.this.finish();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
