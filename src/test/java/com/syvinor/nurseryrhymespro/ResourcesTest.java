package com.syvinor.nurseryrhymespro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.viewpager.widget.ViewPager;

import app.resources.ViewIds;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ResourcesTest {

    @Test
    public void helpScreenLayoutInflatesByNumberWithItsFixedIds() {
        Context context = RuntimeEnvironment.getApplication();
        // HelpScreenFragment.onCreateView inflates 2131624096 and looks up these ViewIds.
        View root = LayoutInflater.from(context).inflate(2131624096, null, false);
        assertTrue(root.findViewById(ViewIds.id_help_screen_pager) instanceof ViewPager);
        assertTrue(root.findViewById(ViewIds.id_help_screen_close_btn) instanceof ImageView);
        assertTrue(root.findViewById(ViewIds.id_indicator_layout) instanceof LinearLayout);
    }

    @Test
    public void pinnedNumbersResolveToWhatTheirCallersRead() {
        Context context = RuntimeEnvironment.getApplication();
        // SpotifyFragment reads the user profile URL from 2131952388; the app maps *.example hosts.
        assertTrue(context.getString(2131952388).startsWith("http://spotify-api.example/"));
        // ParentalControlActivity shakes the PIN row with 2130771983, as ParentalControlDialog does with R.anim.shake.
        assertEquals(R.anim.shake, 2130771983);
        // DownloadQualityFragment shows 2131231936 as the option tick.
        assertNotNull(context.getDrawable(2131231936));
    }
}
