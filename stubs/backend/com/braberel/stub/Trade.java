/*
 * Backend replacement (a stand-in for the app's server), written from the client's calls.
 * Trade: wallets (wallet/balance), orders and vouchers (order/listV2, order/history, order/send,
 * order/refund_apply), purchases (pay/check_goods, pay/buy, pay/alipay, pay/alipayWap,
 * pay/payStauts, and the Alipay notification that completes a pending payment) and the member
 * cards of a user (card/wallet), all computed from and written back to the data.
 */
package com.braberel.stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import static com.braberel.stub.Data.blank;
import static com.braberel.stub.Data.d;
import static com.braberel.stub.Data.i;
import static com.braberel.stub.Data.money;
import static com.braberel.stub.Data.s;

/**
 * Keeps wallets, orders, pending payments and member cards in the shared data and writes every
 * change back into it. The accounts field must be set before any call that takes a uuid, because
 * each of them resolves the user through it. Wallet money is spent from the entries that expire
 * soonest. A purchase passes refuse, then is debited and issued as orders holding paid vouchers.
 * An Alipay purchase that the wallet cannot cover leaves a WAIT payment: alipayPaid completes it,
 * and payStatus reports it. Seen randomValues live only in memory, so a restart forgets them.
 */
class Trade {

    private final Data data;
    private final Catalog catalog;
    Accounts accounts;
    /** randomValue of each purchase request already served, per user: a repeated one is a duplicate submit. */
    private final Set<String> randomValues = new HashSet<>();

    Trade(Data data, Catalog catalog) {
        this.data = data;
        this.catalog = catalog;
    }

    // ---- wallet: sub-accounts with an optional expiry date ----

    private List<JsonObject> entries(String user) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject w : data.all("wallets")) {
            if (user.equals(s(w, "user")) && d(w, "amount") > 0.004 && !Data.past(s(w, "loseDate"))) out.add(w);
        }
        // money that expires soonest is spent first
        out.sort(Comparator.comparing((JsonObject w) -> blank(s(w, "loseDate")) ? "9999" : s(w, "loseDate")));
        return out;
    }

    double balance(String user) {
        double sum = 0;
        for (JsonObject w : entries(user)) sum += d(w, "amount");
        return Math.round(sum * 100) / 100.0;
    }

    private void debit(String user, double amount) {
        for (JsonObject w : entries(user)) {
            if (amount <= 0.004) break;
            double take = Math.min(amount, d(w, "amount"));
            w.addProperty("amount", Math.round((d(w, "amount") - take) * 100) / 100.0);
            amount -= take;
        }
    }

    private void credit(String user, double amount) {
        JsonObject w = new JsonObject();
        w.addProperty("user", user);
        w.addProperty("amount", Math.round(amount * 100) / 100.0);
        w.addProperty("loseDate", "");
        data.list("wallets").add(w);
    }

    /** "sum,date|sum,date": the sub-balances that have an expiry date, soonest first. */
    private String subAccountLose(String user) {
        StringBuilder sb = new StringBuilder();
        for (JsonObject w : entries(user)) {
            if (blank(s(w, "loseDate"))) continue;
            if (sb.length() > 0) sb.append('|');
            sb.append(money(d(w, "amount"))).append(',').append(s(w, "loseDate"));
        }
        return sb.toString();
    }

    /** wallet/balance: WallegeResponse for the shop host, {code,sum} for mobile.example (BalanceTask). */
    JsonObject wallet(JsonObject req, boolean sumOnly) {
        JsonObject user = accounts.userOf(s(req, "uuid"));
        if (user == null) return Data.code(Accounts.EXPIRED);
        JsonObject r = Data.code("200");
        String id = s(user, "id");
        if (sumOnly) {
            r.addProperty("sum", money(balance(id)));
        } else {
            r.addProperty("balance", money(balance(id)));
            r.addProperty("subAccountLose", subAccountLose(id));
        }
        return r;
    }

    // ---- orders ----

    /** The user's orders; a paid voucher past its date becomes expired (E). */
    private List<JsonObject> ordersOf(String user) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject o : data.all("orders")) {
            if (!user.equals(s(o, "user"))) continue;
            for (JsonObject v : vouchers(o)) {
                if ("S".equals(s(v, "status")) && Data.past(s(o, "loseDate"))) {
                    v.addProperty("status", "E");
                    v.addProperty("lastUpdateDate", s(o, "loseDate"));
                }
            }
            out.add(o);
        }
        out.sort(Comparator.comparing((JsonObject o) -> String.valueOf(s(o, "createDate"))).reversed());
        return out;
    }

    private static List<JsonObject> vouchers(JsonObject order) {
        List<JsonObject> out = new ArrayList<>();
        JsonArray a = order.getAsJsonArray("vouchers");
        if (a != null) for (JsonElement e : a) out.add(e.getAsJsonObject());
        return out;
    }

    /** One TrxorderGoods: the purchase line itself (voucher null, with its vouchers as orders) or one voucher. */
    private JsonObject line(JsonObject order, JsonObject voucher) {
        JsonObject goods = data.find("goods", "goodsid", s(order, "goodsId"));
        JsonObject brand = goods == null ? null : data.find("brands", "id", s(goods, "brandid"));
        List<JsonObject> vs = vouchers(order);
        JsonObject o = new JsonObject();
        o.addProperty("trxOrderId", s(order, "id"));
        o.addProperty("goodsId", s(order, "goodsId"));
        o.addProperty("goodsTitle", s(goods, "title"));
        o.addProperty("goodsName", s(goods, "goodsname"));
        o.addProperty("goodsDTPicUrl", s(goods, "imgurl"));
        o.addProperty("merchantName", s(brand, "name"));
        o.addProperty("goodsPayPrice", money(d(order, "price")));
        o.addProperty("voucherType", blank(s(goods, "voucherType")) ? "0" : s(goods, "voucherType"));
        o.addProperty("createDate", s(order, "createDate"));
        o.addProperty("loseDate", s(order, "loseDate"));
        if (voucher != null) {
            o.addProperty("trxorderGoodsId", s(voucher, "id"));
            o.addProperty("trxorderGoodsSn", s(voucher, "id"));
            o.addProperty("voucherCode", s(voucher, "code"));
            o.addProperty("goodsTrxStatus", s(voucher, "status"));
            o.addProperty("usedDate", s(voucher, "usedDate"));
            o.addProperty("lastUpdateDate", blank(s(voucher, "lastUpdateDate")) ? s(order, "createDate") : s(voucher, "lastUpdateDate"));
            return o;
        }
        String status = vs.isEmpty() ? "S" : s(vs.get(0), "status");
        for (JsonObject v : vs) if ("R".equals(s(v, "status")) && !"S".equals(status)) status = "R";
        for (JsonObject v : vs) if ("S".equals(s(v, "status"))) status = "S";
        o.addProperty("trxorderGoodsId", s(order, "id"));
        o.addProperty("trxorderGoodsSn", s(order, "id"));
        o.addProperty("voucherCode", vs.isEmpty() ? null : s(vs.get(0), "code"));
        o.addProperty("goodsTrxStatus", status);
        o.addProperty("lastUpdateDate", s(order, "createDate"));
        if (goods != null) {
            o.add("goods", catalog.goodsJson(goods));
            JsonArray branches = new JsonArray();
            for (String id : Data.strings(goods, "stores")) {
                JsonObject b = catalog.branch(id);
                if (b != null) branches.add(catalog.branchJson(b, null));
            }
            o.add("branch_list", branches);
        }
        JsonArray subs = new JsonArray();
        for (JsonObject v : vs) subs.add(line(order, v));
        o.add("orders", subs);
        return o;
    }

    private JsonObject listResponse(String user, List<JsonObject> rs, int offset) {
        JsonObject r = Data.code("200");
        JsonArray a = new JsonArray();
        for (int k = Math.max(0, offset); k < rs.size(); k++) a.add(rs.get(k));
        r.addProperty("pageSize", String.valueOf(a.size()));
        r.addProperty("rowsOffset", String.valueOf(offset));
        r.addProperty("totalRows", String.valueOf(rs.size()));
        r.addProperty("balance", money(balance(user)));
        r.add("rs", a);
        return r;
    }

    /** order/listV2 (and the order part of sys/init): purchases that still hold a usable or refunding voucher. */
    JsonObject current(JsonObject user) {
        if (user == null) return Data.code(Accounts.EXPIRED);
        List<JsonObject> rs = new ArrayList<>();
        for (JsonObject o : ordersOf(s(user, "id"))) {
            for (JsonObject v : vouchers(o)) {
                if ("S".equals(s(v, "status")) || "R".equals(s(v, "status"))) {
                    rs.add(line(o, null));
                    break;
                }
            }
        }
        return listResponse(s(user, "id"), rs, 0);
    }

    /** order/history: the used, commented, expired and refunded vouchers, latest first. */
    JsonObject history(JsonObject req) {
        JsonObject user = accounts.userOf(s(req, "uuid"));
        if (user == null) return Data.code(Accounts.EXPIRED);
        List<JsonObject> rs = new ArrayList<>();
        for (JsonObject o : ordersOf(s(user, "id"))) {
            for (JsonObject v : vouchers(o)) {
                if ("UCED".contains(String.valueOf(s(v, "status")))) rs.add(line(o, v));
            }
        }
        rs.sort(Comparator.comparing((JsonObject l) -> String.valueOf(s(l, "lastUpdateDate"))).reversed());
        return listResponse(s(user, "id"), rs, i(req, "rowsOffset"));
    }

    private JsonObject orderOf(JsonObject user, String id) {
        JsonObject o = data.find("orders", "id", id);
        return o != null && s(user, "id").equals(s(o, "user")) ? o : null;
    }

    /** order/send: SMS the merchant codes of a merchant-code purchase (voucherType "2") to the user's mobile. */
    JsonObject sendMerchantCode(JsonObject req) {
        JsonObject user = accounts.userOf(s(req, "uuid"));
        if (user == null) return Data.code(Accounts.EXPIRED);
        String id = s(req, "trxorderGoodsId");
        JsonObject order = orderOf(user, id);
        List<JsonObject> vs = new ArrayList<>();
        if (order == null) { // a voucher id
            for (JsonObject o : ordersOf(s(user, "id"))) {
                for (JsonObject v : vouchers(o)) if (String.valueOf(id).equals(s(v, "id"))) { order = o; vs.add(v); }
            }
        } else {
            vs = vouchers(order);
        }
        if (order == null) return Data.code("1303");
        JsonObject goods = data.find("goods", "goodsid", s(order, "goodsId"));
        if (!"2".equals(s(goods, "voucherType"))) return Data.code("1302");
        if (!Accounts.isMobile(s(user, "tel"))) return Data.code(Accounts.NO_USER);
        StringBuilder codes = new StringBuilder();
        for (JsonObject v : vs) {
            if ("S".equals(s(v, "status"))) codes.append(codes.length() > 0 ? "、" : "").append(s(v, "code"));
        }
        if (codes.length() == 0) return Data.code("1302");
        accounts.sms(s(user, "tel"), "【" + s(goods, "title") + "】商家验证码：" + codes, null);
        return Data.code("200");
    }

    /**
     * order/refund_apply: each requested voucher of the purchase that is still paid and refundable is
     * refunded. What was paid from the wallet goes back to it at once (D, refunded); what was paid
     * through Alipay goes back to the bank later (R, refunding). The answer maps every voucher id to
     * "1" or an error code, plus the refreshed order list under "orderList".
     */
    JsonObject refund(JsonObject req) {
        JsonObject user = accounts.userOf(s(req, "uuid"));
        List<String> ids = Data.strings(req, "trxGoodsIds");
        JsonObject r = Data.code(user == null ? Accounts.EXPIRED : "200");
        if (user == null) {
            for (String id : ids) r.addProperty(id, Accounts.EXPIRED);
            return r;
        }
        JsonObject order = orderOf(user, s(req, "trxorderGoodsId"));
        JsonObject goods = order == null ? null : data.find("goods", "goodsid", s(order, "goodsId"));
        for (String id : ids) {
            JsonObject v = null;
            if (order != null) for (JsonObject x : vouchers(order)) if (id.equals(s(x, "id"))) v = x;
            String status = s(v, "status");
            String result;
            if (v == null) result = "1204";
            else if ("D".equals(status)) result = "1202";
            else if ("R".equals(status)) result = "1206";
            else if (!"S".equals(status) || !"1".equals(s(goods, "refund"))) result = "1201";
            else {
                double price = d(order, "price");
                double fromWallet = Math.min(price, d(order, "balancePaid") - d(order, "balanceRefunded"));
                if (fromWallet > 0.004) {
                    credit(s(user, "id"), fromWallet);
                    order.addProperty("balanceRefunded", d(order, "balanceRefunded") + fromWallet);
                }
                v.addProperty("status", fromWallet >= price - 0.004 ? "D" : "R");
                v.addProperty("lastUpdateDate", Data.now());
                v.add("refundReasons", Data.array(Data.strings(req, "refundDesTypes")));
                result = "1";
            }
            r.addProperty(id, result);
        }
        r.add("orderList", current(user));
        return r;
    }

    // ---- purchases ----

    private int bought(String user, String goodsId) {
        int n = 0;
        for (JsonObject o : ordersOf(user)) {
            if (!goodsId.equals(s(o, "goodsId"))) continue;
            for (JsonObject v : vouchers(o)) if (!"D".equals(s(v, "status"))) n++;
        }
        return n;
    }

    /** How many more of the goods the user may buy now: the per-user limit (max, 0 = none) and the stock. */
    private int allowance(String user, JsonObject goods) {
        int stock = i(goods, "stock");
        int max = i(goods, "max");
        int left = max > 0 ? max - bought(user, s(goods, "goodsid")) : Integer.MAX_VALUE;
        return Math.max(0, Math.min(stock, left));
    }

    private static boolean onSale(JsonObject goods) {
        return goods != null && !Data.past(s(goods, "endtime"));
    }

    /** pay/check_goods: the goods, how many the user may buy, the wallet balance and the bound mobile. */
    JsonObject checkGoods(JsonObject req) {
        JsonObject user = accounts.userOf(s(req, "uuid"));
        if (user == null) return Data.code(Accounts.EXPIRED);
        JsonObject goods = data.find("goods", "goodsid", s(req, "goodsId"));
        if (!onSale(goods)) return Data.code("1114");
        JsonObject r = Data.code("200");
        r.addProperty("count", 0);
        r.addProperty("allowBuyCount", allowance(s(user, "id"), goods));
        r.addProperty("total", 0.0);
        r.addProperty("balance", balance(s(user, "id")));
        r.addProperty("pay_prices", 0.0);
        r.addProperty("pay_type", 0);
        r.addProperty("tel", Accounts.isMobile(s(user, "tel")) ? s(user, "tel") : "");
        r.add("goods", catalog.goodsJson(goods));
        return r;
    }

    private static JsonObject payError(String code, String des) {
        JsonObject r = Data.code(code);
        r.addProperty("payLimitDes", des);
        return r;
    }

    /** Checks a Pay request; null when it may go ahead. */
    private JsonObject refuse(JsonObject user, JsonObject req, List<JsonObject> items) {
        if (user == null) return payError(Accounts.EXPIRED, "用户超时,需要重新登录");
        String rv = s(req, "randomValue");
        if (!blank(rv) && randomValues.contains(s(user, "id") + "|" + rv)) return payError("1107", "请勿重复提交订单");
        JsonArray pg = req.getAsJsonArray("payGoods");
        Set<String> seen = new HashSet<>();
        if (pg == null || pg.size() == 0) return payError("1124", "没有要购买的商品");
        for (JsonElement e : pg) {
            JsonObject item = e.getAsJsonObject();
            String id = s(item, "goodsId");
            int count = i(item, "goodsCount");
            JsonObject goods = data.find("goods", "goodsid", id);
            if (!onSale(goods)) return payError("1114", "商品不存在或已下架");
            if (count <= 0 || !seen.add(id)) return payError("1124", "购买数量不正确");
            int max = i(goods, "max");
            if (max > 0 && bought(s(user, "id"), id) + count > max) {
                return payError("1119", "每人限购" + max + "份，您已购买" + bought(s(user, "id"), id) + "份");
            }
            if (i(goods, "stock") < count) return payError("1301", "库存不足，仅剩" + i(goods, "stock") + "份");
            items.add(item);
        }
        return null;
    }

    private double total(List<JsonObject> items) {
        double t = 0;
        for (JsonObject item : items) t += d(data.find("goods", "goodsid", s(item, "goodsId")), "currentprice") * i(item, "goodsCount");
        return Math.round(t * 100) / 100.0;
    }

    /** Creates the purchases with fresh paid vouchers; fromWallet is split over the items in order. */
    private void issue(String user, List<JsonObject> items, double fromWallet) {
        for (JsonObject item : items) {
            JsonObject goods = data.find("goods", "goodsid", s(item, "goodsId"));
            int count = i(item, "goodsCount");
            double price = d(goods, "currentprice");
            double paid = Math.min(fromWallet, price * count);
            fromWallet -= paid;
            int n = data.list("orders").size() + 1;
            while (data.find("orders", "id", "T" + n) != null) n++;
            JsonObject order = new JsonObject();
            order.addProperty("id", "T" + n);
            order.addProperty("user", user);
            order.addProperty("goodsId", s(goods, "goodsid"));
            order.addProperty("price", price);
            order.addProperty("balancePaid", Math.round(paid * 100) / 100.0);
            order.addProperty("createDate", Data.now());
            order.addProperty("loseDate", s(goods, "endtime"));
            JsonArray vs = new JsonArray();
            for (int k = 1; k <= count; k++) {
                JsonObject v = new JsonObject();
                v.addProperty("id", "T" + n + "-" + k);
                v.addProperty("code", "8" + Data.digits(11));
                v.addProperty("status", "S");
                vs.add(v);
            }
            order.add("vouchers", vs);
            data.list("orders").add(order);
            goods.addProperty("stock", i(goods, "stock") - count);
            goods.addProperty("salescount", i(goods, "salescount") + count);
        }
    }

    /** pay/buy: pay the whole amount from the wallet. */
    JsonObject buy(JsonObject req) {
        JsonObject user = accounts.userOf(s(req, "uuid"));
        List<JsonObject> items = new ArrayList<>();
        JsonObject refused = refuse(user, req, items);
        if (refused != null) return refused;
        double total = total(items);
        String id = s(user, "id");
        if (balance(id) + 0.004 < total) return payError("1005", "账户余额不足");
        randomValues.add(id + "|" + s(req, "randomValue"));
        debit(id, total);
        issue(id, items, total);
        JsonObject r = Data.code("200");
        r.addProperty("providerType", "balance");
        return r;
    }

    /**
     * pay/alipay and pay/alipayWap: the wallet covers what it can; if something is left, a pending
     * payment is made and answered with 900 and the Alipay order (payLinkInfo). It completes when
     * Alipay reports it paid (alipayPaid).
     */
    JsonObject alipay(JsonObject req, boolean wap) {
        JsonObject user = accounts.userOf(s(req, "uuid"));
        List<JsonObject> items = new ArrayList<>();
        JsonObject refused = refuse(user, req, items);
        if (refused != null) return refused;
        String id = s(user, "id");
        double total = total(items);
        double fromWallet = Math.min(balance(id), total);
        double rest = Math.round((total - fromWallet) * 100) / 100.0;
        randomValues.add(id + "|" + s(req, "randomValue"));
        if (rest <= 0.004) {
            debit(id, total);
            issue(id, items, total);
            JsonObject r = Data.code("200");
            r.addProperty("providerType", "balance");
            return r;
        }
        int n = data.list("payments").size() + 1;
        while (data.find("payments", "id", "P" + n) != null) n++;
        JsonObject p = new JsonObject();
        p.addProperty("id", "P" + n);
        p.addProperty("user", id);
        p.addProperty("fromWallet", fromWallet);
        p.addProperty("rest", rest);
        p.addProperty("status", "WAIT");
        JsonArray a = new JsonArray();
        for (JsonObject item : items) a.add(item);
        p.add("items", a);
        data.list("payments").add(p);
        JsonObject first = data.find("goods", "goodsid", s(items.get(0), "goodsId"));
        JsonObject r = Data.code("900");
        r.addProperty("payRequestId", "P" + n);
        r.addProperty("providerType", wap ? "alipayWap" : "alipay");
        r.addProperty("payLinkInfo", wap ? wapLink("P" + n, s(first, "title"), rest) : pluginLink("P" + n, s(first, "title"), rest));
        return r;
    }

    /** The Alipay notification for a pending payment: debit the wallet part and issue the vouchers. */
    boolean alipayPaid(String payRequestId) {
        JsonObject p = data.find("payments", "id", payRequestId);
        if (p == null || !"WAIT".equals(s(p, "status"))) return false;
        String user = s(p, "user");
        double fromWallet = Math.min(d(p, "fromWallet"), balance(user));
        List<JsonObject> items = new ArrayList<>();
        for (JsonElement e : p.getAsJsonArray("items")) items.add(e.getAsJsonObject());
        debit(user, fromWallet);
        issue(user, items, fromWallet);
        p.addProperty("status", "PAID");
        return true;
    }

    /** pay/payStauts: 200 once the payment is paid. */
    JsonObject payStatus(JsonObject req) {
        JsonObject p = data.find("payments", "id", s(req, "payRequestId"));
        if (p == null) return Data.code("1110");
        return Data.code("PAID".equals(s(p, "status")) ? "200" : "600");
    }

    private String notifyUrl() {
        String u = s(data.settings(), "notifyUrl");
        return blank(u) ? "https://api.shop.example/app/app/pay/notify" : u;
    }

    private String alipay(String key) {
        JsonObject a = data.settings().getAsJsonObject("alipay");
        return a == null ? "" : String.valueOf(s(a, key));
    }

    /** The WAP create-trade request the client forwards to the Alipay gateway. */
    private String wapLink(String tradeNo, String subject, double fee) {
        String reqData = "<direct_trade_create_req><subject>" + subject + "</subject><out_trade_no>" + tradeNo
                + "</out_trade_no><total_fee>" + money(fee) + "</total_fee><seller_account_name>" + alipay("seller")
                + "</seller_account_name><call_back_url>" + notifyUrl().replace("/notify", "/callback")
                + "</call_back_url><notify_url>" + notifyUrl() + "</notify_url></direct_trade_create_req>";
        Map<String, String> p = new TreeMap<>();
        p.put("service", "alipay.wap.trade.create.direct");
        p.put("format", "xml");
        p.put("v", "2.0");
        p.put("partner", alipay("partner"));
        p.put("req_id", tradeNo);
        p.put("sec_id", "MD5");
        p.put("req_data", reqData);
        StringBuilder content = new StringBuilder();
        for (Map.Entry<String, String> e : p.entrySet()) content.append(content.length() > 0 ? "&" : "").append(e.getKey()).append('=').append(e.getValue());
        String sign = md5(content + alipay("key"));
        StringBuilder link = new StringBuilder();
        for (Map.Entry<String, String> e : p.entrySet()) {
            String v = "req_data".equals(e.getKey()) ? URLEncoder.encode(e.getValue(), StandardCharsets.UTF_8) : e.getValue();
            link.append(e.getKey()).append('=').append(v).append('&');
        }
        return link.append("sign=").append(sign).toString();
    }

    /** The order string the Alipay app (plugin) takes. */
    private String pluginLink(String tradeNo, String subject, double fee) {
        String content = "partner=\"" + alipay("partner") + "\"&seller=\"" + alipay("seller") + "\"&out_trade_no=\"" + tradeNo
                + "\"&subject=\"" + subject + "\"&body=\"" + subject + "\"&total_fee=\"" + money(fee)
                + "\"&notify_url=\"" + notifyUrl() + "\"";
        return content + "&sign_type=\"MD5\"&sign=\"" + md5(content + alipay("key")) + "\"";
    }

    static String md5(String s) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8))) sb.append(String.format("%02x", b));
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    // ---- card/wallet ----

    /** card/wallet: the member cards the signed-in user holds, from index on. */
    JsonObject cards(JsonObject req) {
        JsonObject user = accounts.userOf(s(req, "uuid"));
        if (user == null) return Data.code(Accounts.EXPIRED);
        JsonArray list = new JsonArray();
        int k = 0, from = Math.max(0, i(req, "index"));
        for (JsonObject c : data.all("cards")) {
            if (!s(user, "id").equals(s(c, "user")) || k++ < from) continue;
            JsonObject brand = data.find("brands", "id", s(c, "brandid"));
            JsonObject o = new JsonObject();
            o.addProperty("card_no", s(c, "card_no"));
            o.addProperty("voucher_code", s(c, "voucher_code"));
            o.addProperty("tag_id", s(c, "tag_id"));
            o.addProperty("brand_id", s(c, "brandid"));
            o.addProperty("brand_name", s(brand, "name"));
            o.addProperty("brand_logo", s(brand, "logo"));
            JsonArray branches = new JsonArray();
            StringBuilder names = new StringBuilder();
            String city = s(c, "city");
            for (JsonObject b : data.all("branches")) {
                if (!String.valueOf(s(c, "brandid")).equals(s(b, "brandid")) || !String.valueOf(s(c, "city")).equals(s(b, "city"))) continue;
                branches.add(catalog.branchJson(b, null));
                names.append(names.length() > 0 ? "," : "").append(s(b, "storename"));
            }
            o.addProperty("city_id", city);
            o.addProperty("branch_names", names.toString());
            o.add("branch_list", branches);
            list.add(o);
        }
        JsonObject r = Data.code("200");
        r.add("card_list", list);
        return r;
    }
}
