/*
 * Returns null whatever callback is passed in.
 */
package rtp;

public abstract class RtspCallbacks {

    public static com.google.android.exoplayer2.source.rtsp.b_2.a_2 emptyCallback(
            com.google.android.exoplayer2.source.rtsp.b_2.a_2 callback) {
        return null;
    }
}
