/*
 * Decides whether the user still holds a paid subscription by checking a current timestamp against
 * expiry times read from a stored subscription timestamp file, and records the outcome in global
 * AppConfig flags and PreferenceData keys. The entry points onNetworkChanged and
 * SubscriptionValidationOnReEnterInApp store the activity, close or show the internet dialog, and,
 * where a check is still needed, pass this object to TimestampHelper.setCallbackMethod. The
 * callback AppLastActiveTimeStamp then compares the device clock with the last stored open time
 * and runs subscriptionValidation only when the clock moved forward or a network timestamp is in
 * use. A single dialog reference and the last screen code are kept in fields shared by the show,
 * close and check methods, which find dialogs by the fragment tags "InternetDialog" and "Dialog".
 */
package app.subscription;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.syvinor.nurseryrhymespro.R;
import com.syvinor.nurseryrhymespro.dialog.ActiveInternetDialog;
import com.syvinor.nurseryrhymespro.model.AppDataStore;
import com.syvinor.nurseryrhymespro.model.InternetPlanInfo;
import com.syvinor.nurseryrhymespro.user.ActiveUserType;
import com.syvinor.nurseryrhymespro.utility.AppUtils;
import com.syvinor.nurseryrhymespro.utility.NetworkInfoHelper;
import com.syvinor.nurseryrhymespro.utility.PreferenceData;
import com.syvinor.nurseryrhymespro.utility.TimestampHelper;

import app.billing.model.PurchaseInfo;
import app.billing.model.SubscriptionInfo;
import config.AppConfig;
import listener.DialogButtonListener;
import logging.Logger;
import app.layout.NavigationManager;
import app.layout.PlistManager;
import app.layout.SubscriptionManager;
import state.AppState;

import org.json.JSONArray;
import org.json.JSONObject;

public class SubscriptionValidator implements TimestampHelper.TimestampCallback {

    /**
     * Tag passed to every Logger.debug call in this class.
     */
    private static final String log = "SubscriptionValidation";
    /**
     * Activity last handed to an entry point; the timestamp callback and subscriptionValidation
     * use it to read the file and show dialogs, and clearInstance sets it to null.
     */
    private FragmentActivity activity;
    /**
     * Dialog last created by setActiveInternetView or found by the two check methods;
     * setActiveInternetView uses it to avoid reopening a visible dialog with the same screen code.
     */
    private ActiveInternetDialog activeInternetDialog;
    /**
     * Screen code of the dialog most recently shown by setActiveInternetView; it stays 0 until a
     * dialog is shown.
     */
    private int mScreenCode;

    /**
     * Derives the subscribed, free and promo preference flags from the stored
     * "previousSubsCategoryKey" string, so callers must write that key first, as every caller here
     * does. Only the exact value "PAID" counts as paid; any other value clears the subscribed and
     * promo flags and sets the free flag.
     */
    private void ResetUserType() {
        boolean isPaidUser = PreferenceData.getInstance().getStringData("previousSubsCategoryKey").equals("PAID");
        if (isPaidUser) {
            PurchaseInfo subscriptionVO = AppDataStore.getInstance().getActiveSubscriptionRecord();
            // The promo flag is only raised here when the active record's ID matches the trial
            // product ID, ignoring case; for any other paid ID it keeps whatever value it already
            // had.
            if (subscriptionVO.getID() != null && subscriptionVO.getID().equalsIgnoreCase("com.syvinor.trialperiod")) {
                PreferenceData.getInstance().setBooleanData(ActiveUserType.PROMO_CODE_USER_kEY, true);
            }
            PreferenceData.getInstance().setBooleanData("subscribeUserKey", true);
            PreferenceData.getInstance().setBooleanData("freeUserKey", false);
        } else {
            PreferenceData.getInstance().setBooleanData("subscribeUserKey", false);
            PreferenceData.getInstance().setBooleanData("freeUserKey", true);
            PreferenceData.getInstance().setBooleanData(ActiveUserType.PROMO_CODE_USER_kEY, false);
        }
        Logger.debug(log, "SubscriptionValidation ResetUserType " + isPaidUser + ", " + ActiveUserType.isFreeUser() + ", " + ActiveUserType.isSubscribedUser());
    }

    /**
     * Copies the validated product's details onto the shared active subscription record from
     * AppDataStore and stores it back. The grace period expiry time is reset to 0 on every copy,
     * and the auto-renewing flag is not copied.
     */
    private void SetActiveSubscriptionAvailable(SubscriptionInfo subscriptionVO) {
        PurchaseInfo activeSubscriptionModel = AppDataStore.getInstance().getActiveSubscriptionRecord();
        activeSubscriptionModel.setID(subscriptionVO.getID());
        activeSubscriptionModel.setName(subscriptionVO.getName());
        activeSubscriptionModel.setDescription(subscriptionVO.getDescription());
        activeSubscriptionModel.setGracePeriod(subscriptionVO.getGracePeriod());
        activeSubscriptionModel.setPurchaseTime(subscriptionVO.getPurchaseTime());
        activeSubscriptionModel.setExpiryTime(subscriptionVO.getExpiryTime());
        activeSubscriptionModel.setPurchaseToken(subscriptionVO.getPurchaseToken());
        activeSubscriptionModel.setPaymentState(subscriptionVO.getPaymentState());
        activeSubscriptionModel.setGracePeriodExpiryTime(0L);
        activeSubscriptionModel.setFreeTrialPeriod(subscriptionVO.getFreeTrialPeriod());
        activeSubscriptionModel.setFreeTrialPeriodEnable(subscriptionVO.isFreeTrialPeriodEnable());
        AppDataStore.getInstance().setActiveSubscriptionRecord(activeSubscriptionModel);
    }

    /**
     * Reads the subscription timestamp file as a JSON array whose elements each map a product ID,
     * taken from the element's first key, to an object with purchaseTime, expiryTime,
     * gracePeriodTime, purchaseToken and paymentState. Every matching element overwrites the paid
     * flag and category, so with several matches the last one in array order decides the result.
     * Any exception, such as malformed JSON or an element with no keys, is caught and printed,
     * leaving the flags as they were set before the failure.
     */
    private void subscriptionValidation(long mCurrentTimeStamp) {
        try {
            JSONObject mPurchasedSkuTimestamp;
            String mSubsTSFileStr;
            mSubsTSFileStr = PlistManager.getInstance().readSubscriptionTSFile(activity);
            if (mSubsTSFileStr != null) {
                Logger.debug(log, "mSubsTSFileStr not null--->");
                JSONArray mPurchasedSkuList = new JSONArray(mSubsTSFileStr);
                for (int i = 0; i < mPurchasedSkuList.length(); i++) {
                    mPurchasedSkuTimestamp = mPurchasedSkuList.getJSONObject(i);
                    String productID = mPurchasedSkuTimestamp.names().get(0).toString();
                    // Entries whose product ID has no row in the subscription property table give
                    // null here and are skipped.
                    SubscriptionInfo subscriptionVO = (SubscriptionInfo) AppDataStore.getInstance().getSubscriptionPropertyTable().get(productID);
                    // The file key must equal the product's ID lowercased: key "gold" matches ID
                    // "Gold", but key "Gold" does not, so that entry is ignored.
                    if (subscriptionVO != null && productID.equals(subscriptionVO.getID().toLowerCase())) {
                        Logger.debug(log, "Save Subscription TimeStamp 1 equal ---> " + mPurchasedSkuTimestamp.names().toString());
                        // The opt getters return 0 or an empty string for missing fields, so an
                        // entry without expiryTime gets expiry 0 and counts as expired for any
                        // positive current timestamp.
                        subscriptionVO.setPurchaseTime(mPurchasedSkuTimestamp.getJSONObject(mPurchasedSkuTimestamp.names().get(0).toString()).optLong("purchaseTime"));
                        subscriptionVO.setExpiryTime(mPurchasedSkuTimestamp.getJSONObject(mPurchasedSkuTimestamp.names().get(0).toString()).optLong("expiryTime"));
                        subscriptionVO.setGracePeriod(mPurchasedSkuTimestamp.getJSONObject(mPurchasedSkuTimestamp.names().get(0).toString()).optString("gracePeriodTime"));
                        subscriptionVO.setPurchaseToken(mPurchasedSkuTimestamp.getJSONObject(mPurchasedSkuTimestamp.names().get(0).toString()).optString("purchaseToken"));
                        subscriptionVO.setPaymentState(mPurchasedSkuTimestamp.getJSONObject(mPurchasedSkuTimestamp.names().get(0).toString()).optInt("paymentState"));

                        Logger.debug(log, "SubscriptionValidation (currentTimeStamp > subscriptionVO.getExpiryTime()) ---> " + mCurrentTimeStamp + ", " + subscriptionVO.getExpiryTime());
                        Logger.debug(log, "SubscriptionValidation " + TimestampHelper.getInstance().convertTimeStampToDate(mCurrentTimeStamp, 2));
                        Logger.debug(log, "SubscriptionValidation " + TimestampHelper.getInstance().convertTimeStampToDate(subscriptionVO.getExpiryTime(), 2));
                        // The comparison is strict: a current timestamp equal to the expiry time
                        // still counts as active. In both branches the category is written before
                        // ResetUserType, because that method reads it.
                        if (mCurrentTimeStamp > subscriptionVO.getExpiryTime()) {
                            Logger.debug(log, "SubscriptionValidation subscriptionVO.isAutoRenewing() ---> " + subscriptionVO.isAutoRenewing());
                            AppConfig.PaidSubscriptionIsAvailable = false;
                            PreferenceData.getInstance().setStringData("previousSubsCategoryKey", "FREE");
                            ResetUserType();
                            // The "Dialog"-tagged fragment is closed before navigating only when
                            // the last dialog shown by this instance used screen code 1045.
                            if (getScreenCode() == 1045) {
                                closeActiveDialogView(activity);
                            }
                            NavigationManager.getInstance().setSubscriptionActivity(activity, true);
                        } else {
                            AppConfig.PaidSubscriptionIsAvailable = true;
                            PreferenceData.getInstance().setStringData("previousSubsCategoryKey", "PAID");
                            // "PreviousSessionPaid" is set only here and never cleared in this
                            // class; later, while offline with a rejected clock, it decides
                            // whether a free user is shown the internet dialog.
                            PreferenceData.getInstance().setBooleanData("PreviousSessionPaid", true);
                            ResetUserType();
                            SetActiveSubscriptionAvailable(subscriptionVO);
                        }
                    }
                }
            } else {
                // With no timestamp file the user is treated as free.
                Logger.debug(log, "mSubsTSFileStr null---> ");
                AppConfig.PaidSubscriptionIsAvailable = false;
                PreferenceData.getInstance().setStringData("previousSubsCategoryKey", "FREE");
                ResetUserType();
            }

            // Runs only for a paid user with the plist flag on, and relies on
            // AppConfig.mAppLastActiveTimeStamp having been set by AppLastActiveTimeStamp; when
            // skipped, isFifteenDayValidation keeps its earlier value.
            if (AppConfig.PaidSubscriptionIsAvailable && AppConfig.isFifteenDaysValidationFromPlistFlag) {
                // Example: current on the 20th and last active on the 10th of the same month gives
                // true; the 3rd and the 12th of the same month give false; the 28th of one month
                // and the 2nd of the next give true because the months differ.
                int mCurrentTimeStampDate =  TimestampHelper.getDay(mCurrentTimeStamp);
                int mCurrentTimeStampMonth = TimestampHelper.getMonth(mCurrentTimeStamp);
                int mCurrentTimeStampYear = TimestampHelper.getYear(mCurrentTimeStamp);
                int mAppLastActiveTimeStampDate = TimestampHelper.getDay(AppConfig.mAppLastActiveTimeStamp);
                int mAppLastActiveTimeStampMonth = TimestampHelper.getMonth(AppConfig.mAppLastActiveTimeStamp);
                int mAppLastActiveTimeStampYear = TimestampHelper.getYear(AppConfig.mAppLastActiveTimeStamp);
                Logger.debug(log, "SubscriptionValidation currentTimeStamp " + mCurrentTimeStampDate + ", " + mCurrentTimeStampMonth + ", " + mCurrentTimeStampYear);
                Logger.debug(log, "SubscriptionValidation mAppLastActiveTimeStamp " + mAppLastActiveTimeStampDate + ", " + mAppLastActiveTimeStampMonth + ", " + mAppLastActiveTimeStampYear);
                // Validation is needed unless both timestamps fall in the same half of the same month
                AppConfig.isFifteenDayValidation = !(((mCurrentTimeStampDate >= 1 && mCurrentTimeStampDate <= 15) && (mAppLastActiveTimeStampDate >= 1 && mAppLastActiveTimeStampDate <= 15)
                        && mCurrentTimeStampMonth == mAppLastActiveTimeStampMonth && mCurrentTimeStampYear == mAppLastActiveTimeStampYear) ||
                        ((mCurrentTimeStampDate >= 16 && mCurrentTimeStampDate <= 31) && (mAppLastActiveTimeStampDate >= 16 && mAppLastActiveTimeStampDate <= 31)
                                && mCurrentTimeStampMonth == mAppLastActiveTimeStampMonth && mCurrentTimeStampYear == mAppLastActiveTimeStampYear));
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Receives the current timestamp and stores it in AppConfig, loading the last-open time from
     * preferences when that key exists. With a network timestamp, the last-active time becomes the
     * stored network timestamp, which is also saved as the last-open time. Otherwise a clock ahead
     * of the last open is saved and accepted, and a clock equal to or behind it is rejected: with
     * last open 1000 and current 900, the device time is marked invalid, a dialog may be shown and
     * validation is skipped.
     */
    @Override
    public void AppLastActiveTimeStamp(long mCurrentTimeStamp) {
        AppConfig.mCurrentTimeStamp = mCurrentTimeStamp;
        Logger.debug(log, "SubscriptionValidation1 mCurrentTimeStamp ---> " + mCurrentTimeStamp);
        if (PreferenceData.getInstance().IsKeyContains("ApplicationLastOpenedLocalTimeStamp")) {
            AppConfig.mAppLastActiveTimeStamp = PreferenceData.getInstance().getTimeStamp("ApplicationLastOpenedLocalTimeStamp");
            Logger.debug(log, "SubscriptionValidation2 mAppLastActiveTimeStamp is exist ---> " + AppConfig.mAppLastActiveTimeStamp);
        }
        String gettingValue;

        if (AppConfig.isNetworkTimeStamp) {
            AppConfig.mAppLastActiveTimeStamp = PreferenceData.getInstance().getTimeStamp("currentNetworkTimeStamp");
            PreferenceData.getInstance().setTimeStamp("ApplicationLastOpenedLocalTimeStamp", AppConfig.mAppLastActiveTimeStamp);
            gettingValue = "SubscriptionValidation3 CURRENT_NETWORK_TIMESTAMP_kEY ---> " + AppConfig.mAppLastActiveTimeStamp;
        } else if (AppConfig.mCurrentTimeStamp > AppConfig.mAppLastActiveTimeStamp) {
            // The in-memory last-active time keeps the older value, so the fifteen-day check
            // compares the current time with the previous open rather than with this one.
            PreferenceData.getInstance().setTimeStamp("ApplicationLastOpenedLocalTimeStamp", AppConfig.mCurrentTimeStamp);
            gettingValue = "SubscriptionValidation5 else CURRENT_LOCAL_TIMESTAMP_KEY ---> " + mCurrentTimeStamp;
        } else {
            AppConfig.mDeviceTimeIsInvalid = true;
            Logger.debug(log, "SubscriptionValidation5 else  mDeviceTimeIsInvalid ---> " + AppConfig.mDeviceTimeIsInvalid);
            Logger.debug(log, "SubscriptionValidation5 else  PaidSubscriptionIsAvailable ---> " + AppConfig.PaidSubscriptionIsAvailable);
            Logger.debug(log, "SubscriptionValidation5 else  mInternetDialogIsShown ---> " + AppState.mInternetDialogIsShown);
            // A paid user always gets screen code 1027 with the date-changed text, and
            // mInternetDialogIsShown is set even when the activity cannot show it; a free user
            // gets the dialog only if the previous session was paid, the app is in the foreground
            // and no dialog is flagged as shown.
            if (AppConfig.PaidSubscriptionIsAvailable) {
                AppState.mInternetDialogIsShown = true;
                if (null != activity && !activity.isFinishing() && !activity.isDestroyed()) {
                    setActiveInternetView(activity, activity.getString(R.string.plan_connnecttittle), activity.getString(R.string.plan_condit_planlabel_txt_changedtodate), activity.getString(R.string.plan_condit_censortittle), activity.getString(R.string.plan_connnect2318dialog), "", null, 1027);
                }
                return;
            } else {
                if (PreferenceData.getInstance().getBooleanData("PreviousSessionPaid")) {
                    if (AppState.IsAppInForeground && !AppState.mInternetDialogIsShown) {
                        AppState.mInternetDialogIsShown = true;
                        if (null != activity && !activity.isFinishing() && !activity.isDestroyed()) {
                            setActiveInternetView(activity, activity.getString(R.string.plan_connnecttittle), activity.getString(R.string.plan_parent_resume_changedtodate_txt), activity.getString(R.string.plan_condit_censortittle), activity.getString(R.string.plan_connnect2318dialog), "", null, 1027);
                        }
                    }
                }
                return;
            }
        }
        Logger.debug(log, gettingValue);
        subscriptionValidation(AppConfig.mCurrentTimeStamp);
    }

    /**
     * Stores the activity and decides from connectivity and the paid flag whether to request a
     * fresh timestamp. When connected it closes the internet dialog, clears "days15flag" if
     * stored, and goes on only for paid users. When disconnected, paid users and foreground free
     * users go on, while a free user in the background only sets isNetworkDialogNeedToShown and
     * stops. Exceptions are caught and printed.
     */
    public void onNetworkChanged(boolean connected, FragmentActivity mFragmentActivity) {
        try {
            activity = mFragmentActivity;
            if (connected) {
                closeActiveInternetView(activity);
                Logger.debug(SubscriptionValidator.log, "OnNetworkChanged checkInternetConnection on");
                Logger.debug(SubscriptionValidator.log, "OnNetworkChanged PaidSubscriptionIsAvailable " + AppConfig.PaidSubscriptionIsAvailable);
                if (PreferenceData.getInstance().IsKeyContains("days15flag"))
                    PreferenceData.getInstance().setBooleanData("days15flag", false);
                if (!AppConfig.PaidSubscriptionIsAvailable) {
                    return;
                }
            } else if (AppConfig.PaidSubscriptionIsAvailable) {
                Logger.debug(SubscriptionValidator.log, "OnNetworkChanged  PaidSubscriptionIsAvailable");
            } else {
                if (AppState.IsAppInForeground) {
                    Logger.debug(SubscriptionValidator.log, "OnNetworkChanged checkInternetConnection off 3333333333");
                } else {
                    AppConfig.isNetworkDialogNeedToShown = true;
                    return;
                }
            }
            TimestampHelper.getInstance().setCallbackMethod(activity, this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs the re-entry check for the given activity. Online, it closes the internet dialog,
     * clears "days15flag" and goes on only when the stored category contains "PAID". Offline, a
     * pending device-time change is consumed and goes on, a paid user goes on, and any other user
     * may see the dialog and stops there.
     */
    public void SubscriptionValidationOnReEnterInApp(FragmentActivity mActivity) {
        activity = mActivity;

        Logger.debug(log, "onResume isDeviceTimeChanged " + AppConfig.isDeviceTimeChanged);
        Logger.debug(log, "onResume PaidSubscriptionIsAvailable " + AppConfig.PaidSubscriptionIsAvailable);

        if (NetworkInfoHelper.getInstance().checkInternetConnection(mActivity)) {
            Logger.debug(log, "SubscriptionValidationOnReEnterInApp checkInternetConnection on");
            closeActiveInternetView(mActivity);
            if (PreferenceData.getInstance().IsKeyContains("days15flag"))
                PreferenceData.getInstance().setBooleanData("days15flag", false);
            // The empty branch is deliberate: a paid category falls through to the timestamp
            // request at the end.
            if (PreferenceData.getInstance().IsKeyContains("previousSubsCategoryKey") && PreferenceData.getInstance().getStringData("previousSubsCategoryKey").contains("PAID")) {

            } else {
                Logger.debug(log, "SubscriptionValidationOnReEnterInApp checkInternetConnection lite with network available");
                return;
            }
        } else {
            Logger.debug(log, "SubscriptionValidationOnReEnterInApp checkInternetConnection off");
            if (AppConfig.isDeviceTimeChanged) {
                // The flag is consumed once, so the next offline resume without a new time change
                // takes one of the other branches.
                AppConfig.isDeviceTimeChanged = false;
            } else if (AppConfig.PaidSubscriptionIsAvailable) {
                Logger.debug(log, "onResume Network not available, isDeviceTimeChanged not changed and isNetworkDialogNeedToShown false");
            } else {
                Logger.debug(log, "SubscriptionValidationOnReEnterInApp checkInternetConnection off no jump");
                if (PreferenceData.getInstance().getBooleanData("PreviousSessionPaid")) {
                    if (AppState.IsAppInForeground && !AppState.mInternetDialogIsShown) {
                        // The activity field was set to mActivity above, so both refer to the same
                        // activity here.
                        setActiveInternetView(mActivity, activity.getString(R.string.plan_connnecttittle), activity.getString(R.string.plan_parent_resume_changedtodate_txt), activity.getString(R.string.plan_condit_censortittle), activity.getString(R.string.plan_connnect2318dialog), "", null, 1027);
                        AppState.mInternetDialogIsShown = true;
                    }
                }
                return;
            }
        }
        // Reached only on the paths above that did not return; the timestamp callback then runs
        // the clock check and validation.
        TimestampHelper.getInstance().setCallbackMethod(mActivity, this);
    }

    /**
     * Shows an ActiveInternetDialog built from the given texts, listener and screen code, and
     * records that code. Nothing happens when the activity is null, finishing or destroyed. A held
     * dialog with code 110 or 1045 stays open, while any other held dialog is dismissed and the
     * shown flag cleared before the new one is created.
     */
    public void setActiveInternetView(FragmentActivity mFragmentActivity, String mActiveInternetTittle, String mActiveInternetPlan, String mActiveInternetPlanContent, String mActiveInternetConnectBtn1Txt, String mActiveInternetConnectBtn2Txt, DialogButtonListener mInfoDialogButtonListener, int mScreenCode) {

        if (null != mFragmentActivity && !mFragmentActivity.isFinishing() && !mFragmentActivity.isDestroyed()) {
            // Because & binds tighter than &&, the null check still guards both the visibility and
            // the screen code comparison; a visible dialog with the same code is left as is.
            if (null != activeInternetDialog && activeInternetDialog.isVisible() & mScreenCode == activeInternetDialog.getScreenResultCode()) {
                return;
            }
            try {
                if (null != activeInternetDialog) {
                    if (activeInternetDialog.getScreenResultCode() == 110 || activeInternetDialog.getScreenResultCode() == 1045) {
                        Logger.debug(log, "Timer is running dialog shown here " + activeInternetDialog.getScreenResultCode());
                    } else {
                        activeInternetDialog.dismiss();
                        activeInternetDialog = null;
                        AppState.mInternetDialogIsShown = false;
                    }
                }
                Logger.debug(log, "planTittle " + mActiveInternetPlan);
                // Unless the title is the plan_offers_exists string, a plan text of "free" or
                // "lite" in any case becomes the plan_tittledynamic string and a null or empty
                // plan becomes "". A null title throws here and the catch below prints it, so no
                // dialog is shown.
                if (!mActiveInternetTittle.equals(mFragmentActivity.getString(R.string.plan_offers_exists))) {
                    if (!AppUtils.isNullOrEmpty(mActiveInternetPlan)) {
                        if (mActiveInternetPlan.toLowerCase().equals("free") || mActiveInternetPlan.toLowerCase().equals("lite")) {
                            mActiveInternetPlan = mFragmentActivity.getString(R.string.plan_tittledynamic);
                        }
                    } else {
                        mActiveInternetPlan = "";
                    }
                }
                Logger.debug(log, "setActiveInternetView 222222222 btn1Tittle " + mActiveInternetConnectBtn1Txt + ", " + mActiveInternetConnectBtn2Txt);
                // isNetworkDialogOpened becomes true only when the first button is the
                // plan_connnect2318dialog string and the second is empty or the code is 8203;
                // closeActiveInternetView does nothing while it is false.
                if (mActiveInternetConnectBtn1Txt.equals(mFragmentActivity.getString(R.string.plan_connnect2318dialog)) && (AppUtils.isNullOrEmpty(mActiveInternetConnectBtn2Txt) || 8203 == mScreenCode)) {
                    AppState.isNetworkDialogOpened = true;
                } else
                    AppState.isNetworkDialogOpened = false;
                Logger.debug(log, "setActiveInternetView 222222222");
                InternetPlanInfo internetPlanInfo = new InternetPlanInfo();
                internetPlanInfo.mActiveInternetTittle = mActiveInternetTittle;
                internetPlanInfo.mActiveInternetPlan = mActiveInternetPlan;
                internetPlanInfo.mActiveInternetPlanContent = mActiveInternetPlanContent;
                internetPlanInfo.mActiveInternetConnectBtn1Txt = mActiveInternetConnectBtn1Txt;
                internetPlanInfo.mActiveInternetConnectBtn2Txt = mActiveInternetConnectBtn2Txt;
                if (!mFragmentActivity.isDestroyed()) {
                    activeInternetDialog = ActiveInternetDialog.getInstance(internetPlanInfo);

                    FragmentManager fragmentManager = mFragmentActivity.getSupportFragmentManager();
                    FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                    activeInternetDialog.setInfoDialogButtonClickListener(mInfoDialogButtonListener);

                    // The code is stored both on the dialog, for later duplicate checks, and in
                    // the field read by getScreenCode.
                    activeInternetDialog.setScreenCode(mScreenCode);
                    this.mScreenCode = mScreenCode;

                    // Codes 1027 and 8201 use the "InternetDialog" tag, which
                    // closeActiveInternetView looks up; all other codes use "Dialog", which
                    // closeActiveDialogView looks up.
                    if (mScreenCode == 1027 || mScreenCode == 8201)
                        activeInternetDialog.show(fragmentManager, "InternetDialog");
                    else
                        activeInternetDialog.show(fragmentManager, "Dialog");
                    fragmentTransaction.commit();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Acts only while isNetworkDialogOpened is true: it dismisses the "InternetDialog" fragment if
     * added, after removing its listener, and clears both dialog flags. SubscriptionManager is
     * cleared whenever the flag was true, even if no fragment was found. The activeInternetDialog
     * field is left unchanged.
     */
    public void closeActiveInternetView(FragmentActivity mFragmentActivity) {
        try {
            Logger.debug(log, "closeActiveInternetView 222222222 closeActiveInternetView isNetworkDialogOpened " + AppState.isNetworkDialogOpened);
            if (AppState.isNetworkDialogOpened) {
                ActiveInternetDialog activeInternetDialog = (ActiveInternetDialog) mFragmentActivity.getSupportFragmentManager().findFragmentByTag("InternetDialog");
                if (null != activeInternetDialog && activeInternetDialog.isAdded()) {
                    Logger.debug(log, "closeActiveInternetView closeActiveInternetView 222222222");
                    activeInternetDialog.unregisterListener();
                    activeInternetDialog.dismiss();
                    AppState.isNetworkDialogOpened = false;
                    AppState.mInternetDialogIsShown = false;
                }
                SubscriptionManager.getInstance().ClearInstance();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Dismisses the "Dialog"-tagged fragment if added, after removing its listener, and always
     * clears SubscriptionManager unless an exception occurs. It leaves isNetworkDialogOpened and
     * mInternetDialogIsShown unchanged.
     */
    public void closeActiveDialogView(FragmentActivity mFragmentActivity) {
        try {
            Logger.debug(log, "closeActiveDialogView 222222222 closeActiveDialogView " + AppState.isNetworkDialogOpened);
            ActiveInternetDialog activeInternetDialog = (ActiveInternetDialog) mFragmentActivity.getSupportFragmentManager().findFragmentByTag("Dialog");
            if (null != activeInternetDialog && activeInternetDialog.isAdded()) {
                Logger.debug(log, "closeActiveInternetView closeActiveDialogView 222222222");
                activeInternetDialog.unregisterListener();
                activeInternetDialog.dismiss();
            }
            SubscriptionManager.getInstance().ClearInstance();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Looks up "InternetDialog" first, then "Dialog", stores the result in the shared field, even
     * when it is null, and returns its visibility. Overwriting the field changes which dialog
     * setActiveInternetView later compares against. A null activity or any exception, including a
     * fragment of another type under either tag, gives false.
     */
    public boolean checkActiveInternetViewShown(FragmentActivity mFragmentActivity) {
        if (null == mFragmentActivity) {
            return false;
        }
        try {
            activeInternetDialog = (ActiveInternetDialog) mFragmentActivity.getSupportFragmentManager().findFragmentByTag("InternetDialog");
            if (null == activeInternetDialog) {
                activeInternetDialog = (ActiveInternetDialog) mFragmentActivity.getSupportFragmentManager().findFragmentByTag("Dialog");
            }
            if (null == activeInternetDialog) {
                return false;
            } else {
                Logger.debug(log, "closeActiveInternetView 222222222 " + activeInternetDialog.isInLayout() + ", " + activeInternetDialog.isVisible() + ", " + activeInternetDialog.isAdded() + ", " + activeInternetDialog.isResumed());
                return activeInternetDialog.isVisible();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Same lookup as checkActiveInternetViewShown but with "Dialog" first, so when fragments exist
     * under both tags the two methods can check different dialogs and return different results. It
     * also replaces the shared field, and any exception returns false.
     */
    public boolean checkAlertDialogFragmentInLayout(FragmentActivity mFragmentActivity) {
        if (null == mFragmentActivity) {
            return false;
        }
        try {
            activeInternetDialog = (ActiveInternetDialog) mFragmentActivity.getSupportFragmentManager().findFragmentByTag("Dialog");
            if (null == activeInternetDialog) {
                activeInternetDialog = (ActiveInternetDialog) mFragmentActivity.getSupportFragmentManager().findFragmentByTag("InternetDialog");
            }
            if (null == activeInternetDialog) {
                return false;
            } else {
                Logger.debug(log, "checkAlertDialogFragmentInLayout 222222222 " + activeInternetDialog.isInLayout() + ", " + activeInternetDialog.isVisible() + ", " + activeInternetDialog.isAdded() + ", " + activeInternetDialog.isResumed());
                return activeInternetDialog.isVisible();
            }
        } catch (Exception e) {
            return false;
        }
    }


    /**
     * Dismisses the held dialog and drops both references. Once the activity is null, the
     * callback's guarded dialog calls are skipped.
     */
    public void clearInstance() {
        if (null != activeInternetDialog) {
            activeInternetDialog.dismiss();
            activeInternetDialog = null;
        }
        activity = null;
    }

    /**
     * Last code passed to setActiveInternetView that reached the show step; subscriptionValidation
     * compares it with 1045.
     */
    public int getScreenCode() {
        return mScreenCode;
    }
}
