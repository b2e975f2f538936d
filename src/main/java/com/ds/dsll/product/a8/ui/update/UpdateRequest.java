/*
 * Asks the server for available firmware for each lock component and collects the ones worth
 * upgrading in updateList. It then reports them, with a readable summary, through
 * RequestUpdateComplete. Callers set current versions with setCurrentVersion before getVersion.
 * Those values decide the api type used for WifiFw and whether a found version is skipped as
 * already installed. In ALL mode the requests run one after another for indexes 0 to 3, each
 * starting from the previous callback; otherwise one index is queried. After upgrades run,
 * setUpdateResult records per-type errors and getResult folds them into a final report.
 */
package com.ds.dsll.product.a8.ui.update;

import android.text.TextUtils;

import com.ds.dsll.module.base.util.LogUtil;
import com.ds.dsll.module.data.UserData;
import com.ds.dsll.module.http.DisposeArray;
import com.ds.dsll.module.http.HttpContext;
import com.ds.dsll.module.http.RespObserver;
import com.ds.dsll.module.http.bean.response.VersionMsg;
import com.ds.dsll.product.a8.ui.setting.VersionType;
import com.ds.dsll.product.lock.core.LockType;

import java.util.HashMap;
import java.util.Map;

public class UpdateRequest {
    /**
     * One slot per index 0 to 3, so each in-flight request is tracked and disposed by its index.
     */
    public final DisposeArray disposeArray = new DisposeArray(4);
    public final String productNo,deviceId;
    public final String token;
    /**
     * A type lands here only when the server returned a version that differs from the current one.
     */
    public final Map<VersionType, UpdateInfo> updateList = new HashMap<>();
    public final RequestUpdateComplete callback;
    public String currentMainVersion,currentSubVersion,currentDapVersion,currentWifiFwVersion;
    /**
     * A null or empty error means that type upgraded successfully; getResult reads it this way.
     */
    public final Map<VersionType,String> resultMap = new HashMap<>();
    /**
     * Holds an ordinal. ALL's ordinal walks every type; any other value is used directly as the
     * single index to query.
     */
    public int updateVersionType = VersionType.ALL.ordinal();
    public boolean hasFailed = false;

    public UpdateRequest(String deviceId,String productNo,int type,RequestUpdateComplete callback){
        this.deviceId = deviceId;
        this.token = UserData.INSTANCE.getToken();
        this.callback = callback;
        this.productNo = productNo;
        this.updateVersionType = type;
    }

    /**
     * Maps a type to the server's type code, or returns "" when that type should not be queried.
     * For WifiFw, a current version starting "Hi02" gives "8" and any other known version gives
     * "7". An unknown version gives "7", unless the product has RTC, in which case it returns "".
     * Example: an empty wifi version on an RTC product returns "".
     */
    public String getApiType(VersionType type){
        // For product "doorlock_a8", every type except MainBoard is skipped.
        if("doorlock_a8".equals(productNo) && type != VersionType.MainBoard){
            LogUtil.d("pcm","getVersion, A8Pro配置dap升级，但是不需要展示");
            return "";
        }

        String apiType;
        switch (type){
            case MainBoard:
                apiType = "1";
                break;
            case Dap:
                if(!LockType.hasRTC(productNo))
                    return "";
                apiType = "2";
                break;
            case SubBoard:
                apiType = "4";
                break;

            case WifiFw:
                if(!TextUtils.isEmpty(currentWifiFwVersion)){
                    if(currentWifiFwVersion.startsWith("Hi02")){
                        apiType = "8";
                        break;
                    }
                }
                else if(LockType.hasRTC(productNo))
                    return "";
                apiType = "7";
                break;
            default:
                apiType = "1";
                break;
        }
        return apiType;
    }

    public void getVersion(){
        if(updateVersionType == VersionType.ALL.ordinal()){
            getVersion(0);
        }
        else{
            getVersion(updateVersionType);
        }
    }

    public void setCurrentVersion(VersionType type,String currentVersion){
        switch (type){
            case MainBoard:
                this.currentMainVersion = currentVersion;
                break;
            case SubBoard:
                this.currentSubVersion = currentVersion;
                break;
            case Dap:
                this.currentDapVersion = currentVersion;
                break;
            case WifiFw:
                this.currentWifiFwVersion = currentVersion;
                break;
        }
    }

    public void setUpdateResult(VersionType type,String error){
        // One non-empty error marks the whole run failed, and later successes do not clear it.
        if(!TextUtils.isEmpty(error))
            hasFailed = true;

        resultMap.put(type,error);
    }

    public boolean isHasFailed() {
        return hasFailed;
    }

    /**
     * Builds the text given to the callback: for each entry, a label, the new version and its
     * description. HashMap iteration gives the entries no fixed order.
     */
    private String getUpdateContent(){
        if(updateList.size() > 0){
            StringBuilder build = new StringBuilder();
            for (Map.Entry<VersionType, UpdateInfo> map : updateList.entrySet()) {
                UpdateInfo value = map.getValue();

                switch (map.getKey()){
                    case MainBoard:
                        build.append("主板最新固件版本:");
                        break;
                    case SubBoard:
                        build.append("副板最新固件版本:");
                        break;
                    case Dap:
                        build.append("猫眼板最新固件版本:");
                        break;
                    case WifiFw:
                        build.append("Wifi最新固件版本:");
                        break;
                }

                build.append(value.newVersion);
                build.append("\n");
                build.append("更新内容：");
                build.append("\n");
                build.append(value.newVersionDescription);
                build.append("\n\n");
            }
            return build.toString();
        }
        return "";
    }

    public String getResult(){
        if(updateList.size() > 0){
            StringBuilder build = new StringBuilder();
            for (Map.Entry<VersionType, UpdateInfo> map : updateList.entrySet()) {
                UpdateInfo value = map.getValue();

                switch (map.getKey()){
                    case MainBoard:
                        build.append("主板最新固件版本:");
                        break;
                    case SubBoard:
                        build.append("副板最新固件版本:");
                        break;
                    case Dap:
                        build.append("猫眼板最新固件版本:");
                        break;
                    case WifiFw:
                        build.append("Wifi最新固件版本:");
                        break;
                }

                build.append(value.newVersion);
                build.append("\n");
                // A type with no recorded result gets only its version line, with no status.
                if(resultMap.containsKey(map.getKey())){
                    String error = resultMap.get(map.getKey());
                    String result = TextUtils.isEmpty(error)?"（升级成功）":("（"+error+"）");
                    build.append(result);
                    build.append("\n");
                }
            }
            return build.toString();
        }
        return "";
    }

    private void getVersion(final int index){
        // The enum constant is picked by ordinal, so index must lie within VersionType.values().
        final VersionType versionType = VersionType.values()[index];
        String apiType = getApiType(versionType);
        if(TextUtils.isEmpty(apiType)){
            // A skipped type moves straight on to the next index when walking all types, and
            // completes at index 3 or for a single-type request.
            if(index<3 && (updateVersionType == VersionType.ALL.ordinal())) {
                getVersion(index + 1);
            }
            else{
                callback.complete(updateList,getUpdateContent());
            }
            return;
        }

        disposeArray.set(index, HttpContext.apply(HttpContext.getApi().getUpdateVersion(deviceId,apiType,token)).subscribeWith(new RespObserver<VersionMsg>() {
            @Override
            public void onCompleted(int code, VersionMsg msg) {
                // The request has finished, so its slot is freed before moving on.
                disposeArray.dispose(index);
                // A missing body, an empty array or a blank versioncode leaves updateList
                // untouched, but the walk still continues or completes.
                if(msg != null && msg.data != null && msg.data.length > 0){
                    VersionMsg.Version data = msg.data[0];
                    if(data != null && !TextUtils.isEmpty(data.versioncode)){
                        UpdateInfo info = new UpdateInfo();
                        info.newVersionUrl = data.url;
                        info.newVersionMd5 = data.md5val;
                        info.newVersion = data.versioncode;
                        info.newVersionDescription = data.content;
                        info.timeoutLength = data.upgradeOften;
                        info.versionTime = data.updateTime;

                        if(versionType == VersionType.WifiFw)
                            info.currentVersion = currentWifiFwVersion;
                        else if(versionType == VersionType.MainBoard)
                            info.currentVersion = currentMainVersion;
                        else if(versionType == VersionType.SubBoard)
                            info.currentVersion = currentSubVersion;
                        else if(versionType == VersionType.Dap)
                            info.currentVersion = currentDapVersion;

                        LogUtil.d("pcm","getVersion, put into update list");
                        // Skips the type when the device already runs that version. An unknown
                        // current version always counts as needing an upgrade.
                        if(!TextUtils.isEmpty(info.currentVersion) && info.currentVersion.equals(info.newVersion)){
                            LogUtil.d("pcm","getVersion, 配置版本和当前版本一致,略过");
                        }
                        else {
                            updateList.put(versionType, info);
                        }
                    }
                }

                // Chaining from the callback keeps the requests strictly sequential. complete
                // fires once: after index 3 in ALL mode, or after the single request.
                if(index < 3 && (updateVersionType == VersionType.ALL.ordinal())){
                    getVersion(index+1);
                }
                else{
                    callback.complete(updateList,getUpdateContent());
                }
            }
        }));
    }

    public interface RequestUpdateComplete{
        void complete(Map<VersionType,UpdateInfo> versionList,String content);
    }
}
