/*
 * Mirrors the plist's json by field name. No constructor or setter sets these fields, so they are
 * filled by reflection, and a group missing from the plist leaves its list null.
 */
package com.syvinor.nurseryrhymespro.learning.model;

import java.util.ArrayList;

/**
 * The learning plist: {"learning": {"packs", "numbers", "write", "words", "actionWords", "shapes", "draw"}},
 * each a list of packs.
 */
public class PlistObj {

    private Learning learning;

    public Learning getLearning() {
        return learning;
    }

    /**
     * All seven lists hold LearnPackObj, so a pack has the same shape whichever group it sits in;
     * adding a group takes a field named as its plist key, plus a getter.
     */
    public static class Learning {

        private ArrayList<LearnPackObj> packs;
        private ArrayList<LearnPackObj> numbers;
        private ArrayList<LearnPackObj> write;
        private ArrayList<LearnPackObj> words;
        private ArrayList<LearnPackObj> actionWords;
        private ArrayList<LearnPackObj> shapes;
        private ArrayList<LearnPackObj> draw;

        public ArrayList<LearnPackObj> getPacks() {
            return packs;
        }

        public ArrayList<LearnPackObj> getNumbers() {
            return numbers;
        }

        public ArrayList<LearnPackObj> getWrite() {
            return write;
        }

        public ArrayList<LearnPackObj> getWords() {
            return words;
        }

        public ArrayList<LearnPackObj> getActionWords() {
            return actionWords;
        }

        public ArrayList<LearnPackObj> getShapes() {
            return shapes;
        }

        public ArrayList<LearnPackObj> getDraw() {
            return draw;
        }
    }
}
