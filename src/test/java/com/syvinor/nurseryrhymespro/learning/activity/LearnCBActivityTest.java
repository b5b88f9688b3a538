/*
 * Checks that a free drawing is saved and handed back. A plain Activity asks NavigationManager to
 * open free draw with a "create new" object aimed at the saved-drawings folder, and the intent it
 * records is used to build LearnCBActivity. The test draws one stroke with synthesized touch
 * events and opens the save view through the palette's last item. It then presses save and expects
 * the screen to finish with RESULT_OK and a result object whose blank path is an existing file
 * inside that folder.
 */
package com.syvinor.nurseryrhymespro.learning.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import app.layout.NavigationManager;
import app.layout.PlistManager;
import com.syvinor.nurseryrhymespro.R;
import com.syvinor.nurseryrhymespro.learning.model.LActFreeDrawObj;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.time.Duration;

import start.OnScreen;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp-land-mdpi")
public class LearnCBActivityTest {

    @Before
    public void media() {
        // Media are installed before each test.
        start.AppRunner.installMedia();
    }

    @Test
    public void freeDrawSavedToMyActivities() {
        Activity pack = Robolectric.buildActivity(Activity.class).setup().get();
        // The saved-drawings folder is resolved through PlistManager with the CB_SavedDrawing key;
        // the last assertion compares the saved file's parent with this path.
        File saved = new File(PlistManager.getInstance().getAppRootPath(pack, PlistManager.getInstance().CB_SavedDrawing));
        // the pack screen's "create new" free draw
        LActFreeDrawObj create = new LActFreeDrawObj("NEW", "", "LP_FREE", "FREEDRAW", "Create new", null, 0, saved);
        NavigationManager.getInstance().setLearnFreeDrawActivity(pack, create, 903, "#42A5F5");
        // Robolectric records the start instead of running it, so the intent built by
        // NavigationManager is taken from the host's shadow.
        Intent intent = shadowOf(pack).getNextStartedActivity();
        LearnCBActivity activity = Robolectric.buildActivity(LearnCBActivity.class, intent).setup().get();
        idle(2);

        View canvas = activity.findViewById(R.id.custom_paint_view);
        // the drawing screen as a user sees it: the tools at the left, the palette at the right, the canvas between
        OnScreen.assertShownApart(activity.findViewById(R.id.left_controller), canvas,
                activity.findViewById(R.id.recycler_painting_color));
        // All four events share one timestamp; down, two moves and up form a single stroke from
        // (50,50) through (120,90) to (200,160).
        long time = SystemClock.uptimeMillis();
        canvas.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, 50, 50, 0));
        canvas.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_MOVE, 120, 90, 0));
        canvas.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_MOVE, 200, 160, 0));
        canvas.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_UP, 200, 160, 0));
        idle(1);
        // the palette's save opens the save view: close and save at the top, the share tabs at the bottom
        ViewGroup palette = activity.findViewById(R.id.recycler_painting_color);
        // Save is taken to be the palette's last child, so adding items after it changes which one
        // is clicked.
        palette.getChildAt(palette.getChildCount() - 1).performClick();
        idle(2);
        OnScreen.assertShownApart(activity.findViewById(R.id.back_button), activity.findViewById(R.id.save_button),
                activity.findViewById(R.id.share_layout));
        activity.findViewById(R.id.save_button).performClick();
        idle(1);

        // the drawing is kept among the saved drawings and handed back to the pack screen
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        // The result intent carries the saved drawing under "learn_activity_obj", the same key the
        // screens use for their input.
        LActFreeDrawObj result = (LActFreeDrawObj) shadowOf(activity).getResultIntent().getSerializableExtra("learn_activity_obj");
        assertTrue(new File(result.getCbBlankPath()).exists());
        assertEquals(saved.getAbsolutePath(), new File(result.getCbBlankPath()).getParent());
    }

    /**
     * Advances the main looper in 100 ms slices, seconds times ten of them; for example, idle(2)
     * runs 20 slices, two seconds of looper time.
     */
    private static void idle(int seconds) {
        for (int i = 0; i < seconds * 10; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
    }
}
