/*
 * Looks up Google Play subscription records for one or more purchases on a background thread and
 * reports the result on the main thread. doInBackground first exchanges the refresh token for an
 * access token through request. It then queries each purchase with that token and keeps the record
 * with the largest expiry, with its product id in mProductId. onPostExecute passes that pair, or
 * an error when doInBackground returned null, to the listener unless unregisterListener has
 * cleared it. Both HTTP calls go through the one private request helper.
 */
package com.syvinor.nurseryrhymespro.subscription.AsyncTask;

import android.net.Uri;
import android.os.AsyncTask;

import com.syvinor.nurseryrhymespro.application.AppController;
import com.syvinor.nurseryrhymespro.subscription.model.PurchasedDataItem;

import org.json.JSONObject;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

import logging.Logger;

/**
 * Asks the Google Play Developer API for the subscription record of a purchase token: the plist's
 * refresh token (Credentials-Android) is traded for an access token, then
 * purchases.subscriptions.get answers startTimeMillis, expiryTimeMillis, autoRenewing,
 * paymentState, priceCurrencyCode and developerPayload. With several purchases, every one is
 * asked and the record that expires last is reported. Any failed request, or no record at all,
 * reports onSubscriptionExpiryError.
 */
public class GoogleApiAsyncTask extends AsyncTask<Void, Void, JSONObject> {

    private static final String TAG = "GoogleApiAsyncTask";
    private static final String TOKEN_URL = "https://accounts.google.com/o/oauth2/token";
    /**
     * Three %s slots, filled in order with the package name, the subscription id and the purchase
     * token; the last two are URI-encoded before formatting.
     */
    private static final String SUBSCRIPTION_URL = "https://androidpublisher.googleapis.com/androidpublisher/v3/applications/%s/purchases/subscriptions/%s/tokens/%s";
    private static final String CLIENT_ID = "YOUR_CLIENT_ID";
    private static final String CLIENT_SECRET = "YOUR_CLIENT_SECRET";
    /**
     * Milliseconds, applied to the connect and to each read separately.
     */
    private static final int TIMEOUT = 30000;

    /**
     * Called from onPostExecute on the main thread, with at most one of the two methods per run
     * and none once the listener is unregistered.
     */
    public interface SubscriptionExpiryListener {
        void onSubscriptionExpiryJSON(String productId, JSONObject expiryDetails);

        void onSubscriptionExpiryError();
    }

    private SubscriptionExpiryListener mListener;
    private final ArrayList<PurchasedDataItem> mPurchasedItems;
    private final String mRefreshToken;
    /**
     * Written in doInBackground together with the chosen record and read in onPostExecute;
     * AsyncTask makes the background write visible on the main thread.
     */
    private String mProductId;

    public GoogleApiAsyncTask(SubscriptionExpiryListener listener, ArrayList<PurchasedDataItem> purchasedItems, String refreshToken) {
        this.mListener = listener;
        this.mPurchasedItems = purchasedItems;
        this.mRefreshToken = refreshToken;
    }

    /**
     * Wraps one purchase in a new list; PurchasedDataItem takes the token first and the product id
     * second.
     */
    public GoogleApiAsyncTask(SubscriptionExpiryListener listener, String productId, String purchaseToken, String refreshToken) {
        this(listener, new ArrayList<>(), refreshToken);
        this.mPurchasedItems.add(new PurchasedDataItem(purchaseToken, productId));
    }

    /**
     * After this call the result is dropped.
     */
    public void unregisterListener() {
        mListener = null;
    }

    @Override
    protected JSONObject doInBackground(Void... voids) {
        JSONObject latest = null;
        try {
            // The token call is a POST because a form body is passed, and it carries no bearer
            // header. getString throws when the answer lacks access_token, which lands in the
            // catch and reports an error.
            String accessToken = new JSONObject(request(TOKEN_URL, "grant_type=refresh_token"
                    + "&client_id=" + Uri.encode(CLIENT_ID)
                    + "&client_secret=" + Uri.encode(CLIENT_SECRET)
                    + "&refresh_token=" + Uri.encode(mRefreshToken), null)).getString("access_token");
            String packageName = AppController.getInstance().getPackageName();
            for (PurchasedDataItem item : mPurchasedItems) {
                String url = String.format(SUBSCRIPTION_URL, packageName, Uri.encode(item.getMSubscriptionId()), Uri.encode(item.getMPurchaseToken()));
                JSONObject record = new JSONObject(request(url, null, accessToken));
                Logger.log(TAG, "subscription record " + item.getMSubscriptionId() + " " + record);
                // optLong yields 0 for a missing expiry, so such a record is kept only when it
                // comes first, and on a tie the earlier record stays. With expiries 1000 and 2000
                // the second record and its product id win.
                if (latest == null || record.optLong("expiryTimeMillis") > latest.optLong("expiryTimeMillis")) {
                    latest = record;
                    mProductId = item.getMSubscriptionId();
                }
            }
        } catch (Exception e) {
            // One failed purchase discards the records already fetched, since the whole run
            // returns null.
            Logger.log(TAG, "subscription query failed: " + e);
            return null;
        }
        // With an empty purchase list, latest stays null and the listener gets the error.
        return latest;
    }

    @Override
    protected void onPostExecute(JSONObject expiryDetails) {
        if (mListener == null) {
            return;
        }
        if (expiryDetails == null) {
            mListener.onSubscriptionExpiryError();
        } else {
            mListener.onSubscriptionExpiryJSON(mProductId, expiryDetails);
        }
    }

    /**
     * A POST of the form body when there is one, else a GET with the bearer token. Any answer
     * but 200 throws.
     */
    private static String request(String url, String formBody, String accessToken) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            connection.setConnectTimeout(TIMEOUT);
            connection.setReadTimeout(TIMEOUT);
            if (accessToken != null) {
                connection.setRequestProperty("Authorization", "Bearer " + accessToken);
            }
            if (formBody != null) {
                connection.setRequestMethod("POST");
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(formBody.getBytes(StandardCharsets.UTF_8));
                }
            }
            int code = connection.getResponseCode();
            // Any other status, including other 2xx codes, throws, and doInBackground turns that
            // into null.
            if (code != HttpURLConnection.HTTP_OK) {
                throw new Exception("HTTP " + code + " from " + url);
            }
            StringBuilder body = new StringBuilder();
            try (BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream(), StandardCharsets.UTF_8))) {
                String line;
                while ((line = reader.readLine()) != null) {
                    body.append(line);
                }
            }
            return body.toString();
        } finally {
            connection.disconnect();
        }
    }
}
