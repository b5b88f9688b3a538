/*
 * Runs the app's start-up load over a subscription file written straight into storage, then checks
 * the paid flags. A local StubServer, whose address is passed through a system property, answers
 * the network calls. One test loads a lapsed plan and then triggers the re-entry check. The other
 * stops the server and puts the last-opened time stamp in the future. The static AppConfig flags
 * that the loads set are cleared after each test.
 */
package app.subscription;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import androidx.fragment.app.FragmentActivity;

import com.syvinor.nurseryrhymespro.ConfigLoad;
import com.syvinor.nurseryrhymespro.subscription.activity.SubscriptionActivity;
import com.syvinor.nurseryrhymespro.user.ActiveUserType;
import com.syvinor.nurseryrhymespro.utility.PreferenceData;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.layout.PlistManager;
import app.layout.SubscriptionManager;
import config.AppConfig;
import server.StubServer;

/** The stored subscription file checked against the server's (or the device's) time. */
@RunWith(RobolectricTestRunner.class)
public class SubscriptionValidatorTest {
    /**
     * One day in milliseconds, held as a long, so 31 * DAY (2,678,400,000) does not overflow int
     * arithmetic.
     */
    private static final long DAY = 86400000L;
    private StubServer server;
    /**
     * Read once per test instance, so every time a test writes is an offset from the same moment.
     */
    private final long now = System.currentTimeMillis();

    @Before
    public void startServer() throws Exception {
        // Port 0 lets the system pick a free port, which getBaseUrl then reports.
        server = StubServer.start(0);
        System.setProperty(StubServer.SETTING, server.getBaseUrl());
        ConfigLoad.freshPreferences();
    }

    @After
    public void stopServer() {
        server.stop();
        AppConfig.PaidSubscriptionIsAvailable = false;
        AppConfig.mDeviceTimeIsInvalid = false;
    }

    /** The file SubscriptionActivity.SaveSubscriptionTimeStampInFile writes after a purchase. */
    private static void subscriptionFile(long purchase, long expiry) {
        PlistManager.getInstance().writeSubscriptionTSFile(RuntimeEnvironment.getApplication(),
                "[{\"com.syvinor.monthly\":{\"purchaseTime\":" + purchase + ",\"expiryTime\":" + expiry
                        + ",\"gracePeriodTime\":\"3\",\"purchaseToken\":\"token\",\"paymentState\":1}}]");
    }

    @Test
    public void lapsedSubscriptionLeavesTheUserUnpaidAndSendsThemToTheSubscriptionScreen() throws Exception {
        // Bought 31 days ago and expired one day ago.
        subscriptionFile(now - 31 * DAY, now - DAY);
        ConfigLoad.load();
        assertFalse(AppConfig.PaidSubscriptionIsAvailable);
        assertFalse(ActiveUserType.isSubscribedUser());

        // back in the app, as HomeActivity revalidates a user whose last check found a plan
        PreferenceData.getInstance().setStringData("previousSubsCategoryKey", "PAID");
        FragmentActivity screen = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        SubscriptionManager.getInstance().getSubscriptionValidation().SubscriptionValidationOnReEnterInApp(screen);
        // The condition never holds, so this just runs the main looper for the full 5 seconds: 50
        // steps, each sleeping 50 ms and advancing the looper 100 ms.
        ConfigLoad.idleUntil(() -> false, 5);

        Intent next = shadowOf(screen).getNextStartedActivity();
        while (next != null && next.getComponent() == null) {
            next = shadowOf(screen).getNextStartedActivity();  // the permission request of the screen
        }
        assertEquals(SubscriptionActivity.class.getName(), next.getComponent().getClassName());
        assertFalse(AppConfig.PaidSubscriptionIsAvailable);
        assertFalse(ActiveUserType.isSubscribedUser());
    }

    @Test
    public void deviceClockSetBackIsCaughtAndTheFileIsNotTrusted() throws Exception {
        // last opened ten days from now: the device clock was set back into a plan that had
        // already ended, with the time server out of reach
        subscriptionFile(now - 20 * DAY, now + 5 * DAY);
        PreferenceData.getInstance().setTimeStamp("ApplicationLastOpenedLocalTimeStamp", now + 10 * DAY);
        server.stop();

        ConfigLoad.load();

        // Both flags come from one load: the clock is flagged, and the plan is not counted as paid
        // even though its expiry is five days after now.
        assertTrue(AppConfig.mDeviceTimeIsInvalid);
        assertFalse(AppConfig.PaidSubscriptionIsAvailable);
    }
}
