package listener;

/**
 * A click on an item of a list: the clicked view's id, the item's position and the item.
 * Implementing it without handling clicks (MyPlaylistFragment does) leaves them ignored.
 */
public interface ItemClickListener<T> {
    default void onItemClick(int viewId, int position, T item) {
    }
}
