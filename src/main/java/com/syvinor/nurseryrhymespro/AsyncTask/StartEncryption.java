/*
 * Runs PlistManager's fileEncrypt on a background thread with the two files given to the
 * constructor, and it produces no progress updates or result.
 */
package com.syvinor.nurseryrhymespro.AsyncTask;

import android.os.AsyncTask;

import androidx.annotation.Keep;

import app.layout.PlistManager;

import java.io.File;

@Keep
public class StartEncryption extends AsyncTask<Void, Void, Void> {
    File VideoLocation;
    File mTargetLocation;

    @Override
    protected Void doInBackground(Void... params) {
        // The target file is passed first and the video location second, together with a true
        // flag.
        PlistManager.getInstance().fileEncrypt(this.mTargetLocation, this.VideoLocation, true);
        return null;
    }

    public StartEncryption(File mTargetLocation, File videoLocation) {
        this.mTargetLocation = mTargetLocation;
        this.VideoLocation = videoLocation;
    }
}
