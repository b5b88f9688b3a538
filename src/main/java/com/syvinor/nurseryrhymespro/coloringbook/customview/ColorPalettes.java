package com.syvinor.nurseryrhymespro.coloringbook.customview;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.syvinor.nurseryrhymespro.R;

import app.ui.ResourceManager;
import common.ShapeDrawableFactory;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The right column of the drawing screens: the hint button (colouring only), one swatch per colour
 * of R.array.colors that is not in R.array.black_colors (black is the outline, which no fill
 * paints), and the save button, shown while there is something to save.
 */
public class ColorPalettes extends LinearLayout {

    public interface ColorPaletteListener {
        /**
         * 1 after a long press on the hint button, 0 after a tap.
         */
        void onHintBtnClicked(int handlerCode);

        void onSelectedClr(int pos);

        void onSaveBtnClicked();
    }

    private final ArrayList<Integer> mColors = new ArrayList<>();
    private final ArrayList<View> mSwatches = new ArrayList<>();
    private ImageView mHintBtn, mSaveBtn;
    private int mSwatchHeight;
    private ColorPaletteListener mListener;

    public ColorPalettes(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    /**
     * The column is seven cells high: the hint button and the save button take a cell each and the
     * swatches share the rest. isWriting is true on the letter-writing screen.
     */
    public void setAttributes(Activity activity, boolean isColoring, boolean saveImageAvailable, int selectedPos,
                              int cellWidth, int cellHeight, boolean isWriting) {
        removeAllViews();
        mColors.clear();
        mSwatches.clear();
        List<String> outlineColors = Arrays.asList(getResources().getStringArray(R.array.black_colors));
        for (String color : getResources().getStringArray(R.array.colors)) {
            if (!outlineColors.contains(color))
                mColors.add(Color.parseColor(color));
        }
        int padding = (int) (cellHeight * 0.175f);
        if (isColoring) {
            mHintBtn = new ImageView(activity);
            mHintBtn.setPadding(padding, padding, padding, padding);
            setHintSelection(1);
            mHintBtn.setOnClickListener(v -> mListener.onHintBtnClicked(0));
            mHintBtn.setOnLongClickListener(v -> {
                mListener.onHintBtnClicked(1);
                return true;
            });
            addView(mHintBtn, new LayoutParams(cellWidth, cellHeight));
        }
        mSwatchHeight = cellHeight * (isColoring ? 5 : 6) / mColors.size();
        for (int i = 0; i < mColors.size(); i++) {
            final int pos = i;
            View swatch = new View(activity);
            swatch.setOnClickListener(v -> mListener.onSelectedClr(pos));
            LayoutParams params = new LayoutParams(mSwatchHeight, mSwatchHeight);
            params.gravity = Gravity.CENTER_HORIZONTAL;
            addView(swatch, params);
            mSwatches.add(swatch);
            markSwatch(i, i == selectedPos);
        }
        mSaveBtn = new ImageView(activity);
        mSaveBtn.setPadding(padding, padding, padding, padding);
        mSaveBtn.setImageResource(R.drawable.ic_general_work_save_active);
        mSaveBtn.setOnClickListener(v -> mListener.onSaveBtnClicked());
        addView(mSaveBtn, new LayoutParams(cellWidth, cellHeight));
        setSaveImageVisibility(saveImageAvailable);
    }

    /**
     * A selected swatch wears a white ring.
     */
    private void markSwatch(int pos, boolean isSelected) {
        mSwatches.get(pos).setBackground(ShapeDrawableFactory.createRoundedRect(mColors.get(pos),
                isSelected ? mSwatchHeight / 10 : 0, Color.WHITE, mSwatchHeight / 2f));
    }

    public void setCallbackListener(ColorPaletteListener listener) {
        mListener = listener;
    }

    public void setSelection(int oldPos, int newPos) {
        markSwatch(oldPos, false);
        markSwatch(newPos, true);
    }

    /**
     * 1 shows the hint button normal, 2 active while the hint picture is shown.
     */
    public void setHintSelection(int state) {
        mHintBtn.setImageDrawable(ResourceManager.helper.getDrawableByName(getContext(),
                state == 2 ? "ic_cb_work_hint_active" : "ic_cb_work_hint"));
    }

    public int getColor(int pos) {
        return mColors.get(pos);
    }

    public boolean isColorAvailable(int color) {
        return mColors.contains(color);
    }

    public boolean canSave() {
        return mSaveBtn.getVisibility() == VISIBLE;
    }

    public void setSaveImageVisibility(boolean isVisible) {
        mSaveBtn.setVisibility(isVisible ? VISIBLE : INVISIBLE);
    }
}
