/*
 * Runs the matching game at the difficulty given by the LActGameObj passed in the intent. onCreate
 * builds all three difficulty fragments and skins the back button and background from the pack's
 * files or from defaults. selectLevel then attaches just one of the fragments. Back presses,
 * result-screen codes, dialog callbacks and resume go to whichever fragment isAdded. The screen
 * exits through onCancelBtnClickListener, which saves each fragment's progress and finishes with
 * RESULT_CANCELED. A pack-watcher observer also leaves the screen when the watched pack file is
 * deleted.
 */
package com.syvinor.nurseryrhymespro.games.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;

import com.syvinor.nurseryrhymespro.R;
import com.syvinor.nurseryrhymespro.customview.CustomTextDesign;
import com.syvinor.nurseryrhymespro.games.Utility.BackgroundGameStore;
import com.syvinor.nurseryrhymespro.games.Utility.SoundManager;
import com.syvinor.nurseryrhymespro.games.fragment.MatchingGameHardFragment;
import com.syvinor.nurseryrhymespro.games.fragment.MatchingGameFragment;
import com.syvinor.nurseryrhymespro.games.fragment.MatchingGameFragment2;
import com.syvinor.nurseryrhymespro.learning.model.LActGameObj;
import com.syvinor.nurseryrhymespro.learning.model.LMatchingGameObj;
import com.syvinor.nurseryrhymespro.learning.util.PackUtil;
import com.syvinor.nurseryrhymespro.learning.viewmodel.PackWatcherViewModel;
import com.syvinor.nurseryrhymespro.service.SoundService;
import com.syvinor.nurseryrhymespro.user.ActiveUserType;
import com.syvinor.nurseryrhymespro.utility.PreferenceData;
import com.syvinor.nurseryrhymespro.utility.DeviceConfig;
import com.syvinor.nurseryrhymespro.utility.RegexValidator;

import common.BitmapLoader;
import logging.Logger;

import state.AppState;

import app.layout.LayoutHelper;
import app.layout.NavigationManager;
import app.layout.SubscriptionManager;

import listener.DialogButtonListener;
import callback.GameDialogListener;

import java.io.File;

public class MatchingGameActivity extends BaseGameActivity implements View.OnClickListener, DialogButtonListener, GameDialogListener {

    /**
     * Used for the MEDIUM level.
     */
    public MatchingGameFragment myFragment1;
    /**
     * Difficulty read from the game object. An unknown value makes selectLevel attach no fragment.
     */
    private String mLevel = "";
    /**
     * Used for the EASY level.
     */
    private MatchingGameFragment2 myFragment;
    /**
     * Used for the HARD level, added under the hard-mode title tag.
     */
    private MatchingGameHardFragment myFragment2;
    /**
     * elapsedRealtime of the last accepted click, used for the 600 ms debounce in onClick.
     */
    private long mLastClickTimeDownload;
    private CustomTextDesign mTitleImageView;
    private PackWatcherViewModel mLPackWatcherVm;


    private Observer<String> onFileDeletedObserver = fileName -> {
        onFileDeleted(fileName);
    };

    /**
     * Observers are removed first so that later emissions do not call this again. The navigation
     * manager then sets the pack-deleted result.
     */
    private void onFileDeleted(String fileName) {
        if (mLPackWatcherVm != null) {
            mLPackWatcherVm.getMFileData().removeObservers(this);
        }
        NavigationManager.getInstance().setPackDeleteResult(this);
    }

    private void onBackPress() {
        SoundManager.playSound(R.raw.click);
        // Stays true when no fragment is added. Otherwise it takes the back-enable flag of the
        // first added fragment, checked in the order EASY, MEDIUM, HARD.
        boolean isEnableBack = true;
        if (myFragment.isAdded()) {
            isEnableBack = myFragment.mBackEnable;
        } else if (myFragment1.isAdded()) {
            isEnableBack = myFragment1.getMBackEnable();
        } else if (myFragment2.isAdded()) {
            isEnableBack = myFragment2.mBackEnable;
        }

        Logger.log("update check ", isEnableBack + "");
        if (isEnableBack) {
            if (myFragment.isAdded()) {
                myFragment.clickBackPressed();
            }

            if (myFragment1.isAdded()) {
                myFragment1.clickBackPressed();
            }

            if (myFragment2.isAdded()) {
                myFragment2.onBackButtonClicked();
            }

            // Once the added fragment has handled back, the screen saves progress and finishes.
            onCancelBtnClickListener(0);
        }
    }

    private void selectLevel() {
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();

        // Only HARD gets a tag. The default branch returns before commit, so the container stays
        // empty.
        switch (mLevel) {
            case "EASY":
                ft.replace(R.id.root_matching, myFragment);
                break;
            case "MEDIUM":
                ft.replace(R.id.root_matching, myFragment1);
                break;
            case "HARD":
                ft.replace(R.id.root_matching, myFragment2, getString(R.string.title_matching_hard));
                break;
            default:
                return;
        }
        ft.commit();
    }

    private void setBackButtonParams() {
        // The header height is 1.12 times the icon size. For an icon size of 100, the header is
        // 112, and the title gets top padding 112 and bottom margin 22.
        LayoutHelper.INSTANCE.setRelativeLayoutParams(findViewById(R.id.title_layout_game), 0, (int) (LayoutHelper.INSTANCE.iconSize() * 1.12));
        View mBackButton = findViewById(R.id.home_btn_game2);
        LayoutHelper.INSTANCE.backBtnGameParams(mBackButton);

        mBackButton.setOnClickListener(this);

        int paddingTop = (int) (LayoutHelper.INSTANCE.iconSize() * 1.12);
        int bottomMargin = (int) (paddingTop * 0.2);
        int textSize = 0;

        // The title text scales with screen height: 4% for pt and es, 4.5% for fr, and 5.5%
        // otherwise. With a height of 1080 this gives 43, 48 and 59.
        if (ActiveUserType.getLocaleLanguage().equals("pt") || ActiveUserType.getLocaleLanguage().equals("es")) {
            textSize = (int) (DeviceConfig.Height * 0.04f);
        } else if (ActiveUserType.getLocaleLanguage().equals("fr")) {
            textSize = (int) (DeviceConfig.Height * 0.045f);
        } else {
            textSize = (int) (DeviceConfig.Height * 0.055f);
        }

        LayoutHelper.INSTANCE.setRelativeLayoutParams(mTitleImageView, 0, paddingTop, 0, 0, 0, bottomMargin);
        mTitleImageView.SetAttributes(this, textSize, getString(R.string.title_matching).toUpperCase(), Color.parseColor("#2119FC"));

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
                    } else if (myFragment1.isAdded()) {
                        myFragment1.OnRetryButtonClick();
                    } else if (myFragment2.isAdded()) {
                        myFragment2.OnRetryButtonClick();
                    }
                    break;
                case 2002:
                    if (myFragment.isAdded()) {
                        myFragment.OnNextButtonClick();
                    } else if (myFragment1.isAdded()) {
                        myFragment1.OnNextButtonClick();
                    } else if (myFragment2.isAdded()) {
                        myFragment2.OnNextButtonClick();
                    }
                    break;
                case 2003:
                    if (myFragment.isAdded()) {
                        myFragment.OnExitClicked();
                    } else if (myFragment1.isAdded()) {
                        myFragment1.OnExitClicked();
                    } else if (myFragment2.isAdded()) {
                        myFragment2.OnExitClicked();
                    }
                    break;
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Back is ignored while the internet dialog is up.
        if (AppState.mInternetDialogIsShown) {
            return;
        }
        onBackPress();
    }

    @Override
    public void onCancelBtnClickListener(int requestId) {

        // Every fragment that exists is saved, not only the attached one.
        if (myFragment != null) {
            myFragment.storeDataToDataBase(true);
        }
        if (myFragment1 != null) {
            myFragment1.storeDataToDataBase(true);
        }
        if (myFragment2 != null) {
            myFragment2.storeDataToDataBase(true);
            myFragment2.isBackClicked = false;
        }
        AppState.mAppBgUnPause = true;

        setResult(Activity.RESULT_CANCELED);
        finish();
    }

    @Override
    public void onClick(View v) {

        // Clicks within 600 ms of the last accepted click are dropped. elapsedRealtime is
        // monotonic, so clock changes do not affect this.
        if ((SystemClock.elapsedRealtime() - mLastClickTimeDownload) < 600) {
            return;
        }
        mLastClickTimeDownload = SystemClock.elapsedRealtime();

        switch (v.getId()) {
            case R.id.home_btn_game2:
                onBackPress();
                break;
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The fullscreen flag is set before setContentView inflates the layout.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_new_matching_game);
        mLPackWatcherVm = new ViewModelProvider(this).get(PackWatcherViewModel.class);

        LActGameObj obj = (LActGameObj) getIntent().getSerializableExtra("learn_activity_obj");
        // Without the intent extra the screen finishes before any view or fragment is set up.
        if (obj == null) {
            finish();
            return;
        }
        mLPackWatcherVm.watch(obj).observe(this, onFileDeletedObserver);
        // The cast requires the game type to be an LMatchingGameObj.
        mLevel = ((LMatchingGameObj) obj.getGameType()).getDifficulty();

        mTitleImageView = findViewById(R.id.title_image_view);
        ImageView root = findViewById(R.id.root_image);

        myFragment = new MatchingGameFragment2();
        myFragment1 = new MatchingGameFragment();
        myFragment2 = new MatchingGameHardFragment();

        String mPath = PackUtil.Companion.getGameModePath(obj, this);

        ImageView mBackButton = findViewById(R.id.home_btn_game2);
        // The pack's own back-button image is used when the file exists; otherwise the bundled
        // selector is used.
        String imagePath = mPath + "MatchingBackButton.png";
        File file = new File(imagePath);
        if (file.exists()) {
            mBackButton.setBackground(Drawable.createFromPath(imagePath));
        } else {
            mBackButton.setBackground(ContextCompat.getDrawable(this, R.drawable.game_home_button_selector));
        }

        String file_bg_matching1 = mPath + "MatchingBg1.png";
        // The pack's background image is decoded scaled to the screen size. When it is missing,
        // the header and container are painted with the pack's colour, with transparent passed as
        // the fallback.
        if (new File(file_bg_matching1).exists()) {
            root.setImageBitmap(BitmapLoader.Companion.decodeScaled(file_bg_matching1, DeviceConfig.Width, DeviceConfig.Height));
        } else {
            findViewById(R.id.title_layout_game).setBackgroundColor(RegexValidator.INSTANCE.returnValidColor(obj.getBgColor(), ContextCompat.getColor(this, R.color.transparant)));
            findViewById(R.id.root_matching).setBackgroundColor(RegexValidator.INSTANCE.returnValidColor(obj.getBgColor(), ContextCompat.getColor(MatchingGameActivity.this, R.color.transparant)));
        }

        // Layout and title are set up before the level fragment is attached.
        setBackButtonParams();
        selectLevel();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Closes any subscription dialog view shown for this screen and destroys the shared
        // BackgroundGameStore.
        SubscriptionManager.getInstance().getSubscriptionValidation().closeActiveDialogView(this);
        BackgroundGameStore.INSTANCE.destroy();
    }

    @Override
    public void onDialogDownloadBtnClickListener(int requestId) {
        if (myFragment1.isAdded()) {
            // In MEDIUM, the animated help line is drawn when the help_line preference is absent
            // or false.
            if (!PreferenceData.getInstance().IsKeyContains("help_line") ||
                    !PreferenceData.getInstance().getBooleanData("help_line")) {
                myFragment1.drawAnimatedLine();

            }
        }

        if (myFragment2.isAdded()) {
            myFragment2.onQuitDialogCancelClicked();
        }
    }

    @Override
    public void onHeaderChange(int index, boolean isShowTitleImage) {

    }

    @Override
    protected void onPause() {
        super.onPause();
        // Background sound stops whenever the screen leaves the foreground.
        SoundService.Companion.stop(getApplicationContext());
    }

    @Override
    protected void onResume() {
        // Background music is flagged before super.onResume runs. Only the attached fragment is
        // then told to resume.
        AppState.IsStartBgMusic = true;
        super.onResume();
        if (myFragment.isAdded()) {
            myFragment.onGameResume();
        } else if (myFragment1.isAdded()) {
            myFragment1.onGameResume();
        } else if (myFragment2.isAdded()) {
            myFragment2.onGameResume();
        }
    }
}
