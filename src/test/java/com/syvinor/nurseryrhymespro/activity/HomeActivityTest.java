/*
 * Robolectric tests of the home screen on a fixed 1280×800 landscape screen. Each test starts its
 * own stub server, publishes its URL and lets HomeScreen.prepare set up the app before
 * HomeScreen.open builds the screen. The tests tap icons, buttons and dialogs and read the next
 * intent that Robolectric recorded, or find dialogs by their fragment tag. HomeScreen.runUntil(()
 * -> false, n) is used purely to let n seconds pass. With a real condition, its boolean result is
 * asserted.
 */
package com.syvinor.nurseryrhymespro.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaPlayer;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.syvinor.nurseryrhymespro.R;
import com.syvinor.nurseryrhymespro.coloringbook.activity.CBHomeActivity;
import com.syvinor.nurseryrhymespro.dialog.InAppEventDialog;
import com.syvinor.nurseryrhymespro.dialog.InAppEventDialog2;
import com.syvinor.nurseryrhymespro.dialog.ParentalControlDialog2;
import com.syvinor.nurseryrhymespro.dialog.PromotionDialog;
import com.syvinor.nurseryrhymespro.dialog.WhatsNewVideoDialog;
import com.syvinor.nurseryrhymespro.learning.activity.LearnChildActivity2;
import com.syvinor.nurseryrhymespro.spotify.SpotifyLoginActivity;
import com.syvinor.nurseryrhymespro.subscription.activity.SubscriptionActivity;
import com.syvinor.nurseryrhymespro.timer.ParentalControlActivity;
import com.syvinor.nurseryrhymespro.user.ActiveUserType;
import com.syvinor.nurseryrhymespro.utility.InAppEvent;
import com.syvinor.nurseryrhymespro.utility.InAppEventHolder;
import com.syvinor.nurseryrhymespro.utility.MusicPlayerManager;
import com.syvinor.nurseryrhymespro.utility.PreferenceData;
import com.syvinor.nurseryrhymespro.volley.VolleyRequestManager;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;

import app.layout.PlistManager;
import config.AppConfig;
import server.StubServer;
import start.OnScreen;
import state.AppState;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp-land-mdpi")
public class HomeActivityTest {
    private StubServer server;

    @Before
    public void prepare() throws Exception {
        // A fresh server for each test, published under StubServer.SETTING before the home screen
        // is prepared.
        server = StubServer.start(0);
        System.setProperty(StubServer.SETTING, server.getBaseUrl());
        HomeScreen.prepare(server);
    }

    @After
    public void stopServer() {
        // Stopped after every test so each test gets its own server.
        server.stop();
    }

    @Test
    public void theFourIconsOpenTheirAreas() throws Exception {
        HomeActivity home = HomeScreen.open().get();
        // the row's words lie on the screen (the row scrolls sideways)
        View root = home.getWindow().getDecorView();
        for (String word : new String[]{"Videos", "Learning", "Coloring", "Music"}) {
            ArrayList<View> found = new ArrayList<>();
            // Collects the views that render the word. found.get(0) throws if there is none, and
            // its bottom must fit within the window's height.
            root.findViewsWithText(found, word, View.FIND_VIEWS_WITH_TEXT);
            int[] at = new int[2];
            found.get(0).getLocationInWindow(at);
            assertTrue(word + " lies below the screen: y " + at[1], at[1] + found.get(0).getHeight() <= root.getHeight());
        }
        // Pairs each icon's view tag with the screen its tap must start.
        Object[][] icons = {{"VIDEO", CategoryActivity.class}, {"FUN_LEARNING", LearnChildActivity2.class},
                {"FUN_COLORING", CBHomeActivity.class}, {"MUSIC", SpotifyLoginActivity.class}};
        for (Object[] icon : icons) {
            home.getWindow().getDecorView().findViewWithTag(icon[0]).performClick();
            HomeScreen.runUntil(() -> false, 1);
            Intent next = shadowOf(home).getNextStartedActivity();
            assertNotNull("no screen for " + icon[0], next);
            assertEquals(((Class<?>) icon[1]).getName(), next.getComponent().getClassName());
            // Returns a cancelled result, so each icon is tapped from the home screen again.
            shadowOf(home).receiveResult(next, Activity.RESULT_CANCELED, null);
            HomeScreen.runUntil(() -> false, 1);
        }
    }

    @Test
    public void theParentIconOpensTheGateAndOnlyARightAnswerLeadsToTheSettings() throws Exception {
        HomeActivity home = HomeScreen.open().get();
        home.findViewById(R.id.id_ch_right).performClick();
        Intent gate = shadowOf(home).getNextStartedActivity();
        assertEquals(ParentalControlActivity.class.getName(), gate.getComponent().getClassName());
        shadowOf(home).receiveResult(gate, Activity.RESULT_CANCELED, null);
        // A cancelled gate starts nothing further.
        assertNull(shadowOf(home).getNextStartedActivity());

        home.findViewById(R.id.id_ch_right).performClick();
        gate = shadowOf(home).getNextStartedActivity();
        // Result code 1801, unlike a cancel, leads on to the settings screen.
        shadowOf(home).receiveResult(gate, 1801, null);
        assertEquals(ManageSettingsActivity.class.getName(),
                shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void inParentModeTheParentIconAsksAndItsLogOutButtonLogsOut() throws Exception {
        // A saved PIN before opening; parent mode is switched on only after the screen is open.
        ActiveUserType.setParentSavedPinNumber("1234");
        HomeActivity home = HomeScreen.open().get();
        ActiveUserType.setParentMode(true);
        home.findViewById(R.id.id_ch_right).performClick();
        HomeScreen.runUntil(() -> false, 1);
        View ask = ((DialogFragment) dialog(home, "Dialog")).requireView();
        // The second button's first child holds its label, which must read as the log-out text.
        ViewGroup logOut = ask.findViewById(R.id.txt_activeinternet_connectnow_button2);
        assertEquals(home.getString(R.string.log_out_positive_btn), ((TextView) logOut.getChildAt(0)).getText().toString());
        // the title, the question and both buttons on the screen, apart
        OnScreen.assertShownApart(ask.findViewById(R.id.txt_actioninternet_title_popup), ask.findViewById(R.id.txt_activeinternet_plan_details),
                ask.findViewById(R.id.txt_activeinternet_connectnow_button1), logOut);
        logOut.performClick();
        assertFalse(ActiveUserType.isParentMode());
    }

    @Test
    public void theSoundToggleStopsAndRestartsTheHomeMusicAndStoresTheChoice() throws Exception {
        // Gives every media source a 60000 ms duration with no preparation delay, so the shadow
        // player can prepare and play.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 0));
        HomeActivity home = HomeScreen.open().get();
        View toggle = home.findViewById(R.id.id_ch_back);

        toggle.performClick();
        HomeScreen.runUntil(() -> false, 1);
        assertFalse(PreferenceData.getInstance().getBooleanData("Game_music_key"));
        // The first tap turns the music off, stores false, and clears the manager's player field.
        assertNull(player());

        toggle.performClick();
        // The second tap may take up to 3 seconds before the player is playing again.
        assertTrue(HomeScreen.runUntil(() -> player() != null && player().isPlaying(), 3));
        assertTrue(PreferenceData.getInstance().getBooleanData("Game_music_key"));
    }

    @Test
    public void whatsNewListsTheNewPacksThenTheNewVideosAndATapOpensThem() throws Exception {
        // Applies the stub server's config answer, which carries the new packs and videos, before
        // the screen opens.
        HomeScreen.applyConfig(HomeScreen.configAnswer(server));
        HomeActivity home = HomeScreen.open().get();
        // First launch: one pack item and no Open button, and tapping it opens learning.
        tapFirstWhatsNew(home, 1, false);
        assertEquals(LearnChildActivity2.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());

        // the next launch: the packs were shown, the new video is left
        HomeActivity next = HomeScreen.open().get();
        // Second launch: the packs were already shown, so the one item is the new video. Tapping
        // it opens the catalogue at category 1.
        tapFirstWhatsNew(next, 1, true);
        assertEquals(CategoryActivity.class.getName(), shadowOf(next).getNextStartedActivity().getComponent().getClassName());
        assertEquals(1, AppState.catSelectPos);
    }

    private static void tapFirstWhatsNew(HomeActivity home, int items, boolean open) throws Exception {
        // Waits up to 5 seconds for the dialog to be added, then expects exactly the given number
        // of items.
        assertTrue(HomeScreen.runUntil(() -> dialog(home, WhatsNewVideoDialog.TAG) != null, 5));
        WhatsNewVideoDialog dialog = (WhatsNewVideoDialog) dialog(home, WhatsNewVideoDialog.TAG);
        RecyclerView list = dialog.requireView().findViewById(R.id.recycler);
        assertEquals(items, list.getAdapter().getItemCount());
        // the title, the message, the list, the close button and (for videos) Open show apart in the panel
        HomeScreen.runUntil(() -> false, 1);
        View panel = dialog.requireView();
        View[] shown = {panel.findViewById(R.id.whats_new_txt), panel.findViewById(R.id.whats_new_desc), list,
                panel.findViewById(R.id.btn_close), panel.findViewById(R.id.btn_open)};
        // The Open button is checked only when open is true. copyOf with 4 leaves it out.
        OnScreen.assertShownApart(open ? shown : Arrays.copyOf(shown, 4));
        View item = list.getChildAt(0);
        OnScreen.assertShownApart(item.findViewById(R.id.thumb), item.findViewById(R.id.txt));
        // Measures with 0, an unspecified size, and lays out at 1000×300 so position 0 has a
        // holder to click.
        list.measure(0, 0);
        list.layout(0, 0, 1000, 300);
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
    }

    @Test
    public void anInAppEventShowsItsImageAndATapPlaysItsPlaylist() throws Exception {
        JSONObject answer = HomeScreen.configAnswer(server);
        // a paid user: only they get the event (set here, in the test)
        AppConfig.PaidSubscriptionIsAvailable = true;
        PreferenceData.getInstance().setBooleanData("subscribeUserKey", true);
        // Parses the answer's "inappevent" object with Gson and stores it as the current event,
        // with its playlist name as the link title.
        InAppEvent event = new Gson().fromJson(answer.getJSONObject("inappevent").toString(), InAppEvent.class);
        InAppEventHolder.INSTANCE.setInAppEventDetails(event);
        PreferenceData.getInstance().setStringData("deeplink_inappeventTitle", event.getPlaylistName());
        VolleyRequestManager.getInstance().InAppEventRequest("http://kidsapi.example/kidsong/apirequest.php?reqId=42&type=2&&appLanguage=All&PlayListName=" + event.getPlaylistName());
        // Waits up to 5 seconds until the event's file exists at the manager's event file path.
        assertTrue(HomeScreen.runUntil(() -> PlistManager.getInstance().checkPlistIsAvailable(
                org.robolectric.RuntimeEnvironment.getApplication(), PlistManager.getInstance().mInAppEventFilePath), 5));

        HomeActivity home = HomeScreen.open().get();
        // The dialog is added under the tag "inappevent" and must show its panel within 5 seconds.
        assertTrue(HomeScreen.runUntil(() -> dialog(home, "inappevent") != null, 10));
        InAppEventDialog dialog = (InAppEventDialog) dialog(home, "inappevent");
        View image = dialog.requireView().findViewById(R.id.frame);
        assertTrue(HomeScreen.runUntil(() -> dialog.requireView().findViewById(R.id.id_kinder_app_panel).getVisibility() == View.VISIBLE, 5));

        // the event's image and its close button (with its picture) show apart
        HomeScreen.runUntil(() -> false, 1);
        android.widget.ImageView close = dialog.requireView().findViewById(R.id.id_close_btn);
        assertNotNull(close.getDrawable());
        OnScreen.assertShownApart(image, close);
        image.performClick();
        Intent next = shadowOf(home).getNextStartedActivity();
        assertEquals(VideoPlayerActivity.class.getName(), next.getComponent().getClassName());
        // The playlist is passed in the "player_property" bundle under "myPlaylist", in the
        // event's order.
        assertEquals(Arrays.asList("NR_US_01", "NR_US_02"),
                next.getBundleExtra("player_property").getStringArrayList("myPlaylist"));
    }

    @Test
    public void aCustomAdShowsAndItsButtonGoesThroughTheGateToTheLink() throws Exception {
        // With the session count at 3, the home screen must show the custom ad dialog under the
        // tag "HomeActivity".
        PreferenceData.getInstance().setData("session_count", 3);
        HomeActivity home = HomeScreen.open().get();
        assertTrue(HomeScreen.runUntil(() -> dialog(home, "HomeActivity") instanceof PromotionDialog, 10));
        PromotionDialog ad = (PromotionDialog) dialog(home, "HomeActivity");
        assertTrue(HomeScreen.runUntil(() -> ad.requireView().findViewById(R.id.id_kinder_app_panel).getVisibility() == View.VISIBLE, 5));

        HomeScreen.runUntil(() -> false, 1);
        OnScreen.assertShownApart(ad.requireView().findViewById(R.id.frame), ad.requireView().findViewById(R.id.id_close_btn));
        ad.requireView().findViewById(R.id.frame).performClick();
        HomeScreen.runUntil(() -> false, 1);
        ParentalControlDialog2 gate = (ParentalControlDialog2) dialog(home, "ParentalControlFragment");
        assertNotNull(gate);
        // The tap opens the parent gate first, and nothing is started until it is answered.
        assertNull(shadowOf(home).getNextStartedActivity());
        answer(gate);
        HomeScreen.runUntil(() -> false, 1);
        Intent link = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, link.getAction());
        assertEquals("https://open.spotify.example/playlist/kidsplaylist01", link.getDataString());
    }

    @Test
    public void theNoticeShowsOnATapForAnUnpaidUser() throws Exception {
        // Turns on the plist flag so any tap from an unpaid user shows the notice and starts no
        // screen.
        com.syvinor.nurseryrhymespro.model.AppDataStore.getInstance().getPlistData().put("ShowNoticeOnAllTap", "YES");
        HomeActivity home = HomeScreen.open().get();
        home.getWindow().getDecorView().findViewWithTag("VIDEO").performClick();
        HomeScreen.runUntil(() -> false, 1);
        assertTrue(dialog(home, "endNotice") instanceof InAppEventDialog2);
        // the notice and its close button show apart
        HomeScreen.runUntil(() -> false, 1);
        View notice = dialog(home, "endNotice").requireView();
        OnScreen.assertShownApart(notice.findViewById(R.id.frame), notice.findViewById(R.id.id_close_btn));
        assertNull(shadowOf(home).getNextStartedActivity());
    }

    @Test
    public void fullAccessOpensTheSubscriptionAndBackAsksBeforeLeaving() throws Exception {
        HomeActivity home = HomeScreen.open().get();
        home.findViewById(R.id.button_access).performClick();
        assertEquals(SubscriptionActivity.class.getName(),
                shadowOf(home).getNextStartedActivity().getComponent().getClassName());

        home.onBackPressed();
        HomeScreen.runUntil(() -> false, 1);
        DialogFragment ask = (DialogFragment) dialog(home, "Dialog");
        assertNotNull(ask);
        // Back only asks; the screen keeps running until the first button is pressed.
        assertFalse(home.isFinishing());
        ask.requireView().findViewById(R.id.txt_activeinternet_connectnow_button1).performClick();
        Intent launcher = shadowOf(home).getNextStartedActivity();
        // Confirming leaves for the device's home screen.
        assertTrue(launcher.hasCategory(Intent.CATEGORY_HOME));
    }

    private static Fragment dialog(HomeActivity home, String tag) {
        Fragment fragment = home.getSupportFragmentManager().findFragmentByTag(tag);
        // Returns null for a fragment that is found but not added, so polling waits until it is
        // attached.
        return fragment != null && fragment.isAdded() ? fragment : null;
    }

    private static MediaPlayer player() {
        // Reads the manager's private background player by reflection. It is null while the music
        // is off.
        return ReflectionHelpers.getField(MusicPlayerManager.getInstance(), "mAppBackgroundMediaPlayer");
    }

    /** Taps the option that holds the sum the gate asks for. */
    static void answer(ParentalControlDialog2 gate) {
        // Reads the private sum the gate asks for and turns it into decimal text to compare with
        // each option's label.
        String sum = String.valueOf((int) ReflectionHelpers.getField(gate, "totValue"));
        for (int id : new int[]{R.id.option1, R.id.option2, R.id.option3}) {
            TextView option = gate.requireView().findViewById(id);
            if (option.getText().toString().equals(sum)) {
                option.performClick();
                return;
            }
        }
        // None of the three options held the sum.
        throw new AssertionError("no option " + sum);
    }
}
