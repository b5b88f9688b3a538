package listener;

/**
 * Told which custom button was clicked (CustomButtonView passes its own view id).
 */
public interface ButtonClickListener {
    void onButtonClick(int viewId);
}
