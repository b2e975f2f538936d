/*
 * Shared state for checking firmware updates of one device across the version types. A subclass
 * implements getVersionImplement, and getVersion starts it at index 0. getApiType maps each
 * VersionType to a server type code, where an empty string means the type is skipped.
 * setCurrentVersion has to run before getVersion, because the WifiFw mapping reads the installed
 * WiFi version. The callback receives the map of updates that were found.
 */
package com.ds.dsll.product.a8.version;

import android.text.TextUtils;

import com.ds.dsll.module.base.util.LogUtil;
import com.ds.dsll.module.data.UserData;
import com.ds.dsll.module.http.DisposeArray;
import com.ds.dsll.product.a8.ui.setting.VersionType;
import com.ds.dsll.product.lock.core.LockType;

import java.util.HashMap;
import java.util.Map;

public abstract class BaseUpdateRequest<T> {

  public static final String TYPE_MAIN_BOARD = "1";
  public static final String TYPE_DAP_BOARD = "2";
  public static final String TYPE_OTA_SYSTEM = "3";
  public static final String TYPE_SUB_BOARD = "4";

  public static final String TYPE_WIFI_3861 = "7";
  public static final String TYPE_WIFI_4211 = "8";

  public String deviceId;
  public String token;
  public RequestUpdateComplete<T> callback;
  public String currentMainVersion;
  public String currentSubVersion;
  public String currentDapVersion;
  public String currentWifiFwVersion;
  public String productNo;
  public final DisposeArray disposeArray = new DisposeArray(4);
  public final Map<VersionType, T> updateList = new HashMap<>();

  public BaseUpdateRequest(String deviceId, String productNo,
      RequestUpdateComplete<T> requestUpdateComplete) {
    this.deviceId = deviceId;
    // The token is read once at construction, so a later token change is not seen by this request.
    this.token = UserData.INSTANCE.getToken();
    this.productNo = productNo;
    this.callback = requestUpdateComplete;
  }

  /**
   * For product "doorlock_a8" only MainBoard gets a code. Dap gets "2" only when LockType.hasRTC
   * is true. WifiFw gets "8" for a version that starts with "Hi02" and "7" for any other non-empty
   * version. With no version known it gets "" on RTC products and "7" otherwise. For example, an
   * empty WiFi version on a non-RTC product falls through to "7".
   */
  public String getApiType(VersionType type) {
    if ("doorlock_a8".equals(productNo) && type != VersionType.MainBoard) {
      LogUtil.d("pcm", "getVersion, A8Pro配置dap升级，但是不需要展示");
      return "";
    }
    String apiType;
    switch (type) {
      case MainBoard:
        apiType = TYPE_MAIN_BOARD;
        break;
      case SubBoard:
        apiType = TYPE_SUB_BOARD;
        break;
      case Dap:
        apiType =
            LockType.hasRTC(productNo) ? TYPE_DAP_BOARD : "";
        break;
      case WifiFw:
        if (!TextUtils.isEmpty(currentWifiFwVersion)) {
          if (currentWifiFwVersion.startsWith("Hi02")) {
            apiType = TYPE_WIFI_4211;
            break;
          }
        }
        else{
          if (LockType.hasRTC(productNo)){
            apiType="";
            break;
          }
        }
        apiType = TYPE_WIFI_3861;
        break;
      default:
        apiType = TYPE_MAIN_BOARD;
        break;
    }
    return apiType;
  }

  public void setCurrentVersion(VersionType type, String versionName) {
    switch (type) {
      case MainBoard:
        currentMainVersion = versionName;
        break;
      case SubBoard:
        currentSubVersion = versionName;
        break;
      case Dap:
        currentDapVersion = versionName;
        break;
      case WifiFw:
        currentWifiFwVersion = versionName;
        break;
      default:
        break;
    }
  }

  public abstract void getVersionImplement(int index);

  /**
   * Index 0 is the first ordinal of VersionType.values(), so the check always starts from the
   * first type.
   */
  public void getVersion() {
    int index = 0;
    getVersionImplement(index);
  }

  public interface RequestUpdateComplete<T> {

    void complete(Map<VersionType, T> updates);
  }
}
