/*
 * Full-screen update prompt with a "later" button, hidden when UpdateCode is 2, and an "update"
 * button that opens the store link. Pressing back only plays a sound, so the user must pick a
 * button to leave. Views are laid out from a background image sized to the screen:
 * setWelcomeBackground sets bgWidth and bgHeight, and later sizing steps depend on them.
 * Self-reposting Handler runnables keep emitting particles from off-screen edges and star bursts
 * over the header image. onPause and onDestroy remove these runnables, and onResume starts them
 * again.
 */
package com.syvinor.nurseryrhymespro.activity;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;

import com.syvinor.nurseryrhymespro.R;
import com.syvinor.nurseryrhymespro.customview.CustomButtonView;
import com.syvinor.nurseryrhymespro.customview.CustomTextView;
import com.syvinor.nurseryrhymespro.model.LanguageVO;
import com.syvinor.nurseryrhymespro.partical.ParticleEmitter;
import com.syvinor.nurseryrhymespro.games.Utility.SoundManager;
import com.syvinor.nurseryrhymespro.utility.DeviceConfig;

import listener.ButtonClickListener;

import modifier.ParticleScaleModifier;

import app.layout.AnalyticsTracker;
import app.layout.LayoutHelper;
import app.layout.LocaleHelper;
import app.layout.NavigationManager;

import state.AppState;

import java.util.Random;

public class ForceUpdateActivity extends AppBaseActivity implements ButtonClickListener {

    /**
     * Size of the scaled background image; zero until setWelcomeBackground runs, and the title,
     * version and button layouts are all derived from it.
     */
    private int bgWidth, bgHeight;
    private CustomButtonView mLite, mPremium;
    private Random rand = new Random();
    /**
     * Every particle runnable is posted here, so removeCallbacksAndMessages(null) stops all
     * emission loops at once.
     */
    private Handler handler = new Handler();
    /**
     * Decoded in initialize and recycled in onDestroy after the emission loops stop using them.
     */
    private Bitmap bitmap, bitmapStar;
    private ImageView mTopText;

    @Override
    public void onBackPressed() {
        SoundManager.playSound(R.raw.woof2);
    }

    /**
     * Each run posts the next one 500 ms later, so the loop continues until the handler's
     * callbacks are removed.
     */
    private void EmitPArticles() {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                randomCreation();
                EmitPArticles();
            }
        }, 500);
    }

    /**
     * Same self-reposting pattern at 100 ms, so stars are emitted far more often than edge
     * particles.
     */
    private void EmitStarPArticles() {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                randomStarCreation();
                EmitStarPArticles();
            }
        }, 100);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_force_update);
        // Called right after setContentView and before the views are set up.
        unregisterInternetEvents();
        initialize();
        AnalyticsTracker.Companion.getInstance().setEventName("App_Update_Notification ").setId("Impression").startTracking();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        bitmap.recycle();
        bitmapStar.recycle();
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
    }

    @Override
    protected void onPause() {
        // Clears both emission loops while the screen is hidden; onResume starts new ones.
        super.onPause();
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
    }

    @Override
    protected void onResume() {
        AppState.IsStartBgMusic = true;
        super.onResume();
        // Reapplies the locale from the first localization code before the loops restart.
        LocaleHelper.refreshLocale(getBaseContext(), (LanguageVO.getInstance().LocalizationCode[0]));
        EmitPArticles();
        EmitStarPArticles();
    }

    private void initialize() {
        RelativeLayout mLayout = findViewById(R.id.forceupdate_activity);
        mLayout.setBackgroundColor(Color.WHITE);
        mTopText = findViewById(R.id.forceupdate_topheadertext);
        mLite = findViewById(R.id.forceupdate_lite);
        mPremium = findViewById(R.id.forceupdate_premium);
        // With UpdateCode 2 only the update button remains, so the only way to leave is the store
        // link; any other value shows both buttons.
        if (getIntent().getIntExtra("UpdateCode", 0) == 2) {
            mLite.setVisibility(View.GONE);
        }
        bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ic_stars_1);
        bitmapStar = BitmapFactory.decodeResource(getResources(), R.drawable.ic_stars);
        // setWelcomeBackground must run before setVersionText, setTitleText and setButtonParams
        // because they read bgWidth and bgHeight.
        setTopTextParams();
        setWelcomeBackground();
        setVersionText();
        setTitleText();
        setButtonParams();
        // These loops start here and again in onResume, so right after creation two chains of each
        // run until the next onPause clears them.
        EmitPArticles();
        EmitStarPArticles();
    }


    /**
     * Emits one particle from just outside each screen edge, all with the same random scale
     * between 0.1 and 1.0.
     */
    private void randomCreation() {
        // Reduces to nextInt(W/19.2) + W, a point just past the right edge: with W = 1920 it gives
        // x from 1920 to 2019.
        int x = rand.nextInt((int) (DeviceConfig.Width / 19.2f) + DeviceConfig.Width - DeviceConfig.Width) + DeviceConfig.Width;
        int y = rand.nextInt(DeviceConfig.Height);
        float scale = 0.1f + (rand.nextFloat() * 0.9f);
        ParticleEmitter oneShotEmitter = new ParticleEmitter(this, 1, bitmap, 5000L, R.id.background_hook, 1);
        oneShotEmitter.setSpeedByComponentsRange(-0.1f, 0.02f, -0.1f, 0.02f).setAcceleration(0.000001f, 10).setInitialRotationRange(0,
                360).setRotationSpeed(120.0f).setFadeOut(3000).addModifier(new ParticleScaleModifier(scale, scale, 0L, 1500L)).oneShot(x, y, 1);


/*
Left Particle Move
 */
        y = rand.nextInt(DeviceConfig.Height);
        // Starts at x = -(W/19.2), for example -100 when W = 1920, just left of the screen.
        oneShotEmitter = new ParticleEmitter(this, 1, bitmap, 5000L, R.id.background_hook, 1);
        oneShotEmitter.setSpeedByComponentsRange(-0.1f, 0.06f, -0.1f, 0.03f).setAcceleration(0.000001f, 30).setInitialRotationRange(0,
                360).setRotationSpeed(120.0f).setFadeOut(3000).addModifier(new ParticleScaleModifier(scale, scale, 0L, 1500L)).oneShot(-(int) (DeviceConfig.Width / 19.2f), y, 1);


/*
Top Particle Move
 */

        x = rand.nextInt(DeviceConfig.Width);
        // Starts above the screen at y = -(H/10.8), for example -108 when H = 1166, with a
        // positive vertical speed range so it drifts downward.
        oneShotEmitter = new ParticleEmitter(this, 1, bitmap, 5000L, R.id.background_hook, 1);
        oneShotEmitter.setSpeedByComponentsRange(-0.1f, 0.02f, 0.02f, 0.06f).setAcceleration(0.000001f, 30).setInitialRotationRange(0,
                360).setRotationSpeed(120.0f).setFadeOut(3000).addModifier(new ParticleScaleModifier(scale, scale, 0L, 1500L)).oneShot(x, -(int) (DeviceConfig.Height / 10.8f), 1);

        /*
         For Bottom particles
         */

        x = rand.nextInt(DeviceConfig.Width);
        // Reduces to nextInt(H/10.8) + H: with H = 1080 it gives y from 1080 to 1179, just below
        // the bottom edge.
        y = rand.nextInt((int) (DeviceConfig.Height / 10.8f) + DeviceConfig.Height - DeviceConfig.Height) + DeviceConfig.Height;
        oneShotEmitter = new ParticleEmitter(this, 1, bitmap, 5000L, R.id.background_hook, 1);
        oneShotEmitter.setSpeedByComponentsRange(-0.1f, 0.02f, -0.1f, 0.02f).setAcceleration(0.000001f, 30).setInitialRotationRange(0,
                360).setRotationSpeed(120.0f).setFadeOut(3000).addModifier(new ParticleScaleModifier(scale, scale, 0L, 1500L)).oneShot(x, y, 1);

    }

    /*
    For Star Creation
     */
    private void randomStarCreation() {
        // Before layout the width is 0, and nextInt rejects bounds below 1, so the width is
        // clamped to 1. Stars then appear over the header image's horizontal span at its vertical
        // centre.
        int x = mTopText.getWidth();
        x = x <= 0 ? 1 : x;
        x = rand.nextInt(x) + mTopText.getLeft();
        ParticleEmitter oneShotEmitter = new ParticleEmitter(this, 2, bitmapStar, 1000L, R.id.background_hook, 1);
        oneShotEmitter.setSpeedByComponentsRange(-0.1f, 0.1f, -0.1f, 0.1f).setAcceleration(0.000001f, 90).setInitialRotationRange(0,
                360).setRotationSpeed(120.0f).setFadeOut(2000L).addModifier(new ParticleScaleModifier(0.8f, 0.1f, 0L, 1000L)).oneShot(x, mTopText.getHeight() / 2 + mTopText.getTop(), 2);
    }

    /**
     * The button row is bgWidth/2.21 wide, and each button bgWidth/4.5, with height following the
     * drawable's aspect ratio. With bgWidth = 1920 that is 868 and 426, and the label text is 426
     * × 0.09 ≈ 38 px.
     */
    private void setButtonParams() {
        Drawable drawable = ResourcesCompat.getDrawable(getResources(), R.drawable.btn_hlpr_3p0, null);
        LinearLayout mAgeLayout = findViewById(R.id.forceupdate_button_layout);
        int width = (int) (bgWidth / 2.21f), height = (int) ((float) (bgWidth / 4.5f / (drawable != null ? drawable.getIntrinsicWidth() : 0)) * (drawable != null ? drawable.getIntrinsicHeight() : 0));
        // Adds the vertical offset of the centred background to a point 1/1.48 (about 68%) down
        // it. For H = 1200 and bgHeight = 1080, (120 / 2) + 729 gives 789.
        int top = (int) (((DeviceConfig.Height - bgHeight) / 2) + bgHeight / 1.48f);
        LayoutHelper.INSTANCE.setRelativeParams(mAgeLayout, width, height, 0, top);
        width = (int) (bgWidth / 4.5f);
        height = (int) ((float) width / (drawable != null ? drawable.getIntrinsicWidth() : 0) * (drawable != null ? drawable.getIntrinsicHeight() : 0));
        mLite.setAttributes(this, width, height, this, getString(R.string.update_text), R.array.btn_later_states, (width * 0.09f));
        mPremium.setAttributes(this, width, height, this, getString(R.string.need_latest_update), R.array.btn_primary_states, (width * 0.09f));
    }

    private void setTitleText() {
        // The same anchor as the version text box, which sits at 1/2.16 of the background height.
        // The title margin below uses two thirds of it, so the title lands above that box.
        int top = (int) (((DeviceConfig.Height - bgHeight) / 2) + bgHeight / 2.16f);
        CustomTextView textView = findViewById(R.id.forceupdate_titleText);
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) LayoutHelper.INSTANCE.setRelativeLayoutParams(textView);
        layoutParams.setMargins(0, (int) (top / 1.5), 0, 0);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) (bgHeight * 0.07));
        String str = "";
        if (getIntent().getExtras() != null && getIntent().getExtras().containsKey("CurrentAppUpdateTitle")) {
            str = getIntent().getExtras().getString("CurrentAppUpdateTitle", "");
        }
        // Falls back to the built-in string when the extra is missing or has fewer than two
        // space-separated words, because the colouring below needs a second word.
        if (str == null || str.split(" ").length < 2)
            str = getString(R.string.ur_app_work_better);
        String title = str.split(" ")[1];
        SpannableString span = new SpannableString(str);
        // Example: "Update your app" colours "your". The span starts just after the first space.
        int start = str.indexOf(" ") + 1;
        span.setSpan(new ForegroundColorSpan(ContextCompat.getColor(this, R.color.color_btn1)), start, start + title.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        textView.setText(span);
    }

    private void setTopTextParams() {
        Drawable drawable = ResourcesCompat.getDrawable(getResources(), R.drawable.ic_bart, null);
        int width = (int) (DeviceConfig.Width / 3.34f), height = (int) ((float) width / (drawable != null ? drawable.getIntrinsicWidth() : 0) * (drawable != null ? drawable.getIntrinsicHeight() : 0));
        LayoutHelper.INSTANCE.setRelativeParams(mTopText, width, height);
    }

    private void setVersionText() {
        RelativeLayout relativeLayout = findViewById(R.id.forceupdate_textlayout);
        // The message box is bgWidth/2.12 by bgHeight/5.4, and its text size is a quarter of the
        // box height.
        int width = (int) (bgWidth / 2.12f), height = (int) (bgHeight / 5.4f);
        int top = (int) (((DeviceConfig.Height - bgHeight) / 2) + bgHeight / 2.16f);
        LayoutHelper.INSTANCE.setRelativeParams(relativeLayout, width, height, 0, top);
        String versionname = getIntent().getStringExtra("VersionName");
        String bodyText = getIntent().getStringExtra("CurrentAppUpdateMessage");
        CustomTextView textView = findViewById(R.id.forceupdate_versionname);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, (height * 0.25f));
        // Appended after the message in orange, for example "Please update" + " version 2.1".
        String title = " " + "version" + " " + versionname;
        SpannableString span = new SpannableString(title);
        span.setSpan(new ForegroundColorSpan(ContextCompat.getColor(this, R.color.light_orange_color)), 0, title.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        // With no message extra, the text view keeps its layout text and the version is not shown.
        if (bodyText != null)
            textView.setText(TextUtils.concat(bodyText, span), TextView.BufferType.SPANNABLE);
    }

    private void setWelcomeBackground() {
        int width = 0, height = 0;
        Drawable drawable = ResourcesCompat.getDrawable(getResources(), R.drawable.ic_inappbackground, null);
        // When DeviceRatio exceeds mDefaultRatio, the image fills the screen height and the width
        // follows its aspect; otherwise it fills the width. For example, a 1920×1080 image on a
        // 1600-wide screen in the else branch becomes 1600×900.
        if (DeviceConfig.DeviceRatio > DeviceConfig.mDefaultRatio) {
            bgHeight = height = DeviceConfig.Height;
            bgWidth = width = (int) ((float) height / (drawable != null ? drawable.getIntrinsicHeight() : 0) * (drawable != null ? drawable.getIntrinsicWidth() : 0));
        } else {
            bgHeight = height = (int) ((float) (bgWidth = width = DeviceConfig.Width) / (drawable != null ? drawable.getIntrinsicWidth() : 0) * (drawable != null ? drawable.getIntrinsicHeight() : 0));
        }
        ImageView imageView = findViewById(R.id.forceupdate_backgroundImage);
        LayoutHelper.INSTANCE.setRelativeParams(imageView, width, height);
    }

    @Override
    public void onButtonClick(int viewId) {
        // Both buttons close the screen after their action; unknown ids return early without
        // finishing.
        switch (viewId) {
            case R.id.forceupdate_lite:
                SoundManager.playSound(R.raw.whistle);
                break;
            case R.id.forceupdate_premium:
                SoundManager.playSound(R.raw.whistle);
                AnalyticsTracker.Companion.getInstance().setEventName("App_Update_Notification ").setId("Open Play Store").startTracking();
                // Opens the store link before finish, so the prompt is gone when the user comes
                // back.
                NavigationManager.getInstance().rateIntentForUrl(this, false);
                break;
            default:
                return;
        }
        finish();
    }
}
