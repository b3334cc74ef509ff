/*
 * Backend replacement (a stand-in for the app's server), written from the client's calls.
 * Catalog: cities and dictionaries (dd/city, dd/dic), goods search and detail (goods/search,
 * goods/detail) and nearby stores (branch/search), computed from the data file.
 */
package com.braberel.stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import static com.braberel.stub.Data.blank;
import static com.braberel.stub.Data.d;
import static com.braberel.stub.Data.i;
import static com.braberel.stub.Data.s;
import static com.braberel.stub.Data.unset;

class Catalog {

    private final Data data;

    Catalog(Data data) {
        this.data = data;
    }

    // ---- dd/city, dd/dic (the client takes code "" as success there) ----

    JsonObject cities() {
        JsonObject r = Data.code("");
        JsonArray citys = new JsonArray();
        for (JsonObject c : data.all("cities")) {
            JsonObject o = new JsonObject();
            o.addProperty("id", i(c, "id"));
            o.addProperty("city_name", s(c, "city_name"));
            o.addProperty("boost", i(c, "boost"));
            o.addProperty("spell", s(c, "spell"));
            citys.add(o);
        }
        r.add("citys", citys);
        return r;
    }

    JsonObject dictionary(JsonObject req) {
        String city = cityOf(req);
        if (data.find("cities", "id", city) == null) return Data.code("601");
        JsonObject r = Data.code("");
        JsonArray tags = new JsonArray();
        for (JsonObject t : data.all("tags")) tags.add(dic(t, "tag_name"));
        JsonArray regions = new JsonArray();
        for (JsonObject g : data.all("regions")) if (city.equals(s(g, "city"))) regions.add(dic(g, "region_name"));
        r.add("tags", tags);
        r.add("regions", regions);
        return r;
    }

    private static JsonObject dic(JsonObject item, String nameKey) {
        JsonObject o = new JsonObject();
        o.addProperty("id", i(item, "id"));
        o.addProperty(nameKey, s(item, nameKey));
        o.addProperty("parentid", String.valueOf(i(item, "parentid")));
        o.addProperty("boost", i(item, "boost"));
        return o;
    }

    static String cityOf(JsonObject req) {
        for (String k : new String[]{"cityId", "cityid", "city_id"}) {
            String v = s(req, k);
            if (!blank(v)) return v.trim();
        }
        return "";
    }

    // ---- goods ----

    /** Goods still on sale in the city. */
    List<JsonObject> goodsOf(String city) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject g : data.all("goods")) {
            if (city.equals(s(g, "city")) && !Data.past(s(g, "endtime"))) out.add(g);
        }
        return out;
    }

    JsonObject branch(String storeid) {
        return data.find("branches", "storeid", storeid);
    }

    private JsonObject brand(String brandid) {
        return data.find("brands", "id", brandid);
    }

    private int parentTag(int tag) {
        JsonObject t = data.find("tags", "id", String.valueOf(tag));
        return t == null ? 0 : i(t, "parentid");
    }

    private boolean tagMatches(JsonObject goods, String tag1, String tag2) {
        int tag = i(goods, "tag");
        if (!unset(tag2) && !tag2.trim().equals(String.valueOf(tag))) return false;
        return unset(tag1) || tag1.trim().equals(String.valueOf(tag)) || tag1.trim().equals(String.valueOf(parentTag(tag)));
    }

    /** A store lies in region1 (district) / region2 (business area) when its area or the area's district matches. */
    private boolean regionMatches(JsonObject branch, String region1, String region2) {
        String area = s(branch, "region");
        if (!unset(region2) && !region2.trim().equals(area)) return false;
        if (unset(region1)) return true;
        JsonObject r = data.find("regions", "id", area);
        return region1.trim().equals(area) || (r != null && region1.trim().equals(s(r, "parentid")));
    }

    private boolean anyStoreIn(JsonObject goods, String region1, String region2) {
        if (unset(region1) && unset(region2)) return true;
        for (String id : Data.strings(goods, "stores")) {
            JsonObject b = branch(id);
            if (b != null && regionMatches(b, region1, region2)) return true;
        }
        return false;
    }

    private static boolean keywordMatches(JsonObject goods, String q) {
        if (blank(q)) return true;
        String k = q.trim().toLowerCase();
        for (String f : new String[]{"title", "goodsname", "brandname", "tip"}) {
            String v = s(goods, f);
            if (v != null && v.toLowerCase().contains(k)) return true;
        }
        return false;
    }

    private double distanceOf(JsonObject goods, double lat, double lng) {
        double best = Double.MAX_VALUE;
        for (String id : Data.strings(goods, "stores")) {
            JsonObject b = branch(id);
            if (b != null) best = Math.min(best, Data.distance(lat, lng, d(b, "lat"), d(b, "lng")));
        }
        return best;
    }

    JsonObject searchGoods(JsonObject req) {
        String city = cityOf(req);
        String q = s(req, "q");
        if (!blank(q)) {
            try {
                q = URLDecoder.decode(q, "UTF-8");
            } catch (Exception e) {
                // not URL-encoded: use it as it came
            }
        }
        String tag1 = s(req, "tag1"), tag2 = s(req, "tag2"), region1 = s(req, "region1"), region2 = s(req, "region2");
        String sort = s(req, "sort");
        double[] at = position(req);
        double lat = at[0], lng = at[1];

        List<JsonObject> inCity = new ArrayList<>();
        for (JsonObject g : goodsOf(city)) if (keywordMatches(g, q)) inCity.add(g);
        List<JsonObject> hits = new ArrayList<>();
        List<JsonObject> forTags = new ArrayList<>();
        List<JsonObject> forRegions = new ArrayList<>();
        for (JsonObject g : inCity) {
            boolean t = tagMatches(g, tag1, tag2), r = anyStoreIn(g, region1, region2);
            if (t && r) hits.add(g);
            if (r) forTags.add(g);
            if (t) forRegions.add(g);
        }

        Comparator<JsonObject> order;
        if ("price".equals(sort)) {
            order = Comparator.comparingDouble(g -> d(g, "currentprice"));
        } else if ("release".equals(sort)) {
            order = Comparator.comparing((JsonObject g) -> String.valueOf(s(g, "updatetime"))).reversed();
        } else if ("distance".equals(sort) && lat > 0 && lng > 0) {
            final double la = lat, ln = lng;
            order = Comparator.comparingDouble(g -> distanceOf(g, la, ln));
        } else { // default0, sales
            order = Comparator.comparingInt((JsonObject g) -> i(g, "salescount")).reversed();
        }
        hits.sort(order.thenComparing(g -> s(g, "goodsid")));

        List<JsonObject> page = page(hits, i(req, "index"), pageSize("goodsPageSize", 10));
        JsonObject r = Data.code(hits.isEmpty() ? "601" : "200");
        r.addProperty("size", String.valueOf(page.size()));
        r.addProperty("total", String.valueOf(hits.size()));
        JsonArray goodsList = new JsonArray();
        Map<String, JsonObject> stores = new LinkedHashMap<>();
        List<JsonObject> visible = goodsOf(city);
        for (JsonObject g : page) {
            goodsList.add(goodsJson(g));
            for (String id : Data.strings(g, "stores")) {
                JsonObject b = branch(id);
                if (b != null) stores.put(id, b);
            }
        }
        JsonArray branchList = new JsonArray();
        for (JsonObject b : stores.values()) branchList.add(branchJson(b, sells(b, visible, null, null)));
        r.add("goods_list", goodsList);
        r.add("branch_list", branchList);
        r.add("tags", tagFacets(forTags, null, null));
        r.add("regions", regionFacets(city, forRegions, null));
        return r;
    }

    JsonObject goodsDetail(JsonObject req) {
        JsonObject g = data.find("goods", "goodsid", s(req, "goodsid"));
        JsonObject r = Data.code(g == null ? "601" : "200");
        JsonArray goodsList = new JsonArray();
        JsonArray branchList = new JsonArray();
        if (g != null) {
            goodsList.add(goodsJson(g));
            List<JsonObject> visible = goodsOf(s(g, "city"));
            for (String id : Data.strings(g, "stores")) {
                JsonObject b = branch(id);
                if (b != null) branchList.add(branchJson(b, sells(b, visible, null, null)));
            }
        }
        r.addProperty("size", String.valueOf(goodsList.size()));
        r.addProperty("total", String.valueOf(goodsList.size()));
        r.add("goods_list", goodsList);
        r.add("branch_list", branchList);
        return r;
    }

    /** The goods (of the given list, matching the tag filter) a store sells, best sellers first. */
    private List<JsonObject> sells(JsonObject branch, List<JsonObject> goods, String tag1, String tag2) {
        List<JsonObject> out = new ArrayList<>();
        String id = s(branch, "storeid");
        for (JsonObject g : goods) {
            if (Data.strings(g, "stores").contains(id) && tagMatches(g, tag1, tag2)) out.add(g);
        }
        out.sort(Comparator.comparingInt((JsonObject g) -> i(g, "salescount")).reversed());
        return out;
    }

    // ---- branch/search (also the nearby part of sys/init) ----

    JsonObject searchBranches(JsonObject req) {
        String city = cityOf(req);
        String tag1 = s(req, "tag1"), tag2 = s(req, "tag2"), region1 = s(req, "region1"), region2 = s(req, "region2");
        double[] at = position(req);
        final double lat = at[0], lng = at[1];
        List<JsonObject> goods = goodsOf(city);
        boolean tagFilter = !unset(tag1) || !unset(tag2);

        List<JsonObject> hits = new ArrayList<>();
        List<JsonObject> forTags = new ArrayList<>();
        List<JsonObject> forRegions = new ArrayList<>();
        for (JsonObject b : data.all("branches")) {
            if (!city.equals(s(b, "city"))) continue;
            boolean hasCard = !blank(cardName(b));
            boolean region = regionMatches(b, region1, region2);
            boolean tag = !sells(b, goods, tag1, tag2).isEmpty() || (!tagFilter && hasCard);
            if (region && tag) hits.add(b);
            if (region) forTags.add(b);
            if (tag) forRegions.add(b);
        }
        if (lat > 0 && lng > 0) {
            hits.sort(Comparator.comparingDouble((JsonObject b) -> Data.distance(lat, lng, d(b, "lat"), d(b, "lng")))
                    .thenComparing(b -> s(b, "storeid")));
        } else {
            hits.sort(Comparator.comparing(b -> s(b, "storeid")));
        }

        List<JsonObject> page = page(hits, i(req, "index"), pageSize("branchPageSize", 30));
        JsonObject r = Data.code(hits.isEmpty() ? "601" : "200");
        r.addProperty("size", String.valueOf(page.size()));
        r.addProperty("total", String.valueOf(hits.size()));
        JsonArray branchList = new JsonArray();
        Map<String, JsonObject> sold = new LinkedHashMap<>();
        for (JsonObject b : page) {
            List<JsonObject> s = sells(b, goods, tag1, tag2);
            branchList.add(branchJson(b, s));
            for (JsonObject g : s) sold.put(Data.s(g, "goodsid"), g);
        }
        JsonArray goodsList = new JsonArray();
        for (JsonObject g : sold.values()) goodsList.add(goodsJson(g));
        r.add("branch_list", branchList);
        r.add("goods_list", goodsList);
        r.add("tags", tagFacets(null, forTags, goods));
        r.add("regions", regionFacets(city, null, forRegions));
        return r;
    }

    /**
     * {latitude, longitude} of a request. Some callers send the two the other way round; in China the
     * latitude (18..54) is always below the longitude (73..135), so the smaller one is the latitude.
     */
    private static double[] position(JsonObject req) {
        double lat = d(req, "latitude"), lng = d(req, "longitude");
        return lat > lng ? new double[]{lng, lat} : new double[]{lat, lng};
    }

    private int pageSize(String key, int fallback) {
        int n = i(data.settings(), key);
        return n > 0 ? n : fallback;
    }

    private static <T> List<T> page(List<T> all, int index, int size) {
        int from = Math.max(0, Math.min(index, all.size()));
        return all.subList(from, Math.min(all.size(), from + size));
    }

    // ---- facets: every dictionary entry with the number of matches under the other filter ----

    /** Counts goods (or, for nearby, stores selling such goods) per tag. */
    private JsonArray tagFacets(List<JsonObject> goods, List<JsonObject> branches, List<JsonObject> cityGoods) {
        JsonArray out = new JsonArray();
        for (JsonObject t : data.all("tags")) {
            String id = s(t, "id");
            boolean top = i(t, "parentid") == 0;
            String t1 = top ? id : null, t2 = top ? null : id;
            int count = 0;
            if (goods != null) {
                for (JsonObject g : goods) if (tagMatches(g, t1, t2)) count++;
            } else {
                for (JsonObject b : branches) if (!sells(b, cityGoods, t1, t2).isEmpty()) count++;
            }
            out.add(facet(t, "tag_name", count));
        }
        return out;
    }

    private JsonArray regionFacets(String city, List<JsonObject> goods, List<JsonObject> branches) {
        JsonArray out = new JsonArray();
        for (JsonObject g : data.all("regions")) {
            if (!city.equals(s(g, "city"))) continue;
            String id = s(g, "id");
            boolean top = i(g, "parentid") == 0;
            String r1 = top ? id : null, r2 = top ? null : id;
            int count = 0;
            if (goods != null) {
                for (JsonObject x : goods) if (anyStoreIn(x, r1, r2)) count++;
            } else {
                for (JsonObject b : branches) if (regionMatches(b, r1, r2)) count++;
            }
            out.add(facet(g, "region_name", count));
        }
        return out;
    }

    private static JsonObject facet(JsonObject item, String nameKey, int count) {
        JsonObject o = new JsonObject();
        o.addProperty("id", i(item, "id"));
        o.addProperty(nameKey, s(item, nameKey));
        o.addProperty("parentid", i(item, "parentid"));
        o.addProperty("boost", i(item, "boost"));
        o.addProperty("count", count);
        return o;
    }

    // ---- the client's bean shapes (only the fields Goods and Branch declare) ----

    JsonObject goodsJson(JsonObject g) {
        JsonObject o = new JsonObject();
        JsonObject brand = brand(s(g, "brandid"));
        int tag = i(g, "tag");
        JsonObject t2 = data.find("tags", "id", String.valueOf(tag));
        JsonObject t1 = data.find("tags", "id", String.valueOf(parentTag(tag)));
        double price = d(g, "currentprice"), source = d(g, "sourceprice");
        o.addProperty("goodsid", s(g, "goodsid"));
        o.addProperty("title", s(g, "title"));
        o.addProperty("goodsname", s(g, "goodsname"));
        o.addProperty("brandname", s(brand, "name"));
        o.addProperty("brandphone", s(brand, "tel"));
        o.addProperty("brandcatfir", t1 == null ? s(t2, "tag_name") : s(t1, "tag_name"));
        o.addProperty("brandcatsec", t1 == null ? "" : s(t2, "tag_name"));
        o.addProperty("currentprice", price);
        o.addProperty("sourceprice", Data.money(source));
        o.addProperty("discount", source > 0 ? String.format(java.util.Locale.ROOT, "%.1f", price * 10 / source) : "");
        o.addProperty("salescount", String.valueOf(i(g, "salescount")));
        o.addProperty("imgurl", s(g, "imgurl"));
        o.addProperty("isavailable", i(g, "stock") > 0 ? "1" : "0");
        o.addProperty("max", i(g, "max"));
        o.addProperty("refund", s(g, "refund"));
        o.addProperty("tip", s(g, "tip"));
        o.addProperty("updatetime", s(g, "updatetime"));
        o.addProperty("endtime", s(g, "endtime"));
        o.add("storelist", Data.array(Data.strings(g, "stores")));
        return o;
    }

    JsonObject branchJson(JsonObject b, List<JsonObject> sells) {
        JsonObject o = new JsonObject();
        JsonObject brand = brand(s(b, "brandid"));
        JsonObject area = data.find("regions", "id", s(b, "region"));
        List<String> ids = new ArrayList<>();
        if (sells != null) for (JsonObject g : sells) ids.add(s(g, "goodsid"));
        o.addProperty("storeid", s(b, "storeid"));
        o.addProperty("storename", s(b, "storename"));
        o.addProperty("storeaddr", s(b, "storeaddr"));
        o.addProperty("branchtel", s(b, "tel"));
        o.addProperty("brandid", s(b, "brandid"));
        o.addProperty("brandname", s(brand, "name"));
        o.addProperty("brandtel", s(brand, "tel"));
        o.addProperty("logourl", s(brand, "logo"));
        o.addProperty("opentime", s(b, "opentime"));
        o.addProperty("coord", s(b, "lng") + "-" + s(b, "lat"));
        o.addProperty("storeregionid", area == null ? null : (i(area, "parentid") == 0 ? s(area, "id") : s(area, "parentid")));
        o.addProperty("storeregionextid", s(b, "region"));
        o.addProperty("cardName", blank(cardName(b)) ? "" : cardName(b));
        o.add("sellgoods", Data.array(ids));
        return o;
    }

    String cardName(JsonObject branch) {
        return s(brand(s(branch, "brandid")), "cardName");
    }
}
