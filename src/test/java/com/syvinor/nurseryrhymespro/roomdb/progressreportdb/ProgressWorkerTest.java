package com.syvinor.nurseryrhymespro.roomdb.progressreportdb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import androidx.work.WorkInfo;
import androidx.work.WorkManager;
import androidx.work.WorkQuery;

import com.syvinor.nurseryrhymespro.ConfigLoad;
import com.syvinor.nurseryrhymespro.roomdb.AppDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.concurrent.Executors;

import server.StubServer;

@RunWith(RobolectricTestRunner.class)
public class ProgressWorkerTest {

    /**
     * Each status goes to its own counter of the row kept until the next upload; the completed
     * ones (a repeat included) also add to the report; a status not listed (no leading space)
     * counts nothing.
     */
    @Test
    public void statusesCountInTheirColumns() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // WorkManager runs work in the app's main process only (as AppRunner sets it)
        app.getApplicationInfo().processName = app.getPackageName();
        for (String status : new String[]{"Initiated", "Partially Completed", " Completed", " Completed",
                "Activity FloodFill Completed", "Completed"}) {
            ProgressReportScheduler.updateProgressReport(app, "LP_ABC1", "LA_A", "LP_ABC1_LA_A", status);
            // one after the other, as a child plays
            assertTrue(ConfigLoad.idleUntil(() -> onDbThread(() -> WorkManager.getInstance(app).getWorkInfos(
                    WorkQuery.fromStates(WorkInfo.State.ENQUEUED, WorkInfo.State.RUNNING)).get().isEmpty()), 20));
        }
        List<TrackActivity24Hour> tracked = onDbThread(() -> AppDatabase.getDatabase().daoProgress().getAllTrackActivity24Hour());
        assertEquals(1, tracked.size());
        assertEquals(1, tracked.get(0).getCountInitiate());
        assertEquals(1, tracked.get(0).getCountPartial());
        assertEquals(3, tracked.get(0).getCountCompleted());
        ProgressReport report = onDbThread(() -> AppDatabase.getDatabase().daoProgress().getProgressReport("LP_ABC1", "LA_A", "LP_ABC1_LA_A"));
        assertEquals(3, report.getCount());
    }

    /** The tracked rows stay while the server can't be reached, and go once it has them. */
    @Test
    public void trackedRowsGoOnlyOnceTheServerHasThem() throws Exception {
        java.lang.reflect.Field instance = AppDatabase.class.getDeclaredField("INSTANCE");
        instance.setAccessible(true);
        instance.set(null, null);
        ProgressDao dao = AppDatabase.getDatabase().daoProgress();
        onDbThread(() -> {
            dao.addTrackActivity24(new TrackActivity24Hour("LP_ABC1", "LA_A", "LP_ABC1_LA_A", 1, 0L));
            return null;
        });
        StubServer server = StubServer.start(0);
        System.setProperty(StubServer.SETTING, server.getBaseUrl());
        server.stop();
        new TrackUploadTask().execute();
        ConfigLoad.idleUntil(() -> false, 3);
        assertEquals(1, onDbThread(dao::getAllTrackActivity24Hour).size());

        server = StubServer.start(0);
        System.setProperty(StubServer.SETTING, server.getBaseUrl());
        try {
            new TrackUploadTask().execute();
            assertTrue(ConfigLoad.idleUntil(() -> onDbThread(dao::getAllTrackActivity24Hour).isEmpty(), 20));
            assertTrue(server.getAskedRequestIds().contains("36"));
        } finally {
            server.stop();
        }
    }

    /** Room refuses the main thread. */
    private static <T> T onDbThread(java.util.concurrent.Callable<T> call) {
        try {
            return Executors.newSingleThreadExecutor().submit(call).get();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }
}
