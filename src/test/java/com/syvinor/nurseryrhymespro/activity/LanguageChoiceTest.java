/*
 * Launches the app and taps Start Watching, then checks three things on home: the language
 * chooser's parts show apart, Español can be picked and confirmed, and the choice is stored as a
 * non-empty video-language set.
 */
package com.syvinor.nurseryrhymespro.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.syvinor.nurseryrhymespro.utility.PreferenceData;

import org.junit.Test;

import start.AppRunner;
import start.OnScreen;

/** From the start. */
public class LanguageChoiceTest extends StartChainTest {

    @Test
    public void firstHomeVisitAsksForTheLanguageAndStoresTheChoice() throws Exception {
        AppRunner app = start(AppRunner.launcher());
        assertTrue(app.tap("text:Start Watching"));
        app.run(30);
        assertEquals(HomeActivity.class, app.top().getClass());
        // the chooser's title, languages, OK and close show apart on the screen
        OnScreen.assertShownApart(app.find("id/lang_header_txt"), app.find("id/recycler"), app.find("id/done_btn"),
                app.find("id/id_close_btn"));
        // texts() is the failure message, so a missing Español label reports what the screen did
        // show.
        assertTrue(app.texts(), app.tap("text:Español"));
        assertTrue(app.tap("text:OK"));
        app.run(5);
        // The first-visit flag is expected to be set, and the chosen set holds at least one entry.
        assertTrue(PreferenceData.getInstance().getBooleanData("choose_video_lag_home"));
        assertTrue(PreferenceData.getInstance().getStringSet("choosed_video_lag", new java.util.HashSet<>()).size() > 0);
    }
}
