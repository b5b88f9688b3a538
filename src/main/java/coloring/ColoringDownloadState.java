package coloring;

import com.syvinor.nurseryrhymespro.coloringbook.adapter.ColoringPackAdapter;
import com.syvinor.nurseryrhymespro.coloringbook.async.ColorPackDownloadTask;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Process-wide state of the colouring-pack downloads, shared by the pack list, its adapter
 * and the download task.
 */
public class ColoringDownloadState {

    /** A pack download at this percentage is complete. */
    public static final int PACK_PERCENTAGE = 100;

    public static Map<String, ColorPackDownloadTask> mDownloadPackTaskAsyn = new HashMap<>();
    /** Per pack title: 0 not started, 1 downloading, 2 downloaded. */
    public static Map<String, Integer> mCircularProgressPack = new HashMap<>();
    public static Map<String, Integer> mOriginalPackDownloadProgressMap = new HashMap<>();
    public static String mCurrentlyDownLoadingPack = "";
    public static ColoringPackAdapter.PackViewHolder mSingleTonPacksHolder;
    public static List<String> mPackDownloadAndUnZipList = new ArrayList<>();
}
