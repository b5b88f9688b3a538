package com.syvinor.nurseryrhymespro.activity;

import static org.junit.Assert.assertEquals;

import android.content.Intent;

import org.junit.Test;

import start.AppRunner;
import state.AppState;

/** Issue 6, from the start. */
public class PushTapTest extends StartChainTest {

    @Test
    public void pushTapTakesTheVideoIntoTheAppState() throws Exception {
        Intent push = AppRunner.launcher().putExtra("local_notify_video_id", "NR_US_02")
                .putExtra("local_notify_video_type", "1");
        start(push);
        assertEquals("NR_US_02", AppState.LocalNotificationVideoId);
        assertEquals("1", AppState.LocalNotificationVideoType);
    }
}
