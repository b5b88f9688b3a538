/*
 * Checks the learning home from intro to pack list. With the static intro flag set, the video view
 * is visible right after setup. After twenty seconds of looper time the flag and the
 * "learning_zip_info_avail" preference must both be cleared. The main list must then hold six
 * groups, the first titled "Alphabets" with four unlocked packs. The test also checks that header
 * and tile views lie apart on screen and that no letter of the animated title lies above the
 * window's top edge.
 */
package com.syvinor.nurseryrhymespro.learning.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.syvinor.nurseryrhymespro.R;
import com.syvinor.nurseryrhymespro.user.ActiveUserType;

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


import server.StubServer;

/** The learning home: the intro video, then the pack groups of the server's learning index. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp-land-mdpi")
public class LearnChildActivity2Test {
    /**
     * A fresh server per test, stopped in tearDown.
     */
    private StubServer server;

    @Before
    public void setUp() throws Exception {
        server = StubServer.start(0);
        System.setProperty(StubServer.SETTING, server.getBaseUrl());
        // Both learning URLs are built from this test's server, so the index and zip are fetched
        // from it.
        AppDataStore.getInstance().setmBaseLearningUrl(server.getBaseUrl() + "/learning/");
        AppDataStore.getInstance().setmLearningZipInfoUrl(server.getBaseUrl() + "/kidsong/plist/learning/Pro_Android_Learning.zip");
        // Set true before launch; the test later expects false, which shows the screen consumed
        // it.
        PreferenceData.getInstance().setBooleanData("learning_zip_info_avail", true);
        // the config step has made the plist folder
        new java.io.File(app.layout.PlistManager.getInstance().getAppRootPath(RuntimeEnvironment.getApplication()) + "/Plist").mkdirs();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void learningHomePlaysIntroThenShowsPackGroups() throws Exception {
        // The flag is a static field, so its value carries over to any later test in the same
        // process.
        ActiveUserType.isFunLearningAnimNeedToShow = true;
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LearnChildActivity2.class);
        ActivityController<LearnChildActivity2> controller = Robolectric.buildActivity(LearnChildActivity2.class, intent).setup();
        LearnChildActivity2 activity = controller.get();
        // Checked right after setup, before any looper time passes.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.videoView).getVisibility());
        // Borrows the pack test's run helper: twenty seconds of looper time in 500 ms steps, with
        // short real sleeps between.
        LearnChildDemoActivityTest.run(20);
        // the intro ended and the index came from the server's learning zip
        assertFalse(ActiveUserType.isFunLearningAnimNeedToShow);
        assertFalse(PreferenceData.getInstance().getBooleanData("learning_zip_info_avail"));
        RecyclerView rows = activity.findViewById(R.id.mainRecycler);
        assertEquals(View.VISIBLE, rows.getVisibility());
        // getChildAt(0) is the first laid-out row, which must be the first of the six groups.
        assertEquals(6, rows.getAdapter().getItemCount());
        View first = rows.getChildAt(0);
        assertEquals("Alphabets", ((TextView) first.findViewById(R.id.nestedTitleTextView)).getText().toString());
        RecyclerView packs = first.findViewById(R.id.nestedRecyclerView);
        // The first group's nested list holds its four packs.
        assertEquals(4, packs.getAdapter().getItemCount());
        // every pack of the index is free, so none is marked locked for this unpaid user
        assertEquals(View.GONE, packs.getChildAt(0).findViewById(R.id.id_activityLock).getVisibility());
        // as the user sees it: the header's icons, the row's title, the tiles' pictures and the
        // "Fun Learning" letters on the screen
        View header = activity.findViewById(R.id.common_header_layout);
        View second = packs.getChildAt(1);
        start.OnScreen.assertShownApart(header.findViewById(R.id.id_ch_back), header.findViewById(R.id.id_ch_right_start_img),
                header.findViewById(R.id.id_ch_right_end), first.findViewById(R.id.nestedTitleTextView),
                packs.getChildAt(0).findViewById(R.id.img), second.findViewById(R.id.img));
        ViewGroup title = activity.findViewById(R.id.titleAnimView);
        for (int i = 0; i < title.getChildCount(); i++) {
            // getLocationInWindow writes x into at[0] and y into at[1]; a negative y means the
            // letter starts above the window.
            int[] at = new int[2];
            title.getChildAt(i).getLocationInWindow(at);
            assertTrue("a title letter lies above the screen at y " + at[1], at[1] >= 0);
        }
    }
}
