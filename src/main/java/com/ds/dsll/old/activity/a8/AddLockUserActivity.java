/*
 * Adds an administrator, normal or temporary user to an A8 door lock over Bluetooth, then records
 * that user on the server. initView reads the lock's mac, deviceId, bind key, user type and
 * add/update mode from the Intent, and shows the date, time and weekday rows only for temporary
 * users. The picker callbacks and the weekday dialog fill both the visible text views and hex
 * fields that switchExecutiveCommand later copies into the lock command. submit checks the form
 * and calls setData with "0x91" and 1. The base-class hook resultA8Case1 stores sbsjm from the
 * lock's reply and sends the encrypted add-user command, and resultA8Case2 decrypts the answer,
 * reads the new user number and posts it through addUserList.
 */
package com.ds.dsll.old.activity.a8;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.ds.dsll.R;
import com.ds.dsll.module.data.UserData;
import com.ds.dsll.old.okhttputil.CallBackUtil;
import com.ds.dsll.old.okhttputil.OkhttpUtil;
import com.ds.dsll.old.utis.CRC16;
import com.ds.dsll.old.utis.DataConvertUtils;
import com.ds.dsll.old.utis.DataUtils;
import com.ds.dsll.old.utis.HttpUrl;
import com.ds.dsll.old.utis.LogUtil;
import com.ds.dsll.old.utis.ToastShow;
import com.ds.dsll.old.utis.Utils;
import com.ds.dsll.old.view.DialogHelper;
import com.ds.dsll.old.view.MaxByteLengthEditText;
import com.ds.dsll.old.view.pickerview.TimePickerViewDialog;
import com.ds.dsll.old.view.pickerview.data.Type;
import com.ds.dsll.old.view.pickerview.listener.OnDateSetListener2;
import com.ds.dsll.product.a8.ui.base.BaseBluetoothActivity;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;

/**
 * A8门锁 添加用户：管理员、普通用户、临时用户
 */
public class AddLockUserActivity extends BaseBluetoothActivity{

    public static final String KEY_BLE_KEY = "bleBindKey";
    public static final String KEY_DEVICE_ID = "device_id";
    public static final String KEY_MAC = "key_mac";
    public static final String KEY_USER_ID = "lock_user_id";
    public static String TAG = "A8AddLockUserActivityTAG";

    /**
     * 针对填日期和时间的控件   以及  循环周期选择器
     */

    public int type=0;//类型 0=管理员 ,1=普通用户 2= 临时用户

    public ImageView bar_back;
    public TextView bar_title;
    public TextView txt_right,tv_user_save ;

    /**
     * Only showDialog and the weekday dialog write these views, and each write also sets the
     * matching hex field. So when submit finds the text non-empty, the field
     * switchExecutiveCommand needs has been filled.
     */
    public TextView edit_start_time,edit_end_time,edit_xhzq,tv_user_type;//日期和周期     //结束
    public MaxByteLengthEditText edit_cym;//昵称
    public TextView edit_end_time2,edit_start_time2;//时分  时钟控件
    public RelativeLayout rl_start_time,rl_end_time,rl_xhzq,rl_ls_pwd,rl_end_time2,rl_start_time2;
    public LinearLayout ll_card_view,ll_zhiwen_view,ll_pwd_view;

    public TextView tv_msg,tv_user_add;

    public AddLockUserActivity getActivity ;//==上下文
    /**
     * token is read from UserData in initView and sent only as the "token" request header in
     * addUserList; isAdd switches the extra sections between add and "update" layouts.
     */
    public String bleBindKey,deviceId,mac,token,isAdd;//绑定的门锁的bindkey,门锁的deviceId  mac  和服务器通信的令牌token   isAdd  添加还是修改

    public Intent intent;
    /**
     * Hex text of the chosen date's seconds since the epoch, as returned by intToBytesLittle and
     * bytesToHexString. It is copied unchanged into the temporary-user command; str_endTime below
     * is built the same way.
     */
    public String str_startTime;//开始时间
    public String str_endTime;//结束时间
    /**
     * str_zq holds the ss flags in reverse order, Saturday first. zq is that bit string with a
     * leading 1, written as lowercase hex, and goes both to the lock and to the server as
     * lockUserCycle.
     */
    public String str_zq="";//星期周期
    public String zq;//星期
    /**
     * Each of these four first holds the decimal "HH" or "mm" text, then is overwritten with the
     * two hex digits of the first converted byte. The command sends the minute before the hour.
     */
    public String sb_stop_hour_time;//时分  结束时间
    public String sb_stop_min_time;//时分
    public String sb_start_hour_time;//时分  开始时间
    public String sb_start_min_time;//时分
    /**
     * Four hex digits cut from the decrypted lock reply in resultA8Case2, then posted to the
     * server with the other user data.
     */
    public String lockUserId;//用户编号  在新增一个用户时，会成功返回

    public boolean tag=false;

    /**
     * Dismissed in both addUserList callbacks and in its outer catch, alongside the base class's
     * dismissLoading.
     */
    public DialogHelper mDialogHelper ;//主线程缓慢转圈圈进度条控件


    @Override
    public void initView() {
        mDialogHelper = new DialogHelper();

        getActivity=this;
        //控件的初始化
        bar_back = findViewById(R.id.bar_back);
        bar_title=findViewById(R.id.bar_title);
        txt_right=findViewById(R.id.txt_right);
        tv_user_save=findViewById(R.id.tv_user_save);

        tv_msg=findViewById(R.id.tv_msg);
        tv_user_type=findViewById(R.id.tv_user_type);

        edit_cym=findViewById(R.id.edit_cym);

        edit_start_time=findViewById(R.id.edit_start_time);
        edit_end_time=findViewById(R.id.edit_end_time);

        edit_xhzq=findViewById(R.id.edit_xhzq);

        rl_ls_pwd =findViewById(R.id.rl_ls_pwd);

        rl_start_time=findViewById(R.id.rl_start_time);//开始时间
        rl_end_time=findViewById(R.id.rl_end_time);//结束时间
        rl_xhzq=findViewById(R.id.rl_xhzq);//循环周期

        ll_card_view = findViewById(R.id.ll_card_view);
        ll_zhiwen_view = findViewById(R. id.ll_zhiwen_view);
        ll_pwd_view = findViewById(R.id.ll_pwd_view);
        tv_user_add = findViewById( R.id.tv_user_add);

        rl_end_time2=findViewById(R.id.rl_end_time2);
        edit_end_time2=findViewById(R.id.edit_end_time2);

        rl_start_time2=findViewById(R.id.rl_start_time2);
        edit_start_time2=findViewById(R.id.edit_start_time2);




        rl_ls_pwd.setVisibility(View.GONE);

        txt_right.setVisibility(View.GONE);
        txt_right.setText("保存");
        //事件的处理
        txt_right.setOnClickListener(this);
        tv_user_save.setOnClickListener(this);
        bar_back.setOnClickListener(this);

        edit_start_time.setOnClickListener(this);
        edit_end_time.setOnClickListener(this);
        edit_xhzq.setOnClickListener(this);

        rl_start_time.setOnClickListener(this);
        rl_end_time.setOnClickListener(this);
        rl_xhzq.setOnClickListener(this);

        tv_user_add.setOnClickListener(this);

        edit_end_time2.setOnClickListener(this);
        edit_start_time2.setOnClickListener(this);	//事件的处理

         // These extras are read with literal keys. isAdd must be present, because equals is
         // called on it below.
         intent = getIntent();
         type=intent.getIntExtra("type",0);
         mac=intent.getStringExtra("mac");
         deviceId=intent.getStringExtra("deviceId");
         bleBindKey=intent.getStringExtra("bleBindKey");
         isAdd=intent.getStringExtra("isAdd");


        token = UserData.INSTANCE.getToken(); //登录成功后的token


        // The title set here is what switchExecutiveCommand tests to choose the command layout,
        // while type picks the server level in resultA8Case2. The two must stay in step.
        if(type==0){//添加管理员
            bar_title.setText("添加管理员");
            rl_start_time.setVisibility(View.GONE);
            rl_start_time2.setVisibility(View.GONE);

            rl_end_time.setVisibility(View.GONE);
            rl_end_time2.setVisibility(View.GONE);

            rl_xhzq.setVisibility(View.GONE);
            tv_msg.setText("创建用户后，请前往用户主页里设置指纹，密码，感应卡人脸等开锁方式");
            tv_user_type.setText("管理员");
            tv_user_type.setBackgroundResource(R.drawable.login_btn_bg_lan_3dp_selector);
        }else if(type==1){//添加普通用户
            bar_title.setText("添加普通用户");
            rl_start_time.setVisibility(View.GONE);
            rl_start_time2.setVisibility(View.GONE);

            rl_end_time.setVisibility(View.GONE);
            rl_end_time2.setVisibility(View.GONE);

            rl_xhzq.setVisibility(View.GONE);
            tv_msg.setText("创建用户后，请前往用户主页里设置指纹，密码，感应卡人脸等开锁方式");
            tv_user_type.setText("普通用户");
            tv_user_type.setBackgroundResource(R.drawable.btn_bg_lv_3dp_selector);
        }else if(type==2){
            bar_title.setText("添加临时用户");
            rl_start_time.setVisibility(View.VISIBLE);
            rl_start_time2.setVisibility(View.VISIBLE);

            rl_end_time.setVisibility(View.VISIBLE);
            rl_end_time2.setVisibility(View.VISIBLE);

            rl_xhzq.setVisibility(View.VISIBLE);
            tv_msg.setText("创建用户后,请前往用户主页里设置密码");
            tv_user_type.setText("临时用户");
            tv_user_type.setBackgroundResource(R.drawable.btn_bg_hong_3dp_selector);
        }

        // "update" shows the card, fingerprint and password sections; any other value hides all
        // three.
        if(isAdd.equals("update")){
            ll_card_view.setVisibility(View.VISIBLE);
            ll_zhiwen_view.setVisibility(View.VISIBLE);
            ll_pwd_view.setVisibility(View.VISIBLE);
        }else{
            ll_card_view.setVisibility(View.GONE);
            ll_zhiwen_view.setVisibility(View.GONE);
            ll_pwd_view.setVisibility(View.GONE);
        }



    }




    @Override
    public int getLayoutId() {
        return R.layout.activity_add_lock_a8_new_user;
    }

    //创建时间选择控件
    private void showDialog(final TextView tv, final String timeType) {
        // Both date titles get the full picker and both time titles hours and minutes only. The
        // same timeType text becomes the dialog title and selects the branch in the callback, so
        // it must match the four literals passed from onClick exactly.
        Type type = Type.ALL;
        if (timeType.equals("开始日期")){
            type = Type.ALL;
        }else if (timeType.equals("结束日期")){
            type = Type.ALL;
        }
        else  if (timeType.equals("结束时间")){
            type = Type.HOURS_MINS;
        }
        else if (timeType.equals("开始时间")){
            type = Type.HOURS_MINS;
        }
        new TimePickerViewDialog.Builder()
                .setCallBack2(new OnDateSetListener2() {
                    @Override
                    public void onDateSet2(TimePickerViewDialog timePickerView, Calendar calendar) {
                        long time = calendar.getTimeInMillis(); // 得到millisecond
                       /**
                        * 毫秒值转日期
                        */
                        Date  date = new Date(time);
                        String dateText = null;
                        if (timeType.equals("开始日期")){
                            // Date pickers show "yyyy-MM-dd HH:mm:ss". resultA8Case2 later keeps
                            // only the part before the space for the server.
                            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                            dateText = simpleDateFormat.format(date);
                        }else if (timeType.equals("结束日期")){
                            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                            dateText = simpleDateFormat.format(date);
                        }
                        else  if (timeType.equals("结束时间")){
                            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("HH:mm");
                            dateText = simpleDateFormat.format(date);

                        }
                        else if (timeType.equals("开始时间")){
                            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("HH:mm");
                            dateText = simpleDateFormat.format(date);
                        }
                        tv.setText(dateText);
                        // The milliseconds are cut to whole seconds, then narrowed with
                        // Math.toIntExact, which throws ArithmeticException instead of wrapping
                        // when the value does not fit in an int.
                        byte[]  byte_time = DataConvertUtils.intToBytesLittle(Math.toIntExact(time / 1000));//秒级时间戳，小端
                        if (timeType.equals("开始日期")){
                            // Only the date pickers store the seconds value. For the two time
                            // pickers byte_time is computed but not kept.
                            str_startTime = DataConvertUtils.bytesToHexString(byte_time);
                        }else if (timeType.equals("结束日期")){
                            str_endTime = DataConvertUtils.bytesToHexString(byte_time).toString();
                        }
                        else if (timeType.equals("结束时间")){
                            // HH:mm
                            sb_stop_hour_time = dateText.substring(0,2);//时分  结束时间
                            sb_stop_min_time = dateText.substring(3,5);//时分

                            byte[]  byte_sb_stop_hour_time = DataConvertUtils.intToBytesLittle(Integer.parseInt(sb_stop_hour_time));
                            byte[]  byte_sb_stop_min_time = DataConvertUtils.intToBytesLittle(Integer.parseInt(sb_stop_min_time));

                            // Keeps only the first byte's two hex digits. With the low byte first,
                            // as the little-endian conversion gives, hour 14 becomes "0E" and
                            // minute 30 becomes "1E".
                            sb_stop_hour_time = DataConvertUtils.bytesToHexString(byte_sb_stop_hour_time).substring(0,2);
                            sb_stop_min_time = DataConvertUtils.bytesToHexString(byte_sb_stop_min_time).substring(0,2);

                        }
                        else if (timeType.equals("开始时间")){
                            // Same conversion as the end time: "HH:mm" is split into decimal hour
                            // and minute, and each is then reduced to one hex byte.
                            sb_start_hour_time = dateText.substring(0,2);//时分  开始时间
                            sb_start_min_time = dateText.substring(3,5);//时分

                            byte[]  byte_sb_start_hour_time = DataConvertUtils.intToBytesLittle(Integer.parseInt(sb_start_hour_time));
                            byte[]  byte_sb_start_min_time = DataConvertUtils.intToBytesLittle(Integer.parseInt(sb_start_min_time));

                            sb_start_hour_time = DataConvertUtils.bytesToHexString(byte_sb_start_hour_time).substring(0,2);
                            sb_start_min_time = DataConvertUtils.bytesToHexString(byte_sb_start_min_time).substring(0,2);
                        }

                    }
                }).setMinMillseconds(System.currentTimeMillis()-31536000000L*10)//31536000000L*10表示10年   System.currentTimeMillis()表示：现在的时间毫秒
                .setMaxMillseconds(System.currentTimeMillis()+31536000000L*10)//表示在现在的基础上加10年
                .setCurrentMillseconds(System.currentTimeMillis())
                .setType(type)
                .setCyclic(false)
                .setYearText("")
                .setMonthText("")
                .setDayText("")
                .setWheelItemTextSize(17)
                .setTitleStringId(timeType)
                .setCancelStringId("取消")
                .setSureStringId("确定")
                .build()
                .show(getSupportFragmentManager(),"");

    }






    @Override
    public void onClick(View v) {
        // Both save buttons and tv_user_add all route to submit. The four picker fields each open
        // showDialog with their own title, and edit_xhzq opens the weekday dialog.
        switch (v.getId()) {
            case R.id.bar_back:
                finish();
                break;
            // txt_right is hidden in initView but still has this listener, so it only fires if the
            // view is shown again.
            case R.id.txt_right://提交
            case R.id.tv_user_save://提交
                /**
                 * type=2表示，临时用户.此时检测用户的昵称，开始日期，结束日期，循环周期，开始时间，结束时间，是否为空
                 */
                submit();
                break;
            case R.id.edit_start_time://开始日期
               showDialog(edit_start_time,"开始日期");
              break;
            case R.id.edit_end_time://结束日期
                showDialog(edit_end_time,"结束日期");
                break;
            case R.id.edit_xhzq:
                showMutilAlertDialog();
                break;
            case R.id.edit_end_time2://结束的时分
                showDialog(edit_end_time2,"结束时间");
                break;
            case R.id.edit_start_time2://开始的时分
                showDialog(edit_start_time2,"开始时间");
                break;
            case R.id.tv_user_add:
                submit();//提交
                break;

        }
    }


    //把新增的用户提交到服务器
    private void addUserList(final Map<String, String> map) {
        // Posts the user map with the token header; the two callbacks handle the network failure
        // and the server's answer.
        try {
            //请求头部携带令牌
            Map<String, String> headers = new HashMap<>();
            headers.put("token", token);
            //参数：请求的路由   map 表示请求要携带的参数   headers 表示请求头   回调方法（String）
            OkhttpUtil.okHttpPost(HttpUrl.ADDGETLOCKUSER, map, headers, new CallBackUtil.CallBackString() {

                @Override
                public void onFailure(Call call, Exception e) {
                    mDialogHelper.dismissProgress();
                    dismissLoading();
                    LogUtil.e("======onFailure======" + e.getMessage());
                    Toast.makeText(getActivity, "添加失败，请检查网络", Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onResponse(final String response) {
                    mDialogHelper.dismissProgress();
                    dismissLoading();

                    // fastjson turns the body into a map. A body that is not a JSON object makes
                    // this throw inside the callback.
                    Map<String, Object> tokenMap = JSON.parseObject(response, Map.class);


                    // A reply that has a "status" key is treated as a failure before "code" is
                    // even read.
                    if (tokenMap.containsKey("status")) {
                        Toast.makeText(getActivity, "获取数据失败", Toast.LENGTH_SHORT).show();
                    } else {
                        try {
                            // The cast unboxes "code" as an Integer. A missing or non-integer code
                            // throws, and the catch only prints it, so no message appears.
                            if ((int) tokenMap.get("code") == 0) {
                                // Success is shown through ToastShow.dismissCustomDialog with this
                                // activity; any other code shows the server's "msg" text.
                                ToastShow.dismissCustomDialog("添加成功", getActivity);

                            } else {
                                Toast.makeText(getActivity, (String) tokenMap.get("msg"), Toast.LENGTH_SHORT).show();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }


                }
            });
        } catch (Exception e) {
            // This catch only sees exceptions thrown while the request is being set up, not those
            // raised later in the callbacks.
            mDialogHelper.dismissProgress();

            Log.e("msgError", e.getMessage());
            e.printStackTrace();
        }

    }






    /**
     * The index order, Sunday at 0 through Saturday at 6, sets the bit order of zq.
     */
    public final  String[] multiChoiceItems = {"周日","周一","周二","周三","周四","周五","周六"};
    //选中的情况默认是不选中。
    public final  boolean[] defaultSelectedStatus = {false,false,false,false,false,false,false};
    /**
     * ss mirrors defaultSelectedStatus in inverted form: "0" means selected and "1" means not
     * selected. Both arrays are fields, so earlier confirmed choices stay checked when the
     * dialog is reopened.
     */
    public final  String[] ss = new String[]{"1", "1", "1","1", "1", "1","1"};//每天的选中位，"0"为选中
    /**
     * 选择循环周期的星期
     */
    private void showMutilAlertDialog() {


        // A fresh builder per dialog, so the confirmed text lists only the days ticked at that
        // confirmation.
        final StringBuilder sb=new StringBuilder();//存的是选中的星期文字
        // Ticks go to clones, so Cancel leaves defaultSelectedStatus and ss as they were. Only the
        // positive button copies them back.
        final boolean[] checked = defaultSelectedStatus.clone();
        final String[] pendingSs = ss.clone();
        new AlertDialog.Builder(getActivity)
                .setMultiChoiceItems(multiChoiceItems, checked, new DialogInterface.OnMultiChoiceClickListener() {
                    //一个回掉方法，告知已经选中或取消选中的item
                    //参数：dialog：弹层对象  position：具体选中或取消选中的条目  isChecked：当前的状态是否选中。
                    @Override
                    public void onClick(DialogInterface dialog, int position, boolean isChecked) {
                        checked[position] = isChecked;

                        if (isChecked ) {
                            pendingSs[position] = "0";
                        } else {
                            pendingSs[position] = "1";
                        }

                    }
                })
                .setPositiveButton("确定",new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Commit the pending choice to the field arrays, so the next dialog opens
                        // with these ticks.
                        System.arraycopy(checked, 0, defaultSelectedStatus, 0, checked.length);
                        System.arraycopy(pendingSs, 0, ss, 0, pendingSs.length);
                        for (int i = 0; i < defaultSelectedStatus.length; i++) {
                            if (defaultSelectedStatus[i]) {
                                sb.append(multiChoiceItems[i]+" ");
                            }
                        }
                        //展示
                        edit_xhzq.setText(sb.toString());

                        // Join the seven flags in index order, Sunday first. Picking Monday and
                        // Wednesday gives "1010111".
                        String strr = "";
                        for (String s : ss) {
                            strr +=s;
                        }
                        str_zq = "";
                        char[] cString = strr.toCharArray();
                        int j =  cString.length;
                        // Reverse the flags so Saturday comes first: "1010111" becomes "1110101".
                        for(int m = j - 1 ; m >= 0; m--){//倒着取
                            str_zq += String.valueOf(cString[m]);
                        }

                        // The leading "1" fixes the value at eight bits, 128 to 255, so
                        // toHexString always gives two digits. "11110101" is 245, so zq is "f5";
                        // with no days picked zq is "ff". Bit k holds ss[k], so Sunday is the
                        // lowest bit.
                        int zq1 = Integer.parseInt("1"+str_zq, 2);
                        zq = Integer.toHexString(zq1);


                    }
                })
                .setNegativeButton("取消",null)
                .show();

    }

    /**
     * Validates the form, then starts the Bluetooth exchange. The actual command is built only
     * once the lock has replied.
     */
    private void submit(){
        String cym = edit_cym.getText().toString().trim();
        String str_edit_start_time = edit_start_time.getText().toString().trim();//开始日期
        String str_edit_start_time2 = edit_start_time2.getText().toString().trim();//开始时间
        String str_edit_end_time = edit_end_time.getText().toString().trim();//结束日期
        String str_edit_end_time2 = edit_end_time2.getText().toString().trim();//结束时间

        String str_edit_xhzq = edit_xhzq.getText().toString().trim();//循环周期
        // Every user type needs a nickname; only this emptiness check is made, not the length the
        // toast mentions.
        if (TextUtils.isEmpty(cym) ) {
            Toast.makeText(this, "请输入1～4位成员名或8位字母数字组合", Toast.LENGTH_SHORT).show();
            return;
        }

        // Temporary users also need both dates, a weekday set and both times, checked in this
        // order, with only the first missing one reported.
        if(type==2){
            if (TextUtils.isEmpty(str_edit_start_time)) {
                Toast.makeText(this, "请选择开始日期", Toast.LENGTH_SHORT).show();
                return;
            }
            else if (TextUtils.isEmpty(str_edit_end_time)) {
                Toast.makeText(this, "请选择结束日期", Toast.LENGTH_SHORT).show();
                return;
            }

            else if (TextUtils.isEmpty(str_edit_xhzq)) {
                Toast.makeText(this, "请选择循环周期", Toast.LENGTH_SHORT).show();
                return;
            }
            else if (TextUtils.isEmpty(str_edit_start_time2)) {
                Toast.makeText(this, "请选择开始时间", Toast.LENGTH_SHORT).show();
                return;
            }
            else if (TextUtils.isEmpty(str_edit_end_time2)) {
                Toast.makeText(this, "请选择结束时间", Toast.LENGTH_SHORT).show();
                return;
            }
        }

        tag=false;
        // The loading indicator shown here is dismissed when the server request finishes, when
        // the lock reports a reset, or when the lock rejects the add-user command.
        showLoading();

        // Command "0x91" with index 1. The lock's reply comes back through resultA8Case1 with an
        // index that switchExecutiveCommand turns into command code i+1.
        setData(getActivity,mac,"0x91",1);//参数：上下文，设备的mac，把什么数据发给门锁

    }

    /**
     * 组装添加用户的命令并发给门锁
     * @param i 命令序号，实际命令码为 i+1
     */
    private void switchExecutiveCommand(int i) throws  Exception{

        // The same i+1 is used for the vector and the encryption step below, so all three must
        // agree.
        setCmdCode(i+1);//设置命令码
        // The nickname is converted to GBK hex text. The next step counts its length in bytes as
        // half its character count.
        String nickname = Utils.stringToGbk(edit_cym.getText().toString().trim());//获取用户昵称

        String X7Data="";

        // The layout is chosen from the title text set in initView, not from type. Each layout
        // starts with "22", then "20", the nickname and a level byte of 01, 02 or 03.
        if(bar_title.getText().toString().trim().contains("临时")){//临时用户
            // For temporary users the fields after "03" and "0000" come in this order: weekday
            // mask zq, end seconds, start seconds, start minute, start hour, stop minute, stop
            // hour, then eight zero bytes.
            X7Data = String.format("%02X", 0x22)+"20"+nickname+"03"+"0000"+zq+str_endTime+str_startTime+sb_start_min_time+sb_start_hour_time+
                    sb_stop_min_time+sb_stop_hour_time+"0000000000000000";
        }else if(bar_title.getText().toString().trim().contains("普通")){//普通用户
            X7Data = String.format("%02X", 0x22)+"20"+nickname+"020000000000000000000000000000000000000000000000";
        }else if(bar_title.getText().toString().trim().contains("管理员")){//管理员
            X7Data = String.format("%02X", 0x22)+"20"+nickname+"010000000000000000000000000000000000000000000000";
        }

        LogUtil.d("==add=="+"组装命令=="+X7Data);

        // Two hex characters per byte, so lenth is the byte count the checksum covers.
        int lenth = X7Data.length()/2;
        /*
         * 计算锁的向量
         * 包含锁的主随机码  设备的随机码
         * 命令码十进制
         */
        String xl = DataUtils.getVector_A8_X1(i + 1, zsjm, sbsjm, mac);

        LogUtil.d("==add=="+"向量=="+xl);


        // The checksum covers lenth bytes of X7Data. The plain frame is "FA", then that checksum,
        // then X7Data, and is encrypted with the vector built above from i+1, zsjm, sbsjm and mac.
        String crc=  CRC16.SumCheckLRC(DataConvertUtils.hexStringToBytes(X7Data),lenth);//校验
        String mcr= "FA"+crc+X7Data;
        /**
         * 计算X9 加密要发送的数据
         */
        byte[] crcK = Utils.StringToByte(bleBindKey);
        // The bind key's bytes, the vector and the command code encrypt the framed data. The
        // result is handed to setSpellPackage with the tag "add_user" and 2.
        String X9= DataUtils.getData_A8_X93(crcK, xl,i + 1, mcr);
        setSpellPackage(X9,"add_user",2);

    }

    @Override
    public void resultA8Case1(String result, int  i) {

        try {
            // A reply whose length is not 8 carries sbsjm and a status byte in its last ten hex
            // characters; a reply of length 8 goes to the branch below.
            if(result.length() != 8){//第一步拿到的如果是8长度的是随机码
                LogUtil.d("==add=="+"result1=="+result);
                LogUtil.d("==主随机码=="+zsjm);

                // For a reply ending "A1B2C3D401", sub is "A1B2C3D401", r is "01" and sbsjm
                // becomes "A1B2C3D4".
                String sub = result.substring(result.length() - 10);

                String  r = sub.substring(8);
                String eq="00";

                // A trailing "00" means the lock reports a reset. The add stops here with the
                // loading indicator dismissed and no command sent.
                if(!r.equals(eq)){

                    sbsjm = sub.substring(0,8);
                    setShebeisjm(sbsjm);
                }else {
                    dismissLoading();
                    Toast.makeText(this,"门锁已经重置，请重新添加",Toast.LENGTH_SHORT).show();
                    return;//结束方法
                }
                LogUtil.d("==add=="+"0x91设备随机码1111="+sbsjm);
                switchExecutiveCommand(i);
            }

            else if(result.length() == 8){
                // An eight-character reply keeps the sbsjm already held and sends the command with
                // it.
                setShebeisjm(sbsjm);

                switchExecutiveCommand(i);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void resultA8Case2(String result, int  i) {
        LogUtil.d("==add应答==result2=="+result);
        // The first 14 hex characters (7 bytes) are dropped; only the remainder is decrypted.
        String subCase2 = result.substring(14);
        LogUtil.d("==add应答==subCase2=="+subCase2);
        // The reply is decrypted with the bind key and a vector built from i as passed in, plus
        // the same zsjm, sbsjm and mac.
        String xl2 = DataUtils.getVector_A8_X1(i, zsjm, sbsjm , mac);
        LogUtil.d("==add应答==Case2==xl=="+xl2);

        byte[] crcK = Utils.StringToByte(bleBindKey);
        String X9_case1 = DataUtils.getData_X9_From(crcK, subCase2, xl2);
        LogUtil.d("==add应答==x9解密数据2=="+X9_case1);
        // Characters 10 and 11 of the decrypted text are the status. "00" is success; any other
        // value ends with "添加失败".
        if (X9_case1.startsWith("00",10)){

            // The two bytes after the status are the new user number: for decrypted text
            // "0123456789000005…" the status is "00" and lockUserId is "0005".
            lockUserId = X9_case1.substring(12, 16);//用户编号


            final Map<String, String> map = new HashMap<>();
            map.put("deviceId", deviceId);//门锁的deviceID
            map.put("lockUserId", lockUserId);//用户编号

            try {
                Utils.stringToGbk(edit_cym.getText().toString().trim());
                // The nickname goes to the server as the same GBK hex text that was sent to the
                // lock. A conversion error is printed, and the request is then sent without
                // lockUserName.
                map.put("lockUserName",Utils.stringToGbk(edit_cym.getText().toString().trim()));//昵称

            } catch (Exception e) {
                e.printStackTrace();
            }
            // These levels match the 01, 02 and 03 level bytes in the lock command, so both sides
            // record the same user type.
            if(type==0){//1=管理员
                map.put("lockUserLevel","01");//用户级别
                // Administrators and normal users get zero placeholders for time and cycle, as in
                // the zero-filled command tail.
                map.put("startTime", "00000000");
                map.put("endTime","00000000");
                map.put("lockUserCycle", "00");



            }else if(type==1){//2=普通用户
                map.put("lockUserLevel","02");//用户级别
                map.put("startTime", "00000000");
                map.put("endTime","00000000");
                map.put("lockUserCycle", "00");

            }
            else if(type==2){//3=临时用户
                map.put("lockUserLevel","03");//用户级别
                // The server gets the date part of the date picker's "yyyy-MM-dd HH:mm:ss" text, a
                // space, then the time picker's "HH:mm" text with ":00" appended.
                map.put("startTime", edit_start_time.getText().toString().trim().split(" ")[0] + " " + edit_start_time2.getText()
                        .toString() + ":00");
                // The server gets readable date and time text, while the lock got hex seconds and
                // hex hour and minute bytes for the same choices.
                map.put("endTime", edit_end_time.getText().toString().trim().split(" ")[0] + " " + edit_end_time2.getText().toString
                        () + ":00");

                // The same lowercase hex mask sent to the lock, for example "f5" for Monday and
                // Wednesday.
                map.put("lockUserCycle", zq);
            }
            LogUtil.d("=========map=="+map);
            // The loading indicator stays up until addUserList's callback dismisses it.
            addUserList(map);
        }else {
            // A non-"00" status ends the flow here without contacting the server.
            dismissLoading();
            Toast.makeText(this,"添加失败",Toast.LENGTH_SHORT).show();
        }


    }

}
