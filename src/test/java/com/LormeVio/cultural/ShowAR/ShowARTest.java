package com.LormeVio.cultural.ShowAR;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.LormeVio.cultural.MainActivity;
import com.LormeVio.cultural.R;
import com.LormeVio.cultural.model.NoticeCenter;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;

import java.util.HashMap;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Job 27: ShowAR as MapFragment's fab4 (heritage) and an_AR (extra 藝文活動) start it, at the
 * replacement's reference position (22.9971, 120.2026): the places in view of the compass heading
 * are labelled over the camera.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h760dp")
public class ShowARTest {
    private Sensor orientation, accelerometer;
    private ShadowSensorManager sensors;

    @BeforeClass
    public static void startServer() {
        server.StubServer.start();
    }

    /** ShowAR as the map page's button (fab4, or an_AR on the activities page) starts it. */
    private ShowAR start(int button) {
        NoticeCenter.getInstance().setLatLng(22.9971, 120.2026);
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        sensors = shadowOf((SensorManager) app.getSystemService(Context.SENSOR_SERVICE));
        orientation = ShadowSensor.newInstance(Sensor.TYPE_ORIENTATION);
        accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        sensors.addSensor(orientation);
        sensors.addSensor(accelerometer);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        while (shadowOf(main).getNextStartedActivity() != null) ;
        main.findViewById(button).performClick();
        Intent it = shadowOf(main).getNextStartedActivity();
        assertEquals(ShowAR.class.getName(), it.getComponent().getClassName());
        return Robolectric.buildActivity(ShowAR.class, it).setup().get();
    }

    /** Heading in degrees and tilt (accelerometer z, 0 upright); returns the labels shown: name -> label. */
    private Map<String, View> look(ShowAR ar, float heading, float z) {
        sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(orientation)
                .setValues(new float[]{heading, 0, 0}).setTimestamp(1).build());
        sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(accelerometer)
                .setValues(new float[]{0, 9.8f, z}).setTimestamp(2).build());
        Map<String, View> shown = new HashMap<>();
        ViewGroup root = ar.findViewById(R.id.activity_show_ar);
        for (int i = 0; i < root.getChildCount(); i++) {
            TextView name = root.getChildAt(i).findViewById(R.id.textView4);
            if (name != null) {
                shown.put(name.getText().toString(), root.getChildAt(i));
            }
        }
        return shown;
    }

    private Map<String, View> waitLook(ShowAR ar, float heading) throws Exception {
        Map<String, View> shown = look(ar, heading, 0);
        for (int i = 0; i < 200 && shown.isEmpty(); i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
            shown = look(ar, heading, 0);
        }
        return shown;
    }

    private static String text(View label, int id) {
        return ((TextView) label.findViewById(id)).getText().toString();
    }

    @Test
    public void fab4LabelsNearbyHeritageByHeading() throws Exception {
        ShowAR ar = start(R.id.fab4);
        // North: 赤崁樓 (bearing about 346) and 北區大廟 (about 14) are in view, 臺南孔子廟 (about 167) is behind.
        Map<String, View> shown = waitLook(ar, 0);
        assertTrue(shown.keySet().toString(), shown.containsKey("赤崁樓") && shown.containsKey("北區大廟"));
        assertFalse(shown.containsKey("臺南孔子廟"));
        View near = shown.get("赤崁樓");
        assertEquals("古蹟", text(near, R.id.tv_location));
        assertTrue(text(near, R.id.textView6), text(near, R.id.textView6).matches("4\\d\\.\\d公尺"));
        assertEquals("1公里", text(shown.get("北區大廟"), R.id.textView6));
        // Left of the heading is left of the middle, right is right.
        assertTrue(near.getX() < 200 && shown.get("北區大廟").getX() > 200);
        // Tilting the camera down (z 2) lifts the labels by 2/10 of the screen height (760).
        float upright = near.getY();
        look(ar, 0, 2);
        assertEquals(upright - 152, near.getY(), 1);

        // Turning south shows what lies there instead.
        shown = look(ar, 160, 2);
        assertTrue(shown.keySet().toString(), shown.containsKey("臺南孔子廟") && shown.containsKey("湯德章紀念館"));
        assertFalse(shown.containsKey("赤崁樓"));
    }

    @Test
    public void anARLabelsNearbyActivities() throws Exception {
        ShowAR ar = start(R.id.an_AR);
        // Facing 150: 親子古蹟探險 (bearing about 147) and 古厝劇場：赤崁記 (about 166), not 府城冬夜音樂會 (about 329).
        Map<String, View> shown = waitLook(ar, 150);
        assertTrue(shown.keySet().toString(), shown.containsKey("親子古蹟探險") && shown.containsKey("古厝劇場：赤崁記"));
        assertFalse(shown.containsKey("府城冬夜音樂會"));
        assertEquals("藝文活動", text(shown.get("親子古蹟探險"), R.id.tv_location));
    }
}
