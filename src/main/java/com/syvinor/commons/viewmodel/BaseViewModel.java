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
}
