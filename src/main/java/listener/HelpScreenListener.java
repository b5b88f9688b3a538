package listener;

/**
 * The help overlay was closed.
 */
public interface HelpScreenListener {
    void mDoAfterHelpScreen();
}
