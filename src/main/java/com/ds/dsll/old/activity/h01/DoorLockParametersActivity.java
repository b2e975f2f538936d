/*
 * Shows a door lock's parameters. On start it posts the device id to a server and fills in the
 * SID, MAC, battery, IMEI and IMSI views. A pull-to-refresh reconnects to the lock over Bluetooth
 * LE to read its NB network details. That path runs initBluetooth, then GATT connect and service
 * discovery, then a main-thread Handler that steps through message 0 (connected: send the
 * random-code handshake), 1 (device code received: send the encrypted NB query) and 3 (collect
 * fragments, decrypt, display). The GATT callbacks and the handler share state through fields: the
 * connection flag, the counter hh, both random codes, sendType and the fragment buffer.
 */
package com.ds.dsll.old.activity.h01;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.alibaba.fastjson.JSON;
import com.ds.dsll.R;
import com.ds.dsll.module.data.UserData;
import com.ds.dsll.old.okhttputil.CallBackUtil;
import com.ds.dsll.old.okhttputil.OkhttpUtil;
import com.ds.dsll.old.utis.CRC16;
import com.ds.dsll.old.utis.ClientUtils;
import com.ds.dsll.old.utis.DataConvertUtils;
import com.ds.dsll.old.utis.DataUtils;
import com.ds.dsll.old.utis.HttpUrl;
import com.ds.dsll.old.utis.LogUtil;
import com.ds.dsll.old.utis.OTP;
import com.ds.dsll.old.utis.SharePerenceUtils;
import com.ds.dsll.old.utis.Utils;
import com.ds.dsll.old.view.dialog.MyProgressDialog;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;

public class DoorLockParametersActivity extends AppCompatActivity implements OnRefreshListener
{
	public SharePerenceUtils sharePerenceUtils;
	public ImageView img_mscs_back;
	public TextView tv_mscs_imei;
	public TextView tv_mscs_imsi;
	public TextView tv_mscs_sid;
	public TextView tv_mscs_dldj;
	public RelativeLayout tv_mscs_gjbb;
	public TextView tv_mscs_wlzt;
	public TextView tv_mscs_wlxh;
	public TextView tv_mscs_lymac;
	public TextView tv_mscs_ip;
	public SmartRefreshLayout refreshLayout;

	public String token = "";
	public BluetoothAdapter mBluetoothAdapter;
	public BluetoothManager mBluetoothManager;
	public BluetoothDevice device;
	public BluetoothGatt bluetoothGatt;
	public Intent intent;
	/**
	 * These four values come from the launch intent in initData. mac is upper-cased before use as
	 * a Bluetooth address. bleBindKey is the key handed to DataUtils to encrypt and decrypt NB
	 * frames. deviceStatus "0" is shown as offline.
	 */
	public String deviceId = "";
	public String mac = "";
	public String bleBindKey = "";
	public String deviceStatus = "";

	public final String CMD_CODE = "0000";
	public byte[] myScrete;

	/**
	 * Frame counter. It is reset to 0 before the handshake write and compared with the 16-bit code
	 * in bytes 6 and 7 of the reply. It then becomes 1 for the NB query, and the same value
	 * rebuilds the vector when the answer is decrypted.
	 */
	public int hh = 0;
	/**
	 * zsjm is this side's random code, made in initBluetooth. sbsjm is the last 8 hex characters
	 * of the lock's handshake reply. Both feed DataUtils.getVector_X1 together with hh and mac.
	 */
	public String zsjm = "";
	public String sbsjm = "";

	public final String sglmm = "208009";
	public MyProgressDialog myProgressDialog;
	public final String ml_one = "0100";

	/**
	 * CRC16 of the handshake payload, placed right after the F5 lead byte of the handshake frame.
	 */
	public String zsb_crc = "";
	/**
	 * Set by every sendData call, even one that returns early. onCharacteristicChanged reads it to
	 * decide which handler message an incoming notification becomes.
	 */
	public String sendType = "";
	public final String TAG = "DoorLockParametersActivityTAG";
	/**
	 * "ydk" makes initBluetooth open a fresh connection. Handler case 0 sets "ylj" once the write
	 * characteristic is found, and sets "ydk" again on any other case-0 message, such as the
	 * disconnect notice.
	 */
	public String lyljzt = "ydk";//ylj  ydk
	public String sddklj = "false";   //用户手动点击返回  断开连接   被蓝牙自己断开是false   手动点击返回是true

	public final int REQUEST_ENABLE_BT = 555;  //请求开启手机蓝牙

	/**
	 * Handles only REQUEST_ENABLE_BT. If the user switched Bluetooth on, it connects straight to
	 * the lock without showing the progress dialog; otherwise it ends the refresh as failed.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == REQUEST_ENABLE_BT)
		{
			/*判断是否成功打开蓝牙*/
			mBluetoothAdapter = mBluetoothManager.getAdapter();
			if (mBluetoothAdapter.isEnabled())
			{
				device = mBluetoothAdapter.getRemoteDevice(mac.toUpperCase());
				//设备连接
				bluetoothGatt = device.connectGatt(this, false, bluetoothGattCallback); //连接蓝牙服务
				bluetoothGatt.connect();
			} else
			{
				refreshLayout.finishRefresh(false);
			}
		}
	}

	// 获取NB配置信息的数据
	public final String imei = "";
	public final String imsi = "";
	public final String screte = "";
	public final String bleNbVector = "";
	/**
	 * Collects the hex fragments of the NB reply in handler case 3. nbNum counts the fragments of
	 * the current reply. nbLength, read from the first fragment, is the expected body length in
	 * hex characters.
	 */
	public final StringBuffer userSb = new StringBuffer();
	public int nbNum = 0;
	public int nbLength=0;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_door_lock_parameters);
		initData();
	}

	/**
	 * getDeviceInfo runs after token and deviceId are set, because both go into its request.
	 */
	private void initData()
	{
		img_mscs_back = (ImageView) findViewById(R.id.img_mscs_back);
		tv_mscs_sid = (TextView) findViewById(R.id.tv_mscs_sid);
		tv_mscs_gjbb = (RelativeLayout) findViewById(R.id.tv_mscs_gjbb);
		tv_mscs_lymac = (TextView) findViewById(R.id.tv_mscs_lymac);
		tv_mscs_dldj = (TextView) findViewById(R.id.tv_mscs_dldj);
		tv_mscs_wlzt = (TextView) findViewById(R.id.tv_mscs_wlzt);
		tv_mscs_wlxh = (TextView) findViewById(R.id.tv_mscs_wlxh);
		tv_mscs_imei = (TextView) findViewById(R.id.tv_mscs_imei);
		tv_mscs_imsi = (TextView) findViewById(R.id.tv_mscs_imsi);
		tv_mscs_ip = (TextView) findViewById(R.id.tv_mscs_ip);
		refreshLayout = (SmartRefreshLayout) findViewById(R.id.refreshLayout);
		refreshLayout.setOnRefreshListener(this);

		sharePerenceUtils = new SharePerenceUtils(this);
		token = UserData.INSTANCE.getToken();
		intent = getIntent();
		deviceId = intent.getStringExtra("deviceId");
		mac = intent.getStringExtra("mac");
		bleBindKey = intent.getStringExtra("bleBindKey");
		deviceStatus = intent.getStringExtra("deviceStatus");

		getDeviceInfo();

		img_mscs_back.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				finish();
			}
		});

		// Opens the firmware upgrade screen with the same device id, MAC and bind key this screen
		// received.
		tv_mscs_gjbb.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				Intent intent = new Intent(DoorLockParametersActivity.this, FirmwareUpgradeKaadasActivity.class);
				intent.putExtra("deviceId", deviceId);
				intent.putExtra("mac", mac);
				intent.putExtra("bleBindKey", bleBindKey);
				startActivity(intent);
			}
		});
	}

	/**
	 * Runs on each pull-to-refresh. It either starts a new GATT connection or, when already
	 * connected, goes straight to the NB query step.
	 */
	private void initBluetooth()
	{
		// 蓝牙的连接在同步各种数据之前  判断蓝牙是否连接 若未连接则自动连接蓝牙
		if ("ydk".equals(lyljzt))
		{
			// A new random code is made per connection attempt and saved to preferences. The CRC16
			// covers 10 bytes: the 6-byte fixed header plus 4 bytes when zsjm is 8 hex characters.
			zsjm = Utils.genRandomNum();
			sharePerenceUtils.putUserPreferences("zsjm", zsjm);
			String stringByte2 = "080011000020" + zsjm;
			byte[] hexStringToBytes = DataConvertUtils.hexStringToBytes(stringByte2);
			zsb_crc = CRC16.ComputeCrc(hexStringToBytes, 10);

			if (mBluetoothManager == null)
				mBluetoothManager = (BluetoothManager) getSystemService(BLUETOOTH_SERVICE);
			mBluetoothAdapter = mBluetoothManager.getAdapter();
			//判断是否支持蓝牙设备,是否开启蓝牙设备
			if (mBluetoothAdapter == null || !mBluetoothAdapter.isEnabled())
			{
				// 蓝牙没有开启，向用户申请开启
				Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
				startActivityForResult(enableBtIntent, REQUEST_ENABLE_BT);
			} else
			{
				if (device == null)
					device = mBluetoothAdapter.getRemoteDevice(mac.toUpperCase());
				myProgressDialog = new MyProgressDialog(this, R.style.dialog_progress);
				myProgressDialog.setCancelable(true);
				myProgressDialog.show();
				//设备连接
				if (bluetoothGatt != null)
					bluetoothGatt.close();
				bluetoothGatt = device.connectGatt(this, false, bluetoothGattCallback); //连接蓝牙服务
				bluetoothGatt.connect();
			}
		} else
		{
			myProgressDialog = new MyProgressDialog(this, R.style.dialog_progress);
			myProgressDialog.setCancelable(true);
			myProgressDialog.show();
			handler.sendMessage(handler.obtainMessage(1, "connected"));  // 已经连接了  走1的逻辑   接着同步数据
			userSb.setLength(0); //清空
		}
	}


	/**
	 * Built on the main thread, so handleMessage runs on the main looper. The GATT callbacks post
	 * here so protocol steps and view updates happen on that thread.
	 */
	@SuppressLint("HandlerLeak")
	public final Handler handler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			super.handleMessage(msg);
			switch (msg.what)
			{
				case 0:
					if ("已连接".equals(msg.obj))
					{
						try
						{
							// Pauses the main thread 500 ms after the notify descriptor write was
							// queued, before sending the handshake.
							Thread.sleep(500);  //等待500毫秒后再发送数据
							lyljzt = "ylj";
						} catch (InterruptedException e)
						{
							e.printStackTrace();
						}
						// The handshake frame is F5, then the CRC16 from initBluetooth, then the
						// header and zsjm. hh is reset to 0 because the reply is accepted only
						// when its counter equals hh.
						hh = 0;
						sendData("F5" + zsb_crc + "080011000020" + zsjm, "0x11");

					} else
					{
						lyljzt = "ydk";
					}
					break;
				case 1:
					String obj = (String) msg.obj;
					// More than 8 characters are needed so the last 8 can be taken. The
					// 9-character "connected" marker passes this check but keeps the earlier
					// device code.
					if (obj != null && obj.length() > 8)
					{
						if (!obj.equals("connected"))
							sbsjm = obj.substring(obj.length() - 8); // 获取设备随机码
						// The query body is always "02110C" (12 formatted as two hex digits),
						// which is 3 bytes, so i is 3 and the LRC covers those 3 bytes. The frame
						// F5 + LRC + body is then encrypted with bleBindKey and a vector built
						// from the incremented hh.
						String bleNbNum = "0211" + String.format("%02X", 12);
						Log.e(TAG, "=====接收返回值===str1===" + bleNbNum);
						hh = hh + 1;
						int i = bleNbNum.length() / 2;
						String vector = DataUtils.getVector_X1(hh, zsjm, sbsjm, mac);
						String data_x91 = DataUtils.getData_X91(Utils.StringToByte(bleBindKey), vector, hh, "F5" + CRC16.SumCheckLRC(DataConvertUtils.hexStringToBytes(bleNbNum), i) + bleNbNum);
						// The buffer and the fragment count are reset before the write, so the
						// first notification of the reply is taken as the one carrying the length.
						userSb.setLength(0);
						nbNum = 0;
						sendData(data_x91, "nb");
					}
					break;
				case 3:
					String objData = (String) msg.obj;
					// 获取拼包的数据   拼包数据全接完毕 处理数据 解析数据
					userSb.append(objData);
					// The reply is complete once the buffer holds the declared body plus 10 header
					// characters. For example, a length byte of 0x40 gives nbLength 128, so
					// completion comes at 138 characters. The first 16 characters are dropped
					// before decryption, which uses the vector rebuilt from the same hh.
					if (userSb.length() == nbLength + 10)
					{
						objData = userSb.substring(16);
						String vector_X1 = DataUtils.getVector_X1(hh, zsjm, sbsjm, mac);
						String ndtdata = DataUtils.getData_X9_From(Utils.StringToByte(bleBindKey), objData, vector_X1);
						// Characters 8 to 10 of the decrypted text hold the result byte, and "00"
						// means success. The fields sit at fixed offsets: a signal byte at 12-14,
						// then three 20-byte zero-padded ASCII fields at 14-54, 54-94 and 94-134,
						// shown as IMEI, IMSI and IP.
						if ("00".equals(ndtdata.substring(8, 10)))
						{
							refreshLayout.finishRefresh(true);
							myProgressDialog.dismiss();
							Toast.makeText(DoorLockParametersActivity.this, "同步成功", Toast.LENGTH_SHORT).show();

							String lxzt = ndtdata.substring(12, 14);
							String lxhmc = ndtdata.substring(14, 54);
							String lxhcc = ndtdata.substring(54, 94);
							String lxhip = ndtdata.substring(94, 134);
							//在线状态
							if ("0".equals(deviceStatus))
								tv_mscs_wlzt.setText("离线");
							else
								tv_mscs_wlzt.setText("在线");
							// 信号强度
							int strlyqd = get10Str(lxzt);
							tv_mscs_wlxh.setText("" + strlyqd);
							// A decoding error is only printed, so any view not yet updated keeps
							// its earlier text, such as the server's IMEI or IMSI.
							try
							{
								tv_mscs_imei.setText(DataConvertUtils.asciiToString(DataConvertUtils.hexStringToBytes(Utils.StringRemove0(lxhmc))));
								tv_mscs_imsi.setText(DataConvertUtils.asciiToString(DataConvertUtils.hexStringToBytes(Utils.StringRemove0(lxhcc))));
								// A null result from StringRemove0 counts as empty and clears the
								// IP view.
								String strip = Utils.StringRemove0(lxhip) == null ? "" : Utils.StringRemove0(lxhip);
								if (strip.equals(""))
									tv_mscs_ip.setText("");
								else
									tv_mscs_ip.setText(DataConvertUtils.asciiToString(DataConvertUtils.hexStringToBytes(strip)));
							} catch (Exception e)
							{
								e.printStackTrace();
							}
						} else
						{
							refreshLayout.finishRefresh(false);
							myProgressDialog.dismiss();
						}
					}
					break;
				default:
					break;
			}
		}
	};


	/**
	 * 发送数据  tag 记为 sendType（nb、0x11、getNB）
	 */
	public void sendData(String sed_meg, String tag)
	{
		sendType = tag;
		if (bluetoothGatt == null)
		{
			return;
		}
		BluetoothGattService service = bluetoothGatt.getService(ClientUtils.UUID_SERVER);
		if (service == null)
		{
			return;
		}
		BluetoothGattCharacteristic characteristic = service.getCharacteristic(ClientUtils.UUID_CHAR_WRITE);
		bluetoothGatt.setCharacteristicNotification(characteristic, true);
		characteristic.setValue(DataConvertUtils.hexStringToBytes(sed_meg));
		bluetoothGatt.writeCharacteristic(characteristic);
		Log.e(TAG, "sendData 发送数据成功");
	}

	public final BluetoothGattCallback bluetoothGattCallback = new BluetoothGattCallback()
	{
		@Override
		public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic)
		{
			Log.e(TAG, "读取设备onCharacteristicChanged的时候回调 ");
			super.onCharacteristicChanged(gatt, characteristic);
			byte[] value = characteristic.getValue();//获取到数据变化的数据
			String msg = DataConvertUtils.bytesToHexString(value);
			Log.e(TAG, "onCharacteristicChanged 接收到了数据 " + msg);
			byte[] bytes = DataConvertUtils.hexStringToBytes(msg);
			// 获取对应的码
			int r = bytes.length > 7 ? (bytes[6] & 0xff) | ((bytes[7] & 0xff) << 8) : -1;
			Log.e("获取对应的码:", r + "");
			// 获取设备端设备随机码
			if ("0x11".equals(sendType))
			{
				LogUtil.v(hh + "==" + r);
				if (hh == r)
					handler.sendMessage(handler.obtainMessage(1, msg));
			} else if ("nb".equals(sendType))
			{
				if (nbNum == 0)
					nbLength = DataConvertUtils.hexTranslateToDecimal(msg.substring(6, 8)) * 2;
				handler.sendMessage(handler.obtainMessage(3, msg));
				nbNum++;
			}

		}

		@Override
		public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status)
		{
			super.onCharacteristicRead(gatt, characteristic, status);
			Log.e(TAG, "读取设备Charateristic的时候回调 ");
			if (status == BluetoothGatt.GATT_SUCCESS)
			{
				Log.e(TAG, "读取设备Charateristic的时候回调 " + characteristic.getValue());
			}
		}

		@Override
		public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status)
		{
			super.onCharacteristicWrite(gatt, characteristic, status);
			Log.e(TAG, "当向设备的写入Charateristic的时候调用");
			if (status == BluetoothGatt.GATT_SUCCESS)
			{
				Log.e(TAG, "当向设备的写入Charateristic的时候调用====" + characteristic.getValue().toString());
			}
		}

		@Override
		public void onDescriptorRead(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status)
		{
			Log.i(TAG, "当向设备Descriptor中读取数据回调成功");
		}

		@Override
		public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status)
		{
			Log.i(TAG, "当向设备Descriptor中写数据回调成功");
		}

		@Override
		public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState)
		{
			super.onConnectionStateChange(gatt, status, newState);
			if (newState == BluetoothProfile.STATE_CONNECTED)
			{ //判断当前状态是不是连接状态
				Log.e(TAG, "onConnectionStateChange 连接成功");
				gatt.discoverServices(); //开启发现服务事件
			} else if (newState == BluetoothProfile.STATE_CONNECTING)
			{
				Log.e(TAG, "onConnectionStateChange 连接中......");
			} else if (newState == BluetoothProfile.STATE_DISCONNECTED)
			{
				refreshLayout.finishRefresh(false);
				myProgressDialog.dismiss();
				Log.e(TAG, "onConnectionStateChange 连接断开");
				handler.sendMessage(handler.obtainMessage(0, "断开连接"));
				// 当是手动点击断开连接的时候才断开
				if ("true".equals(sddklj))
				{
					bluetoothGatt.close();
				}
			} else if (newState == BluetoothProfile.STATE_DISCONNECTING)
			{
				Log.e(TAG, "onConnectionStateChange 连接断开中......");
			}
		}

		@Override
		public void onServicesDiscovered(BluetoothGatt gatt, int status)
		{
			super.onServicesDiscovered(gatt, status);
			Log.e(TAG, "onServicesDiscovered 设置通知 1111");
			//获取设备中的服务
			BluetoothGattService service = bluetoothGatt.getService(ClientUtils.UUID_SERVER);
			if (service != null)
			{
				//判断是否有UUID_CHAR_WRITE写入数据的特征值
				if (service.getCharacteristic(ClientUtils.UUID_CHAR_WRITE) != null)
				{
					Log.i(TAG, ">>>已找到写入数据的特征值!");
					handler.sendMessage(handler.obtainMessage(0, "已连接"));  //连接成功
				} else
				{
					Log.e(TAG, ">>>该UUID无写入数据的特征值!");
				}
				//获取读取数据特征是的返回值
				BluetoothGattCharacteristic readCharacteristic = service.getCharacteristic(ClientUtils.UUID_CHAR_READ);
				if (readCharacteristic != null)
				{
					Log.i(TAG, ">>>已找到读取数据的特征值!" + readCharacteristic.getValue());
					handler.sendMessage(handler.obtainMessage(1, readCharacteristic.getValue()));
					// Notifications on the read characteristic are enabled locally and on the
					// lock, by writing ENABLE_NOTIFICATION_VALUE to its ClientUtils.UUID_CNFIG
					// descriptor. Replies reach onCharacteristicChanged through these
					// notifications.
					gatt.setCharacteristicNotification(readCharacteristic, true);
					BluetoothGattDescriptor descriptor = readCharacteristic.getDescriptor(ClientUtils.UUID_CNFIG);
					descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
					gatt.writeDescriptor(descriptor);
				} else
				{
					Log.e(TAG, ">>>该UUID无读取数据的特征值!");
				}
			}
		}
	};

	/*
	 * 获取设备信息
	 * */
	public void getDeviceInfo()
	{
		myProgressDialog = new MyProgressDialog(this, R.style.dialog_progress);
		myProgressDialog.setCancelable(true);
		myProgressDialog.show();
		try
		{
			Map<String, String> param = new HashMap<>();
			param.put("deviceId", deviceId);
			Map<String, String> header = new HashMap<>();
			header.put("token", token);
			OkhttpUtil.okHttpPost(HttpUrl.GETDOORLOCKINFO, param, header, new CallBackUtil.CallBackString()
			{
				@Override
				public void onFailure(Call call, Exception e)
				{
					myProgressDialog.dismiss();
					LogUtil.e("======onFailure======" + e.getMessage());
				}

				@Override
				public void onResponse(String response)
				{
					myProgressDialog.dismiss();
					Map<String, Object> maps = JSON.parseObject(response, Map.class);
					//错误返回 status
					if (maps.containsKey("status"))
					{
						Toast.makeText(DoorLockParametersActivity.this, "获取数据失败", Toast.LENGTH_SHORT).show();
					} else
					{
						try
						{
							if ((int) maps.get("code") == 0)
							{
								Map<String, Object> data = (Map<String, Object>) maps.get("data");
								// CRC32 计算
								int CRC32 = 0;
								byte[] byt = DataConvertUtils.hexStringToBytes((String) data.get("mcuuid"));
								CRC32 = (int) OTP.getCRC32(byt);
								String CRC32hex = OTP.encodeHEX(CRC32);
								CRC32hex = OTP.addZeroForNum(CRC32hex, 8); // SID号
								tv_mscs_sid.setText(CRC32hex);
								tv_mscs_lymac.setText(mac);
								tv_mscs_dldj.setText(data.get("power") + "%");
								tv_mscs_imei.setText(String.valueOf(data.get("imei")));
								tv_mscs_imsi.setText(String.valueOf(data.get("imsi")));

							} else
							{
								Toast.makeText(DoorLockParametersActivity.this, (String) maps.get("msg"), Toast.LENGTH_SHORT).show();
							}
						} catch (Exception e)
						{
							e.printStackTrace();
							Toast.makeText(DoorLockParametersActivity.this, "解析失败", Toast.LENGTH_SHORT).show();
						}
					}
				}
			});


		} catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Marks the disconnect as user-initiated before disconnecting, so the state callback sees it.
	 * Clearing mBluetoothManager makes a later initBluetooth fetch it again.
	 */
	@Override
	public void onBackPressed()
	{
		super.onBackPressed();
		if (bluetoothGatt != null)
		{
			sddklj = "true";
			bluetoothGatt.disconnect();
			bluetoothGatt.close();
		}
		mBluetoothManager = null;
	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();

		// The GATT client is released whenever the screen is destroyed, whether or not back was
		// pressed.
		if (bluetoothGatt != null)
		{
			LogUtil.e("销毁参数页面关闭bluetoothGatt");
			bluetoothGatt.disconnect();
			bluetoothGatt.close();
		}
		mBluetoothManager = null;
	}

	// 拼包数据发送
	private void sendSpellPackage(String sendInfo)
	{
		List<String> indexList = new ArrayList<>();
		// 按64个字符分包，余下不足64的部分单独成包
		int no = sendInfo.length() % 64;
		if (no != 0)
		{
			for (int i = 0; i < sendInfo.length() - no; i = i + 64)
			{
				indexList.add(sendInfo.substring(i, i + 64));
			}
			indexList.add(sendInfo.substring(sendInfo.length() - no));
		} else
		{
			for (int i = 0; i < sendInfo.length(); i = i + 64)
			{
				indexList.add(sendInfo.substring(i, i + 64));
			}
		}
		for (String item : indexList)
		{
			System.err.println(item);
			Log.e("DoorLockParametersActivityTAG", "拼包数据:" + item);
			sendData(item, "getNB");
			try
			{
				Thread.sleep(500);
			} catch (InterruptedException e)
			{
				e.printStackTrace();
			}
		}
	}

	/**
	 * 16进制转10进制
	 */
	public int get10Str(String hexStr)
	{
		String[] sixteen = {"a", "b", "c", "d", "e", "f"};
		for (int i = hexStr.length() - 1; i >= 0; i--)
		{
			String data = hexStr.substring(i, i + 1);
			int index = 0;
			boolean no = false;
			for (int k = 0; k < sixteen.length; k++)
			{
				if (data.equalsIgnoreCase(sixteen[k]))
				{
					no = true;
					index = k;
				}
			}

			if (no)
			{
				data = "1" + index + "";
			}

			Integer val = Integer.parseInt(data);
		}
		// The result comes from this base-16 parse: "1F" gives 31. A string with non-hex
		// characters throws NumberFormatException.
		return Integer.parseInt(hexStr, 16);
	}

	/**
	 * Pull-to-refresh restarts the Bluetooth sequence. The refresh ends in handler case 3, on a
	 * disconnect, or when enabling Bluetooth is declined.
	 */
	@Override
	public void onRefresh(@NonNull RefreshLayout refreshLayout)
	{
		initBluetooth();
	}
}
