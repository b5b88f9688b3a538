package listener;

import com.syvinor.nurseryrhymespro.adapter.CategoryAdapter;

/**
 * The parental check before a download passed (ParentalControlDialog2).
 */
public interface DownloadListener2 {
    void onVerified(CategoryAdapter.VideoViewHolder holder, int position, String videoId, int bitRate);
}
