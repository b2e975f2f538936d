/*
 * Stand-in for the app's cloud server: the endpoints of the screens every device shares (the app push
 * rules of a device and their SMS and phone-call alerts, the per-lock-user open-door push, sharing a
 * device with another account and its sharers, deleting a photo of the album, and the files the cloud
 * keeps, served for download). It keeps what the app sends and answers from that. SMS and phone-call
 * alerts are a members' service: the membership is MeApi's (bought on the member pages, which the
 * stand-in does not serve), so a user is no member unless a test makes one.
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

public class DeviceSharedApi {

    /** One push rule of a device for one user (PushRule.DataBean and the SMS/phone rule maps' fields). */
    public static class Rule {
        public long id;
        public String deviceId;
        public int userId;
        public String configName;
        public String configType;
        public String configContent;
        public String deviceType;
        public String userAppStatus = "1";
        public String userSmsStatus = "2";
        public String userPhoneStatus = "2";
    }

    /** The rules the server offers: door locks {configType, name, content}; other devices the second list. */
    private static final String[][] LOCK_RULES = {
            {"1", "开门提醒", "门锁被打开时提醒"},
            {"2", "门铃提醒", "有人按门铃时提醒"},
            {"3", "防撬告警", "门锁被撬时告警"},
            {"4", "低电量提醒", "门锁电量低时提醒"},
    };
    private static final String[][] DEVICE_RULES = {
            {"2", "门铃提醒", "有人按门铃时提醒"},
            {"5", "有人经过提醒", "检测到有人经过时提醒"},
            {"4", "低电量提醒", "设备电量低时提醒"},
    };

    public static final List<Rule> rules = new ArrayList<>();
    /** Open-door push mode of a lock for a user ("deviceId/userId" -> "1" all, "2" none, "3" per lock user). */
    public static final Map<String, String> openDoorModes = new LinkedHashMap<>();
    /** Open-door push of one lock user ("deviceId/userId/lockUserId" -> "1" on, "2" off). */
    public static final Map<String, String> openDoorUsers = new LinkedHashMap<>();
    private static long nextRuleId = 1;

    static void register(CloudServer cloud) {
        CloudData d = cloud.data;
        cloud.onReset(() -> {
            rules.clear();
            openDoorModes.clear();
            openDoorUsers.clear();
            nextRuleId = 1;
        });

        // The rules of a device for a user, made from the server's list for that kind of device on first ask.
        // pushType ("app", "sms", "phone") names the status the screen shows; every rule carries all three.
        cloud.route("/api/app/userDevicePushConfig/list", call -> {
            CloudData.User user = call.requireUser();
            JsonObject dev = deviceOf(d, user, call.param("deviceId"));
            if (dev == null) return fail(1, "设备不存在");
            List<Object> list = new ArrayList<>();
            for (Rule r : rulesOf(dev, user)) list.add(ruleJson(r));
            return ok(list);
        });

        // One rule's status: appStatus, smsStatus or phoneStatus, "1" on, "2" off. SMS and calls: members only.
        cloud.route("/api/app/userDevicePushConfig/update", call -> {
            CloudData.User user = call.requireUser();
            Rule rule = null;
            for (Rule r : rules) {
                if (String.valueOf(r.id).equals(call.param("id")) && r.userId == user.userId) rule = r;
            }
            if (rule == null) return fail(1, "推送规则不存在");
            String[] keys = {"appStatus", "smsStatus", "phoneStatus"};
            String key = null;
            for (String k : keys) {
                if (call.has(k)) key = k;
            }
            if (key == null || !("1".equals(call.param(key)) || "2".equals(call.param(key)))) return fail(1, "参数错误");
            if (!"appStatus".equals(key) && !MeApi.members.contains(user.userId)) {
                return fail(1, "开通云管家服务后，可开启短信和电话提醒");
            }
            if ("appStatus".equals(key)) rule.userAppStatus = call.param(key);
            if ("smsStatus".equals(key)) rule.userSmsStatus = call.param(key);
            if ("phoneStatus".equals(key)) rule.userPhoneStatus = call.param(key);
            return ok(null);
        });

        // The open-door push of a lock: the mode, and the switch of each user the lock holds (LockApi's users).
        cloud.route("/api/app/userDevicePushConfig/queryDoorLockOpenSwitch", call -> {
            CloudData.User user = call.requireUser();
            JsonObject dev = deviceOf(d, user, call.param("deviceId"));
            if (dev == null) return fail(1, "设备不存在");
            String key = field(dev, "deviceId") + "/" + user.userId;
            List<Object> switches = new ArrayList<>();
            for (JsonObject lockUser : LockApi.of(cloud).lockUsers) {
                if (!field(lockUser, "deviceId").equals(field(dev, "deviceId"))) continue;
                String lockUserId = field(lockUser, "lockUserId");
                Map<String, Object> item = new LinkedHashMap<>();
                item.put("lockUserId", lockUserId);
                item.put("lockUserName", field(lockUser, "lockUserName"));
                item.put("appPushStatus", openDoorUsers.getOrDefault(key + "/" + lockUserId, "1"));
                switches.add(item);
            }
            Map<String, Object> data = new LinkedHashMap<>();
            data.put("userOpenAppType", openDoorModes.getOrDefault(key, "1"));
            data.put("switchList", switches);
            return ok(data);
        });

        cloud.route("/api/app/userDevicePushConfig/updateDoorLockOpenSwitch", call -> {
            CloudData.User user = call.requireUser();
            JsonObject dev = deviceOf(d, user, call.param("deviceId"));
            if (dev == null) return fail(1, "设备不存在");
            String type = call.param("userOpenAppType");
            if (!"1".equals(type) && !"2".equals(type) && !"3".equals(type)) return fail(1, "参数错误");
            openDoorModes.put(field(dev, "deviceId") + "/" + user.userId, type);
            return ok(null);
        });

        cloud.route("/api/app/userDevicePushConfig/updateDoorLockUserPushSwitch", call -> {
            CloudData.User user = call.requireUser();
            JsonObject dev = deviceOf(d, user, call.param("deviceId"));
            if (dev == null) return fail(1, "设备不存在");
            String status = call.param("appPushStatus");
            if (!"1".equals(status) && !"2".equals(status)) return fail(1, "参数错误");
            String lockUserId = call.param("lockUserId");
            if (LockApi.of(cloud).user(field(dev, "deviceId"), lockUserId) == null) return fail(1, "门锁用户不存在");
            openDoorUsers.put(field(dev, "deviceId") + "/" + user.userId + "/" + lockUserId, status);
            return ok(null);
        });

        // Offers the device to the account of a mobile; the invitee answers through deviceShareUser/shareConfirm.
        cloud.route("/api/app/deviceShareUser/ShareDeviceByUser", call -> {
            CloudData.User user = call.requireUser();
            JsonObject dev = original(d, call.param("deviceId"));
            CloudData.Home home = dev == null ? null : d.homes.get(intField(dev, "homeId"));
            if (home == null || !home.members.containsKey(user.userId)) return fail(1, "设备不存在");
            CloudData.User other = d.userByMobile(call.param("shareUserAccount").trim());
            if (other == null) return fail(301, "该账号没有注册");
            if (other.userId == user.userId || home.members.containsKey(other.userId)) return fail(1, "该用户已拥有此设备");
            if (share(call.param("deviceId"), other.userId) != null) return fail(1, "该用户已共享此设备");
            HomeApi.DeviceShare s = new HomeApi.DeviceShare();
            for (HomeApi.DeviceShare o : HomeApi.deviceShares) s.id = Math.max(s.id, o.id);
            s.id++;
            s.type = "1";
            s.device = dev;
            s.fromUserId = user.userId;
            s.toUserId = other.userId;
            HomeApi.deviceShares.add(s);
            return ok(null);
        });

        // The device's admin (the owner of the home it is bound in) and the accounts it is shared with.
        cloud.route("/api/app/deviceShareUser/queryShareUserByDeviceId", call -> {
            CloudData.User user = call.requireUser();
            if (deviceOf(d, user, call.param("deviceId")) == null) return fail(1, "设备不存在");
            JsonObject dev = original(d, call.param("deviceId"));
            CloudData.Home home = d.homes.get(intField(dev, "homeId"));
            List<Object> shared = new ArrayList<>();
            for (HomeApi.DeviceShare s : HomeApi.deviceShares) {
                if (s.device == dev && !"2".equals(s.status)) shared.add(userJson(d.users.get(s.toUserId)));
            }
            Map<String, Object> data = new LinkedHashMap<>();
            data.put("admin", home == null ? null : userJson(d.users.get(home.ownerId)));
            data.put("shareUser", shared);
            return ok(data);
        });

        // A photo of the album removed by its id.
        cloud.route("/api/app/camerad8/removeHomePic", call -> {
            call.requireUser();
            if (!D8Api.photos.removeIf(p -> String.valueOf(p.id).equals(call.param("fileId")))) return fail(1, "文件不存在");
            return ok(null);
        });

        // The files the cloud keeps (uploads), at the address it handed out.
        cloud.route("/files/*", call -> {
            MeApi.StoredFile f = MeApi.files.get(cloud.baseUrl() + call.path);
            return f == null ? fail(404, "文件不存在") : f.content;
        });
    }

    /**
     * Called by the one deviceShareUser/deleteByUserIdAndDeviceId endpoint: the admin removes a sharer, or a
     * sharer leaves; the device leaves the sharer's home. False when the device is not shared with that user.
     */
    static boolean removeShare(CloudData d, CloudData.User caller, String deviceId, int userId) {
        HomeApi.DeviceShare s = share(deviceId, userId);
        if (s == null || (caller.userId != userId && caller.userId != s.fromUserId)) return false;
        HomeApi.deviceShares.remove(s);
        CloudData.User sharer = d.users.get(userId);
        if (sharer != null) {
            for (CloudData.Home h : d.homesOf(sharer)) {
                d.devices.removeIf(dev -> dev != s.device && deviceId.equals(field(dev, "deviceId"))
                        && intField(dev, "homeId") == h.homeId && "0".equals(field(dev, "isHomeShare")));
            }
        }
        return true;
    }

    private static HomeApi.DeviceShare share(String deviceId, int toUserId) {
        for (HomeApi.DeviceShare s : HomeApi.deviceShares) {
            if (s.toUserId == toUserId && deviceId.equals(field(s.device, "deviceId")) && !"2".equals(s.status)) return s;
        }
        return null;
    }

    /** The device as it was bound (its first record; accepted shares add copies in the sharers' homes). */
    private static JsonObject original(CloudData d, String deviceId) {
        for (JsonObject dev : d.devices) {
            if (!deviceId.isEmpty() && deviceId.equals(field(dev, "deviceId"))) return dev;
        }
        return null;
    }

    /** The device's record in a home of the user. */
    private static JsonObject deviceOf(CloudData d, CloudData.User user, String deviceId) {
        for (CloudData.Home h : d.homesOf(user)) {
            for (JsonObject dev : d.devices) {
                if (!deviceId.isEmpty() && deviceId.equals(field(dev, "deviceId")) && intField(dev, "homeId") == h.homeId) {
                    return dev;
                }
            }
        }
        return null;
    }

    /** The kind of device the rules are for: door locks by their product number, as "doorlock_<productNo>". */
    private static String deviceType(JsonObject dev) {
        if (!field(dev, "deviceType").isEmpty()) return field(dev, "deviceType");
        String productNo = field(dev, "productNo").toUpperCase();
        boolean lock = productNo.startsWith("A8") || productNo.startsWith("L8") || productNo.startsWith("H8")
                || productNo.startsWith("H01") || productNo.startsWith("H05");
        return (lock ? "doorlock_" : "") + productNo.toLowerCase();
    }

    private static List<Rule> rulesOf(JsonObject dev, CloudData.User user) {
        String deviceId = field(dev, "deviceId");
        List<Rule> list = new ArrayList<>();
        for (Rule r : rules) {
            if (r.deviceId.equals(deviceId) && r.userId == user.userId) list.add(r);
        }
        if (!list.isEmpty()) return list;
        String type = deviceType(dev);
        for (String[] c : type.contains("doorlock") ? LOCK_RULES : DEVICE_RULES) {
            Rule r = new Rule();
            r.id = nextRuleId++;
            r.deviceId = deviceId;
            r.userId = user.userId;
            r.configType = c[0];
            r.configName = c[1];
            r.configContent = c[2];
            r.deviceType = type;
            rules.add(r);
            list.add(r);
        }
        return list;
    }

    private static Map<String, Object> ruleJson(Rule r) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("id", r.id);
        m.put("configName", r.configName);
        m.put("configType", r.configType);
        m.put("configContent", r.configContent);
        m.put("deviceType", r.deviceType);
        m.put("userAppStatus", r.userAppStatus);
        m.put("userSmsStatus", r.userSmsStatus);
        m.put("userPhoneStatus", r.userPhoneStatus);
        return m;
    }

    /** A user in request.UserBean's field names. */
    private static Map<String, Object> userJson(CloudData.User u) {
        if (u == null) return null;
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("userId", u.userId);
        m.put("nickName", u.nickName);
        m.put("userName", u.userName);
        m.put("mobile", u.mobile);
        m.put("pic", u.pic);
        return m;
    }
}
