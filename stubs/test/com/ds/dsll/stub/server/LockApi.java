/*
 * Stand-in for the app's cloud server: the door-lock endpoints (A8/L8/H8) the lock jobs call. It keeps
 * each lock's settings and state (config/query answers what config/add, locka8Setting and the lock
 * itself reported), the temporary passwords sent to a lock, lock users and their keys, passwords sent
 * by SMS, wake-ups, firmware versions (and files) published for a lock and the update states the app reports, and
 * the events a lock uploaded to the cloud storage (storage/login, storage/queryVideoList) with their picture and video.
 */
package com.ds.dsll.stub.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import static com.ds.dsll.stub.server.CloudServer.fail;
import static com.ds.dsll.stub.server.CloudServer.ok;

public class LockApi {

    private static final Map<CloudServer, LockApi> APIS = new LinkedHashMap<>();

    /** Settings and state of each lock, by deviceId, in LockStatusBean.DataBean's field names. */
    public final Map<String, JsonObject> configs = new LinkedHashMap<>();
    /** Temporary passwords sent to locks (GenCodeInfo fields: p2pId, key, keyNumber, startTime, endTime). */
    public final List<JsonObject> tempKeys = new ArrayList<>();
    /** Lock users (LockUserBean.DataBean fields), each with its keys in "kayList". */
    public final List<JsonObject> lockUsers = new ArrayList<>();
    /** Passwords sent by SMS (the fields the app posted). */
    public final List<Map<String, String>> smsSent = new ArrayList<>();
    /** Locks woken up, by identify. */
    public final List<String> wakeUps = new ArrayList<>();
    /** Versions published for each module type ("type" of queryNowVersion), newest last. */
    public final Map<String, List<JsonObject>> versions = new LinkedHashMap<>();
    /** Update states the app reported (deviceId, status, type). */
    public final List<Map<String, String>> updateStates = new ArrayList<>();
    private int nextId = 1;

    public static synchronized LockApi of(CloudServer cloud) {
        return APIS.get(cloud);
    }

    static void register(CloudServer cloud) {
        LockApi api = new LockApi();
        synchronized (LockApi.class) {
            APIS.put(cloud, api);
        }
        cloud.onReset(api::clear);
        CloudData d = cloud.data;

        cloud.route("/api/app/kaadasZeroOne/config/query", call -> {
            call.requireUser();
            String deviceId = call.param("deviceId");
            JsonObject device = deviceById(d, deviceId);
            if (device == null) return fail(1, "设备不存在");
            return ok(api.config(device));
        });

        // One or more settings of a lock, as fields next to deviceId (form, query or JSON).
        cloud.route("/api/app/kaadasZeroOne/config/add", call -> {
            call.requireUser();
            JsonObject device = deviceById(d, call.param("deviceId"));
            if (device == null) return fail(1, "设备不存在");
            api.store(device, call.params, "deviceId");
            return ok(putAll(new JsonObject(), call.params, null)); // what config/add answers: the settings sent
        });

        // The same settings sent by p2p id (ReportParam.updateLockSetting).
        cloud.route("/api/app/doorlocka8/locka8Setting", call -> {
            call.requireUser();
            JsonObject device = deviceByP2pId(d, call.param("p2pId"));
            if (device == null) return fail(1, "设备不存在");
            api.store(device, call.params, "p2pId");
            return ok(null);
        });

        cloud.route("/api/app/doorlocka8/addTemporaryKey", call -> {
            call.requireUser();
            if (deviceByP2pId(d, call.param("p2pId")) == null) return fail(1, "设备不存在");
            if (!call.has("key")) return fail(1, "密码不能为空");
            api.tempKeys.add(call.jsonObject());
            return ok(null);
        });

        for (String series : new String[]{"doorlockh8", "doorlockl8", "doorlocka8c"}) {
            cloud.route("/api/app/" + series + "/wakeUp", call -> {
                call.requireUser();
                if (deviceByP2pId(d, call.param("identify")) == null) return fail(1, "设备不存在");
                api.wakeUps.add(call.param("identify"));
                return ok(null);
            });
        }

        cloud.route("/api/app/kaadasZeroOne/LockUserAndKey/list", call -> {
            call.requireUser();
            JsonArray list = new JsonArray();
            for (JsonObject user : api.lockUsers) {
                if (user.get("deviceId").getAsString().equals(call.param("deviceId"))) list.add(user);
            }
            return ok(list);
        });

        // New or changed lock user (query fields of HttpService.addLockUser, or the JSON of LOCKUSERADD).
        CloudServer.Endpoint addUser = call -> {
            call.requireUser();
            if (call.jsonObject().has("user")) {
                // LOCKUSERADD after binding: every user the lock holds, as a list.
                for (JsonElement u : call.jsonObject().getAsJsonArray("user")) {
                    JsonObject o = u.getAsJsonObject();
                    JsonObject user = api.userOrNew(call.param("deviceId"), o.get("lockUserId").getAsString());
                    for (Map.Entry<String, JsonElement> e : o.entrySet()) user.add(e.getKey(), e.getValue());
                }
                return ok(null);
            }
            if (!call.has("deviceId") || !call.has("lockUserId")) return fail(1, "参数错误");
            JsonObject user = api.userOrNew(call.param("deviceId"), call.param("lockUserId"));
            for (Map.Entry<String, String> e : call.params.entrySet()) {
                if (!e.getKey().equals("token")) user.addProperty(e.getKey(), e.getValue());
            }
            return ok(null);
        };
        cloud.route("/api/app/kaadasZeroOne/LockUser/addOrUpdate", addUser);
        cloud.route("/api/app/kaadasZeroOne/LockUser/add", addUser);

        cloud.route("/api/app/kaadasZeroOne/LockUser/remove", call -> {
            call.requireUser();
            JsonObject user = api.user(call.param("deviceId"), call.param("lockUserId"));
            if (user == null) return fail(1, "用户不存在");
            api.lockUsers.remove(user);
            return ok(null);
        });

        // A key of a lock user: AddLockKeyBody / ModifyLockKey (id names the key changed), or DOORSCRETEADD's JSON.
        CloudServer.Endpoint addKey = call -> {
            call.requireUser();
            if (call.jsonObject().has("key")) {
                // DOORSCRETEADD after binding: every key the lock holds, as a list, each naming its user.
                for (JsonElement k : call.jsonObject().getAsJsonArray("key")) {
                    JsonObject o = k.getAsJsonObject();
                    JsonObject user = api.user(call.param("deviceId"), o.get("lockUserId").getAsString());
                    if (user == null) return fail(1, "用户不存在");
                    JsonObject key = o.deepCopy();
                    key.addProperty("id", api.nextId++);
                    user.getAsJsonArray("kayList").add(key);
                }
                return ok(null);
            }
            if ("000".equals(call.param("lockUserId"))) return H01H05Api.of(cloud).addAuthKey(call);
            // A new user's first key may come before the user: the period password uploads both at once, not one
            // after the other (GenPeriodPwdTask). The key is kept under the user that upload fills in.
            JsonObject user = api.userOrNew(call.param("deviceId"), call.param("lockUserId"));
            JsonArray keys = user.getAsJsonArray("kayList");
            JsonObject key = null;
            for (JsonElement k : keys) {
                JsonObject o = k.getAsJsonObject();
                if ((call.has("id") && call.param("id").equals(o.get("id").getAsString()))
                        || (call.has("keyId") && o.has("keyId") && call.param("keyId").equals(o.get("keyId").getAsString())
                        && call.param("keyType").equals(o.has("keyType") ? o.get("keyType").getAsString() : ""))) {
                    key = o;
                }
            }
            if (key == null) {
                key = new JsonObject();
                key.addProperty("id", api.nextId++);
                keys.add(key);
            }
            for (Map.Entry<String, JsonElement> e : call.jsonObject().entrySet()) {
                if (!e.getKey().equals("id")) key.add(e.getKey(), e.getValue());
            }
            for (Map.Entry<String, String> e : call.params.entrySet()) {
                if (!e.getKey().equals("id") && !key.has(e.getKey())) key.addProperty(e.getKey(), e.getValue());
            }
            return ok(null);
        };
        cloud.route("/api/app/kaadasZeroOne/LockKey/addOrUpdate", addKey);
        cloud.route("/api/app/kaadasZeroOne/LockKey/add", addKey);
        cloud.route("/api/app/kaadasZeroOne/LockKey/Update", addKey);

        cloud.route("/api/app/kaadasZeroOne/LockKey/remove", call -> {
            call.requireUser();
            if ("000".equals(call.param("lockUserId"))) return H01H05Api.of(cloud).removeAuthKey(call);
            JsonObject user = api.user(call.param("deviceId"), call.param("lockUserId"));
            if (user == null) return fail(1, "用户不存在");
            JsonArray keys = user.getAsJsonArray("kayList");
            for (int i = 0; i < keys.size(); i++) {
                JsonObject o = keys.get(i).getAsJsonObject();
                if (o.has("keyId") && call.param("keyId").equals(o.get("keyId").getAsString())) {
                    keys.remove(i);
                    return ok(null);
                }
            }
            return fail(1, "密钥不存在");
        });

        // Emergency contacts kept on a key (linkman of AddLockKeyBody), the key named by id or (H01) keyRelationId.
        cloud.route("/api/app/kaadasZeroOne/LockKey/linkmanList", call -> {
            call.requireUser();
            for (JsonObject user : api.lockUsers) {
                for (JsonElement k : user.getAsJsonArray("kayList")) {
                    JsonObject o = k.getAsJsonObject();
                    if (call.param(call.has("id") ? "id" : "keyRelationId").equals(o.get("id").getAsString()) && o.has("linkman")) {
                        return ok(o.get("linkman"));
                    }
                }
            }
            return ok(new JsonArray());
        });

        // Sends an opening password to a phone by text message (A8 temporary passwords, H05 authorizations); here the
        // message is only kept.
        cloud.route("/api/app/kaadasZeroOne/codePush", call -> {
            call.requireUser();
            if (!call.has("phone") || !call.has("code")) return fail(1, "手机号或密码不能为空");
            api.smsSent.add(new LinkedHashMap<>(call.params));
            System.out.println("[CloudServer] lock password SMS: " + call.params);
            return ok(null);
        });

        cloud.route("/api/app/ProductVersion/queryNowVersion", call -> {
            call.requireUser();
            List<JsonObject> list = api.versions.get(call.has("type") ? call.param("type") : productNo(d, call.param("deviceId")));
            JsonArray array = new JsonArray();
            if (list != null && !list.isEmpty()) array.add(list.get(list.size() - 1));
            return ok(array);
        });

        // Firmware files published with publishFile, as bytes.
        cloud.route("/firmware/*", call -> {
            byte[] file = api.files.get(call.path.substring(call.path.lastIndexOf('/') + 1));
            return file != null ? file : fail(1, "文件不存在");
        });

        // The cloud storage of the locks' event pictures and videos: a file token first, then the events of a lock
        // (newest first, by day and type when asked, a page at a time), each naming its files.
        cloud.route("/api/http/storage/login", call -> {
            String token = java.util.UUID.randomUUID().toString().replace("-", "");
            api.fileTokens.add(token);
            return ok(token);
        });

        cloud.route("/api/http/storage/queryVideoList", call -> {
            if (!api.fileTokens.contains(call.param("token"))) return fail(1, "token无效");
            List<JsonObject> found = new ArrayList<>();
            for (JsonObject e : api.events) {
                if (e.get("deviceId").getAsString().equalsIgnoreCase(call.param("deviceId"))
                        && e.get("createTime").getAsString().startsWith(call.param("createTime"))
                        && (!call.has("eventType") || call.param("eventType").equals(e.get("remark").getAsString()))) {
                    found.add(0, e);
                }
            }
            int size = call.intParam("pageSize", 10);
            int from = Math.max(0, (call.intParam("pageNum", 1) - 1) * size);
            // Without the cloud service (a membership) an event shows locked (viewFlag 1).
            boolean member = MeApi.members.contains(call.intParam("userId", 0));
            JsonArray rows = new JsonArray();
            for (JsonObject e : found.subList(Math.min(from, found.size()), Math.min(from + size, found.size()))) {
                JsonObject row = e.deepCopy();
                row.addProperty("viewFlag", member ? "0" : "1");
                rows.add(row);
            }
            JsonObject page = new JsonObject();
            page.addProperty("total", found.size());
            page.add("rows", rows);
            return ok(page);
        });

        cloud.route("/api/app/ProductVersion/queryVersionLog", call -> {
            call.requireUser();
            List<JsonObject> list = api.versions.get(call.param("type"));
            if (list == null || list.isEmpty()) return ok(null);
            JsonObject latest = new JsonObject();
            latest.addProperty("versionCode", list.get(list.size() - 1).get("versioncode").getAsString());
            latest.addProperty("isIgnore", "0");
            latest.addProperty("upgradeFlag", list.get(list.size() - 1).get("upgradeOften").getAsString());
            return ok(latest);
        });
    }

    private void clear() {
        configs.clear();
        tempKeys.clear();
        lockUsers.clear();
        smsSent.clear();
        wakeUps.clear();
        versions.clear();
        updateStates.clear();
        files.clear();
        events.clear();
        fileTokens.clear();
        nextId = 1;
    }

    /** A lock's settings; a lock not yet reported on starts from its device record. */
    public synchronized JsonObject config(JsonObject device) {
        String deviceId = device.get("deviceId").getAsString();
        JsonObject config = configs.get(deviceId);
        if (config == null) {
            config = new JsonObject();
            config.addProperty("deviceId", deviceId);
            for (String field : new String[]{"deviceStatus", "power", "bleBindKey"}) {
                if (device.has(field)) config.add(field, device.get(field));
            }
            configs.put(deviceId, config);
        }
        return config;
    }

    private void store(JsonObject device, Map<String, String> params, String key) {
        putAll(config(device), params, key);
    }

    /** A firmware version made available for a module type (what the maker publishes). */
    public void publishVersion(String type, String versionCode, String url, String content) {
        JsonObject v = new JsonObject();
        v.addProperty("url", url);
        v.addProperty("versioncode", versionCode);
        v.addProperty("content", content);
        v.addProperty("md5val", "");
        v.addProperty("updateTime", "");
        v.addProperty("upgradeOften", "0");
        versions.computeIfAbsent(type, t -> new ArrayList<>()).add(v);
    }

    public JsonObject user(String deviceId, String lockUserId) {
        for (JsonObject user : lockUsers) {
            if (deviceId.equals(user.get("deviceId").getAsString())
                    && lockUserId.equals(user.get("lockUserId").getAsString())) {
                return user;
            }
        }
        return null;
    }

    /** The lock's user, made (with no keys) where the lock has none of that number yet. */
    JsonObject userOrNew(String deviceId, String lockUserId) {
        JsonObject user = user(deviceId, lockUserId);
        if (user == null) {
            user = new JsonObject();
            user.addProperty("id", nextId++);
            user.addProperty("deviceId", deviceId);
            user.addProperty("lockUserId", lockUserId);
            user.add("kayList", new JsonArray());
            lockUsers.add(user);
        }
        return user;
    }

    static JsonObject deviceById(CloudData d, String deviceId) {
        for (JsonObject device : d.devices) {
            if (device.has("deviceId") && device.get("deviceId").getAsString().equals(deviceId)) return device;
        }
        return null;
    }

    /** The lock whose identify is the p2p id (the app lower-cases it). */
    static JsonObject deviceByP2pId(CloudData d, String p2pId) {
        for (JsonObject device : d.devices) {
            if (device.has("identify") && device.get("identify").getAsString().equalsIgnoreCase(p2pId)) return device;
        }
        return null;
    }

    /** LockStatusBean.DataBean's int fields, kept as numbers. */
    private static final java.util.Set<String> INT_FIELDS = java.util.Set.of("volume", "power");

    private static void put(JsonObject o, String field, String value) {
        if (INT_FIELDS.contains(field) && value != null && value.matches("-?[0-9]{1,9}")) {
            o.addProperty(field, Integer.parseInt(value));
        } else {
            o.addProperty(field, value);
        }
    }

    /** The parameters the app sent but the token and the given key (null: none), as they are stored. */
    private static JsonObject putAll(JsonObject o, Map<String, String> params, String key) {
        for (Map.Entry<String, String> e : params.entrySet()) {
            if (!e.getKey().equals(key) && !e.getKey().equals("token")) put(o, e.getKey(), e.getValue());
        }
        return o;
    }

    /** queryNowVersion without a type asks for the versions of the device's product. */
    private static String productNo(CloudData d, String deviceId) {
        JsonObject device = deviceId == null ? null : deviceById(d, deviceId);
        return device == null || !device.has("productNo") ? null : device.get("productNo").getAsString();
    }

    /**
     * Events the locks uploaded, oldest first: deviceId (the lock's p2p id, which the lock home queries by), createTime,
     * remark (the type), videoName, imageUrl, vUrl.
     */
    public final List<JsonObject> events = new ArrayList<>();
    /** File tokens storage/login handed out. */
    private final java.util.Set<String> fileTokens = new java.util.HashSet<>();

    /**
     * An event a lock uploaded at the given time (seconds), with its picture and video kept as cloud files
     * (/files/event/<seconds>.jpg and .mp4).
     */
    public void addEvent(CloudServer cloud, String deviceId, long seconds, String type, String picture, String video) {
        JsonObject e = new JsonObject();
        e.addProperty("deviceId", deviceId);
        e.addProperty("createTime", new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new java.util.Date(seconds * 1000)));
        e.addProperty("remark", type);
        e.addProperty("videoName", String.valueOf(seconds));
        e.addProperty("imageUrl", eventFile(cloud, seconds + ".jpg", picture));
        e.addProperty("vUrl", eventFile(cloud, seconds + ".mp4", video));
        events.add(e);
    }

    private static String eventFile(CloudServer cloud, String name, String content) {
        MeApi.StoredFile f = new MeApi.StoredFile();
        f.folder = "event";
        f.name = name;
        f.content = content;
        f.url = cloud.baseUrl() + "/files/event/" + name;
        MeApi.files.put(f.url, f);
        return f.url;
    }

    /** Firmware files served at /firmware/<name>, by name. */
    public final Map<String, byte[]> files = new java.util.concurrent.ConcurrentHashMap<>();

    /** Publishes a firmware file on this server; its address. */
    public String publishFile(CloudServer cloud, String name, byte[] bytes) {
        files.put(name, bytes);
        return cloud.baseUrl() + "/firmware/" + name;
    }

    /**
     * A firmware file made available for a module type, served by this server; the version record names its url, md5,
     * publication time and the seconds a lock takes to install it (upgradeOften).
     */
    public void publishFirmware(CloudServer cloud, String type, String versionCode, String name, byte[] file,
                                String content, String seconds) throws Exception {
        publishVersion(type, versionCode, publishFile(cloud, name, file), content);
        JsonObject v = versions.get(type).get(versions.get(type).size() - 1);
        StringBuilder md5 = new StringBuilder();
        for (byte b : java.security.MessageDigest.getInstance("MD5").digest(file)) md5.append(String.format("%02x", b));
        v.addProperty("md5val", md5.toString());
        v.addProperty("updateTime", new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new java.util.Date()));
        v.addProperty("upgradeOften", seconds);
    }
}
