/*
 * Tests the heritage site detail page, started with the extras a map card passes for the first
 * site in the server data. startServer takes that site's "zh" object and adds its caseid and
 * coordinates, so one object both builds the intent and supplies the expected values. start() only
 * builds the activity; open() also waits for the type field, which fills once the detail reply is
 * shown. The tests cover the shown fields, a like and its undo counted by the server, the
 * favourite, the full-screen photo, the report form, and a like tapped after the detail failed to
 * load.
 */
package com.LormeVio.cultural;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;


import static com.LormeVio.cultural.TestSupport.firstImage;
import static com.LormeVio.cultural.TestSupport.idle;
import static com.LormeVio.cultural.TestSupport.text;
import static com.LormeVio.cultural.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 16: the heritage detail page as a map card opens it. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h760dp")
public class MapDetailPageTest {
    /**
     * Expected values shared by all tests. Filled once before any test runs and not changed
     * afterwards.
     */
    private static JSONObject site;

    @BeforeClass
    public static void startServer() throws Exception {
        server.StubServer.start();
        // A site of the replacement's data, as a card holds it.
        JSONObject first = TestSupport.data().getJSONArray("sites").getJSONObject(0);
        // put returns the same JSONObject, so the chain adds caseid, Lat and Lon to the zh object
        // that was read, and that object is held in site.
        site = first.getJSONObject("zh").put("caseid", first.getString("caseid"))
                .put("Lat", first.getString("Lat")).put("Lon", first.getString("Lon"));
    }

    private static MapDetailPage start() throws Exception {
        Intent it = new Intent(RuntimeEnvironment.getApplication(), MapDetailPage.class);
        it.putExtra("caseid", site.getString("caseid"));
        it.putExtra("caseName", site.getString("caseName"));
        it.putExtra("latitude", site.getString("Lat"));
        it.putExtra("longitude", site.getString("Lon"));
        // The site's city field is what is passed as the address.
        it.putExtra("address", site.getString("city"));
        return Robolectric.buildActivity(MapDetailPage.class, it).setup().get();
    }

    private MapDetailPage open() throws Exception {
        final MapDetailPage page = start();
        final TextView type = page.findViewById(R.id.tv_type);
        waitFor(() -> type.getText().length() > 0);
        return page;
    }

    @Test
    public void showsTheSiteLikesAndFavourites() throws Exception {
        MapDetailPage page = open();
        assertEquals(site.getString("caseName"), text(page, R.id.tv_title));
        assertTrue(text(page, R.id.tv_type).startsWith(site.getString("assetsClassifyName")));
        assertEquals(site.getString("belongAddress"), text(page, R.id.tv_location));
        assertTrue(text(page, R.id.tv_weather).length() > 0);
        final View antiquities = page.findViewById(R.id.recycler_rl);   // H001 keeps related antiquities
        // The related antiquities come in their own reply, so the test waits for their section to
        // become visible.
        waitFor(() -> antiquities.getVisibility() == View.VISIBLE);
        String likes = text(page, R.id.tv_like);
        int count = Integer.parseInt(likes.replaceAll("\\D", ""));

        // Like: the server's count is one more when the page is opened again.
        int calls = server.StubServer.calls("PutMyFavor");
        page.findViewById(R.id.like_rl).performClick();
        waitFor(() -> server.StubServer.calls("PutMyFavor") > calls);
        // open() builds a new page whose count comes fresh from the server.
        assertEquals("推薦(" + (count + 1) + ")", text(open(), R.id.tv_like));
        page.findViewById(R.id.like_rl).performClick();   // undo: back to the old count
        // The undo must be a second PutMyFavor call, hence calls + 1.
        waitFor(() -> server.StubServer.calls("PutMyFavor") > calls + 1);
        assertEquals(likes, text(open(), R.id.tv_like));

        // Favourite: saved, and page 5 of the map shows it.
        page.findViewById(R.id.favorite_rl).performClick();
        assertTrue("favourite on page 5", TestSupport.onFavouritesPage(site.getString("caseName"), site.getString("Lat")));
    }

    @Test
    public void likeWithoutTheLoadedCountIsIgnored() throws Exception {
        server.StubServer.fail("getCulturalItem_new", "fault");
        try {
            // Both counts are taken before start, so the wait and the assertion compare against
            // this test's calls only.
            int loads = server.StubServer.calls("getCulturalItem_new"), calls = server.StubServer.calls("PutMyFavor");
            MapDetailPage page = start();
            waitFor(() -> server.StubServer.calls("getCulturalItem_new") > loads);
            page.findViewById(R.id.like_rl).performClick();
            // A fixed idle, because nothing is expected to happen; PutMyFavor must keep its old
            // count.
            idle(300);
            assertEquals(calls, server.StubServer.calls("PutMyFavor"));
        } finally {
            // Clearing the fault in finally keeps later tests' detail loads working even if an
            // assertion failed.
            server.StubServer.fail("getCulturalItem_new", null);
        }
    }

    @Test
    public void photoOpensFullScreen() throws Exception {
        MapDetailPage page = open();
        ImageView photo = firstImage(page.findViewById(R.id.ultra_viewpager));
        assertNotNull("a photo page", photo);
        photo.performClick();
        assertEquals(View.VISIBLE, page.findViewById(R.id.rl_photoview).getVisibility());
        // bt_photo closes the full-screen view again.
        page.findViewById(R.id.bt_photo).performClick();
        assertEquals(View.GONE, page.findViewById(R.id.rl_photoview).getVisibility());
    }

    @Test
    public void reportReachesTheServer() throws Exception {
        MapDetailPage page = open();
        page.findViewById(R.id.report_rl).performClick();
        Intent report = shadowOf(page).getNextStartedActivity();
        assertEquals(CollateActivity.class.getName(), report.getComponent().getClassName());
        assertEquals(site.getString("caseid"), report.getStringExtra("caseid"));
        final CollateActivity collate = Robolectric.buildActivity(CollateActivity.class, report).setup().get();
        int calls = server.StubServer.calls("setCollate");
        // The send with empty text must not reach setCollate; the final assertion allows only the
        // one call from the filled send.
        collate.findViewById(R.id.collate_send).performClick();    // empty: not sent
        ((EditText) collate.findViewById(R.id.collate_content)).setText("地址有誤");
        collate.findViewById(R.id.collate_send).performClick();
        waitFor(collate::isFinishing);
        assertEquals(calls + 1, server.StubServer.calls("setCollate"));
    }
}
