/*
 * Moves locally stored watch counts into the Room database. It reads the JSON saved under
 * "LocalStock", parses it with Gson, copies each entry's video id and view count into a new
 * WatchCountObject, inserts them in one batch and then removes the key.
 */
package com.syvinor.nurseryrhymespro.AsyncTask;

import android.os.AsyncTask;

import com.syvinor.nurseryrhymespro.model.WatchCountResponse;
import com.syvinor.nurseryrhymespro.roomdb.watchCountDb.WatchCountDatabase;
import com.syvinor.nurseryrhymespro.roomdb.watchCountDb.WatchCountObject;
import com.syvinor.nurseryrhymespro.utility.PreferenceData;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

public class WatchCountSyncTask extends AsyncTask<Void, Void, Void> {

    @Override
    protected Void doInBackground(Void... voids) {

        try {
            String localJsonStock = "";
            localJsonStock = PreferenceData.getInstance().getStringData("LocalStock");
            Gson parser = new Gson();
            // If parsing yields null or throws, the catch below logs it and "LocalStock" is left
            // in place.
            WatchCountResponse watchCountResponse = parser.fromJson(localJsonStock, WatchCountResponse.class);

            LinkedHashMap<String, WatchCountObject> resPonseArrayList = watchCountResponse.dataObjects;
            List<WatchCountObject> watchCountObjects=new ArrayList<>();
            for (WatchCountObject watchCountObjectVal : resPonseArrayList.values())
            {
                // Fresh objects carry only the id and the view count into the insert.
                WatchCountObject watchCountObject=new WatchCountObject();
                watchCountObject.setVideoId(watchCountObjectVal.getVideoId());
                watchCountObject.setViewCount(watchCountObjectVal.getViewCount());
                watchCountObjects.add(watchCountObject);
            }
            if (watchCountObjects.size() > 0) {

                // The insert is skipped when there are no entries.
                WatchCountDatabase.getINSTANCE().daoWatchCount().insertMultipleVideos(watchCountObjects);
            }
            // The key is removed only when no earlier step threw, so a failed insert leaves the
            // stored counts in place.
            PreferenceData.getInstance().removeKey("LocalStock");
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
}
