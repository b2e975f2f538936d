/*
 * Stand-in for an H01 door lock on Bluetooth LE (the device is not rebuilt). It plays the lock's side of one
 * GATT link under Robolectric's Bluetooth shadows and answers only the frames the H01 jobs wait on, from
 * state it keeps: the session handshake (type 11), and inside encrypted type-91 frames opening the door (B1),
 * freezing and unfreezing the keypad (1E), removing the binding (1F) and setting the admin password (26);
 * for the settings jobs: a setting (10), the network data or the version with the upgrade address (11),
 * the firmware image written piece by piece (51) and its end (70); and the commands on its users and their
 * passwords (19, 1B, 25, 1A, 1C; see users()), and enrolling a fingerprint or card (27; see enrol()).
 *
 * No source names the H01's GATT ids or its frame check: the service/characteristic ids and the CRC below
 * are the ones old.utis.ClientUtils and CRC16.ComputeCrc were given by a guess, and this lock agrees with
 * them only so that the app's jobs can run; nothing here says what a real H01 uses.
 *
 * Frames: F5, CRC-16 of the rest (low byte first), length of what follows it (two bytes, low first), type,
 * a two-byte sequence (low first), payload. A type-91 payload is AES/CBC with the bind key and a vector of
 * sequence, the app's random code, the lock's random code and the MAC; inside it is F5, the two-byte sum of
 * the rest, a length byte, the command and its data. A reply carries the status right after the length
 * byte, save the door command's, which repeats B1 before its status (as the home screen compares it).
 * The app may split a frame into several writes; the lock joins them by the length.
 *
 * Binding (old.activity.DoorLockAddNewActivity): after the handshake the app sends a type-12 frame, "request
 * binding" under a key both sides derive from the sequence, the app's random code, the admin password typed on
 * the phone, the lock's random code and the MAC (the content the app encrypts for it is its own placeholder,
 * copied here so the two agree); the lock answers "response bound" when its own admin password gives the same
 * key, and an empty type-12 frame otherwise. In type-91 frames it then answers the binding's commands: 11 (one
 * item of its information: 0C IMEI/IMSI, 03 MCU id, 09/05/07 versions), 10 (the new bind key and vector), 23
 * (state), 18 (clock), 20, 21 (a lock user by index) and 22 (a user's key by index). It holds one user, the
 * admin (0000), whose one key is the admin password.
 */
package com.ds.dsll.stub.lock;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;

import org.robolectric.shadows.ShadowBluetoothGatt;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import static org.robolectric.Shadows.shadowOf;

public class H01Lock {
    static final UUID SERVICE = UUID.fromString("0000FFE0-0000-1000-8000-00805F9B34FB");
    static final UUID WRITE_CHAR = UUID.fromString("0000FFE9-0000-1000-8000-00805F9B34FB");
    static final UUID NOTIFY_CHAR = UUID.fromString("0000FFE4-0000-1000-8000-00805F9B34FB");
    static final UUID CCCD = UUID.fromString("00002902-0000-1000-8000-00805F9B34FB");

    public final String mac;
    public String bindKey;
    public final String deviceRandomCode = "1C2D3E4F";
    public String appRandomCode;
    /** Times the door was opened. */
    public int opened;
    /** The keypad is frozen (1E with a time); 1E with FF..FF thaws it. */
    public boolean frozen;
    /** False once the app removed the binding (1F). */
    public boolean bound = true;
    /** The admin password the lock holds (ASCII digits). */
    public String adminPassword = "12345678";
    /** Every decrypted command the lock received (hex, from F5). */
    public final List<String> received = new ArrayList<>();
    /** The most bytes one notification carries, as over a small link MTU; a longer reply comes in pieces. 0: whole. */
    public int notifySize;

    private BluetoothGattCallback app;
    private BluetoothGattCharacteristic notifyChar;
    private final StringBuilder pending = new StringBuilder();

    public H01Lock(String mac, String bindKey) {
        this.mac = mac;
        this.bindKey = bindKey;
    }

    /** Takes the lock's side of a GATT link the app opened to it, and accepts the link. */
    public void attach(BluetoothGatt gatt) {
        ShadowBluetoothGatt shadow = shadowOf(gatt);
        BluetoothGattService service = new BluetoothGattService(SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        service.addCharacteristic(new BluetoothGattCharacteristic(WRITE_CHAR,
                BluetoothGattCharacteristic.PROPERTY_WRITE, BluetoothGattCharacteristic.PERMISSION_WRITE));
        notifyChar = new BluetoothGattCharacteristic(NOTIFY_CHAR,
                BluetoothGattCharacteristic.PROPERTY_NOTIFY, BluetoothGattCharacteristic.PERMISSION_READ);
        notifyChar.addDescriptor(new BluetoothGattDescriptor(CCCD, BluetoothGattDescriptor.PERMISSION_WRITE));
        service.addCharacteristic(notifyChar);
        shadow.addDiscoverableService(service);
        app = shadow.getGattCallback();
        shadow.setGattCallback(new BluetoothGattCallback() {
            @Override
            public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
                app.onConnectionStateChange(g, status, newState);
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
                String reply = take(hex(c.getValue()));
                if (reply != null) {
                    byte[] whole = bytes(reply);
                    int size = notifySize > 0 ? notifySize : whole.length;
                    for (int i = 0; i < whole.length; i += size) {
                        notifyChar.setValue(Arrays.copyOfRange(whole, i, Math.min(whole.length, i + size)));
                        app.onCharacteristicChanged(g, notifyChar);
                    }
                }
            }
        });
        shadow.notifyConnection(mac);
    }

    /** Joins the writes of one frame; the reply once the frame is whole. */
    String take(String part) {
        if (part.startsWith("F5") && pending.length() == 0 || pending.length() > 0) pending.append(part);
        if (pending.length() < 10) return null;
        int len = Integer.parseInt(pending.substring(8, 10) + pending.substring(6, 8), 16);
        if (pending.length() < 10 + 2 * len) return null;
        String frame = pending.substring(0, 10 + 2 * len);
        pending.setLength(0);
        return answer(frame);
    }

    /** The reply to one whole frame, or null when the lock does not answer it. */
    String answer(String frame) {
        if (!frame.substring(2, 6).equals(crc(frame.substring(6)))) return null;
        String type = frame.substring(10, 12);
        String seq = frame.substring(12, 16);
        lastSeq = seq;
        if (type.equals("11")) {
            appRandomCode = frame.substring(18, 26);
            return frame("11", seq, "00" + deviceRandomCode);
        }
        if (type.equals("12") && appRandomCode != null) return bindRequest(frame, seq);
        if (!type.equals("91") || appRandomCode == null) return null;
        String vector = seq + appRandomCode + deviceRandomCode + mac.replace(":", "");
        String plain = aes(Cipher.DECRYPT_MODE, frame.substring(16), vector);
        if (plain == null || !plain.startsWith("F5") || !plain.substring(2, 6).equals(sum(plain.substring(6)))) {
            return null;
        }
        received.add(plain);
        String cmd = plain.substring(8, 10);
        String data = plain.substring(10);
        String body;
        if (cmd.equals("B1")) {
            boolean open = bound && !frozen && data.equals("01");
            if (open) opened++;
            body = "B1" + (open ? "00" : "30");
        } else if (cmd.equals("1E")) {
            frozen = !data.equals("FFFFFFFFFFFF");
            body = "00";
        } else if (cmd.equals("1F")) {
            bound = false;
            body = "00";
        } else if (cmd.equals("26")) {
            // 01 (admin), user 0000, key 01, the password's ASCII digits, 00.
            String pwd = new String(bytes(data.substring(8, data.length() - 2)), StandardCharsets.US_ASCII);
            boolean ok = pwd.matches("[0-9]{6,10}");
            if (ok) adminPassword = pwd;
            body = ok ? "00" : "01";
        } else if (USER_COMMANDS.contains(cmd)) {
            body = users(cmd, data);
        } else {
            body = bindingReply(cmd, data);
        }
        body = String.format("%02X", body.length() / 2) + body;
        return frame(STATUS_IN_FRAME.contains(cmd) ? body.substring(2, 4) : "91", seq, aes(Cipher.ENCRYPT_MODE, "F5" + sum(body) + body, vector));
    }

    private static String frame(String type, String seq, String payload) {
        int len = 3 + payload.length() / 2;
        String rest = String.format("%02X%02X", len & 0xFF, len >> 8) + type + seq + payload;
        return "F5" + crc(rest) + rest;
    }

    static String sum(String hex) {
        int s = 0;
        for (byte b : bytes(hex)) s += b & 0xFF;
        return String.format("%04X", s & 0xFFFF);
    }

    /** CRC-16, polynomial A001 reflected from FFFF, low byte first (see the note at the top). */
    static String crc(String hex) {
        int crc = 0xFFFF;
        for (byte b : bytes(hex)) {
            crc ^= b & 0xFF;
            for (int j = 0; j < 8; j++) crc = (crc & 1) != 0 ? (crc >> 1) ^ 0xA001 : crc >> 1;
        }
        return String.format("%02X%02X", crc & 0xFF, crc >> 8);
    }

    private String aes(int mode, String hex, String vector) {
        return aes(mode, bindKey, hex, vector);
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

    /** What the binding's information replies carry. */
    public String mcuUuid = "0102030405060708090A0B0C";
    public String coreVersion = "K1.0.2";
    public String systemVersion = "S2.0.1";
    public String resourceVersion = "R1.1.0";
    public int power = 90;
    public int volume = 2;
    /** The vector the app sent with the bind key (10), and the clock it set (18, yyMMddHHmmss). */
    public String nbVector;
    public String clock;

    /** Type 12: the app proves it knows the admin password; the lock's bind key is the key both derive. */
    private String bindRequest(String frame, String seq) {
        StringBuilder key = new StringBuilder(seq + appRandomCode + hex(adminPassword.getBytes(StandardCharsets.UTF_8)));
        while (key.length() < 32) key.append("00"); // a short password's key is filled up with zero bytes
        String vector = seq + appRandomCode + deviceRandomCode + mac.replace(":", "");
        String derived = aes(Cipher.ENCRYPT_MODE, key.toString(), hex("www.vendor.example".getBytes(StandardCharsets.UTF_8)), vector);
        String zero = "00000000000000000000000000000000";
        String request = derived == null ? null : aes(Cipher.DECRYPT_MODE, derived, frame.substring(16), zero);
        if (request == null || !request.equals(hex("request binding".getBytes(StandardCharsets.UTF_8)))) {
            return frame("12", seq, "");
        }
        bindKey = derived;
        return frame("12", seq, aes(Cipher.ENCRYPT_MODE, derived, hex("response bound".getBytes(StandardCharsets.UTF_8)), zero));
    }

    /** Replies (status first) to the binding's and the settings' commands; more() answers the rest. */
    private String bindingReply(String cmd, String data) {
        switch (cmd) {
            case "11":
                if (data.equals("0C")) return "000C" + String.format("%02X", signal) + field(imei) + field(imsi) + field(ip);
                if (data.equals("03")) return "0003" + mcuUuid;
                if (data.equals("09")) return "0009" + hex(coreVersion.getBytes(StandardCharsets.US_ASCII));
                if (data.equals("05")) return "0005" + hex(systemVersion.getBytes(StandardCharsets.US_ASCII));
                if (data.equals("07")) return "0007" + hex(resourceVersion.getBytes(StandardCharsets.US_ASCII));
                if (data.equals("02")) return "0002" + littleEndian(upgradeAddress) + hex(version.getBytes(StandardCharsets.US_ASCII));
                return "01";
            case "10":
                if (data.length() == 4) {
                    settings.put(data.substring(0, 2), Integer.parseInt(data.substring(2), 16));
                    return "00";
                }
                // 0B, 00, the bind key (as long as the one derived), the vector.
                bindKey = data.substring(4, data.length() - 32);
                nbVector = data.substring(data.length() - 32);
                return "00";
            case "23":
                return "00" + "00000000" + String.format("%02X", power) + (opened > 0 ? "01" : "00") + "000000"
                        + String.format("%02X", volume) + "00" + "00";
            case "18":
                clock = data;
                return "00";
            case "20":
                return "00";
            case "21":
                // Index (low byte first); count, name (9 bytes), user id, key count, 2 bytes, cycle, end, start.
                if (!data.equals("0000") || firstSlotEmpty) return "00FFFF";
                return "00" + "0100" + hex("admin".getBytes(StandardCharsets.US_ASCII)) + "00000000" + "0000" + "0100"
                        + "0000" + "00" + "FFFFFFFF" + "00000000";
            case "22":
                // Index, FFFF, user id; count, key type, value (10 bytes), 11 bytes, key id, user id.
                if (!data.equals("0000FFFF0000")) return "00FFFF";
                String value = hex(adminPassword.getBytes(StandardCharsets.US_ASCII));
                while (value.length() < 20) value += "00";
                return "00" + "0100" + "01" + value + "0000000000000000000000" + "0000" + "0000";
            default:
                return more(cmd, data);
        }
    }

    /** Whether the user list (21) answers its first slot as empty, as a lock whose admin slot is free does. */
    public boolean firstSlotEmpty;
    /** Settings by number (10): 15 the volume, 0D the lock warning. */
    public final java.util.Map<String, Integer> settings = new java.util.LinkedHashMap<>();
    /** The network data the lock reports (11 0C): IMEI, IMSI, IP address and signal. */
    public String imei = "865432109876543";
    public String imsi = "460011234567890";
    public String ip = "10.8.0.21";
    public int signal = 0x1F;
    /** The firmware version the lock runs, and where an upgrade image starts in its memory. */
    public String version = "H01V1.0.0";
    public int upgradeAddress = 0x00010000;
    /** The upgrade image written so far (51), and the one in force once the app ended the transfer (70). */
    public final java.io.ByteArrayOutputStream image = new java.io.ByteArrayOutputStream();
    public byte[] firmware;

    /** The status for an upgrade piece (51), the transfer's end (70) and an enrolment (27); 80 for any other command. */
    String more(String cmd, String data) {
        if (cmd.equals("51") && data.length() >= 12) {
            int address = Integer.parseInt(data.substring(6, 8) + data.substring(4, 6) + data.substring(2, 4)
                    + data.substring(0, 2), 16);
            int length = Integer.parseInt(data.substring(10, 12) + data.substring(8, 10), 16);
            byte[] piece = bytes(data.substring(12));
            if (address != upgradeAddress + image.size() || piece.length != length) return "01";
            image.write(piece, 0, piece.length);
            return "00";
        }
        if (cmd.equals("70")) {
            if (image.size() == 0) return "01";
            firmware = image.toByteArray();
            image.reset();
            return "00";
        }
        if (cmd.equals("27")) return enrolment(data);
        return "80";
    }

    /** ASCII text in a 20-byte field, zero-filled. */
    private static String field(String text) {
        StringBuilder s = new StringBuilder(hex(text.getBytes(StandardCharsets.US_ASCII)));
        while (s.length() < 40) s.append("00");
        return s.toString();
    }

    private static String aes(int mode, String key, String hex, String vector) {
        try {
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(mode, new SecretKeySpec(bytes(key), "AES"), new IvParameterSpec(bytes(vector)));
            return hex(cipher.doFinal(bytes(hex)));
        } catch (Exception e) {
            return null;
        }
    }

    private static String littleEndian(int value) {
        return String.format("%02X%02X%02X%02X", value & 0xFF, (value >> 8) & 0xFF, (value >> 16) & 0xFF, value >>> 24);
    }

    /** Commands on the lock's users and their passwords (see users()). */
    static final List<String> USER_COMMANDS = java.util.Arrays.asList("19", "1B", "25", "1A", "1C");
    /** Adding (19) and removing (1B) a user are answered with the status also in the frame's type byte. */
    static final List<String> STATUS_IN_FRAME = java.util.Arrays.asList("19", "1B");
    /** The users the lock holds: lockUserId (four hex digits) to name (nine GBK bytes, hex). */
    public final java.util.Map<String, String> users = new java.util.LinkedHashMap<>();
    /** The passwords the lock holds: keyId to lockUserId and the password's digits, as "0001:123456". */
    public final java.util.Map<String, String> passwords = new java.util.LinkedHashMap<>();

    /**
     * 19 adds a user (name, for a temporary user also 000000, cycle, end, start) and answers 00, FFFF, its new id;
     * 1B removes one (FFFF, id); 25 renames one (01, id, 00, name); 1A adds a password (FFFF, id, 000000000001, ASCII
     * digits, 00) and answers 00, the user's id, the new keyId, or 04 when the lock holds that password already;
     * 1C removes a password (FFFF, id, 0000000000, key type, FFFF, keyId). 01 where the user or key is unknown.
     */
    String users(String cmd, String data) {
        if (cmd.equals("19")) {
            String id = freeId(users);
            users.put(id, data.substring(0, 18));
            return "00FFFF" + id;
        }
        if (cmd.equals("1B")) return users.remove(data.substring(4, 8)) != null ? "00" : "01";
        if (cmd.equals("25")) {
            if (!users.containsKey(data.substring(2, 6))) return "01";
            users.put(data.substring(2, 6), data.substring(8, 26));
            return "00";
        }
        if (cmd.equals("1A")) {
            String user = data.substring(4, 8);
            String pwd = new String(bytes(data.substring(20, data.length() - 2)), StandardCharsets.US_ASCII);
            if (!users.containsKey(user)) return "01";
            for (String p : passwords.values()) {
                if (p.endsWith(":" + pwd)) return "04";
            }
            String keyId = freeId(passwords);
            passwords.put(keyId, user + ":" + pwd);
            return "00" + user + keyId;
        }
        return passwords.remove(data.substring(data.length() - 4)) != null ? "00" : "01";
    }

    private static String freeId(java.util.Map<String, String> taken) {
        int i = 1;
        while (taken.containsKey(String.format("%04X", i))) i++;
        return String.format("%04X", i);
    }

    /** The sequence of the frame being answered. */
    private String lastSeq;
    /** Fingerprints (key type 02) and cards (03) enrolled: keyId to lockUserId and type, as "0003:02". */
    public final java.util.Map<String, String> enrolled = new java.util.LinkedHashMap<>();
    /** The enrolment the lock waits on (27): lockUserId, the key type, and the command's sequence; null when none. */
    public String enrolUser, enrolType, enrolSeq;

    /** 27 (01, lockUserId, 04 a fingerprint or 08 a card): the reader waits for a finger or card; 01 for an unknown user. */
    private String enrolment(String data) {
        if (!users.containsKey(data.substring(2, 6))) return "01";
        enrolUser = data.substring(2, 6);
        enrolType = data.substring(6, 8).equals("08") ? "03" : "02";
        enrolSeq = lastSeq;
        return "00";
    }

    /**
     * A finger (or card) put on the reader while an enrolment waits: the lock keeps the key and reports it in a
     * type-91 frame of its own sequence (the one after the command's), sealed with the command's vector: 00, 27, the
     * user, 8 bytes, the key type, 21 bytes, the new keyId and the user again.
     */
    public void enrol(BluetoothGatt gatt) {
        String keyId = freeId(enrolled);
        enrolled.put(keyId, enrolUser + ":" + enrolType);
        String body = "0027" + enrolUser + "0000000000000000" + enrolType
                + "000000000000000000000000000000000000000000" + keyId + enrolUser;
        body = String.format("%02X", body.length() / 2) + body;
        String vector = enrolSeq + appRandomCode + deviceRandomCode + mac.replace(":", "");
        int own = Integer.parseInt(enrolSeq.substring(2, 4) + enrolSeq.substring(0, 2), 16) + 1;
        String seq = String.format("%02X%02X", own & 0xFF, (own >> 8) & 0xFF);
        enrolUser = null;
        notifyChar.setValue(bytes(frame("91", seq, aes(Cipher.ENCRYPT_MODE, "F5" + sum(body) + body, vector))));
        app.onCharacteristicChanged(gatt, notifyChar);
    }
}
