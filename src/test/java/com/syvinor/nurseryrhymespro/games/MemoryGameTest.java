package com.syvinor.nurseryrhymespro.games;

import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;

import com.syvinor.nurseryrhymespro.coloringbook.CbTestSupport;
import com.syvinor.nurseryrhymespro.games.activity.MemoryGameActivity;
import com.syvinor.nurseryrhymespro.learning.model.LActGameObj;
import com.syvinor.nurseryrhymespro.learning.model.LMemoryGameObj;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.List;

import server.StubServer;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp-land-mdpi")
public class MemoryGameTest {
    private StubServer server;

    @Before
    public void start() throws Exception {
        server = StubServer.start(0);
        System.setProperty(StubServer.SETTING, server.getBaseUrl());
    }

    @After
    public void stop() {
        server.stop();
    }

    @Test
    public void theGridFollowsTheLevelAndAMissTurnsBack() throws Exception {
        LActGameObj easy = null;
        for (Object level : GameTestSupport.levels(server, "LP_MIX1", "LM_GAME1")) {
            if (((LActGameObj) level).getGameType() instanceof LMemoryGameObj) {
                easy = (LActGameObj) level;
            }
        }
        LMemoryGameObj grid = (LMemoryGameObj) easy.getGameType();
        MemoryGameActivity activity = Robolectric.buildActivity(MemoryGameActivity.class,
                GameTestSupport.intent(MemoryGameActivity.class, easy)).setup().get();
        View root = activity.getWindow().getDecorView();
        assertTrue(CbTestSupport.runUntil(() -> GameTestSupport.cards(root).size() == grid.getRow() * grid.getColumn(), 30));
        CbTestSupport.runUntil(() -> false, 5);

        List<ViewGroup> cards = GameTestSupport.cards(root);
        ViewGroup first = cards.get(0);
        ViewGroup miss = null;
        for (ViewGroup card : cards) {
            if (miss == null && !card.getChildAt(0).getTag().equals(first.getChildAt(0).getTag())) {
                miss = card;
            }
        }
        // a miss turns both cards back
        first.performClick();
        CbTestSupport.runUntil(() -> false, 1);
        miss.performClick();
        ViewGroup missed = miss;
        assertTrue(CbTestSupport.runUntil(() -> missed.getChildAt(0).getVisibility() == View.VISIBLE, 5));
        assertTrue(CbTestSupport.runUntil(() -> first.getChildAt(0).getVisibility() != View.VISIBLE
                && missed.getChildAt(0).getVisibility() != View.VISIBLE, 10));
    }
}
