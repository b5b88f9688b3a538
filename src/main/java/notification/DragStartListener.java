package notification;

import androidx.recyclerview.widget.RecyclerView;

/**
 * A row's drag handle was touched: the listener starts the drag of that row.
 */
public interface DragStartListener {
    void onStartDrag(RecyclerView.ViewHolder viewHolder);
}
