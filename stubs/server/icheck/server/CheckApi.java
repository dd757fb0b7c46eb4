// The backend replacement (后台替身) for the iCheck app: card definitions, check appraisal, records, shares, uploads.
package icheck.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import static icheck.server.BackendServer.fail;
import static icheck.server.BackendServer.ok;
import static icheck.server.BackendServer.paged;
import static icheck.server.BackendServer.reply;
import static icheck.server.Store.str;

class CheckApi {

    /** The CardData fields sent to the app (the seed's item names and colours stay on the server). */
    private static final String[] CARD_FIELDS = {"typeCode", "typeId", "criMaxLine", "criMaxCol", "criMaxNumber",
            "criHoriStep", "criVertStep", "criX", "criY", "criHoriOffset", "criVertOffset", "criRadius", "deteMaxLine",
            "deteMaxCol", "deteMaxNumber", "deteHoriStep", "deteVertStep", "deteX", "deteY", "deteHoriOffset",
            "deteVertOffset", "deteRadius", "special1Remark", "special1Index", "special1Pos", "special1Base",
            "special1Max", "shadowValue", "status", "id", "sdate", "shadowIndex", "blankReturn"};

    static void register(BackendServer s) {
        s.api("HEALTH_CARD_PARAM", false, CheckApi::cardParam);
        s.api("MOBILE_PARAM", false, CheckApi::mobileParam);
        s.api("ANALYSIS_NEW", false, CheckApi::analysisNew);
        s.api("ANALYSIS_INFO_NEW", false, CheckApi::analysisInfo);
        s.api("ANALYSIS_LIST", false, CheckApi::analysisList);
        s.api("COUNT_ANONYMOUS_ANALYSIS_INFO", false, CheckApi::countAnonymous);
        s.api("ANONYMOUS_ANALYSIS_BIND", true, CheckApi::bindAnonymous);
        s.api("BASE_SHARE_VILIDITY", false, CheckApi::shareValidity);
        s.api("ANALYSIS_DETECT_SHARE_C2C", true, CheckApi::share);
        s.api("PREVIEW_INFO", false, CheckApi::previewInfo);
    }

    /** Cards changed after the client's updateTime (all live cards when it is empty), newest first. */
    static JsonObject cardParam(BackendServer.Req r) {
        String since = r.s("updateTime");
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject c : r.store.cards) {
            if (since.isEmpty() ? !str(c, "status").equals("DEL") : str(c, "sdate").compareTo(since) > 0) {
                list.add(c);
            }
        }
        list.sort((a, b) -> str(b, "sdate").compareTo(str(a, "sdate")));
        JsonArray content = new JsonArray();
        for (JsonObject c : list) {
            JsonObject out = new JsonObject();
            for (String f : CARD_FIELDS) {
                if (c.has(f)) {
                    out.add(f, c.get(f));
                }
            }
            content.add(out);
        }
        JsonObject o = ok("成功");
        o.add("content", content);
        return o;
    }

    /** The camera/light thresholds for the device model (or the default "*"), when newer than the client's. */
    static JsonObject mobileParam(BackendServer.Req r) {
        JsonObject found = null;
        for (JsonObject m : r.store.mobileParams) {
            if (str(m, "devType").equals(r.s("devType")) || (found == null && str(m, "devType").equals("*"))) {
                found = m;
            }
        }
        if (found == null || str(found, "sdate").compareTo(r.s("updateTime")) <= 0) {
            return reply(1, "已是最新");
        }
        JsonObject o = ok("成功");
        o.add("content", found.deepCopy());
        return o;
    }

    /** The product card for a product code (its first 3 characters), else the first product card. */
    static JsonObject productCard(Store store, String code) {
        JsonObject first = null;
        for (JsonObject c : store.cards) {
            if (!c.has("items") || str(c, "status").equals("DEL")) {
                continue;
            }
            if (code != null && code.length() >= 3 && str(c, "typeCode").equals(code.substring(0, 3))) {
                return c;
            }
            if (first == null) {
                first = c;
            }
        }
        return first;
    }

    /**
     * Works out one record from the pad colours: each pad is given the level whose reference colour is nearest
     * (CIE76 in Lab). The references are the card's printed scale as measured in the photo (criterion colours,
     * item-major, 4 levels an item) where the request has them, else the card's nominal colours.
     */
    static JsonObject appraise(Store store, JsonObject card, int[] detected, int[] criterion) {
        JsonArray items = card.getAsJsonArray("items");
        JsonArray labels = card.getAsJsonArray("levelLabels");
        int levels = labels.size();
        JsonArray levelOut = new JsonArray();
        int worst = 0;
        for (int i = 0; i < items.size() && i < detected.length; i++) {
            JsonArray colors = items.get(i).getAsJsonObject().getAsJsonArray("colors");
            int best = 0;
            double bestDist = Double.MAX_VALUE;
            for (int l = 0; l < levels; l++) {
                int k = i * levels + l;
                int ref = k < criterion.length && criterion[k] != 0 ? criterion[k] : Store.hexColor(colors.get(l).getAsString());
                double d = distance(detected[i], ref);
                if (d < bestDist) {
                    bestDist = d;
                    best = l;
                }
            }
            levelOut.add(best);
            worst = Math.max(worst, best);
        }
        JsonArray appraisals = store.seed.getAsJsonArray("appraisals");
        JsonObject a = appraisals.get(Math.min(worst, appraisals.size() - 1)).getAsJsonObject();
        JsonObject rec = new JsonObject();
        long id = store.newId();
        rec.addProperty("recordId", String.valueOf(id));
        rec.addProperty("detectSecId", "DS" + id + Store.randomDigits(4));
        rec.addProperty("typeCode", str(card, "typeCode"));
        rec.add("levels", levelOut);
        JsonArray det = new JsonArray();
        for (int c : detected) {
            det.add(c);
        }
        rec.add("detectedColors", det);
        rec.addProperty("alysisTitle", str(a, "title"));
        rec.addProperty("alysisSubtitle", str(a, "subtitle"));
        rec.addProperty("fontRed", a.getAsJsonArray("rgb").get(0).getAsInt());
        rec.addProperty("fontGreen", a.getAsJsonArray("rgb").get(1).getAsInt());
        rec.addProperty("fontBlue", a.getAsJsonArray("rgb").get(2).getAsInt());
        rec.addProperty("iconX1", str(a, "icon"));
        rec.addProperty("imageUrl", "");
        return rec;
    }

    private static double distance(int c1, int c2) {
        double[] a = lab(c1);
        double[] b = lab(c2);
        return Math.sqrt((a[0] - b[0]) * (a[0] - b[0]) + (a[1] - b[1]) * (a[1] - b[1]) + (a[2] - b[2]) * (a[2] - b[2]));
    }

    private static double[] lab(int c) {
        double[] rgb = {(c >> 16) & 0xFF, (c >> 8) & 0xFF, c & 0xFF};
        for (int i = 0; i < 3; i++) {
            double v = rgb[i] / 255.0;
            rgb[i] = v <= 0.04045 ? v / 12.92 : Math.pow((v + 0.055) / 1.055, 2.4);
        }
        double x = (0.4124 * rgb[0] + 0.3576 * rgb[1] + 0.1805 * rgb[2]) / 0.95047;
        double y = 0.2126 * rgb[0] + 0.7152 * rgb[1] + 0.0722 * rgb[2];
        double z = (0.0193 * rgb[0] + 0.1192 * rgb[1] + 0.9505 * rgb[2]) / 1.08883;
        double fx = f(x), fy = f(y), fz = f(z);
        return new double[]{116 * fy - 16, 500 * (fx - fy), 200 * (fy - fz)};
    }

    private static double f(double t) {
        return t > 216.0 / 24389 ? Math.cbrt(t) : t * 24389.0 / 27 / 116 + 16.0 / 116;
    }

    private static int[] ints(JsonElement e) {
        if (e == null || !e.isJsonArray()) {
            return new int[0];
        }
        JsonArray a = e.getAsJsonArray();
        int[] out = new int[a.size()];
        for (int i = 0; i < out.length; i++) {
            out[i] = a.get(i).getAsInt();
        }
        return out;
    }

    static JsonObject analysisNew(BackendServer.Req r) {
        int[] detected = ints(r.p.get("detectedColors"));
        boolean any = false;
        for (int c : detected) {
            any |= c != 0;
        }
        JsonObject card = productCard(r.store, r.s("productBatch"));
        if (!any || card == null) {
            return rejected(r, reply(3001, "未能识别试纸颜色，请重新检测"));
        }
        if (detected.length < card.getAsJsonArray("items").size()) {
            return rejected(r, reply(3002, "试纸检测区数量不符，请重新检测"));
        }
        JsonObject rec = stamp(r, appraise(r.store, card, detected, ints(r.p.get("criterionColors"))));
        r.store.records.add(rec);
        if (r.phone != null) {
            InfoApi.message(r.store, r.phone, 2, "检测报告已生成",
                    "<p>您 " + Store.day(System.currentTimeMillis()) + " 的检测结果：" + str(rec, "alysisTitle") + "。</p>");
        }
        return diagnosis(r, rec);
    }

    /** Adds what the check request tells of itself to a record: who checked, which card and picture, when. */
    private static JsonObject stamp(BackendServer.Req r, JsonObject rec) {
        rec.addProperty("phone", r.phone == null ? "" : r.phone);
        rec.addProperty("device", r.device);
        rec.addProperty("productCode", r.s("productBatch"));
        rec.addProperty("bitName", r.s("bitname"));
        rec.addProperty("lightValue", r.n("LightValue", 0));
        rec.addProperty("errinfo", r.s("errinfo"));
        rec.addProperty("createTime", System.currentTimeMillis());
        return rec;
    }

    /**
     * Keeps a rejected check as a record of its own (never listed nor re-opened) and answers the rejection with
     * content.recordId, under which the app uploads the check's picture.
     */
    private static JsonObject rejected(BackendServer.Req r, JsonObject reply) {
        JsonObject rec = new JsonObject();
        rec.addProperty("recordId", String.valueOf(r.store.newId()));
        rec.addProperty("retStatus", Store.num(reply, "retStatus"));
        rec.addProperty("imageUrl", "");
        r.store.rejected.add(stamp(r, rec));
        JsonObject c = new JsonObject();
        c.addProperty("recordId", str(rec, "recordId"));
        reply.add("content", c);
        return reply;
    }

    /** A record is visible to its owner, and an anonymous one to the device that made it. */
    static JsonObject visibleRecord(BackendServer.Req r, String recordId) {
        for (JsonObject rec : r.store.records) {
            if (str(rec, "recordId").equals(recordId) && visible(r, rec)) {
                return rec;
            }
        }
        return null;
    }

    private static boolean visible(BackendServer.Req r, JsonObject rec) {
        String owner = str(rec, "phone");
        return r.phone != null ? owner.equals(r.phone) : owner.isEmpty() && !r.device.isEmpty() && str(rec, "device").equals(r.device);
    }

    static JsonObject analysisInfo(BackendServer.Req r) {
        JsonObject rec = visibleRecord(r, r.s("recordID").isEmpty() ? r.s("recordId") : r.s("recordID"));
        if (rec == null) {
            return reply(3003, "检测记录不存在");
        }
        return diagnosis(r, rec);
    }

    /** The Diagnosis reply of a record. */
    static JsonObject diagnosis(BackendServer.Req r, JsonObject rec) {
        JsonObject card = r.store.card(str(rec, "typeCode"));
        JsonArray items = card.getAsJsonArray("items");
        JsonArray labels = card.getAsJsonArray("levelLabels");
        JsonArray levels = rec.getAsJsonArray("levels");
        JsonObject c = new JsonObject();
        c.addProperty("recordId", str(rec, "recordId"));
        c.addProperty("alysisTitle", str(rec, "alysisTitle"));
        c.addProperty("alysisSubtitle", str(rec, "alysisSubtitle"));
        c.addProperty("iconX1", Store.url(r.base, str(rec, "iconX1")));
        c.addProperty("fontRed", Store.num(rec, "fontRed"));
        c.addProperty("fontGreen", Store.num(rec, "fontGreen"));
        c.addProperty("fontBlue", Store.num(rec, "fontBlue"));
        c.addProperty("createTime", Store.iso(Store.num(rec, "createTime")));
        c.addProperty("analysisTypeName", str(card, "name"));
        c.addProperty("detectSecId", str(rec, "detectSecId"));
        if (rec.has("share")) {
            c.add("c2cShareInfo", shareInfo(r, rec));
        }
        JsonArray tips = new JsonArray();
        JsonArray report = new JsonArray();
        for (int i = 0; i < levels.size(); i++) {
            JsonObject item = items.get(i).getAsJsonObject();
            int level = levels.get(i).getAsInt();
            String label = labels.get(level).getAsString();
            String memo = level == 0 ? "阴性(" + label + ")，正常。" : "阳性(" + label + ")，" + str(item, "advice");
            JsonObject tip = new JsonObject();
            tip.addProperty("alysisName", str(item, "name") + "(" + str(item, "code") + ")");
            tip.addProperty("alysisCont", memo);
            tip.addProperty("alysisValue", 100.0 * level / (labels.size() - 1));
            tip.addProperty("alysisLevel", Math.min(level, 2));
            tips.add(tip);
            JsonObject line = new JsonObject();
            line.addProperty("alysisTitle", str(item, "name") + " " + label);
            line.addProperty("alysisMemo", memo);
            report.add(line);
        }
        JsonObject o = ok("分析完成");
        o.add("content", c);
        o.add("healthyTips", tips);
        o.add("analysisReport", report);
        return o;
    }

    /** The user's (or, logged out, this device's anonymous) records between startDate and endDate, newest first. */
    static JsonObject analysisList(BackendServer.Req r) {
        String start = r.s("startDate").isEmpty() ? "0000-01-01" : r.s("startDate");
        String end = r.s("endDate").isEmpty() ? "9999-12-31" : r.s("endDate");
        int page = (int) Math.max(1, r.n("currentPage", 1));
        int size = (int) Math.max(1, r.n("pageSize", 10));
        // The client's endDate is its own calendar day: the range runs to that day's end in the westernmost zone.
        long endMillis = java.time.LocalDate.parse(end).plusDays(1).atStartOfDay(java.time.ZoneOffset.ofHours(-12)).toInstant().toEpochMilli();
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject rec : r.store.records) {
            String day = Store.day(Store.num(rec, "createTime"));
            if (visible(r, rec) && day.compareTo(start) >= 0 && Store.num(rec, "createTime") < endMillis) {
                list.add(rec);
            }
        }
        list.sort((a, b) -> Long.compare(Store.num(b, "createTime"), Store.num(a, "createTime")));
        JsonArray content = new JsonArray();
        for (int i = (page - 1) * size; i < list.size() && i < page * size; i++) {
            JsonObject rec = list.get(i);
            JsonObject row = new JsonObject();
            row.addProperty("recordId", str(rec, "recordId"));
            row.addProperty("alysisTitle", str(rec, "alysisTitle"));
            row.addProperty("alysisSubtitle", str(rec, "alysisSubtitle"));
            row.addProperty("fontRed", Store.num(rec, "fontRed"));
            row.addProperty("fontGreen", Store.num(rec, "fontGreen"));
            row.addProperty("fontBlue", Store.num(rec, "fontBlue"));
            row.addProperty("createTime", Store.iso(Store.num(rec, "createTime")));
            row.addProperty("iconX1", Store.url(r.base, str(rec, "iconX1")));
            content.add(row);
        }
        return paged(page, size, list.size(), content);
    }

    static JsonObject countAnonymous(BackendServer.Req r) {
        int n = 0;
        for (JsonObject rec : r.store.records) {
            if (str(rec, "phone").isEmpty() && !r.device.isEmpty() && str(rec, "device").equals(r.device)) {
                n++;
            }
        }
        JsonObject o = ok("成功");
        o.addProperty("anonymousCnt", n);
        return o;
    }

    /** Moves this device's anonymous records to the logged-in user. */
    static JsonObject bindAnonymous(BackendServer.Req r) {
        int n = 0;
        for (JsonObject rec : r.store.records) {
            if (str(rec, "phone").isEmpty() && !r.device.isEmpty() && str(rec, "device").equals(r.device)) {
                rec.addProperty("phone", r.phone);
                n++;
            }
        }
        JsonObject o = ok(n > 0 ? "已绑定 " + n + " 条检测记录" : "没有需要绑定的检测记录");
        o.addProperty("bindCnt", n);
        return o;
    }

    static JsonObject shareValidity(BackendServer.Req r) {
        JsonArray content = new JsonArray();
        for (JsonElement e : r.store.seed.getAsJsonArray("shareValidities")) {
            JsonObject v = new JsonObject();
            v.addProperty("validityCode", str(e.getAsJsonObject(), "validityCode"));
            v.addProperty("validityName", str(e.getAsJsonObject(), "validityName"));
            content.add(v);
        }
        JsonObject o = ok("成功");
        o.add("content", content);
        return o;
    }

    /** Shares a record of the user: validity from BASE_SHARE_VILIDITY, an optional password. */
    static JsonObject share(BackendServer.Req r) {
        String secId = r.s("detectSecId");
        JsonObject rec = null;
        for (JsonObject x : r.store.records) {
            if (str(x, "detectSecId").equals(secId) && str(x, "phone").equals(r.phone)) {
                rec = x;
            }
        }
        JsonObject validity = null;
        for (JsonElement e : r.store.seed.getAsJsonArray("shareValidities")) {
            if (str(e.getAsJsonObject(), "validityCode").equals(r.s("validityCode"))) {
                validity = e.getAsJsonObject();
            }
        }
        JsonObject o;
        JsonObject c = new JsonObject();
        c.addProperty("detectSecId", secId);
        String pwd = r.s("sharePwd");
        if (rec == null) {
            o = fail("检测记录不存在");
        } else if (validity == null) {
            o = fail("请选择有效期");
        } else if (!pwd.isEmpty() && !pwd.matches("\\d{5}")) {
            o = fail("分享密码为5位数字");
        } else {
            long now = System.currentTimeMillis();
            long days = Store.num(validity, "days");
            JsonObject s = new JsonObject();
            s.addProperty("createTime", now);
            s.addProperty("endTime", days == 0 ? 0 : now + days * 24L * 3600 * 1000);
            s.addProperty("sharePwd", pwd);
            rec.add("share", s);
            c.add("c2cShareInfo", shareInfo(r, rec));
            o = ok("分享成功");
        }
        o.add("content", c);
        return o;
    }

    static JsonObject shareInfo(BackendServer.Req r, JsonObject rec) {
        JsonObject s = rec.getAsJsonObject("share");
        JsonObject info = new JsonObject();
        info.addProperty("createTime", Store.iso(Store.num(s, "createTime")));
        if (Store.num(s, "endTime") != 0) {
            info.addProperty("endTime", Store.iso(Store.num(s, "endTime")));
        }
        info.addProperty("sharePwd", str(s, "sharePwd"));
        info.addProperty("shareTitle", "检测报告：" + str(rec, "alysisTitle"));
        info.addProperty("shareUrl", r.base + "/h5/share.html?detectSecId=" + str(rec, "detectSecId"));
        info.addProperty("shareBrief", str(rec, "alysisSubtitle"));
        info.addProperty("shareImageUrl", Store.url(r.base, str(rec, "iconX1")));
        return info;
    }

    /** For the smart-identification camera: how many records there are and the newest one. */
    static JsonObject previewInfo(BackendServer.Req r) {
        JsonObject newest = null;
        int n = 0;
        for (JsonObject rec : r.store.records) {
            if (visible(r, rec)) {
                n++;
                if (newest == null || Store.num(rec, "createTime") > Store.num(newest, "createTime")) {
                    newest = rec;
                }
            }
        }
        JsonObject c = new JsonObject();
        c.addProperty("recordCnt", n);
        c.addProperty("lastTitle", newest == null ? "" : str(newest, "alysisTitle"));
        c.addProperty("lastTime", newest == null ? "" : Store.iso(Store.num(newest, "createTime")));
        JsonObject o = ok("成功");
        o.add("content", c);
        return o;
    }

    /** POST /appFilePort: type=alysis (the photo of record recordId) or type=img (the user's avatar). */
    static JsonObject upload(BackendServer.Req r, Map<String, String> query, byte[] bytes) {
        String type = query.getOrDefault("type", "");
        String suffix = query.getOrDefault("suffix", "png").replaceAll("[^A-Za-z0-9]", "");
        JsonObject o;
        if (bytes.length == 0) {
            o = fail("文件为空");
        } else if (type.equals("alysis")) {
            String recordId = query.getOrDefault("recordId", "");
            JsonObject rec = null;
            for (List<JsonObject> list : Arrays.asList(r.store.records, r.store.rejected)) {
                for (JsonObject x : list) {
                    if (str(x, "recordId").equals(recordId)) {
                        rec = x;
                    }
                }
            }
            if (rec == null) {
                o = fail("检测记录不存在");
            } else {
                String name = "alysis_" + recordId + "." + suffix;
                r.store.files.put(name, bytes);
                rec.addProperty("imageUrl", "/img/" + name);
                o = ok("上传成功");
                o.addProperty("url", r.base + "/img/" + name);
            }
        } else if (type.equals("img")) {
            if (r.phone == null) {
                o = reply(2001, "请先登录");
            } else {
                String name = "head_" + r.phone + "_" + r.store.newId() + "." + suffix;
                r.store.files.put(name, bytes);
                o = ok("上传成功");
                o.addProperty("url", r.base + "/img/" + name);
            }
        } else {
            o = fail("不支持的上传类型");
        }
        if (!o.has("url")) {
            o.addProperty("url", "");
        }
        return o;
    }
}
