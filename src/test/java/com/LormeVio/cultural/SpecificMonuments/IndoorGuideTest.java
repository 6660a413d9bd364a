/*
 * Opens the indoor guide (LocationOverlayActivity) for H001 after MainActivity, then waits until
 * the asynchronously loaded beacons and markers appear. Most state the tests read is static on
 * LocationOverlayActivity, including al_FloorPlanArea, al_FloorPlan, al_Beacon, GoalName, mapView,
 * viewDialog and the drawn route, so each test reopens the guide and close() destroys the
 * controller afterwards. Helpers find markers, cards and route points by name, and choose() runs
 * the search list as a result-returning activity. The tests cover markers, cards and the visit
 * counter, route drawing, dialogs, video and panorama, narration players, and requests that fail.
 */
package com.LormeVio.cultural.SpecificMonuments;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.LormeVio.cultural.R;
import com.LormeVio.cultural.TestSupport;
import com.LormeVio.cultural.SpecificMonuments.svgmapview.SVGMapView;
import com.LormeVio.cultural.SpecificMonuments.svgmapview.overlay.BitmapOverlay_OnlyTitle;
import com.LormeVio.cultural.SpecificMonuments.svgmapview.overlay.MapLineOverlay;
import com.LormeVio.cultural.SpecificMonuments.svgmapview.overlay.SVGMapBaseOverlay;
import com.google.android.gms.maps.model.LatLng;
import com.tmall.ultraviewpager.UltraViewPager;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import static com.LormeVio.cultural.TestSupport.fix;
import static com.LormeVio.cultural.TestSupport.text;
import static com.LormeVio.cultural.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 20-23: the indoor guide (LocationOverlayActivity) opened as the map's expert-guide page opens it. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h760dp")
public class IndoorGuideTest {
    /**
     * Loaded once from TestSupport.data() under guides, H001, route; point() looks names up in its
     * "points" array.
     */
    private static JSONObject route;   // the guide's route points of the replacement's data
    /**
     * Held so close() can destroy the screen; a test that destroys it itself sets it to null.
     */
    private ActivityController<LocationOverlayActivity> controller;

    @BeforeClass
    public static void startServer() throws Exception {
        server.StubServer.start();
        route = TestSupport.data().getJSONObject("guides").getJSONObject("H001").getJSONObject("route");
    }

    /** The app started (it feeds the position fixes), then the guide as MapFragment starts it (page 4, info window). */
    private LocationOverlayActivity open() {
        TestSupport.startMain();
        Intent it = new Intent(RuntimeEnvironment.getApplication(), LocationOverlayActivity.class);
        it.putExtra("caseName", "赤崁樓");
        it.putExtra("caseid", "H001");
        // al_Beacon is static and keeps the beacons of earlier guides; an empty list makes the
        // wait below succeed only after this guide has loaded its own.
        LocationOverlayActivity.al_Beacon = new ArrayList<>();
        controller = Robolectric.buildActivity(LocationOverlayActivity.class, it).setup();
        // Components, route and beacons load in this order once the plan is in.
        waitFor(() -> LocationOverlayActivity.al_Beacon.size() > 0 && markers().size() > 0);
        // The extra idle lets work that was posted during the last load run before the test acts.
        TestSupport.idle(200);
        return controller.get();
    }

    @After
    public void close() {
        // The null check covers a test that has already destroyed the screen itself, and setups
        // that failed before a controller was built.
        if (controller != null) controller.pause().stop().destroy();
    }

    @Test
    public void planMarkersCardsCounterAndMyPosition() throws Exception {
        LocationOverlayActivity a = open();
        assertNotNull("plan", ((ImageView) a.findViewById(R.id.imageView3)).getDrawable());
        // A marker and a card for each component or area of type c or d.
        List<String> expected = new ArrayList<>();
        // The expected titles follow al_FloorPlanArea order and keep only the c and d types, so an
        // item of type a or b has no marker.
        for (HashMap<String, Object> item : LocationOverlayActivity.al_FloorPlanArea) {
            String type = item.get("type").toString();
            if (type.equals("c") || type.equals("d")) expected.add(item.get("name").toString());
        }
        List<String> titles = new ArrayList<>();
        for (BitmapOverlay_OnlyTitle m : markers()) titles.add(m.Title);
        // Comparing lists checks the order of the markers as well as their names.
        assertEquals(expected, titles);
        assertEquals(expected.size(), pager(a).getAdapter().getCount());
        // Loading selects the first card, which makes its marker the goal.
        assertEquals("first card's marker chosen", expected.get(0), LocationOverlayActivity.GoalName);
        // The type a dialog opened at start counts one visit.
        assertEquals("1 / " + LocationOverlayActivity.al_FloorPlan.size(), text(a, R.id.button24));

        // Tapping the well's marker (after a frame is drawn) chooses it and turns the pager to its card.
        BitmapOverlay_OnlyTitle well = marker("荷蘭井");
        SVGMapView map = mapView();
        // Draws a single frame into an offscreen bitmap the size of the map, after which the
        // marker's position is converted to screen coordinates.
        map.draw(new Canvas(Bitmap.createBitmap(map.getWidth(), map.getHeight(), Bitmap.Config.ARGB_8888)));
        // Converts the marker's map point to the screen point used for the tap, despite the name.
        float[] tip = map.getMapCoordinateWithScreenCoordinate2(well.getX(), well.getY());
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP})
            map.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, tip[0], tip[1] - 10, 0));
        assertEquals("荷蘭井", LocationOverlayActivity.GoalName);
        assertEquals(cardIndex(a, "荷蘭井"), pager(a).getCurrentItem());

        // A fix at the well puts my pin on its marker; "my location" centres the map on it.
        LatLng at = point("荷蘭井");
        // The fix uses the route coordinates of 荷蘭井, so my pin must sit within one pixel of the
        // well's marker.
        fix(at.latitude, at.longitude);
        BitmapOverlay_OnlyTitle me = a.mlocationOverlay;
        assertTrue(mapView().getOverLays().contains(me));
        assertEquals(well.getX(), me.getX(), 1);
        assertEquals(well.getY(), me.getY(), 1);
        // button21 centres the map on my pin; its screen point must then equal the map's centre
        // within one pixel.
        a.findViewById(R.id.button21).performClick();
        float[] onScreen = mapView().getMapCoordinateWithScreenCoordinate2(me.getX(), me.getY());
        assertEquals(mapView().getWidth() / 2f, onScreen[0], 1);
        assertEquals(mapView().getHeight() / 2f, onScreen[1], 1);
    }

    @Test
    public void choosingAPoiDrawsTheWalkingRoute() throws Exception {
        LocationOverlayActivity a = open();
        LatLng entrance = point("入口");
        fix(entrance.latitude, entrance.longitude);
        // Turning the pager to the well's card makes the well the goal, and the idle lets the
        // route be computed.
        pager(a).setCurrentItem(cardIndex(a, "荷蘭井"));
        TestSupport.idle(200);
        assertEquals("荷蘭井", LocationOverlayActivity.GoalName);

        // From my position up the front yard to the junction, then right to the well.
        List<LatLng> walk = LocationOverlayActivity.getDrawLine();
        // Three points: my fix itself, the junction, then the well; a route lacking the junction
        // or starting elsewhere fails here.
        assertEquals(3, walk.size());
        assertEquals(entrance, walk.get(0));
        assertEquals(point("中庭路口"), walk.get(1));
        assertEquals(point("荷蘭井"), walk.get(2));
        boolean drawn = false;
        // Any MapLineOverlay among the overlays counts as the drawn route.
        for (SVGMapBaseOverlay o : mapView().getOverLays()) drawn |= o instanceof MapLineOverlay;
        assertTrue("route on the plan", drawn);
    }

    @Test
    public void dialogsVideoPanoramaAndTheVisitCounter() throws Exception {
        LocationOverlayActivity a = open();
        // The first plan item is of type a, and its dialog, opened at start, is the latest one
        // shown.
        HashMap<String, Object> first = LocationOverlayActivity.al_FloorPlan.get(0);   // type a: shown at start
        Dialog d = ShadowDialog.getLatestDialog();
        assertEquals(first.get("info").toString(), ((TextView) d.findViewById(R.id.TVDescript)).getText().toString());
        ImageView photo = d.findViewById(R.id.IV);
        // The dialog's picture loads asynchronously, so the test waits for it.
        waitFor(() -> photo.getDrawable() != null);

        // button1 starts SpecificMonumentsVideo with the first videoPath of the item's videoArray
        // JSON as the "URL" extra.
        d.findViewById(R.id.button1).performClick();
        Intent video = shadowOf(a).getNextStartedActivity();
        assertEquals(SpecificMonumentsVideo.class.getName(), video.getComponent().getClassName());
        assertEquals(new JSONArray(first.get("videoArray").toString()).getJSONObject(0).getString("videoPath"),
                video.getStringExtra("URL"));

        // The area's card opens its panorama; a hotspot there opens a component and counts its visit.
        UltraPagerAdapterMarker_sm cards = (UltraPagerAdapterMarker_sm) pager(a).getAdapter();
        // instantiateItem builds the card for 前庭區 inside a throwaway FrameLayout, without turning
        // the pager to it.
        View card = (View) cards.instantiateItem(new FrameLayout(a), cardIndex(a, "前庭區"));
        card.findViewById(R.id.smPano).performClick();
        Intent pano = shadowOf(a).getNextStartedActivity();
        SpecificMonumentsAllView view = Robolectric.buildActivity(SpecificMonumentsAllView.class, pano).setup().get();
        WebView web = view.findViewById(R.id.WebView1);
        assertTrue(shadowOf(web).getLastLoadedUrl().endsWith("pano_front.html"));
        // The counter reads visits, " / ", then the plan size, for example "1 / 8" for a plan of
        // eight items.
        String sum = " / " + LocationOverlayActivity.al_FloorPlan.size();
        assertEquals("1" + sum, text(view, R.id.button24));
        // The page's bridge object is registered under "AndroidWebView"; showInfoFromJs is looked
        // up and called through reflection.
        Object js = shadowOf(web).getJavascriptInterface("AndroidWebView");
        Method show = js.getClass().getMethod("showInfoFromJs", String.class);
        show.setAccessible(true);
        // The call runs on its own thread and is joined; the idle then runs the UI work it posted.
        Thread bridge = new Thread(() -> {       // pages call in on the WebView's own thread
            // The argument "audio,C05" names the component C05, whose dialog is titled 石馬; the
            // visit raises the count from 1 to 2.
            try { show.invoke(js, "audio,C05"); } catch (Exception e) { throw new RuntimeException(e); }
        });
        bridge.start();
        bridge.join();
        TestSupport.idle(200);
        assertEquals("石馬", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.TVTitle)).getText().toString());
        assertEquals("2" + sum, text(view, R.id.button24));
        // Resuming the guide must show the count of 2 that the panorama screen reached.
        controller.pause().resume();              // back on the plan
        assertEquals("2" + sum, text(a, R.id.button24));
    }

    @Test
    public void markerPopupOfAPartListedAfterAnAreaPlaysAndSendsItsOwn() throws Exception {
        List<DataSource> played = new ArrayList<>();
        // Records each source given to a player; the last entry is the narration most recently
        // requested.
        ShadowMediaPlayer.setMediaInfoProvider(source -> {
            played.add(source);
            return new ShadowMediaPlayer.MediaInfo(60000, 0);
        });
        LocationOverlayActivity a = open();
        // The last item named 贔屓碑 in the area list is kept, for the audio check below.
        HashMap<String, Object> stele = null;      // 贔屓碑: after the area 前庭區 and its two parts
        for (HashMap<String, Object> item : LocationOverlayActivity.al_FloorPlanArea)
            if (item.get("name").equals("贔屓碑")) stele = item;
        // markerClick opens the popup that LocationOverlayActivity.viewDialog holds.
        marker("贔屓碑").markerClick();
        View popup = LocationOverlayActivity.viewDialog;
        // button1 opens the detail dialog, and the narration played is the first audioPath of this
        // item's own audioArray.
        popup.findViewById(R.id.button1).performClick();
        assertEquals("贔屓碑", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.TVTitle)).getText().toString());
        String audio = new JSONArray(stele.get("audioArray").toString()).getJSONObject(0).getString("audioPath");
        assertEquals(DataSource.toDataSource(audio), played.get(played.size() - 1));

        // button2 starts the video screen with the item's ComponentId, C03, and its name.
        popup.findViewById(R.id.button2).performClick();
        Intent video = shadowOf(a).getNextStartedActivity();
        assertEquals(SpecificMonumentsVideo.class.getName(), video.getComponent().getClassName());
        assertEquals("C03", video.getStringExtra("ComponentId"));
        assertEquals("贔屓碑", video.getStringExtra("name"));
    }

    @Test
    public void searchListOpensTheChosenPoiAndCountsItsVisit() throws Exception {
        LocationOverlayActivity a = open();
        // A component row of type c or d, preferring one listed after an area's components.
        int row = -1;
        // Each row's area field indexes al_FloorPlanArea, and that area's catalog must be 構件.
        for (int i = 0; i < LocationOverlayActivity.al_FloorPlan.size(); i++) {
            HashMap<String, Object> item = LocationOverlayActivity.al_FloorPlan.get(i);
            int area = Integer.parseInt(item.get("area").toString());
            String type = item.get("type").toString();
            // The first qualifying row is always taken; later qualifying rows replace it only when
            // their index differs from their area number, so the last such row wins.
            if (LocationOverlayActivity.al_FloorPlanArea.get(area).get("catalog").equals("構件")
                    && (type.equals("c") || type.equals("d")) && (row == -1 || i != area)) row = i;
        }
        String name = LocationOverlayActivity.al_FloorPlan.get(row).get("name").toString();
        choose(a, row);
        assertEquals(name, LocationOverlayActivity.GoalName);

        // A type b row opens its dialog, a visit that stays counted after coming back.
        String sum = " / " + LocationOverlayActivity.al_FloorPlan.size();
        // The type a dialog at start counts 1; picking row 1, of type b, opens its dialog and
        // raises the count to 2, which must survive pause and resume.
        assertEquals("1" + sum, text(a, R.id.button24));
        choose(a, 1);
        assertEquals("b", LocationOverlayActivity.al_FloorPlan.get(1).get("type"));
        assertEquals("2" + sum, text(a, R.id.button24));
        controller.pause().resume();
        assertEquals("2" + sum, text(a, R.id.button24));
    }

    /** Opens the POI search list from button25 and picks its row. */
    private void choose(LocationOverlayActivity a, int row) {
        // button25 starts the list for a result; its row is clicked, the list finishes, and its
        // result code and intent are handed back to the guide.
        a.findViewById(R.id.button25).performClick();
        Intent search = shadowOf(a).getNextStartedActivityForResult().intent;
        SpecificMonumentsSearchList list = Robolectric.buildActivity(SpecificMonumentsSearchList.class, search).setup().get();
        ListView lv = list.findViewById(R.id.LV);
        // populateItems makes the rows exist before the click, since no layout pass has run.
        shadowOf(lv).populateItems();
        shadowOf(lv).performItemClick(row);
        assertTrue(list.isFinishing());
        shadowOf(a).receiveResult(search, shadowOf(list).getResultCode(), shadowOf(list).getResultIntent());
        TestSupport.idle(200);
    }

    private static SVGMapView mapView() {
        return LocationOverlayActivity.mapView;
    }

    private static List<BitmapOverlay_OnlyTitle> markers() {
        List<BitmapOverlay_OnlyTitle> out = new ArrayList<>();
        if (mapView() == null) return out;
        // The overlays are copied before iteration because the app keeps adding to the list; a
        // null map gives an empty list, so waitFor can poll early.
        for (SVGMapBaseOverlay o : new ArrayList<>(mapView().getOverLays()))
            if (o.ping && !o.isMyLocation) out.add((BitmapOverlay_OnlyTitle) o);
        return out;
    }

    private static BitmapOverlay_OnlyTitle marker(String title) {
        for (BitmapOverlay_OnlyTitle m : markers()) if (m.Title.equals(title)) return m;
        // Throws rather than returning null, so a missing marker fails with its title.
        throw new AssertionError("no marker " + title);
    }

    private static UltraViewPager pager(LocationOverlayActivity a) {
        return a.findViewById(R.id.ultra_viewpager);
    }

    private static int cardIndex(LocationOverlayActivity a, String name) {
        List<HashMap<String, Object>> cards = ((UltraPagerAdapterMarker_sm) pager(a).getAdapter()).getData();
        // Indices follow the adapter's data order, which is also the pager's item order.
        for (int i = 0; i < cards.size(); i++) if (cards.get(i).get("name").equals(name)) return i;
        throw new AssertionError("no card " + name);
    }

    private static LatLng point(String name) throws Exception {
        JSONArray points = route.getJSONArray("points");
        for (int i = 0; i < points.length(); i++) {
            JSONObject p = points.getJSONObject(i);
            if (p.getString("name").equals(name))
                return new LatLng(Double.parseDouble(p.getString("lat")), Double.parseDouble(p.getString("lon")));
        }
        throw new AssertionError("no route point " + name);
    }

    @Test
    public void dialogsOpenedTogetherKeepTheirPicturesAndNarrationEndsWithTheScreen() throws Exception {
        List<ShadowMediaPlayer> players = new ArrayList<>();
        // Every player created is recorded in creation order, so the last entry is the newest
        // narration.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 0));
        LocationOverlayActivity a = open();
        a.findViewById(R.id.button30).performClick();     // the type a and the type b dialog at once
        a.findViewById(R.id.button31).performClick();
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        // The last two dialogs shown are the type a one, then the type b one.
        Dialog typeA = shown.get(shown.size() - 2), typeB = shown.get(shown.size() - 1);
        ImageView photoA = typeA.findViewById(R.id.IV), photoB = typeB.findViewById(R.id.IV);
        waitFor(() -> photoA.getDrawable() != null && photoB.getDrawable() != null);
        assertNotNull(((BitmapDrawable) photoA.getDrawable()).getBitmap());
        // Different bitmap objects show that each dialog kept its own picture.
        assertNotSame(((BitmapDrawable) photoA.getDrawable()).getBitmap(), ((BitmapDrawable) photoB.getDrawable()).getBitmap());

        typeB.findViewById(R.id.button2).performClick();
        TestSupport.idle(200);
        ShadowMediaPlayer narration = players.get(players.size() - 1);
        assertEquals(ShadowMediaPlayer.State.STARTED, narration.getState());
        controller.pause().stop().destroy();
        // Cleared so close() does not destroy the screen a second time.
        controller = null;
        assertEquals("stops with the screen", ShadowMediaPlayer.State.END, narration.getState());
    }

    @Test
    public void popupNarrationIsPreparedAfterTheTapAndAnotherTrackReleasesTheFirst() throws Exception {
        List<ShadowMediaPlayer> players = new ArrayList<>();
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
        // Each source takes 3000 ms to prepare, so a tap that waited for preparation would take at
        // least that long.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 3000));
        open();
        // A second part of the same name (each opens its dialog) with a track of its own.
        HashMap<String, Object> twin = null;
        for (HashMap<String, Object> item : LocationOverlayActivity.al_FloorPlanArea)
            if (item.get("name").equals("贔屓碑")) twin = new HashMap<>(item);
        twin.put("audioArray", "[{\"audioPath\":\"http://nav.heritage-service.example/files/guide.wav\"}]");
        LocationOverlayActivity.al_FloorPlanArea.add(twin);
        marker("贔屓碑").markerClick();
        long tapped = SystemClock.uptimeMillis();
        LocationOverlayActivity.viewDialog.findViewById(R.id.button1).performClick();
        // The tap must return within 3000 ms of uptime, before any source could be prepared.
        assertTrue("the tap waits for no source", SystemClock.uptimeMillis() - tapped < 3000);
        // Idling 3500 ms passes the 3000 ms preparation, after which the second player is started
        // and the first released.
        TestSupport.idle(3500);
        assertEquals(2, players.size());
        assertEquals(ShadowMediaPlayer.State.END, players.get(0).getState());
        assertEquals(ShadowMediaPlayer.State.STARTED, players.get(1).getState());
    }

    @Test
    public void failedRequestsLeaveTheGuideWorking() throws Exception {
        // The route request fails with "fault"; the finally block clears the failure so later
        // requests succeed.
        server.StubServer.fail("SM_getCaseRoute", "fault");
        try {
            open();                                  // plan, markers and cards without a route
        } finally {
            server.StubServer.fail("SM_getCaseRoute", null);
        }
        controller.pause().stop().destroy();
        // The first guide opened since start, its plan failed: "my location" finds me on no plan.
        Field plan = LocationOverlayActivity.class.getDeclaredField("gpsToMap");
        plan.setAccessible(true);
        plan.set(null, null);
        // With the plan request failing, the guide has no plan, so "my location" can only answer
        // with the toast.
        server.StubServer.fail("SM_getCulturalItemPlan", "fault");
        try {
            controller = Robolectric.buildActivity(LocationOverlayActivity.class, controller.getIntent()).setup();
            TestSupport.idle(300);
            controller.get().findViewById(R.id.button21).performClick();
            assertEquals("您的位置目前不在赤崁樓範圍內", ShadowToast.getTextOfLatestToast());
        } finally {
            server.StubServer.fail("SM_getCulturalItemPlan", null);
        }
    }
}
