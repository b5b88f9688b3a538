package com.syvinor.nurseryrhymespro.fragment;

import android.os.Handler;
import android.os.Looper;

import androidx.fragment.app.Fragment;

import com.syvinor.nurseryrhymespro.activity.AppBaseActivity;

/**
 * Base for the app's fragments. The snack bar belongs to the host activity, which must be an
 * AppBaseActivity; once the fragment is detached the calls do nothing.
 */
public abstract class BaseFragment2 extends Fragment {

    /** Posts work to the main thread. */
    protected Handler mUiHandler = new Handler(Looper.getMainLooper());

    public synchronized void showSnackBar(String msg, int color) {
        if (getActivity() == null)
            return;
        ((AppBaseActivity) getActivity()).showSnackBar(msg, color);
    }

    public synchronized void showSnackBar(String msg, int color, int duration) {
        if (getActivity() == null)
            return;
        ((AppBaseActivity) getActivity()).showSnackBar(msg, color, duration);
    }

    public synchronized boolean isSnackBarShowing() {
        return getActivity() != null && ((AppBaseActivity) getActivity()).isSnackBarShowing();
    }
}
