/*
 * Opens one page of the animals coloring pack in the coloring activity, using the intent extras
 * the app itself uses, and works on the ImageView that shows the page's bitmap. Taps are sent as
 * raw down and up touch events at bitmap coordinates, and the results are read back as pixels. One
 * test fills a region and undoes the fill. The other shares the picture through the system
 * chooser, saves it, and then finds the saved file through the pack's stored objects.
 */
package com.syvinor.nurseryrhymespro.coloringbook.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.syvinor.nurseryrhymespro.R;
import com.syvinor.nurseryrhymespro.coloringbook.CbTestSupport;
import com.syvinor.nurseryrhymespro.learning.activity.LearnCBActivity;
import com.syvinor.nurseryrhymespro.learning.model.LActCBObj;
import com.syvinor.nurseryrhymespro.learning.util.PackUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;

import server.StubServer;

/**
 * Native graphics mode makes bitmaps hold real pixels, which the pixel checks below depend on.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp-land-mdpi")
@org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
public class ColoringPageTest {
    private static final int PINK = Color.parseColor("#ff3399");
    private StubServer server;
    private LearnCBActivity activity;
    private CBDrawFragment page;
    private ImageView surface;

    @Before
    public void openAPage() throws Exception {
        server = StubServer.start(0);
        System.setProperty(StubServer.SETTING, server.getBaseUrl());
        CbTestSupport.loadPlist(server);
        LActCBObj obj = CbTestSupport.animalsPage();
        // as NavigationManager.setLearnCbActivity starts it
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LearnCBActivity.class)
                .putExtra("learn_activity_obj", obj).putExtra("learn_pack_type", "FUN COLORING").putExtra("learn_cb_pack_color", "#072e7c");
        activity = Robolectric.buildActivity(LearnCBActivity.class, intent).setup().get();
        CbTestSupport.runUntil(() -> false, 2);
        page = (CBDrawFragment) activity.getSupportFragmentManager().findFragmentById(R.id.cb_container);
        // The drawing surface is the first child of the fill container; picture() and tap() both
        // act on it.
        surface = (ImageView) ((ViewGroup) page.getView().findViewById(R.id.flood_fill_color_body)).getChildAt(0);
    }

    @After
    public void stop() {
        server.stop();
    }

    private Bitmap picture() {
        return ((BitmapDrawable) surface.getDrawable()).getBitmap();
    }

    private void tap(int x, int y) {
        long now = SystemClock.uptimeMillis();
        // A down and an up at the same point, 50 ms apart, make a tap rather than a drag.
        surface.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        surface.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    @Test
    public void aTapFillsTheTouchedRegionUpToTheLinesAndUndoTakesItBack() throws Exception {
        int side = picture().getWidth();
        assertEquals(Color.WHITE, picture().getPixel(side / 2, side / 2));
        tap(side / 2, side / 2);
        // The fill may land after the touch returns, so the pixel is polled until it turns pink or
        // the wait runs out.
        assertTrue(CbTestSupport.runUntil(() -> picture().getPixel(side / 2, side / 2) == PINK, 10));
        // outside the outline stays white
        assertEquals(Color.WHITE, picture().getPixel(5, 5));

        CbTestSupport.runUntil(() -> false, 1);
        page.onUndoBtnClicked();
        assertTrue(CbTestSupport.runUntil(() -> picture().getPixel(side / 2, side / 2) == Color.WHITE, 10));
    }

    @Test
    public void theArtworkIsSavedForMyActivitiesAndShareHandsItToTheSystem() throws Exception {
        int side = picture().getWidth();
        tap(side / 2, side / 2);
        assertTrue(CbTestSupport.runUntil(() -> picture().getPixel(side / 2, side / 2) == PINK, 10));

        page.onButtonClick(1);
        // Share wraps its send intent in a chooser, so the checks unwrap EXTRA_INTENT before
        // looking at its action, type and stream.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("image/png", share.getType());
        assertNotNull(share.getParcelableExtra(Intent.EXTRA_STREAM));

        page.getView().findViewById(R.id.save_button).performClick();
        // Saving finishes the activity with RESULT_OK; waiting on isFinishing lets the save
        // complete before the result and the file are read.
        CbTestSupport.runUntil(activity::isFinishing, 5);
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        // Index 0 takes the saved page to be the first stored object of the animals pack; its path
        // must name a non-empty file.
        LActCBObj saved = (LActCBObj) PackUtil.Companion.getStandaloneCBObjs(RuntimeEnvironment.getApplication(), "animals").get(0);
        assertNotNull(saved.getCbSavedPath());
        assertNotEquals(0, new File(saved.getCbSavedPath()).length());
    }
}
