/*
 * Shows one remote image loaded with Glide and lets the user download it or delete it from the
 * server. initData reads the image URL, file id, productNo, the hide flag and the user's token.
 * initView binds the views, loads the image, and applies the hide flag and the needCrop masks.
 * Tapping the background toggles the back, download and delete buttons. Each action button opens a
 * confirmation dialog whose confirm path runs on a new thread. A successful delete returns
 * RESULT_OK and closes the screen.
 */
package com.ds.dsll.module.device.preview;

import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.bumptech.glide.Glide;
import com.ds.dsll.R;
import com.ds.dsll.module.base.ui.BaseActivity;
import com.ds.dsll.module.data.UserData;
import com.ds.dsll.module.device.common.PathManager;
import com.ds.dsll.old.minisdk.video.VideoSurface;
import com.ds.dsll.old.okhttputil.CallBackUtil;
import com.ds.dsll.old.okhttputil.OkhttpUtil;
import com.ds.dsll.old.utis.FileUtils;
import com.ds.dsll.old.utis.HttpUrl;
import com.ds.dsll.old.utis.LogUtil;
import com.ds.dsll.product.lock.core.LockType;
import com.hb.dialog.myDialog.MyAlertDialog;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;

public class PreviewImageActivity extends BaseActivity {

    /**
     * Intent extra key under which callers pass the image URL.
     */
    public final static String EXTRA_FILE_PATH = "fileUrl";
    /**
     * Boolean extra key that hides action_layout when true; it defaults to false when absent.
     */
    public final static String EXTRA_KEY_HIDE_ACTION = "hide_action";

    /**
     * Login token, sent as the token header of the delete request.
     */
    public String token = "";
    public String fileUrl = "";//图片地址
    public String fileId = "";//图片ID
    public String productNo="";
    public ImageView img_file_jpg;
    public ImageView img_back;
    public ImageView tv_upload;
    public ImageView tv_del;
    public VideoSurface topMaskVs, bottomMaskVs;

    public boolean hideAction;//是否隐藏操作栏
    /**
     * Tap counter for the background, and its parity decides button visibility. Starting at 1, the
     * first tap makes it 2 (even, hidden), the second makes it 3 (odd, shown), and so on.
     */
    public int int_click = 1;//控制按钮隐藏/显示的标识

    @Override
    public int getLayoutId() {
        return R.layout.activity_image_preview;
    }

    @Override
    public void initData() {
        super.initData();
        // Read once when the screen opens, so the delete request uses the token held at that
        // moment.
        token = UserData.INSTANCE.getToken();

        fileUrl = getIntent().getStringExtra(EXTRA_FILE_PATH);
        fileId = getIntent().getStringExtra("fileId");
        productNo = getIntent().getStringExtra("productNo");
        hideAction = getIntent().getBooleanExtra(EXTRA_KEY_HIDE_ACTION, false);
    }

    @Override
    public void initView() {
        // The whole background layout is the tap target for showing and hiding the buttons.
        findViewById(R.id.ll_layout).setOnClickListener(this);

        img_file_jpg = (ImageView) findViewById(R.id.img_file_jpg);
        img_back = (ImageView) findViewById(R.id.img_back);
        tv_upload = (ImageView) findViewById(R.id.tv_upload);
        tv_del = (ImageView) findViewById(R.id.tv_del);

        img_back.setOnClickListener(this);
        tv_upload.setOnClickListener(this);
        tv_del.setOnClickListener(this);

        Glide.with(this).load(fileUrl).into(img_file_jpg);
        // Only action_layout is hidden here; the background tap toggle still sets the three
        // buttons' visibility directly.
        if(hideAction){
            findViewById(R.id.action_layout).setVisibility(View.GONE);
        }
        topMaskVs = (VideoSurface) findViewById(R.id.top_mask);
        bottomMaskVs = (VideoSurface) findViewById(R.id.bottom_mask);

        // The two overlay surfaces become visible only when needCrop accepts productNo; otherwise
        // they keep their layout visibility.
        if(LockType.needCrop(productNo))
        {
            topMaskVs.setVisibility(View.VISIBLE);
            bottomMaskVs.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.img_back:
                finish();
                break;
            case R.id.ll_layout:
                int_click++;
                // An even count hides all three buttons and an odd count shows them, so each tap
                // flips the current state.
                if (int_click % 2 == 0) {
                    // 当int_click 被2整除时候，按钮隐藏
                    img_back.setVisibility(View.GONE);
                    tv_upload.setVisibility(View.GONE);
                    tv_del.setVisibility(View.GONE);

                } else {

                    img_back.setVisibility(View.VISIBLE);
                    tv_upload.setVisibility(View.VISIBLE);
                    tv_del.setVisibility(View.VISIBLE);
                }

                break;
            case R.id.tv_upload://下载
                new MyAlertDialog(this).builder().setTitle("确认下载").setMsg("确认下载该内容")
                        .setPositiveButton("确认", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                new Thread(new Runnable() {
                                    @Override
                                    public void run() {
                                        try {

                                            // The base folder is the app's external files
                                            // directory plus /image/. Product "D8" gets its own
                                            // subfolder, for example .../image/D8/. Otherwise a
                                            // product accepted by needCrop uses the L8 image path
                                            // in place of the base folder. Every other product
                                            // saves straight into .../image/.
                                            String savePath = getExternalFilesDir(null).getAbsolutePath() + "/image/";
                                            if (productNo.equals("D8")) {
                                                savePath += productNo + "/";
                                            } else if (LockType.needCrop(productNo)) {
                                                savePath = PathManager.getL8ImagePath(PreviewImageActivity.this);
                                            }
                                            // The file name is dss_ followed by the current time
                                            // in milliseconds, so saves made at different moments
                                            // get different names. The .png extension is added.
                                            FileUtils.downPhotos(fileUrl, savePath,
                                                    "dss_" + System.currentTimeMillis(), ".png");
                                        } catch (IOException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                }).start();
                                // Posted from the click handler as soon as the worker thread
                                // starts, without waiting for the download.
                                Toast.makeText(PreviewImageActivity.this,
                                        "图片已保存至" + getExternalFilesDir(null).getAbsolutePath() + "/image/" + "文件夹下",
                                        Toast.LENGTH_SHORT).show();
                            }
                        }).setNegativeButton("取消", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                    }
                }).show();

                break;
            case R.id.tv_del://删除
                new MyAlertDialog(this).builder().setTitle("确认删除").setMsg("确认删除该内容")
                        .setPositiveButton("确认", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {

                                //执行删除操作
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
            default:
                break;
        }
    }

    /**
     * 删除远程图像
     */
    private void removeHomePic() {
        // The file id goes as a request parameter and the token as a header in a GET to
        // HttpUrl.REMOVEHOMEPIC.
        Map<String, String> params = new HashMap<>();
        params.put("fileId", fileId);

        Map<String, String> headers = new HashMap<>();
        headers.put("token", token);

        OkhttpUtil.okHttpGet(HttpUrl.REMOVEHOMEPIC, params, headers,
                new CallBackUtil.CallBackString() {
            @Override
            public void onFailure(Call call, Exception e) {
                LogUtil.e("删除家庭相册失败");
            }

            @Override
            public void onResponse(String response) {
                LogUtil.e("删除家庭相册成功==" + response);
                // The body is parsed as a JSON object. A code of 0 means success; any other code
                // shows a failure toast and logs the server's msg field.
                Map<String, Object> map = JSON.parseObject(response, Map.class);
                if ((Integer) map.get("code") == 0) {
                    Toast.makeText(PreviewImageActivity.this, "删除成功", Toast.LENGTH_SHORT)
                            .show();
                    // RESULT_OK tells the launching activity that the image was removed before
                    // this screen closes.
                    setResult(RESULT_OK);
                    finish();
                } else {
                    Toast.makeText(PreviewImageActivity.this, "删除失败", Toast.LENGTH_SHORT).show();
                    LogUtil.e("删除家庭相册失败：" + map.get("msg").toString());
                }
            }
        });
    }
}
