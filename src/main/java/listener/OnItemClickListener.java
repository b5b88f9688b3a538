package listener;

/**
 * A click on the list row at position.
 */
public interface OnItemClickListener {
    void onListItemClicked(int position);
}
