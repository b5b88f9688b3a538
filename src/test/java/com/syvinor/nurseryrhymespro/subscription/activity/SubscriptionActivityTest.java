/*
 * Drives the subscription screen under Robolectric against a local server restarted for each test,
 * reading what the user would see by walking the view tree for shown text. Each test first loads
 * the app's configuration through ConfigLoad.load, then opens the screen as home does, waits for
 * the plan area to fill, and acts on it: listing plans, buying past the parental gate, restoring,
 * or managing a paid plan. The paid flag AppConfig.PaidSubscriptionIsAvailable is static and
 * outlives a test, so teardown resets it; only the manage test writes a purchase file that makes
 * the user paid.
 */
package com.syvinor.nurseryrhymespro.subscription.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.syvinor.nurseryrhymespro.ConfigLoad;
import com.syvinor.nurseryrhymespro.R;
import com.syvinor.nurseryrhymespro.user.ActiveUserType;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.syvinor.nurseryrhymespro.utility.PreferenceData;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import app.layout.PlistManager;
import fragments.SubscribedPlanFragment;

import config.AppConfig;
import server.StubServer;
import start.OnScreen;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp-land-mdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SubscriptionActivityTest {
    /**
     * Replaced before every test; the teardown stops the one the last setup started.
     */
    private StubServer server;

    @Before
    public void startServer() throws Exception {
        // The server's base URL is published under the StubServer.SETTING system property, and the
        // stored preferences are reset so that no state from an earlier test carries over.
        server = StubServer.start(0);
        System.setProperty(StubServer.SETTING, server.getBaseUrl());
        ConfigLoad.freshPreferences();
    }

    @After
    public void stopServer() {
        server.stop();
        // ConfigLoad.load sets this static flag from the purchase file, and the JVM keeps it
        // across tests, so the manage test would otherwise leave later tests paid.
        AppConfig.PaidSubscriptionIsAvailable = false;
    }

    /** The screen as NavigationManager.setSubscriptionActivity opens it from home. */
    private SubscriptionActivity open() throws Exception {
        // The extra and the clear-top flag copy how the screen is opened from home.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SubscriptionActivity.class);
        intent.putExtra("ScreenOpenFrom", true);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        ActivityController<SubscriptionActivity> controller = Robolectric.buildActivity(SubscriptionActivity.class, intent).setup();
        SubscriptionActivity activity = controller.get();
        // Setup alone does not fill the plan area; the wait ends once it shows any text, with 10
        // as the limit passed to idleUntil.
        ConfigLoad.idleUntil(() -> !texts(activity.findViewById(R.id.fragment_plan)).isEmpty(), 10);
        return activity;
    }

    /**
     * Walks the tree depth-first and collects, in layout order, the text of each TextView that is
     * shown and not empty, so hidden or blank labels never count as what the user sees.
     */
    private static List<String> texts(View view) {
        List<String> out = new ArrayList<>();
        if (view instanceof TextView && view.isShown() && ((TextView) view).getText().length() > 0) {
            out.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                out.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return out;
    }

    /** Answers the arithmetic question of the parental gate shown over the activity. */
    private static void passParentalGate(SubscriptionActivity activity) throws Exception {
        Fragment gate = activity.getSupportFragmentManager().findFragmentByTag("ParentalControlFragment");
        assertNotNull(gate);
        // The first two runs of digits in the question are taken as its operands; a question
        // reading 12 + 5 gives the answer 17.
        Matcher numbers = Pattern.compile("(\\d+)\\D+(\\d+)")
                .matcher(((TextView) gate.requireView().findViewById(R.id.question_text)).getText());
        assertTrue(numbers.find());
        String answer = String.valueOf(Integer.parseInt(numbers.group(1)) + Integer.parseInt(numbers.group(2)));
        // Every option whose label equals the sum is clicked; if none matches, nothing is clicked
        // and the gate stays, which the callers' later checks then catch.
        for (int option : new int[]{R.id.option1, R.id.option2, R.id.option3}) {
            TextView button = gate.requireView().findViewById(option);
            if (button.getText().toString().equals(answer)) {
                button.performClick();
            }
        }
        // A condition that is never true makes idleUntil run for its full limit of 3, giving the
        // gate time to close and the next step time to run.
        ConfigLoad.idleUntil(() -> false, 3);
    }

    private static String dialogTexts(SubscriptionActivity activity) {
        Fragment dialog = activity.getSupportFragmentManager().findFragmentByTag("Dialog");
        // An empty string stands for no dialog, or a dialog without a view yet, so a caller can
        // wait on isEmpty.
        return dialog == null || dialog.getView() == null ? "" : String.join("|", texts(dialog.getView()));
    }

    @Test
    public void plansOfThePlistShowWithoutStorePrices() throws Exception {
        ConfigLoad.load();
        SubscriptionActivity activity = open();
        String shown = String.join("|", texts(activity.findViewById(R.id.fragment_plan)));

        assertTrue(shown, shown.contains(activity.getString(2131952398)));  // Monthly
        assertTrue(shown, shown.contains(activity.getString(2131952400)));  // Yearly
        assertTrue(shown, shown.contains("All colouring packs"));
        // The free-trial label must be followed by the plan's trial length of 7.
        assertTrue(shown, shown.contains(activity.getString(R.string.subs_free_trial) + " 7"));
        assertFalse(AppConfig.PaidSubscriptionIsAvailable);
        assertFalse(ActiveUserType.isSubscribedUser());
        // as the user sees it: the title, both plan cards, Restore Purchase under them, the close
        // button and the footer's Restore Purchase, each apart on the screen
        RecyclerView plans = activity.findViewById(R.id.plan_list_recycler);
        OnScreen.assertShownApart(activity.findViewById(R.id.textview_plan_title), plans.getChildAt(0), plans.getChildAt(1),
                activity.findViewById(R.id.textview_btn_restore_center), activity.findViewById(R.id.close_button),
                activity.findViewById(R.id.footer_restore));
    }

    @Test
    public void buyingGoesThroughTheParentalGateToTheStoreAndEndsUnpaid() throws Exception {
        ConfigLoad.load();
        SubscriptionActivity activity = open();
        RecyclerView plans = activity.findViewById(R.id.plan_list_recycler);
        // Clicks the buy button of the plan at adapter position 0, which puts the parental gate in
        // front first.
        plans.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.plan_buy).performClick();
        ConfigLoad.idleUntil(() -> false, 1);

        passParentalGate(activity);

        assertNull(activity.getSupportFragmentManager().findFragmentByTag("ParentalControlFragment"));
        assertFalse(AppConfig.PaidSubscriptionIsAvailable);
        assertFalse(ActiveUserType.isSubscribedUser());
        // After the purchase flow ends without a purchase, the stored previous category is FREE.
        assertEquals("FREE", PreferenceData.getInstance().getStringData("previousSubsCategoryKey"));
    }

    @Test
    public void restoreFindsNoPurchaseAndSaysSo() throws Exception {
        ConfigLoad.load();
        SubscriptionActivity activity = open();
        activity.findViewById(R.id.textview_btn_restore_center).performClick();
        // Waits up to the limit of 5 for the Dialog fragment to show any text.
        ConfigLoad.idleUntil(() -> !dialogTexts(activity).isEmpty(), 5);

        assertTrue(dialogTexts(activity), dialogTexts(activity).contains(activity.getString(R.string.dlg_billing_unavailable_msg)));
        assertFalse(ActiveUserType.isSubscribedUser());
    }

    @Test
    public void manageHandsTheStoreSubscriptionsPageToTheSystem() throws Exception {
        // only a test makes the user paid: the subscription file of a purchase that runs 30 more days
        long now = System.currentTimeMillis();
        // The expiry is 30 days ahead: 30L × 86,400,000 ms = 2,592,000,000 ms; the L keeps the
        // product in long, as in int it would pass 2,147,483,647 and wrap.
        PlistManager.getInstance().writeSubscriptionTSFile(RuntimeEnvironment.getApplication(),
                "[{\"com.syvinor.monthly\":{\"purchaseTime\":" + now + ",\"expiryTime\":" + (now + 30L * 86400000L)
                        + ",\"gracePeriodTime\":\"3\",\"purchaseToken\":\"token\",\"paymentState\":1}}]");
        ConfigLoad.load();
        assertTrue(AppConfig.PaidSubscriptionIsAvailable);
        SubscriptionActivity activity = open();
        // With a paid user, the plan area is replaced by SubscribedPlanFragment; the wait ends
        // once that fragment is in place.
        ConfigLoad.idleUntil(() -> activity.getSupportFragmentManager().findFragmentById(R.id.fragment_plan) instanceof SubscribedPlanFragment, 5);

        activity.findViewById(R.id.textview_btn_auto_renewal).performClick();
        ConfigLoad.idleUntil(() -> false, 1);
        passParentalGate(activity);

        // Beyond the gate, the screen hands a view intent for the store's subscriptions page,
        // carrying this app's package name, to the system.
        Intent store = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("https://play.google.com/store/account/subscriptions?id=" + activity.getPackageName(), store.getDataString());
    }
}
