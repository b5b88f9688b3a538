/*
 * Runs one screen in two modes, picked by the type of the argument object: flood-fill colouring of
 * a square bitmap for LActCBObj, or free drawing on a CustomDrawingView for any other object.
 * onCreateView sizes and builds every view from DeviceConfig in a fixed order, and onViewCreated
 * adds the tool panel and colour palette, then slides both side panels into view. In colouring
 * mode, each tap queues a FloodFillTask on one shared single-thread executor. The task changes
 * scaledBitmap in place and records each fill in allTouchPointsList, with mUndoPoints as the undo
 * cursor, so undo and redo replay entries from that list. Save first zooms the canvas through
 * ZoomAnimationListener to show the share buttons; the save button then writes a PNG, sets the
 * activity result and, for mixed packs, stores a progress report.
 */
package com.syvinor.nurseryrhymespro.coloringbook.fragment;

import state.AppState;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.syvinor.nurseryrhymespro.R;
import com.syvinor.nurseryrhymespro.application.AppController;
import com.syvinor.nurseryrhymespro.coloringbook.customview.ColorPalettes;
import com.syvinor.nurseryrhymespro.coloringbook.customview.ColoringToolView;
import com.syvinor.nurseryrhymespro.coloringbook.customview.CustomDrawingView;
import com.syvinor.nurseryrhymespro.coloringbook.customview.TouchImageView;
import com.syvinor.nurseryrhymespro.coloringbook.model.CppMethodCall;
import com.syvinor.nurseryrhymespro.coloringbook.utility.PathPixels;
import com.syvinor.nurseryrhymespro.customview.CustomButtonView;
import com.syvinor.nurseryrhymespro.customview.CustomTextView;
import com.syvinor.nurseryrhymespro.dialog.ParentalControlDialog2;
import com.syvinor.nurseryrhymespro.animation.AnimationListenerAdapter;
import com.syvinor.nurseryrhymespro.fragment.BaseFragment2;
import com.syvinor.nurseryrhymespro.games.Utility.SoundManager;
import common.BitmapLoader;
import com.syvinor.nurseryrhymespro.learning.model.LActCBObj;
import com.syvinor.nurseryrhymespro.learning.model.LActFreeDrawObj;
import com.syvinor.nurseryrhymespro.learning.util.PackUtil;
import com.syvinor.nurseryrhymespro.learning.util.ProgressReportUtils;
import com.syvinor.nurseryrhymespro.model.LanguageVO;
import com.syvinor.nurseryrhymespro.roomdb.progressreportdb.MyActivity;
import com.syvinor.nurseryrhymespro.roomdb.progressreportdb.ProgressReportScheduler;
import com.syvinor.nurseryrhymespro.user.ActiveUserType;
import com.syvinor.nurseryrhymespro.utility.AppUtils;
import com.syvinor.nurseryrhymespro.utility.DeviceConfig;
import com.syvinor.nurseryrhymespro.utility.PreferenceData;

import app.layout.LayoutHelper;
import app.layout.NavigationManager;
import app.layout.PlistManager;
import app.layout.SubscriptionManager;
import listener.ButtonClickListener;
import listener.DialogButtonListener;
import logging.Logger;
import app.ui.ResourceManager;
import zoom.ZoomConfig;

import java.io.File;
import java.io.FileOutputStream;
import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.Objects;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/**
 * Acts as the listener for the tool panel, colour palette, drawing view, dialogs and share
 * buttons. Most callbacks branch on isColoring, so one handler serves both modes, and the two pack
 * objects are never both set.
 */
@Keep
public class CBDrawFragment extends BaseFragment2 implements View.OnClickListener, View.OnTouchListener,
        CustomDrawingView.UndoRedoListener, DialogButtonListener, ButtonClickListener,View.OnLongClickListener, ParentalControlDialog2.SubmitListener,ColoringToolView.DrawingToolListener,ColorPalettes.ColorPaletteListener {

    private final String TAG = "ColorDrawFragment";

    /**
     * Root of the inflated layout; every findViewById goes through it, so it must be inflated
     * before any of the setup helpers run in onCreateView.
     */
    private View mDrawColorView;
    /**
     * Copied from DeviceConfig in applyWorkAreaBg; colouring bitmaps and their container are
     * mBgHeight pixels on both sides.
     */
    private int mBgHeight, mBgWidth;
    /**
     * Progress score from 0 to 3 stored in the report; it is set when the save button is pressed,
     * and undoIsAvailable raises a 1 to 2.
     */
    int rating = 0;

    /**
     * crayon records whether the crayon was the last drawing tool, so leaving the eraser can
     * return to it; isUndoClick and isRedoClick are set on the UI thread and read by
     * FloodFillTask.doInBackground to pick its branch.
     */
    private boolean isColoring, crayon = false, isUndoClick = false, isRedoClick = false;
    /**
     * Time of the last accepted ACTION_UP in FloodFillTouchListener; the next fill needs at least
     * 1 ms to have passed since then.
     */
    private long mLastClickTimeDownload;
    /**
     * isFirstClickCompleted blocks repeat save presses until the zoom animation ends or the
     * fragment resumes; isSavedToGallery and isSaveImageModified together decide when the first
     * share label goes back from "saved" to its normal text.
     */
    private boolean isFirstClickCompleted = false, isLongPressed = false, saveImageAvailable = false, isSavedToGallery = false, isSaveImageModified = false;
    private LinearLayout mShareBtnLayout, mLeftController;
    private RelativeLayout mParentCustomLayout, mFlColorBody, mRectangleSeekLayout, mSaveShareLyt;
    private RelativeLayout mHintTextLyt, mHintColorSaveLayout;
    private CustomDrawingView mWorkAreaLayout;
    private TouchImageView mTouchImg;
    private ImageView mOriginalImage, mHintImage, mOriginalEmbossImage;
    /**
     * Layout sizes in pixels: mBackEraserLayoutWidth is each side panel's width,
     * mParentCustomLayoutWidth is the screen width minus both panels, and mSingleViewHeight is one
     * seventh of the screen height, the row height used for tools and the slider.
     */
    private int mBackEraserLayoutWidth, mParentCustomLayoutWidth, mRectangleSeekLayoutHeight, mShareBtnLayoutHeight, mSingleViewHeight;

    /**
     * Tool index: 0 paint brush, 1 crayon, 2 eraser, matching the values passed to
     * disablePreviousMode.
     */
    private int mLastSelected = 0;
    /**
     * In colouring mode, the number of fills currently applied, which is also the index of the
     * first redo entry in allTouchPointsList; in free draw, undoIsAvailable only sets it to 1 or
     * 0.
     */
    private int mUndoPoints;
    /**
     * Last fill recorded by FloodFillTask; the undo and redo branches replay a history entry only
     * while this is non-null.
     */
    private PathPixels mPathPixels;


    /**
     * Working colouring bitmap, mBgHeight square; FloodFillTask changes it in place on the
     * executor thread, and it is the bitmap shown in mTouchImg.
     */
    private Bitmap scaledBitmap;
    /**
     * Newest fill, undo or redo task; it is checked so a running one can be cancelled before the
     * next is queued.
     */
    private FloodFillTask mTheTask;
    /**
     * Cancelling does not stop a fill that has started, so fills, undos and redos run one after
     * the other on this thread, never two at once on the same bitmap and history.
     */
    private static final Executor FILL_EXECUTOR = Executors.newSingleThreadExecutor();

    ////////////    Paint Choose    //////////////

    private int targetColor = Color.parseColor("#ff3399"), colorChoosed = 0;


    /**
     * In colouring mode, ColoringImageName holds the level id, which becomes the saved file name;
     * in free draw it holds the pack object's id, where "NEW" means no file exists yet.
     */
    private String mOriginalPath, ColoringImageName, catDirectory;
    /**
     * Used for the 800 ms debounce in onBackPressed.
     */
    private long mLastClickTime = 0;
    private SeekBar mSeekBar;

    /**
     * Share button labels; a label's index is also its button's view id, which is the handlerCode
     * seen in onButtonClick.
     */
    private ArrayList<String> mShareBtnList = new ArrayList<>();
    private ArrayList<PathPixels> allTouchPointsList = new ArrayList<>();

    private LActCBObj mCbPackObj;
    private LActFreeDrawObj mFreeDrawPackObj;


    private Activity activity;
    private Intent resultIntent;
    /**
     * Id returned by storeScreenshot; 0 means no screenshot has been taken, and
     * storeDataToDataBase resets it to 0 after writing one report.
     */
    private Long mId = 0L;
    /**
     * Pack type from the arguments; "MIXED" packs also record a progress report and a screenshot.
     */
    private String mActType = "";
    /**
     * Inputs to the rating computed on save: whether the hint was shown and whether a palette
     * colour was picked.
     */
    private boolean isHintClicked = false, isColorPalleteSelected = false;
    private ColorPalettes colorPalette;
    private ColoringToolView drawingToolView;
    /**
     * Brush sizes are radii in the ranges used by seekBarFunction; currentX and currentY hold the
     * last tapped point in bitmap pixels.
     */
    private int mEraseBrushSize = 15, mCrayonBrushSize = 45, mBrushSize = 15, currentX, currentY;
    /**
     * isSaveColoring is true while the colouring canvas is at normal size and accepts taps, and
     * false once the save preview zoom has finished; onBackPressed uses it to zoom back instead of
     * leaving.
     */
    private boolean isSaveColoring, isSubscribeCalled = false;
    /**
     * Palette index currently marked as selected, compared in onSelectedClr to avoid reselecting
     * the same entry.
     */
    private int tempPos = 0;

    /**
     * Fragments are rebuilt by the platform through this no-argument constructor, with the state
     * coming from the arguments set by getInstance.
     */
    public CBDrawFragment() {
    }

    /**
     * Draws bitmap1 and then bitmap2 at the origin onto a new mBgHeight-square canvas, so bitmap2
     * lies on top; it puts a white square under a blank outline and later lays the outline over
     * the filled image. Any part of an input larger than mBgHeight is clipped.
     */
    private Bitmap getCombinedImage(Bitmap bitmap1, Bitmap bitmap2) {
        Bitmap[] mBitmapArray = {bitmap1, bitmap2};
        Bitmap cs = Bitmap.createBitmap(mBgHeight, mBgHeight, Bitmap.Config.ARGB_8888);
        Canvas comboCanvas = new Canvas(cs);
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setDither(true);
        for (int idx = 0, len = mBitmapArray.length; idx < len; ++idx) {
            comboCanvas.drawBitmap(mBitmapArray[idx], 0, 0, paint);
        }
        return cs;
    }

    /**
     * The argument keys set here are read by onCreate and onCreateView, and the runtime type of
     * mLesPackActObj decides the mode.
     */
    public static CBDrawFragment getInstance(String packType, Serializable mLesPackActObj) {
        CBDrawFragment mCpFragment = new CBDrawFragment();
        Bundle mBundle = new Bundle(2);
        mBundle.putString("learn_pack_type", packType);
        mBundle.putSerializable("learn_activity_obj", mLesPackActObj);
        mCpFragment.setArguments(mBundle);
        return mCpFragment;
    }

    /**
     * Seeds the free-draw save counter at 0 the first time, so later comparisons with the limit of
     * 50 always find a stored value.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = getActivity();
        if (!PreferenceData.getInstance().IsKeyContains("cbfreedrawsavecountkey"))
            PreferenceData.getInstance().setData("cbfreedrawsavecountkey", 0);

        if (getArguments() != null && getArguments().containsKey("learn_pack_type")) {
            mActType = getArguments().getString("learn_pack_type", mActType);
            Logger.log(TAG, "mActType " + mActType);
        }
    }

    /**
     * Runs after onCreateView, so the sizes and mLeftController set there already exist. Both side
     * panels start outside the screen because of their negative margins.
     */
    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        ArrayList<String> list = new ArrayList<>(Arrays.asList(getResources().getStringArray(R.array.colortabbar_menu_arrays)));

        // The tool panel needs the mode and saved-image state before initializeView, because those
        // are passed in through the setters called before it.
        drawingToolView = new ColoringToolView(activity);
        drawingToolView.setMode(isColoring);
        drawingToolView.setSaveImageAvailable(saveImageAvailable);
        drawingToolView.setData(list);
        drawingToolView.setCellSize(mBackEraserLayoutWidth, mSingleViewHeight);
        drawingToolView.initializeView();
        drawingToolView.setCallbackListener(this);

        mLeftController.removeAllViews();
        mLeftController.addView(drawingToolView);
        // 200 ms later, translation from minus to plus the panel width moves the left panel, laid
        // out at a negative margin, back onto the screen; the right panel below does the opposite.
        new Handler().postDelayed(() -> {
            setTranslateAnimation(mLeftController, "translationX", -mBackEraserLayoutWidth, mBackEraserLayoutWidth);
        }, 200);

        // The palette is already in the inflated layout; it gets the current mode, saved-image
        // state and colorChoosed count.
        colorPalette = mDrawColorView.findViewById(R.id.recycler_painting_color);
        colorPalette.setAttributes(activity, isColoring, saveImageAvailable, colorChoosed,
                mBackEraserLayoutWidth, mSingleViewHeight,false);
        colorPalette.setCallbackListener(this);

        new Handler().postDelayed(() -> {
            setTranslateAnimation(mHintColorSaveLayout, "translationX", mBackEraserLayoutWidth, -mBackEraserLayoutWidth);
        }, 200);

        Logger.log(TAG, " CBDrawFragment onViewCreated saveImageAvailable="+saveImageAvailable);
    }

    /**
     * The helpers below must run in this order: applyWorkAreaBg sets every size and
     * mLeftController, workSpaceDrawArea must come before rectangleSeekBar, shareBtnLayout must
     * come before setShareBtn, and mSeekBar must exist before seekBarFunction.
     */
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Both a missing argument bundle and a missing pack object end in a NullPointerException.
        if (getArguments() == null || getArguments().getSerializable("learn_activity_obj") == null)
            throw new NullPointerException("LEARN_ACTIVITY_OBJ must not be null");

        Serializable mLesPackActObj = getArguments().getSerializable("learn_activity_obj");
        // Any object that is not an LActCBObj is cast to LActFreeDrawObj, so another type would
        // throw ClassCastException here.
        if (mLesPackActObj instanceof LActCBObj) {
            mCbPackObj = (LActCBObj) mLesPackActObj;
            isColoring = true;
        } else {
            mFreeDrawPackObj = (LActFreeDrawObj) mLesPackActObj;
            isColoring = false;
        }

        resultIntent = new Intent();
        Logger.log(TAG, "mCbPackObj " + mCbPackObj);
        // In free draw, the pack id names the file that savePicToDirectory writes.
        if (!isColoring)
            ColoringImageName = mFreeDrawPackObj.getId();

        mDrawColorView = inflater.inflate(R.layout.activity_color_drawing, container, false);

        mNavigationDetector();
        activity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        shareBtnList();
        targetColor = Color.parseColor("#ff3399");

        mSeekBar = mDrawColorView.findViewById(R.id.seekBar);
        // On P and later the crayon range in seekBarFunction is 8 to 24, so the default of 45 is
        // lowered to 16; before P it stays inside 30 to 60.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.P) {
            mCrayonBrushSize = 16;
        }
        applyWorkAreaBg();

        setHintText();

        saveShareRelative();

        setParentLayoutView();

        workSpaceDrawArea();

        setFloodFillParams(true);

        shareBtnLayout();

        setShareBtn();

        argumentsGetFromBitmap();

        rectangleSeekBar();

        seekBarFunction(0);

        hintColorSaveLayout();

        return mDrawColorView;
    }



    /**
     * Builds the "long press" hint as a pill: a circle at each end with radius half the height,
     * joined by a rectangle. Example with a row height of 100: the hint is 60 high, its top margin
     * is (100-60)/2 = 20, its text is 40 px (28 px for ta, pt and es), and its width is the
     * measured text width times 1.1.
     */
    private void setHintText() {
        mHintTextLyt = mDrawColorView.findViewById(R.id.long_press_text);
        int mHintHeight = (int) ((mSingleViewHeight) * 0.60f);
        LayoutHelper.INSTANCE.setRelativeLayoutParams(mHintTextLyt,
                0, 0, 0, 0,
                mBackEraserLayoutWidth, (mSingleViewHeight - mHintHeight) / 2);
        mHintTextLyt.setVisibility(View.GONE);

        CustomTextView mTextLayout = mDrawColorView.findViewById(R.id.long_press_text_button);
        mTextLayout.setText(activity.getResources().getString(R.string.longpress_hint));
        mTextLayout.setTextColor(Color.WHITE);
        float mSizeFl = (float) ((mSingleViewHeight) * 0.40f);
        String currentLanguage = ActiveUserType.getLocaleLanguage();
        if (currentLanguage.equals("ta") || currentLanguage.equals("pt") || currentLanguage.equals("es"))
            mSizeFl = (float) ((mSingleViewHeight) * 0.28f);
        mTextLayout.setTextSize(TypedValue.COMPLEX_UNIT_PX, mSizeFl);
        // Measuring with 0 and 0 means no limit on either side, so the measured width is the
        // text's natural width, which then sizes the background bitmap.
        mTextLayout.measure(0, 0);
        int textMeasWidth = mTextLayout.getMeasuredWidth();
        mTextLayout.getMeasuredHeight();
        int mBitmapWidth = (int) (textMeasWidth * 1.1f);
        int mBitmapHeight = mHintHeight;
        Bitmap mBitmap = Bitmap.createBitmap(mBitmapWidth, mBitmapHeight, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(mBitmap);
        Paint paint = new Paint();
        paint.setColor(Color.parseColor("#FF00FF"));
        float radius = mBitmapHeight / 2.0f;
        canvas.drawCircle(mBitmapWidth - radius, radius, radius, paint);
        canvas.drawCircle(radius, radius, radius, paint);
        canvas.drawRect(radius, 0, mBitmapWidth - radius, mBitmapHeight, paint);
        BitmapDrawable mBitmapDrawable = new BitmapDrawable(getResources(), mBitmap);
        mHintTextLyt.setBackground(mBitmapDrawable);
    }


    /**
     * Each system UI visibility change makes AppController read the device metrics again.
     */
    private void mNavigationDetector() {
        if (activity != null && activity.getWindow() != null)
            activity.getWindow().getDecorView().setOnSystemUiVisibilityChangeListener(visibility -> AppController.getInstance().getDeviceMetrics());
    }


    /**
     * isNew is true on the first build and false after a clear, when any saved image is ignored
     * and colouring restarts from the blank outline. In free draw mode the colouring container is
     * only hidden.
     */
    @SuppressLint("ClickableViewAccessibility")
    private void setFloodFillParams(boolean isNew) {
        mFlColorBody = mDrawColorView.findViewById(R.id.flood_fill_color_body);
        if (!isColoring) {
            mFlColorBody.setVisibility(View.GONE);
            return;
        }

        Logger.log(TAG, "colo  setFloodFillParams " + mParentCustomLayoutWidth + " mBgHeight " + mBgHeight + " isColoring " + isColoring);
        // A square of mBgHeight, with a left margin that centres it: on a 1920x1080 screen the
        // margin is (1920-1080)/2 = 420.
        LayoutHelper.INSTANCE.setRelativeLayoutParams(mFlColorBody,
                mBgHeight, mBgHeight,
                (mBgWidth - mBgHeight) / 2);

        // The canvas starts at normal size, which lets onBackPressed take the exit path rather
        // than the zoom-back path.
        isSaveColoring = true;
        // The four child views are created once and reused on later calls from the clear path.
        // Later children draw on top, so the outline, hint and emboss layers lie above the
        // coloured image.
        if (mTouchImg == null) {
            mTouchImg = new TouchImageView(activity);
            mFlColorBody.addView(mTouchImg);


            mOriginalImage = new ImageView(activity);
            mFlColorBody.addView(mOriginalImage);

            mHintImage = new ImageView(activity);
            mFlColorBody.addView(mHintImage);

            mOriginalEmbossImage = new ImageView(activity);
            mFlColorBody.addView(mOriginalEmbossImage);
        }


        Bitmap mEmptyBmp = null;
        try {
            ColoringImageName = mCbPackObj.getLevelId();
            catDirectory = mCbPackObj.getTitle();
            String mColoringPath = "";
            // A saved colouring is resumed only on the first build; a clear passes isNew false and
            // so falls through to the blank outline.
            if (mCbPackObj.getCbSavedPath() != null &&  isNew) {
                saveImageAvailable = true;
                mColoringPath = mCbPackObj.getCbSavedPath();
            }
            mOriginalPath = mCbPackObj.getCbBlankPath();
            // Without a saved image, the blank outline is laid over a white square, so transparent
            // areas become opaque white, which getRgbSameLessThan100 accepts as fillable.
            if (AppUtils.isNullOrEmpty(mColoringPath)) {
                mColoringPath = mOriginalPath;
                mEmptyBmp = Bitmap.createBitmap(mBgHeight, mBgHeight, Bitmap.Config.ARGB_8888);
                Canvas mTempCanvas = new Canvas(mEmptyBmp);
                mTempCanvas.drawColor(Color.WHITE);
            }
            // The outline bitmap is shared by the outline and emboss views; onDestroyView clears
            // both.
            Bitmap mOriginalBmp = getScaledBitmap(mOriginalPath);
            mOriginalImage.setImageBitmap(mOriginalBmp);
            mOriginalEmbossImage.setImageBitmap(mOriginalBmp);
            // The hint image is loaded only when its path is non-empty; it stays hidden until
            // hintSelector shows it.
            String mHintPath = PlistManager.getInstance().getFileExtension(mCbPackObj.getCbHintPath());
            Logger.log(TAG, " mColoringPath=   " + mColoringPath);
            Logger.log(TAG, "mOriginalPath  " + mOriginalPath);
            Logger.log(TAG, " mHintPath=   " + mHintPath);
            Logger.log(TAG, " ColoringImageName=   " + ColoringImageName);
            Logger.log(TAG, " catDirectory=   " + catDirectory);

            if (mColoringPath != null) {
                scaledBitmap = getScaledBitmap(mColoringPath);
            }

            if (!AppUtils.isNullOrEmpty(mHintPath)) {
                Bitmap scaledbmp = getScaledBitmap(mHintPath);
                mHintImage.setImageBitmap(scaledbmp);
                mHintImage.setVisibility(View.GONE);
            }

            // mEmptyBmp is non-null only when no saved image was loaded, so a saved colouring is
            // used as it is.
            if (mEmptyBmp != null)
                scaledBitmap = getCombinedImage(mEmptyBmp, scaledBitmap);

            // The same bitmap object is later passed to FloodFillTask, so fills change what this
            // view shows.
            mTouchImg.setImageBitmap(scaledBitmap);

            AppUtils.setBitmapNull(mEmptyBmp);


        } catch (Exception e) {
            // A failed load is only logged; the native reset and touch listener below are still
            // set up.
            Logger.log(TAG, "catct = " + e.getMessage());
        }
        // CppMethodCall.constructor() is called before taps can start fills, and again in the
        // clear path before the bitmap is reloaded.
        CppMethodCall.constructor();
        mTouchImg.setOnTouchListener(new FloodFillTouchListener());
    }

    /**
     * Decodes through BitmapLoader, makes a mutable ARGB_8888 copy and scales it to mBgHeight
     * square; if loading returns null, requireNonNull throws, which the caller's catch absorbs.
     */
    private Bitmap getScaledBitmap(String mColoringPath) {
        File mInputImageFile = new File(mColoringPath);
        Bitmap originalBmp = BitmapLoader.resizeBitmapFile(mInputImageFile);
        return Bitmap.createScaledBitmap(Objects.requireNonNull(originalBmp).copy(Bitmap.Config.ARGB_8888, true), mBgHeight, mBgHeight, true);

    }


    @Override
    public void onCancelBtnClickListener(int requestCode) {

    }

    /**
     * handlerCode 1 comes from a long press and shows the hint image. Otherwise, a press while the
     * hint is shown restores the canvas, and any other press shows the long-press text, which
     * fades over 1 s after 2 s and is then hidden with its alpha reset.
     */
    @Override
    public void onHintBtnClicked(int handlerCode) {
        Logger.log("CBColors", " onHintBtnClicked");
        if (handlerCode == 1) {
            mHintTextLyt.setVisibility(View.GONE);
            isLongPressed = true;
            hintSelector();
        } else if(isLongPressed) {
            hintSelectorNormal();
            isLongPressed = false;
        } else{
            SoundManager.playSound(R.raw.menu_select);
            mHintTextLyt.setVisibility(View.VISIBLE);
            mHintTextLyt.setAlpha(1.0f);
            mHintTextLyt.animate().alpha(0).setDuration(1000).setStartDelay(2000).withEndAction(() -> {
                mHintTextLyt.setAlpha(1.0f);
                mHintTextLyt.setVisibility(View.GONE);
            });
        }
    }

 /**
  * Returns false, so the long click is not reported as consumed.
  */
 @Override
    public boolean onLongClick(View v) {
        mHintTextLyt.setVisibility(View.GONE);
        isLongPressed = true;
        hintSelector();
        return false;
    }

    /**
     * The hint image replaces the coloured image while shown, and isHintClicked raises the rating
     * on save to 3.
     */
    private void hintSelector() {
        isHintClicked = true;
        colorPalette.setHintSelection(2);
        mHintImage.setVisibility(View.VISIBLE);
        mTouchImg.setVisibility(View.GONE);
    }

    private void hintSelectorNormal() {
        colorPalette.setHintSelection(1);
        mHintImage.setVisibility(View.GONE);
        mTouchImg.setVisibility(View.VISIBLE);
    }

    /**
     * The three tool buttons differ only in the index they pass to disablePreviousMode: 0, 1 or 2.
     */
    @Override
    public void onPaintBrushBtnClicked() {
        SoundManager.playSound(R.raw.menu_press);
        disablePreviousMode(0);
    }

    @Override
    public void onCrayonBtnClicked() {
        SoundManager.playSound(R.raw.menu_press);
        disablePreviousMode(1);
    }

    @Override
    public void onEraserBtnClicked() {
        SoundManager.playSound(R.raw.menu_press);
        disablePreviousMode(2);
    }

    @Override
    public void onBackBtnClicked() {
        if (isAdded() && activity != null)
            onBackPressed();
    }

    /**
     * Opens the save preview: takes the screenshot, then zooms the canvas so the share buttons can
     * slide in. The palette's canSave must agree, and isFirstClickCompleted blocks a second press
     * until the animation ends.
     */
    @SuppressLint("ClickableViewAccessibility")
    @Override
    public void onSaveBtnClicked() {
        Logger.log("CBColors", " onSaveBtnClicked");
        if (!isFirstClickCompleted && colorPalette.canSave()) {
            SoundManager.playSound(R.raw.menu_press);
            isFirstClickCompleted = true;
            // Example for a screen height of 1080: the zoom height is 810, the scale is
            // 810/1.1/1080 ≈ 0.682, and the top margin passed is (810-1080)/2 = -135.
            int mZoomHeight = (int) (DeviceConfig.Height * 0.75f);
            // A gallery copy made earlier becomes stale after later fills, so the first share
            // label goes back to its normal text.
            if (isSavedToGallery && isSaveImageModified) {
                isSavedToGallery = false;
                mSetTextToSaved(false);
            }
            // The screenshot is taken before the zoom, while the canvas is still full size.
            saveScreenShot();
            if (isColoring) {
                // The outline is drawn onto the working bitmap itself, so the preview and any
                // later gallery save include the lines over the fills.
                scaledBitmap = getCombinedImage(scaledBitmap, getScaledBitmap(mOriginalPath));
                mTouchImg.setImageBitmap(scaledBitmap);
                float mScale = mZoomHeight / 1.1f / mBgHeight;
                ZoomConfig.endscale = mScale;
                // Taps cannot start fills during the preview; onBackPressed sets the listener
                // again.
                mTouchImg.setOnTouchListener(null);
                new ZoomAnimationListener(mFlColorBody, (mZoomHeight - mBgHeight) / 2, mScale, mScale, 1);
            } else {
                seekBarLayoutShow(false);
                float mTargetHeight = mZoomHeight / 1.1f;
                float mScaleY = ZoomConfig.endscale = mTargetHeight / mBgHeight;
                // The scaled width is cut to whole pixels before the ratio is taken: for a width
                // of 1500 and a scale of 0.6818, 1022.7 becomes 1022, giving scaleX 1022/1500 ≈
                // 0.6813.
                float mScaleX = (float) (int) (mTargetHeight / mBgHeight * mParentCustomLayoutWidth) / mParentCustomLayoutWidth;
                new ZoomAnimationListener(mParentCustomLayout, (mZoomHeight - mBgHeight) / 2, mScaleX, mScaleY, 1);
            }
        }
    }

    /**
     * Swaps the active tool icon, sets up the drawing view for the new tool and opens the size
     * slider next to it. Pressing the same tool again while the slider shows only hides the
     * slider.
     */
    private void disablePreviousMode(int mCurrentSelected) {

        if (mLastSelected == mCurrentSelected && mRectangleSeekLayout.getVisibility() == View.VISIBLE) {
            seekBarLayoutShow(false);
            return;
        } else if (2 != mCurrentSelected && mLastSelected == 0) {
            brushIconMode(false);
        } else if(2 != mCurrentSelected && mLastSelected == 1){
            crayonIconMode(false);
        }

        // Leaving the eraser: with last = 2 and current = 0, only this block runs; it clears the
        // eraser icon and the crayon icon, then the brush icon is set active below.
        if (mLastSelected != mCurrentSelected && mLastSelected == 2) {
            eraseIconMode(false);
            if (mCurrentSelected == 0)
                crayonIconMode(false);
            else
                brushIconMode(false);
        }

        mLastSelected = mCurrentSelected;

        // The brush and crayon keep separate sizes; the eraser reuses setSizeForBrush with its own
        // size and turns on erase mode.
        if (mLastSelected == 0) {
            this.crayon = false;
            brushIconMode(true);
            mWorkAreaLayout.setTextureBitmap(false, mBrushSize);
            mWorkAreaLayout.setSizeForBrush(mBrushSize);
        } else if (mLastSelected == 1) {
            this.crayon = true;
            crayonIconMode(true);
            mWorkAreaLayout.setTextureBitmap(true, mCrayonBrushSize);
        } else if (mLastSelected == 2) {
            eraseIconMode(true);
            mWorkAreaLayout.setSizeForBrush(mEraseBrushSize);
            mWorkAreaLayout.setErase(true);
            mWorkAreaLayout.invalidate();
        }
        // Slider y = (index + 1) × row height + half the spare height in the row; for a row of
        // 100, a slider of 70 and the crayon (index 1): 200 + 15 = 215.
        sliderViewParams(((mLastSelected + 1) * mSingleViewHeight) + ((mSingleViewHeight - mRectangleSeekLayoutHeight) / 2));
        seekBarFunction(mLastSelected);
    }

    /**
     * Only asks for confirmation; the dialog returns handlerCode 151 to
     * onDialogDownloadBtnClickListener, which does the clearing.
     */
    @Override
    public void onClearBtnClicked() {
        SoundManager.playSound(R.raw.menu_press);
        if (!isColoring) {
            SubscriptionManager.getInstance().getSubscriptionValidation().setActiveInternetView(getActivity(), getString(R.string.fun_free_draw_text_heading), "", getString(R.string.clear_the_canvas_text), getString(R.string.yes_text), getString(R.string.no_text), this, 151);
        } else {
            SubscriptionManager.getInstance().getSubscriptionValidation().setActiveInternetView(getActivity(), getString(R.string.fun_coloring_book_text_heading), "", getString(R.string.clear_the_colored_image), getString(R.string.yes_text), getString(R.string.no_text), this, 151);
        }
    }

    /**
     * In colouring mode the flag is set before the task is created; doInBackground reads it on the
     * executor thread and replays the history entry at mUndoPoints with its new colour.
     */
    @Override
    public void onRedoBtnClicked() {
        SoundManager.playSound(R.raw.menu_press);
        if (!isColoring) {
            mWorkAreaLayout.redoAnnotation();
        }else{
            isRedoClick = true;
            if (mTheTask != null && mTheTask.getStatus() == AsyncTask.Status.RUNNING)
                mTheTask.cancel(true);

            mTheTask = new FloodFillTask();
            mTheTask.setParameters(scaledBitmap, new Point(currentX, currentY), Color.BLACK, Color.WHITE, currentX, currentY);
            mTheTask.executeOnExecutor(FILL_EXECUTOR);
        }
    }

    /**
     * Same path as redo, but doInBackground steps mUndoPoints back and refills the entry with the
     * colour it covered.
     */
    @Override
    public void onUndoBtnClicked() {
        SoundManager.playSound(R.raw.menu_press);
        if (!isColoring) {
            mWorkAreaLayout.undoAnnotation();
        }else{
            isUndoClick = true;
            if (mTheTask != null && mTheTask.getStatus() == AsyncTask.Status.RUNNING)
                mTheTask.cancel(true);

            mTheTask = new FloodFillTask();
            mTheTask.setParameters(scaledBitmap, new Point(currentX, currentY), Color.BLACK, Color.WHITE, currentX, currentY);
            mTheTask.executeOnExecutor(FILL_EXECUTOR);
        }
    }

    /**
     * 1030 opens the subscription screen and sets isSubscribeCalled for onResume; 150 confirms
     * leaving; 151 confirms clearing.
     */
    @Override
    public void onDialogDownloadBtnClickListener(int handlerCode) {
        switch (handlerCode) {
            case 1030:
                isSubscribeCalled = true;
                NavigationManager.getInstance().setSubscriptionActivity(activity, true);
                break;
            case 150: {
                Logger.log("CBColors", " onDialogDownloadBtnClickListener CB_SAVE_OR_CANCEL_KEY:: ");
                // Leaving a mixed-pack colouring early marks the activity "Partially Completed"
                // before quitting.
                if (isColoring && mActType.equalsIgnoreCase("MIXED")) {
                    ProgressReportScheduler.Companion.updateProgressReport(activity.getApplicationContext(), mCbPackObj.getParentId(), mCbPackObj.getId(), mCbPackObj.getUniqueId(), "Partially Completed");
                }
                quitView();
                break;
            }
            case 151: {
                if (!isColoring) {
                    if (saveImageAvailable)
                        saveImageAvailable = false;
                    clearFunction();
                    if (mLastSelected == 0)
                        brushIconMode(true);
                    else if (mLastSelected == 1)
                        crayonIconMode(true);
                } else {
                    // Colouring clear does nothing when there is neither a saved image nor an
                    // applied fill.
                    if (!saveImageAvailable && mUndoPoints < 1)
                        return;

                    if (mTheTask != null && mTheTask.getStatus() == AsyncTask.Status.RUNNING)
                        mTheTask.cancel(true);

                    // The flags are cleared so that a task still queued cannot run an undo or redo
                    // against the history being reset.
                    isUndoClick = false;
                    isRedoClick = false;

                    CppMethodCall.constructor();
                    isHintClicked = false;
                    isColorPalleteSelected = false;
                    colorChoosed = 0;

                    if (mTouchImg != null && scaledBitmap != null) {
                        // The history, the flags and both undo and redo buttons are reset before
                        // setFloodFillParams(false) reloads the blank outline into a new
                        // scaledBitmap.
                        allTouchPointsList.clear();
                        if (saveImageAvailable)
                            saveImageAvailable = false;
                        undoIsAvailable(false);
                        redoIsAvailable(false);
                        setFloodFillParams(false);
                    }
                }
                break;
            }
        }

    }

    @Override
    public void OnSubmitBtnClickListener(int requestCode) {
        parentalResult(requestCode);
    }

    /**
     * Free users in free draw are blocked once 50 manual saves have been counted. Button id 0
     * (gallery) maps to request 101 and id 1 (export) to request 102.
     */
    @Override
    public void onButtonClick(int handlerCode) {
        SoundManager.playSound(R.raw.menu_select);
        if(!isColoring  && ActiveUserType.isFreeUser() && PreferenceData.getInstance().getData("cbfreedrawsavecountkey") >= 50)
            return;
        switch (handlerCode) {
            case 0: {
                parentalResult(101);
                break;
            }
            case 1: {
                parentalResult(102);
                break;
            }
        }
    }

    /**
     * Two rows high; its last margin argument is minus its height, so it stays out of view until
     * ZoomAnimationListener translates it up by that height.
     */
    private void shareBtnLayout() {
        mShareBtnLayout = mDrawColorView.findViewById(R.id.share_layout);
        mShareBtnLayoutHeight = mSingleViewHeight * 2;
        mShareBtnLayout.setGravity(Gravity.CENTER);
        LayoutHelper.INSTANCE.setRelativeLayoutParams(mShareBtnLayout,
                mParentCustomLayoutWidth, mShareBtnLayoutHeight,
                0, 0, 0, -mShareBtnLayoutHeight);
    }

    /**
     * The number of entries sets how many share buttons exist and how many hideShareLayout dims;
     * export is added only in parent mode.
     */
    private void shareBtnList() {
        if (mShareBtnList.size() > 0) {
            mShareBtnList.clear();
        }
        mShareBtnList.add(getString(R.string.gallery_text));
        if (ActiveUserType.isParentMode()) {
            mShareBtnList.add(getString(R.string.export_all_caps).toUpperCase());
        }
    }

    /**
     * Width is the screen width divided by 4.74, and height keeps the frame drawable's aspect
     * ratio. For a width of 1920 the buttons are 405 px wide, with a gap of (int)(405/5.87) = 68
     * px before every button after the first.
     */
    private void setShareBtn() {
        Drawable fullDrawable = ResourceManager.helper.getDrawable(activity, R.drawable.selector_color_frame_back);
        int mShareWidth = (int) (DeviceConfig.Width / 4.74f);
        int mShareHeight = (int) (((float) mShareWidth / AppUtils.setDrawableWidth(fullDrawable)) * AppUtils.setDrawableHeight(fullDrawable));
        for (int i = 0; i < mShareBtnList.size(); i++) {
            CustomButtonView mShareBtn = new CustomButtonView(activity);
            mShareBtn.setId(i);
            mShareBtn.setAttributes(activity, mShareWidth, mShareHeight, this,
                    mShareBtnList.get(i), R.array.share_button_colors, mShareWidth * 0.10f);
            mShareBtnLayout.addView(mShareBtn);
            mShareBtn.setOnClickListener(this);
            if (i > 0) {
                LayoutHelper.INSTANCE.setLinearLayoutParams(mShareBtn, 0, 0, (int) (mShareWidth / 5.87f));
            }
        }
    }


    /**
     * Used only by free draw; in colouring mode it is hidden.
     */
    private void setParentLayoutView() {
        mParentCustomLayout = mDrawColorView.findViewById(R.id.custom_paint_layout);

        if (isColoring) {
            mParentCustomLayout.setVisibility(View.GONE);
            return;
        }

        LayoutHelper.INSTANCE.setRelativeLayoutParams(mParentCustomLayout,
                mParentCustomLayoutWidth, mBgHeight);
    }

    private void saveShareRelative() {
        this.mSaveShareLyt = mDrawColorView.findViewById(R.id.saveShareLyt);
        mSaveShareLyt.setVisibility(View.GONE);
        setSaveBackBtn();
    }

    /**
     * Square icons one row high with 17.5% padding: for a row of 100, the padding is 17 px.
     */
    private void setSaveBackBtn() {
        int mIconPadding = (int) (mSingleViewHeight * 0.175f);
        ImageView mBackBtn = mDrawColorView.findViewById(R.id.back_button);
        ImageView mSaveBtn = mDrawColorView.findViewById(R.id.save_button);
        LayoutHelper.INSTANCE.initParams(mBackBtn, mSingleViewHeight, mSingleViewHeight);
        LayoutHelper.INSTANCE.initParams(mSaveBtn, mSingleViewHeight, mSingleViewHeight);
        LayoutHelper.INSTANCE.padding(mBackBtn, mIconPadding);
        LayoutHelper.INSTANCE.padding(mSaveBtn, mIconPadding);
        mBackBtn.setImageResource(R.drawable.selector_close_btn);
        mSaveBtn.setImageResource(R.drawable.ic_general_work_save_active);
        mBackBtn.setOnClickListener(this);
        mSaveBtn.setOnClickListener(this);
    }

    /**
     * The slider box is 40% of the canvas width by 70% of a row; the drawing view gets it so it
     * can refer to the box.
     */
    private void rectangleSeekBar() {
        mRectangleSeekLayout = mDrawColorView.findViewById(R.id.rectangle_seek_bar_layout);
        int width = (int) (mParentCustomLayoutWidth * 0.40f);
        mRectangleSeekLayoutHeight = (int) (mSingleViewHeight * 0.70f);
        Bitmap seekFrameBitmap = drawRoundRect(width, mRectangleSeekLayoutHeight);
        Drawable yourDrawable = new BitmapDrawable(getResources(), seekFrameBitmap);
        mRectangleSeekLayout.setBackground(yourDrawable);
        LayoutHelper.INSTANCE.setRelativeLayoutParams(mRectangleSeekLayout,
                width, mRectangleSeekLayoutHeight);
        mWorkAreaLayout.rectangleseeklayout(mRectangleSeekLayout);
    }
    /**
     * Only the right end is rounded: a circle of radius half the height at the right, and a
     * rectangle from x 0 to width minus radius; the left edge stays square.
     */
    private Bitmap drawRoundRect(int lWidth, int lHeight) {
        Bitmap mBitmap = Bitmap.createBitmap(lWidth, lHeight, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(mBitmap);
        Paint paint = new Paint();
        paint.setColor(Color.parseColor("#381669"));
        float radius = lHeight / 2.0f;
        canvas.drawCircle(lWidth - radius, radius, radius, paint);
        canvas.drawRect(0, 0, lWidth - radius, lHeight, paint);
        return mBitmap;
    }


    /**
     * A square whose side is the canvas width; touch is on at start, and ZoomAnimationListener
     * turns it off during the save preview.
     */
    private void workSpaceDrawArea() {
        mWorkAreaLayout = mDrawColorView.findViewById(R.id.custom_paint_view);
        mWorkAreaLayout.setOnClickListener(this);
        LayoutHelper.INSTANCE.setRelativeLayoutParams(mWorkAreaLayout,
                mParentCustomLayoutWidth, mParentCustomLayoutWidth);
        mWorkAreaLayout.setTouchable(true);
        mWorkAreaLayout.setListener(this);
        mWorkAreaLayout.setColor(targetColor);
    }


    /**
     * Full-height left panel with a negative left margin of its own width, so it starts hidden
     * until onViewCreated slides it in.
     */
    private void setLeftFrameViews() {
        mLeftController = mDrawColorView.findViewById(R.id.left_controller);
        mLeftController.setBackgroundColor(ResourceManager.helper.getColor(activity, R.color.colorPrimarydark));
        LayoutHelper.INSTANCE.setRelativeLayoutParams(mLeftController,
                mBackEraserLayoutWidth, mBgHeight,
                -mBackEraserLayoutWidth);
    }

    /**
     * The right-side counterpart of the left panel, also starting off screen.
     */
    private void hintColorSaveLayout() {
        mHintColorSaveLayout = mDrawColorView.findViewById(R.id.hint_save_Layout);
        mHintColorSaveLayout.setBackgroundColor(ResourceManager.helper.getColor(activity, R.color.colorPrimarydark));
        LayoutHelper.INSTANCE.setRelativeLayoutParams(mHintColorSaveLayout,
                mBackEraserLayoutWidth, mBgHeight,
                0, 0, -mBackEraserLayoutWidth);
    }


    /**
     * Example on 1920x1080 with an icon size of 100: each panel is 130 wide, the canvas 1920 - 260
     * = 1660, and a row 1080/7 = 154.
     */
    private void applyWorkAreaBg() {
        mBgWidth = DeviceConfig.Width;
        mBgHeight = DeviceConfig.Height;
        mSingleViewHeight = (int) ((float) mBgHeight / 7.0f);
        mBackEraserLayoutWidth = (int) (LayoutHelper.INSTANCE.iconSize() * 1.3f);
        mParentCustomLayoutWidth = mBgWidth - (mBackEraserLayoutWidth * 2);

        RelativeLayout mBaseRLayout = mDrawColorView.findViewById(R.id.base_r_layout);
        LayoutHelper.INSTANCE.setRelativeLayoutParams(mBaseRLayout, mBgWidth, mBgHeight);

        setLeftFrameViews();
    }

    /**
     * Free draw only: resumes a drawing that already has a file path.
     */
    private void argumentsGetFromBitmap() {
        if (isColoring)
            return;
        mWorkAreaLayout.mRecyclerPositionView = 0;
        getBitmapFromFolder(0);
    }


    /**
     * Called when the eraser is turned off. The selected palette colour is restored and the undo
     * tools stay shown, unless a saved image is loaded.
     */
    @Override
    public void eraseIconNormal() {
        if (!saveImageAvailable) {
            mWorkAreaLayout.setErase(false);
            if (tempPos >= 0)
                mWorkAreaLayout.setColor(colorPalette.getColor(tempPos));

            eraseIconMode(false);
            undoIsAvailable(true);
        }
    }

    /**
     * The icon is chosen by resource name; adding "_active" picks the selected version.
     */
    private void brushIconMode(boolean isPressed) {
        String drawable = "ic_cb_work_paintbrush";
        if (isPressed)
            drawable += "_active";

        drawingToolView.setPaintBrushDrawable(drawable);
    }

    private void crayonIconMode(boolean isPressed) {
        String drawable = "ic_cb_work_crayon";
        if (isPressed)
            drawable += "_active";

        drawingToolView.setCrayonDrawable(drawable);
    }

    private void eraseIconMode(boolean isPressed) {
        String drawable = "ic_cb_work_eraser";
        if (isPressed)
            drawable += "_active";

        drawingToolView.setEraserDrawable(drawable);
    }


    /**
     * If the pack's path decodes to an image, that image becomes the drawing view's bitmap and
     * saveImageAvailable is set; a missing or unreadable file leaves the canvas blank.
     */
    private void getBitmapFromFolder(int mRecyclerSelection) {
        String currentpath = mFreeDrawPackObj.getCbBlankPath();
        Drawable currentDrawable = Drawable.createFromPath(currentpath);
        Logger.log(TAG, "current cp path = " + currentpath);
        if (currentDrawable != null) {
            Bitmap bitmap = ((BitmapDrawable) currentDrawable).getBitmap();
            saveImageAvailable = true;
            mWorkAreaLayout.setBitmap(bitmap);
        }
        Logger.log(TAG, "current path exists");
        mWorkAreaLayout.invalidate();
    }

    /**
     * The argument picks only the track drawable; the thumb position comes from mLastSelected and
     * that tool's stored size. Examples: a brush of 15 in 12..40 gives 10; a crayon of 16 in 8..24
     * (P and later) gives 50; before P, 45 in 30..60 gives 50.
     */
    private void seekBarFunction(int mSeekDrawable) {
        Drawable fullDrawable;

        if (mSeekDrawable == 1) {
            fullDrawable = ResourceManager.helper.getDrawable(activity, R.drawable.seekbar_progress_crayon);
        } else if (mSeekDrawable == 2) {
            fullDrawable = ResourceManager.helper.getDrawable(activity, R.drawable.seekbar_progress_eraser);
        } else {
            fullDrawable = ResourceManager.helper.getDrawable(activity, R.drawable.seekbar_progress_painting);
        }


        mSeekBar.setProgressDrawable(fullDrawable);
        mSeekBar.getThumb().setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_ATOP);
        mSeekBar.setMax(100);

        int maxRadius = 40;
        int minRadius = 12;

        if (mLastSelected == 1) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                maxRadius = 24;
                minRadius = 8;
            } else {
                maxRadius = 60;
                minRadius = 30;
            }
            mSeekBar.setProgress(calculateProgress(mCrayonBrushSize, minRadius, maxRadius));
        } else {

            if (mLastSelected == 2)
                mSeekBar.setProgress(calculateProgress(mEraseBrushSize, minRadius, maxRadius));
            else
                mSeekBar.setProgress(calculateProgress(mBrushSize, minRadius, maxRadius));
        }

        mSeekBar.setThumbOffset(2);

        // Only onStopTrackingTouch acts, so the brush size changes once per drag, when the finger
        // lifts.
        mSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onProgressChanged(SeekBar seekBar, int arg1, boolean arg2) {

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                int progress = seekBar.getProgress();
                callBrushSize(progress);
            }
        });
    }

    /**
     * Integer maths truncates: (15 - 12) × 100 / 28 = 10. A value below min gives a negative
     * progress.
     */
    private int calculateProgress(int value, int min, int max) {
        int range = max - min;
        int calculatedValue = value - min;
        return (calculatedValue * 100) / range;
    }

    /**
     * Reverses calculateProgress with the same per-tool ranges: for the brush, progress 50 gives
     * round(50 × 28 / 100) = 14, plus 12 = 26. Because of rounding, a brush of 15 maps to progress
     * 10 and back to 15.
     */
    private void callBrushSize(int progress) {

        int maxRadius = 40;
        int minRadius = 12;
        if (mLastSelected == 1) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                maxRadius = 24;
                minRadius = 8;
            } else {
                maxRadius = 60;
                minRadius = 30;
            }
        }

        float range = maxRadius - minRadius;
        double value = Math.round(progress * range / 100);
        int adaptedRadius = (int) value + minRadius;

        if (mLastSelected == 1) {
            mCrayonBrushSize = adaptedRadius;
            mWorkAreaLayout.setTextureBitmap(true, adaptedRadius);
        } else if (mLastSelected == 2) {
            mEraseBrushSize = adaptedRadius;
            mWorkAreaLayout.setSizeForBrush(adaptedRadius);
            mWorkAreaLayout.setErase(true);
        } else {
            mBrushSize = adaptedRadius;
            mWorkAreaLayout.setSizeForBrush(adaptedRadius);
        }

    }

    private void seekBarLayoutShow(boolean isShow) {
        if (isShow) {
            mRectangleSeekLayout.setVisibility(View.VISIBLE);
        } else {
            mRectangleSeekLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Returns the view's drawing cache; each caller destroys the cache after use.
     */
    private Bitmap getBitmapFromView(View incView) {
        incView.setDrawingCacheEnabled(true);
        return incView.getDrawingCache();
    }

    @SuppressLint("NonConstantResourceId")
    @Override
    public void onClick(View view) {
        // Ids 1-3 are the tool buttons of the left controller
        if (view.getId() != 1 && view.getId() != 2 && view.getId() != 3 && view.getId() != R.id.rectangle_seek_bar_layout)
            if (checkVisibility())
                seekBarLayoutShow(false);

        // Save button: the file is written only when there is something to save, then the activity
        // result is set, progress is stored and the activity finishes.
        switch (view.getId()) {

            case R.id.back_button:
                if (isAdded() && activity != null)
                    onBackPressed();
                break;
            case R.id.save_button: {
                SoundManager.playSound(R.raw.menu_press);
                // onResume and the end of the zoom animation reset this guard.
                if (isFirstClickCompleted) {
                    return;
                } else
                    isFirstClickCompleted = true;

                if (!isColoring) {
                    // Free draw saves only when the drawing view reports a stroke index above 0,
                    // and always with a rating of 3.
                    if (mWorkAreaLayout.currentIndex > 0) {
                        rating = 3;
                        savePicToDirectory(true);
                    }
                    // The blank path is set by the first manual save, so RESULT_OK also means the
                    // drawing exists on disk.
                    if (mFreeDrawPackObj.getCbBlankPath() == null) {
                        requireActivity().setResult(Activity.RESULT_CANCELED, resultIntent);
                    } else {
                        mFreeDrawPackObj.getId();
                        resultIntent.putExtra("learn_activity_obj", mFreeDrawPackObj);
                        requireActivity().setResult(Activity.RESULT_OK, resultIntent);
                    }
                } else {

                    Logger.log("savePicToDirectory", " Count Exceeded mUndoPoints " + mUndoPoints);
                    if (mUndoPoints > 0) {

                        // Rating ladder: hint, palette and colorChoosed give 3; palette and
                        // colorChoosed give 2; colorChoosed alone gives 1. colorChoosed counts
                        // every touch event on the image, so any touch at all is enough for 1.
                        if ((isHintClicked) && (isColorPalleteSelected) && colorChoosed > 0) {
                            rating = 3;
                        } else if (isColorPalleteSelected && colorChoosed > 0)
                            rating = 2;
                        else if (colorChoosed > 0)
                            rating = 1;
                        else {
                            rating = 0;
                        }
                        // The manual save sets the pack's saved path, which the check below then
                        // sees.
                        saveBitmap(mTouchImg, true);
                    }
                    if (mCbPackObj.getCbSavedPath() == null) {
                        activity.setResult(Activity.RESULT_CANCELED, resultIntent);
                    } else {
                        resultIntent.putExtra("learn_activity_obj", mCbPackObj);
                        activity.setResult(Activity.RESULT_OK, resultIntent);
                    }
                }
                // Runs before finish, so a mixed pack with a screenshot gets its report.
                storeDataToDataBase();
                activity.finish();
                break;

            }
        }


    }

    private boolean checkVisibility() {
        return mRectangleSeekLayout.getVisibility() == View.VISIBLE;
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        // Views with ids 0, 4, 5 and 6 dim to half opacity on press and return to full opacity on
        // release; false is always returned, so the click still happens.
        switch (view.getId()) {
            case 0:
            case 4:
            case 5:
            case 6: {
                if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                    view.setAlpha(0.5f);
                    return false;
                } else if (motionEvent.getAction() != MotionEvent.ACTION_UP)
                    return false;
                view.setAlpha(1);
            }
            break;

        }
        return false;
    }

    /**
     * Back steps back through the screen's states: from the save preview it zooms back; with
     * unsaved work it asks to confirm (150); otherwise it quits. Presses less than 800 ms apart
     * are ignored.
     */
    @SuppressLint("ClickableViewAccessibility")
    public void onBackPressed() {
        Logger.log(TAG, " allTouchPointsList.size() onBackPressed " + allTouchPointsList.size() + " isSaveColoring " + isSaveColoring + " isColoring " + isColoring);

        if (SystemClock.elapsedRealtime() - mLastClickTime < 800) {
            return;
        }

        SoundManager.playSound(R.raw.menu_press);
        mLastClickTime = SystemClock.elapsedRealtime();

        if (isColoring) {
            // In the save preview, back restores the touch listener and zooms to scale 1 with end
            // id 2, which makes onAnimationEnd set isSaveColoring again.
            if (!isSaveColoring) {
                mTouchImg.setOnTouchListener(new FloodFillTouchListener());
                new ZoomAnimationListener(mFlColorBody, 0, 1.0f, 1.0f, 2);
                return;
            } else if (mUndoPoints > 0 && allTouchPointsList.size() > 0) {
                SubscriptionManager.getInstance().getSubscriptionValidation().setActiveInternetView(getActivity(), getString(R.string.exit_alert_title_text), "", getString(R.string.exit_alert_msg_text), getString(R.string.yes_text), getString(R.string.no_text), this, 150);
                return;
            }
        } else {
            if(mWorkAreaLayout == null)
                return;
            // In free draw, the drawing view is untouchable only during the preview.
            if (!mWorkAreaLayout.isTouchable()) {
                new ZoomAnimationListener(mParentCustomLayout, 0, 1.0f, 1.0f, 2);
                return;
            } else if (mUndoPoints > 0 && mWorkAreaLayout.paths.size() > 0) {
                SubscriptionManager.getInstance().getSubscriptionValidation().setActiveInternetView(getActivity(), getString(R.string.exit_alert_title_text), "", getString(R.string.exit_alert_msg_text), getString(R.string.yes_text), getString(R.string.no_text), this, 150);
                return;
            }
        }
        quitView();

    }

    /**
     * Takes a screenshot for a mixed pack only if none exists yet, writes the report, then slides
     * both panels out. The activity finishes with RESULT_CANCELED after the 200 ms slide, and only
     * if the app is in the foreground and the fragment manager is present.
     */
    private void quitView() {
        if (PackUtil.Companion.isMixedPack(mActType) && mId == 0L) {
            saveScreenShot();
        }
        storeDataToDataBase();
        setTranslateAnimation(mHintColorSaveLayout, "translationX", -mBackEraserLayoutWidth, mBackEraserLayoutWidth);

        mLeftController.animate().x(-mBackEraserLayoutWidth).setDuration(200L).withEndAction(() -> {
            if (AppState.IsAppInForeground && getFragmentManager() != null) {
                activity.setResult(Activity.RESULT_CANCELED, resultIntent);
                activity.finish();
            }
        }).start();
    }

    /**
     * After clearing, the colour is restored from the drawing view's current colour, or from
     * mSelectedColor when it returns -1. Crayon mode gets its texture back, and the clear and
     * eraser buttons are hidden.
     */
    public void clearFunction() {
        mWorkAreaLayout.clearAnnotation();
        int selectColor;
        if (mWorkAreaLayout.getCurrentColor() != -1) {
            selectColor = mWorkAreaLayout.getCurrentColor();
        } else {
            selectColor = mWorkAreaLayout.mSelectedColor;
        }
        mWorkAreaLayout.setColor(selectColor);
        if (mWorkAreaLayout.crayonMode) {
            mWorkAreaLayout.setTextureBitmap(true, mCrayonBrushSize);
        }
        eraseIconMode(false);
        drawingToolView.setClearVisibility(false);
        drawingToolView.setEraserVisibility(false);
    }

    /**
     * Places the slider box just right of the left panel at the given y and shows it.
     */
    private void sliderViewParams(int lYPosittion) {
        LayoutHelper.INSTANCE.setRelativeLayoutParams(mRectangleSeekLayout, 0, 0, mBackEraserLayoutWidth, lYPosittion);
        mRectangleSeekLayout.setVisibility(View.VISIBLE);
    }

    @Override
    public void onResume() {
        super.onResume();
        isFirstClickCompleted = false;
        // After a subscription started from this screen succeeds, the share buttons dimmed by the
        // free-user limit are restored.
        if (!isColoring && isSubscribeCalled && ActiveUserType.isSubscribedUser()) {
            isSubscribeCalled = false;
            hideShareLayout(true);
        }
    }


    /**
     * A second save without any change only shows the "already saved" message; colouring saves the
     * image view and free draw saves the drawing view.
     */
    private void saveToGallery() {
        if (!isSavedToGallery) {
            if (isColoring)
                saveBitmap(mTouchImg, false);
            else
                savePicToDirectory(false);
        } else
            showSnackBar(getString(R.string.already_saved_to_gallery), ResourceManager.helper.getColor(getActivity(), Integer.valueOf(LanguageVO.getInstance().mLangGradientColor)));
    }

    private void addImageToGallery(String path, Context mContext) {
        PackUtil.Companion.saveMediaToStorage(mContext, path);
        showSnackBar(getString(R.string.saved_in_photo_gallery), ResourceManager.helper.getColor(mContext, Integer.valueOf(LanguageVO.getInstance().mLangGradientColor)));
    }

    private void parentalResult(int requestCode) {
        if (requestCode == 101) {
            saveToGallery();

        } else if (requestCode == 102) {
            shareSocialMedia();
        }
    }

    /**
     * Writes what the canvas view shows to a timestamped PNG in the external cache and offers it
     * through a chooser, using a FileProvider URI with read permission granted. Any failure is
     * only printed.
     */
    @SuppressLint("SetWorldReadable")
    private void shareSocialMedia() {
        // Takes the current image from the screen
        Bitmap cloneBmp = getBitmapFromView((isColoring) ? mTouchImg : mWorkAreaLayout);

        try {
            File cache = new File(activity.getExternalCacheDir(), "share" + getDateFormat() + ".png");

            // A file left from a share in the same second is replaced.
            if (cache.exists()) {
                cache.delete();
                cache.createNewFile();
            }

            FileOutputStream outStream = new FileOutputStream(cache);
            cloneBmp.compress(Bitmap.CompressFormat.PNG, 100, outStream);
            outStream.flush();
            outStream.close();
            cache.setReadable(true, false);
            Intent share = new Intent(Intent.ACTION_SEND);
            share.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            share.putExtra(Intent.EXTRA_STREAM, androidx.core.content.FileProvider.getUriForFile(activity, activity.getString(R.string.file_provider_authority), cache));
            share.setType("image/png");
            startActivity(Intent.createChooser(share, getString(R.string.social_share_text)));

        } catch (Exception e) {
            e.printStackTrace();
        }

        // Release the drawing cache
        (isColoring ? mTouchImg : mWorkAreaLayout).destroyDrawingCache();
    }

    /**
     * A single task type runs a new fill, an undo or a redo, picked by the isUndoClick and
     * isRedoClick flags. Progress codes reach the UI thread as: 1 undo on, 2 undo off, 3 redo on,
     * 4 redo off.
     */
    private class FloodFillTask extends AsyncTask<Void, Integer, Void> {
        private Bitmap bmp;
        private Point pt;
        private int targetColor;
        private int currentX, currentY;
        private int replacementColor;

        @Override
        protected void onProgressUpdate(Integer... progress) {
            if (progress[0] == 1) {
                undoIsAvailable(true);
            } else if (progress[0] == 2) {
                undoIsAvailable(false);
            } else if (progress[0] == 3) {
                redoIsAvailable(true);
            } else if (progress[0] == 4) {
                redoIsAvailable(false);
            }
        }

        /**
         * The bitmap is the shared scaledBitmap, not a copy, so a fill changes the picture that is
         * shown. Every caller passes Color.BLACK as targetColor.
         */
        private void setParameters(Bitmap bmp, Point pt, int targetColor, int replacementColor, int cX, int cY) {
            this.bmp = bmp;
            this.pt = pt;
            this.replacementColor = replacementColor;
            this.targetColor = targetColor;
            currentX = cX;
            currentY = cY;
        }

        @Override
        protected Void doInBackground(Void... params) {
            // The single executor thread is reused, so this priority stays for later tasks too.
            Thread.currentThread().setPriority(Thread.MAX_PRIORITY);
            if (!isUndoClick && !isRedoClick) {
                // A new fill needs a tap with both coordinates above 0; a point outside the bitmap
                // makes getPixel throw, and the catch below absorbs it.
                if (currentY > 0 && currentX > 0) {
                    try {
                        int color = bmp.getPixel(currentX, currentY);
                        // The tapped pixel must not be black, must be white or a palette colour,
                        // and must differ from the new colour; tapping a region again with its own
                        // colour records nothing.
                        if (color != Color.BLACK && getRgbSameLessThan100(color) && color != replacementColor) {

                            // Drop redo entries beyond the current undo position
                            boolean isSameIndex = false;
                            // Example: with 5 entries and mUndoPoints at 3, two entries are
                            // removed and code 4 hides redo.
                            while (mUndoPoints < allTouchPointsList.size()) {
                                allTouchPointsList.remove(allTouchPointsList.size() - 1);
                                isSameIndex = true;
                            }
                            if (isSameIndex)
                                publishProgress(4);

                            Logger.log("LOGG ", " colo   doInBackground ");


                            // The fill runs on the tapped point with the new colour, Color.BLACK
                            // and 80; undo and redo below pass 50 instead.
                            CppMethodCall.floodFill(bmp, currentX, currentY, replacementColor, Color.BLACK, 80);
                            mPathPixels = new PathPixels(activity);
                            // Stores the point, the new colour and the colour it covered, so undo
                            // can refill with the old colour and redo with the new one.
                            mPathPixels.setPathPixels1(currentX, currentY, replacementColor, color);
                            allTouchPointsList.add(mPathPixels);
                            mUndoPoints = allTouchPointsList.size();

                            // A fill after a gallery save marks that copy as stale.
                            if (isSavedToGallery)
                                isSaveImageModified = true;
                            // Undo turns on only when the history goes from empty to one entry.
                            if (mUndoPoints == 1)
                                publishProgress(1);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            if (isUndoClick) {
                isUndoClick = false;

                if (mUndoPoints > 0) {
                    // Undo from the top of the history makes redo possible, so code 3 is sent
                    // before the cursor moves.
                    if (mUndoPoints == allTouchPointsList.size())
                        publishProgress(3);
                    mUndoPoints--;
                    if (mUndoPoints < allTouchPointsList.size()) {
                        PathPixels pathPixels = allTouchPointsList.get(mUndoPoints);
                        if (mPathPixels != null) {
                            CppMethodCall.floodFill(bmp, pathPixels.getmXPixels(), pathPixels.getmYPixels(),
                                    pathPixels.getmBitmapClr(), Color.BLACK, 50);
                            // Undoing the last fill also resets the rating inputs and hides undo.
                            if (mUndoPoints < 1) {
                                isHintClicked = false;
                                isColorPalleteSelected = false;
                                colorChoosed = 0;
                                publishProgress(2);
                            }
                        }
                    }
                }
            }

            if (isRedoClick) {
                isRedoClick = false;

                // Redo from an empty cursor makes undo possible again.
                if (mUndoPoints == 0) {
                    publishProgress(1);
                }
                if (mUndoPoints < allTouchPointsList.size()) {
                    PathPixels pathPixels = allTouchPointsList.get(mUndoPoints);
                    if (mPathPixels != null) {
                        CppMethodCall.floodFill(bmp, pathPixels.getmXPixels(), pathPixels.getmYPixels(),
                                pathPixels.getmTargetClr(), Color.BLACK, 50);
                        mUndoPoints++;
                        // Reaching the end of the history hides redo and adds to colorChoosed, so
                        // the rating still counts a colouring rebuilt by redo.
                        if (mUndoPoints == allTouchPointsList.size()) {
                            colorChoosed++;
                            publishProgress(4);
                        }
                    }
                }
            }

            return null;

        }

        /**
         * Puts the changed bitmap back into the view so the fill appears, clears both flags, and
         * sets the undo buttons from the final count.
         */
        @Override
        protected void onPostExecute(Void result) {
            mTouchImg.setImageBitmap(bmp);
            isUndoClick = false;
            isRedoClick = false;
            Logger.log(TAG, " colo onPostExecute mUndoPoints = " + mUndoPoints);
            undoIsAvailable(mUndoPoints != 0);
            cancel(true);
        }
    }

    /**
     * Returns true, so every touch on the image is consumed here.
     */
    private class FloodFillTouchListener implements View.OnTouchListener {
        @SuppressLint("ClickableViewAccessibility")
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            try {
                Logger.log(TAG, " onSelectedClr pos=" );
                // Counts every touch event, including down and move, not only the taps that start
                // fills.
                colorChoosed++;
                if (event.getAction() == MotionEvent.ACTION_UP
                        &&
                        SystemClock.elapsedRealtime() - mLastClickTimeDownload >= 1) {
                    mLastClickTimeDownload = SystemClock.elapsedRealtime();

                    // View coordinates are used as bitmap coordinates; the bitmap and its
                    // container are both mBgHeight square.
                    currentX = (int) event.getX();
                    currentY = (int) event.getY();
                    isUndoClick = false;
                    isRedoClick = false;
                    // Copies the palette colour at tap time, so later palette changes do not alter
                    // a queued fill.
                    int repColor = targetColor;
                    if (currentX > 0 && currentY > 0) {
                        // Only one fill task should be live. A running one is cancelled before the
                        // next is queued behind it on FILL_EXECUTOR.
                        if (mTheTask != null && mTheTask.getStatus() == AsyncTask.Status.RUNNING)
                            mTheTask.cancel(true);

                        mTheTask = new FloodFillTask();
                        mTheTask.setParameters(scaledBitmap, new Point(currentX, currentY), Color.BLACK, repColor, currentX, currentY);
                        mTheTask.executeOnExecutor(FILL_EXECUTOR);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return true;
        }
    }

    /**
     * Returns false for a colour whose three channels are all 236; otherwise true for opaque white
     * or any colour the palette contains. Fills therefore start only on white or on earlier
     * palette fills.
     */
    private boolean getRgbSameLessThan100(int color) {
        int red = Color.red(color);
        int green = Color.green(color);
        int blue = Color.blue(color);
        Logger.log("ColorDrawFragment", ">>> " + color + " >>>  red " + red + " green " + green + " blue " + blue);
        return (red == 236) && (green == 236) && (blue == 236) ? false : (color == 0xFFFFFFFF) || colorPalette.isColorAvailable(color);
    }

    /**
     * Duration grows with the distance: start × 1.6528925619834711 ms, so a 130 px panel slides in
     * (int)(130 × 1.6528925619834711) = 214 ms.
     */
    private void setTranslateAnimation(View mView, String type, int start, int end) {
        int duration = (int) (Math.abs(start) * 1.6528925619834711f);
        ObjectAnimator mPanelAnimation = ObjectAnimator.ofFloat(mView, type, start, end);
        mPanelAnimation.setDuration(duration);
        mPanelAnimation.start();
    }

    @Override
    public void touchUp() {

    }

    @Override
    public void touchDown() {

    }


    /**
     * Called by the drawing view in free draw and by FloodFillTask in colouring mode. Undo,
     * eraser, clear and save-image all show or hide together.
     */
    @Override
    public void undoIsAvailable(boolean isTrue) {

        if(rating == 1){
            rating = 2;
        }
        if (!isColoring)
            mUndoPoints = (isTrue) ? 1 : 0;

        drawingToolView.setUndoVisibility(isTrue);
        drawingToolView.setEraserVisibility(isTrue);
        drawingToolView.setClearVisibility(isTrue);
        colorPalette.setSaveImageVisibility(isTrue);
    }

    @Override
    public void redoIsAvailable(boolean isTrue) {
        drawingToolView.setRedoVisibility(isTrue);
    }

    /**
     * Timestamps to the second; two saves in the same second get the same file name.
     */
    @SuppressLint("SimpleDateFormat")
    private String getDateFormat() {
        SimpleDateFormat dateformat = new SimpleDateFormat("ddMMyyyy_HHmmss");
        return dateformat.format(new Date());
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * For free draw, manual saves go to the pack's root directory and gallery saves to shared
     * storage. A "NEW" drawing gets a timestamped name; the manual path also stores that name as
     * the pack id, so later manual saves overwrite the same file.
     */
    public void savePicToDirectory(boolean isManual) {
        if (mFreeDrawPackObj == null)
            return;

        Logger.log(TAG, "ColoringImageName   " + ColoringImageName + " --isFlag- " + isManual);
        File imageFile;
        if (ColoringImageName.equals("NEW")) {
            String dateFormat = getDateFormat();
            if (isManual) {
                ColoringImageName = "Draw_" + dateFormat + ".PNG";
                File rootDir = mFreeDrawPackObj.getMRootDir();
                if (!rootDir.exists())
                    rootDir.mkdirs();
                imageFile = new File(rootDir, ColoringImageName);
                mFreeDrawPackObj.setId(imageFile.getName());
                mFreeDrawPackObj.setTitle("FREEDRAW");
            } else {
                // A gallery save of a new drawing gets its own timestamped file and leaves
                // ColoringImageName as "NEW".
                File galleryDir = new File(PlistManager.getInstance().getExtStoragePath(), PlistManager.getInstance().CB_SaveToGallery);
                if (!galleryDir.isDirectory())
                    galleryDir.mkdirs();
                String imageName = "Draw_" + dateFormat + ".PNG";
                imageFile = new File(galleryDir, imageName);
            }
        } else if (isManual) {
            // An existing drawing is overwritten in place under its own name.
            File rootDir = mFreeDrawPackObj.getMRootDir();
            if (!rootDir.exists())
                rootDir.mkdir();
            imageFile = new File(rootDir, ColoringImageName);
        } else {
            // A gallery save of an existing drawing reuses its name inside the saved-drawings
            // folder.
            File savedDir = new File(PlistManager.getInstance().getExtStoragePath(), PlistManager.getInstance().CB_SavedDrawing);
            if (!savedDir.isDirectory())
                savedDir.mkdirs();
            imageFile = new File(savedDir, ColoringImageName);
        }

        // The first manual save records the file as the blank path, so the result is RESULT_OK and
        // reopening the drawing loads it.
        if (mFreeDrawPackObj.getCbBlankPath() == null && isManual)
            mFreeDrawPackObj.setCbBlankPath(imageFile.toString());

        Bitmap cloneBmp = getBitmapFromView(mWorkAreaLayout);
        if (cloneBmp != null && !cloneBmp.isRecycled()) {
            Logger.log(TAG, "  ColoringImageName   " + ColoringImageName + " imageFile " + imageFile.toString());
            try {
                FileOutputStream outStream = new FileOutputStream(imageFile);
                cloneBmp.compress(Bitmap.CompressFormat.PNG, 100, outStream);
                mFreeDrawPackObj.setLastModified(imageFile.lastModified());
                Logger.log(TAG, " Drawing Name = 1 " + ColoringImageName + " imageName=" + imageFile.toString());
                // Only gallery saves switch the share label to "saved" and reset the stale flag.
                if (!isManual) {
                    mSetTextToSaved(true);
                    isSavedToGallery = true;
                    isSaveImageModified = false;
                }
                // Each manual save by a free user adds one to the counter that blocks sharing once
                // it reaches 50.
                if (isManual && ActiveUserType.isFreeUser()) {
                    PreferenceData.getInstance().setData("cbfreedrawsavecountkey",
                            PreferenceData.getInstance().getData("cbfreedrawsavecountkey") + 1);
                }
                outStream.flush();
                outStream.close();
            } catch (Exception e) {
                Logger.log(TAG, "Image saved Exception ");
            }

            if (!isManual) //--- Add to Gallery
                addImageToGallery(imageFile.toString(), activity.getApplicationContext());

            Logger.log(TAG, "Image saved to folder  " + imageFile.toString() + "  mFreeDrawPackObj.getCbBlankPath() " + mFreeDrawPackObj.getCbBlankPath());
            Logger.log(TAG, "Image saved to folder    imageFile.toString()" + imageFile.toString());
        }
        mWorkAreaLayout.destroyDrawingCache();
    }

    /**
     * Writes at most one report per screenshot: it does nothing unless the pack is mixed and mId
     * is set, and it resets mId afterwards, so the save path and quitView cannot both write.
     */
    public void storeDataToDataBase() {
        if (PackUtil.Companion.isMixedPack(mActType)) {
            if (mId != 0L) {
                MyActivity progressReport = null;
                if (isColoring)
                    progressReport = new MyActivity(mId, mCbPackObj.getId(), mCbPackObj.getParentId(), "Fun Coloring", mId.toString(), rating, mId);
                else
                    progressReport = new MyActivity(mId, "", "", "Free Draw", mId.toString(), rating, mId);

                ProgressReportUtils.Companion.addToDataBase(progressReport);
                mId = 0L;
            }
        }
    }

    /**
     * Captures screen_capture_layout; the existing mId is passed along with the image.
     */
    private void saveScreenShot() {
        if (activity == null)
            return;
        if (PackUtil.Companion.isMixedPack(mActType)) {
            View v1 = activity.findViewById(R.id.screen_capture_layout);
            mId = ProgressReportUtils.Companion.storeScreenshot(ProgressReportUtils.Companion.takescreenshot(v1), mId);
        }
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clears the outline bitmap from both views that share it.
        if (isColoring) {
            mOriginalImage.setImageBitmap(null);
            mOriginalEmbossImage.setImageBitmap(null);
        }
    }

    /**
     * Manual saves go to the pack's root directory under the level id and record the path and time
     * on the pack object. Gallery saves go to a timestamped "Flood_" file and are added to the
     * media store. Failures are only logged.
     */
    private void saveBitmap(View incmView, boolean isManual) {
        FileOutputStream outStream = null;
        Bitmap cloneBmp;
        File imageFile;
        String imagePath;
        File rooDir;

        try {
            Logger.log("savePicToDirectory", " Count Exceeded mUndoPoints " + mUndoPoints + " ColoringImageName " + ColoringImageName + " catDirectory " + catDirectory + " mCbPackObj.getParentId()" + mCbPackObj.getParentId());
            if (isManual) {

                rooDir = mCbPackObj.getMRooDir();
                if (!rooDir.exists()) {
                    rooDir.mkdirs();
                }
                imagePath = rooDir + File.separator + ColoringImageName;
                imageFile = new File(imagePath);
                Logger.log("savePicToDirectory", " Count Exceeded mUndoPoints " + mUndoPoints + " filePath " + imagePath);
            } else {
                rooDir = new File(PlistManager.getInstance().getExtStoragePath(), PlistManager.getInstance().CB_SavedColoring);
                if (!rooDir.isDirectory())
                    rooDir.mkdirs();
                imagePath = rooDir + File.separator + "Flood_" + getDateFormat() + ".png";
                imageFile = new File(imagePath);
            }
            Logger.log("savePicToDirectory", " Count Exceeded mUndoPoints " + mUndoPoints + " isFlag " + isManual);

            Logger.log("savePicToDirectory", " Count Exceeded mUndoPoints " + mUndoPoints + " rootColoringDir " + rooDir);

            Logger.log("savePicToDirectory", " Count Exceeded mUndoPoints " + mUndoPoints + " filePath " + imagePath);

            // Uses the view's drawing cache, so the file holds what the image view shows,
            // including the outline drawn in by onSaveBtnClicked.
            cloneBmp = getBitmapFromView(incmView);

            outStream = new FileOutputStream(imagePath);
            cloneBmp.compress(Bitmap.CompressFormat.PNG, 100, outStream);
            outStream.close();

            if (isManual) {
                mCbPackObj.setCbSavedPath(imagePath);
                mCbPackObj.setLastModified(imageFile.lastModified());
            }

            if (!isManual) {
                mSetTextToSaved(true);
                isSavedToGallery = true;
                isSaveImageModified = false;
            }

            if (!isManual) //--- Add to Gallery
                addImageToGallery(imagePath, activity.getApplicationContext());

        } catch (Exception e) {
            Logger.log("savePicToDirectory", " Count Exceeded mUndoPoints " + mUndoPoints + " ColoringImageName " + e.toString());
            e.printStackTrace();
        }
        incmView.destroyDrawingCache();
    }

    @Override
    public void imageAlreadySaved() {
        if (isSavedToGallery)
            isSaveImageModified = true;
    }

    /**
     * The colour goes to both targets: targetColor for later fills and setColor for drawing.
     * Picking a colour while the eraser is on returns to the crayon or brush, based on the crayon
     * flag.
     */
    @Override
    public void onSelectedClr(int pos) {
        SoundManager.playSound(R.raw.menu_select);
        Logger.log("CBColors", " onSelectedClr pos=" + pos);
        targetColor = colorPalette.getColor(pos);
        isColorPalleteSelected = true;
        if (checkVisibility()) //--- hide slider
            seekBarLayoutShow(false);

        mWorkAreaLayout.setColor(targetColor);

        if (mLastSelected == 2) { //--- if lastSelection is erasered normalize it instead of color
            mWorkAreaLayout.setErase(false);
            eraseIconMode(false);
            if (crayon) {
                mLastSelected = 1;
            } else {
                mWorkAreaLayout.setSizeForBrush(mBrushSize);
                mLastSelected = 0;
            }
        }
        // The palette selection is updated only on a real change, with the old index passed so it
        // can be unmarked.
        if (tempPos != pos) {
            colorPalette.setSelection(tempPos, pos);
            tempPos = pos;
        }

    }


    /**
     * Relies on the share buttons being the layout's children in list order; 0.2 alpha shows them
     * as disabled.
     */
    private void hideShareLayout(boolean isEnable) {
        for (int index = 0; index < mShareBtnList.size(); index++)
            mShareBtnLayout.getChildAt(index).setAlpha(isEnable ? 1.0f : 0.2f);
    }

    /**
     * The label is the second child of the first share button; it switches between the "saved"
     * text and the first list entry.
     */
    private void mSetTextToSaved(boolean state) {
        RelativeLayout mFollowUsReLyt = (RelativeLayout) mShareBtnLayout.getChildAt(0);
        CustomTextView textView = (CustomTextView) mFollowUsReLyt.getChildAt(1);
        textView.setText(state ? getString(R.string.saved) : mShareBtnList.get(0));
    }

    /**
     * animEndId 1 means zooming into the save preview and 2 means zooming back. In free draw, the
     * drawing view's touchable state tells the two apart instead. The zoom starts in the
     * constructor.
     */
    private class ZoomAnimationListener extends AnimationListenerAdapter {
        int mAnimEndId;

        ZoomAnimationListener(View mWorkArea, int topMargin, float mScaleX, float mScaleY, int animEndId) {
            this.mAnimEndId = animEndId;
            playZoomAnimation(mWorkArea, topMargin, mScaleX, mScaleY);
        }

        @Override
        public void onAnimationEnd(Animator mAnimation) {
            // Re-enables the save guard for both directions.
            isFirstClickCompleted = false;
            if (isColoring) {
                if (mAnimEndId != 1) {
                    isSaveColoring = true;
                    return;
                }
                isSaveColoring = false;
                mSaveShareLyt.setVisibility(View.VISIBLE);
            } else {
                // On return from the preview, touch comes back and nothing else changes.
                if (!mWorkAreaLayout.isTouchable()) {
                    mWorkAreaLayout.setTouchable(true);
                    mWorkAreaLayout.setEnabled(true);
                    return;
                }
                mSaveShareLyt.setVisibility(View.VISIBLE);
                // When the free-user limit is reached, the share buttons are shown dimmed.
                if(ActiveUserType.isFreeUser() && PreferenceData.getInstance().getData("cbfreedrawsavecountkey") >= 50)
                    hideShareLayout(false);
                mWorkAreaLayout.setTouchable(false);
            }

            setTranslateAnimation(mShareBtnLayout, "translationY", mShareBtnLayoutHeight, -mShareBtnLayoutHeight);
        }

        @Override
        public void onAnimationStart(Animator mAnimation) {
            super.onAnimationStart(mAnimation);
            // When zooming in, both side panels slide out, and the method returns before the
            // share-layout code below.
            if (isColoring) {
                if (mAnimEndId == 1) {
                    setTranslateAnimation(mLeftController, "translationX", mBackEraserLayoutWidth, -mBackEraserLayoutWidth);
                    setTranslateAnimation(mHintColorSaveLayout, "translationX", -mBackEraserLayoutWidth, mBackEraserLayoutWidth);
                    return;
                }
            } else {
                if (mWorkAreaLayout == null)
                    return;
                if (mWorkAreaLayout.isTouchable()) {
                    mWorkAreaLayout.setEnabled(false);
                    setTranslateAnimation(mLeftController, "translationX", mBackEraserLayoutWidth, -mBackEraserLayoutWidth);
                    setTranslateAnimation(mHintColorSaveLayout, "translationX", -mBackEraserLayoutWidth, mBackEraserLayoutWidth);
                    return;
                }
            }

            // Zooming back: the save bar is hidden, the share buttons slide down and both side
            // panels slide back in.
            mSaveShareLyt.setVisibility(View.GONE);
            setTranslateAnimation(mShareBtnLayout, "translationY", -mShareBtnLayoutHeight, mShareBtnLayoutHeight);
            setTranslateAnimation(mLeftController, "translationX", -mBackEraserLayoutWidth, mBackEraserLayoutWidth);
            setTranslateAnimation(mHintColorSaveLayout, "translationX", mBackEraserLayoutWidth, -mBackEraserLayoutWidth);
        }

    }
}
