package com.syvinor.nurseryrhymespro.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.TextView;

import com.syvinor.nurseryrhymespro.R;
import com.syvinor.nurseryrhymespro.subscription.activity.SubscriptionActivity;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

import start.AppRunner;

/** Issue 6, from the start; text is measured with real fonts. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WelcomeScreenTest extends StartChainTest {

    @Test
    public void welcomeTrialButtonLeadsToTheSubscription() throws Exception {
        AppRunner app = start(AppRunner.launcher());
        // the title shows whole, on one line, above the buttons
        Activity welcome = app.top();
        TextView title = welcome.findViewById(R.id.header_txt_english);
        assertEquals(1, title.getLineCount());
        assertTrue(title.getLayout().getEllipsisCount(0) == 0 && title.getLayout().getLineWidth(0) <= title.getWidth());
        int[] titleAt = new int[2], buttonAt = new int[2];
        title.getLocationOnScreen(titleAt);
        welcome.findViewById(R.id.purchase_subs_plan_txt).getLocationOnScreen(buttonAt);
        assertTrue(titleAt[1] + title.getBaseline() < buttonAt[1]);
        assertTrue(app.tap("text:Explore Free Trial"));
        app.run(30);
        assertTrue(app.screens().contains(SubscriptionActivity.class.getName()));
    }
}
