/*
 * Adds one unlock key (normal password, duress password, fingerprint, duress fingerprint, card or
 * face) to a lock user over Bluetooth, then records it on the server. initData reads the key type,
 * user, MAC, device id and binding key from the Intent, and initView with setViewByType shapes the
 * form for that type. The save button runs commitKey, which checks the input and starts a send
 * through the inherited setData. The resultA8Case overrides receive hex replies: resultA8Case1
 * stores the device random code and calls switchExecutiveCommand to build and send the encrypted
 * add or cancel frame. A success reply is decrypted and posted as JSON by addLockPwdList, and
 * failures go to errorResponse.
 */
package com.ds.dsll.activity.a8;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.ds.dsll.BaseBluetoothA8Activity;
import com.ds.dsll.app.MyApplication;
import com.ds.dsll.R;
import com.ds.dsll.old.bean.LockUser;
import com.ds.dsll.manager.LockUserDataManager;
import com.ds.dsll.old.okhttputil.CallBackUtil;
import com.ds.dsll.old.okhttputil.OkhttpUtil;
import com.ds.dsll.old.utis.AESUtils;
import com.ds.dsll.old.utis.BytesHexStrTranslate;
import com.ds.dsll.old.utis.CRC16;
import com.ds.dsll.old.utis.DataConvertUtils;
import com.ds.dsll.old.utis.DataUtils;
import com.ds.dsll.old.utis.HttpUrl;
import com.ds.dsll.old.utis.LogUtil;
import com.ds.dsll.old.utis.OTP;
import com.ds.dsll.old.utis.RegexUtils;
import com.ds.dsll.old.utis.SharePerenceUtils;
import com.ds.dsll.old.utis.Utils;
import com.ds.dsll.old.view.ActionSheet;
import com.ds.dsll.old.view.MaxByteLengthEditText;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;

/**
 * A8添加密钥界面
 */
public class A8AddKeyActivity extends BaseBluetoothA8Activity implements View.OnClickListener {

	/**
	 * Input fields. initView caps the phone field at 11 bytes and the password at 10, and all four
	 * fields share one watcher that re-runs setSaveBtn.
	 */
	public MaxByteLengthEditText relationPersonEv,relationPhoneEv,passwordEv,tagEv;
	public TextView savaTv;

	/**
	 * Found in initData by looking up lockUserId in LockUserDataManager; setUserView reads its
	 * level and name.
	 */
	public LockUser lockUser;
	public String mac;
	public String deviceId;
	/**
	 * Hex user id placed directly into every command frame in switchExecutiveCommand, and sent as
	 * lockUserId in the server JSON.
	 */
	public String lockUserId;

	/**
	 * Hex key text turned into bytes with Utils.StringToByte. It encrypts outgoing frames,
	 * decrypts replies and encrypts the stored password value.
	 */
	public String bleBindKey;
	public static final String KEY_DEVICE_ID = "device_id";
	public static final String KEY_USER_ID = "lock_user_id";
	public static final String KEY_MAC = "key_mac";
	public static final String KEY_BLE_KEY = "bleBindKey";
	public static final String KEY_SET_TYPE = "key_set_type";

	/**
	 * Hex of the typed password's bytes, padded to 30 hex characters. It is built in
	 * switchExecutiveCommand and read again in resultA8Case20 to fill the 10-byte password block,
	 * so that handler depends on the earlier build.
	 */
	public String pwd_16;

	/**
	 * Key type from the Intent: 1 normal password, 2 duress password, 3 fingerprint, 4 duress
	 * fingerprint, 5 card, 6 face. It defaults to 0 when absent, which matches no case in
	 * setViewByType or commitKey, so nothing is sent.
	 */
	public int setType;
	/**
	 * Value of the "power" extra. onClick compares it with 20 to decide whether to show the
	 * low-battery warning before face enrolment.
	 */
	public int power;
	/**
	 * Counts taps on the warning path. Once it is non-zero, later taps skip the warning for as
	 * long as this screen lives.
	 */
	public int index = 0;

	/**
	 * Session token from shared preferences, sent as the "token" header when the new key is
	 * posted.
	 */
	public String token;
	/**
	 * Set when the user confirms a cancel in an enrolment sheet. When switchExecutiveCommand next
	 * runs, it sends the cancel frame instead of the add frame and clears the flag.
	 */
	public boolean isBreak;


	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		// initData must run before initView, because setViewByType and setUserView read setType
		// and lockUser.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_a8_add_key);
		initData();
		initView();
	}
	
	private void initData() {

		Intent intent = getIntent();
		setType = intent.getIntExtra(KEY_SET_TYPE, 0);
		lockUserId = intent.getStringExtra(KEY_USER_ID);
		lockUser = LockUserDataManager.getsInstance().getUserByUserId(lockUserId);
		power = getIntent().getIntExtra("power",0);
		mac = getIntent().getStringExtra(KEY_MAC);
		deviceId = getIntent().getStringExtra(KEY_DEVICE_ID);
		bleBindKey = getIntent().getStringExtra(KEY_BLE_KEY);

		SharePerenceUtils sharePerenceUtils = new SharePerenceUtils(this);
		token = sharePerenceUtils.getUserPreferences().get("token");
	}

	private void initView() {

		findViewById(R.id.bar_back).setOnClickListener(this);
		relationPersonEv = findViewById(R.id.person_edit);
		relationPhoneEv = findViewById(R.id.phone_edit);
		relationPhoneEv.setMaxByteLength(11);

		passwordEv = findViewById(R.id.pwd_edit);
		passwordEv.setMaxByteLength(10);

		tagEv = findViewById(R.id.key_tag_edit);
		savaTv = findViewById(R.id.save_btn);

		MyTextWatcher myTextWatcher = new MyTextWatcher();
		relationPhoneEv.addTextChangedListener(myTextWatcher);
		relationPersonEv.addTextChangedListener(myTextWatcher);
		passwordEv.addTextChangedListener(myTextWatcher);
		tagEv.addTextChangedListener(myTextWatcher);
		savaTv.setOnClickListener(this);
		setViewByType();
		setUserView();
	}

	private void setUserView(){

		// Level "00" shows a fixed administrator name instead of the user name. "00" or "01" get
		// the admin badge, "02" the common badge and "03" the temporary badge; any other code
		// leaves the badge as the layout defines it.
		String userType = lockUser.lockUserLevel;

		TextView userNameTv = findViewById(R.id.user_name_tv);
		if(userType.equals("00")){
			userNameTv.setText("门锁管理员");
		}else {
			userNameTv.setText(lockUser.lockUserName);
		}

		TextView userTypeTv = findViewById(R.id.user_type_tv);
		if (userType.equals("00")||userType.equals("01")){
			userTypeTv.setText(R.string.admin_user);
			userTypeTv.setBackgroundResource(R.drawable.login_btn_bg_lan_3dp_selector);
		}else if(userType.equals("02")) {
			userTypeTv.setText(R.string.common_user);
			userTypeTv.setBackgroundResource(R.drawable.btn_bg_lv_3dp_selector);
		}else if(userType.equals("03")){
			userTypeTv.setText(R.string.temp_user);
			userTypeTv.setBackgroundResource(R.drawable.btn_bg_hong_3dp_selector);
		}
	}

	/**
	 * 监听
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bar_back:
			finish();
			break;					
		case R.id.save_btn:

			// Only face enrolment (type 6) at power 20 or below is gated. For example, at power 15
			// the first tap shows the warning and sets index to 1, and the second tap calls
			// commitKey; at power 21 the first tap commits.
			if (setType == 6){
					if (power <= 20){
						if (index == 0) {
							ActionSheet.TipsDialog(this,"门锁处于低电量状态中，该功能有可能设置失败，为确保设置成功，请及时给门锁充电","确定");
							index++;
						}else {
							commitKey();
						}
					}else {
						commitKey();
					}
				}else {
						commitKey();
					}
				break;
		}
	}

	/**
	 * 设置保存按钮状态
	 */
	private void setSaveBtn()
	{
		// Enable rules per type: a normal password needs a password; a duress password also needs
		// a contact name and phone; a duress fingerprint needs the name and phone only;
		// fingerprint, card and face are always enabled. The tag field is never checked, and this
		// method only switches the button on.
		String person = relationPersonEv.getText().toString().trim();
		String phone = relationPhoneEv.getText().toString().trim();
		String pwd = passwordEv.getText().toString().trim();

		boolean enable = false;
		switch (setType) {
		case 1:  // 普通密码
			if (pwd.length() > 0) {
				enable = true;
			}
			break;
		case 2: // 胁迫密码
			if (pwd.length() > 0 && person.length() > 0 && phone.length() > 0) {
				enable = true;
			}
			break;
		case 3://指纹
			enable = true;
			break;
		case 4: // 胁迫指纹
			if (person.length() > 0 && phone.length() > 0) {
				enable = true;
			}
			break;
		case 5: // 感应卡
			enable = true;
			break;
		case 6: // 人脸
			enable = true;
			break;
		}

		if (enable) {
			savaTv.setBackgroundResource(R.drawable.login_btn_bg_lan_3dp_selector);
			savaTv.setEnabled(true);
		}
	}

	private void setViewByType()
	{
		// Hides the contact rows for every type except the two duress types (2 and 4). Hides the
		// password row for types 3 to 6. Enables the save button up front for types 3, 5 and 6,
		// whose forms need no input.
		TextView titleTv = findViewById(R.id.bar_title);
		titleTv.setTextSize(18);
		TextView typeTv = findViewById(R.id.key_type_tv);
		TextView tipsTv = findViewById(R.id.forced_tips);

		RelativeLayout typeLayout = findViewById(R.id.key_type_layout);
		RelativeLayout relationPersonLayout = findViewById(R.id.relation_name_layout);
		RelativeLayout relationPhoneLayout = findViewById(R.id.relation_phone_layout);
		RelativeLayout inputPwdLayout = findViewById(R.id.input_pwd_layout);
		switch (setType) {
		case 1:
			titleTv.setText(R.string.add_comm_key_pwd);
			typeTv.setText(R.string.comm_key_pwd);
			typeTv.setTextColor(0xff02acd0);
			
			relationPersonLayout.setVisibility(View.GONE);
			relationPhoneLayout.setVisibility(View.GONE);
			tipsTv.setVisibility(View.GONE);
			break;
		case 2:
			titleTv.setText(R.string.add_forced_key_pwd);
			typeTv.setText(R.string.forced_key_pwd);
			tipsTv.setText(R.string.forced_pwd_tips);
			typeTv.setTextColor(0xffff5458);
			break;
		case 3:
			titleTv.setText(R.string.add_comm_key_finger);
			typeTv.setText(R.string.comm_key_finger);
			typeTv.setTextColor(0xff02acd0);
			
			relationPersonLayout.setVisibility(View.GONE);
			relationPhoneLayout.setVisibility(View.GONE);
			tipsTv.setVisibility(View.GONE);

			inputPwdLayout.setVisibility(View.GONE);
			savaTv.setText(R.string.start_record_finger);
			savaTv.setBackgroundResource(R.drawable.login_btn_bg_lan_3dp_selector);
			savaTv.setEnabled(true);
			break;
		case 4:
			titleTv.setText(R.string.add_forced_key_finger);
			typeTv.setText(R.string.forced_key_finger);
			tipsTv.setText(R.string.forced_finger_tips);
			typeTv.setTextColor(0xffff5458);

			inputPwdLayout.setVisibility(View.GONE);
			savaTv.setText(R.string.start_record_finger);
			break;
		case 5:
			titleTv.setText(R.string.add_card);

			typeLayout.setVisibility(View.GONE);
			relationPersonLayout.setVisibility(View.GONE);
			relationPhoneLayout.setVisibility(View.GONE);
			tipsTv.setVisibility(View.GONE);

			inputPwdLayout.setVisibility(View.GONE);
			savaTv.setText(R.string.start_record_card);
			savaTv.setBackgroundResource(R.drawable.login_btn_bg_lan_3dp_selector);
			savaTv.setEnabled(true);
			break;
			case 6:
			titleTv.setText(R.string.add_face_id);

			typeLayout.setVisibility(View.GONE);
			relationPersonLayout.setVisibility(View.GONE);
			relationPhoneLayout.setVisibility(View.GONE);
			tipsTv.setVisibility(View.GONE);

			inputPwdLayout.setVisibility(View.GONE);
			savaTv.setText(R.string.start_record_faceid);
			savaTv.setBackgroundResource(R.drawable.login_btn_bg_lan_3dp_selector);
			savaTv.setEnabled(true);
			break;
		}
	}

	private void commitKey()
	{
		// Duress types need an exact mobile number; password types need at least 6 characters and
		// must not equal any entry of OTP.getPwdStringByte. Each accepted path shows the loading
		// dialog and calls setData with the sendType string that the reply handlers and
		// errorResponse compare against, plus 20 for passwords, 4 for cards, 3 for fingerprints or
		// 6 for face.
		String pwd = passwordEv.getText().toString().trim();
		if (setType == 2 || setType == 4) {
			if (!RegexUtils.isMobileExact(relationPhoneEv.getText().toString())) {
				Toast.makeText(this, "手机号码格式有误", Toast.LENGTH_SHORT).show();
				return;
			}
		}
		if (setType == 1 || setType == 2) {
			if (pwd.length() < 6) {
				Toast.makeText(this, R.string.input_rules, Toast.LENGTH_SHORT).show();
				return;
			} else {

				// The comparison is an exact match, so a listed password with one character added
				// passes.
				for (int i = 0; i < OTP.getPwdStringByte.length; i++) {
					if (pwd.equals(OTP.getPwdStringByte[i])){
						Toast.makeText(this, "密码过于简单", Toast.LENGTH_SHORT).show();
						return;
					}
				}
				showLoading();
				setData(A8AddKeyActivity.this, mac, "add_user_lock_psw", 20);
			}
		} else {
			if (setType == 5) {
				showLoading();
				setData(A8AddKeyActivity.this, mac, "add_user_lock_card", 4);
			} else if (setType == 4) {
				showLoading();
				setData(A8AddKeyActivity.this, mac, "add_user_lock_fingerprint2", 3);
			} else if (setType == 3) {
				showLoading();
				setData(A8AddKeyActivity.this, mac, "add_user_lock_fingerprint", 3);
			}else if (setType == 6) {
				showLoading();
				setData(A8AddKeyActivity.this, mac, "add_user_lock_lian", 6);
			}
		}
	}


	@Override
	public void resultA8Case1(String result, int length) {
		// An 8-character reply reuses the current sbsjm. Otherwise the last 10 characters hold an
		// 8-character code and a 2-character status. For example, a reply ending "1A2B3C4D01"
		// stores sbsjm "1A2B3C4D" and continues; status "00" stops with the reset message and
		// closes the loading dialog.
		int slen = result.length();
		if (slen == 8) {
			setShebeisjm(sbsjm);
			switchExecutiveCommand(length);
		} else {

			String str = result.substring(result.length() - 10);
			System.out.println("====随机码==临时==" + str);

			if (!str.substring(8).equals("00")) {
				sbsjm = str.substring(0, 8);
				setShebeisjm(sbsjm);
				switchExecutiveCommand(length);
			} else {
				Toast.makeText(this, "门锁已经重置，请重新添加", Toast.LENGTH_SHORT).show();
				myProgressDialog.dismiss();
			}

		}
	}

	@Override
	public void resultA8Case20(String result, int length) {
		LogUtil.d("==20应答sendType==:"+sendType);
		LogUtil.d("==20应答result==:"+result);

		// The first 14 hex characters are dropped. The rest is decrypted with the binding key and
		// a vector from getVector_A8_X1, built from the incoming length, zsjm, sbsjm and the MAC.
		String resultStr = result.substring(14);
		LogUtil.d("==20应答==subCase2=="+resultStr);

		String vectorData = DataUtils.getVector_A8_X1(length,zsjm,sbsjm, mac);
		LogUtil.d("==20应答==Case2==xl=="+vectorData);

		byte[] otaKey = Utils.StringToByte(bleBindKey);
		String decrypStr = DataUtils.getData_X9_From(otaKey, resultStr, vectorData);

		LogUtil.d("==20应答==x9解密数据2=="+decrypStr);
		// The status sits at characters 10 and 11 of the decrypted text, and the key id is
		// everything from index 12. "00" is success, the other listed codes map to their own
		// messages, and any unknown code falls to the generic failure.
		if (decrypStr.startsWith("00",10)) {
			LogUtil.d("==20应答==成功==");

			MyApplication.isBleEntering = false;
			JSONObject map = new JSONObject();
			map.put("deviceId", deviceId);
			map.put("times", "255");
			map.put("lockUserId", lockUserId);

			String tag = tagEv.getText().toString().trim();
			if (TextUtils.isEmpty(tag)){
				tag = "未命名";
			}
			map.put("keyName", tag);

			// The password field is capped at 10 bytes, so the copied bytes fit this 10-byte
			// block. The loop copies the first pwdStr.length() bytes of the decoded pwd_16 and
			// leaves the remaining positions zero before AES encryption with the binding key.
			byte[] pwdMsg = new byte[10];
			byte[] messages = DataConvertUtils.hexStringToBytes(pwd_16);
			String pwdStr = passwordEv.getText().toString().trim();
			for (int i = 0; i < pwdStr.length(); i++) {
				pwdMsg[i] = messages[i];

			}
			byte[] pwdValue  = AESUtils.encryptByte(pwdMsg, Utils.StringToByte(bleBindKey), DataConvertUtils.hexStringToBytes("000102030405060708090A0B0C0D0E0F"));

			String Str = decrypStr.substring(12);
			map.put("keyId", Str);

			// Cards post keyType "03" and both fingerprint sends post "02", with no keyValue. Any
			// other sendType posts "01" with the encrypted password block as hex.
			if (sendType.equals("add_user_lock_card")) {
				map.put("keyType", "03");
			} else if (sendType.equals("add_user_lock_fingerprint2")){
				map.put("keyType", "02");
			} else if (sendType.equals("add_user_lock_fingerprint")){
				map.put("keyType", "02");
			} else if (sendType.equals("changePwd")) {
				map.put("keyType", "01");
				map.put("keyValue", DataConvertUtils.bytesToHexString(pwdValue));
			}else {
				map.put("keyType", "01");
				map.put("keyValue", DataConvertUtils.bytesToHexString(pwdValue));
			}


			// Duress keys post passwordType "1" plus a one-element linkman list holding the
			// contact name and phone; all other keys post "0".
			if (setType == 2 || setType == 4) {
				map.put("passwordType", "1");
				JSONObject manObj = new JSONObject();
				manObj.put("name", relationPersonEv.getText().toString().trim());
				manObj.put("contact", relationPhoneEv.getText().toString().trim());
				List<JSONObject> list = new ArrayList<>();
				list.add(manObj);
				map.put("linkman", list);
			}else {
				map.put("passwordType", "0");
			}

			System.out.println("=====map=json==" +map);
			addLockPwdList(map);

		} else if (decrypStr.startsWith("02",10)) {
			Toast.makeText(this, "用户不存在", Toast.LENGTH_SHORT).show();
			errorResponse("用户不存在");
		} else if (decrypStr.startsWith("03",10)) {
			Toast.makeText(this, "密钥已配满", Toast.LENGTH_SHORT).show();
			errorResponse("密钥已配满");
		}else if (decrypStr.startsWith("04",10)) {
			Toast.makeText(this, "密钥已存在", Toast.LENGTH_SHORT).show();
			errorResponse("密钥已存在");
		}else if (decrypStr.startsWith("05",10)) {
			Toast.makeText(this, "操作超时", Toast.LENGTH_SHORT).show();
			errorResponse("操作超时");
		}else if (decrypStr.startsWith("06",10)) {
			Toast.makeText(this, "电量低,添加失败", Toast.LENGTH_SHORT).show();
			errorResponse("电量低,添加失败");
		}else if (decrypStr.startsWith("30",10)) {
			Toast.makeText(this, "操作失败", Toast.LENGTH_SHORT).show();
			errorResponse("操作失败");
		} else {
			Toast.makeText(this, "操作失败", Toast.LENGTH_SHORT).show();
			errorResponse("操作失败");
		}
	}

	@Override
	public void resultA8Case3(String result, int length) {
		LogUtil.d("==指纹应答===" + result);

		// Uses the same decrypt steps, but with getVector_X1 instead of the A8 vector. On "00" a
		// fingerprint sheet opens with a 36000 ms timer, and its callback index 300 only closes
		// it. The loading dialog closes whatever the status.
		String resultStr = result.substring(14);

		String vectorData = DataUtils.getVector_X1(length,zsjm,sbsjm, mac);
		byte[] otaKey = Utils.StringToByte(bleBindKey);
		String decrypStr = DataUtils.getData_X9_From(otaKey, resultStr, vectorData);


		if (decrypStr.startsWith("00",10)) {
			LogUtil.d("==指纹添加成功==");

			ActionSheetdialog = ActionSheet.showImgPwdSheet(this, R.mipmap.img_product_ywk_userprofile_add_fingerprint,
					"请将指纹按压在门锁指纹感应区",
					"正在录入开锁指纹",
					"录入完成前请不要关闭此页面",
					36000, new ActionSheet.OnActionSheetImgSelected() {
						//36000   36*1000  36s指纹时间

						@Override
						public void onImgLiner(int index) {
							if (index == 300) {
								ActionSheetdialog.dismiss();
							}
						}
					}, null);

		}
		myProgressDialog.dismiss();
	}

	@Override
	public void resultA8Case4(String result, int length) {
		LogUtil.d("==卡片应答====" + result);
		// A reply of 14 characters or fewer has nothing after the header, so the handler drops the
		// Bluetooth connection and returns before any decryption.
		if (result.length() <= 14){
			bluetoothGatt.disconnect();
			return;
		}
		String resultStr = result.substring(14);
		// Like resultA8Case3, this uses getVector_X1. A "00" status also clears isBleEntering
		// before the 15000 ms card sheet opens.
		String vectorData = DataUtils.getVector_X1(length,zsjm,sbsjm, mac);

		String decrypStr = DataUtils.getData_X9_From(Utils.StringToByte(bleBindKey), resultStr, vectorData);
		LogUtil.d("sj==getCase4==zsj==" + decrypStr);

		if (decrypStr.startsWith("00",10)) {
			LogUtil.d("==卡片添加成功==");
			MyApplication.isBleEntering = false;
			ActionSheetdialog = ActionSheet.showImgPwdSheet(this, R.mipmap.img_product_ywk_userprofile_add_card,
					"请将感应卡至于门锁感应区",
					"正在添加感应卡",
					"录入完成前请不要关闭此页面",
					15000,
					new ActionSheet.OnActionSheetImgSelected() {
						@Override
						public void onImgLiner(int index) {
							if (index == 300){
								ActionSheetdialog.dismiss();
							}
						}
					}, null);

		}
		myProgressDialog.dismiss();
	}

	@Override
	public void resultA8Case6(String result, int length) {
		LogUtil.d("==人脸应答sendType==:"+sendType);
		LogUtil.d("==人脸应答result==:"+result);

		String resultStr = result.substring(14);
		LogUtil.d("==人脸应答==subCase2=="+resultStr);

		String vectorData = DataUtils.getVector_A8_X1(length,zsjm,sbsjm, mac);
		LogUtil.d("==人脸应答==Case2==xl=="+vectorData);

		byte[] otaKey = Utils.StringToByte(bleBindKey);
		String decrypStr = DataUtils.getData_X9_From(otaKey, resultStr, vectorData);
		LogUtil.d("==人脸应答==x9解密数据2=="+decrypStr);


		// On success it closes the enrolment sheet that switchExecutiveCommand opened. It posts
		// keyType "04" with passwordType "0" and no keyValue; keyId again comes from index 12.
		if (decrypStr.startsWith("00",10)) {
			LogUtil.d("==20应答==成功==");

			MyApplication.isBleEntering = false;
			ActionSheetdialog.dismiss();
			JSONObject map = new JSONObject();
			String Str = decrypStr.substring(12);
			map.put("keyId",Str);
			map.put("deviceId", deviceId);
			map.put("times", "255");
			map.put("lockUserId", lockUserId);

			String tag = tagEv.getText().toString().trim();
			if (TextUtils.isEmpty(tag)){
				tag = "未命名";
			}
			map.put("keyName", tag);
			map.put("keyType", "04");
			map.put("passwordType", "0");

			System.out.println("=====map=json==" +map);
			addLockPwdList(map);

		} else if (decrypStr.startsWith("04",10)) {
			Toast.makeText(this, "密钥已存在", Toast.LENGTH_SHORT).show();
			errorResponse("密钥已存在");
		}else if (decrypStr.startsWith("06",10)) {
			Toast.makeText(this, "电量低,添加失败", Toast.LENGTH_SHORT).show();
			errorResponse("电量低,添加失败");
		} else {
			Toast.makeText(this, "人脸添加失败", Toast.LENGTH_SHORT).show();
			myProgressDialog.dismiss();
			ActionSheetdialog.dismiss();
			errorResponse("人脸添加失败");
		}
	}

	@Override
	public void resultA8Case7(String result, int length) {
		LogUtil.d("==中断应答result==:"+result);

		String resultStr = result.substring(14);
		LogUtil.d("==中断应答==subCase2=="+resultStr);

		String vectorData = DataUtils.getVector_A8_X1(length,zsjm,sbsjm, mac);
		LogUtil.d("==中断应答==Case2==xl=="+vectorData);

		byte[] otaKey = Utils.StringToByte(bleBindKey);
		String decrypStr = DataUtils.getData_X9_From(otaKey, resultStr, vectorData);
		LogUtil.d("==中断应答==x9解密数据2=="+decrypStr);


		// Handles the reply to the cancel frame. Only "00" gives feedback, and the loading dialog
		// closes in every case.
		if (decrypStr.startsWith("00",10)) {
			LogUtil.d("==中断应答==成功==");
			Toast.makeText(this, "停止成功", Toast.LENGTH_SHORT).show();
		}
		myProgressDialog.dismiss();
	}

	/**
	 * switchExecutiveCommand switch 执行命令
	 */
	private void switchExecutiveCommand( int length) {
		try {
			// Waits 500 ms before building the next frame.
			Thread.sleep(500);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}

		if (isBreak) {
			// 取消录入
			length += 1;
			setCmdCode(length);
			isBreak = false;
			// The cancel body is the fixed prefix, lockUserId, then a fixed suffix. itemOneLen is
			// its size in bytes (hex length divided by 2), which the checksum uses.
			String processCmd = String.format("%02X", 0X0E) + "21" + lockUserId + "FFFF000000000000000000";
			LogUtil.d("==break==组装命令==" + processCmd);
			int itemOneLen = processCmd.length() / 2;
			String xl = DataUtils.getVector_A8_X1(length,zsjm,sbsjm, mac);
			LogUtil.d("==break==向量==" + xl);
			String sj =  DataUtils.getData_A8_X93(Utils.StringToByte(bleBindKey), xl, length,
					"FA" + CRC16.SumCheckLRC(DataConvertUtils.hexStringToBytes(processCmd), itemOneLen) + processCmd);
			setSpellPackage(sj, "break_lock");

		}else {

			length += 1;
			setCmdCode(length);

			// The password bytes as hex, padded to 30 characters. This runs for every type, but
			// only the password frame embeds it.
			pwd_16 = DataConvertUtils.bytesToHexString(passwordEv.getText().toString().trim().getBytes());
			pwd_16 = BytesHexStrTranslate.addZeroForNum(pwd_16, 30);

		byte[] b_attr = { 0x00, 0x00, 0x00,(byte) 0xff };
		String bq = tagEv.getText().toString().trim();

		if (TextUtils.isEmpty(bq)){
			bq = "未命名";
		}

		String processCmd = "";
		StringBuilder myBuilder;
		// The name field is 18 hex characters (9 bytes) of zeros. GBK tag hex of up to 16
		// characters overwrites its start: "未命名" is 3 GBK characters, 6 bytes, 12 hex characters,
		// which leaves 6 zeros at the end. A longer tag leaves the field all zeros, and so does an
		// encoding failure, because str_gbk stays empty.
		myBuilder = new StringBuilder("000000000000000000");
		String str_gbk = "";
			try {
				str_gbk = DataConvertUtils.bytesToHexString(bq.getBytes("GBK"));
			} catch (Exception e) {
				e.printStackTrace();
			}

			LogUtil.i("processCmd==gbk_bq== " + str_gbk);
			if (str_gbk.length() <= 16) {
				myBuilder.replace(0, str_gbk.length(), str_gbk);
			}

			str_gbk = myBuilder.toString();
			LogUtil.i("processCmd==gbk_bq4== " + str_gbk);
			// Card, face and fingerprint frames differ only in the code after lockUserId. The
			// password frame has a different leading value and adds the attribute byte, the name
			// field and pwd_16.
			if (setType == 5){
				processCmd = String.format("%02X", 0X0E) + "21" + lockUserId + "04FF" + str_gbk;
			}else if (setType == 6){
				processCmd = String.format("%02X", 0X0E) + "21" + lockUserId + "05FF" + str_gbk;
			} else if (setType == 3 || setType == 4) {
					processCmd = String.format("%02X", 0X0E) + "21" + lockUserId + "03FF" + str_gbk;

			} else {
				// b_attr as hex is 8 characters, and substring(6) keeps the last two, the 0xff
				// byte.
				String b_join = DataConvertUtils.bytesToHexString(b_attr);
				b_join = b_join.substring(6);
				processCmd = String.format("%02X", 0X1E) + "21" + lockUserId + "00" + b_join + str_gbk + pwd_16 + "00";
			}
		int itemOneLen = processCmd.length() / 2;
		String xl = DataUtils.getVector_A8_X1(length,zsjm,sbsjm, mac);
		// The plain frame is "FA", then the CRC16.SumCheckLRC checksum over the command bytes,
		// then the command. getData_A8_X93 encrypts it with the binding key and the vector.
		String sj =  DataUtils.getData_A8_X93(Utils.StringToByte(bleBindKey), xl, length,
				"FA" + CRC16.SumCheckLRC(DataConvertUtils.hexStringToBytes(processCmd), itemOneLen) + processCmd);
		// Enrolment sheets run for 15000 ms (card), 30000 ms (face) or 60000 ms (fingerprint).
		// Callback index 300 opens a confirm sheet, and button 200 there sets isBreak, closes the
		// sheet and starts a "break_lock" send with 7.
		if (setType == 5) {

			ActionSheetdialog = ActionSheet.showImgPwdSheet(this, R.mipmap.img_product_ywk_userprofile_add_card_a8,
					"请将感应卡至于门锁感应区",
					"正在添加感应卡",
					"录入完成前请不要关闭此页面",
					15000,
					new ActionSheet.OnActionSheetImgSelected() {
						@Override
						public void onImgLiner(int index) {
							if (index == 300){
								ActionSheet.showSheet(A8AddKeyActivity.this, "是否确定取消录入", "确定", 0, new ActionSheet.OnActionSheetSelected() {
									@Override
									public void onClick(int whichButton) {
										if (whichButton == 200){
											isBreak = true;
											ActionSheetdialog.dismiss();
											setData(A8AddKeyActivity.this, mac, "break_lock", 7);
										}
									}
								});
							}
						}
					}, null);
		} else if (setType == 6){

			ActionSheetdialog = ActionSheet.showImgPwdSheet(this, R.mipmap.img_product_ywk_userprofile_add_fingerprint_face_a8,
					"请正视门锁摄像头",
					"正在录入人脸信息",
					"录入完成前请不要关闭此页面",
					30000,
					new ActionSheet.OnActionSheetImgSelected() {
						@Override
						public void onImgLiner(int index) {
							if (index == 300){
								ActionSheet.showSheet(A8AddKeyActivity.this, "是否确定取消录入", "确定", 0, new ActionSheet.OnActionSheetSelected() {
									@Override
									public void onClick(int whichButton) {
										if (whichButton == 200){
											isBreak = true;
											ActionSheetdialog.dismiss();
											setData(A8AddKeyActivity.this, mac, "break_lock", 7);
										}
									}
								});
							}
						}
					}, null);

		} else if (setType == 3 || setType == 4) {

			ActionSheetdialog = ActionSheet.showImgPwdSheet(this, R.mipmap.img_product_ywk_userprofile_add_fingerprint_a8,
					"请将指纹按压在门锁指纹感应区",
					"正在录入开锁指纹",
					"录入完成前请不要关闭此页面",
					60000,
					new ActionSheet.OnActionSheetImgSelected() {
						@Override
						public void onImgLiner(int index) {
							if (index == 300) {
								ActionSheet.showSheet(A8AddKeyActivity.this, "是否确定取消录入", "确定", 0, new ActionSheet.OnActionSheetSelected() {
									@Override
									public void onClick(int whichButton) {
										if (whichButton == 200) {
											isBreak = true;
											ActionSheetdialog.dismiss();
											setData(A8AddKeyActivity.this, mac, "break_lock", 7);
										}
									}
								});
							}
						}
					}, null);

		}

		// Each string here matches the one commitKey passed to setData for the same type. Only the
		// password path passes the extra 20.
		if (setType == 5) {
			setSpellPackage(sj, "add_user_lock_card");
		} else if (setType == 6) {
			setSpellPackage(sj, "add_user_lock_lian");
		}else if (setType == 3) {
			setSpellPackage(sj, "add_user_lock_fingerprint");
		} else if (setType == 4) {
			setSpellPackage(sj, "add_user_lock_fingerprint2");
		} else {
			setSpellPackage(sj, "add_user_lock_psw", 20);
		}
	}
	}

	/**
	 * 提交新增的密钥到服务器
	 * @param pwd 密钥信息
	 */

	private void addLockPwdList(JSONObject pwd) {

		try {

			// The failure title depends on setType, with passwords as the default. The POST
			// carries the JSON and the token header. A response containing "status" counts as
			// failure; otherwise "code" 0 means success and sends the "update_key" broadcast, and
			// any other code shows the server's "msg".
			String title = "添加密码";
			if (setType == 5) {

				title = "添加感应卡";
			}else if (setType == 6) {

				title = "添加人脸";
			}else if (setType == 3 || setType == 4) {
				title = "添加指纹";
			}

			final String finalStr = title;

			Map<String, String> headMap = new HashMap<>();
			headMap.put("token",token);

			OkhttpUtil.okHttpPostJson(HttpUrl.ADDLOCKUSERPASSWORD,pwd.toString(), headMap, new CallBackUtil.CallBackString() {

				@Override
				public void onFailure(Call call, Exception e) {
					myProgressDialog.dismiss();
					LogUtil.e("======onFailure======"+e.getMessage());
					addFailure(finalStr);
				}

				@Override
				public void onResponse(String response) {
					myProgressDialog.dismiss();
					System.out.println("======response=555=="+response);

					Map<String, Object> map = JSON.parseObject(response, Map.class);

					if (!map.containsKey("status")) {
						try {
							// A missing or non-integer code throws here and is reported as a parse
							// failure.
							int code = (int) map.get("code");
							if (code == 0) {
								Toast.makeText(A8AddKeyActivity.this, "添加成功", Toast.LENGTH_SHORT).show();
								updateBroadcast("update_key");
							}else {
								addFailure(finalStr);
								Toast.makeText(A8AddKeyActivity.this, (String)map.get("msg"), Toast.LENGTH_SHORT).show();
							}
						} catch (Exception e) {
							addFailure(finalStr);
							e.printStackTrace();
							Toast.makeText(A8AddKeyActivity.this, "解析失败", Toast.LENGTH_SHORT).show();
						}

					} else {
						addFailure(finalStr);
						Toast.makeText(A8AddKeyActivity.this, "获取数据失败", Toast.LENGTH_SHORT).show();
					}


				}
			});

		} catch (Exception e) {
			Log.e("msgError", e.getMessage());
			e.printStackTrace();
		}

	}

	/**
	 * Shows a generic failure sheet titled by operation, for example "添加指纹" followed by "失败".
	 */
	private void addFailure(String title) {
		myProgressDialog.dismiss();
		ActionSheet.showImgSheet(this, 0, title + "失败", "添加失败", new ActionSheet.OnActionSheetImgSelected() {
			@Override
			public void onImgLiner(int index) {
			}
		}, null);

	}

	/**
	 * Clears isBleEntering and both dialogs, then picks a sheet by sendType. Fingerprint sends get
	 * troubleshooting tips. Cards show the exists image when keys are full or already present, and
	 * tips otherwise. Passwords and face turn "密钥已配满" or "密钥已存在" into type-specific text; for
	 * example, face with "密钥已存在" becomes "人脸ID已存在".
	 */
	private void errorResponse(String title) {
		MyApplication.isBleEntering = false;
		myProgressDialog.dismiss();
		ActionSheetdialog.dismiss();
		if (sendType.equals("add_user_lock_fingerprint2") ||
				sendType.equals("add_user_lock_fingerprint")) {

			showImgAddPwdDialog(R.mipmap.ico_product_a8_monitoring_break, "指纹",
					"1请尝试打开手机蓝牙并与设备连接\n" +
							"2请尝试跟设备再靠近一些\n" +
							"3请尝试重启app，再次使用蓝牙连接设备\n");

		}else if (sendType.equals("add_user_lock_card")){
			if (title.equals("密钥已配满") || title.equals("密钥已存在")){
				showImgSheet(R.mipmap.img_product_ywk_userprofile_add_card_exist_a8, "卡片已存在", title);
			}else {
				showImgAddPwdDialog(R.mipmap.ico_product_a8_monitoring_break, "感应卡",
						"1请确保是与门锁配套的感应卡\n" +
								"2请尝试打开手机蓝牙并与设备连接\n" +
								"3请尝试跟设备再靠近一些\n" +
								"4请尝试重启app，再次使用蓝牙连接设备\n");
			}
		}
		else {
			String type = "密码";
			if (sendType.equals("add_user_lock_lian")){
				type = "人脸ID";
			}
			if (title.equals("密钥已配满")){
				title = type +"已配满";
			}else if (title.equals("密钥已存在")){
				title = type +"已存在";
			}
			showImgSheet(0, type, title);
		}

	}

	private void showImgSheet(int resId,String type,String textStr){

		ActionSheet.showImgSheet(this, resId, "添加"+type+"失败", textStr, new ActionSheet.OnActionSheetImgSelected() {
			@Override
			public void onImgLiner(int index) {
			}
		}, null);

	}

	private void showImgAddPwdDialog(int res,String type,String textStr){
		ActionSheet.showImgAddPwdDialog(this, res, "添加" + type + "失败", textStr);
	}

	/**
	 * Only afterTextChanged acts: it re-runs setSaveBtn after each edit to any of the four fields.
	 */
	public class MyTextWatcher implements TextWatcher {

		private MyTextWatcher() {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {

		}

		@Override
		public void afterTextChanged(Editable s) {
			setSaveBtn();
		}
	}
}
