/*
 * Backs a RecyclerView of search rows whose contents are replaced as a whole through addItem. In
 * search mode each entry is a key looked up in AppDataStore, and the row shows that video's
 * display name. Otherwise the entry is shown as is. Tapping a row hands the row's visible text to
 * the SearchClickListener given at construction.
 */
package com.syvinor.nurseryrhymespro.adapter;

import android.content.Context;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import logging.Logger;

import app.layout.LayoutHelper;

import com.syvinor.nurseryrhymespro.R;
import com.syvinor.nurseryrhymespro.model.AppDataStore;

import java.util.ArrayList;

public class SearchViewAdapter extends RecyclerView.Adapter<SearchViewAdapter.SearchViewHolder> {
    private final String tag = "SearchViewAdapter";
    int textSize;
    int mCatSearchRowHeight;
    Context context;
    /**
     * Only the most recently created holder and row view are kept here.
     */
    SearchViewHolder searchViewHolder;
    View searchView;
    private SearchClickListener userSearchClick;
    private ArrayList<String> searchList = new ArrayList<>();
    boolean isSearch;


    public interface SearchClickListener {
        void userSearchTextClicked(String name);
    }

    public SearchViewAdapter(Context context, SearchClickListener searchClickListener, int textSize, int _searchHeight) {
        userSearchClick = searchClickListener;
        this.textSize = textSize;
        this.context = context;
        this.mCatSearchRowHeight = _searchHeight;

    }

    @Override
    public SearchViewAdapter.SearchViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        searchView = LayoutInflater.from(context).inflate(R.layout.search_view_items, parent, false);
        searchViewHolder = new SearchViewHolder(searchView);
        return searchViewHolder;
    }

    @Override
    public void onBindViewHolder(SearchViewAdapter.SearchViewHolder holder, int position) {
        Logger.log(tag, "searchList.get(position) " + searchList.get(position) + ", " + AppDataStore.getInstance().getVideoPropertyList(searchList.get(position)));

        // isSearch comes from the last addItem call, so a mode switch takes effect when
        // notifyDataSetChanged rebinds every row.
        if (searchList.size() > 0)
            holder.textView.setText(isSearch ? AppDataStore.getInstance().getVideoPropertyList(searchList.get(position)).getmDisplayName() : searchList.get(position));

    }

    @Override
    public int getItemCount() {
        return searchList.size();
    }

    /**
     * Clears the list, then copies in the given entries, so later changes to the caller's list do
     * not reach the adapter until the next call. Every row is then rebound.
     */
    public void addItem(ArrayList<String> _searchList, boolean isSearch) {
        this.isSearch = isSearch;
        if (searchList.size() > 0)
            searchList.clear();
        searchList.addAll(_searchList);
        notifyDataSetChanged();
    }

    public class SearchViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private TextView textView;

        public SearchViewHolder(View itemView) {
            super(itemView);
            textView = (TextView) itemView.findViewById(R.id.search_txt_view);
            // Rows use 90% of the given pixel size, for example 40 becomes 36 px.
            int _width = (int) (0.9f * textSize);
            textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, _width);
            itemView.setOnClickListener(this);
            LayoutHelper.INSTANCE.setLinearLayoutParams(textView, 0, mCatSearchRowHeight);
        }

        @Override
        public void onClick(View v) {
            // In search mode this passes the display name, not the AppDataStore key the row was
            // built from.
            userSearchClick.userSearchTextClicked(textView.getText().toString());
        }
    }
}
