/*
 * Stand-in for the app's cloud server: the smart-tab endpoints (/api/app/scene/...). It keeps the
 * scenes (type 1) and automations (type 2) of each home with their conditions and actions as the
 * app sends them, the home's devices a scene can command, and the server's product table: the
 * actions a product offers (e.g. "开启" / "关闭"), which a test or the start fills with
 * addProductAttribute.
 */
package com.ds.dsll.stub.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

import static com.ds.dsll.stub.server.AccountApi.field;
import static com.ds.dsll.stub.server.AccountApi.intField;
import static com.ds.dsll.stub.server.CloudServer.fail;
import static com.ds.dsll.stub.server.CloudServer.ok;

public class SceneApi {

    private static final Map<CloudServer, SceneApi> APIS = new IdentityHashMap<>();

    /** Scenes and automations as sent (SceneItem: id, homeId, type, alias, iconId, defaultScene, conditions, actions). */
    public final List<JsonObject> scenes = new ArrayList<>();
    /** Product actions (SelectDeviceDetailsBean.Data: id, productId, name, status, commandType). */
    public final List<JsonObject> productAttributes = new ArrayList<>();
    private int nextSceneId = 1;
    private int nextAttributeId = 1;

    public static synchronized SceneApi of(CloudServer cloud) {
        return APIS.get(cloud);
    }

    /** Adds an action of a product to the server's product table. */
    public static void addProductAttribute(CloudServer cloud, int productId, String name, String status) {
        SceneApi api = of(cloud);
        synchronized (cloud.data) {
            JsonObject a = new JsonObject();
            a.addProperty("id", api.nextAttributeId++);
            a.addProperty("productId", productId);
            a.addProperty("name", name);
            a.addProperty("status", status);
            a.addProperty("commandType", "switch");
            api.productAttributes.add(a);
        }
    }

    static void register(CloudServer cloud) {
        SceneApi api = new SceneApi();
        synchronized (SceneApi.class) {
            APIS.put(cloud, api);
        }
        CloudData d = cloud.data;
        cloud.onReset(() -> {
            api.scenes.clear();
            api.productAttributes.clear();
            api.nextSceneId = 1;
            api.nextAttributeId = 1;
        });

        cloud.route("/api/app/scene/querySceneList", call -> {
            CloudData.Home home = api.home(call);
            if (home == null) return fail(1, "家庭不存在");
            List<Object> list = new ArrayList<>();
            for (JsonObject s : api.scenes) {
                if (intField(s, "homeId") == home.homeId && call.param("type").equals(field(s, "type"))) {
                    list.add(listItem(s));
                }
            }
            return ok(list);
        });

        cloud.route("/api/app/scene/addScene", call -> {
            call.requireUser();
            JsonObject scene = call.jsonObject().deepCopy();
            String error = api.check(call, scene);
            if (error != null) return fail(1, error);
            scene.addProperty("id", api.nextSceneId++);
            api.scenes.add(scene);
            return ok(scene.get("id").getAsInt());
        });

        cloud.route("/api/app/scene/updateScene", call -> {
            call.requireUser();
            JsonObject scene = call.jsonObject().deepCopy();
            String error = api.check(call, scene);
            if (error != null) return fail(1, error);
            JsonObject old = api.scene(intField(scene, "id"));
            if (old == null || intField(old, "homeId") != intField(scene, "homeId")) return fail(1, "场景不存在");
            api.scenes.set(api.scenes.indexOf(old), scene);
            return ok(null);
        });

        cloud.route("/api/app/scene/removeScene", call -> {
            CloudData.User user = call.requireUser();
            JsonObject old = api.scene(call.intParam("sceneId", -1));
            if (old == null) return fail(1, "场景不存在");
            CloudData.Home home = d.homes.get(intField(old, "homeId"));
            if (home == null || !home.members.containsKey(user.userId)) return fail(1, "场景不存在");
            api.scenes.remove(old);
            return ok(null);
        });

        // Devices of the home (or of one room) whose product offers actions.
        cloud.route("/api/app/scene/querySceneDeviceList", call -> {
            CloudData.Home home = api.home(call);
            if (home == null) return fail(1, "家庭不存在");
            List<Object> list = new ArrayList<>();
            for (JsonObject dev : api.sceneDevices(d, home)) {
                if (call.has("roomId") && !call.param("roomId").equals(field(dev, "roomId"))) continue;
                JsonObject item = new JsonObject();
                item.addProperty("deviceId", field(dev, "id"));
                item.addProperty("name", field(dev, "name"));
                item.addProperty("pic", field(dev, "pic"));
                item.addProperty("productId", field(dev, "productId"));
                list.add(item);
            }
            return ok(list);
        });

        cloud.route("/api/app/scene/queryProductAttributeList", call -> {
            call.requireUser();
            List<Object> list = new ArrayList<>();
            for (JsonObject a : api.productAttributes) {
                if (intField(a, "productId") == call.intParam("productId", -1)) list.add(a);
            }
            return ok(list);
        });

        // The switch devices of the home for a recommended scene (type 1 leave, 2 return, 3 sleep,
        // 4 wake): checked as the home's saved scene of that kind has them, else on for return and wake.
        cloud.route("/api/app/scene/querySceneDeviceAttributeList", call -> {
            CloudData.Home home = api.home(call);
            if (home == null) return fail(1, "家庭不存在");
            String type = call.param("type");
            JsonObject saved = null;
            for (JsonObject s : api.scenes) {
                if (intField(s, "homeId") == home.homeId && type.equals(field(s, "defaultScene"))) saved = s;
            }
            List<Object> list = new ArrayList<>();
            for (JsonObject dev : api.sceneDevices(d, home)) {
                boolean check = "2".equals(type) || "4".equals(type);
                if (saved != null) {
                    check = false;
                    for (JsonElement e : array(saved, "actions")) {
                        JsonObject action = e.getAsJsonObject();
                        if (field(dev, "id").equals(field(action, "deviceId")) && action.has("commandParam")
                                && "1".equals(field(action.getAsJsonObject("commandParam"), "status"))) {
                            check = true;
                        }
                    }
                }
                JsonObject item = new JsonObject();
                item.addProperty("commandType", "switch");
                item.addProperty("deviceId", field(dev, "id"));
                item.addProperty("deviceName", field(dev, "name"));
                item.addProperty("name", check ? "开启" : "关闭");
                item.addProperty("check", check);
                list.add(item);
            }
            return ok(list);
        });
    }

    private CloudData.Home home(CloudServer.Call call) throws CloudServer.AuthException {
        CloudData.User user = call.requireUser();
        CloudData.Home home = call.cloud.data.home(call.param("homeId"));
        return home == null || !home.members.containsKey(user.userId) ? null : home;
    }

    /** Null when the scene may be kept; else why not. */
    private String check(CloudServer.Call call, JsonObject scene) throws CloudServer.AuthException {
        CloudData.User user = call.requireUser();
        CloudData.Home home = call.cloud.data.home(field(scene, "homeId"));
        if (home == null || !home.members.containsKey(user.userId)) return "家庭不存在";
        if (field(scene, "alias").trim().isEmpty()) return "名称不能为空";
        if (!"1".equals(field(scene, "type")) && !"2".equals(field(scene, "type"))) return "类型错误";
        if (field(scene, "defaultScene").isEmpty()) scene.addProperty("defaultScene", "0");
        return null;
    }

    private JsonObject scene(int id) {
        for (JsonObject s : scenes) {
            if (intField(s, "id") == id) return s;
        }
        return null;
    }

    private List<JsonObject> sceneDevices(CloudData d, CloudData.Home home) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject dev : d.devices) {
            if (intField(dev, "homeId") != home.homeId) continue;
            for (JsonObject a : productAttributes) {
                if (field(a, "productId").equals(field(dev, "productId"))) {
                    list.add(dev);
                    break;
                }
            }
        }
        return list;
    }

    /** SceneOrAutomationBean.Data: conditions and actions as JSON array text. */
    private static JsonObject listItem(JsonObject s) {
        JsonObject item = new JsonObject();
        for (String key : new String[]{"id", "homeId", "alias", "iconId", "type", "defaultScene"}) {
            if (s.has(key)) item.add(key, s.get(key));
        }
        item.addProperty("conditions", array(s, "conditions").toString());
        item.addProperty("actions", array(s, "actions").toString());
        return item;
    }

    private static JsonArray array(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e != null && e.isJsonArray() ? e.getAsJsonArray() : new JsonArray();
    }
}
