/*
 * Turns one activity status event, received as WorkManager input data, into counter changes in two
 * tables. doWork passes the input to doInBackground, which reads the ids and status, loads the
 * track_activity24hour row for those ids and raises the counter that matches the status, inserting
 * a new row if none exists. Completion statuses also add one to the matching progress_report row,
 * creating it with count 1 the first time. Each step is a read followed by a write, so two events
 * for the same ids must not run at the same time.
 */
package com.syvinor.nurseryrhymespro.roomdb.progressreportdb;

import android.content.Context;

import androidx.work.Data;
import androidx.work.ListenableWorker;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.syvinor.nurseryrhymespro.roomdb.AppDatabase;

import com.google.gson.Gson;

import kotlin.Unit;

import logging.Logger;

public final class ProgressWorker extends Worker {

    public ProgressWorker(Context appContext, WorkerParameters workParams) {
        super(appContext, workParams);
    }

    /**
     * Returns null and writes nothing when any id key is missing or empty, or the dao is null;
     * otherwise returns an empty string after its writes, and doWork ignores the result.
     */
    public final String doInBackground(Data data) {
        String parentId = data.getString("ParentId");
        if (parentId == null) {
            return null;
        }
        String activityId = data.getString("ActId");
        if (activityId == null) {
            return null;
        }
        String uniqueId = data.getString("UniqueId");
        if (uniqueId == null) {
            return null;
        }
        // ActStatus may be absent; a null status still writes the existing row back unchanged, or
        // inserts a new one with all counts at 0.
        String actStatus = data.getString("ActStatus");
        ProgressDao daoProgress = AppDatabase.getDatabase().daoProgress();
        if (daoProgress == null) {
            return null;
        }
        // True when any id is empty, which ends the work before anything is written.
        boolean valid = parentId.length() == 0 || activityId.length() == 0 || uniqueId.length() == 0;
        if (valid) {
            return null;
        }

        TrackActivity24Hour item = daoProgress.getTrackActivity24Hour(parentId, activityId, uniqueId);
        Unit unit = null;
        if (item != null) {
            if (actStatus != null) {
                // Statuses must match these strings exactly, so any other string raises no counter
                // but the row is still written; both wordings of a stage raise the same counter.
                switch (actStatus) {
                    case "Initiated":
                    case "Activity FloodFill Initiated":
                        item.setCountInitiate(item.getCountInitiate() + 1);
                        break;
                    case "Partially Completed":
                    case "Activity FloodFill Partially Completed":
                        item.setCountPartial(item.getCountPartial() + 1);
                        break;
                    case " Completed":
                    case "Activity FloodFill Completed":
                        item.setCountCompleted(item.getCountCompleted() + 1);
                        break;
                }
            }
            Logger.log("addToDataBase111", "TrackActivity24Hour update -> " + new Gson().toJson(item));
            daoProgress.updateTrackActivity24Hour(item);
            // Records that a row was found, so the insert branch below is skipped.
            unit = Unit.INSTANCE;
        }

        if (unit == null) {
            // The constructor's count argument fills countCompleted, so all three counters start
            // at 0 before the switch raises one. Example: a first "Initiated" event inserts
            // countInitiate 1, countPartial 0 and countCompleted 0.
            TrackActivity24Hour trackActivity24Hour = new TrackActivity24Hour(parentId, activityId, uniqueId, 0, System.currentTimeMillis());
            if (actStatus != null) {
                switch (actStatus) {
                    case "Initiated":
                    case "Activity FloodFill Initiated":
                        trackActivity24Hour.setCountInitiate(trackActivity24Hour.getCountInitiate() + 1);
                        break;
                    case "Partially Completed":
                    case "Activity FloodFill Partially Completed":
                        trackActivity24Hour.setCountPartial(trackActivity24Hour.getCountPartial() + 1);
                        break;
                    case " Completed":
                    case "Activity FloodFill Completed":
                        trackActivity24Hour.setCountCompleted(trackActivity24Hour.getCountCompleted() + 1);
                        break;
                }
            }
            Logger.log("addToDataBase111", "TrackActivity24Hour insert -> " + new Gson().toJson(trackActivity24Hour));
            daoProgress.addTrackActivity24(trackActivity24Hour);
        }

        ProgressReport progressReport11;
        // Only the two completion statuses touch progress_report; initiated and partial events
        // stop after the counter table.
        if (" Completed".equals(actStatus)) {
            ProgressReport progressReport = daoProgress.getProgressReport(parentId, activityId, uniqueId);
            Unit reportUnit = null;
            if (progressReport != null) {
                progressReport.setCount(progressReport.getCount() + 1);
                daoProgress.updateProgressReport(progressReport);
                Logger.log("addToDataBase111", "ProgressReport update -> " + new Gson().toJson(progressReport));
                reportUnit = Unit.INSTANCE;
            }
            if (reportUnit == null) {
                // First completion for these ids, so the report starts at count 1, and the next
                // completion makes it 2.
                progressReport11 = new ProgressReport(parentId, activityId, uniqueId, 1, System.currentTimeMillis());
                daoProgress.addProgressReport(progressReport11);
                Logger.log("addToDataBase111", "ProgressReport insert -> " + new Gson().toJson(progressReport11));
            }
        } else if ("Activity FloodFill Completed".equals(actStatus)) {
            ProgressReport progressReport2 = daoProgress.getProgressReport(parentId, activityId, uniqueId);
            Unit reportUnit = null;
            if (progressReport2 != null) {
                progressReport2.setCount(progressReport2.getCount() + 1);
                daoProgress.updateProgressReport(progressReport2);
                Logger.log("addToDataBase111", "ProgressReport update -> " + new Gson().toJson(progressReport2));
                reportUnit = Unit.INSTANCE;
            }
            if (reportUnit == null) {
                progressReport11 = new ProgressReport(parentId, activityId, uniqueId, 1, System.currentTimeMillis());
                daoProgress.addProgressReport(progressReport11);
                Logger.log("addToDataBase111", "ProgressReport insert -> " + new Gson().toJson(progressReport11));
            }
        }
        return "";
    }

    @Override // androidx.work.Worker
    public ListenableWorker.Result doWork() {
        Data inputData = getInputData();
        doInBackground(inputData);
        // Reports success even when doInBackground returned null, so bad input is not retried.
        ListenableWorker.Result success = ListenableWorker.Result.success();
        return success;
    }
}
