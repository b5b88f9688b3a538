/*
 * Fetches the server's config once an instance is created and turns its encrypted URL fields into
 * base URLs. The constructor schedules getServerUrl, which sends the stored version numbers and
 * the app's version name, with this object as the Volley callback. On a success response with
 * status 200, the raw fields go into ServerConfig, the version is saved, and
 * SetEncryptedUrlFromJsonResponse decrypts eight URLs with a key built from the data field, stores
 * them in AppDataStore and only then notifies the listener. Parse, decrypt and request errors are
 * caught and printed, and the listener is not called on them.
 */
package com.syvinor.nurseryrhymespro.volley;

import logging.Logger;

import crypto.EncryptDecrypt;

import android.content.Context;

import com.syvinor.nurseryrhymespro.application.AppController;
import com.syvinor.nurseryrhymespro.games.Utility.ThreadHelper;
import com.syvinor.nurseryrhymespro.model.AppDataStore;
import com.syvinor.nurseryrhymespro.utility.PreferenceData;

import org.json.JSONException;
import org.json.JSONObject;

public class BaseUrlUpdater implements VolleyRequestManager.VolleyCallback {
    /**
     * JSON field names read from the config response.
     */
    private final String mSecretData = "data";
    private final String mVersion = "version";
    private final String mStatusCode = "status_code";
    private final String mThumbnail = "thumb_url";
    private final String mPreviewVideo = "video_preview";
    private final String mVideoQualityEdge = "144p_url";
    private final String mVideoQualityLow = "270p_url";
    private final String mMobileVideo = "414p_url";
    private final String mTabVideo = "576p_url";
    private final String mVideoQualityPro = "720p_url";
    private final String mGameUrl = "game_url";
    private final String mHls_url = "hls_url";
    private final String mInformation = "information";
    private final String Log_Tag = "UpdateBaseUrl";
    /**
     * Notified only after all eight URLs have been decrypted and stored.
     */
    private OnBaseUrlUpdatedListener callbackListener;

    public BaseUrlUpdater(Context context, OnBaseUrlUpdatedListener callbackListener) {
        this.callbackListener = callbackListener;
        Logger.log(Log_Tag, "configPlistAPI net on ");
        // The request is scheduled through ThreadHelper rather than sent directly within the
        // constructor.
        ThreadHelper.invokeOnUiThread(() -> getServerUrl("https://api.example/kidsong/apirequest.php?"), 1L);
    }

    /*****
     * <p/>
     * API call related
     ****/
    private void ConfigAPIJSON(String response) throws JSONException {
        String metaDataHolder;
        JSONObject mJsonObject = new JSONObject(response);
        // optInt gives 0 for a missing or non-numeric status, which goes to the else branch.
        int code = mJsonObject.optInt(mStatusCode);
        if (code == 200) {
            // Kept in ServerConfig because it later forms the start of the decryption key.
            metaDataHolder = mJsonObject.optString(mSecretData);
            ServerConfig.getInstance().setData(metaDataHolder);
            // If "information" is missing this is null and the next line throws; OnSuccessResponse
            // catches it and nothing after that point is stored.
            JSONObject object = mJsonObject.optJSONObject(mInformation);
            ServerConfig.getInstance().setVersion(object.optString(mVersion));
            ServerConfig.getInstance().setThumbnail(object.optString(mThumbnail));
            ServerConfig.getInstance().setVideo_tab(object.optString(mTabVideo));
            ServerConfig.getInstance().setVideo_phone(object.optString(mMobileVideo));
            ServerConfig.getInstance().setVideo_preview(object.optString(mPreviewVideo));
            ServerConfig.getInstance().setVideo_edge_quality(object.optString(mVideoQualityEdge));
            ServerConfig.getInstance().setVideo_low_quality(object.optString(mVideoQualityLow));
            ServerConfig.getInstance().setVideo_tab_pro(object.optString(mVideoQualityPro));
            ServerConfig.getInstance().setGame_url(object.optString(mGameUrl));
            // Stored as received; the decryption step below does not touch it.
            ServerConfig.getInstance().setHls_url(object.optString(mHls_url));
            // A version that isn't a number, e.g. an empty string, throws here, so nothing is
            // decrypted and the listener isn't called.
            PreferenceData.getInstance().setVersionData("version_new", Float.parseFloat(object.optString(mVersion)));
            // Must run last, because it reads the values just stored in ServerConfig.
            SetEncryptedUrlFromJsonResponse();
        } else {
            Logger.log(Log_Tag, "ParsePlistData ConfigAPIJSON not 200");
        }
    }

    private void SetEncryptedUrlFromJsonResponse() {

        try {
            EncryptDecrypt result = new EncryptDecrypt();
            // The key is the server's data field followed by a fixed suffix.
            result.SetSecretKey(ServerConfig.getInstance().getData() + "YOUR_SECRET_KEY_SUFFIX");

            String mThumb = new String(result.decrypt(ServerConfig.getInstance().getThumbnail()));
            String mVideoLink = new String(result.decrypt(ServerConfig.getInstance().getVideo_tab()));
            String mPhoneVideoLink = new String(result.decrypt(ServerConfig.getInstance().getVideo_phone()));
            String mPreVideoLink = new String(result.decrypt(ServerConfig.getInstance().getVideo_preview()));
            String mVideoQualityEdge = new String(result.decrypt(ServerConfig.getInstance().getVideo_edge_quality()));
            String mVideoQualityLow = new String(result.decrypt(ServerConfig.getInstance().getVideo_low_quality()));
            String mVideoQualityPro = new String(result.decrypt(ServerConfig.getInstance().getVideo_tab_pro()));
            String mGameUrl = new String(result.decrypt(ServerConfig.getInstance().getGame_url()));
            // All eight values are decrypted before any is stored, so a failed decrypt leaves
            // AppDataStore unchanged.
            AppDataStore.getInstance().setmBaseThumbnailUrl(mThumb);
            AppDataStore.getInstance().setmBaseTabVideoUrl(mVideoLink);
            AppDataStore.getInstance().setmBaseMobileVideoUrl(mPhoneVideoLink);
            AppDataStore.getInstance().setmBasePreviewVideoUrl(mPreVideoLink);
            AppDataStore.getInstance().setmBaseEdgeQualityUrl(mVideoQualityEdge);
            AppDataStore.getInstance().setmBaseLowQualityUrl(mVideoQualityLow);
            AppDataStore.getInstance().setmBaseQualityProUrl(mVideoQualityPro);
            AppDataStore.getInstance().setmBaseGameUrl(mGameUrl);
            callbackListener.OnBaseAPIUpdated();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    private void getServerUrl(String url) {
        try {
            Logger.log(Log_Tag, "getServerUrl Case III");
            // A saved value of 0 or less is sent as 1.0.
            float mUrlVersionName = PreferenceData.getInstance().getVersionData("version_new");
            mUrlVersionName = (mUrlVersionName <= 0) ? 1.0f : mUrlVersionName;

            float mVideoApiVersion = PreferenceData.getInstance().getVersionData("new_video_version");
            mVideoApiVersion = (mVideoApiVersion <= 0) ? 1.0f : mVideoApiVersion;

            // getPackageInfo can throw; the catch below then skips the request.
            String mVersion = AppController.getInstance().getPackageManager().getPackageInfo(AppController.getInstance().getPackageName(), 0).versionName;

            float mLearningVersion = PreferenceData.getInstance().getVersionData("learning_new_version");
            mLearningVersion = (mLearningVersion <= 0) ? 1.0f : mLearningVersion;
            Logger.log(Log_Tag, "mVersion " + mUrlVersionName + ", " + mVersion);
            // Arguments after the URL: URL version, app version name, video API version, learning
            // version.
            VolleyRequestManager.getInstance().StringRequest(url, String.valueOf(mUrlVersionName),
                    mVersion, String.valueOf(mVideoApiVersion), String.valueOf(mLearningVersion), this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void OnSuccessResponse(String response, int what) {
        try {
            ConfigAPIJSON(response);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Request errors are ignored; the listener is not notified.
     */
    @Override
    public void OnErrorResponse(int what) {

    }

    @Override
    public int OnTimeOutResponse() {
        return 0;
    }

    public interface OnBaseUrlUpdatedListener {
        void OnBaseAPIUpdated();
    }
}
