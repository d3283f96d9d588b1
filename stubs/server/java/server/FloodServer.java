/**
 * Stand-in for the flood command system's backend (which cannot be had here): a small HTTP server
 * over the seed data in stubs/server/seed.json. It filters, pages, issues ids and keeps what is
 * saved in memory; each save and upload is printed as one line on System.out.
 * Run: java -cp <test class path> server.FloodServer [port]   (from the project root)
 */
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

public class FloodServer {
    private static final String OK = "操作成功";

    /** The loaded seed; read on every request, so tests may change it between requests. */
    public JsonObject seed;
    /** Saved through feedback.save: id -> the data as sent. */
    public final Map<Integer, JsonObject> feedbacks = Collections.synchronizedMap(new LinkedHashMap<Integer, JsonObject>());
    /** Saved through cmd.save: id -> the data as sent plus create_time (epoch ms). */
    public final Map<Integer, JsonObject> commands = Collections.synchronizedMap(new LinkedHashMap<Integer, JsonObject>());
    /** Uploaded pictures: modelName + ":" + id (e.g. "feedback:1000") -> file name -> bytes. */
    public final Map<String, Map<String, byte[]>> uploads = Collections.synchronizedMap(new LinkedHashMap<String, Map<String, byte[]>>());

    // ids issued by feedback.init / cmd.init, keyed by the upload model names "feedback" and "cmd"
    private final Map<String, Set<Integer>> issued = new HashMap<>();
    private int nextId = 1000; // above the seed's ids
    private final int port;
    private HttpServer http;
    private String base;

    public FloodServer(int port, File seedFile) {
        this.port = port;
        try {
            seed = JsonParser.parseString(new String(Files.readAllBytes(seedFile.toPath()), StandardCharsets.UTF_8)).getAsJsonObject();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        issued.put("feedback", new HashSet<Integer>());
        issued.put("cmd", new HashSet<Integer>());
    }

    /** Binds 127.0.0.1 (port 0 = a free one), starts serving and returns the base URL. */
    public String start() {
        try {
            http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        http.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange ex) throws IOException {
                try {
                    serve(ex);
                } finally {
                    ex.close();
                }
            }
        });
        http.start();
        base = "http://127.0.0.1:" + http.getAddress().getPort();
        return base;
    }

    public void stop() {
        http.stop(0);
    }

    public static void main(String[] args) {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        FloodServer server = new FloodServer(port, new File("stubs/server/seed.json"));
        System.out.println("Flood server stand-in at " + server.start());
    }

    private synchronized void serve(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        if (path.equals("/api/core")) {
            sendJson(ex, core(ex));
        } else if (path.equals("/api/open")) {
            String method = query(ex).get("method");
            sendJson(ex, "app.version".equals(method) ? ok(version()) : fail("未知的方法: " + method));
        } else if (path.equals("/api/upload")) {
            sendJson(ex, upload(ex));
        } else if (hasFace(path)) {
            send(ex, 200, "image/png", png(48, 0x4A90D9));
        } else {
            send(ex, 404, "text/plain; charset=utf-8", ("没有这个地址: " + path).getBytes(StandardCharsets.UTF_8));
        }
    }

    // ---- /api/core ----

    private JsonObject core(HttpExchange ex) throws IOException {
        String method;
        JsonElement data;
        JsonObject d;
        try {
            if ("POST".equals(ex.getRequestMethod())) {
                // POST: one JSON body {method, token, data}
                JsonObject body = JsonParser.parseString(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
                method = str(body, "method");
                data = body.get("data");
            } else {
                // GET: method, token and data (a JSON string) as query parameters
                Map<String, String> q = query(ex);
                method = q.get("method");
                data = q.get("data") == null ? null : JsonParser.parseString(q.get("data"));
            }
            if (data != null && data.isJsonPrimitive()) {
                data = JsonParser.parseString(data.getAsString());
            }
            d = data == null || data.isJsonNull() ? new JsonObject() : data.getAsJsonObject();
        } catch (RuntimeException e) {
            return fail("请求数据格式错误: " + e.getMessage());
        }
        try {
            return call(method, d);
        } catch (RuntimeException e) {
            return fail("请求数据格式错误(" + method + "): " + e);
        }
    }

    private JsonObject call(String method, JsonObject d) {
        switch (method == null ? "" : method) {
            case "feedback.cmd.page":
                return page(commandList(), "cmdName", str(d, "keyword"), d);
            case "event.page":
                return page(seed.getAsJsonArray("events"), "eventName", str(d, "eventName"), d);
            case "cmd.attachment.page":
            case "feedback.attachment.page":
                // both screens pick from the same attachment list
                return page(seed.getAsJsonArray("attachments"), "name", str(d, "name"), d);
            case "feedback.disaster.type":
                return ok(list(seed.getAsJsonArray("disasterTypes")));
            case "feedback.resource.type":
                return ok(list(seed.getAsJsonArray("resourceTypes")));
            case "feedback.init":
                return issue("feedback");
            case "cmd.init":
                return issue("cmd");
            case "feedback.save":
                return saveFeedback(d);
            case "cmd.save":
                return saveCommand(d);
            case "department.users":
                return departmentUsers(d);
            case "dict":
                return dict(d);
            default:
                return fail("未知的方法: " + method);
        }
    }

    /** Keyword (substring of field, null or empty = all), then page currentPage (from 1) of pageSize. */
    private JsonObject page(JsonArray all, String field, String keyword, JsonObject d) {
        int page = d.has("currentPage") ? d.get("currentPage").getAsInt() : 1;
        int size = d.has("pageSize") ? d.get("pageSize").getAsInt() : 10;
        page = Math.max(page, 1);
        size = size < 1 ? 10 : size;
        JsonArray hits = new JsonArray();
        for (JsonElement e : all) {
            if (empty(keyword) || e.getAsJsonObject().get(field).getAsString().contains(keyword)) {
                hits.add(e);
            }
        }
        JsonArray out = new JsonArray();
        for (int i = (page - 1) * size; i < hits.size() && i < page * size; i++) {
            out.add(hits.get(i));
        }
        return ok(list(out));
    }

    /** Seed commands and saved ones as {cmd_id, cmdName, create_time}, newest first. */
    private JsonArray commandList() {
        List<JsonObject> all = new ArrayList<>();
        for (JsonElement e : seed.getAsJsonArray("commands")) {
            all.add(e.getAsJsonObject());
        }
        synchronized (commands) {
            for (Map.Entry<Integer, JsonObject> c : commands.entrySet()) {
                JsonObject o = new JsonObject();
                o.addProperty("cmd_id", c.getKey());
                o.add("cmdName", c.getValue().get("cmd_name"));
                o.add("create_time", c.getValue().get("create_time"));
                all.add(o);
            }
        }
        Collections.sort(all, new Comparator<JsonObject>() {
            @Override
            public int compare(JsonObject a, JsonObject b) {
                return Long.compare(b.get("create_time").getAsLong(), a.get("create_time").getAsLong());
            }
        });
        JsonArray out = new JsonArray();
        for (JsonObject o : all) {
            out.add(o);
        }
        return out;
    }

    private JsonObject issue(String kind) {
        int id = nextId++;
        issued.get(kind).add(id);
        return ok(idOf(id));
    }

    private JsonObject saveFeedback(JsonObject d) {
        int id = d.has("id") ? d.get("id").getAsInt() : 0;
        if (!issued.get("feedback").contains(id)) {
            return fail("反馈ID " + id + " 未经 feedback.init 分配，无法保存");
        }
        if (empty(str(d, "content"))) {
            return fail("反馈内容不能为空");
        }
        feedbacks.put(id, d);
        System.out.println("feedback.save " + id + " " + d);
        return ok(idOf(id));
    }

    private JsonObject saveCommand(JsonObject d) {
        int id = d.has("id") ? d.get("id").getAsInt() : 0;
        if (!issued.get("cmd").contains(id)) {
            return fail("指令ID " + id + " 未经 cmd.init 分配，无法保存");
        }
        d.addProperty("create_time", System.currentTimeMillis());
        commands.put(id, d);
        System.out.println("cmd.save " + id + " " + d);
        return ok(idOf(id));
    }

    /**
     * Departments with the users that pass the filters. departmentType: dict values of the
     * department's type; userType: dict values ("1".."3") of the user's userType; null or empty =
     * no filter. name: a department whose own name contains it keeps all its users, otherwise only
     * users whose name contains it stay. Departments left without users are dropped.
     */
    private JsonObject departmentUsers(JsonObject d) {
        String name = str(d, "name");
        Set<String> depTypes = strings(d, "departmentType");
        Set<String> userTypes = strings(d, "userType");
        JsonArray out = new JsonArray();
        for (JsonElement de : seed.getAsJsonArray("departments")) {
            JsonObject dep = de.getAsJsonObject();
            if (!depTypes.isEmpty() && !depTypes.contains(dep.get("departmentType").getAsString())) {
                continue;
            }
            boolean depHit = empty(name) || dep.get("name").getAsString().contains(name);
            JsonArray users = new JsonArray();
            for (JsonElement ue : dep.getAsJsonArray("users")) {
                JsonObject u = ue.getAsJsonObject();
                if (!userTypes.isEmpty() && !userTypes.contains(u.get("userType").getAsString())) {
                    continue;
                }
                if (depHit || u.get("name").getAsString().contains(name)) {
                    users.add(u);
                }
            }
            if (users.size() > 0) {
                JsonObject o = new JsonObject();
                o.add("id", dep.get("id"));
                o.add("name", dep.get("name"));
                o.add("users", users);
                out.add(o);
            }
        }
        return ok(list(out));
    }

    /** Whether a user in the seed has this face path. */
    private boolean hasFace(String path) {
        for (JsonElement de : seed.getAsJsonArray("departments")) {
            for (JsonElement ue : de.getAsJsonObject().getAsJsonArray("users")) {
                if (path.equals(str(ue.getAsJsonObject(), "face"))) {
                    return true;
                }
            }
        }
        return false;
    }

    private JsonObject dict(JsonObject d) {
        JsonObject dict = seed.getAsJsonObject("dict");
        JsonObject out = new JsonObject();
        for (String key : strings(d, "keys")) {
            if (!dict.has(key)) {
                return fail("未知的字典: " + key);
            }
            out.add(key, dict.get(key));
        }
        return ok(out);
    }

    // ---- /api/open ----

    private JsonObject version() {
        JsonObject v = seed.getAsJsonObject("version");
        JsonObject info = new JsonObject();
        info.addProperty("url", base + v.get("path").getAsString());
        info.add("versionCode", v.get("versionCode"));
        info.add("versionName", v.get("versionName"));
        info.add("desc", v.get("desc"));
        info.add("force", v.get("force"));
        return ok(info); // nested once more by the caller
    }

    // ---- /api/upload: multipart/form-data with fields token, id, modelName and parts "file" ----

    private JsonObject upload(HttpExchange ex) throws IOException {
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        int b = type == null ? -1 : type.indexOf("boundary=");
        if (!"POST".equals(ex.getRequestMethod()) || b < 0) {
            return fail("上传需要 multipart/form-data 的 POST 请求");
        }
        String boundary = type.substring(b + 9).split(";")[0].replace("\"", "").trim();
        // ISO-8859-1 keeps one char per byte, so the file bytes come back unchanged
        String body = "\r\n" + new String(ex.getRequestBody().readAllBytes(), StandardCharsets.ISO_8859_1);
        Map<String, String> fields = new HashMap<>();
        Map<String, byte[]> files = new LinkedHashMap<>();
        Pattern attr = Pattern.compile("(\\w+)=\"([^\"]*)\"");
        String[] parts = body.split(Pattern.quote("\r\n--" + boundary));
        for (int i = 1; i < parts.length && !parts[i].startsWith("--"); i++) {
            int h = parts[i].indexOf("\r\n\r\n");
            if (h < 0) {
                return fail("上传数据格式错误");
            }
            String headers = new String(parts[i].substring(0, h).getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8);
            byte[] content = parts[i].substring(h + 4).getBytes(StandardCharsets.ISO_8859_1);
            Map<String, String> disposition = new HashMap<>();
            Matcher m = attr.matcher(headers);
            while (m.find()) {
                disposition.put(m.group(1), m.group(2));
            }
            if (disposition.containsKey("filename")) {
                files.put(disposition.get("filename"), content);
            } else {
                fields.put(disposition.get("name"), new String(content, StandardCharsets.UTF_8));
            }
        }
        String model = fields.get("modelName");
        int id;
        try {
            id = Integer.parseInt(fields.get("id"));
        } catch (NumberFormatException e) {
            return fail("上传缺少有效的 id: " + fields.get("id"));
        }
        if (!issued.containsKey(model) || !issued.get(model).contains(id)) {
            return fail("未分配的记录: modelName=" + model + " id=" + id + "，无法上传");
        }
        String key = model + ":" + id;
        if (!uploads.containsKey(key)) {
            uploads.put(key, Collections.synchronizedMap(new LinkedHashMap<String, byte[]>()));
        }
        Map<String, byte[]> stored = uploads.get(key);
        JsonArray names = new JsonArray();
        StringBuilder line = new StringBuilder("upload " + key);
        for (Map.Entry<String, byte[]> f : files.entrySet()) {
            String name = stored.containsKey(f.getKey()) ? stored.size() + "_" + f.getKey() : f.getKey();
            stored.put(name, f.getValue());
            names.add(name);
            line.append(' ').append(name).append('(').append(f.getValue().length).append(" bytes)");
        }
        System.out.println(line);
        return ok(list(names));
    }

    // ---- helpers ----

    private static JsonObject ok(JsonElement data) {
        JsonObject o = new JsonObject();
        o.addProperty("code", 0);
        o.addProperty("msg", OK);
        o.add("data", data);
        return o;
    }

    private static JsonObject fail(String msg) {
        JsonObject o = new JsonObject();
        o.addProperty("code", 1);
        o.addProperty("msg", msg);
        return o;
    }

    private static JsonObject list(JsonArray items) {
        JsonObject o = new JsonObject();
        o.add("list", items);
        return o;
    }

    private static JsonObject idOf(int id) {
        JsonObject o = new JsonObject();
        o.addProperty("id", id);
        return o;
    }

    private static String str(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }

    /** A JSON array of values as strings; missing or null gives an empty set. */
    private static Set<String> strings(JsonObject o, String key) {
        Set<String> out = new LinkedHashSet<>();
        JsonElement e = o.get(key);
        if (e != null && !e.isJsonNull()) {
            for (JsonElement v : e.getAsJsonArray()) {
                out.add(v.getAsString());
            }
        }
        return out;
    }

    private static boolean empty(String s) {
        return s == null || s.isEmpty();
    }

    private static Map<String, String> query(HttpExchange ex) throws IOException {
        Map<String, String> q = new HashMap<>();
        String raw = ex.getRequestURI().getRawQuery();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                String k = eq < 0 ? pair : pair.substring(0, eq);
                String v = eq < 0 ? "" : pair.substring(eq + 1);
                q.put(URLDecoder.decode(k, "UTF-8"), URLDecoder.decode(v, "UTF-8"));
            }
        }
        return q;
    }

    private static void sendJson(HttpExchange ex, JsonObject answer) throws IOException {
        send(ex, 200, "application/json; charset=utf-8", answer.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int status, String type, byte[] bytes) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, bytes.length);
        ex.getResponseBody().write(bytes);
    }

    /** A size x size PNG of one RGB colour (8-bit truecolour, unfiltered rows). */
    private static byte[] png(int size, int rgb) throws IOException {
        ByteArrayOutputStream pixels = new ByteArrayOutputStream();
        DeflaterOutputStream z = new DeflaterOutputStream(pixels);
        for (int y = 0; y < size; y++) {
            z.write(0); // filter type none
            for (int x = 0; x < size; x++) {
                z.write(rgb >> 16);
                z.write(rgb >> 8);
                z.write(rgb);
            }
        }
        z.close();
        ByteArrayOutputStream header = new ByteArrayOutputStream();
        DataOutputStream h = new DataOutputStream(header);
        h.writeInt(size);
        h.writeInt(size);
        h.write(new byte[]{8, 2, 0, 0, 0}); // bit depth 8, colour type RGB
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1A, '\n'});
        chunk(out, "IHDR", header.toByteArray());
        chunk(out, "IDAT", pixels.toByteArray());
        chunk(out, "IEND", new byte[0]);
        return out.toByteArray();
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws IOException {
        DataOutputStream o = new DataOutputStream(out);
        byte[] t = type.getBytes(StandardCharsets.US_ASCII);
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(data);
        o.writeInt(data.length);
        o.write(t);
        o.write(data);
        o.writeInt((int) crc.getValue());
    }
}
