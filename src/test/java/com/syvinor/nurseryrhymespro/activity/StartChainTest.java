package com.syvinor.nurseryrhymespro.activity;

import android.content.Intent;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import server.StubServer;
import start.AppRunner;

/**
 * The start chain as a user starts the app, against the stub server. Each job has its own
 * test class, so that each starts a fresh process (surefire forks one per class): the app keeps its
 * state in statics, as a process does.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp-land-mdpi")
public abstract class StartChainTest {
    protected StubServer server;

    @Before
    public void startServer() throws Exception {
        server = StubServer.start(0);
        System.setProperty(StubServer.SETTING, server.getBaseUrl());
    }

    @After
    public void stopServer() {
        server.stop();
    }

    protected AppRunner start(Intent intent) throws Exception {
        return new AppRunner(false).open(intent).run(30);
    }
}
