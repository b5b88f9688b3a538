package com.syvinor.nurseryrhymespro.games;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.syvinor.nurseryrhymespro.R;
import com.syvinor.nurseryrhymespro.coloringbook.CbTestSupport;
import com.syvinor.nurseryrhymespro.dialog.ActiveInternetDialog;
import com.syvinor.nurseryrhymespro.games.activity.MatchingGameActivity;
import com.syvinor.nurseryrhymespro.games.fragment.MatchingGameFragment;
import com.syvinor.nurseryrhymespro.games.fragment.MatchingGameFragment2;
import com.syvinor.nurseryrhymespro.games.fragment.MatchingGameHardFragment;
import com.syvinor.nurseryrhymespro.learning.model.LActGameObj;
import com.syvinor.nurseryrhymespro.learning.model.LMatchingGameObj;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;
import java.util.List;

import server.StubServer;
import start.AppRunner;
import start.OnScreen;

/** The matching game's three levels: cards dragged onto their shadows (easy, hard) or lines drawn to them (medium). */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp-land-mdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MatchingGameTest {
    private StubServer server;

    @Before
    public void start() throws Exception {
        server = StubServer.start(0);
        System.setProperty(StubServer.SETTING, server.getBaseUrl());
        AppRunner.installMedia();
    }

    @After
    public void stop() {
        server.stop();
    }

    private LActGameObj level(String packId, String id) throws Exception {
        return GameTestSupport.level(server, packId, id, LMatchingGameObj.class);
    }

    /** The server's packs have no hard level: the easy one's pictures as PackUtil.getGameType makes a hard level. */
    private LActGameObj hard() throws Exception {
        LActGameObj l = level("LP_MIX1", "LM_GAME1");
        return new LActGameObj(l.getId(), l.getUniqueId(), l.getLevelId(), l.getParentId(), l.getTitle(), l.getBgColor(), l.getThumb(),
                l.getDemoType(), l.getMItemsDetails(), new LMatchingGameObj(7, "HARD", 5), "HARD", l.getColorDetails(), l.getFree());
    }

    private static ActivityController<MatchingGameActivity> open(LActGameObj level) throws Exception {
        ActivityController<MatchingGameActivity> controller = Robolectric.buildActivity(MatchingGameActivity.class,
                GameTestSupport.intent(MatchingGameActivity.class, level)).setup();
        // the cards are dealt and shuffled, then take touches
        CbTestSupport.runUntil(() -> false, 6);
        return controller;
    }

    private static void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    /** A finger on the card's middle takes it onto the shadow: the card reads its events in its own coordinates. */
    private static void drag(View card, View shadow) throws Exception {
        float x = card.getWidth() / 2f;
        float y = card.getHeight() / 2f;
        touch(card, MotionEvent.ACTION_DOWN, x, y);
        // the card's margins follow the finger; it lands where its hit rect lies on the shadow's
        touch(card, MotionEvent.ACTION_MOVE, x + shadow.getX() - card.getX() - card.getTranslationX(),
                y + shadow.getY() - card.getY() - card.getTranslationY());
        CbTestSupport.runUntil(() -> false, 1);
        touch(card, MotionEvent.ACTION_UP, x, y);
    }

    /** The medium level's line, drawn by the finger on the board from a picture to a shadow. */
    private static void line(View board, View from, View to) throws Exception {
        touch(board, MotionEvent.ACTION_DOWN, from.getX() + from.getWidth() / 2f, from.getY() + from.getHeight() / 2f);
        touch(board, MotionEvent.ACTION_MOVE, to.getX() + to.getWidth() / 2f, to.getY() + to.getHeight() / 2f);
        touch(board, MotionEvent.ACTION_UP, to.getX() + to.getWidth() / 2f, to.getY() + to.getHeight() / 2f);
    }

    /** The board's shadows (tinted) or cards (untinted); a medium badge's picture is its second child. */
    private static List<View> items(ViewGroup board, boolean shadows) {
        List<View> items = new ArrayList<>();
        for (int i = 0; i < board.getChildCount(); i++) {
            View item = board.getChildAt(i);
            ImageView picture = (ImageView) (item instanceof ViewGroup ? ((ViewGroup) item).getChildAt(1) : item);
            if ((picture.getColorFilter() != null) == shadows) {
                items.add(item);
            }
        }
        return items;
    }

    private static View shadowOf(ViewGroup board, Object tag, boolean same) {
        for (View shadow : items(board, true)) {
            if (tag.equals(shadow.getTag()) == same) {
                return shadow;
            }
        }
        throw new AssertionError("no shadow for " + tag);
    }

    private static boolean tinted(View shadow) {
        return (shadow instanceof ViewGroup ? (ImageView) ((ViewGroup) shadow).getChildAt(1) : (ImageView) shadow).getColorFilter() != null;
    }

    /** Whether the white line passes through the middle between the two points. */
    private static boolean lineBetween(View lines, float x1, float y1, float x2, float y2) {
        Bitmap bitmap = Bitmap.createBitmap(lines.getWidth(), lines.getHeight(), Bitmap.Config.ARGB_8888);
        lines.draw(new Canvas(bitmap));
        return bitmap.getPixel((int) ((x1 + x2) / 2), (int) ((y1 + y2) / 2)) == Color.WHITE;
    }

    @Test
    public void aRightMatchScoresAndAWrongOneDoesNotOnEachLevel() throws Exception {
        for (LActGameObj level : new LActGameObj[]{level("LP_MIX1", "LM_GAME1"), level("LP_MIX2", "LM_GAME2"), hard()}) {
            ActivityController<MatchingGameActivity> controller = open(level);
            Fragment game = controller.get().getSupportFragmentManager().findFragmentById(R.id.root_matching);
            ViewGroup board = game instanceof MatchingGameFragment2 ? ((MatchingGameFragment2) game).getMViewsRLayout()
                    : game instanceof MatchingGameFragment ? ((MatchingGameFragment) game).getMViewsRLayout()
                    : ((MatchingGameHardFragment) game).getMViewLayout();
            String mode = ((LMatchingGameObj) level.getGameType()).getDifficulty();
            View card = items(board, false).get(0);
            View wrong = shadowOf(board, card.getTag(), false);
            View right = shadowOf(board, card.getTag(), true);
            int children = board.getChildCount();

            // a wrong match: the card goes back (or the line goes), the shadow stays dark, a miss counts
            if (game instanceof MatchingGameFragment) {
                line(board, card, wrong);
                assertEquals(1, ((MatchingGameFragment) game).getMMatchFailedCount());
                assertFalse(lineBetween(((ViewGroup) game.getView()).getChildAt(0), card.getX() + card.getWidth() / 2f,
                        card.getY() + card.getHeight(), wrong.getX() + wrong.getWidth() / 2f, wrong.getY()));
            } else {
                drag(card, wrong);
            }
            if (game instanceof MatchingGameFragment2) {
                assertEquals(1, ((MatchingGameFragment2) game).getMMatchFailedCount());
            }
            CbTestSupport.runUntil(() -> false, 1);
            assertEquals(mode, children, board.getChildCount());
            assertTrue(mode, tinted(wrong) && tinted(right));

            // the right match: the card leaves the board (its count of what is left), the shadow shows its colours
            if (game instanceof MatchingGameFragment) {
                line(board, card, right);
                assertTrue(lineBetween(((ViewGroup) game.getView()).getChildAt(0), card.getX() + card.getWidth() / 2f,
                        card.getY() + card.getHeight(), right.getX() + right.getWidth() / 2f, right.getY()));
            } else {
                drag(card, right);
            }
            assertEquals(mode, children - 1, board.getChildCount());
            assertFalse(mode, tinted(right));
            if (game instanceof MatchingGameFragment2) {
                MatchingGameFragment2 easy = (MatchingGameFragment2) game;
                assertTrue(CbTestSupport.runUntil(() -> easy.getMCorrectCount() == 1, 15));
            }
            // the game goes on: the next card is taken again once the match has played
            assertTrue(mode, CbTestSupport.runUntil(() -> game instanceof MatchingGameFragment ? !((MatchingGameFragment) game).getOnVerify()
                    : game instanceof MatchingGameFragment2 ? ((MatchingGameFragment2) game).isTouchable()
                    : ((MatchingGameHardFragment) game).isTouchable(), 20));
            // (the matched shadow, now in colour, is no card)
            View next = items(board, false).stream().filter(item -> !card.getTag().equals(item.getTag())).findFirst().get();
            int left = board.getChildCount();
            if (game instanceof MatchingGameFragment) {
                line(board, next, shadowOf(board, next.getTag(), true));
            } else {
                drag(next, shadowOf(board, next.getTag(), true));
            }
            assertEquals(mode, left - 1, board.getChildCount());
            controller.pause().stop().destroy();
        }
    }

    @Test
    public void hardCountsDownAndItsQuitDialogResumesOrLeaves() throws Exception {
        ActivityController<MatchingGameActivity> controller = open(hard());
        MatchingGameActivity activity = controller.get();
        MatchingGameHardFragment game = (MatchingGameHardFragment) activity.getSupportFragmentManager().findFragmentById(R.id.root_matching);
        TextView timer = game.getTimerText();
        // the two minutes count down, a second a tick
        assertTrue(CbTestSupport.runUntil(() -> timer.getText().toString().equals("01:57"), 20));
        // the back button, the title, the countdown and every card and shadow show apart on the screen
        List<View> shown = new ArrayList<>();
        for (int i = 0; i < game.getMViewLayout().getChildCount(); i++) {
            shown.add(game.getMViewLayout().getChildAt(i));
        }
        shown.add(activity.findViewById(R.id.home_btn_game2));
        shown.add(activity.findViewById(R.id.title_image_view));
        shown.add(timer);
        OnScreen.assertShownApart(shown.toArray(new View[0]));

        // a pause stops the countdown; back in the game, the quit dialog asks
        controller.pause();
        CbTestSupport.runUntil(() -> false, 1);
        String paused = timer.getText().toString();
        CbTestSupport.runUntil(() -> false, 4);
        assertEquals(paused, timer.getText().toString());
        controller.resume();
        CbTestSupport.runUntil(() -> false, 1);
        ActiveInternetDialog dialog = quitDialog(activity);
        assertNotNull(dialog);
        // its second button plays on: the countdown goes on from where it stopped
        dialog.getView().findViewById(R.id.txt_activeinternet_connectnow_button2).performClick();
        assertTrue(CbTestSupport.runUntil(() -> !timer.getText().toString().equals(paused), 10));
        assertFalse(activity.isFinishing());

        // after another pause its first button leaves the game
        controller.pause();
        controller.resume();
        CbTestSupport.runUntil(() -> false, 1);
        quitDialog(activity).getView().findViewById(R.id.txt_activeinternet_connectnow_button1).performClick();
        assertTrue(activity.isFinishing());

        // back in a new game leaves at once, its countdown stopped, the level stored as played so far
        ActivityController<MatchingGameActivity> again = open(hard());
        MatchingGameHardFragment second = (MatchingGameHardFragment) again.get().getSupportFragmentManager().findFragmentById(R.id.root_matching);
        assertTrue(CbTestSupport.runUntil(() -> second.getTimerText().getText().toString().startsWith("01:5"), 20));
        again.get().findViewById(R.id.home_btn_game2).performClick();
        assertTrue(again.get().isFinishing());
        assertEquals(Activity.RESULT_CANCELED, org.robolectric.Shadows.shadowOf(again.get()).getResultCode());
        String stopped = second.getTimerText().getText().toString();
        CbTestSupport.runUntil(() -> false, 4);
        assertEquals(stopped, second.getTimerText().getText().toString());
    }

    private static ActiveInternetDialog quitDialog(MatchingGameActivity activity) {
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof ActiveInternetDialog && fragment.isAdded()) {
                return (ActiveInternetDialog) fragment;
            }
        }
        return null;
    }
}
