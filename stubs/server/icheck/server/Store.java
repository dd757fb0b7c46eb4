// The backend replacement (后台替身) for the iCheck app: its in-memory state, seeded from seed.json.
package icheck.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.SecureRandom;
import java.time.Instant;
import java.time.LocalDate;
import java.time.OffsetDateTime;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * All state of the replacement. Records are Gson JsonObjects; times are kept as epoch millis ("time" fields)
 * and written out as ISO-8601 with offset +08:00 (or {"time": ms} where the callers read that).
 * Tests may reach it through BackendServer.store(); every method is synchronized on the store.
 */
public class Store {

    public static final ZoneOffset ZONE = ZoneOffset.ofHours(8);
    private static final DateTimeFormatter ISO = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ssXXX");
    private static final SecureRandom RANDOM = new SecureRandom();

    public final JsonObject seed;                                      // read per request (contents, regions, ...)
    final Map<String, JsonObject> users = new LinkedHashMap<>();      // phone -> user
    final Map<String, String> sessions = new HashMap<>();              // session id -> phone
    final Map<String, String[]> safeCodes = new HashMap<>();           // phone + "/" + type -> {code, expiry}
    final List<JsonObject> addresses = new ArrayList<>();
    final List<JsonObject> goods = new ArrayList<>();
    final List<JsonObject> orders = new ArrayList<>();
    final List<JsonObject> vipOrders = new ArrayList<>();
    final List<JsonObject> returns = new ArrayList<>();
    final List<JsonObject> messages = new ArrayList<>();
    final List<JsonObject> news = new ArrayList<>();
    final Set<String> newsLikes = new HashSet<>();                     // newsId + "/" + user or device
    final List<JsonObject> points = new ArrayList<>();
    final List<JsonObject> records = new ArrayList<>();                // check records
    final List<JsonObject> rejected = new ArrayList<>();               // rejected checks: never listed, only take their picture
    final List<JsonObject> tries = new ArrayList<>();
    final List<JsonObject> feedback = new ArrayList<>();
    final List<JsonObject> agreements = new ArrayList<>();
    final Map<String, JsonObject> realNames = new HashMap<>();         // phone -> {idCode, trueName, ...}
    final Map<String, byte[]> files = new HashMap<>();                 // uploaded files by name
    final List<JsonObject> cards = new ArrayList<>();
    final List<JsonObject> mobileParams = new ArrayList<>();
    public final JsonObject app;                                       // latestVersion, minVersion, apk
    private long nextId = 1000;

    Store(JsonObject seed) {
        this.seed = seed;
        for (JsonElement e : seed.getAsJsonArray("users")) {
            JsonObject u = e.getAsJsonObject().deepCopy();
            u.addProperty("regTime", parseTime(str(u, "regTime")));
            users.put(str(u, "phone"), u);
        }
        for (JsonElement e : seed.getAsJsonArray("points")) {
            JsonObject p = e.getAsJsonObject().deepCopy();
            p.addProperty("recordId", newId());
            p.addProperty("createTime", parseTime(str(p, "createTime")));
            points.add(p);
        }
        for (JsonElement e : seed.getAsJsonArray("addresses")) {
            JsonObject a = e.getAsJsonObject().deepCopy();
            a.addProperty("recordId", String.valueOf(newId()));
            addresses.add(a);
        }
        for (JsonElement e : seed.getAsJsonArray("goods")) {
            goods.add(e.getAsJsonObject().deepCopy());
        }
        for (JsonElement e : seed.getAsJsonArray("orders")) {
            JsonObject o = e.getAsJsonObject();
            JsonObject order = ShopApi.newOrder(this, str(o, "phone"), o, o.getAsJsonArray("lines"),
                    parseTime(str(o, "createTime")));
            order.addProperty("orderStatus", str(o, "orderStatus"));
            order.addProperty("payType", str(o, "payType"));
            order.addProperty("expressCoName", str(o, "expressCoName"));
            order.addProperty("expressCoId", str(o, "expressCoId"));
        }
        for (JsonElement e : seed.getAsJsonArray("tries")) {
            JsonObject t = e.getAsJsonObject().deepCopy();
            t.addProperty("recordId", String.valueOf(newId()));
            t.addProperty("createTime", parseTime(str(t, "createTime")));
            tries.add(t);
        }
        for (JsonElement e : seed.getAsJsonArray("messages")) {
            JsonObject m = e.getAsJsonObject().deepCopy();
            m.addProperty("id", newId());
            m.addProperty("status", 0);
            m.addProperty("createTime", parseTime(str(m, "createTime")));
            messages.add(m);
        }
        for (JsonElement e : seed.getAsJsonArray("news")) {
            JsonObject n = e.getAsJsonObject().deepCopy();
            n.addProperty("id", newId());
            news.add(n);
        }
        JsonObject geometry = seed.getAsJsonObject("cardGeometry");
        for (JsonElement e : seed.getAsJsonArray("cards")) {
            JsonObject c = e.getAsJsonObject().deepCopy();
            for (Map.Entry<String, JsonElement> g : geometry.entrySet()) {
                if (!c.has(g.getKey())) {
                    c.add(g.getKey(), g.getValue());
                }
            }
            cards.add(c);
        }
        for (JsonElement e : seed.getAsJsonArray("mobileParams")) {
            mobileParams.add(e.getAsJsonObject().deepCopy());
        }
        app = seed.getAsJsonObject("app").deepCopy();
        for (JsonElement e : seed.getAsJsonArray("records")) {
            JsonObject r = e.getAsJsonObject();
            JsonArray colors = r.getAsJsonArray("detectedColors");
            int[] detected = new int[colors.size()];
            for (int i = 0; i < detected.length; i++) {
                detected[i] = hexColor(colors.get(i).getAsString());
            }
            JsonObject card = CheckApi.productCard(this, str(r, "productCode"));
            JsonObject rec = CheckApi.appraise(this, card, detected, new int[0]);
            rec.addProperty("phone", str(r, "phone"));
            rec.addProperty("device", "");
            rec.addProperty("productCode", str(r, "productCode"));
            rec.addProperty("createTime", parseTime(str(r, "createTime")));
            records.add(rec);
        }
    }

    /** Loads seed.json from the class path (icheck/server/seed.json) or from stubs/server/icheck/server/seed.json. */
    public static Store load() throws java.io.IOException {
        InputStream in = Store.class.getResourceAsStream("/icheck/server/seed.json");
        if (in == null) {
            in = Files.newInputStream(Paths.get("stubs/server/icheck/server/seed.json"));
        }
        try (Reader reader = new InputStreamReader(in, StandardCharsets.UTF_8)) {
            return new Store(JsonParser.parseReader(reader).getAsJsonObject());
        }
    }

    // ---- small helpers shared by the handler classes ----

    synchronized long newId() {
        return ++nextId;
    }

    static String randomDigits(int n) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < n; i++) {
            sb.append(RANDOM.nextInt(10));
        }
        return sb.toString();
    }

    static String randomHex(int bytes) {
        byte[] b = new byte[bytes];
        RANDOM.nextBytes(b);
        StringBuilder sb = new StringBuilder();
        for (byte x : b) {
            sb.append(String.format("%02x", x));
        }
        return sb.toString();
    }

    static String str(JsonObject o, String key) {
        JsonElement e = o == null ? null : o.get(key);
        return e == null || e.isJsonNull() ? "" : e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    static long num(JsonObject o, String key) {
        try {
            return Long.parseLong(str(o, key).trim());
        } catch (NumberFormatException ex) {
            try {
                return (long) Double.parseDouble(str(o, key).trim());
            } catch (NumberFormatException ex2) {
                return 0;
            }
        }
    }

    static long parseTime(String iso) {
        return OffsetDateTime.parse(iso).toInstant().toEpochMilli();
    }

    static String iso(long millis) {
        return ISO.format(Instant.ofEpochMilli(millis).atOffset(ZONE));
    }

    static String day(long millis) {
        return Instant.ofEpochMilli(millis).atOffset(ZONE).toLocalDate().toString();
    }

    static LocalDate today() {
        return OffsetDateTime.now(ZONE).toLocalDate();
    }

    static JsonObject time(long millis) {
        JsonObject t = new JsonObject();
        t.addProperty("time", millis);
        return t;
    }

    static int hexColor(String hex) {
        return Integer.parseInt(hex.replace("#", ""), 16);
    }

    /** Absolute URL of a stored path such as "/img/x.png"; "" stays "", absolute URLs stay as they are. */
    static String url(String base, String path) {
        if (path == null || path.isEmpty() || path.startsWith("http")) {
            return path == null ? "" : path;
        }
        return base + path;
    }

    // ---- queries tests may use ----

    /** The last verification code made for a phone (either type), or null. */
    public synchronized String safeCode(String phone) {
        String[] c = safeCodes.get(phone + "/0");
        String[] r = safeCodes.get(phone + "/1");
        if (c == null || (r != null && Long.parseLong(r[2]) > Long.parseLong(c[2]))) {
            c = r;
        }
        return c == null ? null : c[0];
    }

    /** Marks an order paid (status "3"), as a payment notification would. Only a test calls this. */
    public synchronized boolean payOrder(String orderId) {
        for (JsonObject o : orders) {
            if (str(o, "recordId").equals(orderId) && str(o, "orderStatus").equals("1")) {
                o.addProperty("orderStatus", "3");
                return true;
            }
        }
        return false;
    }

    /** Sets the order status code ("0" closed, "1" unpaid, "2" cancelled, "3".."5" delivery, "N" finished). */
    public synchronized void setOrderStatus(String orderId, String status) {
        for (JsonObject o : orders) {
            if (str(o, "recordId").equals(orderId)) {
                o.addProperty("orderStatus", status);
            }
        }
    }

    public synchronized List<JsonObject> orders() {
        return new ArrayList<>(orders);
    }

    public synchronized List<JsonObject> records() {
        return new ArrayList<>(records);
    }

    public synchronized List<JsonObject> rejected() {
        return new ArrayList<>(rejected);
    }

    public synchronized JsonObject user(String phone) {
        return users.get(phone);
    }

    /** The product card definition (with its items and colours) used for appraisal, e.g. "U01". */
    public synchronized JsonObject card(String typeCode) {
        for (JsonObject c : cards) {
            if (str(c, "typeCode").equals(typeCode)) {
                return c;
            }
        }
        return null;
    }

    /** Adds a news item to the column the app lists, dated sdate (yyyy-MM-dd), as the site's editors would. */
    public synchronized void addNews(String title, String sdate) {
        JsonObject n = seed.getAsJsonArray("news").get(0).getAsJsonObject().deepCopy();
        n.addProperty("id", newId());
        n.addProperty("title", title);
        n.addProperty("sdate", sdate);
        news.add(n);
    }

    public synchronized byte[] file(String name) {
        return files.get(name);
    }
}
