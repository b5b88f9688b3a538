/*
 * Starts the app to its welcome screen with native graphics, so that text is laid out with real
 * font measurements. It checks that the title fits on one uncut line above the purchase button. It
 * then opens App Features, draws the page dots into a bitmap and checks that the row between the
 * first two dots' centres shows background. Last, it closes that help and checks that the
 * free-trial button reaches the subscription screen.
 */
package com.syvinor.nurseryrhymespro.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.syvinor.nurseryrhymespro.R;
import com.syvinor.nurseryrhymespro.subscription.activity.SubscriptionActivity;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

import start.AppRunner;

/** From the start; text is measured with real fonts. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WelcomeScreenTest extends StartChainTest {

    @Test
    public void welcomeTrialButtonLeadsToTheSubscription() throws Exception {
        AppRunner app = start(AppRunner.launcher());
        // the title shows whole, on one line, above the buttons
        Activity welcome = app.top();
        TextView title = welcome.findViewById(R.id.header_txt_english);
        assertEquals(1, title.getLineCount());
        // An ellipsis count of 0 means no text was cut, and a line no wider than the view means
        // none was clipped.
        assertTrue(title.getLayout().getEllipsisCount(0) == 0 && title.getLayout().getLineWidth(0) <= title.getWidth());
        int[] titleAt = new int[2], buttonAt = new int[2];
        title.getLocationOnScreen(titleAt);
        welcome.findViewById(R.id.purchase_subs_plan_txt).getLocationOnScreen(buttonAt);
        // The title's top on screen plus its baseline offset gives the text's baseline, which must
        // lie above the button's top. For example, a top at 100 with baseline 40 gives 140, which
        // must be less than the button's y.
        assertTrue(titleAt[1] + title.getBaseline() < buttonAt[1]);
        // App Features: its first page dots show apart over their footer (the code overlaps the dots' frames)
        assertTrue(app.tap("text:App Features"));
        app.run(1);
        ViewGroup dots = (ViewGroup) app.find("id/id_indicator_layout");
        Bitmap shot = Bitmap.createBitmap(dots.getWidth(), dots.getHeight(), Bitmap.Config.ARGB_8888);
        dots.draw(new Canvas(shot));
        View first = dots.getChildAt(0), second = dots.getChildAt(1);
        // The vertical middle of the first dot; the scan takes the second dot to lie on the same
        // row.
        int y = first.getTop() + first.getHeight() / 2;
        boolean gap = false;
        for (int x = first.getLeft() + first.getWidth() / 2; x < second.getLeft() + second.getWidth() / 2; x++) {
            // The row's leftmost pixel serves as the background colour. If the dots overlap with
            // no gap, every pixel between the centres has a dot's colour and gap stays false.
            gap |= shot.getPixel(x, y) == shot.getPixel(0, y);
        }
        assertTrue("the first two page dots run into one", gap);
        assertTrue(app.tap("id/id_help_screen_close_btn"));
        app.run(1);
        assertTrue(app.tap("text:Explore Free Trial"));
        app.run(30);
        assertTrue(app.screens().contains(SubscriptionActivity.class.getName()));
    }
}
