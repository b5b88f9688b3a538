/*
 * Runs a timer panel for a countdown measured in minutes, inside a view supplied by the caller.
 * addDisplayTimerWindow must run first: it finds and sizes the child views.
 * setStartTimerButtonVisibility then chooses the starting mode from AppState.Timer_started. In
 * mode 0 the panel shows the running countdown, which AppTimer updates through TriggerTick. In
 * mode 1 the user picks 1–120 minutes with the seek bar or the plus and minus buttons. Start and
 * Stop change meaning with the mode. Together they start, restart or cancel the shared AppTimer,
 * save the chosen length under a preference key, and report each result through
 * TimerDialogCallback.
 */
package com.syvinor.nurseryrhymespro.customview;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.syvinor.nurseryrhymespro.R;
import com.syvinor.nurseryrhymespro.application.AppController;
import com.syvinor.nurseryrhymespro.games.Utility.SoundManager;
import com.syvinor.nurseryrhymespro.utility.AppTimer;
import com.syvinor.nurseryrhymespro.utility.AppUtils;
import com.syvinor.nurseryrhymespro.utility.DeviceConfig;
import com.syvinor.nurseryrhymespro.utility.PreferenceData;

import listener.ButtonClickListener;

import app.layout.LayoutHelper;

import state.AppState;

public class TimerDialog extends RelativeLayout implements AppTimer.TimerListener, ButtonClickListener {
    /**
     * Largest number of minutes the picker allows; the seek bar max and the plus button both stop
     * here.
     */
    public static final int TIMER_MAX_PROGRESS = 120;
    public AppTimer countDownTimer;
    public RelativeLayout mFullLayout;
    public CustomButtonView mStart;
    public CustomButtonView mStop;
    public TextView mTimeCountTxt;
    public SeekBar mTimerSeekBar;
    public CustomTextView mTimeTitle;
    int mSetLimitsDialogWidth;
    int mTitleSize;
    private TimerDialogCallback timerDialogCallback;
    private View view;
    // 0 = showing the running timer, 1 = choosing a new duration
    private int mode = -1;
    private TextView mMinuteTxt;
    private RelativeLayout mProgressBarLyt;
    /**
     * Last remaining-minutes value shown, restored when the user cancels out of editing.
     */
    private int previousTime = 0;
    /**
     * Preference key that stores the last started duration between sessions.
     */
    private String PREVIOUS_TIME = "previous_time";
    /**
     * Duration currently chosen in the picker, kept between 1 and TIMER_MAX_PROGRESS.
     */
    private int tempProgress = 1;
    /**
     * True when the panel opened on a running timer, so starting reports "updated" instead of
     * "set".
     */
    private boolean isUpdateTxt = false;
    private Drawable mSetLimitsDialogDrawable, mCloseBtnDrawable;
    // Consumes every touch so it does not reach the views behind the dialog
    private OnTouchListener mFullLayoutOnTouchListener = new OnTouchListener() {

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            return true;
        }
    };
    private OnClickListener incrementBtnClicked = new OnClickListener() {

        @Override
        public void onClick(View v) {
            SoundManager.playSound(R.raw.button_click_sound);
            // Caps at the maximum: at 120 a press only plays the click sound.
            if (tempProgress < TIMER_MAX_PROGRESS) {
                tempProgress = tempProgress + 1;
                mTimerSeekBar.setProgress(tempProgress);
                mTimeCountTxt.setText(String.valueOf(tempProgress));
                minuteSetText(tempProgress, false);
            }
        }
    };
    private OnClickListener decrementBtnClicked = new OnClickListener() {

        @Override
        public void onClick(View v) {
            SoundManager.playSound(R.raw.button_click_sound);
            // Floors at 1 minute, so a press at 1 changes nothing.
            if (tempProgress > 1) {
                tempProgress = tempProgress - 1;
                mTimerSeekBar.setProgress(tempProgress);
                mTimeCountTxt.setText(String.valueOf(tempProgress));
                minuteSetText(tempProgress, false);
            }
        }
    };
    private OnClickListener CloseBtnClicked = new OnClickListener() {
        @Override
        public void onClick(View v) {
            SoundManager.playSound(R.raw.button_click_sound);
            mTimeCountTxt.setText("");
            mMinuteTxt.setText("");
            // Detaches this panel from tick updates; cancelTimer is not called here.
            getCountDownTimer().setListenerNull();
            timerDialogCallback.onSetTimerCloseBtnPressed();
        }
    };
    private SeekBar.OnSeekBarChangeListener onSeekBarChangeListener = new SeekBar.OnSeekBarChangeListener() {


        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

            // The seek bar can reach 0. Both 0 and 1 are forced to 1 minute and use the singular
            // label.
            if (progress <= 1) {
                tempProgress = 1;
                mTimeCountTxt.setText(String.valueOf(1));
            } else {
                mTimeCountTxt.setText(String.valueOf(progress));
                mMinuteTxt.setText(getContext().getString(R.string.txt_minutes));
                tempProgress = progress;
                // Returns early so the singular label below only applies to the clamped case.
                return;
            }
            mMinuteTxt.setText(getContext().getString(R.string.txt_minute));
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {

        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {

        }
    };

    public TimerDialog(Context context) {
        super(context);
    }

    public TimerDialog(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TimerDialog(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    private void initializeDrawable() {
        mSetLimitsDialogDrawable = ContextCompat.getDrawable(getContext(), R.drawable.popup_layout);
        mCloseBtnDrawable = ContextCompat.getDrawable(getContext(), R.drawable.btn_close);
    }

    /**
     * isFromTimer picks the "remaining" wording for a running countdown; otherwise the plain unit
     * is used. Counts above 1 take the plural form.
     */
    private void minuteSetText(int count, boolean isFromTimer) {
        if (isFromTimer) {
            if (count > 1)
                mMinuteTxt.setText(getContext().getString(R.string.txt_minutes_remaining));
            else
                mMinuteTxt.setText(getContext().getString(R.string.txt_minute_remaining));
        } else {
            if (count > 1)
                mMinuteTxt.setText(getContext().getString(R.string.txt_minutes));
            else
                mMinuteTxt.setText(getContext().getString(R.string.txt_minute));
        }
    }

    /**
     * Sizes and places every child as a fraction of the popup drawable's size, offset by padding
     * that centers the popup on screen. Uses view and both drawables, so it must run after
     * initializeDrawable and after view is assigned.
     */
    public void InitializeLayoutParams() {

        int mWidth = mSetLimitsDialogWidth = mSetLimitsDialogDrawable.getIntrinsicWidth();
        int mHeight = mSetLimitsDialogDrawable.getIntrinsicHeight();
        int leftPadding, topPadding;

        // A popup taller than the screen is scaled to screen height, keeping its aspect ratio. For
        // example, 800x1000 on a 720-pixel-high screen becomes 576x720.
        if (mHeight > DeviceConfig.Height) {
            mHeight = DeviceConfig.Height;

            mWidth = mSetLimitsDialogWidth = (int) ((mSetLimitsDialogDrawable.getIntrinsicWidth() * ((float) mHeight / mSetLimitsDialogDrawable.getIntrinsicHeight())));
        }

        // Centers the popup. For example, a 576-wide popup on a 1280-wide screen gets a left
        // padding of (1280-576)/2 = 352.
        topPadding = (int) ((DeviceConfig.Height - mHeight) / 2.0f);
        leftPadding = (int) ((DeviceConfig.Width - mWidth) / 2.0f);

        mTimeCountTxt = (TextView) view.findViewById(R.id.limitsValue_tv);
        mMinuteTxt = (TextView) view.findViewById(R.id.minutes_tv);
        mTimeTitle = (CustomTextView) view
                .findViewById(R.id.timerTitle);

        mStart = (CustomButtonView) view.findViewById(R.id.start_timer_btn);
        mStop = (CustomButtonView) view.findViewById(R.id.stop_timer_btn);
        mFullLayout = (RelativeLayout) view.findViewById(R.id.full_layout);
        view.findViewById(R.id.full_layout).setOnTouchListener(
                mFullLayoutOnTouchListener);
        view.findViewById(R.id.minus_btn).setOnClickListener(decrementBtnClicked);
        view.findViewById(R.id.plus_btn).setOnClickListener(incrementBtnClicked);
        mTimerSeekBar = (SeekBar) view.findViewById(R.id.lengthSeekBar);
        // The listener is set before setProgress(1). A change in progress calls it, which reads
        // mTimeCountTxt and mMinuteTxt, so both are looked up above.
        mTimerSeekBar.setOnSeekBarChangeListener(onSeekBarChangeListener);
        mTimerSeekBar.setMax(TIMER_MAX_PROGRESS);
        mTimerSeekBar.setProgress(1);

        ImageView bg_iv = (ImageView) view.findViewById(R.id.bg_iv);
        LayoutHelper.INSTANCE.setRelativeParams(bg_iv, mWidth, mHeight, leftPadding, topPadding, 0, 0);


        // Title text is 40% of the title row's height.
        mTitleSize = (int) (mHeight / 6.75f * 0.4f);
        LayoutHelper.INSTANCE.setRelativeParams(mTimeTitle, (int) (mWidth / 1.24f), (int) (mHeight / 6.75f), (int) ((DeviceConfig.Width - mWidth) / 2.0f + (int) (mWidth / 10.35f)), (int) ((DeviceConfig.Height - mHeight) / 2.0f + (int) (mHeight / 8.6f)), 0, 0);
        mTimeTitle.setVisibility(View.VISIBLE);
        LayoutHelper.INSTANCE.setRelativeParams((RelativeLayout) view.findViewById(R.id.mlimitLyt), (int) (mWidth / 1.26f), (int) (mHeight / 10.59f),
                (int) (mWidth / 10.5f + leftPadding), (int) (mHeight / 3.53f + topPadding), 0, 0);
        CustomTextView limit_txt = (CustomTextView) view.findViewById(R.id.limit_txt);
        limit_txt.setAutoTextSize(TypedValue.COMPLEX_UNIT_PX, mHeight * 0.093f);
        limit_txt.setPadding((int) (mWidth * 0.09), 0, (int) (mWidth * 0.09), 0);
        LayoutHelper.INSTANCE.setRelativeParams(limit_txt, 0, (int) (mHeight / 10.59f));
        LayoutHelper.INSTANCE.setRelativeParams((RelativeLayout) view.findViewById(R.id.mDefaultLyt),
                (int) (mWidth / 1.23f), (int) (mHeight / 6.6f),
                (int) (mWidth / 10.5f + leftPadding), (int) (mHeight / 2.63f + topPadding), 0, 0);

        mProgressBarLyt = (RelativeLayout) view.findViewById(R.id.mprogressbarlyt);
        LayoutHelper.INSTANCE.setRelativeParams(mProgressBarLyt,
                (int) (mWidth / 1.23f), (int) (mHeight / 7.5f),
                (int) (mWidth / 10.5f + leftPadding), (int) (mHeight / 1.92f + topPadding), 0, 0);

        LayoutHelper.INSTANCE.setRelativeParams((LinearLayout) view.findViewById(R.id.seekbarlyt),
                (int) (mWidth / 1.5f), (int) (mHeight / 7.96f));
        Drawable seekBarDrawable = ContextCompat.getDrawable(view.getContext(), R.drawable.slider_base);
        // Plus and minus buttons are 70% of the seek bar row's height, with width taken from the
        // slider_base aspect ratio.
        int mHeightperDrawable = (int) ((int) (mHeight / 7.96f) * 0.7F);
        int mWidthperDrawable = (int) ((float) mHeightperDrawable / AppUtils.setDrawableHeight(seekBarDrawable) * AppUtils.setDrawableWidth(seekBarDrawable));
        LayoutHelper.INSTANCE.setLinearLayoutParams((ImageButton) view.findViewById(R.id.minus_btn), mWidthperDrawable, mHeightperDrawable);
        LayoutHelper.INSTANCE.setLinearLayoutParams((ImageButton) view.findViewById(R.id.plus_btn), mWidthperDrawable, mHeightperDrawable);

        RelativeLayout lengthIndicatorLyt = ((RelativeLayout) view.findViewById(R.id.lengthIndicatorLyt));
        LayoutHelper.INSTANCE.setRelativeParams(lengthIndicatorLyt,
                (int) (mWidth / 1.5f - ((mWidth / 1.5f) / 3.4f)), (int) ((mHeight / 7.96f) / 2.85f));
        lengthIndicatorLyt.setBackgroundColor(Color.TRANSPARENT);
        LinearLayout mBtnLayout = (LinearLayout) view.findViewById(R.id.mBtnLayout);
        LayoutHelper.INSTANCE.setRelativeParams(mBtnLayout,
                (int) (mWidth / 1.23f), (int) (mHeight / 5.14f),
                (int) (mWidth / 10.5f + leftPadding), (int) (mHeight / 1.459f + topPadding), 0, 0);
        Drawable exapndCollpaseDrawable = ContextCompat.getDrawable(view.getContext(), R.drawable.btn_start);
        // Start and Stop are each 36% of the button row's width, with height taken from the
        // btn_start aspect ratio.
        int mWidthPerDrawable = (int) ((int) (mWidth / 1.23f) * 0.36F);
        int mHeightperDrawble = (int) ((float) mWidthPerDrawable / exapndCollpaseDrawable
                .getIntrinsicWidth() * exapndCollpaseDrawable
                .getIntrinsicHeight());

        mStart.setAttributes(view.getContext(), mWidthPerDrawable, mHeightperDrawble,
                this, view.getContext().getString(R.string.txt_start), R.array.btn_timer_start_states, (mWidthPerDrawable * 0.1F));
        mStop.setAttributes(view.getContext(), mWidthPerDrawable, mHeightperDrawble,
                this, view.getContext().getString(R.string.txt_stop), R.array.btn_primary_states, (mWidthPerDrawable * 0.1F));

        ImageButton close_btn = ((ImageButton) view.findViewById(R.id.close_btn));
        view.findViewById(R.id.close_btn).setOnClickListener(CloseBtnClicked);
        // The close button is 10% of screen height. Subtracting half its size centers it on a
        // point near the popup's top-right corner.
        mHeightperDrawble = (int) (DeviceConfig.Height * 0.1f);
        mWidthPerDrawable = (int) ((float) mHeightperDrawble / AppUtils.setDrawableHeight(mCloseBtnDrawable) * AppUtils.setDrawableWidth(mCloseBtnDrawable));
        int mTopMargin = (int) (mHeight / 8.507f + topPadding - mHeightperDrawble / 2);
        int mLeftMargin = (int) (mWidth / 1.104f + leftPadding - mWidthPerDrawable / 2);
        LayoutHelper.INSTANCE.setRelativeParams(close_btn, mWidthPerDrawable, mHeightperDrawble, mLeftMargin, mTopMargin);


        mTimeCountTxt.setText(String.valueOf(tempProgress));
        // Drops the drawable after use, so a later layout pass needs initializeDrawable to run
        // again.
        mCloseBtnDrawable = null;

    }

    /**
     * Shows count + 1; for example, count 0 shows "1" with the singular remaining label. Ignored
     * in mode 1 so ticks don't overwrite the duration being picked.
     */
    @Override
    public void TriggerTick(int count) {
        if (mode == 0) {
            previousTime = 1 + count;
            mTimeCountTxt.setText(String.valueOf(1 + count));
            minuteSetText(previousTime, true);
        }
    }

    /**
     * Entry point: stores the panel view and callback, loads the drawables, then lays out the
     * views in that order.
     */
    public void addDisplayTimerWindow(View mView, TimerDialogCallback timerDialogCallback) {
        view = mView;
        this.timerDialogCallback = timerDialogCallback;
        initializeDrawable();
        InitializeLayoutParams();

    }

    /**
     * Creates the timer on first use, so later calls share a single AppTimer instance.
     */
    public AppTimer getCountDownTimer() {

        if (countDownTimer == null) {
            countDownTimer = new AppTimer();
        }

        return countDownTimer;
    }

    @Override
    public void onButtonClick(int id) {

        switch (id) {
            case R.id.start_timer_btn:
                SoundManager.playSound(R.raw.button_click_sound);
                // Switches from viewing the countdown to editing it. The picker is preloaded with
                // the last saved duration.
                if (mode == 0) {
                    mode = 1;
                    mProgressBarLyt.setVisibility(View.VISIBLE);
                    mStart.setText(getContext().getString(R.string.txt_set));
                    mStop.setText(getContext().getString(R.string.txt_cancel));
                    int time = PreferenceData.getInstance().getData(PREVIOUS_TIME);
                    tempProgress = time;
                    mTimerSeekBar.setProgress(time);
                    mTimeCountTxt.setText(String.valueOf(time));
                    minuteSetText(time, false);
                } else if (mode == 1) {
                    // Called for its side effect: countDownTimer is non-null before being used
                    // directly below.
                    getCountDownTimer();
                    // A running timer is cancelled first, so only one countdown runs after a
                    // restart.
                    if (AppState.Timer_started) {
                        AppState.Timer_started = false;
                        countDownTimer.cancelTimer();
                    }

                    countDownTimer.startTimer(tempProgress, AppController.getInstance().getCurrentActivity());
                    // Saved so the picker opens on this duration next time.
                    PreferenceData.getInstance().setData(PREVIOUS_TIME, tempProgress);
                    String text;
                    if (isUpdateTxt)
                        text = getContext().getString(R.string.txt_your_timer_has_been_updated);
                    else
                        text = getContext().getString(R.string.txt_your_timer_has_been_set);
                    timerDialogCallback.onSetTimerStartBtnPressed(tempProgress, text);

                }
                break;

            case R.id.stop_timer_btn:
                SoundManager.playSound(R.raw.button_click_sound);
                // Cancels the running timer and resets the picker to 1 minute before telling the
                // callback.
                if (mode == 0) {
                    tempProgress = 1;
                    mTimerSeekBar.setProgress(tempProgress);
                    if (AppState.Timer_started) {
                        AppState.Timer_started = false;
                    }
                    if (countDownTimer != null)
                        countDownTimer.cancelTimer();
                    timerDialogCallback.onSetTimerStopBtnPressed();
                } else if (mode == 1) {
                    mode = 0;
                    mProgressBarLyt.setVisibility(View.GONE);
                    mTimeCountTxt.setText(String.valueOf(previousTime));
                    minuteSetText(previousTime, true);
                    mStart.setText(getContext().getString(R.string.txt_update));
                    mStop.setText(getContext().getString(R.string.txt_stop));
                }

                break;
        }

    }

    /**
     * Must follow addDisplayTimerWindow, since it uses the views found there. A running timer
     * opens in mode 0, showing REMAIN_VALUE + 1, and registers this panel for ticks. Otherwise the
     * panel opens in mode 1, with Stop hidden and the picker set to the saved duration or 1.
     */
    public void setStartTimerButtonVisibility() {

        if (AppState.Timer_started) {
            previousTime = 1 + AppState.REMAIN_VALUE;
            mTimeCountTxt.setText(String.valueOf(previousTime));
            minuteSetText(previousTime, true);
            getCountDownTimer().setListener(this);
            mTimeTitle.setText(getContext().getString(R.string.txt_limit));
            mTimeTitle.setAutoTextSize(TypedValue.COMPLEX_UNIT_PX, mTitleSize);
            mStart.setText(getContext().getString(R.string.txt_update));
            mStop.setText(getContext().getString(R.string.txt_stop));
            mStop.setVisibility(View.VISIBLE);
            isUpdateTxt = true;
            mode = 0;
            mProgressBarLyt.setVisibility(View.GONE);
        } else {
            mode = 1;
            mTimeTitle.setText(getContext().getString(R.string.txt_set_a_time));
            mTimeTitle.setAutoTextSize(TypedValue.COMPLEX_UNIT_PX, mTitleSize);
            mProgressBarLyt.setVisibility(View.VISIBLE);
            mStart.setText(getContext().getString(R.string.txt_start));
            mStop.setVisibility(View.GONE);
            int time = 1;
            if (PreferenceData.getInstance().IsKeyContains(PREVIOUS_TIME))
                time = PreferenceData.getInstance().getData(PREVIOUS_TIME);
            tempProgress = time;
            mTimerSeekBar.setProgress(time);
            mTimeCountTxt.setText(String.valueOf(time));
            minuteSetText(tempProgress, false);
            isUpdateTxt = false;
        }
    }

    /**
     * Receives the user's outcome from the panel; each method is called after the matching
     * button's click sound.
     */
    public interface TimerDialogCallback {
        void onSetTimerCloseBtnPressed();

        /*
         * time - selected duration in minutes
         * text - message telling whether the timer was set or updated
         */
        void onSetTimerStartBtnPressed(int time, String text);

        /**
         * Called after a running timer has been cancelled from the countdown view.
         */
        void onSetTimerStopBtnPressed();

    }


}
