package com.syvinor.nurseryrhymespro.learning.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.syvinor.nurseryrhymespro.ConfigLoad;
import com.syvinor.nurseryrhymespro.R;
import com.syvinor.nurseryrhymespro.learning.model.LearnActivityObj;
import com.syvinor.nurseryrhymespro.learning.model.LearnPackObj;
import com.syvinor.nurseryrhymespro.learning.util.PackUtil;
import com.syvinor.nurseryrhymespro.roomdb.AppDatabase;
import com.syvinor.nurseryrhymespro.roomdb.progressreportdb.ProgressReport;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.Serializable;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;

import server.StubServer;
import start.OnScreen;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp-land-mdpi")
public class ProgressReportActivityTest {
    private StubServer server;

    @Before
    public void startServer() throws Exception {
        server = StubServer.start(0);
        System.setProperty(StubServer.SETTING, server.getBaseUrl());
        ConfigLoad.run();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** A find game played to the end is counted, sent with reqId 36 and shown in its pack's report. */
    @Test
    public void progress() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        LearnPackObj pack = LearningPacks.pack(server.getBaseUrl(), "LP_ABC2");
        LearnActivityObj find = pack.getActivities().get(1);
        LearningPacks.download(context, server.getBaseUrl(), find);
        Serializable obj = (Serializable) PackUtil.Companion.getLActTFindGameObj(context, LearningPacks.folder(context, find),
                server.getBaseUrl() + "/learning/", pack.getId(), find);
        Intent intent = new Intent(context, FindGameActivity.class)
                .putExtra("position", 0)
                .putExtra("learn_activity_obj", obj)
                .putExtra("learn_activity_objs", new ArrayList<>(List.of(obj)))
                .putExtra("learn_pack_type", pack.getType())
                .putExtra("learn_pack_id", pack.getId())
                .putExtra("bounce_animation", false);
        FindGameActivity game = Robolectric.buildActivity(FindGameActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        ViewGroup board = (ViewGroup) ((ViewGroup) game.getMGameFragment().getView()).getChildAt(1);
        for (int i = 0; i < board.getChildCount(); i++) {
            TextView tile = (TextView) board.getChildAt(i);
            if (tile.getText().toString().equals(find.getTracingObject())) {
                tile.performClick();
            }
        }
        // counted: ProgressWorker (through WorkManager) writes the completion
        assertTrue(ConfigLoad.idleUntil(() -> completions("LA_FIND") == 1, 20));

        // the report screen, as settings → progress report opens it; the connection's broadcast
        // makes the app send the tracked counts
        Intent report = new Intent(context, ProgressReportActivity.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        ProgressReportActivity screen = Robolectric.buildActivity(ProgressReportActivity.class, report).setup().get();
        context.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        assertTrue(ConfigLoad.idleUntil(() -> server.getAskedRequestIds().contains("36"), 20));
        // sent: the rows kept for the upload are dropped, the report keeps its count
        assertTrue(ConfigLoad.idleUntil(() -> onDbThread(() -> AppDatabase.getDatabase().daoProgress().getAllTrackActivity24Hour().isEmpty()), 5));

        View next = screen.findViewById(R.id.next_btn);
        TextView title = screen.findViewById(R.id.activity_title);
        for (int i = 0; i < 10 && !"Small Letters".equals(title.getText().toString()); i++) {
            next.performClick();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        }
        assertEquals("Small Letters", title.getText().toString());
        TextView counts = screen.findViewById(R.id.pack_progress_txt);
        ConfigLoad.idleUntil(() -> counts.getText().toString().equals("1 of 2 packs completed"), 5);
        assertEquals("1 of 2 packs completed", counts.getText().toString());
        // as the parent sees it: back, the title and overall bar at the top, the pack's name over
        // its picture, bar and count beside its letters, and the arrows to the other packs
        OnScreen.assertShownApart(screen.findViewById(R.id.back_btn), screen.findViewById(R.id.progress_title),
                screen.findViewById(R.id.total_progress), title, screen.findViewById(R.id.pack_thumb),
                screen.findViewById(R.id.pack_progress), counts, screen.findViewById(R.id.recycler),
                screen.findViewById(R.id.prev_btn), next);
    }

    /** The completions stored for the activity. */
    private static int completions(String activityId) {
        return onDbThread(() -> {
            int count = 0;
            for (ProgressReport row : AppDatabase.getDatabase().daoProgress().getAllProgressReport()) {
                if (activityId.equals(row.getActivityId())) {
                    count += row.getCount();
                }
            }
            return count;
        });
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
