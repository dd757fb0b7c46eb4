// The backend replacement (后台替身) for the iCheck app: base data, app update, messages, news, feedback, images and H5 pages.
package icheck.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;

import static icheck.server.BackendServer.fail;
import static icheck.server.BackendServer.ok;
import static icheck.server.BackendServer.paged;
import static icheck.server.BackendServer.reply;
import static icheck.server.Store.str;

class InfoApi {

    static void register(BackendServer s) {
        s.api("BASEDATA_ADDR_VERSION", false, InfoApi::addrVersion);
        s.api("BASEDATA_CONTENT_INFO", false, InfoApi::contentInfo);
        s.api("APP_UPDATE", false, InfoApi::appUpdate);
        s.api("MESSAGE_LIST", true, InfoApi::messageList);
        s.api("MESSAGE_INFO", true, InfoApi::messageInfo);
        s.api("NEWS_LIST", false, InfoApi::newsList);
        s.api("NEWS_INFO", false, InfoApi::newsInfo);
        s.api("NEWS_DZ", false, InfoApi::newsLike);
        s.api("BASEDATA_USER_FEEDBACK", false, InfoApi::feedback);
    }

    private static long version(String v) {
        try {
            return Long.parseLong(v.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /** The region tree, only when the client's version is older (no top-level "version" otherwise). */
    static JsonObject addrVersion(BackendServer.Req r) {
        String current = str(r.store.seed, "regionVersion");
        if (version(r.s("version")) >= version(current)) {
            return ok("已是最新");
        }
        JsonObject o = ok("成功");
        o.addProperty("version", current);
        o.add("content", r.store.seed.getAsJsonArray("regions").deepCopy());
        return o;
    }

    /**
     * Content by contType (userAgreement, aboutUs4Json): retStatus 101 with content {version, content, type} when the
     * client's version is older, retStatus 0 without content when it is up to date. aboutUs4Json's content is JSON text.
     */
    static JsonObject contentInfo(BackendServer.Req r) {
        JsonObject item = r.store.seed.getAsJsonObject("contents").getAsJsonObject(r.s("contType"));
        if (item == null) {
            return fail("内容不存在");
        }
        if (version(r.s("version")) >= Store.num(item, "version")) {
            return ok("已是最新");
        }
        JsonObject c = new JsonObject();
        c.addProperty("version", Store.num(item, "version"));
        c.addProperty("type", str(item, "type"));
        JsonElement content = item.get("content");
        if (content.isJsonObject()) {
            JsonObject about = content.getAsJsonObject().deepCopy();
            JsonArray versions = new JsonArray();
            JsonObject android = new JsonObject();
            android.addProperty("os", "Android");
            android.addProperty("lastVer", String.valueOf(Store.num(r.store.app, "latestVersion")));
            versions.add(android);
            about.add("appVersion", versions);
            c.addProperty("content", about.toString());
        } else {
            c.addProperty("content", content.getAsString());
        }
        JsonObject o = reply(101, "有新内容");
        o.add("content", c);
        return o;
    }

    /** 0 with {url, forceFlag} when a newer version than the client's (X-Client-Version) exists; 1 otherwise. */
    static JsonObject appUpdate(BackendServer.Req r) {
        long client = r.version > 0 ? r.version : r.n("version", 0);
        long latest = Store.num(r.store.app, "latestVersion");
        if (client <= 0 || client >= latest) {
            return reply(1, "已是最新版本");
        }
        JsonObject c = new JsonObject();
        c.addProperty("url", Store.url(r.base, str(r.store.app, "apk")));
        c.addProperty("forceFlag", client < Store.num(r.store.app, "minVersion"));
        JsonObject o = ok("发现新版本 " + latest);
        o.add("content", c);
        return o;
    }

    // ---- messages (msgType 1 order, 2 check) ----

    static void message(Store store, String phone, int type, String title, String html) {
        JsonObject m = new JsonObject();
        m.addProperty("id", store.newId());
        m.addProperty("phone", phone);
        m.addProperty("msgType", type);
        m.addProperty("title", title);
        m.addProperty("content", html);
        m.addProperty("status", 0);
        m.addProperty("createTime", System.currentTimeMillis());
        store.messages.add(m);
    }

    static JsonObject messageList(BackendServer.Req r) {
        int page = (int) Math.max(1, r.n("currentPage", 1));
        int size = (int) Math.max(1, r.n("pageSize", 7));
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject m : r.store.messages) {
            if (str(m, "phone").equals(r.phone) && (!r.p.has("msgType") || Store.num(m, "msgType") == r.n("msgType", 0))) {
                list.add(m);
            }
        }
        list.sort((a, b) -> Long.compare(Store.num(b, "createTime"), Store.num(a, "createTime")));
        JsonArray content = new JsonArray();
        for (int i = (page - 1) * size; i < list.size() && i < page * size; i++) {
            JsonObject m = list.get(i);
            JsonObject row = new JsonObject();
            row.addProperty("id", Store.num(m, "id"));
            row.addProperty("title", str(m, "title"));
            row.addProperty("status", Store.num(m, "status"));
            row.add("createTime", Store.time(Store.num(m, "createTime")));
            content.add(row);
        }
        return paged(page, size, list.size(), content);
    }

    static JsonObject messageInfo(BackendServer.Req r) {
        JsonObject c = new JsonObject();
        for (JsonObject m : r.store.messages) {
            if (Store.num(m, "id") == r.n("recordId", -1) && str(m, "phone").equals(r.phone)) {
                m.addProperty("status", 1);
                c.addProperty("title", str(m, "title"));
                c.addProperty("sdate", Store.day(Store.num(m, "createTime")));
                c.addProperty("content", str(m, "content"));
                JsonObject o = ok("成功");
                o.add("content", c);
                return o;
            }
        }
        c.addProperty("title", "");
        c.addProperty("sdate", "");
        c.addProperty("content", "<p>消息不存在</p>");
        JsonObject o = fail("消息不存在");
        o.add("content", c);
        return o;
    }

    // ---- news ----

    private static String liker(BackendServer.Req r) {
        return r.phone != null ? "u:" + r.phone : "d:" + r.device;
    }

    static JsonObject news(Store store, long id) {
        for (JsonObject n : store.news) {
            if (Store.num(n, "id") == id) {
                return n;
            }
        }
        return null;
    }

    static JsonObject newsList(BackendServer.Req r) {
        int page = (int) Math.max(1, r.n("currentPage", 1));
        int size = (int) Math.max(1, r.n("pageSize", 7));
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject n : r.store.news) {
            if (r.s("columnId").isEmpty() || str(n, "columnId").equals(r.s("columnId"))) {
                list.add(n);
            }
        }
        list.sort((a, b) -> str(b, "sdate").compareTo(str(a, "sdate")));
        JsonArray content = new JsonArray();
        for (int i = (page - 1) * size; i < list.size() && i < page * size; i++) {
            JsonObject n = list.get(i);
            JsonObject row = new JsonObject();
            row.addProperty("id", Store.num(n, "id"));
            row.addProperty("title", str(n, "title"));
            row.addProperty("picUrl", Store.url(r.base, str(n, "picUrl")));
            row.addProperty("sdate", str(n, "sdate"));
            row.addProperty("dzCount", Store.num(n, "dzCount"));
            row.addProperty("viewedCount", Store.num(n, "viewedCount"));
            row.addProperty("collectedCount", Store.num(n, "collectedCount"));
            content.add(row);
        }
        return paged(page, size, list.size(), content);
    }

    static JsonObject newsInfo(BackendServer.Req r) {
        JsonObject n = news(r.store, r.n("recordId", -1));
        if (n == null) {
            return fail("资讯不存在");
        }
        n.addProperty("viewedCount", Store.num(n, "viewedCount") + 1);
        JsonObject c = new JsonObject();
        c.addProperty("title", str(n, "title"));
        c.addProperty("subTitle", str(n, "subTitle"));
        c.addProperty("sdate", str(n, "sdate"));
        c.addProperty("dzCount", Store.num(n, "dzCount"));
        c.addProperty("viewedCount", Store.num(n, "viewedCount"));
        c.addProperty("collectedCount", Store.num(n, "collectedCount"));
        c.addProperty("dzFlag", r.store.newsLikes.contains(Store.num(n, "id") + "/" + liker(r)) ? 1 : 0);
        c.addProperty("collectedFlag", 0);
        c.addProperty("strContent", str(n, "strContent"));
        JsonObject o = ok("成功");
        o.add("content", c);
        return o;
    }

    static JsonObject newsLike(BackendServer.Req r) {
        JsonObject n = news(r.store, r.n("recordId", -1));
        if (n == null) {
            return fail("资讯不存在");
        }
        if (!r.s("operate").equals("LIKE")) {
            return fail("不支持的操作");
        }
        JsonObject o;
        if (r.phone == null && r.device.isEmpty()) {
            o = reply(2001, "请先登录");
        } else if (!r.store.newsLikes.add(Store.num(n, "id") + "/" + liker(r))) {
            o = fail("您已经赞过了");
        } else {
            n.addProperty("dzCount", Store.num(n, "dzCount") + 1);
            o = ok("点赞成功");
        }
        o.addProperty("dz", Store.num(n, "dzCount"));
        return o;
    }

    static JsonObject feedback(BackendServer.Req r) {
        String content = r.s("content");
        String contact = r.s("contact");
        if (content.length() < 10 || content.length() > 250) {
            return fail("反馈内容为10到250个字");
        }
        if (contact.length() < 5 || contact.length() > 50) {
            return fail("联系方式为5到50个字");
        }
        JsonObject f = new JsonObject();
        f.addProperty("phone", r.phone == null ? "" : r.phone);
        f.addProperty("contact", contact);
        f.addProperty("content", content);
        f.addProperty("createTime", System.currentTimeMillis());
        r.store.feedback.add(f);
        return ok("感谢您的反馈");
    }

    // ---- images and pages ----

    /** The package of the latest version: a zip (as an APK is) whose one entry names that version. */
    static byte[] apk(Store store) throws java.io.IOException {
        // The archive holds only version.txt, with no AndroidManifest.xml, classes.dex or APK
        // signature, so unlike a real APK, Android's package installer will not accept it.
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(out)) {
            zip.putNextEntry(new ZipEntry("version.txt"));
            zip.write(String.valueOf(Store.num(store.app, "latestVersion")).getBytes(StandardCharsets.UTF_8));
            zip.closeEntry();
        }
        return out.toByteArray();
    }

    /** An uploaded file, or a seed image (a plain 64x64 PNG of the colour seed.json gives it). */
    static byte[] image(Store store, String name) throws java.io.IOException {
        byte[] stored = store.files.get(name);
        if (stored != null) {
            return stored;
        }
        JsonObject images = store.seed.getAsJsonObject("images");
        if (!images.has(name)) {
            return null;
        }
        BufferedImage img = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
        int rgb = new Color(Store.hexColor(str(images, name))).getRGB();
        for (int y = 0; y < 64; y++) {
            for (int x = 0; x < 64; x++) {
                img.setRGB(x, y, rgb);
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return out.toByteArray();
    }

    private static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    private static String html(String title, String body) {
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><meta name=\"viewport\" content=\"width=device-width\">"
                + "<title>" + esc(title) + "</title></head><body><h2>" + esc(title) + "</h2>" + body + "</body></html>";
    }

    /** The H5 pages; links into the app use http://app.example/vip/... as WebViewH5Activity intercepts them. */
    static String page(BackendServer.Req r, String path, Map<String, String> query) {
        JsonObject u = r.user();
        switch (path) {
            case "/vip/vip_invite.html": {
                StringBuilder b = new StringBuilder();
                if (u == null) {
                    b.append("<p>登录后即可邀请好友，好友注册时填写您的邀请码，您可获得 ")
                            .append(Store.num(r.store.seed, "invitePoints")).append(" 积分。</p>")
                            .append("<p><a href=\"http://app.example/vip/login\">登录</a> | ")
                            .append("<a href=\"http://app.example/vip/vip_regist\">注册</a></p>");
                } else {
                    int invited = 0;
                    for (JsonObject x : r.store.users.values()) {
                        if (str(x, "fromInvitationCode").equalsIgnoreCase(str(u, "invitationCode"))) {
                            invited++;
                        }
                    }
                    b.append("<p>我的邀请码：<b id=\"code\">").append(esc(str(u, "invitationCode"))).append("</b></p>")
                            .append("<p>已邀请 <span id=\"count\">").append(invited).append("</span> 位好友</p>")
                            .append("<p><a href=\"http://app.example/vip/invt_share\">分享给好友</a></p>");
                }
                b.append("<p><a href=\"http://app.example/vip/vip_open_pu\">开通会员</a> | ")
                        .append("<a href=\"http://app.example/vip/vip_real_auth\">实名认证</a></p>");
                if (!r.store.news.isEmpty()) {
                    b.append("<p>推荐阅读：<a href=\"http://app.example/vip/site_news_app.html?newsIdCode=")
                            .append(Store.num(r.store.news.get(0), "id")).append("\">")
                            .append(esc(str(r.store.news.get(0), "title"))).append("</a></p>");
                }
                return html("会员邀请", b.toString());
            }
            case "/vip/vip_agreement.html": {
                JsonObject product = r.store.seed.getAsJsonObject("vipProduct");
                return html(str(product, "agreementTitle"), "<p>" + esc(str(product, "rightMemo")) + "</p><p>价格："
                        + esc(str(product, "price")) + " 元/年。</p><p><a href=\"http://app.example/vip/vip_open_pu\">开通会员</a></p>");
            }
            case "/vip/user_agreement.html":
                return html("用户协议", str(r.store.seed.getAsJsonObject("contents").getAsJsonObject("userAgreement"), "content"));
            case "/h5/strategy.html":
                return html("检测攻略", str(r.store.seed, "checkGuide"));
            case "/vip/site_news_app.html":
            case "/h5/site_news_app.html": {
                JsonObject n = news(r.store, version(query.getOrDefault("newsIdCode", "")));
                return n == null ? null : html(str(n, "title"), str(n, "strContent"));
            }
            case "/h5/share.html": {
                for (JsonObject rec : r.store.records) {
                    if (str(rec, "detectSecId").equals(query.getOrDefault("detectSecId", "")) && rec.has("share")) {
                        JsonObject s = rec.getAsJsonObject("share");
                        long end = Store.num(s, "endTime");
                        if (end != 0 && end < System.currentTimeMillis()) {
                            return html("检测报告", "<p>分享已过期</p>");
                        }
                        if (!str(s, "sharePwd").isEmpty() && !str(s, "sharePwd").equals(query.getOrDefault("pwd", ""))) {
                            return html("检测报告", "<form method=\"get\"><input type=\"hidden\" name=\"detectSecId\" value=\""
                                    + esc(str(rec, "detectSecId")) + "\">访问密码：<input name=\"pwd\"><input type=\"submit\" value=\"查看\"></form>");
                        }
                        StringBuilder b = new StringBuilder("<p>" + esc(str(rec, "alysisSubtitle")) + "</p><ul>");
                        for (JsonElement e : CheckApi.diagnosis(r, rec).getAsJsonArray("analysisReport")) {
                            b.append("<li>").append(esc(str(e.getAsJsonObject(), "alysisTitle"))).append("：")
                                    .append(esc(str(e.getAsJsonObject(), "alysisMemo"))).append("</li>");
                        }
                        return html(str(rec, "alysisTitle"), b.append("</ul>").toString());
                    }
                }
                return null;
            }
            default:
                return null;
        }
    }
}
