/*
 * Callbacks for one colouring-pack download, keyed by pack id. Progress and finish pass the row
 * holder and its adapter position, so that row can be redrawn. Failures pass the id, plus the
 * position for time-outs and missing files, or the free space when storage runs out.
 */
package listener;

import com.syvinor.nurseryrhymespro.coloringbook.adapter.ColoringPackAdapter;
import com.syvinor.nurseryrhymespro.coloringbook.async.ColorPackDownloadTask;

/**
 * Progress and outcome of a colouring-pack download (ColorPackDownloadTask).
 */
public interface DownloadProgressListener {
    void OnDownloadProgressBar(String percentage, String packId, ColoringPackAdapter.PackViewHolder holder, int position);

    void onDownloadFinished(ColorPackDownloadTask downloadTask, String path, String packId, ColoringPackAdapter.PackViewHolder holder, int position);

    void onConnectionTimeOut(String packId, int position);

    void onCancel(String packId);

    void onNoSpaceException(String packId, long availableSpace);

    void onUnknownHostException(String packId);

    void onFileNotFound(String packId, int position);
}
