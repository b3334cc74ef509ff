/*
 * Backend replacement (a stand-in for the app's server), written from the client's calls.
 * Data: the state the server works on, loaded from backend.json (stubs/data), plus the JSON,
 * time, distance and field-encryption helpers the endpoints share.
 */
package com.braberel.stub;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

class Data {

    static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
    static final Random RANDOM = new Random();
    private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

    /** The whole state: the data file as loaded, changed in place by the endpoints. */
    final JsonObject root;

    Data(JsonObject root) {
        this.root = root;
    }

    /** Reads backend.json from the class path (tests), else from stubs/data (standalone runs). */
    static String readDefault() throws Exception {
        InputStream in = Data.class.getResourceAsStream("/backend.json");
        if (in == null) {
            return new String(Files.readAllBytes(Paths.get("stubs/data/backend.json")), StandardCharsets.UTF_8);
        }
        try (InputStreamReader r = new InputStreamReader(in, StandardCharsets.UTF_8)) {
            StringBuilder sb = new StringBuilder();
            char[] buf = new char[8192];
            for (int n; (n = r.read(buf)) > 0; ) sb.append(buf, 0, n);
            return sb.toString();
        }
    }

    static Data parse(String json) {
        return new Data(JsonParser.parseString(json).getAsJsonObject());
    }

    JsonArray list(String name) {
        JsonArray a = root.getAsJsonArray(name);
        if (a == null) {
            a = new JsonArray();
            root.add(name, a);
        }
        return a;
    }

    JsonObject settings() {
        JsonObject o = root.getAsJsonObject("settings");
        return o == null ? new JsonObject() : o;
    }

    /** The first object of a top-level list whose field equals the value (compared as text). */
    JsonObject find(String list, String field, String value) {
        if (value == null) return null;
        for (JsonElement e : list(list)) {
            if (value.equals(s(e.getAsJsonObject(), field))) return e.getAsJsonObject();
        }
        return null;
    }

    List<JsonObject> all(String list) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonElement e : list(list)) out.add(e.getAsJsonObject());
        return out;
    }

    // ---- JSON helpers ----

    static String s(JsonObject o, String k) {
        JsonElement e = o == null ? null : o.get(k);
        if (e == null || e.isJsonNull()) return null;
        return e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    static double d(JsonObject o, String k) {
        String v = s(o, k);
        try {
            return blank(v) ? 0 : Double.parseDouble(v);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    static int i(JsonObject o, String k) {
        return (int) d(o, k);
    }

    static boolean blank(String v) {
        return v == null || v.trim().isEmpty();
    }

    /** A filter value the client sends when nothing is chosen: null, "" or "0". */
    static boolean unset(String v) {
        return blank(v) || "0".equals(v.trim());
    }

    static List<String> strings(JsonObject o, String k) {
        List<String> out = new ArrayList<>();
        JsonElement e = o == null ? null : o.get(k);
        if (e != null && e.isJsonArray()) {
            for (JsonElement x : e.getAsJsonArray()) if (!x.isJsonNull()) out.add(x.getAsString());
        }
        return out;
    }

    static JsonArray array(List<?> values) {
        JsonArray a = new JsonArray();
        for (Object v : values) {
            if (v instanceof JsonElement) a.add((JsonElement) v);
            else a.add(String.valueOf(v));
        }
        return a;
    }

    static JsonObject code(String code) {
        JsonObject o = new JsonObject();
        o.addProperty("code", code);
        return o;
    }

    /** Money as the client's String fields carry it: two decimals. */
    static String money(double v) {
        return String.format(java.util.Locale.ROOT, "%.2f", Math.round(v * 100) / 100.0);
    }

    // ---- time (real wall-clock time, not the test runner's clock) ----

    static String now() {
        return LocalDateTime.now().format(TIME);
    }

    static boolean past(String dateTime) {
        return !blank(dateTime) && dateTime.compareTo(now().substring(0, dateTime.length() < 19 ? dateTime.length() : 19)) < 0;
    }

    // ---- geometry ----

    /** Great-circle distance in metres. */
    static double distance(double lat1, double lng1, double lat2, double lng2) {
        double r = 6371000, p1 = Math.toRadians(lat1), p2 = Math.toRadians(lat2);
        double dp = p2 - p1, dl = Math.toRadians(lng2 - lng1);
        double a = Math.sin(dp / 2) * Math.sin(dp / 2) + Math.cos(p1) * Math.cos(p2) * Math.sin(dl / 2) * Math.sin(dl / 2);
        return 2 * r * Math.asin(Math.min(1, Math.sqrt(a)));
    }

    static String digits(int n) {
        StringBuilder sb = new StringBuilder();
        for (int k = 0; k < n; k++) sb.append(RANDOM.nextInt(10));
        return sb.toString();
    }

    // ---- field encryption: the client's own Crypto, so both sides agree ----

    static String enc(String plain) {
        return plain == null ? null : unnamed.Crypto.encrypt(unnamed.AppConfig.DEFAULT_KEY, plain);
    }

    /** Decrypts a field the client encrypted; null when it is missing or not a valid cipher text. */
    static String dec(String cipher) {
        return dec(unnamed.AppConfig.DEFAULT_KEY, cipher);
    }

    static String dec(String key, String cipher) {
        if (blank(cipher)) return null;
        try {
            return unnamed.Crypto.decrypt(key, cipher);
        } catch (RuntimeException e) {
            return null;
        }
    }
}
