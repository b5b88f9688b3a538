/*
 * Narrows a map of group titles to video-key lists down to the videos that match a search text,
 * for an expandable list with one group per title. As an Android Filter, performFiltering runs off
 * the UI thread and publishResults runs on it, handing the map to the listener. With empty text
 * every group comes back with its full list. Otherwise each title is visited in
 * expandableListTitle order, its videos are matched against the search terms, groups with no match
 * are dropped, and reArrangeValue reorders the rest by match count.
 */
package com.syvinor.nurseryrhymespro.utility.Search;

import android.widget.Filter;

import com.syvinor.nurseryrhymespro.utility.RecommendedVideo;
import com.syvinor.nurseryrhymespro.utility.CategoryGrouper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class ExpandableListFilter extends Filter {

    private final OnExpandableSearchListener adapter;
    private final List<String> expandableListTitle;
    private final LinkedHashMap<String, List<String>> expandableListDetail2;
    private LinkedHashMap<String, List<String>> filteredList;

    public ExpandableListFilter(OnExpandableSearchListener adapter, List<String> mCatVideoList, HashMap<String, List<String>> expandableListDetail2) {
        this.adapter = adapter;
        this.expandableListTitle = new ArrayList<>(mCatVideoList);
        // Shallow copies, so later changes to the caller's list or map don't change what is
        // searched; the map keeps the passed map's iteration order.
        this.expandableListDetail2 = new LinkedHashMap<>(expandableListDetail2);
        this.filteredList = new LinkedHashMap<>();
    }

    // Reorders the groups of the search result by their number of matching videos
    private void reArrangeValue(LinkedHashMap<String, List<String>> hashMap) {
        // An empty map returns at once and leaves filteredList as it is.
        if (hashMap.size() == 0) return;
        LinkedHashMap<String, List<String>> rearrangedMap;
        Map<String, Integer> unsortMap = new LinkedHashMap<>();
        rearrangedMap = new LinkedHashMap<>();
        //Put values in unsort
        for (String key : hashMap.keySet()) {
            List<String> valueStrings = hashMap.get(key);
            unsortMap.put(key, valueStrings.size());
        }
        // The group keys come back in the order CategoryGrouper.sortByValue gives for the
        // per-group match counts.
        Map<String, Integer> sortMap = CategoryGrouper.sortByValue(unsortMap);
        ArrayList<String> tempList = new ArrayList<>(sortMap.keySet());
        for (int i = 0; i < tempList.size(); i++) {
            String entry = tempList.get(i);
            List<String> value = hashMap.get(entry);
            rearrangedMap.put(entry, value);
        }
        // hashMap is filteredList itself when called from performFiltering, so the reordered copy
        // must be built before clearing; clearing first would empty the source.
        filteredList.clear();
        filteredList.putAll(rearrangedMap);

    }

    @Override
    protected FilterResults performFiltering(CharSequence constraint) {
        // A new map each run keeps the map already published to the listener from being changed by
        // this run.
        this.filteredList = new LinkedHashMap<>();
        final FilterResults results = new FilterResults();
        if (constraint.length() == 0) {
            if (this.filteredList.size() > 0) this.filteredList.clear();
            this.filteredList.putAll(expandableListDetail2);
        } else {
            // Lowercases, trims, turns each double space into one and strips parentheses, e.g. "
            // Baa (Baa) " becomes "baa baa"; three spaces only shrink to two.
            String searchKey = constraint.toString().toLowerCase().trim().replaceAll("^\\s+|\\s+$", "").replace("  ", " ").replaceAll("\\(", "").replaceAll("\\)", "");
            ArrayList<String> searchArr = new ArrayList<>(RecommendedVideo.INSTANCE.getAndConditionTerms(searchKey));
            for (String strData : expandableListTitle) {
                ArrayList<String> plistArray = new ArrayList<>(expandableListDetail2.get(strData));
                ArrayList<String> returnedArr = new ArrayList<>(RecommendedVideo.INSTANCE.getMatchingMaximum(plistArray, searchArr));
                // Groups where nothing matched are left out of the result.
                if (returnedArr.size() > 0) {
                    filteredList.put(strData, returnedArr);
                }
            }
            reArrangeValue(filteredList);
        }
        results.values = this.filteredList;
        // Counts groups, not videos.
        results.count = this.filteredList.size();
        return results;
    }

    @Override
    protected void publishResults(CharSequence constraint, FilterResults results) {
        if (results != null) {
            if (adapter != null)
                adapter.searchArray((LinkedHashMap<String, List<String>>) results.values);
        }
    }

    public interface OnExpandableSearchListener {
        void searchArray(LinkedHashMap<String, List<String>> filteredList);
    }
}
