/*
 * Checks the version types one at a time against the server, keeping each response that carries a
 * version code and noting whether any of them is compulsory. getVersionImplement walks indices 0
 * to 3: a skipped type and a finished request both move on to the next index, and index 3 ends by
 * passing the collected map to callback.complete. Each request starts only after the previous
 * response has arrived.
 */
package com.ds.dsll.product.a8.version;

import android.text.TextUtils;

import com.ds.dsll.module.http.DisposeArray;
import com.ds.dsll.module.http.HttpContext;
import com.ds.dsll.module.http.RespObserver;
import com.ds.dsll.module.http.bean.response.NewVersion;
import com.ds.dsll.product.a8.ui.setting.VersionType;

import java.util.HashMap;
import java.util.Map;

public class UpdateRemindRequest extends BaseUpdateRequest<NewVersion> {

  /**
   * These fields shadow the base class's fields of the same names, and the callback receives this
   * class's updateList.
   */
  public final DisposeArray disposeArray = new DisposeArray(4);
  public final Map<VersionType, NewVersion> updateList = new HashMap<>();
  public boolean hasCompulsionUpdate = false;

  public UpdateRemindRequest(String deviceId, String productNo,
      RequestUpdateComplete<NewVersion> requestUpdateComplete) {
    super(deviceId, productNo, requestUpdateComplete);
  }

  @Override
  public void getVersionImplement(final int index) {
    // The index is used as an ordinal, so VersionType must have at least four values for indices 0
    // to 3.
    final VersionType versionType = VersionType.values()[index];
    String targetCode = getApiType(versionType);
    if (TextUtils.isEmpty(targetCode)) {
      if (index < 3) {
        getVersionImplement(index + 1);
      } else {
        callback.complete(updateList);
      }
      return;
    }

    disposeArray.set(index,
        HttpContext.apply(HttpContext.getApi().getVersionLogV2(deviceId, targetCode, token))
            .subscribeWith(new RespObserver<NewVersion>() {
              @Override
              public void onCompleted(int code, NewVersion response) {
                // Releases the subscription stored at this index as soon as its response arrives.
                disposeArray.dispose(index);
                if (response != null && response.code == 0) {
                  if (response.data != null && !TextUtils.isEmpty(response.data.versionCode)) {
                    updateList.put(versionType, response);
                    // An upgradeFlag of "false" marks a compulsory update, and once set the flag
                    // stays true for this request object.
                    if ("false".equals(response.data.upgradeFlag)) {
                      hasCompulsionUpdate = true;
                    }
                  }
                }
                // A non-zero code or missing data still moves on, so one failed type does not stop
                // the remaining checks.
                if (index < 3) {
                  getVersionImplement(index + 1);
                } else {
                  callback.complete(updateList);
                }
              }
            }));
  }

  public boolean isHasCompulsionUpdate() {
    return hasCompulsionUpdate;
  }
}
