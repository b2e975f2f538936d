/*
 * Stand-in for the app's cloud server: the P8 gateway endpoints (/api/app/gatewayP8/...), the lines of a wall
 * switch (/api/app/device/switch/list).
 * It keeps, per gateway, the quick-button setting the app saves (a scene per button from SceneApi's scenes of the
 * gateway's home, the linked switch lines); the gateway's sub-devices are the home's devices that carry
 * "gatewayDeviceId" (the gateway's deviceId); the lines of a wall-switch panel are kept here (addSwitchLine).
 */
package com.ds.dsll.stub.server;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import static com.ds.dsll.stub.server.AccountApi.field;
import static com.ds.dsll.stub.server.AccountApi.intField;
import static com.ds.dsll.stub.server.CloudServer.fail;
import static com.ds.dsll.stub.server.CloudServer.ok;

public class P8Api {

    private static final Map<CloudServer, P8Api> APIS = new IdentityHashMap<>();

    /** Quick-button settings by gateway deviceId (gatewayDeviceConfigId, leftButtonSceneId, rightButtonSceneId, switchDeviceId). */
    public final Map<String, JsonObject> buttons = new LinkedHashMap<>();
    /** Lines of wall-switch panels (deviceId, name, identify, parentDeviceId, deviceSwitchStatus). */
    public final List<JsonObject> switchLines = new ArrayList<>();
    private int nextConfigId = 1;

    public static synchronized P8Api of(CloudServer cloud) {
        return APIS.get(cloud);
    }

    /** Adds line `identify` (ending _1, _2 or _3) of a wall-switch panel. */
    public static JsonObject addSwitchLine(CloudServer cloud, String panelDeviceId, String deviceId, String name,
                                           String identify) {
        JsonObject line = new JsonObject();
        line.addProperty("deviceId", deviceId);
        line.addProperty("name", name);
        line.addProperty("identify", identify);
        line.addProperty("parentDeviceId", panelDeviceId);
        line.addProperty("productNo", "switch_line");
        line.addProperty("deviceSwitchStatus", "0");
        synchronized (cloud.data) {
            of(cloud).switchLines.add(line);
        }
        return line;
    }

    static void register(CloudServer cloud) {
        P8Api api = new P8Api();
        synchronized (P8Api.class) {
            APIS.put(cloud, api);
        }
        CloudData d = cloud.data;
        cloud.onReset(() -> {
            api.buttons.clear();
            api.switchLines.clear();
            api.nextConfigId = 1;
        });

        cloud.route("/api/app/gatewayP8/queryP8ButtonList", call -> {
            JsonObject gateway = gateway(call);
            if (gateway == null) return fail(1, "设备不存在");
            JsonObject config = api.config(field(gateway, "deviceId"));
            Map<String, Object> data = new LinkedHashMap<>();
            for (String key : new String[]{"gatewayDeviceConfigId", "leftButtonSceneId", "rightButtonSceneId", "switchDeviceId"}) {
                data.put(key, config.get(key));
            }
            data.put("leftButtonScene", sceneOf(cloud, gateway, intField(config, "leftButtonSceneId")));
            data.put("rightButtonScene", sceneOf(cloud, gateway, intField(config, "rightButtonSceneId")));
            List<Object> linked = new ArrayList<>();
            for (String id : field(config, "switchDeviceId").split(",")) {
                for (JsonObject s : api.switchables(d, field(gateway, "deviceId"))) {
                    if (id.equals(field(s, "deviceId"))) linked.add(switchItem(s));
                }
            }
            data.put("gatewayDeviceDTOList", linked);
            return ok(data);
        });

        // Scenes (type 1) of the gateway's home, as ButtonScene.DataBean.
        cloud.route("/api/app/gatewayP8/queryP8ButtonSceneList", call -> {
            JsonObject gateway = gateway(call);
            if (gateway == null) return fail(1, "设备不存在");
            List<Object> list = new ArrayList<>();
            for (JsonObject s : SceneApi.of(cloud).scenes) {
                if (intField(s, "homeId") == intField(gateway, "homeId") && "1".equals(field(s, "type"))) {
                    list.add(buttonScene(s));
                }
            }
            return ok(list);
        });

        // The switch lines a quick button may switch with its scene: panel lines and relays of the gateway.
        cloud.route("/api/app/gatewayP8/queryP8SwitchDeviceList", call -> {
            JsonObject gateway = gateway(call);
            if (gateway == null) return fail(1, "设备不存在");
            List<Object> list = new ArrayList<>();
            for (JsonObject s : api.switchables(d, field(gateway, "deviceId"))) list.add(switchItem(s));
            return ok(list);
        });

        // One endpoint for both saves: the scene ids of the two buttons, or the linked switches.
        cloud.route("/api/app/gatewayP8/updateP8Button", call -> {
            call.requireUser();
            JsonObject config = null;
            String gatewayId = null;
            for (Map.Entry<String, JsonObject> e : api.buttons.entrySet()) {
                if (call.param("gatewayDeviceConfigId").equals(field(e.getValue(), "gatewayDeviceConfigId"))) {
                    config = e.getValue();
                    gatewayId = e.getKey();
                }
            }
            JsonObject gateway = gatewayId == null ? null : ownGateway(call, gatewayId);
            if (config == null || gateway == null) return fail(1, "配置不存在");
            if (call.has("switchDeviceId")) {
                for (String id : call.param("switchDeviceId").split(",")) {
                    if (!id.isEmpty() && !api.isSwitchable(d, gatewayId, id)) return fail(1, "开关不存在");
                }
                config.addProperty("switchDeviceId", call.param("switchDeviceId"));
            }
            if (call.has("leftButtonSceneId") || call.has("rightButtonSceneId")) {
                int left = call.intParam("leftButtonSceneId", 0);
                int right = call.intParam("rightButtonSceneId", 0);
                if (left != 0 && sceneOf(cloud, gateway, left) == null || right != 0 && sceneOf(cloud, gateway, right) == null) {
                    return fail(1, "场景不存在");
                }
                config.addProperty("leftButtonSceneId", left);
                config.addProperty("rightButtonSceneId", right);
            }
            return ok(null);
        });

        cloud.route("/api/app/gatewayP8/queryP8LineDeviceList", call -> {
            JsonObject gateway = gateway(call);
            if (gateway == null) return fail(1, "设备不存在");
            List<Object> list = new ArrayList<>();
            for (JsonObject dev : subDevices(d, field(gateway, "deviceId"))) {
                if ("gateway_relay".equals(field(dev, "productNo"))) list.add(withRoom(d, call.requireUser(), dev));
            }
            return ok(list);
        });

        // Sub-devices of the gateway, of one room ("" for all).
        cloud.route("/api/app/gatewayP8/queryP8deviceList", call -> {
            JsonObject gateway = gateway(call);
            if (gateway == null) return fail(1, "设备不存在");
            String roomId = call.param("roomId");
            List<Object> list = new ArrayList<>();
            for (JsonObject dev : subDevices(d, field(gateway, "deviceId"))) {
                if (roomId.isEmpty() || roomId.equals(field(dev, "roomId"))) list.add(withRoom(d, call.requireUser(), dev));
            }
            return ok(list);
        });

        // The lines of a wall-switch panel of the user's homes.
        cloud.route("/api/app/device/switch/list", call -> {
            CloudData.User user = call.requireUser();
            JsonObject panel = deviceOf(d, user, call.param("deviceId"));
            if (panel == null) return fail(1, "设备不存在");
            List<Object> list = new ArrayList<>();
            for (JsonObject line : api.switchLines) {
                if (field(panel, "deviceId").equals(field(line, "parentDeviceId"))) list.add(line);
            }
            return ok(list);
        });
    }

    private JsonObject config(String gatewayDeviceId) {
        return buttons.computeIfAbsent(gatewayDeviceId, k -> {
            JsonObject c = new JsonObject();
            c.addProperty("gatewayDeviceConfigId", nextConfigId++);
            c.addProperty("leftButtonSceneId", 0);
            c.addProperty("rightButtonSceneId", 0);
            c.addProperty("switchDeviceId", "");
            return c;
        });
    }

    /** Panel lines of the gateway's switches and its relays. */
    private List<JsonObject> switchables(CloudData d, String gatewayDeviceId) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject dev : subDevices(d, gatewayDeviceId)) {
            if ("gateway_relay".equals(field(dev, "productNo"))) list.add(dev);
            for (JsonObject line : switchLines) {
                if (field(dev, "deviceId").equals(field(line, "parentDeviceId"))) list.add(line);
            }
        }
        return list;
    }

    private boolean isSwitchable(CloudData d, String gatewayDeviceId, String deviceId) {
        for (JsonObject s : switchables(d, gatewayDeviceId)) {
            if (deviceId.equals(field(s, "deviceId"))) return true;
        }
        return false;
    }

    private static Map<String, Object> switchItem(JsonObject s) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("deviceId", field(s, "deviceId"));
        m.put("deviceName", field(s, "name"));
        return m;
    }

    private static Map<String, Object> buttonScene(JsonObject s) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("alias", field(s, "alias"));
        m.put("sceneId", intField(s, "id"));
        m.put("status", field(s, "defaultScene"));
        m.put("type", field(s, "type"));
        m.put("iconId", field(s, "iconId"));
        m.put("sort", null);
        return m;
    }

    /** A scene of the gateway's home, as ButtonScene.DataBean; null when there is none of that id. */
    private static Map<String, Object> sceneOf(CloudServer cloud, JsonObject gateway, int sceneId) {
        for (JsonObject s : SceneApi.of(cloud).scenes) {
            if (intField(s, "id") == sceneId && intField(s, "homeId") == intField(gateway, "homeId")) return buttonScene(s);
        }
        return null;
    }

    private static List<JsonObject> subDevices(CloudData d, String gatewayDeviceId) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject dev : d.devices) {
            if (!gatewayDeviceId.isEmpty() && gatewayDeviceId.equals(field(dev, "gatewayDeviceId"))) list.add(dev);
        }
        return list;
    }

    /** The device as the lists give it: with its room's name, and adminType "1" for the home's owner. */
    private static JsonObject withRoom(CloudData d, CloudData.User user, JsonObject dev) {
        JsonObject copy = dev.deepCopy();
        CloudData.Room room = d.rooms.get(intField(dev, "roomId"));
        if (room != null) copy.addProperty("roomName", room.name);
        CloudData.Home home = d.homes.get(intField(dev, "homeId"));
        copy.addProperty("adminType", home != null && home.ownerId == user.userId ? "1" : "0");
        return copy;
    }

    /** The gateway named by the call's deviceId, in a home of the calling user; null if none. */
    private static JsonObject gateway(CloudServer.Call call) throws CloudServer.AuthException {
        return ownGateway(call, call.param("deviceId"));
    }

    private static JsonObject ownGateway(CloudServer.Call call, String deviceId) throws CloudServer.AuthException {
        JsonObject dev = deviceOf(call.cloud.data, call.requireUser(), deviceId);
        return dev != null && field(dev, "productNo").contains("gateway_p8") ? dev : null;
    }

    private static JsonObject deviceOf(CloudData d, CloudData.User user, String deviceId) {
        for (CloudData.Home h : d.homesOf(user)) {
            for (JsonObject dev : d.devices) {
                if (!deviceId.isEmpty() && deviceId.equals(field(dev, "deviceId")) && intField(dev, "homeId") == h.homeId) {
                    return dev;
                }
            }
        }
        return null;
    }
}
