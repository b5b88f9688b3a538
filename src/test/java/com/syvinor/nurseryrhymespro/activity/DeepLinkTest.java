/*
 * Runs the app from launch with a view link for a playlist event, using the start chain and stub
 * server from StartChainTest. Checks that the event is requested from the server, that its title
 * is stored, and that it is flagged to show. It then walks through a section and back home, where
 * the event dialog must be showing.
 */
package com.syvinor.nurseryrhymespro.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.Uri;

import androidx.fragment.app.Fragment;

import com.syvinor.nurseryrhymespro.dialog.InAppEventDialog;
import com.syvinor.nurseryrhymespro.utility.PreferenceData;

import org.junit.Test;

import start.AppRunner;
import start.OnScreen;
import state.AppState;

/** From the start. */
public class DeepLinkTest extends StartChainTest {

    @Test
    public void deepLinkToAPlaylistEventAsksForTheEventAndTheHomeShowsIt() throws Exception {
        // The launcher intent with a view action and data added. %20 in eventname decodes to a
        // space, which gives "Bedtime Songs".
        Intent link = AppRunner.launcher().setAction(Intent.ACTION_VIEW)
                .setData(Uri.parse("nurseryrhymespro://open?type=playlist&eventname=Bedtime%20Songs"));
        AppRunner app = start(link);
        assertTrue(server.getAskedRequestIds().contains("42"));
        assertEquals("Bedtime Songs", PreferenceData.getInstance().getStringData("deeplink_inappeventTitle"));
        assertTrue(AppState.DeepLinkInAppEventNeedToShow);
        // an unpaid user meets the event on the home once back from a section
        assertTrue(app.tap("text:Start Watching"));
        app.run(30);
        assertTrue(app.tap("text:OK"));
        assertTrue(app.tap("text:Videos"));
        app.run(10);
        // the catalogue's first card: its picture, and its title under the picture
        OnScreen.assertShownApart(app.find("id/video_thumb_img"), app.find("id/video_tittle_txt"));
        // Leaving the catalogue returns to the home screen, where the pending event is shown.
        app.top().onBackPressed();
        app.run(10);
        Fragment event = ((HomeActivity) app.top()).getSupportFragmentManager().findFragmentByTag("inappevent");
        assertTrue(event instanceof InAppEventDialog && ((InAppEventDialog) event).getDialog().isShowing());
    }
}
