package com.syvinor.nurseryrhymespro.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import logging.Logger;

/**
 * Receives the local broadcast that NavigationManager.setBroadcastDialog sends when a download
 * finishes (action ConstantKey.BROAD_CAST_RECEIVER_ACTION_CODE) and hands the video name it
 * carries to the screen that registered it.
 */
public class DownloadNotifyReceiver extends BroadcastReceiver {

    private static final String TAG = "DownloadNotifyReceiver";

    private RequestReceiverListener mListener;

    public interface RequestReceiverListener {
        void OnRequestReceiver(String message);
    }

    public void SetReceiverListener(RequestReceiverListener listener) {
        mListener = listener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String videoName = intent.getStringExtra("downloaded_video_name");
        Logger.debug(TAG, "onReceive " + videoName);
        if (mListener != null) {
            mListener.OnRequestReceiver(videoName);
        }
    }
}
