/*
 * Calls RecommendedVideo.INSTANCE.watchListConcatenation on a background thread with the first two
 * string arguments, and passes the resulting list to the listener on the main thread.
 */
package com.syvinor.nurseryrhymespro.AsyncTask;

import android.os.AsyncTask;

import com.syvinor.nurseryrhymespro.utility.RecommendedVideo;

import java.util.ArrayList;

public class RecommendedVideosTask extends AsyncTask<String, Void, ArrayList<String>> {

    RecommendedResultListener mRecommendedResult;


    @Override
    protected ArrayList<String> doInBackground(String... params) {
        // Priority 10 is Thread.MAX_PRIORITY.
        Thread.currentThread().setPriority(10);
        ArrayList<String> data;

            // execute needs at least two arguments, or this throws ArrayIndexOutOfBoundsException.
            data = RecommendedVideo.INSTANCE.watchListConcatenation(params[0], params[1]);


        return data;
    }

    @Override
    protected void onPostExecute(ArrayList<String> data) {
        if(mRecommendedResult != null)
            mRecommendedResult.RecommendedValues(data);
    }

    public RecommendedVideosTask(RecommendedResultListener listener) {
        mRecommendedResult=listener;
    }
    public interface RecommendedResultListener{
        public void RecommendedValues(ArrayList<String> data);
    }


}
