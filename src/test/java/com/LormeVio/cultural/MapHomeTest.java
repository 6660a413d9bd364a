/*
 * Tests the map home inside MainActivity. It covers launch, nearby sites and keeping units,
 * panning, markers, cards and the list, layer filters, favourites, the expert guide, arts events,
 * the location permission, announcements, back handling, usage records and failed downloads. Each
 * test begins with start(), which also picks up the MapFragment and its map. Assertions compare
 * what the map, cards and list show with what the server replied. resetProcessState runs before
 * and after each test and clears the app's static instances and flags by reflection, so every test
 * begins as a new process would.
 */
package com.LormeVio.cultural;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.LormeVio.cultural.Antiquities.AntiquitiesDetailPage;
import com.LormeVio.cultural.CulturalModel.CulturByLocInfo;
import com.LormeVio.cultural.CulturalModel.UserDataSetting;
import com.LormeVio.cultural.SpecificMonuments.LocationOverlayActivity;
import com.LormeVio.cultural.model.DefaultString;
import com.LormeVio.cultural.model.NoticeCenter;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.tmall.ultraviewpager.UltraViewPager;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import static com.LormeVio.cultural.TestSupport.LAT;
import static com.LormeVio.cultural.TestSupport.LON;
import static com.LormeVio.cultural.TestSupport.fix;
import static com.LormeVio.cultural.TestSupport.idle;
import static com.LormeVio.cultural.TestSupport.replied;
import static com.LormeVio.cultural.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static server.StubServer.lastCall;

/** Jobs 1-13 and 28: the map home, started from MainActivity with a fix fed as a device would. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h760dp")
public class MapHomeTest {
    /**
     * Set by start(). Every helper reads through these fields, so each test must call start first.
     */
    MainActivity main;
    MapFragment map;

    @BeforeClass
    public static void startServer() {
        server.StubServer.start();
    }

    @Before
    @After
    public void resetProcessState() throws Exception {
        // The app keeps these for the life of its process; each test is a new start.
        setStatic(UserDataSetting.class, "mUserDataSetting", null);
        setStatic(UserAnalysis.class, "mUserAnalysis", null);
        setStatic(NoticeCenter.class, "mNoticeCenter", null);
        // The stored position goes back to the test fix LAT and LON, which the distance and Lat
        // assertions expect.
        NoticeCenter.Mylat = LAT;
        NoticeCenter.Mylon = LON;
        UserDataSetting.FirstTimeComeInMap = false;
    }

    // ---- job 1, 13 ----
    @Test
    public void launchShowsMapOwnPinLayerMenuPanelAndTopFavourites() {
        start(true);
        // pageNow 0 is the plain map. The tests also reach 1 (list), 3 (card selected), 4 (expert
        // guide), 5 (favourites) and 6 (arts events).
        assertEquals(0, main.pageNow);
        assertNotNull(map.mapv);
        // The user's own pin is found by its title and sits at the fix.
        assertEquals(LAT, marker("我在這裡").getPosition().latitude, 1e-6);
        assertEquals(View.VISIBLE, fab(R.id.fab3).getVisibility());
        assertTrue(fab(R.id.fab2).getVisibility() != View.GONE); // in the closed menu
        assertEquals(View.GONE, main.findViewById(R.id.iv_loginPic).getVisibility());
        // Top favourites (fetched on resume) reach the panel in the server's order.
        RecyclerView rc = main.findViewById(R.id.rc_other1);
        waitFor(() -> rc.getAdapter() != null && rc.getAdapter().getItemCount() > 0);
        // The panel asks for 50 items.
        assertEquals("50", lastCall("getTopFavorItemList_new").get("Count"));
        List<String> shown = new ArrayList<>();
        for (Map<String, String> m : ((BaseQuickAdapter<Map<String, String>, ?>) rc.getAdapter()).getData())
            shown.add(m.get("caseName"));
        // Compared as lists, so order counts here, unlike the TreeSet comparisons elsewhere.
        assertEquals(replied("getTopFavorItemList_new", "CulturalItemList", "caseName"), shown);
    }

    // ---- job 1 (settings), 2 English ----
    @Test
    public void englishFromSettingsShowsPinsWithoutGuideAndActivities() {
        // Written before start so the app starts in English.
        prefs().edit().putString("Languge", DefaultString.Language.ENGLISH).commit();
        start(true);
        assertEquals("Nearby Cultural Heritage", text(R.id.textView1));
        assertEquals(View.GONE, fab(R.id.fab2).getVisibility());
        assertEquals(View.GONE, fab(R.id.fab5).getVisibility());
        // The English list call uses the default 3000 m radius.
        assertEquals("3000", lastCall("getCulturalItemList_en").get("Distance"));
        // English: plain pins, one per site the server sent, and no keeping units.
        Set<String> sent = new TreeSet<>(replied("getCulturalItemList_en", "CulturalItemList", "caseName"));
        // Sets are compared, so the cards' distance order does not matter here.
        assertEquals(sent, cardNames());
        for (String name : sent) assertNotNull(name, marker(name));
    }

    // ---- job 2 ----
    @Test
    public void nearbySitesAndKeepingUnitsAreClusteredWithClassIconsAndCardsSortedByDistance() {
        start(true);
        // Both nearby calls must send the fix's latitude and the default 3000 m radius.
        for (String method : new String[]{"getCulturalItemList_new", "Antiquities_getAntiquitiesLocationList"}) {
            assertEquals(String.valueOf(LAT), lastCall(method).get("Lat"));
            assertEquals("3000", lastCall(method).get("Distance"));
        }
        Set<String> sent = new TreeSet<>(replied("getCulturalItemList_new", "CulturalItemList", "caseName"));
        sent.addAll(replied("Antiquities_getAntiquitiesLocationList", null, "keepNameNew"));
        assertEquals(sent, cardNames());
        List<CulturByLocInfo> cards = cards();
        // Each card's distanceNow is no greater than the next one's, so the order ascends.
        for (int i = 1; i < cards.size(); i++) assertTrue(cards.get(i - 1).distanceNow <= cards.get(i).distanceNow);
        // Single items are drawn by the app's renderer: their class icon and name.
        int drawn = 0;
        for (Marker m : map.mapv.getMarkers()) {
            CulturByLocInfo info = card(m.getTitle());
            // Clusters have no title and the own pin has no card, so both are skipped.
            if (info == null) continue;
            // The class's index in _options picks the expected icon in _options_icon, which must
            // equal the marker's resource id.
            int cls = Arrays.asList(DefaultString._options).indexOf(info.mClass);
            assertEquals(info.mName, DefaultString._options_icon[cls], m.getIcon().getResourceId());
            drawn++;
        }
        assertTrue(drawn > 0);
    }

    // ---- job 3 ----
    @Test
    public void panMoreThan3000mLoadsTheSitesAroundTheNewCentre() {
        start(true);
        int calls = server.StubServer.calls("getCulturalItemList_new");
        map.mapv.moveCamera(CameraUpdateFactory.newLatLng(new LatLng(23.0000, 120.2026))); // ~330 m
        idle(600);
        // A pan under the 3000 m threshold fetches nothing, so the count is unchanged after the
        // idle.
        assertEquals(calls, server.StubServer.calls("getCulturalItemList_new"));
        map.mapv.moveCamera(CameraUpdateFactory.newLatLng(new LatLng(23.0580, 120.1550)));
        // Waits for a new call and for the loading cover to clear, so the cards reflect the new
        // reply.
        waitFor(() -> server.StubServer.calls("getCulturalItemList_new") > calls && !loading());
        assertEquals(23.0580, map.downloadLatLng.latitude, 1e-6);
        // The latitude is sent as its shortest decimal text, "23.058".
        assertEquals("23.058", lastCall("getCulturalItemList_new").get("Lat"));
        Set<String> names = cardNames();
        assertTrue(names.containsAll(replied("getCulturalItemList_new", "CulturalItemList", "caseName")));
        // A site near the start is gone, so the cards were replaced rather than added to.
        assertFalse(names.contains("赤崁樓"));
    }

    // ---- job 4, 28 ----
    @Test
    public void markerTapSwipeAndInfoWindowFollowAndOpenDetailPages() {
        start(true);
        // A titled marker whose card has MarkerType CulturalTour; keeping units and clusters are
        // not picked.
        Marker m = anyItemMarker();
        int records = server.StubServer.calls("setAppRecord");
        map.mapv.performMarkerClick(m);
        idle(300);
        assertEquals(m.getTitle(), currentCard().mName);
        // Tapping a marker selects its card and switches to page 3.
        assertEquals(3, main.pageNow);
        // Swiping to another card moves the map to it.
        UltraViewPager pager = main.findViewById(R.id.ultra_viewpager);
        // Picks a card index other than the current one, so at least two cards must exist.
        int other = pager.getCurrentItem() == 0 ? 1 : 0;
        pager.setCurrentItem(other);
        idle(300);
        CulturByLocInfo c = cards().get(other);
        assertEquals(Double.parseDouble(c.mLatitude), map.mapv.getCameraPosition().target.latitude, 1e-6);
        assertEquals(Double.parseDouble(c.mLongitude), map.mapv.getCameraPosition().target.longitude, 1e-6);
        // The info window of a site opens its detail page and is recorded.
        map.mapv.performInfoWindowClick(m);
        Intent detail = nextStarted();
        assertEquals(MapDetailPage.class.getName(), detail.getComponent().getClassName());
        assertEquals(card(m.getTitle()).mCaseid, detail.getStringExtra("caseid"));
        // The record call may come after the intent, so its count is awaited before lastCall is
        // read.
        waitFor(() -> server.StubServer.calls("setAppRecord") > records);
        assertEquals(card(m.getTitle()).mCaseid, lastCall("setAppRecord").get("caseId"));
        // A keeping unit's card lists its antiquities; a row opens the antiquity.
        CulturByLocInfo unit = card("府城文物館");
        // pressCard builds that card's view and clicks it, which also reaches cards that are not
        // on screen.
        pressCard(cards().indexOf(unit));
        // The antiquities dialog appears once the list reply arrives, so the wait looks for its
        // LV1 list.
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.LV1) != null);
        ListView lv = ShadowDialog.getLatestDialog().findViewById(R.id.LV1);
        assertEquals("府城文物館", lastCall("Antiquities_getAntiquitiesList").get("keepNameNew"));
        assertEquals(replied("Antiquities_getAntiquitiesList", null, "caseName").size(), lv.getCount());
        // Tapping row 0 opens that antiquity's detail page with its caseId.
        lv.performItemClick(null, 0, 0);
        Intent a = nextStarted();
        assertEquals(AntiquitiesDetailPage.class.getName(), a.getComponent().getClassName());
        assertNotNull(a.getStringExtra("caseId"));
    }

    // ---- job 4 at a phone's density ----
    @Test
    @Config(qualifiers = "w400dp-h760dp-xxhdpi")
    public void clusterTapZoomsInOnItsItems() {
        start(true);
        // At zoom 12.5 nearby items merge; a marker with no title is taken as a cluster.
        map.mapv.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(LAT, LON), 12.5f));
        idle(300);
        Marker cluster = null;
        // Keeps the last untitled marker found.
        for (Marker m : map.mapv.getMarkers()) if (m.getTitle() == null) cluster = m;
        assertNotNull("a cluster at zoom 12.5", cluster);
        int single = singleItemMarkers();
        map.mapv.performMarkerClick(cluster);
        idle(600);
        // The tap zooms in past 12.5 and centres within 0.01 degrees of the cluster, which shows
        // more single markers.
        assertTrue(map.mapv.getCameraPosition().zoom > 12.5f);
        LatLng at = map.mapv.getCameraPosition().target;
        assertEquals(cluster.getPosition().latitude, at.latitude, 0.01);
        assertEquals(cluster.getPosition().longitude, at.longitude, 0.01);
        assertTrue(singleItemMarkers() > single);
    }

    // ---- job 5 ----
    @Test
    public void listShowsShownSitesByDistanceAndRowTapSelectsItsCard() {
        start(true);
        fab(R.id.list).performClick();
        idle(100);
        assertEquals(1, main.pageNow);
        // MapListVieable is true while the list is open.
        assertTrue(main.MapListVieable);
        ListView list = listView();
        assertEquals(cards().size(), list.getAdapter().getCount());
        for (int i = 1; i < list.getAdapter().getCount(); i++)
            assertTrue(row(list, i - 1).distanceNow <= row(list, i).distanceNow);
        // The empty-state text stays hidden while the list has rows.
        assertEquals(View.GONE, main.findViewById(R.id.list_text).getVisibility());
        int last = list.getAdapter().getCount() - 1;
        String name = row(list, last).mName;
        // Taps the farthest row. The list closes, and that row's card becomes current on page 3.
        list.performItemClick(null, last, last);
        idle(300);
        assertEquals(3, main.pageNow);
        assertFalse(main.MapListVieable);
        assertEquals(name, currentCard().mName);
    }

    @Test
    public void listSaysNoDataWhenNothingIsInRange() {
        // A 1 m radius leaves no site in range.
        prefs().edit().putString("Distance", "1").commit();
        start(true);
        assertEquals(0, cards().size());
        fab(R.id.list).performClick();
        idle(100);
        assertEquals(View.VISIBLE, main.findViewById(R.id.list_text).getVisibility());
        assertEquals("尚無資料", text(R.id.list_text));
        assertEquals(0, listView().getAdapter().getCount());
    }

    // ---- job 6 ----
    @Test
    public void layerToggleHidesThatClassAndIsSaved() {
        start(true);
        assertTrue(classes().contains("古蹟"));
        fab(R.id.fab3).performClick();
        idle(100);
        Dialog d = ShadowDialog.getLatestDialog();
        ViewGroup flow = d.findViewById(R.id.layer_flow);
        assertEquals(DefaultString._options.length, flow.getChildCount());
        // Each toggle keeps its own size (48dp and a 4dp padding), so the dialog has room for all.
        float dp = main.getResources().getDisplayMetrics().density;
        // Math.round converts dp to pixels at the screen density. The 56 dp height is 48 dp plus 4
        // dp padding on each side.
        assertEquals(Math.round(56 * dp), flow.getChildAt(0).getHeight());
        assertEquals(Math.round(138 * dp), flow.getChildAt(0).getWidth());
        flow.getChildAt(0).findViewById(R.id.bt).performClick(); // 古蹟 off
        d.dismiss();
        idle(300);
        assertFalse(classes().contains("古蹟"));
        assertTrue(classes().contains("歷史建築"));
        for (Marker m : map.mapv.getMarkers())
            assertFalse(m.getIcon() != null && m.getIcon().getResourceId() == R.drawable.marker_ping1);
        // The getBoolean defaults are the opposite of the expected values, so each assertion also
        // fails if its key was never saved.
        assertFalse(prefs().getBoolean("古蹟", true));
        assertTrue(prefs().getBoolean("歷史建築", false));
    }

    // ---- job 7 ----
    @Test
    public void favouritesPageShowsSavedFavouritesAsMarkersAndCards() {
        // Site favourites are names in the Title set, with each field stored under a name-prefixed
        // key.
        prefs().edit().putStringSet("Title", new HashSet<>(Arrays.asList("赤崁樓")))
                .putString("赤崁樓_caseid", "H001").putString("赤崁樓_assetsClassifyName", "古蹟")
                .putString("赤崁樓_representImage", "http://nav.heritage-service.example/files/monument.png")
                .putString("赤崁樓_latitude", "22.99750").putString("赤崁樓_longitude", "120.20250").commit();
        // Antiquity favourites use the separate AntiquitiesSystemSet preferences, keyed by id,
        // with _lat and _lon rather than _latitude and _longitude.
        app().getSharedPreferences("AntiquitiesSystemSet", 0).edit()
                .putStringSet("Caseid", new HashSet<>(Arrays.asList("A005"))).putString("A005_caseName", "熱蘭遮城磚")
                .putString("A005_assetsClassifyName", "重要古物").putString("A005_representImage", "http://nav.heritage-service.example/files/treasure.png")
                .putString("A005_lat", "23.00100").putString("A005_lon", "120.16200").commit();
        start(true);
        fab(R.id.fab1).performClick();
        idle(300);
        assertEquals(5, main.pageNow);
        assertEquals(View.VISIBLE, main.findViewById(R.id.SM_myActionbar).getVisibility());
        assertEquals(new TreeSet<>(Arrays.asList("赤崁樓", "熱蘭遮城磚")), cardNames());
        assertNotNull(marker("赤崁樓"));
        // The antiquity's info window must open AntiquitiesDetailPage with its own id.
        map.mapv.performInfoWindowClick(marker("熱蘭遮城磚"));
        Intent a = nextStarted();
        assertEquals(AntiquitiesDetailPage.class.getName(), a.getComponent().getClassName());
        assertEquals("A005", a.getStringExtra("caseId"));
    }

    // ---- job 8 ----
    @Test
    public void expertGuidePageShowsGuidedMonumentsAndOpensTheIndoorGuide() {
        start(true);
        fab(R.id.fab2).performClick();
        // Waits for both the page switch and the guide reply that fills the cards.
        waitFor(() -> main.pageNow == 4 && cards().size() > 0);
        Set<String> guided = new TreeSet<>(replied("SM_serviceMain", "CulturalItemList", "caseName"));
        assertEquals(guided, cardNames());
        assertEquals("達人導覽", text(R.id.actionbar_title));
        // The first name in sorted order; any guided site would do.
        String name = guided.iterator().next();
        map.mapv.performInfoWindowClick(marker(name));
        Intent g = nextStarted();
        assertEquals(LocationOverlayActivity.class.getName(), g.getComponent().getClassName());
        assertEquals(card(name).mCaseid, g.getStringExtra("caseid"));
    }

    // ---- job 9 ----
    @Test
    public void artsActivitiesPageDrawsEventsByCategoryAndItsLayerDialogFilters() throws Exception {
        // A 10 km radius, so the event data has items in range, including a concert.
        prefs().edit().putString("Distance", "10000").commit();
        start(true);
        fab(R.id.fab5).performClick();
        waitFor(() -> main.pageNow == 6 && cards().size() > 0);
        assertEquals(View.VISIBLE, fab(R.id.an_type).getVisibility());
        assertEquals("10000", lastCall("getActivitiesItemList").get("Distance"));
        // Category codes in the order of _options_an_icon. Code 17 is index 4, which is why k == 4
        // marks a concert; events whose code is not listed get -1 and are skipped.
        List<String> codes = Arrays.asList("1", "2", "3", "4", "17", "6");
        Set<String> expected = new TreeSet<>();
        boolean concert = false;
        JSONArray ev = new JSONObject(server.StubServer.lastReply("getActivitiesItemList")).getJSONArray("ActivitiesItemList");
        for (int i = 0; i < ev.length(); i++) {
            JSONObject e = ev.getJSONObject(i);
            int k = codes.indexOf(e.getString("category"));
            if (k < 0) continue;
            expected.add(e.getString("title"));
            concert |= k == 4;
            Marker m = marker(e.getString("title"));
            assertNotNull(e.getString("title"), m);
            assertEquals(DefaultString._options_an_icon[k], m.getIcon().getResourceId());
        }
        assertTrue("a concert (17) in range", concert);
        assertEquals(expected, cardNames());
        // Layer dialog: music off hides music events, and the choice is saved under its name.
        fab(R.id.an_type).performClick();
        Dialog d = ShadowDialog.getLatestDialog();
        ViewGroup flow = d.findViewById(R.id.layer_flow);
        assertEquals(DefaultString._options_an.length, flow.getChildCount());
        // Turns off the first toggle, which the check below ties to category "1".
        flow.getChildAt(0).findViewById(R.id.bt).performClick();
        d.dismiss();
        idle(300);
        for (CulturByLocInfo c : cards()) assertFalse(c.mName, "1".equals(c.mCategoryID));
        assertFalse(prefs().getBoolean("音樂類", true));
        // Clearing the instance means the options below come from a fresh instance, not from the
        // one the dialog changed.
        setStatic(UserDataSetting.class, "mUserDataSetting", null);
        assertFalse(UserDataSetting.getInstance().getNewsMapOptions(main)[0]);
        assertTrue(UserDataSetting.getInstance().getNewsMapOptions(main)[1]);
    }

    // ---- job 10 ----
    @Test
    public void locationPermissionIsAskedWhenMissingAndMyLocationCentresOnTheFix() {
        // start(false) builds MainActivity without the location permission and waits only for the
        // first download and the loading cover.
        start(false);
        ShadowActivity.PermissionsRequest req = shadowOf(main).getLastRequestedPermission();
        // Request code 100 is the code passed back to onRequestPermissionsResult below.
        assertEquals(100, req.requestCode);
        assertTrue(Arrays.asList(req.requestedPermissions).contains(Manifest.permission.ACCESS_FINE_LOCATION));
        // Granted before the result callback, so checks that run after it see the permission; fix
        // then delivers the new position.
        shadowOf(app()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        main.onRequestPermissionsResult(100, req.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        fix(22.9904, 120.2041);
        idle(300);
        assertEquals(22.9904, NoticeCenter.getInstance().getLat(), 1e-9);
        assertEquals(22.9904, marker("我在這裡").getPosition().latitude, 1e-6);
        // Moving away first makes the recentring by the my-location tap observable.
        map.mapv.moveCamera(CameraUpdateFactory.newLatLng(new LatLng(22.9800, 120.1950)));
        idle(300);
        fab(R.id.mylocation).performClick();
        idle(300);
        assertEquals(22.9904, map.mapv.getCameraPosition().target.latitude, 1e-6);
        assertEquals(120.2041, map.mapv.getCameraPosition().target.longitude, 1e-6);
    }

    // ---- job 11 ----
    @Test
    public void announcementsDialogShowsTheServersNewsAndANewerVersionIsOffered() {
        // The installed version is set to 1.9 so the app offers a newer one.
        shadowOf(app().getPackageManager()).getInternalMutablePackageInfo(app().getPackageName()).versionName = "1.9";
        start(true);
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog update = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("應用程式有新版本，請至Play商店更新。", shadowOf(update).getMessage().toString());
        update.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The positive button starts an ACTION_VIEW intent.
        assertEquals(Intent.ACTION_VIEW, nextStarted().getAction());
        waitFor(() -> ShadowDialog.getLatestDialog() != null);
        Dialog news = null;
        // The news dialog is the shown dialog that contains button1; the last such dialog is kept.
        for (Dialog d : ShadowDialog.getShownDialogs()) if (d.findViewById(R.id.button1) != null) news = d;
        assertNotNull(news);
        List<String> titles = replied("SM_getAppNews", "AppNewsList", "title");
        UltraViewPager pager = news.findViewById(R.id.ultra_viewpager);
        assertEquals(titles.size(), pager.getAdapter().getCount());
        // Instantiates page 0 into a throwaway FrameLayout to read its title, since off-screen
        // pages have no views.
        View page = (View) pager.getAdapter().instantiateItem(new FrameLayout(main), 0);
        assertEquals(titles.get(0), ((TextView) page.findViewById(R.id.tv_title)).getText().toString());
        news.findViewById(R.id.button1).performClick();
        assertFalse(news.isShowing());
    }

    // ---- job 12 ----
    @Test
    public void backClosesListAndSpecialPageThenAsksToExit() {
        start(true);
        fab(R.id.list).performClick();
        // The first Back closes the list. The second leaves favourites. The third, on the plain
        // map, shows the exit prompt instead of finishing.
        back();
        assertEquals(0, main.pageNow);
        assertFalse(main.MapListVieable);
        fab(R.id.fab1).performClick();
        idle(200);
        assertEquals(5, main.pageNow);
        back();
        assertEquals(0, main.pageNow);
        assertEquals(View.GONE, main.findViewById(R.id.SM_myActionbar).getVisibility());
        assertEquals(View.VISIBLE, fab(R.id.fab3).getVisibility());
        back();
        AlertDialog exit = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("是否要關閉文化資產導覽APP?", shadowOf(exit).getMessage().toString());
        assertTrue(exit.isShowing());
        assertFalse(main.isFinishing());
    }

    // ---- job 28 ----
    @Test
    public void startReportsModelAndLanguageToTheServer() {
        // Counts are taken before start because earlier tests also made these calls.
        int model = server.StubServer.calls("setAppUseMainModel"), lang = server.StubServer.calls("setAppLanguage");
        start(true);
        waitFor(() -> server.StubServer.calls("setAppUseMainModel") > model && server.StubServer.calls("setAppLanguage") > lang);
        // modelType is "1" for the map home and "3" after entering the expert guide.
        assertEquals("1", lastCall("setAppUseMainModel").get("modelType"));
        // Expert guide records model 3.
        fab(R.id.fab2).performClick();
        waitFor(() -> "3".equals(lastCall("setAppUseMainModel").get("modelType")));
    }

    // ---- jobs 2-9 when a download fails or the screen is left ----
    @Test
    public void aFailedHeritageListStillDrawsTheKeepingUnits() {
        // Only the heritage list fails. The keeping units still arrive, so the cards must equal
        // exactly the unit names.
        server.StubServer.fail("getCulturalItemList_new", "fault");
        try {
            start(true);
            waitFor(() -> cards().size() > 0);
            assertEquals(new TreeSet<>(replied("Antiquities_getAntiquitiesLocationList", null, "keepNameNew")), cardNames());
        } finally {
            server.StubServer.fail("getCulturalItemList_new", null);
        }
    }

    @Test
    public void failedLookupsOpenNothingAndShowNoOtherList() {
        start(true);
        // The faults are set after start, so the first lists load normally.
        server.StubServer.fail("Antiquities_getAntiquitiesList", "fault");
        server.StubServer.fail("SM_serviceMain", "fault");
        try {
            pressCard(cards().indexOf(card("府城文物館")));
            // The failed lookup shows this toast, and after it no activity may be started.
            waitFor(() -> "顯示的範圍內沒有古物資料".equals(ShadowToast.getTextOfLatestToast()));
            idle(200);
            assertNull(shadowOf(main).getNextStartedActivity());
            // The expert guide's list fails after the heritage list came: its page stays empty.
            int calls = server.StubServer.calls("SM_serviceMain");
            fab(R.id.fab2).performClick();
            waitFor(() -> server.StubServer.calls("SM_serviceMain") > calls);
            idle(500);
            assertEquals(0, cards().size());
        } finally {
            server.StubServer.fail("Antiquities_getAntiquitiesList", null);
            server.StubServer.fail("SM_serviceMain", null);
        }
    }

    @Test
    public void aFailedActivitiesFetchAfterAPanSaysSo() {
        start(true);
        int calls = server.StubServer.calls("getActivitiesItemList");
        fab(R.id.fab5).performClick();
        waitFor(() -> server.StubServer.calls("getActivitiesItemList") > calls);
        idle(500);
        // Set only after the first event fetch succeeded, so only the fetch that follows the pan
        // fails.
        server.StubServer.fail("getActivitiesItemList", "fault");
        try {
            map.mapv.moveCamera(CameraUpdateFactory.newLatLng(new LatLng(23.0580, 120.1550)));
            // That failure shows the network toast.
            waitFor(() -> "請檢查網路連線".equals(ShadowToast.getTextOfLatestToast()));
        } finally {
            server.StubServer.fail("getActivitiesItemList", null);
        }
    }

    @Test
    public void listRowTapClosesTheListWhenEveryItemIsInACluster() {
        start(true);
        // At zoom 5 every item falls in a cluster, so no single marker remains.
        map.mapv.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(LAT, LON), 5f));
        idle(300);
        assertEquals(0, singleItemMarkers());
        fab(R.id.list).performClick();
        idle(100);
        int last = listView().getAdapter().getCount() - 1;
        String name = row(listView(), last).mName;
        // The row tap must still close the list and select the card even when no single marker
        // exists.
        listView().performItemClick(null, last, last);
        idle(300);
        assertFalse(main.MapListVieable);
        assertEquals(name, currentCard().mName);
    }

    @Test
    public void leavingWhileTheListsDownloadDoesNotCrash() throws Exception {
        start(true);
        int sites = server.StubServer.calls("getCulturalItemList_new"), units = server.StubServer.calls("Antiquities_getAntiquitiesLocationList");
        map.mapv.moveCamera(CameraUpdateFactory.newLatLng(new LatLng(23.0580, 120.1550)));
        idle(50);
        // Both requests reach the server before the screen goes; their results come after.
        for (int i = 0; i < 300 && (server.StubServer.calls("getCulturalItemList_new") == sites
                || server.StubServer.calls("Antiquities_getAntiquitiesLocationList") == units); i++)
            Thread.sleep(50);
        // The loop above polls for up to 300 × 50 ms (15 s) until both counts rise. commitNow
        // removes the fragment at once, so getActivity is already null when the replies arrive.
        main.getFragmentManager().beginTransaction().remove(map).commitNow();
        assertNull(map.getActivity());
        // Lets the pending replies reach a fragment with no activity; the test passes if nothing
        // throws.
        idle(1000);
    }

    // ---------------------------------------------------------------- helpers

    void start(boolean grant) {
        // With grant true, TestSupport.startMain starts the app. Otherwise MainActivity is built
        // directly and the test waits for downloadLatLng and for the loading cover to clear.
        if (grant) {
            main = TestSupport.startMain();
        } else {
            main = Robolectric.buildActivity(MainActivity.class).setup().get();
            waitFor(() -> main.mMapFragment.downloadLatLng != null && !loading());
        }
        map = main.mMapFragment;
    }

    View fab(int id) {
        // The buttons live in the fragment's view, so they are looked up there.
        return map.getView().findViewById(id);
    }

    ListView listView() {
        return main.findViewById(R.id.rl_list).findViewById(R.id.list);
    }

    boolean loading() {
        // The loading cover is visible while a download runs.
        return main.findViewById(R.id.loading_bg).getVisibility() == View.VISIBLE;
    }

    void back() {
        main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        idle(100);
    }

    Application app() {
        return RuntimeEnvironment.getApplication();
    }

    SharedPreferences prefs() {
        return app().getSharedPreferences("SystemSet", 0);
    }

    String text(int id) {
        return TestSupport.text(main, id);
    }

    List<CulturByLocInfo> cards() {
        UltraViewPager pager = main.findViewById(R.id.ultra_viewpager);
        // The cards are the pager adapter's data list, which assumes the adapter is an
        // UltraPagerAdapterMarker.
        return ((UltraPagerAdapterMarker) pager.getAdapter()).getData();
    }

    Set<String> cardNames() {
        // A TreeSet sorts and drops duplicate names, so set comparisons ignore both order and
        // repeats.
        Set<String> names = new TreeSet<>();
        for (CulturByLocInfo c : cards()) names.add(c.mName);
        return names;
    }

    Set<String> classes() {
        Set<String> names = new HashSet<>();
        for (CulturByLocInfo c : cards()) names.add(c.mClass);
        return names;
    }

    CulturByLocInfo card(String name) {
        // The first card with that name, or null if none has it.
        for (CulturByLocInfo c : cards()) if (c.mName.equals(name)) return c;
        return null;
    }

    CulturByLocInfo currentCard() {
        UltraViewPager pager = main.findViewById(R.id.ultra_viewpager);
        return cards().get(pager.getCurrentItem());
    }

    void pressCard(int position) {
        UltraViewPager pager = main.findViewById(R.id.ultra_viewpager);
        // Builds the card view into a detached FrameLayout and clicks its cv view, reaching cards
        // that are not on screen.
        View card = (View) pager.getAdapter().instantiateItem(new FrameLayout(main), position);
        card.findViewById(R.id.cv).performClick();
    }

    CulturByLocInfo row(ListView list, int i) {
        return (CulturByLocInfo) list.getAdapter().getItem(i);
    }

    Marker marker(String title) {
        // equals is called on the given title, so markers with a null title (clusters) never
        // match.
        for (Marker m : map.mapv.getMarkers()) if (title.equals(m.getTitle())) return m;
        return null;
    }

    Marker anyItemMarker() {
        for (Marker m : map.mapv.getMarkers()) {
            CulturByLocInfo c = m.getTitle() == null ? null : card(m.getTitle());
            // Only a marker whose card has MarkerType CulturalTour counts as a single site.
            if (c != null && "CulturalTour".equals(c.MarkerType)) return m;
        }
        throw new AssertionError("no single site marker");
    }

    int singleItemMarkers() {
        int n = 0;
        // Counts titled markers that have a card; clusters and the own pin are left out.
        for (Marker m : map.mapv.getMarkers()) if (m.getTitle() != null && card(m.getTitle()) != null) n++;
        return n;
    }

    Intent nextStarted() {
        return TestSupport.nextStarted(main);
    }

    static void setStatic(Class<?> c, String name, Object value) throws Exception {
        Field f = c.getDeclaredField(name);
        // setAccessible allows writing the private static field, and the null target works because
        // the field is static.
        f.setAccessible(true);
        f.set(null, value);
    }
}
