/*
 * Stand-in for the app's cloud server: the endpoints of the "me" tab and the screens it opens
 * (membership, profile picture and file uploads, homes and their members, inviting by phone,
 * door measurements, feedback logs, the app version check, account cancellation). Uploads are
 * multipart bodies, read plainly: each part's file name and content are kept.
 */
package com.ds.dsll.stub.server;

import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import static com.ds.dsll.stub.server.CloudServer.fail;
import static com.ds.dsll.stub.server.CloudServer.ok;

public class MeApi {

    /** A file the app uploaded: where it went, its name and content. */
    public static class StoredFile {
        public String url;
        public String folder;
        public String name;
        public String content;
        public int userId;
    }

    /** Records of this area (cleared on reset); public for a reader of the stand-in. */
    public static final Map<String, StoredFile> files = new LinkedHashMap<>();
    /** Users with a membership (bought on the H5 member page, which the stand-in does not serve). */
    public static final Set<Integer> members = new TreeSet<>();
    /** Door measurements as AddMeasureBean sent them, plus id, evaluateResult, createTime. */
    public static final List<JsonObject> measures = new ArrayList<>();
    /** Feedback logs (AddLog). */
    public static final List<JsonObject> logs = new ArrayList<>();
    /** Published app versions (AppVersion.VersionInfo fields). */
    public static final List<JsonObject> versions = new ArrayList<>();

    private static int nextId = 1;

    static void register(CloudServer cloud) {
        CloudData d = cloud.data;
        cloud.onReset(() -> {
            files.clear();
            members.clear();
            measures.clear();
            logs.clear();
            versions.clear();
            d.homeShares.clear();
            nextId = 1;
        });

        cloud.route("/api/app/member/getMemberStatus", call -> {
            call.requireUser();
            CloudData.User user = d.userById(call.param("userId"));
            if (user == null) return fail(1, "用户不存在");
            Map<String, Object> data = new LinkedHashMap<>();
            data.put("isMember", members.contains(user.userId));
            return ok(data);
        });

        cloud.route("/api/app/home/imgUpload", call -> upload(cloud, call, "img"));
        cloud.route("/api/app/home/fileUpload", call -> upload(cloud, call, call.param("floder")));

        cloud.route("/api/app/userHome/add", call -> {
            CloudData.User user = call.requireUser();
            String name = call.param("name").trim();
            if (name.isEmpty()) return fail(1, "家庭名称不能为空");
            CloudData.Home home = d.addHome(user, name, "");
            // The account's own first home is its default one (member type "1"); others are not.
            home.members.get(user.userId).homeMemberType = "2";
            return ok(home.homeId);
        });

        cloud.route("/api/app/userHome/edit", call -> {
            CloudData.User user = call.requireUser();
            CloudData.Home home = d.home(call.param("homeId"));
            CloudData.Member me = home == null ? null : home.members.get(user.userId);
            if (me == null) return fail(1, "家庭不存在");
            if (!"1".equals(me.permissions) && !"2".equals(me.permissions)) return fail(1, "无权限修改家庭");
            if (call.has("name")) home.name = call.param("name").trim();
            if (call.params.containsKey("address")) home.address = call.param("address").trim();
            return ok(null);
        });

        cloud.route("/api/app/userHome/delete", call -> {
            CloudData.User user = call.requireUser();
            CloudData.Home home = d.home(call.param("homeId"));
            CloudData.Member me = home == null ? null : home.members.get(user.userId);
            if (me == null) return fail(1, "家庭不存在");
            if (!"1".equals(me.permissions)) return fail(1, "只有家庭拥有者可以删除家庭");
            if ("1".equals(me.homeMemberType)) return fail(1, "默认家庭不能删除");
            d.homes.remove(home.homeId);
            d.rooms.values().removeIf(r -> r.homeId == home.homeId);
            d.devices.removeIf(dev -> AccountApi.intField(dev, "homeId") == home.homeId);
            d.homeShares.removeIf(s -> AccountApi.intField(s, "homeId") == home.homeId);
            return ok(null);
        });

        // A member leaves (userId is the caller), or a higher role removes a lower one.
        cloud.route("/api/app/userHome/exit", call -> {
            CloudData.User user = call.requireUser();
            CloudData.Home home = d.home(call.param("homeId"));
            CloudData.Member me = home == null ? null : home.members.get(user.userId);
            if (me == null) return fail(1, "家庭不存在");
            CloudData.User target = call.has("userId") ? d.userById(call.param("userId")) : user;
            CloudData.Member member = target == null ? null : home.members.get(target.userId);
            if (member == null) return fail(1, "该用户不是家庭成员");
            if ("1".equals(member.permissions)) return fail(1, "家庭拥有者不能退出家庭");
            if (target != user && role(me) >= role(member)) return fail(1, "无权限移除该成员");
            home.members.remove(target.userId);
            return ok(null);
        });

        cloud.route("/api/app/userHome/memberList", call -> {
            CloudData.User user = call.requireUser();
            CloudData.Home home = d.home(call.param("homeId"));
            if (home == null || !home.members.containsKey(user.userId)) return fail(1, "家庭不存在");
            List<Object> list = new ArrayList<>();
            for (CloudData.Member m : home.members.values()) {
                CloudData.User u = d.users.get(m.userId);
                if (u == null) continue;
                Map<String, Object> item = new LinkedHashMap<>();
                item.put("permissions", m.permissions);
                item.put("homeId", home.homeId);
                item.put("userId", String.valueOf(u.userId));
                item.put("nickName", u.nickName);
                item.put("mobile", u.mobile);
                item.put("pic", u.pic);
                list.add(item);
            }
            return ok(list);
        });

        // An invitation by phone: the invitee confirms it later (homeShare/queryShare, shareConfirm).
        // 301: no account has that mobile (the app then offers a WeChat invitation).
        cloud.route("/api/app/homeShare/ShareDeviceByHomeId", call -> {
            CloudData.User user = call.requireUser();
            CloudData.Home home = d.home(call.param("homeId"));
            CloudData.Member me = home == null ? null : home.members.get(user.userId);
            if (me == null) return fail(1, "家庭不存在");
            String permissions = call.param("permissions");
            if (!"2".equals(permissions) && !"3".equals(permissions)) return fail(1, "成员角色错误");
            if (role(me) >= Integer.parseInt(permissions)) return fail(1, "无权限邀请该角色");
            CloudData.User invitee = d.userByMobile(call.param("shareUserAccount").trim());
            if (invitee == null) return fail(301, "该手机号未注册");
            if (home.members.containsKey(invitee.userId)) return fail(1, "该用户已是家庭成员");
            d.homeShares.removeIf(s -> AccountApi.intField(s, "homeId") == home.homeId
                    && AccountApi.intField(s, "myUserId") == invitee.userId);
            JsonObject share = new JsonObject();
            share.addProperty("homeId", home.homeId);
            share.addProperty("homeName", home.name);
            share.addProperty("myUserId", String.valueOf(invitee.userId));
            share.addProperty("shareUserId", String.valueOf(user.userId));
            share.addProperty("shareUserName", user.nickName);
            share.addProperty("shareUserPic", user.pic);
            share.addProperty("permissions", permissions);
            share.addProperty("status", "0");
            d.homeShares.add(share);
            return ok(null);
        });

        cloud.route("/api/app/measure/add", call -> {
            CloudData.User user = call.requireUser();
            JsonObject m = call.jsonObject().deepCopy();
            int id = nextId++;
            m.addProperty("id", id);
            m.addProperty("userId", user.userId);
            m.addProperty("phone", user.mobile);
            // 1: waiting for the after-sales staff to judge it (2 suitable, 3 unsuitable).
            m.addProperty("evaluateResult", 1);
            String now = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
            m.addProperty("createTime", now);
            m.addProperty("updateTime", now);
            measures.add(m);
            Map<String, Object> data = new LinkedHashMap<>();
            data.put("id", id);
            data.put("result", 1);
            return ok(data);
        });

        cloud.route("/api/app/measure/selectAppMeasureByUserId", call -> {
            call.requireUser();
            List<Object> list = new ArrayList<>();
            for (JsonObject m : measures) {
                if (AccountApi.field(m, "userId").equals(call.param("userId"))) list.add(m);
            }
            return ok(list);
        });

        cloud.route("/api/http/storage/storageVideo", call -> {
            call.requireUser();
            JsonObject log = call.jsonObject();
            if (AccountApi.field(log, "fileurl").isEmpty()) return fail(1, "日志地址不能为空");
            logs.add(log);
            return ok(null);
        });

        // Published versions newer than the app's versionCode for its appType, newest first.
        cloud.route("/api/app/config/versionSetting/query", call -> {
            call.requireUser();
            int current = call.intParam("versionCode", 0);
            List<JsonObject> list = new ArrayList<>();
            for (JsonObject v : versions) {
                if (AccountApi.field(v, "appType").equals(call.param("appType"))
                        && AccountApi.intField(v, "versionCode") > current) list.add(v);
            }
            list.sort((a, b) -> AccountApi.intField(b, "versionCode") - AccountApi.intField(a, "versionCode"));
            return ok(list);
        });

        cloud.route("/api/wap/user/deleteUser", call -> {
            CloudData.User user = call.requireUser();
            if (!String.valueOf(user.userId).equals(call.param("userId").trim())) return fail(1, "用户不一致");
            for (Iterator<CloudData.Home> it = d.homes.values().iterator(); it.hasNext(); ) {
                CloudData.Home h = it.next();
                if (h.ownerId == user.userId) {
                    it.remove();
                    d.rooms.values().removeIf(r -> r.homeId == h.homeId);
                } else {
                    h.members.remove(user.userId);
                }
            }
            d.users.remove(user.userId);
            return CloudServer.envelope(0, "注销成功", null);
        });
    }

    /** 1 owner, 2 administrator, 3 ordinary member (a lower number may manage a higher one). */
    private static int role(CloudData.Member m) {
        try {
            return Integer.parseInt(m.permissions);
        } catch (NumberFormatException e) {
            return 3;
        }
    }

    /** Keeps each file part of a multipart body; answers the first one's address. */
    private static Object upload(CloudServer cloud, CloudServer.Call call, String folder) throws Exception {
        CloudData.User user = call.requireUser();
        String type = call.header("Content-Type");
        int at = type == null ? -1 : type.indexOf("boundary=");
        if (at < 0) return fail(1, "请选择文件");
        String boundary = "--" + type.substring(at + 9).replace("\"", "").trim();
        StoredFile first = null;
        for (String part : call.body.split(java.util.regex.Pattern.quote(boundary))) {
            int headEnd = part.indexOf("\r\n\r\n");
            int nameAt = part.indexOf("filename=\"");
            if (headEnd < 0 || nameAt < 0 || nameAt > headEnd) continue;
            StoredFile f = new StoredFile();
            f.name = part.substring(nameAt + 10, part.indexOf('"', nameAt + 10));
            String content = part.substring(headEnd + 4);
            f.content = content.endsWith("\r\n") ? content.substring(0, content.length() - 2) : content;
            f.folder = folder.isEmpty() ? "file" : folder;
            f.userId = user.userId;
            f.url = cloud.baseUrl() + "/files/" + f.folder + "/" + (nextId++) + "_" + f.name;
            files.put(f.url, f);
            if (first == null) first = f;
        }
        if (first == null) return fail(1, "请选择文件");
        return ok(first.url);
    }
}
