/*
 * Shows the end-of-level congratulation screen: it plays a clap if sound is on, sizes a panel to
 * the screen, optionally shows three buttons that return a result code, and fills up to three
 * stars one after another. The field first walks the star sequence: setBounceAnimation animates
 * star number first, starView adds a particle effect and calls handleFinishedCallback, and that
 * method waits 750 ms and then advances first while mNoOfStars allows it or ends the sequence.
 * onPause cancels pending steps while the clap is playing, and onResume schedules the next step
 * again.
 */
package com.syvinor.nurseryrhymespro.games.activity;

import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.util.TypedValue;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;

import com.syvinor.nurseryrhymespro.R;
import com.syvinor.nurseryrhymespro.application.AppController;
import com.syvinor.nurseryrhymespro.customview.CustomTextView;
import com.syvinor.nurseryrhymespro.games.Utility.DampedOscillationInterpolator;
import com.syvinor.nurseryrhymespro.games.Utility.ParticleEffects;
import com.syvinor.nurseryrhymespro.games.Utility.SoundManager;
import com.syvinor.nurseryrhymespro.games.Utility.ThreadHelper;
import com.syvinor.nurseryrhymespro.utility.AppUtils;
import com.syvinor.nurseryrhymespro.utility.DeviceConfig;
import com.syvinor.nurseryrhymespro.utility.PreferenceData;

import state.AppState;
import app.layout.LayoutHelper;

public class CongratulationActivity extends BaseGameActivity
    implements View.OnClickListener, Animation.AnimationListener {

  /**
   * Read from the intent; 2 fills the left and center stars and 3 fills all three. The left star
   * is animated for any value, including 0.
   */
  private int mNoOfStars = 0;
  /**
   * When false, no buttons are shown and the screen finishes itself after the last star.
   */
  private boolean mShowCongButtons = true;
  private int mCongPanelBgWidth;
  private int mCongPanelBgHeight;
  private MediaPlayer mClapSound;
  private int mNoOfLevels;
  private int mLevelNo;
  private TextView mYouWonTheText;
  private Handler mHandler = new Handler();
  private ImageView mLeftStar, mCenterStar, mRightStar;
  private Animation animation;
  /**
   * The star being animated: 1 left, 2 center, 3 right.
   */
  private int first = 1;
  /**
   * Set in onPause so that onResume knows to restart the star sequence.
   */
  private boolean isPaused = false;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_congratulation);
    unregisterInternetEvents();
    getWindow()
        .getDecorView()
        .setSystemUiVisibility(
            View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
    );

    ThreadHelper.invokeOnUiThread (this::initialize,1);
  }

  private void initialize() {

    if (PreferenceData.getInstance().getBooleanData("Game_sound_key")) {

      // MediaPlayer.create returns null when the sound cannot be prepared, hence the check before
      // starting it.
      mClapSound = MediaPlayer.create(this, R.raw.clap_5);
      if (mClapSound != null)
        if (!mClapSound.isPlaying()) {
          mClapSound.start();
        }
    }

    // Without extras the defaults of 0 stars and visible buttons stay in place; getInt also gives
    // 0 for a missing key.
    if (getIntent().getExtras() != null) {
      mNoOfStars = getIntent().getExtras().getInt("mNoOfStars");
      mShowCongButtons = getIntent().getExtras().getBoolean("mShowCongButtons");
    }

    mYouWonTheText = (TextView) findViewById(R.id.you_won_the_text);

    Drawable mCongFireBgDrawable =
        ContextCompat.getDrawable(
            AppController.getInstance().getApplicationContext(), R.drawable.ic_congratulation_bg);
    RelativeLayout mCongFireBg = (RelativeLayout) findViewById(R.id.congratulation_bg);
    mCongFireBg.setBackground(mCongFireBgDrawable);

    Drawable mCongPanelDrawable =
        ContextCompat.getDrawable(
            AppController.getInstance().getApplicationContext(), R.drawable.ic_congratulation_panel);
    ImageView congPanelBg = (ImageView) findViewById(R.id.cong_panel_bg);
    // On screens wider than the default ratio the panel fills the height, otherwise the width, and
    // the other side keeps the drawable's aspect. If setDrawableHeight gives 600 and
    // setDrawableWidth 800, a height of 1080 gives a width of 1440. The float cast avoids integer
    // division.
    if (DeviceConfig.DeviceRatio > DeviceConfig.mDefaultRatio) {
      mCongPanelBgHeight = DeviceConfig.Height;
      mCongPanelBgWidth =
          (int)
              ((float) mCongPanelBgHeight
                  / AppUtils.setDrawableHeight(mCongPanelDrawable)
                  * AppUtils.setDrawableWidth(mCongPanelDrawable));
    } else {
      mCongPanelBgWidth = DeviceConfig.Width;
      mCongPanelBgHeight =
          (int)
              ((float) mCongPanelBgWidth
                  / AppUtils.setDrawableWidth(mCongPanelDrawable)
                  * AppUtils.setDrawableHeight(mCongPanelDrawable));
    }

    CustomTextView youDidItText = (CustomTextView) findViewById(R.id.you_did_it_text);
    // Text sizes are pixel fractions of the panel height; a 1000 px panel gives 87 px and 75 px
    // text.
    youDidItText.setTextSize(TypedValue.COMPLEX_UNIT_PX, mCongPanelBgHeight * 0.087f);
    mYouWonTheText.setTextSize(TypedValue.COMPLEX_UNIT_PX, mCongPanelBgHeight * 0.075f);
    LayoutHelper.INSTANCE.initParams(
        youDidItText,
        (int) (mCongPanelBgWidth * 0.447),
        (int) (mCongPanelBgHeight * 0.16f),
        0,
        (int) (mCongPanelBgHeight * 0.29f),
        0,
        0);

    LayoutHelper.INSTANCE.setRelativeLayoutParams(
        congPanelBg, mCongPanelBgWidth, mCongPanelBgHeight);

    LayoutHelper.INSTANCE.setRelativeLayoutParams(
        mYouWonTheText,
        (int) (mCongPanelBgWidth * 0.5f),
        (int) (mCongPanelBgHeight * 0.21f),
        0,
        (int) (mCongPanelBgHeight * 0.45f));

    congPanelBg.setImageDrawable(mCongPanelDrawable);
    if (mShowCongButtons) {
      setCongButtons();
    }
    initializeStarVariables();
  }

  private void initializeStarVariables() {
    mLeftStar = findViewById(R.id.left_star);
    mCenterStar = findViewById(R.id.center_star);
    mRightStar = findViewById(R.id.right_star);
    animation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.anim_image_load);
    animation.setAnimationListener(CongratulationActivity.this);

    Drawable mLeftStarDrawable =
        ResourcesCompat.getDrawable(AppController.getInstance().getResources(), R.drawable.ic_congratulation_star_with_eyes, null);
    Drawable mCenterStarDrawable =
        ResourcesCompat.getDrawable(AppController.getInstance().getResources(), R.drawable.ic_center_star, null);

    // A 1000 px panel gives side stars 259 px high and a center star 292 px high; widths follow
    // each drawable's aspect.
    int mLeftStarHeight = (int) (mCongPanelBgHeight / 3.85f);
    int mLeftStarWidth =
        (int)
            ((float) mLeftStarHeight
                / AppUtils.setDrawableHeight(mLeftStarDrawable)
                * AppUtils.setDrawableWidth(mLeftStarDrawable));
    int mCenterStarHeight = (int) (mCongPanelBgHeight / 3.42f);
    int mCenterStarWidth =
        (int)
            ((float) mLeftStarHeight
                / AppUtils.setDrawableHeight(mCenterStarDrawable)
                * AppUtils.setDrawableWidth(mCenterStarDrawable));
    mLeftStar.setImageDrawable(
        ResourcesCompat.getDrawable(getResources(), R.drawable.ic_congratulation_star_with_eyes, null));
    mCenterStar.setImageDrawable(ResourcesCompat.getDrawable(getResources(), R.drawable.ic_center_star, null));
    mRightStar.setImageDrawable(
        ResourcesCompat.getDrawable(getResources(), R.drawable.ic_congratulation_star_with_eyes_up, null));
    // Keeps the center star drawn over the overlapping side stars.
    mCenterStar.bringToFront();
    setStarsParam(mLeftStarWidth, mLeftStarHeight, mCenterStarWidth, mCenterStarHeight);
    setBounceAnimation();
  }

  /**
   * Swaps in the filled star image and plays the one shared Animation on it, so its interpolator
   * and listener apply to every star.
   */
  private void mStarAnimation(ImageView star, int mImageRes) {
    star.setImageDrawable(ResourcesCompat.getDrawable(getResources(), mImageRes, null));
    star.bringToFront();
    DampedOscillationInterpolator interpolat = new DampedOscillationInterpolator(0.4, 20.0);
    animation.setInterpolator(interpolat);

    star.startAnimation(animation);
  }

  /**
   * The first star starts after 100 ms; later stars first clear the previous star's animation so
   * that only one star bounces at a time.
   */
  private void setBounceAnimation() {

    if (first == 1) {
      mHandler.postDelayed(
          () -> {
            mStarAnimation(mLeftStar, R.drawable.ic_congratulation_full_left_star_with_eyes);
            SoundManager.playSound(R.raw.sticker_popup);
            starView(mLeftStar);
          },
          100);

    } else if (first == 2) {
      mLeftStar.clearAnimation();
      mStarAnimation(mCenterStar, R.drawable.ic_congratulation_full_center_star);
      SoundManager.playSound(R.raw.sticker_popup);
      starView(mCenterStar);

    } else if (first == 3) {
      mCenterStar.clearAnimation();
      mStarAnimation(mRightStar, R.drawable.ic_congratulation_full_right_star_with_eyes_up);
      SoundManager.playSound(R.raw.sticker_popup);
      starView(mRightStar);
    }
  }

  private void setCongButtons() {
    LinearLayout mCongButtonLL = (LinearLayout) findViewById(R.id.cong_buttons_ll);
    mCongButtonLL.setVisibility(View.VISIBLE);
    LayoutHelper.INSTANCE.setRelativeLayoutParams(
        mCongButtonLL,
        0,
        (int) (mCongPanelBgHeight / 3.41f),
        0,
        (int) (mCongPanelBgHeight / 1.52));

    Drawable mCongButtonDrawable =
        ResourcesCompat.getDrawable(
            AppController.getInstance().getResources(), R.drawable.ic_congratulation_corner_buttons, null);
    ImageView mMainMenuBtn = (ImageView) findViewById(R.id.main_menu_btn);
    mMainMenuBtn.setOnClickListener(this);
    ImageView mResetBtn = (ImageView) findViewById(R.id.reset_btn);
    mResetBtn.setOnClickListener(this);
    ImageView mPlayBtn = (ImageView) findViewById(R.id.next_level_btn);
    mPlayBtn.setOnClickListener(this);
    // Buttons are a quarter of the panel height, and the second and third get a leading gap of
    // panel width / 17.3.
    int mCongButtonHeight = (int) (mCongPanelBgHeight / 4f);
    int mCongButtonWidth =
        (int)
            ((float) mCongButtonHeight
                / AppUtils.setDrawableHeight(mCongButtonDrawable)
                * AppUtils.setDrawableWidth(mCongButtonDrawable));
    LayoutHelper.INSTANCE.setLinearLayoutParams(mMainMenuBtn, mCongButtonWidth, mCongButtonHeight);
    LayoutHelper.INSTANCE.setLinearLayoutParams(
        mResetBtn, mCongButtonWidth, mCongButtonHeight, (int) (mCongPanelBgWidth / 17.3f));
    LayoutHelper.INSTANCE.setLinearLayoutParams(
        mPlayBtn, mCongButtonWidth, mCongButtonHeight, (int) (mCongPanelBgWidth / 17.3f));
  }

  private void setStarsParam(
      int mLeftStarWidth, int mLeftStarHeight, int mCenterStarWidth, int mCenterStarHeight) {
    RelativeLayout mStarRL = (RelativeLayout) findViewById(R.id.cong_star_rl);

    LayoutHelper.INSTANCE.setRelativeLayoutParams(
        mStarRL, 0, (int) (mCongPanelBgHeight / 3.42f), 0, (int) (mCongPanelBgHeight / 15.1f));

    LayoutHelper.INSTANCE.setRelativeLayoutParams(
        mLeftStar, mLeftStarWidth, mLeftStarHeight, 0, (int) (mCongPanelBgHeight / 22.04f));
    LayoutHelper.INSTANCE.setRelativeLayoutParams(
        mCenterStar, mCenterStarWidth, mCenterStarHeight, (int) (mCongPanelBgWidth / 11.9f));
    LayoutHelper.INSTANCE.setRelativeLayoutParams(
        mRightStar,
        mLeftStarWidth,
        mLeftStarHeight,
        (int) (mCongPanelBgWidth / 5.75f),
        (int) (mCongPanelBgHeight / 22.04f));
  }

  @Override
  public void onClick(View view) {
    SoundManager.playSound(R.raw.button_click);
    switch (view.getId()) {
      // The caller receives 2003 for the main menu, 2001 for reset and 2002 for the next level,
      // and each choice sets mAppBgUnPause before finishing.
      case R.id.main_menu_btn:
        AppState.mAppBgUnPause = true;
        setResult(2003);
        finish();
        break;

      case R.id.reset_btn:
        AppState.mAppBgUnPause = true;
        setResult(2001);
        finish();
        break;

      case R.id.next_level_btn:
        AppState.mAppBgUnPause = true;
        setResult(2002);
        finish();
        break;
    }
  }

  @Override
  public void onBackPressed() {}

  @Override
  public void onAnimationStart(Animation animation) {}

  @Override
  public void onAnimationEnd(Animation animation) {

    // A side star brought to the front for its bounce would otherwise stay drawn over the center
    // star.
    mCenterStar.bringToFront();
  }

  @Override
  public void onAnimationRepeat(Animation animation) {}

  @Override
  protected void onPause() {
    super.onPause();
    try {
      isPaused = true;
      // Pending star steps are removed only when the clap is still playing at pause time.
      if (mClapSound != null && mClapSound.isPlaying()) {
        mClapSound.pause();
        mHandler.removeCallbacksAndMessages(null);
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  @Override
  protected void onResume() {
    // The flag is cleared before super.onResume runs.
    AppState.IsStartBgMusic = false;
    super.onResume();

    if (isPaused) {
      isPaused = false;
      // The star sequence continues from the current value of first rather than starting again.
      handleFinishedCallback();
    }
  }

  private void handleFinishedCallback() {
    mHandler.postDelayed(
        () -> {
          // With mNoOfStars = 2: after the left star first becomes 2 and the center star bounces;
          // on the next call neither branch matches, so the sequence stops and finishes the screen
          // only if no buttons are shown.
          if (mNoOfStars > 1 && first == 1) {
            first = 2;

          } else if (mNoOfStars > 2 && first == 2) {
            first = 3;

          } else {
            if (!mShowCongButtons) {
              finish();
            }
            return;
          }
          setBounceAnimation();
        },
        750);
  }



  /**
   * Each star's particle effect schedules the next step, which chains the whole sequence from the
   * first setBounceAnimation call.
   */
  public void starView(ImageView star) {

    ParticleEffects.getInstance().particalFunctionScale(star, this, false);
    handleFinishedCallback();
  }
}
