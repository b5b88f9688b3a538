package com.syvinor.nurseryrhymespro.coloringbook.customview;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import app.ui.ResourceManager;

import java.util.ArrayList;
import java.util.List;

/**
 * The left column of the drawing screens, one row per button: back, paint brush, crayon, eraser,
 * undo, redo and clear; a button's id is its row. Brush, crayon and eraser belong to free drawing
 * and are left out when colouring. Undo, redo, clear and the eraser show only while there is
 * something to take back, redo, clear or erase.
 */
public class ColoringToolView extends LinearLayout implements View.OnClickListener {

    public interface DrawingToolListener {
        void onBackBtnClicked();

        void onPaintBrushBtnClicked();

        void onCrayonBtnClicked();

        void onEraserBtnClicked();

        void onUndoBtnClicked();

        void onRedoBtnClicked();

        void onClearBtnClicked();
    }

    private static final String[] ICON_NAMES = {"ic_cb_work_back", "ic_cb_work_paintbrush", "ic_cb_work_crayon",
            "ic_cb_work_eraser", "ic_cb_work_undo", "ic_cb_work_redo", "ic_cb_work_clear"};
    private final ImageView[] mButtons = new ImageView[ICON_NAMES.length];
    private List<String> mToolNames = new ArrayList<>();
    private boolean isColoring, isSaveImageAvailable;
    private int mCellWidth, mCellHeight;
    private DrawingToolListener mListener;

    public ColoringToolView(Context context) {
        super(context);
        setOrientation(VERTICAL);
    }

    public void setMode(boolean isColoring) {
        this.isColoring = isColoring;
    }

    /**
     * A picture saved before can be erased and cleared from the start.
     */
    public void setSaveImageAvailable(boolean isSaveImageAvailable) {
        this.isSaveImageAvailable = isSaveImageAvailable;
    }

    /**
     * The content descriptions of the crayon, the brush and the eraser, in that order.
     */
    public void setData(List<String> toolNames) {
        mToolNames = toolNames;
    }

    public void setCellSize(int cellWidth, int cellHeight) {
        mCellWidth = cellWidth;
        mCellHeight = cellHeight;
    }

    /**
     * Builds the buttons; setMode, setSaveImageAvailable, setData and setCellSize come first.
     */
    public void initializeView() {
        removeAllViews();
        // Icons fill a row with a padding of 17.5% of it, like the screen's back and save icons.
        int padding = (int) (mCellHeight * 0.175f);
        for (int i = 0; i < mButtons.length; i++) {
            ImageView button = new ImageView(getContext());
            button.setId(i);
            button.setPadding(padding, padding, padding, padding);
            button.setImageDrawable(ResourceManager.helper.getDrawableByName(getContext(), ICON_NAMES[i]));
            button.setOnClickListener(this);
            addView(button, new LayoutParams(mCellWidth, mCellHeight));
            mButtons[i] = button;
        }
        int[] describedRows = {2, 1, 3};
        for (int i = 0; i < describedRows.length && i < mToolNames.size(); i++) {
            mButtons[describedRows[i]].setContentDescription(mToolNames.get(i));
        }
        for (int row = 1; row <= 3; row++) {
            mButtons[row].setVisibility(isColoring ? GONE : VISIBLE);
        }
        setEraserVisibility(isSaveImageAvailable);
        setClearVisibility(isSaveImageAvailable);
        setUndoVisibility(false);
        setRedoVisibility(false);
    }

    public void setCallbackListener(DrawingToolListener listener) {
        mListener = listener;
    }

    public void setPaintBrushDrawable(String drawableName) {
        mButtons[1].setImageDrawable(ResourceManager.helper.getDrawableByName(getContext(), drawableName));
    }

    public void setCrayonDrawable(String drawableName) {
        mButtons[2].setImageDrawable(ResourceManager.helper.getDrawableByName(getContext(), drawableName));
    }

    public void setEraserDrawable(String drawableName) {
        mButtons[3].setImageDrawable(ResourceManager.helper.getDrawableByName(getContext(), drawableName));
    }

    public void setEraserVisibility(boolean isVisible) {
        if (!isColoring)
            mButtons[3].setVisibility(isVisible ? VISIBLE : INVISIBLE);
    }

    public void setUndoVisibility(boolean isVisible) {
        mButtons[4].setVisibility(isVisible ? VISIBLE : INVISIBLE);
    }

    public void setRedoVisibility(boolean isVisible) {
        mButtons[5].setVisibility(isVisible ? VISIBLE : INVISIBLE);
    }

    public void setClearVisibility(boolean isVisible) {
        mButtons[6].setVisibility(isVisible ? VISIBLE : INVISIBLE);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case 0:
                mListener.onBackBtnClicked();
                break;
            case 1:
                mListener.onPaintBrushBtnClicked();
                break;
            case 2:
                mListener.onCrayonBtnClicked();
                break;
            case 3:
                mListener.onEraserBtnClicked();
                break;
            case 4:
                mListener.onUndoBtnClicked();
                break;
            case 5:
                mListener.onRedoBtnClicked();
                break;
            case 6:
                mListener.onClearBtnClicked();
                break;
        }
    }
}
