package com.syvinor.nurseryrhymespro.roomdb.progressreportdb;

import android.os.AsyncTask;

import com.syvinor.nurseryrhymespro.roomdb.AppDatabase;
import com.syvinor.nurseryrhymespro.volley.VolleyRequestManager;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sends every tracked row as one JSON array, then empties the table.
 */
public final class TrackUploadTask extends AsyncTask<Void, Integer, Void> {


    @Override
    protected Void doInBackground(Void... voids) {
        ProgressDao dao = AppDatabase.getDatabase().daoProgress();
        System.out.println("learningPack Url trackDetails:: size ---> "+dao.getAllTrackActivity24Hour().size());
        // Each getAll call reads the table again, so the size check and the loop may see different
        // rows.
        if (dao.getAllTrackActivity24Hour().size() > 0) {
            JSONArray trackDetails = new JSONArray();
            for (TrackActivity24Hour track : dao.getAllTrackActivity24Hour()) {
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
            VolleyRequestManager.getInstance().StringTrackActivityRequest("http://api.example/kidsong/apirequest.php?", trackDetails);
            // Runs as soon as the request call returns. Nothing from the request is checked before
            // the rows are deleted.
            dao.deleteAllTrackActivity24HourTable();
        }
        return null;
    }

}
