/*
 * Backend replacement (a stand-in for the app's server), written from the client's calls
 * (shared/notes/api.md; the calling classes in src/main/java are the authority).
 *
 * One server for every host the app calls: http on port 80 and https on 443 of the address in the
 * system property stub.ip (default 127.0.0.1); the build's hosts file points the app's host names
 * there and its keystore (javax.net.ssl.trustStore) holds their certificate. Requests are routed by
 * the trailing "<group>/<action>" of the path, which is the same on every host; the Host header
 * decides where two hosts use one path differently (wallet/balance, the sign-in services). Besides
 * the JSON endpoints it serves a plain placeholder image for any *.png / *.jpg path, the update
 * package for any *.apk path, the deals' web pages, and (other files) the stand-ins for the QQ /
 * Weibo sign-in services and for Alipay.
 *
 * Tests: Backend.start() (idempotent), Backend.reset() reloads stubs/data/backend.json; the SMS
 * gateway stand-in keeps what it sent (lastSmsCode, lastSms); alipayPaid is Alipay's notification.
 * Robolectric loads test classes once per sandbox, so the running server is found through the
 * system properties and every call reaches the one instance that holds the ports.
 * Standalone: main() starts it and keeps running.
 */
package com.braberel.stub;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsExchange;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.function.Function;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import static com.braberel.stub.Data.blank;
import static com.braberel.stub.Data.s;

public final class Backend {

    private static final String RUNNING = "com.braberel.stub.Backend.running";

    private static Data data;
    private static Catalog catalog;
    private static Accounts accounts;
    private static Trade trade;
    private static SignIn signIn;
    private static Alipay alipay;
    private static final Map<String, Integer> hits = new HashMap<>();

    private Backend() {
    }

    // ---- the calls runs and tests make ----

    /** Starts the server once per JVM (all Robolectric sandboxes share it). */
    public static synchronized void start() {
        if (System.getProperties().get(RUNNING) != null) return;
        try {
            load(Data.readDefault(), false);
            String ip = System.getProperty("stub.ip", "127.0.0.1");
            HttpServer http = HttpServer.create(new InetSocketAddress(ip, 80), 0);
            http.createContext("/", Backend::exchange);
            http.setExecutor(Executors.newCachedThreadPool(daemon()));
            http.start();
            String store = System.getProperty("javax.net.ssl.trustStore");
            if (store != null && new File(store).exists()) {
                char[] pass = System.getProperty("javax.net.ssl.trustStorePassword", "changeit").toCharArray();
                KeyStore ks = KeyStore.getInstance(new File(store), pass);
                KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
                kmf.init(ks, pass);
                SSLContext ssl = SSLContext.getInstance("TLS");
                ssl.init(kmf.getKeyManagers(), null, null);
                HttpsServer https = HttpsServer.create(new InetSocketAddress(ip, 443), 0);
                https.setHttpsConfigurator(new HttpsConfigurator(ssl));
                https.createContext("/", Backend::exchange);
                https.setExecutor(Executors.newCachedThreadPool(daemon()));
                https.start();
            } else {
                System.out.println("[backend] no keystore (javax.net.ssl.trustStore): https not served");
            }
            System.getProperties().put(RUNNING, (Function<Object[], Object>) Backend::local);
            System.out.println("[backend] serving on " + ip + " :80 :443");
        } catch (Exception e) {
            throw new IllegalStateException("backend replacement did not start", e);
        }
    }

    /** Reloads the data file: every change made by earlier calls is gone. */
    public static void reset() {
        call("reset");
    }

    /** Replaces the data with the given JSON text (same layout as backend.json). */
    public static void load(String json) {
        call("load", json);
    }

    /** Appends an object (JSON text) to a top-level list of the data, e.g. add("versions", "{...}"). */
    public static void add(String list, String json) {
        call("add", list, json);
    }

    /** The last verification code the SMS gateway sent to the mobile, or null. */
    public static String lastSmsCode(String mobile) {
        return (String) call("code", mobile);
    }

    /** The last SMS text sent to the mobile, or null. */
    public static String lastSms(String mobile) {
        return (String) call("sms", mobile);
    }

    /** Alipay's notification that a pending payment is paid; false if there is no such unpaid payment. */
    public static boolean alipayPaid(String payRequestId) {
        return (Boolean) call("paid", payRequestId);
    }

    /**
     * How many requests reached a route ("goods/search", "sys/init", ...) since the last reset;
     * "http:" + host + path counts those that came over plain http.
     */
    public static int hits(String route) {
        return (Integer) call("hits", route);
    }

    public static void main(String[] args) throws Exception {
        if (System.getProperty("javax.net.ssl.trustStore") == null && new File("target/stub.jks").exists()) {
            System.setProperty("javax.net.ssl.trustStore", "target/stub.jks");
        }
        start();
        Thread.currentThread().join();
    }

    @SuppressWarnings("unchecked")
    private static Object call(String op, Object... args) {
        start();
        Object[] a = new Object[args.length + 1];
        a[0] = op;
        System.arraycopy(args, 0, a, 1, args.length);
        return ((Function<Object[], Object>) System.getProperties().get(RUNNING)).apply(a);
    }

    /** Runs in the class instance that owns the server. */
    private static synchronized Object local(Object[] a) {
        try {
            switch ((String) a[0]) {
                case "reset": load(Data.readDefault(), true); return null;
                case "load": load((String) a[1], true); return null;
                case "add": data.list((String) a[1]).add(JsonParser.parseString((String) a[2])); return null;
                case "code": return accounts.lastSmsCode.get(a[1]);
                case "sms": return accounts.lastSms.get(a[1]);
                case "paid": return trade.alipayPaid((String) a[1]);
                case "hits": return hits.getOrDefault(a[1], 0);
                default: throw new IllegalArgumentException((String) a[0]);
            }
        } catch (RuntimeException e) {
            throw e;
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static synchronized void load(String json, boolean log) {
        data = Data.parse(json);
        catalog = new Catalog(data);
        trade = new Trade(data, catalog);
        accounts = new Accounts(data, trade);
        trade.accounts = accounts;
        signIn = new SignIn(data);
        alipay = new Alipay(data);
        hits.clear();
        if (log) System.out.println("[backend] data reloaded");
    }

    private static java.util.concurrent.ThreadFactory daemon() {
        return r -> {
            Thread t = new Thread(r, "backend");
            t.setDaemon(true);
            return t;
        };
    }

    // ---- HTTP ----

    static final class Reply {
        int status = 200;
        String type;
        byte[] body;
        String location;

        static Reply json(JsonObject o) {
            Reply r = new Reply();
            r.type = "application/json;charset=UTF-8";
            r.body = Data.GSON.toJson(o).getBytes(StandardCharsets.UTF_8);
            return r;
        }

        static Reply text(int status, String text) {
            Reply r = new Reply();
            r.status = status;
            r.type = "text/plain;charset=UTF-8";
            r.body = text.getBytes(StandardCharsets.UTF_8);
            return r;
        }

        static Reply html(String body) {
            Reply r = text(200, "<html><head><meta charset=\"utf-8\"></head><body>" + body + "</body></html>");
            r.type = "text/html;charset=UTF-8";
            return r;
        }

        static Reply redirect(String url) {
            Reply r = text(302, "");
            r.location = url;
            return r;
        }

        Reply status(int status) {
            this.status = status;
            return this;
        }
    }

    private static void exchange(HttpExchange ex) {
        try {
            String host = String.valueOf(ex.getRequestHeaders().getFirst("Host")).replaceAll(":\\d+$", "").toLowerCase();
            String path = ex.getRequestURI().getPath();
            Map<String, String> params = new HashMap<>();
            form(ex.getRequestURI().getRawQuery(), params);
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            try (InputStream in = ex.getRequestBody()) {
                in.transferTo(body);
            }
            form(body.toString(StandardCharsets.UTF_8), params);
            String auth = ex.getRequestHeaders().getFirst("Authorization");
            if (auth != null) params.put("Authorization", auth);
            Reply r;
            synchronized (Backend.class) {
                if (!(ex instanceof HttpsExchange)) count("http:" + host + path);
                r = route(host, path, params);
            }
            System.out.println("[backend] " + ex.getRequestMethod() + " " + host + path + " -> " + r.status
                    + (r.type != null && r.type.startsWith("application/json") && r.body.length < 400 ? " " + new String(r.body, StandardCharsets.UTF_8) : ""));
            if (r.type != null) ex.getResponseHeaders().set("Content-Type", r.type);
            if (r.location != null) ex.getResponseHeaders().set("Location", r.location);
            ex.sendResponseHeaders(r.status, r.body.length == 0 ? -1 : r.body.length);
            try (OutputStream out = ex.getResponseBody()) {
                out.write(r.body);
            }
        } catch (Throwable t) {
            t.printStackTrace();
            try {
                ex.sendResponseHeaders(500, -1);
            } catch (Exception ignored) {
                // the client sees a failed call
            }
        } finally {
            ex.close();
        }
    }

    private static void form(String raw, Map<String, String> into) {
        if (blank(raw)) return;
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq), v = eq < 0 ? "" : pair.substring(eq + 1);
            try {
                into.put(URLDecoder.decode(k, "UTF-8"), URLDecoder.decode(v, "UTF-8"));
            } catch (Exception e) {
                into.put(k, v);
            }
        }
    }

    private static JsonObject json(String text) {
        if (blank(text)) return new JsonObject();
        try {
            return JsonParser.parseString(text).getAsJsonObject();
        } catch (RuntimeException e) {
            return null;
        }
    }

    private static Reply route(String host, String path, Map<String, String> p) throws Exception {
        String lower = path.toLowerCase();
        if (lower.endsWith(".png") || lower.endsWith(".jpg") || lower.endsWith(".jpeg") || lower.endsWith(".gif")) {
            count("image");
            return image(path);
        }
        if (lower.endsWith(".apk")) {
            count("apk");
            return apk();
        }
        if (SignIn.serves(host)) {
            count(host);
            return signIn.handle(host, path, p);
        }
        if (Alipay.serves(host)) {
            count(host);
            return alipay.handle(host, path, p);
        }
        String[] seg = path.replaceAll("/+$", "").split("/");
        if (seg.length < 2) return Reply.text(404, "");
        String group = seg[seg.length - 2], action = seg[seg.length - 1];
        if (("goods_detail".equals(group) && action.endsWith(".html")) || ("view".equals(group) && seg.length > 2 && "goods".equals(seg[seg.length - 3]))) {
            count("goods/page");
            return page(action.replace(".html", ""));
        }
        String key = group + "/" + action;
        count(key);
        if ("sys/init".equals(key)) return Reply.json(init(p));
        JsonObject req = json(p.get("json"));
        if (req == null) return Reply.json(Data.code("400"));
        String uuid = s(req, "uuid");
        switch (key) {
            case "sys/update": return Reply.json(version(req, false));
            case "sys/mobile_auth": return Reply.json(accounts.mobileAuth(req));
            case "sys/checkAuthCode": return Reply.json(accounts.checkAuthCode(req));
            case "dd/city": return Reply.json(catalog.cities());
            case "dd/dic": return Reply.json(catalog.dictionary(req));
            case "branch/search": return Reply.json(catalog.searchBranches(req));
            case "goods/search": return Reply.json(catalog.searchGoods(req));
            case "goods/detail": return Reply.json(catalog.goodsDetail(req));
            case "order/listV2": return Reply.json(trade.current(accounts.userOf(uuid)));
            case "order/history": return Reply.json(trade.history(req));
            case "order/send": return Reply.json(trade.sendMerchantCode(req));
            case "order/refund_apply": return Reply.json(trade.refund(req));
            case "wallet/balance": return Reply.json(trade.wallet(req, "mobile.example".equals(host)));
            case "pay/check_goods": return Reply.json(trade.checkGoods(req));
            case "pay/buy": return Reply.json(trade.buy(req));
            case "pay/alipay": return Reply.json(trade.alipay(req, false));
            case "pay/alipayWap": return Reply.json(trade.alipay(req, true));
            case "pay/payStauts": return Reply.json(trade.payStatus(req));
            case "pay/notify": // Alipay's asynchronous notification
                boolean paid = "TRADE_SUCCESS".equals(p.get("trade_status")) || "TRADE_FINISHED".equals(p.get("trade_status"));
                return Reply.text(200, paid && trade.alipayPaid(p.get("out_trade_no")) ? "success" : "fail");
            case "pay/callback": // where Alipay's cashier returns to after paying
                JsonObject payment = data.find("payments", "id", p.get("out_trade_no"));
                return Reply.html("PAID".equals(s(payment, "status")) ? "支付成功" : "支付未完成");
            case "card/wallet": return Reply.json(trade.cards(req));
            case "user/login":
            case "user/old_mobile_login": return Reply.json(accounts.login(req, unnamed.AppConfig.DEFAULT_KEY));
            case "user/third": return Reply.json(accounts.loginThird(req, unnamed.AppConfig.DEFAULT_KEY));
            case "user/check": return Reply.json(accounts.check(req));
            case "user/mobile_reg_v2": return Reply.json(accounts.register(req));
            case "user/third_reg_v2": return Reply.json(accounts.registerThird(req));
            case "user/verify": return Reply.json(accounts.sendBindCode(req));
            case "user/bind": return Reply.json(accounts.bind(req));
            case "user/info": return Reply.json(accounts.info(req));
            case "user/forget_code": return Reply.json(accounts.forgetCode(req));
            case "user/forget_pwd": return Reply.json(accounts.forgetPassword(req));
            default: return Reply.text(404, "");
        }
    }

    private static void count(String key) {
        hits.merge(key, 1, Integer::sum);
    }

    /**
     * sys/init: several form fields, each its own JSON — the version check, the saved user's login
     * (fields encrypted with AppConfig.encryptKey), the first nearby page and the first order page.
     */
    private static JsonObject init(Map<String, String> p) {
        JsonObject out = new JsonObject();
        String uuid = p.get("uuid");
        JsonObject part;
        if ((part = json(p.get("update"))) != null && p.containsKey("update")) out.add("update", version(part, true));
        if ((part = json(p.get("login"))) != null && p.containsKey("login")) {
            JsonObject r = accounts.login(part, unnamed.AppConfig.encryptKey);
            out.add("login", r);
            if (r.has("uuid")) uuid = s(r, "uuid");
        }
        if ((part = json(p.get("third"))) != null && p.containsKey("third")) {
            JsonObject r = accounts.loginThird(part, unnamed.AppConfig.encryptKey);
            out.add("third", r);
            if (r.has("uuid")) uuid = s(r, "uuid");
        }
        if ((part = json(p.get("branch"))) != null && p.containsKey("branch")) out.add("branch", catalog.searchBranches(part));
        if (p.containsKey("order")) out.add("order", trade.current(accounts.userOf(uuid)));
        return out;
    }

    // ---- versions ----

    private static int compare(String a, String b) {
        String[] x = String.valueOf(a).split("\\."), y = String.valueOf(b).split("\\.");
        for (int k = 0; k < Math.max(x.length, y.length); k++) {
            int u = k < x.length ? parse(x[k]) : 0, v = k < y.length ? parse(y[k]) : 0;
            if (u != v) return Integer.compare(u, v);
        }
        return 0;
    }

    private static int parse(String n) {
        try {
            return Integer.parseInt(n.replaceAll("\\D", ""));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /**
     * The newest version above the client's, forced when any newer release is marked force. Success
     * code and forced flag are spelled as each caller tests them: sys/init "200" and is_force "1"
     * (WelcomeSplash), sys/update "" and is_force "" (UpdateDialogTask).
     */
    private static JsonObject version(JsonObject req, boolean init) {
        String current = s(req, "version");
        JsonObject latest = null;
        boolean force = false;
        for (JsonObject v : data.all("versions")) {
            if (compare(s(v, "version"), current) <= 0) continue;
            if (latest == null || compare(s(v, "version"), s(latest, "version")) > 0) latest = v;
            force |= "true".equals(s(v, "force"));
        }
        JsonObject r = Data.code(init ? "200" : "");
        r.addProperty("version", latest == null ? current : s(latest, "version"));
        r.addProperty("show_version", latest == null ? current : s(latest, "show_version"));
        r.addProperty("download_url", latest == null ? "" : s(latest, "download_url"));
        r.addProperty("features", latest == null ? "" : s(latest, "features"));
        r.addProperty("is_force", force ? (init ? "1" : "") : "0");
        return r;
    }

    /**
     * The update package: the build's own package archive (aapt's target/resources.ap_) signed with
     * its release key (target/braberel-update.apk), whose manifest names com.braberel.mobile as the
     * client checks; plain bytes if it is missing.
     */
    private static Reply apk() throws Exception {
        File built = new File("target/braberel-update.apk");
        Reply r = new Reply();
        r.type = "application/vnd.android.package-archive";
        r.body = built.exists() ? Files.readAllBytes(built.toPath()) : "com.braberel.mobile".getBytes(StandardCharsets.UTF_8);
        return r;
    }

    // ---- images and pages ----

    /** A plain solid-colour PNG, its colour taken from the path so that different images differ. */
    private static Reply image(String path) throws Exception {
        int w = 160, h = 120, rgb = (path.hashCode() & 0x7f7f7f) | 0x404040;
        ByteArrayOutputStream raw = new ByteArrayOutputStream();
        for (int y = 0; y < h; y++) {
            raw.write(0);
            for (int x = 0; x < w; x++) {
                raw.write(rgb >> 16 & 0xff);
                raw.write(rgb >> 8 & 0xff);
                raw.write(rgb & 0xff);
            }
        }
        ByteArrayOutputStream z = new ByteArrayOutputStream();
        try (DeflaterOutputStream d = new DeflaterOutputStream(z)) {
            raw.writeTo(d);
        }
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        png.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
        chunk(png, "IHDR", new byte[]{0, 0, (byte) (w >> 8), (byte) w, 0, 0, (byte) (h >> 8), (byte) h, 8, 2, 0, 0, 0});
        chunk(png, "IDAT", z.toByteArray());
        chunk(png, "IEND", new byte[0]);
        Reply r = new Reply();
        r.type = "image/png";
        r.body = png.toByteArray();
        return r;
    }

    private static void chunk(ByteArrayOutputStream png, String type, byte[] body) {
        byte[] t = type.getBytes(StandardCharsets.US_ASCII);
        int n = body.length;
        png.write(n >>> 24);
        png.write(n >>> 16);
        png.write(n >>> 8);
        png.write(n);
        png.writeBytes(t);
        png.writeBytes(body);
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(body);
        long c = crc.getValue();
        png.write((int) (c >>> 24));
        png.write((int) (c >>> 16));
        png.write((int) (c >>> 8));
        png.write((int) c);
    }

    /** The deal's web page (GoodsIntroActivity): its title, price, notes and stores. */
    private static Reply page(String goodsid) {
        JsonObject g = data.find("goods", "goodsid", goodsid);
        if (g == null) return Reply.text(404, "");
        StringBuilder html = new StringBuilder("<h3>").append(s(g, "title")).append("</h3><p>￥")
                .append(Data.money(Data.d(g, "currentprice"))).append(" <s>￥").append(s(g, "sourceprice")).append("</s></p><ul>");
        for (String tip : String.valueOf(s(g, "tip")).split("\\|")) html.append("<li>").append(tip).append("</li>");
        html.append("</ul><ul>");
        for (String id : Data.strings(g, "stores")) {
            JsonObject b = catalog.branch(id);
            if (b != null) html.append("<li>").append(s(b, "storename")).append(" ").append(s(b, "storeaddr")).append("</li>");
        }
        return Reply.html(html.append("</ul>").toString());
    }
}
