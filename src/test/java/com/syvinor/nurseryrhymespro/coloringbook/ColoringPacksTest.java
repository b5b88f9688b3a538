/*
 * Exercises the coloring-pack list inside the coloring-book home screen, backed by the stub
 * server. The one test checks that the list's two packs show their titles and pictures apart, and
 * that a tap on the locked pack goes to the subscription screen. It then downloads and unpacks the
 * free pack and opens its pages screen, deletes the pack's folder through the fragment's dialog
 * callbacks, and checks the download view shown for a tap while offline. The steps share the
 * activity, the fragment and the two view holders, so their order matters.
 */
package com.syvinor.nurseryrhymespro.coloringbook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.syvinor.nurseryrhymespro.R;
import com.syvinor.nurseryrhymespro.coloringbook.activity.CBHomeActivity;
import com.syvinor.nurseryrhymespro.coloringbook.adapter.ColoringPackAdapter;
import com.syvinor.nurseryrhymespro.coloringbook.fragment.ColorPackFragment;
import com.syvinor.nurseryrhymespro.learning.activity.LearnChildDemoActivity;
import com.syvinor.nurseryrhymespro.model.AppDataStore;
import com.syvinor.nurseryrhymespro.subscription.activity.SubscriptionActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;

import app.layout.PlistManager;
import server.StubServer;
import start.OnScreen;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp-land-mdpi")
public class ColoringPacksTest {
    private StubServer server;

    @Before
    public void start() throws Exception {
        server = StubServer.start(0);
        System.setProperty(StubServer.SETTING, server.getBaseUrl());
        CbTestSupport.loadPlist(server);
    }

    @After
    public void stop() {
        server.stop();
    }

    @Test
    public void packsListDownloadOpenDeleteAndLockedPackAsksForSubscription() throws Exception {
        CBHomeActivity activity = Robolectric.buildActivity(CBHomeActivity.class).setup().get();
        CbTestSupport.runUntil(() -> false, 2);
        ColorPackFragment packs = new ColorPackFragment();
        activity.callFragment(packs);
        // The list is ready when the fragment has a view and the recycler holds two bound rows,
        // positions 0 and 1 being used below.
        assertTrue(CbTestSupport.runUntil(() -> packs.getView() != null
                && ((RecyclerView) packs.getView().findViewById(R.id.recycleview)).getChildCount() == 2, 10));
        RecyclerView list = packs.getView().findViewById(R.id.recycleview);
        ColoringPackAdapter.PackViewHolder animals = (ColoringPackAdapter.PackViewHolder) list.findViewHolderForAdapterPosition(0);
        ColoringPackAdapter.PackViewHolder vehicles = (ColoringPackAdapter.PackViewHolder) list.findViewHolderForAdapterPosition(1);
        assertEquals("Animals", animals.mTittleText.getText().toString());
        assertEquals("Vehicles", vehicles.mTittleText.getText().toString());
        // the header's title, and each pack's title above its picture
        OnScreen.assertShownApart(packs.getView().findViewById(R.id.learning_header_view).findViewById(R.id.title),
                animals.mTittleText, animals.itemView.findViewById(R.id.image), vehicles.mTittleText, vehicles.itemView.findViewById(R.id.image));

        // a locked pack: the unpaid user goes to the subscription screen
        vehicles.itemView.performClick();
        // peek leaves the intent queued and the following getNextStartedActivity takes it off, so
        // the wait after the free pack's tap sees only the new start.
        CbTestSupport.runUntil(() -> shadowOf(activity).peekNextStartedActivity() != null, 3);
        assertEquals(SubscriptionActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        // the free pack downloads from the server, unpacks, and opens
        File folder = new File(PlistManager.getInstance().getColorPackDir(activity), "animals");
        CbTestSupport.runUntil(() -> false, 1);
        animals.itemView.performClick();
        // Success needs both the unpacked first blank page on disk and a started activity; the
        // last argument bounds the wait.
        assertTrue(CbTestSupport.runUntil(() -> new File(folder, "blank/page1.png").exists()
                && shadowOf(activity).peekNextStartedActivity() != null, 20));
        Intent pages = shadowOf(activity).getNextStartedActivity();
        assertEquals(LearnChildDemoActivity.class.getName(), pages.getComponent().getClassName());
        // its pages screen: the back button shows its picture, the selected page's indicator lies under its
        // thumbnail, and a page's spinner stands in the middle of its thumbnail
        AppDataStore.getInstance().setmBaseLearningUrl(server.getBaseUrl() + "/learning/");
        LearnChildDemoActivity demo = Robolectric.buildActivity(LearnChildDemoActivity.class, pages).setup().get();
        RecyclerView pageList = demo.findViewById(R.id.recycler);
        assertTrue(CbTestSupport.runUntil(() -> pageList.getChildCount() > 0, 10));
        View page = pageList.getChildAt(0);
        View panel = page.findViewById(R.id.panel);
        View spinner = page.findViewById(R.id.download_progress);
        assertNotNull(((ImageView) demo.findViewById(R.id.back_btn)).getDrawable());
        OnScreen.assertShownApart(demo.findViewById(R.id.back_btn), panel, page.findViewById(R.id.panel_indicator));
        // Compares horizontal centres only, within one pixel: a panel at left 10 and width 100
        // centres at 60, so a 20-wide spinner must sit at left 50.
        assertEquals(panel.getLeft() + panel.getWidth() / 2f, spinner.getLeft() + spinner.getWidth() / 2f, 1);

        // delete, as the dialog's yes button answers
        packs.onPackDelete(animals, 0, "FUN COLORING");
        // Only after this answer is the pack folder expected to be gone.
        packs.onDialogDownloadBtnClickListener(10001);
        assertFalse(folder.exists());

        // offline, a tap on the pack shows its download view: the pack's title, the loader and the network message apart
        shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        CbTestSupport.runUntil(() -> false, 1);
        animals.itemView.performClick();
        CbTestSupport.runUntil(() -> false, 1);
        // The download view's parts are looked for within the fragment's own view.
        View download = packs.getView();
        OnScreen.assertShownApart(download.findViewById(R.id.tv_title), download.findViewById(R.id.iv_pack_image),
                download.findViewById(R.id.circular_loader_view), download.findViewById(R.id.progressText));
    }
}
