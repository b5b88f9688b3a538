/*
 * Drives the parent settings screen the way a parent's taps would, with one test per group of
 * items, and checks what each item stores, opens or lays out. An item is found by its numeric pref
 * id. openSectionOf finds which section of SectionObj.loadSettings holds the id and taps that grid
 * tile, positionOf finds the row within the section, and tap or tapSwitch clicks the row or its
 * switch. The main looper is moved on by hand with idle after each tap, so work posted by the
 * click runs before the next check. A stub server started before each test answers the network
 * requests and is stopped after it.
 */
package com.syvinor.nurseryrhymespro.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Context;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.syvinor.nurseryrhymespro.R;
import com.syvinor.nurseryrhymespro.coloringbook.CbTestSupport;
import com.syvinor.nurseryrhymespro.coloringbook.adapter.ColoringPackAdapter;
import com.syvinor.nurseryrhymespro.coloringbook.fragment.ColorPackFragment;
import com.syvinor.nurseryrhymespro.fragment.AboutFragment;
import com.syvinor.nurseryrhymespro.fragment.CategoryFragment;
import com.syvinor.nurseryrhymespro.fragment.DownloadQualityFragment;
import com.syvinor.nurseryrhymespro.fragment.HelpScreenFragment;
import com.syvinor.nurseryrhymespro.fragment.LanguageFragment;
import com.syvinor.nurseryrhymespro.fragment.VideoLanguageFragment;
import com.syvinor.nurseryrhymespro.model.LanguageVO;
import com.syvinor.nurseryrhymespro.user.ActiveUserType;
import com.syvinor.nurseryrhymespro.fragment.ManageVideoFragment;
import com.syvinor.nurseryrhymespro.fragment.MoreAppsDialog;
import com.syvinor.nurseryrhymespro.fragment.PlaylistFragment;
import com.syvinor.nurseryrhymespro.model.AppConfig;
import com.syvinor.nurseryrhymespro.model.AppDataStore;
import com.syvinor.nurseryrhymespro.service.SoundService;
import com.syvinor.nurseryrhymespro.settings.obj.SectionObj;
import com.syvinor.nurseryrhymespro.utility.LockedVideoFilter;
import com.syvinor.nurseryrhymespro.utility.PreferenceData;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import app.layout.PlistManager;
import app.resources.ViewIds;
import server.StubServer;
import start.OnScreen;
import state.AppState;

/** The parent section (home → parent icon → gate → ManageSettingsActivity), each item by its SectionObj id. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp-land-mdpi")
public class ParentSectionTest {
    /**
     * Started fresh in open and stopped in stop, so each test gets its own server.
     */
    private StubServer server;
    /**
     * The activity built in open; every helper reads its views and its shadow's queue of started
     * activities.
     */
    private ManageSettingsActivity settings;

    /**
     * Runs before each test. The server's base URL is published through StubServer.SETTING, and
     * the catalogue and plist are loaded before the activity is built, so they are in place when
     * it is created.
     */
    @Before
    public void open() throws Exception {
        server = StubServer.start(0);
        System.setProperty(StubServer.SETTING, server.getBaseUrl());
        Catalogue.load("english-us", false);
        CbTestSupport.loadPlist(server);
        // as ConfigDataActivity.setConfigurationData stores it from the plist
        Map<?, ?> configuration = (Map<?, ?>) AppDataStore.getInstance().getPlistData().get("Configuration");
        // The privacy row is later checked against a fixed address, and this is the only place
        // where the test gives the app a privacy URL.
        AppConfig.getInstance().setPrivacyUrl(configuration.get("PrivacyUrl").toString());
        // setup takes the activity through create, start and resume; idle(500) then runs what
        // those steps posted.
        settings = Robolectric.buildActivity(ManageSettingsActivity.class).setup().get();
        idle(500);
    }

    /**
     * Runs after each test, whether it passed or failed.
     */
    @After
    public void stop() {
        server.stop();
    }

    @Test
    public void headerTilesAndRowsShowApartAndBackLeavesTheSettings() {
        // as the parent sees the settings: back, title and Parents in the header, above the tiles,
        // each tile's picture over its name
        RecyclerView grid = settings.findViewById(R.id.grid_recycler);
        // findViewHolderForAdapterPosition is null for a row that is not laid out, so both tile 0
        // and the last tile must be laid out once setup ends.
        View tile = grid.findViewHolderForAdapterPosition(0).itemView;
        OnScreen.assertShownApart(settings.findViewById(R.id.back_btn), settings.findViewById(R.id.header_title),
                settings.findViewById(R.id.id_logout_txt), tile.findViewById(ViewIds.gridId), tile.findViewById(ViewIds.title),
                grid.findViewHolderForAdapterPosition(grid.getAdapter().getItemCount() - 1).itemView);
        // a section's switch row: icon, name, what it does and the switch that takes the tap
        View music = openSectionOf(1012).findViewHolderForAdapterPosition(positionOf(1012)).itemView;
        OnScreen.assertShownApart(music.findViewById(ViewIds.resId), music.findViewById(ViewIds.title),
                music.findViewById(ViewIds.desc), music.findViewById(ViewIds.indicator));
        // back from the section to the tiles, and from the tiles out of the parent section
        settings.findViewById(R.id.back_btn).performClick();
        idle(600);
        assertTrue(settings.findViewById(R.id.gridHolder).isShown());
        settings.findViewById(R.id.back_btn).performClick();
        assertTrue(settings.isFinishing());
    }

    @Test
    public void manageVideosSubscriptionDownloadsPlaylistsVisibilityAndQuality() {
        // a paid parent: the video section lists its visibility row
        PreferenceData.getInstance().setBooleanData("subscribeUserKey", true);
        // the subscription tile opens the subscription screen straight away
        openSectionOf(1000);
        // No row is tapped for 1000, because the tile's click alone is expected to start
        // SubscriptionActivity; nextStarted takes that intent off the queue.
        assertEquals("com.syvinor.nurseryrhymespro.subscription.activity.SubscriptionActivity", nextStarted().getComponent().getClassName());

        tap(1001);
        assertTrue(shown() instanceof CategoryFragment);
        assertEquals(settings.getString(R.string.manage_video_downloads_title), title());
        // nothing of the catalogue's search shows over the downloads
        assertFalse(shown().requireView().findViewById(R.id.search_edit_layout).isShown());
        // Back pops the downloads page; the next tap's openSectionOf presses back once more if the
        // grid is still hidden.
        settings.onBackPressed();

        // visibility (offered to paid users): a hidden video leaves the catalogue
        tap(1003);
        assertTrue(String.valueOf(shown()), shown() instanceof ManageVideoFragment);
        RecyclerView list = shown().requireView().findViewById(ViewIds.id_show_hide_recycler_view);
        // as the parent sees it: search, language and category, show and hide above the list,
        // each video's name and its show/hide button apart on the screen
        View manage = shown().requireView();
        OnScreen.assertShownApart(manage.findViewById(ViewIds.id_show_search_lyt), manage.findViewById(ViewIds.id_lang_drop_down_text),
                manage.findViewById(ViewIds.id_cat_drop_down_txt), manage.findViewById(ViewIds.id_show_btn),
                manage.findViewById(ViewIds.id_show_hide_btn), list.getChildAt(0).findViewById(R.id.play_list_item_name_txt),
                list.getChildAt(0).findViewById(R.id.show_hide_btn_view));
        View row = item(list, 0);
        row.findViewById(R.id.show_hide_btn_view).performClick();
        idle(600);
        // One tap hides exactly one video, so the locked list holds a single id.
        assertEquals(1, AppDataStore.getInstance().getmLockedIDList().size());
        String hidden = AppDataStore.getInstance().getmLockedIDList().get(0);
        // Worked through the filter: ["x", hidden] loses the hidden id and leaves ["x"], so the
        // locked list is what removeLockedVideos filters on.
        ArrayList<String> catalogue = new ArrayList<>(List.of("x", hidden));
        assertEquals(List.of("x"), LockedVideoFilter.INSTANCE.removeLockedVideos(catalogue));
        settings.onBackPressed();

        // download quality: HD, then the confirm-each-time toggle
        tap(1004);
        assertTrue(shown() instanceof DownloadQualityFragment);
        // as the parent sees it: the title, the three qualities in rows (the chosen one ticked),
        // the free space, and the ask-before-download switch, apart on the screen
        View quality = shown().requireView();
        OnScreen.assertShownApart(quality.findViewById(ViewIds.sectionTitle), quality.findViewById(ViewIds.id_txt_options1),
                quality.findViewById(ViewIds.id_txt_options2), quality.findViewById(ViewIds.id_option_tick2),
                quality.findViewById(ViewIds.id_txt_options3), quality.findViewById(ViewIds.txt_avail_lbl),
                quality.findViewById(ViewIds.id_txt_options_switch), quality.findViewById(ViewIds.id_switch_btn));
        // opt_best_lyt stores "HD"; the ask-before-download preference starts off, and one tap on
        // its switch turns it on.
        shown().requireView().findViewById(ViewIds.opt_best_lyt).performClick();
        assertEquals("HD", PreferenceData.getInstance().getStringData("@selected_video_quality"));
        assertFalse(PreferenceData.getInstance().getBooleanData("show_download_dialog_preference_key"));
        shown().requireView().findViewById(ViewIds.id_switch_btn).performClick();
        assertTrue(PreferenceData.getInstance().getBooleanData("show_download_dialog_preference_key"));
        settings.onBackPressed();

        tap(1002);
        assertTrue(shown() instanceof PlaylistFragment);
        // as the parent sees it: a playlist's name over its count (both on its picture's lower
        // part, as the adapter places them), beside the next playlist
        idle(3000);
        RecyclerView lists = shown().requireView().findViewById(ViewIds.recyclerView);
        OnScreen.assertShownApart(lists.getChildAt(0).findViewById(R.id.txtPlistName), lists.getChildAt(0).findViewById(R.id.txtPlistDesc),
                lists.getChildAt(1));
    }

    @Test
    public void videoAndAppLanguageAreStoredAndTheAppLanguageChangesTheLocale() {
        // Video languages (1023) come first, then app language (1010), each reached again from the
        // grid through openSectionOf.
        tap(1023);
        assertTrue(shown() instanceof VideoLanguageFragment);
        RecyclerView videoLanguages = findFirst(shown().requireView(), RecyclerView.class);
        // as the parent sees it: each language's flag beside its name, the first two side by side
        OnScreen.assertShownApart(videoLanguages.getChildAt(0).findViewById(ViewIds.flag), videoLanguages.getChildAt(0).findViewById(ViewIds.txt),
                videoLanguages.getChildAt(1).findViewById(ViewIds.flag), videoLanguages.getChildAt(1).findViewById(ViewIds.txt));
        // Worked: tapping row 1 stores the set {"1"}, and after back the active language becomes
        // languageIdsList[1], the same index.
        item(videoLanguages, 1).performClick();
        idle(300);
        assertEquals(java.util.Set.of("1"), PreferenceData.getInstance().getStringSet("choosed_video_lag", new java.util.HashSet<>()));
        settings.onBackPressed();
        idle(600);
        assertEquals(LanguageVO.getInstance().languageIdsList[1], ActiveUserType.getLanguage());

        tap(1010);
        assertTrue(shown() instanceof LanguageFragment);
        RecyclerView appLanguages = findFirst(shown().requireView(), RecyclerView.class);
        OnScreen.assertShownApart(appLanguages.getChildAt(0).findViewById(ViewIds.flag), appLanguages.getChildAt(0).findViewById(ViewIds.txt),
                appLanguages.getChildAt(1).findViewById(ViewIds.flag), appLanguages.getChildAt(1).findViewById(ViewIds.txt));
        // Row 2 of the app languages gives the locale language "es" at once; after back, the
        // activity's own resources report the same locale.
        item(appLanguages, 2).performClick();
        idle(300);
        assertEquals("es", ActiveUserType.getLocaleLanguage());
        settings.onBackPressed();
        idle(600);
        assertEquals("es", settings.getResources().getConfiguration().getLocales().get(0).getLanguage());
    }

    @Test
    public void musicAndSoundEffectsAreSwitchedStoredAndObeyed() {
        // Both switches start on, so each first tapSwitch is a known change from on to off.
        PreferenceData.getInstance().setBooleanData("Game_music_key", true);
        PreferenceData.getInstance().setBooleanData("Game_sound_key", true);
        tapSwitch(1012);
        assertFalse(PreferenceData.getInstance().getBooleanData("Game_music_key"));
        // The music switch also clears AppState.IsStartBgMusic, and a second tap restores both the
        // preference and the flag.
        assertFalse(AppState.IsStartBgMusic);
        tapSwitch(1012);
        assertTrue(PreferenceData.getInstance().getBooleanData("Game_music_key"));
        assertTrue(AppState.IsStartBgMusic);

        tapSwitch(1013);
        assertFalse(PreferenceData.getInstance().getBooleanData("Game_sound_key"));
        // no effect plays any more
        clearStartedServices();
        SoundService.Companion.playSound(settings, R.raw.click2);
        assertEquals(null, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService());
        tapSwitch(1013);
        assertTrue(PreferenceData.getInstance().getBooleanData("Game_sound_key"));
        // Drained again, so the SoundService seen next comes from this call now that sounds are
        // back on.
        clearStartedServices();
        SoundService.Companion.playSound(settings, R.raw.click2);
        assertEquals(SoundService.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService().getComponent().getClassName());
    }

    @Test
    public void learningProgressDesignPacksFreeDrawsAndTimerOpenTheirScreens() throws IOException {
        // These three rows start activities rather than showing a fragment; each nextStarted takes
        // one intent off the queue, so the checks see them in order.
        tap(1005);
        assertEquals("com.syvinor.nurseryrhymespro.learning.activity.LearnParentActivity", nextStarted().getComponent().getClassName());
        tap(1006);
        assertEquals("com.syvinor.nurseryrhymespro.learning.activity.ProgressReportActivity", nextStarted().getComponent().getClassName());
        tap(1009);
        assertEquals("com.syvinor.nurseryrhymespro.timer.AppTimerActivity", nextStarted().getComponent().getClassName());

        // as the parental gate leaves it, so the pack rows offer their downloads
        ActiveUserType.setParentMode(true);
        // Pack rows (1007) open ColorPackFragment with isCBPack true and the mCBRefData argument;
        // free draws (1008) open the same fragment with isCBPack false.
        tap(1007);
        assertTrue(shown() instanceof ColorPackFragment);
        assertTrue(shown().requireArguments().getBoolean("isCBPack"));
        assertNotNull(shown().requireArguments().getSerializable("mCBRefData"));
        // the server's packs are listed
        RecyclerView packs = shown().requireView().findViewById(R.id.recycleview);
        // Rows 0 and 1 hold the server's first two packs in order: Animals, then Vehicles.
        assertEquals("Animals", ((ColoringPackAdapter.PackViewHolder) packs.getChildViewHolder(item(packs, 0))).mTittleText.getText().toString());
        assertEquals("Vehicles", ((ColoringPackAdapter.PackViewHolder) packs.getChildViewHolder(item(packs, 1))).mTittleText.getText().toString());
        // the first pack's name and its download button, and the next pack's name and picture, apart
        ColoringPackAdapter.PackViewHolder animals = (ColoringPackAdapter.PackViewHolder) packs.getChildViewHolder(item(packs, 0));
        OnScreen.assertShownApart(animals.mTittleText, animals.mPackDownLoadBtn, item(packs, 1).findViewById(R.id.title_tv),
                item(packs, 1).findViewById(R.id.image));
        // Parent mode is switched back off before the free-draw check.
        ActiveUserType.setParentMode(false);
        settings.onBackPressed();
        idle(500);
        // a saved free draw is listed
        new File(PlistManager.getInstance().getSavedDrawingDir(settings), "Draw_1.PNG").createNewFile();
        tap(1008);
        assertTrue(shown() instanceof ColorPackFragment);
        assertFalse(shown().requireArguments().getBoolean("isCBPack"));
        RecyclerView draws = shown().requireView().findViewById(R.id.recycleview);
        item(draws, 0);
        assertEquals(1, draws.getAdapter().getItemCount());
    }

    @Test
    public void generalItemsShowFeaturesAboutPrivacyRateShareAndMoreApps() {
        // online
        ConnectivityManager connectivity = (ConnectivityManager) settings.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The connectivity shadow now reports a connected Wi-Fi network, which the items that need
        // to be online check for.
        shadowOf(connectivity).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));

        tap(1022);
        // The help screen goes into containerHelp, not the container that shown() reads, so it is
        // looked up directly.
        Fragment help = settings.getSupportFragmentManager().findFragmentById(R.id.containerHelp);
        assertTrue(help instanceof HelpScreenFragment);
        // the close button, with its picture, apart from the page dots at the bottom
        View features = help.requireView();
        assertNotNull(((android.widget.ImageView) features.findViewById(R.id.id_help_screen_close_btn)).getDrawable());
        OnScreen.assertShownApart(features.findViewById(R.id.id_help_screen_close_btn), features.findViewById(R.id.id_indicator_layout));
        settings.onBackPressed();
        idle(500);

        tap(1019);
        assertTrue(shown() instanceof AboutFragment);
        WebView about = findFirst(shown().requireView(), WebView.class);
        // The shadow records the last URL the WebView was asked to load, and it must equal the
        // about_url string.
        assertEquals(settings.getString(R.string.about_url), shadowOf(about).getLastLoadedUrl());
        // the page lies in its area below the header, where the layout centres it (the host's WebView takes no
        // frame: its browser sets none)
        assertSame(shown().requireView().findViewById(R.id.content_area), about.getParent());
        settings.onBackPressed();
        idle(500);

        tap(1018);
        // The privacy row opens an ACTION_VIEW intent on the URL stored in open.
        Intent privacy = nextStarted();
        assertEquals(Intent.ACTION_VIEW, privacy.getAction());
        assertEquals("https://privacy.example/kidsong/privacy.html", privacy.getDataString());

        tap(1017);
        // Rate (1017) opens a market: link for this package; share (1015) wraps its text in a
        // chooser, so chosen unwraps it first.
        assertEquals("market://details?id=" + settings.getPackageName(), nextStarted().getDataString());
        tap(1015);
        assertEquals("https://play.google.com/store/apps/details?id=" + settings.getPackageName(),
                chosen(nextStarted()).getStringExtra(Intent.EXTRA_TEXT));

        // a mail app: compose for mailto: and for message/rfc822
        installMailApp();
        tap(1016);
        Intent support = chosen(nextStarted());
        assertEquals("support@company.example", support.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        assertTrue(support.getStringExtra(Intent.EXTRA_SUBJECT).startsWith("Sample Kids App: Android - V"));
        // 1106 is the feedback row: a different address, a subject starting "Feedback - " and the
        // feedback string as its text.
        tap(1106);
        Intent feedback = chosen(nextStarted());
        assertEquals("support@app.example", feedback.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        assertTrue(feedback.getStringExtra(Intent.EXTRA_SUBJECT).startsWith("Feedback - "));
        assertEquals(settings.getString(R.string.manage_parents_feedback), feedback.getStringExtra(Intent.EXTRA_TEXT));

        tap(1020);
        assertTrue(shown() instanceof MoreAppsDialog);
        // the apps come from the server on another thread: wait for them
        for (int i = 0; i < 100 && ((TextView) shown().requireView().findViewById(ViewIds.id_apps_brand_name)).length() == 0; i++) {
            idle(100);
            java.util.concurrent.locks.LockSupport.parkNanos(20_000_000L);
        }
        idle(2000);
        // the app's picture, names, description, GET, the back button, the list of apps and the next arrow show apart
        View apps = shown().requireView();
        assertNotNull(((android.widget.ImageView) apps.findViewById(R.id.id_close_btn)).getDrawable());
        start.OnScreen.assertShownApart(apps.findViewById(R.id.id_close_btn), apps.findViewById(R.id.thumb), apps.findViewById(R.id.id_apps_brand_name),
                apps.findViewById(R.id.id_apps_title), apps.findViewById(R.id.id_apps_desc), apps.findViewById(R.id.action_btn),
                apps.findViewById(R.id.recycler), apps.findViewById(R.id.next));
        // The shown app's title, from the server's answer, is expected to read STORY TIME.
        assertEquals("STORY TIME", ((TextView) shown().requireView().findViewById(ViewIds.id_apps_title)).getText().toString());
    }

    // ---- the user's taps: a grid tile, then a row of its section ----

    private void tap(int prefId) {
        // Opens the section holding prefId, clicks that row and gives the click 600 ms; rows of
        // section 1100 can't be reached this way, since openSectionOf returns no list for it.
        RecyclerView rows = openSectionOf(prefId);
        itemWithPref(rows, prefId).performClick();
        idle(600);
    }

    private void tapSwitch(int prefId) {
        RecyclerView rows = openSectionOf(prefId);
        // Clicks the row's indicator switch rather than the row itself.
        itemWithPref(rows, prefId).findViewById(ViewIds.indicator).performClick();
        idle(600);
    }

    private RecyclerView openSectionOf(int prefId) {
        // A hidden grid means a section or page is open; a single back is expected to bring the
        // grid back before a tile is tapped.
        if (!(settings.findViewById(R.id.gridHolder).getVisibility() == View.VISIBLE)) {
            settings.onBackPressed();
            idle(600);
        }
        // Grid tiles are taken to follow loadSettings order, so section index i is clicked as grid
        // position i, and the first section holding prefId is the one opened.
        List<SectionObj> sections = SectionObj.Companion.loadSettings(settings);
        for (int i = 0; i < sections.size(); i++) {
            for (Object pref : sections.get(i).getPrefs()) {
                if (prefId(pref) == prefId) {
                    item(settings.findViewById(R.id.grid_recycler), i).performClick();
                    idle(600);
                    // Settings id 1100 has no row list to return, so callers get null and only the
                    // tile's click counts.
                    if (sections.get(i).getSettId() == 1100) return null;
                    return findFirst(settings.findViewById(R.id.sectionLayout), RecyclerView.class);
                }
            }
        }
        throw new AssertionError("no section holds " + prefId);
    }

    private View itemWithPref(RecyclerView rows, int prefId) {
        return item(rows, positionOf(prefId));
    }

    private int positionOf(int prefId) {
        // Every section is scanned and the last one holding prefId supplies the list; for example,
        // a pref third in its section gives row 2.
        List<?> prefs = null;
        for (SectionObj s : SectionObj.Companion.loadSettings(settings)) {
            for (Object p : s.getPrefs()) if (prefId(p) == prefId) prefs = s.getPrefs();
        }
        for (int i = 0; i < prefs.size(); i++) {
            if (prefId(prefs.get(i)) == prefId) return i;
        }
        throw new AssertionError(String.valueOf(prefId));
    }

    private static int prefId(Object pref) {
        try {
            // Prefs are held as plain Objects, so getId is called by reflection and its boxed
            // result is unboxed by the cast; any failure, such as a class with no getId, becomes a
            // test failure.
            return (int) pref.getClass().getMethod("getId").invoke(pref);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    private static View item(RecyclerView list, int position) {
        // Measured 1280 px wide (the w1280dp screen at mdpi, one pixel per dp) and at most 4000 px
        // tall, then laid out, so every row that fits has a holder; a row past that height has
        // none and fails assertNotNull.
        list.measure(View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.AT_MOST));
        list.layout(0, 0, 1280, list.getMeasuredHeight());
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position);
        assertNotNull("no row " + position, holder);
        return holder.itemView;
    }

    private Fragment shown() {
        // Pages opened from a section row are looked up in R.id.container.
        return settings.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    private String title() {
        return ((TextView) settings.findViewById(R.id.header_title)).getText().toString();
    }

    private Intent nextStarted() {
        // Each call takes one intent off the shadow's queue of started activities, so calls match
        // starts in order; an empty queue fails the test.
        Intent intent = shadowOf(settings).getNextStartedActivity();
        assertNotNull(intent);
        return intent;
    }

    private static Intent chosen(Intent chooser) {
        // Share and mail rows wrap their intent in a chooser, and the wrapped intent sits in
        // EXTRA_INTENT.
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        return chooser.getParcelableExtra(Intent.EXTRA_INTENT);
    }

    private static void installMailApp() {
        // A made-up mail app: one compose activity in the shadow package manager, matched by
        // SENDTO with a mailto: scheme and by SEND with type message/rfc822, both in the default
        // category.
        ComponentName compose = new ComponentName("com.example.mail", "com.example.mail.Compose");
        IntentFilter mailto = new IntentFilter(Intent.ACTION_SENDTO);
        mailto.addCategory(Intent.CATEGORY_DEFAULT);
        mailto.addDataScheme("mailto");
        IntentFilter send = new IntentFilter(Intent.ACTION_SEND);
        send.addCategory(Intent.CATEGORY_DEFAULT);
        try {
            // addDataType throws a checked exception for a malformed type, so any failure in
            // registering becomes a test failure.
            send.addDataType("message/rfc822");
            shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(compose);
            shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(compose, mailto);
            shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(compose, send);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    private static void clearStartedServices() {
        // Each getNextStartedService call removes one entry, so the empty loop drains the queue
        // until it returns null.
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService() != null) { }
    }

    static <T extends View> T findFirst(View view, Class<T> type) {
        // Depth-first, parent before children: the view itself is checked first, then the first
        // match in child order is returned, and null comes back when nothing under view matches.
        if (type.isInstance(view)) return type.cast(view);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = findFirst(((ViewGroup) view).getChildAt(i), type);
                if (found != null) return found;
            }
        }
        return null;
    }

    private static void idle(long millis) {
        // idleFor moves the main looper's clock on by millis and runs every task due in that span,
        // without waiting in real time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }
}
