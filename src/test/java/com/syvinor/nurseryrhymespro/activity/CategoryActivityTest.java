/*
 * Robolectric tests of the video catalogue on a fixed 1280×800 landscape screen. Each test starts
 * its own stub server and loads the shipped config through Catalogue. It then opens the catalogue
 * as the home screen does and drives it with touches and clicks. Lists are checked through freshly
 * bound rows rather than on-screen children. The activity field, set by open, is the screen that
 * strip, tapCategory, clickTab, tap and press all act on. Preference flags such as the
 * subscribed-user flag are written before open, because they are read when the screen is built.
 */
package com.syvinor.nurseryrhymespro.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.SystemClock;
import android.speech.RecognitionService;
import android.speech.SpeechRecognizer;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.syvinor.nurseryrhymespro.R;
import com.syvinor.nurseryrhymespro.adapter.CategoryAdapter;
import com.syvinor.nurseryrhymespro.customview.HelpOverlayView;
import com.syvinor.nurseryrhymespro.dialog.DataUsageDialogFragment;
import com.syvinor.nurseryrhymespro.dialog.VideoSectionHelpDialog;
import com.syvinor.nurseryrhymespro.fragment.CategoryFragment;
import com.syvinor.nurseryrhymespro.games.Utility.SearchDbHelper;
import com.syvinor.nurseryrhymespro.model.AppDataStore;
import com.syvinor.nurseryrhymespro.utility.PreferenceData;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowSpeechRecognizer;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.layout.PlistManager;
import server.StubServer;
import start.OnScreen;
import state.AppState;

/** The video catalogue, each job from the video screen as home opens it, on the shipped catalogue. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp-land-mdpi")
public class CategoryActivityTest {
    /**
     * Child indices in the category strip, whose order is Free Videos 0, Recent 1, Rhymes 2,
     * Animals 3, Learning 4 and Search 5.
     */
    private static final int RHYMES = 2, SEARCH = 5;
    private StubServer server;
    /**
     * The screen opened most recently; each open or Catalogue.open call replaces it.
     */
    private CategoryActivity activity;

    @Before
    public void startServer() throws Exception {
        // A fresh server for each test, whose base URL is published under StubServer.SETTING
        // before any screen is opened.
        server = StubServer.start(0);
        System.setProperty(StubServer.SETTING, server.getBaseUrl());
    }

    @After
    public void stopServer() {
        // Stopped after every test, pass or fail, so the next test starts its own server.
        server.stop();
    }

    /**
     * Loads the config first, then opens the screen and keeps it in the activity field that the
     * tap helpers use.
     */
    private CategoryFragment open(String language, boolean firstVisit) throws Exception {
        Catalogue.load(language, firstVisit);
        activity = Catalogue.open().get();
        return activity.categoryFragment;
    }

    @Test
    public void browseShowsTheCategoriesAndTheChosenCategorysVideos() throws Exception {
        CategoryFragment fragment = open("english-us", false);
        assertEquals(Arrays.asList("Free Videos", "Recent", "Rhymes", "Animals", "Learning", "Search"), strip());
        // Position 0, Free Videos, is the category shown on opening.
        assertEquals(Arrays.asList("Twinkle Twinkle Little Star", "Five Little Ducks"), titles(fragment));
        // the header's tabs at the top, the strip of categories under them, the grid under the strip
        OnScreen.assertShownApart(activity.findViewById(R.id.custom_head_Menu_layout),
                activity.findViewById(R.id.category_items_lyt), fragment.mRecyclerView);

        tapCategory(RHYMES);
        assertEquals(Arrays.asList("Twinkle Twinkle Little Star", "Row Row Row Your Boat"), titles(fragment));
    }

    @Test
    public void searchFindsVideosByNameAndTagOrShowsTheEmptyMessage() throws Exception {
        CategoryFragment fragment = open("english-us", false);
        tapCategory(SEARCH);
        TextView box = fragment.getView().findViewById(R.id.search_edit_text);
        // No listed title contains "river", so this match comes from something other than the
        // name.
        box.setText("river");
        // Lets the search that the text change triggers run before the rows are read.
        Catalogue.idle(2);
        assertEquals(Arrays.asList("Row Row Row Your Boat"), titles(fragment));
        // the field and its buttons, side by side in the search row
        OnScreen.assertShownApart(fragment.getView().findViewById(R.id.search_img_btn), box,
                fragment.getView().findViewById(R.id.search_clear_button));

        box.setText("zebra");
        Catalogue.idle(2);
        assertTrue(fragment.getView().findViewById(R.id.videos_not_found_text).isShown());
    }

    @Test
    public void searchIsKeptInTheSearchHistory() throws Exception {
        // A subscribed user, so tapping a result plays it instead of opening the subscription
        // screen.
        PreferenceData.getInstance().setBooleanData("subscribeUserKey", true);
        CategoryFragment fragment = open("english-us", false);
        tapCategory(SEARCH);
        TextView box = fragment.getView().findViewById(R.id.search_edit_text);
        box.setText("zebra");
        Catalogue.idle(2);
        // "zebra" found nothing and must still be saved in the history, even though a shorter
        // query follows it.
        box.setText("zebr"); // one letter erased from a search that found nothing
        Catalogue.idle(2);
        box.setText("river");
        Catalogue.idle(2);
        // Playing a result is what records the "river" search, with a count of one.
        tap(fragment, "Row Row Row Your Boat", R.id.cat_root);
        // A second helper over the same search history store the screen writes to.
        SearchDbHelper history = new SearchDbHelper(activity);
        assertTrue(history.getKeyExist("zebra"));
        assertEquals(1, history.getSearchRow("river").getSearchCount());
        box.setText("owl"); // the search view's back button keeps the search too
        fragment.getView().findViewById(R.id.search_back_btn).performClick();
        assertTrue(history.getKeyExist("owl"));
    }

    @Test
    public void voiceSearchRunsTheSameSearch() throws Exception {
        // a device with a speech recogniser
        Intent service = new Intent(RecognitionService.SERVICE_INTERFACE);
        ComponentName recogniser = new ComponentName("com.example.speech", "com.example.speech.Recogniser");
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addServiceIfNotPresent(recogniser);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForService(recogniser,
                new IntentFilter(RecognitionService.SERVICE_INTERFACE));
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.RECORD_AUDIO);
        CategoryFragment fragment = open("english-us", false);
        tapCategory(SEARCH);
        fragment.getView().findViewById(R.id.mic_img_btn).performClick();
        Catalogue.idle(1);
        Bundle results = new Bundle();
        results.putStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION, new ArrayList<>(Arrays.asList("Twinkle")));
        ((ShadowSpeechRecognizer) Shadow.extract(ShadowSpeechRecognizer.getLatestSpeechRecognizer())).triggerOnResults(results);
        Catalogue.idle(2);
        assertEquals(Arrays.asList("Twinkle Twinkle Little Star"), titles(fragment));
    }

    @Test
    public void languageChangeReloadsTheLists() throws Exception {
        CategoryFragment fragment = open("english-us", false);
        // Passes the index of "spanish" in the language id list, which must contain it, since
        // indexOf gives -1 otherwise.
        activity.onLanguageClick(Arrays.asList(com.syvinor.nurseryrhymespro.model.LanguageVO.getInstance().languageIdsList).indexOf("spanish"));
        Catalogue.idle(2);
        // Prints the strip's texts when the check fails.
        assertTrue(strip().toString(), strip().containsAll(Arrays.asList("Rimas", "Animales")));
        tapCategory(RHYMES);
        assertEquals(Arrays.asList("Estrellita Donde Estas", "El Barquito"), titles(activity.categoryFragment));
    }

    @Test
    public void playOpensThePlayerForAPaidUserAndTheSubscriptionForALockedVideo() throws Exception {
        PreferenceData.getInstance().setBooleanData("subscribeUserKey", true);
        CategoryFragment fragment = open("english-us", false);
        tapCategory(RHYMES);
        tap(fragment, "Row Row Row Your Boat", R.id.cat_root);
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(VideoPlayerActivity.class.getName(), started.getComponent().getClassName());
        // NR_US_02 is Row Row Row Your Boat's id, which must appear in the player intent's extras.
        assertTrue(started.getExtras().toString(), started.getExtras().toString().contains("NR_US_02"));

        PreferenceData.getInstance().setBooleanData("subscribeUserKey", false);
        // Opens a new screen with the flag now off. The same tap then has to lead to the
        // subscription screen instead.
        fragment = open("english-us", false);
        tapCategory(RHYMES);
        tap(fragment, "Row Row Row Your Boat", R.id.cat_root);
        assertEquals(com.syvinor.nurseryrhymespro.subscription.activity.SubscriptionActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void downloadAsksForTheQualityAndHandsTheVideoToTheDownload() throws Exception {
        // Must run before open, so the settings are in place when the screen is built.
        askForTheQualityWithFreeStorage();
        CategoryFragment fragment = open("english-us", false);
        // Tapping the free first card while the download-dialog setting is on brings up the
        // quality dialog.
        tap(fragment, "Twinkle Twinkle Little Star", R.id.cat_root);
        DialogFragment dialog = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("DataUsageDialogFragment");
        assertTrue(dialog instanceof DataUsageDialogFragment);
        // the close button, the video's title, the heading, the three qualities, the thumbnail and the "don't ask" row show apart
        Catalogue.idle(1);
        View panel = dialog.requireView();
        start.OnScreen.assertShownApart(panel.findViewById(R.id.btn_close), panel.findViewById(R.id.cd_video_title), panel.findViewById(R.id.cd_data_center),
                panel.findViewById(R.id.button_container), panel.findViewById(R.id.image_panel), panel.findViewById(R.id.pref_layout));
        // After this click, NR_US_01's chosen quality must read LD.
        dialog.getDialog().findViewById(500).performClick();
        Catalogue.idle(1);
        assertEquals("LD", PreferenceData.getInstance().getStringData("NR_US_01@selected_video_quality"));
        // Either check passes, so the test accepts the download whether it has started a task or
        // is only listed as in progress.
        assertTrue(AppState.mDownloadVideoTaskAsync.containsKey("NR_US_01")
                || AppDataStore.getInstance().getInProgressVideoList().contains("NR_US_01"));
    }

    /** Downloads ask for the quality first, on a device with 1 GB free on its data volume, where the app is installed. */
    private static void askForTheQualityWithFreeStorage() {
        // Turns on the preference that makes a download ask for the quality first.
        PreferenceData.getInstance().setBooleanData("show_download_dialog_preference_key", true);
        // Places the apk under /data, on the volume whose stats are registered next.
        RuntimeEnvironment.getApplication().getApplicationInfo().sourceDir = "/data/app/base.apk";
        // Registers 1<<20 blocks in total with 1<<18 free and available. At ShadowStatFs's
        // 4096-byte blocks, 262144 blocks come to 1 GiB free out of 4 GiB.
        org.robolectric.shadows.ShadowStatFs.registerStats(android.os.Environment.getDataDirectory(), 1 << 20, 1 << 18, 1 << 18);
    }

    @Test
    public void cardMenuShowsItsActionsOneUnderAnotherAndItsDownloadAsksForTheQuality() throws Exception {
        askForTheQualityWithFreeStorage();
        CategoryFragment fragment = open("english-us", false);
        // Tapping the card's menu button opens its popup. Its content view holds the title and the
        // action rows.
        View menu = ((CategoryAdapter.VideoViewHolder) tap(fragment, "Twinkle Twinkle Little Star", R.id.pop_up_text)).getPopupWindow().getContentView();
        // the video's name, then each action in its row with its words, Cancel last
        assertEquals(activity.getString(R.string.download), ((TextView) menu.findViewById(R.id.down_txt)).getText().toString());
        OnScreen.assertShownApart(menu.findViewById(R.id.title), menu.findViewById(R.id.down_txt), menu.findViewById(R.id.fav_txt),
                menu.findViewById(R.id.playlist_txt), menu.findViewById(R.id.share), menu.findViewById(R.id.cancel_txt));
        menu.findViewById(R.id.down_txt).performClick();
        Catalogue.idle(1);
        Fragment dialog = activity.getSupportFragmentManager().findFragmentByTag("DataUsageDialogFragment");
        assertTrue(dialog instanceof DataUsageDialogFragment);
        // closed, so that the next test's dialog may show (the dialog allows one at a time)
        dialog.requireView().findViewById(R.id.btn_close).performClick();
    }

    @Test
    public void myDownloadsListsTheDownloadedVideosAndDeleteRemovesFileAndEntry() throws Exception {
        Catalogue.load("english-us", false);
        // Clears the downloaded list before adding NR_US_03, so it is the only entry when the
        // screen opens.
        AppDataStore.getInstance().getDownloadedVideoList().clear();
        AppDataStore.getInstance().addDownloadedVideo("NR_US_03");
        activity = Catalogue.open().get();
        CategoryFragment fragment = activity.categoryFragment;
        File video = new File(PlistManager.getInstance().getOriginalVideoDir(activity),
                AppDataStore.getInstance().getVideoPropertyList("NR_US_03").getmVideoUrl());
        video.getParentFile().mkdirs();
        // createNewFile returns false if the file already exists, so both cases pass.
        assertTrue(video.createNewFile() || video.exists());

        // Header tab tagged 3 is My Downloads. NR_US_03 shows there as Five Little Ducks.
        clickTab(3);
        assertEquals(Arrays.asList("Five Little Ducks"), titles(fragment));
        // play all, the downloaded / downloading tabs and the language filter in a row over the list
        OnScreen.assertShownApart(activity.findViewById(R.id.customPlayAllBtnView), activity.findViewById(R.id.downloadTab),
                activity.findViewById(R.id.dropDownTextView), fragment.mRecyclerView);
        // the Downloading tab lists the downloads in progress (none: its message), the Downloaded tab the video again
        activity.findViewById(R.id.inprogress_btn).performClick();
        Catalogue.idle(1);
        assertFalse(fragment.mRecyclerView.isShown());
        assertEquals(activity.getString(R.string.download_notfound_Txt),
                ((TextView) activity.findViewById(R.id.downloaded_video_not_found)).getText().toString());
        activity.findViewById(R.id.download_btn).performClick();
        Catalogue.idle(1);
        assertTrue(fragment.mRecyclerView.isShown());
        assertEquals(Arrays.asList("Five Little Ducks"), titles(fragment));

        // the card's menu button shows its picture beside the title
        View card = fragment.mRecyclerView.findViewHolderForAdapterPosition(0).itemView;
        assertNotNull(((ImageView) card.findViewById(R.id.pop_up_text)).getDrawable());
        OnScreen.assertShownApart(card.findViewById(R.id.pop_up_text), card.findViewById(R.id.video_tittle_txt));
        // The delete button asks first. Only confirm removes both the list entry and the file.
        tap(fragment, "Five Little Ducks", R.id.manage_grid_delete_btn);
        confirm();
        assertFalse(AppDataStore.getInstance().getDownloadedVideoList().contains("NR_US_03"));
        assertFalse(video.exists());
    }

    @Test
    public void helpOverlayShowsOnTheFirstVisitOnly() throws Exception {
        Catalogue.load("english-us", true);
        // VideoSectionHelpDialog, which follows the overlay, needs CustomButtonView's colour form
        // of setAttributes (see the report); the overlay alone here
        PreferenceData.getInstance().setBooleanData("CategoryVideoFirstTime", false);
        activity = Catalogue.open().get();
        // Searches the whole window, since the overlay is found by type and has no id.
        HelpOverlayView overlay = find(activity.getWindow().getDecorView(), HelpOverlayView.class);
        assertNotNull(overlay);
        // Presses next until the overlay is gone, but stops after ten presses so a stuck overlay
        // fails the assert instead of looping forever.
        for (int step = 0; step < 10 && overlay.isShown(); step++) {
            overlay.onButtonClick(0); // the overlay's next button
            Catalogue.idle(1);
        }
        assertFalse(overlay.isShown());

        // later visits: the flags as onDoAfterHelpScreen leaves them
        Catalogue.load("english-us", false);
        activity = Catalogue.open().get();
        // The flags are false on this load, so no overlay view exists at all.
        assertNull(find(activity.getWindow().getDecorView(), HelpOverlayView.class));
    }

    @Test
    public void helpOverlayShowsAFirstStepPastAMissingTargetAboveALowTargetAndEndsOnceOnAnEmptyOne() {
        // A bare activity, so the overlay is tested apart from any app screen.
        Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
        FrameLayout root = new FrameLayout(screen);
        View low = new View(screen), empty = new View(screen);
        // A 200×100 target at the bottom, in the lower half, and a zero-height target at the top.
        root.addView(low, new FrameLayout.LayoutParams(200, 100, Gravity.BOTTOM));
        root.addView(empty, new FrameLayout.LayoutParams(200, 0));
        screen.setContentView(root);
        // An array so the lambdas can increment it. Both overlays share this one counter.
        int[] done = {0};
        // no first target: the second step's text shows, its panel above the target in the lower half
        root.addView(new HelpOverlayView(screen, new ArrayList<>(Arrays.asList(null, low)), () -> done[0]++,
                new ArrayList<>(Arrays.asList("one", "two"))));
        Catalogue.idle(1);
        // Child 2 is the overlay, after low at 0 and empty at 1.
        TextView text = find(root.getChildAt(2), TextView.class);
        assertTrue(text.isShown());
        assertEquals("two", text.getText().toString());
        int[] panel = new int[2], target = new int[2];
        ((View) text.getParent()).getLocationInWindow(panel);
        low.getLocationInWindow(target);
        // The panel's bottom is its window y plus its height. It must not pass the target's top,
        // so the panel sits above the target.
        int bottom = panel[1] + ((View) text.getParent()).getHeight();
        assertTrue(bottom + " > " + target[1], bottom <= target[1]);
        // a target of no height ends the help once, however often the screen is laid out again
        root.addView(new HelpOverlayView(screen, new ArrayList<>(Arrays.asList(empty)), () -> done[0]++,
                new ArrayList<>(Arrays.asList("three"))));
        Catalogue.idle(1);
        root.requestLayout();
        Catalogue.idle(1);
        // Both overlays share the counter, so 1 means the first overlay has not ended and the
        // second ended exactly once despite the extra layout.
        assertEquals(1, done[0]);
    }

    @Test
    public void ratePromptAfterTheCountOfPlaysHandsTheStoreLinkToTheSystem() throws Exception {
        PreferenceData.getInstance().setBooleanData("subscribeUserKey", true);
        CategoryFragment fragment = open("english-us", false);
        tapCategory(RHYMES);
        tap(fragment, "Row Row Row Your Boat", R.id.cat_root);
        Intent player = shadowOf(activity).getNextStartedActivity();
        // Sets the play count before the player returns, so the return is what prompts for a
        // rating.
        PreferenceData.getInstance().setData("NO_OF_TIMES_VIEWED", 5);
        // Returns from the player with result code 202.
        shadowOf(activity).receiveResult(player, 202, null);
        Catalogue.idle(2);
        // The rating dialog's second button must hand a view intent with the app's package to the
        // system.
        press(R.id.txt_activeinternet_connectnow_button2);
        Intent store = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertTrue(store.getDataString(), store.getDataString().contains(activity.getPackageName()));
    }

    // --- the user's taps

    private List<String> strip() {
        ViewGroup strip = activity.findViewById(R.id.category_items_lyt);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < strip.getChildCount(); i++) {
            // The first text in each strip item, shown or not. get(0) throws if an item holds no
            // TextView.
            names.add(Catalogue.texts(strip.getChildAt(i), -2).get(0));
        }
        return names;
    }

    private void tapCategory(int index) {
        ViewGroup strip = activity.findViewById(R.id.category_items_lyt);
        View item = strip.getChildAt(index);
        // The item's centre in the strip's coordinates, because getLeft and the other getters are
        // relative to the parent.
        float x = (item.getLeft() + item.getRight()) / 2f, y = (item.getTop() + item.getBottom()) / 2f;
        long now = SystemClock.uptimeMillis();
        // Sends down and then up 50 ms later at the same point to the strip itself. This runs the
        // strip's own touch handling instead of a direct performClick.
        strip.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        strip.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        Catalogue.idle(2);
    }

    private void clickTab(int tag) {
        // The int is boxed to an Integer, so it matches only a tag equal to Integer 3 and not the
        // string "3".
        View tab = activity.findViewById(R.id.home_tab_header).findViewWithTag(tag);
        activity.onHeaderTabClick(tab);
        Catalogue.idle(2);
    }

    private static List<String> titles(CategoryFragment fragment) {
        return Catalogue.rows(fragment.mRecyclerView, R.id.video_tittle_txt);
    }

    private RecyclerView.ViewHolder tap(CategoryFragment fragment, String title, int viewId) {
        RecyclerView list = fragment.mRecyclerView;
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            // Scrolls each position into view and idles so its holder is laid out.
            // findViewHolderForAdapterPosition returns null for rows that are not laid out.
            list.scrollToPosition(i);
            Catalogue.idle(1);
            RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(i);
            TextView name = holder == null ? null : holder.itemView.findViewById(R.id.video_tittle_txt);
            // contentEquals compares the text as a CharSequence, regardless of its type.
            if (name != null && title.contentEquals(name.getText())) {
                holder.itemView.findViewById(viewId).performClick();
                Catalogue.idle(2);
                return holder;
            }
        }
        // No bound row had the title.
        throw new AssertionError("no row " + title);
    }

    /** The first button of the app's message dialog (ActiveInternetDialog). */
    private void confirm() {
        press(R.id.txt_activeinternet_connectnow_button1);
    }

    private void press(int button) {
        // Presses the button in the first ActiveInternetDialog the manager holds. It fails if none
        // is present.
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (f instanceof com.syvinor.nurseryrhymespro.dialog.ActiveInternetDialog) {
                ((DialogFragment) f).getDialog().findViewById(button).performClick();
                Catalogue.idle(2);
                return;
            }
        }
        throw new AssertionError("no dialog");
    }

    private static <T> T find(View view, Class<T> type) {
        // Depth-first, and the view itself is checked before its children. The first match in
        // child order wins, and the result is null if nothing matches.
        if (type.isInstance(view)) return type.cast(view);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T t = find(((ViewGroup) view).getChildAt(i), type);
                if (t != null) return t;
            }
        }
        return null;
    }
}
