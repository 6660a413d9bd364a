package com.LormeVio.cultural.RouteCalculation;

import android.location.Location;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Reads the road network of SM_getCaseRoute into the lists RoutePlanningMain works on.
 * <p>
 * Both texts are GeoJSON FeatureCollections (a bare array of features is read too; coordinates
 * are [lon, lat]):
 * <ul>
 * <li>points: Point features, properties.name (the POI name a route can end at). Each becomes
 * {MyNodeNunber = its index in the list, lat, lon, name} and its other properties (isnode,
 * NodeNumber).</li>
 * <li>lines: LineString features joining two points, properties node1 and node2 (indexes in the
 * point list), lineName and distance (metres). A line without node1/node2 is joined to the
 * points nearest to its two ends, and one without distance gets the length of its geometry.
 * Each becomes {lineName, node1, node2, distance (whole metres)}.</li>
 * </ul>
 * All values are kept as strings. Unreadable text leaves the list empty.
 */
public class JsonToArraylist {

    private ArrayList<HashMap<String, Object>> PointArrayList = new ArrayList<HashMap<String, Object>>();
    private ArrayList<HashMap<String, Object>> LineArrayList = new ArrayList<HashMap<String, Object>>();

    public void setPointJson(String pointJson) {
        PointArrayList = new ArrayList<HashMap<String, Object>>();
        try {
            JSONArray features = features(pointJson);
            for (int i = 0; i < features.length(); i++) {
                JSONObject feature = features.getJSONObject(i);
                JSONArray c = feature.getJSONObject("geometry").getJSONArray("coordinates");
                JSONObject properties = feature.optJSONObject("properties");
                HashMap<String, Object> a = new HashMap<String, Object>();
                a.put("MyNodeNunber", String.valueOf(PointArrayList.size()));
                a.put("lon", String.valueOf(c.getDouble(0)));
                a.put("lat", String.valueOf(c.getDouble(1)));
                a.put("name", properties == null ? "" : properties.optString("name", ""));
                // Other properties (isnode, NodeNumber: read by RoutePlanningMain.outputAllFile) as given.
                if (properties != null) {
                    for (java.util.Iterator<String> keys = properties.keys(); keys.hasNext(); ) {
                        String key = keys.next();
                        if (!a.containsKey(key))
                            a.put(key, properties.get(key).toString());
                    }
                }
                PointArrayList.add(a);
            }
        } catch (JSONException e) {
            System.out.println("setPointJson " + e.toString());
        }
    }

    /**
     * Needs the points first, for lines that name no nodes.
     */
    public void setLineJson(String lineJson) {
        LineArrayList = new ArrayList<HashMap<String, Object>>();
        try {
            JSONArray features = features(lineJson);
            for (int i = 0; i < features.length(); i++) {
                JSONObject feature = features.getJSONObject(i);
                JSONArray c = feature.getJSONObject("geometry").getJSONArray("coordinates");
                JSONObject properties = feature.optJSONObject("properties");
                if (properties == null)
                    properties = new JSONObject();
                JSONArray first = c.getJSONArray(0), last = c.getJSONArray(c.length() - 1);
                int node1 = properties.has("node1") ? properties.getInt("node1") : nearestPoint(first);
                int node2 = properties.has("node2") ? properties.getInt("node2") : nearestPoint(last);
                if (node1 < 0 || node2 < 0 || node1 >= PointArrayList.size() || node2 >= PointArrayList.size())
                    continue;
                long distance;
                if (properties.has("distance")) {
                    distance = Math.round(properties.getDouble("distance"));
                } else {
                    double sum = 0;
                    float[] d = new float[1];
                    for (int j = 1; j < c.length(); j++) {
                        Location.distanceBetween(c.getJSONArray(j - 1).getDouble(1), c.getJSONArray(j - 1).getDouble(0),
                                c.getJSONArray(j).getDouble(1), c.getJSONArray(j).getDouble(0), d);
                        sum += d[0];
                    }
                    distance = Math.round(sum);
                }
                HashMap<String, Object> a = new HashMap<String, Object>();
                a.put("lineName", properties.optString("lineName", String.valueOf(LineArrayList.size())));
                a.put("node1", String.valueOf(node1));
                a.put("node2", String.valueOf(node2));
                a.put("distance", String.valueOf(distance));
                LineArrayList.add(a);
            }
        } catch (JSONException e) {
            System.out.println("setLineJson " + e.toString());
        }
    }

    public ArrayList<HashMap<String, Object>> getPointArrayList() {
        return PointArrayList;
    }

    public ArrayList<HashMap<String, Object>> getLineArrayList() {
        return LineArrayList;
    }

    private JSONArray features(String json) throws JSONException {
        String s = json == null ? "" : json.trim();
        if (s.startsWith("["))
            return new JSONArray(s);
        return new JSONObject(s).getJSONArray("features");
    }

    private int nearestPoint(JSONArray lonlat) throws JSONException {
        double lon = lonlat.getDouble(0), lat = lonlat.getDouble(1);
        int best = -1;
        double bestD = Double.MAX_VALUE;
        for (int i = 0; i < PointArrayList.size(); i++) {
            double dLat = Double.valueOf(PointArrayList.get(i).get("lat").toString()) - lat;
            double dLon = Double.valueOf(PointArrayList.get(i).get("lon").toString()) - lon;
            double d = dLat * dLat + dLon * dLon;
            if (d < bestD) {
                bestD = d;
                best = i;
            }
        }
        return best;
    }
}
