/*
 * Stand-in for the cloud server's NAS (S8) endpoints: shares of a NAS with other accounts and their rights, the admin
 * check, enterprise teams with their members and rights, and the device version check for system upgrades. Records are
 * kept here from what the app sends; reset() empties them.
 */
package com.ds.dsll.stub.server;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class NasApi {
    /** One NAS shared with an account. permissions: "canUse" "0" allowed (external storage), "1" not. */
    public static class Share {
        public int shareId;
        public String deviceId;
        public int userId;
        public boolean isAdmin;
        public final Map<String, String> permissions = new LinkedHashMap<>();
    }

    public static class Team {
        public int teamId;
        /** The id of the team's folder on the device. */
        public int teamCode;
        public String teamName;
        public String deviceId;
        public int createBy;
        public final List<Integer> members = new ArrayList<>();
        /** Rights per member: rightsId -> rVal ("0" on, "1" off). */
        public final Map<Integer, Map<String, String>> rights = new LinkedHashMap<>();
    }

    /** A version of the device's firmware (type "3") or app (type "2"): its current one and the latest published. */
    public static class Version {
        public String current;
        public String latest;
        public String content = "";
        public String url = "";
        /** "1" while the device is upgrading (set by updateDeviceStatus). */
        public String status = "0";
    }

    /** The rights a team member has, in the order the permission screen lists them. */
    static final String[][] TEAM_RIGHTS = {{"1", "上传"}, {"2", "下载"}, {"3", "删除"}, {"4", "分享"}};

    public static final List<Share> shares = new ArrayList<>();
    public static final List<Team> teams = new ArrayList<>();
    /** identify -> type ("2" app, "3" firmware) -> version. */
    public static final Map<String, Map<String, Version>> versions = new LinkedHashMap<>();
    private static int nextShareId = 1;
    private static int nextTeamId = 1;

    private NasApi() {
    }

    static void register(CloudServer cloud) {
        cloud.onReset(() -> {
            shares.clear();
            teams.clear();
            versions.clear();
            nextShareId = 1;
            nextTeamId = 1;
        });
        String nas = "/api/app/netdisks8/";
        cloud.route(nas + "ShareDeviceByUser", NasApi::share);
        cloud.route(nas + "queryShareUserByDeviceId", NasApi::shareUsers);
        cloud.route(nas + "deleteByUserIdAndDeviceId", call -> {
            call.requireUser();
            boolean removed = shares.removeIf(s -> s.deviceId.equals(call.param("deviceId"))
                    && String.valueOf(s.userId).equals(call.param("userId")));
            return removed ? CloudServer.ok(null) : CloudServer.fail(1, "该成员不存在");
        });
        cloud.route(nas + "updateHomePermission", call -> {
            call.requireUser();
            for (Share s : shares) {
                if (String.valueOf(s.shareId).equals(call.param("shareId"))) {
                    s.permissions.put(call.param("key"), call.param("value"));
                    return CloudServer.ok(null);
                }
            }
            return CloudServer.fail(1, "共享不存在");
        });
        cloud.route(nas + "isAdminDevice", call -> {
            call.requireUser();
            Share s = share(call.param("deviceId"), call.intParam("userId", -1));
            Map<String, Object> data = new LinkedHashMap<>();
            data.put("permission", s != null && (s.isAdmin || "0".equals(s.permissions.get("canUse"))));
            return CloudServer.ok(data);
        });
        cloud.route("/api/app/ProductVersion/productVersionIsUpgrade", call -> {
            call.requireUser();
            List<Map<String, Object>> list = new ArrayList<>();
            Map<String, Version> byType = versions.get(call.param("key"));
            if (byType != null) {
                for (Map.Entry<String, Version> e : byType.entrySet()) {
                    Map<String, Object> m = new LinkedHashMap<>();
                    m.put("type", e.getKey());
                    m.put("currentVersioncode", e.getValue().current);
                    m.put("versionCode", e.getValue().latest);
                    m.put("content", e.getValue().content);
                    m.put("url", e.getValue().url);
                    m.put("status", e.getValue().status);
                    list.add(m);
                }
            }
            return CloudServer.ok(list);
        });
        cloud.route("/api/app/ProductVersion/updateDeviceStatus", call -> {
            call.requireUser();
            for (Map.Entry<String, Map<String, Version>> e : versions.entrySet()) {
                Version v = e.getValue().get(call.param("type"));
                if (v != null && deviceIdOf(call.cloud, e.getKey()).equals(call.param("deviceId"))) {
                    v.status = call.param("status");
                    return CloudServer.ok(null);
                }
            }
            // Other devices (locks) report their update state too; the lock stand-in keeps them.
            LockApi.of(call.cloud).updateStates.add(new LinkedHashMap<>(call.params));
            return CloudServer.ok(null);
        });

        String team = "/api/app/s8/company/";
        cloud.route(team + "team/teamList", call -> {
            int userId = call.requireUser().userId;
            List<Map<String, Object>> list = new ArrayList<>();
            for (Team t : teams) {
                if (t.deviceId.equals(call.param("deviceId")) && (t.createBy == userId || t.members.contains(userId))) {
                    list.add(team(t, userId));
                }
            }
            return CloudServer.ok(list);
        });
        cloud.route(team + "team/addTeam", call -> {
            CloudData.User user = call.requireUser();
            if (call.param("teamName").trim().isEmpty()) {
                return CloudServer.fail(1, "团队名称不可以为空");
            }
            Team t = new Team();
            t.teamId = nextTeamId++;
            t.teamCode = call.intParam("teamCode", 0);
            t.teamName = call.param("teamName");
            t.deviceId = call.param("deviceId");
            t.createBy = user.userId;
            teams.add(t);
            return CloudServer.ok(t.teamId);
        });
        cloud.route(team + "team/editTeam", call -> {
            call.requireUser();
            Team t = team(call.param("teamId"));
            if (t == null) return CloudServer.fail(1, "团队不存在");
            t.teamName = call.param("teamName");
            return CloudServer.ok(null);
        });
        cloud.route(team + "team/removeTeam", call -> {
            call.requireUser();
            return teams.remove(team(call.param("teamId"))) ? CloudServer.ok(null) : CloudServer.fail(1, "团队不存在");
        });
        cloud.route(team + "teamuser/exitTeam", call -> {
            call.requireUser();
            Team t = team(call.param("teamId"));
            if (t == null) return CloudServer.fail(1, "团队不存在");
            t.members.remove(Integer.valueOf(call.intParam("userCode", -1)));
            return CloudServer.ok(null);
        });
        cloud.route(team + "teamuser/unselectedUserList", call -> {
            call.requireUser();
            Team t = team(call.param("teamId"));
            if (t == null) return CloudServer.fail(1, "团队不存在");
            List<Map<String, Object>> list = new ArrayList<>();
            for (Share s : shares) {
                if (s.deviceId.equals(t.deviceId) && !t.members.contains(s.userId) && s.userId != t.createBy) {
                    list.add(member(call.cloud, t, s.userId));
                }
            }
            return CloudServer.ok(list);
        });
        cloud.route(team + "teamuser/addTeamUser", call -> {
            call.requireUser();
            Team t = team(call.param("teamId"));
            if (t == null) return CloudServer.fail(1, "团队不存在");
            for (String id : call.param("userCode").split(",")) {
                int userId = Integer.parseInt(id.trim());
                if (share(t.deviceId, userId) == null) return CloudServer.fail(1, "该用户不是设备的共享成员");
                if (!t.members.contains(userId)) {
                    t.members.add(userId);
                    Map<String, String> rights = new LinkedHashMap<>();
                    for (String[] r : TEAM_RIGHTS) rights.put(r[0], "0");
                    t.rights.put(userId, rights);
                }
            }
            return CloudServer.ok(null);
        });
        cloud.route(team + "teamuser/teamUserList", call -> {
            call.requireUser();
            Team t = team(call.param("teamId"));
            if (t == null) return CloudServer.fail(1, "团队不存在");
            List<Map<String, Object>> list = new ArrayList<>();
            for (int userId : t.members) list.add(member(call.cloud, t, userId));
            return CloudServer.ok(list);
        });
        cloud.route(team + "teamuser/removeTeamUser", call -> {
            call.requireUser();
            int userId = call.intParam("userId", -1);
            for (Team t : teams) {
                if (t.members.remove(Integer.valueOf(userId))) t.rights.remove(userId);
            }
            return CloudServer.ok(null);
        });
        cloud.route(team + "teamrole/userRole", call -> {
            call.requireUser();
            List<Map<String, Object>> list = new ArrayList<>();
            for (Team t : teams) {
                Map<String, String> rights = t.rights.get(call.intParam("userId", -1));
                if (rights == null) continue;
                for (String[] r : TEAM_RIGHTS) {
                    Map<String, Object> m = new LinkedHashMap<>();
                    m.put("rightsId", r[0]);
                    m.put("describe", r[1]);
                    m.put("rVal", rights.get(r[0]));
                    list.add(m);
                }
            }
            return CloudServer.ok(list);
        });
        cloud.route(team + "teamrole/editTeamRole", call -> {
            call.requireUser();
            for (Team t : teams) {
                Map<String, String> rights = t.rights.get(call.intParam("userId", -1));
                if (rights != null && rights.containsKey(call.param("rightsId"))) {
                    rights.put(call.param("rightsId"), call.param("rVal"));
                    return CloudServer.ok(null);
                }
            }
            return CloudServer.fail(1, "权限不存在");
        });
        cloud.route(team + "teamrole/teamRole", call -> {
            CloudData.User user = call.requireUser();
            Team t = team(call.param("teamId"));
            Map<String, Object> data = new LinkedHashMap<>();
            Map<String, String> rights = t == null ? null : t.rights.get(user.userId);
            for (String[] r : TEAM_RIGHTS) data.put(r[0], rights == null ? "1" : rights.get(r[0]));
            return CloudServer.ok(data);
        });
    }

    /** Shares the NAS with the account of a mobile; 301 when no account has that mobile. */
    private static Object share(CloudServer.Call call) throws CloudServer.AuthException {
        CloudData.User owner = call.requireUser();
        CloudData.User user = call.cloud.data.userByMobile(call.param("shareUserAccount").trim());
        if (user == null) return CloudServer.fail(301, "该账号没有注册");
        if (user.userId == owner.userId) return CloudServer.fail(1, "不能共享给自己");
        if (share(call.param("deviceId"), user.userId) != null) return CloudServer.fail(1, "该账号已共享");
        Share s = new Share();
        s.shareId = nextShareId++;
        s.deviceId = call.param("deviceId");
        s.userId = user.userId;
        s.permissions.put("canUse", "1");
        shares.add(s);
        return CloudServer.ok(null);
    }

    private static Object shareUsers(CloudServer.Call call) throws CloudServer.AuthException {
        call.requireUser();
        List<Map<String, Object>> list = new ArrayList<>();
        for (Share s : shares) {
            if (!s.deviceId.equals(call.param("deviceId"))) continue;
            CloudData.User u = call.cloud.data.users.get(s.userId);
            Map<String, Object> user = new LinkedHashMap<>();
            user.put("nickName", u.nickName);
            user.put("mobile", u.mobile);
            user.put("userId", u.userId);
            user.put("pic", u.pic);
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("isAdmin", s.isAdmin);
            m.put("shareId", s.shareId);
            m.put("permissionJson", call.cloud.gson.toJson(s.permissions));
            m.put("user", user);
            list.add(m);
        }
        return CloudServer.ok(list);
    }

    public static Share share(String deviceId, int userId) {
        for (Share s : shares) {
            if (s.deviceId.equals(deviceId) && s.userId == userId) return s;
        }
        return null;
    }

    public static Team team(String teamId) {
        for (Team t : teams) {
            if (String.valueOf(t.teamId).equals(teamId)) return t;
        }
        return null;
    }

    private static Map<String, Object> team(Team t, int userId) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("teamId", String.valueOf(t.teamId));
        m.put("teamCode", String.valueOf(t.teamCode));
        m.put("teamName", t.teamName);
        m.put("createBy", String.valueOf(t.createBy == userId));
        return m;
    }

    private static Map<String, Object> member(CloudServer cloud, Team t, int userId) {
        CloudData.User u = cloud.data.users.get(userId);
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("teamId", String.valueOf(t.teamId));
        m.put("userId", String.valueOf(userId));
        m.put("userCode", String.valueOf(userId));
        m.put("nickName", u.nickName);
        m.put("mobile", u.mobile);
        return m;
    }

    /** The device id of the NAS with this identify among the devices the server keeps, or "". */
    private static String deviceIdOf(CloudServer cloud, String identify) {
        for (com.google.gson.JsonObject d : cloud.data.devices) {
            if (d.has("identify") && identify.equals(d.get("identify").getAsString()) && d.has("deviceId")) {
                return d.get("deviceId").getAsString();
            }
        }
        return "";
    }
}
