/*
 * Room entity for one row of my_activity_table: an activity's ids, name, thumbnail, rating and a
 * timestamp, keyed by a long id the caller picks. Room builds rows through the single all-fields
 * constructor, whose parameter names match the fields, and reads and writes each column through
 * the getters and setters.
 */
package com.syvinor.nurseryrhymespro.roomdb.progressreportdb;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.room.Entity;
import androidx.room.PrimaryKey;

@Entity(tableName = "my_activity_table")
public class MyActivity {


    @NonNull
    @PrimaryKey
    private  long id;
    private String activityId;
    private String packId;
    private String name;

    private int rating;
    private String thumbnail;

    /**
     * Stored exactly as passed in; nothing in this class sets it from the clock.
     */
    private long tracingTimeStamp;


    public MyActivity(long id, String activityId, String packId, String name, String thumbnail, int rating, long tracingTimeStamp) {
        this.id = id;
        this.activityId = activityId;
        this.packId = packId;
        this.name = name;
        this.thumbnail = thumbnail;
        this.rating = rating;
        // Argument order differs from field order: thumbnail comes before rating.
        this.tracingTimeStamp = tracingTimeStamp;
    }


    public long getId() {
        return id;
    }

    @Nullable
    public String getActivityId() {
        return activityId;
    }

    @Nullable
    public String getPackId() {
        return packId;
    }

    @Nullable
    public String getName() {
        return name;
    }

    @Nullable
    public String getThumbnail() {
        return thumbnail;
    }

    public int getRating() {
        return rating;
    }

    public long getTracingTimeStamp() {
        return tracingTimeStamp;
    }


    // setter


    public void setId(long id) {
        this.id = id;
    }

    public void setActivityId(@Nullable String activityId) {
        this.activityId = activityId;
    }

    public void setPackId(@Nullable String packId) {
        this.packId = packId;
    }

    public void setName(@Nullable String name) {
        this.name = name;
    }

    public void setThumbnail(@Nullable String thumbnail) {
        this.thumbnail = thumbnail;
    }

    public void setRating(int rating) {
        this.rating = rating;
    }

    public void setTracingTimeStamp(long tracingTimeStamp) {
        this.tracingTimeStamp = tracingTimeStamp;
    }
}
