/*
 * Stand-in for the app's cloud server: the endpoints of the D8 home display's jobs (device status
 * and admin flag, rename and unbind, SOS numbers, album folders and photos, file uploads, kids'
 * tasks, device users, family members sharing the device and their permissions, message board).
 * It keeps what the app sends and answers from that.
 */
package com.ds.dsll.stub.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static com.ds.dsll.stub.server.CloudServer.fail;
import static com.ds.dsll.stub.server.CloudServer.ok;

/**
 * Keeps all data in static in-memory lists and maps that every route shares, and answers from them
 * rather than from any database. One counter, nextId, hands out the ids of folders, photos, tasks,
 * display users, shares, messages and links, as well as upload paths and invite codes. Those
 * values therefore never repeat across kinds until the reset hook clears every list and sets the
 * counter back to 1. Device records are the JsonObjects held in CloudData.devices, so
 * updateSosPhone writes into them directly. Replies are built with CloudServer's ok and fail.
 */
public class D8Api {

    /** A photo folder of a device (folder 0, all photos, is not stored). */
    public static class Folder {
        public int folderId;
        public String deviceId;
        public String folderName;
        public String createTime;
    }

    /** A photo or video on the display. */
    public static class Photo {
        public int id;
        public String deviceId;
        public int folderId;
        public String fileName;
        public String fileUrl;
        public String type;
        public long uploadTime;
    }

    /** A kids' task (field names of D8TaskListBean.DataBean). */
    public static class Task {
        public int id;
        public String deviceId;
        public String title;
        public String content;
        public String username;
        public String contentmedia;
        public String taskTime;
        public String createTime;
        public int duration;
        public int status = 1;
        public int score = -1;
    }

    /** A user of the display (D8UsersBean.DataBean). */
    public static class DeviceUser {
        public int id;
        public String deviceid;
        public String username;
        public int status = 1;
    }

    /** One display asking to link with another; accepted once the other display agrees. */
    public static class Link {
        public int id;
        public String deviceId;
        public String inviteDeviceId;
        public boolean accepted;
        public final Map<String, String> permissions = new LinkedHashMap<>();
        /** The name each side gave the other display (remark), by the naming side's deviceId. */
        public final Map<String, String> remarks = new LinkedHashMap<>();
    }

    /** A user the device is shared with; permissions as the app sets them (key -> value). */
    public static class Share {
        public int shareId;
        public String deviceId;
        public int userId;
        public String nickName;
        public final Map<String, String> permissions = new LinkedHashMap<>();
    }

    /** A message-board entry. */
    public static class BoardMsg {
        public long id;
        public String identity;
        public String userId;
        public String title;
        public String msg;
        public int type;
        public String url;
        public String voiceTime;
        public long messageTime;
    }

    /** A file the app uploaded. */
    public static class Upload {
        public String url;
        public String fileName;
        public String folder;
        public int size;
    }

    public static final List<Folder> folders = new ArrayList<>();
    public static final List<Photo> photos = new ArrayList<>();
    public static final List<Task> tasks = new ArrayList<>();
    public static final List<DeviceUser> users = new ArrayList<>();
    public static final List<Share> shares = new ArrayList<>();
    public static final List<BoardMsg> board = new ArrayList<>();
    public static final List<Upload> uploads = new ArrayList<>();
    /** Each display's invite code for linking, by deviceId. */
    public static final Map<String, String> linkCodes = new LinkedHashMap<>();
    public static final List<Link> links = new ArrayList<>();
    private static int nextId = 1;

    static void register(CloudServer cloud) {
        CloudData d = cloud.data;
        cloud.onReset(() -> {
            folders.clear();
            photos.clear();
            tasks.clear();
            users.clear();
            shares.clear();
            board.clear();
            uploads.clear();
            linkCodes.clear();
            links.clear();
            nextId = 1;
        });

        // ---- the device record (RoomDevices.Data field names, as stored by the bind) ----
        cloud.route("/api/app/device/getDeviceInfoById", call -> {
            call.requireUser();
            JsonObject dev = device(d, call.param("deviceid"));
            if (dev == null) return fail(1, "设备不存在");
            JsonObject status = dev.deepCopy();
            if (!status.has("deviceId")) status.addProperty("deviceId", call.param("deviceid"));
            return ok(status);
        });

        // The owner (the device's userId) is admin; a shared user gets the flags the admin set.
        cloud.route("/api/app/camerad8/isAdminDevice", call -> {
            CloudData.User user = call.requireUser();
            JsonObject dev = device(d, call.param("deviceId"));
            if (dev == null) return fail(1, "设备不存在");
            Map<String, Object> flag = new LinkedHashMap<>();
            boolean admin = String.valueOf(user.userId).equals(str(dev, "userId"));
            Share share = share(call.param("deviceId"), user.userId);
            flag.put("isAdmin", admin);
            for (String key : new String[]{"view", "pic", "help"}) {
                flag.put(key, admin || share != null && "0".equals(share.permissions.get(key)));
            }
            return ok(flag);
        });

        cloud.route("/api/app/camerad8/selectVersionCurrent", call -> {
            call.requireUser();
            JsonObject dev = device(d, call.param("deviceId"));
            if (dev == null) return fail(1, "设备不存在");
            Map<String, Object> version = new LinkedHashMap<>();
            version.put("frameVersion", str(dev, "frameVersion"));
            version.put("systemVersion", str(dev, "systemVersion"));
            return ok(version);
        });

        // The name the caller is known by on the display: the share's nick name, else the user's.
        cloud.route("/api/app/camerad8/selectDeviceName", call -> {
            call.requireUser();
            CloudData.User user = d.userById(call.param("userId"));
            if (user == null) return fail(1, "用户不存在");
            Share share = share(call.param("deviceId"), user.userId);
            return ok(share != null && share.nickName != null ? share.nickName : user.nickName);
        });

        // SOS numbers, comma separated (no token is sent).
        cloud.route("/api/app/camerad8/selectDeviceInfoById", call -> {
            JsonObject dev = device(d, call.param("deviceId"));
            if (dev == null) return fail(1, "设备不存在");
            Map<String, Object> info = new LinkedHashMap<>();
            info.put("sosPhone", dev.has("sosPhone") ? str(dev, "sosPhone") : "");
            return ok(info);
        });

        cloud.route("/api/app/camerad8/updateSosPhone", call -> {
            JsonObject dev = device(d, call.param("deviceId"));
            if (dev == null) return fail(1, "设备不存在");
            dev.addProperty("sosPhone", call.param("sosPhone"));
            return ok(null);
        });

        // ---- album folders and photos ----
        cloud.route("/api/app/camerad8/selectPicFolder", call -> {
            call.requireUser();
            String deviceId = call.param("deviceId");
            List<Object> list = new ArrayList<>();
            List<Photo> all = photosOf(deviceId, 0);
            list.add(folderJson(0, deviceId, "全部照片", all));
            for (Folder f : folders) {
                if (f.deviceId.equals(deviceId)) {
                    list.add(folderJson(f.folderId, deviceId, f.folderName, photosOf(deviceId, f.folderId)));
                }
            }
            return ok(list);
        });

        cloud.route("/api/app/camerad8/insertPicFolder", call -> {
            call.requireUser();
            String name = call.param("folderName").trim();
            if (name.isEmpty()) return fail(1, "相册名称不能为空");
            for (Folder f : folders) {
                if (f.deviceId.equals(call.param("deviceId")) && f.folderName.equals(name)) return fail(1, "相册名称已存在");
            }
            Folder f = new Folder();
            f.folderId = nextId++;
            f.deviceId = call.param("deviceId");
            f.folderName = name;
            f.createTime = now();
            folders.add(f);
            return ok(null);
        });

        cloud.route("/api/app/camerad8/updatePicFolder", call -> {
            call.requireUser();
            String name = call.param("folderName").trim();
            if (name.isEmpty()) return fail(1, "相册名称不能为空");
            Folder f = folder(call.intParam("folderId", -1));
            if (f == null) return fail(1, "相册不存在");
            f.folderName = name;
            return ok(null);
        });

        // folderId: one id or several joined by commas; their photos go with them.
        cloud.route("/api/app/camerad8/removePicFolder", call -> {
            call.requireUser();
            List<Integer> ids = ids(call.param("folderId"));
            if (ids.isEmpty()) return fail(1, "请选择相册");
            folders.removeIf(f -> ids.contains(f.folderId));
            photos.removeIf(p -> ids.contains(p.folderId));
            return ok(null);
        });

        cloud.route("/api/app/camerad8/selectHomePic2", call -> {
            call.requireUser();
            return ok(page(photosOf(call.param("deviceId"), call.intParam("folderId", 0)), call));
        });

        // Every photo of the device; "type" narrows to one kind when it is not "0".
        cloud.route("/api/app/camerad8/selectHomePic", call -> {
            call.requireUser();
            List<Photo> list = new ArrayList<>();
            for (Photo p : photosOf(call.param("deviceId"), 0)) {
                if (!call.has("type") || "0".equals(call.param("type")) || call.param("type").equals(p.type)) list.add(p);
            }
            return ok(page(list, call));
        });

        cloud.route("/api/app/camerad8/uploadHomePic2", call -> {
            call.requireUser();
            return addPhoto(call, call.intParam("folderId", 0));
        });

        cloud.route("/api/app/camerad8/uploadHomePic", call -> {
            call.requireUser();
            return addPhoto(call, 0);
        });

        cloud.route("/api/app/d8PhotoAlbum/deletePhotoByIds", call -> {
            call.requireUser();
            List<Integer> ids = ids(call.param("ids"));
            if (ids.isEmpty()) return fail(1, "请选择照片");
            photos.removeIf(p -> ids.contains(p.id));
            return ok(null);
        });

        // busiType "cp" copies the photos into the target folder, "move" moves them.
        cloud.route("/api/app/d8PhotoAlbum/cpMvPhoto", call -> {
            call.requireUser();
            JsonObject body = call.jsonObject();
            int target = body.has("targetFolderId") ? body.get("targetFolderId").getAsInt() : -1;
            if (target != 0 && folder(target) == null) return fail(1, "相册不存在");
            String busiType = body.has("busiType") ? body.get("busiType").getAsString() : "";
            if (!"cp".equals(busiType) && !"move".equals(busiType)) return fail(1, "操作类型错误");
            if (!body.has("d8HomePicList")) return fail(1, "请选择照片");
            for (JsonElement e : body.getAsJsonArray("d8HomePicList")) {
                Photo p = photo(e.getAsJsonObject().get("id").getAsInt());
                if (p == null) continue;
                if ("move".equals(busiType)) {
                    p.folderId = target;
                } else {
                    Photo copy = new Photo();
                    copy.id = nextId++;
                    copy.deviceId = p.deviceId;
                    copy.folderId = target;
                    copy.fileName = p.fileName;
                    copy.fileUrl = p.fileUrl;
                    copy.type = p.type;
                    copy.uploadTime = System.currentTimeMillis();
                    photos.add(copy);
                }
            }
            return ok(null);
        });

        // ---- uploads (UploadFileTask: one multipart part "file"); data is the stored file's address ----
        CloudServer.Endpoint upload = call -> {
            call.requireUser();
            Matcher m = Pattern.compile("filename=\"([^\"]*)\"").matcher(call.body);
            if (!m.find() || m.group(1).isEmpty()) return fail(1, "请选择文件");
            Upload u = new Upload();
            u.fileName = m.group(1);
            u.folder = call.param("floder");
            u.size = call.body.getBytes(StandardCharsets.UTF_8).length;
            u.url = cloud.baseUrl() + "/files/" + (nextId++) + "/" + u.fileName;
            uploads.add(u);
            return ok(u.url);
        };
        cloud.route("/api/app/D8MessageBoard/fileUpload", upload);

        // ---- kids' tasks ----
        cloud.route("/api/app/d8accompany/insertD8AccompanyTask", call -> {
            call.requireUser();
            JsonObject b = call.jsonObject();
            if (str(b, "title").trim().isEmpty()) return fail(1, "任务标题不能为空");
            if (str(b, "taskTime").isEmpty()) return fail(1, "任务日期不能为空");
            Task t = new Task();
            t.id = nextId++;
            fillTask(t, b);
            t.deviceId = str(b, "deviceId");
            t.taskTime = str(b, "taskTime");
            t.createTime = now();
            tasks.add(t);
            return ok(null);
        });

        cloud.route("/api/app/d8accompany/updateD8AccompanyTask", call -> {
            call.requireUser();
            JsonObject b = call.jsonObject();
            Task t = task(b.has("id") ? b.get("id").getAsInt() : -1);
            if (t == null) return fail(1, "任务不存在");
            if (str(b, "title").trim().isEmpty()) return fail(1, "任务标题不能为空");
            fillTask(t, b);
            return ok(null);
        });

        cloud.route("/api/app/d8accompany/remove", call -> {
            call.requireUser();
            List<Integer> ids = ids(call.param("ids"));
            if (ids.isEmpty()) return fail(1, "请选择任务");
            tasks.removeIf(t -> ids.contains(t.id));
            return ok(null);
        });

        cloud.route("/api/app/d8accompany/selectTaskByTime", call -> {
            call.requireUser();
            List<Object> list = new ArrayList<>();
            for (Task t : tasks) {
                if (t.deviceId.equals(call.param("deviceId")) && day(t.taskTime).equals(call.param("taskTime"))) {
                    list.add(taskJson(t));
                }
            }
            return ok(list);
        });

        // One entry a day that has tasks: status 3 when all of them are done, else the lowest status.
        cloud.route("/api/app/d8accompany/selectDateByDeviceId", call -> {
            call.requireUser();
            Map<String, Integer> days = new LinkedHashMap<>();
            for (Task t : tasks) {
                if (!t.deviceId.equals(call.param("deviceId"))) continue;
                Integer s = days.get(day(t.taskTime));
                days.put(day(t.taskTime), s == null ? t.status : Math.min(s, t.status));
            }
            List<Object> list = new ArrayList<>();
            for (Map.Entry<String, Integer> e : days.entrySet()) {
                Map<String, Object> item = new LinkedHashMap<>();
                item.put("mdate", e.getKey());
                item.put("status", e.getValue());
                list.add(item);
            }
            return ok(list);
        });

        cloud.route("/api/app/d8accompany/selectTaskById", call -> {
            call.requireUser();
            Task t = task(call.intParam("id", -1));
            if (t == null) return fail(1, "任务不存在");
            return ok(taskJson(t));
        });

        cloud.route("/api/app/d8accompany/updateScoreById", call -> {
            call.requireUser();
            Task t = task(call.intParam("id", -1));
            int score = call.intParam("score", -1);
            if (t == null) return fail(1, "任务不存在");
            if (score < 0 || score > 5) return fail(1, "评分错误");
            t.score = score;
            return ok(null);
        });

        // ---- growth charts: the tasks of one display user (taskUserId, matched by the user's name) ----
        // Summary: days with tasks (pbts), tasks done (jhwcs) and the share done (jhwcl).
        cloud.route("/api/app/d8accompany/selectTaskRecord", call -> {
            call.requireUser();
            List<Task> mine = tasksOfUser(call.param("deviceId"), call.intParam("taskUserId", -1));
            java.util.Set<String> days = new java.util.HashSet<>();
            int done = 0;
            for (Task t : mine) {
                days.add(day(t.taskTime));
                if (t.status == 3) done++;
            }
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("pbts", days.size());
            m.put("jhwcs", done);
            m.put("jhwcl", mine.isEmpty() ? 0.0 : (double) done / mine.size());
            return ok(m);
        });

        // Share done per period: all tasks (zrwl), time-limited ones (xsrwl), the others (ptrwl).
        cloud.route("/api/app/d8accompany/selectTaskRate", call -> {
            call.requireUser();
            List<Object> list = new ArrayList<>();
            for (Map.Entry<String, List<Task>> e : byPeriod(call).entrySet()) {
                Map<String, Object> m = new LinkedHashMap<>();
                m.put("time", e.getKey());
                m.put("zrwl", doneShare(e.getValue(), null));
                m.put("xsrwl", doneShare(e.getValue(), true));
                m.put("ptrwl", doneShare(e.getValue(), false));
                list.add(m);
            }
            return ok(list);
        });

        // Tasks planned (jhs) and done (wcs) per period.
        cloud.route("/api/app/d8accompany/selectTaskAppCount", call -> {
            call.requireUser();
            List<Object> list = new ArrayList<>();
            for (Map.Entry<String, List<Task>> e : byPeriod(call).entrySet()) {
                int done = 0;
                for (Task t : e.getValue()) if (t.status == 3) done++;
                Map<String, Object> m = new LinkedHashMap<>();
                m.put("time", e.getKey());
                m.put("jhs", e.getValue().size());
                m.put("wcs", done);
                list.add(m);
            }
            return ok(list);
        });

        // Share of the time-limited tasks done per period (zsl); periods without such tasks are left out.
        cloud.route("/api/app/d8accompany/selectTaskDuration", call -> {
            call.requireUser();
            List<Object> list = new ArrayList<>();
            for (Map.Entry<String, List<Task>> e : byPeriod(call).entrySet()) {
                boolean limited = false;
                for (Task t : e.getValue()) limited |= t.duration > 0;
                if (!limited) continue;
                Map<String, Object> m = new LinkedHashMap<>();
                m.put("time", e.getKey());
                m.put("zsl", doneShare(e.getValue(), true));
                list.add(m);
            }
            return ok(list);
        });

        // ---- linked displays ----
        // A display's invite code: made on the first ask, the same afterwards.
        cloud.route("/api/app/camerad8/generateCode", call -> {
            call.requireUser();
            if (device(d, call.param("deviceId")) == null) return fail(1, "设备不存在");
            return ok(linkCodes.computeIfAbsent(call.param("deviceId"), k -> String.format("%06d", 100000 + nextId++)));
        });

        // The display deviceId asks the display holding inviteCode to link; that display agrees later.
        cloud.route("/api/app/camerad8/deviceInvite", call -> {
            call.requireUser();
            String target = null;
            for (Map.Entry<String, String> e : linkCodes.entrySet()) {
                if (e.getValue().equals(call.param("inviteCode").trim())) target = e.getKey();
            }
            if (target == null) return fail(1, "邀请码无效");
            if (target.equals(call.param("deviceId"))) return fail(1, "不能邀请自己");
            for (Link l : links) {
                if (l.deviceId.equals(call.param("deviceId")) && l.inviteDeviceId.equals(target)) return fail(1, "已邀请该设备");
            }
            Link l = new Link();
            l.id = nextId++;
            l.deviceId = call.param("deviceId");
            l.inviteDeviceId = target;
            l.permissions.put("view", "1");
            links.add(l);
            return ok(null);
        });

        // The displays linked with deviceId, either side of an agreed link.
        cloud.route("/api/app/camerad8/deviceList", call -> {
            call.requireUser();
            String deviceId = call.param("deviceId");
            List<Object> list = new ArrayList<>();
            for (Link l : links) {
                if (!l.accepted || !deviceId.equals(l.deviceId) && !deviceId.equals(l.inviteDeviceId)) continue;
                String other = deviceId.equals(l.deviceId) ? l.inviteDeviceId : l.deviceId;
                JsonObject dev = device(d, other);
                Map<String, Object> m = new LinkedHashMap<>();
                m.put("id", l.id);
                m.put("inviteDeviceid", other);
                m.put("deviceName", dev == null ? "" : str(dev, "name"));
                m.put("permissionJson", new com.google.gson.Gson().toJson(l.permissions));
                int on = 0;
                for (String v : l.permissions.values()) if ("0".equals(v)) on++;
                m.put("permissionCount", on);
                m.put("remark", l.remarks.get(deviceId));
                list.add(m);
            }
            return ok(list);
        });

        // ---- reminder images: the addresses a reminder keeps (comma-joined) as full addresses ----
        cloud.route("/api/app/camerad8/d8shotChangeFullUrl", call -> {
            call.requireUser();
            List<String> list = new ArrayList<>();
            for (String a : call.param("adress").split(",")) {
                if (a.trim().isEmpty()) continue;
                list.add(a.startsWith("http") ? a.trim() : cloud.baseUrl() + "/files/" + a.trim());
            }
            return ok(list);
        });

        // ---- users of the display ----
        cloud.route("/api/app/d8user/selectUserAll", call -> {
            call.requireUser();
            return ok(usersOf(call.param("deviceId"), false));
        });

        cloud.route("/api/app/d8user/selectUserByStatus", call -> {
            call.requireUser();
            return ok(usersOf(call.param("deviceId"), true));
        });

        cloud.route("/api/app/d8user/insertD8user", call -> {
            call.requireUser();
            JsonObject b = call.jsonObject();
            String name = str(b, "username").trim();
            if (name.isEmpty()) return fail(1, "用户名不能为空");
            for (DeviceUser u : users) {
                if (u.deviceid.equals(str(b, "deviceid")) && u.username.equals(name)) return fail(1, "用户名已存在");
            }
            DeviceUser u = new DeviceUser();
            u.id = nextId++;
            u.deviceid = str(b, "deviceid");
            u.username = name;
            users.add(u);
            return ok(null);
        });

        cloud.route("/api/app/d8user/updateD8user", call -> {
            call.requireUser();
            JsonObject b = call.jsonObject();
            DeviceUser u = user(b.has("id") ? b.get("id").getAsInt() : -1);
            if (u == null) return fail(1, "用户不存在");
            if (str(b, "username").trim().isEmpty()) return fail(1, "用户名不能为空");
            u.username = str(b, "username").trim();
            return ok(null);
        });

        cloud.route("/api/app/d8user/updateStatus", call -> {
            call.requireUser();
            DeviceUser u = user(call.intParam("id", -1));
            if (u == null) return fail(1, "用户不存在");
            u.status = call.intParam("status", u.status);
            return ok(null);
        });

        cloud.route("/api/app/d8user/removeD8user", call -> {
            call.requireUser();
            List<Integer> ids = ids(call.param("ids"));
            if (ids.isEmpty()) return fail(1, "请选择用户");
            users.removeIf(u -> ids.contains(u.id));
            return ok(null);
        });

        // ---- family members sharing the device ----
        cloud.route("/api/app/camerad8/ShareDeviceByUser", call -> {
            CloudData.User user = call.requireUser();
            JsonObject dev = device(d, call.param("deviceId"));
            if (dev == null) return fail(1, "设备不存在");
            String mobile = call.param("shareUserAccount").trim();
            CloudData.User other = d.userByMobile(mobile);
            if (other == null) return fail(301, "该账号没有注册");
            if (other.userId == user.userId) return fail(1, "不能共享给自己");
            if (share(call.param("deviceId"), other.userId) != null) return fail(1, "该用户已共享此设备");
            Share s = new Share();
            s.shareId = nextId++;
            s.deviceId = call.param("deviceId");
            s.userId = other.userId;
            shares.add(s);
            return ok(null);
        });

        // The SMS inviting an unregistered number to register.
        cloud.route("/api/app/camerad8/downLoadSms", call -> {
            call.requireUser();
            if (call.param("mobile").trim().isEmpty()) return fail(1, "手机号不能为空");
            d.smsCodes.put(call.param("mobile").trim(), "invite");
            return ok(null);
        });

        cloud.route("/api/app/camerad8/queryShareUserByDeviceId", call -> {
            call.requireUser();
            JsonObject dev = device(d, call.param("deviceId"));
            if (dev == null) return fail(1, "设备不存在");
            List<Object> list = new ArrayList<>();
            CloudData.User owner = d.userById(str(dev, "userId"));
            if (owner != null) list.add(memberJson(owner, null));
            for (Share s : shares) {
                if (s.deviceId.equals(call.param("deviceId"))) list.add(memberJson(d.userById(String.valueOf(s.userId)), s));
            }
            return ok(list);
        });

        // The shared users with one permission ("key") each, for the permission screens.
        cloud.route("/api/app/camerad8/queryPermissionUser", call -> {
            call.requireUser();
            List<Object> list = new ArrayList<>();
            for (Share s : shares) {
                if (!s.deviceId.equals(call.param("deviceId"))) continue;
                CloudData.User u = d.userById(String.valueOf(s.userId));
                Map<String, Object> item = new LinkedHashMap<>();
                item.put("shareId", s.shareId);
                item.put("isAdmin", false);
                item.put("mobile", u.mobile);
                item.put("nickname", s.nickName != null ? s.nickName : u.nickName);
                item.put("pic", u.pic);
                item.put(call.param("key"), s.permissions.get(call.param("key")));
                list.add(item);
            }
            return ok(list);
        });

        cloud.route("/api/app/camerad8/updateHomePermission", call -> {
            call.requireUser();
            Share s = shareById(call.intParam("shareId", -1));
            if (s == null) return fail(1, "共享用户不存在");
            if (!Arrays.asList("view", "help", "pic").contains(call.param("key"))) return fail(1, "权限类型错误");
            s.permissions.put(call.param("key"), call.param("value"));
            return ok(null);
        });

        cloud.route("/api/app/camerad8/updateNickNameById", call -> {
            Share s = shareById(call.intParam("shareId", -1));
            if (s == null) return fail(1, "共享用户不存在");
            if (call.param("nickName").trim().isEmpty()) return fail(1, "昵称不能为空");
            s.nickName = call.param("nickName").trim();
            return ok(null);
        });

        cloud.route("/api/app/deviceShareUser/deleteByUserIdAndDeviceId", call -> {
            CloudData.User caller = call.requireUser();
            Share s = share(call.param("deviceId"), call.intParam("userId", -1));
            if (s == null && DeviceSharedApi.removeShare(d, caller, call.param("deviceId"), call.intParam("userId", -1))) {
                return ok(null);
            }
            if (s == null) return fail(1, "共享用户不存在");
            shares.remove(s);
            return ok(null);
        });

        // ---- message board ----
        cloud.route("/api/app/D8MessageBoard/addD8MessageBoard", call -> {
            call.requireUser();
            JsonObject b = call.jsonObject();
            if (str(b, "title").isEmpty() && str(b, "msg").isEmpty() && str(b, "url").isEmpty()) {
                return fail(1, "留言内容不能为空");
            }
            BoardMsg m = new BoardMsg();
            m.id = nextId++;
            m.identity = str(b, "identity");
            m.userId = str(b, "userId");
            m.title = str(b, "title");
            m.msg = str(b, "msg");
            m.type = b.has("type") ? b.get("type").getAsInt() : 0;
            m.url = str(b, "url");
            m.voiceTime = str(b, "voiceTime");
            m.messageTime = System.currentTimeMillis();
            board.add(m);
            return ok(String.valueOf(m.id));
        });

        cloud.route("/api/app/D8MessageBoard/editD8MessageBoard", call -> {
            call.requireUser();
            JsonObject b = call.jsonObject();
            BoardMsg m = boardMsg(b.has("id") ? b.get("id").getAsLong() : -1);
            if (m == null) return fail(1, "留言不存在");
            m.title = str(b, "title");
            m.msg = str(b, "msg");
            m.url = str(b, "url");
            m.voiceTime = str(b, "voiceTime");
            return ok(null);
        });

        cloud.route("/api/app/D8MessageBoard/removeD8MessageBoards", call -> {
            call.requireUser();
            List<Integer> ids = ids(call.param("ids"));
            if (ids.isEmpty()) return fail(1, "请选择留言");
            board.removeIf(m -> ids.contains((int) m.id));
            return ok(null);
        });

        // Newest first, paged.
        cloud.route("/api/app/D8MessageBoard/selectD8MessageBoardList", call -> {
            call.requireUser();
            List<Object> rows = new ArrayList<>();
            for (int i = board.size() - 1; i >= 0; i--) {
                BoardMsg m = board.get(i);
                if (!m.identity.equals(call.param("identity"))) continue;
                CloudData.User u = d.userById(m.userId);
                Map<String, Object> row = new LinkedHashMap<>();
                row.put("id", m.id);
                row.put("identity", m.identity);
                row.put("userId", m.userId);
                row.put("nickname", u == null ? "" : u.nickName);
                row.put("avatar", u == null ? "" : u.pic);
                row.put("title", m.title);
                row.put("msg", m.msg);
                row.put("type", m.type);
                row.put("url", m.url);
                row.put("oriUrl", m.url);
                row.put("voiceTime", m.voiceTime);
                row.put("messageTime", m.messageTime);
                rows.add(row);
            }
            return ok(pageOf(rows, call));
        });

        // ---- one linked display, from either side: rename (remark), unlink, permissions ----
        cloud.route("/api/app/camerad8/updateDeviceDeviceName", call -> {
            call.requireUser();
            Link l = link(call.param("deviceId"), call.param("inviteDeviceId"));
            if (l == null) return fail(1, "设备不存在");
            String remark = call.param("remark").trim();
            if (remark.isEmpty()) return fail(1, "设备名称不能为空");
            l.remarks.put(call.param("deviceId"), remark);
            return ok(null);
        });

        cloud.route("/api/app/camerad8/removeDevice", call -> {
            call.requireUser();
            Link l = link(call.param("deviceId"), call.param("inviteDeviceId"));
            if (l == null) return fail(1, "设备不存在");
            links.remove(l);
            return ok(null);
        });

        // deviceDeviceId is the link's id; value "0" allows, "1" forbids.
        cloud.route("/api/app/camerad8/updateDevicePermission", call -> {
            call.requireUser();
            Link l = null;
            for (Link each : links) if (String.valueOf(each.id).equals(call.param("deviceDeviceId"))) l = each;
            if (l == null) return fail(1, "设备不存在");
            if (!call.has("key") || !"0".equals(call.param("value")) && !"1".equals(call.param("value"))) {
                return fail(1, "参数错误");
            }
            l.permissions.put(call.param("key"), call.param("value"));
            return ok(null);
        });
    }

    // ---- helpers ----

    static JsonObject device(CloudData d, String deviceId) {
        for (JsonObject dev : d.devices) {
            if (deviceId != null && deviceId.equals(str(dev, "deviceId"))) return dev;
        }
        return null;
    }

    static String str(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }

    private static String now() {
        return new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new java.util.Date());
    }

    private static String day(String time) {
        return time == null ? "" : time.length() > 10 ? time.substring(0, 10) : time;
    }

    private static List<Integer> ids(String joined) {
        List<Integer> ids = new ArrayList<>();
        for (String s : joined.split(",")) {
            try {
                ids.add(Integer.parseInt(s.trim()));
            } catch (NumberFormatException ignored) {
            }
        }
        return ids;
    }

    private static Folder folder(int id) {
        for (Folder f : folders) if (f.folderId == id) return f;
        return null;
    }

    private static Photo photo(int id) {
        for (Photo p : photos) if (p.id == id) return p;
        return null;
    }

    private static Task task(int id) {
        for (Task t : tasks) if (t.id == id) return t;
        return null;
    }

    private static DeviceUser user(int id) {
        for (DeviceUser u : users) if (u.id == id) return u;
        return null;
    }

    private static BoardMsg boardMsg(long id) {
        for (BoardMsg m : board) if (m.id == id) return m;
        return null;
    }

    private static Share share(String deviceId, int userId) {
        for (Share s : shares) if (s.deviceId.equals(deviceId) && s.userId == userId) return s;
        return null;
    }

    private static Share shareById(int shareId) {
        for (Share s : shares) if (s.shareId == shareId) return s;
        return null;
    }

    /** Folder 0 is every photo of the device. */
    private static List<Photo> photosOf(String deviceId, int folderId) {
        List<Photo> list = new ArrayList<>();
        for (Photo p : photos) {
            if (p.deviceId.equals(deviceId) && (folderId == 0 || p.folderId == folderId)) list.add(p);
        }
        return list;
    }

    private static Map<String, Object> folderJson(int id, String deviceId, String name, List<Photo> list) {
        Map<String, Object> f = new LinkedHashMap<>();
        f.put("folderId", id);
        f.put("deviceId", deviceId);
        f.put("folderName", name);
        f.put("total", list.size());
        f.put("picUrl", list.isEmpty() ? null : list.get(list.size() - 1).fileUrl);
        return f;
    }

    private static Map<String, Object> page(List<Photo> list, CloudServer.Call call) {
        return pageOf(new ArrayList<>(list), call);
    }

    private static Map<String, Object> pageOf(List<?> list, CloudServer.Call call) {
        int size = Math.max(1, call.intParam("pageSize", 20));
        int from = Math.max(0, (call.intParam("pageNum", 1) - 1) * size);
        Map<String, Object> page = new LinkedHashMap<>();
        page.put("total", list.size());
        page.put("rows", from >= list.size() ? new ArrayList<>() : list.subList(from, Math.min(list.size(), from + size)));
        return page;
    }

    private static Map<String, Object> addPhoto(CloudServer.Call call, int folderId) {
        if (call.param("fileUrl").isEmpty()) return fail(1, "文件地址不能为空");
        if (folderId != 0 && folder(folderId) == null) return fail(1, "相册不存在");
        Photo p = new Photo();
        p.id = nextId++;
        p.deviceId = call.param("deviceId");
        p.folderId = folderId;
        p.fileName = call.param("fileName");
        p.fileUrl = call.param("fileUrl");
        p.type = call.param("type");
        p.uploadTime = System.currentTimeMillis();
        photos.add(p);
        return ok(null);
    }

    private static void fillTask(Task t, JsonObject b) {
        t.title = str(b, "title").trim();
        t.content = str(b, "content");
        t.username = str(b, "username");
        t.contentmedia = str(b, "contentmedia");
        t.duration = b.has("duration") ? b.get("duration").getAsInt() : 0;
    }

    private static Map<String, Object> taskJson(Task t) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("id", t.id);
        m.put("deviceId", t.deviceId);
        m.put("title", t.title);
        m.put("content", t.content);
        m.put("username", t.username);
        m.put("status", t.status);
        m.put("score", t.score);
        m.put("duration", t.duration);
        m.put("taskTime", t.taskTime);
        m.put("createTime", t.createTime);
        m.put("contentmedia", t.contentmedia);
        List<String> media = new ArrayList<>();
        for (String s : t.contentmedia == null ? new String[0] : t.contentmedia.split(",")) {
            if (!s.isEmpty()) media.add(s);
        }
        m.put("contentmediaList", media);
        m.put("resultmediaList", new ArrayList<>());
        return m;
    }

    private static List<Object> usersOf(String deviceId, boolean enabledOnly) {
        List<Object> list = new ArrayList<>();
        for (DeviceUser u : users) {
            if (!u.deviceid.equals(deviceId) || enabledOnly && u.status != 1) continue;
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("id", u.id);
            m.put("deviceid", u.deviceid);
            m.put("username", u.username);
            m.put("status", u.status);
            list.add(m);
        }
        return list;
    }

    private static Map<String, Object> memberJson(CloudData.User u, Share s) {
        Map<String, Object> user = new LinkedHashMap<>();
        user.put("userId", u.userId);
        user.put("nickName", s != null && s.nickName != null ? s.nickName : u.nickName);
        user.put("mobile", u.mobile);
        user.put("pic", u.pic == null ? "" : u.pic);
        Map<String, Object> item = new LinkedHashMap<>();
        item.put("user", user);
        item.put("isAdmin", s == null);
        item.put("permissionCount", s == null ? 3 : countOn(s));
        if (s != null) {
            item.put("shareId", s.shareId);
            item.put("permissionJson", new com.google.gson.Gson().toJson(s.permissions));
        }
        return item;
    }

    private static int countOn(Share s) {
        int n = 0;
        for (String v : s.permissions.values()) if ("0".equals(v)) n++;
        return n;
    }

    /** The tasks of the display user with this id: those naming the user. */
    private static List<Task> tasksOfUser(String deviceId, int userId) {
        String name = null;
        for (DeviceUser u : users) if (u.id == userId) name = u.username;
        List<Task> list = new ArrayList<>();
        if (name == null) return list;
        for (Task t : tasks) {
            if (t.deviceId.equals(deviceId) && t.username != null && Arrays.asList(t.username.split(",")).contains(name)) {
                list.add(t);
            }
        }
        return list;
    }

    /** The user's tasks grouped by "type": 1 a year, 2 a month, 3 a week, else a day. */
    private static Map<String, List<Task>> byPeriod(CloudServer.Call call) {
        String type = call.param("type");
        Map<String, List<Task>> periods = new java.util.TreeMap<>();
        for (Task t : tasksOfUser(call.param("deviceId"), call.intParam("taskUserId", -1))) {
            String d = day(t.taskTime);
            String key;
            if ("1".equals(type)) {
                key = d.substring(0, 4);
            } else if ("2".equals(type)) {
                key = d.substring(0, 7);
            } else if ("3".equals(type)) {
                java.time.LocalDate date = java.time.LocalDate.parse(d);
                key = date.minusDays(date.getDayOfWeek().getValue() - 1).toString();
            } else {
                key = d;
            }
            periods.computeIfAbsent(key, k -> new ArrayList<>()).add(t);
        }
        return periods;
    }

    /** Share of tasks done; limited narrows to time-limited (true) or other (false) tasks. */
    private static double doneShare(List<Task> list, Boolean limited) {
        int all = 0, done = 0;
        for (Task t : list) {
            if (limited != null && limited != (t.duration > 0)) continue;
            all++;
            if (t.status == 3) done++;
        }
        return all == 0 ? 0.0 : (double) done / all;
    }

    /** The agreed link between the two displays, whichever asked. */
    private static Link link(String deviceId, String otherId) {
        for (Link l : links) {
            if (l.accepted && (l.deviceId.equals(deviceId) && l.inviteDeviceId.equals(otherId)
                    || l.deviceId.equals(otherId) && l.inviteDeviceId.equals(deviceId))) return l;
        }
        return null;
    }
}
