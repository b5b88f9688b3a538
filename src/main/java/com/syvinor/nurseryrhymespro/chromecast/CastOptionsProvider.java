/*
 * Supplies the Cast framework with session settings: a fixed receiver application ID, resuming a
 * saved session, the reconnection service, stopping the receiver app when a session ends, and no
 * media options.
 */
package com.syvinor.nurseryrhymespro.chromecast;

import com.google.android.gms.cast.framework.CastOptions;
import com.google.android.gms.cast.framework.OptionsProvider;
import com.google.android.gms.cast.framework.SessionProvider;

import android.content.Context;

import java.util.List;

public class CastOptionsProvider implements OptionsProvider {
    @Override
    public CastOptions getCastOptions(Context context) {
        CastOptions castOptions = new CastOptions.Builder()
                .setStopReceiverApplicationWhenEndingSession(true)
                .setResumeSavedSession(true)
                .setEnableReconnectionService(true)
                .setCastMediaOptions(null)
                .setReceiverApplicationId("CC1AD845")
                .build();
        return castOptions;
    }

    @Override
    public List<SessionProvider> getAdditionalSessionProviders(Context context) {
        // No session providers beyond the Cast one are supplied.
        return null;
    }
}
