package com.syvinor.nurseryrhymespro.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.google.firebase.messaging.RemoteMessage;
import com.syvinor.nurseryrhymespro.fcm.FcmService;
import com.syvinor.nurseryrhymespro.subscription.activity.SubscriptionActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import start.AppRunner;
import start.OnScreen;
import state.AppState;

/** From the start. */
public class PushTapTest extends StartChainTest {

    /** The tap intent of the notification that FcmService posts for a push of the video while the app runs. */
    private static Intent notificationTap(String videoId) {
        Bundle data = new Bundle();
        data.putString("videoid", videoId);
        data.putString("popuptitle", "Rhyme Time");
        data.putString("gcm.n.e", "1");
        data.putString("gcm.n.title", "Sing along");
        data.putString("gcm.n.body", "A rhyme for today");
        Robolectric.buildService(FcmService.class).create().get().onMessageReceived(new RemoteMessage(data));
        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        List<Notification> posted = shadowOf(manager).getAllNotifications();
        return shadowOf(posted.get(posted.size() - 1).contentIntent).getSavedIntent();
    }

    /** The push dialog's title, words, card, button and close, each on the screen and apart. */
    private static void assertDialogApart(AppRunner app) {
        OnScreen.assertShownApart(app.find("id/whats_new_txt"), app.find("id/whats_new_desc"), app.find("id/itemView"),
                app.find("id/push_txt"), app.find("id/btn_open"), app.find("id/btn_close"));
    }

    @Test
    public void pushTapShowsThePushDialogWhosePlayOpensThePlayerOrForALockedVideoTheSubscription() throws Exception {
        // a local notification's tap starts the app: its extras are taken into the app's state
        AppRunner app = start(AppRunner.launcher().putExtra("local_notify_video_id", "NR_US_02")
                .putExtra("local_notify_video_type", "1"));
        assertEquals("NR_US_02", AppState.LocalNotificationVideoId);
        assertEquals("1", AppState.LocalNotificationVideoType);
        // NR_US_02 is not in the free list: the home's push dialog asks an unpaid user to subscribe
        assertTrue(app.tap("text:Start Watching"));
        app.run(30);
        assertTrue(app.texts(), app.texts().contains("Row Row Row Your Boat"));
        assertDialogApart(app);
        assertTrue(app.tap("text:Subscribe to Watch"));
        app.run(2);
        assertEquals(SubscriptionActivity.class, app.top().getClass());
        app.top().finish();
        app.run(2);

        // a push of a free video while the app runs: its notification's tap goes through the splash to the home
        app.open(notificationTap("NR_US_01")).run(30);
        assertEquals(HomeActivity.class, app.top().getClass());
        assertTrue(app.texts(), app.texts().contains("Rhyme Time"));
        assertDialogApart(app);
        assertTrue(app.tap("text:PLAY"));
        app.run(1);
        assertEquals(VideoPlayerActivity.class, app.top().getClass());
        assertEquals("NR_US_01", app.top().getIntent().getBundleExtra("player_property").getString("videoId"));

        // a tap on close, where it shows on the screen, closes the dialog
        app.top().finish();
        app.run(2);
        app.open(notificationTap("NR_US_01")).run(30);
        assertTrue(app.tap("at:931x88"));
        app.run(1);
        assertEquals(null, app.find("id/btn_open"));
    }
}
