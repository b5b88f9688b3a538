package com.syvinor.nurseryrhymespro.learning.text;

import android.os.Handler;
import android.os.Looper;
import android.view.MotionEvent;

import java.util.ArrayList;

import logging.Logger;

/**
 * The ink of the write-and-see pad: every stroke written (its points), with undo
 * and redo, handed to a handwriting recogniser on recognize. The recogniser answers through
 * StatusChangedListener.onStatusChanged with the text it read. ML Kit's digital-ink recogniser
 * and its language model are not available to this app, so the model never counts as downloaded
 * and a recognition reads no text (""); the caller decides from its picture text recognition.
 */
public class StrokeManager {
    private static final String TAG = "StrokeManager";
    /** Pause after the last stroke before an automatic recognition. */
    private static final long RECOGNITION_DELAY = 1000L;

    public interface StatusChangedListener {
        void onStatusChanged(String text);
    }

    private final ArrayList<ArrayList<float[]>> strokes = new ArrayList<>();
    private final ArrayList<ArrayList<float[]>> redoStrokes = new ArrayList<>();
    private final Handler uiHandler = new Handler(Looper.getMainLooper());
    private ArrayList<float[]> currentStroke;
    private StatusChangedListener statusChangedListener;
    private boolean clearCurrentInkAfterRecognition = true;
    private boolean triggerRecognitionAfterInput = true;
    private boolean isModelDownloaded = false;
    private String lastTarget = "";

    private final Runnable recognizeAfterInput = new Runnable() {
        @Override
        public void run() {
            recognize(lastTarget);
        }
    };

    public void setStatusChangedListener(StatusChangedListener statusChangedListener) {
        this.statusChangedListener = statusChangedListener;
    }

    public void setClearCurrentInkAfterRecognition(boolean clearCurrentInkAfterRecognition) {
        this.clearCurrentInkAfterRecognition = clearCurrentInkAfterRecognition;
    }

    /**
     * When set, a pause after a stroke starts a recognition by itself.
     */
    public void setTriggerRecognitionAfterInput(boolean triggerRecognitionAfterInput) {
        this.triggerRecognitionAfterInput = triggerRecognitionAfterInput;
    }

    /**
     * Checks whether the recogniser's language model is on the device; none is served here.
     */
    public void refreshDownloadedModelsStatus() {
        isModelDownloaded = false;
        Logger.d(TAG, "digital ink model downloaded: " + isModelDownloaded);
    }

    /**
     * Adds a touch of the pad to the ink: a down starts a stroke, an up ends it. A new stroke
     * drops what could be redone.
     */
    public boolean addNewTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                uiHandler.removeCallbacks(recognizeAfterInput);
                currentStroke = new ArrayList<>();
                redoStrokes.clear();
                addPoint(event.getX(), event.getY());
                return true;
            case MotionEvent.ACTION_MOVE:
                if (currentStroke == null) return false;
                for (int i = 0; i < event.getHistorySize(); i++) {
                    addPoint(event.getHistoricalX(i), event.getHistoricalY(i));
                }
                addPoint(event.getX(), event.getY());
                return true;
            case MotionEvent.ACTION_UP:
                if (currentStroke == null) return false;
                addPoint(event.getX(), event.getY());
                strokes.add(currentStroke);
                currentStroke = null;
                if (triggerRecognitionAfterInput) uiHandler.postDelayed(recognizeAfterInput, RECOGNITION_DELAY);
                return true;
            default:
                return false;
        }
    }

    public void undoFunction() {
        if (!strokes.isEmpty()) redoStrokes.add(strokes.remove(strokes.size() - 1));
    }

    public void redoFunction() {
        if (!redoStrokes.isEmpty()) strokes.add(redoStrokes.remove(redoStrokes.size() - 1));
    }

    public void reset() {
        uiHandler.removeCallbacksAndMessages(null);
        strokes.clear();
        redoStrokes.clear();
        currentStroke = null;
    }

    /**
     * Reads the ink; target is the character asked for, the recogniser's context. The answer
     * comes to the listener on the main thread, like the recogniser's task result.
     */
    public void recognize(String target) {
        lastTarget = target;
        uiHandler.removeCallbacks(recognizeAfterInput);
        // Without the recogniser's model the ink reads as no text.
        final String text = "";
        Logger.d(TAG, "recognize " + strokes.size() + " strokes for " + target + ", model downloaded: " + isModelDownloaded);
        if (clearCurrentInkAfterRecognition) {
            strokes.clear();
            redoStrokes.clear();
        }
        uiHandler.post(new Runnable() {
            @Override
            public void run() {
                if (statusChangedListener != null) statusChangedListener.onStatusChanged(text);
            }
        });
    }

    private void addPoint(float x, float y) {
        currentStroke.add(new float[]{x, y});
    }
}
