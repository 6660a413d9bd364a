package com.LormeVio.cultural.RouteCalculation;

import android.os.Environment;

import com.LormeVio.cultural.SpecificMonuments.GpsToMap;
import com.LormeVio.cultural.SpecificMonuments.mPoint;
import com.LormeVio.cultural.model.NoticeCenter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.osmdroid.util.GeoPoint;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The rules the indoor route (job 21) rests on: shortest path, GPS to plan pixels, projection onto a way. */
@RunWith(RobolectricTestRunner.class)
public class RouteRulesTest {

    @Test
    public void dijkstraTakesTheShortestWayNotTheFewestSteps() {
        List<Vertex> v = new ArrayList<>();
        for (int i = 0; i < 5; i++) v.add(new Vertex(String.valueOf(i), String.valueOf(i)));
        List<Edge> e = new ArrayList<>();
        int[][] ways = {{0, 3, 100}, {0, 1, 10}, {1, 2, 10}, {2, 3, 10}};
        for (int[] w : ways) {
            e.add(new Edge("", v.get(w[0]), v.get(w[1]), w[2]));
            e.add(new Edge("", v.get(w[1]), v.get(w[0]), w[2]));
        }
        DijkstraAlgorithm d = new DijkstraAlgorithm(new Graph(v, e));
        d.execute(v.get(0));
        assertEquals(Arrays.asList(v.get(0), v.get(1), v.get(2), v.get(3)), d.getPath(v.get(3)));
        assertNull("no way to 4", d.getPath(v.get(4)));
    }

    @Test
    public void routeFromTheServersGeoJsonGoesToTheNearestGoalOfThatName() throws Exception {
        // A - B - C in a row northwards, a goal "井" at C and another far off at D (east of A by a long way).
        String points = "{\"type\":\"FeatureCollection\",\"features\":["
                + pt(120.2025, 22.9970, "A") + "," + pt(120.2025, 22.9972, "B") + ","
                + pt(120.2025, 22.9974, "井") + "," + pt(120.2045, 22.9970, "井") + "]}";
        String lines = "{\"type\":\"FeatureCollection\",\"features\":["
                + line(0, 1, 22) + "," + line(1, 2, 22) + "," + line(0, 3, 205) + "]}";
        JsonToArraylist json = new JsonToArraylist();
        json.setPointJson(points);
        json.setLineJson(lines);
        assertEquals("3", json.getPointArrayList().get(3).get("MyNodeNunber"));
        assertEquals("205", json.getLineArrayList().get(2).get("distance"));
        // A line missing its end stays out of the graph and of the search for my line.
        json.getLineArrayList().add(new HashMap<>(Map.of("lineName", "L3", "node1", "3", "distance", "5")));

        RoutePlanningMain planning = new RoutePlanningMain(json.getPointArrayList(), json.getLineArrayList());
        NoticeCenter.Mylat = 22.99705;    // on the way A-B, just north of A
        NoticeCenter.Mylon = 120.2025;
        List<Integer> route = planning.RouteCalculation(NoticeCenter.Mylat, NoticeCenter.Mylon, "井");
        // my position (5), B, C, then the goals' hub (4)
        assertEquals(Arrays.asList(5, 1, 2, 4), route);
        assertEquals(22.99705, planning.getMinpoint().getY(), 1e-9);
        // A second query starts from a clean graph.
        assertEquals(route, planning.RouteCalculation(NoticeCenter.Mylat, NoticeCenter.Mylon, "井"));

        // Every point's route to each goal after it goes to output.txt: from C back past A to D.
        planning.outputAllFile();
        String out = new String(Files.readAllBytes(new File(Environment.getExternalStorageDirectory(), "output.txt").toPath()),
                StandardCharsets.UTF_8);
        assertTrue(out, out.contains("{\"start\":\"井\",\"goal\":\"井\",\"coordinates\":"
                + "[[22.9974,120.2025],[22.997,120.2025],[22.997,120.2045]]}"));
    }

    @Test
    public void gpsMapsOntoThePlanAndTheAreaIsItsFourCorners() {
        // A plan drawn turned against north: its corners are not a lat/lon rectangle.
        GeoPoint lt = new GeoPoint(22.9980, 120.2020), rt = new GeoPoint(22.9982, 120.2030),
                lb = new GeoPoint(22.9970, 120.2022), rb = new GeoPoint(22.9972, 120.2032);
        GpsToMap map = new GpsToMap();
        map.Gps4Corner(lt, lb, rt, rb);
        map.PicData(400, 300, new mPoint(10, 20), new mPoint(310, 420));
        assertPoint(0, 0, map.gpsToPoint2(lt));
        assertPoint(300, 0, map.gpsToPoint2(rt));
        assertPoint(0, 400, map.gpsToPoint2(lb));
        assertPoint(300, 400, map.gpsToPoint2(rb));
        GeoPoint middle = new GeoPoint(22.9976, 120.2026);
        assertPoint(150, 200, map.gpsToPoint2(middle));
        assertPoint(160, 220, map.gpsToPoint(middle));
        assertTrue(map.checkInArea(middle));
        assertTrue(map.checkInArea(lt));
        // West of the left edge though inside the corners' lat/lon box.
        assertFalse(map.checkInArea(new GeoPoint(22.9972, 120.20205)));
        assertFalse(map.checkInArea(new GeoPoint(22.9990, 120.2026)));
    }

    @Test
    public void projectionOntoAWayAndTurns() {
        Geometry g = new Geometry();
        // Segment (0,0)-(10,0): the foot of the perpendicular, or the nearer end.
        MPoint foot = g.minReachPointBetweenPoint2Segment(0, 0, 10, 0, 4, 3);
        assertEquals(4, foot.getX(), 1e-9);
        assertEquals(0, foot.getY(), 1e-9);
        MPoint end = g.minReachPointBetweenPoint2Segment(0, 0, 10, 0, 13, 4);
        assertEquals(10, end.getX(), 1e-9);
        assertEquals(5, g.minDistanceBetweenPoint2Segment(0, 0, 10, 0, 13, 4), 1e-9);
        // The projection onto the line runs past the segment's end.
        g.getProjectivePoint(0, 0, 10, 10, 14, 12, 0, 0);
        assertEquals(13, g.MyX, 1e-9);
        assertEquals(13, g.MyY, 1e-9);
        // Heading north, then east is a right turn, west a left one, on straight on none.
        assertEquals(1, g.turnRightOrLeft(22.9970, 120.2025, 22.9973, 120.2025, 22.9973, 120.2028));
        assertEquals(-1, g.turnRightOrLeft(22.9970, 120.2025, 22.9973, 120.2025, 22.9973, 120.2022));
        assertEquals(0, g.turnRightOrLeft(22.9970, 120.2025, 22.9973, 120.2025, 22.9976, 120.20251));
    }

    private static String pt(double lon, double lat, String name) {
        return "{\"type\":\"Feature\",\"properties\":{\"name\":\"" + name + "\",\"NodeNumber\":\"" + name + "\",\"isnode\":\"0\"},"
                + "\"geometry\":{\"type\":\"Point\",\"coordinates\":[" + lon + "," + lat + "]}}";
    }

    private static String line(int a, int b, int metres) {
        return "{\"type\":\"Feature\",\"properties\":{\"lineName\":\"L" + a + b + "\",\"node1\":\"" + a
                + "\",\"node2\":\"" + b + "\",\"distance\":\"" + metres + "\"},"
                + "\"geometry\":{\"type\":\"LineString\",\"coordinates\":[[0,0],[0,0]]}}";
    }

    private static void assertPoint(int x, int y, mPoint p) {
        assertEquals(x, p.x, 1);
        assertEquals(y, p.y, 1);
    }
}
