package listeners;

/**
 * The writing area (LetterDrawFragment) reports to its screen.
 */
public interface WriteActivityListener {
    void onWriteAreaBackPressed();

    void onLetterMatched(String letter, boolean matched);

    void scanStart(boolean started);
}
