/*
 * Stand-in for an S8 NAS device on the far side of MQTT. It keeps its files in a plain folder on this machine and
 * answers the control messages (S8Message JSON on nas/s8/<its p2pId>/cmd) that the app's jobs wait on, with replies
 * sent as the device sends them (type 2, its own uid) to the app's topic nas/s8/<app id>/cmd. File bytes (the native
 * SDK's KCP stream) are not carried: that stream ends at the native SDK's stand-in.
 *
 * Folder layout: <root>/ the personal space (file_type 10), <root>/共享 the shared space (12), <root>/.recycle the
 * recycle bin (11). Type lists (1 images, 2 audio, 3 video, 5 archives, 6 documents) take every file of that kind.
 * Albums (kind 1 images, 2 videos) are named lists of file paths; the one volume (id "1") is the whole folder.
 */
package com.ds.dsll.stub.nas;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.function.BiConsumer;

public class NasDevice {
    public static final String SHARE = "共享";
    public static final String RECYCLE = ".recycle";
    public static final String PUBLIC = "团队";

    public final File root;
    public final String p2pId;
    /** Every message the app sent to the device, in order (JSON text). */
    public final List<String> received = new ArrayList<>();
    /** Public (team) folders by id, under <root>/团队. */
    public final java.util.Map<Long, File> publicFolders = new java.util.LinkedHashMap<>();

    /** The device's own readings, reported by device info (1006). */
    public String cpu = "12%";
    public String ddr = "35%";
    public String mac = "00:11:22:33:44:55";
    public int temperature = 45000;
    public int fanSwitch = 1;
    /** A busy device refuses an upgrade (code -1). */
    public boolean busy;
    /** The upgrades it was told to run: "firmware", or the app package's url. */
    public final List<String> upgrades = new ArrayList<>();

    public static class Album {
        public int id;
        public String name;
        public int kind;
        public final List<String> paths = new ArrayList<>();
    }

    public final List<Album> albums = new ArrayList<>();

    public NasDevice(File root, String p2pId) {
        this.root = root;
        this.p2pId = p2pId;
        new File(root, SHARE).mkdirs();
        new File(root, RECYCLE).mkdirs();
    }

    public String topic() {
        return "nas/s8/" + p2pId + "/cmd";
    }

    /** Takes one message the app published on topic(); sends each reply with reply.accept(appTopic, payload). */
    public synchronized void onMessage(String payload, BiConsumer<String, String> reply) throws JSONException {
        received.add(payload);
        JSONObject msg = new JSONObject(payload);
        if (msg.optInt("type") != 1) {
            return;
        }
        String from = msg.optString("uid");
        // A thumbnail request (1014) carries a bare md5 as its info; thumbnails are not served.
        JSONObject info = msg.optString("info").startsWith("{") ? new JSONObject(msg.getString("info")) : new JSONObject();
        JSONObject answer = answer(msg.optInt("action"), info);
        if (answer != null) {
            JSONObject out = new JSONObject();
            out.put("version", 1);
            out.put("action", msg.optInt("action"));
            out.put("uid", p2pId);
            out.put("token", "111");
            out.put("info", answer.toString());
            out.put("type", 2);
            reply.accept("nas/s8/" + from + "/cmd", out.toString());
        }
    }

    private JSONObject answer(int action, JSONObject info) throws JSONException {
        switch (action) {
            case 1005: // open
                return new JSONObject().put("code", 0);
            case 1006: // device info
                return new JSONObject().put("code", 0).put("sn", p2pId).put("total", root.getTotalSpace())
                        .put("free", root.getFreeSpace()).put("cpu", cpu).put("ddr", ddr).put("mac", mac)
                        .put("temperature", temperature).put("fanSwitch", fanSwitch);
            case 1007: // storage
                JSONObject volume = new JSONObject().put("id", "1").put("path", root.getPath()).put("type", 1)
                        .put("free", root.getFreeSpace()).put("total", root.getTotalSpace());
                return new JSONObject().put("total", root.getTotalSpace()).put("free", root.getFreeSpace())
                        .put("volume", new JSONArray().put(volume));
            case 1008: // file list
                return new JSONObject().put("type", info.optInt("type"))
                        .put("array", list(info.optInt("type"), info.optString("path"), info.optInt("page"),
                                info.optInt("page_size", 20)));
            case 1009: { // create folder
                File parent = info.has("path") ? file(info.getString("path")) : spaceRoot(info.optInt("space"));
                boolean made = inside(parent) && new File(parent, new File(info.optString("name")).getName()).mkdir();
                return new JSONObject().put("code", made ? 0 : 1);
            }
            case 1010: // delete: into the recycle bin
                for (File f : files(info.optJSONArray("data"))) {
                    f.renameTo(new File(new File(root, RECYCLE), f.getName()));
                }
                return null;
            case 1015: // restore from the recycle bin into the personal space
                for (File f : files(info.optJSONArray("data"))) {
                    f.renameTo(new File(root, f.getName()));
                }
                return null;
            case 1016: { // empty the recycle bin (type 1) or delete the files named
                List<File> list = info.optInt("type") == 1
                        ? listFiles(new File(root, RECYCLE)) : files(info.optJSONArray("data"));
                for (File f : list) {
                    delete(f);
                }
                return null;
            }
            case 1017: { // rename
                File f = file(info.optString("path"));
                File to = new File(f.getParentFile(), new File(info.optString("name")).getName());
                boolean done = inside(f) && f.exists() && !to.exists() && f.renameTo(to);
                return new JSONObject().put("code", done ? 0 : 1);
            }
            case 1065: { // create a public (team) folder: its id, or -1 when the name is taken
                String name = new File(info.optString("name")).getName();
                File folder = new File(new File(root, PUBLIC), name);
                long id = folder.exists() || name.isEmpty() || !folder.mkdirs() ? -1 : publicFolders.size() + 1;
                if (id > 0) {
                    publicFolders.put(id, folder);
                }
                return new JSONObject().put("id", id).put("name", name);
            }
            case 1066: { // files of a public folder
                File folder = publicFolders.get(info.optLong("id"));
                return new JSONObject().put("id", info.optLong("id")).put("array", folder == null ? new JSONArray()
                        : list(0, path(folder), info.optInt("page"), info.optInt("page_size", 20)));
            }
            case 1011: { // move (type 0) or copy (type 1) into "to", or the space's root when "to" is empty
                String to = info.optString("to");
                File dest = to.isEmpty() ? (info.optInt("space") == 1 ? new File(root, SHARE) : root)
                        : new File(to).equals(root) ? root : file(to);
                boolean done = inside(dest) && dest.isDirectory();
                for (File f : done ? files(info.optJSONArray("data")) : new ArrayList<File>()) {
                    File target = new File(dest, f.getName());
                    if (target.exists() || dest.getPath().startsWith(f.getPath())) {
                        done = false;
                    } else if (info.optInt("type") == 1) {
                        copy(f, target);
                    } else {
                        f.renameTo(target);
                    }
                }
                return new JSONObject().put("code", done ? 0 : 1).put("type", info.optInt("type"));
            }
            case 1040: { // move into the shared space: -1 when a file of that name is there already
                boolean done = true;
                for (File f : files(info.optJSONArray("data"))) {
                    File target = new File(new File(root, SHARE), f.getName());
                    done = !target.exists() && f.renameTo(target) && done;
                }
                return new JSONObject().put("code", done ? 0 : -1);
            }
            case 1030: { // create album: -1 when the name is taken
                String name = info.optString("name");
                if (album(name, info.optInt("type")) != null) {
                    return new JSONObject().put("code", -1);
                }
                Album a = new Album();
                a.id = albums.isEmpty() ? 1 : albums.get(albums.size() - 1).id + 1;
                a.name = name;
                a.kind = info.optInt("type");
                albums.add(a);
                return new JSONObject().put("code", 0).put("id", a.id);
            }
            case 1031: { // albums of a kind
                JSONArray array = new JSONArray();
                for (Album a : albums) {
                    if (a.kind == info.optInt("type")) {
                        array.put(new JSONObject().put("id", a.id).put("name", a.name));
                    }
                }
                return new JSONObject().put("array", array);
            }
            case 1032: { // files of an album
                Album a = album(info.optInt("id"));
                JSONArray array = new JSONArray();
                int page = info.optInt("page"), size = info.optInt("page_size", 20);
                for (int i = page * size; a != null && i < a.paths.size() && i < (page + 1) * size; i++) {
                    File f = file(a.paths.get(i));
                    if (f.exists()) {
                        array.put(entry(f));
                    }
                }
                return new JSONObject().put("array", array);
            }
            case 1033: { // move files into an album
                Album a = album(info.optInt("albumId"));
                for (File f : a == null ? new ArrayList<File>() : files(info.optJSONArray("data"))) {
                    if (!a.paths.contains(path(f))) {
                        a.paths.add(path(f));
                    }
                }
                return new JSONObject().put("code", a == null ? 1 : 0);
            }
            case 1034: // delete album (its files stay)
                albums.remove(album(info.optInt("albumId")));
                return new JSONObject().put("code", 0);
            case 1035: { // rename album: -1 when the name is taken
                Album a = album(info.optInt("albumId"));
                if (a == null || album(info.optString("name"), a.kind) != null) {
                    return new JSONObject().put("code", -1);
                }
                a.name = info.optString("name");
                return new JSONObject().put("code", 0);
            }
            case 1057: // format the volume: everything on it goes, the spaces stay
                if ("1".equals(info.optString("volumeId"))) {
                    for (File f : listFiles(root)) {
                        delete(f);
                    }
                    albums.clear();
                    new File(root, SHARE).mkdirs();
                    new File(root, RECYCLE).mkdirs();
                }
                return new JSONObject().put("code", 0);
            case 1060: // upgrade firmware
            case 1061: // upgrade the device's app from a url
                if (!busy) {
                    upgrades.add(info.has("url") ? info.optString("url") : "firmware");
                }
                return new JSONObject().put("code", busy ? -1 : 0);
            default:
                return null;
        }
    }

    private Album album(int id) {
        for (Album a : albums) {
            if (a.id == id) return a;
        }
        return null;
    }

    private Album album(String name, int kind) {
        for (Album a : albums) {
            if (a.kind == kind && a.name.equals(name)) return a;
        }
        return null;
    }

    private JSONObject entry(File f) throws JSONException {
        return new JSONObject().put("name", f.getName()).put("path", path(f)).put("size", f.length())
                .put("md5", Integer.toHexString(path(f).hashCode())).put("type", typeOf(f))
                .put("p_path", path(f.getParentFile())).put("modify_time", f.lastModified() / 1000);
    }

    private static void copy(File from, File to) {
        try {
            if (from.isDirectory()) {
                to.mkdirs();
                for (File c : listFiles(from)) {
                    copy(c, new File(to, c.getName()));
                }
            } else {
                java.nio.file.Files.copy(from.toPath(), to.toPath());
            }
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private File spaceRoot(int type) {
        return type == 12 ? new File(root, SHARE) : type == 11 ? new File(root, RECYCLE) : root;
    }

    private JSONArray list(int type, String path, int page, int pageSize) throws JSONException {
        List<File> found = new ArrayList<>();
        if (!path.isEmpty()) {
            found.addAll(listFiles(file(path)));
        } else if (type == 10 || type == 11 || type == 12) {
            for (File f : listFiles(spaceRoot(type))) {
                if (!(type == 10 && (f.getName().equals(SHARE) || f.getName().equals(RECYCLE)
                        || f.getName().equals(PUBLIC)))) {
                    found.add(f);
                }
            }
        } else {
            collect(root, type, found);
        }
        JSONArray array = new JSONArray();
        for (int i = page * pageSize; i < found.size() && i < (page + 1) * pageSize; i++) {
            File f = found.get(i);
            array.put(new JSONObject().put("name", f.getName()).put("path", path(f))
                    .put("size", f.isDirectory() ? 0 : f.length()).put("md5", Integer.toHexString(path(f).hashCode()))
                    .put("type", typeOf(f)).put("p_path", path(f.getParentFile()))
                    .put("modify_time", f.lastModified() / 1000).put("uid", p2pId)
                    .put("delete_time", f.lastModified() / 1000).put("remaining_time", 30));
        }
        return array;
    }

    private void collect(File dir, int type, List<File> out) {
        for (File f : listFiles(dir)) {
            if (f.isDirectory()) {
                if (!f.getName().equals(RECYCLE)) {
                    collect(f, type, out);
                }
            } else if (typeOf(f) == type) {
                out.add(f);
            }
        }
    }

    private static List<File> listFiles(File dir) {
        List<File> list = new ArrayList<>();
        File[] files = dir.listFiles();
        if (files != null) {
            for (File f : files) {
                list.add(f);
            }
            list.sort((a, b) -> a.getName().compareTo(b.getName()));
        }
        return list;
    }

    /** 7 folder, 1 image, 2 audio, 3 video, 5 archive, 6 document, 4 other. */
    public static int typeOf(File f) {
        if (f.isDirectory()) {
            return 7;
        }
        String name = f.getName().toLowerCase(Locale.ROOT);
        String ext = name.substring(name.lastIndexOf('.') + 1);
        if (ext.matches("jpg|jpeg|png|gif|bmp|heic")) return 1;
        if (ext.matches("mp3|wav|aac|m4a|amr|ogg|wma")) return 2;
        if (ext.matches("mp4|avi|mkv|mov|flv|3gp|wmv|rmvb|m4v")) return 3;
        if (ext.matches("zip|rar|7z|tar|gz")) return 5;
        if (ext.matches("doc|docx|xls|xlsx|ppt|pptx|pdf|txt")) return 6;
        return 4;
    }

    /** The device's path of a file it keeps: "/" and the path under root. */
    public String path(File f) {
        String rel = root.toURI().relativize(f.toURI()).getPath();
        if (rel.endsWith("/")) {
            rel = rel.substring(0, rel.length() - 1);
        }
        return "/" + rel;
    }

    public File file(String path) {
        return new File(root, path.startsWith("/") ? path.substring(1) : path);
    }

    private List<File> files(JSONArray data) {
        List<File> list = new ArrayList<>();
        for (int i = 0; data != null && i < data.length(); i++) {
            File f = file(data.optJSONObject(i).optString("path"));
            if (inside(f) && f.exists()) {
                list.add(f);
            }
        }
        return list;
    }

    private boolean inside(File f) {
        try {
            return f.getCanonicalPath().startsWith(root.getCanonicalPath());
        } catch (java.io.IOException e) {
            return false;
        }
    }

    private static void delete(File f) {
        for (File c : listFiles(f)) {
            delete(c);
        }
        f.delete();
    }
}
