/*
 * Shows one image, loaded with Glide from a URL passed in the launching intent, with buttons to go
 * back, download it and delete it. initData reads the URL, file id, type and hide flag from the
 * intent; initView then uses the URL and flag, so it depends on initData having run first. Tapping
 * the background toggles the buttons' visibility. Download and delete each ask for confirmation in
 * a dialog and then run on a new thread. Delete sends the file id with the user token and closes
 * the screen with RESULT_OK when the server answers code 0.
 */
package com.ds.dsll.module.device.preview;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.bumptech.glide.Glide;
import com.ds.dsll.R;
import com.ds.dsll.module.base.ui.BaseActivity;
import com.ds.dsll.module.data.UserData;
import com.ds.dsll.old.okhttputil.CallBackUtil;
import com.ds.dsll.old.okhttputil.OkhttpUtil;
import com.ds.dsll.old.utis.FileUtils;
import com.ds.dsll.old.utis.HttpUrl;
import com.ds.dsll.old.utis.LogUtil;
import com.hb.dialog.myDialog.MyAlertDialog;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;

/**
 * 大图预览界面
 */
public class D8PhotoPreviewActivity extends BaseActivity {

    public static final String EXTRA_FILE_PATH = "fileUrl";
    public static final String EXTRA_KEY_HIDE_ACTION = "hide_action";
    public ImageView img_file_jpg;
    public ImageView img_back;
    public ImageView tv_del;
    public ImageView tv_upload;
    public RelativeLayout ll_layout;
    /**
     * Starts odd, so the first background tap makes it 2 and hides the buttons, and the next makes
     * it 3 and shows them again.
     */
    public int int_click = 1;
    public String token = "";
    public String fileUrl = "", fileId = "";
    public String type = "";
    public boolean hideAction;

    @Override
    public int getLayoutId() {
        return R.layout.activity_d8_album_details;
    }

    @Override
    public void initData() {
        super.initData();
        token = UserData.INSTANCE.getToken();
        fileUrl = getIntent().getStringExtra(EXTRA_FILE_PATH);
        fileId = getIntent().getStringExtra("fileId");
        type = getIntent().getStringExtra("type");
        // Defaults to false when the extra is absent, so the action buttons stay visible unless
        // the caller asks otherwise.
        hideAction = getIntent().getBooleanExtra(EXTRA_KEY_HIDE_ACTION, false);
    }

    @Override
    public void initView() {
        ll_layout = (RelativeLayout) findViewById(R.id.ll_layout);
        img_file_jpg = (ImageView) findViewById(R.id.img_file_jpg);
        img_back = (ImageView) findViewById(R.id.img_back);
        tv_upload = (ImageView) findViewById(R.id.tv_upload);
        tv_del = (ImageView) findViewById(R.id.tv_del);

        img_back.setOnClickListener(this);
        ll_layout.setOnClickListener(this);
        tv_upload.setOnClickListener(this);
        tv_del.setOnClickListener(this);
        Glide.with(this).load(fileUrl).into(img_file_jpg);
        if (hideAction) {
            findViewById(R.id.action_layout).setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.img_back:
                finish();
                break;
            case R.id.ll_layout:
                // Only the parity matters: even hides back, download and delete, and odd shows
                // them.
                int_click++;
                if (int_click % 2 == 0) {
                    img_back.setVisibility(View.GONE);
                    tv_upload.setVisibility(View.GONE);
                    tv_del.setVisibility(View.GONE);
                } else {
                    img_back.setVisibility(View.VISIBLE);
                    tv_upload.setVisibility(View.VISIBLE);
                    tv_del.setVisibility(View.VISIBLE);
                }
                break;
            case R.id.tv_del:
                new MyAlertDialog(this).builder().setTitle("确认删除").setMsg("确认删除该内容")
                        .setPositiveButton("确认", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // The request is started off the UI thread. The dialog closes
                                // without waiting for it.
                                new Thread(new Runnable() {
                                    @Override
                                    public void run() {
                                        removeHomePic();
                                    }
                                }).start();
                            }
                        }).setNegativeButton("取消", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                    }
                }).show();
                break;
            case R.id.tv_upload:
                new MyAlertDialog(this).builder().setTitle("确认下载").setMsg("确认下载该内容")
                        .setPositiveButton("确认", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                new Thread(new Runnable() {
                                    @Override
                                    public void run() {
                                        try {
                                            // The target folder is the app's external files
                                            // directory plus "image/", and "image/D8/" when the
                                            // type extra is exactly "D8".
                                            String externalFilesDir = getExternalFilesDir(null).getAbsolutePath() + "/image/";
                                            if (type.equals("D8")) {
                                                externalFilesDir = externalFilesDir + type + "/";
                                            }
                                            // The file name is built from "dss_" plus the current
                                            // time in milliseconds, with a ".png" extension, so
                                            // repeated downloads do not share a name.
                                            FileUtils.downPhotos(fileUrl, externalFilesDir, "dss" + "_" + System.currentTimeMillis(), ".png");
                                        } catch (IOException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                }).start();
                                // This toast is shown right after the thread is started, without
                                // waiting for downPhotos to finish or fail.
                                Toast.makeText(D8PhotoPreviewActivity.this, "图片已保存至" + getExternalFilesDir(null).getAbsolutePath() + "/image/文件夹下", Toast.LENGTH_SHORT).show();
                            }
                        }).setNegativeButton("取消", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                    }
                }).show();
                break;
        }
    }

    private void removeHomePic() {
        Map<String, String> map = new HashMap<>();
        map.put("fileId", fileId);
        Map<String, String> headerMap = new HashMap<>();
        headerMap.put("token", token);
        // A GET request with fileId as a parameter and the token as a header.
        OkhttpUtil.okHttpGet(HttpUrl.REMOVEHOMEPIC, map, headerMap, new CallBackUtil.CallBackString() {
            @Override
            public void onFailure(Call call, Exception e) {
                LogUtil.e("删除家庭相册失败");
            }

            @Override
            public void onResponse(String response) {
                LogUtil.e("删除家庭相册成功==" + response);
                // The response is parsed as a JSON map, and the "code" value is cast to Integer. 0
                // means success, which sets RESULT_OK for the caller and closes this screen; any
                // other code shows a failure toast and logs "msg".
                Map map = JSON.parseObject(response, Map.class);
                if ((Integer) map.get("code") == 0) {
                    Toast.makeText(D8PhotoPreviewActivity.this, "删除成功", Toast.LENGTH_SHORT).show();
                    setResult(RESULT_OK);
                    finish();
                } else {
                    Toast.makeText(D8PhotoPreviewActivity.this, "删除失败", Toast.LENGTH_SHORT).show();
                    LogUtil.e("删除家庭相册失败：" + map.get("msg").toString());
                }
            }
        });
    }
}
