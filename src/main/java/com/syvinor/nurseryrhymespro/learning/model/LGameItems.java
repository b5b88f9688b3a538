package com.syvinor.nurseryrhymespro.learning.model;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;

/**
 * The items of a game folder: the item names (picture file names without extension), the picture files
 * (Images) and the sound files (Audio). PackUtil builds the lists from sets, hence the untyped constructor.
 */
public class LGameItems implements Serializable {

    private ArrayList<String> mImageName;
    private ArrayList<File> mImagePath;
    private ArrayList<File> mAudioPath;

    @SuppressWarnings("unchecked")
    public LGameItems(ArrayList mImageName, ArrayList mImagePath, ArrayList mAudioPath) {
        this.mImageName = mImageName;
        this.mImagePath = mImagePath;
        this.mAudioPath = mAudioPath;
    }

    public ArrayList<String> getMImageName() {
        return mImageName;
    }

    public ArrayList<File> getMImagePath() {
        return mImagePath;
    }

    public ArrayList<File> getMAudioPath() {
        return mAudioPath;
    }
}
