/*
 * Checks that a free user who steps past a pack's free first item gets the subscription screen
 * instead of the locked game. Setup starts a stub server on a free port and points the app's
 * settings and learning URL at it. The test fetches the mixed pack from that server and opens it
 * in LearnChildDemoActivity. It then throws away the activities the pack started by itself, taps
 * next, and reads the first activity started after the tap.
 */
package com.syvinor.nurseryrhymespro.learning.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;

import com.syvinor.nurseryrhymespro.R;
import com.syvinor.nurseryrhymespro.coloringbook.CbTestSupport;
import com.syvinor.nurseryrhymespro.model.AppDataStore;
import com.syvinor.nurseryrhymespro.subscription.activity.SubscriptionActivity;
import com.syvinor.nurseryrhymespro.user.ActiveUserType;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowStatFs;

import static org.junit.Assert.assertTrue;

import server.StubServer;

/** A game of a pack that an unpaid user may not play: stepping onto it opens the subscription screen. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp-land-mdpi")
public class LockedGameTest {
    private StubServer server;

    @Before
    public void setUp() throws Exception {
        // Port 0 lets the server take any free port, and getBaseUrl reports which one it took.
        server = StubServer.start(0);
        System.setProperty(StubServer.SETTING, server.getBaseUrl());
        AppDataStore.getInstance().setmBaseLearningUrl(server.getBaseUrl() + "/learning/");
        // Gives the application info an APK path, the way an installed app has one.
        RuntimeEnvironment.getApplication().getApplicationInfo().sourceDir = "/data/app/base.apk";
        // The shadow reports 1,048,576 blocks on the data directory, with 262,144 of them free and
        // available. Storage queries there therefore see room to spare instead of an empty volume.
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 1 << 20, 1 << 18, 1 << 18);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void aLockedGameSendsAnUnpaidUserToSubscription() throws Exception {
        // The whole test depends on the active user being the free kind. If that changes, the tap
        // below reaches the game instead.
        assertTrue(ActiveUserType.isFREE_FOR_EVER());
        // the mixed pack: a free colouring page first, then its card games, which are not free
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LearnChildDemoActivity.class)
                .putExtra("learn_pack_obj", LearningPacks.pack(server.getBaseUrl(), "LP_MIX1")).putExtra("screenType", "fn_learning");
        // setup takes the activity through create, start and resume, so its views exist before the
        // wait.
        LearnChildDemoActivity activity = Robolectric.buildActivity(LearnChildDemoActivity.class, intent).setup().get();
        // The condition never holds, so this only lets queued and background work run for its
        // span.
        CbTestSupport.runUntil(() -> false, 5);
        // Empties the queue of started activities, so the next one read can only come from the tap
        // on next.
        while (shadowOf(activity).getNextStartedActivityForResult() != null) {
            // what the pack started on its own (its download) is not this test's
        }
        activity.findViewById(R.id.next).performClick();
        ShadowActivity.IntentForResult next = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(SubscriptionActivity.class.getName(), next.intent.getComponent().getClassName());
        // The request code is pinned exactly, so the subscription screen's answer reaches the
        // handler the pack screen expects.
        assertEquals(20184, next.requestCode);
    }
}
