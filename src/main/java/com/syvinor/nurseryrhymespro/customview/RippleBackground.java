/*
 * Builds a microphone button with a status label below it and pulsing circles behind it. init
 * creates rippleAmount circle views centred in the layout, each driven by scale and alpha
 * animators that repeat in reverse. The animators are started at staggered times and all sit in
 * one AnimatorSet. startRippleAnimation and stopRippleAnimation run or end that set and keep
 * animationRunning in step with it. Taps on the icon reach MicIconListener only while the ripples
 * are stopped. setText switches the label between the listening and tap-to-speak strings.
 */
package com.syvinor.nurseryrhymespro.customview;

import logging.Logger;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.syvinor.nurseryrhymespro.utility.DeviceConfig;

import java.util.ArrayList;
import com.syvinor.nurseryrhymespro.R;

public class RippleBackground extends RelativeLayout implements View.OnClickListener {
    /**
     * The default of 100 is replaced in init by the icon's width.
     */
    private float rippleRadius = 100;
    private Paint paint;

    /**
     * Length in milliseconds of one scale or fade pass, and the step between the start delays of
     * the circles.
     */
    private int rippleDurationTime = 1000;

    /**
     * Number of circle views. Each one adds three animators.
     */
    private int rippleAmount = 2;

    /**
     * The circles scale from 2 up to this factor.
     */
    private float rippleScale = 5f;

    private RelativeLayout.LayoutParams rippleParams;

    private AnimatorSet animatorSet;

    private ArrayList<Animator> animatorList;

    private ArrayList<RippleView> rippleViewList = new ArrayList<>();

    private boolean animationRunning = false;
    CustomTextView mMicTxt;
    MicIconListener micIconPressed;

    /**
     * This constructor skips init, so no circles, icon or label are built.
     */
    public RippleBackground(Context context) {
        super(context);
    }

    public RippleBackground(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public RippleBackground(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        // In the layout editor nothing is built. Outside it, attributes are required.
        if (isInEditMode())
            return;

        if (null == attrs) {
            throw new IllegalArgumentException("Attributes should be provided to this view,");
        }


        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(Color.WHITE);
        Drawable imageDrawable = androidx.core.content.ContextCompat.getDrawable(getContext(), R.drawable.mic_ripple_icon);
        // The icon is one 8.6th of the screen height, with a width that keeps the drawable's
        // aspect ratio. Example: a height of 1080 gives 125 px, and a square drawable gives a
        // width of 125.
        int mMicIconHeight = (int) (DeviceConfig.Height / 8.6);
        int mMicIconWidth = (int) ((mMicIconHeight / (float) (imageDrawable != null ? imageDrawable.getIntrinsicHeight() : 0)) * (float) (imageDrawable.getIntrinsicWidth()));
        rippleRadius = mMicIconWidth;

        // Each circle view is a centred square 1.4 times the icon width.
        rippleParams = new LayoutParams((int) (rippleRadius * 1.4),(int) (rippleRadius * 1.4));
        rippleParams.addRule(CENTER_IN_PARENT, TRUE);
        Logger.debug("onResults ", "DeviceMatrix.Height " + DeviceConfig.Height);
        Logger.debug("onResults ", "DeviceMatrix.Width " + DeviceConfig.Width);
        Logger.debug("onResults ", "rippleRadius " + rippleRadius);
        Logger.debug("onResults ", "DeviceMatrix.mMicIconHeight " + mMicIconHeight);
        Logger.debug("onResults ", "DeviceMatrix.mMicIconWidth " + mMicIconWidth);
        animatorSet = new AnimatorSet();
        animatorSet.setInterpolator(new AccelerateDecelerateInterpolator());

        animatorList = new ArrayList<Animator>();


        // With two circles and 1000 ms: circle 0 starts at once and circle 1 after 1000 ms. Each
        // scales 2 to 5 and back, and fades from 0.3 to 0.1 alpha and back, without end.
        for (int i = 0; i < rippleAmount; i++) {
            RippleView rippleView = new RippleView(getContext());
            addView(rippleView, rippleParams);
            rippleViewList.add(rippleView);

            ObjectAnimator scaleXAnimator = ObjectAnimator.ofFloat(rippleView, "ScaleX", 2.0f, rippleScale);
            scaleXAnimator.setRepeatCount(ObjectAnimator.INFINITE);
            scaleXAnimator.setRepeatMode(ObjectAnimator.REVERSE);
            scaleXAnimator.setStartDelay(i * rippleDurationTime);
            scaleXAnimator.setDuration(rippleDurationTime);
            animatorList.add(scaleXAnimator);


            ObjectAnimator scaleYAnimator = ObjectAnimator.ofFloat(rippleView, "ScaleY", 2.0f, rippleScale);
            scaleYAnimator.setRepeatCount(ObjectAnimator.INFINITE);
            scaleYAnimator.setRepeatMode(ObjectAnimator.REVERSE);
            scaleYAnimator.setStartDelay(i * rippleDurationTime);
            scaleYAnimator.setDuration(rippleDurationTime);
            animatorList.add(scaleYAnimator);


            ObjectAnimator alphaAnimator = ObjectAnimator.ofFloat(rippleView, "Alpha", 0.3f, 0.1f);
            alphaAnimator.setRepeatCount(ObjectAnimator.INFINITE);
            alphaAnimator.setRepeatMode(ObjectAnimator.REVERSE);
            alphaAnimator.setStartDelay(i * rippleDurationTime);
            alphaAnimator.setDuration(rippleDurationTime);
            animatorList.add(alphaAnimator);
        }

        // The animators all start together, so the circles are staggered only by their start
        // delays.
        animatorSet.playTogether(animatorList);


        ImageView mMicImg = new ImageView(getContext());
        // Id 0 is how onClick recognises the icon. The icon is added after the circles so it is
        // drawn on top of them.
        mMicImg.setId(0);
        mMicImg.setBackground(imageDrawable);
        LayoutParams imageViewParams = new LayoutParams(mMicIconWidth, mMicIconHeight);
        imageViewParams.addRule(CENTER_IN_PARENT, TRUE);
        mMicImg.setLayoutParams(imageViewParams);
        mMicImg.setOnClickListener(this);
        addView(mMicImg);
        mMicTxt = new CustomTextView(getContext());
        mMicTxt.setTextColor(Color.WHITE);
        mMicTxt.setTextSize(TypedValue.COMPLEX_UNIT_PX, mMicIconHeight * 0.36f);
        mMicTxt.setGravity(Gravity.CENTER);
        LayoutParams sentsHoldParams = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // The label spans 95% of the screen width and sits 9% of the screen height above the
        // bottom.
        sentsHoldParams.width = (int) (DeviceConfig.Width * 0.95f);
        sentsHoldParams.addRule(CENTER_HORIZONTAL, TRUE);
        sentsHoldParams.bottomMargin = (int) (DeviceConfig.Height * 0.09f);
        sentsHoldParams.addRule(ALIGN_PARENT_BOTTOM);
        mMicTxt.setLayoutParams(sentsHoldParams);
        addView(mMicTxt);
        // The label starts with the tap-to-speak text.
        setText(false);

    }

    public boolean isRippleAnimationRunning() {
        return animationRunning;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();

        if (id == 0) {
            // Taps are ignored while the ripples are running, so a listen already in progress
            // isn't started again.
            if (micIconPressed != null
                    && !isRippleAnimationRunning()) {
                micIconPressed.MicClicked();
            }
        }

    }

    public void setListener(MicIconListener micIconPressed) {
        this.micIconPressed = micIconPressed;
    }

    public void setText(boolean isListen) {
        String mLabelStr;
        if (isListen) {
            mLabelStr = getContext().getString(R.string.voice_listening);
        } else {
            mLabelStr = getContext().getString(R.string.voice_tap_to_speak);
        }
        mMicTxt.setText(mLabelStr);
    }

    public void startRippleAnimation() {
        if (!isRippleAnimationRunning()) {
            // The circles are invisible until the first start. Starting again while running does
            // nothing.
            for (RippleView rippleView : rippleViewList) {
                rippleView.setVisibility(View.VISIBLE);
            }
            animatorSet.start();
            animationRunning = true;
        }
    }

    public void stopRippleAnimation() {
        // Ends the set only if it is running, then clears the flag so mic taps are forwarded
        // again.
        if (isRippleAnimationRunning()) {
            animatorSet.end();
            animationRunning = false;
        }
    }

    public interface MicIconListener {
        void MicClicked();
    }

    /**
     * Draws a filled white circle that fits its square box, using the shared paint. The animators
     * grow and fade it.
     */
    private class RippleView extends View {

        public RippleView(Context context) {
            super(context);
            this.setVisibility(View.INVISIBLE);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            int radius = Math.min(getWidth(), getHeight()) / 2;
            canvas.drawCircle(radius, radius, radius, paint);
        }
    }

}
