/*
 * Tests the playlist features of the category screen against the stub server and the app's Room
 * database. Rows are stored on a separate thread with store, the screen is opened through
 * Catalogue, and saved state is read back with restart, which drops the database singleton and
 * reopens it so that the read comes from a fresh open. The tests cover the list of default and
 * user playlists, playing one, and editing and deleting through the view model. They also cover
 * the parent's playlist editor and card menu, adding a catalogue video to a playlist, and start-up
 * pruning of ids the catalogue lacks.
 */
package com.syvinor.nurseryrhymespro.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ExpandableListView;

import androidx.recyclerview.widget.RecyclerView;

import com.syvinor.nurseryrhymespro.R;
import com.syvinor.nurseryrhymespro.activity.Catalogue;
import com.syvinor.nurseryrhymespro.activity.CategoryActivity;
import com.syvinor.nurseryrhymespro.activity.VideoPlayerActivity;
import com.syvinor.nurseryrhymespro.roomdb.AppDatabase;
import com.syvinor.nurseryrhymespro.roomdb.MyListModel;
import com.syvinor.nurseryrhymespro.roomdb.MyListViewModel;
import com.syvinor.nurseryrhymespro.user.ActiveUserType;
import com.syvinor.nurseryrhymespro.utility.PreferenceData;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import app.resources.ViewIds;
import server.StubServer;
import start.OnScreen;

/** Playlists, from the video screen's playlist tab. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp-land-mdpi")
public class PlaylistFragmentTest {
    /**
     * The server is started before each test and stopped after it; activity is set by
     * openPlaylists or by a test that opens the screen itself, and tapRow and several tests read
     * it.
     */
    private StubServer server;
    private CategoryActivity activity;

    /** The app keeps one open borrow_db per process: a new process (test) opens its own. */
    private static void forgetDatabase() throws Exception {
        // Clearing the private static INSTANCE by reflection leaves no instance for the next
        // getDatabase call to reuse.
        java.lang.reflect.Field field = AppDatabase.class.getDeclaredField("INSTANCE");
        field.setAccessible(true);
        field.set(null, null);
    }

    @Before
    public void startServer() throws Exception {
        // Done before anything opens the database, so a test never sees an instance left by an
        // earlier test.
        forgetDatabase();
        server = StubServer.start(0);
        System.setProperty(StubServer.SETTING, server.getBaseUrl());
    }

    @After
    public void stopServer() {
        // Parent mode is set through a static call in some tests and reset here so that it does
        // not carry into the next test.
        ActiveUserType.setParentMode(false);
        server.stop();
    }

    private RecyclerView openPlaylists() throws Exception {
        Catalogue.load("english-us", false);
        activity = Catalogue.open().get();
        // The header child tagged 2 is taken to be the playlist tab.
        activity.onHeaderTabClick(activity.findViewById(R.id.home_tab_header).findViewWithTag(2));
        Catalogue.idle(3);
        RecyclerView list = activity.findViewById(R.id.playlist_container).findViewById(ViewIds.recyclerView);
        // the rows come when Room's query, run on its own thread, posts its answer to the main looper
        for (int i = 0; i < 100 && list.getAdapter().getItemCount() == 0; i++) {
            // Runs up to 100 rounds of a 100 ms sleep plus a main-looper drain, about ten seconds,
            // and stops at the first non-empty adapter.
            Thread.sleep(100);
            shadowOf(android.os.Looper.getMainLooper()).idle();
        }
        // No error is raised if the wait runs out; the list is returned as it stands.
        return list;
    }

    /** Room refuses the main thread: the database work of a test runs on its own thread. */
    static void store(MyListModel list) throws Exception {
        // join blocks until the insert returns, so the row exists before the screen is opened.
        Thread t = new Thread(() -> AppDatabase.getDatabase().myPlayListModel().addBorrow(list));
        t.start();
        t.join();
    }

    @Test
    public void listShowsTheDefaultAndTheUsersPlaylists() throws Exception {
        store(new MyListModel("Bedtime", new ArrayList<>(Arrays.asList("NR_US_01", "NR_US_02")), false,
                Calendar.getInstance().getTime()));
        RecyclerView list = openPlaylists();
        List<String> names = Catalogue.rows(list, R.id.txtPlistName);
        // containsAll allows other rows and any order; the default RECOMMENDED and POPULAR lists
        // appear alongside the stored one.
        assertTrue(names.toString(), names.containsAll(Arrays.asList("RECOMMENDED", "POPULAR", "Bedtime")));
        // a playlist's picture, with its name and count under it, in its panel
        View row = list.findViewHolderForAdapterPosition(0).itemView;
        OnScreen.assertShownApart(row.findViewById(R.id.plist_image_view), row.findViewById(R.id.txtPlistName),
                row.findViewById(R.id.txtPlistDesc));
    }

    @Test
    public void aPlaylistPlaysItsVideos() throws Exception {
        // A subscribed user, so the tap on the playlist is expected to start the player.
        com.syvinor.nurseryrhymespro.utility.PreferenceData.getInstance().setBooleanData("subscribeUserKey", true);
        store(new MyListModel("Bedtime", new ArrayList<>(Arrays.asList("NR_US_02", "NR_US_03")), false,
                Calendar.getInstance().getTime()));
        RecyclerView list = openPlaylists();
        tapRow(list, "Bedtime");
        Intent player = shadowOf(activity).getNextStartedActivity();
        assertEquals(VideoPlayerActivity.class.getName(), player.getComponent().getClassName());
        // The player gets the playlist's ids in their stored order inside the player_property
        // bundle.
        assertEquals(Arrays.asList("NR_US_02", "NR_US_03"), player.getBundleExtra("player_property").getStringArrayList("myPlaylist"));
    }

    @Test
    public void playlistChangesAreStoredAndOutliveARestart() throws Exception {
        Catalogue.load("english-us", false);
        // The view model is built directly on the application, with no screen open.
        MyListViewModel model = new MyListViewModel(RuntimeEnvironment.getApplication());
        MyListModel list = new MyListModel("Car songs", new ArrayList<>(Arrays.asList("NR_US_01", "NR_US_04")), false,
                Calendar.getInstance().getTime());
        model.addBorrow(list);
        // restart reopens the database, so finding one row here shows that the insert was stored.
        List<MyListModel> stored = restart();
        assertEquals(1, stored.size());

        MyListModel saved = stored.get(0);
        saved.setListName("Road trip");
        saved.setVideoListName(new ArrayList<>(Arrays.asList("NR_US_04", "NR_US_01")));
        // update keeps the row's id, so after the next restart the single row at index 0 carries
        // both changes.
        model.update(saved);
        stored = restart();
        assertEquals("Road trip", stored.get(0).getListName());
        assertEquals(Arrays.asList("NR_US_04", "NR_US_01"), stored.get(0).getVideoListName());

        model.deleteItem(stored.get(0));
        // After the delete, a fresh open of the database finds the table empty.
        assertTrue(restart().isEmpty());
    }

    @Test
    public void aParentMakesAPlaylistInTheEditorFromTheCreateRow() throws Exception {
        PreferenceData.getInstance().setBooleanData("subscribeUserKey", true);
        PreferenceData.getInstance().setBooleanData("freeUserKey", false);
        ActiveUserType.setParentMode(true);
        // In parent mode the row at position 0 opens the editor, the fragment then shown in
        // playlist_container.
        openPlaylists().findViewHolderForAdapterPosition(0).itemView.performClick();
        Catalogue.idle(2);
        View editor = activity.getSupportFragmentManager().findFragmentById(R.id.playlist_container).requireView();
        ExpandableListView videos = editor.findViewById(R.id.id_expandable_list_view);
        // Expanding group 0 turns its children into list items; with the group header at flat
        // position 0, its first video sits at position 1 for the click below.
        videos.expandGroup(0);
        Catalogue.idle(1);
        // the first category's first video, then the create button
        videos.performItemClick(videos.getChildAt(1), 1, 0);
        Catalogue.idle(1);
        // the left half's language box and search button over the video list; the right half: the title row,
        // the playlist's rows under their top cap, Cancel and Create under them
        OnScreen.assertShownApart(editor.findViewById(R.id.id_lang_txt_lyt), editor.findViewById(R.id.id_search_round_lyt), videos,
                editor.findViewById(R.id.playlist_title), editor.findViewById(R.id.id_edit_img),
                editor.findViewById(R.id.id_top_head), editor.findViewById(R.id.my_recycler_view),
                editor.findViewById(R.id.id_cancel_playlist), editor.findViewById(R.id.id_create_playlist));
        // The create button is pressed by touch events; the playlist is expected to hold only
        // NR_US_02, the video chosen above.
        press(editor.findViewById(R.id.id_create_playlist));
        Catalogue.idle(2);
        assertEquals(Arrays.asList("NR_US_02"), restart().get(0).getVideoListName());
    }

    @Test
    public void aParentOpensAPlaylistFromItsCardMenu() throws Exception {
        PreferenceData.getInstance().setBooleanData("subscribeUserKey", true);
        ActiveUserType.setParentMode(true);
        store(new MyListModel("Bedtime", new ArrayList<>(Arrays.asList("NR_US_01", "NR_US_02")), false,
                Calendar.getInstance().getTime()));
        // row searches by the name text, so the card is found whatever order the adapter gives.
        RecyclerView.ViewHolder card = row(openPlaylists(), R.id.txtPlistName, "Bedtime");
        card.itemView.findViewById(R.id.pop_up_text).performClick();
        Catalogue.idle(1);
        // The card's popup window is read from its view holder to reach the menu's items.
        View menu = ((com.syvinor.nurseryrhymespro.adapter.PlaylistAdapter2.PlaylistViewHolder) card).getPopupWindow().getContentView();
        // Show, then Edit under it
        OnScreen.assertShownApart(menu.findViewById(R.id.id_download_txt), menu.findViewById(R.id.id_fav_txt));
        // The Show item replaces the list in playlist_container with the playlist's own view.
        menu.findViewById(R.id.id_download_txt).performClick();
        Catalogue.idle(2);
        View shown = activity.getSupportFragmentManager().findFragmentById(R.id.playlist_container).requireView();
        View video = ((RecyclerView) shown.findViewById(R.id.id_playlist_recycler_list)).getChildAt(0);
        OnScreen.assertShownApart(shown.findViewById(R.id.id_my_playlist_text), shown.findViewById(R.id.id_shuffle_btn),
                shown.findViewById(R.id.playlist_play_all), video.findViewById(R.id.id_playlist_thumb_parent),
                video.findViewById(R.id.id_playlist_video_text), video.findViewById(R.id.id_playlist_video_length));
    }

    /** Waits for the view model's background writes, then reads the table from a fresh open of borrow_db. */
    private static List<MyListModel> restart() throws Exception {
        // Ten rounds of a 100 ms sleep and a looper drain give the background writes about a
        // second to finish.
        for (int i = 0; i < 10; i++) {
            Thread.sleep(100);
            Catalogue.idle(1);
        }
        forgetDatabase();
        List<MyListModel> out = new ArrayList<>();
        Thread t = new Thread(() -> {
            // Ids come from a raw query ordered by id, and each row is then loaded through the
            // DAO, so index 0 is the lowest id.
            android.database.Cursor c = AppDatabase.getDatabase().query("SELECT id FROM MyListModel ORDER BY id", null);
            while (c.moveToNext()) {
                out.add(AppDatabase.getDatabase().myPlayListModel().getItembyId(c.getString(0)));
            }
            c.close();
        });
        // The list is filled on its own thread; join makes it complete before it is returned.
        t.start();
        t.join();
        return out;
    }

    @Test
    public void aVideoIsAddedToAPlaylistFromTheCatalogue() throws Exception {
        store(new MyListModel("Bedtime", new ArrayList<>(Arrays.asList("NR_US_01")), false,
                Calendar.getInstance().getTime()));
        Catalogue.load("english-us", false);
        activity = Catalogue.open().get();
        // the row's menu, then its "add to playlist" item
        RecyclerView videos = activity.categoryFragment.mRecyclerView;
        // The catalogue row is found by its title text; its menu, and then that menu's playlist
        // item, open the add-to-playlist popup.
        RecyclerView.ViewHolder row = row(videos, R.id.video_tittle_txt, "Five Little Ducks");
        row.itemView.findViewById(R.id.pop_up_text).performClick();
        ((com.syvinor.nurseryrhymespro.adapter.CategoryAdapter.VideoViewHolder) row).getPopupWindow()
                .getContentView().findViewById(R.id.playlist_txt).performClick();
        Catalogue.idle(2);
        View popup = activity.getSupportFragmentManager().findFragmentByTag("AddToPlaylistFragment").requireView();
        RecyclerView lists = popup.findViewById(R.id.recyclerView);
        // id -1 matches the row view itself, which must be a TextView reading Bedtime.
        RecyclerView.ViewHolder bedtime = row(lists, -1, "Bedtime");
        // a new playlist: title and close at the top, the create row over the list at the left; at the right the video's name, label, new name, pencil, Cancel and Save
        OnScreen.assertShownApart(popup.findViewById(R.id.playlist_title), popup.findViewById(R.id.song_header_txt),
                popup.findViewById(R.id.id_close_btn), popup.findViewById(R.id.create_playlist), lists,
                popup.findViewById(R.id.add_or_create_txt), popup.findViewById(R.id.Edit_playlist_title),
                popup.findViewById(R.id.id_edit_img), popup.findViewById(R.id.id_cancel_playlist), popup.findViewById(R.id.id_create_playlist));
        bedtime.itemView.performClick();
        Catalogue.idle(1);
        // an existing playlist: its name at the right over Cancel and Save
        OnScreen.assertShownApart(lists, popup.findViewById(R.id.add_or_create_txt), popup.findViewById(R.id.Edit_playlist_title),
                popup.findViewById(R.id.id_cancel_playlist), popup.findViewById(R.id.id_create_playlist));
        press(popup.findViewById(R.id.id_create_playlist));
        Catalogue.idle(2);
        // The chosen video is appended after the playlist's NR_US_01, giving the two ids in that
        // order.
        assertEquals(Arrays.asList("NR_US_01", "NR_US_03"), restart().get(0).getVideoListName());
    }

    /** A press of the app's CustomButtonView, which answers touches rather than clicks. */
    private static void press(View button) {
        // The event coordinates 1,1 sit just inside the button's top-left corner, with the down
        // and the up 50 ms apart.
        long now = android.os.SystemClock.uptimeMillis();
        button.dispatchTouchEvent(android.view.MotionEvent.obtain(now, now, android.view.MotionEvent.ACTION_DOWN, 1, 1, 0));
        button.dispatchTouchEvent(android.view.MotionEvent.obtain(now, now + 50, android.view.MotionEvent.ACTION_UP, 1, 1, 0));
    }

    /** The bound row whose text (view id, or the row itself for -1) reads name. */
    private static RecyclerView.ViewHolder row(RecyclerView list, int id, String name) {
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            // Scrolling to each position first gets its holder bound, since
            // findViewHolderForAdapterPosition returns null for rows that are not laid out.
            list.scrollToPosition(i);
            Catalogue.idle(1);
            RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(i);
            // A null holder, a missing view or a view that is not a TextView is passed over; if no
            // position matches, an AssertionError names the row.
            View text = holder == null ? null : id == -1 ? holder.itemView : holder.itemView.findViewById(id);
            if (text instanceof android.widget.TextView && name.contentEquals(((android.widget.TextView) text).getText())) {
                return holder;
            }
        }
        throw new AssertionError("no row " + name);
    }

    @Test
    public void startUpDropsTheIdsOfVideosTheCatalogueNoLongerHas() throws Exception {
        store(new MyListModel("Bedtime", new ArrayList<>(Arrays.asList("NR_US_01", "NR_US_GONE")), false,
                Calendar.getInstance().getTime()));
        // ConfigLoad.run stands for start-up: after it, the stored playlist keeps only the ids the
        // catalogue has.
        com.syvinor.nurseryrhymespro.ConfigLoad.run();
        assertEquals(Arrays.asList("NR_US_01"), restart().get(0).getVideoListName());
    }

    private void tapRow(RecyclerView list, String name) {
        // The same scan as row, but fixed to the playlist name view; it taps the match and waits
        // before returning.
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            list.scrollToPosition(i);
            Catalogue.idle(1);
            RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(i);
            android.widget.TextView text = holder == null ? null : holder.itemView.findViewById(R.id.txtPlistName);
            if (text != null && name.contentEquals(text.getText())) {
                holder.itemView.performClick();
                Catalogue.idle(2);
                return;
            }
        }
        throw new AssertionError("no playlist " + name);
    }
}
