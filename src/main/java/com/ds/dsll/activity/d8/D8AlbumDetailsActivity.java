/*
 * Shows one album image, loaded by Glide from a URL passed in the launching intent, under overlay
 * buttons for back, download and delete. Tapping the layout hides or shows those buttons together.
 * Download asks for confirmation, then saves the image on a background thread under the app's
 * external files directory. Delete asks for confirmation, then sends the file id and the saved
 * token to a removal endpoint; a response code of 0 sets RESULT_OK and closes the screen so the
 * caller can react.
 */
package com.ds.dsll.activity.d8;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.alibaba.fastjson.JSON;
import com.bumptech.glide.Glide;
import com.ds.dsll.R;
import com.ds.dsll.old.okhttputil.CallBackUtil;
import com.ds.dsll.old.okhttputil.OkhttpUtil;
import com.ds.dsll.old.utis.FileUtils;
import com.ds.dsll.old.utis.HttpUrl;
import com.ds.dsll.old.utis.LogUtil;
import com.ds.dsll.old.utis.SharePerenceUtils;
import com.hb.dialog.myDialog.MyAlertDialog;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;

public class D8AlbumDetailsActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * These views are bound in initView; the three overlay icons (back, download, delete) are
     * shown and hidden as one group.
     */
    public LinearLayout ll_layout;
    public ImageView img_file_jpg;
    public ImageView img_back;
    public ImageView tv_upload;
    public ImageView tv_del;

    public SharePerenceUtils sharePerenceUtils;
    /**
     * Read from user preferences and sent as the token header of the delete request.
     */
    public String token = "";
    /**
     * fileUrl, fileId and type are filled from intent extras named after them.
     */
    public String fileUrl = "";
    public String fileId = "";
    public String type = "";
    /**
     * Parity decides the overlay state: it starts at 1 (odd, visible), the first tap makes 2 and
     * hides the icons, and the next makes 3 and shows them.
     */
    public int int_click = 1;

    /**
     * Must run after setContentView, since findViewById looks up ids in that layout.
     */
    private void initView() {
        ll_layout = findViewById(R.id.ll_layout);
        img_file_jpg = findViewById(R.id.img_file_jpg);
        img_back = findViewById(R.id.img_back);
        tv_upload = findViewById(R.id.tv_upload);
        tv_del = findViewById(R.id.tv_del);
        sharePerenceUtils = new SharePerenceUtils(this);
        token = sharePerenceUtils.getUserPreferences().get("token");

        fileUrl = getIntent().getStringExtra("fileUrl");
        fileId = getIntent().getStringExtra("fileId");
        type = getIntent().getStringExtra("type");
        // Glide fetches and decodes the image off the main thread, then sets it on img_file_jpg.
        Glide.with(D8AlbumDetailsActivity.this).load(fileUrl).into(img_file_jpg);

        img_back.setOnClickListener(this);
        ll_layout.setOnClickListener(this);
        tv_upload.setOnClickListener(this);
        tv_del.setOnClickListener(this);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_d8_album_details);
        initView();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.img_back:
                finish();
                break;
            case R.id.ll_layout:
                // Each tap on the layout adds one, so the controls alternate between hidden and
                // visible.
                int_click = int_click + 1;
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
                // The removal request only starts when the positive button is pressed; the
                // negative button just dismisses the dialog.
                new MyAlertDialog(D8AlbumDetailsActivity.this).builder()
                        .setTitle("确认删除")
                        .setMsg("确认删除该内容")
                        .setPositiveButton("确认", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // The request is started from a new thread so the dialog's click
                                // handler returns at once.
                                new Thread(new Runnable() {
                                    @Override
                                    public void run() {
                                        removeHomePic();
                                    }
                                }).start();
                            }
                        })
                        .setNegativeButton("取消", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                            }
                        })
                        .show();
                break;
            case R.id.tv_upload:
                new MyAlertDialog(D8AlbumDetailsActivity.this).builder()
                        .setTitle("确认下载")
                        .setMsg("确认下载该内容")
                        .setPositiveButton("确认", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                new Thread(new Runnable() {
                                    @Override
                                    public void run() {
                                        try {
                                            // Base folder is <external files dir>/image/; for type
                                            // "D8" it becomes <external files dir>/image/D8/.
                                            String str_url = getExternalFilesDir(null).getAbsolutePath() + "/image/";
                                            if (type.equals("D8")) {
                                                str_url = str_url + type + "/";
                                            }
                                            // The name is "dss_" plus the current time in
                                            // milliseconds with ".png" appended, so repeated
                                            // downloads of one image get separate names.
                                            FileUtils.downPhotos(fileUrl, str_url, "dss_" + System.currentTimeMillis(), ".png");
                                        } catch (IOException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                }).start();
                                // Shown on the UI thread right after the download thread is
                                // started, independent of when the download ends.
                                Toast.makeText(D8AlbumDetailsActivity.this, "图片已保存至" + getExternalFilesDir(null).getAbsolutePath() + "/image/文件夹下", Toast.LENGTH_SHORT).show();
                            }
                        })
                        .setNegativeButton("取消", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                            }
                        })
                        .show();
                break;
            default:
                break;
        }
    }

    /**
     * 删除相册图片
     */
    private void removeHomePic() {
        // The file to remove is identified by the fileId extra, sent as a query parameter.
        Map<String, String> params = new HashMap<>();
        params.put("fileId", fileId);
        System.out.println("=======map=====" + params);
        Map<String, String> headers = new HashMap<>();
        headers.put("token", token);
        // GET request; the result arrives through the CallBackString callbacks below.
        OkhttpUtil.okHttpGet(HttpUrl.REMOVEHOMEPIC, params, headers, new CallBackUtil.CallBackString() {
            @Override
            public void onFailure(Call call, Exception e) {
                // A failed request is only logged, so the screen stays open.
                LogUtil.e("删除家庭相册失败");
            }

            @Override
            public void onResponse(String response) {
                LogUtil.e("删除家庭相册成功==" + response);
                // The body is read as a JSON object whose "code" field is cast to int; 0 means the
                // image was removed.
                Map map = JSON.parseObject(response, Map.class);
                if ((int) map.get("code") == 0) {
                    Toast.makeText(D8AlbumDetailsActivity.this, "删除成功", Toast.LENGTH_SHORT).show();
                    // RESULT_OK tells the launching screen a deletion happened before this screen
                    // closes.
                    setResult(RESULT_OK);
                    finish();
                } else {
                    Toast.makeText(D8AlbumDetailsActivity.this, "删除失败", Toast.LENGTH_SHORT).show();
                    // The server's "msg" field is logged alongside the failure toast.
                    LogUtil.e("删除家庭相册失败：" + map.get("msg").toString());
                }
            }
        });

    }
}
