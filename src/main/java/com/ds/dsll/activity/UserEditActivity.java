/*
 * Runs the screen where a signed-in user edits their profile. initData reads userId, token and
 * userName from SharePerenceUtils, wires the click handlers and posts GETUSER to fill in the
 * nickname and avatar. Picking an avatar opens MyPhotoActivity. Its result path is shown as a
 * downsampled preview and uploaded on a worker thread, and the returned address is stored in pic.
 * The birth field opens a TimePickerViewDialog that reports back through onDateSet2. Commit posts
 * userId, nickName and, when allowed, pic to EDITUSER; pic is the state shared by the fetch, the
 * upload and the commit.
 */
package com.ds.dsll.activity;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.webkit.ValueCallback;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;

import com.alibaba.android.arouter.utils.TextUtils;
import com.alibaba.fastjson.JSON;
import com.bumptech.glide.Glide;
import com.ds.dsll.MyApplication;
import com.ds.dsll.R;
import com.ds.dsll.okhttputil.CallBackUtil;
import com.ds.dsll.okhttputil.OkhttpUtil;
import com.ds.dsll.utis.HttpUrl;
import com.ds.dsll.utis.LogUtil;
import com.ds.dsll.utis.MyProgressDialog;
import com.ds.dsll.utis.SharePerenceUtils;
import com.ds.dsll.utis.UploadUtil;
import com.ds.dsll.view.CircleImageview;
import com.ds.dsll.view.pickerview.TimePickerViewDialog;
import com.ds.dsll.view.pickerview.data.Type;
import com.ds.dsll.view.pickerview.listener.OnDateSetListener2;
import com.ds.dsll.view.pickerview.utils.Utils;
import com.ds.dsll.view.pickerview.wheel.WheelView;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;

/**
 * Implements OnDateSetListener2 so that the dialog built in showMinute, which registers this
 * instance through setCallBack2, can deliver the chosen date to onDateSet2.
 */
public class UserEditActivity extends AppCompatActivity implements OnDateSetListener2 {

    public ImageView img_useredit_back;
    public CircleImageview img_user_head;
    public TextView tv_useredit_commit, bar_title;
    public EditText edit_useredit_nickname, edit_useredit_phone, edit_useredit_email;
    public TextView edit_useredit_birth;
    /**
     * Holds the last birth date chosen in the picker, as yyyy-MM-dd text; it is only displayed and
     * never added to the commit request.
     */
    public String formatTime2;
    public LinearLayout rl_user_head;
    /**
     * userId and token start empty and are replaced in initData from the stored preferences; both
     * go into every request this screen makes.
     */
    public String userId = "";
    public String token = "";
    public String username = "";
    public SharePerenceUtils sharePerenceUtils;
    public static final int FILE_CHOOSER_RESULT_CODE = 5173;
    public static final int FILE_CAMERA_RESULT_CODE = 4173;
    public ValueCallback<Uri> uploadMessage;
    public ValueCallback<Uri[]> uploadMessageAboveL;
    public String CameraPath = "";
    /**
     * Avatar address: set from the GETUSER response, overwritten by a successful upload, and read
     * when commit builds its request.
     */
    public String pic = "";
    /**
     * Replaced by a new dialog on every editUserInfo call, so the response callbacks dismiss the
     * one shown for that request.
     */
    public MyProgressDialog myProgressDialog;
    public MyApplication myApplication;

    /**
     * Must run after setContentView, because every findViewById here needs the inflated layout.
     * The preferences must be read before getUserInfo, since that request is built from userId and
     * token.
     */
    private void initData() {
        img_useredit_back = (ImageView) findViewById(R.id.bar_back);
        bar_title = (TextView) findViewById(R.id.bar_title);
        img_user_head = (CircleImageview) findViewById(R.id.img_user_head);
        rl_user_head = (LinearLayout) findViewById(R.id.rl_user_head);
        edit_useredit_nickname = (EditText) findViewById(R.id.edit_useredit_nickname);
        edit_useredit_phone = (EditText) findViewById(R.id.edit_useredit_phone);
        edit_useredit_email = (EditText) findViewById(R.id.edit_useredit_email);
        edit_useredit_birth = (TextView) findViewById(R.id.edit_useredit_birth);
        tv_useredit_commit = (TextView) findViewById(R.id.tv_useredit_commit);
        bar_title.setText("修改资料");

        myApplication = (MyApplication) getApplication();
        sharePerenceUtils = new SharePerenceUtils(this);
        // Each value is cast to String, so a stored value of another type would throw a
        // ClassCastException here, while a missing key gives null.
        userId = (String) sharePerenceUtils.getUserPreferences().get("userId");
        token = (String) sharePerenceUtils.getUserPreferences().get("token");
        username = (String) sharePerenceUtils.getUserPreferences().get("userName");

        img_useredit_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        // The title text closes the screen as well, so it acts as a second back control.
        bar_title.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        rl_user_head.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Request code 4 is paired with result code 104 in onActivityResult, which then
                // reads the chosen image path.
                startActivityForResult(new Intent(UserEditActivity.this,MyPhotoActivity.class),4);
            }
        });

        edit_useredit_birth.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showMinute();
            }
        });

        tv_useredit_commit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
              // The nickname is trimmed, so input made only of spaces counts as empty and blocks
              // the commit.
              String nName = edit_useredit_nickname.getText().toString().trim();
              if(TextUtils.isEmpty(nName)){
                  Toast.makeText(UserEditActivity.this,"请输入昵称",Toast.LENGTH_SHORT).show();
                  return;
              }

              Map<String ,String> map = new HashMap<>();
              map.put("userId",userId);
              // pic is left out when it is empty or when it contains that address, so an address
              // of that form loaded by getUserInfo is not sent back. Commit is disabled while an
              // avatar upload runs, so it sends the uploaded address once the upload has stored it.
              if(!TextUtils.isEmpty(pic)&&!pic.contains("http://vendor.example")){
                  map.put("pic",pic);
              }
              map.put("nickName",nName);
              editUserInfo(map);
            }
        });

        // Called last, once the views exist for the response to fill and the credentials have been
        // loaded.
        getUserInfo();
    }

    /**
     * 编辑用户信息
     */
    public void editUserInfo(Map<String ,String> map) {
        System.out.println("====map==32321==" + map);
        //显示进度条
        myProgressDialog = new MyProgressDialog(this, R.style.dialog_progress);
        myProgressDialog.setCancelable(true);
        myProgressDialog.show();
        try {
            Map<String, String> map1 = new HashMap<>();
            map1.put("token", token);
            // The form fields go in the first map and the token travels separately in the second
            // map.
            OkhttpUtil.okHttpPost(HttpUrl.EDITUSER, map,map1,new CallBackUtil.CallBackString() {

                @Override
                public void onFailure(Call call, Exception e) {
                    myProgressDialog.dismiss();
                    LogUtil.e("======onFailure======" + e.getMessage());
                }

                @Override
                public void onResponse(String response) {
                    myProgressDialog.dismiss();
                    System.out.println("======response==333=" + response);
                    Map map = JSON.parseObject(response, Map.class);
                    try {
                        // A code of 0 means success, so the screen closes after the toast. A
                        // missing code unboxes null and a non-Integer code fails the cast; both
                        // exceptions land in the catch below without any message to the user.
                        if ((Integer) map.get("code") == 0) {
                            Toast.makeText(UserEditActivity.this, "修改成功", Toast.LENGTH_SHORT).show();
                            finish();
                        } else {
                            Toast.makeText(UserEditActivity.this, (String) map.get("msg"), Toast.LENGTH_SHORT).show();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        myProgressDialog.dismiss();
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void getUserInfo() {
        try {
            Map<String, String> map = new HashMap<>();
            map.put("userId", userId);

            Map<String, String> map1 = new HashMap<>();
            map1.put("token", token);
            OkhttpUtil.okHttpPost(HttpUrl.GETUSER, map, map1,new CallBackUtil.CallBackString() {

                @Override
                public void onFailure(Call call, Exception e) {
                    LogUtil.e("======onFailure======" + e.getMessage());
                }

                @Override
                public void onResponse(String response) {
                    System.out.println("===response=3333213==" + response);
                    Map map = JSON.parseObject(response, Map.class);
                    try {
                        if ((Integer) map.get("code") == 0) {
                            // The profile fields sit under "data". The avatar is loaded only when
                            // pic is present, so a profile without one keeps the layout's default
                            // image and leaves pic unchanged.
                            Map map1 = (Map) map.get("data");
                            if(map1.get("pic") != null){
                                pic = map1.get("pic").toString();
                                System.out.println("======pic==我的头像==" + pic);
                                Glide.with(UserEditActivity.this).load(pic).into(img_user_head);
                            }
                            // A missing nickName makes toString throw; the catch swallows it and
                            // the field stays empty.
                            edit_useredit_nickname.setText(map1.get("nickName").toString());
                        } else {
                            Toast.makeText(UserEditActivity.this, (String) map.get("msg"), Toast.LENGTH_SHORT).show();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 显示日期选择對話框
     *
     * @param activity
     * @param theme
     * @param textView
     * @param calendar
     */
    public static void showDatePickerDialog(Activity activity, int theme, final TextView textView, Calendar calendar) {
        DatePickerDialog datePickerDialog = new DatePickerDialog(activity, theme, new DatePickerDialog.OnDateSetListener() {
            // 绑定监听器(How the parent is notified that the date is set.)
            @Override
            public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                textView.setText(year + "-" + (month + 1) + "-" + dayOfMonth);
            }
        }, calendar
                .get(Calendar.YEAR), calendar
                .get(Calendar.MONTH), calendar
                .get(Calendar.DAY_OF_MONTH));
        datePickerDialog.show();
    }

    public TimePickerViewDialog mDialogAll;

    /**
     * Builds the year-month-day picker. Earlier dates are limited to one hundred 365-day years:
     * 365*24*60*60 is 31,536,000 seconds, and times 100,000 gives 3,153,600,000,000 ms. The cast
     * to long makes the product use long arithmetic, since it is far past the int range. The
     * maximum is now, so future dates cannot be picked.
     */
    private void showMinute() {
        mDialogAll = new TimePickerViewDialog.Builder()
                .setCallBack2(this)
                //最早可选100年前的日期
                .setMinMillseconds(System.currentTimeMillis() - (long)365 * 24 * 60 * 60 * 100000)
                .setMaxMillseconds(System.currentTimeMillis())
                .setCurrentMillseconds(System.currentTimeMillis())
                .setType(Type.YEAR_MONTH_DAY)
                .setCyclic(false)
                .setYearText("")
                .setMonthText("")
                .setDayText("")
                .setWheelItemTextSize(17)
                .setTitleStringId("出生日期")
                .setCancelStringId("取消")
                .setSureStringId("确定")
                .build();

        mDialogAll.setOnitemClick(new TimePickerViewDialog.OnCustomDialogListener() {
            @Override
            public void onClickHour(WheelView wv_hour) {
                Utils.hideViews(wv_hour);
            }

            @Override
            public void onClickMinute(WheelView wv_hour) {
                Utils.showMinute(wv_hour);
            }
        });

        // The dialog is shown as a fragment under the tag "All" through this activity's support
        // fragment manager.
        mDialogAll.show(getSupportFragmentManager(), "All");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before content is set, so this call has to stay ahead
        // of setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_user_edit);
        initData();
    }

    @Override
    public void onDateSet2(TimePickerViewDialog timePickerView, Calendar calendar) {
        // Called by the picker dialog. The calendar's instant is formatted with the default time
        // zone and locale, and the format pads month and day to two digits.
        long millseconds = calendar.getTimeInMillis();
        /**
         * 得到按照long millseconds格式排列的时间
         */
        Date date = new Date(millseconds);
        /**
         * 将时间转换为如yyyy-MM-dd格式
         */
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
        formatTime2 = formatter.format(date);
        edit_useredit_birth.setText(formatTime2 + "");
    }

    /**
     * Decodes the chosen file at reduced size for the preview. The first pass only reads the
     * dimensions, and an outWidth or outHeight of -1 means the file could not be decoded, so null
     * is returned. The second pass uses the computed sample size and RGB_565 at 2 bytes per pixel.
     * Any exception also yields null, and the stream is closed in every case.
     */
    private Bitmap getAvatarPreviewBitmap(File file) {
        Bitmap bitmap = null;
        FileInputStream fis = null;
        try {
            fis = new FileInputStream(file);

            FileDescriptor fd = fis.getFD();
            BitmapFactory.Options opts = new BitmapFactory.Options();
            opts.inSampleSize = 1;
            opts.inJustDecodeBounds = true;
            BitmapFactory.decodeFileDescriptor(fd, null, opts);
            // 获取到这个图片的原始宽度和高度
            if (opts.mCancel || opts.outWidth == -1 || opts.outHeight == -1) {
                return null;
            }

            // 根据目标大小和图片大小计算出缩放比例
            opts.inSampleSize = calculateInSampleSize(opts, 300, 300);

            opts.inJustDecodeBounds = false;
            opts.inDither = false;
            opts.inPreferredConfig = Bitmap.Config.RGB_565;

            bitmap = BitmapFactory.decodeFileDescriptor(fd, null, opts);

        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (fis != null)
                try {
                    fis.close();
                } catch (IOException e) {
                }
        }
        return bitmap;
    }

    /**
     * size limits the width and size2 the height. The loop doubles the factor, so the result is
     * always a power of two. Example: for 4000×3000 against 300×300, the halves are 2000 and 1500;
     * factor 4 still gives 500 and 375, so it grows to 8. That decodes to 500×375. An image of
     * 500×400 has halves of 250 and 200, so it keeps factor 1. The preview can therefore be up to
     * about twice the target on each side.
     */
    public static int calculateInSampleSize(BitmapFactory.Options options, int size, int size2) {
        // 源图片的高度和宽度
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;
        if (height > size2 || width > size) {
            // 取实际宽高的一半
            final int heightRatio = height / 2;
            final int widthRatio = width / 2;

            // 按2的倍数增大采样率，直到宽高的一半都不超过目标宽高
            while ((heightRatio / inSampleSize > size2) || (widthRatio / inSampleSize > size)) {
                inSampleSize *= 2;
            }
        }
        return inSampleSize;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 4 && resultCode == 104) {
            if (data != null) {
                String imagePath = data.getStringExtra("image");
                File file = new File(imagePath);
                Bitmap previewBitmap = getAvatarPreviewBitmap(file);
                // When the decode gave nothing usable, the view loads the file itself through a
                // URI instead.
                if (previewBitmap == null || previewBitmap.getByteCount() <= 0) {
                    Uri mUri = null;
                    if (Build.VERSION.SDK_INT < 24) {
                        mUri = Uri.fromFile(file);
                    } else {
                        mUri = FileProvider.getUriForFile(UserEditActivity.this, "com.ds.dsll.fileProvider", file);
                    }
                    if (mUri != null) img_user_head.setImageURI(mUri);
                } else {
                    img_user_head.setImageBitmap(previewBitmap);
                }
                if (file.exists()) {
                    // The upload is a blocking network call, so it runs off the main thread, and
                    // only when the chosen file exists. Commit stays off until it ends, or it would send the old pic.
                    tv_useredit_commit.setEnabled(false);
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                // The upload sends the file with the token and returns the
                                // response text, which is parsed like the other responses.
                                String result = UploadUtil.getInstance().upload(HttpUrl.UPLOADIMAGE, file, token);
                                Map map = JSON.parseObject(result, Map.class);
                                // The cast unboxes the code, so a missing or non-integer code
                                // throws a RuntimeException. That exception is caught below and
                                // shown as the upload-failed toast.
                                int code = (int) map.get("code");
                                if (code == 0) {
                                    final String data = (String) map.get("data");
                                    // pic is assigned on the worker thread before the finally
                                    // block posts the re-enable. So when commit becomes clickable
                                    // again, it reads the uploaded address.
                                    pic = data;
                                    System.out.println("=========pic===2222=" + pic);
                                } else {
                                    LogUtil.d("upload failed:" + (String) map.get("msg"));
                                }
                            } catch (IOException | RuntimeException e) {
                                e.printStackTrace();
                                System.out.println("=========error3=" + e.getMessage());
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        Toast.makeText(UserEditActivity.this, "上传失败", Toast.LENGTH_SHORT).show();
                                    }
                                });
                            } finally {
                                // Runs on success, on server error and on exception, so commit is
                                // always turned back on. The call is posted to the UI thread
                                // because views must not be changed from this worker thread.
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        tv_useredit_commit.setEnabled(true);
                                    }
                                });
                            }
                        }
                    }).start();
                }
            }
        }
    }

}
