/*
 * Decides whether the app runs as a paid or free session by checking the device clock against the
 * last stored open time and then matching stored subscription records against the current time.
 * validateSubscriptionWhileEnterOnApp keeps the activity, may close an open internet dialog, and
 * registers this object with TimestampHelper, which later calls AppLastActiveTimeStamp. If the
 * clock has moved forward, subscriptionValidation reads the stored subscription JSON and sets
 * AppConfig.PaidSubscriptionIsAvailable and the previousSubsCategoryKey preference. ResetUserType
 * then derives the user-type flags from that preference. State is shared through static AppConfig
 * and AppState fields and the PreferenceData singleton, so the activity must be set before the
 * callback arrives.
 */
package app.subscription;

import androidx.fragment.app.FragmentActivity;

import app.billing.model.SubscriptionInfo;
import app.layout.NavigationManager;
import app.layout.PlistManager;
import app.layout.SubscriptionManager;

import com.syvinor.nurseryrhymespro.R;
import com.syvinor.nurseryrhymespro.application.AppController;
import com.syvinor.nurseryrhymespro.model.AppDataStore;
import com.syvinor.nurseryrhymespro.model.PlaybackState;
import com.syvinor.nurseryrhymespro.user.ActiveUserType;
import com.syvinor.nurseryrhymespro.utility.PreferenceData;
import com.syvinor.nurseryrhymespro.utility.TimestampHelper;

import logging.Logger;
import state.AppState;
import config.AppConfig;

import org.json.JSONArray;
import org.json.JSONObject;

public class SubscriptionValidationOnScreen implements TimestampHelper.TimestampCallback{

    private static final String log = "SubsValidationOnScreen";
    /**
     * Set only by validateSubscriptionWhileEnterOnApp and used only by the invalid-clock dialog
     * branches, so it stays null if the callback fires before that method runs.
     */
    private FragmentActivity activity;

    /**
     * Callback from TimestampHelper with the current time; it records the time, loads the last
     * stored open time, and chooses one of three outcomes: flag a network dialog, run subscription
     * validation, or report an invalid device clock.
     */
    @Override
    public void AppLastActiveTimeStamp(long mCurrentTimeStamp) {
        AppConfig.mCurrentTimeStamp = mCurrentTimeStamp;
        Logger.log(log, "SubscriptionValidation1 mCurrentTimeStamp ---> " + mCurrentTimeStamp);

        // If the key is missing, AppConfig.mAppLastActiveTimeStamp keeps whatever value it already
        // held.
        if (PreferenceData.getInstance().IsKeyContains("ApplicationLastOpenedLocalTimeStamp")){
            AppConfig.mAppLastActiveTimeStamp = PreferenceData.getInstance().getTimeStamp("ApplicationLastOpenedLocalTimeStamp");
            Logger.log(log, "SubscriptionValidation2 mAppLastActiveTimeStamp is exist ---> " + AppConfig.mAppLastActiveTimeStamp);
        }
        // In network-timestamp mode no local comparison or subscription validation happens here;
        // only the dialog flag is raised.
        if (AppConfig.isNetworkTimeStamp){
            Logger.log(log,"SubscriptionValidation3 SubscriptionConstantData.isNetworkTimeStamp ---> ");
            AppConfig.isNetworkDialogNeedToShown = true;

        }else {
            // The comparison is strict, so an unchanged clock counts as invalid: with 1000 stored,
            // a current time of 1000 marks the device time invalid, while 1500 stores 1500 and
            // validates.
            if (AppConfig.mCurrentTimeStamp > AppConfig.mAppLastActiveTimeStamp){
                PreferenceData.getInstance().setTimeStamp("ApplicationLastOpenedLocalTimeStamp", AppConfig.mCurrentTimeStamp);
                Logger.log(log,"SubscriptionValidation5 else CURRENT_LOCAL_TIMESTAMP_KEY ---> " + mCurrentTimeStamp);
                subscriptionValidation(AppConfig.mCurrentTimeStamp);
            }else {
                AppConfig.mDeviceTimeIsInvalid = true;
                Logger.log(log,"SubscriptionValidation5 else  mDeviceTimeIsInvalid ---> " + AppConfig.mDeviceTimeIsInvalid);
                // A paid session always gets the dialog; a session that was paid before gets it
                // only in the foreground and when no dialog is showing, which avoids stacking
                // dialogs; other free users get none.
                if (AppConfig.PaidSubscriptionIsAvailable) {
                    SubscriptionManager.getInstance().getSubscriptionValidation().setActiveInternetView(activity, activity.getString(R.string.Internet_connection_title),
                            activity.getString(R.string.poor_network_timestamp_invalid), activity.getString(R.string.offline_reload), activity.getString(R.string.exit), "", null, 1027);
                    AppState.mInternetDialogIsShown = true;
                } else if(PreferenceData.getInstance().getBooleanData("PreviousSessionPaid")){
                    if (AppState.IsAppInForeground && !AppState.mInternetDialogIsShown){
                        AppState.mInternetDialogIsShown = true;
                        SubscriptionManager.getInstance().getSubscriptionValidation().setActiveInternetView(activity,  activity.getString(R.string.Internet_connection_title),
                                activity.getString(R.string.no_internet_timestamp_invalid), activity.getString(R.string.offline_reload), activity.getString(R.string.exit), "", null,1027);
                    }
                }
            }
        }
    }

    /**
     * Reads the stored subscription records and sets the paid or free state; a current time later
     * than a matched record's expiry means free, otherwise paid.
     */
    private void subscriptionValidation(long currentTimeStamp){
        try{
            // The file is read through AppController's current activity, not the stored activity
            // field.
            String subsData = PlistManager.getInstance().readSubscriptionTSFile(AppController.getInstance().getCurrentActivity());

            // With no stored data the session is treated as free, the same as an expired
            // subscription.
            if(subsData!=null) {

                JSONArray jsonArray = new JSONArray(subsData);

                // Each array element is an object whose first key is a subscription ID and whose
                // value holds the purchase fields; when several entries match, the last one
                // decides the outcome.
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject subscriptionObj = jsonArray.getJSONObject(i);
                    String keySubscriptionId = subscriptionObj.names().get(0).toString();
                     SubscriptionInfo subscriptionVO = (SubscriptionInfo)AppDataStore.getInstance()
                             .getSubscriptionPropertyTable().get(keySubscriptionId);

                    // Entries whose ID is not in the property table are skipped, and a match also
                    // needs the key to equal the record's ID in lower case.
                    if (subscriptionVO != null) {
                        if(keySubscriptionId.equals(subscriptionVO.getID().toLowerCase())) {

                            Logger.log(log, "Save Subscription TimeStamp 1 equal ---> " + subscriptionObj.names().toString());
                            // optLong returns 0 for a missing field, so a record without
                            // expiryTime is treated as expired for any positive current time.
                            subscriptionVO.setPurchaseTime(subscriptionObj.getJSONObject(subscriptionObj.names().get(0).toString()).optLong("purchaseTime"));
                            subscriptionVO.setExpiryTime(subscriptionObj.getJSONObject(subscriptionObj.names().get(0).toString()).optLong("expiryTime"));
                            subscriptionVO.setGracePeriod(subscriptionObj.getJSONObject(subscriptionObj.names().get(0).toString()).optString("gracePeriodTime"));
                            subscriptionVO.setPurchaseToken(subscriptionObj.getJSONObject(subscriptionObj.names().get(0).toString()).optString("purchaseToken"));
                            subscriptionVO.setPaymentState(subscriptionObj.getJSONObject(subscriptionObj.names().get(0).toString()).optInt("paymentState"));
                            Logger.log(log, "SubscriptionValidation (currentTimeStamp > subscriptionVO.getExpiryTime()) ---> " + currentTimeStamp + ", " + subscriptionVO.getExpiryTime());
                            Logger.log(log, "SubscriptionValidation " + TimestampHelper.getInstance().convertTimeStampToDate(currentTimeStamp, 2));
                            Logger.log(log, "SubscriptionValidation " + TimestampHelper.getInstance().convertTimeStampToDate(subscriptionVO.getExpiryTime(), 2));

                            // At exact equality with the expiry time the subscription still counts
                            // as paid.
                            if (currentTimeStamp > subscriptionVO.getExpiryTime()) {
                                Logger.log(log, "SubscriptionValidation subscriptionVO.isAutoRenewing() ---> " + subscriptionVO.isAutoRenewing());

                                //app is not available for paid subscribed user
                                AppConfig.PaidSubscriptionIsAvailable = false;
                                // The category preference is written before ResetUserType because
                                // that method reads it back to decide the flags.
                                PreferenceData.getInstance().setStringData("previousSubsCategoryKey", "FREE");
                                ResetUserType();
                                NavigationManager.getInstance().setSubscriptionActivity(AppController.getInstance().getCurrentActivity(), false);
                            } else {

                                //app is available for paid subscribed user
                                AppConfig.PaidSubscriptionIsAvailable = true;
                                PreferenceData.getInstance().setStringData("previousSubsCategoryKey", "PAID");
                                // Only this branch sets PreviousSessionPaid, and this class never
                                // sets it back to false, so it keeps the invalid-clock dialog for
                                // past paid users.
                                PreferenceData.getInstance().setBooleanData("PreviousSessionPaid", true);
                                ResetUserType();
                                AppConfig.isNetworkDialogNeedToShown = true;
                                Logger.log(log, "SubscriptionValidation 12 PaidSubscriptionIsAvailable check isStreamingUrl " + PlaybackState.getInstance().isStreamingUrl());
                            }
                        }
                    }
                }
            }else{

                //app is not available for paid subscribed user
                AppConfig.PaidSubscriptionIsAvailable = false;
                PreferenceData.getInstance().setStringData("previousSubsCategoryKey", "FREE");
                ResetUserType();
                NavigationManager.getInstance().setSubscriptionActivity(AppController.getInstance().getCurrentActivity(), false);
            }
        }catch (Exception e){
            // Any failure, such as malformed JSON or a missing nested object, is only printed, and
            // fields already written before the failure stay as they are.
            e.printStackTrace();
        }
    }

    /**
     * Sets the subscribed, free and promo-code preference flags from previousSubsCategoryKey, so
     * that key must be written first.
     */
    private void ResetUserType(){
        boolean mIsPaidSubs = PreferenceData.getInstance().getStringData("previousSubsCategoryKey")
                .equals("PAID");
        if(mIsPaidSubs) {
            // The promo flag is raised only for the trial record; for other paid records it keeps
            // its previous value.
            if(AppDataStore.getInstance().getActiveSubscriptionRecord()
                    .getID().equalsIgnoreCase("com.syvinor.trialperiod")) {
                PreferenceData.getInstance().setBooleanData(ActiveUserType.PROMO_CODE_USER_kEY, true);
            }
            PreferenceData.getInstance().setBooleanData("subscribeUserKey", true);
            PreferenceData.getInstance().setBooleanData("freeUserKey", false);
        }else {
            PreferenceData.getInstance().setBooleanData("subscribeUserKey", false);
            PreferenceData.getInstance().setBooleanData("freeUserKey", true);
            PreferenceData.getInstance().setBooleanData(ActiveUserType.PROMO_CODE_USER_kEY, false);
        }
        Logger.log(log, "SubscriptionValidation ResetUserType "+ mIsPaidSubs +", "+ActiveUserType.isFreeUser()+", "+ActiveUserType.isSubscribedUser());
    }

    /**
     * Entry point: stores the activity for later dialogs, then registers for the timestamp
     * callback that starts validation.
     */
    public void validateSubscriptionWhileEnterOnApp(boolean isDialogShown, FragmentActivity activity){
        this.activity = activity;
        // When a dialog was showing it is closed, and for a session that is not paid validation
        // stops there without asking for a new timestamp.
        if(isDialogShown){
            SubscriptionManager.getInstance().getSubscriptionValidation().closeActiveInternetView(activity);
            if(!AppConfig.PaidSubscriptionIsAvailable){
                return;
            }
        }else {
            Logger.log(log, "OnNetworkChanged PaidSubscriptionIsAvailable 1 "+ AppConfig.PaidSubscriptionIsAvailable);
        }
        // Registration causes AppLastActiveTimeStamp to run later with the current time.
        TimestampHelper.getInstance().setCallbackMethod(activity, this);
    }
}
