// The backend replacement (后台替身) for the iCheck app: HTTP, sessions and dispatch on the request type.
package icheck.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

/**
 * Wire protocol (what util/HttpClientUtil sends):
 * <ul>
 * <li>POST /api/{TYPE} with a JSON body: one request type, answered with JSON (HTTP 200 even when retStatus != 0).
 *     A body of the form {"tagValue":..,"data":{..}} (entity/Body) is unwrapped: the fields of data count as top level.</li>
 * <li>POST /login with the form j_username=..&j_password=<md5-16>: the session id as plain text, or JSON {retStatus, retMsg}.</li>
 * <li>The session travels as the cookie SESSION=<id>; X-Client-Version carries the app's version code and
 *     X-Device-Id the device string (anonymous checks are kept per device).</li>
 * <li>POST /appFilePort?suffix=png&type=alysis&recordId=N | type=img: multipart upload (part "file"), answered {retStatus, retMsg, url}.</li>
 * <li>GET /img/{name}: uploaded files and seed images (PNG); GET /vip/*.html, /h5/*.html: plain pages;
 *     GET of the app's "apk" path: the latest version's package.</li>
 * </ul>
 * Run on its own: java -cp <classpath with gson> icheck.server.BackendServer [port]   (default 18089).
 */
public class BackendServer {

    interface Api {
        JsonObject call(Req r) throws Exception;
    }

    /** One API request: its fields, the user (phone, or null when not logged in), device, client version, base URL. */
    static class Req {
        String type;
        JsonObject p;
        String phone;
        String session;
        String device;
        int version;
        String base;
        Store store;

        String s(String key) {
            return Store.str(p, key).trim();
        }

        long n(String key, long def) {
            return p.has(key) && !s(key).isEmpty() ? Store.num(p, key) : def;
        }

        JsonObject user() {
            return phone == null ? null : store.users.get(phone);
        }
    }

    private final HttpServer http;
    private final Store store;
    private final Map<String, Api> apis = new HashMap<>();
    /** Types that answer 2001 without a logged-in session. */
    private final Set<String> needLogin = new HashSet<>();

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 18089;
        BackendServer server = start(port);
        System.out.println("BackendServer: listening on http://127.0.0.1:" + server.port());
    }

    public static BackendServer start(int port) throws IOException {
        BackendServer server = new BackendServer(port, Store.load());
        server.http.start();
        return server;
    }

    public void stop() {
        http.stop(0);
    }

    public Store store() {
        return store;
    }

    public int port() {
        return http.getAddress().getPort();
    }

    private BackendServer(int port, Store store) throws IOException {
        this.store = store;
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.createContext("/", this::handle);
        AccountApi.register(this);
        CheckApi.register(this);
        ShopApi.register(this);
        InfoApi.register(this);
    }

    void api(String type, boolean login, Api api) {
        apis.put(type, api);
        if (login) {
            needLogin.add(type);
        }
    }

    // ---- reply helpers ----

    static JsonObject reply(int status, String msg) {
        JsonObject o = new JsonObject();
        o.addProperty("retStatus", status);
        o.addProperty("retMsg", msg);
        return o;
    }

    static JsonObject ok(String msg) {
        return reply(0, msg);
    }

    static JsonObject fail(String msg) {
        return reply(1, msg);
    }

    /** A successful page of a list of total rows, size rows a page. */
    static JsonObject paged(int page, int size, int total, JsonArray content) {
        JsonObject o = ok("成功");
        o.addProperty("currentPage", page);
        o.addProperty("pageSize", size);
        o.addProperty("pageCount", (total + size - 1) / size);
        o.add("content", content);
        return o;
    }

    // ---- HTTP ----

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            Map<String, String> query = parseForm(ex.getRequestURI().getRawQuery());
            byte[] body = readAll(ex.getRequestBody());
            Req r = new Req();
            r.store = store;
            r.base = "http://" + ex.getRequestHeaders().getFirst("Host");
            r.session = cookie(ex.getRequestHeaders().getFirst("Cookie"), "SESSION");
            String device = ex.getRequestHeaders().getFirst("X-Device-Id");
            r.device = device == null ? "" : URLDecoder.decode(device, "UTF-8");
            String version = ex.getRequestHeaders().getFirst("X-Client-Version");
            try {
                r.version = version == null ? 0 : Integer.parseInt(version.trim());
            } catch (NumberFormatException e) {
                r.version = 0;
            }
            synchronized (store) {
                r.phone = r.session == null ? null : store.sessions.get(r.session);
                if (r.phone != null && !store.users.containsKey(r.phone)) {
                    r.phone = null;
                }
                if (path.equals("/login") && "POST".equals(ex.getRequestMethod())) {
                    Object out = AccountApi.login(r, parseForm(new String(body, StandardCharsets.UTF_8)));
                    if (out instanceof String) {
                        send(ex, 200, "text/plain; charset=utf-8", ((String) out).getBytes(StandardCharsets.UTF_8));
                    } else {
                        sendJson(ex, (JsonObject) out);
                    }
                } else if (path.startsWith("/api/") && "POST".equals(ex.getRequestMethod())) {
                    r.type = path.substring(5);
                    r.p = params(new String(body, StandardCharsets.UTF_8));
                    sendJson(ex, dispatch(r));
                } else if (path.equals("/appFilePort") && "POST".equals(ex.getRequestMethod())) {
                    sendJson(ex, CheckApi.upload(r, query, multipartFile(ex.getRequestHeaders().getFirst("Content-Type"), body)));
                } else if (path.equals(Store.str(store.app, "apk"))) {
                    send(ex, 200, "application/vnd.android.package-archive", InfoApi.apk(store));
                } else if (path.startsWith("/img/")) {
                    byte[] img = InfoApi.image(store, path.substring(5));
                    if (img == null) {
                        send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
                    } else {
                        send(ex, 200, "image/png", img);
                    }
                } else {
                    String page = InfoApi.page(r, path, query);
                    if (page == null) {
                        send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
                    } else {
                        send(ex, 200, "text/html; charset=utf-8", page.getBytes(StandardCharsets.UTF_8));
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        } finally {
            ex.close();
        }
    }

    private JsonObject dispatch(Req r) throws Exception {
        Api api = apis.get(r.type);
        if (api == null) {
            return reply(404, "未知的请求类型 " + r.type);
        }
        if (needLogin.contains(r.type) && r.phone == null) {
            return reply(2001, "请先登录");
        }
        JsonObject out = api.call(r);
        System.out.println("BackendServer: " + r.type + " user=" + r.phone + " -> " + Store.str(out, "retStatus"));
        return out;
    }

    /** The request fields: the JSON object, with the fields of "data" (object, or JSON text) lifted to the top. */
    private static JsonObject params(String body) {
        JsonObject p;
        try {
            JsonElement e = JsonParser.parseString(body);
            p = e.isJsonObject() ? e.getAsJsonObject() : new JsonObject();
        } catch (Exception ex) {
            p = new JsonObject();
        }
        JsonElement data = p.get("data");
        if (data != null && data.isJsonPrimitive()) {
            try {
                data = JsonParser.parseString(data.getAsString());
            } catch (Exception ex) {
                data = null;
            }
        }
        if (data != null && data.isJsonObject()) {
            for (Map.Entry<String, JsonElement> f : data.getAsJsonObject().entrySet()) {
                p.add(f.getKey(), f.getValue());
            }
        }
        return p;
    }

    static Map<String, String> parseForm(String form) throws IOException {
        Map<String, String> m = new LinkedHashMap<>();
        if (form == null || form.isEmpty()) {
            return m;
        }
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            m.put(URLDecoder.decode(k, "UTF-8"), URLDecoder.decode(v, "UTF-8"));
        }
        return m;
    }

    private static String cookie(String header, String name) {
        if (header == null) {
            return null;
        }
        for (String part : header.split(";")) {
            String t = part.trim();
            if (t.startsWith(name + "=")) {
                return t.substring(name.length() + 1);
            }
        }
        return null;
    }

    /** The bytes of the first file part of a multipart body, or the whole body when it is not multipart. */
    private static byte[] multipartFile(String contentType, byte[] body) {
        if (contentType == null || !contentType.startsWith("multipart/")) {
            return body;
        }
        String boundary = "--" + contentType.substring(contentType.indexOf("boundary=") + 9).replace("\"", "");
        String text = new String(body, StandardCharsets.ISO_8859_1);
        int start = text.indexOf(boundary);
        int headerEnd = start < 0 ? -1 : text.indexOf("\r\n\r\n", start);
        int end = headerEnd < 0 ? -1 : text.indexOf("\r\n" + boundary, headerEnd + 4);
        if (end < 0) {
            return new byte[0];
        }
        byte[] out = new byte[end - headerEnd - 4];
        System.arraycopy(body, headerEnd + 4, out, 0, out.length);
        return out;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    private static void sendJson(HttpExchange ex, JsonObject o) throws IOException {
        send(ex, 200, "application/json; charset=utf-8", o.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int code, String type, byte[] bytes) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, bytes.length == 0 ? -1 : bytes.length);
        if (bytes.length > 0) {
            try (OutputStream out = ex.getResponseBody()) {
                out.write(bytes);
            }
        }
    }
}
