/*
 * Stand-in for Alipay (the billing service) on the backend replacement's server, written from the
 * client's calls: the WAP gateway (wappaygw.alipay.com/service/rest.htm: create-trade answers a
 * request token, authAndExecute shows the cashier page) and the Alipay app's update check
 * (msp.alipay.com/x.htm). A payment stays UNPAID: the cashier page never reports success until a
 * test's own call, Backend.alipayPaid(payRequestId), marks the payment paid.
 */
package com.braberel.stub;

import com.google.gson.JsonObject;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.TreeMap;

import static com.braberel.stub.Data.blank;
import static com.braberel.stub.Data.s;

/**
 * Unlike the real gateway, this one creates no trade itself: create-trade succeeds only for a
 * payment already stored in the data with status WAIT, and it saves a new token and the callback
 * URL on that record; authAndExecute then finds the payment by that token and redirects to the
 * callback only once the record is PAID.
 */
class Alipay {

    private final Data data;

    Alipay(Data data) {
        this.data = data;
    }

    static boolean serves(String host) {
        return "wappaygw.alipay.com".equals(host) || "msp.alipay.com".equals(host);
    }

    Backend.Reply handle(String host, String path, Map<String, String> p) {
        if ("msp.alipay.com".equals(host)) {
            // The update check ignores the request and always answers that no update is needed.
            JsonObject o = new JsonObject();
            o.addProperty("needUpdate", "false");
            return Backend.Reply.json(o);
        }
        if (!path.endsWith("/service/rest.htm")) return Backend.Reply.text(404, "");
        if (!signed(p)) return Backend.Reply.text(200, "res_error=" + enc("<err><code>0005</code><detail>sign error</detail></err>"));
        String service = p.get("service");
        if ("alipay.wap.trade.create.direct".equals(service)) {
            JsonObject payment = data.find("payments", "id", tag(p.get("req_data"), "out_trade_no"));
            if (payment == null || !"WAIT".equals(s(payment, "status"))) {
                return Backend.Reply.text(200, "res_error=" + enc("<err><code>0006</code><detail>trade not found or closed</detail></err>"));
            }
            String token = "TK" + Data.digits(20);
            payment.addProperty("token", token);
            payment.addProperty("callback", tag(p.get("req_data"), "call_back_url"));
            return Backend.Reply.text(200, "partner=" + p.get("partner") + "&req_id=" + p.get("req_id") + "&res_data="
                    + enc("<direct_trade_create_res><request_token>" + token + "</request_token></direct_trade_create_res>")
                    + "&sec_id=MD5&service=" + service + "&v=2.0");
        }
        if ("alipay.wap.auth.authAndExecute".equals(service)) {
            JsonObject payment = data.find("payments", "token", tag(p.get("req_data"), "request_token"));
            if (payment == null) return html("res_error: invalid request_token");
            if ("PAID".equals(s(payment, "status")) && !blank(s(payment, "callback"))) {
                String cb = s(payment, "callback");
                return Backend.Reply.redirect(cb + (cb.contains("?") ? "&" : "?") + "result=success&out_trade_no=" + s(payment, "id")
                        + "&request_token=" + s(payment, "token"));
            }
            return html("支付宝收银台<br/>订单号 " + s(payment, "id") + "，应付 " + Data.money(Data.d(payment, "rest")) + " 元<br/>等待付款");
        }
        return Backend.Reply.text(200, "res_error=" + enc("<err><code>0001</code><detail>unknown service</detail></err>"));
    }

    /** MD5 signature over the sorted parameters (without sign) followed by the merchant key. */
    private boolean signed(Map<String, String> p) {
        Map<String, String> sorted = new TreeMap<>(p);
        sorted.remove("sign");
        sorted.remove("Authorization");
        StringBuilder content = new StringBuilder();
        for (Map.Entry<String, String> e : sorted.entrySet()) {
            content.append(content.length() > 0 ? "&" : "").append(e.getKey()).append('=').append(e.getValue());
        }
        JsonObject a = data.settings().getAsJsonObject("alipay");
        return Trade.md5(content + (a == null ? "" : String.valueOf(s(a, "key")))).equals(p.get("sign"));
    }

    private static String tag(String xml, String name) {
        if (xml == null) return null;
        int from = xml.indexOf("<" + name + ">"), to = xml.indexOf("</" + name + ">");
        return from < 0 || to < from ? null : xml.substring(from + name.length() + 2, to);
    }

    private static String enc(String s) {
        return URLEncoder.encode(s, StandardCharsets.UTF_8);
    }

    private static Backend.Reply html(String body) {
        return Backend.Reply.html(body);
    }
}
