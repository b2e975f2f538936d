/*
 * Stand-in for the app's cloud server: the endpoints of the C8 door-access intercom (SaaS token, work status, banners,
 * passage records) and of the T8 desk phone (address book, call log, recordings). It keeps the enterprises a C8 device
 * belongs to (their work statuses and each user's SaaS token), what the devices reported (passages, call logs,
 * recordings: added here as a device uploads them) and the contacts the app sends, and answers from those.
 */
package com.ds.dsll.stub.server;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import static com.ds.dsll.stub.server.CloudServer.fail;
import static com.ds.dsll.stub.server.CloudServer.ok;

public class C8T8Api {

    private static final Map<CloudServer, C8T8Api> APIS = new LinkedHashMap<>();

    /** An enterprise (SaaS tenant) with the C8 devices that joined it. */
    public static class Enterprise {
        public final int tenantId;
        public final String tenantName;
        public final List<String> devices = new ArrayList<>();
        /** Work statuses the enterprise set up, by name. */
        public final List<String> statuses = new ArrayList<>();
        /** Whether the work-status function is on for its devices. */
        public boolean statusOpen = true;
        /** SaaS token of each user, by userId. */
        public final Map<Integer, String> tokens = new LinkedHashMap<>();
        /** Current work status and show-avatar flag of each device, by sn. */
        public final Map<String, String> workStatus = new LinkedHashMap<>();
        public final Map<String, String> displayPic = new LinkedHashMap<>();

        Enterprise(int tenantId, String tenantName) {
            this.tenantId = tenantId;
            this.tenantName = tenantName;
        }
    }

    public final List<Enterprise> enterprises = new ArrayList<>();
    /** Banners shown on the C8 home (C8BannerBean.DataBean fields). */
    public final List<JsonObject> banners = new ArrayList<>();
    /** Passages a C8 device reported (UserPassageListBean.DataBean fields plus deviceId). */
    public final List<JsonObject> passages = new ArrayList<>();
    /** T8 address book entries (ContactBean.Rows fields). */
    public final List<JsonObject> contacts = new ArrayList<>();
    /** T8 call log rows (CallLogBean fields). */
    public final List<JsonObject> callLogs = new ArrayList<>();
    /** T8 recordings (RecordBean.Rows fields). */
    public final List<JsonObject> recordings = new ArrayList<>();
    private int nextId = 1;

    public static synchronized C8T8Api of(CloudServer cloud) {
        return APIS.get(cloud);
    }

    static void register(CloudServer cloud) {
        C8T8Api api = new C8T8Api();
        synchronized (C8T8Api.class) {
            APIS.put(cloud, api);
        }
        cloud.onReset(api::clear);

        String c8 = "/api/app/c8/";
        cloud.route(c8 + "getSaasToken", call -> {
            int userId = call.requireUser().userId;
            Enterprise e = api.enterpriseOf(call.param("identify"));
            if (e == null) return fail(1, "设备未加入企业");
            return ok(e.tokens.computeIfAbsent(userId, k -> UUID.randomUUID().toString().replace("-", "")));
        });
        cloud.route(c8 + "isOpernStatus", call -> {
            call.requireUser();
            Enterprise e = api.enterpriseOf(call.param("identify"));
            if (e == null) return fail(1, "设备未加入企业");
            if (!e.statusOpen) return ok("0");
            String status = e.workStatus.get(call.param("identify"));
            return ok(status == null ? "1" : status);
        });
        cloud.route(c8 + "devicestatus", call -> {
            call.requireUser();
            Enterprise e = api.enterpriseOf(call.param("identify"));
            if (e == null || e != api.enterpriseByToken(call.param("saastoken"))) return fail(1, "saas令牌无效");
            String status = e.workStatus.get(call.param("identify"));
            return ok(!e.statusOpen || status == null ? "0" : status);
        });
        cloud.route(c8 + "statusList", call -> {
            call.requireUser();
            Enterprise e = api.enterpriseByToken(call.param("saastoken"));
            if (e == null) return fail(1, "saas令牌无效");
            List<Map<String, Object>> list = new ArrayList<>();
            for (int i = 0; i < e.statuses.size(); i++) {
                Map<String, Object> m = new LinkedHashMap<>();
                m.put("id", String.valueOf(i + 1));
                m.put("workStatusName", e.statuses.get(i));
                m.put("url", "");
                m.put("tenantId", e.tenantId);
                list.add(m);
            }
            return ok(list);
        });
        cloud.route(c8 + "editstatus", call -> {
            call.requireUser();
            String sn = call.param("identify");
            Enterprise e = api.enterpriseByToken(call.param("saastoken"));
            if (e == null || !e.devices.contains(sn)) return fail(1, "saas令牌无效");
            if (!e.statuses.contains(call.param("workStatus"))) return fail(1, "工作状态不存在");
            e.workStatus.put(sn, call.param("workStatus"));
            e.displayPic.put(sn, call.param("displayPic"));
            return ok(null);
        });
        cloud.route(c8 + "bannerList", call -> {
            call.requireUser();
            return ok(api.banners);
        });
        cloud.route(c8 + "queryUserPassageList", call -> {
            call.requireUser();
            boolean strangers = "1".equals(call.param("type"));
            List<JsonObject> list = new ArrayList<>();
            for (JsonObject p : api.passages) {
                if (p.get("deviceId").getAsString().equals(call.param("deviceId"))
                        && (p.get("status").getAsInt() == 1) == strangers) {
                    list.add(p);
                }
            }
            return ok(list);
        });

        String t8 = "/api/app/t8/";
        cloud.route(t8 + "contacts/list", call -> {
            call.requireUser();
            return rows(api.byDevice(api.contacts, call.param("deviceId"), null), 1, Integer.MAX_VALUE);
        });
        cloud.route(t8 + "contacts/add", call -> {
            call.requireUser();
            if (call.param("name").trim().isEmpty()) return fail(1, "姓名不能为空");
            JsonObject c = new JsonObject();
            c.addProperty("id", (long) api.nextId++);
            api.contacts.add(c);
            contact(c, call);
            return ok(null);
        });
        cloud.route(t8 + "contacts/edit", call -> {
            call.requireUser();
            JsonObject c = api.byId(api.contacts, call.param("id"));
            if (c == null) return fail(1, "联系人不存在");
            contact(c, call);
            return ok(null);
        });
        cloud.route(t8 + "contacts/remove", call -> {
            call.requireUser();
            return ok(api.remove(api.contacts, call.param("ids")));
        });
        cloud.route(t8 + "callLog/list", call -> {
            call.requireUser();
            List<JsonObject> list = api.byDevice(api.callLogs, call.param("deviceId"), call.param("contactsId"));
            return rows(list, call.intParam("pageNum", 1), call.intParam("pageSize", 20));
        });
        cloud.route(t8 + "callRecord/list", call -> {
            call.requireUser();
            List<JsonObject> list = api.byDevice(api.recordings, call.param("deviceId"), null);
            return rows(list, call.intParam("pageNum", 1), call.intParam("pageSize", 20));
        });
        cloud.route(t8 + "callRecord/remove", call -> {
            call.requireUser();
            int removed = api.remove(api.recordings, call.param("ids"));
            if (removed == 0) return fail(1, "录音不存在");
            return ok(removed);
        });
    }

    private static void contact(JsonObject c, CloudServer.Call call) {
        c.addProperty("deviceId", call.param("deviceId"));
        c.addProperty("name", call.param("name"));
        c.addProperty("company", call.param("company"));
        c.addProperty("position", call.param("position"));
        c.addProperty("phone", call.param("phone"));
        c.addProperty("tel", call.param("tel"));
        c.addProperty("sip", call.param("sip"));
        c.addProperty("type", call.param("type"));
        c.addProperty("status", call.param("status"));
    }

    /** A page of rows in the {code, msg, total, rows} shape of the T8 list answers. */
    private static Map<String, Object> rows(List<JsonObject> list, int pageNum, int pageSize) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("code", 0);
        m.put("msg", "查询成功");
        m.put("total", list.size());
        int from = (int) Math.min(list.size(), (long) Math.max(0, pageNum - 1) * pageSize);
        m.put("rows", list.subList(from, (int) Math.min(list.size(), (long) from + pageSize)));
        return m;
    }

    private List<JsonObject> byDevice(List<JsonObject> all, String deviceId, String contactsId) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject o : all) {
            if (o.get("deviceId").getAsString().equals(deviceId)
                    && (contactsId == null || contactsId.isEmpty() || contactsId.equals(o.get("contactsId").getAsString()))) {
                list.add(o);
            }
        }
        return list;
    }

    private JsonObject byId(List<JsonObject> all, String id) {
        for (JsonObject o : all) {
            if (o.get("id").getAsString().equals(id)) return o;
        }
        return null;
    }

    private int remove(List<JsonObject> all, String ids) {
        List<String> wanted = Arrays.asList(ids.split(","));
        int before = all.size();
        all.removeIf(o -> wanted.contains(o.get("id").getAsString()));
        return before - all.size();
    }

    private Enterprise enterpriseOf(String sn) {
        for (Enterprise e : enterprises) {
            if (e.devices.contains(sn)) return e;
        }
        return null;
    }

    private Enterprise enterpriseByToken(String token) {
        for (Enterprise e : enterprises) {
            if (!token.isEmpty() && e.tokens.containsValue(token)) return e;
        }
        return null;
    }

    /** An enterprise set up in the SaaS console, with the C8 device (by sn) joined to it. */
    public synchronized Enterprise enterprise(String tenantName, String sn, String... statuses) {
        Enterprise e = new Enterprise(nextId++, tenantName);
        e.devices.add(sn);
        e.statuses.addAll(Arrays.asList(statuses));
        enterprises.add(e);
        return e;
    }

    /** What a C8 device uploads after a pass: status 1 is a stranger. */
    public synchronized void passage(String deviceId, String name, int otype, int status, String passTs) {
        JsonObject p = new JsonObject();
        p.addProperty("deviceId", deviceId);
        p.addProperty("name", name);
        p.addProperty("nowImg", "");
        p.addProperty("otype", otype);
        p.addProperty("passTs", passTs);
        p.addProperty("status", status);
        passages.add(p);
    }

    /**
     * What the T8 uploads after a call: deviceType 0 P2P, 1 SIP, 2 fixed line, 3 SIM; callType 1 in, 2 out;
     * callStatus 1 missed, 2 answered.
     */
    public synchronized void callLog(String deviceId, String name, String phone, long contactsId, String deviceType,
                                     String callType, String callStatus, String start) {
        JsonObject c = new JsonObject();
        c.addProperty("id", nextId++);
        c.addProperty("deviceId", deviceId);
        c.addProperty("name", name);
        c.addProperty("phone", phone);
        c.addProperty("contactsId", contactsId);
        c.addProperty("deviceType", deviceType);
        c.addProperty("callType", callType);
        c.addProperty("callStatus", callStatus);
        c.addProperty("callStartTime", start);
        c.addProperty("createTime", start);
        c.addProperty("duration", "60");
        callLogs.add(c);
    }

    /** A recording the T8 uploaded. */
    public synchronized JsonObject recording(String deviceId, String name, String duration, String fileUrl) {
        JsonObject r = new JsonObject();
        r.addProperty("id", nextId++);
        r.addProperty("deviceId", deviceId);
        r.addProperty("name", name);
        r.addProperty("duration", duration);
        r.addProperty("fileUrl", fileUrl);
        r.addProperty("createTime", "2024-05-01 10:00:00");
        recordings.add(r);
        return r;
    }

    /** A banner published for the C8 home. */
    public synchronized void banner(String url, String link) {
        JsonObject b = new JsonObject();
        b.addProperty("id", String.valueOf(nextId++));
        b.addProperty("url", url);
        b.addProperty("link", link);
        banners.add(b);
    }

    private synchronized void clear() {
        enterprises.clear();
        banners.clear();
        passages.clear();
        contacts.clear();
        callLogs.clear();
        recordings.clear();
        nextId = 1;
    }
}
