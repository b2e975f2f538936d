/*
 * Stand-in for the app's cloud server: the H01 and H05 door-lock endpoints that LockApi does not serve
 * (old.utis.HttpUrl paths called through OkhttpUtil). It keeps the unlock records each lock reported, the
 * remote-assist requests, the one-time passwords it made for an H05 lock, the freeze state of each lock, the
 * admin passwords the app stored, and the temporary opening passwords granted (keys of lock user "000").
 * The app's password check answers from the password the user last set.
 */
package com.ds.dsll.stub.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import static com.ds.dsll.stub.server.CloudServer.fail;
import static com.ds.dsll.stub.server.CloudServer.ok;

public class H01H05Api {

    private static final Map<CloudServer, H01H05Api> APIS = new LinkedHashMap<>();

    /** Records each lock reported (deviceId, lockUser, keyType, lockStatus, createTime), oldest first. */
    public final List<JsonObject> records = new ArrayList<>();
    /** Remote-assist opening requests, by deviceId. */
    public final List<String> openRequests = new ArrayList<>();
    /** One-time passwords made for H05 locks (doid, seq, password). */
    public final List<Map<String, String>> oneTimePasswords = new ArrayList<>();
    /** Locks frozen from the app, by deviceId. */
    public final Set<String> frozen = new LinkedHashSet<>();
    /** Admin passwords stored after a lock took them (the fields the app posted), by deviceId. */
    public final Map<String, Map<String, String>> adminKeys = new LinkedHashMap<>();
    /** Temporary opening passwords (lock user "000"), the fields the app posted plus id and createTime. */
    public final List<JsonObject> authKeys = new ArrayList<>();
    private final SecureRandom random = new SecureRandom();
    private int nextId = 1;

    public static synchronized H01H05Api of(CloudServer cloud) {
        return APIS.get(cloud);
    }

    static void register(CloudServer cloud) {
        H01H05Api api = new H01H05Api();
        synchronized (H01H05Api.class) {
            APIS.put(cloud, api);
        }
        cloud.onReset(api::clear);
        CloudData d = cloud.data;

        // Remote assist: the server tells the lock to wait for "88#" on its keypad.
        cloud.route("/api/app/kaadasZeroOne/openDoor", call -> {
            call.requireUser();
            String deviceId = call.param("deviceId");
            if (LockApi.deviceById(d, deviceId) == null) return fail(1, "设备不存在");
            if (api.frozen.contains(deviceId)) return fail(1, "门锁已冻结");
            api.openRequests.add(deviceId);
            return ok(null);
        });

        cloud.route("/api/app/kaadasZeroOne/frozenLock", call -> {
            call.requireUser();
            String deviceId = call.param("deviceId");
            if (LockApi.deviceById(d, deviceId) == null) return fail(1, "设备不存在");
            if (!api.frozen.add(deviceId)) return fail(1, "门锁已冻结");
            return CloudServer.envelope(0, "冻结成功", null);
        });

        cloud.route("/api/app/kaadasZeroOne/unlock", call -> {
            call.requireUser();
            String deviceId = call.param("deviceId");
            if (LockApi.deviceById(d, deviceId) == null) return fail(1, "设备不存在");
            if (!api.frozen.remove(deviceId)) return fail(1, "门锁未冻结");
            return CloudServer.envelope(0, "解冻成功", null);
        });

        // The lock's records, newest first, a page at a time.
        cloud.route("/api/app/kaadasZeroOne/queryByPage", call -> {
            call.requireUser();
            List<JsonObject> mine = api.recordsOf(call.param("deviceId"));
            int size = Math.max(1, call.intParam("pageSize", 10));
            int from = (Math.max(1, call.intParam("pageNum", 1)) - 1) * size;
            JsonArray page = new JsonArray();
            for (int i = from; i < Math.min(mine.size(), from + size); i++) page.add(mine.get(i));
            return ok(page);
        });

        cloud.route("/api/app/kaadasZeroOne/queryLatestRecordByDeviceId", call -> {
            call.requireUser();
            List<JsonObject> mine = api.recordsOf(call.param("deviceId"));
            if (mine.isEmpty()) return fail(1, "暂无记录");
            return ok(mine.get(0));
        });

        // A password the H05 lock accepts once: made here for the lock's doid and key slot (seq).
        cloud.route("/api/app/lh05doorlock/OneTimePassword", call -> {
            call.requireUser();
            JsonObject device = null;
            for (JsonObject o : d.devices) {
                if (o.has("uuid") && o.get("uuid").getAsString().equals(call.param("doid"))) device = o;
            }
            if (device == null) return fail(1, "设备不存在");
            Map<String, String> otp = new LinkedHashMap<>();
            otp.put("doid", call.param("doid"));
            otp.put("seq", call.param("seq"));
            otp.put("password", String.format("%06d", api.random.nextInt(1000000)));
            api.oneTimePasswords.add(otp);
            return ok(otp.get("password"));
        });

        cloud.route("/api/wap/user/verifyPassword", call -> {
            CloudData.User user = call.requireUser();
            if (user.password == null || !user.password.equals(call.param("password"))) return fail(1, "密码错误");
            return ok(null);
        });

        cloud.route("/api/app/kaadasZeroOne/LockKey/updateAdminKey", call -> {
            call.requireUser();
            if (LockApi.deviceById(d, call.param("deviceId")) == null) return fail(1, "设备不存在");
            if (!call.has("keyValue")) return fail(1, "密码不能为空");
            api.adminKeys.put(call.param("deviceId"), new LinkedHashMap<>(call.params));
            return ok(null);
        });

        // Keys of one lock user (or the temporary passwords of user "000"), optionally of one password type.
        cloud.route("/api/app/kaadasZeroOne/LockKey/list", call -> {
            call.requireUser();
            JsonArray keys = new JsonArray();
            List<JsonObject> from = new ArrayList<>();
            if ("000".equals(call.param("lockUserId"))) {
                for (JsonObject k : api.authKeys) {
                    if (k.get("deviceId").getAsString().equals(call.param("deviceId"))) from.add(k);
                }
            } else {
                JsonObject user = LockApi.of(cloud).user(call.param("deviceId"), call.param("lockUserId"));
                if (user != null) {
                    for (JsonElement k : user.getAsJsonArray("kayList")) from.add(k.getAsJsonObject());
                }
            }
            for (JsonObject k : from) {
                if (!call.has("passwordType")
                        || (k.has("passwordType") && call.param("passwordType").equals(k.get("passwordType").getAsString()))) {
                    keys.add(k);
                }
            }
            return ok(keys);
        });
    }

    /** A temporary opening password (lock user "000"), as LockKey/addOrUpdate received it. */
    Object addAuthKey(CloudServer.Call call) {
        if (LockApi.deviceById(call.cloud.data, call.param("deviceId")) == null) return fail(1, "设备不存在");
        if (!call.has("keyValue")) return fail(1, "密码不能为空");
        JsonObject key = call.jsonObject().deepCopy();
        key.addProperty("id", nextId++);
        key.addProperty("createTime", now());
        authKeys.add(key);
        return ok(null);
    }

    /** Removes a temporary opening password by keyId, as LockKey/remove received it. */
    Object removeAuthKey(CloudServer.Call call) {
        for (int i = 0; i < authKeys.size(); i++) {
            JsonObject k = authKeys.get(i);
            if (k.get("deviceId").getAsString().equals(call.param("deviceId"))
                    && k.has("keyId") && k.get("keyId").getAsString().equals(call.param("keyId"))) {
                authKeys.remove(i);
                return ok(null);
            }
        }
        return fail(1, "密钥不存在");
    }

    /** What a lock reports after it was opened (the device's side; lockStatus is how the H05 names the way in). */
    public synchronized JsonObject record(String deviceId, String lockUser, String keyType, String lockStatus) {
        JsonObject r = new JsonObject();
        r.addProperty("id", nextId++);
        r.addProperty("deviceId", deviceId);
        r.addProperty("lockUser", lockUser);
        r.addProperty("keyType", keyType);
        r.addProperty("lockStatus", lockStatus);
        r.addProperty("createTime", now());
        records.add(r);
        return r;
    }

    private List<JsonObject> recordsOf(String deviceId) {
        List<JsonObject> mine = new ArrayList<>();
        for (int i = records.size() - 1; i >= 0; i--) {
            if (records.get(i).get("deviceId").getAsString().equals(deviceId)) mine.add(records.get(i));
        }
        return mine;
    }

    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date());
    }

    private synchronized void clear() {
        records.clear();
        openRequests.clear();
        oneTimePasswords.clear();
        frozen.clear();
        adminKeys.clear();
        authKeys.clear();
        nextId = 1;
    }
}
