/*
 * Runs the coloring book home screen. It draws the background and header, can play an intro video
 * with a separate intro sound, and then slides the header and fragment container into view. It
 * hosts CBHomeFragment and ColorPackFragment through callFragment and sends back presses, activity
 * results, network changes and timer events to whichever fragment is current. Pack downloads live
 * in static ColoringDownloadState collections. Quitting or destroying the screen cancels those
 * tasks, clears the collections and first writes each pack's progress to preferences. RuntimeFlags
 * decides whether the player and title animation are released in onPause and restarted in
 * onResume, or released in onStop and restarted in onStart.
 */
package com.syvinor.nurseryrhymespro.coloringbook.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import app.layout.LocaleHelper;
import app.layout.NavigationManager;
import app.layout.SubscriptionManager;

import com.syvinor.nurseryrhymespro.R;
import com.syvinor.nurseryrhymespro.activity.AppBaseActivity;
import com.syvinor.nurseryrhymespro.coloringbook.async.ColorPackDownloadTask;
import com.syvinor.nurseryrhymespro.coloringbook.fragment.CBHomeFragment;
import com.syvinor.nurseryrhymespro.coloringbook.fragment.ColorPackFragment;
import com.syvinor.nurseryrhymespro.coloringbook.model.PackRegistry;
import com.syvinor.nurseryrhymespro.customview.CircledBgLayout;
import com.syvinor.nurseryrhymespro.customview.CommonHeader;
import com.syvinor.nurseryrhymespro.games.Utility.SoundManager;
import com.syvinor.nurseryrhymespro.games.Utility.ThreadHelper;
import com.syvinor.nurseryrhymespro.games.Utility.ViewVisibilityUtils;
import com.syvinor.nurseryrhymespro.learning.customview.LearningTitleAnimView;
import com.syvinor.nurseryrhymespro.learning.customview.ZoomPlayerView_v2;
import com.syvinor.nurseryrhymespro.model.AppDataStore;
import com.syvinor.nurseryrhymespro.user.ActiveUserType;
import com.syvinor.nurseryrhymespro.utility.AppUtils;
import com.syvinor.nurseryrhymespro.utility.DeviceConfig;
import com.syvinor.nurseryrhymespro.utility.MusicPlayerManager;
import com.syvinor.nurseryrhymespro.utility.PreferenceData;
import com.google.android.exoplayer2.ui.StyledPlayerView;

import notification.LocalNotificationHelper;

import listener.DialogButtonListener;

import config.AppConfig;

import logging.Logger;
import common.RuntimeFlags;

import coloring.ColoringDownloadState;

import state.AppState;

import java.util.Map;
import java.util.Objects;

public class CBHomeActivity extends AppBaseActivity implements
        DialogButtonListener,
        CommonHeader.HeaderCallback,
        LearningTitleAnimView.EnterAnimationCallback,
        ZoomPlayerView_v2.PlaybackCallback {

    private final String TAG = CBHomeActivity.class.getSimpleName();

        /**
         * Set by callFragment and setCurrentFragment; it decides which fragment receives back,
         * result, network and timer events.
         */
        private Fragment currentFragment;
    private ZoomPlayerView_v2 mVideoView;
    /**
     * When true, onResume resets it and closes the active internet view after a 1000 ms delay.
     */
    private boolean isNetworkDialogNeedToClose=false;
    private LearningTitleAnimView mTitleAnimView;
    /**
     * The intro setting is read once, when the activity is constructed. isVideoAnimationFinished
     * starts as its inverse, so with no intro the screen counts as finished from the start;
     * postEnterAnimation sets it true at the end of the reveal.
     */
    private boolean isVideoAnimationEnabled=ActiveUserType.isFunColoringAnimNeedToShow, isVideoAnimationFinished = !isVideoAnimationEnabled;
    /**
     * Holds back the base time-up handling while the intro is still running; the end action in
     * postEnterAnimation consumes it.
     */
    private boolean mShowTimesUpNeedToShow=false;
    private MediaPlayer mIntroSoundMP;
    private CircledBgLayout mBgLayout = null;
    /**
     * A snapshot taken at construction and again in each onPause; onActivityResult compares it
     * with the current value to detect a subscription change made in another screen.
     */
    boolean subscribePreviousMode = ActiveUserType.isFREE_FOR_EVER();
    public boolean isPauseCalled;
    private CommonHeader mCommonHeaderView;
    /**
     * Guard so that postEnterAnimation's reveal runs at most once, even if the callback fires
     * again.
     */
    boolean postAnimationCalled = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cbhome);
        init();
    }

    /**
     * Order matters: setCommonHeader assigns mTitleAnimView, which initAnimViews uses right away,
     * and the first fragment is added only after both.
     */
    private void init() {
        mBgLayout = findViewById(R.id.layout_bg_layout);
        mBgLayout.drawDefaultBg(ContextCompat.getColor(this, R.color.chuchuWhite), ContextCompat.getColor(this, R.color.colorBgGreenClrRegion), ContextCompat.getColor(this, R.color.chuchu_color_blue));
        setCommonHeader();
        initAnimViews();
        callFragment(new CBHomeFragment());
    }

    private void setCommonHeader() {
        mTitleAnimView = (LearningTitleAnimView) findViewById(R.id.title_anim_view);
        mCommonHeaderView = (CommonHeader) findViewById(R.id.common_header);
        mCommonHeaderView.setLogoVisibility(true);
        mCommonHeaderView.setLeftIconVisibility(R.drawable.ic_back_arrow);
        mCommonHeaderView.setCallback(this);
    }

    @SuppressLint("ResourceType")
    private void initAnimViews() {
        mVideoView = (ZoomPlayerView_v2) findViewById(R.id.activity_videoview_videoview);
        // The title view reports back through postEnterAnimation, which reveals the rest of the
        // screen.
        mTitleAnimView.setCallback(this).setText(getString(R.string.ic_fun_coloring), 0).setAnimateTopDelay(1300);
        double dpWidth = DeviceConfig.DeviceRatio;
        int verticalPosition = dpWidth < 1.5 ? -1 : (dpWidth == 1.5 ? 0 : 1);
        // The title ends 26% of the screen height down, so a height of 1000 gives an offset of
        // 260.
        mTitleAnimView.setViewFinalYOffset((int) (DeviceConfig.Height * 0.26f));
        // Intro path: the video is shown, the header and container are made invisible, and the
        // container is pushed down by a full screen height so it can slide up later.
        if (isVideoAnimationEnabled) {
            View mBottomAnimationView = (FrameLayout) findViewById(R.id.activity_learning_framelayout_frame1);
            ViewVisibilityUtils.showHideView(mVideoView, true);
            ViewVisibilityUtils.showInvisibleView(mCommonHeaderView, false);
            ViewVisibilityUtils.showInvisibleView(mBottomAnimationView, false);
            mBottomAnimationView.setTranslationY(DeviceConfig.Height);
            // Posted so the header has been laid out and getHeight returns its real size. The
            // settings button is moved up by that height and the speaker is hidden and disabled
            // until the reveal. The destroyed/finishing check skips this if the activity is
            // already closing.
            mCommonHeaderView.post(() -> {
                if (!isDestroyed() && !isFinishing()) {
                    mCommonHeaderView.findViewById(R.id.layout_common_header_btn_speaker).setEnabled(false);
                    mCommonHeaderView.findViewById(R.id.layout_common_header_btn_speaker).setAlpha(0.0f);
                    mCommonHeaderView.findViewById(R.id.layout_common_header_btn_settings).setTranslationY(-1 * mCommonHeaderView.getHeight());
                }
            });
            // The intro sound is its own MediaPlayer, started, paused and resynced by the video
            // callbacks below.
            mIntroSoundMP = MediaPlayer.create(this, R.raw.fx_fun_coloring_intro);
            mVideoView.zoom().setVideoAssetName("fun_coloring_final.mp4").setonCompletedListener(this).initPlayer()
                    .play();
        } else {
            // Without an intro, the title animation starts directly; its callback still leads to
            // postEnterAnimation.
            mTitleAnimView.startAnimation(false);
        }
    }

    /**
     * With at most one back stack entry (only the home fragment) in child mode, back plays a
     * click, sets result 20188 and finishes. In all other cases, including parent mode on the home
     * fragment, it goes to onPackBackPress.
     */
    private void onBackPress() {
        if (!(getSupportFragmentManager().getBackStackEntryCount() > 1)) {
            LocaleHelper.refreshLocale(getBaseContext(), ActiveUserType.getLocaleLanguage());
            if (!ActiveUserType.isParentMode()) {
                SoundManager.playSound(R.raw.fx_click);
                setResult(20188);
                finish();
                return;
            }
        }
        onPackBackPress();
    }

    /**
     * Acts only when a ColorPackFragment is current: in child mode the fragment handles back
     * itself, and in parent mode the activity finishes with result 20188. For any other fragment
     * it does nothing.
     */
    private void onPackBackPress() {
        if ((currentFragment instanceof ColorPackFragment)) {
            if (!ActiveUserType.isParentMode()) {
                ((ColorPackFragment) currentFragment).onBackButtonClicked();
            } else {
                SoundManager.playSound(R.raw.fx_click);
                setResult(20188);
                finish();
            }
            return;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // If the free-for-ever state differs from the last snapshot and the request or result
        // matches, the pack list is refreshed and no other branch runs.
        if (subscribePreviousMode != ActiveUserType.isFREE_FOR_EVER() &&
                (requestCode == 20192 || resultCode == 20184)) {
            // Subscription state changed while away: redraw the pack list
            if ((currentFragment instanceof ColorPackFragment)) {
                ((ColorPackFragment) currentFragment).refreshAdapter();
                return;
            }
        }

        // Request 20192 ends here when it returns extras; without extras it falls through to the
        // checks below.
        if (requestCode == 20192) {
            if (data != null && data.getExtras() != null) {
                return;
            }
        }

        // Result 20184 refreshes the pack list only for a subscribed user; otherwise the method
        // returns.
        if (resultCode == 20184) {
            if (!ActiveUserType.isSubscribedUser()) {
                return;
            }
            if ((currentFragment instanceof ColorPackFragment)) {
                Logger.log("subscription=>", ", CBColorListFragment");
                ((ColorPackFragment) currentFragment).refreshAdapter();
            }
        }

        // Request 20195 makes the pack fragment's list visible again, but only if a
        // ColorPackFragment is current.
        if (requestCode == 20195) {
            if (!(currentFragment instanceof ColorPackFragment)) {
                return;
            }
            ((ColorPackFragment) currentFragment).visibleRecycleView();
        }
    }

    /**
     * Lets fragments correct currentFragment when navigation happens without going through
     * callFragment.
     */
    public void setCurrentFragment(Fragment currentFragment) {
        this.currentFragment = currentFragment;
    }


    @Override
    public void onBackPressed() {
        onBackPress();
    }

    @Override
    public void onCancelBtnClickListener(int btnIDs) {
        // Button id 107 is treated as a back press.
        switch (btnIDs) {
            case 107:
                onBackPressed();
                break;

        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        PackRegistry.getInstance().clearInstance();
        // This must run before the progress map is cleared below, or the saved progress would be
        // lost.
        saveConstantPackData2Preference();
        Logger.log(TAG + " ", "onDestroy");
        if (mTitleAnimView != null) {
            mTitleAnimView.destroy();
        }
        if (mIntroSoundMP != null) {
            mIntroSoundMP.release();
            mIntroSoundMP = null;
        }
        if (ColoringDownloadState.mDownloadPackTaskAsyn != null && ColoringDownloadState.mDownloadPackTaskAsyn.size() > 0) {
            for (Map.Entry<String, ColorPackDownloadTask> donwload : ColoringDownloadState.mDownloadPackTaskAsyn.entrySet()) {
                donwload.getValue().cancel(true);
            }
        }
        ColoringDownloadState.mCircularProgressPack.clear();
        ColoringDownloadState.mDownloadPackTaskAsyn.clear();
        ColoringDownloadState.mOriginalPackDownloadProgressMap.clear();
        ColoringDownloadState.mPackDownloadAndUnZipList.clear();
        ColoringDownloadState.mSingleTonPacksHolder = null;
        ColoringDownloadState.mCurrentlyDownLoadingPack = null;
    }

    @Override
    public void OnDateTimeChanged() {
        if(!AppConfig.PaidSubscriptionIsAvailable) {
            AppConfig.isNetworkDialogNeedToShown = true;
        }
    }

    @Override
    public void OnNetworkChanged(boolean mIsNetworkAvailable) {
        super.OnNetworkChanged(mIsNetworkAvailable);
        Logger.log("CBHomeActivity", "onNetworkChanged jordan " + mIsNetworkAvailable);
        Logger.log("tttttedd", "OnNetworkChanged0000 " + mIsNetworkAvailable);
        if ((currentFragment instanceof ColorPackFragment)) {
            ((ColorPackFragment) currentFragment).OnNetworkChanged(mIsNetworkAvailable);
            return;
        }
    }

    @Override
    public void onDialogDownloadBtnClickListener(int btnDownLoadIDs) {
        // 10006 quits an ongoing download; 107 acts as back.
        switch (btnDownLoadIDs) {
            case 10006:
                pauseDownloadWhileQuit();
                break;
            case 107:
                onBackPressed();
                break;
        }
    }

    /**
     * Cancels all tasks and clears the task and progress-view maps but keeps the progress map,
     * then saves that progress. It sets the current pack to an empty string, where onDestroy sets
     * it to null. Child mode then pops one back stack entry, and parent mode finishes.
     */
    private void pauseDownloadWhileQuit() {
        if (ColoringDownloadState.mDownloadPackTaskAsyn != null && ColoringDownloadState.mDownloadPackTaskAsyn.size() > 0) {
            for (Map.Entry<String, ColorPackDownloadTask> donwload : ColoringDownloadState.mDownloadPackTaskAsyn.entrySet()) {
                donwload.getValue().cancel(true);
            }
        }
        ColoringDownloadState.mDownloadPackTaskAsyn.clear();
        ColoringDownloadState.mCircularProgressPack.clear();
        ColoringDownloadState.mCurrentlyDownLoadingPack = "";
        saveConstantPackData2Preference();

        if (!ActiveUserType.isParentMode()) {
            getSupportFragmentManager().popBackStack();
        } else {
            finish();
        }
    }

    @Override
    public void onTimerFinished() {
        if(!ActiveUserType.isParentMode() && (currentFragment instanceof CBHomeFragment)){
            if(ActiveUserType.isFunColoringAnimNeedToShow) {
                Logger.logInfo(TAG, "onTimerFinished if");
                mShowTimesUpNeedToShow = true;
                return;
            }
        } else if (!ActiveUserType.isParentMode()) {
            if ((currentFragment instanceof ColorPackFragment)) {
                if (((ColorPackFragment) currentFragment).isPackDownloading()) {
                    ((ColorPackFragment) currentFragment).onBackButtonClicked();
                }
            }
        }
        super.onTimerFinished();
    }

    /**
     * currentFragment is updated before the transaction, and every call adds a back stack entry;
     * onBackPress relies on that count. commitAllowingStateLoss lets this run even after the state
     * has been saved.
     */
    public void callFragment(Fragment fragment) {
        this.currentFragment = fragment;
        FragmentManager fManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fManager.beginTransaction();
        fragmentTransaction.replace(R.id.activity_learning_framelayout_frame1, fragment);
        fragmentTransaction.addToBackStack(null);
        fragmentTransaction.commitAllowingStateLoss();
    }

    /**
     * Saves progress, refreshes the subscription snapshot and pauses the intro sound. When the
     * runtime flag is off, the player and title animation are released here instead of in onStop.
     */
    @Override
    protected void onPause() {
        super.onPause();
        this.isPauseCalled = true;
        saveConstantPackData2Preference();
        subscribePreviousMode = ActiveUserType.isFREE_FOR_EVER();
        if(Objects.nonNull(mIntroSoundMP)){
            mIntroSoundMP.pause();
        }
        if (!RuntimeFlags.flags.isEnabled()) {
            if (mVideoView != null) {
                mVideoView.pause().releasePlayer();
            }
            if (mTitleAnimView != null) {
                mTitleAnimView.stop();
            }
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        if (RuntimeFlags.flags.isEnabled()) {
            if (mTitleAnimView != null) {
                mTitleAnimView.start();
            }
            if(!isVideoAnimationFinished) {
                if (mVideoView != null && !mVideoView.isCompleted()) {
                    mVideoView.initPlayer().resume();
                }
            }
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (RuntimeFlags.flags.isEnabled()) {
            if (mVideoView != null) {
                mVideoView.pause().releasePlayer();
            }
            if (mTitleAnimView != null) {
                mTitleAnimView.stop();
            }
        }
    }

    /**
     * Writes each entry of the progress map to preferences under the map's key; a null or empty
     * map writes nothing.
     */
    private void saveConstantPackData2Preference() {
        if (ColoringDownloadState.mOriginalPackDownloadProgressMap != null && ColoringDownloadState.mOriginalPackDownloadProgressMap.size() > 0) {
            for (Map.Entry<String, Integer> donwload : ColoringDownloadState.mOriginalPackDownloadProgressMap.entrySet()) {
                PreferenceData.getInstance().setData(donwload.getKey(), donwload.getValue().intValue());
            }
        }
    }

    @Override
    protected void onResume() {
        // Background music is allowed to start only once the intro has finished.
        AppState.IsStartBgMusic = isVideoAnimationFinished;
        super.onResume();
        // With no plist data loaded the activity finishes, although the rest of this method still
        // runs.
        if (AppDataStore.getInstance().getPlistData() == null) {
            finish();
        }
        if (!RuntimeFlags.flags.isEnabled()) {
            if (mTitleAnimView != null) {
                mTitleAnimView.start();
            }
            if(!isVideoAnimationFinished) {
                if (mVideoView != null && !mVideoView.isCompleted()) {
                    mVideoView.initPlayer().resume();
                }
            }
        }
        NavigationManager.getInstance().reDirectSplashActivity(this, "");
        if (isNetworkDialogNeedToClose) {
            isNetworkDialogNeedToClose = false;
            ThreadHelper.invokeOnUiThread(() -> SubscriptionManager.getInstance().getSubscriptionValidation().closeActiveInternetView(CBHomeActivity.this), 1000);
        }
        notifyIfLocalNoti();

    }

    @Override
    public void finish() {
        super.finish();
        if (isVideoAnimationEnabled && RuntimeFlags.flags.isEnabled()) {
            StyledPlayerView localPlayerView = mVideoView;
            if (localPlayerView != null && localPlayerView.getPlayer() != null) {
                onStop();
            }
        }
        Logger.log("", "finish");
    }

    /**
     * The pending notification video id is cleared before it is played, so each id is handled only
     * once.
     */
    private void notifyIfLocalNoti() {
        runOnUiThread(() -> {
            if (!AppUtils.isNullOrEmpty(AppState.LocalNotificationVideoId)) {
                String mVideoId = AppState.LocalNotificationVideoId;
                AppState.LocalNotificationVideoId = null;
                LocalNotificationHelper.Companion.getInstance().LocalVideoNotifyPlayVideo(mVideoId, false);
            }
        });
    }

    @Override
    public void onLeftStartIconClicked() {
        onBackPress();
    }

    @Override
    public void onRightStartIconClicked() {
    }

    @Override
    public void onRightEndIconClicked() {
    }

    @Override
    public void onVideoStarted() {
        if (mIntroSoundMP == null) {
            return;
        }
        mIntroSoundMP.start();
    }

    @Override
    public void onVideoCompleted() {
        if (mVideoView != null) {
            mVideoView.releasePlayer();
            mVideoView.setShutterBackgroundColor(0x00000000);
        }
        if (mTitleAnimView != null) {
            mTitleAnimView.bringToFront();
            mTitleAnimView.startAnimation(true);
        }
    }

    @Override
    public void onVideoError() {
        if (mIntroSoundMP != null) {
            mIntroSoundMP.stop();
            mIntroSoundMP.release();
            mIntroSoundMP = null;
        }
        onVideoCompleted();
    }

    @Override
    public void onVideoPaused() {
        if (mIntroSoundMP == null) {
            return;
        }
        mIntroSoundMP.pause();
    }

    @Override
    public void onVideoResumed() {
        if (mIntroSoundMP == null) {
            return;
        }
        StyledPlayerView localPlayerView = mVideoView;
        long mVideoTime = localPlayerView != null && localPlayerView.getPlayer() != null ? localPlayerView.getPlayer().getCurrentPosition() : 0;
        mIntroSoundMP.seekTo((int) mVideoTime);
        mIntroSoundMP.start();
    }

    @SuppressLint("ResourceType")
    @Override
    public void postEnterAnimation() {
        if(!postAnimationCalled) {
            postAnimationCalled = true;
            if (mVideoView != null) {
                ViewVisibilityUtils.showInvisibleView(mVideoView, false);
            }
            View mBottomAnimationView = (FrameLayout) findViewById(R.id.activity_learning_framelayout_frame1);
            ViewVisibilityUtils.showInvisibleView(mCommonHeaderView, true);
            ViewVisibilityUtils.showInvisibleView(mBottomAnimationView, true);
            if (mBottomAnimationView != null) {
                mBottomAnimationView.animate().translationY(0).setDuration(500).setStartDelay(200).start();
            }

            mCommonHeaderView.findViewById(R.id.layout_common_header_btn_speaker).animate().alpha(1).setDuration(500).setStartDelay(700).start();
            mCommonHeaderView.findViewById(R.id.layout_common_header_btn_settings).animate().translationY(0).setDuration(500).setStartDelay(200).withEndAction(() -> {
                // Runs when the settings slide ends. Clearing the static flag means later visits
                // skip the intro. Music resumes only if the app is in the foreground.
                isVideoAnimationFinished = true;
                ActiveUserType.isFunColoringAnimNeedToShow = false;
                if (AppState.IsAppInForeground) {
                    MusicPlayerManager.getInstance().resumeMusic(this);
                }
                mCommonHeaderView.findViewById(R.id.layout_common_header_btn_speaker).setEnabled(true);

                if(mShowTimesUpNeedToShow){
                    mShowTimesUpNeedToShow = false;
                    // Calls the base handler directly, bypassing this class's own time-up checks,
                    // to deliver the deferred time-up.
                    super.onTimerFinished();
                }
            }).start();
        }
    }

}
