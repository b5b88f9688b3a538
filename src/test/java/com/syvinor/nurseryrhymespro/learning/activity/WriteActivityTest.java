/*
 * Opens the write-and-see screen for a writing pack through NavigationManager, with every
 * activity's assets downloaded first. The test checks that the letter tiles are listed and how a
 * locked tile looks. It then opens the writing pad from the first tile. Finally it draws a stroke
 * and saves. With no handwriting recogniser available, the pad stays open and touchable, and no
 * picture file is written for the tile.
 */
package com.syvinor.nurseryrhymespro.learning.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import app.layout.NavigationManager;
import app.layout.PlistManager;
import app.resources.ViewIds;
import com.syvinor.nurseryrhymespro.R;
import com.syvinor.nurseryrhymespro.coloringbook.customview.CustomDrawingView;
import com.syvinor.nurseryrhymespro.learning.fragment.LetterDrawFragment;
import com.syvinor.nurseryrhymespro.learning.model.LearnActivityObj;
import com.syvinor.nurseryrhymespro.learning.model.LearnPackObj;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.time.Duration;

import server.StubServer;
import start.OnScreen;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp-land-mdpi")
public class WriteActivityTest {
    private StubServer server;

    @Before
    public void startServer() throws Exception {
        // Providers and media support go in before the server starts and before any activity is
        // built.
        start.AppRunner.installProviders();
        start.AppRunner.installMedia();
        server = StubServer.start(0);
        System.setProperty(StubServer.SETTING, server.getBaseUrl());
    }

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void writeAndSee() throws Exception {
        Activity home = Robolectric.buildActivity(Activity.class).setup().get();
        LearnPackObj pack = LearningPacks.pack(server.getBaseUrl(), "LP_WRITE1");
        for (LearnActivityObj activity : pack.getActivities()) {
            // Downloading takes the activity's context, so the bare home activity serves for every
            // download.
            LearningPacks.download(home, server.getBaseUrl(), activity);
        }
        NavigationManager.getInstance().setWriteActivity(home, pack, 0, 1);
        // The write screen is built from the intent that NavigationManager started, so it gets the
        // extras the app really passes.
        Intent intent = shadowOf(home).getNextStartedActivity();
        WriteActivity activity = Robolectric.buildActivity(WriteActivity.class, intent).setup().get();
        idle(1);

        // the letters as tiles; a tile opens the writing pad for its letter
        RecyclerView tiles = activity.findViewById(ViewIds.WriteRecycler);
        assertTrue(tiles.getAdapter().getItemCount() > 0);
        // a locked tile as a child sees it: the small letter fills its corner box, the lock (its picture) at the other corner
        View locked = tiles.getChildAt(1);
        OnScreen.assertShownApart(locked.findViewById(R.id.raw_txt), locked.findViewById(R.id.id_videoLock));
        // The letter must fill the whole width of its corner box.
        assertEquals(locked.findViewById(R.id.raw_txt_layout).getWidth(), locked.findViewById(R.id.raw_txt).getWidth());
        assertNotNull(((android.widget.ImageView) locked.findViewById(R.id.id_videoLock)).getDrawable());
        tiles.getChildAt(0).performClick();
        idle(1);
        // The pad is looked up by its container after one second of idling. It is null if the tap
        // did not open it.
        LetterDrawFragment pad = (LetterDrawFragment) activity.getSupportFragmentManager().findFragmentById(R.id.write_container);
        assertNotNull(pad);
        CustomDrawingView area = pad.getView().findViewById(R.id.write_area_layout);
        // the pad as a user sees it: the tools at the left, the palette at the right, the writing area between
        OnScreen.assertShownApart(pad.getView().findViewById(R.id.back_btn_layout), area,
                pad.getView().findViewById(R.id.color_palette_view));
        long time = SystemClock.uptimeMillis();
        // Down at (100,100), a move to (150,300), up at (200,100): one V-shaped stroke.
        area.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, 100, 100, 0));
        area.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_MOVE, 150, 300, 0));
        area.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_UP, 200, 100, 0));
        idle(1);
        // After saving, three seconds of idling let the recognition attempt finish.
        pad.onSaveBtnClicked();
        idle(3);
        // the handwriting recognisers are not on this machine: the letter reads as not written,
        // so the pad is cleared for another try and the tile keeps no picture
        assertTrue(area.isTouchable());
        assertEquals(pad, activity.getSupportFragmentManager().findFragmentById(R.id.write_container));
        // The file name is "Draw_", the pack id and the first activity's title, ending in ".PNG".
        // For a title "A" that is Draw_LP_WRITE1_A.PNG in the WriteAndSee folder under external
        // storage.
        File tile = new File(new File(PlistManager.getInstance().getExtStoragePath(), PlistManager.getInstance().WriteAndSee),
                "Draw_" + pack.getId() + "_" + pack.getActivities().get(0).getTitle() + ".PNG");
        assertFalse(tile.exists());
    }

    private static void idle(int seconds) {
        // Advances the main looper in 100 ms steps, ten per second, so delayed tasks run in time
        // order.
        for (int i = 0; i < seconds * 10; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
    }
}
