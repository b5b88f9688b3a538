/*
 * Runs the memory game in a single MemoryGameFragment. initialize builds the pack's asset
 * directory from the learning dir, the pack id and a folder for the game mode. It then skins the
 * back button and background, starts watching the pack and attaches the fragment. Back,
 * result-screen codes, dialog callbacks and resume all go straight to that fragment. The screen
 * exits through onCancelBtnClickListener, which stops the fragment's timer, saves progress and
 * finishes. onDestroy also releases the pack watcher.
 */
package com.syvinor.nurseryrhymespro.games.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;

import com.syvinor.nurseryrhymespro.R;
import com.syvinor.nurseryrhymespro.customview.CustomTextDesign;
import com.syvinor.nurseryrhymespro.games.Utility.BackgroundGameStore;
import com.syvinor.nurseryrhymespro.games.Utility.SoundManager;
import com.syvinor.nurseryrhymespro.games.fragment.MemoryGameFragment;
import com.syvinor.nurseryrhymespro.learning.manager.LearnActivityConfig;
import com.syvinor.nurseryrhymespro.learning.model.LActGameObj;
import com.syvinor.nurseryrhymespro.learning.viewmodel.PackWatcherViewModel;
import com.syvinor.nurseryrhymespro.service.SoundService;
import com.syvinor.nurseryrhymespro.user.ActiveUserType;
import com.syvinor.nurseryrhymespro.utility.RegexValidator;
import com.syvinor.nurseryrhymespro.utility.DeviceConfig;

import listener.DialogButtonListener;
import callback.GameDialogListener;

import common.BitmapLoader;

import state.AppState;

import app.layout.DisplayHelper;
import app.layout.LayoutHelper;
import app.layout.NavigationManager;
import app.layout.SubscriptionManager;

import java.io.File;

public class MemoryGameActivity extends BaseGameActivity implements View.OnClickListener, DialogButtonListener, GameDialogListener {

    public RelativeLayout mRoot;
    /**
     * Asset folder for the current mode, ending in a separator.
     */
    String mGameModePath;
    /**
     * elapsedRealtime of the last accepted click, used for the 600 ms debounce in onClick.
     */
    private long mLastClickTimeDownload;
    public RelativeLayout mHeader;
    private CustomTextDesign mTitleImageView;

    private boolean isPaused = false;
    private PackWatcherViewModel mLPackWatcherVm;
    public ImageView mBackButton;


    private Observer<String> onFileDeletedObserver = fileName -> {
        onFileDeleted(fileName);
    };


    /**
     * Ignored while the internet dialog is shown, and it only acts when the fragment allows back.
     * It then plays the click sound, lets the fragment handle back, and exits.
     */
    private void BackPressed() {
        if (AppState.mInternetDialogIsShown) {
            return;
        }
        if (myFragment.mBackEnable) {
            SoundManager.playSound(R.raw.click);
            myFragment.onBackButtonClicked();
            onCancelBtnClickListener(0);
        }
    }

    private void initialize() {

        mTitleImageView = findViewById(R.id.title_image_view);
        mRoot = (RelativeLayout) findViewById(R.id.root_stories);
        mHeader = (RelativeLayout) findViewById(R.id.title_layout_game);
        ImageView root = (ImageView) findViewById(R.id.root_image);
        mBackButton = (ImageView) findViewById(R.id.home_btn_game2);
        mLPackWatcherVm = ViewModelProviders.of(this).get(PackWatcherViewModel.class);

        LActGameObj obj = (LActGameObj) getIntent().getSerializableExtra("learn_activity_obj");
        // Without the intent extra the screen finishes. The fragment is never created, and nothing
        // else is initialized.
        if (obj == null) {
            finish();
            return;
        }

        // For mode HARD the result is <learningDir>/<id>/Assets//Android/HARD/. An unlisted mode
        // leaves modePath empty, so assets are read from the Android folder itself.
        String mPath = LearnActivityConfig.Companion.getLearningDir(this) + File.separator + obj.getId() + "/Assets//Android/";

        String modePath = "";
        switch (obj.getGameMode()) {
            case "EASY":
                modePath = "EASY/";
                break;
            case "MEDIUM":
                modePath = "MEDIUM/";
                break;
            case "HARD":
                modePath = "HARD/";
                break;
            case "EXTREME":
                modePath = "EXTREME/";
                break;
        }

        mGameModePath = mPath + modePath;

        if (getIntent() != null) {
            getIntent().getExtras();
        }

        String buttonPath = mGameModePath + "MemoryBackButton.png";

        File file = new File(buttonPath);
        // The pack's back-button image is used when the file exists; otherwise the bundled
        // selector is used.
        if (file.exists()) {
            mBackButton.setBackground(Drawable.createFromPath(buttonPath));
        } else {
            mBackButton.setBackground(ContextCompat.getDrawable(this, R.drawable.game_home_button_selector));
        }

        String file_bg_matching1 = mGameModePath + "MemoryBg1.png";
        // The background image is scaled to the screen size. When it is missing, the header and
        // container take the pack's colour, with transparent passed as the fallback.
        if (new File(file_bg_matching1).exists()) {
            root.setImageBitmap(BitmapLoader.Companion.decodeScaled(file_bg_matching1, DeviceConfig.Width, DeviceConfig.Height));
        } else {
            mHeader.setBackgroundColor(RegexValidator.INSTANCE.returnValidColor(obj.getBgColor(), ContextCompat.getColor(this, R.color.transparant)));
            findViewById(R.id.root_matching).setBackgroundColor(RegexValidator.INSTANCE.returnValidColor(obj.getBgColor(), ContextCompat.getColor(MemoryGameActivity.this, R.color.transparant)));
        }

        // A deleted pack file triggers onFileDeleted, which leaves the screen.
        mLPackWatcherVm.watch(obj).observe(this, onFileDeletedObserver);

        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        myFragment = new MemoryGameFragment();
        fragmentTransaction.replace(R.id.root_matching, myFragment, getString(R.string.title_memory_game));
        fragmentTransaction.commit();
        setBackButtonParams();
    }

    /**
     * The only game fragment. Back, result, dialog and resume handlers all call it directly.
     */
    private MemoryGameFragment myFragment;

    /**
     * Observers are removed first so that later emissions do not call this again. Then the
     * pack-deleted result is set.
     */
    private void onFileDeleted(String packId) {
        if (mLPackWatcherVm != null) {
            mLPackWatcherVm.getMFileData().removeObservers(this);
        }
        NavigationManager.getInstance().setPackDeleteResult(this);
    }


    private void setBackButtonParams() {
        RelativeLayout titleHeader = findViewById(R.id.title_layout_game);
        // The header height is 1.12 times the icon size, and the title's bottom margin is a
        // quarter of that. For an icon size of 100 these are 112 and 28.
        int iconSize = (int) (LayoutHelper.INSTANCE.iconSize() * 1.12);
        LayoutHelper.INSTANCE.setRelativeLayoutParams(titleHeader, 0, iconSize);

        LayoutHelper.INSTANCE.backBtnGameParams(mBackButton);

        mBackButton.setOnClickListener(this);

        int paddingBottom = 0, textSize = 0;
        // The title text is 4% of screen height for pt and es, 4.5% for fr, and 5% otherwise. With
        // a height of 1080 this gives 43, 48 and 54.
        if (ActiveUserType.getLocaleLanguage().equals("pt") || ActiveUserType.getLocaleLanguage().equals("es")) {
            textSize = (int) (DeviceConfig.Height * 0.04f);
        } else if (ActiveUserType.getLocaleLanguage().equals("fr")) {
            textSize = (int) (DeviceConfig.Height * 0.045f);
        } else {
            if (DisplayHelper.INSTANCE.isTablet()) {
                textSize = (int) (DeviceConfig.Height * 0.05f);
            } else {
                textSize = (int) (DeviceConfig.Height * 0.05f);
            }
        }
        paddingBottom = (int) (iconSize * 0.25);
        LayoutHelper.INSTANCE.setRelativeLayoutParams(mTitleImageView, 0, iconSize, 0, 0, 0, paddingBottom);
        mTitleImageView.SetAttributes(this, textSize, getString(R.string.title_memory).toUpperCase(), Color.parseColor("#2119FC"));

    }

    @Override
    public void changeGameTitle(String text) {
        mTitleImageView.setTextAttributes(mTitleImageView, text);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Result of the game result screen: 2001 retry, 2002 next, 2003 exit
        if (requestCode == 904) {
            switch (resultCode) {
                case 2001:
                    if (myFragment.isAdded()) {
                        myFragment.OnRetryButtonClick();
                    }
                    break;
                case 2002:
                    if (myFragment.isAdded()) {
                        myFragment.OnNextButtonClick();
                    }
                    break;
                case 2003:
                    if (myFragment.isAdded()) {
                        myFragment.OnExitClicked();
                    }
                    break;
            }
        }
    }

    @Override
    public void onBackPressed() {
        BackPressed();

    }

    @Override
    public void onCancelBtnClickListener(int requestId) {
        myFragment.isBackClicked = false;
        AppState.mAppBgUnPause = true;
        // The countdown is cancelled, when one exists, before progress is saved and the screen
        // finishes.
        if (myFragment.mCountDownTimer != null) {
            myFragment.mCountDownTimer.cancel();
        }
        myFragment.storeDataToDataBase(true);
        setResult(Activity.RESULT_CANCELED);
        finish();
    }

    @Override
    public void onClick(View v) {
        // Clicks within 600 ms of the last accepted click are dropped.
        if ((SystemClock.elapsedRealtime() - mLastClickTimeDownload) < 600) {
            return;
        }
        mLastClickTimeDownload = SystemClock.elapsedRealtime();

        switch (v.getId()) {
            case R.id.home_btn_game2:
                BackPressed();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_memory_new);
        initialize();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        SubscriptionManager.getInstance().getSubscriptionValidation().closeActiveDialogView(this);
        // Removes the observers, stops the watcher and drops the reference, so onFileDeleted is
        // not called after destruction.
        if (mLPackWatcherVm != null) {
            mLPackWatcherVm.getMFileData().removeObservers(this);
            mLPackWatcherVm.stop();
            mLPackWatcherVm = null;
        }
        BackgroundGameStore.INSTANCE.destroy();
    }

    @Override
    public void onDialogDownloadBtnClickListener(int requestId) {
        // Dialog cancel is forwarded to the fragment's quit-dialog handling.
        myFragment.onQuitDialogCancelClicked();
    }

    @Override
    public void onHeaderChange(int index, boolean isShowTitleImage) {

    }

    @Override
    protected void onPause() {
        super.onPause();
        isPaused = true;
        // Background sound stops whenever the screen leaves the foreground.
        SoundService.Companion.stop(getApplicationContext());
    }

    @Override
    protected void onResume() {
        // Background music is flagged before super.onResume runs, and the fragment is then told to
        // resume.
        AppState.IsStartBgMusic = true;
        super.onResume();
        myFragment.onGameResume();

        if (isPaused) {
            isPaused = false;
        }
    }
}
