/*
 * Keeps one InAppEvent in a static field behind a singleton, so all callers share it; it is null
 * until set, and each set overwrites it.
 */
package com.syvinor.nurseryrhymespro.utility;

public final class InAppEventHolder {

    public static final InAppEventHolder INSTANCE = new InAppEventHolder();
    private static InAppEvent inAppEventDetails = null;

    private InAppEventHolder() {
    }

    public final InAppEvent getInAppEventDetails() {
        return InAppEventHolder.inAppEventDetails;
    }

    public final void setInAppEventDetails(InAppEvent inAppEventDetails) {
        InAppEventHolder.inAppEventDetails = inAppEventDetails;
    }
}
