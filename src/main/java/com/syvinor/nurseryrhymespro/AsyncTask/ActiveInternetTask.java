/*
 * Checks real connectivity on a background thread with one HTTP request to the time server. On the
 * main thread it then records the result in AppBaseActivity's shared internet state and tells the
 * listener. Any exception, timeout or response other than 200 counts as offline.
 */
package com.syvinor.nurseryrhymespro.AsyncTask;

import android.os.AsyncTask;

import com.syvinor.nurseryrhymespro.activity.AppBaseActivity;
import com.syvinor.nurseryrhymespro.application.AppController;

import logging.Logger;

import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Checks that a connection the system reports is really online by reaching the app's time server.
 * The result is stored as AppBaseActivity.appLastInternetState before the listener hears it.
 */
public class ActiveInternetTask extends AsyncTask<Void, Void, Boolean> {
    private static final String TAG = "ActiveInternetTask";
    private NetworkStateListener mNetworkStateListener;

    public ActiveInternetTask(NetworkStateListener listener) {
        mNetworkStateListener = listener;
    }

    @Override
    protected Boolean doInBackground(Void... voids) {
        try {
            URL url = new URL(AppController.rewriteUrl("http://timeserver.example/kidsong/date.php?type=2"));
            HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
            try {
                // The connect and read timeouts of 1500 ms each cap the wait, so a dead connection
                // is reported offline within about three seconds.
                urlConnection.setConnectTimeout(1500);
                urlConnection.setReadTimeout(1500);
                urlConnection.connect();
                return urlConnection.getResponseCode() == HttpURLConnection.HTTP_OK;
            } finally {
                // Closes the connection whether the response code was read or an exception was
                // thrown.
                urlConnection.disconnect();
            }
        } catch (Exception e) {
            Logger.info(TAG, "Internet:: not reachable " + e.getMessage());
            return false;
        }
    }

    @Override
    protected void onPostExecute(Boolean isActive) {
        // The shared state is set before the listener runs, so a listener that reads
        // appLastInternetState sees the new value.
        AppBaseActivity.appLastInternetState = isActive ? AppBaseActivity.INTERNET_STATE_ACTIVE : AppBaseActivity.INTERNET_STATE_INACTIVE;
        if (mNetworkStateListener != null)
            mNetworkStateListener.OnNetworkChanged(isActive);
    }

    public interface NetworkStateListener {
        void OnNetworkChanged(boolean isNetworkActive);
    }
}
