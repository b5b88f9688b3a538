/*
 * Keeps one CustomAd in a static field behind a singleton, so every caller sees the same value; it
 * is null until set, and a later set replaces it.
 */
package com.syvinor.nurseryrhymespro.utility;

public final class CustomAdHolder {

    public static final CustomAdHolder INSTANCE = new CustomAdHolder();
    private static CustomAd customadDetails = null;

    private CustomAdHolder() {
    }

    public final CustomAd getCustomadDetails() {
        return CustomAdHolder.customadDetails;
    }

    public final void setCustomadDetails(CustomAd customadDetails) {
        CustomAdHolder.customadDetails = customadDetails;
    }
}
