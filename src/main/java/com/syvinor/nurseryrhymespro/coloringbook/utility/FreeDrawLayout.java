/*
 * Works out how wide the free-draw work area is from the device width.
 */
package com.syvinor.nurseryrhymespro.coloringbook.utility;

import app.layout.LayoutHelper;

import com.syvinor.nurseryrhymespro.utility.DeviceConfig;

public final class FreeDrawLayout {

    public final static FreeDrawLayout INSTANCE = new FreeDrawLayout();

    private FreeDrawLayout() {
    }

    public final int getFreeDrawWorkAreaWidth() {
        // Leaves 1.3 icon widths on each side; for example, a width of 1080 and an icon size of
        // 100 gives 1080 - 260 = 820.
        return (int) (DeviceConfig.Width - LayoutHelper.INSTANCE.iconSize() * 2 * 1.3f);
    }
}
