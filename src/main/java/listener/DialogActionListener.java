package listener;

/**
 * A button of a settings or help screen was pressed.
 */
public interface DialogActionListener {
    void onButtonClicked(int id);
}
