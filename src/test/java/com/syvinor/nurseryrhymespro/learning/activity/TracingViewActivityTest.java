/*
 * Traces a letter of an alphabet pack the way a finger would and follows the screen through to
 * choosing the next letter. The test downloads every activity of the pack and turns each into a
 * tracing object, then starts TracingViewActivity on the first with the whole list. It reads the
 * strokes the screen laid out from its private tracingUtil and replays each one as touch events on
 * the paint view. It then taps the reward picture twice and the next arrow. The screen must finish
 * with OK, and the result carries the next position. Because the shadow media player gives every
 * sound a one-second length, the idle helper has to advance the clock in small steps.
 */
package com.syvinor.nurseryrhymespro.learning.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.graphics.PointF;
import android.graphics.Rect;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import app.resources.ViewIds;
import com.syvinor.nurseryrhymespro.R;
import com.syvinor.nurseryrhymespro.learning.customview.PaintView;
import com.syvinor.nurseryrhymespro.learning.util.TracingUtilClass;
import android.content.Intent;
import android.os.Looper;

import com.syvinor.nurseryrhymespro.learning.model.LActTracingObj;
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
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.io.Serializable;
import java.time.Duration;
import java.util.ArrayList;

import server.StubServer;
import start.OnScreen;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp-land-mdpi")
public class TracingViewActivityTest {
    private StubServer server;

    @Before
    public void startServer() throws Exception {
        // the sounds play for a second each, so the tracing flow moves on as it does on a device
        org.robolectric.shadows.ShadowMediaPlayer.setMediaInfoProvider(
                source -> new org.robolectric.shadows.ShadowMediaPlayer.MediaInfo(1000, 0));
        // Port 0 lets the server pick a free port. The system property carries its base URL to the
        // app.
        server = StubServer.start(0);
        System.setProperty(StubServer.SETTING, server.getBaseUrl());
    }

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void tracingLetter() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        LearnPackObj pack = LearningPacks.pack(server.getBaseUrl(), "LP_ABC1");
        ArrayList<Serializable> objs = new ArrayList<>();
        for (LearnActivityObj activity : pack.getActivities()) {
            LearningPacks.download(context, server.getBaseUrl(), activity);
            // Each object is built from its own unzipped folder, so it is only built after that
            // activity's download.
            objs.add((Serializable) PackUtil.Companion.getLActTracingObj(context, LearningPacks.folder(context, activity),
                    server.getBaseUrl() + "/learning/", pack.getId(), activity));
        }
        Intent intent = new Intent(context, TracingViewActivity.class)
                .putExtra("position", 0)
                .putExtra("learn_activity_obj", objs.get(0))
                .putExtra("learn_activity_objs", objs)
                .putExtra("learn_pack_type", pack.getType())
                .putExtra("learn_pack_id", pack.getId())
                .putExtra("bounce_animation", false);
        // The cast and the screen rely on PackUtil returning a tracing object for this pack.
        assertTrue(objs.get(0) instanceof LActTracingObj);
        ActivityController<TracingViewActivity> controller = Robolectric.buildActivity(TracingViewActivity.class, intent).setup();
        TracingViewActivity activity = controller.get();
        // The screen's focus callback is called directly with focus gained, and the idle after it
        // lets the layout work run.
        activity.onWindowFocusChanged(true);
        idle(5);
        PaintView pad = activity.findViewById(ViewIds.id_paint_view);
        // the holder that the finger leads along the stroke is a finger's size, on the letter it traces
        View letter = ((ViewGroup) activity.findViewById(ViewIds.id_character_parent)).getChildAt(0);
        // Both rectangles are in window coordinates. A holder drawn off the letter fails, and the
        // message shows both rectangles.
        assertTrue("holder " + inWindow(pad.getHolderImage()) + " outside the letter " + inWindow(letter),
                inWindow(letter).contains(inWindow(pad.getHolderImage())));
        // the strokes as the screen laid them out (its TracingUtilClass)
        java.lang.reflect.Field util = TracingViewActivity.class.getDeclaredField("tracingUtil");
        util.setAccessible(true);
        // Each inner list is one stroke's points in screen order. An empty outer list would mean
        // nothing to trace, hence the check after.
        ArrayList<ArrayList<PointF>> strokes = ((TracingUtilClass) util.get(activity)).getMArraySet();
        assertFalse(strokes.isEmpty());
        for (ArrayList<PointF> stroke : strokes) {
            // Strokes are traced in the order the screen holds them.
            trace(pad, stroke);
        }
        assertTrue(pad.isTracingFinished());
        // Twenty seconds let the one-second sounds and the reward animation run.
        idle(20);
        // the reward: the traced character's picture comes up; a tap plays it
        assertNotNull(activity.getAlphabetLayout());
        View picture = activity.getAlphabetLayout().findViewById(R.id.left_img);
        // tap uses the picture's left and top, which are relative to its direct parent. The
        // picture must therefore be a direct child of the alphabet layout for the tap to hit it.
        tap(activity.getAlphabetLayout(), picture);
        idle(10);
        // played: the pack's thumbnails come up to choose the next one
        assertTrue(activity.getMIsThumbVisible());
        assertNotNull(activity.getSupportFragmentManager().findFragmentByTag("testfragment"));
        OnScreen.assertShownApart(activity.findViewById(ViewIds.learn_back), activity.findViewById(ViewIds.reset_button),
                activity.findViewById(ViewIds.next_img), activity.findViewById(ViewIds.thumb_container));
        // a second tap puts the thumbnails away: replay and next side by side; a tap on the next arrow
        tap(activity.getAlphabetLayout(), picture);
        idle(3);
        OnScreen.assertShownApart(activity.findViewById(ViewIds.learn_back), activity.findViewById(ViewIds.reset_button),
                activity.findViewById(ViewIds.next_button_bg));
        // The next arrow has to be a direct child of button_parent for the same reason.
        tap(activity.findViewById(ViewIds.button_parent), activity.findViewById(ViewIds.next_button));
        idle(1);
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        // Started at position 0, the screen hands back 1, the next activity in the list.
        assertEquals(1, shadowOf(activity).getResultIntent().getIntExtra("position", -1));
    }

    /** A finger along the stroke: down on its start, moves through its points, up at its end. */
    private static void trace(View pad, ArrayList<PointF> stroke) {
        long time = SystemClock.uptimeMillis();
        // Every event carries the same time. The pad sees the path through positions only.
        pad.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, stroke.get(0).x, stroke.get(0).y, 0));
        for (int i = 1; i < stroke.size(); i++) {
            PointF a = stroke.get(i - 1);
            PointF b = stroke.get(i);
            // Four evenly spaced moves per segment. A segment from (0,0) to (8,4) gives moves at
            // (2,1), (4,2), (6,3) and (8,4), so the finger never jumps a whole segment at once.
            for (int step = 1; step <= 4; step++) {
                pad.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_MOVE,
                        a.x + (b.x - a.x) * step / 4, a.y + (b.y - a.y) * step / 4, 0));
            }
        }
        PointF end = stroke.get(stroke.size() - 1);
        pad.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_UP, end.x, end.y, 0));
    }

    /** A tap on the child's middle, given to the parent as a screen gives it. */
    private static void tap(View parent, View child) {
        long time = SystemClock.uptimeMillis();
        // Coordinates are in the parent's space. A child at left 100 and 50 wide is tapped at x
        // 125.
        float x = child.getLeft() + child.getWidth() / 2f;
        float y = child.getTop() + child.getHeight() / 2f;
        parent.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, x, y, 0));
        parent.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_UP, x, y, 0));
    }

    private static Rect inWindow(View view) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        // A view at window position (40,60) that is 100 by 80 gives Rect(40,60,140,140).
        return new Rect(at[0], at[1], at[0] + view.getWidth(), at[1] + view.getHeight());
    }

    private static void idle(int seconds) {
        // Ten steps of 100 ms per second let delayed tasks run in time order, not all at once.
        // idle(5) takes 50 steps.
        for (int i = 0; i < seconds * 10; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
    }
}
