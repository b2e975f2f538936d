/*
 * Lets the user view and change their avatar, nickname and birth date. initData copies the cached
 * id, token, avatar URL and nickname from UserData, and initView shows the avatar and nickname
 * from those fields, so initData must have run first. Clicks reach handleClick: the name row opens
 * an input dialog whose save runs EditProfileTask type 1; the head row starts MyPhotoActivity for
 * request 4, and a result of 104 leads onActivityResult to preview the returned file, upload it
 * and pass the upload's result to editAvatar; the birth field opens a date wheel whose choice
 * arrives in onDateSet2.
 */
package com.ds.dsll.old.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.webkit.ValueCallback;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.bumptech.glide.Glide;
import com.ds.dsll.R;
import com.ds.dsll.module.base.dialog.BaseDialogFragment;
import com.ds.dsll.module.base.dialog.InputDialog;
import com.ds.dsll.module.base.ui.BaseActivity;
import com.ds.dsll.module.data.UserData;
import com.ds.dsll.module.task.EditProfileTask;
import com.ds.dsll.module.task.TaskResult;
import com.ds.dsll.module.task.UploadFileTask;
import com.ds.dsll.old.view.CircleImageview;
import com.ds.dsll.old.view.dialog.MyProgressDialog;
import com.ds.dsll.old.view.pickerview.TimePickerViewDialog;
import com.ds.dsll.old.view.pickerview.data.Type;
import com.ds.dsll.old.view.pickerview.listener.OnDateSetListener2;
import com.ds.dsll.old.view.pickerview.utils.Utils;
import com.ds.dsll.old.view.pickerview.wheel.WheelView;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class UserEditActivity extends BaseActivity implements OnDateSetListener2 {
    public ImageView img_useredit_back;
    public CircleImageview img_user_head;
    public LinearLayout rl_user_head, rl_user_name;
    public TextView bar_title;
    public TextView edit_useredit_nickname;
    public EditText edit_useredit_phone;
    public EditText edit_useredit_email;
    public TextView edit_useredit_birth;
    public TimePickerViewDialog mDialogAll;
    public MyProgressDialog myProgressDialog;
    public String formatTime2;

    public String userId = "";
    public String token = "";
    public String CameraPath = "";
    public String pic = "";
    public String nickName = "";
    public static final int FILE_CAMERA_RESULT_CODE = 4173;
    public ValueCallback<Uri> uploadMessage;
    public ValueCallback<Uri[]> uploadMessageAboveL;
    public final static int FILE_CHOOSER_RESULT_CODE = 5173;

    @Override
    public int getLayoutId() {
        return R.layout.activity_user_edit;
    }

    @Override
    public void initData() {
        super.initData();
        userId = UserData.INSTANCE.getUserId();
        token = UserData.INSTANCE.getToken();
        pic = UserData.INSTANCE.getAvatarUrl();
        nickName = UserData.INSTANCE.getNickName();
    }

    @Override
    public void initView() {
        super.initView();
        img_useredit_back = findViewById(R.id.left_image_view);
        bar_title = findViewById(R.id.center_text_view);
        img_user_head = findViewById(R.id.img_user_head);
        rl_user_name = findViewById(R.id.rl_user_name);
        rl_user_head = findViewById(R.id.rl_user_head);

        edit_useredit_nickname = findViewById(R.id.edit_useredit_nickname);
        edit_useredit_phone = findViewById(R.id.edit_useredit_phone);
        edit_useredit_email = findViewById(R.id.edit_useredit_email);
        edit_useredit_birth = findViewById(R.id.edit_useredit_birth);

        bar_title.setText("个人资料");

        // A null or empty cached URL leaves the layout's default head image.
        if (!TextUtils.isEmpty(pic)) {
            Glide.with(this).load(pic).into(img_user_head);
        }
        edit_useredit_nickname.setText(nickName);

        img_useredit_back.setOnClickListener(this);
        rl_user_head.setOnClickListener(this);
        edit_useredit_birth.setOnClickListener(this);
        rl_user_name.setOnClickListener(this);

    }

    @Override
    public void handleClick(int viewId) {
        super.handleClick(viewId);

        switch (viewId) {
            case R.id.left_image_view:
                finish();
                break;
            case R.id.edit_useredit_birth:
                showMinute();
                break;
            case R.id.rl_user_head:
                // Request code 4 is the only one onActivityResult handles.
                Intent myPhotoIntent = new Intent(this, MyPhotoActivity.class);
                startActivityForResult(myPhotoIntent, 4);
                break;
            case R.id.rl_user_name:
                changeNickname();
                break;
        }

    }

    private void changeNickname() {
        InputDialog dialog = new InputDialog();
        dialog.setTitle(R.string.edit_nickname);
        // Prefills the dialog with the current nickname, which onRight updates after a successful
        // save.
        dialog.setTextStr(nickName);
        dialog.setBottomAction(new int[]{R.string.comm_cancel, R.string.comm_save});
        dialog.setItemClick(new BaseDialogFragment.ItemClick() {
            @Override
            public void onLeft() {

            }

            @Override
            public void onRight() {
                String inputName = dialog.getInputStr();
                // Empty input shows a toast and returns without dismissing, so the dialog stays
                // open for another try.
                if (TextUtils.isEmpty(inputName)) {
                    Toast.makeText(UserEditActivity.this, "请输入昵称", Toast.LENGTH_SHORT).show();
                    return;
                }
                // The local nickname and its label change only in taskComplete; the dialog is
                // dismissed on success and on failure alike.
                new EditProfileTask(1, inputName, new TaskResult() {
                    @Override
                    public void taskComplete(Object data) {
                        dialog.dismiss();
                        nickName = inputName;
                        edit_useredit_nickname.setText(nickName);
                    }

                    @Override
                    public void taskFailed(int errorCode, String msg) {
                        Toast.makeText(UserEditActivity.this, "修改昵称失败", Toast.LENGTH_SHORT).show();
                        dialog.dismiss();
                    }
                }).action();
            }
        });
        dialog.show(getSupportFragmentManager(), "EditNickname");
    }

    private void editAvatar() {
        // Sends type 2 with the uploaded file's result string; changeNickname uses type 1. On
        // failure the user is told and the saved avatar is shown again.
        new EditProfileTask(2, this.pic, new TaskResult() {
            @Override
            public void taskComplete(Object data) {

            }

            @Override
            public void taskFailed(int errorCode, String msg) {
                Toast.makeText(UserEditActivity.this, "修改头像失败", Toast.LENGTH_SHORT).show();
                pic = UserData.INSTANCE.getAvatarUrl();
                if (!TextUtils.isEmpty(pic)) {
                    Glide.with(UserEditActivity.this).load(pic).into(img_user_head);
                }
            }
        }).action();
    }

    /**
     * Decodes in two passes on one file descriptor: first bounds only, to learn the size, then the
     * pixels with a sample size aimed at 300x300 and RGB_565, which takes two bytes per pixel.
     * Returns null when the file cannot be opened, its header cannot be read, or decoding fails;
     * I/O errors are printed, not thrown.
     */
    private Bitmap getAvatarPreviewBitmap(File srcFile) {
        Bitmap cropBitmap = null;
        FileInputStream in = null;
        try {
            in = new FileInputStream(srcFile);
            FileDescriptor fd = in.getFD();
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inSampleSize = 1;
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFileDescriptor(fd, null, options);
//                        检测源图片本身是否正常
            if (!options.mCancel && options.outWidth != -1 && options.outHeight != -1) {
                // For a 1200x900 source the halves are 600x450; 450 > 300 doubles scale to 2, then
                // 300 and 225 both fit, so the pixels decode at 600x450.
                options.inSampleSize = calculateInSampleSize(options, 300, 300);
                options.inJustDecodeBounds = false;
                options.inDither = false;
                options.inPreferredConfig = Bitmap.Config.RGB_565;
                cropBitmap = BitmapFactory.decodeFileDescriptor(fd, null, options);
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (in != null) {
                try {
                    // A failure while closing is ignored, since the bitmap, if any, is already
                    // decoded.
                    in.close();
                } catch (IOException e) {
                }
            }
        }
        return cropBitmap;
    }

    /**
     * Calculate a power-of-2 inSampleSize for use in a {@link BitmapFactory.Options} object when
     * decoding bitmaps using the decode* methods from {@link BitmapFactory}.
     *
     * @param options   An options object with out* params already populated (run through a decode*
     *                  method with inJustDecodeBounds==true
     * @param reqWidth  The requested width of the resulting bitmap
     * @param reqHeight The requested height of the resulting bitmap
     * @return The value to be used for inSampleSize
     */
    private int calculateInSampleSize(BitmapFactory.Options options,
                                      int reqWidth, int reqHeight) {
        // Raw height and width of image
        final int height = options.outHeight;
        final int width = options.outWidth;
        int scale = 1;

        // A source no larger than the requested size in both dimensions keeps scale 1 and is
        // decoded at full size.
        if (height > reqHeight || width > reqWidth) {
            final int halfHeight = height / 2;
            final int halfWidth = width / 2;

            // Double the sample size until both halved dimensions fit within the requested size.
            while ((halfHeight / scale) > reqHeight
                    || (halfWidth / scale) > reqWidth) {
                scale *= 2;
            }
        }

        return scale;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any other request or result code, or a null data Intent, is ignored.
        if (requestCode == 4) {
            if (resultCode == 104) {
                if (data != null) {
                    String cropImagePath = data.getStringExtra("image");
                    File cropFile = new File(cropImagePath);
                    Bitmap avatarPreviewBitmap = getAvatarPreviewBitmap(cropFile);
                    // When the bitmap could not be decoded, the view is handed a URI to the file
                    // instead: a plain file URI below Android N, a FileProvider URI with the app's
                    // authority from N on.
                    if (avatarPreviewBitmap != null && avatarPreviewBitmap.getByteCount() > 0) {
                        img_user_head.setImageBitmap(avatarPreviewBitmap);
                    } else {
                        Uri cropAvatarUri = null;
                        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                            cropAvatarUri = Uri.fromFile(cropFile);
                        } else {
                            cropAvatarUri = FileProvider.getUriForFile(this, "com.ds.dsll.fileProvider", cropFile);
                        }
                        if (cropAvatarUri != null) {
                            img_user_head.setImageURI(cropAvatarUri);
                        }
                    }
                    // The upload runs whether or not the preview decoded. Its returned string
                    // becomes pic, which editAvatar then submits. An upload failure is told to
                    // the user.
                    if (cropFile.exists()) {
                        // Only a file that still exists is uploaded, with task type 3.
                        new UploadFileTask(3, cropFile, new TaskResult<String>() {
                            @Override
                            public void taskComplete(String data) {
                                UserEditActivity.this.pic = data;
                                editAvatar();
                            }

                            @Override
                            public void taskFailed(int errorCode, String msg) {
                                Toast.makeText(UserEditActivity.this, "上传失败", Toast.LENGTH_SHORT).show();
                            }
                        }).action();
                    }
                }
            }
        }
    }

    /**
     * Opens the platform date picker at the calendar's date and writes the choice as
     * year-month-day without zero padding, so 5 March 2020 shows as 2020-3-5.
     */
    public static void showDatePickerDialog(Activity activity, int themeResId, final TextView tv, Calendar calendar) {
        // 直接创建一个DatePickerDialog对话框实例，并将它显示出来
        new DatePickerDialog(activity, themeResId, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                // 将选择的日期显示到TextView中,因为 monthOfYear 是从0开始的，所以要将这个数+1；
                tv.setText(year + "-" + (monthOfYear + 1) + "-" + dayOfMonth);
            }
        }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH)).show();
    }

    private void showMinute() {
        // The lower bound is 100 × 365 days before now, ignoring leap days. The long cast on the
        // first factor makes the whole product long: 3,153,600,000,000 ms would overflow int,
        // whose maximum is 2,147,483,647.
        mDialogAll = new TimePickerViewDialog.Builder()
                .setCallBack2(this)
                .setMinMillseconds(System.currentTimeMillis() - (long) 100 * 365 * 1000 * 24 * 60 * 60)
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

        // Forwards the dialog's minute and hour wheel clicks to Utils.showMinute and
        // Utils.hideViews.
        mDialogAll.setOnitemClick(new TimePickerViewDialog.OnCustomDialogListener() {
            @Override
            public void onClickMinute(WheelView view) {
                Utils.showMinute(view);
            }

            @Override
            public void onClickHour(WheelView view) {
                Utils.hideViews(view);
            }
        });

        mDialogAll.show(getSupportFragmentManager(), "All");

    }

    //自定义控件选择时间后返回结果
    @Override
    public void onDateSet2(TimePickerViewDialog timePickerView, Calendar calendar) {
        // Formats the chosen day with the default time zone as zero-padded yyyy-MM-dd, so 5 March
        // 1990 becomes 1990-03-05, unlike the unpadded text showDatePickerDialog writes. The
        // result is kept in formatTime2 and shown in the birth field.
        long millseconds = calendar.getTimeInMillis();
        Date date = new Date(millseconds);
        @SuppressLint("SimpleDateFormat")
        SimpleDateFormat sdf2 = new SimpleDateFormat("yyyy-MM-dd");
        formatTime2 = sdf2.format(date);
        edit_useredit_birth.setText("" + formatTime2);
    }

}
