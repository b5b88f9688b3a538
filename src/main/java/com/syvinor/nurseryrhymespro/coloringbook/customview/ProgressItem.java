/*
 * Bare data holder: two public fields, a float and a color int.
 */
package com.syvinor.nurseryrhymespro.coloringbook.customview;

public class ProgressItem {
    public float progressItemPercentage;
    public int color;

    public ProgressItem() {
    }
}
