/*
 * Turns a crop type key and a size into a pair of floats, each a fixed fraction of the size. For
 * positive sizes the first value is the lower one and the second the upper one.
 * LearnActivityConfig exposes this as getCropValue, and its getAlignmentType picks the key.
 */
package com.syvinor.nurseryrhymespro.learning.manager;

import kotlin.Pair;

import kotlin.jvm.functions.Function2;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

import org.jetbrains.annotations.NotNull;

final class CropValueCalculator extends Lambda implements Function2 {

    public static final CropValueCalculator INSTANCE = new CropValueCalculator();

    CropValueCalculator() {
        super(2);
    }

    @Override
    public Object invoke(Object obj, Object obj2) {
        // Generic Function2 entry: the first argument must be a String and the second any Number,
        // which is cut to an int. Other argument types throw ClassCastException here.
        return invoke((String) obj, ((Number) obj2).intValue());
    }

    @NotNull
    public final Pair<Float, Float> invoke(@NotNull String type, int size) {
        Intrinsics.checkNotNullParameter(type, "type");
        float value = (float) size;
        // Example with size 355: "MID" gives (100.0, 255.0), "TOP" gives (0.0, 245.77) and
        // "BOTTOM" gives (109.23, 355.0). A size of 0 gives (0.0, 0.0) for every key.
        switch (type) {
            case "MID":
                return new Pair<>(value / 3.55f, value - value / 3.55f);
            case "TOP":
                return new Pair<>(0.0f, value - value / 3.25f);
            case "FOR_NUM":
                return new Pair<>(value / 6.72f, value - value / 6.77f);
            case "FOR_I":
                return new Pair<>(value / 5.11f, value - value / 3.25f);
            case "FOR_J":
                return new Pair<>(value / 4.79f, value);
            case "FOR_T":
                return new Pair<>(value / 5.88f, value - value / 3.77f);
            case "FOR_SHAPE":
                return new Pair<>(value / 8.0f, value - value / 7.3f);
            case "BOTTOM":
                return new Pair<>(value / 3.25f, value);
            default:
                break;
        }
        // Any key not listed falls back to the same pair as "MID". That includes the empty string
        // getAlignmentType returns for unmatched input.
        return new Pair<>(value / 3.55f, value - value / 3.55f);
    }
}
