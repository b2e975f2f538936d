/*
 * The cloud server's endpoints the IP camera's screens call (stand-in, see CloudServer): renaming the camera
 * (IpcDeviceInfoActivity -> UpdateDeviceNameTask) and unbinding it (IpcCommonSettingActivity -> UnbindTask), on the
 * device records CloudData keeps (RoomDevices.Data field names). A user reaches only devices of a home he belongs to.
 */
package com.ds.dsll.stub.server;

import com.google.gson.JsonObject;

import java.util.Iterator;

import static com.ds.dsll.stub.server.AccountApi.field;
import static com.ds.dsll.stub.server.AccountApi.intField;
import static com.ds.dsll.stub.server.CloudServer.fail;
import static com.ds.dsll.stub.server.CloudServer.ok;

public final class IpcApi {
    private IpcApi() {
    }

    static void register(CloudServer cloud) {
        CloudData d = cloud.data;

        cloud.route("/api/app/device/updateDeviceName", call -> {
            CloudData.User user = call.requireUser();
            String name = call.param("deviceName").trim();
            if (name.isEmpty()) return fail(1, "设备名称不能为空");
            for (JsonObject dev : d.devices) {
                if (call.param("deviceId").equals(field(dev, "deviceId")) && reaches(d, user, dev)) {
                    dev.addProperty("name", name);
                    return ok(null);
                }
            }
            return fail(1, "设备不存在");
        });

        cloud.route("/api/app/device/deleteDeviceRelation", call -> {
            CloudData.User user = call.requireUser();
            for (Iterator<JsonObject> it = d.devices.iterator(); it.hasNext(); ) {
                JsonObject dev = it.next();
                if (call.param("deviceRelationId").equals(field(dev, "id")) && reaches(d, user, dev)) {
                    it.remove();
                    return ok(null);
                }
            }
            return fail(1, "设备不存在");
        });
    }

    private static boolean reaches(CloudData d, CloudData.User user, JsonObject dev) {
        CloudData.Home home = d.homes.get(intField(dev, "homeId"));
        return home != null && home.members.containsKey(user.userId);
    }
}
