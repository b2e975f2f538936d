/*
 * Pairs an A8 door lock over Bluetooth and registers it with the server, driven by one form and a
 * chain of encrypted command exchanges. The commit button checks the password and name, then asks
 * the server for a device id by the code shown on screen. Only then does it start the 0x91/0x92
 * handshake that yields the session key myScrete. After that, each resultA8CaseN handler decrypts
 * the lock's reply using myScrete and a vector built from the command counter, zsjm, sbsjm and
 * mac. It checks the status byte and sends the next command with the counter one higher, naming
 * the case number that will receive the answer. The collected details, users and keys are posted
 * to several endpoints, and the success screen opens once keys are synced or when there is nothing
 * to sync. The progress dialog is fed through mHandler2.
 */
package com.ds.dsll.activity.a8;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.bumptech.glide.Glide;
import com.ds.dsll.BaseBluetoothA8Activity;
import com.ds.dsll.app.MyApplication;
import com.ds.dsll.R;
import com.ds.dsll.activity.SceneChooseActivity;
import com.ds.dsll.old.okhttputil.CallBackUtil;
import com.ds.dsll.old.okhttputil.OkhttpUtil;
import com.ds.dsll.old.utis.AESUtils;
import com.ds.dsll.old.utis.BytesHexStrTranslate;
import com.ds.dsll.old.utis.CRC16;
import com.ds.dsll.old.utis.CacheActivityUtils;
import com.ds.dsll.old.utis.DataConvertUtils;
import com.ds.dsll.old.utis.DataUtils;
import com.ds.dsll.old.utis.DateUtil;
import com.ds.dsll.old.utis.HttpUrl;
import com.ds.dsll.old.utis.LogUtil;
import com.ds.dsll.old.utis.MyDate;
import com.ds.dsll.old.utis.OTP;
import com.ds.dsll.old.utis.SharePerenceUtils;
import com.ds.dsll.old.utis.Utils;
import com.ds.dsll.old.view.LD_WaveView;
import com.google.gson.Gson;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import com.ds.dsll.module.bind.A8AddSuccessActivity;

public class AddA8DoorLockActivity extends BaseBluetoothA8Activity implements View.OnClickListener {

	public ImageView bar_back;
	public TextView tv_progrees;
	/**
	 * Its checked state decides isCommon through the listener set in initData.
	 */
	public RadioButton switch_mstj_bjtx;
	public EditText et_set_lock_pwd, edit_mstj_sbmc, et_set_lock_pwd2;
	public TextView bar_title, edit_mstj_ssfj, edit_mstj_sscp, edit_mcxj_sbbs;
	public LinearLayout ll_mstj_ssfj, ll_layout;
	public TextView tv_mstj_commit;
	public LD_WaveView waveViewCircle;
	public ImageView img_product;
	public String productId = "";
	public String productName = "";
	public String deviceDetaiMapper = "";
	public String deviceId = "";
	public String mac = "";
	public String type = "";
	public String signType = "";
	public String roomId = "";
	public String roomName = "";
	public String thumb = "";
	public String p2pid = "";
	public String pic = "";
	public String token = "";
	public String userId = "";
	public SharePerenceUtils sharePerenceUtils;
	public Intent intent;
	/**
	 * "0" while the switch is checked and "1" when unchecked; it is sent as isCommon in the server
	 * add request built in resultA8Case18.
	 */
	public String isCommon = "0";
	public MyApplication myApplication;
	public Activity getActivity;
	/**
	 * Holds the default until a valid commit copies the typed password here; resultA8Case13 sends
	 * this value to the lock as the administrator password.
	 */
	public String sglmm = "111111";
	public String imei = "";
	public String imsi = "";
	public String xinhao = "";
	public String firmware = "";
	public String batchNumber = "";
	public String mcuuid = "";
	public String systemVersion = "";
	public String bleVersion = "";
	public String faceVersion = "";
	public String npcVersion = "";
	public StringBuffer sb_faceVersion;
	/**
	 * Session key produced by switchExecutiveCommand; every later frame is encrypted and decrypted
	 * with it, and its hex form becomes screte in resultA8Case5.
	 */
	public byte[] myScrete = new byte[0];
	public String vdc = "";
	public String kwh = "";
	public String lock_switch_state = "";
	public String door_switch_state = "";
	public String lock_validation_mode = "";
	public String normal_open = "";
	public String volume = "";
	public String network_state = "";
	public String network_xinhao = "";
	public String test_status = "";
	public String language = "";
	public Dialog dialog_waveView;
	/**
	 * One map per lock user read in resultA8Case19; its size equals user_num once reading ends,
	 * and resultA8Case20 walks it by cur_user.
	 */
	public final List<Map<String, Object>> userList = new ArrayList<>();
	/**
	 * One map per key read in resultA8Case20, uploaded in a single request by updateDoorScrete.
	 */
	public final List<Map<String, Object>> screteList = new ArrayList<>();
	public final int REQUEST_ENABLE_BT = 111;
	public final int REQUEST_ROOM = 11002;
	public Dialog dialog_bindingDevice_response;
	public Dialog dialog_bindingDevice_error;
	/**
	 * Count of 5-point steps taken by message 1; it reaches 100 after twenty such messages, after
	 * which messages 1 and 2 leave the view unchanged.
	 */
	public int progrees = 0;
	//更新绑定进度弹窗
	public final Handler mHandler2 = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				// The wave dialog is created cancelable; from the first progress message on, the
				// back key can no longer close it.
				dialog_waveView.setCancelable(false);
				// Trace from 0: progrees becomes 5 and the view shows 5, then case 2 sets the view
				// to 5 + (95 / 2) = 52 and the text reads 52%; progrees stays 5, so the next
				// message 1 shows 10, then 10 + 45 = 55.
				if (progrees != 100) {
					progrees = progrees + 5;
					waveViewCircle.setmProgress(progrees);
					tv_progrees.setText(String.format("%d%%", waveViewCircle.getmProgress()));
				}
				// 继续执行 case 2：再推进剩余进度的一半
			case 2:
				dialog_waveView.setCancelable(false);
				if (progrees != 100) {
					int half = (100 - progrees) / 2;
					waveViewCircle.setmProgress(progrees + half);
					tv_progrees.setText(String.format("%d%%", waveViewCircle.getmProgress()));
				}
				break;
			// Sent once all keys are read and about to be uploaded; it forces the bar to full
			// regardless of progrees.
			case 3:
				dialog_waveView.setCancelable(false);
				waveViewCircle.setmProgress(100);
				tv_progrees.setText("100%");
				break;
			default:
				break;
			}
		}
	};
	/**
	 * Raw 4G state byte from resultA8Case5; "00" maps str_switch4G to "0", anything else to "1".
	 */
	public String zt_4g = "00";
	public String str_switch4G = "0";
	/**
	 * Index of the next user to request; after the user loop it equals the number of users read,
	 * which bounds cur_user in resultA8Case20.
	 */
	public int user_num = 0;
	public boolean isAddDeviceError = false;
	/**
	 * Index of the next key to request for the user at cur_user; reset to 0 whenever the key loop
	 * moves to another user.
	 */
	public int pwd_num = 0;
	public int cur_user = 0;
	/**
	 * Hex of myScrete, set in resultA8Case5; sent to the server as bleBindKey and used as the AES
	 * key when re-encrypting lock keys.
	 */
	public String screte = "";
	/**
	 * Hex of 16 random bytes made in resultA8Case5; it goes to the lock with screte and serves as
	 * the AES vector for the key re-encryption in resultA8Case20.
	 */
	public String bleNbVector = "";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Android requires window features to be requested before setContentView, so this order
		// must stay.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_door_lock_add_a8);
		getActivity = this;
		initData();
	}

	private void initData() {
		ll_layout = findViewById(R.id.ll_layout);
		bar_back = findViewById(R.id.bar_back);
		edit_mstj_sscp = findViewById(R.id.edit_mstj_sscp);
		edit_mstj_sbmc = findViewById(R.id.edit_mstj_sbmc);
		ll_mstj_ssfj = findViewById(R.id.ll_mstj_ssfj);
		edit_mstj_ssfj = findViewById(R.id.edit_mstj_ssfj);
		edit_mcxj_sbbs = findViewById(R.id.edit_mcxj_sbbs);
		switch_mstj_bjtx = findViewById(R.id.switch_mstj_bjtx);
		tv_mstj_commit = findViewById(R.id.tv_mstj_commit);
		et_set_lock_pwd = findViewById(R.id.et_set_lock_pwd);
		et_set_lock_pwd2 = findViewById(R.id.et_set_lock_pwd2);
		img_product = findViewById(R.id.img_product);
		bar_title = findViewById(R.id.bar_title);
		myApplication = (MyApplication) getApplication();
		sharePerenceUtils = new SharePerenceUtils(getActivity);
		token = sharePerenceUtils.getUserPreferences().get("token");
		userId = sharePerenceUtils.getUserPreferences().get("userId");
		intent = getIntent();
		// All pairing inputs come from the launching intent; any missing extra stays null, and
		// p2pid must be present because resultA8Case8 calls getBytes on it.
		productId = intent.getStringExtra("productId");
		productName = intent.getStringExtra("productName");
		deviceDetaiMapper = intent.getStringExtra("deviceDetaiMapper");
		deviceId = intent.getStringExtra("deviceId");
		mac = intent.getStringExtra("mac");
		type = intent.getStringExtra("type");
		signType = intent.getStringExtra("signType");
		roomId = intent.getStringExtra("roomId");
		roomName = intent.getStringExtra("roomName");
		thumb = intent.getStringExtra("thumb");
		pic = intent.getStringExtra("pic");
		p2pid = intent.getStringExtra("p2pid");
		System.out.println("=====signType====" + signType);
		// The visible prefix here is five characters long, which is why onClick and isVerify strip
		// the MAC back out with substring(5).
		edit_mcxj_sbbs.setText("设备地址：" + mac);
		bar_title.setText("添加设备");
		if (pic != null && !pic.equals("")) {
			Glide.with(getActivity).load(pic).into(img_product);
		}
		// Only when the caller came from a room is the room name shown; otherwise the room stays
		// empty until the chooser returns one.
		if ("choseFromRoom".equals(signType)){
			edit_mstj_ssfj.setText(roomName);
		}
		if ("saosao".equals(type)) {
			String name = intent.getStringExtra("name");
		}
		edit_mstj_sscp.setText(productName);
		// A checked switch sends "0" and an unchecked one "1".
		switch_mstj_bjtx.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked) {
					isCommon = "0";
				} else {
					isCommon = "1";
				}
			}
		});
		ll_layout.setOnClickListener(this);
		bar_back.setOnClickListener(this);
		tv_mstj_commit.setOnClickListener(this);
		ll_mstj_ssfj.setOnClickListener(this);
		edit_mstj_ssfj.setOnClickListener(this);
		bar_title.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bar_back:
		case R.id.bar_title:
			// Disconnect and close the GATT connection before leaving, so the lock is not kept
			// connected by a finished screen.
			if (bluetoothGatt != null) {
				bluetoothGatt.disconnect();
				bluetoothGatt.close();
			}
			mBluetoothManager = null;
			finish();
			break;
		case R.id.tv_mstj_commit:
			// Re-reads the address from the label, dropping the five-character prefix set in
			// initData; with the label "设备地址：AA:BB:CC:DD:EE:FF" this yields "AA:BB:CC:DD:EE:FF".
			mac = edit_mcxj_sbbs.getText().toString().trim().substring(5);
			String psw = et_set_lock_pwd.getText().toString().trim();
			String psw2 = et_set_lock_pwd2.getText().toString().trim();
			if (TextUtils.isEmpty(psw)) {
				Toast.makeText(myApplication, "请输入密码", Toast.LENGTH_SHORT).show();
				return;
			}
			// Only a minimum length of 6 is enforced here; the password must also match the
			// confirmation and not appear in OTP.getPwdStringByte.
			if (psw.length() < 6) {
				Toast.makeText(myApplication, "请输入6-10位密码", Toast.LENGTH_SHORT).show();
				return;
			}
			if (!psw.equals(psw2)) {
				Toast.makeText(myApplication, "两次输入密码不一致", Toast.LENGTH_SHORT).show();
				return;
			}
			if (psw.length() >= 6) {
				// Rejects any password that equals an entry of OTP.getPwdStringByte.
				for (int i = 0; i < OTP.getPwdStringByte.length; i++) {
					if (psw.equals(OTP.getPwdStringByte[i])) {
						Toast.makeText(this, "密码过于简单", Toast.LENGTH_SHORT).show();
						return;
					}
				}
			}
			sglmm = et_set_lock_pwd.getText().toString().trim();
			String name = edit_mstj_sbmc.getText().toString().trim();
			if (TextUtils.isEmpty(name)) {
				Toast.makeText(myApplication, "请输入设备名称", Toast.LENGTH_SHORT).show();
				return;
			}
			// Nothing is sent to the lock yet; the Bluetooth exchange starts only after the server
			// check in isVerify succeeds.
			isVerify();
			break;
		case R.id.ll_mstj_ssfj:
		case R.id.edit_mstj_ssfj:
			 // The result comes back in onActivityResult under REQUEST_ROOM.
			 intent = new Intent(getActivity, SceneChooseActivity.class);
			 intent.putExtra("type", "gateChoose");
			 intent.putExtra("title_name", "选择房间");
			 startActivityForResult(intent, REQUEST_ROOM);
			break;
		case R.id.ll_layout:
			hideSoftKeyboard();
			break;
		}
	}


	@Override
	public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		System.out.println("====resultCode==" + resultCode);
		System.out.println("====requestCode==" + requestCode);
		// After the enable-Bluetooth prompt, connect to the lock only if the adapter is now on;
		// otherwise nothing happens and the user must retry.
		if (requestCode == REQUEST_ENABLE_BT) {
			mBluetoothAdapter = mBluetoothManager.getAdapter();
			System.out.println("===isEnabled====" + mBluetoothAdapter.isEnabled());
			if (mBluetoothAdapter.isEnabled()) {
				// BluetoothAdapter.getRemoteDevice accepts only upper-case hex addresses and
				// throws on lower case, hence toUpperCase.
				device = mBluetoothAdapter.getRemoteDevice(mac.toUpperCase());
				System.out.println("==device=111===" + device);
				bluetoothGatt = device.connectGatt(getActivity, false, bluetoothGattCallback);
				bluetoothGatt.connect();
			}
		}
		// The room chooser must reply with result code REQUEST_ROOM itself; any other code, such
		// as a plain back press, leaves the room unchanged.
		if (requestCode == REQUEST_ROOM && resultCode == REQUEST_ROOM) {
			roomId = data.getStringExtra("roomId");
			roomName = data.getStringExtra("roomName");
			edit_mstj_ssfj.setText(roomName);
		}
	}

	/**
	 * Asks the server for the binding state of the device code on screen, and on code 0 takes the
	 * returned data.id as deviceId and starts the pairing handshake with the 0x91 binding request
	 * routed to resultA8Case1.
	 */
	private void isVerify() {
		try {
			String code = edit_mcxj_sbbs.getText().toString().trim();
			String deviceCode = code.substring(5);
			LogUtil.e("========================" + code);
			LogUtil.e("========================" + deviceCode);
			Map<String, String> map = new HashMap<>();
			map.put("deviceCode", deviceCode);
			Map<String, String> headerMap = new HashMap<>();
			headerMap.put("token", token);
			OkhttpUtil.okHttpPost(HttpUrl.GETDEVICERELATIONSTATEBYCODE, map, headerMap, new CallBackUtil.CallBackString() {
				@Override
				public void onFailure(Call call, Exception e) {
					LogUtil.e("======onFailure======" + e.getMessage());
					Toast.makeText(getActivity, "网络异常，请重试", Toast.LENGTH_SHORT).show();
				}

				@Override
				public void onResponse(String response) {
					System.out.println("======response===" + response);
					Map responseMap = JSON.parseObject(response, Map.class);
					// A response carrying a "status" key is dropped without any message, so the
					// user sees nothing and may commit again.
					if (!responseMap.containsKey("status")) {
						try {
							int resultCode = (Integer) responseMap.get("code");
							Log.e("ccqq", resultCode + "");
							if (resultCode == 0) {
								Map mapData = (Map) responseMap.get("data");
								deviceId = mapData.get("id").toString();
								// Resets the base class's tag and command counter to 0 before the
								// first frame; every later frame number is derived from this
								// counter plus one per step.
								tag = false;
								setCmdCode(0);
								showWaveView();
								setData(getActivity, mac, "0x91_binding", 1);
							} else {
								// Any non-zero code shows the server's msg and closes the screen,
								// so a device the server refuses can't be paired from here.
								Toast.makeText(getActivity, (String) responseMap.get("msg"), Toast.LENGTH_SHORT).show();
								finish();
							}
						} catch (Exception e) {
							e.printStackTrace();
							Toast.makeText(getActivity, "解析失败", Toast.LENGTH_SHORT).show();
						}
					}
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Shown whenever a lock reply fails its status check or the server add fails; both buttons
	 * close this screen, and the second one also calls CacheActivityUtils.finishActivity.
	 */
	private void showBindingDeviceError() {
		dialog_bindingDevice_error = new Dialog(getActivity, R.style.ActionSheet);
		LayoutInflater inflater = (LayoutInflater) getActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		LinearLayout layout = (LinearLayout) inflater.inflate(R.layout.diaglog_binding_device_error_layout, null);
		// A minimum width of 10000 px makes the layout take as much width as the dialog window
		// allows.
		layout.setMinimumWidth(10000);
		TextView tv_swich_device = layout.findViewById(R.id.tv_swich_device);
		TextView tv_dissmiss = layout.findViewById(R.id.tv_dissmiss);

		tv_swich_device.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog_bindingDevice_error.dismiss();
				finish();
			}
		});
		tv_dissmiss.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog_bindingDevice_error.dismiss();
				CacheActivityUtils.finishActivity();
				finish();
			}
		});
		Window wim_dialog = dialog_bindingDevice_error.getWindow();
		WindowManager.LayoutParams lp_dialog = wim_dialog.getAttributes();
		lp_dialog.x = 0;
		lp_dialog.y = -1000;
		lp_dialog.gravity = Gravity.BOTTOM;
		dialog_bindingDevice_error.onWindowAttributesChanged(lp_dialog);
		dialog_bindingDevice_error.setCanceledOnTouchOutside(true);
		dialog_bindingDevice_error.setContentView(layout);
		// This later call overrides the cancelable flag set by setCanceledOnTouchOutside, so
		// neither back nor an outside tap closes the dialog and the user must pick a button.
		dialog_bindingDevice_error.setCancelable(false);
		dialog_bindingDevice_error.create();
		dialog_bindingDevice_error.show();
	}

	/**
	 * Ends a successful pairing. It broadcasts the update, clears the cached activities, closes
	 * the progress dialog, opens A8AddSuccessActivity with the device id, MAC, bind key and p2p
	 * id, and finishes this screen a second later.
	 */
	private void showBindingDeviceResponse() {
		// The lock's users and keys are still read after the server failed to add it; that is no success.
		if (isAddDeviceError) {
			return;
		}
		Intent intent = new Intent();
		// Receivers of "com.update" get event addSuccess; the earlier broadcasts in resultA8Case19
		// and resultA8Case20 carry no event extra.
		intent.setAction("com.update");
		intent.putExtra("event", "addSuccess");
		sendBroadcast(intent);
		CacheActivityUtils.finishActivity();
		if (dialog_waveView != null) {
			dialog_waveView.dismiss();
		}
		Intent intent1 = new Intent(getActivity, A8AddSuccessActivity.class);
		intent1.putExtra("deviceId", deviceId);
		intent1.putExtra("mac", mac);
		intent1.putExtra("bleBindKey", screte);
		intent1.putExtra("p2pId", p2pid);
		intent1.putExtra("deviceDetaiMapper", deviceDetaiMapper);
		startActivity(intent1);
		// The finish is delayed by 1000 ms on mHandler2, giving the success activity time to
		// start.
		mHandler2.postDelayed(new Runnable() {
			@Override
			public void run() {
				finish();
			}
		}, 1000);
	}

	//显示绑定进度弹窗
	private void showWaveView() {
		// Created once per pairing attempt in isVerify; waveViewCircle and tv_progrees are bound
		// here, so mHandler2 messages must only arrive after this method has run.
		dialog_waveView = new Dialog(getActivity, R.style.ActionSheet);
		LayoutInflater inflater = (LayoutInflater) getActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		LinearLayout layout = (LinearLayout) inflater.inflate(R.layout.diaglog_wavevew_layout, null);
		layout.setMinimumWidth(10000);
		waveViewCircle = layout.findViewById(R.id.waveViewCircle);
		tv_progrees = layout.findViewById(R.id.tv_progrees);
		Window dialogWindow = dialog_waveView.getWindow();
		WindowManager.LayoutParams lp = dialogWindow.getAttributes();
		// setForceDarkAllowed exists only from Android 10 (API 29), hence the version guard.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
			// 直接关闭dialog 的 DarkMode
			dialogWindow.getDecorView().setForceDarkAllowed(false);
		}
		lp.x = 0;
		lp.y = -1000;
		lp.gravity = Gravity.BOTTOM;
		dialog_waveView.onWindowAttributesChanged(lp);
		dialog_waveView.setCanceledOnTouchOutside(true);
		dialog_waveView.setContentView(layout);
		dialog_waveView.setCancelable(true);
		dialog_waveView.create();
		dialog_waveView.show();
	}

	//发送0x92绑定请求
	private void switchExecutiveCommand(int i) {
		// Advances the counter to i + 1 and derives myScrete from that counter, the fixed
		// "111111", zsjm, sbsjm and the MAC; the 0x92 frame is built from this key, and its answer
		// arrives in resultA8Case2.
		setCmdCode(i + 1);
		myScrete = DataUtils.getBindScreteKey(i+1, "111111", zsjm, sbsjm, mac);
		setSpellPackage(DataUtils.getData_A8_X2(myScrete, i+1, "binding request", "0x92"), "0x92");
	}

	@Override
	public void resultA8Case1(String result, int i) {
		// A reply whose length isn't 8 carries the device random code: its last 10 hex digits are
		// 8 digits of code plus a 2-digit flag; e.g. "...1A2B3C4D00" gives sbsjm "1A2B3C4D" with
		// flag "00", and only flag "00" lets pairing continue.
		if (result.length() != 8) {
			LogUtil.w("result==" + result);
			String ks_sbsjm = result.substring(result.length()-10);
			System.out.println("====随机码==临时==" + ks_sbsjm);
			String lastTwo = ks_sbsjm.substring(8);
			if (lastTwo.equals("00")) {
				sbsjm = ks_sbsjm.substring(0, 8);
				setShebeisjm(sbsjm);
				LogUtil.d("=0x91设备随机码1111=" + sbsjm);
				LogUtil.d("=0x91主机码1111=" + zsjm);
				switchExecutiveCommand(i);
			} else {
				if (dialog_waveView != null) {
					dialog_waveView.dismiss();
				}
				Toast.makeText(myApplication,"请先重置门锁后添加",Toast.LENGTH_SHORT).show();
			}
		} else if (result.length() == 8) {
			setShebeisjm(sbsjm);
			switchExecutiveCommand(i);
		}
	}

	@Override
	public void resultA8Case10(String result, int i) {
		LogUtil.d("==语言应答==result===" + result);
		// Every encrypted reply starts with a 7-byte header, so the first 14 hex digits are
		// skipped before decryption.
		String subResult = result.substring(14);
		LogUtil.d("==语言应答==" + subResult);
		String ks_xl = DataUtils.getVector_A8_X1(i, zsjm, sbsjm, mac);
		LogUtil.d("==语言应答==xl==" + ks_xl);
		String ks_data = DataUtils.getData_X9_From(myScrete, subResult, ks_xl);
		LogUtil.d("==语言应答应答解密==" + ks_data);
		// The status byte sits at hex offset 10 of the decrypted data; "00" means the previous
		// command was accepted.
		if (ks_data.startsWith("00", 10)) {
			mHandler2.sendEmptyMessage(1);
			setCmdCode(i + 1);
			// The first byte is the count of bytes that follow: "100580700000" is 6 bytes, so cmd
			// is "06100580700000"; the frame is then "FA" + LRC of the whole cmd + cmd.
			String cmd = String.format("%02X", 6) + "100580700000";
			LogUtil.d("===设置心跳==str1==" + cmd);
			int le1 = cmd.length() / 2;
			String xl = DataUtils.getVector_A8_X1(i + 1, zsjm, sbsjm, mac);
			LogUtil.d("======设置心跳==xl==" + xl);
			String x9xl = DataUtils.getData_A8_X93(myScrete, xl, i + 1, "FA" + CRC16.SumCheckLRC(DataConvertUtils.hexStringToBytes(cmd), le1) + cmd);
			LogUtil.d("=====设置心跳=93===" + x9xl);
			setSpellPackage(x9xl, "setHeartbeat", 11);
		} else {
			showBindingDeviceError();
		}
	}

	@Override
	public void resultA8Case11(String result, int i) {
		LogUtil.d("==心跳应答==result===" + result);
		String subResult = result.substring(14);
		LogUtil.d("==心跳应答==" + subResult);
		String ks_xl = DataUtils.getVector_A8_X1(i, zsjm, sbsjm, mac);
		LogUtil.d("==心跳应答==xl==" + ks_xl);
		String ks_data = DataUtils.getData_X9_From(myScrete, subResult, ks_xl);
		LogUtil.d("==心跳应答应答解密==" + ks_data);
		if (ks_data.startsWith("00", 10)) {
			mHandler2.sendEmptyMessage(1);
			setCmdCode(i + 1);
			// Length 3 covers the three bytes 10, 06, 0F.
			String cmd = String.format("%02X", 3) + "10060F";
			LogUtil.d("===设置通话音量==str1==" + cmd);
			int le1 = cmd.length() / 2;
			String xl = DataUtils.getVector_A8_X1(i + 1, zsjm, sbsjm, mac);
			LogUtil.d("======设置通话音量==xl==" + xl);
			String x9xl = DataUtils.getData_A8_X93(myScrete, xl, i + 1, "FA" + CRC16.SumCheckLRC(DataConvertUtils.hexStringToBytes(cmd), le1) + cmd);
			LogUtil.d("=====设置通话音量=93===" + x9xl);
			setSpellPackage(x9xl, "setThyl", 12);
		} else {
			showBindingDeviceError();
		}
	}

	@Override
	public void resultA8Case12(String result, int i) {
		LogUtil.d("==音量应答==result===" + result);
		String subResult = result.substring(14);
		LogUtil.d("==音量应答==" + subResult);
		String ks_xl = DataUtils.getVector_A8_X1(i, zsjm, sbsjm, mac);
		LogUtil.d("==音量应答==xl==" + ks_xl);
		String ks_data = DataUtils.getData_X9_From(myScrete, subResult, ks_xl);
		LogUtil.d("==音量应答解密==" + ks_data);
		if (ks_data.startsWith("00", 10)) {
			mHandler2.sendEmptyMessage(1);
			// Requests info type 3 with the counter moved on by one; the answer arrives in
			// resultA8Case13.
			getNBData(i, 3, "getGjxx", 13);
		} else {
			showBindingDeviceError();
		}
	}

	@Override
	public void resultA8Case13(String result, int i) {
		LogUtil.d("==固件信息==应答==" + result);
		String subResult = result.substring(14);
		LogUtil.d("==固件信息==数据==" + subResult);
		String ks_xl = DataUtils.getVector_A8_X1(i, zsjm, sbsjm, mac);
		LogUtil.d("==固件信息==向量==" + ks_xl);
		String ks_data = DataUtils.getData_X9_From(myScrete, subResult, ks_xl);
		LogUtil.d("==固件信息==解密==" + ks_data);
		if (ks_data.startsWith("00", 10)) {
			mHandler2.sendEmptyMessage(1);
			String sub = "";
			LogUtil.d("==固件信息==数据长度==" + ks_data.length());
			// The byte at hex offset 6 selects the layout: "28" holds 29 bytes of firmware text at
			// offsets 14 to 72 followed by an 8-byte batch number, while "20" holds only firmware
			// text from offset 14; any other value leaves sub empty.
			if (ks_data.substring(6, 8).equals("28")) {
				sub = ks_data.substring(14, 72);
				batchNumber = ks_data.substring(72, 88);
			} else if (ks_data.substring(6, 8).equals("20")) {
				sub = ks_data.substring(14);
			}
			LogUtil.d("==固件信息==解密1==" + sub);
			try {
				firmware = DataConvertUtils.asciiToString(Utils.StringToByte(Utils.StringRemove0(sub)));
			} catch (Exception e) {
				e.printStackTrace();
			}

			LogUtil.d("====固件信息==解密2==" + firmware);
			// The name field is 9 bytes of zeros; "admin" in GBK is "61646D696E", 10 hex digits,
			// which overwrite the start to give "61646D696E00000000".
			StringBuilder builder = new StringBuilder("000000000000000000");
			String str_gbk_bq = "";
			try {
				str_gbk_bq = DataConvertUtils.bytesToHexString("admin".getBytes("GBK"));
			} catch (Exception e) {
				e.printStackTrace();
			}
			LogUtil.i("processCmd==gbk_bq== " + str_gbk_bq);
			if (str_gbk_bq.length() <= 16) {
				builder.replace(0, str_gbk_bq.length(), str_gbk_bq);
			}
			String str_gbk_bq4 = builder.toString();
			LogUtil.i("processCmd==gbk_bq4== " + str_gbk_bq4);
			// The password bytes in hex, padded by addZeroForNum to a 30-digit field.
			String manager_psw = BytesHexStrTranslate.addZeroForNum(DataConvertUtils.bytesToHexString(sglmm.getBytes()), 30);
			setCmdCode(i + 1);
			// Length 30 counts the 5 bytes of "21000000FF", the 9-byte name, a 15-byte password
			// field and the trailing "00"; the answer arrives in resultA8Case18.
			String cmd = String.format("%02X", 30) + "21000000FF" + str_gbk_bq4 + manager_psw + "00";
			int le = cmd.length() / 2;
			String xl = DataUtils.getVector_A8_X1(i + 1, zsjm, sbsjm, mac);
			String x9xl = DataUtils.getData_A8_X93(myScrete, xl, i + 1, "FA" + CRC16.SumCheckLRC(DataConvertUtils.hexStringToBytes(cmd), le) + cmd);
			setSpellPackage(x9xl, "addAdminPwd", 18);
		} else {
			showBindingDeviceError();
		}
	}

	@Override
	public void resultA8Case18(String result, int i) {
		LogUtil.d("==设置管理员密码==应答==" + result);
		String subResult = result.substring(14);
		LogUtil.d("==设置管理员密码==数据==" + subResult);
		String ks_xl = DataUtils.getVector_A8_X1(i, zsjm, sbsjm, mac);
		LogUtil.d("==设置管理员密码==向量==" + ks_xl);
		String ks_data = DataUtils.getData_X9_From(myScrete, subResult, ks_xl);
		LogUtil.d("==设置管理员密码==解密==" + ks_data);
		// From here the user read over Bluetooth and the server add run at the same time; if the
		// add fails, isAddDeviceError stops showBindingDeviceResponse from reporting success
		// later.
		if (ks_data.startsWith("00", 10)) {
			mHandler2.sendEmptyMessage(1);
			LogUtil.d("==设置管理员密码成功==");
			String deviceName = edit_mstj_sbmc.getText().toString();
			JSONObject object = new JSONObject();
			object.put("deviceId", deviceId);
			object.put("name", deviceName);
			object.put("userId", userId);
			object.put("isCommon", isCommon);
			object.put("imei", imei);
			object.put("imsi", imsi);
			object.put("mac", mac);
			object.put("bleBindKey", screte);
			object.put("bleNbVector", bleNbVector);
			// Both productId and roomId are left out of the request when null, empty or the
			// literal text "null".
			if (productId != null && !"".equals(productId) && !"null".equals(productId)) {
				object.put("productId", productId);
			}
			if (roomId != null && !"".equals(roomId) && !"null".equals(roomId)) {
				object.put("roomId", roomId);
			}
			setCmdCode(i + 1);
			// user_num is 0 here, so the first request asks for user 0; the index is written low
			// byte first, e.g. user 300 (0x012C) is sent as "2C01".
			int int_temp1 = user_num;
			// 用户序号按小端两字节发送
			String userIndex = String.format("%04X", (int_temp1 & 0xFF) << 8 | (int_temp1 & 0xFF00) >> 8);
			String cmd = String.format("%02X", 3) + "24" + userIndex;
			LogUtil.d("===获取用户命令" + user_num + "==" + cmd);
			int le = cmd.length() / 2;
			String xl = DataUtils.getVector_A8_X1(i + 1, zsjm, sbsjm, mac);
			LogUtil.d("===获取用户向量" + user_num + "==" + xl);
			String x9xl = DataUtils.getData_A8_X93(myScrete, xl, i + 1, "FA" + CRC16.SumCheckLRC(DataConvertUtils.hexStringToBytes(cmd), le) + cmd);
			LogUtil.d("===获取用户加密" + user_num + "==" + x9xl);
			setSpellPackage(x9xl, "getUser", 19);
			// The add request is sent after the getUser frame and doesn't wait for it; its outcome
			// is handled in addDoorLock's callbacks.
			addDoorLock(object);
		} else {
			Toast.makeText(myApplication,"管理员密码设置超时",Toast.LENGTH_SHORT).show();
			showBindingDeviceError();
		}
	}

	@Override
	public void resultA8Case19(String result, int i) {
		LogUtil.d("==获取用户==应答==" + result);
		String subResult = result.substring(14);
		LogUtil.d("==获取用户==数据==" + subResult);
		String ks_xl = DataUtils.getVector_A8_X1(i, zsjm, sbsjm, mac);
		LogUtil.d("==获取用户==向量==" + ks_xl);
		String ks_data = DataUtils.getData_X9_From(myScrete, subResult, ks_xl);
		LogUtil.d("==获取用户==解密==" + ks_data);
		if (ks_data.startsWith("00", 10)) {
			mHandler2.sendEmptyMessage(1);
			if (ks_data.substring(10, 12).equals("00")) {
				// User record layout in hex digits: name 12–30, user id 30–34, card number 34–38,
				// authority 38–40, lock mode 40–42, time type 42–44, end time 44–52, start time
				// 52–60, then four one-byte time-of-day fields 60–68.
				String str_user_name = ks_data.substring(12, 30);//用户名称
				String str_user_id = ks_data.substring(30, 34);//用户id
				String str_card_id = ks_data.substring(34, 38);//卡号
				String str_authority = ks_data.substring(38, 40);//权限
				String str_lock_mode = ks_data.substring(40, 42);
				String str_time_mode = ks_data.substring(42, 44);//授权时间类型
				String str_time_end = ks_data.substring(44, 52);//终止时间
				String str_time_start = ks_data.substring(52, 60);//开始时间

				String str_time_start_h = ks_data.substring(60, 62);
				String str_time_start_m = ks_data.substring(62, 64);
				String str_time_end_h = ks_data.substring(64, 66);
				String str_time_end_m = ks_data.substring(66, 68);
				byte[] b_locktime_sh = DataConvertUtils.hexStringToBytes(str_time_start_h);
				byte[] b_locktime_sm = DataConvertUtils.hexStringToBytes(str_time_start_m);
				byte[] b_locktime_eh = DataConvertUtils.hexStringToBytes(str_time_end_h);
				byte[] b_locktime_em = DataConvertUtils.hexStringToBytes(str_time_end_m);
				int time_start_h = b_locktime_sh[0] & 0xff;
				int time_start_m = b_locktime_sm[0] & 0xff;
				int time_end_h = b_locktime_eh[0] & 0xff;
				int time_end_m = b_locktime_em[0] & 0xff;

				byte[] b_timeb_end = DataConvertUtils.hexStringToBytes(str_time_end);
				byte[] b_timeb_start = DataConvertUtils.hexStringToBytes(str_time_start);
				// The end and start times are 4-byte little-endian integers, converted to text for
				// the server by DateUtil.timestampToTimeForService.
				int intb_timeb_end = DataConvertUtils.bytesToIntLittle(b_timeb_end, 0);
				int intb_timeb_start = DataConvertUtils.bytesToIntLittle(b_timeb_start, 0);
				LogUtil.d("===同步用户用户到期时间===" + intb_timeb_end);
				LogUtil.d("===同步用户用户开始时间===" + intb_timeb_start);
				String str_timeb_end = DateUtil.timestampToTimeForService(intb_timeb_end);
				String str_timeb_start = DateUtil.timestampToTimeForService(intb_timeb_start);

				// The lock sends the minute byte before the hour byte (as AddUserCmd writes them), so
				// the *_m values hold the hours.
				String str_tims = String.format("%02d:%02d:00", time_start_m, time_start_h);
				String str_timj = String.format("%02d:%02d:00", time_end_m, time_end_h);
				Map<String,Object> map=new HashMap<>();
				map.put("lockUserName",str_user_name);
				map.put("lockUserId",str_user_id);
				map.put("keyNumber",str_card_id);
				map.put("lockUserCycle",str_time_mode);
				map.put("endTime",str_timeb_end);
				map.put("startTime",str_timeb_start);
				map.put("startInterval",str_tims);
				map.put("endInterval",str_timj);
				map.put("lockUserLevel",str_authority);
				userList.add(map);
				LogUtil.d("===用户userList"+user_num+"==" + new Gson().toJson(userList));
				setCmdCode(i + 1);
				// Moves to the next user and requests it with the same little-endian index; the
				// loop ends when the lock replies with status "03".
				int int_temp1 = ++user_num;
				String userIndex = String.format("%04X", (int_temp1 & 0xFF) << 8 | (int_temp1 & 0xFF00) >> 8);
				String cmd = String.format("%02X", 3) + "24" + userIndex;
				LogUtil.d("===获取用户命令" + user_num + "==" + cmd);
				int le = cmd.length() / 2;
				String xl = DataUtils.getVector_A8_X1(i + 1, zsjm, sbsjm, mac);
				LogUtil.d("===获取用户向量" + user_num + "==" + xl);
				String x9xl = DataUtils.getData_A8_X93(myScrete, xl, i + 1, "FA" + CRC16.SumCheckLRC(DataConvertUtils.hexStringToBytes(cmd), le) + cmd);
				LogUtil.d("===获取用户加密" + user_num + "==" + x9xl);
				setSpellPackage(x9xl, "getUser", 19);
			}
		} else if (ks_data.startsWith("03",10)) {
			//所有用户获取结束
			if (userList.size() > 0) {
				updateDoorUsers();
			}
			LogUtil.d("===获取用户完毕");
			LogUtil.e("===获取用户完毕");
			// With no users there are no keys to read, so pairing is reported as done straight
			// away.
			if (userList.size() == 0) {
				LogUtil.d("===没有用户没有密钥===");
				myApplication.setAddDeviceSuccess("新增设备成功");
				Intent intent = new Intent();
				intent.setAction("com.update");
				sendBroadcast(intent);

				showBindingDeviceResponse();
			} else {
				Message msg = new Message();
				msg.what = 2;
				mHandler2.sendMessage(msg);
				//获取密钥
				pwd_num = 0;
				cur_user = 0;
				setCmdCode(i + 1);
				int int_temp1 = pwd_num;
				String keyIndex = String.format("%04X", (int_temp1 & 0xFF) << 8 | (int_temp1 & 0xFF00) >> 8);
				// Length 5 counts opcode 25, the 2-byte little-endian key index and the user's
				// 2-byte lockUserId taken as read from the lock; the answer arrives in
				// resultA8Case20.
				String cmd = String.format("%02X", 5) + "25" + keyIndex + userList.get(cur_user).get("lockUserId");
				LogUtil.d("===setNB==str1==" + cmd);
				int str_num = cmd.length() / 2;
				String ks_xl1 = DataUtils.getVector_A8_X1(i + 1, zsjm, sbsjm, mac);
				LogUtil.d("======ks_xl==111==" + ks_xl1);
				String x9xl = DataUtils.getData_A8_X93(myScrete, ks_xl1, i + 1,
						"FA" + CRC16.SumCheckLRC(DataConvertUtils.hexStringToBytes(cmd), str_num) + cmd);
				LogUtil.d("=====user_x93====" + x9xl);
				setSpellPackage(x9xl, "getScrete", 20);
			}
		} else {
			showBindingDeviceError();
		}
	}

	@Override
	public void resultA8Case20(String result, int i) {
		LogUtil.d("==获取密钥==应答==" + result);
		String subResult = result.substring(14);
		LogUtil.d("==获取密钥==数据==" + subResult);
		String ks_xl = DataUtils.getVector_A8_X1(i, zsjm, sbsjm, mac);
		LogUtil.d("==获取密钥==向量==" + ks_xl);
		String ks_data = DataUtils.getData_X9_From(myScrete, subResult, ks_xl);
		// Key record layout in hex digits: type 12–14, 16-byte key value 14–46, key id 46–50, user
		// id 50–54, authority 54–56, use count 56–58, then the GBK name with trailing zeros
		// removed.
		if (ks_data.startsWith("00",10)) {
			String str_screte_type = ks_data.substring(12, 14);//密钥类型
			String str_screte = ks_data.substring(14, 46);//密钥
			String str_screte_id = ks_data.substring(46, 50);//密钥id
			String str_user_id = ks_data.substring(50, 54);//用户id
			String str_authority = ks_data.substring(54, 56);
			String str_num = ks_data.substring(56, 58);//使用次数
			String str_screte_name = ks_data.substring(58);//密钥名称
			try {
				str_screte_name = Utils.GbkTostring(Utils.StringRemove0(str_screte_name));
			} catch (Exception e) {
				e.printStackTrace();
			}
			byte[] b_int_screte_num = DataConvertUtils.hexStringToBytes(str_num);
			int int_screte_num = b_int_screte_num[0] & 0xff;
			byte[] b_en_screte = DataConvertUtils.hexStringToBytes(str_screte);
			byte[] b_screte_key = DataConvertUtils.hexStringToBytes(screte);
			byte[] b_screte_vec = DataConvertUtils.hexStringToBytes(bleNbVector);
			// The key value is AES-encrypted with screte as key and bleNbVector as vector before
			// upload; the server never receives the value as read.
			byte[] b_screte = AESUtils.encryptByte(b_en_screte, b_screte_key, b_screte_vec);
			String str_userid = str_user_id;
			String str_screte_ids = str_screte_id;
			String str_screte_types = str_screte_type;
			String str_screte_names = str_screte_name;

			Map<String,Object> map=new HashMap<>();
			map.put("keyValue",DataConvertUtils.bytesToHexString(b_screte));
			map.put("lockUserId",str_userid);
			map.put("keyId",str_screte_ids);
			map.put("keyType",str_screte_types);
			map.put("keyName",str_screte_names);
			map.put("times",int_screte_num);
			screteList.add(map);
			setCmdCode(i + 1);
			// Asks for the next key of the same user; the loop for this user ends when the lock
			// answers with "03".
			int int_temp2 = ++pwd_num;
			String keyIndex = String.format("%04X", (int_temp2 & 0xFF) << 8 | (int_temp2 & 0xFF00) >> 8);
			String cmd = String.format("%02X", 5) + "25" + keyIndex + userList.get(cur_user).get("lockUserId");
			LogUtil.d("===密钥命令====" + cmd);
			int str_num_h = cmd.length() / 2;
			String ks_xl1 = DataUtils.getVector_A8_X1(i + 1, zsjm, sbsjm, mac);
			LogUtil.d("======密钥向量====" + ks_xl1);
			String x9xl = DataUtils.getData_A8_X93(myScrete, ks_xl1, i + 1,
					"FA" + CRC16.SumCheckLRC(DataConvertUtils.hexStringToBytes(cmd), str_num_h) + cmd);
			LogUtil.d("=====密钥加密====" + x9xl);
			setSpellPackage(x9xl, "getScrete", 20);
		} else if (ks_data.startsWith("03",10)) {
			LogUtil.d("===查找密钥失败===");
			cur_user++;
			// user_num equals userList.size() here, so cur_user stays a valid index into userList.
			if (cur_user < user_num) {
				pwd_num = 0;
				setCmdCode(i + 1);
				int int_temp1 = pwd_num;
				String keyIndex = String.format("%04X", (int_temp1 & 0xFF) << 8 | (int_temp1 & 0xFF00) >> 8);
				String cmd = String.format("%02X", 5) + "25" + keyIndex + userList.get(cur_user).get("lockUserId");
				LogUtil.d("===密钥命令==" + cmd);
				int le1 = cmd.length() / 2;
				String xl = DataUtils.getVector_A8_X1(i + 1, zsjm, sbsjm, mac);
				LogUtil.d("===密钥向量==" + xl);
				String x9xl = DataUtils.getData_A8_X93(myScrete, xl, i + 1,
						"FA" + CRC16.SumCheckLRC(DataConvertUtils.hexStringToBytes(cmd), le1) + cmd);
				LogUtil.d("=====密钥加密====" + x9xl);
				setSpellPackage(x9xl, "getScrete", 20);
			} else {
				LogUtil.d("===获取密钥完毕===");
				LogUtil.e("===获取密钥完毕===");
				// Upload keys only if some were read; success is then reported from
				// updateDoorScrete's callback, while an empty list reports success at once.
				if (screteList.size() > 0) {
					Message msg = new Message();
					msg.what = 3;
					mHandler2.sendMessage(msg);
					updateDoorScrete();
				} else {
					myApplication.setAddDeviceSuccess("新增设备成功");
					Intent intent = new Intent();
					intent.setAction("com.update");
					sendBroadcast(intent);
					showBindingDeviceResponse();
				}
			}
		} else{
			showBindingDeviceError();
		}
	}

	//验证结果
	@Override
	public void resultA8Case2(String result, int i) {
		LogUtil.w("result==2===" + result);
		String encrypted = result.substring(14);
		LogUtil.w("==substring2==" + encrypted);
		// Unlike the later replies, the 0x92 answer is decrypted with an all-zero vector rather
		// than one from getVector_A8_X1.
		String hexData = DataUtils.getData_X9_From(myScrete, encrypted, "00000000000000000000000000000000");
		LogUtil.w("==x9解密数据2==" + hexData);
		// Binding counts as accepted only when the decrypted hex contains this fixed marker; then
		// info type 0 is requested, answered in resultA8Case3.
		if(hexData.contains("62696E64696E672073756363657373")){
			Message msg = new Message();
			msg.what = 1;
			mHandler2.sendMessage(msg);
			LogUtil.w("==绑定成功==");
			getNBData(i, 0, "getMcuuid", 3);
		} else {
			// On failure the session key is dropped, so pairing must restart from the commit
			// button.
			myScrete = null;
			showBindingDeviceError();
		}
	}

	//读取mcuuid
	@Override
	public void resultA8Case3(String result, int i) {
		LogUtil.w("result==3===" + result);
		String subCase3 = result.substring(14);
		LogUtil.w("==subCase3==" + subCase3);
		String xiangliang = DataUtils.getVector_A8_X1(i, zsjm, sbsjm, mac);
		LogUtil.w("==Case3==xl==" + xiangliang);
		String hexData = DataUtils.getData_X9_From(myScrete, subCase3, xiangliang);
		LogUtil.w("==x9解密数据3==" + hexData);
		if (hexData.startsWith("00", 10)) {
			Message msg = new Message();
			msg.what = 1;
			mHandler2.sendMessage(msg);
			// Everything after the 7-byte header of the decrypted data is taken as mcuuid; info
			// type 1 is requested next, answered in resultA8Case4.
			mcuuid = hexData.substring(14);
			LogUtil.w("==x9解密mcuuid==" + mcuuid);
			getNBData(i, 1, "getFirmWare", 4);
		} else{
			showBindingDeviceError();
		}
	}

	//发送设备信息查询命令
	private void getNBData(int type, int infoType, String tag, int reCase) {
		// type is the counter of the reply just handled; the query goes out as counter + 1,
		// matching the vector that the handler for reCase will derive from its own i.
		int cmdCode = type + 1;
		setCmdCode(cmdCode);
		// E.g. infoType 4 gives "021104": length 2, opcode 11 and the info type byte; the LRC is
		// taken over these 3 bytes.
		String cmd = "02" + "11" + String.format("%02X", infoType);
		LogUtil.w(tag + "======str1==" + cmd);
		int str_num = cmd.length() / 2;
		String ks_xl1 = DataUtils.getVector_A8_X1(cmdCode, zsjm, sbsjm, mac);
		LogUtil.w(tag + "======ks_xl==111==" + ks_xl1);
		String x9xl = DataUtils.getData_A8_X93(myScrete, ks_xl1, cmdCode,
				"FA" + CRC16.SumCheckLRC(DataConvertUtils.hexStringToBytes(cmd), str_num) + cmd);
		LogUtil.w(tag + "=====user_x93====" + x9xl);
		setSpellPackage(x9xl, tag, reCase);
	}

	@Override
	public void resultA8Case4(String result, int i) {
		LogUtil.w("result==444===" + result);
		String subCase4 = result.substring(14);
		LogUtil.w("==subCase444==" + subCase4);
		String ks_xl = DataUtils.getVector_A8_X1(i, zsjm, sbsjm, mac);
		LogUtil.w("==Case4==xl444==" + ks_xl);
		String ks_data = DataUtils.getData_X9_From(myScrete, subCase4, ks_xl);
		LogUtil.w("==x9解密数据4444==" + ks_data);
		if (ks_data.startsWith("00",10)) {
			Message msg = new Message();
			msg.what = 1;
			mHandler2.sendMessage(msg);
			// A length byte of "43" means four 16-byte fields follow at offsets 14, 46, 78 and
			// 110; only the first 9 bytes of the second field are used for the face version.
			if (ks_data.substring(6, 8).equals("43")) {
				String strSystemVersion = ks_data.substring(14, 46);
				String strFaceVersion = ks_data.substring(46, 78);
				String strBleVersion = ks_data.substring(78, 110);
				String strNpcVersion = ks_data.substring(110, 142);

				try {
					systemVersion = DataConvertUtils.asciiToString(Utils.StringToByte(Utils.StringRemove0(strSystemVersion)));
					bleVersion = DataConvertUtils.asciiToString(Utils.StringToByte(Utils.StringRemove0(strBleVersion)));
					npcVersion = DataConvertUtils.asciiToString(Utils.StringToByte(Utils.StringRemove0(strNpcVersion)));
					strFaceVersion = strFaceVersion.substring(0, 18);
					//		定义字符串变量
					sb_faceVersion = new StringBuffer();
					int m = 0;
					int n = 0;
					// Face version: the first 9 bytes are read in pairs; each pair is parsed as
					// hex, and every third value ends with "_" instead of ".". Example:
					// "01020304050607080A" gives "1.2.3_4.5.6_7.8.10_", which is trimmed and
					// prefixed to "V1.2.3_4.5.6_7.8.10".
					for (int j = 1; j < (strFaceVersion.length() / 2) + 1; j++) {
						m = n + 2;
						String substring = strFaceVersion.substring(n, m);
						System.out.println("====substring==" + substring);
						int versionPart = Integer.parseInt(substring, 16);
						if (j % 3 == 0) {
							sb_faceVersion.append(versionPart + "_");
						} else {
							sb_faceVersion.append(versionPart + ".");
						}
						n = n + 2;
						System.out.println("====substring==V" + sb_faceVersion.toString());
					}

					LogUtil.w("==x9人脸版本号22==V" + sb_faceVersion.toString().substring(0, sb_faceVersion.length() - 1));
					faceVersion = "V" + sb_faceVersion.toString().substring(0, sb_faceVersion.length() - 1);
				} catch (Exception e) {
					e.printStackTrace();
				}

				LogUtil.w("==x9解密版本号==" + systemVersion);
				LogUtil.w("==x9人脸版本号==" + faceVersion);
				LogUtil.w("==x9蓝牙版本号==" + bleVersion);
				LogUtil.w("==x9NPC版本号==" + npcVersion);
			} else {
				// Any other layout holds just a system version from offset 14 up to, but not
				// including, the last byte.
				String system = ks_data.substring(14, ks_data.length() - 2);
				try {
					systemVersion = DataConvertUtils.intToASCII(Utils.StringRemove0(system));
				} catch (Exception e) {
					e.printStackTrace();
				}
				LogUtil.w("==x9解密固件版本号==" + systemVersion);
			}

			// Info type 4 is requested next, answered in resultA8Case5; a parse error above is
			// only printed and doesn't stop the flow.
			getNBData(i, 4, "get4G", 5);
		} else {
			showBindingDeviceError();
			Toast.makeText(myApplication, "固件版本获取失败", Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public void resultA8Case5(String result, int i) {
		LogUtil.w("result==5===" + result);
		String subCase5 = result.substring(14);
		LogUtil.w("==4GsubCase5==" + subCase5);
		String ks_xl2 = DataUtils.getVector_A8_X1(i, zsjm, sbsjm, mac);
		LogUtil.w("==4GCase5==xl==" + ks_xl2);
		String ks_data2 = DataUtils.getData_X9_From(myScrete, subCase5, ks_xl2);
		LogUtil.w("==4Gx9解密数据5==" + ks_data2);
		if (ks_data2.startsWith("00",10)) {
			Message msg = new Message();
			msg.what = 1;
			mHandler2.sendMessage(msg);
			// 4G reply layout in hex digits: state 14–16, signal 16–24, IMEI 24–64, IMSI 64–104,
			// IP 104–144; if any part throws, the exception is only printed and no further command
			// is sent.
			zt_4g = ks_data2.substring(14, 16);
			xinhao = ks_data2.substring(16, 24);
			try {
				imei = DataConvertUtils.intToASCII(Utils.StringRemove0(ks_data2.substring(24, 64)));
				imsi = DataConvertUtils.intToASCII(Utils.StringRemove0(ks_data2.substring(64, 104)));
				String substring = ks_data2.substring(104, 144);
				String ip = DataConvertUtils.intToASCII(Utils.StringRemove0(substring));
				LogUtil.w("==4G信号==" + xinhao);
				LogUtil.w("==IMEI==" + imei);
				LogUtil.w("==IMSI==" + imsi);
				LogUtil.w("==IP==" + ip);
				LogUtil.w("==状态==" + zt_4g);
				str_switch4G = "0";
				if (zt_4g.equals("00")) {
					str_switch4G = "0";
				} else {
					str_switch4G = "1";
				}
				//设置nb
				setCmdCode(i + 1);
				// A fresh random vector is made for each pairing; it is sent to the lock together
				// with the session key and later to the server as bleNbVector.
				byte[] nbVector = new byte[16];
				new SecureRandom().nextBytes(nbVector);
				bleNbVector = BytesHexStrTranslate.bytesToHexFun1(nbVector);
				screte = BytesHexStrTranslate.bytesToHexFun1(myScrete);
				// Length 34 counts opcode 10, sub-code 00, 16 key bytes and 16 vector bytes, so
				// myScrete is expected to be 16 bytes; the answer arrives in resultA8Case6.
				String cmd = String.format("%02X", 34) + "1000" + screte + bleNbVector;
				int le1 = cmd.length() / 2;
				String xl = DataUtils.getVector_A8_X1(i + 1, zsjm, sbsjm, mac);
				LogUtil.w("======ks_xl==111==" + xl);
				String x9xl = DataUtils.getData_A8_X93(myScrete, xl, i + 1, "FA" + CRC16.SumCheckLRC(DataConvertUtils.hexStringToBytes(cmd), le1) + cmd);
				LogUtil.w("=====user_x93====" + x9xl);
				setSpellPackage(x9xl, "setNB", 6);
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			showBindingDeviceError();
			Toast.makeText(myApplication, "4G获取超时", Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public void resultA8Case6(String result, int i) {
		LogUtil.w("result==6===" + result);
		String subCase6 = result.substring(14);
		LogUtil.w("==subCase6==" + subCase6);
		String ks_xl2 = DataUtils.getVector_A8_X1(i, zsjm, sbsjm, mac);
		LogUtil.w("==Case6==xl==" + ks_xl2);
		String ks_data2 = DataUtils.getData_X9_From(myScrete, subCase6, ks_xl2);
		LogUtil.w("==x9解密数据6==" + ks_data2);
		if (ks_data2.startsWith("00",10)) {
			Message msg = new Message();
			msg.what = 1;
			mHandler2.sendMessage(msg);
			setCmdCode(i + 1);
			// A bare one-byte query, opcode 12; its answer, the device state, arrives in
			// resultA8Case7.
			String cmd = "0112";
			LogUtil.w("===setNB==str1==" + cmd);
			int le1 = cmd.length() / 2;
			String xl = DataUtils.getVector_A8_X1(i + 1, zsjm, sbsjm, mac);
			LogUtil.w("======ks_xl==111==" + xl);
			String x9xl = DataUtils.getData_A8_X93(myScrete, xl, i + 1, "FA" + CRC16.SumCheckLRC(DataConvertUtils.hexStringToBytes(cmd), le1) + cmd);
			LogUtil.w("=====user_x93====" + x9xl);
			setSpellPackage(x9xl, "getsbzt", 7);
		} else {
			showBindingDeviceError();
		}
	}

	@Override
	public void resultA8Case7(String result, int i) {
		LogUtil.w("result==7===" + result);
		String subCase7 = result.substring(14);
		LogUtil.w("==subCase7==" + subCase7);
		String ks_xl2 = DataUtils.getVector_A8_X1(i, zsjm, sbsjm, mac);
		LogUtil.w("==Case7==xl==" + ks_xl2);
		String ks_data2 = DataUtils.getData_X9_From(myScrete, subCase7, ks_xl2);
		LogUtil.w("==x9解密数据7==" + ks_data2);
		if (ks_data2.startsWith("00",10)) {
			Message msg = new Message();
			msg.what = 1;
			mHandler2.sendMessage(msg);
			LogUtil.w("==获取设备状态成功==");
			String data = ks_data2.substring(12);
			LogUtil.w("==data数据==" + data);
			// The first 4 bytes are passed through intToBytesLittle before being read as a number;
			// if that helper writes the low byte first, "10270000" becomes "00002710", i.e. 10000.
			byte[] b_vdc = DataConvertUtils.intToBytesLittle((int) Long.parseLong(data.substring(0, 8), 16));
			vdc = String.valueOf(Integer.parseInt(DataConvertUtils.bytesToHexString(b_vdc), 16));
			// Each following state value is one byte read as an unsigned number, e.g. "64" gives
			// "100"; kwh and volume are later sent by setDoorLockOther.
			kwh = String.valueOf(Integer.parseInt(data.substring(8, 10), 16));
			lock_switch_state = String.valueOf(Integer.parseInt(data.substring(10, 12), 16));
			door_switch_state = String.valueOf(Integer.parseInt(data.substring(12, 14), 16));
			lock_validation_mode = String.valueOf(Integer.parseInt(data.substring(14, 16), 16));
			normal_open = String.valueOf(Integer.parseInt(data.substring(16, 18), 16));
			volume = String.valueOf(Integer.parseInt(data.substring(18, 20), 16));
			network_state = String.valueOf(Integer.parseInt(data.substring(20, 22), 16));
			network_xinhao = String.valueOf(Integer.parseInt(data.substring(22, 24), 16));
			test_status = String.valueOf(Integer.parseInt(data.substring(24, 26), 16));
			language = String.valueOf(Integer.parseInt(data.substring(26, 28), 16));
			LogUtil.w("==电压==" + vdc);
			LogUtil.w("==电量==" + kwh);
			LogUtil.w("==锁开关状态==" + lock_switch_state);
			LogUtil.w("==门开关状态==" + door_switch_state);
			LogUtil.w("==锁验证模式==" + lock_validation_mode);
			LogUtil.w("==常开状态====" + normal_open);
			LogUtil.w("==音量=======" + volume);
			LogUtil.w("==网络状态==" + network_state);
			LogUtil.w("==网络信号==" + network_xinhao);
			LogUtil.w("==检测状态==" + test_status);
			LogUtil.w("==语言类别==" + language);
			setCmdCode(i + 1);
			String timeStamp = MyDate.getCurrentTime();
			// The current time is sent as six one-byte fields, taken as two-digit decimal pieces
			// from offset 2 of MyDate.getCurrentTime; "15" becomes byte 0x0F. Length 7 counts
			// opcode 16 and these six bytes.
			String cmd = "0716" +
					DataConvertUtils.bytesToHexString(new byte[]{
							(byte) Integer.parseInt(timeStamp.substring(2, 4)),
							(byte) Integer.parseInt(timeStamp.substring(4, 6)),
							(byte) Integer.parseInt(timeStamp.substring(6, 8)),
							(byte) Integer.parseInt(timeStamp.substring(8, 10)),
							(byte) Integer.parseInt(timeStamp.substring(10, 12)),
							(byte) Integer.parseInt(timeStamp.substring(12, 14))});
			LogUtil.w("===setNB==str1==" + cmd);
			int le1 = cmd.length() / 2;
			String xl = DataUtils.getVector_A8_X1(i + 1, zsjm, sbsjm, mac);
			LogUtil.w("======ks_xl==111==" + xl);
			String x9xl = DataUtils.getData_A8_X93(myScrete, xl, i + 1, "FA" + CRC16.SumCheckLRC(DataConvertUtils.hexStringToBytes(cmd), le1) + cmd);
			LogUtil.w("=====user_x93====" + x9xl);
			setSpellPackage(x9xl, "refreshTime", 8);
		} else {
			showBindingDeviceError();
		}
	}

	@Override
	public void resultA8Case8(String result, int i) {
		LogUtil.d("result==8===" + result);
		String subCase8 = result.substring(14);
		LogUtil.d("==subCase8==" + subCase8);
		String ks_xl2 = DataUtils.getVector_A8_X1(i, zsjm, sbsjm, mac);
		LogUtil.d("==Case8==xl==" + ks_xl2);
		String ks_data2 = DataUtils.getData_X9_From(myScrete, subCase8, ks_xl2);
		LogUtil.d("==x9解密数据8==" + ks_data2);
		if (ks_data2.startsWith("00",10)) {
			Message msg = new Message();
			msg.what = 1;
			mHandler2.sendMessage(msg);
			setCmdCode(i + 1);
			// p2pid is sent as the hex of its bytes; length 14 fits a 12-byte id after "1003", and
			// the answer arrives in resultA8Case9.
			String str_p2pid = p2pid;
			byte[] b_p2pid = str_p2pid.getBytes();
			String str_p2p = DataConvertUtils.bytesToHexString(b_p2pid);
			LogUtil.d("===setp2p==str_p2pid==" + str_p2p);
			String cmd = String.format("%02X", 14) + "1003" + str_p2p;
			LogUtil.d("===setp2p==str1==" + cmd);
			int le1 = cmd.length() / 2;
			String xl = DataUtils.getVector_A8_X1(i + 1, zsjm, sbsjm, mac);
			LogUtil.d("======setp2p==xl==" + xl);
			String x9xl = DataUtils.getData_A8_X93(myScrete, xl, i + 1, "FA" + CRC16.SumCheckLRC(DataConvertUtils.hexStringToBytes(cmd), le1) + cmd);
			LogUtil.d("=====setp2p=93===" + x9xl);
			setSpellPackage(x9xl, "setP2P", 9);
		} else{
			showBindingDeviceError();
		}
	}

	@Override
	public void resultA8Case9(String result, int i) {
		LogUtil.d("==setp2p应答==result===" + result);
		String subResult = result.substring(14);
		LogUtil.d("==setp2p应答==" + subResult);
		String ks_xl = DataUtils.getVector_A8_X1(i, zsjm, sbsjm, mac);
		LogUtil.d("==setp2p应答==xl==" + ks_xl);
		String ks_data = DataUtils.getData_X9_From(myScrete, subResult, ks_xl);
		LogUtil.d("==setp2p应答解密==" + ks_data);
		if (ks_data.startsWith("00",10)) {
			mHandler2.sendEmptyMessage(1);
			setCmdCode(i + 1);
			// Length 3 covers 10, 04, 00; the answer arrives in resultA8Case10, which goes on to
			// the heartbeat setting.
			String cmd = String.format("%02X", 3) + "100400";
			LogUtil.d("===设置语言==str1==" + cmd);
			int le1 = cmd.length() / 2;
			String xl = DataUtils.getVector_A8_X1(i + 1, zsjm, sbsjm, mac);
			LogUtil.d("======设置语言==xl==" + xl);
			String x9xl = DataUtils.getData_A8_X93(myScrete, xl, i + 1, "FA" + CRC16.SumCheckLRC(DataConvertUtils.hexStringToBytes(cmd), le1) + cmd);
			LogUtil.d("=====设置语言=93===" + x9xl);
			setSpellPackage(x9xl, "setLanguage", 10);
		} else {
			showBindingDeviceError();
		}
	}

	/**
	 * Posts the versions, power, volume, keys and mcuuid gathered during pairing to the server;
	 * called only after the server add succeeds, and its outcome never changes the pairing flow.
	 */
	public void setDoorLockOther() {
		try {
			Map<String, String> map = new HashMap<>();
			map.put("bleBindKey", screte);
			map.put("bleNbVector", bleNbVector);
			map.put("deviceId", deviceId);
			map.put("mcuuid", mcuuid);
			map.put("power", kwh);
			map.put("firmware", firmware);
			map.put("systemVersion", systemVersion);
			map.put("volume", volume + "");
			map.put("faceVersion", faceVersion);
			map.put("bluetoothVersion", bleVersion);
			map.put("nfcVersion", npcVersion);
			Map<String, String> headerMap = new HashMap<>();
			headerMap.put("token", token);
			System.out.println("====ADDDOORLOCKINFO=====" + HttpUrl.ADDDOORLOCKINFO);
			OkhttpUtil.okHttpPost(HttpUrl.ADDDOORLOCKINFO, map, headerMap, new CallBackUtil.CallBackString() {
				@Override
				public void onFailure(Call call, Exception e) {
					LogUtil.e("======onFailure======" + e.getMessage());
				}

				@Override
				public void onResponse(String response) {
					System.out.println("===response===" + response);
					Map responseMap = JSON.parseObject(response, Map.class);
					try {
						int resultCode = (Integer) responseMap.get("code");
						if (resultCode == 0) {
							System.out.println("===新增电量等信息成功==resultCode=====" + resultCode);
						} else {
							Toast.makeText(getActivity, "新增电量等信息失败", Toast.LENGTH_SHORT).show();
						}
					} catch (Exception e) {
						e.printStackTrace();
						Toast.makeText(getActivity, "解析失败", Toast.LENGTH_SHORT).show();
					}
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	//新增设备
	public void addDoorLock(JSONObject object) {
		try {
			Map<String, String> headerMap = new HashMap<>();
			headerMap.put("token", token);
			System.out.println("====ADDDORLOCKTOKAADAS=====" + HttpUrl.ADDBYDEVICEID);
			OkhttpUtil.okHttpPostJson(HttpUrl.ADDBYDEVICEID, object.toString(), headerMap, new CallBackUtil.CallBackString() {
				@Override
				public void onFailure(Call call, Exception e) {
					LogUtil.e("======onFailure======" + e.getMessage());
					isAddDeviceError = true;
					showBindingDeviceError();
				}

				@Override
				public void onResponse(String response) {
					System.out.println("===response=addDoorLock==" + response);
					Map responseMap = JSON.parseObject(response, Map.class);
					// A response with a "status" key only shows a toast; it doesn't set
					// isAddDeviceError, so pairing can still be reported as done.
					if (!responseMap.containsKey("status")) {
						try {
							int resultCode = (Integer) responseMap.get("code");
							if (resultCode == 0) {
								setDoorLockOther();
								LogUtil.d("====固件信息==批次号==" + batchNumber);
								JSONObject object = new JSONObject();
								object.put("batchNumber", batchNumber);
								object.put("switch4g", str_switch4G);
								object.put("p2pId", p2pid);
								updateDeviceVolume(object);
							} else {
								Toast.makeText(getActivity, "新增失败", Toast.LENGTH_SHORT).show();
								isAddDeviceError = true;
								showBindingDeviceError();
							}
						} catch (Exception e) {
							e.printStackTrace();
							Toast.makeText(getActivity, "解析失败", Toast.LENGTH_SHORT).show();
						}
					} else {
						Toast.makeText(getActivity, "获取数据失败", Toast.LENGTH_SHORT).show();
					}
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Sends the batch number, 4G switch value and p2p id to the server; a non-zero code shows the
	 * server's msg but doesn't stop the pairing.
	 */
	private void updateDeviceVolume(JSONObject object) {
		try {
			Map<String, String> headerMap = new HashMap<>();
			headerMap.put("token", token);
			System.out.println("=======map==33===" + object);
			OkhttpUtil.okHttpPostJson(HttpUrl.ADDA8DOORLOCKINFO, object.toString(), headerMap, new CallBackUtil.CallBackString() {
				@Override
				public void onFailure(Call call, Exception e) {
					// Both callbacks close the base class's progress dialog first, whatever the
					// outcome.
					dismissdialog(myProgressDialog);
					LogUtil.e("======onFailure======" + e.getMessage());
				}

				@Override
				public void onResponse(String response) {
					dismissdialog(myProgressDialog);
					System.out.println("======respons666888===" + response);
					Map responseMap = JSON.parseObject(response, Map.class);
					if (!responseMap.containsKey("status")) {
						try {
							int resultCode = (Integer) responseMap.get("code");
							if (resultCode != 0) {
								Toast.makeText(getActivity, (String) responseMap.get("msg"), Toast.LENGTH_SHORT).show();
							}
						} catch (Exception e) {
							e.printStackTrace();
							Toast.makeText(getActivity, "解析失败", Toast.LENGTH_SHORT).show();
						}
					} else {
						Toast.makeText(getActivity, "获取数据失败", Toast.LENGTH_SHORT).show();
					}
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Uploads all collected keys for deviceId in one request; only a code-0 answer leads to
	 * showBindingDeviceResponse, and any other outcome leaves the user on this screen.
	 */
	public void updateDoorScrete() {
		try {
			JSONObject object = new JSONObject();
			object.put("deviceId", deviceId);
			object.put("key", screteList);
			System.out.println("======json==" + object);
			Map<String, String> headerMap = new HashMap<>();
			headerMap.put("token", token);
			System.out.println("====DOORSCRETEADD=====" + HttpUrl.DOORSCRETEADD);
			OkhttpUtil.okHttpPostJson(HttpUrl.DOORSCRETEADD, object.toString(), headerMap, new CallBackUtil.CallBackString() {
				@Override
				public void onFailure(Call call, Exception e) {
					LogUtil.e("======onFailure======" + e.getMessage());
					Toast.makeText(getActivity, "新增密钥同步失败", Toast.LENGTH_SHORT).show();
					if (dialog_waveView != null) {
						dialog_waveView.dismiss();
					}
				}

				@Override
				public void onResponse(String response) {
					System.out.println("===response===" + response);
					Map responseMap = JSON.parseObject(response, Map.class);
					if (!responseMap.containsKey("status")) {
						try {
							int resultCode = (Integer) responseMap.get("code");
							if (resultCode == 0) {
								Toast.makeText(getActivity, "同步成功", Toast.LENGTH_SHORT).show();
								showBindingDeviceResponse();

							} else {
								// On a refused upload the progress dialog closes, but the lock
								// stays paired and the screen stays open.
								Toast.makeText(getActivity, "新增密钥同步失败", Toast.LENGTH_SHORT).show();
								if (dialog_waveView != null) {
									dialog_waveView.dismiss();
								}
							}
						} catch (Exception e) {
							e.printStackTrace();
							Toast.makeText(getActivity, "解析失败", Toast.LENGTH_SHORT).show();
						}
					} else {
						Toast.makeText(getActivity, "获取数据失败", Toast.LENGTH_SHORT).show();
					}
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Copies the nine user fields of each userList entry into the request; it runs only when at
	 * least one user was read, and its outcome is shown as a toast without affecting key reading.
	 */
	public void updateDoorUsers() {
		try {
			JSONObject object = new JSONObject();
			object.put("deviceId", deviceId);
			JSONArray users = new JSONArray();
			for (int i = 0; i < userList.size(); i++) {
				JSONObject object1=new JSONObject();
				object1.put("lockUserId",userList.get(i).get("lockUserId"));
				object1.put("lockUserName",userList.get(i).get("lockUserName"));
				object1.put("keyNumber",userList.get(i).get("keyNumber"));
				object1.put("lockUserCycle",userList.get(i).get("lockUserCycle"));
				object1.put("endTime",userList.get(i).get("endTime"));
				object1.put("startTime",userList.get(i).get("startTime"));
				object1.put("startInterval",userList.get(i).get("startInterval"));
				object1.put("endInterval",userList.get(i).get("endInterval"));
				object1.put("lockUserLevel",userList.get(i).get("lockUserLevel"));
				users.add(object1);
			}
			object.put("user", users);
			System.out.println("======json==" + object);
			Map<String, String> headerMap = new HashMap<>();
			headerMap.put("token", token);
			OkhttpUtil.okHttpPostJson(HttpUrl.LOCKUSERADD, object.toString(), headerMap, new CallBackUtil.CallBackString() {
				@Override
				public void onFailure(Call call, Exception e) {
					LogUtil.e("======onFailure======" + e.getMessage());
				}

				@Override
				public void onResponse(String response) {
					System.out.println("===response==tb=" + response);
					Map responseMap = JSON.parseObject(response, Map.class);
					if (!responseMap.containsKey("status")) {
						try {
							int resultCode = (Integer) responseMap.get("code");
							if (resultCode == 0) {
								Toast.makeText(getActivity, "用户同步成功", Toast.LENGTH_SHORT).show();
							} else {
								Toast.makeText(getActivity, "同步失败", Toast.LENGTH_SHORT).show();
							}
						} catch (Exception e) {
							e.printStackTrace();
							Toast.makeText(getActivity, "解析失败", Toast.LENGTH_SHORT).show();
						}
					} else {
						Toast.makeText(getActivity, "获取数据失败", Toast.LENGTH_SHORT).show();
					}
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
