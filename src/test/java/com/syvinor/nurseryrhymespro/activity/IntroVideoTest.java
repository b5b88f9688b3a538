/*
 * Starts the app from its launcher and checks the order of the screens it opened: the splash video
 * comes after the first screen, and the welcome screen after the video.
 */
package com.syvinor.nurseryrhymespro.activity;

import static org.junit.Assert.assertTrue;

import org.junit.Test;

import start.AppRunner;

/** From the start. */
public class IntroVideoTest extends StartChainTest {

    @Test
    public void introVideoReturnsToHomeWhenItEnds() throws Exception {
        AppRunner app = start(AppRunner.launcher());
        int video = app.screens().indexOf(SplashVideoActivity.class.getName());
        // indexOf gives -1 for a screen that never opened, so > 0 needs the video to open, and not
        // as the first screen.
        assertTrue(app.screens().toString(), video > 0);
        assertTrue(app.screens().toString(), app.screens().indexOf(NewWelcomeScreenActivity.class.getName()) > video);
    }
}
