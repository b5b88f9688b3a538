/*
 * Callbacks for one video download, each keyed by video id. The start, the progress (as strings)
 * and the success carry the row holder, while the failures do not. DownloadVideoTaskTest treats
 * any call other than start or progress as the end of a download. onNoSpaceException also reports
 * the space left.
 */
package listener;

import com.syvinor.nurseryrhymespro.AsyncTask.DownloadVideoTask;
import com.syvinor.nurseryrhymespro.adapter.CategoryAdapter;

/**
 * Progress and outcome of a video download (DownloadVideoTask), for the row that shows it.
 */
public interface DownloadListener {
    void onDownloadingStart(String videoId, CategoryAdapter.VideoViewHolder holder);

    void OnUpdatingProgressBar(String progress, String dataSize, String videoId, CategoryAdapter.VideoViewHolder holder);

    void onDownloaded(DownloadVideoTask downloadTask, String videoId, String videoDisplayName, CategoryAdapter.VideoViewHolder holder);

    void onFileNotFound(String videoId);

    void onNumberFormatException(String videoId);

    void onNoSpaceException(String videoId, long availableSpace);

    void onUnknownHostException(String videoId);

    void onSSLException(String videoId);

    void onSocketException(String videoId);

    void onConnectionTimeOut(String videoId);
}
