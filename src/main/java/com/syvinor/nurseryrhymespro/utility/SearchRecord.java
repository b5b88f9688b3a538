package com.syvinor.nurseryrhymespro.utility;

/**
 * One row of the search table: the searched text, how often it was searched, whether it found
 * videos (1) or none (0), and in which language.
 */
public class SearchRecord {
    private String mSearchString;
    private int mSearchCount;
    private int mSearchResult;
    private String mSearchLanguage;

    public void setSearchString(String searchString) {
        mSearchString = searchString;
    }

    public int getSearchCount() {
        return mSearchCount;
    }

    public void setSearchCount(int searchCount) {
        mSearchCount = searchCount;
    }

    public void setSearchResult(int searchResult) {
        mSearchResult = searchResult;
    }

    public void setSearchLanguage(String searchLanguage) {
        mSearchLanguage = searchLanguage;
    }
}
