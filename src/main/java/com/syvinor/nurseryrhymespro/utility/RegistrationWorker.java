/*
 * Background work that posts the FCM token from its input data to the request server and maps the
 * outcome to a WorkManager Result. It gives success on status_code 200, failure on any other
 * answer and retry on an exception.
 */
package com.syvinor.nurseryrhymespro.utility;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.syvinor.nurseryrhymespro.volley.VolleyRequestManager;

import logging.Logger;

import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Registers the FCM token that ConfigDataActivity received ("fcmToken") with the request server
 * (reqId 34), so pushes reach this device. WorkManager retries while the server cannot be reached;
 * a refusal ends the work.
 */
public class RegistrationWorker extends Worker {
    private static final String TAG = "fcmRegistration";

    public RegistrationWorker(@NonNull Context context, @NonNull WorkerParameters workerParams) {
        super(context, workerParams);
    }

    @NonNull
    @Override
    public Result doWork() {
        Map<String, String> params = new LinkedHashMap<>();
        params.put("reqId", "34");
        params.put("type", "2");
        params.put("platform", "android");
        params.put("fcmToken", getInputData().getString("fcmToken"));
        try {
            String response = VolleyRequestManager.StringPostRequestSync("http://kidsapi.example/kidsong/apirequest.php?", params);
            // status_code is read from the JSON body, not from the HTTP status; a body without it
            // gives 0 and fails the work.
            if (response != null && new JSONObject(response).optInt("status_code") == 200) {
                Logger.info(TAG, "FCM registration Token sent");
                return Result.success();
            }
            Logger.info(TAG, "FCM registration Token refused " + response);
            return Result.failure();
        } catch (Exception e) {
            Logger.info(TAG, "FCM registration Token not sent " + e.getMessage());
            return Result.retry();
        }
    }
}
