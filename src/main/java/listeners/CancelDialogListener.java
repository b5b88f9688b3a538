package listeners;

/**
 * The buttons of the game-over dialog (GameUpDialogFragment).
 */
public interface CancelDialogListener {
    void onGameBackToLevelsButtonClick();

    void onGameUpPlayAgainClick();
}
