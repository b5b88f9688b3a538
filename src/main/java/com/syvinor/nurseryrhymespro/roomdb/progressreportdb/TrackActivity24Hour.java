/*
 * Room entity for track_activity24hour: one row per uniqueId holding separate counts of initiated,
 * partially completed and completed events for an activity, along with its parent id and a
 * timestamp. ProgressWorker raises these counts one event at a time, and TrackUploadTask sends the
 * rows as JSON and deletes them once the server has taken them.
 */
package com.syvinor.nurseryrhymespro.roomdb.progressreportdb;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.room.Entity;
import androidx.room.PrimaryKey;

import org.jetbrains.annotations.NotNull;

@Entity(tableName = "track_activity24hour")
public class TrackActivity24Hour {


    @NonNull
    @PrimaryKey(autoGenerate = false)
    private String uniqueId;


    private String parentId;
    private String activityId;

    private int countCompleted = 0;
    private int countInitiate = 0;
    private int countPartial = 0;


    /**
     * Set once when the worker inserts the row; later updates leave it unchanged.
     */
    private long tracingTimeStamp;

    //empty constructor
    public TrackActivity24Hour() {

    }


    // constructor with initial completed count

    public TrackActivity24Hour(String parentId, String activityId, String uniqueId, int count, long timeStamp) {


        this.parentId = parentId;
        this.activityId = activityId;

        this.uniqueId = uniqueId;
        // count fills only countCompleted; countInitiate and countPartial keep their initial 0.
        this.countCompleted = count;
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

    public int getCountCompleted() {
        return countCompleted;
    }

    public int getCountInitiate() {
        return countInitiate;
    }

    public int getCountPartial() {
        return countPartial;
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

    public void setCountCompleted(int countCompleted) {
        this.countCompleted = countCompleted;
    }

    public void setCountInitiate(int countInitiate) {
        this.countInitiate = countInitiate;
    }

    public void setCountPartial(int countPartial) {
        this.countPartial = countPartial;
    }

    public void setTracingTimeStamp(long tracingTimeStamp) {
        this.tracingTimeStamp = tracingTimeStamp;
    }



}
