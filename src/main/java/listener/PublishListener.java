package listener;

/**
 * Asks the host activity to show a message dialog; requestCode tells the dialogs apart.
 */
public interface PublishListener {
    void PublishDialog(String message, int requestCode);
}
