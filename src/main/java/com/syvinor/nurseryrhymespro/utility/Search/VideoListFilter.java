/*
 * Filters a flat list of video keys by search text and gives the matching keys to a listener.
 * Empty text returns the whole list, other text is normalised, split into terms and matched
 * through RecommendedVideo.getMatchingMaximum.
 */
package com.syvinor.nurseryrhymespro.utility.Search;

import android.widget.Filter;

import com.syvinor.nurseryrhymespro.utility.RecommendedVideo;

import java.util.ArrayList;

public class VideoListFilter extends Filter {
    private OnSearchResultListener adapter;
    private ArrayList<String> mCatVideoList;
    private ArrayList<String> filteredList;

    public VideoListFilter(OnSearchResultListener adapter, ArrayList<String> mCatVideoList) {
        this.adapter = adapter;
        // Copied so the caller's later changes don't reach the searched list.
        this.mCatVideoList = new ArrayList<>(mCatVideoList);
        this.filteredList = new ArrayList<>();
    }

    /**
     * Swaps the searched list for a copy; it affects only the next filter run, not results already
     * published.
     */
    public void UpdateCatVideoList(ArrayList<String> mCatVideoList) {
        this.mCatVideoList = new ArrayList<>(mCatVideoList);
    }


    @Override
    protected FilterResults performFiltering(CharSequence constraint) {
        // filteredList is replaced with a new list on every run and handed out as results.values,
        // so a list the listener already holds is never changed here.
        this.filteredList = new ArrayList<>();
        final FilterResults results = new FilterResults();
        if (constraint.length() == 0) {
            filteredList.addAll(mCatVideoList);
        } else {
            // Lowercases, trims, shrinks double spaces to one and removes parentheses, e.g.
            // "Wheels (Bus)" becomes "wheels bus".
            String searchKey = constraint.toString().toLowerCase().trim().replaceAll("^\\s+|\\s+$", "").replace("  ", " ").replaceAll("\\(", "").replaceAll("\\)", "");
            filteredList.addAll(RecommendedVideo.INSTANCE.getMatchingMaximum(mCatVideoList, RecommendedVideo.INSTANCE.getAndConditionTerms(searchKey)));
        }

        results.values = this.filteredList;
        // Count of matching keys.
        results.count = this.filteredList.size();
        return results;
    }

    @Override
    protected void publishResults(CharSequence constraint, FilterResults results) {
        if (results != null) {
            if (adapter != null)
                adapter.searchArray((ArrayList<String>) results.values);
        }
    }

    public interface OnSearchResultListener {
        void searchArray(ArrayList<String> videoNames);
    }
}
