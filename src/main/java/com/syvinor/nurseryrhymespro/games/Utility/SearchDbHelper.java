/*
 * Stores one row per search text in a SQLite table, with a result flag, a use count and a
 * language. Callers check a key with getKeyExist or getSearchRow, then either insert a new row
 * with count 1 or update the flag and count of the existing row. Every lookup matches the text
 * exactly on the primary key.
 */
package com.syvinor.nurseryrhymespro.games.Utility;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.syvinor.nurseryrhymespro.utility.SearchRecord;

public class SearchDbHelper extends SQLiteOpenHelper {

    /**
     * Raising this makes onUpgrade drop and recreate the table, so every stored search is lost.
     */
    private static final int DATABASE_VERSION = 2;
    private static final String SEARCH_TABLE = "searchtable";
    private static final String DATABASE_NAME = "CHUCHUTVDB";
    private static final String SEARCH_STRING_KEY = "searchtext";
    private static final String SEARCH_RESULT = "searchresult";
    private static final String SEARCH_COUNT = "searchcount";
    private static final String SEARCH_LANGUAGE = "searchlanguage";

    public SearchDbHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // The search text is the primary key, so each text has at most one row.
        String CREATE_SEARCH_TABLE = "CREATE TABLE IF NOT EXISTS " + SEARCH_TABLE + " ("
                + SEARCH_STRING_KEY + " TEXT PRIMARY KEY,"
                + SEARCH_RESULT + " INTEGER,"
                + SEARCH_COUNT + " INTEGER,"
                + SEARCH_LANGUAGE + " TEXT)";
        db.execSQL(CREATE_SEARCH_TABLE);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("DROP TABLE IF EXISTS " + SEARCH_TABLE);
        onCreate(db);
    }

    //Adding values to database
    public void insertSearch(String searchSource, int flag, String sLanguage){
        // Inserting a text that already exists fails on the primary key; SQLiteDatabase.insert
        // reports this by returning -1 rather than throwing, and that result is discarded here.
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(SEARCH_STRING_KEY, searchSource);
        values.put(SEARCH_RESULT, flag);
        values.put(SEARCH_COUNT, 1);
        values.put(SEARCH_LANGUAGE, sLanguage);
        db.insert(SEARCH_TABLE, null, values);
        db.close();
    }

    //Getting row from database based on the search key.
    public SearchRecord getSearchRow(String searchSource){
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.query(SEARCH_TABLE, new String[]{SEARCH_STRING_KEY, SEARCH_RESULT, SEARCH_COUNT, SEARCH_LANGUAGE},
                    SEARCH_STRING_KEY + "=?", new String[]{searchSource}, null, null, null, null);
        if (cursor != null) {
            cursor.moveToFirst();
        }
        // moveToFirst is called before the count check, so an empty result falls through to close
        // the cursor and return null.
        if(cursor != null && cursor.getCount() > 0 ){
            SearchRecord mSearchRecord = new SearchRecord();
            mSearchRecord.setSearchString(cursor.getString(cursor.getColumnIndex(SEARCH_STRING_KEY)));
            mSearchRecord.setSearchCount(cursor.getInt(cursor.getColumnIndex(SEARCH_COUNT)));
            mSearchRecord.setSearchResult(cursor.getInt(cursor.getColumnIndex(SEARCH_RESULT)));
            mSearchRecord.setSearchLanguage(cursor.getString(cursor.getColumnIndex(SEARCH_LANGUAGE)));
            cursor.close();
            return mSearchRecord;
        }
        if (cursor != null) {
            cursor.close();
        }
        return null;
    }

    /**
     * Returns false both when no row matches and when opening or querying the database throws,
     * since any exception is swallowed.
     */
    public boolean getKeyExist(String searchSource){
        boolean exists = false;
        try {
            SQLiteDatabase db = this.getReadableDatabase();
            Cursor cursor = db.query(SEARCH_TABLE, new String[]{SEARCH_STRING_KEY, SEARCH_RESULT, SEARCH_COUNT, SEARCH_LANGUAGE},
                    SEARCH_STRING_KEY + "=?", new String[]{searchSource}, null, null, null, null);
            if (cursor != null) {
                cursor.moveToFirst();
                boolean found = cursor.getCount() > 0;
                cursor.close();
                exists = found;
            }
        } catch (Exception ignored) {

        }
        return exists;
    }

    //Updating values in database
    public int updateSearch(String searchSource, int searchResult, int searchCount) {
        // Only the flag and the count change, and the count is written as given rather than
        // incremented, so callers pass the new total, for example 3 after reading 2. Returns the
        // number of rows changed, which is 0 when the text has no row.
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(SEARCH_RESULT, searchResult);
        values.put(SEARCH_COUNT, searchCount);
        return db.update(SEARCH_TABLE, values, SEARCH_STRING_KEY +" = ?", new String[]{searchSource});
    }
}
