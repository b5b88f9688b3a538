/*
 * Callbacks from the video list to the screen that owns it. The per-row actions pass the row's
 * holder and the video id, so the screen can update that row. The playlist, position,
 * locked-video, search and error events pass no holder, and OnAdd2PlaylistClicked is the only one
 * that also passes the video's name.
 */
package listener;

import com.syvinor.nurseryrhymespro.adapter.CategoryAdapter;

import java.util.ArrayList;

/**
 * The taps and search results of the video list (CategoryAdapter), for the screen that owns it.
 */
public interface DownloadInitiateListener {
    void OnPlayBtnClickedListener(CategoryAdapter.VideoViewHolder holder, String videoId);

    void OnItemMenuClicked(CategoryAdapter.VideoViewHolder holder, String videoId);

    void OnDeleteBtnClickedListener(CategoryAdapter.VideoViewHolder holder, String videoId);

    void OnDownloadBtnClickedListener(CategoryAdapter.VideoViewHolder holder, String videoId);

    void OnItemFavoriteClicked(CategoryAdapter.VideoViewHolder holder, String videoId);

    void OnAdd2PlaylistClicked(String videoId, String videoName);

    void onListItemClicked(int position);

    void OnClickLockedVideo();

    void userSearchResult(ArrayList<String> resultList, boolean zeroResult);

    void userSearchResultZero();

    void OnExclusiveTouch();

    void OnGlideImageLoadUnKnownHostError();
}
