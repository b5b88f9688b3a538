/*
 * Room data-access interface for four tables: per-activity event counters, completion reports,
 * saved activities and games. Room generates the implementation; single-row queries return null
 * when nothing matches, and list queries return an empty list.
 */
package com.syvinor.nurseryrhymespro.roomdb.progressreportdb;

import androidx.lifecycle.LiveData;
import androidx.room.Dao;
import androidx.room.Delete;
import androidx.room.Insert;
import androidx.room.Query;
import androidx.room.Update;

import java.util.List;

@Dao
public interface ProgressDao {

    // for TrackActivity24hour table
    @Query("SELECT * FROM track_activity24hour")
    public List<TrackActivity24Hour> getAllTrackActivity24Hour();

    @Query("DELETE FROM track_activity24hour")
    public void deleteAllTrackActivity24HourTable();

    /**
     * Deletes by primary key, so only the entity's uniqueId has to match.
     */
    @Delete
    void deleteTrackActivity24Hour(TrackActivity24Hour trackActivity24Hour);


    /**
     * Matches all three ids although uniqueId alone is the primary key; ProgressWorker uses a null
     * result to choose between insert and update.
     */
    @Query("SELECT * FROM track_activity24hour WHERE parentId= :parentId AND activityId= :activityId AND uniqueId= :uniqueId")
    public TrackActivity24Hour getTrackActivity24Hour(String parentId, String activityId, String uniqueId);

    /**
     * Uses the default conflict strategy, which aborts, so inserting a uniqueId already present
     * throws.
     */
    @Insert
    public void addTrackActivity24(TrackActivity24Hour trackActivity24Hour);

    /**
     * Finds the row by the entity's uniqueId and overwrites its other columns with the entity's
     * values.
     */
    @Update
    void updateTrackActivity24Hour(TrackActivity24Hour trackActivity24Hour);


    //For Progresstrack
    @Query("SELECT * FROM progress_report")
    public List<ProgressReport> getAllProgressReport();

    @Query("SELECT * FROM progress_report WHERE parentId= :parentId AND activityId= :activityId AND uniqueId= :uniqueId")
    public ProgressReport getProgressReport(String parentId, String activityId, String uniqueId);


    /**
     * Overload of the query above, limited to one parentId.
     */
    @Query("SELECT * FROM progress_report WHERE parentId= :parentId")
    public List<ProgressReport> getAllProgressReport(String parentId);

    @Insert
    public void addProgressReport(ProgressReport progressReport);

    @Update
    void updateProgressReport(ProgressReport progressReport);


    // for my activity

    @Query("SELECT * FROM my_activity_table")
    LiveData<List<MyActivity>> getAllMyActivity();

    @Insert
    void addMyActivity(MyActivity myActivity);

    @Delete
    void deleteMyActivity(MyActivity myActivity);

    @Update
    void updateMyActivity(MyActivity myActivity);

    @Query("DELETE FROM my_activity_table")
    void deleteMyActivityAll();




    // for game

    @Query("SELECT * FROM progress_game")
    List<GameList> getAllGameDb();

    /**
     * Returns null when no row has this gameId.
     */
    @Query("SELECT * FROM progress_game where gameId= :gameId")
    GameList getGameDb(String gameId);

    @Insert()
    void addGame(GameList game);

    @Delete
    void deleteGame(GameList game);

    @Update
    void updateGame(GameList game);


}
