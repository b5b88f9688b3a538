/*
 * Each override forwards its call unchanged to the adapter given at construction, which is the
 * only state; counts, ids, views, selectability and view types all come from it. Methods not
 * overridden keep the BaseExpandableListAdapter behaviour, which reads through these overrides,
 * e.g. isEmpty through getGroupCount.
 */
package expandable;

import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;

/**
 * Hands an expandable list adapter to FloatingGroupExpandableListView, which draws the group views
 * a second time for its floating header. Every call goes to the wrapped adapter.
 */
public class WrapperExpandableListAdapter extends BaseExpandableListAdapter {
    private final BaseExpandableListAdapter mWrapped;

    public WrapperExpandableListAdapter(BaseExpandableListAdapter wrapped) {
        mWrapped = wrapped;
    }

    /**
     * Observers are registered with the wrapped adapter, so its notifyDataSetChanged reaches the
     * list; calling notifyDataSetChanged on the wrapper itself reaches none of them, since the
     * wrapper's own observer set stays empty.
     */
    @Override
    public void registerDataSetObserver(DataSetObserver observer) {
        mWrapped.registerDataSetObserver(observer);
    }

    @Override
    public void unregisterDataSetObserver(DataSetObserver observer) {
        // Mirrors registration, so an observer is removed from the same adapter it was added to.
        mWrapped.unregisterDataSetObserver(observer);
    }

    @Override
    public int getGroupCount() {
        return mWrapped.getGroupCount();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        return mWrapped.getChildrenCount(groupPosition);
    }

    @Override
    public Object getGroup(int groupPosition) {
        return mWrapped.getGroup(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return mWrapped.getChild(groupPosition, childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        return mWrapped.getGroupId(groupPosition);
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return mWrapped.getChildId(groupPosition, childPosition);
    }

    @Override
    public boolean hasStableIds() {
        return mWrapped.hasStableIds();
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        return mWrapped.getGroupView(groupPosition, isExpanded, convertView, parent);
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        return mWrapped.getChildView(groupPosition, childPosition, isLastChild, convertView, parent);
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return mWrapped.isChildSelectable(groupPosition, childPosition);
    }

    /**
     * Type counts and types pass through together, so a convertView the list recycles is of the
     * type the wrapped adapter asked for.
     */
    @Override
    public int getGroupTypeCount() {
        return mWrapped.getGroupTypeCount();
    }

    @Override
    public int getGroupType(int groupPosition) {
        return mWrapped.getGroupType(groupPosition);
    }

    /**
     * Child types are counted separately from group types, both by the wrapped adapter.
     */
    @Override
    public int getChildTypeCount() {
        return mWrapped.getChildTypeCount();
    }

    @Override
    public int getChildType(int groupPosition, int childPosition) {
        return mWrapped.getChildType(groupPosition, childPosition);
    }
}
