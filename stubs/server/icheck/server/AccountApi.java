// The backend replacement (后台替身) for the iCheck app: accounts, profile, real-name, VIP product, points, sign-in, trials.
package icheck.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;

import static icheck.server.BackendServer.fail;
import static icheck.server.BackendServer.ok;
import static icheck.server.BackendServer.reply;
import static icheck.server.Store.str;

class AccountApi {

    static void register(BackendServer s) {
        s.api("VIP_INFO", true, AccountApi::vipInfo);
        s.api("VIP_INFO_MODIFY", true, AccountApi::vipInfoModify);
        s.api("USER_SAFE_CODE", false, AccountApi::safeCode);
        s.api("USER_REGIST", false, AccountApi::regist);
        s.api("USER_CHANGE_PWD", true, AccountApi::changePwd);
        s.api("USE_AGRT_AGREE", false, AccountApi::agree);
        s.api("VIP_REALNAME_AUTH_INFO", true, AccountApi::realNameInfo);
        s.api("VIP_REALNAME_AUTH", true, AccountApi::realNameAuth);
        s.api("PAY_USER_INFO", false, AccountApi::payUserInfo);
        s.api("VIP_POINTS_LIST", true, AccountApi::pointsList);
        s.api("VIP_SIGN", true, AccountApi::sign);
        s.api("VIP_TRY_LIST", true, AccountApi::tryList);
        s.api("VIP_TRY_APPLY", true, AccountApi::tryApply);
    }

    /** The login form: a new session id (plain text) or JSON {retStatus 2003, retMsg}. */
    static Object login(BackendServer.Req r, Map<String, String> form) {
        String phone = form.getOrDefault("j_username", "").trim();
        String pwd = form.getOrDefault("j_password", "").trim();
        JsonObject u = r.store.users.get(phone);
        if (u == null || pwd.isEmpty() || !str(u, "pwd").equalsIgnoreCase(pwd)) {
            return reply(2003, "账号或密码错误");
        }
        String session = Store.randomHex(16);
        r.store.sessions.put(session, phone);
        System.out.println("BackendServer: login " + phone);
        return session;
    }

    static JsonObject vipInfo(BackendServer.Req r) {
        JsonObject u = r.user();
        JsonObject c = new JsonObject();
        c.addProperty("nickName", str(u, "nickName"));
        c.addProperty("sex", Store.num(u, "sex"));
        c.addProperty("phone", str(u, "phone"));
        c.addProperty("birthday", str(u, "birthday"));
        c.addProperty("headUrl", Store.url(r.base, str(u, "headUrl")));
        c.addProperty("regTime", Store.iso(Store.num(u, "regTime")));
        c.addProperty("invitationCode", str(u, "invitationCode"));
        c.addProperty("fromInvitationCode", str(u, "fromInvitationCode"));
        c.addProperty("unusedPoints", unusedPoints(r.store, r.phone));
        JsonObject o = ok("成功");
        o.add("content", c);
        return o;
    }

    static JsonObject vipInfoModify(BackendServer.Req r) {
        JsonObject u = r.user();
        if (r.p.has("nickName")) {
            String nick = r.s("nickName");
            if (nick.isEmpty() || nick.length() > 10) {
                return fail("昵称为1到10个字");
            }
            u.addProperty("nickName", nick);
        } else if (r.p.has("sex")) {
            String sex = r.s("sex");
            if (!sex.equals("1") && !sex.equals("2")) {
                return fail("性别不正确");
            }
            u.addProperty("sex", Integer.parseInt(sex));
        } else if (r.p.has("birthday")) {
            String b = r.s("birthday");
            if (!b.matches("\\d{4}(-\\d{2}-\\d{2})?") || Integer.parseInt(b.substring(0, 4)) > Store.today().getYear()
                    || Integer.parseInt(b.substring(0, 4)) < 1900) {
                return fail("出生年份不正确");
            }
            u.addProperty("birthday", b);
        } else if (r.p.has("headUrl")) {
            String url = r.s("headUrl");
            if (url.isEmpty()) {
                return fail("头像地址不正确");
            }
            // our own upload URLs are kept relative, so they follow the server address
            int i = url.indexOf("/img/");
            u.addProperty("headUrl", url.startsWith(r.base) && i >= 0 ? url.substring(i) : url);
        } else {
            return fail("没有要修改的内容");
        }
        return ok("修改成功");
    }

    static JsonObject safeCode(BackendServer.Req r) {
        String phone = r.s("phone");
        String type = r.s("type");
        if (!phone.matches("1\\d{10}")) {
            return fail("请输入正确的手机号");
        }
        boolean registered = r.store.users.containsKey(phone);
        if (type.equals("0") && registered) {
            return fail("该手机号已注册");
        }
        if (type.equals("1") && !registered) {
            return fail("该手机号未注册");
        }
        if (!type.equals("0") && !type.equals("1")) {
            return fail("验证码类型不正确");
        }
        String code = Store.randomDigits(6);
        long now = System.currentTimeMillis();
        r.store.safeCodes.put(phone + "/" + type, new String[]{code, String.valueOf(now + 10 * 60 * 1000), String.valueOf(now)});
        // no SMS can be sent here: the code goes to the log
        System.out.println("BackendServer: USER_SAFE_CODE phone=" + phone + " type=" + type + " code=" + code);
        return ok("验证码已发送");
    }

    static JsonObject regist(BackendServer.Req r) {
        String phone = r.s("phone");
        String pwd = r.s("pwd");
        String type = r.s("type");
        String[] code = r.store.safeCodes.get(phone + "/" + type);
        if (code == null || !code[0].equals(r.s("code")) || Long.parseLong(code[1]) < System.currentTimeMillis()) {
            return fail("验证码不正确或已过期");
        }
        if (!pwd.matches("[0-9a-fA-F]{16}")) {
            return fail("密码不正确");
        }
        if (type.equals("1")) {
            JsonObject u = r.store.users.get(phone);
            if (u == null) {
                return fail("该手机号未注册");
            }
            u.addProperty("pwd", pwd.toLowerCase());
            dropSessions(r.store, phone);
            r.store.safeCodes.remove(phone + "/1");
            return ok("密码已重置，请重新登录");
        }
        if (!type.equals("0")) {
            return fail("类型不正确");
        }
        if (r.store.users.containsKey(phone)) {
            return fail("该手机号已注册");
        }
        String from = r.s("fromInvitationCode");
        JsonObject inviter = null;
        if (!from.isEmpty()) {
            for (JsonObject u : r.store.users.values()) {
                if (str(u, "invitationCode").equalsIgnoreCase(from)) {
                    inviter = u;
                }
            }
            if (inviter == null) {
                return fail("邀请码无效");
            }
        }
        JsonObject u = new JsonObject();
        u.addProperty("phone", phone);
        u.addProperty("pwd", pwd.toLowerCase());
        u.addProperty("nickName", "");
        u.addProperty("sex", 0);
        u.addProperty("birthday", "");
        u.addProperty("headUrl", "");
        u.addProperty("regTime", System.currentTimeMillis());
        u.addProperty("invitationCode", "INV" + phone.substring(6) + Store.randomDigits(2));
        u.addProperty("fromInvitationCode", inviter == null ? "" : str(inviter, "invitationCode"));
        r.store.users.put(phone, u);
        r.store.safeCodes.remove(phone + "/0");
        if (inviter != null) {
            addPoints(r.store, str(inviter, "phone"), (int) Store.num(r.store.seed, "invitePoints"), "IN", "邀请好友",
                    "邀请 " + phone.substring(0, 3) + "****" + phone.substring(7) + " 注册");
        }
        return ok("注册成功");
    }

    static JsonObject changePwd(BackendServer.Req r) {
        JsonObject u = r.user();
        if (!str(u, "pwd").equalsIgnoreCase(r.s("oldPwd"))) {
            return fail("原密码不正确");
        }
        if (!r.s("newPwd").matches("[0-9a-fA-F]{16}")) {
            return fail("新密码不正确");
        }
        u.addProperty("pwd", r.s("newPwd").toLowerCase());
        dropSessions(r.store, r.phone);
        return ok("密码修改成功");
    }

    static JsonObject agree(BackendServer.Req r) {
        if (r.s("agrtCode").isEmpty()) {
            return fail("缺少协议编号");
        }
        JsonObject a = new JsonObject();
        a.addProperty("agrtCode", r.s("agrtCode"));
        a.addProperty("phone", r.phone == null ? "" : r.phone);
        a.addProperty("device", r.device);
        a.addProperty("time", System.currentTimeMillis());
        r.store.agreements.add(a);
        return ok("已同意");
    }

    static JsonObject realNameInfo(BackendServer.Req r) {
        JsonObject info = r.store.realNames.get(r.phone);
        if (info == null) {
            return reply(1, "未认证");
        }
        JsonObject o = ok("成功");
        o.add("content", info);
        return o;
    }

    static JsonObject realNameAuth(BackendServer.Req r) {
        JsonObject old = r.store.realNames.get(r.phone);
        if (old != null && str(old, "status").equals("PASS")) {
            return fail("已通过实名认证，无需重复提交");
        }
        String id = r.s("idCode").toUpperCase();
        String name = r.s("trueName");
        if (name.isEmpty()) {
            return fail("请输入真实姓名");
        }
        LocalDate birthday = idBirthday(id);
        if (birthday == null) {
            return fail("身份证号码不正确");
        }
        JsonObject info = new JsonObject();
        info.addProperty("status", "PASS");
        info.addProperty("statusTitle", "已认证");
        info.addProperty("idCode", id);
        info.addProperty("trueName", name);
        info.addProperty("strBirthday", birthday.toString());
        info.addProperty("sex", (id.charAt(16) - '0') % 2 == 1 ? 1 : 2);
        r.store.realNames.put(r.phone, info);
        return ok("实名认证成功");
    }

    /** The birth date of a valid 18-digit resident ID (check digit per GB 11643), or null. */
    static LocalDate idBirthday(String id) {
        if (!id.matches("\\d{17}[0-9X]")) {
            return null;
        }
        int[] w = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
        int sum = 0;
        for (int i = 0; i < 17; i++) {
            sum += (id.charAt(i) - '0') * w[i];
        }
        if ("10X98765432".charAt(sum % 11) != id.charAt(17)) {
            return null;
        }
        try {
            LocalDate d = LocalDate.of(Integer.parseInt(id.substring(6, 10)), Integer.parseInt(id.substring(10, 12)),
                    Integer.parseInt(id.substring(12, 14)));
            return d.isAfter(Store.today()) ? null : d;
        } catch (Exception e) {
            return null;
        }
    }

    static JsonObject payUserInfo(BackendServer.Req r) {
        JsonObject product = r.store.seed.getAsJsonObject("vipProduct");
        if (!str(product, "puCode").equals(r.s("puCode"))) {
            return fail("会员产品不存在");
        }
        JsonObject c = new JsonObject();
        c.addProperty("title", str(product, "title"));
        c.addProperty("price", str(product, "price"));
        c.addProperty("puInfoVer", Store.num(product, "puInfoVer"));
        c.addProperty("imageUrl", Store.url(r.base, str(product, "imageUrl")));
        c.addProperty("agreementTitle", str(product, "agreementTitle"));
        c.addProperty("agreementUrl", r.base + "/vip/vip_agreement.html");
        c.addProperty("rightMemo", str(product, "rightMemo"));
        JsonArray rights = new JsonArray();
        for (JsonElement e : product.getAsJsonArray("rightInfosList")) {
            JsonObject right = e.getAsJsonObject().deepCopy();
            right.addProperty("rightImageUrl", Store.url(r.base, str(right, "rightImageUrl")));
            rights.add(right);
        }
        c.add("rightInfosList", rights);
        JsonObject o = ok("成功");
        o.add("content", c);
        return o;
    }

    static long unusedPoints(Store store, String phone) {
        long sum = 0;
        for (JsonObject p : store.points) {
            if (str(p, "phone").equals(phone)) {
                sum += str(p, "pointsType").equals("OUT") ? -Store.num(p, "pointsValue") : Store.num(p, "pointsValue");
            }
        }
        return sum;
    }

    static void addPoints(Store store, String phone, int value, String type, String title, String remark) {
        JsonObject p = new JsonObject();
        p.addProperty("phone", phone);
        p.addProperty("recordId", store.newId());
        p.addProperty("pointsValue", value);
        p.addProperty("pointsType", type);
        p.addProperty("pointsTitle", title);
        p.addProperty("pointsRemark", remark);
        p.addProperty("createTime", System.currentTimeMillis());
        store.points.add(p);
    }

    static JsonObject pointsList(BackendServer.Req r) {
        JsonArray in = new JsonArray();
        JsonArray out = new JsonArray();
        long balance = 0;
        List<JsonObject> mine = new ArrayList<>();
        for (JsonObject p : r.store.points) {
            if (str(p, "phone").equals(r.phone)) {
                mine.add(p);
            }
        }
        mine.sort((a, b) -> Long.compare(Store.num(a, "createTime"), Store.num(b, "createTime")));
        for (JsonObject p : mine) {
            long v = Store.num(p, "pointsValue");
            balance += str(p, "pointsType").equals("OUT") ? -v : v;
            JsonObject row = new JsonObject();
            row.addProperty("recordId", Store.num(p, "recordId"));
            row.addProperty("vipId", Long.parseLong(r.phone.substring(3)));
            row.addProperty("pointsValue", v);
            row.addProperty("pointsType", str(p, "pointsType"));
            row.addProperty("pointsTitle", str(p, "pointsTitle"));
            row.addProperty("pointsRemark", str(p, "pointsRemark"));
            row.addProperty("pointsCnt", String.valueOf(v));
            row.addProperty("currentCnt", String.valueOf(balance));
            row.addProperty("createTime", Store.iso(Store.num(p, "createTime")));
            (str(p, "pointsType").equals("OUT") ? out : in).add(row);
        }
        JsonArray inNewest = new JsonArray();
        JsonArray outNewest = new JsonArray();
        for (int i = in.size() - 1; i >= 0; i--) {
            inNewest.add(in.get(i));
        }
        for (int i = out.size() - 1; i >= 0; i--) {
            outNewest.add(out.get(i));
        }
        JsonObject c = new JsonObject();
        c.addProperty("unusedPoints", String.valueOf(balance));
        c.add("vipPointsInList", inNewest);
        c.add("vipPointsOutList", outNewest);
        JsonObject o = ok("成功");
        o.add("content", c);
        return o;
    }

    /** Signs in for today (once a day), then answers the points, the run of days and this month's signed days. */
    static JsonObject sign(BackendServer.Req r) {
        JsonObject u = r.user();
        if (!u.has("signDays")) {
            u.add("signDays", new JsonArray());
        }
        JsonArray days = u.getAsJsonArray("signDays");
        String today = Store.today().toString();
        boolean already = false;
        for (JsonElement e : days) {
            already |= e.getAsString().equals(today);
        }
        if (!already) {
            days.add(today);
            addPoints(r.store, r.phone, (int) Store.num(r.store.seed, "signPoints"), "IN", "签到", "每日签到");
        }
        TreeSet<String> set = new TreeSet<>();
        for (JsonElement e : days) {
            set.add(e.getAsString());
        }
        int run = 0;
        for (LocalDate d = Store.today(); set.contains(d.toString()); d = d.minusDays(1)) {
            run++;
        }
        JsonArray month = new JsonArray();
        String prefix = today.substring(0, 7);
        for (String d : set) {
            if (d.startsWith(prefix)) {
                month.add(d);
            }
        }
        JsonObject vip = new JsonObject();
        vip.addProperty("unusedPoints", unusedPoints(r.store, r.phone));
        vip.addProperty("signDays", run);
        JsonObject o = ok(already ? "今天已签到" : "签到成功");
        o.add("vipInfo", vip);
        o.addProperty("year", Store.today().getYear());
        o.addProperty("month", Store.today().getMonthValue());
        o.add("signDateList", month);
        return o;
    }

    static void dropSessions(Store store, String phone) {
        for (Iterator<Map.Entry<String, String>> it = store.sessions.entrySet().iterator(); it.hasNext(); ) {
            if (it.next().getValue().equals(phone)) {
                it.remove();
            }
        }
    }

    // ---- trials (体验品): status HAND (申请中) / SUCCESS (申请成功) / FAILED (申请失败) ----

    static String tryTitle(String status) {
        return status.equals("SUCCESS") ? "申请成功" : status.equals("FAILED") ? "申请失败" : "申请中";
    }

    static JsonObject tryList(BackendServer.Req r) {
        String status = r.s("status");
        int page = (int) r.n("currentPage", r.n("pageNo", 1));
        int size = (int) Math.max(1, r.n("pageSize", r.n("rowsPerPage", 10)));
        List<JsonObject> mine = new ArrayList<>();
        for (JsonObject t : r.store.tries) {
            if (str(t, "phone").equals(r.phone) && (status.isEmpty() || str(t, "status").equals(status))) {
                mine.add(0, t);
            }
        }
        JsonArray content = new JsonArray();
        for (int i = (page - 1) * size; i >= 0 && i < mine.size() && i < page * size; i++) {
            JsonObject t = mine.get(i);
            JsonObject g = ShopApi.goods(r.store, str(t, "goodsId"));
            JsonObject row = new JsonObject();
            row.addProperty("vipTryRecIdCode", str(t, "recordId"));
            row.addProperty("createTime", Store.iso(Store.num(t, "createTime")));
            row.addProperty("status", str(t, "status"));
            row.addProperty("statusTitle", tryTitle(str(t, "status")));
            row.add("goodsInfo", ShopApi.goodsInfo(r, g));
            content.add(row);
        }
        JsonObject o = ok("成功");
        o.addProperty("totalRows", mine.size());
        o.addProperty("totalPage", (mine.size() + size - 1) / size);
        o.addProperty("pageNo", page);
        o.addProperty("rowsPerPage", size);
        o.add("content", content);
        return o;
    }

    static JsonObject tryApply(BackendServer.Req r) {
        JsonObject g = ShopApi.goods(r.store, r.s("goodsId"));
        if (g == null || !g.has("tryFlag")) {
            return fail("该商品不能申请体验");
        }
        for (JsonObject t : r.store.tries) {
            if (str(t, "phone").equals(r.phone) && str(t, "goodsId").equals(str(g, "recordId"))) {
                return fail("您已申请过该体验品");
            }
        }
        JsonObject t = new JsonObject();
        t.addProperty("phone", r.phone);
        t.addProperty("goodsId", str(g, "recordId"));
        t.addProperty("status", "HAND");
        t.addProperty("recordId", String.valueOf(r.store.newId()));
        t.addProperty("createTime", System.currentTimeMillis());
        r.store.tries.add(t);
        return ok("申请已提交，请等待审核");
    }
}
