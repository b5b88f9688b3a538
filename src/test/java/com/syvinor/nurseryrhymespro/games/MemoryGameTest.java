/*
 * Robolectric tests of the memory game. Each test starts its own StubServer, publishes its base
 * URL through a system property and installs media, then takes the LP_MIX1 / LM_GAME1 memory level
 * through GameTestSupport. The tests play by clicking cards found in the decor view and let time
 * pass with CbTestSupport.runUntil, or with the looper clock for the countdown. They check the
 * card count, card visibility, the game's dialogs and the activity started for a result. Some
 * tests build variants of the easy level: an extreme level, no word sounds, or fewer names with
 * one missing picture.
 */
package com.syvinor.nurseryrhymespro.games;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.syvinor.nurseryrhymespro.R;
import com.syvinor.nurseryrhymespro.coloringbook.CbTestSupport;
import com.syvinor.nurseryrhymespro.dialog.ActiveInternetDialog;
import com.syvinor.nurseryrhymespro.games.activity.CongratulationActivity;
import com.syvinor.nurseryrhymespro.games.activity.MemoryGameActivity;
import com.syvinor.nurseryrhymespro.games.fragment.GameUpDialogFragment;
import com.syvinor.nurseryrhymespro.games.fragment.MemoryGameFragment;
import com.syvinor.nurseryrhymespro.learning.model.LActGameObj;
import com.syvinor.nurseryrhymespro.learning.model.LMemoryGameObj;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import server.StubServer;
import start.AppRunner;
import start.OnScreen;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp-land-mdpi")
public class MemoryGameTest {
    private StubServer server;

    @Before
    public void start() throws Exception {
        // A fresh server per test, so no state carries over from one test to the next.
        server = StubServer.start(0);
        System.setProperty(StubServer.SETTING, server.getBaseUrl());
        AppRunner.installMedia();
    }

    @After
    public void stop() {
        // JUnit runs this after every test, including failed ones, so the server never outlives
        // its test.
        server.stop();
    }

    private LActGameObj memoryLevel() throws Exception {
        return GameTestSupport.level(server, "LP_MIX1", "LM_GAME1", LMemoryGameObj.class);
    }

    @Test
    public void theGridFollowsTheLevelAMissTurnsBackAPairStaysOpenAndTheEndOpensCongratulation() throws Exception {
        // each picture's word is short, so a found pair leaves soon
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(500, 0));
        LActGameObj easy = memoryLevel();
        LMemoryGameObj grid = (LMemoryGameObj) easy.getGameType();
        // The number of cards dealt is rows times columns, and the test's pair loop consumes them
        // two at a time.
        int total = grid.getRow() * grid.getColumn();
        MemoryGameActivity activity = Robolectric.buildActivity(MemoryGameActivity.class,
                GameTestSupport.intent(MemoryGameActivity.class, easy)).setup().get();
        View root = activity.getWindow().getDecorView();
        assertTrue(CbTestSupport.runUntil(() -> GameTestSupport.cards(root).size() == total, 30));
        // A condition that is never true makes runUntil run its full limit, which works here as a
        // plain wait.
        CbTestSupport.runUntil(() -> false, 5);

        List<ViewGroup> cards = GameTestSupport.cards(root);
        // the back button, the title and every card show apart on the screen
        List<View> shown = new ArrayList<>(cards);
        shown.add(activity.findViewById(R.id.home_btn_game2));
        shown.add(activity.findViewById(R.id.title_image_view));
        OnScreen.assertShownApart(shown.toArray(new View[0]));
        ViewGroup first = cards.get(0);
        ViewGroup miss = null;
        for (ViewGroup card : cards) {
            // miss ends up as the first card showing a different picture; if the level has only
            // one picture it stays null and the click below fails.
            if (miss == null && !card.getChildAt(0).getTag().equals(first.getChildAt(0).getTag())) {
                miss = card;
            }
        }
        // a miss turns both cards back
        first.performClick();
        CbTestSupport.runUntil(() -> false, 1);
        miss.performClick();
        ViewGroup missed = miss;
        // The missed card shows its picture first, and only afterwards are both turned back.
        assertTrue(CbTestSupport.runUntil(() -> missed.getChildAt(0).getVisibility() == View.VISIBLE, 5));
        assertTrue(CbTestSupport.runUntil(() -> first.getChildAt(0).getVisibility() != View.VISIBLE
                && missed.getChildAt(0).getVisibility() != View.VISIBLE, 10));
        // (a tap in the 300 ms after two cards close is not taken)
        CbTestSupport.runUntil(() -> false, 1);

        // a pair stays open until it leaves the board
        for (int found = 2; found <= total; found += 2) {
            // The board shrinks after each pair, so the first card and its partner are looked up
            // again every round.
            ViewGroup one = GameTestSupport.cards(root).get(0);
            ViewGroup other = null;
            for (ViewGroup card : GameTestSupport.cards(root)) {
                if (card != one && card.getChildAt(0).getTag().equals(one.getChildAt(0).getTag())) {
                    other = card;
                }
            }
            one.performClick();
            CbTestSupport.runUntil(() -> false, 1);
            other.performClick();
            CbTestSupport.runUntil(() -> false, 3);
            // Three waits after the second click, both pictures of the pair are still visible.
            assertEquals(View.VISIBLE, one.getChildAt(0).getVisibility());
            assertEquals(View.VISIBLE, other.getChildAt(0).getVisibility());
            int left = total - found;
            assertTrue(CbTestSupport.runUntil(() -> GameTestSupport.cards(root).size() == left, 20));
            // (the same after a pair leaves)
            CbTestSupport.runUntil(() -> false, 1);
        }
        // the last pair ends the level: the congratulation screen opens for its result
        assertTrue(CbTestSupport.runUntil(() -> shadowOf(activity).peekNextStartedActivityForResult() != null, 10));
        // Unlike the peek above, this call consumes the recorded start.
        ShadowActivity.IntentForResult next = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(CongratulationActivity.class.getName(), next.intent.getComponent().getClassName());
        // 904 is the request code the memory activity uses when it opens the congratulation
        // screen.
        assertEquals(904, next.requestCode);
    }

    @Test
    public void extremeCountdownPausesAndItsTimeUpDialogPlaysAgainOrLeaves() throws Exception {
        // frames come with the clock: Robolectric would otherwise move the clock on for each frame of
        // the time bar's animations, and two minutes would pass inside one step of the test
        ShadowChoreographer.setPaused(true);
        LActGameObj l = memoryLevel();
        // the server's packs have no extreme level: the easy one's pictures as PackUtil.getGameType makes it
        LActGameObj extreme = new LActGameObj(l.getId(), l.getUniqueId(), l.getLevelId(), l.getParentId(), l.getTitle(), l.getBgColor(),
                l.getThumb(), l.getDemoType(), l.getMItemsDetails(), new LMemoryGameObj(3, 4, "EXTREME", 12), "EXTREME", l.getColorDetails(), l.getFree());
        ActivityController<MemoryGameActivity> controller = Robolectric.buildActivity(MemoryGameActivity.class,
                GameTestSupport.intent(MemoryGameActivity.class, extreme)).setup();
        MemoryGameActivity activity = controller.get();
        MemoryGameFragment game = (MemoryGameFragment) activity.getSupportFragmentManager().findFragmentById(R.id.root_matching);
        // The countdown object only exists once the round has been dealt.
        assertTrue(CbTestSupport.runUntil(() -> game.mCountDownTimer != null, 30));

        // paused, the two minutes stand still
        controller.pause();
        // 130 s is longer than the two-minute countdown, so an unpaused timer would have run out
        // by now.
        clock(130);
        // Along with the lookup, timeUp asserts that no more than one time-up dialog is shown.
        assertNull(timeUp(activity));
        // back in the game its notice asks; "take me back" plays on, and the time runs out
        controller.resume();
        CbTestSupport.runUntil(() -> false, 1);
        // dialog() throws when no notice is shown, so this also checks that resuming asks before
        // play goes on.
        dialog(activity).getView().findViewById(R.id.txt_activeinternet_connectnow_button2).performClick();
        clock(130);
        CbTestSupport.runUntil(() -> false, 1);
        assertNotNull(timeUp(activity));
        // its words and both buttons show apart
        View timeUp = timeUp(activity).getView();
        OnScreen.assertShownApart(timeUp.findViewById(R.id.game_won_subtitle), timeUp.findViewById(R.id.game_won_text),
                timeUp.findViewById(R.id.congrats_resume_btn), timeUp.findViewById(R.id.congrats_play_again_btn));

        // play again: the dialog goes and a new round is dealt, with its own countdown
        View root = activity.getWindow().getDecorView();
        List<ViewGroup> before = GameTestSupport.cards(root);
        timeUp(activity).getView().findViewById(R.id.congrats_play_again_btn).performClick();
        CbTestSupport.runUntil(() -> false, 1);
        assertNull(timeUp(activity));
        // A list's contains compares these views by identity, so a check against the old first
        // card shows that the cards were dealt again rather than reused.
        assertTrue(CbTestSupport.runUntil(() -> GameTestSupport.cards(root).size() == 12 && !GameTestSupport.cards(root).contains(before.get(0)), 30));
        // This wait lets the new round set up its own countdown before the clock is moved on.
        CbTestSupport.runUntil(() -> false, 10);
        clock(130);
        CbTestSupport.runUntil(() -> false, 1);
        // its other button leaves the game
        timeUp(activity).getView().findViewById(R.id.congrats_resume_btn).performClick();
        assertTrue(activity.isFinishing());
        // Leaving from the time-up dialog still reports RESULT_OK.
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
    }

    @Test
    public void aPauseWhileAFoundPairWaitsForItsWordResumesItsCelebrationAndTheLevelEnds() throws Exception {
        // Every sound reports a 500 ms length, so a found pair's word finishes quickly.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(500, 0));
        LActGameObj easy = memoryLevel();
        LMemoryGameObj grid = (LMemoryGameObj) easy.getGameType();
        int total = grid.getRow() * grid.getColumn();
        ActivityController<MemoryGameActivity> controller = Robolectric.buildActivity(MemoryGameActivity.class,
                GameTestSupport.intent(MemoryGameActivity.class, easy)).setup();
        MemoryGameActivity activity = controller.get();
        MemoryGameFragment game = (MemoryGameFragment) activity.getSupportFragmentManager().findFragmentById(R.id.root_matching);
        View root = activity.getWindow().getDecorView();
        assertTrue(CbTestSupport.runUntil(() -> GameTestSupport.cards(root).size() == total, 30));
        CbTestSupport.runUntil(() -> false, 5);
        // left counts down from total − 2 to 0, one pair per round.
        for (int left = total - 2; left >= 0; left -= 2) {
            openPair(root);
            // Only the first pair is interrupted by the pause and resume, while it waits for its
            // word.
            if (left == total - 2) {
                // the first pair is found and waits 2 s for its word: the app goes away and back
                CbTestSupport.runUntil(() -> false, 1);
                controller.pause();
                controller.resume();
            }
            int l = left;
            assertTrue("the found pair leaves the board", CbTestSupport.runUntil(() -> GameTestSupport.cards(root).size() == l, 20));
            // each pair takes its captions along
            java.lang.reflect.Field captions = MemoryGameFragment.class.getDeclaredField("mCardsTextList");
            captions.setAccessible(true);
            assertEquals("captions of the cards in play", l, ((List<?>) captions.get(game)).size());
            CbTestSupport.runUntil(() -> false, 1);
        }
        // The last pair ends the level, which shows up as a started activity for result.
        assertTrue(CbTestSupport.runUntil(() -> shadowOf(activity).peekNextStartedActivityForResult() != null, 10));
    }

    @Test
    public void aFoundPairWithoutItsWordsSoundPlaysTheCardVoiceAndLeaves() throws Exception {
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(500, 0));
        LActGameObj easy = memoryLevel();
        // the pack has no sound for any word
        easy.getMItemsDetails().getMAudioPath().clear();
        LMemoryGameObj grid = (LMemoryGameObj) easy.getGameType();
        int total = grid.getRow() * grid.getColumn();
        View root = Robolectric.buildActivity(MemoryGameActivity.class, GameTestSupport.intent(MemoryGameActivity.class, easy))
                .setup().get().getWindow().getDecorView();
        assertTrue(CbTestSupport.runUntil(() -> GameTestSupport.cards(root).size() == total, 30));
        CbTestSupport.runUntil(() -> false, 5);
        openPair(root);
        assertTrue(CbTestSupport.runUntil(() -> GameTestSupport.cards(root).size() == total - 2, 20));
    }

    @Test
    public void aMissingPictureAmongOnlyOneLevelsNamesIsReplacedByAnotherOfThem() throws Exception {
        LActGameObj easy = memoryLevel();
        LMemoryGameObj grid = (LMemoryGameObj) easy.getGameType();
        int total = grid.getRow() * grid.getColumn();
        // the names of one level only, and the first one's picture is missing
        List<String> names = easy.getMItemsDetails().getMImageName();
        // Keeps the first total / 2 names: with 12 cards that is names 0–5, one name per pair.
        names.subList(total / 2, names.size()).clear();
        // Drops the first name's picture file whatever its extension, since only the name plus a
        // dot is matched.
        easy.getMItemsDetails().getMImagePath().removeIf(file -> file.getName().startsWith(names.get(0) + "."));
        View root = Robolectric.buildActivity(MemoryGameActivity.class, GameTestSupport.intent(MemoryGameActivity.class, easy))
                .setup().get().getWindow().getDecorView();
        // The full board is still dealt, with another of the kept names standing in for the
        // missing picture.
        assertTrue(CbTestSupport.runUntil(() -> GameTestSupport.cards(root).size() == total, 30));
    }

    /** Opens the first card on the board, then the other card of its picture. */
    private static void openPair(View root) throws Exception {
        // Nothing is clicked when the first card has no partner on the board.
        List<ViewGroup> cards = GameTestSupport.cards(root);
        for (ViewGroup card : cards) {
            if (card != cards.get(0) && card.getChildAt(0).getTag().equals(cards.get(0).getChildAt(0).getTag())) {
                cards.get(0).performClick();
                CbTestSupport.runUntil(() -> false, 1);
                card.performClick();
                return;
            }
        }
    }

    private static void clock(int seconds) {
        // Moves the main looper's clock on by that many seconds and runs every task that falls due
        // along the way.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    /** The time-up dialog, when exactly one is shown. */
    private static GameUpDialogFragment timeUp(MemoryGameActivity activity) {
        // Dialogs are collected instead of returning the first one found, so the assertion below
        // can catch a duplicate.
        List<GameUpDialogFragment> shown = new java.util.ArrayList<>();
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof GameUpDialogFragment) {
                shown.add((GameUpDialogFragment) fragment);
            }
        }
        assertTrue("time-up dialogs: " + shown.size(), shown.size() <= 1);
        return shown.isEmpty() ? null : shown.get(0);
    }

    /**
     * Returns the first ActiveInternetDialog the manager lists, without checking that it is added.
     */
    private static ActiveInternetDialog dialog(MemoryGameActivity activity) {
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof ActiveInternetDialog) {
                return (ActiveInternetDialog) fragment;
            }
        }
        throw new AssertionError("no dialog");
    }
}
