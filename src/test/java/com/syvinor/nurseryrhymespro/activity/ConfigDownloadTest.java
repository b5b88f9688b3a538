package com.syvinor.nurseryrhymespro.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.syvinor.nurseryrhymespro.model.AppDataStore;
import com.syvinor.nurseryrhymespro.utility.PreferenceData;

import org.junit.Test;

import java.util.List;

import start.AppRunner;

/** From the start. */
public class ConfigDownloadTest extends StartChainTest {

    @Test
    public void configAsksTheServerInOrderLoadsThePlistAndReturnsHome() throws Exception {
        AppRunner app = start(AppRunner.launcher());
        List<String> asked = server.getAskedRequestIds();
        assertTrue(asked.toString(), asked.indexOf("38") < asked.indexOf("40") && asked.indexOf("40") < asked.indexOf("33"));
        assertTrue(AppDataStore.getInstance().getVideoPropertyKeyValid("NR_US_01"));
        // the base URLs came encrypted in reqId 33's answer and are stored decrypted
        assertEquals(server.getBaseUrl() + "/games/", AppDataStore.getInstance().getmBaseGameUrl());
        assertTrue(app.screens().indexOf(ConfigDataActivity.class.getName()) < app.screens().indexOf(SplashVideoActivity.class.getName()));
        // the second start reads what the first stored and comes home again
        AppRunner again = start(AppRunner.launcher());
        assertEquals(2, PreferenceData.getInstance().getData("app_session_count"));
        assertTrue(again.screens().contains(HomeActivity.class.getName()));
    }
}
