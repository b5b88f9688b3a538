/*
 * Runs the My activities screen end to end. It first colours and saves a page of a mixed pack,
 * then opens the list from a bare host activity through NavigationManager. Share, save and delete
 * all go through the same dialog, found by press. Share and delete also pass the parental code
 * screen through passGate, whose result is handed back to the list screen. The Gallery provider
 * and a registered output stream stand in for the media store, so the save can be seen. The three
 * actions run in one order on the same list item, and delete comes last because it removes what
 * the other two use.
 */
package com.syvinor.nurseryrhymespro.learning.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.syvinor.nurseryrhymespro.R;
import com.syvinor.nurseryrhymespro.coloringbook.CbTestSupport;
import com.syvinor.nurseryrhymespro.coloringbook.fragment.CBDrawFragment;
import com.syvinor.nurseryrhymespro.dialog.ActiveInternetDialog;
import com.syvinor.nurseryrhymespro.learning.model.LActCBObj;
import com.syvinor.nurseryrhymespro.timer.ParentalControlActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowContentResolver;

import java.io.ByteArrayOutputStream;
import java.io.File;

import app.layout.NavigationManager;
import app.layout.PlistManager;
import server.StubServer;

/** My activities (learning home → my activities): the saved artwork, its share, save and gated delete. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp-land-mdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MyActivitiesTest {
    private StubServer server;

    @Before
    public void setUp() throws Exception {
        // Port 0 lets the server pick a free port. The system property carries its base URL to the
        // app code that reads StubServer.SETTING.
        server = StubServer.start(0);
        System.setProperty(StubServer.SETTING, server.getBaseUrl());
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void savedArtworkIsListedSharedSavedAndDeletedBehindTheGate() throws Exception {
        colourAPageOfAMixedPack();
        Activity home = Robolectric.buildActivity(Activity.class).setup().get();
        NavigationManager.getInstance().setMyActivities(home);
        // setMyActivities only starts an intent on home. The list screen is built from that
        // captured intent, so it gets the extras the app really sends.
        MyActivities screen = Robolectric.buildActivity(MyActivities.class, shadowOf(home).getNextStartedActivity()).setup().get();
        RecyclerView list = screen.findViewById(R.id.recycler);
        // The test waits for both the adapter count and a laid-out child. getChildAt(0) below
        // would be null while the RecyclerView has not bound its row.
        assertTrue(CbTestSupport.runUntil(() -> list.getAdapter().getItemCount() == 1 && list.getChildCount() == 1, 10));
        // as the user sees them: back, the title, delete and info, the artwork's name and its share button
        start.OnScreen.assertShownApart(screen.findViewById(R.id.back_btn), screen.findViewById(R.id.title3),
                screen.findViewById(R.id.delete_btn), screen.findViewById(R.id.info_btn),
                list.getChildAt(0).findViewById(R.id.title_txt), list.getChildAt(0).findViewById(R.id.share));

        // share: the share icon, "no" to the gallery, the parent's gate, then the system's share sheet
        list.getChildAt(0).findViewById(R.id.share).performClick();
        // press finds the dialog the share icon just opened and clicks the given button in it.
        press(screen, R.id.txt_activeinternet_connectnow_button2);
        passGate(screen);
        Intent chooser = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps the real send intent under EXTRA_INTENT, and the picture's URI sits in
        // that inner intent's EXTRA_STREAM.
        Uri stream = ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getParcelableExtra(Intent.EXTRA_STREAM);
        // The URI must come from the app's own file provider, named by the authority string
        // resource, so another app can read it.
        assertEquals(screen.getString(R.string.file_provider_authority), stream.getAuthority());

        // save: the share icon, "yes" to the gallery: the picture goes into Pictures
        Gallery gallery = new Gallery();
        // From here on, inserts under the media store authority reach the Gallery below, not
        // Robolectric's own provider.
        ShadowContentResolver.registerProviderInternal(MediaStore.AUTHORITY, gallery);
        ByteArrayOutputStream saved = new ByteArrayOutputStream();
        shadowOf(screen.getContentResolver()).registerOutputStream(Uri.parse(MediaStore.Images.Media.EXTERNAL_CONTENT_URI + "/1"), saved);
        // Lets the share flow's leftover work finish before the icon is tapped again.
        CbTestSupport.runUntil(() -> false, 2);
        list.getChildAt(0).findViewById(R.id.share).performClick();
        press(screen, R.id.txt_activeinternet_connectnow_button1);
        // DIRECTORY_PICTURES is "Pictures", so the row must put the picture straight under the
        // shared Pictures folder.
        assertEquals(Environment.DIRECTORY_PICTURES, gallery.inserted.getAsString(MediaStore.MediaColumns.RELATIVE_PATH));
        // A non-empty stream shows that the bitmap was actually written, not just the row
        // inserted.
        assertTrue(saved.size() > 0);

        // delete: asks first, then the parent's gate, then every saved activity is gone
        CbTestSupport.runUntil(() -> false, 2);
        screen.findViewById(R.id.delete_btn).performClick();
        press(screen, R.id.txt_activeinternet_connectnow_button1);
        passGate(screen);
        // The folder holding the saved screenshots. The wait below needs the folder itself
        // removed, not just emptied.
        File shots = new File(PlistManager.getInstance().getAppRootPath(screen) + PlistManager.getInstance().MY_Activity_ScreenShot);
        assertTrue(CbTestSupport.runUntil(() -> !shots.exists() && list.getAdapter().getItemCount() == 0, 10));
        // With no saved activity left, the screen shows its empty-list text.
        assertEquals(View.VISIBLE, screen.findViewById(R.id.no_data_txt).getVisibility());
    }

    /** The colouring page of a mixed pack, filled and saved, as ColoringPageTest colours one. */
    private void colourAPageOfAMixedPack() throws Exception {
        // The colouring page needs the plist from the stub server before the animals page object
        // can be built.
        CbTestSupport.loadPlist(server);
        LActCBObj obj = CbTestSupport.animalsPage();
        Activity pack = Robolectric.buildActivity(Activity.class).setup().get();
        // NavigationManager starts the colouring screen on the pack activity, with the pack type
        // and a colour. The test then builds that screen from the intent it started.
        NavigationManager.getInstance().setLearnCbActivity(pack, "MIXED", obj, "#66BB6A");
        LearnCBActivity activity = Robolectric.buildActivity(LearnCBActivity.class, shadowOf(pack).getNextStartedActivity()).setup().get();
        CbTestSupport.runUntil(() -> false, 2);
        CBDrawFragment page = (CBDrawFragment) activity.getSupportFragmentManager().findFragmentById(R.id.cb_container);
        // The drawing surface is the first child of the flood-fill body. Its drawable's bitmap
        // gives the size used to aim the touch.
        ImageView surface = (ImageView) ((ViewGroup) page.getView().findViewById(R.id.flood_fill_color_body)).getChildAt(0);
        // Only the width is read, so the touch lands at (side/2, side/2). For a 600-pixel-wide
        // bitmap that is (300, 300).
        int side = ((BitmapDrawable) surface.getDrawable()).getBitmap().getWidth();
        long now = SystemClock.uptimeMillis();
        // A press and a release at the same point 50 ms apart make one tap, which fills the area
        // under it.
        surface.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, side / 2, side / 2, 0));
        surface.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, side / 2, side / 2, 0));
        CbTestSupport.runUntil(() -> false, 2);
        // Saving takes two steps: onSaveBtnClicked starts the save, and the save button below
        // confirms it.
        page.onSaveBtnClicked();
        CbTestSupport.runUntil(() -> false, 2);
        page.getView().findViewById(R.id.save_button).performClick();
        // The colouring screen finishes once the artwork is stored. Waiting for that keeps the
        // list screen from opening before the file exists.
        assertTrue(CbTestSupport.runUntil(activity::isFinishing, 5));
    }

    /** The device's media store, taking the picture's row (Robolectric's own takes only MIME types that name an extension). */
    private static final class Gallery extends ContentProvider {
        /**
         * The values of the last insert, or null if nothing was inserted. The save check reads
         * RELATIVE_PATH from here.
         */
        ContentValues inserted;

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            inserted = values;
            // The "/1" suffix must match the URI whose output stream the test registered, or the
            // save's write would not reach it.
            return Uri.parse(uri + "/1");
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // The provider holds no rows, so queries get no cursor.
            return null;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    private static void press(MyActivities screen, int button) throws Exception {
        // Gives the tapped icon's dialog time to be added before the fragments are scanned.
        CbTestSupport.runUntil(() -> false, 1);
        // The first ActiveInternetDialog found takes the click. After one second of run time the
        // method returns, and if no such dialog is present the test fails.
        for (Fragment f : screen.getSupportFragmentManager().getFragments()) {
            if (f instanceof ActiveInternetDialog) {
                ((DialogFragment) f).getDialog().findViewById(button).performClick();
                CbTestSupport.runUntil(() -> false, 1);
                return;
            }
        }
        throw new AssertionError("no dialog");
    }

    /** The parent's code screen that the app opens, passed with a code typed twice, its answer handed back. */
    private static void passGate(MyActivities screen) throws Exception {
        // The gate is started for a result, so it shows up in the for-result queue, not the plain
        // started one.
        ShadowActivity.IntentForResult started = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(ParentalControlActivity.class.getName(), started.intent.getComponent().getClassName());
        // The extra is checked against 1802 exactly. A missing extra reads as 0 and fails here.
        assertEquals(1802, started.intent.getIntExtra("parental_screen_from", 0));
        ParentalControlActivity gate = Robolectric.buildActivity(ParentalControlActivity.class, started.intent).setup().get();
        // The code is entered twice, "1234" each time, with a second of run time after each entry.
        // Only after the second entry is the gate expected to finish.
        for (int twice = 0; twice < 2; twice++) {
            for (char digit : "1234".toCharArray()) {
                gate.assignValue(String.valueOf(digit));
            }
            CbTestSupport.runUntil(() -> false, 1);
        }
        assertTrue(gate.isFinishing());
        // The request code must match what the list screen waits for in its result handler, or the
        // handed-back answer is ignored.
        assertEquals(20192, started.requestCode);
        // Robolectric does not pass results between activities built on their own. The gate's
        // result code and data are handed to the list screen by hand, against the intent it
        // started.
        shadowOf(screen).receiveResult(started.intent, shadowOf(gate).getResultCode(), shadowOf(gate).getResultIntent());
        CbTestSupport.runUntil(() -> false, 1);
    }
}
