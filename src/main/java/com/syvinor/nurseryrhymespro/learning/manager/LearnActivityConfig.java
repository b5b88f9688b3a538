/*
 * Gathers the string and integer keys that learning activities are compared against, along with
 * the letter and digit lists and helper functions reached through the Companion object.
 * getAlignmentType reads a LearnActivityObj's type and, for alphabet packs, the first character of
 * its tracing object. It returns one of the crop keys that CropValueCalculator handles, and
 * getCropValue then turns that key and a size into a pair of floats. getLearningDir resolves the
 * activities folder under the app root and creates it when absent. isBlendDisabled is a lookup
 * over a fixed set of strings. The static methods forward to the Companion or to the shared
 * function singletons, so both call styles run the same code.
 */
package com.syvinor.nurseryrhymespro.learning.manager;

import kotlin.collections.CollectionsKt;

import android.content.Context;

import app.layout.PlistManager;

import com.syvinor.nurseryrhymespro.learning.model.LearnActivityObj;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import java.io.File;
import java.util.ArrayList;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import kotlin.text.StringsKt;

public final class LearnActivityConfig {
    /**
     * Pack type values are plain keys compared by exact string equality, so case and spacing must
     * match. getAlignmentType uses literals equal to PACK_TYPE_NUMBER, PACK_TYPE_ALPHABET and
     * PACK_TYPE_SHAPE.
     */
    @NotNull
    public static final String PACK_TYPE_WORD = "WORD";
    /**
     * Several tracing type values are prefixed or extended forms of others, such as UPPERCASE and
     * WSUPPERCASE, NUMBERS and WSNUMBERS, or LINKEDWORD and LINKEDWORDNUMBERS. A startsWith or
     * contains test would mix them up, while equals keeps them apart.
     */
    @NotNull
    public static final String TRACING_TYPE_SNOWGAME = "SNOWGAME";
    @NotNull
    public static final String TRACING_TYPE_OBJECT = "OBJECT";
    @NotNull
    public static final String GAME_TYPE_MEMORY = "MEMORY";
    @NotNull
    public static final String PACK_TYPE_DRAW = "DRAW";
    @NotNull
    public static final String TRACING_TYPE_LINKOBJECT = "LINKEDOBJECT";
    /**
     * Private crop keys. getAlignmentType returns only these or the empty string, and each one
     * matches a case in CropValueCalculator. If a value changes on one side only, the key stops
     * matching and silently falls back to the MID pair.
     */
    @NotNull
    private static final String CROP_I = "FOR_I";
    /**
     * "FUN COLORING" is the only value here that contains a space.
     */
    @NotNull
    public static final String PACK_TYPE_CB = "FUN COLORING";
    /**
     * Difficulty keys are plain strings with no order encoded here, so any ranking between EASY,
     * MEDIUM, HARD and EXTREME has to be done by whoever compares them.
     */
    @NotNull
    public static final String GAME_DIFFICULTY_EXTREME = "EXTREME";
    @NotNull
    public static final String GAME_TYPE_MATCHING = "MATCHING";
    @NotNull
    private static final String CROP_NUM = "FOR_NUM";
    @NotNull
    public static final String PACK_TYPE_NUMBER = "NUMBER";
    @NotNull
    public static final String PACK_TYPE_ALPHABET = "ALPHABET";
    /**
     * The scene action codes are distinct ints (1, 2, 3, 7, 8, 9 and 10) and are not contiguous.
     */
    public static final int SCENE_ACTION_UC_S = 7;
    @NotNull
    public static final String PACK_TYPE_MIXED = "MIXED";
    @NotNull
    private static final String CROP_SHAPE = "FOR_SHAPE";
    public static final int PROGRESS_COLOR_COUNT = 11;
    @NotNull
    public static final String PACK_TYPE_GAME = "GAME";
    @NotNull
    public static final String TRACING_TYPE_NUMBERS = "NUMBERS";
    @NotNull
    public static final String GAME_DIFFICULTY_HARD = "HARD";
    public static final int SCENE_ACTION_MULTI = 2;
    @NotNull
    private static final String CROP_BOTTOM = "BOTTOM";
    @NotNull
    public static final String GAME_DIFFICULTY_EASY = "EASY";
    @NotNull
    public static final String TRACING_TYPE_LINKEDWORD = "LINKEDWORD";
    @NotNull
    public static final String PACK_TYPE_FREEDRAW = "FREEDRAW";
    @NotNull
    public static final String TRACING_TYPE_LOWERCASE = "LOWERCASE";
    public static final int SCENE_ACTION_LC_C = 10;
    @NotNull
    private static final String CROP_MID = "MID";
    @NotNull
    public static final String FIND_GAME_SELECT_CHAR = "CHAR";
    /**
     * This is the only lower-case value among the string constants, so compare against it with its
     * exact case.
     */
    @NotNull
    public static final String TRACING_OBJECT_RECTANGLE = "rectangle";
    public static final int SCENE_ACTION_DEFAULT = 1;
    @NotNull
    public static final String PACK_TYPE_SHAPE = "SHAPE";
    @NotNull
    public static final String PACK_TYPE_WRITEANDSEE = "WRITEANDSEE";
    @NotNull
    public static final String TRACING_TYPE_CURSIVE = "CURSIVE";
    /**
     * Holds the single Companion instance, built through the marker constructor. All of the helper
     * logic lives on it.
     */
    @NotNull
    public static final LActivityConfigCompanion Companion = new LActivityConfigCompanion((DefaultConstructorMarker) null);
    public static final int SCENE_ACTION_LC_A = 9;
    @NotNull
    public static final String TRACING_TYPE_FINDGAME = "FINDGAME";
    public static final int SCENE_ACTION_APPEARANCE = 3;
    /**
     * Shares the value "FINDGAME" with TRACING_TYPE_FINDGAME, so a bare string cannot tell which
     * of the two constants it came from.
     */
    @NotNull
    public static final String PACK_TYPE_FINDGAME = "FINDGAME";
    public static final int SCENE_ACTION_UC_Z = 8;
    @NotNull
    public static final String TRACING_TYPE_WORD_NUMBER = "LINKEDWORDNUMBERS";
    @NotNull
    private static final String CROP_TOP = "TOP";
    @NotNull
    private static final String CROP_J = "FOR_J";
    @NotNull
    public static final String GAME_DIFFICULTY_MEDIUM = "MEDIUM";
    @NotNull
    private static final String CROP_T = "FOR_T";
    @NotNull
    public static final String TRACING_TYPE_WSLOWERCASE = "WSLOWERCASE";
    /**
     * These lists are shared and mutable: the getters return these same instances, so a change
     * made through one caller is seen by every other. The upper-case and lower-case lists each
     * hold 26 letters in alphabetical order.
     */
    @NotNull
    private static final ArrayList<String> upperCaseLetters = CollectionsKt.arrayListOf(new String[]{"A", "B", "C", "D", "E", "F", "G", "H",
            "I", "J", "K", "L", "M", "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z"});
    @NotNull
    private static final ArrayList<String> lowerCaseLetters = CollectionsKt.arrayListOf(new String[]{"a", "b", "c", "d", "e", "f", "g", "h",
            "i", "j", "k", "l", "m", "n", "o", "p", "q", "r", "s", "t", "u", "v", "w", "x", "y", "z"});
    /**
     * Holds the digits 1 to 9 only; there is no "0".
     */
    @NotNull
    private static final ArrayList<String> numbers = CollectionsKt.arrayListOf(new String[]{"1", "2", "3", "4", "5", "6", "7", "8", "9"});
    /**
     * Both function fields point at the singleton instances, so the Companion getters and the
     * static bridge methods share one implementation.
     */
    @NotNull
    private static final Function1 getTracingAudio = TracingLabelResolver.INSTANCE;
    @NotNull
    private static final Function2 getCropValue = CropValueCalculator.INSTANCE;
    @NotNull
    public static final String TRACING_TYPE_UPPERCASE = "UPPERCASE";
    @NotNull
    public static final String TRACING_TYPE_WSNUMBERS = "WSNUMBERS";
    @NotNull
    public static final String TRACING_TYPE_WSUPPERCASE = "WSUPPERCASE";

    // Kotlin callers call these on the class itself, as on a companion object.
    @NotNull
    public static File getLearningDir(@NotNull Context context) {
        // Static bridge, so Java callers need not go through Companion.
        return Companion.getLearningDir(context);
    }

    /**
     * Calls the calculator's typed overload directly rather than the raw Function2 field, so the
     * String and int arguments are checked at compile time.
     */
    @NotNull
    public static kotlin.Pair<Float, Float> getCropValue(@NotNull String type, int size) {
        return CropValueCalculator.INSTANCE.invoke(type, size);
    }

    /**
     * Returns a raw resource id chosen by TracingLabelResolver, boxed as an Integer.
     */
    @NotNull
    public static Integer getTracingAudio(@NotNull com.syvinor.nurseryrhymespro.learning.model.LActTracingObj obj) {
        return TracingLabelResolver.INSTANCE.invoke(obj);
    }

    public static final class LActivityConfigCompanion {
        private LActivityConfigCompanion() {
        }

        /**
         * The raw Function2 takes Objects. Passing anything other than a String and a Number fails
         * with ClassCastException only at call time.
         */
        @NotNull
        public final Function2 getGetCropValue() {
            return LearnActivityConfig.getCropValue;
        }

        @NotNull
        public final Function1 getGetTracingAudio() {
            return LearnActivityConfig.getTracingAudio;
        }

        @Nullable
        public final String getAlignmentType(@Nullable LearnActivityObj learnActivityObj) {
            // A null object gives a null type, which skips the switch and returns the empty
            // string.
            String type = learnActivityObj != null ? learnActivityObj.getType() : null;
            // This is the result for every unmatched case. CropValueCalculator treats "" like
            // "MID", so feeding this method's result into getCropValue always yields a pair.
            String cropPack = "";
            if (type != null) {
                // Dispatches on the hash first, then equals confirms the exact string. A hash
                // match with a different string returns the empty string at once.
                switch(type.hashCode()) {
                    case -1981034679:
                        if (!type.equals("NUMBER")) {
                            return cropPack;
                        }

                        // Example: a NUMBER pack with size 672 gets FOR_NUM, which gives (672 /
                        // 6.72 = 100.0, 672 - 99.26 = 572.74).
                        cropPack = LearnActivityConfig.CROP_NUM;
                        return cropPack;
                    case -1591814541:
                        if (!type.equals("ALPHABET")) {
                            return cropPack;
                        }

                        // Only the first character of the tracing object counts, so "Apple" and
                        // "A" map the same way. A null or empty name leaves the empty string.
                        String objName = learnActivityObj.getTracingObject();
                        Character firstChar = objName != null ? StringsKt.firstOrNull(objName) : null;
                        String character = firstChar != null ? firstChar.toString() : null;
                        if (character != null) {
                            // Upper-case letters crop from the top; lower-case ones depend on their ascenders and descenders.
                            switch(character.hashCode()) {
                                // Every upper-case letter from A to Z maps to TOP, which with size
                                // 325 gives (0.0, 225.0).
                                case 65:
                                    if (!character.equals("A")) {
                                        return cropPack;
                                    }

                                    cropPack = LearnActivityConfig.CROP_TOP;
                                    break;
                                case 66:
                                    if (!character.equals("B")) {
                                        return cropPack;
                                    }

                                    cropPack = LearnActivityConfig.CROP_TOP;
                                    break;
                                case 67:
                                    if (!character.equals("C")) {
                                        return cropPack;
                                    }

                                    cropPack = LearnActivityConfig.CROP_TOP;
                                    break;
                                case 68:
                                    if (!character.equals("D")) {
                                        return cropPack;
                                    }

                                    cropPack = LearnActivityConfig.CROP_TOP;
                                    break;
                                case 69:
                                    if (!character.equals("E")) {
                                        return cropPack;
                                    }

                                    cropPack = LearnActivityConfig.CROP_TOP;
                                    break;
                                case 70:
                                    if (!character.equals("F")) {
                                        return cropPack;
                                    }

                                    cropPack = LearnActivityConfig.CROP_TOP;
                                    break;
                                case 71:
                                    if (!character.equals("G")) {
                                        return cropPack;
                                    }

                                    cropPack = LearnActivityConfig.CROP_TOP;
                                    break;
                                case 72:
                                    if (!character.equals("H")) {
                                        return cropPack;
                                    }

                                    cropPack = LearnActivityConfig.CROP_TOP;
                                    break;
                                case 73:
                                    if (!character.equals("I")) {
                                        return cropPack;
                                    }

                                    cropPack = LearnActivityConfig.CROP_TOP;
                                    break;
                                case 74:
                                    if (!character.equals("J")) {
                                        return cropPack;
                                    }

                                    cropPack = LearnActivityConfig.CROP_TOP;
                                    break;
                                case 75:
                                    if (!character.equals("K")) {
                                        return cropPack;
                                    }

                                    cropPack = LearnActivityConfig.CROP_TOP;
                                    break;
                                case 76:
                                    if (!character.equals("L")) {
                                        return cropPack;
                                    }

                                    cropPack = LearnActivityConfig.CROP_TOP;
                                    break;
                                case 77:
                                    if (!character.equals("M")) {
                                        return cropPack;
                                    }

                                    cropPack = LearnActivityConfig.CROP_TOP;
                                    break;
                                case 78:
                                    if (!character.equals("N")) {
                                        return cropPack;
                                    }

                                    cropPack = LearnActivityConfig.CROP_TOP;
                                    break;
                                case 79:
                                    if (!character.equals("O")) {
                                        return cropPack;
                                    }

                                    cropPack = LearnActivityConfig.CROP_TOP;
                                    break;
                                case 80:
                                    if (!character.equals("P")) {
                                        return cropPack;
                                    }

                                    cropPack = LearnActivityConfig.CROP_TOP;
                                    break;
                                case 81:
                                    if (!character.equals("Q")) {
                                        return cropPack;
                                    }

                                    cropPack = LearnActivityConfig.CROP_TOP;
                                    break;
                                case 82:
                                    if (!character.equals("R")) {
                                        return cropPack;
                                    }

                                    cropPack = LearnActivityConfig.CROP_TOP;
                                    break;
                                case 83:
                                    if (!character.equals("S")) {
                                        return cropPack;
                                    }

                                    cropPack = LearnActivityConfig.CROP_TOP;
                                    break;
                                case 84:
                                    if (!character.equals("T")) {
                                        return cropPack;
                                    }

                                    cropPack = LearnActivityConfig.CROP_TOP;
                                    break;
                                case 85:
                                    if (!character.equals("U")) {
                                        return cropPack;
                                    }

                                    cropPack = LearnActivityConfig.CROP_TOP;
                                    break;
                                case 86:
                                    if (!character.equals("V")) {
                                        return cropPack;
                                    }

                                    cropPack = LearnActivityConfig.CROP_TOP;
                                    break;
                                case 87:
                                    if (!character.equals("W")) {
                                        return cropPack;
                                    }

                                    cropPack = LearnActivityConfig.CROP_TOP;
                                    break;
                                case 88:
                                    if (!character.equals("X")) {
                                        return cropPack;
                                    }

                                    cropPack = LearnActivityConfig.CROP_TOP;
                                    break;
                                case 89:
                                    if (!character.equals("Y")) {
                                        return cropPack;
                                    }

                                    cropPack = LearnActivityConfig.CROP_TOP;
                                    break;
                                case 90:
                                    if (!character.equals("Z")) {
                                        return cropPack;
                                    }

                                    cropPack = LearnActivityConfig.CROP_TOP;
                                    break;
                                // A first character outside A-Z and a-z, such as a digit, leaves
                                // the empty string.
                                default:
                                    break;
                                // Lower-case letters fall into groups: b, d, f, h, k and l map to
                                // TOP; g, p, q and y map to BOTTOM; i, j and t each have their own
                                // key; the remaining letters map to MID.
                                case 97:
                                    if (!character.equals("a")) {
                                        return cropPack;
                                    }

                                    cropPack = LearnActivityConfig.CROP_MID;
                                    break;
                                case 98:
                                    if (!character.equals("b")) {
                                        return cropPack;
                                    }

                                    cropPack = LearnActivityConfig.CROP_TOP;
                                    break;
                                case 99:
                                    if (!character.equals("c")) {
                                        return cropPack;
                                    }

                                    cropPack = LearnActivityConfig.CROP_MID;
                                    break;
                                case 100:
                                    if (!character.equals("d")) {
                                        return cropPack;
                                    }

                                    cropPack = LearnActivityConfig.CROP_TOP;
                                    break;
                                case 101:
                                    if (!character.equals("e")) {
                                        return cropPack;
                                    }

                                    cropPack = LearnActivityConfig.CROP_MID;
                                    break;
                                case 102:
                                    if (!character.equals("f")) {
                                        return cropPack;
                                    }

                                    cropPack = LearnActivityConfig.CROP_TOP;
                                    break;
                                case 103:
                                    if (!character.equals("g")) {
                                        return cropPack;
                                    }

                                    // BOTTOM keeps the full size as its second value: size 325
                                    // gives (100.0, 325.0).
                                    cropPack = LearnActivityConfig.CROP_BOTTOM;
                                    break;
                                case 104:
                                    if (!character.equals("h")) {
                                        return cropPack;
                                    }

                                    cropPack = LearnActivityConfig.CROP_TOP;
                                    break;
                                case 105:
                                    if (!character.equals("i")) {
                                        return cropPack;
                                    }

                                    // Example for i with size 511: FOR_I gives (511 / 5.11 =
                                    // 100.0, 511 - 157.23 = 353.77).
                                    cropPack = LearnActivityConfig.CROP_I;
                                    break;
                                case 106:
                                    if (!character.equals("j")) {
                                        return cropPack;
                                    }

                                    // Like BOTTOM, FOR_J keeps the full size as its second value
                                    // but uses a smaller first value: size 479 gives (100.0,
                                    // 479.0).
                                    cropPack = LearnActivityConfig.CROP_J;
                                    break;
                                case 107:
                                    if (!character.equals("k")) {
                                        return cropPack;
                                    }

                                    cropPack = LearnActivityConfig.CROP_TOP;
                                    break;
                                case 108:
                                    if (!character.equals("l")) {
                                        return cropPack;
                                    }

                                    cropPack = LearnActivityConfig.CROP_TOP;
                                    break;
                                case 109:
                                    if (!character.equals("m")) {
                                        return cropPack;
                                    }

                                    cropPack = LearnActivityConfig.CROP_MID;
                                    break;
                                case 110:
                                    if (!character.equals("n")) {
                                        return cropPack;
                                    }

                                    cropPack = LearnActivityConfig.CROP_MID;
                                    break;
                                case 111:
                                    if (!character.equals("o")) {
                                        return cropPack;
                                    }

                                    cropPack = LearnActivityConfig.CROP_MID;
                                    break;
                                case 112:
                                    if (!character.equals("p")) {
                                        return cropPack;
                                    }

                                    cropPack = LearnActivityConfig.CROP_BOTTOM;
                                    break;
                                case 113:
                                    if (!character.equals("q")) {
                                        return cropPack;
                                    }

                                    cropPack = LearnActivityConfig.CROP_BOTTOM;
                                    break;
                                case 114:
                                    if (!character.equals("r")) {
                                        return cropPack;
                                    }

                                    cropPack = LearnActivityConfig.CROP_MID;
                                    break;
                                case 115:
                                    if (!character.equals("s")) {
                                        return cropPack;
                                    }

                                    cropPack = LearnActivityConfig.CROP_MID;
                                    break;
                                case 116:
                                    if (!character.equals("t")) {
                                        return cropPack;
                                    }

                                    // Example for t with size 588: FOR_T gives (588 / 5.88 =
                                    // 100.0, 588 - 155.97 = 432.03).
                                    cropPack = LearnActivityConfig.CROP_T;
                                    break;
                                case 117:
                                    if (!character.equals("u")) {
                                        return cropPack;
                                    }

                                    cropPack = LearnActivityConfig.CROP_MID;
                                    break;
                                case 118:
                                    if (!character.equals("v")) {
                                        return cropPack;
                                    }

                                    cropPack = LearnActivityConfig.CROP_MID;
                                    break;
                                case 119:
                                    if (!character.equals("w")) {
                                        return cropPack;
                                    }

                                    cropPack = LearnActivityConfig.CROP_MID;
                                    break;
                                case 120:
                                    if (!character.equals("x")) {
                                        return cropPack;
                                    }

                                    cropPack = LearnActivityConfig.CROP_MID;
                                    break;
                                case 121:
                                    if (!character.equals("y")) {
                                        return cropPack;
                                    }

                                    cropPack = LearnActivityConfig.CROP_BOTTOM;
                                    break;
                                case 122:
                                    if (!character.equals("z")) {
                                        return cropPack;
                                    }

                                    cropPack = LearnActivityConfig.CROP_MID;
                                    break;
                            }
                        }
                        // Leaves the outer switch carrying whatever the letter switch set, which
                        // is returned below.
                        break;
                    case 78862209:
                        if (!type.equals("SHAPE")) {
                            return cropPack;
                        }

                        // SHAPE with size 800 gives (100.0, 800 - 109.59 = 690.41).
                        cropPack = LearnActivityConfig.CROP_SHAPE;
                        return cropPack;
                }
            }

            // Any other pack type, such as WORD or MIXED, misses every case and returns the empty
            // string.
            return cropPack;
        }

        @NotNull
        public final File getLearningDir(@NotNull Context context) {
            // A null context throws here before any path is built.
            Intrinsics.checkNotNullParameter(context, "context");
            // The folder is named "Activities" and sits under the app root path that PlistManager
            // returns for this context.
            File dir = (new File(PlistManager.getInstance().getAppRootPath(context), "Activities"));
            // The folder and any missing parents are created only when absent. The result of
            // mkdirs is not checked, so the same File is returned whether or not creation
            // succeeded.
            if (!dir.exists()) {
                dir.mkdirs();
            }

            return dir;
        }

        /**
         * Returns false for exactly thirteen strings: "2", "6", "a", "e", "h", "m", "n", "r", "t",
         * "u", "w", "z" and "shark". Anything else returns true, including null and upper-case
         * letters; for example "a" gives false, while "A" and "b" give true.
         */
        public final boolean isBlendDisabled(@Nullable String extension) {
            if (extension != null) {
                // Uses the same hash-then-equals dispatch as above. A hash match that fails equals
                // breaks out and ends at the final true.
                switch(extension.hashCode()) {
                    case 50:
                        if (!extension.equals("2")) {
                            break;
                        }

                        return false;
                    case 54:
                        if (!extension.equals("6")) {
                            break;
                        }

                        return false;
                    case 97:
                        if (!extension.equals("a")) {
                            break;
                        }

                        return false;
                    case 101:
                        if (!extension.equals("e")) {
                            break;
                        }

                        return false;
                    case 104:
                        if (!extension.equals("h")) {
                            break;
                        }

                        return false;
                    case 109:
                        if (!extension.equals("m")) {
                            break;
                        }

                        return false;
                    case 110:
                        if (!extension.equals("n")) {
                            break;
                        }

                        return false;
                    case 114:
                        if (!extension.equals("r")) {
                            break;
                        }

                        return false;
                    case 116:
                        if (!extension.equals("t")) {
                            break;
                        }

                        return false;
                    case 117:
                        if (!extension.equals("u")) {
                            break;
                        }

                        return false;
                    case 119:
                        if (!extension.equals("w")) {
                            break;
                        }

                        return false;
                    case 122:
                        if (!extension.equals("z")) {
                            break;
                        }

                        return false;
                    case 109400037:
                        if (!extension.equals("shark")) {
                            break;
                        }

                        return false;
                }
            }

            return true;
        }

        @NotNull
        public final ArrayList<String> getUpperCaseLetters() {
            // Returns the shared list itself, not a copy.
            return LearnActivityConfig.upperCaseLetters;
        }

        @NotNull
        public final ArrayList<String> getLowerCaseLetters() {
            return LearnActivityConfig.lowerCaseLetters;
        }

        @NotNull
        public final ArrayList<String> getNumbers() {
            return LearnActivityConfig.numbers;
        }

        /**
         * The marker argument is ignored. This constructor lets the outer class create the
         * Companion while the no-argument constructor stays private.
         */
        public LActivityConfigCompanion(DefaultConstructorMarker marker) {
            this();
        }
    }
}
