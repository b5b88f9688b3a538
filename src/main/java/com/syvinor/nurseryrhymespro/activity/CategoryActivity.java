/*
 * Runs the video section screen: a tab header for home, videos, playlist and downloads, a language
 * drop-down, a CategoryFragment in the home container and playlist fragments in a second
 * container. onCreate sets a language theme, does one-time download bookkeeping in init, builds
 * the header and loads the CategoryFragment. Tab taps, back presses, dialog buttons and activity
 * results are all routed through currentCatFragment, which names the fragment treated as in front
 * and is cast by type before each refresh. mHomeTabId and myDownloadSelected record which tab view
 * is showing. Leaving the screen hands the selected category position back to the caller through
 * setResult.
 */
package com.syvinor.nurseryrhymespro.activity;

import notification.LocalNotificationHelper;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.Rect;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.core.content.ContextCompat;
import androidx.core.graphics.ColorUtils;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.syvinor.nurseryrhymespro.R;
import com.syvinor.nurseryrhymespro.AsyncTask.StartEncryption;
import com.syvinor.nurseryrhymespro.application.AppController;
import com.syvinor.nurseryrhymespro.constant.ConstantKey;
import com.syvinor.nurseryrhymespro.customview.CircledBgLayout;
import com.syvinor.nurseryrhymespro.customview.CustomDropDownTextView;
import com.syvinor.nurseryrhymespro.customview.CustomHomeTabHeader;
import com.syvinor.nurseryrhymespro.customview.CustomTextView;
import com.syvinor.nurseryrhymespro.customview.HelpOverlayView;
import com.syvinor.nurseryrhymespro.dialog.LanguageChooserDialog;
import com.syvinor.nurseryrhymespro.dialog.ParentalControlDialog2;
import com.syvinor.nurseryrhymespro.dialog.VideoSectionHelpDialog;
import com.syvinor.nurseryrhymespro.fragment.AddToPlaylistFragment;
import com.syvinor.nurseryrhymespro.fragment.MyPlaylistFragment;
import com.syvinor.nurseryrhymespro.fragment.PlaylistFragment;
import com.syvinor.nurseryrhymespro.fragment.CategoryFragment;
import com.syvinor.nurseryrhymespro.fragment.CreatePlaylistFragment;
import com.syvinor.nurseryrhymespro.games.Utility.SoundManager;
import com.syvinor.nurseryrhymespro.games.Utility.ThreadHelper;
import com.syvinor.nurseryrhymespro.games.Utility.ViewVisibilityUtils;
import com.syvinor.nurseryrhymespro.learning.customview.AnimatedRelativeLayout;
import com.syvinor.nurseryrhymespro.model.AppDataStore;
import com.syvinor.nurseryrhymespro.model.LanguageDataHelper;
import com.syvinor.nurseryrhymespro.model.LanguageVO;
import com.syvinor.nurseryrhymespro.roomdb.MyListModel;
import com.syvinor.nurseryrhymespro.roomdb.progressreportdb.TrackUploadTask;
import com.syvinor.nurseryrhymespro.service.DownloadNotifyReceiver;
import com.syvinor.nurseryrhymespro.user.ActiveUserType;
import com.syvinor.nurseryrhymespro.utility.AppUtils;
import com.syvinor.nurseryrhymespro.utility.PreferenceData;
import com.syvinor.nurseryrhymespro.utility.RecommendedVideo;
import com.syvinor.nurseryrhymespro.utility.CategoryRepository;
import com.syvinor.nurseryrhymespro.volley.VolleyRequestManager;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import callback.DialogCallback;
import config.AppConfig;
import state.AppState;
import logging.Logger;
import app.layout.AnalyticsTracker;
import app.layout.LayoutHelper;
import app.layout.NavigationManager;
import app.layout.PlistManager;
import app.layout.SubscriptionManager;

import listener.HomeTabListener;
import listener.DialogButtonListener;
import listener.HelpScreenListener;
import listener.PublishListener;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/**
 * Acts as the listener for its fragments, dialogs, header tabs and the download broadcast
 * receiver, so most entry points are callbacks that dispatch on a request code or on the type of
 * currentCatFragment.
 */
public class CategoryActivity extends AppBaseActivity implements PublishListener, ParentalControlDialog2.SubmitListener,
        DialogButtonListener, HomeTabListener, HelpScreenListener, CategoryFragment.CategoryFragmentListener, DownloadNotifyReceiver.RequestReceiverListener, VideoSectionHelpDialog.VideoSectionHelpCallback, DialogCallback {

    private static final String TAG = "CategoryActivity";
    /**
     * Tab ids. onHeaderTabClick casts each header item's tag to int and matches it against these,
     * and navigateToFragment switches on mHomeTabId with the same values.
     */
    private final int HOME = 0;
    private final int VIDEOS = 1;
    private final int PLAYLIST = 2;
    private final int MY_DOWNLOADS = 3;
    /**
     * Created in VideosContainer and kept while a playlist fragment is in front, so the videos and
     * downloads paths can point currentCatFragment back at it.
     */
    public CategoryFragment categoryFragment;
    /**
     * Fragment treated as the visible one. Most methods cast it only after an instanceof check.
     * After a playlist screen is popped it is set to a new, unattached PlaylistFragment, which
     * only marks the type for later checks.
     */
    private Fragment currentCatFragment;
    /**
     * isPublishDownloadedNotify is set when a download finishes and is read in onResume to show
     * the finished-download dialog later. isActiveUserModeChanged holds the subscription state
     * last seen; refreshes are skipped while getCurrentUserType still matches it.
     */
    private boolean isPublishDownloadedNotify,
            isActiveUserModeChanged = false;
    private FrameLayout mVideosContainer, mPlayListContainer;
    private CustomHomeTabHeader mHeaderViewGroup;
    private CustomDropDownTextView mCustomDropDownTxt;
    /**
     * previousHomeTapId keeps the tab that was active before the last tap, so cancelling the
     * unsaved-playlist prompt (code 201810) can restore mHomeTabId.
     */
    private int mHomeTabId, previousHomeTapId = -1;
    /**
     * True while the downloads list is shown in the videos container. Several refresh paths read
     * it to pick RefreshMyDownloadList over the normal category refresh.
     */
    private boolean myDownloadSelected = false;
    /**
     * Language the category list was last loaded for. LanguageChanged may replace it with the
     * marker "languageModified", which can never match a real language, so the next videosClicked
     * reloads the list.
     */
    private String mLanguageChangedKey;
    private HelpOverlayView mHelp;
    /**
     * Registered in onResume and unregistered in onPause; onDestroy only drops the reference.
     */
    private DownloadNotifyReceiver mRequestReceiver = new DownloadNotifyReceiver();
    /**
     * Non-null while the video-section help is shown. onBackPressed ignores back presses during
     * that time, and onDoAfterHelpScreen removes it and clears the field.
     */
    private VideoSectionHelpDialog videoSectionHelpDialog;

    /**
     * Read from the launching intent and used once in onStart to open the language drop-down.
     */
    private boolean autoOpenLanguageDD = false;
    /**
     * Language active when the parental gate for the language chooser opened. onDialogDismissed
     * and onLanguageClick compare against it to tell whether the chooser changed the language.
     */
    private String tempCurrentLang;

    /**
     * Shows AddToPlaylistFragment in the help container with the video id and title as arguments.
     * It is added to the back stack under the tag "AddToPlaylistFragment", so onBackPressed finds
     * it by that tag and pops it first. commitAllowingStateLoss lets the transaction run even
     * after state has been saved, but it is then lost if the activity is restored.
     */
    @SuppressLint("ClickableViewAccessibility")
    @Override
    public void onAddToPlaylistCallback(String videoId, String videoTitle) {
        Logger.debug("AddToPlaylistFragment", ":: args ->" + videoId + ", videoname->" + videoTitle);

        Bundle args = new Bundle();
        args.putString("videoId", videoId);
        args.putString("videoTitle", videoTitle);

        FrameLayout layout = findViewById(R.id.video_section_help_container);
        // Consumes every touch on the container so taps on the overlay do not reach the views
        // beneath it.
        layout.setOnTouchListener((v, event) -> true);
        AddToPlaylistFragment addToPlaylistFragment = new AddToPlaylistFragment();
        FragmentManager fragmentManager = getSupportFragmentManager();
        addToPlaylistFragment.setArguments(args);

        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.addToBackStack("AddToPlaylistFragment");
        transaction.replace(R.id.video_section_help_container, addToPlaylistFragment, "AddToPlaylistFragment");
        transaction.commitAllowingStateLoss();
    }

    /**
     * Replaces the playlist container's fragment and records it as currentCatFragment. The model
     * is stored as JSON under "MyListModel". Callers in this class pass null for the plain
     * playlist screen.
     */
    public void callFragment(Fragment fragment, MyListModel myListModel) {
        currentCatFragment = fragment;

        Bundle args = new Bundle();
        args.putString("MyListModel", AppUtils.getGsonParser().toJson(myListModel));
        // For a fragment that is being removed, the new entries are merged into its existing
        // argument bundle instead of replacing the bundle.
        if (fragment.isRemoving())
            fragment.getArguments().putAll(args);
        else
            fragment.setArguments(args);

        FragmentTransaction fragmentTransaction1 = getSupportFragmentManager().beginTransaction();
        fragmentTransaction1.replace(R.id.playlist_container, fragment);
        fragmentTransaction1.addToBackStack(null);  //To go back to previous fragment when on back press
        fragmentTransaction1.commitAllowingStateLoss();
    }

    /**
     * Chooses which help to show once the category view exists. The full overlay runs first while
     * "CategoryFirstTime" is set. The video-section help appears only when that flag is clear and
     * "CategoryVideoFirstTime" is still set. Both are run after a delay (500 ms and 1000 ms)
     * rather than at once.
     */
    @Override
    public void onCategoryFragmentViewCreated() {
        if (PreferenceData.getInstance().getBooleanData("CategoryFirstTime")) {
            ThreadHelper.invokeOnUiThread(CategoryActivity.this::mCallHelpScreen, 500);
        } else if (PreferenceData.getInstance().getBooleanData("CategoryVideoFirstTime")) {
            new Handler().postDelayed(this::callVideoSectionHelp, 1000);
        }

    }

    /**
     * The help fragment is not put on the back stack, so back cannot pop it; onBackPressed returns
     * early while videoSectionHelpDialog is non-null, and onDoAfterHelpScreen removes it.
     */
    private void callVideoSectionHelp() {
        videoSectionHelpDialog = new VideoSectionHelpDialog();
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        fragmentTransaction.replace(R.id.video_section_help_container, videoSectionHelpDialog);
        fragmentTransaction.commitAllowingStateLoss();
    }

    /**
     * Clears both first-time flags so neither help appears again, then removes the fragment and
     * drops its callback. Requires videoSectionHelpDialog to be non-null.
     */
    @Override
    public void onDoAfterHelpScreen() {
        PreferenceData.getInstance().setBooleanData("CategoryFirstTime", false);
        PreferenceData.getInstance().setBooleanData("CategoryVideoFirstTime", false);
        getSupportFragmentManager().beginTransaction().remove(videoSectionHelpDialog).commit();
        videoSectionHelpDialog.callBack = null;
        videoSectionHelpDialog = null;
    }

    /**
     * Rebuilds the drop-down after the language chooser closes. The preference set holds indexes
     * into the hint_language array as strings. When one of them equals the active language's
     * index, selectedLanguagePos is remapped to that entry's place in langList. Example: set
     * iterates "0","3" with active index 3, so langList is [lang0, lang3] and selectedLanguagePos
     * becomes 1. After "Edit Language" is inserted at 0, the +1 selects lang3 at index 2. If the
     * active index is not in the set, the raw index plus one is passed unchanged. Entries follow
     * the HashSet's iteration order.
     */
    @Override
    public void onDialogDismissed(boolean confirm, String flag, Object extra) {
        int selectedLanguagePos = Arrays.asList(LanguageVO.getInstance().languageIdsList).indexOf(ActiveUserType.getLanguage());
        Set<String> langSet = PreferenceData.getInstance().getStringSet("choosed_video_lag", new HashSet<>());
        ArrayList<String> langList = new ArrayList<>();
        Logger.verbose("dsfdlfjdsjf", "${aa}" + langSet.size());
        Logger.verbose("dsfdlfjdsjf", "${bb}" + langSet);
        Logger.verbose("dsfdlfjdsjf", "${ActiveUserType.getLanguage()}" + ActiveUserType.getLanguage());
        Logger.verbose("dsfdlfjdsjf", "${selectedLanguagePos}" + selectedLanguagePos);
        List<String> allLangList = Arrays.asList(getResources().getStringArray(R.array.hint_language));
        for (String pos : langSet) {
            int settedLang = Integer.parseInt(pos);
            if (selectedLanguagePos == settedLang) {
                selectedLanguagePos = langList.size();
            }
            langList.add(allLangList.get(settedLang));
        }
        langList.add(0, "Edit Language");
        mCustomDropDownTxt.setDDList(langList, selectedLanguagePos + 1,false);

        // If the chooser changed the active language, it is applied through onLanguageClick, which
        // proceeds because the new language differs from tempCurrentLang. Otherwise the drop-down
        // is just toggled.
        if (!tempCurrentLang.equals(ActiveUserType.getLanguage())) {
            Logger.verbose("dsfdlfjdsjf", "${called}" + tempCurrentLang);
            Logger.verbose("dsfdlfjdsjf", "${ActiveUserType.getLanguage()}" + ActiveUserType.getLanguage());
            onLanguageClick(Arrays.asList(LanguageVO.getInstance().languageIdsList).indexOf(ActiveUserType.getLanguage()));
        }else
            mCustomDropDownTxt.toggleDD();

    }

    public void onAnimationEnd() {
    }

    /**
     * Handles confirm buttons by request code. Codes 108 and 1030 open the subscription screen.
     * 201814 discards playlist edits on back. 201810 discards them when leaving for another tab,
     * re-running navigateToFragment with mHomeTabId already set to the requested tab; with the
     * flag cleared it passes the unsaved check. 201813 leaves to the home screen, and 107 sends
     * the user to the launcher.
     */
    @Override
    public void onDialogDownloadBtnClickListener(int requestCode) {
        switch (requestCode) {
            case 108:
                NavigationManager.getInstance().setSubscriptionActivity(CategoryActivity.this, true);
                break;
            case 22052017: {
                try {
                    // Opens the store's subscriptions page. ActivityNotFoundException is caught
                    // for devices where no app can handle the view intent.
                    startActivity(rateIntentForUrl());
                } catch (ActivityNotFoundException anfe) {
                    anfe.printStackTrace();
                }
                break;
            }
            case 1030:
                NavigationManager.getInstance().setSubscriptionActivity(CategoryActivity.this, true);
                break;
            case 201814:
                setPlaylistChanged(false);
                getSupportFragmentManager().popBackStack();
                // Marks the playlist screen as in front for later instanceof checks; this instance
                // itself is not attached.
                currentCatFragment = new PlaylistFragment();
                break;
            case 201810: {
                setPlaylistChanged(false);
                navigateToFragment();
                break;
            }
            case 201813:
                BackToHomeScreen();
                break;
            case 107:
                quitRunningApp();
                break;
        }
    }

    /**
     * Starts the launcher's home screen as a new task, which puts the app in the background; the
     * activity itself is not finished.
     */
    private void quitRunningApp() {
        Intent startMain = new Intent(Intent.ACTION_MAIN);
        startMain.addCategory(Intent.CATEGORY_HOME);
        startMain.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(startMain);
    }

    /**
     * Cancelling the unsaved-playlist prompt (201810) undoes the tab change that onHeaderTabClick
     * had already written to mHomeTabId, and re-enables opening the drop-down on tap.
     */
    @Override
    public void onCancelBtnClickListener(int requestCode) {
        switch (requestCode) {
            case 201810:
                mHomeTabId = previousHomeTapId;
                if (!mCustomDropDownTxt.canShowDDOnTapped()) {
                    mCustomDropDownTxt.setShowDDOnTapped(true);
                }

                break;
        }
    }

    /**
     * Runs after the parental gate passes: 211030 opens the language chooser, and 40003 opens the
     * language drop-down.
     */
    @Override
    public void OnSubmitBtnClickListener(int requestCode) {
        switch (requestCode) {
            case 211030:
                LanguageChooserDialog.Companion.getInstance(1).show(getSupportFragmentManager(), "LanguageChooserDialog");
                break;
            case 40003:
                mCustomDropDownTxt.showDD();
                break;
        }
    }

    /**
     * Position 211030 is a request code, not a list index: it opens the parental gate for editing
     * languages and records the current language in tempCurrentLang. Any other position is an
     * index into languageIdsList.
     */
    @Override
    public void onLanguageClick(int position) {
        if (position == 211030) {
            ParentalControlDialog2 parentalControlDialog2 = SubscriptionManager.getInstance().getParentalControlDialog();
            FragmentManager fm = getSupportFragmentManager();
            if (parentalControlDialog2 != null) {
                parentalControlDialog2.show(fm, "ParentalControlFragment");
                parentalControlDialog2.setDialogListener(this, 211030);
            }
            tempCurrentLang = ActiveUserType.getLanguage();
            return;
        }
        String language = LanguageVO.getInstance().languageIdsList[position];
        // Skips the reload only when the chosen language equals both the active one and
        // tempCurrentLang. Example: the chooser set the active language to B while tempCurrentLang
        // is A; picking B matches the active language but not A, so the caches are cleared and the
        // list reloads.
        if (!(language.equals(ActiveUserType.getLanguage())
                && language.equals(tempCurrentLang))) {
            ActiveUserType.setLanguage(language);

            AnalyticsTracker.Companion.getInstance()
                    .setEventName("VideoLanguage")
                    .setId(ActiveUserType.getLanguage())
                    .setVariant("Video Section")
                    .startTracking();

            // Clears the cached category data, recommendation ranks and selected category before
            // rebuilding. catSelectPos restarts at 1 for subscribers and 0 otherwise.
            AppDataStore.getInstance().clearCategoryValue();
            LanguageDataHelper.getInstance().ReSetValue(language);
            RecommendedVideo.INSTANCE.clearGlobalViewData();
            RecommendedVideo.INSTANCE.mergeGlobalAndLocalRank();
            AppState.catSelectPos = ActiveUserType.isSubscribedUser() ? 1 : 0;
            Logger.debug("onLanguageClick", "called language:: " + language);
            // With data loaded and the videos tab showing, the adapter is detached and the list is
            // rebuilt through RefreshCategory. Without data, the existing adapter is notified and
            // currentCatFragment is pointed back at categoryFragment. The theme is refreshed only
            // when a CategoryFragment is in front.
            if (currentCatFragment instanceof CategoryFragment) {
                if (((CategoryFragment) currentCatFragment).ValueIsAvailable()) {
                    if (!myDownloadSelected) {
                        ((CategoryFragment) currentCatFragment).mRecyclerView.setAdapter(null);
                        ((CategoryFragment) currentCatFragment).mAdapter = null;
                        Logger.debug("onLanguageClick", "called language2:: " + language);
                        RefreshCategory();
                        ((CategoryFragment) currentCatFragment).ResetSelectedCategoryPosition();
                    }

                } else {
                    Logger.debug("onLanguageClick", "called language3:: " + language);
                    ((CategoryFragment) currentCatFragment).mAdapter.notifyDataSetChanged();
                    currentCatFragment = categoryFragment;
                }
                refreshTheme();
            }
        }
    }

    /**
     * Called when a download finishes. The foreground flags are set before branching, so onResume
     * sees them in every case. If the player activity is in front, or the app is in the
     * background, only the download count grows and the dialog waits for onResume. If the app is
     * in the foreground elsewhere, the finished-download dialog is shown at once.
     */
    @Override
    public void PublishDialog(String mDownloadedVideoName, int request_code_multiple_user) {
        AppState.DownloadedVideoName = mDownloadedVideoName;
        Logger.debug(TAG, "onDownloaded PublishDialog " + mDownloadedVideoName);
        AppState.IsDownloading = true;
        isPublishDownloadedNotify = true;
        String message;
        if (AppController.getInstance().getCurrentActivity() != null
                && AppController.getInstance().getCurrentActivity() instanceof VideoPlayerActivity) {
            AppState.mDownloadedVideoCount++;
            message = "PublishDialog DownloadNotifyReceiver 2 " + AppState.IsAppInForeground + ", " + AppState.mDownloadedVideoCount;
        } else {
            Logger.debug(TAG, "ConstantData.IsAppInForeground DownloadNotifyReceiver " + AppState.IsAppInForeground);
            if (AppState.IsAppInForeground) {
                Logger.debug(TAG, "ConstantData.IsAppInForeground DownloadNotifyReceiver PaidSubscriptionIsAvailable---- " + AppConfig.PaidSubscriptionIsAvailable);
                Logger.debug(TAG, "mVideoName onResume NavigationManager " + AppState.IsDownloading);
                Logger.debug(TAG, "onDownloaded PublishDialog foreground publish dialog " + mDownloadedVideoName);
                NavigationManager.getInstance().setBroadcastDialog(CategoryActivity.this, mDownloadedVideoName, request_code_multiple_user);
                return;
            } else {
                AppState.mDownloadedVideoCount++;
                message = "onDownloaded PublishDialog not foreground " + mDownloadedVideoName;
            }
        }
        Logger.debug(TAG, message);
    }

    /**
     * Applies network changes only while the app is in the foreground and the first-time help is
     * done. In that case it refreshes the list for non-subscribers and revalidates the
     * subscription. Otherwise isNetworkDialogNeedToShown is set, so onResume runs the validation
     * later.
     */
    @Override
    public void OnNetworkChanged(boolean isNetworkAvailable) {
        super.OnNetworkChanged(isNetworkAvailable);
        Logger.debug(TAG, "OnNetworkChanged video 1 " + AppConfig.isNetworkDialogNeedToShown);
        if (AppState.IsAppInForeground && !PreferenceData.getInstance().getBooleanData("CategoryFirstTime")) {
            AppConfig.isNetworkDialogNeedToShown = false;
            if (currentCatFragment instanceof CategoryFragment) {
                CategoryFragment fragment = (CategoryFragment) currentCatFragment;
                if (fragment.mRecyclerView != null &&
                        fragment.mRecyclerView.getAdapter() != null && !ActiveUserType.isSubscribedUser())
                    fragment.mRecyclerView.getAdapter().notifyDataSetChanged();
            }
            SubscriptionManager.getInstance().getSubscriptionValidation().onNetworkChanged(isNetworkAvailable, CategoryActivity.this);
        } else
            AppConfig.isNetworkDialogNeedToShown = true;
    }

    /**
     * Same deferral as OnNetworkChanged: validates now in the foreground, otherwise flags the
     * check for onResume.
     */
    @Override
    public void OnDateTimeChanged() {
        Logger.debug(TAG, "OnNetworkChanged OnDateTimeChanged 1");
        if (AppState.IsAppInForeground) {
            AppConfig.isNetworkDialogNeedToShown = false;
            SubscriptionManager.getInstance().getSubscriptionValidation()
                    .SubscriptionValidationOnReEnterInApp(CategoryActivity.this);
        } else
            AppConfig.isNetworkDialogNeedToShown = true;
    }

    /**
     * The checks that depend on a request code come first and return, so the generic resultCode
     * 202 branch is reached only for other request codes. Example: result 202 for request 202 is
     * handled at the second check, while any result for request 20190 returns at the first.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Logger.debug(TAG, "Category Activity resultCode ---> " + resultCode + ", " + requestCode
                + ", currentCatFragment class name : " + currentCatFragment.getClass().getName());
        // A RESULT_OK from request 20190 on the videos tab clears the list and reselects
        // catSelectPos. Without loaded data, currentCatFragment falls back to categoryFragment.
        if (requestCode == 20190) {
            if (currentCatFragment instanceof CategoryFragment && resultCode == RESULT_OK && !myDownloadSelected) {
                if (((CategoryFragment) currentCatFragment).ValueIsAvailable()) {
                    ((CategoryFragment) currentCatFragment).ClearValue(true);
                    ((CategoryFragment) currentCatFragment).previousClick(AppState.catSelectPos, 0, false, false, true);
                } else
                    currentCatFragment = categoryFragment;
            }
            return;
        }
        if (requestCode == 202 && resultCode == 202) {
            OnPlayerActivityResult();
            if (currentCatFragment instanceof CategoryFragment)
                RefreshCategoryFromPlayer();
            else if (isCurrentCatFragmentNotNull() && currentCatFragment instanceof PlaylistFragment
                    && com.syvinor.nurseryrhymespro.model.AppConfig.getInstance().isVideoAnanlyticsBySession()) {
                // With per-session analytics on the playlist screen, the first return uploads
                // watch counts when the "LocalStockUpload" key exists. A later return uploads
                // learning analytics. Each flag lets its upload happen once per session, and
                // because of the else-if the two never run on the same return.
                if (!AppState.mEverySessionWatchCountUpdated
                        && PreferenceData.getInstance().IsKeyContains("LocalStockUpload")) {
                    AppState.mEverySessionWatchCountUpdated = true;
                    VolleyRequestManager.getInstance().sendWatchCountToServer();
                } else if (!AppState.mEverySessionLearningAnalyticsUpdated) {
                    new TrackUploadTask().execute();
                    AppState.mEverySessionLearningAnalyticsUpdated = true;
                }
            }
            return;
        }
        // A cancelled player still refreshes the category list, in the same way as a normal player
        // result.
        if (requestCode == 202 && resultCode == RESULT_CANCELED) {
            OnPlayerActivityResult();
            if (currentCatFragment instanceof CategoryFragment)
                RefreshCategoryFromPlayer();
            return;
        }
        if (requestCode == 20192 && resultCode == 1802) {
            Logger.debug(TAG, "Category Activity welcomeNxtScreenCode " + resultCode
                    + " resultCode inside PARENT_LOGIN_SCREEN_RESULT_CODE");
            ((CategoryFragment) currentCatFragment).parentalResult(R.id.id_manage_video_btn);
            return;
        }
        // Any other player result refreshes the playlist adapter and may offer the rate dialog, or
        // reloads the downloads list while that tab is shown.
        if (resultCode == 202) {
            OnPlayerActivityResult();
            if (currentCatFragment instanceof CategoryFragment) {
                if (!myDownloadSelected) {
                    ((CategoryFragment) currentCatFragment).RefreshPlaylistAdapter();
                    ((CategoryFragment) currentCatFragment).triggerRateDialogBox();
                } else
                    categoryFragment.RefreshMyDownloadList();
            }
        } else if (resultCode == 20184) {
            if (getCurrentUserType() == isActiveUserModeChanged)
                return;
            isActiveUserModeChanged = getCurrentUserType();
            if (currentCatFragment instanceof CategoryFragment)
                ((CategoryFragment) currentCatFragment).FromSubscribeRefresh();
            else if (currentCatFragment instanceof PlaylistFragment)
                ((PlaylistFragment) currentCatFragment).refreshAdapter();
            else if (currentCatFragment instanceof CreatePlaylistFragment)
                ((CreatePlaylistFragment) currentCatFragment).fromSubScreen();
            else if (currentCatFragment instanceof MyPlaylistFragment)
                ((MyPlaylistFragment) currentCatFragment).GoToPlaylistFragment();
        }
    }

    /**
     * Back is handled in priority order: blocked while video-section help is shown; pops
     * AddToPlaylistFragment; on the create-playlist screen it is ignored while the text field
     * animates, asks to discard unsaved edits (code 201814), or pops; on my-playlist it saves to
     * the database and pops; on the category list with isSwipe false it scrolls down; otherwise it
     * plays the back sound and returns home.
     */
    @Override
    public void onBackPressed() {
        Logger.debug(TAG, "onBackPressed ");
        if (videoSectionHelpDialog != null)
            return;
        Fragment fragment = getSupportFragmentManager().findFragmentByTag("AddToPlaylistFragment");
        if (fragment != null && fragment.isAdded()) {
            getSupportFragmentManager().popBackStack();
            return;
        }
        if (currentCatFragment instanceof CreatePlaylistFragment) {
            Logger.debug(TAG, "onBackPressed 1 " +
                    " ConstantData. isPlayListEditTextAnimated " +
                    AppState.isPlayListEditTextAnimated);
            if (AppState.isPlayListEditTextAnimated)
                return;

            if (isPlaylistChanged()) {
                SubscriptionManager.getInstance().getSubscriptionValidation().setActiveInternetView(CategoryActivity.this,
                        getString(R.string.SUBCRIBE_VERIFICATION_MESSAGE),
                        "", getString(R.string.SUBCRIBE_VERIFICATION_TITILE)
                        , getString(R.string.SUBCRIBE_VERIFICATION_OK_BTN),
                        getString(R.string.SUBCRIBE_VERIFICATION_CANCEL_BTN),
                        CategoryActivity.this, 201814);
                return;
            }

            setPlaylistChanged(false);
            getSupportFragmentManager().popBackStack();
            currentCatFragment = new PlaylistFragment();
            return;
        } else if (currentCatFragment instanceof MyPlaylistFragment) {
            ((MyPlaylistFragment) currentCatFragment).updateMyPlayListDb();
            getSupportFragmentManager().popBackStack();
            currentCatFragment = new PlaylistFragment();
            return;
        } else if (currentCatFragment instanceof CategoryFragment && !((CategoryFragment) currentCatFragment).isSwipe)
            ((CategoryFragment) currentCatFragment).ScrollDown();
        else {
            SoundManager.playSound(R.raw.sfx_back);
            BackToHomeScreen();
        }
        Logger.debug(TAG, "onBackPressed checkActiveInternetViewShown");
    }

    /**
     * Valid only while currentCatFragment is a CreatePlaylistFragment; callers check the type
     * first.
     */
    public boolean isPlaylistChanged() {
        return ((CreatePlaylistFragment) currentCatFragment).isPlaylistChanged();
    }

    public void setPlaylistChanged(boolean playlistChanged) {
        if (currentCatFragment instanceof CreatePlaylistFragment) {
            ((CreatePlaylistFragment) currentCatFragment).setPlaylistChanged(playlistChanged);
        }
    }

    /**
     * Returns result code 20187 with the selected category position in "SelectedCatPos", so the
     * caller can restore it, then finishes. The search-string call runs only when the last
     * category is selected, e.g. catSelectPos 4 of 5 names, and the category list is in front.
     */
    private void BackToHomeScreen() {
        ArrayList<String> catNameList = CategoryRepository.INSTANCE.getCategoryNameList(ActiveUserType.getLanguage());
        if (catNameList != null && AppState.catSelectPos == catNameList.size() - 1
                && currentCatFragment instanceof CategoryFragment) {
            categoryFragment.getSearchString();
        }
        myDownloadSelected = false;
        Intent location = new Intent();
        location.putExtra("SelectedCatPos", AppState.catSelectPos);
        setResult(20187, location);
        finish();
    }

    /**
     * Redirects to the splash screen and stops before setContentView when plist data is missing,
     * so none of the views or fragments exist in that case; onResume repeats the check. The theme
     * is set before the layout because refreshBg reads the language colours that initTheme sets.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (AppDataStore.getInstance().getPlistData() == null) {
            NavigationManager.getInstance().reDirectSplashActivity
                    (CategoryActivity.this, "");
            return;
        }
        // Only a launch that carries this extra can auto-open the language drop-down; onStart uses
        // it once.
        if (getIntent() != null && getIntent().getExtras() != null && getIntent().getExtras().containsKey("cat_lang_drop_down_key")) {
            autoOpenLanguageDD = getIntent().getBooleanExtra("cat_lang_drop_down_key", false);
        }

        if (myDownloadSelected)
            myDownloadSelected = false;
        // Clears the registered help views so addDropDownForHelp can register the new header view
        // at index 0.
        AppDataStore.getInstance().getmHelpView().clear();
        ArrayList<String> catList = CategoryRepository.INSTANCE.getCategoryNameList(ActiveUserType.getLanguage());
        if (catList == null)
            Logger.verbose("fdsfdsf", "111 " + ActiveUserType.getLanguage());
        else {
            // For the language at index 1 of languageIdsList, when the reset category list
            // contains "Recent", the theme is set with a fixed key instead of the language id.
            // After that the same setup sequence runs as in the normal path.
            ArrayList<String> categoriesList = CategoryRepository.INSTANCE.getResetCategoriesList(ActiveUserType.getLanguage(), catList);
            if (categoriesList != null && categoriesList.size() > 0 && categoriesList.contains("Recent") && ActiveUserType.getLanguage().equalsIgnoreCase(LanguageVO.getInstance().languageIdsList[1])) {
                Logger.verbose("fdsfdsf", "333 " + ActiveUserType.getLanguage());
                LanguageVO.getInstance().initTheme(CategoryActivity.this, "tamil");
                setContentView(R.layout.activity_category);

                if (getIntent().getExtras() != null && getIntent().getExtras().containsKey("SelectedCatPos"))
                    AppState.catSelectPos = getIntent().getExtras().getInt("SelectedCatPos");

                Logger.debug(TAG, "ResetCategories ---> VideosContainer catSelectPos:: " + AppState.catSelectPos);

                // Snapshot of the subscription state. Result and player handlers compare it with
                // the current state to decide whether a subscription refresh is needed.
                isActiveUserModeChanged = getCurrentUserType();
                Logger.debug(TAG, "catSelectPos " + AppState.catSelectPos);
                // Order matters: init does file bookkeeping, setHomeTabView finds the header views
                // that VideosContainer and refreshBg use, and refreshBg themes the fragment
                // created just before it.
                init();

                setHomeTabView();
                VideosContainer();
                refreshBg();
                return;
            } else {
                Logger.verbose("fdsfdsf", "222 " + ActiveUserType.getLanguage());
            }
        }
        LanguageVO.getInstance().initTheme(CategoryActivity.this, ActiveUserType.getLanguage());
        setContentView(R.layout.activity_category);

        if (getIntent().getExtras() != null && getIntent().getExtras().containsKey("SelectedCatPos"))
            AppState.catSelectPos = getIntent().getExtras().getInt("SelectedCatPos");

        Logger.debug(TAG, "ResetCategories ---> VideosContainer catSelectPos:: " + AppState.catSelectPos);

        isActiveUserModeChanged = getCurrentUserType();
        Logger.debug(TAG, "catSelectPos " + AppState.catSelectPos);
        init();

        setHomeTabView();
        VideosContainer();
        refreshBg();
    }

    @Override
    protected void onStop() {
        super.onStop();
        Logger.debug(TAG, "onStop");
    }

    @Override
    protected void onStart() {
        super.onStart();
        Logger.debug(TAG, "onStart");
        // Posted to the view's queue so the drop-down opens after the current layout pass; the
        // flag is cleared so it opens only once per launch.
        if (autoOpenLanguageDD) {
            mCustomDropDownTxt.post(() -> mCustomDropDownTxt.showDD());
            autoOpenLanguageDD = false;
        }
    }

    /**
     * Releases the fragment and view references. The null checks cover the case where onCreate
     * redirected before any view was found. The receiver is already unregistered in onPause.
     */
    @Override
    protected void onDestroy() {
        categoryFragment = null;
        if (mHeaderViewGroup != null)
            mHeaderViewGroup.removeAllViews();

        mHeaderViewGroup = null;
        if (mCustomDropDownTxt != null)
            mCustomDropDownTxt.removeAllViews();

        mCustomDropDownTxt = null;
        if (mVideosContainer != null)
            mVideosContainer.removeAllViews();

        mVideosContainer = null;
        if (mPlayListContainer != null)
            mPlayListContainer.removeAllViews();

        mPlayListContainer = null;
        mRequestReceiver = null;
        super.onDestroy();
        Logger.debug(TAG, "onDestroy");
    }

    @Override
    protected void onResume() {
        // Set before super.onResume, so the base activity sees the request for background music
        // during its resume.
        AppState.IsStartBgMusic = true;
        super.onResume();
        if (AppDataStore.getInstance().getPlistData() == null) {
            NavigationManager.getInstance().reDirectSplashActivity
                    (CategoryActivity.this, "");
            return;
        }
        Logger.debug(TAG, "onResume 1");
        // Registered on every resume and matched by the unregister in onPause, so download
        // broadcasts reach this screen only while it is resumed.
        mRequestReceiver.SetReceiverListener(this);
        LocalBroadcastManager.getInstance(CategoryActivity.this).registerReceiver(mRequestReceiver,
                new IntentFilter(ConstantKey.BROAD_CAST_RECEIVER_ACTION_CODE));
        Logger.debug(TAG, "isPublishDownloadedNotify " + isPublishDownloadedNotify);
        // A download that finished while this screen was not resumed shows its dialog 2000 ms
        // after resuming, if AppState still reports downloading.
        if (isPublishDownloadedNotify)
            ThreadHelper.invokeOnUiThread(() -> {
                Logger.debug(TAG, "ConstantData.IsDownloading " + AppState.IsDownloading);
                if (AppState.IsDownloading) {
                    isPublishDownloadedNotify = false;
                    NavigationManager.getInstance().setBroadcastDialog
                            (CategoryActivity.this, AppState.DownloadedVideoName, 0);
                }
            }, 2000);

        // A network or clock change seen in the background is revalidated 100 ms after resuming,
        // once the first-time help is done.
        if (!PreferenceData.getInstance().getBooleanData("CategoryFirstTime")) {
            ThreadHelper.invokeOnUiThread(() -> {
                if (AppConfig.isNetworkDialogNeedToShown) {
                    AppConfig.isNetworkDialogNeedToShown = false;
                    SubscriptionManager.getInstance().getSubscriptionValidation()
                            .SubscriptionValidationOnReEnterInApp(CategoryActivity.this);
                } else Logger.debug(TAG, "check account is empty ");
            }, 100);
        }

        runOnUiThread(() -> {
            Logger.debug(TAG, "mLocalNotifyVideoId ");
            // The pending notification video id is copied and cleared before playing, so the same
            // notification starts playback only once.
            if (!AppUtils.isNullOrEmpty(AppState.LocalNotificationVideoId)) {
                String localNotificationVideoId = AppState.LocalNotificationVideoId;
                AppState.LocalNotificationVideoId = null;
                LocalNotificationHelper.Companion.getInstance().LocalVideoNotifyPlayVideo(localNotificationVideoId, false);
            }
        });
    }

    /**
     * Download progress is written to preferences before the activity pauses, then the broadcast
     * receiver is detached.
     */
    @Override
    protected void onPause() {
        saveConstantData2Preference();
        super.onPause();
        LocalBroadcastManager.getInstance
                (CategoryActivity.this).unregisterReceiver(mRequestReceiver);
    }

    /**
     * Counts screen openings in "NO_OF_TIMES_VIEWED"; a missing key starts the count at 1,
     * otherwise it adds one. It then moves the first pending temp video into the original video
     * directory. Any exception is caught and printed, so a failure here does not stop onCreate.
     */
    private void init() {

        try {
            if (PreferenceData.getInstance().IsKeyContains("NO_OF_TIMES_VIEWED")) {
                int mWatchCount = PreferenceData.getInstance().getData("NO_OF_TIMES_VIEWED");
                PreferenceData.getInstance().setData("NO_OF_TIMES_VIEWED", ++mWatchCount);
            } else {
                PreferenceData.getInstance().setData("NO_OF_TIMES_VIEWED", 1);
            }
            /*Encrypt the first pending video of the temp directory into the original video directory*/
            File file = PlistManager.getInstance()
                    .getOriginalVideoTempDir(AppController
                            .getInstance().getApplicationContext());
            // Only files[0] is handled, so each screen creation encrypts at most one pending file.
            // The encryption runs on the thread pool, and the bookkeeping below does not wait for
            // it to finish.
            String[] files = file.list();
            if (files != null && files.length > 0) {
                String fileNameWithExt = files[0];
                File outFile = new File(file + File.separator + fileNameWithExt);
                File oriFile = new File(PlistManager.getInstance().getOriginalVideoDir(CategoryActivity.this), fileNameWithExt);
                new StartEncryption(outFile, oriFile).
                        executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

                if (fileNameWithExt.endsWith(getString(R.string.video_exc))) {
                    // Strips the last extension only. Example: "clip.v2.ext" becomes "clip.v2",
                    // then trimmed before the property lookup.
                    String regex = "[.][^.]+$";
                    fileNameWithExt = fileNameWithExt.replaceFirst(regex, "");
                    String mVideoDownloadedKey = null;
                    if (AppDataStore.getInstance().getVideoPropertyList(fileNameWithExt.trim()) != null) {
                        mVideoDownloadedKey = AppDataStore.getInstance()
                                .getVideoPropertyList(fileNameWithExt.trim()).getmVideoId();
                    }
                    // Marks the video as downloaded: progress set to AppState.PERCENTAGE_VALUE in
                    // both the map and preferences, the id added to the downloaded list only if
                    // absent, and the id list file rewritten, or deleted when the list is empty.
                    if (!AppUtils.isNullOrEmpty(mVideoDownloadedKey)) {
                        AppState.mVideoDownloadProgressMap.put
                                (mVideoDownloadedKey + "-%-original", AppState.PERCENTAGE_VALUE);
                        PreferenceData.getInstance().setData(mVideoDownloadedKey + "-%-original",
                                AppState.PERCENTAGE_VALUE);
                        if(!AppDataStore.getInstance().getDownloadedVideoList().contains(mVideoDownloadedKey)){
                            AppDataStore.getInstance().addDownloadedVideo(mVideoDownloadedKey);
                        }

                        Logger.debug(TAG,"PREFERENCE_DATA_PLAYLIST_KEY postInit "+AppDataStore.getInstance().getDownloadedVideoList().size()+", "+AppDataStore.getInstance().getDownloadedVideoList().toString());
                        if(AppDataStore.getInstance().getDownloadedVideoList().size()>0)
                            PlistManager.getInstance().writeVideoIdArrayFile(CategoryActivity.this, AppDataStore.getInstance().getDownloadedVideoList().toString(), PlistManager.getInstance().mDownloadVideoIdList);
                        else
                            PlistManager.getInstance().DeleteVideoIdArrayFile(CategoryActivity.this, PlistManager.getInstance().mDownloadVideoIdList);

                    }
                }
            }

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Must run after setContentView, since it finds the header, containers and drop-down. The help
     * view for the drop-down is built only on the first visit.
     */
    private void setHomeTabView() {
        mHeaderViewGroup = (CustomHomeTabHeader) findViewById(R.id.home_tab_header);
        mHeaderViewGroup.setMenuHeaders(this, getResources()
                .getStringArray(R.array.category_tab_items), this, true);
        mVideosContainer = (FrameLayout) findViewById(R.id.home_container);
        mPlayListContainer = (FrameLayout) findViewById(R.id.playlist_container);
        mCustomDropDownTxt = findViewById(R.id.customDropDownTxt);
        if (PreferenceData.getInstance().getBooleanData("CategoryFirstTime"))
            addDropDownForHelp();
    }

    /**
     * Creates the category list fragment, makes it both categoryFragment and currentCatFragment,
     * and records the language it was loaded for in mLanguageChangedKey, which videosClicked later
     * compares.
     */
    private void VideosContainer() {
        mHomeTabId = VIDEOS;
        mVideosContainer = (FrameLayout) findViewById(R.id.home_container);
        mPlayListContainer = (FrameLayout) findViewById(R.id.playlist_container);
        currentCatFragment = categoryFragment = new CategoryFragment();
        mLanguageChangedKey = ActiveUserType.getLanguage();
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        fragmentTransaction.addToBackStack(null);
        fragmentTransaction.replace(R.id.home_container, currentCatFragment);
        fragmentTransaction.commit();
    }

    /**
     * Builds a help view placed over the language drop-down. It holds a tap icon and a copy of the
     * drop-down text's left compound drawable at that drawable's bounds. Sizes follow the header
     * height: at 100 px the box is 70 px tall and the icon 25 px wide. Expects the drop-down's
     * first child to be a RelativeLayout whose first child is the text view. The "help" tag lets
     * mDoAfterHelpScreen remove it.
     */
    private void addDropDownForHelp() {
        CustomTextView txt = (CustomTextView) ((RelativeLayout) mCustomDropDownTxt.getChildAt(0)).getChildAt(0);
        Rect bounds = txt.getCompoundDrawables()[0].getBounds();

        RelativeLayout rl = new RelativeLayout(this);
        rl.setTag("help");
        mHeaderViewGroup.addView(rl);
        LayoutHelper.INSTANCE.setRelativeLayoutParams(rl,
                mHeaderViewGroup.mDdBgWidth, (int) (LayoutHelper.INSTANCE.headerHeight() * 0.7), 0, 0,
                mHeaderViewGroup.mDdBgMargin, 0, RelativeLayout.CENTER_VERTICAL, RelativeLayout.ALIGN_PARENT_END);

        ImageView imageView = new ImageView(this);
        imageView.setImageResource(R.drawable.ic_tap_icon);
        imageView.setAdjustViewBounds(true);
        rl.addView(imageView);
        LayoutHelper.INSTANCE.setRelativeLayoutParams(imageView, (int) (LayoutHelper.INSTANCE.headerHeight() * 0.25), 0, 0, 0, mHeaderViewGroup.mItemPadding, 0, RelativeLayout.CENTER_VERTICAL, RelativeLayout.ALIGN_PARENT_END);

        View maskView = new View(this);
        rl.addView(maskView);
        maskView.setBackground(txt.getCompoundDrawables()[0]);
        LayoutHelper.INSTANCE.setRelativeLayoutParams(maskView, bounds.width(),
                bounds.height(), 0, 0, mHeaderViewGroup.mItemPadding + (int) (mHeaderViewGroup.mDdBgWidth * 0.3), 0, RelativeLayout.CENTER_VERTICAL, RelativeLayout.ALIGN_PARENT_END);
        // Index 0 makes this the first view the help overlay is given from the store.
        AppDataStore.getInstance().addHelpView(0, rl);
    }

    /**
     * Returns a new ArrayList built from the help_content string array, so the list can be
     * changed.
     */
    private ArrayList<String> getHelpContent() {
        return new ArrayList<String>(Arrays.asList(getResources().getStringArray(R.array.help_content)));
    }

    private void mCallHelpScreen() {
        ViewGroup viewGroup = findViewById(R.id.category_parent);

        // The overlay takes the help views registered in the store, including the drop-down view
        // added in addDropDownForHelp.
        mHelp = new HelpOverlayView(this, AppDataStore.getInstance().getmHelpView(), CategoryActivity.this, getHelpContent());
        viewGroup.addView(mHelp);
    }

    /**
     * Runs when the help overlay ends. It re-enables header taps, removes the "help" view,
     * revalidates the subscription after 1000 ms, and for non-subscribers refreshes and reselects
     * catSelectPos. It then shows the video-section help if that flag is still set, clears the
     * overlay and clears FLAG_NOT_TOUCHABLE so the window gets touches again.
     */
    @Override
    public void mDoAfterHelpScreen() {
        mHeaderViewGroup.setMenuClick(true);
        mHeaderViewGroup.removeView(mHeaderViewGroup.findViewWithTag("help"));
        ThreadHelper.invokeOnUiThread(() -> {
            Logger.debug(TAG, "mDoAfterHelpScreen isDeviceTimeChanged " + AppConfig.isDeviceTimeChanged);
            Logger.debug(TAG, "mDoAfterHelpScreen isNetworkDialogNeedToShown " + AppConfig.isNetworkDialogNeedToShown);
            Logger.debug(TAG, "mDoAfterHelpScreen isInternetConnectionStatus " + AppConfig.isInternetConnectionStatus);
            SubscriptionManager.getInstance().getSubscriptionValidation()
                    .SubscriptionValidationOnReEnterInApp(CategoryActivity.this);
        }, 1000);
        if (currentCatFragment instanceof CategoryFragment) {
            CategoryFragment fragment = (CategoryFragment) currentCatFragment;
            if (fragment.mRecyclerView != null &&
                    fragment.mRecyclerView.getAdapter() != null && !ActiveUserType.isSubscribedUser()) {
                fragment.mRecyclerView.getAdapter().notifyDataSetChanged();
                fragment.swipeCategorySelector(AppState.catSelectPos);
                fragment.previousClick(AppState.catSelectPos, 0, true, true, true);
            }
            if (PreferenceData.getInstance().getBooleanData("CategoryVideoFirstTime"))
                callVideoSectionHelp();
        }
        if (mHelp != null) {
            mHelp.clearView();
            mHelp = null;
        }
        setViewClickable();
    }

    private void setViewClickable() {
        CategoryActivity.this.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
    }
    private void allowUserTouch() {
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
    }
    /**
     * Taps are ignored while the category list is launching the player or animating. Tag 201826
     * passes even when already selected; any other repeat of the current tab is ignored. The
     * previous tab is saved before mHomeTabId changes so a cancelled prompt can restore it.
     */
    @Override
    public void onHeaderTabClick(View tabItem) {
        if (currentCatFragment instanceof CategoryFragment && (categoryFragment.isPlayerCalled() ||
                AnimatedRelativeLayout.Companion.isAnimating()))
            return;

        if ((int) tabItem.getTag() != 201826)
            if (mHomeTabId == (int) tabItem.getTag()) {
                return;
            }
        previousHomeTapId = mHomeTabId;
        mHomeTabId = (int) tabItem.getTag();
        switch ((int) tabItem.getTag()) {
            // HOME clears the downloads flag and then falls through into the shared
            // navigateToFragment call.
            case HOME:
                myDownloadSelected = false;
            case VIDEOS:
            case PLAYLIST:
            case MY_DOWNLOADS:
                navigateToFragment();
                break;
            // Here 201826 only plays a click sound; its navigation case in navigateToFragment is
            // not called from this switch.
            case 201826:
                SoundManager.playSound(R.raw.sfx_general_on_click);
                break;
            default:
                break;
        }
    }

    private void navigateToFragment() {


        // Leaving the create-playlist screen: an unchanged playlist is marked not editable; a
        // changed one shows the discard prompt (201810) and stops. Confirming clears the flag and
        // calls this again, and cancelling restores the previous tab.
        if (currentCatFragment instanceof CreatePlaylistFragment) {
            if (!isPlaylistChanged())
                ((CreatePlaylistFragment) currentCatFragment).isNotEditable();
            if (isPlaylistChanged()) {
                SubscriptionManager.getInstance().getSubscriptionValidation().setActiveInternetView(CategoryActivity.this,
                        getString(R.string.SUBCRIBE_VERIFICATION_MESSAGE),
                        "", getString(R.string.SUBCRIBE_VERIFICATION_TITILE)
                        , getString(R.string.SUBCRIBE_VERIFICATION_OK_BTN),
                        getString(R.string.SUBCRIBE_VERIFICATION_CANCEL_BTN),
                        CategoryActivity.this, 201810);
                return;
            }
        }

        switch (mHomeTabId) {
            case HOME:
                SoundManager.playSound(R.raw.sfx_back);
                mHeaderViewGroup.SetSelectedHeader(CategoryActivity.this, mHomeTabId);
                BackToHomeScreen();
                break;
            case VIDEOS:
                SoundManager.playSound(R.raw.sfx_general_on_click);
                videosClicked();
                break;
            case PLAYLIST:
                SoundManager.playSound(R.raw.sfx_general_on_click);
                // Already on the playlist tab, so nothing is reloaded.
                if (mPlayListContainer.getVisibility() == View.VISIBLE) {
                    return;
                }
                if (currentCatFragment instanceof CategoryFragment)
                    categoryFragment.ReSetSearchValue();

                // The language drop-down is hidden on the playlist tab, and LanguageChanged marks
                // any language change so returning to videos reloads the list.
                ViewVisibilityUtils.showHideView(mCustomDropDownTxt, false);
                Logger.debug("videos clicked", "PLAYLIST " + mLanguageChangedKey + " ---- " + ActiveUserType.getLanguage() + " _________ " + myDownloadSelected);
                myDownloadSelected = false;
                LanguageChanged();
                HomeEvent("Menu-Playlist");
                mVideosContainer.setVisibility(View.GONE);

                mHeaderViewGroup.SetSelectedHeader(CategoryActivity.this, mHomeTabId);
                mHeaderViewGroup.resetLogoParams();
                callFragment(new PlaylistFragment(), null);
                mPlayListContainer.setVisibility(View.VISIBLE);
                break;
            // The downloads tab reuses the videos container; CallDownloadFunction switches the
            // category fragment into its downloads mode.
            case MY_DOWNLOADS:
                SoundManager.playSound(R.raw.sfx_general_on_click);
                mHeaderViewGroup.resetLogoParams();
                ViewVisibilityUtils.showHideView(mCustomDropDownTxt, false);
                if (currentCatFragment instanceof CategoryFragment)
                    categoryFragment.ReSetSearchValue();
                CallDownloadFunction();
                break;
            // Re-enables and opens the drop-down if taps on it were disabled, then shows a fresh
            // PlaylistFragment in the playlist container.
            case 201826:
                SoundManager.playSound(R.raw.sfx_general_on_click);
                if (!mCustomDropDownTxt.canShowDDOnTapped()) {
                    mCustomDropDownTxt.setShowDDOnTapped(true);
                    mCustomDropDownTxt.showDD();
                }
                if (mPlayListContainer.getVisibility() != View.VISIBLE) {
                    mPlayListContainer.setVisibility(View.VISIBLE);
                }
                callFragment(new PlaylistFragment(), null);
                break;
        }
    }

    /**
     * Before showing downloads, entries whose file is gone are cleared. Names without property
     * data are skipped. Iterating a copy means changes made to the original list during the loop
     * do not affect it. The adapter is notified after each removal so the list matches.
     */
    private void CallDownloadFunction() {
        LanguageChanged();
        try {
            hideKeyboardWhileTabChanged();
            ArrayList<String> myDownloadArrayList = CategoryRepository.INSTANCE.getFilterDownload(ActiveUserType.getLanguage());
            if (myDownloadArrayList != null && myDownloadArrayList.size() > 0) {
                ArrayList<String> tempDownloadArrayList = new ArrayList<>(myDownloadArrayList);
                for (String name : tempDownloadArrayList) {
                    String mVideoName = name;
                    if (AppDataStore.getInstance().getVideoPropertyList(mVideoName) == null)
                        continue;
                    String mVideoPath = AppDataStore.getInstance().getVideoPropertyList(
                            mVideoName).getmVideoUrl();
                    if (!PlistManager.getInstance().IsFileExist(this, mVideoPath)) {
                        checkDownloadedVideoIsExist(mVideoName);
                        if ((currentCatFragment instanceof CategoryFragment) && ((CategoryFragment) currentCatFragment).mAdapter != null)
                            ((CategoryFragment) currentCatFragment).mAdapter.notifyDataSetChanged();
                    }
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        // Switches to the downloads view: the playlist container is emptied and hidden, and the
        // videos container is shown. currentCatFragment falls back to categoryFragment unless a
        // category fragment with loaded data is in front. setCategoryPage(false) selects downloads
        // mode, while videosClicked passes true.
        myDownloadSelected = true;
        mHeaderViewGroup.SetSelectedHeader(CategoryActivity.this, MY_DOWNLOADS);
        HomeEvent("Menu-Downloads");
        if (mPlayListContainer.getChildCount() > 0)
            mPlayListContainer.removeAllViews();

        ViewVisibilityUtils.showHideView(mPlayListContainer, false);
        mVideosContainer.setVisibility(View.VISIBLE);
        if (!(currentCatFragment instanceof CategoryFragment) || !((CategoryFragment) currentCatFragment).ValueIsAvailable())
            currentCatFragment = categoryFragment;
        ((CategoryFragment) currentCatFragment).setCategoryPage(false);
    }

    /**
     * Resets every stored trace of a download for this name: circular progress 0, the
     * "-%-original" preference removed and set to 0 in the map, size and quality preferences
     * removed, and the name dropped from the downloaded list. The id list file is rewritten, or
     * deleted when the list becomes empty.
     */
    private void checkDownloadedVideoIsExist(String mVideoName) {
        try {
            AppState.cicularProgressBarKeyMap.put(mVideoName, 0);
            PreferenceData.getInstance().removeKey(mVideoName + "-%-original");
            AppState.mVideoDownloadProgressMap.put(mVideoName + "-%-original", 0);
            PreferenceData.getInstance().removeKey(mVideoName + "-%-downloading-mb-int");
            PreferenceData.getInstance().removeKey(mVideoName + "@selected_video_quality");
            AppDataStore.getInstance().getDownloadedVideoList().remove(mVideoName);

            Logger.debug("CategoryActivity","PREFERENCE_DATA_PLAYLIST_KEY check down "+AppDataStore.getInstance().getDownloadedVideoList().size()+", "+AppDataStore.getInstance().getDownloadedVideoList().toString());
            if(AppDataStore.getInstance().getDownloadedVideoList().size()>0)
                PlistManager.getInstance().writeVideoIdArrayFile(CategoryActivity.this, AppDataStore.getInstance().getDownloadedVideoList().toString(), PlistManager.getInstance().mDownloadVideoIdList);
            else
                PlistManager.getInstance().DeleteVideoIdArrayFile(CategoryActivity.this, PlistManager.getInstance().mDownloadVideoIdList);

        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }

    private void HomeEvent(String eventName) {
    }


    /**
     * After the player: with the videos tab it refreshes the adapter, may offer the rate dialog
     * and refreshes for subscription only if the state now differs from the snapshot. With
     * downloads it reloads the downloads list. On the videos tab it expects currentCatFragment to
     * be a CategoryFragment.
     */
    private void RefreshCategoryFromPlayer() {
        if (!myDownloadSelected) {
            ((CategoryFragment) currentCatFragment).RefreshPlaylistAdapter();
            ((CategoryFragment) currentCatFragment).triggerRateDialogBox();
            if (getCurrentUserType() == isActiveUserModeChanged)
                return;
            ((CategoryFragment) currentCatFragment).FromSubscribeRefresh();
        } else
            categoryFragment.RefreshMyDownloadList();
    }

    private boolean getCurrentUserType() {
        return ActiveUserType.isSubscribedUser();
    }

    /**
     * Full reload in a fixed order: clear values, reset the category list and selection, then
     * rebuild parameters and values. Only null is checked, so callers must ensure a
     * CategoryFragment is in front.
     */
    private void RefreshCategory() {
        if (currentCatFragment != null) {
            ((CategoryFragment) currentCatFragment).ClearValue(false);
            ((CategoryFragment) currentCatFragment).ResetCategoryList();
            ((CategoryFragment) currentCatFragment).ResetSelectedCategoryPosition();
            ((CategoryFragment) currentCatFragment).setCategoriesParams(true);
            ((CategoryFragment) currentCatFragment).SetCategoryValue(true);
        }
    }

    /**
     * Returns to the category list: shows the drop-down, empties and hides the playlist container,
     * and restores categoryFragment. If the language differs from the one last loaded, for example
     * key "A" while "B" is active, or the "languageModified" marker, the key is updated and the
     * list reloaded. Otherwise catSelectPos is reselected and the free-category labels refreshed.
     */
    public void videosClicked() {
        ViewVisibilityUtils.showHideView(mCustomDropDownTxt, true);
        mHomeTabId = VIDEOS;
        Logger.debug("videos clicked", "called " + mLanguageChangedKey + " ---- " + ActiveUserType.getLanguage() + " _________ " + myDownloadSelected);
        hideKeyboardWhileTabChanged();
        if (mPlayListContainer.getChildCount() > 0)
            mPlayListContainer.removeAllViews();

        mPlayListContainer.setVisibility(View.GONE);
        if (!(currentCatFragment instanceof CategoryFragment))
            currentCatFragment = categoryFragment;

        myDownloadSelected = false;
        if (!AppUtils.isNullOrEmpty(mLanguageChangedKey) && !mLanguageChangedKey.equals(ActiveUserType.getLanguage())) {
            mLanguageChangedKey = ActiveUserType.getLanguage();
            ((CategoryFragment) currentCatFragment).setCategoryPage(true);
            RefreshCategory();
        } else {
            ((CategoryFragment) currentCatFragment).setCategoryPage(true);
            ((CategoryFragment) currentCatFragment).previousClick(AppState.catSelectPos, 0, false, false, true);
            ((CategoryFragment) currentCatFragment).RefreshFreeCategoryLabel();
        }
        HomeEvent("Menu-Videos");
        mHeaderViewGroup.SetSelectedHeader(CategoryActivity.this, VIDEOS);
        mHeaderViewGroup.setTabChuChuLogoParams();
        mVideosContainer.setVisibility(View.VISIBLE);
    }

    /**
     * Builds a view intent for the store's subscriptions page with this package name as the "id"
     * query. Locale.ENGLISH keeps the formatting independent of the device locale. The flags open
     * it as a separate document in its own task and keep it out of the history.
     */
    private Intent rateIntentForUrl() {
        Uri uri = Uri.parse(String.format(Locale.ENGLISH,
                "%s?id=%s", "https://play.google.com/store/account/subscriptions",
                getApplicationContext().getPackageName()));
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY
                | Intent.FLAG_ACTIVITY_MULTIPLE_TASK
                | Intent.FLAG_ACTIVITY_NEW_DOCUMENT
        );
        return intent;
    }

    /**
     * A null or empty key is left as it is. Any mismatch with the active language is replaced by
     * the marker, so the next videosClicked reloads even if the language was later switched back.
     */
    private void LanguageChanged() {
        if (!AppUtils.isNullOrEmpty(mLanguageChangedKey) && !mLanguageChangedKey.equals(ActiveUserType.getLanguage())) {
            mLanguageChangedKey = "languageModified";
        }
    }

    /**
     * Copies every progress entry, keyed by "<id>-%-original" and similar, into preferences so
     * progress survives the process.
     */
    private void saveConstantData2Preference() {
        if (AppState.mVideoDownloadProgressMap != null &&
                AppState.mVideoDownloadProgressMap.size() > 0) {
            for (Map.Entry<String, Integer> entry : AppState.mVideoDownloadProgressMap.entrySet()) {
                PreferenceData.getInstance().setData(entry.getKey(), entry.getValue());
                Logger.debug(TAG, "fileEncrypt mVideoDownloadProgressMap " + entry.getKey() + ", " + entry.getValue());
            }
        }
    }

    /**
     * Derives the background from the language's primary colour: a white-to-primary gradient at
     * alpha 10 of 255 and a tone at alpha 15. Example: 0xFF3366CC gives the tone 0x0F3366CC. Nine
     * circles use white or the tone, then the drop-down and the category fragment pick up the same
     * colours.
     */
    private void refreshBg() {
        int circleColor = ContextCompat.getColor(this, LanguageVO.getInstance().mLangPrimaryColor);

        int[] gradients = {Color.WHITE,
                ColorUtils.setAlphaComponent(circleColor, 10)};
        int toneColor = ColorUtils.setAlphaComponent(circleColor, 15);

        CircledBgLayout circledBgLayout = (CircledBgLayout) findViewById(R.id.category_parent);
        List<CircledBgLayout.CircleShape> circleShapes = new ArrayList<>();
        circleShapes.add(new CircledBgLayout.CircleShape(0.282f, 0.88f, 0.24f, Color.WHITE));
        circleShapes.add(new CircledBgLayout.CircleShape(0.f, 0.129f, 0.129f, Color.WHITE));
        circleShapes.add(new CircledBgLayout.CircleShape(0.9f, 0.35f, 0.175f, toneColor));
        circleShapes.add(new CircledBgLayout.CircleShape(0.94f, 0.975f, 0.135f, Color.WHITE));
        circleShapes.add(new CircledBgLayout.CircleShape(0.595f, 0.7f, 0.067f, toneColor));
        circleShapes.add(new CircledBgLayout.CircleShape(0.f, 0.f, 0.124f, toneColor));
        circleShapes.add(new CircledBgLayout.CircleShape(0.978f, 0.35f, 0.067f, toneColor));
        circleShapes.add(new CircledBgLayout.CircleShape(0.66f, 0.143f, 0.191f, toneColor));
        circleShapes.add(new CircledBgLayout.CircleShape(0.225f, 0.463f, 0.18f, toneColor));
        circledBgLayout.setBgColors(gradients).setCircleObjs(circleShapes).refresh();
        mHeaderViewGroup.refreshLangDD(circleColor);
        if (categoryFragment != null)
            categoryFragment.refreshTheme();
    }

    /**
     * Used after a language change: repaints the background and plays the language-change swipe
     * sound.
     */
    private void refreshTheme() {
        refreshBg();
        SoundManager.playSound(R.raw.sfx_general_swipe_long_changelang);
    }

    /**
     * Only the create-playlist screen has a keyboard to dismiss; other fragments are left alone.
     */
    private void hideKeyboardWhileTabChanged() {
        if (currentCatFragment != null && currentCatFragment instanceof CreatePlaylistFragment) {
            ((CreatePlaylistFragment) currentCatFragment).dismissKeyboard();
        }
    }

    /**
     * Called by the download broadcast receiver. It resets the pending download count and shows a
     * snackbar in the language's gradient colour. It refreshes the list only when downloads are
     * showing in the foreground with data loaded.
     */
    @Override
    public void OnRequestReceiver(String videoId) {
        AppState.mDownloadedVideoCount = 0;
        showSnackBar(videoId,
                ContextCompat.getColor(this, LanguageVO.getInstance().mLangGradientColor));

        if (myDownloadSelected && AppState.IsAppInForeground &&
                currentCatFragment instanceof CategoryFragment &&
                (((CategoryFragment) currentCatFragment).ValueIsAvailable()))
            ((CategoryFragment) currentCatFragment).RefreshListFromBottomPop(videoId);
    }

    private boolean isCurrentCatFragmentNotNull() {
        return currentCatFragment != null;
    }

    private void OnPlayerActivityResult() {

    }
}
