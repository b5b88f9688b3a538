package listener;

/**
 * Taps on a video thumbnail (VideoThumbAdapter), on an open one or on a locked one.
 */
public interface ThumbItemListener {
    void OnThumbItemClickListener(int position);

    void OnUnlockThumbItemClickListener(int position);
}
