package callback;

/**
 * Lets a game or colouring screen change the common header of its activity.
 */
public interface GameDialogListener {
    void onHeaderChange(int index, boolean showTitleImage);

    void changeGameTitle(String text);
}
