/*
 * Runs the subscription screen: it sizes the plan area from device height, fills one fragment slot
 * with a plan list, a pre-notice panel or the subscribed plan, and decides whether the user counts
 * as paid. Each resume calls checkTimeStamp, whose timestamp callback checks the device clock,
 * reads the saved purchase-timestamp file and, when that holds no matching unexpired record, asks
 * the presenter for the store's purchase history. Purchases from queryPurchaseRecord or
 * productSubscribed go to a GoogleApiAsyncTask, whose expiry JSON or error callback settles the
 * paid state, preferences, timestamp file and UI. Subscribe and restore clicks set flags that
 * steer those callbacks.
 */
package com.syvinor.nurseryrhymespro.subscription.activity;

import listener.ItemClickListener;

import androidx.transition.AutoTransition;
import androidx.transition.Transition;
import androidx.transition.TransitionManager;

import state.AppState;

import logging.Logger;

import notification.LocalNotificationHelper;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.android.billingclient.api.Purchase;
import com.syvinor.nurseryrhymespro.R;
import com.syvinor.nurseryrhymespro.AsyncTask.DownloadVideoTask;
import com.syvinor.nurseryrhymespro.activity.AppBaseActivity;
import com.syvinor.nurseryrhymespro.customview.CustomTextView;
import com.syvinor.nurseryrhymespro.dialog.ParentalControlDialog2;
import com.syvinor.nurseryrhymespro.games.Utility.SoundManager;
import com.syvinor.nurseryrhymespro.games.Utility.ThreadHelper;
import com.syvinor.nurseryrhymespro.games.Utility.ViewVisibilityUtils;
import com.syvinor.nurseryrhymespro.model.AppDataStore;
import com.syvinor.nurseryrhymespro.model.PlistAdConfig;
import com.syvinor.nurseryrhymespro.service.SoundService;
import com.syvinor.nurseryrhymespro.subscription.AsyncTask.GoogleApiAsyncTask;
import com.syvinor.nurseryrhymespro.subscription.model.PurchasedDataItem;
import com.syvinor.nurseryrhymespro.subscription.model.SubsProductObj;
import com.syvinor.nurseryrhymespro.subscription.presenter.SubscriptionPresenter;
import com.syvinor.nurseryrhymespro.user.ActiveUserType;
import com.syvinor.nurseryrhymespro.utility.DeviceConfig;
import com.syvinor.nurseryrhymespro.utility.NetworkInfoHelper;
import com.syvinor.nurseryrhymespro.utility.PreferenceData;
import com.syvinor.nurseryrhymespro.utility.TimestampHelper;
import com.syvinor.nurseryrhymespro.utility.AppUtils;
import com.syvinor.nurseryrhymespro.utility.CategoryRepository;

import listener.DialogButtonListener;

import app.layout.AnalyticsTracker;
import app.layout.DisplayHelper;
import app.layout.PlistManager;
import app.layout.LayoutHelper;
import app.layout.NavigationManager;
import app.layout.NotificationManager2;
import app.layout.SubscriptionManager;

import app.billing.model.PurchaseInfo;
import app.billing.model.SubscriptionInfo;

import app.subscription.SubscriptionUtil;
import app.subscription.SubscriptionValidator;

import config.AppConfig;

import fragments.PlanListFragment;
import fragments.PreNoticeFragment;
import fragments.SubscribedPlanFragment;
import fragments.SubscriptionFooterFragment;

import contracts.NetworkChangeListener;
import contracts.TimeStampListener;

import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Screen controller and callback target for the presenter, the timestamp helper, the expiry task,
 * the parental-control dialog and network changes. Most view updates are posted through mHandler
 * rather than run inline, so they take effect after the caller returns. The flag fields below
 * carry the reason a store lookup was started into the callbacks that finish it.
 */
public class SubscriptionActivity
   extends AppBaseActivity
   implements View.OnClickListener, TimestampHelper.TimestampCallback, GoogleApiAsyncTask.SubscriptionExpiryListener, ParentalControlDialog2.SubmitListener, DialogButtonListener, ItemClickListener, TimeStampListener, NetworkChangeListener
{
   private CustomTextView planTitle;
   private CustomTextView mRestoreBtn;
   private CustomTextView mRestoreCenterBtn;
   private CustomTextView mAutoRenewalBtn;
   private NestedScrollView mScrollView;

   private static final String log_Tag = "SubscriptionActivity";

   /**
    * Created with the instance; onPause and onDestroy remove any callbacks queued on it.
    */
   private final Handler handler;
   /**
    * Time of the last accepted plan tap, from SystemClock.elapsedRealtime; onItemClick compares
    * against it to drop taps within one second.
    */
   long lastItemClickedMillis;
   /**
    * Created in onCreate before reDirectBackIfNull and init run; loadProgressWheel,
    * closeProgressWheel, updateButtons, updateHeader and loadProducts post their view changes to
    * it, so it must exist before any of them is called.
    */
   private Handler mHandler;
   /**
    * Plan slot height in pixels, set in initSizes and recomputed in loadProducts with the same
    * factors; passed to PlanListFragment and PreNoticeFragment.
    */
   private int planHeight;
   /**
    * Negative top margin for the footer label in plan mode; loadProducts scales it by 1.35.
    */
   private int cloudTopMargin;
   /**
    * Height and top margin of the subscribed-plan slot, computed in onSubscribed each time it
    * replaces the fragment.
    */
   private int subscripedPanel;
   private int panelTopMargin;
   /**
    * Negative footer-label margin used instead of cloudTopMargin while the subscribed panel is
    * shown.
    */
   private int SubscribedCloud;
   /**
    * Set by productSubscribed so that onSubscriptionExpiryJSON sends the purchase analytics for a
    * new purchase and not for a plain validation; cleared when consumed.
    */
   private boolean isPurchasedCompleted;
   private boolean isMobile;
   private boolean isSubsDialogNotShown;
   /**
    * True while a purchase waits on a history check: set by OnSubscribeButtonCalled or the
    * parental-control submit, consumed by setActiveSubscriptionFalse or onSubscriptionExpiryJSON,
    * which then launch the purchase.
    */
   private boolean isSubscribeButtonClicked;
   /**
    * True while a restore is in progress: set by OnAlreadySubscribedUserButtonClicked, it makes
    * AppLastActiveTimeStamp go straight to the store history and makes the result callbacks report
    * the restore as completed or failed.
    */
   private boolean isAlreadySubsBtnClicked;
   /**
    * From the ScreenOpenFrom intent extra, default true; decides how reDirectBackIfNull,
    * onBackPressed and onClick leave the screen, and is passed on when a local-notification video
    * plays.
    */
   private boolean IsSubscribeScreenFromPlaylist;

   /**
    * Time of the last accepted close-button tap, for its one-second debounce.
    */
   private long mLastClickTime;
   /**
    * Running expiry lookup, kept so its callbacks can unregister and cancel it.
    */
   private GoogleApiAsyncTask googleApiAsyncTask;

   private SubscriptionPresenter presenter;

   /**
    * Product chosen in OnSubscribeButtonCalled; later read to launch the purchase and for
    * analytics, and cleared in onDestroy.
    */
   private SubscriptionInfo purchaseSubscriptionVO;

   public SubscriptionActivity()
   {
      this.handler = new Handler();
      this.lastItemClickedMillis = 0L;
      this.planHeight = 0;
      this.cloudTopMargin = 0;
      this.subscripedPanel = 0;
      this.panelTopMargin = 0;
      this.SubscribedCloud = 0;
      this.isMobile = true;
      this.isSubsDialogNotShown = false;
      this.isSubscribeButtonClicked = false;
      this.isAlreadySubsBtnClicked = false;
      this.IsSubscribeScreenFromPlaylist = true;
      this.presenter = null;
      this.purchaseSubscriptionVO = null;
   }

   /**
    * Drops a tap that comes less than 1000 ms after the last accepted one, measured with
    * SystemClock.elapsedRealtime so wall-clock changes do not matter. A dropped tap leaves
    * lastItemClickedMillis unchanged: taps at 5000, 5600 and 6100 ms accept the first, drop the
    * second (600 ms later) and accept the third (1100 ms after the first).
    */
   public void onItemClick(int index, int position, SubsProductObj product) {
      Logger.debug("SubscriptionActivity", "onItemClick:: " + position + ", " + product.getId() + ", " + product.getName());
      if (SystemClock.elapsedRealtime() - this.lastItemClickedMillis < (long)1000) {
      } else {
         this.lastItemClickedMillis = SystemClock.elapsedRealtime();
         this.OnSubscribeButtonCalled(product.getId());
      }
   }

   /**
    * Sets the bottom buttons for plan mode. When the active record is named Basic and a paid
    * subscription is flagged available, restore and auto-renewal are shown side by side and the
    * centred restore button hidden; otherwise only the centred restore button shows. Listeners are
    * reassigned on each call, replacing the activity-wide onClick listener that initSizes set on
    * the buttons touched here.
    */
   void updateButtonsPlan(PurchaseInfo activeRecord) {
      if (activeRecord != null && activeRecord.getName() != null && activeRecord.getName().equals("Basic") && AppConfig.PaidSubscriptionIsAvailable) {
         ViewVisibilityUtils.showHideView(this.mRestoreBtn, true);
         ViewVisibilityUtils.showHideView(this.mAutoRenewalBtn, true);
         ViewVisibilityUtils.showHideView(this.mRestoreCenterBtn, false);
         this.mRestoreBtn.setText(this.getString(2131952421));
         this.mAutoRenewalBtn.setText(this.getString(2131952394));
         // The auto-renewal button here opens the subscribed view for a product built from the
         // active record's ID, not one taken from the presenter's product list.
         SubsProductObj subVo = SubsProductObj.Companion.getInstance(activeRecord.getID(), "Basic");
         subVo.setActiveSubDetails(AppDataStore.getInstance().getActiveSubscriptionRecord());
         this.mRestoreBtn.setOnClickListener(v -> {
            SoundService.Companion.playSound(this, 2131886109);
            this.onRestoreBtnClicked(true);
         });
         this.mAutoRenewalBtn.setOnClickListener(v -> {
            SoundService.Companion.playSound(this, 2131886109);
            this.onSubscribed(subVo);
         });
      } else {
         // This branch is posted to mHandler while the two-button branch runs inline; since
         // updateButtons already calls this from a posted runnable, these changes land one message
         // later.
         mHandler.post(() -> {
            ViewVisibilityUtils.showHideView(this.mRestoreBtn, false);
            ViewVisibilityUtils.showHideView(this.mAutoRenewalBtn, false);
            ViewVisibilityUtils.showHideView(this.mRestoreCenterBtn, true);
            this.mRestoreCenterBtn.setText(this.getString(2131952421));
            this.mRestoreCenterBtn.setOnClickListener(v -> {
               SoundService.Companion.playSound(this, 2131886109);
               this.onRestoreBtnClicked(true);
            });
         });
      }
   }

   /**
    * Sets the bottom buttons for the subscribed view. Both side buttons are shown in either
    * branch; only the auto-renewal button's text and action differ. For a Basic active record with
    * paid available it returns to the plan list built from the presenter's products, otherwise it
    * goes through onAutoRenewalClicked and its parental-control check.
    */
   void updateButtonsSubscribed(PurchaseInfo activeRecord) {
      if (activeRecord != null && activeRecord.getName() != null && activeRecord.getName().equals("Basic") && AppConfig.PaidSubscriptionIsAvailable) {
         ViewVisibilityUtils.showHideView(this.mRestoreBtn, true);
         ViewVisibilityUtils.showHideView(this.mAutoRenewalBtn, true);
         ViewVisibilityUtils.showHideView(this.mRestoreCenterBtn, false);
         this.mRestoreBtn.setText(this.getString(2131952421));
         this.mAutoRenewalBtn.setText(this.getString(2131952419));
         this.mRestoreBtn.setOnClickListener(v -> {
            SoundService.Companion.playSound(this, 2131886109);
            this.onRestoreBtnClicked(true);
         });
         this.mAutoRenewalBtn.setOnClickListener(v -> {
            SoundService.Companion.playSound(this, 2131886109);
            this.loadProducts(this.presenter.getSubsProductObjs());
         });
      } else {
         ViewVisibilityUtils.showHideView(this.mRestoreBtn, true);
         ViewVisibilityUtils.showHideView(this.mAutoRenewalBtn, true);
         ViewVisibilityUtils.showHideView(this.mRestoreCenterBtn, false);
         this.mRestoreBtn.setText(this.getString(2131952421));
         this.mAutoRenewalBtn.setText(this.getString(2131952406));
         this.mRestoreBtn.setOnClickListener(v -> {
            SoundService.Companion.playSound(this, 2131886109);
            this.onRestoreBtnClicked(true);
         });
         this.mAutoRenewalBtn.setOnClickListener(v -> {
            SoundService.Companion.playSound(this, 2131886109);
            this.onAutoRenewalClicked();
         });
      }
   }

   /**
    * Entry from the generic ItemClickListener; the item is cast to SubsProductObj, so any other
    * type throws ClassCastException.
    */
   @Override
   public void onItemClick(int index, int position, Object item) {
      this.onItemClick(index, position, (SubsProductObj)item);
   }

   /**
    * Leaves the screen by handing a result intent to NavigationManager with request code 20184;
    * NextScreen carries 20185 and ScreenOpenFrom carries the flag given here, which callers pass
    * as true or derive from IsSubscribeScreenFromPlaylist.
    */
   private void NavigateHomeScreen(boolean screenOpenFrom) {
      Intent intent = new Intent();
      intent.putExtra("NextScreen", 20185);
      intent.putExtra("ScreenOpenFrom", screenOpenFrom);
      Logger.log("SubscriptionActivity", "ActivityResultFor NavigateHomeScreen IsHomeScreenDataFirstTimeCall " + screenOpenFrom);
      NavigationManager.getInstance().setActivityResult(this, 20184, intent);
   }

   /**
    * Starts a restore: the flag set here makes the timestamp callback triggered by checkTimeStamp
    * skip local validation and call restoreHistory, and later decides whether the store result is
    * reported as restored or failed.
    */
   private void OnAlreadySubscribedUserButtonClicked() {
      this.isAlreadySubsBtnClicked = true;
      AnalyticsTracker.Companion.getInstance().setEventName("Membership").setId("Restore Purchase").setVariant("Initiate Restore").startTracking();
      this.checkTimeStamp();
   }

   /**
    * Starts a purchase for productId. Offline, it only shows a dialog with request code 1029.
    * Online, the product's SubscriptionInfo is remembered; if the parental_control preference is 0
    * the history check starts at once, otherwise the parental-control dialog is shown and
    * OnSubmitBtnClickListener with 40001 continues the same steps once it is passed.
    */
   private void OnSubscribeButtonCalled(String productId) {
      Map propertyTable = AppDataStore.getInstance().getSubscriptionPropertyTable();
      // Null when the ID is not a key in the property table; the analytics call below is then
      // skipped.
      SubscriptionInfo subscriptionInfo = (SubscriptionInfo)propertyTable.get(productId);
      if (NetworkInfoHelper.getInstance().checkInternetConnection(this)) {
         this.purchaseSubscriptionVO = subscriptionInfo;
         if (PreferenceData.getInstance().getData("parental_control") == 0) {
            this.loadProgressWheel(4);
            this.isSubscribeButtonClicked = true;
            if (subscriptionInfo != null) {
               String name = subscriptionInfo.getName();
               AnalyticsTracker.Companion.getInstance().setEventName("Membership").setId(name).setVariant("Purchase Initiate").startTracking();
            }

            // The purchase is not launched here: the store history is checked first, and
            // setActiveSubscriptionFalse or onSubscriptionExpiryJSON launch it once no unexpired
            // subscription is found, while isSubscribeButtonClicked is still set.
            this.presenter.restoreHistory();
         } else {
            // No dialog is shown and nothing continues when SubscriptionManager has no
            // parental-control dialog to give.
            ParentalControlDialog2 parentalControlDialog = SubscriptionManager.getInstance().getParentalControlDialog();
            FragmentManager fragmentManager = this.getSupportFragmentManager();
            if (parentalControlDialog != null) {
               parentalControlDialog.show(fragmentManager, "ParentalControlFragment");
               parentalControlDialog.setDialogListener(this, 40001);
            }
         }
      } else {
         SubscriptionManager.getInstance().getSubscriptionValidation().setActiveInternetView(this, this.getString(2131951665), "", this.getString(2131951708), this.getString(2131951732), "", (DialogButtonListener)null, 1029);
      }

   }

   /**
    * Turns the previousSubsCategoryKey preference into user-type flags, so callers must write that
    * key first, as each caller here does. PAID sets subscribed true and free false, and also sets
    * the promo-code flag when the active record's ID is com.syvinor.trialperiod in any letter
    * case; for other IDs the promo flag is left as it was. Any other value sets subscribed false,
    * free true and clears the promo-code flag.
    */
   private void ResetUserType() {
      boolean isPaid = PreferenceData.getInstance().getStringData("previousSubsCategoryKey").equals("PAID");
      PreferenceData preferences;
      if (isPaid) {
         PurchaseInfo activeRecord = AppDataStore.getInstance().getActiveSubscriptionRecord();
         if (activeRecord != null && activeRecord.getID() != null && activeRecord.getID().equalsIgnoreCase("com.syvinor.trialperiod")) {
            preferences = PreferenceData.getInstance();
            preferences.setBooleanData(ActiveUserType.PROMO_CODE_USER_kEY, true);
         }

         preferences = PreferenceData.getInstance();
         preferences.setBooleanData("subscribeUserKey", true);
         preferences = PreferenceData.getInstance();
         preferences.setBooleanData("freeUserKey", false);
      } else {
         preferences = PreferenceData.getInstance();
         preferences.setBooleanData("subscribeUserKey", false);
         preferences = PreferenceData.getInstance();
         preferences.setBooleanData("freeUserKey", true);
         preferences = PreferenceData.getInstance();
         preferences.setBooleanData(ActiveUserType.PROMO_CODE_USER_kEY, false);
      }

      Logger.log("SubscriptionActivity", "SubscriptionValidation ResetUserType2 " + isPaid + ", " + ActiveUserType.isFreeUser() + ", " + ActiveUserType.isSubscribedUser());
   }

   /**
    * Writes the local record that subscriptionValidation reads back: a JSON array holding one
    * object whose single key is productId and whose value holds purchaseTime, expiryTime,
    * gracePeriodTime, purchaseToken and paymentState. Grace period and token come from the
    * product's SubscriptionInfo, the times and payment state from the arguments. Saving a
    * store-confirmed record first clears the promo-code flag.
    */
   private void SaveSubscriptionTimeStampInFile(String productId, long purchaseTime, long expiryTime, boolean autoRenewing, int paymentState) {
      try {
         if (ActiveUserType.isPromoCodeUser()) {
            PreferenceData.getInstance().setBooleanData(ActiveUserType.PROMO_CODE_USER_kEY, false);
         }

         Map propertyTable = AppDataStore.getInstance().getSubscriptionPropertyTable();
         SubscriptionInfo subscriptionInfo = (SubscriptionInfo)propertyTable.get(productId);
         JSONObject record = new JSONObject();
         record.put("purchaseTime", purchaseTime);
         record.put("expiryTime", expiryTime);
         // If productId is not in the property table, subscriptionInfo is null, the catch below
         // takes the exception and nothing is written.
         record.put("gracePeriodTime", subscriptionInfo.getGracePeriod());
         record.put("purchaseToken", subscriptionInfo.getPurchaseToken());
         record.put("paymentState", paymentState);
         JSONObject productRecord = new JSONObject();
         productRecord.put(productId, record);
         JSONArray records = new JSONArray();
         records.put(productRecord);
         Logger.log("SubscriptionActivity", "Save Subscription TimeStamp 2 ---> " + records);
         PlistManager.getInstance().writeSubscriptionTSFile(this, records.toString());
      } catch (Exception e) {
         e.printStackTrace();
      }

   }

   /**
    * Checks several purchases at once by handing all their tokens to one GoogleApiAsyncTask on the
    * shared thread pool; this activity is passed as the task's listener.
    */
   private void checkAllHistoryExpiryDate(ArrayList<PurchasedDataItem> purchasedItems) {
      this.googleApiAsyncTask = new GoogleApiAsyncTask(this, purchasedItems, AppDataStore.getInstance().getRefreshToken());
      this.googleApiAsyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
   }

   /**
    * Store fallback used when local data shows no current subscription. Online it asks the
    * presenter for purchase history. Offline it settles on free, shows the plan list and hides
    * progress; a user paid in the previous session gets a validation dialog (1027) only while the
    * app is in the foreground, others get an offline dialog (8203) for which
    * onDialogDownloadBtnClickListener opens the Wi-Fi settings.
    */
   private void checkSubsAvailableOnStore() {
      try {
         if (NetworkInfoHelper.getInstance().checkInternetConnection(this)) {
            this.presenter.restoreHistory();
         } else {
            AppConfig.PaidSubscriptionIsAvailable = false;
            PreferenceData.getInstance().setStringData("previousSubsCategoryKey", "FREE");
            this.ResetUserType();
            this.setExpiryDateAndTittle((String)null);
            this.closeProgressWheel();
            if (PreferenceData.getInstance().getBooleanData("PreviousSessionPaid")) {
               Logger.log("SubscriptionActivity", "SubscriptionValidation ConstantData.mInternetDialogIsShown " + AppState.mInternetDialogIsShown);
               if (AppState.IsAppInForeground) {
                  Logger.log("SubscriptionActivity", "dlg_sub_no_connection_validate_msg 945 ");
                  SubscriptionManager.getInstance().getSubscriptionValidation().setActiveInternetView(this, this.getString(2131951665), this.getString(2131952468), this.getString(2131951793), this.getString(2131951679), "", (DialogButtonListener)null, 1027);
                  AppState.mInternetDialogIsShown = true;
               }
            } else {
               Logger.log("SubscriptionActivity", "err_offline Line number 950");
               SubscriptionManager.getInstance().getSubscriptionValidation().setActiveInternetView(this, this.getString(2131951665), "", this.getString(2131952264), this.getString(2131951679), this.getString(2131951827), this, 8203);
            }

            Logger.log("SubscriptionActivity", "SubscriptionValidation 11 else store, Activate Free subs, connect internet");
         }
      } catch (Exception e) {
         e.printStackTrace();
         this.closeProgressWheel();
      }

   }

   /**
    * Hides the progress bar and label through mHandler; because it is posted, onBackPressed may
    * still see the bar visible until the runnable runs.
    */
   private void closeProgressWheel() {
      mHandler.post(() -> {
         ViewVisibilityUtils.showHideView(this.findViewById(R.id.videos_progress_bar), false);
         ViewVisibilityUtils.showHideView(this.findViewById(R.id.progress_label), false);
      });
   }

   /**
    * Order matters: the progress views are shown first, initSizes finds and sizes the views so the
    * fields used by later callbacks are set, and only then is the presenter created and started.
    * The footer fragment is added only while the activity is neither finishing nor destroyed, so
    * no transaction is committed on a closing screen.
    */
   private void init() {
      this.loadProgressWheel(1);
      this.initSizes();
      this.presenter = new SubscriptionPresenter(this, this);
      this.presenter.init();
      if (!this.isFinishing() && !this.isDestroyed()) {
         FragmentManager fragmentManager = this.getSupportFragmentManager();
         FragmentTransaction transaction = fragmentManager.beginTransaction();
         SubscriptionFooterFragment footerFragment = new SubscriptionFooterFragment();
         transaction.add(R.id.layout_subscription_bottom_button, footerFragment).commit();
      }

   }

   // The caller id is not used; every caller shows the same progress views.
   private void loadProgressWheel(int caller) {
      mHandler.post(() -> {
         ViewVisibilityUtils.showHideView(this.findViewById(R.id.videos_progress_bar), true);
         ViewVisibilityUtils.showHideView(this.findViewById(R.id.progress_label), true);
      });
   }

   /**
    * Decides whether this screen can stay. On the first open (AppFirstOpened 0) it stays if plist
    * data is loaded and otherwise goes to the splash screen. On later opens from a playlist it
    * finishes when plist data is missing and stays otherwise; on later opens from anywhere else it
    * redirects to the splash screen.
    */
   private void reDirectBackIfNull() {
      Logger.log("SubscriptionActivity", "reDirectBackIfNull IsSubscribeScreenFromPlaylist.... " + IsSubscribeScreenFromPlaylist);
      if (PreferenceData.getInstance().getData("AppFirstOpened") == 0) {
         if (AppDataStore.getInstance().getPlistData() != null) {
            return;
         }
      } else if (this.IsSubscribeScreenFromPlaylist) {
         if (AppDataStore.getInstance().getPlistData() == null) {
            this.finish();
         }

         return;
      }

      NavigationManager.getInstance().reDirectSplashActivity(this, "");
   }

   /**
    * Registers the expiry notification only when no SubscriptionExpiryTimestamp is saved or the
    * active record's expiry differs from it. Example: saved 1500 and active 1500 returns early;
    * active 1800 stores 1800 and the plan name, then registers again. It reads the active record
    * without a null check, so callers must have one set.
    */
   private void registerSubsExpiryNotify() {
      if (PreferenceData.getInstance().IsKeyContains("SubscriptionExpiryTimestamp")) {
         long savedExpiryTimeStamp = PreferenceData.getInstance().getTimeStamp("SubscriptionExpiryTimestamp");
         Logger.log("SubscriptionActivity", "Register subs exp notification  ---> " + AppDataStore.getInstance().getActiveSubscriptionRecord().getExpiryTime() + ", mSubsExpTimeStamp " + savedExpiryTimeStamp);
         if (AppDataStore.getInstance().getActiveSubscriptionRecord().getExpiryTime() == savedExpiryTimeStamp) {
            return;
         }
      }

      PreferenceData.getInstance().setTimeStamp("SubscriptionExpiryTimestamp", AppDataStore.getInstance().getActiveSubscriptionRecord().getExpiryTime());
      PreferenceData.getInstance().setStringData("SubscriptionCurrentPlan", AppDataStore.getInstance().getActiveSubscriptionRecord().getName());
      NotificationManager2.getInstance().SubscriptionExpNotifyRegistration(this);
   }

   /**
    * Reached when the store lists no usable subscription. A pending purchase is now launched for
    * the remembered product, since no active subscription was found; a pending restore is reported
    * as failed; with neither flag set the user is moved to free and the plan list shown. Each flag
    * is cleared before it is acted on, so a later callback does not repeat the action.
    */
   private void setActiveSubscriptionFalse() {
      Logger.log("SubscriptionActivity", "SubscriptionValidation 11 else Activate Free subs, no one subs available:: " + this.isSubscribeButtonClicked);
      if (this.isSubscribeButtonClicked) {
         this.isSubscribeButtonClicked = false;
         this.presenter.launchSubscription(this.purchaseSubscriptionVO.getID());
      } else if (this.isAlreadySubsBtnClicked) {
         this.isAlreadySubsBtnClicked = false;
         this.setRestoreFailed();
      } else {
         AppConfig.PaidSubscriptionIsAvailable = false;
         PreferenceData.getInstance().setStringData("previousSubsCategoryKey", "FREE");
         this.ResetUserType();
         this.setExpiryDateAndTittle((String)null);
         this.closeProgressWheel();
      }

   }

   /**
    * Reports a restore that found nothing. A promo-code user gets a dialog with the plan's display
    * name and expiry date, and the active record stays in the subscribed view. Anyone else loses
    * the local timestamp file, is moved to free, sees the plan list and gets a restore-failed
    * dialog posted to mHandler. Progress is hidden in both cases.
    */
   private void setRestoreFailed() {
      AnalyticsTracker.Companion.getInstance().setEventName("Membership").setId("Restore Purchase").setVariant("Restore Failed").startTracking();
      Logger.log("SubscriptionActivity", "SubscriptionValidation OnAlreadySubscribedUserButtonClicked not available");
      if (ActiveUserType.isPromoCodeUser()) {
         String message = String.format(this.getString(2131951772), CategoryRepository.INSTANCE.getSubsDisplayName(AppDataStore.getInstance().getActiveSubscriptionRecord().getName(), this), TimestampHelper.getInstance().convertTimeStampToDate(AppDataStore.getInstance().getActiveSubscriptionRecord().getExpiryTime(), 1));
         SubscriptionManager.getInstance().getSubscriptionValidation().setActiveInternetView(this, this.getString(2131951786), this.getString(2131951752), message, this.getString(2131951732), "", (DialogButtonListener)null, 1029);
         this.setExpiryDateAndTittle(AppDataStore.getInstance().getActiveSubscriptionRecord().getID());
      } else {
         PlistManager.getInstance().deleteSubscriptionTSFile(this);
         this.setExpiryDateAndTittle((String)null);
         AppConfig.PaidSubscriptionIsAvailable = false;
         PreferenceData.getInstance().setStringData("previousSubsCategoryKey", "FREE");
         this.ResetUserType();
         mHandler.post(() -> {
            SubscriptionManager.getInstance().getSubscriptionValidation().setActiveInternetView(this, this.getString(2131951706), "", this.getString(2131951722), this.getString(2131951732), "", (DialogButtonListener)null, 1029);
         });
      }

      this.closeProgressWheel();
   }

   /**
    * Cancels each running download task in AppState, resets each task's progress entry to 0,
    * clears the currently-downloading name and empties the map. Tasks that are not running are not
    * cancelled but are still removed with the map.
    */
   private void stopDownloading() {
      AbstractMap downloadTasks = AppState.mDownloadVideoTaskAsync;
      if (downloadTasks != null && !downloadTasks.isEmpty()) {
         for (Map.Entry<String, DownloadVideoTask> entry : AppState.mDownloadVideoTaskAsync.entrySet()) {
            String key = entry.getKey();
            if (entry.getValue().getStatus().equals(AsyncTask.Status.RUNNING)) {
               AppState.mDownloadVideoTaskAsync.get(key).cancel(true);
            }

            AppState.cicularProgressBarKeyMap.put(key, 0);
            AppState.OriginalVideoCurrentlyDownloading = "";
         }

         AppState.mDownloadVideoTaskAsync.clear();
      }

   }

   /**
    * Checks the locally saved purchase timestamps against currentTimeStamp. For each record whose
    * key matches a known product, it copies the saved fields into that product's SubscriptionInfo
    * and then either, if expired, moves to free and asks the store, or marks paid, fills the
    * shared active record and shows the subscribed view. A missing file, an empty array, no
    * matching record or any exception all move to free and ask the store.
    */
   private void subscriptionValidation(long currentTimeStamp) {
      try {
         String timeStampFileString = PlistManager.getInstance().readSubscriptionTSFile(this);
         Logger.log("SubscriptionActivity", "SubscriptionValidation mSubsTimeStampFileString " + timeStampFileString);
         boolean needToCheckStore;
         if (timeStampFileString != null) {
            JSONArray records = new JSONArray(timeStampFileString);
            Logger.log("SubscriptionActivity", "SubscriptionValidation 9 For each object in purchase records " + records.length());
            if (records.length() > 0) {
               boolean foundRecord = false;
               for (int index = 0; index < records.length(); index++) {
                  JSONObject record = records.getJSONObject(index);
                  String productId = record.names().get(0).toString();
                  Map propertyTable = AppDataStore.getInstance().getSubscriptionPropertyTable();
                  SubscriptionInfo subscriptionInfo = (SubscriptionInfo)propertyTable.get(productId);
                  // A record matches only when its key is in the property table and equals that
                  // product's ID lowercased; a key com.x.Plan for ID com.x.Plan fails, since the
                  // lowercased ID is com.x.plan.
                  if (subscriptionInfo != null && productId.equals(subscriptionInfo.getID().toLowerCase())) {
                     Logger.log("SubscriptionActivity", "Save Subscription TimeStamp 1 equal ---> " + record.names().toString());
                     subscriptionInfo.setPurchaseTime(record.getJSONObject(record.names().get(0).toString()).optLong("purchaseTime"));
                     subscriptionInfo.setExpiryTime(record.getJSONObject(record.names().get(0).toString()).optLong("expiryTime"));
                     subscriptionInfo.setGracePeriod(record.getJSONObject(record.names().get(0).toString()).optString("gracePeriodTime"));
                     subscriptionInfo.setPurchaseToken(record.getJSONObject(record.names().get(0).toString()).optString("purchaseToken"));
                     subscriptionInfo.setPaymentState(record.getJSONObject(record.names().get(0).toString()).optInt("paymentState"));
                     StringBuilder message = new StringBuilder();
                     message.append("SubscriptionValidation (currentTimeStamp > subscriptionVO.getExpiryTime()) ---> ");
                     message.append(currentTimeStamp);
                     message.append(",");
                     message.append(TimestampHelper.getInstance().convertTimeStampToDate(currentTimeStamp, 2));
                     message.append(", ");
                     message.append(subscriptionInfo.getExpiryTime());
                     message.append(",");
                     message.append(TimestampHelper.getInstance().convertTimeStampToDate(subscriptionInfo.getExpiryTime(), 2));
                     Logger.log("SubscriptionActivity", message.toString());
                     // Expiry is strict: with current time 2000 and expiry 1500 the record is
                     // expired; with expiry 2000 it is still active, since equality does not pass
                     // the greater-than test.
                     if (currentTimeStamp > subscriptionInfo.getExpiryTime()) {
                        AppConfig.PaidSubscriptionIsAvailable = false;
                        PreferenceData.getInstance().setStringData("previousSubsCategoryKey", "FREE");
                        this.ResetUserType();
                        Logger.log("SubscriptionActivity", "SubscriptionValidation 11 We need to check with play store");
                        this.checkSubsAvailableOnStore();
                     } else {
                        AppConfig.PaidSubscriptionIsAvailable = true;
                        PreferenceData.getInstance().setStringData("previousSubsCategoryKey", "PAID");
                        PreferenceData.getInstance().setBooleanData("PreviousSessionPaid", true);
                        this.ResetUserType();
                        Logger.log("SubscriptionActivity", "SubscriptionValidation 10 Subs available \"Active subscription Details\", mSubProductId " + productId);
                        PurchaseInfo activeRecord = AppDataStore.getInstance().getActiveSubscriptionRecord();
                        activeRecord.setID(subscriptionInfo.getID());
                        activeRecord.setName(subscriptionInfo.getName());
                        activeRecord.setDescription(subscriptionInfo.getDescription());
                        activeRecord.setGracePeriod(subscriptionInfo.getGracePeriod());
                        activeRecord.setPurchaseTime(subscriptionInfo.getPurchaseTime());
                        activeRecord.setExpiryTime(subscriptionInfo.getExpiryTime());
                        activeRecord.setPurchaseToken(subscriptionInfo.getPurchaseToken());
                        activeRecord.setPaymentState(subscriptionInfo.getPaymentState());
                        activeRecord.setGracePeriodExpiryTime((long)0);
                        activeRecord.setFreeTrialPeriod(subscriptionInfo.getFreeTrialPeriod());
                        activeRecord.setFreeTrialPeriodEnable(subscriptionInfo.isFreeTrialPeriodEnable());
                        AppDataStore.getInstance().setActiveSubscriptionRecord(activeRecord);
                        // Showing the subscribed view, closing any internet dialog and hiding
                        // progress run together after 1000 ms on the UI thread.
                        ThreadHelper.invokeOnUiThread(() -> {
                           this.setExpiryDateAndTittle(activeRecord.getID());
                           SubscriptionManager.getInstance().getSubscriptionValidation().closeActiveInternetView(this);
                           this.closeProgressWheel();
                        }, 1000L);
                     }

                     foundRecord = true;
                  } else {
                     Logger.log("SubscriptionActivity", "SubscriptionValidation 9 else subsTimestampArray is length 0 ");
                  }
               }

               // Any matching record, expired or not, counts as found; an expired one has already
               // started its own store check above, so only an absent match triggers the one
               // below.
               needToCheckStore = !foundRecord;
            } else {
               Logger.log("SubscriptionActivity", "SubscriptionValidation 9 else subsTimestampArray is length 0 ");
               needToCheckStore = true;
            }
         } else {
            Logger.log("SubscriptionActivity", "SubscriptionValidation 9 else mSubsTSFileStr is null ");
            needToCheckStore = true;
         }

         Logger.log("SubscriptionActivity", "isSubsNotAvailableOnFileNeedToCheckStore " + needToCheckStore);
         if (needToCheckStore) {
            Logger.log("SubscriptionActivity", "SubscriptionValidation 9 else mSubsTSFileStr is null ");
            AppConfig.PaidSubscriptionIsAvailable = false;
            PreferenceData.getInstance().setStringData("previousSubsCategoryKey", "FREE");
            this.ResetUserType();
            this.checkSubsAvailableOnStore();
         }
      } catch (Exception e) {
         // A malformed file or unexpected null lands here and is treated like having no saved
         // subscription.
         e.printStackTrace();
         AppConfig.PaidSubscriptionIsAvailable = false;
         PreferenceData.getInstance().setStringData("previousSubsCategoryKey", "FREE");
         this.ResetUserType();
         this.checkSubsAvailableOnStore();
      }

   }

   /**
    * Sends purchases to the expiry lookup. With two or more, those whose first product ID is a
    * known product go to one batched task; if none is known, or the list is null or empty, it
    * falls through. A single purchase of a known product updates that product's SubscriptionInfo
    * and the active record from the Purchase, then starts a task for its ID and token. Every case
    * that starts no task ends in setActiveSubscriptionFalse.
    */
   private void validateSubsExpiry(List<Purchase> purchases) {
      if (purchases != null && !purchases.isEmpty()) {
         Logger.log("SubscriptionActivity", "validateSubsExpiry::  purchases " + purchases.size() + ", " + purchases);
         // Example: three purchases of which two are known products give a batch of two items;
         // only the first product of each purchase is read.
         if (purchases.size() > 1) {
            ArrayList<PurchasedDataItem> purchasedItems = new ArrayList<>();
            boolean hasKnownProduct = false;

            for (int index = 0; index < purchases.size(); index++) {
               Map propertyTable = AppDataStore.getInstance().getSubscriptionPropertyTable();
               String productId = (String)purchases.get(index).getProducts().get(0);
               if (propertyTable.containsKey(productId)) {
                  String purchaseToken = purchases.get(index).getPurchaseToken();
                  PurchasedDataItem item = new PurchasedDataItem(purchaseToken, productId);
                  purchasedItems.add(item);
                  hasKnownProduct = true;
               }
            }

            if (hasKnownProduct) {
               this.checkAllHistoryExpiryDate(purchasedItems);
               return;
            }
         } else {
            Purchase purchase = purchases.get(0);
            String productId = (String)purchase.getProducts().get(0);
            Map propertyTable = AppDataStore.getInstance().getSubscriptionPropertyTable();
            if (propertyTable.containsKey(productId)) {
               Logger.log("SubscriptionActivity", "Subscription purchased productId is valid ---> " + productId);
               SubscriptionInfo subscriptionInfo = AppDataStore.getInstance().getSubscriptionPropertyTable(productId);
               if (subscriptionInfo != null) {
                  Logger.log("SubscriptionActivity", "Subscription purchased subscriptionVO ---> " + productId);
                  subscriptionInfo.setIsAutoRenewing(purchase.isAutoRenewing());
                  subscriptionInfo.setPurchaseTime(purchase.getPurchaseTime());
                  subscriptionInfo.setPurchaseState(purchase.getPurchaseState());
                  subscriptionInfo.setDeveloperPayload(purchase.getDeveloperPayload());
                  subscriptionInfo.setPurchaseToken(purchase.getPurchaseToken());
                  // The active record is updated only if one exists; the product's
                  // SubscriptionInfo is updated either way.
                  if (AppDataStore.getInstance().getActiveSubscriptionRecord() != null) {
                     AppDataStore.getInstance().getActiveSubscriptionRecord().setID(subscriptionInfo.getID());
                     AppDataStore.getInstance().getActiveSubscriptionRecord().setName(subscriptionInfo.getName());
                     AppDataStore.getInstance().getActiveSubscriptionRecord().setDescription(subscriptionInfo.getDescription());
                     AppDataStore.getInstance().getActiveSubscriptionRecord().setFreeTrialPeriod(subscriptionInfo.getFreeTrialPeriod());
                     AppDataStore.getInstance().getActiveSubscriptionRecord().setFreeTrialPeriodEnable(subscriptionInfo.isFreeTrialPeriodEnable());
                     AppDataStore.getInstance().getActiveSubscriptionRecord().setIsAutoRenewing(purchase.isAutoRenewing());
                     AppDataStore.getInstance().getActiveSubscriptionRecord().setPurchaseTime(purchase.getPurchaseTime());
                     AppDataStore.getInstance().getActiveSubscriptionRecord().setPurchaseState(purchase.getPurchaseState());
                     AppDataStore.getInstance().getActiveSubscriptionRecord().setDeveloperPayload(purchase.getDeveloperPayload());
                     AppDataStore.getInstance().getActiveSubscriptionRecord().setPurchaseToken(purchase.getPurchaseToken());
                  }

                  this.googleApiAsyncTask = new GoogleApiAsyncTask(this, productId, purchase.getPurchaseToken(), AppDataStore.getInstance().getRefreshToken());
                  this.googleApiAsyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
                  return;
               }
            }
         }
      }

      this.setActiveSubscriptionFalse();
   }

   /**
    * Re-checks after a network or clock change. Online, any internet dialog is closed and the full
    * timestamp check runs. Offline with paid flagged, the check also runs, so the saved file can
    * keep the user paid. Offline without paid, it only shows the plan list and returns without
    * checking.
    */
   private void validateSubscriptionWhileEnterOnApp() {
      if (NetworkInfoHelper.getInstance().checkInternetConnection(this)) {
         Logger.log("SubscriptionActivity", "OnNetworkChanged validateSubscriptionWhileEnterOnApp");
         SubscriptionManager.getInstance().getSubscriptionValidation().closeActiveInternetView(this);
      } else if (!AppConfig.PaidSubscriptionIsAvailable) {
         this.setExpiryDateAndTittle((String)null);
         Logger.log("SubscriptionActivity", "OnNetworkChanged validateSubscriptionWhileEnterOnApp else. . . .");
         if (PreferenceData.getInstance().getBooleanData("PreviousSessionPaid")) {
            if (AppState.mInternetDialogIsShown) {
               return;
            }

            Logger.log("SubscriptionActivity", "dlg_sub_no_connection_validate_msg 1922 ");
         } else {
            Logger.log("SubscriptionActivity", "err_offline Line number 1926");
         }

         return;
      } else {
         Logger.log("SubscriptionActivity", "OnNetworkChanged PaidSubscriptionIsAvailable else. . . .");
      }

      this.checkTimeStamp();
   }

   /**
    * Receives the current time and stores it as AppConfig.mCurrentTimeStamp. During a restore it
    * goes straight to the store history. Otherwise it loads the saved last-active time, guards
    * against a device clock set back, saves the new last-active time and then validates the local
    * file.
    */
   @Override
   public void AppLastActiveTimeStamp(long currentTimeStamp) {
      AppConfig.mCurrentTimeStamp = currentTimeStamp;
      if (this.isAlreadySubsBtnClicked) {
         this.presenter.restoreHistory();
      } else {
         if (PreferenceData.getInstance().IsKeyContains("ApplicationLastOpenedLocalTimeStamp")) {
            AppConfig.mAppLastActiveTimeStamp = PreferenceData.getInstance().getTimeStamp("ApplicationLastOpenedLocalTimeStamp");
         }

         // With a network timestamp, the stored network time becomes the last-active time and is
         // saved as such; the set-back clock test below is skipped in this case.
         if (AppConfig.isNetworkTimeStamp) {
            AppConfig.mAppLastActiveTimeStamp = PreferenceData.getInstance().getTimeStamp("currentNetworkTimeStamp");
            PreferenceData preferences = PreferenceData.getInstance();
            preferences.setTimeStamp("ApplicationLastOpenedLocalTimeStamp", AppConfig.mAppLastActiveTimeStamp);
            StringBuilder message = new StringBuilder();
            message.append("SubscriptionValidation3 CURRENT_NETWORK_TIMESTAMP_kEY ---> ");
            message.append(AppConfig.mAppLastActiveTimeStamp);
            message.append(", ");
            message.append(TimestampHelper.getInstance().convertTimeStampToDate(AppConfig.mAppLastActiveTimeStamp, 1));
            Logger.log("SubscriptionActivity", message.toString());
         } else {
            // A device clock not ahead of the last saved time is treated as invalid: last active
            // 5000 with current 4000, or both 5000, moves the user to free and shows the plan list
            // without reading the saved file or asking the store. The last-active time is not
            // overwritten, so the next check compares against 5000 again. A previously paid user
            // in the foreground gets the 1027 dialog once, guarded by mInternetDialogIsShown.
            if (AppConfig.mCurrentTimeStamp <= AppConfig.mAppLastActiveTimeStamp) {
               AppConfig.mDeviceTimeIsInvalid = true;
               StringBuilder invalidMessage = new StringBuilder();
               invalidMessage.append("SubscriptionValidation 6  mDeviceTimeIsInvalid ---> ");
               invalidMessage.append(AppConfig.mDeviceTimeIsInvalid);
               Logger.log("SubscriptionActivity", invalidMessage.toString());
               StringBuilder paidMessage = new StringBuilder();
               paidMessage.append("SubscriptionValidation 6  PaidSubscriptionIsAvailable ---> ");
               paidMessage.append(AppConfig.PaidSubscriptionIsAvailable);
               Logger.log("SubscriptionActivity", paidMessage.toString());
               PreferenceData.getInstance().setStringData("previousSubsCategoryKey", "FREE");
               this.ResetUserType();
               this.setExpiryDateAndTittle((String)null);
               this.closeProgressWheel();
               if (PreferenceData.getInstance().getBooleanData("PreviousSessionPaid") && AppState.IsAppInForeground && !AppState.mInternetDialogIsShown) {
                  Logger.log("SubscriptionActivity", "dlg_sub_no_connection_validate_msg 570 ");
                  SubscriptionManager.getInstance().getSubscriptionValidation().setActiveInternetView(this, this.getString(2131951665), this.getString(2131951794), this.getString(2131951793), this.getString(2131951679), "", (DialogButtonListener)null, 1027);
                  AppState.mInternetDialogIsShown = true;
               }

               return;
            }

            PreferenceData.getInstance().setTimeStamp("ApplicationLastOpenedLocalTimeStamp", AppConfig.mCurrentTimeStamp);
            StringBuilder message = new StringBuilder();
            message.append("SubscriptionValidation5 else CURRENT_LOCAL_TIMESTAMP_KEY ---> ");
            message.append(currentTimeStamp);
            message.append(", ");
            message.append(TimestampHelper.getInstance().convertTimeStampToDate(AppConfig.mAppLastActiveTimeStamp, 1));
            Logger.log("SubscriptionActivity", message.toString());
         }

         this.subscriptionValidation(AppConfig.mCurrentTimeStamp);
      }

   }

   /**
    * In the foreground the subscription is re-checked at once; otherwise
    * isNetworkDialogNeedToShown is set so the delayed check in onResume does it later.
    */
   @Override
   public void OnDateTimeChanged() {
      Logger.log("SubscriptionActivity", "OnNetworkChanged OnDateTimeChanged 2");
      if (AppState.IsAppInForeground) {
         AppConfig.isNetworkDialogNeedToShown = false;
         this.validateSubscriptionWhileEnterOnApp();
      } else {
         AppConfig.isNetworkDialogNeedToShown = true;
      }

   }

   /**
    * Same deferral as OnDateTimeChanged. In the foreground a connection re-checks at once, and a
    * lost connection re-checks only while no internet dialog is showing.
    */
   @Override
   public void OnNetworkChanged(boolean isConnected) {
      super.OnNetworkChanged(isConnected);
      StringBuilder message = new StringBuilder();
      message.append("OnNetworkChanged video 1 ");
      message.append(AppConfig.isNetworkDialogNeedToShown);
      Logger.log("SubscriptionActivity", message.toString());
      if (AppState.IsAppInForeground) {
         AppConfig.isNetworkDialogNeedToShown = false;
         if (isConnected) {
            StringBuilder connectedMessage = new StringBuilder();
            connectedMessage.append("OnNetworkChanged mInternetDialogIsShown  ");
            connectedMessage.append(AppConfig.isNetworkDialogNeedToShown);
            Logger.log("SubscriptionActivity", connectedMessage.toString());
            this.validateSubscriptionWhileEnterOnApp();
         } else {
            if (AppState.mInternetDialogIsShown) {
               return;
            }

            StringBuilder disconnectedMessage = new StringBuilder();
            disconnectedMessage.append("OnNetworkChanged !!!!!!!mInternetDialogIsShown  ");
            disconnectedMessage.append(AppConfig.isNetworkDialogNeedToShown);
            Logger.log("SubscriptionActivity", disconnectedMessage.toString());
            this.validateSubscriptionWhileEnterOnApp();
         }
      } else {
         AppConfig.isNetworkDialogNeedToShown = true;
      }

   }

   /**
    * 40001 is the parental-control pass for a purchase: it resumes OnSubscribeButtonCalled's
    * online steps with the product already stored in purchaseSubscriptionVO. 40005 comes from
    * onAutoRenewalClicked and opens the rating URL through NavigationManager.
    */
   @Override
   public void OnSubmitBtnClickListener(int requestCode) {
      if (requestCode == 40001) {
         this.isSubscribeButtonClicked = true;
         AnalyticsTracker.Companion.getInstance().setEventName("Membership").setId(purchaseSubscriptionVO.getName()).setVariant("Purchase Initiate").startTracking();
         this.loadProgressWheel(8);
         this.presenter.restoreHistory();
      } else if (requestCode == 40005) {
         NavigationManager.getInstance().rateIntentForUrl(this, true);
      }

   }

   /**
    * Clears AppState.isLocaleCBAndLearning before the base context is attached.
    */
   @Override
   protected void attachBaseContext(Context context) {
      AppState.isLocaleCBAndLearning = false;
      super.attachBaseContext(context);
   }

   /**
    * Shows progress and hands this activity to TimestampHelper as its callback; onPause and
    * onDestroy unregister it, and onResume calls this again.
    */
   @Override
   public void checkTimeStamp() {
      this.loadProgressWheel(7);
      TimestampHelper.getInstance().setCallbackMethod(this, this);
   }

   /**
    * After the base finish, any open internet-validation dialog is closed and NavigationManager is
    * told this screen closed.
    */
   @Override
   public void finish() {
      super.finish();
      Logger.log("SubscriptionActivity", "finish ");
      SubscriptionManager.getInstance().getSubscriptionValidation().closeActiveInternetView(this);
      NavigationManager.getInstance().setCloseActivity(this);
   }

   @Override
   public void hideProgressBar() {
      this.closeProgressWheel();
   }

   /**
    * Finds the views and sizes them from DeviceConfig.Height: phones use factors that depend on
    * DeviceRatio, tablets fixed ones. The plan slot, button strip, header, close button, footer
    * and bottom-button layout are placed through LayoutHelper, and the header and buttons are then
    * set to plan mode.
    */
   public void initSizes() {
      this.isMobile = this.getResources().getBoolean(2131034118);
      boolean isTamilLocale = ActiveUserType.getLocaleLanguage().equals("ta");
      this.planTitle = this.findViewById(R.id.textview_plan_title);
      ((RelativeLayout)this.findViewById(2131428180)).setBackgroundColor(-1);
      this.mRestoreBtn = this.findViewById(R.id.textview_btn_restore);
      this.mRestoreBtn.setOnClickListener(this);
      this.mRestoreCenterBtn = this.findViewById(R.id.textview_btn_restore_center);
      this.mRestoreCenterBtn.setOnClickListener(this);
      this.mAutoRenewalBtn = this.findViewById(R.id.textview_btn_auto_renewal);
      this.mAutoRenewalBtn.setOnClickListener(this);
      this.mScrollView = this.findViewById(R.id.scrollview_subscription);
      this.subscripedPanel = 0;
      boolean isMobile = this.isMobile;
      float textScale = 0.17F;
      int headerHeight;
      int buttonsHeight;
      int buttonsTopMargin;
      if (isMobile) {
         // Example for a phone with Height 2400 and ratio 2.1: buttons 408, header 312 and plan
         // slot 1956 px; at ratio 2.0 or below the factors are 0.175, 0.12 and 0.8.
         buttonsHeight = (int)(DeviceConfig.DeviceRatio > 2.0D ? DeviceConfig.Height * 0.17F : DeviceConfig.Height * 0.175F);
         headerHeight = (int)(DeviceConfig.DeviceRatio > 2.0D ? DeviceConfig.Height * 0.13F : DeviceConfig.Height * 0.12F);
         this.planHeight = (int)(DeviceConfig.Height * (DeviceConfig.DeviceRatio > 2.0D ? 0.815F : 0.8F));
         this.planTitle.setAutoTextSize(0, DeviceConfig.Height * 0.06F);
         float deviceRatio = DeviceConfig.DeviceRatio;
         float marginScale;
         if (deviceRatio > 2.0D) {
            marginScale = 1.05F;
         } else {
            marginScale = deviceRatio == 2.0D ? 1.0F : 0.915F;
         }

         // The button strip's top margin is planHeight times 1.05, 1.0 or 0.915 for ratios above,
         // at or below 2.0; the 2400 px example gives (int)(1956 * 1.05) = 2053.
         buttonsTopMargin = (int)((float)this.planHeight * marginScale);
      } else {
         int height = DeviceConfig.Height;
         this.planHeight = (int)(height * 0.74F);
         this.planTitle.setAutoTextSize(0, height * 0.045F);
         buttonsTopMargin = (int)((float)this.planHeight * 0.95F);
         buttonsHeight = (int)(height * 0.153F);
         headerHeight = (int)(height * 0.12F);
      }

      LayoutHelper layoutHelper = LayoutHelper.INSTANCE;
      int headerWidth = layoutHelper.widthProportional(this, 2131232025, headerHeight);
      int buttonPadding = (int)((float)layoutHelper.widthProportional(this, 2131232040, buttonsHeight) * 0.088F);
      int iconSize = layoutHelper.iconSize();
      int closeButtonSize;
      if (DisplayHelper.INSTANCE.isTablet()) {
         closeButtonSize = (int)(iconSize * 0.7);
      } else {
         closeButtonSize = iconSize;
      }

      // Button text is 20% of the button height, or 17% for Tamil: 408 px buttons get 81.6 px
      // text, or 69.36 px with Tamil.
      if (!isTamilLocale) {
         textScale = 0.2F;
      }

      float buttonTextSize = (float)buttonsHeight * textScale;
      this.mRestoreBtn.setAutoTextSize(0, buttonTextSize);
      this.mRestoreCenterBtn.setAutoTextSize(0, buttonTextSize);
      this.mAutoRenewalBtn.setAutoTextSize(0, buttonTextSize);
      if (this.isMobile) {
         // For the 2400 px phone at ratio 2.1, plan mode gives -768 and the subscribed view -600;
         // above ratio 2.2 the plan factor is 0.35, and at 2.0 or below it is 0.27 with 0.35 for
         // the subscribed view.
         this.cloudTopMargin = (int)-(DeviceConfig.DeviceRatio > 2.2D ? DeviceConfig.Height * 0.35F : DeviceConfig.Height * (DeviceConfig.DeviceRatio > 2.0D ? 0.32F : 0.27F));
         this.SubscribedCloud = (int)-(DeviceConfig.DeviceRatio > 2.0D ? DeviceConfig.Height * 0.25F : DeviceConfig.Height * 0.35F);
      } else {
         this.cloudTopMargin = -((int)((float)DeviceConfig.Height * 0.22F));
         this.SubscribedCloud = -((int)((float)DeviceConfig.Height * 0.15F));
      }

      this.findViewById(R.id.bottom_footer_label).setVisibility(View.VISIBLE);
      this.findViewById(R.id.bottom_footer_cloud).setVisibility(View.VISIBLE);
      PlistAdConfig plistAdConfig = PlistAdConfig.INSTANCE;
      // With the pre-notice panel the footer label moves 35% further: -768 becomes (int)(-768 *
      // 1.35) = -1036, as the cast truncates toward zero.
      int footerTopMargin = plistAdConfig.isShowPreNotice() ? (int)(this.cloudTopMargin * 1.35) : this.cloudTopMargin;
      layoutHelper.initParams(this.findViewById(R.id.bottom_footer_label), 0, 0, 0, footerTopMargin);
      View closeButton = this.findViewById(R.id.close_button);
      int closeButtonMargin = (int)(iconSize * 0.12F);
      layoutHelper.initParams(closeButton, closeButtonSize, closeButtonSize, 0, closeButtonMargin, closeButtonMargin);
      layoutHelper.initParams(this.findViewById(2131427872), headerWidth, headerHeight);
      // pricing_tables, which updateButtons animates, gets the button height and the top margin
      // computed above.
      layoutHelper.initParams(this.findViewById(R.id.pricing_tables), 0, buttonsHeight, 0, buttonsTopMargin);
      layoutHelper.initParams(this.findViewById(R.id.fragment_plan), 0, this.planHeight);
      layoutHelper.initParams(this.findViewById(R.id.layout_subscription_bottom_button), 0, 0, 0, 0, 0, (int)((float)DeviceConfig.Height * 0.5F));
      layoutHelper.paddingHorz(this.mRestoreBtn, buttonPadding);
      layoutHelper.paddingHorz(this.mRestoreCenterBtn, buttonPadding);
      layoutHelper.paddingHorz(this.mAutoRenewalBtn, buttonPadding);
      this.findViewById(R.id.close_button).setOnClickListener(this);
      this.updateHeader(true);
      this.updateButtons(true);
      if (plistAdConfig.isShowPreNotice()) {
         this.findViewById(2131428365).setVisibility(View.GONE);
         this.findViewById(2131428667).setVisibility(View.GONE);
      }
   }

   /**
    * Switches the slot to plan mode on mHandler: scrolls to the top, sets header and buttons,
    * recomputes planHeight with the same factors as initSizes. With pre-notice on, an existing
    * PreNoticeFragment is left as is and anything else is replaced by one; otherwise an existing
    * PlanListFragment is refreshed with products and anything else is replaced by a new one.
    * Nothing is posted when the activity is finishing or destroyed at call time.
    */
   @Override
   public void loadProducts(final ArrayList<SubsProductObj> products) {
      if (!this.isFinishing() && !this.isDestroyed()) {
         mHandler.post(() -> {
            if (this.mScrollView != null) {
               this.mScrollView.smoothScrollTo(0, 0);
            }

            this.updateHeader(true);
            this.updateButtons(true);
            this.findViewById(R.id.bottom_footer_label).setVisibility(View.VISIBLE);
            this.findViewById(R.id.bottom_footer_cloud).setVisibility(View.VISIBLE);
            int newPlanHeight;
            if (this.isMobile) {
               double deviceRatio = DeviceConfig.DeviceRatio;
               float height = (float)DeviceConfig.Height;
               float scale;
               if (deviceRatio > 2.0D) {
                  scale = 0.815F;
               } else {
                  scale = 0.8F;
               }

               newPlanHeight = (int)(height * scale);
            } else {
               newPlanHeight = (int)((float)DeviceConfig.Height * 0.74F);
            }

            this.planHeight = newPlanHeight;
            LayoutHelper layoutHelper = LayoutHelper.INSTANCE;
            // Unlike initSizes, the footer label here takes the 1.35 factor whether or not
            // pre-notice is on: -768 gives -1036.
            layoutHelper.initParams(this.findViewById(R.id.bottom_footer_label), 0, 0, 0, (int)(this.cloudTopMargin * 1.35));
            // The slot's top margin is 4% of the height, e.g. (int)(2400 * 0.04) = 96.
            layoutHelper.initParams(this.findViewById(R.id.fragment_plan), 0, this.planHeight, 0, (int)(DeviceConfig.Height * 0.04));
            if (this.getSupportFragmentManager() == null) {
               return;
            }

            FragmentManager fragmentManager = this.getSupportFragmentManager();
            Fragment fragment = fragmentManager.findFragmentById(R.id.fragment_plan);
            FragmentTransaction transaction;
            if (PlistAdConfig.INSTANCE.isShowPreNotice()) {
               if (fragment instanceof PreNoticeFragment) {
                  return;
               }

               if (fragment != null) {
                  transaction = this.getSupportFragmentManager().beginTransaction();
                  transaction.remove(fragment);
               }

               if (!this.isFinishing() && !this.isDestroyed()) {
                  transaction = this.getSupportFragmentManager().beginTransaction();
                  transaction = transaction.setCustomAnimations(2130772036, 2130772037).replace(R.id.fragment_plan, PreNoticeFragment.Companion.getInstance(this.planHeight));
                  transaction.commit();
               }
            } else {
               if (fragment instanceof PlanListFragment) {
                  ((PlanListFragment)fragment).refresh(products);
                  return;
               }

               if (fragment != null) {
                  transaction = this.getSupportFragmentManager().beginTransaction();
                  transaction.remove(fragment);
               }

               if (!this.isFinishing() && !this.isDestroyed()) {
                  transaction = this.getSupportFragmentManager().beginTransaction();
                  transaction = transaction.setCustomAnimations(2130772036, 2130772037).replace(R.id.fragment_plan, PlanListFragment.Companion.getInstance(this.planHeight, products));
                  transaction.commit();
               }
            }
         });
      }

   }

   /**
    * Only the request code decides what happens, not the result code. 905 and 20199 hide progress;
    * 20183 forwards the data with 20184 when its freeTrial extra is true and does nothing else;
    * any other code shows the progress views.
    */
   @Override
   protected void onActivityResult(int requestCode, int resultCode, Intent data) {
      super.onActivityResult(requestCode, resultCode, data);
      StringBuilder message = new StringBuilder();
      message.append("SubscriptionValidation requestCode, resultCode ---> ");
      message.append(resultCode);
      message.append(", ");
      message.append(requestCode);
      Logger.log("SubscriptionActivity", message.toString());
      if (requestCode != 905) {
         if (requestCode != 20183) {
            if (requestCode != 20199) {
               this.loadProgressWheel(3);
               return;
            }

            this.closeProgressWheel();
            return;
         }

         if (data != null && data.getExtras() != null && data.getExtras().containsKey("freeTrial")) {
            boolean isFreeTrial = data.getExtras().getBoolean("freeTrial");
            StringBuilder freeTrialMessage = new StringBuilder();
            freeTrialMessage.append("SubscriptionValidation requestCode, isFreeTrial ---> ");
            freeTrialMessage.append(isFreeTrial);
            Logger.log("SubscriptionActivity", freeTrialMessage.toString());
            if (isFreeTrial) {
               NavigationManager.getInstance().setActivityResult(this, 20184, data);
            }
         }

         return;
      }

      this.closeProgressWheel();
   }

   /**
    * Guards the auto-renewal action with the parental-control dialog; passing it calls
    * OnSubmitBtnClickListener with 40005. Nothing happens when SubscriptionManager gives no
    * dialog.
    */
   @Override
   public void onAutoRenewalClicked() {
      Logger.debug("SubscriptionActivity", "onAutoRenewalClicked");
      ParentalControlDialog2 parentalControlDialog = SubscriptionManager.getInstance().getParentalControlDialog();
      FragmentManager fragmentManager = this.getSupportFragmentManager();
      if (parentalControlDialog != null) {
         parentalControlDialog.show(fragmentManager, "ParentalControlFragment");
         parentalControlDialog.setDialogListener(this, 40005);
      }

   }

   /**
    * Back is ignored while the progress bar is visible. A user paid last session but neither
    * subscribed nor flagged paid now has downloads stopped and, unless a promo-code user, the
    * timestamp file deleted; coming from a playlist they go home at once. Otherwise back is
    * ignored while an internet dialog shows; a non-subscriber goes home, a subscriber on first
    * open gets a dialog (107) that can leave to the device home screen, and anyone else goes home.
    */
   @Override
   public void onBackPressed() {
      if (this.findViewById(R.id.videos_progress_bar).getVisibility() == View.VISIBLE) {
         return;
      }

      SoundManager.playSound(2131886106);
      boolean isPreviousSessionPaid = PreferenceData.getInstance().getBooleanData("PreviousSessionPaid");
      StringBuilder message = new StringBuilder();
      message.append("onClick isPreviousSessionPaid ");
      message.append(isPreviousSessionPaid);
      message.append("----ActiveUserType.isSubscribedUser() ");
      message.append(ActiveUserType.isSubscribedUser());
      String separator = ", ";
      message.append(separator);
      message.append(AppConfig.PaidSubscriptionIsAvailable);
      message.append(separator);
      message.append(this.IsSubscribeScreenFromPlaylist);
      message.append(separator);
      message.append(PreferenceData.getInstance().getStringData("previousSubsCategoryKey"));
      Logger.log("SubscriptionActivity", message.toString());
      if (isPreviousSessionPaid && !ActiveUserType.isSubscribedUser() && !AppConfig.PaidSubscriptionIsAvailable) {
         this.stopDownloading();
         this.closeProgressWheel();
         if (!ActiveUserType.isPromoCodeUser()) {
            PlistManager.getInstance().deleteSubscriptionTSFile(this);
         }

         if (this.IsSubscribeScreenFromPlaylist) {
            this.NavigateHomeScreen(true);
            return;
         }
      }

      if (AppState.mInternetDialogIsShown) {
         return;
      }

      StringBuilder dialogMessage = new StringBuilder();
      dialogMessage.append("onBackPressed mInternetDialogIsShown ");
      dialogMessage.append(AppState.mInternetDialogIsShown);
      Logger.log("SubscriptionActivity", dialogMessage.toString());
      if (!ActiveUserType.isSubscribedUser()) {
         this.NavigateHomeScreen(true);
      } else if (PreferenceData.getInstance().getData("AppFirstOpened") == 0 && !AppState.mInternetDialogIsShown) {
         SubscriptionManager.getInstance().getSubscriptionValidation().setActiveInternetView(this, this.getString(2131951699), "", this.getString(2131951700), this.getString(2131951802), this.getString(2131951719), this, 107);
      } else {
         this.NavigateHomeScreen(true);
      }

   }

   @Override
   public void onCancelBtnClickListener(int requestCode) {
   }

   /**
    * Handles the close button only, debounced to one tap per 1000 ms. It follows onBackPressed's
    * handling of a lapsed paid user, but never waits on the progress bar or an internet dialog. A
    * non-subscriber goes home with true; a subscriber goes home with the inverse of
    * IsSubscribeScreenFromPlaylist.
    */
   @Override
   public void onClick(View view) {
      if (view.getId() == R.id.close_button) {
         long now = SystemClock.elapsedRealtime();
         if (now - this.mLastClickTime < (long)1000) {
            return;
         }

         SoundManager.playSound(2131886106);
         this.mLastClickTime = SystemClock.elapsedRealtime();
         boolean isPreviousSessionPaid = PreferenceData.getInstance().getBooleanData("PreviousSessionPaid");
         StringBuilder message = new StringBuilder();
         message.append("onClick isPreviousSessionPaid ");
         message.append(isPreviousSessionPaid);
         message.append("----ActiveUserType.isSubscribedUser() ");
         message.append(ActiveUserType.isSubscribedUser());
         String separator = ", ";
         message.append(separator);
         message.append(AppConfig.PaidSubscriptionIsAvailable);
         message.append(separator);
         message.append(this.IsSubscribeScreenFromPlaylist);
         message.append(separator);
         message.append(PreferenceData.getInstance().getStringData("previousSubsCategoryKey"));
         Logger.log("SubscriptionActivity", message.toString());
         if (isPreviousSessionPaid && !ActiveUserType.isSubscribedUser() && !AppConfig.PaidSubscriptionIsAvailable) {
            this.stopDownloading();
            this.closeProgressWheel();
            if (!ActiveUserType.isPromoCodeUser()) {
               PlistManager.getInstance().deleteSubscriptionTSFile(this);
            }

            // The close button also removes PreviousSessionPaid; a back press keeps it.
            PreferenceData.getInstance().removeKey("PreviousSessionPaid");
            if (this.IsSubscribeScreenFromPlaylist) {
               this.NavigateHomeScreen(true);
               return;
            }
         }

         message = new StringBuilder();
         message.append("onClick isSubsDialogNotShown ");
         message.append(this.isSubsDialogNotShown);
         message.append(separator);
         message.append(this.IsSubscribeScreenFromPlaylist);
         Logger.log("SubscriptionActivity", message.toString());
         if (!ActiveUserType.isSubscribedUser()) {
            this.NavigateHomeScreen(true);
         } else {
            if (this.isSubsDialogNotShown) {
               if (!ActiveUserType.isSubscribedUser()) {
                  return;
               }

               this.isSubsDialogNotShown = false;
            }

            // A subscriber who came from a playlist passes false here, one from elsewhere passes
            // true.
            this.NavigateHomeScreen(!this.IsSubscribeScreenFromPlaylist);
         }
      }

   }

   /**
    * The ScreenOpenFrom extra, if present, overrides the default true. mHandler must be created
    * before reDirectBackIfNull and init, as init already posts to it.
    */
   @Override
   protected void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      this.setContentView(2131623989);
      if (this.getIntent().hasExtra("ScreenOpenFrom")) {
         Logger.log("SubscriptionActivity", "onCreate hasExtra ScreenOpenFrom");
         this.IsSubscribeScreenFromPlaylist = this.getIntent().getBooleanExtra("ScreenOpenFrom", true);
      }

      this.mHandler = new Handler();
      this.reDirectBackIfNull();
      this.init();
   }

   /**
    * Drops queued callbacks on handler, the remembered product and the timestamp callback,
    * catching any failure so super.onDestroy still runs.
    */
   @Override
   protected void onDestroy() {
      try {
         this.handler.removeCallbacksAndMessages((Object)null);
         this.purchaseSubscriptionVO = null;
         TimestampHelper.getInstance().unregisterOnPauseTimeStampCallback();
      } catch (Exception e) {
         e.printStackTrace();
      }

      super.onDestroy();
      // Marks the app as opened before, so later reDirectBackIfNull calls take the non-first-open
      // branches and onBackPressed no longer offers the 107 dialog.
      PreferenceData.getInstance().setData("AppFirstOpened", 1);
      Logger.log("SubscriptionActivity", "onDestroy ");
   }

   /**
    * For the 107 dialog it starts the home-category MAIN intent and finishes this screen. For the
    * 8201 and 8203 offline dialogs it clears the flag that guards repeat internet dialogs and
    * opens the Wi-Fi settings.
    */
   @Override
   public void onDialogDownloadBtnClickListener(int requestCode) {
      if (requestCode == 107) {
         Intent intent = new Intent("android.intent.action.MAIN");
         intent.addCategory("android.intent.category.HOME");
         intent.setFlags(268435456);
         this.startActivity(intent);
         this.finish();
      } else if (requestCode == 8201 || requestCode == 8203) {
         AppState.mInternetDialogIsShown = false;
         NavigationManager.getInstance().setNavigation2wifiSettings(this);
      }

   }

   /**
    * Stops the timestamp callback while paused; onResume registers it again through
    * checkTimeStamp.
    */
   @Override
   protected void onPause() {
      super.onPause();
      this.handler.removeCallbacksAndMessages((Object)null);
      TimestampHelper.getInstance().unregisterOnPauseTimeStampCallback();
      Logger.log("SubscriptionActivity", "onPause ");
   }

   /**
    * Offline shows a dialog (1029). Online with billing not yet set up shows a different dialog
    * (1028) instead of restoring; with billing ready, or before the presenter exists, the restore
    * starts.
    */
   @Override
   public void onRestoreBtnClicked(boolean fromButton) {
      Logger.debug("SubscriptionActivity", "onRestoreBtnClicked");
      SubscriptionValidator subscriptionValidation;
      String title;
      String message;
      String positiveText;
      String negativeText;
      int requestCode;
      if (NetworkInfoHelper.getInstance().checkInternetConnection(this)) {
         SubscriptionPresenter presenter = this.presenter;
         if (presenter != null && !presenter.isBillingSetupFinished()) {
            subscriptionValidation = SubscriptionManager.getInstance().getSubscriptionValidation();
            title = this.getString(2131951664);
            message = this.getString(2131951663);
            positiveText = this.getString(2131951827);
            negativeText = this.getString(2131951755);
            requestCode = 1028;
         } else {
            this.OnAlreadySubscribedUserButtonClicked();
            return;
         }
      } else {
         subscriptionValidation = SubscriptionManager.getInstance().getSubscriptionValidation();
         title = this.getString(2131951665);
         message = this.getString(2131951708);
         positiveText = this.getString(2131951732);
         negativeText = "";
         requestCode = 1029;
      }

      subscriptionValidation.setActiveInternetView(this, title, "", message, positiveText, negativeText, (DialogButtonListener)null, requestCode);
   }

   /**
    * Turns background music on before super.onResume, re-checks whether the screen may stay and
    * starts the timestamp check; three UI tasks follow.
    */
   @Override
   protected void onResume() {
      AppState.IsStartBgMusic = true;
      super.onResume();
      this.reDirectBackIfNull();
      this.checkTimeStamp();
      // After 500 ms, re-checks the subscription if a network or clock change was deferred while
      // in the background, or if isNetworkDialogShownOnSubscription is set; the deferred flag is
      // cleared first so it triggers once.
      ThreadHelper.invokeOnUiThread(() -> {
         String message;
         if (AppConfig.isNetworkDialogNeedToShown) {
            AppConfig.isNetworkDialogNeedToShown = false;
            message = "OnNetworkChanged resume. . . .";
         } else {
            if (!AppConfig.isNetworkDialogShownOnSubscription) {
               return;
            }

            message = "OnNetworkChanged resume else. . . .";
         }

         Logger.log("SubscriptionActivity", message);
         this.validateSubscriptionWhileEnterOnApp();
      }, 500L);
      // After 1000 ms, shows the download broadcast dialog if a download is still running.
      ThreadHelper.invokeOnUiThread(() -> {
         StringBuilder message = new StringBuilder();
         message.append("onResume DownloadedVideoCount DownloadNotifyReceiver ");
         message.append(AppState.mDownloadedVideoCount);
         Logger.log("SubscriptionActivity", message.toString());
         message = new StringBuilder();
         message.append("onResume IsDownloading DownloadNotifyReceiver ");
         message.append(AppState.IsDownloading);
         Logger.log("SubscriptionActivity", message.toString());
         if (AppState.IsDownloading) {
            NavigationManager.getInstance().setBroadcastDialog(this, AppState.DownloadedVideoName, 0);
         }

      }, 1000L);
      // Plays a video requested by a local notification; the ID is cleared before playing so a
      // later resume does not play it again.
      this.runOnUiThread(() -> {
         if (!AppUtils.isNullOrEmpty(AppState.LocalNotificationVideoId)) {
            String videoId = AppState.LocalNotificationVideoId;
            AppState.LocalNotificationVideoId = null;
            LocalNotificationHelper.Companion.getInstance().LocalVideoNotifyPlayVideo(videoId, this.IsSubscribeScreenFromPlaylist);
         }

      });
   }

   /**
    * Writes nothing: super is not called, so none of the base class's state goes into outState.
    */
   @Override
   @SuppressLint({"MissingSuperCall"})
   protected void onSaveInstanceState(Bundle outState) {
   }

   /**
    * The presenter is released only when the screen is going away, not on every stop, so returning
    * from the background keeps it.
    */
   @Override
   protected void onStop() {
      super.onStop();
      Logger.log("SubscriptionActivity", "onStop ");
      if (this.isFinishing() || this.isDestroyed()) {
         SubscriptionPresenter presenter = this.presenter;
         if (presenter != null) {
            presenter.destroy();
         }
      }

   }

   /**
    * Shows the subscribed view for product. Header and buttons switch to subscribed mode; an
    * existing SubscribedPlanFragment is refreshed in place, otherwise the slot is resized and
    * replaced by a new one. Nothing after the footer views runs when the activity is finishing or
    * destroyed.
    */
   @Override
   public void onSubscribed(SubsProductObj product) {
      this.findViewById(R.id.bottom_footer_label).setVisibility(View.VISIBLE);
      this.findViewById(R.id.bottom_footer_cloud).setVisibility(View.VISIBLE);
      if (!this.isFinishing() && !this.isDestroyed()) {
         if (this.mScrollView != null) {
            this.mScrollView.smoothScrollTo(0, 0);
         }

         this.updateHeader(false);
         this.updateButtons(false);
         if (this.getSupportFragmentManager() == null) {
            return;
         }

         Fragment fragment = this.getSupportFragmentManager().findFragmentById(R.id.fragment_plan);
         FragmentTransaction transaction;
         if (fragment instanceof SubscribedPlanFragment) {
            ((SubscribedPlanFragment)fragment).refresh(product);
         } else {
            if (fragment != null) {
               transaction = this.getSupportFragmentManager().beginTransaction();
               transaction.remove(fragment);
            }

            if (this.isFinishing() || this.isDestroyed()) {
               return;
            }

            float topMargin;
            if (this.isMobile) {
               Logger.log("SUBSCRIPED PANEL", "isMObile");
               // For the 2400 px phone at ratio 2.1 the panel is 1440 px with top margin 528; at
               // ratio 2.0 or below the margin is 360, and a tablet uses 74% and 7% of the height.
               this.subscripedPanel = (int)((float)DeviceConfig.Height * 0.6F);
               if (DeviceConfig.DeviceRatio > 2.0D) {
                  topMargin = (float)DeviceConfig.Height * 0.22F;
               } else {
                  topMargin = (float)DeviceConfig.Height * 0.15F;
               }

               this.panelTopMargin = (int)topMargin;
            } else {
               Logger.log("SUBSCRIPED PANEL", "ISTablet");
               this.subscripedPanel = (int)((float)DeviceConfig.Height * 0.74F);
               topMargin = (float)DeviceConfig.Height * 0.07F;
               this.panelTopMargin = (int)topMargin;
            }

            LayoutHelper layoutHelper = LayoutHelper.INSTANCE;
            layoutHelper.initParams(this.findViewById(R.id.fragment_plan), 0, this.subscripedPanel, 0, this.panelTopMargin);
            layoutHelper.initParams(this.findViewById(R.id.bottom_footer_label), 0, 0, 0, this.SubscribedCloud);
            transaction = this.getSupportFragmentManager().beginTransaction();
            transaction = transaction.setCustomAnimations(2130772036, 2130772037).replace(R.id.fragment_plan, SubscribedPlanFragment.Companion.getInstance(product));
            transaction.commit();
         }

         // Adds a SubscriptionFooterFragment only when the bottom slot holds none, so repeated
         // calls do not stack footers.
         if (!(this.getSupportFragmentManager().findFragmentById(R.id.layout_subscription_bottom_button) instanceof SubscriptionFooterFragment)) {
            this.getSupportFragmentManager().beginTransaction().add(R.id.layout_subscription_bottom_button, new SubscriptionFooterFragment()).commit();
         }

      }
   }

   /**
    * Failure of the expiry lookup. The task is detached, the device time marked invalid and the
    * user moved to free with progress hidden. In the foreground and offline, a user paid last
    * session gets the 1027 dialog once; online, the invalid mark is cleared and the plan list
    * shown.
    */
   @Override
   public void onSubscriptionExpiryError() {
      if (this.googleApiAsyncTask != null) {
         this.googleApiAsyncTask.unregisterListener();
         this.googleApiAsyncTask.cancel(true);
         this.googleApiAsyncTask = null;
      }

      AppConfig.mDeviceTimeIsInvalid = true;
      AppConfig.PaidSubscriptionIsAvailable = false;
      PreferenceData.getInstance().setStringData("previousSubsCategoryKey", "FREE");
      this.ResetUserType();
      StringBuilder message = new StringBuilder();
      message.append("SubscriptionValidation 6  mDeviceTimeIsInvalid ---> ");
      message.append(AppConfig.mDeviceTimeIsInvalid);
      Logger.log("SubscriptionActivity", message.toString());
      this.closeProgressWheel();
      if (AppState.IsAppInForeground) {
         if (AppConfig.PaidSubscriptionIsAvailable) {
            return;
         }

         if (!NetworkInfoHelper.getInstance().checkInternetConnection(this)) {
            if (PreferenceData.getInstance().getBooleanData("PreviousSessionPaid") && !AppState.mInternetDialogIsShown) {
               Logger.log("SubscriptionActivity", "dlg_sub_no_connection_validate_msg 1751 ");
               SubscriptionManager.getInstance().getSubscriptionValidation().setActiveInternetView(this, this.getString(2131951665), this.getString(2131952468), this.getString(2131951793), this.getString(2131951679), "", (DialogButtonListener)null, 1027);
               AppState.mInternetDialogIsShown = true;
            }
         } else {
            AppConfig.mDeviceTimeIsInvalid = false;
            this.setExpiryDateAndTittle((String)null);
         }
      }

   }

   /**
    * Result of the expiry lookup for productId; the task is detached first. For a known product
    * the JSON fields update its SubscriptionInfo and its expiry is compared with
    * AppConfig.mCurrentTimeStamp; for an unknown product that step is skipped and the outcome
    * below rests on PaidSubscriptionIsAvailable as it already was.
    */
   @Override
   public void onSubscriptionExpiryJSON(String productId, JSONObject expiryDetails) {
      if (this.googleApiAsyncTask != null) {
         this.googleApiAsyncTask.unregisterListener();
         this.googleApiAsyncTask.cancel(true);
         this.googleApiAsyncTask = null;
      }

      SubscriptionInfo subscriptionInfo = AppDataStore.getInstance().getSubscriptionPropertyTable(productId);
      if (subscriptionInfo != null) {
         this.loadProgressWheel(6);
         subscriptionInfo.setIsAutoRenewing(expiryDetails.optBoolean("autoRenewing"));
         subscriptionInfo.setPurchaseTime(expiryDetails.optLong("startTimeMillis"));
         subscriptionInfo.setExpiryTime(expiryDetails.optLong("expiryTimeMillis"));
         subscriptionInfo.setDeveloperPayload(expiryDetails.optString("developerPayload"));
         subscriptionInfo.setCurrency(expiryDetails.optString("priceCurrencyCode"));
         subscriptionInfo.setPaymentState(expiryDetails.optInt("paymentState"));
         Logger.log("SubscriptionActivity", "onSubscriptionExpiryJSON SubscriptionConstantData.mCurrentTimeStamp > subscriptionVO.getExpiryTime() ---> ");
         StringBuilder message = new StringBuilder();
         message.append("onSubscriptionExpiryJSON mCurrentTimeStamp ---> ");
         message.append(TimestampHelper.getInstance().convertTimeStampToDate(AppConfig.mCurrentTimeStamp, 2));
         Logger.log("SubscriptionActivity", message.toString());
         message = new StringBuilder();
         message.append("onSubscriptionExpiryJSON getExpiryTime ---> ");
         message.append(TimestampHelper.getInstance().convertTimeStampToDate(subscriptionInfo.getExpiryTime(), 2));
         Logger.log("SubscriptionActivity", message.toString());
         // Expired: with current 2000 and expiry 1500, paid is cleared unless the user has a promo
         // code, and a pending purchase is launched for the remembered product since the earlier
         // one has lapsed.
         if (AppConfig.mCurrentTimeStamp > subscriptionInfo.getExpiryTime()) {
            if (!ActiveUserType.isPromoCodeUser()) {
               AppConfig.PaidSubscriptionIsAvailable = false;
            }

            message = new StringBuilder();
            message.append("onSubscriptionExpiryJSON isAlreadySubsBtnClicked ---> ");
            message.append(this.isAlreadySubsBtnClicked);
            Logger.log("SubscriptionActivity", message.toString());
            message = new StringBuilder();
            message.append("onSubscriptionExpiryJSON isSubscribeButtonClicked ---> ");
            message.append(this.isSubscribeButtonClicked);
            Logger.log("SubscriptionActivity", message.toString());
            if (this.isSubscribeButtonClicked) {
               this.isSubscribeButtonClicked = false;
               Logger.log("SubscriptionActivity", "onSubscriptionExpiryJSON ProductId expiry again going to allow purchase the same Id ---> " + productId.toLowerCase());
               this.presenter.launchSubscription(this.purchaseSubscriptionVO.getID().toLowerCase());
            }
         } else {
            // Active: the shared active record takes the product's catalogue fields and then the
            // JSON's times, renewal, currency and payment state, which override the earlier
            // copies; paid is set only when that record exists.
            if (AppDataStore.getInstance().getActiveSubscriptionRecord() != null) {
               AppDataStore.getInstance().getActiveSubscriptionRecord().setID(subscriptionInfo.getID());
               AppDataStore.getInstance().getActiveSubscriptionRecord().setName(subscriptionInfo.getName());
               AppDataStore.getInstance().getActiveSubscriptionRecord().setIsAutoRenewing(subscriptionInfo.isAutoRenewing());
               AppDataStore.getInstance().getActiveSubscriptionRecord().setCurrency(subscriptionInfo.getCurrency());
               AppDataStore.getInstance().getActiveSubscriptionRecord().setTitle(subscriptionInfo.getTitle());
               AppDataStore.getInstance().getActiveSubscriptionRecord().setDescription(subscriptionInfo.getDescription());
               AppDataStore.getInstance().getActiveSubscriptionRecord().setGracePeriod(subscriptionInfo.getGracePeriod());
               AppDataStore.getInstance().getActiveSubscriptionRecord().setPurchaseState(subscriptionInfo.getPurchaseState());
               AppDataStore.getInstance().getActiveSubscriptionRecord().setPriceText(subscriptionInfo.getPriceText());
               AppDataStore.getInstance().getActiveSubscriptionRecord().setIsAutoRenewing(expiryDetails.optBoolean("autoRenewing"));
               AppDataStore.getInstance().getActiveSubscriptionRecord().setPurchaseTime(expiryDetails.optLong("startTimeMillis"));
               AppDataStore.getInstance().getActiveSubscriptionRecord().setExpiryTime(expiryDetails.optLong("expiryTimeMillis"));
               AppDataStore.getInstance().getActiveSubscriptionRecord().setDeveloperPayload(expiryDetails.optString("developerPayload"));
               AppDataStore.getInstance().getActiveSubscriptionRecord().setCurrency(expiryDetails.optString("priceCurrencyCode"));
               AppDataStore.getInstance().getActiveSubscriptionRecord().setPaymentState(expiryDetails.optInt("paymentState"));
               AppDataStore.getInstance().getActiveSubscriptionRecord().setGracePeriodExpiryTime((long)0);
               AppDataStore.getInstance().getActiveSubscriptionRecord().setFreeTrialPeriod(subscriptionInfo.getFreeTrialPeriod());
               AppDataStore.getInstance().getActiveSubscriptionRecord().setFreeTrialPeriodEnable(subscriptionInfo.isFreeTrialPeriodEnable());
               AppConfig.PaidSubscriptionIsAvailable = true;
               Logger.log("log_Tag", "getActiveSubscriptionRecord ---> ");
            }

            message = new StringBuilder();
            message.append("onSubscriptionExpiryJSON isPurchasedCompleted ");
            message.append(this.isPurchasedCompleted);
            Logger.log("SubscriptionActivity", message.toString());
            this.registerSubsExpiryNotify();
            // Only for a purchase just made: paymentState 0 or 1 sends Purchase Completed, 2 sends
            // Trial Activated, and the Purchases and Subscription events follow.
            if (this.isPurchasedCompleted) {
               this.isPurchasedCompleted = false;
               int paymentState = AppDataStore.getInstance().getActiveSubscriptionRecord().getPaymentState();
               String eventName = "Membership";
               String variant;
               String planName;
               AnalyticsTracker tracker;
               if (paymentState == 0) {
                  tracker = AnalyticsTracker.Companion.getInstance().setEventName(eventName);
                  planName = AppDataStore.getInstance().getActiveSubscriptionRecord().getName();
                  tracker = tracker.setId(planName);
                  variant = "Purchase Completed";
               } else if (AppDataStore.getInstance().getActiveSubscriptionRecord().getPaymentState() == 1) {
                  tracker = AnalyticsTracker.Companion.getInstance().setEventName(eventName);
                  planName = AppDataStore.getInstance().getActiveSubscriptionRecord().getName();
                  tracker = tracker.setId(planName);
                  variant = "Purchase Completed";
               } else if (AppDataStore.getInstance().getActiveSubscriptionRecord().getPaymentState() == 2) {
                  tracker = AnalyticsTracker.Companion.getInstance().setEventName(eventName);
                  planName = AppDataStore.getInstance().getActiveSubscriptionRecord().getName();
                  tracker = tracker.setId(planName);
                  variant = "Trial Activated";
               } else {
                  tracker = null;
                  variant = null;
               }

               // Other payment states send no membership event.
               if (tracker != null) {
                  tracker.setVariant(variant).startTracking();
               }

               Logger.log("SubscriptionActivity", "FireBase productId " + productId);
               Logger.log("SubscriptionActivity", "FireBase setItemName " + AppDataStore.getInstance().getActiveSubscriptionRecord().getTitle());
               Logger.log("SubscriptionActivity", "FireBase setPrice " + subscriptionInfo.getPriceText());
               Logger.log("SubscriptionActivity", "FireBase setCurrency " + AppDataStore.getInstance().getActiveSubscriptionRecord().getCurrency());
               Logger.log("SubscriptionActivity", "FireBase setValue " + subscriptionInfo.getPriceText());
               AnalyticsTracker.Companion trackerCompanion = AnalyticsTracker.Companion;
               trackerCompanion.getInstance().setEventName("Purchases").setId(productId)
                     .setItemName(AppDataStore.getInstance().getActiveSubscriptionRecord().getTitle())
                     .setPrice(String.valueOf(subscriptionInfo.getPriceText()))
                     .setCurrency(AppDataStore.getInstance().getActiveSubscriptionRecord().getCurrency())
                     .setValue(String.valueOf(subscriptionInfo.getPriceText())).startTracking();
               trackerCompanion.getInstance().setEventName("Subscription").setId("PAID")
                     .setCategory(AppDataStore.getInstance().getActiveSubscriptionRecord().getName()).startTracking();
            }

            // The confirmed times are written to the local file so later checks in
            // subscriptionValidation can work from it without the store.
            this.SaveSubscriptionTimeStampInFile(productId, expiryDetails.optLong("startTimeMillis"), expiryDetails.optLong("expiryTimeMillis"), expiryDetails.optBoolean("autoRenewing"), expiryDetails.optInt("paymentState"));
         }
      }

      Logger.log("SubscriptionActivity", "SubscriptionConstantData.PaidSubscriptionIsAvailable ---> " + AppConfig.PaidSubscriptionIsAvailable);
      // Final outcome. Paid: preferences become PAID with PreviousSessionPaid, the subscribed view
      // is shown, and a pending restore is reported as completed with plan name and expiry. Not
      // paid with a pending restore: restore failed, which hides progress itself and returns.
      // Otherwise: free, and the plan list unless the user has a promo code.
      if (AppConfig.PaidSubscriptionIsAvailable) {
         PreferenceData.getInstance().setStringData("previousSubsCategoryKey", "PAID");
         PreferenceData.getInstance().setBooleanData("PreviousSessionPaid", true);
         this.ResetUserType();
         this.setExpiryDateAndTittle(productId);
         Logger.log("SubscriptionActivity", "Thanks isAlreadySubsBtnClicked ---> " + this.isAlreadySubsBtnClicked);
         Logger.log("SubscriptionActivity", "Thanks  isActiveSubsAvailable ---> ");
         if (this.isAlreadySubsBtnClicked) {
            this.isAlreadySubsBtnClicked = false;
            String restoredMessage = String.format(this.getString(2131951772), CategoryRepository.INSTANCE.getSubsDisplayName(AppDataStore.getInstance().getActiveSubscriptionRecord().getName(), this), TimestampHelper.getInstance().convertTimeStampToDate(AppDataStore.getInstance().getActiveSubscriptionRecord().getExpiryTime(), 1));
            SubscriptionManager.getInstance().getSubscriptionValidation().setActiveInternetView(this, this.getString(2131951786), this.getString(2131951752), restoredMessage, this.getString(2131951732), "", (DialogButtonListener)null, 1029);
            AnalyticsTracker.Companion.getInstance().setEventName("Membership").setId("Restore Purchase").setVariant("Restore Completed").startTracking();
            this.registerSubsExpiryNotify();
         }
      } else if (this.isAlreadySubsBtnClicked) {
         this.isAlreadySubsBtnClicked = false;
         this.setRestoreFailed();
         return;
      } else {
         AppConfig.PaidSubscriptionIsAvailable = false;
         PreferenceData.getInstance().setStringData("previousSubsCategoryKey", "FREE");
         this.ResetUserType();
         Logger.log("SubscriptionActivity", "isPromoCodeUser() ---> " + ActiveUserType.isPromoCodeUser());
         if (!ActiveUserType.isPromoCodeUser()) {
            this.setExpiryDateAndTittle((String)null);
         }
      }

      this.closeProgressWheel();
   }

   /**
    * Marks a fresh purchase so onSubscriptionExpiryJSON sends purchase analytics, then validates
    * the purchases the same way as a history result.
    */
   @Override
   public void productSubscribed(List<Purchase> purchases) {
      Logger.log("SubscriptionActivity", "productSubscribed:: purchases");
      this.isPurchasedCompleted = true;
      this.loadProgressWheel(2);
      this.validateSubsExpiry(purchases);
   }

   /**
    * A null or empty list means no subscription on the store and goes to
    * setActiveSubscriptionFalse; otherwise the list goes through validateSubsExpiry.
    */
   @Override
   public void queryPurchaseRecord(List<Purchase> purchases) {
      if (purchases == null) {
         this.setActiveSubscriptionFalse();
      } else {
         Logger.log("SubscriptionPresenter111", "queryPurchaseRecord -not null--> " + purchases);
         StringBuilder message = new StringBuilder();
         message.append("queryPurchaseRecord ---> ");
         message.append(purchases);
         Logger.log("SubscriptionActivity", message.toString());
         if (!purchases.isEmpty()) {
            StringBuilder okMessage = new StringBuilder();
            okMessage.append("queryPurchaseRecord:: BillingClient.BillingResponseCode.OK ");
            okMessage.append(purchases.size());
            Logger.log("SubscriptionActivity", okMessage.toString());
            this.validateSubsExpiry(purchases);
         } else {
            Logger.log("SubscriptionPresenter111", "queryPurchaseRecord -else--> " + purchases);
            this.setActiveSubscriptionFalse();
         }
      }

   }

   /**
    * A null productId means no subscription, so the plan list is shown. Otherwise
    * SubscriptionUtil.refreshPurchased picks the product matching the active record from the
    * presenter's list; if none matches, a Basic product with that ID and the active details is
    * built so the subscribed view still has one to show.
    */
   @Override
   public void setExpiryDateAndTittle(String productId) {
      StringBuilder message = new StringBuilder();
      message.append("setExpiryDateAndTittle ");
      message.append(productId);
      Logger.log("SubscriptionActivity", message.toString());
      if (productId == null) {
         this.loadProducts(this.presenter.getSubsProductObjs());
      } else {
         SubscriptionUtil.Companion subscriptionUtil = SubscriptionUtil.Companion;
         SubsProductObj purchasedProduct = subscriptionUtil.refreshPurchased(this.presenter.getSubsProductObjs(), AppDataStore.getInstance().getActiveSubscriptionRecord());
         if (purchasedProduct != null) {
            this.onSubscribed(purchasedProduct);
         } else {
            SubsProductObj subVo = SubsProductObj.Companion.getInstance(productId, "Basic");
            subVo.setActiveSubDetails(AppDataStore.getInstance().getActiveSubscriptionRecord());
            this.onSubscribed(subVo);
         }
      }

   }

   @Override
   public void showProgressBar() {
      this.loadProgressWheel(9);
   }

   /**
    * Posted; skips silently if the button strip or any button is not yet found. The three buttons
    * animate over 300 ms, then the plan or subscribed layout is chosen from the shared active
    * record.
    */
   void updateButtons(boolean showPlans) {
      mHandler.post(() -> {
         if (this.findViewById(R.id.pricing_tables) != null && this.mRestoreBtn != null && this.mRestoreCenterBtn != null && this.mAutoRenewalBtn != null) {
            Transition transition = new AutoTransition();
            transition.setDuration(300L);
            transition.addTarget(this.mRestoreBtn);
            transition.addTarget(this.mRestoreCenterBtn);
            transition.addTarget(this.mAutoRenewalBtn);
            TransitionManager.beginDelayedTransition((ViewGroup)this.findViewById(R.id.pricing_tables), transition);
            PurchaseInfo activeRecord = AppDataStore.getInstance().getActiveSubscriptionRecord();
            if (showPlans) {
               this.updateButtonsPlan(activeRecord);
            } else {
               this.updateButtonsSubscribed(activeRecord);
            }

         }
      });
   }

   /**
    * Sets the title to the plan or subscribed text with a 300 ms transition; does nothing before
    * initSizes has found the title. In pre-notice plan mode the header row's visibility is also
    * set to 4.
    */
   void updateHeader(boolean showPlans) {
      CustomTextView title = this.planTitle;
      if (title == null) {
      } else {
         mHandler.post(() -> {
            Transition transition = new AutoTransition();
            transition.setDuration(300L);
            transition.addTarget(this.planTitle);
            TransitionManager.beginDelayedTransition((ViewGroup)this.findViewById(R.id.main_header_linear), transition);
            CustomTextView planTitle = this.planTitle;
            String text;
            if (showPlans) {
               text = this.getString(2131952423);
            } else {
               text = this.getString(2131952417);
            }

            planTitle.setText(text);
            if (PlistAdConfig.INSTANCE.isShowPreNotice() && showPlans) {
               this.findViewById(R.id.main_header_linear).setVisibility(4);
            }

         });
      }
   }
}
