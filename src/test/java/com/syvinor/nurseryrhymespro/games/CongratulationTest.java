/*
 * Tests the congratulation screen shown at the end of a game. First it checks the three star
 * images for a star count taken from StarFailureLogic. Then it runs a round trip with a real
 * MatchingGameActivity. Each round captures the intent that setCongratulation starts, builds the
 * screen from it and clicks one button. It hands the screen's result code back to the game and
 * checks how the game reacts. The stub server is needed only for the game's level data and is
 * stopped in finally.
 */
package com.syvinor.nurseryrhymespro.games;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.syvinor.nurseryrhymespro.R;
import com.syvinor.nurseryrhymespro.coloringbook.CbTestSupport;
import com.syvinor.nurseryrhymespro.games.Utility.StarFailureLogic;
import com.syvinor.nurseryrhymespro.games.activity.CongratulationActivity;
import com.syvinor.nurseryrhymespro.games.activity.MatchingGameActivity;
import com.syvinor.nurseryrhymespro.games.fragment.MatchingGameFragment2;
import com.syvinor.nurseryrhymespro.learning.model.LActGameObj;
import com.syvinor.nurseryrhymespro.learning.model.LMatchingGameObj;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

import java.util.HashSet;
import java.util.Set;

import app.layout.NavigationManager;
import server.StubServer;
import start.OnScreen;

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
        // Compares stars by the drawable resource the image was created from, not by pixels.
        return shadowOf(star.getDrawable()).getCreatedFromResId();
    }

    @Test
    public void starsFollowTheResultAndEachButtonsCodeIsActedOnByTheGame() throws Exception {
        // two right matches in two attempts of the easy level
        int stars = StarFailureLogic.starFailureLogicEasy(2, 2);
        assertEquals(2, stars);
        CongratulationActivity activity = open(stars).get();
        // The condition is never true, so runUntil just runs its full count and lets posted work
        // settle before the images are read.
        CbTestSupport.runUntil(() -> false, 5);
        assertEquals(R.drawable.ic_congratulation_full_left_star_with_eyes, shown(activity.findViewById(R.id.left_star)));
        assertEquals(R.drawable.ic_congratulation_full_center_star, shown(activity.findViewById(R.id.center_star)));
        assertEquals(R.drawable.ic_congratulation_star_with_eyes_up, shown(activity.findViewById(R.id.right_star)));

        // the game that ends opens this screen; each button's code goes back to it and the game acts on it
        StubServer server = StubServer.start(0);
        System.setProperty(StubServer.SETTING, server.getBaseUrl());
        try {
            LActGameObj easy = GameTestSupport.level(server, "LP_MIX1", "LM_GAME1", LMatchingGameObj.class);
            MatchingGameActivity host = Robolectric.buildActivity(MatchingGameActivity.class,
                    GameTestSupport.intent(MatchingGameActivity.class, easy)).setup().get();
            CbTestSupport.runUntil(() -> false, 2);
            MatchingGameFragment2 game = (MatchingGameFragment2) host.getSupportFragmentManager().findFragmentById(R.id.root_matching);
            // Each pair is a button and the result code its click must set. The exit button comes
            // last because its code finishes the host, and no round can follow that.
            int[][] buttons = {{R.id.reset_btn, 2001}, {R.id.next_level_btn, 2002}, {R.id.main_menu_btn, 2003}};
            for (int[] button : buttons) {
                // The board is captured before each round so the new board can be compared with
                // it.
                ViewGroup board = game.getMViewsRLayout();
                NavigationManager.getInstance().setCongratulation(host, 1, true);
                ShadowActivity.IntentForResult started = shadowOf(host).getNextStartedActivityForResult();
                // The screen is started for a result with request code 904, the code the host's
                // result handling receives.
                assertEquals(904, started.requestCode);
                // Building from the captured intent gives the screen exactly the extras that
                // setCongratulation put in.
                CongratulationActivity screen = Robolectric.buildActivity(CongratulationActivity.class, started.intent).setup().get();
                CbTestSupport.runUntil(() -> false, 1);
                OnScreen.assertShownApart(screen.findViewById(R.id.you_did_it_text), screen.findViewById(R.id.main_menu_btn),
                        screen.findViewById(R.id.reset_btn), screen.findViewById(R.id.next_level_btn));
                screen.findViewById(button[0]).performClick();
                assertTrue(screen.isFinishing());
                assertEquals(button[1], shadowOf(screen).getResultCode());
                // Hands the screen's code and data to the host's result handling.
                shadowOf(host).receiveResult(started.intent, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
                CbTestSupport.runUntil(() -> false, 1);
                if (button[1] == 2003) {
                    // exit: the game closes
                    assertTrue(host.isFinishing());
                    assertEquals(Activity.RESULT_OK, shadowOf(host).getResultCode());
                } else {
                    // retry: the same pictures on a new board; next: the next level's pictures
                    assertNotSame(board, game.getMViewsRLayout());
                    // Retry keeps the same set of picture tags, while next brings a different set.
                    assertEquals(button[1] == 2001, pictures(board).equals(pictures(game.getMViewsRLayout())));
                    assertFalse(host.isFinishing());
                }
            }
        } finally {
            server.stop();
        }
    }

    /**
     * Collects the tags of the board's children. A set ignores order, so a reshuffled board with
     * the same pictures still compares equal.
     */
    private static Set<Object> pictures(ViewGroup board) {
        Set<Object> pictures = new HashSet<>();
        for (int i = 0; i < board.getChildCount(); i++) {
            pictures.add(board.getChildAt(i).getTag());
        }
        return pictures;
    }
}
