/*
 * Tests the antiquity detail page, opened with the extras the map sends for one record. open()
 * builds the activity and waits until the type field fills, which shows the detail reply has been
 * applied. The tests then drive the photo viewer, like, favourite, directions, the question form,
 * and the notification form with its picture picker, checking both the page and what the server
 * recorded. One test makes the detail call fail and checks that like and favourite still behave.
 * The nested Media provider answers the device's image query with one row, so the picker has
 * exactly one picture.
 */
package com.LormeVio.cultural.Antiquities;

import static com.LormeVio.cultural.TestSupport.firstImage;
import static com.LormeVio.cultural.TestSupport.text;
import static com.LormeVio.cultural.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.LormeVio.cultural.R;
import com.LormeVio.cultural.TestSupport;

import java.util.HashSet;
import java.util.Map;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Job 17: the antiquity page (A006 of stubs/server/data.json), started as MapFragment starts it. */
@RunWith(RobolectricTestRunner.class)
public class AntiquitiesDetailPageTest {
    /**
     * Record id sent as caseId, and checked in the question and notification calls and in the
     * favourite preference set.
     */
    static final String ID = "A006";

    @BeforeClass
    public static void startServer() throws Exception {
        server.StubServer.start();
    }

    /**
     * Also used to reopen the page, so a fresh detail reply shows the like count the server kept.
     */
    static AntiquitiesDetailPage open() {
        Bundle bundle_ = new Bundle();
        bundle_.putString("caseId", ID);
        bundle_.putString("caseName", "荷蘭銀幣");
        Intent it = new Intent(RuntimeEnvironment.getApplication(), AntiquitiesDetailPage.class).putExtras(bundle_);
        AntiquitiesDetailPage page = Robolectric.buildActivity(AntiquitiesDetailPage.class, it).setup().get();
        TextView type = page.findViewById(R.id.tv_type);
        // The type field is set from the detail reply, so non-empty text means the reply was
        // applied.
        waitFor(() -> type.getText().length() > 0);
        return page;
    }

    @Test
    public void detailPhotoLikeFavouriteDirections() throws Exception {
        AntiquitiesDetailPage page = open();
        assertEquals("一般古物", text(page, R.id.tv_type));
        assertEquals("器物", text(page, R.id.tv_weather));
        assertEquals("臺南市安平區效忠街50號", text(page, R.id.tv_location));
        assertEquals("荷蘭銀幣工藝精細，具歷史、藝術與科學價值。", text(page, R.id.tv_des));

        // the photo page opens the full-screen photo
        firstImage(page.findViewById(R.id.ultra_viewpager)).performClick();
        assertEquals(View.VISIBLE, page.findViewById(R.id.rl_photoview).getVisibility());

        // like: the count goes up and the server keeps it for the next reply
        String before = text(page, R.id.tv_like);
        // Strips every non-digit from the label, so "推薦(4)" gives 4.
        int n = Integer.parseInt(before.replaceAll("\\D", ""));
        page.findViewById(R.id.like_rl).performClick();
        // The label changes only when the like reply arrives, so the wait ends on the updated
        // count.
        waitFor(() -> !text(page, R.id.tv_like).equals(before));
        assertEquals("推薦(" + (n + 1) + ")", text(page, R.id.tv_like));
        // A second open() fetches the detail again, and its count shows the like was stored by the
        // server, not only drawn.
        assertEquals("推薦(" + (n + 1) + ")", text(open(), R.id.tv_like));

        // favourite: a card on the map's page 5, at the keeping unit
        page.findViewById(R.id.favorite_rl).performClick();
        assertTrue("the antiquity on page 5", TestSupport.onFavouritesPage("荷蘭銀幣", "23.00100"));

        // directions to the keeping unit
        page.findViewById(R.id.rl_location).performClick();
        Intent maps = shadowOf(page).getNextStartedActivity();
        // The destination is the keeping unit's latitude and longitude, the same latitude the
        // favourite check uses.
        assertEquals("http://maps.google.com/maps?daddr=23.00100,120.16200", maps.getDataString());
    }

    @Test
    public void likeAndFavouriteAfterTheDetailFailed() {
        // Makes this server method answer with a fault. The finally block clears it with null, so
        // later tests get normal replies even if setup throws.
        server.StubServer.fail("Antiquities_getAntiquitiesDetail", "fault");
        AntiquitiesDetailPage page;
        try {
            Intent it = new Intent(RuntimeEnvironment.getApplication(), AntiquitiesDetailPage.class)
                    .putExtra("caseId", ID).putExtra("caseName", "荷蘭銀幣");
            page = Robolectric.buildActivity(AntiquitiesDetailPage.class, it).setup().get();
            // The toast is the page's sign that the detail load failed; only after it is the fault
            // cleared.
            waitFor(() -> ShadowToast.getLatestToast() != null);
        } finally {
            server.StubServer.fail("Antiquities_getAntiquitiesDetail", null);
        }
        // without the record's position no favourite is saved
        page.findViewById(R.id.favorite_rl).performClick();
        // Antiquity favourites are kept in the AntiquitiesSystemSet preferences under Caseid, and
        // the id must be absent because no position arrived.
        assertFalse(page.getSharedPreferences("AntiquitiesSystemSet", 0).getStringSet("Caseid", new HashSet<>()).contains(ID));
        // the like still counts, from 0
        page.findViewById(R.id.like_rl).performClick();
        // With no count loaded the like starts from zero, so one tap shows 1.
        waitFor(() -> text(page, R.id.tv_like).equals("推薦(1)"));
    }

    /** One picture in the device's image store. */
    public static class Media extends ContentProvider {
        @Override public boolean onCreate() { return true; }
        @Override public Cursor query(Uri u, String[] p, String s, String[] a, String o) {
            // Only the _ID and DISPLAY_NAME columns. Every query, whatever its arguments, returns
            // the same single row.
            MatrixCursor c = new MatrixCursor(new String[]{MediaStore.Images.Media._ID, MediaStore.Images.Media.DISPLAY_NAME});
            c.addRow(new Object[]{7L, "IMG_0007.jpg"});
            return c;
        }
        @Override public String getType(Uri u) { return null; }
        @Override public Uri insert(Uri u, ContentValues v) { return null; }
        @Override public int delete(Uri u, String s, String[] a) { return 0; }
        @Override public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
    }

    @Test
    public void questionAndNotificationReachServer() throws Exception {
        AntiquitiesDetailPage page = open();

        page.findViewById(R.id.report_rl).performClick();
        Intent q = shadowOf(page).getNextStartedActivity();
        assertEquals(ID, q.getStringExtra("caseid"));
        // The question activity is built from the exact intent the page started, so its caseid
        // extra reaches the form.
        AntiquitiesQuestionAndSuggest question = Robolectric.buildActivity(AntiquitiesQuestionAndSuggest.class, q).setup().get();
        ((EditText) question.findViewById(R.id.aq_content)).setText("銀幣的年代？");
        question.findViewById(R.id.aq_send).performClick();
        // The wait on isFinishing comes before lastCall is read, and that call's content must be
        // the typed text.
        waitFor(question::isFinishing);
        assertTrue(question.isFinishing());
        assertEquals("銀幣的年代？", server.StubServer.lastCall("setAntiquitiesQuestion").get("content"));

        page.findViewById(R.id.notice_rl).performClick();
        Intent n = shadowOf(page).getNextStartedActivity();
        AntiquitiesPeopleNotification notice = Robolectric.buildActivity(AntiquitiesPeopleNotification.class, n).setup().get();
        assertEquals("一般古物", text(notice, R.id.pn_type));

        // choose a picture of the device
        notice.findViewById(R.id.pn_choose).performClick();
        Intent choose = shadowOf(notice).getNextStartedActivity();
        // The provider is registered under the media authority and the read permission granted
        // before the picker starts, so the picker's query returns the one row.
        Robolectric.setupContentProvider(Media.class, MediaStore.AUTHORITY);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        PicturePageRecycleView pictures = Robolectric.buildActivity(PicturePageRecycleView.class, choose).setup().get();
        // Gives the picker time to load its list before the first row is read.
        TestSupport.idle(50);
        ViewGroup list = pictures.findViewById(R.id.pp_list);
        ((CheckBox) list.getChildAt(0).findViewById(R.id.checkBox)).performClick();
        // Ticking the first row's box marks its entry with chose set to "1".
        assertEquals("1", pictures.projectarraylist.get(0).get("chose"));
        // Hands the picker's result intent back to the notification page, as the platform would on
        // return.
        shadowOf(notice).receiveResult(choose, Activity.RESULT_OK, shadowOf(pictures).getResultIntent());
        assertTrue(text(notice, R.id.pn_pictures).contains("IMG_0007.jpg"));

        ((EditText) notice.findViewById(R.id.pn_content)).setText("展櫃玻璃破裂");
        notice.findViewById(R.id.pn_send).performClick();
        waitFor(notice::isFinishing);
        assertTrue(notice.isFinishing());
        Map<String, String> sent = server.StubServer.lastCall("setAntiquitiesNotification");
        // Joins the three sent fields so one assertion checks the id, the text and the file name
        // together.
        assertEquals(ID + " 展櫃玻璃破裂 IMG_0007.jpg", sent.get("caseid") + " " + sent.get("content") + " " + sent.get("pictures"));
    }
}
