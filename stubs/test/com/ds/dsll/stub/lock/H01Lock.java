/*
 * Stand-in for an H01 door lock on Bluetooth LE (the device is not rebuilt). It plays the lock's side of one
 * GATT link under Robolectric's Bluetooth shadows and answers only the frames the H01 jobs wait on, from
 * state it keeps: the session handshake (type 11), and inside encrypted type-91 frames opening the door (B1),
 * freezing and unfreezing the keypad (1E), removing the binding (1F) and setting the admin password (26), and
 * the commands on its users and their passwords (19, 1B, 25, 1A, 1C; see users()).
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
    public final String bindKey;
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
                    notifyChar.setValue(bytes(reply));
                    app.onCharacteristicChanged(g, notifyChar);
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
        if (type.equals("11")) {
            appRandomCode = frame.substring(18, 26);
            return frame("11", seq, "00" + deviceRandomCode);
        }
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
            body = "80";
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
}
