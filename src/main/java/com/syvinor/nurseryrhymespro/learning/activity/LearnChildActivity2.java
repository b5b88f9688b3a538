/*
 * Activity that lists learning packs in groups. On creation it restores saved state, optionally
 * plays an intro video with a separate synced sound track, and asks a view model for the pack
 * groups and background colors; the vertical recycler is filled once the groups arrive. Tapping a
 * pack opens one of five places: the subscription screen, a write, snow or find-game activity, or
 * a generic pack screen. The choice depends on free status, pack type and whether the first
 * activity's files exist on disk. The intro ends when the title animation leads to
 * postEnterAnimation, which fades the header in and finally marks the intro finished and fires any
 * timer event held back during it. A runtime flag decides whether playback is tied to
 * onResume/onPause or to onStart/onStop.
 */
package com.syvinor.nurseryrhymespro.learning.activity;

import listener.ItemClickListener;

import notification.LocalNotificationHelper;

import state.AppState;

import logging.Logger;

import common.RuntimeFlags;

import app.layout.AnalyticsTracker;

import app.layout.DisplayHelper;

import app.layout.LayoutHelper;

import app.layout.NavigationManager;

import migration.PackMigrationLoader;

import app.resources.ViewIds;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.View;
import android.view.ViewPropertyAnimator;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.syvinor.nurseryrhymespro.R;
import com.syvinor.nurseryrhymespro.activity.AppBaseActivity;
import com.syvinor.nurseryrhymespro.coloringbook.customview.CommonHeaderView;
import com.syvinor.nurseryrhymespro.customview.CommonHeaderBlur;
import com.syvinor.nurseryrhymespro.customview.ProgressWheel;
import com.syvinor.nurseryrhymespro.games.Utility.SoundManager;
import com.syvinor.nurseryrhymespro.games.Utility.ViewVisibilityUtils;
import com.syvinor.nurseryrhymespro.learning.adapter.OrientationAwareRecyclerView;
import com.syvinor.nurseryrhymespro.learning.adapter.NestedRowAdapter;
import com.syvinor.nurseryrhymespro.learning.adapter.ScrollStateHolder;
import com.syvinor.nurseryrhymespro.learning.customview.LearningTitleAnimView;
import com.syvinor.nurseryrhymespro.learning.customview.ZoomPlayerView_v2;
import com.syvinor.nurseryrhymespro.learning.manager.LearnActivityConfig;
import com.syvinor.nurseryrhymespro.learning.model.LActFindGameObj;
import com.syvinor.nurseryrhymespro.learning.model.LActWriteObj;
import com.syvinor.nurseryrhymespro.learning.model.LearnActivityObj;
import com.syvinor.nurseryrhymespro.learning.model.LearnPackObj;
import com.syvinor.nurseryrhymespro.learning.model.LearningAnalyticsTempData;
import com.syvinor.nurseryrhymespro.learning.service.FileDownloadService;
import com.syvinor.nurseryrhymespro.learning.util.PackUtil;
import com.syvinor.nurseryrhymespro.learning.viewmodel.LearningPackViewModel;
import com.syvinor.nurseryrhymespro.model.AppDataStore;
import com.syvinor.nurseryrhymespro.nativejnibridge.JniBitmapHolder;
import com.syvinor.nurseryrhymespro.roomdb.progressreportdb.ProgressReportScheduler;
import com.syvinor.nurseryrhymespro.service.SoundService;
import com.syvinor.nurseryrhymespro.user.ActiveUserType;
import com.syvinor.nurseryrhymespro.utility.AppUtils;
import com.syvinor.nurseryrhymespro.utility.MusicPlayerManager;
import com.syvinor.nurseryrhymespro.utility.PreferenceData;
import com.syvinor.nurseryrhymespro.utility.DeviceConfig;
import com.syvinor.nurseryrhymespro.utility.NetworkInfoHelper;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.ui.StyledPlayerView;

import packs.PackGroup;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Ref;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * The activity is its own item-click listener, loader callbacks, header callback, title
 * enter-animation callback and video playback callback, so all of these events end up in the
 * methods below.
 */
public final class LearnChildActivity2 extends AppBaseActivity implements ItemClickListener<LearnPackObj>, LoaderManager.LoaderCallbacks<Object>, CommonHeaderView.HeaderCallback, LearningTitleAnimView.EnterAnimationCallback, CommonHeaderBlur.HeaderCallback, ZoomPlayerView_v2.PlaybackCallback {
    /**
     * Bundle key written in onSaveInstanceState and read back in initSavedState, so a recreated
     * activity knows whether the intro has already finished.
     */
    public static final String PARAM_IS_VIDEO_ANIMATION_FINISHED = "com.syvinor.nurseryrhymespro.isVideoAnimationFinished";
    /**
     * Companion holds no members besides its constructors.
     */
    public static final Companion Companion = new Companion(null);
    /**
     * Created only in initChildModule, which runs when pack groups arrive; it is replaced each
     * time a new group list is delivered.
     */
    private NestedRowAdapter mAdapter;
    /**
     * Snapshot of the base learning URL taken in init; it is saved in onSaveInstanceState and
     * written back into AppDataStore by initSavedState.
     */
    private String _mTmpLearnBaseUrl;

    /**
     * Filled by mInitialColorsObserver and indexed by the tapped row in onItemClick; cleared in
     * onDestroy.
     */
    private ArrayList<Integer> mInitialBgColors;
    /**
     * Sound track played alongside the intro video and kept in step with it by the onVideo*
     * callbacks; it is released in onDestroy and onVideoError.
     */
    private MediaPlayer mIntroSoundMP;
    /**
     * Set when the timer finishes during the intro; onEnterAnimationEnd consumes it and fires the
     * base timer handling once.
     */
    private boolean mShowTimesUpNeedToShow;

    /**
     * Empty until the pack observer delivers a list; showNetworkSnackBar reads the first pack of
     * the first group from here.
     */
    private List<PackGroup> sections;

    /**
     * Built from the saved bundle in onCreate, handed to each new adapter, and written back to
     * outState on save.
     */
    private ScrollStateHolder scrollStateHolder;

    /**
     * Freed in onDestroy.
     */
    private final JniBitmapHolder jniBitmapHolder;
    /**
     * Guard that makes postEnterAnimation do its work only once, even if the callback fires again.
     */
    private boolean postAnimationCalled;
    /**
     * The constructor sets this to the opposite of isVideoAnimationEnabled; saved state may
     * override it, and onEnterAnimationEnd sets it to true.
     */
    private boolean isVideoAnimationFinished;
    private boolean isVideoAnimationEnabled;

    private final String mTag = "LearningActivity";
    /**
     * Free-status snapshot taken at construction and again in each onPause; onActivityResult
     * compares it with the current status to decide whether the list must be redrawn.
     */
    private boolean subscribePreviousMode = ActiveUserType.isFREE_FOR_EVER();
    private LearningPackViewModel mPackVM;

    /**
     * Every emission hides the progress wheel, including a null one; null leaves the current
     * sections and recycler untouched, while a list replaces sections and rebuilds the recycler.
     */
    private final Observer<List<PackGroup>> mActsObserver2 = given0 -> {
        List<PackGroup> list = given0;
        ViewVisibilityUtils.showHideView((ProgressWheel) findViewById(ViewIds.progress), false);
        if (list == null) {
            return;
        }
        sections = list;
        initChildModule();
    };

    /**
     * Colors are appended and never cleared here, so each further emission adds to the list that
     * onItemClick indexes by row.
     */
    private final Observer<List<Integer>> mInitialColorsObserver = given0 -> {
        List<Integer> list = given0;
        if (list != null) {
            mInitialBgColors.addAll(list);
        }
    };

    /**
     * Flushes one pending learning-progress record kept as JSON in preferences: it reports the
     * record to ProgressReportScheduler, deletes the key, then fires an analytics event.
     */
    private final void checkAndUpdateTrackActivityToServer() {
        String qry = PreferenceData.getInstance().getStringData("learn_analytics_temp_obj");
        // A missing or empty value means nothing is pending, and the method does nothing.
        if (qry != null && qry.length() > 0) {
            LearningAnalyticsTempData learningAnalyticsTempData = (LearningAnalyticsTempData) new com.google.gson.Gson().fromJson(qry, LearningAnalyticsTempData.class);
            ProgressReportScheduler.Companion companion = ProgressReportScheduler.Companion;
            String parentId = learningAnalyticsTempData.getParentId();
            // These checks throw before removeKey runs, so a record missing parent id, id, unique
            // id or label stays stored and is read again on the next onResume.
            Objects.requireNonNull(parentId);
            String id = learningAnalyticsTempData.getId();
            Objects.requireNonNull(id);
            String uniqueId = learningAnalyticsTempData.getUniqueId();
            Objects.requireNonNull(uniqueId);
            String label = learningAnalyticsTempData.getLabel();
            // The label is trimmed before it is reported; a null label makes the requireNonNull
            // below throw.
            String trimmedLabel = label != null ? kotlin.text.StringsKt.trim((CharSequence) label).toString() : null;
            Objects.requireNonNull(trimmedLabel);
            companion.updateProgressReport(this, parentId, id, uniqueId, trimmedLabel);
            // The key is removed only after updateProgressReport has returned, so the same record
            // is not reported twice.
            PreferenceData.getInstance().removeKey("learn_analytics_temp_obj");
            String label1 = learningAnalyticsTempData.getLabel();
            // The category is the fixed prefix followed directly by the trimmed label, and the
            // parent id is sent as the variant.
            AnalyticsTracker.Companion.getInstance().setEventName("Learning_Activities").setId(learningAnalyticsTempData.getId()).setCategory("Activity Tracing" + (label1 != null ? kotlin.text.StringsKt.trim((CharSequence) label1).toString() : null)).setVariant(learningAnalyticsTempData.getParentId()).startTracking();
        }
    }

    /**
     * Order matters: header icons and animation views are set up first, observers are registered
     * before loadActivities so its emissions reach them, and then the pack loader is started.
     */
    private final void init() {
        _mTmpLearnBaseUrl = AppDataStore.getInstance().getmBaseLearningUrl();
        CommonHeaderBlur commonHeaderBlur = (CommonHeaderBlur) findViewById(ViewIds.common_header_layout);
        if (commonHeaderBlur != null) {
            commonHeaderBlur.setLeftIconVisibility(R.drawable.common_header_back);
        }
        CommonHeaderBlur commonHeaderBlur2 = (CommonHeaderBlur) findViewById(ViewIds.common_header_layout);
        if (commonHeaderBlur2 != null) {
            commonHeaderBlur2.setRightIconVisibility(R.drawable.common_header_parental, R.drawable.common_header_my_act);
        }
        initAnimViews();
        // ViewModelProviders.of(this) scopes the model to this activity, so it survives
        // configuration changes until the activity finishes.
        this.mPackVM = (LearningPackViewModel) ViewModelProviders.of(this).get(LearningPackViewModel.class);
        LearningPackViewModel learningPackViewModel = this.mPackVM;
        if (learningPackViewModel != null) {
            LiveData<List<PackGroup>> packwriteDatas = learningPackViewModel.getPackwriteDatas();
            if (packwriteDatas != null) {
                packwriteDatas.observe(this, this.mActsObserver2);
            }
        }
        LearningPackViewModel learningPackViewModel2 = this.mPackVM;
        if (learningPackViewModel2 != null) {
            LiveData<List<Integer>> bgColorDatas = learningPackViewModel2.getBgColorDatas();
            if (bgColorDatas != null) {
                bgColorDatas.observe(this, this.mInitialColorsObserver);
            }
        }
        LearningPackViewModel learningPackViewModel3 = this.mPackVM;
        if (learningPackViewModel3 != null) {
            // Triggers the emissions that mActsObserver2 and mInitialColorsObserver consume.
            learningPackViewModel3.loadActivities();
        }
        // init runs from onCreate on the UI thread, where runOnUiThread executes the action at
        // once, so the loader starts during onCreate.
        runOnUiThread(() -> LearnChildActivity2.startPackLoader(LearnChildActivity2.this));
    }

    @SuppressLint("ResourceType")
    private final void initAnimViews() {
        ViewVisibilityUtils.showHideView((ProgressWheel) findViewById(ViewIds.progress), true);
        ViewVisibilityUtils.showHideView((LearningTitleAnimView) findViewById(ViewIds.titleAnimView), false);
        LearningTitleAnimView titleView = (LearningTitleAnimView) findViewById(ViewIds.titleAnimView);
        if (titleView != null) {
            LearningTitleAnimView titleWithCallback = titleView.setCallback(this);
            if (titleWithCallback != null) {
                LearningTitleAnimView titleWithText = titleWithCallback.setText(getString(R.string.bubble_anim_learn_title), 0);
                if (titleWithText != null) {
                    LearningTitleAnimView titleWithDelay = titleWithText.setAnimateTopDelay(1300L);
                    if (titleWithDelay != null) {
                        // The final offset is 26% of the screen height upward; for example, with
                        // DeviceConfig.Height 2000 the title ends 520 px above its layout
                        // position.
                        titleWithDelay.setViewFinalYOffset(-((int) (0.26f * DeviceConfig.Height)));
                    }
                }
            }
        }
        // Intro path: the video view is shown while the recycler and header are hidden;
        // postEnterAnimation reverses this.
        if (isVideoAnimationEnabled) {
            ViewVisibilityUtils.showHideView((ZoomPlayerView_v2) findViewById(ViewIds.videoView), true);
            ViewVisibilityUtils.showInvisibleView((OrientationAwareRecyclerView) findViewById(ViewIds.mainRecycler), false);
            ViewVisibilityUtils.showInvisibleView((CommonHeaderBlur) findViewById(ViewIds.common_header_layout), false);
            View commonHeader = findViewById(ViewIds.common_header_layout);
            if (commonHeader != null) {
                // Hide the header parts until the intro video has finished
                commonHeader.post(() -> {
                    LearnChildActivity2 learnChildActivity2;
                    learnChildActivity2 = LearnChildActivity2.this;
                    // The posted task can run after the activity has started finishing, so it does
                    // nothing in that case.
                    if (!learnChildActivity2.isDestroyed() && !LearnChildActivity2.this.isFinishing()) {
                        View view = LearnChildActivity2.this.findViewById(ViewIds.common_header_layout);
                        ImageView imageView = view != null ? (ImageView) view.findViewById(ViewIds.id_ch_back) : null;
                        if (imageView != null) {
                            imageView.setAlpha(0.0f);
                        }
                        View findViewById = LearnChildActivity2.this.findViewById(ViewIds.common_header_layout);
                        ImageView imageView2 = findViewById != null ? (ImageView) findViewById.findViewById(ViewIds.id_ch_logo) : null;
                        if (imageView2 != null) {
                            View findViewById2 = LearnChildActivity2.this.findViewById(ViewIds.common_header_layout);
                            // The logo is moved up by the header's height as read when the task
                            // runs, so postEnterAnimation can slide it back to 0; a height of 0
                            // leaves the logo in place.
                            imageView2.setTranslationY(-(findViewById2 != null ? findViewById2.getHeight() : 0));
                        }
                        View findViewById3 = LearnChildActivity2.this.findViewById(ViewIds.common_header_layout);
                        LinearLayout linearLayout = findViewById3 != null ? (LinearLayout) findViewById3.findViewById(ViewIds.id_ch_right) : null;
                        if (linearLayout != null) {
                            linearLayout.setAlpha(0.0f);
                        }
                        View findViewById4 = LearnChildActivity2.this.findViewById(ViewIds.common_header_layout);
                        LinearLayout linearLayout2 = findViewById4 != null ? (LinearLayout) findViewById4.findViewById(ViewIds.id_ch_right_start) : null;
                        if (linearLayout2 != null) {
                            linearLayout2.setAlpha(0.0f);
                        }
                        View findViewById5 = LearnChildActivity2.this.findViewById(ViewIds.progress);
                        if (findViewById5 != null) {
                            // The progress wheel is also faded out so it can be faded back in
                            // together with the header.
                            findViewById5.setAlpha(0.0f);
                        }
                    }
                });
            }
            int videoView2 = R.raw.fling;
            // MediaPlayer.create returns null when it fails, which is why every use of
            // mIntroSoundMP is null-checked.
            this.mIntroSoundMP = MediaPlayer.create(this, videoView2);
            ZoomPlayerView_v2 zoomPlayerView = (ZoomPlayerView_v2) findViewById(ViewIds.videoView);
            if (zoomPlayerView != null) {
                // The player is configured step by step: zoom, the bundled video asset, this
                // activity as the playback callback, player setup, then playback; each step stops
                // the chain if it returns null.
                ZoomPlayerView_v2 zoomPlayerView2 = zoomPlayerView.zoom();
                if (zoomPlayerView2 != null) {
                    ZoomPlayerView_v2 zoomPlayerView3 = zoomPlayerView2.setVideoAssetName("fun_learning_final.mp4");
                    if (zoomPlayerView3 != null) {
                        ZoomPlayerView_v2 zoomPlayerView4 = zoomPlayerView3.setonCompletedListener(this);
                        if (zoomPlayerView4 != null) {
                            ZoomPlayerView_v2 zoomPlayerView5 = zoomPlayerView4.initPlayer();
                            if (zoomPlayerView5 != null) {
                                zoomPlayerView5.play();
                            }
                        }
                    }
                }
            }
        } else {
            // Without the intro, header callbacks are attached immediately; on the video path they
            // are attached only in onEnterAnimationEnd, so header taps do nothing until the intro
            // ends.
            CommonHeaderBlur commonHeaderBlur = (CommonHeaderBlur) findViewById(ViewIds.common_header_layout);
            if (commonHeaderBlur != null) {
                commonHeaderBlur.setCallbackListener(this);
            }
            LearningTitleAnimView learningTitleAnimView = (LearningTitleAnimView) findViewById(ViewIds.titleAnimView);
            if (learningTitleAnimView != null) {
                // false starts the title animation for the no-video case; onVideoCompleted calls
                // it with true after the intro.
                learningTitleAnimView.startAnimation(false);
            }
        }
    }

    /**
     * Top padding is a fraction of the screen height: 0.17 when DeviceRatio is above 2, 0.125 on
     * tablets, otherwise 0.15; bottom padding is 15% of the top. For example, height 2000 and
     * ratio 2.1 give top 340 px and bottom 51 px.
     */
    private final void initChildModule() {
        double top = DeviceConfig.DeviceRatio > 2.0d ? 0.17d : DisplayHelper.INSTANCE.isTablet() ? 0.125d : 0.15d;
        LayoutHelper layoutHelper = LayoutHelper.INSTANCE;
        layoutHelper.padding((OrientationAwareRecyclerView) findViewById(ViewIds.mainRecycler), 0, (int) (DeviceConfig.Height * top), 0, (int) ((DeviceConfig.Height * top) * 0.15d));
        ScrollStateHolder scrollStateHolder = this.scrollStateHolder;
        // A new adapter is created each time groups arrive, sharing the same scrollStateHolder, so
        // nested row scroll positions carry over.
        this.mAdapter = new NestedRowAdapter(scrollStateHolder, this);
        // Orientation 1 is LinearLayoutManager.VERTICAL, not reversed.
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(this, 1, false);
        RecyclerView recyclerView = (OrientationAwareRecyclerView) findViewById(ViewIds.mainRecycler);
        if (recyclerView != null) {
            recyclerView.setLayoutManager(layoutManager);
        }
        RecyclerView recyclerView2 = (OrientationAwareRecyclerView) findViewById(ViewIds.mainRecycler);
        if (recyclerView2 != null) {
            recyclerView2.setHasFixedSize(true);
        }
        RecyclerView recyclerView3 = (OrientationAwareRecyclerView) findViewById(ViewIds.mainRecycler);
        if (recyclerView3 != null) {
            NestedRowAdapter nestedRowAdapter = this.mAdapter;
            recyclerView3.setAdapter(nestedRowAdapter);
        }
        NestedRowAdapter nestedRowAdapter2 = this.mAdapter;
        nestedRowAdapter2.setItems(this.sections);
        // With the intro enabled, the network check is left to the end of postEnterAnimation, so
        // the snack bar does not appear over the video.
        if (!isVideoAnimationEnabled && !NetworkInfoHelper.getInstance().checkInternetConnection(this)) {
            showNetworkSnackBar();
        }
    }

    /**
     * Passes loader id 200 and this activity as callbacks to the inherited loader method;
     * onCreateLoader supplies a PackMigrationLoader, and its result is ignored in onLoadFinished.
     */
    private static final void startPackLoader(LearnChildActivity2 activity) {
        activity.loader(200, null, activity);
    }

    /**
     * Does nothing on a first launch. Otherwise it restores the base learning URL into
     * AppDataStore and, if the flag was saved, derives three animation fields from it.
     */
    private final void initSavedState(Bundle savedInstanceState) {
        if (savedInstanceState == null) {
            return;
        }
        if (savedInstanceState.containsKey("com.syvinor.nurseryrhymespro.constant.key.string_id")) {
            AppDataStore.getInstance().setmBaseLearningUrl(savedInstanceState.getString("com.syvinor.nurseryrhymespro.constant.key.string_id"));
        }
        if (savedInstanceState.containsKey(PARAM_IS_VIDEO_ANIMATION_FINISHED)) {
            boolean animationFinished = savedInstanceState.getBoolean(PARAM_IS_VIDEO_ANIMATION_FINISHED, false);
            this.isVideoAnimationFinished = animationFinished;
            // For example, a saved true gives isFunLearningAnimNeedToShow false and
            // isVideoAnimationEnabled false, so a recreated activity skips the intro; a saved
            // false replays it.
            ActiveUserType.isFunLearningAnimNeedToShow = !animationFinished;
            this.isVideoAnimationEnabled = animationFinished ? false : true;
        }
    }

    @Override
    public void onItemClick(int section, int row, LearnPackObj t) {
        if (ActiveUserType.isFREE_FOR_EVER()) {
            PackUtil.Companion companion = PackUtil.Companion;
            String free = t.getFree();
            if (free == null) {
                // A pack without a free value is treated as "NO" when checked with
                // getFreeActivity.
                free = "NO";
            }
            if (!companion.getFreeActivity(free)) {
                // Free users tapping a pack that getFreeActivity rejects are sent to the
                // subscription screen, and nothing else happens.
                NavigationManager.getInstance().setSubscriptionActivity(this, true);
                return;
            }
        }
        int bgcolor = 0;
        // The row indexes the color list only when it is in range; for example, with 3 colors row
        // 2 gets the third color and row 3 keeps 0.
        if (!mInitialBgColors.isEmpty() && mInitialBgColors.size() - 1 >= row) {
            bgcolor = mInitialBgColors.get(row);
        }
        PackUtil.Companion packUtil = PackUtil.Companion;
        if (packUtil.isWriteActivity(t, this)) {
            // Request code 20195 brings the result back into the first branch of onActivityResult.
            NavigationManager.getInstance().setWriteActivity(this, t, row, 20195);
            return;
        }
        // A snow pack opens its activity only when the first activity's folder exists in the
        // learning directory; otherwise control falls through to the checks below.
        if (packUtil.isSnowActivity(t)) {
            LearnActivityConfig.LActivityConfigCompanion learnConfig = LearnActivityConfig.Companion;
            String learningDirPath = learnConfig.getLearningDir(this).getAbsolutePath();
            String firstActivityId = null;
            ArrayList<LearnActivityObj> activities = t.getActivities();
            if (activities != null) {
                LearnActivityObj learnActivityObj = activities.get(0);
                if (learnActivityObj != null) {
                    firstActivityId = learnActivityObj.getId();
                }
            }
            if (new File(learningDirPath, firstActivityId).exists()) {
                String actPath = learnConfig.getLearningDir(this).getAbsolutePath();
                String actId = null;
                ArrayList<LearnActivityObj> learnActivityObjs = t.getActivities();
                if (learnActivityObjs != null) {
                    LearnActivityObj firstActivity = learnActivityObjs.get(0);
                    if (firstActivity != null) {
                        actId = firstActivity.getId();
                    }
                }
                File fActPathAdded = new File(actPath, actId);
                String baseUrl = AppDataStore.getInstance().getmBaseLearningUrl();
                String id = t.getId();
                ArrayList<LearnActivityObj> packActivities = t.getActivities();
                Objects.requireNonNull(packActivities);
                // The first activity, its on-disk folder and the current base URL are combined
                // into the object handed to the snow screen.
                LActWriteObj lActWriteObj = (LActWriteObj) packUtil.getLActWriteObj(this, fActPathAdded, baseUrl, id, packActivities.get(0));
                NavigationManager.getInstance().setSnowActivity(this, lActWriteObj, row, 20195);
                return;
            }
        }
        ArrayList<LearnActivityObj> allActivities = t.getActivities();
        // Only packs with exactly one activity and type ALPHABET or NUMBER try the direct
        // find-game launch.
        if (allActivities != null && allActivities.size() == 1
                && (Objects.equals(t.getType(), "ALPHABET") || Objects.equals(t.getType(), "NUMBER"))) {
            LearnActivityConfig.LActivityConfigCompanion learnConfig = LearnActivityConfig.Companion;
            String learningDirPath = learnConfig.getLearningDir(this).getAbsolutePath();
            String firstActivityId = null;
            ArrayList<LearnActivityObj> activities = t.getActivities();
            if (activities != null) {
                LearnActivityObj learnActivityObj = activities.get(0);
                if (learnActivityObj != null) {
                    firstActivityId = learnActivityObj.getId();
                }
            }
            if (new File(learningDirPath, firstActivityId).exists()) {
                String actPath = learnConfig.getLearningDir(this).getAbsolutePath();
                String actId = null;
                ArrayList<LearnActivityObj> learnActivityObjs = t.getActivities();
                if (learnActivityObjs != null) {
                    LearnActivityObj firstActivity = learnActivityObjs.get(0);
                    if (firstActivity != null) {
                        actId = firstActivity.getId();
                    }
                }
                File file = new File(actPath, actId);
                String baseUrl = AppDataStore.getInstance().getmBaseLearningUrl();
                String id = t.getId();
                ArrayList<LearnActivityObj> packActivities = t.getActivities();
                Objects.requireNonNull(packActivities);
                LearnActivityObj firstActivityObj = packActivities.get(0);
                Object tFind = packUtil.getLActTFindGameObj(this, file, baseUrl, id, firstActivityObj);
                // If the built object is not an LActFindGameObj, nothing is launched here and the
                // generic pack screen opens instead.
                if (tFind instanceof LActFindGameObj) {
                    LActFindGameObj lActFindGameObj = (LActFindGameObj) tFind;
                    // The pack's thumbnail is copied onto the activity object before it is put
                    // into the intent.
                    lActFindGameObj.setThumb(t.getThumb());
                    Intent intent = new Intent(this, FindGameActivity.class);
                    intent.putExtra("position", 0);
                    intent.putExtra("learn_activity_obj", (Serializable) tFind);
                    // The launched screen receives a one-item list together with position 0,
                    // pointing at that single activity.
                    intent.putExtra("learn_activity_objs", kotlin.collections.CollectionsKt.arrayListOf(new LActFindGameObj[]{lActFindGameObj}));
                    intent.putExtra("learn_pack_type", t.getType());
                    intent.putExtra("learn_pack_id", t.getId());
                    intent.putExtra("bounce_animation", false);
                    // REORDER_TO_FRONT brings an existing FindGameActivity instance forward
                    // instead of stacking a new one.
                    intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                    startActivityForResult(intent, 901);
                    return;
                }
            }
        }
        // Fallback for every case not handled above; it passes the row's background color and
        // request code 20195.
        NavigationManager.getInstance().setLearnChildPacksActivity(this, t, bgcolor, 20195, "fn_learning");
    }

    /**
     * Shows the snack bar indirectly: it preloads the first pack's thumbnail, and
     * ImageLoadListener shows the snack bar only if that load fails. No groups, or an empty first
     * group, means nothing is shown.
     */
    private final void showNetworkSnackBar() {
        if (sections.isEmpty() || sections.get(0).getList().isEmpty()) {
            return;
        }
        // A fresh flag per call means each call can show at most one snack bar.
        Ref.BooleanRef displayedFlag = new Ref.BooleanRef();
        com.bumptech.glide.Glide.with(this).load(PackUtil.Companion.getPackUrl((LearnPackObj) sections.get(0).getList().get(0))).listener(new ImageLoadListener(displayedFlag, this)).preload();
    }

    public final boolean getPostAnimationCalled() {
        return this.postAnimationCalled;
    }

    @Override
    @SuppressLint("NotifyDataSetChanged")
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Returns from screens opened with 20195, or with result 20184, redraw the list only when
        // free status differs from the snapshot taken in onPause.
        if (20195 == requestCode || 20184 == resultCode) {
            if (this.subscribePreviousMode != ActiveUserType.isFREE_FOR_EVER()) {
                NestedRowAdapter thumbRecyclerAdapter = this.mAdapter;
                thumbRecyclerAdapter.notifyDataSetChanged();
            }
            return;
        }
        if (20192 == requestCode) {
            // From request 20192, only result 1802 logs the analytics event and opens the progress
            // report screen.
            if (resultCode != 0 && resultCode == 1802) {
                AnalyticsTracker.Companion.getInstance().setEventName("Learning_UI_Action").setId("Progress Report").setCategory("Fun Learning").startTracking();
                NavigationManager.getInstance().setProgressActivity(this);
            }
        }
    }

    @Override
    public void onBackPressed() {
        // When playback is tied to start/stop, onStop is called directly so the player is paused
        // and released before finish.
        if (this.isVideoAnimationEnabled && RuntimeFlags.INSTANCE.isPlaybackTiedToStartStop()) {
            StyledPlayerView styledPlayerView = (ZoomPlayerView_v2) findViewById(ViewIds.videoView);
            if ((styledPlayerView != null ? styledPlayerView.getPlayer() : null) != null) {
                onStop();
            }
        }
        SoundService.Companion.playSound(getApplicationContext(), R.raw.sfx_close);
        // Any file download service is stopped before the activity finishes.
        FileDownloadService.Companion.stop(this);
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_learn_child);
        // scrollStateHolder must exist before init, because the pack observer can build the
        // adapter with it; initSavedState must settle isVideoAnimationEnabled before initAnimViews
        // chooses its path.
        this.scrollStateHolder = new ScrollStateHolder(savedInstanceState);
        initSavedState(savedInstanceState);
        init();
    }

    @Override
    public Loader<Object> onCreateLoader(int loaderId, Bundle args) {
        // Logs the loader id and a millisecond timestamp for timing.
        Logger.debug(this.mTag, "Loader timing:: onCreateLoader " + loaderId + " " + System.currentTimeMillis());
        return new PackMigrationLoader(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        this.jniBitmapHolder.freeBitmap();
        LearningTitleAnimView learningTitleAnimView = (LearningTitleAnimView) findViewById(ViewIds.titleAnimView);
        if (learningTitleAnimView != null) {
            learningTitleAnimView.destroy();
        }
        FileDownloadService.Companion.stop(this);
        this.mInitialBgColors.clear();
        RecyclerView recyclerView = (OrientationAwareRecyclerView) findViewById(ViewIds.mainRecycler);
        if (recyclerView != null) {
            // Detaching the adapter lets the recycler drop its reference to it.
            recyclerView.setAdapter(null);
        }
        this._mTmpLearnBaseUrl = null;
        LearningPackViewModel learningPackViewModel = this.mPackVM;
        if (learningPackViewModel != null) {
            LiveData<List<PackGroup>> packwriteDatas = learningPackViewModel.getPackwriteDatas();
            if (packwriteDatas != null) {
                packwriteDatas.removeObservers(this);
            }
        }
        this.mPackVM = null;
        MediaPlayer introSoundMP = this.mIntroSoundMP;
        if (introSoundMP != null) {
            introSoundMP.release();
        }
        this.mIntroSoundMP = null;
    }

    @Override
    public void onLeftIconClicked() {
        onBackPressed();
    }

    @Override
    public void onLeftStartIconClicked() {
        onBackPressed();
    }

    @Override
    public void onLoadFinished(Loader<Object> loader, Object data) {
    }

    @Override
    public void onLoaderReset(Loader<Object> loader) {
    }

    @Override
    protected void onPause() {
        // The intro sound is paused first; onVideoResumed later resyncs it with the video
        // position.
        super.onPause();
        MediaPlayer mediaPlayer2 = this.mIntroSoundMP;
        if (mediaPlayer2 != null) {
            mediaPlayer2.pause();
        }
        // This snapshot is what onActivityResult compares with after returning from another
        // screen.
        this.subscribePreviousMode = ActiveUserType.isFREE_FOR_EVER();
        // Without the flag, playback is paused here; otherwise in onStop
        if (RuntimeFlags.INSTANCE.isPlaybackTiedToStartStop()) {
            return;
        }
        ZoomPlayerView_v2 zoomPlayerView = (ZoomPlayerView_v2) findViewById(ViewIds.videoView);
        if (zoomPlayerView != null) {
            // The player is paused and then released; onResume or onStart recreates it with
            // initPlayer before resuming.
            ZoomPlayerView_v2 zoomPlayerViewPause = zoomPlayerView.pause();
            if (zoomPlayerViewPause != null) {
                zoomPlayerViewPause.releasePlayer();
            }
        }
        LearningTitleAnimView learningTitleAnimView = (LearningTitleAnimView) findViewById(ViewIds.titleAnimView);
        if (learningTitleAnimView != null) {
            learningTitleAnimView.stop();
        }
    }

    @Override
    protected void onResume() {
        // The background music flag mirrors whether the intro has finished, and is set before
        // super.onResume runs.
        AppState.IsStartBgMusic = this.isVideoAnimationFinished;
        super.onResume();
        if (!RuntimeFlags.INSTANCE.isPlaybackTiedToStartStop()) {
            LearningTitleAnimView learningTitleAnimView = (LearningTitleAnimView) findViewById(ViewIds.titleAnimView);
            if (learningTitleAnimView != null) {
                learningTitleAnimView.start();
            }
            // The video is restarted only while the intro is unfinished and the video view reports
            // it has not completed.
            if (!this.isVideoAnimationFinished && findViewById(ViewIds.videoView) != null && !((ZoomPlayerView_v2) findViewById(ViewIds.videoView)).isCompleted()) {
                ZoomPlayerView_v2 zoomPlayerView = (ZoomPlayerView_v2) findViewById(ViewIds.videoView);
                if (zoomPlayerView != null) {
                    ZoomPlayerView_v2 zoomPlayerViewInitPlayer = zoomPlayerView.initPlayer();
                    if (zoomPlayerViewInitPlayer != null) {
                        zoomPlayerViewInitPlayer.resume();
                    }
                }
            }
        }
        // Runs on every resume, so a progress record stored while another screen was open is sent
        // on return.
        checkAndUpdateTrackActivityToServer();
        runOnUiThread(() -> {
            Logger.info(this.mTag, "$ OnResume ConstantData.isAppLaunching1 ");
            if (AppUtils.isNullOrEmpty(AppState.LocalNotificationVideoId)) {
                return;
            }
            Logger.info(this.mTag, "$ OnResume ConstantData.isAppLaunching2 ");
            String videoId = AppState.LocalNotificationVideoId;
            // The pending id is cleared before playback so a later resume does not play the same
            // video again.
            AppState.LocalNotificationVideoId = null;
            LocalNotificationHelper.Companion.getInstance().LocalVideoNotifyPlayVideo(videoId, false);
        });
    }

    @Override
    public void onRightEndIconClicked() {
        SoundManager.playSound(R.raw.sfx_click);
        NavigationManager.getInstance().setParentalActivity(this, false, 1802);
    }

    @Override
    public void onRightIconClicked() {
        SoundManager.playSound(R.raw.sfx_click);
        NavigationManager.getInstance().setParentalActivity(this, false, 1802);
    }

    @Override
    public void onRightStartIconClicked() {
        SoundManager.playSound(R.raw.sfx_click);
        AnalyticsTracker.Companion.getInstance().setEventName("Learning_UI_Action").setId("My Activity").setCategory("Fun Learning").startTracking();
        NavigationManager.getInstance().setMyActivities(this);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // The base URL and intro flag are written before super saves view state; scroll positions
        // are added after.
        outState.putString("com.syvinor.nurseryrhymespro.constant.key.string_id", this._mTmpLearnBaseUrl);
        outState.putBoolean(PARAM_IS_VIDEO_ANIMATION_FINISHED, this.isVideoAnimationFinished);
        super.onSaveInstanceState(outState);
        ScrollStateHolder scrollStateHolder = this.scrollStateHolder;
        scrollStateHolder.onSaveInstanceState(outState);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // With the flag, playback is resumed here instead of in onResume
        if (RuntimeFlags.INSTANCE.isPlaybackTiedToStartStop()) {
            LearningTitleAnimView learningTitleAnimView = (LearningTitleAnimView) findViewById(ViewIds.titleAnimView);
            if (learningTitleAnimView != null) {
                learningTitleAnimView.start();
            }
            if (!this.isVideoAnimationFinished && findViewById(ViewIds.videoView) != null && !((ZoomPlayerView_v2) findViewById(ViewIds.videoView)).isCompleted()) {
                ZoomPlayerView_v2 zoomPlayerView = (ZoomPlayerView_v2) findViewById(ViewIds.videoView);
                if (zoomPlayerView != null) {
                    ZoomPlayerView_v2 zoomPlayerViewInitPlayer = zoomPlayerView.initPlayer();
                    if (zoomPlayerViewInitPlayer != null) {
                        zoomPlayerViewInitPlayer.resume();
                    }
                }
            }
        }
    }

    @Override
    protected void onStop() {
        ZoomPlayerView_v2 zoomPlayerViewPause;
        super.onStop();
        if (RuntimeFlags.INSTANCE.isPlaybackTiedToStartStop()) {
            ZoomPlayerView_v2 zoomPlayerView = (ZoomPlayerView_v2) findViewById(ViewIds.videoView);
            if (zoomPlayerView != null && (zoomPlayerViewPause = zoomPlayerView.pause()) != null) {
                zoomPlayerViewPause.releasePlayer();
            }
            LearningTitleAnimView learningTitleAnimView = (LearningTitleAnimView) findViewById(ViewIds.titleAnimView);
            if (learningTitleAnimView != null) {
                learningTitleAnimView.stop();
            }
        }
    }

    @Override
    public void onTimerFinished() {
        if (ActiveUserType.isFunLearningAnimNeedToShow) {
            Logger.debug(this.mTag, "onTimerFinished if");
            this.mShowTimesUpNeedToShow = true;
        } else {
            Logger.debug(this.mTag, "onTimerFinished else");
            super.onTimerFinished();
        }
    }

    @Override
    public void onVideoCompleted() {
        Logger.debug(this.mTag, "onVideoCompleted");
        ZoomPlayerView_v2 zoomPlayerView = (ZoomPlayerView_v2) findViewById(ViewIds.videoView);
        if (zoomPlayerView != null) {
            zoomPlayerView.releasePlayer();
        }
        ((LearningTitleAnimView) findViewById(ViewIds.titleAnimView)).setVisibility(View.VISIBLE);
        LearningTitleAnimView learningTitleAnimView = (LearningTitleAnimView) findViewById(ViewIds.titleAnimView);
        if (learningTitleAnimView != null) {
            learningTitleAnimView.bringToFront();
        }
        StyledPlayerView styledPlayerView = (ZoomPlayerView_v2) findViewById(ViewIds.videoView);
        if (styledPlayerView != null) {
            // 0 is a fully transparent color, so the released player's shutter does not cover the
            // title animation.
            styledPlayerView.setShutterBackgroundColor(0);
        }
        LearningTitleAnimView learningTitleAnimView2 = (LearningTitleAnimView) findViewById(ViewIds.titleAnimView);
        if (learningTitleAnimView2 != null) {
            learningTitleAnimView2.startAnimation(true);
        }
    }

    @Override
    public void onVideoError() {
        Logger.debug(this.mTag, "onVideoError");
        MediaPlayer mediaPlayer = this.mIntroSoundMP;
        if (mediaPlayer != null) {
            mediaPlayer.stop();
        }
        MediaPlayer mediaPlayer2 = this.mIntroSoundMP;
        if (mediaPlayer2 != null) {
            mediaPlayer2.release();
        }
        this.mIntroSoundMP = null;
        onVideoCompleted();
    }

    @Override
    public void onVideoPaused() {
        MediaPlayer mediaPlayer = this.mIntroSoundMP;
        if (mediaPlayer != null) {
            mediaPlayer.pause();
        }
    }

    @Override
    public void onVideoResumed() {
        Player player;
        MediaPlayer mediaPlayer = this.mIntroSoundMP;
        if (mediaPlayer != null) {
            StyledPlayerView styledPlayerView = (ZoomPlayerView_v2) findViewById(ViewIds.videoView);
            // Seeks the sound to the video's current position in milliseconds, or to 0 when there
            // is no player, so the two stay in step after a pause.
            int currentPosition = (styledPlayerView == null || (player = styledPlayerView.getPlayer()) == null) ? 0 : (int) player.getCurrentPosition();
            mediaPlayer.seekTo(currentPosition);
        }
        MediaPlayer mediaPlayer2 = this.mIntroSoundMP;
        if (mediaPlayer2 != null) {
            mediaPlayer2.start();
        }
    }

    @Override
    public void onVideoStarted() {
        MediaPlayer mediaPlayer = this.mIntroSoundMP;
        if (mediaPlayer != null) {
            mediaPlayer.start();
        }
        Logger.debug(this.mTag, "onVideoStarted");
    }

    @Override
    @SuppressLint("ResourceType")
    public void postEnterAnimation() {
        if (this.postAnimationCalled) {
            return;
        }
        this.postAnimationCalled = true;
        ViewVisibilityUtils.showInvisibleView((ZoomPlayerView_v2) findViewById(ViewIds.videoView), false);
        ViewVisibilityUtils.showInvisibleView((OrientationAwareRecyclerView) findViewById(ViewIds.mainRecycler), true);
        ViewVisibilityUtils.showInvisibleView((CommonHeaderBlur) findViewById(ViewIds.common_header_layout), true);
        // The progress wheel is made visible again only if it is still marked visible, meaning
        // packs have not arrived yet.
        if (ViewVisibilityUtils.WidgetVisible((ProgressWheel) findViewById(ViewIds.progress))) {
            ViewVisibilityUtils.showInvisibleView((ProgressWheel) findViewById(ViewIds.progress), true);
        }
        CommonHeaderBlur commonHeaderBlur = (CommonHeaderBlur) findViewById(ViewIds.common_header_layout);
        ImageView imageView = commonHeaderBlur != null ? (ImageView) commonHeaderBlur.findViewById(ViewIds.id_ch_back) : null;
        if (imageView != null) {
            ViewPropertyAnimator viewPropertyAnimatorAnimate = imageView.animate();
            ViewPropertyAnimator viewPropertyAnimatorAlpha = viewPropertyAnimatorAnimate != null ? viewPropertyAnimatorAnimate.alpha(1.0f) : null;
            if (viewPropertyAnimatorAlpha != null) {
                ViewPropertyAnimator viewPropertyAnimatorDuration = viewPropertyAnimatorAlpha.setDuration(500L);
                if (viewPropertyAnimatorDuration != null) {
                    ViewPropertyAnimator viewPropertyAnimatorStartDelay = viewPropertyAnimatorDuration.setStartDelay(10L);
                    if (viewPropertyAnimatorStartDelay != null) {
                        viewPropertyAnimatorStartDelay.start();
                    }
                }
            }
        }
        CommonHeaderBlur commonHeaderBlur2 = (CommonHeaderBlur) findViewById(ViewIds.common_header_layout);
        ImageView imageView2 = commonHeaderBlur2 != null ? (ImageView) commonHeaderBlur2.findViewById(ViewIds.id_ch_logo) : null;
        if (imageView2 != null) {
            ViewPropertyAnimator viewPropertyAnimatorAnimate2 = imageView2.animate();
            ViewPropertyAnimator viewPropertyAnimatorTranslationY = viewPropertyAnimatorAnimate2 != null ? viewPropertyAnimatorAnimate2.translationY(0.0f) : null;
            if (viewPropertyAnimatorTranslationY != null) {
                ViewPropertyAnimator viewPropertyAnimatorDuration2 = viewPropertyAnimatorTranslationY.setDuration(500L);
                if (viewPropertyAnimatorDuration2 != null) {
                    ViewPropertyAnimator viewPropertyAnimatorStartDelay2 = viewPropertyAnimatorDuration2.setStartDelay(10L);
                    if (viewPropertyAnimatorStartDelay2 != null) {
                        viewPropertyAnimatorStartDelay2.start();
                    }
                }
            }
        }
        CommonHeaderBlur commonHeaderBlur3 = (CommonHeaderBlur) findViewById(ViewIds.common_header_layout);
        LinearLayout linearLayout = commonHeaderBlur3 != null ? (LinearLayout) commonHeaderBlur3.findViewById(ViewIds.id_ch_right) : null;
        if (linearLayout != null) {
            ViewPropertyAnimator viewPropertyAnimatorAnimate3 = linearLayout.animate();
            ViewPropertyAnimator viewPropertyAnimatorAlpha2 = viewPropertyAnimatorAnimate3 != null ? viewPropertyAnimatorAnimate3.alpha(1.0f) : null;
            if (viewPropertyAnimatorAlpha2 != null) {
                ViewPropertyAnimator viewPropertyAnimatorDuration3 = viewPropertyAnimatorAlpha2.setDuration(500L);
                if (viewPropertyAnimatorDuration3 != null) {
                    ViewPropertyAnimator viewPropertyAnimatorStartDelay3 = viewPropertyAnimatorDuration3.setStartDelay(10L);
                    if (viewPropertyAnimatorStartDelay3 != null) {
                        viewPropertyAnimatorStartDelay3.start();
                    }
                }
            }
        }
        ProgressWheel progressWheel = (ProgressWheel) findViewById(ViewIds.progress);
        ViewPropertyAnimator viewPropertyAnimatorAnimate4 = progressWheel != null ? progressWheel.animate() : null;
        if (viewPropertyAnimatorAnimate4 != null) {
            ViewPropertyAnimator viewPropertyAnimatorAlpha3 = viewPropertyAnimatorAnimate4.alpha(1.0f);
            if (viewPropertyAnimatorAlpha3 != null) {
                ViewPropertyAnimator viewPropertyAnimatorDuration4 = viewPropertyAnimatorAlpha3.setDuration(500L);
                if (viewPropertyAnimatorDuration4 != null) {
                    ViewPropertyAnimator viewPropertyAnimatorStartDelay4 = viewPropertyAnimatorDuration4.setStartDelay(10L);
                    if (viewPropertyAnimatorStartDelay4 != null) {
                        viewPropertyAnimatorStartDelay4.start();
                    }
                }
            }
        }
        CommonHeaderBlur commonHeaderBlur4 = (CommonHeaderBlur) findViewById(ViewIds.common_header_layout);
        LinearLayout linearLayout2 = commonHeaderBlur4 != null ? (LinearLayout) commonHeaderBlur4.findViewById(ViewIds.id_ch_right_start) : null;
        if (linearLayout2 != null) {
            ViewPropertyAnimator viewPropertyAnimatorAnimate5 = linearLayout2.animate();
            ViewPropertyAnimator viewPropertyAnimatorAlpha4 = viewPropertyAnimatorAnimate5 != null ? viewPropertyAnimatorAnimate5.alpha(1.0f) : null;
            if (viewPropertyAnimatorAlpha4 != null) {
                ViewPropertyAnimator viewPropertyAnimatorDuration5 = viewPropertyAnimatorAlpha4.setDuration(500L);
                if (viewPropertyAnimatorDuration5 != null) {
                    ViewPropertyAnimator viewPropertyAnimatorStartDelay5 = viewPropertyAnimatorDuration5.setStartDelay(10L);
                    if (viewPropertyAnimatorStartDelay5 != null) {
                        // onEnterAnimationEnd hangs off this animator only, so it depends on
                        // id_ch_right_start being present in the header.
                        ViewPropertyAnimator viewPropertyAnimatorWithEndAction = viewPropertyAnimatorStartDelay5.withEndAction(this::onEnterAnimationEnd);
                        if (viewPropertyAnimatorWithEndAction != null) {
                            viewPropertyAnimatorWithEndAction.start();
                        }
                    }
                }
            }
        }
        // The network check is done here because initChildModule skips it while the intro is
        // enabled.
        if (NetworkInfoHelper.getInstance().checkInternetConnection(this)) {
            return;
        }
        showNetworkSnackBar();
    }

    // Runs once the header has faded in after the intro animation
    private void onEnterAnimationEnd() {
        // Marking the intro finished here means a saved state or a new instance skips the intro.
        this.isVideoAnimationFinished = true;
        ActiveUserType.isFunLearningAnimNeedToShow = false;
        // Music resumes only while the app is in the foreground.
        if (AppState.IsAppInForeground) {
            MusicPlayerManager.getInstance().resumeMusic(this);
        }
        CommonHeaderBlur commonHeaderBlur5 = (CommonHeaderBlur) findViewById(ViewIds.common_header_layout);
        if (commonHeaderBlur5 != null) {
            // Header taps start working only now on the intro path.
            commonHeaderBlur5.setCallbackListener(this);
        }
        // Fires the timer event held back by onTimerFinished, and clears the flag so it fires only
        // once.
        if (this.mShowTimesUpNeedToShow) {
            this.mShowTimesUpNeedToShow = false;
            super.onTimerFinished();
        }
    }

    /**
     * Resetting this to false would let postEnterAnimation run its animations again.
     */
    public final void setPostAnimationCalled(boolean postAnimationCalled) {
        this.postAnimationCalled = postAnimationCalled;
    }

    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker defaultConstructorMarker) {
            this();
        }
    }

    /**
     * Before any saved state is read, the enabled and finished flags come from the global
     * isFunLearningAnimNeedToShow: true gives enabled true and finished false, and false gives the
     * opposite.
     */
    public LearnChildActivity2() {
        this.sections = new ArrayList<>();
        this.mInitialBgColors = new ArrayList<>();
        this.isVideoAnimationFinished = !(this.isVideoAnimationEnabled = ActiveUserType.isFunLearningAnimNeedToShow);
        this.jniBitmapHolder = new JniBitmapHolder();
    }
}
