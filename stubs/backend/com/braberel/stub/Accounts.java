/*
 * Backend replacement (a stand-in for the app's server), written from the client's calls.
 * Accounts: the user/* endpoints, sessions (uuid), the login parts of sys/init and the SMS
 * codes of sys/mobile_auth and sys/checkAuthCode. The SMS gateway is a stand-in: it records
 * each message where a run or test can read it (Backend.lastSmsCode / lastSms) and logs it.
 */
package com.braberel.stub;

import com.google.gson.JsonObject;

import java.time.Instant;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import static com.braberel.stub.Data.blank;
import static com.braberel.stub.Data.s;

class Accounts {

    /** Codes: 1006 account exists, 1007 no such user, 1008 wrong password, 100001 wrong SMS code, 401 session unknown. */
    static final String EXISTS = "1006", NO_USER = "1007", BAD_PASSWORD = "1008", BAD_SMS = "100001", EXPIRED = "401";

    private final Data data;
    private final Trade trade;
    /** Last code sent per mobile and purpose: mobile + "|" + template -> {code, expiry}. */
    private final Map<String, String[]> codes = new HashMap<>();
    final Map<String, String> lastSms = new HashMap<>();
    final Map<String, String> lastSmsCode = new HashMap<>();

    Accounts(Data data, Trade trade) {
        this.data = data;
        this.trade = trade;
    }

    // ---- sessions ----

    /** The user a session uuid belongs to, or null when it is unknown. */
    JsonObject userOf(String uuid) {
        if (blank(uuid)) return null;
        JsonObject session = data.find("sessions", "uuid", uuid);
        return session == null ? null : data.find("users", "id", s(session, "user"));
    }

    private JsonObject signIn(JsonObject user) {
        JsonObject session = new JsonObject();
        session.addProperty("uuid", UUID.randomUUID().toString().replace("-", ""));
        session.addProperty("user", s(user, "id"));
        data.list("sessions").add(session);
        JsonObject r = userJson(user);
        r.addProperty("uuid", s(session, "uuid"));
        return r;
    }

    /** A User answer: code 200 and the account's email, tel and name encrypted as the client decrypts them. */
    private static JsonObject userJson(JsonObject user) {
        JsonObject r = Data.code("200");
        for (String f : new String[]{"email", "tel", "name"}) {
            if (!blank(s(user, f))) r.addProperty(f, Data.enc(s(user, f)));
        }
        return r;
    }

    private JsonObject byField(String field, String value) {
        return blank(value) ? null : data.find("users", field, value.trim());
    }

    private JsonObject third(String pr, String openid) {
        for (JsonObject u : data.all("users")) {
            if (openid != null && openid.equals(s(u, "openid")) && String.valueOf(pr).equals(s(u, "pr"))) return u;
        }
        return null;
    }

    private JsonObject newUser() {
        JsonObject u = new JsonObject();
        int n = data.list("users").size() + 1;
        while (data.find("users", "id", "u" + n) != null) n++;
        u.addProperty("id", "u" + n);
        data.list("users").add(u);
        return u;
    }

    // ---- user/* ----

    /** user/login, user/old_mobile_login and the login part of sys/init (key: the one the account fields were encrypted with). */
    JsonObject login(JsonObject req, String key) {
        String email = Data.dec(key, s(req, "email")), tel = Data.dec(key, s(req, "tel"));
        JsonObject user = email != null ? byField("email", email) : byField("tel", tel);
        if (user == null) return Data.code(NO_USER);
        String password = Data.dec(s(req, "password"));
        if (password == null || !password.equals(s(user, "password"))) return Data.code(BAD_PASSWORD);
        return signIn(user);
    }

    /** user/third and the third part of sys/init: sign in an account made earlier by third_reg_v2. */
    JsonObject loginThird(JsonObject req, String key) {
        JsonObject user = third(s(req, "pr"), Data.dec(key, s(req, "openid")));
        return user == null ? Data.code(NO_USER) : signIn(user);
    }

    /** user/check: 200 when neither the mobile nor the email has an account yet. */
    JsonObject check(JsonObject req) {
        String email = Data.dec(s(req, "email")), tel = Data.dec(s(req, "tel"));
        if (email == null && tel == null) return Data.code("400");
        return byField("email", email) != null || byField("tel", tel) != null ? Data.code(EXISTS) : Data.code("200");
    }

    /** user/mobile_reg_v2: register a mobile account with the SMS code sent for it. */
    JsonObject register(JsonObject req) {
        String tel = Data.dec(s(req, "tel")), password = Data.dec(s(req, "password"));
        if (tel == null || blank(password)) return Data.code("400");
        if (byField("tel", tel) != null) return Data.code(EXISTS);
        if (!takeCode(tel, "mobile_reg_auth", s(req, "mcode"))) return Data.code(BAD_SMS);
        JsonObject user = newUser();
        user.addProperty("tel", tel);
        user.addProperty("password", password);
        return signIn(user);
    }

    /** user/third_reg_v2: find or create the account of a QQ/Sina user, then sign it in. */
    JsonObject registerThird(JsonObject req) {
        String openid = Data.dec(s(req, "openid")), pr = s(req, "pr");
        if (openid == null || blank(pr)) return Data.code("400");
        JsonObject user = third(pr, openid);
        if (user == null) {
            user = newUser();
            user.addProperty("openid", openid);
            user.addProperty("pr", pr);
        }
        String name = Data.dec(s(req, "name"));
        if (!blank(name)) user.addProperty("name", name);
        return signIn(user);
    }

    /** user/verify: send the code that binds a mobile to the signed-in account. */
    JsonObject sendBindCode(JsonObject req) {
        JsonObject user = userOf(s(req, "uuid"));
        if (user == null) return Data.code(EXPIRED);
        String tel = Data.dec(s(req, "tel"));
        if (!isMobile(tel)) return Data.code("400");
        JsonObject owner = byField("tel", tel);
        if (owner != null && owner != user) return Data.code(EXISTS);
        sendCode(tel, "bind");
        return Data.code("200");
    }

    /** user/bind */
    JsonObject bind(JsonObject req) {
        JsonObject user = userOf(s(req, "uuid"));
        if (user == null) return Data.code(EXPIRED);
        String tel = Data.dec(s(req, "tel"));
        JsonObject owner = byField("tel", tel);
        if (owner != null && owner != user) return Data.code(EXISTS);
        if (!takeCode(tel, "bind", s(req, "auth"))) return Data.code(BAD_SMS);
        user.addProperty("tel", tel);
        return userJson(user);
    }

    /** user/info: the signed-in account and its wallet balance. */
    JsonObject info(JsonObject req) {
        JsonObject user = userOf(s(req, "uuid"));
        if (user == null) return Data.code(EXPIRED);
        JsonObject r = userJson(user);
        r.addProperty("sum", Data.money(trade.balance(s(user, "id"))));
        return r;
    }

    /** user/forget_code: the phone comes in plain text here. */
    JsonObject forgetCode(JsonObject req) {
        String tel = s(req, "tel");
        if (byField("tel", tel) == null) return Data.code(NO_USER);
        sendCode(tel.trim(), "forget");
        return Data.code("200");
    }

    /** user/forget_pwd: check the code, make a new password and send it by SMS. */
    JsonObject forgetPassword(JsonObject req) {
        String tel = s(req, "tel");
        JsonObject user = byField("tel", tel);
        if (user == null) return Data.code(NO_USER);
        if (!takeCode(tel.trim(), "forget", s(req, "auth"))) return Data.code(BAD_SMS);
        String password = Data.digits(6);
        user.addProperty("password", password);
        sms(tel.trim(), "您的新密码是" + password + "，请登录后修改。", null);
        return Data.code("200");
    }

    // ---- sys/mobile_auth, sys/checkAuthCode ----

    JsonObject mobileAuth(JsonObject req) {
        String tel = s(req, "tel"), template = s(req, "template");
        if (!isMobile(tel)) return Data.code("400");
        if (!"mobile_reg_auth".equals(template) && !"pay_auth".equals(template)) return Data.code("9010");
        sendCode(tel.trim(), template, "pay_auth".equals(template) && !blank(s(req, "extra")) ? "您正在支付" + s(req, "extra") + "元，" : "您的");
        return Data.code("200");
    }

    JsonObject checkAuthCode(JsonObject req) {
        String template = blank(s(req, "template")) ? "pay_auth" : s(req, "template");
        String tel = s(req, "tel");
        return Data.code(tel != null && takeCode(tel.trim(), template, s(req, "auth")) ? "200" : BAD_SMS);
    }

    // ---- the SMS gateway stand-in ----

    static boolean isMobile(String tel) {
        return tel != null && tel.trim().matches("1\\d{10}");
    }

    private void sendCode(String tel, String template) {
        sendCode(tel, template, "您的");
    }

    private void sendCode(String tel, String template, String note) {
        String code = Data.digits(6);
        long minutes = Math.max(1, Data.i(data.settings(), "smsMinutes"));
        codes.put(tel + "|" + template, new String[]{code, String.valueOf(Instant.now().plusSeconds(minutes * 60).toEpochMilli())});
        sms(tel, note + "验证码是" + code + "，" + minutes + "分钟内有效。", code);
    }

    void sms(String tel, String text, String code) {
        lastSms.put(tel, text);
        if (code != null) lastSmsCode.put(tel, code);
        System.out.println("[backend sms] to " + tel + ": " + text);
    }

    /** A code is good once, for its mobile and purpose, until it expires. */
    private boolean takeCode(String tel, String template, String code) {
        String[] sent = codes.get(tel + "|" + template);
        if (sent == null || code == null || !sent[0].equals(code.trim())) return false;
        codes.remove(tel + "|" + template);
        return Instant.now().toEpochMilli() <= Long.parseLong(sent[1]);
    }
}
