package callback;

/**
 * A dialog was dismissed: positive is true when its confirm button closed it.
 */
public interface DialogCallback {
    void onDialogDismissed(boolean positive, String tag, Object data);
}
