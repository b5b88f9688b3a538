package com.syvinor.commons.viewmodel;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;
import androidx.lifecycle.AndroidViewModel;

/**
 * Base of the app's view models: an AndroidViewModel with a handler on the main thread, through
 * which background work posts its results.
 */
public class BaseViewModel extends AndroidViewModel {

    protected final Handler mUiHandler = new Handler(Looper.getMainLooper());

    public BaseViewModel(@NonNull Application application) {
        super(application);
    }

    public Handler getMUiHandler() {
        return mUiHandler;
    }

    public android.content.Context getContext() {
        return getApplication();
    }

    // a handler on a thread of its own, for database work off the main thread; made on first use
    private android.os.HandlerThread mBgThread;
    private Handler mBgHandler;

    public Handler getMBgHandler() {
        if (mBgHandler == null) {
            mBgThread = new android.os.HandlerThread("BaseViewModel");
            mBgThread.start();
            mBgHandler = new Handler(mBgThread.getLooper());
        }
        return mBgHandler;
    }

    @Override
    protected void onCleared() {
        if (mBgThread != null) {
            mBgThread.quitSafely();
        }
    }
}
