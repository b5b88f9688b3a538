/*
 * Runs RegistrationWorker against a local StubServer, whose address is stored in the system
 * property StubServer.SETTING before AppRunner prepares the app. register enqueues the worker with
 * an "fcmToken" input and polls WorkManager through ConfigLoad.idleUntil until the work is
 * finished, then returns its final state.
 */
package com.syvinor.nurseryrhymespro.utility;

import static org.junit.Assert.assertEquals;

import androidx.work.Data;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;

import com.syvinor.nurseryrhymespro.ConfigLoad;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import server.StubServer;
import start.AppRunner;

@RunWith(RobolectricTestRunner.class)
public class RegistrationWorkerTest {
    private StubServer server;

    @Before
    public void startServer() throws Exception {
        // Port 0 lets the system pick a free port, and the chosen base URL is read back for the
        // property.
        server = StubServer.start(0);
        System.setProperty(StubServer.SETTING, server.getBaseUrl());
        // AppRunner sets the process name to the package name so that WorkManager runs work in
        // this process, and it installs the manifest's providers and services.
        new AppRunner(false);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** Enqueues the worker as ConfigDataActivity.getFcmToken does and waits for its end. */
    private static WorkInfo.State register(String token) throws Exception {
        Data.Builder data = new Data.Builder();
        data.putString("fcmToken", token);
        OneTimeWorkRequest request = new OneTimeWorkRequest.Builder(RegistrationWorker.class).setInputData(data.build()).build();
        WorkManager workManager = WorkManager.getInstance(RuntimeEnvironment.getApplication());
        workManager.beginWith(request).enqueue();
        ConfigLoad.idleUntil(() -> {
            try {
                // Any exception while reading the state counts as not finished, so polling goes on
                // until the limit of 20 passed to idleUntil.
                return workManager.getWorkInfoById(request.getId()).get().getState().isFinished();
            } catch (Exception e) {
                return false;
            }
        }, 20);
        return workManager.getWorkInfoById(request.getId()).get().getState();
    }

    @Test
    public void newTokenIsRegisteredWithTheServer() throws Exception {
        assertEquals(WorkInfo.State.SUCCEEDED, register("device-token-1"));
    }

    @Test
    public void refusedRegistrationEndsTheWork() throws Exception {
        // An empty token must end in FAILED, a finished state, so the work is not left waiting to
        // retry.
        assertEquals(WorkInfo.State.FAILED, register(""));
    }
}
