package com.ds.dsll.activity.a8;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.ds.dsll.BaseBluetoothA8Activity;
import com.ds.dsll.app.MyApplication;
import com.ds.dsll.R;
import com.ds.dsll.old.activity.AddContactActivity;
import com.ds.dsll.old.okhttputil.CallBackUtil;
import com.ds.dsll.old.okhttputil.OkhttpUtil;
import com.ds.dsll.old.utis.AESUtils;
import com.ds.dsll.old.utis.BytesHexStrTranslate;
import com.ds.dsll.old.utis.CRC16;
import com.ds.dsll.old.utis.DataConvertUtils;
import com.ds.dsll.old.utis.DataUtils;
import com.ds.dsll.old.utis.HttpUrl;
import com.ds.dsll.old.utis.LogUtil;
import com.ds.dsll.old.view.dialog.MyProgressDialog;
import com.ds.dsll.old.utis.SharePerenceUtils;
import com.ds.dsll.old.utis.Utils;
import com.ds.dsll.old.view.ActionSheet;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;

//门锁用户添加密码
public class AddUserLockPassWordA8Activity extends BaseBluetoothA8Activity implements View.OnClickListener {

    public ImageView bar_back;
    public TextView bar_title;
    public TextView tv_user_add_psw;
    public EditText edit_psw;
    /**
     * Three numbered emergency-contact rows; in each, tv_itemN_lxr shows the phone and tv_lxrN the
     * label returned by AddContactActivity, and filling a row reveals the next one.
     */
    public LinearLayout ll_lxr_item3, ll_lxr_item2, ll_lxr_item1, ll_times, ll_biaoqian;
    public ImageView img_add_lxr1, img_add_lxr2, img_add_lxr3;
    public TextView tv_item1_lxr, tv_item2_lxr, tv_item3_lxr;
    public TextView tv_lxr3, tv_lxr2, tv_lxr1;
    public SharePerenceUtils sharePerenceUtils;
    /**
     * Read from the user preferences in initView and sent with every server request made here.
     */
    public String token = "";//token
    public String deviceId = "";
    /**
     * Lock-side user id; it is spliced into every add and stop command built in
     * switchExecutiveCommand and echoed in the server record.
     */
    public String lockUserId = "";
    /**
     * Key passed through Utils.StringToByte for both encrypting commands and decrypting replies,
     * so it must match the lock or every status check fails.
     */
    public String bleBindKey = "";
    /**
     * Usage count from the launching intent; switchExecutiveCommand parses it as the count for all
     * modes except change and addfalse, which read edit_times instead.
     */
    public String times = "";
    /**
     * Mode selector; this default is replaced in initView by the intent extra, and every check,
     * command layout, reply branch and record field keys off its string value.
     */
    public String isCoerce = "false";
    public String type = "add";
    /**
     * Id of the key being edited; it goes into the change command in place of lockUserId and into
     * the change record.
     */
    public String changeKeyId = "";
    public String id = "";
    public String mac = "";
    public String pwd = "";
    /**
     * Hex of the typed password padded to 30 hex characters; set in switchExecutiveCommand, so
     * resultA8Case20 and resultA8Case5 can only encode the password after a command has been
     * built.
     */
    public String pwd_16 = "";
    public MyApplication myApplication;
    public Intent intent;
    /**
     * Set when the user asks to cancel a capture; the next pass through switchExecutiveCommand
     * sends a stop command instead of an add and clears it.
     */
    public boolean isbreak = false;
    public EditText edit_times,edit_pwd_biaoqian;
    public final String TAG = "A8AddUserLockPassWordActivityTAG";

    private void initfindViewById() {
        bar_back = (ImageView) findViewById(R.id.bar_back);
        bar_title = (TextView) findViewById(R.id.bar_title);
        edit_psw = (EditText) findViewById(R.id.edit_psw);
        tv_user_add_psw = (TextView) findViewById(R.id.tv_user_add_psw);
        ll_times = (LinearLayout) findViewById(R.id.ll_times);//使用次数
        ll_lxr_item3 = (LinearLayout) findViewById(R.id.ll_lxr_item3);//紧急联系人3
        ll_lxr_item2 = (LinearLayout) findViewById(R.id.ll_lxr_item2);//紧急联系人2
        ll_lxr_item1 = (LinearLayout) findViewById(R.id.ll_lxr_item1);//紧急联系人1
        img_add_lxr1 = (ImageView) findViewById(R.id.img_add_lxr1);
        img_add_lxr2 = (ImageView) findViewById(R.id.img_add_lxr2);
        img_add_lxr3 = (ImageView) findViewById(R.id.img_add_lxr3);
        tv_item1_lxr = (TextView) findViewById(R.id.tv_item1_lxr);
        tv_item2_lxr = (TextView) findViewById(R.id.tv_item2_lxr);
        tv_item3_lxr = (TextView) findViewById(R.id.tv_item3_lxr);
        tv_lxr3 = (TextView) findViewById(R.id.tv_lxr3);
        tv_lxr2 = (TextView) findViewById(R.id.tv_lxr2);
        tv_lxr1 = (TextView) findViewById(R.id.tv_lxr1);
        edit_times = (EditText) findViewById(R.id.edit_times);//使用次数
        edit_pwd_biaoqian = (EditText) findViewById(R.id.edit_pwd_biaoqian);//添加密码标签
        ll_biaoqian = (LinearLayout) findViewById(R.id.ll_biaoqian);
        tv_item1_lxr.setOnClickListener(this);
        tv_item2_lxr.setOnClickListener(this);
        tv_item3_lxr.setOnClickListener(this);
        img_add_lxr1.setOnClickListener(this);
        img_add_lxr2.setOnClickListener(this);
        img_add_lxr3.setOnClickListener(this);
        tv_user_add_psw.setOnClickListener(this);
        bar_back.setOnClickListener(this);
    }

    //添加紧急联系人
    public JSONObject jsonObject1 = new JSONObject();
    public JSONObject jsonObject2 = new JSONObject();
    public JSONObject jsonObject3 = new JSONObject();
    /**
     * Contacts in the order their slots were first filled; the three slot objects are reused, so
     * editing a slot changes its entry in place.
     */
    public final List<JSONObject> jsonObjects = new ArrayList<>();
    @Override
    @SuppressLint("WrongConstant")
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A slot is updated only when the result code equals the request code 1, 2 or 3 given in
        // onClick; a null result leaves everything unchanged.
        if (data != null) {
            String phone = data.getStringExtra("phone");
            String result = data.getStringExtra("biaoqian");
            JSONObject jsonNumber = new JSONObject();
            if (requestCode == 1 && resultCode == 1) {
                tv_item1_lxr.setText(phone);
                tv_lxr1.setText(result);
                img_add_lxr1.setVisibility(View.INVISIBLE);
                // Filling slot 1 reveals row 2 and filling slot 2 reveals row 3, so contacts are
                // added one after another.
                ll_lxr_item2.setVisibility(View.VISIBLE);
                jsonObject1.put("name", result);
                jsonObject1.put("contact", phone);
                addLinkman(jsonObject1);
                jsonNumber.put("linkman", jsonObjects);
            }
            if (requestCode == 2 && resultCode == 2) {
                tv_item2_lxr.setText(phone);
                tv_lxr2.setText(result);
                img_add_lxr2.setVisibility(View.INVISIBLE);
                ll_lxr_item3.setVisibility(View.VISIBLE);
                jsonObject2.put("name", result);
                jsonObject2.put("contact", phone);
                addLinkman(jsonObject2);
                jsonNumber.put("linkman", jsonObjects);
            }
            if (requestCode == 3 && resultCode == 3) {
                tv_item3_lxr.setText(phone);
                tv_lxr3.setText(result);
                img_add_lxr3.setVisibility(View.INVISIBLE);
                jsonObject3.put("name", result);
                jsonObject3.put("contact", phone);
                addLinkman(jsonObject3);
            }
            System.out.println("jsonObject直接创建json1:" + jsonObjects);
        }
    }

    /**
     * Compares by reference, not content: each slot adds its own object once, and a second edit of
     * the same slot only updates the fields already in the list.
     */
    private void addLinkman(JSONObject linkman) {
        for (JSONObject o : jsonObjects) {
            if (o == linkman) {
                return;
            }
        }
        jsonObjects.add(linkman);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bar_back:
                // Leaving closes any open GATT connection and clears the flag before finishing,
                // the same cleanup onDestroy does.
                if (bluetoothGatt != null) {
                    //已连接
                    bluetoothGatt.disconnect();
                    bluetoothGatt.close();
                }
                MyApplication.isBleEntering = false;
                finish();
                break;

            case R.id.img_add_lxr1:
            case R.id.tv_item1_lxr:
                // Each slot opens AddContactActivity with its current phone and label for editing;
                // the request code is the slot number that onActivityResult matches.
                Intent intent = new Intent(AddUserLockPassWordA8Activity.this, AddContactActivity.class);
                intent.putExtra("result", "1");
                intent.putExtra("phone", tv_item1_lxr.getText());
                intent.putExtra("biaoqian", tv_lxr1.getText());
                startActivityForResult(intent, 1);
                break;
            case R.id.img_add_lxr2:
            case R.id.tv_item2_lxr:
                Intent intent1 = new Intent(AddUserLockPassWordA8Activity.this, AddContactActivity.class);
                intent1.putExtra("result", "2");
                intent1.putExtra("phone", tv_item2_lxr.getText());
                intent1.putExtra("biaoqian", tv_lxr2.getText());
                startActivityForResult(intent1, 2);
                break;
            case R.id.img_add_lxr3:
            case R.id.tv_item3_lxr:
                Intent intent2 = new Intent(AddUserLockPassWordA8Activity.this, AddContactActivity.class);
                intent2.putExtra("result", "3");
                intent2.putExtra("phone", tv_item3_lxr.getText());
                intent2.putExtra("biaoqian", tv_lxr3.getText());
                startActivityForResult(intent2, 3);
                break;
            case R.id.tv_user_add_psw:
                String keyName = edit_pwd_biaoqian.getText().toString().trim();
                String psdString = edit_psw.getText().toString().trim();
                // Password modes need a non-empty entry of at least six characters; fingerprint,
                // card and face modes skip this because their password field is hidden.
                if(isCoerce.equals("false")||isCoerce.equals("true")||isCoerce.equals("change")||
                        isCoerce.equals("addfalse")){
                    if (TextUtils.isEmpty(psdString)) {
                        Toast.makeText(AddUserLockPassWordA8Activity.this, "请输入密码", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    //密码输入位数
                    if (psdString.length() < 6) {
                        Toast.makeText(AddUserLockPassWordA8Activity.this, "请输入6~10位密码", Toast.LENGTH_SHORT).show();
                        return;
                    }

                }

                // Temporary-password modes need a usage count, which stands in for the label they
                // hide; every other mode needs a label instead.
                if(isCoerce.equals("change")||isCoerce.equals("addfalse")){
                    if(TextUtils.isEmpty(edit_times.getText().toString().trim())){
                        Toast.makeText(myApplication, "请填写使用次数", Toast.LENGTH_SHORT).show();
                        return;
                    }
                }else {
                    if (TextUtils.isEmpty(keyName)) {
                        Toast.makeText(myApplication, "请添加标签", Toast.LENGTH_SHORT).show();
                        return;
                    }
                }

                // Duress modes, for password or fingerprint, require at least one emergency
                // contact before anything is sent.
                if (isCoerce.equals("true") || isCoerce.equals("true2")) {
                    if (jsonObjects.size() < 1) {
                        Toast.makeText(myApplication, "请添加紧急联系人", Toast.LENGTH_SHORT).show();
                        return;
                    }
                }


                MyApplication.isBleEntering = true;
                myProgressDialog = new MyProgressDialog(AddUserLockPassWordA8Activity.this, R.style.dialog_progress);
                myProgressDialog.setCancelable(true);
                myProgressDialog.show();
                // Each send type goes with a reply number that lines up with a handler below: card
                // 4, fingerprint 3, change 5, face 6, password 20; plain, duress and
                // assigned-temporary passwords all take the submit path.
                if(isCoerce.equals("card")){
                    setData(this, mac, "add_user_lock_card", 4);
                }else if(isCoerce.equals("true2")) {
                    setData(this, mac, "add_user_lock_fingerprint2", 3);
                }else if(isCoerce.equals("false2")) {
                    setData(this, mac, "add_user_lock_fingerprint", 3);
                }else if(isCoerce.equals("change")){
                    setData(this, mac, "changePwd", 5);
                }else if(isCoerce.equals("lian")){
                    setData(this, mac, "add_user_lock_lian", 6);
                } else {
                    submit();
                }

                break;
        }
    }

    /**
     * Shared by the plain, duress and assigned-temporary password modes, which differ only later,
     * in the passwordType of the record.
     */
    private void submit() {
        setData(this, mac, "add_user_lock_psw", 20);
    }

    private void initView() {
        // Intent extras set the mode and ids; the password extra, when present and non-empty,
        // pre-fills the password field.
        intent = getIntent();
        pwd = intent.getStringExtra("pwd");
        id = intent.getStringExtra("id");
        changeKeyId = intent.getStringExtra("changeKeyId");
        type = intent.getStringExtra("type");
        isCoerce = intent.getStringExtra("isCoerce");
        mac = intent.getStringExtra("mac");

        deviceId = intent.getStringExtra("deviceId");
        lockUserId = intent.getStringExtra("lockUserId");
        bleBindKey = intent.getStringExtra("bleBindKey");
        times = intent.getStringExtra("times");

        sharePerenceUtils = new SharePerenceUtils(AddUserLockPassWordA8Activity.this);
        token = sharePerenceUtils.getUserPreferences().get("token");
        myApplication = (MyApplication) getApplication();

        if (pwd != null && !pwd.equals("")) {
            edit_psw.setText(pwd);
        }
        // The first chain covers the four password modes, setting title, contact row and count
        // row; temporary modes also hide the label row because the count replaces it.
        if (isCoerce.equals("false")) {
            ll_lxr_item1.setVisibility(View.GONE);
            ll_times.setVisibility(View.GONE);
            bar_title.setText("添加密码");
        } else if (isCoerce.equals("true")) {
            ll_lxr_item1.setVisibility(View.VISIBLE);
            ll_times.setVisibility(View.GONE);
            bar_title.setText("防挟持密码");
        }else if (isCoerce.equals("change")){
            ll_lxr_item1.setVisibility(View.GONE);
            ll_biaoqian.setVisibility(View.GONE);
            ll_times.setVisibility(View.VISIBLE);
            bar_title.setText("修改临时密码");
        }else if (isCoerce.equals("addfalse")){
            ll_lxr_item1.setVisibility(View.GONE);
            ll_biaoqian.setVisibility(View.GONE);
            ll_times.setVisibility(View.VISIBLE);
            bar_title.setText("分配临时密码");
        }
        // The second chain handles the capture modes; the password field becomes INVISIBLE rather
        // than GONE, so it keeps its place in the layout.
        if (isCoerce.equals("true2")) {
            ll_lxr_item1.setVisibility(View.VISIBLE);
            bar_title.setText("防挟持指纹");
            edit_psw.setVisibility(View.INVISIBLE);
        } else if (isCoerce.equals("false2")) {
            ll_lxr_item1.setVisibility(View.GONE);
            bar_title.setText("添加指纹");
            edit_psw.setVisibility(View.INVISIBLE);
        } else if (isCoerce.equals("card")) {
            ll_lxr_item1.setVisibility(View.GONE);
            bar_title.setText("添加感应卡");
            edit_psw.setVisibility(View.INVISIBLE);
        } else if (isCoerce.equals("lian")) {
            ll_lxr_item1.setVisibility(View.GONE);
            bar_title.setText("添加人脸");
            edit_psw.setVisibility(View.INVISIBLE);
        }
        // Keeps the usage count between 1 and 200, which fits in the single count byte that
        // switchExecutiveCommand sends.
        setEditTextRange(edit_times,1,200);
    }

    public final Map<EditText, TextWatcher> mEdtWatcherMap = new HashMap<>();
    /**
     * Any watcher stored earlier for the same field is removed first, so calling this again
     * replaces the range instead of stacking watchers.
     */
    private void setEditTextRange(final EditText editText, final int min, final int max) {
        TextWatcher watcher = mEdtWatcherMap.get(editText);
        if (watcher != null) {
            editText.removeTextChangedListener(watcher);
        }
        TextWatcher textWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @SuppressLint("SetTextI18n")
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Clamping calls setText, which fires this watcher again with an in-range value
                // and stops there; for example 250 becomes 200, 0 becomes 1, and clearing the
                // field puts back 1.
                if (!s.toString().isEmpty()) {
                    int num = Integer.parseInt(s.toString());
                    if (num < min) {
                        editText.setText("" + min);
                    } else if (num > max) {
                        editText.setText("" + max);
                    }
                } else {
                    editText.setText("" + min);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        };
        editText.addTextChangedListener(textWatcher);
        mEdtWatcherMap.put(editText, textWatcher);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The layout must be set before initfindViewById binds views, and views must be bound
        // before initView writes titles and visibility into them.
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_add_user_lock_jcpass_word_a8);
        MyApplication.isBleEntering = false;
        initfindViewById();//初始化控件
        initView();
    }

    @Override
    public void onDestroy() {
        // Closes the GATT link, drops the inherited manager reference and clears the inherited tag
        // flag so no later callback acts on this screen.
        super.onDestroy();
        MyApplication.isBleEntering = false;
        if (bluetoothGatt != null) {
            //已连接
            bluetoothGatt.disconnect();
            bluetoothGatt.close();
        }
        mBluetoothManager = null;
        tag = false;
    }

    /**
     * The noun in the failure sheet comes from the inherited sendType: fingerprint and card get
     * their own image, while face and password use image 0.
     */
    private void errorResponse(String resultContent) {
        MyApplication.isBleEntering = false;
        String str = "";
        int img = 0;
        String type = "";
        myProgressDialog.dismiss();
        ActionSheetdialog.dismiss();
        if (sendType.equals("add_user_lock_fingerprint2") || sendType.equals("add_user_lock_fingerprint")) {
            img = R.mipmap.img_product_ywk_userprofile_add_fingerprint_exist_a8;
            type = "指纹";
        } else if (sendType.equals("add_user_lock_card")) {
            img = R.mipmap.img_product_ywk_userprofile_add_card_exist_a8;
            type = "感应卡";
        } else if(sendType.equals("add_user_lock_lian")){
            type = "人脸ID";
        }else{
            type = "密码";
        }
        // The two key-store replies are reworded with the noun, so "密钥已配满" shows as full for that
        // key kind; any other message is shown as given.
        if (resultContent.equals("密钥已配满")) {
            str = type + "已配满";
        } else if (resultContent.equals("密钥已存在")) {
            str = type + "已存在";
        } else {
            str = resultContent;
        }
        ActionSheet.showImgSheet(AddUserLockPassWordA8Activity.this, img, "添加" + type + "失败", str, new ActionSheet.OnActionSheetImgSelected() {
            @Override
            public void onImgLiner(int which) {

            }
        }, null);
    }

    //*************************************************************蓝牙接口回调处理*****************************************************************//

    @Override
    public void resultA8Case20(String result, int cmdCode) {
        //添加密码发送校验
        LogUtil.d("==20应答sendType==:" + sendType);
        LogUtil.d("==20应答result==:" + result);
        // Drops the first 14 hex characters of the raw reply, decrypts the rest with bleBindKey
        // and a vector rebuilt from cmdCode, the random codes and the MAC.
        String subCase2 = result.substring(14);
        LogUtil.d("==20应答==subCase2==" + subCase2);
        String xl = DataUtils.getVector_A8_X1(cmdCode, zsjm, sbsjm, mac);
        LogUtil.d("==20应答==Case2==xl==" + xl);
        String zsj = DataUtils.getData_X9_From(Utils.StringToByte(bleBindKey), subCase2, xl);
        LogUtil.d("==20应答==x9解密数据2==" + zsj);
        // The status is the byte at hex characters 10 and 11 of the decrypted text; "00" is
        // success and the text from character 12 on is taken as the new key id.
        if (zsj.startsWith("00", 10)) {
            //添加密码成功
            LogUtil.d("==20应答==成功==");
            JSONObject jsonObject = new JSONObject();
            MyApplication.isBleEntering = false;
            jsonObject.put("deviceId", deviceId);
            jsonObject.put("times", times);
            jsonObject.put("lockUserId", lockUserId);

            jsonObject.put("keyName", edit_pwd_biaoqian.getText().toString().trim());

            LogUtil.d("==20参数==keyId==" + changeKeyId + "==回调keyId==" + zsj.substring(12));
            // Ten zero bytes receive the password: one byte of pwd_218 is copied per typed
            // character, so a six-character password fills six bytes and leaves four zero.
            byte[] authEncrypt12 = new byte[]{
                    (byte) 0x00, (byte) 0x00, (byte) 0x00, (byte) 0x00, (byte) 0x00,
                    (byte) 0x00, (byte) 0x00, (byte) 0x00, (byte) 0x00, (byte) 0x00
            };
            byte[] pwd_218 = DataConvertUtils.hexStringToBytes(pwd_16);
            String Message = edit_psw.getText().toString().trim();
            for (int i = 0; i < Message.length(); i++) {
                authEncrypt12[0 + i] = pwd_218[0 + i];
            }
            //调用AES加密接口
            byte[] pwd_bytes = AESUtils.encryptByte(authEncrypt12, Utils.StringToByte(bleBindKey), DataConvertUtils.hexStringToBytes("000102030405060708090A0B0C0D0E0F"));
            // The lock-assigned id is stored, not changeKeyId, which is only logged beside it.
            jsonObject.put("keyId", zsj.substring(12));
            // Card is 03, both fingerprint kinds are 02, and every password send type is 01; only
            // passwords carry keyValue, the hex of the encrypted buffer.
            if (sendType.equals("add_user_lock_card")) {
                jsonObject.put("keyType", "03");
            } else if (sendType.equals("add_user_lock_fingerprint2")) {
                jsonObject.put("keyType", "02");
            } else if (sendType.equals("add_user_lock_fingerprint")) {
                jsonObject.put("keyType", "02");
            } else if(sendType.equals("changePwd")){
                jsonObject.put("keyType", "01");
                jsonObject.put("keyValue", DataConvertUtils.bytesToHexString(pwd_bytes));
            }else {
                jsonObject.put("keyType", "01");
                jsonObject.put("keyValue", DataConvertUtils.bytesToHexString(pwd_bytes));
            }
            // Plain, fingerprint, card and assigned-temporary modes record type 0; the remaining
            // modes record type 1 and attach the contact list.
            if (isCoerce.equals("false") || isCoerce.equals("false2") || isCoerce.equals("card") ||
                    isCoerce.equals("addfalse") ) {
                jsonObject.put("passwordType", "0");//passwordType  0代表普通 1代表防挟持
            } else {
                jsonObject.put("passwordType", "1");
                jsonObject.put("linkman", jsonObjects);
            }

            System.out.println("=====map=json==" + jsonObject);
            addLockPwdList(jsonObject);
        } else if (zsj.startsWith("02",10)){
            //添加密码失败
            Toast.makeText(myApplication, "用户不存在", Toast.LENGTH_SHORT).show();
            // Each failure status both toasts and opens the failure sheet; statuses not listed
            // here produce neither.
            errorResponse("用户不存在");
        } else if (zsj.startsWith("03",10)){
            //添加密码失败
            Toast.makeText(myApplication, "密钥已配满", Toast.LENGTH_SHORT).show();
            errorResponse("密钥已配满");
        } else if (zsj.startsWith("04",10)){
            //添加密码失败
            Toast.makeText(myApplication, "密钥已存在", Toast.LENGTH_SHORT).show();
            errorResponse("密钥已存在");
        } else if (zsj.startsWith("05",10)){
            //添加密码失败
            Toast.makeText(myApplication, "操作超时", Toast.LENGTH_SHORT).show();
            errorResponse("操作超时");
        } else if (zsj.startsWith("06",10)){
            //失败
            Toast.makeText(myApplication, "电量低,添加失败", Toast.LENGTH_SHORT).show();
            errorResponse("电量低,添加失败");
        }
        else if (zsj.startsWith("30",10)){
            //添加密码失败
            Toast.makeText(myApplication, "操作失败", Toast.LENGTH_SHORT).show();
            errorResponse("操作失败");
        }
    }

    /**
     * 添加密码
     */
    private void addLockPwdList(JSONObject jsonObject) {
        // The action title depends on the mode so one request path serves password, fingerprint,
        // card and face, with the same endpoint for all.
        try {

            String finalResult_str = "";
            if (isCoerce.equals("card")) {
                finalResult_str = "添加感应卡";
            } else if (isCoerce.equals("lian")) {
                finalResult_str = "添加人脸";
            }else if (isCoerce.equals("false2") || isCoerce.equals("true2")) {
                finalResult_str = "添加指纹";
            } else {
                finalResult_str = "添加密码";
            }
            Map<String, String> map = new HashMap<>();
            map.put("token", token);
            // Copied into a variable that is never reassigned so the anonymous callback can
            // capture it; finalResult_str itself is reassigned above.
            String resultTemp_str = finalResult_str;
            OkhttpUtil.okHttpPostJson(HttpUrl.ADDLOCKUSERPASSWORD, jsonObject.toString(), map, new CallBackUtil.CallBackString() {

                @Override
                public void onFailure(Call call, Exception e) {
                    myProgressDialog.dismiss();

                    LogUtil.e("======onFailure======" + e.getMessage());
                    addFailure(resultTemp_str);
                }

                @Override
                public void onResponse(String response) {
                    myProgressDialog.dismiss();

                    System.out.println("======response=555==" + response);
                    // A body containing "status" counts as failure; otherwise an integer "code" of
                    // 0 is success, and a missing or non-integer code falls into the parse-error
                    // branch.
                    Map map = JSON.parseObject(response, Map.class);
                    if (!map.containsKey("status")) {
                        try {
                            int code = (Integer) map.get("code");
                            if (code == 0) {
                                ActionSheet.showImgSheet(AddUserLockPassWordA8Activity.this, 0, resultTemp_str + "成功", "添加成功", new ActionSheet.OnActionSheetImgSelected() {
                                    @Override
                                    public void onImgLiner(int which) {
                                    }
                                }, null);
                                Toast.makeText(AddUserLockPassWordA8Activity.this, "添加成功", Toast.LENGTH_SHORT).show();
                                // Returns result 500 to the caller and closes the screen, so the
                                // success sheet opened just before shows only briefly.
                                setResult(500);
                                finish();
                            } else {
                                addFailure(resultTemp_str);
                                Toast.makeText(AddUserLockPassWordA8Activity.this, (String) map.get("msg"), Toast.LENGTH_SHORT).show();
                            }
                        } catch (Exception e) {
                            addFailure(resultTemp_str);
                            e.printStackTrace();
                            Toast.makeText(AddUserLockPassWordA8Activity.this, "解析失败", Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        addFailure(resultTemp_str);
                        Toast.makeText(AddUserLockPassWordA8Activity.this, "获取数据失败", Toast.LENGTH_SHORT).show();
                    }
                }
            });
        } catch (Exception e) {
            Log.e("msgError", e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * Also dismisses the progress dialog, so callers may reach it whether or not the dialog has
     * already been closed.
     */
    private void addFailure(String resultTemp_str) {
        myProgressDialog.dismiss();
        ActionSheet.showImgSheet(AddUserLockPassWordA8Activity.this, 0, resultTemp_str + "失败", "添加失败", new ActionSheet.OnActionSheetImgSelected() {
            @Override
            public void onImgLiner(int which) {

            }
        }, null);
    }

    /**
     * 修改密码
     */
    private void changeUserPwd(JSONObject jsonObject) {
        // Posts to the same endpoint as addLockPwdList; success shows a toast, stores a success
        // message on the application, broadcasts the "com.update" action and finishes.
        try {
            Map<String, String> map = new HashMap<>();
            map.put("token", token);
            OkhttpUtil.okHttpPostJson(HttpUrl.ADDLOCKUSERPASSWORD, jsonObject.toString(), map, new CallBackUtil.CallBackString() {

                @Override
                public void onFailure(Call call, Exception e) {
                    LogUtil.e("======onFailure======" + e.getMessage());
                }

                @Override
                public void onResponse(String response) {
                    System.out.println("======response=555==" + response);
                    Map map = JSON.parseObject(response, Map.class);
                    if (!map.containsKey("status")) {
                        try {
                            int code = (Integer) map.get("code");
                            if (code == 0) {
                                Toast.makeText(AddUserLockPassWordA8Activity.this, "修改成功", Toast.LENGTH_SHORT).show();
                                myApplication.setUpdateUserSuccess("添加成功");
                                Intent intent = new Intent();
                                intent.setAction("com.update");
                                sendBroadcast(intent);
                                finish();
                            } else {
                                Toast.makeText(AddUserLockPassWordA8Activity.this, (String) map.get("msg"), Toast.LENGTH_SHORT).show();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            Toast.makeText(AddUserLockPassWordA8Activity.this, "解析失败", Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Toast.makeText(AddUserLockPassWordA8Activity.this, "获取数据失败", Toast.LENGTH_SHORT).show();
                    }
                }
            });
        } catch (Exception e) {
            Log.e("msgError", e.getMessage());
            e.printStackTrace();
        }
    }

    //添加指纹应答
    @Override
    public void resultA8Case3(String result, int cmdCode) {
        // Fingerprint reply; success here means the lock is ready to scan, so it opens a 36000 ms
        // prompt and no server record is made at this point.
        LogUtil.d("==指纹应答===" + result);
        String subCase2 = result.substring(14);
        // This handler and the card handler build their vector with getVector_X1, while the
        // password, change, stop and face handlers use getVector_A8_X1.
        String xl = DataUtils.getVector_X1(cmdCode, zsjm, sbsjm, mac);
        String zsj = DataUtils.getData_X9_From(Utils.StringToByte(bleBindKey), subCase2, xl);
        if (zsj.startsWith("00", 10)) {
            LogUtil.d("==指纹添加成功==");
            MyApplication.isBleEntering = false;
            ActionSheetdialog = ActionSheet.showImgPwdSheet(AddUserLockPassWordA8Activity.this,
                    R.mipmap.img_product_ywk_userprofile_add_fingerprint, "请将指纹按压在门锁指纹感应区",
                    "正在录入开锁指纹",
                "录入完成前请不要关闭此页面",36000, new ActionSheet.OnActionSheetImgSelected() {
                        @Override
                        public void onImgLiner(int which) {
                            // Code 300 from the sheet closes it; any other code is ignored.
                            if (which == 300) {
                                ActionSheetdialog.dismiss();
                            }
                        }
                    }, null);
        }
        myProgressDialog.dismiss();
    }

    //添加卡
    @Override
    public void resultA8Case4(String result, int cmdCode) {
        LogUtil.d("==卡片应答====" + result);
        String xl = DataUtils.getVector_X1(cmdCode, zsjm, sbsjm, mac);
        // Replies of 14 characters or fewer carry no payload; the link is dropped and the progress
        // dialog is left open because of the early return.
        if (result.length() > 14) {
            String subCase2 = result.substring(14);
            String zsj = DataUtils.getData_X9_From(Utils.StringToByte(bleBindKey), subCase2, xl);
            LogUtil.d("sj==getCase4==zsj==" + zsj);
            if (zsj.startsWith("00", 10)) {
                //添加感应卡成功
                LogUtil.d("==卡片添加成功==");
                MyApplication.isBleEntering = false;
                ActionSheetdialog = ActionSheet.showImgPwdSheet(AddUserLockPassWordA8Activity.this,
                        R.mipmap.img_product_ywk_userprofile_add_card, "请将感应卡至于门锁感应区",
                        "正在添加感应卡",
                        "录入完成前请不要关闭此页面",15000, new ActionSheet.OnActionSheetImgSelected() {
                            @Override
                            public void onImgLiner(int which) {
                                if (which == 300) {
                                    ActionSheetdialog.dismiss();
                                }
                            }
                        }, null);
            }
        } else {
            bluetoothGatt.disconnect();
            return;
        }
        myProgressDialog.dismiss();
    }

    @Override
    public void resultA8Case5(String result, int cmdCode) {
        // Change reply; the password is encrypted before the status is read, and only status "00"
        // leads to the server update.
        LogUtil.d("==修改密码==应答===" + result);
        String subCase2 = result.substring(14);
        LogUtil.d("==修改密码==14===" + subCase2);
        String xl = DataUtils.getVector_A8_X1(cmdCode, zsjm, sbsjm, mac);
        LogUtil.d("==修改密码==向量===" + xl);
        String zsj = DataUtils.getData_X9_From(Utils.StringToByte(bleBindKey), subCase2, xl);
        LogUtil.d("==修改密码==解密===" + zsj);
        byte[] authEncrypt12 = new byte[]{
                (byte) 0x00, (byte) 0x00, (byte) 0x00, (byte) 0x00, (byte) 0x00,
                (byte) 0x00, (byte) 0x00, (byte) 0x00, (byte) 0x00, (byte) 0x00
        };
        byte[] pwd_218 = DataConvertUtils.hexStringToBytes(pwd_16);
        String Message = edit_psw.getText().toString().trim();
        for (int i = 0; i < Message.length(); i++) {
            authEncrypt12[0 + i] = pwd_218[0 + i];
        }
        //调用AES加密接口
        byte[] pwd_bytes = AESUtils.encryptByte(authEncrypt12, Utils.StringToByte(bleBindKey), DataConvertUtils.hexStringToBytes("000102030405060708090A0B0C0D0E0F"));
        if (zsj.startsWith("00", 10)) {
            //修改密码成功
            LogUtil.d("==修改密码成功===");
            MyApplication.isBleEntering = false;
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("id", id);
            jsonObject.put("deviceId", deviceId);
            jsonObject.put("lockUserId", lockUserId);
            jsonObject.put("keyId", changeKeyId);
            jsonObject.put("keyType", "01");
            // keyName and keyValue both get the hex of the encrypted password, and keyId comes
            // from changeKeyId because the lock returns no new id for a change.
            jsonObject.put("keyName", DataConvertUtils.bytesToHexString(pwd_bytes));
            jsonObject.put("passwordType", "0");
            // Integer.valueOf reads the clamped count field, so the record holds a number between
            // 1 and 200 rather than the original string.
            jsonObject.put("times", Integer.valueOf(edit_times.getText().toString()));
            jsonObject.put("keyValue", DataConvertUtils.bytesToHexString(pwd_bytes));
            LogUtil.d("====map==json==" + jsonObject);
            changeUserPwd(jsonObject);
        }
        myProgressDialog.dismiss();
    }

    //中断应答
    @Override
    public void resultA8Case7(String result, int cmdCode) {
        // Reply to the stop command sent after a cancelled capture; only status "00" is
        // acknowledged, and the progress dialog closes either way.
        LogUtil.d("==中断应答result==:" + result);
        String subCase2 = result.substring(14);
        LogUtil.d("==中断应答==subCase2==" + subCase2);
        String xl = DataUtils.getVector_A8_X1(cmdCode, zsjm, sbsjm, mac);
        LogUtil.d("==中断应答==Case2==xl==" + xl);
        String zsj = DataUtils.getData_X9_From(Utils.StringToByte(bleBindKey), subCase2, xl);
        LogUtil.d("==中断应答==x9解密数据2==" + zsj);
        if (zsj.startsWith("00", 10)) {
            //停止添加密钥完成
            LogUtil.d("==中断应答==成功==");
            Toast.makeText(myApplication, "停止成功", Toast.LENGTH_SHORT).show();
        }
        myProgressDialog.dismiss();
    }


    //人脸应答
    @Override
    public void resultA8Case6(String result, int cmdCode) {
        // Face reply; on "00" it closes the capture prompt opened in switchExecutiveCommand and
        // records the face as key type 04, passwordType 0.
        LogUtil.d("==人脸应答sendType==:" + sendType);
        LogUtil.d("==人脸应答result==:" + result);
        String subCase2 = result.substring(14);
        LogUtil.d("==人脸应答==subCase2==" + subCase2);
        String xl = DataUtils.getVector_A8_X1(cmdCode, zsjm, sbsjm, mac);
        LogUtil.d("==人脸应答==Case2==xl==" + xl);
        String zsj = DataUtils.getData_X9_From(Utils.StringToByte(bleBindKey), subCase2, xl);
        LogUtil.d("==人脸应答==x9解密数据2==" + zsj);
        if (zsj.startsWith("00", 10)) {
            LogUtil.d("==20应答==成功==");
            MyApplication.isBleEntering = false;
            ActionSheetdialog.dismiss();

            JSONObject jsonObject = new JSONObject();
            jsonObject.put("keyId", zsj.substring(12));
            jsonObject.put("deviceId", deviceId);
            jsonObject.put("times", times);
            jsonObject.put("lockUserId", lockUserId);
            jsonObject.put("keyName", edit_pwd_biaoqian.getText().toString().trim());
            jsonObject.put("keyType", "04");
            jsonObject.put("passwordType", "0");
            System.out.println("=====map=json==" + jsonObject);
            addLockPwdList(jsonObject);
        } else if(zsj.startsWith("04", 10)) {
            Toast.makeText(myApplication, "密钥已存在", Toast.LENGTH_SHORT).show();
            errorResponse("密钥已存在");
        }else if (zsj.startsWith("06",10)){
            //失败
            Toast.makeText(myApplication, "电量低,添加失败", Toast.LENGTH_SHORT).show();
            errorResponse("电量低,添加失败");
        }
        else {
            Toast.makeText(myApplication, "人脸添加失败", Toast.LENGTH_SHORT).show();
            myProgressDialog.dismiss();
            ActionSheetdialog.dismiss();
            errorResponse("人脸添加失败");
        }
    }
    @Override
    public void resultA8Case1(String result, int cmdCode) {
        // An eight-character reply reuses the device random code already held in sbsjm; longer
        // replies carry a new one in their last ten characters.
        if (result.length() == 8) {
            setShebeisjm(sbsjm);
            switchExecutiveCommand(cmdCode);
        } else {
            // Of the last ten characters, the first eight are the device random code and the last
            // two a flag; for a tail "A1B2C3D401" sbsjm becomes "A1B2C3D4" and flag "01" lets the
            // command go out, while "00" reports that the lock has been reset.
            String zsj = result.substring(result.length() - 10);
            System.out.println("====随机码==临时==" + zsj);
            if (!zsj.substring(8).equals("00")) {
                sbsjm = zsj.substring(0, 8);
                setShebeisjm(sbsjm);
                switchExecutiveCommand(cmdCode);
            } else {
                Toast.makeText(myApplication, "门锁已经重置，请重新添加", Toast.LENGTH_SHORT).show();
                dismissdialog(myProgressDialog);
            }
        }
    }


    /**
     * These reply numbers are not requested by this screen, so their handlers do nothing.
     */
    @Override
    public void resultA8Case2(String result, int cmdCode) {

    }

    @Override
    public void resultA8Case10(String result, int cmdCode) {

    }

    @Override
    public void resultA8Case8(String result, int cmdCode) {

    }

    @Override
    public void resultA8Case9(String result, int cmdCode) {

    }

    @Override
    public void resultA8Case11(String result, int cmdCode) {

    }

    @Override
    public void resultA8Case12(String result, int cmdCode) {

    }

    @Override
    public void resultA8Case13(String result, int cmdCode) {

    }

    @Override
    public void resultA8Case14(String result, int cmdCode) {

    }

    @Override
    public void resultA8Case15(String result, int cmdCode) {

    }

    @Override
    public void resultA8Case16(String result, int cmdCode) {

    }

    @Override
    public void resultA8Case17(String result, int cmdCode) {

    }

    @Override
    public void resultA8Case18(String result, int cmdCode) {

    }

    @Override
    public void resultA8Case19(String result, int cmdCode) {

    }


    //*******************************************************Switch中转站*****************************************************//
    private void switchExecutiveCommand(int cmdCode) {
        // Waits 500 ms on the calling thread before building the command.
        try {
            Thread.sleep(500);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        // The counter is incremented and stored before the vector is built, so the command and the
        // reply decoding both use the new value.
        if (isbreak) {
            cmdCode = cmdCode + 1;
            setCmdCode(cmdCode);
            isbreak = false;
            // Stop command: "%02X" of 14 gives "0E", then "21", the user id, "FFFF" and zero
            // padding; it is sent under the "break_lock" send type, which resultA8Case7 answers.
            String zlmText = String.format("%02X", 14) + "21" + lockUserId + "FFFF000000000000000000";//组装命令
            LogUtil.d("==break==组装命令==" + zlmText);
            int zlmLength = zlmText.length() / 2;

            String xl = DataUtils.getVector_A8_X1(cmdCode, zsjm, sbsjm, mac);//获取向量
            LogUtil.d("==break==向量==" + xl);
            // The frame is "FA", then the LRC checksum over the command bytes (length is half the
            // hex length), then the command, encrypted with bleBindKey, the vector and the
            // counter.
            String zsj = DataUtils.getData_A8_X93(Utils.StringToByte(bleBindKey), xl, cmdCode, "FA" + CRC16.SumCheckLRC(DataConvertUtils.hexStringToBytes(zlmText), zlmLength) + zlmText);
            setSpellPackage(zsj, "break_lock");
        } else {
            cmdCode = cmdCode + 1;
            setCmdCode(cmdCode);
            // The password's bytes in the platform default charset, as hex, padded to 30 hex
            // characters (15 bytes); computed in every mode, even those with a hidden password
            // field.
            pwd_16 = DataConvertUtils.bytesToHexString(edit_psw.getText().toString().trim().getBytes());
            pwd_16 = BytesHexStrTranslate.addZeroForNum(pwd_16, 30);
            // Temporary-password modes take the count from the field; all others parse the times
            // extra from the intent.
            int count = Integer.parseInt(isCoerce.equals("change") || isCoerce.equals("addfalse")
                    ? edit_times.getText().toString().trim() : times);

            // Big-endian split of the count; only the last byte is sent, so 200 gives 00 00 00 C8
            // and the command carries "C8".
            byte[] src = new byte[4];
            src[0] = (byte) ((count >> 24) & 0xFF);
            src[1] = (byte) ((count >> 16) & 0xFF);
            src[2] = (byte) ((count >> 8) & 0xFF);
            src[3] = (byte) (count & 0xFF);

            // The label is GBK-encoded into an 18-hex-character (nine-byte) field; labels of up to
            // eight bytes overwrite its front, for example "ab" gives "616200000000000000", and
            // longer labels leave the field all zeros.
            String bq = edit_pwd_biaoqian.getText().toString().trim();
            String gbk_bq = "";
            StringBuilder ssb = new StringBuilder("000000000000000000");
            try {
                gbk_bq = DataConvertUtils.bytesToHexString(bq.getBytes("GBK"));
            } catch (Exception e) {
                e.printStackTrace();
            }
            LogUtil.i("processCmd==gbk_bq== " + gbk_bq);
            if (gbk_bq.length() <= 16) {
                ssb.replace(0, gbk_bq.length(), gbk_bq);
            }
            gbk_bq = ssb.toString();
            LogUtil.i("processCmd==gbk_bq4== " + gbk_bq);
            String zlmText = "";
            // Card, face and fingerprint commands share the "0E21" + user id layout and differ
            // only in the two hex digits before "FF"; password commands use "1E" ("%02X" of 30)
            // and add the count byte, label, padded password and a trailing "00".
            if (isCoerce.equals("card")) {
                zlmText = String.format("%02X", 14) + "21" + lockUserId + "04FF" + gbk_bq;
            }else if (isCoerce.equals("lian")) {
                zlmText = String.format("%02X", 14) + "21" + lockUserId + "05FF" + gbk_bq;
            } else if (isCoerce.equals("true2") || isCoerce.equals("false2")) {
                zlmText = String.format("%02X", 14) + "21" + lockUserId + "03FF" + gbk_bq;//组装命令
            }else if(isCoerce.equals("change")){
                String times_str = DataConvertUtils.bytesToHexString(src);
                LogUtil.d("==11选择使用次数==" + times_str);
                LogUtil.d("==" + isCoerce + "==changeKeyId==" + lockUserId);
                // The change command uses "27" and changeKeyId where the add command uses "21" and
                // lockUserId, and "01" where the add command has "00".
                zlmText = String.format("%02X", 30) + "27" + changeKeyId + "01" + times_str.substring(6) + gbk_bq + pwd_16 + "00";//组装命令
            }

            else {
                String times_str = DataConvertUtils.bytesToHexString(src);
                LogUtil.d("==22选择使用次数==" + times_str);
                LogUtil.d("==" + isCoerce + "==lockUserId==" + lockUserId);
                zlmText = String.format("%02X", 30) + "21" + lockUserId + "00" + times_str.substring(6) + gbk_bq + pwd_16 + "00";//组装命令
            }
            LogUtil.d("==" + isCoerce + "==组装命令==" + zlmText);
            int zlmLength = zlmText.length() / 2;

            String xl = DataUtils.getVector_A8_X1(cmdCode, zsjm, sbsjm, mac);//获取向量
            LogUtil.d("==" + isCoerce + "==向量==" + xl);
            String zsj = DataUtils.getData_A8_X93(Utils.StringToByte(bleBindKey), xl, cmdCode, "FA" + CRC16.SumCheckLRC(DataConvertUtils.hexStringToBytes(zlmText), zlmLength) + zlmText);
            LogUtil.d("==" + isCoerce + "==组装命令==" + zlmText);
            String title = "", msg = "", pokeCode = "";
            int img = 0, timeCount = 0;
            // Capture modes get a prompt with a countdown: 15000 ms for card, 30000 ms for face
            // and 60000 ms for fingerprint; password modes show no prompt.
            if (isCoerce.equals("card")) {
                img = R.mipmap.img_product_ywk_userprofile_add_card_a8;
                title = "请将感应卡至于门锁感应区";
                msg = "正在添加感应卡";
                pokeCode = "录入完成前请不要关闭此页面";
                timeCount = 15000;
            } else if (isCoerce.equals("lian")) {
                img = R.mipmap.img_product_ywk_userprofile_add_fingerprint_face_a8;
                title = "请正视门锁摄像头";
                msg = "正在录入人脸信息";
                pokeCode = "录入完成前请不要关闭此页面";
                timeCount = 30000;
            }else if (isCoerce.equals("false2") || isCoerce.equals("true2")) {
                img = R.mipmap.img_product_ywk_userprofile_add_fingerprint_a8;
                title = "请将指纹按压在门锁指纹感应区";
                msg = "正在录入开锁指纹";
                pokeCode = "录入完成前请不要关闭此页面";
                timeCount = 60 * 1000;
            }
            if (isCoerce.equals("false2") || isCoerce.equals("true2") || isCoerce.equals("lian")||isCoerce.equals("card")) {
                ActionSheetdialog = ActionSheet.showImgPwdSheet(AddUserLockPassWordA8Activity.this,
                        img, title,
                        msg,
                        pokeCode,timeCount, new ActionSheet.OnActionSheetImgSelected() {
                            @Override
                            public void onImgLiner(int which) {
                                // Code 300 marks the cancel request; confirming with 200 closes
                                // the prompt and starts the "break_lock" exchange, which comes
                                // back through resultA8Case1 into this method and now takes the
                                // stop branch.
                                if (which == 300) {
                                    isbreak = true;
                                    ActionSheet.showSheet(AddUserLockPassWordA8Activity.this, "是否确定取消录入", "确定", 0, new ActionSheet.OnActionSheetSelected() {
                                        @Override
                                        public void onClick(int whichButton) {
                                            if (whichButton == 200) {
                                                ActionSheetdialog.dismiss();
                                                setData(AddUserLockPassWordA8Activity.this, mac, "break_lock", 7);
                                            }
                                        }
                                    });

                                }
                            }
                        }, null);
            }
            // The send type set here decides which reply handler reads the answer; change and
            // password frames also pass their reply numbers 5 and 20.
            if (isCoerce.equals("card")) {
                setSpellPackage(zsj, "add_user_lock_card");
            } else if (isCoerce.equals("lian")) {
                setSpellPackage(zsj, "add_user_lock_lian");
            }else if (isCoerce.equals("false2")) {
                setSpellPackage(zsj, "add_user_lock_fingerprint");
            } else if (isCoerce.equals("true2")) {
                setSpellPackage(zsj, "add_user_lock_fingerprint2");
            } else if(isCoerce.equals("change")){
                setSpellPackage(zsj, "changePwd", 5);
            }else {
                setSpellPackage(zsj, "add_user_lock_psw", 20);
            }

        }
    }
    /**
     * Standalone run that builds the same ten-byte zero buffer as resultA8Case20 and
     * resultA8Case5, copies the six bytes of "111111" to its front, encrypts it with the given key
     * string and the same 16-byte constant, and prints the hex.
     */
    public static void main(String[] args) throws Exception {
        String s="111111";
        byte[] Message = s.getBytes();
        byte[] authEncrypt12 = new byte[]{
                (byte) 0x00, (byte) 0x00, (byte) 0x00, (byte) 0x00, (byte) 0x00,
                (byte) 0x00, (byte) 0x00, (byte) 0x00, (byte) 0x00, (byte) 0x00
        };
        byte[] pwd_218 = DataConvertUtils.hexStringToBytes(DataConvertUtils.bytesToHexString(Message));
        for (int i = 0; i < 6; i++) {
            authEncrypt12[0 + i] = pwd_218[0 + i];
        }

        byte[] pwd_bytes=AESUtils.encryptByte(authEncrypt12, Utils.StringToByte("YOUR_BLE_BIND_KEY_HEX"), DataConvertUtils.hexStringToBytes("000102030405060708090A0B0C0D0E0F"));
        System.out.println(DataConvertUtils.bytesToHexString(pwd_bytes));
    }

}
