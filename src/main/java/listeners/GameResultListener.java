package listeners;

/**
 * The buttons of a game's result screen.
 */
public interface GameResultListener {
    void OnNextButtonClick();

    void OnRetryButtonClick();

    void OnExitClicked();
}
