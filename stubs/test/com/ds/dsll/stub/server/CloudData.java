/*
 * Stand-in for the app's cloud server: the in-memory records the server stand-in (CloudServer)
 * keeps from what the app sends: users, SMS codes, homes and their members, rooms, devices.
 */
package com.ds.dsll.stub.server;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;

public class CloudData {

    public static class User {
        public int userId;
        public String mobile;
        public String userName;
        public String nickName;
        public String pic;
        /** The password as the app last sent it (set/reset send it plain). Null: none set yet. */
        public String password;
        public String token;
        public String registrationID;
        public long regTime;
    }

    public static class Member {
        public int userId;
        /** "1" owner, "2" administrator, else ordinary member. */
        public String homeMemberType;
        public String permissions;
        public String homeMemberStatus;
    }

    public static class Home {
        public int homeId;
        public String name;
        public String address;
        public int ownerId;
        public final Map<Integer, Member> members = new LinkedHashMap<>();
    }

    public static class Room {
        public int id;
        public int homeId;
        public String name;
        public String iconId;
    }

    public final Map<Integer, User> users = new LinkedHashMap<>();
    /** The last code sent to each mobile (kept after use, for a reader). */
    public final Map<String, String> smsCodes = new LinkedHashMap<>();
    /** Codes sent and not yet used. */
    public final Map<String, String> pendingCodes = new LinkedHashMap<>();
    public final Map<String, String> smsKeys = new LinkedHashMap<>();
    public final Map<Integer, Home> homes = new LinkedHashMap<>();
    public final Map<Integer, Room> rooms = new LinkedHashMap<>();
    /** Devices as JSON objects in RoomDevices.Data's field names (id, homeId, roomId, productNo, ...). */
    public final List<JsonObject> devices = new ArrayList<>();
    /** Messages to users (userId, read, ...), for the unread count. */
    public final List<JsonObject> messages = new ArrayList<>();

    private final Random random = new Random();
    private int nextUserId = 1001;
    private int nextHomeId = 1;
    private int nextRoomId = 1;
    private int nextDeviceId = 1;

    /** Forgets every record. */
    public void clear() {
        users.clear();
        smsCodes.clear();
        pendingCodes.clear();
        smsKeys.clear();
        homes.clear();
        rooms.clear();
        devices.clear();
        messages.clear();
        nextUserId = 1001;
        nextHomeId = 1;
        nextRoomId = 1;
        nextDeviceId = 1;
    }

    public User userByMobile(String mobile) {
        for (User u : users.values()) {
            if (u.mobile != null && u.mobile.equals(mobile)) return u;
        }
        return null;
    }

    /** The account typed at login: a mobile or a user name. */
    public User userByAccount(String account) {
        for (User u : users.values()) {
            if (account.equals(u.mobile) || account.equals(u.userName)) return u;
        }
        return null;
    }

    public User userByToken(String token) {
        if (token == null || token.isEmpty()) return null;
        for (User u : users.values()) {
            if (token.equals(u.token)) return u;
        }
        return null;
    }

    public User userById(String userId) {
        try {
            return users.get(Integer.parseInt(userId.trim()));
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /** A new user, with a default home it owns. */
    public User addUser(String mobile) {
        User u = new User();
        u.userId = nextUserId++;
        u.mobile = mobile;
        u.userName = mobile;
        u.nickName = mobile;
        u.pic = "";
        u.token = UUID.randomUUID().toString().replace("-", "");
        u.regTime = System.currentTimeMillis();
        users.put(u.userId, u);
        addHome(u, "我的家", "");
        return u;
    }

    public Home addHome(User owner, String name, String address) {
        Home h = new Home();
        h.homeId = nextHomeId++;
        h.name = name;
        h.address = address;
        h.ownerId = owner.userId;
        homes.put(h.homeId, h);
        addMember(h, owner.userId, "1");
        return h;
    }

    public Member addMember(Home home, int userId, String memberType) {
        Member m = new Member();
        m.userId = userId;
        m.homeMemberType = memberType;
        m.permissions = memberType;
        m.homeMemberStatus = "1";
        home.members.put(userId, m);
        return m;
    }

    public List<Home> homesOf(User user) {
        List<Home> list = new ArrayList<>();
        for (Home h : homes.values()) {
            if (h.members.containsKey(user.userId)) list.add(h);
        }
        return list;
    }

    public Home home(String homeId) {
        try {
            return homes.get(Integer.parseInt(homeId.trim()));
        } catch (NumberFormatException e) {
            return null;
        }
    }

    public Room addRoom(Home home, String name, String iconId) {
        Room r = new Room();
        r.id = nextRoomId++;
        r.homeId = home.homeId;
        r.name = name;
        r.iconId = iconId;
        rooms.put(r.id, r);
        return r;
    }

    /** Stores a device (fields as the app sends or reads them); gives it an id. */
    public JsonObject addDevice(JsonObject device) {
        device.addProperty("id", String.valueOf(nextDeviceId++));
        devices.add(device);
        return device;
    }

    /** A new 4-digit code for a mobile (VerificationCodeActivity takes exactly 4). */
    public String newSmsCode(String mobile) {
        String code = String.format("%04d", random.nextInt(10000));
        smsCodes.put(mobile, code);
        pendingCodes.put(mobile, code);
        return code;
    }

    /** True once per code sent: a matching code is used up. */
    public boolean useSmsCode(String mobile, String code) {
        String sent = pendingCodes.get(mobile);
        if (sent == null || !sent.equals(code)) return false;
        pendingCodes.remove(mobile);
        return true;
    }

    /** Homes shared with a user and not yet confirmed (HomeShareBean.ShareData fields, plus permissions, status). */
    public final List<JsonObject> homeShares = new ArrayList<>();
}
