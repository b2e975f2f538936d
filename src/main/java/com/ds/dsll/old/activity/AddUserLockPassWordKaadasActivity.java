/*
 * Screen that enrols an unlock credential on a Bluetooth lock and then registers it with the
 * server. The credential can be a password, a duress password with emergency contacts, a
 * fingerprint, a card, or a new value for an existing password, chosen by the isCoerce intent
 * extra. Tapping the submit view validates input and calls setData with a tag and a number.
 * getHandlerData builds the hex command for the current mode, adds an LRC check, encrypts it with
 * bleBindKey and a vector, and passes it to setSpellPackage under the same tag. getHandlerDataMsg
 * and the getCase overrides decrypt the body after its first 16 hex characters and post the
 * outcome as JSON. pwd_16 is written by getHandlerData and read back by getCase5, so the change
 * flow depends on that order.
 */
package com.ds.dsll.old.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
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
import com.ds.dsll.R;
import com.ds.dsll.app.MyApplication;
import com.ds.dsll.module.data.UserData;
import com.ds.dsll.old.BaseBluetoothKaadasActivity;
import com.ds.dsll.old.okhttputil.CallBackUtil;
import com.ds.dsll.old.okhttputil.OkhttpUtil;
import com.ds.dsll.old.utis.AESUtils;
import com.ds.dsll.old.utis.CRC16;
import com.ds.dsll.old.utis.DataConvertUtils;
import com.ds.dsll.old.utis.DataUtils;
import com.ds.dsll.old.utis.HttpUrl;
import com.ds.dsll.old.utis.LogUtil;
import com.ds.dsll.old.utis.Utils;
import com.ds.dsll.old.view.ActionSheet;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;

/**
 * 添加开门密码
 */

public class AddUserLockPassWordKaadasActivity extends BaseBluetoothKaadasActivity implements View.OnClickListener {

    public ImageView bar_back;
    public TextView bar_title, tv_user_add_psw,tv_item1_lxr,tv_item2_lxr,tv_item3_lxr,tv_lxr1,tv_lxr2,tv_lxr3;
    public EditText edit_psw,edit_pwd_biaoqian;
    public LinearLayout ll_lxr_item3,ll_lxr_item2,ll_lxr_item1,ll_biaoqian;
    public Intent intent;
    /**
     * token comes from UserData; the other three, like mac and changeKeyId, are overwritten from
     * intent extras in initView, and a missing extra leaves them null.
     */
    public String token = "", deviceId = "", lockUserId = "",bleBindKey = "";
    public MyApplication myApplication;
    public ImageView img_add_lxr1,img_add_lxr2,img_add_lxr3;
    /**
     * Mode selector read in initView: "false", "true", "change" and "addfalse" are password modes,
     * "true2" and "false2" fingerprint modes, and "card" the card mode. Nearly every branch in the
     * screen compares against these strings.
     */
    public String isCoerce = "false";//是否紧急联系人
    public String type = "add";//状态
    /**
     * Only used in "change" mode, where it goes both into the lock command and into the server
     * request as keyId.
     */
    public String changeKeyId = "";
    public String mac = "";
    /**
     * Hex text of the typed password's bytes. getHandlerData sets it and getCase5 rebuilds the raw
     * bytes from it, so getCase5 sees the password as it was when the command was built.
     */
    public String pwd_16="";

    public final String TAG = "AddUserLockPassWordActivityTAG";
    /**
     * Emergency contacts sent as "linkman" in duress modes. addLinkman appends to it and no method
     * here removes entries.
     */
    public final List<JSONObject> jsonObjects = new ArrayList<>();
    /**
     * One reused object per contact slot. Editing a slot again changes this same instance, so an
     * entry already in jsonObjects is updated in place and not duplicated.
     */
    public JSONObject jsonObject1 = new JSONObject();
    public JSONObject jsonObject2 = new JSONObject();
    public JSONObject jsonObject3 = new JSONObject();

    /**
     * initfindViewById must run before initView, because initView changes the visibility and text
     * of the views it looks up.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_add_user_lock_jcpass_word);
        initfindViewById();
        initView();
    }


    /**
     * Copies every intent extra into fields and sets the title and the visible rows for the mode.
     * isCoerce must be supplied: it is dereferenced with equals, so a missing extra throws here.
     */
    private void initView() {
        intent = getIntent();
        changeKeyId = intent.getStringExtra("changeKeyId");
        type = intent.getStringExtra("type");
        isCoerce = intent.getStringExtra("isCoerce");
        mac = intent.getStringExtra("mac");
        deviceId = intent.getStringExtra("deviceId");
        lockUserId = intent.getStringExtra("lockUserId");
        bleBindKey =intent.getStringExtra("bleBindKey");
        token = UserData.INSTANCE.getToken();
        //获取applicatoin共享数据
        myApplication = (MyApplication) getApplication();

        // The password modes are handled here. The contact row is shown only for "true". The two
        // temporary-password modes also hide the label row, which matches the later rule that they
        // need no label.
        if (isCoerce.equals("false")) {
            ll_lxr_item1.setVisibility(View.GONE);
            bar_title.setText("添加密码");
        } else if (isCoerce.equals("true")) {
            ll_lxr_item1.setVisibility(View.VISIBLE);
            bar_title.setText("防挟持密码");
        }else if (isCoerce.equals("change")) {
            ll_lxr_item1.setVisibility(View.GONE);
            ll_biaoqian.setVisibility(View.GONE);
            bar_title.setText("修改临时密码");
        } else if (isCoerce.equals("addfalse")) {
            ll_lxr_item1.setVisibility(View.GONE);
            ll_biaoqian.setVisibility(View.GONE);
            bar_title.setText("分配临时密码");
        }

        // A separate chain, because the fingerprint and card values match none of the conditions
        // above. These modes hide the password field, since the lock reads the credential itself.
        if (isCoerce.equals("true2")){
            ll_lxr_item1.setVisibility(View.VISIBLE);
            bar_title.setText("防挟持指纹");
            edit_psw.setVisibility(View.INVISIBLE);
        } else if (isCoerce.equals("false2")) {
            ll_lxr_item1.setVisibility(View.GONE);
            bar_title.setText("添加指纹");
            edit_psw.setVisibility(View.INVISIBLE);
        }else if (isCoerce.equals("card")) {
            ll_lxr_item1.setVisibility(View.GONE);
            bar_title.setText("添加感应卡");
            edit_psw.setVisibility(View.INVISIBLE);
        }

    }

    /**
     * Binds every view and routes all clickable ones to onClick. The second and third contact rows
     * are later revealed one at a time by onActivityResult.
     */
    private void initfindViewById() {
        bar_back = (ImageView) findViewById(R.id.bar_back);
        bar_title = (TextView) findViewById(R.id.bar_title);
        edit_psw = (EditText) findViewById(R.id.edit_psw);
        tv_user_add_psw = (TextView) findViewById(R.id.tv_user_add_psw);
        ll_lxr_item3 = (LinearLayout) findViewById(R.id.ll_lxr_item3);
        ll_lxr_item2 = (LinearLayout) findViewById(R.id.ll_lxr_item2);
        ll_lxr_item1 = (LinearLayout) findViewById(R.id.ll_lxr_item1);
        img_add_lxr1 = (ImageView) findViewById(R.id.img_add_lxr1);
        img_add_lxr2 = (ImageView) findViewById(R.id.img_add_lxr2);
        img_add_lxr3 = (ImageView) findViewById(R.id.img_add_lxr3);
        tv_item1_lxr = (TextView) findViewById(R.id.tv_item1_lxr);
        tv_item2_lxr = (TextView) findViewById(R.id.tv_item2_lxr);
        tv_item3_lxr = (TextView) findViewById(R.id.tv_item3_lxr);
        tv_lxr3 = (TextView) findViewById(R.id.tv_lxr3);
        tv_lxr2 = (TextView) findViewById(R.id.tv_lxr2);
        tv_lxr1 = (TextView) findViewById(R.id.tv_lxr1);
        edit_pwd_biaoqian = (EditText) findViewById(R.id.edit_pwd_biaoqian);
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

    /**
     * Receives a picked contact from AddContactActivity. A slot is accepted only when the result
     * code equals the request code, for example 2/2 for the second slot. The checks are separate
     * ifs, but at most one can match because the codes differ.
     */
    @SuppressLint("WrongConstant")
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // A null result intent, as when the picker is left without a result, changes nothing.
        if (intent != null) {
            String phone = intent.getStringExtra("phone");
            String label = intent.getStringExtra("biaoqian");
            JSONObject jsonObject = new JSONObject();

            // Shows the phone and label, hides the slot's add icon and reveals the next slot's
            // row. Slot 3 has no following row to reveal.
            if (requestCode == 1 && resultCode == 1) {
                tv_item1_lxr.setText(phone);
                tv_lxr1.setText(label);
                img_add_lxr1.setVisibility(View.INVISIBLE);
                ll_lxr_item2.setVisibility(View.VISIBLE);
                // The values are written into the slot's own field object before addLinkman, so
                // refilling slot 1 replaces its name and contact in the list as well.
                jsonObject1.put("name",label);
                jsonObject1.put("contact",phone);
                addLinkman(jsonObject1);
                jsonObject.put("linkman", jsonObjects);

            } if (requestCode == 2 && resultCode == 2) {
                tv_item2_lxr.setText(phone);
                tv_lxr2.setText(label);
                img_add_lxr2.setVisibility(View.INVISIBLE);
                ll_lxr_item3.setVisibility(View.VISIBLE);

                jsonObject2.put("name",label);
                jsonObject2.put("contact",phone);
                addLinkman(jsonObject2);
                jsonObject.put("linkman", jsonObjects);

            } if (requestCode == 3 && resultCode == 3) {
                tv_item3_lxr.setText(phone);
                tv_lxr3.setText(label);
                img_add_lxr3.setVisibility(View.INVISIBLE);

                jsonObject3.put("name",label);
                jsonObject3.put("contact",phone);
                addLinkman(jsonObject3);
            }
        }
    }

    /**
     * Adds linkman unless that exact instance is already present. The comparison is by reference
     * (==), not equals, so two distinct objects with the same contents both stay. Since only the
     * three slot objects are passed in, the list holds at most three entries.
     */
    private void addLinkman(JSONObject linkman) {
        for (JSONObject o : jsonObjects) {
            if (o == linkman) {
                return;
            }
        }
        jsonObjects.add(linkman);
    }



    /**
     * Handles the back button, the three contact slots and the submit view. Each slot's icon and
     * its text share one case.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.bar_back://后退按钮
                // The GATT connection is disconnected and closed before leaving. onDestroy does
                // the same, guarded by the same null check.
                if (bluetoothGatt != null) {
                    bluetoothGatt.disconnect();
                    bluetoothGatt.close();
                }
                finish();
                break;

            case R.id.img_add_lxr1:
            case R.id.tv_item1_lxr:
                // Opens the contact picker pre-filled with this slot's current phone and label.
                // The request code 1 is what onActivityResult uses to route the answer back to
                // slot 1.
                Intent intent3 = new Intent(this, AddContactActivity.class);
                intent3.putExtra("result", "1");
                intent3.putExtra("phone", tv_item1_lxr.getText());
                intent3.putExtra("biaoqian",tv_lxr1.getText());
                startActivityForResult(intent3, 1);
                break;

            case R.id.img_add_lxr2:
            case R.id.tv_item2_lxr:
                Intent intent4 = new Intent(this, AddContactActivity.class);
                intent4.putExtra("result", "2");
                intent4.putExtra("phone", tv_item2_lxr.getText());
                intent4.putExtra("biaoqian",tv_lxr2.getText());
                startActivityForResult(intent4, 2);
                break;

            case R.id.img_add_lxr3:
            case R.id.tv_item3_lxr:
                Intent intent5 = new Intent(this, AddContactActivity.class);
                intent5.putExtra("result", "3");
                intent5.putExtra("phone", tv_item3_lxr.getText());
                intent5.putExtra("biaoqian",tv_lxr3.getText());
                startActivityForResult(intent5, 3);
                break;

            // Submit: validates by mode, then starts the matching lock operation.
            case R.id.tv_user_add_psw://添加密码
                String name = edit_pwd_biaoqian.getText().toString().trim();
                String psw = edit_psw.getText().toString().trim();


                // Re-applies the titles and visibility for the mode. For "change" and "addfalse"
                // the titles set here differ from those set in initView.
                if (isCoerce.equals("false")) {
                    ll_lxr_item1.setVisibility(View.GONE);
                    bar_title.setText("添加密码");
                } else if (isCoerce.equals("true")) {
                    ll_lxr_item1.setVisibility(View.VISIBLE);
                    bar_title.setText("防挟持密码");
                }else if (isCoerce.equals("change")) {
                    ll_lxr_item1.setVisibility(View.GONE);
                    bar_title.setText("修改密码");
                }else if (isCoerce.equals("addfalse")) {
                    ll_lxr_item1.setVisibility(View.GONE);
                    bar_title.setText("添加密码");
                }

                if (isCoerce.equals("true2")) {
                    ll_lxr_item1.setVisibility(View.VISIBLE);
                    bar_title.setText("防挟持指纹");
                    edit_psw.setVisibility(View.INVISIBLE);
                } else if (isCoerce.equals("false2")) {
                    ll_lxr_item1.setVisibility(View.GONE);
                    bar_title.setText("添加指纹");
                    edit_psw.setVisibility(View.INVISIBLE);
                }else if (isCoerce.equals("card")) {
                    ll_lxr_item1.setVisibility(View.GONE);
                    bar_title.setText("添加感应卡");
                    edit_psw.setVisibility(View.INVISIBLE);
                }

                // The password checks apply only to the four password modes. Only the lower bound
                // of six is enforced here: a 5-character entry is rejected, and an 11-character
                // one passes.
                if (isCoerce.equals("false") || isCoerce.equals("true") || isCoerce.equals("change")|| isCoerce.equals("addfalse")) {
                    if (TextUtils.isEmpty(psw)) {
                        Toast.makeText(this, "请输入密码", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    if (psw.length() < 6) {
                        Toast.makeText(this, "请输入6~10位密码", Toast.LENGTH_SHORT).show();
                        return;
                    }
                }

                // A label is required in every mode except the two temporary-password ones, whose
                // label row initView hides.
                if (!isCoerce.equals("change")&&!isCoerce.equals("addfalse")){
                    if (TextUtils.isEmpty(name)) {
                        Toast.makeText(myApplication, "请添加标签", Toast.LENGTH_SHORT).show();
                        return;
                    }
                }

                // Both duress modes, password and fingerprint, need at least one emergency contact
                // in jsonObjects.
                if (isCoerce.equals("true")||isCoerce.equals("true2")) {
                    if (jsonObjects.size() < 1) {
                        Toast.makeText(myApplication, "请添加紧急联系人", Toast.LENGTH_SHORT).show();
                        return;
                    }
                }
                // Each mode passes a tag and a number to setData. For fingerprint, card and change
                // the numbers 3, 4 and 5 match the suffixes of getCase3, getCase4 and getCase5.
                // The tag strings reappear in getHandlerData's setSpellPackage calls.
                if (isCoerce.equals("card")){
                    showProgress(this, "请稍等");
                    setData(this, mac, "add_user_lock_card",4);
                } else if (isCoerce.equals("true2")) {
                    showProgress(this, "请稍等");
                    setData(this, mac, "add_user_lock_fingerprint2",3);
                }else if (isCoerce.equals("false2")) {
                    showProgress(this, "请稍等");
                    setData(this, mac, "add_user_lock_fingerprint",3);
                }else if (isCoerce.equals("change")){
                    showProgress(this, "请稍等");
                    setData(this, mac, "changePwd",5);
                }else {
                    submit();
                }


                break;
        }
    }

    /**
     * Starts the plain and duress password flow with tag "add_user_lock_psw" and number 2.
     */
    private void submit() {
        showProgress(this, "请稍等");
        setData(this, mac, "add_user_lock_psw",2);


    }

    /**
     * Builds the encrypted command for the current mode. When msg is null or at most 8 characters
     * long, it only dismisses the progress dialog.
     */
    @Override
    public void getHandlerData(String msg, int cmdCode) {
        Log.e(TAG, msg);
        if (null != msg && msg.length() > 8) {
            // If msg differs from msg_type, its last 8 hex characters become the new sbsjm.
            // Otherwise the stored sbsjm is kept for the vector.
            if (!msg.equals(msg_type)) {
                sbsjm = msg.substring(msg.length() - 8);
                setShebeisjm(sbsjm);
            }
            // The incremented sequence number is stored and is also the one used for the vector
            // and encryption below. The handlers that decode replies use the cmdCode they receive
            // unchanged.
            int cmd_code = cmdCode + 1;

            setCmdCode(cmd_code);

            String psw = edit_psw.getText().toString().trim();//60 31 30 9030 00000001 FE F5 1B FFFF 11000000 FFFF FE312539
            int lengthApp = psw.length();

            // Length byte for the add-password command. For the password "123456", reallength is
            // 12 + 6 = 18, formatted as "12".
            int base = 12;//基础长度为1+1+2+8指令长度
            int reallength = base + lengthApp;//总长度为基础长度+密码长度
            String reallengthstr = String.format("%02X", reallength);//密码长度转16进制

            // Password characters as hex of their bytes; "123456" becomes "313233343536".
            pwd_16 = DataConvertUtils.bytesToHexString(psw.getBytes());

            String cmd;

            // Card and fingerprint commands carry no password: a fixed length "05", then "2701",
            // lockUserId and a trailing type byte, "08" for card and "04" for fingerprint.
            if (isCoerce.equals("card")){
                cmd = String.format("%02X", 0x05) + "2701" + lockUserId + "08";
            } else if (isCoerce.equals("true2") || isCoerce.equals("false2")) {
                cmd = String.format("%02X", 0x05) + "2701" + lockUserId + "04";
            }else if (isCoerce.equals("change")) {
                // The change command uses its own length, password length + 6, so a 6-digit
                // password gives "0C". The key is addressed by changeKeyId.
                String reallengthstr2 = String.format("%02X",psw.length()+6);
                cmd = reallengthstr2 + "2601"+changeKeyId+"01"+pwd_16+"00";
            }else {
                // Plain and duress password adds, and also "addfalse", take this branch.
                cmd = reallengthstr + "1AFFFF" + lockUserId + "000000000001" + pwd_16 + "00";
            }


            // 指令中含有密码明文，只记录长度
            Log.e(TAG, "=====接收返回值===str1===" + cmd.length());
            //使用CRC16生成LRC校验码
            int cmdLen = cmd.length() / 2;
            // cmdLen is the byte count: the hex string length halved. The check value is computed
            // over those bytes and placed between the "F5" prefix and the command in the frame.
            byte[] cmdBytes = DataConvertUtils.hexStringToBytes(cmd);//返回字节数组
            String str_crc = CRC16.SumCheckLRC(cmdBytes,cmdLen);
            String frame = "F5" + str_crc + cmd;
            //生成随机向量ks
            String vectorKs = DataUtils.getVector_X1(cmd_code, zsjm, sbsjm, mac);
            // The vector comes from the incremented cmd_code, zsjm, sbsjm and mac. getData_X91
            // then combines it with bleBindKey and the same cmd_code to produce the data that is
            // sent.
            Log.e(TAG, "=========ks_xl==111==" + vectorKs);
            //使用长期设备密钥，随机向量（上面生成）和指令序号（cmdCode）生成填充Kf的数据
            String x91data = DataUtils.getData_X91(Utils.StringToByte(bleBindKey), vectorKs, cmd_code, frame);
            Log.e(TAG, "========user_x91=====" + x91data);

            // The tag given here must match the one given to setData for the same mode in onClick.
            if (isCoerce.equals("card")){
                setSpellPackage(x91data, "add_user_lock_card");
            } else if (isCoerce.equals("false2")) {
                setSpellPackage(x91data, "add_user_lock_fingerprint");
            } else if (isCoerce.equals("true2")) {
                setSpellPackage(x91data, "add_user_lock_fingerprint2");
            } else if (isCoerce.equals("change")) {
                setSpellPackage(x91data, "changePwd");
            } else {
                setSpellPackage(x91data, "add_user_lock_psw");
            }

        } else {
            // A message of 8 characters or fewer sends nothing, so the spinner is closed here.
            dismissProgress();
        }


    }

    /**
     * Decodes the lock's answer to a password add. A status of "00" at hex chars 8-9 uploads the
     * new key. "04" means the password already exists, and any other value only closes the
     * spinner.
     */
    @Override
    public void getHandlerDataMsg(String body, int cmdCode) {

        Log.e("TAG=result=02====QQQ", body);
        // The first 16 hex characters are not part of the ciphertext, and only the rest is
        // decrypted.
        String cipher = body.substring(16);
        Log.e("TAG=result=substring2", cipher);

        // The vector is rebuilt from the cmdCode passed in, so it must be the same sequence value
        // the lock used for this reply.
        String vectorKs = DataUtils.getVector_X1(cmdCode, zsjm, sbsjm, mac);
        String mdata = DataUtils.getData_X9_From(Utils.StringToByte(bleBindKey), cipher, vectorKs);
        Log.e("TAGQQQQQQdata_x9_jzsj", mdata);
        if (mdata.startsWith("00", 8)) {
            Log.e("TAG---8-10", mdata.substring(8, 10));
            // This nested block only logs the bytes at offsets 14 and 16; it never affects the
            // outcome.
            if (mdata.startsWith("00", 16)) {
                Log.e("TAG---16-18 true", mdata.substring(16, 18));
                if (mdata.startsWith("04", 14)) {
                    Log.e("TAG---16-18 true", mdata.substring(14, 16));
                } else {
                    Log.e("TAG---16-18 flase", mdata.substring(14, 16));
                }

            } else {
                Log.e("TAG---16-18 false", mdata.substring(16, 18));
            }
            // Upload body for a password key. keyType is fixed at "01", and keyName is the label
            // field, which is empty in the temporary modes.
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("deviceId", deviceId);
            jsonObject.put("lockUserId", lockUserId);
            // keyId is hex chars 14-17, i.e. the two bytes after the status byte and the bytes
            // that follow it.
            jsonObject.put("keyId", mdata.substring(14,18));
            jsonObject.put("keyType", "01");
            jsonObject.put("keyName", edit_pwd_biaoqian.getText().toString().trim());
            // Non-duress modes send passwordType "0". Every other mode sends "1" together with the
            // contact list.
            if (isCoerce.equals("false")||isCoerce.equals("false2")||isCoerce.equals("addfalse")) {
                jsonObject.put("passwordType", "0");
            } else {
                jsonObject.put("passwordType", "1");
                jsonObject.put("linkman", jsonObjects);
            }
            addLockPwdList(jsonObject);

        } else if (mdata.startsWith("04", 8)){
            Toast.makeText(myApplication, "该密码已存在", Toast.LENGTH_SHORT).show();
            dismissProgress();
        }else {
            dismissProgress();
        }
    }

    /**
     * Fingerprint enrolment: on status "00" it opens the prompt sheet and closes the progress
     * dialog. Any other status leaves both unchanged.
     */
    @Override
    public void getCase3(String body, int cmdCode) {

        LogUtil.e("sj==getCase3===" + body);
        String cipher = body.substring(16);
        String vectorKs = DataUtils.getVector_X1(cmdCode, zsjm, sbsjm, mac);
        String  mdata = DataUtils.getData_X9_From(Utils.StringToByte(bleBindKey), cipher, vectorKs);
        if (mdata.startsWith("00",8)) {
            ActionSheetdialog = ActionSheet.showImgPwdSheet(this, R.mipmap.img_product_ywk_userprofile_add_fingerprint,
                    "请将指纹按压在门锁指纹感应区",
                    "正在录入开锁指纹",
                    "录入完成前请不要关闭此页面",
                    36000,
                    new ActionSheet.OnActionSheetImgSelected() {
                        @Override
                        public void onImgLiner(int number) {
                              // The sheet closes itself only when its callback reports 300; other
                              // values leave it open.
                              if (number == 300){
                                  ActionSheetdialog.dismiss();
                              }

                        }
                    },
                    null);
            dismissProgress();

        }

    }

    /**
     * Card enrolment. A body of 16 hex characters or fewer has no ciphertext, so the link is
     * disconnected and nothing is decoded.
     */
    @Override
    public void getCase4(String body, int cmdCode) {
        LogUtil.e("sj==getCase4===" + body);
        String vectorKs = DataUtils.getVector_X1(cmdCode, zsjm, sbsjm, mac);
        if (body.length()<=16){
            bluetoothGatt.disconnect();
            return;
        }
        String cipher = body.substring(16);
        String mdata = DataUtils.getData_X9_From(Utils.StringToByte(bleBindKey), cipher, vectorKs);
        LogUtil.e("sj==getCase4==zsj==" + mdata);
        // Status "00" shows the card prompt. Nothing else happens unless the body also carries the
        // completion data checked below.
        if (mdata.startsWith("00", 8)) {
            ActionSheetdialog = ActionSheet.showImgPwdSheet(this, R.mipmap.img_product_ywk_userprofile_add_card,
                    "请将感应卡置于门锁感应区",
                    "正在添加感应卡",
                    "录入完成前请不要关闭此页面",
                    15000,
                    new ActionSheet.OnActionSheetImgSelected() {
                        @Override
                        public void onImgLiner(int number) {
                            if (number == 300){
                                ActionSheetdialog.dismiss();
                            }

                        }
                    },
                    null);
            dismissProgress();

            // A body over 84 characters whose decrypted data is over 80 is treated as a finished
            // enrolment. The sheet is then closed at once and the card key is uploaded.
            if (body.length() > 84 && mdata.length() > 80) {
                ActionSheetdialog.dismiss();
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("deviceId", deviceId);
                jsonObject.put("lockUserId", lockUserId);
                // The card's keyId is read from hex chars 76-79, and keyType is fixed at "03".
                jsonObject.put("keyId", mdata.substring(76,80));
                jsonObject.put("keyType", "03");
                jsonObject.put("passwordType", "0");
                jsonObject.put("keyName", edit_pwd_biaoqian.getText().toString().trim());
                addLockPwdList(jsonObject);
            }

        }
    }

    /**
     * Completes a password change. It re-encrypts the new password for the server, then acts on
     * the status byte at hex chars 8-9.
     */
    @Override
    public void getCase5(String body, int cmdCode) {
        Log.e("TAG=result=27====QQQ", body);
        String cipher = body.substring(16);
        Log.e("TAG=result=substring27", cipher);
        String vectorKs = DataUtils.getVector_X1(cmdCode, zsjm, sbsjm, mac);
        String mdata = DataUtils.getData_X9_From(Utils.StringToByte(bleBindKey), cipher, vectorKs);
        Log.e("TAGQQQQQQdata_x9_jzsj", mdata);

        // A fixed 10-byte buffer. Bytes not covered by the password stay zero, so "123456" fills
        // bytes 0-5 and leaves 6-9 as zero padding.
        byte[] bytes = new byte[10];
        bytes[0] = 0;
        bytes[1] = 0;
        bytes[2] = 0;
        bytes[3] = 0;
        bytes[4] = 0;
        bytes[5] = 0;
        bytes[6] = 0;
        bytes[7] = 0;
        bytes[8] = 0;
        bytes[9] = 0;

        // Copies one byte per password character from pwd_16. This assumes single-byte characters
        // and at most 10 of them, the size of the buffer.
        System.arraycopy(DataConvertUtils.hexStringToBytes(pwd_16), 0, bytes, 0, edit_psw.getText().toString().trim().length());

        // The padded password is encrypted with AESUtils, using bleBindKey and the fixed 16-byte
        // hex constant as the third argument, and sent as keyValue.
        byte[] keyValue = AESUtils.encryptByte(bytes,Utils.StringToByte(bleBindKey),DataConvertUtils.hexStringToBytes("000102030405060708090A0B0C0D0E0F"));

        // Only "00" proceeds to the server. Each listed error code closes the spinner and shows
        // its own message, and any unlisted code only closes the spinner.
        String isCardString = mdata.substring(8,10);
        if (isCardString.equals("00")) {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("deviceId", deviceId);
            jsonObject.put("lockUserId", lockUserId);
            jsonObject.put("keyId", changeKeyId);
            jsonObject.put("keyType", "01");
            jsonObject.put("passwordType", "0");
            jsonObject.put("keyValue", DataConvertUtils.bytesToHexString(keyValue));
            // No keyName is sent here; the key is identified by changeKeyId from the intent.
            changeUserPwd(jsonObject);
        } else if (isCardString.equals("01")) {
            dismissProgress();
            Toast.makeText(this, "数据校验失败", Toast.LENGTH_SHORT).show();
        } else if (isCardString.equals("02")) {
            dismissProgress();
            Toast.makeText(this, "无权防问", Toast.LENGTH_SHORT).show();
        } else if (isCardString.equals("03")) {
            dismissProgress();
            Toast.makeText(this, "缓冲溢出", Toast.LENGTH_SHORT).show();
        } else if (isCardString.equals("04")) {
            dismissProgress();
            Toast.makeText(this, "", Toast.LENGTH_SHORT).show();
        } else if (isCardString.equals("05")) {
            dismissProgress();
            Toast.makeText(this, "操作超时", Toast.LENGTH_SHORT).show();
        } else if (isCardString.equals("30")) {
            dismissProgress();
            Toast.makeText(this, "操作失败", Toast.LENGTH_SHORT).show();
        } else if (isCardString.equals("80")) {
            dismissProgress();
            Toast.makeText(this, "未知命令", Toast.LENGTH_SHORT).show();
        } else {
            dismissProgress();
        }

    }

    /**
     * Handles a completed enrolment report of any key type. Both guards must hold: a body over 84
     * characters and decrypted data over 80. Otherwise nothing is uploaded and the spinner stays
     * open.
     */
    @Override
    public void getCase20(String body, int cmdCode, String type) {
        LogUtil.e("cqcqgetCase20:"+type);
        LogUtil.e("sj==getCase4===" + body);
        String vectorKs = DataUtils.getVector_X1(cmdCode, zsjm, sbsjm, mac);
        // As in getCase4, a body with nothing after its 16-character header only disconnects.
        if (body.length()<=16){
            bluetoothGatt.disconnect();
            return;
        }
        String cipher = body.substring(16);

        if (body.length() > 84) {
            String mdata = DataUtils.getData_X9_From(Utils.StringToByte(bleBindKey), cipher, vectorKs);
            LogUtil.e("sj==getCase4==zsj==" + mdata);
            if (mdata.length() > 80) {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("deviceId", deviceId);
                jsonObject.put("lockUserId", lockUserId);
                jsonObject.put("keyId", mdata.substring(76,80));
                // Unlike getCase4, which fixes "03", keyType is taken from the lock's data at hex
                // chars 32-33.
                jsonObject.put("keyType", mdata.substring(32,34));
                jsonObject.put("keyName", edit_pwd_biaoqian.getText().toString().trim());
                // Here "card" is also in the passwordType "0" group, whereas getHandlerDataMsg
                // leaves it out.
                if (isCoerce.equals("false")||isCoerce.equals("false2")||isCoerce.equals("card")||isCoerce.equals("addfalse")) {
                    jsonObject.put("passwordType", "0");
                } else {
                    jsonObject.put("passwordType", "1");
                    jsonObject.put("linkman", jsonObjects);
                }
                addLockPwdList(jsonObject);
            }
        }
    }

    /**
     * Posts a new key to HttpUrl.ADDLOCKUSERPASSWORD with the session token in a "token" header.
     * On code 0 the result is 500 and the screen closes. Every outcome closes the progress dialog.
     */
    private void addLockPwdList(JSONObject jsonObject1) {
        try {
            Map<String, String> headers = new HashMap<>();
            headers.put("token", token);

            OkhttpUtil.okHttpPostJson(HttpUrl.ADDLOCKUSERPASSWORD, jsonObject1.toString(), headers, new CallBackUtil.CallBackString() {
                @Override
                public void onFailure(Call call, Exception e) {
                    dismissProgress();
                    LogUtil.e("======onFailure======" + e.getMessage());
                }

                @Override
                public void onResponse(String response) {

                    dismissProgress();

                    // The response is parsed as a plain map. A "status" key is taken as a failure
                    // response; otherwise "code" decides the outcome.
                    Map<String, Object> params = JSON.parseObject(response, Map.class);
                    if (!params.containsKey("status")) {
                        try {
                            // The cast throws if "code" is absent or not an integer, and that case
                            // goes to the parse-failure message.
                            int code = (int) params.get("code");
                            if (code == 0) {
                                Toast.makeText(AddUserLockPassWordKaadasActivity.this, "添加成功", Toast.LENGTH_SHORT).show();
                                // Result code 500 is how the caller learns the key was added.
                                // changeUserPwd instead signals through a broadcast.
                                setResult(500);
                                finish();

                            } else {
                                Toast.makeText(AddUserLockPassWordKaadasActivity.this, (String) params.get("msg"), Toast.LENGTH_SHORT).show();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            Toast.makeText(AddUserLockPassWordKaadasActivity.this, "解析失败", Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Toast.makeText(AddUserLockPassWordKaadasActivity.this, "获取数据失败", Toast.LENGTH_SHORT).show();
                    }
                }
            });
        } catch (Exception e) {
            // Catches only exceptions thrown while the request is being set up. Network failures
            // arrive in onFailure.
            dismissProgress();
            Log.e("msgError", e.getMessage());
            e.printStackTrace();
        }
    }
    /**
     * Posts the changed key to the same endpoint as addLockPwdList. On success it records a flag
     * in MyApplication, sends a "com.update" broadcast and closes without setting a result.
     */
    private void changeUserPwd(JSONObject jsonObject1) {
        try {
            Map<String, String> headers = new HashMap<>();
            headers.put("token", token);

            OkhttpUtil.okHttpPostJson(HttpUrl.ADDLOCKUSERPASSWORD, jsonObject1.toString(), headers, new CallBackUtil.CallBackString() {
                @Override
                public void onFailure(Call call, Exception e) {
                    dismissProgress();
                    LogUtil.e("======onFailure======" + e.getMessage());
                }

                @Override
                public void onResponse(String response) {
                    Map<String, Object> params = JSON.parseObject(response, Map.class);
                    dismissProgress();

                    if (!params.containsKey("status")) {
                        try {
                            int code = (int) params.get("code");
                            if (code == 0) {
                                Toast.makeText(AddUserLockPassWordKaadasActivity.this, "修改成功", Toast.LENGTH_SHORT).show();
                                myApplication.setUpdateUserSuccess("添加成功");
                                Intent intent = new Intent();
                                intent.setAction("com.update");
                                sendBroadcast(intent);
                                finish();
                            } else {
                                Toast.makeText(AddUserLockPassWordKaadasActivity.this, (String) params.get("msg"), Toast.LENGTH_SHORT).show();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            Toast.makeText(AddUserLockPassWordKaadasActivity.this, "解析失败", Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Toast.makeText(AddUserLockPassWordKaadasActivity.this, "获取数据失败", Toast.LENGTH_SHORT).show();
                    }
                }
            });
        } catch (Exception e) {
            dismissProgress();
            Log.e("msgError", e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * Releases the GATT connection if it is still open, drops the manager reference and resets the
     * tag flag when the screen is destroyed.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (bluetoothGatt != null) {
            bluetoothGatt.disconnect();
            bluetoothGatt.close();
        }
        mBluetoothManager = null;
        tag = false;
    }
}
