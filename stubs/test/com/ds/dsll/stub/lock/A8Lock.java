/*
 * Stand-in for an A8/L8/H8 door lock on Bluetooth LE (the device is not rebuilt). It plays the lock's
 * side of one GATT link under Robolectric's Bluetooth shadows: it offers the write service FFE5/FFE9 and
 * the notify service FFE0/FFE4, and answers only the frames the lock jobs wait on, from state it keeps:
 * the random-code sync (0x91), and inside encrypted 0x93 frames the door control (0x2B), setting a
 * parameter (0x10), adding, modifying and deleting a user (0x20, 0x26, 0x22) and adding a key to a user (0x21: a
 * password at once; a fingerprint, card or face as if it were enrolled on the lock at once), deleting a key (0x23) and
 * renaming one (0x27), joining a Wi-Fi network (parameter 0x0C) and reading its Wi-Fi state (0x11, 05: switch,
 * connection, signal and the SSID joined). Frames: FA, two-byte byte sum of the rest, length, type, command code (little end
 * first), payload; 0x93 payloads are AES/CBC with the bind key and a vector of command code, MAC, the
 * app's and the lock's random codes. On MQTT (onMqtt) it answers GetParam on its cmd topic with its network state on
 * its event topic, and a frame sent through the cloud (LockControl) as over Bluetooth, in a LockEvent.
 * A new lock (made with no bind key) takes the binding request (0x92) when the app derived the key from the lock's
 * admin password (factory "111111"), and then answers reading its parameters (0x11), status (0x12), users (0x24) and
 * keys (0x25), and setting its clock (0x16); the admin password the app sets is kept as a key of user 0000.
 * A firmware update on MQTT (updateWifi for the Wi-Fi module, update for the cat-eye board) fetches the file at the
 * given url from the files the lock can reach (firmwareFiles): code -1 when it cannot, else code 0, and after
 * installing it a VersionReport with the module's new version.
 * A board firmware sent over Bluetooth (main board 0x1B/0x18/0x19, sub-board 0x34/0x32/0x33): the file's length,
 * packet count and byte sum first, then its 96-byte blocks by index, then activation (00) or cancel (01); on activation
 * the lock joins the blocks, checks length and sum (01 when they differ), keeps the file and installs it: the board's
 * version becomes the name the file begins with (16 bytes), read back as parameter 0x11 01.
 * A Wi-Fi module update over Bluetooth (0x35, the file's url): the lock needs its Wi-Fi on (else 3001) and joined (else
 * 3002), fetches the file itself (06 when it cannot) and installs it: wifiFWVersion becomes the file's leading name,
 * read back as parameter 0x11 0B.
 */
package com.ds.dsll.stub.lock;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;

import com.ds.dsll.stub.mqtt.Broker;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.eclipse.paho.client.mqttv3.MqttException;
import org.robolectric.shadows.ShadowBluetoothGatt;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import static org.robolectric.Shadows.shadowOf;

public class A8Lock {
    static final UUID WRITE_SERVICE = UUID.fromString("0000FFE5-0000-1000-8000-00805F9B34FB");
    static final UUID WRITE_CHAR = UUID.fromString("0000FFE9-0000-1000-8000-00805F9B34FB");
    static final UUID READ_SERVICE = UUID.fromString("0000FFE0-0000-1000-8000-00805F9B34FB");
    static final UUID READ_CHAR = UUID.fromString("0000FFE4-0000-1000-8000-00805F9B34FB");
    static final UUID CCCD = UUID.fromString("00002902-0000-1000-8000-00805F9B34FB");
    static final String DEFAULT_VECTOR = "000102030405060708090A0B0C0D0E0F";

    public final String mac;
    public String bindKey;
    public final String deviceRandomCode = "5A6B7C8D";
    public String mainRandomCode;
    /** Times the door was opened. */
    public int opened;
    /** Battery voltage in mV, sent low byte first in the status. */
    public int voltage = 6000;
    /** Parameters set by the app: parameter id -> value (hex). */
    public final Map<Integer, String> params = new LinkedHashMap<>();
    /** Users kept in the lock: user id (hex, as the lock reports it) -> name and type data (hex). */
    public final Map<String, String> users = new LinkedHashMap<>();
    /** Keys kept in the lock: key id (hex) -> user id, key type and key data (hex, as the app sent them). */
    public final Map<String, String> keys = new LinkedHashMap<>();
    /** Every decrypted command the lock received (hex, from FA). */
    public final List<String> received = new ArrayList<>();

    /** Network state the lock reports over MQTT (LockInfo.DataBean's fields). */
    public boolean wifiEnable, enable4g, simAvailable = true;
    public int wifiSignal, signal4g;
    public String wifiSSID = "";
    /** Every message the lock got on its MQTT cmd topic. */
    public final List<String> mqttReceived = new CopyOnWriteArrayList<>();

    private BluetoothGatt gatt;
    private BluetoothGattCallback app;
    private BluetoothGattCharacteristic notifyChar;

    public A8Lock(String mac, String bindKey) {
        this.mac = mac;
        this.bindKey = bindKey;
    }

    /** Takes the lock's side of a GATT link the app opened to it; the app then discovers the services. */
    public void attach(BluetoothGatt gatt) {
        this.gatt = gatt;
        ShadowBluetoothGatt shadow = shadowOf(gatt);
        BluetoothGattService write = new BluetoothGattService(WRITE_SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        write.addCharacteristic(new BluetoothGattCharacteristic(WRITE_CHAR,
                BluetoothGattCharacteristic.PROPERTY_WRITE, BluetoothGattCharacteristic.PERMISSION_WRITE));
        BluetoothGattService read = new BluetoothGattService(READ_SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        notifyChar = new BluetoothGattCharacteristic(READ_CHAR,
                BluetoothGattCharacteristic.PROPERTY_NOTIFY, BluetoothGattCharacteristic.PERMISSION_READ);
        notifyChar.addDescriptor(new BluetoothGattDescriptor(CCCD, BluetoothGattDescriptor.PERMISSION_WRITE));
        read.addCharacteristic(notifyChar);
        shadow.addDiscoverableService(write);
        shadow.addDiscoverableService(read);
        app = shadow.getGattCallback();
        shadow.setGattCallback(new BluetoothGattCallback() {
            @Override
            public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
                if (newState == android.bluetooth.BluetoothProfile.STATE_DISCONNECTED) {
                    // A phone reports the end of a link later, not inside the app's disconnect() call.
                    new android.os.Handler(android.os.Looper.getMainLooper()).post(
                            () -> app.onConnectionStateChange(g, status, newState));
                } else {
                    app.onConnectionStateChange(g, status, newState);
                }
            }

            @Override
            public void onServicesDiscovered(BluetoothGatt g, int status) {
                app.onServicesDiscovered(g, status);
            }

            @Override
            public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor d, int status) {
                app.onDescriptorWrite(g, d, status);
            }

            @Override
            public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic c, int status) {
                app.onCharacteristicWrite(g, c, status);
                String reply = answer(hex(c.getValue()));
                if (reply != null) {
                    notifyChar.setValue(bytes(reply));
                    app.onCharacteristicChanged(g, notifyChar);
                }
            }
        });
    }

    /**
     * Puts the lock on the broker under its topics doorlock/<series>/<p2pId>/cmd and /event; close the returned client
     * when done.
     */
    public Broker.Device onMqtt(Broker broker, String series, String p2pId) throws MqttException {
        Broker.Device device = broker.device("lock" + System.nanoTime());
        String base = "doorlock/" + series + "/" + p2pId;
        device.client.subscribe(base + "/cmd", 1, (t, m) -> {
            String text = new String(m.getPayload(), java.nio.charset.StandardCharsets.UTF_8);
            mqttReceived.add(text);
            String reply = mqttAnswer(text);
            if (reply != null) {
                // Not on the client's own callback thread: a publish waits for the broker's answer.
                new Thread(() -> {
                    try {
                        device.publish(base + "/event", reply);
                        for (String next; (next = followUps.poll()) != null; ) {
                            device.publish(base + "/event", next);
                        }
                    } catch (MqttException e) {
                        // the app went away
                    }
                }).start();
            }
        });
        return device;
    }

    /** The lock's answer to one JSON command on its cmd topic, or null. */
    String mqttAnswer(String text) {
        JsonObject cmd;
        try {
            cmd = JsonParser.parseString(text).getAsJsonObject();
        } catch (RuntimeException e) {
            return null;
        }
        if (!cmd.has("method")) return null;
        if ("LockControl".equals(cmd.get("method").getAsString())) {
            // A frame sent through the cloud (remote command): the same answer as over Bluetooth, as a lock event.
            String frame = answer(cmd.getAsJsonObject("data").get("cmd").getAsString().toUpperCase());
            if (frame == null) return null;
            JsonObject event = new JsonObject();
            event.addProperty("event", frame);
            JsonObject reply = new JsonObject();
            reply.addProperty("method", "LockEvent");
            reply.add("data", event);
            return reply.toString();
        }
        String method = cmd.get("method").getAsString();
        if ("updateWifi".equals(method) || "update".equals(method)) return update(method, cmd);
        if (!"GetParam".equals(method)) return null;
        JsonObject data = new JsonObject();
        data.addProperty("4gEnable", enable4g);
        data.addProperty("4gSignal", signal4g);
        data.addProperty("isSimAvailable", simAvailable);
        data.addProperty("wifiEnable", wifiEnable);
        data.addProperty("wifiSignal", wifiSignal);
        data.addProperty("wifiSSID", wifiSSID);
        JsonObject reply = new JsonObject();
        reply.addProperty("code", 200);
        reply.addProperty("method", "GetParam");
        reply.add("data", data);
        return reply.toString();
    }

    /** The lock turns away (out of range): the link drops. */
    public void leave() {
        shadowOf(gatt).notifyDisconnection(mac);
    }

    /** The reply to one frame the app wrote, or null when the lock does not answer it. */
    String answer(String frame) {
        if (!frame.startsWith("FA") || !frame.substring(2, 6).equals(sum(frame.substring(6)))) return null;
        String type = frame.substring(8, 10);
        String code = frame.substring(10, 14);
        if (type.equals("91")) {
            mainRandomCode = frame.substring(14, 22);
            // State 00: reset (new, takes a binding), 01: bound.
            return frame("91", code, deviceRandomCode + (bindKey == null ? "00" : "01"));
        }
        if (type.equals("92")) return bind(code, frame.substring(14));
        if (!type.equals("93")) return null;
        String vector = mainRandomCode == null ? DEFAULT_VECTOR : code + mac.replace(":", "") + mainRandomCode + deviceRandomCode;
        String plain = aes(Cipher.DECRYPT_MODE, frame.substring(14), vector);
        if (plain == null || !plain.startsWith("FA") || !plain.substring(2, 6).equals(sum(plain.substring(6)))) {
            return null;
        }
        received.add(plain);
        String cmd = plain.substring(8, 10);
        String result;
        if (cmd.equals("2B")) {
            if (plain.substring(10, 12).equals("01")) opened++;
            result = cmd + "00" + plain.substring(10, 12);
        } else if (cmd.equals("10")) {
            params.put(Integer.parseInt(plain.substring(10, 12), 16), plain.substring(12));
            if (plain.substring(10, 12).equals("0C")) joinWifi(plain.substring(12));
            if (plain.substring(10, 12).equals("0B")) enable4g = plain.startsWith("01", 12); // its reports follow the setting
            result = cmd + "00" + plain.substring(10, 12);
        } else if (cmd.equals("20")) {
            String user = plain.substring(10);
            if (users.containsValue(user)) {
                result = cmd + "04";
            } else {
                String id = freeId(users);
                users.put(id, user);
                result = cmd + "00" + id;
            }
        } else if (cmd.equals("26") || cmd.equals("22")) {
            // Modifying (user id, then name and type data as 0x20 sends them) or deleting (user id) a user it keeps:
            // status 00, or 02 when there is no such user; a deleted user's keys go with it.
            String id = plain.substring(10, 14);
            if (!users.containsKey(id)) {
                result = cmd + "02";
            } else {
                if (cmd.equals("26")) {
                    users.put(id, plain.substring(14));
                } else {
                    users.remove(id);
                    keys.values().removeIf(k -> k.startsWith(id));
                }
                result = cmd + "00";
            }
        } else if (cmd.equals("21")) {
            result = cmd + addKey(plain.substring(10, 14), plain.substring(14, 16), plain.substring(16));
        } else if (cmd.equals("11") && plain.substring(10, 12).equals("05")) {
            // The Wi-Fi state: switch, connection, signal (4 bytes, low byte first), the SSID joined (31 bytes, GBK).
            result = cmd + "0005" + (wifiEnable ? "01" : "00") + (wifiSSID.isEmpty() ? "00" : "01")
                    + String.format("%08X", Integer.reverseBytes(wifiSignal))
                    + String.format("%-62s", hex(wifiSSID.getBytes(java.nio.charset.Charset.forName("GBK")))).replace(' ', '0').substring(0, 62);
        } else if (cmd.equals("23") || cmd.equals("27")) {
            result = cmd + changeKey(cmd, plain);
        } else if (cmd.equals("11") && plain.substring(10, 12).equals("01") && (mainVersion != null || viceVersion != null)) {
            result = cmd + versions();
        } else if ("1B 18 19 34 32 33".contains(cmd)) {
            result = cmd + firmware(cmd, plain.substring(10));
        } else if (cmd.equals("35")) {
            result = cmd + wifiUpdate(plain.substring(10));
        } else if (cmd.equals("11") && plain.substring(10, 12).equals("0B") && !wifiFWVersion.isEmpty()) {
            result = cmd + "000B" + hex(wifiFWVersion.getBytes(java.nio.charset.StandardCharsets.US_ASCII)) + "00";
        } else if (cmd.equals("11") || cmd.equals("12") || cmd.equals("16") || cmd.equals("24") || cmd.equals("25")) {
            result = cmd + read(cmd, plain.substring(10));
        } else {
            return null;
        }
        String body = String.format("%02X", result.length() / 2) + result;
        return frame("93", code, aes(Cipher.ENCRYPT_MODE, "FA" + sum(body) + body, vector));
    }

    /** Status and, on success, the new key's id: 02 no such user, 04 the same password is kept already. */
    private String addKey(String userId, String keyType, String data) {
        if (!users.containsKey(userId)) return "02";
        if (keyType.equals("00")) {
            // A password: times (1), tag (9), password (15), 00; the same password twice is refused.
            String pwd = data.substring(20, 50);
            for (String k : keys.values()) {
                if (k.substring(4, 6).equals("00") && k.substring(26, 56).equals(pwd)) return "04";
            }
        }
        String id = freeId(keys);
        keys.put(id, userId + keyType + data);
        return "00" + id;
    }

    /** The lowest id from 0001 that no user (or key) holds. */
    private static String freeId(Map<String, String> kept) {
        int n = 1;
        while (kept.containsKey(String.format("%04X", n))) n++;
        return String.format("%04X", n);
    }

    /** The lock's admin password: a bind key is derived from it. */
    public String adminPassword = "111111";
    static final String ZERO_VECTOR = "00000000000000000000000000000000";

    /** Binding: the key both sides derive from the codes, the admin password and the MAC; a wrong one fails. */
    private String bind(String code, String payload) {
        String codes = mainRandomCode + deviceRandomCode;
        String key = code + hex(adminPassword.getBytes(java.nio.charset.StandardCharsets.UTF_8)) + codes;
        String derived = aes(key, Cipher.ENCRYPT_MODE, hex("binding key req".getBytes()), code + mac.replace(":", "") + codes);
        boolean ok = hex("binding request".getBytes()).equals(aes(derived, Cipher.DECRYPT_MODE, payload, ZERO_VECTOR));
        if (ok) {
            bindKey = derived;
            // The lock's admin user, as a 0x20 command would have added it: name, category, 24 bytes of period data.
            users.putIfAbsent("0000", String.format("%-18s", hex("admin".getBytes())).replace(' ', '0')
                    + "01" + String.format("%046d", 0));
        }
        return frame("92", code, aes(derived, Cipher.ENCRYPT_MODE, hex((ok ? "binding success" : "binding failure").getBytes()), ZERO_VECTOR));
    }

    /** Status and data of a read (and of setting the clock); 03 when the n-th user or key does not exist. */
    private String read(String cmd, String args) {
        if (cmd.equals("16")) return "00";
        if (cmd.equals("12")) return "00" + String.format("%08X", Integer.reverseBytes(voltage)) + "5A" + "00" + "00" + "00" + "00" + "03" + "00" + "00" + "00" + "00" + "00000000";
        if (cmd.equals("11")) {
            String id = args.substring(0, 2);
            if (id.equals("00")) return "00" + id + "0123456789ABCDEF0123456789ABCDEF";
            if (id.equals("03")) {
                // Firmware name (29 bytes) and batch number (8 bytes): 40 data bytes with the code, status and id.
                return "00" + id + String.format("%-58s", hex("A8-FW-1.0".getBytes())).replace(' ', '0') + "2026121700000001";
            }
            if (id.equals("04")) {
                // 4G: state, signal, IMEI and IMSI (20 bytes each).
                return "00" + id + "00" + "00000000" + String.format("%-40s", hex("861234567890123".getBytes())).replace(' ', '0')
                        + String.format("%-40s", hex("460001234567890".getBytes())).replace(' ', '0');
            }
            return "00" + id + hex("V1.0.0".getBytes()) + "00";
        }
        List<String> ids = new ArrayList<>(users.keySet());
        int n = Integer.parseInt(args.substring(2, 4) + args.substring(0, 2), 16);
        if (cmd.equals("24")) {
            if (n >= ids.size()) return "03";
            String u = users.get(ids.get(n));
            // Name, user id, key number, category, period type, cycle, then its times.
            return "00" + u.substring(0, 18) + ids.get(n) + "0000" + u.substring(18, 20) + "0000"
                    + String.format("%-32s", u.substring(20)).replace(' ', '0').substring(0, 32);
        }
        String user = args.substring(4, 8);
        List<String> own = new ArrayList<>();
        for (Map.Entry<String, String> k : keys.entrySet()) {
            if (k.getValue().startsWith(user)) own.add(k.getKey());
        }
        if (n >= own.size()) return "03";
        String k = keys.get(own.get(n));
        String data = k.substring(6);
        // Type, key value (16), key id, user id, key number, times, tag.
        String value = k.substring(4, 6).equals("00") ? data.substring(20, 52) : String.format("%032d", 0);
        return "00" + k.substring(4, 6) + value + own.get(n) + user + "00" + data.substring(0, 2) + data.substring(2, 20);
    }

    private static String aes(String key, int mode, String hex, String vector) {
        try {
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(mode, new SecretKeySpec(bytes(key), "AES"), new IvParameterSpec(bytes(vector)));
            return hex(cipher.doFinal(bytes(hex)));
        } catch (Exception e) {
            return null;
        }
    }

    private static String frame(String type, String code, String payload) {
        String body = String.format("%02X", 3 + payload.length() / 2) + type + code + payload;
        return "FA" + sum(body) + body;
    }

    static String sum(String hex) {
        int s = 0;
        for (byte b : bytes(hex)) s += b & 0xFF;
        return String.format("%04X", s & 0xFFFF);
    }

    private String aes(int mode, String hex, String vector) {
        try {
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(mode, new SecretKeySpec(bytes(bindKey), "AES"), new IvParameterSpec(bytes(vector)));
            return hex(cipher.doFinal(bytes(hex)));
        } catch (Exception e) {
            return null;
        }
    }

    static byte[] bytes(String hex) {
        byte[] b = new byte[hex.length() / 2];
        for (int i = 0; i < b.length; i++) b[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        return b;
    }

    static String hex(byte[] b) {
        StringBuilder s = new StringBuilder();
        for (byte x : b) s.append(String.format("%02X", x));
        return s.toString();
    }

    /** Firmware files the lock can download: url -> the version the file holds. */
    public final Map<String, String> firmwareFiles = new LinkedHashMap<>();
    /** Versions the lock reports after an update. */
    public String wifiFWVersion = "", appVersion = "";
    /** Messages the lock sends on its event topic after its answer. */
    private final java.util.Queue<String> followUps = new java.util.concurrent.ConcurrentLinkedQueue<>();

    /** The answer to a firmware update command; a file installed is reported in a VersionReport next. */
    private String update(String method, JsonObject cmd) {
        String version = cmd.has("url") ? firmwareFiles.get(cmd.get("url").getAsString()) : null;
        JsonObject reply = new JsonObject();
        reply.addProperty("method", method);
        reply.addProperty("code", version == null ? -1 : 0);
        if (version != null) {
            if (method.equals("updateWifi")) {
                wifiFWVersion = version;
            } else {
                appVersion = version;
            }
            JsonObject event = new JsonObject();
            event.addProperty("wifiFWVersion", wifiFWVersion);
            event.addProperty("appVersion", appVersion);
            JsonObject data = new JsonObject();
            data.add("event", event);
            JsonObject report = new JsonObject();
            report.addProperty("method", "VersionReport");
            report.add("data", data);
            followUps.add(report.toString());
        }
        return reply.toString();
    }

    /**
     * Deletes (0x23: user id, key type, key id) or renames (0x27 mask 02: key id, key type, times, tag) a key the lock
     * keeps: status 00, or 02 when there is no such key.
     */
    private String changeKey(String cmd, String plain) {
        if (cmd.equals("23")) {
            String keyId = plain.substring(16, 20);
            String key = keys.get(keyId);
            if (key == null || !key.startsWith(plain.substring(10, 14))) return "02";
            keys.remove(keyId);
            return "00";
        }
        String keyId = plain.substring(10, 14);
        String key = keys.get(keyId);
        if (key == null) return "02";
        keys.put(keyId, key.substring(0, 8) + plain.substring(18, 36) + key.substring(26));
        return "00";
    }

    /** Wi-Fi networks in the lock's reach: SSID -> password. */
    public final Map<String, String> networks = new LinkedHashMap<>();

    /** Parameter 0x0C: 01, 01, SSID (32 bytes) and password (64 bytes), zero-padded; the lock joins when both match. */
    private void joinWifi(String value) {
        String ssid = text(value.substring(4, 68));
        String pwd = text(value.substring(68, 196));
        wifiEnable = true;
        wifiSSID = pwd.equals(networks.get(ssid)) ? ssid : "";
    }

    private static String text(String paddedHex) {
        String hex = paddedHex.replaceAll("(00)+$", "");
        return new String(bytes(hex), java.nio.charset.Charset.forName("GBK"));
    }

    /** Board versions the lock reports (parameter 0x11 01) once set, e.g. by an installed firmware. */
    public String mainVersion, viceVersion;
    /** The last firmware file each board installed over Bluetooth ("main" / "sub"), as the lock joined it. */
    public final Map<String, byte[]> installed = new LinkedHashMap<>();
    /** The firmware transfer in progress: announced length, packet count and byte sum, and the blocks by index. */
    private long fwLength, fwPackets, fwSum;
    private final Map<Integer, String> fwBlocks = new java.util.TreeMap<>();

    /** Versions: main board, face, Bluetooth, NFC (16 bytes each), and the sub-board's when it has one (length 0x53). */
    private String versions() {
        String s = "00" + "01" + field(mainVersion) + String.format("%032d", 0) + field("BLE_1.0") + field("NFC_1.0");
        return viceVersion == null ? s : s + field(viceVersion);
    }

    private static String field(String text) {
        String h = text == null ? "" : hex(text.getBytes(java.nio.charset.StandardCharsets.US_ASCII));
        return String.format("%-32s", h).replace(' ', '0');
    }

    /** A firmware file's version: the name its first 16 bytes hold. */
    private static String leadingName(byte[] file) {
        return text(hex(java.util.Arrays.copyOf(file, Math.min(16, file.length))));
    }

    private static long little(String hex) {
        long v = 0;
        for (int i = hex.length() - 2; i >= 0; i -= 2) v = (v << 8) | Integer.parseInt(hex.substring(i, i + 2), 16);
        return v;
    }

    /** One step of a board firmware transfer; args follow the command byte. */
    private String firmware(String cmd, String args) {
        if (cmd.equals("1B") || cmd.equals("34")) {
            fwLength = little(args.substring(0, 8));
            fwPackets = little(args.substring(8, 16));
            fwSum = little(args.substring(16, 24));
            fwBlocks.clear();
            return "00";
        }
        if (cmd.equals("18") || cmd.equals("32")) {
            int index = (int) little(args.substring(0, 8));
            int len = (int) little(args.substring(8, 12));
            if (index >= fwPackets) return "03";
            fwBlocks.put(index, args.substring(12, 12 + 2 * len));
            return "00";
        }
        if (args.startsWith("01")) {
            fwBlocks.clear();
            return "00";
        }
        StringBuilder all = new StringBuilder();
        for (String block : fwBlocks.values()) all.append(block);
        if (fwBlocks.size() != fwPackets || all.length() < 2 * fwLength) return "01";
        byte[] file = bytes(all.substring(0, (int) (2 * fwLength)));
        long sum = 0;
        for (byte b : file) sum += b & 0xFF;
        if ((sum & 0xFFFFFFFFL) != fwSum) return "01";
        String name = leadingName(file);
        if (cmd.equals("19")) {
            installed.put("main", file);
            mainVersion = name;
        } else {
            installed.put("sub", file);
            viceVersion = name;
        }
        fwBlocks.clear();
        return "00";
    }

    /** The Wi-Fi module's update: the url (64 bytes, zero-padded ASCII) of a file the lock downloads over its Wi-Fi. */
    private String wifiUpdate(String args) {
        if (!wifiEnable) return "3001";
        if (wifiSSID.isEmpty()) return "3002";
        String url = new String(bytes(args.substring(0, 128).replaceAll("(00)+$", "")), java.nio.charset.StandardCharsets.US_ASCII);
        try {
            java.net.HttpURLConnection conn = (java.net.HttpURLConnection) new java.net.URL(url).openConnection();
            if (conn.getResponseCode() != 200) return "06";
            byte[] file;
            try (java.io.InputStream in = conn.getInputStream()) {
                file = in.readAllBytes();
            }
            installed.put("wifi", file);
            wifiFWVersion = leadingName(file);
            return "00";
        } catch (java.io.IOException e) {
            return "06";
        }
    }
}
