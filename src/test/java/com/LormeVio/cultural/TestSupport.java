package com.LormeVio.cultural;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.LormeVio.cultural.CulturalModel.CulturByLocInfo;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * What the tests share: the app started as a user starts it, a position fix fed as a device feeds it,
 * and the main looper run while the app's tasks talk to the server replacement on their own threads.
 */
public final class TestSupport {
    /** Where the replacement's data lies (Tainan's old town). */
    public static final double LAT = 22.9971, LON = 120.2026;

    private TestSupport() {
    }

    /** MainActivity launched with location granted and a fix at LAT, LON, once its first map load is done. */
    public static MainActivity startMain() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        fix(LAT, LON);
        waitFor(() -> main.mMapFragment.downloadLatLng != null
                && main.findViewById(R.id.loading_bg).getVisibility() != View.VISIBLE);
        idle(300);
        while (shadowOf(main).getNextStartedActivity() != null) ;
        return main;
    }

    /** Starts the app and opens its favourites page (fab1, page 5): is a card there with that name and latitude? */
    public static boolean onFavouritesPage(String name, String latitude) {
        MainActivity main = startMain();
        main.mMapFragment.getView().findViewById(R.id.fab1).performClick();
        idle(300);
        assertEquals(5, main.pageNow);
        boolean shown = false;
        for (CulturByLocInfo c : main.mMapFragment.mTargetList)
            shown |= name.equals(c.mName) && latitude.equals(c.mLatitude);
        return shown;
    }

    /** A GPS fix a second after the last one (the app asks for one a second), delivered to its listeners. */
    public static void fix(double lat, double lon) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        Location l = new Location(LocationManager.GPS_PROVIDER);
        l.setLatitude(lat);
        l.setLongitude(lon);
        l.setAccuracy(5);
        l.setTime(System.currentTimeMillis());
        l.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        Context app = RuntimeEnvironment.getApplication();
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(l);
        idle(50);
    }

    /** Runs the main looper for about ms milliseconds of real and of looper time. */
    public static void idle(int ms) {
        for (int i = 0; i < ms / 50; i++) step();
    }

    /** Runs the main looper until done holds; fails after 15 seconds. */
    public static void waitFor(BooleanSupplier done) {
        for (int i = 0; i < 300 && !done.getAsBoolean(); i++) step();
        assertTrue("timed out", done.getAsBoolean());
    }

    private static void step() {
        try {
            Thread.sleep(50);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
    }

    /** The next activity that from started, once it has started one. */
    public static Intent nextStarted(Activity from) {
        waitFor(() -> shadowOf(from).peekNextStartedActivity() != null);
        return shadowOf(from).getNextStartedActivity();
    }

    public static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    public static String text(Activity a, int id) {
        return text(a.getWindow().getDecorView(), id);
    }

    public static ImageView firstImage(View v) {
        if (v instanceof ImageView) return (ImageView) v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                ImageView found = firstImage(((ViewGroup) v).getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }

    /** The AR screen's labels: name to label view. */
    public static Map<String, View> labels(Activity ar) {
        Map<String, View> shown = new HashMap<>();
        ViewGroup root = ar.findViewById(R.id.activity_show_ar);
        for (int i = 0; i < root.getChildCount(); i++) {
            TextView name = root.getChildAt(i).findViewById(R.id.textView4);
            if (name != null) shown.put(name.getText().toString(), root.getChildAt(i));
        }
        return shown;
    }

    /** A field of each item of the replacement's last reply to method: the items under key, or the reply's own. */
    public static List<String> replied(String method, String key, String field) {
        try {
            String reply = server.StubServer.lastReply(method);
            JSONArray items = key == null ? new JSONArray(reply) : new JSONObject(reply).getJSONArray(key);
            List<String> out = new ArrayList<>();
            for (int i = 0; i < items.length(); i++) out.add(items.getJSONObject(i).getString(field));
            return out;
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
    }

    /** The replacement's data (stubs/server/data.json). */
    public static JSONObject data() {
        try {
            return new JSONObject(new String(Files.readAllBytes(Paths.get("stubs/server/data.json")), StandardCharsets.UTF_8));
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }
}
