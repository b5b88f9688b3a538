package listener;

/**
 * Events of the tracing action view (TracingActionView) for its screen.
 */
public interface TracingListener {
    void fileNotFound();

    void onAnimationPlayed();
}
