/*
 * Stand-in for the app's cloud server: the endpoints of adding a device. The server knows the devices that were
 * made (each with its codes: mac, sn, identify, p2p id, and its product); a device code the app scanned or found
 * nearby is looked up among them, and binding one to a home keeps the bound device in the home's device list
 * (CloudData.devices, RoomDevices.Data's field names). A device bound once is not bound again.
 */
package com.ds.dsll.stub.server;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import static com.ds.dsll.stub.server.AccountApi.field;
import static com.ds.dsll.stub.server.AccountApi.intField;
import static com.ds.dsll.stub.server.CloudServer.fail;
import static com.ds.dsll.stub.server.CloudServer.ok;

public class BindApi {

    private static final Map<CloudServer, BindApi> APIS = new LinkedHashMap<>();

    /** Devices made, in DeviceRelation.DataBean's field names (id, mac, sn, identify, p2pid, productNo, ...). */
    public final List<JsonObject> made = new ArrayList<>();
    /** The bodies of addByDeviceId the app sent, as it sent them. */
    public final List<JsonObject> bindRequests = new ArrayList<>();
    private int nextId = 5001;

    public static synchronized BindApi of(CloudServer cloud) {
        return APIS.get(cloud);
    }

    /** A device the factory made; gets an id. Fields: mac, sn, identify, p2pid, productNo, productName, pic, ... */
    public synchronized JsonObject make(JsonObject device) {
        device.addProperty("id", String.valueOf(nextId++));
        made.add(device);
        return device;
    }

    static void register(CloudServer cloud) {
        BindApi api = new BindApi();
        synchronized (BindApi.class) {
            APIS.put(cloud, api);
        }
        cloud.onReset(() -> {
            api.made.clear();
            api.bindRequests.clear();
        });
        CloudData d = cloud.data;

        // One device by any of its codes; a device bound already is refused.
        cloud.route("/api/app/device/queryDeviceRelationStateByCode", call -> {
            CloudData.User user = call.requireUser();
            String code = call.param("deviceCode").trim();
            JsonObject device = api.byCode(code);
            if (code.isEmpty() || device == null) return fail(1, "设备不存在");
            JsonObject bound = bound(d, field(device, "id"));
            if (bound != null) {
                return fail(1, intField(bound, "userId") == user.userId ? "设备已绑定" : "设备已被其他用户绑定");
            }
            return ok(device);
        });

        // BindDeviceBean: deviceId, name, homeId, roomId, userId, isCommon, mac, bleBindKey, imei, imsi,
        // productId, gatewayDeviceId.
        cloud.route("/api/app/device/addByDeviceId", call -> {
            CloudData.User user = call.requireUser();
            api.bindRequests.add(call.jsonObject());
            JsonObject device = api.byId(call.param("deviceId"));
            if (device == null) return fail(1, "设备不存在");
            if (bound(d, field(device, "id")) != null) return fail(1, "设备已被绑定");
            CloudData.Home home = d.home(call.param("homeId"));
            if (home == null || !home.members.containsKey(user.userId)) return fail(1, "家庭不存在");
            String roomId = call.param("roomId").trim();
            if (!roomId.isEmpty() && !"0".equals(roomId)) {
                CloudData.Room room = d.rooms.get(intField(call.jsonObject(), "roomId"));
                if (room == null || room.homeId != home.homeId) return fail(1, "房间不存在");
            }
            String name = call.param("name").trim();
            if (name.isEmpty()) return fail(1, "设备名称不能为空");
            JsonObject dev = new JsonObject();
            dev.addProperty("deviceId", field(device, "id"));
            dev.addProperty("name", name);
            dev.addProperty("homeId", String.valueOf(home.homeId));
            dev.addProperty("roomId", roomId.isEmpty() ? "0" : roomId);
            dev.addProperty("userId", user.userId);
            dev.addProperty("isHomeShare", "1");
            dev.addProperty("isCommon", call.param("isCommon"));
            for (String f : new String[]{"productNo", "productName", "identify", "p2pid", "sn", "pic"}) {
                if (device.has(f)) dev.addProperty(f, field(device, f));
            }
            dev.addProperty("mac", call.has("mac") ? call.param("mac") : field(device, "mac"));
            for (String f : new String[]{"bleBindKey", "imei", "imsi", "productId", "gatewayDeviceId"}) {
                if (call.has(f)) dev.addProperty(f, call.param(f));
            }
            dev.addProperty("deviceStatus", "1");
            d.addDevice(dev);
            return ok(null);
        });
    }

    private synchronized JsonObject byCode(String code) {
        for (JsonObject device : made) {
            for (String f : new String[]{"mac", "sn", "identify", "p2pid"}) {
                if (!code.isEmpty() && code.equalsIgnoreCase(field(device, f))) return device;
            }
        }
        return null;
    }

    private synchronized JsonObject byId(String id) {
        for (JsonObject device : made) {
            if (field(device, "id").equals(id)) return device;
        }
        return null;
    }

    /** The home-list record of a made device bound to some home, or null. */
    private static JsonObject bound(CloudData d, String deviceId) {
        for (JsonObject dev : d.devices) {
            if (deviceId.equals(field(dev, "deviceId"))) return dev;
        }
        return null;
    }
}
