package com.LormeVio.cultural.SpecificMonuments;

import android.content.Intent;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.VideoView;

import com.LormeVio.cultural.R;

import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 24: the monument list and a component's detail page, started with the extras they read. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h760dp")
public class MonumentPagesTest {
    private static JSONObject component;   // a component of the replacement's indoor guide

    @BeforeClass
    public static void startServer() throws Exception {
        server.StubServer.start();
        String data = new String(Files.readAllBytes(Paths.get("stubs/server/data.json")), StandardCharsets.UTF_8);
        org.json.JSONArray all = new JSONObject(data).getJSONObject("guides").getJSONObject("H001")
                .getJSONArray("components");
        for (int i = all.length() - 1; i >= 0; i--)   // the first component (構件) with a video
            if (all.getJSONObject(i).has("ComponentID") && all.getJSONObject(i).getJSONArray("VideoArray").length() > 0)
                component = all.getJSONObject(i);
    }

    @Test
    public void monumentListAndComponentPageWithItsVideo() throws Exception {
        SpecificMonumentsMainList list = Robolectric.buildActivity(SpecificMonumentsMainList.class).setup().get();
        ListView lv = list.findViewById(R.id.LV);
        waitFor(() -> lv.getAdapter() != null);
        shadowOf(lv).populateItems();
        assertEquals("赤崁樓", ((TextView) lv.getChildAt(0).findViewById(R.id.textView5)).getText().toString());
        shadowOf(lv).performItemClick(0);
        Intent guide = shadowOf(list).getNextStartedActivity();
        assertEquals(LocationOverlayActivity.class.getName(), guide.getComponent().getClassName());
        assertEquals("H001", guide.getStringExtra("caseid"));
        assertEquals("赤崁樓", guide.getStringExtra("caseName"));

        // The page plays its own narration (raw resource).
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://"
                + RuntimeEnvironment.getApplication().getPackageName() + "/" + R.raw.b03_01),
                new ShadowMediaPlayer.MediaInfo(60000, 0));
        Intent it = new Intent(RuntimeEnvironment.getApplication(), SpecificMounmentsDetailPage.class);
        it.putExtra("caseid", "H001");
        it.putExtra("ComponentId", component.getString("ComponentID"));
        it.putExtra("type", component.getString("type"));
        it.putExtra("lat", component.getString("lat"));
        it.putExtra("lon", component.getString("lon"));
        it.putExtra("info", component.getString("info"));
        it.putExtra("name", component.getString("name"));
        it.putExtra("photoArray", component.getJSONArray("PhotoArray").toString());
        it.putExtra("panoArray", "[]");
        it.putExtra("videoArray", component.getJSONArray("VideoArray").toString());
        it.putExtra("audioArray", component.getJSONArray("AudioArray").toString());
        SpecificMounmentsDetailPage page = Robolectric.buildActivity(SpecificMounmentsDetailPage.class, it).setup().get();
        assertEquals(component.getString("name"), page.getActionBar().getTitle().toString());
        assertEquals(component.getString("info"), ((TextView) page.findViewById(R.id.description)).getText().toString());
        ImageView photo = page.findViewById(R.id.imageViewContent);
        waitFor(photo::isEnabled);

        page.findViewById(R.id.imageButtonVideo).performClick();
        String path = component.getJSONArray("VideoArray").getJSONObject(0).getString("videoPath");
        Intent video = shadowOf(page).getNextStartedActivity();     // the latest: after the ACTION_VIEW one
        assertEquals(Intent.ACTION_VIEW, shadowOf(page).getNextStartedActivity().getAction());
        assertEquals(SpecificMonumentsVideo.class.getName(), video.getComponent().getClassName());
        SpecificMonumentsVideo player = Robolectric.buildActivity(SpecificMonumentsVideo.class, video).setup().get();
        assertEquals(path, shadowOf((VideoView) player.findViewById(R.id.myVideo)).getVideoURIString());
    }

    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 600 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue("timed out", done.getAsBoolean());
    }
}
