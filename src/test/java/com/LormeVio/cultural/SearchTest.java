package com.LormeVio.cultural;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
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
import org.robolectric.shadows.ShadowToast;

import org.json.JSONArray;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.Set;
import java.util.TreeSet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 14 and 15: the search page opened from the map's search field and from page 6. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h760dp")
public class SearchTest {
    private MainActivity main;

    @BeforeClass
    public static void startServer() throws Exception {
        server.StubServer.start();
    }

    @After
    public void backToChinese() {
        UserDataSetting.getInstance().USER_LANGUGE = DefaultString.Language.CHINESE;
    }

    private void startApp(String language) {
        RuntimeEnvironment.getApplication().getSharedPreferences("SystemSet", 0).edit()
                .putString("Languge", language).commit();
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle(500);
        while (shadowOf(main).getNextStartedActivity() != null) ;
    }

    @Test
    public void heritageSearchByCityTownClassAndKeyword() throws Exception {
        startApp(DefaultString.Language.CHINESE);
        SearchFragment search = open(main.findViewById(R.id.edit));
        assertEquals(sites("zh", null, null, null), names(search(search, 5, 0, 0, "")));    // 臺南市
        assertEquals(sites("zh", "安平區", null, null), names(search(search, 5, 5, 0, ""))); // 臺南市 安平區
        assertEquals(sites("zh", null, null, "赤崁"), names(search(search, 5, 0, 0, "赤崁")));
        assertEquals(0, names(search(search, 1, 0, 0, "")).size());                    // 臺北市: none here
        assertEquals("查無資料", ShadowToast.getTextOfLatestToast());
        ListView list = search(search, 5, 0, 1, "");                                    // 古蹟
        assertEquals(sites("zh", null, "古蹟", null), names(list));

        // The last row's button opens its detail page too (it used to do nothing).
        int last = list.getCount() - 1;
        Intent detail = pressButton(list, last);
        assertEquals(MapDetailPage.class.getName(), detail.getComponent().getClassName());
        assertEquals(row(list, last).mCaseid, detail.getStringExtra("caseid"));

        // Tapping a row closes the search and moves the map there.
        CulturByLocInfo tapped = row(list, 1);
        list.performItemClick(null, 1, 1);
        idle(700);
        assertEquals(0, main.pageNow);
        assertEquals(Double.valueOf(tapped.mLatitude), main.mMapFragment.downloadLatLng.latitude, 1e-6);
        assertEquals(Double.valueOf(tapped.mLongitude), main.mMapFragment.downloadLatLng.longitude, 1e-6);
    }

    @Test
    public void englishSearchByCityAndClass() throws Exception {
        startApp(DefaultString.Language.ENGLISH);
        SearchFragment search = open(main.findViewById(R.id.edit));
        assertEquals(sites("en", null, null, null), names(search(search, 5, 0, 0, "")));    // Tainan City, ALL
        String monument = DefaultString._options_EN[0].toString();                        // the map's first layer
        assertEquals(monument, ((Spinner) search.getView().findViewById(R.id.sp_type)).getItemAtPosition(1));
        assertEquals(sites("en", null, monument, null), names(search(search, 5, 0, 1, "")));
    }

    @Test
    public void artsActivitySearchFromPage6() throws Exception {
        startApp(DefaultString.Language.CHINESE);
        main.mMapFragment.getView().findViewById(R.id.fab5).performClick();
        idle(300);
        assertEquals(6, main.pageNow);
        SearchFragment search = open(main.findViewById(R.id.edit_an));
        ListView list = search(search, 0, 0, 0, "");
        assertTrue("activities found", list.getCount() > 2);
        String category = null;                    // type i (1-4, 6) keeps category "i"
        for (int i = 1; i < list.getCount() && category == null; i++)
            if (row(list, i).mCategoryID.matches("[1-46]")) category = row(list, i).mCategoryID;
        assertNotNull(category);
        int index = Integer.parseInt(category);
        list = search(search, 0, 0, index, "");        // the type spinner filters by category
        assertTrue(list.getCount() > 1);
        for (int i = 1; i < list.getCount(); i++)
            assertEquals(category, row(list, i).mCategoryID);

        int last = list.getCount() - 1;
        Intent event = pressButton(list, last);
        assertEquals(NewsDetailPage.class.getName(), event.getComponent().getClassName());
        assertEquals(row(list, last).mId, event.getStringExtra("caseid"));

        CulturByLocInfo tapped = row(list, 1);
        list.performItemClick(null, 1, 1);
        idle(700);
        assertEquals(View.GONE, main.findViewById(R.id.container_serach).getVisibility());
        assertEquals(Double.valueOf(tapped.mLatitude), main.mMapFragment.downloadLatLng.latitude, 1e-6);
    }

    private SearchFragment open(View field) {
        field.performClick();
        idle(400);
        SearchFragment f = (SearchFragment) main.getFragmentManager().findFragmentById(R.id.container_serach);
        assertNotNull(f);
        return f;
    }

    private ListView search(SearchFragment f, int city, int town, int type, String keyword) throws Exception {
        View v = f.getView();
        select((Spinner) v.findViewById(R.id.sp_city), city);
        select((Spinner) v.findViewById(R.id.sp_town), town);
        select((Spinner) v.findViewById(R.id.sp_type), type);
        ((EditText) v.findViewById(R.id.edit)).setText(keyword);
        ListView list = v.findViewById(R.id.lv_search);
        Object before = list.getAdapter();
        v.findViewById(R.id.cv_start_search).performClick();
        for (int i = 0; i < 200 && list.getAdapter() == before; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue("search answered", list.getAdapter() != before);
        return list;
    }

    private static void select(Spinner spinner, int position) {
        spinner.setSelection(position);
        idle(50);
    }

    /** Names (zh or en) of the replacement's sites in Tainan with the given town, class and name part (null = any). */
    private static Set<String> sites(String lang, String town, String type, String keyword) throws Exception {
        JSONArray all = new JSONObject(new String(Files.readAllBytes(Paths.get("stubs/server/data.json")),
                StandardCharsets.UTF_8)).getJSONArray("sites");
        Set<String> names = new TreeSet<>();
        for (int i = 0; i < all.length(); i++) {
            JSONObject zh = all.getJSONObject(i).getJSONObject(lang);
            if (zh.getString("city").matches("臺南市|Tainan City") && (town == null || zh.getString("town").equals(town))
                    && (type == null || zh.getString("assetsClassifyName").equals(type))
                    && (keyword == null || zh.getString("caseName").contains(keyword)))
                names.add(zh.getString("caseName"));
        }
        return names;
    }

    private static Set<String> names(ListView list) {
        Set<String> names = new TreeSet<>();
        for (int i = 1; i < list.getCount(); i++) names.add(row(list, i).mName);
        return names;
    }

    private static CulturByLocInfo row(ListView list, int i) {
        return (CulturByLocInfo) list.getAdapter().getItem(i);
    }

    private Intent pressButton(ListView list, int position) {
        View row = list.getAdapter().getView(position, null, list);
        row.findViewById(R.id.bt).performClick();
        Intent started = shadowOf((Activity) main).getNextStartedActivity();
        assertNotNull("the button opens a page", started);
        return started;
    }

    private static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }
}
