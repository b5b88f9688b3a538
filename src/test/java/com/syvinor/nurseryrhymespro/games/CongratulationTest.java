package com.syvinor.nurseryrhymespro.games;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ImageView;

import com.syvinor.nurseryrhymespro.R;
import com.syvinor.nurseryrhymespro.coloringbook.CbTestSupport;
import com.syvinor.nurseryrhymespro.games.Utility.StarFailureLogic;
import com.syvinor.nurseryrhymespro.games.activity.CongratulationActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp-land-mdpi")
public class CongratulationTest {

    /** As NavigationManager.setCongratulation starts it. */
    private static ActivityController<CongratulationActivity> open(int stars) throws Exception {
        com.syvinor.nurseryrhymespro.coloringbook.CbTestSupport.loadPlist(null);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CongratulationActivity.class)
                .putExtra("mNoOfStars", stars).putExtra("mShowCongButtons", true);
        return Robolectric.buildActivity(CongratulationActivity.class, intent).setup();
    }

    private static int shown(ImageView star) {
        return shadowOf(star.getDrawable()).getCreatedFromResId();
    }

    @Test
    public void starsFollowTheResultAndEachButtonAnswersItsCode() throws Exception {
        // two right matches in two attempts of the easy level
        int stars = StarFailureLogic.starFailureLogicEasy(2, 2);
        assertEquals(2, stars);
        CongratulationActivity activity = open(stars).get();
        CbTestSupport.runUntil(() -> false, 5);
        assertEquals(R.drawable.ic_congratulation_full_left_star_with_eyes, shown(activity.findViewById(R.id.left_star)));
        assertEquals(R.drawable.ic_congratulation_full_center_star, shown(activity.findViewById(R.id.center_star)));
        assertEquals(R.drawable.ic_congratulation_star_with_eyes_up, shown(activity.findViewById(R.id.right_star)));

        int[][] buttons = {{R.id.reset_btn, 2001}, {R.id.next_level_btn, 2002}, {R.id.main_menu_btn, 2003}};
        for (int[] button : buttons) {
            CongratulationActivity screen = open(1).get();
            CbTestSupport.runUntil(() -> false, 1);
            screen.findViewById(button[0]).performClick();
            assertTrue(screen.isFinishing());
            assertEquals(button[1], shadowOf(screen).getResultCode());
        }
    }
}
