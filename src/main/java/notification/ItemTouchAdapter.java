package notification;

/**
 * An adapter whose rows can be dragged to a new place (see ItemTouchCallback).
 */
public interface ItemTouchAdapter {
    boolean onItemMove(int fromPosition, int toPosition);

    void onItemDismiss(int position);
}
