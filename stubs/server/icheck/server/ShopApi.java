// The backend replacement (后台替身) for the iCheck app: goods, addresses, orders, after-sales and payment order strings.
package icheck.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import static icheck.server.BackendServer.fail;
import static icheck.server.BackendServer.ok;
import static icheck.server.BackendServer.paged;
import static icheck.server.Store.str;

/**
 * Order status codes (util/OrderStatus): "0" closed, "1" unpaid, "2" cancelled, "3" awaiting shipment,
 * "4" shipped, "5" awaiting confirmation, "N" finished. List filters: NOPAY = 1, PAYED = 3/4/5, FINISH = N.
 * Payment requests only give order strings for the payment stand-ins; orders stay unpaid.
 */
class ShopApi {

    static void register(BackendServer s) {
        s.api("GOODS_LIST", false, ShopApi::goodsList);
        s.api("GOODS_INFO", false, ShopApi::goodsInfoApi);
        s.api("USER_ADDR_LIST", true, ShopApi::addrList);
        s.api("USER_ADDR_ADD", true, ShopApi::addrAdd);
        s.api("USER_ADDR_DELETE", true, ShopApi::addrDelete);
        s.api("VIP_ORDER", true, ShopApi::order);
        s.api("VIP_ORDER_LIST", true, ShopApi::orderList);
        s.api("VIP_ORDER_INFO", true, ShopApi::orderInfo);
        s.api("VIP_ORDER_CANCEL", true, ShopApi::orderCancel);
        s.api("VIP_ORDER_RECEIVE", true, ShopApi::orderReceive);
        s.api("VIP_ORDER_DISCUSS", true, ShopApi::orderDiscuss);
        s.api("VIP_ORDER_RETURN", true, ShopApi::orderReturn);
        s.api("VIP_RETURN_LIST", true, ShopApi::returnList);
        s.api("ALI_PAY", true, ShopApi::aliPay);
        s.api("WX_PAY", true, ShopApi::wxPay);
    }

    static String money(BigDecimal v) {
        return v.setScale(2, RoundingMode.HALF_UP).toPlainString();
    }

    static BigDecimal price(String s) {
        try {
            return new BigDecimal(s.trim());
        } catch (Exception e) {
            return BigDecimal.ZERO;
        }
    }

    static JsonObject goods(Store store, String id) {
        for (JsonObject g : store.goods) {
            if (str(g, "recordId").equals(id)) {
                return g;
            }
        }
        return null;
    }

    static JsonObject goodsInfo(BackendServer.Req r, JsonObject g) {
        JsonObject c = new JsonObject();
        if (g == null) {
            return c;
        }
        for (String f : new String[]{"recordId", "goodsCode0", "goodsName", "goodsPrice0", "goodsPrice2", "goodsBrief",
                "sendDescription", "goodsContent"}) {
            c.addProperty(f, str(g, f));
        }
        c.addProperty("goodsPrice1", str(g, "goodsPrice0"));
        c.addProperty("goodsCnt0", Store.num(g, "goodsCnt0"));
        c.addProperty("goodsSoldCnt", Store.num(g, "goodsSoldCnt"));
        c.addProperty("goodsDiscussCnt", Store.num(g, "goodsDiscussCnt"));
        c.addProperty("goodsImageUrl0", Store.url(r.base, str(g, "goodsImageUrl0")));
        boolean tryGoods = g.has("tryFlag");
        boolean applied = false;
        for (JsonObject t : r.store.tries) {
            applied |= str(t, "phone").equals(r.phone) && str(t, "goodsId").equals(str(g, "recordId"));
        }
        c.addProperty("isCanApply", tryGoods && !applied);
        c.addProperty("applyMemo", str(g, "applyMemo"));
        return c;
    }

    static JsonObject goodsList(BackendServer.Req r) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject g : r.store.goods) {
            if (r.s("goodsType").isEmpty() || str(g, "goodsType").equals(r.s("goodsType"))) {
                list.add(g);
            }
        }
        int size = (int) Math.max(1, r.n("pageSize", Math.max(1, list.size())));
        int page = (int) Math.max(1, r.n("currentPage", 1));
        JsonArray content = new JsonArray();
        for (int i = (page - 1) * size; i < list.size() && i < page * size; i++) {
            content.add(goodsInfo(r, list.get(i)));
        }
        return paged(page, size, list.size(), content);
    }

    static JsonObject goodsInfoApi(BackendServer.Req r) {
        JsonObject g = goods(r.store, r.s("goodsId"));
        JsonObject o = g == null ? fail("商品不存在") : ok("成功");
        o.add("content", goodsInfo(r, g));
        return o;
    }

    // ---- addresses (the request names name/city/addr are the list's contacts/stat/addrs) ----

    static List<JsonObject> addresses(BackendServer.Req r) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject a : r.store.addresses) {
            if (str(a, "phone").equals(r.phone)) {
                list.add(a);
            }
        }
        return list;
    }

    static JsonObject addrList(BackendServer.Req r) {
        JsonArray content = new JsonArray();
        for (JsonObject a : addresses(r)) {
            JsonObject row = new JsonObject();
            for (String f : new String[]{"recordId", "contacts", "prov", "stat", "dist", "subdist", "addrs"}) {
                row.addProperty(f, str(a, f));
            }
            row.addProperty("phone", str(a, "mobile"));
            row.addProperty("defaultFlag", a.get("defaultFlag").getAsBoolean());
            content.add(row);
        }
        JsonObject o = ok("成功");
        o.add("content", content);
        return o;
    }

    static JsonObject addrAdd(BackendServer.Req r) {
        String name = r.s("name");
        String mobile = r.s("phone");
        String addr = r.s("addr");
        if (name.isEmpty() || name.length() > 10) {
            return fail("请输入收货人姓名(10字以内)");
        }
        if (!mobile.matches("\\d{11}")) {
            return fail("请输入正确的手机号");
        }
        if (r.s("prov").isEmpty()) {
            return fail("请选择所在地区");
        }
        if (addr.isEmpty() || addr.length() > 50) {
            return fail("请输入详细地址(50字以内)");
        }
        List<JsonObject> mine = addresses(r);
        JsonObject a = null;
        if (!r.s("recordId").isEmpty()) {
            for (JsonObject x : mine) {
                if (str(x, "recordId").equals(r.s("recordId"))) {
                    a = x;
                }
            }
            if (a == null) {
                return fail("地址不存在");
            }
        } else {
            a = new JsonObject();
            a.addProperty("recordId", String.valueOf(r.store.newId()));
            a.addProperty("phone", r.phone);
            a.addProperty("defaultFlag", false);
            r.store.addresses.add(a);
        }
        a.addProperty("contacts", name);
        a.addProperty("mobile", mobile);
        a.addProperty("prov", r.s("prov"));
        a.addProperty("stat", r.s("city"));
        a.addProperty("dist", r.s("dist"));
        a.addProperty("subdist", r.s("subdist"));
        a.addProperty("addrs", addr);
        boolean makeDefault = r.s("defaultFlag").equals("true") || mine.isEmpty();
        if (makeDefault) {
            for (JsonObject x : mine) {
                x.addProperty("defaultFlag", false);
            }
            a.addProperty("defaultFlag", true);
        } else if (a.get("defaultFlag").getAsBoolean()) {
            a.addProperty("defaultFlag", false);
            if (mine.size() > 1) {
                mine.get(mine.get(0) == a ? 1 : 0).addProperty("defaultFlag", true);
            } else {
                a.addProperty("defaultFlag", true);
            }
        }
        return ok("保存成功");
    }

    static JsonObject addrDelete(BackendServer.Req r) {
        List<JsonObject> mine = addresses(r);
        for (JsonObject a : mine) {
            if (str(a, "recordId").equals(r.s("recordId"))) {
                r.store.addresses.remove(a);
                mine.remove(a);
                if (a.get("defaultFlag").getAsBoolean() && !mine.isEmpty()) {
                    mine.get(0).addProperty("defaultFlag", true);
                }
                return ok("删除成功");
            }
        }
        return fail("地址不存在");
    }

    // ---- orders ----

    /** Makes an unpaid order from lines [{goodsId, goodsCnt0}] at the goods' current prices (stock not touched). */
    static JsonObject newOrder(Store store, String phone, JsonObject delivery, JsonArray lines, long createTime) {
        JsonObject o = new JsonObject();
        long id = store.newId();
        o.addProperty("recordId", String.valueOf(id));
        o.addProperty("orderCode", "DD" + Store.day(createTime).replace("-", "") + id);
        o.addProperty("phone", phone);
        o.addProperty("orderStatus", "1");
        o.addProperty("payType", "");
        o.addProperty("createTime", createTime);
        o.addProperty("deliveryCont", str(delivery, "deliveryCont"));
        o.addProperty("deliveryAdds", str(delivery, "deliveryAdds"));
        o.addProperty("deliveryPhone", str(delivery, "deliveryPhone"));
        o.addProperty("expressCoName", "");
        o.addProperty("expressCoId", "");
        o.addProperty("returnFlag", "0");
        BigDecimal expFee = price(str(store.seed, "expFee"));
        o.addProperty("expFee", money(expFee));
        BigDecimal total = expFee;
        JsonArray goodsList = new JsonArray();
        for (JsonElement e : lines) {
            JsonObject line = e.getAsJsonObject();
            JsonObject g = goods(store, str(line, "goodsId"));
            long cnt = Store.num(line, "goodsCnt0");
            JsonObject l = new JsonObject();
            l.addProperty("recordId", String.valueOf(store.newId()));
            l.addProperty("goodsId", str(g, "recordId"));
            l.addProperty("goodsName", str(g, "goodsName"));
            l.addProperty("goodsCode0", str(g, "goodsCode0"));
            l.addProperty("goodsPrice1", str(g, "goodsPrice0"));
            l.addProperty("goodsPrice2", str(g, "goodsPrice2"));
            l.addProperty("goodsCnt0", String.valueOf(cnt));
            l.addProperty("goodsImageUrl0", str(g, "goodsImageUrl0"));
            l.addProperty("isDiscussed", "0");
            goodsList.add(l);
            total = total.add(price(str(g, "goodsPrice2")).multiply(BigDecimal.valueOf(cnt)));
        }
        o.add("lines", goodsList);
        o.addProperty("totalPrice", money(total));
        store.orders.add(o);
        return o;
    }

    static JsonObject order(BackendServer.Req r) {
        if (r.s("deliveryCont").isEmpty() || r.s("deliveryAdds").isEmpty() || r.s("deliveryPhone").isEmpty()) {
            return fail("请填写收货信息");
        }
        JsonArray ids = r.p.has("goodsId") && r.p.get("goodsId").isJsonArray() ? r.p.getAsJsonArray("goodsId") : new JsonArray();
        JsonArray cnts = r.p.has("goodsCnt0") && r.p.get("goodsCnt0").isJsonArray() ? r.p.getAsJsonArray("goodsCnt0") : new JsonArray();
        if (ids.size() == 0 || ids.size() != cnts.size()) {
            return fail("请选择商品");
        }
        JsonArray lines = new JsonArray();
        for (int i = 0; i < ids.size(); i++) {
            JsonObject g = goods(r.store, ids.get(i).getAsString());
            long cnt;
            try {
                cnt = Long.parseLong(cnts.get(i).getAsString().trim());
            } catch (NumberFormatException e) {
                cnt = 0;
            }
            if (g == null) {
                return fail("商品不存在");
            }
            if (cnt < 1 || cnt > Store.num(g, "goodsCnt0")) {
                return fail(str(g, "goodsName") + " 库存不足");
            }
            JsonObject line = new JsonObject();
            line.addProperty("goodsId", str(g, "recordId"));
            line.addProperty("goodsCnt0", cnt);
            lines.add(line);
        }
        for (JsonElement e : lines) {
            JsonObject g = goods(r.store, str(e.getAsJsonObject(), "goodsId"));
            g.addProperty("goodsCnt0", Store.num(g, "goodsCnt0") - Store.num(e.getAsJsonObject(), "goodsCnt0"));
        }
        JsonObject o = newOrder(r.store, r.phone, r.p, lines, System.currentTimeMillis());
        InfoApi.message(r.store, r.phone, 1, "订单已提交",
                "<p>订单 " + str(o, "orderCode") + " 已提交，应付 " + str(o, "totalPrice") + " 元。</p>");
        JsonObject out = ok("下单成功");
        out.addProperty("orderCode", str(o, "orderCode"));
        out.addProperty("orderId", str(o, "recordId"));
        return out;
    }

    static JsonObject myOrder(BackendServer.Req r, String id) {
        for (JsonObject o : r.store.orders) {
            if (str(o, "recordId").equals(id) && str(o, "phone").equals(r.phone)) {
                return o;
            }
        }
        return null;
    }

    static JsonArray lines(BackendServer.Req r, JsonObject o) {
        JsonArray out = new JsonArray();
        for (JsonElement e : o.getAsJsonArray("lines")) {
            JsonObject l = e.getAsJsonObject().deepCopy();
            l.addProperty("goodsImageUrl0", Store.url(r.base, str(l, "goodsImageUrl0")));
            l.remove("isDiscussed");
            out.add(l);
        }
        return out;
    }

    static boolean matches(String status, String filter) {
        switch (filter) {
            case "NOPAY":
                return status.equals("1");
            case "PAYED":
                return status.equals("3") || status.equals("4") || status.equals("5");
            case "FINISH":
                return status.equals("N");
            default:
                return true;
        }
    }

    static JsonObject orderList(BackendServer.Req r) {
        int page = (int) Math.max(1, r.n("currentPage", 1));
        int size = (int) Math.max(1, r.n("pageSize", 5));
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject o : r.store.orders) {
            if (str(o, "phone").equals(r.phone) && matches(str(o, "orderStatus"), r.s("orderStatus"))) {
                list.add(o);
            }
        }
        list.sort((a, b) -> Long.compare(Store.num(b, "createTime"), Store.num(a, "createTime")));
        JsonArray content = new JsonArray();
        for (int i = (page - 1) * size; i < list.size() && i < page * size; i++) {
            JsonObject o = list.get(i);
            JsonObject row = new JsonObject();
            for (String f : new String[]{"recordId", "orderCode", "orderStatus", "totalPrice", "returnFlag"}) {
                row.addProperty(f, str(o, f));
            }
            row.addProperty("isDiscussed2", str(o.getAsJsonArray("lines").get(0).getAsJsonObject(), "isDiscussed"));
            row.add("goodsList", lines(r, o));
            content.add(row);
        }
        return paged(page, size, list.size(), content);
    }

    static JsonObject orderInfo(BackendServer.Req r) {
        JsonObject o = myOrder(r, r.s("orderId"));
        JsonObject c = new JsonObject();
        if (o == null) {
            JsonObject out = fail("订单不存在");
            out.add("content", c);
            return out;
        }
        for (String f : new String[]{"recordId", "orderCode", "orderStatus", "totalPrice", "deliveryCont", "deliveryAdds",
                "deliveryPhone", "expressCoName", "expressCoId", "expFee", "payType", "returnFlag"}) {
            c.addProperty(f, str(o, f));
        }
        c.add("createTime", Store.time(Store.num(o, "createTime")));
        c.add("goodsList", lines(r, o));
        JsonObject out = ok("成功");
        out.add("content", c);
        return out;
    }

    static JsonObject orderCancel(BackendServer.Req r) {
        JsonObject o = myOrder(r, r.s("recordId"));
        if (o == null || !str(o, "orderStatus").equals("1")) {
            return fail("该订单不能取消");
        }
        o.addProperty("orderStatus", "2");
        for (JsonElement e : o.getAsJsonArray("lines")) {
            JsonObject g = goods(r.store, str(e.getAsJsonObject(), "goodsId"));
            if (g != null) {
                g.addProperty("goodsCnt0", Store.num(g, "goodsCnt0") + Store.num(e.getAsJsonObject(), "goodsCnt0"));
            }
        }
        return ok("订单已取消");
    }

    static JsonObject orderReceive(BackendServer.Req r) {
        JsonObject o = myOrder(r, r.s("orderId"));
        String st = o == null ? "" : str(o, "orderStatus");
        if (!st.equals("3") && !st.equals("4") && !st.equals("5")) {
            return fail("该订单不能确认收货");
        }
        o.addProperty("orderStatus", "N");
        return ok("已确认收货");
    }

    static JsonObject orderDiscuss(BackendServer.Req r) {
        for (JsonObject o : r.store.orders) {
            if (!str(o, "phone").equals(r.phone)) {
                continue;
            }
            for (JsonElement e : o.getAsJsonArray("lines")) {
                JsonObject l = e.getAsJsonObject();
                if (str(l, "recordId").equals(r.s("recordId")) && str(l, "goodsId").equals(r.s("goodsId"))) {
                    if (!str(o, "orderStatus").equals("N")) {
                        return fail("订单完成后才能点赞");
                    }
                    if (str(l, "isDiscussed").equals("1")) {
                        return fail("您已经点过赞了");
                    }
                    l.addProperty("isDiscussed", "1");
                    JsonObject g = goods(r.store, str(l, "goodsId"));
                    if (g != null) {
                        g.addProperty("goodsDiscussCnt", Store.num(g, "goodsDiscussCnt") + 1);
                    }
                    return ok("点赞成功");
                }
            }
        }
        return fail("订单商品不存在");
    }

    static JsonObject orderReturn(BackendServer.Req r) {
        JsonObject o = myOrder(r, r.s("orderId"));
        if (o == null || !str(o, "orderStatus").equals("N")) {
            return fail("该订单不能申请售后");
        }
        if (str(o, "returnFlag").equals("1")) {
            return fail("该订单已申请过售后");
        }
        if (!r.s("returnType").equals("0") && !r.s("returnType").equals("1")) {
            return fail("请选择售后类型");
        }
        if (r.s("createRemark").length() > 100) {
            return fail("说明不能超过100字");
        }
        JsonArray ids = r.p.has("goodsId") && r.p.get("goodsId").isJsonArray() ? r.p.getAsJsonArray("goodsId") : new JsonArray();
        JsonArray cnts = r.p.has("goodsCnt1") && r.p.get("goodsCnt1").isJsonArray() ? r.p.getAsJsonArray("goodsCnt1") : new JsonArray();
        if (ids.size() == 0 || ids.size() != cnts.size()) {
            return fail("请选择商品");
        }
        JsonArray goodsList = new JsonArray();
        BigDecimal total = BigDecimal.ZERO;
        for (int i = 0; i < ids.size(); i++) {
            JsonObject line = null;
            for (JsonElement e : o.getAsJsonArray("lines")) {
                if (str(e.getAsJsonObject(), "goodsId").equals(ids.get(i).getAsString())) {
                    line = e.getAsJsonObject();
                }
            }
            long cnt;
            try {
                cnt = Long.parseLong(cnts.get(i).getAsString().trim());
            } catch (NumberFormatException e) {
                cnt = 0;
            }
            if (line == null || cnt < 1 || cnt > Store.num(line, "goodsCnt0")) {
                return fail("售后数量不正确");
            }
            JsonObject g = new JsonObject();
            g.addProperty("recordId", str(line, "recordId"));
            g.addProperty("goodsId", str(line, "goodsId"));
            g.addProperty("goodsName1", str(line, "goodsName"));
            g.addProperty("goodsCode0", str(line, "goodsCode0"));
            g.addProperty("goodsPrice1", str(line, "goodsPrice1"));
            g.addProperty("goodsPrice2", str(line, "goodsPrice2"));
            g.addProperty("goodsCnt1", String.valueOf(cnt));
            g.addProperty("goodsImageUrl0", str(line, "goodsImageUrl0"));
            goodsList.add(g);
            total = total.add(price(str(line, "goodsPrice2")).multiply(BigDecimal.valueOf(cnt)));
        }
        JsonObject ret = new JsonObject();
        ret.addProperty("recordId", String.valueOf(r.store.newId()));
        ret.addProperty("phone", r.phone);
        ret.addProperty("orderCode", str(o, "orderCode"));
        ret.addProperty("totalPrice", money(total));
        ret.addProperty("auditStatus", "W");
        ret.addProperty("returnType", r.s("returnType"));
        ret.addProperty("createRemark", r.s("createRemark"));
        ret.addProperty("createTime", System.currentTimeMillis());
        ret.add("goodsList", goodsList);
        r.store.returns.add(ret);
        o.addProperty("returnFlag", "1");
        return ok("已提交，等待审核");
    }

    /** After-sales requests, newest first; auditStatus "Y" approved, "N" rejected, "W" under review. */
    static JsonObject returnList(BackendServer.Req r) {
        int page = (int) Math.max(1, r.n("currentPage", 1));
        int size = (int) Math.max(1, r.n("pageSize", 5));
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject x : r.store.returns) {
            if (str(x, "phone").equals(r.phone)) {
                list.add(0, x);
            }
        }
        JsonArray content = new JsonArray();
        for (int i = (page - 1) * size; i < list.size() && i < page * size; i++) {
            JsonObject x = list.get(i);
            JsonObject row = new JsonObject();
            for (String f : new String[]{"recordId", "orderCode", "totalPrice", "auditStatus"}) {
                row.addProperty(f, str(x, f));
            }
            row.add("createTime", Store.time(Store.num(x, "createTime")));
            JsonArray goodsList = new JsonArray();
            for (JsonElement e : x.getAsJsonArray("goodsList")) {
                JsonObject g = e.getAsJsonObject().deepCopy();
                g.addProperty("goodsImageUrl0", Store.url(r.base, str(g, "goodsImageUrl0")));
                goodsList.add(g);
            }
            row.add("goodsList", goodsList);
            content.add(row);
        }
        return paged(page, size, list.size(), content);
    }

    // ---- payment order strings (the order stays unpaid) ----

    /** The order to pay: a goods order (outTradeNo) or a new VIP purchase (orderType VIP-APP-PU); error text otherwise. */
    private static Object payable(BackendServer.Req r, String payType) {
        if (r.p.has("orderType")) {
            JsonObject product = r.store.seed.getAsJsonObject("vipProduct");
            if (!r.s("orderType").equals("VIP-APP-PU") || !r.s("orderIdCode").equals(str(product, "puCode"))) {
                return "会员产品不存在";
            }
            if (r.n("recVersion", 0) != Store.num(product, "puInfoVer")) {
                return "会员产品信息已更新，请刷新后重试";
            }
            JsonObject o = new JsonObject();
            long id = r.store.newId();
            o.addProperty("recordId", String.valueOf(id));
            o.addProperty("orderCode", "VIP" + Store.day(System.currentTimeMillis()).replace("-", "") + id);
            o.addProperty("phone", r.phone);
            o.addProperty("orderStatus", "1");
            o.addProperty("payType", payType);
            o.addProperty("totalPrice", str(product, "price"));
            o.addProperty("subject", str(product, "title"));
            o.addProperty("createTime", System.currentTimeMillis());
            r.store.vipOrders.add(o);
            return o;
        }
        JsonObject o = myOrder(r, r.s("outTradeNo"));
        if (o == null) {
            return "订单不存在";
        }
        if (!str(o, "orderStatus").equals("1")) {
            return "该订单不是待付款状态";
        }
        o.addProperty("payType", payType);
        return o;
    }

    static String sha256(String s) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("SHA-256").digest(s.getBytes(StandardCharsets.UTF_8))) {
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    static JsonObject aliPay(BackendServer.Req r) {
        Object x = payable(r, "ALIPAY");
        JsonObject out;
        if (x instanceof String) {
            out = fail((String) x);
            out.addProperty("orderInfo", "");
            out.addProperty("signCode", "");
            return out;
        }
        JsonObject o = (JsonObject) x;
        String subject = o.has("subject") ? str(o, "subject") : str(o.getAsJsonArray("lines").get(0).getAsJsonObject(), "goodsName");
        JsonObject biz = new JsonObject();
        biz.addProperty("out_trade_no", str(o, "orderCode"));
        biz.addProperty("total_amount", str(o, "totalPrice"));
        biz.addProperty("subject", subject);
        String orderInfo = "app_id=" + str(r.store.seed.getAsJsonObject("pay"), "aliAppId") + "&biz_content=" + biz
                + "&charset=utf-8&method=alipay.trade.app.pay&sign_type=RSA2&timestamp=" + Store.iso(System.currentTimeMillis())
                + "&version=1.0";
        out = ok("成功");
        out.addProperty("orderInfo", orderInfo);
        // Unlike Alipay's RSA2 scheme, which the sign_type in orderInfo names and which needs a
        // Base64 RSA private-key signature, signCode here is the lowercase SHA-256 hex digest of
        // orderInfo followed by the seed's signKey, so Alipay would reject it.
        out.addProperty("signCode", sha256(orderInfo + str(r.store.seed.getAsJsonObject("pay"), "signKey")));
        return out;
    }

    static JsonObject wxPay(BackendServer.Req r) {
        Object x = payable(r, "WXPAY");
        if (x instanceof String) {
            return fail((String) x);
        }
        JsonObject o = (JsonObject) x;
        JsonObject pay = r.store.seed.getAsJsonObject("pay");
        Map<String, String> p = new TreeMap<>();
        p.put("appid", str(pay, "wxAppId"));
        p.put("partnerid", str(pay, "wxMchId"));
        // The prepay id is built here from random hex and the order's recordId, whereas WeChat Pay
        // issues prepay_id from its unified order call; nothing is sent to WeChat, so it does not
        // know this id.
        p.put("prepayid", "wx" + Store.randomHex(8) + str(o, "recordId"));
        p.put("noncestr", Store.randomHex(8));
        p.put("timestamp", String.valueOf(System.currentTimeMillis() / 1000));
        p.put("package", "Sign=WXPay");
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> e : p.entrySet()) {
            sb.append(e.getKey()).append('=').append(e.getValue()).append('&');
        }
        sb.append("key=").append(str(pay, "signKey"));
        JsonObject c = new JsonObject();
        c.addProperty("return_code", "SUCCESS");
        c.addProperty("result_code", "SUCCESS");
        c.addProperty("appid", p.get("appid"));
        c.addProperty("mch_id", p.get("partnerid"));
        c.addProperty("prepay_id", p.get("prepayid"));
        c.addProperty("nonce_str", p.get("noncestr"));
        c.addProperty("timestamp", p.get("timestamp"));
        c.addProperty("packageValue", p.get("package"));
        // WeChat Pay's MD5 sign is the uppercase MD5 of the key-sorted string ending in key=; here
        // it is the first 32 hex digits of SHA-256, uppercased, which has the same length and form
        // but a different value.
        c.addProperty("sign", sha256(sb.toString()).substring(0, 32).toUpperCase());
        JsonObject out = ok("成功");
        out.add("content", c);
        return out;
    }
}
