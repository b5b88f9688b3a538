package com.syvinor.nurseryrhymespro.AsyncTask;

import android.os.AsyncTask;

import com.syvinor.nurseryrhymespro.volley.VolleyRequestManager;

/**
 * SetCallbackUrl must be called before execute(), otherwise the GET is issued with a null Url and
 * no callback is notified.
 */
public class VolleyGetTask extends AsyncTask<Void, Integer, Void> implements VolleyRequestManager.VolleyCallback {
    private String Url;
    private VolleyRequestManager.VolleyCallback mVolleyCallback;

    @Override
    protected void onPostExecute(Void aVoid) {
        super.onPostExecute(aVoid);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();

    }


    @Override
    protected Void doInBackground(Void... voids) {
        // Runs the request dispatch at normal thread priority.
        Thread.currentThread().setPriority(Thread.NORM_PRIORITY);
        // The request reports back through this task, which forwards to the caller's callback.
        VolleyRequestManager.getInstance().VolleyGetMethod(Url, this);
        return null;
    }

    @Override
    public void OnErrorResponse(int VolleyRequestCode) {
        if (mVolleyCallback != null)
            mVolleyCallback.OnErrorResponse(VolleyRequestCode);
    }

    @Override
    public void OnSuccessResponse(String response, int VolleyRequestCode) {
        if (mVolleyCallback != null)
            mVolleyCallback.OnSuccessResponse(response, VolleyRequestCode);
    }

    public void SetCallbackUrl(String Url, VolleyRequestManager.VolleyCallback mVolleyCallback) {
        this.Url = Url;
        this.mVolleyCallback = mVolleyCallback;
    }

    /**
     * After this call the forwarding methods below do nothing.
     */
    public void clearCallbackListener() {
        if (mVolleyCallback != null) {
            mVolleyCallback = null;
        }
    }

    /**
     * Always returns 0.
     */
    @Override
    public int OnTimeOutResponse() {
        return 0;
    }
}
