/*
 * Runs the letter-writing practice screen. The child draws a letter on a CustomDrawingView whose
 * strokes go to a StrokeManager borrowed from the host WriteActivity. On save, the drawing is
 * written to a temp PNG and read by ML Kit text recognition, while StrokeManager.recognize runs on
 * the ink. When onStatusChanged receives the ink text, letter-specific rules combine it with the
 * OCR text and line angle (mImageTxt, mAngle) that the recognizer callback stored. The outcome is
 * recorded and sent to the host through onLetterMatched. onCreate reads the arguments,
 * onCreateView builds the layout after computing its dimensions, and onViewCreated creates the
 * tool column and palette that later callbacks depend on.
 */
package com.syvinor.nurseryrhymespro.learning.fragment;

import listeners.WriteActivityListener;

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
import android.graphics.PorterDuff;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;

import com.syvinor.nurseryrhymespro.R;
import com.syvinor.nurseryrhymespro.animation.AnimationListenerAdapter;
import com.syvinor.nurseryrhymespro.application.AppController;
import com.syvinor.nurseryrhymespro.coloringbook.customview.ColorPalettes;
import com.syvinor.nurseryrhymespro.coloringbook.customview.ColoringToolView;
import com.syvinor.nurseryrhymespro.coloringbook.customview.CustomDrawingView;
import com.syvinor.nurseryrhymespro.coloringbook.customview.TouchImageView;
import com.syvinor.nurseryrhymespro.coloringbook.utility.PathPixels;
import com.syvinor.nurseryrhymespro.customview.CustomTextView;
import com.syvinor.nurseryrhymespro.dialog.ParentalControlDialog2;
import com.syvinor.nurseryrhymespro.fragment.BaseFragment2;
import common.BitmapLoader;
import com.syvinor.nurseryrhymespro.games.Utility.SoundManager;
import com.syvinor.nurseryrhymespro.learning.activity.WriteActivity;
import com.syvinor.nurseryrhymespro.learning.model.LActFreeDrawObj;
import com.syvinor.nurseryrhymespro.learning.text.StrokeManager;
import com.syvinor.nurseryrhymespro.learning.util.PackUtil;
import com.syvinor.nurseryrhymespro.learning.util.ProgressReportUtils;
import com.syvinor.nurseryrhymespro.model.LanguageVO;
import com.syvinor.nurseryrhymespro.roomdb.progressreportdb.MyActivity;
import com.syvinor.nurseryrhymespro.roomdb.progressreportdb.ProgressReportScheduler;
import com.syvinor.nurseryrhymespro.user.ActiveUserType;
import com.syvinor.nurseryrhymespro.utility.AppUtils;
import com.syvinor.nurseryrhymespro.utility.DeviceConfig;
import com.syvinor.nurseryrhymespro.utility.PreferenceData;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.mlkit.vision.common.InputImage;
import com.google.mlkit.vision.text.Text;
import com.google.mlkit.vision.text.TextRecognition;
import com.google.mlkit.vision.text.TextRecognizer;
import com.google.mlkit.vision.text.latin.TextRecognizerOptions;

import listener.ButtonClickListener;
import listener.DialogButtonListener;

import app.layout.LayoutHelper;
import app.layout.PlistManager;
import app.layout.SubscriptionManager;

import app.ui.ResourceManager;

import logging.Logger;

import zoom.ZoomConfig;

import java.io.File;
import java.io.FileOutputStream;
import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Objects;

/**
 * Implements the callback interfaces of the drawing view, tool column, colour palette, dialogs,
 * parental check and stroke manager, so all of them report back into this one fragment.
 */
public class LetterDrawFragment extends BaseFragment2
        implements View.OnClickListener,
        View.OnTouchListener,
        CustomDrawingView.UndoRedoListener,
        DialogButtonListener,
        ButtonClickListener,
        View.OnLongClickListener,
        ParentalControlDialog2.SubmitListener,
        ColoringToolView.DrawingToolListener,
        ColorPalettes.ColorPaletteListener,
        StrokeManager.StatusChangedListener {
    /**
     * Taken from the host WriteActivity in onCreateView and handed to the drawing view; undo,
     * redo, reset and recognize calls here keep its ink in step with what is drawn on screen.
     */
    StrokeManager strokeManager;
    private final String TAG = "ColorDrawFragment";
    /**
     * Reaches 3 when the save button is pressed with something drawn, and moves from 1 to 2 in
     * undoIsAvailable; storeDataToDataBase writes the value into the progress record.
     */
    int rating = 0;
    private Activity activity;
    private View mDrawColorView;
    private RelativeLayout mRectangleSeekLayout, mParentCustomLayout, mHintTextLyt, mSaveShareLyt, mFlColorBody;
    private int mBgWidth, mParentCustomLayoutWidth, mBgHeight, mSingleViewHeight, mBackEraserLayoutWidth, mShareBtnLayoutHeight;
    private LinearLayout mLeftController;
    private RelativeLayout mHintColorSaveLayout;
    private TouchImageView mTouchImg;
    private ImageView mHintImage;
    private CustomDrawingView mWorkAreaLayout;
    private String mOriginalPath, ColoringImageName, catDirectory;
    private int currentX, currentY, mUndoPoints, mRectangleSeekLayoutHeight;
    private ImageView mOriginalImage, mOriginalEmbossImage;
    private boolean isColoring = false, crayon = false, isUndoClick = false, isRedoClick = false;
    /**
     * isFirstClickCompleted blocks repeated saves while one is in progress. onSaveBtnClicked sets
     * it, and onStatusChanged, onResume and the end of a zoom animation clear it. isLongPressed
     * tells onHintBtnClicked whether a release ends a press-and-hold on the hint.
     */
    private boolean isFirstClickCompleted = false, isLongPressed = false;
    private boolean saveImageAvailable = false;
    /**
     * isSavedToGallery stops a second gallery copy of the same drawing. isSaveImageModified
     * records that the drawing changed after that copy, which lets onSaveBtnClicked reset
     * isSavedToGallery.
     */
    private boolean isSavedToGallery = false, isSaveImageModified = false;
    private boolean isSubscribeCalled = false;
    private boolean isSaveColoring;
    /**
     * tempPos is the palette index of the selected colour; onSelectedClr moves the palette
     * highlight from it, and eraseIconNormal uses it to restore the colour after erasing.
     */
    private int tempPos = 0, targetColor = Color.parseColor("#ff3399");
    private SeekBar mSeekBar;
    private Bitmap scaledBitmap;
    /**
     * Brush sizes stay in the 25..60 range that callBrushSize produces from slider progress.
     * mLastSelected is 0 for the brush and 1 for the eraser and decides which size the slider
     * edits.
     */
    private int mBrushSize = 50, mEraseBrushSize = 50, mLastSelected = 0;
    /**
     * mLastClickTime holds the time of the last accepted back press; onBackPressed ignores presses
     * less than 800 ms later.
     */
    private long mLastClickTime = 0, mLastClickTimeDownload;
    private LActFreeDrawObj mFreeDrawPackObj;
    private ArrayList<String> mShareBtnList = new ArrayList<>();
    private ArrayList<PathPixels> allTouchPointsList = new ArrayList<>();
    private Intent resultIntent;

    /**
     * Zero means no screenshot has been stored. saveScreenShot sets it to the id storeScreenshot
     * returns, and storeDataToDataBase uses that id and sets it back to 0.
     */
    private Long mId = 0L;
    private String mActCurrentChar = "";

    /**
     * Set by the ML Kit success callback to the first word the recognizer found in the temp image;
     * onStatusChanged reads it and then clears it so the next attempt does not reuse it.
     */
    private String mImageTxt = "";
    /**
     * Angle of the recognized line that holds mImageTxt; onStatusChanged accepts or rejects an OCR
     * match depending on whether it lies within ±20 degrees.
     */
    private float mAngle = 0;
    private String mActType = "";
    private Boolean CaseSensitiveLower = false;
    private com.syvinor.nurseryrhymespro.coloringbook.utility.PathPixels mPathPixels;
    private boolean isHintClicked = false;
    private int colorChoosed = 0;
    private boolean isColorPalleteSelected = false;
    private com.syvinor.nurseryrhymespro.coloringbook.customview.ColoringToolView drawingToolView;
    private com.syvinor.nurseryrhymespro.coloringbook.customview.ColorPalettes colorPalette;
    WriteActivityListener listener = null;
    Handler mHandler = new Handler();
    /**
     * When the ink result is one of these characters, onStatusChanged compares it to the target
     * without regard to case. The "0", "i" and "l" entries also let the later rules accept "0" for
     * "o" and "l" for "I".
     */
    ArrayList<String> capsCheck = new ArrayList<>(Arrays.asList("c", "k", "o", "p", "s", "u", "v", "w", "x", "y", "z", "i", "0", "l"));

    /**
     * Target letters that are exempt from the rule in onStatusChanged that rejects an OCR match
     * tilted more than 20 degrees.
     */
    ArrayList<String> angleCheck = new ArrayList<>(Arrays.asList("H", "I", "X"));

    private void processTextBlock(Text result) {
        // Cleared first, so a result with no blocks leaves mImageTxt empty, and the OCR-based
        // rules in onStatusChanged that need a non-empty value are then skipped.
        mImageTxt = "";

        List<Text.TextBlock> blocks = result.getTextBlocks();
        if (blocks.size() == 0) {
            return;
        }

        // Only the first block, its first line and that line's first element are used; for a first
        // line reading "A b", mImageTxt becomes "A" and mAngle is that line's angle.
        List<Text.Line> lines = blocks.get(0).getLines();

        List<Text.Element> elements = lines.get(0).getElements();

        if (AppUtils.isNullOrEmpty(mImageTxt)) {
            mImageTxt = elements.get(0).getText();
            mAngle = lines.get(0).getAngle();
            Logger.debug("ScanLayout ImgText", "FinalText" + "getConfidence =" + lines.get(0).getConfidence());
        }
        Logger.debug("ScanLayout ImgText", "FinalText =" + mImageTxt + " mAngle " + mAngle);
    }


    /**
     * Only savePicToDirectory calls this, and only when saving for the gallery; the file is passed
     * to PackUtil to be added to shared media storage.
     */
    private void addImageToGallery(String filePath, Context context) {
        PackUtil.Companion.saveMediaToStorage(context, filePath);
    }


    /**
     * Computes the metrics every later layout helper uses, so it has to run first in onCreateView.
     * For example, with a screen height of 1400 and an icon size of 100, each tool row is 200
     * high, each side column is 130 wide, and the drawing column is the screen width minus 260.
     */
    private void applyWorkAreaBg() {
        mBgWidth = DeviceConfig.Width;
        mBgHeight = DeviceConfig.Height;

        mSingleViewHeight = (int) (mBgHeight / 7.0f);
        mBackEraserLayoutWidth = (int) (LayoutHelper.INSTANCE.iconSize() * 1.3f);
        mParentCustomLayoutWidth = mBgWidth - (mBackEraserLayoutWidth * 2);
        LayoutHelper.INSTANCE.setRelativeLayoutParams((RelativeLayout) mDrawColorView.findViewById(R.id.fl_body), mBgWidth, mBgHeight);

        setLeftFrameViews();
    }

    /**
     * Resets the drawing view's position index to 0 and loads the stored drawing for the pack
     * object, if there is one, as the starting bitmap.
     */
    private void argumentsGetFromBitmap() {
        if (isColoring) return;

        mWorkAreaLayout.mRecyclerPositionView = 0;
        getBitmapFromFolder(0);
    }

    /**
     * Sets the paint brush icon as per the tapped status.
     *
     * @param isTapped status
     */
    private void brushIconMode(boolean isTapped) {
        String mBrushIconName = "ic_cb_work_paintbrush";

        if (isTapped)
            mBrushIconName = "ic_cb_work_paintbrush_active";

        drawingToolView.setPaintBrushDrawable(mBrushIconName);
    }

    /**
     * Linear map of a value in startRange..endRange onto 0..100 with integer division; a brush
     * size of 50 in 25..60 gives 25*100/35 = 71. Callers always pass 25 and 60.
     */
    private int calculateProgress(int currentValue, int startRange, int endRange) {
        return (currentValue - startRange) * 100 / (endRange - startRange);
    }

    private void callBrushSize(int progress) {
        // Inverse of calculateProgress: progress 0..100 becomes 0..35 and then 25..60. Progress 71
        // gives round(24.85) = 25, plus 25 = 50, so sizes survive the round trip.
        int size = (int) Math.round(((progress * 35) / 100.0f));
        if (mLastSelected == 1) {
            mEraseBrushSize = size + 25;
            mWorkAreaLayout.setSizeForBrush(mEraseBrushSize);
            // In eraser mode, the eraser is applied again together with the new width.
            mWorkAreaLayout.setErase(true);
        } else {
            mBrushSize = size + 25;
            mWorkAreaLayout.setSizeForBrush(mBrushSize);
        }
    }

    /**
     * True while the brush-size slider panel is on screen; click and colour handlers use it to
     * close the slider first.
     */
    private boolean checkVisibility() {
        return mRectangleSeekLayout.getVisibility() == RelativeLayout.VISIBLE;

    }

    private void crayonIconMode(boolean isTapped) {
    }

    /**
     * As per tapped status call particular brush/erase mode and its specific method
     *
     * @param mode 0 for the brush, 1 for the eraser
     */
    private void disablePreviousMode(int mode) {
        // Tapping the already selected tool while its slider is open only closes the slider, so a
        // second tap toggles it.
        if (mLastSelected == mode) {

            if (mRectangleSeekLayout.getVisibility() == View.VISIBLE) {
                seekBarLayoutShow(false);
                return;
            }
        }
        touchDown();
        // When the tool changes, the previous tool's icon is drawn inactive before the new one is
        // activated.
        if (mLastSelected != mode) {
            if (mode == 0) {
                eraseIconMode(false);
            } else {
                brushIconMode(false);
            }
        }
        mLastSelected = mode;
        if (mode == 0) {
            crayon = false;
            brushIconMode(true);
            // The brush uses the plain (untextured) stroke, with the stored brush size applied
            // again.
            mWorkAreaLayout.setTextureBitmap(false, mBrushSize);
            mWorkAreaLayout.setSizeForBrush(mBrushSize);
        } else {

            if (mode == 1) {
                eraseIconMode(true);
                mWorkAreaLayout.setSizeForBrush(mEraseBrushSize);
                mWorkAreaLayout.setErase(true);
                mWorkAreaLayout.invalidate();
            }

        }

        // Places the slider beside the tapped tool's row: rows start one row down, and the slider
        // is centred vertically in the row. With a 200 row and a 140 slider, the eraser (mode 1)
        // gives 2*200 + 30 = 430.
        sliderViewParams(((mode + 1) * mSingleViewHeight) +
                ((mSingleViewHeight - mRectangleSeekLayoutHeight) / 2));
        // Rebinds the slider's track drawable and its position to the newly selected tool's size.
        seekBarFunction(mLastSelected);

    }

    /**
     * Builds the slider background: a rectangle whose right end is a half circle of radius
     * height/2 centred at (width - height/2, height/2), so only the left corners are square.
     */
    private Bitmap drawRoundRect(int mBgWidth, int mBgHeight) {
        Bitmap output = Bitmap.createBitmap(mBgWidth, mBgHeight, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        Paint paint = new Paint();
        paint.setColor(Color.parseColor("#381669"));
        canvas.drawCircle(mBgWidth - (mBgHeight / 2.0f), mBgHeight / 2.0f, mBgHeight / 2.0f, paint);
        canvas.drawRect(0, 0, mBgWidth - (mBgHeight / 2.0f), mBgHeight, paint);
        return output;
    }

    private void eraseIconMode(boolean isTapped) {
    }

    /**
     * Loads the saved drawing from the pack object's blank path into the work area.
     *
     * @param imagePos current image position
     */
    private void getBitmapFromFolder(int imagePos) {
        // Drawable.createFromPath gives null when the file is missing or cannot be decoded; the
        // work area is then left as it is and saveImageAvailable stays false.
        String mCurrentPath = mFreeDrawPackObj.getCbBlankPath();
        Drawable d = Drawable.createFromPath(mCurrentPath);
        Logger.debug(TAG, "current cp path = " + mCurrentPath);
        if (d != null) {
            Bitmap bitmap = ((BitmapDrawable) d).getBitmap();
            saveImageAvailable = true;
            mWorkAreaLayout.setBitmap(bitmap);
        }
        Logger.debug(TAG, "current path exists");
        mWorkAreaLayout.invalidate();
    }

    /**
     * Uses the view's drawing cache, so each caller must call destroyDrawingCache on the view
     * after using the bitmap, as the save and share methods do.
     */
    private Bitmap getBitmapFromView(View v) {
        v.setDrawingCacheEnabled(true);
        return v.getDrawingCache();
    }

    /**
     * To combine the drawn image and the original image into one bitmap.
     *
     * @param firstImage  NxN size image with drawing (But the drawn drawing may be less than the N size)
     * @param secondImage Bitmap Image loaded from the original path
     * @return the combined bitmap
     */
    private Bitmap getCombinedImage(Bitmap firstImage, Bitmap secondImage) {
        // Draws each bitmap at the origin of an mBgHeight-square canvas in array order, so the
        // second image is layered over the first and anything larger than the square is cut off.
        Bitmap[] bitmaps = {firstImage, secondImage};
        // Define a bmOverlay Bitmap that height and width as bgHeight.
        Bitmap bmOverlay = Bitmap.createBitmap(mBgHeight, mBgHeight, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bmOverlay);
        Paint p = new Paint();
        p.setAntiAlias(true);
        p.setDither(true);
        for (int i = 0; i < bitmaps.length; i++) {
            // Draw the image Bitmap into the canvas.
            canvas.drawBitmap(bitmaps[i], 0, 0, p);
        }
        return bmOverlay;
    }

    /**
     * Returns the date format to set in image name
     */
    @SuppressLint("SimpleDateFormat")
    private String getDateFormat() {
        // Produces a day-month-year_hour-minute-second stamp that goes into saved and shared file
        // names.
        SimpleDateFormat mDateFormat = new SimpleDateFormat("ddMMyyyy_HHmmss");
        return mDateFormat.format(new Date());
    }

    /**
     * Packs the target character, the activity object and the activity type under the keys that
     * onCreate and onCreateView read back.
     */
    public static LetterDrawFragment getInstance(String mActCurrentChar, Serializable activityObj, String mActType) {
        LetterDrawFragment fragment = new LetterDrawFragment();
        Bundle args = new Bundle(2);
        args.putString("learn_pack_type", mActCurrentChar);
        args.putSerializable("learn_activity_obj", activityObj);
        args.putString("activityType", mActType);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Splits the colour into 8-bit channels. A grey of exactly 236 in all three channels gives
     * false, white gives true, and any other colour is true only if the palette contains it.
     */
    private boolean getRgbSameLessThan100(int color) {

        // Returns the mapped ARGB color in the range int (red), int (green), int (blue)
        int mRed = color >> 16 & 0xFF;
        int mGreen = color >> 8 & 0xFF;
        int mBlue = color >> 0 & 0xFF;

        Logger.debug(TAG, ">>> " + color + " >>> " + " red " + mRed + " green " + mGreen + " blue " + mBlue);

        if ((mRed != 236) || (mGreen != 236) || (mBlue != 236)) {
            if (color == Color.WHITE) {
                return true;
            }

            return colorPalette.isColorAvailable(color);
        }

        return false;
    }

    /**
     * Returns the image at the given path scaled to the background height.
     *
     * @param picturePath path of the image
     * @return the scaled bitmap
     */
    private Bitmap getScaledBitmap(String picturePath) {
        // Decodes the file through BitmapLoader, makes a mutable ARGB_8888 copy, and scales it to
        // an mBgHeight square without keeping the aspect ratio.
        Bitmap scaledBitmap =
                BitmapLoader.resizeBitmapFile(new
                        File(picturePath));


        scaledBitmap =
                scaledBitmap.copy(Bitmap.Config.ARGB_8888, true);


        scaledBitmap = Bitmap.createScaledBitmap(scaledBitmap, mBgHeight, mBgHeight, true);
        return scaledBitmap;
    }

    /**
     * Sets up the right-hand column that holds the palette and save controls, one side column wide
     * and the full height; onViewCreated later slides it along X by the same width.
     */
    private void hintColorSaveLayout() {
        mHintColorSaveLayout = (RelativeLayout) mDrawColorView.findViewById(R.id.color_palette_save);
        mHintColorSaveLayout.setBackgroundColor(ResourceManager.helper.getColor(activity
                , R.color.cb_hint_bg));
        LayoutHelper.INSTANCE.setRelativeLayoutParams(mHintColorSaveLayout, mBackEraserLayoutWidth, mBgHeight, 0, 0, -mBackEraserLayoutWidth);
    }

    /**
     * Holding the hint shows the hint image in place of the drawing image; hintSelectorNormal
     * below reverses this when the hold ends.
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
     * Asks AppController to refresh the device metrics whenever the system bars are shown or
     * hidden, since that changes the usable screen size.
     */
    private void mNavigationDetector() {
        if (activity != null) {
            if (activity.getWindow() != null) {
                activity.getWindow().getDecorView().setOnSystemUiVisibilityChangeListener(visibility -> {
                    AppController.getInstance().getDeviceMetrics();
                });
            }
        }
    }

    /**
     * After parental verification success, based on the requestCode process the action.
     *
     * @param requestCode 101 for saving the image to the gallery
     *                    102 for share the image through social media
     */
    private void parentalResult(int requestCode) {
        // Runs the action chosen before the parental check: 101 saves to the gallery and 102
        // shares; any other code does nothing.
        if (requestCode == 101)
            saveToGallery();
        else if (requestCode == 102)
            shareSocialMedia();
    }

    private void quitView() {
        // The screenshot must be taken before storeDataToDataBase, because the record is only
        // written once mId is non-zero.
        if (PackUtil.Companion.isMixedPack(mActCurrentChar)) {
            if (mId == 0) {
                saveScreenShot();
            }
        }
        storeDataToDataBase();

        // Stroke ink and drawing are cleared before the host is told, so a reused fragment starts
        // the next letter empty.
        if (strokeManager != null)
            strokeManager.reset();
        clearFunction();

        listener.onWriteAreaBackPressed();
    }

    private void recognizeText(Context context, String picturePath) {
        mImageTxt = "";
        // The temp image is decoded at about 31% of the drawing view width and 65% of that in
        // height. A width of 1000 gives 310 by 201; an unmeasured view falls back to 640 by 416.
        int imageSize = (int) (mWorkAreaLayout.getMeasuredWidth() * 0.31);
        if (imageSize == 0)
            imageSize = 640;
        int imageHeight = (int) (imageSize * 0.65);
        try {
            InputImage inputImage =
                    InputImage.fromBitmap(BitmapLoader.Companion.decodeScaled(picturePath, imageSize, imageHeight), 0);
            TextRecognizer recognizer = TextRecognition.getClient(TextRecognizerOptions.DEFAULT_OPTIONS);
            // Recognition runs asynchronously: onSuccess fills mImageTxt and mAngle later,
            // failures are only logged, and the recognizer is closed once the task completes
            // either way.
            recognizer.process(inputImage)
                    .addOnSuccessListener(new OnSuccessListener<Text>() {
                        @Override
                        public void onSuccess(Text result) {
                            Logger.debug("ScanLayout ImgText", " Succ = " + result.getText());
                            processTextBlock(result);
                        }
                    })
                    .addOnFailureListener(
                            new OnFailureListener() {
                                @Override
                                public void onFailure(Exception e) {
                                    // Task failed with an exception
                                    Logger.debug("ScanLayout ImgText", " Exception = " + e.getLocalizedMessage());
                                }
                            })
                    .addOnCompleteListener(task -> recognizer.close());
        } catch (Exception e) {
            Logger.debug("ScanLayout ImgText", " RuntimeException = " + e.getLocalizedMessage());
            // Only exceptions raised while building the input or starting recognition reach here,
            // and they are rethrown unchecked.
            throw new RuntimeException(e);
        }
    }

    /**
     * Sets up the layout holding the seek bar that changes the brush size.
     * Its background is a rectangle with a rounded right side.
     */
    private void rectangleSeekBar() {
        // The slider panel is 40% of the drawing column wide and 70% of a tool row high, with a
        // background drawn by drawRoundRect; the drawing view also gets a reference to it.
        mRectangleSeekLayout = (RelativeLayout) mDrawColorView.findViewById(R.id.rectangle_seekbar_layout);

        int mRectangleSeekLayoutWidth = (int) (mParentCustomLayoutWidth * 0.4f);
        mRectangleSeekLayoutHeight = (int) (mSingleViewHeight * 0.7f);

        Drawable seekbarBg = new BitmapDrawable(getResources(), drawRoundRect(mRectangleSeekLayoutWidth, mRectangleSeekLayoutHeight));
        mRectangleSeekLayout.setBackground(seekbarBg);

        LayoutHelper.INSTANCE.setRelativeLayoutParams(mRectangleSeekLayout, mRectangleSeekLayoutWidth
                , mRectangleSeekLayoutHeight);
        mWorkAreaLayout.rectangleseeklayout(mRectangleSeekLayout);
    }

    /**
     * Only mixed packs keep a screenshot: the root layout is captured and stored, and the returned
     * id is kept in mId for storeDataToDataBase.
     */
    private void saveScreenShot() {
        if (activity == null)
            return;
        if (PackUtil.Companion.isMixedPack(mActCurrentChar)) {
            ProgressReportUtils.Companion companion = ProgressReportUtils.Companion;

            View rootView =
                    activity.findViewById(R.id.rlt_parent_layout);
            mId = companion.storeScreenshot(companion.takescreenshot(rootView), mId);
        }
    }

    /**
     * The save and share layout starts hidden; only the back and save icons are prepared here.
     */
    private void saveShareRelative() {
        mSaveShareLyt = (RelativeLayout) mDrawColorView.findViewById(R.id.save_share_layout);

        mSaveShareLyt.setVisibility(View.GONE);
        setSaveBackBtn();

    }

    /**
     * Saves the drawing to the gallery unless it is already saved there.
     */
    private void saveToGallery() {
        // A drawing is copied to the gallery only once until it changes; onSaveBtnClicked clears
        // isSavedToGallery when isSaveImageModified is set.
        if (!isSavedToGallery) {

            savePicToDirectory(false);
        } else {
            showSnackBar(getString(R.string.image_already_saved),
                    ResourceManager.helper.getColor(getActivity(), LanguageVO.getInstance().mLangGradientColor));
        }

    }

    /**
     * Chooses the track drawable for the brush or the eraser, then places the thumb from that
     * tool's size mapped from 25..60 onto 0..100.
     */
    private void seekBarFunction(int mbrushorerase) {
        Drawable progressDrawable;
        if (mbrushorerase == 1) {
            progressDrawable = ResourceManager.helper.getDrawable(activity, R.drawable.seekbar_eraser);
        } else {
            progressDrawable = ResourceManager.helper.getDrawable(activity, R.drawable.seekbar_brush);

        }
        mSeekBar.setProgressDrawable(progressDrawable);

        mSeekBar.getThumb().setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_ATOP);
        mSeekBar.setMax(100);
        mSeekBar.setProgress(calculateProgress(mLastSelected == 1 ? mEraseBrushSize :
                        mBrushSize,

                25, 60));
        mSeekBar.setThumbOffset(2);
        // The size changes only when the finger lifts from the slider; intermediate progress
        // values are ignored.
        mSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean b) {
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

    private void seekBarLayoutShow(boolean isShow) {
        if (isShow) {
            mRectangleSeekLayout.setVisibility(View.VISIBLE);
        } else {
            mRectangleSeekLayout.setVisibility(View.GONE);
        }

    }

    private void setHintText() {
        mHintTextLyt = (RelativeLayout) mDrawColorView.findViewById(R.id.rl_hint_text_btn);
        // The hint label is a pill 60% of a row high, placed one side column in from the left and
        // centred vertically in the row.
        int height = (int) (mSingleViewHeight * 0.6f);
        LayoutHelper.INSTANCE.setRelativeLayoutParams(mHintTextLyt, 0, 0, 0, 0,
                mBackEraserLayoutWidth, (mSingleViewHeight - height) / 2);
        mHintTextLyt.setVisibility(View.GONE);
        CustomTextView mHintText = (CustomTextView) mDrawColorView.findViewById(R.id.tv_hint_text_btn);
        mHintText.setText(activity.getResources().getString(R.string.writingpad_hint_title));
        mHintText.setTextColor(Color.WHITE);
        float textSize = (mSingleViewHeight * 0.4f);
        String mLanguage = com.syvinor.nurseryrhymespro.user.ActiveUserType.getLocaleLanguage();
        // Tamil, Portuguese and Spanish use a smaller text size, 28% of the row instead of 40%.
        if (mLanguage.equals("ta") || mLanguage.equals("pt") || mLanguage.equals("es"))
            textSize = (mSingleViewHeight * 0.28f);

        mHintText.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        mHintText.measure(0, 0);
        int width = mHintText.getMeasuredWidth();
        // The background is 10% wider than the measured text; the compound assignment turns the
        // product back into an int.
        width *= 1.1f;
        Bitmap output = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        Paint paint = new Paint();
        paint.setColor(Color.MAGENTA);

        // Two end circles of radius height/2 joined by a rectangle give the label background round
        // ends on both sides.
        canvas.drawCircle(width - (height / 2.0f), height / 2.0f, height / 2.0f, paint);
        canvas.drawCircle((height / 2.0f), height / 2.0f, height / 2.0f, paint);
        canvas.drawRect((height / 2.0f), 0, width - (height / 2.0f), height, paint);
        Drawable seekbarBg = new BitmapDrawable(getResources(), output);
        mHintTextLyt.setBackground(seekbarBg);

    }

    /**
     * Left tool column, one side column wide and the full height; onViewCreated fills it with the
     * tool view and slides it in.
     */
    private void setLeftFrameViews() {
        mLeftController = (LinearLayout) mDrawColorView.findViewById(R.id.back_btn_layout);
        mLeftController.setBackgroundColor(ResourceManager.helper.getColor(activity, R.color.cb_hint_bg));
        LayoutHelper.INSTANCE.setRelativeLayoutParams(mLeftController, mBackEraserLayoutWidth,
                mBgHeight, -mBackEraserLayoutWidth);
    }

    private void setParentLayoutView() {
        mParentCustomLayout = (RelativeLayout) mDrawColorView.findViewById(R.id.rlt_parent_custom_layout);

        // When colouring, the drawing column is hidden and never sized.
        if (isColoring) {
            mParentCustomLayout.setVisibility(View.GONE);
            return;
        }
        LayoutHelper.INSTANCE.setRelativeLayoutParams(mParentCustomLayout, mParentCustomLayoutWidth
                , mBgHeight);

    }

    private void setSaveBackBtn() {
        // Back and save icons are squares one row high, with 17.5% padding on each side.
        int mBackSaveIconHeight = (int) (mSingleViewHeight);
        int mBackSaveIconPadding = (int) (mBackSaveIconHeight * 0.175f);

        ImageView mBackIcon = (ImageView) mDrawColorView.findViewById(R.id.back_btn);
        ImageView mSaveIcon = (ImageView) mDrawColorView.findViewById(R.id.save_btn);
        LayoutHelper.INSTANCE.initParams(mBackIcon, mBackSaveIconHeight, mBackSaveIconHeight);
        LayoutHelper.INSTANCE.initParams(mSaveIcon, mBackSaveIconHeight, mBackSaveIconHeight);
        LayoutHelper.INSTANCE.padding(mBackIcon, mBackSaveIconPadding);
        LayoutHelper.INSTANCE.padding(mSaveIcon, mBackSaveIconPadding);
        mBackIcon.setImageResource(R.drawable.ic_back_icon_my_pack);
        mSaveIcon.setImageResource(R.drawable.ic_color_pallete_save_icon);
        mBackIcon.setOnClickListener(this);
        mSaveIcon.setOnClickListener(this);
    }

    private void setShareBtn() {
    }

    private void setTranslateAnimation(View v, String type, int from, int to) {

        // Duration grows with the distance, about 1.65 ms per pixel of the start offset; a start
        // of 130 gives (int) 214.88 = 214 ms.
        float speed = 1.6528926f; // ms

        int duration = (int) (Math.abs(
                from) * speed);


        // animate the translation of the view using ObjectAnimator
        ObjectAnimator animation = ObjectAnimator.ofFloat(v, type, from, to);

        animation.setDuration(duration);
        animation.start();

    }

    private void shareBtnLayout() {
    }

    private void shareBtnList() {

        // Share is always offered; save to gallery is added only when the user is in parent mode.
        if (mShareBtnList.size() > 0)
            mShareBtnList.clear();

        mShareBtnList.add(getString(R.string.share));

        if (com.syvinor.nurseryrhymespro.user.ActiveUserType.isParentMode())
            mShareBtnList.add(getString(R.string.save_to_gallery).toUpperCase());

    }

    /**
     * Saves the drawing to the external cache directory and shares it through a chooser.
     */
    @SuppressLint("SetWorldReadable")
    private void shareSocialMedia() {

        // Captures the visible drawing through the drawing cache, which is released at the end of
        // the method whether or not sharing succeeded.
        Bitmap b = getBitmapFromView(isColoring ? mTouchImg : mWorkAreaLayout);

        try {
            File mOutput = new File(activity.getExternalCacheDir(), "share" + getDateFormat() + ".png");
            // A file left with the same name is deleted and made again, so the PNG written below
            // starts empty.
            if (mOutput.exists()) {
                mOutput.delete();
                mOutput.createNewFile();
            }


            FileOutputStream mFileOutput = new FileOutputStream(mOutput);
            b.compress(Bitmap.CompressFormat.PNG, 100, mFileOutput);
            mFileOutput.flush();
            mFileOutput.close();
            // The file is made readable, and the stream is offered through a FileProvider URI with
            // read permission granted, so the receiving app can open the cached PNG.
            mOutput.setReadable(true, false);

            Intent shareImage = new Intent(android.content.Intent.ACTION_SEND);
            shareImage.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

            shareImage.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            shareImage.putExtra(Intent.EXTRA_STREAM,
                    androidx.core.content.FileProvider.getUriForFile(activity, activity.getString(R.string.file_provider_authority), mOutput));

            shareImage.setType("image/png");
            startActivity(Intent.createChooser(shareImage, getString(R.string.share_to)));
        } catch (Exception e) {
            // Any failure while writing or starting the chooser is only printed, and the share is
            // dropped without telling the user.
            e.printStackTrace();
        }
        (isColoring ? mTouchImg : mWorkAreaLayout).destroyDrawingCache();
    }

    private void sliderViewParams(int startY) {
        // Moves the slider to the given vertical offset beside the left column and shows it.
        LayoutHelper.INSTANCE.setRelativeLayoutParams(mRectangleSeekLayout, 0, 0, mBackEraserLayoutWidth
                , startY);
        mRectangleSeekLayout.setVisibility(View.VISIBLE);
    }

    private void workSpaceDrawArea() {
        mWorkAreaLayout = (CustomDrawingView) mDrawColorView.findViewById(R.id.write_area_layout);

        mWorkAreaLayout.setOnClickListener(this);
        // The drawing area is a square the width of the drawing column, with top and bottom
        // margins of 85% and 40% of a row.
        LayoutHelper.INSTANCE.setRelativeLayoutParams(mWorkAreaLayout, mParentCustomLayoutWidth,
                mParentCustomLayoutWidth, 0,
                (int) (mSingleViewHeight * 0.85),
                0, (int) (mSingleViewHeight * 0.4));

        mWorkAreaLayout.setTouchable(true);
        mWorkAreaLayout.setListener(this);
        mWorkAreaLayout.setColor(targetColor);

        // strokeManager must already be set, which onCreateView does before calling this.
        mWorkAreaLayout.setStrokeManager(strokeManager);
        strokeManager.setStatusChangedListener(this);
        // Recognition does not start after each stroke; it runs only when onSaveBtnClicked calls
        // recognize, and the ink is cleared once a result arrives.
        strokeManager.setClearCurrentInkAfterRecognition(true);
        strokeManager.setTriggerRecognitionAfterInput(false);
        strokeManager.refreshDownloadedModelsStatus();
        // Resets the shared stroke manager so ink from an earlier screen does not take part in
        // recognition.
        strokeManager.reset();
    }

    @Override
    public void OnSubmitBtnClickListener(int requestCode) {
        // The parental check passed, so the action it was guarding now runs.
        parentalResult(requestCode);
    }

    /**
     * Clears the drawing and resets the brush and the color selection.
     */
    public void clearFunction() {
        // Empties the drawing. The current colour is kept unless it is white, in which case the
        // view's selected colour is used, and the method ends by selecting palette entry 0 in
        // brush mode.
        mWorkAreaLayout.clearAnnotation();

        if (mWorkAreaLayout.getCurrentColor()
                != Color.WHITE)
            mWorkAreaLayout.setColor(mWorkAreaLayout.getCurrentColor());
        else
            mWorkAreaLayout.setColor(mWorkAreaLayout.mSelectedColor);

        mLastSelected = 0;
        onSelectedClr(0);
        eraseIconMode(false);
        drawingToolView.setClearVisibility(false);

    }

    @Override
    public void eraseIconNormal() {

        // Only acts when no stored drawing was loaded: the eraser is turned off, the palette
        // colour at tempPos comes back and undo is shown.
        if (!saveImageAvailable) {
            mWorkAreaLayout.setErase(false);
            if (tempPos >= 0)
                mWorkAreaLayout.setColor(colorPalette.getColor(tempPos));
            eraseIconMode(false);
            undoIsAvailable(true);
        }
    }

    @Override
    public void imageAlreadySaved() {
        // A change made after a gallery save is recorded so that the next save allows a new
        // gallery copy.
        if (isSavedToGallery)
            isSaveImageModified = true;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            // The host must implement WriteActivityListener; otherwise a ClassCastException with a
            // message is thrown while the fragment attaches.
            listener = (WriteActivityListener) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString()
                    + " must implement onViewSelected");
        }
    }

    @Override
    public void onBackBtnClicked() {
        Logger.info("dec5", "nextletter onBackBtnClicked() ");
        // Handled only while the fragment is attached and has an activity, since onBackPressed
        // touches its views.
        if (isAdded() && activity != null) {
            onBackPressed();
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    public void onBackPressed() {

        touchDown();

        // Touch is off while a save and recognition are in progress, so back is ignored until
        // setEnableTouch runs.
        if (!mWorkAreaLayout.isTouchable())
            return; //returns when another animation is running
        // A second press within 800 ms of the last accepted one is ignored.
        if (SystemClock.elapsedRealtime() - mLastClickTime < 800) {
            return;
        }
        mLastClickTime = SystemClock.elapsedRealtime();


        if (mWorkAreaLayout == null) {
            return;
        }

        if (!mWorkAreaLayout.isTouchable()) {

            new ZoomAnimationTask(mParentCustomLayout, 0, 1.00f, 1.00f, 2);
        } else {

            //Save changes ?
            if (mUndoPoints > 0 && mWorkAreaLayout.paths.size() > 0) {
                SubscriptionManager.getInstance().getSubscriptionValidation().setActiveInternetView(getActivity()
                        , getString(R.string.cb_save_quit_title1), "", getString(R.string.cb_save_quit_body),
                        getString(R.string.pos_btn_ok), getString(R.string.action_cancel), this
                        , 150);


            } else {
                quitView();
            }
        }
    }

    @Override
    public void onButtonClick(int type) {
        SoundManager.playSound(R.raw.click_sound);
        // Free users who have reached 50 workspace saves get no save or share; savePicToDirectory
        // increases that count.
        if (!isColoring && ActiveUserType.isFreeUser()) {
            int saveCount = (int) PreferenceData.getInstance().getData("cbfreedrawsavecountkey");
            if (saveCount >= 50) {
                return;
            }
        }
        // Maps the menu position to a parental request code (0 to 101 gallery, 1 to 102 share);
        // any other position is ignored.
        switch (type) {
            case 0:
                type = 101;
                break;
            case 1:
                type = 102;
                break;
            default:
                return;
        }
        parentalResult(type);
    }

    @Override
    public void onCancelBtnClickListener(int requestCode) {

    }

    @Override
    public void onClearBtnClicked() {


        // Ignored while touch is disabled during recognition.
        if (!mWorkAreaLayout.isTouchable())
            return;

        SoundManager.playSound(R.raw.click_sound_2);
        if (!isColoring) {
            // Clearing asks for confirmation; OK reaches onDialogDownloadBtnClickListener with key
            // 151.
            SubscriptionManager.getInstance().getSubscriptionValidation().setActiveInternetView(getActivity()
                    , getString(R.string.clear_title), "", getString(R.string.clear_body),
                    getString(R.string.pos_btn_ok), getString(R.string.action_cancel), this
                    , 151);
        }
    }

    @SuppressLint("NonConstantResourceId")
    @Override
    public void onClick(View v) {
        touchDown();
        // A click on anything other than views with ids 1, 2, 3 or the slider itself closes an
        // open slider.
        if (v.getId() != 1 && v.getId() != 2
                && v.getId() != 3 && v.getId() != R.id.rectangle_seekbar_layout) {
            if (checkVisibility()) {
                seekBarLayoutShow(false);
            }
        }
        switch (v.getId()) {
            case R.id.save_btn:
                SoundManager.playSound(R.raw.click_sound_2);
                // The save button works once per resume, because isFirstClickCompleted is reset
                // only in onResume and a few other places.
                if (!this.isFirstClickCompleted) {
                    this.isFirstClickCompleted = true;
                    if (!isColoring) {
                        if (mWorkAreaLayout.currentIndex > 0) {
                            rating = 3;
                        }
                        // The result is OK, with the pack object, only when a drawing path exists;
                        // otherwise the caller gets CANCELED.
                        if (mFreeDrawPackObj.getCbBlankPath() != null) {
                            resultIntent.putExtra("learn_activity_obj", mFreeDrawPackObj);
                            requireActivity().setResult(Activity.RESULT_OK, resultIntent);
                        } else {
                            requireActivity().setResult(Activity.RESULT_CANCELED, resultIntent);
                        }
                        storeDataToDataBase();
                        activity.finish();
                    }
                }
                break;

            case R.id.back_btn:
                if (isAdded() && activity != null) {
                    onBackPressed();
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onCrayonBtnClicked() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = getActivity();
        // Creates the free-draw save counter with 0 if it is missing, so the int casts in
        // onButtonClick and savePicToDirectory always find a value.
        if (!PreferenceData.getInstance().IsKeyContains("cbfreedrawsavecountkey")) {
            PreferenceData.getInstance().setData("cbfreedrawsavecountkey", 0);
        }
        if (getArguments() != null && getArguments().containsKey("learn_pack_type")) {
            mActCurrentChar = getArguments().getString(
                    "learn_pack_type", mActCurrentChar);

            Logger.debug(TAG, "mActType " + mActCurrentChar);
        }

        if (getArguments() != null && getArguments().containsKey("activityType")) {
            mActType = getArguments().getString("activityType");
            Logger.debug(TAG, "mActType actWriteType activityType");
            // CaseSensitiveLower is true only for the lowercase writing activity.
            CaseSensitiveLower = Objects.equals(mActType, "WSLOWERCASE");
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {


        // The activity object is required; without it the view cannot be built and a
        // NullPointerException is thrown.
        if (getArguments() == null || getArguments().getSerializable("learn_activity_obj") == null) {
            throw new NullPointerException("LEARN_ACTIVITY_OBJ must not be null");
        }
        mFreeDrawPackObj = (LActFreeDrawObj) getArguments().getSerializable("learn_activity_obj");
        resultIntent = new Intent();
        Logger.debug(TAG, "isColoring " + isColoring);
        Logger.debug(TAG, "mFreeDrawPackObj.getType() " + mFreeDrawPackObj.getType());

        // ColoringImageName starts as the pack object's id, which savePicToDirectory compares with
        // "NEW" to decide whether to make a new file name.
        if (!isColoring)
            ColoringImageName = mFreeDrawPackObj.getId();

        // The host activity must be a WriteActivity, because the stroke manager is taken from it.
        strokeManager = ((WriteActivity) activity).getStrokeManager();

        mDrawColorView = inflater.inflate(R.layout.fragment_coloring, container, false);

        mNavigationDetector();

        activity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);


        shareBtnList();
        targetColor = Color.parseColor("#ff3399");
        mSeekBar = (SeekBar) mDrawColorView.findViewById(R.id.simpleSeekBar);


        // Order matters: applyWorkAreaBg computes the sizes that all the following layout helpers
        // read, and workSpaceDrawArea must create mWorkAreaLayout before argumentsGetFromBitmap
        // and rectangleSeekBar use it.
        applyWorkAreaBg();
        setHintText();
        saveShareRelative();
        setParentLayoutView();

        workSpaceDrawArea();
        shareBtnLayout();
        setShareBtn();
        argumentsGetFromBitmap();
        rectangleSeekBar();

        seekBarFunction(0);
        hintColorSaveLayout();

        // Applies the default brush size through the slider mapping, 50 to 71 and back to 50, so
        // the view and the slider agree from the start.
        callBrushSize(calculateProgress(mBrushSize, 25, 60));
        return mDrawColorView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The image views are emptied only when colouring, to release their bitmaps.
        if (isColoring) {
            mOriginalImage.setImageBitmap(null);

            mOriginalEmbossImage.setImageBitmap(null);
        }
    }

    /**
     * Handles the positive button of the save/quit (150) and clear (151) dialogs.
     *
     * @param key submit btn click key
     */
    @Override
    public void onDialogDownloadBtnClickListener(int key) {
        if (key == 150) {
            Logger.debug("CBColors", " onDialogDownloadBtnClickListener CB_SAVE_OR_CANCEL_KEY:: ");
            // Confirmed quit: saves progress and leaves through quitView.
            quitView();
        } else if (key == 151) {
            if (!isColoring) {

                // After a confirmed clear, the canvas no longer shows the loaded drawing, so
                // saveImageAvailable is turned off; this lets eraseIconNormal act again.
                if (saveImageAvailable)
                    saveImageAvailable = false;

                // Stroke ink is reset before the canvas is cleared, so recognition does not see
                // strokes that were wiped from the screen.
                if (strokeManager != null)
                    strokeManager.reset();
                clearFunction();

                if (mLastSelected == 0)
                    brushIconMode(true);
                else if (mLastSelected == 1)
                    crayonIconMode(true);
            }

        }

    }

    @Override
    public void onEraserBtnClicked() {
        // Tool changes are ignored while touch is disabled during recognition.
        if (!mWorkAreaLayout.isTouchable())
            return; //returns when another animation is running
        SoundManager.playSound(R.raw.click_sound_2);
        disablePreviousMode(1);
    }

    @Override
    public void onHintBtnClicked(int state) {
        Logger.debug("CBColors", " onHintBtnClicked");
        // State 1 is the start of a press-and-hold and shows the hint image; any other state
        // either ends that hold or, after a short tap, flashes the hint label for 2000 ms.
        if (state == 1) {
            mHintTextLyt.setVisibility(View.GONE);
            isLongPressed = true;
            hintSelector();
        } else {
            if (isLongPressed) {
                hintSelectorNormal();
                isLongPressed = false;

            } else {
                SoundManager.playSound(R.raw.click_sound);
                mHintTextLyt.setVisibility(View.VISIBLE);
                mHintTextLyt.setAlpha(1.0f);
                // The end action restores full opacity and hides the label, so the next tap starts
                // from a visible label again.
                mHintTextLyt.animate().alpha(0.0f).setDuration(2000).withEndAction(() -> {
                    mHintTextLyt.setAlpha(1.0f);
                    mHintTextLyt.setVisibility(View.GONE);
                });
            }
        }
    }

    @Override
    public boolean onLongClick(View view) {
        mHintTextLyt.setVisibility(View.GONE);
        isLongPressed = true;
        hintSelector();
        // Returning false leaves the long press unconsumed, so the view still receives the event.
        return false;
    }

    @Override
    public void onPaintBrushBtnClicked() {
        if (!mWorkAreaLayout.isTouchable())
            return; //returns when another animation is running
        SoundManager.playSound(R.raw.click_sound_2);
        disablePreviousMode(0);
    }

    @Override
    public void onPause() {
        super.onPause();
        touchDown();
    }

    @Override
    public void onRedoBtnClicked() {
        touchDown();
        if (!mWorkAreaLayout.isTouchable())
            return; //returns when another animation is running
        SoundManager.playSound(R.raw.click_sound_2);
        if (!isColoring) {
            mWorkAreaLayout.redoAnnotation();
            strokeManager.redoFunction();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Coming back to the screen unlocks the save button again.
        isFirstClickCompleted = false;
        if (!isColoring && isSubscribeCalled) {
            if (ActiveUserType.isSubscribedUser())
                isSubscribeCalled = false;
        }


    }

    /**
     * Saves the drawing to a temporary file and starts recognizing the written letter.
     */
    @Override
    @SuppressLint("ClickableViewAccessibility")
    public void onSaveBtnClicked() {
        Logger.debug("CBColors", " onSaveBtnClicked");
        touchDown();
        // A save is ignored while one is pending, when the palette reports nothing to save, or
        // while touch is disabled.
        if (isFirstClickCompleted || !colorPalette.canSave() || !mWorkAreaLayout.isTouchable()) {
            return;
        }
        Logger.debug("CBColors", " onSaveBtnClicked alexdoe");
        // Writes the temp PNG and starts OCR on it before ink recognition is requested, so the
        // image text can be ready when onStatusChanged runs.
        savePicToTemp(true);
        // Drawing stays disabled until recognition ends and the host calls setEnableTouch.
        if (mWorkAreaLayout.isTouchable())
            mWorkAreaLayout.setTouchable(false);
        SoundManager.playSound(R.raw.click_sound_2);
        this.isFirstClickCompleted = true;

        // The end scale fits 40% of the screen height into the work area: with a height of 1400,
        // 560 / 1.1 / 1400 is about 0.364.
        int mBgTouchedHeight = (int) (DeviceConfig.Height * 0.4f);
        if (isSavedToGallery) {
            if (isSaveImageModified) // Saved image modified
                isSavedToGallery = false;
        }
        if (isColoring) {
            scaledBitmap = getCombinedImage(scaledBitmap, getScaledBitmap(mOriginalPath));
            mTouchImg.setImageBitmap(scaledBitmap);
            float mEndScale = ((mBgTouchedHeight / 1.1f) / mBgHeight);
            ZoomConfig.endscale = mEndScale;
            mTouchImg.setOnTouchListener(null);
            new ZoomAnimationTask(mFlColorBody, (mBgTouchedHeight - mBgHeight) / 2, mEndScale, (float)
                    (mEndScale * 1.3), 1);

        } else {
            seekBarLayoutShow(false);
            ZoomConfig.endscale = (mBgTouchedHeight / 1.1f) / mBgHeight;
            // The ink result comes back asynchronously through onStatusChanged, with the target
            // character passed along.
            strokeManager.recognize(mActCurrentChar);

        }
    }

    @Override
    public void onSelectedClr(int pos) {
        SoundManager.playSound(R.raw.click_sound);
        Logger.debug("CBColors", " onSelectedClr pos=" + pos);
        // Picking a colour also leaves eraser mode, putting back the brush size and mLastSelected
        // 0.
        targetColor = colorPalette.getColor(pos);
        isColorPalleteSelected = true;
        if (checkVisibility()) {
            seekBarLayoutShow(false);
        }
        mWorkAreaLayout.setColor(targetColor);

        if (mLastSelected == 1) {
            mWorkAreaLayout.setErase(false);
            eraseIconMode(false);
            mWorkAreaLayout.setSizeForBrush(mBrushSize);
            mLastSelected = 0;
        }
        // The palette highlight moves only when the index really changes.
        if (tempPos != pos) {
            colorPalette.setSelection(tempPos, pos);
            tempPos = pos;
        }

    }

    @Override
    public void onStatusChanged(String text) {
        Logger.info("ScanLayout ", "Recognition Text " + text);
        // A result has arrived, so the save button is unlocked for the next attempt.
        isFirstClickCompleted = false;
        boolean isInkAcute = false;

        // Start from an exact, case-sensitive match between the target character and the ink text.
        isInkAcute = (mActCurrentChar.equals(text));
        Logger.info("ScanLayout ", "InK Result " + isInkAcute);

        // For letter activities, an ink result listed in capsCheck is compared to the target
        // without regard to case, except when the target is "I". For example, target "c" with ink
        // "C" is accepted.
        if (!isInkAcute && !Objects.equals(mActType, "WSNUMBERS")) {

            if (capsCheck.contains(text.toLowerCase(Locale.ROOT))) {
                if (!mActCurrentChar.equals("I")) {

                    isInkAcute = mActCurrentChar.toLowerCase(Locale.ROOT).equals(text.toLowerCase(Locale.ROOT));
                }
                Logger.info("ScanLayout ", "InK Result 0 " + isInkAcute);
                // The digit "0" counts as the letter o in either case.
                if (!isInkAcute && text.equals("0") && mActCurrentChar.toLowerCase(Locale.ROOT).equals("o")) {
                    isInkAcute = true;
                }
                Logger.info("ScanLayout ", "InK Result 1 " + isInkAcute);
                if (!isInkAcute) {
                    // A target "I" is accepted when the ink reads l or L.
                    if (mActCurrentChar.equals("I")) {

                        isInkAcute = (text.toLowerCase(Locale.ROOT).equals("l"));
                    }
                }
                Logger.info("ScanLayout ", "InK Result 2 " + isInkAcute);
            }

        }

        if (!isInkAcute) {

            // In the numbers activity, an ink "l" counts as the digit 1.
            if (Objects.equals(mActType, "WSNUMBERS")) {
                if (mActCurrentChar.equals("1") && text.equals("l")) {
                    isInkAcute = true;
                }
            }


        }

        // In the lowercase activity, a target "l" that only matched through the case-insensitive
        // rule is rejected when the ink reads uppercase "L".
        if (isInkAcute && Objects.equals(mActType, "WSLOWERCASE") && mActCurrentChar.equals("l") && text.equals("L")) {
            isInkAcute = false;
            Logger.info("ScanLayout ", "InK Result 3 " + isInkAcute);
        }

        // In the uppercase activity, an ink "1" counts as "I".
        if (!isInkAcute && Objects.equals(mActType, "WSUPPERCASE")) {
            if (mActCurrentChar.equals("I") && text.equals("1")) {
                isInkAcute = true;
                Logger.info("ScanLayout ", "InK Result 4 " + isInkAcute);
            }
        }


        // If the OCR read "V" while the target was "A", an accepted ink match is withdrawn; the
        // next check does the same for a target "V" that the OCR read as "A".
        if (Objects.equals(mActCurrentChar, "A")) {
            if (isInkAcute && !AppUtils.isNullOrEmpty(mImageTxt) && Objects.equals(mImageTxt, "V")) {
                isInkAcute = false;
            }
        }
        if (Objects.equals(mActCurrentChar, "V")) {
            if (isInkAcute && !AppUtils.isNullOrEmpty(mImageTxt) && Objects.equals(mImageTxt, "A")) {
                isInkAcute = false;
            }
        }
        // A target "5" is rejected when the OCR read "lo" in any case on a line angled 90 degrees
        // or more.
        if (Objects.equals(mActCurrentChar, "5"))
            if (isInkAcute && !AppUtils.isNullOrEmpty(mImageTxt) && mAngle >= 90) {
                if (Objects.equals(mImageTxt.toLowerCase(), "lo")) {
                    isInkAcute = false;
                }
            }
        // H and X are accepted on the OCR reading alone; since both are in angleCheck, the line
        // angle does not matter.
        if (Objects.equals(mActCurrentChar, "H")) {
            if (!isInkAcute && !AppUtils.isNullOrEmpty(mImageTxt) && Objects.equals(mImageTxt, "H")) {
                isInkAcute = true;
            }
        }
        if (Objects.equals(mActCurrentChar, "X")) {
            if (!isInkAcute && !AppUtils.isNullOrEmpty(mImageTxt) && Objects.equals(mImageTxt, "X")) {
                isInkAcute = true;
            }
        }

        // OCR fallback: an OCR reading equal to the target on a line within ±20 degrees is
        // accepted, unless the target is "A" and the ink read "H". If the OCR callback has not run
        // yet, mImageTxt is empty and every rule here that reads it is skipped.
        if (!isInkAcute && !AppUtils.isNullOrEmpty(mImageTxt) && Objects.equals(mImageTxt, mActCurrentChar) && (mAngle > -20 && mAngle < 20)) {
            isInkAcute = true;
            if (Objects.equals(mActCurrentChar, "A")) {
                if (text.equals("H")) {
                    isInkAcute = false;
                }
            }

            Logger.info("ScanLayout ", "InK Result 5 " + isInkAcute);
        }
        // For targets outside angleCheck, a tilted OCR reading cancels even an ink match; target
        // "N" with ink "N" and OCR "N" at 35 degrees gives false.
        if (!angleCheck.contains(mActCurrentChar))
            if (isInkAcute && !AppUtils.isNullOrEmpty(mImageTxt) && Objects.equals(mImageTxt, mActCurrentChar)) {
                if ((mAngle > 20 || mAngle < -20)) {
                    isInkAcute = false;
                    Logger.info("ScanLayout ", "InK Result 6 " + isInkAcute);
                }
            }
        // A target "Z" is accepted when the OCR read "N" on a line angled -90 degrees or less.
        if (Objects.equals(mActCurrentChar, "Z")) {
            if (!isInkAcute && !AppUtils.isNullOrEmpty(mImageTxt) && (mAngle <= -90)) {
                if (Objects.equals(mImageTxt, "N")) {
                    isInkAcute = true;
                }
            }
        }


        if (isInkAcute) {

            // Only a match updates the progress report, marking this item as completed under its
            // parent and unique ids.
            ProgressReportScheduler.Companion.updateProgressReport(activity.getApplicationContext(), mFreeDrawPackObj.getParentId(), mFreeDrawPackObj.getId(), mFreeDrawPackObj.getUniqueId(), " Completed");

        }

        // The OCR text is cleared before the host is told, so the next attempt cannot reuse it.
        mImageTxt = "";
        listener.onLetterMatched(mActCurrentChar, isInkAcute);

    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Views with ids 0, 4, 5 and 6 dim to half opacity while pressed and return to full
        // opacity on release; false is returned so the views still handle the touch themselves.
        switch (v.getId()) {

            case 0: {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    v.setAlpha(0.5f);
                    return false;
                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    v.setAlpha(1f);
                    return false;
                }
            }
            case 4: {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    v.setAlpha(0.5f);
                    return false;
                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    v.setAlpha(1f);
                    return false;
                }
            }
            case 5: {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    v.setAlpha(0.5f);
                    return false;
                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    v.setAlpha(1f);
                    return false;
                }
            }
            case 6: {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    v.setAlpha(0.5f);
                    return false;
                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    v.setAlpha(1f);
                    return false;
                }
            }

            default: {
                return false;
            }

        }
    }

    @Override
    public void onUndoBtnClicked() {
        touchDown();
        // Ignored while touch is disabled during recognition.
        if (!mWorkAreaLayout.isTouchable())
            return; //returns when another animation is running

        SoundManager.playSound(R.raw.click_sound_2);
        if (!isColoring) {
            mWorkAreaLayout.undoAnnotation();
            strokeManager.undoFunction();
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        String[] bottomToolBarStrings = getResources().getStringArray(R.array.cb_bottom_toolbar_content_desc);
        ArrayList<String> mViewPagerTitles = new ArrayList<>(Arrays.asList(bottomToolBarStrings));

        // The tool column and the palette are built here, after the view exists. undoIsAvailable,
        // redoIsAvailable and clearFunction use them, so they must not run before this.
        drawingToolView = new ColoringToolView(activity);
        drawingToolView.setMode(isColoring);
        drawingToolView.setSaveImageAvailable(saveImageAvailable);

        drawingToolView.setData(mViewPagerTitles);
        drawingToolView.setCellSize(mBackEraserLayoutWidth, mSingleViewHeight);
        drawingToolView.initializeView();

        drawingToolView.setCallbackListener(this);

        mLeftController.removeAllViews();

        mLeftController.addView(drawingToolView);

        // After 200 ms the left column slides in by one side column width; the second delayed post
        // slides the right-hand column in from the opposite side.
        new Handler().postDelayed(() -> {
            setTranslateAnimation(mLeftController, "translationX", -mBackEraserLayoutWidth, mBackEraserLayoutWidth);
        }, 200);

        colorPalette = mDrawColorView.findViewById(R.id.color_palette_view);
        // The palette gets the same cell size as the tool column, so both sides line up.
        colorPalette.setAttributes(activity, isColoring, saveImageAvailable,
                colorChoosed, mBackEraserLayoutWidth, mSingleViewHeight, true);
        colorPalette.setCallbackListener(this);

        new Handler().postDelayed(() -> {
            setTranslateAnimation(mHintColorSaveLayout, "translationX", mBackEraserLayoutWidth,
                    -mBackEraserLayoutWidth);
        }, 200);
        Logger.debug("ColorDrawFragment", " WriteAreaFragment onViewCreated saveImageAvailable="
                + saveImageAvailable);
    }

    @Override
    public void redoIsAvailable(boolean isRedo) {
        // The tool column shows redo only while the drawing view reports something to redo.
        drawingToolView.setRedoVisibility(isRedo);
    }


    /**
     * Saves the drawing either into the pack's root folder or into the external drawings folder for the gallery.
     * A new drawing gets a name with the current date and time, otherwise the loaded image is overwritten.
     *
     * @param isWorkSpace true to save into the pack's root folder, false to save for the gallery
     */
    public void savePicToDirectory(boolean isWorkSpace) {
        if (mFreeDrawPackObj == null)
            return;
        Logger.debug(TAG, "ColoringImageName   " + ColoringImageName);
        File imageFile;
        // "NEW" marks a drawing with no file yet, which is given a time-stamped name. A workspace
        // save also keeps that name in ColoringImageName and the pack object, so later workspace
        // saves overwrite the same file.
        if (ColoringImageName.equals("NEW")) {
            String mDate = getDateFormat();

            if (isWorkSpace) {
                ColoringImageName = "Draw_" + mDate + ".PNG";
                File mRootDir = mFreeDrawPackObj.getMRootDir();
                if (!mRootDir.exists()) {
                    mRootDir.mkdirs();
                }
                imageFile = new File(mRootDir, ColoringImageName);
                mFreeDrawPackObj.setId(imageFile.getName());
                mFreeDrawPackObj.setTitle("FREEDRAW");
            } else {
                // Gallery copies go into the WriteAndSee folder under external storage, which is
                // created when it is missing.
                File mDrawingDir =
                        new File(PlistManager.getInstance().getExtStoragePath(),
                                PlistManager.getInstance().WriteAndSee);
                if (!mDrawingDir.isDirectory()) {
                    mDrawingDir.mkdirs();
                }
                String mImageName = "Draw_" + mDate + ".PNG";
                imageFile = new File(mDrawingDir, mImageName);
            }
        } else {
            if (isWorkSpace) {
                File mRootDir = mFreeDrawPackObj.getMRootDir();
                if (!mRootDir.exists()) {
                    mRootDir.mkdir();
                }
                imageFile = new File(mRootDir, ColoringImageName);
            } else {
                File mDrawingDir =
                        new File(PlistManager.getInstance().getExtStoragePath(),
                                PlistManager.getInstance().WriteAndSee);
                if (!mDrawingDir.isDirectory()) {
                    mDrawingDir.mkdirs();
                }
                imageFile = new File(mDrawingDir, ColoringImageName);
            }
        }


        // The first workspace save records its file as the pack's drawing path, which
        // getBitmapFromFolder reloads and the save button checks.
        if (mFreeDrawPackObj.getCbBlankPath() == null && isWorkSpace) {
            mFreeDrawPackObj.setCbBlankPath(imageFile.toString());
        }

        Bitmap mSaveBitmap = getBitmapFromView(mWorkAreaLayout);

        if (mSaveBitmap != null && !mSaveBitmap.isRecycled()) {
            Logger.debug(TAG, "  ColoringImageName   " + ColoringImageName
                    + " imageFile " + imageFile.toString());


            try {
                FileOutputStream out =
                        new FileOutputStream(imageFile);

                mSaveBitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
                mFreeDrawPackObj.setLastModified(imageFile.lastModified());
                Logger.debug(TAG, " Drawing Name = 1 " + ColoringImageName + " imageName=" + imageFile.toString());
                // A gallery copy marks the drawing as saved there and unmodified, so saveToGallery
                // will not copy it again.
                if (!isWorkSpace) {
                    isSavedToGallery = true;
                    isSaveImageModified = false;
                }
                // Each workspace save by a free user adds one to the counter that onButtonClick
                // checks against 50.
                if (isWorkSpace && ActiveUserType.isFreeUser()) {
                    PreferenceData.getInstance().setData("cbfreedrawsavecountkey", ((int) PreferenceData.getInstance().getData("cbfreedrawsavecountkey")) + 1);

                }
                out.flush();
                out.close();
            } catch (Exception e) {
                Logger.debug(TAG, "Image saved Exception ");
            }
            // Only gallery copies are added to shared media storage.
            if (!isWorkSpace)
                addImageToGallery(imageFile.toString(), activity.getApplicationContext());
            Logger.debug(TAG, "Image saved to folder  " + imageFile.toString() +
                    "  mFreeDrawPackObj.getCbBlankPath() " + mFreeDrawPackObj.getCbBlankPath());
            Logger.debug(TAG, "Image saved to folder    imageFile.toString()" + imageFile.toString());
        }
        mWorkAreaLayout.destroyDrawingCache();
    }

    @SuppressLint("CheckResult")
    public void savePicToTemp(boolean isWorkSpace) {

        if (mFreeDrawPackObj == null)
            return;
        Logger.debug(TAG, "ColoringImageName   " + ColoringImageName);

        // Each attempt uses the same temp file in the pack folder, deleted first so that a failed
        // write cannot leave the previous attempt's image for OCR.
        String mTempImageName = "Draw_Temp_Letter.PNG";
        File mRootDir = mFreeDrawPackObj.getMRootDir();
        if (!mRootDir.exists()) {
            mRootDir.mkdirs();
        }
        File imageFile = new File(mRootDir, mTempImageName);
        if (imageFile.exists())
            imageFile.delete();

        // A pack with no drawing path takes the temp file as its path, so the save button can
        // later return an OK result.
        if (mFreeDrawPackObj.getCbBlankPath() == null && isWorkSpace) {
            mFreeDrawPackObj.setCbBlankPath(imageFile.toString());
        }

        Bitmap mSaveBitmap = getBitmapFromView(mWorkAreaLayout);

        if (mSaveBitmap != null && !mSaveBitmap.isRecycled()) {
            Logger.debug(TAG, "  ColoringImageName   " + ColoringImageName
                    + " imageFile " + imageFile.toString());
            try {
                FileOutputStream out = new FileOutputStream(imageFile);
                mSaveBitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
                mFreeDrawPackObj.setLastModified(imageFile.lastModified());
                out.flush();
                out.close();
            } catch (Exception e) {
                Logger.debug(TAG, "Image saved Exception ");
            }
        }
        mWorkAreaLayout.destroyDrawingCache();
        // OCR runs on the temp file even if writing it failed, and the host is told that scanning
        // has started.
        recognizeText(getContext(), imageFile.getPath());
        listener.scanStart(true);

    }

    /**
     * Turns drawing back on after onSaveBtnClicked disabled it; does nothing if touch is already
     * on.
     */
    public void setEnableTouch() {
        if (!mWorkAreaLayout.isTouchable()) {

            mWorkAreaLayout.setTouchable(true);
            mWorkAreaLayout.setEnabled(true);
        }
    }

    /**
     * Switches a reused fragment to the next target: the activity type, pack object and stroke ink
     * are reset, and the drawing view's min and max bounds are zeroed.
     */
    public void setLetter(String letter, LActFreeDrawObj files, String mact) {

        mActCurrentChar = letter;
        mActType = mact;
        mFreeDrawPackObj = files;
        CaseSensitiveLower = Objects.equals(mact, "WSLOWERCASE");
        strokeManager.reset();
        mWorkAreaLayout.minX = 0;
        mWorkAreaLayout.minY = 0;
        mWorkAreaLayout.maxX = 0;
        mWorkAreaLayout.maxY = 0;

        Logger.info("ScanLayout", ">>setLetter>>>");

    }

    public void storeDataToDataBase() {

        // Only mixed packs with a stored screenshot are recorded, and mId is reset afterwards so
        // the same record is not added twice.
        if (PackUtil.Companion.isMixedPack(mActCurrentChar) && mId != 0) {
            ProgressReportUtils.Companion companion = ProgressReportUtils.Companion;
            MyActivity activity = new com.syvinor.nurseryrhymespro.roomdb.progressreportdb.MyActivity(mId, isColoring ? mFreeDrawPackObj.getId() : "", isColoring ? mFreeDrawPackObj.getParentId() : "", isColoring ? "Fun Coloring" : "Free Draw", mId.toString(), rating, mId);

            companion.addToDataBase(activity);

            mId = 0L;
        }
    }

    @Override
    public void touchDown() {
    }

    @Override
    public void touchUp() {
    }

    @Override
    public void undoIsAvailable(boolean isUndo) {
        // The first undo-state change after a rating of 1 raises it to 2.
        if (rating == 1)
            rating = 2;

        if (!isColoring) {
            // A non-zero mUndoPoints is what makes onBackPressed ask about saving before quitting.
            mUndoPoints = isUndo ? 1 : 0;
        }
        // Undo, clear and the palette's save control are shown together whenever the drawing has
        // strokes to undo.
        drawingToolView.setUndoVisibility(isUndo);
        drawingToolView.setClearVisibility(isUndo);
        colorPalette.setSaveImageVisibility(isUndo);

    }

    /**
     * Zoom helper whose constructor starts the animation, so creating it is enough. Its callbacks
     * slide the side columns and switch drawing touch on or off, with mAnimEndId telling them
     * which zoom is running.
     */
    private class ZoomAnimationTask extends AnimationListenerAdapter {
        int mAnimEndId;

        ZoomAnimationTask(View view, int x, float scaleX, float scaleY, int mAnimEndId) {
            this.mAnimEndId = mAnimEndId;
            // The scales are applied with a quarter of the screen width and height passed as the
            // other two arguments; the x argument is not used.
            super.playZoomAnimation(view, DeviceConfig.Width / 4, DeviceConfig.Height / 4, scaleX, scaleY);
        }

        @Override
        public void onAnimationEnd(Animator animation) {
            // Any zoom ending unlocks the save button.
            isFirstClickCompleted = false;
            if (isColoring) {
                if (mAnimEndId == 1)
                    isSaveColoring = false;
                else
                    isSaveColoring = true;
                return;
            }
            // Ending a zoom flips touch: a touchable area becomes locked, and a locked one is
            // unlocked and enabled.
            if (mWorkAreaLayout.isTouchable()) {

                mWorkAreaLayout.setTouchable(false);

            } else {
                mWorkAreaLayout.setTouchable(true);
                mWorkAreaLayout.setEnabled(true);
            }
        }

        @Override
        public void onAnimationStart(Animator animation) {
            super.onAnimationStart(animation);

            if (isColoring) {
                if (mAnimEndId == 1) {
                    setTranslateAnimation(mLeftController,
                            "translationX", mBackEraserLayoutWidth,
                            -mBackEraserLayoutWidth);
                    setTranslateAnimation(mHintColorSaveLayout,
                            "translationX", -mBackEraserLayoutWidth, mBackEraserLayoutWidth);

                } else {
                    setTranslateAnimation(mLeftController,
                            "translationX", -mBackEraserLayoutWidth,
                            mBackEraserLayoutWidth);
                    setTranslateAnimation(mHintColorSaveLayout,
                            "translationX", mBackEraserLayoutWidth, -mBackEraserLayoutWidth);
                }
                return;
            }

            if (mWorkAreaLayout == null) {
                return;
            }

            // When the area is touchable, this zoom hides the tools: the area is disabled and both
            // columns slide out. When it is locked, they slide back in.
            if (mWorkAreaLayout.isTouchable()) {
                mWorkAreaLayout.setEnabled(false);
                setTranslateAnimation(mLeftController, "translationX", mBackEraserLayoutWidth,
                        -mBackEraserLayoutWidth);
                setTranslateAnimation(mHintColorSaveLayout,
                        "translationX", -mBackEraserLayoutWidth, mBackEraserLayoutWidth);

            } else {
                setTranslateAnimation(mLeftController, "translationX",
                        -mBackEraserLayoutWidth, mBackEraserLayoutWidth);
                setTranslateAnimation(mHintColorSaveLayout, "translationX",
                        mBackEraserLayoutWidth, -mBackEraserLayoutWidth);
            }
        }


    }
}
