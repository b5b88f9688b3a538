/*
 * Starts the app with the stub server stopped and checks that it still knows video NR_US_01 and
 * still reaches home.
 */
package com.syvinor.nurseryrhymespro.activity;

import static org.junit.Assert.assertTrue;

import com.syvinor.nurseryrhymespro.model.AppDataStore;

import org.junit.Test;

import start.AppRunner;

/** From the start. */
public class OfflineStartTest extends StartChainTest {

    @Test
    public void offlineStartUsesTheBundledConfigAndComesHome() throws Exception {
        // Stopped before start, so no request the app makes during launch can reach the stub
        // server.
        server.stop();
        AppRunner app = start(AppRunner.launcher());
        assertTrue(AppDataStore.getInstance().getVideoPropertyKeyValid("NR_US_01"));
        assertTrue(app.screens().contains(HomeActivity.class.getName()));
    }
}
