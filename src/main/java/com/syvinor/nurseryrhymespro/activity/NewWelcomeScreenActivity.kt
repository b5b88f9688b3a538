/*
 * Welcome screen that lets the user buy a plan, explore the trial or open an app-features help
 * pager. It reports each choice through NavigationManager.setActivityResult with request code
 * 20183 and a NextScreen extra. onCreate inflates the layout, and init sizes the headers, buttons
 * and close icon from DeviceConfig's height and aspect ratio, then routes their clicks to onClick.
 * The isAlreadyExists extra, kept in isNextScreenNeedToLaunch, decides whether back shows an exit
 * dialog and what ScreenOpenFrom carries. A validated redeem stores the active subscription's
 * expiry and plan, registers an expiry notification and reports the 20185 result.
 */
package com.syvinor.nurseryrhymespro.activity

import logging.Logger
import android.content.Intent
import android.os.Bundle
import android.util.TypedValue
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import app.layout.DisplayHelper
import app.layout.LayoutHelper
import app.layout.NavigationManager
import app.layout.NotificationManager2
import app.layout.SubscriptionManager
import app.resources.ViewIds
import com.syvinor.nurseryrhymespro.customview.CustomTextView
import com.syvinor.nurseryrhymespro.dialog.ParentalControlDialog2
import com.syvinor.nurseryrhymespro.dialog.RedeemCallback
import com.syvinor.nurseryrhymespro.fragment.HelpScreenFragment
import com.syvinor.nurseryrhymespro.games.Utility.SoundManager
import com.syvinor.nurseryrhymespro.games.Utility.ViewVisibilityUtils
import com.syvinor.nurseryrhymespro.model.AppDataStore
import com.syvinor.nurseryrhymespro.user.ActiveUserType
import com.syvinor.nurseryrhymespro.utility.DeviceConfig
import com.syvinor.nurseryrhymespro.utility.PreferenceData
import com.syvinor.nurseryrhymespro.utility.TimestampHelper
import com.syvinor.nurseryrhymespro.utility.CategoryRepository
import listener.DialogActionListener
import listener.DialogButtonListener
import java.util.Locale
import com.syvinor.nurseryrhymespro.R

class NewWelcomeScreenActivity :
    AppBaseActivity(),
    View.OnClickListener,
    RedeemCallback,
    DialogButtonListener,
    DialogActionListener,
    ParentalControlDialog2.SubmitListener {

    /**
     * Copied from the isAlreadyExists extra and stays false when the intent lacks it. When true,
     * back presses open the exit dialog and the trial button sends ScreenOpenFrom false.
     */
    private var isNextScreenNeedToLaunch = false

    /**
     * Set only when the features button is tapped; onBackPressed treats a null or hidden fragment
     * as no help pager showing.
     */
    private var mAppFeatures: HelpScreenFragment? = null

    private fun init() {
        val intent = intent
        if (intent != null) {
            val extras = intent.extras
            if (extras != null && extras.containsKey("isAlreadyExists")) {
                isNextScreenNeedToLaunch = getIntent().extras!!.getBoolean("isAlreadyExists")
            }
        }
        // Cleared every time init runs, that is on each onCreate.
        PreferenceData.getInstance().setBooleanData("PreviousSessionPaid", false)
        // True for any of the four codes ta, hi, bn or te, not only ta. It selects the narrower
        // header width and which header layout is shown.
        val isTamil = ActiveUserType.getLocaleLanguage() != null &&
            (ActiveUserType.getLocaleLanguage() == "ta" ||
                ActiveUserType.getLocaleLanguage() == "hi" ||
                ActiveUserType.getLocaleLanguage() == "bn" ||
                ActiveUserType.getLocaleLanguage() == "te")
        val outValue = TypedValue()
        resources.getValue(R.integer.welcome_header_scale, outValue, true)
        // Worked example: with a scale of 1.0 and Height 1000, mainHeight is 570.
        val mainHeight = outValue.float * DeviceConfig.Height * 0.57f
        // Width fraction is 0.6 by default and 0.55 for ratios under 1.5 whatever the language. It
        // is 0.5 when isTamil is true at ratios of 1.5 and above. At ratio 2.0, a header with
        // isTamil false keeps 0.6.
        var charPercentage = 0.6f
        if (DeviceConfig.DeviceRatio > 1.9) {
            if (isTamil) {
                charPercentage = 0.5f
            }
        } else if (DeviceConfig.DeviceRatio < 1.5) {
            charPercentage = 0.55f
        } else if (isTamil) {
            charPercentage = 0.5f
        }
        // With mainHeight 570 and 0.6, the width is 342, the height 193 (193.8 truncated),
        // paddingStart 85 (85.5 truncated) and the header text size 307.8.
        val titleTextWidth = (mainHeight * charPercentage).toInt()
        val headerTextHeight = (mainHeight * 0.34f).toInt()
        val paddingStart = (titleTextWidth.toFloat() * 0.25f).toInt()
        val headerTextSize = 0.9f * titleTextWidth.toFloat()
        findViewById<CustomTextView>(ViewIds.header_txt_tamil)?.setAutoTextSize(
            0,
            headerTextSize,
        )
        findViewById<CustomTextView>(ViewIds.header_txt_english)?.setAutoTextSize(
            0,
            headerTextSize,
        )
        // Only tablets get 0.035 of the height; every other branch yields 0.04, for example 40 for
        // Height 1000.
        findViewById<CustomTextView>(ViewIds.explore_trial_period_txt)?.setAutoTextSize(
            0,
            when {
                DisplayHelper.isTablet() -> 0.035f * DeviceConfig.Height
                DeviceConfig.DeviceRatio > 2.0f -> 0.04f * DeviceConfig.Height
                DeviceConfig.DeviceRatio < 1.5 -> 0.04f * DeviceConfig.Height
                else -> 0.04f * DeviceConfig.Height
            },
        )
        findViewById<CustomTextView>(ViewIds.purchase_subs_plan_txt)?.setAutoTextSize(
            0,
            when {
                DisplayHelper.isTablet() -> 0.035f * DeviceConfig.Height
                DeviceConfig.DeviceRatio > 2.0f -> 0.04f * DeviceConfig.Height
                DeviceConfig.DeviceRatio < 1.5 -> 0.04f * DeviceConfig.Height
                else -> 0.04f * DeviceConfig.Height
            },
        )
        // 0.03 of the height for ratios under 1.5, otherwise 0.035 (30 or 35 for Height 1000).
        findViewById<CustomTextView>(ViewIds.app_features_txt)?.setTextSize(
            0,
            if (DeviceConfig.DeviceRatio > 2.0f) {
                0.035f * DeviceConfig.Height
            } else if (DeviceConfig.DeviceRatio < 1.5) {
                0.03f * DeviceConfig.Height
            } else {
                0.035f * DeviceConfig.Height
            },
        )
        // Both headers get the same width and height; the Tamil header passes paddingStart as the
        // fourth argument and the English one as the sixth.
        LayoutHelper.initParams(
            findViewById<CustomTextView>(ViewIds.header_txt_tamil),
            0,
            titleTextWidth,
            paddingStart,
            headerTextHeight,
        )
        LayoutHelper.initParams(
            findViewById<CustomTextView>(ViewIds.header_txt_english),
            0,
            titleTextWidth,
            0,
            headerTextHeight,
            paddingStart,
        )
        // Exactly one of the two header layouts is shown, chosen by isTamil.
        ViewVisibilityUtils.showHideView(
            findViewById<RelativeLayout>(ViewIds.header_tamil_lyt),
            isTamil,
        )
        ViewVisibilityUtils.showHideView(
            findViewById<RelativeLayout>(ViewIds.header_english_lyt),
            !isTamil,
        )
        val appFeaturesView = findViewById<CustomTextView>(ViewIds.app_features_txt)
        appFeaturesView?.setOnClickListener(this)

        val exploreTrialTxtView = findViewById<CustomTextView>(ViewIds.explore_trial_period_txt)
        exploreTrialTxtView?.setOnClickListener(this)

        // Open Purchase (purchase_subs_plan_txt) btn onClick
        val purchaseSubsPlanTxtView = findViewById<CustomTextView>(ViewIds.purchase_subs_plan_txt)
        purchaseSubsPlanTxtView?.setOnClickListener(this)

        // close welcome screen btn (close Btn) click
        val closeBtnWelcomeScreen = findViewById<ImageView>(ViewIds.welcome_screen_close_btn)
        // Unlike the text views, the close button is used without a null check, so the layout must
        // contain welcome_screen_close_btn.
        closeBtnWelcomeScreen.setOnClickListener(this)

        /*WelcomeScreen - Close Button */
        val closeBtnWelcomeScreenDimen = if (DisplayHelper.isTablet()) {
            (LayoutHelper.iconSize() * 0.7).toInt()
        } else {
            LayoutHelper.iconSize()
        }
        // The close button is square, 70% of iconSize on tablets and the full iconSize elsewhere
        // (70 against 100 for iconSize 100), with 12% of iconSize (12) in the last two slots.
        LayoutHelper.initParams(
            findViewById<ImageView>(ViewIds.welcome_screen_close_btn),
            closeBtnWelcomeScreenDimen,
            closeBtnWelcomeScreenDimen,
            0,
            (LayoutHelper.iconSize() * 0.12f).toInt(),
            (LayoutHelper.iconSize() * 0.12f).toInt(),
        )
    }

    override fun OnRedeemActivationSuccess(username: String?) {
        // The result of compareTwoTimestamp on the active subscription's expiry is stored as the
        // promo-code flag and picks the branch. False shows the trial-ended dialog; true syncs the
        // stored expiry and reports the 20185 result.
        val offlineTimeValidation = TimestampHelper.getInstance().compareTwoTimestamp(
            AppDataStore.getInstance()
                .getActiveSubscriptionRecord()
                .getExpiryTime(),
        )
        PreferenceData.getInstance().setBooleanData(ActiveUserType.PROMO_CODE_USER_kEY, offlineTimeValidation)
        if (!offlineTimeValidation) {
            // Shown with request code 1029 and a null listener, so this screen is not passed as
            // the dialog's callback.
            SubscriptionManager.getInstance().subscriptionValidation.setActiveInternetView(
                this,
                getString(R.string.free_trial_ended_title),
                "",
                java.lang.String.format(
                    Locale.ENGLISH,
                    getString(R.string.free_trial_ended_msg),
                    CategoryRepository.getFreeUserTrialPeriod(),
                ),
                getString(R.string.dlg_btn_okay),
                "",
                null,
                1029,
            )
        } else {
            if (PreferenceData.getInstance().IsKeyContains("SubscriptionExpiryTimestamp")) {
                // The !! throws if the key exists but getTimeStamp returns null.
                val valueOf = PreferenceData.getInstance()
                    .getTimeStamp("SubscriptionExpiryTimestamp")!!.toLong()
                Logger.debug(
                    "NewWelcomeScreenActivity",
                    "Register subs exp notification  ---> " +
                        AppDataStore.getInstance()
                            .getActiveSubscriptionRecord()
                            .getExpiryTime() +
                        ", mSubsExpTimeStamp " +
                        valueOf,
                )
                // Re-registration happens only when the stored expiry differs, so redeeming the
                // same subscription again registers no second expiry notification on this path.
                if (AppDataStore.getInstance()
                        .getActiveSubscriptionRecord()
                        .getExpiryTime() != valueOf
                ) {
                    PreferenceData.getInstance().setTimeStamp(
                        "SubscriptionExpiryTimestamp",
                        AppDataStore.getInstance()
                            .getActiveSubscriptionRecord()
                            .getExpiryTime(),
                    )
                    PreferenceData.getInstance().setStringData(
                        "SubscriptionCurrentPlan",
                        AppDataStore.getInstance()
                            .getActiveSubscriptionRecord()
                            .getName(),
                    )
                    NotificationManager2.getInstance()
                        .SubscriptionExpNotifyRegistration(this@NewWelcomeScreenActivity)
                }
            } else {
                // No stored expiry yet, so the expiry and plan name are stored and the
                // notification is registered unconditionally.
                PreferenceData.getInstance().setTimeStamp(
                    "SubscriptionExpiryTimestamp",
                    AppDataStore.getInstance()
                        .getActiveSubscriptionRecord()
                        .getExpiryTime(),
                )
                PreferenceData.getInstance().setStringData(
                    "SubscriptionCurrentPlan",
                    AppDataStore.getInstance()
                        .getActiveSubscriptionRecord()
                        .getName(),
                )
                NotificationManager2.getInstance()
                    .SubscriptionExpNotifyRegistration(this@NewWelcomeScreenActivity)
            }
            // Same extras as OnClickLimitedVersion, so a validated redeem routes onward like the
            // purchase and close buttons.
            val intent = Intent()
            intent.putExtra("NextScreen", 20185)
            intent.putExtra("ScreenOpenFrom", true)
            intent.putExtra("screenFrom", true)
            intent.putExtra("freeTrial", true)
            NavigationManager.getInstance().setActivityResult(this, 20183, intent)
        }
    }

    override fun OnRedeemCloseButtonClicked() {}

    override fun OnRedeemError(errorMessage: String?) {
        // Every redeem error shows the same generic error dialog; errorMessage is not used.
        SubscriptionManager.getInstance().subscriptionValidation.setActiveInternetView(
            this,
            getString(R.string.dlg_error_title),
            "",
            getString(R.string.dlg_error_msg),
            getString(R.string.dlg_btn_okay),
            "",
            null,
            1029,
        )
    }

    override fun OnSubmitBtnClickListener(key: Int) {}

    override fun onBackPressed() {
        // super.onBackPressed is never called, so default back handling never runs here. Instead
        // the method shows the exit dialog, reports a result or closes the help pager.
        if (mAppFeatures == null || !mAppFeatures!!.isVisible) {
            if (isNextScreenNeedToLaunch) {
                // Request code 107 with this activity as listener;
                // onDialogDownloadBtnClickListener handles 107 by sending the user to the home
                // screen.
                SubscriptionManager.getInstance().subscriptionValidation.setActiveInternetView(
                    this,
                    getString(R.string.dlg_exit_app_title),
                    "",
                    getString(R.string.dlg_exit_app_msg),
                    getString(R.string.dlg_btn_stay),
                    getString(R.string.dlg_btn_exit),
                    this,
                    107,
                )
                return
            } else {
                val intent = Intent()
                intent.putExtra("NextScreen", 20184)
                // Always false here, since this branch runs only when isNextScreenNeedToLaunch is
                // false.
                intent.putExtra("ScreenOpenFrom", isNextScreenNeedToLaunch)
                NavigationManager.getInstance().setActivityResult(this, 20183, intent)
                return
            }
        }
        // With the help pager open, this restores the close button hidden when the pager opened.
        // It then pops every back-stack entry, using a null name with flag 1,
        // FragmentManager.POP_BACK_STACK_INCLUSIVE.
        findViewById<ImageView>(ViewIds.welcome_screen_close_btn).visibility = View.VISIBLE // Visible
        supportFragmentManager.popBackStack(null, 1)
    }

    override fun onButtonClicked(requestCode: Int) {
        // Same close path as a back press with the pager open, plus the close sound.
        findViewById<ImageView>(ViewIds.welcome_screen_close_btn).visibility = View.VISIBLE // Visible
        SoundManager.playSound(R.raw.sfx_close)
        supportFragmentManager.popBackStack(null, 1)
    }

    override fun onCancelBtnClickListener(requestCode: Int) {}

    override fun onClick(v: View?) {
        SoundManager.playSound(R.raw.sfx_click)
        Logger.info("NewWelcomeScreenActivity", "onClick")
        val vId = v?.id
        when {
            // Routing compares against R.id values while init found the views through ViewIds, so
            // both must name the same ids. Purchase and close both go to OnClickLimitedVersion,
            // the trial button reports 20184 and the features button opens the pager. A null or
            // any other id only plays the click sound.
            vId == null || vId != R.id.purchase_subs_plan_txt -> {
                if (vId == null || vId != R.id.welcome_screen_close_btn) {
                    if (vId == null || vId != R.id.explore_trial_period_txt) {
                        if (vId != null && vId == R.id.app_features_txt) {
                            // Hidden while the pager covers the screen; a back press or
                            // onButtonClicked makes it visible again.
                            findViewById<ImageView>(ViewIds.welcome_screen_close_btn).visibility = View.GONE // Gone
                            mAppFeatures = HelpScreenFragment.getInstance(
                                resources.obtainTypedArray(R.array.app_features_pages),
                            )
                            mAppFeatures?.setCloseButtonClickedListener(this)
                            val transaction = supportFragmentManager.beginTransaction()
                            // Added to the back stack so onBackPressed and onButtonClicked can pop
                            // it; each tap adds another entry, and the inclusive pop removes them
                            // all.
                            transaction.addToBackStack(null)
                            transaction.replace(R.id.id_fragment_container, mAppFeatures!!)
                            transaction.commit()
                        }
                    } else {
                        val intent = Intent()
                        intent.putExtra("NextScreen", 20184)
                        // ScreenOpenFrom is the inverse of isNextScreenNeedToLaunch.
                        if (!isNextScreenNeedToLaunch) {
                            intent.putExtra("ScreenOpenFrom", true)
                        } else {
                            intent.putExtra("ScreenOpenFrom", false)
                        }
                        NavigationManager.getInstance().setActivityResult(this, 20183, intent)
                    }
                } else {
                    OnClickLimitedVersion()
                }
            }

            else -> {
                OnClickLimitedVersion()
            }
        }
    }

    /**
     * Reports NextScreen 20185 with ScreenOpenFrom, screenFrom and freeTrial all true, the same
     * result a validated redeem sends.
     */
    fun OnClickLimitedVersion() {
        val intent = Intent()
        intent.putExtra("NextScreen", 20185)
        intent.putExtra("ScreenOpenFrom", true)
        intent.putExtra("screenFrom", true)
        intent.putExtra("freeTrial", true)
        NavigationManager.getInstance().setActivityResult(this, 20183, intent)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The layout must be set before init, which looks up its views.
        setContentView(R.layout.activity_new_welcome_screen)
        init()
    }

    override fun onDialogDownloadBtnClickListener(requestCode: Int) {
        // Only request 107, the exit dialog, acts: it starts the launcher home screen as a new
        // task, and this activity is not finished here.
        if (requestCode == 107) {
            val homeIntent: Intent = Intent("android.intent.action.MAIN")
            homeIntent.addCategory("android.intent.category.HOME")
            homeIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            startActivity(homeIntent)
        }
    }

    companion object {
        const val TAG = "NewWelcomeScreenActivity"
    }
}
