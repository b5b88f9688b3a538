/*
 * Plays the demo of each kind of learning pack on LearnChildDemoActivity under Robolectric,
 * against a local StubServer. It checks which fragment lands in the demo container and where that
 * fragment's views sit next to the pack screen's controls. Each check builds a plain home Activity
 * and lets NavigationManager start the pack screen from it. The screen is then built from the
 * Intent that home started. demo() moves the main looper on until the container holds a fragment
 * whose view passes the caller's check. Packs are read from the server through LearningPacks, and
 * their activities are downloaded first when asked.
 */
package com.syvinor.nurseryrhymespro.learning.fragment.demo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import app.layout.NavigationManager;
import app.resources.ViewIds;
import com.syvinor.nurseryrhymespro.R;
import com.syvinor.nurseryrhymespro.learning.activity.LearnChildDemoActivity;
import com.syvinor.nurseryrhymespro.learning.activity.LearningPacks;
import com.syvinor.nurseryrhymespro.learning.fragment.PackListFragment;
import com.syvinor.nurseryrhymespro.learning.model.DownloadObj;
import com.syvinor.nurseryrhymespro.learning.model.LearnActivityObj;
import com.syvinor.nurseryrhymespro.learning.model.LearnPackObj;
import com.syvinor.nurseryrhymespro.model.AppDataStore;
import com.syvinor.nurseryrhymespro.utility.PreferenceData;

import com.google.gson.Gson;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowChoreographer;

import java.time.Duration;
import java.util.function.Predicate;

import server.StubServer;
import start.OnScreen;

/** Each activity type's demo, as the pack screen (LearnChildDemoActivity) plays it. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp-land-mdpi")
public class DemoFragmentsTest {
    /**
     * Started with port 0 before each test and stopped after it. Its base URL is the address that
     * every pack fetch and download in this class goes to.
     */
    private StubServer server;

    @Before
    public void startServer() throws Exception {
        start.AppRunner.installMedia();
        // The base URL is set in two places: as the StubServer.SETTING system property, and with
        // "/learning/" added as AppDataStore's learning URL.
        server = StubServer.start(0);
        System.setProperty(StubServer.SETTING, server.getBaseUrl());
        AppDataStore.getInstance().setmBaseLearningUrl(server.getBaseUrl() + "/learning/");
    }

    @After
    public void stopServer() {
        // JUnit runs @After even when the test fails, so the server never outlives its test.
        server.stop();
    }

    @Test
    public void demosPlayInThePackScreen() throws Exception {
        // frames come with the clock: Robolectric would otherwise move the clock on for each frame, and
        // the demos' animations would run for ever inside one step of the test
        ShadowChoreographer.setPaused(true);
        // A plain Activity is enough as the launcher, because only the Intent it is asked to start
        // is used later.
        Activity home = Robolectric.buildActivity(Activity.class).setup().get();
        // not downloaded yet: the placeholder demo while the download runs
        assertEquals(DemoTracingFragment.class, demoOf(home, pack("LP_NUM1"), false));
        // A downloaded LP_ABC1 pack gets DemoTracingFragment2.
        assertEquals(DemoTracingFragment2.class, demoOf(home, pack("LP_ABC1"), true));
        // The FREEDRAW pack is built in place rather than fetched; Gson's fromJson reads the
        // unquoted names and values leniently. With an empty activities list and downloaded false,
        // nothing is downloaded.
        Fragment freeDraw = demo(home,
                new Gson().fromJson("{id: LP_FREE, type: FREEDRAW, title: Free, activities: []}", LearnPackObj.class), false, f -> true);
        assertEquals(DemoFreeDrawFragment.class, freeDraw.getClass());
        // For the free-draw demo, the picture checked against the controls is its frame view.
        besideThePackControls(freeDraw, R.id.frame);
        // the "add" tile shows its picture and its words, centred on its frame
        ViewGroup add = (ViewGroup) ((ViewGroup) freeDraw.requireActivity().findViewById(R.id.recycler)).getChildAt(0);
        assertNotNull(((ImageView) add.findViewById(R.id.img)).getDrawable());
        OnScreen.assertShownApart(add.findViewById(R.id.panel_indicator), add.findViewById(R.id.txt));
        // The two horizontal centres must match within 1 pixel. Integer division halves each
        // width, so left 100 and width 51 give a centre of 125.
        assertEquals(add.findViewById(R.id.panel).getLeft() + add.findViewById(R.id.panel).getWidth() / 2,
                add.findViewById(R.id.img).getLeft() + add.findViewById(R.id.img).getWidth() / 2, 1);
        // findGamePack drops LP_NUM2's first activity, so the find game is the one the screen
        // opens.
        Fragment findGame = demo(home, findGamePack(), true, f -> true);
        assertEquals(DemoMixedGameFragment.class, findGame.getClass());
        besideThePackControls(findGame, R.id.img);
        // a mixed pack's game alone lays out its cards
        LearnPackObj games = pack("LP_MIX1");
        games.getActivities().remove(0);
        // The check waits for more than one child in animView, so demo() keeps polling past the
        // moment the view first exists.
        Fragment game = demo(home, games, true, f -> f instanceof DemoGameFragment && cards(f) > 1);
        assertTrue(game instanceof DemoGameFragment && cards(game) > 1);
        // its colouring activity shows its page, on a first run under its tap-me help (the automatic
        // colouring that follows picks its taps from the page's drawn pixels, which the test doesn't draw)
        PreferenceData.getInstance().setBooleanData("DemoFirstTime", true);
        // pack() is called again here rather than reusing games, whose first activity was removed
        // above.
        Fragment colouring = demo(home, pack("LP_MIX1"), true, f -> f instanceof DemoCBFragment);
        assertEquals(DemoCBFragment.class, colouring.getClass());
        assertNotNull(((ImageView) colouring.requireView().findViewById(ViewIds.img)).getDrawable());
        besideThePackControls(colouring, R.id.img);
    }

    /** The demo's picture lies apart from the pack screen's back button and title, as the user sees them. */
    private static void besideThePackControls(Fragment demo, int picture) {
        // Moving the clock 100 ms lets pending layout and posted work run before positions are
        // read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        OnScreen.assertShownApart(demo.requireActivity().findViewById(R.id.back_btn),
                demo.requireActivity().findViewById(R.id.side_title), demo.requireView().findViewById(picture));
    }

    @Test
    public void downloadShowsItsRingAndTextsThenItsErrorBelowThePlayButton() throws Exception {
        // Paused for the same reason as in the first test, so animations advance only when the
        // clock is moved.
        ShadowChoreographer.setPaused(true);
        Activity home = Robolectric.buildActivity(Activity.class).setup().get();
        // LP_NUM1 is not downloaded, so the screen shows the placeholder demo with its play button
        // while the download runs.
        Fragment demo = demo(home, pack("LP_NUM1"), false, f -> true);
        // The current activity comes from the PackListFragment in thumb_container. Both broadcasts
        // below are copies of its DownloadObj, so the receiver takes them as news about this
        // download.
        LearnActivityObj current = (LearnActivityObj) ((PackListFragment) demo.requireActivity().getSupportFragmentManager()
                .findFragmentById(R.id.thumb_container)).getCurrPack();
        // the service's broadcasts, as FileDownloadService sends them
        broadcast(current.getDownloadObj().copyInstance(40, 102));
        View view = demo.requireView();
        // above and below the turning ring round the play button
        OnScreen.assertShownApart(view.findViewById(R.id.downloading_txt), view.findViewById(R.id.demo_play_btn),
                view.findViewById(R.id.progress_txt));
        // The second copy carries the internet error object, which should bring up error_txt under
        // the play button.
        broadcast(current.getDownloadObj().copyInstance(105, DownloadObj.ErrorObj.getInternetErrorObj()));
        OnScreen.assertShownApart(view.findViewById(R.id.demo_play_btn), view.findViewById(R.id.error_txt));
    }

    private static void broadcast(DownloadObj download) {
        // The action and extra key are the ones the download listener is expected to read.
        LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication()).sendBroadcast(
                new Intent("action_download").putExtra("download_obj", download));
        // LocalBroadcastManager delivers through the main looper. Three 50 ms steps, 150 ms in
        // all, let the delivery and any view updates it posts run.
        for (int i = 0; i < 3; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
    }

    private Class<?> demoOf(Activity home, LearnPackObj pack, boolean downloaded) throws Exception {
        Fragment demo = demo(home, pack, downloaded, f -> true);
        // Null when the container was still empty after demo()'s polling ran out.
        return demo == null ? null : demo.getClass();
    }

    /** The pack screen's demo, once it is shown. */
    private Fragment demo(Activity home, LearnPackObj pack, boolean downloaded, Predicate<Fragment> shown) throws Exception {
        if (downloaded) {
            // Each activity is downloaded from the test server before the screen opens, when
            // downloaded is true.
            for (LearnActivityObj activity : pack.getActivities()) {
                LearningPacks.download(home, server.getBaseUrl(), activity);
            }
        }
        // The pack screen is reached the way the app reaches it: NavigationManager starts it from
        // home, and the started Intent is read back from home's shadow.
        NavigationManager.getInstance().setLearnChildPacksActivity(home, pack, 0, 20195, "");
        Intent intent = shadowOf(home).getNextStartedActivity();
        LearnChildDemoActivity screen = Robolectric.buildActivity(LearnChildDemoActivity.class, intent).setup().get();
        Fragment demo = null;
        // Polls at most 60 times. Each round sleeps 20 ms of real time for background threads and
        // moves the looper 50 ms. It stops once the container holds a fragment with a view that
        // passes shown; after 60 rounds it returns whatever is there, possibly null.
        for (int i = 0; i < 60 && (demo == null || demo.getView() == null || !shown.test(demo)); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            demo = screen.getSupportFragmentManager().findFragmentById(R.id.demo_container);
        }
        return demo;
    }

    private static int cards(Fragment game) {
        // Only direct children of animView are counted as cards.
        return ((ViewGroup) game.requireView().findViewById(R.id.animView)).getChildCount();
    }

    /** The find game alone, first in its pack. */
    private LearnPackObj findGamePack() throws Exception {
        LearnPackObj pack = pack("LP_NUM2");
        pack.getActivities().remove(0);
        return pack;
    }

    private LearnPackObj pack(String packId) throws Exception {
        return LearningPacks.pack(server.getBaseUrl(), packId);
    }
}
