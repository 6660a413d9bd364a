package com.LormeVio.cultural.ShowAR;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.view.View;

import com.LormeVio.cultural.MainActivity;
import com.LormeVio.cultural.R;
import com.LormeVio.cultural.TestSupport;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;

import java.util.Map;

import static com.LormeVio.cultural.TestSupport.text;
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

    /** ShowAR as the map's button starts it: fab4 on the map page, an_AR on the activities page (fab5). */
    private ShowAR start(int... buttons) {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        sensors = shadowOf((SensorManager) app.getSystemService(Context.SENSOR_SERVICE));
        orientation = ShadowSensor.newInstance(Sensor.TYPE_ORIENTATION);
        accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        sensors.addSensor(orientation);
        sensors.addSensor(accelerometer);
        MainActivity main = TestSupport.startMain();
        for (int button : buttons) {
            main.findViewById(button).performClick();
            TestSupport.idle(300);
        }
        Intent it = shadowOf(main).getNextStartedActivity();
        assertEquals(ShowAR.class.getName(), it.getComponent().getClassName());
        return Robolectric.buildActivity(ShowAR.class, it).setup().get();
    }

    /** Heading in degrees, camera upright; returns the labels shown: name -> label. */
    private Map<String, View> look(ShowAR ar, float heading) {
        sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(orientation)
                .setValues(new float[]{heading, 0, 0}).setTimestamp(1).build());
        sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(accelerometer)
                .setValues(new float[]{0, 9.8f, 0}).setTimestamp(2).build());
        return TestSupport.labels(ar);
    }

    private Map<String, View> waitLook(ShowAR ar, float heading) throws Exception {
        Map<String, View> shown = look(ar, heading);
        for (int i = 0; i < 200 && shown.isEmpty(); i++) {
            TestSupport.idle(50);
            shown = look(ar, heading);
        }
        return shown;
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
        // Turning south shows what lies there instead.
        shown = look(ar, 160);
        assertTrue(shown.keySet().toString(), shown.containsKey("臺南孔子廟") && shown.containsKey("湯德章紀念館"));
        assertFalse(shown.containsKey("赤崁樓"));
    }

    @Test
    public void anARLabelsNearbyActivities() throws Exception {
        ShowAR ar = start(R.id.fab5, R.id.an_AR);
        // Facing 150: 親子古蹟探險 (bearing about 147) and 古厝劇場：赤崁記 (about 166), not 府城冬夜音樂會 (about 329).
        Map<String, View> shown = waitLook(ar, 150);
        assertTrue(shown.keySet().toString(), shown.containsKey("親子古蹟探險") && shown.containsKey("古厝劇場：赤崁記"));
        assertFalse(shown.containsKey("府城冬夜音樂會"));
        assertEquals("藝文活動", text(shown.get("親子古蹟探險"), R.id.tv_location));
    }
}
