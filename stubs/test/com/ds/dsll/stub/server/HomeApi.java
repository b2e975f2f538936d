/*
 * Stand-in for the app's cloud server: the home-tab endpoints (rooms add / edit / delete, device
 * rename and move, shared devices and shared homes offered to a user and their answers,
 * the customer-service phone). Records it keeps of its own (shares, the
 * phone) are cleared on reset.
 */
package com.ds.dsll.stub.server;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import static com.ds.dsll.stub.server.AccountApi.field;
import static com.ds.dsll.stub.server.AccountApi.intField;
import static com.ds.dsll.stub.server.AccountApi.roomJson;
import static com.ds.dsll.stub.server.CloudServer.envelope;
import static com.ds.dsll.stub.server.CloudServer.fail;
import static com.ds.dsll.stub.server.CloudServer.ok;

public class HomeApi {

    /** A device offered by one user to another, waiting for an answer (ShareDevice.Data). */
    public static class DeviceShare {
        public int id;
        /** "1" device, "2" D8 camera, "3" S8 NAS: the confirm path the app takes. */
        public String type;
        public JsonObject device;
        public int fromUserId;
        public int toUserId;
        /** "0" waiting, "1" accepted, "2" declined. */
        public String status = "0";
    }

    /** A home offered to a user (HomeShareBean.ShareData), with the permissions it gives. */
    public static class HomeShare {
        public int homeId;
        public int fromUserId;
        public int toUserId;
        public String permissions;
        public String status = "0";
    }

    public static final List<DeviceShare> deviceShares = new ArrayList<>();
    public static final List<HomeShare> homeShares = new ArrayList<>();
    /** The customer-service phone the server hands out. */
    public static String servicePhone = "";
    private static int nextShareId = 1;

    static void register(CloudServer cloud) {
        CloudData d = cloud.data;
        cloud.onReset(() -> {
            deviceShares.clear();
            homeShares.clear();
            servicePhone = "";
            nextShareId = 1;
        });

        // The app reads the new room's id from msg.
        cloud.route("/api/app/room/add", call -> {
            CloudData.User user = call.requireUser();
            CloudData.Home home = d.home(call.param("homeId"));
            if (home == null || !home.members.containsKey(user.userId)) return fail(1, "家庭不存在");
            String name = call.param("name").trim();
            if (name.isEmpty()) return fail(1, "房间名称不能为空");
            for (CloudData.Room r : d.rooms.values()) {
                if (r.homeId == home.homeId && r.name.equals(name)) return fail(1, "房间名称已存在");
            }
            CloudData.Room room = d.addRoom(home, name, call.param("iconId"));
            return envelope(0, String.valueOf(room.id), roomJson(d, room));
        });

        cloud.route("/api/app/room/edit", call -> {
            CloudData.Room room = roomOf(call, call.param("id"));
            if (room == null) return fail(1, "房间不存在");
            if (call.has("name")) room.name = call.param("name").trim();
            if (call.has("iconId")) room.iconId = call.param("iconId");
            return ok(roomJson(d, room));
        });

        cloud.route("/api/app/room/delete", call -> {
            CloudData.Room room = roomOf(call, call.param("id"));
            if (room == null) return fail(1, "房间不存在");
            if (((Number) roomJson(d, room).get("deviceNumber")).intValue() > 0) return fail(1, "该房间有关联设备，请移出后再操作");
            d.rooms.remove(room.id);
            return ok(null);
        });

        cloud.route("/api/app/device/updateDeviceName", call -> {
            CloudData.User user = call.requireUser();
            String name = call.param("deviceName").trim();
            if (name.isEmpty()) return fail(1, "设备名称不能为空");
            JsonObject dev = deviceOf(d, user, call.param("deviceId"));
            if (dev == null) return fail(1, "设备不存在");
            dev.addProperty("name", name);
            return ok(null);
        });

        // Unbinds a device (its relation id) from a home the user belongs to.
        cloud.route("/api/app/device/deleteDeviceRelation", call -> {
            CloudData.User user = call.requireUser();
            for (Iterator<JsonObject> it = d.devices.iterator(); it.hasNext(); ) {
                JsonObject dev = it.next();
                CloudData.Home home = d.homes.get(intField(dev, "homeId"));
                if (call.param("deviceRelationId").equals(field(dev, "id")) && home != null
                        && home.members.containsKey(user.userId)) {
                    it.remove();
                    return ok(null);
                }
            }
            return fail(1, "设备不存在");
        });

        // Moves devices (ids joined by ",") to a room of a home; room "0" takes them out of their room.
        cloud.route("/api/app/device/relevanceRoomId", call -> {
            CloudData.User user = call.requireUser();
            CloudData.Home home = d.home(call.param("homeId"));
            if (home == null || !home.members.containsKey(user.userId)) return fail(1, "家庭不存在");
            String roomId = call.param("roomId").trim();
            if (!"0".equals(roomId)) {
                CloudData.Room room = d.rooms.get(toInt(roomId));
                if (room == null || room.homeId != home.homeId) return fail(1, "房间不存在");
            }
            List<JsonObject> moving = new ArrayList<>();
            for (String id : call.param("deviceIds").split(",")) {
                JsonObject dev = deviceOf(d, user, id.trim());
                if (dev == null) return fail(1, "设备不存在");
                moving.add(dev);
            }
            if (moving.isEmpty()) return fail(1, "请选择设备");
            for (JsonObject dev : moving) {
                dev.addProperty("roomId", roomId);
                dev.addProperty("homeId", String.valueOf(home.homeId));
            }
            return ok(null);
        });

        cloud.route("/api/app/deviceShareUser/queryShare", call -> {
            CloudData.User user = call.requireUser();
            List<Object> list = new ArrayList<>();
            for (DeviceShare s : deviceShares) {
                if (s.toUserId != user.userId || !"0".equals(s.status)) continue;
                CloudData.User from = d.users.get(s.fromUserId);
                Map<String, Object> m = new LinkedHashMap<>();
                m.put("id", String.valueOf(s.id));
                m.put("type", s.type);
                m.put("deviceName", field(s.device, "name"));
                m.put("nickname", from == null ? "" : from.nickName);
                m.put("pic", from == null ? "" : from.pic);
                list.add(m);
            }
            return ok(list);
        });
        CloudServer.Endpoint confirmDevice = call -> {
            CloudData.User user = call.requireUser();
            String status = call.param("status");
            if (!"1".equals(status) && !"2".equals(status)) return fail(1, "参数错误");
            for (DeviceShare s : deviceShares) {
                if (String.valueOf(s.id).equals(call.param("DeviceShareUserId")) && s.toUserId == user.userId
                        && "0".equals(s.status)) {
                    s.status = status;
                    if ("1".equals(status)) {
                        JsonObject copy = s.device.deepCopy();
                        copy.addProperty("homeId", String.valueOf(d.homesOf(user).get(0).homeId));
                        copy.addProperty("roomId", "");
                        copy.addProperty("isHomeShare", "0");
                        d.addDevice(copy);
                    }
                    return ok(null);
                }
            }
            return fail(1, "分享不存在");
        };
        cloud.route("/api/app/deviceShareUser/shareConfirm", confirmDevice);
        cloud.route("/api/app/camerad8/shareConfirm", confirmDevice);
        cloud.route("/api/app/netdisks8/shareConfirm", confirmDevice);

        cloud.route("/api/app/homeShare/queryShare", call -> {
            CloudData.User user = call.requireUser();
            List<Object> list = new ArrayList<>();
            for (HomeShare s : homeShares) {
                CloudData.Home home = d.homes.get(s.homeId);
                CloudData.User from = d.users.get(s.fromUserId);
                if (s.toUserId != user.userId || !"0".equals(s.status) || home == null) continue;
                Map<String, Object> m = new LinkedHashMap<>();
                m.put("myUserId", String.valueOf(user.userId));
                m.put("homeId", home.homeId);
                m.put("homeName", home.name);
                m.put("shareUserId", String.valueOf(s.fromUserId));
                m.put("shareUserName", from == null ? "" : from.nickName);
                m.put("shareUserPic", from == null ? "" : from.pic);
                list.add(m);
            }
            return ok(list);
        });
        cloud.route("/api/app/homeShare/shareConfirm", call -> {
            CloudData.User user = call.requireUser();
            String status = call.param("status");
            if (!"1".equals(status) && !"2".equals(status)) return fail(1, "参数错误");
            for (HomeShare s : homeShares) {
                CloudData.Home home = d.homes.get(s.homeId);
                if (String.valueOf(s.homeId).equals(call.param("homeId")) && s.toUserId == user.userId
                        && "0".equals(s.status) && home != null) {
                    s.status = status;
                    if ("1".equals(status)) d.addMember(home, user.userId, s.permissions);
                    return ok(null);
                }
            }
            return fail(1, "分享不存在");
        });

        // Versions of the app type newer than the caller's versionCode, newest first.
        // The old okhttp call: the token comes as a field; the phone comes back in msg.
        cloud.route("/api/app/camerad8/selectCallPhone", call -> {
            call.requireUser();
            return envelope(0, servicePhone, null);
        });
    }

    /** Offers a device of one user to another (what the sharing side's request leaves on the server). */
    public static DeviceShare offerDevice(JsonObject device, CloudData.User from, CloudData.User to, String type) {
        DeviceShare s = new DeviceShare();
        s.id = nextShareId++;
        s.type = type;
        s.device = device;
        s.fromUserId = from.userId;
        s.toUserId = to.userId;
        deviceShares.add(s);
        return s;
    }

    /** Offers a home of one user to another with the given permissions. */
    public static HomeShare offerHome(CloudData.Home home, CloudData.User from, CloudData.User to, String permissions) {
        HomeShare s = new HomeShare();
        s.homeId = home.homeId;
        s.fromUserId = from.userId;
        s.toUserId = to.userId;
        s.permissions = permissions;
        homeShares.add(s);
        return s;
    }

    /** Publishes an app version (appType "2" is the Android app). */
    /** Publishes an app version (the endpoint that answers with it is MeApi's). */
    public static JsonObject publishVersion(int appType, int versionCode, String version, String url, String remark) {
        JsonObject v = new JsonObject();
        v.addProperty("id", MeApi.versions.size() + 1);
        v.addProperty("appType", appType);
        v.addProperty("versionCode", versionCode);
        v.addProperty("version", version);
        v.addProperty("url", url);
        v.addProperty("remark", remark);
        v.addProperty("appStatus", 1);
        MeApi.versions.add(v);
        return v;
    }

    private static CloudData.Room roomOf(CloudServer.Call call, String id) throws CloudServer.AuthException {
        CloudData.User user = call.requireUser();
        CloudData d = call.cloud.data;
        CloudData.Room room = d.rooms.get(toInt(id));
        if (room == null) return null;
        CloudData.Home home = d.homes.get(room.homeId);
        return home != null && home.members.containsKey(user.userId) ? room : null;
    }

    /** The device with this deviceId in one of the user's homes. */
    private static JsonObject deviceOf(CloudData d, CloudData.User user, String deviceId) {
        List<Integer> homeIds = new ArrayList<>();
        for (CloudData.Home h : d.homesOf(user)) homeIds.add(h.homeId);
        for (JsonObject dev : d.devices) {
            if (!deviceId.isEmpty() && deviceId.equals(field(dev, "deviceId")) && homeIds.contains(intField(dev, "homeId"))) {
                return dev;
            }
        }
        return null;
    }

    private static int toInt(String value) {
        try {
            return Integer.parseInt(value.trim());
        } catch (NumberFormatException e) {
            return -1;
        }
    }
}
