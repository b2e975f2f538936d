/*
 * Lets the user view and change a smart lock's sound, doorbell, brightness, door-left-open and
 * name settings. On start it reads the device identifiers and the Bluetooth bind key from the
 * launching intent. It then fetches the current settings from the server and shows them in
 * switches, labels and the four volume buttons. For lock-side settings, a click stores the target
 * value in a field and sets type; resultA8Case1 builds the matching encrypted frame in
 * switchExecutiveCommand, and a resultA8Case handler decrypts the lock's answer. Only a confirmed
 * answer leads to updateDeviceVolume saving the value, whose success triggers a full refetch;
 * brightness, doorbell push and the name go to the server alone.
 */
package com.ds.dsll.old.activity.a8;

import android.content.Intent;
import android.graphics.Color;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.ds.dsll.R;
import com.ds.dsll.module.data.UserData;
import com.ds.dsll.old.okhttputil.CallBackUtil;
import com.ds.dsll.old.okhttputil.OkhttpUtil;
import com.ds.dsll.old.utis.CRC16;
import com.ds.dsll.old.utis.DataConvertUtils;
import com.ds.dsll.old.utis.DataUtils;
import com.ds.dsll.old.utis.HttpUrl;
import com.ds.dsll.old.utis.LogUtil;
import com.ds.dsll.old.utis.MesageEventBus;
import com.ds.dsll.old.utis.Utils;
import com.ds.dsll.old.view.ActionSheet;
import com.ds.dsll.old.view.dialog.CustomShowDialog;
import com.ds.dsll.product.a8.ui.base.BaseBluetoothActivity;
import com.ds.dsll.product.lock.core.LockType;

import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;

import org.greenrobot.eventbus.EventBus;

public class ScreenSettingsActivity extends BaseBluetoothActivity implements SeekBar.OnSeekBarChangeListener {

  public TextView tv_room_title;
  public TextView tv_luminance;//亮度数值
  /**
   * Floating label above the seek bar; onProgressChanged moves it sideways in step with the
   * progress.
   */
  public TextView img_bgt;//亮度数值背景图
  public SeekBar mSeekBarIndicated;
  public TextView tv_volume_0, tv_volume_di, tv_volume_zhong, tv_volume_gao;
  public Switch switch_doorbell_push;//门铃推送
  public Switch switch_bell_volume_0or15;//门铃音量
  public RelativeLayout rl_room_update;//房间更新
  public TextView room_name;//房间名
  public ImageView img_msset_back;
  public DisplayMetrics displaysMetrics;
  /**
   * Raw screen width in pixels, used only to derive fDensity.
   */
  public double width;
  /**
   * Pixels per seek bar step: the screen width less 40dp, divided into 147 parts.
   */
  public double fDensity;
  public boolean isSlide;
  /**
   * Last progress reported by the seek bar, read as a percentage and scaled to 0–255 when saved.
   */
  public int numbers;
  public Intent intent;
  /**
   * Holds the fetched raw value until getDeviceOtherInfo converts it to a percentage in place.
   */
  public int screenLuminance = 0;
  public String token = "";
  public String doorbell_push = "";
  public String deviceName = "";
  public String deviceId = "";
  public String deviceDetaiMapper = "";
  public String mac = "";
  public String bleBindKey = "";
  /**
   * Selects the command switchExecutiveCommand builds: "volume", "doorbell_volume" or
   * "setDoorOpen". Any other value sends nothing.
   */
  public String type = "";
  public String deviceStatus = "";
  public String doorbellCall = "";
  public String userId = "";
  /**
   * Battery level from the intent. It defaults to 0, so a missing extra counts as low (at or below
   * 20).
   */
  public int power = 0;
  /**
   * Becomes nonzero after the low-battery warning has been shown once, so later doorbell push taps
   * are saved.
   */
  public int index;
  public RelativeLayout rl_doorbell_layout;
  public RelativeLayout rl_pm_layout;
  /**
   * Set to 0, 5, 10 or 15 by the volume buttons before the command is built.
   */
  public int volume = 0;//门锁音量
  /**
   * Set to 0 or 15 by the switch. A missing server value defaults to 16.
   */
  public int doorbellVolume = 0;//门铃音量
  public String p2pId = "";
  public Switch switch_door_not_closed, switch_door_not_opened;
  /**
   * Last door-left-open seconds confirmed by the server; int_closed_await falls back to it when
   * the lock rejects a change.
   */
  public int doorOpen = 0;//门未关
  /**
   * Pending seconds sent to the lock: 0 turns the feature off.
   */
  public int int_closed_await = 0;//门未关锁门倒计时
  public RelativeLayout rl_not_opened_await, rl_not_closed_await;
  public TextView tv_not_closed_await, tv_not_opened_await;

  @Override
  public void initData() {
    super.initData();
    // Token and user id come from the session singleton and go with every server call made here.
    token = UserData.INSTANCE.getToken();
    userId = UserData.INSTANCE.getUserId();
    intent = getIntent();
    deviceId = intent.getStringExtra("deviceId");
    deviceName = intent.getStringExtra("deviceName");
    p2pId = intent.getStringExtra("p2pId");
    mac = intent.getStringExtra("mac");
    bleBindKey = intent.getStringExtra("bleBindKey");
    deviceStatus = intent.getStringExtra("deviceStatus");
    deviceDetaiMapper = intent.getStringExtra("deviceDetaiMapper");
    power = intent.getIntExtra("power", 0);
  }

  @Override
  public void initView() {
    img_msset_back = findViewById(R.id.left_image_view);
    tv_room_title = findViewById(R.id.center_text_view);
    tv_luminance = findViewById(R.id.tv_luminance);
    img_bgt = findViewById(R.id.img_bgt);
    mSeekBarIndicated = findViewById(R.id.mSeekBarIndicated);
    mSeekBarIndicated.setOnSeekBarChangeListener(this);
    tv_volume_0 = findViewById(R.id.tv_volume_0);
    tv_volume_di = findViewById(R.id.tv_volume_di);
    tv_volume_zhong = findViewById(R.id.tv_volume_zhong);
    tv_volume_gao = findViewById(R.id.tv_volume_gao);
    switch_doorbell_push = findViewById(R.id.switch_doorbell_push);
    switch_bell_volume_0or15 = findViewById(R.id.switch_bell_volume_0or15);
    rl_room_update = findViewById(R.id.rl_room_update);
    room_name = findViewById(R.id.room_name);
    rl_pm_layout = findViewById(R.id.rl_pm_layout);
    rl_doorbell_layout = findViewById(R.id.rl_doorbell_layout);
    tv_room_title.setText("声音设置");
    switch_door_not_closed = findViewById(R.id.switch_door_not_closed);
    switch_door_not_opened = findViewById(R.id.switch_door_not_opened);
    rl_not_opened_await = findViewById(R.id.rl_not_opened_await);
    rl_not_closed_await = findViewById(R.id.rl_not_closed_await);
    tv_not_closed_await = findViewById(R.id.tv_not_closed_await);
    tv_not_opened_await = findViewById(R.id.tv_not_opened_await);
    switch_bell_volume_0or15.setOnClickListener(this);
    switch_door_not_closed.setOnClickListener(this);
    rl_not_opened_await.setOnClickListener(this);
    rl_not_closed_await.setOnClickListener(this);
    tv_not_closed_await.setOnClickListener(this);
    tv_not_opened_await.setOnClickListener(this);
    rl_room_update.setOnClickListener(this);
    displaysMetrics = getResources().getDisplayMetrics();
    width = displaysMetrics.widthPixels;
    // Example: if the width less 40dp is 882 px, fDensity is 882 / 147 = 6.0, so progress 50 sits
    // 300 px in.
    fDensity = (width - Utils.dip2px(this, 40)) / 147.00;
    RelativeLayout.LayoutParams linearParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    // numbers is whatever progress was last recorded, 0 before any change, so the label starts at
    // margin 0 reading "0%".
    linearParams.leftMargin = (int) (numbers * fDensity);
    img_bgt.setLayoutParams(linearParams);
    img_bgt.setText(numbers + "%");
    room_name.setText(deviceName);
    tv_volume_0.setOnClickListener(this);
    tv_volume_di.setOnClickListener(this);
    tv_volume_zhong.setOnClickListener(this);
    tv_volume_gao.setOnClickListener(this);
    img_msset_back.setOnClickListener(this);
    tv_room_title.setOnClickListener(this);
    switch_doorbell_push.setOnClickListener(this);
  }

  @Override
  public void setDataToView() {
    super.setDataToView();
    // Devices for which LockType.hasRTC is false lose the pm and doorbell sections; the settings
    // fetch still runs.
    if (!LockType.hasRTC(deviceDetaiMapper)) {
      rl_pm_layout.setVisibility(View.GONE);
      rl_doorbell_layout.setVisibility(View.GONE);
    }
    getDeviceOtherInfo();
  }

  /**
   * Records the command kind for switchExecutiveCommand, so it must run before the lock's answer
   * reaches resultA8Case1.
   */
  private void showProgressDialog(String type) {
    this.type = type;
    showLoading();
  }

  @Override
  public void resultA8Case6(String ret, int cmdCode) {
    LogUtil.d("==语音提示音量应答==result===" + ret);
    // The first 14 hex characters (7 bytes) are dropped; only the rest is encrypted payload.
    String subCase5 = ret.substring(14);
    LogUtil.d("==语音提示音量应答==" + subCase5);
    // The vector depends on the command code and both random codes, so it must match the one used
    // when the request was encrypted.
    String xl = DataUtils.getVector_A8_X1(cmdCode, zsjm, sbsjm, mac);
    LogUtil.d("==语音提示音量应答==xl==" + xl);
    String data_x9_from = DataUtils.getData_X9_From(Utils.StringToByte(bleBindKey), subCase5, xl);
    LogUtil.d("==语音提示音量应答解密==" + data_x9_from);
    dismissLoading();
    // Success means the decrypted text holds "00" at characters 10 and 11.
    if (data_x9_from.startsWith("00", 10)) {
      LogUtil.d("==语音提示音量成功==");
      JSONObject jsonObject = new JSONObject();
      jsonObject.put("volume", volume + "");
      jsonObject.put("voicePromptVolume", volume + "");
      jsonObject.put("p2pId", p2pId);
      updateDeviceVolume(jsonObject);
    }
  }

  @Override
  public void resultA8Case7(String ret, int cmdCode) {
    LogUtil.d("==门铃音量回调===" + ret);
    String subCase5 = ret.substring(14);
    LogUtil.d("==门铃音量subCase5==" + subCase5);
    String xl = DataUtils.getVector_A8_X1(cmdCode, zsjm, sbsjm, mac);
    LogUtil.d("==门铃音量Case5==xl==" + xl);
    String data_x9_from = DataUtils.getData_X9_From(Utils.StringToByte(bleBindKey), subCase5, xl);
    LogUtil.d("==门铃音量X9解密==" + data_x9_from);
    dismissLoading();
    // Answers of 12 characters or fewer are reported as failure without touching the switch.
    if (data_x9_from.length() > 12) {
      if (data_x9_from.startsWith("00", 10)) {
        LogUtil.d("==设置门铃音量成功==");
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("doorbellVolume", doorbellVolume + "");
        jsonObject.put("p2pId", p2pId);
        updateDeviceVolume(jsonObject);
      } else {
        Toast.makeText(this, "设置失败", Toast.LENGTH_SHORT).show();
        // Reverts the switch, which the click had already toggled. Example: turning it off set
        // doorbellVolume to 0, so this checks it again; turning it on set 15, so this unchecks it.
        switch_bell_volume_0or15.setChecked(doorbellVolume == 0);
      }
    } else {
      Toast.makeText(this, "设置失败", Toast.LENGTH_SHORT).show();
    }
  }

  @Override
  public void resultA8Case5(String result, int cmdCode) {
    // orderDecode does the same strip, vector and decrypt steps as the other handlers; only the
    // log labels differ.
    String dataString = orderDecode(result, cmdCode, "==门未关回调===", "==门未关subCase5==", "==门未关Case5==xl==", "==门未关X9解密==");

    // The label and switch are updated from the sent value right away. The refetch after saving
    // then replaces them with the server's values. On failure the switch goes back.
    if (dataString.startsWith("00", 10)) {
      LogUtil.d("==设置成功==");
      tv_not_closed_await.setText(int_closed_await + "S");
      switch_door_not_closed.setChecked(int_closed_await > 0);
      dismissLoading();
      JSONObject jsonObject = new JSONObject();
      jsonObject.put("doorOpen", int_closed_await + "");
      jsonObject.put("p2pId", p2pId);
      updateDeviceVolume(jsonObject);
    } else {
      Toast.makeText(this, "设置失败", Toast.LENGTH_SHORT).show();
      // Restoring the pending value from doorOpen keeps the next toggle or retry starting from the
      // confirmed state.
      int_closed_await = doorOpen;
      switch_door_not_closed.setChecked(doorOpen > 0);
      dismissLoading();
    }
  }

  /**
   * The four label strings only prefix the log lines. The return value is the decrypted answer
   * that callers test for "00" at index 10.
   */
  private String orderDecode(String result, int cmdCode, String t, String t1, String t2, String t3) {
    LogUtil.d(t + result);
    String subCase5 = result.substring(14);
    LogUtil.d(t1 + subCase5);
    String xl = DataUtils.getVector_A8_X1(cmdCode, zsjm, sbsjm, mac);
    LogUtil.d(t2 + xl);
    String data_x9_from = DataUtils.getData_X9_From(Utils.StringToByte(bleBindKey), subCase5, xl);
    LogUtil.d(t3 + data_x9_from);

    return data_x9_from;
  }

  /**
   * Each view gets the drawable paired with it. Callers give the selected button the lan_14dp
   * background and the other three the 93_3dp one.
   */
  private void setVolumeBg(TextView vo_0, int s0, TextView vo_di, int s1, TextView vo_zhong, int s2, TextView vol_gao, int s3) {
    vo_0.setBackgroundResource(s0);
    vo_di.setBackgroundResource(s1);
    vo_zhong.setBackgroundResource(s2);
    vol_gao.setBackgroundResource(s3);
  }

  /**
   * Posts the device id, with the token in the second map, and on success overwrites every setting
   * field and control from the server's answer. It runs both at start and after each save.
   */
  public void getDeviceOtherInfo() {
    showLoading();
    try {
      final Map<String, String> params = new HashMap<>();

      params.put("deviceId", deviceId);

      Map<String, String> map = new HashMap<>();
      map.put("token", token);

      OkhttpUtil.okHttpPost(HttpUrl.GETDOORLOCKINFO, params, map, new CallBackUtil.CallBackString() {
        @Override
        public void onFailure(Call call, Exception e) {
          dismissLoading();
          LogUtil.e("======onFailure======" + e.getMessage());
        }

        @Override
        public void onResponse(String response) {
          dismissLoading();
          Map data = JSON.parseObject(response, Map.class);
          // A response carrying a "status" key is treated as failure before code is read.
          if (data.containsKey("status")) {
            Toast.makeText(ScreenSettingsActivity.this, "获取数据失败", Toast.LENGTH_SHORT).show();
            return;
          }
          try {
            // The cast fails for a non-integer code; the resulting exception is caught below and
            // shown as a parse failure.
            if ((int) data.get("code") == 0) {
              Map result = (Map) data.get("data");
              // Defaults for missing keys: brightness 0, doorbell push "1", door-left-open 6
              // seconds, lock volume 0 and doorbell volume 16.
              screenLuminance = result.get("screenLuminance") == null ? 0 : Integer.parseInt(result.get("screenLuminance").toString());
              doorbellCall = result.get("doorbellCall") == null ? "1" : result.get("doorbellCall").toString();//门铃开关
              doorOpen = result.get("doorOpen") == null ? 6 : Integer.parseInt(result.get("doorOpen").toString());//门未关限时
              // Keeps the pending value in step with the server, so a later failed change reverts
              // to what was fetched.
              int_closed_await = doorOpen;
              LogUtil.e("======screenLuminance:====" + screenLuminance);
              // Converts 0–255 to a percentage with integer division: 255 gives 100, and 128 gives
              // 12800 / 255 = 50.
              screenLuminance = screenLuminance * 100 / 255;
              tv_luminance.setText(screenLuminance + "%");
              volume = result.get("volume") == null ? 0 : Integer.parseInt(result.get("volume").toString());//门锁音量
              doorbellVolume = result.get("doorbellVolume") == null ? 16 : Integer.parseInt(result.get("doorbellVolume").toString());//门铃音量
              LogUtil.e("volume:" + volume);
              LogUtil.e("doorbellVolume:" + doorbellVolume);
              // A value from 1 to 10 leaves the switch as it was; the default 16 checks it.
              if (doorbellVolume > 10) {
                switch_bell_volume_0or15.setChecked(true);
              } else if (doorbellVolume == 0) {
                switch_bell_volume_0or15.setChecked(false);
              }
              // Bands: 1–5 lights the low button, 6–10 middle, above 10 high, 0 off. A negative
              // value lights none. The buttons send 0, 5, 10 and 15, one per band.
              if (volume <= 5 && volume > 0) {
                tv_volume_di.setTextColor(Color.WHITE);
                tv_volume_zhong.setTextColor(0xe6232b3b);
                tv_volume_gao.setTextColor(0xe6232b3b);
                tv_volume_0.setTextColor(0xe6232b3b);

                setVolumeBg(tv_volume_di, R.drawable.login_btn_bg_lan_14dp_selector, tv_volume_zhong, R.drawable.login_btn_bg_93_3dp_selector, tv_volume_gao, R.drawable.login_btn_bg_93_3dp_selector, tv_volume_0, R.drawable.login_btn_bg_93_3dp_selector);

              } else if (volume > 5 && volume <= 10) {
                tv_volume_di.setTextColor(0xe6232b3b);
                tv_volume_zhong.setTextColor(Color.WHITE);
                tv_volume_gao.setTextColor(0xe6232b3b);
                tv_volume_0.setTextColor(0xe6232b3b);

                setVolumeBg(tv_volume_di, R.drawable.login_btn_bg_93_3dp_selector, tv_volume_zhong, R.drawable.login_btn_bg_lan_14dp_selector, tv_volume_gao, R.drawable.login_btn_bg_93_3dp_selector, tv_volume_0, R.drawable.login_btn_bg_93_3dp_selector);
              } else if (volume > 10) {
                tv_volume_di.setTextColor(0xe6232b3b);
                tv_volume_zhong.setTextColor(0xe6232b3b);
                tv_volume_gao.setTextColor(Color.WHITE);
                tv_volume_0.setTextColor(0xe6232b3b);

                setVolumeBg(tv_volume_di, R.drawable.login_btn_bg_93_3dp_selector, tv_volume_zhong, R.drawable.login_btn_bg_93_3dp_selector, tv_volume_gao, R.drawable.login_btn_bg_lan_14dp_selector, tv_volume_0, R.drawable.login_btn_bg_93_3dp_selector);
              } else if (volume == 0) {
                tv_volume_di.setTextColor(0xe6232b3b);
                tv_volume_zhong.setTextColor(0xe6232b3b);
                tv_volume_gao.setTextColor(0xe6232b3b);
                tv_volume_0.setTextColor(Color.WHITE);

                setVolumeBg(tv_volume_di, R.drawable.login_btn_bg_93_3dp_selector, tv_volume_zhong, R.drawable.login_btn_bg_93_3dp_selector, tv_volume_gao, R.drawable.login_btn_bg_93_3dp_selector, tv_volume_0, R.drawable.login_btn_bg_lan_14dp_selector);
              }
              // Values other than "0" and "1" leave the switch unchanged.
              if (doorbellCall.equals("0")) {
                switch_doorbell_push.setChecked(false);
              } else if (doorbellCall.equals("1")) {
                switch_doorbell_push.setChecked(true);
              }
              // A negative value leaves both the label and the switch unchanged.
              if (doorOpen == 0) {
                tv_not_closed_await.setText("0S");
                switch_door_not_closed.setChecked(false);
              } else if (doorOpen > 0) {
                tv_not_closed_await.setText(doorOpen + "S");
                switch_door_not_closed.setChecked(true);
              }
            } else {
              Toast.makeText(ScreenSettingsActivity.this, (String) data.get("msg"), Toast.LENGTH_SHORT).show();
            }
          } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(ScreenSettingsActivity.this, "解析失败", Toast.LENGTH_SHORT).show();
          }
        }
      });
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * Sends the new name by GET. Only on success does deviceName change; it then broadcasts
   * "com.update" and posts a sticky event carrying the name. On failure or a bad response the
   * label goes back to deviceName, which still holds the old name.
   */
  private void editDevice(final String name) {
    try {
      final Map<String, String> params = new HashMap<>();

      params.put("deviceId", deviceId);
      params.put("deviceName", name);
      params.put("userId", userId);

      Map<String, String> map = new HashMap<>();
      map.put("token", token);

      OkhttpUtil.okHttpGet(HttpUrl.EDITA8S8DEVICE, params, map, new CallBackUtil.CallBackString() {
        @Override
        public void onFailure(Call call, Exception e) {
          LogUtil.e("======onFailure======" + e.getMessage());
          room_name.setText(deviceName);
        }

        @Override
        public void onResponse(String response) {
          Map data = JSON.parseObject(response, Map.class);
          try {
            if ((int) data.get("code") == 0) {

              Toast.makeText(ScreenSettingsActivity.this, "修改成功", Toast.LENGTH_SHORT).show();
              room_name.setText(name);
              deviceName = name;
              Intent data1 = new Intent();
              data1.setAction("com.update");
              data1.putExtra("event", "unbindingDevice");
              // The broadcast and the sticky event let other screens pick up the new name; the
              // sticky post keeps it for subscribers that register later.
              sendBroadcast(data1);
              MesageEventBus mes = new MesageEventBus();
              mes.setMsg(name);
              mes.setTitleCode("titleCode");
              EventBus.getDefault().postSticky(mes);
              LogUtil.v("cqonDestroy_deviceName" + deviceName);
            } else {
              room_name.setText(deviceName);
              Toast.makeText(ScreenSettingsActivity.this, (String) data.get("msg"), Toast.LENGTH_SHORT).show();
            }
          } catch (Exception e) {
            e.printStackTrace();
            room_name.setText(deviceName);
            Toast.makeText(ScreenSettingsActivity.this, "网络连接失败", Toast.LENGTH_SHORT).show();
          }
        }
      });
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  /*****************************切换要执行的指令***********************************/
  private void switchExecutiveCommand(int cmdCodes) {
    if (type.equals("volume")) {// 门锁音量
      // Example: volume 15 gives "03" + "1002" + "0F" = "0310020F", 4 bytes for the LRC.
      String cmd = String.format("%02X", 3) + "1002" + String.format("%02X", volume);
      LogUtil.d("===setNB==str1==" + cmd);
      String xl = DataUtils.getVector_A8_X1(cmdCodes, zsjm, sbsjm, mac);
      LogUtil.d("======ks_xl==111==" + xl);
      // Frame sent = "FA" + SumCheckLRC over the plaintext's cmd.length()/2 bytes + plaintext. It
      // is then encrypted with bleBindKey and a vector built from the command code.
      String user = DataUtils.getData_A8_X93(Utils.StringToByte(bleBindKey), xl, cmdCodes, "FA" + CRC16.SumCheckLRC(DataConvertUtils.hexStringToBytes(cmd),
          cmd.length() / 2) + cmd);
      LogUtil.d("=====user_x93====" + user);
      // The filter lengths 10, 7 and 5 match the numbers onClick passes to setData for these
      // commands.
      int filterLen = 10;
      setSpellPackage(user, "setVolume", filterLen);
    } else if (type.equals("doorbell_volume")) {// 门铃音量
      String cmd = String.format("%02X", 3) + "100A" + String.format("%02X", doorbellVolume);
      LogUtil.d("===setNB==str1==" + cmd);
      String xl = DataUtils.getVector_A8_X1(cmdCodes, zsjm, sbsjm, mac);
      LogUtil.d("======ks_xl==111==" + xl);
      String user = DataUtils.getData_A8_X93(Utils.StringToByte(bleBindKey), xl, cmdCodes, "FA" + CRC16.SumCheckLRC(DataConvertUtils.hexStringToBytes(cmd),
          cmd.length() / 2) + cmd);
      LogUtil.d("=====user_x93====" + user);
      int filterLen = 7;
      setSpellPackage(user, "doorbell_volume", filterLen);
    } else if (type.equals("setDoorOpen")) {// 设置门未关
      // Example: 30 seconds gives "0310081E". createX93 builds the same FA + LRC + plaintext frame
      // as the branches above.
      String cmd = String.format("%02X", 3) + "1008" + String.format("%02X", int_closed_await);
      LogUtil.d("====setDoorOpen=str====" + cmd);
      String user = createX93(cmdCodes, cmd);
      LogUtil.d("=====user_x93====" + user);
      int filterLen = 5;
      setSpellPackage(user, "setDoorOpen", filterLen);
    }
  }

  /**
   * Reads the switch after the click has already toggled it: checked sends "1", unchecked "0".
   * Only the server is updated, with no lock command.
   */
  private void initBattery() {
    if (!switch_doorbell_push.isChecked()) {
      doorbell_push = "0";
    } else {
      doorbell_push = "1";
    }
    JSONObject jsonObject = new JSONObject();
    jsonObject.put("doorbellCall", doorbell_push);
    jsonObject.put("p2pId", p2pId);
    updateDeviceVolume(jsonObject);
  }

  /**
   * Saves a partial settings object through ReportParam. Success refetches everything, so fields
   * and labels set ahead of time are replaced by the server's values. Failure shows the server
   * message.
   */
  public void updateDeviceVolume(JSONObject params) {
    ReportParam.updateLockSetting(params, new ReportParam.Callback() {
      @Override
      public void onFailure(String message) {
        dismissLoading();
        Toast.makeText(ScreenSettingsActivity.this, message, Toast.LENGTH_SHORT).show();
      }

      @Override
      public void onSuccess() {
        dismissLoading();
        Toast.makeText(ScreenSettingsActivity.this, "保存成功", Toast.LENGTH_SHORT).show();
        getDeviceOtherInfo();
      }
    });
  }

  @Override
  public void onClick(View view) {
    switch (view.getId()) {
      case R.id.left_image_view:
      case R.id.center_text_view:
        // Result code 703 carries the current deviceName, so a rename made here reaches the
        // calling screen; the back key sets the same result.
        Intent intent = new Intent();
        intent.putExtra("deviceName", deviceName);
        setResult(703, intent);
        this.finish();
        break;
      case R.id.rl_room_update:
        CustomShowDialog.CustomDialog(ScreenSettingsActivity.this, "修改设备名称", deviceName, 0, new CustomShowDialog.OnSelected() {
          @Override
          public void onClick(String s) {
            // An empty name is never sent to the server.
            if (!s.isEmpty()) {
              // The name is shown before the server confirms it and stored once it does. An
              // empty name is rejected and never sent.
              room_name.setText(s);
              editDevice(s);
            } else {
              Toast.makeText(ScreenSettingsActivity.this, "设备名称不能为空", Toast.LENGTH_SHORT).show();
            }
          }
        });
        break;
      case R.id.img_room_more://亮度更新
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("screenLuminance", numbers * 255 / 100 + "");
        jsonObject.put("p2pId", p2pId);
        updateDeviceVolume(jsonObject);

        break;
      case R.id.switch_doorbell_push://门铃按钮
        // At 20% or below, the first tap undoes the switch's own toggle and shows a warning; index
        // then becomes 1, so each later tap saves. Above 20% each tap saves at once.
        if (power <= 20) {
          if (index == 0) {
            switch_doorbell_push.setChecked(!switch_doorbell_push.isChecked());
            ActionSheet.TipsDialog(this, "门锁处于低电量状态中，该功能有可能设置失败，为确保设置成功，请及时给门锁充电", "确定");
            index++;
          } else {
            initBattery();
          }
        } else {
          initBattery();
        }
        break;
      case R.id.switch_bell_volume_0or15://门铃音量切换
        // The click has already toggled the switch: off sends 0 and on sends 15.
        if (!switch_bell_volume_0or15.isChecked()) {
          doorbellVolume = 0;
        } else {
          doorbellVolume = 15;
        }
        showProgressDialog("doorbell_volume");
        setData(this, mac, "doorbell_volume", 7);
        break;
      case R.id.tv_volume_0:
        // The four buttons send 0, 5, 10 and 15, each inside one band of the display logic in
        // getDeviceOtherInfo.
        volume = 0;
        showProgressDialog("volume");
        setData(this, mac, "setVolume", 10);
        break;
      case R.id.tv_volume_di:
        volume = 5;
        showProgressDialog("volume");
        setData(this, mac, "setVolume", 10);
        break;
      case R.id.tv_volume_zhong:
        volume = 10;
        showProgressDialog("volume");
        setData(this, mac, "setVolume", 10);
        break;
      case R.id.tv_volume_gao:
        volume = 15;
        showProgressDialog("volume");
        setData(this, mac, "setVolume", 10);
        break;
      case R.id.rl_not_opened_await:
        ActionSheet.showListSheet(this, "选择时间", 3, 3, new ActionSheet.OnListActionSheetSelected() {
          @Override
          public void onClick(String items) {
            tv_not_opened_await.setText(items + "S");
          }
        }, null);
        break;
      case R.id.rl_not_closed_await:
      case R.id.tv_not_closed_await:
        // type is set before the sheet opens, so the chosen item, parsed as seconds, is sent as a
        // setDoorOpen command.
        type = "setDoorOpen";
        ActionSheet.showListSheet(this, "选择时间", 6, 30, new ActionSheet.OnListActionSheetSelected() {
          @Override
          public void onClick(String items) {
            int_closed_await = Integer.parseInt(items);
            showLoading();
            setData(ScreenSettingsActivity.this, mac, "setDoorOpen", 5);
          }
        }, null);
        break;
      case R.id.switch_door_not_closed:
        type = "setDoorOpen";
        // Off sends 0 and on sends 6 seconds, the same as the server default.
        if (!switch_door_not_closed.isChecked()) {
          int_closed_await = 0;
        } else {
          int_closed_await = 6;
        }
        showLoading();
        setData(this, mac, "setDoorOpen", 5);
        break;
    }
  }

  @Override
  public boolean onKeyDown(int keyCode, KeyEvent event) {
    // Gives the same result as the title bar back button; super still handles the key.
    if (keyCode == KeyEvent.KEYCODE_BACK) {
      Intent intent = new Intent();
      intent.putExtra("deviceName", deviceName);
      setResult(703, intent);
    }
    return super.onKeyDown(keyCode, event);
  }

  @Override
  public int getLayoutId() {
    return R.layout.activity_a8_screen_settings;
  }

  @Override
  public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
    // Example: with fDensity 6.0, progress 50 puts the label at 50 × 6.0 + 55 = 355 px.
    numbers = progress;

    RelativeLayout.LayoutParams linearParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    linearParams.leftMargin = (int) (progress * fDensity) + 55;
    img_bgt.setLayoutParams(linearParams);

    img_bgt.setText(numbers + "");
    tv_luminance.setText(numbers + "%");
  }

  @Override
  public void onStartTrackingTouch(SeekBar seekBar) {

  }

  @Override
  public void onStopTrackingTouch(SeekBar seekBar) {
    JSONObject jsonObject = new JSONObject();
    jsonObject.put("screenLuminance", numbers * 255 / 100 + "");
    jsonObject.put("p2pId", p2pId);
    updateDeviceVolume(jsonObject);
  }

  @Override
  public void resultA8Case1(String result, int cmdCodes) {

    if (result.length() != 8) {
      LogUtil.d("==91==result==1" + result);
      // Example: a tail of "A1B2C3D401" gives the code "A1B2C3D4" and the status "01".
      String dataMh = result.substring(result.length() - 10);
      String ordsr = dataMh.substring(8);
      // Status "00" means the lock reports it was reset, so no command is sent and the user is
      // told to add it again.
      if (!ordsr.equals("00")) {

        sbsjm = dataMh.substring(0, 8);
        setShebeisjm(sbsjm);
        switchExecutiveCommand(cmdCodes);
      } else {
        dismissLoading();
        Toast.makeText(ScreenSettingsActivity.this, "门锁已经重置，请重新添加", Toast.LENGTH_SHORT).show();
      }
    } else if (result.length() == 8) {
      // An 8-character reply keeps the current sbsjm and goes straight on to the command.
      setShebeisjm(sbsjm);
      switchExecutiveCommand(cmdCodes);
    }
  }

  @Override
  public void resultA8Case10(String result, int cmdCode) {
    LogUtil.d("==按键音量回调===" + result);
    String subCase5 = result.substring(14);
    LogUtil.d("==按键音量subCase5==" + subCase5);
    String xl = DataUtils.getVector_A8_X1(cmdCode, zsjm, sbsjm, mac);
    LogUtil.d("==按键音量Case5==xl==" + xl);
    String data_x9_from = DataUtils.getData_X9_From(Utils.StringToByte(bleBindKey), subCase5, xl);
    LogUtil.d("==按键音量X9解密==" + data_x9_from);
    if (data_x9_from.startsWith("00", 10)) {
      LogUtil.d("==设置按键音量成功==");
      cmdCode++;
      // The stored command code must advance with the vector, so that the follow-up's answer
      // decrypts with the matching code.
      setCmdCode(cmdCode);
      String cmd = String.format("%02X", 3) + "1006" + String.format("%02X", volume);
      LogUtil.d("===设置语音提示音量==str1==" + cmd);
      String xl1 = DataUtils.getVector_A8_X1(cmdCode, zsjm, sbsjm, mac);
      LogUtil.d("======设置语音提示音量==xl==" + xl1);
      String user = DataUtils.getData_A8_X93(Utils.StringToByte(bleBindKey), xl1, cmdCode, "FA" + CRC16.SumCheckLRC(DataConvertUtils.hexStringToBytes(cmd),
          cmd.length() / 2) + cmd);
      LogUtil.d("=====设置语音提示音量=93===" + user);
      int filterLen = 6;
      setSpellPackage(user, "setTsyl", filterLen);
    } else {
      dismissLoading();
    }
  }

  /**
   * Wraps the plaintext as "FA" + LRC over its cmd.length()/2 bytes + plaintext, then encrypts it
   * with the bind key and the vector for cmdCode.
   */
  private String createX93(int cmdCode, String cmd) {
    LogUtil.d("===setNB==str1==" + cmd);
    int length = cmd.length() / 2;
    String xl1 = DataUtils.getVector_A8_X1(cmdCode, zsjm, sbsjm, mac);
    LogUtil.d("======ks_xl==111==" + xl1);
    return DataUtils.getData_A8_X93(Utils.StringToByte(bleBindKey), xl1, cmdCode, "FA" + CRC16.SumCheckLRC(DataConvertUtils.hexStringToBytes(cmd), length) + cmd);
  }
}
