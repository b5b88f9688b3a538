/*
 * Screen measurements and a size class held in mutable statics shared across the app. They stay at
 * zero and "small" until other code assigns them.
 */
package com.syvinor.nurseryrhymespro.utility;

public class DeviceConfig {

    public static final String DEVICE_SMALL = "small";
    public static final String DEVICE_LARGE = "large";
    public static int Height = 0;
    public static int Width = 0;
    public static String DeviceScreenSize = DEVICE_SMALL;
    public static float DeviceRatio = 0;
    public static double DeviceInch = 0;
    public static float mDefaultRatio = 1.78F;

}
