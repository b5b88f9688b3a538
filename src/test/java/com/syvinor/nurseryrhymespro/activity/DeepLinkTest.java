package com.syvinor.nurseryrhymespro.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.Uri;

import com.syvinor.nurseryrhymespro.utility.PreferenceData;

import org.junit.Test;

import start.AppRunner;
import state.AppState;

/** Issue 6, from the start. */
public class DeepLinkTest extends StartChainTest {

    @Test
    public void deepLinkToAPlaylistEventAsksForTheEvent() throws Exception {
        Intent link = AppRunner.launcher().setAction(Intent.ACTION_VIEW)
                .setData(Uri.parse("nurseryrhymespro://open?type=playlist&eventname=Bedtime%20Songs"));
        start(link);
        assertTrue(server.getAskedRequestIds().contains("42"));
        assertEquals("Bedtime Songs", PreferenceData.getInstance().getStringData("deeplink_inappeventTitle"));
        assertTrue(AppState.DeepLinkInAppEventNeedToShow);
    }
}
