/*
 * Starts the app from its launcher and checks what the launch leaves behind: a session count of 1,
 * the screen size stored as 1280 by 800, and the splash followed by home.
 */
package com.syvinor.nurseryrhymespro.activity;

import static org.junit.Assert.assertEquals;

import com.syvinor.nurseryrhymespro.utility.DeviceConfig;
import com.syvinor.nurseryrhymespro.utility.PreferenceData;

import org.junit.Test;

import java.util.List;

import start.AppRunner;

/** From the start. */
public class LaunchTest extends StartChainTest {

    @Test
    public void launchCountsTheSessionMeasuresTheScreenAndOpensHome() throws Exception {
        AppRunner app = start(AppRunner.launcher());
        assertEquals(1, PreferenceData.getInstance().getData("app_session_count"));
        assertEquals(1280, DeviceConfig.Width);
        assertEquals(800, DeviceConfig.Height);
        // subList(0, 2) checks only the first two screens opened, so further screens may follow
        // home.
        assertEquals(List.of(SplashActivity.class.getName(), HomeActivity.class.getName()), app.screens().subList(0, 2));
    }
}
