package com.LormeVio.cultural.RouteCalculation;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Reads the road network of SM_getCaseRoute into the lists RoutePlanningMain works on.
 * <p>
 * Both texts are GeoJSON FeatureCollections (coordinates are [lon, lat]):
 * <ul>
 * <li>points: Point features, properties.name (the POI name a route can end at). Each becomes
 * {MyNodeNunber = its index in the list, lat, lon, name} and its other properties (isnode,
 * NodeNumber).</li>
 * <li>lines: LineString features joining two points, properties node1 and node2 (indexes in the
 * point list), lineName and distance (metres). Each becomes {lineName, node1, node2, distance (whole metres)}.</li>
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

    public void setLineJson(String lineJson) {
        LineArrayList = new ArrayList<HashMap<String, Object>>();
        try {
            JSONArray features = features(lineJson);
            for (int i = 0; i < features.length(); i++) {
                JSONObject properties = features.getJSONObject(i).getJSONObject("properties");
                HashMap<String, Object> a = new HashMap<String, Object>();
                a.put("lineName", properties.optString("lineName", String.valueOf(LineArrayList.size())));
                a.put("node1", String.valueOf(properties.getInt("node1")));
                a.put("node2", String.valueOf(properties.getInt("node2")));
                a.put("distance", String.valueOf(Math.round(properties.getDouble("distance"))));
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
        return new JSONObject(json).getJSONArray("features");
    }
}
