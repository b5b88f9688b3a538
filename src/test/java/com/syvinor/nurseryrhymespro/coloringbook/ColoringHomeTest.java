/*
 * Drives the coloring-book home screen under Robolectric against a stub server whose base URL is
 * published as a system property. The test waits for the assets folder and the design-pack icon,
 * and checks that both icon labels fit on the screen. It follows the free-draw icon to its
 * activity and the design-pack icon to the pack list, then reopens the screen with the server
 * stopped to show that the assets and icons remain.
 */
package com.syvinor.nurseryrhymespro.coloringbook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import com.syvinor.nurseryrhymespro.coloringbook.activity.CBHomeActivity;
import com.syvinor.nurseryrhymespro.coloringbook.fragment.ColorPackFragment;
import com.syvinor.nurseryrhymespro.learning.activity.LearnChildDemoActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.io.File;
import java.util.ArrayList;

import app.layout.PlistManager;
import server.StubServer;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp-land-mdpi")
public class ColoringHomeTest {
    private StubServer server;

    @Before
    public void start() throws Exception {
        server = StubServer.start(0);
        System.setProperty(StubServer.SETTING, server.getBaseUrl());
        CbTestSupport.loadPlist(server);
    }

    @After
    public void stop() {
        server.stop();
    }

    @Test
    public void homeDownloadsItsAssetsThenOffersFreeDrawAndDesignPacks() throws Exception {
        ActivityController<CBHomeActivity> controller = Robolectric.buildActivity(CBHomeActivity.class).setup();
        CBHomeActivity activity = controller.get();
        View root = activity.getWindow().getDecorView();
        File assets = new File(PlistManager.getInstance().getAppRootPath(activity) + PlistManager.getInstance().CB_AssetsPath + "3x");
        // The folder shows the download finished and the tagged view shows the icons were built;
        // the last argument bounds the wait.
        assertTrue(CbTestSupport.runUntil(() -> assets.isDirectory() && CbTestSupport.findByTag(root, "DESIGN_PACK") != null, 30));
        // the two icons' words lie on the screen, once laid out
        CbTestSupport.runUntil(() -> false, 1);
        // Only the first view matching each label is checked; the never-true runUntil just before
        // this loop is a plain wait that gives layout time to finish.
        for (String word : new String[]{"Coloring Book", "Free Draw"}) {
            ArrayList<View> found = new ArrayList<>();
            root.findViewsWithText(found, word, View.FIND_VIEWS_WITH_TEXT);
            int[] at = new int[2];
            found.get(0).getLocationInWindow(at);
            // A label passes when its top offset plus its height is at most the decor view's
            // height: y 700 with height 60 gives 760, within a height of 800.
            assertTrue(word + " lies below the screen: y " + at[1], at[1] + found.get(0).getHeight() <= root.getHeight());
        }

        CbTestSupport.findByTag(root, "FREE_DRAW").performClick();
        CbTestSupport.runUntil(() -> false, 2);
        // getNextStartedActivity takes the intent off the shadow's queue, so later checks see only
        // activities started after it.
        Intent freeDraw = shadowOf(activity).getNextStartedActivity();
        assertEquals(LearnChildDemoActivity.class.getName(), freeDraw.getComponent().getClassName());

        // Pausing and resuming stands for the return from the free-draw screen.
        controller.pause().resume();
        CbTestSupport.findByTag(root, "DESIGN_PACK").performClick();
        assertTrue(CbTestSupport.runUntil(() -> activity.getSupportFragmentManager()
                .findFragmentById(com.syvinor.nurseryrhymespro.R.id.activity_learning_framelayout_frame1) instanceof ColorPackFragment, 5));

        // A second visit without the server keeps the downloaded assets and shows both icons again.
        controller.pause().stop().destroy();
        // With the server stopped, anything the second visit shows must come from what the first
        // visit left on disk.
        server.stop();
        CBHomeActivity again = Robolectric.buildActivity(CBHomeActivity.class).setup().get();
        View againRoot = again.getWindow().getDecorView();
        CbTestSupport.runUntil(() -> false, 2);
        assertTrue("the assets folder was deleted on the second visit", assets.isDirectory());
        assertTrue(CbTestSupport.findByTag(againRoot, "DESIGN_PACK") != null && CbTestSupport.findByTag(againRoot, "FREE_DRAW") != null);
    }
}
