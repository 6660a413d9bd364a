/*
 * Drives two monument screens in Robolectric against the stub server. The first test opens the
 * monument list, follows its first row to the guide intent, then starts a component's detail page
 * by hand with the extras built from the server data. It checks the title, the description, the
 * narration seek bar, the video launch and the narration's release on close. The second test
 * starts the guide so its floor-plan points load, opens a panorama, and calls its JavaScript
 * bridge to play hotspot audio. Both tests record every ShadowMediaPlayer in creation order
 * through a create listener, and their assertions index into that list.
 */
package com.LormeVio.cultural.SpecificMonuments;

import android.content.Intent;
import android.view.KeyEvent;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.VideoView;

import com.LormeVio.cultural.R;
import com.LormeVio.cultural.TestSupport;

import org.json.JSONObject;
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
import org.robolectric.shadows.util.DataSource;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import static com.LormeVio.cultural.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 24: the monument list and a component's detail page, started with the extras they read. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h760dp")
public class MonumentPagesTest {
    /**
     * Set once in startServer and read by the first test. It stays null if no component has both a
     * ComponentID and a video.
     */
    private static JSONObject component;   // a component of the replacement's indoor guide

    @BeforeClass
    public static void startServer() throws Exception {
        // The activities fetch their data from this server, so it must be up before any of them is
        // built.
        server.StubServer.start();
        org.json.JSONArray all = TestSupport.data().getJSONObject("guides").getJSONObject("H001")
                .getJSONArray("components");
        // The loop walks from the end and overwrites on each match, so the last assignment is the
        // match with the lowest index.
        for (int i = all.length() - 1; i >= 0; i--)   // the first component (構件) with a video
            if (all.getJSONObject(i).has("ComponentID") && all.getJSONObject(i).getJSONArray("VideoArray").length() > 0)
                component = all.getJSONObject(i);
    }

    @Test
    public void monumentListAndComponentPageWithItsVideo() throws Exception {
        SpecificMonumentsMainList list = Robolectric.buildActivity(SpecificMonumentsMainList.class).setup().get();
        ListView lv = list.findViewById(R.id.LV);
        // The adapter is set only after the server reply comes back on another thread. waitFor
        // runs the main looper for up to 15 seconds until that happens.
        waitFor(() -> lv.getAdapter() != null);
        // Robolectric lays out no list rows by itself, so getChildAt(0) would be null without this
        // call.
        shadowOf(lv).populateItems();
        assertEquals("赤崁樓", ((TextView) lv.getChildAt(0).findViewById(R.id.textView5)).getText().toString());
        shadowOf(lv).performItemClick(0);
        // getNextStartedActivity removes the intent it returns, so each intent can be read only
        // once.
        Intent guide = shadowOf(list).getNextStartedActivity();
        assertEquals(LocationOverlayActivity.class.getName(), guide.getComponent().getClassName());
        assertEquals("H001", guide.getStringExtra("caseid"));
        assertEquals("赤崁樓", guide.getStringExtra("caseName"));

        List<ShadowMediaPlayer> players = new ArrayList<>();
        // Each player the app creates from here on is added to players in creation order.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
        DataSource own = DataSource.toDataSource(component.getJSONArray("AudioArray").getJSONObject(0).getString("audioPath"));
        // The component's own audio reports 90000 ms and any other source reports 60000 ms. A bar
        // maximum of 90000 therefore shows that the bar was sized from this component's track.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(source.equals(own) ? 90000 : 60000, 0));
        Intent it = new Intent(RuntimeEnvironment.getApplication(), SpecificMounmentsDetailPage.class);
        it.putExtra("caseid", "H001");
        it.putExtra("ComponentId", component.getString("ComponentID"));
        it.putExtra("type", component.getString("type"));
        it.putExtra("lat", component.getString("lat"));
        it.putExtra("lon", component.getString("lon"));
        it.putExtra("info", component.getString("info"));
        it.putExtra("name", component.getString("name"));
        it.putExtra("photoArray", component.getJSONArray("PhotoArray").toString());
        // With an empty panorama list the page has no panoramas to offer.
        it.putExtra("panoArray", "[]");
        it.putExtra("videoArray", component.getJSONArray("VideoArray").toString());
        it.putExtra("audioArray", component.getJSONArray("AudioArray").toString());
        ActivityController<SpecificMounmentsDetailPage> controller = Robolectric.buildActivity(SpecificMounmentsDetailPage.class, it).setup();
        SpecificMounmentsDetailPage page = controller.get();
        assertEquals(component.getString("name"), page.getActionBar().getTitle().toString());
        assertEquals(component.getString("info"), ((TextView) page.findViewById(R.id.description)).getText().toString());
        ImageView photo = page.findViewById(R.id.imageViewContent);
        // The page finishes its setup asynchronously, and the audio checks below wait until the
        // photo is enabled.
        waitFor(photo::isEnabled);
        // The component's own narration: its length sets the bar, and playing moves it.
        SeekBar bar = page.findViewById(R.id.seekBar);
        assertEquals(90000, bar.getMax());
        page.findViewById(R.id.imageView10).performClick();
        TestSupport.idle(1500);
        // After 1500 ms of looper time, a progress of at least 1000 shows that the bar follows
        // play time in milliseconds.
        assertTrue(bar.getProgress() >= 1000);

        page.findViewById(R.id.imageButtonVideo).performClick();
        String path = component.getJSONArray("VideoArray").getJSONObject(0).getString("videoPath");
        Intent video = shadowOf(page).getNextStartedActivity();
        // A second started activity would mean one click launched two players.
        assertNull("one player only", shadowOf(page).getNextStartedActivity());
        assertEquals(SpecificMonumentsVideo.class.getName(), video.getComponent().getClassName());
        SpecificMonumentsVideo player = Robolectric.buildActivity(SpecificMonumentsVideo.class, video).setup().get();
        // The player should load the first entry of the video array.
        assertEquals(path, shadowOf((VideoView) player.findViewById(R.id.myVideo)).getVideoURIString());

        // Back closes the page and ends its narration.
        page.onKeyDown(KeyEvent.KEYCODE_BACK, null);
        // Index 0 is the first player created after the listener was set, which is the narration's
        // player. END means it was released.
        controller.pause().stop().destroy();
        assertEquals(ShadowMediaPlayer.State.END, players.get(0).getState());

        // With no video the button opens nothing.
        it.putExtra("videoArray", "[]");
        SpecificMounmentsDetailPage none = Robolectric.buildActivity(SpecificMounmentsDetailPage.class, it).setup().get();
        none.findViewById(R.id.imageButtonVideo).performClick();
        assertNull(shadowOf(none).getNextStartedActivity());
    }

    /** Job 22: a panorama's hotspots play their points' audio; each track ends when another starts or the page closes. */
    @Test
    public void panoramaAudioEndsOnAnotherTrackAndOnClose() throws Exception {
        List<ShadowMediaPlayer> players = new ArrayList<>();
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 0));
        Intent it = new Intent(RuntimeEnvironment.getApplication(), LocationOverlayActivity.class);
        it.putExtra("caseName", "赤崁樓");
        it.putExtra("caseid", "H001");
        // The list is emptied so that the wait below passes only once this launch has filled it.
        LocationOverlayActivity.al_FloorPlan = new ArrayList<>();
        ActivityController<LocationOverlayActivity> guide = Robolectric.buildActivity(LocationOverlayActivity.class, it).setup();
        waitFor(() -> LocationOverlayActivity.al_FloorPlan.size() > 0);   // the guide's points are in

        Intent pano = new Intent(RuntimeEnvironment.getApplication(), SpecificMonumentsAllView.class);
        pano.putExtra("URL", "http://nav.heritage-service.example/files/pano_front.html");
        pano.putExtra("mode", "allview");
        pano.putExtra("caseid", "H001");
        ActivityController<SpecificMonumentsAllView> view = Robolectric.buildActivity(SpecificMonumentsAllView.class, pano).setup();
        // This is the object the page registered on its WebView under the name AndroidWebView, the
        // same one the panorama's script calls.
        Object js = shadowOf((WebView) view.get().findViewById(R.id.WebView1)).getJavascriptInterface("AndroidWebView");
        Method show = js.getClass().getMethod("showInfoFromJs", String.class);
        // The call is made through reflection, and setAccessible lets it run even when the
        // interface class is not public.
        show.setAccessible(true);
        // Players created before this point, for example by the guide, are skipped, so the indexes
        // below count only the hotspot tracks.
        int first = players.size();
        // The message has the form "audio,<point id>" and plays that point's track in a dialog.
        show.invoke(js, "audio,C05");
        // Closes the dialog the first hotspot opened before the second hotspot is triggered.
        ShadowDialog.getLatestDialog().findViewById(R.id.btclose).performClick();
        show.invoke(js, "audio,C03");                          // 贔屓碑 has a track of its own
        // Each of the two hotspot calls creates exactly one player.
        assertEquals(first + 2, players.size());
        assertEquals(ShadowMediaPlayer.State.END, players.get(first).getState());
        view.pause().stop().destroy();
        // Destroying the panorama page releases the track that is still playing.
        assertEquals(ShadowMediaPlayer.State.END, players.get(first + 1).getState());
        // The guide is closed last because it was opened first to load the points.
        guide.pause().stop().destroy();
    }
}
