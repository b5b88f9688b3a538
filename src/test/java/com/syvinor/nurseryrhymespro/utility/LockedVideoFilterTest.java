/*
 * Checks LockedVideoFilter against the locked ids held in AppDataStore. One call lists which
 * members of a list are locked, and the other removes them from that list.
 */
package com.syvinor.nurseryrhymespro.utility;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import com.syvinor.nurseryrhymespro.model.AppDataStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class LockedVideoFilterTest {

    @Test
    public void hiddenVideosLeaveTheListInPlaceAndCanBeListedApart() {
        AppDataStore.getInstance().setmLockedIDVideoList(new ArrayList<>(Arrays.asList("v2")));
        ArrayList<String> list = new ArrayList<>(Arrays.asList("v1", "v2", "v3"));

        assertEquals(Arrays.asList("v2"), LockedVideoFilter.INSTANCE.getLockedVideosFromArray(list));
        ArrayList<String> unlocked = LockedVideoFilter.INSTANCE.removeLockedVideos(list);
        // assertSame shows that removeLockedVideos edits the list passed in and returns that same
        // list, so the caller's list loses its locked ids.
        assertSame(list, unlocked);
        assertEquals(Arrays.asList("v1", "v3"), unlocked);
    }
}
