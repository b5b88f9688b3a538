/*
 * Accepts track and request failures and ignores them, with no error raised.
 */
package rtp;

import com.google.android.exoplayer2.source.rtsp.s_2;

import java.util.List;

public abstract class RtspErrorHandler {

    public static void onTracksFailed(
            s_2.d_2 listener,
            List tracks,
            Exception exception) {
        // do nothing
    }

    public static void onRequestFailed(
            s_2.d_2 listener, Exception exception) {
        // do nothing
    }
}
