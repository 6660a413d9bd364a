/*
 * Drives the AR screens reached from the indoor guide of H001. Before each test, device()
 * registers accelerometer, magnetic and orientation sensors and a camera "0". openGuide() grants
 * the permissions, starts MainActivity, builds LocationOverlayActivity for H001 and waits for its
 * five areas. send() pushes sensor readings to every registered listener, started() skips intents
 * that have no component, and marker() and findAll() locate overlays and views. The tests cover
 * heading-based labels and player release in showARAllPoi, the route button through
 * CheckPermission into mShowAR guidance, and a denied request that starts nothing.
 */
package com.LormeVio.cultural.SpecificMonuments;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.media.MediaPlayer;
import android.util.Size;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.LormeVio.cultural.R;
import com.LormeVio.cultural.TestSupport;
import com.LormeVio.cultural.SpecificMonuments.svgmapview.overlay.BitmapOverlay_OnlyTitle;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowCameraCharacteristics;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;
import org.robolectric.shadows.StreamConfigurationMapBuilder;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import server.StubServer;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import static com.LormeVio.cultural.TestSupport.labels;
import static com.LormeVio.cultural.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Jobs 25 and 26 from the indoor guide of 赤崁樓 (replacement data, guide H001) at the reference
 * position 22.9971, 120.2026: button20 -> showARAllPoi labels the monument's POIs by heading; a
 * route to a POI, its card's route button -> CheckPermission -> mShowAR guidance.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h760dp")
public class ARTest {
    /**
     * The three permissions are always granted or denied together, so CheckPermission sees them
     * all in the same state.
     */
    private static final String[] PERMISSIONS = {Manifest.permission.CAMERA,
            Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION};
    private Application app;
    private ShadowSensorManager sensors;
    private Sensor accelerometer, magnetic, orientation;

    @BeforeClass
    public static void startServer() {
        StubServer.start();
    }

    /** The device: compass, tilt and a back camera. */
    @Before
    public void device() {
        app = RuntimeEnvironment.getApplication();
        sensors = shadowOf((SensorManager) app.getSystemService(Context.SENSOR_SERVICE));
        accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        magnetic = ShadowSensor.newInstance(Sensor.TYPE_MAGNETIC_FIELD);
        orientation = ShadowSensor.newInstance(Sensor.TYPE_ORIENTATION);
        sensors.addSensor(accelerometer);
        sensors.addSensor(magnetic);
        sensors.addSensor(orientation);
        // The camera characteristics carry a stream configuration map with a single 640x480 output
        // size, so code that asks the camera for its output sizes finds exactly one.
        CameraCharacteristics camera = ShadowCameraCharacteristics.newCameraCharacteristics();
        ((ShadowCameraCharacteristics) Shadow.extract(camera)).set(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP,
                StreamConfigurationMapBuilder.newBuilder().addOutputSize(new Size(640, 480)).build());
        shadowOf((CameraManager) app.getSystemService(Context.CAMERA_SERVICE)).addCamera("0", camera);
    }

    /** The app started at the reference position, then the guide as the map's page 4 opens it. */
    private LocationOverlayActivity openGuide() {
        // Permissions are granted before anything starts, so neither MainActivity nor the guide
        // has to wait on a request.
        shadowOf(app).grantPermissions(PERMISSIONS);
        TestSupport.startMain();
        Intent it = new Intent(app, LocationOverlayActivity.class);
        it.putExtra("caseid", "H001");
        it.putExtra("caseName", "赤崁樓");
        LocationOverlayActivity guide = Robolectric.buildActivity(LocationOverlayActivity.class, it).setup().get();
        // al_FloorPlanArea is static and filled asynchronously; waiting for its five entries
        // ensures markers and cards exist before a test acts on them.
        waitFor(() -> LocationOverlayActivity.al_FloorPlanArea.size() == 5);
        return guide;
    }

    private void send(Sensor sensor, long time, float... values) {
        // Every reading is sent with high accuracy and the caller's timestamp, in the order the
        // test calls send().
        sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(sensor).setValues(values)
                .setTimestamp(time).setAccuracy(SensorManager.SENSOR_STATUS_ACCURACY_HIGH).build());
    }

    /** The next activity the screen started, past the permission dialog. */
    private static Intent started(Activity from) {
        // Intents without a component are skipped; when the queue runs out, the loop ends on null,
        // which the denial test relies on.
        Intent it;
        do {
            it = shadowOf(from).getNextStartedActivity();
        } while (it != null && it.getComponent() == null);
        return it;
    }

    /**
     * Returns the first BitmapOverlay_OnlyTitle whose Title matches, or null, so a polling caller
     * can retry until the marker has been added.
     */
    private static BitmapOverlay_OnlyTitle marker(LocationOverlayActivity guide, String title) {
        for (Object o : guide.mapView.getOverLays()) {
            if (o instanceof BitmapOverlay_OnlyTitle && title.equals(((BitmapOverlay_OnlyTitle) o).Title)) {
                return (BitmapOverlay_OnlyTitle) o;
            }
        }
        return null;
    }

    /**
     * Depth-first walk that appends every view with the id, nested ones included; several cards
     * can each hold an smRoute button.
     */
    private static void findAll(View v, int id, List<View> found) {
        if (v.getId() == id) {
            found.add(v);
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                findAll(((ViewGroup) v).getChildAt(i), id, found);
            }
        }
    }

    @Test
    public void button20LabelsThePoisByHeading() throws Exception {
        LocationOverlayActivity guide = openGuide();
        guide.findViewById(R.id.button20).performClick();
        Intent next = shadowOf(guide).getNextStartedActivity();
        assertEquals(showARAllPoi.class.getName(), next.getComponent().getClassName());
        ActivityController<showARAllPoi> screen = Robolectric.buildActivity(showARAllPoi.class, next).setup();
        showARAllPoi ar = screen.get();

        // Facing 12 degrees: 海神廟 (bearing about 11.9) is in the middle, 荷蘭井 (about 41) far right.
        send(orientation, 1, 12, 0, 0);
        // The upright reading, 9.8 on the y axis, follows the heading so that both have been
        // delivered before the labels are read.
        send(accelerometer, 2, 0, 9.8f, 0);
        Map<String, View> shown = labels(ar);
        // At this heading all five POIs of the guide are labelled; the key set in the message
        // shows which ones were found if the count differs.
        assertEquals(shown.keySet().toString(), 5, shown.size());
        View sea = shown.get("海神廟");
        // Half of the 400dp width is 200; a label whose bearing equals the heading lands within
        // one unit of 199.
        assertEquals(199, sea.getX(), 1);
        assertTrue(shown.get("荷蘭井").getX() > 400);
        assertEquals("赤崁樓", ((TextView) sea.findViewById(R.id.tv_location)).getText().toString());
        String distance = ((TextView) sea.findViewById(R.id.textView6)).getText().toString();
        // The distance is one decimal in metres between 40.0 and 49.9, for example "43.2公尺".
        assertTrue(distance, distance.matches("4\\d\\.\\d公尺"));

        // Tapping a label opens the POI's detail dialog with its own narration (贔屓碑 comes after an area).
        List<DataSource> played = new ArrayList<>();
        // The provider records every data source a player is given and reports a 60-second track
        // ready with no delay, so played.get(0) is the first narration requested.
        ShadowMediaPlayer.setMediaInfoProvider(source -> {
            played.add(source);
            return new ShadowMediaPlayer.MediaInfo(60000, 0);
        });
        shown.get("贔屓碑").performClick();
        TextView title = ShadowDialog.getLatestDialog().findViewById(R.id.TVTitle);
        assertEquals("贔屓碑", title.getText().toString());
        assertEquals(DataSource.toDataSource("http://nav.heritage-service.example/files/stele.wav"), played.get(0));

        // Another POI with other narration, then the screen closed: each player is released.
        MediaPlayer stele = ReflectionHelpers.getField(ar, "mp");
        ShadowDialog.getLatestDialog().dismiss();
        sea.performClick();
        // END is the state a released player reaches; the second tap must release the first
        // narration.
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(stele).getState());
        MediaPlayer wav = ReflectionHelpers.getField(ar, "mp");
        // Tearing the screen down through destroy must release the player that is still held.
        screen.pause().stop().destroy();
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(wav).getState());
    }

    @Test
    public void routeButtonOpensGuidanceAfterPermission() throws Exception {
        LocationOverlayActivity guide = openGuide();
        // The marker of 贔屓碑 tapped: it becomes the goal and the route is drawn.
        waitFor(() -> {
            BitmapOverlay_OnlyTitle marker = marker(guide, "贔屓碑");
            if (marker != null) {
                marker.markerClick();
            }
            return "贔屓碑".equals(LocationOverlayActivity.GoalName)
                    && LocationOverlayActivity.getDrawLine() != null && LocationOverlayActivity.getDrawLine().size() > 1;
        });
        // The card of 贔屓碑 (a 構件): its route button.
        List<View> buttons = new ArrayList<>();
        // Polling stops at the first pass that finds any smRoute button, so earlier empty passes
        // add nothing to the list.
        waitFor(() -> {
            findAll(guide.getWindow().getDecorView(), R.id.smRoute, buttons);
            return !buttons.isEmpty();
        });
        // Buttons are tried in order until one starts an activity; started() passes over
        // componentless intents in between.
        Intent ask = null;
        for (int i = 0; ask == null && i < buttons.size(); i++) {
            buttons.get(i).performClick();
            ask = started(guide);
        }
        assertEquals(CheckPermission.class.getName(), ask.getComponent().getClassName());

        // Denied before CheckPermission is built, so its setup issues the request that
        // getLastRequestedPermission reads back.
        shadowOf(app).denyPermissions(PERMISSIONS);
        CheckPermission check = Robolectric.buildActivity(CheckPermission.class, ask).setup().get();
        ShadowActivity.PermissionsRequest request = shadowOf(check).getLastRequestedPermission();
        shadowOf(app).grantPermissions(PERMISSIONS);
        // A fresh int array is all zeros, and zero is PERMISSION_GRANTED, so every permission is
        // answered as granted.
        int[] granted = new int[request.requestedPermissions.length];
        check.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, granted);
        assertTrue(check.isFinishing());
        Intent next = started(check);
        assertEquals(mShowAR.class.getName(), next.getComponent().getClassName());

        // Phone flat, top to the south: the route's next node, 中庭路口 (22 m north, where it turns left to
        // 贔屓碑), lies behind, so the screen says to turn first and then walk.
        ActivityController<mShowAR> first = Robolectric.buildActivity(mShowAR.class, next).setup();
        assertGuidance(first.get());
        // Opened again for the same route, after the first screen has taken the route change.
        first.pause();
        // A second screen built from the same intent after the first has paused must give the same
        // guidance.
        assertGuidance(Robolectric.buildActivity(mShowAR.class, next).setup().get());

        // Walked up to 中庭路口, 荷蘭井 chosen (about 77 degrees east of north): facing 5 degrees east
        // of north it is out of view, to the right.
        TestSupport.fix(22.99728, 120.20252);
        marker(guide, "荷蘭井").markerClick();
        mShowAR third = Robolectric.buildActivity(mShowAR.class, next).setup().get();
        send(accelerometer, 3, 0, 0, 9.8f);
        // This timestamp is later than the ones the earlier screens received.
        send(magnetic, 4_000_000_000L, -2.6f, 29.9f, -40);
        // With the goal about 77 degrees east of north and the heading 5 degrees east, the goal
        // lies to the right.
        assertEquals("先向右轉", TestSupport.text(third, R.id.textView3));
    }

    private void assertGuidance(mShowAR ar) {
        // Gravity on the z axis is the phone lying flat; the magnetic reading that follows sets
        // the heading described above.
        send(accelerometer, 1, 0, 0, 9.8f);
        send(magnetic, 2_000_000_000L, 0, -30, -40);
        TextView hint = ar.findViewById(R.id.textView3);
        assertEquals(View.VISIBLE, hint.getVisibility());
        assertEquals("先向左轉", hint.getText().toString());
        assertEquals("再直走22公尺", ((TextView) ar.findViewById(R.id.textView2)).getText().toString());
    }

    @Test
    public void deniedPermissionKeepsGuidanceClosed() {
        shadowOf(app).denyPermissions(PERMISSIONS);
        // Built with no intent; answering every permission with PERMISSION_DENIED must finish the
        // screen, and started() must return null.
        CheckPermission check = Robolectric.buildActivity(CheckPermission.class).setup().get();
        ShadowActivity.PermissionsRequest request = shadowOf(check).getLastRequestedPermission();
        int[] denied = new int[request.requestedPermissions.length];
        java.util.Arrays.fill(denied, PackageManager.PERMISSION_DENIED);
        check.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, denied);
        assertTrue(check.isFinishing());
        assertNull(started(check));
    }
}
