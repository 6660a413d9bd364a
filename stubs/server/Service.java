/*
 * Stand-in for the app's servers (test and run support, not part of the app): every SOAP method the app
 * calls and the open-data GET, each reply computed from the request and data.json. See StubServer.
 */
package server;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/** The SOAP methods and the open-data GET. A null reply means "no such method" (a SOAP fault). */
final class Service {

    static final String ERROR = "HasError";

    private final JSONObject data;
    private final File files;
    /** Like counts, changed by PutMyFavor and Antiquities_getAntiquitiesPutMyFavor (per JVM run). */
    private final Map<String, Integer> siteLikes = new ConcurrentHashMap<>();
    private final Map<String, Integer> antiquityLikes = new ConcurrentHashMap<>();

    Service(File dataFile, File files) throws Exception {
        this.data = new JSONObject(new String(Files.readAllBytes(dataFile.toPath()), StandardCharsets.UTF_8));
        this.files = files;
        for (JSONObject s : list("sites")) {
            siteLikes.put(s.getString("caseid"), s.getInt("PUTs"));
        }
        for (JSONObject a : list("antiquities")) {
            antiquityLikes.put(a.getString("caseId"), a.getInt("PUTs"));
        }
    }

    /** The reply text of a SOAP method, or null when there is no such method. */
    String call(String method, Map<String, String> p) {
        try {
            switch (method) {
                case "getCulturalItemList_new": return itemsNear(p, "zh");
                case "getCulturalItemList_en": return itemsNear(p, "en");
                case "getCulturalItemList_nearBy": return nearBy(p);
                case "getTopFavorItemList_new": return topFavor(p);
                case "PutMyFavor": return putMyFavor(p);
                case "getCulturalItem_new": return culturalItem(p, "zh");
                case "getCulturalItem_en": return culturalItem(p, "en");
                case "getAntiquitiesInCulture": return antiquitiesInCulture(p);
                case "Map_getCulturalItemsBySearchBtn": return searchSites(p, "zh");
                case "getCulturalItemsBySearchBtn_en": return searchSites(p, "en");
                case "gettActivitiesBySearchBtn": return searchEvents(p);
                case "getActivitiesItemList": return eventsNear(p);
                case "SM_getAppNews": return appNews();
                case "getAppVersion": return appVersion(p);
                case "SM_serviceMain": return serviceMain();
                case "Antiquities_getAntiquitiesLocationList": return keepingUnitsNear(p);
                case "Antiquities_getAntiquitiesList": return antiquitiesOfUnit(p);
                case "Antiquities_getAntiquitiesDetail": return antiquityDetail(p);
                case "Antiquities_getAntiquitiesPutMyFavor": return antiquityPutMyFavor(p);
                case "Antiquities_getAntiquitiesTopFavorItemList": return antiquityTopFavor(p);
                case "Antiquities_getSearchAntiquities": return searchAntiquities(p);
                case "SM_getCulturalItemPlan": return plans(p);
                case "SM_getCaseComponent": return components(p);
                case "SM_getCaseRoute": return route(p);
                case "SM_getBeaconList": return beacons(p);
                case "setLoginLocation":
                case "setAppUseTime":
                case "setAppUseMainModel":
                case "setAppRecord":
                case "setAppFuncUse":
                case "setAppFuncUse3":
                case "setAppLanguage":
                case "setCollate":
                case "setAntiquitiesQuestion":
                case "setAntiquitiesNotification":
                    return "OK"; // counted by StubServer (reports recorded with lastCall); the app ignores the reply
                default:
                    return null;
            }
        } catch (JSONException | RuntimeException e) {
            e.printStackTrace();
            return ERROR;
        }
    }

    /** The open-data GET (method=doFindActivityById&id=UID): a JSON array with the event, or []. */
    String openData(String method, Map<String, String> q) throws JSONException {
        if (!"doFindActivityById".equals(method)) {
            return null;
        }
        JSONArray out = new JSONArray();
        JSONObject e = find("events", "UID", q.getOrDefault("id", ""));
        if (e != null) {
            JSONObject d = new JSONObject();
            for (String k : new String[] {"UID", "title", "category", "startDate", "endDate", "descriptionFilterHtml",
                    "masterUnit", "sourceWebPromote", "sourceWebName"}) {
                d.put(k, e.getString(k));
            }
            d.put("showUnit", e.getString("locationName"));
            d.put("showInfo", e.getJSONArray("showInfo"));
            out.put(d);
        }
        return out.toString();
    }

    /** A file under stubs/server/files, or null. */
    File file(String name) {
        if (name.isEmpty() || name.contains("..") || name.contains("/") || name.contains("\\")) {
            return null;
        }
        File f = new File(files, name);
        return f.isFile() ? f : null;
    }

    // ---- heritage sites ----

    private String itemsNear(Map<String, String> p, String lang) throws JSONException {
        double lat = num(p.get("Lat")), lon = num(p.get("Lon")), max = num(p.get("Distance"));
        if (Double.isNaN(lat) || Double.isNaN(lon) || Double.isNaN(max)) {
            return ERROR;
        }
        JSONArray out = new JSONArray();
        for (JSONObject s : byDistance(list("sites"), "Lat", "Lon", lat, lon, max)) {
            out.put(item(s, lang));
        }
        return new JSONObject().put("CulturalItemList", out).toString();
    }

    private String nearBy(Map<String, String> p) throws JSONException {
        double lat = num(p.get("Lat")), lon = num(p.get("Lon"));
        if (Double.isNaN(lat) || Double.isNaN(lon)) {
            return ERROR;
        }
        double max = data.getJSONObject("settings").getDouble("nearbyDistance");
        JSONArray out = new JSONArray();
        for (JSONObject s : byDistance(list("sites"), "Lat", "Lon", lat, lon, max)) {
            out.put(item(s, "zh").put("typeCode", s.getString("typeCode")));
        }
        return new JSONObject().put("CulturalItemList", out).toString();
    }

    private String topFavor(Map<String, String> p) throws JSONException {
        int count = count(p.get("Count"));
        List<JSONObject> sites = list("sites");
        sites.sort(Comparator.comparing((JSONObject s) -> -siteLikes.get(s.optString("caseid")))
                .thenComparing(s -> s.optString("caseid")));
        JSONArray out = new JSONArray();
        for (JSONObject s : sites) {
            if (count >= 0 && out.length() >= count) {
                break;
            }
            out.put(item(s, "zh"));
        }
        return new JSONObject().put("CulturalItemList", out).toString();
    }

    private String putMyFavor(Map<String, String> p) throws JSONException {
        String id = p.getOrDefault("caseid", "");
        if (!siteLikes.containsKey(id)) {
            return ERROR;
        }
        Integer n = like(siteLikes, id, p.get("PutType"));
        if (n == null) {
            return ERROR;
        }
        return new JSONObject().put("caseid", id).put("PUTs", String.valueOf(n)).toString();
    }

    private String culturalItem(Map<String, String> p, String lang) throws JSONException {
        JSONObject s = find("sites", "caseid", p.getOrDefault("caseid", ""));
        if (s == null) {
            return ERROR;
        }
        JSONObject t = s.getJSONObject(lang);
        JSONObject c = new JSONObject();
        c.put("caseid", s.getString("caseid"));
        c.put("caseName", t.getString("caseName"));
        c.put("PanoramaSite", s.getString("PanoramaSite"));
        c.put("audio", s.getString("audio"));
        c.put("buildingYearName", t.getString("buildingYearName"));
        c.put("assetsClassifyName", t.getString("assetsClassifyName"));
        c.put("assetsTypeCodeName", t.getString("assetsTypeCodeName"));
        c.put("representImage", s.getString("representImage"));
        c.put("belongAddress", t.getString("belongAddress"));
        c.put("lnearbyLandscape", t.getString("lnearbyLandscape"));
        c.put("Features", t.getString("Features"));
        c.put("suggestTrafficWay", t.getString("suggestTrafficWay"));
        c.put("buildingCreateWestYear", s.getString("buildingCreateWestYear"));
        c.put("Lat", s.getString("Lat"));
        c.put("Lon", s.getString("Lon"));
        c.put("openUpTime", t.getString("openUpTime"));
        c.put("PUTs", String.valueOf(siteLikes.get(s.getString("caseid"))));
        c.put("headCityName", t.getString("city"));
        c.put("CityName", t.getString("town"));
        // a text that holds a JSON array of image URLs, as the service sends it
        c.put("images", s.getJSONArray("images").toString());
        JSONObject out = new JSONObject().put("CulturalItem", c);
        String weather = data.getJSONObject("settings").getJSONObject("weather")
                .optString(s.getJSONObject("zh").getString("city"), "");
        if (!weather.isEmpty()) {
            out.put("WeatherItem", new JSONObject().put("Description", weather));
        }
        return out.toString();
    }

    private String antiquitiesInCulture(Map<String, String> p) throws JSONException {
        String id = p.getOrDefault("caseid", "");
        JSONArray items = new JSONArray();
        for (JSONObject a : list("antiquities")) {
            if (id.equals(a.optString("site"))) {
                items.put(antiquityRow(a));
            }
        }
        JSONObject g = data.getJSONObject("guides").optJSONObject(id);
        JSONArray guide = g == null ? new JSONArray() : g.getJSONArray("CulturalGuide");
        return new JSONObject().put("AntiquitiesItemList", items).put("CulturalGuide", guide).toString();
    }

    private String searchSites(Map<String, String> p, String lang) throws JSONException {
        String city = p.getOrDefault("selected_city", ""), town = p.getOrDefault("selected_town", "");
        String type = p.getOrDefault("selected_type", ""), key = p.getOrDefault("keyword", "").trim();
        JSONArray out = new JSONArray();
        for (JSONObject s : list("sites")) {
            JSONObject t = s.getJSONObject(lang);
            JSONObject zh = s.getJSONObject("zh");
            boolean cityOk = any(city) || same(city, t.getString("city")) || same(city, zh.getString("city"));
            boolean townOk = any(town) || same(town, t.getString("town")) || same(town, zh.getString("town"));
            boolean typeOk = any(type) || same(type, t.getString("assetsClassifyName"))
                    || same(type, zh.getString("assetsClassifyName"));
            boolean keyOk = key.isEmpty() || contains(t.getString("caseName"), key)
                    || contains(zh.getString("caseName"), key);
            if (cityOk && townOk && typeOk && keyOk) {
                out.put(item(s, lang));
            }
        }
        return new JSONObject().put("getCulturalItemsBySearchBtn", out).toString();
    }

    /** The fields every site list carries. */
    private JSONObject item(JSONObject s, String lang) throws JSONException {
        JSONObject t = s.getJSONObject(lang);
        return new JSONObject()
                .put("caseid", s.getString("caseid"))
                .put("caseName", t.getString("caseName"))
                .put("assetsClassifyName", t.getString("assetsClassifyName"))
                .put("assetsTypeCodeName", t.getString("assetsTypeCodeName"))
                .put("belongCity", t.getString("city"))
                .put("CityName", t.getString("town"))
                .put("belongAddress", t.getString("belongAddress"))
                .put("Lat", s.getString("Lat"))
                .put("Lon", s.getString("Lon"))
                .put("representImage", s.getString("representImage"))
                .put("Panorama", String.valueOf(s.getBoolean("Panorama")))
                .put("PUTs", String.valueOf(siteLikes.get(s.getString("caseid"))));
    }

    // ---- arts events ----

    private String eventsNear(Map<String, String> p) throws JSONException {
        double lat = num(p.get("Lat")), lon = num(p.get("Lon")), max = num(p.get("Distance"));
        if (Double.isNaN(lat) || Double.isNaN(lon) || Double.isNaN(max)) {
            return ERROR;
        }
        JSONArray out = new JSONArray();
        for (JSONObject e : byDistance(list("events"), "latitude", "longitude", lat, lon, max)) {
            out.put(event(e));
        }
        return new JSONObject().put("ActivitiesItemList", out).toString();
    }

    private String searchEvents(Map<String, String> p) throws JSONException {
        String city = p.getOrDefault("selected_city", ""), town = p.getOrDefault("selected_town", "");
        String key = p.getOrDefault("keyword", "").trim();
        JSONArray out = new JSONArray();
        for (JSONObject e : list("events")) {
            if ((any(city) || same(city, e.getString("city")))
                    && (any(town) || same(town, e.getString("town")))
                    && (key.isEmpty() || contains(e.getString("title"), key))) {
                out.put(event(e));
            }
        }
        return new JSONObject().put("ActivitiesItemList", out).toString();
    }

    private JSONObject event(JSONObject e) throws JSONException {
        JSONObject o = new JSONObject();
        for (String k : new String[] {"UID", "latitude", "longitude", "title", "category", "startDate", "endDate",
                "time", "location", "locationName"}) {
            o.put(k, e.getString(k));
        }
        o.put("showInfoInt", String.valueOf(e.getJSONArray("showInfo").length()));
        return o;
    }

    // ---- announcements, version, indoor-guide list ----

    private String appNews() throws JSONException {
        JSONArray out = new JSONArray();
        for (JSONObject n : list("news")) {
            out.put(new JSONObject().put("newsid", n.getString("newsid")).put("title", n.getString("title"))
                    .put("info", n.getString("info")).put("url", n.getString("url")));
        }
        return new JSONObject().put("AppNewsList", out).toString();
    }

    private String appVersion(Map<String, String> p) throws JSONException {
        String v = data.getJSONObject("settings").getJSONObject("appVersion")
                .optString(p.getOrDefault("AppSystem", "").toLowerCase(Locale.ROOT), "");
        return v.isEmpty() ? ERROR : v;
    }

    private String serviceMain() throws JSONException {
        JSONArray items = new JSONArray(), names = new JSONArray();
        JSONObject guides = data.getJSONObject("guides");
        for (JSONObject s : list("sites")) {
            if (guides.has(s.getString("caseid"))) {
                items.put(item(s, "zh"));
                names.put(new JSONObject().put("caseName", s.getJSONObject("zh").getString("caseName"))
                        .put("caseid", s.getString("caseid")).put("lat", s.getString("Lat"))
                        .put("lon", s.getString("Lon")));
            }
        }
        return new JSONObject().put("CulturalItemList", items).put("AppNewsList", names).toString();
    }

    // ---- antiquities ----

    private String keepingUnitsNear(Map<String, String> p) throws JSONException {
        double lat = num(p.get("Lat")), lon = num(p.get("Lon")), max = num(p.get("Distance"));
        if (Double.isNaN(lat) || Double.isNaN(lon) || Double.isNaN(max)) {
            return ERROR;
        }
        JSONArray out = new JSONArray();
        for (JSONObject u : byDistance(list("keepingUnits"), "lat", "lon", lat, lon, max)) {
            int general = 0, important = 0, treasure = 0;
            JSONObject first = null;
            for (JSONObject a : list("antiquities")) {
                if (a.getString("keepNameNew").equals(u.getString("keepNameNew"))) {
                    String c = a.getString("assetsClassifyName");
                    if (c.equals("國寶")) {
                        treasure++;
                    } else if (c.equals("重要古物")) {
                        important++;
                    } else {
                        general++;
                    }
                    if (first == null) {
                        first = a;
                    }
                }
            }
            if (first == null) {
                continue;
            }
            out.put(new JSONObject().put("Antiquities", general).put("ImportantAntiquities", important)
                    .put("nationalTtreasure", treasure).put("lat", u.getString("lat")).put("lon", u.getString("lon"))
                    .put("keepNameNew", u.getString("keepNameNew")).put("caseName", first.getString("caseName"))
                    .put("representImage", first.getString("representImage")));
        }
        return out.toString();
    }

    private String antiquitiesOfUnit(Map<String, String> p) throws JSONException {
        String unit = p.getOrDefault("keepNameNew", "");
        JSONArray out = new JSONArray();
        for (JSONObject a : list("antiquities")) {
            if (a.getString("keepNameNew").equals(unit)) {
                out.put(antiquityRow(a));
            }
        }
        return out.toString();
    }

    private String antiquityDetail(Map<String, String> p) throws JSONException {
        JSONArray out = new JSONArray();
        JSONObject a = find("antiquities", "caseId", p.getOrDefault("caseId", ""));
        if (a != null) {
            JSONObject u = find("keepingUnits", "keepNameNew", a.getString("keepNameNew"));
            out.put(antiquityRow(a).put("PUTs", String.valueOf(antiquityLikes.get(a.getString("caseId"))))
                    .put("assetsTypeName", a.getString("assetsTypeName"))
                    .put("registerReason", a.getString("registerReason"))
                    .put("keepNameNew", a.getString("keepNameNew"))
                    .put("keepAddressNew", u == null ? "" : u.getString("keepAddressNew"))
                    .put("lat", u == null ? "" : u.getString("lat"))
                    .put("lon", u == null ? "" : u.getString("lon")));
        }
        return out.toString();
    }

    private String antiquityPutMyFavor(Map<String, String> p) throws JSONException {
        String id = p.getOrDefault("caseId", "");
        if (!antiquityLikes.containsKey(id)) {
            return ERROR;
        }
        Integer n = like(antiquityLikes, id, p.get("PutType"));
        return n == null ? ERROR : new JSONObject().put("caseId", id).put("PUTs", String.valueOf(n)).toString();
    }

    private String antiquityTopFavor(Map<String, String> p) throws JSONException {
        int count = count(p.get("count"));
        List<JSONObject> all = list("antiquities");
        all.sort(Comparator.comparing((JSONObject a) -> -antiquityLikes.get(a.optString("caseId")))
                .thenComparing(a -> a.optString("caseId")));
        JSONArray out = new JSONArray();
        for (JSONObject a : all) {
            if (count >= 0 && out.length() >= count) {
                break;
            }
            JSONObject u = find("keepingUnits", "keepNameNew", a.getString("keepNameNew"));
            out.put(antiquityRow(a).put("lat", u == null ? "" : u.getString("lat"))
                    .put("lon", u == null ? "" : u.getString("lon"))
                    .put("PUTs", String.valueOf(antiquityLikes.get(a.getString("caseId")))));
        }
        return out.toString();
    }

    private String searchAntiquities(Map<String, String> p) throws JSONException {
        String city = p.getOrDefault("selected_city", ""), town = p.getOrDefault("selected_town", "");
        String type = p.getOrDefault("type", ""), key = p.getOrDefault("keyword", "").trim();
        JSONArray out = new JSONArray();
        for (JSONObject a : list("antiquities")) {
            JSONObject u = find("keepingUnits", "keepNameNew", a.getString("keepNameNew"));
            if (u == null) {
                continue;
            }
            if ((any(city) || same(city, u.getString("city")))
                    && (any(town) || same(town, u.getString("town")))
                    && (any(type) || same(type, a.getString("assetsClassifyName")))
                    && (key.isEmpty() || contains(a.getString("caseName"), key))) {
                out.put(antiquityRow(a).put("keepNameNew", u.getString("keepNameNew"))
                        .put("lat", u.getString("lat")).put("lon", u.getString("lon")));
            }
        }
        return out.length() == 0 ? "NoData" : out.toString();
    }

    private JSONObject antiquityRow(JSONObject a) throws JSONException {
        return new JSONObject().put("caseId", a.getString("caseId"))
                .put("assetsClassifyName", a.getString("assetsClassifyName"))
                .put("caseName", a.getString("caseName"))
                .put("representImage", a.getString("representImage"));
    }

    // ---- indoor guide (SpecificMonuments) ----

    private String plans(Map<String, String> p) throws JSONException {
        String id = p.getOrDefault("caseid", "");
        JSONObject g = data.getJSONObject("guides").optJSONObject(id);
        JSONArray out = new JSONArray();
        if (g != null) {
            JSONArray plans = g.getJSONArray("plans");
            for (int i = 0; i < plans.length(); i++) {
                out.put(new JSONObject(plans.getJSONObject(i).toString()).put("caseid", id));
            }
        }
        return new JSONObject().put("PlanList", out).toString();
    }

    private String components(Map<String, String> p) throws JSONException {
        JSONObject g = data.getJSONObject("guides").optJSONObject(p.getOrDefault("caseid", ""));
        JSONArray out = new JSONArray();
        if (g != null) {
            JSONArray list = g.getJSONArray("components");
            for (int i = 0; i < list.length(); i++) {
                JSONObject c = new JSONObject(list.getJSONObject(i).toString());
                if (c.has("components")) { // 分區: its own components travel as ComponentArray
                    c.put("ComponentArray", c.remove("components"));
                }
                out.put(c);
            }
        }
        return new JSONObject().put("ComponentList", out).toString();
    }

    /**
     * The route as two GeoJSON FeatureCollections (each sent as JSON text): points, whose list index is the
     * node number (properties name, isnode, NodeNumber), and lines (properties lineName, node1, node2 and
     * distance, whole metres measured between the two nodes).
     */
    private String route(Map<String, String> p) throws JSONException {
        JSONObject g = data.getJSONObject("guides").optJSONObject(p.getOrDefault("caseid", ""));
        JSONArray out = new JSONArray();
        if (g != null) {
            JSONArray pts = g.getJSONObject("route").getJSONArray("points");
            JSONArray lines = g.getJSONObject("route").getJSONArray("lines");
            JSONArray pf = new JSONArray(), lf = new JSONArray();
            for (int i = 0; i < pts.length(); i++) {
                JSONObject pt = pts.getJSONObject(i);
                pf.put(new JSONObject().put("type", "Feature")
                        .put("properties", new JSONObject().put("NodeNumber", String.valueOf(i))
                                .put("name", pt.getString("name")).put("isnode", pt.getString("isnode")))
                        .put("geometry", new JSONObject().put("type", "Point").put("coordinates", lonLat(pt))));
            }
            for (int i = 0; i < lines.length(); i++) {
                JSONObject a = pts.getJSONObject(lines.getJSONArray(i).getInt(0));
                JSONObject b = pts.getJSONObject(lines.getJSONArray(i).getInt(1));
                long metres = Math.round(distance(num(a.getString("lat")), num(a.getString("lon")),
                        num(b.getString("lat")), num(b.getString("lon"))));
                lf.put(new JSONObject().put("type", "Feature")
                        .put("properties", new JSONObject().put("lineName", "L" + i)
                                .put("node1", String.valueOf(lines.getJSONArray(i).getInt(0)))
                                .put("node2", String.valueOf(lines.getJSONArray(i).getInt(1)))
                                .put("distance", String.valueOf(metres)))
                        .put("geometry", new JSONObject().put("type", "LineString")
                                .put("coordinates", new JSONArray().put(lonLat(a)).put(lonLat(b)))));
            }
            out.put(new JSONObject().put("type", "point").put("GeoJson",
                    new JSONObject().put("type", "FeatureCollection").put("features", pf).toString()));
            out.put(new JSONObject().put("type", "line").put("GeoJson",
                    new JSONObject().put("type", "FeatureCollection").put("features", lf).toString()));
        }
        return new JSONObject().put("RouteList", out).toString();
    }

    private String beacons(Map<String, String> p) throws JSONException {
        JSONObject g = data.getJSONObject("guides").optJSONObject(p.getOrDefault("caseid", ""));
        return g == null ? new JSONArray().toString() : g.getJSONArray("beacons").toString();
    }

    // ---- helpers ----

    /** PutType "1" adds a like, "2" takes one back (not below 0); the new count, or null for another type. */
    private static Integer like(Map<String, Integer> likes, String id, String putType) {
        String t = putType == null ? "" : putType.trim();
        if (t.equals("1")) {
            return likes.merge(id, 1, Integer::sum);
        }
        if (t.equals("2")) {
            return likes.merge(id, 0, (old, zero) -> Math.max(0, old - 1));
        }
        return null;
    }

    private List<JSONObject> list(String key) throws JSONException {
        JSONArray a = data.getJSONArray(key);
        List<JSONObject> out = new ArrayList<>();
        for (int i = 0; i < a.length(); i++) {
            out.add(a.getJSONObject(i));
        }
        return out;
    }

    private JSONObject find(String list, String key, String value) throws JSONException {
        for (JSONObject o : list(list)) {
            if (o.getString(key).equals(value)) {
                return o;
            }
        }
        return null;
    }

    /** The entries within max metres of (lat, lon), nearest first. */
    private static List<JSONObject> byDistance(List<JSONObject> all, String latKey, String lonKey, double lat,
                                               double lon, double max) {
        List<JSONObject> out = new ArrayList<>();
        Map<JSONObject, Double> d = new java.util.IdentityHashMap<>();
        for (JSONObject o : all) {
            double m = distance(lat, lon, num(o.optString(latKey)), num(o.optString(lonKey)));
            if (!Double.isNaN(m) && m <= max) {
                d.put(o, m);
                out.add(o);
            }
        }
        out.sort(Comparator.comparing(d::get));
        return out;
    }

    /** Great-circle distance in metres (haversine, mean earth radius). */
    static double distance(double lat1, double lon1, double lat2, double lon2) {
        double r = 6371008.8;
        double p1 = Math.toRadians(lat1), p2 = Math.toRadians(lat2);
        double dp = p2 - p1, dl = Math.toRadians(lon2 - lon1);
        double h = Math.sin(dp / 2) * Math.sin(dp / 2) + Math.cos(p1) * Math.cos(p2) * Math.sin(dl / 2) * Math.sin(dl / 2);
        return 2 * r * Math.asin(Math.min(1, Math.sqrt(h)));
    }

    private static JSONArray lonLat(JSONObject pt) throws JSONException {
        return new JSONArray().put(num(pt.getString("lon"))).put(num(pt.getString("lat")));
    }

    /** A Count property: its whole number, or -1 (no limit) when it is missing or not a number. */
    private static int count(String s) {
        double d = num(s);
        return Double.isNaN(d) ? -1 : (int) d;
    }

    static double num(String s) {
        try {
            return s == null ? Double.NaN : Double.parseDouble(s.trim());
        } catch (NumberFormatException e) {
            return Double.NaN;
        }
    }

    /** "" and the app's "all" entries (全部, the 縣市/鄉鎮 prompts, all/ALL) select everything. */
    private static boolean any(String v) {
        String t = v == null ? "" : v.trim();
        return t.isEmpty() || t.equals("全部") || t.equals("縣市") || t.equals("鄉鎮") || t.equalsIgnoreCase("all");
    }

    private static boolean same(String a, String b) {
        return norm(a).equals(norm(b));
    }

    private static boolean contains(String text, String key) {
        return norm(text).contains(norm(key));
    }

    private static String norm(String s) {
        return s.trim().replace('台', '臺').toLowerCase(Locale.ROOT);
    }
}
