package com.syvinor.nurseryrhymespro.roomdb.progressreportdb;

import android.os.AsyncTask;

import com.syvinor.nurseryrhymespro.roomdb.AppDatabase;
import com.syvinor.nurseryrhymespro.volley.VolleyRequestManager;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;

/**
 * Sends every tracked row as one JSON array; once the server has taken them, the rows sent are
 * deleted.
 */
public final class TrackUploadTask extends AsyncTask<Void, Integer, Void> {


    @Override
    protected Void doInBackground(Void... voids) {
        ProgressDao dao = AppDatabase.getDatabase().daoProgress();
        // Read once, so that the rows deleted are the rows sent.
        final List<TrackActivity24Hour> tracks = dao.getAllTrackActivity24Hour();
        System.out.println("learningPack Url trackDetails:: size ---> "+tracks.size());
        if (tracks.size() > 0) {
            JSONArray trackDetails = new JSONArray();
            for (TrackActivity24Hour track : tracks) {
                JSONObject trackDetailsObj = new JSONObject();
                try {
                    // uniqueId is not sent. A null id passed to put removes that key from the
                    // object.
                    trackDetailsObj.put("parentId", track.getParentId());
                    trackDetailsObj.put("activityId", track.getActivityId());
                    trackDetailsObj.put("initiatedCount", track.getCountInitiate());
                    trackDetailsObj.put("partialCount", track.getCountPartial());
                    trackDetailsObj.put("count", track.getCountCompleted());
                    trackDetailsObj.put("tracingTimeStamp", track.getTracingTimeStamp());
                    trackDetails.put(trackDetailsObj);
                } catch (JSONException e) {
                    // A JSONException ends the task before anything is sent or deleted.
                    throw new RuntimeException(e);
                }
            }
            System.out.println("learningPack Url trackDetails---> "+trackDetails);
            // Offline or on a failed request the rows stay for the next upload; rows added
            // meanwhile were not sent and stay too.
            VolleyRequestManager.getInstance().StringTrackActivityRequest("http://api.example/kidsong/apirequest.php?", trackDetails,
                    () -> AsyncTask.execute(() -> {
                        for (TrackActivity24Hour track : tracks) {
                            dao.deleteTrackActivity24Hour(track);
                        }
                    }));
        }
        return null;
    }

}
