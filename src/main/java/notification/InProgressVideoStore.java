package notification;

import android.content.Context;

import app.layout.PlistManager;

import com.syvinor.nurseryrhymespro.model.AppDataStore;

import java.util.ArrayList;

/**
 * Keeps AppDataStore's list of videos being downloaded in a file, so that it outlives the
 * process.
 */
public class InProgressVideoStore {

    private static final String FILE_NAME = "inprogress_videos";
    private static InProgressVideoStore mInstance;

    public static synchronized InProgressVideoStore getInstance() {
        if (mInstance == null) {
            mInstance = new InProgressVideoStore();
        }
        return mInstance;
    }

    /** Writes the current list to the file. */
    public void UpdateInProgressVideoList(Context context) {
        PlistManager.getInstance().writeVideoIdArrayFile(context,
                AppDataStore.getInstance().getInProgressVideoList().toString(), FILE_NAME);
    }

    /** The list last written, or null when none was. */
    public ArrayList<String> GetInProgressVideoListFromFile(Context context) {
        return PlistManager.getInstance().readVideoIdArrayFile(context, FILE_NAME);
    }
}
