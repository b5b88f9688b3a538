/*
 * Covers the pack screen that opens from the learning home. Each test hands LearnChildDemoActivity
 * the first pack of an index read from a raw app resource. The tests check the two-item activity
 * list and side title, the step to the second activity for a subscribed user, and the first
 * activity's download. In the download test the queued service intent is captured, a demo tap
 * shows the loading overlay, and the service is then run by hand. Its broadcasts are collected,
 * the unzipped folder is checked, and the tile and demo must turn into the tracing type, with the
 * tracing screen started. firstPack and run are package-level helpers that the other learning
 * tests here also call.
 */
package com.syvinor.nurseryrhymespro.learning.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import android.os.Environment;
import android.os.Looper;
import android.view.View;

import com.google.gson.Gson;
import com.syvinor.nurseryrhymespro.R;
import com.syvinor.nurseryrhymespro.learning.fragment.PackListFragment;
import com.syvinor.nurseryrhymespro.learning.fragment.demo.DemoTracingFragment;
import com.syvinor.nurseryrhymespro.learning.fragment.demo.DemoTracingFragment2;
import com.syvinor.nurseryrhymespro.learning.manager.LearnActivityConfig;
import com.syvinor.nurseryrhymespro.learning.model.DownloadObj;
import com.syvinor.nurseryrhymespro.learning.model.LActTracingObj;
import com.syvinor.nurseryrhymespro.learning.model.LearnActivityObj;
import com.syvinor.nurseryrhymespro.learning.service.FileDownloadService;
import com.syvinor.nurseryrhymespro.learning.model.LearnPackObj;
import com.syvinor.nurseryrhymespro.learning.model.PlistObj;
import com.syvinor.nurseryrhymespro.learning.viewmodel.LearningPackViewModel;
import com.syvinor.nurseryrhymespro.model.AppDataStore;
import com.syvinor.nurseryrhymespro.utility.PreferenceData;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import java.time.Duration;

import server.StubServer;
import start.OnScreen;

/** A pack of the learning home: its demo and activity list, and an activity's download. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp-land-mdpi")
public class LearnChildDemoActivityTest {
    /**
     * A fresh server per test, stopped in tearDown.
     */
    private StubServer server;

    @Before
    public void setUp() throws Exception {
        server = StubServer.start(0);
        System.setProperty(StubServer.SETTING, server.getBaseUrl());
        AppDataStore.getInstance().setmBaseLearningUrl(server.getBaseUrl() + "/learning/");
        // installed on internal storage with free space, as on a device
        RuntimeEnvironment.getApplication().getApplicationInfo().sourceDir = "/data/app/base.apk";
        // ShadowStatFs takes total, free and available block counts: 1 << 20 is 1,048,576 blocks
        // in all, and 1 << 18 is 262,144 free and available.
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 1 << 20, 1 << 18, 1 << 18);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** The pack as the learning home hands it on: the first pack of the first group of the index. */
    static LearnPackObj firstPack() {
        // The index is parsed with Gson from an app resource, not fetched, so the pack does not
        // depend on what the stub serves.
        PlistObj plist = new Gson().fromJson(new InputStreamReader(
                RuntimeEnvironment.getApplication().getResources().openRawResource(R.raw.learning_plist111)), PlistObj.class);
        return LearningPackViewModel.Companion.sortpackWrite(RuntimeEnvironment.getApplication(), plist, true).get(0).getList().get(0);
    }

    /**
     * Each round sleeps 50 ms of real time, then advances the main looper 500 ms; run(10) is 20
     * rounds, 10 s of looper time in about 1 s of wall time. The sleeps give work on other threads
     * real time to post results that the looper then runs.
     */
    static void run(int seconds) throws InterruptedException {
        for (int i = 0; i < seconds * 2; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        }
    }

    @Test
    public void activityDownloadsThenOpens() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LearnChildDemoActivity.class)
                .putExtra("learn_pack_obj", firstPack()).putExtra("screenType", "fn_learning");
        // Filled by the receiver below with each broadcast DownloadObj's state;
        // LocalBroadcastManager delivers through the main looper, so entries appear only while run
        // idles it.
        List<Integer> states = new ArrayList<>();
        LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication()).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent broadcast) {
                states.add(((DownloadObj) broadcast.getSerializableExtra("download_obj")).getState());
            }
        }, new IntentFilter(FileDownloadService.DOWNLOAD_ACTION));
        ActivityController<LearnChildDemoActivity> controller = Robolectric.buildActivity(LearnChildDemoActivity.class, intent).setup();
        run(2);
        LearnChildDemoActivity activity = controller.get();
        PackListFragment list = (PackListFragment) activity.getSupportFragmentManager().findFragmentById(R.id.thumb_container);
        // the selected activity (Letter A) is not on the device yet: its download is queued
        Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(FileDownloadService.ACTION_ADD_QUEUE, service.getAction());
        // the user taps the demo to play it: the loading overlay shows while the activity downloads
        activity.getSupportFragmentManager().findFragmentById(R.id.demo_container).requireView().performClick();
        // Checked right after the tap, before any looper time passes.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.download_container).getVisibility());
        run(1);
        // The overlay is read from the fragment in download_container once a second of looper time
        // has passed.
        View overlay = activity.getSupportFragmentManager().findFragmentById(R.id.download_container).requireView();
        OnScreen.assertShownApart(overlay.findViewById(R.id.learn_back), overlay.findViewById(R.id.panel),
                overlay.findViewById(R.id.progress_txt));
        OnScreen.assertShownApart(overlay.findViewById(R.id.learn_back), overlay.findViewById(R.id.progress));
        // Robolectric records the service start without running it, so the service is built from
        // the captured intent and given one start command with flags 0 and start id 1.
        Robolectric.buildService(FileDownloadService.class, service).create().startCommand(0, 1);
        run(10);
        // Both states must have been broadcast at some point; their order is not checked.
        assertTrue(states.contains(102));
        assertTrue(states.contains(104));
        // The activity is unpacked into a folder named after its id under the learning directory.
        assertTrue(new File(LearnActivityConfig.Companion.getLearningDir(activity), "LA_A").isDirectory());
        // the tile now holds the unzipped tracing activity, whose demo opens the tracing screen
        assertTrue(list.getPacks().get(0) instanceof LActTracingObj);
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.demo_container) instanceof DemoTracingFragment2);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(TracingViewActivity.class.getName(), next.getComponent().getClassName());
        // The started intent carries a tracing object under "learn_activity_obj" with the tile's
        // id, LA_A.
        assertEquals("LA_A", ((LActTracingObj) next.getSerializableExtra("learn_activity_obj")).getId());
    }

    @Test
    public void nextStepsToTheSecondActivityWithBothArrowsBesideTheList() throws Exception {
        // a paid user, as the subscription check stores one: the second activity is open to them
        PreferenceData.getInstance().setBooleanData("subscribeUserKey", true);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LearnChildDemoActivity.class)
                .putExtra("learn_pack_obj", firstPack()).putExtra("screenType", "fn_learning");
        LearnChildDemoActivity activity = Robolectric.buildActivity(LearnChildDemoActivity.class, intent).setup().get();
        // Five seconds lets the list and demo load before next is tapped.
        run(5);
        activity.findViewById(R.id.next).performClick();
        run(2);
        // After the step, the header's back button and title, both arrows and the list must all
        // lie apart on screen.
        OnScreen.assertShownApart(activity.findViewById(R.id.back_btn), activity.findViewById(R.id.side_title),
                activity.findViewById(R.id.prev), activity.findViewById(R.id.next), activity.findViewById(R.id.thumb_container));
    }

    @Test
    public void packOpensWithDemoAndActivityList() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LearnChildDemoActivity.class)
                .putExtra("learn_pack_obj", firstPack()).putExtra("screenType", "fn_learning");
        ActivityController<LearnChildDemoActivity> controller = Robolectric.buildActivity(LearnChildDemoActivity.class, intent).setup();
        run(5);
        LearnChildDemoActivity activity = controller.get();
        PackListFragment list = (PackListFragment) activity.getSupportFragmentManager().findFragmentById(R.id.thumb_container);
        // The list holds the pack's two activities, LA_A first and LA_B second.
        assertEquals(2, list.getPacks().size());
        assertEquals("LA_A", ((LearnActivityObj) list.getPacks().get(0)).getId());
        assertEquals("LA_B", ((LearnActivityObj) list.getPacks().get(1)).getId());
        // the first activity's demo (not yet downloaded)
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.demo_container) instanceof DemoTracingFragment);
        // The side title is compared as exact text, including the newline between each word.
        assertEquals("LETTERS\nA\nAND\nB", ((TextView) activity.findViewById(R.id.side_title)).getText().toString());
    }
}
