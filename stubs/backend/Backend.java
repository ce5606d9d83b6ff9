/*
 * Stand-in for the app's backend (both MyUrl bases), which can't be had here. A small HTTP server on
 * the JDK's own server: it starts from a JSON data file (stubs/backend-data.json by default), keeps
 * what the app writes and answers later reads from that, in the envelope MyHttpConn reads:
 * {code, message, data}, code 1 success, -1 sign in again, others a failure with its message.
 * Each area's paths are in the *Routes classes beside this one.
 * Run: java -cp ... backend.Backend [port] [data file]
 */
package backend;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;
import java.util.function.Predicate;

public class Backend {

    public static final int PAGE_SIZE = 12;

    public interface Route {
        Object handle(Call c);
    }

    /** A refusal: the reply carries this code and message. */
    public static class Fail extends RuntimeException {
        final int code;

        public Fail(int code, String message) {
            super(message);
            this.code = code;
        }

        /** The data a refusal carries, if any. */
        public Object data() {
            return null;
        }
    }

    /** One request: its parameters (query and form), and for paths outside n/ its session. */
    public class Call {
        public final Map<String, String> params;
        public final JsonObject session;

        Call(Map<String, String> params, JsonObject session) {
            this.params = params;
            this.session = session;
        }

        public String p(String key) {
            String v = params.get(key);
            return v == null ? "" : v;
        }

        public JsonObject user() {
            return find("users", session.get("userId").getAsString());
        }

        /** The landlord whose data this session sees: the user, or the owner a staff member works for. */
        public String owner() {
            return session.get("ownerId").getAsString();
        }

        public JsonArray mine(String collection) {
            return filter(list(collection), r -> owner().equals(str(r, "ownerId")));
        }

        public JsonObject page(JsonArray rows) {
            int pageNo = p("pageNo").isEmpty() ? 1 : Integer.parseInt(p("pageNo"));
            int size = p("pageSize").isEmpty() ? PAGE_SIZE : Integer.parseInt(p("pageSize"));
            JsonArray datas = new JsonArray();
            for (int i = (pageNo - 1) * size; i < Math.min(rows.size(), pageNo * size); i++) datas.add(rows.get(i));
            JsonObject page = new JsonObject();
            page.addProperty("pageNo", pageNo);
            page.addProperty("totalPage", Math.max(1, (rows.size() + size - 1) / size));
            page.add("datas", datas);
            return page;
        }
    }

    public final JsonObject db;
    private final Map<String, Route> routes = new HashMap<>();
    private HttpServer server;

    public Backend(JsonObject db) {
        this.db = db;
        AccountRoutes.add(this);
        TenantRoutes.add(this);
        HouseRoutes.add(this);
        CardRoutes.add(this);
        TerminalRoutes.add(this);
        WalletRoutes.add(this);
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        Backend b = load(Paths.get(args.length > 1 ? args[1] : "stubs/backend-data.json"));
        b.start(port);
        System.out.println("backend on http://127.0.0.1:" + b.port() + "/app/");
    }

    public static Backend load(Path data) throws IOException {
        return new Backend(JsonParser.parseString(Files.readString(data)).getAsJsonObject());
    }

    public void on(String path, Route route) {
        routes.put(path, route);
    }

    public void start(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/app/", this::serve);
        server.createContext("/files/", this::file);
        server.start();
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private void serve(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath().substring("/app/".length());
        Map<String, String> p = new HashMap<>();
        parse(ex.getRequestURI().getRawQuery(), p);
        parse(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8), p);
        JsonObject reply = new JsonObject();
        Object data = null;
        int code = 1;
        String message = "成功";
        synchronized (this) {
            Route route = routes.get(path);
            JsonObject session = db.has("sessions") ? db.getAsJsonObject("sessions").getAsJsonObject(p.get("access_token")) : null;
            if (route == null) {
                code = 0;
                message = "没有这个接口";
            } else if (!path.startsWith("n/") && session == null) {
                code = -1;
                message = "请重新登录";
            } else {
                try {
                    data = route.handle(new Call(p, session));
                } catch (Fail f) {
                    code = f.code;
                    message = f.getMessage();
                    data = f.data();
                }
            }
        }
        reply.addProperty("code", code);
        reply.addProperty("message", message);
        if (data != null) reply.add("data", data instanceof JsonElement ? (JsonElement) data : new Gson().toJsonTree(data));
        byte[] body = reply.toString().getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json;charset=UTF-8");
        ex.sendResponseHeaders(200, body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    /** GET /files/NAME: the text under NAME in the data's "files" object, as a download; 404 when it has none. */
    private void file(HttpExchange ex) throws IOException {
        JsonElement text;
        synchronized (this) {
            text = db.has("files") ? db.getAsJsonObject("files").get(ex.getRequestURI().getPath().substring("/files/".length())) : null;
        }
        byte[] body = text == null ? new byte[0] : text.getAsString().getBytes(StandardCharsets.UTF_8);
        ex.sendResponseHeaders(text == null ? 404 : 200, body.length == 0 ? -1 : body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    private static void parse(String query, Map<String, String> into) {
        if (query == null || query.isEmpty()) return;
        for (String pair : query.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) into.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                    URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
    }

    // --- the data ---

    public JsonArray list(String collection) {
        if (!db.has(collection)) db.add(collection, new JsonArray());
        return db.getAsJsonArray(collection);
    }

    public JsonObject find(String collection, String id) {
        for (JsonElement e : list(collection)) {
            if (id.equals(str(e.getAsJsonObject(), "id"))) return e.getAsJsonObject();
        }
        throw new Fail(2, "数据不存在");
    }

    /** Adds a row with the next free id (ids start at 1; 0 means "all" to the app). */
    public JsonObject add(String collection, JsonObject row) {
        long max = 0;
        for (JsonElement e : list(collection)) max = Math.max(max, e.getAsJsonObject().get("id").getAsLong());
        row.addProperty("id", max + 1);
        list(collection).add(row);
        return row;
    }

    public void remove(String collection, Predicate<JsonObject> which) {
        list(collection).asList().removeIf(e -> which.test(e.getAsJsonObject()));
    }

    public static JsonArray filter(JsonArray rows, Predicate<JsonObject> keep) {
        JsonArray out = new JsonArray();
        for (JsonElement e : rows) if (keep.test(e.getAsJsonObject())) out.add(e);
        return out;
    }

    public static String str(JsonObject row, String key) {
        return row.has(key) && !row.get(key).isJsonNull() ? row.get(key).getAsString() : "";
    }

    /** Copies the given parameters that were sent onto the row. */
    public static JsonObject set(JsonObject row, Call c, String... keys) {
        for (String k : keys) if (c.params.containsKey(k)) row.addProperty(k, c.params.get(k));
        return row;
    }
}
