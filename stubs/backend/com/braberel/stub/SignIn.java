/*
 * Backend replacement (a stand-in for the app's server), written from the client's calls.
 * SignIn: plain stand-ins for the outside sign-in services the account tasks call — QQ
 * (graph.qq.com), Sina Weibo (api.weibo.com) and Tencent Weibo (open.t.qq.com): authorize
 * redirects carrying a token, the token/openid/user calls, and posting a share. Their users come
 * from the "oauth" part of the data file (with the tokens issued to them earlier); nothing is
 * checked beyond the tokens.
 */
package com.braberel.stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.HashMap;
import java.util.Map;

import static com.braberel.stub.Data.blank;
import static com.braberel.stub.Data.s;

/**
 * Answers the QQ, Sina Weibo and Tencent Weibo sign-in and share calls from one shared state.
 * Tokens issued in this run are kept in memory beside the tokens stored in the data, and every
 * call after sign-in looks up its account by token alone. The Tencent calls must come in order:
 * request_token, then authorize, which sets the verifier, then access_token, which checks and
 * drops that request token. An authorize call picks the account named by its "account" parameter,
 * or else the first one listed for that provider.
 */
class SignIn {

    private final Data data;
    /** token -> the account it was issued for. */
    private final Map<String, JsonObject> tokens = new HashMap<>();
    /** Tencent request token -> {secret, callback, verifier}. */
    private final Map<String, String[]> requestTokens = new HashMap<>();

    SignIn(Data data) {
        this.data = data;
    }

    static boolean serves(String host) {
        return "graph.qq.com".equals(host) || "api.weibo.com".equals(host) || "open.t.qq.com".equals(host);
    }

    /** The account of a provider: the one named by the given key, else the first. */
    private JsonObject account(String provider, String key, String value) {
        JsonObject oauth = data.root.getAsJsonObject("oauth");
        JsonArray list = oauth == null ? null : oauth.getAsJsonArray(provider);
        if (list == null || list.size() == 0) return null;
        for (int k = 0; k < list.size(); k++) {
            if (value != null && value.equals(s(list.get(k).getAsJsonObject(), key))) return list.get(k).getAsJsonObject();
        }
        return list.get(0).getAsJsonObject();
    }

    private String issue(String prefix, JsonObject account) {
        String token = prefix + Data.digits(16);
        tokens.put(token, account);
        return token;
    }

    /** The account a token was issued for: here in this run, or earlier (an account's "token" in the data). */
    private JsonObject token(String token) {
        if (blank(token)) return null;
        if (tokens.containsKey(token)) return tokens.get(token);
        JsonObject oauth = data.root.getAsJsonObject("oauth");
        if (oauth != null) {
            for (String provider : oauth.keySet()) {
                for (com.google.gson.JsonElement e : oauth.getAsJsonArray(provider)) {
                    if (token.equals(s(e.getAsJsonObject(), "token"))) return e.getAsJsonObject();
                }
            }
        }
        return null;
    }

    Backend.Reply handle(String host, String path, Map<String, String> p) {
        if ("graph.qq.com".equals(host)) return qq(path, p);
        if ("api.weibo.com".equals(host)) return sina(path, p);
        return tencent(path, p);
    }

    private Backend.Reply qq(String path, Map<String, String> p) {
        // This stub redirects at once with a token, and no login or consent page is shown first.
        // The real graph.qq.com authorize shows such a page.
        if (path.endsWith("/oauth2.0/authorize")) {
            JsonObject a = account("qq", "openid", p.get("account"));
            if (a == null || blank(p.get("redirect_uri"))) return Backend.Reply.text(400, "error=100001");
            String back = p.get("redirect_uri");
            return Backend.Reply.redirect(back + (back.contains("?") ? "" : "?") + "#access_token=" + issue("QQ", a) + "&expires_in=7776000");
        }
        JsonObject a = token(p.get("access_token"));
        if (path.endsWith("/oauth2.0/me")) {
            JsonObject o = new JsonObject();
            if (a == null || !a.has("openid")) {
                o.addProperty("error", 100016);
                o.addProperty("error_description", "access token check failed");
            } else {
                // The stub does not check client_id against the token. It echoes the one in the
                // request, or "stub" when there is none.
                o.addProperty("client_id", p.get("client_id") == null ? "stub" : p.get("client_id"));
                o.addProperty("openid", s(a, "openid"));
            }
            return Backend.Reply.text(200, "callback( " + Data.GSON.toJson(o) + " );");
        }
        if (path.endsWith("/user/get_user_info")) {
            JsonObject o = new JsonObject();
            boolean ok = a != null && String.valueOf(s(a, "openid")).equals(p.get("openid"));
            o.addProperty("ret", ok ? 0 : 100030);
            o.addProperty("msg", ok ? "" : "token or openid invalid");
            if (ok) o.addProperty("nickname", s(a, "nickname"));
            return Backend.Reply.json(o);
        }
        return Backend.Reply.text(404, "");
    }

    private Backend.Reply sina(String path, Map<String, String> p) {
        // Like the QQ stub, this redirects with a token at once. The real api.weibo.com authorize
        // first asks the user to log in and consent.
        if (path.endsWith("/oauth2/authorize")) {
            JsonObject a = account("sina", "uid", p.get("account"));
            if (a == null || blank(p.get("redirect_uri"))) return Backend.Reply.text(400, "error=invalid_request");
            return Backend.Reply.redirect(p.get("redirect_uri") + "#access_token=" + issue("WB", a)
                    + "&remind_in=7776000&expires_in=7776000&uid=" + s(a, "uid"));
        }
        String token = p.get("access_token");
        if (token == null && p.get("Authorization") != null) token = p.get("Authorization").replace("OAuth2 ", "");
        JsonObject a = token(token);
        if (a == null || !a.has("uid")) {
            JsonObject e = new JsonObject();
            e.addProperty("error", "invalid_access_token");
            e.addProperty("error_code", 21332);
            e.addProperty("request", path);
            return Backend.Reply.json(e).status(403);
        }
        if (path.endsWith("/2/users/show.json")) {
            if (!String.valueOf(s(a, "uid")).equals(p.get("uid"))) return Backend.Reply.text(400, "{\"error\":\"uid mismatch\",\"error_code\":20003}");
            JsonObject o = new JsonObject();
            o.addProperty("id", Long.parseLong(s(a, "uid")));
            o.addProperty("idstr", s(a, "uid"));
            o.addProperty("screen_name", s(a, "screen_name"));
            o.addProperty("name", s(a, "screen_name"));
            return Backend.Reply.json(o);
        }
        if (path.endsWith("/2/statuses/update.json") || path.endsWith("/2/statuses/upload.json") || path.endsWith("/2/statuses/upload_url_text.json")) {
            return Backend.Reply.json(share(a, p.get("status")));
        }
        return Backend.Reply.text(404, "");
    }

    private Backend.Reply tencent(String path, Map<String, String> p) {
        if (path.endsWith("/cgi-bin/request_token")) {
            String rt = "RT" + Data.digits(12);
            requestTokens.put(rt, new String[]{"RS" + Data.digits(12), p.get("oauth_callback"), null});
            return Backend.Reply.text(200, "oauth_token=" + rt + "&oauth_token_secret=" + requestTokens.get(rt)[0] + "&oauth_callback_confirmed=true");
        }
        if (path.endsWith("/cgi-bin/authorize")) {
            String[] rt = requestTokens.get(p.get("oauth_token"));
            if (rt == null) return Backend.Reply.text(400, "errcode=3&msg=invalid oauth_token");
            rt[2] = Data.digits(6);
            String cb = blank(rt[1]) || "null".equals(rt[1]) ? "oauthresult://OAuthActivity?type=tencent" : rt[1];
            return Backend.Reply.redirect(cb + (cb.contains("?") ? "&" : "?") + "oauth_token=" + p.get("oauth_token") + "&oauth_verifier=" + rt[2]);
        }
        if (path.endsWith("/cgi-bin/access_token")) {
            String[] rt = requestTokens.get(p.get("oauth_token"));
            if (rt == null || rt[2] == null || !rt[2].equals(p.get("oauth_verifier"))) return Backend.Reply.text(400, "errcode=3&msg=invalid verifier");
            requestTokens.remove(p.get("oauth_token"));
            JsonObject a = account("tencent", "name", p.get("account"));
            if (a == null) return Backend.Reply.text(400, "errcode=4&msg=no user");
            String at = issue("AT", a);
            return Backend.Reply.text(200, "oauth_token=" + at + "&oauth_token_secret=AS" + Data.digits(12) + "&name=" + s(a, "name"));
        }
        JsonObject a = token(p.get("oauth_token"));
        JsonObject o = new JsonObject();
        o.addProperty("ret", a == null ? 3 : 0);
        o.addProperty("errcode", a == null ? 3 : 0);
        o.addProperty("msg", a == null ? "check sign error" : "ok");
        if (a != null && path.endsWith("/api/user/info")) {
            JsonObject d = new JsonObject();
            d.addProperty("name", s(a, "name"));
            d.addProperty("nick", s(a, "nick"));
            o.add("data", d);
        } else if (a != null && (path.endsWith("/api/t/add") || path.endsWith("/api/t/add_pic") || path.endsWith("/api/t/add_pic_url"))) {
            o.add("data", share(a, p.get("content")));
        }
        return Backend.Reply.json(o);
    }

    /**
     * The stub only prints the share and returns a made-up id. Nothing is posted to any timeline.
     */
    private static JsonObject share(JsonObject account, String text) {
        String id = Data.digits(10);
        System.out.println("[backend share] " + account + ": " + text);
        JsonObject o = new JsonObject();
        o.addProperty("id", id);
        o.addProperty("text", text);
        o.addProperty("time", java.time.Instant.now().getEpochSecond());
        return o;
    }
}
