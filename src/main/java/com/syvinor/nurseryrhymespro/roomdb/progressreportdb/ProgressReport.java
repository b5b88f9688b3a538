/*
 * Room entity for progress_report: one row per uniqueId counting how often an activity was
 * completed, plus its parent and activity ids and a timestamp. ProgressWorker inserts the row with
 * count 1 on the first completion and adds 1 through the dao's update on each later one.
 */
package com.syvinor.nurseryrhymespro.roomdb.progressreportdb;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.room.Entity;
import androidx.room.PrimaryKey;

import org.jetbrains.annotations.NotNull;

// Completion count per activity

@Entity( tableName = "progress_report")
public class ProgressReport {


    @NonNull
    @PrimaryKey
    private String uniqueId;



    private String parentId;
    private String activityId;


    /**
     * Starts at 0 when the row is built by the empty constructor.
     */
    private int count = 0;



    /**
     * Set when the row is inserted; the worker's later updates keep that first value.
     */
    private long tracingTimeStamp;

    //empty constructor
    public ProgressReport() {

    }


    // constructor with all fields
    public ProgressReport(String parentId, String activityId, String uniqueId, int count, long timeStamp) {
        // Parameter order differs from the fields: uniqueId is the third argument, and timeStamp
        // fills tracingTimeStamp.
        this.uniqueId = uniqueId;
        this.parentId = parentId;
        this.activityId = activityId;
        this.count = count;
        this.tracingTimeStamp = timeStamp;
    }




    @NotNull
    public String getUniqueId() {
        return uniqueId;
    }


    @Nullable
    public String getParentId() {
        return parentId;
    }

    @Nullable
    public String getActivityId() {
        return activityId;
    }

    public int getCount() {
        return count;
    }

    public long getTracingTimeStamp() {
        return tracingTimeStamp;
    }


    //setter :

    public void setUniqueId(@NotNull String uniqueId) {
        this.uniqueId = uniqueId;
    }

    public void setParentId(@Nullable String parentId) {
        this.parentId = parentId;
    }

    public void setActivityId(@Nullable String activityId) {
        this.activityId = activityId;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public void setTracingTimeStamp(long tracingTimeStamp) {
        this.tracingTimeStamp = tracingTimeStamp;
    }



}
