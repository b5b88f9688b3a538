package listener;

/**
 * The two buttons of an alert dialog; requestCode is the code the dialog was opened with.
 */
public interface DialogButtonListener {
    void onDialogDownloadBtnClickListener(int requestCode);

    void onCancelBtnClickListener(int requestCode);
}
