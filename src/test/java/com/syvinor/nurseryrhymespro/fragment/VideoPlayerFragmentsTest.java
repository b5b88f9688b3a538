/*
 * Robolectric tests that drive the video player screen from start to finish. Each test starts its
 * own stub server, points the app at it through a system property and opens VideoPlayerActivity
 * through PlayerScreen with a chosen video and its list. It then clicks controls or calls
 * PlayerManager callbacks directly and checks the URI of ExoPlayer's current media item through
 * source. source and playerManager read private fields (mPlayerWrapper, and mController in one
 * test) by reflection, so renaming those fields breaks the tests. Loading and subtitle parsing
 * finish later, so many checks poll PlayerScreen.idle in 100 ms steps with a cap.
 */
package com.syvinor.nurseryrhymespro.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.mediarouter.app.MediaRouteButton;

import com.google.android.exoplayer2.Player;
import com.syvinor.nurseryrhymespro.R;
import com.syvinor.nurseryrhymespro.activity.VideoPlayerActivity;
import com.syvinor.nurseryrhymespro.customview.VideoControllerView;
import com.syvinor.nurseryrhymespro.model.AppDataStore;
import com.syvinor.nurseryrhymespro.player.PlayerWrapper;
import com.syvinor.nurseryrhymespro.utility.PreferenceData;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowPopupMenu;

import java.lang.reflect.Field;

import app.resources.ViewIds;
import server.StubServer;
import start.OnScreen;

/** The player screen's jobs, driven through PlayerManager's callbacks and the controller's buttons. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp-land-mdpi")
public class VideoPlayerFragmentsTest {
    /**
     * Replaced before every test and stopped after it, so no test sees another test's server.
     */
    private StubServer server;

    @Before
    public void startServer() throws Exception {
        server = StubServer.start(0);
        // The app takes its base URL from this property, so it is set before any test loads data
        // or opens a screen.
        System.setProperty(StubServer.SETTING, server.getBaseUrl());
        // Clearing the stored quality keeps a quality picked in an earlier test from overriding
        // the mobile base URL that the other tests expect.
        PreferenceData.getInstance().removeKey("@selected_video_quality");
    }

    @After
    public void stopServer() {
        // Runs even when a test fails, so the server never outlives its test.
        server.stop();
    }

    @Test
    public void playsTheListFromTheChosenVideoWithPauseNextPreviousAndLock() throws Exception {
        PlayerScreen.load(true);
        // The first id is the video to start on and the rest is its list. Starting in the middle
        // lets next and previous be checked at both ends of the list.
        ActivityController<VideoPlayerActivity> player = PlayerScreen.open("NR_US_02", "NR_US_01", "NR_US_02", "NR_US_03");
        VideoPlayerActivity activity = player.get();
        VideoPlayerFragments fragment = PlayerScreen.fragment(player);
        // The mobile base URL is the one used when no quality has been chosen.
        String sd = AppDataStore.getInstance().getmBaseMobileVideoUrl();
        assertEquals(sd + "NR_US_02.mp4", source(fragment));
        // Playback starts without a tap.
        assertTrue(fragment.exoPlayer.getPlayWhenReady());

        activity.findViewById(R.id.pause).performClick();
        assertFalse(fragment.exoPlayer.getPlayWhenReady());
        activity.findViewById(R.id.pause).performClick();
        assertTrue(fragment.exoPlayer.getPlayWhenReady());

        // the end of a video starts the next one
        playerManager(fragment).onPlayerStateChanged(true, Player.STATE_ENDED);
        // Ending NR_US_02 moves on to NR_US_03, the last item in the list.
        assertEquals(sd + "NR_US_03.mp4", source(fragment));
        activity.findViewById(R.id.video_next_btn).performClick();
        // Next from the last item wraps to the first, NR_US_01.
        assertEquals(sd + "NR_US_01.mp4", source(fragment));
        activity.findViewById(R.id.video_previous_btn).performClick();
        // Previous from the first item wraps back to the last, NR_US_03.
        assertEquals(sd + "NR_US_03.mp4", source(fragment));

        // locked, the pause button does nothing; unlocking asks the parental gate
        activity.findViewById(R.id.video_lock_btn).performClick();
        assertTrue(fragment.isLockEnabled);
        activity.findViewById(R.id.pause).performClick();
        // While locked, the click leaves playWhenReady unchanged.
        assertTrue(fragment.exoPlayer.getPlayWhenReady());
        activity.findViewById(R.id.video_lock_btn).performClick();
        // A second lock click does not unlock at once. It starts the parental control screen.
        Intent gate = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.syvinor.nurseryrhymespro.timer.ParentalControlActivity", gate.getComponent().getClassName());
        // Only a RESULT_OK sent back from the gate clears the lock.
        shadowOf(activity).receiveResult(gate, android.app.Activity.RESULT_OK, null);
        assertFalse(fragment.isLockEnabled);
        player.pause().stop().destroy();

        // a category's video comes without a list: the list is recommended from it, the chosen video first
        VideoPlayerFragments recommended = PlayerScreen.fragment(PlayerScreen.open("NR_US_04"));
        // The recommended list is built later, so the test polls for up to 50 rounds of 100 ms
        // until a media item is set. Calling source before that would throw on a null item.
        for (int i = 0; i < 50 && recommended.exoPlayer.getCurrentMediaItem() == null; i++) {
            PlayerScreen.idle(100);
        }
        assertEquals(sd + "NR_US_04.mp4", source(recommended));
        recommended.getView().findViewById(R.id.video_next_btn).performClick();
        // Only a change is checked, because the recommended order is not fixed here.
        assertNotEquals(sd + "NR_US_04.mp4", source(recommended));
    }

    @Test
    public void theQualityChosenInThePlayerPicksTheBaseUrl() throws Exception {
        PlayerScreen.load(true);
        ActivityController<VideoPlayerActivity> player = PlayerScreen.open("NR_US_01", "NR_US_01", "NR_US_02");
        VideoPlayerFragments fragment = PlayerScreen.fragment(player);
        assertEquals(AppDataStore.getInstance().getmBaseMobileVideoUrl() + "NR_US_01.mp4", source(fragment));

        // The quality button opens a popup menu. Item id 2 stores "HD" and reloads the same video
        // from the tab base URL.
        player.get().findViewById(R.id.quality).performClick();
        ShadowPopupMenu.getLatestPopupMenu().getMenu().performIdentifierAction(2, 0);
        assertEquals("HD", PreferenceData.getInstance().getStringData("@selected_video_quality"));
        assertEquals(AppDataStore.getInstance().getmBaseTabVideoUrl() + "NR_US_01.mp4", source(fragment));

        player.get().findViewById(R.id.quality).performClick();
        // Item id 0 switches the same video to the low-quality base URL.
        ShadowPopupMenu.getLatestPopupMenu().getMenu().performIdentifierAction(0, 0);
        assertEquals(AppDataStore.getInstance().getmBaseLowQualityUrl() + "NR_US_01.mp4", source(fragment));
    }

    @Test
    public void thePlayerShowsTheSubtitleLinesOfTheVideo() throws Exception {
        PlayerScreen.load(true);
        ActivityController<VideoPlayerActivity> player = PlayerScreen.open("NR_US_01", "NR_US_01", "NR_US_02");
        TextView subtitle = player.get().findViewById(R.id.video_subtitle_text);
        // The subtitle text fills in after loading, so the test polls for up to 4 s. The expected
        // first line is the video's display name.
        for (int i = 0; i < 40 && subtitle.getText().length() == 0; i++) {
            PlayerScreen.idle(100);
        }
        assertEquals(AppDataStore.getInstance().getVideoPropertyList("NR_US_01").getmDisplayName(),
                subtitle.getText().toString());
    }

    @Test
    public void aFreeUserPlaysOnlyFreeVideosAndMeetsTheSubscriptionInterrupt() throws Exception {
        PlayerScreen.load(false);
        ActivityController<VideoPlayerActivity> player = PlayerScreen.open("NR_US_03", "NR_US_01", "NR_US_02", "NR_US_03", "NR_US_04");
        VideoPlayerFragments fragment = PlayerScreen.fragment(player);
        assertEquals(AppDataStore.getInstance().getmBaseMobileVideoUrl() + "NR_US_03.mp4", source(fragment));
        // the free list is NR_US_01, NR_US_03: the second video interrupts with the subscription screen
        Intent next = shadowOf(player.get()).getNextStartedActivity();
        // NR_US_03 is second in the free list, so the interrupt fires as soon as the player opens
        // on it.
        assertEquals("com.syvinor.nurseryrhymespro.subscription.activity.SubscriptionActivity", next.getComponent().getClassName());
        player.get().findViewById(R.id.video_next_btn).performClick();
        // Next skips the paid NR_US_04 and wraps to NR_US_01.
        assertEquals(AppDataStore.getInstance().getmBaseMobileVideoUrl() + "NR_US_01.mp4", source(fragment));
        // once per video while the player is open
        player.get().findViewById(R.id.video_next_btn).performClick();
        assertEquals(AppDataStore.getInstance().getmBaseMobileVideoUrl() + "NR_US_03.mp4", source(fragment));
        // Coming back to NR_US_03 starts no second subscription screen.
        assertNull(shadowOf(player.get()).getNextStartedActivity());
    }

    @Test
    public void hidingTheControlsHidesTheHeader() throws Exception {
        PlayerScreen.load(true);
        ActivityController<VideoPlayerActivity> player = PlayerScreen.open("NR_US_01", "NR_US_01", "NR_US_02");
        View header = player.get().findViewById(R.id.video_header_lyt);
        // mController is private, so reflection reaches it to hide the controls without waiting
        // for the timeout.
        Field controller = VideoPlayerFragments.class.getDeclaredField("mController");
        controller.setAccessible(true);
        ((VideoControllerView) controller.get(PlayerScreen.fragment(player))).hide();
        assertEquals(View.GONE, header.getVisibility());
        // a tap on the video brings both back
        player.get().findViewById(R.id.video_view).performClick();
        assertEquals(View.VISIBLE, header.getVisibility());
        // the controls in one row along the bottom, each apart from the others
        PlayerScreen.idle(100);
        OnScreen.assertShownApart(player.get().findViewById(R.id.pause), player.get().findViewById(R.id.time_current),
                player.get().findViewById(R.id.mediacontroller_progress), player.get().findViewById(R.id.time),
                player.get().findViewById(R.id.quality), player.get().findViewById(R.id.fullscreen));
        // left alone on a paused video, the controls and the header hide by themselves after the timeout (6 s)
        player.get().findViewById(R.id.pause).performClick();
        PlayerScreen.idle(5_000);
        // At 5 s, still inside the 6 s timeout, the header is still shown.
        assertEquals(View.VISIBLE, header.getVisibility());
        PlayerScreen.idle(1_500);
        assertEquals(View.GONE, player.get().findViewById(R.id.video_controller_anchor).getVisibility());
        // At 6.5 s both the controller anchor and the header are gone.
        assertEquals(View.GONE, header.getVisibility());
        // the subtitle line then keeps to the bottom of the screen
        View subtitle = player.get().findViewById(R.id.video_subtitle_text);
        int[] at = new int[2];
        subtitle.getLocationInWindow(at);
        // The subtitle's bottom edge sits exactly on the root view's height.
        assertEquals(subtitle.getRootView().getHeight(), at[1] + subtitle.getHeight());
    }

    @Test
    public void theHeaderHoldsTheCastButtonAndWithoutPlayServicesTheVideoPlaysHere() throws Exception {
        PlayerScreen.load(true);
        ActivityController<VideoPlayerActivity> player = PlayerScreen.open("NR_US_01", "NR_US_01", "NR_US_02");
        // The cast button and its layout are found by ids from ViewIds, not R. The chain of
        // parents checks button, then layout, then header.
        View button = player.get().findViewById(ViewIds.id_media_route_button);
        assertTrue(button instanceof MediaRouteButton);
        View layout = player.get().findViewById(ViewIds.id_media_route_Layout);
        assertEquals(layout, button.getParent());
        assertEquals(player.get().findViewById(R.id.video_header_lyt), layout.getParent());
        VideoPlayerFragments fragment = PlayerScreen.fragment(player);
        // With no Play Services, as the test name says, the video still plays here.
        assertEquals(AppDataStore.getInstance().getmBaseMobileVideoUrl() + "NR_US_01.mp4", source(fragment));
        assertTrue(fragment.exoPlayer.getPlayWhenReady());
    }

    @Test
    public void theNextVideoStartedWhileOfflineBeginsFromItsStartWhenTheConnectionIsBack() throws Exception {
        PlayerScreen.load(true);
        ActivityController<VideoPlayerActivity> player = PlayerScreen.open("NR_US_01", "NR_US_01", "NR_US_02");
        VideoPlayerFragments fragment = PlayerScreen.fragment(player);
        // Polls until the player reports a duration, so the drag below has a length to map onto.
        for (int i = 0; i < 50 && fragment.getDuration() <= 0; i++) {
            PlayerScreen.idle(100);
        }
        // the user pauses the first video and drags the bar half way into it
        player.get().findViewById(R.id.pause).performClick();
        SeekBar bar = player.get().findViewById(R.id.mediacontroller_progress);
        // The listener is taken from the shadow and called in the order a real touch uses: start,
        // a change made by the user, stop.
        SeekBar.OnSeekBarChangeListener drag = shadowOf(bar).getOnSeekBarChangeListener();
        drag.onStartTrackingTouch(bar);
        drag.onProgressChanged(bar, 500, true);
        drag.onStopTrackingTouch(bar);
        long watched = fragment.exoPlayer.getCurrentPosition();
        // A position above zero shows that the seek took effect. The later check for 0 then proves
        // the next video did not inherit it.
        assertTrue(watched > 0);
        // the connection drops and the next video waits for it behind the black layer
        connection(NetworkInfo.State.DISCONNECTED);
        player.get().findViewById(R.id.video_next_btn).performClick();
        // While offline, next shows the black layer instead of loading.
        assertTrue(player.get().findViewById(R.id.video_black_layer).isShown());
        // back online, the next video starts from its beginning
        connection(NetworkInfo.State.CONNECTED);
        // Calls the fragment's network callback directly, as a connectivity change would.
        fragment.setNetworkChangedListener(true);
        assertEquals(AppDataStore.getInstance().getmBaseMobileVideoUrl() + "NR_US_02.mp4", source(fragment));
        // The next video begins at 0, not at the position reached in the previous one.
        assertEquals(0, fragment.exoPlayer.getCurrentPosition());
    }

    /**
     * Sets the same state for both mobile and Wi-Fi, so every network type the app checks reports
     * the same thing. The detailed state follows the given state.
     */
    private static void connection(NetworkInfo.State state) {
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        for (int type : new int[]{ConnectivityManager.TYPE_MOBILE, ConnectivityManager.TYPE_WIFI}) {
            shadowOf(connectivity).setNetworkInfo(type, ShadowNetworkInfo.newInstance(
                    state == NetworkInfo.State.CONNECTED ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED,
                    type, 0, true, state));
        }
    }

    /**
     * Throws if no media item is set yet, which is why the tests poll first.
     */
    static String source(VideoPlayerFragments fragment) {
        return fragment.exoPlayer.getCurrentMediaItem().localConfiguration.uri.toString();
    }

    /**
     * Also used by the watch-count test to fire player state callbacks without real playback.
     */
    static com.syvinor.nurseryrhymespro.player.PlayerManager playerManager(VideoPlayerFragments fragment) throws Exception {
        Field wrapper = VideoPlayerFragments.class.getDeclaredField("mPlayerWrapper");
        wrapper.setAccessible(true);
        return ((PlayerWrapper) wrapper.get(fragment)).getPlayerManager();
    }
}
