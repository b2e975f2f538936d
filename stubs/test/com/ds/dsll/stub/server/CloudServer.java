/*
 * Stand-in for the app's cloud server (the HTTP API behind module.http.HttpService and the
 * old.utis.HttpUrl paths). A plain in-memory HTTP server on 127.0.0.1: it keeps what the app
 * sends (users, SMS codes, homes, rooms, devices) and answers from that, in the
 * {code, msg, data} envelope the app's response beans parse. Code 0 is success.
 * Endpoints are a map of path -> Endpoint; later parts add theirs with route(..).
 */
package com.ds.dsll.stub.server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class CloudServer {

    /** One endpoint: reads the call, answers an envelope (see ok / fail). */
    public interface Endpoint {
        Object answer(Call call) throws Exception;
    }

    /** Thrown by Call.requireUser() when the token names no user. */
    public static class AuthException extends Exception {
        AuthException() {
            super("token invalid");
        }
    }

    public final Gson gson = new GsonBuilder().serializeNulls().create();
    public final CloudData data = new CloudData();

    private final Map<String, Endpoint> routes = new LinkedHashMap<>();
    private final List<Runnable> resets = new ArrayList<>();
    private static CloudServer shared;
    private HttpServer server;
    private ExecutorService executor;

    public CloudServer() {
        AccountApi.register(this);
        MeApi.register(this);
        NasApi.register(this);
        HomeApi.register(this);
        SceneApi.register(this);
        P8Api.register(this);
        LockApi.register(this);
        D8Api.register(this);
        RoomListApi.register(this);
        DeviceSharedApi.register(this);
        BindApi.register(this);
        H01H05Api.register(this);
        C8T8Api.register(this);
    }

    /** Starts a server on 127.0.0.1; port 0 takes any free port. */
    public static CloudServer start(int port) throws IOException {
        CloudServer cloud = new CloudServer();
        cloud.listen(port);
        return cloud;
    }

    /**
     * The server the tests and the start command share: started once, on the port of -Ddsll.server (the address the
     * app is pointed at), since the app reads that address once.
     */
    public static synchronized CloudServer shared() throws IOException {
        if (shared == null) {
            shared = start(URI.create(System.getProperty("dsll.server", "http://127.0.0.1:18086")).getPort());
        }
        return shared;
    }

    /** Empties every record (each test starts from none). */
    public synchronized void reset() {
        synchronized (data) {
            data.clear();
        }
        for (Runnable r : resets) {
            r.run();
        }
    }

    /** Endpoint groups that keep records of their own clear them here, on reset(). */
    public void onReset(Runnable reset) {
        resets.add(reset);
    }

    private void listen(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        executor = Executors.newCachedThreadPool();
        server.setExecutor(executor);
        server.createContext("/", this::handle);
        server.start();
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public void stop() {
        if (server != null) {
            server.stop(0);
            executor.shutdownNow();
            server = null;
        }
    }

    /** Adds or replaces the endpoint for a path ("/api/app/..."; a leading slash is added). */
    public synchronized void route(String path, Endpoint endpoint) {
        routes.put(normalize(path), endpoint);
    }

    /** The last SMS code "sent" to a mobile, or null. */
    public String lastSmsCode(String mobile) {
        synchronized (data) {
            return data.smsCodes.get(mobile);
        }
    }

    public static Map<String, Object> ok(Object value) {
        return envelope(0, "操作成功", value);
    }

    public static Map<String, Object> fail(int code, String msg) {
        return envelope(code, msg, null);
    }

    public static Map<String, Object> envelope(int code, String msg, Object value) {
        Map<String, Object> map = new LinkedHashMap<>();
        map.put("code", code);
        map.put("msg", msg);
        map.put("data", value);
        return map;
    }

    static String normalize(String path) {
        String p = path.replaceAll("/+", "/");
        if (!p.startsWith("/")) p = "/" + p;
        if (p.length() > 1 && p.endsWith("/")) p = p.substring(0, p.length() - 1);
        return p;
    }

    /**
     * Exact path first; else a route the path ends with (a base URL that has a path of its own); else a route
     * "/prefix/*" the path starts with.
     */
    private synchronized Endpoint find(String path) {
        Endpoint endpoint = routes.get(path);
        if (endpoint != null) return endpoint;
        for (Map.Entry<String, Endpoint> e : routes.entrySet()) {
            if (path.endsWith(e.getKey())) return e.getValue();
        }
        for (Map.Entry<String, Endpoint> e : routes.entrySet()) {
            String key = e.getKey();
            if (key.endsWith("/*") && path.startsWith(key.substring(0, key.length() - 1))) return e.getValue();
        }
        return null;
    }

    private void handle(HttpExchange exchange) throws IOException {
        int status = 200;
        Object answer;
        try {
            Call call = new Call(this, exchange);
            Endpoint endpoint = find(call.path);
            if (endpoint == null) {
                System.out.println("[CloudServer] no endpoint for " + call.method + " " + call.path);
                status = 404;
                answer = fail(404, "接口不存在: " + call.path);
            } else {
                try {
                    synchronized (data) {
                        answer = endpoint.answer(call);
                    }
                } catch (AuthException e) {
                    answer = fail(401, "登录已失效，请重新登录");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            status = 500;
            answer = fail(500, "服务器异常: " + e);
        }
        byte[] out = answer instanceof byte[] ? (byte[]) answer : (answer instanceof String ? (String) answer : gson.toJson(answer))
                .getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json;charset=UTF-8");
        exchange.sendResponseHeaders(status, out.length);
        try (OutputStream os = exchange.getResponseBody()) {
            os.write(out);
        }
    }

    /** One request: path, headers, and its fields from the query, a form body or a JSON body. */
    public static class Call {
        public final CloudServer cloud;
        public final String method;
        public final String path;
        public final String body;
        /** JSON body, when the body is JSON; else null. */
        public final JsonElement json;
        public final Map<String, String> params = new LinkedHashMap<>();
        private final HttpExchange exchange;

        Call(CloudServer cloud, HttpExchange exchange) throws IOException {
            this.cloud = cloud;
            this.exchange = exchange;
            method = exchange.getRequestMethod();
            path = normalize(exchange.getRequestURI().getRawPath());
            parseForm(exchange.getRequestURI().getRawQuery());
            body = read(exchange.getRequestBody());
            String type = exchange.getRequestHeaders().getFirst("Content-Type");
            String trimmed = body.trim();
            JsonElement parsed = null;
            if (trimmed.startsWith("{") || trimmed.startsWith("[")) {
                parsed = JsonParser.parseString(trimmed);
                if (parsed.isJsonObject()) {
                    for (Map.Entry<String, JsonElement> e : parsed.getAsJsonObject().entrySet()) {
                        JsonElement v = e.getValue();
                        if (v.isJsonPrimitive()) params.put(e.getKey(), v.getAsString());
                    }
                }
            } else if (type != null && type.startsWith("application/x-www-form-urlencoded")) {
                parseForm(body);
            }
            json = parsed;
        }

        private void parseForm(String raw) throws UnsupportedEncodingException {
            if (raw == null || raw.isEmpty()) return;
            for (String pair : raw.split("&")) {
                if (pair.isEmpty()) continue;
                int eq = pair.indexOf('=');
                String k = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
                String v = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8");
                params.put(k, v);
            }
        }

        private static String read(InputStream in) throws IOException {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) > 0) out.write(buf, 0, n);
            return new String(out.toByteArray(), StandardCharsets.UTF_8);
        }

        public String header(String name) {
            return exchange.getRequestHeaders().getFirst(name);
        }

        /** A field, or "" when absent. */
        public String param(String name) {
            String v = params.get(name);
            return v == null ? "" : v;
        }

        public boolean has(String name) {
            return !param(name).isEmpty();
        }

        public int intParam(String name, int dflt) {
            try {
                return Integer.parseInt(param(name).trim());
            } catch (NumberFormatException e) {
                return dflt;
            }
        }

        public JsonObject jsonObject() {
            return json != null && json.isJsonObject() ? json.getAsJsonObject() : new JsonObject();
        }

        /** The token from the header "token" (or a "token" field). */
        public String token() {
            String t = header("token");
            return t == null || t.isEmpty() ? param("token") : t;
        }

        /** The user the token belongs to, or null. */
        public CloudData.User user() {
            return cloud.data.userByToken(token());
        }

        public CloudData.User requireUser() throws AuthException {
            CloudData.User user = user();
            if (user == null) throw new AuthException();
            return user;
        }
    }
}
