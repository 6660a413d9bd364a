/*
 * Drives the search fragment in Robolectric against a stub server, checking the parameters each
 * search sends, the replied rows the list shows, and what tapping a row or its button opens. Each
 * test stores a language in the "SystemSet" preferences, starts the main activity, and opens the
 * fragment from a field. Its spinners and keyword are then set, and the start button is pressed.
 * Search results are compared as sorted name sets built from row 1 on, since row 0 is a header.
 * Server faults are switched on per method and cleared in finally blocks so later calls get normal
 * replies.
 */
package com.LormeVio.cultural;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import com.LormeVio.cultural.ActivityNews.NewsDetailPage;
import com.LormeVio.cultural.CulturalModel.CulturByLocInfo;
import com.LormeVio.cultural.CulturalModel.UserDataSetting;
import com.LormeVio.cultural.model.DefaultString;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import static com.LormeVio.cultural.TestSupport.idle;
import static com.LormeVio.cultural.TestSupport.replied;
import static com.LormeVio.cultural.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static server.StubServer.lastCall;

/** Jobs 14 and 15: the search page opened from the map's search field and from page 6. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h760dp")
public class SearchTest {
    /**
     * Stub server method name whose last call parameters and reply the heritage search is checked
     * against.
     */
    private static final String SITES = "Map_getCulturalItemsBySearchBtn";
    /**
     * Set anew by startApp in each test; the helpers find fragments and started activities through
     * it.
     */
    private MainActivity main;

    @BeforeClass
    public static void startServer() {
        // Started once for the whole class, so all tests share its recorded calls and injected
        // faults.
        server.StubServer.start();
    }

    @After
    public void backToChinese() {
        // The language singleton outlives a test, so it is put back to Chinese after each one,
        // including after the English test.
        UserDataSetting.getInstance().USER_LANGUGE = DefaultString.Language.CHINESE;
    }

    private void startApp(String language) {
        // The language must be stored before the activity starts; commit writes it synchronously,
        // so it is in place when startMain runs.
        RuntimeEnvironment.getApplication().getSharedPreferences("SystemSet", 0).edit()
                .putString("Languge", language).commit();
        main = TestSupport.startMain();
    }

    @Test
    public void heritageSearchByCityTownClassAndKeyword() {
        startApp(DefaultString.Language.CHINESE);
        SearchFragment search = open(main.findViewById(R.id.edit));
        ListView list = search(search, 5, 5, 1, "赤崁");                       // 臺南市 安平區 古蹟 赤崁
        // sent joins city, town, class and keyword with single spaces, so the string must match
        // all four sent values at once.
        assertEquals("臺南市 安平區 古蹟 赤崁", sent(SITES));
        assertEquals(shownOf(SITES, "getCulturalItemsBySearchBtn"), names(list));
        list = search(search, 5, 0, 0, "");                                       // 臺南市, all towns and classes
        // Three trailing spaces: town, class and keyword go out as empty strings; a null would
        // show as the text "null".
        assertEquals("臺南市   ", sent(SITES));
        assertEquals(shownOf(SITES, "getCulturalItemsBySearchBtn"), names(list));
        assertTrue(list.getCount() > 2);
        // Only the header row is left, so names is empty, and the toast shows the no-data text.
        assertEquals(0, names(search(search, 1, 0, 0, "")).size());               // 臺北市: none here
        assertEquals("查無資料", ShadowToast.getTextOfLatestToast());

        // The antiquities search, its call failing, tells so as for no data.
        server.StubServer.fail("Antiquities_getSearchAntiquities", "fault");
        try {
            // The current dialog is kept so waitFor can tell a newly shown one by identity.
            AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
            // The antiquities task is run directly rather than through the spinners, to reach its
            // failure path.
            search.new AsyncCallWSAntiquities().execute();
            waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != before);
            assertEquals("查無資料", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        } finally {
            // Clearing the fault in finally keeps the remaining steps and tests on normal replies
            // even if an assertion fails.
            server.StubServer.fail("Antiquities_getSearchAntiquities", null);
        }

        // The last row's button opens its detail page (the header row is the one without).
        list = search(search, 5, 0, 0, "");
        // The last index is always a data row, since this search has more than two rows.
        int last = list.getCount() - 1;
        Intent detail = pressButton(list, last);
        assertEquals(MapDetailPage.class.getName(), detail.getComponent().getClassName());
        assertEquals(row(list, last).mCaseid, detail.getStringExtra("caseid"));

        // Tapping a row closes the search and moves the map there.
        CulturByLocInfo tapped = row(list, 1);
        // Position 1 is the first data row; the view argument is null because only the click
        // listener is exercised.
        list.performItemClick(null, 1, 1);
        // Gives the fragment time to close and the map time to move before the page and
        // coordinates are read.
        idle(700);
        assertEquals(0, main.pageNow);
        assertEquals(Double.valueOf(tapped.mLatitude), main.mMapFragment.downloadLatLng.latitude, 1e-6);
        assertEquals(Double.valueOf(tapped.mLongitude), main.mMapFragment.downloadLatLng.longitude, 1e-6);
    }

    @Test
    public void englishSearchFiltersByTheMapsClassNames() {
        startApp(DefaultString.Language.ENGLISH);
        SearchFragment search = open(main.findViewById(R.id.edit));
        // The class spinner's position 1 must hold the first entry of the English class options,
        // which the search below selects.
        String monument = DefaultString._options_EN[0].toString();                        // the map's first layer
        assertEquals(monument, ((Spinner) search.getView().findViewById(R.id.sp_type)).getItemAtPosition(1));
        ListView list = search(search, 5, 0, 1, "");
        // The English call sends no class: the page keeps the replied sites of the chosen one.
        String method = "getCulturalItemsBySearchBtn_en", key = "getCulturalItemsBySearchBtn";
        // Both lists come from the same reply in the same order, so index i in each describes the
        // same site.
        List<String> names = replied(method, key, "caseName"), classes = replied(method, key, "assetsClassifyName");
        Set<String> expected = new TreeSet<>();
        for (int i = 0; i < names.size(); i++) if (classes.get(i).equals(monument)) expected.add(names.get(i));
        // Makes the check meaningful: the chosen class must drop some replied sites and keep at
        // least one.
        assertTrue(expected.size() > 0 && expected.size() < names.size());
        assertEquals(expected, names(list));
        // The map's download around the tapped row fails: its loading dialog still closes.
        server.StubServer.fail("getCulturalItemList_en", "fault");
        try {
            list.performItemClick(null, 1, 1);
            // Passes only when the map's progress dialog closes even though its download failed.
            waitFor(() -> !main.mMapFragment.progressDialog_search.isShowing());
        } finally {
            server.StubServer.fail("getCulturalItemList_en", null);
        }
    }

    @Test
    public void artsActivitySearchFromPage6AndAFavouriteEventOnPage5() {
        startApp(DefaultString.Language.CHINESE);
        // The fab5 button switches the main activity to page 6, the arts activity page.
        main.mMapFragment.getView().findViewById(R.id.fab5).performClick();
        idle(300);
        assertEquals(6, main.pageNow);
        SearchFragment search = open(main.findViewById(R.id.edit_an));
        ListView list = search(search, 0, 0, 0, "");
        assertTrue("activities found", list.getCount() > 2);
        list = search(search, 0, 0, 2, "");                   // 戲劇類: the type spinner filters by category 2
        assertTrue(list.getCount() > 1);
        Set<String> drama = new TreeSet<>();
        // UIDs of the events in the reply to the category 2 search, against which each shown row's
        // id is checked.
        for (String uid : replied("gettActivitiesBySearchBtn", "ActivitiesItemList", "UID")) drama.add(uid);
        for (int i = 1; i < list.getCount(); i++) {
            assertEquals("2", row(list, i).mCategoryID);
            assertTrue(drama.contains(row(list, i).mId));
        }

        // The row's button opens the event page with its place; a favourite there shows on page 5.
        int last = list.getCount() - 1;
        CulturByLocInfo event = row(list, last);
        Intent page = pressButton(list, last);
        assertEquals(NewsDetailPage.class.getName(), page.getComponent().getClassName());
        assertEquals(event.mId, page.getStringExtra("caseid"));
        // The event page is built from the started intent, so it receives exactly the caseid the
        // button sent.
        NewsDetailPage detail = Robolectric.buildActivity(NewsDetailPage.class, page).setup().get();
        // The favourite is pressed only after the page has loaded its data, shown by a non-empty
        // type text.
        waitFor(() -> TestSupport.text(detail, R.id.tv_type).length() > 0);
        detail.findViewById(R.id.favorite_rl).performClick();

        CulturByLocInfo tapped = row(list, 1);
        list.performItemClick(null, 1, 1);
        idle(700);
        // The search container is hidden once a row is tapped.
        assertEquals(View.GONE, main.findViewById(R.id.container_serach).getVisibility());
        assertEquals(Double.valueOf(tapped.mLatitude), main.mMapFragment.downloadLatLng.latitude, 1e-6);

        assertTrue("the event on page 5", TestSupport.onFavouritesPage(event.mName, event.mLatitude));
    }

    private SearchFragment open(View field) {
        // The click opens the fragment, and the idle lets that transaction finish before the
        // container is looked up.
        field.performClick();
        idle(400);
        SearchFragment f = (SearchFragment) main.getFragmentManager().findFragmentById(R.id.container_serach);
        assertNotNull(f);
        return f;
    }

    private ListView search(SearchFragment f, int city, int town, int type, String keyword) {
        View v = f.getView();
        select(v.findViewById(R.id.sp_city), city);
        select(v.findViewById(R.id.sp_town), town);
        select(v.findViewById(R.id.sp_type), type);
        ((EditText) v.findViewById(R.id.edit)).setText(keyword);
        ListView list = v.findViewById(R.id.lv_search);
        // Each search replaces the list's adapter, so a new adapter object marks that the reply
        // has been shown.
        Object before = list.getAdapter();
        v.findViewById(R.id.cv_start_search).performClick();
        waitFor(() -> list.getAdapter() != before);
        return list;
    }

    private static void select(Spinner spinner, int position) {
        spinner.setSelection(position);
        // A short idle after each selection lets anything it posts run before the next spinner or
        // the keyword is set.
        idle(50);
    }

    /** City, town, class and keyword of the last call of method. */
    private static String sent(String method) {
        Map<String, String> p = lastCall(method);
        return p.get("selected_city") + " " + p.get("selected_town") + " " + p.get("selected_type") + " " + p.get("keyword");
    }

    private static Set<String> shownOf(String method, String key) {
        // Names are put in a sorted set, dropping duplicates and order, to compare with the names
        // shown in the list.
        return new TreeSet<>(replied(method, key, "caseName"));
    }

    private static Set<String> names(ListView list) {
        Set<String> names = new TreeSet<>();
        // Starts at 1 to skip the header row.
        for (int i = 1; i < list.getCount(); i++) names.add(row(list, i).mName);
        return names;
    }

    private static CulturByLocInfo row(ListView list, int i) {
        return (CulturByLocInfo) list.getAdapter().getItem(i);
    }

    private Intent pressButton(ListView list, int position) {
        // A fresh row view is built from the adapter, so its button can be clicked without the
        // list having been laid out.
        View row = list.getAdapter().getView(position, null, list);
        row.findViewById(R.id.bt).performClick();
        // The next started activity is read from the main activity's shadow; null means the button
        // started nothing.
        Intent started = shadowOf(main).getNextStartedActivity();
        assertNotNull("the button opens a page", started);
        return started;
    }
}
