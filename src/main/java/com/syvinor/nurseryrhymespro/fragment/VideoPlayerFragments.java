/*
 * Plays a list of video ids in an ExoPlayer view, or on a Cast receiver while a session is
 * connected, and moves through the list with wrap-around in both directions. onCreateView reads
 * the arguments, filters the list for the current user, builds the player and controller, and then
 * either plays the chosen position or waits for RecommendedValues to supply a list. Every change
 * of video goes through playVideoAt, which picks a local-server or streaming URL, loads the
 * subtitles and records flags in the shared PlaybackState singleton. Watched seconds build up in
 * mWatchedDuration and are written by recordWatchCount on skips, at the end of a video and in
 * homeIconPressed. A repeating main-thread tick shows the subtitle for the current position until
 * onDestroyFunction stops it and releases the player and local server.
 */
package com.syvinor.nurseryrhymespro.fragment;

import android.content.Context;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.text.format.Formatter;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.PopupMenu;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.ui.StyledPlayerView;
import com.google.android.gms.cast.MediaInfo;
import com.google.android.gms.cast.MediaLoadRequestData;
import com.google.android.gms.cast.MediaMetadata;
import com.google.android.gms.cast.framework.CastButtonFactory;
import com.google.android.gms.cast.framework.CastContext;
import com.google.android.gms.cast.framework.CastSession;
import com.google.android.gms.cast.framework.SessionManagerListener;
import com.google.android.gms.cast.framework.media.RemoteMediaClient;
import com.google.gson.Gson;
import com.syvinor.nurseryrhymespro.AsyncTask.RecommendedVideosTask;
import com.syvinor.nurseryrhymespro.R;
import com.syvinor.nurseryrhymespro.activity.VideoPlayerActivity;
import com.syvinor.nurseryrhymespro.chromecast.LocalHTTPServer;
import com.syvinor.nurseryrhymespro.constant.ConstantKey;
import com.syvinor.nurseryrhymespro.customview.VideoControllerView;
import com.syvinor.nurseryrhymespro.games.Utility.SoundManager;
import com.syvinor.nurseryrhymespro.model.AppDataStore;
import com.syvinor.nurseryrhymespro.model.CategoryProperty;
import com.syvinor.nurseryrhymespro.model.PlaybackState;
import com.syvinor.nurseryrhymespro.player.PlayerManager;
import com.syvinor.nurseryrhymespro.player.PlayerWrapper;
import com.syvinor.nurseryrhymespro.user.ActiveUserType;
import com.syvinor.nurseryrhymespro.utility.AppUtils;
import com.syvinor.nurseryrhymespro.utility.DeviceConfig;
import com.syvinor.nurseryrhymespro.utility.LockedVideoFilter;
import com.syvinor.nurseryrhymespro.utility.NetworkInfoHelper;
import com.syvinor.nurseryrhymespro.utility.PreferenceData;
import com.syvinor.nurseryrhymespro.utility.RecommendedVideo;
import com.syvinor.nurseryrhymespro.utility.SubtitleDownloader;
import com.syvinor.nurseryrhymespro.utility.WatchCountUpdater;

import app.layout.AnalyticsTracker;
import app.layout.NavigationManager;
import app.layout.PlistManager;
import logging.Logger;
import state.AppState;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The player screen of VideoPlayerActivity: plays the bundle's list from the chosen video, streamed
 * from the quality base of the config or, when downloaded, from the encrypted stored file through
 * LocalHTTPServer; goes on to the next video at the end, shows the video's subtitles and counts
 * each play in the watch-count database. VideoControllerView is its controller.
 */
public class VideoPlayerFragments extends BaseFragment2 implements VideoControllerView.MediaPlayerControl,
        VideoControllerView.PlayerAnchorListener, PlayerManager.PlayerStateListener,
        RecommendedVideosTask.RecommendedResultListener {

    /**
     * Tag passed to Logger for this class's log and error lines.
     */
    private static final String TAG = "VideoPlayerFragments";
    /**
     * Period of the subtitle tick, so a line appears or clears at most this many milliseconds
     * after its cue time.
     */
    private static final int SUBTITLE_TICK_MS = 500;
    /**
     * Matches an SRT timing line such as "00:01:02,500 --> 00:01:04,000", with a comma or a dot
     * before the milliseconds; groups 1 to 4 are the start and groups 5 to 8 the end, as hours,
     * minutes, seconds and milliseconds.
     */
    private static final Pattern SRT_TIME = Pattern.compile(
            "(\\d+):(\\d+):(\\d+)[,.](\\d+)\\s*-->\\s*(\\d+):(\\d+):(\\d+)[,.](\\d+)");

    /** The host activity is told once the player's views exist. */
    public interface OnViewCreatedListener {
        /**
         * Called at the end of onCreateView, and only when the host activity implements this
         * interface.
         */
        void onVideoFragmentViewCreated();
    }

    /**
     * Set by initCast and onCastConnected and cleared by onCastDisconnected; isCasting also needs
     * it connected and with a remote media client before any call goes to the receiver.
     */
    public CastSession mCastSession;
    /**
     * True while the screen is locked; changed only through setLock, and onLockClicked reads it to
     * choose between locking and asking the parental gate.
     */
    public boolean isLockEnabled;
    /**
     * Taken from PlayerWrapper in onCreateView and set to null by onDestroyFunction, which is why
     * nearly every method checks it for null first.
     */
    public ExoPlayer exoPlayer;

    private PlayerWrapper mPlayerWrapper;
    private StyledPlayerView mPlayerView;
    private VideoControllerView mController;
    private FrameLayout mControllerAnchor;
    private View mHeaderLyt, mBlackLayer;
    private ImageButton mLockBtn;
    private TextView mTitleTxt, mSubtitleTxt;

    /**
     * Ordered video ids of the current list; replaced as a whole by the arguments, a local
     * notification or the recommended list, and filtered again after each replacement.
     */
    private ArrayList<String> mVideoList = new ArrayList<>();
    /**
     * Index into mVideoList of the video shown now; callers of playVideoAt keep it in range by
     * wrapping at both ends.
     */
    private int mCurrentPos;
    /**
     * Set in playVideoAt before the property lookup, so it names the chosen video even when
     * playVideoAt returns early; refreshVideoList uses it to find the video again after filtering.
     */
    private String mCurrentVideoId;
    /**
     * Id last handed to the local player; ReSetCurrentVideoSource and loadRemoteMedia keep the
     * player's position only when it equals mCurrentVideoId, and start from 0 otherwise.
     */
    private String mLoadedVideoId;
    /**
     * Label from the arguments, put in front of the title and sent as the analytics source.
     */
    private String mPlayingFrom = "";
    private boolean mIsFullScreen;
    /**
     * True while a streamed video cannot play for lack of network; it stops
     * onPlayerStateUsingPlayModeFlag from starting playback and is cleared when playVideoAt loads
     * a video or the network returns.
     */
    private boolean mIsStreamStopped;
    /**
     * Seconds watched of the current video, kept as the largest value reported; reset to 0 for
     * each new video and after each recordWatchCount.
     */
    private long mWatchedDuration;

    /**
     * Started lazily by getLocalServer and bound to one address; loadRemoteMedia stops it so that
     * it can be started again on the Wi-Fi address.
     */
    private LocalHTTPServer mLocalServer;
    private CastContext mCastContext;
    /**
     * Parallel lists: entry i holds the {start, end} milliseconds of a cue and mSubtitleLines
     * entry i its text; both are changed and read only on the main thread.
     */
    private final ArrayList<long[]> mSubtitleTimes = new ArrayList<>();
    private final ArrayList<String> mSubtitleLines = new ArrayList<>();

    /**
     * Finds the views and sets their listeners, then reads the arguments, builds the player,
     * controller and Cast state, and starts playback or the recommended-list task.
     */
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_video_player, container, false);
        mPlayerView = view.findViewById(R.id.video_view);
        mControllerAnchor = view.findViewById(R.id.video_controller_anchor);
        mHeaderLyt = view.findViewById(R.id.video_header_lyt);
        mBlackLayer = view.findViewById(R.id.video_black_layer);
        mTitleTxt = view.findViewById(R.id.video_title_txt);
        mSubtitleTxt = view.findViewById(R.id.video_subtitle_text);
        mLockBtn = view.findViewById(R.id.video_lock_btn);

        view.findViewById(R.id.video_home_btn).setOnClickListener(v -> {
            SoundManager.playSound(R.raw.click_sound);
            homeIconPressed();
        });
        view.findViewById(R.id.video_next_btn).setOnClickListener(v -> {
            SoundManager.playSound(R.raw.standard_button_click);
            // The count is taken before switching, because playVideoAt resets mWatchedDuration for
            // the new video.
            recordWatchCount(false);
            playNext();
        });
        view.findViewById(R.id.video_previous_btn).setOnClickListener(v -> {
            SoundManager.playSound(R.raw.standard_button_click);
            recordWatchCount(false);
            // Wraps backwards: with five videos, previous from position 0 plays position 4. With
            // an empty list the index is -1, but playVideoAt returns on an empty list before using
            // it.
            playVideoAt(mCurrentPos > 0 ? mCurrentPos - 1 : mVideoList.size() - 1);
        });
        mLockBtn.setOnClickListener(v -> onLockClicked());
        // In full screen the controller stays hidden; a tap on the video leaves full screen.
        mPlayerView.setOnClickListener(v -> {
            if (mIsFullScreen) {
                toggleFullScreen();
            } else {
                mController.show();
            }
        });

        // The list is read first so that filtering and the position lookup below both work on it.
        Bundle bundle = getArguments();
        if (bundle != null) {
            if (bundle.getStringArrayList(VideoPlayerActivity.VP_PLAYLIST_KEY) != null)
                mVideoList = new ArrayList<>(bundle.getStringArrayList(VideoPlayerActivity.VP_PLAYLIST_KEY));
            mPlayingFrom = bundle.getString(VideoPlayerActivity.VP_PLAYING_FROM_KEY, "");
        }
        // Filtering comes before the position lookup so the index refers to the filtered list.
        filterVideoList();
        String videoId = bundle != null ? bundle.getString(VideoPlayerActivity.VP_VIDEO_ID_KEY) : null;
        // indexOf gives -1 when the chosen id was filtered out or is missing, and Math.max turns
        // that into 0, so the first remaining video plays instead.
        mCurrentPos = AppUtils.isNullOrEmpty(videoId) ? 0 : Math.max(0, mVideoList.indexOf(videoId));
        AppState.mCurrentSessionPlayerCalled = true;

        // ExoPlayer's own controller is turned off; VideoControllerView, placed in the anchor,
        // takes its place.
        mPlayerView.setUseController(false);
        mPlayerWrapper = new PlayerWrapper(getActivity(), mPlayerView);
        mPlayerWrapper.setCallBackListener(this);
        exoPlayer = mPlayerWrapper.getExoPlayer();

        mController = new VideoControllerView(getActivity(), this);
        mController.setMediaPlayer(this);
        // The controller spans the device width and 15% of its height, for example 288 px on a
        // 1920 px tall screen.
        mController.setAnchorView(this, mControllerAnchor, DeviceConfig.Width, (int) (DeviceConfig.Height * 0.15f));

        // Cast is set up before the first playVideoAt, so a session that is already running
        // receives the video at once.
        initCast();
        if (bundle != null && bundle.getStringArrayList(VideoPlayerActivity.VP_PLAYLIST_KEY) == null
                && bundle.getBoolean(VideoPlayerActivity.VP_RECOMMENDED_LIST_KEY) && !AppUtils.isNullOrEmpty(videoId)) {
            // A category's video comes without a list: the list is made from the chosen video.
            new RecommendedVideosTask(this).execute(videoId,
                    bundle.getString(VideoPlayerActivity.VP_PROPERTY_LANGUAGE_KEY, ActiveUserType.getLanguage()));
        } else {
            // Plays the position found above; an empty list leaves the player idle.
            playVideoAt(mCurrentPos);
        }
        // Starts the subtitle loop, which posts itself again on every run until onDestroyFunction
        // removes it.
        mUiHandler.postDelayed(mSubtitleTick, SUBTITLE_TICK_MS);

        if (getActivity() instanceof OnViewCreatedListener)
            ((OnViewCreatedListener) getActivity()).onVideoFragmentViewCreated();
        return view;
    }

    // ---- the list

    /**
     * A user without a subscription plays only the free videos, as CategoryFragment filters them;
     * the videos the parent hid are never played.
     */
    private void filterVideoList() {
        if (!ActiveUserType.isSubscribedUser()) {
            // retainAll keeps the list's own order and drops every id missing from the free list.
            mVideoList.retainAll(AppDataStore.getInstance().getmOnlyForFreeUserVideoList());
        }
        // Works in place on mVideoList, after the free-user filter.
        LockedVideoFilter.INSTANCE.removeLockedVideos(mVideoList);
    }

    /**
     * After another screen (subscription, parental gate, push) the list is filtered again for the
     * current user and the current video goes on, or the first one when it is gone.
     */
    public void refreshVideoList() {
        filterVideoList();
        // When filtering leaves nothing to play, the player is left through homeIconPressed, which
        // also records the watch count.
        if (mVideoList.isEmpty()) {
            homeIconPressed();
            return;
        }
        // -1 means the current video was filtered out: its count is recorded and the list starts
        // again from 0. Otherwise only the position is updated and playback resumes or stays
        // paused as before, without reloading.
        int position = mVideoList.indexOf(mCurrentVideoId);
        if (position < 0) {
            recordWatchCount(false);
            playVideoAt(0);
        } else {
            mCurrentPos = position;
            onPlayerStateUsingPlayModeFlag();
        }
    }

    /** A local notification's videos replace the list, and the first of them plays. */
    public void refreshLocalNotifyVideoList(ArrayList<String> videoIDList, boolean needToTrack) {
        // Copied, because filterVideoList changes mVideoList in place and so would otherwise
        // change the caller's list.
        mVideoList = new ArrayList<>(videoIDList);
        filterVideoList();
        // An empty filtered list returns without tracking or switching videos.
        if (mVideoList.isEmpty())
            return;
        if (needToTrack) {
            AnalyticsTracker.Companion.getInstance()
                    .setEventName("Play_Action")
                    .setId(mVideoList.get(0))
                    .setCategory(ActiveUserType.getLanguage())
                    .setVariant("LocalNotification")
                    .startTracking();
        }
        // The video that was playing is counted before the first notification video replaces it.
        recordWatchCount(false);
        playVideoAt(0);
    }

    /** The recommended list, the chosen video first. */
    @Override
    public void RecommendedValues(ArrayList<String> data) {
        // A result arriving after the fragment is detached, or a null result, is dropped.
        if (getActivity() == null || data == null)
            return;
        mVideoList = new ArrayList<>(data);
        filterVideoList();
        playVideoAt(0);
    }

    private void playNext() {
        // Nothing to play on an empty list.
        if (mVideoList.isEmpty())
            return;
        // After the last video the list starts again from the first.
        playVideoAt(mCurrentPos + 1 < mVideoList.size() ? mCurrentPos + 1 : 0);
    }

    /**
     * Needs a position within mVideoList. When no property exists for the id, only the position
     * and id change and playback stays as it was.
     */
    private void playVideoAt(int position) {
        if (mVideoList.isEmpty() || getActivity() == null)
            return;
        mCurrentPos = position;
        mCurrentVideoId = mVideoList.get(position);
        CategoryProperty property = AppDataStore.getInstance().getVideoPropertyList(mCurrentVideoId);
        if (property == null)
            return;
        Logger.log(TAG, "playVideoAt " + position + " " + mCurrentVideoId);
        // The display name is also given to the activity's shared playing state.
        VideoPlayerActivity.PlayingMediaState.setPlayingVideoName(property.getmDisplayName());
        // Title is the playing-from label, two spaces, then the display name.
        mTitleTxt.setText(mPlayingFrom + "  " + property.getmDisplayName());
        // The watch counter and the controller's timer start afresh for the new video.
        mWatchedDuration = 0;
        mController.resetMediaPlayerTimer();

        String source;
        // A stored file for the video's URL means the downloaded copy is played, otherwise the
        // stream.
        if (PlistManager.getInstance().IsFileExist(getActivity(), property.getmVideoUrl())) {
            // The stored copy is encrypted; LocalHTTPServer decrypts it while it serves it.
            source = getLocalServerUrl(getLocalServer("localhost"),
                    AppDataStore.getInstance().getVideoPath(getActivity(), mCurrentVideoId));
            PlaybackState.getInstance().setIsStreamingUrl(false);
        } else {
            // The quality base with the video's relative URL appended.
            source = getStreamingBaseUrl() + property.getmVideoUrl();
            PlaybackState.getInstance().setIsStreamingUrl(true);
        }
        // Subtitles load whether or not the video can start below.
        loadSubtitles(property);

        // A stream while offline stops here, covered and paused, before anything is loaded;
        // setNetworkChangedListener loads it again when the network returns.
        if (PlaybackState.getInstance().isStreamingUrl()
                && !NetworkInfoHelper.getInstance().checkInternetConnection(getActivity())) {
            mIsStreamStopped = true;
            setBlackLayer(true);
            return;
        }
        mIsStreamStopped = false;
        setBlackLayer(false);
        // Streaming progress stays true until OnPlayerStateReady clears it; a downloaded video
        // never sets it.
        PlaybackState.getInstance().setIsStreamingProgress(PlaybackState.getInstance().isStreamingUrl());
        PlaybackState.getInstance().setIsPlayMode(true);
        // A connected receiver takes priority over the local player; for a downloaded video
        // loadRemoteMedia builds its own URL.
        if (isCasting()) {
            loadRemoteMedia(property, source);
        } else if (source != null) {
            mPlayerWrapper.setVideoSourcePath(getActivity(), source, false);
            // Recorded only for a local load, so position carry-over applies only to the video
            // actually in the player.
            mLoadedVideoId = mCurrentVideoId;
            if (mController.mPauseButton != null)
                mController.setPauseIcon();
        }
        // Runs after loading so the new video can be paused before the subscription screen opens.
        showSubscriptionInterrupt();
    }

    /**
     * A user without a subscription is shown the subscription screen when the video at the list's
     * second position starts, once per video while the player is open.
     */
    private void showSubscriptionInterrupt() {
        // Position 1 is the second entry. The id is added before navigating, so coming back and
        // starting position 1 again does not open the screen a second time.
        if (ActiveUserType.isSubscribedUser() || mCurrentPos != 1
                || AppDataStore.getInstance().mSecondPosShowedList.contains(mCurrentVideoId))
            return;
        AppDataStore.getInstance().mSecondPosShowedList.add(mCurrentVideoId);
        // Only play-when-ready is cleared; play mode stays true, so onResume starts the video
        // again on return.
        exoPlayer.setPlayWhenReady(false);
        NavigationManager.getInstance().setSubscriptionActivity(getActivity(), true);
    }

    /**
     * The base of the quality chosen in the settings: SD (the default, stored on first use), HD or
     * LD, as CategoryFragment picks it.
     */
    private String getStreamingBaseUrl() {
        String quality = PreferenceData.getInstance().getStringData(ConstantKey.SAVED_VIDEO_QUALITY_KEY);
        // Null when no quality has been stored yet.
        if (quality == null) {
            quality = ConstantKey.SAVE_VIDEO_QUALITY_SD;
            PreferenceData.getInstance().setStringData(ConstantKey.SAVED_VIDEO_QUALITY_KEY, quality);
        }
        // Any value other than HD or LD, SD included, uses the mobile base.
        switch (quality) {
            case ConstantKey.SAVE_VIDEO_QUALITY_HD:
                return AppDataStore.getInstance().getmBaseTabVideoUrl();
            case ConstantKey.SAVE_VIDEO_QUALITY_LD:
                return AppDataStore.getInstance().getmBaseLowQualityUrl();
            default:
                return AppDataStore.getInstance().getmBaseMobileVideoUrl();
        }
    }

    /**
     * Created once and reused: after the first call the address argument is ignored, which is why
     * loadRemoteMedia stops the server before asking for one on another address.
     */
    private LocalHTTPServer getLocalServer(String address) {
        if (mLocalServer == null) {
            mLocalServer = new LocalHTTPServer(address);
            mLocalServer.start();
        }
        return mLocalServer;
    }

    /**
     * Returns null when the server cannot make a URL for the file, after logging the error.
     */
    private String getLocalServerUrl(LocalHTTPServer server, String path) {
        try {
            return server.getUrl(path, PlistManager.VIDEO_KEY, PlistManager.VIDEO_KEY);
        } catch (IOException e) {
            Logger.error(TAG, "getLocalServerUrl", e);
            return null;
        }
    }

    // ---- watch counts

    /**
     * Counts the play of the current video in the watch-count database (off the main thread, as
     * Room wants it); a video watched for less than a second is not counted.
     */
    private void recordWatchCount(boolean fullWatch) {
        if (mCurrentVideoId == null || exoPlayer == null)
            return;
        // Larger of the accumulated seconds and the player position in whole seconds; for example
        // position 12,750 ms gives 12, and with 15 accumulated the result is 15.
        final long watched = Math.max(mWatchedDuration, exoPlayer.getCurrentPosition() / 1000);
        final String videoId = mCurrentVideoId;
        final int fullWatchCount = fullWatch ? 1 : 0;
        // Reset before the zero check, so the same seconds cannot be counted twice.
        mWatchedDuration = 0;
        if (watched <= 0)
            return;
        // The analytics event carries the same seconds as the database row.
        AnalyticsTracker.Companion.getInstance()
                .setEventName("Videos_Watched_History")
                .setId(videoId)
                .setCategory(ActiveUserType.getLanguage())
                .setSource(mPlayingFrom)
                .setMedium(getMedium())
                .setValue(watched)
                .startTracking();
        // The id, seconds and flag are captured in finals, so the background insert uses these
        // values even if the current video changes meanwhile.
        new Thread(() -> WatchCountUpdater.insertData(videoId, watched, fullWatchCount)).start();
    }

    private String getMedium() {
        // Follows the flag set by the last playVideoAt.
        return PlaybackState.getInstance().isStreamingUrl() ? "Streaming" : "Downloaded";
    }

    @Override
    public void onStart() {
        super.onStart();
        // Back in the player: the watch data kept for a closed app is counted here instead.
        PreferenceData.getInstance().removeKey(ConstantKey.BG_FROM_VP_AND_CLR_THE_APP);
    }

    @Override
    public void onStop() {
        super.onStop();
        // Kept for HomeActivity, which counts it on the next start if the app is closed meanwhile.
        if (mCurrentVideoId != null && exoPlayer != null) {
            // Same seconds as recordWatchCount, but mWatchedDuration is not reset here, since the
            // video may go on after onStart.
            long watched = Math.max(mWatchedDuration, exoPlayer.getCurrentPosition() / 1000);
            // Stored as JSON with a full-watch value of 0; onStart removes it when the player is
            // shown again.
            PreferenceData.getInstance().setStringData(ConstantKey.BG_FROM_VP_AND_CLR_THE_APP,
                    new Gson().toJson(new RecommendedVideo.WatchDataFromQuitApp(mCurrentVideoId, watched, 0,
                            ActiveUserType.getLanguage(), mPlayingFrom, getMedium())));
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // While casting the receiver keeps playing when this screen is paused.
        if (exoPlayer != null && !isCasting())
            exoPlayer.setPlayWhenReady(false);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Restores play or pause as PlaybackState last left it.
        onPlayerStateUsingPlayModeFlag();
    }

    // ---- subtitles

    /**
     * The subtitle file lies beside the downloaded video (DownloadVideoTask fetches it there); for a
     * stream it is fetched into the cache from the SRT folder of the 270p base.
     */
    private void loadSubtitles(CategoryProperty property) {
        // Cleared first, so a line of the previous video never shows on the new one, even when
        // loading fails.
        mSubtitleTimes.clear();
        mSubtitleLines.clear();
        mSubtitleTxt.setText("");
        final String subtitleName = property.getSubtitleUrl();
        if (AppUtils.isNullOrEmpty(subtitleName) || getActivity() == null)
            return;
        // Captured so a result that arrives after the video has changed can be discarded.
        final String videoId = mCurrentVideoId;
        final File stored = new File(PlistManager.getInstance().getOriginalVideoDir(getActivity()), subtitleName);
        final File cacheDir = new File(getActivity().getCacheDir(), "Subtitles");
        // The file check, download and read run off the main thread.
        new Thread(() -> {
            File file = stored;
            if (!file.exists()) {
                String url = AppDataStore.getInstance().getmBaseLowQualityUrl();
                // Without a low-quality base there is no subtitle URL, so no subtitles.
                if (url == null)
                    return;
                // The URL is the low-quality base with "270p" replaced by "SRT", followed by the
                // subtitle name; run is called directly, so the download finishes on this thread
                // before the file check below.
                new SubtitleDownloader(url.replace("270p", "SRT") + subtitleName, cacheDir).run();
                file = new File(cacheDir, subtitleName);
            }
            // A failed download leaves no file, and the video plays without subtitles.
            if (!file.exists())
                return;
            try {
                String srt = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
                // Parsing is posted to the main thread, where the tick reads the lists.
                mUiHandler.post(() -> {
                    if (videoId.equals(mCurrentVideoId))
                        parseSubtitles(srt);
                });
            } catch (IOException e) {
                Logger.error(TAG, "loadSubtitles", e);
            }
        }).start();
    }

    /** SRT blocks: a number, "start --> end", then the lines of text up to a blank line. */
    private void parseSubtitles(String srt) {
        mSubtitleTimes.clear();
        mSubtitleLines.clear();
        // Carriage returns are removed so CRLF files split too; blocks are separated by blank
        // lines, which may contain whitespace.
        for (String block : srt.replace("\r", "").split("\n\\s*\n")) {
            Matcher matcher = SRT_TIME.matcher(block);
            // A block without a timing line, such as trailing text, is skipped.
            if (!matcher.find())
                continue;
            long start = toMillis(matcher, 1);
            long end = toMillis(matcher, 5);
            // The text is everything after the timing match, trimmed; a cue of several lines keeps
            // its inner newlines.
            String text = block.substring(matcher.end()).trim();
            mSubtitleTimes.add(new long[]{start, end});
            mSubtitleLines.add(text);
        }
    }

    /**
     * Computes ((h * 60 + m) * 60 + s) * 1000 + ms from four consecutive groups; "00:01:02,500"
     * gives ((0 * 60 + 1) * 60 + 2) * 1000 + 500 = 62,500. The millisecond digits are added as
     * written.
     */
    private static long toMillis(Matcher matcher, int group) {
        return ((Long.parseLong(matcher.group(group)) * 60 + Long.parseLong(matcher.group(group + 1))) * 60
                + Long.parseLong(matcher.group(group + 2))) * 1000 + Long.parseLong(matcher.group(group + 3));
    }

    private final Runnable mSubtitleTick = new Runnable() {
        @Override
        public void run() {
            if (exoPlayer != null) {
                // While casting the receiver's position is used, since the local player is paused
                // then.
                long position = isCasting() ? mCastSession.getRemoteMediaClient().getApproximateStreamPosition()
                        : exoPlayer.getCurrentPosition();
                if (isCasting())
                    PlaybackState.getInstance().setRemoteVideoCurrentPos(position);
                String line = "";
                // The first cue whose start and end, both inclusive, contain the position wins;
                // with no match the line is empty and the text clears.
                for (int i = 0; i < mSubtitleTimes.size(); i++) {
                    if (position >= mSubtitleTimes.get(i)[0] && position <= mSubtitleTimes.get(i)[1]) {
                        line = mSubtitleLines.get(i);
                        break;
                    }
                }
                // The text view is set only when the line changes, not on every tick.
                if (!line.contentEquals(mSubtitleTxt.getText()))
                    mSubtitleTxt.setText(line);
            }
            // Posted again even while exoPlayer is null; only onDestroyFunction ends the loop.
            mUiHandler.postDelayed(this, SUBTITLE_TICK_MS);
        }
    };

    // ---- PlayerManager.PlayerStateListener

    @Override
    public void OnPlayerStateReady() {
        // Loading has finished, so the streaming-progress flag is cleared and the known duration
        // recorded.
        PlaybackState.getInstance().setIsStreamingProgress(false);
        PlaybackState.getInstance().setPlayingVideoDuration(exoPlayer.getDuration());
        // In full screen the controller stays hidden.
        if (!mIsFullScreen)
            mController.show();
    }

    @Override
    public void OnPlayerStateEnd() {
        // A video that ran to its end counts as watched in full.
        mWatchedDuration = Math.max(mWatchedDuration, exoPlayer.getDuration() / 1000);
        // Recorded with the full-watch flag, then playNext moves on, wrapping to the first video
        // after the last.
        recordWatchCount(true);
        playNext();
    }

    @Override
    public void OnPlayerStateBuffering() {
    }

    @Override
    public void OnPlayerStateIdle() {
    }

    // ---- what the activity calls

    public void homeIconPressed() {
        // The count is taken before NavigationManager is given the player's result code.
        recordWatchCount(false);
        NavigationManager.getInstance().setActivityResult(getActivity(), ConstantKey.PLAYER_SCREEN_RESULT_CODE);
    }

    public void pause() {
        // Play mode false keeps onResume and onPlayerStateUsingPlayModeFlag from starting the
        // video again.
        PlaybackState.getInstance().setIsPlayMode(false);
        if (exoPlayer != null) {
            if (isCasting())
                mCastSession.getRemoteMediaClient().pause();
            else
                exoPlayer.setPlayWhenReady(false);
        }
        // The icon changes only once the controller has created its pause button.
        if (mController != null && mController.mPauseButton != null)
            mController.setPlayIcon();
    }

    /** The power key pauses the video until the user starts it again. */
    public void SetPowerButtonPressed() {
        // Screen pause makes onPlayerStateUsingPlayModeFlag pause even while play mode is true;
        // only start clears it.
        PlaybackState.getInstance().setIsScreenPause(true);
        pause();
    }

    /** Plays or pauses as the user last left it (PlaybackState's play mode). */
    public void onPlayerStateUsingPlayModeFlag() {
        // A stopped stream waits for setNetworkChangedListener instead.
        if (exoPlayer == null || mIsStreamStopped)
            return;
        if (PlaybackState.getInstance().isPlayMode() && !PlaybackState.getInstance().isScreenPause())
            start();
        else
            pause();
    }

    /** Covers the video while it cannot play (a stream while offline) and pauses it. */
    public void setBlackLayer(boolean show) {
        if (mBlackLayer == null)
            return;
        mBlackLayer.setVisibility(show ? View.VISIBLE : View.GONE);
        // Hiding the layer does not restart playback; callers start it themselves.
        if (show && exoPlayer != null)
            exoPlayer.setPlayWhenReady(false);
    }

    /**
     * Offline, a stream stops; back online, a stopped stream is loaded again from where it was. A
     * downloaded video plays on either way.
     */
    public void setNetworkChangedListener(boolean isNetwork) {
        // Network changes matter only for a streamed video.
        if (!PlaybackState.getInstance().isStreamingUrl())
            return;
        if (!isNetwork) {
            mIsStreamStopped = true;
            if (exoPlayer != null)
                exoPlayer.setPlayWhenReady(false);
        } else if (mIsStreamStopped) {
            mIsStreamStopped = false;
            // The reload leaves the video paused, and start then plays it.
            ReSetCurrentVideoSource();
            start();
        }
    }

    /** Loads the current video again at its position, paused. */
    public void ReSetCurrentVideoSource() {
        if (exoPlayer == null)
            return;
        // The position is kept only when the loaded video is the current one; otherwise it starts
        // from 0.
        long position = mLoadedVideoId != null && mLoadedVideoId.equals(mCurrentVideoId)
                ? exoPlayer.getCurrentPosition() : 0;
        playVideoAt(mCurrentPos);
        // Seeks after the reload, since loading a source starts from its beginning.
        exoPlayer.seekTo(position);
        pause();
    }

    /** The parental gate answered the unlock request. */
    public void parentalResult(boolean passed) {
        // A failed gate leaves the lock on.
        if (passed)
            setLock(false);
    }

    public void onDestroyFunction() {
        // The tick is stopped first, then the Cast listener, controller and player are released,
        // exoPlayer is cleared so later calls return early, and the local server is stopped.
        mUiHandler.removeCallbacks(mSubtitleTick);
        if (mCastContext != null)
            mCastContext.getSessionManager().removeSessionManagerListener(mSessionManagerListener, CastSession.class);
        if (mController != null)
            mController.destroy();
        if (mPlayerWrapper != null)
            mPlayerWrapper.releasePlayer();
        exoPlayer = null;
        if (mLocalServer != null) {
            mLocalServer.stop();
            mLocalServer = null;
        }
    }

    // ---- the lock

    /** Locking is free; unlocking asks the parental gate first. */
    private void onLockClicked() {
        SoundManager.playSound(R.raw.standard_button_click);
        if (isLockEnabled)
            NavigationManager.getInstance().setParentalActivity(getActivity(), false, 0);
        else
            setLock(true);
    }

    private void setLock(boolean lock) {
        isLockEnabled = lock;
        // The controller is dimmed and stops taking input while locked.
        mController.setAlpha(lock);
        mController.setEnabled(!lock);
        int visibility = lock ? View.INVISIBLE : View.VISIBLE;
        // Needs the fragment's view to exist.
        getView().findViewById(R.id.video_home_btn).setVisibility(visibility);
        getView().findViewById(R.id.video_next_btn).setVisibility(visibility);
        getView().findViewById(R.id.video_previous_btn).setVisibility(visibility);
    }

    // ---- VideoControllerView.MediaPlayerControl

    @Override
    public void start() {
        if (exoPlayer == null)
            return;
        // Start clears the power-key pause and sets play mode, so a later onResume plays as well.
        PlaybackState.getInstance().setIsScreenPause(false);
        PlaybackState.getInstance().setIsPlayMode(true);
        // While casting the receiver plays and the local player stays paused.
        if (isCasting())
            mCastSession.getRemoteMediaClient().play();
        else
            exoPlayer.setPlayWhenReady(true);
        if (mController != null && mController.mPauseButton != null)
            mController.setPauseIcon();
    }

    @Override
    public int getDuration() {
        // Milliseconds narrowed to int for the controller.
        return exoPlayer == null ? 0 : (int) exoPlayer.getDuration();
    }

    @Override
    public int getCurrentPosition() {
        return exoPlayer == null ? 0 : (int) exoPlayer.getCurrentPosition();
    }

    @Override
    public void seekTo(int pos) {
        if (exoPlayer != null)
            exoPlayer.seekTo(pos);
    }

    @Override
    public boolean isPlaying() {
        // Reports play-when-ready, so a video that is buffering with playback requested counts as
        // playing.
        return exoPlayer != null && exoPlayer.getPlayWhenReady();
    }

    @Override
    public int getBufferPercentage() {
        return exoPlayer == null ? 0 : exoPlayer.getBufferedPercentage();
    }

    @Override
    public boolean canPause() {
        return true;
    }

    @Override
    public boolean isFullScreen() {
        return mIsFullScreen;
    }

    /** Full screen shows the video alone. */
    @Override
    public void toggleFullScreen() {
        // The header and controller are hidden together in full screen and shown again when it
        // ends.
        mIsFullScreen = !mIsFullScreen;
        mHeaderLyt.setVisibility(mIsFullScreen ? View.GONE : View.VISIBLE);
        if (mIsFullScreen)
            mController.hide();
        else
            mController.show();
    }

    /** The quality menu: the choice becomes the settings' quality and the stream restarts on it. */
    @Override
    public void qualitySettings(int xOffset) {
        PopupMenu menu = new PopupMenu(getActivity(), mController.mQualitySettingsButton);
        // Item ids 0, 1 and 2 are indexes into the qualities array below: LD, SD, HD.
        menu.getMenu().add(0, 0, 0, R.string.pref_manage_quality_item_ld);
        menu.getMenu().add(0, 1, 1, R.string.pref_manage_quality_item_sd);
        menu.getMenu().add(0, 2, 2, R.string.pref_manage_quality_item_hd);
        menu.setOnMenuItemClickListener((MenuItem item) -> {
            String[] qualities = {ConstantKey.SAVE_VIDEO_QUALITY_LD, ConstantKey.SAVE_VIDEO_QUALITY_SD,
                    ConstantKey.SAVE_VIDEO_QUALITY_HD};
            PreferenceData.getInstance().setStringData(ConstantKey.SAVED_VIDEO_QUALITY_KEY, qualities[item.getItemId()]);
            // Only a stream reloads on the new base; a downloaded video plays on unchanged.
            if (PlaybackState.getInstance().isStreamingUrl()) {
                ReSetCurrentVideoSource();
                start();
            }
            return true;
        });
        menu.show();
    }

    @Override
    public void updateWatchDuration(long duration) {
        // Keeps the largest report, so a seek backwards never lowers the count.
        mWatchedDuration = Math.max(mWatchedDuration, duration);
    }

    @Override
    public void seekBarStartTracking(SeekBar seekBar) {
    }

    /** While casting, the drag seeks the receiver. */
    @Override
    public void seekBarStopTracking(SeekBar seekBar) {
        if (isCasting()) {
            RemoteMediaClient client = mCastSession.getRemoteMediaClient();
            // Progress is taken as thousandths of the stream: 500 on a 60,000 ms stream seeks to
            // 30,000 ms.
            client.seek(client.getStreamDuration() * seekBar.getProgress() / 1000L);
        }
    }

    // ---- VideoControllerView.PlayerAnchorListener

    @Override
    public void FooterHeadShow() {
        // In full screen the header stays hidden.
        if (!mIsFullScreen)
            mHeaderLyt.setVisibility(View.VISIBLE);
    }

    @Override
    public void FooterHeadHide() {
        mHeaderLyt.setVisibility(View.GONE);
    }

    // ---- casting

    private void initCast() {
        try {
            mCastContext = CastContext.getSharedInstance(getActivity());
            // The route button is in the header.
            CastButtonFactory.setUpMediaRouteButton(getActivity(), mHeaderLyt.findViewById(R.id.id_media_route_button));
            mCastContext.getSessionManager().addSessionManagerListener(mSessionManagerListener, CastSession.class);
            // A session that is already running is picked up, so playback goes to the receiver.
            mCastSession = mCastContext.getSessionManager().getCurrentCastSession();
        } catch (RuntimeException e) {
            // Without Google Play services there is no casting; the video plays here.
            Logger.log(TAG, "initCast " + e);
            mCastContext = null;
        }
    }

    private boolean isCasting() {
        // All three must hold before any call goes to the receiver.
        return mCastSession != null && mCastSession.isConnected() && mCastSession.getRemoteMediaClient() != null;
    }

    /**
     * The receiver fetches a stream from its URL; a downloaded video it fetches from LocalHTTPServer
     * on this device's Wi-Fi address.
     */
    private void loadRemoteMedia(CategoryProperty property, String source) {
        // For a downloaded video the server is restarted on the Wi-Fi address, because
        // getLocalServer keeps the address it was first started with.
        if (!PlaybackState.getInstance().isStreamingUrl()) {
            if (mLocalServer != null) {
                mLocalServer.stop();
                mLocalServer = null;
            }
            WifiManager wifiManager = (WifiManager) getActivity().getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            // The IPv4 address from WifiManager as a dotted string.
            String address = Formatter.formatIpAddress(wifiManager.getConnectionInfo().getIpAddress());
            source = getLocalServerUrl(getLocalServer(address),
                    AppDataStore.getInstance().getVideoPath(getActivity(), mCurrentVideoId));
        }
        MediaMetadata metadata = new MediaMetadata(MediaMetadata.MEDIA_TYPE_MOVIE);
        metadata.putString(MediaMetadata.KEY_TITLE, property.getmDisplayName());
        metadata.putString(MediaMetadata.KEY_SUBTITLE, ConstantKey.CAST_SUBTITLE);
        MediaInfo mediaInfo = new MediaInfo.Builder(source)
                .setStreamType(MediaInfo.STREAM_TYPE_BUFFERED)
                .setContentType("video/mp4")
                .setMetadata(metadata)
                .build();
        // The local player pauses while the receiver plays.
        exoPlayer.setPlayWhenReady(false);
        VideoPlayerActivity.PlayingMediaState.setIsRemoteMediaAvailable(true);
        // The receiver starts at the local position when the same video is loaded locally,
        // otherwise at 0, and plays as soon as it has loaded.
        mCastSession.getRemoteMediaClient().load(new MediaLoadRequestData.Builder()
                .setMediaInfo(mediaInfo)
                .setAutoplay(true)
                .setCurrentTime(mLoadedVideoId != null && mLoadedVideoId.equals(mCurrentVideoId)
                        ? exoPlayer.getCurrentPosition() : 0)
                .build());
    }

    /**
     * Only started and resumed sessions, and ended or failed ones, change playback; the other
     * callbacks do nothing.
     */
    private final SessionManagerListener<CastSession> mSessionManagerListener = new SessionManagerListener<CastSession>() {
        @Override
        public void onSessionStarted(@NonNull CastSession session, @NonNull String sessionId) {
            onCastConnected(session);
        }

        @Override
        public void onSessionResumed(@NonNull CastSession session, boolean wasSuspended) {
            onCastConnected(session);
        }

        @Override
        public void onSessionEnded(@NonNull CastSession session, int error) {
            onCastDisconnected();
        }

        @Override
        public void onSessionStartFailed(@NonNull CastSession session, int error) {
            onCastDisconnected();
        }

        @Override
        public void onSessionResumeFailed(@NonNull CastSession session, int error) {
            onCastDisconnected();
        }

        @Override
        public void onSessionEnding(@NonNull CastSession session) {
        }

        @Override
        public void onSessionResuming(@NonNull CastSession session, @NonNull String sessionId) {
        }

        @Override
        public void onSessionStarting(@NonNull CastSession session) {
        }

        @Override
        public void onSessionSuspended(@NonNull CastSession session, int reason) {
        }
    };

    /**
     * A stream is cast from its quality URL; for a downloaded video a null source makes
     * loadRemoteMedia build the local-server URL.
     */
    private void onCastConnected(CastSession session) {
        mCastSession = session;
        CategoryProperty property = AppDataStore.getInstance().getVideoPropertyList(mCurrentVideoId);
        if (property != null && PlaybackState.getInstance().isStreamingUrl())
            loadRemoteMedia(property, getStreamingBaseUrl() + property.getmVideoUrl());
        else if (property != null)
            loadRemoteMedia(property, null);
    }

    /** Back from the receiver, the video goes on here from where it was. */
    private void onCastDisconnected() {
        mCastSession = null;
        VideoPlayerActivity.PlayingMediaState.setIsRemoteMediaAvailable(false);
        if (exoPlayer != null) {
            // Continues from the position the subtitle tick last took from the receiver; start
            // then clears any pause flags.
            exoPlayer.seekTo(PlaybackState.getInstance().getRemoteVideoCurrentPos());
            start();
        }
    }
}
