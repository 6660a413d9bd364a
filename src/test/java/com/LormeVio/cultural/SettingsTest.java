/*
 * Clicks MainActivity's setting_rl, drains the started intents until the MainSettingPage one, and
 * builds that page while MainActivity is paused. It picks English and 5000 on the two radio
 * groups, closes with setting_back, then checks the "SystemSet" preferences, the search hint, the
 * UserDataSetting singleton and the StubServer's English list requests once MainActivity resumes.
 * A page built again from the same intent must show the saved choices.
 */
package com.LormeVio.cultural;

import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.EditText;
import android.widget.RadioGroup;

import com.LormeVio.cultural.CulturalModel.UserDataSetting;
import com.LormeVio.cultural.SystemSetting.MainSettingPage;
import com.LormeVio.cultural.model.DefaultString;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import static com.LormeVio.cultural.TestSupport.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 19: the settings page from setting_rl; the map follows on return. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h760dp")
public class SettingsTest {

    @BeforeClass
    public static void startServer() throws Exception {
        server.StubServer.start();
    }

    /**
     * UserDataSetting is a singleton, so its fields outlive each test; they go back to Chinese and
     * "3000" here so later tests start from the defaults.
     */
    @After
    public void backToDefaults() {
        UserDataSetting.getInstance().USER_LANGUGE = DefaultString.Language.CHINESE;
        UserDataSetting.getInstance().MAP_DISTANCE = "3000";
    }

    @Test
    public void languageAndDistanceAreSavedAndTheMapFollows() throws Exception {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        idle(500);
        // The click may start more than one activity; the loop skips the others and leaves started
        // null if none is MainSettingPage.
        main.findViewById(R.id.setting_rl).performClick();
        Intent started = shadowOf(main).getNextStartedActivity();
        while (started != null && !MainSettingPage.class.getName().equals(started.getComponent().getClassName()))
            started = shadowOf(main).getNextStartedActivity();
        assertTrue("settings opened", started != null);

        // Main is paused while settings are open, so the later resume() plays the return from the
        // settings page.
        controller.pause();
        MainSettingPage settings = Robolectric.buildActivity(MainSettingPage.class, started).setup().get();
        ((RadioGroup) settings.findViewById(R.id.setting_language)).check(R.id.setting_lang_en);
        ((RadioGroup) settings.findViewById(R.id.setting_distance)).check(R.id.setting_dist_5000);
        settings.findViewById(R.id.setting_back).performClick();
        assertTrue(settings.isFinishing());

        // Mode 0 is MODE_PRIVATE; the keys are spelled exactly as the app writes them.
        SharedPreferences prefs = main.getSharedPreferences("SystemSet", 0);
        assertEquals(DefaultString.Language.ENGLISH, prefs.getString("Languge", ""));
        assertEquals("5000", prefs.getString("Distance", ""));

        // The count taken before resume lets the later comparison show that resuming sent at least
        // one new English list request.
        int english = server.StubServer.calls("getCulturalItemList_en");
        controller.resume();
        idle(2000);
        assertEquals("Search the Cultural Heritage", ((EditText) main.findViewById(R.id.edit)).getHint().toString());
        assertEquals("5000", UserDataSetting.getInstance().MAP_DISTANCE);
        assertTrue("map reloaded in English", server.StubServer.calls("getCulturalItemList_en") > english);
        assertEquals("5000", server.StubServer.lastCall("getCulturalItemList_en").get("Distance"));

        // Opened again, the page shows the saved choices.
        MainSettingPage again = Robolectric.buildActivity(MainSettingPage.class, started).setup().get();
        assertEquals(R.id.setting_lang_en, ((RadioGroup) again.findViewById(R.id.setting_language)).getCheckedRadioButtonId());
        assertEquals(R.id.setting_dist_5000, ((RadioGroup) again.findViewById(R.id.setting_distance)).getCheckedRadioButtonId());
    }
}
