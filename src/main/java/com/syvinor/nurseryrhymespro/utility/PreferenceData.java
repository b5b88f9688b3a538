/*
 * Wraps the app's "MyPref" SharedPreferences file in a lazily created singleton, with typed
 * getters that return defaults for missing keys and setters that write with apply. The backing
 * SharedPreferences handle is a static field that is set only inside getInstance, so getInstance
 * must run before any instance method. One key, "choosed_video_lag", gets special read handling
 * that keeps only valid language indices.
 */
package com.syvinor.nurseryrhymespro.utility;

import android.app.backup.BackupAgentHelper;
import android.content.Context;
import android.content.SharedPreferences;

import com.syvinor.nurseryrhymespro.application.AppController;
import com.syvinor.nurseryrhymespro.model.LanguageVO;

import logging.Logger;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * Singleton class to manage SharedPreferences.
 */

public class PreferenceData extends BackupAgentHelper {

    public Boolean getBooleanData(String Key_Name) {
        // A missing key reads as false.
        return mPreference.getBoolean(Key_Name, false);
    }

    public Boolean getBooleanData(String key, Boolean Default_value) {
        return mPreference.getBoolean(key, Default_value);
    }

    public int getData(String Key_Name) {
        // An absent key returns 0 at once, the same default the two-argument form would use.
        if (!IsKeyContains(Key_Name))
            return 0;
        else
            return getData(Key_Name, 0);
    }

    public int getData(String key, int Default_value) {

        try {
            // getInt throws ClassCastException when the key holds a non-int value; that and any
            // other failure fall back to the default.
            return mPreference.getInt(key, Default_value);
        } catch (Exception e) {
            e.printStackTrace();
            return Default_value;
        }
    }

    public String getStringData(String key) {
        // Returns null when the key is missing.
        return getStringData(key, null);
    }

    public String getStringData(String key, String Default_value) {
        return mPreference.getString(key, Default_value);
    }

    public static synchronized PreferenceData getInstance() {
        // The preferences handle is fetched from AppController's instance only when the singleton
        // is first created and is reused afterwards; synchronized stops two threads from creating
        // it at the same time.
        if (mInstance == null) {
            mInstance = new PreferenceData();
            mPreference = AppController.getInstance().getSharedPreferences("MyPref", Context.MODE_PRIVATE);
        }

        return mInstance;
    }

    public boolean IsKeyContains(String key) {
        return mPreference.contains(key);
    }

    public boolean IsVideoExits(String key) {
        // A stored value of 1 counts as present; a missing key reads as 0 and so gives false.
        return getData(key) == 1;
    }

    public Set<String> getStringSet(String key, Set<String> Default_value) {

        if (key.equals("choosed_video_lag")) {
            // Keeps only the stored strings that equal an index from 0 to n-1, where n is the
            // length of LanguageVO's languageIdsList, in ascending order: with {"5","1","9"}
            // stored and n = 6, the result is "1", "5".
            List<String> Temp_List = new ArrayList<>(mPreference.getStringSet(key, Default_value));
            List<String> NewListToStore = new ArrayList<>();
            for (int i = 0; i < LanguageVO.getInstance().languageIdsList.length; i++) {
                String a = Integer.toString(i);
                if (Temp_List.contains(a)) {
                    NewListToStore.add(a);
                }
            }
            // A LinkedHashSet keeps that ascending order for the caller; the stored set itself is
            // not rewritten.
            return new LinkedHashSet<>(NewListToStore);
        } else {
            return mPreference.getStringSet(key, Default_value);
        }
    }

    public Long getTimeStamp(String key) {
        return mPreference.getLong(key, 0L);
    }

    public float getVersionData(String key) {
        return mPreference.getFloat(key, 0.0f);
    }

    /**
     * An absent key returns early, so no editor is opened for it.
     */
    public void removeKey(String Key_Name) {

        if (!IsKeyContains(Key_Name))
            return;

        SharedPreferences.Editor Editor = mPreference.edit();
        Editor.remove(Key_Name);
        // apply updates the in-memory values at once and writes to disk in the background, so the
        // caller does not block.
        Editor.apply();
    }

    public void setBooleanData(String Key_Name, boolean bool) {

        SharedPreferences.Editor Editor = mPreference.edit();
        Editor.putBoolean(Key_Name, bool);
        Editor.apply();
    }

    public void setData(String Key_Name, int val) {
        Logger.print("fdfdfdsf","key>>>> "+Key_Name);
        SharedPreferences.Editor Editor = mPreference.edit();
        Editor.putInt(Key_Name, val);
        Editor.apply();
    }

    public void setStringData(String Key_Name, String val) {
        SharedPreferences.Editor Editor = mPreference.edit();
        Editor.putString(Key_Name, val);
        Editor.apply();
    }

    /**
     * A null set is ignored and leaves any stored value in place.
     */
    public void setStringSet(String key, Set<String> value) {
        if (value == null)
            return;
        mPreference.edit().putStringSet(key, value).apply();
    }

    public void setTimeStamp(String key, long val) {
        SharedPreferences.Editor Editor = mPreference.edit();
        Editor.putLong(key, val);
        Editor.apply();
    }

    public void setVersionData(String Key_Name, float val) {
        SharedPreferences.Editor Editor = mPreference.edit();
        Editor.putFloat(Key_Name, val);
        Editor.apply();
    }

    /**
     * Both fields are static, so every caller shares one instance and one preferences handle.
     */
    private static PreferenceData mInstance = null;
    private static SharedPreferences mPreference;
}
