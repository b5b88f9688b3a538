/*
 * Runs the find-the-letter game end to end under Robolectric against a local stub server. The test
 * fetches a learning pack, downloads its second activity and builds the game object from the
 * downloaded folder. It then launches the game screen with that object and sorts the board's tiles
 * into those whose text equals the activity's tracing object and the rest. It taps one wrong tile
 * and then every right tile, and checks that the congratulation screen is started only after the
 * right ones. A fresh server is started before and stopped after each test, and its base URL is
 * published under the StubServer.SETTING system property.
 */
package com.syvinor.nurseryrhymespro.learning.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.syvinor.nurseryrhymespro.R;
import com.syvinor.nurseryrhymespro.games.activity.CongratulationActivity;
import com.syvinor.nurseryrhymespro.learning.model.LActFindGameObj;
import com.syvinor.nurseryrhymespro.learning.model.LearnActivityObj;
import com.syvinor.nurseryrhymespro.learning.model.LearnPackObj;
import com.syvinor.nurseryrhymespro.learning.util.PackUtil;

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

import server.StubServer;
import start.OnScreen;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp-land-mdpi")
public class FindGameActivityTest {
    /**
     * One server per test, created in startServer and stopped in stopServer.
     */
    private StubServer server;

    @Before
    public void startServer() throws Exception {
        start.AppRunner.installMedia();
        // Every URL below is built from getBaseUrl on this instance, never from a fixed address.
        server = StubServer.start(0);
        System.setProperty(StubServer.SETTING, server.getBaseUrl());
    }

    @After
    public void stopServer() {
        // @After runs even when the test fails, so no server outlives its test.
        server.stop();
    }

    @Test
    public void findTheLetter() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        LearnPackObj pack = LearningPacks.pack(server.getBaseUrl(), "LP_ABC2");
        // Index 1 is the pack's second activity; the instanceof check below fails if that entry is
        // not a find game.
        LearnActivityObj find = pack.getActivities().get(1);
        // The activity's files must be on disk first, because the game object is read from the
        // download folder passed in the next call.
        LearningPacks.download(context, server.getBaseUrl(), find);
        Object obj = PackUtil.Companion.getLActTFindGameObj(context, LearningPacks.folder(context, find),
                server.getBaseUrl() + "/learning/", pack.getId(), find);
        assertTrue(obj instanceof LActFindGameObj);
        // The screen takes both the current object and a list; with a one-item list, position 0
        // points at that single entry.
        ArrayList<Serializable> objs = new ArrayList<>(List.of((Serializable) obj));
        Intent intent = new Intent(context, FindGameActivity.class)
                .putExtra("position", 0)
                .putExtra("learn_activity_obj", (Serializable) obj)
                .putExtra("learn_activity_objs", objs)
                .putExtra("learn_pack_type", pack.getType())
                .putExtra("learn_pack_id", pack.getId())
                .putExtra("bounce_animation", false);
        FindGameActivity activity = Robolectric.buildActivity(FindGameActivity.class, intent).setup().get();
        // One second of looper time lets posted start-up and layout work run before views are
        // read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // as a user sees it: the back button and the title in the header, the board under it between the arrows
        OnScreen.assertShownApart(activity.findViewById(R.id.back_btn), activity.findViewById(R.id.id_title),
                activity.findViewById(R.id.prev_img), activity.findViewById(R.id.next_img), activity.findViewById(R.id.id_container));

        // The board is the second child of the game fragment's root view, and each of its children
        // is cast to a TextView tile.
        ViewGroup board = (ViewGroup) ((ViewGroup) activity.getMGameFragment().getView()).getChildAt(1);
        List<View> right = new ArrayList<>();
        View wrong = null;
        // A tile whose text equals the tracing object counts as right; otherwise it goes to wrong,
        // which ends holding the last such tile, or null if every tile matched.
        for (int i = 0; i < board.getChildCount(); i++) {
            TextView tile = (TextView) board.getChildAt(i);
            if (tile.getText().toString().equals(find.getTracingObject())) {
                right.add(tile);
            } else {
                wrong = tile;
            }
        }
        // Exactly three tiles must match; wrong must also be non-null for the click that follows.
        assertEquals(3, right.size());
        // a wrong tap (the tile shakes) scores nothing: the tile stays, the round goes on
        wrong.performClick();
        // Two seconds lets anything the wrong tap posted finish before its effects are checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertTrue(wrong.hasOnClickListeners());
        assertNull(shadowOf(activity).getNextStartedActivity());
        // a right tap scores: the tile pops and stops answering
        for (View tile : right) {
            tile.performClick();
            // The listener is gone right after the click, before any idling.
            assertTrue(!tile.hasOnClickListeners());
        }
        // Idling after the last right tile lets the completion start the next screen.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // all found: the stars screen
        Intent next = shadowOf(activity).getNextStartedActivity();
        // If nothing was started, next is null and this line fails the test with an exception.
        assertEquals(CongratulationActivity.class.getName(), next.getComponent().getClassName());
    }
}
