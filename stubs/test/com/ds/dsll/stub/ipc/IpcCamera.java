/*
 * Stand-in for an IP camera (camera_ipc), a device that is not rebuilt here. It answers the SetComm commands the app
 * publishes on ipc/<p2pId>/cmd ({"Url":"SetComm","method":..,"RId":..,"mqid":..,"data":..}) from the settings it
 * keeps, replying on ipc/<mqid>/cmd with {"Url","method","DevId","RId","status","data"} as the app's IpcSession and
 * beans read them. A Set command changes the kept settings; the next Get answers from them. Commands it does not
 * know get no answer. The media path (video, talkback, SD-card files) runs over the native P2P SDK, not over MQTT;
 * sdDirReply() builds the SD-card list answer that path would deliver. attach() puts the camera on the loopback MQTT
 * broker (com.ds.dsll.stub.mqtt.Broker); CameraLink hands it the commands without a broker. serveFiles() puts its
 * kept clips on the cameras' file server (HTTP on 127.0.0.1, the port of -Ddsll.ipcServer) at /Dev/<p2pId>/DownFile/..
 */
package com.ds.dsll.stub.ipc;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import com.ds.dsll.stub.mqtt.Broker;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.eclipse.paho.client.mqttv3.MqttException;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class IpcCamera {

    /** One answer: the topic it goes to and its text. */
    public static class Reply {
        public final String topic;
        public final String payload;

        Reply(String topic, String payload) {
            this.topic = topic;
            this.payload = payload;
        }
    }

    public final String p2pId;
    /** Every command received, in order. */
    public final List<JSONObject> commands = new ArrayList<>();

    public int softVer = 10203;
    public String imei = "860000000000001";
    public int supWifi = 1;
    public String wifiName = "";
    public String ethIp = "192.168.1.20";
    public int sdTotalMb = 30000;
    public int sdFreeMb = 12000;
    public final JSONObject videoCfg = new JSONObject();
    public final JSONObject audioCfg = new JSONObject();
    public final JSONObject osd = new JSONObject();
    public int mirror;
    public int mdEnable;
    public int figureEnable;
    public JSONArray alarmAreas = new JSONArray();
    public final JSONObject store = new JSONObject();
    public JSONArray ioAlarms = new JSONArray();
    public boolean defended;
    public int reboots;
    public int updates;
    /** PTZ commands (DevCMD Cmd values), in order. */
    public final List<Integer> ptz = new ArrayList<>();
    /** SD-card recordings, named yyyyMMddHHmmss_x_LLLL (LLLL = length in seconds). */
    public final List<String> sdFiles = new ArrayList<>();
    /** SD-card clip files by their path under DownFile (yyyyMMdd/HH/<file name>): the bytes the file server sends. */
    public final Map<String, byte[]> clips = new ConcurrentHashMap<>();

    /** The cameras whose files are served, by p2pId, and the one file server they share. */
    private static final Map<String, IpcCamera> serving = new ConcurrentHashMap<>();
    private static HttpServer fileServer;

    public IpcCamera(String p2pId) {
        this.p2pId = p2pId;
        videoCfg.put("StreamRtc", 1);
        videoCfg.put("CurRtcRate", 1024);
        videoCfg.put("chn1PicWh", 3);
        videoCfg.put("chn1MaxCodeRate", 2048);
        videoCfg.put("chn1MaxFrameRate", 15);
        videoCfg.put("chn1Encoder", 0);
        audioCfg.put("AiGain", 0);
        audioCfg.put("AiVol", 66);
        audioCfg.put("AoGain", 0);
        audioCfg.put("AoVol", 66);
        osd.put("index", 1);
        osd.put("show", 1);
        osd.put("osdtext", "");
        store.put("Enable", 1);
        store.put("FileCycle", 1);
        store.put("FileStoreLong", 60);
    }

    /** The topic the camera listens on. */
    public String commandTopic() {
        return "ipc/" + p2pId + "/cmd";
    }

    /** A client on the broker that takes the commands on the camera's topic and publishes its answers; close it after. */
    public Broker.Device attach(Broker broker) throws MqttException {
        Broker.Device device = broker.device("ipc-" + p2pId + "-" + System.nanoTime());
        device.client.subscribe(commandTopic(), 1, (t, m) -> {
            Reply reply = answer(new String(m.getPayload(), StandardCharsets.UTF_8));
            if (reply != null) {
                device.publish(reply.topic, reply.payload);
            }
        });
        return device;
    }

    /** Serves this camera's clips at /Dev/<p2pId>/DownFile/<path> (the file server starts once, at -Ddsll.ipcServer's port). */
    public IpcCamera serveFiles() throws IOException {
        synchronized (IpcCamera.class) {
            if (fileServer == null) {
                int port = URI.create(System.getProperty("dsll.ipcServer", "http://127.0.0.1:18111")).getPort();
                fileServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
                fileServer.createContext("/Dev/", IpcCamera::sendFile);
                fileServer.start();
            }
        }
        serving.put(p2pId, this);
        return this;
    }

    private static void sendFile(HttpExchange ex) throws IOException {
        // /Dev/<p2pId>/DownFile/<path>
        String[] parts = ex.getRequestURI().getPath().split("/", 5);
        IpcCamera camera = parts.length == 5 && "DownFile".equals(parts[3]) ? serving.get(parts[2]) : null;
        byte[] clip = camera == null ? null : camera.clips.get(parts[4]);
        try (OutputStream out = ex.getResponseBody()) {
            if (clip == null) {
                ex.sendResponseHeaders(404, -1);
                return;
            }
            ex.getResponseHeaders().set("Content-Type", "video/mp4");
            // a HEAD is answered with the length too, as a file server does (OkDownload asks it)
            ex.getResponseHeaders().set("Content-Length", String.valueOf(clip.length));
            ex.sendResponseHeaders(200, "HEAD".equals(ex.getRequestMethod()) ? -1 : clip.length);
            out.write(clip);
        }
    }

    /** Answers one command text, or null when the command needs none or is unknown. */
    public synchronized Reply answer(String text) {
        JSONObject cmd = JSON.parseObject(text);
        commands.add(cmd);
        String method = cmd.getString("method");
        JSONObject in = cmd.get("data") instanceof JSONObject ? cmd.getJSONObject("data") : new JSONObject();
        JSONObject out = null;
        if ("GetDevInfo".equals(method)) {
            JSONObject dev = new JSONObject();
            dev.put("DevId", p2pId);
            dev.put("SoftVer", softVer);
            dev.put("SupWifi", supWifi);
            dev.put("SupSd", 1);
            JSONObject cell = new JSONObject();
            cell.put("DevIMEI", imei);
            dev.put("Cell", cell);
            out = new JSONObject();
            out.put("DevInfo", dev);
            out.put("AudioCfg", audioCfg);
        } else if ("GetIpInfo".equals(method)) {
            out = new JSONObject();
            out.put("SupWifi", supWifi);
            JSONObject eth0 = new JSONObject();
            eth0.put("Ip", ethIp);
            out.put("eth0", eth0);
            JSONObject wlan0 = new JSONObject();
            wlan0.put("WifiEnable", wifiName.isEmpty() ? 0 : 1);
            wlan0.put("WifiName", wifiName);
            out.put("wlan0", wlan0);
        } else if ("GetSDBaseInfo".equals(method)) {
            out = new JSONObject();
            out.put("TotalMb", sdTotalMb);
            out.put("FreeMb", sdFreeMb);
            out.put("Ftype", 1);
        } else if ("GetVideoCfg".equals(method)) {
            out = videoCfg;
        } else if ("SetVideoCfg".equals(method)) {
            videoCfg.putAll(in);
        } else if ("SetDefend".equals(method)) {
            defended = !defended;
            out = new JSONObject();
            out.put("defend", defended ? 1 : 0);
        } else if ("DevCMD".equals(method)) {
            ptz.add(in.getInteger("Cmd"));
        } else if ("GetOsdInfo".equals(method)) {
            out = osd;
        } else if ("SetOsdInfo".equals(method)) {
            osd.putAll(in);
        } else if ("GetMirror".equals(method)) {
            out = new JSONObject();
            out.put("chn", 0);
            out.put("value", mirror);
        } else if ("SetMirror".equals(method)) {
            mirror = in.getIntValue("value");
        } else if ("GetAlarnCfg".equals(method)) {
            out = new JSONObject();
            out.put("MdEnable", mdEnable);
            out.put("FigureEnable", figureEnable);
            out.put("areas", alarmAreas);
        } else if ("SetAlarnCfg".equals(method)) {
            mdEnable = in.getIntValue("MdEnable");
            figureEnable = in.getIntValue("FigureEnable");
            alarmAreas = in.getJSONArray("areas") == null ? new JSONArray() : in.getJSONArray("areas");
        } else if ("GetAudioCfg".equals(method)) {
            out = audioCfg;
        } else if ("SetAudioCfg".equals(method)) {
            audioCfg.putAll(in);
        } else if ("GetStoreInfo".equals(method)) {
            out = new JSONObject();
            out.putAll(store);
            out.put("TotalMb", sdTotalMb);
            out.put("FreeMb", sdFreeMb);
        } else if ("SetStoreInfo".equals(method)) {
            store.putAll(in);
        } else if ("GetIoAlaEvent".equals(method)) {
            out = new JSONObject();
            out.put("list", ioAlarms);
            out.put("count", ioAlarms.size());
        } else if ("SetIoAlaEvent".equals(method)) {
            ioAlarms = in.getJSONArray("list") == null ? new JSONArray() : in.getJSONArray("list");
        } else if ("Reboot".equals(method)) {
            reboots++;
        } else if ("AppUpdate".equals(method)) {
            updates++;
        } else {
            return null;
        }
        JSONObject reply = new JSONObject(true);
        reply.put("Url", "SetComm");
        reply.put("method", method);
        reply.put("DevId", p2pId);
        reply.put("RId", cmd.getIntValue("RId"));
        reply.put("status", 200);
        reply.put("data", out == null ? new JSONObject() : out);
        return new Reply("ipc/" + cmd.getString("mqid") + "/cmd", reply.toJSONString());
    }

    /**
     * The answer to the SD-card list request (GetSDDirInfo) that reaches the app through the P2P SDK: the kept
     * recordings of the asked day (data.startTime "yyyy-M-dTHH:mm:ss"), '|'-joined.
     */
    public synchronized String sdDirReply(String request) {
        JSONObject req = JSON.parseObject(request);
        commands.add(req);
        String[] ymd = req.getJSONObject("data").getString("startTime").split("T")[0].split("-");
        String day = String.format("%04d%02d%02d", Integer.parseInt(ymd[0]), Integer.parseInt(ymd[1]), Integer.parseInt(ymd[2]));
        StringBuilder files = new StringBuilder();
        for (String f : sdFiles) {
            if (f.startsWith(day)) {
                if (files.length() > 0) files.append('|');
                files.append(f);
            }
        }
        JSONObject data = new JSONObject();
        data.put("path", req.getJSONObject("data").getString("path"));
        data.put("files", files.toString());
        JSONObject reply = new JSONObject(true);
        reply.put("Url", "SetComm");
        reply.put("method", "GetSDDirInfo");
        reply.put("status", 200);
        reply.put("data", data);
        return reply.toJSONString();
    }

    /** The last command of a method, or null. */
    public synchronized JSONObject last(String method) {
        for (int i = commands.size() - 1; i >= 0; i--) {
            if (method.equals(commands.get(i).getString("method"))) return commands.get(i);
        }
        return null;
    }
}
