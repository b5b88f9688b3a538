/*
 * Runs a find-the-pair card game inside a fragment. initialize reads the game object and image
 * names from the launching activity's intent, getImage takes this level's slice of names and
 * doubles each into a pair, and setCards builds one card view per slot. setCards then posts a
 * fixed timeline on the shared handler (deal, reveal, close, shuffle, enable clicks), so most
 * state changes happen in delayed runnables that a pause drops and onGameResume replays according
 * to flags such as isStart, toCheck and isSwapAnimPlaying. Clicks record up to two cards, the end
 * of the anim1 flip reveals them, and checkImages either celebrates and removes a match or flips
 * both back. In EXTREME a 120-second countdown drives a segmented bar and the stars; EASY and
 * MEDIUM score by failed attempts.
 */
package com.syvinor.nurseryrhymespro.games.fragment;

import logging.Logger;

import listeners.CancelDialogListener;
import listeners.GameResultListener;

import android.animation.TimeInterpolator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.OvershootInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.res.ResourcesCompat;
import androidx.fragment.app.Fragment;

import app.layout.AnalyticsTracker;
import app.layout.AssetImageLoader;
import app.layout.DisplayHelper;
import app.layout.LayoutHelper;
import app.layout.NavigationManager;
import app.layout.SubscriptionManager;

import com.syvinor.nurseryrhymespro.R;
import com.syvinor.nurseryrhymespro.application.AppController;
import com.syvinor.nurseryrhymespro.blurview.BlurAlgorithm;
import com.syvinor.nurseryrhymespro.blurview.BlurLayout;
import com.syvinor.nurseryrhymespro.blurview.RenderEffectBlurAlgorithm;
import com.syvinor.nurseryrhymespro.blurview.RenderScriptBlurAlgorithm;
import com.syvinor.nurseryrhymespro.customview.CustomTextView;
import com.syvinor.nurseryrhymespro.dialog.ActiveInternetDialog;
import com.syvinor.nurseryrhymespro.dialog.BaseDialogFragment;
import com.syvinor.nurseryrhymespro.games.Utility.BackgroundGameStore;
import com.syvinor.nurseryrhymespro.games.Utility.GameCountDownTimer;
import com.syvinor.nurseryrhymespro.games.Utility.SoundManager;
import com.syvinor.nurseryrhymespro.games.Utility.ThreadHelper;
import com.syvinor.nurseryrhymespro.games.activity.MemoryGameActivity;
import com.syvinor.nurseryrhymespro.learning.manager.LearnActivityConfig;
import com.syvinor.nurseryrhymespro.learning.model.LActGameObj;
import com.syvinor.nurseryrhymespro.learning.model.LGameItems;
import com.syvinor.nurseryrhymespro.learning.model.LMemoryGameObj;
import com.syvinor.nurseryrhymespro.learning.util.ProgressReportUtils;
import com.syvinor.nurseryrhymespro.roomdb.progressreportdb.MyActivity;
import com.syvinor.nurseryrhymespro.roomdb.progressreportdb.ProgressReportScheduler;
import com.syvinor.nurseryrhymespro.service.SoundService;
import com.syvinor.nurseryrhymespro.utility.AppUtils;
import com.syvinor.nurseryrhymespro.utility.DeviceConfig;
import com.syvinor.nurseryrhymespro.utility.PreferenceData;

import listener.DialogButtonListener;

import android.text.TextUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Random;

/**
 * Clicks, the two shared flip animations, media completion and the result and dialog callbacks all
 * come back to this one instance, so every handler below reads and writes the same fields.
 */
public class MemoryGameFragment extends Fragment implements View.OnClickListener, Animation.AnimationListener, MediaPlayer.OnCompletionListener, GameResultListener, CancelDialogListener, DialogButtonListener {

    private static final String LOG = "MemoryGameFragment";
    /**
     * Cleared while a win is being played out and set again when a level is rebuilt or its
     * completion dialog is shown.
     */
    public boolean mBackEnable = true;
    /**
     * Read from the activity intent in initialize; supplies the level and parent ids, the game
     * mode and the item details.
     */
    private LActGameObj gameObj;
    /**
     * Holds the full list of image names plus the folders that images and audio are loaded from.
     */
    private LGameItems gameItems;
    /**
     * Only ever cleared in the code shown, and the demo-image block in getImage runs only while it
     * is true.
     */
    private boolean firstTime;
    /**
     * anim1 is the flip away (flip2) and anim2 the flip back (backflip2). Each is one shared
     * object started on many views, so onAnimationEnd cannot tell which card finished and picks
     * its branch from flags instead.
     */
    private Animation anim1, anim2;
    /**
     * The current selection. While both are set, onClick ignores further taps; makeCardsNull
     * clears them 300 ms after a pair is resolved.
     */
    private RelativeLayout mFirstCard, mSecondCard;
    /**
     * mImageNameToUse holds each level name twice, index-aligned with mImagesToSet when cards are
     * built; mDemoImages comes from the intent's "ImageList" extra.
     */
    private ArrayList<java.lang.String> mImageNameToUse, mDemoImages;
    /**
     * Difficulty from the memory game object, compared against "EASY", "MEDIUM", "HARD" and
     * "EXTREME" to choose layout, fonts, timer and scoring.
     */
    private java.lang.String mSelectedLevel = "";
    private int mNoOfRows;
    private int mNoOfColumns;
    /**
     * Screen size in pixels; mScreenHeight excludes the icon strip at the top (see setCards).
     */
    private int mScreenWidth;
    private int mScreenHeight;
    /**
     * Foreground layer of the timer bar; its children are the segments that onTick recolours and
     * shrinks.
     */
    private RelativeLayout mSeekRelative;
    /**
     * seekOldValue is the bar segment the last tick fell in; max is the scaleX the active segment
     * is being shrunk toward, starting at 1.
     */
    private int seekOldValue = 0;
    private float max = 1.0f;
    /**
     * mGameCleared gets one entry per matched pair (only the first card is added). mCardsList
     * holds the cards still in play, and the shuffle swaps entries so index i stays the card
     * sitting in slot i.
     */
    private ArrayList<RelativeLayout> mGameCleared, mCardsList;
    private ArrayList<TextView> mCardsTextList;
    private ArrayList<ImageView> mCardsImageList;
    /**
     * mCardDrawable is the card back. Face backgrounds are mWhiteToSetTxt for cards whose label is
     * longer than one character and mWhiteToSet otherwise.
     */
    private Drawable mCardDrawable, mWhiteToSet, mWhiteToSetTxt;
    /**
     * Set after a mismatch; blocks taps until the flip back ends and onWrongCard resets it.
     */
    private boolean isWrongCards;
    /**
     * Carries every timed step; removeCallbacksAndMessages(null) on pause, refresh and destroy
     * drops all of them at once.
     */
    private Handler handler = new Handler();
    /**
     * A found pair's celebration step (its word, then its fly-out) while it waits on the handler. A
     * pause drops it with the rest, and onGameResume posts it again.
     */
    private Runnable mCelebrationStep;
    /**
     * Face drawables in slot order, kept aligned with mCardsList, mCardsImageList and
     * mCardsTextList by ArrangeAfterShuffle.
     */
    private ArrayList<Drawable> mImagesToSet;
    /**
     * shuffleCount counts shuffle rounds, mFailureClicks mismatched pairs and totalCardsCompleted
     * matched pairs. mImageWidth and mImageHeight are the card size in pixels, mTotalImages is
     * rows times columns, and count is the next slot the deal fills. mFbLevel is the level number
     * sent with analytics.
     */
    private int shuffleCount,
            mFailureClicks,
            totalCardsCompleted,
            mImageWidth,
            mImageHeight,
            mTotalImages,
            mNoOfLevels,
            mLevelNo,
            count,
            mNoOfStars,
            mFbLevel;
    /**
     * Delay before the next shuffle round: 6100 ms before the first round, then 600 ms between
     * rounds; refreshCard puts it back to 6000.
     */
    private long shuffleTime = 6100L;
    /**
     * mLeftMargin and mTopMargin are slot offsets from the grid origin; tempLeftMargin and
     * tempTopMargin are the absolute slot positions that every move and shuffle targets.
     */
    private int[] mTopMargin, mLeftMargin, tempTopMargin, tempLeftMargin;
    /**
     * Spreads the columns apart: column j sits at j * mImageWidth * 1.05 from the grid origin.
     */
    private final float CardLeftMarginRatio = 1.05f;
    /**
     * Grid origin worked out in setCards; the top value already includes the icon strip height.
     */
    private int mTempTopMargin;
    private int mTempLeftMargin;
    /**
     * Folder holding the mode-specific card images, built in getImage.
     */
    java.lang.String mGameModePath;
    /**
     * True from a tap until the anim1 flip ends, which sends onAnimationEnd into the branch that
     * reveals the selected cards.
     */
    private boolean isSelectedCardOpened = false;
    private View myView;
    /**
     * Set in HARD and EXTREME once one pair remains; the next reveal-all flip then plays that
     * pair's sound and spins the last two cards away.
     */
    private boolean mLastTurn = false;
    private java.lang.String mFbCategory;
    /**
     * True while mArrangeCardsAgain is rearranging; onGameResume reruns it if a pause interrupted
     * it.
     */
    private boolean mSwapOnLast = false;
    /**
     * isAllCardsFlipped selects the reveal-all branch and isAllCardsClosed the close-all branch of
     * onAnimationEnd; each is cleared there after use.
     */
    private boolean isAllCardsFlipped = false;
    private boolean isAllCardsClosed = false;
    /**
     * Makes the first card's face be shown only once per pair; set back to true after every pair
     * is resolved.
     */
    private boolean isTouchedSeparately = true;
    /**
     * isRotateAnimPlaying covers the deal, isSwapAnimPlaying runs from the reveal until clicks are
     * enabled, isPaused is set by onNotificationDialogShown, isResumed keeps the EXTREME notice
     * from showing twice, and isGameWon blocks taps and the time-over dialog.
     */
    private boolean isCountdownRunning, isSwapAnimPlaying, isRotateAnimPlaying, isPaused, isResumed, isGameWon;
    /**
     * mCountdownPauseTime is the millisUntilFinished of the last tick, used both to resume the
     * timer and to score stars; mCountDownTime is the full 120000 ms.
     */
    private long mCountdownPauseTime, mCountDownTime;
    /**
     * Playback position of the countdown sound when it was paused; 0 means there is nothing to
     * resume.
     */
    private int mSoundPos;
    public GameCountDownTimer mCountDownTimer;
    private MediaPlayer mCountdownSound;
    private RelativeLayout screenLayout;
    private boolean toCheck = false;
    /**
     * Static, so every instance of the fragment synchronises taps on the same monitor.
     */
    private static final Object lock = new Object();
    public boolean isBackClicked = false;
    /**
     * isStart stays true until the reveal begins and sends onGameResume into the branch that
     * rebuilds the grid. isTimeOver stops the last-turn shortcut after the timer ends.
     */
    private boolean isStart = true, isTimeOver = false;
    /**
     * The ordered image pool: demo names first, then the shuffled rest. Level k uses indices k *
     * pairs through (k + 1) * pairs - 1.
     */
    private ArrayList<java.lang.String> mImageName = new ArrayList<>();
    /**
     * Id of the stored start screenshot. 0 means nothing is waiting to be saved, and
     * storeDataToDataBase sets it back to 0 after writing.
     */
    private Long mId = 0L;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // All game setup happens here, before any view exists, so onViewCreated can build the
        // first level straight away.
        super.onCreate(savedInstanceState);

        initialize();
    }

    /**
     * Resets the pause and animation flags, then reads the setup from the hosting activity's
     * intent: grid size and difficulty from the memory game object, demo names, and the "UsedList"
     * extra of names already played. When the intent has no extras it stops after the resets and
     * leaves the game fields unset. Also sizes the margin arrays, sets the 120 s countdown and
     * loads the two flip animations.
     */
    private void initialize() {
        this.isSwapAnimPlaying = false;
        this.isRotateAnimPlaying = false;
        this.isPaused = false;
        this.mCountdownPauseTime = 0L;
        this.mSoundPos = 0;
        if (this.requireActivity().getIntent().getExtras() == null) {
            return;
        }
        this.gameObj = (LActGameObj) this.getActivity().getIntent().getSerializableExtra("learn_activity_obj");
        this.gameItems = this.gameObj.getMItemsDetails();

        LMemoryGameObj memoryGameObj = (LMemoryGameObj) this.gameObj.getGameType();

        this.mNoOfRows = memoryGameObj.getRow();

        this.mNoOfColumns = memoryGameObj.getColumn();

        this.mSelectedLevel = memoryGameObj.getDifficulty();

        this.mLevelNo = 0;
        this.mDemoImages = new ArrayList<>();
        // The analytics category is built from the game mode in title case: mode "EASY" gives
        // "Memory Easy Game".
        this.mFbCategory = "Memory " + gameObj.getGameMode().substring(0, 1).toUpperCase() + gameObj.getGameMode().substring(1).toLowerCase() + " Game";
        this.mDemoImages.addAll(this.requireActivity().getIntent().getStringArrayListExtra("ImageList"));

        this.mImageName.addAll(this.mDemoImages);

        // The pool's tail is every item name except the demo names and the used names, shuffled,
        // so the levels after the demo start with pictures not yet played.
        ArrayList<String> temp = new ArrayList<>(this.gameItems.getMImageName());

        ArrayList<java.lang.String> usedList = this.requireActivity().getIntent().getStringArrayListExtra("UsedList");

        if (mDemoImages != null && !mDemoImages.isEmpty()) {
            temp.removeAll(this.mDemoImages);
        }
        if (usedList != null && !usedList.isEmpty()) {
            temp.removeAll(usedList);
        }
        Collections.shuffle(temp);
        this.mImageName.addAll(temp);
        // Pairs per level is half of this; an odd grid size would leave one slot without a
        // partner.
        this.mTotalImages = this.mNoOfColumns * this.mNoOfRows;

        // Levels are whole slices of the pool. Example: a 2 x 4 grid has 8 cards and 4 pairs, and
        // a pool of 18 names gives 18 / 4 = 4 levels; the last two names are never reached.
        this.mNoOfLevels = this.mImageName.size() / (this.mTotalImages / 2);

        int used = 0;

        if (usedList != null) {
            used = usedList.size();
        }
        // Level number for analytics, from how many names were used before. Example: 8 used names
        // with 4 pairs gives 2, and getImage adds one before reporting, so 3 is sent.
        this.mFbLevel = (used / (this.mTotalImages / 2));

        this.mTopMargin = new int[this.mTotalImages];
        this.mLeftMargin = new int[this.mTotalImages];

        this.tempTopMargin = new int[this.mTotalImages];
        this.tempLeftMargin = new int[this.mTotalImages];

        this.mCountDownTime = 120 * 1000L;
        this.anim1 = AnimationUtils.loadAnimation(this.getActivity(), R.anim.flip2);
        // Both animations report back to this fragment, which is how every flip ends up in
        // onAnimationEnd.
        this.anim1.setAnimationListener(this);

        this.anim2 = AnimationUtils.loadAnimation(this.getActivity(), R.anim.backflip2);
        this.anim2.setAnimationListener(this);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // Kept in myView because getImage looks up the board layout from it on every rebuild.
        this.myView = inflater.inflate(R.layout.memory_game_lay, container, false);
        return myView;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // First build: blank flag and first-time flag are both true, so analytics reports
        // "Initiated".
        this.getImage(true, true);

    }

    /**
     * Builds one level. It bumps the analytics level, resets the card lists, resolves the mode
     * folder and the two face backgrounds, then fills mImagesToSet and mImageNameToUse with two
     * entries per name from this level's slice of mImageName before handing over to setCards. Any
     * exception is only printed, which leaves the level unbuilt.
     */
    private void getImage(boolean mBlankFlag, boolean isFirstTime) {
        try {
            this.mFbLevel+=1;


            // (true, true) from the first build and (false, false) from Next both report
            // "Initiated"; (true, false) from a retry reports "Replay".
            this.trackAnalytics((mBlankFlag && !isFirstTime) ? "Replay" : "Initiated");

            this.screenLayout = this.myView.findViewById(R.id.screenLayout);

            // A new countdown player is created for each build and used only in EXTREME.
            this.mCountdownSound = MediaPlayer.create(getActivity(), R.raw.countdown);

            this.isGameWon = false;

            this.mGameCleared = new ArrayList<>();

            this.mCardsList = new ArrayList<>();
            this.mCardsImageList = new ArrayList<>();
            this.mCardsTextList = new ArrayList<>();

            this.mImagesToSet = new ArrayList<>();
            this.mImageNameToUse = new ArrayList<>();

            // The asset path is the learning directory, the game id and the Android assets folder,
            // plus a mode folder; a mode outside the four cases leaves the base path.
            String game_uni_path = LearnActivityConfig.Companion.getLearningDir(requireActivity()) + File.separator + gameObj.getId() + "/Assets//Android/";


            switch (this.gameObj.getGameMode()) {
                case "EASY":
                    game_uni_path += "EASY/";
                    break;

                case "HARD":
                    game_uni_path += "HARD/";
                    break;
                case "MEDIUM":

                    game_uni_path += "MEDIUM/";

                    break;
                case "EXTREME":

                    game_uni_path += "EXTREME/";

                    break;
            }
            this.mGameModePath = game_uni_path;


            // Each face background comes from the mode folder when that file exists and falls back
            // to a bundled drawable otherwise.
            File whiteCardImg = new File(this.mGameModePath + "CardEmpty2.png");

            if (whiteCardImg.exists()) {
                this.mWhiteToSet = Drawable.createFromPath(this.mGameModePath + "CardEmpty2.png");
            } else {
                this.mWhiteToSet = ResourcesCompat.getDrawable(this.getResources(), R.drawable.white, null);
            }

            File whiteCardImgTxt = new File(this.mGameModePath + "CardEmpty1.png");
            if (whiteCardImgTxt.exists()) {
                this.mWhiteToSetTxt = Drawable.createFromPath(this.mGameModePath + "CardEmpty1.png");
            } else {
                this.mWhiteToSetTxt = ResourcesCompat.getDrawable(this.getResources(), R.drawable.card_empty, null);
            }
            // Start of this level's slice in mImageName. Example: level 1 with 4 pairs starts at
            // index 4.
            int tempValue = this.mLevelNo * (this.mTotalImages / 2);

            // Each demo name whose image loads adds a pair and moves tempValue forward, so the
            // loop below fills fewer pairs from the pool. This block needs firstTime to be true.
            if (this.mDemoImages != null && (!this.mDemoImages.isEmpty()) && (mBlankFlag && this.firstTime)) {
                for (int i = 0; i < this.mDemoImages.size(); i++) {
                    Drawable drImgFile = AssetImageLoader.INSTANCE.getDrawableFromFolder(this.mDemoImages.get(i), this.gameItems.getMImagePath());
                    if (drImgFile != null) {
                        this.setPlayableImage(this.mDemoImages.get(i));
                        tempValue++;
                    }
                }
            }

            // Fills the rest of the slice [level * pairs, (level + 1) * pairs). Example: level 1
            // with 4 pairs covers indices 4 to 7, giving four pairs and eight cards.
            while (tempValue >= this.mLevelNo * (this.mTotalImages / 2) && tempValue < ((this.mLevelNo + 1) * (this.mTotalImages / 2))) {
                String name;
                // When a name's picture cannot be loaded, a name picked at random from elsewhere
                // in the pool stands in for it, so the level still has its full number of pairs.
                Drawable drImageFile = AssetImageLoader.INSTANCE.getDrawableFromFolder(this.mImageName.get(tempValue), this.gameItems.getMImagePath());
                if (drImageFile == null) {
                    Logger.log(LOG, "NullPointer drawable null. . . . .. . . ." + this.mLevelNo);
                    Random random = new Random();
                    int randomIndex;
                    // pick a replacement image outside the current level's range
                    do {
                        // When mImageName holds only this level's names, another name of the slice
                        // is taken instead, and its picture then shows on two pairs.
                        randomIndex = random.nextInt(this.mImageName.size());
                    } while (randomIndex == tempValue || (this.mImageName.size() > this.mTotalImages / 2 && randomIndex >= this.mLevelNo * (this.mTotalImages / 2) && randomIndex < (this.mLevelNo + 1) * (this.mTotalImages / 2)));
                    name = mImageName.get(randomIndex);
                } else {
                    Logger.log(LOG, "NullPointer. . . . .. . . ." + tempValue);
                    name = this.mImageName.get(tempValue);
                }
                // Every pass adds exactly one pair, loaded picture or replacement.
                this.setPlayableImage(name);
                tempValue++;
            }
            // Cards are built only after both parallel lists hold every pair.
            this.setCards();
        } catch (Exception ill) {
            ill.printStackTrace();
        }
    }

    /**
     * Adds one name as a pair: the picture is loaded once per card and the name appended twice,
     * keeping the two lists index-aligned so that card i shows mImagesToSet.get(i) and is tagged
     * with mImageNameToUse.get(i). setCards and checkImages rely on that alignment.
     */
    private void setPlayableImage(java.lang.String name) {
        this.mImagesToSet.add(AssetImageLoader.INSTANCE.getDrawableFromFolder(name, this.gameItems.getMImagePath()));
        this.mImagesToSet.add(AssetImageLoader.INSTANCE.getDrawableFromFolder(name, this.gameItems.getMImagePath()));
        this.mImageNameToUse.add(name);
        this.mImageNameToUse.add(name);
    }

    /**
     * Sends an analytics event whose category is mFbCategory followed directly by whichTime: "
     * Completed" gives "Memory Easy Game Completed". The level sent is mFbLevel.
     */
    private void trackAnalytics(java.lang.String whichTime) {
        AnalyticsTracker.Companion.getInstance().setEventName("Learning_Activities")
                .setId(this.gameObj.getLevelId())
                .setCategory(this.mFbCategory + whichTime)
                .setVariant(gameObj.getParentId())
                .setItemName("Find The Pair Game")
                .setLevel(this.mFbLevel)
                .startTracking();
        // Only these three values update the progress report; "Replay" is tracked in analytics but
        // not recorded. " Completed" keeps its leading space because that is how
        // showLevelCompletedDialog passes it.
        if (whichTime.equals("Initiated") || whichTime.equals("Partially Completed") || whichTime.equals(" Completed"))


            ProgressReportScheduler.Companion.updateProgressReport(getActivity(), gameObj.getParentId(), gameObj.getLevelId(), gameObj.getUniqueId(), whichTime);


    }

    /**
     * Loads the card back, sizes the cards to fit 85% of the height under the icon strip, works
     * out the grid origin, and creates one card per slot with an image child and a text child. It
     * finishes by posting the whole opening timeline on the handler.
     */
    private void setCards() {

        File fileCard = new File(this.mGameModePath + "CardBack.png");
        if (fileCard.exists()) {
            this.mCardDrawable = Drawable.createFromPath(this.mGameModePath + "CardBack.png");
        } else {
            // Without a mode-specific back, the shared CardBg.png in the game's base asset folder
            // is used.
            this.mCardDrawable = Drawable.createFromPath(LearnActivityConfig.Companion.getLearningDir(requireActivity()).toString() + File.separator + gameObj.getId() + "/Assets//Android/" + "CardBg.png");
        }


        this.mScreenWidth = DeviceConfig.Width;
        // The icon strip is left out of the usable height here and added back to the top margin
        // below.
        this.mScreenHeight = DeviceConfig.Height - (int) LayoutHelper.INSTANCE.iconSize();

        // The width budget shrinks by the same 0.85 ratio. Example: 1000 px usable height and 2000
        // px width give 850 px and 1700 px.
        int availableHeight = (int) ((float) this.mScreenHeight * 0.85F);
        int availableWidth = (int) (((float) availableHeight / (float) this.mScreenHeight) * (float) this.mScreenWidth);

        // One row is fitted by width, several rows by height, keeping the card art's aspect ratio
        // either way. Example: 3 rows in 850 px give a 283 px card height; with 200 x 300 art the
        // width is 283 / 300 * 200 = 188.
        if (this.mNoOfRows == 1) {
            this.mImageWidth = availableWidth / this.mNoOfColumns;
            this.mImageHeight = (int) (((float) this.mImageWidth / (float) AppUtils.setDrawableWidth(this.mCardDrawable)) * (float) AppUtils.setDrawableHeight(this.mCardDrawable));
        } else {
            this.mImageHeight = availableHeight / this.mNoOfRows;
            this.mImageWidth = (int) (((float) this.mImageHeight / (float) AppUtils.setDrawableHeight(this.mCardDrawable)) * (float) AppUtils.setDrawableWidth(this.mCardDrawable));
        }
        int tempTopMargin, tempLeftMargin;

        // EXTREME puts the timer bar above the grid: the 15% strip is split equally above and
        // below, and a grid of 0.9 of its real height is centred inside the 85%. Other modes
        // centre the full grid in the usable height.
        if (this.mSelectedLevel.equals("EXTREME")) {
            float yTemp = (float) (this.mScreenHeight - availableHeight) / 2F;
            float extraYTemp = ((float) availableHeight - (0.9f * ((float) this.mImageHeight * this.mNoOfRows))) / 2F;
            tempTopMargin = (int) (yTemp + extraYTemp);
        } else {
            tempTopMargin = (int) ((float) (this.mScreenHeight - (this.mImageHeight * this.mNoOfRows)) / 2F);
        }
        // Centres a grid that is columns * width * 1.1 wide and then shifts it right by 0.15 of a
        // card. Example: 2000 px screen, 4 columns of 188 px: (2000 - 827.2) / 2 + 28.2 = 614.
        tempLeftMargin = (int) ((((float) this.mScreenWidth - (this.mNoOfColumns * this.mImageWidth * 1.1F)) / 2F) + ((this.mImageWidth * 0.3F) / 2F));

        // The top origin is absolute on screen, so the icon strip left out of mScreenHeight is
        // added back here.
        this.mTempTopMargin = tempTopMargin + (int) LayoutHelper.INSTANCE.iconSize();
        this.mTempLeftMargin = tempLeftMargin;
        TextView mTextView;

        boolean isTablet = this.getResources().getBoolean(R.bool.isTablet);

        int counter;

        // Every card starts stacked at the centre of the screen; the deal animation moves each to
        // its slot later.
        for (counter = 0; counter < this.mTotalImages; counter++) {

            RelativeLayout mRelativeLayout = new RelativeLayout(this.getActivity());
            this.screenLayout.addView(mRelativeLayout);

            mRelativeLayout.setBackground(this.mCardDrawable);

            LayoutHelper.INSTANCE.setRelativeLayoutParams(
                    mRelativeLayout,
                    this.mImageWidth,
                    this.mImageHeight,
                    (this.mScreenWidth / 2) - (this.mImageWidth / 2),
                    (this.mScreenHeight / 2) - (this.mImageHeight / 2));

            RelativeLayout mContainerLayout = new RelativeLayout(this.getActivity());

            // The image view is child 0 and the text view child 1. Later code uses getChildAt(0)
            // and getChildAt(1) on cards and depends on this order.
            ImageView mImageView = new ImageView(this.getActivity());
            mRelativeLayout.addView(mImageView);

            mTextView = new CustomTextView(this.getActivity());
            mRelativeLayout.addView(mTextView);
            int mImgHeight = 0, mImgWidth = 0;
            // The picture's longer side becomes 1/2.2 of the card's matching side and the other
            // side keeps its aspect. Example: a 400 x 200 picture on a 188 px wide card becomes 85
            // x 42.
            if (this.mImagesToSet.get(counter).getIntrinsicWidth() > this.mImagesToSet.get(counter).getIntrinsicHeight()) {

                Logger.log("Imagecard", ":::greater");
                mImgWidth = (int) (this.mImageWidth / 2.2F);

                mImgHeight = (int) (((float) mImgWidth / (float) this.mImagesToSet.get(counter).getIntrinsicWidth()) * ((float) this.mImagesToSet.get(counter).getIntrinsicHeight()));
            } else {
                Logger.log("Imagecard", ":::lesser");
                mImgHeight = (int) (this.mImageHeight / 2.2F);
                mImgWidth = (int) (((float) mImgHeight / (float) this.mImagesToSet.get(counter).getIntrinsicHeight()) * (float) this.mImagesToSet.get(counter).getIntrinsicWidth());
            }

            mImageView.setImageDrawable(this.mImagesToSet.get(counter));
            int leftMargin, topMargin, rightMargin;

            // With no name, the label is hidden and the picture sits centred in 1/1.12 of the card
            // height with small side margins.
            if (TextUtils.isEmpty(this.mImageNameToUse.get(counter))) {

                mTextView.setText(" ");

                mTextView.setVisibility(View.GONE);

                topMargin = (int) ((this.mImageHeight / 1.12F / 2) - (float) (mImgHeight / 2));

                leftMargin = (int) (0.1 * (float) mImgWidth);
                rightMargin = leftMargin;

            } else {

                // With a name, the picture grows by 1.4 and moves up to leave room for the label.
                // Example: card height 283, picture height 128 gives height 179 and top margin
                // (283 - 128 * 1.8) / 2 = 26.
                topMargin = rightMargin = leftMargin = 0;
                mTextView.setText(this.mImageNameToUse.get(counter).replace("_", " "));

                double imageHeightBeforeScale = mImgHeight;
                mImgHeight *= 1.4;
                topMargin = (int) ((this.mImageHeight - imageHeightBeforeScale * 1.8) / 2.0);
            }

            LayoutHelper.INSTANCE.setRelativeLayoutParams(
                    mImageView,
                    mImgWidth,
                    mImgHeight,
                    leftMargin, topMargin, rightMargin, 0, RelativeLayout.CENTER_HORIZONTAL);
            // The font size comes from the card height (named width here) and depends on
            // difficulty, tablet and whether the label has five characters or fewer. Example: on a
            // phone in EASY with 283 px cards, "cat" gets 283 * 0.3 * 0.35, about 29.7 px.
            int width = this.mImageHeight;
            int length = this.mImageNameToUse.get(counter).length();
            float fontSize;
            mTextView.setTextColor(Color.BLACK);
            if (this.mSelectedLevel.equals("HARD") || this.mSelectedLevel.equals("EXTREME")) {

                if (DisplayHelper.INSTANCE.isTablet()) {
                    if (length <= 5) {
                        fontSize = width * 0.3F * 0.3F;
                    } else {
                        fontSize = width * 0.27F * 0.23F;
                    }
                } else {
                    if (length <= 5) {
                        fontSize = width * 0.3F * 0.35F;
                    } else {
                        fontSize = width * 0.3F * 0.25F;
                    }
                }
            } else if (this.mSelectedLevel.equals("MEDIUM")) {
                if (DisplayHelper.INSTANCE.isTablet()) {
                    if (length <= 5) {
                        fontSize = width * 0.3F * 0.25F;
                    } else {
                        fontSize = width * 0.3F * 0.2F;
                    }
                } else {
                    if (length <= 5) {
                        fontSize = width * 0.3F * 0.35F;

                    } else {
                        fontSize = width * 0.25F * 0.23F;
                    }
                }
            } else if (DisplayHelper.INSTANCE.isTablet()) {
                if (length <= 5) {
                    fontSize = width * 0.3F * 0.25F;
                } else {
                    fontSize = width * 0.3F * 0.18F;
                }
            } else {
                if (length <= 5) {
                    fontSize = width * 0.3F * 0.35F;
                } else {
                    fontSize = width * 0.25F * 0.235F;
                }
            }


            // The computed size is in pixels, so it is applied without density scaling.
            mTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSize);

            // The label is pinned to the bottom, 95% of the card wide and 20% high, with a bottom
            // margin of 4% of the card height.
            LayoutHelper.INSTANCE.addRule(mTextView, RelativeLayout.ALIGN_PARENT_BOTTOM);

            LayoutHelper.INSTANCE.setRelativeLayoutParams(
                    mTextView,
                    (int) (this.mImageWidth * 0.95),
                    (int) (this.mImageHeight * 0.2),
                    0,
                    0, 0, (int) (this.mImageHeight * 0.2 * 0.2),
                    RelativeLayout.CENTER_IN_PARENT);

            if (mTextView.getText().length() > 9) {
                mTextView.setMaxLines(2);
            } else {
                mTextView.setMaxLines(1);
            }

            mTextView.setGravity(Gravity.CENTER_HORIZONTAL);
            mTextView.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
            mTextView.setMaxLines(1);
            mTextView.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
            mTextView.setTextColor(Color.parseColor("#ffffff"));

            // Both faces stay hidden until a flip ends and shows them.
            mImageView.setVisibility(View.INVISIBLE);
            mTextView.setVisibility(View.INVISIBLE);

            // Both children carry the name. checkImages compares the image tags, and
            // onAnimationEnd reads the last turn's tag to find its audio.
            mImageView.setTag(this.mImageNameToUse.get(counter));
            mTextView.setTag(this.mImageNameToUse.get(counter));

            this.mCardsImageList.add(mImageView);
            this.mCardsTextList.add(mTextView);
            this.mCardsList.add(mRelativeLayout);
        }

        // These calls only post runnables whose delays are counted from now, so the real order
        // comes from the delays: deal at 1000 ms, layout snap at 3000, reveal at 3100, close at
        // 4600, shuffle rounds from 6100 ms at 600 ms steps, and taps enabled at 9200 ms.
        this.arrangeCardsAnimation();

        this.correctlyArrangedCards();

        this.showAllCardsAnimation(3100L);

        this.closeAllCardsAnimation();

        this.shuffleTheCardsAnimation();

        this.mSetOnclickListenerAndStart(9200L, true);
    }

    /**
     * After one second, plays the shuffle sound and moves every card to its slot in row-major
     * order with an overshoot, filling both margin arrays on the way. count is shared with
     * onGameResume, which picks up from it if a pause stopped this step.
     */
    private void arrangeCardsAnimation() {

        this.handler.postDelayed(() -> {
            MemoryGameFragment.this.isRotateAnimPlaying = true;
            SoundManager.playSound(R.raw.memory_cards_shuffle);
            for (int i = 0; i < MemoryGameFragment.this.mNoOfRows; i++) {
                if (MemoryGameFragment.this.count < MemoryGameFragment.this.mTotalImages) {
                    for (int j = 0; j < MemoryGameFragment.this.mNoOfColumns; j++) {
                        MemoryGameFragment.this.mLeftMargin[MemoryGameFragment.this.count] = MemoryGameFragment.this.mImageWidth * j;
                        // Example: column 2 with 188 px cards sits at 376 * 1.05 = 394 px from the
                        // grid origin.
                        MemoryGameFragment.this.mLeftMargin[MemoryGameFragment.this.count] = (int) ((float) (MemoryGameFragment.this.mLeftMargin[MemoryGameFragment.this.count]) * MemoryGameFragment.this.CardLeftMarginRatio);
                        MemoryGameFragment.this.mTopMargin[MemoryGameFragment.this.count] = MemoryGameFragment.this.mImageHeight * i;

                        MemoryGameFragment.this.tempLeftMargin[MemoryGameFragment.this.count] = MemoryGameFragment.this.mLeftMargin[MemoryGameFragment.this.count] + MemoryGameFragment.this.mTempLeftMargin;
                        MemoryGameFragment.this.tempTopMargin[MemoryGameFragment.this.count] = MemoryGameFragment.this.mTopMargin[MemoryGameFragment.this.count] + MemoryGameFragment.this.mTempTopMargin;

                        // The id is made from the row and column digits: row 1, column 2 gives 12;
                        // row 0, column 3 gives 3.
                        MemoryGameFragment.this.mCardsList.get(MemoryGameFragment.this.count).setId(Integer.parseInt("" + i + "" + j));
                        MemoryGameFragment.this.mCardsList.get(MemoryGameFragment.this.count).animate()
                                .x(MemoryGameFragment.this.tempLeftMargin[MemoryGameFragment.this.count])
                                .y(MemoryGameFragment.this.tempTopMargin[MemoryGameFragment.this.count])
                                .setDuration(1000).setInterpolator(new OvershootInterpolator()).start();
                        MemoryGameFragment.this.count++;
                    }
                }
            }
        }, 1000);
    }

    private void correctlyArrangedCards() {
        // Three seconds is after the one-second deal animation, posted at 1000 ms, has finished.
        this.handler.postDelayed(this::correctlyArrangedCardsFunc, 3000);
    }

    /**
     * Moves each card's resting place from an animated offset into layout margins. setX and setY
     * put it back at the centre position it was first laid out at, and the slot margins then
     * become its layout params.
     */
    private void correctlyArrangedCardsFunc() {

        for (int i = 0; i < this.mTotalImages; i++) {

            this.mCardsList.get(i).setX(((float) this.mScreenWidth / 2F) - (((float) this.mImageWidth) / 2F));
            this.mCardsList.get(i).setY(((float) this.mScreenHeight / 2F) - (((float) this.mImageHeight) / 2F));

            LayoutHelper.INSTANCE.setRelativeLayoutParams(
                    this.mCardsList.get(i),
                    0,
                    0,
                    this.tempLeftMargin[i],
                    this.tempTopMargin[i]);
        }
    }


    /**
     * Ends the deal phase, marks the swap phase and flips every card with anim1. Because
     * isAllCardsFlipped is set, the end of that flip shows every face and flips back. The same
     * method reveals the final pair in HARD and EXTREME with a 200 ms delay.
     */
    private void showAllCardsAnimation(long delay) {
        this.handler.postDelayed(() -> {
            MemoryGameFragment.this.isRotateAnimPlaying = false;
            MemoryGameFragment.this.isStart = false;
            MemoryGameFragment.this.isSwapAnimPlaying = true;
            SoundManager.playSound(R.raw.memory_card_flip);

            for (int i = 0; i < MemoryGameFragment.this.mCardsList.size(); i++) {
                MemoryGameFragment.this.mCardAnimation(MemoryGameFragment.this.mCardsList.get(i), MemoryGameFragment.this.anim1);
            }
            // Set in the same main-thread runnable that starts the flips, so it is already true
            // when their end callback runs.
            MemoryGameFragment.this.isAllCardsFlipped = true;
        }, delay);
    }

    /**
     * At 4600 ms, the back button is hidden while the root view is captured with every face
     * showing. The screenshot is stored and its id kept in mId, which storeDataToDataBase needs
     * later. All cards then flip again, and with isAllCardsClosed set the end of that flip
     * restores the backs.
     */
    private void closeAllCardsAnimation() {
        this.handler.postDelayed(() -> {
            SoundManager.playSound(R.raw.memory_card_flip);
            ((MemoryGameActivity) MemoryGameFragment.this.getActivity()).mBackButton.setVisibility(View.GONE);

            View rootView = MemoryGameFragment.this.requireActivity().findViewById(R.id.root_view_learn);
            Bitmap bitmap = ProgressReportUtils.Companion.takescreenshot(rootView);
            mId = ProgressReportUtils.Companion.storeScreenshot(bitmap, 0L);
            ((MemoryGameActivity) MemoryGameFragment.this.getActivity()).mBackButton.setVisibility(View.VISIBLE);

            for (int i = 0; i < MemoryGameFragment.this.mTotalImages; i++) {
                MemoryGameFragment.this.mCardAnimation(MemoryGameFragment.this.mCardsList.get(i), MemoryGameFragment.this.anim1);
            }
            MemoryGameFragment.this.isAllCardsClosed = true;
        }, 4600L);
    }

    /**
     * Each round posts the next one from inside itself, so rounds run at 6100, 6700 and 7300 ms
     * and the following call posts nothing once shuffleCount reaches 3. The swoosh plays only on
     * the first round, and the last round swaps more slowly (1200 ms) with an overshoot.
     */
    private void shuffleTheCardsAnimation() {

        Logger.log("Shuffle", "shuffleTheCardsAnimation");

        if (this.shuffleCount < 3) {
            this.handler.postDelayed(() -> {
                if (MemoryGameFragment.this.shuffleCount == 0) {
                    SoundService.Companion.playSound(MemoryGameFragment.this.getActivity(), R.raw.swoosh);
                }

                for (int i = 0; i < MemoryGameFragment.this.mImagesToSet.size(); i++) {
                    int swapTime;
                    TimeInterpolator mInterpolator;
                    if (MemoryGameFragment.this.shuffleCount == 2) {
                        swapTime = 1200;
                        mInterpolator = new OvershootInterpolator();
                    } else {
                        swapTime = 600;
                        mInterpolator = new DecelerateInterpolator();
                    }
                    MemoryGameFragment.this.shuffleAnimateCards(i, swapTime, mInterpolator);
                }
                MemoryGameFragment.this.shuffleCount++;
                MemoryGameFragment.this.shuffleTime = 600L;
                MemoryGameFragment.this.shuffleTheCardsAnimation();
            }, this.shuffleTime);
        }
    }

    /**
     * One step of a Fisher-Yates style shuffle: slot startIndex trades places with a random slot
     * in [startIndex, size). Example: 8 cards and startIndex 5 give nextInt(3) + 5, so slot 5, 6
     * or 7; drawing 5 leaves the card where it is. Both cards animate to each other's slot before
     * the lists are swapped to match.
     */
    private void shuffleAnimateCards(int startIndex, int swapTime, TimeInterpolator mInterpolator) {

        Logger.log("Shuffle", "shuffleAnimateCards");
        Random r = new Random();
        int endPos = r.nextInt(this.mImagesToSet.size() - startIndex) + startIndex;

        this.mCardsList.get(startIndex).animate().x(this.tempLeftMargin[endPos]).y(this.tempTopMargin[endPos]).setDuration(swapTime).setInterpolator(mInterpolator).start();
        this.mCardsList.get(endPos).animate().x(this.tempLeftMargin[startIndex]).y(this.tempTopMargin[startIndex]).setDuration(swapTime).setInterpolator(mInterpolator).start();

        this.ArrangeAfterShuffle(startIndex, endPos);
    }

    /**
     * Swaps the entries at the two indexes in all four parallel lists (card, picture, image view,
     * text view), so index i keeps describing whichever card now sits in slot i.
     */
    private void ArrangeAfterShuffle(int startIndex, int endPos) {

        Logger.log("Shuffle", "ArrangeAfterShuffle");
        RelativeLayout mCardStore = this.mCardsList.get(startIndex);

        Drawable mDrawableStore = this.mImagesToSet.get(startIndex);
        ImageView mImageViewStore = this.mCardsImageList.get(startIndex);
        TextView mTextViewStore = this.mCardsTextList.get(startIndex);

        this.mImagesToSet.set(startIndex, this.mImagesToSet.get(endPos));
        this.mImagesToSet.set(endPos, mDrawableStore);

        this.mCardsImageList.set(startIndex, this.mCardsImageList.get(endPos));
        this.mCardsImageList.set(endPos, mImageViewStore);

        this.mCardsTextList.set(startIndex, this.mCardsTextList.get(endPos));
        this.mCardsTextList.set(endPos, mTextViewStore);

        this.mCardsList.set(startIndex, this.mCardsList.get(endPos));
        this.mCardsList.set(endPos, mCardStore);

        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) this.mCardsList.get(startIndex).getLayoutParams();
        layoutParams.leftMargin = this.tempLeftMargin[endPos];
        layoutParams.topMargin = this.tempTopMargin[endPos];

        this.mCardsList.get(startIndex).setLayoutParams(layoutParams);

        RelativeLayout.LayoutParams layoutParamsTemp = (RelativeLayout.LayoutParams) this.mCardsList.get(endPos).getLayoutParams();
        layoutParams.leftMargin = this.tempLeftMargin[startIndex];
        layoutParams.topMargin = this.tempTopMargin[startIndex];

        this.mCardsList.get(endPos).setLayoutParams(layoutParamsTemp);
    }

    /**
     * Clearing first makes the shared Animation start over on this view even if it was already
     * attached.
     */
    private void mCardAnimation(RelativeLayout rLayout, Animation anim) {
        rLayout.clearAnimation();
        rLayout.setAnimation(anim);
        rLayout.startAnimation(anim);
    }

    /**
     * After the delay, every card gets this fragment as its click listener and its picture is
     * hidden. The timer starts only in EXTREME, at game start, when none is already running. The
     * startup flags are cleared at the end.
     */
    private void mSetOnclickListenerAndStart(long delay, boolean isGameStart) {
        this.handler.postDelayed(() -> {

            for (int i = 0; i < MemoryGameFragment.this.mCardsList.size(); i++) {
                MemoryGameFragment.this.mCardsList.get(i).setOnClickListener(MemoryGameFragment.this);
                MemoryGameFragment.this.mCardsImageList.get(i).setVisibility(View.INVISIBLE);
            }

            if (isGameStart && (MemoryGameFragment.this.mSelectedLevel.equals("EXTREME") && !MemoryGameFragment.this.isCountdownRunning)) {
                MemoryGameFragment.this.setTimeBar();
                MemoryGameFragment.this.startTimer(MemoryGameFragment.this.mCountDownTime);
            }

            MemoryGameFragment.this.isSwapAnimPlaying = false;
            MemoryGameFragment.this.isRotateAnimPlaying = false;
            MemoryGameFragment.this.isStart = false;
        }, delay);
    }

    /**
     * Builds the EXTREME timer bar: half the screen width plus one segment and its padding. Eight
     * shade images sit in a back layer and eight segment images in mSeekRelative above it.
     * Example: a 2000 px screen gives width 1000, segments of 125 px and 15 px padding, with
     * segment i at x = i * 125 + (i + 1) * 15. A missing drawable turns the 0/0 ratio into NaN,
     * which casts to a height of 0.
     */
    private void setTimeBar() {

        Drawable timerBar = ResourcesCompat.getDrawable(this.getResources(), R.drawable.orrange_bar, null);
        Drawable triggerShade = ResourcesCompat.getDrawable(this.getResources(), R.drawable.ic_play_trigger_shade, null);
        int requiredWidth = (int) ((float) this.mScreenWidth / 2.0F);
        int triggerWidth = requiredWidth / 8;
        int padLeft = triggerWidth / 8;
        int offset = 0;
        int requiredHeight = (int) (((float) (requiredWidth + triggerWidth + padLeft) / (float) (timerBar != null ? timerBar.getIntrinsicWidth() : 0)) * (float) (timerBar != null ? timerBar.getIntrinsicHeight() : 0));
        int triggerHeight = (int) (((float) triggerWidth / (float) (triggerShade != null ? triggerShade.getIntrinsicWidth() : 0)) * (float) (triggerShade != null ? triggerShade.getIntrinsicHeight() : 0));
        this.mSeekRelative = new RelativeLayout(this.getActivity());
        RelativeLayout rLayoutSeek = new RelativeLayout(this.getActivity());
        this.screenLayout.addView(rLayoutSeek);
        rLayoutSeek.setBackgroundResource(R.drawable.orrange_bar);
        LayoutHelper.INSTANCE.setRelativeLayoutParams(rLayoutSeek,
                (requiredWidth + (triggerWidth + padLeft)),
                requiredHeight,
                0,
                (int) LayoutHelper.INSTANCE.iconSize(), 0, 0, RelativeLayout.CENTER_HORIZONTAL);
        this.screenLayout.addView(this.mSeekRelative);
        LayoutHelper.INSTANCE.setRelativeLayoutParams(this.mSeekRelative, (requiredWidth + (triggerWidth + padLeft)),
                requiredHeight,
                0,
                (int) LayoutHelper.INSTANCE.iconSize(),
                0, 0, RelativeLayout.CENTER_HORIZONTAL);
        // 100 / 12 is 8 in integer division, so the bar has eight segments.
        for (int i = 0; i < (100 / 12); i++) {
            offset = offset + padLeft;
            ImageView imageView = new ImageView(this.getActivity());
            imageView.setImageResource(R.drawable.ic_play_trigger_shade);

            imageView.setX((i * triggerWidth) + offset);
            ImageView imageView1 = new ImageView(this.getActivity());
            imageView1.setImageResource(R.drawable.memory_seek_default);
            imageView1.setX((i * triggerWidth) + offset);
            rLayoutSeek.addView(imageView);
            this.mSeekRelative.addView(imageView1);
            LayoutHelper.INSTANCE.setRelativeLayoutParams(imageView, triggerWidth, triggerHeight, 0, padLeft / 2);
            LayoutHelper.INSTANCE.setRelativeLayoutParams(imageView1, triggerWidth, triggerHeight, 0, padLeft / 2);
        }
    }

    /**
     * Ticks once a second. When time runs out before the game is won, the finish step shrinks the
     * current segment and shows the time-over dialog.
     */
    private void startTimer(long countdownTime) {
        this.mCountDownTimer = new GameCountDownTimer(countdownTime, 1000L) {

            public void onFinish() {
                MemoryGameFragment.this.isCountdownRunning = false;
                if (!MemoryGameFragment.this.isGameWon) {
                    MemoryGameFragment.this.isTimeOver = true;
                    // Shrinks the last live segment to its final scale before the dialog appears.
                    if (MemoryGameFragment.this.max > 0.0f) {
                        ImageView v = (ImageView) MemoryGameFragment.this.mSeekRelative.getChildAt(0);
                        v.setPivotX(0.0f);
                        v.animate().scaleX(MemoryGameFragment.this.max).setDuration(1000).start();
                    }
                    MemoryGameFragment.this.showTimeOverDialog();
                }
            }

            public void onTick(long millisUntilFinished) {
                int i = 0;
                try {
                    // each of the eight bar segments covers 16 seconds
                    i = (int) ((millisUntilFinished / 1000) / 16);
                    // Example: with 100000 ms left the index is 100 / 16 = 6. A fresh 120 s timer
                    // starts at index 7, which covers only the last 8 seconds of the full range.
                    ImageView v = (ImageView) MemoryGameFragment.this.mSeekRelative.getChildAt(i);
                    // On entering a new segment, segments 0 to seekOldValue are recoloured by
                    // seekImage (skipped for index 7). A segment left behind before it shrank
                    // below 0.9 is shrunk to 0, and the new segment starts again at scale 1.
                    if (MemoryGameFragment.this.seekOldValue != i) {
                        MemoryGameFragment.this.seekOldValue = i;

                        if (MemoryGameFragment.this.seekOldValue < (100 / 12) - 1) {
                            int drawable = MemoryGameFragment.this.seekImage(MemoryGameFragment.this.seekOldValue);
                            for (int j = 0; j <= MemoryGameFragment.this.seekOldValue; j++) {
                                ImageView imageView = (ImageView) MemoryGameFragment.this.mSeekRelative.getChildAt(j);
                                imageView.setImageResource(drawable);
                            }
                        }

                        if (MemoryGameFragment.this.max > 0.0f && MemoryGameFragment.this.max < 0.9) {
                            MemoryGameFragment.this.max = 0.0f;
                            MemoryGameFragment.this.mSeekRelative.getChildAt(MemoryGameFragment.this.seekOldValue + 1).animate().scaleX(MemoryGameFragment.this.max).setDuration(1000).start();
                        }
                        MemoryGameFragment.this.max = 1.0f;
                    }
                    if (MemoryGameFragment.this.max > 0.0f) {
                        if (MemoryGameFragment.this.seekOldValue != (100 / 12) - 1) {
                            // Regular segments lose 0.0625 per tick and reach 0 after 16 ticks;
                            // index 7 loses 0.125 and reaches 0 after its 8 ticks. In segment 0
                            // the last 0.0625 is dropped one tick early. These steps are powers of
                            // two, so the float equality check compares exact values.
                            MemoryGameFragment.this.max -= 0.125f / 2;
                            if (MemoryGameFragment.this.seekOldValue == 0 && MemoryGameFragment.this.max == 0.125F / 2) {
                                MemoryGameFragment.this.max = 0.0f;
                            }
                        } else {
                            MemoryGameFragment.this.max -= 0.125f;
                        }
                    }
                    v.setPivotX(0.0f);
                    v.animate().scaleX(MemoryGameFragment.this.max).setDuration(1000).start();
                } catch (Exception e1) {
                    Logger.log("error timer ", "" + e1.getLocalizedMessage());
                }
                // The remaining time saved here lets the timer restart from the same point after a
                // pause, and mStarLogic scores from it.
                MemoryGameFragment.this.isCountdownRunning = true;
                MemoryGameFragment.this.mCountdownPauseTime = millisUntilFinished;
                // With 14 seconds left the countdown sound starts, but only while the
                // "Game_sound_key" preference is on.
                if (millisUntilFinished / 1000 == 14) {
                    PreferenceData preferenceData = PreferenceData.getInstance();

                    if (preferenceData.getBooleanData("Game_sound_key")) {
                        MemoryGameFragment.this.mCountdownSound.start();
                    }
                }
            }
        }.start();
    }

    /**
     * Colour of the filled segments for indexes 0 to 6; any other index gets the default image.
     * The guard in onTick only passes indexes below 7.
     */
    private int seekImage(int position) {
        switch (position) {
            case 0:
                return R.drawable.memory_seek_0;
            case 1:
                return R.drawable.memory_seek_1;
            case 2:
                return R.drawable.memory_seek_2;
            case 3:
                return R.drawable.memory_seek_3;
            case 4:
                return R.drawable.memory_seek_4;
            case 5:
                return R.drawable.memory_seek_5;
            case 6:
                return R.drawable.memory_seek_6;
            default:
                return R.drawable.memory_seek_default;
        }
    }

    /**
     * Taps are ignored while a wrong pair is still showing or after the win. Under the lock, the
     * first tap becomes mFirstCard and the next mSecondCard, and a third is dropped until both are
     * cleared. The card then flips with anim1, and the flip's end reveals it.
     */
    @Override
    public void onClick(View v) {

        if (this.isWrongCards || this.isGameWon) return;

        synchronized (lock) {
            if (mFirstCard != null && mSecondCard != null)
                return;

            if (this.mFirstCard == null) {
                this.mFirstCard = (RelativeLayout) v;
            } else {
                this.mSecondCard = (RelativeLayout) v;
            }
            this.mCardAnimation((RelativeLayout) v, this.anim1);
            this.isSelectedCardOpened = true;
        }
    }

    @Override
    @SuppressLint("ClickableViewAccessibility")
    public void onAnimationStart(Animation animation) {
        // While the selected cards flip away they are made unclickable and lose touch listeners;
        // the final-turn reveal is left alone.
        if (animation == this.anim1) {

            if (!this.mLastTurn) {
                if (this.mFirstCard != null) {
                    this.mFirstCard.setClickable(false);
                    this.mFirstCard.setOnTouchListener(null);
                }
                if (this.mSecondCard != null) {
                    this.mSecondCard.setClickable(false);
                    this.mSecondCard.setOnTouchListener(null);

                }

            }
        }
    }

    /**
     * Only anim1 ends do anything; anim2 ends are ignored. Branches are tried in order:
     * reveal-all, a tapped selection, close-all, then a wrong pair flipping shut. Each uses flags
     * set by whoever started the flip.
     */
    @Override
    public void onAnimationEnd(Animation animation) {
        if (animation == this.anim1) {
            if (this.isAllCardsFlipped) {

                for (int i = 0; i < this.mCardsList.size(); i++) {

                    // The text-card background is used when the name at this index is longer than
                    // one character.
                    if (this.mImageNameToUse.get(i).length() > 1) {
                        ((RelativeLayout) this.mCardsList.get(i)).setBackground(this.mWhiteToSetTxt);
                    } else {
                        ((RelativeLayout) this.mCardsList.get(i)).setBackground(this.mWhiteToSet);
                    }

                    this.mCardsImageList.get(i).setVisibility(View.VISIBLE);
                    this.mCardsTextList.get(i).setVisibility(View.VISIBLE);
                    this.mCardAnimation(this.mCardsList.get(i), this.anim2);

                }
                this.isAllCardsFlipped = false;

                // On the last turn, the audio for the tag on card 0's picture plays. After 500 ms
                // the two cards left in the list spin off (one rotates out, the other translates)
                // and are hidden, and the win flow starts one second later.
                if (this.mLastTurn) {
                    SoundManager.playSound(AssetImageLoader.INSTANCE.getAudioFile(this.mCardsList.get(0).getChildAt(0).getTag().toString(), this.gameItems.getMAudioPath()));
                    this.handler.postDelayed(() -> {
                        MemoryGameFragment.this.mLastTurn = false;
                        Animation trans = AnimationUtils.loadAnimation(MemoryGameFragment.this.requireActivity().getApplicationContext(), R.anim.translate);
                        Animation rotate_out = AnimationUtils.loadAnimation(MemoryGameFragment.this.getActivity().getApplicationContext(), R.anim.rotate_out);
                        Animation anim_rotate = AnimationUtils.loadAnimation(MemoryGameFragment.this.getActivity().getApplicationContext(), R.anim.rotate);
                        for (int i = 0; i < MemoryGameFragment.this.mCardsList.size(); i++) {
                            if (i == 0) {
                                MemoryGameFragment.this.mCardsList.get(i).startAnimation(MemoryGameFragment.this.setAnimRotateTrans(anim_rotate, rotate_out));
                            } else if (i != 1) {
                                continue;
                            } else {
                                MemoryGameFragment.this.mCardsList.get(i).startAnimation(MemoryGameFragment.this.setAnimRotateTrans(anim_rotate, trans));
                            }
                            MemoryGameFragment.this.mCardsList.get(i).setVisibility(View.INVISIBLE);
                        }
                        MemoryGameFragment.this.mWinForEasyAndMedium(1000);
                    }, 500);
                }
            } else if (this.isSelectedCardOpened) {

                // The first card's face is shown only once. The second card's reveal then starts
                // the comparison.
                if (this.mFirstCard != null && this.isTouchedSeparately) {

                    if (((TextView) ((ViewGroup) this.mFirstCard).getChildAt(1)).getText().toString().length() > 1) {
                        this.mFirstCard.setBackground(this.mWhiteToSetTxt);
                    } else {
                        this.mFirstCard.setBackground(this.mWhiteToSet);
                    }
                    this.mFirstCard.getChildAt(0).setVisibility(View.VISIBLE);
                    this.mFirstCard.getChildAt(1).setVisibility(View.VISIBLE);
                    this.mCardAnimation(this.mFirstCard, this.anim2);

                    this.isTouchedSeparately = false;
                }
                if (this.mSecondCard != null) {
                    if (((TextView) ((ViewGroup) this.mSecondCard).getChildAt(1)).getText().toString().length() > 1) {
                        this.mSecondCard.setBackground(this.mWhiteToSetTxt);
                    } else {
                        this.mSecondCard.setBackground(this.mWhiteToSet);
                    }
                    this.mSecondCard.getChildAt(0).setVisibility(View.VISIBLE);
                    this.mSecondCard.getChildAt(1).setVisibility(View.VISIBLE);
                    this.mCardAnimation(this.mSecondCard, this.anim2);

                    // Marks a comparison as pending, so onGameResume can run checkImages again if
                    // a pause drops its posted runnable.
                    this.toCheck = true;
                    this.checkImages();
                }

                SoundManager.playSound(R.raw.memory_card_flip);
                this.isSelectedCardOpened = false;
            } else if (this.isAllCardsClosed) {
                for (int i = 0; i < this.mCardsList.size(); i++) {
                    this.mCardsImageList.get(i).setVisibility(View.INVISIBLE);
                    this.mCardsTextList.get(i).setVisibility(View.INVISIBLE);
                    this.mCardAnimation(this.mCardsList.get(i), this.anim2);
                    this.mCardsList.get(i).setBackground(this.mCardDrawable);
                    this.isAllCardsClosed = false;
                }
            } else if (this.isWrongCards) {
                // Reached when the anim1 flip started by a mismatch in checkImages ends.
                this.onWrongCard();
            }
        }
    }

    /**
     * Hides both pictures, puts the backs on and flips the pair back in. When a second card exists
     * it also makes every card clickable again, clears the selection after 300 ms and resets the
     * pair flags.
     */
    private void onWrongCard() {
        if (this.mFirstCard != null) {
            this.mFirstCard.getChildAt(0).setVisibility(View.INVISIBLE);
            this.mFirstCard.setBackground(this.mCardDrawable);
            this.mCardAnimation(this.mFirstCard, this.anim2);
        }
        if (this.mSecondCard != null) {
            this.mSecondCard.getChildAt(0).setVisibility(View.INVISIBLE);
            this.mSecondCard.setBackground(this.mCardDrawable);
            this.mCardAnimation(this.mSecondCard, this.anim2);

            for (int i = 0; i < this.mCardsList.size(); i++) {
                this.mCardsList.get(i).setClickable(true);
            }
            this.makeCardsNull();

            this.isTouchedSeparately = true;
            this.isWrongCards = false;
        }
    }

    /**
     * Half a second after the second face shows, the two cards are compared. A match moves both
     * into a blurred overlay, plays the word and flies them off, with each step kept in
     * mCelebrationStep so a pause can replay it. A mismatch flips both away with anim1 and sets
     * isWrongCards.
     */
    private void checkImages() {

        if ((this.mFirstCard.getChildAt(0) != null) && (this.mSecondCard.getChildAt(0) != null)) {

            this.handler.postDelayed(() -> {

                // Both cards of a pair carry the very same String object, because setPlayableImage
                // appends one name reference twice, so reference equality finds the pair.
                if ((MemoryGameFragment.this.mFirstCard.getChildAt(0).getTag() == MemoryGameFragment.this.mSecondCard.getChildAt(0).getTag())) {
                    // In EXTREME, the timer and sound are frozen while the pair is celebrated; the
                    // end action resumes them through onDialogDownloadBtnClickListener.
                    if (mSelectedLevel.equals("EXTREME"))
                        onNotificationDialogShown();

                    final java.lang.String uriStr = AssetImageLoader.INSTANCE.getStringAudioFile(MemoryGameFragment.this.mFirstCard.getChildAt(0).getTag().toString(), MemoryGameFragment.this.gameItems.getMAudioPath());
                    // Vertical spot for the shown pair. Example: 1000 px usable height and a 283
                    // px card give 717 / 1.6 = 448.
                    final int topMargin = (int) (((float) (MemoryGameFragment.this.mScreenHeight - MemoryGameFragment.this.mImageHeight)) / 1.6);

                    MemoryGameFragment.this.mFirstCard.bringToFront();
                    MemoryGameFragment.this.mSecondCard.bringToFront();
                    // The matched cards leave the play list and the board and are re-added to a
                    // full-screen BlurLayout, which blurs the activity root behind them at radius
                    // 25.
                    MemoryGameFragment.this.mCardsList.remove(MemoryGameFragment.this.mFirstCard);
                    MemoryGameFragment.this.mCardsList.remove(MemoryGameFragment.this.mSecondCard);
                    MemoryGameFragment.this.screenLayout.removeView(MemoryGameFragment.this.mFirstCard);
                    MemoryGameFragment.this.screenLayout.removeView(MemoryGameFragment.this.mSecondCard);
                    final BlurLayout mAnimRLayout = new BlurLayout(MemoryGameFragment.this.getContext());
                    MemoryGameFragment.this.screenLayout.addView(mAnimRLayout);

                    float radius = 25;

                    // The pair is placed side by side near the centre. Example: a 2000 px screen
                    // with 188 px cards gives a = 718 + 56.4 = 774 and b = 774 + 300.8 = 1074.
                    int leftMargin_a = (int) ((MemoryGameFragment.this.mScreenWidth - (MemoryGameFragment.this.mImageWidth * 3)) / 2 + (MemoryGameFragment.this.mImageWidth * 0.3));
                    int leftMargin_b = (int) (((float) leftMargin_a) + (((float) MemoryGameFragment.this.mImageWidth) + (((float) MemoryGameFragment.this.mImageWidth) * 0.6)));


                    final Drawable windowBackground = MemoryGameFragment.this.getActivity().getWindow().getDecorView().getBackground();
                    // RenderEffect blur is used on Android 12 (S) and above, RenderScript below
                    // that.
                    BlurAlgorithm algorithm = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) ? new RenderEffectBlurAlgorithm() : new RenderScriptBlurAlgorithm(getContext());

                    mAnimRLayout
                            .setupWith(((MemoryGameActivity) MemoryGameFragment.this.getActivity()).mRoot, algorithm)
                            .setFrameClearDrawable(windowBackground)
                            .setBlurRadius(radius);

                    LayoutHelper.INSTANCE.initParams(mAnimRLayout, DeviceConfig.Width, DeviceConfig.Height);
                    mAnimRLayout.addView(MemoryGameFragment.this.mFirstCard);
                    mAnimRLayout.addView(MemoryGameFragment.this.mSecondCard);

                    ((MemoryGameActivity) MemoryGameFragment.this.getActivity()).mHeader.setVisibility(View.GONE);

                    // Both cards grow to 1.4x while moving into place. The start action plays the
                    // swipe sound and, two seconds later, the word's audio; when the audio
                    // completes the player is released and, one second after that, the cards fly
                    // off in opposite directions and are cleaned up.
                    MemoryGameFragment.this.mFirstCard.animate().x(leftMargin_a).y((float) topMargin).setDuration(1000).scaleX(1.4F).scaleY(1.4F).withStartAction(new Runnable() {

                        public void run() {
                            SoundManager.playSound(R.raw.swipe);
                            MemoryGameFragment.this.handler.postDelayed(MemoryGameFragment.this.mCelebrationStep = () -> {
                                MemoryGameFragment.this.mCelebrationStep = null;
                                // A word without its sound plays the card voice instead, as
                                // mPlaySound does.
                                MediaPlayer mp = uriStr != null ? MediaPlayer.create(AppController.getInstance().getApplicationContext(), Uri.fromFile(new File(uriStr)))
                                        : MediaPlayer.create(AppController.getInstance().getApplicationContext(), R.raw.memory_card_voice);

                                mp.setOnCompletionListener(arg0 -> {
                                    arg0.release();
                                    MemoryGameFragment.this.handler.postDelayed(MemoryGameFragment.this.mCelebrationStep = () -> {
                                        MemoryGameFragment.this.mCelebrationStep = null;
                                        MemoryGameFragment.this.mFirstCard.animate().x((float) (-(MemoryGameFragment.this.mImageWidth * 1.5))).y((float) topMargin).rotation(360).setDuration(1000).setInterpolator(new OvershootInterpolator()).start();
                                        MemoryGameFragment.this.mSecondCard.animate().x((float) (DeviceConfig.Width + MemoryGameFragment.this.mImageWidth)).y((float) topMargin).rotation(360).setDuration(1000).withEndAction(new Runnable() {
                                            public void run() {
                                                MemoryGameFragment.this.screenLayout.removeView(mAnimRLayout);
                                                ((MemoryGameActivity) MemoryGameFragment.this.getActivity()).mHeader.setVisibility(View.VISIBLE);
                                                // Removes the pair's views from the parallel lists
                                                // and counts the pair as completed.
                                                MemoryGameFragment.this.mCardsImageList.remove(MemoryGameFragment.this.mFirstCard.getChildAt(0));
                                                MemoryGameFragment.this.mCardsImageList.remove(MemoryGameFragment.this.mSecondCard.getChildAt(0));
                                                MemoryGameFragment.this.mCardsTextList.remove(MemoryGameFragment.this.mFirstCard.getChildAt(1));
                                                MemoryGameFragment.this.mCardsTextList.remove(MemoryGameFragment.this.mSecondCard.getChildAt(1));
                                                MemoryGameFragment.this.totalCardsCompleted++;

                                                // In EASY and MEDIUM the game is won once every pair
                                                // is cleared. The pair is added to mGameCleared
                                                // before this end action runs, so with 4 pairs the
                                                // fourth match sees size 4.
                                                if (!MemoryGameFragment.this.mSelectedLevel.equals("HARD") && !MemoryGameFragment.this.mSelectedLevel.equals("EXTREME")) {
                                                    if (MemoryGameFragment.this.mGameCleared.size() >= MemoryGameFragment.this.mTotalImages / 2) {
                                                        // Blocks every touch on the window until refreshCard
                                                        // clears the flag.
                                                        MemoryGameFragment.this.getActivity().getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE, WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                                                        MemoryGameFragment.this.mBackEnable = false;
                                                        MemoryGameFragment.this.isGameWon = true;
                                                        MemoryGameFragment.this.mWinForEasyAndMedium(200);
                                                    }
                                                } else if (!MemoryGameFragment.this.isTimeOver && MemoryGameFragment.this.mGameCleared.size() >= MemoryGameFragment.this.mTotalImages / 2 - 1) {
                                                    MemoryGameFragment.this.mLastTurn = true;
                                                    MemoryGameFragment.this.mSwapOnLast = false;
                                                    MemoryGameFragment.this.isGameWon = true;
                                                    MemoryGameFragment.this.mBackEnable = false;
                                                    MemoryGameFragment.this.getActivity().getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE, WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                                                    MemoryGameFragment.this.showAllCardsAnimation(200);
                                                }
                                                // In EXTREME, after each match the pause is lifted
                                                // and the dialog callback is run directly to restart
                                                // the timer from the saved remaining time.
                                                if (MemoryGameFragment.this.mSelectedLevel.equals("EXTREME")) {
                                                    MemoryGameFragment.this.isPaused = false;
                                                    MemoryGameFragment.this.isResumed = true;
                                                    MemoryGameFragment.this.onDialogDownloadBtnClickListener(10007);
                                                }
                                                MemoryGameFragment.this.makeCardsNull();
                                                MemoryGameFragment.this.isTouchedSeparately = true;
                                            }
                                        }).setInterpolator(new OvershootInterpolator()).start();
                                        // Runs right after the fly-out starts, before its end
                                        // action, so the end action's count already includes this
                                        // pair.
                                        MemoryGameFragment.this.mGameCleared.add(MemoryGameFragment.this.mFirstCard);
                                    }, 1000);
                                });
                                mp.start();
                            }, 2000);
                        }
                    }).setInterpolator(new OvershootInterpolator()).start();
                    MemoryGameFragment.this.mSecondCard.animate().x((float) leftMargin_b).y((float) topMargin).setDuration(1000).scaleX(1.4F).scaleY(1.4F).setInterpolator(new OvershootInterpolator()).start();

                } else {
                    // On a mismatch the failure count grows, and both cards flip away with anim1;
                    // the end of that flip runs onWrongCard.
                    SoundManager.playSound(R.raw.wrong_card);
                    MemoryGameFragment.this.mFailureClicks++;
                    if (MemoryGameFragment.this.mFirstCard != null) {
                        MemoryGameFragment.this.mCardAnimation(MemoryGameFragment.this.mFirstCard, MemoryGameFragment.this.anim1);
                    }
                    if (MemoryGameFragment.this.mSecondCard != null) {
                        MemoryGameFragment.this.mCardAnimation(MemoryGameFragment.this.mSecondCard, MemoryGameFragment.this.anim1);
                    }
                    MemoryGameFragment.this.isWrongCards = true;
                }
                // The comparison has now run, so a later resume does not repeat it.
                MemoryGameFragment.this.toCheck = false;
            }, 500);
        }
    }

    /**
     * When the selected cards form a pair, plays that name's audio file 10 ms later, or the
     * generic card voice when there is none.
     */
    private void mPlaySound() {
        if (this.mFirstCard.getChildAt(0) != null && this.mSecondCard.getChildAt(0) != null
                && this.mFirstCard.getChildAt(0).getTag() == this.mSecondCard.getChildAt(0).getTag()) {
            final java.lang.String audioFile = AssetImageLoader.INSTANCE.getStringAudioFile(this.mFirstCard.getChildAt(0).getTag().toString(), this.gameItems.getMAudioPath());
            this.handler.postDelayed(() -> {
                if (audioFile != null) {
                    SoundManager.playSound(Uri.parse(audioFile));
                } else {
                    SoundManager.playSound(R.raw.memory_card_voice);
                }
            }, 10);
        }
    }

    /**
     * Reports success to the caller before closing the hosting activity.
     */
    private void finishActivity() {
        this.requireActivity().setResult(Activity.RESULT_OK);
        this.getActivity().finish();
    }


    /**
     * The labels hide at once, but the selection is cleared only 300 ms later, so taps stay
     * blocked during that window. A pause drops the clearing runnable, and onGameResume calls this
     * again for a held pair.
     */
    private void makeCardsNull() {

        this.mFirstCard.getChildAt(1).setVisibility(View.INVISIBLE);
        this.mSecondCard.getChildAt(1).setVisibility(View.INVISIBLE);

        this.handler.postDelayed(() -> {
            MemoryGameFragment.this.mFirstCard = null;
            MemoryGameFragment.this.mSecondCard = null;
        }, 300);
    }

    private AnimationSet setAnimRotateTrans(Animation anim_rotate, Animation animation) {
        // With true, the rotation and the second animation share one interpolator.
        AnimationSet set = new AnimationSet(true);
        set.addAnimation(anim_rotate);
        set.addAnimation(animation);
        return set;
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }

    /**
     * Stops and releases the countdown sound if it is playing and cancels the timer. It then
     * sleeps for the delay inside the task given to ThreadHelper.invoke and passes the UI work to
     * ThreadHelper.invokeOnUiThread. If the game was paused in the meantime, nothing is shown;
     * onGameResume calls this again with a zero delay because isGameWon stays true.
     */
    private void mWinForEasyAndMedium(long delay) {
        try {
            this.mBackEnable = false;
            if (this.mCountdownSound != null) {
                if (this.mCountdownSound.isPlaying()) {
                    this.mCountdownSound.stop();
                    this.mCountdownSound.release();
                }
            }
            this.isGameWon = true;
            if (this.mCountDownTimer != null) {
                this.mCountDownTimer.cancel();
            }
            ThreadHelper.invoke(() -> {
                try {
                    Thread.sleep(delay);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                ThreadHelper.invokeOnUiThread(() -> {
                    if (!isPaused) {
                        screenLayout.removeAllViews();
                        showLevelCompletedDialog();
                    }
                });
            });
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void OnExitClicked() {
        finishActivity();
    }


    /**
     * Moves to the next slice of the pool. Past the last level it wraps to level 0 with the full,
     * unshuffled name list. Example: 18 names and 4 pairs give levels 0 to 3, so leaving level 3
     * wraps.
     */
    @Override
    public void OnNextButtonClick() {
        this.isPaused = false;
        this.firstTime = false;
        this.mLevelNo++;
        if (this.mLevelNo >= this.mNoOfLevels) {
            this.mLevelNo = 0;
            this.mImageName.clear();
            this.mImageName.addAll(this.gameItems.getMImageName());
            this.mNoOfLevels = this.mImageName.size() / (this.mNoOfRows * this.mNoOfColumns / 2);
        }
        this.refreshCard(false);
    }

    @Override
    public void OnRetryButtonClick() {
        this.isPaused = false;
        // A retry rebuilds the same slice, and its blank flag makes analytics report "Replay".
        this.refreshCard(true);
    }


    /**
     * Resets every per-level counter, flag and list, removes the board views and the timer
     * segments, cancels the timer and drops all pending steps before getImage builds the level
     * again. The first shuffle now waits 6000 ms instead of 6100.
     */
    private void refreshCard(boolean mBlankFlag) {
        this.mBackEnable = true;
        this.dismissAllDialogs();
        this.requireActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
        this.screenLayout.removeAllViews();
        this.mFailureClicks = 0;
        this.totalCardsCompleted = 0;
        this.mFirstCard = null;
        this.mSecondCard = null;
        this.shuffleCount = 0;
        this.count = 0;
        this.shuffleTime = 6000;
        this.isGameWon = false;
        this.mLastTurn = false;
        this.isTimeOver = false;
        this.mSwapOnLast = false;
        this.isStart = true;
        this.isCountdownRunning = false;
        this.mCountdownPauseTime = 0L;
        this.seekOldValue = 0;
        this.max = 1.0f;
        this.mImagesToSet.clear();
        this.mCardsList.clear();
        this.mNoOfStars = 0;
        if (this.mSelectedLevel.equals("EXTREME")) {
            if (this.mSeekRelative != null && this.mSeekRelative.getChildCount() > 0) {
                this.mSeekRelative.removeAllViews();
            }
        }
        if (this.mCountDownTimer != null) {
            this.mCountDownTimer.cancel();
        }
        this.handler.removeCallbacksAndMessages(null);
        this.getImage(mBlankFlag, false);
    }

    @Override
    public void onGameBackToLevelsButtonClick() {
        this.finishActivity();
    }

    /**
     * Scores stars by mode and stores the progress row. The name list is then reduced to unique
     * names: each pair collapses to one entry and the order is lost. Those names are saved for the
     * level, together with whether this was the last level, before the congratulation screen
     * opens.
     */
    private void showLevelCompletedDialog() {

        trackAnalytics(" Completed");
        if (!this.mSelectedLevel.equals("HARD") && !mSelectedLevel.equals("EXTREME")) {
            this.mNoOfStars = this.getFailureClicksStar();
        } else {
            this.mNoOfStars = this.mStarLogic();
        }
        this.storeDataToDataBase(false);
        HashSet<java.lang.String> hs = new HashSet<>(this.mImageNameToUse);
        this.mImageNameToUse.clear();
        this.mImageNameToUse.addAll(hs);
        BackgroundGameStore.INSTANCE.saveGameArray(this.gameObj.getLevelId(), this.mImageNameToUse, (this.mLevelNo + 1 >= this.mNoOfLevels));
        this.mBackEnable = true;
        this.requireActivity().setResult(Activity.RESULT_OK);
        NavigationManager.getInstance().setCongratulation(getActivity(), this.mNoOfStars,true);
    }


    /**
     * Stars come from the time left, in thirds of 120 s: 80 s or more gives 3, 40 to 80 s gives 2,
     * less gives 1. Example: 50000 ms left gives 2.
     */
    private int mStarLogic() {
        if (this.mCountdownPauseTime >= this.mCountDownTime / 3 && this.mCountdownPauseTime < (this.mCountDownTime * 2 / 3)) {
            return 2;
        }
        if (this.mCountdownPauseTime >= (this.mCountDownTime * 2 / 3)) {
            return 3;
        }
        return 1;
    }

    /**
     * Stars when leaving early. EASY and MEDIUM: no pairs gives 0, one pair gives 1, and two or
     * more give 2 with fewer than two failures or 1 otherwise. HARD and EXTREME: more than six
     * cards still in play gives 1, otherwise 2.
     */
    private int getStarOnExit() {
        if (!this.mSelectedLevel.equals("HARD") && !mSelectedLevel.equals("EXTREME")) {
            if (this.totalCardsCompleted > 0 && this.totalCardsCompleted < 2) {
                return 1;
            }
            if (this.totalCardsCompleted < 2) {
                return 0;
            }
            if (this.mFailureClicks < 2) {
                return 2;
            }
            return 1;
        } else if (this.mCardsList.size() > 6) {
            return 1;
        } else {
            return 2;
        }
    }

    /**
     * EASY: up to 3 failures gives 3 stars, 4 to 5 gives 2, more gives 1. MEDIUM uses limits of 4
     * and 6. Any other mode gets 0.
     */
    private int getFailureClicksStar() {
        int temp = 0;
        if (this.mSelectedLevel.equals("EASY")) {
            if (this.mFailureClicks <= 3) {
                temp = 3;
            } else if (this.mFailureClicks > 3 && this.mFailureClicks <= 5) {
                temp = 2;
            } else {
                temp = 1;
            }
        }
        if (this.mSelectedLevel.equals("MEDIUM")) {
            if (this.mFailureClicks <= 4) {
                temp = 3;
            } else if (this.mFailureClicks > 4 && this.mFailureClicks <= 6) {
                temp = 2;
            } else {
                temp = 1;
            }
        }

        return temp;
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        mp.reset();
        mp.release();
    }


    /**
     * Dismisses the dialog fragment tagged "Dialog" if one is showing; does nothing when the
     * fragment is detached.
     */
    private void dismissAllDialogs() {

        if (this.getActivity() == null) {
            return;
        }
        BaseDialogFragment mActiveInternetDialog = (ActiveInternetDialog) this.getActivity().getSupportFragmentManager().findFragmentByTag("Dialog");
        if (mActiveInternetDialog != null) {
            mActiveInternetDialog.dismiss();
        }
    }

    @Override
    public void onDestroy() {
        // Drops every pending step so none of them runs after the fragment is destroyed.
        this.handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Leaving the screen freezes the game the same way an on-screen notice does.
        this.onNotificationDialogShown();
    }

    /**
     * Drops every pending handler step, marks the game paused, saves the countdown sound's
     * position and cancels the timer. The remaining time stays in mCountdownPauseTime for the
     * restart. Exceptions are only printed.
     */
    public void onNotificationDialogShown() {
        try {
            this.handler.removeCallbacksAndMessages(null);
            this.isPaused = true;
            if (!this.isGameWon && this.mCountdownSound.isPlaying()) {
                this.mSoundPos = this.mCountdownSound.getCurrentPosition();
                this.mCountdownSound.pause();
            }
            if (this.mCountDownTimer != null) {
                this.mCountDownTimer.cancel();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reports a partial play. In HARD and EXTREME it also freezes the timer and the countdown
     * sound while the quit dialog is open; isCountdownRunning is forced true there.
     */
    public void onBackButtonClicked() {

        this.trackAnalytics("Partially Completed");

        if (this.mSelectedLevel.equals("HARD") || this.mSelectedLevel.equals("EXTREME")) {
            this.isBackClicked = true;

            this.isCountdownRunning = true;

            if (!this.isGameWon && this.mCountdownSound.isPlaying()) {
                this.mSoundPos = this.mCountdownSound.getCurrentPosition();
                this.mCountdownSound.pause();
            }
            if (this.mCountDownTimer != null) {
                this.mCountDownTimer.cancel();
            }
        }
    }

    /**
     * EXTREME only. If the quit dialog was cancelled during the startup animations, only the flags
     * are reset, because the timeline starts the timer itself. Otherwise the countdown sound
     * resumes from its saved position (when game sound is on) and the timer restarts from the time
     * left, or from the full 120 s with a new bar when no tick was recorded.
     */
    public void onQuitDialogCancelClicked() {

        if (this.mSelectedLevel.equals("EXTREME")) {
            if (this.isSwapAnimPlaying || this.isRotateAnimPlaying) {
                this.isCountdownRunning = false;
                this.mCountDownTimer = null;
                this.isBackClicked = false;
                return;
            }
            this.isCountdownRunning = false;
            this.mCountDownTimer = null;
            this.isBackClicked = false;
            if (this.mSoundPos > 0) {
                PreferenceData preferenceData = PreferenceData.getInstance();

                if (preferenceData.getBooleanData("Game_sound_key")) {
                    this.mCountdownSound.seekTo(this.mSoundPos);
                    this.mCountdownSound.start();
                    this.mSoundPos = 0;
                }
            }
            long retTime = this.mCountdownPauseTime;
            if (retTime <= 0) {
                this.setTimeBar();
                retTime = this.mCountDownTime;
            }
            this.startTimer(retTime);
        }
    }


    /**
     * Only acts after a pause. Before the reveal, it finishes the slot margins the deal did not
     * reach, snaps the cards if the deal was under way, reshuffles them face down and enables
     * taps. Later on, it replays whichever step the pause dropped. In EXTREME it may then show a
     * one-time notice whose callback restarts the timer.
     */
    public void onGameResume() {

        if (this.isPaused) {
            this.isPaused = false;
            if (this.isStart) {
                Logger.log(LOG, "onResume mNoOfRows = " + this.mNoOfRows + ", count = " + this.count + ", mTotalImages = " + this.mTotalImages + ", mCardsList = " + this.mCardsList.size());
                for (int i = 0; i < this.mNoOfRows; i++) {
                    if (this.count < this.mTotalImages) {
                        for (int j = 0; j < this.mNoOfColumns; j++) {
                            this.mLeftMargin[this.count] = this.mImageWidth * j;
                            this.mLeftMargin[this.count] = (int) ((float) (this.mLeftMargin[this.count]) * this.CardLeftMarginRatio);
                            this.mTopMargin[this.count] = this.mImageHeight * i;

                            this.tempLeftMargin[this.count] = this.mLeftMargin[this.count] + this.mTempLeftMargin;
                            this.tempTopMargin[this.count] = this.mTopMargin[this.count] + this.mTempTopMargin;

                            // The list can be shorter than the grid here, so the id is set only on
                            // cards that exist.
                            if (this.mCardsList.size() > this.count) {
                                this.mCardsList.get(this.count).setId(Integer.parseInt("" + i + "" + j));
                            }
                            this.count++;
                        }
                    }
                }
                if (this.isRotateAnimPlaying) {
                    this.correctlyArrangedCardsFunc();
                }

                this.setCardsAfterResume();
                if (this.mSelectedLevel.equals("HARD") || this.mSelectedLevel.equals("EXTREME")) {
                    this.mSetOnclickListenerAndStart(0, false);
                } else {
                    this.mSetOnclickListenerAndStart(0, true);
                }
            } else {
                // A pair check or a found pair's celebration step that was cancelled by the pause
                // is run again. Otherwise a held pair is closed if it was wrong, and the selection
                // is cleared.
                if (this.toCheck) {
                    this.checkImages();
                } else if (this.mCelebrationStep != null) {
                    this.handler.post(this.mCelebrationStep);
                } else if (this.mFirstCard != null && this.mSecondCard != null) {
                    if (this.isWrongCards) {
                        this.onWrongCard();
                    }
                    this.makeCardsNull();
                }
                // A pause during the reveal, close or shuffle restarts play at once with the cards
                // reshuffled face down.
                if (this.isSwapAnimPlaying) {
                    this.setCardsAfterResume();
                    if (this.mSelectedLevel.equals("HARD") || this.mSelectedLevel.equals("EXTREME")) {
                        this.mSetOnclickListenerAndStart(0, false);
                    } else {
                        this.mSetOnclickListenerAndStart(0, true);
                    }
                }
                // An interrupted rearrangement runs again; otherwise a won game goes straight to
                // the result flow.
                if (this.mSwapOnLast) {
                    this.mArrangeCardsAgain();
                } else if (this.isGameWon) {
                    this.mWinForEasyAndMedium(0);
                }
            }
            // The notice appears in EXTREME only while more than one pair remains, the game is
            // still running and no back press is open. isResumed keeps it from showing twice.
            // Example: with 4 pairs it can appear until the third pair is cleared.
            if (this.mSelectedLevel.equals("EXTREME") && !(this.isBackClicked) && this.mGameCleared.size() < this.mTotalImages / 2 - 1 && !this.isTimeOver && !this.isGameWon && !this.isResumed) {
                this.isResumed = true;
                SubscriptionManager.getInstance().getSubscriptionValidation().setActiveInternetView(this.getActivity(), this.getString(R.string.extreme_level_notification_head), "", this.getString(R.string.extreme_level_notification_text), this.getString(R.string.reminder_string), this.getString(R.string.take_me_back), this, 10007);
            }
        }
    }

    /**
     * Restarts the timer from the saved remaining time, and the countdown sound from its saved
     * position, when the timer was running and no startup animation is in progress. Otherwise it
     * enables taps, which in EXTREME also starts a fresh timer when none is running. Each EXTREME
     * match calls this directly as well.
     */
    @Override
    public void onDialogDownloadBtnClickListener(int id) {

        this.isResumed = false;
        if ((this.mCountdownPauseTime > 0) && this.isCountdownRunning && !this.isSwapAnimPlaying && !this.isRotateAnimPlaying) {
            this.mCountDownTimer = null;
            this.startTimer(this.mCountdownPauseTime);
            if (this.mSoundPos > 0) {
                PreferenceData preferenceData = PreferenceData.getInstance();

                if (preferenceData.getBooleanData("Game_sound_key")) {
                    this.mCountdownSound.seekTo(this.mSoundPos);
                    this.mCountdownSound.start();
                    this.mSoundPos = 0;
                }
            }
        } else {
            this.mSetOnclickListenerAndStart(0, true);
        }
    }


    /**
     * After one second, visible cards are packed into the first slots and hidden ones into the
     * last, then the visible ones are swapped among themselves. Example: 6 cards with 1 and 4
     * hidden put 0, 2, 3 and 5 into slots 0 to 3, card 1 into slot 5 and card 4 into slot 4. Taps
     * are re-enabled at 1500 ms.
     */
    private void mArrangeCardsAgain() {

        this.mSwapOnLast = true;
        this.handler.postDelayed(() -> {

            // visible cards fill the slots from the front, hidden ones from the back
            int swipe = 0;
            int sIndex = MemoryGameFragment.this.mCardsList.size() - 1;

            for (int i1 = 0; i1 < MemoryGameFragment.this.mCardsList.size(); i1++) {
                if (MemoryGameFragment.this.mCardsList.get(i1).getVisibility() == View.VISIBLE) {

                    Logger.debug("fdsfdsfds", ">>>mArrangeCardsAgain visibile");
                    MemoryGameFragment.this.mCardsList.get(i1).animate().x(MemoryGameFragment.this.tempLeftMargin[swipe]).y(MemoryGameFragment.this.tempTopMargin[swipe]).setDuration(500).setInterpolator(new DecelerateInterpolator()).start();
                    MemoryGameFragment.this.mCardsList.get(i1).setLeft(MemoryGameFragment.this.tempLeftMargin[swipe]);
                    MemoryGameFragment.this.mCardsList.get(i1).setTop(MemoryGameFragment.this.tempTopMargin[swipe]);
                    LayoutHelper.INSTANCE.setRelativeLayoutParams(
                            MemoryGameFragment.this.mCardsList.get(i1),
                            0,
                            0,
                            MemoryGameFragment.this.tempLeftMargin[swipe],
                            MemoryGameFragment.this.tempTopMargin[swipe]);
                    swipe++;
                } else {

                    MemoryGameFragment.this.mCardsList.get(i1).animate().x(MemoryGameFragment.this.tempLeftMargin[sIndex]).y(MemoryGameFragment.this.tempTopMargin[sIndex]).setDuration(500).setInterpolator(new DecelerateInterpolator()).start();
                    LayoutHelper.INSTANCE.setRelativeLayoutParams(
                            MemoryGameFragment.this.mCardsList.get(i1),
                            0,
                            0,
                            MemoryGameFragment.this.tempLeftMargin[sIndex],
                            MemoryGameFragment.this.tempTopMargin[sIndex]);
                    sIndex--;
                }

            }
            SoundService.Companion.playSound(MemoryGameFragment.this.getActivity(), R.raw.swoosh);
            for (int i = 0; i < swipe; i++) {
                MemoryGameFragment.this.shuffleAnimateCardsAfter(swipe, i, new DecelerateInterpolator());
            }
        }, 1000);

        this.handler.postDelayed(() -> {
            for (int i = 0; i < MemoryGameFragment.this.mCardsList.size(); i++) {
                MemoryGameFragment.this.mCardsList.get(i).setClickable(true);
            }
            MemoryGameFragment.this.mSwapOnLast = false;
        }, 1500);
    }


    /**
     * Swaps slot i with a random slot in [i, swipe), so only the packed visible cards are
     * shuffled. Example: swipe 4 and i 1 pick slot 1, 2 or 3, moved over one second.
     */
    private void shuffleAnimateCardsAfter(int swipe, int i, TimeInterpolator mInterpolator) {

        Logger.log("Shuffle", "shuffleAnimateCardsAfter");
        Random r = new Random();
        int endPosL = r.nextInt(swipe - i) + i;

        this.mCardsList.get(i).animate().x(this.tempLeftMargin[endPosL]).y(this.tempTopMargin[endPosL]).setDuration(1000).setInterpolator(mInterpolator).start();
        this.mCardsList.get(endPosL).animate().x(this.tempLeftMargin[i]).y(this.tempTopMargin[i]).setDuration(1000).setInterpolator(mInterpolator).start();

        this.ArrangeAfterShuffle(i, endPosL);
    }


    /**
     * Shuffles the list in place with one random swap per index, and turns every card face down
     * with its faces hidden and any running animation cleared.
     */
    private void setCardsAfterResume() {
        for (int j = 0; j < this.mCardsList.size(); j++) {
            Random r = new Random();
            int endPos = r.nextInt(this.mCardsList.size() - j) + j;
            this.ArrangeAfterShuffle(j, endPos);

            this.mCardsList.get(j).clearAnimation();
            this.mCardsList.get(j).setBackground(this.mCardDrawable);
            this.mCardsImageList.get(j).setVisibility(View.INVISIBLE);
            this.mCardsTextList.get(j).setVisibility(View.INVISIBLE);


        }
    }

    /**
     * The listener is set on the dialog so that its play-again button comes back here and retries
     * the level.
     */
    private void showTimeOverDialog() {

        GameUpDialogFragment mGameUpDialogFragment = new GameUpDialogFragment();
        mGameUpDialogFragment.show(this.requireActivity().getSupportFragmentManager(), "GameUpDialogFragment");
        mGameUpDialogFragment.setGameUpListener(this);
    }

    @Override
    public void onGameUpPlayAgainClick() {
        this.refreshCard(true);
    }

    @Override
    public void onCancelBtnClickListener(int id) {
        this.requireActivity().finish();
    }

    /**
     * Writes at most one progress row per stored screenshot: with mId at 0 it does nothing, and
     * after writing mId is set back to 0. On exit the stars come from getStarOnExit. The row uses
     * the screenshot id in three places and names the game with the difficulty appended.
     */
    public void storeDataToDataBase(boolean isExit) {
        if (mId != 0) {
            if (isExit)
                mNoOfStars = getStarOnExit();
            ProgressReportUtils.Companion.addToDataBase(new MyActivity(
                    mId,
                    gameObj.getLevelId(),
                    gameObj.getParentId(),
                    "Find the pair Game " + mSelectedLevel,
                    mId.toString(),
                    mNoOfStars,
                    mId
            ));
            mId = 0L;
        }
    }
}
