/*
 * Shows a tap-to-reveal control bar for video playback and drives a MediaPlayerControl from it.
 * The bar has pause/play, quality and fullscreen buttons, a seek bar and two time labels, and it
 * is inflated into a caller-supplied anchor ViewGroup. A Handler runs two loops. SHOW_PROGRESS
 * refreshes the seek bar and labels about once a second while playing, and FADE_OUT hides the
 * anchor after a timeout. When the fragment's cast session is connected, progress comes from the
 * remote client's stream duration and a stored remote position; otherwise it comes from the player
 * and PlaybackState. Use the fragment constructor first, which creates the handler, then
 * setAnchorView to inflate the bar, then setMediaPlayer.
 */
package com.syvinor.nurseryrhymespro.customview;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;

import com.syvinor.nurseryrhymespro.R;
import com.syvinor.nurseryrhymespro.activity.VideoPlayerActivity;
import com.syvinor.nurseryrhymespro.application.AppController;
import com.syvinor.nurseryrhymespro.fragment.VideoPlayerFragments;
import com.syvinor.nurseryrhymespro.games.Utility.SoundManager;
import com.syvinor.nurseryrhymespro.model.AppDataStore;
import com.syvinor.nurseryrhymespro.model.PlaybackState;
import com.syvinor.nurseryrhymespro.utility.NetworkInfoHelper;
import com.syvinor.nurseryrhymespro.utility.DeviceConfig;

import app.layout.LayoutHelper;

import config.AppConfig;

import logging.Logger;

import state.AppState;

import java.lang.ref.WeakReference;
import java.util.Formatter;
import java.util.Locale;

/**
 * Touch, trackball and key events that reach this view re-show the controls. The inflated bar
 * itself is added to the anchor, not to this view.
 */
public class VideoControllerView extends FrameLayout {

    /**
     * Pixel width that every control icon is scaled to, taken from the pause drawable's aspect
     * ratio. It also sizes the time labels and gives the quality panel's x offset.
     */
    int mIconWidth;
    public ImageButton mPauseButton;
    private ImageButton mFullscreenButton;
    public ImageButton mQualitySettingsButton;
    public SeekBar mProgress;
    private TextView mEndTime, mCurrentTime;
    private boolean mDragging;
    private PlayerAnchorListener playerAnchorListener;
    /**
     * Milliseconds the controls stay visible after a show before FADE_OUT hides them.
     */
    private final int sDefaultTimeout = 6000;
    /**
     * Message codes for mHandler. SHOW_PROGRESS reschedules itself while playing; FADE_OUT is a
     * single delayed hide.
     */
    private static final int FADE_OUT = 1;
    private static final int SHOW_PROGRESS = 0;
    public ViewGroup mAnchor;
    private MediaPlayerControl mPlayer;
    /**
     * Local pause state, written by doPauseResume, setPlayIcon and setPauseIcon. setProgress
     * leaves the seek bar still while it is true, and show uses it to decide whether to refresh
     * the icon.
     */
    public boolean IsVideoPaused;
    private Context mContext;
    /**
     * True between show and hide, so the one-time progress refresh and button setup in show run
     * once per reveal.
     */
    private boolean mShowing;
    /**
     * Shared buffer behind mFormatter. Both are created in initControllerView, so stringForTime
     * needs the bar inflated first.
     */
    private StringBuilder mFormatBuilder;
    private Formatter mFormatter;
    private View mRoot;
    private Handler mHandler;
    private VideoPlayerFragments videoPlayerFragments;
    private LinearLayout mControllerLyt;
    private static final String TAG = "VideoControllerView";
    /**
     * anchorHeight sizes the icons in initControllerView; anchorWidth is only stored.
     */
    private int anchorWidth, anchorHeight;
    public boolean isListViewScrolling;

    /**
     * Only stores the context; mHandler and videoPlayerFragments stay null with this constructor.
     */
    public VideoControllerView(final Activity context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        Logger.log(TAG, "VideoControllerView");
    }

    /**
     * The MessageHandler holds this view weakly and the fragment directly. mRoot stays null until
     * makeControllerView inflates the layout, which keeps updatePausePlay and updateFullScreen as
     * no-ops until then.
     */
    public VideoControllerView(final Activity context, VideoPlayerFragments videoPlayerFragments) {
        super(context);
        mContext = context;
        this.videoPlayerFragments = videoPlayerFragments;
        mHandler = new MessageHandler(this, videoPlayerFragments);
        Logger.log(TAG, "VideoControllerView");
        mRoot = null;
    }

    /**
     * Does nothing in full screen; otherwise shows the bar for the default timeout.
     */
    public void show() {
        if (!(videoPlayerFragments.isFullScreen()))
            show(sDefaultTimeout);
    }

    /**
     * Returns the position in milliseconds and maps it onto the seek bar's 0-1000 scale. For
     * example, 45,000 of 180,000 ms gives 250, and updateWatchDuration receives 45 seconds. It
     * returns 0 without touching views when there is no player or seek bar, or during a drag. Both
     * longs are narrowed to int first.
     */
    private int setProgressFromRemoteMediaPlayer(long currentPosition, long duration) {
        if (mPlayer == null || mDragging) {
            return 0;
        }
        if (mProgress == null) {
            return 0;
        }
        int position = 0;
        // Locks on this view, the same monitor setProgress uses, so the two never update the bar
        // and labels at once.
        synchronized (this) {
            position = (int) currentPosition;
            int durationInt = (int) duration;
            if (mProgress != null) {
                if (durationInt > 0) {
                    // use long to avoid overflow
                    long pos = 1000L * position / durationInt;
                    // A ratio outside 0-1000, such as a position past the duration, resets to 0
                    // instead of being clamped to 1000.
                    if (pos > 1000L || pos < 0L)
                        pos = 0L;
                    mPlayer.updateWatchDuration(position / 1000);
                    mProgress.setProgress((int) pos);
                }
            }
            if (mEndTime != null)
                mEndTime.setText("");
            mEndTime.setText(stringForTime(durationInt));
            if (mCurrentTime != null)
                mCurrentTime.setText("");
            mCurrentTime.setText(stringForTime(position));
        }
        return position;
    }

    /**
     * On the first call since the last hide, this refreshes progress once from the remote or local
     * source, focuses the pause button and applies the canPause check. Every call then updates the
     * icons, restarts the progress loop and resets the fade timer.
     */
    private void show(final int timeout) {
        if (!(videoPlayerFragments.isFullScreen())) {
            if (!mShowing && mAnchor != null) {
                if (videoPlayerFragments.mCastSession != null
                        && videoPlayerFragments.mCastSession.isConnected()) {
                    setProgressFromRemoteMediaPlayer(
                            PlaybackState.getInstance().getRemoteVideoCurrentPos(),
                            (videoPlayerFragments.mCastSession.getRemoteMediaClient())
                                    .getStreamDuration());
                } else
                    setProgress();
                if (mPauseButton != null) {
                    mPauseButton.requestFocus();
                }
                disableUnsupportedButtons();
                mShowing = true;
            }
            // While casting, the icon is refreshed unless a drag is in progress; locally, only
            // when the video is not paused.
            if ((videoPlayerFragments.mCastSession != null && videoPlayerFragments.mCastSession.isConnected()) ? !mDragging : !IsVideoPaused) {
                updatePausePlay();
            }
            updateFullScreen();
            // FADE_OUT is removed before the new one is posted, so repeated shows extend the timer
            // instead of stacking several hides.
            if (mHandler != null) {
                mHandler.sendEmptyMessage(SHOW_PROGRESS);
                mHandler.removeMessages(FADE_OUT);
                mHandler.sendEmptyMessageDelayed(FADE_OUT, timeout);
            }
            // The alpha and visibility are restored because hide sets the anchor to GONE.
            mAnchor.setAlpha(1f);
            mAnchor.setVisibility(View.VISIBLE);
            if (playerAnchorListener != null) {
                playerAnchorListener.FooterHeadShow();
            }
        }
    }

    /**
     * Callbacks run at the end of show and hide. They are set in setAnchorView and cleared by
     * destroy.
     */
    public interface PlayerAnchorListener {
        void FooterHeadShow();

        void FooterHeadHide();
    }

    /**
     * Only ever disables the pause button. setEnabled(true) re-enables it and then calls this
     * again, so a player that cannot pause stays disabled.
     */
    private void disableUnsupportedButtons() {
        if (mPlayer == null) {
            return;
        }
        try {
            if (mPauseButton != null && !mPlayer.canPause()) {
                mPauseButton.setEnabled(false);
            }
        } catch (IncompatibleClassChangeError ex) {
            // the player may not implement canPause(); leave the button enabled
        }
    }

    private void removeAnchorView() {
        mAnchor.removeView(this);
        mAnchor.setAlpha(1f);
        mHandler.removeMessages(SHOW_PROGRESS);
    }

    /**
     * Sets the anchor GONE, stops the progress loop and clears mShowing so the next show repeats
     * its initial refresh. A pending FADE_OUT stays queued, and it does nothing without an anchor.
     */
    public void hide() {
        if (mAnchor == null) {
            return;
        }
        mAnchor.setVisibility(View.GONE);
        if (mHandler != null) {
            mHandler.removeMessages(SHOW_PROGRESS);
        }
        mShowing = false;
        if (playerAnchorListener != null) {
            playerAnchorListener.FooterHeadHide();
        }
    }

    /**
     * Drops the listener and every pending message, then nulls the handler. Later show, hide and
     * setPauseIcon calls skip their handler steps because each null-checks it.
     */
    public void destroy() {
        playerAnchorListener = null;
        if (mHandler != null) {
            mHandler.removeCallbacksAndMessages(null);
            mHandler = null;
        }
    }

    /**
     * Static and weakly bound, so queued messages do not keep the view alive. Messages are ignored
     * once the view is collected or before a player is set.
     */
    private static class MessageHandler extends Handler {
        private final WeakReference<VideoControllerView> mView;
        private VideoPlayerFragments videoPlayerFragments = null;

        MessageHandler(VideoControllerView view,
                       VideoPlayerFragments videoPlayerFragments) {
            mView = new WeakReference<VideoControllerView>(view);
            this.videoPlayerFragments = videoPlayerFragments;
        }

        @Override
        public void handleMessage(Message msg) {
            VideoControllerView view = mView.get();
            if (view == null || view.mPlayer == null) {
                return;
            }
            int pos;
            switch (msg.what) {
                case FADE_OUT:
                    view.hide();
                    break;
                // Refreshes progress, then reschedules for the next whole second of playback. At
                // position 12,340 ms the delay is 1000 - 340 = 660 ms. The loop stops while paused
                // or dragging, and setPauseIcon, show and onStopTrackingTouch restart it.
                case SHOW_PROGRESS:
                    if (videoPlayerFragments.mCastSession != null
                            && videoPlayerFragments.mCastSession.isConnected()) {
                        pos = view.setProgressFromRemoteMediaPlayer(
                                PlaybackState.getInstance().getRemoteVideoCurrentPos(), videoPlayerFragments.mCastSession
                                        .getRemoteMediaClient().getStreamDuration());
                    } else {
                        pos = view.setProgress();
                    }
                    if (!view.mDragging && view.mPlayer.isPlaying()) {
                        sendMessageDelayed(
                                obtainMessage(SHOW_PROGRESS),
                                1000 - (pos % 1000));
                    }
                    break;
            }
        }
    }

    /**
     * Formats milliseconds as m:ss or h:mm:ss. For example, 65,000 gives "01:05" and 3,725,000
     * gives 3725 s, which is 1 h 2 min 5 s, or "1:02:05". Hours above 23 or below 0 print as
     * "00:00".
     */
    private String stringForTime(int timeMs) {
        int totalSeconds = timeMs / 1000;

        int seconds = totalSeconds % 60;
        int minutes = (totalSeconds / 60) % 60;
        int hours = totalSeconds / 3600;
        if (hours > 23 || hours < 0) {
            hours = 0;
            minutes = 0;
            seconds = 0;
        }

        // Formatter appends to the shared builder, so clearing it first keeps earlier strings from
        // being returned with the new one.
        mFormatBuilder.setLength(0);
        if (hours > 0) {
            return mFormatter.format("%d:%02d:%02d",
                    hours, minutes, seconds).toString();
        } else {
            return mFormatter.format("%02d:%02d", minutes, seconds)
                    .toString();
        }
    }

    /**
     * Local counterpart of setProgressFromRemoteMediaPlayer. When the app is not in the
     * foreground, it returns the stored PlaybackState position without touching the player or
     * views. Otherwise it reads the player's position, stores it with flag 1, and scales against
     * PlaybackState's duration rather than the player's getDuration. While paused, the labels
     * still update but the seek bar does not move.
     */
    public int setProgress() {
        if (mPlayer == null || mDragging) {
            return 0;
        }
        if (mProgress == null) {
            return 0;
        }
        if (!AppState.IsAppInForeground) {
            return PlaybackState.getInstance().getVideoCurrentPos();
        }
        int position = 0;
        synchronized (this) {
            position = mPlayer.getCurrentPosition();
            PlaybackState.getInstance().setVideoCurrentPos(
                    position, 1);
            long duration = PlaybackState.getInstance().getPlayingVideoDuration();
            if (mProgress != null) {
                if (duration > 0) {
                    // use long to avoid overflow
                    long pos = 1000L * position / duration;
                    if (pos > 1000L || pos < 0L)
                        pos = 0L;
                    mPlayer.updateWatchDuration(position / 1000);
                    if (!IsVideoPaused) {
                        mProgress.setProgress((int) pos);
                    }
                }
            }
            if (mEndTime != null)
                mEndTime.setText("");
            mEndTime.setText(stringForTime((int) duration));
            if (mCurrentTime != null)
                mCurrentTime.setText("");
            mCurrentTime.setText(stringForTime(position));
        }
        return position;
    }

    /**
     * Puts both time labels back to the default timer string.
     */
    public void resetMediaPlayerTimer() {
        Logger.log(TAG, "resetMediaPlayerTimer -----");
        if (mEndTime != null)
            mEndTime.setText(getContext().getString(R.string.timer_default_text));
        if (mCurrentTime != null)
            mCurrentTime.setText(getContext().getString(R.string.timer_default_text));
    }

    /**
     * X of the quality button's horizontal centre within its parent. mQualityListener passes the
     * same value to qualitySettings, computed in float there and then truncated.
     */
    public int getQualityPanelMargin() {
        return mQualitySettingsButton.getLeft()
                + mIconWidth / 2;
    }

    /**
     * Any touch re-shows the bar and consumes the event.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        show(sDefaultTimeout);
        return true;
    }

    /**
     * Returns false so the trackball event still propagates after the bar is shown.
     */
    @Override
    public boolean onTrackballEvent(MotionEvent ev) {
        show(sDefaultTimeout);
        return false;
    }

    /**
     * Handled keys act only on their first down event, but their repeats and up events are still
     * consumed. Without a player every key is consumed. Volume keys pass through without showing
     * the bar. Back and Menu hide it and are consumed. Any other key shows the bar and then goes
     * to default dispatch.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        if (mPlayer == null) {
            return true;
        }

        int keyCode = event.getKeyCode();
        final boolean uniqueDown = event.getRepeatCount() == 0
                && event.getAction() == KeyEvent.ACTION_DOWN;
        if (keyCode == KeyEvent.KEYCODE_HEADSETHOOK
                || keyCode == KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE
                || keyCode == KeyEvent.KEYCODE_SPACE) {
            if (uniqueDown) {
                doPauseResume();
                show(sDefaultTimeout);
                if (mPauseButton != null) {
                    mPauseButton.requestFocus();
                }
            }
            return true;
        } else if (keyCode == KeyEvent.KEYCODE_MEDIA_PLAY) {
            if (uniqueDown && !mPlayer.isPlaying()) {
                mPlayer.start();
                updatePausePlay();
                show(sDefaultTimeout);
            }
            return true;
        } else if (keyCode == KeyEvent.KEYCODE_MEDIA_STOP
                || keyCode == KeyEvent.KEYCODE_MEDIA_PAUSE) {
            if (uniqueDown && mPlayer.isPlaying()) {
                mPlayer.pause();
                updatePausePlay();
                show(sDefaultTimeout);
            }
            return true;
        } else if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN
                || keyCode == KeyEvent.KEYCODE_VOLUME_UP
                || keyCode == KeyEvent.KEYCODE_VOLUME_MUTE) {
            return super.dispatchKeyEvent(event);
        } else if (keyCode == KeyEvent.KEYCODE_BACK
                || keyCode == KeyEvent.KEYCODE_MENU) {
            if (uniqueDown) {
                hide();
            }
            return true;
        }

        show(sDefaultTimeout);
        return super.dispatchKeyEvent(event);
    }

    /**
     * With true, the seek bar's touch listener returns false so the bar handles drags and the
     * quality button is clickable. With false, the listener consumes every touch so the thumb
     * cannot move, and the quality click is removed.
     */
    public void controlSeekBar(boolean visibility) {
        if (visibility) {
            mProgress.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent motionEvent) {
                    return false;
                }
            });
            mQualitySettingsButton
                    .setOnClickListener(mQualityListener);
        } else {
            mProgress
                    .setOnTouchListener(new View.OnTouchListener() {
                        @Override
                        public boolean onTouch(View view, MotionEvent motionEvent) {
                            return true;
                        }
                    });
            mQualitySettingsButton.setOnClickListener(null);
        }
    }

    /**
     * While casting, this toggles on the remote client's playing state and returns before
     * doPauseResume. IsVideoPaused and the icon are left for updatePausePlay to set later.
     */
    private View.OnClickListener mPauseListener = new View.OnClickListener() {
        public void onClick(View v) {
            SoundManager.playSound(R.raw.standard_button_click);
            if (videoPlayerFragments.mCastSession != null
                    && videoPlayerFragments.mCastSession.isConnected()) {
                if (videoPlayerFragments.mCastSession.getRemoteMediaClient().isPlaying()) {
                    mPlayer.pause();
                } else {
                    mPlayer.start();
                }
                return;
            }
            doPauseResume();
        }
    };
    private View.OnClickListener mQualityListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            SoundManager.playSound(R.raw.standard_button_click);
            // Passes the x of the quality button's centre, its left edge plus half the icon width.
            mPlayer.qualitySettings((int) (mQualitySettingsButton
                    .getLeft() + mIconWidth / 2f));
            show(sDefaultTimeout);
        }
    };
    private View.OnClickListener mFullscreenListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            SoundManager.playSound(R.raw.standard_button_click);
            doToggleFullscreen();
        }
    };

    /**
     * The icon refreshes here are no-ops until setAnchorView has inflated the bar.
     */
    public void setMediaPlayer(MediaPlayerControl player) {
        mPlayer = player;
        updatePausePlay();
        updateFullScreen();
    }

    /**
     * The listener is stored even when the view is null. The bar is added to the anchor at full
     * width, the given height and bottom gravity. Exceptions are printed and swallowed, which can
     * leave fields partly set.
     */
    public void setAnchorView(PlayerAnchorListener playerAnchorListener,
                              ViewGroup view, int width, int height) {
        try {
            this.playerAnchorListener = playerAnchorListener;
            if (view == null) {
                return;
            }
            mAnchor = view;
            this.anchorWidth = width;
            this.anchorHeight = height;
            LayoutParams frameParams = new LayoutParams(
                    LayoutParams.MATCH_PARENT, anchorHeight,
                    Gravity.BOTTOM);
            if (getChildCount() <= 0) {
                removeAllViews();
                View v = makeControllerView();
                mAnchor.addView(v, frameParams);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Inflates with a null parent, so layout params come from the addView call in setAnchorView.
     * If inflation throws, it returns whatever mRoot held before.
     */
    protected View makeControllerView() {
        try {
            LayoutInflater inflate = (LayoutInflater) mContext
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            mRoot = inflate.inflate(R.layout.media_controller, null);
            initControllerView(mRoot);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return mRoot;
    }

    private void initControllerView(View v) {
        if (v == null) {
            return;
        }
        mPauseButton = (ImageButton) v.findViewById(R.id.pause);
        Drawable drawable = ResourcesCompat.getDrawable(getResources(),
                R.drawable.pause, null);
        // Icons are 80% of the anchor height, or 95% when DeviceRatio exceeds 2. Width keeps the
        // pause drawable's aspect ratio. For example, a 100 px anchor with a 64-tall, 48-wide
        // drawable gives height 80 and width 80/64*48 = 60.
        int heightWith = (int) (anchorHeight * 0.8f);
        if (DeviceConfig.DeviceRatio > 2)
            heightWith = (int) (anchorHeight * 0.95f);
        if (drawable != null)
            mIconWidth = (int) ((float) heightWith
                    / (float) drawable.getIntrinsicHeight() * (float) drawable
                    .getIntrinsicWidth());

        LayoutHelper.INSTANCE.initParams(mPauseButton, mIconWidth, heightWith);

        if (mPauseButton != null) {
            mPauseButton.requestFocus();
            mPauseButton.setOnClickListener(mPauseListener);
        }

        mQualitySettingsButton = (ImageButton) v.findViewById(R.id.quality);
        mQualitySettingsButton.setOnClickListener(mQualityListener);

        LayoutHelper.INSTANCE.initParams(mQualitySettingsButton, mIconWidth, heightWith);

        mFullscreenButton = (ImageButton) v.findViewById(R.id.fullscreen);
        LayoutHelper.INSTANCE.initParams(mFullscreenButton, mIconWidth, heightWith);
        // The fullscreen button is hidden when DeviceInch is below 4, though its listener is still
        // attached.
        if (DeviceConfig.DeviceInch < 4) {
            mFullscreenButton.setVisibility(GONE);
        }

        if (mFullscreenButton != null) {
            mFullscreenButton.requestFocus();
            mFullscreenButton.setOnClickListener(mFullscreenListener);
        }

        mProgress = (SeekBar) v.findViewById(R.id.mediacontroller_progress);

        if (mProgress != null) {
            mProgress.setOnSeekBarChangeListener(mSeekListener);
            // Max 1000 matches the per-mille scale used by setProgress, the seek listener and
            // setSecondaryProgress.
            mProgress.setMax(1000);
        }

        mControllerLyt = (LinearLayout) v.findViewById(R.id.video_controller_lyt);
        mEndTime = (TextView) v.findViewById(R.id.time);
        mEndTime.setText(getContext().getString(R.string.timer_default_text));

        mCurrentTime = (TextView) v.findViewById(R.id.time_current);
        mCurrentTime.setText(getContext().getString(R.string.timer_default_text));


        // Label text is 35% of the icon width and the label is 115% of it wide. An 80 px icon
        // gives 28 px text in a 92 px label.
        ViewGroup.LayoutParams lp = mEndTime.getLayoutParams();
        mEndTime.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) (mIconWidth * 0.35));
        lp.width = (int) ((mIconWidth) * 1.15);

        lp = mCurrentTime.getLayoutParams();
        mCurrentTime.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) (mIconWidth * 0.35));
        lp.width = (int) ((mIconWidth) * 1.15);

        // format for time string of video player.
        mFormatBuilder = new StringBuilder();
        mFormatter = new Formatter(mFormatBuilder, Locale.getDefault());
        //adding quality button to help views.
        AppDataStore.getInstance().addHelpView(mQualitySettingsButton);
        v.setVisibility(View.VISIBLE);
    }

    /**
     * With paid subscription on and a streaming URL, a tap does nothing while there is no internet
     * connection. Otherwise it toggles the player and the pause flag, then refreshes the icon.
     */
    private void doPauseResume() {
        if (mPlayer == null) {
            return;
        }
        if (AppConfig.PaidSubscriptionIsAvailable) {
            if (PlaybackState.getInstance().isStreamingUrl()) {
                if (!NetworkInfoHelper.getInstance()
                        .checkInternetConnection(getContext())) {
                    return;
                }
            }
        }
        if (mPlayer.isPlaying()) {
            IsVideoPaused = true;
            mPlayer.pause();
        } else {
            mPlayer.start();
            IsVideoPaused = false;
        }
        updatePausePlay();
    }

    /**
     * Only delegates. The button icon changes on the next updateFullScreen, which runs from show
     * or setMediaPlayer.
     */
    private void doToggleFullscreen() {
        if (mPlayer == null) {
            return;
        }
        mPlayer.toggleFullScreen();
    }

    /**
     * While casting, the icon follows the remote client's playing state and is left alone during a
     * drag. Otherwise it follows IsVideoPaused. Choosing the pause icon also restarts the progress
     * loop through setPauseIcon.
     */
    public void updatePausePlay() {
        if (mRoot == null || mPauseButton == null || mPlayer == null)
            return;
        Logger.log(TAG, "mediaPlayer updatePausePlay IsRemoteMediaAvailable ----- " + VideoPlayerActivity.PlayingMediaState.isRemoteMediaAvailable());
        if (videoPlayerFragments.mCastSession != null && videoPlayerFragments.mCastSession.isConnected()) {
            if (mDragging) {
                return;
            }
            if ((videoPlayerFragments.mCastSession.getRemoteMediaClient()).isPlaying()) {
                setPauseIcon();
            } else {
                setPlayIcon();
            }
        } else {
            Logger.log(TAG,
                    "setProgress.IsVideoPaused2------- " + IsVideoPaused);
            if (IsVideoPaused) {
                setPlayIcon();
            } else {
                setPauseIcon();
            }
        }
    }

    /**
     * Swaps the button icon and the bar's background between the full-screen and normal drawables.
     * Any exception is printed and ignored.
     */
    private void updateFullScreen() {
        try {
            if (mRoot == null || mFullscreenButton == null || mPlayer == null)
                return;

            if (mPlayer.isFullScreen()) {
                mFullscreenButton.setBackgroundResource(R.drawable.exitfullscreen);
                mControllerLyt.setBackground(ResourcesCompat.getDrawable(getResources(),
                        R.drawable.full_screen_seek_bar_layout, null));
            } else {
                mFullscreenButton.setBackgroundResource(R.drawable.fullscreen);
                mControllerLyt.setBackground(ResourcesCompat.getDrawable(getResources(),
                        R.drawable.media_seek_bar_layout, null));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Clears the pause flag and, if the handler still exists, restarts the SHOW_PROGRESS loop.
     */
    public void setPauseIcon() {
        IsVideoPaused = false;
        mPauseButton.setBackgroundResource(R.drawable.pause_vector);
        if (mHandler != null) {
            mHandler.sendEmptyMessage(SHOW_PROGRESS);
        }
    }

    /**
     * Does not stop the progress loop; the loop ends by itself once the player reports it is not
     * playing.
     */
    public void setPlayIcon() {
        IsVideoPaused = true;
        mPauseButton.setBackgroundResource(R.drawable.play_vector);
    }

    private SeekBar.OnSeekBarChangeListener mSeekListener = new SeekBar.OnSeekBarChangeListener() {

        // Only user drags count. Locally, it converts the per-mille value to milliseconds:
        // duration 180,000 at progress 250 gives 45,000. It stores that with flag 0 and shows it
        // in the current-time label, but the player only seeks on release. While casting it does
        // nothing.
        public void onProgressChanged(SeekBar bar, int progress,
                                      boolean fromuser) {
            if (mPlayer == null) {
                return;
            }

            // We're not interested in programmatically generated changes to
            // the progress bar's position.
            if (!fromuser) {
                return;
            }
            AppController.getInstance().getCurrentActivity().runOnUiThread(new Runnable() {
                public void run() {
                    if (videoPlayerFragments.mCastSession != null
                            && videoPlayerFragments.mCastSession.isConnected()) {

                    } else {
                        long duration = PlaybackState.getInstance().getPlayingVideoDuration();
                        long newposition = (duration * progress) / 1000L;
                        PlaybackState.getInstance().setVideoCurrentPos((int) newposition, 0);
                        if (mCurrentTime != null) {
                            mCurrentTime.setText(stringForTime((int) newposition));
                        }
                    }
                }
            });

        }

        // Ignored while PlaybackState reports streaming progress. Showing with 3,600,000 ms (one
        // hour) keeps the bar from fading mid-drag. mDragging makes both progress setters return
        // early, and pending refreshes are removed.
        public void onStartTrackingTouch(SeekBar bar) {
            if (PlaybackState.getInstance().isStreamingProgress()) {
                return;
            }

            show(3600000);
            mDragging = true;
            if ((videoPlayerFragments.mCastSession != null && videoPlayerFragments.mCastSession.isConnected()) || mPlayer != null)
                mPlayer.seekBarStartTracking(bar);
            // Remove pending progress updates from handler
            if (mHandler != null)
                mHandler.removeMessages(SHOW_PROGRESS);

        }

        // Seeks to the position onProgressChanged stored in PlaybackState; newposition only feeds
        // the label. The one-hour fade timer from the drag start stays until the next show resets
        // it, and the progress loop restarts here.
        public void onStopTrackingTouch(SeekBar bar) {
            mDragging = false;
            if (videoPlayerFragments != null && videoPlayerFragments.mCastSession != null && videoPlayerFragments.mCastSession.isConnected()) {
                mPlayer.seekBarStopTracking(bar);
            } else {
                if (mPlayer != null) {
                    long duration = PlaybackState.getInstance().getPlayingVideoDuration();
                    long newposition = (duration * bar.getProgress()) / 1000L;
                    mPlayer.seekTo(PlaybackState.getInstance().getVideoCurrentPos());
                    if (mCurrentTime != null) {
                        mCurrentTime.setText(stringForTime((int) newposition));
                    }
                    mPlayer.seekBarStopTracking(bar);
                }
            }

            if (mHandler != null)
                mHandler.sendEmptyMessage(SHOW_PROGRESS);
        }
    };

    /**
     * Enables or disables the pause button and seek bar, then reapplies the canPause check so an
     * unpausable player stays disabled.
     */
    @Override
    public void setEnabled(boolean enabled) {
        if (mPauseButton != null) {
            mPauseButton.setEnabled(enabled);
        }
        if (mProgress != null) {
            mProgress.setEnabled(enabled);
        }
        disableUnsupportedButtons();
        super.setEnabled(enabled);
    }

    /**
     * Dims the pause and quality buttons to 0.4 and removes their clicks and seek-bar drags, or
     * restores all three. The fullscreen button is not affected.
     */
    public void setAlpha(boolean hide) {
        if (hide) {
            mPauseButton.setAlpha(0.4f);
            mQualitySettingsButton.setAlpha(0.4f);

            mPauseButton.setOnClickListener(null);
            controlSeekBar(false);
        } else {
            mPauseButton.setAlpha(1.0f);
            mQualitySettingsButton.setAlpha(1.0f);

            mPauseButton.setOnClickListener(mPauseListener);
            controlSeekBar(true);
        }
    }

    /**
     * Operations the controller calls on the player. Positions are milliseconds,
     * updateWatchDuration receives seconds, qualitySettings receives an x offset in pixels, and
     * the two tracking calls bracket a seek-bar drag.
     */
    public interface MediaPlayerControl {

        void start();

        void pause();

        int getDuration();

        int getCurrentPosition();

        void seekTo(int pos);

        boolean isPlaying();

        int getBufferPercentage();

        boolean canPause();

        boolean isFullScreen();

        void toggleFullScreen();

        void qualitySettings(int xOffset);

        void updateWatchDuration(long duration);

        void seekBarStartTracking(SeekBar seekBar);

        void seekBarStopTracking(SeekBar seekBar);

    }

    /**
     * Converts a 0-100 buffer percentage to the bar's 0-1000 scale, so 45% becomes 450.
     */
    public void setSecondaryProgress(int percent) {
        mProgress.setSecondaryProgress(percent * 10);
    }

    /**
     * Public entry point for remote positions, using the same per-mille mapping and label updates
     * as the cast branch of show.
     */
    public void UpdateProgressbarVal(long currentPosition, long duration) {
        setProgressFromRemoteMediaPlayer(currentPosition, duration);
    }

}
