/*
 * Checks the subscription expiry alarm end to end under Robolectric. registerExpiry stores an
 * expiry time and plan in PreferenceData, asks NotificationManager2 to register, and reads the
 * alarm back from the shadow AlarmManager. Sending that alarm's PendingIntent while
 * SubscriptionActivity is resumed should show its dialog and clear the stored expiry. Sending it
 * again after the screen is paused and stopped should post a notification that opens
 * SubscriptionActivity. The config is loaded from a fresh StubServer before each test.
 */
package com.syvinor.nurseryrhymespro.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.syvinor.nurseryrhymespro.ConfigLoad;
import com.syvinor.nurseryrhymespro.R;
import com.syvinor.nurseryrhymespro.subscription.activity.SubscriptionActivity;
import com.syvinor.nurseryrhymespro.utility.CategoryRepository;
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
import org.robolectric.shadows.ShadowAlarmManager;

import app.layout.NotificationManager2;
import config.AppConfig;
import server.StubServer;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp-land-mdpi")
public class LocalNotificationReceiverTest {
    private StubServer server;
    private final Context app = RuntimeEnvironment.getApplication();

    @Before
    public void loadConfig() throws Exception {
        server = StubServer.start(0);
        System.setProperty(StubServer.SETTING, server.getBaseUrl());
        // ConfigLoad.run comes after setProperty, so the config is read from this test's server.
        ConfigLoad.run();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** What SubscriptionActivity.registerSubsExpiryNotify stores for a plan, then registers. */
    private ShadowAlarmManager.ScheduledAlarm registerExpiry(long expiry) {
        PreferenceData.getInstance().setTimeStamp("SubscriptionExpiryTimestamp", expiry);
        PreferenceData.getInstance().setStringData("SubscriptionCurrentPlan", "Monthly");
        NotificationManager2.getInstance().SubscriptionExpNotifyRegistration(app);
        return shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm();
    }

    @Test
    public void expiryAlarmShowsTheDialogInTheAppAndANotificationOutsideIt() throws Exception {
        // One minute ahead keeps the alarm in the future. Robolectric's AlarmManager never fires
        // alarms itself, so the test sends the PendingIntent.
        long expiry = System.currentTimeMillis() + 60_000;
        ShadowAlarmManager.ScheduledAlarm alarm = registerExpiry(expiry);
        // The stored expiry timestamp is used unchanged as the trigger time.
        assertEquals(expiry, alarm.triggerAtTime);
        assertEquals(LocalNotificationReceiver.ACTION_SUBSCRIPTION_EXPIRED, shadowOf(alarm.operation).getSavedIntent().getAction());

        Intent intent = new Intent(app, SubscriptionActivity.class).putExtra("ScreenOpenFrom", true);
        // setup() resumes the screen, so it is in the foreground when the alarm is sent.
        ActivityController<SubscriptionActivity> screen = Robolectric.buildActivity(SubscriptionActivity.class, intent).setup();
        alarm.operation.send();
        assertTrue(ConfigLoad.idleUntil(() -> screen.get().getSupportFragmentManager().findFragmentByTag("Dialog") != null, 5));
        // Expiry also turns PaidSubscriptionIsAvailable off and removes the stored timestamp. That
        // is why registerExpiry is called again before the second firing.
        assertFalse(AppConfig.PaidSubscriptionIsAvailable);
        assertFalse(PreferenceData.getInstance().IsKeyContains("SubscriptionExpiryTimestamp"));

        // Pausing and stopping the screen takes the app out of the foreground for the second
        // firing.
        screen.pause().stop();
        registerExpiry(expiry).operation.send();
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // The notification may arrive only after the looper runs, so the test waits for it instead
        // of reading at once.
        assertTrue(ConfigLoad.idleUntil(() -> !shadowOf(manager).getAllNotifications().isEmpty(), 5));
        Notification notification = shadowOf(manager).getAllNotifications().get(0);
        // the plan's name is the title, the app's name the text under it
        assertEquals(CategoryRepository.INSTANCE.getSubsPlanName("Monthly", app), notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals(app.getString(R.string.app_name), notification.extras.getString(Notification.EXTRA_TEXT));
        assertNotNull(notification.contentIntent);
        // The content intent must target SubscriptionActivity by class name.
        assertEquals(SubscriptionActivity.class.getName(), shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());
    }
}
