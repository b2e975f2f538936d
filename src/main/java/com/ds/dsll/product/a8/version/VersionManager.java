/*
 * Runs one update-reminder check per device and decides whether and how to prompt the user. The
 * constructor builds an UpdateRemindRequest, gives it the current WiFi firmware version and starts
 * it. When results arrive, any updates found are merged into remindList, hasUpdate is set and
 * event 710 is sent. shouldShowDialog later weighs those results against the Bluetooth and online
 * state, and setHasShowDialog stops any further prompt.
 */
package com.ds.dsll.product.a8.version;

import com.ds.dsll.module.base.route.EventBus;
import com.ds.dsll.module.base.route.EventInfo;
import com.ds.dsll.module.base.util.LogUtil;
import com.ds.dsll.module.http.bean.response.NewVersion;
import com.ds.dsll.product.a8.ui.setting.VersionType;
import com.ds.dsll.product.lock.core.LockType;

import java.util.HashMap;
import java.util.Map;

public class VersionManager {

  public static final String TAG = "VersionManager";
  public String deviceId;
  /**
   * Once set, shouldShowDialog returns NO from then on; nothing in this class resets it.
   */
  public boolean hasShowDialog = false;

  public UpdateRemindRequest updateRemindRequest;
  public final Map<VersionType, NewVersion> remindList = new HashMap<>();
  public boolean hasUpdate = false;
  public String productNo;
  public String currentWifiVersion;

  public VersionManager(String deviceId, String productNo, String currentWifiVersion) {
    this.deviceId = deviceId;
    this.productNo = productNo;
    this.currentWifiVersion = currentWifiVersion;
    initRemindRequest();
  }

  private void initRemindRequest() {
    updateRemindRequest = new UpdateRemindRequest(deviceId, productNo,
        new BaseUpdateRequest.RequestUpdateComplete<NewVersion>() {
          @Override
          public void complete(Map<VersionType, NewVersion> updateList) {
            // An empty result leaves hasUpdate false and sends no event.
            if (updateList.size() > 0) {
              LogUtil.d(TAG,
                  "检测到升级弹窗, 是否有强制升级："
                      + updateRemindRequest.isHasCompulsionUpdate());
              remindList.putAll(updateList);
              hasUpdate = true;
              //最近的升级检测，发送事件
              EventBus.send(new EventInfo(710, 1));
            } else {
              LogUtil.d(TAG, "没有检测到升级弹窗, 继续检测升级内容。");
            }
          }
        });
    // Must come before getVersion, because getApiType reads this version to choose the WiFi type
    // code.
    updateRemindRequest.setCurrentVersion(VersionType.WifiFw, currentWifiVersion);
    updateRemindRequest.getVersion();
  }

  /**
   * Gives one title per version type and an empty string for any other type.
   */
  public String getDialogTitle(VersionType type) {
    switch (type) {

      case MainBoard:
        return "检测到有新主板固件版本";
      case SubBoard:
        return "检测到有新副板固件版本";
      case Dap:
        return "检测到有新猫眼板版本";
      case WifiFw:
        return "检测到有WIFI固件版本";
      default:
        return "";
    }
  }

  public boolean isHasUpdate() {
    return hasUpdate;
  }

  public void setHasShowDialog() {
    this.hasShowDialog = true;
  }

  public enum RemindStrategy {
    NO, Compulsion, Common
  }

  /**
   * With Bluetooth connected, a compulsory update returns Compulsion and a main or sub board
   * update returns Common. When the device is online and connected, any update returns Common.
   * When it is online but disconnected, main or sub board updates return NO, while Dap, or WifiFw
   * on an RTC product, returns Common. For example, disconnected and online with {Dap} gives
   * Common, but {MainBoard, Dap} gives NO.
   */
  public RemindStrategy shouldShowDialog(boolean isBleConnect, boolean deviceOnline) {
    LogUtil.d(TAG, String
        .format("shouldShowDialog,bluetoothConnected: %b, online: %b, hasShow:%b ", isBleConnect,
            deviceOnline, hasShowDialog));
    if (hasShowDialog) {
      return RemindStrategy.NO;
    }
    if (isBleConnect) {
      if (updateRemindRequest.isHasCompulsionUpdate()) {
        return RemindStrategy.Compulsion;
      }
      if (remindList.containsKey(VersionType.MainBoard) || remindList
          .containsKey(VersionType.SubBoard)) {
        return RemindStrategy.Common;
      }
    }

    if (deviceOnline) {
      if (isBleConnect) {
        if (updateRemindRequest.isHasCompulsionUpdate()) {
          return RemindStrategy.Compulsion;
        }

        // With Bluetooth connected, being online adds Dap and WifiFw updates to the cases that
        // prompt.
        if (remindList.size() > 0) {
          return RemindStrategy.Common;
        }
      } else {
        //蓝牙断开，云端有主板、副板的升级消息，不弹窗，block了所有
        if (remindList.containsKey(VersionType.MainBoard) || remindList
                .containsKey(VersionType.SubBoard)) {
          return RemindStrategy.NO;
        }
        if (remindList.containsKey(VersionType.Dap) || (LockType.hasRTC(productNo)
                && remindList.containsKey(VersionType.WifiFw))) {
          return RemindStrategy.Common;
        }
      }
    }

    return RemindStrategy.NO;
  }
}
